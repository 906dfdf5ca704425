/*
 * Draws a tile map as an overlay at the screen origin.
 */
package core;

import javax.microedition.lcdui.Graphics;

import unnamed.TileMap;
import unnamed.Overlay;

public final class MapPainter implements Overlay {
   private TileMap animation;

   @Override
   public final void paint(Graphics graphics) {
      // Loads the map on the first paint only, and later frames reuse it instead of reading the
      // file again.
      if (this.animation == null) {
         this.animation = TileMap.load("map1.map", "/animation/interface1/", 0, 0);
      }

      this.animation.render(graphics, 0, 0, 0L);
   }
}
