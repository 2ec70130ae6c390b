/*
 * Converts a batch of record files into one Snappy-compressed Parquet file, first written under a
 * .tmp name. buidFile gets the input files and a start time, derives the temporary path from that
 * time, sets the AdsIDMapping schema and opens a ParquetWriter. It reads each input with
 * execueOneFile2, which parses each record into a name-to-value map and writes accepted records as
 * groups. After all inputs are written it closes the writer and returns whatever onFinish reports
 * for the temporary path. A second reader, execueOneFile, handles a binary record format in the
 * same way.
 */
package com.solvevia.bigdata.logprs.parquet.log;

import com.solvevia.bigdata.ads.logging.watchfile.FileLogInfo;
import com.solvevia.bigdata.ads.logging.watchfile.FileNameFiltering;
import com.solvevia.bigdata.ads.logging.watchfile.SubDirTimeCreateFiltering;
import com.solvevia.bigdata.logprs.parquet.AdsGroupWriteSupport;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;
import com.solvevia.bigdata.logprs.parquet.schema.AdsIDMapping;
import com.solvevia.bigdata.logprs.uitl.ConfigurationUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.adtech.apack.BinaryApackNamedReader;
import org.adtech.apack.NamedValue;
import org.adtech.code.jazfmt.JazNamedReader;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import parquet.hadoop.ParquetWriter;
import parquet.hadoop.metadata.CompressionCodecName;

public class AdsIDMappingLogProcessor extends LogProcessor {

	private final static String fileFormat = "'/'yyyy_MM_dd'/parquet_logfile_at_'HH'h_'mm'.snap'";
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			fileFormat);
	public static final int WINDOW_SIZE = 60;
	private static String fileTimeStore = "mark/adsidmapping.dat";

	private static final String dirLog = "/glusterfs/ad-mapid";
	private Configuration conf = ConfigurationUtil.createConfiguration();
	public static Logger LOG = LoggerFactory
			.getLogger(AdsIDMappingLogProcessor.class);

	public AdsIDMappingLogProcessor() {
		// Only names matching the mapid- pattern are taken; the sub-directory filter here is built
		// with 2, while the CPA bid processor uses 6.
		super(fileTimeStore, dirLog, new FileNameFiltering("mapid-.*.dat$"),
				new SubDirTimeCreateFiltering(2), WINDOW_SIZE);

	}

	final String parrentLogDir = "/data/Parquet/AdsIDMapping";
	private ParquetWriter pw = null;

	@Override
	public boolean buidFile(List<FileLogInfo> listFileLogInfo, long startTime) {
		/**
		 * Create FS File
		 */
		String fileLog = simpleDateFormat.format(new Date(startTime));
		// The .tmp suffix marks the file as incomplete; only onFinish receives its path once
		// writing has succeeded.
		Path parquetFile = new Path(parrentLogDir + "/" + fileLog + ".tmp");

		// The schema goes into conf before the writer is built, because the writer is given the
		// same conf.
		AdsGroupWriteSupport.setSchema(AdsIDMapping.getParquetSchema(), conf);
		AdsGroupWriteSupport groupWriteSupport = new AdsGroupWriteSupport();

		try {
			FileSystem fs = FileSystem.get(conf);

			// Removing a leftover temporary file from an earlier run with the same start time lets
			// the writer start from scratch.
			if (fs.exists(parquetFile)) {
				LOG.info(parquetFile + " is exist. Next delete it");
				fs.delete(parquetFile, true);
			}

			LOG.info("Create file " + parquetFile);

			pw = new ParquetWriter(parquetFile, groupWriteSupport,
					CompressionCodecName.SNAPPY, ParquetWriter.DEFAULT_BLOCK_SIZE,
					ParquetWriter.DEFAULT_PAGE_SIZE, ParquetWriter.DEFAULT_PAGE_SIZE, true, false,
					ParquetWriter.DEFAULT_WRITER_VERSION, conf);

			for (FileLogInfo fLogInfo : listFileLogInfo) {
				String inputFile = fLogInfo.getPath();
				// fall back to the backup copy when the original log is gone
				if (!new File(inputFile).exists()) {
					inputFile = fLogInfo.getBackupPath();
				}
				LOG.info("process : " + inputFile);
				// If one input fails, the writer is closed and onFinish is never called, so the
				// partial .tmp file stays in place.
				if (!execueOneFile2(inputFile, pw)) {
					pw.close();
					return false;
				}
			}

			pw.close();
			LOG.info("Create new file : " + fileLog);
			// The result of the whole batch depends on onFinish, not just on the writing
			// succeeding.
			return onFinish(parquetFile.toString(), fs);

		}

		catch (IOException e) {
			LOG.error("Write data error ", e);
		}
		return false;

	}
	
	/**
	 * Reads records as maps until readLineAsMap returns null; returns true at the end of the file
	 * and false on any I/O failure.
	 */
	private boolean execueOneFile2(String file, ParquetWriter pw) {
		try {
			
			InputStream input = null;
			try {
				input = new BufferedInputStream(new FileInputStream(file));
				JazNamedReader reader  = new JazNamedReader(input); 
				Map<String, String> rec;
				
				AdsIDMapping idmapping = new AdsIDMapping();
				while(true) {
					rec = reader.readLineAsMap();
					if (rec == null) {
						break;
					}
					if (idmapping.offer(rec)) {
						AdsGroup adsg = idmapping.returnGroup();
						pw.write(adsg);
					}
					// clear runs after every record, whether or not offer accepted it, so a
					// rejected record cannot leak fields into the next one.
					idmapping.clear();
				}
				
				return true;
            } finally {
            	// The finally block closes the stream on both the normal and the error path.
            	if(input != null){
    				input.close();
    			}
            }

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads binary records as arrays of name/value pairs and writes one group per record.
	 */
	private boolean execueOneFile(String file, ParquetWriter pw) {
		try {
			InputStream input = null;
			BinaryApackNamedReader reader = null;
			try {
				input = new BufferedInputStream(new FileInputStream(file));
				reader = new BinaryApackNamedReader(input);
				NamedValue[] sreaded = null;

				AdsIDMapping idmapping = new AdsIDMapping();

				int countOffer = 0;
				while ((sreaded = reader.readNext()) != null) {
					HashMap<String, String> maps = new HashMap<String, String>();
					for (NamedValue v : sreaded) {
						// If a record has the same name twice, HashMap keeps the last value.
						maps.put(v.getName(), v.getValue());
					}
					countOffer++;
					idmapping.offer(maps);
					// The group is written after each offer whatever offer returns.
					AdsGroup adsg = idmapping.returnGroup();
					pw.write(adsg);
					idmapping.clear();

				}
				// countOffer counts every record read, for example 3 records log Offer : 3.
				LOG.info("Offer : " + countOffer);

				return true;

			} finally {
				// The reader is closed before the stream it wraps.
				if (reader != null) {
					reader.close();
				}
				if (input != null) {
					input.close();
				}

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void main(String[] args) {
		DOMConfigurator.configure("log4j.xml");
		AdsIDMappingLogProcessor logProcessing = new AdsIDMappingLogProcessor();
		logProcessing.execute();

	}

}
