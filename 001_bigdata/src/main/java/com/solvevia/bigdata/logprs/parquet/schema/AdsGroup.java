/*
 * Implements parquet's Group by forwarding every add, get and write call to an internal
 * SimpleGroup, while keeping the schema so that holder can be rebuilt. A reader fills it field by
 * field, then clear swaps in an empty SimpleGroup so the same AdsGroup object can take the next
 * record. Nested groups are created as AdsGroup too, each typed by the sub-schema at its field.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import parquet.example.data.Group;
import parquet.example.data.simple.NanoTime;
import parquet.example.data.simple.SimpleGroup;
import parquet.io.api.Binary;
import parquet.io.api.RecordConsumer;
import parquet.schema.GroupType;

/**
 * One ads log record. Its values are kept by parquet's SimpleGroup; clear()
 * empties it so the same object takes the next log line.
 */
public class AdsGroup extends Group {

	/**
	 * Kept apart from values because clear needs it to build each replacement SimpleGroup.
	 */
	private final GroupType schema;
	/**
	 * Not final because clear replaces it, which also drops the nested groups added through
	 * addGroup.
	 */
	private SimpleGroup values;

	public AdsGroup(GroupType schema) {
		this.schema = schema;
		this.values = new SimpleGroup(schema);
	}

	public void clear() {
		// Any Group obtained earlier through getGroup still belongs to the discarded SimpleGroup,
		// not the new one.
		values = new SimpleGroup(schema);
	}

	@Override
	public AdsGroup addGroup(int fieldIndex) {
		// fieldIndex must name a group field of the schema, since the child's type comes from
		// asGroupType on that field.
		AdsGroup group = new AdsGroup(schema.getType(fieldIndex).asGroupType());
		// The child is stored in values before it is returned, so values added to it later appear
		// under this record.
		values.add(fieldIndex, group);
		return group;
	}

	@Override
	public Group getGroup(int fieldIndex, int index) {
		return values.getGroup(fieldIndex, index);
	}

	@Override
	public void add(int fieldIndex, int value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void add(int fieldIndex, long value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void add(int fieldIndex, String value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void add(int fieldIndex, boolean value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void add(int fieldIndex, NanoTime value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void add(int fieldIndex, Binary value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void add(int fieldIndex, float value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void add(int fieldIndex, double value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void add(int fieldIndex, Group value) {
		values.add(fieldIndex, value);
	}

	@Override
	public void writeValue(int field, int index, RecordConsumer recordConsumer) {
		// Used when the record is written to parquet; index picks the repetition of the field,
		// from 0 to getFieldRepetitionCount minus 1.
		values.writeValue(field, index, recordConsumer);
	}

	@Override
	public int getFieldRepetitionCount(int fieldIndex) {
		return values.getFieldRepetitionCount(fieldIndex);
	}

	@Override
	public String getString(int fieldIndex, int index) {
		return values.getString(fieldIndex, index);
	}

	@Override
	public int getInteger(int fieldIndex, int index) {
		return values.getInteger(fieldIndex, index);
	}

	@Override
	public long getLong(int fieldIndex, int index) {
		return values.getLong(fieldIndex, index);
	}

	@Override
	public double getDouble(int fieldIndex, int index) {
		return values.getDouble(fieldIndex, index);
	}

	@Override
	public float getFloat(int fieldIndex, int index) {
		return values.getFloat(fieldIndex, index);
	}

	@Override
	public boolean getBoolean(int fieldIndex, int index) {
		return values.getBoolean(fieldIndex, index);
	}

	@Override
	public Binary getBinary(int fieldIndex, int index) {
		return values.getBinary(fieldIndex, index);
	}

	@Override
	public Binary getInt96(int fieldIndex, int index) {
		return values.getInt96(fieldIndex, index);
	}

	@Override
	public String getValueToString(int fieldIndex, int index) {
		return values.getValueToString(fieldIndex, index);
	}

	@Override
	public GroupType getType() {
		// This is the same object that values was built with, so both report one schema.
		return schema;
	}
}
