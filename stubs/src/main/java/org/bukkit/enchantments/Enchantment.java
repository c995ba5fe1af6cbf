// Stand-in for the Minecraft server API: the enchantments EpicTools' config.yml names, by key and by legacy name.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    static {
        // Only these three are registered, so any other enchantment a real server knows gives null
        // here.
        new Enchantment("efficiency", "DIG_SPEED");
        new Enchantment("unbreaking", "DURABILITY");
        new Enchantment("mending", "MENDING");
    }

    private final NamespacedKey key;

    private Enchantment(String key, String legacyName) {
        this.key = NamespacedKey.minecraft(key);
        BY_KEY.put(this.key, this);
        BY_NAME.put(legacyName, this);
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    public static Enchantment getByName(String name) {
        return BY_NAME.get(name);
    }

    @Override
    public String toString() {
        return key.getKey();
    }
}
