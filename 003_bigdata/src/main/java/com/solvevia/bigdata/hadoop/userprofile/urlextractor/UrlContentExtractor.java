package com.solvevia.bigdata.hadoop.userprofile.urlextractor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Scanner;

public class UrlContentExtractor {

        private HashSet<String> hashTemp1 = new HashSet<>();
        private HashSet<String> hashTemp2 = new HashSet<>();
        private HashSet<String> hashTemp3 = new HashSet<>();
        private HashSet<String> hashTemp4 = new HashSet<>();
        

        public UrlContentExtractor(String path) throws IOException {
                init(path);
        }
        
        public void init(String path) throws IOException {
                hashTemp1.clear();
                hashTemp2.clear();
                hashTemp3.clear();
                hashTemp4.clear();
                
                BufferedReader reader = new BufferedReader(new FileReader(path));
                String line;
                while ((line = reader.readLine()) != null) {
                        String[] d = line.split("\t");
                        if (d.length < 2)
                                continue;
                        if (d[1].equals("1"))
                                hashTemp1.add(d[0]);
                        else if (d[1].equals("2"))
                                hashTemp2.add(d[0]);
                        else if (d[1].equals("3"))                              
                                hashTemp3.add(d[0]);
                        else if (d[1].equals("4"))                              
                                hashTemp4.add(d[0]);
                }
                reader.close();
        }

        public String extractContent(String url) {
                URL u = null;
                try {
                        u = new URL(url);
                } catch (Exception e) {
                        return null;
                }
                String host = u.getHost();
                String path = u.getPath();
                if (hashTemp1.contains(host)) {
                        return ParsingTemplate.parseTemplate1(path);
                } else if (hashTemp2.contains(u.getHost())) {
                        return ParsingTemplate.parseTemplate2(path);
                } else if (hashTemp3.contains(host)) {
                        return ParsingTemplate.parseTemplate3(path);
                } else if (hashTemp4.contains(host)) {
                        return ParsingTemplate.parseTemplate4(path);
                }
                return ParsingTemplate.parseTemplate1(path);
        }
        

        
        public static void main(String[] args) throws IOException {
                UrlContentExtractor ex = new UrlContentExtractor("lib/domains.txt");
                System.out.println("Init done!");
                Scanner sc = new Scanner(System.in);
                while (true) {
                        System.out.print(">>>>");
                        String line = sc.nextLine();
                        if (line.equals("exit")) {
                                System.out.println("Exit!");
                                break;
                        } else {
                                try {
                                        System.out.println("Output: " + ex.extractContent(line));
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }

        }
}
