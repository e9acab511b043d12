package com.taltalix.service.message.marshaller;

import com.taltalix.domain.report.ReportEntry;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

/**
 * Marshalls a ReportEntry based on a list of map read 
 * properties.
 * 
 */
public class ReportEntryMarshaller 
extends DelegatingMarshaller implements ClassMarshaller<ReportEntry> {

	
	/**
	 * Class property on which the marshaller will operate.
	 */
	private Class<? extends ReportEntry> m_entryClass;
	
	/**
	 * Properties on which the marshaller will operate, 
	 * mapped to the corresponding get methods.
	 */	
	private Map<String,Method> m_properties;
	
	
	/**
	 * Constructs a ReportEntryMarshaller.
	 * 
	 * @param entryClass	The entry class on which the marshaller will operate.
	 * @param properties	The properties to map.
	 */
	private ReportEntryMarshaller(Class<? extends ReportEntry> entryClass, Map<String,Class> properties) {
		m_entryClass = entryClass;
		if (properties != null) {
			m_properties = (Map)properties;
		} else {
			// With no property map, the marshaller reads and writes no properties. Unmarshalling
			// then returns a bare new instance.
			m_properties = Collections.emptyMap();
		}	
	}
	

	/**
	 * Creates a ReportEntryMarshaller for the specified class, using the
	 * property map in its public static PROPERTIES field, if any.
	 * 
	 * @param clazz	The entry class on which the marshaller will operate.
	 * 
	 * @return A marshaller for the specified entry class.
	 */
	public static ReportEntryMarshaller create(Class<? extends ReportEntry> clazz) {
		Map<String, Class> mapProps = null; 
		try {
			// getField finds only public fields, including inherited ones. get(null) requires a
			// static field. Any failure, including a missing or non-static field, leaves mapProps
			// null. The unchecked cast does not check the map's contents.
			Field fldProps = clazz.getField("PROPERTIES");
			if (fldProps != null) {
				mapProps = (Map<String, Class>)fldProps.get(null);
			}
		} catch (Throwable t) {
			// OK, no reflected properties
		}
		
		return new ReportEntryMarshaller(clazz, mapProps);
	}

	
	/**
	 * @return The entry class on which the marshaller operates.
	 */
	@Override
	public Class<? extends ReportEntry> getTargetClass() {
		return m_entryClass;
	}
	
	/**
	 * Unmarshals a report entry given a map from a message body.
	 * 
	 * @param body  The message body.
	 * @param name  The name of the entry.
	 * 
	 * @return The unmarshalled entry.
	 */	
	@Override
	@SuppressWarnings("unchecked")
	public ReportEntry unmarshalClass(MessageBody body, String name) 
			throws MessageException {
		
		ReportEntry entry = null;
		try {
			// The entry class needs an accessible no-argument constructor. Any failure here is
			// rethrown as MessageException 106.
			entry = getTargetClass().newInstance();
			
			Prefix prefix = new Prefix(name);
			for (String propName : m_properties.keySet()) {
				Method propMethod = entry.getProperties().get(propName);
				
				Class propClass = propMethod.getReturnType();
				Object value = null;
				
				// Handle generic return types
				Type type = propMethod.getGenericReturnType();
				// Generic return types carry their type arguments through. Parameterized
				// marshallers such as the EntityKey marshaller reject the erased form.
				if (type instanceof ParameterizedType) {
					ParameterizedType paramType = (ParameterizedType)type;
					value = unmarshalParameterizedClass(body, prefix.eval(propName), propClass, paramType.getActualTypeArguments());
				} else {
					value = unmarshal(body, prefix.eval(propName), propClass);
				}
				
				// set is called for every mapped property, with null when the body has no value
				// under that name.
				entry.set(propName, value);
			}

		} catch (Throwable t) {
			// If an exception occurred, make sure we throw a MessageException
			throw new MessageException(106, 
				"Failed to unmarshal " + getTargetClass().getName() + ": " + t, t);
		}
		
		return entry;
	}
	
	/**
	 * Unmarshals a report entry; the given entry is not used.
	 * 
	 * @param body  The message body.
	 * @param name  The name of the entry.
	 * @param entry Ignored.
	 * 
	 * @return A newly unmarshalled entry.
	 */	
	@Override
	@SuppressWarnings("unchecked")
	public ReportEntry unmarshalObject(MessageBody body, String name, ReportEntry entry) 
			throws MessageException {
		// The passed entry is never filled; a fresh instance is always returned.
		return unmarshalClass(body, name);
	}
	
	/**
	 * Marshals the non-null properties of a report entry to the message
	 * body, prefixed with the given name.
	 * 
	 * @param body  The message body.
	 * @param name  The name of the property.
	 * @param entry The entry to be marshalled.
	 *              
	 */	
	@Override
	public void marshalClass(MessageBody body, String name, 
			ReportEntry entry) throws MessageException {
		
		// Null properties are skipped, so they come back as null on unmarshal. A null entry is not
		// skipped. With a non-empty property map, entry.get throws, and this is reported as
		// MessageException 106.
		Prefix prefix = new Prefix(name);
		try {
			for (String propName : m_properties.keySet()) {
				Object value = entry.get(propName);
				if (value != null) {
					// Values go through the delegating marshal(), which chooses the marshaller
					// from the value's runtime class.
					marshal(body, prefix.eval(propName), value);
				}
			}		
		} catch (Throwable t) {
			// If an exception occurred, make sure we throw a MessageException
			throw new MessageException(106, 
				"Failed to marshal " + getTargetClass().getName() + ": " + t, t);
		}
	}
	
}
