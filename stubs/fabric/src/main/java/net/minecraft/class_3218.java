// Stand-in for Minecraft's class_3218 (a server world), which no registry here serves. Saving
// writes nothing: the host counts the saves, and can make them throw. Members only the host calls
// have plain names.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_3218 extends class_1937 {
    private final List<class_3222> players = new ArrayList<>();
    private final Set<Long> forcedChunks = new HashSet<>();
    private long time;
    public int saves;
    public RuntimeException saveError;

    public class_3218(class_5321<class_1937> key) {
        super(key);
    }

    /** Its players. */
    public List<class_3222> method_18456() {
        return players;
    }

    /** Its force-loaded chunks. */
    public Set<Long> method_17984() {
        return forcedChunks;
    }

    /** Save. */
    public void method_14176(Object progress, boolean flush, boolean savingDisabled) {
        if (saveError != null) throw saveError;
        saves++;
    }

    public long getTime() {
        return time;
    }

    public void tickTime() {
        time++;
    }
}
