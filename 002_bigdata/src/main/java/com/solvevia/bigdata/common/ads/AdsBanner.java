/*
 * Identifies a banner by a banner id and a master banner id. Both Hadoop's Writable methods and
 * Java's Externalizable methods write the two ints in the same order. Subclasses extend both paths
 * by calling the super method first and then appending their own fields, so the two ids always
 * lead the record. equals and hashCode look only at the two ids.
 */
package com.solvevia.bigdata.common.ads;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.hadoop.io.Writable;

public class AdsBanner implements Writable, Externalizable {
	private static final long serialVersionUID = 0L;
	/**
	 * Protected, so subclass constructors and serializers assign these directly.
	 */
	protected int bannerId;
	protected int masterBanner;

	/**
	 * Both Hadoop and Externalizable create the object through a public no-argument constructor
	 * and then fill it with readFields or readExternal.
	 */
	public AdsBanner() {
		bannerId = 0;
		masterBanner = 0;
	}

	public AdsBanner(int bannerId, int masterBanner) {
		super();
		this.bannerId = bannerId;
		this.masterBanner = masterBanner;
	}

	/**
	 * Reads two ints in the order write emits them, bannerId first, 8 bytes in all.
	 */
	public void readFields(DataInput in) throws IOException {
		bannerId = in.readInt();
		masterBanner = in.readInt();
	}

	public void write(DataOutput out) throws IOException {
		out.writeInt(bannerId);
		out.writeInt(masterBanner);
	}

	public int getBannerId() {
		return bannerId;
	}

	public int getMasterBanner() {
		return masterBanner;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		bannerId = in.readInt();
		masterBanner = in.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(bannerId);
		out.writeInt(masterBanner);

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
		// The exact class is compared, so a subclass instance never equals a plain AdsBanner, even
		// when both ids match.
		if (getClass() != obj.getClass())
			return false;
		AdsBanner other = (AdsBanner) obj;
		if (bannerId != other.bannerId)
			return false;
		if (masterBanner != other.masterBanner)
			return false;
		return true;
	}

}
