// Stand-in for the Minecraft server API: meta of an item that wears.
package org.bukkit.inventory.meta;

public interface Damageable {
    int getDamage();

    void setDamage(int damage);
}
