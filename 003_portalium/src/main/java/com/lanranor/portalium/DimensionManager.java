/*
 * Puts dimensions that have had no players for a configured delay into a dormant state, and wakes
 * them when a player may need them again. Player events and the per-tick handler share two static
 * collections: a map from dimension key to remaining ticks before unloading, and the set of
 * dormant keys, which is also handed to the DormantAwareLevelMap wrapper that replaces the
 * server's level map at startup. onServerStarted must run first, because tick and the player
 * handlers return early while no active server is recorded. After a fixed startup delay, tick
 * schedules every empty dimension that no player was last recorded in.
 */
package com.lanranor.portalium;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public class DimensionManager {

    /**
     * Remaining ticks per scheduled dimension; an entry is removed when it expires, when a player
     * moves into that dimension, or when the dimension is activated.
     */
    private static final Map<class_5321<class_1937>, Integer> pendingUnload = new HashMap<>();
    /**
     * Dimensions that were saved and marked dormant; this same set instance is passed to the
     * level-map wrapper in injectLevelMap.
     */
    private static final Set<class_5321<class_1937>> dormantDims = new HashSet<>();
    /**
     * Ticks to wait after start before the startup cleanup runs; pendingUnload timers are not
     * decremented while this counts down.
     */
    private static final int STARTUP_CLEANUP_DELAY = 40;

    /**
     * -1 when no server is running, 40 down to 1 while waiting, and 0 once the cleanup has run.
     */
    private static int startupCountdown = -1;
    /**
     * Null outside the span from started to stopped; tick and the player handlers use it to ignore
     * calls when no server is recorded.
     */
    private static MinecraftServer activeServer = null;

    /** Whether the given dimension is currently dormant. */
    public static boolean isDormant(class_5321<class_1937> key) {
        return dormantDims.contains(key);
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public static void onServerStarted(MinecraftServer server) {
        // Both collections are cleared so nothing carries over from an earlier server in the same
        // process, and only then is the level map wrapped.
        activeServer = server;
        pendingUnload.clear();
        dormantDims.clear();
        startupCountdown = STARTUP_CLEANUP_DELAY;
        injectLevelMap(server);
    }

    public static void onServerStopping() {
        if (!dormantDims.isEmpty()) {
            System.out.println("[Portalium] Waking " + dormantDims.size()
                + " dormant dimension(s) for shutdown save");
        }
        // Emptying the set is what wakes the dimensions the log line counts, so they are no longer
        // skipped during the shutdown save.
        dormantDims.clear();
        pendingUnload.clear();
    }

    public static void onServerStopped() {
        pendingUnload.clear();
        dormantDims.clear();
        // With activeServer null again, tick and the player handlers do nothing until the next
        // start.
        activeServer = null;
        startupCountdown = -1;
    }

    // ── Player events ─────────────────────────────────────────────────────────

    public static void onPlayerChangeDimension(class_3222 player,
                                               class_5321<class_1937> from,
                                               class_5321<class_1937> to) {
        MinecraftServer server = activeServer;
        if (server == null) return;
        // Recorded before any activation, so login pre-activation and the next startup cleanup see
        // the new dimension.
        LastDimensionStore.save(server, player.method_5667(), to);
        // Cancel any pending unload for destination
        pendingUnload.remove(to);
        // Activate destination immediately if dormant
        if (dormantDims.contains(to)) {
            activateDim(server, to);
        }
        // Check if source dimension is now empty
        class_3218 fromLevel = server.method_3847(from);
        if (fromLevel == null) return;
        // This event fires after the move, so the player is already gone from the source level's
        // list and an empty list means the last player left.
        if (fromLevel.method_18456().isEmpty()) {
            scheduleUnload(from);
        }
    }

    public static void onPlayerRespawn(class_3222 sp) {
        MinecraftServer server = activeServer;
        if (server == null) return;
        // Record the respawn point dimension; only activate it if it is dormant
        class_5321<class_1937> respawnDim = sp.method_26281();
        LastDimensionStore.save(server, sp.method_5667(), respawnDim);
        if (dormantDims.contains(respawnDim)) {
            System.out.println("[Portalium] Activating dormant respawn dimension "
                + respawnDim.method_29177());
            activateDim(server, respawnDim);
        }
    }

    public static void onPlayerLoggedIn(class_3222 sp) {
        MinecraftServer server = activeServer;
        if (server == null) return;
        // Null when the store has no entry for this player or the entry cannot be parsed; the
        // dimension is then left to the other wake-up paths.
        class_5321<class_1937> lastDim = LastDimensionStore.load(server, sp.method_5667());
        if (lastDim != null && dormantDims.contains(lastDim)) {
            System.out.println("[Portalium] Pre-activating " + lastDim.method_29177()
                + " for " + sp.method_5477().getString());
            activateDim(server, lastDim);
        }
    }

    public static void onPlayerLoggedOut(class_3222 sp) {
        MinecraftServer server = activeServer;
        if (server == null) return;
        class_5321<class_1937> dim = sp.method_37908().method_27983();
        class_3218 level = server.method_3847(dim);
        if (level == null) return;
        // player is still in the level's player list during this callback, so <=1 means last
        if (level.method_18456().size() <= 1) {
            scheduleUnload(dim);
        }
    }

    private static void checkPortalContact(MinecraftServer server, class_3222 sp) {
        // Reads the block at the player's position; only two block types map to a destination, and
        // any other block leaves destination null so nothing happens.
        class_2680 state = sp.method_37908().method_8320(sp.method_24515());
        class_5321<class_1937> destination = null;
        if (state.method_27852(class_2246.field_10316)) destination = class_1937.field_25180;
        else if (state.method_27852(class_2246.field_10027)) destination = class_1937.field_25181;
        if (destination != null && dormantDims.contains(destination)) {
            System.out.println("[Portalium] Portal contact — activating "
                + destination.method_29177());
            activateDim(server, destination);
        }
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // Ignores ticks before start, after stop, and from any server other than the recorded one.
        if (server != activeServer) return;

        // Portal contact wake-up: any player currently inside a portal block wakes that dimension
        if (!dormantDims.isEmpty()) {
            for (class_3222 sp : server.method_3760().method_14571()) {
                checkPortalContact(server, sp);
            }
        }

        // Countdown to deferred startup cleanup
        if (startupCountdown > 0) {
            // With a delay of 40, cleanup runs on the 40th tick after start; the return means
            // pendingUnload timers start counting only on the following tick.
            if (--startupCountdown == 0) {
                doStartupCleanup(server);
            }
            return;
        }
        if (pendingUnload.isEmpty()) return;

        // Decrement timers, then process expired entries
        pendingUnload.replaceAll((key, ticks) -> ticks - 1);
        // Every expired entry is removed whatever happens to it; if makeDormant declines, the
        // dimension is not retried until something schedules it again.
        pendingUnload.entrySet().removeIf(entry -> {
            if (entry.getValue() > 0) return false; // still waiting
            class_3218 level = server.method_3847(entry.getKey());
            if (level == null) return true; // already gone
            if (!level.method_18456().isEmpty()) {
                System.out.println("[Portalium] Cancelled dormant for "
                    + entry.getKey().method_29177() + " — player re-entered");
                return true;
            }
            makeDormant(server, level);
            return true; // don't re-schedule; entry processed
        });
    }

    // ── Internals ─────────────────────────────────────────────────────────────

    private static void doStartupCleanup(MinecraftServer server) {
        // loadAll builds a new set, so adding the overworld here changes nothing that is stored.
        Set<class_5321<class_1937>> keepActive = LastDimensionStore.loadAll(server);
        keepActive.add(class_1937.field_25179); // always keep overworld safe

        for (class_3218 level : server.method_3738()) {
            class_5321<class_1937> key = level.method_27983();
            // Dimensions a player was last in stay active so that player's return needs no
            // wake-up; occupied dimensions are left for the logout and dimension-change paths to
            // schedule.
            if (!keepActive.contains(key) && level.method_18456().isEmpty()) {
                scheduleUnload(key);
            }
        }
    }

    private static void scheduleUnload(class_5321<class_1937> key) {
        if (key.equals(class_1937.field_25179)) return; // the overworld never goes dormant
        // Seconds are converted at 20 ticks each, so 8 seconds becomes 160 ticks; scheduling a key
        // that is already pending restarts its timer.
        pendingUnload.put(key, PortaliumConfig.unloadDelaySeconds() * 20);
    }

    private static void makeDormant(MinecraftServer server, class_3218 level) {
        class_5321<class_1937> key = level.method_27983();
        // Checked again here because this is the step that actually marks a dimension dormant.
        if (key.equals(class_1937.field_25179)) return;

        // If any chunks are force-loaded, the dimension stays active, and tick still drops the
        // expired entry.
        if (!level.method_17984().isEmpty()) {
            System.out.println("[Portalium] Keeping " + key.method_29177()
                + " active — it has force-loaded chunks");
            return;
        }

        try {
            // Save the level, then mark it dormant so DormantAwareLevelMap skips it.
            level.method_14176(null, false, false);
            // Added only after the save returns, so a save that throws leaves the dimension
            // active.
            dormantDims.add(key);
            System.out.println("[Portalium] Made dormant: " + key.method_29177());
        } catch (Exception e) {
            System.err.println("[Portalium] Failed to make dormant " + key.method_29177()
                + ": " + e.getMessage());
        }
    }

    /**
     * Finds the {@code Map<class_5321<class_1937>, class_3218>} field on MinecraftServer
     * and replaces it with a {@link DormantAwareLevelMap} wrapper so dormant dimensions
     * are skipped during per-tick level processing.
     *
     * <p>Walks the full class hierarchy. Logs an error if the field cannot be found;
     * dormant dimensions are then still ticked.
     */
    @SuppressWarnings("unchecked")
    private static void injectLevelMap(MinecraftServer server) {
        // Starts at MinecraftServer.class itself, not the runtime subclass, and stops before
        // Object.
        for (Class<?> cls = MinecraftServer.class; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field f : cls.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    Object val = f.get(server);
                    if (!(val instanceof Map<?, ?> map)) continue;

                    // Already injected
                    if (map instanceof DormantAwareLevelMap) return;

                    // Confirm this is a Map<?, class_3218> by peeking at the first value
                    if (map.isEmpty() || !(map.values().iterator().next() instanceof class_3218)) continue;

                    Map<class_5321<class_1937>, class_3218> levels =
                        (Map<class_5321<class_1937>, class_3218>) val;
                    f.set(server, new DormantAwareLevelMap(levels, dormantDims));
                    System.out.println("[Portalium] Injected DormantAwareLevelMap — dormant dims will not be ticked");
                    return;
                } catch (Exception ignored) {}
            }
        }
        System.err.println("[Portalium] Could not inject DormantAwareLevelMap — "
            + "dormant dims will still be ticked (less effective but safe)");
    }

    private static void activateDim(MinecraftServer server, class_5321<class_1937> key) {
        // Keys the server has no level for are ignored, so a stale key from the store leaves both
        // collections unchanged.
        if (server.method_3847(key) == null) return;

        dormantDims.remove(key);
        pendingUnload.remove(key);
        System.out.println("[Portalium] Activated: " + key.method_29177());
    }
}
