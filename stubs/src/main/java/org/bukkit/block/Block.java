// Stand-in for the Minecraft server API: one position of a world; equal to any other Block of the same world and coordinates.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return new Block(world, x + dx, y + dy, z + dz);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.modX, face.modY, face.modZ);
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    /** Sets the material; leaves set this way are natural, not persistent. */
    public void setType(Material type) {
        setBlockData(type.name().endsWith("_LEAVES") ? new Leaves(type, false) : new BlockData(type));
    }

    public BlockData getBlockData() {
        BlockData data = world.blocks.get(this);
        return data == null ? new BlockData(Material.AIR) : data;
    }

    public void setBlockData(BlockData data) {
        if (data.getMaterial() == Material.AIR) world.blocks.remove(this);
        else world.blocks.put(this, data);
    }

    /** The legacy data value, which 1.13+ no longer uses. */
    public byte getData() {
        return 0;
    }

    public boolean isLiquid() {
        return getType() == Material.WATER || getType() == Material.LAVA;
    }

    /** A chest's state holds an inventory; other blocks' states do not. */
    public BlockState getState() {
        return getType() == Material.CHEST ? new Container() : new BlockState();
    }

    /** Sets AIR and drops the block's own item. */
    public boolean breakNaturally(ItemStack tool) {
        Material type = getType();
        if (type == Material.AIR) return false;
        setType(Material.AIR);
        world.dropItemNaturally(getLocation(), new ItemStack(type));
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Block)) return false;
        Block b = (Block) o;
        return b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z + " " + getType();
    }

    private static final class Container extends BlockState implements InventoryHolder {
    }
}
