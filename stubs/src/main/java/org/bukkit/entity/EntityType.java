// Stand-in for the Minecraft server's Bukkit API: the entity types that can be spawned.
package org.bukkit.entity;

public enum EntityType { ITEM_FRAME }
