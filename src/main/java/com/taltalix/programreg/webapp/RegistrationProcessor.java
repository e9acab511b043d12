/*
 * Runs one registration request on a supplied executor and blocks until it finishes. The requester
 * is wrapped in a RegistrationRetryRequest with the attempt count and timeout below, the wrapper
 * is submitted, and the calling thread waits on its Future.
 */
package com.taltalix.programreg.webapp;

import com.taltalix.logging.LoggerFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class RegistrationProcessor {

    /**
     * Passed as the timeout argument of each RegistrationRetryRequest, together with
     * RETRY_ATTEMPTS.
     */
    static final int RETRY_TIMEOUT_MILLIS = 900;
    static final int RETRY_ATTEMPTS = 5;

    private static Logger log = LoggerFactory.getInstance().getAppLogger();
    /**
     * volatile makes a newly assigned requester visible to any thread that later calls
     * processRequest.
     */
    private volatile RegistrationRequester requester;
    //ExecutorService or any implementation of java.util.concurrent.Executor
    private ExecutorService executorService;

    public RegistrationProcessor(ExecutorService requestService, RegistrationRequester requestRunner) {
        this.executorService = requestService;
        this.requester = requestRunner;
    }

    public RegistrationRequest processRequest() throws Exception {

        Callable<RegistrationRequest> registrationTask = requester;
        RegistrationRetryRequest<RegistrationRequest> registrationRequest = new RegistrationRetryRequest<RegistrationRequest>(registrationTask, RETRY_ATTEMPTS, RETRY_TIMEOUT_MILLIS, log);
        Future<RegistrationRequest> futureRequest = executorService.submit(registrationRequest);
        // wait for the request, including any retries
        RegistrationRequest processedRequest = futureRequest.get();
        if(log.isDebugEnabled()){
            log.debug("Processed request: "+ processedRequest.getRequestID());
            log.debug("Registration Status: " + processedRequest.getStatus());
            log.debug("Registration Message: " + processedRequest.getMessage());
        }

        return processedRequest;
    }
}
