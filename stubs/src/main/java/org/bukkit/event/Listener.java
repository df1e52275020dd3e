// Stand-in for the Minecraft server's Bukkit API: a class with event handlers.
package org.bukkit.event;

public interface Listener { }
