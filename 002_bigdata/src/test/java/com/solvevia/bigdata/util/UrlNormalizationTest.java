/*
 * Checks the two URL normalizers of UrlNormalization, plus the single line its main prints.
 */
package com.solvevia.bigdata.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UrlNormalizationTest {

	@Test
	public void normalizeKeepsHostWithoutWwwAndPath() throws Exception {
		assertEquals("sieuthitaigia.vn/tim-kiem/", UrlNormalization.normalize("http://www.SieuThiTaiGia.vn/tim-kiem/?keywords=x"));
		// Input without a scheme yields null rather than a guessed host.
		assertNull(UrlNormalization.normalize("sieuthitaigia.vn/tim-kiem"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a buffer to capture what main prints, and restored in finally
		// even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			UrlNormalization.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("sieuthitaigia.vn/tim-kiem/", printed.toString().trim());
	}

	@Test
	public void normalize2DropsDashesAndWww() {
		// The host is lowercased and loses www and its dash, the path loses its dash, and the
		// scheme is kept.
		assertEquals("http://dantri.com.vn/thegioi.htm", UrlNormalization.normalize2("http://www.Dan-Tri.com.vn/the-gioi.htm").toString());
		assertNull(UrlNormalization.normalize2("no scheme"));
	}
}
