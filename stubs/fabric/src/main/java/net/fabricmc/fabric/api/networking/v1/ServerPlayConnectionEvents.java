// Stand-in for Fabric API's ServerPlayConnectionEvents, which no registry here serves.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

public class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(
            handlers -> (handler, sender, server) -> handlers.forEach(h -> h.onPlayReady(handler, sender, server)));
    public static final Event<Disconnect> DISCONNECT = new Event<>(
            handlers -> (handler, server) -> handlers.forEach(h -> h.onPlayDisconnect(handler, server)));

    public interface Join {
        void onPlayReady(class_3244 handler, PacketSender sender, MinecraftServer server);
    }

    public interface Disconnect {
        void onPlayDisconnect(class_3244 handler, MinecraftServer server);
    }
}
