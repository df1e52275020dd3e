// Stand-in for the Minecraft server's Bukkit API: a map with an id and its renderers.
package org.bukkit.map;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class MapView {

    public enum Scale { CLOSEST }

    private final int id;
    private final List<MapRenderer> renderers = new ArrayList<>();

    /** A new view starts with the stand-in's own renderer, which paints a blank grey map. */
    public MapView(int id) {
        this.id = id;
        renderers.add(new MapRenderer(false) {
            @Override
            public void render(MapView map, MapCanvas canvas, Player player) {
                byte grey = MapPalette.matchColor(128, 128, 128);
                for (int x = 0; x < 128; x++) {
                    for (int y = 0; y < 128; y++) canvas.setPixel(x, y, grey);
                }
            }
        });
    }

    public int getId() { return id; }
    public List<MapRenderer> getRenderers() { return new ArrayList<>(renderers); }
    public void addRenderer(MapRenderer renderer) { renderers.add(renderer); }
    public boolean removeRenderer(MapRenderer renderer) { return renderers.remove(renderer); }

    // The stand-in's maps have one scale and draw no player markers, so these change nothing.
    public void setScale(Scale scale) { }
    public void setTrackingPosition(boolean trackingPosition) { }
    public void setUnlimitedTracking(boolean unlimitedTracking) { }
}
