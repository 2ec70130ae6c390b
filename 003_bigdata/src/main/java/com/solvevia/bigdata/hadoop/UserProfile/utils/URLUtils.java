/*
 * Provides static helpers for URL strings: regex checks of domain names and paths, cutting the
 * query and fragment off a path, and reading one query parameter. Both patterns are compiled once
 * in the static block and shared by every call.
 */
package com.solvevia.bigdata.hadoop.UserProfile.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class URLUtils {
	private static Pattern pDomainNameOnly;
	private static Pattern pPathURLOnly;
	/**
	 * Each label is 1 to 63 letters, digits or hyphens that neither starts nor ends with a hyphen
	 * and is followed by a dot, and the last label is 2 to 6 letters; "24h.com.vn" matches, while
	 * "localhost" fails for lack of a dot.
	 */
	private final static String DOMAIN_NAME_PATTERN = "^((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}$";
	/**
	 * Only slashes, dots, letters, digits and hyphens after a leading "/", so "?", "&", "=" or "_"
	 * make it fail. Both patterns are anchored, so find() acts as a whole-string match.
	 */
	private final static String PATH_URL_PATTERN = "^/[/.a-zA-Z0-9-]+$";
	static {
		pDomainNameOnly = Pattern.compile(DOMAIN_NAME_PATTERN);
		pPathURLOnly = Pattern.compile(PATH_URL_PATTERN);
	}

	public static boolean isValidDomainName(String domainName) {
		return pDomainNameOnly.matcher(domainName).find();
	}

	public static boolean isValidPathURL(String pathURL) {
		return pPathURLOnly.matcher(pathURL).find();
	}

	public static String getPathNoQuery(String in) {
		// '#' is cut first and then '?', so "/a?x=1#y" becomes "/a", and a path with neither comes
		// back unchanged.
		int index = in.indexOf('#');
		if (index != -1)
			in = in.substring(0, index);
		index = in.indexOf('?');
		if (index != -1)
			in = in.substring(0, index);
		return in;
	}

	public static String getParamters(URL in, String key) {
		String query = in.getQuery();
		if (query == null)
			return null;
		// Returns the raw, undecoded text after the first "key=" part. Requiring "=" keeps "id"
		// from matching "idx=5". No query or no such key gives null, as in main where "sourceidfs"
		// is absent.
		String[] datas = query.split("&");
		for (String data : datas) {
			if (data.startsWith(key + "=")) {
				return data.substring(key.length() + 1);
			}
		}
		return null;
	}

	public static void main(String[] args) throws MalformedURLException {
		System.out.println(isValidDomainName("24h.com.vn"));
		System.out
				.println(getPathNoQuery("/12-chom-sao-nu-tuong-ung-voi-my-nhan-nao-trong-kiem-hiep-kim-dung.html"));
		System.out
				.println(isValidPathURL("/an-ngon/banh-bong-lan-cam-xop-mem-thom-ngon-20120421113431493.chn&h=333&w=500&tbnid=val6B_Aklt2gVM:&zoom=1&tbnh=90&tbnw=135&usg=__Li8rnlTkD6gxsq-UARtCUG9oMWs=&docid=eQ3pSna2vjFZwM"));
		System.out
				.println(getParamters(
						new URL(
								"https://www.google.com/webhp?sourceid=chrome-instant&ion=1&espv=2&ie=UTF-8#q=url%20java%20library"),
						"sourceidfs"));
	}
}
