// Stand-in for Fabric API's ServerPlayerEvents, which no registry here serves.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3222;

public class ServerPlayerEvents {
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>(
            handlers -> (oldPlayer, newPlayer, alive) -> handlers.forEach(h -> h.afterRespawn(oldPlayer, newPlayer, alive)));

    public interface AfterRespawn {
        void afterRespawn(class_3222 oldPlayer, class_3222 newPlayer, boolean alive);
    }
}
