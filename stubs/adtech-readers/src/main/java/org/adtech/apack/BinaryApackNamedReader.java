/*
 * Stand-in for the maker's binary apack log reader, which no registry serves.
 * Its format, in java.io.DataOutput terms: records one after another, each an
 * int field count followed by that many pairs writeUTF(name), writeUTF(value).
 * The stream ends after the last record.
 */
package org.adtech.apack;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class BinaryApackNamedReader {
	private final DataInputStream input;

	public BinaryApackNamedReader(InputStream input) {
		this.input = new DataInputStream(input);
	}

	// the next record's fields, null at the end
	public NamedValue[] readNext() throws IOException {
		int count;
		try {
			count = input.readInt();
		} catch (EOFException e) {
			return null;
		}
		NamedValue[] values = new NamedValue[count];
		for (int i = 0; i < count; i++) {
			values[i] = new NamedValue(input.readUTF(), input.readUTF());
		}
		return values;
	}

	public void close() throws IOException {
		input.close();
	}
}
