/*
 * Turns config.yml into a catalog of tool definitions, one per tier and tool type whose material
 * exists on the server, and uses it to build and recognize item stacks. reload fills new
 * collections and then replaces defs and tracked; until the first reload both are empty, so get,
 * all and identify find nothing. create stores the definition's id as a tag through ItemTag, and
 * identify reads that tag back to find the definition again.
 */
package com.dranomex.epictools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds and recognizes epic tool ItemStacks.
 *
 * <p>Recognition is two-stage: the material must be one of the known epic tool
 * materials (a cheap set lookup), and only then is the tag written by
 * {@link ItemTag} consulted.</p>
 */
final class ToolFactory {

    private final EpicToolsPlugin plugin;
    /**
     * reload builds a new map and assigns it only at the end, so readers never see one that is
     * still being filled.
     */
    private volatile Map<String, ToolDef> defs = Collections.emptyMap();
    private volatile Set<Material> tracked = Collections.emptySet();

    ToolFactory(EpicToolsPlugin plugin) {
        this.plugin = plugin;
    }

    /** Rebuilds the tool catalog from config.yml. Safe to call on reload. */
    void reload() {
        Map<String, ToolDef> fresh = new LinkedHashMap<>();
        Set<Material> materials = new HashSet<>();

        for (ToolType type : ToolType.values()) {
            for (Tier tier : Tier.values()) {
                // For example, tier NETHERITE gives the prefix netherite_ followed by the
                // lowercased type name; the same id is the key under tools. and the tag value.
                String id = tier.name().toLowerCase(Locale.ROOT) + "_"
                        + type.name().toLowerCase(Locale.ROOT);

                Material material = resolve(tier, type);
                // A skipped combination gets no definition and adds no material to tracked, so
                // identify rejects items of it.
                if (material == null) {
                    plugin.getLogger().info(id + " is not available on this server version - skipped.");
                    continue;
                }

                ConfigurationSection sec = plugin.getConfig().getConfigurationSection("tools." + id);

                // The default name capitalizes both enum names, and color codes are applied after
                // the config value or this default is chosen.
                String fallbackName = "&bEpic " + capitalize(tier.name()) + " " + capitalize(type.name());
                String name = TextUtil.color(sec != null ? sec.getString("name", fallbackName) : fallbackName);

                List<String> lore = new ArrayList<>();
                if (sec != null) {
                    for (String line : sec.getStringList("lore")) {
                        lore.add(TextUtil.color(line));
                    }
                }

                Map<String, Integer> enchants = new LinkedHashMap<>();
                ConfigurationSection enchSec = sec != null ? sec.getConfigurationSection("enchantments") : null;
                if (enchSec != null) {
                    for (String key : enchSec.getKeys(false)) {
                        // A missing key, or a value that is zero or negative, is left out of the
                        // map.
                        int level = enchSec.getInt(key, 0);
                        if (level > 0) enchants.put(key, level);
                    }
                }

                fresh.put(id, new ToolDef(id, tier, type, material, name, lore, enchants));
                materials.add(material);
            }
        }
        defs = fresh;
        tracked = materials;
    }

    private static Material resolve(Tier tier, ToolType type) {
        // Suffixes are tried in order and the first existing material wins.
        for (String suffix : type.suffixes) {
            Material m = Material.matchMaterial(tier.name() + "_" + suffix);
            if (m != null) return m;
        }
        return null;
    }

    private static String capitalize(String s) {
        // For example, NETHERITE becomes Netherite.
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    ToolDef get(String id) {
        return defs.get(id);
    }

    Collection<ToolDef> all() {
        // The view belongs to the map current at call time; a later reload does not change it.
        return defs.values();
    }

    /**
     * Identifies which epic tool (if any) an item stack represents.
     * Returns null for anything that is not one of ours.
     */
    ToolDef identify(ItemStack item) {
        // The cheap material check comes before reading the tag; a tag whose id is no longer
        // configured also yields null.
        if (item == null || !tracked.contains(item.getType())) return null;
        String id = ItemTag.read(plugin, item);
        return id == null ? null : defs.get(id);
    }

    /** Creates a fresh, fully configured epic tool item stack. */
    ItemStack create(ToolDef def) {
        ItemStack item = new ItemStack(def.material);
        ItemMeta meta = item.getItemMeta();

        // The §r prefix resets formatting before the configured colors are applied.
        meta.setDisplayName("§r" + def.name);

        List<String> lore = new ArrayList<>();
        for (String line : def.lore) {
            lore.add("§r" + line);
        }
        meta.setLore(lore);

        for (Map.Entry<String, Integer> entry : def.enchants.entrySet()) {
            Enchantment enchantment = Compat.enchant(entry.getKey());
            if (enchantment == null) {
                plugin.getLogger().warning("Enchantment '" + entry.getKey()
                        + "' does not exist on this server version.");
                continue;
            }
            // Passing true lets the configured level exceed the enchantment's normal maximum.
            meta.addEnchant(enchantment, entry.getValue(), true);
        }

        ItemTag.write(plugin, meta, def.id);

        // The meta must be set back after every change, the tag included, or the item keeps none
        // of them.
        item.setItemMeta(meta);
        return item;
    }
}
