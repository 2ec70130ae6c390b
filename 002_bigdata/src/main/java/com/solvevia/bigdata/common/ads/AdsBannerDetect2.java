/*
 * Extends a banner with a feature-weight map, a group type and an ATPAdsReason. Both paths
 * serialize them after the parent's two ids in this order: the map count, the id/weight pairs, the
 * group type, then the reason's own fields. Every constructor creates an ATPAdsReason because both
 * read paths fill the existing reason in place instead of building a new one. getAdsWeights and
 * getRetargetingDynamicAdsReason hand out the live objects, so changes made through them are what
 * the next write emits.
 */
package com.solvevia.bigdata.common.ads;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.io.Writable;

public class AdsBannerDetect2 extends AdsBanner implements Writable, Externalizable {
	private static final long serialVersionUID = 0L;

	private HashMap<Integer, Float> adsWeights = new HashMap<Integer, Float>();
	private int groupType = 0;
	/**
	 * Must be non-null before any write or read, since all four serialization methods call it
	 * directly.
	 */
	private ATPAdsReason retargetingDynamicAdsReason = null;

	public AdsBannerDetect2() {
		retargetingDynamicAdsReason = new ATPAdsReason();
	}

	public AdsBannerDetect2(int bannerId, int masterBanner, int groupType) {
		super(bannerId, masterBanner);
		this.groupType = groupType;
		retargetingDynamicAdsReason = new ATPAdsReason();
	}

	/**
	 * Sets the master banner id to 0 and starts with an empty map and a default reason.
	 */
	public AdsBannerDetect2(int bannerId, int groupType) {
		super(bannerId, 0);
		this.groupType = groupType;
		retargetingDynamicAdsReason = new ATPAdsReason();
	}

	public ATPAdsReason getRetargetingDynamicAdsReason() {
		return retargetingDynamicAdsReason;
	}

	/**
	 * The stored object is used as is by later serialization calls. Passing null makes them throw
	 * NullPointerException.
	 */
	public void setRetargetingDynamicAdsReason(ATPAdsReason retargetingDynamicAdsReason) {
		this.retargetingDynamicAdsReason = retargetingDynamicAdsReason;
	}

	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		// Clears the map first so entries from an earlier read into this object do not remain.
		adsWeights.clear();
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int id = in.readInt();
			float w = in.readFloat();
			adsWeights.put(id, w);
		}
		groupType = in.readInt();
		// The reason comes last, matching write. Example: one weight gives 8 bytes of ids + 4 of
		// count + 8 for the pair + 4 of groupType + 13 for the reason, 37 bytes.
		retargetingDynamicAdsReason.readFields(in);
	}

	public void write(DataOutput out) throws IOException {
		super.write(out);
		out.writeInt(adsWeights.size());
		// Map entries are written in HashMap iteration order. Only the pairing of id and weight
		// matters to the reader.
		for (Map.Entry<Integer, Float> v : adsWeights.entrySet()) {
			out.writeInt(v.getKey());
			out.writeFloat(v.getValue());
		}
		out.writeInt(groupType);
		retargetingDynamicAdsReason.write(out);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			int id = in.readInt();
			float w = in.readFloat();
			adsWeights.put(id, w);
		}
		groupType = in.readInt();
		// ObjectInput extends DataInput, so the reason's readFields can consume this stream
		// directly.
		retargetingDynamicAdsReason.readFields(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeInt(adsWeights.size());
		for (Map.Entry<Integer, Float> v : adsWeights.entrySet()) {
			out.writeInt(v.getKey());
			out.writeFloat(v.getValue());
		}
		out.writeInt(groupType);
		// ObjectOutput extends DataOutput, so the reason's write works here unchanged.
		retargetingDynamicAdsReason.write(out);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AdsBannerDetect2 [adsWeights=");
		builder.append(adsWeights);
		builder.append(", groupType=");
		builder.append(groupType);
		builder.append(", retargetingDynamicAdsReason=");
		builder.append(retargetingDynamicAdsReason);
		builder.append(", bannerId=");
		builder.append(bannerId);
		builder.append(", masterBanner=");
		builder.append(masterBanner);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * A repeated id replaces the earlier weight.
	 */
	public void appendFeatures(int id, float weight) {
		adsWeights.put(id, weight);
	}

	public void setAdsWeights(HashMap<Integer, Float> adsWeights) {
		this.adsWeights = adsWeights;
	}

	public HashMap<Integer, Float> getAdsWeights() {
		return adsWeights;
	}

	public int getGroupType() {
		return groupType;
	}
}
