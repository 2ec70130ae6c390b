/*
 * Turns batches of text log files into one Snappy-compressed Parquet file per time window.
 * buidFile, an override of LogProcessor, receives a list of files and a window start time. It
 * derives the output path from that time, replaces any existing file, and feeds each input through
 * execueOneFile. execueOneFile groups lines into AdnMobileLog records and writes each completed
 * one to the shared writer.
 */
package com.solvevia.bigdata.logprs.parquet.log;

import com.solvevia.bigdata.ads.logging.watchfile.FileLogInfo;
import com.solvevia.bigdata.ads.logging.watchfile.FileNameFiltering;
import com.solvevia.bigdata.ads.logging.watchfile.SubDirTimeCreateFiltering;
import com.solvevia.bigdata.logprs.parquet.AdsGroupWriteSupport;
import com.solvevia.bigdata.logprs.parquet.schema.AdnMobileLog;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;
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

public class AdnMobileLogProcessor extends LogProcessor
{
	/**
	 * Quoted parts are literal, so a window starting at 09:05 becomes /<yyyy_MM_dd of that
	 * day>/parquet_logfile_at_09h_05.snap under parrentLogDir.
	 */
	private static final String fileFormat = "'/'yyyy_MM_dd'/parquet_logfile_at_'HH'h_'mm'.snap'";
	/**
	 * Formats in the JVM's default time zone.
	 */
	private final SimpleDateFormat simpleDateFormat =new SimpleDateFormat(fileFormat);
	/**
	 * Window size handed to the LogProcessor constructor.
	 */
	public static final int WINDOW_SIZE =60;
	
	private static String fileTimeStore="mark/adnmobilelog.dat";
	private static final String dirLog="/glusterfs/ad-adn-mobile";
	
	private Configuration conf = ConfigurationUtil.createConfiguration();
	public static Logger LOG = LoggerFactory.getLogger(AdnMobileLogProcessor.class);
	public AdnMobileLogProcessor() {
		super(fileTimeStore,dirLog,
				new FileNameFiltering("adn.*.dat$"),new SubDirTimeCreateFiltering(2),
				WINDOW_SIZE);
	}
	/**
	 * Root directory for output files on the Hadoop file system from conf.
	 */
	final String parrentLogDir="/data/Parquet/AdnMobileLog";

	/**
	 * Writer for the file being built; each buidFile call replaces it.
	 */
	private ParquetWriter pw=null;
	@Override
	public boolean buidFile(List<FileLogInfo> listFileLogInfo,long startTime) {
	     String fileLog = simpleDateFormat.format(new Date(startTime));
	     Path parquetFile =new Path(parrentLogDir + "/" + fileLog);
	     // Puts the AdnMobileLog schema into conf, the same configuration that is passed to the
	     // writer below.
	     AdsGroupWriteSupport.setSchema(AdnMobileLog.getParquetSchema(), conf);
	     AdsGroupWriteSupport groupWriteSupport = new AdsGroupWriteSupport();
	     
	    try {
	    	  FileSystem fs=FileSystem.get(conf);
	    	  
	    	  // Deletes any existing output for this window, so rerunning a window overwrites it
	    	  // instead of failing at creation.
	    	  if(fs.exists(parquetFile))
	    	  {
		    	  LOG.info(parquetFile+" is exist. Next delete it");
	    		  fs.delete(parquetFile,true);
	    	  }
	    	  LOG.info("Create file " + parquetFile);
			  // Snappy compression, default block and page sizes with the page size reused as the
			  // dictionary page size, dictionary encoding on and validation off.
			  pw=new ParquetWriter(parquetFile,
					  groupWriteSupport, 
					  CompressionCodecName.SNAPPY,
					  ParquetWriter.DEFAULT_BLOCK_SIZE, ParquetWriter.DEFAULT_PAGE_SIZE, ParquetWriter.DEFAULT_PAGE_SIZE, true, false, ParquetWriter.DEFAULT_WRITER_VERSION, conf);



			  Iterator <FileLogInfo >iterator = listFileLogInfo.iterator();

			  while(iterator.hasNext())
			  {
				  FileLogInfo fLogInfo = iterator.next();
				  String inputFile = fLogInfo.getPath();
				  // Uses the backup path when the primary is missing locally; the backup path
				  // itself is not checked.
				  if(!new File(inputFile).exists())
				  {
					  inputFile=fLogInfo.getBackupPath();
				  }
				  LOG.info("process : " + inputFile);
				  // Stops at the first file that cannot be read and returns false after closing
				  // the writer, so the records written so far remain in the output file.
				  if(!execueOneFile(inputFile,pw)) { pw.close(); return false; }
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
     * Reads one local text file line by line. AdnMobileLog.offer accumulates lines and returns
     * true once a record is complete; that record is then written and the accumulator cleared.
     * Lines left at end of file without a completed record are not written. Returns false if
     * opening or reading fails.
     */
    public boolean execueOneFile(String file, ParquetWriter pw) {
        
		BufferedReader br = null;
        
		try{
            br = new BufferedReader(new FileReader(file));
    		String line = null;
    		AdnMobileLog adnLog = new AdnMobileLog();
            while((line=br.readLine()) != null)
            {
				if(adnLog.offer(line))
				{
					AdsGroup adsg = adnLog.getGr();				
					// Write the record.
					pw.write(adsg);
					// Resets the accumulator before the next line is offered.
					adnLog.clear();
				}
            }
            br.close();
            	
        }catch(FileNotFoundException e){
            e.printStackTrace();
            return false;
        }catch(IOException e){
            e.printStackTrace();
            return false;
        }finally{
            try {
				// Covers the exception paths; closing a BufferedReader that was already closed
				// above has no further effect.
				if (br != null)br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return true;
    }
    
	/**
	 * Loads log4j settings from log4j.xml in the working directory before running the inherited
	 * execute.
	 */
	public static void main(String[] args) {
		DOMConfigurator.configure("log4j.xml");
		AdnMobileLogProcessor logProcessing = new AdnMobileLogProcessor();
		logProcessing.execute();
	}

}
