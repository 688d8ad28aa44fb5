/*
 * Runs a short session. It points Fabric Loader at a game folder from the first argument,
 * initializes the mod and starts a server over that folder's world. It moves Alex to field_25180
 * and back, ticks until that level is dormant, then moves him there again, printing the dormant
 * flag at each step.
 */
package com.lanranor.portalium;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** The example: the stand-in host loads the mod as Fabric Loader does and runs a short session. */
public class ExampleServer {

    public static void main(String[] args) throws IOException {
        Path gameDir = Files.createDirectories(Path.of(args[0]));
        // Set before onInitialize so the config the mod reads resolves under this game folder.
        FabricLoader.getInstance().setGameDir(gameDir);
        // Fabric Loader calls the "main" entrypoint of fabric.mod.json.
        new Portalium().onInitialize();
        MinecraftServer server = new MinecraftServer(Files.createDirectories(gameDir.resolve("world")));
        class_3222 alex = new class_3222("Alex");
        server.start();
        server.join(alex, class_1937.field_25179);
        server.changeWorld(alex, class_1937.field_25180);
        server.changeWorld(alex, class_1937.field_25179);
        System.out.println("Alex went to the Nether and back; Nether dormant: " + DimensionManager.isDormant(class_1937.field_25180));
        int ticks = 0;
        // The 10,000-tick cap ends the loop even if the level never goes dormant.
        while (!DimensionManager.isDormant(class_1937.field_25180) && ticks < 10_000) {
            server.tick();
            ticks++;
        }
        System.out.println("After " + ticks + " ticks; Nether dormant: " + DimensionManager.isDormant(class_1937.field_25180));
        server.changeWorld(alex, class_1937.field_25180);
        System.out.println("Alex went to the Nether again; Nether dormant: " + DimensionManager.isDormant(class_1937.field_25180));
        server.stop();
    }
}
