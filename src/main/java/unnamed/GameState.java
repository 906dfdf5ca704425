package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;

import core.MainCanvas;

// A running scene: its map, event areas and player, the save's flags and variables, and the camera
public final class GameState implements Overlay {
	/**
	 * Also used by AutoSaveEvent.
	 */
	public static String recordStoreName = "save";
	public static boolean[] globalFlags;

	public MainCanvas canvas;
	public Graphics graphics;
	public String label = "";
	private String sceneName;
	private TileMap map;
	/**
	 * Empty until a scene loads, so update and render do nothing before then.
	 */
	public EventArea[] areas = new EventArea[0];
	public Actor player;
	public Vector kinetics = new Vector();
	public Vector sequences = new Vector();
	public Hashtable spawnTable;
	public Hashtable animationCache;
	public int tileWidth = 16;
	public int tileHeight = 16;
	public int stepX = 16;
	public int stepY = 16;
	public int originX;
	public int originY;
	public NameBanner overlay = new NameBanner();
	public int overlayX = 0;
	public int overlayY = 8;
	public int ruleIndex = -1;
	public int eventIndex;
	public int currentEffectId;
	public int pendingEffectId = -1;
	public boolean done = true;
	public short[][] views = new short[0][];
	public short[] previousView;
	private short[] currentView;
	public int countA;
	public int countB;
	public int countC;
	public int counter;
	public boolean[] flags;
	public short[] variables;
	public byte description;
	public byte collision;
	public MusicPlayer musicPlayer;
	private boolean hideMapMode;
	private Hashtable nodes = new Hashtable();

	public static GameState create(Display display, String dir, String scene, MainCanvas canvas, Graphics g, short x, short y,
			short direction, boolean hideMap, int flagCount, int variableCount, byte description, byte collision) {
		GameState state = new GameState();
		state.canvas = canvas;
		state.graphics = g;
		state.flags = new boolean[flagCount];
		state.variables = new short[variableCount];
		state.hideMapMode = hideMap;
		state.description = description;
		state.collision = collision;
		EventArea.active = true;
		InputStream stream = MIDletBridge.getResourceAsStream(GameState.class, dir + scene);
		state.loadScene(scene, new DataInputStream(stream));
		// Runs after loadScene because loading replaces the player.
		state.configure(x, y, direction);
		return state;
	}

	/*
	 * The scene file /file/scene/<name>:
	 * UTF title, UTF map folder (under /animation/), UTF map file, UTF music ("" = none),
	 * short player actor (/file/man/<id>),
	 * short n + n x (short x, short y): the camera views that MoveCameraAction scrolls to,
	 * short m + m event areas (the layout of /file/event/<n>).
	 */
	public final void loadScene(String name, DataInputStream dis) {
		try {
			this.sceneName = name;
			this.setTitle(dis.readUTF());
			String folder = "/animation/" + dis.readUTF() + "/";
			this.map = TileMap.load(dis.readUTF(), folder, 0, 0);
			// The path-finding grid step equals the map's tile size.
			this.tileWidth = this.stepX = this.map.defaultLayer.tileset.tileWidth;
			this.tileHeight = this.stepY = this.map.defaultLayer.tileset.tileHeight;
			this.playMusic(dis.readUTF());
			this.player = Actor.load(String.valueOf(dis.readShort()));
			this.views = new short[dis.readShort()][2];
			for (int i = 0; i < this.views.length; ++i) {
				this.views[i][0] = dis.readShort();
				this.views[i][1] = dis.readShort();
			}
			this.areas = new EventArea[dis.readShort()];
			for (int i = 0; i < this.areas.length; ++i) {
				this.areas[i] = new EventArea(dis);
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The path nodes belong to the previous map, so the cache is replaced.
		this.nodes = new Hashtable();
		this.kinetics.removeAllElements();
		this.currentView = this.previousView = null;
		this.done = true;
	}

	// places the player: its sprite's top left corner and its direction
	public final void configure(short x, short y, short direction) {
		if (this.player != null && this.player.getSprite() != null) {
			this.player.getSprite().setOffset(x, y);
			this.player.setDirection(direction);
		}
	}

	// runs the rules of every area for the trigger (-2 scene start, 2 each frame)
	public final void update(int trigger, int x, int y) {
		if (trigger == 2) {
			EventArea.active = true;
		}
		EventArea[] current = this.areas;
		// The first area whose rules fire ends the pass. The pass also stops if a rule replaced
		// this.areas, for example by loading another scene.
		for (int i = 0; i < current.length && current == this.areas; ++i) {
			if (current[i].tryRules(this, trigger, x, y, 1, 1)) {
				return;
			}
		}
	}

	public final void render(Graphics g, long elapsed) {
		this.moveCamera(elapsed);
		g.setColor(0);
		g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
		if (!this.hideMapMode && this.map != null) {
			this.map.render(g, this.originX, this.originY, elapsed);
		}
		for (int i = 0; i < this.areas.length; ++i) {
			this.areas[i].render(g, this, this.originX, this.originY, elapsed);
		}
		if (this.player != null && this.player.getSprite() != null) {
			// Kinetic velocities shift only where the player is drawn, not the camera.
			int x = this.originX;
			int y = this.originY;
			for (int i = 0; i < this.kinetics.size(); ++i) {
				x += ((Kinetic) this.kinetics.elementAt(i)).velocityX;
				y += ((Kinetic) this.kinetics.elementAt(i)).velocityY;
			}
			this.player.getSprite().paint(g, x, y);
			this.player.update(this, null, elapsed);
		}
		for (int i = 0; i < this.sequences.size(); ++i) {
			((EffectSequence) this.sequences.elementAt(i)).draw(g);
		}
	}

	@Override
	public final void paint(Graphics g) {
		this.render(g, MainCanvas.frameTime);
	}

	// follows the player, or scrolls to the view that setView chose
	private void moveCamera(long elapsed) {
		int mapWidth = this.map != null ? this.map.defaultLayer.getPixelWidth() : 0;
		int mapHeight = this.map != null ? this.map.defaultLayer.getPixelHeight() : 0;
		if (this.currentView == null) {
			if (this.player != null && this.player.getSprite() != null) {
				Sprite2 sprite = this.player.getSprite();
				this.originX = follow(this.canvas.getWidth(), mapWidth, sprite.offsetX + sprite.width / 2);
				this.originY = follow(this.canvas.getHeight(), mapHeight, sprite.offsetY + sprite.height / 2);
			}
			return;
		}
		// Scrolls at 120 px per second with at least 1 px per frame: 50 ms gives 6 px, and 5 ms
		// gives 1 px.
		int step = (int) Math.max(1L, elapsed * 120L / 1000L);
		// The origin is the negated view position.
		this.originX = approach(this.originX, -this.currentView[0], step);
		this.originY = approach(this.originY, -this.currentView[1], step);
		this.done = this.originX == -this.currentView[0] && this.originY == -this.currentView[1];
	}

	/**
	 * Keeps center mid-screen, clamped to the map edges. For a 240 px screen and a 640 px map,
	 * center 100 gives 0 and center 500 gives max(-400, -380) = -380. A map no larger than the
	 * screen stays at 0.
	 */
	private static int follow(int screen, int size, int center) {
		if (size <= screen) {
			return 0;
		}
		return Math.min(0, Math.max(screen - size, screen / 2 - center));
	}

	private static int approach(int value, int target, int step) {
		if (value < target) {
			return Math.min(value + step, target);
		}
		return Math.max(value - step, target);
	}

	public final void setView(short[] view) {
		// The old view is kept so MoveCameraAction's -2 can return to it. A null view goes back to
		// following the player.
		this.previousView = this.currentView;
		this.currentView = view;
		this.done = view == null;
	}

	public final void setTitle(String title) {
		this.label = title;
		this.overlay.show(title);
	}

	public final void setHideMap(boolean hideMap) {
		this.hideMapMode = hideMap;
	}

	public final void playMusic(String name) {
		if (this.musicPlayer != null) {
			this.musicPlayer.release();
			this.musicPlayer = null;
		}
		// An empty name only stops the current music.
		if (name.length() > 0) {
			this.musicPlayer = new MusicPlayer("/music/" + name);
			this.musicPlayer.playLooped(-1);
			this.musicPlayer.play();
		}
	}

	// runs the spawned effect sequences side by side until all are done
	public final void runSequences() {
		// Blocks until every sequence is done, rendering one frame per pass. The loop walks
		// backwards so removals skip nothing.
		while (!this.sequences.isEmpty()) {
			for (int i = this.sequences.size() - 1; i >= 0; --i) {
				EffectSequence sequence = (EffectSequence) this.sequences.elementAt(i);
				if (sequence.isDone()) {
					this.sequences.removeElementAt(i);
				} else {
					sequence.update(MainCanvas.frameTime);
				}
			}
			this.render(this.graphics, MainCanvas.frameTime);
			this.canvas.flushGraphics();
		}
	}

	// the save: UTF scene, UTF title, int x 3 counters, short x, y, direction of the player, bool,
	// short n + n flags, short m + m variables (SceneManager.parseScene reads it back)
	public final byte[] saveState() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(this.sceneName);
			out.writeUTF(this.label);
			out.writeInt(this.countA);
			out.writeInt(this.countB);
			out.writeInt(this.countC);
			Sprite2 sprite = this.player != null ? this.player.getSprite() : null;
			out.writeShort(sprite != null ? sprite.offsetX : 0);
			out.writeShort(sprite != null ? sprite.offsetY : 0);
			out.writeShort(sprite != null ? sprite.sequenceIndex : 0);
			out.writeBoolean(this.hideMapMode);
			// flags and variables must already be allocated, as create does.
			out.writeShort(this.flags.length);
			for (int i = 0; i < this.flags.length; ++i) {
				out.writeBoolean(this.flags[i]);
			}
			out.writeShort(this.variables.length);
			for (int i = 0; i < this.variables.length; ++i) {
				out.writeShort(this.variables[i]);
			}
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// An empty array signals failure.
			return new byte[0];
		}
	}

	public final void release() {
		this.playMusic("");
	}

	public final int getBarWidth() {
		return this.canvas.getWidth();
	}

	// the path-finding node at a map position, snapped to the grid; null outside the map or on a blocked tile
	public final GridNode nodeAt(int x, int y) {
		if (this.map == null || x < 0 || y < 0 || x >= this.map.defaultLayer.getPixelWidth() || y >= this.map.defaultLayer.getPixelHeight()) {
			return null;
		}
		// Snaps down to the grid: with a step of 16, x = 37 becomes 32.
		int col = x - x % this.stepX;
		int row = y - y % this.stepY;
		// When collision is on, any non-zero tile blocks.
		if (this.collision != 0 && this.map.defaultLayer.getTileAt(col, row) != 0) {
			return null;
		}
		// Cells are cached so each cell is always the same node object. findPath compares and
		// searches by identity, and a node's cost fields carry over between searches until
		// revisited.
		String key = col + "," + row;
		GridNode node = (GridNode) this.nodes.get(key);
		if (node == null) {
			node = new GridNode(this, (short) col, (short) row);
			this.nodes.put(key, node);
		}
		return node;
	}

	// A* search; the nodes from start to goal, or none when the goal can't be reached
	public final Vector findPath(GridNode start, GridNode goal) {
		Vector path = new Vector();
		if (start == null || goal == null) {
			return path;
		}
		NodeQueue open = new NodeQueue();
		Vector closed = new Vector();
		start.costFromStart = 0;
		start.estimatedCostToGoal = start.estimate(goal);
		start.pathParent = null;
		open.addSorted(start);
		while (!open.isEmpty()) {
			// Expands the first node in open.
			PathNode node = (PathNode) open.elementAt(0);
			open.removeElementAt(0);
			if (node == goal) {
				// Follows the parents back from the goal, inserting at the front so the path
				// starts at start.
				for (; node != null; node = node.pathParent) {
					path.insertElementAt(node, 0);
				}
				return path;
			}
			closed.addElement(node);
			Vector neighbors = node.getNeighbors();
			for (int i = 0; i < neighbors.size(); ++i) {
				PathNode next = (PathNode) neighbors.elementAt(i);
				boolean isOpen = open.contains(next);
				boolean isClosed = closed.contains(next);
				int cost = node.costFromStart + node.distanceTo(next);
				// A cheaper route reopens a node even if it is already closed.
				if ((!isOpen && !isClosed) || cost < next.costFromStart) {
					next.pathParent = node;
					next.costFromStart = cost;
					next.estimatedCostToGoal = next.estimate(goal);
					if (isClosed) {
						closed.removeElement(next);
					}
					if (isOpen) {
						open.removeElement(next);
					}
					open.addSorted(next);
				}
			}
		}
		return path;
	}
}
