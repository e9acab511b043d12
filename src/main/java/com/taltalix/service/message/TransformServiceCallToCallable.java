/*
 * Turns each ServiceCall into a Callable that looks up the endpoint for the call's service type,
 * runs a ServiceInvocation in the calling thread, and returns the response. setEndpoints must run
 * before any callable is called.
 */
package com.taltalix.service.message;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.taltalix.service.ServiceType;

import java.util.Map;
import java.util.concurrent.Callable;

public class TransformServiceCallToCallable
      implements Function<ServiceCall, Callable<Message>> {

  private final Map<ServiceType, MessageEndpoint> endpointsByType = Maps.newHashMap();

  public void setEndpoints(Iterable<MessageEndpoint> endpoints) {
    for (MessageEndpoint endpoint : endpoints) {
      // Endpoints are keyed by service type; a later endpoint with the same type replaces an
      // earlier one.
      endpointsByType.put(endpoint.getServiceType(), endpoint);
    }
  }

  public Callable<Message> apply(ServiceCall serviceCall) {
    return new Invoker(serviceCall);
  }

  private class Invoker implements Callable<Message> {
    private final ServiceCall serviceCall;

    private Invoker(ServiceCall serviceCall) { this.serviceCall = serviceCall; }

    public Message call() throws Exception {
      ServiceType serviceType = serviceCall.serviceType();
      MessageEndpoint endpoint = endpointsByType.get(serviceType);
      // Uses code 100, the same code as an endpoint rejecting a foreign service, and names the
      // type "<null>" when the call has none.
      if (null == endpoint) {
        throw new MessageException(100, String.format(
            "The %s service is not supported!",
            ((null != serviceType) ? serviceType.getName() : "<null>")));
      }
      ServiceInvocation invocation = new ServiceInvocation(endpoint, serviceCall);
      invocation.run();
      return invocation.result();
    }
  }
}
