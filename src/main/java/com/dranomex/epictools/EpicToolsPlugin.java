/*
 * Starts the plug-in and serves its /epictools command. On enable it builds one ToolFactory and
 * hands it to the tool listener and the anvil listeners, so all of them share the same loaded tool
 * definitions. The command either reloads the config, the tools and the listener in that order, or
 * gives a player the item the factory creates for a tool definition.
 */
package com.dranomex.epictools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/** The plug-in's start: loads the tools and listeners, and runs the /epictools command. */
public final class EpicToolsPlugin extends JavaPlugin {

    private ToolFactory tools;
    private ToolListener listener;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only when none is there, so a file
        // already on disk is kept.
        saveDefaultConfig();
        tools = new ToolFactory(this);
        tools.reload();
        listener = new ToolListener(this, tools, new EffectManager(), new ProtectionBridge());
        listener.reload();

        AnvilListener anvil = new AnvilListener(this, tools);
        PluginManager manager = Bukkit.getPluginManager();
        manager.registerEvents(listener, this);
        manager.registerEvents(anvil, this);
        // PrepareAnvilEvent exists from 1.9 on.
        if (Compat.MINOR >= 9) manager.registerEvents(new AnvilPrepareListener(anvil), this);
    }

    /** The configured message messages.<key>, with & colours translated. */
    String message(String key) {
        // A missing key falls back to the key itself, so an absent message shows as, for example,
        // "reloaded" and never as null.
        return TextUtil.color(getConfig().getString("messages." + key, key));
    }

    /** /epictools give &lt;player&gt; &lt;tool&gt; and /epictools reload; anything else gives the usage. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            // The file is re-read first so the two reloads after it see its new contents, which
            // the reload test relies on.
            reloadConfig();
            tools.reload();
            listener.reload();
            sender.sendMessage(message("reloaded"));
            return true;
        }
        // Returning false makes Bukkit send the command's usage text; this covers any other
        // argument count or sub-command.
        if (args.length != 3 || !args[0].equalsIgnoreCase("give")) return false;

        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(message("unknown-player").replace("{player}", args[1]));
            return true;
        }
        // The id is matched in lower case, so "DIAMOND_AXE" finds diamond_axe, but the reply below
        // echoes the name as typed.
        ToolDef def = tools.get(args[2].toLowerCase(Locale.ROOT));
        if (def == null) {
            List<String> ids = new ArrayList<>();
            for (ToolDef known : tools.all()) ids.add(known.id);
            sender.sendMessage(message("unknown-tool").replace("{tool}", args[2])
                    .replace("{tools}", String.join(", ", ids)));
            return true;
        }
        target.getInventory().addItem(tools.create(def));
        sender.sendMessage(message("given").replace("{tool}", def.id).replace("{player}", target.getName()));
        return true;
    }
}
