package com.solvevia.bigdata.common.redis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.solvevia.bigdata.common.Pair;

public class RedisStorageTest {
	private final RedisStorage storage = new RedisStorage("127.0.0.1", 6379, "test-redis-storage-" + System.nanoTime());

	@After
	public void truncate() {
		assertTrue(storage.truncate());
	}

	@Test
	public void putTakeAndDelete() {
		storage.put("a", "1");
		storage.put("k".getBytes(), "v".getBytes());
		assertEquals("1", storage.take("a"));
		assertArrayEquals("v".getBytes(), storage.take("k".getBytes()));

		storage.deleteKey("k".getBytes());
		// A deleted key and a key never written both read back as null.
		assertNull(storage.take("k".getBytes()));
		assertNull(storage.take("missing"));
	}

	@Test
	public void hmsetFillsTheHashThatTakeAllReturns() {
		storage.hmset1(Collections.singletonMap("s", "1"));
		// byte[] keys hash by identity, which is fine here only because the map holds a single
		// entry.
		Map<byte[], byte[]> bytes = new HashMap<byte[], byte[]>();
		bytes.put("b".getBytes(), "2".getBytes());
		storage.hmset(bytes);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("s", "1");
		expected.put("b", "2");
		// Fields written as strings and fields written as bytes land in the same hash, and takeAll
		// returns both as strings.
		assertEquals(expected, storage.takeAll());

		storage.truncate();
		assertTrue(storage.takeAll().isEmpty());
	}

	@Test
	public void batchAppendsValuesUnderTheirKeys() {
		// The batch writes a plain top-level key, which truncate does not cover, so it is removed
		// in the finally block below.
		String key = "test-redis-batch-" + System.nanoTime();
		storage.initBatch();
		storage.appendBatch(Arrays.asList(new Pair<byte[], byte[]>(key.getBytes(), "ab".getBytes())));
		storage.appendBatch(Arrays.asList(new Pair<byte[], byte[]>(key.getBytes(), "cd".getBytes())));
		// The calls run in the order initBatch, appendBatch, finishPut, closeBatch, and only then
		// is the key read back.
		storage.finishPut();
		storage.closeBatch();
		redis.clients.jedis.Jedis jedis = new redis.clients.jedis.Jedis("127.0.0.1", 6379);
		try {
			// "abcd" shows the second batch appended to the first value in call order instead of
			// overwriting it.
			assertEquals("abcd", jedis.get(key));
		} finally {
			jedis.del(key);
			jedis.close();
		}
	}
}
