package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Marshaller that knows how to marshal/unmarshal an enum.  The enum is
 * marshalled either by its name or, if configured, by the value of one of
 * its properties.
 */
public class EnumMarshaller<T extends Enum>
extends ClassMarshallerAdapter<T> {

	private Class<T> m_enumClass;
	private Map<String, T> m_byName = new HashMap<String, T>();

	private String m_sProperty;
	private Method m_propertyMethod;
	private Map<String, T> m_byProperty = new HashMap<String, T>();
	
	/**
	 * Creates an EnumMarshaler for the specified enum class.
	 * 
	 * @param enumClass  The class of the enum.
	 */
	public EnumMarshaller(Class<T> enumClass) {
		this(enumClass, null);
	}

	
	/**
	 * Creates an EnumMarshaller for the specified enum cass that marshals
	 * using the specified property of the enum class.
	 * 
	 * @param enumClass  The class of the enum.
	 * @param property   The property to be used for marshalling.
	 * 
	 * @throws RuntimeException  If no appropriate method exists on the 
	 *   enum class to access the property.
	 */
	public EnumMarshaller(Class<T> enumClass, String property) {
		super(enumClass);
		
		// Only property names of two or more characters switch to property mode; otherwise the
		// constant's name is used. For example, "code" resolves to getCode().
		if (property != null && property.length() > 1) {
			String methodName = "get" + Character.toUpperCase(property.charAt(0)) +
				property.substring(1);
			try {
				m_propertyMethod = enumClass.getMethod(methodName);
				m_sProperty = property;
			} catch (Throwable t) {
				// Setup errors surface as RuntimeException from the constructor, not as
				// MessageException.
				throw new RuntimeException("Enum class " + enumClass + 
					" does not have a method named '" + methodName + "'!");
			}
		}
		
		// Build a map of the values the enum might have
		T[] allValues = enumClass.getEnumConstants();
		for (T value : allValues) {
			m_byName.put(value.name(), value);
			
			if (m_propertyMethod != null) {
				Object propValue;
				try {
					propValue = m_propertyMethod.invoke(value);
					if (propValue != null) {
						// Constants are looked up by the toString() of the property. When two
						// constants share a value, the one declared later wins. Constants whose
						// property is null cannot be unmarshalled.
						m_byProperty.put(propValue.toString(), value);
					}
				} catch (Throwable t) {
					throw new RuntimeException("Failed to invoke " + 
						m_propertyMethod.getName() + " on " + value + "!");
				}
			}
		}

	}
	

	@Override
	@SuppressWarnings("unchecked")
	public T unmarshalClass(MessageBody body, String name) 
			throws MessageException {
		
		if (m_sProperty != null) {
			// Property mode stores the value under the key built from name and property, not under
			// name itself. Bodies written in one mode cannot be read in the other.
			String s = body.getString(new Marshaller.Prefix(name).eval(m_sProperty), "");
			return m_byProperty.get(s);
		} else {
			// Input is upper-cased before lookup, so only constants with all-upper-case names can
			// be found. A missing key reads as "", and no constant has an empty name, so the
			// result is null.
			return m_byName.get(body.getString(name, "").toUpperCase());
		}		
	}
	
	
	/**
	 * Marshals the configured property of the enum, or its name if no
	 * property is configured.
	 */
	@Override
	public void marshalClass(MessageBody body, String name, T enumValue) 
			throws MessageException {
		if (enumValue == null) {
			return;
		}
		if (m_propertyMethod != null) {
			Object obj;
			try {
				obj = m_propertyMethod.invoke(enumValue);
				if (obj != null) {
					body.setString(new Marshaller.Prefix(name).eval(m_sProperty), obj.toString());
				}
			} catch (Throwable t) {
				throw new MessageException(106, 
					"Failed to invoke " + m_propertyMethod.getName() + " on " + 
					enumValue + "!");
			}
		} else {
			body.setString(name, enumValue.name());
		}
	}

}
