/*
 * Turns one tab-separated news view log line into a Parquet record and reads it back. A static
 * block builds one shared MessageType. parse fills plain fields from the split line, and offer
 * calls parse and then copies those fields into an AdsGroup built on that schema, with the two
 * timestamps nested under a time group. Getters without the Parse suffix read index 0 of the
 * group, so they need a successful offer or a group passed to the one-argument constructor. The
 * Parse getters return the raw fields from the last parse, and main prints the schema and
 * round-trips one sample line.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import com.solvevia.bigdata.logprs.uitl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import parquet.schema.GroupType;
import parquet.schema.MessageType;
import parquet.schema.PrimitiveType;
import parquet.schema.PrimitiveType.PrimitiveTypeName;
import parquet.schema.Type;
import parquet.schema.Type.Repetition;

public class NewsViewLog extends AdsLog {
	
	// Log name
	private static final String SCHEMA_NAME = "NewsViewLog";
	/**
	 * Assigned once in the static block and shared by every instance, including each new AdsGroup
	 * made by the no-argument constructor.
	 */
	private static final MessageType LOG_SCHEMA;  // Singleton schema
	private static final String GROUP_TIME_GROUP 		= "time_group";
	private static final String PRIMITIVE_TIME_CREATE 	= "time_create";
	private static final String PRIMITIVE_COOKIE_CREATE = "cookie_create";
	private static final String PRIMITIVE_GUID 			= "guid";
	private static final String PRIMITIVE_DOMAIN 		= "domain";
	private static final String PRIMITIVE_PATH 			= "path";
	private static final String PRIMITIVE_ITEMS 		= "items";
	private static final String PRIMITIVE_HREF 			= "href";
	private static final String PRIMITIVE_IP 			= "ip";
	private static final String PRIMITIVE_IP_CHAINS 	= "ip_chains";
	private static final String PRIMITIVE_CLICK_OR_VIEW = "click_or_view";
	
	public static MessageType getParquetSchema() {
		return LOG_SCHEMA;
	}
	private long timeCreate;
	private long cookieCreate;
	private String ip;
	private String domain;
	private String path;
	private long guid;
	private String items = null;
	private String href;
    private String ipChains = null;
	private int clickOrView = 0;
	
	private AdsGroup gr = null;
	static 
	{ 
		
		// The two timestamps sit in a nested optional group, so their getters must first fetch the
		// group with getGroup(GROUP_TIME_GROUP, 0) and then read the field inside it.
		GroupType timeGroup = new GroupType(Repetition.OPTIONAL, GROUP_TIME_GROUP,
				new Type[] { 
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, 	 PRIMITIVE_TIME_CREATE),
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, 	 PRIMITIVE_COOKIE_CREATE) });
		PrimitiveType items = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_ITEMS);
		PrimitiveType guid  = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64,  PRIMITIVE_GUID);
		PrimitiveType domain = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_DOMAIN);
		PrimitiveType path  = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_PATH);
		PrimitiveType href  = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_HREF);
		PrimitiveType ip  = new PrimitiveType(Repetition.OPTIONAL,	PrimitiveTypeName.BINARY, PRIMITIVE_IP);
	    PrimitiveType ipChains  = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY,	PRIMITIVE_IP_CHAINS);
	    PrimitiveType clickOrView  = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_CLICK_OR_VIEW);
		    

		
		// Fields enter the schema in the order added here, which is not the column order of the
		// input line; offer and the getters address fields by name, so the two orders need not
		// match.
		List<Type> listType = new ArrayList<Type>();
		listType.add(timeGroup);
		listType.add(items);
		listType.add(ip);
		listType.add(guid);

		listType.add(domain);
		listType.add(path);
		listType.add(href);
		
		listType.add(ipChains);
		listType.add(clickOrView);
		LOG_SCHEMA = new MessageType(SCHEMA_NAME, listType); 
	};
	
	public NewsViewLog() {
		gr = new AdsGroup(LOG_SCHEMA);
	}
	@Override
	public boolean parse(String line) {
		String[] splits = line.split("\t");
		boolean parsed = false;
		// At least 8 columns are required because index 7 (ip) is read unconditionally; lines with
		// 8 or 9 columns still parse, with click_or_view falling back to 0.
		if (splits != null && splits.length > 7) {
			
			// Both timestamp columns and the guid are converted through StringUtil; any failure
			// handling belongs to those helpers.
			this.timeCreate = StringUtil.DateStrtoLong(splits[0]);
			this.cookieCreate = StringUtil.DateStrtoLong(splits[1]);
			this.guid = StringUtil.LongStr(splits[2]);	
			this.items  = splits[3];
			this.domain = splits[4];
			this.path   = splits[5];
			this.href   = splits[6];
			this.ip 	= splits[7];
			// ip_chains is not taken from the line; it is set to an empty string on every
			// successful parse.
			this.ipChains = "";
			// click/view column is optional in shorter lines
			this.clickOrView  = splits.length > 9 ? StringUtil.IntStr(splits[9]) : 0;
			
			// parse ok
			parsed = true;
		}
		return parsed;
	}

	@Override
	public boolean offer(String line) {
		boolean offered = false;
		// Nothing is appended to the group when parse rejects the line, and the method then
		// returns false.
		if (parse(line)) {
			// convert object to AdsGroup
			gr.addGroup(GROUP_TIME_GROUP).append(PRIMITIVE_TIME_CREATE, this.timeCreate)
					.append(PRIMITIVE_COOKIE_CREATE, this.cookieCreate);		
			// Each field name must match a schema constant, because the getters look values up by
			// the same names.
			gr.add(PRIMITIVE_IP, 			this.ip);
			gr.add(PRIMITIVE_GUID, 				this.guid);
			gr.add(PRIMITIVE_DOMAIN, 			this.domain);
			gr.add(PRIMITIVE_PATH, 				this.path);
			gr.add(PRIMITIVE_HREF, 				this.href);
			gr.add(PRIMITIVE_ITEMS, 			this.items);
			gr.add(PRIMITIVE_IP_CHAINS, 		this.ipChains);
			gr.add(PRIMITIVE_CLICK_OR_VIEW, 	this.clickOrView);
			// offer ok
			offered = true;						
		}
		return offered;
	}
	
	/**
	 * Wraps an existing group, such as one read back from Parquet; no parse runs, so the Parse
	 * getters return 0 or null.
	 */
	public NewsViewLog(AdsGroup group) {
		gr = group;
	}
	
	public long getTimeCreate() {
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_TIME_CREATE, 0);
	}
	public String getIp() {
		return gr.getString(PRIMITIVE_IP, 0);
	}
	public String getDomain() {
		return gr.getString(PRIMITIVE_DOMAIN, 0);
	}

	public String getPath() {
		return gr.getString(PRIMITIVE_PATH, 0);
	}
	public long getCookieCreate() {
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_COOKIE_CREATE, 0);
	}

	public long getGuid() {
		return gr.getLong(PRIMITIVE_GUID, 0);
	}
	public String getItems() {
		return gr.getString(PRIMITIVE_ITEMS, 0);
	}
	public String getIpChains() {
		return gr.getString(PRIMITIVE_IP_CHAINS, 0);
	}
	public int getClickOrView() {
		return gr.getInteger(PRIMITIVE_CLICK_OR_VIEW, 0);
	}

	public String getHref() {
		return gr.getString(PRIMITIVE_HREF, 0);
	}
	public AdsGroup getGr() {
		return gr;
	}
	
	@Override
	public AdsGroup returnGroup() {
		return gr;
	}
	
	/**
	 * Only the group is cleared; the fields set by parse keep their last values.
	 */
	public void clear() {
		gr.clear();
	}
	
	@Override
	public String reFormat() {
		return null;
	}
	
	@Override
	public String printSchema() {
		
		return LOG_SCHEMA.toString();
		
	}
	/**
	 * Returns the value from the last parse call rather than reading the group, so it works even
	 * before offer appends anything.
	 */
	public long getTimeCreateParse() {
		return this.timeCreate;
	}
	
	public String getIpParse() {
		return this.ip;
	}
	
	public String getDomainParse() {
		return this.domain;
	}
	public String getPathParse() {
		return this.path;
	}
	public long getCookieCreateParse() {
		return this.cookieCreate;
	}
	public long getGuidParse() {
		return this.guid;
	}
	public String getItemsParse() {
		return this.items;
	}
	
	public String getIpChainsParse() {
		return this.ipChains;
	}
	
	public int getClickOrViewParse() {
		return this.clickOrView;
	}
	
	
	public static void main(String[] args) {
		System.out.println(NewsViewLog.getParquetSchema());

		String s = "2015-09-10 00:00:27\t2015-02-01 14:32:31\t1422775951198440264\t"
				+ "h2-20150908105932158,h2-20150908210228616\tgenk.vn\t/mobile/tuong-thuat-truc-tiep-su-kien-apple-0-"
				+ "gio-ngay-10-09-20150909145915035.chn\thttp://genk.vn/mobile/tuong-thuat-truc-tiep-su-"
				+ "kien-apple-0-gio-ngay-10-09-20150909145915035.chn\t203.0.113.163\t";
		// String.split drops the trailing empty string after the final tab, leaving 8 columns, so
		// parse succeeds and click_or_view is 0.
		NewsViewLog clickObj = new NewsViewLog();
		clickObj.offer(s);
		System.out.println("Guid " + clickObj.getGuid());
		System.out.println("IP " + clickObj.getIp());
		System.out.println("Domain " + clickObj.getDomain());
		String items = clickObj.getItems();

		System.out.println(items);
		System.out.println("------------");
		System.out.println("Offer obj success ");
		
		AdsGroup groupOne = clickObj.getGr();
		// Shares the same group object as clickObj, so the same values come back without any
		// parsing.
		NewsViewLog logRe = new NewsViewLog(groupOne);
		System.out.println("Guid " + logRe.getGuid());
		System.out.println("IP " + logRe.getIp());
		System.out.println("Domain " + logRe.getDomain());
		System.out.println("Click or view " + logRe.getClickOrView());
	}

}
