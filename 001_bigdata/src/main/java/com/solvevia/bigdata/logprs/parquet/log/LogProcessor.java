/*
 * Groups pending log files into fixed time windows and hands each window to a subclass to write.
 * execute asks the watcher for files, sorts them by compare value and starts the first window from
 * the stored timestamp passed through roundDownMinutes. It calls buidFile whenever a file lands at
 * or past the window end, then saves that end through backUp. onFinish renames a finished .tmp
 * path.
 */
package com.solvevia.bigdata.logprs.parquet.log;

import com.solvevia.bigdata.ads.logging.util.AdsDateUtil;
import com.solvevia.bigdata.ads.logging.watchfile.FileFiltering;
import com.solvevia.bigdata.ads.logging.watchfile.FileLogInfo;
import com.solvevia.bigdata.ads.logging.watchfile.TimeStampStore;
import com.solvevia.bigdata.ads.logging.watchfile.WatchLogFileDir;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LogProcessor {
	// Orders log files by ascending compare value
	public class FileLogTimeStampCompare implements Comparator<FileLogInfo> {
		public int compare(FileLogInfo o1, FileLogInfo o2) {
			// Explicit comparisons rather than subtraction keep the long difference from
			// overflowing the int result.
			if (o1.getCompareValue() > o2.getCompareValue())
				return 1;
			if (o1.getCompareValue() < o2.getCompareValue())
				return -1;
			return 0;
		}
	}

	protected WatchLogFileDir watchLogFileDir = null;
	protected TimeStampStore timeStampStore;
	protected String dirLog;
	protected int windowsize = 10;
	public static Logger LOG = LoggerFactory.getLogger(LogProcessor.class);

	public LogProcessor(String lastTimeStore, String logDir,
			FileFiltering fileFiltering, FileFiltering subDirFiltering, int windownsize) {
		// The same TimeStampStore instance goes to the watcher and is read and backed up by
		// execute.
		this.timeStampStore = new TimeStampStore(lastTimeStore);
		this.dirLog = logDir;
		watchLogFileDir = new WatchLogFileDir(fileFiltering, subDirFiltering,
				dirLog, this.timeStampStore);
		windowsize = windownsize;
	}

	public void execute() {
		List<FileLogInfo> listFile = watchLogFileDir.watch();
		Collections.sort(listFile, new FileLogTimeStampCompare());
		long startTime = AdsDateUtil.roundDownMinutes(this.timeStampStore.get(),
				this.windowsize);
		// windowsize is in minutes; with 10, stopTime is startTime plus 600000 ms.
		long stopTime = startTime + this.windowsize * 60 * 1000L;
		List<FileLogInfo> fileInWindow = new ArrayList<FileLogInfo>();
		if (listFile == null || listFile.size() == 0) {
			LOG.info("Not input file in window size");
		} else {
			LOG.info("Number file " + listFile.size());
		}
		// Files still collected when the loop ends are not built in this run; a window is only
		// built once a later file passes its end.
		for (FileLogInfo fileLogInfo : listFile) {

			// Because the list is sorted, the first file at or past stopTime means the current
			// window is complete.
			if (fileLogInfo.getCompareValue() < stopTime) {
				fileInWindow.add(fileLogInfo);
			} else {
				// With nothing collected, the window jumps to the one holding this file rather
				// than building an empty file.
				if (fileInWindow.size() <= 0) {
					startTime = AdsDateUtil.roundDownMinutes(fileLogInfo.getCompareValue(), this.windowsize);
					stopTime = startTime + this.windowsize * 60 * 1000;
					LOG.info("Next seession ... ");
					fileInWindow.add(fileLogInfo);
					continue;
				}
				// Create parquet file
				if(buidFile( fileInWindow, startTime) == false){
					LOG.error("Stop create parquet data ... ");
					break;
				}	
				timeStampStore.backUp(stopTime);
				fileInWindow.clear();
				startTime = AdsDateUtil.roundDownMinutes(fileLogInfo.getCompareValue(), this.windowsize);
				stopTime = startTime + this.windowsize * 60 * 1000L;
				fileInWindow.add(fileLogInfo);
			}
		}
	}

	public abstract boolean buidFile(List<FileLogInfo> listFileLogInfo,
			long startTime);
	// renames the finished .tmp file to its final name; false when that fails
	public boolean onFinish(String path, FileSystem fs) {
		String sourcePath = path;
		// String.replace strips every ".tmp" in the path, e.g. /out/a.tmp becomes /out/a; a false
		// from rename returns false without logging.
		String targetPath = path.replace(".tmp", "");
		try {
			if (!fs.rename(new Path(sourcePath), new Path(targetPath)))
				return false;
			LOG.info("Rename : " + sourcePath + "\t to " + targetPath);
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

}
