/*
 * Starts the plug-in in a fresh server folder before each test and drives it only through console
 * lines. The tests then check what the server prints, the blocks and entities of its world, the
 * rows of the plug-in's SQLite file and the PNG files of drawn maps. One test stops and restarts
 * the server on the same folder to see what survives, then starts another on a broken folder.
 */
package de.evlelio.rplace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.bukkit.Server;
import org.bukkit.map.MapPalette;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server, as its console lines do.
 */
class RPlaceTest {

    @TempDir
    Path dir;
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Each test gets its own temporary folder, so the database and the map files start empty.
        server = start(dir);
    }

    @AfterEach
    void stop() {
        // After the restart test this stops the last server started, the one on the broken folder.
        server.stop();
    }

    private static Server start(Path folder) throws Exception {
        Server server = new Server(folder.toFile());
        // Loads the plug-in from the test classpath through its plugin.yml, as the console host
        // does from a jar.
        server.getPluginManager().load(RPlaceTest.class.getClassLoader(), RPlaceTest.class.getResource("/plugin.yml"));
        return server;
    }

    /** Carries out console lines and returns what they print. */
    private String run(String... lines) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The server prints to System.out, so the stream is swapped for the duration of the lines;
        // the finally block puts it back even when a line throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) server.run(line);
        } finally {
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /** An admin, who may also paint, sets the canvas 0..9 x 0..9 at y 64 with the wand. */
    private void canvas() {
        // The admin holds both permissions so one player can both set the canvas and paint;
        // corners 0 and 9 give a 10 by 10 canvas with its centre at 5, 5.
        run("join admin rplace.admin rplace.use", "admin /rplace", "admin left 0 64 0", "admin right 9 64 9");
    }

    /** Rows of the plug-in's database: the first column to the second. */
    private Map<String, String> query(String sql) throws SQLException {
        Map<String, String> rows = new HashMap<>();
        // Opens its own connection to the file the plug-in writes; rows that share a first column
        // overwrite each other in the map.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("plugins/rPlace/rplace.db"));
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) rows.put(rs.getString(1), rs.getString(2));
        }
        return rows;
    }

    private int mapPixel(int mapId, int x, int y) throws IOException {
        // Masking with 0xFFFFFF drops the alpha byte that getRGB includes, leaving plain 0xRRGGBB.
        return ImageIO.read(dir.resolve("maps/" + mapId + ".png").toFile()).getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void rplaceGivesTheWandToAdminsOnly() {
        // The last line has no player name, so /rplace runs from the console, which the plug-in
        // refuses.
        String out = run("join alice rplace.admin", "alice /rplace", "alice info", "join bob rplace.use", "bob /rplace", "/rplace");
        assertTrue(out.contains("Slot 0: STICK \"rPlace Selektions-Stab\""));
        assertTrue(out.contains("[bob] Du hast keine Berechtigung dafür."));
        assertFalse(out.contains("[bob] Selektions-Stab erhalten!"));
        // The leading newline means the refusal stands as a console line of its own, not inside a
        // player message.
        assertTrue(out.contains("\nNur für Spieler."));
    }

    @Test
    void wandClicksSetTheWhiteCanvasAndSaveItsBounds() throws SQLException {
        String out = run("join admin rplace.admin", "admin /rplace", "admin left 0 64 0", "admin right 9 64 9");
        assertTrue(out.contains("Ecke 1 gesetzt: 0, 64, 0") && out.contains("Canvas gesetzt! Region: 10x10 in Welt 'world'"));
        // Block 10 64 9 lies one past the 0..9 range, so it stays air.
        assertEquals("WHITE_CONCRETE\nWHITE_CONCRETE\nAIR\n", run("block 0 64 0", "block 9 64 9", "block 10 64 9"));
        assertEquals(Map.of("world", "world", "minX", "0", "maxX", "9", "minZ", "0", "maxZ", "9", "y", "64"),
                query("SELECT key, value FROM meta"));
    }

    @Test
    void enterSwapsInventoryAndFlightAndLeaveGivesThemBack() {
        assertTrue(run("join bob rplace.use", "bob /placeenter").contains("Es wurde noch kein Canvas gesetzt."));
        canvas();
        String inside = run("admin /placeenter", "admin info", "admin /placeenter");
        // Entering puts the player over the centre at 5, 5 and three blocks above the canvas at y
        // 64, looking straight down with pitch 90.
        assertTrue(inside.contains("5.0 67.0 5.0 (yaw 0.0, pitch 90.0), fliegt true, darf fliegen true"));
        assertTrue(inside.contains("Slot 8: PURPLE_CONCRETE \"Purple\"") && !inside.contains("STICK"));
        assertTrue(inside.contains("Du bist bereits im Canvas-Modus."));
        String left = run("admin /placeleave", "admin info", "admin /placeleave");
        assertTrue(left.contains("fliegt false, darf fliegen false") && left.contains("Slot 0: STICK"));
        assertFalse(left.contains("CONCRETE"));
        assertTrue(left.contains("Du bist nicht im Canvas-Modus."));
    }

    @Test
    void rightClickPaintsOnceAndStoresThePixelThenTheCooldownHolds() throws Exception {
        canvas();
        // Bob holds slot 2, red concrete, and right-clicks the canvas block at x 3, z 4.
        run("join bob rplace.use", "bob /placeenter", "bob slot 2", "bob right 3 64 4");
        assertEquals("RED_CONCRETE\n", run("block 3 64 4"));
        assertEquals(Map.of("3,4", "RED_CONCRETE bob"), query("SELECT x || ',' || z, material || ' ' || player FROM pixels"));
        // A few milliseconds of the cooldown pass before the second try, yet the message still
        // reads 1:00.
        Thread.sleep(5);
        // The left click and the second right click must neither break the red block nor build on
        // top of it.
        String out = run("bob slot 1", "bob right 3 64 4", "bob left 3 64 4", "bob right 3 64 4");
        assertTrue(out.contains("[bob] Warte noch 1:00 bis zum nächsten Block."));
        // Nothing is painted, broken or built on top while the cooldown runs.
        assertEquals("RED_CONCRETE\nAIR\n", run("block 3 64 4", "block 3 65 4"));
        // Another player's colour replaces the stored one.
        run("join eve rplace.use", "eve /placeenter", "eve slot 3", "eve right 3 64 4");
        // Eve has a cooldown of her own, so her blue click succeeds, and the key on x and z leaves
        // a single row.
        assertEquals(Map.of("1", "BLUE_CONCRETE"), query("SELECT COUNT(*), material FROM pixels"));
    }

    @Test
    void vipWaitsHalfAsLong() throws Exception {
        canvas();
        run("join vic rplace.use rplace.vip", "vic /placeenter", "vic right 1 64 1");
        Thread.sleep(5);
        // With rplace.vip the wait after one placement reads 0:30 instead of the 1:00 a normal
        // player sees.
        assertTrue(run("vic right 1 64 2").contains("Warte noch 0:30"));
    }

    @Test
    void leavingTheCanvasBringsThePlayerBackToTheCentre() {
        canvas();
        String out = run("admin /placeenter", "admin move 50 70 50", "admin info");
        assertTrue(out.contains("[admin] Du kannst das Canvas nicht verlassen!"));
        // The player ends up on the centre spot that entering uses, not back where the move
        // started.
        assertTrue(out.contains("admin: 5.0 67.0 5.0"));
    }

    @Test
    void boundaryHasHalfABlockOfSlackAndCornersMayComeInEitherOrder() throws SQLException {
        canvas();
        // The new corners come in reverse order and with different heights; the stored bounds are
        // sorted to 2..7 and y ends as 64.
        run("admin left 7 66 2", "admin right 2 64 7", "admin /placeenter");
        assertEquals(Map.of("world", "world", "minX", "2", "maxX", "7", "minZ", "2", "maxZ", "7", "y", "64"),
                query("SELECT key, value FROM meta"));
        // Blocks 2..7 span coordinates 2.0 to 8.0; half a block of slack allows 1.5 to 8.5, so 8.4
        // and 1.6 stay inside while 8.6 and 1.4 send the player back.
        String[][] moves = {{"8.4 66 4", "inside"}, {"8.6 66 4", "out"}, {"4 66 1.6", "inside"}, {"4 66 1.4", "out"}};
        for (String[] move : moves) {
            boolean sentBack = run("admin move " + move[0]).contains("nicht verlassen");
            assertEquals(move[1].equals("out"), sentBack, move[0]);
        }
    }

    @Test
    void colourItemsCannotBeDroppedAndQuittingGivesTheInventoryBack() {
        canvas();
        // After quitting, admin joins again with only rplace.use and tries to drop the item in
        // slot 0.
        String out = run("admin /placeenter", "admin slot 2", "admin drop", "admin info", "admin quit",
                "join admin rplace.use", "admin info", "admin slot 0", "admin drop", "admin info");
        assertTrue(out.contains("Slot 2: RED_CONCRETE"));
        // Only output after the quit counts, so the earlier listing of the colours cannot match.
        String after = out.substring(out.indexOf("hat den Server verlassen"));
        assertTrue(after.contains("fliegt false") && after.contains("Slot 0: STICK") && !after.contains("CONCRETE"));
        // The wand is no colour item, so it drops.
        assertEquals(1, after.split("STICK", -1).length - 1);
    }

    @Test
    void placemapHangsAWallThatTheTimerDrawsTheCanvasOn() throws Exception {
        run("join admin rplace.admin rplace.use", "admin /rplace");
        assertTrue(run("admin /placemap 1 1").contains("Es wurde noch kein Canvas gesetzt."));
        run("admin left 0 64 0", "admin right 9 64 9");
        // Each call is refused: a single number, a non-number, and then 0 and 21 outside the 1..20
        // range, so no item frame appears.
        String refused = run("admin /placemap 2", "admin /placemap a 2", "admin /placemap 0 3", "admin /placemap 3 21", "entities");
        assertTrue(refused.contains("Verwendung: /placemap") && refused.contains("müssen Zahlen sein"));
        assertEquals(2, refused.split("zwischen 1 und 20", -1).length - 1);
        assertFalse(refused.contains("ITEM_FRAME"));

        run("join bob rplace.use", "bob /placeenter", "bob slot 2", "bob right 3 64 4");
        // The admin stands at 5.5, 66, 5.5 with yaw 0 and pitch 45, and the single frame hangs at
        // z 7.5 facing north.
        String out = run("admin move 5.5 66 5.5 0 45", "admin /placemap 1 1", "entities");
        assertTrue(out.contains("Map-Wand (1x1) erstellt!") && out.contains("ITEM_FRAME 5.5 64.5 7.5 NORTH map 0"));
        // After 99 ticks no map file exists yet and the 100th tick writes it, so the first drawing
        // waits 100 ticks.
        for (int tick = 1; tick < 100; tick++) server.tick();
        assertFalse(Files.exists(dir.resolve("maps/0.png")));
        server.tick();
        // Canvas pixel (3, 4) covers map pixels 39..51 x 52..63.
        assertEquals(MapPalette.getColor(MapPalette.matchColor(0xA1, 0x27, 0x22)), mapPixel(0, 45, 57));
        // Map row 64 already belongs to canvas row 5, which is still white concrete.
        assertEquals(MapPalette.getColor(MapPalette.matchColor(0xCF, 0xCF, 0xCF)), mapPixel(0, 45, 64));
    }

    @Test
    void wallColumnsAndRowsFollowTheFacingAndTheCanvasScalesOverAllMaps() throws Exception {
        canvas();
        // Yaw, facing, frames: one block in front of the target on the player's side, facing the player.
        String[][] walls = {
            {"0", "NORTH", "6.5 65.5 7.5", "5.5 65.5 7.5", "6.5 64.5 7.5", "5.5 64.5 7.5"},
            {"90", "EAST", "3.5 65.5 6.5", "3.5 65.5 5.5", "3.5 64.5 6.5", "3.5 64.5 5.5"},
            {"180", "SOUTH", "4.5 65.5 3.5", "5.5 65.5 3.5", "4.5 64.5 3.5", "5.5 64.5 3.5"},
            {"270", "WEST", "7.5 65.5 4.5", "7.5 65.5 5.5", "7.5 64.5 4.5", "7.5 64.5 5.5"},
        };
        StringBuilder expected = new StringBuilder();
        int map = 0;
        for (String[] wall : walls) {
            run("admin move 5.5 66 5.5 " + wall[0] + " 45", "admin /placemap 2 2");
            // Columns 2 to 5 of each row are the expected frames, top row first, and the map ids
            // keep counting across the four walls.
            for (int frame = 2; frame < 6; frame++) {
                expected.append("ITEM_FRAME ").append(wall[frame]).append(' ').append(wall[1]).append(" map ").append(map++).append(" fest unsichtbar\n");
            }
        }
        assertEquals(expected.toString(), run("entities"));

        // Over a 2x2 wall, canvas pixel (3, 4) covers wall pixels 77..102 x 103..127: map 0 (top left) only.
        run("admin /placeenter", "admin slot 2", "admin right 3 64 4");
        // Over 256 wall pixels each canvas pixel spans 25.6, so pixel (3, 4) covers wall x
        // 76.8..102.4 and y 102.4..128, all in map 0; row 0 of map 2 is wall row 128, in white
        // canvas row 5.
        for (int tick = 0; tick < 100; tick++) server.tick();
        int red = MapPalette.getColor(MapPalette.matchColor(0xA1, 0x27, 0x22));
        assertEquals(red, mapPixel(0, 90, 115));
        assertTrue(mapPixel(0, 90, 100) != red && mapPixel(0, 75, 115) != red && mapPixel(2, 90, 0) != red);
    }

    @Test
    void restartRestoresTheCanvasAndABrokenDatabaseDisablesThePlugin() throws Exception {
        canvas();
        // stop disables the plug-in mid-test, and the server then starts again on the same folder.
        run("admin /placeenter", "admin slot 2", "admin right 3 64 4", "stop");
        server = start(dir);
        // The red pixel is back and bob can enter, so both the pixels and the canvas bounds were
        // restored from the database.
        assertEquals("RED_CONCRETE\n", run("block 3 64 4"));
        assertTrue(run("join bob rplace.use", "bob /placeenter").contains("Du bist jetzt im Canvas-Modus!"));
        server.stop();

        Path broken = dir.resolve("broken");
        Files.createDirectories(broken.resolve("plugins"));
        // A plain file where the data folder should go makes mkdirs fail and the database open
        // fail, so the plug-in's commands stay unknown.
        Files.createFile(broken.resolve("plugins/rPlace"));
        server = start(broken);
        assertTrue(run("join admin rplace.admin", "admin /rplace").contains("Unbekannter Befehl: /rplace"));
    }
}
