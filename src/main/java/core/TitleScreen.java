/*
 * Shows the title screen until the player picks an entry that ends it. show runs once per frame:
 * it polls input, acts on it only on every other pass, then repaints and flushes through the
 * canvas, whose frameTime drives the blinking prompt. In the first phase a start prompt blinks,
 * and fire switches to the menu phase. In the menu phase, left and right move the frame strip, and
 * fire passes the strip's current frame to handleChoice. Because phase is static, any title screen
 * created after that point opens straight on the menu.
 */
package core;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MusicPlayer;

public final class TitleScreen {
   /**
    * Static, so it outlives each TitleScreen instance: once set to 1 it stays 1 for every later
    * title screen.
    */
   private static byte phase = 0;
   private FrameStrip menu;
   private Sprite startButton;
   private Sprite arrow;
   private Sprite background;
   private MainCanvas canvas;
   private int buttonX;
   private int buttonY;
   private Graphics graphics;
   private boolean finished = false;
   private long blinkTimer;
   /**
    * Starts at 1, which MainCanvas.run treats as loading a save, and is replaced with the menu
    * frame when the player confirms.
    */
   public byte selected = 1;
   private MusicPlayer music;

   public TitleScreen(MainCanvas canvas, Graphics graphics) {
      this.graphics = graphics;
      this.canvas = canvas;

      try {
         Image backgroundImage;
         if (MainCanvas.screenWidth == 176) {
            backgroundImage = Image.createImage("/images/title/title176.png");
         } else {
            backgroundImage = Image.createImage("/images/title/title.png");
         }

         this.background = new Sprite(backgroundImage);
         this.background.setPosition(0, 0);
         if (MainCanvas.screenWidth == 176) {
            // Centres the 69-pixel-wide prompt: 240 columns give x 85, and 176 give x 53.
            this.buttonX = (MainCanvas.screenWidth - 69) / 2 + 0;
            this.buttonY = 167;
         } else {
            this.buttonX = (MainCanvas.screenWidth - 69) / 2 + 0;
            this.buttonY = 250;
         }

         Image buttonImage = Image.createImage("/images/title/title_push.png");
         this.startButton = new Sprite(buttonImage);
         this.startButton.setPosition(this.buttonX + 0, this.buttonY + 0);
         this.menu = new FrameStrip();
         // The strip sits 8 px right of the prompt, on the same row.
         this.menu.load(this.startButton.getX() + 8, this.startButton.getY(), "/images/title/title_button.png", 5, 1);
         this.music = new MusicPlayer("/music/sys_title.mid");
         if (this.music != null) {
            this.music.playLooped(-1);
            this.music.play();
         }

         Image arrowImage = Image.createImage("/images/title/title_arrow.png");
         // The frame width is half the image, so the arrow has two frames, painted as the left and
         // right arrows.
         this.arrow = new Sprite(arrowImage, arrowImage.getWidth() / 2, arrowImage.getHeight());
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Choices 2 to 4 show the credits, open the web page and then quit, or quit, and the loop keeps
    * running after them. A choice of 0 or 1 ends show, so the caller can act on selected.
    */
   private void handleChoice() {
      switch (this.selected) {
         case 2:
            MainCanvas.showAbout();
            break;
         case 3:
            try {
               GameMIDlet.instance.platformRequest("http://game.gamestudio.example/");
               GameMIDlet.instance.quit();
            } catch (Exception e) {
               e.printStackTrace();
            }
            break;
         case 4:
            GameMIDlet.instance.quit();
      }

      if (this.selected < 2) {
         this.finished = true;
         this.music.release();
      }

   }

   public final void show() {
      // Waits for every key to be released, so the press that led here does not carry into the
      // title.
      this.canvas.waitKeysReleased();

      while(!this.finished) {
         int key = this.canvas.pollKey();
         // Input is acted on only on alternate passes, so held keys step through the menu at half
         // the frame rate.
         if (this.canvas.alternatePoll()) {
            switch (phase) {
               case 0:
                  if (key == GameCanvas.FIRE_PRESSED) {
                     phase = 1;
                     // Waits for release, so the same fire press does not also confirm a menu
                     // entry.
                     this.canvas.waitKeysReleased();
                  }
                  break;
               case 1:
                  if (key == GameCanvas.FIRE_PRESSED) {
                     this.selected = (byte) this.menu.getFirstFrame();
                     this.handleChoice();
                  } else if (key == GameCanvas.LEFT_PRESSED) {
                     this.menu.prepareForward();
                  } else if (key == GameCanvas.RIGHT_PRESSED) {
                     this.menu.prepareBackward();
                  }
            }
         }

         switch (phase) {
            case 0:
               this.graphics.setColor(255, 255, 255);
               this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
               this.background.paint(this.graphics);
               this.startButton.paint(this.graphics);
               // frameTime adds up until it passes 300 ms, then visibility flips; with 30 ms
               // frames the timer reaches 330 after 11 frames and flips on the 12th. A hidden
               // Sprite paints nothing, which produces the blink.
               if (this.blinkTimer > 300L) {
                  this.startButton.setVisible(!this.startButton.isVisible());
                  this.blinkTimer = 0L;
               } else {
                  this.blinkTimer += MainCanvas.frameTime;
               }
               break;
            case 1:
               this.graphics.setColor(255, 255, 255);
               this.graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
               this.background.paint(this.graphics);
               // Frame 0 goes just left of the prompt, and frame 1 goes past the strip's width
               // plus 10 px.
               this.arrow.setFrame(0);
               this.arrow.setPosition(this.startButton.getX() - 2, this.startButton.getY());
               this.arrow.paint(this.graphics);
               this.arrow.setFrame(1);
               this.arrow.setPosition(this.startButton.getX() + this.menu.sprite.getWidth() + 10, this.startButton.getY());
               this.arrow.paint(this.graphics);
               this.menu.paint(this.graphics);
         }

         this.canvas.flushGraphics();
      }

      this.music.release();
   }
}
