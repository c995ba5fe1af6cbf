package com.dranomex.epictools;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Tiny scheduler abstraction that runs on Paper and on Folia. On classic Paper
 * tasks run through the Bukkit scheduler or directly. On Folia, entity-bound
 * work is routed to the owning entity's region and block-bound work to the
 * owning region, using the region schedulers (looked up via reflection).
 */
final class Scheduler {

    /**
     * Read once at class load, so all routing below is fixed for the life of the server.
     */
    private static final boolean FOLIA = Compat.FOLIA;

    // Folia API hooks, resolved once, Folia only. Null elsewhere.
    private static Method regionScheduler, regionFixedRate;
    private static Method entityScheduler, entityRun, entityDelayed;
    private static Method taskCancel;
    private static Method ownedByBlock;

    static {
        // All hooks are looked up in one try block, so a failure leaves the remaining ones null.
        // Each caller tests the hook it invokes and otherwise falls back to the classic path.
        if (FOLIA) {
            try {
                Class<?> regionCls = Class.forName("io.papermc.paper.threadedregions.scheduler.RegionScheduler");
                Class<?> entityCls = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler");
                Class<?> taskCls = Class.forName("io.papermc.paper.threadedregions.scheduler.ScheduledTask");
                regionScheduler = Bukkit.class.getMethod("getRegionScheduler");
                regionFixedRate = regionCls.getMethod("runAtFixedRate",
                        Plugin.class, Location.class, Consumer.class, long.class, long.class);
                entityScheduler = Entity.class.getMethod("getScheduler");
                entityRun = entityCls.getMethod("run", Plugin.class, Consumer.class, Runnable.class);
                entityDelayed = entityCls.getMethod("runDelayed",
                        Plugin.class, Consumer.class, Runnable.class, long.class);
                taskCancel = taskCls.getMethod("cancel");
                ownedByBlock = Bukkit.class.getMethod("isOwnedByCurrentRegion", Block.class);
            } catch (Throwable t) {
                Bukkit.getLogger().warning("[EpicTools] Could not hook Folia schedulers: " + t);
            }
        }
    }

    private Scheduler() {
    }

    /**
     * Whether the current region owns this block. Always true on classic
     * servers; false if the ownership check itself fails.
     */
    static boolean isOwned(Block block) {
        // The check is skipped when the hook is missing, so every block counts as owned.
        if (!FOLIA || ownedByBlock == null) return true;
        try {
            return (Boolean) ownedByBlock.invoke(null, block);
        } catch (Exception e) {
            return false;
        }
    }

    /** A repeating task that returns false to stop itself. */
    interface Repeating {
        /** @return true to keep running, false to cancel. */
        boolean run();
    }

    /** Run a repeating task tied to the region that owns loc. */
    static void timerAt(Plugin plugin, Location loc, long delay, long period, Repeating task) {
        if (FOLIA && regionFixedRate != null) {
            try {
                Object scheduler = regionScheduler.invoke(null);
                // The consumer receives the ScheduledTask handle. Repeating has no handle of its
                // own, so this is the only way it can be cancelled.
                Consumer<Object> consumer = new Consumer<Object>() {
                    @Override
                    public void accept(Object scheduledTask) {
                        boolean again;
                        try {
                            again = task.run();
                        } catch (Throwable t) {
                            // A throwing task is treated as a request to stop, so it does not fail
                            // again every period.
                            again = false;
                        }
                        if (!again) cancelTask(scheduledTask);
                    }
                };
                // The first run waits at least one tick here, while the classic path allows zero.
                // For example, with delay 0 and period 20 the first run comes after 1 tick, then
                // every 20 ticks.
                regionFixedRate.invoke(scheduler, plugin, loc, consumer,
                        Math.max(1L, delay), Math.max(1L, period));
            } catch (Exception e) {
                plugin.getLogger().warning("Could not schedule task: " + e);
            }
            // Return even when scheduling failed, so the task is never also started on the Bukkit
            // scheduler.
            return;
        }
        new BukkitRunnable() {
            @Override
            public void run() {
                boolean again;
                try {
                    again = task.run();
                } catch (Throwable t) {
                    again = false;
                }
                if (!again) cancel();
            }
        }.runTaskTimer(plugin, Math.max(0L, delay), Math.max(1L, period));
    }

    /** Run a one-shot task for the player's entity; runs immediately on classic servers. */
    static void runForPlayer(Plugin plugin, Player player, Runnable task) {
        if (FOLIA && entityRun != null) {
            try {
                Object scheduler = entityScheduler.invoke(player);
                // No retired callback is given, so nothing runs in place of the task if the
                // player's scheduler retires it.
                entityRun.invoke(scheduler, plugin, toConsumer(task), (Runnable) null);
            } catch (Exception e) {
                plugin.getLogger().warning("Could not schedule task: " + e);
            }
            return;
        }
        // Runs synchronously on the caller's thread, before this method returns.
        task.run();
    }

    /** Like {@link #runForPlayer} but delayed by {@code delayTicks}. */
    static void laterForPlayer(Plugin plugin, Player player, Runnable task, long delayTicks) {
        if (FOLIA && entityDelayed != null) {
            try {
                Object scheduler = entityScheduler.invoke(player);
                // A delay of 0 or less is raised to 1 tick, so the task is always deferred.
                entityDelayed.invoke(scheduler, plugin, toConsumer(task),
                        (Runnable) null, Math.max(1L, delayTicks));
            } catch (Exception e) {
                plugin.getLogger().warning("Could not schedule task: " + e);
            }
            return;
        }
        Bukkit.getScheduler().runTaskLater(plugin, task, Math.max(1L, delayTicks));
    }

    /**
     * Drops the ScheduledTask argument, so these one-shot tasks cannot cancel themselves.
     */
    private static Consumer<Object> toConsumer(final Runnable task) {
        return new Consumer<Object>() {
            @Override
            public void accept(Object ignored) {
                task.run();
            }
        };
    }

    /**
     * Failures are swallowed; if cancelling fails, the repeating task runs again next period.
     */
    private static void cancelTask(Object scheduledTask) {
        try {
            taskCancel.invoke(scheduledTask);
        } catch (Exception ignored) {
        }
    }
}
