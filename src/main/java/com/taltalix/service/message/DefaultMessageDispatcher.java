/*
 * Routes service calls to endpoints registered by service type and hands execution to a
 * ServiceCallExecutor. setEndpoints and setExecutor must both run before invoke or invokeSequence,
 * because every call uses the executor and the endpoint map supplies lookups and version numbers.
 * A call or sequence that prefers async runs in the background when the executor supports it.
 * Otherwise each call executes synchronously in turn.
 */
package com.taltalix.service.message;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taltalix.service.ServiceType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DefaultMessageDispatcher implements MessageDispatcher {

	/*============================================================================================
     * data members 
     *===========================================================================================*/
    private final Map<ServiceType,MessageEndpoint> endpointsByType =
    		Maps.newEnumMap(ServiceType.class);
    private ServiceCallExecutor serviceCallExecutor;
	
    /*============================================================================================
     * setters 
     *===========================================================================================*/
    public void setEndpoints(Iterable<MessageEndpoint> endpoints) {
        // A later endpoint with the same service type replaces an earlier one, so at most one
        // endpoint is kept per type.
        for(MessageEndpoint endpoint : endpoints) {
            endpointsByType.put(endpoint.getServiceType(), endpoint);
        }
    }
    public void setExecutor(ServiceCallExecutor executor) {
        this.serviceCallExecutor = executor;
    }
    /*============================================================================================
     * MessageDispatcher interface 
     *===========================================================================================*/
    @Override
    public List<MessageEndpoint> listEndpoints() {
        // Copying before sorting leaves the map untouched, and the immutable copy keeps callers
        // from changing the returned list.
        List<MessageEndpoint> endpoints = Lists.newArrayList(endpointsByType.values());
        Collections.sort(endpoints, new EndpointComparator());
        return ImmutableList.copyOf(endpoints);
    }
    /**
     * Orders endpoints alphabetically by service type name rather than by enum order, so a type
     * named "alpha" sorts before "beta".
     */
    public class EndpointComparator implements Comparator<MessageEndpoint> {
    	@Override
        public int compare(MessageEndpoint first, MessageEndpoint second) {
            return first.getServiceType().getName().compareTo(second.getServiceType().getName());
        }
    }
    @Override
    public Message invoke(ServiceCall serviceCall) throws MessageException {
        // Both conditions must hold for the async path; if either fails, the call falls through to
        // the synchronous execute below and its real result is returned.
        if(serviceCall.prefersAsync() && serviceCallExecutor.supportsAsync()) {
            serviceCallExecutor.asyncExecute(ServiceCallSequence.of(serviceCall));
            // return stub message header in lieu of invocation results
            MessageHeader.Builder responseHeaderBuilder = new MessageHeader.Builder()
                    .forMessageType(MessageType.RESPONSE)
                    .forServiceType(serviceCall.serviceType())
                    .forMethodNamed(serviceCall.methodName());
            // set API version from endpoint, if available
            MessageEndpoint endpoint = endpointsByType.get(serviceCall.serviceType());
            // Without a registered endpoint the stub header carries no version. Negative endpoint
            // versions are clamped to 0 before narrowing to short, so -1 becomes 0.
            if(endpoint != null) {
                responseHeaderBuilder
                        .withMajorVersion((short)Math.max(0, endpoint.getMajorVersion()))
                        .withMinorVersion((short)Math.max(0, endpoint.getMinorVersion()));
            }
            return new Message.Builder()
                    .withHeader(responseHeaderBuilder.build())
                    .build();
        }
        return serviceCallExecutor.execute(serviceCall);
    }
    @Override
    public void invokeSequence(Iterable<ServiceCall> serviceCalls) {
        ServiceCallSequence sequence = ServiceCallSequence.of(serviceCalls);
        if(sequence.prefersAsync() && serviceCallExecutor.supportsAsync()) {
            serviceCallExecutor.asyncExecute(sequence);
        } else {
            // The synchronous fallback runs the calls in sequence order and discards each result.
            for(ServiceCall serviceCall : sequence) {
                serviceCallExecutor.execute(serviceCall);
            }
        }
    }
    /**
     * Maps a call to a ServiceInvocation bound to its endpoint. It throws SERVICE_NOT_SUPPORTED
     * when no endpoint is registered for the call's type, and reports a null type as "<null>"
     * instead of calling getName on it.
     */
    private final Function<ServiceCall,ServiceInvocation> toInvocation = new Function<ServiceCall,ServiceInvocation>() {
        @Override
        public ServiceInvocation apply(ServiceCall serviceCall) {
            ServiceType serviceType = serviceCall.serviceType();
            MessageEndpoint endpoint = endpointsByType.get(serviceType);
            if(endpoint == null) {
                throw new MessageException(MessageException.SERVICE_NOT_SUPPORTED,
                        String.format("The %s service is not supported!",
                        		serviceType != null ? serviceType.getName() : "<null>"));
            }
            return new ServiceInvocation(endpoint, serviceCall);
        }
    };
}
