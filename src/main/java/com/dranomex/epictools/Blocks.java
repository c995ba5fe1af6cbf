package com.dranomex.epictools;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.inventory.InventoryHolder;

/**
 * Version-agnostic block logic. Block classification prefers the Bukkit {@code Tag}
 * API on 1.17+ servers, and falls back to name matching elsewhere. Protection
 * lists use {@code Material} names so they stay correct across versions.
 */
final class Blocks {

    /** Farmland material — {@code FARMLAND} on 1.13+, {@code SOIL} before. */
    static final Material FARMLAND = firstMaterial("FARMLAND", "SOIL");

    /** Blocks EpicTools will never destroy. */
    private static final Set<String> PROTECTED = new HashSet<>(Arrays.asList(
            "BEDROCK", "BARRIER", "STRUCTURE_BLOCK", "STRUCTURE_VOID", "JIGSAW", "LIGHT",
            "END_PORTAL", "END_PORTAL_FRAME", "ENDER_PORTAL", "ENDER_PORTAL_FRAME",
            "NETHER_PORTAL", "PORTAL", "SPAWNER", "MOB_SPAWNER", "REINFORCED_DEEPSLATE",
            "END_GATEWAY", "DRAGON_EGG"));

    /** Fallback shovel blocks when no Tag is available. */
    private static final Set<String> SHOVEL_BLOCKS = new HashSet<>(Arrays.asList(
            "DIRT", "GRASS", "GRASS_BLOCK", "SAND", "RED_SAND", "GRAVEL", "CLAY",
            "SOIL", "FARMLAND", "SNOW", "SNOW_BLOCK", "MYCELIUM", "PODZOL",
            "SOUL_SAND", "SOUL_SOIL", "DIRT_PATH", "GRASS_PATH", "COARSE_DIRT", "ROOTED_DIRT",
            "MUD"));

    private static Method isTagged;
    private static final Map<ToolType, Object> TAGS = new EnumMap<>(ToolType.class);

    static {
        // Below 1.17, isTagged stays null, and suits() always uses name matching.
        if (Compat.MINOR >= 17) {
            try {
                Class<?> tag = Class.forName("org.bukkit.Tag");
                // Tag is reached reflectively so this class still loads on servers without it.
                isTagged = tag.getMethod("isTagged", Class.forName("org.bukkit.Keyed"));
                for (ToolType t : ToolType.values()) {
                    try {
                        // A type with no MINEABLE_<name> field gets no TAGS entry and uses the
                        // name fallback.
                        TAGS.put(t, tag.getField("MINEABLE_" + t.name()).get(null));
                    } catch (Exception ignored) {
                        // absent field for this type — resolved via fallback
                    }
                }
            } catch (Throwable ignored) {
                // Any failure here turns off tag use for every type.
                isTagged = null;
            }
        }
    }

    private Blocks() {}

    private static Material firstMaterial(String... names) {
        for (String n : names) {
            Material m = Material.matchMaterial(n);
            if (m != null) return m;
        }
        // When neither name exists, DIRT is returned, so till() would then place dirt.
        return Material.DIRT;
    }

    static boolean isAir(Material m) {
        // VOID_AIR / CAVE_AIR exist only on 1.13+; match by name for version safety.
        String n = m.name();
        return n.equals("AIR") || n.equals("CAVE_AIR") || n.equals("VOID_AIR");
    }

    /** Logs / wood / stems / hyphae. Name-based so it holds for every version and
     *  every individual wood. */
    static boolean isLog(Material m) {
        String n = m.name();
        // LOG and LOG_2 are the pre-1.13 names. The suffix checks also match stripped variants,
        // e.g. STRIPPED_OAK_LOG.
        if (n.equals("LOG") || n.equals("LOG_2") || n.endsWith("_LOG") || n.endsWith("_WOOD")) return true;
        // Stems count only for crimson/warped, so MELON_STEM and PUMPKIN_STEM are not logs.
        boolean nether = n.contains("CRIMSON_") || n.contains("WARPED_");
        return nether && (n.endsWith("_STEM") || n.endsWith("_HYPHAE"));
    }

    static boolean isLeaves(Material m) {
        String n = m.name();
        return n.equals("LEAVES") || n.equals("LEAVES_2") || n.endsWith("_LEAVES");
    }

    /** A log treated as tree wood: log/stem names, excluding stripped logs,
     *  bare bark blocks and nether hyphae. */
    static boolean isNaturalLog(Material m) {
        if (!isLog(m)) return false;
        String n = m.name();
        // Examples: OAK_LOG and CRIMSON_STEM are true; STRIPPED_OAK_LOG, OAK_WOOD and
        // WARPED_HYPHAE are false.
        return !n.startsWith("STRIPPED_") && !n.endsWith("_WOOD") && !n.endsWith("_HYPHAE");
    }

    /** Persistent leaves are player-placed bushes and must be left alone. Reached through
     *  a holder class so the 1.13-only Leaves/BlockData types never load below 1.13. */
    static boolean isPersistentLeaves(Block b) {
        // Below 1.13 leaves are never reported as persistent.
        if (Compat.MINOR < 13) return false;
        try {
            return LeavesData.persistent(b);
        } catch (Throwable t) {
            // Any failure reads as not persistent.
            return false;
        }
    }

    static final class LeavesData {
        static boolean persistent(Block b) {
            BlockData data = b.getBlockData();
            return data instanceof Leaves && ((Leaves) data).isPersistent();
        }
    }

    /** True if the given tool can break this block. Hoe never breaks blocks. */
    static boolean suits(ToolType tool, Material material) {
        // The axe ignores tags and matches logs by name only.
        if (tool == ToolType.AXE) return isLog(material);
        if (tool == ToolType.HOE) return false;

        Object group = TAGS.get(tool);
        if (group != null && isTagged != null) {
            try {
                return (Boolean) isTagged.invoke(group, material);
            } catch (Exception ignored) {
                // fall through to name-based fallback
            }
        }
        // This is reached when there is no tag for the type, or when the reflective call throws.
        return fallback(tool, material.name());
    }

    private static boolean fallback(ToolType tool, String n) {
        // In the chain below, && binds tighter than ||. So WHITE_CONCRETE matches and
        // WHITE_CONCRETE_POWDER does not.
        if (tool == ToolType.SHOVEL) {
            return SHOVEL_BLOCKS.contains(n) || n.endsWith("_CONCRETE_POWDER");
        }
        // Otherwise: treat stone-like / mineral / building-stone blocks as mineable.
        return n.contains("STONE") || n.contains("COBBLE") || n.contains("ORE")
                || n.contains("BRICK") || n.contains("OBSIDIAN") || n.contains("NETHERRACK")
                || n.contains("ANDESITE") || n.contains("DIORITE") || n.contains("GRANITE")
                || n.contains("BASALT") || n.contains("TERRACOTTA") || n.equals("HARD_CLAY")
                || n.equals("STAINED_CLAY") || n.contains("SANDSTONE") || n.contains("PRISMARINE")
                || n.contains("QUARTZ") || n.contains("ICE") || n.contains("DEEPSLATE")
                || n.contains("TUFF") || n.contains("CALCITE") || n.contains("AMETHYST")
                || n.contains("DRIPSTONE") || n.equals("ANCIENT_DEBRIS")
                || n.equals("COAL_BLOCK") || n.equals("IRON_BLOCK") || n.equals("GOLD_BLOCK")
                || n.equals("DIAMOND_BLOCK") || n.equals("EMERALD_BLOCK") || n.equals("LAPIS_BLOCK")
                || n.equals("REDSTONE_BLOCK") || n.equals("GLOWSTONE")
                || n.contains("CONCRETE") && !n.contains("POWDER");
    }

    /** True if the block may be destroyed by a tool; containers are never broken. */
    static boolean isSafeToBreak(Block b) {
        Material m = b.getType();
        String n = m.name();
        if (isAir(m)) return false;
        // Every material whose name contains COMMAND, e.g. COMMAND_BLOCK, is refused.
        if (PROTECTED.contains(n) || n.contains("COMMAND")) return false;
        if (b.isLiquid()) return false;
        // Any block whose state holds an inventory, such as a chest or furnace, is refused.
        if (b.getState() instanceof InventoryHolder) return false;
        return true;
    }

    /** Soil that can be turned into {@link #FARMLAND}. */
    static boolean isTillable(Block b) {
        String n = b.getType().name();
        if (n.equals("GRASS_BLOCK") || n.equals("DIRT_PATH") || n.equals("GRASS_PATH")) return true;
        // On 1.13+ a block named GRASS is not tilled.
        if (n.equals("GRASS")) return Compat.MINOR < 13; // the grass block before 1.13
        if (n.equals("DIRT")) {
            // Before 1.13 only data 0 is plain dirt; other data values share the material.
            return Compat.MINOR >= 13 || b.getData() == 0;
        }
        return false;
    }

    /** Turns the block into farmland. */
    static void till(Block b) {
        // FARMLAND may be DIRT on a server that has neither farmland name.
        b.setType(FARMLAND);
    }
}
