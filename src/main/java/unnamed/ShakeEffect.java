/*
 * Produces a decaying shake by moving a Graphics origin back and forth along one of eight
 * directions. start arms the effect. shake is called once per frame with the target. It first
 * undoes the previous translation, then on every second call shrinks the amplitude and applies a
 * new translation whose sign flips each call. update runs a similar counter cycle without drawing
 * and only fills offsetX and offsetY. Both methods share tick, shakeSteps, offsetX, offsetY and
 * remaining, which isDone reads.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class ShakeEffect {
   /**
    * Holds the translation currently applied, so the next even call of shake can undo it; the
    * compound assignments below narrow int amplitude to short.
    */
   public short offsetX;
   public short offsetY;
   private int amplitude;
   private static Random random = new Random();
   private int shakeSteps;
   /**
    * With 1, update picks a random direction from 0 to 7 after each round; other values keep the
    * given direction.
    */
   private byte mode;
   /**
    * 0 and 1 are vertical, 2 and 3 horizontal, 4 to 7 diagonal; since amplitude flips sign each
    * call, both ends of the axis are visited.
    */
   private byte direction;
   /**
    * Runs 1, then 2, which is reset to 0, so decay and undo happen on every second call.
    */
   private short tick;
   private int offset;
   /**
    * Starts at 0, so isDone is true right after construction.
    */
   private int remaining;
   private boolean active;
   /**
    * On step n the magnitude drops by speedMultiplier*n, so with 2 the drops are 2, 4, 6.
    */
   private int speedMultiplier;
   private boolean started;

   public ShakeEffect() {
      this.active = this.started = false;
      this.speedMultiplier = 1;
      this.amplitude = 0;
   }

   public final void update() {
      if (!this.isDone()) {
         ++this.tick;
         if (this.tick % 2 == 0) {
            ++this.shakeSteps;
            // A round ends once the next drop would exceed offset's magnitude; offset is then
            // reloaded from amplitude and remaining falls by one.
            if (Math.abs(this.offset) >= Math.abs(this.speedMultiplier * this.shakeSteps)) {
               if (this.offset >= 0) {
                  this.offset = this.amplitude - this.speedMultiplier * this.shakeSteps;
               } else {
                  this.offset = -(Math.abs(this.offset) - this.speedMultiplier * this.shakeSteps);
               }
            } else {
               this.offset = this.amplitude;
               this.shakeSteps = this.tick = 0;
               --this.remaining;
               if (this.mode == 1) {
                  this.direction = (byte)random.nextInt(8);
               }
            }

            this.offsetX = this.offsetY = this.tick = 0;
         }

         // Offsets here grow by amplitude, not by offset; offset only decides when a round ends.
         switch (this.direction) {
            case 0:
               this.offsetY -= this.amplitude;
               break;
            case 1:
               this.offsetY += this.amplitude;
               break;
            case 2:
               this.offsetX -= this.amplitude;
               break;
            case 3:
               this.offsetX += this.amplitude;
               break;
            case 4:
               this.offsetX -= this.amplitude;
               this.offsetY -= this.amplitude;
               break;
            case 5:
               this.offsetX += this.amplitude;
               this.offsetY += this.amplitude;
               break;
            case 6:
               this.offsetX += this.amplitude;
               this.offsetY -= this.amplitude;
               break;
            case 7:
               this.offsetX -= this.amplitude;
               this.offsetY += this.amplitude;
         }

         this.offset = -this.offset;
      }

   }

   public final void start(int mode, int amplitude, int initialOffset, int direction, int remaining) {
      this.mode = (byte)mode;
      // A weaker request never replaces a stronger running one. Since shake leaves amplitude at 0
      // when it ends, any request is accepted after that. mode is stored even when a request is
      // refused.
      if (amplitude >= this.amplitude) {
         this.offset = this.amplitude = amplitude;
         this.speedMultiplier = 2;
         this.started = this.active = true;
         this.direction = (byte)direction;
         this.remaining = remaining;
      }

   }

   public final void shake(Graphics target) {
      if (this.active) {
         // The first call after start only undoes any translation left from before and resets the
         // counters; it applies no new offset this frame.
         if (this.started) {
            target.translate(-this.offsetX, -this.offsetY);
            this.offsetX = this.offsetY = this.tick = 0;
            this.started = false;
            this.shakeSteps = 0;
         } else {
            ++this.tick;
            if (this.tick % 2 == 0) {
               ++this.shakeSteps;
               // Example with amplitude 10 and direction 3: x moves +10, then undo and -8, +8,
               // then undo and -4, +4. Step 3 needs 6, which is more than 4, so amplitude becomes
               // 0 and the net move returns to 0.
               if (Math.abs(this.amplitude) >= Math.abs(this.speedMultiplier * this.shakeSteps)) {
                  if (this.amplitude >= 0) {
                     this.amplitude -= this.speedMultiplier * this.shakeSteps;
                  } else {
                     this.amplitude = -(Math.abs(this.amplitude) - this.speedMultiplier * this.shakeSteps);
                  }
               } else {
                  --this.remaining;
                  this.amplitude = 0;
               }

               target.translate(-this.offsetX, -this.offsetY);
               this.offsetX = this.offsetY = this.tick = 0;
            }

            switch (this.direction) {
               case 0:
                  target.translate(0, -this.amplitude);
                  this.offsetY -= this.amplitude;
                  break;
               case 1:
                  target.translate(0, this.amplitude);
                  this.offsetY += this.amplitude;
                  break;
               case 2:
                  target.translate(-this.amplitude, 0);
                  this.offsetX -= this.amplitude;
                  break;
               case 3:
                  target.translate(this.amplitude, 0);
                  this.offsetX += this.amplitude;
                  break;
               case 4:
                  target.translate(-this.amplitude, -this.amplitude);
                  this.offsetX -= this.amplitude;
                  this.offsetY -= this.amplitude;
                  break;
               case 5:
                  target.translate(this.amplitude, this.amplitude);
                  this.offsetX += this.amplitude;
                  this.offsetY += this.amplitude;
                  break;
               case 6:
                  target.translate(this.amplitude, -this.amplitude);
                  this.offsetX += this.amplitude;
                  this.offsetY -= this.amplitude;
                  break;
               case 7:
                  target.translate(-this.amplitude, this.amplitude);
                  this.offsetX -= this.amplitude;
                  this.offsetY += this.amplitude;
            }

            // Ending only after the zero translate leaves the origin where it was before the
            // shake.
            if (this.amplitude == 0) {
               this.active = false;
               this.shakeSteps = this.tick = 0;
            }

            this.amplitude = -this.amplitude;
         }
      }

      Math.abs(target.getTranslateX());
      Math.abs(target.getTranslateY());
   }

   /**
    * Reads only remaining, so shake can still be active when this returns true.
    */
   public final boolean isDone() {
      return this.remaining == 0;
   }
}
