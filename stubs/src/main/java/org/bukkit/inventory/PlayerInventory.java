// Stand-in for the Minecraft server's Bukkit API: a player's 36 slots, 0 to 8 being the hotbar.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/**
 * Keeps 36 slots; addItem puts each stack whole into the first empty slot, without merging into
 * like stacks or returning leftovers as Bukkit does.
 */
public class PlayerInventory {

    private final ItemStack[] contents = new ItemStack[36];
    private int heldItemSlot;

    public ItemStack[] getContents() { return contents.clone(); }

    public void setContents(ItemStack[] items) {
        clear();
        System.arraycopy(items, 0, contents, 0, Math.min(items.length, contents.length));
    }

    public void clear() { Arrays.fill(contents, null); }

    /** Puts each item into the first empty slot. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int slot = 0; slot < contents.length; slot++) {
                if (contents[slot] == null || contents[slot].getType() == Material.AIR) {
                    contents[slot] = item;
                    break;
                }
            }
        }
    }

    public void setItem(int slot, ItemStack item) { contents[slot] = item; }

    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot " + slot + " liegt nicht in der Hotbar (0-8).");
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        ItemStack item = contents[heldItemSlot];
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
