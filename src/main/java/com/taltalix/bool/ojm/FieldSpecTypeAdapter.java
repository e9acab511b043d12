/*
 * Converts FieldSpec to and from JSON, writing only the parts that are present. Reading yields
 * null unless a tag or marcTag is given. Indicators and subfields are read only alongside a
 * marcTag, so a spec with just a tag ignores them. ermHolding is written only when true and read
 * as false when absent.
 */
package com.taltalix.bool.ojm;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.FieldSpec;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

public class FieldSpecTypeAdapter extends AbstractTypeAdapter<FieldSpec> {

	@Override
	protected void marshalTo(FieldSpec spec, Serializer serializer) {
		addIfPresent(serializer, "tag", spec.tag());
		addIfPresent(serializer, "marcTag", spec.marcTag());
		addIfPresent(serializer, "ind1", spec.indicator1());
		addIfPresent(serializer, "ind2", spec.indicator2());
		addIfPresent(serializer, "subfields", spec.subfields());
		// A false ermHolding is omitted, and reading treats absence as false, so both sides agree.
		if (spec.ermHolding()) {
			serializer.add("ermHolding", true);
		}
	}
	
	private void addIfPresent(Serializer serializer, String name, Optional<?> ifValue) {
		if (ifValue.isPresent()) {
			serializer.add(name, ifValue.get());
		}
	}
	
	@Override
	protected FieldSpec unmarshalFrom(Deserializer deserializer) {
		FieldSpec spec = null;
		Optional<Character> ifTag = deserializer.objectNamed("tag", Character.class);
		Optional<String> ifMarcTag = deserializer.objectNamed("marcTag", String.class);
		if (ifTag.isPresent() || ifMarcTag.isPresent()) {
			FieldSpec.Builder builder = FieldSpec
				.builder()
				.forTag(ifTag.orNull())
				.forMarcTag(ifMarcTag.orNull());
			if (ifMarcTag.isPresent()) {
				String indString = deserializer.objectNamed("ind1", String.class).or("");
				// Only the first character is used: "ab" sets 'a', and an empty or missing value
				// leaves the indicator unset.
				if (indString.length() > 0) {
					builder.withIndicator1(indString.charAt(0));
				}
				indString = deserializer.objectNamed("ind2", String.class).or("");
				if (indString.length() > 0) {
					builder.withIndicator2(indString.charAt(0));
				}
				builder.withSubfields(deserializer.objectNamed("subfields", String.class).orNull());
			}
			if (deserializer.objectNamed("ermHolding", Boolean.class).or(false)) {
				builder.usingErmHolding();
			}
			spec = builder.build();
		}
		return spec;
	}
}
