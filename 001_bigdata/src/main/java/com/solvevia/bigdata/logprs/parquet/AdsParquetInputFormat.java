/*
 * Hadoop input format that produces AdsGroup records through AdsGroupReadSupport. Its static
 * helpers forward a projection schema string into the job's or a given configuration, so the read
 * support can narrow the columns it materializes.
 */
package com.solvevia.bigdata.logprs.parquet;

import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.mapreduce.Job;

import parquet.hadoop.ParquetInputFormat;
import parquet.hadoop.util.ContextUtil;

public class AdsParquetInputFormat extends ParquetInputFormat<AdsGroup> {
  public AdsParquetInputFormat() {
	    super(AdsGroupReadSupport.class);
	  }
  /**
   * Resolves the job's configuration and stores the projection there.
   */
  public static void setRequestedProjection(Job job, String requestedProjection) {
	    AdsGroupReadSupport.setRequestedProjection(ContextUtil.getConfiguration(job), requestedProjection);
	  }

	  public static void setRequestedProjection(Configuration conf, String requestedProjection) {
	    AdsGroupReadSupport.setRequestedProjection(conf, requestedProjection);
	  }
}
