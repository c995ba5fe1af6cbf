// Stand-in for the Minecraft server API: the block and item kinds the plug-in and its runs use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, COBBLESTONE, IRON_ORE, DIRT, GRASS_BLOCK, DIRT_PATH, FARMLAND,
    SAND, GRAVEL, BEDROCK, CHEST, WATER, LAVA, SOUL_SAND, SOUL_SOIL,
    OAK_LOG, BIRCH_LOG, STRIPPED_OAK_LOG, OAK_WOOD, OAK_LEAVES, BIRCH_LEAVES,
    WHEAT, CARROTS, POTATOES, BEETROOTS, MELON_STEM, PUMPKIN_STEM, TORCHFLOWER_CROP, PITCHER_CROP, NETHER_WART,
    WHEAT_SEEDS(0), CARROT(0), POTATO(0), BEETROOT_SEEDS(0), MELON_SEEDS(0), PUMPKIN_SEEDS(0),
    TORCHFLOWER_SEEDS(0), PITCHER_POD(0), STICK(0),
    DIAMOND_AXE(1561), DIAMOND_PICKAXE(1561), DIAMOND_SHOVEL(1561), DIAMOND_HOE(1561),
    NETHERITE_AXE(2031), NETHERITE_PICKAXE(2031), NETHERITE_SHOVEL(2031), NETHERITE_HOE(2031),
    IRON_PICKAXE(250);

    private final boolean block;
    private final short maxDurability;

    /** A block, which is also its own item. */
    Material() {
        block = true;
        maxDurability = 0;
    }

    /** An item that is no block; tools wear out after {@code maxDurability} uses. */
    Material(int maxDurability) {
        block = false;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isBlock() {
        return block;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    /** The material of that name in any case, with or without minecraft:, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
