/*
 * Maps RecordKey to a JSON object of type, number and, when set, campus, and rebuilds it from
 * those same fields through the base adapter's hooks.
 */
package com.taltalix.record2.ojm;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

/**
 * Gson TypeAdapter for JSON serialization of RecordKey.
 */
public class RecordKeyTypeAdapter extends AbstractTypeAdapter<RecordKey> {

	@Override
	protected void marshalTo(RecordKey value, Serializer out) {
		out.addEnum("type", value.getRecordType());
		out.add("number", value.getRecordNumber());
		// A null or empty campus code is skipped, so such keys are written with only type and
		// number.
		if (!Strings.nullToEmpty(value.getCampusCode()).isEmpty()) {
			out.add("campus", value.getCampusCode());
		}
	}

	@Override
	protected RecordKey unmarshalFrom(Deserializer in) {
		Optional<RecordType> recordType = in.enumNamed("type", RecordType.class);
		Optional<Integer> recordNumber = in.objectNamed("number", Integer.class);
		// Any missing type or number makes the result null rather than a partial key; campus is
		// optional and comes back as null when absent.
		return ((recordType.isPresent()) && recordNumber.isPresent()) ?
				new RecordKey(recordType.get(), recordNumber.get().intValue(),
						in.objectNamed("campus", String.class).orNull()) : null;
	}
}
