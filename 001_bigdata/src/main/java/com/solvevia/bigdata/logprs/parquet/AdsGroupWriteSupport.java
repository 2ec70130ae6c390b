/*
 * Adapts parquet's example GroupWriteSupport to AdsGroup records by handing every call to one held
 * instance. The schema goes into the Hadoop Configuration through setSchema, and init reads it
 * back from that same Configuration, so setSchema must run before the writer calls init;
 * prepareForWrite then runs once and write once per record.
 */
package com.solvevia.bigdata.logprs.parquet;

import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;

import org.apache.hadoop.conf.Configuration;

import parquet.hadoop.api.WriteSupport;
import parquet.hadoop.example.GroupWriteSupport;
import parquet.io.api.RecordConsumer;
import parquet.schema.MessageType;

/**
 * Writes AdsGroup records through parquet's example GroupWriteSupport.
 */
public class AdsGroupWriteSupport extends WriteSupport<AdsGroup> {

	private final GroupWriteSupport groupWriteSupport = new GroupWriteSupport();

	public static void setSchema(MessageType schema, Configuration configuration) {
		GroupWriteSupport.setSchema(schema, configuration);
	}

	public static MessageType getSchema(Configuration configuration) {
		return GroupWriteSupport.getSchema(configuration);
	}

	@Override
	public WriteContext init(Configuration configuration) {
		return groupWriteSupport.init(configuration);
	}

	@Override
	public void prepareForWrite(RecordConsumer recordConsumer) {
		groupWriteSupport.prepareForWrite(recordConsumer);
	}

	@Override
	public void write(AdsGroup record) {
		// An AdsGroup is a Group, so the delegate writes it through the Group methods that
		// AdsGroup forwards to its SimpleGroup.
		groupWriteSupport.write(record);
	}
}
