// Stand-in for the Minecraft server API: what a player's interaction was.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK, PHYSICAL
}
