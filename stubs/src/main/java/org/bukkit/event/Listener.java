// Stand-in for the Minecraft server API: a class whose @EventHandler methods take events.
package org.bukkit.event;

public interface Listener {
}
