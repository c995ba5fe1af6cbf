/*
 * Tests the hoe, which tills a 3x3 square around the clicked soil and plants seeds from the off
 * hand on it. The tests check the square, seed counts, a blocked corner, another plug-in's
 * protection, soul sand for nether wart, and the cool-down between uses.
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
import org.bukkit.event.block.BlockPlaceEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The hoe: tilling a square and planting the seeds from the other hand. */
class HoeTest {

    @TempDir
    Path dir;

    private Harness hoe(String seeds) throws Exception {
        // A 7x7 grass floor at y 63 leaves room around any 3x3 square the tests use.
        return new Harness(dir).run("join Alex", "epictools give Alex diamond_hoe", "hold Alex " + seeds + " off",
                "set -3 63 -3 3 63 3 grass_block");
    }

    @Test
    void tillsTheSquareAndPlantsTheSeedsOfTheOtherHand() throws Exception {
        // 9 of the 12 seeds are planted, one on each tilled block, leaving 3 in the off hand.
        Harness h = hoe("wheat_seeds 12").run("use Alex 0 63 0 up");
        assertTrue(h.output().contains("use cancelled"));
        assertEquals(9, h.count(Material.FARMLAND, -1, 63, -1, 1, 63, 1));
        assertEquals(9, h.count(Material.WHEAT, -1, 64, -1, 1, 64, 1));
        assertEquals(3, h.slot("Alex", Compat.OFF_HAND_SLOT).getAmount());

        h = hoe("wheat_seeds 4");
        // Clicking 2 63 2 works the square 1..3; the stone above the corner 3 63 3 keeps that
        // block from being tilled.
        h.run("set 3 64 3 stone", "use Alex 2 63 2 up");
        assertEquals(Material.GRASS_BLOCK, h.at(3, 63, 3));
        // 8 of the 9 blocks are tilled, but only the 4 seeds held are planted, and the emptied off
        // hand gives null.
        assertEquals(8, h.count(Material.FARMLAND, 1, 63, 1, 3, 63, 3));
        assertEquals(4, h.count(Material.WHEAT, 1, 64, 1, 3, 64, 3));
        assertNull(h.slot("Alex", Compat.OFF_HAND_SLOT));
    }

    @Test
    void leavesSoilAnotherPluginProtects() throws Exception {
        Harness h = hoe("wheat_seeds 9");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protect(BlockPlaceEvent e) {
                // Cancelling every place event at x 1 protects the column x 1, so the tilling
                // check goes through BlockPlaceEvent.
                if (e.getBlock().getX() == 1) e.setCancelled(true);
            }
        }, h.plugin);
        h.run("use Alex 0 63 0 up");
        // 9 blocks minus the protected column of 3 leaves 6 tilled.
        assertEquals(6, h.count(Material.FARMLAND, -1, 63, -1, 1, 63, 1));
        assertEquals(0, h.count(Material.FARMLAND, 1, 63, -1, 1, 63, 1));
    }

    @Test
    void netherWartIsPlantedOnlyOnSoulSand() throws Exception {
        // The column x 1 becomes soul sand, so 6 blocks are tilled, and the wart count in the
        // whole square equals that column's count: all 3 warts are on soul sand, none on farmland.
        Harness h = hoe("nether_wart 9").run("set 1 63 -1 1 63 1 soul_sand", "use Alex 0 63 0 up");
        assertEquals(6, h.count(Material.FARMLAND, -1, 63, -1, 1, 63, 1));
        assertEquals(3, h.count(Material.NETHER_WART, -1, 64, -1, 1, 64, 1));
        assertEquals(3, h.count(Material.NETHER_WART, 1, 64, -1, 1, 64, 1));
        // 3 of the 9 warts are used, so 6 stay in hand.
        assertEquals(6, h.slot("Alex", Compat.OFF_HAND_SLOT).getAmount());
    }

    @Test
    void aSecondUseWithin150MsIsCancelled() throws Exception {
        // After the first use the soil is reset to grass and the crops cleared, so any farmland
        // afterwards could only come from the second use.
        Harness h = hoe("wheat_seeds").run("use Alex 0 63 0 up", "set -3 63 -3 3 63 3 grass_block",
                "set -3 64 -3 3 64 3 air", "use Alex 0 63 0 up");
        assertEquals(0, h.count(Material.FARMLAND, -1, 63, -1, 1, 63, 1));
        // The output must end with the second use being cancelled.
        assertTrue(h.output().endsWith("use cancelled, item use DEFAULT" + System.lineSeparator()));
    }
}
