// Stand-in for the Minecraft server's Bukkit API: the hand an interaction comes from.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND }
