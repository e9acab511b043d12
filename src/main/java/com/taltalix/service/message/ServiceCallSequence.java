/*
 * Holds an immutable, ordered list of ServiceCalls with a receive time and an async preference.
 * Instances come only from Builder.build, which copies the calls into an ImmutableList and fills
 * defaults for missing values. Iterating the sequence iterates that list, so its iterator cannot
 * remove elements.
 */
package com.taltalix.service.message;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.util.Date;
import java.util.Iterator;

/**
 * Represents a series of one or more service calls.
 */
public class ServiceCallSequence implements Iterable<ServiceCall> {

    private final Iterable<ServiceCall> calls;
    private final Date received;
    private final boolean prefersAsync;

    public static ServiceCallSequence of(ServiceCall...c) {
        return builder().of(c).build();
    }

    public static ServiceCallSequence of(Iterable<ServiceCall> c) {
        // Returns an existing sequence as is, keeping its receive time and async flag. Any other
        // iterable gets a new sequence stamped with the current time and prefersAsync false.
        return (c instanceof ServiceCallSequence) ?
                (ServiceCallSequence)c : builder().of(c).build();
    }

    private ServiceCallSequence(Iterable<ServiceCall> calls, Date received,
                                boolean prefersAsync) {
        this.calls = calls;
        this.received = received;
        this.prefersAsync = prefersAsync;
    }

    @Override
    public Iterator<ServiceCall> iterator() {
        return calls.iterator();
    }

    public Iterable<ServiceCall> calls() {
        return calls;
    }

    public Date receivedAt() {
        return received;
    }

    public boolean prefersAsync() {
        return prefersAsync;
    }

    @Override
    public String toString() {
        return com.google.common.base.Objects.toStringHelper(getClass())
            .add("received", receivedAt())
            .add("prefersAsync", prefersAsync())
            .add("calls", calls()).toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Builder for {@link ServiceCallSequence}s. */
    public static class Builder {

        private Iterable<ServiceCall> calls;
        private Date received;
        private boolean prefersAsync;

        /**
         * Copies all three fields, so build then yields an equal sequence with the same receive
         * time.
         */
        public Builder copyOf(ServiceCallSequence that) {
            this.calls = that.calls();
            this.received = that.receivedAt();
            this.prefersAsync = that.prefersAsync();
            return this;
        }

        public Builder of(ServiceCall ... c) {
            this.calls = ImmutableList.copyOf(c);
            return this;
        }

        /**
         * Stores the iterable by reference; build copies it, so later changes to the source do not
         * reach the built sequence.
         */
        public Builder of(Iterable<ServiceCall> c) {
            this.calls = c;
            return this;
        }

        public Builder receivedAt(Date d) {
            received = d;
            return this;
        }

        public Builder preferringAsync(boolean b) {
            prefersAsync = b;
            return this;
        }

        public ServiceCallSequence build() {
            // A null call list becomes an empty list, and a missing receive time becomes the
            // moment build runs; calling build twice without receivedAt gives two different times.
            return new ServiceCallSequence(
                    (calls != null) ? ImmutableList.copyOf(calls) : ImmutableList.<ServiceCall>of(),
                    (received != null) ? received : new Date(),
                    prefersAsync
            );
        }
    }
}
