/*
 * Exercises the dormancy mod end to end with the mod initialized once for the class. Each test
 * starts a server over a fresh world, joins Alex in OVERWORLD, then moves him, fires callbacks or
 * ticks. It checks DimensionManager.isDormant, the server's world list or the last-dimension file.
 * The settings load once and persist across tests, so a test that rewrites them must restore the
 * two-second delay. An empty dimension goes dormant after STARTUP plus DELAY ticks, 80 here.
 */
package com.lanranor.portalium;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the mod through the stand-in server as Fabric would. Fabric Loader initializes the mod
 * once, here with config/portalium.properties setting a delay of 2 seconds: 40 ticks.
 */
class PortaliumTest {

    static final class_5321<class_1937> OVERWORLD = class_1937.field_25179, NETHER = class_1937.field_25180, END = class_1937.field_25181;
    /** The 40 startup ticks and the 40 ticks of delay that the settings give. */
    static final int STARTUP = 40, DELAY = 40;

    @TempDir
    static Path gameDir;
    /**
     * A new world directory per test keeps the store file from carrying over.
     */
    @TempDir
    Path world;
    MinecraftServer server;
    final class_3222 alex = new class_3222("Alex");

    @BeforeAll
    static void initialize() throws IOException {
        // Set first because getConfigDir, and the settings file the mod reads, resolve under the
        // game directory.
        FabricLoader.getInstance().setGameDir(gameDir);
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("portalium.properties"), "unloadDelaySeconds=2\n");
        new Portalium().onInitialize();
    }

    /** Starts a server over the world and joins Alex in the overworld. */
    void start() {
        server = new MinecraftServer(world);
        server.start();
        server.join(alex, OVERWORLD);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    static boolean dormant(class_5321<class_1937> key) {
        return DimensionManager.isDormant(key);
    }

    List<class_3218> worlds() {
        List<class_3218> worlds = new ArrayList<>();
        server.method_3738().forEach(worlds::add);
        return worlds;
    }

    /**
     * Rewrites the settings file, reloads it and returns the delay the config settled on after
     * clamping or defaulting.
     */
    static int loadSettings(String value) throws IOException {
        Files.writeString(gameDir.resolve("config/portalium.properties"), "unloadDelaySeconds=" + value + "\n");
        PortaliumConfig.load();
        return PortaliumConfig.unloadDelaySeconds();
    }

    @Test
    void theSettingsFileSetsTheDelay() {
        start();
        // Two seconds give 40 ticks, so END, empty since start, is awake at tick 79 and dormant at
        // tick 80.
        tick(STARTUP + 39);
        assertFalse(dormant(END));
        tick(1);
        assertTrue(dormant(END));
    }

    @Test
    void settingsOutOfRangeAreClampedNonNumbersGiveTheDefaultAndTheFileIsWrittenBack() throws IOException {
        try {
            // 999 is above the range and comes back as 300, which the reload also writes to the
            // file.
            assertEquals(300, loadSettings("999"));
            assertTrue(Files.readString(gameDir.resolve("config/portalium.properties")).contains("unloadDelaySeconds=300"));
            // A value that is not a number gives the default of 8.
            assertEquals(8, loadSettings("soon"));
        } finally {
            // Restores two seconds so the other tests, sharing the static settings, still see
            // 40-tick delays.
            loadSettings("2");
        }
    }

    @Test
    void aDormantWorldLeavesTheWorldListUntilWoken() {
        start();
        class_3218 nether = server.method_3847(NETHER);
        tick(STARTUP + DELAY);
        assertTrue(dormant(NETHER));
        assertFalse(worlds().contains(nether));
        // Lookup by key still returns the same world object though the list omits it.
        assertSame(nether, server.method_3847(NETHER));
        long frozen = nether.getTime();
        tick(5);
        assertEquals(frozen, nether.getTime());
        server.changeWorld(alex, NETHER);
        assertTrue(worlds().contains(nether));
        tick(1);
        // Waking left the time at frozen, so one tick gives frozen plus one.
        assertEquals(frozen + 1, nether.getTime());
    }

    @Test
    void startupCleanupSchedulesEmptyDimensionsButNotRecordedOnes() throws IOException {
        // A record for another player naming the nether keeps startup cleanup from scheduling
        // NETHER.
        Files.writeString(world.resolve("portalium_last_dim.json"),
                "{\"players\":{\"" + UUID.randomUUID() + "\":\"minecraft:the_nether\"}}");
        start();
        tick(STARTUP + DELAY - 1);
        assertFalse(dormant(END));
        tick(1);
        assertTrue(dormant(END));
        assertFalse(dormant(NETHER));
    }

    @Test
    void theLastPlayerLeavingSchedulesDormancyAndComingBackCancelsIt() {
        start();
        server.changeWorld(alex, NETHER);
        tick(STARTUP);
        // At tick 40 NETHER empties and its 40-tick timer starts; returning at tick 79 cancels it.
        server.changeWorld(alex, OVERWORLD);
        tick(DELAY - 1);
        assertFalse(dormant(NETHER));
        server.changeWorld(alex, NETHER);
        tick(DELAY);
        assertFalse(dormant(NETHER));
        // Disconnecting empties NETHER again and starts a new 40-tick timer.
        server.disconnect(alex);
        tick(DELAY - 1);
        assertFalse(dormant(NETHER));
        tick(1);
        assertTrue(dormant(NETHER));
    }

    @Test
    void aChangeOfWorldRecordsTheDestinationAndWakesIt() throws IOException {
        start();
        tick(STARTUP + DELAY);
        // Moving to the dormant NETHER wakes it and writes a store file holding only Alex's id
        // mapped to the nether's id.
        server.changeWorld(alex, NETHER);
        assertFalse(dormant(NETHER));
        assertEquals("{\"players\":{\"" + alex.method_5667() + "\":\"minecraft:the_nether\"}}",
                Files.readString(world.resolve("portalium_last_dim.json")));
    }

    @Test
    void respawnWakesTheRespawnDimension() {
        alex.setSpawnDimension(NETHER);
        start();
        tick(STARTUP + DELAY);
        // The spawn dimension was set before start, so respawning wakes NETHER and records it as
        // Alex's last dimension.
        server.respawn(alex);
        assertFalse(dormant(NETHER));
        assertEquals(NETHER, LastDimensionStore.load(server, alex.method_5667()));
    }

    @Test
    void joiningWakesTheRecordedLastDimension() {
        start();
        server.changeWorld(alex, NETHER);
        // Alex's record now names NETHER, which then empties and goes dormant by tick 80.
        server.disconnect(alex);
        tick(STARTUP + DELAY);
        assertTrue(dormant(NETHER));
        server.join(alex, NETHER);
        assertFalse(dormant(NETHER));
    }

    @Test
    void standingInAPortalWakesItsDimension() {
        start();
        tick(STARTUP + DELAY);
        class_2338 feet = alex.method_24515();
        // Setting the field_10316 state where feet points wakes NETHER within one tick while END
        // stays dormant; field_10027 then wakes END.
        server.method_3847(OVERWORLD).setBlockState(feet, class_2246.field_10316.getDefaultState());
        tick(1);
        assertFalse(dormant(NETHER));
        assertTrue(dormant(END));
        server.method_3847(OVERWORLD).setBlockState(feet, class_2246.field_10027.getDefaultState());
        tick(1);
        assertFalse(dormant(END));
    }

    @Test
    void stoppingWakesEveryDimensionAndAfterStopNoEventActs() {
        start();
        tick(STARTUP + DELAY);
        // Only the stopping callback is invoked; it wakes every dimension, so all three worlds are
        // listed again.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        assertFalse(dormant(NETHER));
        assertEquals(3, worlds().size());
        // After stop, the moves and ticks below neither record Alex nor put NETHER to sleep.
        server.stop();
        server.changeWorld(alex, NETHER);
        server.changeWorld(alex, OVERWORLD);
        tick(STARTUP + DELAY);
        assertFalse(dormant(NETHER));
        assertFalse(Files.exists(world.resolve("portalium_last_dim.json")));
    }

    @Test
    void theOverworldAndDimensionsWithForcedChunksStayAwake() {
        start();
        // An entry added to the set method_17984 returns keeps NETHER awake though empty;
        // OVERWORLD also stays awake, and by tick 160 only END is dormant.
        server.method_3847(NETHER).method_17984().add(0L);
        server.disconnect(alex);
        tick(STARTUP + 3 * DELAY);
        assertFalse(dormant(OVERWORLD));
        assertFalse(dormant(NETHER));
        assertTrue(dormant(END));
    }

    @Test
    void aFailedSaveLeavesTheWorldAwake() {
        start();
        // NETHER's save throws, so it stays awake, while END still goes dormant.
        server.method_3847(NETHER).saveError = new IllegalStateException("disk full");
        tick(STARTUP + DELAY);
        assertFalse(dormant(NETHER));
        assertTrue(dormant(END));
    }

    @Test
    void theStoreKeepsOtherPlayersSkipsBadIdsAndReadsUnreadableFilesAsEmpty() throws IOException {
        // The server is never started: the store works on the world folder alone.
        server = new MinecraftServer(world);
        Path file = world.resolve("portalium_last_dim.json");
        assertTrue(LastDimensionStore.loadAll(server).isEmpty());
        for (String unreadable : List.of("", "{broken")) {
            Files.writeString(file, unreadable);
            assertTrue(LastDimensionStore.loadAll(server).isEmpty());
        }
        UUID other = UUID.randomUUID();
        Files.writeString(file, "{\"players\":{\"" + other + "\":\"Not An Id\"}}");
        // A value that is not a valid id is skipped, so load gives null for that player.
        assertNull(LastDimensionStore.load(server, other));
        LastDimensionStore.save(server, alex.method_5667(), END);
        // Saving Alex leaves loadAll with only his END, while the file keeps the other player's
        // entry.
        assertEquals(Set.of(END), LastDimensionStore.loadAll(server));
        assertTrue(Files.readString(file).contains(other.toString()));
    }
}
