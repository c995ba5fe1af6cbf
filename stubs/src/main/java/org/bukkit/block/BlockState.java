// Stand-in for the Minecraft server API: a snapshot of a block; a container's is an InventoryHolder.
package org.bukkit.block;

public class BlockState {
}
