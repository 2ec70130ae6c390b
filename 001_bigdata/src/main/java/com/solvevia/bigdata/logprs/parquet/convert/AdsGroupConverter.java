/*
 * Builds nested AdsGroup values while Parquet replays a record, with one converter for each group
 * in the schema. Each child converter is keyed by its field index. On start, a nested converter
 * takes its parent's current group and adds a new child group at its own index, so a parent must
 * start before its children. Primitive fields go to AdsGroupPrimitiveConverter.
 */
package com.solvevia.bigdata.logprs.parquet.convert;

import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;

import parquet.io.api.Converter;
import parquet.io.api.GroupConverter;
import parquet.schema.GroupType;
import parquet.schema.Type;

public class AdsGroupConverter extends GroupConverter {

	 private final AdsGroupConverter parent;
	  private final int index;
	  protected AdsGroup current;
	  private Converter[] converters;

	  /**
	   * Creates the whole converter tree eagerly and recursively from the schema, so getConverter
	   * is just an array lookup.
	   */
	  AdsGroupConverter(AdsGroupConverter parent, int index, GroupType schema) {
	    this.parent = parent;
	    this.index = index;
	    converters = new Converter[schema.getFieldCount()];

	    for (int i = 0; i < converters.length; i++) {
	      final Type type = schema.getType(i);
	      if (type.isPrimitive()) {
	        converters[i] = new AdsGroupPrimitiveConverter(this, i);
	      } else {
	        converters[i] = new AdsGroupConverter(this, i, type.asGroupType());
	      }
	    }
	  }
	@Override
	public void start() {
	      // parent is null for the root, so the root must override start. Here a new child group
	      // for index is appended to the parent's current group.
	      current = parent.getCurrentRecord().addGroup(index);
	}
	@Override
	public Converter getConverter(int fieldIndex) {
		return converters[fieldIndex];
	}

	@Override
	public void end() {
	}
	public AdsGroup getCurrentRecord() {
	    return current;
	}
}
