/*
 * Puts dimensions that nobody is in to sleep, and wakes them before a player arrives. Player
 * events record each player's dimension through LastDimensionStore, wake dormant destinations, and
 * schedule an unload countdown for levels left empty. tick counts those countdowns down and passes
 * expired, still-empty levels to makeDormant. All state is static and shared: pendingUnload holds
 * the countdowns, dormantDims holds the sleeping dimensions and is passed to the level-map wrapper
 * installed at start, and activeServer gates every handler. onServerStarted must run before the
 * handlers do anything, and onServerStopped clears everything again.
 */
package com.lanranor.portalium;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = Portalium.MOD_ID)
public class DimensionManager {

    /**
     * Maps each dimension to the ticks left before it may go dormant; tick decrements the entries
     * and removes them when they reach zero, and waking a dimension also removes its entry.
     */
    private static final Map<ResourceKey<Level>, Integer> pendingUnload = new HashMap<>();
    /**
     * Holds the sleeping dimensions; this same set object is passed to the wrapper map built in
     * injectLevelMap.
     */
    private static final Set<ResourceKey<Level>> dormantDims = new HashSet<>();
    /**
     * Ticks to wait after start before the first cleanup, which is two seconds at 20 ticks per
     * second.
     */
    private static final int STARTUP_CLEANUP_DELAY = 40;
    /**
     * -1 means no cleanup is due; a positive value counts down in tick, and tick does nothing else
     * until it reaches zero.
     */
    private static int startupCountdown = -1;
    /**
     * Set on start and cleared on stop; every event handler returns early while it is null.
     */
    private static MinecraftServer activeServer = null;

    // ── Dormant state query ──────────────────────────────────────────────────

    /** Whether the given dimension is currently dormant. */
    public static boolean isDormant(ResourceKey<Level> key) {
        return dormantDims.contains(key);
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    public static void onServerStarted(MinecraftServer server) {
        // Clearing both collections drops any state left by an earlier server in the same process,
        // and then the cleanup countdown is armed.
        activeServer = server;
        pendingUnload.clear();
        dormantDims.clear();
        startupCountdown = STARTUP_CLEANUP_DELAY;
        injectLevelMap(server);
    }

    public static void onServerStopped() {
        pendingUnload.clear();
        dormantDims.clear();
        activeServer = null;
        startupCountdown = -1;
    }

    // ── Player events ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        MinecraftServer server = activeServer;
        if (server == null) return;

        ResourceKey<Level> from = event.getFrom();
        ResourceKey<Level> to   = event.getTo();

        // The destination is stored before waking, so a later login or startup cleanup keeps this
        // dimension active.
        LastDimensionStore.save(server, event.getEntity().getUUID(), to);

        // Cancel pending unload for destination, activate if dormant
        pendingUnload.remove(to);
        if (dormantDims.contains(to)) activateDim(server, to);

        // Save the level we just left
        ServerLevel fromLevel = server.getLevel(from);
        if (fromLevel == null) return;
        try {
            // Writes the source level to disk right after the player leaves, before any unload is
            // scheduled; a failure is logged and does not stop the scheduling below.
            fromLevel.save(null, true, false);
        } catch (Exception e) {
            System.err.println("[Portalium] Save-on-leave failed for " + from.identifier() + ": " + e.getMessage());
        }
        // Only an empty source level is scheduled; if its countdown was already running, put
        // restarts it at the full delay.
        if (fromLevel.players().isEmpty()) scheduleUnload(from);
    }

    @SubscribeEvent
    public static void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
        // Only players wake a destination; other entities travelling into a dormant dimension
        // leave it asleep.
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;
        ResourceKey<Level> destination = event.getDimension();
        // The event fires before the transfer, so the level is awake when the player lands.
        if (dormantDims.contains(destination)) {
            System.out.println("[Portalium] Activating dormant dimension " + destination.identifier() + " for travel");
            activateDim(server, destination);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;
        // Records and wakes the dimension the player is about to respawn in.
        ResourceKey<Level> respawnDim = ServerPlayer.RespawnConfig.getDimensionOrDefault(sp.getRespawnConfig());
        LastDimensionStore.save(server, sp.getUUID(), respawnDim);
        if (dormantDims.contains(respawnDim)) {
            System.out.println("[Portalium] Activating dormant respawn dimension " + respawnDim.identifier());
            activateDim(server, respawnDim);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;
        // Wakes the recorded dimension before the player appears in it. A player with no record
        // wakes the level they joined.
        ResourceKey<Level> lastDim = LastDimensionStore.load(server, sp.getUUID());
        if (lastDim == null) lastDim = sp.level().dimension();
        if (dormantDims.contains(lastDim)) {
            System.out.println("[Portalium] Pre-activating " + lastDim.identifier() + " for " + sp.getName().getString());
            activateDim(server, lastDim);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;
        // Uses the level the player is in at logout; the stored record is not consulted here.
        ResourceKey<Level> dim = sp.level().dimension();
        ServerLevel level = server.getLevel(dim);
        if (level == null) return;
        // Only last player out triggers scheduling
        if (level.players().size() <= 1) scheduleUnload(dim);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;
        // Checks the block at the player's feet on every tick, so a dormant Nether or End wakes as
        // soon as the player stands in its portal block.
        BlockState state = sp.level().getBlockState(sp.blockPosition());
        ResourceKey<Level> destination = null;
        if (state.is(Blocks.NETHER_PORTAL)) {
            destination = Level.NETHER;
        } else if (state.is(Blocks.END_PORTAL)) {
            destination = Level.END;
        }
        // The dormant check means that repeated ticks inside a portal do nothing once the
        // dimension is awake.
        if (destination != null && dormantDims.contains(destination)) {
            System.out.println("[Portalium] Portal contact — activating " + destination.identifier());
            activateDim(server, destination);
        }
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // During the startup delay only the countdown runs, and pending unloads are not
        // decremented. With a delay of 40, cleanup runs on the fortieth call and the next call
        // starts processing pendingUnload.
        if (startupCountdown > 0) {
            if (--startupCountdown == 0) doStartupCleanup(server);
            return;
        }
        if (pendingUnload.isEmpty()) return;
        // Every entry loses one tick per call. With unloadDelaySeconds at 8, a dimension gets 160
        // ticks and expires on the 160th call; the overworld with a multiplier of 3 gets 480.
        pendingUnload.replaceAll((k, v) -> v - 1);
        // Each expired entry is removed whatever happens: a missing level is dropped, a level a
        // player has re-entered is dropped without sleeping, and an empty level goes to
        // makeDormant.
        pendingUnload.entrySet().removeIf(entry -> {
            if (entry.getValue() > 0) return false;
            ServerLevel level = server.getLevel(entry.getKey());
            if (level == null) return true;
            if (!level.players().isEmpty()) {
                System.out.println("[Portalium] Cancelled dormant for " + entry.getKey().identifier() + " — player re-entered");
                return true;
            }
            makeDormant(server, level);
            return true;
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static void doStartupCleanup(MinecraftServer server) {
        // The overworld and every dimension where a recorded player last was stay awake. loadAll
        // returns a fresh set, so adding to it changes nothing that is stored.
        Set<ResourceKey<Level>> keepActive = LastDimensionStore.loadAll(server);
        keepActive.add(Level.OVERWORLD);
        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> key = level.dimension();
            // Other levels are only scheduled, not put to sleep at once, so they still pass
            // through tick's emptiness check when their countdown ends.
            if (!keepActive.contains(key) && level.players().isEmpty()) scheduleUnload(key);
        }
    }

    private static void scheduleUnload(ResourceKey<Level> key) {
        // Seconds become ticks at 20 per second, and the overworld's delay is also multiplied. For
        // example, 8 seconds gives 160 ticks, and the overworld with a multiplier of 3 gets 480.
        // The config ranges cap this at 120000 ticks.
        int delayTicks = PortaliumConfig.UNLOAD_DELAY_SECONDS.get() * 20;
        if (key.equals(Level.OVERWORLD)) delayTicks *= PortaliumConfig.OVERWORLD_DELAY_MULTIPLIER.get();
        // Replaces any running countdown, so repeated scheduling restarts the delay.
        pendingUnload.put(key, delayTicks);
    }

    private static void makeDormant(MinecraftServer server, ServerLevel level) {
        ResourceKey<Level> key = level.dimension();
        // Counts the levels returned by getAllLevels that are not marked dormant; with one or
        // none, the request is refused so the last awake level is not put to sleep.
        long activeCount = 0;
        for (ServerLevel l : server.getAllLevels()) {
            if (!dormantDims.contains(l.dimension())) activeCount++;
        }
        if (activeCount <= 1) {
            System.err.println("[Portalium] Refused to make " + key.identifier() + " dormant — only active dimension");
            return;
        }
        try {
            // Listeners receive the unload event first, then the level is saved, and only then are
            // its clocks reset.
            NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));

            level.save(null, true, false);

            ((ServerLevelData) level.getLevelData()).setGameTime(0L);
            ((ServerLevelData) level.getLevelData()).setDayTime(0L);

            // The dimension is marked dormant only after every step above has succeeded. An
            // exception leaves it awake and out of pendingUnload, because tick removes the entry
            // either way.
            dormantDims.add(key);
            System.out.println("[Portalium] Made dormant: " + key.identifier());
        } catch (Exception e) {
            System.err.println("[Portalium] Failed to make dormant " + key.identifier() + ": " + e.getMessage());
        }
    }

    /**
     * Injects a DormantAwareLevelMap into MinecraftServer so that dormant dimensions
     * are not returned by getAllLevels() or iterators, preventing them from ticking.
     *
     * Walks MinecraftServer and its superclasses and finds the level map field
     * by type rather than by name.
     */
    @SuppressWarnings("unchecked")
    private static void injectLevelMap(MinecraftServer server) {
        // Scanning starts at MinecraftServer itself, not the runtime subclass, and climbs through
        // superclasses until Object.
        Class<?> cls = MinecraftServer.class;
        while (cls != null && cls != Object.class) {
            for (Field f : cls.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    Object val = f.get(server);
                    if (!(val instanceof Map<?,?> map)) continue;
                    // Never wrap an already-injected DormantAwareLevelMap a second time.
                    if (val instanceof DormantAwareLevelMap) return;
                    // The level map is found by its content: the first non-empty Map whose first
                    // value is a ServerLevel. An empty map is skipped because its values cannot be
                    // checked this way.
                    if (map.isEmpty() || !(map.values().iterator().next() instanceof ServerLevel)) continue;
                    Map<ResourceKey<Level>, ServerLevel> levels =
                            (Map<ResourceKey<Level>, ServerLevel>) val;
                    // The wrapper is built around the existing map and written back into the
                    // server's field.
                    f.set(server, new DormantAwareLevelMap(levels, dormantDims));
                    System.out.println("[Portalium] Injected DormantAwareLevelMap — dormant dims will not be ticked");
                    return;
                } catch (Exception ignored) {
                    // try next field
                }
            }
            cls = cls.getSuperclass();
        }
        // Reached only when no field matched; the dormancy bookkeeping still runs without the
        // wrapper.
        System.err.println("[Portalium] Could not inject DormantAwareLevelMap — dormant dims will still be ticked (less effective but safe)");
    }

    private static void activateDim(MinecraftServer server, ResourceKey<Level> key) {
        // An unknown key is ignored and leaves the dormant flag untouched.
        ServerLevel level = server.getLevel(key);
        if (level == null) return;
        try {
            // Sync game time and day time with the overworld upon waking
            ServerLevel overworld = server.overworld();
            ((ServerLevelData) level.getLevelData()).setGameTime(overworld.getGameTime());
            ((ServerLevelData) level.getLevelData()).setDayTime(overworld.getDayTime());

            // Removing the key from pendingUnload as well stops an old countdown from putting the
            // level straight back to sleep.
            dormantDims.remove(key);
            pendingUnload.remove(key);
            // Post the load event after clearing dormant state.
            NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
            System.out.println("[Portalium] Activated: " + key.identifier());
        } catch (Exception e) {
            System.err.println("[Portalium] Failed to activate " + key.identifier() + ": " + e.getMessage());
            // Even on failure the dimension is taken out of the dormant set, so it is not left
            // asleep.
            dormantDims.remove(key);
        }
    }
}
