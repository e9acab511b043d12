package com.taltalix.service.message;

import java.lang.reflect.Method;
import java.util.List;

/**
 * An alternate message processing interface. Uses reflection to list its
 * methods.
 * 
 * 
 */
public interface MethodListingMessageEndpoint extends MessageEndpoint {

	/**
	 * Implementations return the reflected methods they make available. The interface sets no
	 * order.
	 */
	List<Method> listMethods();
}
