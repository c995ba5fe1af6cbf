// Stand-in for the Minecraft server API: a player clicks a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public final class InventoryClickEvent extends Event implements Cancellable {
    private final Inventory inventory;
    private final int rawSlot;
    private final Player who;

    public InventoryClickEvent(Inventory inventory, int rawSlot, Player who) {
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.who = who;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public Player getWhoClicked() {
        return who;
    }
}
