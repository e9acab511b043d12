package com.taltalix.service.message.marshaller;

import com.taltalix.domain.EntityKey;
import com.taltalix.domain.EntityKeyImpl;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Marshaller for EntityKey objects.
 */
public class EntityKeyMarshaller 
extends DelegatingMarshaller implements ParameterizedClassMarshaller<EntityKey> {

	/**
	 * Keeps track of entity impl classes.
	 */
	private Map<Class, Constructor<? extends EntityKeyImpl>> m_constructors =
		new HashMap<Class, Constructor<? extends EntityKeyImpl>>();
	
	
	/**
	 * Creates an EntityKeyMarshaller and initializes it to handle the 
	 * specified key implementations.
	 * 
	 * @param classes  The key implementations to be handled.
	 * 
	 * @return  An initialized marshaller.
	 */
	public static EntityKeyMarshaller create(Class<? extends EntityKeyImpl>... classes) 
			throws NoSuchMethodException {
		
		EntityKeyMarshaller ekm = new EntityKeyMarshaller();
		for (Class<? extends EntityKeyImpl> clazz : classes) {
			ekm.addEntityKeyClass(clazz);
		}
		
		return ekm;	
	}
	
	
	/**
	 * Adds a key implementation class to the marshaller.
	 * 
	 * @param clazz  The class to be added.
	 * 
	 * @throws NoSuchMethodException  If a non-default constructor cannot 
	 *   be found for the specified class.
	 */
	public void addEntityKeyClass(Class<? extends EntityKeyImpl> clazz) throws NoSuchMethodException {

		// Figure out exactly which entity the impl is for
		Class entityClass = null;

		// Only the direct generic superclass is examined. A class that extends EntityKeyImpl
		// through an intermediate subclass, extends it raw, or passes a type variable leaves
		// entityClass null and is skipped without any exception.
		Type superclass = clazz.getGenericSuperclass();
		if (superclass instanceof ParameterizedType) {
			ParameterizedType paramType = (ParameterizedType) superclass;
			if (paramType.getRawType() == EntityKeyImpl.class) {
				Type eclass = paramType.getActualTypeArguments()[0];
				if (eclass instanceof Class) {
					entityClass = (Class) eclass;
				}
			}
		}

		if (entityClass != null) {
			Constructor<? extends EntityKeyImpl> ctor = 
				clazz.getConstructor(Integer.class, String.class);
			if (ctor != null) {
				// Registering a second key class for the same entity class replaces the first.
				m_constructors.put(entityClass, ctor);
			}
		}
		
	}

	
	
	/**
	 * @return The EntityKey interface class.
	 */
	@Override
	public Class<EntityKey> getTargetClass() {
		return EntityKey.class;
	}
	
	/**
	 * Always fails, since EntityKeys cannot be unmarshalled without
	 * parameter types.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EntityKey unmarshalClass(MessageBody body, String name) 
			throws MessageException {
		throw new MessageException(106, 
			"Cannot unmarshal EntityKeys without parameter types!");
	}
	
	/**
	 * Always fails, since erased EntityKeys cannot be unmarshalled.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EntityKey unmarshalObject(MessageBody body, String name, 
			EntityKey key) throws MessageException {
		throw new MessageException(106, 
			"Cannot unmarshal erased EntityKeys!");
	}
	
	
	/**
	 * Marshals an EntityKey object.
	 */
	@Override
	public void marshalClass(MessageBody body, String name, EntityKey key) 
			throws MessageException {
		if (key == null) {
			return;
		}
		
		Prefix prefix = new Prefix(name);
		// Id and name are written only when non-null. A key with neither writes nothing and
		// unmarshals back to null.
		if (key.getId() != null) {
			body.setInt(prefix.eval("id"), key.getId().intValue());
		}
		if (key.getName() != null) {
			body.setString(prefix.eval("name"), key.getName());
		}
	}

	/**
	 * Unmarshals an EntityKey object.
	 */
	@Override
	public EntityKey unmarshalClass(MessageBody body, String name, Type[] params) 
			throws MessageException {
		// The first type argument must be a plain Class. A parameterized argument, such as a
		// generic entity type, is rejected.
		if (params == null || params.length == 0 || !(params[0] instanceof Class)) {
			throw new MessageException(106, 
				"Invalid parameter types!");
		}
		
		Class entityClass = (Class)params[0];
		
		Prefix prefix = new Prefix(name);
		// A missing id reads as 0, and any id of 0 or less counts as absent. With id -5 and name
		// "x" the key is built with a null id and "x". With id 0 and no name the result is null.
		int id = body.getInt(prefix.eval("id"), 0);
		String keyName = body.getString(prefix.eval("name"), null);
		if (id <= 0 && keyName == null) {
			// No properties specified
			return null;
		}

		Constructor<? extends EntityKeyImpl> ctor = m_constructors.get(entityClass);
		if (ctor == null) {
			throw new MessageException(106, 
				"No impl constructor for " + entityClass + " found!");
		}
		
		EntityKey key = null;
		try {
			Integer keyId = null;
			if (id > 0) {
				keyId = new Integer(id);
			}
			key = ctor.newInstance(keyId, keyName);
		} catch (Throwable t) {
			throw new MessageException(106, 
				"Error instantiating entity impl for " + entityClass + ": " + t, t);
		}
		
		return key;
	}
	
}
