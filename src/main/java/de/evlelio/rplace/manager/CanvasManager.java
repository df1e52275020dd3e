/*
 * Holds the single canvas region, made of one world, inclusive X/Z bounds and one Y layer, plus
 * per-player state kept in UUID-keyed maps. Wand clicks store corners per player, and once both
 * exist in the same world the region is applied, filled white and written as metadata. Entering
 * canvas mode swaps a player's inventory and flight settings for a colour hotbar and a teleport to
 * the centre, and leaving restores them. placeBlock writes a block and records it as a pixel
 * relative to the minimum corner, and load replays those pixels at startup. Only the region
 * metadata and pixels are persisted; selections and mode state live in memory.
 */
package de.evlelio.rplace.manager;

import de.evlelio.rplace.RPlacePlugin;
import de.evlelio.rplace.database.DatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Verwaltet den Canvas-Bereich:
 * - Setzen über Ecken-Auswahl
 * - Zustand im Spieler speichern/wiederherstellen
 * - Blöcke setzen
 * - Grenz-Check
 */
public class CanvasManager {

    // Erlaubte Beton-Farben für das Canvas
    public static final Material[] ALLOWED_MATERIALS = {
        Material.WHITE_CONCRETE,
        Material.BLACK_CONCRETE,
        Material.RED_CONCRETE,
        Material.BLUE_CONCRETE,
        Material.GREEN_CONCRETE,
        Material.YELLOW_CONCRETE,
        Material.ORANGE_CONCRETE,
        Material.PINK_CONCRETE,
        Material.PURPLE_CONCRETE
    };

    private final RPlacePlugin plugin;
    private final DatabaseManager db;

    // Temporäre Auswahl-Speicher (Spieler hat Punkte gesetzt, aber noch nicht bestätigt)
    private final Map<UUID, Location> selectionPoint1 = new HashMap<>();
    /**
     * Corners are kept per player, so one player's corner is never paired with another player's.
     */
    private final Map<UUID, Location> selectionPoint2 = new HashMap<>();

    // Canvas-Region
    private World canvasWorld;
    /**
     * All bounds are inclusive block coordinates, and canvasY is the only layer that holds pixels.
     */
    private int minX, minZ, maxX, maxZ, canvasY;
    /**
     * Most region-reading methods return early or a fallback while this is false, because the
     * bounds are unset until then.
     */
    private boolean canvasSet = false;

    // Für /placeenter: gespeicherte Daten von Spielern
    private final Set<UUID> activePlayers = new HashSet<>();
    /**
     * Filled on enter and emptied on leave or removeActivePlayer; these three maps and
     * activePlayers are kept in step per UUID.
     */
    private final Map<UUID, ItemStack[]> savedInventories = new HashMap<>();
    private final Map<UUID, Boolean> savedFlight = new HashMap<>();
    private final Map<UUID, Boolean> savedAllowFlight = new HashMap<>();

    public CanvasManager(RPlacePlugin plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
    }

    // ──────────────────────────────────────────────
    // Selektion
    // ──────────────────────────────────────────────

    /**
     * Setzt Ecke 1 (Linksklick mit Stab).
     */
    public void setPoint1(Player player, Location loc) {
        // put replaces any earlier corner, so clicking again simply moves corner 1.
        selectionPoint1.put(player.getUniqueId(), loc);
        player.sendMessage(ChatColor.GREEN + "Ecke 1 gesetzt: " + formatLoc(loc));
        // Both setters run the same check, so the corners can be set in either order.
        checkSelection(player);
    }

    /**
     * Setzt Ecke 2 (Rechtsklick mit Stab).
     */
    public void setPoint2(Player player, Location loc) {
        selectionPoint2.put(player.getUniqueId(), loc);
        player.sendMessage(ChatColor.GREEN + "Ecke 2 gesetzt: " + formatLoc(loc));
        checkSelection(player);
    }

    /**
     * Wenn beide Punkte gesetzt wurden → Canvas übernehmen.
     * Canvas wird mit WHITE_CONCRETE aufgefüllt.
     */
    private void checkSelection(Player player) {
        UUID uid = player.getUniqueId();
        // Returns silently until the player has both corners.
        if (!selectionPoint1.containsKey(uid) || !selectionPoint2.containsKey(uid)) return;

        Location p1 = selectionPoint1.get(uid);
        Location p2 = selectionPoint2.get(uid);

        // On a world mismatch both corners are kept, so re-clicking either one in the right world
        // completes the selection.
        if (!p1.getWorld().equals(p2.getWorld())) {
            player.sendMessage(ChatColor.RED + "Beide Punkte müssen in der gleichen Welt sein.");
            return;
        }

        // Canvas übernehmen
        applyCanvas(p1, p2);

        // Alle Blöcke auf weiße Beton setzen
        fillWhite();

        // Width and height count inclusive blocks, so X from 3 to 10 reports 8.
        player.sendMessage(ChatColor.GOLD + "Canvas gesetzt! Region: " +
            getCanvasWidth() + "x" + getCanvasHeight() + " in Welt '" + canvasWorld.getName() + "'");

        // Temporäre Punkte löschen
        selectionPoint1.remove(uid);
        // Corners are cleared only after a successful apply, so a new selection starts from
        // scratch.
        selectionPoint2.remove(uid);

        // Meta in DB speichern
        saveMeta();
    }

    /**
     * Setzt das Canvas direkt aus zwei Locations.
     */
    private void applyCanvas(Location p1, Location p2) {
        this.canvasWorld = p1.getWorld();
        // Min/max normalisation makes corner order irrelevant: (10,64,-5) and (3,70,2) give X
        // 3..10, Z -5..2 and canvasY 64.
        this.minX = Math.min(p1.getBlockX(), p2.getBlockX());
        this.maxX = Math.max(p1.getBlockX(), p2.getBlockX());
        this.minZ = Math.min(p1.getBlockZ(), p2.getBlockZ());
        this.maxZ = Math.max(p1.getBlockZ(), p2.getBlockZ());
        // Y = die niedrigere Y-Ebene (Canvas liegt auf einer Fläche)
        this.canvasY = Math.min(p1.getBlockY(), p2.getBlockY());
        // Set last, after every bound has been assigned.
        this.canvasSet = true;
    }

    /**
     * Füllt alle Blöcke der Canvas-Region mit WHITE_CONCRETE auf und leert DB.
     */
    public void fillWhite() {
        if (!canvasSet) return;
        // Stored pixels are cleared first so the database matches the all-white region this loop
        // produces.
        db.clearPixels();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                Block block = canvasWorld.getBlockAt(x, canvasY, z);
                // Passing false skips the physics update, so neighbouring blocks are not triggered
                // by each placement.
                block.setType(Material.WHITE_CONCRETE, false);
            }
        }
    }

    // ──────────────────────────────────────────────
    // Canvas-Modus (enter/leave)
    // ──────────────────────────────────────────────

    /**
     * Versetzt Spieler in den Canvas-Modus.
     * Speichert Inventar und gibt Farbwahl-Items in die Hotbar.
     */
    public boolean enterCanvas(Player player) {
        if (!canvasSet) {
            player.sendMessage(ChatColor.RED + "Es wurde noch kein Canvas gesetzt.");
            return false;
        }

        UUID uid = player.getUniqueId();
        // Refusing a second enter keeps the saved inventory from being overwritten by the colour
        // hotbar.
        if (activePlayers.contains(uid)) {
            player.sendMessage(ChatColor.YELLOW + "Du bist bereits im Canvas-Modus.");
            return false;
        }

        // Inventar speichern
        savedInventories.put(uid, player.getInventory().getContents().clone());
        // Both flight values are saved so leaveCanvas can restore them exactly.
        savedFlight.put(uid, player.isFlying());
        savedAllowFlight.put(uid, player.getAllowFlight());

        // Inventar leeren + Farben geben
        player.getInventory().clear();
        // Runs after the clear, so the nine colours sit in hotbar slots 0 to 8 with nothing else
        // in the inventory.
        giveHotbar(player);

        // Nur allowFlight + flying setzen
        player.setAllowFlight(true);
        // allowFlight is set first because Bukkit rejects setFlying(true) while flight is not
        // allowed.
        player.setFlying(true);

        player.teleport(getCanvasCenter());

        // Marked active only after the teleport; checkBoundary ignores players until this point.
        activePlayers.add(uid);
        player.sendMessage(ChatColor.GREEN + "Du bist jetzt im Canvas-Modus!");
        player.sendMessage(ChatColor.GRAY + "/placeleave zum Verlassen.");
        return true;
    }

    /**
     * Beendet den Canvas-Modus und stellt das Inventar wieder her.
     */
    public boolean leaveCanvas(Player player) {
        UUID uid = player.getUniqueId();
        if (!activePlayers.contains(uid)) {
            player.sendMessage(ChatColor.YELLOW + "Du bist nicht im Canvas-Modus.");
            return false;
        }

        // Removed before restoring, so the player leaves the mode even if nothing was saved.
        activePlayers.remove(uid);

        // Inventar leeren
        player.getInventory().clear();

        // Altes Inventar wiederherstellen
        ItemStack[] saved = savedInventories.remove(uid);
        // With no snapshot the inventory is just left empty.
        if (saved != null) {
            player.getInventory().setContents(saved);
        }

        // Flug zurücksetzen
        player.setFlying(savedFlight.getOrDefault(uid, false));
        // Flying is restored while allowFlight is still true from canvas mode, so restoring
        // flying=true is accepted; allowFlight is then set back.
        player.setAllowFlight(savedAllowFlight.getOrDefault(uid, false));
        savedFlight.remove(uid);
        savedAllowFlight.remove(uid);

        player.sendMessage(ChatColor.YELLOW + "Canvas-Modus verlassen.");
        return true;
    }

    public boolean isInCanvas(Player player) {
        return activePlayers.contains(player.getUniqueId());
    }

    // ──────────────────────────────────────────────
    // Grenz-Check
    // ──────────────────────────────────────────────

    /**
     * Prüft ob der Spieler die Canvas-Region verlassen will.
     * Wenn ja → zurücksetzen und Nachricht senden.
     */
    public void checkBoundary(Player player) {
        if (!canvasSet) return;
        if (!isInCanvas(player)) return;

        Location loc = player.getLocation();
        // Players in another world are not pulled back.
        if (!loc.getWorld().equals(canvasWorld)) return;

        double px = loc.getX();
        double py = loc.getY();
        double pz = loc.getZ();

        // The bounds allow half a block past each edge and a Y window above the layer: with minX
        // 0, maxX 9 and canvasY 64, X must stay between -0.5 and 10.5, and Y between 64.5 and 74.
        boolean outOfBounds =
            px < minX - 0.5 || px > maxX + 1 + 0.5 ||
            pz < minZ - 0.5 || pz > maxZ + 1 + 0.5 ||
            py < canvasY + 0.5 || py > canvasY + 10;

        if (outOfBounds) {
            player.teleport(getCanvasCenter());
            player.sendMessage(ChatColor.RED + "Du kannst das Canvas nicht verlassen!");
        }
    }

    private Location getCanvasCenter() {
        // Midpoint plus 0.5: X 0..4 gives 2.5, the middle of block 2, while X 0..3 gives 2.0, on a
        // block edge.
        double cx = minX + (maxX - minX) / 2.0 + 0.5;
        double cz = minZ + (maxZ - minZ) / 2.0 + 0.5;
        double cy = canvasY + 3; // 3 Blöcke über dem Boden
        Location center = new Location(canvasWorld, cx, cy, cz);
        center.setYaw(0);
        center.setPitch(90); // schaut nach unten
        return center;
    }

    // ──────────────────────────────────────────────
    // Blöcke platzieren
    // ──────────────────────────────────────────────

    /**
     * Setzt einen Block im Canvas wenn:
     * - Block liegt in Canvas-Region
     * - Spieler ist im Canvas-Modus
     * - Spieler hält ein whitelisted Block in der Hand
     */
    public boolean placeBlock(Player player, Block target) {
        // Region and mode are checked first and fail silently; only a wrong held material produces
        // a message.
        if (!isOnCanvas(target)) return false;
        if (!isInCanvas(player)) return false;

        ItemStack held = player.getInventory().getItemInMainHand();
        if (!isAllowedMaterial(held.getType())) {
            player.sendMessage(ChatColor.RED + "Wähle einen der erlaubten Beton-Blöcke.");
            return false;
        }

        // The held stack is not consumed, so the hotbar colours never run out.
        target.setType(held.getType(), false);

        // Stored coordinates are offsets from the minimum corner: block (5,64,-3) with min (3,-5)
        // becomes (2,2).
        int relX = target.getX() - minX;
        int relZ = target.getZ() - minZ;
        // Records the material name and player name alongside the offsets, and load reads the same
        // three values back.
        db.setPixel(relX, relZ, held.getType().name(), player.getName());

        return true;
    }

    public boolean isOnCanvas(Block block) {
        if (!canvasSet) return false;
        if (!block.getWorld().equals(canvasWorld)) return false;
        int x = block.getX();
        int z = block.getZ();
        int y = block.getY();
        // Only the exact canvas layer counts; blocks above or below the region are off canvas.
        return y == canvasY && x >= minX && x <= maxX && z >= minZ && z <= maxZ;
    }

    public boolean isAllowedMaterial(Material mat) {
        // Linear scan over the nine allowed colours, using identity because Material is an enum.
        for (Material m : ALLOWED_MATERIALS) {
            if (m == mat) return true;
        }
        return false;
    }

    // ──────────────────────────────────────────────
    // Hotbar: Farb-Items
    // ──────────────────────────────────────────────

    /**
     * Gibt dem Spieler die erlaubten Beton-Farben als Items in die Hotbar (Slots 0-8).
     */
    public void giveHotbar(Player player) {
        // The nine allowed colours fill slots 0 to 8 exactly, overwriting whatever those slots
        // held.
        for (int i = 0; i < ALLOWED_MATERIALS.length; i++) {
            ItemStack item = new ItemStack(ALLOWED_MATERIALS[i]);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.WHITE + formatMaterialName(ALLOWED_MATERIALS[i]));
            // Markieren als Canvas-Hotbar-Item
            meta.getPersistentDataContainer().set(
                new NamespacedKey(plugin, "rplace_item"),
                PersistentDataType.BYTE,
                (byte) 1
            );
            // Without writing the meta back, the display name and the rplace_item flag would be
            // lost.
            item.setItemMeta(meta);
            player.getInventory().setItem(i, item);
        }
    }

    /**
     * Prüft ob ein Item als rPlace-Item markiert ist.
     */
    public boolean isRplaceItem(ItemStack item) {
        // Null stacks and stacks without meta are rejected before the data container is read.
        if (item == null || !item.hasItemMeta()) return false;
        // The key name must match the one written in giveHotbar.
        return item.getItemMeta().getPersistentDataContainer().has(
            new NamespacedKey(plugin, "rplace_item"),
            PersistentDataType.BYTE
        );
    }

    private String formatMaterialName(Material mat) {
        // WHITE_CONCRETE becomes "WHITE", and a longer name such as PINK_CONCRETE becomes "PINK";
        // any underscores left turn into spaces.
        String name = mat.name().replace("_CONCRETE", "").replace("_", " ");
        // Title Case
        String[] words = name.toLowerCase().split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
        }
        // trim removes the trailing space appended after the last word.
        return sb.toString().trim();
    }

    // ──────────────────────────────────────────────
    // Getter
    // ──────────────────────────────────────────────

    public boolean isCanvasSet() { return canvasSet; }
    public World getCanvasWorld() { return canvasWorld; }
    public int getMinX() { return minX; }
    public int getMaxX() { return maxX; }
    public int getMinZ() { return minZ; }
    public int getMaxZ() { return maxZ; }
    public int getCanvasY() { return canvasY; }
    /**
     * Inclusive count, and 0 while no canvas is set: X 3..10 gives 8.
     */
    public int getCanvasWidth() { return canvasSet ? maxX - minX + 1 : 0; }
    public int getCanvasHeight() { return canvasSet ? maxZ - minZ + 1 : 0; }

    /**
     * Liest die Block-Farbe an einer relativen Position und gibt einen RGB-Wert zurück.
     */
    public int getCanvasColor(int relX, int relZ) {
        // White is returned when no canvas exists.
        if (!canvasSet) return 0xFFFFFF;
        // relX and relZ are zero-based offsets from the minimum corner, the same scheme placeBlock
        // stores.
        Block block = canvasWorld.getBlockAt(minX + relX, canvasY, minZ + relZ);
        return materialToColor(block.getType());
    }

    /**
     * Mappt Material auf RGB-Farbe für die Map-Darstellung.
     */
    public static int materialToColor(Material mat) {
        // Maps each allowed colour to an RGB value for map drawing, and every other material falls
        // back to white.
        return switch (mat) {
            case WHITE_CONCRETE        -> 0xCFCFCF;
            case BLACK_CONCRETE        -> 0x080808;
            case RED_CONCRETE          -> 0xA12722;
            case BLUE_CONCRETE         -> 0x2D2F8F;
            case GREEN_CONCRETE        -> 0x495B24;
            case YELLOW_CONCRETE       -> 0xE9C138;
            case ORANGE_CONCRETE       -> 0xE06101;
            case PINK_CONCRETE         -> 0xD5658A;
            case PURPLE_CONCRETE       -> 0x641F9C;
            default                   -> 0xFFFFFF;
        };
    }

    // ──────────────────────────────────────────────
    // Persistenz
    // ──────────────────────────────────────────────

    public void saveMeta() {
        if (!canvasSet) return;
        // These six key names must match the ones load reads.
        db.setMeta("world", canvasWorld.getName());
        db.setMeta("minX", String.valueOf(minX));
        db.setMeta("maxX", String.valueOf(maxX));
        db.setMeta("minZ", String.valueOf(minZ));
        db.setMeta("maxZ", String.valueOf(maxZ));
        db.setMeta("y",    String.valueOf(canvasY));
    }

    /**
     * Lädt Canvas-Meta aus DB und stellt alle Blöcke wieder her.
     * Wird beim Server-Start einmalig aufgerufen.
     */
    public void load() {
        String worldName = db.getMeta("world");
        // A missing world key means no canvas was ever saved, so canvasSet stays false.
        if (worldName == null) return; // Kein Canvas gespeichert

        World world = Bukkit.getWorld(worldName);
        // If the world is not loaded, the region is left unset rather than pointing at a missing
        // world.
        if (world == null) {
            plugin.getLogger().warning("Canvas-Welt '" + worldName + "' nicht gefunden.");
            return;
        }

        this.canvasWorld = world;
        // Assumes the five numeric keys were written together with the world key by saveMeta.
        this.minX    = Integer.parseInt(db.getMeta("minX"));
        this.maxX    = Integer.parseInt(db.getMeta("maxX"));
        this.minZ    = Integer.parseInt(db.getMeta("minZ"));
        this.maxZ    = Integer.parseInt(db.getMeta("maxZ"));
        this.canvasY = Integer.parseInt(db.getMeta("y"));
        this.canvasSet = true;

        // Blöcke wiederherstellen
        try (ResultSet rs = db.getAllPixels()) {
            int count = 0;
            // Each stored pixel row is replayed onto the layer at its offset from the minimum
            // corner.
            while (rs.next()) {
                int relX = rs.getInt("x");
                int relZ = rs.getInt("z");
                String matStr = rs.getString("material");
                // matchMaterial returns null for unknown names, and those rows are skipped and not
                // counted.
                Material mat = Material.matchMaterial(matStr);
                if (mat != null) {
                    canvasWorld.getBlockAt(minX + relX, canvasY, minZ + relZ).setType(mat, false);
                    count++;
                }
            }
            // The count covers only pixels actually restored.
            plugin.getLogger().info("Canvas geladen: " + getCanvasWidth() + "x" + getCanvasHeight() +
                ", " + count + " Pixel wiederhergestellt.");
        } catch (SQLException e) {
            // An SQL error here leaves the canvas set, with pixels restored only up to the
            // failure.
            plugin.getLogger().severe("Fehler beim Laden der Pixel: " + e.getMessage());
        }
    }

    // ──────────────────────────────────────────────
    // Hilfsmethoden
    // ──────────────────────────────────────────────

    private String formatLoc(Location loc) {
        // Block coordinates only, so fractional positions are dropped.
        return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
    }

    /**
     * Entfernt einen Spieler aus dem Canvas-Modus ohne Inventar-Wiederherstellung.
     */
    public void removeActivePlayer(UUID uid) {
        // All four entries are dropped without touching the player, so the saved snapshot and
        // flight values are discarded, not given back.
        activePlayers.remove(uid);
        savedInventories.remove(uid);
        savedFlight.remove(uid);
        savedAllowFlight.remove(uid);
    }
}
