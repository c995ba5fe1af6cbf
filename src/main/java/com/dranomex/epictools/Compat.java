package com.dranomex.epictools;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * The bridge between EpicTools and the Minecraft versions it runs on. Anything that
 * differs across versions (hands, off-hand, sounds, enchantment lookup) is resolved here.
 */
final class Compat {

    /** Minor version of the running server (e.g. 21 for 1.21.x, 8 for 1.8.8). */
    static final int MINOR = parseMinor();

    /** True when running on Folia (regionised multithreading). */
    static final boolean FOLIA = classExists("io.papermc.paper.threadedregions.RegionizedServer");

    /** Raw inventory slot holding the off-hand. */
    static final int OFF_HAND_SLOT = 40;

    // Enchantment keys mapped to their pre-1.13 constant names, used by the name-based lookup.
    private static final Map<String, String> LEGACY_ENCHANTS = new HashMap<>();

    static {
        // Keys are lowercase with no namespace, matching the key enchant() builds.
        LEGACY_ENCHANTS.put("efficiency", "DIG_SPEED");
        LEGACY_ENCHANTS.put("unbreaking", "DURABILITY");
        LEGACY_ENCHANTS.put("fortune", "LOOT_BONUS_BLOCKS");
        LEGACY_ENCHANTS.put("silk_touch", "SILK_TOUCH");
        LEGACY_ENCHANTS.put("mending", "MENDING");
        LEGACY_ENCHANTS.put("sharpness", "DAMAGE_ALL");
        LEGACY_ENCHANTS.put("smite", "DAMAGE_UNDEAD");
        LEGACY_ENCHANTS.put("bane_of_arthropods", "DAMAGE_ARTHROPODS");
        LEGACY_ENCHANTS.put("looting", "LOOT_BONUS_MOBS");
        LEGACY_ENCHANTS.put("fire_aspect", "FIRE_ASPECT");
        LEGACY_ENCHANTS.put("knockback", "KNOCKBACK");
        LEGACY_ENCHANTS.put("protection", "PROTECTION_ENVIRONMENTAL");
        LEGACY_ENCHANTS.put("vanishing_curse", "VANISHING_CURSE");
    }

    private Compat() {}

    /** Parses the minor version (1.x) from the running Bukkit version string. */
    private static int parseMinor() {
        try {
            // Example: "1.20.4-R0.1-SNAPSHOT" becomes "1.20.4", then ["1","20","4"], giving 20.
            // "1.8.8" gives 8.
            String v = Bukkit.getBukkitVersion().split("-")[0]; // strip "-R0.1-SNAPSHOT"
            String[] parts = v.split("\\.");
            int first = Integer.parseInt(parts[0]);
            // 99 passes every MINOR >= check, so the newest code paths are chosen.
            if (first != 1) return 99; // not a 1.x version: treat as latest
            // A bare "1" gives 0.
            return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        } catch (Exception ex) {
            return 99; // unreadable → assume latest
        }
    }

    static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors raised while loading the class.
            return false;
        }
    }

    // ---------------------------------------------------------------- Hands

    static ItemStack mainHand(Player p) {
        // Modern's methods are resolved only when called, so pre-1.9 servers never load them.
        return MINOR >= 9 ? Modern.mainHand(p) : legacyHand(p);
    }

    @SuppressWarnings("deprecation")
    private static ItemStack legacyHand(Player p) {
        return p.getItemInHand();
    }

    /** Off-hand item, or {@code null} on pre-1.9 servers (no off-hand exists). */
    static ItemStack offHand(Player p) {
        // Callers must handle null.
        return MINOR >= 9 ? Modern.offHand(p) : null;
    }

    /** True when this interaction happened with the off-hand. Always false pre-1.9. */
    static boolean isOffHandEvent(PlayerInteractEvent e) {
        return MINOR >= 9 && Modern.isOffHand(e);
    }

    /** Slot index of the held/main-hand item. */
    static int mainSlot(Player p) {
        return p.getInventory().getHeldItemSlot();
    }

    // --------------------------------------------------------- Enchantments

    static Enchantment enchant(String name) {
        // Example: " Minecraft:Silk_Touch" is lowercased, stripped of "minecraft:" and trimmed,
        // giving "silk_touch".
        String key = name.toLowerCase(Locale.ROOT).replace("minecraft:", "").trim();
        Enchantment found = null;

        // 1.13+: namespaced key lookup, kept in Modern so older servers never touch these types.
        if (MINOR >= 13) found = Modern.lookup(key);
        if (found != null) return found;

        // Pre-1.13 (also the fallback on any version): constant names.
        String legacy = LEGACY_ENCHANTS.get(key);
        // The mapped constant is tried before the uppercased key. For example, "unbreaking" tries
        // DURABILITY, then UNBREAKING.
        String[] candidates = (legacy != null) ? new String[]{legacy, key.toUpperCase(Locale.ROOT)}
                                               : new String[]{key.toUpperCase(Locale.ROOT)};
        for (String c : candidates) {
            // Guarded so a NoSuchMethodError can't escape.
            try {
                found = Enchantment.getByName(c);
            } catch (Throwable t) {
                found = null;
            }
            if (found != null) return found;
        }
        // Null when no lookup matches, so callers must handle a missing enchantment.
        return null;
    }

    // ---------------------------------------------------------------- Sound

    /** Plays a sound by version-appropriate key/name at the player's location. */
    static void sound(Player p, String modernKey, String legacyKey, float volume, float pitch) {
        try {
            // Pre-1.9 servers use the older sound names.
            p.playSound(p.getLocation(), MINOR >= 9 ? modernKey : legacyKey, volume, pitch);
        } catch (Throwable ignored) {
            // The sound simply doesn't play rather than breaking the tool action.
        }
    }

    // ===================================================================
    // Implementations using newer API types. Only touched on versions that have them,
    // so older servers never resolve the referenced types.
    // ===================================================================
    static final class Modern {

        static ItemStack mainHand(Player p) {
            return p.getInventory().getItemInMainHand();
        }

        static ItemStack offHand(Player p) {
            return p.getInventory().getItemInOffHand();
        }

        static boolean isOffHand(PlayerInteractEvent e) {
            return e.getHand() == EquipmentSlot.OFF_HAND;
        }

        /** Resolves "minecraft:<key>" via the registry (then getByKey). Null if unknown. */
        static Enchantment lookup(String key) {
            try {
                NamespacedKey nk = NamespacedKey.minecraft(key);
                // Prefer the registry; fall back to getByKey.
                try {
                    Class<?> reg = Class.forName("org.bukkit.Registry");
                    // Registry.ENCHANTMENT is read reflectively so builds without it still load
                    // this class.
                    Object enchantReg = reg.getField("ENCHANTMENT").get(null);
                    Method get = reg.getMethod("get", NamespacedKey.class);
                    Object val = get.invoke(enchantReg, nk);
                    // A null or non-Enchantment value falls through to getByKey.
                    if (val instanceof Enchantment) return (Enchantment) val;
                } catch (Throwable ignored) {
                    // Registry unavailable — use the lookup below.
                }
                return Enchantment.getByKey(nk);
            } catch (Throwable t) {
                // Null here lets enchant() go on to try constant names.
                return null;
            }
        }
    }

}
