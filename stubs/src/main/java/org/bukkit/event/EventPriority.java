// Stand-in for the Minecraft server API: the order handlers run in, first to last.
package org.bukkit.event;

public enum EventPriority {
    NORMAL, HIGHEST, MONITOR
}
