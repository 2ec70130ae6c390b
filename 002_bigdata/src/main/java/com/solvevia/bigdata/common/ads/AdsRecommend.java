/*
 * Collects banner suggestions in a HashSet whose equality uses only banner id and master banner
 * id, and serializes them as a count followed by each suggestion. appendBanner and appendBanners
 * let a new entry replace an equal one. create uses addAll, which keeps the existing entry when it
 * meets a duplicate. Both read paths decode each entry into a fresh AdsBannerSuggest.
 */
package com.solvevia.bigdata.common.ads;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashSet;
import java.util.List;

import org.apache.hadoop.io.Writable;

public class AdsRecommend implements Externalizable, Writable {

	private static final long serialVersionUID = 1L;
	/**
	 * Public, and getList returns this same set, so outside code can change the contents directly.
	 */
	public HashSet<AdsBannerSuggest> list = new HashSet<AdsBannerSuggest>();

	public void appendBanner(AdsBannerSuggest adsBannerSuggest) {
		// replace an equal entry so the newer isCpm value is kept
		if (list.contains(adsBannerSuggest)) {
			list.remove(adsBannerSuggest);
			list.add(adsBannerSuggest);
		} else {
			list.add(adsBannerSuggest);
		}
	}

	public void appendBanners(List<AdsBannerSuggest> adsBannerSuggests) {
		for (AdsBannerSuggest ads : adsBannerSuggests) {
			appendBanner(ads);
		}
	}

	/**
	 * Example: with (5,0,isCpm 1) already present, adding (5,0,isCpm 2) leaves isCpm 1, because
	 * HashSet.add ignores an equal element.
	 */
	public void create(List<AdsBannerSuggest> adsBannerSuggests) {
		list.addAll(adsBannerSuggests);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Clears the set in place, so a set handed out earlier by getList is emptied too.
		list.clear();
		int size = in.readInt();
		for (int i = 0; i < size; ++i) {
			AdsBannerSuggest adsBannerSuggest = new AdsBannerSuggest();
			adsBannerSuggest.readExternal(in);
			list.add(adsBannerSuggest);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(list.size());
		for (AdsBannerSuggest ads : list) {
			ads.writeExternal(out);
		}
	}

	public HashSet<AdsBannerSuggest> getList() {
		return list;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AdsRecommend [list=");
		builder.append(list);
		builder.append("]");
		return builder.toString();
	}

	public void readFields(DataInput in) throws IOException {
		// Swaps in a new set instead, so a set obtained earlier from getList keeps its old
		// contents.
		list = new HashSet<AdsBannerSuggest>();
		int size = in.readInt();
		for (int i = 0; i < size; ++i) {
			AdsBannerSuggest adsBannerSuggest = new AdsBannerSuggest();
			adsBannerSuggest.readFields(in);
			list.add(adsBannerSuggest);
		}
	}

	public void write(DataOutput out) throws IOException {
		// Example: three suggestions take 4 bytes of count plus 3*16 bytes, 52 bytes in all.
		out.writeInt(list.size());
		for (AdsBannerSuggest ads : list) {
			ads.write(out);
		}

	}

}
