/*
 * Picks one of ParsingTemplate's four extraction rules by URL host and returns the letters-only
 * text it produces. init loads the host assignments from a tab-separated file, and the constructor
 * calls it. extractContent parses the URL, checks the four host sets in order from 1 to 4, and
 * falls back to template 1 for unknown hosts. main feeds lines from standard input to
 * extractContent until "exit".
 */
package com.solvevia.bigdata.hadoop.userprofile.urlextractor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Scanner;

public class UrlContentExtractor {

        /**
         * A host listed in several sets is served by the lowest-numbered one, because
         * extractContent checks the sets in that order.
         */
        private HashSet<String> template1Hosts = new HashSet<>();
        private HashSet<String> template2Hosts = new HashSet<>();
        private HashSet<String> template3Hosts = new HashSet<>();
        private HashSet<String> template4Hosts = new HashSet<>();
        

        public UrlContentExtractor(String path) throws IOException {
                init(path);
        }
        
        public void init(String path) throws IOException {
                // Clearing first makes a repeated init replace the earlier assignments instead of
                // merging with them.
                template1Hosts.clear();
                template2Hosts.clear();
                template3Hosts.clear();
                template4Hosts.clear();
                
                BufferedReader reader = new BufferedReader(new FileReader(path));
                String line;
                while ((line = reader.readLine()) != null) {
                        String[] d = line.split("\t");
                        if (d.length < 2)
                                continue;
                        if (d[1].equals("1"))
                                template1Hosts.add(d[0]);
                        else if (d[1].equals("2"))
                                template2Hosts.add(d[0]);
                        else if (d[1].equals("3"))                              
                                template3Hosts.add(d[0]);
                        else if (d[1].equals("4"))                              
                                template4Hosts.add(d[0]);
                }
                reader.close();
        }

        public String extractContent(String url) {
                URL u = null;
                try {
                        // Any parse failure, such as a missing protocol, returns null instead of
                        // throwing.
                        u = new URL(url);
                } catch (Exception e) {
                        return null;
                }
                String host = u.getHost();
                String path = u.getPath();
                if (template1Hosts.contains(host)) {
                        return ParsingTemplate.parseTemplate1(path);
                } else if (template2Hosts.contains(host)) {
                        return ParsingTemplate.parseTemplate2(path);
                } else if (template3Hosts.contains(host)) {
                        return ParsingTemplate.parseTemplate3(path);
                } else if (template4Hosts.contains(host)) {
                        return ParsingTemplate.parseTemplate4(path);
                }
                // Hosts missing from the file get template 1.
                return ParsingTemplate.parseTemplate1(path);
        }
        

        
        public static void main(String[] args) throws IOException {
                // The path is relative to the working directory.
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
                                        // A failure on one input line is printed, and the loop
                                        // goes on to the next line.
                                        System.out.println("Output: " + ex.extractContent(line));
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }

        }
}
