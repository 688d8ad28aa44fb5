// Stand-in for NeoForge's ServerTickEvent, which no registry here serves.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.server.ServerLifecycleEvent;

/**
 * Offers no hasTime, unlike NeoForge's ServerTickEvent.
 */
public class ServerTickEvent extends ServerLifecycleEvent {
    public ServerTickEvent(MinecraftServer server) {
        super(server);
    }

    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}
