/*
 * Stand-in for the HBase, ZooKeeper and HDFS servers that the URL stores use:
 * runs them in-process with hbase-testing-util (ZooKeeper on 2182, NameNode on
 * 9000, NameNode web on 50070), creates the tables named as arguments (family f;
 * nutch_store when none is named), says when it is ready and runs until stopped.
 * Its data goes to ./target/test-data under the working directory.
 */
package com.solvevia.bigdata.stubs;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.hdfs.MiniDFSCluster;

public class LocalHBaseServer {
	public static final int ZOOKEEPER_PORT = 2182;
	public static final int NAMENODE_PORT = 9000;
	public static final int NAMENODE_WEB_PORT = 50070;

	public static HBaseTestingUtility start(String... tables) throws Exception {
		Configuration conf = HBaseConfiguration.create();
		conf.setInt("test.hbase.zookeeper.property.clientPort", ZOOKEEPER_PORT);
		MiniDFSCluster dfs = new MiniDFSCluster.Builder(conf).nameNodePort(NAMENODE_PORT)
				.nameNodeHttpPort(NAMENODE_WEB_PORT).numDataNodes(1).build();
		dfs.waitClusterUp();
		HBaseTestingUtility util = new HBaseTestingUtility(conf);
		util.setDFSCluster(dfs);
		util.startMiniCluster();
		for (String table : tables) {
			util.createTable(TableName.valueOf(table), Bytes.toBytes("f"));
		}
		return util;
	}

	public static void main(String[] args) throws Exception {
		final HBaseTestingUtility util = start(args.length > 0 ? args : new String[] { "nutch_store" });
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					util.shutdownMiniCluster();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		System.out.println("Local HBase ready: ZooKeeper localhost:" + ZOOKEEPER_PORT + ", HDFS hdfs://localhost:"
				+ NAMENODE_PORT + " (web " + NAMENODE_WEB_PORT + ")");
		Thread.currentThread().join();
	}
}
