/*
 * Holds a user's interest ids in insertion order and writes them as a count followed by one int
 * per id. Hadoop Writable and Java Externalizable use the same layout. byteToObj appends decoded
 * ids to this list rather than replacing it. objToByte returns null when serialization fails.
 */
package com.solvevia.bigdata.common.per;

import com.solvevia.bigdata.util.SerializationUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.io.Writable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfile implements Writable,Externalizable{

	private List<Integer> interestBase=new ArrayList<>();
	private static final long serialVersionUID = 3629685828261957690L;

	public static Logger LOG = LoggerFactory.getLogger(UserProfile.class);

	public UserProfile(){
		
	}
	
	/**
	 * Copies the ids into this object's own list, so later adds to either profile stay separate.
	 */
	public UserProfile(UserProfile userprofile){
		interestBase.addAll(userprofile.interestBase);
	}
	 
	public void readFields(DataInput in) throws IOException
	{
		// A new list replaces the old one, so a reused instance drops its earlier ids; a size of 0
		// yields an empty list.
		interestBase = new ArrayList<>();
		int size = in.readInt();
		for(int i=0;i<size;i++)
		{
			interestBase.add(in.readInt());
		}
	}
	
	public void write(DataOutput out) throws IOException {
		int size = interestBase.size();
		out.writeInt(size);
		for(int interest:interestBase)
		{
			out.writeInt(interest);
		}
	}
	
	public void addInterest(int interestId){
		interestBase.add(interestId);
	}

	/**
	 * Leaves a trailing comma: ids 3 and 7 give "3,7,", and an empty list gives an empty string.
	 */
	public String toString(){
		StringBuilder builder = new StringBuilder();
		for(int interestId :interestBase){
			builder.append(interestId).append(",");
		}
		return builder.toString();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Integer> getInterestBase() {
		return interestBase;
	}

	public void setInterestBase(List<Integer> interestBase) {
		this.interestBase = interestBase;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		int size = in.readInt();
		interestBase = new ArrayList<>();
		for(int i=0;i<size;i++)
			interestBase.add(in.readInt());
		
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(interestBase.size());
		for(int i=0;i<interestBase.size();i++)
			out.writeInt(interestBase.get(i));
	}
	
	/**
	 * Appends rather than replaces: with [1] here and bytes holding [2,3], the list becomes
	 * [1,2,3]. A failed read prints the trace and leaves the list unchanged.
	 */
	public void byteToObj(byte[] bytes) {
		try {
				UserProfile serdeObj = (UserProfile) SerializationUtils.deserialize(bytes);
				interestBase.addAll(serdeObj.interestBase);
				
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] objToByte() {
		try {
			return SerializationUtils.serialize(this);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("serde object to byte", e );

		}
		return null;
	}
	
}
