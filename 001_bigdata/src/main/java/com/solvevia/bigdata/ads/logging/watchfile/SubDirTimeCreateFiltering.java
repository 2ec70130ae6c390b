/*
 * Filters directories by age: accept reads the creation time from the file system and compares it
 * with the current clock.
 */
package com.solvevia.bigdata.ads.logging.watchfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Accepts a sub-directory created within the last n days.
 */
public class SubDirTimeCreateFiltering implements FileFiltering {
	private final long maxAge;

	public SubDirTimeCreateFiltering(int days) {
		// With days = 7 the limit is 7 * 86,400,000 = 604,800,000 ms.
		maxAge = days * 24 * 3600 * 1000L;
	}

	@Override
	public boolean accept(File dir) {
		try {
			long created = Files.readAttributes(dir.toPath(), BasicFileAttributes.class).creationTime().toMillis();
			// An age equal to maxAge still passes, and a creation time later than now gives a
			// negative age, which passes too.
			return dir.isDirectory() && System.currentTimeMillis() - created <= maxAge;
		} catch (IOException e) {
			// A path that cannot be read, including one that does not exist, is rejected instead
			// of throwing out of accept.
			return false;
		}
	}
}
