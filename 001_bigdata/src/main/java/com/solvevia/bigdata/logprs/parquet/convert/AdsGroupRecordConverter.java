/*
 * Materializes one AdsGroup per Parquet record. The root converter's start creates a fresh group
 * from a factory built for the schema, and nested converters attach child groups to it.
 * getCurrentRecord returns the group the root started most recently.
 */
package com.solvevia.bigdata.logprs.parquet.convert;

import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroupFactory;

import parquet.io.api.GroupConverter;
import parquet.io.api.RecordMaterializer;
import parquet.schema.MessageType;

public class AdsGroupRecordConverter extends RecordMaterializer<AdsGroup> 
{	
		  private final AdsGroupFactory adsGroupFactory;
		  private AdsGroupConverter root;

		  public AdsGroupRecordConverter(MessageType schema) {
		    this.adsGroupFactory = new AdsGroupFactory(schema);
		    // Anonymous subclass, because the base start calls parent, which is null at the root.
		    this.root = new AdsGroupConverter(null, 0, schema) {
		      @Override
		      public void start() {
		        this.current = adsGroupFactory.newGroup();
		      }

		      @Override
		      public void end() {
		      }
		    };
		  }

		  @Override
		  public AdsGroup getCurrentRecord() {
		    return root.getCurrentRecord();
		  }

		  @Override
		  public GroupConverter getRootConverter() {
		    return root;
		  }

}
