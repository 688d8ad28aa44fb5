// Stand-in for Minecraft's ServerLevel, which no registry here serves. Saving writes nothing: the
// host counts the saves, and can make them throw.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ServerLevelData;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    private final ServerLevelData levelData = new ServerLevelData();
    public int saves;
    public RuntimeException saveError;

    public ServerLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public Set<Long> getForcedChunks() {
        return forcedChunks;
    }

    public ServerLevelData getLevelData() {
        return levelData;
    }

    public long getGameTime() {
        return levelData.getGameTime();
    }

    public long getDayTime() {
        return levelData.getDayTime();
    }

    /**
     * Both flags are ignored, so a call with skipSave true still counts, whereas Minecraft's level
     * skips saving in that case.
     */
    public void save(Object progress, boolean flush, boolean skipSave) {
        if (saveError != null) throw saveError;
        saves++;
    }
}
