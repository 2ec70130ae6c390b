/*
 * Hadoop output format that writes AdsGroup records through AdsGroupWriteSupport. Its static
 * helpers store and fetch the Parquet message schema in the job configuration by delegating to
 * AdsGroupWriteSupport.
 */
package com.solvevia.bigdata.logprs.parquet;

import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;

import org.apache.hadoop.mapreduce.Job;

import parquet.hadoop.ParquetOutputFormat;
import parquet.hadoop.util.ContextUtil;
import parquet.schema.MessageType;

public class AdsParquetOutputFormat extends ParquetOutputFormat<AdsGroup>{

	public static void setSchema(Job job,MessageType schema)
	{
		AdsGroupWriteSupport.setSchema(schema, ContextUtil.getConfiguration(job));
	}
	public static MessageType getSchema(Job job)
	{
		return AdsGroupWriteSupport.getSchema(ContextUtil.getConfiguration(job));
	}
	/**
	 * The parent constructor receives one write support instance for this format.
	 */
	public AdsParquetOutputFormat() {
		super(new AdsGroupWriteSupport());
	}

}
