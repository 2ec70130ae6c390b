/*
 * Turns a URL into a 64-bit MurmurHash id of its host plus path, so that mobile, www and
 * trailing-slash variants of one page share an id. getValueId hashes any string unchanged. Null,
 * empty or unnormalizable input gives DEFAULT_VALUE, 0.
 */
package com.solvevia.bigdata.hadoop.UserProfile.utils;

import com.solvevia.bigdata.common.hash.MurmurHash;
import com.solvevia.bigdata.util.UrlNormalization;

import java.net.MalformedURLException;
import java.net.URL;

public class URLIndex {
	public static final long DEFAULT_VALUE = 0;
	
	public static long getURLId(String in) {
		if (in == null || in.length() == 0)
			return DEFAULT_VALUE;
		if (!in.startsWith("http"))
			in = "http://" + in;
		URL url = UrlNormalization.normalize2(in);
		if (url != null) {
			String domain = url.getHost();
			if (domain.startsWith("m.")) {
				domain = domain.substring(2);
			}
			if (domain.startsWith("www.")) {
				domain = domain.substring(4);
			}
			String path = url.getPath();
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			return MurmurHash.hash64(domain + path);
		}
		return DEFAULT_VALUE;
	}
	
	public static long getValueId(String in){
		return MurmurHash.hash64(in);
	}
	
	public static void main(String[] args) throws MalformedURLException {
		long start = System.currentTimeMillis();
		System.out.println(URLIndex.getURLId("http://dantri.com.vn"));
		System.out.println(URLIndex.getURLId("http://www.dantri.com.vn"));
		System.out.println(URLIndex.getURLId("http://m.dantri.com.vn"));
		System.out.println(System.currentTimeMillis()-start);
	}
}
