/*
 * Extends a suggestion with a ReasonGenericObj written after the parent's ids and isCpm on both
 * paths. The reason holder is created with the instance and then filled through set or readFields,
 * never replaced, so each suggestion owns exactly one. equals, hashCode and compareTo are
 * inherited, so neither the reason nor isCpm takes part in equality. Only another
 * AdsBannerSuggest2 with the same two ids counts as equal.
 */
package com.solvevia.bigdata.common.ads;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.hadoop.io.Writable;

public class AdsBannerSuggest2 extends AdsBannerSuggest implements Writable {
	private static final long serialVersionUID = 0L;

	/**
	 * Final in practice: no method reassigns it, so callers may keep references to it.
	 */
	private ReasonGenericObj reason = new ReasonGenericObj();

	public AdsBannerSuggest2() {

	}

	/**
	 * Leaves the reason holder as freshly constructed.
	 */
	public AdsBannerSuggest2(int bannerId, int masterBanner, long isCpm) {
		super(bannerId, masterBanner, isCpm);
	}

	public AdsBannerSuggest2(int bannerId, int masterBanner, long isCpm, ReasonGenericObj.Reason reason) {
		super(bannerId, masterBanner, isCpm);
		this.reason.set(reason);
	}

	public AdsBannerSuggest2(int bannerId, long isCpm) {
		super(bannerId, isCpm);
	}

	public void setReason(ReasonGenericObj.Reason reason) {
		this.reason.set(reason);
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		// The reason is read after all parent fields, matching the order in write.
		reason.readFields(in);
	}

	@Override
	public void write(DataOutput out) throws IOException {
		super.write(out);
		reason.write(out);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// ObjectInput extends DataInput, so the reason's readFields reads this stream directly.
		reason.readFields(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		reason.write(out);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AdsBannerSuggest2 [reason=");
		builder.append(reason);
		builder.append(", bannerId=");
		builder.append(bannerId);
		builder.append(", masterBanner=");
		builder.append(masterBanner);
		builder.append("]");
		return builder.toString();
	}

}
