package unnamed;

import javax.microedition.lcdui.Graphics;

final class MapRenderer implements Overlay {
     private TileMap map;

    MapRenderer(MainMenuScreen screen) {
    }

    @Override
    public final void render(Graphics g) {
        if (this.map == null) {
            this.map = TileMap.load("map1.map", "/animation/interface1/", 0, 0);
        }

        this.map.render(g, 0, 0, 0L);
    }
}
