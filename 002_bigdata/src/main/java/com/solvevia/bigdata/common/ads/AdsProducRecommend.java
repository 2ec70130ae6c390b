/*
 * Maps product ids to AdsRecommend values and serialises them as a Hadoop Writable: an int count,
 * then for each entry the int id followed by the value's own bytes. readFields reads back exactly
 * what write produced, in the same order.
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
public class AdsProducRecommend implements Writable {

	public HashMap<Integer, AdsRecommend> products = new HashMap<Integer, AdsRecommend>();

	public void readFields(DataInput in) throws IOException {
		// A fresh map, so a reused instance keeps no entries from an earlier read.
		products = new HashMap<Integer, AdsRecommend>();
		int size = in.readInt();
		// A count of 0 or below leaves the map empty, and a repeated id keeps the later value.
		for (int i = 0; i < size; ++i) {
			int productId = in.readInt();
			AdsRecommend recommend = new AdsRecommend();
			recommend.readFields(in);
			products.put(productId, recommend);
		}
	}

	public void write(DataOutput out) throws IOException {
		out.writeInt(products.size());
		// Entries go out in HashMap order, which readFields does not rely on because it rebuilds
		// the map.
		for (Map.Entry<Integer, AdsRecommend> entry : products.entrySet()) {
			out.writeInt(entry.getKey());
			entry.getValue().write(out);
		}
	}
}
