/*
 * Converts an EntityResult to and from keys under the given name in a MessageBody: "entity",
 * "success" and "failure". The entity is handed to the inherited delegating calls, which pass it
 * on to the registered parent marshaller. Unmarshalling needs the entity class as the first type
 * parameter.
 */
package com.taltalix.service.message.marshaller;

import com.taltalix.domain.EntityResult;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.lang.reflect.Type;

/**
 * Marshaller for EntityResult objects.
 * 
 */
public class EntityResultMarshaller 
extends DelegatingMarshaller implements ParameterizedClassMarshaller<EntityResult> {
	
	/**
	 * @return The EntityResult class.
	 */
	@Override
	public Class<EntityResult> getTargetClass() {
		return EntityResult.class;
	}
	
	/**
	 * Always fails, since EntityResults cannot be unmarshalled without
	 * parameter types.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EntityResult unmarshalClass(MessageBody body, String name) 
			throws MessageException {
		throw new MessageException(106, 
			"Cannot unmarshal EntityResults without parameter types!");
	}
	
	/**
	 * Always fails, since erased EntityResults cannot be unmarshalled.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public EntityResult unmarshalObject(MessageBody body, String name, 
			EntityResult key) throws MessageException {
		throw new MessageException(106, 
			"Cannot unmarshal erased EntityResults!");
	}
	
	
	/**
	 * Marshals an EntityResult object.
	 */
	@Override
	public void marshalClass(MessageBody body, String name, 
			EntityResult result) 
			throws MessageException {
		if (result == null) {
			return;
		}
		
		Prefix prefix = new Prefix(name);
		Object entity = result.getEntity();
		if (entity != null) {
			// The inherited marshal picks the entity's runtime class, or a proxy's first
			// interface, and passes it to the parent marshaller; it throws MessageException if no
			// parent is registered.
			marshal(body, prefix.eval("entity"), entity);
		}
		// Success is always written, even when false, so unmarshalClass can tell an explicit false
		// apart from an absent result.
		body.setBoolean(prefix.eval("success"), result.isSuccessful());
		if (result.getFailure() != null) {
			body.setString(prefix.eval("failure"), result.getFailure());
		}
	}

	/**
	 * Unmarshals an EntityResult object.
	 */
	@Override
	public EntityResult unmarshalClass(MessageBody body, String name, Type[] params) 
			throws MessageException {
		// A ParameterizedType in params[0] is rejected here, so the entity must be described by a
		// plain Class.
		if (params == null || params.length == 0 || !(params[0] instanceof Class)) {
			throw new MessageException(106, 
				"Invalid parameter types!");
		}
		
		EntityResult result = new EntityResult();
		// found records whether any of the three keys gave data; without it an absent result would
		// come back as an empty object instead of null.
		boolean found = false;
		
		Prefix prefix = new Prefix(name);
		Object entity = unmarshal(body, prefix.eval("entity"), (Class)params[0]);
		if (entity != null) {
			result.setEntity(entity);
			found = true;
		}
		
		// The false default means a missing key and an explicit false look the same here, which is
		// why the success key is checked again below.
		boolean success = body.getBoolean(prefix.eval("success"), false);
		if (success) {
			found = true;
		}

		String failure = body.getString(prefix.eval("failure"), null);
		if (failure != null) {
			result.setFailure(failure);
			found = true;
		} else if (!success) {
			// Reads the success key as a string only to learn whether it is present at all.
			if (body.getString(prefix.eval("success"), null) != null) {
				// success is present and false, but no failure was given
				// -- set the failure property to something
				result.setFailure("<unspecified failure>");
				found = true;
			}
		}
		
		// For example, a body holding only success=false yields a result with failure
		// "<unspecified failure>", and a body holding none of the keys yields null.
		return (found ? result : null);
	}
	
}
