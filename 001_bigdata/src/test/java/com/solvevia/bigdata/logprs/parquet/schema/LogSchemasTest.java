/*
 * Checks each log schema class: a sample line or name=value map is offered, and the group it
 * builds is wrapped again in the same class so its getters can be compared with the sample's
 * values. A record that is cut short, or that has a field that does not parse, must then be
 * refused. offerReadBack runs this twice on one instance with clear() in between, so leftover
 * state would show in the second read. It also covers StringUtil's zero fallback, two parse-time
 * getters and the mains that print their data files.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import static com.solvevia.bigdata.logprs.uitl.StringUtil.DateStrtoLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvevia.bigdata.batch.BatchJobsTest;
import com.solvevia.bigdata.logprs.uitl.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;

public class LogSchemasTest {

	// offers the record twice (clear() in between), reading it back through the group each time, then refuses the bad one
	private static void offerReadBack(AdsLog log, Runnable clear, Object record, Object bad, Consumer<AdsGroup> check) {
		// If clear() left state behind, the second group would hold extra repetitions or old
		// values and its check would fail.
		for (int i = 0; i < 2; i++) {
			assertTrue(offer(log, record));
			// The group is checked right away, before clear() resets the instance.
			check.accept((AdsGroup) log.returnGroup());
			clear.run();
		}
		// The bad record goes to an instance that was just cleared, so its refusal comes from the
		// record alone.
		assertFalse(offer(log, bad));
	}

	@SuppressWarnings("unchecked")
	private static boolean offer(AdsLog log, Object record) {
		// Strings go to the line overload and everything else to the map overload.
		return record instanceof String ? log.offer((String) record) : log.offer((Map<String, String>) record);
	}

	// the line's first n fields: it lacks the last field the class reads
	private static String cut(String line, int n) {
		// For example, cut(line, 28) keeps fields 0 to 27 of the split line.
		return String.join("\t", Arrays.copyOf(line.split("\t"), n));
	}

	private static Map<String, String> map(String... keyValues) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			// Arguments are taken two at a time: map("a", "1", "b", "2") gives {a=1, b=2}.
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	@Test
	public void stringUtilGivesZeroForFieldsThatDoNotParse() throws Exception {
		// Blank, space-only and non-numeric text all give 0, the same value a real 0 field gives.
		for (String s : new String[] { "abc", "", " " }) {
			assertEquals(0, StringUtil.IntStr(s));
			assertEquals(0L, StringUtil.LongStr(s));
			assertEquals(0L, StringUtil.DateStrtoLong(s));
		}
		// A date with no time part does not match the full pattern, so it gives 0.
		assertEquals(0L, StringUtil.DateStrtoLong("2015-05-06"));
		assertEquals(-1, StringUtil.IntStr("-1"));
		assertEquals(1417512417190640006L, StringUtil.LongStr("1417512417190640006"));
		// Both sides parse in the JVM's default time zone, so the comparison holds in whatever
		// zone runs the test.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2015-05-06 16:35:42").getTime(),
				StringUtil.DateStrtoLong("2015-05-06 16:35:42"));
	}

	@Test
	public void adnLog() {
		AdnLog log = new AdnLog();
		// The expected values are those of SampleLines.ADN_LOG; its times are compared through
		// DateStrtoLong, so they follow the local zone.
		offerReadBack(log, log::clear, SampleLines.ADN_LOG, cut(SampleLines.ADN_LOG, 28), g -> {
			AdnLog r = new AdnLog(g);
			assertEquals(DateStrtoLong("2015-05-06 16:35:42"), r.getTimeCreate());
			assertEquals(DateStrtoLong("2014-12-02 16:26:57"), r.getCookieCreate());
			assertEquals(12, r.getBrowserCode());
			assertEquals(5553, r.getBannerId());
			// The address reads back as a number and is compared as a long.
			assertEquals(3405803845L, r.getIp());
			assertEquals("news.example", r.getDomain());
			assertEquals(1417512417190640006L, r.getGuid());
			assertEquals(9931, r.getZoneID());
			assertEquals(558412243L, r.getBidId());
			assertEquals(0, r.getEId());
			assertEquals(1, r.getIsPer());
		});
	}

	@Test
	public void adnLogVersion2() {
		AdnLogVersion2 log = new AdnLogVersion2();
		// This version is cut at 26 fields, two fewer than AdnLog, so its last field read is field
		// 25.
		offerReadBack(log, log::clear, SampleLines.ADN_LOG_VERSION2, cut(SampleLines.ADN_LOG_VERSION2, 26), g -> {
			AdnLogVersion2 r = new AdnLogVersion2(g);
			assertEquals(DateStrtoLong("2014-07-11 10:45:39"), r.getCookieCreate());
			assertEquals(5, r.getOsCode());
			assertEquals(6491, r.getBannerId());
			assertEquals("soha.vn", r.getDomain());
			assertEquals(1394636752885429181L, r.getGuid());
			assertEquals(11, r.getTypeCode());
			assertEquals(1535, r.getCampainId());
			// The transaction id is longer than a long and reads back as text.
			assertEquals("14182343551926668158411399743927", r.getTransactionId());
			assertEquals(665331894L, r.getBidId());
		});
	}

	@Test
	public void adnMobileLog() {
		AdnMobileLog log = new AdnMobileLog();
		offerReadBack(log, log::clear, SampleLines.ADN_MOBILE_LOG, cut(SampleLines.ADN_MOBILE_LOG, 27), g -> {
			AdnMobileLog r = new AdnMobileLog(g);
			assertEquals(DateStrtoLong("2015-08-31 13:47:58"), r.getTimeCreate());
			assertEquals("4.0", r.getBrowserVer());
			assertEquals("4.2", r.getOsVer());
			assertEquals(2119, r.getBannerId());
			assertEquals("m.soha.vn", r.getDomain());
			assertEquals(1438655563712004242L, r.getGuid());
			assertEquals(11728, r.getZoneID());
			assertEquals(296654826L, r.getBidId());
			assertEquals("480x800", r.getScreenSize());
		});
	}

	@Test
	public void adsCpaBidLog() {
		AdsCpaBidLog log = new AdsCpaBidLog();
		String[] f = SampleLines.ADS_CPA_BID_LOG.split("\t");
		// f keeps the sample's raw fields, so the URL is checked against field 4 without restating
		// it.
		offerReadBack(log, log::clear, SampleLines.ADS_CPA_BID_LOG, cut(SampleLines.ADS_CPA_BID_LOG, 9), g -> {
			AdsCpaBidLog r = new AdsCpaBidLog(g);
			assertEquals(DateStrtoLong("2015-11-25 11:03:26"), r.getTimeCreate());
			// ids are stored as text and are longer than a long
			assertEquals("1447036706185812957570747744385", String.valueOf(r.getClickID()));
			assertEquals("www.lazada.vn", r.getDomain());
			assertEquals(f[4], r.getUrl());
			// The value keeps its "@@@" separator inside one string.
			assertEquals("319@@@AP069ELAA0T53IVNAMZ-1008712", r.getCpa_value());
			assertEquals("ADX", r.getSource_type());
			assertEquals("14484242063278233135570239969446", String.valueOf(r.getCpaid()));
			assertEquals(1443018036245958693L, r.getGuid());
		});
	}

	@Test
	public void adsMobileLog() {
		AdsMobileLog log = new AdsMobileLog();
		offerReadBack(log, log::clear, SampleLines.ADS_MOBILE_LOG, cut(SampleLines.ADS_MOBILE_LOG, 27), g -> {
			AdsMobileLog r = new AdsMobileLog(g);
			assertEquals(DateStrtoLong("2015-01-18 13:27:30"), r.getCookieCreate());
			assertEquals("8.1", r.getOsVer());
			assertEquals(223532, r.getBannerId());
			assertEquals(1907618921L, r.getIp());
			assertEquals(4, r.getGeographic());
			assertEquals("m.news.example", r.getDomain());
			assertEquals(1421562450190686422L, r.getGuid());
			assertEquals(0L, r.getAppid());
			assertEquals(1038350, r.getCampainId());
			assertEquals(568, r.getSh());
		});
	}

	@Test
	public void adsWebLog() {
		AdsWebLog log = new AdsWebLog();
		offerReadBack(log, log::clear, SampleLines.ADS_WEB_LOG, cut(SampleLines.ADS_WEB_LOG, 27), g -> {
			AdsWebLog r = new AdsWebLog(g);
			assertEquals("Chrome", r.getBrowserName());
			assertEquals("Windows", r.getOsName());
			assertEquals(327750, r.getBannerId());
			assertEquals("news.example", r.getDomain());
			assertEquals(1415842241193424681L, r.getGuid());
			assertEquals(30, r.getProductType());
			assertEquals(6785, r.getZoneID());
			assertEquals(1431678911999L, r.getPageLoadId());
			assertEquals(309, r.getEId());
		});
	}

	@Test
	public void adxEcomLog() {
		AdxEcomLog log = new AdxEcomLog();
		offerReadBack(log, log::clear, SampleLines.ADX_ECOM_LOG, cut(SampleLines.ADX_ECOM_LOG, 28), g -> {
			AdxEcomLog r = new AdxEcomLog(g);
			assertEquals(DateStrtoLong("2015-10-28 15:32:57"), r.getTimeCreate());
			assertEquals("Linux (Ubuntu)", r.getOsVer());
			assertEquals(392, r.getBannerId());
			assertEquals("news-site.example", r.getDomain());
			assertEquals(1429157916206560741L, r.getGuid());
			assertEquals(57, r.getCampainId());
			assertEquals(117864041L, r.getBidId());
			assertEquals(203564, r.geteId());
			assertEquals(0, r.getIsPer());
		});
		// the parse getter gives the line's own flag, before any offer
		AdxEcomLog parsed = new AdxEcomLog();
		// replace appends "|1" to the 203564 field, and parse is still expected to accept the
		// line.
		assertTrue(parsed.parse(SampleLines.ADX_ECOM_LOG.replace("\t203564", "\t203564|1")));
		// Expected 1 here, while the offered sample read back getIsPer as 0.
		assertEquals(1, parsed.getIsPerParse());
	}

	@Test
	public void ctaMobileLog() {
		CtaMobileLog log = new CtaMobileLog();
		offerReadBack(log, log::clear, SampleLines.CTA_MOBILE_LOG, cut(SampleLines.CTA_MOBILE_LOG, 27), g -> {
			CtaMobileLog r = new CtaMobileLog(g);
			assertEquals(17, r.getBrowserCode());
			assertEquals("8.3", r.getOsVer());
			assertEquals(27, r.getBannerId());
			assertEquals("m.news.example", r.getDomain());
			assertEquals(4452386221906314688L, r.getGuid());
			assertEquals(26191, r.getZoneID());
			assertEquals(46714271L, r.getBidId());
			assertEquals("320x568", r.getScreenSize());
		});
	}

	@Test
	public void newsViewLog() {
		NewsViewLog log = new NewsViewLog();
		String[] f = SampleLines.NEWS_VIEW_LOG.split("\t");
		// Cut to 7 fields, so field 7 is the last one this class reads.
		offerReadBack(log, log::clear, SampleLines.NEWS_VIEW_LOG, cut(SampleLines.NEWS_VIEW_LOG, 7), g -> {
			NewsViewLog r = new NewsViewLog(g);
			assertEquals(DateStrtoLong("2015-09-10 00:00:27"), r.getTimeCreate());
			assertEquals(DateStrtoLong("2015-02-01 14:32:31"), r.getCookieCreate());
			assertEquals(1422775951198440264L, r.getGuid());
			assertEquals("h2-20150908105932158,h2-20150908210228616", r.getItems());
			assertEquals("genk.vn", r.getDomain());
			// href is compared with the raw field, so the test does not restate it.
			assertEquals(f[6], r.getHref());
			// This class keeps the ip as text, where the ADN classes give a number.
			assertEquals("203.0.113.163", r.getIp());
			assertEquals(0, r.getClickOrView());
		});
	}

	@Test
	public void pageViewMobileLog() {
		PageViewMobileLog log = new PageViewMobileLog();
		// Both page-view classes are cut at 20 fields, so field 20, the request field set in
		// LogProcessorsTest, is the last they read.
		offerReadBack(log, log::clear, SampleLines.PAGE_VIEW_MOBILE_LOG, cut(SampleLines.PAGE_VIEW_MOBILE_LOG, 20), g -> {
			PageViewMobileLog r = new PageViewMobileLog(g);
			assertEquals(DateStrtoLong("2014-11-02 18:04:45"), r.getCookieCreate());
			assertEquals("ANDROID", r.getOsVer());
			assertEquals(3405803777L, r.getIp());
			assertEquals("m.news-site.example", r.getDomain());
			assertEquals(431, r.getSiteId());
			assertEquals(851, r.getChannelID());
			assertEquals(1414926281934123288L, r.getGuid());
			assertEquals("1_4.0_Urushi_10_1_0", r.getDevcode());
			// The mobile request id reads back as text.
			assertEquals("142669801519565141107701553680370", r.getRequestId());
		});
	}

	@Test
	public void pageViewV1Log() {
		PageViewV1Log log = new PageViewV1Log();
		offerReadBack(log, log::clear, SampleLines.PAGE_VIEW_V1_LOG, cut(SampleLines.PAGE_VIEW_V1_LOG, 20), g -> {
			PageViewV1Log r = new PageViewV1Log(g);
			assertEquals(DateStrtoLong("2015-06-29 13:53:01"), r.getTimeCreate());
			assertEquals("43.0.2357.", r.getBrowserVer());
			assertEquals(1984272437L, r.getIp());
			assertEquals("/home/page-2.chn", r.getPath());
			assertEquals(261, r.getcId());
			assertEquals(1421127009712420053L, r.getGuid());
			assertEquals(-1, r.getGeographic());
			// The v1 request id reads back as a long, unlike the mobile one.
			assertEquals(1435560778005L, r.getRequestId());
			assertEquals("http://news.example/home/page-2.chn", r.getFullRefer());
		});
	}

	@Test
	public void retargetingLog() {
		RetargetingLog log = new RetargetingLog();
		// Cut to 16 fields, so field 16 is the last one this class reads.
		offerReadBack(log, log::clear, SampleLines.RETARGETING_LOG, cut(SampleLines.RETARGETING_LOG, 16), g -> {
			RetargetingLog r = new RetargetingLog(g);
			assertEquals(DateStrtoLong("2015-03-23 00:00:11"), r.getTimeCreate());
			assertEquals("36.0.1985.", r.getBrowserVer());
			assertEquals("Windows", r.getOsName());
			assertEquals("www.shop.example", r.getDomain());
			assertEquals("http://www.news.example/?tn=gcb_425", r.getReferUrl());
			assertEquals(1427043611193447144L, r.getGuid());
			assertEquals(318L, r.getTrackingCodeId());
			assertEquals(1, r.getActionId());
		});
		// an empty tracking code gives 0, as other fields that do not parse
		assertTrue(log.offer(SampleLines.RETARGETING_LOG.replace("\t318\t", "\t\t")));
		assertEquals(0L, log.getTrackingCodeIdParse());
	}

	@Test
	public void ipTimeResponse() {
		IPTimeResponse log = new IPTimeResponse();
		// dmn and duration hold two "_"-joined values each; the bad copy differs only in its
		// second duration.
		Map<String, String> rec = map("time", "1425488439026", "ip", "203.0.113.7", "dmn", "s1.example_s2.example",
				"duration", "120_35", "ua", "Mozilla/5.0");
		Map<String, String> bad = new HashMap<String, String>(rec);
		// One non-numeric duration is enough to refuse the whole record.
		bad.put("duration", "120_x");
		offerReadBack(log, log::clear, rec, bad, g -> {
			IPTimeResponse r = new IPTimeResponse(g);
			assertEquals(1425488439026L, r.getTime());
			assertEquals("203.0.113.7", r.getIpString());
			assertEquals(2, g.getFieldRepetitionCount("servers"));
			assertEquals("s1.example", r.getListServes(0));
			assertEquals("s2.example", r.getListServes(1));
			assertEquals(2, g.getFieldRepetitionCount("time_response"));
			assertEquals(120L, r.getTimeResponse(0));
			assertEquals(35L, r.getTimeResponse(1));
			assertEquals("Mozilla/5.0", r.getUserAgent());
		});
	}

	@Test
	public void adsIDMapping() {
		AdsIDMapping log = new AdsIDMapping();
		Map<String, String> rec = map("time", "1426668753441", "ip", "203.0.113.9", "src", "fb", "uid", "100004",
				"guid", "1426668753441123456", "ismobile", "1");
		Map<String, String> bad = new HashMap<String, String>(rec);
		// A guid that is not a number makes the record refused, unlike text-log fields, which fall
		// back to 0.
		bad.put("guid", "x");
		Consumer<AdsGroup> check = g -> {
			AdsIDMapping r = new AdsIDMapping(g);
			assertEquals(1426668753441L, r.getTime());
			assertEquals("203.0.113.9", r.getIpString());
			// src is a repeated field that holds a single entry here.
			assertEquals(1, g.getFieldRepetitionCount("src"));
			assertEquals("fb", r.getSrc());
			// uid reads back through getSrcId as text, and guid through getUserId as a long.
			assertEquals("100004", r.getSrcId());
			assertEquals(1426668753441123456L, r.getUserId());
		};
		offerReadBack(log, log::clear, rec, bad, check);
	}

	@Test
	public void dataFileMainsPrintTheirRecords() throws Exception {
		// Both mains take no arguments and print each record field as name=value on its own line.
		String responses = BatchJobsTest.printed(IPTimeResponse::main);
		// The first printed record starts with time, ip and dmn in that order.
		assertTrue(responses, responses.startsWith("time=1425488439026\nip=203.0.113.7\ndmn=s1.adnet.example_s2.adnet.example\n"));
		assertTrue(responses, responses.contains("ip=198.51.100.23\n"));
		String mappings = BatchJobsTest.printed(AdsIDMapping::main);
		// In the mapping output uid follows src, and the output ends with the last record's guid
		// and ismobile.
		assertTrue(mappings, mappings.startsWith("time=1426668753441\nip=203.0.113.7\nsrc=fb\nuid=100004512345678\n"));
		assertTrue(mappings, mappings.endsWith("guid=1415842241193424681\nismobile=1\n"));
	}
}
