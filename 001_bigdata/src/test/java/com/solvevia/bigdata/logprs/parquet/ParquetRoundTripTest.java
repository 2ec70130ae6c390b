/*
 * Writes log records to a Snappy-compressed Parquet file through AdsGroupWriteSupport and reads
 * them back through AdsGroupReadSupport. The tests check that field values, nested groups and
 * repeated fields come back per record. Records are built by offering sample lines or name=value
 * maps to the schema classes, and each group read back is wrapped in the same class to reach its
 * getters. The static write also produces the inputs of the batch job tests.
 */
package com.solvevia.bigdata.logprs.parquet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvevia.bigdata.logprs.parquet.schema.AdnLog;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;
import com.solvevia.bigdata.logprs.parquet.schema.IPTimeResponse;
import com.solvevia.bigdata.logprs.parquet.schema.SampleLines;
import com.solvevia.bigdata.logprs.uitl.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parquet.hadoop.ParquetReader;
import parquet.hadoop.ParquetWriter;
import parquet.hadoop.metadata.CompressionCodecName;
import parquet.schema.MessageType;

public class ParquetRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Used only by the projection test, which puts the requested schema into it before opening the
	 * reader.
	 */
	private final Configuration conf = new Configuration();

	private Path write(MessageType schema, AdsGroup... records) throws IOException {
		return write(new Path(tmp.getRoot().getPath(), "records.snap"), schema, records);
	}

	// writes the records as the processors do
	public static Path write(Path path, MessageType schema, AdsGroup... records) throws IOException {
		Configuration conf = new Configuration();
		// The write support is built with no schema of its own, so the schema travels in the
		// configuration handed to the writer.
		AdsGroupWriteSupport.setSchema(schema, conf);
		// After the codec come the row-group size, the page size and the dictionary page size in
		// bytes, then dictionary encoding on, validation off and the default writer version.
		ParquetWriter<AdsGroup> writer = new ParquetWriter<AdsGroup>(path, new AdsGroupWriteSupport(),
				CompressionCodecName.SNAPPY, 134217728, 1048576, 1048576, true, false,
				ParquetWriter.DEFAULT_WRITER_VERSION, conf);
		try {
			for (AdsGroup record : records) {
				writer.write(record);
			}
		} finally {
			// Closing writes the file footer, without which the file cannot be read back; finally
			// closes it even when a write throws.
			writer.close();
		}
		return path;
	}

	private static List<AdsGroup> readAll(ParquetReader<AdsGroup> reader) throws IOException {
		List<AdsGroup> records = new ArrayList<AdsGroup>();
		try {
			// read() returns null after the last record, which ends the loop.
			for (AdsGroup g = reader.read(); g != null; g = reader.read()) {
				records.add(g);
			}
		} finally {
			reader.close();
		}
		return records;
	}

	private static AdsGroup adnLog(String line) {
		AdnLog log = new AdnLog();
		// Fails the test when the line is refused, before any group from it is written.
		assertTrue(log.offer(line));
		return log.getGr();
	}

	@Test
	public void adnLogRecordsComeBackWithTheirOwnNestedGroups() throws IOException {
		// The second record differs from the sample in its time (field 0), browser code and name
		// (fields 1 and 2), banner (field 7) and guid (field 14).
		String[] f = SampleLines.ADN_LOG.split("\t");
		f[0] = "2015-05-07 08:00:00";
		f[1] = "3";
		f[2] = "Firefox";
		f[7] = "7777";
		f[14] = "99";
		Path path = write(AdnLog.getParquetSchema(), adnLog(SampleLines.ADN_LOG), adnLog(String.join("\t", f)));

		List<AdsGroup> records = readAll(new ParquetReader<AdsGroup>(path, new AdsGroupReadSupport()));
		assertEquals(2, records.size());
		AdnLog first = new AdnLog(records.get(0));
		AdnLog second = new AdnLog(records.get(1));
		// Expected times go through DateStrtoLong, so they follow the JVM's local time zone just
		// as the parsing does.
		assertEquals(StringUtil.DateStrtoLong("2015-05-06 16:35:42"), first.getTimeCreate());
		assertEquals(StringUtil.DateStrtoLong("2014-12-02 16:26:57"), first.getCookieCreate());
		assertEquals(12, first.getBrowserCode());
		// The first record's browser name reads back empty while the second's reads back as
		// Firefox, so no value carries over from one record to the next.
		assertEquals("", first.getBrowserName());
		assertEquals(5553, first.getBannerId());
		assertEquals(1417512417190640006L, first.getGuid());
		assertEquals("news.example", first.getDomain());
		assertEquals(StringUtil.DateStrtoLong("2015-05-07 08:00:00"), second.getTimeCreate());
		assertEquals(StringUtil.DateStrtoLong("2014-12-02 16:26:57"), second.getCookieCreate());
		assertEquals(3, second.getBrowserCode());
		assertEquals("Firefox", second.getBrowserName());
		assertEquals(7777, second.getBannerId());
		assertEquals(99L, second.getGuid());
		// One repetition of each nested group shows the second record did not also pick up the
		// first record's groups.
		assertEquals(1, records.get(1).getFieldRepetitionCount("time_group"));
		assertEquals(1, records.get(1).getFieldRepetitionCount("browser_group"));
	}

	private static AdsGroup ipTimeResponse(String time, String servers, String durations) {
		Map<String, String> rec = new HashMap<String, String>();
		rec.put("time", time);
		rec.put("ip", "203.0.113.7");
		rec.put("dmn", servers);
		rec.put("duration", durations);
		rec.put("ua", "Mozilla/5.0");
		IPTimeResponse log = new IPTimeResponse();
		assertTrue(log.offer(rec));
		return log.returnGroup();
	}

	@Test
	public void ipTimeResponseRepeatedFieldsComeBackPerRecord() throws IOException {
		// Each record's dmn and duration hold two values joined by "_", which come back as two
		// entries in the servers and time_response fields.
		Path path = write(IPTimeResponse.getParquetSchema(), ipTimeResponse("1425488439026", "a.example_b.example", "120_35"),
				ipTimeResponse("1425488440000", "c.example_d.example", "7_9"));

		List<AdsGroup> records = readAll(new ParquetReader<AdsGroup>(path, new AdsGroupReadSupport()));
		assertEquals(2, records.size());
		String[][] servers = { { "a.example", "b.example" }, { "c.example", "d.example" } };
		// For example, "120_35" reads back as 120 and 35 at index 0 and 1 of the first record, and
		// "7_9" as 7 and 9 in the second.
		long[][] durations = { { 120, 35 }, { 7, 9 } };
		long[] times = { 1425488439026L, 1425488440000L };
		for (int i = 0; i < 2; i++) {
			AdsGroup g = records.get(i);
			IPTimeResponse r = new IPTimeResponse(g);
			assertEquals(times[i], r.getTime());
			assertEquals("203.0.113.7", r.getIpString());
			assertEquals("Mozilla/5.0", r.getUserAgent());
			assertEquals(2, g.getFieldRepetitionCount("servers"));
			assertEquals(2, g.getFieldRepetitionCount("time_response"));
			for (int j = 0; j < 2; j++) {
				assertEquals(servers[i][j], r.getListServes(j));
				assertEquals(durations[i][j], r.getTimeResponse(j));
			}
		}
	}

	@Test
	public void projectionReadsOnlyTheRequestedColumns() throws IOException {
		Path path = write(AdnLog.getParquetSchema(), adnLog(SampleLines.ADN_LOG));
		// The requested schema lists only bannerId and guid, so the reader should hand back just
		// those two of the file's columns.
		AdsGroupReadSupport.setRequestedProjection(conf, "message AdnLog { optional int32 bannerId; optional int64 guid; }");

		ParquetReader<AdsGroup> reader = new ParquetReader<AdsGroup>(conf, path, new AdsGroupReadSupport());
		AdsGroup g = reader.read();
		// The file holds a single record, so the second read gives null.
		assertNull(reader.read());
		reader.close();
		// The group's type has only the two projected fields, yet AdnLog built on it still returns
		// the sample's banner and guid.
		assertEquals(2, g.getType().getFieldCount());
		AdnLog r = new AdnLog(g);
		assertEquals(5553, r.getBannerId());
		assertEquals(1417512417190640006L, r.getGuid());
	}
}
