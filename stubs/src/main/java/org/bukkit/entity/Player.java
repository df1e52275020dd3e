// Stand-in for the Minecraft server's Bukkit API: a simulated player; its messages are printed with its name.
package org.bukkit.entity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;

/**
 * Holds a simulated player's state in memory: sendMessage prints to standard output without
 * colours, hasPermission only checks the set given, getTargetBlockExact samples the look ray every
 * 0.01 blocks for any non-air block, and sendMap renders the view into a PNG file, unlike Bukkit,
 * which traces the ray exactly and sends the map to the client.
 */
public class Player implements CommandSender {

    private static final double EYE_HEIGHT = 1.62;

    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private Set<String> permissions = Set.of();
    private Location location;
    private boolean flying, allowFlight;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public void sendMessage(String message) { System.out.println("[" + name + "] " + ChatColor.stripColor(message)); }

    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    /** The console's join line gives the permissions. */
    public void setPermissions(Set<String> permissions) { this.permissions = permissions; }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) throw new IllegalArgumentException("Fliegen ist nicht erlaubt.");
        this.flying = flying;
    }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
        if (!allowFlight) flying = false;
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public Location getLocation() { return location.clone(); }

    /** The first non-air block along the look direction from the eyes, or null within maxDistance. */
    public Block getTargetBlockExact(int maxDistance) {
        double yaw = Math.toRadians(location.getYaw());
        double pitch = Math.toRadians(location.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        for (double d = 0; d <= maxDistance; d += 0.01) {
            Block block = location.getWorld().getBlockAt((int) Math.floor(location.getX() + dx * d),
                    (int) Math.floor(location.getY() + EYE_HEIGHT + dy * d), (int) Math.floor(location.getZ() + dz * d));
            if (block.getType() != Material.AIR) return block;
        }
        return null;
    }

    /** Renders the view for this player and writes what it shows to maps/<map id>.png in the server folder. */
    public void sendMap(MapView view) {
        MapCanvas canvas = new MapCanvas();
        for (MapRenderer renderer : view.getRenderers()) renderer.render(view, canvas, this);
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) image.setRGB(x, y, MapPalette.getColor(canvas.getPixel(x, y)));
        }
        File file = new File(Bukkit.getServer().getFolder(), "maps/" + view.getId() + ".png");
        file.getParentFile().mkdirs();
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
