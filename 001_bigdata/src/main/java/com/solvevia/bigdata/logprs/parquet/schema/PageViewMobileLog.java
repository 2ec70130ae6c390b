/*
 * Defines a fixed Parquet message schema for tab-separated mobile page-view log lines and maps
 * each line onto it. The schema is built once in the static initializer and shared by every
 * instance, while each instance holds one AdsGroup laid out by that schema. parse only copies
 * tokens into private fields; offer does the same and also writes the values into the group, as
 * time, browser and OS sub-groups plus flat columns. Every getter, with or without the Parse
 * suffix, reads from the group rather than the fields, so an instance wrapped around an existing
 * group can be queried without parsing any text.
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

public class PageViewMobileLog extends AdsLog {
	/**
	 * Name given to the MessageType; getWebSchemaName returns it as well.
	 */
	private static final String PAGEVIEW_MOBILE_SCHEMA_NAME = "PageViewMobile";
	/**
	 * Assigned once in the static block below; getParquetSchema, getWebLogSchema and printSchema
	 * all expose this same object.
	 */
	private static final MessageType PAGVIEW_MOBILE_SCHEMA;
	/**
	 * Column and group names shared by the schema definition, by offer when writing and by the
	 * getters when reading, so a name changed here changes all three together.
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

	public static MessageType getParquetSchema() {
		return PAGVIEW_MOBILE_SCHEMA;
	}

	static {
		// Every group and leaf is OPTIONAL, so a record may leave any of them unset. The time
		// leaves are INT64 because they hold the long results of StringUtil.DateStrtoLong.
		GroupType groupTime = new GroupType(Repetition.OPTIONAL, GROUP_TIME_GROUP,
				new Type[] {
						new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_TIME_CREATE),
						new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_COOKIE_CREATE) });
		GroupType groupBrowser = new GroupType(Repetition.OPTIONAL, GROUP_BROWSER_GROUP,
				new Type[] {
						new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_BROWSER_CODE),
						new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_BROWSER_VER) });
		GroupType groupOs = new GroupType(Repetition.OPTIONAL, GROUP_OS_GROUP,
				new Type[] {
						new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_OS_CODE),
						new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_OS_VER) });
		// ip and guid are INT64 because their tokens go through StringUtil.LongStr; the sample ip
		// token in main, 3405803777, is above the int maximum of 2147483647.
		PrimitiveType pIp = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_IP);
		PrimitiveType pGuid = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_GUID);
		PrimitiveType pDomain = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_DOMAIN);
		PrimitiveType pPath = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_PATH);
		PrimitiveType pGeo = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_GEO);
		PrimitiveType pSiteId = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_SITE_ID);
		PrimitiveType pChannelId = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32,
				PRIMITIVE_CHANNEL_ID);
		PrimitiveType pRefer = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_REFER);
		PrimitiveType pLoc = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_LOC_ID);
		PrimitiveType pFlashVer = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY,
				PRIMITIVE_FLASH_VERSION);
		PrimitiveType pJre = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_JRE);
		PrimitiveType pSr = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_SR);
		PrimitiveType pSc = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_SC);
		PrimitiveType pDevCode = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_DEVCODE);
		PrimitiveType pRequestId = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY,
				PRIMITIVE_REQUESTID);
		// The order of these adds fixes the column order of the schema, which differs from the
		// token order of the input line: the three groups come first, then the flat columns.
		List<Type> listType = new ArrayList<>();
		listType.add(groupTime);
		listType.add(groupBrowser);
		listType.add(groupOs);
		listType.add(pIp);
		listType.add(pGuid);
		listType.add(pDomain);
		listType.add(pPath);
		listType.add(pGeo);
		listType.add(pLoc);
		listType.add(pFlashVer);
		listType.add(pJre);
		listType.add(pSiteId);
		listType.add(pChannelId);
		listType.add(pRefer);
		listType.add(pSr);
		listType.add(pSc);
		listType.add(pDevCode);
		listType.add(pRequestId);
		PAGVIEW_MOBILE_SCHEMA = new MessageType(PAGEVIEW_MOBILE_SCHEMA_NAME, listType);
	}
	// log
	private long timeCreate;
	/**
	 * Copies of the last accepted line, set by parse and offer; no getter reads them, so after the
	 * group-wrapping constructor they keep their default values.
	 */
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
	private String requestId;
	/**
	 * Backing record for all getters; each constructor replaces it.
	 */
	private AdsGroup gr = null;

	/**
	 * Starts with a new group on the shared schema, ready for offer to fill.
	 */
	public PageViewMobileLog() {
		this.gr = new AdsGroup(PAGVIEW_MOBILE_SCHEMA);
	}

	@Override
	public boolean parse(String line) {
		// String.split drops trailing empty strings, so a line whose last columns are empty can
		// fall below 21 tokens and be rejected. Tokens after index 20 are ignored: the sample line
		// in main splits into 22 tokens and the last one is unused.
		String[] tokens = line.split("\t");
		if (tokens != null && tokens.length > 20) {
			// Token positions: 0 time, 1 cookie time, 2-3 browser, 4-5 OS, 6 ip, 7 loc id, 8
			// domain, 9 site id, 10 channel id, 11 path, 12 referer, 13 guid, 14-17 flashver, jre,
			// sr, sc, 18 geo, 19 devcode, 20 request id.
			timeCreate = StringUtil.DateStrtoLong(tokens[0]);
			cookieCreate = StringUtil.DateStrtoLong(tokens[1]);
			browserCode = StringUtil.IntStr(tokens[2]);
			browserVer = tokens[3];
			osCode = StringUtil.IntStr(tokens[4]);
			osVer = tokens[5];
			ip = StringUtil.LongStr(tokens[6]);
			locId = StringUtil.IntStr(tokens[7]);
			domain = tokens[8];
			// Geo comes from token 18, out of sequence with the surrounding assignments; only the
			// index matters, not where the statement sits.
			geographic =  StringUtil.IntStr(tokens[18]);
			siteId = StringUtil.IntStr(tokens[9]);
			cId = StringUtil.IntStr(tokens[10]);
			path = tokens[11];
			referer = tokens[12];
			guid = StringUtil.LongStr(tokens[13]);
			flashVersion = tokens[14];
			jre = tokens[15];
			sr = tokens[16];
			sc = tokens[17];
			devcode = tokens[19];
			requestId = tokens[20];
			return true;
		}
		return false;
	}

	@Override
	public boolean offer(String line) {
		String[] tokens = line.split("\t");
		if (tokens != null && tokens.length > 20) {
			timeCreate = StringUtil.DateStrtoLong(tokens[0]);
			cookieCreate = StringUtil.DateStrtoLong(tokens[1]);
			browserCode = StringUtil.IntStr(tokens[2]);
			browserVer = tokens[3];
			osCode = StringUtil.IntStr(tokens[4]);
			osVer = tokens[5];
			ip = StringUtil.LongStr(tokens[6]);
			locId = StringUtil.IntStr(tokens[7]);
			domain = tokens[8];
			geographic =  StringUtil.IntStr(tokens[18]);
			siteId = StringUtil.IntStr(tokens[9]);
			cId = StringUtil.IntStr(tokens[10]);
			path = tokens[11];
			referer = tokens[12];
			guid = StringUtil.LongStr(tokens[13]);
			flashVersion = tokens[14];
			jre = tokens[15];
			sr = tokens[16];
			sc = tokens[17];
			devcode = tokens[19];
			requestId = tokens[20];
			// Each addGroup call creates a sub-group in gr, and the chained appends fill its two
			// leaves, matching the nested layout declared in the static block.
			gr.addGroup(GROUP_TIME_GROUP).append(PRIMITIVE_TIME_CREATE, timeCreate)
			        .append(PRIMITIVE_COOKIE_CREATE, cookieCreate);
			gr.addGroup(GROUP_BROWSER_GROUP).append(PRIMITIVE_BROWSER_CODE, browserCode)
			        .append(PRIMITIVE_BROWSER_VER, browserVer);
			gr.addGroup(GROUP_OS_GROUP).append(PRIMITIVE_OS_CODE, osCode)
			        .append(PRIMITIVE_OS_VER, osVer);
			// Flat columns are written by name, and each name must match one declared in the
			// schema.
			gr.add(PRIMITIVE_IP, ip);
			gr.add(PRIMITIVE_GUID, guid);
			gr.add(PRIMITIVE_DOMAIN, domain);
			gr.add(PRIMITIVE_PATH, path);
			gr.add(PRIMITIVE_GEO, geographic);
			gr.add(PRIMITIVE_LOC_ID, locId);
			gr.add(PRIMITIVE_SITE_ID, siteId);
			gr.add(PRIMITIVE_CHANNEL_ID, cId);
			gr.add(PRIMITIVE_REFER, referer);
			gr.add(PRIMITIVE_FLASH_VERSION, flashVersion);
			gr.add(PRIMITIVE_JRE, jre);
			gr.add(PRIMITIVE_SR, sr);
			gr.add(PRIMITIVE_SC, sc);
			gr.add(PRIMITIVE_DEVCODE, devcode);
			gr.add(PRIMITIVE_REQUESTID, requestId);
			return true;
		}
		return false;
	}

	/**
	 * Wraps a group built elsewhere, such as the one main takes from a first instance; the group
	 * object is shared rather than copied, and the private fields stay unset.
	 */
	public PageViewMobileLog(AdsGroup g) {
		this.gr = g;
	}

	/**
	 * Reads repetition index 0 of the time group, then index 0 of its leaf; the other nested
	 * getters follow the same two-step path.
	 */
	public long getTimeCreateParse() {
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_TIME_CREATE, 0);
	}

	public int getBrowserCodeParse() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(PRIMITIVE_BROWSER_CODE, 0);
	}

	public String getBrowserVerParse() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(PRIMITIVE_BROWSER_VER, 0);
	}

	public int getOsCodeParse() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getInteger(PRIMITIVE_OS_CODE, 0);
	}

	public String getOsVerParse() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getString(PRIMITIVE_OS_VER, 0);
	}

	public long getIpParse() {
		return gr.getLong(PRIMITIVE_IP, 0);
	}

	public String getDomainParse() {
		return gr.getString(PRIMITIVE_DOMAIN, 0);
	}

	public String getPathParse() {
		return gr.getString(PRIMITIVE_PATH, 0);
	}

	public long getCookieCreateParse() {
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_COOKIE_CREATE, 0);
	}

	public long getGuidParse() {
		return gr.getLong(PRIMITIVE_GUID, 0);
	}

	public int getGeographicParse() {
		return gr.getInteger(PRIMITIVE_GEO, 0);
	}

	/**
	 * Reads the same channelid column as getcIdParse, getChannelID and getcId.
	 */
	public int getChannelIDParse() {
		return gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}

	public int getSiteIdParse() {
		return gr.getInteger(PRIMITIVE_SITE_ID, 0);
	}

	public int getcIdParse() {
		return gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}

	public String getRefererParse() {
		return gr.getString(PRIMITIVE_REFER, 0);
	}

	public int getLocIdParse() {
		return gr.getInteger(PRIMITIVE_LOC_ID, 0);
	}

	public String getFlashVersionParse() {
		return gr.getString(PRIMITIVE_FLASH_VERSION, 0);
	}

	public String getJreParse() {
		return gr.getString(PRIMITIVE_JRE, 0);
	}

	public String getSrParse() {
		return gr.getString(PRIMITIVE_SR, 0);
	}

	public String getScParse() {
		return gr.getString(PRIMITIVE_SC, 0);
	}

	public String getDevcodeParse() {
		return gr.getString(PRIMITIVE_DEVCODE, 0);
	}

	public String getRequestIdParse() {
		return gr.getString(PRIMITIVE_REQUESTID, 0);
	}
	// Get

	public long getTimeCreate() {
		// Same path as getTimeCreateParse; the getters in this section read exactly the data their
		// Parse counterparts read.
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_TIME_CREATE, 0);
	}

	public int getBrowserCode() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(PRIMITIVE_BROWSER_CODE, 0);
	}

	public String getBrowserVer() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(PRIMITIVE_BROWSER_VER, 0);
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

	public int getChannelID() {
		return gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}
	
	/**
	 * Returns the live group object, the same one returnGroup gives.
	 */
	public AdsGroup getGr(){
		return this.gr;
	}
	/**
	 * These two return the same schema name and object used by every instance.
	 */
	public static String getWebSchemaName(){
		return PAGEVIEW_MOBILE_SCHEMA_NAME;
	}
	public static MessageType getWebLogSchema(){
		return PAGVIEW_MOBILE_SCHEMA;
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

	

	public String getDevcode() {
		return gr.getString(PRIMITIVE_DEVCODE, 0);
	}

	public String getRequestId() {
		return gr.getString(PRIMITIVE_REQUESTID, 0);
	}

	@Override
	public AdsGroup returnGroup() {
		return gr;
	}

	/**
	 * Delegates to gr.clear(); offer writes into this same group, so clear it before reusing the
	 * instance for another line.
	 */
	public void clear(){
		gr.clear();
	}

	@Override
	public String reFormat() {
		return null;
	}
	/**
	 * Text form of the shared schema, the same output main prints first.
	 */
	@Override
	public String printSchema(){
		return PAGVIEW_MOBILE_SCHEMA.toString();
	}

	/**
	 * Demonstration run: prints the schema, offers one sample line, reads it back through the
	 * Parse getters, then wraps the same group in a second instance and reads it through the plain
	 * getters.
	 */
	public static void main(String[] args) {
		System.out.println(PAGVIEW_MOBILE_SCHEMA);
		String s = "2015-03-19 00:00:15\t2014-11-02 18:04:45\t7\t4.0\t2\tANDROID\t3405803777\t4\tm.news-site.example\t431\t851\t/nha-hay/biet-thu-trieu-do-o-ngoai-o-sai-gon-duoc-bao-tay-khen-het-loi-201503180857379.chn\thttp://m.news-site.example/\t1414926281934123288\t0.0.0\t0\t480854\t32\t0\t1_4.0_Urushi_10_1_0\t142669801519565141107701553680370\te;1426698060630;2472;0;1;33;69\t";
		PageViewMobileLog adnLog = new PageViewMobileLog();
		adnLog.offer(s);
		System.out.println("Guid " + adnLog.getGuidParse());
		System.out.println("IP " + adnLog.getIpParse());
		System.out.println("Domain " + adnLog.getDomainParse());
		System.out.println("Browser code " + adnLog.getBrowserCodeParse());
		System.out.println("Os version " + adnLog.getOsVerParse());
		System.out.println("TimeCreate " + adnLog.getTimeCreateParse());
		System.out.println("CookieCreate " + adnLog.getCookieCreateParse());
		System.out.println("Geographic " + adnLog.getGeographicParse());
		System.out.println("Location " + adnLog.getLocIdParse());
		System.out.println("Request id " + adnLog.getRequestIdParse());
		System.out.println("----------------------------");

		System.out.println("Offer obj success " );
		AdsGroup groupOne = adnLog.getGr();

		// This instance shares groupOne with adnLog, so both see the same values without parsing
		// anything.
		PageViewMobileLog logRe = new PageViewMobileLog(groupOne);
		System.out.println("Guid " + logRe.getGuid());
		System.out.println("IP " + logRe.getIp());
		System.out.println("Domain " + logRe.getDomain());
		System.out.println("Browser code " + logRe.getBrowserCode());
		System.out.println("Os version " + logRe.getOsVer());
		System.out.println("TimeCreate " + logRe.getTimeCreate());
		System.out.println("CookieCreate " + logRe.getCookieCreate());
		System.out.println("Geographic " + logRe.getGeographic());
		System.out.println("Request id " + logRe.getRequestId());
		System.out.println("loc id " + logRe.getLocId());
	}
		
}
