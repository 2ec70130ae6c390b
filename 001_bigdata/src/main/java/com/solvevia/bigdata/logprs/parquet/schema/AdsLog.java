package com.solvevia.bigdata.logprs.parquet.schema;

import java.util.Map;

import parquet.example.data.Group;

/**
 * Base class for the log types. Each subclass supports one or more of the offer/parse modes and
 * exposes the resulting group.
 */
public abstract class AdsLog {

	// record mode using offer
	public abstract boolean offer(String line);
	
	// object mode using parse
	public abstract boolean parse(String line);
	
	// map mode using offer
	public  boolean offer(Map<String, String> keyValue ){ return true;	};

	// return result group
	public abstract Group returnGroup();

	public abstract String reFormat();


	public abstract String printSchema();

	
	
}
