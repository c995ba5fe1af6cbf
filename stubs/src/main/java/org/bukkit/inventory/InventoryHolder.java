// Stand-in for the Minecraft server API: marks what holds an inventory, such as a chest.
package org.bukkit.inventory;

public interface InventoryHolder {
}
