/*
 * Holds one tool definition built by ToolFactory.reload, with name and lore already colored and
 * set once in the constructor.
 */
package com.dranomex.epictools;

import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/** A single configured tool definition. */
final class ToolDef {

    final String id;
    final Tier tier;
    final ToolType type;
    final Material material;
    final String name;            // colorized
    final List<String> lore;      // colorized
    /**
     * Keys are raw config enchantment names; reload keeps only levels above zero, and create
     * resolves each key through Compat.enchant.
     */
    final Map<String, Integer> enchants;

    ToolDef(String id, Tier tier, ToolType type, Material material,
            String name, List<String> lore, Map<String, Integer> enchants) {
        this.id = id;
        this.tier = tier;
        this.type = type;
        this.material = material;
        this.name = name;
        this.lore = lore;
        this.enchants = enchants;
    }
}
