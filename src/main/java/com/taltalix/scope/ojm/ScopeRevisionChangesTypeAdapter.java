/*
 * Converts ScopeRevision.Changes to and from JSON holding optional ruleChanges and menuChanges
 * arrays. Each element goes through the registered rule and menu change adapters. Empty lists are
 * left out on write, and a missing list becomes an empty ImmutableList on read.
 */
package com.taltalix.scope.ojm;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.scope.MenuChange;
import com.taltalix.scope.RuleChange;
import com.taltalix.scope.ScopeRevision;

/**
 * {@link AbstractTypeAdapter} for {@link ScopeRevision.Changes}. This class handles the
 * marshalling to and from JSON for the rule and menu changes of a revision.
 */
public class ScopeRevisionChangesTypeAdapter extends ChangeAwareTypeAdapter<ScopeRevision.Changes> {
	@Override
	protected void marshalTo(ScopeRevision.Changes changes, Serializer serializer) {
		Iterable<RuleChange> ruleChanges = changes.toRules();
		// Empty iterables are skipped, so a Changes with no rule or menu changes marshals to an
		// empty object.
		if (!Iterables.isEmpty(ruleChanges)) {
			serializer.add("ruleChanges", ruleChanges);
		}
		Iterable<MenuChange> menuChanges = changes.toMenus();
		if (!Iterables.isEmpty(menuChanges)) {
			serializer.add("menuChanges", menuChanges);
		}
	}
	
	@Override
	protected ScopeRevision.Changes unmarshalFrom(Deserializer deserializer) {
		Optional<Iterable<RuleChange>> ifRuleChanges = deserializer.listNamed("ruleChanges", RuleChange.class);
		Optional<Iterable<MenuChange>> ifMenuChanges = deserializer.listNamed("menuChanges", MenuChange.class);
		// When neither list is present, as for that empty object, null is returned instead of an
		// empty Changes.
		if (!ifRuleChanges.isPresent() && !ifMenuChanges.isPresent()) {
			return null;
		}
		// If only one list is present, the other is filled with an empty ImmutableList so the
		// constructor never receives an absent side.
		return new ScopeRevision.Changes(ifRuleChanges.or(ImmutableList.<RuleChange>of()),
				ifMenuChanges.or(ImmutableList.<MenuChange>of()));
	}
}
