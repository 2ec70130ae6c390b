/*
 * Turns one tab-separated ad log line into a Parquet record and reads such records back. A static
 * block builds one MessageType with three optional groups (time, browser and os) and fourteen
 * optional top-level columns. Each instance owns an AdsGroup, either built on that schema or
 * handed in by a reader. offer() calls parse(), which copies chosen columns of the line into plain
 * fields, then writes those fields into the group by schema field name. The plain getters read
 * values back out of the group, while the *Parse getters return the fields left by the last
 * successful parse.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import static parquet.schema.PrimitiveType.PrimitiveTypeName.BINARY;
import static parquet.schema.PrimitiveType.PrimitiveTypeName.BOOLEAN;
import static parquet.schema.PrimitiveType.PrimitiveTypeName.INT32;
import static parquet.schema.PrimitiveType.PrimitiveTypeName.INT64;

import com.solvevia.bigdata.logprs.uitl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import parquet.schema.GroupType;
import parquet.schema.MessageType;
import parquet.schema.PrimitiveType;
import parquet.schema.Type;
import parquet.schema.Type.Repetition;

/**
 * Class hande parse ads log into schema
 *
 */
public class CtaMobileLog extends AdsLog {

	// schame group
	private static final String SCHEMA_NAME = "CtaMobileLog";
	/**
	 * Shared by every instance and assigned once in the static block below; both constructors,
	 * getParquetSchema() and printSchema() depend on it.
	 */
	private static final MessageType LOG_SCHEMA;

	// time group
	private static final String GROUP_TIME_GROUP = "time_group";
	/**
	 * These strings are the Parquet field names, and the schema builder, offer() and the getters
	 * all use the same constant, so renaming one changes the stored column name everywhere.
	 */
	private static final String PRIMITIVE_TIME_CREATE = "time_create";
	private static final String PRIMITIVE_COOKIE_CREATE = "cookie_create";

	// browser group
	private static final String GROUP_BROWSER_GROUP = "browser_group";
	private static final String PRIMITIVE_BROWSER_CODE = "browser_code";
	private static final String PRIMITIVE_BROWSER_VER = "browser_ver";
	private static final String PRIMITIVE_BROWSER_NAME = "browser_name";

	// os group
	private static final String GROUP_OS_GROUP = "os_group";
	private static final String PRIMITIVE_OS_CODE = "os_code";
	private static final String PRIMITIVE_OS_VER = "os_ver";
	private static final String PRIMITIVE_OS_NAME = "os_name";

	// ads group
	private static final String PRIMITIVE_BANNER_ID = "bannerId";
	private static final String PRIMITIVE_CAMPAIGN_ID = "campaignId";
	private static final String PRIMITIVE_ZONE_ID = "zoneId";
	private static final String PRIMITIVE_CHANNEL_ID = "channelId";

	// user group
	private static final String PRIMITIVE_IP = "ip";
	private static final String PRIMITIVE_GUID = "guid";
	private static final String PRIMITIVE_DOMAIN = "domain";
	private static final String PRIMITIVE_PATH = "path";
	private static final String PRIMITIVE_CLICK_OR_VIEW = "click_or_view";

	// ex group
	private static final String PRIMITIVE_TYPE_CODE = "type_code";
	private static final String PRIMITIVE_GEO = "geo";

	// exchange
	private static final String PRIMITIVE_TRANSACTION = "transactionId";
	private static final String PRIMITIVE_BID = "bidId";
	
	private static final String PRIMITIVE_SCREEN_SIZE = "screensize";
	
	
	// Parse for log
	private long timeCreate;
	/**
	 * parse() sets all these fields only when the line has enough columns, so after a failed parse
	 * they still hold the values of the previous good line.
	 */
	private int browserCode;
	private String browserName;
	private String browserVer;
	private String osName;
	private int osCode;
	private String osVer;
	private int bannerId;
	/**
	 * Kept as long because values such as the sample's 3405832714 are above Integer.MAX_VALUE
	 * (2147483647).
	 */
	private long ip;
	private String domain;
	private String path;
	/**
	 * Raw integer from the log; offer() stores true only when it equals 1, and false for any other
	 * value.
	 */
	private int clickorView;
	private long cookieCreate;
	/**
	 * The sample guid 4452386221906314688 is below Long.MAX_VALUE (about 9.22e18), so it fits in a
	 * long.
	 */
	private long guid;
	private int typeCode;
	private int geographic;
	private int zoneID;
	private int campain;
	private int channelID;
	private String transactionId;
	private long bidId;
	private String screenSize;

	public static MessageType getParquetSchema() {
		return LOG_SCHEMA;
	}

	// Use for single record
	private AdsGroup gr = null;

	// Build schema
	static {

		// Both values come from date strings converted by StringUtil.DateStrtoLong, so they are
		// stored as INT64.
		GroupType timeGroup = new GroupType(Repetition.OPTIONAL,
				GROUP_TIME_GROUP, new Type[] {
						new PrimitiveType(Repetition.OPTIONAL, INT64,
								PRIMITIVE_TIME_CREATE),
						new PrimitiveType(Repetition.OPTIONAL, INT64,
								PRIMITIVE_COOKIE_CREATE) });

		GroupType browserGroup = new GroupType(Repetition.OPTIONAL,
				GROUP_BROWSER_GROUP, new Type[] {
						new PrimitiveType(Repetition.OPTIONAL, INT32,
								PRIMITIVE_BROWSER_CODE),
						new PrimitiveType(Repetition.OPTIONAL, BINARY,
								PRIMITIVE_BROWSER_VER),
						new PrimitiveType(Repetition.OPTIONAL, BINARY,
								PRIMITIVE_BROWSER_NAME) });

		GroupType osGroup = new GroupType(Repetition.OPTIONAL, GROUP_OS_GROUP,
				new Type[] {
						new PrimitiveType(Repetition.OPTIONAL, INT32,
								PRIMITIVE_OS_CODE),
						new PrimitiveType(Repetition.OPTIONAL, BINARY,
								PRIMITIVE_OS_VER),
						new PrimitiveType(Repetition.OPTIONAL, BINARY,
								PRIMITIVE_OS_NAME) });

		PrimitiveType bannerId = new PrimitiveType(Repetition.OPTIONAL, INT32,
				PRIMITIVE_BANNER_ID);
		PrimitiveType zoneId = new PrimitiveType(Repetition.OPTIONAL, INT32,
				PRIMITIVE_ZONE_ID);
		PrimitiveType campaignId = new PrimitiveType(Repetition.OPTIONAL,
				INT32, PRIMITIVE_CAMPAIGN_ID);
		PrimitiveType channelId = new PrimitiveType(Repetition.OPTIONAL, INT32,
				PRIMITIVE_CHANNEL_ID);
		PrimitiveType ip = new PrimitiveType(Repetition.OPTIONAL, INT64,
				PRIMITIVE_IP);
		PrimitiveType guid = new PrimitiveType(Repetition.OPTIONAL, INT64,
				PRIMITIVE_GUID);
		PrimitiveType domain = new PrimitiveType(Repetition.OPTIONAL, BINARY,
				PRIMITIVE_DOMAIN);
		PrimitiveType path = new PrimitiveType(Repetition.OPTIONAL, BINARY,
				PRIMITIVE_PATH);
		// Stored as BOOLEAN even though the log column is an integer; offer() does the mapping.
		PrimitiveType clickOrView = new PrimitiveType(Repetition.OPTIONAL,
				BOOLEAN, PRIMITIVE_CLICK_OR_VIEW);
		PrimitiveType typeCode = new PrimitiveType(Repetition.OPTIONAL, INT32,
				PRIMITIVE_TYPE_CODE);
		PrimitiveType geo = new PrimitiveType(Repetition.OPTIONAL, INT32,
				PRIMITIVE_GEO);

		PrimitiveType transactionId = new PrimitiveType(Repetition.OPTIONAL,
				BINARY, PRIMITIVE_TRANSACTION);

		PrimitiveType bidId = new PrimitiveType(Repetition.OPTIONAL, INT64,
				PRIMITIVE_BID);
		
		PrimitiveType screensize = new PrimitiveType(Repetition.OPTIONAL, BINARY,
				PRIMITIVE_SCREEN_SIZE);

		// The order of this list fixes the column order in the schema text from printSchema();
		// offer() and the getters address fields by name, not by position.
		List<Type> listType = new ArrayList<Type>();

		listType.add(timeGroup);
		listType.add(browserGroup);
		listType.add(osGroup);

		listType.add(bannerId);
		listType.add(zoneId);
		listType.add(campaignId);
		listType.add(channelId);
		listType.add(ip);
		listType.add(guid);
		listType.add(domain);
		listType.add(path);
		listType.add(clickOrView);
		listType.add(typeCode);
		listType.add(geo);
		listType.add(transactionId);
		listType.add(bidId);
		listType.add(screensize);

		LOG_SCHEMA = new MessageType(SCHEMA_NAME, listType);
	}

	/**
	 * CTA Mobile log
	 * */
	public CtaMobileLog() {
		// A fresh group on the shared schema, which offer() writes into.
		gr = new AdsGroup(LOG_SCHEMA);
	}

	@Override
	public boolean offer(String line) {
		// Nothing is written to gr unless parse() succeeds; on failure the method returns false
		// and gr is left untouched.
		if (parse(line)) {
			// Each nested group is added first and then filled with append calls; the getters read
			// it back with getGroup(name, 0).
			gr.addGroup(GROUP_TIME_GROUP)
					.append(PRIMITIVE_TIME_CREATE, timeCreate)
					.append(PRIMITIVE_COOKIE_CREATE, cookieCreate);

			gr.addGroup(GROUP_BROWSER_GROUP)
					.append(PRIMITIVE_BROWSER_CODE, browserCode)
					.append(PRIMITIVE_BROWSER_NAME, browserName)
					.append(PRIMITIVE_BROWSER_VER, browserVer);
			
			gr.addGroup(GROUP_OS_GROUP)
					.append(PRIMITIVE_OS_CODE, osCode)
					.append(PRIMITIVE_OS_NAME, osName)
					.append(PRIMITIVE_OS_VER, osVer);

			// gr is not reset here, so clear() is the method to call before reusing this instance
			// for another record.
			gr.add(PRIMITIVE_BANNER_ID, bannerId);
			gr.add(PRIMITIVE_CAMPAIGN_ID, campain);
			gr.add(PRIMITIVE_ZONE_ID, zoneID);
			gr.add(PRIMITIVE_CHANNEL_ID, channelID);
			gr.add(PRIMITIVE_IP, ip);
			gr.add(PRIMITIVE_GUID, guid);
			gr.add(PRIMITIVE_DOMAIN, domain);
			gr.add(PRIMITIVE_PATH, path);
			// For the sample line in main, index 11 is "0", so false is stored and main prints
			// "This is view action".
			if (clickorView == 1) {
				gr.add(PRIMITIVE_CLICK_OR_VIEW, true);
			} else {
				gr.add(PRIMITIVE_CLICK_OR_VIEW, false);
			}
			gr.add(PRIMITIVE_TYPE_CODE, typeCode);
			gr.add(PRIMITIVE_GEO, geographic);
			gr.add(PRIMITIVE_TRANSACTION, transactionId);
			gr.add(PRIMITIVE_BID, bidId);
			gr.add(PRIMITIVE_SCREEN_SIZE, screenSize);
			return true;

		} else {
			return false;
		}
	}

	@Override
	public boolean parse(String line) {

		// String.split drops trailing empty strings, so a line whose last columns are blank can
		// yield fewer than 28 pieces and be rejected.
		String[] splits = line.split("\t");

		// the highest column read below is index 27
		if (splits != null && splits.length > 27) {

			// Columns are taken by fixed position, and indices 13 and 15 to 19 are never read; in
			// the sample, index 14 holds the guid and index 27 holds "320x568".
			this.timeCreate = StringUtil.DateStrtoLong(splits[0]);
			this.browserCode = StringUtil.IntStr(splits[1]);
			this.browserName = splits[2];
			this.browserVer = splits[3];
			this.osName = splits[4];
			this.osCode = StringUtil.IntStr(splits[5]);
			this.osVer = splits[6];
			this.bannerId = StringUtil.IntStr(splits[7]);
			this.ip = StringUtil.LongStr(splits[8]);
			this.domain = splits[9];
			this.path = splits[10];
			this.clickorView = StringUtil.IntStr(splits[11]);
			this.cookieCreate = StringUtil.DateStrtoLong(splits[12]);
			this.guid = StringUtil.LongStr(splits[14]);
			this.typeCode = StringUtil.IntStr(splits[20]);
			this.geographic = StringUtil.IntStr(splits[21]);
			this.zoneID = StringUtil.IntStr(splits[22]);
			this.campain = StringUtil.IntStr(splits[23]);
			this.channelID = StringUtil.IntStr(splits[24]);
			// Kept as text, so a very long identifier such as the sample's 33-digit value at index
			// 25 is stored without numeric conversion.
			this.transactionId = splits[25];
			this.bidId = StringUtil.LongStr(splits[26]);
			this.screenSize = splits[27];
			

			return true;
		}
		return false;
	}

	/**
	 * Use to read data from the reader
	 * */
	public CtaMobileLog(AdsGroup group) {
		// Wraps a group supplied by a reader; the parse fields keep their default values, so the
		// *Parse getters return 0, false or null for this instance.
		this.gr = group;
	}

	public long getTimeCreate() {
		// Nested values are read from the first occurrence of the group and the first value of the
		// field inside it.
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_TIME_CREATE,
				0);
	}

	public int getBrowserCode() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(
				PRIMITIVE_BROWSER_CODE, 0);
	}

	public String getBrowserName() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(
				PRIMITIVE_BROWSER_NAME, 0);

	}

	public String getBrowserVer() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(
				PRIMITIVE_BROWSER_VER, 0);
	}
	
	public String getOsName() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getString(
				PRIMITIVE_OS_NAME, 0);

	}
	
	public int getOsCode() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getInteger(
				PRIMITIVE_OS_CODE, 0);
	}
	
	public String getOsVer() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getString(
				PRIMITIVE_OS_VER, 0);
	}
	
	public int getBannerId(){
		// Top-level fields are read directly from gr at value index 0.
		return gr.getInteger(PRIMITIVE_BANNER_ID, 0);
	}
	
	public long getIp(){
		return gr.getLong(PRIMITIVE_IP, 0);
	}
	
	public String getDomain(){
		return gr.getString(PRIMITIVE_DOMAIN, 0);
	}
	
	public String getPath(){
		return gr.getString(PRIMITIVE_PATH, 0);
	}
	
	public boolean isClickorView(){
		// Returns the stored boolean, which offer() made true only when the raw column was 1.
		return gr.getBoolean(PRIMITIVE_CLICK_OR_VIEW, 0);
	}
	
	public long getCookieCreate(){
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(
				PRIMITIVE_COOKIE_CREATE, 0);
	}
	
	public long getGuid(){
		return gr.getLong(PRIMITIVE_GUID, 0);
	}
	
	public int getTypeCode(){
		return gr.getInteger(PRIMITIVE_TYPE_CODE, 0);
	}
	
	public int getGeographic(){
		return gr.getInteger(PRIMITIVE_GEO, 0);
	}
	
	public int getZoneID(){
		return gr.getInteger(PRIMITIVE_ZONE_ID, 0);
	}
	
	public int getCampainId(){
		return gr.getInteger(PRIMITIVE_CAMPAIGN_ID, 0);
	}
	
	public int getChannelID(){
		return gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}
	
	public String getTransactionId(){
		return gr.getString(PRIMITIVE_TRANSACTION, 0);
	}
	
	public long getBidId(){
		return gr.getLong(PRIMITIVE_BID, 0);
	}
	
	public String getScreenSize(){
		return gr.getString(PRIMITIVE_SCREEN_SIZE, 0);
	}
	
	
	
	/**
	 * Returns the same object as returnGroup(), so a caller can pass it to the reading
	 * constructor, as main does.
	 */
	public AdsGroup getGr() {
		return gr;
	}

	@Override
	public AdsGroup returnGroup() {
		return gr;
	}

	public void clear() {
		// Delegates to the group.
		gr.clear();
	}

	@Override
	public String reFormat() {
		// Returns null.
		return null;
	}

	@Override
	public String printSchema() {
		return LOG_SCHEMA.toString();
	}
	
	
	// Use for parser
	public long getTimeCreateParse(){
		// The *Parse getters give the last parsed values without touching gr, so they also work
		// when parse() was called on its own without offer().
		return timeCreate;
	}
	
	public int getBrowserCodeParse(){
		return browserCode;
	}
	
	public String getBrowserNameParse(){
		return browserName;
	}
	
	public String getBrowserVerParse(){
		return browserVer;
	}
	
	public String getOsNameParse(){
		return osName;
	}
	
	public int getOsCodeParse(){
		return osCode;
	}
	
	public String getOsVerParse(){
		return osVer;
	}
	
	public int getBannerIdParse(){
		return bannerId;
	}
	
	public long getIpParse(){
		return ip;
	}
	
	public String getDomainParse(){
		return domain;
	}
	
	public String getPathParse(){
		return path;
	}
	
	public boolean isClickorViewParse(){
		// Uses the same mapping as offer(): only 1 counts as true.
		if(clickorView != 1){
			return false;			
		}
		
		return true;
	}
	
	public long getCookieCreateParse(){
		return cookieCreate;
	}
	
	public long getGuidParse(){
		return guid;
	}
	
	public int getTypeCodeParse(){
		return typeCode;
	}
	
	public int getGeographicParse(){
		return geographic;
	}
	
	public int getZoneIDParse(){
		return zoneID;
	}
	
	public int getCampainIdParse(){
		return campain;
	}
	
	public int getChannelIDParse(){
		return channelID;
	}
	
	public String getTransactionIdParse(){
		return transactionId;
	}
	
	public long getBidIdParse(){
		return bidId;
	}
	
	public String getScreenSizeParse() {
		return screenSize;
	}

	public static void main(String[] args) {
		// Demo: prints the schema, offers a sample line and prints values, then wraps the same
		// group in a second instance and reads it again; both read one AdsGroup object, so the two
		// printouts match.
		System.out.println(LOG_SCHEMA);
		
		
		// The sample has 31 tab-separated columns, more than the 28 that parse() requires.
		String s = "2015-10-19 14:10:22\t17\t\t41.0.0.22.\t\t2\t8.3\t27\t3405832714\tm.news.example\t/news/sample-article-20150831070318819.htm\t0\t2015-10-19 14:10:22\t1\t4452386221906314688\t19\t10\t2015\t14\t10\t11\t4\t26191\t6\t-1\t144523862250982331780271156289591\t46714271\t320x568\t1445238673560\t3\t-1";

		CtaMobileLog adnLog = new CtaMobileLog();

		adnLog.offer(s);

		System.out.println("Guid " + adnLog.getGuid());
		System.out.println("IP " + adnLog.getIp());
		System.out.println("Domain " + adnLog.getDomain());
		System.out.println("Browser name " + adnLog.getBrowserName());
		System.out.println("Browser code " + adnLog.getBrowserCode());
		System.out.println("Os version " + adnLog.getOsVer());
		System.out.println("Banner Id " + adnLog.getBannerId());
		
		System.out.println("BidId " + adnLog.getBidId());
		System.out.println("TransactionId " + adnLog.getTransactionId());
		System.out.println("CampaignId " + adnLog.getCampainId());
		System.out.println("TimeCreate " + adnLog.getTimeCreate());
		System.out.println("CookieCreate " + adnLog.getCookieCreate());
		System.out.println("Geographic " + adnLog.getGeographic());
		
		System.out.println("BiId " + adnLog.getBidId());
		System.out.println("BiId " + adnLog.getScreenSize());
		
		System.out.println("------------");
		System.out.println("Offer obj success ");

		AdsGroup groupOne = adnLog.getGr();

		// This instance shares the group object instead of copying it.
		CtaMobileLog logRe = new CtaMobileLog(groupOne);

		System.out.println("Guid " + logRe.getGuid());
		System.out.println("IP " + logRe.getIp());
		System.out.println("Domain " + logRe.getDomain());
		System.out.println("Browser name " + logRe.getBrowserName());
		System.out.println("Browser code " + logRe.getBrowserCode());
		System.out.println("Os version " + logRe.getOsVer());
		System.out.println("Banner Id " + logRe.getBannerId());
		
		System.out.println("BidId " + logRe.getBidId());
		System.out.println("TransactionId " + logRe.getTransactionId());
		System.out.println("CampaignId " + logRe.getCampainId());
		System.out.println("TimeCreate " + logRe.getTimeCreate());
		System.out.println("CookieCreate " + logRe.getCookieCreate());
		System.out.println("Geographic " + logRe.getGeographic());
		System.out.println("BiId " + logRe.getBidId());
		
		if(logRe.isClickorView()){
			System.out.println("This is click action");
		}else{
			System.out.println("This is view action");
		}
	
		
	}
}
