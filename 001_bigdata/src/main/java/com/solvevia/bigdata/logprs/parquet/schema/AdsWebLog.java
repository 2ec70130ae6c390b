/*
 * Turns one tab-separated ad web log line into a record for a fixed Parquet schema, and reads such
 * records back. A static initializer builds the shared MessageType once: a time group, a browser
 * group, an OS group and thirteen flat columns, all optional. parse splits a line into instance
 * fields, and offer calls parse and, on success, copies those fields into the AdsGroup held in gr.
 * The getters ending in Parse return the fields from the last parse. The plain getters read values
 * back out of gr, which also works for a group passed to the second constructor.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import com.solvevia.bigdata.logprs.uitl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import parquet.schema.GroupType;
import parquet.schema.MessageType;
import parquet.schema.PrimitiveType;
import parquet.schema.Type;
import parquet.schema.Type.Repetition;

public class AdsWebLog extends AdsLog {
	
	/**
	 * Fields holding the values from the most recent successful parse. The *Parse getters read
	 * them, and offer copies them into gr.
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
	private int productType;
	private int geographic;
	private int zoneID;
	private int campainId;
	private int channelID;
	private long pageloadId;
	private int eId;
	
	public static MessageType getParquetSchema(){
		return ADSWEB_SCHEMA;
	}
	//-----------------Message type------------------------
	//message info of AdsLog
	private final static String ADSWEB_SCHEMA_NAME="AdnLog";
	/**
	 * Built once in the static initializer and shared by every instance, so each record this class
	 * writes has the same column layout.
	 */
	private final static MessageType ADSWEB_SCHEMA;
	
	private final static String GROUP_TIME_GROUP="time_group";
	private final static String PRIMITIVE_TIME_CREATE = "time_create";
	private final static String PRIMITIVE_COOKIE_CREATE = "cookie_create";
	
	private final static String GROUP_BROWSER_GROUP="browser_group";
	private final static String PRIMITIVE_BROWSER_CODE = "browser_code";
	private final static String PRIMITIVE_BROWSER_VER = "browser_ver";
	private final static String PRIMITIVE_BROWSER_NAME = "browser_name";
	
	private final static String GROUP_OS_GROUP="os_group";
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
	
	
	private final static String PRIMITIVE_GEO = "geo";
	private final static String PRIMITIVE_PRODUCT_TYPE = "product_type";
	private final static String PRIMITIVE_PAGE_LOADID = "pageloadid";
	private final static String PRIMITIVE_EID = "eid";
	
	
	static {
		
		// Each nested group is OPTIONAL, and so is every column inside it. Timestamps are INT64,
		// codes are INT32 and free text is BINARY.
		GroupType timeGroup = new GroupType(Repetition.OPTIONAL, GROUP_TIME_GROUP,
				new PrimitiveType(Repetition.OPTIONAL,
						PrimitiveType.PrimitiveTypeName.INT64, PRIMITIVE_TIME_CREATE),
				new PrimitiveType(Repetition.OPTIONAL,
						PrimitiveType.PrimitiveTypeName.INT64, PRIMITIVE_COOKIE_CREATE));
		
		GroupType browserGroup = new GroupType(Repetition.OPTIONAL, GROUP_BROWSER_GROUP,
				new PrimitiveType(Repetition.OPTIONAL,
						PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_BROWSER_CODE),
				new PrimitiveType(Repetition.OPTIONAL,
						PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_BROWSER_VER),
				new PrimitiveType(Repetition.OPTIONAL,
						PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_BROWSER_NAME)				
				);
		
		GroupType osGroup = new GroupType(Repetition.OPTIONAL, GROUP_OS_GROUP,
				new PrimitiveType(Repetition.OPTIONAL,
						PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_OS_CODE),
				new PrimitiveType(Repetition.OPTIONAL,
						PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_OS_VER),
				new PrimitiveType(Repetition.OPTIONAL,
						PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_OS_NAME)
				);
		
		PrimitiveType bannerId = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_BANNER_ID);
		
		PrimitiveType zoneId = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_ZONE_ID);
		
		PrimitiveType campaignId = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_CAMPAIGN_ID);
		
		PrimitiveType channelId = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_CHANNEL_ID);
		
		// INT64 rather than INT32 because the parsed ip is a long. The sample value 3405803786 in
		// main is larger than 2147483647.
		PrimitiveType ip = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT64, PRIMITIVE_IP);
		
		PrimitiveType guid = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT64, PRIMITIVE_GUID);
		
		PrimitiveType domain = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_DOMAIN);
		
		PrimitiveType path = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BINARY, PRIMITIVE_PATH);
		
		// Stored as BOOLEAN even though the parsed field is an int; offer collapses the int to
		// true or false.
		PrimitiveType clickOrView = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.BOOLEAN, PRIMITIVE_CLICK_OR_VIEW);
		
		PrimitiveType geo = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_GEO);
		
		PrimitiveType productType = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_PRODUCT_TYPE);
	
		PrimitiveType eId = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT32, PRIMITIVE_EID);
		
		PrimitiveType pageloadId = new PrimitiveType(Repetition.OPTIONAL,
				PrimitiveType.PrimitiveTypeName.INT64, PRIMITIVE_PAGE_LOADID);
		
		// The order of this list sets the order of the top-level fields in the schema: 16 entries,
		// of which 3 are groups and 13 are primitives.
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
		listType.add(geo);
		listType.add(productType);
		listType.add(eId);
		listType.add(pageloadId);
		
		ADSWEB_SCHEMA = new MessageType(ADSWEB_SCHEMA_NAME,listType);
	}
	
	
	
	//-------------------Data Record-----------------------
	private AdsGroup gr = null;

	/**
	 * Starts with an empty AdsGroup bound to the shared schema, ready for offer to fill.
	 */
	public AdsWebLog() {
		gr = new AdsGroup(ADSWEB_SCHEMA);
	}
	
	
	/**
	 * Fills the fields from fixed tab positions. Indices 13, 15 to 19 and 25 are never read. On a
	 * false return no field is assigned, so the Parse getters still show the previous line.
	 */
	@Override
	public boolean parse(String line){
		// String.split drops trailing empty strings, so a line whose last columns are empty yields
		// fewer pieces and fails the length check below.
		String[]splits = line.split("\t");
		if(splits==null) return false;
		// More than 27 pieces means at least 28, which is enough for index 27, the highest one
		// read.
		if (splits.length>27){
			timeCreate = StringUtil.DateStrtoLong(splits[0]);
			browserCode = StringUtil.IntStr(splits[1]);
			browserName = splits[2];
			browserVer = splits[3];
			osName=splits[4];
			osCode=StringUtil.IntStr(splits[5]);
			osVer=splits[6];
			bannerId=StringUtil.IntStr(splits[7]);
			ip=StringUtil.LongStr(splits[8]);
			domain=splits[9];
			path=splits[10];
			clickorView=StringUtil.IntStr(splits[11]);
			cookieCreate=StringUtil.DateStrtoLong(splits[12]);
			// guid comes from index 14; index 13 is skipped.
			guid=StringUtil.LongStr(splits[14]);
			// Indices 15 to 19 are skipped, and the remaining IDs follow from 20 onward.
			productType=StringUtil.IntStr(splits[20]);
			geographic=StringUtil.IntStr(splits[21]);
			zoneID=StringUtil.IntStr(splits[22]);
			campainId=StringUtil.IntStr(splits[23]);
			channelID=StringUtil.IntStr(splits[24]);
			// Index 25 is skipped; pageloadId is index 26.
			pageloadId=StringUtil.LongStr(splits[26]);
			// the last field is either "eid|..." or a bare eid
			String[] infoData=splits[27].split("\\|");
			// "309|x" gives two pieces, so eId comes from "309". "309" gives one piece, so the
			// whole text is used. "309|" also gives one piece because the trailing empty string is
			// dropped, so "309|" itself goes to IntStr.
			if(infoData.length>1){
				eId=StringUtil.IntStr(infoData[0]);
			}
			else{
				eId=StringUtil.IntStr(splits[27]);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean offer(String line) {
		
		// Parsing comes first, so a rejected line adds nothing to gr.
		if (this.parse(line))
		{
			// Each addGroup call creates a nested group under gr, and the chained appends fill its
			// columns by name.
			gr.addGroup(GROUP_TIME_GROUP).append(PRIMITIVE_TIME_CREATE, timeCreate).append(PRIMITIVE_COOKIE_CREATE, cookieCreate);
			gr.addGroup(GROUP_BROWSER_GROUP).append(PRIMITIVE_BROWSER_CODE, browserCode)
			.append(PRIMITIVE_BROWSER_NAME,browserName)
			.append(PRIMITIVE_BROWSER_VER,browserVer);
			gr.addGroup(GROUP_OS_GROUP).append(PRIMITIVE_OS_CODE, osCode)
			.append(PRIMITIVE_OS_NAME, osName)
			.append(PRIMITIVE_OS_VER, osVer);
			gr.add(PRIMITIVE_BANNER_ID, bannerId);
			gr.add(PRIMITIVE_CAMPAIGN_ID, campainId);
			gr.add(PRIMITIVE_ZONE_ID, zoneID);
			gr.add(PRIMITIVE_CHANNEL_ID, channelID);
			gr.add(PRIMITIVE_IP, ip);
			gr.add(PRIMITIVE_GUID, guid);
			gr.add(PRIMITIVE_DOMAIN, domain);
			gr.add(PRIMITIVE_PATH, path);
			//if click then true
			if(clickorView==1){
				gr.add(PRIMITIVE_CLICK_OR_VIEW, true);
			}else{
				gr.add(PRIMITIVE_CLICK_OR_VIEW, false);
			}
			// These columns are added by name, in an order that differs from the schema list; each
			// value is looked up again by the same name when it is read.
			gr.add(PRIMITIVE_GEO, geographic);
			gr.add(PRIMITIVE_PRODUCT_TYPE, productType);
			gr.add(PRIMITIVE_EID, eId);
			gr.add(PRIMITIVE_PAGE_LOADID, pageloadId);
			return true;
		}
		else
			return false;
		
	}
	
	//wraps an existing group so its fields can be read back
	public AdsWebLog(AdsGroup group) {
		// No parse happens here, so the Parse getters return 0 or null until parse or offer is
		// called.
		gr = group;
	}
	/**
	 * The getters from here down to getProductTypeParse read the instance fields, not gr.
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
	/**
	 * Uses the same rule as offer: only 1 counts as a click, and 0, 2 or -1 count as a view.
	 */
	public boolean isClickorViewParse() {
		if(clickorView!=1)
			return false;
		else
			return true;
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
	public int getZoneIDParse() {
		return zoneID;
	}
	public int getCampainIdParse() {
		return campainId;
	}
	public int getEIdParse() {
		return eId;
	}
	public long getPageLoadIdParse() {
		return pageloadId;
	}
	public int getChannelIDParse() {
		return channelID;
	}
	/**
	 * Returns the raw parsed int, which may be a value other than 0 or 1.
	 */
	public int getClickorViewParse() {
		return clickorView;
	}
	
	public int getProductTypeParse() {
		return productType;
	}
	/**
	 * The getters from here on read from gr at index 0, meaning the first value stored under each
	 * name. Grouped columns go through the nested group first.
	 */
	public long getTimeCreate() {
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_TIME_CREATE, 0);
	}
	public int getBrowserCode() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(PRIMITIVE_BROWSER_CODE, 0);
	}
	public String getBrowserName() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(PRIMITIVE_BROWSER_NAME, 0);
	}
	public String getBrowserVer() {
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(PRIMITIVE_BROWSER_VER, 0);
	}
	public String getOsName() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getString(PRIMITIVE_OS_NAME, 0);
	}
	public int getOsCode() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getInteger(PRIMITIVE_OS_CODE, 0);
	}
	public String getOsVer() {
		return gr.getGroup(GROUP_OS_GROUP, 0).getString(PRIMITIVE_OS_VER, 0);
	}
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
	 * Reads the boolean that offer stored, not the raw int from the log line.
	 */
	public boolean isClickorView() {
		return gr.getBoolean(PRIMITIVE_CLICK_OR_VIEW, 0);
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
	public int getZoneID() {
		return gr.getInteger(PRIMITIVE_ZONE_ID, 0);
	}
	public int getCampainId() {
		return gr.getInteger(PRIMITIVE_CAMPAIGN_ID, 0);
	}
	public int getEId() {
		return gr.getInteger(PRIMITIVE_EID, 0);
	}
	public long getPageLoadId() {
		return gr.getLong(PRIMITIVE_PAGE_LOADID, 0);
	}
	public int getChannelID() {
		return gr.getInteger(PRIMITIVE_CHANNEL_ID, 0);
	}

	/**
	 * Returns the same AdsGroup that offer fills. Passing it to the second constructor gives read
	 * access through the plain getters.
	 */
	public AdsGroup getGr() {
		return gr;
	}
	public static String getWebSchemaName() {
		return ADSWEB_SCHEMA_NAME;
	}
	/**
	 * Returns the same schema object as getParquetSchema.
	 */
	public static MessageType getWebLogSchema() {
		return ADSWEB_SCHEMA;
	}
	/**
	 * Converts the stored boolean back to 1 or 0. A log value of 2 was stored as false, so it
	 * comes back as 0, not 2.
	 */
	public int getClickorView() {
		return gr.getBoolean(PRIMITIVE_CLICK_OR_VIEW, 0) ? 1 : 0;
	}
	public int getProductType() {
		return gr.getInteger(PRIMITIVE_PRODUCT_TYPE, 0);
	}
	/**
	 * Returns the same object as getGr.
	 */
	@Override
	public AdsGroup returnGroup() {
		return gr;
	}
	/**
	 * Delegates to gr. offer itself never clears gr, so any reset between records happens only
	 * through this call.
	 */
	public void clear() {
		gr.clear();
		
	}
	@Override
	public String reFormat() {
		return null;
	}
	/**
	 * Prints the text form of the shared schema, so every instance returns the same text.
	 */
	@Override
	public String printSchema(){
		return ADSWEB_SCHEMA.toString();
	}
	/**
	 * Runs one round trip: it prints the schema, parses a sample line, prints the parsed fields,
	 * then wraps the filled group and prints the same fields read back.
	 */
	public static void main(String args []){
		System.out.println(ADSWEB_SCHEMA);
		// The sample has 28 tab-separated pieces, just enough to pass parse. In it, index 11 is 0
		// (a view), index 20 is product type 30, index 21 is geo 52, index 26 is page load id
		// 1431678911999, and index 27 is the bare eid 309.
		String s="2015-05-15 15:35:16\t4\tChrome\t41.0.2272.\tWindows\t1\t6.1\t327750\t3405803786\tnews.example\t/tin-tuc/15-05-2015/sample-article/10/297821/\t0\t2014-11-13 08:30:41\t1\t1415842241193424681\t15\t5\t2015\t15\t35\t30\t52\t6785\t1063019\t-1\t143167891603655141156190433913377\t1431678911999\t309";
		
		AdsWebLog adnLog = new AdsWebLog();
		adnLog.offer(s);
		System.out.println("Guid "+adnLog.getGuidParse());
		System.out.println("IP "+adnLog.getIpParse());
		System.out.println("Domain "+adnLog.getDomainParse());
		System.out.println("Browser name "+adnLog.getBrowserNameParse());
		System.out.println("Browser code "+adnLog.getBrowserCodeParse());
		System.out.println("Os version "+adnLog.getOsVerParse());
		System.out.println("Banner Id "+adnLog.getBannerIdParse());
		System.out.println("CampaignId "+adnLog.getCampainIdParse());
		System.out.println("TimeCreate "+adnLog.getTimeCreateParse());
		System.out.println("CookieCreate "+adnLog.getCookieCreateParse());
		System.out.println("Geographic "+adnLog.getGeographicParse());
		System.out.println("Product type "+adnLog.getProductTypeParse());
		System.out.println("Page Load Id "+adnLog.getPageLoadIdParse());
		System.out.println("EId "+adnLog.getEIdParse());
		
		
		System.out.println("------------------");
		System.out.println("Offer obj success ");
		// The group filled by offer is reused as is, so the second printout shows what the record
		// holds, not what the instance fields hold.
		AdsGroup groupOne = adnLog.getGr();
		AdsWebLog logRe = new AdsWebLog(groupOne);
		System.out.println("Guid "+logRe.getGuid());
		System.out.println("IP "+logRe.getIp());
		System.out.println("Domain "+logRe.getDomain());
		System.out.println("Browser name "+logRe.getBrowserName());
		System.out.println("Browser code "+logRe.getBrowserCode());
		System.out.println("Os version "+logRe.getOsVer());
		System.out.println("Banner Id "+logRe.getBannerId());
		System.out.println("CampaignId "+logRe.getCampainId());
		System.out.println("TimeCreate "+logRe.getTimeCreate());
		System.out.println("CookieCreate "+logRe.getCookieCreate());
		System.out.println("Geographic "+logRe.getGeographic());
		System.out.println("Product type "+logRe.getProductType());
		System.out.println("Page Load Id "+logRe.getPageLoadId());
		System.out.println("EId "+logRe.getEId());
		if(logRe.isClickorView())
			System.out.println("This is click action");
		else
			System.out.println("This is view action");
	}
}
