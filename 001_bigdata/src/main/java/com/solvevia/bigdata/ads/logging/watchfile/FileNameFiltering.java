package com.solvevia.bigdata.ads.logging.watchfile;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Accepts a log file whose whole name matches the regex, e.g. "adn.*.dat$".
 */
public class FileNameFiltering implements FileFiltering {
	private final Pattern pattern;

	public FileNameFiltering(String regex) {
		pattern = Pattern.compile(regex);
	}

	@Override
	public boolean accept(File file) {
		return file.isFile() && pattern.matcher(file.getName()).matches();
	}
}
