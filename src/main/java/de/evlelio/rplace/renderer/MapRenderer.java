/*
 * Builds a wall of item frames holding maps on the block the player looks at, each map drawing its
 * share of the canvas held by CanvasManager. spawnMapWall takes the wall's direction from the
 * player's yaw, lays the frames out from the top-left corner, and gives each map a renderer that
 * scales the whole frame grid onto the canvas. Each new view is added to registeredMaps, which
 * updateAll walks to resend every map to online players.
 */
package de.evlelio.rplace.renderer;

import de.evlelio.rplace.RPlacePlugin;
import de.evlelio.rplace.manager.CanvasManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapPalette;
import org.bukkit.map.MapView;

/**
 * Handles placing Minecraft map walls in the world
 * and keeping them updated with the canvas state.
 */
public class MapRenderer {

    private final RPlacePlugin plugin;
    /**
     * Gets one MapView per frame from spawnMapWall; updateAll resends them all.
     */
    private final List<MapView> registeredMaps = new ArrayList<>();

    public MapRenderer(RPlacePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Spawns a wall of frameW x frameH maps in item frames
     * at the block the player is looking at.
     */

    public boolean spawnMapWall(Player player, int frameW, int frameH) {



        // Ray-traces up to 10 blocks; a null result means nothing solid was in range, and no
        // frames are spawned.
        Block targetBlock = player.getTargetBlockExact(10);
        if (targetBlock == null) {
            player.sendMessage(ChatColor.RED + "Kein Block in Reichweite (max 10 Blöcke).");
            return false;
        }

        // The frames face back at the player, against the player's yaw, not from the side of the
        // block that was hit.
        BlockFace face = getPlayerFace(player).getOppositeFace();

        if (face == BlockFace.UP || face == BlockFace.DOWN) {
            player.sendMessage(ChatColor.RED + "Bitte auf eine senkrechte Wand schauen.");
            return false;
        }

        World world = targetBlock.getWorld();

        // Unit step along the wall to the player's right as they face it, so that columns run left
        // to right from the player's view; for example, face NORTH means the player looks south,
        // whose right is -X.
        int rightDX = 0, rightDZ = 0;
        switch (face) {
            case NORTH -> { rightDX = -1; rightDZ =  0; }
            case SOUTH -> { rightDX =  1; rightDZ =  0; }
            case WEST  -> { rightDX =  0; rightDZ =  1; }
            case EAST  -> { rightDX =  0; rightDZ = -1; }
            default    -> {}
        }

        // The start is the top-left frame, which puts the target block at the bottom-right; for a
        // 3x2 wall facing SOUTH at x=10, y=64, columns cover x 8..10 and rows cover y 65 down to
        // 64.
        int startX = targetBlock.getX() - rightDX * (frameW - 1);
        int startY = targetBlock.getY() + frameH - 1;
        int startZ = targetBlock.getZ() - rightDZ * (frameW - 1);



        CanvasManager cm = plugin.getCanvasManager();

        for (int row = 0; row < frameH; row++) {
            for (int col = 0; col < frameW; col++) {
                int fx = startX + rightDX * col;
                int fy = startY - row;
                int fz = startZ + rightDZ * col;

                MapView view = Bukkit.createMap(world);
                view.setScale(MapView.Scale.CLOSEST);
                view.setTrackingPosition(false);
                view.setUnlimitedTracking(false);

                // Clears the default renderers so that only the canvas renderer below draws on
                // this map.
                for (org.bukkit.map.MapRenderer r : view.getRenderers()) {
                    view.removeRenderer(r);
                }

                // The anonymous renderer captures copies of the loop counters, which must be
                // effectively final.
                final int finalRow = row;
                final int finalCol = col;

                // The true flag makes the renderer contextual, so render is called per player;
                // each call repaints all 128x128 pixels from the current canvas.
                view.addRenderer(new org.bukkit.map.MapRenderer(true) {
                    @Override
                    public void render(MapView map, MapCanvas canvas, Player p) {
                        // Until a canvas is set, the map keeps whatever it last showed.
                        if (!cm.isCanvasSet()) return;
                        int cw = cm.getCanvasWidth();
                        int ch = cm.getCanvasHeight();

                        for (int py = 0; py < 128; py++) {
                            for (int px = 0; px < 128; px++) {
                                int mapPixelX = finalCol * 128 + px;
                                int mapPixelY = finalRow * 128 + py;

                                // Integer scaling of grid pixels to canvas cells; with cw=100 and
                                // frameW=2 the grid is 256 pixels wide, so pixel 255 maps to
                                // 255*100/256 = 99.
                                int cx = (mapPixelX * cw) / (frameW * 128);
                                int cz = (mapPixelY * ch) / (frameH * 128);
                                cx = Math.min(cx, cw - 1);
                                cz = Math.min(cz, ch - 1);

                                // Colors are read as packed 0xRRGGBB and reduced to the nearest
                                // map palette entry.
                                int rgb = cm.getCanvasColor(cx, cz);
                                int r = (rgb >> 16) & 0xFF;
                                int g = (rgb >> 8) & 0xFF;
                                int b = rgb & 0xFF;
                                canvas.setPixel(px, py, MapPalette.matchColor(r, g, b));
                            }
                        }
                    }
                });

                registeredMaps.add(view);

                ItemStack mapItem = new ItemStack(Material.FILLED_MAP);
                MapMeta meta = (MapMeta) mapItem.getItemMeta();
                meta.setMapView(view);
                mapItem.setItemMeta(meta);

                // One block in front of the wall, on the player's side.
                Location spawnLoc = new Location(world,
                    fx + face.getModX() + 0.5, fy + 0.5, fz + face.getModZ() + 0.5);
                // Fixed and invisible frames hold the map in place so that only the map face
                // shows.
                ItemFrame frame = (ItemFrame) world.spawnEntity(spawnLoc, EntityType.ITEM_FRAME);
                frame.setFacingDirection(face, true);
                frame.setItem(mapItem, false);
                frame.setFixed(true);
                frame.setVisible(false);
            }
        }

        player.sendMessage(ChatColor.GREEN + "Map-Wand (" + frameW + "x" + frameH + ") erstellt!");
        player.sendMessage(ChatColor.GRAY + "Item Frames hängen an: "
                + targetBlock.getX() + "/" + targetBlock.getY()
                + "/" + targetBlock.getZ() + " Richtung: " + face);
        return true;
    }
    /**
     * Forces all map views to redraw with the current canvas state.
     */
    public void updateAll() {
        // Sends every registered view to every online player, so the cost grows with maps times
        // players.
        for (MapView view : registeredMaps) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendMap(view);
            }
        }
    }

    /**
     * Gets the horizontal direction the player is facing, derived from the yaw.
     */
    private BlockFace getPlayerFace(Player player) {
        // Yaw is normalised to 0..360, where 0 is south and 90 is west; yaw -100 becomes 260,
        // which gives EAST.
        float yaw = player.getLocation().getYaw();
        if (yaw < 0) yaw += 360;
        if      (yaw >= 315 || yaw < 45)  return BlockFace.SOUTH;
        else if (yaw >= 45  && yaw < 135) return BlockFace.WEST;
        else if (yaw >= 135 && yaw < 225) return BlockFace.NORTH;
        else                              return BlockFace.EAST;
    }
}
