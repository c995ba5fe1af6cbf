// Stand-in for the Minecraft server API: the visual effects a world can play.
package org.bukkit;

public enum Effect {
    SMOKE
}
