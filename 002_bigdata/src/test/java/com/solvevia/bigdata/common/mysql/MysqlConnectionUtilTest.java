/*
 * Exercises the MysqlConnectionUtil singleton against a live MySQL server configured in
 * conf/mysql.properties. Connections are looked up by the settings path. connection_id identifies
 * the server session, so the tests can tell whether closing through the util ended that session,
 * and whether closing the Connection directly leaves the same session to be handed out again.
 */
package com.solvevia.bigdata.common.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class MysqlConnectionUtilTest {
	private static final String SETTINGS = "conf/mysql.properties";

	@Test
	public void pooledConnectionAnswersClosesAndReconnects() throws Exception {
		MysqlConnectionUtil util = MysqlConnectionUtil.getInstance();
		Connection connection = util.getConnection(SETTINGS);
		assertEquals(2, answer(connection, "select 1 + 1"));
		// connection_id is the server's thread id, which is used below to check whether this
		// session still exists.
		int id = answer(connection, "select connection_id()");

		util.closeConnection(SETTINGS);
		assertTrue(connection.isClosed());

		Connection again = util.getConnection(SETTINGS);
		// A count of 0 in processlist shows that closeConnection ended the old server session, not
		// just the client handle.
		assertEquals(0, answer(again, "select count(*) from information_schema.processlist where id = " + id));
		util.closeConnection(SETTINGS);
	}

	@Test
	public void aClosedConnectionIsTakenAgainFromTheSamePool() throws Exception {
		MysqlConnectionUtil util = MysqlConnectionUtil.getInstance();
		Connection connection = util.getConnection(SETTINGS);
		int id = answer(connection, "select connection_id()");
		// The Connection is closed directly, not through the util, yet the next getConnection is
		// expected to report the same server session id.
		connection.close();
		assertEquals(id, answer(util.getConnection(SETTINGS), "select connection_id()"));
		util.closeConnection(SETTINGS);
	}

	@Test
	public void aMissingSettingsFileIsTheCauseReported() throws Exception {
		MysqlConnectionUtil util = MysqlConnectionUtil.getInstance();
		SQLException e = assertThrows(SQLException.class, () -> util.getConnection("conf/missing.properties"));
		// The FileNotFoundException is expected two causes below the SQLException.
		assertTrue(e.getCause().getCause() instanceof FileNotFoundException);
		util.closeConnection("conf/missing.properties");
	}

	/**
	 * Reads the first column of the first row only, so it suits single-value queries.
	 */
	private static int answer(Connection connection, String sql) throws Exception {
		ResultSet rs = connection.createStatement().executeQuery(sql);
		rs.next();
		return rs.getInt(1);
	}
}
