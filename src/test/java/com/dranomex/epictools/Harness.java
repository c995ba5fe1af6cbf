package com.dranomex.epictools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import standin.Console;

/** The plug-in loaded by the stand-in server from its plugin.yml, driven by console lines. */
final class Harness {

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Server server;
    final EpicToolsPlugin plugin;
    final Console console;
    final World world;

    /** Starts the server in {@code folder}; {@code edits} are pairs of config.yml text and its replacement. */
    Harness(Path folder, String... edits) throws Exception {
        // With no edits the file is left unwritten, so the plug-in writes its own default on
        // enable.
        if (edits.length > 0) {
            String config;
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                // The \A delimiter makes the whole resource one token, so next() returns the full
                // text.
                config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            // Edits go in pairs of text and replacement; an odd count throws on edits[i + 1].
            for (int i = 0; i < edits.length; i += 2) {
                // An edit whose text is absent fails the test at once, so a changed default config
                // cannot turn an edit into a silent no-op.
                assertTrue(config.contains(edits[i]), edits[i]);
                config = config.replace(edits[i], edits[i + 1]);
            }
            Path file = folder.resolve("plugins/EpicTools/config.yml");
            Files.createDirectories(file.getParent());
            // Written before the server starts, so the plug-in's saveDefaultConfig keeps this file
            // instead of writing its own.
            Files.write(file, config.getBytes(StandardCharsets.UTF_8));
        }
        server = new Server(folder.toFile(), new PrintStream(out, true, "UTF-8"));
        // The plug-in is created from the test's own plugin.yml, and its main class is cast back
        // so tests can reach it.
        plugin = (EpicToolsPlugin) server.load(getClass().getClassLoader(), getClass().getClassLoader().getResource("plugin.yml"));
        console = new Console(server);
        world = server.world("world");
    }

    Harness run(String... lines) {
        for (String line : lines) console.run(line);
        return this;
    }

    String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    Material at(int x, int y, int z) {
        return world.getBlockAt(x, y, z).getType();
    }

    /** How many blocks of that material the box holds. */
    int count(Material m, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Both corners are inclusive: the box -1 63 5 to 1 65 5 holds 3 x 3 x 1 = 9 cells.
        int n = 0;
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    if (at(x, y, z) == m) n++;
                }
            }
        }
        return n;
    }

    Player player(String name) {
        return Bukkit.getPlayerExact(name);
    }

    ItemStack slot(String player, int slot) {
        // Gives null for an empty slot, which the tests use to check that an item was used up or
        // never given.
        return player(player).getInventory().getItem(slot);
    }
}
