/*
 * Builds a ColumnPath for bannerId, then parses a one-field schema with a repeated int64 column
 * and prints its column descriptors.
 */
package com.solvevia.bigdata.batch;

import parquet.common.schema.ColumnPath;
import parquet.schema.MessageType;
import parquet.schema.MessageTypeParser;

public class Sample {
	public static void main(String[] args) {

		ColumnPath.fromDotString("bannerId");

		String schema = "message Document {"
				+ "repeated int64 Backward; "
				+ "}";
		MessageType mess = MessageTypeParser.parseMessageType(schema);
		System.out.println(mess.getColumns());

	}
}
