/*
 * Runs a chapter's effects one after another for a triggering area, advancing an index as each
 * finishes. Construction copies the chapter's events and calls onEnter on every effect up front.
 * Each update call handles only the current effect. Delays, non-blocking animations and nested
 * sequences may take several calls, while other effects finish in one. draw paints any running
 * animation centred on the actor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectSequence {
    private Sprite2 currentAnim;
    private int index;
    private GameState context;
    private EventArea actor;
    private Vector effects;

    public EffectSequence(GameState ctx, EventArea trigger, ChapterData chapter) {
        context = ctx;
        actor = trigger;
        effects = new Vector();

        for(int i = 0; i < chapter.events.length; ++i) {
            effects.addElement(chapter.events[i]);
        }

        // All effects are entered before the first update so AnimationEffect instances have their
        // animation ready.
        reset();
    }

    private void reset() {
        currentAnim = null;

        for(int i = 0; i < effects.size(); ++i) {
            ((Effect)effects.elementAt(i)).onEnter(context);
        }

        index = 0;
    }

    /**
     * Callers must check isDone first, since elementAt throws once index passes the last effect.
     */
    public final void update(long elapsed) {
        Object effect = effects.elementAt(index);
        if(!(effect instanceof EventSequence)) {
            if(effect instanceof DelayAction) {
                if(((DelayAction)effect).advance(elapsed)) {
                    ++index;
                }

            } else if(effect instanceof AnimationEffect) {
                AnimationEffect ae = (AnimationEffect)effect;
                ae.advance(elapsed);
                if(ae.isFinished()) {
                    ++index;
                    currentAnim = null;
                } else {
                    // Kept so draw can paint the running animation; cleared when it finishes so
                    // nothing stale is drawn.
                    currentAnim = ae.currentAnim;
                }

            } else if(effect instanceof StateEffect) {
                ((StateEffect)effect).applyTo(context);
                ++index;
            } else {
                ((Effect)effect).apply(context, actor);
                ++index;
            }
        } else {
            EventSequence seq = (EventSequence)effect;
            seq.playStep(context, actor, elapsed);
            if(seq.isDone()) {
                ++index;
            }
        }
    }

    public final void draw(Graphics g) {
        if(currentAnim != null) {
            currentAnim.setOffset(actor.getCenteredX(currentAnim) + context.originX, actor.getCenteredY(currentAnim) + context.originY);
            currentAnim.paint(g, 0, 0);
        }

    }

    public final boolean isDone() {
        return index >= effects.size();
    }
	
}
