package com.dranomex.epictools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/**
 * Discovers the blocks of the tree that was just broken: the trunk/limbs via a
 * 26-connected BFS over logs of the origin's species, split between the
 * ground-rooted trunks they belong to, and the leaves via a 6-face BFS that
 * stops where leaves run out. Leaves that also touch other logs are split
 * between the two by an equal-distance contest.
 *
 * Every node the BFS can carry to a neighbour is also checked with
 * {@link Scheduler#isOwned}, so a block outside that check is never pulled
 * into the break through adjacency.
 */
final class TreeFinder {

    private static final BlockFace[] FACES = {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH,
            BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST};
    /** Bitmask marks used by the leaf contest. */
    private static final int MINE = 1, FOREIGN = 2;

    private final boolean naturalOnly;
    private final int maxBlocks;
    private final int maxRadius;
    private final int maxHeight;
    private final boolean breakLeaves;
    private final int maxLeaves;
    private final int leafDistance;
    private final boolean skipPersistentLeaves;

    TreeFinder(boolean naturalOnly, int maxBlocks, int maxRadius, int maxHeight,
               boolean breakLeaves, int maxLeaves, int leafDistance,
               boolean skipPersistentLeaves) {
        this.naturalOnly = naturalOnly;
        this.maxBlocks = maxBlocks;
        this.maxRadius = maxRadius;
        this.maxHeight = maxHeight;
        this.breakLeaves = breakLeaves;
        this.maxLeaves = maxLeaves;
        this.leafDistance = leafDistance;
        this.skipPersistentLeaves = skipPersistentLeaves;
    }

    /** The blocks to break: at most maxBlocks logs, plus this tree's leaves. */
    List<Block> find(Block origin) {
        List<Block> logs = findLogs(origin);
        // With leaves disabled or a zero cap, only the logs are returned.
        if (!breakLeaves || maxLeaves <= 0) return logs;

        Set<Block> mine = new HashSet<>(logs);
        // findLogs excludes the origin, so it is added back here. This lets leaves next to the
        // broken log count as this tree's.
        mine.add(origin);

        List<Block> result = new ArrayList<>(logs);
        result.addAll(findLeaves(mine, origin));
        return result;
    }

    // ---- logs ----

    /**
     * Finds up to {@code maxBlocks} logs of the origin's species, excluding the
     * origin itself.
     *
     * The connected cluster of logs is first partitioned among the trunks that
     * stand on ground, and only the group holding the origin is taken, so a
     * limit can stop a tree part-way but logs claimed by a neighbouring trunk
     * are left alone.
     */
    private List<Block> findLogs(Block origin) {
        String species = species(origin);
        // The cluster is gathered well past maxBlocks so the partition can see neighbouring trunks
        // before the cap applies. It is at least 64 and at most 6000: maxBlocks 10 gives 64, 100
        // gives 300, 5000 gives 6000.
        int limit = Math.min(Math.max(maxBlocks * 3, 64), 6000);

        Set<Block> cluster = new LinkedHashSet<>();
        Set<Block> seen = new HashSet<>();
        Deque<Block> queue = new ArrayDeque<>();
        cluster.add(origin);
        seen.add(origin);
        queue.add(origin);
        while (!queue.isEmpty() && cluster.size() < limit) {
            Block cur = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        Block n = cur.getRelative(dx, dy, dz);
                        // A neighbour is marked seen before the ownership and species checks. A
                        // rejected block is therefore never checked again from another side.
                        if (!inBounds(origin, n, maxRadius, maxHeight) || !seen.add(n)) continue;
                        if (!Scheduler.isOwned(n)) continue;
                        if (!isTreeLog(n.getType()) || !species(n).equals(species)) continue;
                        cluster.add(n);
                        queue.add(n);
                    }
                }
            }
        }

        List<Block> roots = new ArrayList<>();
        for (Block b : cluster) {
            if (isGround(b.getRelative(BlockFace.DOWN))) roots.add(b);
        }
        Map<Block, Integer> owner = roots.isEmpty() ? new HashMap<>() : partition(cluster, roots);

        List<Block> result = new ArrayList<>();
        Integer mine = owner.get(origin);
        if (mine != null) {
            for (Block b : cluster) {
                // The cluster iterates in BFS order from the origin, so the cap keeps the logs
                // nearest the origin.
                if (b.equals(origin) || !mine.equals(owner.get(b))) continue;
                result.add(b);
                if (result.size() >= maxBlocks) break;
            }
            return result;
        }

        // The origin belongs to no ground-rooted group (e.g. no log in the
        // cluster stands on ground). Fall back to plain adjacency over the
        // unassigned logs.
        Set<Block> visited = new HashSet<>();
        Deque<Block> q = new ArrayDeque<>();
        visited.add(origin);
        q.add(origin);
        while (!q.isEmpty() && result.size() < maxBlocks) {
            Block cur = q.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) continue;
                        Block n = cur.getRelative(dx, dy, dz);
                        // Only logs that no ground-rooted group claimed are taken. When no roots
                        // exist, the owner map is empty, so this is the whole cluster.
                        if (result.size() >= maxBlocks || !cluster.contains(n) || owner.containsKey(n)
                                || !visited.add(n)) continue;
                        result.add(n);
                        q.add(n);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Assigns every reachable cluster block to one of the ground-rooted groups.
     *
     * Root blocks that touch each other (26-connected) form one group. Logs are
     * then claimed level by level from the roots, and a block reached by two
     * groups in the same level goes to whichever is closer: horizontal distance
     * to that group's root centroid.
     */
    private Map<Block, Integer> partition(Set<Block> cluster, List<Block> roots) {
        Set<Block> rootSet = new HashSet<>(roots);

        Map<Block, Integer> owner = new HashMap<>();
        List<double[]> centroids = new ArrayList<>();
        int groupId = 0;
        for (Block r : roots) {
            if (owner.containsKey(r)) continue;
            double sumX = 0, sumZ = 0;
            int count = 0;
            Deque<Block> q = new ArrayDeque<>();
            owner.put(r, groupId);
            q.add(r);
            while (!q.isEmpty()) {
                Block cur = q.poll();
                sumX += cur.getX();
                sumZ += cur.getZ();
                count++;
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            // The zero offset is not skipped here. That is harmless, because cur
                            // is already owned.
                            Block n = cur.getRelative(dx, dy, dz);
                            if (rootSet.contains(n) && !owner.containsKey(n)) {
                                owner.put(n, groupId);
                                q.add(n);
                            }
                        }
                    }
                }
            }
            // count is at least 1 because the starting root itself is always counted.
            centroids.add(new double[]{sumX / count, sumZ / count});
            groupId++;
        }

        List<Block> frontier = new ArrayList<>(roots);
        // Each level claims only unowned cluster blocks, so the loop ends. Cluster logs not
        // connected to any root stay unassigned.
        while (!frontier.isEmpty()) {
            Map<Block, Integer> candidate = new LinkedHashMap<>();
            for (Block cur : frontier) {
                int g = owner.get(cur);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            if (dx == 0 && dy == 0 && dz == 0) continue;
                            Block n = cur.getRelative(dx, dy, dz);
                            if (!cluster.contains(n) || owner.containsKey(n)) continue;
                            Integer prev = candidate.get(n);
                            if (prev == null) {
                                candidate.put(n, g);
                            } else if (prev != g && closer(n, centroids.get(g), centroids.get(prev))) {
                                candidate.put(n, g);
                            }
                        }
                    }
                }
            }
            frontier = new ArrayList<>();
            for (Map.Entry<Block, Integer> e : candidate.entrySet()) {
                // Claims are committed only after the whole level is scanned, so a block taken in
                // this level cannot spread further within the same level. This keeps each level
                // equidistant from the roots for every group.
                owner.put(e.getKey(), e.getValue());
                frontier.add(e.getKey());
            }
        }
        return owner;
    }

    /** Strict, so an exact tie stays with the group that reached the block first. */
    private static boolean closer(Block n, double[] a, double[] b) {
        double da = sq(n.getX() - a[0]) + sq(n.getZ() - a[1]);
        double db = sq(n.getX() - b[0]) + sq(n.getZ() - b[1]);
        return da < db;
    }

    private static double sq(double v) { return v * v; }

    // ---- leaves ----

    /**
     * Leaves within leafDistance of the tree's logs, capped at maxLeaves, with
     * leaves that are at least as close to other logs left alone.
     */
    private List<Block> findLeaves(Set<Block> mine, Block origin) {
        // leaf -> distance from nearest log (-1 = visited, not leaves)
        Map<Block, Integer> dist = new HashMap<>();
        Deque<Block> queue = new ArrayDeque<>();
        for (Block log : mine) {
            dist.put(log, 0);
            queue.add(log);
        }
        Set<Block> region = new LinkedHashSet<>();
        // Do not walk further out than leafDistance past the log search bounds.
        int radius = maxRadius + leafDistance;
        int height = maxHeight + leafDistance;
        while (!queue.isEmpty() && region.size() < maxLeaves) {
            Block cur = queue.poll();
            int d = dist.get(cur);
            // Leaves at exactly leafDistance are kept but not expanded. With leafDistance 4,
            // leaves up to 4 face-steps from a log are included.
            if (d >= leafDistance) continue;
            for (BlockFace face : FACES) {
                Block n = cur.getRelative(face);
                if (dist.containsKey(n)) continue;
                if (!inBounds(origin, n, radius, height) || !Scheduler.isOwned(n)
                        || !Blocks.isLeaves(n.getType())
                        || (skipPersistentLeaves && Blocks.isPersistentLeaves(n))) {
                    // A rejected neighbour is recorded as -1 so it is not checked again. Logs sit
                    // at 0 and are never re-entered either.
                    dist.put(n, -1);
                    continue;
                }
                dist.put(n, d + 1);
                queue.add(n);
                region.add(n);
                // The cap can be reached partway through a block's faces. The outer loop condition
                // then also stops the search.
                if (region.size() >= maxLeaves) break;
            }
        }
        if (region.isEmpty()) return new ArrayList<>();

        // Other logs touching the leaf region may share it. Split the region
        // between the logs we are taking and those foreign logs by an
        // equal-distance contest.
        Set<Block> foreign = new HashSet<>();
        for (Block leaf : region) {
            for (BlockFace face : FACES) {
                Block n = leaf.getRelative(face);
                // Any log type counts as foreign, regardless of species or the naturalOnly
                // setting.
                if (mine.contains(n) || foreign.contains(n) || !Scheduler.isOwned(n)) continue;
                if (Blocks.isLog(n.getType())) foreign.add(n);
            }
        }
        if (foreign.isEmpty()) return new ArrayList<>(region); // no contest

        Map<Block, Integer> owner = new HashMap<>();
        List<Block> frontier = new ArrayList<>();
        for (Block log : mine) {
            owner.put(log, MINE);
            frontier.add(log);
        }
        for (Block log : foreign) {
            owner.put(log, FOREIGN);
            frontier.add(log);
        }
        List<Block> ours = new ArrayList<>();
        // The contest runs only through region leaves and stops after leafDistance levels. Leaves
        // not reached by then are not returned.
        for (int level = 0; !frontier.isEmpty() && level < leafDistance; level++) {
            Map<Block, Integer> reached = new LinkedHashMap<>();
            for (Block cur : frontier) {
                int bit = owner.get(cur) == MINE ? MINE : FOREIGN;
                for (BlockFace face : FACES) {
                    Block n = cur.getRelative(face);
                    if (!region.contains(n) || owner.containsKey(n)) continue;
                    Integer bits = reached.get(n);
                    reached.put(n, (bits == null ? 0 : bits) | bit);
                }
            }
            frontier = new ArrayList<>();
            for (Map.Entry<Block, Integer> e : reached.entrySet()) {
                // A leaf reachable by both is a draw: it stays.
                boolean onlyMine = e.getValue() == MINE;
                owner.put(e.getKey(), onlyMine ? MINE : FOREIGN);
                frontier.add(e.getKey());
                if (onlyMine) ours.add(e.getKey());
            }
        }
        return ours;
    }

    // ---- helpers ----

    private boolean isTreeLog(Material m) {
        return naturalOnly ? Blocks.isNaturalLog(m) : Blocks.isLog(m);
    }

    private static boolean isGround(Block below) {
        Material m = below.getType();
        // A block is a root only if it rests on something solid and non-tree. A log on top of
        // another log, on leaves or on a liquid never counts.
        return !Blocks.isAir(m) && !Blocks.isLog(m) && !Blocks.isLeaves(m) && !below.isLiquid();
    }

    private static boolean inBounds(Block origin, Block n, int radius, int height) {
        return Math.abs(n.getX() - origin.getX()) <= radius
                && Math.abs(n.getZ() - origin.getZ()) <= radius
                && Math.abs(n.getY() - origin.getY()) <= height;
    }

    /**
     * Species of a log. On 1.13+ the material encodes it (OAK_LOG vs BIRCH_LOG);
     * on older versions logs share a material and the species lives in the data
     * value's low two bits, so the data is appended to tell them apart.
     */
    private static String species(Block b) {
        String name = b.getType().name();
        return Compat.MINOR >= 13 ? name : name + ":" + (b.getData() & 0x3);
    }
}
