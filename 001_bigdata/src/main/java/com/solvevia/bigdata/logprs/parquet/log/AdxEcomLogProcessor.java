/*
 * Builds one Snappy-compressed Parquet file per time window from text logs under
 * /glusterfs/ad-adx-ecom/ whose names match adx.*.dat. LogProcessor.execute groups the watched
 * files into windows and calls buidFile once per window. buidFile derives the output path from the
 * window start, replaces any existing file, and streams each input through execueOneFile.
 * execueOneFile feeds lines to an AdxEcomLog parser and writes each completed group. A false from
 * either method makes execute stop without advancing the stored timestamp.
 */
package com.solvevia.bigdata.logprs.parquet.log;

import com.solvevia.bigdata.ads.logging.watchfile.FileLogInfo;
import com.solvevia.bigdata.ads.logging.watchfile.FileNameFiltering;
import com.solvevia.bigdata.ads.logging.watchfile.SubDirTimeCreateFiltering;
import com.solvevia.bigdata.logprs.parquet.AdsGroupWriteSupport;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;
import com.solvevia.bigdata.logprs.parquet.schema.AdxEcomLog;
import com.solvevia.bigdata.logprs.uitl.ConfigurationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import parquet.hadoop.ParquetWriter;
import parquet.hadoop.metadata.CompressionCodecName;
import parquet.schema.MessageType;

public class AdxEcomLogProcessor extends LogProcessor{
	//Hard code for windown size
	private static final String fileFormat = "'/'yyyy_MM_dd'/parquet_logfile_at_'HH'h_'mm'.snap'";
	private final SimpleDateFormat simpleDateFormat = 
			new SimpleDateFormat(fileFormat);
	public static final int WINDOW_SIZE = 10; // 10 minutes
	private static String fileTimeStore = "mark/adxecom.dat"; // store timestamp of log file lastest process
	private static final String dirLog = "/glusterfs/ad-adx-ecom/";
	/**
	 * Created once per instance and reused for every window; buidFile writes the schema into it
	 * before each writer is built.
	 */
	private Configuration conf = ConfigurationUtil.createConfiguration();
	public static Logger LOG = LoggerFactory
			.getLogger(AdxEcomLogProcessor.class);
	public AdxEcomLogProcessor() {
		// The timestamp file, log root, file-name pattern and sub-directory filter are handed to
		// LogProcessor, which builds the directory watcher from them.
		super(fileTimeStore, dirLog,
				new FileNameFiltering("adx.*.dat$"), // filting log file
				new SubDirTimeCreateFiltering(2), // filter sub directory time folder
				WINDOW_SIZE);
	}
	final String parrentLogDir = "/data/Parquet/AdxEcom";
	private ParquetWriter pw = null;

	@Override
	public boolean buidFile(
			List<FileLogInfo> listFileLogInfo, long startTime) {
		// The name depends only on the window start, so running the same window again targets the
		// same path.
		final String fileLog = simpleDateFormat.format(new Date(startTime));
		final Path parquetFile = new Path(parrentLogDir + "/" + fileLog);
		final MessageType parquetSchema = AdxEcomLog.getParquetSchema();
		AdsGroupWriteSupport.setSchema(parquetSchema, conf);
		AdsGroupWriteSupport groupWriteSupport = new AdsGroupWriteSupport();
		FileSystem fs;
		try {
			fs = FileSystem.get(conf);
			// Deleting first lets a rerun replace an earlier or partial output instead of
			// colliding with an existing file.
			if (fs.exists(parquetFile)) {
				LOG.info(parquetFile + " is exist. Next delete it");
				fs.delete(parquetFile, true);
			}

			/* Create parquet file */
			LOG.info("Create file " + parquetFile);
			pw = new ParquetWriter(parquetFile, groupWriteSupport,
					CompressionCodecName.SNAPPY,
					ParquetWriter.DEFAULT_BLOCK_SIZE, //Block size
					ParquetWriter.DEFAULT_PAGE_SIZE, //  Page size
					ParquetWriter.DEFAULT_PAGE_SIZE, //  Dict size
 					true, // enable dic
					false, // validation
					ParquetWriter.DEFAULT_WRITER_VERSION,
					conf);
			for (Iterator<FileLogInfo> iterator = listFileLogInfo.iterator(); iterator
					.hasNext();) {
				FileLogInfo fLogInfo = iterator.next();
				String inputFile = fLogInfo.getPath();
				// When the primary path is gone the backup path is read instead; it is not
				// checked, so a missing backup surfaces as a false from execueOneFile.
				if(!new File(inputFile).exists()){
					inputFile = fLogInfo.getBackupPath();
				};
				LOG.info("process : " + inputFile);
				// The writer is closed before returning false so the file holds whatever groups
				// were already written, and execute then stops without backing up the window end.
				if (execueOneFile( inputFile, pw) == false) {
					pw.close();
					return false;
				}
			}
			pw.close();
			LOG.info("Create new file : " + fileLog);
			return true;
		} catch (IOException e) {
			LOG.error("Write data error ", e);
			return false;
		}

	}

	public boolean execueOneFile(String file,
			ParquetWriter pw) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line = null;
			// One parser is reused for the whole file: lines for which offer returns false write
			// nothing, and after each true the built group is written and the parser cleared for
			// the next record.
			AdxEcomLog adnLog = new AdxEcomLog();
			while ((line = br.readLine()) != null) {
				boolean result = adnLog.offer(line);
				if (result == true) {
					AdsGroup adsg = adnLog.getGr();
					pw.write(adsg);
					adnLog.clear();
				}
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(br != null){
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public static void main(String[] args) {
		// Logging is configured from log4j.xml, resolved against the working directory, before a
		// single pass over pending files.
		DOMConfigurator.configure("log4j.xml");
		AdxEcomLogProcessor logProcessing = new AdxEcomLogProcessor();
		logProcessing.execute();
	}

}
