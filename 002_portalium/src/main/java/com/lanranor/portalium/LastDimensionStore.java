/*
 * Keeps each player's last dimension in a JSON file in the world root: DimensionManager saves on
 * dimension change and respawn, loads one entry at login and loads all entries at startup. Every
 * call goes through readRaw, which turns a missing, empty or unreadable file into an empty object,
 * so reads then find no entry instead of failing.
 */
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

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Saves and loads a per-player "last dimension" map to
 * portalium_last_dim.json in the root of the world folder.
 *
 * Format:
 * {
 *   "players": {
 *     "<uuid>": "minecraft:nether",
 *     ...
 *   }
 * }
 */
public class LastDimensionStore {

    private static final Gson GSON = new Gson();
    private static final String FILE_NAME = "portalium_last_dim.json";

    // ── Write ────────────────────────────────────────────────────────────────

    public static void save(MinecraftServer server, UUID playerUuid, ResourceKey<Level> dimension) {
        // Each save reads the whole file and rewrites it, one read and one write per dimension
        // change or respawn.
        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        // When the file could not be read, root starts empty and the write below replaces the file
        // with only this player's entry.
        JsonObject root = readRaw(file);

        JsonObject players = root.has("players")
                ? root.getAsJsonObject("players")
                : new JsonObject();

        // Stores the UUID in its standard string form with the namespaced dimension id; an
        // existing entry for the same player is replaced.
        players.addProperty(playerUuid.toString(), dimension.location().toString());
        root.add("players", players);

        // FileWriter truncates the file before Gson writes to it, and a failed write is only
        // logged.
        try (FileWriter w = new FileWriter(file.toFile())) {
            GSON.toJson(root, w);
        } catch (IOException e) {
            System.err.println("[Portalium] Failed to save last dimension: " + e.getMessage());
        }
    }

    // ── Read ─────────────────────────────────────────────────────────────────

    public static ResourceKey<Level> load(MinecraftServer server, UUID playerUuid) {
        JsonObject root = readRaw(server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME));
        if (!root.has("players")) return null;
        JsonObject players = root.getAsJsonObject("players");
        String uuidKey = playerUuid.toString();
        if (!players.has(uuidKey)) return null;
        try {
            // tryParse gives null for a malformed id, and a value that makes getAsString throw is
            // caught; both cases return null.
            ResourceLocation loc = ResourceLocation.tryParse(players.get(uuidKey).getAsString());
            return loc != null ? ResourceKey.create(Registries.DIMENSION, loc) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns every dimension that any player was last seen in. Used at startup. */
    public static Set<ResourceKey<Level>> loadAll(MinecraftServer server) {
        Set<ResourceKey<Level>> result = new HashSet<>();
        JsonObject root = readRaw(server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME));
        if (!root.has("players")) return result;
        JsonObject players = root.getAsJsonObject("players");
        // An entry that fails to parse is skipped so it does not hide the rest; players sharing a
        // dimension collapse into one set element.
        for (String uuid : players.keySet()) {
            try {
                ResourceLocation loc = ResourceLocation.tryParse(players.get(uuid).getAsString());
                if (loc != null) result.add(ResourceKey.create(Registries.DIMENSION, loc));
            } catch (Exception ignored) {}
        }
        return result;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static JsonObject readRaw(Path file) {
        // A missing file is the normal case before any save and is not logged.
        if (!file.toFile().exists()) return new JsonObject();
        try (FileReader r = new FileReader(file.toFile())) {
            JsonObject obj = GSON.fromJson(r, JsonObject.class);
            // Gson yields null for an empty file, which also becomes an empty object.
            return obj != null ? obj : new JsonObject();
        } catch (Exception e) {
            System.err.println("[Portalium] Failed to read last dimension store: " + e.getMessage());
            return new JsonObject();
        }
    }
}
