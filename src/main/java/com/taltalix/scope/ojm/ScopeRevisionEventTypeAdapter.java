/*
 * Converts ScopeRevision.Event to and from JSON with an at timestamp plus an optional source and
 * description.
 */
package com.taltalix.scope.ojm;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.scope.ScopeRevision;

import java.util.Date;

/**
 * {@link AbstractTypeAdapter} for {@link ScopeRevision.Event}. This class handles the
 * marshalling to and from JSON for events in revisions.
 */
public class ScopeRevisionEventTypeAdapter extends ChangeAwareTypeAdapter<ScopeRevision.Event> {
	@Override
	protected void marshalTo(ScopeRevision.Event event, Serializer serializer) {
		// The timestamp is always written, since unmarshalFrom treats it as mandatory.
		serializer.add("at", event.occurredAt());
		if (event.source().isPresent()) {
			// The source is stored under the key from, which is the key unmarshalFrom reads back.
			serializer.add("from", event.source().get());
		}
		if (event.description().isPresent()) {
			serializer.add("description", event.description().get());
		}
	}
	
	@Override
	protected ScopeRevision.Event unmarshalFrom(Deserializer deserializer) {
		Optional<Date> ifDate = deserializer.objectNamed("at", Date.class);
		// Without a timestamp no event is built and null is returned.
		if (!ifDate.isPresent()) {
			return null;
		}
		// orNull turns each absent optional field into null before it is passed to the builder.
		return ScopeRevision.Event.builder()
				.at(ifDate.get())
				.from(deserializer.objectNamed("from", String.class).orNull())
				.describedAs(deserializer.objectNamed("description", String.class).orNull())
				.build();
	}
}
