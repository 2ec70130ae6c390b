package com.solvevia.bigdata.hadoop.UserProfile.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Tells which of two HA NameNodes is active, from the state each NameNode
 * gives on its web JMX page (Hadoop 2's web port 50070).
 */
public class ActiveHadoopNameNode {
	public static final int WEB_PORT = 50070;
	private static final int TIMEOUT_MS = 5000;
	/**
	 * Matches the State field whatever whitespace surrounds the colon.
	 */
	private static final Pattern ACTIVE = Pattern.compile("\"State\"\\s*:\\s*\"active\"");

	// host1 when it is active, else host2
	public static String get(String host1, String host2) {
		return isActive(host1) ? host1 : host2;
	}

	private static boolean isActive(String host) {
		try (InputStream in = open(new URL("http://" + host + ":" + WEB_PORT
				+ "/jmx?qry=Hadoop:service=NameNode,name=NameNodeStatus"));
				Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// The \A delimiter makes next() return the whole response as one token.
			return ACTIVE.matcher(scanner.useDelimiter("\\A").next()).find();
		} catch (IOException e) {
			// Any I/O failure, timeouts included, counts as not active, so get returns host2
			// without ever querying it.
			return false;
		}
	}

	// a NameNode that does not connect or answer within TIMEOUT_MS counts as not active
	private static InputStream open(URL url) throws IOException {
		URLConnection connection = url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		return connection.getInputStream();
	}
}
