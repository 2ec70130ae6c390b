/*
 * Each parameter row names a processor's main and constructor, its window size, log directory,
 * Parquet directory, mark name and file prefix. It also gives a builder for a valid line with a
 * given id, one line that fails, and a way to read the id back from a group. Log files are placed
 * an hour apart, one per window from an hour-aligned base, so each output should hold exactly its
 * own window's two ids. cleanStart clears earlier output of the four windows used and sets any
 * existing mark file aside. cleanUp removes whatever paths the test created and puts the old mark
 * back.
 */
package com.solvevia.bigdata.logprs.parquet.log;

import static com.solvevia.bigdata.logprs.parquet.schema.SampleLines.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvevia.bigdata.ads.logging.watchfile.FileLogInfo;
import com.solvevia.bigdata.logprs.parquet.AdsGroupReadSupport;
import com.solvevia.bigdata.logprs.parquet.schema.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.LongFunction;
import java.util.function.Supplier;
import java.util.function.ToLongFunction;
import java.util.stream.Stream;

import org.apache.hadoop.fs.Path;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import parquet.hadoop.ParquetReader;

/**
 * Runs each processor's main over log files laid out in its real log directory
 * and checks the Parquet files, one per complete time window, and its mark file.
 */
@RunWith(Parameterized.class)
public class LogProcessorsTest {
	/**
	 * One minute in milliseconds; window sizes and file times are built from it.
	 */
	private static final long MIN = 60 * 1000L;
	private static final long BASE = 1425488400000L; // hour-aligned: every window size starts here
	/**
	 * Only two fields, so every text schema is expected to refuse it.
	 */
	private static final String TEXT_BAD = "2015-03-04 17:00:00\ttoo few fields";
	// name=value records that fail after their first fields are taken
	private static final String MAPPING_BAD = "time=" + BASE + "\tip=10.0.0.9\tsrc=web\tuid=u\tguid=x\tismobile=0";
	/**
	 * The second duration is not a number, so the record is expected to be refused.
	 */
	private static final String RESPONSE_BAD = "time=" + BASE + "\tip=10.0.0.9\tdmn=a_b\tduration=1_x\tua=x";

	/**
	 * The {0} label names each run after its processor.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> processors() {
		return Arrays.asList(
			row("AdnLog", AdnLogProcessor::main, AdnLogProcessor::new, AdnLogProcessor.WINDOW_SIZE, "ad-adn", "AdnLog", "adnlog", "adn",
				text(ADN_LOG, 14), TEXT_BAD, g -> new AdnLog(g).getGuid()),
			row("AdnMobileLog", AdnMobileLogProcessor::main, AdnMobileLogProcessor::new, AdnMobileLogProcessor.WINDOW_SIZE, "ad-adn-mobile", "AdnMobileLog",
				"adnmobilelog", "adn", text(ADN_MOBILE_LOG, 14), TEXT_BAD, g -> new AdnMobileLog(g).getGuid()),
			row("AdsCpaBidLog", AdsCpaBidLogProcessor::main, AdsCpaBidLogProcessor::new, AdsCpaBidLogProcessor.WINDOW_SIZE, "ad-cpa-bid", "Cpa", "adscpabidlog",
				"adv", text(ADS_CPA_BID_LOG, 9), TEXT_BAD, g -> new AdsCpaBidLog(g).getGuid()),
			row("AdsIDMapping", AdsIDMappingLogProcessor::main, AdsIDMappingLogProcessor::new, AdsIDMappingLogProcessor.WINDOW_SIZE, "ad-mapid", "AdsIDMapping",
				"adsidmapping", "mapid", id -> "time=" + BASE + "\tip=10.0.0.1\tsrc=web\tuid=u" + id + "\tguid=" + id
				+ "\tismobile=0", MAPPING_BAD, g -> new AdsIDMapping(g).getUserId()),
			row("AdsMobileLog", AdsMobileLogProcessor::main, AdsMobileLogProcessor::new, AdsMobileLogProcessor.WINDOW_SIZE, "ad-mobiles", "AdsMobileLog",
				"adsmobilelog", "adv", text(ADS_MOBILE_LOG, 14), TEXT_BAD, g -> new AdsMobileLog(g).getGuid()),
			row("AdxEcom", AdxEcomLogProcessor::main, AdxEcomLogProcessor::new, AdxEcomLogProcessor.WINDOW_SIZE, "ad-adx-ecom", "AdxEcom", "adxecom", "adx",
				text(ADX_ECOM_LOG, 14), TEXT_BAD, g -> new AdxEcomLog(g).getGuid()),
			row("CtaMobileLog", CtaMobileLogProcessor::main, CtaMobileLogProcessor::new, CtaMobileLogProcessor.WINDOW_SIZE, "ad-cta", "CtaMobileLog",
				"ctamobilelog", "cta", text(ADN_MOBILE_LOG, 14), TEXT_BAD, g -> new AdnMobileLog(g).getGuid()),
			row("IPTimeResponse", IPTimeResponseLogProcessor::main, IPTimeResponseLogProcessor::new, IPTimeResponseLogProcessor.WINDOW_SIZE, "ad-resp-counter",
				"IpTimeResponse", "ip-time-response", "resp-counter", id -> "time=" + BASE + "\tip=10.0.0.1\tdmn=s1_s2\tduration="
				+ id + "_12\tua=Mozilla/5.0", RESPONSE_BAD, g -> new IPTimeResponse(g).getTimeResponse(0)),
			row("NewsViewLog", NewsViewLogProcessor::main, NewsViewLogProcessor::new, NewsViewLogProcessor.WINDOW_SIZE, "ad-tracking-links", "NewsViewLog",
				"newsviewlog", "tlinks", text(NEWS_VIEW_LOG, 2), TEXT_BAD, g -> new NewsViewLog(g).getGuid()),
			row("PageViewMobile", PageViewMobileProcessor::main, PageViewMobileProcessor::new, PageViewMobileProcessor.WINDOW_SIZE, "ad-pt-mobile",
				"PageViewMobile", "pageviewmobile", "adv", text(PAGE_VIEW_MOBILE_LOG, 13, 20, "%d"), TEXT_BAD,
				g -> new PageViewMobileLog(g).getGuid()),
			row("PageViewV1", PageViewV1LogProcessor::main, PageViewV1LogProcessor::new, PageViewV1LogProcessor.WINDOW_SIZE, "ad-pt-v1", "PageViewV1",
				"pageviewv1", "adv", text(PAGE_VIEW_V1_LOG, 13, 20, "s;%d;0"), TEXT_BAD, g -> new PageViewV1Log(g).getGuid()),
			row("Retargeting", RetargetingLogProcessor::main, RetargetingLogProcessor::new, RetargetingLogProcessor.WINDOW_SIZE, "ad-retarget", "Retargeting",
				"retargeting", "adv", text(RETARGETING_LOG, 12), TEXT_BAD, g -> new RetargetingLog(g).getGuid()),
			row("WebLog", WebLogProcessor::main, WebLogProcessor::new, WebLogProcessor.WINDOW_SIZE, "ad-cpc", "WebLog", "weblog", "adv",
				text(ADS_WEB_LOG, 14), TEXT_BAD, g -> new AdsWebLog(g).getGuid()));
	}

	/**
	 * Packs the arguments in constructor order; JUnit passes each array to the constructor as it
	 * stands.
	 */
	private static Object[] row(String label, Consumer<String[]> main, Supplier<LogProcessor> processor, int window,
			String logDir, String parquetDir, String mark, String prefix, LongFunction<String> valid, String bad,
			ToLongFunction<AdsGroup> id) {
		return new Object[] { label, main, processor, window, logDir, parquetDir, mark, prefix, valid, bad, id };
	}

	// valid lines: the sample line with its guid (and request id, when deduplicated on) set to the record id
	private static LongFunction<String> text(String sample, int guid) {
		// A request index of -1 means no request field is set.
		return text(sample, guid, -1, null);
	}

	private static LongFunction<String> text(String sample, int guid, int request, String requestFormat) {
		// For example, text(PAGE_VIEW_V1_LOG, 13, 20, "s;%d;0") with id 900001000 puts 900001000
		// in field 13 and "s;900001000;0" in field 20.
		return id -> {
			// The -1 limit keeps trailing empty fields, so the line keeps the sample's field
			// count.
			String[] fields = sample.split("\t", -1);
			fields[guid] = String.valueOf(id);
			if (request >= 0) {
				fields[request] = String.format(requestFormat, id);
			}
			return String.join("\t", fields);
		};
	}

	private final Consumer<String[]> main;
	private final Supplier<LogProcessor> processor;
	private final long window;
	private final File logDir;
	private final File parquetDir;
	private final File mark;
	private final String prefix;
	private final LongFunction<String> valid;
	private final String bad;
	private final ToLongFunction<AdsGroup> id;
	/**
	 * An output path is its window start as a date directory plus a file named by hour and minute,
	 * formatted in the JVM's default time zone.
	 */
	private final SimpleDateFormat name = new SimpleDateFormat("yyyy_MM_dd'/parquet_logfile_at_'HH'h_'mm'.snap'");
	/**
	 * The topmost paths the test itself made, deleted again in cleanUp.
	 */
	private final List<File> created = new ArrayList<File>();
	/**
	 * The mark file's bytes from before the test, or null when there was no mark file.
	 */
	private byte[] oldMark;

	public LogProcessorsTest(String label, Consumer<String[]> main, Supplier<LogProcessor> processor, int window,
			String logDir, String parquetDir, String mark, String prefix, LongFunction<String> valid, String bad,
			ToLongFunction<AdsGroup> id) {
		this.main = main;
		this.processor = processor;
		// Held in milliseconds, the same unit as the stored mark.
		this.window = window * MIN;
		// The nanosecond suffix gives each test instance a fresh sub-directory under the
		// processor's log directory.
		this.logDir = new File("/glusterfs/" + logDir, "logprocessorstest-" + System.nanoTime());
		this.parquetDir = new File("/data/Parquet/" + parquetDir);
		// Relative to the working directory; made absolute so track() can walk up its parents.
		this.mark = new File("mark/" + mark + ".dat").getAbsoluteFile();
		this.prefix = prefix;
		this.valid = valid;
		this.bad = bad;
		this.id = id;
	}

	@Before
	public void cleanStart() throws IOException {
		// Tracked before anything is written, while the paths that will be created are still
		// missing.
		track(logDir);
		track(mark);
		for (int w = 0; w < 4; w++) {
			track(output(w).getParentFile());
			for (File f : files(output(w).getParentFile())) {
				// Matched with contains rather than equals, since the side files carry the output
				// name inside a longer name.
				if (f.getName().contains(output(w).getName())) {
					Files.delete(f.toPath()); // earlier output of these windows, with its .tmp and .crc
				}
			}
		}
		// Removing the mark makes each run start with no stored time; the saved bytes are written
		// back in cleanUp.
		if (mark.exists()) {
			oldMark = Files.readAllBytes(mark.toPath());
			Files.delete(mark.toPath());
		}
	}

	@After
	public void cleanUp() throws IOException {
		// Only paths the test created are removed; directories that existed before, and other
		// files in them, stay.
		for (File top : created) {
			if (top.exists()) {
				List<java.nio.file.Path> all = new ArrayList<java.nio.file.Path>();
				// Files.delete refuses a non-empty directory, so every path is gathered first and
				// then deleted in reverse walk order.
				try (Stream<java.nio.file.Path> walk = Files.walk(top.toPath())) {
					walk.forEach(all::add);
				}
				Collections.reverse(all); // children first
				for (java.nio.file.Path p : all) {
					Files.delete(p);
				}
			}
		}
		// When there was no mark before, the one the test wrote was tracked and has already been
		// removed above.
		if (oldMark != null) {
			Files.write(mark.toPath(), oldMark);
		}
	}

	@Test
	public void writesEachCompleteWindowOnce() throws IOException {
		// There are three windows of logs, but the first run is expected to write only windows 0
		// and 1; the newest window counts as not yet complete.
		logFile(0);
		logFile(1);
		logFile(2);
		main.accept(new String[0]);
		assertWritten(2);

		// A second run over the same files must add no output and leave the mark as it was.
		main.accept(new String[0]);
		assertWritten(2);

		// A newer window makes window 2 complete, so the third run should add just its file.
		logFile(3);
		main.accept(new String[0]);
		assertWritten(3);
	}

	// buidFile closes the file it wrote, also when an input file can't be read, and publishes it complete
	@Test
	public void buidFileLeavesItsFileClosed() throws IOException {
		LogProcessor p = processor.get();
		// logFile(1) was never called, so the input path does not exist and buidFile is expected
		// to return false.
		assertFalse(p.buidFile(Arrays.asList(info(logPath(1), 1)), windowStart(1)));
		// Either the final file or its ".tmp" may be left; whichever it is must read as a Parquet
		// file with no records, which needs its footer written.
		File left = output(1).exists() ? output(1) : new File(output(1).getPath() + ".tmp");
		assertEquals(Collections.emptyList(), read(left));

		assertTrue(p.buidFile(Arrays.asList(info(logFile(0), 0)), windowStart(0)));
		// The bad middle line is skipped, leaving the two valid ids in file order.
		assertEquals(Arrays.asList(recordId(0, 0), recordId(0, 1)), read(output(0)));
	}

	private static FileLogInfo info(File file, int w) {
		// The path also serves as the backup path, and the time is one minute into window w, the
		// same time logPath puts in the name.
		return new FileLogInfo(file.getPath(), file.getPath(), windowStart(w) + MIN);
	}

	// the log file of window w: two valid records around one that doesn't parse, at one minute into the window
	private File logFile(int w) throws IOException {
		logDir.mkdirs();
		// For example, window 2 gets ids 900002000 and 900002001 around the bad line.
		String lines = valid.apply(recordId(w, 0)) + "\n" + bad + "\n" + valid.apply(recordId(w, 1)) + "\n";
		File file = logPath(w);
		Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private File logPath(int w) {
		// The number in the name is the file time WatchLogFileDir reads, e.g. prefix + "-" + (BASE
		// + 60000) + ".dat" for window 0.
		return new File(logDir, prefix + "-" + (windowStart(w) + MIN) + ".dat");
	}

	private void assertWritten(int windows) throws IOException {
		// TreeSets merge windows that share a date directory and give a sorted listing when the
		// assertion fails.
		Set<String> expected = new TreeSet<String>();
		Set<String> found = new TreeSet<String>();
		for (int w = 0; w < 4; w++) {
			if (w < windows) {
				expected.add(output(w).getPath());
			}
			for (File f : files(output(w).getParentFile())) {
				if (!f.getName().startsWith(".")) { // not Hadoop's .crc files
					found.add(f.getPath());
				}
			}
		}
		assertEquals("Parquet files", expected, found);
		for (int w = 0; w < windows; w++) {
			assertEquals("records of window " + w, Arrays.asList(recordId(w, 0), recordId(w, 1)), read(output(w)));
		}
		String stored = new String(Files.readAllBytes(mark.toPath()), StandardCharsets.UTF_8).trim();
		// The mark is the end of the last written window: with two windows written, BASE + 3600000
		// + window.
		assertEquals("mark", windowStart(windows - 1) + window, Long.parseLong(stored));
	}

	private List<Long> read(File file) throws IOException {
		List<Long> ids = new ArrayList<Long>();
		ParquetReader<AdsGroup> reader = new ParquetReader<AdsGroup>(new Path(file.getPath()), new AdsGroupReadSupport());
		try {
			for (AdsGroup g = reader.read(); g != null; g = reader.read()) {
				ids.add(id.applyAsLong(g));
			}
		} finally {
			reader.close();
		}
		return ids;
	}

	private static long windowStart(int w) {
		// Windows start an hour apart, e.g. windowStart(2) = BASE + 7200000.
		return BASE + w * 60 * MIN;
	}

	private static long recordId(int w, int k) {
		// Ids are unique per window and position, e.g. recordId(1, 0) = 900001000.
		return 900000000L + 1000 * w + k;
	}

	private File output(int w) {
		return new File(parquetDir, name.format(new Date(windowStart(w))));
	}

	private static File[] files(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing directory; an empty array lets callers loop without a
		// check.
		return files == null ? new File[0] : files;
	}

	// remembers the topmost missing directory (or file) on the way to f, to remove it afterwards
	private void track(File f) {
		File top = null;
		// Walks up while the path is missing, so top ends as the highest missing ancestor; nothing
		// is tracked when f already exists.
		for (File p = f.getAbsoluteFile(); p != null && !p.exists(); p = p.getParentFile()) {
			top = p;
		}
		// A path reached twice, such as a date directory shared by several windows, is listed only
		// once.
		if (top != null && !created.contains(top)) {
			created.add(top);
		}
	}
}
