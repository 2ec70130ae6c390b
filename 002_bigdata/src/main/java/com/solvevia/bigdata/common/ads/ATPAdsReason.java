/*
 * Holds three values: a similar-banner flag, an audience id and an audience type. The class plugs
 * in as a ReasonGenericObj.Reason and writes the three values in a fixed binary order through
 * write, then restores them in that same order through readFields. AdsBannerDetect2 embeds one of
 * these directly.
 */
package com.solvevia.bigdata.common.ads;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ATPAdsReason extends ReasonGenericObj.Reason {
	/**
	 * With the no-argument constructor the flag stays true and both numbers stay 0.
	 */
	private boolean isSimilarBanner = true;
	private long audienceId = 0;
	/**
	 * Has no getter or setter, so it is set only by the three-argument constructor or by
	 * readFields.
	 */
	private int audienceType = 0;

	public ATPAdsReason() {

	}

	public ATPAdsReason(boolean isSimilarBanner, long audienceId, int audienceType) {
		this.isSimilarBanner = isSimilarBanner;
		this.audienceId = audienceId;
		this.audienceType = audienceType;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		isSimilarBanner = in.readBoolean();
		audienceId = in.readLong();
		audienceType = in.readInt();
	}

	@Override
	public void write(DataOutput out) throws IOException {
		out.writeBoolean(isSimilarBanner);
		out.writeLong(audienceId);
		out.writeInt(audienceType);
	}

	public boolean isSimilarBanner() {
		return isSimilarBanner;
	}

	public void setSimilarBanner(boolean isSimilarBanner) {
		this.isSimilarBanner = isSimilarBanner;
	}

	public long getAudienceId() {
		return audienceId;
	}

	public void setAudienceId(long audienceId) {
		this.audienceId = audienceId;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RetargetingDynamicAdsReason [isSimilarBanner=");
		builder.append(isSimilarBanner);
		builder.append(", audienceId=");
		builder.append(audienceId);
		builder.append(", audienceType=");
		builder.append(audienceType);
		builder.append("]");
		return builder.toString();
	}

	
}
