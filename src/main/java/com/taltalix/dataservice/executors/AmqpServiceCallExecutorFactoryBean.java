/*
 * Spring factory bean that builds the singleton ServiceCallExecutor. It looks up the RabbitMQ
 * service in group "default" and builds a ConnectionFactory from its host, port and credential
 * parameters. It then opens a connection backed by a consumer thread pool and returns an
 * AmqpServiceCallExecutor wired with the injected transform. When no service is found, the
 * parameters are incomplete, or any step throws, it logs and returns the injected fallback.
 * destroy closes the connection and shuts down the pool that getObject stored.
 */
package com.taltalix.dataservice.executors;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.taltalix.darc.Service;
import com.taltalix.darc.ServiceFinder;
import com.taltalix.darc.service.data.ServiceTypeConstant;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.ServiceCall;
import com.taltalix.service.message.ServiceCallExecutor;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.impl.ForgivingExceptionHandler;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;

public class AmqpServiceCallExecutorFactoryBean implements FactoryBean,
        DisposableBean {

    private final static Logger logger = Logger
            .getLogger(AmqpServiceCallExecutorFactoryBean.class);

    /*
     * Dependencies
     */

    private ServiceCallExecutor fallback;

    public void setFallback(ServiceCallExecutor executor) {
        this.fallback = executor;
    }

    private Function<ServiceCall, Callable<Message>> serviceCallTransform;

    public void setServiceCallTransform(
            Function<ServiceCall, Callable<Message>> transform) {
        this.serviceCallTransform = transform;
    }

    private ServiceFinder serviceFinder;

    public void setServiceFinder(ServiceFinder finder) {
        this.serviceFinder = finder;
    }

    /*
     * FactoryBean stuff
     */

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public Class<?> getObjectType() {
        return ServiceCallExecutor.class;
    }

    @Override
    public ServiceCallExecutor getObject() {
        // A null result means no RabbitMQ service is registered, so the fallback is returned.
        Service rabbitService = serviceFinder.findByTypeAndGroup(
                ServiceTypeConstant.RABBITMQ, "default");
        if (null != rabbitService) {
            try {
                Optional<ConnectionFactory> ifConnectionFactory = connectionFactoryBuilder
                        .apply(rabbitService);
                // build an AMQP executor
                if (ifConnectionFactory.isPresent()) {
                    // The pool is stored before the connection is opened, so destroy still shuts
                    // it down if newConnection throws.
                    consumerExecutorService = consumerExecutorServiceSupplier.get();
                    connection = ifConnectionFactory.get().newConnection(
                            consumerExecutorService);
                    AmqpServiceCallExecutor amqpExecutor = new AmqpServiceCallExecutor(
                            connection);
                    amqpExecutor.setServiceCallTransform(serviceCallTransform);
                    if (createQueues) {
                        // finish declares the queue and starts consuming; if it throws, the catch
                        // below returns the fallback while the connection and pool stay in fields
                        // for destroy.
                        amqpExecutor.finish();
                    }
                    return amqpExecutor;
                }
            } catch (Throwable t) {
                // Throwable is caught, so errors as well as exceptions lead to the fallback rather
                // than a failed bean creation.
                logger.error(String.format("Failed to create "
                        + AmqpServiceCallExecutor.class.getSimpleName()
                        + " (falling back to using %s): %s", fallback, t), t);
            }
        }
        // we must use the fallback
        return fallback;
    }

    private Connection connection;

    private ExecutorService consumerExecutorService;

    @Override
    public void destroy() throws Exception {
        try {
            if (connection != null) {
                // The connection is closed inside try so the pool shutdown in finally happens even
                // if close throws.
                connection.close();
            }
        } finally {
            if (consumerExecutorService != null) {
                consumerExecutorService.shutdown();
            }
        }
    }

    /*
     * For building a ConnectionFactory from an AMQP service
     */

    private Function<Service, Optional<ConnectionFactory>> connectionFactoryBuilder = BuildConnectionFactory;

    @VisibleForTesting
    void useConnectionFactoryBuilder(
            Function<Service, Optional<ConnectionFactory>> builder) {
        this.connectionFactoryBuilder = builder;
    }

    @VisibleForTesting
    static final Function<Service, Optional<ConnectionFactory>> BuildConnectionFactory = new Function<Service, Optional<ConnectionFactory>>() {
        @Override
        public Optional<ConnectionFactory> apply(Service service) {
            ConnectionFactory connectionFactory = null;
            if (service != null) {
                // A missing or blank host leaves the factory null and the result absent.
                String host = service.valueOfParam("host").or("").trim();
                int port = 0;
                try {
                    String portStr = service.valueOfParam("port").or("0");
                    // A missing port becomes "0", a negative one is clamped to 0, and a
                    // non-numeric one leaves 0; e.g. port "abc" keeps port 0 and the check below
                    // yields absent.
                    port = Math.max(0, Integer.parseInt(portStr));
                } catch (NumberFormatException e) {
                    // port is zero by default
                }
                if (host.length() > 0 && port > 0) {
                    // create a connection factory
                    connectionFactory = new ConnectionFactory();
                    connectionFactory.setHost(host);
                    connectionFactory.setPort(port);
                    Optional<String> ifUsername = service
                            .valueOfParam("username");
                    if (ifUsername.isPresent()) {
                        connectionFactory.setUsername(ifUsername.get());
                        // The password is set only with a username and falls back to an empty
                        // string when absent.
                        connectionFactory.setPassword(service.valueOfParam(
                                "password").or(""));
                    }
                    connectionFactory
                            .setExceptionHandler(new Log4jForgivingExceptionHandler());
                }
            }
            // Absent when the service is null or host or port is unusable, which makes getObject
            // return the fallback.
            return Optional.fromNullable(connectionFactory);
        }
    };

    // use log4j for logging from the handler
    private static class Log4jForgivingExceptionHandler extends
            ForgivingExceptionHandler {
        /**
         * Closed-socket and reset errors are logged as a warning with only the message; anything
         * else is logged as an error with its stack trace.
         */
        protected void log(String message, Throwable e) {
            if (isSocketClosedOrConnectionReset(e)) {
                logger.warn(message + " (Exception message: " + e.getMessage()
                        + ")");
            } else {
                logger.error(message, e);
            }
        }

        private static boolean isSocketClosedOrConnectionReset(Throwable e) {
            // Only IOExceptions, including subclasses, whose message exactly equals one of the
            // three texts count as a closed or reset connection.
            return e instanceof IOException
                    && (("Connection reset".equals(e.getMessage())
                            || "Socket closed".equals(e.getMessage()) || "Connection reset by peer"
                                .equals(e.getMessage())));
        }
    }

    /*
     * For obtaining an executor service to pass to the Connection for consumer
     * tasks.
     */

    private Supplier<ExecutorService> consumerExecutorServiceSupplier = defaultConsumerExecutorServiceSupplier;

    @VisibleForTesting
    void supplyConsumerExecutorServiceUsing(
            Supplier<ExecutorService> supplier) {
        this.consumerExecutorServiceSupplier = supplier;
    }

    private static final Supplier<ExecutorService> defaultConsumerExecutorServiceSupplier = new Supplier<ExecutorService>() {
        @Override
        public ExecutorService get() {
            // Eight fixed daemon threads, named ds-amqp-request-consumer-0, -1 and so on, so they
            // do not keep the JVM alive on exit.
            return Executors
                    .newFixedThreadPool(
                            8,
                            new ThreadFactoryBuilder()
                                    .setDaemon(true)
                                    .setNameFormat(
                                            "ds-amqp-request-consumer-%s")
                                    .build());
        }
    };

    /**
     * When false, getObject skips finish, so no queue is declared and no consumer starts.
     */
    private boolean createQueues = true;

    @VisibleForTesting
    void disableQueueCreation() {
        this.createQueues = false;
    }

}
