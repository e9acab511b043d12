package com.taltalix.dataservice.executors;

import com.taltalix.service.message.ServiceCallSequence;

/**
 * Simply uses the invoking thread to execute each service call in the
 * sequence.
 * <p/>
 * Does not support asynchronous execution.
 * 
 */
public class SynchronousServiceCallExecutor extends AbstractServiceCallExecutor {

    @Override
    public boolean supportsAsync() {
        return false;
    }

    @Override
    public void asyncExecute(ServiceCallSequence sequence) {
        // Callers must check supportsAsync first. Only execute, on the calling thread, is
        // available here.
        throw new UnsupportedOperationException("async execution not supported");
    }

}
