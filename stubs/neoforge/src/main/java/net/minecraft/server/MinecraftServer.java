// Stand-in for Minecraft's dedicated server, which no registry here serves: a world folder with
// the overworld, the_nether and the_end, driven by hand (start, tick, player moves, stop) and
// posting the NeoForge events a real server posts around each step.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    /** Read on every getLevel and getAllLevels, so a replaced map takes effect. */
    private Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(key));
        }
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return getLevel(Level.OVERWORLD);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.id()).normalize();
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /** One tick: each listed level advances its times and ticks its players. */
    public void tick() {
        // Only ServerTickEvent.Post and PlayerTickEvent.Pre are posted here, whereas NeoForge's
        // server also posts ServerTickEvent.Pre before a tick and PlayerTickEvent.Post after each
        // player's tick.
        for (ServerLevel level : getAllLevels()) {
            ServerLevelData data = level.getLevelData();
            data.setGameTime(data.getGameTime() + 1);
            data.setDayTime(data.getDayTime() + 1);
            for (ServerPlayer player : List.copyOf(level.players())) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            }
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void login(ServerPlayer player, ResourceKey<Level> dimension) {
        player.setServerLevel(getLevel(dimension));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.setServerLevel(null);
    }

    public void changeDimension(ServerPlayer player, ResourceKey<Level> to) {
        ResourceKey<Level> from = player.level().dimension();
        // The posted event's outcome is ignored and the player always moves, whereas Minecraft's
        // server leaves the player in place when a handler cancels this event.
        NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, to));
        player.setServerLevel(getLevel(to));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from, to));
    }

    public void respawn(ServerPlayer player) {
        player.setServerLevel(getLevel(player.getRespawnDimension()));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }
}
