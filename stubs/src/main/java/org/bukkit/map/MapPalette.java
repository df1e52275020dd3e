// Stand-in for the Minecraft server's Bukkit API: a small map palette of its own, four levels of red, green and blue (not the game's table).
package org.bukkit.map;

public final class MapPalette {

    private static final int STEP = 85;

    private MapPalette() {}

    /** The palette index of the colour nearest to r, g, b: the levels are evenly spaced, so each channel rounds alone. */
    public static byte matchColor(int r, int g, int b) {
        return (byte) (level(r) * 16 + level(g) * 4 + level(b));
    }

    /** The colour of a palette index as 0xRRGGBB. */
    public static int getColor(byte index) {
        return (index >> 4 & 3) * STEP << 16 | (index >> 2 & 3) * STEP << 8 | (index & 3) * STEP;
    }

    private static int level(int channel) { return Math.round(channel / (float) STEP); }
}
