// Stand-in for the Minecraft server's Bukkit API: an entity in the world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {

    private final EntityType type;
    private final Location location;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    @Override
    public String toString() { return type + " " + location.getX() + " " + location.getY() + " " + location.getZ(); }
}
