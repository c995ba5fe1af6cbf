// Stand-in for the Minecraft server API: something that happened, passed to the listeners; only a Cancellable one may be cancelled.
package org.bukkit.event;

public abstract class Event {
    /** How an interaction should treat the item or block. */
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
