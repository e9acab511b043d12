/*
 * Converts a HoldId to and from an object with recid, precid and placed. The two ids are wrapped
 * in a RecordKey when written and turned back with asId when read, so they appear in JSON the same
 * way record keys do. A null id is written as null, and a missing key reads back as null. placed
 * is a Date that stays null when absent.
 */
package com.taltalix.holdutil.ojm;

import com.google.common.base.Optional;
import com.taltalix.holdutil.HoldId;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordKey;

import java.util.Date;

/**
 * HoldIdTypeAdapter adapts an OJM Gson JsonElement to a HoldId bean.
 */

public class HoldIdTypeAdapter extends AbstractTypeAdapter<HoldId> {
	@Override
	protected void marshalTo(final HoldId input, final Serializer stream) {
		stream.add("recid", input.recid() == null ? null : new RecordKey(input.recid())); // JSON record compatible
		stream.add("precid", input.precid() == null ? null : new RecordKey(input.precid())); // JSON record compatible	
		stream.add("placed", input.placed());
	}

	@Override
	protected HoldId unmarshalFrom(final Deserializer stream) {
		final Optional<RecordKey> recidopt = stream.objectNamed("recid", RecordKey.class);
		final Optional<RecordKey> precidopt = stream.objectNamed("precid", RecordKey.class);

		return HoldId.builder()
				.withRecid(recidopt.isPresent() ? recidopt.get().asId() : null) // JSON record compatible
				.withPrecid(precidopt.isPresent() ? precidopt.get().asId() : null) // JSON record compatible
				.withPlaced(stream.objectNamed("placed", Date.class).orNull())
				.build();
	}
}
