// Stand-in for the Minecraft server's Bukkit API: the 128x128 palette pixels of a map.
package org.bukkit.map;

public class MapCanvas {

    private final byte[] pixels = new byte[128 * 128];

    public void setPixel(int x, int y, byte color) {
        if (x >= 0 && y >= 0 && x < 128 && y < 128) pixels[y * 128 + x] = color;
    }

    public byte getPixel(int x, int y) { return pixels[y * 128 + x]; }
}
