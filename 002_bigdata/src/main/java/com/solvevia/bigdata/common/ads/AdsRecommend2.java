/*
 * Collects AdsBannerSuggest2 entries, each carrying a reason, in a HashSet whose equality uses
 * only banner id and master banner id. The set is serialized as a count followed by each entry.
 * appendBanner and appendBanners let a new entry, reason included, replace an equal one, while
 * create keeps the existing entry on a duplicate. Both read paths decode each entry into a fresh
 * AdsBannerSuggest2.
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

public class AdsRecommend2 implements Externalizable, Writable {

	private static final long serialVersionUID = 1L;
	/**
	 * Public, and getList returns this same set, so outside code can change the contents directly.
	 */
	public HashSet<AdsBannerSuggest2> list = new HashSet<AdsBannerSuggest2>();

	/**
	 * Equality ignores the reason, so an entry with the same ids but a different reason still
	 * counts as contained and gets replaced.
	 */
	public void appendBanner(AdsBannerSuggest2 adsBannerSuggest) {
		// replace an equal entry so the newer values are kept
		if (list.contains(adsBannerSuggest)) {
			list.remove(adsBannerSuggest);
			list.add(adsBannerSuggest);
		} else {
			list.add(adsBannerSuggest);
		}
	}

	public void appendBanners(List<AdsBannerSuggest2> adsBannerSuggests) {
		for (AdsBannerSuggest2 ads : adsBannerSuggests) {
			appendBanner(ads);
		}
	}

	/**
	 * Example: with (5,0) already present, adding another (5,0) with a different reason keeps the
	 * old one, because HashSet.add ignores an equal element.
	 */
	public void create(List<AdsBannerSuggest2> adsBannerSuggests) {
		list.addAll(adsBannerSuggests);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Clears the set in place, so a set handed out earlier by getList is emptied too.
		list.clear();
		int size = in.readInt();
		for (int i = 0; i < size; ++i) {
			AdsBannerSuggest2 adsBannerSuggest = new AdsBannerSuggest2();
			adsBannerSuggest.readExternal(in);
			list.add(adsBannerSuggest);
		}

	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(list.size());
		for (AdsBannerSuggest2 ads : list) {
			ads.writeExternal(out);
		}
	}

	public HashSet<AdsBannerSuggest2> getList() {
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
		list = new HashSet<AdsBannerSuggest2>();
		int size = in.readInt();
		for (int i = 0; i < size; ++i) {
			AdsBannerSuggest2 adsBannerSuggest = new AdsBannerSuggest2();
			adsBannerSuggest.readFields(in);
			list.add(adsBannerSuggest);
		}
	}

	public void write(DataOutput out) throws IOException {
		// Each entry writes 16 bytes of ids and isCpm followed by its reason. The count comes
		// first so the reader knows how many entries to decode.
		out.writeInt(list.size());
		for (AdsBannerSuggest2 ads : list) {
			ads.write(out);
		}

	}

}
