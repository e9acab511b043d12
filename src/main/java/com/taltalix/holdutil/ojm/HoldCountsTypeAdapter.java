/*
 * Writes a HoldCounts as five named numbers: bibs, items, volumes, total and onHoldshelf. Reading
 * back takes only bibs, items, volumes and onHoldshelf, each 0 when its key is missing. For
 * example, {"bibs":3} yields a HoldCounts with 3 bibs and zero for the rest.
 */
package com.taltalix.holdutil.ojm;

import com.taltalix.holdutil.HoldCounts;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

/**
 * HoldCountsTypeAdapter adapts an OJM Gson JsonElement to a HoldCounts bean.
 */

public class HoldCountsTypeAdapter extends AbstractTypeAdapter<HoldCounts> {
	@Override
	protected void marshalTo(final HoldCounts input, final Serializer stream) {
		stream.add("bibs", input.bibs());
		stream.add("items", input.items());
		stream.add("volumes", input.volumes());
		stream.add("total", input.total());
		stream.add("onHoldshelf", input.onHoldshelf());
	}

	@Override
	protected HoldCounts unmarshalFrom(final Deserializer stream) {
		return HoldCounts.builder()
				.withBibs(stream.objectNamed("bibs", Integer.class).or(0))
				.withItems(stream.objectNamed("items", Integer.class).or(0))
				.withVolumes(stream.objectNamed("volumes", Integer.class).or(0))
				.withOnHoldshelf(stream.objectNamed("onHoldshelf", Integer.class).or(0))
				.build();
	}
}
