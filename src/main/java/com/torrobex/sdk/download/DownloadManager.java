package com.torrobex.sdk.download;

import com.torrobex.sdk.debug.DebugConsole;
import com.torrobex.sdk.tracker.NetworkUtils;
import com.torrobex.sdk.util.CachePaths;
import com.torrobex.sdk.util.IoUtils;
import com.torrobex.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the ads' asset files one at a time, the most wanted first, within the cache's size limit.
 */
public class DownloadManager {

	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_HTTP = 2;
	public static final int ERROR_STORAGE = 3;

	public interface DownloadListener {
		public void onStart(DownloadTask task);
		public void onCancel(DownloadTask task);
		public void onComplete(DownloadTask task);
		public void onError(DownloadTask task, int reason);
	}

	// what a prefetch wants: the active placement first, then priority, weight, the fewest shows used, the slot
	public static class DownloadRequest {
		private int id;

		public DownloadRequest(boolean active, int used, int weight, int priority, int slot, int base) {
			// Each field is capped to its bit width so a higher field always outranks every lower
			// one: the active flag is bit 24, priority bits 20–23, weight bits 12–19, spare shows
			// (15 minus used, never below 0) bits 8–11, slot bits 0–7. Example: active, priority
			// 3, weight 10, used 2, slot 5, base 0 gives 16777216 + 3145728 + 40960 + 3328 + 5 =
			// 19967237.
			this.id = base + (active ? 1 << 24 : 0) + (Math.min(priority, 15) << 20)
					+ (Math.min(weight, 255) << 12) + (Math.max(0, 15 - used) << 8) + Math.min(slot, 255);
		}

		public int getId() {
			return id;
		}
	}

	private long limit;
	private long reserve;
	private boolean running = false;
	private DownloadTask current = null;
	/**
	 * The comparator decides which task is taken next, and the single-thread executor keeps
	 * downloads strictly one at a time.
	 */
	private PriorityQueue<DownloadTask> queue = new PriorityQueue<DownloadTask>(10, new DownloadTask.DownloadTaskComparator());
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public DownloadManager(long limit, long reserve) {
		this.limit = limit;
		this.reserve = reserve;
	}

	public static String describeError(int reason) {
		switch (reason) {
			case ERROR_NETWORK:
				return "network";
			case ERROR_HTTP:
				return "http";
			case ERROR_STORAGE:
				return "storage";
		}
		return "unknown";
	}

	public synchronized void start() {
		running = true;
		// Extra worker runs are harmless: each one ends as soon as next() finds nothing to do.
		executor.execute(worker);
	}

	public synchronized void clearPending() {
		for (DownloadTask t : queue) {
			if (t.getHandler() != null) {
				t.getHandler().onCancel(t);
			}
		}
		queue.clear();
	}

	public synchronized void cancelAll() {
		running = false;
		clearPending();
	}

	public synchronized Set<Integer> getPendingIds() {
		Set<Integer> ids = new HashSet<Integer>();
		for (DownloadTask t : queue) {
			ids.add(t.getId());
		}
		if (current != null) {
			ids.add(current.getId());
		}
		return ids;
	}

	public void enqueue(DownloadTask task, DebugConsole tracker) {
		synchronized (this) {
			// Duplicates are detected by target path among the waiting tasks only, so a task for
			// the file being downloaded now can still be queued; it then finishes at once because
			// the file exists.
			for (DownloadTask t : queue) {
				if (t.getPath().equals(task.getPath())) {
					return;
				}
			}
			queue.add(task);
		}
		if (tracker != null) {
			tracker.sendEvent(String.format("enqueue download [%s]", task.getLabel()));
		}
		// The worker is submitted on every enqueue so that a worker which has already drained the
		// queue picks up the new task.
		executor.execute(worker);
	}

	public void enqueueAll(Collection<DownloadTask> tasks, DebugConsole tracker) {
		for (DownloadTask t : tasks) {
			enqueue(t, tracker);
		}
	}

	public void onNetworkChanged(int networkType) {
		// An unknown network type pauses the queue: the current download finishes, and nothing
		// further is taken until start().
		if (NetworkUtils.isKnownType(networkType)) {
			start();
		} else {
			synchronized (this) {
				running = false;
			}
		}
	}

	private synchronized DownloadTask next() {
		// While paused, tasks stay queued rather than being dropped, and current is cleared so
		// getPendingIds() no longer reports it.
		current = running ? queue.poll() : null;
		return current;
	}

	private Runnable worker = new Runnable() {
		@Override
		public void run() {
			for (DownloadTask task = next(); task != null; task = next()) {
				if (task.getHandler() != null) {
					task.getHandler().onStart(task);
				}
				int error = download(task);
				if (task.getHandler() != null) {
					if (error == 0) {
						task.getHandler().onComplete(task);
					} else {
						task.getHandler().onError(task, error);
					}
				}
			}
		}
	};

	private int download(DownloadTask task) {
		File target = new File(task.getPath());
		// An existing target file counts as a completed download.
		if (target.isFile()) {
			return 0;
		}
		File dir = target.getParentFile();
		// The download is refused if it would push the folder past the cache limit or leave less
		// than the reserve free on the volume.
		if (CachePaths.getFolderSize(dir.getPath()) + task.getSize() > limit
				|| dir.getUsableSpace() - task.getSize() < reserve) {
			return ERROR_STORAGE;
		}
		// Data is written to a ".part" file and renamed only when complete, so a half-written file
		// never passes the isFile() check above.
		File temp = new File(task.getPath() + ".part");
		try {
			HttpURLConnection conn = IoUtils.open(task.getUrl());
			if (conn == null) {
				return ERROR_HTTP;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			task.setBytesDone(task.getBytesDone() + IoUtils.copy(in, out));
			out.close();
			in.close();
			conn.disconnect();
			return temp.renameTo(target) ? 0 : ERROR_STORAGE;
		} catch (Exception e) {
			Logger.error(e);
			// A failed download leaves no partial file behind.
			temp.delete();
			return ERROR_NETWORK;
		}
	}
}
