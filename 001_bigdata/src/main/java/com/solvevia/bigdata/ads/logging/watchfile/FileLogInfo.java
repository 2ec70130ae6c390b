package com.solvevia.bigdata.ads.logging.watchfile;

/**
 * A log file found by WatchLogFileDir, with its time (epoch milliseconds).
 */
public class FileLogInfo {
	private final String path;
	private final String backupPath;
	private final long compareValue;

	public FileLogInfo(String path, String backupPath, long compareValue) {
		this.path = path;
		this.backupPath = backupPath;
		this.compareValue = compareValue;
	}

	public String getPath() {
		return path;
	}

	// where the file is read from once it is no longer at getPath()
	public String getBackupPath() {
		return backupPath;
	}

	public long getCompareValue() {
		return compareValue;
	}
}
