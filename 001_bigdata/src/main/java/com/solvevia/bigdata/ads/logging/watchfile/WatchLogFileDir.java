package com.solvevia.bigdata.ads.logging.watchfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the log files not yet processed: those of the accepted sub-directories
 * of the log directory whose time is not before the stored time. A file's time
 * is the last number in its name (e.g. resp-counter-1425488439026.dat), else its
 * modification time; its backup copy lies at the same place under "<dir>_backup".
 */
public class WatchLogFileDir {
	/**
	 * The time is the last run of digits with only non-digits after it:
	 * "resp-counter-1425488439026.dat" gives 1425488439026.
	 */
	private static final Pattern TIME_IN_NAME = Pattern.compile("(\\d+)\\D*$");

	private final FileFiltering fileFiltering;
	private final FileFiltering subDirFiltering;
	private final File dir;
	private final TimeStampStore timeStampStore;

	public WatchLogFileDir(FileFiltering fileFiltering, FileFiltering subDirFiltering, String dir,
			TimeStampStore timeStampStore) {
		this.fileFiltering = fileFiltering;
		this.subDirFiltering = subDirFiltering;
		this.dir = new File(dir);
		this.timeStampStore = timeStampStore;
	}

	public List<FileLogInfo> watch() {
		List<FileLogInfo> result = new ArrayList<FileLogInfo>();
		// The check below uses ">=". A file whose time equals the stored time is listed again on
		// the next watch.
		long lastTime = timeStampStore.get();
		File[] subDirs = dir.listFiles(subDirFiltering);
		// listFiles gives null when the directory is missing or cannot be read. That yields an
		// empty list, not an error.
		if (subDirs == null) {
			return result;
		}
		for (File subDir : subDirs) {
			File[] files = subDir.listFiles(fileFiltering);
			if (files == null) {
				continue;
			}
			for (File file : files) {
				long time = timeOf(file);
				if (time >= lastTime) {
					File backup = new File(new File(dir.getPath() + "_backup", subDir.getName()), file.getName());
					result.add(new FileLogInfo(file.getPath(), backup.getPath(), time));
				}
			}
		}
		return result;
	}

	private static long timeOf(File file) {
		Matcher matcher = TIME_IN_NAME.matcher(file.getName());
		// A digit run outside the long range makes parseLong throw NumberFormatException.
		return matcher.find() ? Long.parseLong(matcher.group(1)) : file.lastModified();
	}
}
