/*
 * Turns one tab-separated retargeting log line into a record of a fixed Parquet schema, and reads
 * that record back. The static block builds the schema once. It is a message with three optional
 * groups (time, browser, OS) and eight optional top-level primitives. offer calls parse, which
 * splits the line into plain fields, then appends those values by field name into the AdsGroup
 * held in gr. Getters ending in Parse return the plain fields from the latest successful parse.
 * The other getters read the first value stored under each name in gr, so they also work on a
 * group passed to the second constructor.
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

public class RetargetingLog extends AdsLog
{
	/**
	 * The same name is used for the MessageType and is returned by getWebSchemaName.
	 */
	private static final String RETARGETINGLOG_SCHEMA_NAME = "RetargetingLog";
	/**
	 * Assigned exactly once in the static block and shared by every instance, so all records
	 * written by this class use one schema object.
	 */
	private static final MessageType RETARGETINGLOG_SCHEMA;

	/**
	 * These strings name fields both in the schema and in the append, add and get calls. A name
	 * must stay identical in all those places, because values are looked up by string, not by
	 * position.
	 */
	private static final String GROUP_TIME_GROUP = "time_group";
	private static final String PRIMITIVE_TIME_CREATE = "time_create";
	private static final String PRIMITIVE_COOKIE_CREATE = "cookie_create";

	private static final String GROUP_BROWSER_GROUP = "browser_group";
	private static final String PRIMITIVE_BROWSER_CODE = "browser_code";
	private static final String PRIMITIVE_BROWSER_VER = "browser_ver";
	private static final String PRIMITIVE_BROWSER_NAME = "browser_name";

	private static final String GROUP_OS_GROUP = "os_group";
	private static final String PRIMITIVE_OS_CODE = "os_code";
	private static final String PRIMITIVE_OS_VER = "os_ver";
	private static final String PRIMITIVE_OS_NAME = "os_name";

	private static final String PRIMITIVE_IP = "ip";
	private static final String PRIMITIVE_GUID = "guid";
	private static final String PRIMITIVE_DOMAIN = "domain";
	private static final String PRIMITIVE_PATH = "path";
	private static final String PRIMITIVE_REFERENCE = "refer";
	private static final String PRIMITIVE_REQUEST_ID = "request_id";
	private static final String PRIMITIVE_TRACKING_CODE = "tracking_code_id";
	private static final String PRIMITIVE_ACTION_ID = "ac_id";
	
	/**
	 * These fields hold the result of the most recent successful parse. clear() does not reset
	 * them, since it only clears gr.
	 */
	private long timeCreate;
	private int browserCode;
	private String browserName;
	private String browserVer;
	private String osName;
	private int osCode;
	private String osVer;
	/**
	 * Kept as a long to match the INT64 column. The sample value 3405832714 in main is larger than
	 * the int maximum of 2147483647.
	 */
	private long ip;
	private String domain;
	private String path;
	private long cookieCreate;
	private long guid;
	private String refer;
	private String requestId;
	private long trackingCodeId;
	private int actionId;
	
	public static MessageType getParquetSchema()
	{
		return RETARGETINGLOG_SCHEMA;
	}
	
	/**
	 * Starts as null, but both constructors replace it before any other method can run.
	 */
	private AdsGroup gr = null;
	
	static
	{
		// The child order here sets the column order inside each group. For example, the browser
		// group is code, ver, name, while offer appends by name.
		GroupType timeGroup = new GroupType(Repetition.OPTIONAL, GROUP_TIME_GROUP, new PrimitiveType[] {
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_TIME_CREATE),
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_COOKIE_CREATE)
		});
		
		GroupType browserGroup = new GroupType(Repetition.OPTIONAL, GROUP_BROWSER_GROUP, new PrimitiveType[] {
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_BROWSER_CODE),
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_BROWSER_VER),
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_BROWSER_NAME)
		});
		
		GroupType osGroup = new GroupType(Repetition.OPTIONAL, GROUP_OS_GROUP, new PrimitiveType[] {
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_OS_CODE),
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_OS_VER),
				new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_OS_NAME)
		});
		
		PrimitiveType ip = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_IP);
		PrimitiveType guid = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_GUID);
		PrimitiveType domain = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_DOMAIN);
		PrimitiveType path = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_PATH);
		PrimitiveType refer = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_REFERENCE);
		PrimitiveType requestId = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.BINARY, PRIMITIVE_REQUEST_ID);
		PrimitiveType trackingCodeId = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT64, PRIMITIVE_TRACKING_CODE);
		PrimitiveType actionId = new PrimitiveType(Repetition.OPTIONAL, PrimitiveTypeName.INT32, PRIMITIVE_ACTION_ID);
		
		// The order of this list is the order of the top-level columns in the message: the three
		// groups first, then the eight primitives.
		List<Type> listType = new ArrayList<Type>();
		listType.add(timeGroup);
		listType.add(browserGroup);
		listType.add(osGroup);
		listType.add(ip);
		listType.add(guid);
		listType.add(domain);
		listType.add(path);
		listType.add(refer);
		listType.add(requestId);
		listType.add(trackingCodeId);
		listType.add(actionId);
		RETARGETINGLOG_SCHEMA = new MessageType(RETARGETINGLOG_SCHEMA_NAME, listType);
	}
	
	/**
	 * Gives each new instance its own empty group built on the shared schema.
	 */
	public RetargetingLog()
	{
		gr = new AdsGroup(RETARGETINGLOG_SCHEMA);
	}

	@Override
	public boolean parse(String line)
	{
		// String.split without a limit drops trailing empty strings. So a line whose last columns
		// are empty yields fewer tokens and can fail the length check below.
		String[] tokens = line.split("\t");
		// At least 17 tokens are needed because index 16 is read. Index 15 is never read, and
		// extra tokens after 16 are ignored.
		if(tokens != null && tokens.length > 16)
		{
			this.timeCreate = StringUtil.DateStrtoLong(tokens[0]);
			this.cookieCreate = StringUtil.DateStrtoLong(tokens[1]);
			this.browserCode = StringUtil.IntStr(tokens[2]);
			this.browserName = tokens[3];
			this.browserVer = tokens[4];
			this.osName = tokens[5];
			this.osCode = StringUtil.IntStr(tokens[6]);
			this.osVer = tokens[7];
			this.ip = StringUtil.LongStr(tokens[8]);
			this.domain = tokens[9];
			this.path = tokens[10];
			this.refer = tokens[11];
			this.guid = StringUtil.LongStr(tokens[12]);
			this.requestId = tokens[13];
			this.trackingCodeId = StringUtil.LongStr(tokens[14]);
			// In the sample line, token 15 is "-1" and is skipped, and token 16 is "1", so
			// actionId becomes 1.
			this.actionId = StringUtil.IntStr(tokens[16]);
			// Any negative action id is clamped to 0. For example, a parsed -1 is stored and later
			// written as 0.
			if(this.actionId < 0)
			{
				this.actionId = 0;
			}
			return true;
		}
		
		// On failure no field is touched, so the Parse getters still return the values of the
		// previous successful line.
		return false;
	}

	@Override
	public boolean offer(String obj)
	{
		// Nothing is written to gr unless parse succeeds, so a short line adds no partial record.
		if(parse(obj))
		{
			// addGroup returns the new child group, and the chained append calls fill it by field
			// name.
			gr.addGroup(GROUP_TIME_GROUP).
				append(PRIMITIVE_TIME_CREATE, timeCreate).
				append(PRIMITIVE_COOKIE_CREATE, cookieCreate);
			
			gr.addGroup(GROUP_BROWSER_GROUP).
				append(PRIMITIVE_BROWSER_CODE, browserCode).
				append(PRIMITIVE_BROWSER_NAME, browserName).
				append(PRIMITIVE_BROWSER_VER, browserVer);
			
			gr.addGroup(GROUP_OS_GROUP).
				append(PRIMITIVE_OS_CODE, osCode).
				append(PRIMITIVE_OS_NAME, osName).
				append(PRIMITIVE_OS_VER, osVer);
			
			// Top-level primitives are added straight to gr rather than to a child group.
			gr.add(PRIMITIVE_IP, ip);
			gr.add(PRIMITIVE_GUID, guid);
			gr.add(PRIMITIVE_DOMAIN, domain);
			gr.add(PRIMITIVE_PATH, path);
			gr.add(PRIMITIVE_REFERENCE, refer);
			gr.add(PRIMITIVE_REQUEST_ID, requestId);
			gr.add(PRIMITIVE_TRACKING_CODE, trackingCodeId);
			gr.add(PRIMITIVE_ACTION_ID, actionId);
			
			return true;
		}
		return false;
	}
	
	/**
	 * Wraps an existing group without copying the reference it holds. Changes made through either
	 * object are visible to both, as main shows with logRe.
	 */
	public RetargetingLog(AdsGroup group)
	{
		 this.gr = group;
	}
	
	/**
	 * The getters ending in Parse read the plain fields, not gr. They reflect only what parse last
	 * stored.
	 */
	public long getTimeCreateParse()
	{
		return timeCreate;
	}

	public int getBrowserCodeParse()
	{
		return browserCode;
	}
	
	public String getBrowserNameParse()
	{
		return browserName;
	}
	
	public String getBrowserVerParse()
	{
		return browserVer;
	}
	
	public String getOsNameParse()
	{
		return osName;
	}
	
	public int getOsCodeParse()
	{
		return osCode;
	}
	
	public String getOsVerParse()
	{
		return osVer;
	}
	
	public long getIpParse()
	{
		return ip;
	}
	
	public String getPathParse()
	{
		return path;
	}
	
	public long getCookieCreateParse()
	{
		return cookieCreate;
	}
	
	public long getGuidParse()
	{
		return guid;
	}
	
	public String getReferUrlParse()
	{
		return refer;
	}
	
	public String getRequestIdParse()
	{
		return requestId;
	}
	
	public long getTrackingCodeIdParse()
	{
		return trackingCodeId;
	}
	
	/**
	 * The group-backed getters read index 0 of each group and field, meaning the first value
	 * stored under that name in gr.
	 */
	public long getTimeCreate()
	{
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_TIME_CREATE, 0);
	}
	
	public int getBrowserCode()
	{
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(PRIMITIVE_BROWSER_CODE, 0);
	}
	
	public String getBrowserName()
	{
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(PRIMITIVE_BROWSER_NAME, 0);
	}
	
	public String getBrowserVer()
	{
		return gr.getGroup(GROUP_BROWSER_GROUP, 0).getString(PRIMITIVE_BROWSER_VER, 0);
	}
	
	public String getOsName()
	{
		return gr.getGroup(GROUP_OS_GROUP, 0).getString(PRIMITIVE_OS_NAME, 0);
	}
	
	public int getOsCode()
	{
		return gr.getGroup(GROUP_OS_GROUP, 0).getInteger(PRIMITIVE_OS_CODE, 0);
	}
	
	public String getOsVer()
	{
		return gr.getGroup(GROUP_OS_GROUP, 0).getString(PRIMITIVE_OS_VER, 0);
	}
	
	/**
	 * Top-level fields are read from gr directly, without going through a child group.
	 */
	public long getIp()
	{
		return gr.getLong(PRIMITIVE_IP, 0);
	}
	
	public String getDomain()
	{
		return gr.getString(PRIMITIVE_DOMAIN, 0);
	}
	
	/**
	 * Returns the parsed field, while getDomain reads the same value from gr.
	 */
	public String getDomainParse()
	{
		return domain;
	}
	
	public String getPath()
	{
		return gr.getString(PRIMITIVE_PATH, 0);
	}
	
	public long getCookieCreate()
	{
		return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_COOKIE_CREATE, 0);
	}
	
	public long getGuid()
	{
		return gr.getLong(PRIMITIVE_GUID, 0);
	}
	
	public String getReferUrl()
	{
		return gr.getString(PRIMITIVE_REFERENCE, 0);
	}
	
	public String getRequestId()
	{
		return gr.getString(PRIMITIVE_REQUEST_ID, 0);
	}
	
	public long getTrackingCodeId()
	{
		return gr.getLong(PRIMITIVE_TRACKING_CODE, 0);
	}
	
	public int getActionId()
	{
		return gr.getInteger(PRIMITIVE_ACTION_ID, 0);
	}
	
	public int getActionIdParse()
	{
		return actionId;
	}
	
	/**
	 * Returns the same reference as returnGroup.
	 */
	public AdsGroup getGr()
	{
		return gr;
	}

	public static String getWebSchemaName() { 
		return RETARGETINGLOG_SCHEMA_NAME;
	}
	
	/**
	 * Returns the same schema object as getParquetSchema.
	 */
	public static MessageType getWebLogSchema() {
		return RETARGETINGLOG_SCHEMA;
	}

	@Override
	public AdsGroup returnGroup() {
		return this.gr;
	}
	
	/**
	 * Empties only gr. The parsed fields keep their values, so the Parse getters are unaffected.
	 */
	public void clear()
	{
		gr.clear();
	}
	
	/**
	 * Always returns null, so callers get no reformatted text from this class.
	 */
	@Override
	public String reFormat() {
		return null;
	}
	
	@Override
	public String printSchema()
	{
		// Gives the text form of the shared schema, which is also what main prints first.
		return RETARGETINGLOG_SCHEMA.toString();
	}
	
	/**
	 * Demonstration: it prints the schema, offers one sample line, and prints values through both
	 * kinds of getter. It then wraps the same group in a second object and prints through that
	 * wrapper again after clear and a second offer.
	 */
	public static void main(String[] args)
	{
		System.out.println(RETARGETINGLOG_SCHEMA);
		// A 17-field sample, the minimum count parse accepts.
		String s ="2015-03-23 00:00:11\t2015-03-23 00:00:11\t4\tChrome\t36.0.1985.\tWindows\t1\t5.1\t3405832714\twww.shop.example\t/nokia-lumia-530-4gb-2-sim-den-209858.html\thttp://www.news.example/?tn=gcb_425\t1427043611193447144\t142704361152395201185300550860701\t318\t-1\t1";
		RetargetingLog retargetLog = new RetargetingLog();
		retargetLog.offer(s);
		System.out.println("IP " + retargetLog.getIpParse());
		System.out.println("Domain " + retargetLog.getDomainParse());
		System.out.println("Browser name " + retargetLog.getBrowserNameParse());
		System.out.println("Browser code " + retargetLog.getBrowserCodeParse());
		System.out.println("Os version " + retargetLog.getOsVerParse());
		System.out.println("TimeCreate " + retargetLog.getTimeCreateParse());
		System.out.println("CookieCreate " + retargetLog.getCookieCreateParse());
		System.out.println("ActionId " + retargetLog.getActionIdParse());
		// Prints the group-backed action id next to the parsed one, so the two can be compared.
		System.out.println("ActionId " + retargetLog.getActionId());
		
		System.out.println("-----------------------");
		System.out.println("Offer obj success "); 
		
		AdsGroup groupOne = retargetLog.getGr();
		
		// logRe shares groupOne with retargetLog instead of holding a copy.
		RetargetingLog logRe = new RetargetingLog(groupOne);
		
		System.out.println("IP " + logRe.getIp());
		System.out.println("Domain " + logRe.getDomain());
		System.out.println("Browser name " + logRe.getBrowserName());
		System.out.println("Browser code " + logRe.getBrowserCode());
		System.out.println("Os version " + logRe.getOsVer());
		System.out.println("TimeCreate " + logRe.getTimeCreate());
		System.out.println("CookieCreate " + logRe.getCookieCreate());
		System.out.println("Tracking code Id " + logRe.getTrackingCodeId());
		System.out.println("ActionId " + logRe.getActionId());
		
		// Because logRe shares this group, the prints below read whatever the clear and the second
		// offer leave in it.
		retargetLog.clear();
		
		retargetLog.offer(s);
		
		System.out.println("IP " + logRe.getIp());
		System.out.println("Domain " + logRe.getDomain());
		System.out.println("Browser name " + logRe.getBrowserName());
		System.out.println("Browser code " + logRe.getBrowserCode());
		System.out.println("Os version " + logRe.getOsVer());
		System.out.println("TimeCreate " + logRe.getTimeCreate());
		System.out.println("CookieCreate " + logRe.getCookieCreate());
		System.out.println("Tracking code Id " + logRe.getTrackingCodeId());
		System.out.println("ActionId " + logRe.getActionId());
		
	}
	
}
