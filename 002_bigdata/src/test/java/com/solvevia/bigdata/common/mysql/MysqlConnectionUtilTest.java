package com.solvevia.bigdata.common.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class MysqlConnectionUtilTest {
	private static final String SETTINGS = "conf/mysql.properties";

	@Test
	public void pooledConnectionAnswersClosesAndReconnects() throws Exception {
		MysqlConnectionUtil util = MysqlConnectionUtil.getInstance();
		Connection connection = util.getConnection(SETTINGS);
		assertEquals(2, answer(connection));

		util.closeConnection(SETTINGS);
		assertTrue(connection.isClosed());

		Connection again = util.getConnection(SETTINGS);
		assertEquals(2, answer(again));
		util.closeConnection(SETTINGS);
	}

	private static int answer(Connection connection) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery("select 1 + 1");
		rs.next();
		return rs.getInt(1);
	}
}
