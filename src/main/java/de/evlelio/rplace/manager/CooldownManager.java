package de.evlelio.rplace.manager;

import de.evlelio.rplace.RPlacePlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Verwaltet Cooldowns pro Spieler (im Arbeitsspeicher).
 * Nach einem Neustart sind alle Cooldowns zurückgesetzt.
 */
public class CooldownManager {

    /**
     * Both durations are in milliseconds. A player with rplace.vip waits half as long.
     */
    private static final long COOLDOWN_NORMAL_MS = 60_000L;   // 60 Sekunden
    private static final long COOLDOWN_VIP_MS    = 30_000L;   // 30 Sekunden (VIP-Rang)

    private final RPlacePlugin plugin;
    // UUID -> Zeitstempel des letzten Blocksetzens (Millisekunden)
    private final Map<UUID, Long> lastPlace = new HashMap<>();

    public CooldownManager(RPlacePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Gibt die Cooldown-Dauer für einen Spieler zurück (berücksichtigt VIP-Permission).
     */
    private long getCooldownMs(UUID uuid) {
        // A player who is not online gets the normal cooldown.
        Player player = plugin.getServer().getPlayer(uuid);
        if (player != null && player.hasPermission("rplace.vip")) {
            return COOLDOWN_VIP_MS;
        }
        return COOLDOWN_NORMAL_MS;
    }

    /**
     * Gibt die verbleibende Cooldown-Zeit in Millisekunden zurück.
     * 0 = kein Cooldown aktiv.
     */
    public long getRemainingMs(UUID uuid) {
        if (!lastPlace.containsKey(uuid)) return 0L;
        long elapsed = System.currentTimeMillis() - lastPlace.get(uuid);
        // The VIP permission is checked again on every call, so a permission change affects a
        // cooldown that is already running. The result is clamped so it never goes below 0.
        return Math.max(0L, getCooldownMs(uuid) - elapsed);
    }

    /**
     * Prüft ob der Spieler platzieren darf (kein aktiver Cooldown).
     */
    public boolean canPlace(UUID uuid) {
        return getRemainingMs(uuid) == 0L;
    }

    /**
     * Registriert einen erfolgreichen Block-Platz und startet den Cooldown.
     */
    public void registerPlace(UUID uuid) {
        // Only the latest place per player is kept, and nothing ever removes entries.
        lastPlace.put(uuid, System.currentTimeMillis());
    }

    /**
     * Gibt die verbleibende Zeit als formatierten String zurück (M:SS).
     */
    public String formatRemaining(UUID uuid) {
        long ms = getRemainingMs(uuid);
        // Rounds up to whole seconds, so 500 ms left shows 0:01 and 60,000 ms shows 1:00.
        long seconds = (ms + 999) / 1000;
        long min = seconds / 60;
        long sec = seconds % 60;
        return String.format("%d:%02d", min, sec);
    }
}
