package com.dranomex.epictools;

import java.util.List;

import org.bukkit.Effect;
import org.bukkit.Location;

/** Shows where a tool worked, through an effect every supported version has. */
final class EffectManager {

    /** Smoke whose data 4 rises straight up from the block's centre. */
    private static final int UP = 4;

    void play(List<Location> locations) {
        for (Location loc : locations) {
            loc.getWorld().playEffect(loc, Effect.SMOKE, UP);
        }
    }
}
