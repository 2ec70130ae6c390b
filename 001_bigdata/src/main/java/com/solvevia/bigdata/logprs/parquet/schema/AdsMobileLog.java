/*
 * Turns one tab-separated mobile ad log line into a Parquet record. A static block builds one
 * fixed message schema of three optional groups and many flat optional fields. parse splits the
 * line into typed instance fields, and offer runs parse and then copies those fields into the
 * AdsGroup this instance holds. Getters without a suffix read values back from that group at index
 * 0, while the "Parse" getters return the raw fields from the last parse. The second constructor
 * wraps an existing group so that its values can be read without parsing again.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import com.solvevia.bigdata.logprs.uitl.StringUtil;

import java.util.ArrayList;
import java.util.List;

import parquet.schema.GroupType;
import parquet.schema.MessageType;
import parquet.schema.PrimitiveType;
import parquet.schema.Type;

import static parquet.schema.PrimitiveType.PrimitiveTypeName.BINARY;
import static parquet.schema.PrimitiveType.PrimitiveTypeName.BOOLEAN;
import static parquet.schema.PrimitiveType.PrimitiveTypeName.INT32;
import static parquet.schema.PrimitiveType.PrimitiveTypeName.INT64;
import static parquet.schema.Type.Repetition.OPTIONAL;

public class AdsMobileLog extends AdsLog {

    private final static String SCHEMA_NAME = "AdsMobileLog";
    /**
     * Built once in the static block and shared by every instance; each default-constructed object
     * binds its group to this same schema.
     */
    private static final MessageType LOG_SCHEMA;

    /**
     * Returns the shared schema object itself on each call, so every caller sees the same
     * instance.
     */
    public static MessageType getParquetSchema() {
        return LOG_SCHEMA;
    }

    /**
     * These names are the Parquet column names, and the same constants are used when building the
     * schema, writing in offer and reading in the getters, so renaming one changes all three at
     * once.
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
    private static final String PRIMITIVE_DEVICE_CODE = "device_code";
    private static final String PRIMITIVE_BANNER_ID = "bannerId";
    private static final String PRIMITIVE_CAMPAIGN_ID = "campaignId";
    private static final String PRIMITIVE_ZONE_ID = "zoneId";
    private static final String PRIMITIVE_IP = "ip";
    private static final String PRIMITIVE_GUID = "guid";
    private static final String PRIMITIVE_DOMAIN = "domain";
    private static final String PRIMITIVE_PATH = "path";
    private static final String PRIMITIVE_CLICK_OR_VIEW = "click_or_view";
    private static final String PRIMITIVE_GEO = "geo";
    private static final String PRIMITIVE_SDK_VER = "sdk_ver";
    private static final String PRIMITIVE_APPID = "appid";
    private static final String PRIMITIVE_REFER = "refer";

    private static final String PRIMITIVE_FE = "fe";
    private static final String PRIMITIVE_JE = "je";
    private static final String PRIMITIVE_SW = "sw";
    private static final String PRIMITIVE_SH = "sh";
    private static final String PRIMITIVE_SC = "sc";
    private static final String PRIMITIVE_P1 = "p1";
    private static final String PRIMITIVE_P2 = "p2";
    private static final String PRIMITIVE_P3 = "p3";
    private static final String PRIMITIVE_P4 = "p4";

    /**
     * Hold the values of the most recent successful parse; a failed parse leaves them as they
     * were.
     */
    private long timeCreate;// convert to Long
    private int browserCode;
    private String browserVer;
    private int osCode;
    private String osVer;
    private int bannerId;
    private long ip;
    private String domain;
    private String path;
    /**
     * Kept as the raw int; offer and isClickorViewParse treat exactly 1 as true and any other
     * value as false.
     */
    private int clickorView;// convert to boolean
    private long cookieCreate;//String -> (long)timestamp
    private long guid;
    private int geographic;
    private int zoneID;
    private int campain;
    /**
     * The "empty" default holds only until parse or setDevice_code runs, since parse always
     * overwrites it with column 5.
     */
    private String device_code = "empty";
    private String refer;
    private long appid;
    private String sdk_ver = "";

    private int fe;
    private int je;
    private int sw;
    private int sh;
    private int sc;
    private String p1 = "";
    private long p2;
    private int p3;
    private String p4 = "";

    /**
     * The record that offer fills and the group-reading getters query; clear empties it.
     */
    private AdsGroup gr = null;

    static {
        // The time group holds two INT64 values; the browser and OS groups each pair an INT32 code
        // with a BINARY version string.
        GroupType timeGroup = new GroupType(OPTIONAL, GROUP_TIME_GROUP,
                new PrimitiveType(OPTIONAL, INT64, PRIMITIVE_TIME_CREATE),
                new PrimitiveType(OPTIONAL, INT64, PRIMITIVE_COOKIE_CREATE));
        GroupType browserGroup = new GroupType(OPTIONAL, GROUP_BROWSER_GROUP,
                new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_BROWSER_CODE), new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_BROWSER_VER));
        GroupType osGroup = new GroupType(OPTIONAL, GROUP_OS_GROUP,
                new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_OS_CODE), new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_OS_VER));
        PrimitiveType device_code = new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_DEVICE_CODE);
        PrimitiveType bannerId = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_BANNER_ID);
        PrimitiveType zoneId = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_ZONE_ID);
        PrimitiveType campaignId = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_CAMPAIGN_ID);
        PrimitiveType ip = new PrimitiveType(OPTIONAL, INT64, PRIMITIVE_IP);
        PrimitiveType guid = new PrimitiveType(OPTIONAL, INT64, PRIMITIVE_GUID);
        PrimitiveType domain = new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_DOMAIN);
        PrimitiveType path = new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_PATH);
        PrimitiveType refer = new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_REFER);
        PrimitiveType sdk_ver = new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_SDK_VER);
        // Stored as BOOLEAN even though the parsed field is an int, so offer must map the int
        // before adding it.
        PrimitiveType clickOrView = new PrimitiveType(OPTIONAL, BOOLEAN, PRIMITIVE_CLICK_OR_VIEW);
        PrimitiveType geo = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_GEO);
        PrimitiveType fe = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_FE);
        PrimitiveType je = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_JE);
        PrimitiveType sw = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_SW);
        PrimitiveType sh = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_SH);
        PrimitiveType appid = new PrimitiveType(OPTIONAL, INT64, PRIMITIVE_APPID);
        PrimitiveType sc = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_SC);
        PrimitiveType p1 = new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_P1);
        PrimitiveType p2 = new PrimitiveType(OPTIONAL, INT64, PRIMITIVE_P2);
        PrimitiveType p3 = new PrimitiveType(OPTIONAL, INT32, PRIMITIVE_P3);
        PrimitiveType p4 = new PrimitiveType(OPTIONAL, BINARY, PRIMITIVE_P4);

        // The order of these adds sets the column order of the schema, which matches neither the
        // input column order nor the order offer writes fields; device_code comes last.
        List<Type> listType = new ArrayList<Type>();
        listType.add(timeGroup);
        listType.add(browserGroup);
        listType.add(osGroup);
        listType.add(bannerId);
        listType.add(zoneId);
        listType.add(campaignId);
        listType.add(appid);
        listType.add(ip);
        listType.add(guid);
        listType.add(domain);
        listType.add(path);
        listType.add(clickOrView);
        listType.add(sdk_ver);
        listType.add(geo);
        listType.add(refer);
        listType.add(fe);
        listType.add(je);
        listType.add(sw);
        listType.add(sh);
        listType.add(sc);
        listType.add(p1);
        listType.add(p2);
        listType.add(p3);
        listType.add(p4);
        listType.add(device_code);

        LOG_SCHEMA = new MessageType(SCHEMA_NAME, listType);
    }

    /**
     * Creates a fresh group tied to the shared schema, ready for offer.
     */
    public AdsMobileLog(){
        gr = new AdsGroup(LOG_SCHEMA);
    }

    @Override
    public boolean parse(String eventStr) {
        // With no limit argument, String.split drops trailing empty strings, so a line ending in
        // empty columns yields fewer pieces. In the sample line in main, the last two empty
        // columns vanish and 31 pieces remain.
        String[] splits = eventStr.split("\t");
        // Requires at least 29 pieces although only indices 0 to 27 are read; because trailing
        // empties are dropped, a line whose final columns are all empty can fall below this count
        // and be rejected.
        if (splits != null && splits.length > 28) {

            // Columns map to fields by fixed position: 0 and 13 are date strings, and the rest
            // follow the index used on each line.
            this.timeCreate = StringUtil.DateStrtoLong(splits[0]);
            this.browserCode = StringUtil.IntStr(splits[1]);
            this.browserVer = splits[2];
            this.osCode = StringUtil.IntStr(splits[3]);
            this.osVer = splits[4];
            this.device_code = splits[5];
            this.bannerId = StringUtil.IntStr(splits[6]);
            this.ip = StringUtil.LongStr(splits[7]);
            this.geographic = StringUtil.IntStr(splits[8]);
            this.domain = splits[9];
            this.path = splits[10];
            this.refer = splits[11];
            this.clickorView = StringUtil.IntStr(splits[12]);
            this.cookieCreate = StringUtil.DateStrtoLong(splits[13]);
            this.guid = StringUtil.LongStr(splits[14]);

            // Only column 15 is checked for emptiness before conversion; an empty column gives
            // appid 0 directly. In the sample line, column 15 is empty, so appid is 0.
            if (splits[15].length() > 0)
                this.appid = StringUtil.LongStr(splits[15]);
            else
                this.appid = 0;
            // String columns are copied as they are, including empty text or a single space; the
            // sample line's device column 5 is a space.
            this.sdk_ver = splits[16];
            // Sample trace: columns 17 and 18 are 7256 and 1038350, which become zoneID and
            // campain.
            this.zoneID = StringUtil.IntStr(splits[17]);
            this.campain = StringUtil.IntStr(splits[18]);
            this.fe = StringUtil.IntStr(splits[19]);
            this.je = StringUtil.IntStr(splits[20]);
            this.sw = StringUtil.IntStr(splits[21]);
            this.sh = StringUtil.IntStr(splits[22]);
            this.sc = StringUtil.IntStr(splits[23]);
            this.p1 = splits[24];
            this.p2 = StringUtil.LongStr(splits[25]);
            this.p3 = StringUtil.IntStr(splits[26]);
            this.p4 = splits[27];


            // True only means there were enough columns; the results of the number conversions are
            // not checked here.
            return true;

        }
        else {
            // No field is touched on this path, so the getters still return values from the
            // previous successful parse.
            return false;
        }

    }

    @Override
    public boolean offer(String eventStr) {
        // The group is written only after parse succeeds, so a short line leaves gr unchanged and
        // offer returns false.
        if (parse(eventStr)) {
            // addGroup creates the nested group, and the chained appends fill its two children in
            // the same call.
            gr.addGroup(GROUP_TIME_GROUP).append(PRIMITIVE_TIME_CREATE, timeCreate).append(PRIMITIVE_COOKIE_CREATE, cookieCreate);
            gr.addGroup(GROUP_BROWSER_GROUP).append(PRIMITIVE_BROWSER_CODE, browserCode).append(PRIMITIVE_BROWSER_VER, browserVer);
            gr.addGroup(GROUP_OS_GROUP).append(PRIMITIVE_OS_CODE, osCode).append(PRIMITIVE_OS_VER, osVer);
            gr.add(PRIMITIVE_DEVICE_CODE, device_code);
            gr.add(PRIMITIVE_BANNER_ID, bannerId);
            gr.add(PRIMITIVE_GEO, geographic);
            gr.add(PRIMITIVE_CAMPAIGN_ID, campain);
            gr.add(PRIMITIVE_SDK_VER, sdk_ver);
            gr.add(PRIMITIVE_ZONE_ID, zoneID);

            // network
            gr.add(PRIMITIVE_IP, ip);
            gr.add(PRIMITIVE_GUID, guid);
            gr.add(PRIMITIVE_DOMAIN, domain);
            gr.add(PRIMITIVE_PATH, path);
            gr.add(PRIMITIVE_REFER, refer);
            gr.add(PRIMITIVE_APPID, appid);

            gr.add(PRIMITIVE_FE, fe);
            gr.add(PRIMITIVE_JE, je);
            gr.add(PRIMITIVE_SW, sw);
            gr.add(PRIMITIVE_SH, sh);
            gr.add(PRIMITIVE_SC, sc);
            gr.add(PRIMITIVE_P1, p1);
            gr.add(PRIMITIVE_P2, p2);
            gr.add(PRIMITIVE_P3, p3);
            gr.add(PRIMITIVE_P4, p4);

            // Sample trace: column 12 is "0", so clickorView is 0 and false is stored, marking a
            // view.
            if (clickorView == 1)
                gr.add(PRIMITIVE_CLICK_OR_VIEW, true);
            else
                gr.add(PRIMITIVE_CLICK_OR_VIEW, false);

            return true;

        } else
            return false;
    }

    /**
     * Keeps a reference to the given group rather than a copy; the group-reading getters then read
     * its values, while the parsed fields keep their defaults.
     */
    public AdsMobileLog(AdsGroup g){
        gr = g;
    }

    /**
     * Reads the first value (index 0) of the nested time group, so it reflects what offer wrote or
     * what the wrapped group holds, not the parsed field.
     */
    public long getTimeCreate() {
        return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_TIME_CREATE, 0);
    }

    public int getBrowserCode() {
        return gr.getGroup(GROUP_BROWSER_GROUP, 0).getInteger(PRIMITIVE_BROWSER_CODE, 0);
    }

    public long getCookieCreate() {
        return gr.getGroup(GROUP_TIME_GROUP, 0).getLong(PRIMITIVE_COOKIE_CREATE, 0);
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

    /**
     * Flat fields are read at index 0 straight from the top-level group.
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
     * Returns the BOOLEAN that offer stored, already mapped from the raw int.
     */
    public boolean isClickorView() {
        return gr.getBoolean(PRIMITIVE_CLICK_OR_VIEW, 0);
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

    public String getDevice_code() {
        return gr.getString(PRIMITIVE_DEVICE_CODE, 0);
    }

    public String getRefer() {
        return gr.getString(PRIMITIVE_REFER, 0);
    }

    public long getAppid() {
        return gr.getLong(PRIMITIVE_APPID, 0);
    }

    public String getSdk_ver() {
        return gr.getString(PRIMITIVE_SDK_VER, 0);
    }

    public int getJe() {
        return gr.getInteger(PRIMITIVE_JE, 0);
    }

    public int getFe() {
        return gr.getInteger(PRIMITIVE_FE, 0);
    }

    public int getSw() {
        return gr.getInteger(PRIMITIVE_SW,0);
    }

    public int getSh() {
        return gr.getInteger(PRIMITIVE_SH,0);
    }

    public int getSc() {
        return gr.getInteger(PRIMITIVE_SC,0);
    }

    public String getP1() {
        return gr.getString(PRIMITIVE_P1,0);
    }

    public long getP2() {
        return gr.getLong(PRIMITIVE_P2,0);
    }

    public int getP3() {
        return gr.getInteger(PRIMITIVE_P3,0);
    }

    public String getP4() {
        return gr.getString(PRIMITIVE_P4,0);
    }

    /**
     * Returns the live group held by this instance, the same object that returnGroup returns.
     */
    public AdsGroup getGr(){
        return gr;
    }

    public AdsGroup returnGroup(){
        return gr;
    }

    /**
     * Empties only the group; parsed fields and setter values stay as they were.
     */
    public void clear() {
        gr.clear();
    }

    /**
     * Always returns null.
     */
    public String reFormat() {
        return null;
    }

    /**
     * Gives the text form of the shared schema, the same output main prints first.
     */
    public String printSchema() {
        return LOG_SCHEMA.toString();
    }

    /**
     * The getters with the "Parse" suffix return fields set by parse or by the setters and never
     * consult gr. On an instance built from an existing group, they return defaults.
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
     * True only when the raw value is exactly 1; for example, 2 or -1 gives false.
     */
    public boolean isClickorViewParse() {
        if (clickorView != 1)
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
        return campain;
    }

    public String getDevice_codeParse() {
        return device_code;
    }

    /**
     * The setters change only the field. offer calls parse, which reassigns every one of these
     * fields, so a value set before offer does not reach the group.
     */
    public void setDevice_code(String device_code) {
        this.device_code = device_code;
    }

    public String getReferParse() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public long getAppidParse() {
        return appid;
    }

    public void setAppid(long appid) {
        this.appid = appid;
    }

    public String getSdk_verParse() {
        return sdk_ver;
    }

    public void setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
    }

    public int getJeParse() {
        return je;
    }

    public void setJe(int je) {
        this.je = je;
    }

    public int getFeParse() {
        return fe;
    }

    public void setFe(int fe) {
        this.fe = fe;
    }

    public int getSwParse() {
        return sw;
    }

    public void setSw(int sw) {
        this.sw = sw;
    }

    public int getShParse() {
        return sh;
    }

    public void setSh(int sh) {
        this.sh = sh;
    }

    public int getScParse() {
        return sc;
    }

    /**
     * Sets sc only; like the other setters, it does not touch the group.
     */
    public void setScParse(int sc) {
        this.sc = sc;
    }

    public String getP1Parse() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public long getP2Parse() {
        return p2;
    }

    public void setP2(long p2) {
        this.p2 = p2;
    }

    public int getP3Parse() {
        return p3;
    }

    public void setP3(int p3) {
        this.p3 = p3;
    }

    public String getP4Parse() {
        return p4;
    }

    public void setP4(String p4) {
        this.p4 = p4;
    }

    /**
     * Prints the schema, then runs one sample line through offer and reads it back through a
     * second object that wraps the same group.
     */
    public static void main(String[] args){
        System.out.println(LOG_SCHEMA);
        // After split this line has 31 pieces, so parse accepts it; columns 15 and 16 are empty,
        // giving appid 0 and an empty sdk_ver.
        String s = "2015-11-01 00:05:27\t10\t8.0\t2\t8.1\t \t223532\t1907618921\t4\tm.news.example\t/giai-tri/nhung-sao-han-goi-cam-kho-cuong-20151020220514368.htm\thttp://m.news.example/giai-tri/nhung-sao-han-goi-cam-kho-cuong-20151020220514368.htm\t0\t2015-01-18 13:27:30\t1421562450190686422\t\t\t7256\t1038350\t0\t0\t320\t568\t32\t3\t-1\t-1\t-1\tWEB\t14463111274368233140721777508245\t14463111274368233140721777508245\t\t";
        AdsMobileLog adnLog = new AdsMobileLog();

        // The boolean result is ignored; the prints below assume the line was accepted.
        adnLog.offer(s);
        System.out.println("Guid " + adnLog.getGuid());
        System.out.println("IP " + adnLog.getIp());
        System.out.println("Domain " + adnLog.getDomain());
        System.out.println("Browser code " + adnLog.getBrowserCode());
        System.out.println("Os version " + adnLog.getOsVer());
        System.out.println("Banner Id " + adnLog.getBannerId());
        System.out.println("CampaignId " + adnLog.getCampainId());
        System.out.println("TimeCreate " + adnLog.getTimeCreate());
        System.out.println("CookieCreate " + adnLog.getCookieCreate());
        System.out.println("Geographic " + adnLog.getGeographic());
        System.out.println("FE " + adnLog.getFe());

        System.out.println("------------");
        System.out.println("Offer obj success ");

        // logRe wraps this same group object, so its getters print the values adnLog just offered.
        AdsGroup groupOne = adnLog.getGr();
        AdsMobileLog logRe = new AdsMobileLog(groupOne);
        System.out.println("Guid " + logRe.getGuid());
        System.out.println("IP " + logRe.getIp());
        System.out.println("Domain " + logRe.getDomain());
        System.out.println("Browser code " + logRe.getBrowserCode());
        System.out.println("Os version " + logRe.getOsVer());
        System.out.println("Banner Id " + logRe.getBannerId());
        System.out.println("CampaignId " + logRe.getCampainId());
        System.out.println("TimeCreate " + logRe.getTimeCreate());
        System.out.println("CookieCreate " + logRe.getCookieCreate());
        System.out.println("Geographic " + logRe.getGeographic());

        // For the sample line this prints the view message, since column 12 is 0.
        if (logRe.isClickorView())
            System.out.println("This is click action");
        else
            System.out.println("This is view action");
    }

}
