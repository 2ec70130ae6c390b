package com.solvevia.bigdata.ads.logging.watchfile;

import java.io.FileFilter;

/**
 * Chooses the log files, or the sub-directories, that a log directory watch takes.
 */
public interface FileFiltering extends FileFilter {
}
