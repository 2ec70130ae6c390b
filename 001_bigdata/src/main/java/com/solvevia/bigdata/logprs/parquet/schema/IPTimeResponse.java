/*
 * Defines a Parquet schema for IP response records and fills it from a key/value map. The static
 * block builds one MessageType with optional time, ip_string and user_agent columns and repeated
 * servers and time_response columns. offer(Map) is the only input path that stores data; parse()
 * and offer(String) always return false. Getters read from the group, and an index argument
 * selects among the repeated values. main reads a binary apack file and prints its named values
 * without using this class.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import static parquet.schema.PrimitiveType.PrimitiveTypeName.BINARY;
import static parquet.schema.PrimitiveType.PrimitiveTypeName.INT64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.adtech.apack.BinaryApackNamedReader;
import org.adtech.apack.NamedValue;

import parquet.schema.MessageType;
import parquet.schema.PrimitiveType;
import parquet.schema.Type;
import parquet.schema.Type.Repetition;

/**
 * Class hande parse ads log into schema
 * 
 */
public class IPTimeResponse extends AdsLog {

	// schame group
	private static final String IP_RESPONSE_SCHEMA_NAME = "ip2location-response";
	private static final MessageType IP_RESPONSE_SCHEMA;

	// response fields
	private static final String PRIMITIVE_TIME = "time";
	private static final String PRIMITIVE_IPSTRING = "ip_string";
	private static final String PRIMITIVE_SERVERS = "servers";
	private static final String PRIMITIVE_TIME_RESPONSE = "time_response";
	private static final String PRIMITIVE_USER_AGENT = "user_agent";

	public static MessageType getParquetSchema() {
		return IP_RESPONSE_SCHEMA;
	}

	// Use for single record
	private AdsGroup gr = null;

	// Build schema
	static {

		PrimitiveType ipString = new PrimitiveType(Repetition.OPTIONAL, BINARY,
				PRIMITIVE_IPSTRING);
		PrimitiveType time = new PrimitiveType(Repetition.OPTIONAL, INT64,
				PRIMITIVE_TIME);
	
		// REPEATED lets one record hold a list of servers and a list of response times; the
		// OPTIONAL fields hold at most one value.
		PrimitiveType servers = new PrimitiveType(Repetition.REPEATED, BINARY,
				PRIMITIVE_SERVERS);
		PrimitiveType timeResponse = new PrimitiveType(Repetition.REPEATED,
				INT64, PRIMITIVE_TIME_RESPONSE);
		PrimitiveType useragent = new PrimitiveType(Repetition.OPTIONAL,
				BINARY, PRIMITIVE_USER_AGENT);

		List<Type> listType = new ArrayList<Type>();
		listType.add(time);
		listType.add(ipString);
		listType.add(servers);		
		listType.add(useragent);
		listType.add(timeResponse);

		IP_RESPONSE_SCHEMA = new MessageType(IP_RESPONSE_SCHEMA_NAME, listType);
	}

	/**
	 * IP time response log
	 * */
	public IPTimeResponse() {
		gr = new AdsGroup(IP_RESPONSE_SCHEMA);
	}
	
	@Override
	public boolean parse(String line) {		
		// Always false: this record type is not built from a text line.
		return false;
	}

	/*
	 * Servers ("dmn") and durations ("duration") are '_'-separated lists.
	 * */
	
	@Override
	public boolean offer(Map<String, String> keyValue) {
		// Only NumberFormatException is caught, and values added before the failure stay in gr;
		// for example, with duration "12_x", the time, ip, servers and 12 are already added when
		// "x" fails.
		try {

			String time = keyValue.get("time");
			String ipString = keyValue.get("ip");
			// A missing key gives null, and a null "dmn" or "duration" value makes split throw
			// NullPointerException, which is not caught here.
			String severs = keyValue.get("dmn");
			String duration = keyValue.get("duration");
			String useragent = keyValue.get("ua");

			gr.add(PRIMITIVE_TIME, Long.valueOf(time));
			gr.add(PRIMITIVE_IPSTRING, ipString);

			// For example, "s1_s2" with duration "12_30" adds two servers and two response times;
			// the two counts are not checked against each other, and a value of "_" splits into
			// zero pieces, so the method returns false.
			String[] split = severs.split("_");
			
			if(split.length > 0){
				
				for(String s : split){
					gr.add(PRIMITIVE_SERVERS, s);
				}

				String[] durationSplit = duration.split("_");

				if(durationSplit.length > 0){
					
					for(String s : durationSplit){
						gr.add(PRIMITIVE_TIME_RESPONSE, Long.parseLong(s));
					}
					
					gr.add(PRIMITIVE_USER_AGENT, useragent);
					return true;
					
				}
			}

			return false;

		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public boolean offer(String line) {
		// Always false; only the map form of offer() stores data.
		return false;
	}

	/**
	 * Use to read data from the reader
	 * */
	public IPTimeResponse(AdsGroup group) {
		this.gr = group;
	}

	public String getIpString(){
		return gr.getString(PRIMITIVE_IPSTRING, 0);
	}
	
	public String getUserAgent(){
		return gr.getString(PRIMITIVE_USER_AGENT, 0);
	}
	
	public long getTime(){
		return gr.getLong(PRIMITIVE_TIME, 0);
	}
	
	public String getListServes(int svrposition){
		// svrposition is passed as the value index to gr.getString, while the single-valued
		// getters use 0.
		return gr.getString(PRIMITIVE_SERVERS, svrposition);
	}
	
	public long getTimeResponse(int durationPosition){
		return gr.getLong(PRIMITIVE_TIME_RESPONSE,  durationPosition);		
	}
	
	@Override
	public AdsGroup returnGroup() {
		return gr;
	}

	public void clear() {
		gr.clear();
	}

	@Override
	public String reFormat() {
		return null;
	}

	@Override
	public String printSchema() {
		return IP_RESPONSE_SCHEMA.toString();
	}

	public static void main(String[] args) {
		
		// Relative path, resolved against the working directory.
		String fileName = "data/resp-counter-1425488439026.dat";
		
		File file = new File(fileName);
		InputStream input = null;
		BinaryApackNamedReader reader = null;
		
		try {
			try {
				
				input = new BufferedInputStream(new FileInputStream(file));
				reader = new BinaryApackNamedReader(input);
				
				NamedValue[] sreaded = null;
				
				while((sreaded = reader.readNext()) != null){
					for(NamedValue v : sreaded){
						System.out.println(v);
					}
				}
				
			} finally{
				// The reader and the input are null-checked because either constructor may throw
				// before the variable is assigned.
				if(reader != null){
					reader.close();
				}
				if(input != null){
					input.close();
				}
			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
