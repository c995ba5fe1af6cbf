// Stand-in for the Minecraft server API: the in-memory server that loads plug-ins, holds worlds and players, runs commands and ticks.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    final PluginManager pluginManager = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File folder;
    private final PrintStream out;

    /** The console: holds every permission and prints what it is told. */
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[to console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    /** Prints one line of what happens, with colour codes left out. */
    public void print(String line) {
        out.println(line.replaceAll("§.", ""));
    }

    public Logger logger(final String name) {
        return new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + " " + record.getMessage());
            }
        };
    }

    /** The world of that name, made when first named. */
    public World world(String name) {
        World world = worlds.get(name);
        if (world == null) worlds.put(name, world = new World(name));
        return world;
    }

    public Player join(String name, String worldName) {
        Player player = new Player(name, new Location(world(worldName), 0, 64, 0, 0, 0));
        players.put(name, player);
        print(name + " joined " + worldName);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        player.setOnline(false);
        print(player.getName() + " left");
    }

    /** Loads and enables every jar in plugins/, each through a class loader of its own. */
    public void loadPlugins() throws Exception {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URL url = jar.toURI().toURL();
            // Each plug-in is enabled as soon as it is loaded, in whatever order the file system
            // lists the jars; a real server loads all of them first and orders enabling by the
            // depend and softdepend entries of plugin.yml.
            load(new URLClassLoader(new URL[]{url}, getClass().getClassLoader()), new URL("jar:" + url + "!/plugin.yml"));
        }
    }

    /** Loads the plug-in that the plugin.yml at {@code descriptor} describes, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, URL descriptor) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = descriptor.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", new HashMap<>());
        for (Map.Entry<String, Map<String, Object>> e : perms.entrySet()) {
            permissionDefaults.put(e.getKey(), String.valueOf(e.getValue().get("default")));
        }
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", new HashMap<>());
        for (Map.Entry<String, Map<String, Object>> e : cmds.entrySet()) {
            // Only usage and permission are read here; a real server also registers the aliases
            // and sends the permission-message that plugin.yml gives.
            commands.put(e.getKey().toLowerCase(Locale.ROOT), new Command((String) e.getValue().get("usage"),
                    (String) e.getValue().get("permission"), plugin));
        }
        print("[Server] Enabling " + name + " v" + yml.get("version"));
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    /** The plugin.yml default of a permission: true, false or op (op for one no plug-in names). */
    public String permissionDefault(String permission) {
        String value = permissionDefaults.get(permission);
        return value == null ? "op" : value;
    }

    /** Runs a command line as the sender types it, after the permission its plugin.yml names. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        // Only the bare command name is matched here; a real server also accepts the name with its
        // plug-in prefix, as in plugin:command.
        Command command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (command.permission != null && !sender.hasPermission(command.permission)) {
            sender.sendMessage("You do not have permission to use this command.");
        } else if (!command.plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(String.valueOf(command.usage).replace("<command>", words[0]));
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public void stop() {
        // Plug-ins are disabled in load order here; a real server disables them in reverse order.
        for (JavaPlugin plugin : plugins) {
            print("[Server] Disabling " + plugin.getName());
            plugin.onDisable();
        }
        plugins.clear();
    }
}
