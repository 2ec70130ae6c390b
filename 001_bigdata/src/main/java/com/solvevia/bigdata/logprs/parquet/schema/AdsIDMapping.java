/*
 * Stores a record of a time, an IP string, source names and ids, a numeric ads id and a mobile
 * flag in Parquet form, filled from a key/value map instead of a text line. The static block
 * builds a six-column schema where src and idsrc are REPEATED and the rest OPTIONAL. offer(Map)
 * converts each value and adds it to the group, and the getters read index 0 back. The line-based
 * parse and offer always reject input.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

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
import parquet.schema.PrimitiveType.PrimitiveTypeName;
import parquet.schema.Type;
import parquet.schema.Type.Repetition;

public class AdsIDMapping extends AdsLog {

	// schema's name
	private static final String ADSIDMAPPING_SCHEMA_NAME = "AdsIpMapping";

	// schema
	private static final MessageType ADSIDMAPPING_SCHEMA;

	// PRIMITIVE

	// time
	private static final String PRIMITIVE_TIME = "time";

	// ip address
	private static final String PRIMITIVE_IPSTRING = "ipstring";
	
	

	// src type 
	private static final String PRIMITIVE_SRC = "src";
	
	// idsrc 
	private static final String PRIMITIVE_IDSRC = "idsrc";

	// guid idss from mapping 
	private static final String PRIMITIVE_IDADS = "idads";
	
	//is mobile 
	private static final String PRIMITIVE_ISMOBI =  "ismobi";

	static {
		

		PrimitiveType ipString = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveTypeName.BINARY, PRIMITIVE_IPSTRING);

		PrimitiveType time = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveTypeName.INT64, PRIMITIVE_TIME);
		
		PrimitiveType source = new PrimitiveType(Repetition.REPEATED,
				PrimitiveTypeName.BINARY, PRIMITIVE_SRC);
		
		PrimitiveType  idscource  = new PrimitiveType(Repetition.REPEATED,PrimitiveTypeName.BINARY,PRIMITIVE_IDSRC);

		PrimitiveType idads = new PrimitiveType(Repetition.OPTIONAL,PrimitiveTypeName.INT64,PRIMITIVE_IDADS);
		
		PrimitiveType ismobile = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BOOLEAN, PRIMITIVE_ISMOBI);

		// List order sets column order: time, ipstring, src, idads, idsrc, ismobi, so idads comes
		// before idsrc.
		List<Type> listType = new ArrayList<Type>();
		listType.add(time);
		listType.add(ipString);
		listType.add(source);
		listType.add(idads);
		listType.add(idscource);
		listType.add(ismobile);
		ADSIDMAPPING_SCHEMA = new MessageType(ADSIDMAPPING_SCHEMA_NAME,
				listType);
	}

	public static MessageType getParquetSchema() {
		return ADSIDMAPPING_SCHEMA;
	}

	private AdsGroup gr = null;

	public AdsIDMapping() {
		gr = new AdsGroup(ADSIDMAPPING_SCHEMA);
	}

	public AdsGroup getGr() {
		return gr;
	}

	@Override
	public boolean offer(Map<String, String> keyValue) {
		try{
		// Map keys differ from column names: "ip" fills ipstring, "uid" fills idsrc and "guid"
		// fills idads.
		String time = keyValue.get("time");
		String ipString = keyValue.get("ip");
		String source =  keyValue.get("src");
		String sourceid = keyValue.get("uid");
		String adsid = keyValue.get("guid");
		String isMobile = keyValue.get("ismobile");
		// A missing or non-numeric time or guid makes the Long conversion throw
		// NumberFormatException, and a missing ismobile makes equals throw NullPointerException;
		// the catch then returns false, but columns added before the failure stay in the group.
		gr.add(PRIMITIVE_TIME,Long.valueOf(time));
		gr.add(PRIMITIVE_IPSTRING, ipString);
		gr.add(PRIMITIVE_SRC, source);
		gr.add(PRIMITIVE_IDSRC, sourceid);
		gr.add(PRIMITIVE_IDADS, Long.parseLong(adsid));
		// Only the exact string "0" is stored as true; any other value, "1" included, stores
		// false.
		if(isMobile.equals("0"))
			gr.add(PRIMITIVE_ISMOBI, true);
		else 
			gr.add(PRIMITIVE_ISMOBI, false);
		return true ;
		}
		catch (NullPointerException e){
			e.printStackTrace();
			return false;
		}
		catch (Exception e){
			e.printStackTrace();
			return false;
		}
		

	}

	@Override
	public boolean parse(String line) {
		// Line input is not handled here; both line methods return false, so only the map form of
		// offer fills the group.
		return false;
	}

	@Override
	public boolean offer(String line) {
		return false;
	}

	public AdsIDMapping(AdsGroup group) {
		gr = group;
	}

	public String getIpString() {
		return gr.getString(PRIMITIVE_IPSTRING, 0);
	}

	
	public long getTime(){
		
		return gr.getLong(PRIMITIVE_TIME, 0);
	}
	
	/**
	 * src and idsrc are repeated columns, but these getters read only the value at index 0.
	 */
	public String getSrc() {
		return gr.getString(PRIMITIVE_SRC, 0);
	}
	
	public String getSrcId(){
		
		return gr.getString(PRIMITIVE_IDSRC, 0);
	}

	public long getUserId(){
		
		return gr.getLong(PRIMITIVE_IDADS, 0);
	}
	
	/**
	 * True when the map's ismobile value was "0".
	 */
	public boolean isMobile(){
	
		 return gr.getBoolean(PRIMITIVE_ISMOBI, 0);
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
		return ADSIDMAPPING_SCHEMA.toString();
	}

	public static void main(String[] args) {
		// Relative path, resolved against the working directory.
		String fileName = "data/" + "mapid-1426668753441.dat";
		
		
		File file = new File(fileName);
		try {
			InputStream input = null;
			BinaryApackNamedReader reader = null;
			try {
				input = new BufferedInputStream(new FileInputStream(file));
				
				reader = new BinaryApackNamedReader(input);
				
				NamedValue[] sreaded =null;
				// Loops until readNext returns null, printing every NamedValue in each array it
				// returns.
				while ((sreaded = reader.readNext()) != null) {
					for (NamedValue v : sreaded) 
						System.out.println(v);
					
				}
			} finally {
				// The reader is closed before the underlying stream, and the null checks cover a
				// failure while opening either one.
				if (reader != null) {
					reader.close();
				}
				if (input != null) {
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
