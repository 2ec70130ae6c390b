/*
 * Lets Parquet's example GroupFactory hand out AdsGroup instances, each new one built on the
 * schema given at construction.
 */
package com.solvevia.bigdata.logprs.parquet.schema;

import parquet.example.data.GroupFactory;
import parquet.schema.MessageType;

public class AdsGroupFactory  extends GroupFactory {
   
	private final MessageType schema;
	
	public AdsGroupFactory(MessageType schema){
		this.schema = schema;
	}
	
	@Override
    public AdsGroup newGroup() {
        return new AdsGroup(schema);
    }
	
}
