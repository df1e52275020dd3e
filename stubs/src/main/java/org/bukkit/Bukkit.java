// Stand-in for the Minecraft server's Bukkit API: static access to the running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.map.MapView;

public final class Bukkit {

    static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static MapView createMap(World world) { return server.createMap(world); }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
