/*
 * Stand-in for the maker's JAZ log reader, which no registry serves.
 * Its format, plain text: one record a line, fields separated by tabs, each
 * field "name=value" (split at the first '='; a field without '=' is skipped).
 */
package org.adtech.code.jazfmt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class JazNamedReader {
	private final BufferedReader reader;

	public JazNamedReader(InputStream input) {
		reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
	}

	// the next record as name -> value, null at the end
	public Map<String, String> readLineAsMap() throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		Map<String, String> record = new HashMap<String, String>();
		for (String field : line.split("\t")) {
			int eq = field.indexOf('=');
			if (eq > 0) {
				record.put(field.substring(0, eq), field.substring(eq + 1));
			}
		}
		return record;
	}
}
