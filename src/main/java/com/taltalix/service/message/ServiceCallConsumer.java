/*
 * Receives batches of service call sequences for further processing.
 */
package com.taltalix.service.message;

public interface ServiceCallConsumer {
    void consume(Iterable<ServiceCallSequence> sequence);
}
