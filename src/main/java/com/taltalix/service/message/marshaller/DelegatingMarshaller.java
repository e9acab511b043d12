package com.taltalix.service.message.marshaller;

import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * Base class for a marshaller that delegates its operations to some other
 * "parent" marshaller.
 * 
 */
public class DelegatingMarshaller implements Marshaller {

	/**
	 * The marshaller to which this marshaller will delegate all of its 
	 * operations.
	 */
	private Marshaller m_parentMarshaller;
	
	
	/**
	 * @return	The registered parent marshaller.
	 */
	protected Marshaller getParentMarshaller() {
		return m_parentMarshaller;
	}
	
	/**
	 * Registers a parent marshaller.  This is the marshaller to which this
	 * marshaller will delegate all of its operations.
	 * 
	 * @param	marshaller	The parent marshaller.
	 * 
	 * @see Marshaller#setParentMarshaller(Marshaller)
	 */
	@Override
	public void setParentMarshaller(Marshaller marshaller) {
		// No null check. Passing null unregisters the parent, and every later operation then
		// throws MessageException 106.
		m_parentMarshaller = marshaller;
	}
	
	
	/**
	 * Unmarshals an object of the specified class from the given 
	 * message body.  This method will fail if no parent marshaller has been 
	 * registered.
	 * 
	 * @param	body	The message body.
	 * @param	name	The name of the object.
	 * @param	clazz	The class of the object to be unmarshalled.
	 * 
	 * @return	The object, or null if the object does not exist in the 
	 * 			message body.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur, 
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#unmarshal(MessageBody, String, Class)
	 * @see #setParentMarshaller(Marshaller)
	 */	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T unmarshal(MessageBody body, String name, Class<T> clazz) 
			throws MessageException {
		T ret = null;

		// The parent is read on every call, not cached. A marshaller whose parent was never set,
		// or was set to null, fails here with MessageException 106 instead of a
		// NullPointerException further down.
		Marshaller parent = this.getParentMarshaller();
		if (parent == null) {
			throw new MessageException(106, 
				"No parent marshaller registered!");
		}
		// The cast is unchecked under erasure. If the parent returns the wrong type, the error
		// only shows up where the caller uses the value.
		ret = parent.unmarshal(body, name, clazz);
		
		return ret;
	}
	
	/**
	 * Unmarshals an object of the specified, parameterizable class from the 
	 * given message body.  This method will fail if no parent marshaller has 
	 * been registered.
	 * 
	 * @param	body	The message body.
	 * @param	name	The name of the object.
	 * @param	clazz	The class of the object to be unmarshalled.
	 * @param	params	The type parameters for the object to be unmarshalled.
	 * 
	 * @return	The object, or null if the object does not exist in the 
	 * 			message body.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur, 
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#unmarshalParameterizedClass(MessageBody, String, Class, Type...)
	 * @see #setParentMarshaller(Marshaller)
	 */	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T unmarshalParameterizedClass(MessageBody body, String name, 
			Class<T> clazz, Type... params) throws MessageException {
		T ret = null;

		Marshaller parent = this.getParentMarshaller();
		if (parent == null) {
			throw new MessageException(106, 
				"No parent marshaller registered!");
		}
		ret = parent.unmarshalParameterizedClass(body, name, clazz, params);
		
		return ret;
	}
	
	
	
	/**
	 * Unmarshals data for an existing object from the given message body.
	 * Properties within the message body that do not correspond to 
	 * properties of the object will be ignored.  This method will fail if 
	 * no parent marshaller has been registered.
	 * 
	 * @param	body	The message body.
	 * @param	name	The name of the object.
	 * @param	obj		The object to be unmarshalled.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur, 
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#unmarshal(MessageBody, String, Object)
	 * @see #setParentMarshaller(Marshaller)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T unmarshal(MessageBody body, String name, T obj) 
			throws MessageException {
		T ret = null;

		Marshaller parent = this.getParentMarshaller();
		if (parent == null) {
			throw new MessageException(106, 
				"No parent marshaller registered!");
		}
		ret = parent.unmarshal(body, name, obj);
		
		return ret;
	}
	
	/**
	 * Unmarshals a collection from the given message body.  This method 
	 * will fail if no parent marshaller has been registered.
	 * 
	 * @param	body	The message body.
	 * @param	name	The name of the collection.
	 * @param	clazz	The class of the type parameter for the collection.
	 * 
	 * @return	The collection, or null if no collection of the specified 
	 * 			name exists in the message body.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur,
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#unmarshalCollection(MessageBody, String, Class, Type...)
	 * @see #setParentMarshaller(Marshaller)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> Collection<T> unmarshalCollection(MessageBody body, 
			String name, Class<T> clazz, Type... types) 
			throws MessageException {
		Collection<T> ret = null;

		Marshaller parent = this.getParentMarshaller();
		if (parent == null) {
			throw new MessageException(106, 
				"No parent marshaller registered!");
		}
		ret = parent.unmarshalCollection(body, name, clazz, types);

		return ret;
	}
	
	/**
	 * Unmarshals a map from the given message body.  This method will fail if
	 * no parent marshaller has been registered.
	 * 
	 * @param	body	The message body.
	 * @param	name	The name of the map.
	 * @param	clazz	The class of the type parameter for the map.
	 * 
	 * @return	The map, or null if no map of the specified name exists
	 * 			in the message body.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur,
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#unmarshalMap(MessageBody, String, Class)
	 * @see #setParentMarshaller(Marshaller)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> Map<String,T> unmarshalMap(MessageBody body, String name, 
			Class<T> clazz) throws MessageException {
		Map<String,T> ret = null;

		Marshaller parent = this.getParentMarshaller();
		if (parent == null) {
			throw new MessageException(106, 
				"No parent marshaller registered!");
		}
		ret = parent.unmarshalMap(body, name, clazz);

		return ret;
	}

	
	/**
	 * Marshals the given object to the message body.  This method will fail 
	 * if no parent marshaller has been registered.
	 * 
	 * @param	body		The message body.
	 * @param	name		The name of the object.
	 * @param	obj			The object to be marshalled.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur, 
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#marshal(MessageBody, String, Object)
	 * @see #setParentMarshaller(Marshaller)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> void marshal(MessageBody body, String name, T obj) 
			throws MessageException {

		// A null object writes no keys at all, so a later unmarshal of this name finds nothing and
		// returns null.
		if (obj == null) {
			// Not an error -- just don't bother marshalling anything
			return;
		}
		
		Class<T> clazz = (Class<T>)obj.getClass();
		// The runtime class of a dynamic proxy is a generated class. The lookup uses the proxy's
		// first interface instead, in the order the interfaces were passed when the proxy was
		// created. Any later interfaces are ignored.
		if (Proxy.isProxyClass(clazz)) {
			// A proxy is marshalled as its first target interface.
			Class[] intfs = clazz.getInterfaces();
			// Java allows a proxy with an empty interface list, so this case must be guarded
			// rather than indexed blindly.
			if (intfs.length <= 0) {
				throw new MessageException(106, 
					"Proxy " + obj + " has no target interfaces(?!)");
			}
			clazz = intfs[0];
		}
		
		// This routes through the four-argument overload rather than calling the parent directly.
		// The parent check stays in one place, and subclasses overriding that overload see the
		// resolved class, which for a proxy is an interface it implements.
		this.marshal(body, name, obj, (Class<? super T>)clazz);
	}

	/**
	 * Marshals the given object to the message body.  The
	 * specified class is used to determine the method of marshalling.  
	 * This method will fail if no parent marshaller has been registered.
	 * 
	 * @param	body		The message body.
	 * @param	name		The name of the object.
	 * @param	obj			The object to be marshalled.
	 * @param	clazz		The class of the object to be marshalled.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur, 
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#marshal(MessageBody, String, Object, Class)
	 * @see #setParentMarshaller(Marshaller)
	 */
	@Override
	public <T> void marshal(MessageBody body, String name, T obj, 
			Class<? super T> clazz) throws MessageException {
		
		Marshaller parent = this.getParentMarshaller();
		if (parent == null) {
			throw new MessageException(106, 
				"No parent marshaller registered!");
		}
		// Exceptions thrown by the parent propagate unchanged; they are not rewrapped here.
		parent.marshal(body, name, obj, clazz);
	}
	
	
	/**
	 * Marshals the given collection to the message body.  This method will 
	 * fail if no parent marshaller has been registered.
	 * 
	 * @param	body	The message body.
	 * @param	name	The name of the collection.
	 * @param	coll	The collection to be marshalled.
	 * @param	clazz	The class of the type parameter for the collection.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur,
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#marshalCollection(MessageBody, String, Collection, Class)
	 * @see #setParentMarshaller(Marshaller)
	 */	
	@Override
	public <T> void marshalCollection(MessageBody body, String name, 
			Collection<? extends T> coll, Class<T> clazz) 
			throws MessageException {
		
		Marshaller parent = this.getParentMarshaller();
		if (parent == null) {
			throw new MessageException(106, 
				"No parent marshaller registered!");
		}
		parent.marshalCollection(body, name, coll, clazz);
	}
	
	
	/**
	 * Marshals the given map to the message body.  This method will fail if 
	 * no parent marshaller has been registered.
	 * 
	 * @param	body	The message body.
	 * @param	name	The name of the map.
	 * @param	map		The map to be marshalled.
	 * @param	clazz	The class of the type parameter for the map.
	 * 
	 * @throws	MessageException	to wrap any exception that might occur,
	 * 								including if no parent marshaller has been
	 * 								registered.
	 * 
	 * @see Marshaller#marshalMap(MessageBody, String, Map, Class)
	 * @see #setParentMarshaller(Marshaller)
	 */	
	@Override
	public <T> void marshalMap(MessageBody body, String name, 
			Map<String, ? extends T> map, Class<T> clazz) 
			throws MessageException {
		
		Marshaller parent = this.getParentMarshaller();
		if (parent == null) {
			throw new MessageException(106, 
				"No parent marshaller registered!");
		}
		parent.marshalMap(body, name, map, clazz);
	}
	
}
