/*
 * Keeps a set of blocked banner ids and turns itself into bytes and back through
 * SerializationUtils. writeExternal emits the count followed by each id, and readExternal adds
 * that many ids back into the set. byteToObj maps null input to an empty list but returns null
 * when deserialization fails, so callers must handle both outcomes.
 */
package com.solvevia.bigdata.common.ads;

import com.solvevia.bigdata.util.SerializationUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;

public class AdsBlackList implements Externalizable {
	private static final long serialVersionUID = -4091840546003371113L;

	/**
	 * Public and mutable. Adding an id twice stores it once, and removing an absent id does
	 * nothing.
	 */
	public HashSet<Integer> hashBanner = new HashSet<Integer>();

	public AdsBlackList() {

	}

	public void addBanner(int bannerId) {
		hashBanner.add(bannerId);
	}

	public void removeBanner(int bannerId) {
		hashBanner.remove(bannerId);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		for (int i = 0; i < size; ++i) {
			hashBanner.add(in.readInt());
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(hashBanner.size());
		for (int bannerId : hashBanner) {
			out.writeInt(bannerId);
		}
	}

	/**
	 * Null bytes give a new empty list. A ClassNotFoundException or IOException is printed, and
	 * the method then returns null.
	 */
	public static AdsBlackList byteToObj(byte[] bytes) {
		try {
			if (bytes != null) {
				return (AdsBlackList) SerializationUtils.deserialize(bytes);
			}else{
				return new AdsBlackList();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when serialization throws an IOException, after printing the stack trace.
	 */
	public byte[] objToByte() {
		try {
			return SerializationUtils.serialize(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isBlackListBanner(int bannerId) {
		return hashBanner.contains(bannerId);
	}

	/**
	 * Example: ids 4 and 7 produce "data is : 4,7," with a trailing comma. The ids appear in
	 * HashSet iteration order.
	 */
	public String print() {
		StringBuilder sb = new StringBuilder("data is : ");
		for (int v : hashBanner) {
			sb.append(v);
			sb.append(",");
		}
		return sb.toString();
	}

	public static void main(String[] args) {

	}
}
