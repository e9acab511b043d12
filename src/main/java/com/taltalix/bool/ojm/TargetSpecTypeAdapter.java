/*
 * Converts TargetSpec objects to and from JSON. A spec is stored as its "record" plus one
 * discriminator key chosen by spec.type(): "id", "code", "field", "specialField" or "link". Each
 * key holds the discriminator in the matching Java type. unmarshalFrom reverses this by checking
 * which discriminator key is present.
 */
package com.taltalix.bool.ojm;

import com.google.common.base.Optional;
import com.taltalix.bool.domain.FieldSpec;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

public class TargetSpecTypeAdapter extends AbstractTypeAdapter<TargetSpec>
{

	@Override
	protected void
	marshalTo (TargetSpec spec,
			   Serializer serializer)
	{
		serializer.add("record", spec.record());
		// The case label decides both the key name and the class passed to discriminatorAs. A type
		// value with no case here writes only the record.
		switch (spec.type()) {
			case ID:
				serializer.add("id", spec.discriminatorAs(Integer.class));
				break;
			case CODE:
				serializer.add("code", spec.discriminatorAs(String.class));
				break;
			case FIELD:
				serializer.add("field", spec.discriminatorAs(FieldSpec.class));
				break;
			case SPECIAL_FIELD:
				serializer.add("specialField", spec.discriminatorAs(Integer.class));
				break;
			case LINK:
				serializer.add("link", spec.discriminatorAs(RecordSpec.class));
				break;
		}
	}
	
	@Override
	protected TargetSpec
	unmarshalFrom (Deserializer deserializer)
	{
		TargetSpec spec = null;
		
		Optional<RecordSpec> ifRecord = deserializer.objectNamed("record", RecordSpec.class);
		// Without a record the result is null.
		if (ifRecord.isPresent())
		{
			TargetSpec.Builder builder =
				TargetSpec.builder()
					.forRecord(ifRecord.get());
			
			Optional<Integer> ifId = deserializer.objectNamed("id", Integer.class);
			Optional<String> ifCode = deserializer.objectNamed("code", String.class);
			Optional<FieldSpec> ifField = deserializer.objectNamed("field", FieldSpec.class);
			Optional<Integer> ifSpecialField = deserializer.objectNamed("specialField", Integer.class);
			Optional<RecordSpec> ifLink = deserializer.objectNamed("link", RecordSpec.class);
			
			// Keys are tried in the fixed order id, code, field, specialField, link. So JSON
			// holding both "code" and "link" becomes a code match. A record with no discriminator
			// at all returns null.
			if (ifId.isPresent())
				builder.matchingId(ifId.get());
			else if (ifCode.isPresent())
				builder.matchingCode(ifCode.get());
			else if (ifField.isPresent())
				builder.matchingField(ifField.get());
			else if (ifSpecialField.isPresent())
				builder.matchingSpecialField(ifSpecialField.get());
			else if (ifLink.isPresent())
				builder.matchingLink(ifLink.get());
			else
				return null;
			
			spec = builder.build();
		}
		
		return spec;
	}
}
