/*
 * Converts ReviewFileDefinition objects to and from JSON through the Serializer and Deserializer
 * callbacks of AbstractTypeAdapter. marshalTo writes the record type, each optional setting that
 * is present, and a flags array. unmarshalFrom reads the same keys back into a
 * ReviewFileDefinition.Builder. The two methods must use the same key names, or a written
 * definition will not read back.
 */
package com.taltalix.bool.ojm;

import com.google.common.base.Optional;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.taltalix.bool.domain.BooleanQuery;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

public class ReviewFileDefinitionTypeAdapter extends AbstractTypeAdapter<ReviewFileDefinition>
{

	@Override
	protected void
	marshalTo (ReviewFileDefinition definition,
			   Serializer serializer)
	{
		// The type is written every time because unmarshalFrom returns null when the "type" key is
		// missing.
		serializer.addEnum("type", definition.recordType());
		serializer.addIfPresent("range", definition.range());
		serializer.addIfPresent("acctUnit", definition.accountingUnit());
		serializer.addIfPresent("query", definition.query());
		serializer.addIfPresent("sortKey", definition.sortKey());
		serializer.addIfPresent("orderKey", definition.orderKey());
		serializer.addIfPresent("batchSize", definition.batchSize());
		serializer.addIfPresent("resumptionKey", definition.resumptionKey());
		
		// Save the flags
		JsonArray flagsJson = new JsonArray();
		// Each Flag constant is tested in turn, so the array lists the set flags in enum
		// declaration order. The array is written even when no flag is set.
		for (ReviewFileDefinition.Flag flag : ReviewFileDefinition.Flag.values())
		{
			if (definition.hasFlag(flag))
				flagsJson.add(new JsonPrimitive(serializer.enumAsString(flag)));
		}
		serializer.add("flags", flagsJson);
	}
	
	
	@Override
	protected ReviewFileDefinition
	unmarshalFrom (Deserializer deserializer)
	{
		ReviewFileDefinition definition = null;
		
		// Without a "type" key no builder is created and the method returns null rather than a
		// partial definition.
		Optional<RecordType> ifRecordType = deserializer.enumNamed("type", RecordType.class);
		if (ifRecordType.isPresent())
		{
			Optional<String> ifRange = deserializer.objectNamed("range", String.class);
			Optional<Query> ifQuery = deserializer.objectNamed("query", Query.class);
			// A range with no query gets an empty BooleanQuery, so a stored {"type": …, "range":
			// "r"} reads back with a non-null query. With no range, a missing query stays null.
			if (!ifQuery.isPresent() && ifRange.isPresent())
				ifQuery = Optional.<Query>of(BooleanQuery.builder().build());
			
			ReviewFileDefinition.Builder builder =
				ReviewFileDefinition.builder()
					.retrievingRecordsOfType(ifRecordType.get())
					.belongingToRange(ifRange.orNull())
					.restrictedToAccountingUnit(deserializer.objectNamed("acctUnit", Integer.class).orNull())
					.matching(ifQuery.orNull())
					.sortedBy(deserializer.objectNamed("sortKey", String.class).orNull())
					.orderedBy(deserializer.objectNamed("orderKey", String.class).orNull())
					.usingBatchSize(deserializer.objectNamed("batchSize", Integer.class).orNull())
					.resumingFrom(deserializer.objectNamed("resumptionKey", RecordKey.class).orNull());
			
			// Parse the flags
			Optional<JsonArray> ifFlagsArray = deserializer.objectNamed("flags", JsonArray.class);
			// A missing flags key leaves the builder with no flags. A string that names no Flag
			// constant is skipped rather than failing the whole definition.
			if (ifFlagsArray.isPresent())
			{
				for (JsonElement element : ifFlagsArray.get())
				{
					Optional<ReviewFileDefinition.Flag> ifFlag =
						deserializer.<ReviewFileDefinition.Flag>enumFromString(element.getAsString(), ReviewFileDefinition.Flag.class);
					if (ifFlag.isPresent())
						builder.withFlag(ifFlag.get());
				}
			}
			
			definition = builder.build();
		}
		
		return definition;
	}
}
