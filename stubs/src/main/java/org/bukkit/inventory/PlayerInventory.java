// Stand-in for the Minecraft server API: a player's 41 slots: 0-35 the store (0-8 the hotbar), 36-39 armour, 40 the off hand.
package org.bukkit.inventory;

public final class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory() {
        super(41);
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        held = slot;
    }

    public ItemStack getItemInMainHand() {
        return getItem(held);
    }

    public ItemStack getItemInOffHand() {
        return getItem(40);
    }

    /** Puts the item into the first empty slot of the store; a full store leaves it out. */
    public void addItem(ItemStack item) {
        for (int slot = 0; slot < 36; slot++) {
            if (getItem(slot) == null) {
                setItem(slot, item);
                return;
            }
        }
    }
}
