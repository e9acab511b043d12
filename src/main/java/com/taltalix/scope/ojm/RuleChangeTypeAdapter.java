/*
 * Converts a RuleChange to and from JSON keyed by its rule key. Name and query are nested from/to
 * change objects handled by the inherited helpers. Added and removed locations are plain lists
 * written only when non-empty, so an empty set of locations is stored as a missing key.
 */
package com.taltalix.scope.ojm;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.scope.RuleChange;
import com.taltalix.scope.ScopeRuleKey;

/**
 * {@link AbstractTypeAdapter} for {@link RuleChange}. This class handles the
 * marshalling to and from JSON for scope rule changes.
 */
public class RuleChangeTypeAdapter extends ChangeAwareTypeAdapter<RuleChange> {
	@Override
	protected void marshalTo(RuleChange change, Serializer serializer) {
		// The rule key is always written because reading requires it.
		serializer.add("ruleKey", change.ruleKey());
		marshalChangeTo(change.name(), "name", serializer);
		marshalChangeTo(change.query(), "query", serializer);
		// Empty location collections are skipped; on reading, a missing key leaves the builder's
		// default in place.
		if (!change.addedLocations().isEmpty()) {
			serializer.add("addedLocations", change.addedLocations());
		}
		if (!change.removedLocations().isEmpty()) {
			serializer.add("removedLocations", change.removedLocations());
		}
	}
	
	@Override
	protected RuleChange unmarshalFrom(Deserializer deserializer) {
		Optional<ScopeRuleKey> ifRuleKey = deserializer.objectNamed("ruleKey", ScopeRuleKey.class);
		// A missing rule key yields null instead of a RuleChange.
		if (!ifRuleKey.isPresent()) {
			return null;
		}
		RuleChange.Builder builder = RuleChange.builder()
				.forRuleKey(ifRuleKey.get())
				.withNameChange(unmarshalChangeFrom(deserializer, "name", String.class))
				.withQueryChange(unmarshalChangeFrom(deserializer, "query", String.class));
		// Each location list is passed to the builder only when present, after the name and query
		// changes have been set.
		Optional<Iterable<String>> ifAddedLocations = deserializer.listNamed("addedLocations", String.class);
		if (ifAddedLocations.isPresent()) {
			builder.withAddedLocations(ifAddedLocations.get());
		}
		Optional<Iterable<String>> ifRemovedLocations = deserializer.listNamed("removedLocations", String.class);
		if (ifRemovedLocations.isPresent()) {
			builder.withRemovedLocations(ifRemovedLocations.get());
		}
		return builder.build();
	}
}
