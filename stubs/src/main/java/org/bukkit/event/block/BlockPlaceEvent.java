// Stand-in for the Minecraft server API: a player is about to place a block against another.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public final class BlockPlaceEvent extends Event implements Cancellable {
    private final Block placed;
    private final boolean canBuild;

    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack item, Player player, boolean canBuild) {
        this.placed = placed;
        this.canBuild = canBuild;
    }

    public Block getBlock() {
        return placed;
    }

    public boolean canBuild() {
        return canBuild;
    }
}
