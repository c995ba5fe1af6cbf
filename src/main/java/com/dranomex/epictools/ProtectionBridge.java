package com.dranomex.epictools;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Asks protection plug-ins whether a player may change a block, by firing the event the change
 * would fire and reading whether one of them cancelled it.
 */
final class ProtectionBridge {

    /** Players whose check event is being fired now. */
    private final Set<UUID> internal = ConcurrentHashMap.newKeySet();

    /** True while this bridge fires a check event for the player, so listeners can ignore it. */
    boolean isInternal(Player p) {
        return internal.contains(p.getUniqueId());
    }

    boolean canBreak(Player p, Block b) {
        return !fire(p, new BlockBreakEvent(b, p)).isCancelled();
    }

    /** The constructor without a hand is the one every version has. */
    @SuppressWarnings("deprecation")
    boolean canBuild(Player p, Block placed, Block against, ItemStack item) {
        BlockPlaceEvent e = fire(p, new BlockPlaceEvent(placed, placed.getState(), against, item, p, true));
        return !e.isCancelled() && e.canBuild();
    }

    private <T extends Event & Cancellable> T fire(Player p, T event) {
        internal.add(p.getUniqueId());
        try {
            Bukkit.getPluginManager().callEvent(event);
        } finally {
            internal.remove(p.getUniqueId());
        }
        return event;
    }
}
