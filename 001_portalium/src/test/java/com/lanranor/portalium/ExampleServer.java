package com.lanranor.portalium;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.NeoForge;

/** The example: the stand-in host loads the mod as NeoForge does and runs a short session. */
public class ExampleServer {

    /** A server over the world folder, with the mod loaded as the loader loads it. */
    public static MinecraftServer load(Path world) {
        new Portalium(BusBuilder.builder().build(), new ModContainer(world.resolve("serverconfig")));
        // The loader registers every @EventBusSubscriber class of the mod.
        NeoForge.EVENT_BUS.register(DimensionManager.class);
        NeoForge.EVENT_BUS.register(ServerTickHandler.class);
        return new MinecraftServer(world);
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = load(Files.createDirectories(Path.of(args[0], "world")));
        ServerPlayer alex = new ServerPlayer("Alex");
        server.start();
        server.login(alex, Level.OVERWORLD);
        server.changeDimension(alex, Level.NETHER);
        server.changeDimension(alex, Level.OVERWORLD);
        System.out.println("Alex went to the Nether and back; Nether dormant: " + DimensionManager.isDormant(Level.NETHER));
        int ticks = 0;
        while (!DimensionManager.isDormant(Level.NETHER) && ticks < 10_000) {
            server.tick();
            ticks++;
        }
        System.out.println("After " + ticks + " ticks; Nether dormant: " + DimensionManager.isDormant(Level.NETHER));
        server.changeDimension(alex, Level.NETHER);
        System.out.println("Alex travelled to the Nether; Nether dormant: " + DimensionManager.isDormant(Level.NETHER));
        server.stop();
    }
}
