/*
 * Converts the web log files of one batch into a single Snappy-compressed Parquet file named after
 * the batch start time. buidFile clears any earlier output at that path, opens a writer, and
 * passes every input file to execueOneFile. That method parses each line with a reused AdsWebLog
 * and writes the accepted rows. Only when every file succeeds is the writer closed and the .tmp
 * path handed to the inherited onFinish, whose result is returned.
 */
package com.solvevia.bigdata.logprs.parquet.log;

import com.solvevia.bigdata.ads.logging.watchfile.FileLogInfo;
import com.solvevia.bigdata.ads.logging.watchfile.FileNameFiltering;
import com.solvevia.bigdata.ads.logging.watchfile.SubDirTimeCreateFiltering;
import com.solvevia.bigdata.logprs.parquet.AdsGroupWriteSupport;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;
import com.solvevia.bigdata.logprs.parquet.schema.AdsWebLog;
import com.solvevia.bigdata.logprs.uitl.ConfigurationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import parquet.hadoop.ParquetWriter;
import parquet.hadoop.metadata.CompressionCodecName;

public class WebLogProcessor extends LogProcessor{
	
	private static final String fileFormat = "'/'yyyy_MM_dd'/parquet_logfile_at_'HH'h_'mm'.snap'";
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fileFormat);
	
	/**
	 * Passed to the superclass constructor as its last argument.
	 */
	public static final int WINDOW_SIZE= 10;  
	private static String fileTimeStore="mark/weblog.dat"; // Lưu tên file đã xử lý
	private static final String dirLog="/glusterfs/ad-cpc"; //Monitor folder
	
	private Configuration conf = ConfigurationUtil.createConfiguration();
	
	public static Logger LOG = LoggerFactory.getLogger(WebLogProcessor.class);
	
	public WebLogProcessor(){
		super(fileTimeStore, dirLog, new FileNameFiltering("adv.*.dat$"), new SubDirTimeCreateFiltering(2), WINDOW_SIZE);
	}
	
	final String parrentLogDir = "/data/Parquet/WebLog";
	
	private ParquetWriter pw = null;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean buidFile(List<FileLogInfo> listFileLogInfo,
			long startTime) {
		
		String fileLog = simpleDateFormat.format(new Date(startTime));
		
		Path parquetFile= new Path(parrentLogDir + "/" + fileLog + ".tmp"); // File luu du lieu
		
		// Must run before the ParquetWriter below is constructed with this conf.
		AdsGroupWriteSupport.setSchema(AdsWebLog.getParquetSchema(), conf); //set schema for parquet
		AdsGroupWriteSupport groupWriteSupport = new AdsGroupWriteSupport(); 
		
		
		try {
			FileSystem fs = FileSystem.get(conf);
			// A rerun for the same start time would otherwise meet the file written by the earlier
			// run.
			if(fs.exists(parquetFile)){ // Kiểm tra ghi chay lai nhat dinh xoa
				LOG.info(parquetFile + " is exist. Next delete it");
				fs.delete(parquetFile, true);
			}
			
			LOG.info("Create file " + parquetFile );
			
			pw = new ParquetWriter(parquetFile, groupWriteSupport, CompressionCodecName.SNAPPY, ParquetWriter.DEFAULT_BLOCK_SIZE, ParquetWriter.DEFAULT_PAGE_SIZE, ParquetWriter.DEFAULT_PAGE_SIZE, true,false,ParquetWriter.DEFAULT_WRITER_VERSION,conf);
			
			for (FileLogInfo fLogInfo : listFileLogInfo) {
				String inputFile = fLogInfo.getPath();
				// The primary path wins when present. Otherwise the backup path is used unchecked,
				// and a missing backup makes execueOneFile return false.
				if(!new File(inputFile).exists()){
					inputFile = fLogInfo.getBackupPath();
				}
				LOG.info("process : "+ inputFile);
				// One unreadable file aborts the batch after closing the writer. Rows already
				// written stay in the .tmp file and onFinish is not called.
				if(!execueOneFile( inputFile, pw)){
					pw.close();
					return false;
				}
			}
		    pw.close();
		    LOG.info("Create new file : " + fileLog);	
		    
		    return onFinish(parquetFile.toString(), fs);
		} catch (IOException e) {
			LOG.error("Write data error ", e );
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	public boolean execueOneFile(String file,ParquetWriter pw) {
		
		BufferedReader br = null;
		 
		try {
	 
			String line;
			
			br = new BufferedReader(new FileReader(file));
			
			line = null;
			
			AdsWebLog adnLog = new AdsWebLog();
			
			while ((line = br.readLine()) != null) {
				boolean status = adnLog.offer(line);
				if(status){
					AdsGroup adsg = adnLog.getGr(); //Get object AdsGroup
					pw.write(adsg); 
					// Resets the shared parser so fields from this row do not carry into the next
					// line.
					adnLog.clear();
				}
				
			}
			// Closing here and again in finally is harmless, because a second close on a
			// BufferedReader does nothing.
			br.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		// Only reached through one of the catch blocks.
		return false;
	}

	public static void main(String[] args) {
        // Logging is configured from log4j.xml in the working directory before processing begins.
        DOMConfigurator.configure("log4j.xml");
        WebLogProcessor logProcessing = new WebLogProcessor();
        logProcessing.execute();
	}
}
