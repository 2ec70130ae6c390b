package com.solvevia.bigdata.logprs.parquet.log;

import com.solvevia.bigdata.ads.logging.watchfile.FileLogInfo;
import com.solvevia.bigdata.ads.logging.watchfile.FileNameFiltering;
import com.solvevia.bigdata.ads.logging.watchfile.SubDirTimeCreateFiltering;
import com.solvevia.bigdata.logprs.parquet.AdsGroupWriteSupport;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;
import com.solvevia.bigdata.logprs.parquet.schema.IPTimeResponse;
import com.solvevia.bigdata.logprs.uitl.ConfigurationUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
import parquet.schema.MessageType;

public class IPTimeResponseLogProcessor extends LogProcessor {
	//Hard code for windown size
	private static final String fileFormat = "'/'yyyy_MM_dd'/parquet_logfile_at_'HH'h_'mm'.snap'";
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			fileFormat);
	/**
	 * With 60-minute windows, each parquet file covers 3,600,000 ms of input.
	 */
	public static final int WINDOW_SIZE = 60; // 60 minutes
	private static String fileTimeStore = "mark/ip-time-response.dat"; // store timestamp of log file lastest process
	private static final String dirLog = "/glusterfs/ad-resp-counter";
	private static final String partern = "resp-counter.*.dat$";
	private final String parrentLogDir = "/data/Parquet/IpTimeResponse";
	/**
	 * Built once per instance and reused by every buidFile call.
	 */
	private MessageType parquetSchema = IPTimeResponse.getParquetSchema();
	private Configuration conf = ConfigurationUtil.createConfiguration();

	public static Logger LOG = LoggerFactory
			.getLogger(IPTimeResponseLogProcessor.class);

	public IPTimeResponseLogProcessor() {
		super(fileTimeStore, dirLog, new FileNameFiltering(partern),
				new SubDirTimeCreateFiltering(2), WINDOW_SIZE);

	}

	private ParquetWriter pw = null;

	@Override
	public boolean buidFile(List<FileLogInfo> listFileLogInfo, long startTime) {
		final String fileLog = simpleDateFormat.format(new Date(startTime));
		final Path parquetFile = new Path(parrentLogDir + "/" + fileLog);
		AdsGroupWriteSupport.setSchema(parquetSchema, conf);
		AdsGroupWriteSupport groupWriteSupport = new AdsGroupWriteSupport();
		FileSystem fs;
		try {
			fs = FileSystem.get(conf);
			if (fs.exists(parquetFile)) {
				LOG.info(parquetFile + " is exist. Next delete it");
				fs.delete(parquetFile, true);
			}

			/* Create parquet file */
			LOG.info("Create file " + parquetFile);
			pw = new ParquetWriter(parquetFile, groupWriteSupport,
					CompressionCodecName.SNAPPY,
					ParquetWriter.DEFAULT_BLOCK_SIZE, // Block size
					ParquetWriter.DEFAULT_PAGE_SIZE, // Page size
					ParquetWriter.DEFAULT_PAGE_SIZE, // Dict size
					true, // enable dic
					false, // validation
					ParquetWriter.DEFAULT_WRITER_VERSION,
					conf);
			for (Iterator<FileLogInfo> iterator = listFileLogInfo.iterator(); iterator
					.hasNext();) {
				FileLogInfo fLogInfo = iterator.next();
				// There is no fallback to a backup path here, so a missing file makes
				// execueOneFile2 return false and the whole window fails.
				LOG.info("process : " + fLogInfo.getPath());
				if (execueOneFile2(fLogInfo.getPath(), pw) == false) {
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

	/**
	 * Reads one record per line as a name-to-value map. Returns true only after the whole file is
	 * consumed, and false on any open or read error.
	 */
	private boolean execueOneFile2(String file, ParquetWriter pw) {
		InputStream input = null;
		try {
			try {
				input = new BufferedInputStream(new FileInputStream(
						file));
				JazNamedReader reader = new JazNamedReader(input);

				Map<String, String> rec = null;
				IPTimeResponse iptimeResponse = new IPTimeResponse();
				while ((rec = reader.readLineAsMap()) != null) {
					boolean parsed = iptimeResponse.offer(rec);
					// returnGroup is called even when parsing fails, but only parsed records are
					// written; clear runs every time so a bad record does not carry into the next.
					AdsGroup adsg = iptimeResponse.returnGroup();
					if (parsed) pw.write(adsg);
					iptimeResponse.clear();
				}
				return true;

			} finally {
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

	/**
	 * In the binary apack variant, each record's named values are copied into a map, and every
	 * record is written whatever offer returns.
	 */
	private boolean execueOneFile(String file, ParquetWriter pw) {
		InputStream input = null;
		BinaryApackNamedReader reader = null;
		try {
			try {
				input = new BufferedInputStream(new FileInputStream(
						file));
				reader = new BinaryApackNamedReader(input);
				NamedValue[] sreaded = null;
				IPTimeResponse iptimeResponse = new IPTimeResponse();
				while ((sreaded = reader.readNext()) != null) {
					HashMap<String, String> maps = new HashMap<String, String>();
					for (NamedValue v : sreaded) {
						maps.put(v.getName(), v.getValue());
					}
					iptimeResponse.offer(maps);
					AdsGroup adsg = iptimeResponse.returnGroup();
					pw.write(adsg);
					iptimeResponse.clear();
				}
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
		IPTimeResponseLogProcessor logProcessing = new IPTimeResponseLogProcessor();
		logProcessing.execute();
	}

}
