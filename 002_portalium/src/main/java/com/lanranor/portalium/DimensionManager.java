/*
 * Puts dimensions that no player is in into a dormant state after a delay, and wakes them again
 * just before a player can arrive. Player events either schedule a dimension in pendingUnload, a
 * countdown in ticks, or wake it through activateDim. tick counts these entries down and hands
 * expired, still-empty levels to makeDormant, which saves them and adds them to dormantDims. At
 * start the server's level map is swapped for a DormantAwareLevelMap built over dormantDims, and
 * after a short delay each empty dimension other than the overworld that no stored player last
 * stood in is scheduled. All state is static and is reset by the server lifecycle calls, so the
 * event handlers do nothing until onServerStarted has run.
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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = Portalium.MOD_ID)
public class DimensionManager {

    /**
     * Maps a dimension key to the ticks left before it may go dormant; an entry is removed when
     * its count runs out or when a player heads into that dimension.
     */
    private static final Map<ResourceKey<Level>, Integer> pendingUnload = new HashMap<>();
    /**
     * Dimensions that were saved and marked dormant; this same set object is handed to
     * DormantAwareLevelMap in injectLevelMap.
     */
    private static final Set<ResourceKey<Level>> dormantDims = new HashSet<>();

    /**
     * Ticks to wait after server start before the first cleanup; at 20 ticks a second this is two
     * seconds.
     */
    private static final int STARTUP_CLEANUP_DELAY = 40;
    /**
     * Holds -1 before start and after stop, counts down from STARTUP_CLEANUP_DELAY after start,
     * and stays at 0 once cleanup has run.
     */
    private static int startupCountdown = -1;
    /**
     * Server captured at start; each event handler copies it into a local and returns while it is
     * null, so events outside a running server are ignored.
     */
    private static MinecraftServer activeServer = null;

    public static boolean isDormant(ResourceKey<Level> key) {
        return dormantDims.contains(key);
    }

    // ── Server lifecycle ──────────────────────────────────────────────────────

    public static void onServerStarted(MinecraftServer server) {
        activeServer = server;
        pendingUnload.clear();
        dormantDims.clear();
        startupCountdown = STARTUP_CLEANUP_DELAY;
        // Calling this a second time returns early once the field already holds the wrapper.
        injectLevelMap(server);
    }

    public static void onServerStopping() {
        if (!dormantDims.isEmpty()) {
            System.out.println("[Portalium] Waking " + dormantDims.size()
                    + " dormant dimension(s) for shutdown save");
        }
        // Clear so the shutdown ticks and fully save + shut down every level
        dormantDims.clear();
        pendingUnload.clear();
    }

    /**
     * Returns every field to its pre-start value so a later start in the same process begins
     * clean.
     */
    public static void onServerStopped() {
        pendingUnload.clear();
        dormantDims.clear();
        activeServer = null;
        startupCountdown = -1;
    }

    // ── Player dimension change ───────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        MinecraftServer server = activeServer;
        if (server == null) return;

        ResourceKey<Level> from = event.getFrom();
        ResourceKey<Level> to   = event.getTo();

        // The destination is stored as this player's last dimension, which login pre-activation
        // and startup cleanup read back.
        LastDimensionStore.save(server, event.getEntity().getUUID(), to);

        // Cancels any countdown on the destination so it cannot go dormant while the arriving
        // player is there.
        pendingUnload.remove(to);

        if (dormantDims.contains(to)) {
            activateDim(server, to);
        }

        ServerLevel fromLevel = server.getLevel(from);
        if (fromLevel == null) return;

        // The moving player has already left, so an empty list means nobody remains in the source
        // dimension.
        if (fromLevel.players().isEmpty()) {
            scheduleUnload(from);
        }
    }

    // ── Travel-to-dimension: activate the destination before arrival ─────────

    @SubscribeEvent
    public static void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {
        // Only players wake a destination here; other entities travelling into a dormant dimension
        // leave it dormant.
        if (!(event.getEntity() instanceof ServerPlayer)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;

        ResourceKey<Level> destination = event.getDimension();
        if (dormantDims.contains(destination)) {
            System.out.println("[Portalium] Activating dormant dimension "
                    + destination.location() + " for travel");
            activateDim(server, destination);
        }
    }

    // ── Respawn: record and activate the player's respawn dimension ──────────

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;

        // The respawn dimension is recorded as the last dimension before it is woken.
        ResourceKey<Level> respawnDim = sp.getRespawnDimension();
        LastDimensionStore.save(server, sp.getUUID(), respawnDim);
        if (dormantDims.contains(respawnDim)) {
            System.out.println("[Portalium] Activating dormant respawn dimension "
                    + respawnDim.location());
            activateDim(server, respawnDim);
        }
    }

    // ── Login: pre-activate player's last dimension ───────────────────────────

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;

        // Null when the player has no stored entry or the entry cannot be parsed, in which case
        // nothing is woken.
        ResourceKey<Level> lastDim = LastDimensionStore.load(server, sp.getUUID());
        if (lastDim != null && dormantDims.contains(lastDim)) {
            System.out.println("[Portalium] Pre-activating " + lastDim.location()
                    + " for " + sp.getName().getString());
            activateDim(server, lastDim);
        }
    }

    // ── Logout ────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;

        ResourceKey<Level> dim = sp.level().dimension();
        ServerLevel level = server.getLevel(dim);
        if (level == null) return;

        // A count of 0 or 1 is treated as empty, so the departing player, if still listed, does
        // not block the unload.
        if (level.players().size() <= 1) {
            scheduleUnload(dim);
        }
    }

    // ── Portal contact: activate Nether/End as soon as a player steps inside ──

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        MinecraftServer server = activeServer;
        if (server == null) return;

        // Runs for every player on every tick: reading the block at the player's feet lets a
        // dimension wake as soon as its portal is entered, before the teleport.
        BlockState feet = sp.level().getBlockState(sp.blockPosition());
        ResourceKey<Level> preactivate = null;

        if (feet.is(Blocks.NETHER_PORTAL)) {
            preactivate = Level.NETHER;
        } else if (feet.is(Blocks.END_PORTAL)) {
            preactivate = Level.END;
        }

        if (preactivate != null && dormantDims.contains(preactivate)) {
            System.out.println("[Portalium] Portal contact — activating " + preactivate.location());
            activateDim(server, preactivate);
        }
    }

    // ── Main tick ─────────────────────────────────────────────────────────────

    public static void tick(MinecraftServer server) {
        // For the first STARTUP_CLEANUP_DELAY ticks only the countdown runs; the tick that reaches
        // 0 runs cleanup and still returns, so unload countdowns begin on the next tick.
        if (startupCountdown > 0) {
            if (--startupCountdown == 0) doStartupCleanup(server);
            return;
        }

        if (pendingUnload.isEmpty()) return;

        // Every pending entry loses one tick; with the default delay of 8 seconds an entry starts
        // at 160 and is acted on the tick it reaches 0.
        pendingUnload.replaceAll((key, ticks) -> ticks - 1);

        // Expired entries are removed from the map whatever happens below; entries still above 0
        // stay.
        pendingUnload.entrySet().removeIf(entry -> {
            if (entry.getValue() > 0) return false;

            ServerLevel level = server.getLevel(entry.getKey());
            // A key with no loaded level is dropped without further action.
            if (level == null) return true;

            // A player is present even though the entry was not cleared, so the dimension stays
            // active and the countdown is dropped rather than restarted.
            if (!level.players().isEmpty()) {
                System.out.println("[Portalium] Cancelled dormant for "
                        + entry.getKey().location() + " — player re-entered");
                return true;
            }

            makeDormant(server, level);
            return true;
        });
    }

    // ── Startup cleanup ───────────────────────────────────────────────────────

    private static void doStartupCleanup(MinecraftServer server) {
        // Dimensions any player last stood in stay active so returning players land in a live
        // level; the overworld is added because it is never made dormant.
        Set<ResourceKey<Level>> keepActive = LastDimensionStore.loadAll(server);
        keepActive.add(Level.OVERWORLD);

        for (ServerLevel level : server.getAllLevels()) {
            ResourceKey<Level> key = level.dimension();
            // Occupied levels are left alone here and get scheduled later, when their last player
            // leaves.
            if (!keepActive.contains(key) && level.players().isEmpty()) {
                scheduleUnload(key);
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static void scheduleUnload(ResourceKey<Level> key) {
        if (key.equals(Level.OVERWORLD)) return;
        // Converts seconds to ticks at 20 a second, so the allowed 1 to 300 seconds becomes 20 to
        // 6000 ticks; an existing entry is overwritten, which restarts its countdown.
        pendingUnload.put(key, PortaliumConfig.UNLOAD_DELAY_SECONDS.get() * 20);
    }

    /**
     * Saves a non-overworld dimension and marks it dormant.
     * Dimensions with force-loaded chunks are kept active.
     */
    private static void makeDormant(MinecraftServer server, ServerLevel level) {
        ResourceKey<Level> key = level.dimension();
        if (key.equals(Level.OVERWORLD)) return;

        if (!level.getForcedChunks().isEmpty()) {
            // Force-loaded chunks need ticking, so keep the dimension active
            System.out.println("[Portalium] Keeping " + key.location()
                    + " active — it has force-loaded chunks");
            return;
        }

        try {
            // If the save throws, the key is never added, and since tick has already removed its
            // entry the dimension stays active until it is scheduled again.
            level.save(null, false, false);
            dormantDims.add(key);
            System.out.println("[Portalium] Made dormant: " + key.location());
        } catch (Exception e) {
            System.err.println("[Portalium] Failed to make dormant " + key.location()
                    + ": " + e.getMessage());
        }
    }

    /**
     * Replaces MinecraftServer's internal levels map with DormantAwareLevelMap
     * via reflection, so dormant dimensions are not ticked.
     */
    @SuppressWarnings("unchecked")
    private static void injectLevelMap(MinecraftServer server) {
        // Walks MinecraftServer and its superclasses, picking the level map by field type and
        // content instead of by field name.
        for (Class<?> cls = MinecraftServer.class; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field f : cls.getDeclaredFields()) {
                if (!Map.class.isAssignableFrom(f.getType())) continue;
                try {
                    f.setAccessible(true);
                    Object val = f.get(server);
                    if (!(val instanceof Map<?, ?> map)) continue;

                    // Skip if already injected
                    if (map instanceof DormantAwareLevelMap) return;

                    // Must actually contain ServerLevel values, not just be an empty map
                    if (map.isEmpty()) continue;
                    // Only the first value is checked; empty maps are skipped because their
                    // contents cannot show whether they hold levels.
                    Object firstVal = map.values().iterator().next();
                    if (!(firstVal instanceof ServerLevel)) continue;

                    // Safe to cast: we verified values are ServerLevel
                    Map<ResourceKey<Level>, ServerLevel> levels = (Map<ResourceKey<Level>, ServerLevel>) val;
                    // The field now points at the wrapper, which is built from the original map
                    // and the dormantDims set itself.
                    f.set(server, new DormantAwareLevelMap(levels, dormantDims));
                    System.out.println("[Portalium] Injected DormantAwareLevelMap — dormant dims will not be ticked");
                    return;
                } catch (Exception ignored) {}
            }
        }
        // Reached when no Map field with ServerLevel values was found or every attempt threw; the
        // rest of the manager still runs without the wrapper.
        System.err.println("[Portalium] Could not inject DormantAwareLevelMap — dormant dims will still be ticked (less effective but safe)");
    }

    /**
     * Only clears the dormant mark and any pending countdown; a key with no loaded level leaves
     * both untouched.
     */
    private static void activateDim(MinecraftServer server, ResourceKey<Level> key) {
        ServerLevel level = server.getLevel(key);
        if (level == null) return;
        dormantDims.remove(key);
        pendingUnload.remove(key);
        System.out.println("[Portalium] Activated: " + key.location());
    }
}
