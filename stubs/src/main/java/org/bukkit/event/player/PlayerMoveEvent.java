// Stand-in for the Minecraft server's Bukkit API: a player moved; the player already stands at the new location.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent {

    public PlayerMoveEvent(Player player) { super(player); }
}
