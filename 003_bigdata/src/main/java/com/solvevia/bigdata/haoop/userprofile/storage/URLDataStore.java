/*
 * Stores per-URL records in an HBase table keyed by an 8-byte long id, uses a Redis hash only to
 * remember which ids exist, and reads from HDFS map files when a row no longer holds the
 * serialized data column. The constructor reads every connection setting from the given
 * Configuration, falling back to built-in defaults, and opens the Redis client and the HTable.
 * Writes from putData and putLastAccess wait in the shared puts list and are sent in groups of
 * 1000. Only close() sends a smaller remainder, so it must be called to persist the last group.
 * getData either deserializes the data column or finds the record in a MapFile at a path built
 * from the row's created date and the URL's authority.
 */
package com.solvevia.bigdata.haoop.userprofile.storage;

import com.solvevia.bigdata.common.redis.RedisStorage;
import com.solvevia.bigdata.hadoop.UserProfile.model.UrlData;
import com.solvevia.bigdata.hadoop.UserProfile.utils.ActiveHadoopNameNode;
import com.solvevia.bigdata.hadoop.UserProfile.utils.URLIndex;
import com.solvevia.bigdata.util.SerializationUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hbase.client.Delete;
import org.apache.hadoop.hbase.client.Get;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.MapFile;

/**
 * Store for URL data, backed by a Redis cache, an HBase table and HDFS map files.
 */
public class URLDataStore {
    public static final String REDISHOSTPROPERTY = "vccorp.nutch.urlstore.redis.host";
    public static final String REDISPORTPROPERTY = "vccorp.nutch.urlstore.redis.port";
    public static final String REDISKEYPROPERTY = "vccorp.nutch.urlstore.redis.key";
    public static final String HBASETABLENAMEPROPERTY = "vccorp.nutch.urlstore.hbase.tablename";
    public static final String HBASEZKHOSTPROPERTY = "vccorp.nutch.urlstore.hbase.zkHost";
    public static final String HBASEZKPORTPROPERTY = "vccorp.nutch.urlstore.hbase.zkPort";
    public static final String HADOOPHOSTPROPERTY= "vccorp.nutch.urlstore.hadoop.namenode.host";
    public static final String HADOOPPORTPROPERTY= "vccorp.nutch.urlstore.hadoop.namenode.port";
    /**
     * Read without a default, so it must be set for getData's HDFS fallback to build a usable
     * path.
     */
    public static final String HADOOPDIRPROPERTY= "i";
    /**
     * Every column lives in family f: data holds the serialized UrlData, cD and laD hold date
     * strings, and url holds the raw URL text.
     */
    public static final byte[] colFamily = Bytes.toBytes("f");
    public static final byte[] dataQl = Bytes.toBytes("data");
    public static final byte[] createdDateQl = Bytes.toBytes("cD");
    public static final byte[] lastAccessDateQl = Bytes.toBytes("laD");
    public static final byte[] urlQl = Bytes.toBytes("url");
    private RedisStorage cache;
    private HTable store;
    private String[] hadoopHosts;
    private String hadoopPort;
    private String rootDir;
    Configuration conf;
    public URLDataStore(Configuration conf) throws IOException {
        this.conf = conf;
        //get redis cache information
        String hashkey = conf.get(REDISKEYPROPERTY, "test");
        String redisHost = conf.get(REDISHOSTPROPERTY, "192.168.23.39");
        int redisPort =  conf.getInt(REDISPORTPROPERTY, 6379);
        //finish get redis cache information

        cache = new RedisStorage(redisHost, redisPort, hashkey);
        //get hbase information
        String hbaseZKhost = conf.get(HBASEZKHOSTPROPERTY, "192.168.3.218,192.168.3.174,192.168.3.175,192.168.3.176,192.168.3.177,192.168.23.108,192.168.23.106,192.168.23.103");
        String hbaseZKport = conf.get(HBASEZKPORTPROPERTY, "2182");
        // A fresh Configuration is used, so the HBase client gets only the ZooKeeper quorum and
        // port, not the other settings in conf.
        Configuration hbaseConf = new Configuration();
        hbaseConf.set("hbase.zookeeper.quorum", hbaseZKhost);
        hbaseConf.set("hbase.zookeeper.property.clientPort", hbaseZKport);
        String tableName = conf.get(HBASETABLENAMEPROPERTY, "nutch_store");
        //finish get hbase information
        store = new HTable(hbaseConf, tableName);
        // getData reads indexes 0 and 1 of this array, so the setting needs at least two
        // comma-separated hosts.
        hadoopHosts = conf.get(HADOOPHOSTPROPERTY, "192.168.3.158,192.168.3.218").split(",");
        hadoopPort = conf.get(HADOOPPORTPROPERTY, "9000");
        this.rootDir = conf.get(HADOOPDIRPROPERTY);
    }
    
    /**
     * Check url contains in the store
     * @param guid
     * @return
     * @throws IOException
     */
    public boolean contains(long guid) throws IOException{
        // A Redis hit answers true without an HBase round trip; the cache records existence only,
        // never the data.
        if(cache.take(Bytes.toBytes(guid)) != null){
            return true;
        }else {
            Get get = new Get(Bytes.toBytes(guid));
            if(store.exists(get)){
                // The stored value is a placeholder 0, so later calls for this id are answered
                // from Redis.
                cache.put(Bytes.toBytes(guid), Bytes.toBytes(0));
                return true;
            }else{
                return false;
            }
        }
    }
    
    /**
     * Clear all entries which are in the cache
     */
    public void clearCache(){
        // Only the Redis entries are removed; HBase rows stay, and contains() fills the cache
        // again as ids are looked up.
        cache.truncate();
    }
    
    
    /**
     * Flush pending puts and close the table
     * @throws IOException 
     */
    public void close() throws IOException{
        // Sends any queued puts that did not reach the 1000 threshold before the table is closed.
        if(puts != null){
            store.put(puts);
        }
        store.close();
    }
       
    /**
     * Method deserialize output from store
     * @param urlId
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public UrlData getData(long urlId) throws IOException, ClassNotFoundException {
        Get get = new Get(Bytes.toBytes(urlId));
        Result re = store.get(get);
        // An empty Result means no row exists for this id.
        if(re.isEmpty()){
            return null;
        }
        // Rows written by putData hold the data column; delData removes it, which sends later
        // reads to HDFS.
        if(re.containsColumn(colFamily, dataQl)){ //still store url data in this store, return it
            return (UrlData) SerializationUtils.deserialize(re.getValue(colFamily, dataQl));
        } else { //get url from hadoop store, check it activate and get value
            String date = Bytes.toString(re.getValue(colFamily, createdDateQl));
            String url = Bytes.toString(re.getValue(colFamily, urlQl));
            String domian = new URL(url).getAuthority();
            // The host string comes from ActiveHadoopNameNode.get, given only the first two
            // configured hosts.
            String host = ActiveHadoopNameNode.get(hadoopHosts[0], hadoopHosts[1]);
            Path p = new Path("hdfs://" + host + ":" + hadoopPort + this.rootDir + "/" + date + "/" + domian);
            FileSystem fs = p.getFileSystem(conf);
            MapFile.Reader reader = null;
            try {
                reader= new MapFile.Reader(fs, p.toString(), conf);
                // The MapFile key is recomputed from the stored URL text, not taken from the urlId
                // argument. MapFile.Reader.get returns null when the key is absent.
                LongWritable key = new LongWritable(URLIndex.getURLId(url));
                UrlData value = new UrlData();
                return (UrlData) reader.get(key, value);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }finally{
                //close reader
                IOUtils.closeStream(reader);
            }            
        }
    }
    
    /**
     * The row key is derived from the URL through URLIndex, and the last-access column starts out
     * equal to the created date.
     */
    public void putData(String createdDate, String url, UrlData data) throws IOException{
        Put put = new Put(Bytes.toBytes(URLIndex.getURLId(url)));
        put.addColumn(colFamily, urlQl, Bytes.toBytes(url));
        put.addColumn(colFamily, createdDateQl, Bytes.toBytes(createdDate));
        put.addColumn(colFamily, lastAccessDateQl, Bytes.toBytes(createdDate));
        put.addColumn(colFamily, dataQl,SerializationUtils.serialize(data));
        putBatch(put);
    }
    
    /**
     * Writes only the laD column, leaving the other columns of the row unchanged.
     */
    public void putLastAccess(long urlId, String lastAccess) throws IOException{
        Put put = new Put(Bytes.toBytes(urlId));
        put.addColumn(colFamily, lastAccessDateQl, Bytes.toBytes(lastAccess));
        putBatch(put);
    }
    
    /**
     * Removes only the data column and keeps url and cD, so getData then follows the HDFS route.
     * The delete is sent at once, not batched.
     */
    public void delData(long urlId) throws IOException{
        Delete del = new Delete(Bytes.toBytes(urlId));
        del.addColumn(colFamily, dataQl);
        store.delete(del);
    }
    
    /**
     * Shared write buffer. It is null whenever nothing is queued.
     */
    public ArrayList<Put> puts = null;
    protected void putBatch(Put put) throws IOException{
        if(puts == null){
            puts = new ArrayList<Put>();
        }
        puts.add(put);
        // At 1000 queued puts the batch is sent and the list is dropped, so the next call starts a
        // new one.
        if(puts.size() >= 1000){
            store.put(puts);
            puts = null;
        }
    }
    
    /**
     * Scans the whole table and prints the url column of each row; rows without it print null.
     */
    public static void main(String[] args) throws IOException {
        Configuration conf = new Configuration();
        conf.addResource(new Path("conf/vcc-site.xml"));
        URLDataStore store = new URLDataStore(conf);

        Scan scan = new Scan();
        ResultScanner rs = store.store.getScanner(scan);
        Result re;
        while((re = rs.next()) != null){
            System.out.println(Bytes.toString(re.getValue(colFamily, urlQl)));
        }
        store.close();
    }
}
