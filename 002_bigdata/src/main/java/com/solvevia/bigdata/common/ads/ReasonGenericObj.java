/*
 * Wraps a Hadoop Writable so it can be passed where one fixed value type is needed. The nested
 * Reason class is an empty abstract base. GenericWritable chooses the concrete class from the type
 * table below.
 */
package com.solvevia.bigdata.common.ads;

import java.util.Arrays;

import org.apache.hadoop.io.GenericWritable;
import org.apache.hadoop.io.Writable;

public class ReasonGenericObj extends GenericWritable {

	public static abstract class Reason implements Writable {
		
	}
	
	/**
	 * GenericWritable stores each value's position in this array, so new classes go at the end;
	 * reordering would misread data already written.
	 */
	private static Class[] CLASSES = {
		ATPAdsReason.class,
	};

	@Override
	protected Class<? extends Writable>[] getTypes() {
		return CLASSES;
	}
	
	public ReasonGenericObj() {
		super();
	}

	public ReasonGenericObj(Writable instance) {
		this();
		set(instance);
	}

	@Override
	public String toString() {
		return "MyGenericWritable [getTypes()=" + Arrays.toString(getTypes()) + "]";
	}
}
