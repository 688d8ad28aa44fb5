// Stand-in for Minecraft's ServerPlayer, which no registry here serves. It carries the respawn
// forms of both versions: getRespawnDimension (1.21.1) and getRespawnConfig (1.21.11).
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    private RespawnConfig respawnConfig;

    public ServerPlayer(String name) {
        super(name);
    }

    /** Moves the player into a level, or out of every level when null. */
    public void setServerLevel(ServerLevel target) {
        if (level instanceof ServerLevel current) current.players().remove(this);
        level = target;
        if (target != null) target.players().add(this);
    }

    public void setRespawnPosition(ResourceKey<Level> dimension) {
        respawnConfig = new RespawnConfig(dimension);
    }

    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return RespawnConfig.getDimensionOrDefault(respawnConfig);
    }

    public record RespawnConfig(ResourceKey<Level> dimension) {
        /** The overworld when no respawn point was set. */
        public static ResourceKey<Level> getDimensionOrDefault(RespawnConfig config) {
            return config == null ? Level.OVERWORLD : config.dimension;
        }
    }
}
