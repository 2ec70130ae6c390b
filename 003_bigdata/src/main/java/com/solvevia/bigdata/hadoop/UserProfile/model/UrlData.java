/*
 * Holds a url and its content and can be serialised either by Java serialization or as a Hadoop
 * Writable; write emits url then content with Text.writeString, and readFields reads them back in
 * that order. equals and hashCode use both fields, so two pages with the same url but different
 * content are not equal.
 */
package com.solvevia.bigdata.hadoop.UserProfile.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.Writable;

/**
 * A page kept by URLDataStore: its url and its content.
 */
public class UrlData implements Serializable, Writable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String content;

	/**
	 * Leaves both fields null until readFields fills them; Hadoop builds Writables through this
	 * no-argument constructor.
	 */
	public UrlData() {
	}

	public UrlData(String url, String content) {
		this.url = url;
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		Text.writeString(out, url);
		Text.writeString(out, content);
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		url = Text.readString(in);
		content = Text.readString(in);
	}

	@Override
	public int hashCode() {
		// Both fields must be non-null here and in equals, or the call throws
		// NullPointerException.
		return url.hashCode() * 31 + content.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UrlData))
			return false;
		UrlData other = (UrlData) obj;
		return url.equals(other.url) && content.equals(other.content);
	}
}
