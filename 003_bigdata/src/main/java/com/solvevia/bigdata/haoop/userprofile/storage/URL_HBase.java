/*
 * Wraps the HBase table userprofile_url, keyed by an 8-byte URL id, with every column in family f.
 * Single writes and deletes go straight to the table. The batch methods add to the shared puts
 * list and send it once it holds more than 5000 entries. excute() and close() send the remainder.
 * Dates are stored as int day counts from getDate. Admin helpers create or recreate the table, and
 * getTokens turns the stored semicolon-separated token string into counts.
 */
package com.solvevia.bigdata.haoop.userprofile.storage;

import com.solvevia.bigdata.hadoop.UserProfile.utils.URLIndex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.MasterNotRunningException;
import org.apache.hadoop.hbase.ZooKeeperConnectionException;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.util.Bytes;

public class URL_HBase {

    /**
     * Milliseconds in one day: 3600 * 24 * 1000 = 86,400,000, which fits in int arithmetic before
     * widening.
     */
    public static final long DAY = 3600*24*1000;
    public static final String TABLENAME ="userprofile_url";
    public static final byte[] colFamily = Bytes.toBytes("f");
    public static final byte[] valueQl = Bytes.toBytes("value");
    public static final byte[] urlQl = Bytes.toBytes("url");
    public static final byte[] contentQl= Bytes.toBytes("content");
    public static final byte[] ngramQl= Bytes.toBytes("ngram");
    public static final byte[] tokenQl= Bytes.toBytes("token");
    public static final byte[] titleQl= Bytes.toBytes("title");
    public static final byte[] categoryQl = Bytes.toBytes("category");
    public static final byte[] keywordsQl = Bytes.toBytes("keywords");
    public static final byte[] mykeywordQl = Bytes.toBytes("mykeyword");
    public static final byte[] descriptionsQl = Bytes.toBytes("descriptions");
    public static final byte[] indexQl =  Bytes.toBytes("index");
    public static final byte[] dateQl = Bytes.toBytes("date");
    Configuration conf;
    List<Put> puts;
    public HTable table;
    /**
     * The conf is handed straight to HTable, so the caller must already have set the ZooKeeper
     * quorum and port, as main does.
     */
    public URL_HBase(Configuration conf) throws IOException {
        this.conf = conf;
        //get hbase information
        table = new HTable(conf, TABLENAME);
   
    }
    
    /**
     * Reopens the table only when the field is null; a failure is printed and leaves the field
     * null.
     */
    public void init(){
        if(table == null){
            try {
                table = new HTable(conf, TABLENAME);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Deletes the whole row, every column in family f.
     */
    public void delete(long urlId) throws IOException{
        Delete delete = new Delete(Bytes.toBytes(urlId));
        table.delete(delete);
    }
    /**
     * The date column gets the day number from getDate. The value column is set to 0L only when
     * the row does not yet exist, so an existing value is kept. This costs one extra exists()
     * round trip per call.
     */
    public void put(long urlId, String url, Date date) throws IOException {
        Put put = new Put(Bytes.toBytes(urlId));
        put.add(colFamily, dateQl, Bytes.toBytes(getDate(date)));
        if(!contains(urlId)){
            put.add(colFamily, valueQl, Bytes.toBytes(0l));            
        }
        table.put(put);
    }

    public Result get(long urlId) throws IOException {
        Get get = new Get(Bytes.toBytes(urlId));
        return table.get(get);
    }

    /**
     * Here date is already an int day number. The list is sent when its size exceeds 5000, that is
     * on the 5001st put, and is then cleared and reused.
     */
    public void putURLBatch(long urlId,String url, int date) throws IOException {
        Put put = new Put(Bytes.toBytes(urlId));
        put.add(colFamily, dateQl, Bytes.toBytes(date));
        put.add(colFamily, urlQl, Bytes.toBytes(url));
        if (puts == null) {
            puts = new ArrayList<Put>();
        }
        puts.add(put);
        if(puts.size() > 5000){
            table.put(puts);
            puts.clear();
        }
    }
    /**
     * Same as the variant above but writes only the date column.
     */
    public void putURLBatch(long urlId, int date) throws IOException {
        Put put = new Put(Bytes.toBytes(urlId));
        put.add(colFamily, dateQl, Bytes.toBytes(date));
        if (puts == null) {
            puts = new ArrayList<Put>();
        }
        puts.add(put);
        if(puts.size() > 5000){
            table.put(puts);
            puts.clear();
        }
    }
    /**
     * put content, title, category to the store
     * @param urlId
     * @param title
     * @param content
     * @param category
     * @throws IOException
     */
    public void putContentBatch(long urlId, String title, String content, String category) throws IOException {
        Put put = new Put(Bytes.toBytes(urlId));
        put.add(colFamily, contentQl, Bytes.toBytes(content));
        put.add(colFamily, titleQl, Bytes.toBytes(title));
        put.add(colFamily, categoryQl, Bytes.toBytes(category));
        // Same lazy-create, flush-above-5000 pattern as the other batch methods.
        if (puts == null) {
            puts = new ArrayList<Put>();
        }
        puts.add(put);
        if(puts.size() > 5000){
            table.put(puts);
            puts.clear();
        }
    }
    
    /**
     * Queues a caller-built Put under the same more-than-5000 threshold.
     */
    public void putBatch(Put put) throws IOException {
        if (puts == null) {
            puts = new ArrayList<Put>();
        }
        puts.add(put);
        if(puts.size() > 5000){
            table.put(puts);
            puts.clear();
        }
    }
    
    /**
     * Sent immediately, outside the buffer.
     */
    public void put(Put put) throws IOException {
        table.put(put);
    }
    
    /**
     * ngram and token must be non-null, since length() is called on both. Only non-empty fields
     * become columns, and when both are empty nothing is queued, so no column-less Put enters the
     * batch.
     */
    public void putPreProcessBatch(long urlId, String ngram, String token) throws IOException {
        Put put = new Put(Bytes.toBytes(urlId));
        if(ngram.length()>0)
            put.add(colFamily, ngramQl, Bytes.toBytes(ngram));
        if(token.length()>0)
            put.add(colFamily, tokenQl, Bytes.toBytes(token));
        if(ngram.length()>0 || token.length()>0){            
            if (puts == null) {
                puts = new ArrayList<Put>();
            }
            puts.add(put);
            if(puts.size() > 5000){
                table.put(puts);
                puts.clear();
            }
        }
    }

    /**
     * Sends queued puts but keeps the table open, for use between batches.
     */
    public void excute() throws IOException{
        if(puts != null && puts.size() > 0){
            table.put(puts);
            puts.clear();
        }
    }
    /**
     * Sends any remainder of 5000 or fewer puts, then closes the table.
     */
    public void close() throws IOException{
        if(puts != null && puts.size() > 0){
            table.put(puts);
            puts.clear();
        }
        table.close();
    }
    
    public boolean contains(long urlId) throws IOException{
        Get get  = new Get(Bytes.toBytes(urlId));

        return table.exists(get);
    }
    
    /**
     * Disables, deletes and recreates the table with only family f and default settings, so every
     * row is lost.
     */
    public void truncate() throws MasterNotRunningException, ZooKeeperConnectionException, IOException{
        HBaseAdmin admin = new HBaseAdmin(table.getConfiguration());
        admin.disableTable(TABLENAME);
        admin.deleteTable(TABLENAME);
        HTableDescriptor tableDescriptor = new HTableDescriptor(TABLENAME);
        HColumnDescriptor columnDescritor = new HColumnDescriptor(colFamily);
        tableDescriptor.addFamily(columnDescritor);
        admin.createTable(tableDescriptor);
        admin.close();
    }
    
    /**
     * Creates the table with the single family f; HBase rejects this if the table already exists.
     */
    public void create() throws MasterNotRunningException, ZooKeeperConnectionException, IOException{
        HBaseAdmin admin = new HBaseAdmin(table.getConfiguration());
        HTableDescriptor tableDescriptor = new HTableDescriptor(TABLENAME);
        HColumnDescriptor columnDescritor = new HColumnDescriptor(colFamily);
        tableDescriptor.addFamily(columnDescritor);
        admin.createTable(tableDescriptor);
        admin.close();
    }
    /**
     * Whole days since the epoch, truncated: a getTime of 172,800,000 gives 2, and 172,799,999
     * gives 1.
     */
    public static int getDate(Date date){
        return (int)(date.getTime() / DAY);
    }
    
    /**
     * Counts each token: "a;b;a" gives {a=2, b=1}. An empty column or a missing row gives null.
     * split drops trailing empty strings, but "a;;b" counts an empty token once.
     */
    public HashMap<String, Integer> getTokens(long urlId) throws IOException {
        Result re = get(urlId);
        if(!re.isEmpty() && re.containsColumn(colFamily, tokenQl)){
            String tokens= Bytes.toString(re.getValue(colFamily, tokenQl));
            if(tokens.length() == 0)
                return null;
            HashMap<String, Integer> out = new HashMap<String, Integer>();
            for(String w: tokens.split(";")){
                if(out.containsKey(w)){
                    // token already counted
                    out.put(w, out.get(w) + 1);
                } else {
                    // first occurrence of the token
                    out.put(w, 1);
                }
            }
            return out;
        }else {
            return null;
        }
        
    }
    
    
    /**
     * Copies the quorum and port from URLDataStore's property keys into conf before connecting,
     * then prints whether a row exists for the sample URL's id.
     */
    public static void main(String[] args) throws IOException {
        Configuration conf = new Configuration();
        conf.addResource(new Path("conf/vcc-site.xml"));
        conf.set("hbase.zookeeper.quorum", conf.get(URLDataStore.HBASEZKHOSTPROPERTY, "192.168.3.218,192.168.3.174,192.168.3.175,192.168.3.176,192.168.3.177"));
        conf.set("hbase.zookeeper.property.clientPort", conf.get(URLDataStore.HBASEZKPORTPROPERTY, "2182"));
        System.out.println(new URL_HBase(conf).contains(URLIndex.getURLId("http://dantri.com.vn")));
    }
}
