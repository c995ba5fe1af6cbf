// Stand-in for the Minecraft server API: a command from a plugin.yml, with its usage and permission.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public final class Command {
    public final String usage;
    public final String permission;
    public final JavaPlugin plugin;

    public Command(String usage, String permission, JavaPlugin plugin) {
        this.usage = usage;
        this.permission = permission;
        this.plugin = plugin;
    }
}
