// Stand-in for the Minecraft server's Bukkit API: the faces of a block.
package org.bukkit.block;

public enum BlockFace { NORTH, EAST, SOUTH, WEST, UP, DOWN }
