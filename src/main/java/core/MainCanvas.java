/*
 * Sets up the full-screen game canvas, runs the top-level game thread, and turns raw key and touch
 * events into the codes the rest of the game reads. The key and pointer callbacks on the event
 * thread only store the latest code in pendingKey. pollKey and getKeyStates read and clear that
 * code under the same lock, then map it through a table chosen by the device model loaded from the
 * init data. flushGraphics paces frames and publishes frameTime for timing elsewhere. run seeds
 * the save record store, shows the logo, then loops forever between the title screen and the scene
 * manager.
 */
package core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.MIDletBridge;

import unnamed.SaveSlotScreen;
import unnamed.StringPool;
import unnamed.MusicPlayer;
import unnamed.ResourceUtil;
import unnamed.GameState;
import unnamed.GraphicsUtil;

public final class MainCanvas extends GameCanvas implements Runnable {
   /**
    * Loaded from the init data; selects which raw key-code table pollKey and getKeyStates use.
    * Models 0 and 2 share the default table, and a value outside 0–4 gets no soft-key mapping at
    * all.
    */
   private byte deviceModel;
   /**
    * Latest raw key code, or one of the two special touch codes; 0 means nothing is pending. The
    * event callbacks write it and pollKey or getKeyStates consume it, all under this object's
    * lock.
    */
   private int pendingKey;
   /**
    * Each row is left, top, right, bottom with inclusive edges; pointerReleased tests only the
    * first two rows, the bottom-left and bottom-right corners of a 240x320 screen.
    */
   private short[][] touchAreas = new short[][]{{0, 300, 33, 320}, {216, 309, 240, 320}, {0, 0, 33, 20}, {216, 0, 240, 11}};
   public static MainCanvas instance;
   public static Graphics screenGraphics;
   /**
    * Defaults that stay in effect if the init data fails to load; getWidth and getHeight return
    * these rather than the real canvas size.
    */
   public static short screenWidth = 240;
   public static short screenHeight = 320;
   private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Capped at 100 ms in flushGraphics, so one slow frame never makes a timer that adds it jump by
    * more than that.
    */
   public static long frameTime; // time between frames
   private int frameCounter = 0;
   private int fpsValue = 0;
   public boolean showFps;
   private long lastFrameTime = System.currentTimeMillis();
   private long accumulatedTime = 0L;
   /**
    * Counter behind alternatePoll; it is only ever 0 or 1 between calls.
    */
   private int pollToggle = 0;

   MainCanvas() {
      // Passing false keeps key events flowing, so keyPressed and keyRepeated receive codes.
      super(false);
      // Must run before the clip is set below, because the clip and later layout use the loaded
      // size.
      this.loadInitData();
      this.setFullScreenMode(true);
      Display.getDisplay(GameMIDlet.instance).setCurrent(this);
      screenGraphics = this.getGraphics();
      instance = this;
      screenGraphics.setFont(this.font);
      screenGraphics.setClip(0, 0, screenWidth, screenHeight);
      (new Thread(this)).start(); //begins running Canvas on new thread
   }

   /**
    * Builds the credits text and scrolls it over a MapPainter. Each insertElementAt puts its line
    * at index 0, so the last insertion reads first: three blank lines, vendor, name, version, two
    * contact lines, a blank line, then the lines read from the resource.
    */
   public static void showAbout() {
      try {
         Vector lines = ResourceUtil.readLines("/maker.txt");
         lines.insertElementAt("", 0);
         lines.insertElementAt("555-0100", 0);
         lines.insertElementAt("www.gamestudio.example", 0);
         lines.insertElementAt("版本:" + GameMIDlet.instance.getAppProperty("MIDlet-Version"), 0);
         lines.insertElementAt("名稱:" + GameMIDlet.instance.getAppProperty("MIDlet-Name"), 0);
         lines.insertElementAt("廠商:" + GameMIDlet.instance.getAppProperty("MIDlet-Vendor"), 0);
         lines.insertElementAt("", 0);
         lines.insertElementAt("", 0);
         lines.insertElementAt("", 0);
         MapPainter painter = new MapPainter();
         GraphicsUtil.drawScrollingText(screenGraphics, lines, painter);
      } catch (Exception e) {
         // Any failure, such as a missing text resource, just skips the credits and returns to the
         // caller.
         e.printStackTrace();
      }

   }

   /**
    * Reads width and height as shorts, the device model byte and the FPS flag, then skips six ints
    * that are not used here. On a read failure, fields already read keep their new values and the
    * rest stay at their defaults.
    */
   private void loadInitData() {
      try {
         DataInputStream stream = new DataInputStream(MIDletBridge.getResourceAsStream(this.getClass(), "/file/initdata"));
         screenWidth = stream.readShort();
         screenHeight = stream.readShort();
         this.deviceModel = stream.readByte();
         this.showFps = stream.readBoolean();
         stream.readInt();
         stream.readInt();
         stream.readInt();
         stream.readInt();
         stream.readInt();
         stream.readInt();
         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Consumes the pending key. Soft-key codes from the current device table return one of the two
    * special codes. Digits 0, 1, 3, 7 and 9 wait until every key is released and return the digit
    * code, so one press gives one result. Any other pending code is dropped, and the bits of keys
    * held right now come from super.getKeyStates, so a held direction keeps reporting.
    */
   public final int pollKey() {
      int result = -1111101;
      int key;
      // keyPressed sets it on the event thread: read and clear it under the same lock
      synchronized(this) {
         key = this.pendingKey;
         this.pendingKey = 0; //clears the keycode
      }
      // Models 0 and 2 fall to the last else; model 3 maps soft keys only at height 204, and model
      // 4 uses the same codes at either height.
      if (this.deviceModel != 0 && this.deviceModel != 2) {
         if (this.deviceModel == 1) {
            switch (key) {
               case -22:
                  return -1111102;
               case -21:
                  return -1111101;
            }
         } else if (this.deviceModel == 3) {
            if (screenHeight == 204) {
               switch (key) {
                  case -7:
                     return -1111101;
                  case -6:
                     return -1111102;
               }
            }
         } else if (this.deviceModel == 4) {
            if (screenHeight == 320) {
               switch (key) {
                  case -22:
                     return -1111102;
                  case -21:
                     return -1111101;
               }
            } else {
               switch (key) {
                  case -22:
                     return -1111102;
                  case -21:
                     return -1111101;
               }
            }
         }
      } else {
         switch (key) {
            case -7:
               return -1111102;
            case -6:
               return -1111101;
         }
      }

      if (key != KEY_NUM0 && key != KEY_NUM1 && key != KEY_NUM3 && key != KEY_NUM7 && key != KEY_NUM9) {
         // super bypasses the overridden getKeyStates, which would consume pendingKey a second
         // time and answer only on every other call.
         result = super.getKeyStates();
      } else {
         this.waitKeysReleased();
         result = key;
      }

      return result;
   }

   /**
    * Returns false and true on alternate calls: with pollToggle at 0 the test fails and it becomes
    * 1; the next call finds 1, resets it to 0 and returns true.
    */
   final boolean alternatePoll() {
      boolean ready = false;
      //returns true on every other call
      if (this.pollToggle++ > 0) {
         this.pollToggle = 0;
         ready = true;
      }

      return ready;
   }

   /**
    * Clears the pending key, then sleeps in 30 ms steps until GameCanvas reports no key held,
    * blocking the calling thread for as long as a key is down.
    */
   public final void waitKeysReleased() {
      this.pendingKey = 0;

      while(super.getKeyStates() != 0) {
         try {
            Thread.sleep(30L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public final void flushGraphics() {
      // Time since the previous flush, which includes the sleep taken at the end of that flush.
      frameTime = System.currentTimeMillis() - this.lastFrameTime;
      if (frameTime > 100L) {
         frameTime = 100L;
      }

      this.accumulatedTime += frameTime;
      // Once a second of frame time has piled up, the count for that second becomes the shown FPS
      // and the remainder carries over; for example, 1040 ms keeps 40 ms.
      if (this.accumulatedTime / 1000L > 0L) {
         this.accumulatedTime %= 1000L;
         this.fpsValue = this.frameCounter;
         this.frameCounter = 0;
      } else {
         ++this.frameCounter;
      }

      // Stamped before the sleep below, so the next frameTime includes that sleep.
      this.lastFrameTime = System.currentTimeMillis();
      if (this.showFps) {
         // Red, drawn over the finished frame just before it is flushed.
         screenGraphics.setColor(16711680);
         GraphicsUtil.drawNumber(screenGraphics, this.fpsValue, 0, 0);
      }

      super.flushGraphics();

      try {
         // Pads each frame to about 30 ms, so a 12 ms frame sleeps 18 ms; frames of 30 ms or more
         // still sleep 1 ms.
         if (frameTime < 30L) {
            Thread.sleep((int)(30L - frameTime));
         } else {
            Thread.sleep(1L);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final int getHeight() {
      return screenHeight;
   }

   @Override
   public final int getKeyStates() {
      // Starts as UP_PRESSED (2), which is what raw code -1 returns in every table.
      int keyState = 2;
      //Every other call reports no keys
      if (this.alternatePoll()) {
         // On these calls the pending key is left in place, so the next call reads it.
         keyState = 0;
      }
      //Map the pending key code to game action bits
      else {
         int key;
         synchronized(this) {
            key = this.pendingKey;
            this.pendingKey = 0;
         }
         // Each table maps a device's raw navigation and soft-key codes either to GameCanvas bits
         // (256 fire, 64 down, 32 right, 4 left, 2 up) or to the two special codes. Codes a table
         // does not list fall through to the digit mapping below.
         if (this.deviceModel != 0 && this.deviceModel != 2) {
            if (this.deviceModel == 1) {
               switch (key) {
                  case -22:
                     return -1111102;
                  case -21:
                     return -1111101;
                  case -20:
                     return 256;
                  case -6:
                     return 64;
                  case -5:
                     return 32;
                  case -2:
                     return 4;
                  case -1:
                     return keyState;
               }
            } else if (this.deviceModel == 3) {
               // At height 204 the two soft-key codes map the opposite way from the general table
               // that follows; every other key continues to that table.
               if (screenHeight == 204) {
                  switch (key) {
                     case -7:
                        return -1111101;
                     case -6:
                        return -1111102;
                  }
               }

               switch (key) {
                  case -7:
                     return -1111102;
                  case -6:
                     return -1111101;
                  case -5:
                     return 256;
                  case -4:
                     return 32;
                  case -3:
                     return 4;
                  case -2:
                     return 64;
                  case -1:
                     return keyState;
               }
            } else if (this.deviceModel == 4) {
               if (screenHeight == 320) {
                  switch (key) {
                     case -22:
                        return -1111102;
                     case -21:
                        return -1111101;
                     case -5:
                        return 256;
                     case -4:
                        return 32;
                     case -3:
                        return 4;
                     case -2:
                        return 64;
                     case -1:
                        return keyState;
                  }
               } else {
                  switch (key) {
                     case -22:
                        return -1111102;
                     case -21:
                        return -1111101;
                     case -20:
                        return 256;
                     case -6:
                        return 64;
                     case -5:
                        return 32;
                     case -2:
                        return 4;
                     case -1:
                        return keyState;
                  }
               }
            }
         } else {
            switch (key) {
               case -7:
                  return -1111102;
               case -6:
                  return -1111101;
               case -5:
                  return 256;
               case -4:
                  return 32;
               case -3:
                  return 4;
               case -2:
                  return 64;
               case -1:
                  return keyState;
            }
         }

         // Digit keys 2, 4, 5, 6 and 8 (character codes 50 to 56) act as up, left, fire, right and
         // down. Any other code, including 0 when nothing is pending, is returned unchanged.
         switch (key) {
            case 50:
               keyState = 2;
               break;
            case 52:
               keyState = 4;
               break;
            case 53:
               keyState = 256;
               break;
            case 54:
               keyState = 32;
               break;
            case 56:
               keyState = 64;
               break;
            default:
               keyState = key;
         }
      }

      return keyState;
   }

   @Override
   public final int getWidth() {
      return screenWidth;
   }

   @Override
   public final synchronized void keyPressed(final int keyCode) {
      this.pendingKey = keyCode;
   }

   @Override
   public final synchronized void keyReleased(int keyCode) {
   }

   @Override
   public final synchronized void keyRepeated(int keyCode) {
      // Repeats arrive as fresh presses, so a held key keeps producing input.
      this.keyPressed(keyCode);
   }

   @Override
   protected final synchronized void pointerReleased(int x, int y) {
      // The bottom-left area yields the first special code and the bottom-right the second; a
      // point inside both would end with the second.
      if (x >= this.touchAreas[0][0] && x <= this.touchAreas[0][2] && y >= this.touchAreas[0][1] && y <= this.touchAreas[0][3]) {
         this.pendingKey = -1111101;
      }

      if (x >= this.touchAreas[1][0] && x <= this.touchAreas[1][2] && y >= this.touchAreas[1][1] && y <= this.touchAreas[1][3]) {
         this.pendingKey = -1111102;
      }

   }

   @Override
   public final void run() {
      // On first launch this creates three records: record 1 starts with byte 0, records 2 and 3
      // with byte 1, and each is followed by the same pooled string. Later launches skip this
      // block, so existing saves are not overwritten here.
      if (!ResourceUtil.recordStoreExists(GameState.recordStoreName)) {
         try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeByte(0);
            dataStream.writeUTF(StringPool.lookup("null"));
            byte[] firstRecord = byteStream.toByteArray();
            byteStream.close();
            ResourceUtil.saveRecord(GameState.recordStoreName, firstRecord, 1);
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);
            dataStream.writeByte(1);
            dataStream.writeUTF(StringPool.lookup("null"));
            byte[] emptyRecord = byteStream.toByteArray();
            byteStream.close();

            for(int recordId = 2; recordId < 4; ++recordId) {
               ResourceUtil.saveRecord(GameState.recordStoreName, emptyRecord, recordId);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // The logo sequence is skipped whenever the FPS display is on.
      if (!this.showFps) {
         Image logo = ResourceUtil.loadImage("/images/title/e7play.png");
         // Centres the logo; for example, a 100-pixel-wide image on 240 columns starts at x 70.
         int logoX = (screenWidth - logo.getWidth()) / 2;
         int logoY = (screenHeight - logo.getHeight()) / 2;
         LogoPainter logoPainter = new LogoPainter(this, logo, logoX, logoY);
         MusicPlayer logoMusic = new MusicPlayer("/music/logo.mid");
         logoMusic.playLooped(1);
         logoMusic.play();
         GraphicsUtil.flashFadeOut(this, screenGraphics, logoPainter, new int[this.getWidth()], 50);

         try {
            Thread.sleep(1000L); //doesn't do anything special, waits for a second
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         // The logo music plays through the fade and the one-second wait, and is released only
         // after both.
         logoMusic.release();
      }

      while(true) {
         while(true) {
            TitleScreen title = new TitleScreen(this, screenGraphics);  //Title Activity
            title.show();
            // 0 starts a new scene run. 1 opens the save slots and starts from the loaded bytes,
            // or goes back to the title when they are null. Either way a fresh TitleScreen
            // follows, because this loop never exits.
            switch (title.selected) {
               case 0:
                  (new SceneManager(this, screenGraphics)).runLoop();
                  break;
               case 1:
                  byte[] saveData = SaveSlotScreen.loadData(this, screenGraphics, GameState.recordStoreName);
                  if (saveData != null) {
                     (new SceneManager(this, screenGraphics, saveData)).runLoop();
                  }
            }
         }
      }
   }
}
