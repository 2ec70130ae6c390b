/*
 * Tests URL_HBase and URLDataStore against the local HBase and HDFS that LocalHBaseServer starts
 * once for the class, and against the machine's Redis. URL_HBase is checked for single puts,
 * batched puts that appear only after excute, token counts, deletes and truncate. URLDataStore is
 * written by one instance and read by another. Its contains is checked first from HBase and then
 * from the Redis cache, and once the data column is deleted, getData must read the page from a
 * MapFile on HDFS.
 */
package com.solvevia.bigdata.haoop.userprofile.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvevia.bigdata.hadoop.UserProfile.model.UrlData;
import com.solvevia.bigdata.hadoop.UserProfile.utils.URLIndex;
import com.solvevia.bigdata.hadoop.UserProfile.utils.URLToolsTest;
import com.solvevia.bigdata.stubs.LocalHBaseServer;

import java.util.Date;
import java.util.HashMap;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.MapFile;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * URL_HBase and URLDataStore against the local HBase and HDFS (stubs/local-hbase) and the machine's Redis.
 */
public class UrlStoresTest {
	/**
	 * Shared by both tests; it also gives the HBase configuration that is used to open nutch_store
	 * directly.
	 */
	private static HBaseTestingUtility cluster;

	@BeforeClass
	public static void startCluster() throws Exception {
		// The cluster starts once for the class with the nutch_store table and is shut down after
		// all tests.
		cluster = LocalHBaseServer.start("nutch_store");
	}

	@AfterClass
	public static void stopCluster() throws Exception {
		cluster.shutdownMiniCluster();
	}

	/**
	 * Reads vcc-site.xml and sets a Redis key unique to each call, so each test's cache is
	 * separate from other runs.
	 */
	private static Configuration settings() {
		Configuration conf = new Configuration();
		conf.addResource(new Path("conf/vcc-site.xml"));
		conf.set(URLDataStore.REDISKEYPROPERTY, "test-urlstore-" + System.nanoTime());
		return conf;
	}

	@Test
	public void urlHBaseStoresAndForgetsUrls() throws Exception {
		// Only the ZooKeeper quorum and port are set, which is enough for URL_HBase to reach the
		// local cluster.
		Configuration conf = new Configuration();
		conf.set("hbase.zookeeper.quorum", "localhost");
		conf.set("hbase.zookeeper.property.clientPort", String.valueOf(LocalHBaseServer.ZOOKEEPER_PORT));
		URL_HBase store = new URL_HBase(conf);
		store.create();
		long dantri = URLIndex.getURLId("http://dantri.com.vn");
		long page = URLIndex.getURLId("http://dantri.com.vn/the-gioi.htm");
		// main prints false before the dantri row exists and true after the put below.
		assertEquals("false", URLToolsTest.printed(() -> URL_HBase.main(new String[0])).trim());

		// 86400000 ms is one day, so this date is day 3 after the epoch, and the date column is
		// expected to hold the int 3.
		store.put(dantri, "http://dantri.com.vn", new Date(86400000L * 3));
		assertTrue(store.contains(dantri));
		assertEquals(3, Bytes.toInt(store.get(dantri).getValue(URL_HBase.colFamily, URL_HBase.dateQl)));
		// The value column is expected to start at 0L on a plain put.
		assertEquals(0L, Bytes.toLong(store.get(dantri).getValue(URL_HBase.colFamily, URL_HBase.valueQl)));
		assertEquals("true", URLToolsTest.printed(() -> URL_HBase.main(new String[0])).trim());

		// The batch calls only queue puts: contains stays false until excute sends them.
		store.putURLBatch(page, "http://dantri.com.vn/the-gioi.htm", 5);
		store.putContentBatch(page, "The gioi", "tin the gioi", "news");
		store.putPreProcessBatch(page, "", "bau;cu;bau");
		Put put = new Put(Bytes.toBytes(page));
		put.add(URL_HBase.colFamily, URL_HBase.keywordsQl, Bytes.toBytes("bau cu"));
		store.putBatch(put);
		assertFalse(store.contains(page));
		store.excute();
		Result row = store.get(page);
		assertEquals("http://dantri.com.vn/the-gioi.htm", Bytes.toString(row.getValue(URL_HBase.colFamily, URL_HBase.urlQl)));
		assertEquals("tin the gioi", Bytes.toString(row.getValue(URL_HBase.colFamily, URL_HBase.contentQl)));
		assertEquals("bau cu", Bytes.toString(row.getValue(URL_HBase.colFamily, URL_HBase.keywordsQl)));
		// putPreProcessBatch received an empty string, and no ngram column is expected afterwards.
		assertFalse(row.containsColumn(URL_HBase.colFamily, URL_HBase.ngramQl));
		// The tokens "bau;cu;bau" count to bau 2 and cu 1.
		HashMap<String, Integer> tokens = new HashMap<String, Integer>();
		tokens.put("bau", 2);
		tokens.put("cu", 1);
		assertEquals(tokens, store.getTokens(page));
		// dantri was stored without tokens, so getTokens gives null.
		assertNull(store.getTokens(dantri));

		store.delete(page);
		assertFalse(store.contains(page));
		// After truncate, even the row from the plain put is gone.
		store.truncate();
		assertFalse(store.contains(dantri));
		store.close();
	}

	@Test
	public void urlDataStoreKeepsPagesInHBaseRedisAndHdfs() throws Exception {
		String url = "http://vnexpress.net/tin-tuc/bau-cu.html";
		long urlId = URLIndex.getURLId(url);
		UrlData page = new UrlData(url, "bau cu quoc hoi");
		// The writer and reader share this conf, and so the same Redis key.
		Configuration conf = settings();
		URLDataStore writer = new URLDataStore(conf);
		writer.putData("20151110", url, page);
		writer.putLastAccess(urlId, "20151111");
		// The writer is closed before another instance reads, so its writes must be persisted by
		// then.
		writer.close();

		URLDataStore store = new URLDataStore(conf);
		assertEquals(page, store.getData(urlId));
		assertNull(store.getData(URLIndex.getURLId("http://vnexpress.net/other.html")));
		assertTrue(URLToolsTest.printed(() -> URLDataStore.main(new String[0])).contains(url));
		// nutch_store is opened directly to check the last-access column that putLastAccess wrote.
		HTable table = new HTable(cluster.getConfiguration(), "nutch_store");
		assertEquals("20151111", Bytes.toString(table.get(new org.apache.hadoop.hbase.client.Get(Bytes.toBytes(urlId)))
				.getValue(URLDataStore.colFamily, URLDataStore.lastAccessDateQl)));

		// contains answers from HBase, then from the Redis cache until it is cleared
		assertTrue(store.contains(urlId));
		// The HBase row is deleted underneath the store, so the next true can only come from the
		// Redis cache.
		table.delete(new Delete(Bytes.toBytes(urlId)));
		assertTrue(store.contains(urlId));
		store.clearCache();
		assertFalse(store.contains(urlId));

		// once the data column is gone, the page is read from the MapFile <i>/<createdDate>/<domain> on HDFS
		URLDataStore hdfsStore = new URLDataStore(conf);
		// A third instance writes the page again and is closed before the MapFile is written by
		// hand.
		hdfsStore.putData("20151110", url, page);
		hdfsStore.close();
		// The directory follows the same layout, with the conf's "i" value, the date 20151110 and
		// the domain, so getData can find urlId there.
		Path dir = new Path("hdfs://localhost:" + LocalHBaseServer.NAMENODE_PORT + conf.get("i") + "/20151110/vnexpress.net");
		MapFile.Writer mapFile = new MapFile.Writer(conf, FileSystem.get(dir.toUri(), conf), dir.toString(),
				LongWritable.class, UrlData.class);
		mapFile.append(new LongWritable(urlId), page);
		mapFile.close();
		// delData removes the data column, so the getData below must fall back to the MapFile on
		// HDFS.
		store.delData(urlId);
		assertEquals(page, store.getData(urlId));
		// Clearing the cache again keeps this key's entries from outliving the test.
		store.clearCache();
		store.close();
		table.close();
	}
}
