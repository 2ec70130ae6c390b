/*
 * Tests the URL helpers URLIndex, URLUtils and DomainSet. printed captures what a main method
 * writes to standard output, so a test can compare that text, and other test classes reuse it. The
 * DomainSet test reads conf/domains three ways and expects the same map each time.
 */
package com.solvevia.bigdata.hadoop.UserProfile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.junit.Test;

public class URLToolsTest {

	/**
	 * Unlike Runnable, run may throw checked exceptions, so a lambda can call a main method that
	 * declares Exception.
	 */
	public interface Main {
		void run() throws Exception;
	}

	// what the main prints
	public static String printed(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is global, so anything another thread prints during run also ends up in the
		// buffer.
		System.setOut(new PrintStream(printed));
		try {
			main.run();
		} finally {
			// Restoring in finally keeps standard output working even when run throws.
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void urlIdIsOneForEveryFormOfAPage() throws Exception {
		long id = URLIndex.getURLId("http://dantri.com.vn/the-gioi.htm");
		// Adding www or m., dropping the scheme, adding a trailing slash, using https or adding a
		// query must all give the same id.
		for (String form : new String[] { "http://www.dantri.com.vn/the-gioi.htm", "http://m.dantri.com.vn/the-gioi.htm",
				"dantri.com.vn/the-gioi.htm/", "https://dantri.com.vn/the-gioi.htm?ref=home" }) {
			assertEquals(form, id, URLIndex.getURLId(form));
		}
		assertNotEquals(id, URLIndex.getURLId("http://dantri.com.vn/xa-hoi.htm"));
		// The id of a page equals getValueId of its normalized form, where the path has lost its
		// dash.
		assertEquals(URLIndex.getValueId("dantri.com.vn/thegioi.htm"), id);
		assertNotEquals(URLIndex.getValueId("a"), URLIndex.getValueId("b"));
		// Both empty and null input give DEFAULT_VALUE rather than throwing.
		assertEquals(URLIndex.DEFAULT_VALUE, URLIndex.getURLId(""));
		assertEquals(URLIndex.DEFAULT_VALUE, URLIndex.getURLId(null));

		String[] lines = printed(() -> URLIndex.main(new String[0])).split("\n");
		// main is expected to print at least three lines, all the same id.
		assertEquals(lines[0], lines[1]);
		assertEquals(lines[0], lines[2]);
	}

	@Test
	public void urlUtilsChecksAndSplits() throws Exception {
		assertTrue(URLUtils.isValidDomainName("24h.com.vn"));
		// A leading hyphen makes the domain invalid.
		assertFalse(URLUtils.isValidDomainName("-24h.com.vn"));
		assertTrue(URLUtils.isValidPathURL("/tin-tuc/a.html"));
		// The ampersand in the path makes it invalid.
		assertFalse(URLUtils.isValidPathURL("/a.chn&h=333"));
		assertEquals("/a/b.html", URLUtils.getPathNoQuery("/a/b.html?x=1#top"));
		URL url = new URL("https://www.google.com/webhp?sourceid=chrome-instant&ion=1#q=x");
		assertEquals("chrome-instant", URLUtils.getParamters(url, "sourceid"));
		// "source" is a prefix of "sourceid" yet gives null, so names must match exactly.
		assertNull(URLUtils.getParamters(url, "source"));
		// A URL with no query at all also gives null.
		assertNull(URLUtils.getParamters(new URL("http://a.vn/b"), "x"));

		assertEquals("true\n/12-chom-sao-nu-tuong-ung-voi-my-nhan-nao-trong-kiem-hiep-kim-dung.html\nfalse\nnull\n",
				printed(() -> URLUtils.main(new String[0])));
	}

	@Test
	public void domainSetFromFileStringAndFileSystem() throws Exception {
		DomainSet fromFile = new DomainSet(new File("conf/domains"));
		// The map stores each domain's type as a string, here "6".
		assertEquals("6", fromFile.domains.get("muachung.vn"));
		// The string from toString must parse back into an equal map.
		assertEquals(fromFile.domains, new DomainSet(fromFile.toString()).domains);
		// Reading the same path through Hadoop's local FileSystem must give the same map.
		assertEquals(fromFile.domains, new DomainSet(FileSystem.getLocal(new Configuration()), "conf/domains").domains);
		assertTrue(printed(() -> DomainSet.main(new String[0])).endsWith("true\n"));
		assertEquals(6, fromFile.getType("http://muachung.vn/thoi-trang/x.html"));
		// An unlisted host and text that is not a URL both give -1.
		assertEquals(-1, fromFile.getType("http://not-listed.vn/x.html"));
		assertEquals(-1, fromFile.getType("not a url"));
	}
}
