/*
 * Holds the Gson configuration shared by this module's JSON marshalling. Each domain type gets its
 * own type adapter. The adapters are registered as type hierarchy adapters, so subclasses and
 * implementations of these types are handled by the same adapter.
 */
package com.taltalix.bool.ojm;

import com.google.gson.GsonBuilder;
import com.taltalix.bool.domain.FieldSpec;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.SavedSearch;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.ojm.RecordKeyTypeAdapter;

public interface Marshalling {

	/**
	 * Applied through GsonMarshaller.buildUsing, as the message Marshalling class does for its
	 * shared JSON marshaller. One adapter instance per type is created with this builder and
	 * reused on every apply.
	 */
	public static final GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder() {
		@Override
		public GsonBuilder apply(GsonBuilder builder) {
			return builder
				.registerTypeHierarchyAdapter(FieldSpec.class, new FieldSpecTypeAdapter())
				.registerTypeHierarchyAdapter(PartialQuery.class, new PartialQueryTypeAdapter())
				.registerTypeHierarchyAdapter(Query.class, new QueryTypeAdapter())
				.registerTypeHierarchyAdapter(RecordKey.class, new RecordKeyTypeAdapter())
				.registerTypeHierarchyAdapter(RecordSpec.class, new RecordSpecTypeAdapter())
				.registerTypeHierarchyAdapter(ReviewFile.class, new ReviewFileTypeAdapter())
				.registerTypeHierarchyAdapter(ReviewFileDefinition.class, new ReviewFileDefinitionTypeAdapter())
				.registerTypeHierarchyAdapter(SavedSearch.class, new SavedSearchTypeAdapter())
				.registerTypeHierarchyAdapter(TargetSpec.class, new TargetSpecTypeAdapter());
		}
	};
}
