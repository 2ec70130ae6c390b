/*
 * Reads MySQL connection settings from a properties file loaded by PropertiesBase, using the keys
 * HOST, USER, PASS, DB and STRC.
 */
package com.solvevia.bigdata.common.mysql;

public class PropertiesMysqlConfig extends PropertiesBase {

	public static String HOST = "HOST";
	public static String USER = "USER";
	public static String PASSWORD = "PASS";
	public static String DATABASE = "DB";
	public static String STRING_CONNECT ="STRC";
	public PropertiesMysqlConfig(String _fileprop) {
		super(_fileprop);
	}

	public String getHost() {
		return prop.getProperty(HOST.toUpperCase());
	}

	public String getPass() {
		return prop.getProperty(PASSWORD.toUpperCase());
	}

	public String getDatabase() {
		return prop.getProperty(DATABASE.toUpperCase());
	}
	public String getUser(){
		return prop.getProperty(USER);
		
	}
	public String getStringConnection(){
		return prop.getProperty(STRING_CONNECT);
	}
	/**
	 * Gives host:user, for example db1:app. A missing host or user appears as the text null.
	 */
	public String getCode(){
		return new StringBuilder(String.valueOf(getHost())).append(":").append(getUser()).toString();
	}


}
