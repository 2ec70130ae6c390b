/*
 * Defines a Parquet schema for tab-separated ad log lines and maps each line into an AdsGroup
 * record and back. The static initializer builds the schema once. offer splits a line, converts
 * selected columns with StringUtil and appends them into the group held in gr. The getters then
 * read values back from that group at index 0, not from the instance fields. A second constructor
 * wraps an existing AdsGroup so the same getters can read a record without parsing, and main
 * exercises both paths on a sample line.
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

public class AdnLogVersion2 extends AdsLog {
	

	private static final String ADN_SCHEMA_NAME = "AdnLog";
	/**
	 * Assigned once in the static block below and shared by every instance, by getParquetSchema
	 * and by printSchema.
	 */
	private final static MessageType ADNLOG_NEWVERSION_SCHEMA ;
	private final static String GROUP_TIME_GROUP = "time_group";
	private final static String PRIMITIVE_TIME_CREATE = "time_create";
	private final static String PRIMITIVE_COOKIE_CREATE = "cookie_create";
	private final static String GROUP_BROWSER_GROUP = "browser_group";
	private final static String PRIMITIVE_BROWSER_CODE = "browser_code";
	private final static String PRIMITIVE_BROWSER_VER = "browser_ver";
	private final static String PRIMITIVE_BROWSER_NAME = "browser_name";
	private final static String GROUP_OS_GROUP = "os_group";
	private final static String PRIMITIVE_OS_CODE = "os_code";
	private final static String PRIMITIVE_OS_VER = "os_ver";
	private final static String PRIMITIVE_OS_NAME = "os_name";
	private final static String PRIMITIVE_BANNER_ID = "bannerId";
	private final static String PRIMITIVE_CAMPAIGN_ID = "campaignId";
	private final static String PRIMITIVE_ZONE_ID = "zoneId";
	private final static String PRIMITIVE_CHANNEL_ID = "channelId";
	private final static String PRIMITIVE_IP = "ip";
	private final static String PRIMITIVE_GUID = "guid";
	private final static String PRIMITIVE_DOMAIN = "domain";
	private final static String PRIMITIVE_PATH = "path";
	private final static String PRIMITIVE_CLICK_OR_VIEW = "click_or_view";
	private final static String PRIMITIVE_TYPE_CODE = "type_code";
	private final static String PRIMITIVE_GEO = "geo";
	private final static String PRIMITIVE_TRANSACTION = "transactionId";
	private final static String PRIMITIVE_BID = "bidId";
	private final static String PRIMITIVE_PRODUCT_TYPE = "product_type";
	
	static {
		// Every group and leaf is OPTIONAL, so a record may omit any of them. The time group holds
		// two INT64 leaves, which offer fills from StringUtil.DateStrtoLong.
		GroupType timeGroup = new GroupType(Type.Repetition.OPTIONAL,GROUP_TIME_GROUP, new Type[]{
				new  PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_TIME_CREATE),
				new  PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_COOKIE_CREATE)});
		
		GroupType browserGroup = new GroupType(Type.Repetition.OPTIONAL, GROUP_BROWSER_GROUP, new Type[]{
				new  PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_BROWSER_CODE),
				new  PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_BROWSER_VER),
				new  PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_BROWSER_NAME)});
		
		GroupType osGroup= new GroupType(Type.Repetition.OPTIONAL, GROUP_OS_GROUP,new Type[]{
				new  PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_OS_CODE),
				new  PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_OS_VER),
				new  PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_OS_NAME)});
		
		// Top-level leaves sit beside the three groups. ip, guid and bidId are INT64, domain, path
		// and transactionId are BINARY, and click_or_view is BOOLEAN.
		PrimitiveType bannerId= new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32,PRIMITIVE_BANNER_ID);
		PrimitiveType zoneId= new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32,PRIMITIVE_ZONE_ID);
		PrimitiveType campaignId= new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32,PRIMITIVE_CAMPAIGN_ID);
		PrimitiveType channelId= new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32,PRIMITIVE_CHANNEL_ID);
		PrimitiveType ip= new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT64,PRIMITIVE_IP);
		PrimitiveType guid = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT64,PRIMITIVE_GUID);
		PrimitiveType domain = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.BINARY,PRIMITIVE_DOMAIN);
		PrimitiveType path = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.BINARY,PRIMITIVE_PATH);
		PrimitiveType clickOrView = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.BOOLEAN,PRIMITIVE_CLICK_OR_VIEW);
		PrimitiveType typeCode= new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32,PRIMITIVE_TYPE_CODE);
		PrimitiveType geo = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32,PRIMITIVE_GEO);
		PrimitiveType transactionId = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.BINARY,PRIMITIVE_TRANSACTION);
		PrimitiveType bidId =new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT64,PRIMITIVE_BID);
		PrimitiveType productType = new PrimitiveType(Type.Repetition.OPTIONAL, PrimitiveTypeName.INT32,PRIMITIVE_PRODUCT_TYPE);
		
		// The order of additions sets the field order of the message type. offer and the getters
		// address fields by name, not by position.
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
		listType.add(productType);
		
		ADNLOG_NEWVERSION_SCHEMA = new MessageType(ADN_SCHEMA_NAME,listType);
	}
	public static MessageType getParquetSchema() {
		return ADNLOG_NEWVERSION_SCHEMA;
	}
	/**
	 * Staging copies of the last line passed to offer. No getter reads these; every getter reads
	 * from gr.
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
	/**
	 * offer never assigns this, so every record it builds gets product_type 0.
	 */
	private int productType = 0;
	/**
	 * The record that offer writes into and every getter reads from. getGr and returnGroup both
	 * hand out this same object.
	 */
	private AdsGroup gr = null;
	
	/**
	 * Binds a new empty group to the shared schema, ready for offer.
	 */
	public AdnLogVersion2() {
		gr = new AdsGroup(ADNLOG_NEWVERSION_SCHEMA);

	}	
	@Override
	public boolean offer(String line) {
		// String.split drops trailing empty strings, so a line whose last columns are empty yields
		// fewer elements and can fail the length check. A null line throws before any check.
		String[] splits  = line.split("\t");
		// fields up to index 26 are required
		if(splits!= null && splits.length > 26) {
			// The check needs 27 or more elements. For example, 27 columns pass, while 26 return
			// false and leave gr untouched. Columns 13 and 15 to 19 are skipped, and anything past
			// 26 is ignored.
			timeCreate = StringUtil.DateStrtoLong(splits[0]);
			browserCode = StringUtil.IntStr(splits[1]);
			browserName = splits[2];
			browserVer = splits[3];
			osName = splits[4];
			osCode = StringUtil.IntStr(splits[5]);
			osVer = splits[6];
			bannerId = StringUtil.IntStr(splits[7]);
			ip = StringUtil.LongStr(splits[8]);
			domain = splits[9];
			path = splits[10];
			clickorView = StringUtil.IntStr(splits[11]);
			cookieCreate = StringUtil.DateStrtoLong(splits[12]);
			guid = StringUtil.LongStr(splits[14]);
			typeCode = StringUtil.IntStr(splits[20]);
			geographic = StringUtil.IntStr(splits[21]);
			zoneID = StringUtil.IntStr(splits[22]);
			campain = StringUtil.IntStr(splits[23]);
			channelID = StringUtil.IntStr(splits[24]);
			transactionId = splits[25];
			bidId = StringUtil.LongStr(splits[26]);
			

			// Each call appends a fresh nested group and fresh values to gr without clearing it
			// first, while the getters read occurrence 0. addGroup places the leaves under their
			// group name.
			gr.addGroup(GROUP_TIME_GROUP).append(PRIMITIVE_TIME_CREATE,timeCreate).append(PRIMITIVE_COOKIE_CREATE, cookieCreate);
			gr.addGroup(GROUP_BROWSER_GROUP).append(PRIMITIVE_BROWSER_CODE, browserCode).append(PRIMITIVE_BROWSER_NAME, browserName).append(PRIMITIVE_BROWSER_VER, browserVer);
			gr.addGroup(GROUP_OS_GROUP).append(PRIMITIVE_OS_CODE, osCode).append(PRIMITIVE_OS_NAME, osName).append(PRIMITIVE_OS_VER, osVer);
			gr.add(PRIMITIVE_BANNER_ID, bannerId);
			gr.add(PRIMITIVE_CAMPAIGN_ID, campain);
			gr.add(PRIMITIVE_ZONE_ID, zoneID);
			gr.add(PRIMITIVE_CHANNEL_ID, channelID);
			gr.add(PRIMITIVE_IP, ip);
			gr.add(PRIMITIVE_GUID, guid);
			gr.add(PRIMITIVE_DOMAIN, domain);
			gr.add(PRIMITIVE_PATH, path);
			// Only the value 1 becomes true; 0, -1 or any other integer stores false.
			if(clickorView == 1) {
				gr.add(PRIMITIVE_CLICK_OR_VIEW, true);
			} else {
				gr.add(PRIMITIVE_CLICK_OR_VIEW, false);
			}
			gr.add(PRIMITIVE_TYPE_CODE, typeCode);
			gr.add(PRIMITIVE_GEO,geographic);
			gr.add(PRIMITIVE_TRANSACTION, transactionId);
			gr.add(PRIMITIVE_BID, bidId);
			gr.add(PRIMITIVE_PRODUCT_TYPE, productType);
			return true;
		}
		return false;
	}
	
	/**
	 * Wraps an already built group, such as one from getGr, so the getters can read it without
	 * calling offer.
	 */
	public AdnLogVersion2(AdsGroup group) {
		gr = group;
	}
	/**
	 * A nested leaf is reached by taking occurrence 0 of its group and then occurrence 0 of the
	 * leaf inside it.
	 */
	public long getTimeCreate() {
		return gr.getGroup(GROUP_TIME_GROUP,0).getLong(PRIMITIVE_TIME_CREATE,0); 
	}
	public int getBrowserCode() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(PRIMITIVE_BROWSER_CODE, 0);
	}
	public String getBrowserName() {
		return gr.getGroup(GROUP_BROWSER_GROUP,0).getString(PRIMITIVE_BROWSER_NAME, 0);
	}
	public String getBrowserVer() {
		return gr.getGroup(GROUP_BROWSER_GROUP,0).getString(PRIMITIVE_BROWSER_VER,0);
	}
	public String getOsName() {
		return gr.getGroup(GROUP_OS_GROUP,0).getString(PRIMITIVE_OS_NAME, 0);
	}
	public int getOsCode() {
		return gr.getGroup(GROUP_OS_GROUP,0).getInteger(PRIMITIVE_OS_CODE, 0);
	}
	public String getOsVer() {
		return gr.getGroup(GROUP_OS_GROUP,0).getString(PRIMITIVE_OS_VER, 0);
	}
	/**
	 * Top-level leaves are read straight from gr at index 0.
	 */
	public int getBannerId() {
		return gr.getInteger(PRIMITIVE_BANNER_ID, 0);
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
	
	/**
	 * Returns the boolean stored by offer, which is true only when column 11 parsed to 1.
	 */
	public boolean isClickorView() {
		return gr.getBoolean(PRIMITIVE_CLICK_OR_VIEW, 0);
	}
	public long getCookieCreate() {
		return gr.getGroup(GROUP_TIME_GROUP,0).getLong(PRIMITIVE_COOKIE_CREATE,0);
	}
	public long getGuid() {
		return gr.getLong(PRIMITIVE_GUID, 0);
	}
	public int getTypeCode() {
		return gr.getInteger(PRIMITIVE_TYPE_CODE, 0);
	}
	public int getGeographic() {
		return gr.getInteger(PRIMITIVE_GEO, 0);
	}
	public int getZoneID() {
		return gr.getInteger(PRIMITIVE_ZONE_ID, 0);
	}
	public int getCampainId() {
		return gr.getInteger(PRIMITIVE_CAMPAIGN_ID, 0);
	}
	public int getChannelID() {
		return gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}
	public String getTransactionId() {
		return gr.getString(PRIMITIVE_TRANSACTION, 0);
	}
	public long getBidId() {
		return gr.getLong(PRIMITIVE_BID, 0);
	}
	
	public int getProductType() {
		return gr.getInteger(PRIMITIVE_PRODUCT_TYPE, 0);
	}
	public AdsGroup getGr() {
		return gr;
	}
	@Override
	public AdsGroup returnGroup() {
		return this.gr;
	}
	/**
	 * Delegates to AdsGroup.clear on the shared group, which is the same object that getGr and
	 * returnGroup return.
	 */
	public void clear(){
		gr.clear();
	}
	@Override
	public String reFormat() {
		return null;
	}
	@Override
	public String printSchema() {
		// Returns the text form of the shared static schema, the same text main prints first.
		return ADNLOG_NEWVERSION_SCHEMA.toString();
	
	}
	
	/**
	 * Parses one sample line, then reads it back through a second instance built on the same group
	 * to check the round trip through the getters.
	 */
	public  static void main(String[] args) {
		System.out.println(getParquetSchema());
		// The sample has 28 tab-separated columns, indices 0 to 27, so it passes the length check
		// in offer. Column 27 is ignored.
		String s = "2014-12-11 00:59:15\t12\t\t0\t\t5\t \t6491\t3405803786\tsoha.vn\t/the-thao/hlv-toshiya-miura-dt-viet-nam-co-the-bi-loai-20141210194514304.htm\t0\t2014-07-11 10:45:39\t1\t1394636752885429181\t11\t12\t2014\t0\t59\t11\t4\t10061\t1535\t-1\t14182343551926668158411399743927\t665331894\t1418234353879";
		AdnLogVersion2 adnLog = new AdnLogVersion2();
		adnLog.offer(s);
		System.out.println("Offer obj success ");
		AdsGroup groupOne = adnLog.getGr();
		// This instance never calls offer, so its staging fields stay unset and every printed
		// value comes from the shared group.
		AdnLogVersion2 logRe = new AdnLogVersion2(groupOne);
		System.out.println("Guid " + logRe.getGuid());
		System.out.println("IP " + logRe.getIp());
		System.out.println("Domain " + logRe.getDomain());
		System.out.println("Browser name " + logRe.getBrowserName());
		System.out.println("Browser code "+ logRe.getBrowserCode());
		System.out.println("Os version " + logRe.getOsVer());
		System.out.println("Banner Id " + logRe.getBannerId());
		System.out.println("BidId " + logRe.getBidId());
		System.out.println("TransactionId " + logRe.getTransactionId());
		System.out.println("CampaignId " + logRe.getCampainId());
		System.out.println("TimeCreate " + logRe.getTimeCreate());
		System.out.println("CookieCreate " + logRe.getCookieCreate());
		System.out.println("Geographic " + logRe.getGeographic());
		
		// In the sample, column 11 is 0, so the stored boolean is false and the view message
		// prints.
		if(logRe.isClickorView()) {
			System.out.println("This is click action");
		} else {
			System.out.println("This is view action");
		}
	}
	
	@Override
	public boolean parse(String line) {
		return false;
	}
	
}
