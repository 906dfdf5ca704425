/*
 * Runs one dialogue box. The constructor parses a speak resource section into a label, a text,
 * color and placeholder ranges, a DialogFormat layout and animation entries. show then drives a
 * per-frame loop that calls render, reads keys and reveals the text one character at a time.
 * render draws each layout part and lays characters in a grid of charStep columns and pageLength
 * rows, starting at position. It reports whether the revealed text runs past the current page, and
 * show uses that result to page or scroll in one of two modes chosen by the format's flags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import core.MainCanvas;
import org.microemu.MIDletBridge;

public class SpeakScreen {
   /**
    * Shared by every instance and never reset here, so auto advance stays on for later dialogues
    * once toggled.
    */
   private static boolean autoMode;
   private GameState view;
   private static Class classCache;
   /**
    * Per-character state parallel to text: 0 means not yet touched by render, render sets 3 once
    * the character's offset is zero, and isFinished counts any value of 1 or more as settled.
    */
   private byte[] charState;
   /**
    * Per-character vertical draw offset in pixels, raised by one each frame by render while
    * nonzero; all zero after construction.
    */
   private byte[] charOffsets;
   /**
    * Milliseconds of frame time not yet spent on revealing characters.
    */
   private int textFillAccum = 0;
   private AnimationEntry[] commands;
   /**
    * Inclusive index of the last revealed character; it never passes text.length() - 1.
    */
   private int visibleEnd;
   /**
    * Screen position of the last character laid out by render, reused to place the page-end
    * animation and the wait icon.
    */
   private int drawX;
   private int drawY;
   private String text;
   /**
    * Each row is {color, start, end}; the character at index p takes the color when start <= p <
    * end, and later rows win over earlier ones.
    */
   private int[][] colorRanges;
   /**
    * Characters per row, measured by render from the text part's width; it stays 0 until the first
    * text part is drawn, which keeps canGoBack and canGoForward false.
    */
   private int charStep;
   private String label;
   /**
    * Rows of {text index of a '%', index into the view's variables}.
    */
   private short[][] itemRanges;
   private boolean animated = true;
   /**
    * Rows per page, taken from the format's spacing.
    */
   private int pageLength;
   /**
    * Frame countdown, decremented once per loop pass; it is set to 30 when the text finishes in
    * auto mode, and the dialogue closes when it reaches 0.
    */
   private int autoTimer;
   /**
    * Rows of {text index of a '%', index into the view's flags}.
    */
   private short[][] toggleRanges;
   /**
    * Animation of the latest type 4 part, kept across frames so the text part can show it when a
    * page is full.
    */
   private Sprite2 animation;
   private Sprite nextArrow;
   /**
    * Text index of the first character on the shown page or scroll window.
    */
   private int position;
   private Sprite prevArrow;
   private Sprite waitIcon;
   DialogFormat model;
   /**
    * Shake strength; a positive value starts a ShakeEffect on the next box draw and is cleared
    * when the shake ends.
    */
   private byte effectType;
   private int effectX;
   private int effectY;
   private ShakeEffect shakeEffect;
   private Sprite menuIcon;
   private Sprite autoIcon;

   private static void toggleAuto() {
      autoMode = !autoMode;
   }

   /**
    * Moves position to the start of the page that holds index, e.g. pageSize 30 and index 47 give
    * 47 / 30 * 30 = 30. Indices on the first page leave position unchanged.
    */
   private void alignToPage(int index) {
      if (index >= this.pageSize()) {
         this.position = index / this.pageSize() * this.pageSize();
      }

   }

   /**
    * Scrolls forward by one row of charStep characters when canGoForward allows, and reports
    * whether it moved.
    */
   private boolean advancePage() {
      boolean revealed = false;
      if (this.canGoForward()) {
         this.position += this.charStep;
         revealed = true;
      }

      return revealed;
   }

   /**
    * Opens the menu dialog modally and reports exit when its selection ends as 1 or 4; any other
    * choice returns to the dialogue.
    */
   private boolean confirmExit() {
      ConfirmHandler confirmer = new ConfirmHandler(this);
      MainMenuScreen dialog = new MainMenuScreen(this.view, confirmer);
      dialog.run();
      return dialog.selectedIndex == 1 || dialog.selectedIndex == 4;
   }

   /**
    * Characters per full page, columns times rows, e.g. 10 * 3 = 30.
    */
   private int pageSize() {
      return this.charStep * this.pageLength;
   }

   /**
    * render updates states up to visibleEnd before show calls this, so a fully revealed text
    * passes on the loop pass after the last character is revealed.
    */
   private boolean isFinished() {
      boolean result = false;
      if (this.text.length() - 1 == this.visibleEnd && (this.shakeEffect == null || this.shakeEffect.isDone())) {
         result = true;

         for(int i = 0; i < this.charState.length; ++i) {
            if (this.charState[i] < 1) {
               result = false;
               break;
            }
         }
      }

      return result;
   }

   /**
    * A row back is possible once charStep is set and position is at least one row in.
    */
   private boolean canGoBack() {
      return this.charStep != 0 && this.position - this.charStep >= 0;
   }

   /**
    * Example with length 45, charStep 10 and pageLength 3: position 10 gives 40 <= 45, so true;
    * position 20 gives 50 > 45, so false.
    */
   private boolean canGoForward() {
      return this.charStep != 0 && this.position + this.charStep * this.pageLength <= this.text.length();
   }

   /**
    * Opens the resource under /file/speak/, hands chapta to SectionReader and parses a screen from
    * that reader's stream, closing the reader afterwards; a missing resource prints a message and
    * returns null.
    */
   public static SpeakScreen load(String chapta, String speakFilename) {
      Class clazz;
      // The class object is cached lazily on first use for resource lookups.
      if (classCache == null) {
         clazz = SpeakScreen.class;
         classCache = clazz;
      } else {
         clazz = classCache;
      }

      InputStream raw = MIDletBridge.getResourceAsStream(clazz, "/file/speak/" + speakFilename);
      SpeakScreen screen = null;
      if (raw != null) {
         SectionReader reader = new SectionReader(new DataInputStream(raw), chapta);
         screen = new SpeakScreen(reader.stream);
         reader.close();
      } else {
         System.out.println("Speak error " + speakFilename + " " + chapta);
      }

      return screen;
   }

   /**
    * Wraps ClassNotFoundException in NoClassDefFoundError, so callers need no checked handling.
    */
   private static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Builds a screen from a built-in label and text, with no color, toggle or item ranges, no
    * commands, a default DialogFormat and three rows per page.
    */
   public SpeakScreen() {
      new Random();
      this.effectX = this.effectY = 0;
      this.drawX = this.drawY = 0;
      this.label = "預設";
      this.colorRanges = new int[0][3];
      this.text = "\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\n\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\n\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684\u6e2c\u8a66\u7528\u7684";
      this.charOffsets = new byte[this.text.length()];
      this.text.length();
      this.charState = new byte[this.text.length()];
      this.toggleRanges = new short[0][2];
      this.itemRanges = new short[0][2];
      this.model = new DialogFormat();
      this.pageLength = 3;
   }

   /**
    * Fields are read in a fixed order that the resource must follow: label, color ranges, text,
    * toggle ranges, item ranges, format id, animation entries and shake strength. Counts are
    * signed bytes.
    */
   private SpeakScreen(DataInputStream stream) {
      new Random();
      this.effectX = this.effectY = 0;
      this.drawX = this.drawY = 0;

      try {
         this.label = stream.readUTF();
         this.colorRanges = new int[stream.readByte()][3];

         int i;
         for(i = 0; i < this.colorRanges.length; ++i) {
            this.colorRanges[i][0] = stream.readInt();
            this.colorRanges[i][1] = stream.readShort();
            this.colorRanges[i][2] = stream.readShort();
         }

         this.text = stream.readUTF();
         this.toggleRanges = new short[stream.readByte()][2];

         for(i = 0; i < this.toggleRanges.length; ++i) {
            this.toggleRanges[i][0] = stream.readShort();
            this.toggleRanges[i][1] = stream.readShort();
         }

         this.itemRanges = new short[stream.readByte()][2];

         for(i = 0; i < this.itemRanges.length; ++i) {
            this.itemRanges[i][0] = stream.readShort();
            this.itemRanges[i][1] = stream.readShort();
         }

         this.model = DialogFormat.load(stream.readShort());
         byte commandCount = stream.readByte();
         // With zero entries, commands stays null, and render checks for that before drawing.
         if (commandCount > 0) {
            this.commands = new AnimationEntry[commandCount];

            for(i = 0; i < this.commands.length; ++i) {
               this.commands[i] = new AnimationEntry(this, stream);
            }
         }

         // Without a format, pageLength keeps its default of 0.
         if (this.model != null) {
            this.pageLength = this.model.spacing;
         } else {
            System.out.println("no Speakmodel");
         }

         this.effectType = stream.readByte();
         // The per-character arrays can only be sized once the text is known.
         this.charOffsets = new byte[this.text.length()];
         this.text.length();
         this.charState = new byte[this.text.length()];
      } catch (Exception x) {
         x.printStackTrace();
      }

   }

   /**
    * Draws one frame and returns true when the revealed text runs past the current page; show
    * decides whether to page or scroll on that result.
    */
   public final boolean render() {
      int chr = 0;
      boolean pageReached = false;
      this.view.paint(this.view.graphics);

      int i;
      // Since all offsets are zero after construction, each revealed character reaches state 3 on
      // its first frame.
      for(i = 0; i <= this.visibleEnd; ++i) {
         switch (this.charState[i]) {
            case 0:
               if (this.charOffsets[i] != 0) {
                  ++this.charOffsets[i];
               } else {
                  this.charState[i] = 3;
               }
         }
      }

      // Vertical shift for the screen height, used by parts placed with fixed offsets (align not
      // 0).
      int offY = this.model.getOffset(this.view.canvas.getHeight());

      // Parts are drawn from the last index to the first, so lower indices paint on top.
      for(i = this.model.parts.length - 1; i >= 0; --i) {
         AnimationSlot part;
         int y;
         Sprite2 lastAnim;
         Displayable surface;
         switch (this.model.parts[i].type) {
            // Animation entries always get true here; align 0 places them relative to the screen,
            // other aligns at fixed offsets plus offY.
            case 0:
               if (this.commands != null) {
                  for(int k = 0; k < this.commands.length; ++k) {
                     if (this.model.align == 0) {
                        this.commands[k].drawOn(this.view.graphics, i, this.view.canvas, true);
                     } else {
                        this.commands[k].draw(this.view.graphics, i, offY, true);
                     }
                  }
               }
               break;
            case 1:
               surface = this.view.canvas;
               Graphics g = this.view.graphics;
               part = this.model.parts[i];
               lastAnim = part.getAnimation();
               // The shake starts once, with effectType doubled, and advances every frame, moving
               // the box by its offsets; when it is done, strength and offsets reset to zero.
               if (this.effectType > 0) {
                  if (this.shakeEffect == null) {
                     this.shakeEffect = new ShakeEffect();
                     this.shakeEffect.start(0, this.effectType << 1, 2, 0, 3);
                  }

                  this.shakeEffect.update();
                  this.effectX = this.shakeEffect.offsetX;
                  this.effectY = this.shakeEffect.offsetY;
                  if (this.shakeEffect.isDone()) {
                     this.effectType = 0;
                     this.effectX = 0;
                     this.effectY = 0;
                  }
               }

               // chr and y keep the box's top-left corner for placing the arrows below.
               if (lastAnim != null && this.animated) {
                  int px;
                  if (this.model.align == 0) {
                     px = part.computeX(surface.getWidth());
                     chr = px + this.effectX;
                     y = part.computeY(surface.getHeight()) + this.effectY;
                     lastAnim.paint(g, part.computeX(surface.getWidth()) + this.effectX, part.computeY(surface.getHeight()) + this.effectY);
                  } else {
                     px = part.offsetX;
                     chr = px + this.effectX;
                     y = part.offsetY + offY + this.effectY;
                     lastAnim.paint(g, part.offsetX + this.effectX, part.offsetY + offY + this.effectY);
                  }

                  lastAnim.updateTime(MainCanvas.frameTime);
                  // In scroll mode an up arrow sits at the box's top-right and a down arrow at its
                  // bottom-right, each only while a move that way is possible. Frame 1, set by a
                  // key press in show, is shown for one frame and then reset.
                  if (this.model.flags == 1) {
                     if (this.canGoBack()) {
                        this.prevArrow.setPosition(chr + lastAnim.getDisplayWidth() - this.prevArrow.getWidth(), y + 2);
                        this.prevArrow.paint(g);
                        if (this.prevArrow.getFrame() == 1) {
                           this.prevArrow.setFrame(0);
                        }
                     }

                     if (this.canGoForward()) {
                        this.nextArrow.setPosition(chr + lastAnim.getDisplayWidth() - this.nextArrow.getWidth(), y + lastAnim.getDisplayHeight() - this.nextArrow.getHeight() - 2);
                        this.nextArrow.paint(g);
                        if (this.nextArrow.getFrame() == 1) {
                           this.nextArrow.setFrame(0);
                        }
                     }
                  }
               }
               break;
            case 2:
               this.view.graphics.setColor(this.model.parts[i].color);
               // Columns per row are how many copies of a wide reference glyph fit in the part's
               // width.
               this.charStep = ResourceUtil.charsFitting(this.view.graphics, this.model.parts[i].width, '天');
               GameState d = this.view;
               part = this.model.parts[i];
               byte align = this.model.align;
               // true only when the visible text runs past the current page
               pageReached = false;

               // Lays out characters from position through visibleEnd and stops at the first index
               // past the page, e.g. position 30 with pageSize 30 stops at 60.
               for(int pad = this.position; pad <= this.visibleEnd; ++pad) {
                  if (pad >= this.position + this.pageSize()) {
                     pageReached = true;
                     break;
                  }

                  // Grid cell from the index within the page: with charStep 10, idx 23 is column 3
                  // and row 2; row height is the part height divided by spacing.
                  int idx = pad - this.position;
                  int baseY;
                  if (align == 0) {
                     this.drawX = part.computeX(d.canvas.getWidth()) + idx % this.charStep * ResourceUtil.getWideCharWidth(d.graphics);
                     baseY = part.computeY(d.canvas.getHeight());
                     this.drawY = idx / this.charStep * (part.height / this.model.spacing) + baseY;
                  } else {
                     this.drawX = part.offsetX + idx % this.charStep * ResourceUtil.getWideCharWidth(d.graphics);
                     baseY = part.offsetY + offY;
                     this.drawY = idx / this.charStep * (part.height / this.model.spacing) + baseY;
                  }

                  d.graphics.setColor(part.color);
                  int charX = this.drawX;
                  int charY = this.drawY;
                  if (this.colorRanges != null) {
                     for(int k = 0; k < this.colorRanges.length; ++k) {
                        if (pad >= this.colorRanges[k][1] && pad < this.colorRanges[k][2]) {
                           d.graphics.setColor(this.colorRanges[k][0]);
                        }
                     }
                  }

                  // Line break characters draw nothing but still take a grid cell.
                  if (this.text.charAt(pad) != '\n' && this.text.charAt(pad) != '\r') {
                     if (this.text.charAt(pad) != '%') {
                        if (this.charState[pad] == 0) {
                           d.graphics.drawChar(this.text.charAt(pad), charX, charY, 0);
                        } else {
                           d.graphics.drawChar(this.text.charAt(pad), charX, charY + this.charOffsets[pad], 0);
                        }
                     } else {
                        // '%' is a placeholder for a flag state or a stored number
                        for(int k = 0; k < this.toggleRanges.length; ++k) {
                           // A matching toggle row draws the first glyph when its flag is set,
                           // otherwise the second.
                           if (pad == this.toggleRanges[k][0]) {
                              if (d.flags[this.toggleRanges[k][1]]) {
                                 d.graphics.drawChar('開', charX, charY, 0);
                              } else {
                                 d.graphics.drawChar('關', charX, charY, 0);
                              }
                           }
                        }

                        for(int k = 0; k < this.itemRanges.length; ++k) {
                           if (pad == this.itemRanges[k][0]) {
                              short number = d.variables[this.itemRanges[k][1]];
                              // The number is drawn three wide-character widths to the right of
                              // the marker.
                              GraphicsUtil.drawNumber(d.graphics, number, charX + ResourceUtil.getWideCharWidth(d.graphics) * 3, charY);
                           }
                        }
                     }
                  }
               }

               // The page-end animation sits just after the last laid-out character.
               if (pageReached && this.animation != null) {
                  this.animation.setOffset(this.drawX + 12, this.drawY - 15);
                  this.animation.paint(d.graphics, 0, 0);
                  this.animation.updateTime(20L);
               }
               break;
            case 3:
               this.view.graphics.setColor(this.model.parts[i].color);
               if (this.model.align == 0) {
                  this.view.graphics.drawString(this.label, this.model.parts[i].computeX(this.view.canvas.getWidth()), this.model.parts[i].computeY(this.view.canvas.getHeight()), 0);
               } else {
                  this.view.graphics.drawString(this.label, this.model.parts[i].offsetX, this.model.parts[i].offsetY + offY, 0);
               }
               break;
            // Because parts run in reverse order, the text part sees this animation on the same
            // frame only when the type 4 part has the higher index.
            case 4:
               Sprite2 anim = this.model.parts[i].getAnimation();
               this.animation = anim;
               if (anim != null) {
                  if (this.model.align == 0) {
                     anim.paint(this.view.graphics, this.model.parts[i].computeX(this.view.canvas.getWidth()), this.model.parts[i].computeY(this.view.canvas.getHeight()));
                  } else {
                     anim.paint(this.view.graphics, this.model.parts[i].offsetX, this.model.parts[i].offsetY + offY);
                  }

                  anim.advanceLoop(MainCanvas.frameTime);
               }
               break;
            // Like type 0, except entries get true only while the text is not finished.
            case 5:
               if (this.commands != null) {
                  for(int k = 0; k < this.commands.length; ++k) {
                     if (this.model.align == 0) {
                        this.commands[k].drawOn(this.view.graphics, i, this.view.canvas, !this.isFinished());
                     } else {
                        this.commands[k].draw(this.view.graphics, i, offY, !this.isFinished());
                     }
                  }
               }
         }
      }

      // Black bar behind the menu icon, with two pixels of margin above and below.
      this.view.graphics.setColor(0);
      this.view.graphics.fillRect(this.menuIcon.getX(), this.menuIcon.getY() - 2, this.view.getBarWidth(), this.menuIcon.getHeight() + 4);
      this.menuIcon.paint(this.view.graphics);
      if (!autoMode) {
         this.autoIcon.setFrame(0);
      } else {
         this.autoIcon.setFrame(1);
      }

      this.autoIcon.paint(this.view.graphics);
      return pageReached;
   }

   /**
    * Shows the dialogue until it ends and returns false on every path: dismissed text, confirmed
    * exit from the menu, or flags that are neither 0 nor 1.
    */
   public final boolean show(GameState drawer) {
      this.view = drawer;
      this.menuIcon = ResourceUtil.loadSprite("/images/speak/menu.png", 1, 1);
      // The menu icon sits at the bottom-left and the auto icon at the bottom-right, each with a
      // 2-pixel margin.
      this.menuIcon.setPosition(2, this.view.canvas.getHeight() - this.menuIcon.getHeight() - 2);
      this.autoIcon = ResourceUtil.loadSprite("/images/speak/auto.png", 2, 1);
      this.autoIcon.setPosition(this.view.canvas.getWidth() - this.autoIcon.getWidth() - 2, this.view.canvas.getHeight() - this.autoIcon.getHeight() - 2);
      int prevKey;
      // Flags 0 is the typewriter mode, which flips whole pages.
      if (this.model.flags == 0) {
         drawer.paint(drawer.graphics);
         // Waits until keys held from the previous screen are released, so they are not read as
         // input.
         MainCanvas.instance.waitKeysReleased();

         while(true) {
            --this.autoTimer;
            boolean pageFull = this.render();
            drawer.canvas.flushGraphics();
            prevKey = MainCanvas.instance.getKeyStates();
            // special key codes: open the menu dialog, or toggle auto mode
            if (prevKey == -1111101) {
               if (this.confirmExit()) {
                  return false;
               }

               // The key is consumed so it does not also advance the text.
               prevKey = 0;
            } else if (prevKey == -1111102) {
               toggleAuto();
               prevKey = 0;
            }

            // In auto mode the finished text stays up for 30 frames: the first finished pass moves
            // the timer from negative to 30, and a later decrement to 0 closes it, with keys
            // ignored meanwhile. Otherwise any key closes it.
            if (this.isFinished()) {
               if (autoMode) {
                  if (this.autoTimer < 0) {
                     this.autoTimer = 30;
                  }

                  if (this.autoTimer != 0) {
                     continue;
                  }
               } else if (prevKey == 0) {
                  continue;
               }

               MainCanvas.instance.waitKeysReleased();
               return false;
            }

            // When text runs past the page, a key or auto mode flips to the page that holds
            // visibleEnd.
            if (pageFull) {
               if (autoMode || prevKey != 0) {
                  this.alignToPage(this.visibleEnd);
               }
            } else if (prevKey != 0) {
               this.visibleEnd = Math.min(this.position + this.pageSize() - 1, this.text.length() - 1);
               this.alignToPage(this.visibleEnd);
               MainCanvas.instance.waitKeysReleased();
            } else {
               // One character per model.width ms, e.g. width 50 and 120 ms reveal two characters
               // and keep 20; model.width must be positive for this loop to end.
               this.textFillAccum = (int)(this.textFillAccum + MainCanvas.frameTime);

               while(this.textFillAccum > this.model.width) {
                  if (this.visibleEnd + 1 < this.text.length()) {
                     ++this.visibleEnd;
                  }

                  this.textFillAccum -= this.model.width;
               }
            }
         }
      } else {
         // Flags 1 is the scroll mode, which moves by rows and waits on a blinking icon.
         if (this.model.flags == 1) {
            this.prevArrow = ResourceUtil.loadSprite("/images/speak/if_up.png", 2, 1);
            this.nextArrow = ResourceUtil.loadSprite("/images/speak/if_next.png", 2, 1);
            this.waitIcon = ResourceUtil.loadSprite("/images/speak/if_5.png", 2, 1);
            // Seven frames of 0 followed by seven of 1 make the wait icon blink.
            this.waitIcon.setFrameSequence(new int[]{0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1});
            drawer.paint(drawer.graphics);
            MainCanvas.instance.waitKeysReleased();

            while(true) {
               --this.autoTimer;
               boolean pageFull = this.render();
               prevKey = MainCanvas.instance.getKeyStates();
               // special key codes: open the menu dialog, or toggle auto mode
               if (prevKey == -1111101) {
                  if (this.confirmExit()) {
                     return false;
                  }

                  prevKey = 0;
               } else if (prevKey == -1111102) {
                  toggleAuto();
                  prevKey = 0;
               }

               // Finished text waits for input: up and down scroll one row, and fire or the auto
               // timer reaching 0 closes the dialogue.
               if (this.isFinished()) {
                  if (autoMode && this.autoTimer < 0) {
                     this.autoTimer = 30;
                  }

                  if (prevKey == GameCanvas.UP_PRESSED) {
                     boolean changed = false;
                     if (this.canGoBack()) {
                        this.position -= this.charStep;
                        changed = true;
                     }

                     if (changed) {
                        this.prevArrow.setFrame(1);
                     }
                  } else if (prevKey == GameCanvas.DOWN_PRESSED) {
                     if (this.advancePage()) {
                        this.nextArrow.setFrame(1);
                     }
                  } else if (prevKey == GameCanvas.FIRE_PRESSED || this.autoTimer == 0) {
                     return false;
                  }

                  this.waitIcon.nextFrame();
                  this.waitIcon.setPosition(this.drawX + 17, this.drawY);
                  this.waitIcon.paint(drawer.graphics);
               } else {
                  // While revealing, a full page scrolls one row forward, and fire reveals the
                  // whole text at once.
                  if (pageFull) {
                     this.advancePage();
                  }

                  int fillStep = this.model.width;
                  if (prevKey == GameCanvas.FIRE_PRESSED) {
                     this.visibleEnd = this.text.length() - 1;
                  }

                  this.textFillAccum = (int)(this.textFillAccum + MainCanvas.frameTime);

                  while(this.textFillAccum > fillStep) {
                     if (this.visibleEnd < this.text.length() - 1) {
                        ++this.visibleEnd;
                     }

                     this.textFillAccum -= fillStep;
                  }
               }

               // The flush comes last so the wait icon, drawn after render, is shown.
               drawer.canvas.flushGraphics();
            }
         } else {
            // Any other flags value returns at once without drawing.
            return false;
         }
      }
   }
}
