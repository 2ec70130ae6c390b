/*
 * Turns one tab-separated bid log line into a Parquet record of nine optional columns. A static
 * block builds the schema once, and each instance owns an AdsGroup on that schema. parse fills
 * plain fields, and offer runs parse and then copies those fields into the group. The group-backed
 * getters such as getUrl see data only after a successful offer, while the *Parse getters and the
 * setters touch only the plain fields.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import com.solvevia.bigdata.logprs.uitl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import parquet.schema.MessageType;
import parquet.schema.PrimitiveType;
import parquet.schema.PrimitiveType.PrimitiveTypeName;
import parquet.schema.Type;
import parquet.schema.Type.Repetition;

public class AdsCpaBidLog extends AdsLog {
	
	// schema's name
	private static final String NAME = "AdsCpaBidLog";

	// schema
	private static final MessageType LOG_SCHEMA;
	
	// PRIMITIVE

	// time_create
	private static final String PRIMITIVE_TIMECREATE = "time_create";
	// clickID
	private static final String PRIMITIVE_CLICKID = "clickid";

	// isSuccess
	private static final String PRIMITIVE_ISSUCCESS = "issuccess";
	//domain
	private static final String PRIMITIVE_DOMAIN ="domain";
	// url
	private static final String PRIMITIVE_URL="url";
	//cpa_value
	private static final String PRIMITIVE_CPAVALUE="cpa_value";
	// source_type
	private static final String PRIMITIVE_SOURCETYPE = "source_type";
	// cpaid
	private static final String PRIMITIVE_CPAID = "cpaid";
	// guid
	private static final String PRIMITIVE_GUID = "guid";


	static {
		// time_create and guid are INT64, issuccess is INT32, the other six columns are BINARY
		// text, and all nine are OPTIONAL.
		PrimitiveType time_cretate = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveTypeName.INT64, PRIMITIVE_TIMECREATE);
		
		PrimitiveType clickid = new PrimitiveType(Repetition.OPTIONAL,PrimitiveTypeName.BINARY,PRIMITIVE_CLICKID);
		
		PrimitiveType issuccess = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveTypeName.INT32, PRIMITIVE_ISSUCCESS);
		
		PrimitiveType  domain = new PrimitiveType(Repetition.OPTIONAL,PrimitiveTypeName.BINARY,PRIMITIVE_DOMAIN);
		
		PrimitiveType url =  new PrimitiveType(Repetition.OPTIONAL,PrimitiveTypeName.BINARY,PRIMITIVE_URL);
		
		PrimitiveType cpa_value = new PrimitiveType(Repetition.OPTIONAL,PrimitiveTypeName.BINARY,PRIMITIVE_CPAVALUE);
		
		PrimitiveType source_type = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveTypeName.BINARY, PRIMITIVE_SOURCETYPE);
		
		PrimitiveType cpaid = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveTypeName.BINARY, PRIMITIVE_CPAID);
		
		PrimitiveType guid = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveTypeName.INT64, PRIMITIVE_GUID);
		
	
		

		// The order of this list fixes the column order, and so the field indexes, of the schema.
		List<Type> listType = new ArrayList<Type>();
		listType.add(time_cretate);
		listType.add(clickid);
		listType.add(issuccess);
		listType.add(domain);
		listType.add(url);
		listType.add(cpa_value);
		listType.add(source_type);
		listType.add(cpaid);
		listType.add(guid);
		LOG_SCHEMA = new MessageType(NAME, listType);
	}

	
	
	/**
	 * Returns the schema built once in the static block, with no instance needed.
	 */
	public static MessageType getParquetSchema() {
		return LOG_SCHEMA;
	}

	// Group
	private AdsGroup gr = null;

	/**
	 * Starts with an empty group bound to the class schema, ready for offer.
	 */
	public AdsCpaBidLog() {
		gr = new AdsGroup(LOG_SCHEMA);
	}

	public AdsGroup getGr() {
		return gr;
	}

	private long timeCreate;
	private String clickID;
	private int isSuccess;
	private String domain;
	private String url;
	private String cpa_value;
	private String  source_type;
	private String cpaid;
	private long guid;
	
	@Override
	public boolean parse(String line) {
		String[] splits = line.split("\t");
		// Needs at least ten tab-separated pieces; piece 8 (zero-based) is skipped and guid comes
		// from piece 9. String.split drops trailing empty strings, so a line whose last fields are
		// empty can fall below ten pieces and be rejected.
		if (splits != null && splits.length > 9) {
			// Date, success flag and guid pass through StringUtil conversions; the other columns
			// are kept as raw strings.
			timeCreate = StringUtil.DateStrtoLong(splits[0]);
			clickID = splits[1];
			isSuccess = StringUtil.IntStr(splits[2]);
			domain = splits[3];
			url = splits[4];
			cpa_value = splits[5];
			source_type = splits[6];
			cpaid = splits[7];
			// short or unparsable guids are stored as 0
			try{ 
			// Short means five characters or fewer, so a piece 9 of "-1" (length 2) gives 0
			// without any conversion attempt.
			if(splits[9].length() > 5)
				guid = StringUtil.LongStr(splits[9]);
			else
				guid = 0;
			}
			catch (Exception e){
				guid = 0;
			}

			return true;
		}

		// A rejected line leaves every plain field holding the previous line's values.
		return false;
	}

	// record mode using offer

	@Override
	public boolean offer(String line) {
		// Values reach the group only when parse accepts the line, so a rejected line adds
		// nothing.
		if (parse(line)) {
			gr.add(PRIMITIVE_TIMECREATE, timeCreate);
			gr.add(PRIMITIVE_CLICKID, clickID);
			gr.add(PRIMITIVE_ISSUCCESS, isSuccess);
			gr.add(PRIMITIVE_DOMAIN, domain);
			gr.add(PRIMITIVE_URL, url);
			gr.add(PRIMITIVE_CPAVALUE, cpa_value);
			gr.add(PRIMITIVE_SOURCETYPE, source_type);
			gr.add(PRIMITIVE_CPAID, cpaid);
			gr.add(PRIMITIVE_GUID, guid);
			return true;
		} else
			return false;
	}

	/**
	 * Wraps an existing group so the group-backed getters can read it; the plain fields keep their
	 * defaults until parse or a setter runs.
	 */
	public AdsCpaBidLog(AdsGroup group) {
		gr = group;
	}

	/**
	 * Each group-backed getter reads the value at index 0 of its column.
	 */
	public long getTimeCreate() {
		return gr.getLong(PRIMITIVE_TIMECREATE, 0);
	}

	public String getClickID() {
		return gr.getString(PRIMITIVE_CLICKID ,0);
	}

	public int getIsSuccess() {
		return gr.getInteger(PRIMITIVE_ISSUCCESS, 0);
	}

	public String getDomain(){
		return gr.getString(PRIMITIVE_DOMAIN, 0);
	}
	
	
	public String getUrl() {
		return gr.getString(PRIMITIVE_URL, 0);
	}

	public String getCpa_value(){
		return gr.getString(PRIMITIVE_CPAVALUE, 0);
	}
	
	public String getSource_type(){
		return gr.getString(PRIMITIVE_SOURCETYPE, 0);
	}
	
	public String getCpaid(){
		return gr.getString(PRIMITIVE_CPAID, 0);
	}
	
	public long getGuid(){
		return gr.getLong(PRIMITIVE_GUID, 0);
	}
	
	
	
	@Override
	public AdsGroup returnGroup() {
		return gr;
	}

	/**
	 * Empties the group through AdsGroup; the plain parsed fields are not reset.
	 */
	public void clear() {
		gr.clear();
	}

	@Override
	public String reFormat() {
		// No text form is produced; callers get null.
		return null;
	}

	@Override
	public String printSchema() {
		return LOG_SCHEMA.toString();
	}

	/**
	 * These getters return the plain fields set by parse or the setters and never read the group.
	 */
	public long getTimeCreateParse() {
		return timeCreate;
	}

	public String getClickIDParse(){
		return clickID;
	}
	
	public int getIsSuccessParse() {
		return isSuccess;
	}

	public String getDomainParse(){
		return domain;
	}
	
	public String getUrlParse() {
		return url;
	}

	public String  getCpa_valueParse(){
		return cpa_value;
	}
	
	public String getSource_typeParse(){
		return source_type;
	}
	
	public String getCpaidParse(){
		return cpaid;
	}
	
	public long getGuidParse(){
		return guid;
	}
	
	/**
	 * Setters change only the plain fields, not the group, and the next parse overwrites them.
	 */
	public void setTimeCreate(long timeCreate) {
		this.timeCreate = timeCreate;
	}

	public void setClickID(String clickID) {
		this.clickID = clickID;
	}

	public void setIsSuccess(int isSuccess) {
		this.isSuccess = isSuccess;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCpa_value(String cpa_value) {
		this.cpa_value = cpa_value;
	}
	
	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}


	public void setCpaid(String cpaid) {
		this.cpaid = cpaid;
	}

	public void setGuid(long guid) {
		this.guid = guid;
	}
	
	/**
	 * Prints the schema, offers a ten-piece sample line and reads three columns back through the
	 * group-backed getters.
	 */
	public static void main(String[] args) {
		System.out.println(LOG_SCHEMA);
		String s = "2015-11-25 11:03:26	1447036706185812957570747744385	0	www.lazada.vn	http://www.lazada.vn/apple-iphone-6s-128gb-bac-hang-nhap-khau-1359630.html	319@@@AP069ELAA0T53IVNAMZ-1008712	ADX	14484242063278233135570239969446	-1	1443018036245958693";
		AdsCpaBidLog adsCpaLog = new AdsCpaBidLog();
		adsCpaLog.offer(s);
		System.out.println("Guid "+ adsCpaLog.getGuid());
		System.out.println("Url "+adsCpaLog.getUrl());
		System.out.println("Domain "+adsCpaLog.getDomain());
	}
}
