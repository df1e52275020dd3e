// Stand-in for the Minecraft server's Bukkit API: one world of blocks (AIR until set) and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;

/**
 * Keeps blocks and entities in memory; spawn is fixed at 0.5, 65, 0.5, unlike Bukkit's settable
 * per-world spawn.
 */
public class World {

    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(this, x, y, z));
    }

    public Location getSpawnLocation() { return new Location(this, 0.5, 65, 0.5); }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = switch (type) {
            case ITEM_FRAME -> new ItemFrame(location.clone());
        };
        entities.add(entity);
        return entity;
    }

    public List<Entity> getEntities() { return entities; }
}
