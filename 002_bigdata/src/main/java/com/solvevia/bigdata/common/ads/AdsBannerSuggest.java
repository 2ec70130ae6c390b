/*
 * Extends a banner with a long isCpm value, written after the two ids on both paths. It also gives
 * suggestions a natural order by bannerId and then masterBanner. compareTo, equals and hashCode
 * all ignore isCpm, so two suggestions with the same ids are equal and sort together whatever
 * their isCpm. AdsRecommend depends on this to keep one entry per id pair.
 */
package com.solvevia.bigdata.common.ads;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.hadoop.io.Writable;

public class AdsBannerSuggest extends AdsBanner implements Writable, Externalizable, Comparable<AdsBannerSuggest> {
	
	private static final long serialVersionUID = 0L;


	private long isCpm;

	public AdsBannerSuggest() {
		isCpm = 0;
	}


	/**
	 * Assigns the ids after super() because the no-argument parent constructor sets both ids to 0.
	 */
	public AdsBannerSuggest(int bannerId, int masterBanner, long isCpm) {
		super();
		this.masterBanner = masterBanner;
		this.bannerId = bannerId;
		this.isCpm = isCpm;
	}

	/**
	 * Sets the master banner id to 0.
	 */
	public AdsBannerSuggest(int bannerId, long isCpm) {
		super();
		this.masterBanner = 0;
		this.bannerId = bannerId;
		this.isCpm = isCpm;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		// The long follows the two ids, so a record is 4 + 4 + 8 = 16 bytes.
		isCpm = in.readLong();
	}

	@Override
	public void write(DataOutput out) throws IOException {
		super.write(out);
		out.writeLong(isCpm);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		isCpm = in.readLong();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeLong(isCpm);
	}
		
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AdsBannerSuggest [isCpm=");
		builder.append(isCpm);
		builder.append(", bannerId=");
		builder.append(bannerId);
		builder.append(", masterBanner=");
		builder.append(masterBanner);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int compareTo(AdsBannerSuggest o) {
		if (this.bannerId > o.bannerId) {
			return 1;
		} else if (this.bannerId < o.bannerId) {
			return -1;
		} else { // equal
			if (this.masterBanner > o.getMasterBanner()) {
				return 1;
			} else if (this.masterBanner < o.getMasterBanner()) {
				return -1;
			}
			return 0;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bannerId;
		result = prime * result + masterBanner;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class is compared, so an AdsBannerSuggest never equals an AdsBannerSuggest2
		// with the same ids.
		if (getClass() != obj.getClass())
			return false;
		AdsBanner other = (AdsBanner) obj;
		if (bannerId != other.bannerId)
			return false;
		if (masterBanner != other.masterBanner)
			return false;
		return true;
	}

	public long getIsCpm() {
		return isCpm;
	}

	public void setIsCpm(long isCpm) {
		this.isCpm = isCpm;
	}

}
