// Stand-in for the Minecraft server API: an anvil's two inputs (slots 0 and 1) and its result (slot 2).
package org.bukkit.inventory;

public final class AnvilInventory extends Inventory {
    public AnvilInventory() {
        super(3);
    }
}
