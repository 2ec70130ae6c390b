/*
 * Turns one tab-separated page view line into typed fields and then into an AdsGroup record built
 * on a parquet schema. That schema is made once, in a static block, and shared by every instance.
 * offer() calls parse() to fill the instance fields and, if the line is accepted, appends those
 * fields by name into the group gr. Two sets of getters read the data back: those ending in Parse
 * return the instance fields, and the others read value 0 of each field from gr. This means a
 * group written by one instance can be read by another instance built around it.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import com.solvevia.bigdata.logprs.uitl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import parquet.schema.GroupType;
import parquet.schema.MessageType;
import parquet.schema.PrimitiveType;
import parquet.schema.Type;

/**
 * Page view log (v1): parses a tab separated line and stores it in a parquet group.
 */
public class PageViewV1Log extends AdsLog {
	/**
	 * Name given to the message type; getWebSchemaName returns it.
	 */
	private static final String PAGEVIEW_V1_SCHEMA_NAME = "PageViewV1";
	
	/**
	 * Built once in the static block below and shared by all instances; getWebLogSchema,
	 * getParquetSchema and printSchema all expose this same object.
	 */
	private static final MessageType PAGVIEW_V1_SCHEMA;
	/**
	 * These field names are used by the schema builder, by offer and by the group getters, so a
	 * name must match in all three places or values cannot be found by name.
	 */
	private static final String GROUP_TIME_GROUP = "time_group";
	private static final String PRIMITIVE_TIME_CREATE = "time_create";
	private static final String PRIMITIVE_COOKIE_CREATE = "cookie_create";
	private static final String GROUP_BROWSER_GROUP = "browser_group";
	private static final String PRIMITIVE_BROWSER_CODE = "browser_code";
	private static final String PRIMITIVE_BROWSER_VER = "browser_ver";
	private static final String GROUP_OS_GROUP = "os_group";
	private static final String PRIMITIVE_OS_CODE = "os_code";
	private static final String PRIMITIVE_OS_VER = "os_ver";
	private static final String PRIMITIVE_LOC_ID = "locid";
	private static final String PRIMITIVE_IP = "ip";
	private static final String PRIMITIVE_GUID = "guid";
	private static final String PRIMITIVE_DOMAIN = "domain";
	private static final String PRIMITIVE_PATH = "path";
	private static final String PRIMITIVE_FLASH_VERSION = "flashver";
	private static final String PRIMITIVE_JRE = "jre";
	private static final String PRIMITIVE_SR = "sr";
	private static final String PRIMITIVE_SC = "sc";
	private static final String PRIMITIVE_SITE_ID = "siteid";
	private static final String PRIMITIVE_CHANNEL_ID = "channelid";
	private static final String PRIMITIVE_REFER = "refer";
	private static final String PRIMITIVE_GEO = "geo";
	private static final String PRIMITIVE_DEVCODE = "devcode";
	private static final String PRIMITIVE_REQUESTID = "requestid";
	private static final String PRIMITIVE_FULLREFER = "fullrefer";

	/**
	 * Filled by parse and read by the getters ending in Parse; nothing here reaches gr until offer
	 * appends it.
	 */
	private long timeCreate;
	private int browserCode;
	private String browserVer;
	private String osName;
	private int osCode;
	private String osVer;
	private long ip;
	private String domain;
	private String path;
	private long cookieCreate;
	private long guid;
	private int siteId;
	private int cId;
	private String referer;
	private int geographic;
	private int locId;
	private String flashVersion;
	private String jre;
	private String sr;
	private String sc;
	private String devcode;
	private long requestId;

	static {
		// Every column is OPTIONAL: timestamps, ip, guid and requestId are INT64, codes and ids
		// are INT32, and text columns are BINARY.
		PrimitiveType timeCreate = new PrimitiveType(
				Type.Repetition.OPTIONAL, PrimitiveType.PrimitiveTypeName.INT64,
				PRIMITIVE_TIME_CREATE);
		PrimitiveType cookieCreate = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT64, PRIMITIVE_COOKIE_CREATE);
		// The time, browser and os columns sit inside nested groups, so offer writes them through
		// addGroup and the getters read them through getGroup.
		GroupType timeGroup = new GroupType(Type.Repetition.OPTIONAL,
				GROUP_TIME_GROUP, timeCreate, cookieCreate);

		PrimitiveType browser_code = new PrimitiveType(
				Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32,
				PRIMITIVE_BROWSER_CODE);
		PrimitiveType browser_ver = new PrimitiveType(
				Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY,
				PRIMITIVE_BROWSER_VER);
		GroupType browserGroup = new GroupType(Type.Repetition.OPTIONAL,
				GROUP_BROWSER_GROUP, browser_code, browser_ver);

		PrimitiveType osCode = new PrimitiveType(
				Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32,
				PRIMITIVE_OS_CODE);
		PrimitiveType osVer = new PrimitiveType(
				Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY,
				PRIMITIVE_OS_VER);
		GroupType osGroup = new GroupType(Type.Repetition.OPTIONAL,
				GROUP_OS_GROUP, osCode, osVer);

		PrimitiveType ip = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT64,
				PRIMITIVE_IP);
		PrimitiveType guid = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT64,
				PRIMITIVE_GUID);

		PrimitiveType domain = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY,
				PRIMITIVE_DOMAIN);
		PrimitiveType path = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY,
				PRIMITIVE_PATH);

		PrimitiveType geo = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32,
				PRIMITIVE_GEO);

		PrimitiveType siteId = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32,
				PRIMITIVE_SITE_ID);
		PrimitiveType channelId = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32,
				PRIMITIVE_CHANNEL_ID);
		PrimitiveType refer = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY,
				PRIMITIVE_REFER);
		PrimitiveType loc = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32,
				PRIMITIVE_LOC_ID);
		PrimitiveType flashVersion = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY,
				PRIMITIVE_FLASH_VERSION);
		PrimitiveType jre = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_JRE);
		
		PrimitiveType sr = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_SR);
		PrimitiveType sc = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_SC);
		
		PrimitiveType fullRefer = new PrimitiveType(
				Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY,
				PRIMITIVE_FULLREFER);
		PrimitiveType requestId = new PrimitiveType(Type.Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT64,
				PRIMITIVE_REQUESTID);
		// The order in which fields are added here is the schema's field order: the three groups
		// come first, then 15 top-level primitives.
		List<Type> listType = new ArrayList<Type>();
		listType.add(timeGroup);
		listType.add(browserGroup);
		listType.add(osGroup);
		listType.add(ip);
		listType.add(guid);
		listType.add(domain);
		listType.add(path);
		listType.add(geo);
		listType.add(loc);
		listType.add(flashVersion);
		listType.add(jre);
		listType.add(siteId);
		listType.add(channelId);
		listType.add(refer);
		listType.add(sr);
		listType.add(sc);
		listType.add(fullRefer);
		listType.add(requestId);	

		// Init Schema
		PAGVIEW_V1_SCHEMA = new MessageType(PAGEVIEW_V1_SCHEMA_NAME, listType);
	}
	/**
	 * parse resets this to "" and offer then sets it from column 21, so it holds a value only
	 * after offer.
	 */
	private String fullRefer = "";
	/**
	 * The group that offer appends into; it is made fresh from the schema by the no-argument
	 * constructor, or supplied by the caller.
	 */
	private AdsGroup gr = null;

	public PageViewV1Log() {
		gr = new AdsGroup(PAGVIEW_V1_SCHEMA);
	}
	
	/**
	 * Parse Method 
	 */
	@Override
	public boolean parse(String line) {
		// Columns 0–18 map one to one onto fields, column 19 is not read, and column 20 holds the
		// ';'-separated extra info. String.split drops trailing empty strings, so a line that ends
		// in empty columns can fall short of the required count.
		String [] tokens = line.split("\t");
		// At least 21 columns (indexes 0 to 20) are needed; a shorter line is rejected before any
		// field is touched.
		int size = tokens.length;
		// tokens[20] holds the ';' separated extra info
		if (tokens != null && size > 20) {
			// Fields are assigned in place as parsing goes on, so a line rejected later in this
			// method still leaves these fields overwritten.
			this.timeCreate = StringUtil.DateStrtoLong(tokens[0]);
			this.cookieCreate = StringUtil.DateStrtoLong(tokens[1]);
			
			this.browserCode = StringUtil.IntStr(tokens[2]);
			this.browserVer = tokens[3];
			
			this.osCode = StringUtil.IntStr(tokens[4]);
			this.osVer = tokens[5];
			
			this.ip = StringUtil.LongStr(tokens[6]);
			
			this.locId = StringUtil.IntStr(tokens[7]);
			this.domain = tokens[8];
			this.siteId = StringUtil.IntStr(tokens[9]);
			this.cId = StringUtil.IntStr(tokens[10]);
			
			this.path = tokens[11];
			this.referer = tokens[12];
			this.guid = StringUtil.LongStr(tokens[13]);
			this.flashVersion = tokens[14];
			this.jre = tokens[15];
			
			this.sr = tokens[16];
			this.sc = tokens[17];
			this.geographic = StringUtil.IntStr(tokens[18]);
			// With column 20 "s;1435560778005;0;0;1;0;0;1366x675;0", split[1] is "1435560778005",
			// and that value becomes requestId.
			String otherInfo = tokens[20];
			String [] split = otherInfo.split(";");
			if(split.length > 1){
				this.requestId = StringUtil.LongStr(split[1]);
				// A requestId of zero rejects the line even though every other column has already
				// been stored.
				if(this.requestId == 0) return false;
				fullRefer = "";
			}else {
				// A column 20 with no ';', and so only one part, is rejected because there is no
				// requestId.
				return false;
			}			
			
			return true;
		}

		return false;
	}
	
	/**
	 * Offer to parquet group appender
	 */
	@Override
	public boolean offer(String line) {
		// The line is split again here only to reach column 21, which parse does not read.
		String [] t = line.split("\t");
		if(parse(line)){
			// This must come after parse, because parse sets fullRefer back to ""; when column 21
			// is absent the value stays empty.
			fullRefer = t.length > 21 ? t[21] : "";
			// Start offer
			gr.addGroup(GROUP_TIME_GROUP)
					.append(PRIMITIVE_TIME_CREATE, this.timeCreate)
					.append(PRIMITIVE_COOKIE_CREATE, this.cookieCreate);
			// Each nested group gets its two primitives appended through the group returned by
			// addGroup.
			gr.addGroup(GROUP_BROWSER_GROUP)
					.append(PRIMITIVE_BROWSER_CODE, this.browserCode)
					.append(PRIMITIVE_BROWSER_VER, this.browserVer);
			gr.addGroup(GROUP_OS_GROUP)
					.append(PRIMITIVE_OS_CODE, this.osCode)
					.append(PRIMITIVE_OS_VER, this.osVer);
			// Top-level primitives are appended by field name, so the order of these calls does
			// not have to follow the schema order.
			gr.add(PRIMITIVE_IP, this.ip);
			gr.add(PRIMITIVE_GUID, this.guid);
			gr.add(PRIMITIVE_DOMAIN, this.domain);
			gr.add(PRIMITIVE_PATH, this.path);
			gr.add(PRIMITIVE_GEO, this.geographic);
			gr.add(PRIMITIVE_LOC_ID, this.locId);
			gr.add(PRIMITIVE_SITE_ID, this.siteId);
			gr.add(PRIMITIVE_CHANNEL_ID, this.cId);
			gr.add(PRIMITIVE_REFER, this.referer);
			gr.add(PRIMITIVE_FLASH_VERSION, this.flashVersion);
			gr.add(PRIMITIVE_JRE, this.jre);
			gr.add(PRIMITIVE_SR, this.sr);
			gr.add(PRIMITIVE_SC, this.sc);
			gr.add(PRIMITIVE_REQUESTID, this.requestId);
			gr.add(PRIMITIVE_FULLREFER, this.fullRefer);
			// Return true for ok
			return true;
		}
		// A rejected line appends nothing to gr.
		return false;
	}
	
	/**
	 * Wraps an existing group for reading. parse has not run, so the Parse getters return 0 or
	 * null, except getFullReferParse, which returns "".
	 */
	public PageViewV1Log(AdsGroup group) {
		this.gr = group;
	}
	
	@Override
	public String reFormat() {
		// Always returns null here.
		return null;
	}

	/**
	 * Getters ending in Parse return what the last parse set, not what is stored in gr.
	 */
	public long getTimeCreateParse() {
		return timeCreate;
	}
	
	public int getBrowserCodeParse() {
		return browserCode;
	}

	public String getBrowserVerParse() {
		return browserVer;
	}

	public int getOsCodeParse() {
		return osCode;
	}

	public String getOsVerParse() {
		return osVer;
	}

	public long getIpParse() {
		return ip;
	}

	public String getDomainParse() {
		return domain;
	}

	public String getPathParse() {
		return path;
	}

	public long getCookieCreateParse() {
		return cookieCreate;
	}

	public long getGuidParse() {
		return guid;
	}
	
	public int getGeographicParse() {
		return geographic;
	}

	public int getChannelIdParse() {
		return cId;
	}

	public int getSiteIdParse() {
		return siteId;
	}

	public String getRefererParse() {
		return referer;
	}

	public int getLocIdParse() {
		return locId;
	}

	public String getFlashVersionParse() {
		return flashVersion;
	}

	public String getJreParse() {
		return jre;
	}
	public String getSrParse() {
		return sr;
	}

	public String getScParse() {
		return sc;
	}
	/**
	 * Only offer fills this; after parse alone it is "".
	 */
	public String getFullReferParse() {
		return fullRefer;
	}

	public long getRequestIdParse() {
		return requestId;
	}
	
	/**
	 * Group getters read value 0 of each field, meaning the first value appended to gr.
	 */
	public String getFullRefer() {
		return gr.getString(PRIMITIVE_FULLREFER, 0);
	}
	
	public long getRequestId() {
		return gr.getLong(PRIMITIVE_REQUESTID, 0);
	}
	
	/**
	 * Nested columns are reached by first taking group 0 of the time group, then its field.
	 */
	public long getTimeCreate() {
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(
				PRIMITIVE_TIME_CREATE, 0);
	}

	public int getBrowserCode() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(
				PRIMITIVE_BROWSER_CODE, 0);
	}

	public String getBrowserVer() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(
				PRIMITIVE_BROWSER_VER, 0);
	}

	public int getOsCode() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getInteger(PRIMITIVE_OS_CODE, 0);
	}

	public String getOsVer() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getString(PRIMITIVE_OS_VER, 0);
	}

	public long getIp() {
		return gr.getLong(PRIMITIVE_IP, 0);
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

	public int getGeographic() {
		return gr.getInteger(PRIMITIVE_GEO, 0);

	}

	/**
	 * Reads the same channel id column as getcId.
	 */
	public int getChannelID() {
		return gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}

	public AdsGroup getGr() {
		return gr;
	}

	public static String getWebSchemaName() {
		return PAGEVIEW_V1_SCHEMA_NAME;
	}
	
	/**
	 * Returns the same schema object as getParquetSchema.
	 */
	public static MessageType getWebLogSchema() {
		return PAGVIEW_V1_SCHEMA;
	}

	public int getSiteId() {
		return gr.getInteger(PRIMITIVE_SITE_ID, 0);
	}

	public int getcId() {
		return gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}

	public String getReferer() {
		return gr.getString(PRIMITIVE_REFER, 0);
	}

	public int getLocId() {
		return gr.getInteger(PRIMITIVE_LOC_ID, 0);
	}

	public String getFlashVersion() {
		return gr.getString(PRIMITIVE_FLASH_VERSION, 0);
	}

	public String getJre() {
		return gr.getString(PRIMITIVE_JRE, 0);
	}
	
	public String getSr() {
		return gr.getString(PRIMITIVE_SR, 0);
	}

	public String getSc() {
		return gr.getString(PRIMITIVE_SC, 0);
	}

	@Override
	public AdsGroup returnGroup() {
		return gr;
	}
	
	/**
	 * Delegates to the group; offer itself never clears gr, so later offers append to the same
	 * group.
	 */
	public void clear() {
		gr.clear();
	}

	public static MessageType getParquetSchema() {
		return PAGVIEW_V1_SCHEMA;
	}

	@Override
	public String printSchema() {
		return PAGVIEW_V1_SCHEMA.toString();
	}
	
	/**
	 * Prints the schema, offers a sample 22-column line, then prints values through both getter
	 * sets.
	 */
	public static void main(String [] args) {
		System.out.println(PAGVIEW_V1_SCHEMA);
		
		String s = "2015-06-29 13:53:01\t2015-01-13 12:30:09\t5\t43.0.2357.\t1\tWINDOWS_VISTA\t1984272437\t5\tnews.example\t12\t261\t/home/page-2.chn\thttp://news.example/\t1421127009712420053\t18.0.r0\t1\t1366768\t24\t-1\t203.0.113.53\ts;1435560778005;0;0;1;0;0;1366x675;0\thttp://news.example/home/page-2.chn";
		PageViewV1Log adnLog = new PageViewV1Log();
		adnLog.offer(s);
		// Print parse information
		System.out.println("Guid " + adnLog.getGuidParse());
		System.out.println("IP " + adnLog.getIpParse());
		System.out.println("Domain " + adnLog.getDomainParse());
		System.out.println("Browser code " + adnLog.getBrowserCodeParse());
		System.out.println("Os version " + adnLog.getOsVerParse());
		System.out.println("TimeCreate " + adnLog.getTimeCreateParse());
		System.out.println("CookieCreate " + adnLog.getCookieCreateParse());
		System.out.println("Geographic " + adnLog.getGeographicParse());
		System.out.println("LocId " + adnLog.getLocIdParse());
		
		System.out.println("Offer obj success ");
		AdsGroup groupOne = adnLog.getGr();// Get group
		// A second instance wraps the first one's group, showing that the group getters read what
		// offer appended.
		PageViewV1Log logRe = new PageViewV1Log(groupOne);
		// Test get value parquet group
		System.out.println("Guid " + logRe.getGuid());
		System.out.println("IP " + logRe.getIp());
		System.out.println("Domain " + logRe.getDomain());
		System.out.println("Browser code " + logRe.getBrowserCode());
		System.out.println("Os version " + logRe.getOsVer());
		System.out.println("TimeCreate " + logRe.getTimeCreate());
		System.out.println("CookieCreate " + logRe.getCookieCreate());
		System.out.println("Geographic " + logRe.getGeographic());
		System.out.println("LocId " + logRe.getLocId());
		// For the sample line this is the 1435560778005 taken from column 20.
		System.out.println("RequestId " + logRe.getRequestId());
	}
}
