package com.lanranor.portalium;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Persists each player's last known dimension in a JSON file inside the world save directory.
 * File name: {@value #FILE_NAME} — one entry per player UUID.
 * Used to activate the player's last dimension immediately on login.
 */
public class LastDimensionStore {

    private static final Gson GSON = new Gson();
    private static final String FILE_NAME = "portalium_last_dim.json";

    // ── Write ─────────────────────────────────────────────────────────────────

    public static void save(MinecraftServer server, UUID playerUuid, class_5321<class_1937> dimension) {
        // The path is resolved on each call from the running server's save root, so each world
        // keeps its own file.
        Path file = server.method_27050(class_5218.field_24188).resolve(FILE_NAME);
        // Read-modify-write of the whole file on every dimension change or respawn. Other
        // players' entries are carried over.
        JsonObject root = readRaw(file);

        JsonObject players = root.has("players")
            ? root.getAsJsonObject("players")
            : new JsonObject();

        // Store as "namespace:path" string so it's human-readable
        players.addProperty(playerUuid.toString(), dimension.method_29177().toString());
        root.add("players", players);

        try (FileWriter w = new FileWriter(file.toFile())) {
            GSON.toJson(root, w);
        } catch (IOException e) {
            System.err.println("[Portalium] Failed to save last dimension: " + e.getMessage());
        }
    }

    // ── Read ──────────────────────────────────────────────────────────────────

    /** Returns the last known dimension for this player, or null if never recorded. */
    public static class_5321<class_1937> load(MinecraftServer server, UUID playerUuid) {
        JsonObject root = readRaw(server.method_27050(class_5218.field_24188).resolve(FILE_NAME));
        if (!root.has("players")) return null;
        JsonObject players = root.getAsJsonObject("players");
        String uuidKey = playerUuid.toString();
        if (!players.has(uuidKey)) return null;
        try {
            class_2960 loc = class_2960.method_12829(players.get(uuidKey).getAsString());
            // A null from method_12829 and any exception both give null, so a bad entry reads as
            // never recorded.
            return loc == null ? null : class_5321.method_29179(class_7924.field_41223, loc);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns all dimensions recorded across every player — used to decide what to skip at startup. */
    public static Set<class_5321<class_1937>> loadAll(MinecraftServer server) {
        Set<class_5321<class_1937>> result = new HashSet<>();
        JsonObject root = readRaw(server.method_27050(class_5218.field_24188).resolve(FILE_NAME));
        if (!root.has("players")) return result;
        JsonObject players = root.getAsJsonObject("players");
        for (String uuid : players.keySet()) {
            try {
                // Bad entries are skipped one at a time, and the remaining ones still count.
                class_2960 loc = class_2960.method_12829(players.get(uuid).getAsString());
                if (loc == null) continue;
                result.add(class_5321.method_29179(class_7924.field_41223, loc));
            } catch (Exception ignored) {}
        }
        return result;
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private static JsonObject readRaw(Path file) {
        // A missing file, a read or parse failure, and a JSON null all become an empty object, so
        // callers never get null.
        if (!file.toFile().exists()) return new JsonObject();
        try (FileReader r = new FileReader(file.toFile())) {
            JsonObject obj = GSON.fromJson(r, JsonObject.class);
            return obj != null ? obj : new JsonObject();
        } catch (Exception e) {
            System.err.println("[Portalium] Failed to read last dimension store: " + e.getMessage());
            return new JsonObject();
        }
    }
}
