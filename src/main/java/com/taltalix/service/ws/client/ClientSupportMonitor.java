package com.taltalix.service.ws.client;

import com.taltalix.service.message.Message;

/**
 * Interface to monitor client support operations.
 * 
 * 
 */
public interface ClientSupportMonitor<T>
{
	/**
	 * Provides monitoring for before a message sent from a client.
	 * 
	 * @param msg
	 *            message to be sent
	 * @return object providing state between before and after calls
	 * @see #afterSend(Object)
	 */
	T beforeSend(Message msg);

	/**
	 * Provides monitoring for after a message sent from a client.
	 * 
	 * @param obj
	 *            object returned by corresponding before call
	 * @see #beforeSend(Message)
	 */
	void afterSend(T obj);
}
