/*
 * Routes an incoming request message to a public method of a wrapped endpoint whose name matches
 * the request's method name. The constructor builds a name-to-method map by reflection. When the
 * target is a JDK dynamic proxy, it also keeps the proxy's invocation handler so that calls pass
 * through it. invoke checks the service type and method name, calls the method, and then checks
 * the response size against configured limits. A CannotCreateTransactionException is retried every
 * 200 ms with no upper bound; other errors are logged and rethrown as MessageException,
 * ServiceException or RuntimeException. The remaining members delegate to the target.
 */
package com.taltalix.service.message;

import com.taltalix.dataservice.config.ServiceConfig;
import com.taltalix.local.SyserrLogger;
import com.taltalix.service.ServiceException;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.marshaller.MarshallerUtils;
import com.taltalix.service.purger.Purger;
import com.taltalix.util.ExceptionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.transaction.CannotCreateTransactionException;

public class MethodMatchingMessageEndpoint implements
        MethodListingMessageEndpoint, DisposableBean {

    /**
     * The wrapped endpoint; every delegating method and every reflective call uses it as the
     * receiver.
     */
    private MessageEndpoint m_target;

    /**
     * Stays null when the target is not a JDK proxy, and invokeMethod then calls the Method
     * directly.
     */
    private InvocationHandler m_invoker;
    /**
     * Maps a method name to a Method; it is filled once in the constructor and only read
     * afterwards.
     */
    private Map<String,Method> m_methodMap;

    /**
     * Set by destroy and read by retrying request threads in shutDownCheck; volatile so those
     * threads see the change.
     */
    private volatile boolean shuttingDown;

    final static Logger logger = Logger.getLogger(MethodMatchingMessageEndpoint.class);
    final static Logger reqLogger = Logger.getLogger("com.taltalix.service.message.Request");
    final static Logger respLogger = Logger.getLogger("com.taltalix.service.message.Response");
    final static Logger errLogger = Logger.getLogger("com.taltalix.service.message.Error");
    final static Logger syserr = SyserrLogger.getInstance();
    
    /**
     * -1 means not yet read from ServiceConfig; the first getter call replaces it with the
     * configured value.
     */
    static int m_nMessageMax = -1;
    static int m_nMessageWarn = -1;

    /**
     * Reads ds_message_max once, defaulting to 40,000,000; later calls return the cached value.
     */
    static int getMessageMax(){
        if(m_nMessageMax == -1)
            m_nMessageMax = ServiceConfig.EOs.getInt("ds_message_max",40000000);
        return m_nMessageMax;
    }
       
    /**
     * Reads ds_message_warn once, defaulting to 2,000,000; responses above it but within the
     * maximum are only logged at info level.
     */
    static int getMessageWarn(){
        if(m_nMessageWarn == -1)
            m_nMessageWarn = ServiceConfig.EOs.getInt("ds_message_warn",2000000);
        return m_nMessageWarn;
    }
    
    /**
     * Invokes methods through the target's proxy handler when there is one, otherwise directly.
     */
    public MethodMatchingMessageEndpoint(MessageEndpoint target, Class targetClass) {
        m_target = target;

        // Proxy.isProxyClass is true only for classes made by java.lang.reflect.Proxy, so the
        // handler lookup below cannot fail on other targets.
        if (Proxy.isProxyClass(m_target.getClass())) {
            try {
            	m_invoker = Proxy.getInvocationHandler(m_target);
            } catch (IllegalArgumentException e) {
            	; // do nothing
            }
        }

        // Built from targetClass, not from m_target.getClass(), so a proxy target still exposes
        // the methods of the class it stands for.
        m_methodMap = createMethodMap(targetClass);

        if(m_invoker == null)
            logger.warn(targetClass.getName() + " will be directly invoked");
    }

    /**
     * Keeps public methods, inherited ones included, that take exactly one MessageContext (or
     * subtype) and return void. If several overloads share a name, the last one getMethods yields
     * wins, and that order is unspecified.
     */
    protected Map<String,Method> createMethodMap(Class targetClass) {

        Map<String,Method> methodMap = new HashMap<String,Method>();

        // For BaseMessageEndpoint subclasses, a method named invoke is left out, so a request
        // cannot name the endpoint's own entry point.
        boolean isBaseEndpoint = BaseMessageEndpoint.class.isAssignableFrom(targetClass);

        Method[] methods = targetClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            Class[] paramTypes = method.getParameterTypes();
            Class returnType = method.getReturnType();

            if (paramTypes.length == 1 &&
                    MessageContext.class.isAssignableFrom(paramTypes[0]) &&
                    returnType == void.class &&
                    !(isBaseEndpoint && method.getName().equals("invoke"))) {

                methodMap.put(method.getName(), method);
            }

        }

        return methodMap;
    }

    protected Method getMethod(String methodName) {
        return m_methodMap.get(methodName);
    }

    /**
     * Returns a new list each call, in the map's unspecified order, so callers cannot change the
     * map.
     */
    public List<Method> listMethods() {
        return new ArrayList<Method>(m_methodMap.values());
    }

    /**
     * Spring calls this on bean disposal; it only raises the flag, and in-flight requests see it
     * on their next connection failure.
     */
    public void destroy() {
        shuttingDown = true;
    }

    public ServiceType getServiceType() {
        return m_target.getServiceType();
    }

    public int getMajorVersion() {
        return m_target.getMajorVersion();
    }

    public int getMinorVersion() {
        return m_target.getMinorVersion();
    }

    public void setServiceParameters(Map<String,String> params) {
        m_target.setServiceParameters(params);
    }

    public List listServices() {
        return m_target.listServices();
    }

	@Override
	public boolean isEnabled() {
		return m_target.isEnabled();
	}

    /**
     * Logs every validation failure under the same "unrecognized request" text before throwing, so
     * the caller gets the specific MessageException.
     */
    private void throwException(MessageException e) {
        errLogger.error("unrecognized request", e);
        throw e;
    }

    public final void invoke(MessageContext context) throws MessageException {
        Message request = context.getRequest();

        if(reqLogger.isDebugEnabled()) {
            reqLogger.debug(request.getHeader().getServiceType() + "." + request.getHeader().getMethodName() + " " + request.getBody());
        }

        ServiceType serviceType = request.getHeader().getServiceType();
        // Code 100 rejects messages meant for another service; code 101 a missing name; code 102 a
        // name absent from the method map.
        if(serviceType != getServiceType())
            throwException(new MessageException(100, "Cannot process messages for " + serviceType + " service!"));

        String methodName = request.getHeader().getMethodName();
        if(methodName == null)
            throwException(new MessageException(101, "Message has no name!"));

        Method method = getMethod(methodName);
        if(method == null)
            throwException(new MessageException(102, "Unknown method name '" + methodName + "' for service " + serviceType.getName()));

        // Counts failed connection attempts; it drives the log throttling in the retry catch
        // below.
        int i = 0;
        while(true)
        {
        	try {
        		// Any exception thrown inside this try, including the size MessageException below,
        		// lands in one of the catch blocks.
        		invokeMethod(method, context);
        		// use response size to restrict service
        		int nSize = MarshallerUtils.stripXMLInvalid(context.getResponse().getBody());
        		// With defaults, a 3,000,000 response logs at info level, while a 50,000,000 one
        		// has its body cleared and fails with code 103. That exception reaches the
        		// Throwable catch and is rethrown unchanged as a MessageException.
        		if(nSize > getMessageMax()){
        			logger.error("SIZE:" + request.getHeader().getServiceType() + "." + methodName + ":" + nSize);
        			// clear body to release memory
                    if(context.getResponse().getBody() instanceof com.taltalix.service.message.MessageBodyImpl)
                        ((MessageBodyImpl)context.getResponse().getBody()).clear();
        			throw new MessageException(103, "Message size is too large, " + request.getHeader().getServiceType() + "." + methodName + ":" + nSize);  
        		}else if(nSize > getMessageWarn()){
        			logger.info("Large Message SIZE:" + request.getHeader().getServiceType() + "." + methodName + ":" + nSize);        			
        		}else{
        			if(logger.isDebugEnabled()) {
        				logger.debug("SIZE:" + request.getHeader().getServiceType() + "." + methodName + ":" + nSize);
        			}
        		}

                if(respLogger.isDebugEnabled()) {
                    respLogger.debug(context.getResponse().getHeader().getServiceType() + "." + context.getResponse().getHeader().getMethodName() + " " + context.getResponse().getBody());
                }

                // Leaves the retry loop only after a successful call that passed the size check.
                break;
        	} catch (CannotCreateTransactionException jdbcException) {
        		// Once destroy has run, this blocks the thread forever instead of retrying.
        		shutDownCheck();
				// Logs the first failure and then every 300th; at 200 ms per attempt, that is
				// about one line a minute while the database stays unreachable.
				if(i == 0)
					syserr.error("Connection failed "+jdbcException.getMessage());
				else if (i % 300 == 0) 
					syserr.error("Connection failed "+jdbcException.getMessage());

				try {
					Thread.currentThread().sleep(200);
				} catch (Exception ignored) {
				}
        		i++;
        		continue;
        	} catch (Throwable t) {
                ExceptionUtils.handleThrowable(t);
                // Strips one InvocationTargetException layer so that logging and type checks see
                // the target's own exception.
                Throwable cause = (t instanceof InvocationTargetException) ? t.getCause() : t;

                logger.error("Error Req = " + request.getHeader().getServiceType() + "." + request.getHeader().getMethodName() + " " + cause.getMessage());

                errLogger.error("Error Req = " + request.getHeader().getServiceType() + "." + request.getHeader().getMethodName() + " " + request.getBody() + " " + cause.getMessage(), cause);

                // Runs before the MessageException check, so a cancelled PostgreSQL query always
                // surfaces as a RuntimeException, even when wrapped in a MessageException.
                handleCancelledQueryException(t);

                if (cause instanceof MessageException)
                    throw (MessageException) cause;

                // Lets the target map its own exceptions; null means no mapping, and the generic
                // code-103 MessageException follows.
                ServiceException serviceEx = translateException(cause);
                if (serviceEx != null) throw serviceEx;

                throw new MessageException(103, "Exception thrown: " + methodName + ": " + cause, cause);
        	}
        }
    }

    /**
     * Reflective invocation wraps exceptions from the target in InvocationTargetException; invoke
     * unwraps them. A connection failure is unwrapped here so that invoke can retry it.
     */
    protected void invokeMethod(Method method, MessageContext context) throws Throwable {
        if (m_invoker != null) {
        	// The handler gets the target as its proxy argument; whatever it throws goes to
        	// invoke's catch blocks as is.
        	m_invoker.invoke(m_target, method, new Object[] {context});
        } else {
        	try {
        		method.invoke(m_target, context);
        	} catch (InvocationTargetException e) {
        		// Without this unwrapping, a connection failure would reach invoke's Throwable
        		// catch and would not be retried.
        		if (e.getCause() instanceof CannotCreateTransactionException)
        			throw e.getCause();
        		throw e;
        	}
        }
    }

    /**
     * Sleeps in a loop that swallows interrupts, so a request thread that hits a connection
     * failure during shutdown never returns.
     */
    private void shutDownCheck() {
    	if (shuttingDown) {
    		logger.info("shutting down message endpoint");
    		while (true)
    		{
    			try {
    				Thread.sleep(Long.MAX_VALUE);
    			} catch (InterruptedException ignored) {
    			}
    		}
    	}
	}

	public ServiceException translateException(Throwable t) {
		return m_target.translateException(t);
	}

    /**
     * Walks the cause chain for at most 50 steps looking for a PSQLException whose message reports
     * a user-requested cancel; on a match, it throws.
     */
    private void handleCancelledQueryException(Throwable t) {
        boolean isCancelledQueryException = false;

        for(int i = 0; i < 50 && t != null; i++)
        {
            // Matches the driver exception by class name, so no compile-time PostgreSQL dependency
            // is needed. The walk does not step past a PSQLException, so one without the phrase
            // ends the search with no match.
            if(t instanceof InvocationTargetException)
            {
                t = ((InvocationTargetException)t).getTargetException();
            }
            else if (t.getClass().getName().equals("org.postgresql.util.PSQLException"))
            {   // now here we are, PSQL exception
                String msg = t.getMessage();
                if(msg != null && msg.contains("canceling statement due to user request"))
                {   // yes, this is it, translate exception
                    isCancelledQueryException = true;
                    break;
                }
            }
            else
            {
                t = t.getCause();
            }
        }

        if(isCancelledQueryException) {
            // Keeps the matched PSQLException as the cause.
            throw new RuntimeException("request cancelled. re-try later", t);
        }
    }

    public void schedulePurges(Purger purger) throws Exception {
        m_target.schedulePurges(purger);
    }
}
