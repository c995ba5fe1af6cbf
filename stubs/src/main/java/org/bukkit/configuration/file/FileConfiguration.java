// Stand-in for the Minecraft server API: the settings of a YAML file, empty when the file is missing.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration(File file) {
        super(read(file));
    }

    private static Map<?, ?> read(File file) {
        if (!file.exists()) return new HashMap<>();
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<?, ?> values = new Yaml().load(in);
            return values == null ? new HashMap<>() : values;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
