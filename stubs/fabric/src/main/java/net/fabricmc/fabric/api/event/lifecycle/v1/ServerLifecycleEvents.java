// Stand-in for Fabric API's ServerLifecycleEvents, which no registry here serves.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public class ServerLifecycleEvents {
    public static final Event<ServerStarted> SERVER_STARTED =
            new Event<>(handlers -> server -> handlers.forEach(h -> h.onServerStarted(server)));
    public static final Event<ServerStopping> SERVER_STOPPING =
            new Event<>(handlers -> server -> handlers.forEach(h -> h.onServerStopping(server)));
    public static final Event<ServerStopped> SERVER_STOPPED =
            new Event<>(handlers -> server -> handlers.forEach(h -> h.onServerStopped(server)));

    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
