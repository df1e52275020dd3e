/*
 * Hands an admin player a stick wand for choosing canvas corners. The display name and lore are
 * only hints for the player. What identifies the item as the wand is a byte flag stored in its
 * persistent data under a plugin-namespaced key.
 */
package de.evlelio.rplace.commands;

import de.evlelio.rplace.RPlacePlugin;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * /rplace – gibt dem Spieler einen Stab zum Setzen der Canvas-Ecken.
 */
public class PlaceCommand implements CommandExecutor {

    /**
     * Public so the same NamespacedKey can be rebuilt elsewhere to recognise the wand; the
     * namespace comes from the plugin, so only this plugin's key matches.
     */
    public static final String WAND_KEY = "rplace_wand";

    private final RPlacePlugin plugin;

    public PlaceCommand(RPlacePlugin plugin) {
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

        // Stab erstellen mit Namen und Lore als Hinweis
        ItemStack wand = new ItemStack(Material.STICK);
        // The meta is edited as a separate object and has no effect on the stack until it is
        // written back with setItemMeta.
        ItemMeta meta = wand.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "rPlace Selektions-Stab");
        meta.setLore(List.of(
                ChatColor.GRAY + "Linksklick: Ecke 1",
                ChatColor.GRAY + "Rechtsklick: Ecke 2"
        ));
        // PersistentDataContainer zur Erkennung des WAND-Items
        meta.getPersistentDataContainer().set(
                new NamespacedKey(plugin, WAND_KEY),
                PersistentDataType.BYTE,
                (byte) 1
        );
        // Without this line the name, lore and wand flag would be lost and the stick would be an
        // ordinary item.
        wand.setItemMeta(meta);

        player.getInventory().addItem(wand);
        player.sendMessage(ChatColor.GOLD + "Selektions-Stab erhalten!");
        player.sendMessage(ChatColor.GRAY + "Linksklick = Ecke 1 | Rechtsklick = Ecke 2");
        return true;
    }
}
