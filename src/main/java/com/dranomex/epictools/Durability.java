package com.dranomex.epictools;

import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.GameMode;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Applies durability loss with the vanilla Unbreaking formula.
 *
 * <p>At Unbreaking level N, each durability point is spent with a chance of
 * {@code 1/(N+1)}; the roll is made once per point.
 *
 * <ul>
 *   <li>1.13+ : damage is {@code org.bukkit.inventory.meta.Damageable}.</li>
 *   <li>pre-1.13 : damage is the item's data/durability short.</li>
 * </ul>
 */
final class Durability {

    /** Unbreaking enchantment; resolved on first use. */
    private static Enchantment unbreaking;
    private static boolean unbreakingResolved;

    private Durability() {}

    /**
     * Synchronized so the value and the flag are set together. A null result is cached too, so the
     * lookup is not retried.
     */
    private static synchronized Enchantment unbreaking() {
        if (!unbreakingResolved) {
            unbreaking = Compat.enchant("unbreaking");
            unbreakingResolved = true;
        }
        return unbreaking;
    }

    /**
     * Spends {@code amount} durability points from the item in {@code slot}.
     *
     * @return {@code false} if the item broke (it has been removed from the slot) or the
     *         slot is empty, {@code true} if there is still durability left, it has no durability
     *         or it is unbreakable.
     */
    static boolean damage(Player p, int slot, int amount) {
        // Creative players never lose durability.
        if (p.getGameMode() == GameMode.CREATIVE) return true;
        PlayerInventory inv = p.getInventory();
        ItemStack item = inv.getItem(slot);
        if (item == null) return false;

        int max = item.getType().getMaxDurability();
        if (max <= 0) return true; // no durability
        // The unbreakable flag is on ItemMeta from 1.11; such a tool never wears.
        if (Compat.MINOR >= 11 && item.getItemMeta().isUnbreakable()) return true;

        // Unbreaking is rolled per point.
        Enchantment unb = unbreaking();
        int level = (unb == null) ? 0 : item.getEnchantmentLevel(unb);
        int dmg = 0;
        for (int i = 0; i < amount; i++) {
            // At level 3 each point is spent with chance 1/4, so amount 8 spends about 2 on
            // average.
            if (level <= 0 || ThreadLocalRandom.current().nextInt(level + 1) == 0) dmg++;
        }
        if (dmg == 0) return true; // fully protected by Unbreaking

        int now = get(item) + dmg;
        // The item breaks once damage reaches max. For example, max 250 with damage 249 plus 1 is
        // removed.
        if (now >= max) {
            inv.setItem(slot, null);
            Compat.sound(p, "entity.item.break", "random.break", 1.0f, 1.0f);
            return false;
        }
        set(item, now);
        // The updated stack is written back to the slot.
        inv.setItem(slot, item);
        return true;
    }

    // ------------------------------------------------------------- Damage API

    private static int get(ItemStack item) {
        // Before 1.13 the damage is the item's durability short.
        return Compat.MINOR >= 13 ? Modern.get(item) : item.getDurability();
    }

    private static void set(ItemStack item, int damage) {
        if (Compat.MINOR >= 13) Modern.set(item, damage);
        else item.setDurability((short) damage);
    }

    /** 1.13+ damage via {@code Damageable} (not present on pre-1.13). */
    static final class Modern {

        static int get(ItemStack item) {
            ItemMeta meta = item.getItemMeta();
            // Meta that is not Damageable reads as 0 damage, and set() then does nothing.
            return (meta instanceof Damageable) ? ((Damageable) meta).getDamage() : 0;
        }

        static void set(ItemStack item, int damage) {
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof Damageable) {
                ((Damageable) meta).setDamage(damage);
                // getItemMeta returns a copy, so the change counts only once it is set back.
                item.setItemMeta(meta);
            }
        }
    }
}
