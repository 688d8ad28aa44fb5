/*
 * Loads the configuration, then registers the mod's server callbacks with Fabric, forwarding each
 * lifecycle, tick and player event to the matching static handler in DimensionManager. Loading the
 * configuration first means the unload delay is set before any dimension can be scheduled.
 */
package com.lanranor.portalium;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public class Portalium implements ModInitializer {

    public static final String MOD_ID = "portalium";

    @Override
    public void onInitialize() {
        PortaliumConfig.load();

        ServerLifecycleEvents.SERVER_STARTED.register(DimensionManager::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> DimensionManager.onServerStopping());
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> DimensionManager.onServerStopped());
        // Runs at the end of every server tick and drives the startup countdown, the portal checks
        // and the unload timers.
        ServerTickEvents.END_SERVER_TICK.register(DimensionManager::tick);

        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
            (player, origin, destination) -> DimensionManager.onPlayerChangeDimension(
                player, origin.method_27983(), destination.method_27983()));

        ServerPlayerEvents.AFTER_RESPAWN.register(
            (oldPlayer, newPlayer, alive) -> DimensionManager.onPlayerRespawn(newPlayer));

        ServerPlayConnectionEvents.JOIN.register(
            (handler, sender, server) -> DimensionManager.onPlayerLoggedIn(handler.method_32311()));

        ServerPlayConnectionEvents.DISCONNECT.register(
            (handler, server) -> DimensionManager.onPlayerLoggedOut(handler.method_32311()));
    }
}
