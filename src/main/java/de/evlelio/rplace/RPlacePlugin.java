/*
 * Plugin entry point that opens the SQLite connection first and, if that fails, disables itself
 * before any manager exists. On success it builds the canvas, cooldown and map managers and
 * restores the saved canvas. It then wires four commands and a player listener and starts a
 * repeating map refresh. On shutdown it writes canvas metadata before closing the database. Other
 * classes reach the shared managers through the getters, which stay null until onEnable has
 * finished.
 */
package de.evlelio.rplace;

import de.evlelio.rplace.commands.EnterLeaveCommand;
import de.evlelio.rplace.commands.PlaceCommand;
import de.evlelio.rplace.commands.PlaceMapCommand;
import de.evlelio.rplace.database.DatabaseManager;
import de.evlelio.rplace.listeners.PlayerListener;
import de.evlelio.rplace.manager.CanvasManager;
import de.evlelio.rplace.manager.CooldownManager;
import de.evlelio.rplace.renderer.MapRenderer;

import java.sql.SQLException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Hauptklasse des rPlace Plugins.
 * Initialisiert alle Manager und registriert Commands/Listener.
 */
public class RPlacePlugin extends JavaPlugin {

    /**
     * All four stay null if the database connection fails during enable.
     */
    private DatabaseManager databaseManager;
    private CanvasManager canvasManager;
    private CooldownManager cooldownManager;
    private MapRenderer mapRenderer;

    @Override
    public void onEnable() {
        // SQLite starten
        databaseManager = new DatabaseManager(this);
        try {
            databaseManager.connect();
        } catch (SQLException e) {
            getLogger().severe("Konnte SQLite nicht starten: " + e.getMessage());
            // Returning right after disabling leaves every manager null, so no command or listener
            // is ever registered.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Manager initialisieren
        canvasManager = new CanvasManager(this, databaseManager);
        cooldownManager = new CooldownManager(this);
        // The saved canvas is loaded only after all managers exist and before commands and the
        // listener are registered, so restored state is in place before any player input arrives.
        mapRenderer = new MapRenderer(this);

        // Gespeichertes Canvas laden
        canvasManager.load();

        // Commands registrieren
        getCommand("rplace").setExecutor(new PlaceCommand(this));
        getCommand("placemap").setExecutor(new PlaceMapCommand(this));
        getCommand("placeenter").setExecutor(new EnterLeaveCommand(this, true));
        getCommand("placeleave").setExecutor(new EnterLeaveCommand(this, false));

        // Listener registrieren
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);

        // Map-Update Task: alle 5 Sekunden
        getServer().getScheduler().runTaskTimer(this, () -> mapRenderer.updateAll(), 100L, 100L);

        // The refresh scheduled above uses 100 ticks for both delay and period, which is 5 seconds
        // at the normal 20 ticks per second.
        getLogger().info("rPlace gestartet.");
    }

    @Override
    public void onDisable() {
        // Null when enable stopped at the database step; saveMeta itself also skips when no canvas
        // is set.
        if (canvasManager != null) {
            canvasManager.saveMeta();
        }
        if (databaseManager != null) {
            databaseManager.disconnect();
        }
        getLogger().info("rPlace gestoppt.");
    }

    // Getter für andere Klassen
    public CanvasManager getCanvasManager() { return canvasManager; }
    public CooldownManager getCooldownManager() { return cooldownManager; }
    public MapRenderer getMapRenderer() { return mapRenderer; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
}
