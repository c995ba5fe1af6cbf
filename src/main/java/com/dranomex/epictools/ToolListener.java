/*
 * Handles Bukkit events for the custom tools that ToolFactory recognises: area mining with
 * pickaxes and shovels, tree felling with axes, and tilling and planting with hoes. A left click
 * with a pickaxe or shovel records the clicked face, and the later block-break event reads it to
 * orient the area. Axe breaks hand the tree found by TreeFinder to a TreeJob, which breaks it in
 * batches over several ticks. The deny handlers and worldAllowed gate tool use per world. The
 * volatile settings are rewritten by reload(), and the per-player maps are cleared when a player
 * quits.
 */
package com.dranomex.epictools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Every gameplay behaviour is here: area mining, tree felling, soil work. */
final class ToolListener implements Listener {

    /** One node permission covers every tool. */
    private static final String USE_PERMISSION = "epictools.use";

    private final EpicToolsPlugin plugin;
    private final ToolFactory tools;
    private final EffectManager effects;
    /**
     * Supplies the canBreak and canBuild checks made before any extra block is changed, and the
     * isInternal test that makes onBreak return early.
     */
    private final ProtectionBridge protection;

    /** Where each player's last click landed, read by the block-break event. */
    private final Map<UUID, Click> clicks = new ConcurrentHashMap<>();

    /** Time of each player's last hoe use; presses closer than 150 ms are cancelled. */
    private final Map<UUID, Long> hoeDebounce = new ConcurrentHashMap<>();

    // config
    private volatile Set<String> allowedWorlds = new HashSet<>();
    /**
     * While false, worldAllowed returns true for every world, whatever allowedWorlds holds.
     */
    private volatile boolean restrictWorlds = false;
    private volatile boolean worldNotify = true;

    /** When each player was last warned, so a mining streak prints one message. */
    private final Map<UUID, Long> worldNotice = new ConcurrentHashMap<>();
    /**
     * When true, an axe fells a tree only while its holder is sneaking.
     */
    private volatile boolean requireSneak = true;
    private volatile boolean extraDamage = true;
    private volatile boolean autoPlant = true;
    private volatile boolean tillDamage = true;
    private volatile boolean tillEffects = true;
    /**
     * Clamped to 1..3 by reload; radius 1 gives a 3x3 plane, which is 8 extra blocks around the
     * broken one.
     */
    private volatile int areaRadius = 1;
    private volatile int hoeRadius = 1;
    /**
     * maxBlocks, maxRadius and maxHeight are handed to each new TreeFinder and bound how far the
     * trunk search goes.
     */
    private volatile int maxBlocks = 256;
    private volatile int maxRadius = 12;
    private volatile int maxHeight = 64;
    /**
     * The most blocks a TreeJob breaks in one tick before it reschedules itself.
     */
    private volatile int blocksPerTick = 40;

    private volatile boolean breakLeaves = true;
    private volatile boolean leafDamage = false;
    private volatile boolean leafEffects = false;
    private volatile boolean naturalOnly = true;
    private volatile boolean skipPersistentLeaves = true;
    /**
     * "none" clears leaves with no drops and "tool" drops them as if mined with the held tool. Any
     * other value drops them as if mined with a plain item of the tool's material.
     */
    private volatile String leafDrops = "normal";
    private volatile int maxLeaves = 3000;
    private volatile int leafDistance = 6;

    ToolListener(EpicToolsPlugin plugin, ToolFactory tools, EffectManager effects,
                 ProtectionBridge protection) {
        this.plugin = plugin;
        this.tools = tools;
        this.effects = effects;
        this.protection = protection;
    }

    /**
     * Reads every setting from the plugin config, clamping numbers into usable ranges. It replaces
     * the initial field values with the config value or with this method's own fallback.
     */
    void reload() {
        FileConfiguration c = plugin.getConfig();

        restrictWorlds = c.getBoolean("worlds.enabled", false);
        worldNotify = c.getBoolean("worlds.send-message", true);
        // World names are trimmed and lowercased and blank entries are dropped, so worldAllowed
        // can match names case-insensitively.
        Set<String> worlds = new HashSet<>();
        for (String name : c.getStringList("worlds.list")) {
            if (name != null && !name.trim().isEmpty()) {
                worlds.add(name.trim().toLowerCase(Locale.ROOT));
            }
        }
        // The set is filled completely before this single assignment, so worldAllowed never reads
        // a partly built set.
        allowedWorlds = worlds;

        requireSneak = c.getBoolean("axe.require-sneak", true);
        // Math.max keeps each limit at 1 or more; a configured 0 or negative value becomes 1.
        maxBlocks = Math.max(1, c.getInt("axe.max-blocks", 1500));
        maxRadius = Math.max(1, c.getInt("axe.max-radius", 24));
        maxHeight = Math.max(1, c.getInt("axe.max-height", 96));
        blocksPerTick = Math.max(1, c.getInt("axe.blocks-per-tick", 40));

        breakLeaves = c.getBoolean("axe.break-leaves", true);
        maxLeaves = Math.max(0, c.getInt("axe.max-leaves", 3000));
        // Clamped to 1..12; for example, 20 becomes 12 and 0 becomes 1.
        leafDistance = Math.max(1, Math.min(12, c.getInt("axe.leaf-distance", 6)));
        skipPersistentLeaves = c.getBoolean("axe.skip-player-placed-leaves", true);
        naturalOnly = c.getBoolean("axe.natural-logs-only", true);
        leafDamage = c.getBoolean("axe.leaves-damage-tool", false);
        // String.valueOf turns a null value into "null", which matches neither "none" nor "tool"
        // in breakLeaf and so behaves like the normal mode.
        leafDrops = String.valueOf(c.getString("axe.leaf-drops", "normal"))
                .toLowerCase(Locale.ROOT);
        leafEffects = c.getBoolean("effects.on-leaves", false);
        areaRadius = Math.max(1, Math.min(3, c.getInt("area.radius", 1)));
        hoeRadius = Math.max(1, Math.min(3, c.getInt("hoe.radius", 1)));
        autoPlant = c.getBoolean("hoe.auto-plant", true);
        tillDamage = c.getBoolean("hoe.damage-per-block", true);
        tillEffects = c.getBoolean("effects.on-till", true);
        extraDamage = c.getBoolean("damage.extra-blocks", true);
    }

    // ------------------------------------------------------------------
    // Per-world control
    // ------------------------------------------------------------------

    /** {@code true} unless tools are restricted to a world list that excludes this world. */
    private boolean worldAllowed(World world) {
        if (!restrictWorlds) {
            return true;
        }
        Set<String> list = allowedWorlds;
        // An empty list allows every world even while restriction is on.
        return list.isEmpty() || list.contains(world.getName().toLowerCase(Locale.ROOT));
    }

    /** Tells the player once per few seconds, so long mining does not spam them. */
    private void denyWorld(Player p) {
        if (!worldNotify) {
            return;
        }
        long now = System.currentTimeMillis();
        Long last = worldNotice.get(p.getUniqueId());
        // Within 3000 ms of the last message the call is silent. For example, messages would go
        // out at t=0 and t=3500, but not at t=2000.
        if (last != null && now - last < 3000) {
            return;
        }
        // The time is stored only when a message is sent, so the window counts from the last
        // message actually shown.
        worldNotice.put(p.getUniqueId(), now);
        p.sendMessage(plugin.message("world-disabled"));
    }

    /** Denies using a tool in a world where tools are disabled. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDeniedInteract(PlayerInteractEvent e) {
        // Physical actions such as stepping on a pressure plate are ignored, so walking while
        // holding a tool in a disabled world is not blocked.
        if (e.getAction() == Action.PHYSICAL) {
            return;
        }
        Player p = e.getPlayer();
        if (tools.identify(e.getItem()) != null && !worldAllowed(p.getWorld())) {
            // Only the item's use is denied, and the player is warned through the throttled
            // denyWorld.
            e.setUseItemInHand(Event.Result.DENY);
            denyWorld(p);
        }
    }

    /** Stops mining with a tool in a world where tools are disabled. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDeniedDamage(BlockDamageEvent e) {
        Player p = e.getPlayer();
        // This checks the main hand only, and the world of the damaged block rather than the
        // player's world.
        if (tools.identify(Compat.mainHand(p)) != null && !worldAllowed(e.getBlock().getWorld())) {
            e.setCancelled(true);
            denyWorld(p);
        }
    }

    /** Stops attacking with a tool in a world where tools are disabled. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDeniedAttack(EntityDamageByEntityEvent e) {
        // Only player attackers are checked; other damagers pass through untouched.
        if (!(e.getDamager() instanceof Player)) {
            return;
        }
        Player p = (Player) e.getDamager();
        if (tools.identify(Compat.mainHand(p)) != null && !worldAllowed(p.getWorld())) {
            e.setCancelled(true);
            denyWorld(p);
        }
    }

    // ------------------------------------------------------------------
    // Block aiming, used to pick the area shape
    // ------------------------------------------------------------------

    /** Remembers exactly which face a player pointed at. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onLeftClick(PlayerInteractEvent e) {
        // MONITOR priority without ignoreCancelled records the click even if another handler
        // cancelled it. Only pickaxes and shovels are recorded, because only breakArea reads the
        // face.
        if (e.getAction() != Action.LEFT_CLICK_BLOCK || e.getClickedBlock() == null) {
            return;
        }
        ToolDef def = tools.identify(e.getItem());
        if (def == null || (def.type != ToolType.PICKAXE && def.type != ToolType.SHOVEL)) {
            return;
        }
        clicks.put(e.getPlayer().getUniqueId(), new Click(e.getClickedBlock(), e.getBlockFace()));
    }

    // ------------------------------------------------------------------
    // Area mining + tree felling
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        // Players reported by protection.isInternal leave the event untouched, with no tool
        // handling at all.
        if (protection.isInternal(p)) {
            return;
        }
        ToolDef def = tools.identify(Compat.mainHand(p));
        if (def == null) {
            return;
        }
        // In a disabled world the original block break itself is cancelled, not just the extra
        // blocks.
        if (!worldAllowed(e.getBlock().getWorld())) {
            e.setCancelled(true);
            denyWorld(p);
            return;
        }
        // Without the permission the single block breaks normally, with no extra blocks and no
        // effects.
        if (!p.hasPermission(USE_PERMISSION)) {
            return;
        }

        Block center = e.getBlock();
        List<Location> fx = new ArrayList<>();
        // The centre is always in the effect list, so effects play even when no extra block
        // breaks.
        fx.add(center.getLocation());

        // Adventure mode gets only the centre effect and no area or tree breaking.
        if (p.getGameMode() == GameMode.ADVENTURE) {
            effects.play(fx);
            return;
        }

        switch (def.type) {
            case AXE:
                if (!requireSneak || p.isSneaking()) {
                    if (isTreeLog(center.getType())) {
                        fellTree(p, def, center, fx);
                    }
                }
                break;
            case PICKAXE:
            case SHOVEL:
                // The area is broken only when the originally broken block suits the tool. Each
                // extra block is checked again in breakExtra.
                if (Blocks.suits(def.type, center.getType())) {
                    breakArea(p, def, center, fx);
                }
                break;
            default:
                break;
        }
        // This plays the effects for the centre plus everything breakArea added, or only the first
        // batch of a tree, because later TreeJob batches play their own effects in run().
        effects.play(fx);
    }

    /** Breaks the plane of blocks around the center, oriented by the worked face. */
    private void breakArea(Player p, ToolDef def, Block center, List<Location> fx) {
        BlockFace face = faceFor(p, center);
        // The slot is read once, so every durability hit in the loop targets the slot held when
        // the break started.
        int slot = Compat.mainSlot(p);
        for (Block b : planeBlocks(center, face, areaRadius)) {
            // Blocks that are not owned or that breakExtra refuses are skipped without costing
            // durability.
            if (!Scheduler.isOwned(b) || !breakExtra(p, def, b)) {
                continue;
            }
            fx.add(b.getLocation());
            // When Durability.damage returns false the loop stops, and the remaining plane blocks
            // stay unbroken.
            if (extraDamage && !Durability.damage(p, slot, 1)) {
                break;
            }
        }
    }

    /** Breaks one extra block if the tool suits it and the rules allow it. */
    private boolean breakExtra(Player p, ToolDef def, Block b) {
        // Both the tool's suitability and Blocks.isSafeToBreak are checked before the protection
        // check.
        if (!Blocks.suits(def.type, b.getType()) || !Blocks.isSafeToBreak(b)) {
            return false;
        }
        ItemStack tool = Compat.mainHand(p);
        if (tool == null || !protection.canBreak(p, b)) {
            return false;
        }
        // Creative mode clears the block with no drops. Otherwise breakNaturally with the held
        // tool produces drops as if mined by that tool.
        if (p.getGameMode() == GameMode.CREATIVE) {
            b.setType(Material.AIR);
        } else {
            b.breakNaturally(tool);
        }
        return true;
    }

    /** The face a player is working on: the recently clicked face, else derived from where they look. */
    private BlockFace faceFor(Player p, Block center) {
        Click c = clicks.get(p.getUniqueId());
        // The stored click is used only if it was on this very block and is under 10 seconds old;
        // otherwise the face comes from the view.
        if (c != null && c.matches(center) && System.currentTimeMillis() - c.time < 10_000) {
            return c.face;
        }
        Location loc = p.getLocation();
        float pitch = loc.getPitch();
        // A positive pitch means looking down, so past 45 degrees the top face is worked, and past
        // -45 the bottom.
        if (pitch > 45f) {
            return BlockFace.UP;
        }
        if (pitch < -45f) {
            return BlockFace.DOWN;
        }
        // This normalises yaw into 0..360; for example, -90 becomes 270.
        float yaw = (loc.getYaw() % 360 + 360) % 360;
        BlockFace facing;
        // Yaw 0 faces south in Minecraft, and each 90-degree quarter centred on a compass point
        // maps to that direction.
        if (yaw >= 315 || yaw < 45) {
            facing = BlockFace.SOUTH;
        } else if (yaw < 135) {
            facing = BlockFace.WEST;
        } else if (yaw < 225) {
            facing = BlockFace.NORTH;
        } else {
            facing = BlockFace.EAST;
        }
        // The worked face points back toward the player. For example, yaw 270 means facing EAST,
        // so WEST is returned.
        return facing.getOppositeFace();
    }

    /** Every position of a flat area perpendicular to the clicked face. */
    private static List<Block> planeBlocks(Block c, BlockFace face, int r) {
        List<Block> out = new ArrayList<>();
        // This yields (2r+1)^2 - 1 blocks without the centre; r=1 gives 8 and r=3 gives 48.
        for (int a = -r; a <= r; a++) {
            for (int b = -r; b <= r; b++) {
                if (a == 0 && b == 0) {
                    continue;
                }
                // UP and DOWN give a horizontal X-Z plane, and NORTH and SOUTH keep z fixed. Every
                // other face, EAST or WEST in practice, keeps x fixed.
                switch (face) {
                    case UP:
                    case DOWN:
                        out.add(c.getRelative(a, 0, b));
                        break;
                    case NORTH:
                    case SOUTH:
                        out.add(c.getRelative(a, b, 0));
                        break;
                    default:
                        out.add(c.getRelative(0, b, a));
                        break;
                }
            }
        }
        return out;
    }

    private boolean isTreeLog(Material m) {
        return naturalOnly ? Blocks.isNaturalLog(m) : Blocks.isLog(m);
    }

    /** Finds the trunk and its canopy, then breaks them in batches per tick. */
    private void fellTree(Player p, ToolDef def, Block origin, List<Location> fx) {
        // A new finder is built per felling, so it always uses the current settings.
        TreeFinder finder = new TreeFinder(naturalOnly, maxBlocks, maxRadius, maxHeight,
                breakLeaves, maxLeaves, leafDistance, skipPersistentLeaves);
        List<Block> tree = finder.find(origin);
        if (tree.isEmpty()) {
            return;
        }
        // The first batch runs synchronously inside the break event and adds to that event's
        // effect list. Later batches are scheduled by step and run through run().
        new TreeJob(p, def, tree).step(fx);
    }

    /** Breaks one leaf block, with drops chosen by the leaf-drops setting. */
    private boolean breakLeaf(Player p, Block b) {
        ItemStack tool = Compat.mainHand(p);
        // This re-checks that the block is still leaves, since the tree list was gathered before
        // breaking began.
        if (tool == null || !Blocks.isLeaves(b.getType()) || !protection.canBreak(p, b)) {
            return false;
        }
        String mode = leafDrops;
        // Creative players always clear leaves without drops, whatever the leaf-drops mode is.
        if (p.getGameMode() == GameMode.CREATIVE || mode.equals("none")) {
            b.setType(Material.AIR);
        } else if (mode.equals("tool")) {
            // Drops as if mined with the held tool itself.
            b.breakNaturally(tool);
        } else {
            // Drops as if mined with a plain item of the same type.
            b.breakNaturally(new ItemStack(tool.getType()));
        }
        return true;
    }

    /** Breaks a felled tree a limited number of blocks per tick. */
    private final class TreeJob implements Runnable {

        private final Player player;
        private final ToolDef def;
        private final List<Block> blocks;
        /**
         * The position of the next block to examine, kept across ticks so each batch resumes where
         * the last one stopped.
         */
        private int index;

        TreeJob(Player player, ToolDef def, List<Block> blocks) {
            this.player = player;
            this.def = def;
            this.blocks = blocks;
        }

        /** Runs one tick of work; {@code sink} collects block locations for FX. */
        void step(List<Location> sink) {
            // If the player is offline, nothing is rescheduled and the job simply ends.
            if (!player.isOnline()) {
                return;
            }
            // Switching away from an axe ends the job, and the blocks not yet broken stay
            // standing.
            ToolDef current = tools.identify(Compat.mainHand(player));
            if (current == null || current.type != ToolType.AXE) {
                return;
            }
            int slot = Compat.mainSlot(player);
            int done = 0;
            boolean alive = true;
            // done counts only blocks actually broken. Skipped blocks do not count toward
            // blocksPerTick, so one tick may examine more entries than that limit.
            while (index < blocks.size() && done < blocksPerTick) {
                Block b = blocks.get(index++);
                if (!Scheduler.isOwned(b)) {
                    continue;
                }
                Material type = b.getType();
                boolean leaf = Blocks.isLeaves(type);
                if (leaf) {
                    if (!breakLeaf(player, b)) {
                        continue;
                    }
                    if (leafEffects) {
                        sink.add(b.getLocation());
                    }
                } else {
                    // Logs are re-checked with isTreeLog and broken through breakExtra, so the
                    // tool, safety and protection rules apply to each one.
                    if (!isTreeLog(type) || !breakExtra(player, def, b)) {
                        continue;
                    }
                    sink.add(b.getLocation());
                }
                done++;
                // Leaves cost durability only when leafDamage is set. A false from
                // Durability.damage ends the job for good.
                if (extraDamage && (!leaf || leafDamage) && !Durability.damage(player, slot, 1)) {
                    alive = false;
                    break;
                }
            }
            if (alive && index < blocks.size()) {
                // This reschedules one tick later for this player; Scheduler.laterForPlayer is
                // handed this job, whose run() calls step again.
                Scheduler.laterForPlayer(plugin, player, this, 1L);
            }
        }

        @Override
        public void run() {
            // Each scheduled tick collects its own effect list and plays it after the batch.
            List<Location> fx = new ArrayList<>();
            step(fx);
            effects.play(fx);
        }
    }

    // ------------------------------------------------------------------
    // Soil tools: hoe till and auto-plant
    // ------------------------------------------------------------------

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onUse(PlayerInteractEvent e) {
        // Clicks on a block's underside are ignored, as are air clicks and left clicks.
        if (e.getAction() != Action.RIGHT_CLICK_BLOCK || e.getClickedBlock() == null
                || e.getBlockFace() == BlockFace.DOWN) {
            return;
        }
        Player p = e.getPlayer();
        if (!p.hasPermission(USE_PERMISSION)) {
            return;
        }

        ItemStack item = e.getItem();
        ToolDef def = tools.identify(item);
        // With two hands, the event may come from either hand; this decides whether the event item
        // sits in the off hand.
        boolean offHandEvent = Compat.isOffHandEvent(e);

        int hoeSlot;
        int seedSlot;
        if (def != null && def.type == ToolType.HOE) {
            // The hoe slot is the off-hand slot constant for an off-hand event, else the selected
            // hotbar slot.
            hoeSlot = offHandEvent ? Compat.OFF_HAND_SLOT : Compat.mainSlot(p);
            seedSlot = findSeedSlot(p, offHandEvent);
        } else if (item != null && !offHandEvent && Crops.forItem(item.getType()) != null) {
            // Seeds in hand with a hoe on the other side.
            ToolDef off = tools.identify(Compat.offHand(p));
            if (off == null || off.type != ToolType.HOE) {
                return;
            }
            hoeSlot = Compat.OFF_HAND_SLOT;
            seedSlot = Compat.mainSlot(p);
        } else {
            return;
        }
        // A disabled world simply stops the hoe here, without cancelling the event or sending a
        // message.
        if (!worldAllowed(e.getClickedBlock().getWorld())) {
            return;
        }
        handleHoe(e, p, hoeSlot, seedSlot);
    }

    /** Slot the seeds come from: the other hand on 1.9+, else the first seed stack in the inventory. */
    private int findSeedSlot(Player p, boolean hoeInOffHand) {
        // On 1.9+ seeds come from the hand not holding the hoe. Older versions scan slots 0..35,
        // and -1 means none was found.
        if (Compat.MINOR >= 9) {
            return hoeInOffHand ? Compat.mainSlot(p) : Compat.OFF_HAND_SLOT;
        }
        PlayerInventory inv = p.getInventory();
        for (int i = 0; i < 36; i++) {
            ItemStack it = inv.getItem(i);
            if (it != null && Crops.forItem(it.getType()) != null) {
                return i;
            }
        }
        return -1;
    }

    private void handleHoe(PlayerInteractEvent e, Player p, int hoeSlot, int seedSlot) {
        UUID id = p.getUniqueId();
        long now = System.currentTimeMillis();
        Long last = hoeDebounce.get(id);
        // A press within 150 ms of the last effective hoe use is cancelled outright.
        if (last != null && now - last < 150) {
            e.setCancelled(true);
            return;
        }

        Block clicked = e.getClickedBlock();
        PlayerInventory inv = p.getInventory();
        ItemStack hoeStack = inv.getItem(hoeSlot);
        ItemStack seedStack = seedSlot >= 0 ? inv.getItem(seedSlot) : null;
        // The crop stays null when auto-planting is off or no seed stack was found, and then only
        // tilling happens.
        Crops.Crop crop = autoPlant && seedStack != null ? Crops.forItem(seedStack.getType()) : null;
        boolean creative = p.getGameMode() == GameMode.CREATIVE;
        // This counts seeds locally and writes them back to the inventory once after the loop.
        int seeds = crop != null ? seedStack.getAmount() : 0;

        boolean changed = false;
        boolean toolAlive = true;
        int radius = hoeRadius;
        List<Location> fx = new ArrayList<>();

        // Once the tool stops being alive, both loops end after finishing the current block.
        for (int dx = -radius; dx <= radius && toolAlive; dx++) {
            for (int dz = -radius; dz <= radius && toolAlive; dz++) {
                // The hoe covers a (2r+1)x(2r+1) square on the clicked block's level, centre
                // included; r=1 gives 9 blocks.
                Block b = clicked.getRelative(dx, 0, dz);
                if (!Scheduler.isOwned(b)) {
                    continue;
                }
                Block above = b.getRelative(BlockFace.UP);
                // A block needs air above it for both tilling and planting.
                if (!Blocks.isAir(above.getType())) {
                    continue;
                }

                boolean touched = false;

                if (Blocks.isTillable(b)) {
                    // The soil block is checked as if placed against the block below it, using the
                    // hoe stack.
                    if (!protection.canBuild(p, b, b.getRelative(BlockFace.DOWN), hoeStack)) {
                        continue;
                    }
                    Blocks.till(b);
                    touched = true;
                    if (tillDamage && !creative && !Durability.damage(p, hoeSlot, 1)) {
                        toolAlive = false;
                    }
                }

                // Planting runs after tilling in the same pass, so a block tilled just now can be
                // planted if crop.canPlantOn accepts it. Once seeds reach 0, planting stops.
                if (crop != null && seeds > 0 && crop.canPlantOn(b.getType())
                        && protection.canBuild(p, above, b, seedStack)) {
                    above.setType(crop.block);
                    if (!creative) {
                        seeds--;
                    }
                    touched = true;
                }

                if (touched) {
                    changed = true;
                    fx.add(b.getLocation());
                }
            }
        }

        // When nothing changed, the event is left alone and vanilla handling proceeds.
        if (!changed) {
            return;
        }

        // Cancelling stops vanilla from acting on the click again, and the debounce time is
        // recorded only for effective uses.
        e.setCancelled(true);
        hoeDebounce.put(id, now);

        // The seed stack is written back from the counter. For example, 10 seeds with 9 planted
        // leaves 1, and planting all 10 clears the slot.
        if (crop != null && !creative && seedStack != null) {
            if (seeds <= 0) {
                inv.setItem(seedSlot, null);
            } else {
                seedStack.setAmount(seeds);
                inv.setItem(seedSlot, seedStack);
            }
        }

        // Two sound names are passed to Compat.sound along with volume and pitch.
        Compat.sound(p, "item.hoe.till", "dig.gravel", 1f, 1f);
        if (tillEffects) {
            effects.play(fx);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // This drops all three per-player maps' entries so they do not keep data for players who
        // left.
        clicks.remove(e.getPlayer().getUniqueId());
        hoeDebounce.remove(e.getPlayer().getUniqueId());
        worldNotice.remove(e.getPlayer().getUniqueId());
    }

    /** Which block and face one player last clicked, and when. */
    private static final class Click {
        /**
         * The world UID and coordinates are stored instead of the Block, so matches() compares
         * positions by value.
         */
        final UUID world;
        final int x;
        final int y;
        final int z;
        final BlockFace face;
        /**
         * The time is set when the click is built, and faceFor ignores it after 10 seconds.
         */
        final long time = System.currentTimeMillis();

        Click(Block b, BlockFace face) {
            this.world = b.getWorld().getUID();
            this.x = b.getX();
            this.y = b.getY();
            this.z = b.getZ();
            this.face = face;
        }

        /**
         * This is true only for the same coordinates in the same world, compared by world UID.
         */
        boolean matches(Block b) {
            return b.getX() == x && b.getY() == y && b.getZ() == z
                    && b.getWorld().getUID().equals(world);
        }
    }
}
