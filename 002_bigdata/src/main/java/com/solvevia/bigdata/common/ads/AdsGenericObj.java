/*
 * Wraps one of several record types in a Hadoop GenericWritable. It tags each value with the index
 * of its class in getTypes, so one value type can carry different records.
 */
package com.solvevia.bigdata.common.ads;

import java.util.Arrays;

import org.apache.hadoop.io.GenericWritable;
import org.apache.hadoop.io.Writable;

public class AdsGenericObj extends GenericWritable {

	/**
	 * Each class is identified on the wire by its position here. Reordering or inserting entries
	 * changes how stored data is read back, so new types belong at the end.
	 */
	@SuppressWarnings("rawtypes")
	private static Class[] CLASSES = { AdsBlackList.class, AdsBannerSuggest.class, AdsRecommend.class,
			AdsBannerSuggest2.class, AdsRecommend2.class, AdsProducRecommend2.class, UserBannerHistory.class,
			AdsProducRecommend.class };

	@Override
	protected Class<? extends Writable>[] getTypes() {
		return CLASSES;
	}

	public AdsGenericObj() {

	}

	public AdsGenericObj(Writable instance) {
		set(instance);
	}

	@Override
	public String toString() {
		return "MyGenericWritable [getTypes()=" + Arrays.toString(getTypes()) + "]";
	}

}
