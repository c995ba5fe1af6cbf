package com.dranomex.epictools;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Which seed/produce item plants which crop block, and on what soil. Pure data — no
 * version-specific type is named in the table.
 */
final class Crops {

    /** What a planted seed item becomes, and what it needs underneath. */
    static final class Crop {
        final Material block;
        final boolean netherWart;

        /**
         * netherWart alone decides the soil rule in canPlantOn.
         */
        Crop(Material block, boolean netherWart) {
            this.block = block;
            this.netherWart = netherWart;
        }

        /** Whether the crop can be planted on this soil (wart needs soul sand). */
        boolean canPlantOn(Material soil) {
            String n = soil.name();
            if (netherWart) {
                return n.equals("SOUL_SAND");
            }
            // This compares against Blocks.FARMLAND, which is DIRT if neither farmland name
            // exists.
            return soil == Blocks.FARMLAND;
        }
    }

    /** Seed item material -> crop, keyed however the running server spells it. */
    private static final Map<Material, Crop> BY_ITEM = new HashMap<>();

    static {
        // Each entry lists every spelling of the item and block. Only those present on the running
        // server resolve.
        add(new String[]{"SEEDS", "WHEAT_SEEDS"}, new String[]{"WHEAT", "CROPS"}, false);
        add(new String[]{"CARROT_ITEM", "CARROT"}, new String[]{"CARROTS", "CARROT"}, false);
        add(new String[]{"POTATO_ITEM", "POTATO"}, new String[]{"POTATOES", "POTATO"}, false);
        add(new String[]{"BEETROOT_SEEDS"}, new String[]{"BEETROOTS", "BEETROOT_BLOCK"}, false);
        add(new String[]{"MELON_SEEDS"}, new String[]{"MELON_STEM"}, false);
        add(new String[]{"PUMPKIN_SEEDS"}, new String[]{"PUMPKIN_STEM"}, false);
        add(new String[]{"TORCHFLOWER_SEEDS"}, new String[]{"TORCHFLOWER_CROP"}, false);
        add(new String[]{"PITCHER_POD"}, new String[]{"PITCHER_CROP"}, false);
        // Only wart is flagged true, so only it needs soul sand.
        add(new String[]{"NETHER_STALK", "NETHER_WART"}, new String[]{"NETHER_WART", "NETHER_WARTS"}, true);
    }

    private Crops() {}

    /**
     * First spelling that exists on this server wins, so all historical names are carried
     * and only those the running server exposes resolve. Block names must be blocks.
     */
    private static void add(String[] itemNames, String[] blockNames, boolean wart) {
        Material item = null;
        for (String n : itemNames) {
            item = Material.matchMaterial(n);
            if (item != null) break;
        }
        Material block = null;
        for (String n : blockNames) {
            Material m = Material.matchMaterial(n);
            // isBlock stops an item-only material from being chosen. For example, on servers where
            // CARROT is only an item, CARROTS is required.
            if (m != null && m.isBlock()) {
                block = m;
                break;
            }
        }
        // If either side is missing on this server, the entry is skipped, and forItem returns null
        // for it.
        if (item != null && block != null) BY_ITEM.put(item, new Crop(block, wart));
    }

    /** The crop a seed/produce item plants, or {@code null} for non-seeds. */
    static Crop forItem(Material item) {
        return BY_ITEM.get(item);
    }
}
