/*
 * Routes player input to the canvas and cooldown managers. Clicks with the marked wand set the two
 * canvas corners. A player in canvas mode has every click cancelled, and a right click on a canvas
 * block paints it once the cooldown allows. Moves go on to the boundary check, drops of colour
 * items are cancelled, and quitting while in canvas mode leaves the canvas first.
 */
package de.evlelio.rplace.listeners;

import de.evlelio.rplace.RPlacePlugin;
import de.evlelio.rplace.commands.PlaceCommand;
import de.evlelio.rplace.manager.CanvasManager;
import de.evlelio.rplace.manager.CooldownManager;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Stab-Auswahl, Malen, Grenz-Check, Farb-Items und Verlassen des Servers.
 */
public class PlayerListener implements Listener {

    private final RPlacePlugin plugin;
    /**
     * Only the byte tag under this key marks the wand, not the item type, so a plain stick held in
     * the hand sets no corners.
     */
    private final NamespacedKey wandKey;

    public PlayerListener(RPlacePlugin plugin) {
        this.plugin = plugin;
        // Same key as PlaceCommand puts on the wand.
        this.wandKey = new NamespacedKey(plugin, PlaceCommand.WAND_KEY);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Nur die Haupthand, sonst zählt ein Klick doppelt
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        CanvasManager cm = plugin.getCanvasManager();

        // Stab: Linksklick = Ecke 1, Rechtsklick = Ecke 2
        ItemStack held = player.getInventory().getItemInMainHand();
        // The wand check runs before the canvas-mode check, so it takes precedence over painting,
        // and a click in the air (no block) never sets a corner.
        if (block != null && held.hasItemMeta()
                && held.getItemMeta().getPersistentDataContainer().has(wandKey, PersistentDataType.BYTE)) {
            // Cancelling stops the corner click from also breaking the block or building on it.
            event.setCancelled(true);
            if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                cm.setPoint1(player, block.getLocation());
            } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                cm.setPoint2(player, block.getLocation());
            }
            return;
        }

        // Im Canvas-Modus wird nichts gebaut oder abgebaut, nur per Rechtsklick gemalt
        if (!cm.isInCanvas(player)) return;
        // The event is cancelled before the action and position checks, so in canvas mode even a
        // left click or a click off the canvas builds and breaks nothing.
        event.setCancelled(true);
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || !cm.isOnCanvas(block)) return;

        CooldownManager cooldowns = plugin.getCooldownManager();
        UUID uid = player.getUniqueId();
        if (!cooldowns.canPlace(uid)) {
            player.sendMessage(ChatColor.RED + "Warte noch " + cooldowns.formatRemaining(uid) + " bis zum nächsten Block.");
            return;
        }
        // The cooldown starts only when placeBlock reports a painted pixel, so a refused placement
        // costs no waiting time.
        if (cm.placeBlock(player, block)) {
            cooldowns.registerPlace(uid);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Every move of every player reaches checkBoundary, which has to decide by itself whether
        // the move matters.
        plugin.getCanvasManager().checkBoundary(event.getPlayer());
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        // Farb-Items bleiben im Inventar
        if (plugin.getCanvasManager().isRplaceItem(event.getItemDrop().getItemStack())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Inventar und Flug zurückgeben, bevor der Server die Spielerdaten speichert
        Player player = event.getPlayer();
        if (plugin.getCanvasManager().isInCanvas(player)) {
            plugin.getCanvasManager().leaveCanvas(player);
        }
    }
}
