package com.dranomex.epictools;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Keeps EpicTools tools from being renamed in an anvil. */
final class AnvilListener implements Listener {

    private final EpicToolsPlugin plugin;
    private final ToolFactory tools;

    AnvilListener(EpicToolsPlugin plugin, ToolFactory tools) {
        this.plugin = plugin;
        this.tools = tools;
    }

    /** True when the anvil would produce a tool carrying a different display name than the
     *  tool in slot 0 — i.e. a rename of an EpicTools item. */
    boolean isRename(ItemStack input, ItemStack result) {
        // A missing input or result means there is nothing to compare, so nothing counts as a
        // rename.
        if (input == null || result == null) return false;
        // When identify yields null for slot 0, that item is not guarded and may be renamed
        // freely.
        if (tools.identify(input) == null) return false;
        String before = name(input), after = name(result);
        // Adding a name to an unnamed tool counts as a rename. Dropping an existing name does too,
        // because before.equals(null) is false.
        return before == null ? after != null : !before.equals(after);
    }

    private static String name(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return (meta != null && meta.hasDisplayName()) ? meta.getDisplayName() : null;
    }

    boolean enabled() {
        // A missing key defaults to true, so blocking is on unless the config turns it off.
        return plugin.getConfig().getBoolean("general.prevent-anvil-rename", true);
    }

    // Taking the result (raw slot 2) is blocked when it would rename the tool in slot 0.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onClick(InventoryClickEvent e) {
        Inventory inv = e.getInventory();
        // Raw slot 2 is the anvil output. Clicks in the player's own inventory are ignored.
        if (!(inv instanceof AnvilInventory) || e.getRawSlot() != 2 || !enabled()) return;

        if (isRename(inv.getItem(0), inv.getItem(2))) {
            // Cancelling leaves the result in the anvil. The message is sent only when a player
            // clicked.
            e.setCancelled(true);
            if (e.getWhoClicked() instanceof Player) {
                ((Player) e.getWhoClicked()).sendMessage(plugin.message("anvil-blocked"));
            }
        }
    }
}
