/*
 * A scripted choice menu read from a stream. Each choice has a label, a required flag index (-1
 * means always shown) and a list of child effects. apply loads an optional overlay, then either
 * runs a key loop that repaints and moves the highlight until fire is pressed, or picks a random
 * choice. It then applies the chosen choice's children. The selected field persists between runs,
 * so the menu reopens on the last choice.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import core.MainCanvas;

public final class SelectMenu
extends Effect
{
	private SpeakScreen overlay;
	private Sprite background;
	/**
	 * Holds -1 only as a cancel marker between runInput and apply, which resets it to 0.
	 */
	int selected = 0;
	private byte startIndex;
	private byte loop;
	private Effect[][] children;
	private String[] labels;
	private short[] requiredFlags;
	private DialogFormat layout;
	private byte resourceId;
	private String resourcePath;

	public SelectMenu(DataInputStream dataInputStream)
	{
		try
		{
			this.startIndex = dataInputStream.readByte();
			this.loop = dataInputStream.readByte();
			// Stream layout: start index, loop mode, choice count, then for each choice its child
			// count, label, required flag and children, followed by the layout id, resource id and
			// resource path.
			this.children = new Effect[dataInputStream.readShort()][];
			this.labels = new String[this.children.length];
			this.requiredFlags = new short[this.labels.length];
			for (int i = 0; i < this.children.length; ++i)
			{
				this.children[i] = new Effect[dataInputStream.readShort()];
				this.labels[i] = dataInputStream.readUTF();
				this.requiredFlags[i] = dataInputStream.readShort();
				for (int j = 0; j < this.children[i].length; ++j)
				{
					this.children[i][j] = Effect.read(dataInputStream);
				}
			}
			this.layout = DialogFormat.load(dataInputStream.readShort());
			this.resourceId = dataInputStream.readByte();
			this.resourcePath = dataInputStream.readUTF();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private int countVisible(GameState gameState)
	{
		// A choice is visible when its required flag is -1 or that flag is set in the state.
		int visible = 0;
		for (int i = 0; i < this.labels.length; ++i)
		{
			if (this.requiredFlags[i] != -1 && !gameState.flags[this.requiredFlags[i]])
			{
				continue;
			}
			++visible;
		}
		return visible;
	}

	private int nextVisible(GameState gameState, int current)
	{
		// Wraps from last to first and recurses past hidden choices. For example, with 3 labels,
		// current 2 and choice 0 hidden, this goes to 0, then recurses to 1. apply checks
		// countVisible first, so at least one choice is visible here.
		int next = current + 1;
		if (next >= this.labels.length)
		{
			next = 0;
		}
		if (this.requiredFlags[next] != -1 && !gameState.flags[this.requiredFlags[next]])
		{
			return this.nextVisible(gameState, next);
		}
		return next;
	}

	private int prevVisible(GameState gameState, int current)
	{
		int prev = current - 1;
		if (prev < 0)
		{
			prev = this.labels.length - 1;
		}
		if (this.requiredFlags[prev] != -1 && !gameState.flags[this.requiredFlags[prev]])
		{
			return this.prevVisible(gameState, prev);
		}
		return prev;
	}

	private void runInput(GameState gameState)
	{
		if (this.layout == null)
		{
			this.layout = DialogFormat.load(26);
		}
		// Moves a saved selection off a choice that has since become hidden.
		if (this.requiredFlags[this.selected] != -1 && !gameState.flags[this.requiredFlags[this.selected]])
		{
			this.selected = this.nextVisible(gameState, this.selected);
		}
		if (this.loop == 0)
		{
			do
			{
				this.paint(gameState.graphics, gameState, this.selected);
				int keyStates = gameState.canvas.getKeyStates();
				// Key states are compared with ==, so two keys held together match none of these
				// branches.
				if (keyStates == GameCanvas.UP_PRESSED)
				{
					this.selected = this.prevVisible(gameState, this.selected);
				}
				else if (keyStates == GameCanvas.DOWN_PRESSED)
				{
					this.selected = this.nextVisible(gameState, this.selected);
				}
				else if (keyStates == GameCanvas.FIRE_PRESSED)
				{
					break;
				}
				// A key state equal to this value opens the in-game menu with this menu painted
				// behind it. Results 1 or 4 cancel the choice.
				if (keyStates == -1111101)
				{
					PaintCallback paint = new PaintCallback(this, gameState);
					MainMenuScreen mainMenu = new MainMenuScreen(gameState, paint);
					mainMenu.run();
					if (mainMenu.selectedIndex == 1 || mainMenu.selectedIndex == 4)
					{
						this.selected = -1;
						break;
					}
				}
				gameState.canvas.flushGraphics();
			} while (true);
		}
		else
		{
			// Picks among all labels, hidden ones included, and shows no input loop.
			this.selected = (byte)new Random().nextInt(this.labels.length);
		}
	}

	public final void paint(Graphics g, GameState state, int highlighted)
	{
		if (this.overlay != null)
		{
			this.overlay.render();
		}
		else
		{
			if (this.background == null)
			{
				this.background = ResourceUtil.loadSprite("/images/speak/menu.png", 1, 1);
				this.background.setPosition(2, state.canvas.getHeight() - this.background.getHeight() - 2);
			}
			state.paint(g);
			this.background.paint(g);
		}
		// Parts are drawn from last to first, so earlier parts end up on top. Type 2 adds its own
		// offsetY into this running value, which later parts in the loop also see.
		int offsetY = this.layout.getOffset(state.canvas.getHeight());
		for (int i = this.layout.parts.length - 1; i >= 0; --i)
		{
			switch (this.layout.parts[i].type)
			{
				case 1:
				{
					Sprite2 sprite2 = this.layout.parts[i].getAnimation();
					if (sprite2 != null)
					{
						if (this.layout.align == 0)
						{
							sprite2.paint(state.graphics, this.layout.parts[i].computeX(state.canvas.getWidth()), this.layout.parts[i].computeY(state.canvas.getHeight()));
						}
						else
						{
							sprite2.paint(state.graphics, this.layout.parts[i].offsetX, this.layout.parts[i].offsetY + offsetY);
						}
						sprite2.updateTime(MainCanvas.frameTime);
					}
					break;
				}
				case 2:
				{
					int lineY;
					// Each visible label takes one row of a third of the part height. For example,
					// a height of 60 gives 20 px rows, so the third visible label sits 40 px below
					// the part's top.
					int lineHeight = this.layout.parts[i].height / 3;
					state.graphics.setColor(this.layout.parts[i].color);
					offsetY += this.layout.parts[i].offsetY;
					int row = 0;
					for (int j = 0; j < this.labels.length; ++j)
					{
						// Hidden labels are skipped before row is incremented, so they leave no
						// gap.
						lineY = row * lineHeight + offsetY;
						if (this.requiredFlags[j] != -1 && !state.flags[this.requiredFlags[j]])
						{
							continue;
						}
						++row;
						if (j == highlighted)
						{
							g.setColor(238, 71, 75);
						}
						else
						{
							g.setColor(45, 64, 32);
						}
						g.drawString(this.labels[j], this.layout.parts[i].offsetX, lineY, 0);
					}
				}
			}
		}
	}

	@Override
	public final void apply(GameState state, EventArea area)
	{
		// The name is the numeric id plus ".bin", for example "3.bin". A null overlay makes paint
		// fall back to the background sprite and the game scene.
		this.overlay = SpeakScreen.load(this.resourcePath, this.resourceId + ".bin");
		if (this.overlay != null)
		{
			this.overlay.show(state);
		}
		if (this.countVisible(state) == 0)
		{
			return;
		}
		this.runInput(state);
		if (this.selected == -1)
		{
			// cancelled through the in-game menu: the next run starts at the first choice again
			this.selected = 0;
			return;
		}
		// Choosing the start index runs no children unless the loop mode is 1.
		if (this.selected == this.startIndex && this.loop != 1)
		{
			return;
		}
		for (int i = 0; i < this.children[this.selected].length; ++i)
		{
			this.children[this.selected][i].tryApply(state, area);
		}
	}

	@Override
	public final void onSkip(GameState state, EventArea area)
	{
		// Skipping applies the children of every choice, in choice order.
		for (int i = 0; i < this.children.length; ++i)
		{
			for (int j = 0; j < this.children[i].length; ++j)
			{
				this.children[i][j].tryApply(state, area);
			}
		}
	}
}
