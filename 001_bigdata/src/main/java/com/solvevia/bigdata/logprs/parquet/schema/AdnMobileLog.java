/*
 * Turns one tab-separated ad log line into a Parquet record and reads the values back. A static
 * initializer builds one shared message schema with three optional groups (time, browser, OS) and
 * fourteen optional top-level primitives. Each instance wraps an AdsGroup bound to that schema.
 * offer first calls parse, which copies selected columns into plain fields, and only when parse
 * succeeds does it append those fields to the group by name. The plain getters read from the
 * group, while the getters ending in Parse return the fields that parse last set.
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

public class AdnMobileLog extends AdsLog {
	
	/**
	 * Used as the message name, so it appears when the schema is printed.
	 */
	private final static String SCHEMA_NAME = "AdnMobileLog";
	/**
	 * Assigned once in the static block and shared by every instance.
	 */
	private final static MessageType LOG_SCHEMA;
	//Time group
	private final static String GROUP_TIME_GROUP = "time_group";
	/**
	 * Both the schema builder and every append or lookup use these name constants, so renaming one
	 * constant keeps the schema field and its uses in step.
	 */
	private final static String PRIMITIVE_TIME_CREATE = "time_create";
	private final static String PRIMITIVE_COOKIE_CREATE = "cookie_create";	

	//Browser group
	private static final String GROUP_BROWSER_GROUP = "browser_group";
	private static final String PRIMITIVE_BROWSER_CODE = "browser_code";
	private static final String PRIMITIVE_BROWSER_VER = "browser_ver";
	private static final String PRIMITIVE_BROWSER_NAME = "browser_name";	
	//Os group
	private static final String GROUP_OS_GROUP = "os_group";
	private static final String PRIMITIVE_OS_CODE = "os_code";
	private static final String PRIMITIVE_OS_VER = "os_ver";
	private static final String PRIMITIVE_OS_NAME = "os_name";
	//Banner
	private static final String PRIMITIVE_BANNER_ID = "bannerId";
	private static final String PRIMITIVE_CAMPAIGN_ID = "campaignId";
	private static final String PRIMITIVE_ZONE_ID = "zoneId";
	private static final String PRIMITIVE_CHANNEL_ID = "channelId";
	//User
	private static final String PRIMITIVE_IP = "ip";
	private static final String PRIMITIVE_GUID = "guid";
	private static final String PRIMITIVE_DOMAIN = "domain";
	private static final String PRIMITIVE_PATH = "path";
	private static final String PRIMITIVE_CLICK_OR_VIEW = "click_or_view";	
	private static final String PRIMITIVE_TYPE_CODE = "type_code";
	private static final String PRIMITIVE_GEO = "geo";
	private static final String PRIMITIVE_TRANSACTION = "transactionId";
	private static final String PRIMITIVE_BID = "bidId";
	private static final String PRIMITIVE_SCREEN_SIZE = "screensize";	
	
	/**
	 * Returns the single static schema instance, so all callers share the same object.
	 */
	public static MessageType getParquetSchema(){
		return LOG_SCHEMA;
	}
	
	/**
	 * The record this instance writes to and reads from. It is either created empty by the
	 * no-argument constructor or supplied by the caller.
	 */
	private AdsGroup gr = null;
	
	static {
		// Every group and field is OPTIONAL, so a record may leave any of them out. Timestamps are
		// INT64, codes and ids are mostly INT32, and free text is BINARY.
		GroupType timeGroup = new GroupType(Repetition.OPTIONAL, GROUP_TIME_GROUP,
			      new PrimitiveType(Repetition.OPTIONAL, INT64, PRIMITIVE_TIME_CREATE),
			      new PrimitiveType(Repetition.OPTIONAL, INT64, PRIMITIVE_COOKIE_CREATE));
		
		GroupType browserGroup = new GroupType(Repetition.OPTIONAL, GROUP_BROWSER_GROUP,
			      new PrimitiveType(Repetition.OPTIONAL, INT32, PRIMITIVE_BROWSER_CODE),
			      new PrimitiveType(Repetition.OPTIONAL, BINARY, PRIMITIVE_BROWSER_VER),
			      new PrimitiveType(Repetition.OPTIONAL, BINARY, PRIMITIVE_BROWSER_NAME));
		
		GroupType osGroup = new GroupType(Repetition.OPTIONAL, GROUP_OS_GROUP,
			      new PrimitiveType(Repetition.OPTIONAL, INT32, PRIMITIVE_OS_CODE),
			      new PrimitiveType(Repetition.OPTIONAL, BINARY, PRIMITIVE_OS_VER),
			      new PrimitiveType(Repetition.OPTIONAL, BINARY, PRIMITIVE_OS_NAME));
		
		PrimitiveType bannerId		= new PrimitiveType(Repetition.OPTIONAL, INT32, PRIMITIVE_BANNER_ID);
		PrimitiveType zoneId		= new PrimitiveType(Repetition.OPTIONAL, INT32, PRIMITIVE_ZONE_ID);
		PrimitiveType campaignId	= new PrimitiveType(Repetition.OPTIONAL, INT32, PRIMITIVE_CAMPAIGN_ID);
		PrimitiveType channelId		= new PrimitiveType(Repetition.OPTIONAL, INT32, PRIMITIVE_CHANNEL_ID);
		// ip, guid and bidId are INT64 because parse reads them with LongStr into long fields.
		PrimitiveType ip		   	= new PrimitiveType(Repetition.OPTIONAL, INT64, PRIMITIVE_IP);
		PrimitiveType guid		   	= new PrimitiveType(Repetition.OPTIONAL, INT64, PRIMITIVE_GUID);
		PrimitiveType domain	   	= new PrimitiveType(Repetition.OPTIONAL, BINARY, PRIMITIVE_DOMAIN);
		PrimitiveType path			= new PrimitiveType(Repetition.OPTIONAL, BINARY, PRIMITIVE_PATH);
		// Stored as BOOLEAN even though the source column is an integer; offer does the
		// conversion.
		PrimitiveType clickOrView 	= new PrimitiveType(Repetition.OPTIONAL, BOOLEAN, PRIMITIVE_CLICK_OR_VIEW);
		PrimitiveType typeCode	   	= new PrimitiveType(Repetition.OPTIONAL, INT32, PRIMITIVE_TYPE_CODE);
		PrimitiveType geo		   	= new PrimitiveType(Repetition.OPTIONAL, INT32, PRIMITIVE_GEO);
		PrimitiveType transactionId	= new PrimitiveType(Repetition.OPTIONAL, BINARY, PRIMITIVE_TRANSACTION);
		PrimitiveType bidId	   		= new PrimitiveType(Repetition.OPTIONAL, INT64, PRIMITIVE_BID);
		PrimitiveType screensize	= new PrimitiveType(Repetition.OPTIONAL, BINARY, PRIMITIVE_SCREEN_SIZE);
		
		// The order of this list sets the schema's field order: the three groups first, then the
		// primitives.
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
		
		// Runs during class initialization, so LOG_SCHEMA is set before any constructor or
		// getParquetSchema call can read it.
		LOG_SCHEMA = new MessageType(SCHEMA_NAME, listType);
	}
	
	/**
	 * Scratch values that parse fills and offer reads. A failed parse leaves them untouched, so
	 * they keep the last successful line's values.
	 */
	private long timeCreate;
	private int browserCode;
	private String browserName;
	private String browserVer;
	
	private String osName;
	private int osCode;
	private String osVer;
	
	private int bannerId;
	
	private long ip;
	private String domain;
	private String path;
	/**
	 * Holds the raw integer from column 11. Only offer and isClickorViewParse turn it into a
	 * boolean.
	 */
	private int clickorView;
	
	private long cookieCreate;
	private long guid;
	
	private int typeCode;
	private int geographic;
	
	private int zoneID;
	private int campain;
	private int channelID;
	
	private String transactionId;
	private long bidId;
	
	private String screenSize;
	
	/**
	 * Builds an empty group on the shared schema. Use this form when writing records through
	 * offer.
	 */
	public AdnMobileLog(){
		gr = new AdsGroup(AdnMobileLog.getParquetSchema());
	}
	
	/**
	 * Returns false without changing any field when the line is too short; otherwise it overwrites
	 * every parse field.
	 */
	@Override
	public boolean parse(String line) {
		// Tab-separated columns; some positions are not used
		String[] splits = line.split("\t");
		
		// Requires more than 27 pieces, that is at least 28, because the highest index read is 27.
		// Java's split drops trailing empty strings, so a line whose last columns are empty can
		// come up short and be rejected.
		if(splits != null && splits.length>27){
			// Dates go through DateStrtoLong and numbers through IntStr or LongStr. Text columns
			// are kept as they are, so in the sample in main column 2 is empty and browserName
			// becomes "".
			this.timeCreate		= StringUtil.DateStrtoLong(splits[0]);
			this.browserCode 	= StringUtil.IntStr(splits[1]);
			this.browserName	= splits[2];
			this.browserVer	= splits[3];
			
			this.osName		= splits[4];
			this.osCode	= StringUtil.IntStr(splits[5]);
			this.osVer		= splits[6];
			
			this.bannerId	= StringUtil.IntStr(splits[7]);
			
			this.ip				= StringUtil.LongStr(splits[8]);
			this.domain		= splits[9];
			this.path			= splits[10];
			this.clickorView	= StringUtil.IntStr(splits[11]);
			
			this.cookieCreate	= StringUtil.DateStrtoLong(splits[12]);
			// Column 13 is skipped and guid comes from column 14. Columns 15 to 19 are also
			// skipped before typeCode at 20.
			this.guid			= StringUtil.LongStr(splits[14]);
			
			this.typeCode		= StringUtil.IntStr(splits[20]);
			this.geographic		= StringUtil.IntStr(splits[21]);
			
			this.zoneID		= StringUtil.IntStr(splits[22]);
			this.campain	= StringUtil.IntStr(splits[23]);
			this.channelID		= StringUtil.IntStr(splits[24]);
			
			// Kept as text. The sample value in main has 31 digits, more than a long can hold,
			// which matches its BINARY type in the schema.
			this.transactionId 	= splits[25];
			this.bidId			= StringUtil.LongStr(splits[26]);
			// Column 27 is the last one read, and any later columns are ignored.
			this.screenSize		= splits[27];
			return true;
		}
		return false;
	}

	@Override
	public boolean offer(String line) {
		if(this.parse(line)){
			// Nested groups are added first and filled through chained append calls, each keyed by
			// its field-name constant.
			gr.addGroup(GROUP_TIME_GROUP)
					.append(PRIMITIVE_TIME_CREATE, this.timeCreate)
					.append(PRIMITIVE_COOKIE_CREATE, this.cookieCreate);
			
			gr.addGroup(GROUP_BROWSER_GROUP)
					.append(PRIMITIVE_BROWSER_CODE, this.browserCode)
					.append(PRIMITIVE_BROWSER_NAME, this.browserName)
					.append(PRIMITIVE_BROWSER_VER, this.browserVer);
			
			gr.addGroup(GROUP_OS_GROUP)
					.append(PRIMITIVE_OS_CODE, this.osCode)
					.append(PRIMITIVE_OS_NAME, this.osName)
					.append(PRIMITIVE_OS_VER, this.osVer);
			
			// Each add call picks the overload that matches the field's Java type: int for INT32,
			// long for INT64 and String for BINARY.
			gr.add(PRIMITIVE_BANNER_ID, this.bannerId);
			gr.add(PRIMITIVE_CAMPAIGN_ID, this.campain);
			gr.add(PRIMITIVE_ZONE_ID, this.zoneID);
			gr.add(PRIMITIVE_CHANNEL_ID, this.channelID);
			gr.add(PRIMITIVE_IP, this.ip);
			gr.add(PRIMITIVE_GUID, this.guid);
			gr.add(PRIMITIVE_DOMAIN, this.domain);
			gr.add(PRIMITIVE_PATH, this.path);
			
			// Only 1 maps to true; 0, -1 and every other value become false. In the sample, column
			// 11 is 0, so false is stored.
			if(this.clickorView == 1){
				gr.add(PRIMITIVE_CLICK_OR_VIEW, true);
			}else{
				gr.add(PRIMITIVE_CLICK_OR_VIEW, false);
			}
			
			gr.add(PRIMITIVE_TYPE_CODE, this.typeCode);
			gr.add(PRIMITIVE_GEO, this.geographic);
			gr.add(PRIMITIVE_TRANSACTION, this.transactionId);
			gr.add(PRIMITIVE_BID, this.bidId);
			gr.add(PRIMITIVE_SCREEN_SIZE, this.screenSize);
			
			return true;
		}
		return false;
	}
		
	/**
	 * Wraps an existing group, keeping the reference rather than a copy. The parse fields stay at
	 * their defaults (0 or null), so on such an instance only the group getters return record
	 * data.
	 */
	public AdnMobileLog(AdsGroup group){
		this.gr = group;
	}
	
	/**
	 * Group getters read value index 0 of each field and reach nested fields through index 0 of
	 * their group. They need the group to hold a record, as it does after a successful offer.
	 */
	public long getTimeCreate(){
		return this.gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_TIME_CREATE, 0);
	}			
			                  
	public int getBrowserCode(){
		return this.gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(PRIMITIVE_BROWSER_CODE	,0);
	}	
	public String getBrowserName(){
		return this.gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(PRIMITIVE_BROWSER_NAME, 0);
	}
	public String getBrowserVer(){
		return this.gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(PRIMITIVE_BROWSER_VER, 0);
	}
	
	public String getOsName(){
		return this.gr.getGroup(GROUP_OS_GROUP, 0).getString(PRIMITIVE_OS_NAME, 0);
	}
	public int getOsCode(){
		return this.gr.getGroup(GROUP_OS_GROUP, 0).getInteger(PRIMITIVE_OS_CODE, 0);
	}
	public String getOsVer(){
		return this.gr.getGroup(GROUP_OS_GROUP, 0).getString(PRIMITIVE_OS_VER, 0);
	}
	
	public int getBannerId(){
		return this.gr.getInteger(PRIMITIVE_BANNER_ID, 0);
	}
	
	/**
	 * Returns the IP as the long that LongStr produced from column 8, not as dotted text.
	 */
	public long getIp(){
		return this.gr.getLong(PRIMITIVE_IP, 0);
	}
	
	public String getDomain(){
		return this.gr.getString(PRIMITIVE_DOMAIN, 0);
	}
	
	public String getPath(){
		return this.gr.getString(PRIMITIVE_PATH, 0);
	}
	
	/**
	 * Returns the boolean that offer stored, which is true only when the source column was 1.
	 */
	public boolean isClickorView(){
		return this.gr.getBoolean(PRIMITIVE_CLICK_OR_VIEW, 0);
	}
	
	public long getCookieCreate(){
		return this.gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_COOKIE_CREATE, 0);
	}
	
	public long getGuid(){
		return this.gr.getLong(PRIMITIVE_GUID, 0);
	}
	
	public int getTypeCode(){
		return this.gr.getInteger(PRIMITIVE_TYPE_CODE, 0);
	}
	
	public int getGeographic(){
		return this.gr.getInteger(PRIMITIVE_GEO, 0);
	}
	
	public int getZoneID(){
		return this.gr.getInteger(PRIMITIVE_ZONE_ID, 0);
	}
	
	public int getCampainId(){
		return this.gr.getInteger(PRIMITIVE_CAMPAIGN_ID, 0);
	}
	
	public int getChannelID(){
		return this.gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}
	
	public String getTransactionId(){
		return this.gr.getString(PRIMITIVE_TRANSACTION, 0);
	}
	
	public long getBidId(){
		return this.gr.getLong(PRIMITIVE_BID, 0);
	}
	
	public String getScreenSize(){
		return this.gr.getString(PRIMITIVE_SCREEN_SIZE, 0);
	}
	
	/**
	 * Returns the live group, so changes a caller makes through it show up in this instance's
	 * getters.
	 */
	public AdsGroup getGr() {
		return gr;
	}
	
	@Override
	public AdsGroup returnGroup() {
		return this.gr;
	}
	
	/**
	 * Delegates to the group. The parse fields are not reset and keep the last parsed values.
	 */
	public void clear() {
		this.gr.clear();
	}
	
	@Override
	public String reFormat() {
		return null;
	}
	
	@Override
	public String printSchema() {
		// Prints the static schema, which is the same for every instance.
		return LOG_SCHEMA.toString();
	}	
	
	
	/**
	 * The Parse getters return values from the most recent successful parse, independent of the
	 * group. On an instance built from a group they return 0 or null.
	 */
	public long getTimeCreateParse() {
		return timeCreate;
	}

	public int getBrowserCodeParse() {
		return browserCode;
	}

	public String getBrowserNameParse() {
		return browserName;
	}

	public String getBrowserVerParse() {
		return browserVer;
	}

	public String getOsNameParse() {
		return osName;
	}

	public int getOsCodeParse() {
		return osCode;
	}

	public String getOsVerParse() {
		return osVer;
	}

	public int getBannerIdParse() {
		return bannerId;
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

	public boolean isClickorViewParse() {
		// Uses the same rule as offer: only 1 counts as true.
		if(clickorView != 1){
			return false;
		}else{
			return true;
		}
	}

	public long getCookieCreateParse() {
		return cookieCreate;
	}

	public long getGuidParse() {
		return guid;
	}

	public int getTypeCodeParse() {
		return typeCode;
	}

	public int getGeographicParse() {
		return geographic;
	}

	public int getZoneIDParse() {
		return zoneID;
	}

	public int getCampainIdParse() {
		return campain;
	}

	public int getChannelIDParse() {
		return channelID;
	}

	public String getTransactionIdParse() {
		return transactionId;
	}

	public long getBidIdParse() {
		return bidId;
	}

	public String getScreenSizeParse() {
		return screenSize;
	}

	/**
	 * Prints the schema, offers a sample line and prints values through the group getters. It then
	 * wraps the same group in a second instance and prints again to show the values read back from
	 * the group.
	 */
	public static void main(String[] args){
		System.out.println(AdnMobileLog.LOG_SCHEMA);
		
		// The sample has 31 tab-separated columns, enough to pass the length check. Columns 28 to
		// 30 are never read.
		String s = "2015-08-31 13:47:58\t1\t\t4.0\t\t1\t4.2\t2119\t3405803786\tm.soha.vn\t/xa-hoi/phut-trai-long-tai-tru-so-cap-cua-co-gai-rach-tay-quy-giua-duong-20150708075256279.htm\t0\t2015-08-04 09:32:43\t1\t1438655563712004242\t31\t8\t2015\t13\t47\t11\t4\t11728\t521\t-1\t1441003678956112946871218127482\t296654826\t480x800\t1441003542092\t19\t-1";
		AdnMobileLog adnLog = new AdnMobileLog();
		adnLog.offer(s);
		
		System.out.println("Guid "+adnLog.getGuid());
		System.out.println("IP "+adnLog.getIp());
		System.out.println("Domain "+adnLog.getDomain());
		System.out.println("Browser name "+adnLog.getBrowserName());
		System.out.println("Browser code "+adnLog.getBrowserCode());
		System.out.println("Os version "+adnLog.getOsVer());
		System.out.println("Banner Id "+adnLog.getBannerId());
		System.out.println("BidId "+adnLog.getBidId());
		System.out.println("TransactionId "+adnLog.getTransactionId());
		System.out.println("CampaignId "+adnLog.getCampainId());
		System.out.println("TimeCreate "+adnLog.getTimeCreate());
		System.out.println("CookieCreate "+adnLog.getCookieCreate());
		System.out.println("Geographic "+adnLog.getGeographic());
		System.out.println("BiId "+adnLog.getBidId());
		System.out.println("BiId "+adnLog.getScreenSize());
		
		System.out.println("------------");
		System.out.println("Offer obj success ");
		//Recreate object
		AdsGroup groupOne = adnLog.getGr();
		// logRe shares groupOne with adnLog, so its getters read the record that adnLog's offer
		// wrote. Its Parse getters, by contrast, would return defaults.
		AdnMobileLog logRe = new AdnMobileLog(groupOne);
		
		System.out.println("Guid "+logRe.getGuid());
		System.out.println("IP "+logRe.getIp());
		System.out.println("Domain "+logRe.getDomain());
		System.out.println("Browser name "+logRe.getBrowserName());
		System.out.println("Browser code "+logRe.getBrowserCode());
		System.out.println("Os version "+logRe.getOsVer());
		System.out.println("Banner Id "+logRe.getBannerId());
		System.out.println("BidId "+logRe.getBidId());
		System.out.println("TransactionId "+logRe.getTransactionId());
		System.out.println("CampaignId "+logRe.getCampainId());
		System.out.println("TimeCreate "+logRe.getTimeCreate());
		System.out.println("CookieCreate "+logRe.getCookieCreate());
		System.out.println("Geographic "+logRe.getGeographic());
		System.out.println("BiId "+logRe.getBidId());
		
		// isClickorView is true only when column 11 was parsed as 1; in the sample that column
		// holds 0.
		if(logRe.isClickorView()){
			System.out.println("This is click action");
		}else{
			System.out.println("This is view action");
		}
	}	
}
