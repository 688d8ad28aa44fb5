package com.lanranor.portalium;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Stands in for the server's level map. A lookup by key still finds every level, but the views the
 * server iterates (values, entrySet, keySet) leave out each key that is in the dormant set at that
 * moment, so a dormant level is not ticked.
 */
public class DormantAwareLevelMap extends AbstractMap<ResourceKey<Level>, ServerLevel> {

    private final Map<ResourceKey<Level>, ServerLevel> levels;
    /** The live set from DimensionManager, not a copy. */
    private final Set<ResourceKey<Level>> dormantDims;

    public DormantAwareLevelMap(Map<ResourceKey<Level>, ServerLevel> levels, Set<ResourceKey<Level>> dormantDims) {
        this.levels = levels;
        this.dormantDims = dormantDims;
    }

    @Override
    public ServerLevel get(Object key) {
        return levels.get(key);
    }

    @Override
    public Set<Entry<ResourceKey<Level>, ServerLevel>> entrySet() {
        return new AbstractSet<>() {
            @Override
            public Iterator<Entry<ResourceKey<Level>, ServerLevel>> iterator() {
                return levels.entrySet().stream().filter(e -> !dormantDims.contains(e.getKey())).iterator();
            }

            @Override
            public int size() {
                return (int) levels.keySet().stream().filter(key -> !dormantDims.contains(key)).count();
            }
        };
    }
}
