// Stand-in for Fabric API's ServerEntityWorldChangeEvents, which no registry here serves.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class ServerEntityWorldChangeEvents {
    public static final Event<AfterPlayerChange> AFTER_PLAYER_CHANGE_WORLD = new Event<>(
            handlers -> (player, origin, destination) -> handlers.forEach(h -> h.afterChangeWorld(player, origin, destination)));

    public interface AfterPlayerChange {
        void afterChangeWorld(class_3222 player, class_3218 origin, class_3218 destination);
    }
}
