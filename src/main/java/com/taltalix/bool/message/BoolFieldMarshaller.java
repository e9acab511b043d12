/*
 * Describes BoolField values for messages in one direction only: the constructor narrows the
 * bean's required properties to code, desc and recordTypes, and registers recordTypes as a
 * collection property. When marshalling, a collection property writes just its first element under
 * a singular name, while other properties fall through to the bean handling.
 */
package com.taltalix.bool.message;

import com.taltalix.bool.BoolField;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.BeanMarshaller;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class BoolFieldMarshaller extends BeanMarshaller<BoolField> {

	public BoolFieldMarshaller() {
		super(BoolField.class);
		removeInvalidProps();
		addCollectionProperty("recordTypes");
	}
	
	/**
	 * Any property that findProperties reports for BoolField, other than the three listed, stops
	 * being required; property names are the keys of the returned map.
	 */
	private void removeInvalidProps() {
		List<String> validProps = Arrays.asList("code", "desc", "recordTypes");
		@SuppressWarnings("unchecked")
		Map<String,?> props = (Map<String,?>) findProperties(BoolField.class, null, false); 
		for (String prop : props.keySet()) {
			if (!validProps.contains(prop)) {
				removeRequiredProperty(prop);
			}
		}
	}
	
	@Override
	protected void marshalProperty(MessageBody body, String name,
			String propName, Object obj) {
		// For "recordTypes" holding [A, B], only A is marshalled, under the name "recordType". An
		// empty collection writes nothing at all.
		if (obj instanceof Collection<?>) {
			Collection<?> types = (Collection<?>) obj;
			if (!types.isEmpty()) {
				Object type = types.iterator().next();
				// element name is the collection name without its trailing character
				name = name.substring(0, name.length()-1);
				marshal(body, name, type);
			}
		} else {
			super.marshalProperty(body, name, propName, obj);
		}
	}

	/**
	 * Reading a BoolField back from a message body is rejected, so this marshaller can only write.
	 */
	@Override
	public BoolField unmarshalClass(MessageBody body, String name) {
		throw new UnsupportedOperationException();
	}
}
