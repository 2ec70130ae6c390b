/*
 * Checks that UrlContentExtractor turns a URL into space-separated words according to the per-host
 * templates read from lib/domains.txt, falling back for unlisted hosts, and that its console loop
 * answers until it reads "exit".
 */
package com.solvevia.bigdata.hadoop.userprofile.urlextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

import com.solvevia.bigdata.hadoop.UserProfile.utils.URLToolsTest;

public class UrlContentExtractorTest {

	@Test
	public void extractsThePathWordsByTheHostTemplate() throws Exception {
		UrlContentExtractor extractor = new UrlContentExtractor("lib/domains.txt");
		assertEquals("my bau cu", extractor.extractContent("http://dantri.com.vn/the-gioi/my-bau-cu-20151110.htm"));
		assertEquals("the gioi", extractor.extractContent("http://vnexpress.net/tin-tuc/the-gioi/bau-cu-123.html"));
		assertEquals("sao viet", extractor.extractContent("http://kenh14.vn/star/sao-viet/a-b/c-123.chn"));
		// Unlike the kenh14 case, this host's expected output keeps "chn" from the file extension.
		assertEquals("dien thoai moi chn", extractor.extractContent("http://genk.vn/mobile/dien-thoai-moi-2015.chn"));
		// For an unlisted host, the last segment minus its numeric part is expected.
		assertEquals("tin moi", extractor.extractContent("http://unknown.vn/x/tin-moi-2015.html"));
		assertEquals(null, extractor.extractContent("not a url"));

		InputStream in = System.in;
		// Standard input holds one URL and then "exit", so main answers once and then ends its
		// loop.
		System.setIn(new ByteArrayInputStream("http://dantri.com.vn/the-gioi/my-bau-cu-20151110.htm\nexit\n".getBytes()));
		try {
			String printed = URLToolsTest.printed(() -> UrlContentExtractor.main(new String[0]));
			assertTrue(printed, printed.contains("Output: my bau cu") && printed.endsWith("Exit!\n"));
		} finally {
			System.setIn(in);
		}
	}
}
