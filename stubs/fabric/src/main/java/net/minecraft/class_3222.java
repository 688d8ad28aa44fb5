// Stand-in for Minecraft's class_3222 (a server player), which no registry here serves. Members
// only the host calls have plain names.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 {
    private final String name;
    private final UUID uuid;
    private class_3218 world;
    private class_2338 pos = new class_2338(0, 64, 0);
    private class_5321<class_1937> spawnDimension = class_1937.field_25179;

    /** An offline-mode UUID, so the same name is the same player in every session. */
    public class_3222(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Its UUID. */
    public UUID method_5667() {
        return uuid;
    }

    /** Its respawn dimension. */
    public class_5321<class_1937> method_26281() {
        return spawnDimension;
    }

    /** Its name. */
    public class_2561 method_5477() {
        return () -> name;
    }

    /** Its world. */
    public class_3218 method_37908() {
        return world;
    }

    /** Its block position. */
    public class_2338 method_24515() {
        return pos;
    }

    /** Moves the player into a world, or out of every world when null. */
    public void setServerWorld(class_3218 target) {
        if (world != null) world.method_18456().remove(this);
        world = target;
        if (target != null) target.method_18456().add(this);
    }

    public void setSpawnDimension(class_5321<class_1937> dimension) {
        spawnDimension = dimension;
    }

    public void setPos(class_2338 pos) {
        this.pos = pos;
    }
}
