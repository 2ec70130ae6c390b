/*
 * Reads and writes fields of one Redis hash, named by hashKey, through a Jedis connection pool,
 * with String and byte[] variants of each operation. Each single-call method borrows a connection,
 * runs one command and returns the connection in finally. Errors are printed or logged and
 * swallowed, so callers see null, false or nothing instead of an exception. The batch methods
 * share one connection and pipeline across calls and must run in the order initBatch, appendBatch,
 * finishPut, closeBatch.
 */
package com.solvevia.bigdata.common.redis;

import com.solvevia.bigdata.common.Pair;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Pipeline;

public class RedisStorage {
	protected String host;
	protected int port;
	protected String hashKey;
	protected JedisPool pool;

	public static Logger LOG = LoggerFactory.getLogger(RedisStorage.class);

	public RedisStorage(String host, int port, String hashKey) {
		this.host = host;
		this.port = port;
		this.hashKey = hashKey;
		this.pool = new JedisPool(new JedisPoolConfig(), host, port);
		LOG.info("Inint success redis : " + host + "\t" + port + "\t" + hashKey);
	}

	/**
	 * Closes the current pool and builds a fresh one for the same host and port, so every later
	 * call uses new connections.
	 */
	public void tryConnect() {
		this.pool.close();
		this.pool = new JedisPool(new JedisPoolConfig(), host, port);
		LOG.info("Inint success redis : " + host + "\t" + port + "\t" + hashKey);
	}

	/**
	 * Deletes the whole hash key, not single fields; returns true only if DEL raised no exception.
	 */
	public boolean truncate() {
		Jedis client = null;
		try {
			client = pool.getResource();
			client.del(this.hashKey);
			return true;
		} catch (Exception e) {
			LOG.error("Truncate redis hash", e);
		} finally {
			pool.returnResource(client);
		}
		return false;
	}

	public void put(String key, String value) {
		Jedis client = pool.getResource();
		try {
			client.hset(this.hashKey, key, value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pool.returnResource(client);
		}
	}

	public Map<String, String> takeAll() {
		Jedis client = pool.getResource();
		Map<String, String> result = null;
		try {
			result = client.hgetAll(this.hashKey);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pool.returnResource(client);
		}
		return result;
	}

	public String take(String key) {
		Jedis client = pool.getResource();
		String s = null;
		try {
			s = client.hget(this.hashKey, key);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pool.returnResource(client);
		}
		return s;
	}

	/**
	 * The byte variants encode hashKey with the platform default charset, so they reach the same
	 * hash as the String variants only when that encoding matches.
	 */
	public byte[] take(byte[] key) {
		Jedis client = pool.getResource();
		byte[] result = null;
		try {
			result = client.hget(this.hashKey.getBytes(), key);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pool.returnResource(client);
		}
		return result;
	}

	public void deleteKey(byte[] value) {
		Jedis client = pool.getResource();
		try {
			client.hdel(this.hashKey.getBytes(), value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pool.returnResource(client);
		}
	}

	public void put(byte[] key, byte[] value) {
		Jedis client = pool.getResource();
		try {
			client.hset(this.hashKey.getBytes(), key, value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pool.returnResource(client);
		}
	}

	public void hmset1(Map<String, String> map) {
		Jedis client = pool.getResource();
		try {
			client.hmset(this.hashKey, map);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pool.returnResource(client);
		}
	}
	
	public void hmset(Map<byte[], byte[]> map) {
		Jedis client = pool.getResource();
		try {
			client.hmset(this.hashKey.getBytes(), map);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pool.returnResource(client);
		}
	}
	
	// Connection and pipeline shared by the batch methods below
	Jedis client = null;
	/**
	 * Stays null until initBatch runs; calling appendBatch or finishPut before that throws
	 * NullPointerException.
	 */
	Pipeline pipeline = null;
	
	public void initBatch() {
		client = pool.getResource();
	    pipeline = client.pipelined();		
	}

	/**
	 * Queues a Redis APPEND of each right value onto the top-level string key given by the left
	 * value, outside hashKey; nothing is sent until finishPut.
	 */
	public void appendBatch(List<Pair<byte[],byte[]>> list) {
	    for (Pair<byte[], byte[]> p : list) {
	    	pipeline.append(p.getL(), p.getR());
		}
	}
	
	/**
	 * Sends every queued command and reads the replies.
	 */
	public void finishPut() {
		pipeline.sync();
	}

	/**
	 * Returns the shared connection without clearing the fields, so initBatch must run again
	 * before another batch.
	 */
	public void closeBatch() {
		pool.returnResource(client);
	}

}
