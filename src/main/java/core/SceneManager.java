/*
 * Builds and drives the current game scene. Each constructor reads a fixed-layout settings
 * resource, "/file/other", then creates a GameState: a fresh one from the configured start scene,
 * or one restored from a save record through parseScene. It then loads the shared globalFlags
 * array. runLoop polls keys, paints the scene and its overlay, flushes and advances the scene
 * until finished is set, then releases it. buildSaveData writes a header plus scene.saveState().
 * The static instance always refers to the most recently constructed manager.
 */
package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

import unnamed.ResourceUtil;

public final class SceneManager implements unnamed.Overlay{
	public static SceneManager instance;
	public unnamed.GameState scene;
	private MainCanvas canvas;
	private javax.microedition.lcdui.Graphics graphics;
	private static Class resourceClass;
	public boolean finished;
	public SceneManager(MainCanvas canvas, javax.microedition.lcdui.Graphics g){
		graphics = g;
		this.canvas = canvas;
		instance = this;
		Class clazz;
		// resourceClass caches the class used to locate resources; both constructors set it to
		// SceneManager.class on first use.
		if(resourceClass == null) {
			clazz = SceneManager.class;
			resourceClass = clazz;
		}else {
			clazz = resourceClass;
		}
		InputStream is = org.microemu.MIDletBridge.getResourceAsStream(clazz, "/file/other");
		DataInputStream dis = new DataInputStream(is);
		short w = 0;
		short h = 0;
		short parti = 0;
		short initScene = 0;
		short startX = 0;
		short startY = 0;
		short startDirection = 0;
		boolean record = false;
		byte description = 0;
		byte collision = 0;
		
		
		try {
			// The resource is read in this fixed order: w, parti, h, initScene, startX, startY and
			// startDirection as shorts, then a boolean, then the description and collision bytes;
			// parti later sizes globalFlags.
			w = dis.readShort();
			parti = dis.readShort();
			h = dis.readShort();
			initScene = dis.readShort();
			startX = dis.readShort();
			startY = dis.readShort();
			startDirection = dis.readShort();
			record = dis.readBoolean();
			description = dis.readByte();
			collision = dis.readByte();
			dis.close();
		} catch (Exception e) {
			System.out.println("變量開關設定不存在");
		}
		
		scene = unnamed.GameState.create(core. GameMIDlet.instance.display, "/file/scene/", String.valueOf(initScene), 
				this.canvas, graphics, startX, startY, startDirection, 
				record, w, h, description, collision);
		// Both construction paths call update with -2 right after creating a scene, before any
		// update(2, …) calls from runLoop.
		scene.update(-2, 0, 0);
		loadFlags(parti);
	}
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
	 * block.
	 */
	private static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	public SceneManager (MainCanvas canvas, javax.microedition.lcdui.Graphics g, byte[] record){
		graphics = g;
		this.canvas = canvas;
		instance = this;
		Class clazz;
		if(resourceClass == null) {
			clazz = SceneManager.class;
			resourceClass = clazz;
		}else {
			clazz = resourceClass;
		}
		InputStream is = org.microemu.MIDletBridge.getResourceAsStream(clazz, "/file/other");
		DataInputStream dis = new DataInputStream(is);
		short parti = 0;
		byte description = 0;
		byte collision = 0;
		try {
			// Of the first four shorts only parti is kept; skipBytes(7) then passes startX, startY
			// and startDirection (6 bytes) plus the boolean (1 byte), landing on description.
			dis.readShort();
			parti = dis.readShort();
			dis.readShort();
			dis.readShort();
			dis.skipBytes(7);
			description = dis.readByte();
			collision = dis.readByte();
			dis.close();
			// parseScene returns null on a bad record instead of throwing, and any exception here
			// is ignored, which skips loadFlags.
			scene = parseScene(record, null, description, collision);
			loadFlags(parti);
		} catch (Exception e) {
			
		}
	}
	/**
	 * Runs only while globalFlags is null, so the first size given wins for the rest of the
	 * process; if no "other" store opens, every flag stays false.
	 */
	private static void loadFlags(int size){
		if(unnamed.GameState.globalFlags == null){
			unnamed.GameState.globalFlags = new boolean[size];
			RecordStore record = ResourceUtil.openRecordStore("other");
			if(record != null){
				try {
					byte[] data = record.getRecord(1);
					for(int i = 0;i < data.length;i++){
						// One byte per flag from record 1, where only the value 1 means true.
						unnamed.GameState.globalFlags[i] = data[i] == 1;
					}
					record.closeRecordStore();
				}catch (Exception  e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * The record holds a version byte, two UTF strings (a name that is ignored and the scene id
	 * passed to create), a UTF title and three ints for countA to countC. Then come x, y and
	 * direction shorts, the hideMapMode boolean, and two length-prefixed arrays, e.g. a short 3
	 * followed by three booleans.
	 */
	public final unnamed.GameState parseScene(byte[] data, unnamed.GameState state, byte description, byte collision){
		unnamed.GameState result = null;
		try {
			DataInputStream ins = new DataInputStream(new ByteArrayInputStream(data));
			@SuppressWarnings("unused")
			byte version = ins.readByte();
			@SuppressWarnings("unused")
			String n = ins.readUTF();
			String v = ins.readUTF();
			String l = ins.readUTF();
			int ystr = ins.readInt();
			int zstr = ins.readInt();
			int astr = ins.readInt();
			short x = ins.readShort();
			short y = ins.readShort();
			short direction = ins.readShort();
			boolean hideMapMode = ins.readBoolean();
			boolean[] boolValues = new boolean[ins.readShort()];
				for(int i = 0; i < boolValues.length; i++){
					boolValues[i] = ins.readBoolean();
				}
			short[] shortValues = new short[ins.readShort()];
			for(int i = 0; i < shortValues.length; i++){
				shortValues[i] = ins.readShort();
			}
			// Width and height are passed as 0 here; flags, variables, title, position and
			// counters are set before the first update(-2, …).
			result = unnamed.GameState.create(core.GameMIDlet.instance.display, "/file/scene/", v, 
					canvas, graphics, x, y, direction, 
					hideMapMode, 0, 0, description, collision);
			result.flags = boolValues;
			result.variables = shortValues;
			result.setTitle(l);
			result.configure(x, y, direction);
			result.countA = ystr;
			result.countB = zstr;
			result.countC = astr;
			result.update(-2, 0, 0);
			ins.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	/**
	 * Blocks the calling thread until finished becomes true; each frame reads input, draws, pushes
	 * the buffer to the screen, then advances the scene with 2.
	 */
	public final void runLoop() {
		while(!finished) {
			canvas.pollKey();
			paint(graphics);
			canvas.flushGraphics();
			scene.update(2, 0, 0);
		}
		scene.release();
	}
	@Override
	public final void paint(javax.microedition.lcdui.Graphics g) {
		scene.render(g, MainCanvas.frameTime);
		// The overlay content, when present, is drawn at the scene's overlay position after the
		// scene itself, then advanced by the same frame time.
		if(scene.overlay.getContent() != null){
			scene.overlay.getContent().draw(g, scene.overlayX, scene.overlayY);
			scene.overlay.getContent().update(MainCanvas.frameTime);
		}
	}
	/**
	 * Type 1 prefixes the "noauto" pool string and type 0 the "auto" one; any other type adds no
	 * prefix before the label, newline and current date.
	 */
	public final byte[] buildSaveData(int type){
		byte[] data;
		StringBuffer sb = new StringBuffer();
		switch (type) {
			case 1:
				sb.append(unnamed.StringPool .lookup("noauto"));
				break;
			case 0:
				sb.append(unnamed.StringPool .lookup("auto"));
				break;
		}
		sb.append(scene.label).append('\n').append(new java.util.Date());
		
		try {
			ByteArrayOutputStream bais = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bais);
			// The output is the type byte, the UTF header, then the raw saveState bytes; any
			// exception makes the method return null.
			out.writeByte(type);
			out.writeUTF(sb.toString());
			out.write(scene.saveState());
			data = bais.toByteArray();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}
	
}
