/*
 * Tests the axe, which fells a whole tree while the player sneaks: all its logs, and its leaves
 * over later ticks. The tests check other trunks nearby, player-placed leaves, stripped logs, the
 * block cap, switching items and leaf drops.
 */
package com.dranomex.epictools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The axe: felling a whole tree, its logs and its own leaves, in batches per tick. */
class TreeTest {

    /** A small oak's box around its trunk at x, z: 5 logs and 65 leaves. */
    private static final int LOGS = 5, LEAVES = 65;

    @TempDir
    Path dir;

    private Harness axe(String... edits) throws Exception {
        // The dirt floor spans x -10..40, room for the trees at x 0, 10, 15 and 30.
        return new Harness(dir, edits).run("join Alex", "epictools give Alex diamond_axe", "sneak Alex on",
                "set -10 63 -10 40 63 10 dirt");
    }

    /** Plants a small oak: a trunk of 5 logs at x, z under a two-tier canopy. */
    private static Harness oak(Harness h, int x, int z) {
        // The lower canopy is 2 layers of 5x5 (50 blocks) and the upper 2 layers of 3x3 (18); the
        // logs set last replace 3 of those cells, leaving 65 leaves and 5 logs.
        return h.run(String.format("set %d 66 %d %d 67 %d oak_leaves", x - 2, z - 2, x + 2, z + 2),
                String.format("set %d 68 %d %d 69 %d oak_leaves", x - 1, z - 1, x + 1, z + 1),
                String.format("set %d 64 %d %d 68 %d oak_log", x, z, x, z));
    }

    private static int left(Harness h, Material m, int x, int z) {
        // The counting box covers the canopy's width and y 64..69, from the trunk's foot to the
        // canopy's top.
        return h.count(m, x - 2, 64, z - 2, x + 2, 69, z + 2);
    }

    @Test
    void fellsTheTreeOverTicksOnlyWhileSneaking() throws Exception {
        // The second oak at x 30 is far enough away that its canopy is not touched.
        Harness h = oak(oak(axe(), 0, 0), 30, 0).run("break Alex 0 64 0");
        assertEquals(0, left(h, Material.OAK_LOG, 0, 0));
        int leaves = left(h, Material.OAK_LEAVES, 0, 0);
        h.run("tick 2");
        // Counted before any tick: 36 leaves went together with the logs, and the other 29 go
        // within 2 ticks.
        assertEquals(LEAVES - 36, leaves);
        assertEquals(0, left(h, Material.OAK_LEAVES, 0, 0));

        h.run("sneak Alex off", "break Alex 30 64 0", "tick 2");
        // Without sneaking only the clicked log breaks, so 4 logs and every leaf remain.
        assertEquals(LOGS - 1, left(h, Material.OAK_LOG, 30, 0));
        assertEquals(LEAVES, left(h, Material.OAK_LEAVES, 30, 0));
    }

    @Test
    void leavesTheOtherTrunkAndTheLeavesNearerToIt() throws Exception {
        // Both canopies run 5 blocks wide, so the one at x 10 ends at x 12 and the one at x 15
        // starts at x 13.
        Harness h = oak(oak(axe(), 10, 0), 15, 0).run("break Alex 10 64 0", "tick 3");
        assertEquals(0, h.count(Material.OAK_LEAVES, 8, 64, -2, 12, 69, 2));
        assertEquals(0, h.count(Material.OAK_LOG, 10, 64, 0, 10, 68, 0));
        assertEquals(LOGS, left(h, Material.OAK_LOG, 15, 0));
        assertEquals(LEAVES, left(h, Material.OAK_LEAVES, 15, 0));
    }

    @Test
    void leavesPlayerPlacedLeavesAndStrippedLogs() throws Exception {
        // The persistent leaf at a canopy corner and the stripped log beside the trunk must both
        // survive.
        Harness h = oak(axe(), 0, 0).run("set -2 66 -2 oak_leaves[persistent=true]",
                "set 1 64 0 stripped_oak_log", "break Alex 0 64 0", "tick 3");
        assertEquals(Material.OAK_LEAVES, h.at(-2, 66, -2));
        assertEquals(Material.STRIPPED_OAK_LOG, h.at(1, 64, 0));
        assertEquals(0, left(h, Material.OAK_LOG, 0, 0));
        // That persistent leaf is the only leaf left.
        assertEquals(1, left(h, Material.OAK_LEAVES, 0, 0));
    }

    @Test
    void maxBlocksCapsTheLogs() throws Exception {
        // The cap drops from 1500 to 2: only 2 logs are left, the one at y 67 among them, so
        // felling stopped low in the trunk.
        Harness h = oak(axe("max-blocks: 1500", "max-blocks: 2"), 0, 0).run("break Alex 0 64 0", "tick 3");
        assertEquals(Material.OAK_LOG, h.at(0, 67, 0));
        assertEquals(2, left(h, Material.OAK_LOG, 0, 0));
    }

    @Test
    void switchingItemsStopsTheFelling() throws Exception {
        // Switching to a stick right after the break stops later batches, so the 29 leaves not
        // taken in the first batch remain.
        Harness h = oak(axe(), 0, 0).run("break Alex 0 64 0", "hold Alex stick", "tick 3");
        assertEquals(0, left(h, Material.OAK_LOG, 0, 0));
        assertEquals(LEAVES - 36, left(h, Material.OAK_LEAVES, 0, 0));
    }

    @Test
    void leafDropsNoneDropsOnlyTheLogs() throws Exception {
        // With leaf drops off, the world's 5 drops are the 5 logs only.
        Harness h = oak(axe("leaf-drops: normal", "leaf-drops: none"), 0, 0).run("break Alex 0 64 0", "tick 3");
        assertEquals(0, left(h, Material.OAK_LEAVES, 0, 0));
        assertEquals(LOGS, h.world.drops.size());
        for (ItemStack drop : h.world.drops) assertEquals(Material.OAK_LOG, drop.getType());
    }
}
