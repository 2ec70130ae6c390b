/*
 * Keeps, for one product id, two maps from banner id to view count: a daily map and a summary map.
 * Reads return 0 for absent banners, and puts replace a count rather than add to it. Java
 * Externalizable and Hadoop Writable share one layout: the daily size then key/value int pairs,
 * the summary size then pairs, then the product id. byteToObj and objToByte convert the Java form
 * through SerializationUtils.
 */
package com.solvevia.bigdata.common.ads;

import com.solvevia.bigdata.util.SerializationUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.io.Writable;

public class UserBannerHistory implements Externalizable, Writable  {

	/**
	 * Banner id to daily count. The getter returns this same map, so callers can change it
	 * directly.
	 */
	private HashMap<Integer, Integer> dailyView = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> summaryView = new HashMap<Integer, Integer>();
	private int productId = 0;
	
	public UserBannerHistory(){
		productId = 0;
	}
	public UserBannerHistory(int productId){
		this.productId =productId;
		
	}
	/**
	 * @return the productId
	 */
	public int getProductId() {
		return productId;
	}

	/**
	 * @param productId the productId to set
	 */
	public void setProductId(int productId) {
		this.productId = productId;
	}

	public HashMap<Integer, Integer> getDailyView() {
		return dailyView;
	}

	public void setDailyView(HashMap<Integer, Integer> dailyView) {
		this.dailyView = dailyView;
	}

	public HashMap<Integer, Integer> getSummaryView() {
		return summaryView;
	}

	public void setSummaryView(HashMap<Integer, Integer> summaryView) {
		this.summaryView = summaryView;
	}

	/**
	 * An absent banner and a stored zero both read as 0.
	 */
	public int getViewDaily(int bannerId) {
	
		
		if (dailyView.containsKey(bannerId))
			
			return dailyView.get(bannerId);
		else
			return 0;
	}

	public int getSummaryView(int bannerId) {
		
	
		if (summaryView.containsKey(bannerId))
			
			return summaryView.get(bannerId);
		else
			return 0;
	}

	/**
	 * Replaces any earlier count. To increment, read first: if getViewDaily gives 3, putDaily(id,
	 * 4).
	 */
	public void putDaily(int bannerId, int value) {
	
		dailyView.put(bannerId, value);
		
	  
	}

	public void putSummary(int bannerId, int value) {
		
		summaryView.put(bannerId, value);

	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		// Reads fields in exactly the order writeExternal writes them. A change to either side
		// must be mirrored there and in readFields/write.
		dailyView.clear();
		summaryView.clear();
		int dailySize = in.readInt();
		for (int i = 0; i < dailySize; i++) {
			dailyView.put(in.readInt(), in.readInt());
		}
		int sumaryViewSize = in.readInt();
		for (int i = 0; i < sumaryViewSize; i++) {
			summaryView.put(in.readInt(), in.readInt());
		}
		productId = in.readInt();

	}

	public void writeExternal(ObjectOutput out) throws IOException {

		// Each entry costs 8 bytes after a 4-byte count. Two daily banners and no summary ones
		// take 4+16+4+4 = 28 bytes, counting the trailing product id.
		int dailyViewSize = dailyView.size();
		int bannerId,value;
		out.writeInt(dailyViewSize);
		for (Map.Entry<Integer, Integer> entry : dailyView.entrySet()) {
			bannerId = entry.getKey();
			value = entry.getValue();
			out.writeInt(bannerId);
			out.writeInt(value);

		}
		int sumaryViewSize = summaryView.size();
		out.writeInt(sumaryViewSize);
		for (Map.Entry<Integer, Integer> entry : summaryView.entrySet()) {
			bannerId = entry.getKey();
			value = entry.getValue();
			out.writeInt(bannerId);
			out.writeInt(value);

		}
		out.writeInt(productId);

	}

	public void resetDailyView() {
		dailyView.clear();
	}

	public void resetSummaryView() {
		summaryView.clear();
	}

	/**
	 * Leaves productId as it is and empties only the two maps.
	 */
	public void reset() {
		dailyView.clear();
		summaryView.clear();
	}
	public void deleteBanner(int bannerId){
		dailyView.remove(bannerId);
		summaryView.remove(bannerId);
	}
	public void deteleBannerDailyView(int bannerId)
	{
		dailyView.remove(bannerId);
	}
	public void deleteBannerSummaryView(int bannerId)
	{
		summaryView.remove(bannerId);
	}
	/**
	 * A null array gives an empty history with productId 0. A failed read prints the stack trace
	 * and returns null, so callers must check for null.
	 */
	public static UserBannerHistory byteToObj(byte[] bytes) {
		try {
			if (bytes != null) {
				return (UserBannerHistory) SerializationUtils.deserialize(bytes);
				
			} else {
				
				return new UserBannerHistory();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Prints the stack trace and returns null if serialization fails.
	 */
	public byte[] objToByte() {
		try {
			return SerializationUtils.serialize(this);
		} catch (IOException e) {
			e.printStackTrace();

		}
		return null;
	}
	@Override
	public void readFields(DataInput in) throws IOException {
		// Hadoop reuses one Writable instance across records, so both maps are emptied first;
		// otherwise banners from the previous record would stay.
		dailyView.clear();
		summaryView.clear();
		int dailySize = in.readInt();
		for (int i = 0; i < dailySize; i++) {
			dailyView.put(in.readInt(), in.readInt());
		}
		int sumaryViewSize = in.readInt();
		for (int i = 0; i < sumaryViewSize; i++) {
			summaryView.put(in.readInt(), in.readInt());
		}
		productId = in.readInt();
	}
	@Override
	public void write(DataOutput out) throws IOException {
		int dailyViewSize = dailyView.size();
		int bannerId,value;
		out.writeInt(dailyViewSize);
		for (Map.Entry<Integer, Integer> entry : dailyView.entrySet()) {
			bannerId = entry.getKey();
			value = entry.getValue();
			out.writeInt(bannerId);
			out.writeInt(value);
 
		}
		int sumaryViewSize = summaryView.size();
		out.writeInt(sumaryViewSize);
		for (Map.Entry<Integer, Integer> entry : summaryView.entrySet()) {
			bannerId = entry.getKey();
			value = entry.getValue();
			out.writeInt(bannerId);
			out.writeInt(value);

		}
		out.writeInt(productId);
		
	}
	
}
