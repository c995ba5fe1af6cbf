// Stand-in for the Minecraft server API: one entity hits another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public final class EntityDamageByEntityEvent extends Event implements Cancellable {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damaged) {
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
