/*
 * Stores a HoldResultsStatus as an enum value under the single key "status". When that key is
 * absent on reading, the result is HoldResultsStatus.UNKNOWN rather than null.
 */
package com.taltalix.holdutil.ojm;

import com.taltalix.holdutil.HoldResultsStatus;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

/**
 * HoldResultsStatusTypeAdapter adapts an OJM Gson JsonElement to a HoldResultsStatus bean.
 */

public class HoldResultsStatusTypeAdapter extends AbstractTypeAdapter<HoldResultsStatus> {
	@Override
	protected void marshalTo(final HoldResultsStatus input, final Serializer stream) {
		stream.addEnum("status", input);
	}

	@Override
	protected HoldResultsStatus unmarshalFrom(final Deserializer stream) {
		return stream.enumNamed("status", HoldResultsStatus.class).or(HoldResultsStatus.UNKNOWN);
	}
}
