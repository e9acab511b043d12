/*
 * Base for SOAP web service clients. A request made by createRequest goes to sendRequest, which
 * runs the configured interceptors and sends the request through a Spring WebServiceTemplate
 * subclass to the default URI, falling back to an optional failover URI. It retries timeouts and
 * other failures, then turns a fault in the response into an exception. All instances share one
 * static bounded queue of in-flight requests, sized once from JNDI, and a static slot holding the
 * first slow or rejected request, which getAndClearSlowRequestData reports and clears.
 * pointToSummit configures this client and a companion TimeClient in one call.
 */
package com.taltalix.service.ws.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.taltalix.service.ServiceType;
import com.taltalix.service.TimeoutException;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.MessageFactory;
import com.taltalix.service.message.MessageFault;
import com.taltalix.service.message.MessageHeader;
import com.taltalix.service.message.MessageTrace;
import com.taltalix.service.message.MessageUtils;
import com.taltalix.service.ws.client.interceptors.ClientInterceptor;
import com.taltalix.service.ws.client.interceptors.ClientNetworkAccessInterceptor;
import com.taltalix.service.ws.client.interceptors.ClientPwTimeInterceptor;
import com.taltalix.service.ws.message.BasicMessageFactory;
import com.taltalix.service.ws.message.MessageMarshaller;

import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.springframework.ws.client.WebServiceIOException;
import org.springframework.ws.client.core.WebServiceMessageCallback;
import org.springframework.ws.client.core.WebServiceTemplate;
import org.springframework.ws.soap.client.SoapFaultClientException;
import org.springframework.ws.transport.http.CommonsHttpMessageSender;

/**
 * Base class which provide supporting infrastructure for Web Service clients.
 */
public abstract class ClientSupport
{
    /**
     * Per-request timing lines go to the separate "perf" logger, so they can be switched on
     * without enabling debug output for this class.
     */
    private static final Logger logger = Logger.getLogger(ClientSupport.class);
    private static final Logger loggerPerf = Logger.getLogger("perf");
    /**
     * A single static instance that every client shares unless setMessageHeaderFactory replaces
     * it, so an origin id stored through useOriginId by one client reaches all clients still using
     * the default.
     */
    private static final MessageHeader.Factory DEFAULT_MESSAGE_HEADER_FACTORY = new DefaultMessageHeaderFactory();
    private MessageHeader.Factory m_messageHeaderFactory = DEFAULT_MESSAGE_HEADER_FACTORY;
    private MessageFactory m_messageCreator;
    /**
     * When true, sendRequest installs the accept-everything trust manager as the process-wide
     * HttpsURLConnection default before each send.
     */
    private boolean m_trustAllSSLCerts;
    private ClientInterceptor[] m_interceptors;
    /**
     * Empty-URI supplier used as the starting value for both URI suppliers, so getDefaultUri
     * yields "" and getFailoverUri yields null until a URI is configured.
     */
    private final static Supplier<Optional<String>> ABSENT_URI_SUPPLIER = Suppliers.ofInstance(Optional.<String>absent());
    private Supplier<Optional<String>> uriSupplier = ABSENT_URI_SUPPLIER;
    private Supplier<Optional<String>> failoverUriSupplier = ABSENT_URI_SUPPLIER;
    /**
     * Primary template used against the default URI; the failover template below is a separate
     * instance built with the same marshaller.
     */
    private CompleteCallbackServiceTemplate m_serviceOperations;
    private CompleteCallbackServiceTemplate m_failoverServiceOperations;
    /**
     * Optional source of templates; when set, postConstruct builds both templates from it instead
     * of using the constructor's defaults.
     */
    private Supplier<CompleteCallbackServiceTemplate> serviceTemplateCallbackGenerator;
    /**
     * When false, sendRequest retries non-timeout failures after a one-second sleep with no
     * attempt limit; when true, the first such failure is thrown.
     */
    private boolean m_bFailOnError = false;
    /**
     * Number of timed-out attempts that are retried; the default Long.MAX_VALUE retries timeouts
     * indefinitely, and 0 makes the first timeout throw.
     */
    private long timeoutRetries = Long.MAX_VALUE;
    /**
     * Per-thread countdown of remaining timeout retries, reset to timeoutRetries at the start of
     * each sendRequest, so concurrent calls on one client do not consume each other's retries.
     */
    private final ThreadLocal<Long> m_retriesLeft = new ThreadLocal<Long>();
    /**
     * Sleep in milliseconds before retrying after a timeout; other retried failures always sleep a
     * fixed 1000 ms instead.
     */
    private long retryDelay = TimeUnit.SECONDS.toMillis(1);
    private static final int DEFAULT_MAX_PENDING_REQUESTS = 100;
    /**
     * Static, so one bounded queue counts in-flight requests across every client instance; it is
     * created once by initRequestsPendingQueue and its capacity never changes afterwards.
     */
    private static ArrayBlockingQueue<PendingRequestItem> m_requestsPendingQueue;
    private static int m_maxPendingRequests = DEFAULT_MAX_PENDING_REQUESTS;

    /**
     * Receives beforeSend for each request; setMonitor can swap it, which affects all instances
     * because the field is static.
     */
    private static ClientSupportMonitor<Void> clientMonitor = new ClientSupportMonitorImpl();
    /**
     * Holds at most one request, the first one found slow (over 10 s) or rejected for a full
     * queue, until getAndClearSlowRequestData empties it; compareAndSet(null, ...) keeps later
     * candidates from overwriting it.
     */
    private static final AtomicReference<PendingRequestItem> m_slowRequestItem = new AtomicReference<PendingRequestItem>();
    private static final String FAILURE_MESSAGE_TOO_MANY_REQUESTS_PENDING = "Maximum number of pending dataservice requests exceeded. ";
    public static final String FAILED_TO_RECEIVE_RESPONSE_FOR = "Failed to receive response for ";


     /**
      * Only read by _getLastRequestInfo, which drains it into one comma-separated string.
      */
     private static ConcurrentLinkedQueue<String> m_qRequestToLog =  new ConcurrentLinkedQueue<String>();

    /**
     * Constructs the default configured client.
     */
    protected ClientSupport()
    {
        // One marshaller instance serves as both marshaller and unmarshaller for both templates.
        MessageMarshaller marshaller = createMessageMarshaller();
        m_serviceOperations = templateUsing(marshaller);
        m_failoverServiceOperations = templateUsing(marshaller);
        setMessageCreator(new BasicMessageFactory());
        // Runs on every construction, but only the first call creates the shared queue.
        initRequestsPendingQueue();
    }

    /**
     * Allows sub-classes to provide post construction initialization.
     */

    protected void postConstruct()
    {
        // Without a template supplier the constructor's templates stay in place. With one, both
        // templates are replaced by fresh supplier results, so a message sender set earlier
        // through setTimeout or setTimeouts remains only if the supplier hands back the same
        // objects.
        if (null != serviceTemplateCallbackGenerator)
        {
            MessageMarshaller marshaller = createMessageMarshaller();
            m_serviceOperations = serviceTemplateCallbackGenerator.get();
            m_serviceOperations.setMarshaller(marshaller);
            m_serviceOperations.setUnmarshaller(marshaller);
            m_failoverServiceOperations = serviceTemplateCallbackGenerator.get();
            m_failoverServiceOperations.setMarshaller(marshaller);
            m_failoverServiceOperations.setUnmarshaller(marshaller);
        }
    }
    
    
    /**
     * Synchronized and null-checked so that concurrent first constructions create exactly one
     * queue; its capacity is fixed by the first caller.
     */
    private static synchronized void initRequestsPendingQueue()
    {
        if (m_requestsPendingQueue == null)
        {
             // Also published through getMaxPendingCount. ArrayBlockingQueue rejects a capacity
             // below 1 with IllegalArgumentException, so a configured value of 0 or less makes the
             // first construction fail.
             m_maxPendingRequests = initPendingQueriesQueueSize(DEFAULT_MAX_PENDING_REQUESTS);
             m_requestsPendingQueue = new ArrayBlockingQueue<PendingRequestItem>(m_maxPendingRequests);
        }
    }

    /**
     * Reads the capacity from the JNDI entry under java:comp/env. A missing naming context, a null
     * entry, a value starting with "$" or a non-numeric value all leave defaultSize. Example:
     * "250" gives 250, while "${count}" or "abc" give 100.
     */
    private static int initPendingQueriesQueueSize(int defaultSize)
    {
        int maxPendingRequests = defaultSize;
        String maxRequests = null;
        try
        {
            Context env = (Context) (new InitialContext()).lookup("java:comp/env");
            maxRequests = (String) (env.lookup("com/taltalix/dataserviceRequestCount"));

        }
        catch (NamingException ex)
        {
            logger.info("ClientSupport - can't get JNDI context");
        }

        if (maxRequests != null && ! maxRequests.startsWith("$")) // skip unsubstituted placeholders
        {
            try
            {
                maxPendingRequests = Integer.parseInt(maxRequests);
            }
            catch (NumberFormatException nfe)
            {
                logger.error("ClientSupport - can't set maxDataserviceRequests from JNDI context value " + maxRequests);
            }
        }
        // Logs the raw JNDI string, which is null when the lookup failed, rather than the size
        // actually returned.
        logger.info("Setting maxDataserviceRequests: " + maxRequests);
        return maxPendingRequests;
    }

    /**
     * Creates the marshaller of this client's requests and responses; a sub-class may supply
     * one that builds message bodies of its own.
     */
    protected MessageMarshaller createMessageMarshaller()
    {
        // Called once by the constructor and again by postConstruct when a template supplier is
        // set, so an override may run twice.
        return new MessageMarshaller();
    }

    /**
     * Builds one template whose marshaller and unmarshaller are the same object, matching how
     * postConstruct configures supplier-built templates.
     */
    private CompleteCallbackServiceTemplate templateUsing(MessageMarshaller marshaller)
    {
        CompleteCallbackServiceTemplate template = new CompleteCallbackServiceTemplate();
        template.setMarshaller(marshaller);
        template.setUnmarshaller(marshaller);
        return template;
    }

    /**
     * Builds a new HTTP sender holding only a read (socket) timeout in milliseconds, shared by
     * both templates. It replaces any sender set earlier, including the connection timeout from
     * setTimeouts.
     */
    public void setTimeout(int nTime)
    {
        CommonsHttpMessageSender messageSender = new CommonsHttpMessageSender();
        HttpClientParams httpParams = messageSender.getHttpClient().getParams();
        httpParams.setSoTimeout(nTime);
        ((WebServiceTemplate) m_serviceOperations).setMessageSender(messageSender);
        ((WebServiceTemplate) m_failoverServiceOperations).setMessageSender(messageSender);
        logger.info("Socket timeout set to " + nTime);
    }

    /**
     * Like setTimeout, but also sets the connection-establishment timeout on the sender's
     * connection manager; both values are in milliseconds.
     */
    public void setTimeouts(final int connTimeout, final int readTimeout)
    {
        CommonsHttpMessageSender messageSender = new CommonsHttpMessageSender();
        HttpConnectionManagerParams connMgrParams = messageSender.getHttpClient().getHttpConnectionManager().getParams();

        connMgrParams.setConnectionTimeout(connTimeout);

        HttpClientParams httpParams = messageSender.getHttpClient().getParams();
        httpParams.setSoTimeout(readTimeout);
        ((WebServiceTemplate) m_serviceOperations).setMessageSender(messageSender);
        ((WebServiceTemplate) m_failoverServiceOperations).setMessageSender(messageSender);
        logger.info("Socket timeout set to " + readTimeout + ", connection timeout set to " + connTimeout);
    }

    public void setFailOnError(boolean bFailOnError)
    {
        m_bFailOnError = bFailOnError;
    }

    /**
     * For test use only.
     */
    @VisibleForTesting
    public void setServiceOperations(CompleteCallbackServiceTemplate wso)
    {
        m_serviceOperations = wso;
    }

    /**
     * For test use only.
     */
    @VisibleForTesting
    public void setFailoverServiceOperations(CompleteCallbackServiceTemplate wso)
    {
        m_failoverServiceOperations = wso;
    }

    /**
     * Returns the array itself; sendRequest runs its elements in index order and stops at the
     * first one that returns false.
     */
    public ClientInterceptor[] getInterceptors()
    {
        return m_interceptors;
    }

    public void setInterceptors(ClientInterceptor[] mInterceptors)
    {
        m_interceptors = mInterceptors;
    }

    public void setRequestCallbackGenerator(Function<Message, WebServiceMessageCallback> callbackGenerator)
    {
        this.requestCallbackGenerator = callbackGenerator;
    }

    public void setResponseCallbackGenerator(Function<Message, WebServiceMessageCallback> callbackGenerator)
    {
        this.responseCallbackGenerator = callbackGenerator;
    }

    public void setServiceTemplateCallbackGenerator(Supplier<CompleteCallbackServiceTemplate> callbackGenerator)
    {
        this.serviceTemplateCallbackGenerator = callbackGenerator;
    }

    public void setMessageHeaderFactory(MessageHeader.Factory f)
    {
        m_messageHeaderFactory = f;
    }
    
    public MessageHeader.Factory getMessageHeaderFactory()
    {
        return m_messageHeaderFactory;
    }

    public void setMessageCreator(MessageFactory mf)
    {
        m_messageCreator = mf;
    }

    /**
     * Asks the supplier each time, so a locator-backed supplier can yield a different URI per
     * request; an absent or null URI comes back as "".
     */
    public String getDefaultUri()
    {
        return Strings.nullToEmpty(uriSupplier.get().orNull());
    }

    public void setDefaultUri(String s)
    {
        logger.info("Setting default Uri for " + this + " to " + s);
        uriSupplier = Suppliers.ofInstance(Optional.fromNullable(s));
    }
    
    /**
     * Replaces any fixed default URI with the locator's supplier for this client's service type
     * and expected major version.
     */
    public void setServiceLocator(ServiceLocator serviceLocator)
    {
        uriSupplier = serviceLocator.uriSupplierFor(getServiceType(), getExpectedMajorVersion());
    }
    
    /**
     * Unlike getDefaultUri, returns null when no failover is configured; sendRequest relies on
     * this null to skip the failover path.
     */
    public String getFailoverUri()
    {
        return failoverUriSupplier.get().orNull();
    }

    public void setFailoverUri(String s)
    {
        // A failover equal to the current default URI is ignored, so the default must be set first
        // for this check to apply; a later change of the default is not re-checked. A null
        // argument with no default still sets an absent failover, since "" does not equal null.
        if (!getDefaultUri().equals(s))
        {
            logger.info("Setting failover Uri for " + this + " to " + s);
            failoverUriSupplier = Suppliers.ofInstance(Optional.fromNullable(s));
        }
    }

    public void setTrustAllSSLCertificates(boolean trustAllSSLCerts)
    {
        m_trustAllSSLCerts = trustAllSSLCerts;
    }

    public boolean getTrustAllSSLCertificates()
    {
         return m_trustAllSSLCerts;
    }

    public long getTimeoutRetries()
    {
        return timeoutRetries;
    }

    public void setTimeoutRetries(final long n)
    {
        timeoutRetries = n;
    }

    public long getRetryDelay()
    {
        return retryDelay;
    }

    public void setRetryDelay(final long n)
    {
        retryDelay = n;
    }
    public boolean isFailOnError()
    {
        return m_bFailOnError;
    }

    static void setMonitor(ClientSupportMonitor<Void> m)
    {
        clientMonitor = m;
    }

    /**
     * Applied to each request once per sendRequest call; the resulting callback is reused across
     * all retries of that call, and a null generator passes a null callback.
     */
    private Function<Message, WebServiceMessageCallback> requestCallbackGenerator = new RequestCallbackGenerator();

    /**
     * Unset by default, so sendRequest passes a null response callback unless
     * setResponseCallbackGenerator was called.
     */
    private Function<Message, WebServiceMessageCallback> responseCallbackGenerator;

    /**
     * For test use only.
     */
    @VisibleForTesting
    void usingCallbackGenerator(Function<Message, WebServiceMessageCallback> f)
    {
        this.requestCallbackGenerator = f;
    }

    /**
     * Return the service type used by this client.
     *
     * @return Service type related to the client.
     */
    protected abstract ServiceType getServiceType();

    /**
     * Returns the major version that this service client expects.
     *
     * @return 0 means that no major version checking is to be performed.
     */
    protected int getExpectedMajorVersion()
    {
        return 0;
    }

    /**
     * Create an exception with the specified text.
     *
     * @param text The exception text
     * @return Appropriate exception instance.
     */
    protected RuntimeException createException(String text)
    {
        return new ClientException(text);
    }

    /**
     * Create an exception with the specified text.
     *
     * @param text The exception text
     * @return Appropriate exception instance.
     */
    protected RuntimeException createException(String text, Throwable t)
    {
        return new ClientException(text, t);
    }

    /**
     * Create a service exception with the specified response, ID and text. A
     * return value of null means that the implementation was unable to create a
     * service exception.
     *
     * @param errorCode The service exception ID
     * @param text The exception text
     * @return The exception or null if a service exception could not be
     * created.
     */
    protected RuntimeException createServiceException(Message response, int errorCode, String text)
    {
        // Default delegates to the two-argument form and drops the response; subclasses can
        // override either one.
        return createServiceException(errorCode, text);
    }

    /**
     * Create a service exception with the specified ID and text. A return value
     * of null means that the implementation was unable to create a service
     * exception.
     *
     * @param errorCode The service exception ID
     * @param text The exception text
     * @return The exception or null if a service exception could not be
     * created.
     */
    protected RuntimeException createServiceException(int errorCode, String text)
    {
        // Returning null makes sendRequest fall through to a generic MessageException for fault
        // codes of 300 and above.
        return null;
    }

    /**
     * Returns true if this client is enabled. The default implementation
     * always returns true.
     *
     * @return True if this client is enabled.
     */
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Creates a new empty request.
     *
     * @param methodName
     * @return An empty request.
     */
    protected Message createRequest(String methodName)
    {
        // The header comes from the header factory, which may carry an origin id stored earlier
        // from a response's _generatedId; the message factory then wraps that header in an empty
        // request.
        MessageHeader header = m_messageHeaderFactory.newHeader(getServiceType(), methodName);
        return m_messageCreator.createRequest(header);
    }

    /**
     * Neither check method throws, so this manager accepts every certificate chain it is given.
     */
    private TrustManager[] m_trustAllCerts = new TrustManager[]
    {
        new X509TrustManager()
        {
            // Returns null rather than an empty array.
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers()
            {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType)
            {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType)
            {
            }
        }
    };

    /**
     * Installs the trust manager above as the JVM-wide default socket factory for
     * HttpsURLConnection, affecting every such connection in the process and not only this client.
     * Any failure is logged and the send goes ahead.
     */
    private void disableSSLCertificateValidation()
    {
        try
        {
            // Install the all-trusting trust manager
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, m_trustAllCerts, new java.security.SecureRandom());
            // The factory keeps only cipher suites whose names lack the DH markers; see
            // getDHlessSocketFactory.
            HttpsURLConnection.setDefaultSSLSocketFactory(getDHlessSocketFactory(sc));
        }
        catch (Exception ex)
        {
            logger.error("Can not disable SSLCertificateValidation: ", ex);
        }
    }

    /**
     * Sends one request and returns its fault-free response, or throws. A request occupies a slot
     * in the shared pending queue only while this call runs; the slot is freed in the finally
     * block.
     */
    protected Message sendRequest(Message request)
    {

        // The trace is optional; when present it is started here and finished in the finally
        // block, covering retries and any resend.
        MessageTrace trace = request.getHeader().getTrace();
        if (trace != null)
        {
            trace.started();
        }
        long startTime = System.currentTimeMillis();
        PendingRequestItem pendingRequest = new PendingRequestItem(request, startTime);
        clientMonitor.beforeSend(request);

        // Built once and logged to the perf logger after each successful primary send; a missing
        // caller id becomes "".
        String requestInfo = request.getHeader().getOrigin().callerId().or("") + ";" + request.getHeader().getSequenceId();
        try
        {
            // add throws IllegalStateException when the queue is full; this happens before the
            // try, so a rejected request never reaches the finally block that removes entries.
            m_requestsPendingQueue.add(pendingRequest);
        }
        catch (IllegalStateException ise)
        {
            logger.error("Failed to send request to dataservice. Too many dataservice requests pending(" + m_requestsPendingQueue.size() + ").");
            logPendingRequests(Level.INFO);
            // Records the rejected request as the slow item, with the failure reason, so
            // getAndClearSlowRequestData can report it, then fails with code 103.
            setSlowRequestItem(pendingRequest, FAILURE_MESSAGE_TOO_MANY_REQUESTS_PENDING);
            throw new MessageException(103, "Too many dataservice requests pending(" + m_requestsPendingQueue.size() + ").");           
        }
        Message response;
        try
        {

            if (logger.isDebugEnabled())
            {
                logger.debug("Sending request to dataservice " + request.getHeader().getMethodName() + " count("+m_requestsPendingQueue.size()+")");
            }

            if (getTrustAllSSLCertificates())
            {
                this.disableSSLCertificateValidation();
            }

            // Run all interceptors
            ClientInterceptor[] interceptors = getInterceptors();
            // Interceptors run before the URI is read, so they can prepare the request; a false
            // from any of them aborts the send with the subclass's exception, and the finally
            // block still frees the queue slot.
            if (null != interceptors)
            {
                for (ClientInterceptor interceptor : interceptors)
                {
                    if (!interceptor.handleRequest(request))
                    {
                        throw createException("Interceptor failed: " + interceptor);
                    }
                }
            }

            // Read once per call: every retry goes to this same default URI, while the failover
            // URI is re-read after each failure.
            String uri = getDefaultUri();

            WebServiceMessageCallback requestCallback = (null == requestCallbackGenerator) ? null : requestCallbackGenerator.apply(request);
            WebServiceMessageCallback responseCallback = (null == responseCallbackGenerator) ? null : responseCallbackGenerator.apply(request);

            // Resets this thread's retry budget, so each call starts with the full timeoutRetries
            // count.
            m_retriesLeft.set(timeoutRetries);
            int i = 0;
            while (true)
            {
                long nCurrentStart = System.currentTimeMillis();

                long durationMs = nCurrentStart -startTime;
                // Elapsed time is measured from the first attempt, so a request retrying past 10 s
                // is offered as the slow item; such an item has no failure reason, which
                // getAndClearSlowRequestData logs as a warning.
                if(durationMs > TimeUnit.SECONDS.toMillis(10))
                {
                    if (m_slowRequestItem.get() == null)
                    {
                        m_slowRequestItem.compareAndSet(null, pendingRequest);
                    }
                }

                try
                {
                    // When this call returns, the loop exits; every exception is caught below, so
                    // the only ways out of the loop are a response, a successful failover, or a
                    // thrown exception.
                    response = m_serviceOperations.marshalSendAndReceive(uri, request, requestCallback, responseCallback);
                    loggerPerf.debug("Sent: " + requestInfo);
                    if (i > 0)
                    {
                        logger.error("success after retry attempt " + i);
                    }
                    break;
                }
                catch (final Exception e)
                {
                    // Logs the full exception only on attempts 0, 30, 60 and so on, so an endless
                    // retry loop does not flood the log.
                    if (i == 0 || i % 30 == 0)
                    {
                        logger.error(e.getMessage(), e);
                    }

                    String failoverUri = getFailoverUri();
                    // With a failover configured, each failure of the default URI is followed at
                    // once by a single failover attempt. Only the failover's exception decides
                    // whether to retry, and a retry starts again at the default URI.
                    if (failoverUri != null)
                    {
                        try
                        {
                            _logFailDefault(e, uri, failoverUri);
                            // Restarts the attempt clock so handleTimeout measures only the
                            // failover call when applying its 280 s limit.
                            nCurrentStart = System.currentTimeMillis();
                            response = m_failoverServiceOperations.marshalSendAndReceive(failoverUri, request, requestCallback, responseCallback);
                            break;
                        }
                        catch (Exception e2)
                        {
                            // A timeout with retries left returns true and loops back; exhausted
                            // retries or an attempt over 280 s throw TimeoutException from inside
                            // handleTimeout.
                            if (!handleTimeout(true, e2, nCurrentStart, request))
                            {
                                if (isFailOnError())
                                {
                                    throw this.createException(FAILED_TO_RECEIVE_RESPONSE_FOR + this + " from failover " + failoverUri, e2);
                                }
                                else
                                {
                                    _logFailFailover(e2, failoverUri);

                                    // skip retry if fail to login.
                                    if (Strings.nullToEmpty(e2.getMessage()).contains("Bad Username/Password combination"))
                                    {
                                        throw this.createException("Invalid username/password " + e2.getMessage());
                                    }

                                    try
                                    {
                                        // Fixed one-second pause for non-timeout failures,
                                        // independent of retryDelay.
                                        Thread.sleep(1000L);
                                    }
                                    catch (InterruptedException ie)
                                    {
                                        // Restores the interrupt flag before converting the
                                        // interruption into the client exception, so callers up
                                        // the stack can still see it.
                                        Thread.currentThread().interrupt();
                                        throw this.createException("Interrupted while waiting to retry " + failoverUri, ie);
                                    }

                                }
                            }
                        }

                    }// if failoverUri != null
                    else
                    {
                        // Without a failover, the default URI's exception goes straight to the
                        // timeout check; timeouts with retries left loop back through
                        // handleTimeout's own sleep.
                        if (!handleTimeout(false, e, nCurrentStart, request))
                        {
                            if (isFailOnError())
                            {
                                // With fail-on-error set, SOAP faults and transport failures are
                                // thrown at once with different texts; without it they are
                                // retried.
                                if (e instanceof SoapFaultClientException)
                                {
                                    throw this.createException("Received Soap Fault from " + uri + ": " + e.getMessage(), e);
                                }
                                else
                                {
                                    throw this.createException(FAILED_TO_RECEIVE_RESPONSE_FOR + uri, e);
                                }
                            }
                            else
                            {
                                // Convert Java SSL exception into our ClientException
                                if (Strings.nullToEmpty(e.getMessage()).contains("hostname wrong:"))
                                {
                                    throw this.createException("Bad hostname " + e.getMessage());
                                }

                                logger.error( "Failed to receive response for " + request.getHeader().getServiceType() + "." + request.getHeader().getMethodName() + " from " + uri + ", ERROR:" + e.getMessage());

                                // skip retry if fail to login.
                                if (Strings.nullToEmpty(e.getMessage()).contains("Bad Username/Password combination"))
                                {
                                    logger.error(e.getMessage(), e);
                                    throw this.createException("Invalid username/password " + e.getMessage());
                                }

                                try
                                {
                                    Thread.sleep(1000L);
                                }
                                catch (InterruptedException ie)
                                {
                                    Thread.currentThread().interrupt();
                                    throw this.createException("Interrupted while waiting to retry " + uri, ie);
                                }

                            }
                        } // if ! handleTimeout
                    } // default uri
                } //catch
                // Counts attempts for the periodic log and the "success after retry" message; it
                // does not limit retries.
                i++;
            }

            // Reached only with a response in hand; a reply carrying a fault is turned into an
            // exception or, for the listed service names, resent.
            MessageFault fault = response.getFault();
            if (fault != null)
            {
                int errorCode = fault.getErrorCode();
                String errorMsg = fault.getErrorMessage();

                String unknownString = "Unknown Service Type";
                // Takes the trimmed text after the "Unknown Service Type" marker; for example a
                // message ending in "Unknown Service Type  X " gives "X". With no marker,
                // serviceAbsent stays "" and matches no constant.
                int index = errorMsg.indexOf(unknownString);
                String serviceAbsent = "";
                if (index != -1)
                {
                    serviceAbsent = errorMsg.substring(index + unknownString.length());
                    serviceAbsent = serviceAbsent.trim();
                }
                // The URI is appended to the message used by every exception below, but only after
                // the service-type text has been extracted.
                errorMsg = errorMsg + " " + uri;
                boolean replacementFound = false;
                String dataservice = "";
                // serviceAbsent equals the constant's name exactly, so replaceAll turns it into
                // that constant's replacement.
                if (serviceAbsent.equals(IncompatibleService.SIERRA.getName()))
                {
                    dataservice = serviceAbsent.replaceAll(IncompatibleService.SIERRA.getName(), IncompatibleService.SIERRA.getReplacement());
                    replacementFound = true;
                }
                if (serviceAbsent.equals(IncompatibleService.SIERRA_RO.getName()))
                {
                    dataservice = serviceAbsent.replaceAll(IncompatibleService.SIERRA_RO.getName(), IncompatibleService.SIERRA_RO.getReplacement());
                    replacementFound = true;
                }

                if (replacementFound)
                {
                    // Rewrites the body's service_type and resends recursively inside this try.
                    // The outer request keeps its queue slot while the resend takes a second one,
                    // and the resend's own trace start and finish calls run within this call.
                    request.getBody().setString("service_type", dataservice);
                    return sendRequest(request);
                }

                // Codes of 300 and above first get a chance at a subclass-specific exception; a
                // null result, or any lower code, falls through to MessageException.
                if (errorCode >= 300)
                {
                    // Attempt to create a class specific service exception.
                    RuntimeException e = createServiceException(response, errorCode, errorMsg);
                    if (e != null)
                    {
                        throw e;
                    }
                }

                // When the response carries a remote stack trace, it is attached to a synthetic
                // ClientException cause so the server-side frames appear in the local exception.
                StackTraceElement[] stackTrace = MessageUtils.stackTraceFrom(response);
                if (stackTrace != null)
                {
                    Throwable cause = new ClientException("Remote exception");
                    cause.setStackTrace(stackTrace);

                    throw new MessageException(errorCode, errorMsg, cause);
                }

                throw new MessageException(errorCode, errorMsg);
            }
        }
        finally
        {
            if (trace != null)
            {
                trace.finished();
            }

            
            // Covers the whole call, including retries, sleeps and any recursive resend.
            long duration = (System.currentTimeMillis() - startTime);

            if (logger.isDebugEnabled())
            {
                logger.debug("Request: " + (request.getHeader().getMethodName()) + " took " + duration + " ms. Pending request count: " + m_requestsPendingQueue.size());
            }
            if (loggerPerf.isDebugEnabled()) // can't know if we failed or not
            {
                loggerPerf.debug(request.getHeader().getServiceType() + ":" + request.getHeader().getMethodName() + ":" + request.getHeader().getOrigin().callerId().or("") + ":" + request.getHeader().getSequenceId() + ":" + duration);
            }

            // Removal is by identity, since PendingRequestItem does not override equals, so only
            // this call's own entry is removed.
            if (!m_requestsPendingQueue.remove(pendingRequest))
            {
                logger.error("Error removing pending request.  " + request.getHeader().getMethodName() + " not in ClientSupport");
            }
        }

        // A _generatedId in the response body is handed to the header factory for later headers;
        // with the shared default factory this affects every client using it.
        String generatedOriginId = response.getBody().getString("_generatedId", null);
        if (generatedOriginId != null)
        {
            /* set the return session-id to the current session */
            m_messageHeaderFactory.useOriginId(generatedOriginId);
        }
        return response;
    }

    private void _logFailDefault(final Exception e, final String uri, final String failoverUri)
    {
        logger.error("Failed to receive response for " + this + " from " + uri + ", ERROR: " + e.getMessage() + "... attempting to use failover service at " + failoverUri);
    }

    private void _logFailFailover(final Exception e, final String uri)
    {
        logger.error("Failed to receive response from failover for " + this + " from " + uri + ", ERROR:" + e.getMessage());
    }

    /**
     * test request for timeout exceptions
     *
     * @param e - exception to test
     * @param reqTime
     * @return true if exception indicates the connection has timed out.
     */
    private boolean isTimeoutException(final Exception e, final long reqTime)
    {

        // Counts as a timeout when the exception, or its direct cause, is a
        // SocketTimeoutException. Message text is checked only for WebServiceIOException.
        boolean isTimeoutExp = false;
        isTimeoutExp = (e instanceof SocketTimeoutException);

        // test for wrapped exceptions
        isTimeoutExp = isTimeoutExp || (e.getCause() instanceof SocketTimeoutException);

        // also check the message text
        if (!isTimeoutExp && (e instanceof WebServiceIOException))
        {

            String msg = e.getMessage();
            msg = (msg == null) ? "" : msg;

            isTimeoutExp = isTimeoutExp || msg.contains("Service Temporarily Unavailable");
            isTimeoutExp = isTimeoutExp || msg.contains(SocketTimeoutException.class.getName());

            // "Proxy Error" counts only for attempts longer than 280000 ms (280 s); handleTimeout
            // throws TimeoutException for any such attempt.
            if (reqTime > 280000L && msg.contains("Proxy Error"))
            {
                isTimeoutExp = true;
            }
        }
        return isTimeoutExp;
    }

    /**
     * handle timeout exception, retrying as appropriate
     *
     * @param isFailOver is this failover? appropriate warning log
     * @param e - the exception to handle
     * @param nStartTime start time - for testing duration of timeout
     * @return true if we should retry the operation again.
     */
    private boolean handleTimeout(final boolean isFailOver, final Exception e, final long nStartTime, final Message request)
    {
        // Returns false for non-timeouts so the caller applies its own failure handling. For
        // timeouts it either sleeps and returns true, or throws. Example with timeoutRetries 2:
        // the first two timeouts each sleep and lower the count to 1, then 0; the third throws,
        // giving three timed-out attempts in total.
        boolean cont = true;

        long reqTime = System.currentTimeMillis() - nStartTime;
        if (isTimeoutException(e, reqTime))
        {
            String msg = isFailOver ? "failover url: " : "url: ";
            // The URI named in the message is re-read here rather than passed in, so it reflects
            // the supplier's current value.
            msg += (isFailOver) ? getFailoverUri() : getDefaultUri();

            if (m_retriesLeft.get() > 0)
            {
                // Even with retries left, a single attempt that ran over 280 s ends the call at
                // once instead of being retried.
                if (reqTime > 280000L)
                {
                    logger.error("Request timed out:" + request);
                    throw new com.taltalix.service.TimeoutException("Service Temporarily Unavailable (" + msg + "), Request timed out", e);
                }

                // catch timeouts without throwing - client retrying after delay
                logger.info("timed out; sleeping for " + retryDelay
                        + " ms before retrying " + e.getMessage());

                try
                {
                    Thread.sleep(retryDelay);
                }
                catch (InterruptedException ie)
                {
                    Thread.currentThread().interrupt();
                    throw createException("Interrupted while waiting to retry " + msg, ie);
                }
                catch (Exception ignore)
                {
                }
                // Only timeouts spend this budget; other failures retried by sendRequest do not
                // touch it.
                m_retriesLeft.set(m_retriesLeft.get() - 1);
            }
            else
            {
                // Logs only the exception object, with no stack trace, before failing with a
                // message telling callers not to retry immediately.
                logger.error(e);
                throw new com.taltalix.service.TimeoutException("Service Temporarily Unavailable ("
                        + msg
                        + "), do not retry immediately", e);
            }

        }
        else
        {
            cont = false;
        }
        return cont;
    }

    /**
     * Counts requests in flight across all client instances, since the queue is static.
     */
    public static int getPendingCount()
    {
        return m_requestsPendingQueue.size();
    }

    public static int getMaxPendingCount()
    {
        return m_maxPendingRequests;
    }

    public boolean isSlowRequest()
    {
        return m_slowRequestItem.get() != null;
    }

    /**
     * Returns null when nothing is recorded. Otherwise builds an HTML-style report from the
     * failure reason (if any), the method name, the time elapsed since the request started
     * (measured now, not when it was recorded) and the current pending list, then empties the slot
     * so the next slow request can be captured.
     */
    public String getAndClearSlowRequestData()
    {
        PendingRequestItem slowItem = m_slowRequestItem.get();
        if (slowItem == null)
        {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        if(slowItem.getFailureReason() != null)
        {
           stringBuilder.append(slowItem.getFailureReason());
        }
        else
        {
            logger.warn("Not a cause of this problem, but we received a null slowItem.getFailureReason()");
        }
         stringBuilder.append("<br>").
                append(slowItem.getRequest().getHeader().getMethodName()).
                append(" took ").
                append(appendSeconds(System.currentTimeMillis() - slowItem.getStartTime())).
                append(dumpPendingRequests());
        m_slowRequestItem.set(null);
        return stringBuilder.toString();
    }

    /**
     * The reason is set on the item even when another item already holds the slot, in which case
     * this item is not stored.
     */
    private void setSlowRequestItem(PendingRequestItem pri, String failure)
    {
        pri.setFailureReason(failure);
        m_slowRequestItem.compareAndSet(null, pri);
    }

    private void logPendingRequests(Level level)
    {
        // Converts the log4j Level into a Priority with the same numeric value, so the enabled
        // check and the log call use one threshold.
        Priority logPriority = Priority.toPriority(level.toInt());
        if (logger.isEnabledFor(logPriority))
        {
            String message = dumpPendingRequests();
            logger.log(logPriority,message);
        }
    }

    /**
     * Numbers entries from 1 in queue order; each line ends with the "<br>" that appendSeconds
     * adds. ArrayBlockingQueue's iterator is weakly consistent, so requests added or removed
     * meanwhile may or may not appear.
     */
    private String dumpPendingRequests()
    {
        StringBuilder logMessage = new StringBuilder();
        int i = 1;
        logMessage.append("Pending dataservice requests <br>");
        long currentTime = System.currentTimeMillis();
        for (PendingRequestItem pri : m_requestsPendingQueue)
        {
            logMessage.append("\t").append(i++).append(") ").append(pri.getRequest().getHeader().getMethodName()).append(" Wait time: ").append(appendSeconds(currentTime - pri.getStartTime()));
        }
        return logMessage.toString();
    }

    private String appendSeconds( long lMilliseconds )
    {
        // Durations over 60000 ms are shown in minutes, others in seconds, with up to three
        // decimals. For example 90000 gives "1.5 minutes<br>", 60000 gives "60 seconds<br>", and
        // 1234 gives "1.234 seconds<br>".
        DecimalFormat df = new DecimalFormat("#,###.###");
        if( lMilliseconds > 60000)
        {
            return df.format(lMilliseconds/60000.0) + " minutes<br>";
        }
        return df.format(lMilliseconds/1000.0) + " seconds<br>";

    }


    /**
     * Inner class that pairs a request with its start time in milliseconds, plus an optional
     * failure reason shown in the slow-request report; identity equality lets each sendRequest
     * remove only its own entry.
     */
    private class PendingRequestItem
    {
        final Message request;
        final long startTime;
        String failureReason;

        PendingRequestItem(Message request, long startTime)
        {
            this.request = request;
            this.startTime = startTime;
        }

        Message getRequest()
        {
            return request;
        }

        long getStartTime()
        {
            return startTime;
        }

        void setFailureReason(String s)
        {
            failureReason = s;
        }

        String getFailureReason()
        {
            return failureReason;
        }
    }

    /**
     * Configure client for use with Summit devices.
     *
     * @param uri Base of URL to contact: e.g., https://203.0.113.22/
     */
    public void pointToSummit(String uri, int connTimeout, int readTimeout)
    {
        // Same as the four-argument form with autoUpdatePassword false, discarding the returned
        // interceptor.
        pointToSummit(uri, connTimeout, readTimeout, false);
    }

    public ClientPwTimeInterceptor pointToSummit(String uri, int connTimeout, int readTimeout,
                                                 boolean autoUpdatePassword)
    {
        // One network-access interceptor, set to port 2000, is shared by the TimeClient and this
        // client.
        ClientNetworkAccessInterceptor networkAccessInterceptor = new ClientNetworkAccessInterceptor();
        networkAccessInterceptor.setPort(2000);

        // The TimeClient gets the same URI and timeouts, no timeout retries, fail-on-error and the
        // accept-all certificate setting; the password interceptor uses it.
        TimeClient timeClient = new TimeClient();
        timeClient.setDefaultUri(uri);
        timeClient.setTimeouts(connTimeout, readTimeout);
        timeClient.setTimeoutRetries(0);
        timeClient.setFailOnError(true);
        timeClient.setInterceptors(new ClientInterceptor[]{networkAccessInterceptor});
        timeClient.setTrustAllSSLCertificates(true);

        ClientPwTimeInterceptor passwordInterceptor = new ClientPwTimeInterceptor();
        passwordInterceptor.setUsername("sierra001");
        passwordInterceptor.setTimeClient(timeClient);
        passwordInterceptor.setAutoUpdatePassword(autoUpdatePassword);
        passwordInterceptor.setFailOnNoPassword(true);

        // This client gets the same URI and timeouts, no timeout retries and fail-on-error. Its
        // trust-all flag is not set here, and the interceptors run network access first, then
        // password.
        setDefaultUri(uri);
        setTimeouts(connTimeout, readTimeout);
        setTimeoutRetries(0);
        setFailOnError(true);
        setInterceptors(new ClientInterceptor[]{networkAccessInterceptor, passwordInterceptor});

        // Returned so the caller can adjust the password interceptor after wiring.
        return passwordInterceptor;
    }

    /**
     * Maps a service-type name a server reports as unknown to the name sendRequest resends the
     * request with; matching compares the whole extracted name.
     */
    public enum IncompatibleService
    {
        SIERRA("sierra", "dataservice"),
        SIERRA_RO("sierra-ro", "dataservice_ro");
        private final String name;
        private final String replacement;

        IncompatibleService(String name, String replacement)
        {
            this.name = name;
            this.replacement = replacement;
        }

        public String getName()
        {
            return name;
        }

        public String getReplacement()
        {
            return replacement;
        }
    }


    /**
     * Drains every queued entry into one comma-separated string, logs it and returns it; an empty
     * queue gives "". Entries are removed as they are read, so each appears in only one call.
     */
    private String _getLastRequestInfo()
    {
        StringBuilder sb = new StringBuilder();
        String s ;
        boolean bFirst = true;
        while( (s = m_qRequestToLog.poll()) != null)
        {
            if(  ! bFirst)
            {
                sb.append(",");
            }

            sb.append(s);
            bFirst = false;
        }
        logger.info( "Last info = " +  sb.toString());
        return sb.toString();
    }

    /**
     * Keeps the context's supported cipher suites, not just its default-enabled ones, minus any
     * whose names contain "_DHE_" or "_DH_". Because the underscore must sit directly before the
     * D, a name containing "_ECDHE_" or "_ECDH_" is kept.
     */
    private static SSLSocketFactory getDHlessSocketFactory(SSLContext context) {
        String[] excludedCiphers = { "_DHE_", "_DH_" };

        SSLParameters params = context.getSupportedSSLParameters();

        List<String> enabledCiphers = new ArrayList<String>();
        for(String cipher: params.getCipherSuites()) {
            boolean exclude = false;
            // Stops scanning the patterns at the first match.
            for(int i = 0; i < excludedCiphers.length && !exclude; i++) {
                exclude = cipher.contains(excludedCiphers[i]);
            }
            if(!exclude)
                enabledCiphers.add(cipher);
        }

        String[] cArray = new String[enabledCiphers.size()];
        enabledCiphers.toArray(cArray);
        // Passes the remaining suite names, with the context's own factory, to
        // SocketFactoryWithoutDH.
        return new SocketFactoryWithoutDH(context.getSocketFactory(), cArray);
    }
}
