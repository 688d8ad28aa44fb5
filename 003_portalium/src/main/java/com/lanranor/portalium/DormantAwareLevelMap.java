package com.lanranor.portalium;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Stands in for the server's level map. A lookup by key still finds every level, but the views the
 * server iterates (values, entrySet, keySet) leave out each key that is in the dormant set at that
 * moment, so a dormant level is not ticked.
 */
public class DormantAwareLevelMap extends AbstractMap<class_5321<class_1937>, class_3218> {

    private final Map<class_5321<class_1937>, class_3218> levels;
    /** The live set from DimensionManager, not a copy. */
    private final Set<class_5321<class_1937>> dormantDims;

    public DormantAwareLevelMap(Map<class_5321<class_1937>, class_3218> levels, Set<class_5321<class_1937>> dormantDims) {
        this.levels = levels;
        this.dormantDims = dormantDims;
    }

    @Override
    public class_3218 get(Object key) {
        return levels.get(key);
    }

    @Override
    public Set<Entry<class_5321<class_1937>, class_3218>> entrySet() {
        return new AbstractSet<>() {
            @Override
            public Iterator<Entry<class_5321<class_1937>, class_3218>> iterator() {
                return levels.entrySet().stream().filter(e -> !dormantDims.contains(e.getKey())).iterator();
            }

            @Override
            public int size() {
                return (int) levels.keySet().stream().filter(key -> !dormantDims.contains(key)).count();
            }
        };
    }
}
