package com.dranomex.epictools;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * The tool id an item carries. On 1.14+ it lives in the item's persistent data; below that, in a
 * last lore line made only of colour codes, which the client shows as nothing.
 */
final class ItemTag {

    /** Starts the hidden lore line, so ordinary lore is never read as a tag. */
    private static final String MARK = hide("epictools:");

    private ItemTag() {}

    /** The tool id the item carries, or null for an item without one. */
    static String read(Plugin plugin, ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        if (Compat.MINOR >= 14) return Modern.read(plugin, meta);
        List<String> lore = meta.getLore();
        String last = lore == null || lore.isEmpty() ? null : lore.get(lore.size() - 1);
        return last != null && last.startsWith(MARK) ? last.substring(MARK.length()).replace("§", "") : null;
    }

    /** Tags the meta with the tool id; the meta must then be set on the item. */
    static void write(Plugin plugin, ItemMeta meta, String id) {
        if (Compat.MINOR >= 14) {
            Modern.write(plugin, meta, id);
            return;
        }
        List<String> lore = meta.getLore();
        if (lore == null) lore = new ArrayList<>();
        lore.add(MARK + hide(id));
        meta.setLore(lore);
    }

    /** Puts a § before every character, so the text renders as formatting only. */
    private static String hide(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) out.append('§').append(c);
        return out.toString();
    }

    /** 1.14+ persistent data (not present before 1.14). */
    static final class Modern {

        private static NamespacedKey key(Plugin plugin) {
            return new NamespacedKey(plugin, "tool");
        }

        static String read(Plugin plugin, ItemMeta meta) {
            return meta.getPersistentDataContainer().get(key(plugin), PersistentDataType.STRING);
        }

        static void write(Plugin plugin, ItemMeta meta, String id) {
            meta.getPersistentDataContainer().set(key(plugin), PersistentDataType.STRING, id);
        }
    }
}
