// Stand-in for the Minecraft server API: a player, with inventory, game mode, view and the messages received.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class Player extends Entity implements CommandSender {
    private final String name;
    private final UUID uid;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean op;
    private boolean online = true;
    /** Every message received, in order. */
    public final List<String> messages = new ArrayList<>();
    /** Permissions set for this player, ahead of the plugin.yml defaults. */
    public final Map<String, Boolean> permissions = new HashMap<>();

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uid;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The main-hand item, as servers before 1.9 call it. */
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location to) {
        location = to;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean value) {
        online = value;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    /** A permission set for the player, else its plugin.yml default: true, false, or op status. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        String def = Bukkit.getServer().permissionDefault(permission);
        // A default of not op is read here as op, whereas a real server grants such a permission
        // only to players who are not operators.
        return def.equals("true") || !def.equals("false") && op;
    }

    public void playSound(Location at, String sound, float volume, float pitch) {
        Bukkit.getServer().print("sound " + sound + " for " + name);
    }
}
