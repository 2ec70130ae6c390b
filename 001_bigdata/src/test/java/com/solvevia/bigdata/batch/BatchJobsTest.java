/*
 * Checks the batch Hadoop jobs end to end. writeInputs builds the Parquet inputs once per class
 * from the sample lines. run calls a job's main on one input and reads back the single new output
 * directory, and each test compares its lines as a set. The output root is shared by every job, so
 * each run finds its own result by comparing the directory listing before and after. removeOutput
 * deletes the whole top directory only when this class created it.
 */
package com.solvevia.bigdata.batch;

import static org.junit.Assert.assertEquals;

import com.solvevia.bigdata.logprs.parquet.ParquetRoundTripTest;
import com.solvevia.bigdata.logprs.parquet.schema.AdnLog;
import com.solvevia.bigdata.logprs.parquet.schema.AdnLogVersion2;
import com.solvevia.bigdata.logprs.parquet.schema.IPTimeResponse;
import com.solvevia.bigdata.logprs.parquet.schema.SampleLines;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.fs.Path;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each batch job's main in Hadoop's local mode and reads its counts under Benmark/nofilter/<time>.
 */
public class BatchJobsTest {
	/**
	 * A class rule, so the input files written once in writeInputs stay in place for every test
	 * and are removed after the last one.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Relative to the working directory; each job run adds one new directory under it.
	 */
	private static final File OUTPUT = new File("Benmark/nofilter");
	/**
	 * Recorded before any job runs, so a directory that was there before the tests is left in
	 * place afterward.
	 */
	private static boolean outputExisted;
	private static String adnLogs, adnLogsVersion2, ipTimeResponses;

	// the sample line with its bannerId (field 7) set
	private static String withBanner(String sample, int bannerId) {
		// The -1 limit keeps trailing empty fields, so the rebuilt line has the same field count
		// as the sample.
		String[] fields = sample.split("\t", -1);
		fields[7] = String.valueOf(bannerId);
		return String.join("\t", fields);
	}

	@BeforeClass
	public static void writeInputs() throws Exception {
		outputExisted = new File("Benmark").exists();
		// Banner 5553 appears twice, so the counting jobs expect 5553 with 2, 7777 with 1 and 100
		// with 1; the filtering test expects 100 to be dropped.
		int[] banners = { 5553, 5553, 7777, 100 };
		AdnLog[] adn = new AdnLog[banners.length];
		AdnLogVersion2[] adn2 = new AdnLogVersion2[banners.length];
		for (int i = 0; i < banners.length; i++) {
			adn[i] = new AdnLog();
			adn[i].offer(withBanner(SampleLines.ADN_LOG, banners[i]));
			adn2[i] = new AdnLogVersion2();
			adn2[i].offer(withBanner(SampleLines.ADN_LOG_VERSION2, banners[i]));
		}
		adnLogs = write("adn.snap", AdnLog.getParquetSchema(), adn[0].getGr(), adn[1].getGr(), adn[2].getGr(), adn[3].getGr());
		adnLogsVersion2 = write("adn2.snap", AdnLogVersion2.getParquetSchema(), adn2[0].getGr(), adn2[1].getGr(),
				adn2[2].getGr(), adn2[3].getGr());

		IPTimeResponse[] responses = new IPTimeResponse[3];
		// The first address appears twice, giving the expected per-ip counts of 2 and 1.
		String[] ips = { "203.0.113.7", "203.0.113.7", "198.51.100.23" };
		for (int i = 0; i < 3; i++) {
			responses[i] = new IPTimeResponse();
			Map<String, String> rec = new HashMap<String, String>();
			rec.put("time", "1425488439026");
			rec.put("ip", ips[i]);
			rec.put("dmn", "s1_s2");
			rec.put("duration", "120_35");
			rec.put("ua", "Mozilla/5.0");
			responses[i].offer(rec);
		}
		ipTimeResponses = write("ip.snap", IPTimeResponse.getParquetSchema(), responses[0].returnGroup(),
				responses[1].returnGroup(), responses[2].returnGroup());
	}

	private static String write(String name, parquet.schema.MessageType schema,
			com.solvevia.bigdata.logprs.parquet.schema.AdsGroup... records) throws Exception {
		// The files go under the class-wide temporary folder, and the returned path string is what
		// each job's main receives.
		return ParquetRoundTripTest.write(new Path(new File(tmp.getRoot(), name).getPath()), schema, records).toString();
	}

	@AfterClass
	public static void removeOutput() {
		if (!outputExisted) {
			FileUtil.fullyDelete(new File("Benmark"));
		}
	}

	public interface Main {
		void run(String[] args) throws Exception;
	}

	// the lines of the job's new output directory
	private static Set<String> run(Main main, String input) throws Exception {
		// A missing output root lists as empty, so even the first job ever run sees exactly one
		// new entry.
		Set<String> before = new HashSet<String>(list(OUTPUT));
		main.run(new String[] { input });
		List<String> after = list(OUTPUT);
		after.removeAll(before);
		// Exactly one new directory must appear; a job that wrote nothing, or wrote two results,
		// fails here.
		assertEquals(1, after.size());
		// part-r-00000 is the first reducer's output file; reading it into a set makes the
		// comparison ignore line order.
		return new HashSet<String>(Files.readAllLines(new File(new File(OUTPUT, after.get(0)), "part-r-00000").toPath()));
	}

	private static List<String> list(File dir) {
		String[] names = dir.list();
		return names == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<String>(Arrays.asList(names));
	}

	private static Set<String> lines(String... lines) {
		return new HashSet<String>(Arrays.asList(lines));
	}

	@Test
	public void countingJobsCountRecordsPerBanner() throws Exception {
		// Both log versions carry the same banner mix, so both counting jobs give the same lines.
		assertEquals(lines("100\t1", "5553\t2", "7777\t1"), run(ParquetCountingSample::main, adnLogs));
		assertEquals(lines("100\t1", "5553\t2", "7777\t1"), run(ParquetNewLogversion::main, adnLogsVersion2));
	}

	@Test
	public void filteringJobKeepsBannersAbove3000() throws Exception {
		assertEquals(lines("5553\t2", "7777\t1"), run(ParquetCountingFilteringSample::main, adnLogs));
	}

	@Test
	public void projectionJobCountsFromTheProjectedColumns() throws Exception {
		assertEquals(lines("100\t1", "5553\t2", "7777\t1"), run(ParquetCountingFilteringProjection::main, adnLogs));
	}

	@Test
	public void ipJobCountsRecordsPerIp() throws Exception {
		assertEquals(lines("203.0.113.7\t2", "198.51.100.23\t1"), run(ParquetIpTimeResponseCounting::main, ipTimeResponses));
	}

	// what the main prints
	public static String printed(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is replaced for the whole JVM; restoring it in finally keeps later output
		// visible even when main throws.
		System.setOut(new PrintStream(printed));
		try {
			main.run(new String[0]);
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void samplesPrintTheirSchemaColumns() throws Exception {
		// trim() drops the line break println adds, so only the printed column list is compared.
		assertEquals("[[Backward] INT64]", printed(Sample::main).trim());
		assertEquals("[[bannerId] INT32, [guid] INT64]", printed(Sample2::main).trim());
	}
}
