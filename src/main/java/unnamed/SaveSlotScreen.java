/*
 * Lists the save slots kept in a record store and either writes given save data into the chosen
 * slot or reads a chosen slot's bytes back. The private constructor sets up reading (mode 1) and
 * is reached through loadData, while the public constructor sets up writing (mode 0). loadRecords
 * builds the visible list together with a parallel recordIds array that maps each list row to its
 * record ID, and runLoop polls keys once per frame, acts on fire, and paints the list plus a timed
 * hint bar. Each record is read as a leading byte followed by a UTF string used as the slot label.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveSlotScreen {
	private ScrollList recordList;

	/**
	 * recordIds[i] is the record ID shown at list row i; it must stay in step with
	 * recordList.items.
	 */
	private int[] recordIds;

	private boolean finished;

	/**
	 * -1 means no hint bar; 0 to 3 pick which bar runLoop paints.
	 */
	private byte phase = -1;

	private int phaseTimer = 0;

	private GameCanvas canvas;

	private Graphics graphics;

	private String storeName;

	/**
	 * 0 writes savedData into a slot, 1 reads a slot into savedData.
	 */
	private int mode;

	private Sprite leftBar;

	private Sprite centerBar;

	private Sprite saveBar;

	/**
	 * In write mode this holds the bytes to store; in read mode it receives the chosen record on
	 * fire, or stays null if the screen is left without a read.
	 */
	private byte[] savedData;

	private Sprite copyBar;

	private Sprite softKeyHint;

	private SaveSlotScreen(GameCanvas canvas, Graphics graphics, String storeName) {
		this.canvas = canvas;
		this.graphics = graphics;
		this.storeName = storeName;
		mode = 1;
		loadRecords();

		// 加载提示条
		leftBar = ResourceUtil.loadSprite("/images/speak/if_bar_la.png", 1, 1);
		leftBar.setPosition((canvas.getWidth() - leftBar.getWidth()) / 2, (canvas.getHeight() - leftBar.getHeight()) / 2);
		centerBar = ResourceUtil.loadSprite("/images/speak/if_bar_ca.png", 1, 1);
		centerBar.setPosition(leftBar.getX(), leftBar.getY());
		softKeyHint = ResourceUtil.loadSprite("/images/speak/leftsoft.png", 1, 1);
		softKeyHint.setPosition(0, canvas.getHeight() - softKeyHint.getHeight());
	}

	public SaveSlotScreen(GameCanvas canvas, Graphics graphics, String storeName, byte[] savedData) {
		this.canvas = canvas;
		this.graphics = graphics;
		this.storeName = storeName;
		this.savedData = savedData;
		mode = 0;
		loadRecords();

		// 加载提示条
		saveBar = ResourceUtil.loadSprite("/images/speak/if_bar_sb.png", 1, 1);
		saveBar.setPosition((canvas.getWidth() - saveBar.getWidth()) / 2, (canvas.getHeight() - saveBar.getHeight()) / 2);
		copyBar = ResourceUtil.loadSprite("/images/speak/if_bar_cp.png", 1, 1);
		copyBar.setPosition(saveBar.getX(), saveBar.getY());
		softKeyHint = ResourceUtil.loadSprite("/images/speak/leftsoft.png", 1, 1);
		softKeyHint.setPosition(0, canvas.getHeight() - softKeyHint.getHeight());
	}

	private int currentRecordId() {
		return recordIds[recordList.getSelectedIndex()];
	}

	/**
	 * Each phase change restarts a 33-frame countdown that runLoop lowers once per frame.
	 */
	private void setPhase(int phase) {
		this.phase = (byte) phase;
		phaseTimer = 33;
	}

	/**
	 * Runs the read screen to the end and returns the record's bytes, or null when it was closed
	 * without a read.
	 */
	public static byte[] loadData(GameCanvas canvas, Graphics graphics, String storeName) {
		SaveSlotScreen screen = new SaveSlotScreen(canvas, graphics, storeName);
		screen.runLoop();
		return screen.savedData;
	}

	private void loadRecords() {
		// The list is rebuilt from scratch on each call, so any earlier selection is lost.
		recordList = new ScrollList(graphics, 0, 0, canvas.getWidth(), canvas.getHeight());
		RecordStore recordStore = ResourceUtil.openRecordStore(storeName);
		try {
			RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, true);
			Vector vector = new Vector();
			int index = 0;
			while (enumeration.hasNextElement()) {
				DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(enumeration.nextRecord()));
				byte empty = inputStream.readByte();
				String name = inputStream.readUTF();
				// In write mode only records whose first byte is non-zero are listed; in read mode
				// every record is.
				if (mode == 0) {
					if (empty != 0) {
						recordList.addItem(name);
						// This stores the record's position in enumeration order, not its ID; the
						// second pass turns positions into IDs.
						vector.addElement(new Integer(index));
					}
				} else {
					// 读取模式, 无论是否为空都显示
					recordList.addItem(name);
					vector.addElement(new Integer(index));
				}
				index++;
				inputStream.close();
			}

			// 建立选项索引和存档索引的对应关系
			enumeration.reset();
			recordIds = new int[vector.size()];
			int i = 0;
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				for (int v = 0; v < vector.size(); v++)
					if (((Integer) vector.elementAt(v)).intValue() == i)
						recordIds[v] = id;
				i++;
			}

			sortRecords();
			enumeration.destroy();
			recordStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bubble sort by ascending record ID that swaps the labels in recordList.items alongside, so
	 * rows follow record ID order; it stops after a pass with no swap. For IDs [3, 1, 2] the first
	 * pass gives [1, 2, 3] and the second finds nothing to swap.
	 */
	private void sortRecords() {
		boolean swapped = true;
		for (int i = 0; i < recordIds.length - 1 && swapped; i++) {
			swapped = false;
			for (int j = 0; j < recordIds.length - 1 - i; j++) {
				Object item1 = recordList.items.elementAt(j);
				Object item2 = recordList.items.elementAt(j + 1);
				if (recordIds[j] > recordIds[j + 1]) {
					int tempId = recordIds[j];
					recordIds[j] = recordIds[j + 1];
					recordIds[j + 1] = tempId;
					recordList.items.setElementAt(item1, j + 1);
					recordList.items.setElementAt(item2, j);
					swapped = true;
				}
			}

		}

	}

	public final void runLoop() {
		while (!finished) {
			switch (canvas.getKeyStates()) {
				// Key states are matched exactly, so combined presses do nothing; -1111101 leaves
				// the screen without acting.
				case -1111101:
					finished = true;
					break;
				case GameCanvas.UP_PRESSED:
					recordList.moveUp();
					break;
				case GameCanvas.DOWN_PRESSED:
					recordList.moveDown();
					break;
				case GameCanvas.FIRE_PRESSED:
					try {
						if (mode == 0) {
							// 保存模式
							setPhase(0);
							ResourceUtil.saveRecord(storeName, savedData, currentRecordId());
							int selected = recordList.getSelectedIndex();
							// Reloading shows the new label, and the old row index is put back
							// because loadRecords replaces the list.
							loadRecords();
							recordList.setSelectedIndex(selected);
							setPhase(1);
						} else {
							// 读取模式
							if (!((String) recordList.getSelectedItem()).equals(StringPool.lookup("null"))) {
								setPhase(2);
								RecordStore recordStore = ResourceUtil.openRecordStore(storeName);
								savedData = recordStore.getRecord(currentRecordId());
								recordStore.closeRecordStore();
								finished = true;
								setPhase(3);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
			recordList.paint();
			switch (phase) {
				case 0:
					// 保存提示条
					saveBar.paint(graphics);
					break;
				case 1:
					// 复制提示条
					if (phaseTimer > 0)
						copyBar.paint(graphics);
					break;
				case 2:
					// 读取提示条
					leftBar.paint(graphics);
					break;
				case 3:
					// 读档提示条
					if (phaseTimer > 0)
						centerBar.paint(graphics);
					break;
			}
			// Once the countdown reaches zero, the phase is cleared on the next frame, which hides
			// the bar.
			if (phaseTimer > 0)
				phaseTimer--;
			else
				phase = -1;
			softKeyHint.paint(graphics);
			canvas.flushGraphics();
		}
	}
}
