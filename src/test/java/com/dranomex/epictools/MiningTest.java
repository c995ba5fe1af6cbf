/*
 * Tests the pickaxe and shovel, which mine a 3x3 plane around the broken block, lying across the
 * clicked face or, without one, across the player's view. The tests check which blocks are
 * skipped, protection checks, game modes, the use permission and wear. Stone fills one large box,
 * so counting air in it shows the total mined.
 */
package com.dranomex.epictools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pickaxe and shovel: the plane around the mined block, and what is left of it. */
class MiningTest {

    /** Without Unbreaking every extra block costs one use, so wear can be counted. */
    private static final String[] NO_UNBREAKING = {"      unbreaking: 3\n", ""};

    @TempDir
    Path dir;

    private Harness pickaxe(String... edits) throws Exception {
        // The stone box spans x -2..2, y 60..68 and z -2..8: 5 x 9 x 11 = 495 blocks.
        return new Harness(dir, edits).run("join Alex", "epictools give Alex diamond_pickaxe",
                "set -2 60 -2 2 68 8 stone");
    }

    @Test
    void minesThePlaneOfTheClickedFaceElseOfTheView() throws Exception {
        // With the north face clicked, the plane stands across x and y at z 5, and the whole box
        // also has only 9 air blocks, so nothing else was touched.
        Harness h = pickaxe().run("break Alex 0 64 5 north");
        assertEquals(9, h.count(Material.AIR, -1, 63, 5, 1, 65, 5));
        assertEquals(9, h.count(Material.AIR, -2, 60, -2, 2, 68, 8));
        // Smoke is shown at 1 65 5, a corner of the mined plane.
        assertTrue(h.output().contains("effect SMOKE at world 1 65 5"));

        // Looking down, the top face is worked: the plane lies flat.
        h.run("look Alex 0 90", "break Alex 0 64 0");
        // Pitch 90 looks straight down, with no face given.
        assertEquals(9, h.count(Material.AIR, -1, 64, -1, 1, 64, 1));
        // Looking east (yaw -90), the west face is worked: a plane across x.
        h.run("look Alex -90 0", "break Alex 0 61 0");
        // 9 more blocks go: 27 across the three breaks.
        assertEquals(9, h.count(Material.AIR, 0, 60, -1, 0, 62, 1));
        assertEquals(27, h.count(Material.AIR, -2, 60, -2, 2, 68, 8));
    }

    @Test
    void leavesUnsuitableProtectedAndContainerBlocks() throws Exception {
        // The four neighbours set here are kept: dirt is not a pickaxe block, bedrock cannot be
        // mined, a chest holds items, and water is no solid block.
        Harness h = pickaxe().run("set -1 65 5 dirt", "set 0 65 5 bedrock", "set 1 65 5 chest",
                "set -1 63 5 water", "break Alex 0 64 5 north");
        assertEquals(Material.DIRT, h.at(-1, 65, 5));
        assertEquals(Material.BEDROCK, h.at(0, 65, 5));
        assertEquals(Material.CHEST, h.at(1, 65, 5));
        assertEquals(Material.WATER, h.at(-1, 63, 5));
        // 9 blocks minus those 4 leave 5 mined.
        assertEquals(5, h.count(Material.AIR, -1, 63, 5, 1, 65, 5));

        h.run("epictools give Alex diamond_shovel", "set -1 63 0 1 65 0 dirt", "set 1 65 0 stone");
        // Slot 1 holds the shovel given second, so it becomes the tool in use.
        h.player("Alex").getInventory().setHeldItemSlot(1);
        h.run("break Alex 0 64 0 south");
        // The shovel takes the 8 dirt blocks and leaves the stone corner.
        assertEquals(8, h.count(Material.AIR, -1, 63, 0, 1, 65, 0));
        assertEquals(Material.STONE, h.at(1, 65, 0));
    }

    @Test
    void leavesWhatAnotherPluginProtectsAndChecksTriggerNoExtras() throws Exception {
        Harness h = pickaxe();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(BlockBreakEvent e) {
                // Protects only the block at x 1, y 65.
                if (e.getBlock().getX() == 1 && e.getBlock().getY() == 65) e.setCancelled(true);
            }
        }, h.plugin);
        h.run("break Alex 0 64 5 north");
        assertEquals(Material.STONE, h.at(1, 65, 5));
        // Each check is a BlockBreakEvent too: were it mined as a centre, the 5x5 would go.
        assertEquals(8, h.count(Material.AIR, -2, 60, -2, 2, 68, 8));
    }

    @Test
    void creativeBreaksWithoutDropsOrWearAndAdventureGetsNoExtras() throws Exception {
        // The edit removes the pickaxe's Unbreaking, so any wear would show in the damage value
        // checked below.
        Harness h = pickaxe(NO_UNBREAKING).run("mode Alex creative", "break Alex 0 64 5 north");
        assertEquals(9, h.count(Material.AIR, -1, 63, 5, 1, 65, 5));
        assertTrue(h.world.drops.isEmpty());
        assertEquals(0, ((Damageable) h.slot("Alex", 0).getItemMeta()).getDamage());

        h.run("mode Alex adventure", "break Alex 0 64 0 north");
        assertEquals(Material.AIR, h.at(0, 64, 0));
        // Adventure breaks only the clicked block: 9 before plus 1 makes 10.
        assertEquals(10, h.count(Material.AIR, -2, 60, -2, 2, 68, 8));
    }

    @Test
    void withoutUsePermissionOnlyTheBlockBreaks() throws Exception {
        Harness h = pickaxe();
        h.player("Alex").permissions.put("epictools.use", false);
        h.run("break Alex 0 64 5 north");
        // Without epictools.use only the clicked block goes.
        assertEquals(1, h.count(Material.AIR, -2, 60, -2, 2, 68, 8));
    }

    @Test
    void aToolThatWearsOutStopsTheArea() throws Exception {
        Harness h = pickaxe(NO_UNBREAKING);
        ItemMeta meta = h.slot("Alex", 0).getItemMeta();
        ((Damageable) meta).setDamage(1561 - 3);
        h.slot("Alex", 0).setItemMeta(meta);
        h.run("break Alex 0 64 5 north");
        assertNull(h.slot("Alex", 0));
        assertTrue(h.output().contains("sound entity.item.break for Alex"));
        // Three extras wear it out; the block mined breaks as well.
        assertEquals(4, h.count(Material.AIR, -1, 63, 5, 1, 65, 5));
    }
}
