/*
 * Converts a MenuChange to and from a JSON object keyed by its entry code. Each field change is
 * written through the inherited change helpers, which omit absent changes. Each is read back with
 * a matching value class, so key names and value types must stay in step between marshalTo and
 * unmarshalFrom.
 */
package com.taltalix.scope.ojm;

import com.google.common.base.Optional;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.scope.MenuChange;

/**
 * {@link AbstractTypeAdapter} for {@link MenuChange}. This class handles the
 * marshalling to and from JSON for menu entry changes in the scope menu.
 */
public class MenuChangeTypeAdapter extends ChangeAwareTypeAdapter<MenuChange> {
	@Override
	protected void marshalTo(MenuChange change, Serializer serializer) {
		// The entry code is always written, because unmarshalFrom treats a missing entry code as
		// no menu change at all.
		serializer.add("entryCode", change.entryCode());
		// Each scalar change becomes a nested object with optional from and to members, and an
		// absent change writes no key.
		marshalChangeTo(change.bitmask(), "bitmask", serializer);
		marshalChangeTo(change.lineNumber(), "lineNumber", serializer);
		marshalChangeTo(change.isPublic(), "public", serializer);
		marshalChangeTo(change.order(), "order", serializer);
		// For a map change, each side is written as a JSON object whose keys are the map's string
		// keys.
		marshalMapChangeTo(change.menuLines(), "menuLines", serializer);
		marshalMapChangeTo(change.displayNames(), "displayNames", serializer);
	}
	
	@Override
	protected MenuChange unmarshalFrom(Deserializer deserializer) {
		Optional<String> ifEntryCode = deserializer.objectNamed("entryCode", String.class);
		// Without an entry code the whole object is discarded and null is returned rather than a
		// partial change.
		if (!ifEntryCode.isPresent()) {
			return null;
		}
		// A missing key comes back as Change.absent(), so the builder gets an absent change for
		// any field not in the JSON. Bitmask is read as a String, and lineNumber and order as
		// Integer.
		return MenuChange.builder()
				.forEntryCode(ifEntryCode.get())
				.withBitmaskChange(unmarshalChangeFrom(deserializer, "bitmask", String.class))
				.withLineNumberChange(unmarshalChangeFrom(deserializer, "lineNumber", Integer.class))
				.withPublicChange(unmarshalChangeFrom(deserializer, "public", Boolean.class))
				.withOrderChange(unmarshalChangeFrom(deserializer, "order", Integer.class))
				.withMenuLinesChange(unmarshalMapChangeFrom(deserializer, "menuLines", String.class))
				.withDisplayNamesChange(unmarshalMapChangeFrom(deserializer, "displayNames", String.class))
				.build();
	}
}
