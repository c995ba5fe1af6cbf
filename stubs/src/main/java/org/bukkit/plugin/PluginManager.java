// Stand-in for the Minecraft server API: hands each event to the @EventHandler methods that take it, in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public final class PluginManager {
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(Listener listener, Method method, EventHandler annotation) {
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1) continue;
            // A listener class need not be public.
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, annotation));
        }
        // Stable, so handlers of one priority keep the order they were registered in.
        handlers.sort(Comparator.comparing((Handler h) -> h.annotation.priority()));
    }

    /** Runs the handlers; one that ignores cancelled events is skipped once the event is cancelled. */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            if (h.annotation.ignoreCancelled() && event instanceof Cancellable && event.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                Bukkit.getServer().print("[Server] SEVERE could not pass " + event.getClass().getSimpleName()
                        + " to " + h.method + ": " + cause);
            }
        }
    }
}
