/*
 * Counts records per bannerId, but registers a record filter on the input format so that only
 * records whose bannerId is above 3000 reach the mapper. greaterThan3000 builds the column
 * predicate, OnlyStuff binds it to the bannerId column reader, and run registers OnlyStuff by
 * class with AdsParquetInputFormat. main passes the configuration through ToolRunner, which calls
 * setConf and then run with the remaining arguments as input paths. The mapper emits (bannerId,
 * guid), and the reducer writes each bannerId with the number of records it received.
 */
package com.solvevia.bigdata.batch;

import com.solvevia.bigdata.logprs.parquet.AdsParquetInputFormat;
import com.solvevia.bigdata.logprs.parquet.schema.AdnLog;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;
import com.solvevia.bigdata.logprs.uitl.ConfigurationUtil;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.Mapper;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.input.FileInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import parquet.column.ColumnReader;
import parquet.filter.ColumnPredicates;
import parquet.filter.ColumnRecordFilter;
import parquet.filter.RecordFilter;
import parquet.filter.UnboundRecordFilter;

public class ParquetCountingFilteringSample extends Configuration implements Tool{
	/**
	 * The two Writables are reused across map calls; context.write serializes them at once, so
	 * later set calls don't change output that was already written.
	 */
	public static class  ParquetCountingSampleMapper extends Mapper<Void, AdsGroup, IntWritable, LongWritable> {
		IntWritable bannerId = new IntWritable();
		LongWritable guid = new LongWritable();;
		@Override
		public void map(Void key, AdsGroup group, Context context) throws IOException, InterruptedException { 
			AdnLog adnLog = new AdnLog(group);
			bannerId.set(adnLog.getBannerId());
			guid.set(adnLog.getGuid());
			adnLog.getPath();
			adnLog.getDomain();
			context.write(bannerId, guid);
		}
	}

	public static class ParquetCountingSampleReducer extends Reducer<IntWritable, LongWritable, IntWritable, IntWritable> {
		@Override
		public void reduce(IntWritable key, Iterable<LongWritable> values, Context context) throws IOException, InterruptedException {
			int totalView = 0;
			for (LongWritable v : values) {
				totalView ++;
			}
			context.write(key, new IntWritable(totalView));
		}
	}

	public static Logger LOG = LoggerFactory.getLogger(ParquetCountingFilteringSample.class);

	private  Configuration conf = null;
	
	
  public void setConf(Configuration conf) {
    this.conf = conf;
  }

  public Configuration getConf() {
    return conf;
  }
  
  // Accepts values greater than 3000
  public static ColumnPredicates.Predicate greaterThan3000(){
	  return new ColumnPredicates.Predicate() {
		  // Reads the current bannerId from the column reader. The comparison is strict, so 3001
		  // passes and exactly 3000 is rejected.
		  public boolean apply(ColumnReader input) {
			  int bannerFilter = 3000;
			  if (input.getInteger()>bannerFilter){
				  return true;
			  }
			  return false;
		  }
	  };
  }
  
  // Keeps only records whose bannerId passes greaterThan3000()
  public static class OnlyStuff implements UnboundRecordFilter{
	  @Override
		public RecordFilter bind(Iterable<ColumnReader> readers) {
			return ColumnRecordFilter.column("bannerId", ParquetCountingFilteringSample.greaterThan3000()).bind(readers);
		}
	  
  }
  
	public int run(String[] args) throws Exception {
		Job job = new Job(conf);
		job.setJarByClass(getClass());
		job.setJobName(getClass().toString());

		job.setMapperClass(ParquetCountingSampleMapper.class);
		job.setInputFormatClass(AdsParquetInputFormat.class);
		// A class is passed rather than an instance, so OnlyStuff holds no state of its own, and
		// everything it needs is built inside bind.
		AdsParquetInputFormat.setUnboundRecordFilter(job, OnlyStuff.class);

		for (String s : args) {
			FileInputFormat.addInputPath(job, new Path(s));
			LOG.info("Add input path {}", s);
		}

		job.setReducerClass(ParquetCountingSampleReducer.class);

		job.setOutputFormatClass(TextOutputFormat.class);
		// Each run gets a timestamped directory, because FileOutputFormat will not write into an
		// output directory that already exists.
		FileOutputFormat.setOutputPath(job, new Path("Benmark/nofilter/"+System.currentTimeMillis()));

		job.setMapOutputKeyClass(IntWritable.class);
		job.setMapOutputValueClass(LongWritable.class);
		job.setOutputKeyClass(IntWritable.class);
		job.setOutputValueClass(IntWritable.class);

		return job.waitForCompletion(true) ? 0 : 1;
	}	

	
	public static void main(String [] args) throws Exception{
		DOMConfigurator.configure("log4j.xml");
		Configuration conf = ConfigurationUtil.createConfiguration();
		ParquetCountingFilteringSample parquetCountingSample = new ParquetCountingFilteringSample();
		ToolRunner.run(conf, parquetCountingSample, args);
	}
	
}
