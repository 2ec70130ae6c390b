/*
 * Turns an object into Java serialization bytes and back; deserialize expects bytes written by an
 * ObjectOutputStream such as the one in serialize.
 */
package com.solvevia.bigdata.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationUtils {

	public static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		// Closing before toByteArray flushes the stream's buffered data, so the tail of the object
		// is not missing from the returned bytes.
		out.close();
		return bytes.toByteArray();
	}

	public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		// finally closes the stream whether readObject returns or throws; the caller casts the
		// returned Object.
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
