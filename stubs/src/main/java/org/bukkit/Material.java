// Stand-in for the Minecraft server's Bukkit API: the item and block types rPlace uses.
package org.bukkit;

public enum Material {
    AIR(false), STICK(false), FILLED_MAP(false),
    WHITE_CONCRETE(true), BLACK_CONCRETE(true), RED_CONCRETE(true), BLUE_CONCRETE(true), GREEN_CONCRETE(true),
    YELLOW_CONCRETE(true), ORANGE_CONCRETE(true), PINK_CONCRETE(true), PURPLE_CONCRETE(true);

    private final boolean block;

    Material(boolean block) { this.block = block; }

    /** True for a type that can be placed as a block. */
    public boolean isBlock() { return block; }

    /** The type of that name, in any case, or null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
