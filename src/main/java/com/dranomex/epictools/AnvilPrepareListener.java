/*
 * Empties the anvil's preview result when it would rename an identified tool, reusing
 * AnvilListener's config switch and rename test so the preview and the result-slot click block the
 * same cases.
 */
package com.dranomex.epictools;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareAnvilEvent;

/** Clears the anvil result whenever it would rename an EpicTools tool. */
final class AnvilPrepareListener implements Listener {

    private final AnvilListener anvil;

    AnvilPrepareListener(AnvilListener anvil) {
        this.anvil = anvil;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepare(PrepareAnvilEvent e) {
        if (!anvil.enabled()) return;
        if (anvil.isRename(e.getInventory().getItem(0), e.getResult())) {
            // A null result leaves the output slot empty, so there is nothing to take.
            e.setResult(null);
        }
    }
}
