/*
 * Runs one service call by turning it into a Callable through the injected transform and calling
 * it on the invoking thread; subclasses supply the asynchronous side. The transform must be set
 * before execute, or the call fails with a NullPointerException.
 */
package com.taltalix.dataservice.executors;

import com.google.common.base.Function;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallExecutor;

import java.util.concurrent.Callable;

/**
 * Facilitates implementation of a ServiceCallExecutor.
 * 
 */
abstract class AbstractServiceCallExecutor implements ServiceCallExecutor {

    private Function<ServiceCall, Callable<Message>> serviceCallTransform;

    public void setServiceCallTransform(
            Function<ServiceCall, Callable<Message>> transform) {
        this.serviceCallTransform = transform;
    }

    @Override
    public Message execute(ServiceCall serviceCall) {
        try {
            return serviceCallTransform.apply(serviceCall).call();
        } catch (Exception e) {
            // Runtime exceptions pass through unchanged; checked ones are wrapped so execute needs
            // no throws clause.
            throw (e instanceof RuntimeException) ? (RuntimeException) e
                    : new RuntimeException("Exception thrown: " + e, e);
        }
    }

}
