/*
 * Runs one ServiceCall against a MessageEndpoint and fills a response Message, built in the
 * constructor, whose header carries the RESPONSE type, the call's service and method, and the
 * endpoint's versions. run sets the log4j MDC keys callerId and requestId and may append the
 * caller id to the thread name. It then invokes the endpoint with a context pairing the request
 * and the result, logs the elapsed time, and restores the thread name in finally. Callers read
 * result() after run returns; endpoint errors propagate out of run.
 */
package com.taltalix.service.message;

import com.google.common.base.Objects;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class ServiceInvocation implements Runnable {
    private static final AtomicInteger requestCounter = new AtomicInteger(0);
    private static final Logger logger = Logger.getLogger(ServiceInvocation.class);

    private final MessageEndpoint endpoint;
    private final ServiceCall serviceCall;
    private final Message result;
    private String threadName;

    ServiceInvocation(MessageEndpoint endpoint, ServiceCall serviceCall) {
      this.endpoint = endpoint;
      this.serviceCall = serviceCall;
      // Negative endpoint versions are clamped to 0 before the cast to short.
      this.result = new Message.Builder()
          .withHeader(new MessageHeader.Builder()
              .forMessageType(MessageType.RESPONSE)
              .forServiceType(serviceCall.serviceType())
              .forMethodNamed(serviceCall.methodName())
              .withMajorVersion((short)Math.max(0, endpoint.getMajorVersion()))
              .withMinorVersion((short)Math.max(0, endpoint.getMinorVersion()))
              .build())
          .build();
    }

    public ServiceCall serviceCall() {
      return serviceCall;
    }

    public Message result() {
      return result;
    }

    /** @throws RuntimeException an invocation error */
    public void run() {
        // Answer service-enabled checks directly, without invoking the endpoint.
        if (("isServiceEnabled").equals(serviceCall.methodName())) {
            // Answers from endpoint.isEnabled() alone, returning before the MDC is set or the
            // thread is renamed.
            result.getBody().setBoolean("enabled", endpoint.isEnabled());
            return;
        }

        replaceThreadNameIfNecessary();
        // An absent caller id is stored as an empty string.
        MDC.put("callerId", serviceCall.origin().callerId().or(""));
        MDC.put("requestId", requestId());
        long startTime = System.currentTimeMillis();

        // An origin id of "generate" puts a fresh random UUID in the response body under
        // _generatedId before the endpoint runs, so the endpoint can see it.
        if(serviceCall.origin().id().or("").equals("generate")) {
          result.getBody().setString("_generatedId", UUID.randomUUID().toString());
        }

        try {
          endpoint.invoke(MessageContext.Create.using(serviceCall.request(), result));
          long elapsedTime = System.currentTimeMillis() - startTime;
          String elapsedDescription = String.format(
              "%s:%s:%s", serviceCall.serviceType(), serviceCall.methodName(), elapsedTime);
          if(logger.isDebugEnabled()) {
            logger.debug(elapsedDescription);
          }
          // Over 60 s logs a warning including the request body; over 10 s logs info without it. A
          // call taking 15,000 ms gives an info line ending ":15000".
          if(elapsedTime > 60000)
            logger.warn(String.format("Slow Request %s:%s", elapsedDescription, serviceCall.request().getBody()));
          else if(elapsedTime > 10000)
            logger.info(String.format("Slow Request %s", elapsedDescription));
        } finally {
            restoreThreadNameIfNecessary();
        }
    }

    private String requestId() {
      // Maps the counter into 100–999 even after it overflows to negative values: 0 gives 100, 899
      // gives 999, 900 gives 100 again, and -1 gives 999.
      int counter = ((requestCounter.getAndIncrement() % 900 + 900) % 900) + 100;
      String sequenceId = serviceCall.sequenceId();
      // Produces "123" with an empty sequence id, or "123[s1]" for sequence id "s1".
      return (sequenceId.isEmpty()) ?
          Integer.toString(counter) : String.format("%d[%s]", counter, sequenceId);
    }

    private void replaceThreadNameIfNecessary() {
      String callerId = serviceCall.origin().callerId().or("");
      if (callerId.isEmpty()) return;
      // Saves the original name only when renaming, so the restore step does nothing for calls
      // without a caller id.
      threadName = Thread.currentThread().getName();
      // The caller id is cut to 32 characters; thread "worker-1" with caller "c42" becomes
      // "worker-1:c42".
      Thread.currentThread().setName(
          String.format("%s:%s", threadName,
              (callerId.length() > 32) ? callerId.substring(0, 32) : callerId));
    }

    private void restoreThreadNameIfNecessary() {
      if (null != threadName) {
        Thread.currentThread().setName(threadName);
      }
    }

    @Override
    public String toString() {
      return Objects.toStringHelper(getClass())
          .add("serviceCall", serviceCall)
          .toString();
    }
  }
