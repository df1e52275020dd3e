/*
 * Handles /placemap for admin players by checking permission, reading two integer dimensions and
 * requiring an existing canvas. It then hands the wall creation to the map renderer. This command
 * adds only the interval note on success; the periodic refresh comes from the plugin's timer.
 */
package de.evlelio.rplace.commands;

import de.evlelio.rplace.RPlacePlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /placemap <breite> <höhe> – erstellt eine Map-Wand,
 * die die Canvas-Map anzeigt und alle 5 Sekunden aktualisiert wird.
 *
 * Spieler muss auf die Wandfläche schauen, auf der die Map erstellt werden soll.
 */
public class PlaceMapCommand implements CommandExecutor {

    private final RPlacePlugin plugin;

    public PlaceMapCommand(RPlacePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur für Spieler.");
            return true;
        }
        if (!player.hasPermission("rplace.admin")) {
            player.sendMessage(ChatColor.RED + "Du hast keine Berechtigung dafür.");
            return true;
        }

        // Only the first two arguments are read; any further ones are ignored.
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Verwendung: /placemap <breite> <hoehe>");
            player.sendMessage(ChatColor.GRAY + "Beispiel: /placemap 3 5");
            player.sendMessage(ChatColor.GRAY + "Schau dabei auf die Wand, wo die Map hängen soll.");
            return true;
        }

        int w, h;
        try {
            // parseInt accepts a sign, so "-3" parses here and is then rejected by the range
            // check.
            w = Integer.parseInt(args[0]);
            h = Integer.parseInt(args[1]);
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Breite und Höhe müssen Zahlen sein.");
            return true;
        }

        // Both sizes must lie in 1 to 20 inclusive: "3 5" passes, while "0 4" or "21 1" is
        // refused.
        if (w < 1 || h < 1 || w > 20 || h > 20) {
            player.sendMessage(ChatColor.RED + "Breite und Höhe müssen zwischen 1 und 20 liegen.");
            return true;
        }

        // Checked after argument validation, so bad numbers are reported even when no canvas
        // exists yet.
        if (!plugin.getCanvasManager().isCanvasSet()) {
            player.sendMessage(ChatColor.RED + "Es wurde noch kein Canvas gesetzt. Nutze zuerst /rplace.");
            return true;
        }

        player.sendMessage(ChatColor.YELLOW + "Erstelle Map-Wand " + w + "x" + h + "...");
        // The success flag only controls the extra interval message sent here.
        boolean success = plugin.getMapRenderer().spawnMapWall(player, w, h);
        if (success) {
            player.sendMessage(ChatColor.GRAY + "Aktualisierung alle 5 Sekunden.");
        }
        return true;
    }
}
