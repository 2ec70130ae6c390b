/*
 * Uses the same layout as AdsProducRecommend, an int count and then for each entry an int product
 * id and the value's bytes, but each value is written and read by AdsRecommend2.
 */
package com.solvevia.bigdata.common.ads;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.io.Writable;

/**
 * Recommended banners of each ads product (AdsProduct ids).
 */
public class AdsProducRecommend2 implements Writable {

	public HashMap<Integer, AdsRecommend2> products = new HashMap<Integer, AdsRecommend2>();

	public void readFields(DataInput in) throws IOException {
		// Replaced rather than cleared, so a reused instance starts empty.
		products = new HashMap<Integer, AdsRecommend2>();
		int size = in.readInt();
		for (int i = 0; i < size; ++i) {
			int productId = in.readInt();
			AdsRecommend2 recommend = new AdsRecommend2();
			// The nested value consumes its own bytes here, so the next id is read from where they
			// end.
			recommend.readFields(in);
			products.put(productId, recommend);
		}
	}

	public void write(DataOutput out) throws IOException {
		out.writeInt(products.size());
		// With two entries the output is count 2, then id and value bytes, then id and value
		// bytes, in HashMap order.
		for (Map.Entry<Integer, AdsRecommend2> entry : products.entrySet()) {
			out.writeInt(entry.getKey());
			entry.getValue().write(out);
		}
	}
}
