/*
 * Parses a schema with required bannerId and guid fields and prints its columns to stdout.
 */
package com.solvevia.bigdata.batch;

import parquet.schema.MessageType;
import parquet.schema.MessageTypeParser;

public class Sample2 {
	public static void main(String[] args) {

		String schema = "message AdnLog { required int32 bannerId;required int64 guid;}";
		MessageType mess = MessageTypeParser.parseMessageType(schema);
		System.out.println(mess.getColumns());

	}
}
