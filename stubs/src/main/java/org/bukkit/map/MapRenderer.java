// Stand-in for the Minecraft server's Bukkit API: draws on a map for a player.
package org.bukkit.map;

import org.bukkit.entity.Player;

public abstract class MapRenderer {

    /** The stand-in renders for each player on every send, so every renderer is contextual. */
    public MapRenderer(boolean contextual) { }

    public abstract void render(MapView map, MapCanvas canvas, Player player);
}
