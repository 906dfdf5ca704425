/*
 * Plays a scripted list of actions on the player or on one event area, one step at a time. The
 * constructor reads the target, speed and steps. apply then blocks: it calls playStep with a
 * capped frame delta and redraws the screen until isDone reports that the last step has passed.
 * Each playStep call works on the step at index and moves index on only when that step reports it
 * is finished. isDone rewinds index to 0 so the sequence can run again.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import core.MainCanvas;

public final class EventSequence extends Effect {
	private short index;
	private int speed;
	private Action[] steps;
	private short targetIndex = 0;

	public EventSequence(DataInputStream dataStream) {
		try {
			// -2 means the player; any other value indexes gameState.areas.
			targetIndex = dataStream.readShort();
			// unused byte
			dataStream.readByte();
			this.speed = dataStream.readShort();
			int sequenceLength = dataStream.readShort();
			this.steps = new Action[sequenceLength];
			for (int i = 0; i < this.steps.length; i++) {
				this.steps[i] = Action.read(dataStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onEnter(GameState gameState) {
		this.index = 0;

		for (int i = 0; i < this.steps.length; i++)
			this.steps[i].execute();
	}

	@Override
	public final void apply(GameState gameState, EventArea eventArea) {
		while (!isDone()) {
			// The per-frame delta is capped at 30, so a 50 ms frame advances steps by only 30.
			long delta = Math.min(MainCanvas.frameTime, 30L);
			if (targetIndex == -2)
				playStep(gameState, null, delta);
			else
				playStep(gameState, gameState.areas[targetIndex], delta);
			gameState
					.render(gameState.graphics, MainCanvas.frameTime);
			gameState.canvas.flushGraphics();
		}
	}

	public final void playStep(GameState gameState, EventArea eventArea,
			long delta) {
		// The player's sprite is used unless an event area is given.
		Sprite2 sprite = gameState.player.getSprite();
		if (eventArea != null)
			sprite = eventArea.getSprite();
		if ((this.steps[this.index] instanceof Kinetic)) {
			Kinetic kinetic = (Kinetic) this.steps[this.index];
			kinetic.update(this.speed, delta);
			// A kinetic step is added to the shared kinetics list, or to the area's parts, only
			// once while it runs. It is removed when its period elapses and its velocity has been
			// applied.
			Vector kineticVector = gameState.kinetics;
			if (eventArea != null)
				kineticVector = eventArea.parts;
			if (!kineticVector.contains(kinetic))
				kineticVector.addElement(kinetic);
			if (kinetic.isPeriodElapsed(this.speed)) {
				if (eventArea != null) {
					eventArea.x += kinetic.velocityX;
					eventArea.y += kinetic.velocityY;
				} else {
					gameState.player.getSprite().translate(
							(int) kinetic.velocityX, (int) kinetic.velocityY);
				}
				kineticVector.removeElement(kinetic);
				this.index = (short) (this.index + 1);
			}
			if (sprite != null)
				sprite.updateTime(delta);
		} else if ((this.steps[this.index] instanceof Marker)) {
			Marker marker = (Marker) this.steps[this.index];
			if (sprite != null) {
				sprite.setSequence(marker.sequence);
			}
			this.index = (short) (this.index + 1);
		} else if ((this.steps[this.index] instanceof LoopEvent)) {
			LoopEvent entity = (LoopEvent) this.steps[this.index];
			sprite.visible = entity.flag;
			if (sprite.sequenceIndex != entity.frame) {
				sprite.setSequence(entity.frame);
			}
			if (sprite.advanceLoop(delta)) {
				entity.counter = (byte) (entity.counter + 1);
			}
			// The counter is reset on completion so the same loop step counts from zero on a later
			// run.
			boolean loopEnded = entity.counter >= entity.times;
			if (loopEnded) {
				entity.counter = (byte) 0;
			}
			if (loopEnded) {
				this.index = (short) (this.index + 1);
			}
		} else if ((this.steps[this.index] instanceof TimedEvent)) {
			TimedEvent timedEvent = (TimedEvent) this.steps[this.index];
			if (timedEvent.advance(delta)) {
				this.index = (short) (this.index + 1);
			}
		} else if ((this.steps[this.index] instanceof Mover)) {
			Mover mover = (Mover) this.steps[this.index];
			int spriteHeight = 16;
			if (sprite != null) {
				spriteHeight = sprite.getDisplayHeight();
			}
			if (eventArea != null) {
				mover.setup(gameState, eventArea.x, eventArea.y, mover.targetY);
			} else {
				// For the player, the target Y is shifted by tile height minus sprite height and
				// floored at 0: targetY 100, sprite 32 and tile 16 give 84.
				mover.setup(
						gameState,
						gameState.player.getX(),
						gameState.player.getY(),
						Math.max(mover.targetY - spriteHeight + gameState.tileHeight, 0));
			}
			mover.move(gameState, this.speed, delta);
			// While not arrived, the mover's position is copied to the area or to the player
			// sprite, and type 0 movers also turn the sprite toward the direction.
			if (mover.isArrived(this.speed)) {
				this.index = (short) (this.index + 1);
			} else if (eventArea != null) {
				if (mover.type == 0) {
					EventArea.rotateFacing(sprite, mover.direction);
				}
				eventArea.x = (int) mover.x;
				eventArea.y = (int) mover.y;
			} else {
				if (mover.type == 0) {
					EventArea.faceDirection(sprite, mover.direction);
				}
				sprite.setOffset((int) mover.x, (int) mover.y);
				sprite.updateTime(delta);
			}
		}
	}

	public final boolean isDone() {
		boolean done = this.index >= this.steps.length;
		if (done)
			this.index = 0;
		return done;
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("設定事件(扁扁人)移動:速度");
		sb.append(this.speed);
		return sb.toString();
	}
}
