/*
 * Keeps each player's last dimension in a JSON file in the world's root folder, as an object whose
 * players object maps UUID strings to dimension identifier strings. Every save reads the whole
 * file, sets one entry and writes the file back, and each lookup reads it fresh. readRaw turns a
 * missing, empty or unreadable file into an empty object, so callers get null or an empty set
 * instead of an error.
 */
package com.lanranor.portalium;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class LastDimensionStore {

    private static final Gson GSON = new Gson();
    private static final String FILE_NAME = "portalium_last_dim.json";

    /** Save a player's last known dimension to the world save directory. */
    public static void save(MinecraftServer server, UUID playerUuid, ResourceKey<Level> dimension) {
        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        JsonObject root = readRaw(file);
        // A file without a players object starts a new one, and other top-level keys are written
        // back unchanged.
        JsonObject players = root.has("players") ? root.getAsJsonObject("players") : new JsonObject();
        players.addProperty(playerUuid.toString(), dimension.identifier().toString());
        root.add("players", players);
        // An I/O failure is logged and the record is lost; the caller is not told.
        try (FileWriter w = new FileWriter(file.toFile())) {
            GSON.toJson(root, w);
        } catch (IOException e) {
            System.err.println("[Portalium] Failed to save last dimension: " + e.getMessage());
        }
    }

    /** Load a single player's last known dimension. */
    public static ResourceKey<Level> load(MinecraftServer server, UUID playerUuid) {
        JsonObject root = readRaw(server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME));
        // Null means there is no usable record: no file, no players object, no entry for this
        // UUID, or a value that is not a valid identifier.
        if (!root.has("players")) return null;
        JsonObject players = root.getAsJsonObject("players");
        String uuidKey = playerUuid.toString();
        if (!players.has(uuidKey)) return null;
        return parseDimension(players.get(uuidKey));
    }

    /** Load all last-known dimensions for all recorded players (used at startup). */
    public static Set<ResourceKey<Level>> loadAll(MinecraftServer server) {
        Set<ResourceKey<Level>> result = new HashSet<>();
        JsonObject root = readRaw(server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME));
        if (!root.has("players")) return result;
        JsonObject players = root.getAsJsonObject("players");
        for (String uuid : players.keySet()) {
            ResourceKey<Level> dim = parseDimension(players.get(uuid));
            // Entries that fail to parse are skipped, so one bad value does not hide the others.
            if (dim != null) result.add(dim);
        }
        return result;
    }

    private static JsonObject readRaw(Path file) {
        if (!file.toFile().exists()) return new JsonObject();
        try (FileReader r = new FileReader(file.toFile())) {
            JsonObject obj = GSON.fromJson(r, JsonObject.class);
            // Gson yields null for an empty file, which is turned into an empty object just like a
            // missing file.
            return obj != null ? obj : new JsonObject();
        } catch (Exception e) {
            System.err.println("[Portalium] Failed to read last dimension store: " + e.getMessage());
            return new JsonObject();
        }
    }

    private static ResourceKey<Level> parseDimension(JsonElement element) {
        try {
            // getAsString throws for a non-string value such as an object; that case and an
            // unparseable identifier both give null.
            var loc = Identifier.tryParse(element.getAsString());
            if (loc == null) return null;
            return ResourceKey.create(Registries.DIMENSION, loc);
        } catch (Exception e) {
            return null;
        }
    }
}
