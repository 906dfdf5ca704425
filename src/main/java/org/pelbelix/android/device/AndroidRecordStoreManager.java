package org.pelbelix.android.device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.ExtendedRecordListener;
import org.microemu.util.RecordStoreImpl;

// keeps each record store in a file of the app's files dir
public class AndroidRecordStoreManager implements RecordStoreManager {
	private static final String SUFFIX = ".rs";

	private File dir;
	private Hashtable stores = new Hashtable();
	private ExtendedRecordListener recordListener;

	public AndroidRecordStoreManager(File dir) {
		this.dir = dir;
	}

	public String getName() {
		return "Android record store";
	}

	private File file(String recordStoreName) {
		try {
			return new File(dir, URLEncoder.encode(recordStoreName, "UTF-8") + SUFFIX);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public void init(MicroEmulator emulator) {
	}

	public synchronized RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary)
			throws RecordStoreException {
		RecordStoreImpl store = (RecordStoreImpl) stores.get(recordStoreName);
		if (store == null) {
			File file = file(recordStoreName);
			if (file.exists()) {
				try {
					DataInputStream in = new DataInputStream(new FileInputStream(file));
					try {
						store = new RecordStoreImpl(this, in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					throw new RecordStoreException(e.toString());
				}
			} else if (createIfNecessary) {
				store = new RecordStoreImpl(this, recordStoreName);
				store.setOpen(true);
				saveChanges(store);
			} else {
				throw new RecordStoreNotFoundException(recordStoreName);
			}
			stores.put(recordStoreName, store);
		}
		store.setOpen(true);
		fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_OPEN, recordStoreName);
		return store;
	}

	public synchronized void deleteRecordStore(String recordStoreName) throws RecordStoreException {
		stores.remove(recordStoreName);
		if (!file(recordStoreName).delete()) {
			throw new RecordStoreNotFoundException(recordStoreName);
		}
		fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_DELETE, recordStoreName);
	}

	public String[] listRecordStores() {
		Vector names = new Vector();
		String[] files = dir.list();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].endsWith(SUFFIX)) {
				try {
					names.addElement(URLDecoder.decode(files[i].substring(0, files[i].length() - SUFFIX.length()), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
		}
		if (names.isEmpty()) {
			return null;
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}

	public synchronized void saveChanges(RecordStoreImpl recordStoreImpl) throws RecordStoreException {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(file(recordStoreImpl.getName())));
			try {
				recordStoreImpl.write(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	public int getSizeAvailable(RecordStoreImpl recordStoreImpl) {
		return (int) Math.min(dir.getUsableSpace(), Integer.MAX_VALUE);
	}

	public synchronized void deleteStores() {
		String[] names = listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			file(names[i]).delete();
		}
		stores.clear();
	}

	public void setRecordListener(ExtendedRecordListener recordListener) {
		this.recordListener = recordListener;
	}

	public void fireRecordStoreListener(int type, String recordStoreName) {
		if (recordListener != null) {
			recordListener.recordStoreEvent(type, System.currentTimeMillis(), recordStoreName);
		}
	}
}
