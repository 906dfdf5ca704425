/*
 * Drawing helpers that paint straight to a Graphics. Four of them loop and flush the MainCanvas or
 * a given canvas themselves: fadeTransition, drawScrollingText, flashFadeOut and flashFadeIn.
 * These block the caller until the animation ends or, for drawScrollingText, until a key is
 * pressed. The two flash fades share fillBuffer, which covers the clip area with one ARGB colour.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import core.MainCanvas;

public final class GraphicsUtil {
	
	/**
	 * Index 10 holds the minus sign, used after the digits 0 to 9.
	 */
	private static String digits = "0123456789-";

	public static void drawNumber(Graphics graphics, int value, int x, int y){
		int work = Math.abs(value);
		int n;
		
		// Counts the digits. For example, 305 gives n = 3, so the rightmost digit is drawn at x +
		// 32.
		for(n = 1; work > 9; ++n){
            work = (work - work % 10) / 10;
        }

		// x of the rightmost digit; digits are drawn right to left, 16 px apart
		work = x + (n - 1 << 4);

        // Zero is drawn here because the loop below does not run for 0.
        if(value == 0){
           graphics.drawChar(digits.charAt(0), work, y, 0);
        }

        // x now flags a negative value
        x = value < 0 ? 1 : 0;
        n = Math.abs(value);

        int place = 0;
        while (n > 0) {
           int digit = n % 10;
           graphics.drawChar(digits.charAt(digit), work - (place << 4), y, 0);
           // Removing the last digit first makes the division by 10 exact.
           digit = n - digit;
           n = digit / 10;
           ++place;
        }

        if(x != 0){
           // The minus sign goes one 16 px slot to the left of the highest digit.
           graphics.drawChar(digits.charAt(10), work - (place << 4), y, 0);
        }
     }

	/**
	 * Each of the three setColor arguments moves from its min to its max value, reaching the max
	 * on the last row. For example, with height 4, min 0 and max 100, the rows get 25, 50, 75 and
	 * 100 (integer division).
	 */
	public static void drawGradientBars(Graphics graphics, int minRed, int minBlue, int minGreen, int maxRed, int maxBlue, int maxGreen, int x, int y, int width, int height){
		for(int i = 0; i < height; i++){
			graphics.setColor(minRed + (maxRed-minRed) * (i+1) / height, minBlue + (maxBlue-minBlue) * (i+1) / height, minGreen + (maxGreen-minGreen) * (i+1) / height);
			graphics.drawLine(x,y+i,x+width,y+i);
		}
	}

	public static void fadeTransition(Graphics graphics, Overlay overlay, int unused, int width, int height, boolean fadeOut){
		// Fading out starts with 32 px blocks and shrinks them by 1 every 5 frames. Fading in
		// grows them from 0. Either way the loop ends after 160 frames.
		int blockWidth = !fadeOut ? 0 : 32;
		int frameCount = 0;
		
		while (true) {
			if(overlay != null){
				overlay.paint(graphics);
			}
			
            for(int i = 0; i < width; i += 32){
               // green
               graphics.setColor(65280);
               graphics.fillRect(i, 0, blockWidth, height);
            }
            MainCanvas.instance.flushGraphics();

            ++frameCount;
            if (fadeOut) {
               if(frameCount % 5 == 0){
                  --blockWidth;
               }

               if (blockWidth == 0){
                  break;
               }
            } else {
               if(frameCount % 5 == 0){
                  ++blockWidth;
               }

               if (blockWidth == 32){
                  break;
               }
            }
         }
      }

	/**
	 * Scrolls the text up one pixel per frame until any key is pressed, then waits for the keys to
	 * be released. Lines with y at or below -20, or beyond the screen height, are not drawn.
	 */
	public static void drawScrollingText(Graphics graphics, Vector text, Overlay overlay) {
		int lineHeight = ResourceUtil.getFontHeight(graphics);
		
		int offsetY = 0;
	    while(true){
	         overlay.paint(graphics);
	         graphics.setColor(0);
	         
	         for(int i = 0; i < text.size(); ++i){
	            String line = (String)text.elementAt(i);
	            int y = offsetY + 4 + lineHeight * i;
	            if(y > -20 && y <= MainCanvas.screenHeight){
	               graphics.drawString(line, (MainCanvas.screenWidth - ResourceUtil.measureText(graphics, line)) / 2, y, 0);
	            }
	         }
	         
	         if (MainCanvas.instance.getKeyStates() != 0) {
	            MainCanvas.instance.waitKeysReleased();
	            break;
	         }

	         MainCanvas.instance.flushGraphics();
	         --offsetY;
	      }
	   }

    /**
     * The buffer is refilled only when its first entry differs from the colour. buffer.length must
     * cover clipX + clipWidth, because each clip row is drawn from x 0 with alpha blending.
     */
    private static void fillBuffer(Graphics graphics, int[] buffer, int color) {
       int i;
       if(buffer[0] != color) {
          for(i = buffer.length - 1; i >= 0; --i){
             buffer[i] = color;
          }
       }

       for(i = 0; i < graphics.getClipHeight(); ++i){
          graphics.drawRGB(buffer, 0, buffer.length, 0, i + graphics.getClipY(), graphics.getClipWidth() + graphics.getClipX(), 1, true);
       }
    }

    public static void flashFadeOut(GameCanvas canvas, Graphics graphics, Overlay overlay, int[] buffer, int fadeLength) {
       // Starts as opaque black (0xFF000000).
       int alpha = -16777216;

       try {
          for(int i = 0; i < fadeLength; ++i) {
             overlay.paint(graphics);
             fillBuffer(graphics, buffer, alpha);
             canvas.flushGraphics();
             // Works on the alpha byte alone. Example with fadeLength 10: -1 - 25 = -26, which
             // shifts back to 0xE6000000, so alpha drops 255 to 230.
             alpha = alpha >> 24;
             alpha -= 255 / fadeLength;
             alpha <<= 24;
          }

       } catch (Exception e) {
       }
    }

    public static void flashFadeIn(GameCanvas canvas, Graphics graphics, int[] buffer, int param) {
       int alpha = 0;

       try {
          // Ten frames of black with alpha 0, 25, ..., 225.
          for(int i = 0; i < 10; ++i) {
             fillBuffer(graphics, buffer, alpha);
             canvas.flushGraphics();
             alpha = alpha >> 24;
             alpha += 25;
             alpha <<= 24;
          }

       } catch (Exception e) {
       }
    }
	
}
