package com.torrobex.sdk.download;

import java.util.Comparator;

public class DownloadTask {
	private DownloadManager.DownloadRequest callback = null;
	private int priority = 3;
	private int id = -1;
	private String path = null;
	private String tag = null;
	private String checksum = null;
	private long deadline = -1L;
	private long bytesDone = 0L;
	private boolean paused = false;
	private long timestamp = 0L;
	private int retryCount = 0;
	private String label = null;
	private DownloadManager.DownloadListener handler = null;
	private String url = null;
	private long size = 0L;

	public int getCallbackId() {
		return callback.getId();
	}
	
	public void setCallback(DownloadManager.DownloadRequest callback) {
		this.callback = callback;
	}
	
	public int getRetryCount() {
		return retryCount;
	}
	
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean hasId() {
		return (id != -1);
	}

	public int getId() {
		return id;
	}

	public void setAdId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public long getDeadline() {
		return deadline;
	}

	public boolean hasDeadline() {
		return (deadline != -1L);
	}

	public void setDeadline(long deadline) {
		this.deadline = deadline;
	}

	public long getBytesDone() {
		return bytesDone;
	}

	public void setBytesDone(long bytes) {
		this.bytesDone = bytes;
	}

	public DownloadManager.DownloadListener getHandler() {
		return handler;
	}

	public void setHandler(DownloadManager.DownloadListener handler) {
		this.handler = handler;
	}
	
	public void setTimestamp(long ts) {
		this.timestamp = ts;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	// Orders by callback id descending, then by timestamp ascending.
	public static class DownloadTaskComparator implements Comparator<DownloadTask> {
		@Override
		public int compare(DownloadTask lhs, DownloadTask rhs) {
			if(lhs.getCallbackId() != rhs.getCallbackId()) {
				return rhs.getCallbackId() - lhs.getCallbackId();
			} else {
				return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
			}
		}
	}
}
