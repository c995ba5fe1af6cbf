// Stand-in for the Minecraft server API: an amount of one material, with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * There is no equals or hashCode here, so two stacks are equal only when they are the same object,
 * unlike a real ItemStack, which compares type, amount and meta.
 */
public final class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy: changes count once it is set back. */
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? new ItemMeta() : meta.clone();
        return true;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        Integer level = meta.getEnchants().get(enchantment);
        return level == null ? 0 : level;
    }

    /** The damage, as servers before 1.13 keep it. */
    public short getDurability() {
        return (short) meta.getDamage();
    }

    public void setDurability(short damage) {
        meta.setDamage(damage);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return type + " x" + amount + " " + meta;
    }
}
