/*
 * Drives the real plug-in through the Harness console and checks what it prints and leaves in
 * inventories and worlds. The tests cover the give and reload commands, tool identification, the
 * per-world switch and the anvil guard. Each test gets a fresh temporary server folder, so config
 * edits in one test do not reach another.
 */
package com.dranomex.epictools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plug-in's start, its command, its reload, the world list and the anvil guard. */
class EpicToolsTest {

    @TempDir
    Path dir;

    @Test
    void startsAndAnswersEachWrongGive() throws Exception {
        // Each line hits one wrong case in turn: an unknown tool, an offline player, a player
        // without permission, and a give missing its tool.
        Harness h = new Harness(dir).run("join Alex",
                "epictools give Alex shiny_spoon", "epictools give Bob diamond_axe",
                "as Alex epictools give Alex diamond_axe", "epictools give Alex");
        // The first start must have written the default config.yml into the plug-in's data folder.
        assertTrue(Files.exists(dir.resolve("plugins/EpicTools/config.yml")));
        String out = h.output();
        // The reply lists every known id in the order tools.all() gives them.
        assertTrue(out.contains("[to console] No tool shiny_spoon. Tools: diamond_axe, netherite_axe, diamond_pickaxe,"
                + " netherite_pickaxe, diamond_shovel, netherite_shovel, diamond_hoe, netherite_hoe"), out);
        assertTrue(out.contains("[to console] Bob is not online."), out);
        assertTrue(out.contains("[to Alex] You do not have permission"), out);
        assertTrue(out.contains("[to console] /epictools give <player> <tool> | reload"), out);
        assertFalse(out.contains("WARNING"), out);
        // An empty first slot proves that none of the wrong gives added an item.
        assertNull(h.slot("Alex", 0));
    }

    @Test
    void givesTheConfiguredToolThatIsRecognised() throws Exception {
        Harness h = new Harness(dir).run("join Alex", "epictools give Alex diamond_pickaxe");
        ItemStack tool = h.slot("Alex", 0);
        ItemMeta meta = tool.getItemMeta();
        assertEquals(Material.DIAMOND_PICKAXE, tool.getType());
        // The leading §r§b is the configured name after & codes are translated to § codes.
        assertEquals("§r§bEpic Diamond Pickaxe", meta.getDisplayName());
        assertEquals(Collections.singletonList("§r§7Mines a 3x3 plane."), meta.getLore());
        // The enchantment map's toString also fixes the order, efficiency before unbreaking.
        assertEquals("{efficiency=5, unbreaking=3}", meta.getEnchants().toString());

        ToolFactory tools = new ToolFactory(h.plugin);
        tools.reload();
        // A second, freshly loaded factory still recognises the item, so identification relies on
        // the tag the item carries, not on the instance that made it.
        assertEquals("diamond_pickaxe", tools.identify(tool).id);
        ItemStack plain = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta named = plain.getItemMeta();
        named.setDisplayName(meta.getDisplayName());
        named.setLore(meta.getLore());
        plain.setItemMeta(named);
        // Copying the name and lore onto a plain pickaxe leaves out the tag, so the item is not
        // taken for a tool.
        assertNull(tools.identify(plain));
    }

    @Test
    void reloadTakesTheChangedConfig() throws Exception {
        Harness h = new Harness(dir).run("join Alex", "epictools give Alex diamond_pickaxe");
        Path config = dir.resolve("plugins/EpicTools/config.yml");
        String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // This grows the pickaxe's plane from 3x3 to 5x5.
        Files.write(config, text.replace("area:\n  radius: 1", "area:\n  radius: 2").getBytes(StandardCharsets.UTF_8));
        h.run("epictools reload", "set -3 60 5 3 68 5 stone", "break Alex 0 64 5 north");
        assertTrue(h.output().contains("[to console] EpicTools reloaded."));
        // With radius 2, the 5x5 plane x -2..2, y 62..66 at z 5 is mined: 25 blocks.
        assertEquals(25, h.count(Material.AIR, -2, 62, 5, 2, 66, 5));
        // The box is 7 x 9 x 1 = 63 stones, and exactly the 25 mined ones are gone.
        assertEquals(63 - 25, h.count(Material.STONE, -3, 60, 5, 3, 68, 5));
    }

    @Test
    void deniesToolsInWorldsNotListedWithOneMessage() throws Exception {
        // The edit turns the config's first "  enabled: false" into true; with it, Bob's tool is
        // refused in world "other" while Alex's works in "world".
        Harness h = new Harness(dir, "  enabled: false", "  enabled: true").run(
                "join Bob other", "epictools give Bob diamond_pickaxe", "set 0 64 5 1 64 5 stone other",
                "break Bob 0 64 5 north", "break Bob 1 64 5", "attack Bob", "use Bob 0 64 5 up");
        String out = h.output();
        // Four tool actions but only one message to Bob: the first index equals the last.
        assertEquals(out.indexOf("[to Bob]"), out.lastIndexOf("[to Bob]"), out);
        assertTrue(out.contains("[to Bob] Epic tools are disabled in this world."), out);
        assertTrue(out.contains("attack cancelled"), out);
        assertTrue(out.contains("item use DENY"), out);
        // Even the clicked block is still stone, so the break itself was cancelled, not only the
        // extra blocks.
        assertEquals(Material.STONE, h.server.world("other").getBlockAt(0, 64, 5).getType());
        assertEquals(Material.STONE, h.server.world("other").getBlockAt(1, 64, 5).getType());

        h.run("join Alex", "epictools give Alex diamond_pickaxe", "set -1 63 5 1 65 5 stone", "break Alex 0 64 5 north");
        // In the listed world the 3x3 plane is mined as usual: 9 blocks.
        assertEquals(9, h.count(Material.AIR, -1, 63, 5, 1, 65, 5));
    }

    @Test
    void anvilRefusesToRenameAnEpicToolOnly() throws Exception {
        Harness h = new Harness(dir).run("join Alex", "epictools give Alex diamond_pickaxe", "anvil Alex Shiny");
        assertTrue(h.output().contains("anvil: result cleared"));
        assertEquals("§r§bEpic Diamond Pickaxe", h.slot("Alex", 0).getItemMeta().getDisplayName());

        // Taking a renamed result that another listener left in place is refused too.
        ItemStack renamed = h.slot("Alex", 0).clone();
        ItemMeta meta = renamed.getItemMeta();
        meta.setDisplayName("Shiny");
        renamed.setItemMeta(meta);
        // The click on result slot 2 is built by hand, with the epic tool in input slot 0.
        AnvilInventory inv = new AnvilInventory();
        inv.setItem(0, h.slot("Alex", 0));
        inv.setItem(2, renamed);
        InventoryClickEvent click = new InventoryClickEvent(inv, 2, h.player("Alex"));
        Bukkit.getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
        // The refusal is the only message Alex got; clearing the result in the earlier anvil step
        // sent none.
        assertEquals(Arrays.asList("§cEpic tools cannot be renamed."), h.player("Alex").messages);

        // A plain iron pickaxe is renamed normally, so the guard applies only to epic tools.
        h.run("hold Alex iron_pickaxe", "anvil Alex Shiny");
        assertTrue(h.output().contains("anvil: renamed to Shiny"));
        assertNotNull(h.slot("Alex", 0));
        assertEquals("Shiny", h.slot("Alex", 0).getItemMeta().getDisplayName());
    }
}
