/*
 * Receives column values during a parquet read and stores each in the record its parent
 * AdsGroupConverter is assembling, at the field index this converter was built for.
 */
package com.solvevia.bigdata.logprs.parquet.convert;

import parquet.io.api.Binary;
import parquet.io.api.PrimitiveConverter;

/**
 * Adds each value it is given to the parent's current record.
 */
public class AdsGroupPrimitiveConverter extends PrimitiveConverter {

	/**
	 * The record is fetched from the parent on every value, so each value lands in whatever record
	 * the parent holds at that moment.
	 */
	private final AdsGroupConverter parent;
	private final int index;

	public AdsGroupPrimitiveConverter(AdsGroupConverter parent, int index) {
		this.parent = parent;
		this.index = index;
	}

	@Override
	public void addBinary(Binary value) {
		// Repeated values of one field append in arrival order, and string columns arrive here as
		// Binary.
		parent.getCurrentRecord().add(index, value);
	}

	@Override
	public void addBoolean(boolean value) {
		parent.getCurrentRecord().add(index, value);
	}

	@Override
	public void addDouble(double value) {
		parent.getCurrentRecord().add(index, value);
	}

	@Override
	public void addFloat(float value) {
		parent.getCurrentRecord().add(index, value);
	}

	@Override
	public void addInt(int value) {
		parent.getCurrentRecord().add(index, value);
	}

	@Override
	public void addLong(long value) {
		parent.getCurrentRecord().add(index, value);
	}
}
