// Stand-in for the Minecraft server API: a player clicks a block with a hand and the item it holds.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class PlayerInteractEvent extends Event implements Cancellable {
    private final Player player;
    private final Action action;
    private final ItemStack item;
    private final Block clicked;
    private final BlockFace face;
    private final EquipmentSlot hand;
    /**
     * Cancelling leaves this value unchanged here; a real event's setCancelled sets it and the
     * clicked-block result to DENY.
     */
    private Result useItem = Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clicked, BlockFace face, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.item = item;
        this.clicked = clicked;
        this.face = face;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clicked;
    }

    public BlockFace getBlockFace() {
        return face;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    public Result useItemInHand() {
        return useItem;
    }

    public void setUseItemInHand(Result result) {
        useItem = result;
    }
}
