/*
 * Converts SavedSearch objects to and from JSON. The name is the one required key; record type,
 * range, query and the template flag are optional.
 */
package com.taltalix.bool.ojm;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.SavedSearch;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordType;

public class SavedSearchTypeAdapter extends AbstractTypeAdapter<SavedSearch>
{
	@Override
	protected void
	marshalTo (SavedSearch search,
			   Serializer serializer)
	{
		serializer.add("name", search.name());
		if (search.recordType().isPresent())
			serializer.addEnum("type", search.recordType().get());
		serializer.addIfPresent("range", search.range());
		serializer.addIfPresent("query", search.query());
		// Only a true template flag is written, so a search that is not a template has no
		// "template" key.
		if (search.isTemplate())
			serializer.add("template", search.isTemplate());
	}
	
	
	@Override
	protected SavedSearch
	unmarshalFrom (Deserializer deserializer)
	{
		Optional<String> ifName = deserializer.objectNamed("name", String.class);
		// Without a name the method returns null.
		if (ifName.isPresent())
		{
			Optional<RecordType> ifRecordType = deserializer.enumNamed("type", RecordType.class);
			Optional<String> ifRange = deserializer.objectNamed("range", String.class);
			Optional<PartialQuery> ifQuery = deserializer.objectNamed("query", PartialQuery.class);
			
			// A missing template key passes null to asTemplate. This is how a non-template search
			// reads back, since marshalTo leaves that key out.
			return SavedSearch.builder()
				.named(ifName.get())
				.retrievingRecordsOfType(ifRecordType.orNull())
				.belongingToRange(ifRange.orNull())
				.matching(ifQuery.orNull())
				.asTemplate(deserializer.objectNamed("template", Boolean.class).orNull())
				.build();
		}
		else
		{
			return null;
		}
	}
}
