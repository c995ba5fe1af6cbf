// Stand-in for the Minecraft server API: a world of blocks in memory, AIR wherever nothing was set.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public final class World {
    private final String name;
    private final UUID uid;
    /** What each set block holds; a block missing here is AIR. */
    public final Map<Block, BlockData> blocks = new HashMap<>();
    /** Every item dropped in this world, in order. */
    public final List<ItemStack> drops = new ArrayList<>();

    World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        drops.add(item);
        Bukkit.getServer().print("drop " + item.getType() + " x" + item.getAmount() + " at " + location);
    }

    public void playEffect(Location location, Effect effect, int data) {
        Bukkit.getServer().print("effect " + effect + " at " + location);
    }
}
