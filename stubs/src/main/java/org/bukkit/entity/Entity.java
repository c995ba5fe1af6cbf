// Stand-in for the Minecraft server API: a being in a world, such as a mob or a player.
package org.bukkit.entity;

public class Entity {
}
