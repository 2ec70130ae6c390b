/*
 * Loads the properties file at the given filesystem path into prop while the object is built, so
 * subclasses can read settings from it; any read failure is rethrown as UncheckedIOException.
 */
package com.solvevia.bigdata.common.mysql;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertiesBase {

	protected Properties prop = new Properties();

	public PropertiesBase(String fileProperties) {
		try (InputStream in = new FileInputStream(fileProperties)) {
			prop.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
