/*
 * Turns a URL path into a space-separated run of letters taken from one chosen segment, with four
 * variants that differ in which segment is picked. Each variant replaces every non-letter with a
 * space and collapses the runs. All of them return null for a path without "/". Template 1 cuts
 * the last segment at a known suffix, 2 takes the last directory, 3 takes an earlier directory and
 * 4 takes the last segment whole.
 */
package com.solvevia.bigdata.hadoop.userprofile.urlextractor;

public class ParsingTemplate {
        /**
         * Java's split drops trailing empty strings, so "/a/b/" yields "b". A lone "/" splits to
         * an empty array and returns null, and "/tin-tuc/abc-123.html" gives "abc html".
         */
        protected static String parseTemplate4(String path){ 
                if(path.contains("/")){
                        String[] split = path.split("/");
                        int length = split.length;
                        String pathSplit="";
                        if(length > 1){                                 
                                pathSplit = split[length-1];
                                // Digits and punctuation become spaces, so extension letters such
                                // as "html" stay in the result.
                                pathSplit = pathSplit.replaceAll("[^a-zA-Z]", " ");
                                pathSplit = pathSplit.trim().replaceAll(" +", " ");
                                return pathSplit;
                        }
                        else return null;                   
                }
                return null;
        }
        
        protected static String parseTemplate3(String path){
                if(path.contains("/")){
                        String[] split = path.split("/");
                        int length = split.length;
                        int index = path.lastIndexOf("/");
                        String pathSplit="";
                        // With four or more parts the third-from-last is taken, so "/a/b/c.html"
                        // and "/a/b/c/" both give "a". With three parts, "/a/b" gives "a" but
                        // "/a/b/" gives "b", because the trailing empty part was dropped.
                        if(length > 3){ 
                                pathSplit = split[length-3]; 
                        }
                        else{
                                if(length > 2 && index < path.length()-1){
                                        pathSplit = split[length-2]; 
                                }
                                else{
                                        if(length > 2 && index == path.length()-1){
                                                pathSplit = split[length-1];
                                        }
                                        else{   
                                                // "/a" and "/a/" split into only two parts and end
                                                // here.
                                                return null;
                                        }               
                                }
                        }
                        pathSplit = pathSplit.replaceAll("[^a-zA-Z]", " ");
                        pathSplit = pathSplit.trim().replaceAll(" +", " ");
                        return pathSplit;
                        
                }
                return null;
        }
        
        protected static String parseTemplate2(String path){
                if(path.contains("/")){
                        String[] split = path.split("/");
                        int length = split.length;
                        int index = path.lastIndexOf("/");
                        String pathSplit="";
                        // A trailing slash selects the last segment, so "/cat/" gives "cat".
                        // Otherwise the second-to-last is used, so "/cat/item.html" gives "cat",
                        // while "/item" has too few parts and returns null.
                        if(length > 1 && index == path.length()-1){ 
                                pathSplit = split[length-1];
                        }
                        else{
                                if(length > 2 && index < path.length()-1){
                                        pathSplit = split[length-2];
                                }
                                else{
                                        return null;
                                }               
                        }
                        pathSplit = pathSplit.replaceAll("[^a-zA-Z]", " ");
                        pathSplit = pathSplit.trim().replaceAll(" +", " ");
                        return pathSplit;
                        
                }
                return null;
        }
        
        protected static String parseTemplate1(String path){    
                if(path.contains("/")){
                        String[] split = path.split("/");
                        int length = split.length;
                        String pathSplit = "";
                        // A lone "/" splits to an empty array and falls through to null.
                        if (length > 0) {
                                pathSplit = split[length - 1];
                                int tailIndex = getIndexTail(pathSplit);
                                String subPath = "";
                                // A suffix found past position 0 keeps only the text before it:
                                // "giay-nam-98507.html" is cut to "giay-nam-98507" and becomes
                                // "giay nam".
                                if (pathSplit != "" && tailIndex != 0 ) {
                                        subPath = pathSplit.substring(0, tailIndex);
                                        subPath = subPath.replaceAll("[^a-zA-Z]", " ");
                                        subPath = subPath.trim().replaceAll(" +", " ");
                                }
                                // An index of 0 means no suffix or one at the very start, and the
                                // whole segment is cleaned, so ".html" gives "html".
                                if (pathSplit != "" && tailIndex==0 ) {
                                        subPath = pathSplit.replaceAll("[^a-zA-Z]", " ");
                                        subPath = subPath.trim().replaceAll(" +", " ");
                                }
                                return subPath;
                        }
                        else return null;                       
                }
                return null;
        }
        
        // position of the first matching known suffix in the list, or 0 if none matches
        protected static int getIndexTail(String pathSplit){           
                int i = 0;
                // The first list entry found in the segment wins, not the earliest position.
                // Entries without a dot match anywhere, so "xinfo" returns 1 and template 1 keeps
                // "x".
                String[] tail={".html",".htm",".tpo",".aspx",".html",".chn",".bld",".php","ttn","info","bld"};
                for(String s:tail){
                        if(pathSplit.contains(s)){                                 
                                i = pathSplit.indexOf(s);
                                break;
                        }
                }
                return i;
        }
}
