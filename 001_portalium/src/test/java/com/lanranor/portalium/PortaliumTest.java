/*
 * Exercises the dormancy mod end to end. Each test loads the mod over a fresh temporary world,
 * starts a server with Alex in the overworld, then moves players, posts events or ticks. It then
 * checks DimensionManager.isDormant, the server's level list or the last-dimension file. A
 * dimension left empty goes dormant after STARTUP plus DELAY ticks, 200 by default, so tests tick
 * to one short of a threshold and then one more to pin the exact tick.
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

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod through the stand-in server as NeoForge would. Default delay: 160 ticks. */
class PortaliumTest {

    /** The 40 startup ticks and the default 160 ticks of delay. */
    static final int STARTUP = 40, DELAY = 160;

    /**
     * JUnit makes a new directory for each test, so neither the settings file nor
     * portalium_last_dim.json carries over between tests.
     */
    @TempDir
    Path world;
    MinecraftServer server;
    final ServerPlayer alex = new ServerPlayer("Alex");

    /** Loads the mod over the world with the given settings, starts the server, logs Alex in to the overworld. */
    void start(String settings) throws IOException {
        // With null, no settings file is written and the mod runs on its defaults; otherwise the
        // TOML must exist before load, which points the mod's config at serverconfig under the
        // world.
        if (settings != null) {
            Files.writeString(Files.createDirectories(world.resolve("serverconfig")).resolve("portalium-server.toml"), settings);
        }
        server = ExampleServer.load(world);
        server.start();
        server.login(alex, Level.OVERWORLD);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    static boolean dormant(ResourceKey<Level> key) {
        return DimensionManager.isDormant(key);
    }

    /**
     * Copies what getAllLevels yields so tests can use contains and size; a dormant level is
     * absent because the server iterates the filtered level map.
     */
    List<ServerLevel> levels() {
        List<ServerLevel> levels = new ArrayList<>();
        server.getAllLevels().forEach(levels::add);
        return levels;
    }

    @Test
    void settingsSetTheDelayAndTheOverworldMultiplier() throws IOException {
        // One second gives a 20-tick delay, and the multiplier doubles it to 40 ticks for the
        // overworld only.
        start("[general]\nunloadDelaySeconds = 1\noverworldDelayMultiplier = 2\n");
        tick(STARTUP);
        // At tick 40 the overworld empties and its timer starts, while the end has been empty
        // since start.
        server.changeDimension(alex, Level.NETHER);
        tick(19);
        assertFalse(dormant(Level.END));
        tick(1);
        // END went dormant at tick 60: 40 startup ticks plus the 20-tick delay.
        assertTrue(dormant(Level.END));
        tick(19);
        assertFalse(dormant(Level.OVERWORLD));
        tick(1);
        // The overworld went dormant at tick 80, 40 ticks after Alex left, twice the 20-tick
        // delay.
        assertTrue(dormant(Level.OVERWORLD));
    }

    @Test
    void aDormantLevelLeavesTheLevelListUntilWoken() throws IOException {
        start(null);
        ServerLevel nether = server.getLevel(Level.NETHER);
        tick(STARTUP + DELAY);
        assertTrue(dormant(Level.NETHER));
        assertFalse(levels().contains(nether));
        // Lookup by key still returns the same level object, even though the list leaves it out.
        assertSame(nether, server.getLevel(Level.NETHER));
        long frozen = nether.getGameTime();
        tick(5);
        // No tick reached the dormant level over five server ticks, so its game time stayed put.
        assertEquals(frozen, nether.getGameTime());
        server.changeDimension(alex, Level.NETHER);
        assertTrue(levels().contains(nether));
        // The time is read again after waking because waking can change it, as the unload test
        // shows by copying the overworld's times.
        long woken = nether.getGameTime();
        tick(1);
        assertEquals(woken + 1, nether.getGameTime());
    }

    @Test
    void startupCleanupSchedulesEmptyDimensionsButNotRecordedOnes() throws IOException {
        // A record for another player naming the nether keeps startup cleanup from scheduling it,
        // though nobody is in it.
        Files.writeString(world.resolve("portalium_last_dim.json"),
                "{\"players\":{\"" + UUID.randomUUID() + "\":\"minecraft:the_nether\"}}");
        start(null);
        tick(STARTUP + DELAY - 1);
        assertFalse(dormant(Level.END));
        tick(1);
        assertTrue(dormant(Level.END));
        assertFalse(dormant(Level.NETHER));
    }

    @Test
    void theLastPlayerLeavingSchedulesDormancyAndComingBackCancelsIt() throws IOException {
        start(null);
        server.changeDimension(alex, Level.NETHER);
        tick(STARTUP);
        // At tick 40 the nether empties and its 160-tick timer starts.
        server.changeDimension(alex, Level.OVERWORLD);
        tick(DELAY - 1);
        assertFalse(dormant(Level.NETHER));
        // Returning at tick 199, one tick before the timer fires, cancels it, so the next 160
        // ticks leave the nether awake.
        server.changeDimension(alex, Level.NETHER);
        tick(DELAY);
        assertFalse(dormant(Level.NETHER));
        // Logging out empties the nether as moving away did, starting a fresh 160-tick timer.
        server.logout(alex);
        tick(DELAY - 1);
        assertFalse(dormant(Level.NETHER));
        tick(1);
        assertTrue(dormant(Level.NETHER));
    }

    @Test
    void aChangeOfDimensionRecordsTheDestinationAndWakesIt() throws IOException {
        start(null);
        tick(STARTUP + DELAY);
        // The event is posted on the bus without moving Alex, so the handler alone must wake the
        // nether and write the record.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(alex, Level.OVERWORLD, Level.NETHER));
        assertFalse(dormant(Level.NETHER));
        assertEquals("{\"players\":{\"" + alex.getUUID() + "\":\"minecraft:the_nether\"}}",
                Files.readString(world.resolve("portalium_last_dim.json")));
    }

    @Test
    void travelWakesTheDestinationBeforeTheMove() throws IOException {
        start(null);
        tick(STARTUP + DELAY);
        // Only the travel event is posted and Alex never arrives, so the wake comes from the event
        // itself.
        NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(alex, Level.NETHER));
        assertFalse(dormant(Level.NETHER));
    }

    @Test
    void respawnWakesTheRespawnDimension() throws IOException {
        alex.setRespawnPosition(Level.NETHER);
        start(null);
        tick(STARTUP + DELAY);
        server.respawn(alex);
        assertFalse(dormant(Level.NETHER));
        // Respawning also records the nether as Alex's last dimension.
        assertEquals(Level.NETHER, LastDimensionStore.load(server, alex.getUUID()));
    }

    @Test
    void loginWakesTheRecordedLastDimension() throws IOException {
        start(null);
        server.changeDimension(alex, Level.NETHER);
        server.logout(alex);
        tick(STARTUP + DELAY);
        assertTrue(dormant(Level.NETHER));
        server.login(alex, Level.NETHER);
        assertFalse(dormant(Level.NETHER));
    }

    @Test
    void loginWithNoRecordWakesTheLevelJoined() throws IOException {
        start(null);
        // Bo keeps the nether occupied, so the overworld is not the last awake level and can go
        // dormant once Alex logs out.
        server.login(new ServerPlayer("Bo"), Level.NETHER);
        server.logout(alex);
        tick(STARTUP + 3 * DELAY);
        assertTrue(dormant(Level.OVERWORLD));
        server.login(alex, Level.OVERWORLD);
        assertFalse(dormant(Level.OVERWORLD));
    }

    @Test
    void standingInAPortalWakesItsDimension() throws IOException {
        start(null);
        tick(STARTUP + DELAY);
        // A nether portal block at Alex's feet wakes the nether within one tick while the end
        // stays dormant, so the check runs during the tick and per portal kind.
        server.overworld().setBlockAndUpdate(alex.blockPosition(), Blocks.NETHER_PORTAL.defaultBlockState());
        tick(1);
        assertFalse(dormant(Level.NETHER));
        assertTrue(dormant(Level.END));
        server.overworld().setBlockAndUpdate(alex.blockPosition(), Blocks.END_PORTAL.defaultBlockState());
        tick(1);
        assertFalse(dormant(Level.END));
    }

    @Test
    void afterStopNoEventActsUntilTheNextStart() throws IOException {
        start(null);
        // After stop, the moves and ticks below would otherwise record Alex and put the nether to
        // sleep.
        server.stop();
        server.changeDimension(alex, Level.NETHER);
        server.changeDimension(alex, Level.OVERWORLD);
        tick(STARTUP + DELAY);
        assertFalse(dormant(Level.NETHER));
        assertFalse(Files.exists(world.resolve("portalium_last_dim.json")));
    }

    @Test
    void theLastActiveDimensionIsNeverMadeDormant() throws IOException {
        start(null);
        tick(STARTUP + DELAY);
        // By tick 200 the nether and end are dormant, so with Alex gone the overworld is the only
        // awake level, and 480 more empty ticks leave it awake.
        server.logout(alex);
        tick(3 * DELAY);
        assertFalse(dormant(Level.OVERWORLD));
    }

    @Test
    void goingDormantPostsUnloadAndResetsTimesAndWakingPostsLoadAndTakesTheOverworldTimes() throws IOException {
        List<String> events = new ArrayList<>();
        // Listeners go on before start so every load and unload the mod posts is caught.
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, e -> events.add("unload " + e.getLevel().dimension().location()));
        NeoForge.EVENT_BUS.addListener(LevelEvent.Load.class, e -> events.add("load " + e.getLevel().dimension().location()));
        start(null);
        ServerLevel end = server.getLevel(Level.END);
        tick(STARTUP + DELAY);
        assertEquals(List.of("unload minecraft:the_nether", "unload minecraft:the_end"), events);
        // Going dormant saved the end once and reset its game time and day time to zero; the two
        // unloads arrived nether first, at tick 200.
        assertEquals(1, end.saves);
        assertEquals(0, end.getGameTime());
        assertEquals(0, end.getDayTime());
        server.changeDimension(alex, Level.END);
        assertEquals("load minecraft:the_end", events.get(2));
        // Waking posted a load and copied the overworld's game time and day time to the end.
        assertEquals(server.overworld().getGameTime(), end.getGameTime());
        assertEquals(server.overworld().getDayTime(), end.getDayTime());
    }

    @Test
    void aFailedSaveLeavesTheLevelAwake() throws IOException {
        start(null);
        // The nether's save throws, so it stays awake; the end going dormant shows one failure
        // does not stop the other level.
        server.getLevel(Level.NETHER).saveError = new IllegalStateException("disk full");
        tick(STARTUP + DELAY);
        assertFalse(dormant(Level.NETHER));
        assertTrue(dormant(Level.END));
    }

    @Test
    void theStoreKeepsOtherPlayersSkipsBadIdsAndReadsUnreadableFilesAsEmpty() throws IOException {
        // The server is built but never started: the store works on the world folder alone.
        server = ExampleServer.load(world);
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
        LastDimensionStore.save(server, alex.getUUID(), Level.END);
        // After saving Alex, loadAll holds only his END with the bad entry still skipped, while
        // the file keeps the other player's entry.
        assertEquals(Set.of(Level.END), LastDimensionStore.loadAll(server));
        assertTrue(Files.readString(file).contains(other.toString()));
    }
}
