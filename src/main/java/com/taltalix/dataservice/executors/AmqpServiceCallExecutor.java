/*
 * Publishes each service call sequence as one persistent JSON message to a durable queue named
 * after the container. It also consumes from that same queue and runs every call of a delivered
 * sequence through the inherited execute. finish must run before asyncExecute because it creates
 * both channels, and the consumer is built from consumeChannel. If publishing throws an
 * IOException, the calls run directly on the caller's thread instead. The queue naming,
 * serialization and deserialization are held in replaceable functions.
 */
package com.taltalix.dataservice.executors;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.taltalix.dataservice.ego.ContainerInfo;
import com.taltalix.ojm.message.JsonServiceCalls;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallSequence;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.MessageProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Executor for publishing service call sequences to an AMQP service. Containers
 * sharing the queue consume the sequences from it and execute them on their
 * data services. 
 * <p/>
 * Only service call sequences may be published to the queue.
 * 
 */
class AmqpServiceCallExecutor extends AbstractServiceCallExecutor {

    private final Logger logger = Logger.getLogger(getClass());

    private final Connection connection;
    private Channel publishChannel;
    private Channel consumeChannel;

    AmqpServiceCallExecutor(Connection connection) {
        this.connection = connection;
    }

    @VisibleForTesting
    Connection connection() {
        return connection;
    }

    /**
     * Creates the channels, declares the queue as durable (persistent) and
     * starts consuming from it.
     * 
     * @throws IOException
     *             if the channel or queue can't be created
     */
    void finish() throws IOException {
        // The name is read once here for declaring and consuming, but asyncExecute reads the
        // supplier again on every publish, so a supplier must keep returning the same name.
        final String queueName = queueNameSupplier.get();
        // create the queue for publishing
        this.publishChannel = connection.createChannel();
        // Durable so the queue survives a broker restart, not exclusive so several containers'
        // connections can share it, and not auto-deleted when consumers go away.
        boolean durable = true;
        boolean exclusive = false;
        boolean autoDelete = false;
        Map<String, Object> properties = null;
        publishChannel.queueDeclare(queueName, durable, exclusive, autoDelete,
                properties);
        // create the queue for consuming
        this.consumeChannel = connection.createChannel();
        // With a prefetch of 1, the broker holds back further deliveries to this consumer until
        // the current sequence is acknowledged, so one sequence is processed at a time.
        consumeChannel.basicQos(1);
        // Manual acknowledgement; the ack is sent from the finally block of handleDelivery.
        final boolean autoAck = false;
        // The consumer is created only after consumeChannel is assigned, because its constructor
        // hands that channel to DefaultConsumer.
        consumeChannel.basicConsume(queueName, autoAck,
                new ServiceCallConsumer());
    }

    @Override
    public boolean supportsAsync() {
        return true;
    }

    @Override
    public void asyncExecute(ServiceCallSequence sequence) {
        try {
            byte[] bytes = sequenceSerializer.apply(sequence);
            // The default exchange "" routes by queue name, and PERSISTENT_TEXT_PLAIN marks the
            // message persistent so it can outlive a broker restart on the durable queue.
            publishChannel.basicPublish("", queueNameSupplier.get(),
                    MessageProperties.PERSISTENT_TEXT_PLAIN, bytes);
        } catch (IOException e) {
            // log and execute anyway
            logger.error(
                    String.format(
                            "Failed to publish %s to %s queue, invoking directly: %s",
                            sequence, queueNameSupplier.get(), e), e);
            // Runs the calls in order on this thread; a call that throws stops the loop and the
            // exception reaches the caller.
            for (final ServiceCall serviceCall : sequence.calls()) {
                execute(serviceCall);
            }
        }
    }

    /*
     * For service call queue names.
     */

    private Supplier<String> queueNameSupplier = defaultQueueNameSupplier;

    @VisibleForTesting
    void supplyQueueNameUsing(Supplier<String> supplier) {
        this.queueNameSupplier = supplier;
    }

    /**
     * The name prefers the junction id, then the jcontainer id, then the literal "jcontainer";
     * e.g. a null junction id and jcontainer id "c7" give "ds-requests-c7".
     */
    private static final Supplier<String> defaultQueueNameSupplier = Suppliers
            .synchronizedSupplier(new Supplier<String>() {
                @Override
                public String get() {
                    final ContainerInfo containerInfo = ContainerInfo.Holder
                            .get();
                    return String.format(
                            "ds-requests-%s",
                            Optional
                                    .fromNullable(
                                            containerInfo.getJunctionId())
                                    .or(Optional
                                            .fromNullable(containerInfo
                                                    .getJcontainerId()))
                                    .or("jcontainer"));
                }
            });

    /*
     * For content of a service call sequence message.
     */

    private Function<ServiceCallSequence, byte[]> sequenceSerializer = defaultSequenceSerializer;

    @VisibleForTesting
    void serializeSequenceUsing(Function<ServiceCallSequence, byte[]> serializer) {
        this.sequenceSerializer = serializer;
    }

    private static final Function<ServiceCallSequence, byte[]> defaultSequenceSerializer = new Function<ServiceCallSequence, byte[]>() {
        @Override
        public byte[] apply(ServiceCallSequence sequence) {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            byte[] bytes = null;
            try {
                // The single sequence is wrapped in a one-element list, which is exactly the count
                // the deserializer requires.
                JsonServiceCalls.writeTo(ImmutableList.of(sequence), bytesOut);
                return bytes = bytesOut.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException("Failed to serialize sequence: " + e, e);
            }
        }
    };

    private Function<byte[], ServiceCallSequence> sequenceDeserializer = defaultSequenceDeserializer;

    @VisibleForTesting
    void deserializeSequenceUsing(Function<byte[], ServiceCallSequence> deserializer) {
        this.sequenceDeserializer = deserializer;
    }

    private static final Function<byte[], ServiceCallSequence> defaultSequenceDeserializer = new Function<byte[], ServiceCallSequence>() {
        @Override
        public ServiceCallSequence apply(byte[] bytes) {
            ServiceCallSequence sequence = null;
            try {
                // deserialize the ServiceCallSequence from the message
                final ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
                final Iterable<ServiceCallSequence> sequences = JsonServiceCalls
                        .readFrom(bytesIn);
                final int sequenceCnt = Iterables.size(sequences);
                // Zero or several sequences in one message body fail with
                // IllegalArgumentException, which reaches handleDelivery and its finally ack.
                Preconditions.checkArgument(sequenceCnt == 1,
                        "Unexpected sequence cnt (" + sequenceCnt + " != 1)");
                sequence = Iterables.getFirst(sequences,
                        (ServiceCallSequence) null);
                return sequence;
            } catch (IOException e) {
                throw new RuntimeException("Failed to deserialize sequence: " + e, e);
            }
        }
    };

    // package protected and internal class for testing
    @VisibleForTesting
    class ServiceCallConsumer extends DefaultConsumer {

        @VisibleForTesting
        ServiceCallConsumer() {
            // consumeChannel is read when the consumer is constructed, so a consumer built before
            // finish assigns the channel would hold null.
            super(consumeChannel);
        }

        @Override
        public void handleDelivery(String consumerTag, Envelope envelope,
                AMQP.BasicProperties properties, byte[] body) throws IOException {
            try {
                final ServiceCallSequence sequence = sequenceDeserializer.apply(body);
                Preconditions.checkArgument(sequence != null,
                        "no sequence found in message body");
                // Calls go through execute rather than asyncExecute, so a consumed sequence is
                // never published back to the queue.
                for (final ServiceCall serviceCall : sequence.calls()) {
                    // execute the service call.  This will not publish the service call
                    // to the queue even if asynchronous execution is requested/supported
                    AmqpServiceCallExecutor.this.execute(serviceCall);
                }
            } finally {
                final boolean multiple = false;
                // Acking in finally means a message is acknowledged even when deserialization or a
                // call throws, so a failed sequence is not redelivered; multiple=false acks only
                // this delivery tag.
                consumeChannel.basicAck(envelope.getDeliveryTag(), multiple);
            }
        }

    }

}
