/*
 * Builds a map from host names to type codes out of whitespace-separated pairs, read from a
 * string, a local file or a Hadoop FileSystem path. getType looks up a URL's host and returns its
 * code as an int. toString writes one tab-separated pair per line, which the String constructor
 * can read back because it splits on any whitespace.
 */
package com.solvevia.bigdata.hadoop.UserProfile.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class DomainSet {
	public HashMap<String, String> domains = new HashMap<String, String>();

	public DomainSet(String s){
		String[] data = s.split("\\s+");
		// Consecutive tokens are paired as key and value, and an odd trailing token is dropped
		// because i + 1 must stay in range; "a 1 b" gives {a=1}.
		for(int i = 0 ;i + 1 < data.length; i+=2){
			domains.put(data[i], data[i+1]);
		}
	}
	
	public DomainSet(File f) throws FileNotFoundException {
		Scanner scanner = new Scanner(f);
		while (scanner.hasNext()) {
			String[] data = scanner.nextLine().trim().split("\\s+");
			// Lines that do not split into exactly two tokens are skipped, and a repeated key
			// keeps the last value read.
			if (data.length == 2) {
				domains.put(data[0], data[1]);
			}
		}
		scanner.close();
	}
	
	public DomainSet(FileSystem fs,String path) throws IllegalArgumentException, IOException {
		Scanner scanner = new Scanner(fs.open(new Path(path)));
		while (scanner.hasNext()) {
			String[] data = scanner.nextLine().trim().split("\\s+");
			if (data.length == 2) {
				domains.put(data[0], data[1]);
			}
		}
		scanner.close();
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String,String> entry: domains.entrySet()){
			sb.append(entry.getKey()+"\t"+entry.getValue()+"\n");
		}
		return sb.toString();
	}
	
	public int getType(String url){
		try {
			String type = domains.get(new URL(url).getHost());
			return type == null ? -1 : Integer.parseInt(type);
		} catch (MalformedURLException e) {
			return -1;
		}
	}
	
	public static void main(String[] args) throws FileNotFoundException, MalformedURLException {
		DomainSet config = new DomainSet(new File("conf/domains"));
		System.out.println(config.toString());
		System.out.println(new DomainSet(config.toString()));
		URL url = new URL("http://muachung.vn/thoi-trang-nam/giay-the-thao-viet-nam-xuat-khau-kem-hop-98507.html");
		System.out.println(config.domains.get(url.getHost()).equals("6"));
	}
}
