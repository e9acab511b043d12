/*
 * Base for remote clients: turns an interface method call into a request named prefix plus method
 * name, marshals the arguments and unmarshals the reply with one SummitMarshaller, and on failure
 * rethrows the exception carried in the response.
 */
package com.taltalix.summit.client;

import com.google.common.base.Throwables;
import com.taltalix.log5j.Logger;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;
import com.taltalix.summit.message.SummitMarshaller;

import java.lang.reflect.Method;

abstract class SummitClientBase extends ClientSupport {
	protected final Logger	logger = Logger.getLogger(this.getClass());
	protected final SummitMarshaller marshaller = new SummitMarshaller();
	private final String prefix;

	protected SummitClientBase(String prefix) {
		// The dot is appended here, so prefix "time" and method getTimeInfo give
		// "time.getTimeInfo".
		this.prefix = prefix + ".";
	}
  protected final ServiceType getServiceType() {
    return ServiceType.SUMMIT;
  }

  /**
   * preconditions: {@code m} is exactly the method in an interface method
   */
  protected <T> T sendRequest(Method m, Object ... args) {
    final String methodName = prefix + m.getName();
    final Message request = createRequest(methodName);
    marshaller.marshalArguments(request.getBody(), args);
    final Message response = sendRequest(request);
    final MessageBody body = response.getBody();
    return marshaller.unmarshalReturnValue(body);
  }

	@Override
	protected RuntimeException createServiceException(Message response, int errorCode, String message) {
		if (response != null) {
			Throwable exp = null;
			try {
				exp = marshaller.unmarshalException(response.getBody());
				// Checked exceptions are thrown via sneakyThrow and runtime ones by
				// Throwables.propagate; either way the catch below sees the same object and
				// rethrows it, while any other failure is logged and null returned.
				if (!(exp instanceof RuntimeException)) {
					sneakyThrow(exp);
				}
				return Throwables.propagate(exp);
			} catch (Throwable t) {
				if (t == exp) {
					sneakyThrow(t);
				}
				logger.error(t);
			}
		}
		return null;
	}
	// Throws is not checked by compiler.
	@SuppressWarnings("unchecked")
	protected static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
