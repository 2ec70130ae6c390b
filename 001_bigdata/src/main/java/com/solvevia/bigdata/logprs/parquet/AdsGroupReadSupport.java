/*
 * Lets Parquet read files into AdsGroup records. A projection schema string stored in the Hadoop
 * configuration narrows the file schema in init. prepareForRead then builds a record converter for
 * that narrowed schema. setRequestedProjection has to be called on the configuration before
 * reading starts for the projection to take effect.
 */
package com.solvevia.bigdata.logprs.parquet;

import com.solvevia.bigdata.logprs.parquet.convert.AdsGroupRecordConverter;
import com.solvevia.bigdata.logprs.parquet.schema.AdsGroup;

import java.util.Map;

import org.apache.hadoop.conf.Configuration;

import parquet.hadoop.api.ReadSupport;
import parquet.io.api.RecordMaterializer;
import parquet.schema.MessageType;

public class AdsGroupReadSupport extends ReadSupport<AdsGroup>{
  
	  public static void setRequestedProjection(Configuration configuration, String requestedProjection) {
		    configuration.set(PARQUET_READ_SCHEMA, requestedProjection);
		  }
		  
		  @Override
		  public ReadContext init(Configuration configuration, Map<String, String> keyValueMetaData, MessageType fileSchema) {
		    // Reads the same configuration key that setRequestedProjection writes.
		    String partialSchemaString = configuration.get(ReadSupport.PARQUET_READ_SCHEMA);
		    MessageType requestedProjection = getSchemaForRead(fileSchema, partialSchemaString);
		    return new ReadContext(requestedProjection);
		  }

		  @Override
		  public RecordMaterializer<AdsGroup> prepareForRead(Configuration configuration,
		    Map<String, String> keyValueMetaData, MessageType fileSchema,
		    ReadContext readContext) {
		    // Uses the requested schema chosen in init, not the full file schema, so the
		    // converters match only the projected columns.
		    return new AdsGroupRecordConverter(readContext.getRequestedSchema());
		  }
}
