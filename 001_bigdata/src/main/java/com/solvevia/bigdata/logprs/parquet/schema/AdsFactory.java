/*
 * Maps each ADSLOG constant either to its Parquet schema or to a log object wrapping a given
 * group.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import parquet.schema.MessageType;

public class AdsFactory {
	
	public static  enum ADSLOG{
		ADSWEBLOG,ADNLOG
	}
	
	/**
	 * A null adsLog throws NullPointerException at the switch.
	 */
	public static MessageType getSchema(ADSLOG adsLog){
		switch (adsLog) {
		case ADSWEBLOG:return AdsWebLog.getParquetSchema();
		case ADNLOG : return AdnLog.getParquetSchema();
		default: return null;
		}
	}
	
	
	public static AdsLog  getLog(ADSLOG adsLog , AdsGroup adsGroup){
		
		switch (adsLog) {
		case ADSWEBLOG: 	return new AdsWebLog(adsGroup);
		case ADNLOG:  return new AdnLog(adsGroup);
		default: return null;
		}
		
	}
}
