// Stand-in for the Minecraft server API: the static entry point to the one running Server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static void setServer(Server running) {
        server = running;
    }

    public static Server getServer() {
        return server;
    }

    /** A current 1.21 version, so the plug-in takes its modern paths. */
    public static String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    public static Logger getLogger() {
        return server.logger("Server");
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static Player getPlayerExact(String name) {
        return server.players.get(name);
    }
}
