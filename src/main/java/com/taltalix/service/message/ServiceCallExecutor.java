/*
 * Runs one service call synchronously, or a whole sequence asynchronously.
 */
package com.taltalix.service.message;

public interface ServiceCallExecutor {
    Message execute(ServiceCall serviceCall);

    boolean supportsAsync();
    

    void asyncExecute(ServiceCallSequence sequence);
    
}
