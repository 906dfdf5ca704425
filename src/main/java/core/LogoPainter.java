/*
 * Paints a full-screen overlay by clearing the canvas, then drawing one image at the position
 * fixed at construction.
 */
package core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Overlay;

final class LogoPainter implements Overlay {
   private final int imageY;
   private final int imageX;
   private final Image logoImage;

   LogoPainter(MainCanvas canvas, Image logoImage, int imageX, int imageY) {
      this.logoImage = logoImage;
      this.imageX = imageX;
      this.imageY = imageY;
   }

   @Override
   public final void paint(Graphics graphics) {
      // 16777215 is 0xFFFFFF, so the clear is white.
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      // Anchor 0 counts as top-left in MIDP, so imageX and imageY place the image's top-left
      // corner.
      graphics.drawImage(this.logoImage, this.imageX, this.imageY, 0);
   }
}
