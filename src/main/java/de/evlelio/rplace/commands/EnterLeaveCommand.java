/*
 * One executor class serves both /placeenter and /placeleave, and the flag fixed at construction
 * picks which one. The sender must be a player holding rplace.use, and the canvas manager does the
 * actual work and sends its own feedback.
 */
package de.evlelio.rplace.commands;

import de.evlelio.rplace.RPlacePlugin;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Behandelt sowohl /placeenter als auch /placeleave (isEnter = true/false).
 */
public class EnterLeaveCommand implements CommandExecutor {

    private final RPlacePlugin plugin;
    /**
     * true routes to enterCanvas, false to leaveCanvas.
     */
    private final boolean isEnter;

    public EnterLeaveCommand(RPlacePlugin plugin, boolean isEnter) {
        this.plugin = plugin;
        this.isEnter = isEnter;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never prints the command's usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Nur für Spieler.");
            return true;
        }

        // Nur Spieler mit rplace.use dürfen den Befehl nutzen
        if (!player.hasPermission("rplace.use")) {
            player.sendMessage(ChatColor.RED + "Du hast keine Berechtigung dafür.");
            return true;
        }

        if (isEnter) {
            plugin.getCanvasManager().enterCanvas(player);
        } else {
            plugin.getCanvasManager().leaveCanvas(player);
        }
        return true;
    }
}
