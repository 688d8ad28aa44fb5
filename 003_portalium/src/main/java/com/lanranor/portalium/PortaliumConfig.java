/*
 * Loads the unload delay from a properties file in the Fabric config directory, clamps it, and
 * writes the file back, which creates it when it is absent. The value lives in a static field read
 * through unloadDelaySeconds, so load must run before any dimension is scheduled; until then the
 * default of 8 is returned.
 */
package com.lanranor.portalium;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public class PortaliumConfig {

    private static final String FILE_NAME = "portalium.properties";
    private static final int DEFAULT_UNLOAD_DELAY = 8;

    private static int unloadDelaySeconds = DEFAULT_UNLOAD_DELAY;

    /** Seconds to wait after a dimension is empty before making it dormant. Range: 1–300. */
    public static int unloadDelaySeconds() {
        return unloadDelaySeconds;
    }

    public static void load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Properties props = new Properties();

        // A missing or unreadable file leaves props empty, so parse returns the default.
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                props.load(r);
            } catch (IOException e) {
                System.err.println("[Portalium] Failed to read portalium.properties, using defaults: " + e.getMessage());
            }
        }

        unloadDelaySeconds = parse(props.getProperty("unloadDelaySeconds"), DEFAULT_UNLOAD_DELAY, 1, 300);

        // Write back so the file always reflects clamped values with a comment
        props.setProperty("unloadDelaySeconds", Integer.toString(unloadDelaySeconds));
        // The write also happens after a read failure, so the file then holds the default value.
        try (Writer w = Files.newBufferedWriter(file)) {
            props.store(w,
                "Portalium - unloadDelaySeconds: seconds after all players leave a dimension "
                + "before it goes dormant (1-300, default " + DEFAULT_UNLOAD_DELAY + "). "
                + "The overworld never goes dormant.");
        } catch (IOException e) {
            System.err.println("[Portalium] Failed to write portalium.properties: " + e.getMessage());
        }
    }

    private static int parse(String value, int fallback, int min, int max) {
        // For example, null or "abc" gives the fallback of 8, "500" clamps to 300, and " 0 " is
        // trimmed and clamped to 1.
        if (value == null) return fallback;
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
