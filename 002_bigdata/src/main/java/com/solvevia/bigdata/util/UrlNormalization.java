package com.solvevia.bigdata.util;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlNormalization {

  public static String normalize(String link){
    try {
      URL url = new URL(link.toLowerCase());
    
      String host = url.getHost().replaceFirst("www\\.", "");
      String path = url.getPath();
      return host + path;
    } catch (MalformedURLException ex) {
      return null;
    }
  }

  public static URL normalize2(String link){
	    try {
	    	// Strips hyphens from the whole link, path and query included.
	    	link = link.replace("-", "");
	      return new URL(link.toLowerCase().replaceFirst("www\\.", ""));
	    } catch (MalformedURLException ex) {
	      return null;
	    }
	  }

  public static void main(String[] args) throws MalformedURLException {
    String url = "http://www.sieuthitaigia.vn/tim-kiem/?keywords=m%C3%A1y+ch%E1%BA%A1y+b%E1%BB%99+%C4%91i%E1%BB%87n+elip&btn-search.x=47&btn-search.y=15&op=searches";
    String urlNormalize = normalize(url);
    System.out.println(urlNormalize);
  }
}
