package de.evlelio.rplace.database;

import de.evlelio.rplace.RPlacePlugin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Speichert Canvas-Pixel und Canvas-Meta in SQLite (plugins/rPlace/rplace.db).
 */
public class DatabaseManager {

    private final RPlacePlugin plugin;
    private Connection connection;

    public DatabaseManager(RPlacePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Öffnet die Datenbank und legt fehlende Tabellen an.
     */
    public void connect() throws SQLException {
        File folder = plugin.getDataFolder();
        // A missing folder is created here. If that fails, the connection below fails with the reason.
        folder.mkdirs();
        connection = DriverManager.getConnection("jdbc:sqlite:" + new File(folder, "rplace.db").getPath());
        try (Statement st = connection.createStatement()) {
            // One row per position: a new colour replaces the old one.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS pixels ("
                + "x INTEGER NOT NULL, z INTEGER NOT NULL, material TEXT NOT NULL, player TEXT, "
                + "PRIMARY KEY (x, z))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS meta (key TEXT PRIMARY KEY, value TEXT)");
        }
    }

    public void disconnect() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().severe("Fehler beim Schließen der Datenbank: " + e.getMessage());
        }
    }

    // ──────────────────────────────────────────────
    // Meta
    // ──────────────────────────────────────────────

    /**
     * Gibt den Wert zurück, oder null wenn der Schlüssel nie gesetzt wurde.
     */
    public String getMeta(String key) {
        try (PreparedStatement ps = connection.prepareStatement("SELECT value FROM meta WHERE key = ?")) {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString("value") : null;
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Fehler beim Lesen von Meta '" + key + "': " + e.getMessage());
            return null;
        }
    }

    public void setMeta(String key, String value) {
        update("INSERT OR REPLACE INTO meta (key, value) VALUES (?, ?)", key, value);
    }

    // ──────────────────────────────────────────────
    // Pixel
    // ──────────────────────────────────────────────

    public void setPixel(int relX, int relZ, String material, String playerName) {
        update("INSERT OR REPLACE INTO pixels (x, z, material, player) VALUES (?, ?, ?, ?)",
            relX, relZ, material, playerName);
    }

    public void clearPixels() {
        update("DELETE FROM pixels");
    }

    /**
     * Alle Pixel mit den Spalten x, z und material. Wer das ResultSet schließt, schließt auch die Abfrage.
     */
    public ResultSet getAllPixels() throws SQLException {
        Statement st = connection.createStatement();
        st.closeOnCompletion();
        return st.executeQuery("SELECT x, z, material FROM pixels");
    }

    private void update(String sql, Object... values) {
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Datenbankfehler: " + e.getMessage());
        }
    }
}
