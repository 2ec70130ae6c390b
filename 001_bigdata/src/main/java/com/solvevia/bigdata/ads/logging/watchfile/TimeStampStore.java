package com.solvevia.bigdata.ads.logging.watchfile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps, in a mark file, the time up to which the logs were processed.
 */
public class TimeStampStore {
	private final File file;

	public TimeStampStore(String file) {
		this.file = new File(file);
	}

	// the stored time, 0 when there is none
	public long get() {
		try {
			return Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
		} catch (IOException | NumberFormatException e) {
			return 0;
		}
	}

	public void backUp(long time) {
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			parent.mkdirs();
			Files.write(file.toPath(), String.valueOf(time).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot store time in " + file, e);
		}
	}
}
