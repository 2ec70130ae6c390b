/*
 * Hands out one MySQL JDBC connection per properties file path. A process-wide instance maps each
 * path to a SingleServerConnection. On first use, that object reads host, database, user and
 * password from its file, builds a DBCP pool capped at one active object and caches the connection
 * it borrows. Later calls return the cached connection until it is closed. closeConnection(path)
 * closes the connection and the pool and drops the path, so the next request rebuilds everything
 * from the file.
 */
package com.solvevia.bigdata.common.mysql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

public class MysqlConnectionUtil {
	public static class SingleServerConnection {
		String strDriver;
		String strDBCont;
		DataSource dataSource;
		private ObjectPool connectionPool;
		private String fileProperties =null;
		private String user;

		private String password;

		/**
		 * Active-object limit passed to the pool; this class itself holds at most one borrowed
		 * connection per path.
		 */
		private final int maxConnection =1;

		public SingleServerConnection(String fileProperties) {
			 
			
			this.fileProperties = fileProperties;
		}

		public void tryConnect() throws SQLException {
			try {
				Class.forName("com.mysql.jdbc.Driver").newInstance();
				PropertiesMysqlConfig pr = new PropertiesMysqlConfig(
						fileProperties);

				user = pr.getUser();
				password = pr.getPass();

				strDBCont = new StringBuilder("jdbc:mysql://").
						append(pr.getHost()).append("/").
						append(pr.getDatabase()).
						append("?autoReconnect=true&useUnicode=true&characterEncoding=ISO8859_1&characterSetResults=ISO8859_1").
						append("&zeroDateTimeBehavior=convertToNull").toString();
				 
				System.out.println(strDBCont);
				
				dataSource = setupDatasource(strDBCont);
			} catch (Exception e) {
				throw new SQLException(e);
			}
		}
		/// Pooling
		private DataSource setupDatasource(String strDB) {
			connectionPool = new GenericObjectPool(null, maxConnection);
			// Connections made this way default to read-write, auto-commit on and READ_COMMITTED
			// isolation, with no validation query.
			ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(
					strDB, user, password);
			// registers itself as the pool's object factory
			new PoolableConnectionFactory(
					connectionFactory, connectionPool, null, null, false, true,
					Connection.TRANSACTION_READ_COMMITTED);
			return new PoolingDataSource(connectionPool);
		}

		private Connection connection = null;

		public  Connection getConnection()
				throws SQLException {

		 
			// Reuses the cached connection while it is open. A closed one causes a new borrow, and
			// the very first call also builds the pool.
			if (connection == null || connection.isClosed()) {
				if (dataSource == null)
					tryConnect();
				connection = dataSource.getConnection();
			}
			 
			return connection;
		}

		/**
		 * Clearing dataSource makes the next getConnection reread the file and build a fresh pool.
		 */
		public void closeConnection() throws SQLException {
			if (connection != null)
				connection.close();
			try {
				if (connectionPool != null)
					connectionPool.close();
			} catch (Exception e) {
				throw new SQLException(e);
			}
			dataSource = null;
		}

	}

	private HashMap<String, SingleServerConnection> hashConnection = new HashMap<String, MysqlConnectionUtil.SingleServerConnection>();
	private static MysqlConnectionUtil connectionUtil;

	private Connection getSingleConnection(String confFile)
			throws SQLException {
		if (hashConnection.containsKey(confFile)) {
			return hashConnection.get(confFile).getConnection();
		} else {
			SingleServerConnection singleServerConnection = new SingleServerConnection(
					confFile);
			hashConnection.put(confFile, singleServerConnection);
			return singleServerConnection.getConnection();
		}

	}

	public static  MysqlConnectionUtil getInstance() {
		
		if (connectionUtil == null)
			connectionUtil = new MysqlConnectionUtil();
		
		return connectionUtil;
	}
	public Connection getConnection(String fileProperties) throws SQLException
	{
		// Always goes through the shared instance's map, whichever instance this is called on.
		return  getInstance().getSingleConnection(fileProperties);
	}
	
	public void closeConnection(String fileProperties)
			throws SQLException {
		// Returns silently when nothing was opened for this path.
		if (connectionUtil == null ||  !hashConnection.containsKey(fileProperties))
			return;
		
		hashConnection.get(fileProperties).closeConnection();
		hashConnection.remove(fileProperties);
	}
}
