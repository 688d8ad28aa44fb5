/*
 * Passes the server's NeoForge lifecycle to DimensionManager. Server start hands it the server,
 * the end of each server tick calls DimensionManager.tick with the server, and server stop calls
 * onServerStopped with no argument.
 */
package com.lanranor.portalium;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = Portalium.MOD_ID)
public class ServerTickHandler {

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        DimensionManager.onServerStarted(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        DimensionManager.onServerStopped();
    }

    /**
     * Post fires after the server has done that tick's own work, so DimensionManager.tick runs
     * once per tick, after it.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        DimensionManager.tick(event.getServer());
    }
}
