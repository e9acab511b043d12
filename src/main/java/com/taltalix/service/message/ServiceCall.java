/*
 * Wraps one request Message and reads the service type, method name, origin, sequence id and async
 * preference from its header each time they are asked for, so no header values are copied.
 */
package com.taltalix.service.message;

import com.google.common.base.Objects;
import com.taltalix.service.ServiceType;

/**
 * Represents a single request within a <code>ServiceCallSequence</code>.
 * @see ServiceCallSequence
 */
public class ServiceCall {
  private final Message request;

  /**
   * Static factory; the constructor is private, so this is the only way to create one.
   */
  public static ServiceCall from(Message request) {
    return new ServiceCall(request);
  }

  private ServiceCall(Message request) {
    this.request = request;
  }

  /** @see MessageHeader#getServiceType() */
  public ServiceType serviceType() {
    return requestHeader().getServiceType();
  }

  /** @see MessageHeader#getMethodName() */
  public String methodName() {
    return requestHeader().getMethodName();
  }

  /** @see MessageHeader#getOrigin() */
  public MessageOrigin origin() {
    return requestHeader().getOrigin();
  }

  /** @see {@link MessageHeader#getSequenceId()} */
  public String sequenceId() {
    return requestHeader().getSequenceId();
  }

  /**
   * Comes from the request header, separate from the flag a ServiceCallSequence holds.
   */
  public boolean prefersAsync() {
    return requestHeader().prefersAsync();
  }

  private MessageHeader requestHeader() {
    return request().getHeader();
  }

  /** @return the original request */
  public Message request() {
    return request;
  }

  /**
   * Reads the four header values at call time for log output; the request body is left out.
   */
  @Override
  public String toString() {
    return com.google.common.base.Objects.toStringHelper(getClass())
      .add("service", serviceType())
      .add("method", methodName())
      .add("origin", origin())
      .add("sequence", sequenceId())
      .toString();
  }
}
