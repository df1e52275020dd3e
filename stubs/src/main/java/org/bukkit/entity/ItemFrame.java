// Stand-in for the Minecraft server's Bukkit API: an item frame, as the console's "entities" lists it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;

/**
 * setFacingDirection ignores force and returns nothing, and setItem ignores playSound; Bukkit's
 * facing call returns whether the turn worked.
 */
public class ItemFrame extends Entity {

    private BlockFace facing = BlockFace.SOUTH;
    private ItemStack item;
    private boolean fixed;
    private boolean visible = true;

    public ItemFrame(Location location) { super(EntityType.ITEM_FRAME, location); }

    public void setFacingDirection(BlockFace facing, boolean force) { this.facing = facing; }

    public void setItem(ItemStack item, boolean playSound) { this.item = item; }

    public void setFixed(boolean fixed) { this.fixed = fixed; }

    public void setVisible(boolean visible) { this.visible = visible; }

    @Override
    public String toString() {
        String map = item != null && item.getItemMeta() instanceof MapMeta meta && meta.getMapView() != null
                ? " map " + meta.getMapView().getId() : "";
        return super.toString() + " " + facing + map + (fixed ? " fest" : "") + (visible ? "" : " unsichtbar");
    }
}
