/*
 * Event area on a map, read from a resource stream as a box plus a list of rules. tryRules scans
 * the rules from the highest index down and picks the first whose conditions all pass. It swaps in
 * that rule's animation when the matched index changes, and runs the rule's events when the
 * trigger matches the rule kind. Position is the stored x/y plus the summed velocities of any
 * Kinetic parts, and the sprite is bottom-aligned and horizontally centred in the box. Static
 * helpers set or turn a sprite's facing sequence.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;

// An event area on the map; its rules run actions when their conditions hold
public final class EventArea implements Updatable {
	private static Class resourceClass;
	/**
	 * Shared switch checked at the top of every tryRules iteration; StopGameAction clears it,
	 * after which tryRules returns true without testing rules.
	 */
	public static boolean active;

	public Actor animation;
	/**
	 * Index of the last matched rule; it starts at -1, so the first match always builds an
	 * animation.
	 */
	public byte currentIndex;
	public int x;
	public int y;
	public ChapterData[] rules;
	/**
	 * Every element must be a Kinetic, because totalX and totalY cast each one.
	 */
	public Vector parts;
	private int width;
	private int height;

	static {
		active = true;
	}

	/**
	 * Field order in the stream: x, y, width, height, rule count, then each rule.
	 */
	public EventArea(DataInputStream dis) {
		this.currentIndex = -1;
		try {
			this.x = (int) dis.readShort();
			this.y = (int) dis.readShort();
			this.width = (int) dis.readShort();
			this.height = (int) dis.readShort();
			this.rules = new ChapterData[(int) dis.readShort()];
			for (int i = 0; i < this.rules.length; ++i) {
				this.rules[i] = new ChapterData(dis);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Created outside the try, so parts is non-null even when reading fails.
		this.parts = new Vector();
	}

	/**
	 * Returns null when the resource is missing or closing throws. Read errors are caught inside
	 * the constructor, so a partly filled area can still come back.
	 */
	public static EventArea loadEvent(final String name) {
		if (EventArea.resourceClass == null) {
			EventArea.resourceClass = EventArea.class;
		}
		
		final InputStream stream = MIDletBridge.getResourceAsStream(EventArea.resourceClass, "/file/event/" + name);
		if (stream != null) {
			try {
				final DataInputStream dis = new DataInputStream(stream);
				final EventArea event = new EventArea(dis);
				dis.close();
				return event;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	private static Class classForName(final String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * The sequence is normalised first: -1 becomes 0, and 0 to 3 become 4 to 7. Then paramIndex 0,
	 * 1, 2 and 3 select 6, 7, 4 and 5, and other values keep the normalised one. Example: sequence
	 * 2 with paramIndex 9 gives 6.
	 */
	public static void faceDirection(final Sprite2 anim, final int paramIndex) {
		if (anim != null) {
			int state = anim.sequenceIndex;
			if (state == -1) {
				++state;
			}
			if (state < 4) {
				state += 4;
			}
			if (paramIndex == 0) {
				state = 6;
			} else if (paramIndex == 1) {
				state = 7;
			} else if (paramIndex == 2) {
				state = 4;
			} else if (paramIndex == 3) {
				state = 5;
			}
			if (anim.sequenceIndex != state) {
				anim.setSequence(state);
			}
		}
	}

	/**
	 * After the same normalisation, each paramIndex swaps only two of the states 4 to 7: 0 maps
	 * 4→7 and 5→6, 1 maps 6→5 and 7→4, 2 maps 5→4 and 6→5, 3 maps 4→5 and 7→6. All other states
	 * stay.
	 */
	public static void rotateFacing(final Sprite2 anim, final int paramIndex) {
		if (anim != null) {
			int facing = anim.sequenceIndex;
			if (facing == -1) {
				++facing;
			}
			if (facing < 4) {
				facing += 4;
			}
			if (paramIndex == 0) {
				switch (facing) {
				case 4: {
					facing = 7;
					break;
				}
				case 5: {
					facing = 6;
					break;
				}
				}
			} else if (paramIndex == 1) {
				switch (facing) {
				case 6: {
					facing = 5;
					break;
				}
				case 7: {
					facing = 4;
					break;
				}
				}
			} else if (paramIndex == 2) {
				switch (facing) {
				case 5: {
					facing = 4;
					break;
				}
				case 6: {
					facing = 5;
					break;
				}
				}
			} else if (paramIndex == 3) {
				switch (facing) {
				case 4: {
					facing = 5;
					break;
				}
				case 7: {
					facing = 6;
					break;
				}
				}
			}
			if (anim.sequenceIndex != facing) {
				anim.setSequence(facing);
			}
		}
	}

	private int totalX() {
		int offsetX = this.x;
		for (int i = 0; i < this.parts.size(); ++i) {
			// The running sum is cast back to int after each part is added.
			offsetX = (int) (((Kinetic) this.parts.elementAt(i)).velocityX + offsetX);
		}
		return offsetX;
	}

	/**
	 * Same turn table as rotateFacing, but the result is shifted down by 4 to select sequences 0
	 * to 3. It has no null check, so anim must be non-null. Example: sequence 1 becomes 5,
	 * paramIndex 0 turns it to 6, and sequence 2 is set.
	 */
	public static void rotateFacingIndex(final Sprite2 anim, final int paramIndex) {
		int facing = anim.sequenceIndex;
		if (facing == -1) {
			++facing;
		}
		if (facing < 4) {
			facing += 4;
		}
		if (paramIndex == 0) {
			switch (facing) {
			case 4: {
				facing = 7;
				break;
			}
			case 5: {
				facing = 6;
				break;
			}
			}
		} else if (paramIndex == 1) {
			switch (facing) {
			case 6: {
				facing = 5;
				break;
			}
			case 7: {
				facing = 4;
				break;
			}
			}
		} else if (paramIndex == 2) {
			switch (facing) {
			case 5: {
				facing = 4;
				break;
			}
			case 6: {
				facing = 5;
				break;
			}
			}
		} else if (paramIndex == 3) {
			switch (facing) {
			case 4: {
				facing = 5;
				break;
			}
			case 7: {
				facing = 6;
				break;
			}
			}
		}
		final int result = facing - 4;
		if (anim.sequenceIndex != result) {
			anim.setSequence(result);
		}
	}

	private int totalY() {
		int offsetY = this.y;
		for (int i = 0; i < this.parts.size(); ++i) {
			offsetY = (int) (((Kinetic) this.parts.elementAt(i)).velocityY + offsetY);
		}
		return offsetY;
	}

	@Override
	public final int getX() {
		return this.totalX();
	}

	public final int getCenteredX(final Sprite2 anim) {
		final short spriteW = (anim != null) ? ((short) anim.width) : 0;
		// Example: box width 32 and sprite width 16 place the sprite 8 pixels right of the area's
		// x.
		return this.totalX() + (this.width - spriteW) / 2;
	}

	@Override
	public final int getY() {
		return this.totalY();
	}

	public final int getCenteredY(final Sprite2 anim) {
		final short spriteH = (anim != null) ? ((short) anim.height) : 0;
		// Bottom-aligns the sprite, so its lower edge sits on the box's lower edge.
		return this.totalY() + this.height - spriteH;
	}

	@Override
	public final Sprite2 getSprite() {
		if (this.animation == null) {
			return null;
		}
		final Sprite2 anim = this.animation.getSprite();
		// The offset is reapplied on every call, so the sprite follows part movement.
		anim.setOffset(this.getCenteredX(anim), this.getCenteredY(anim));
		return anim;
	}

	public final void render(final Graphics g, final GameState state, final int offsetX, final int offsetY, final long dt) {
		if (this.animation != null) {
			final Sprite2 anim = this.animation.getSprite();
			anim.setOffset(this.getCenteredX(anim), this.getCenteredY(anim));
			if (!anim.visible) {
				// The sprite's own timer is advanced only while its visible flag is false.
				anim.updateTime(dt);
			}
			anim.paint(g, offsetX, offsetY);
			// Animation update runs after painting, so changes it makes show on the next frame.
			this.animation.update(state, this, dt);
		}
	}

	public final boolean matchesIndex(final int targetIndex) {
		switch (targetIndex) {
			default: {
				return this.currentIndex == targetIndex;
			}
		}
	}

	public final boolean hitTest(final GameState state, final int trigger, final int px, final int py) {
		// trigger, px and py are ignored; trigger 2 is outside the overlap check, so the 1x1 box
		// has no effect.
		return this.tryRules(state, 2, 0, 0, 1, 1);
	}

	public final boolean tryRules(final GameState state, final int trigger, final int triggerX, final int triggerY, final int triggerW, final int triggerH) {
		boolean fired = false;
		int startRule = this.rules.length - 1;
		
		// A pending state.ruleIndex lower than the top rule resumes the scan there. Example: with
		// 3 rules, ruleIndex 1 starts at rule 1, while -1 or 5 start at rule 2.
		if (state.ruleIndex != -1 && state.ruleIndex < startRule) {
			startRule = state.ruleIndex;
		}
		
		for (int i = startRule; i >= 0; --i) {
			if (!EventArea.active) {
				return true;
			}
			
			// Only triggers 0, 1 and 3 require the trigger box to overlap the stored x/y box, with
			// edges inclusive. The test does not depend on i, so with no overlap every rule is
			// skipped and the result is false.
			if (trigger == 1 || trigger == 0 || trigger == 3) {
				final boolean overlap = this.x + this.width >= triggerX && this.y + this.height >= triggerY && triggerX + triggerW >= this.x && triggerY + triggerH >= this.y;
				if (!overlap) {
					continue;
				}
			}
			
			final ChapterData rule = this.rules[i];
			boolean conditionsMet = true;
			
			// A rule with null conditions always matches.
			if (rule.conditions != null) {
				for (int j = 0; j < rule.conditions.length; ++j) {
					if (!rule.conditions[j].check(state, this)) {
						conditionsMet = false;
						break;
					}
				}
			}
			
			if (conditionsMet) {
				state.ruleIndex = i;
				if (this.currentIndex != i) {
					this.currentIndex = (byte) i;
					this.animation = this.rules[i].createResult();
				}
				
				// Trigger -2 only refreshes which rule, and so which animation, is current.
				if (trigger == -2) {
					state.ruleIndex = -1;
					break;
				}
				
				if (trigger == this.rules[i].kind) {
					final ChapterData matchedRule = this.rules[i];
					boolean sceneStarted = false;
					
					if (matchedRule.events != null) {
						// Events run in order after eventIndex is reset, and stop right after the
						// first SceneChangeEvent.
						state.eventIndex = 0;
						for (int k = 0; k < matchedRule.events.length; ++k) {
							matchedRule.events[k].tryApply(state, this);
							if (matchedRule.events[k] instanceof SceneChangeEvent) {
								sceneStarted = true;
								break;
							}
						}
					}
					
					// The method returns true only when a scene change ran.
					if (sceneStarted) {
						fired = true;
						state.ruleIndex = -1;
						break;
					}
				}
				// The first matching rule ends the scan whether or not its kind matched, and
				// ruleIndex is cleared on every path after a match.
				state.ruleIndex = -1;
				break;
			}
		}
		return fired;
	}
}
