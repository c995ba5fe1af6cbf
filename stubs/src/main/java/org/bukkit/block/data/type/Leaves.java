// Stand-in for the Minecraft server API: leaves, persistent when a player placed them.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class Leaves extends BlockData {
    private final boolean persistent;

    public Leaves(Material material, boolean persistent) {
        super(material);
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }
}
