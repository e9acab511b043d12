package com.taltalix.util;

import com.google.common.base.Defaults;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * This class returns a Method object on calling the getMethod method.
 * <br/>
 * The implementation is as follows - When an interface's method is called, the call is passed to a handler that captures the Method.
 * This Method object is saved in a ThreadLocal field. When the request method is called, ie. getMethod here, the Method object
 * is retrieved and returned to the user.
 * <br/>
 * Example:
 * <br/><code><pre>
 * MethodRecorder.getLastMethod(); // returns null (after clearing the threadlocal object)
 * HttpServletRequest servletRequestProxy = MethodRecorder.newInstance(HttpServletRequest.class,ServletRequest.class);
 * servletRequestProxy.getInputStream();
 * MethodRecorder.getLastMethod(); // returns Method object getInputStream
 * MethodRecorder.getLastMethod(); // returns null (after clearing the threadlocal object)
 * servletRequestProxy.getInputStream();
 * servletRequestProxy.getHeader("a");
 * MethodRecorder.getLastMethod(); // returns method object for getHeader(java.lang.String)
 * </pre></code>
 * <br/>
 * Note: More than 1 interface can be passed to the MethodRecorder to get a proxy object.
 * 
 */
public class MethodRecorder<T> {
    private MethodRecorder() {
    }

    /**
     * Shared by all proxies. It keeps no state of its own; everything recorded lives in the
     * thread-local.
     */
    private static final Handler HANDLER = new Handler();
    private static final ThreadLocal<Method> LOCAL = new ThreadLocal<Method>();

    private static class Handler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only the last call per thread is kept; each call overwrites the one before.
            LOCAL.set(method);

            // A null returned for a primitive return type would make the proxy throw
            // NullPointerException, hence the default value.
            final Class rt = method.getReturnType();
            // Primitive return types get their default value, everything else returns null.
            return method.getReturnType().isPrimitive() ? Defaults.defaultValue(rt) : null;
        }
    }

    /**
     * The argument lets a call be written inline: getMethod(proxy.getHeader("a")) runs the proxy
     * call first, then returns getHeader's Method. Reading clears the slot, so a second read
     * returns null.
     */
    public static Method getMethod(final Object ignored) {
        final Method m = LOCAL.get();
        LOCAL.remove();

        return m;
    }
    
    public static Method getLastMethod() {
    	return getMethod(null);
    }

    public static <T> T newInstance(final Class<T> c, Class... interfaces) {
        final ClassLoader cl = Thread.currentThread().getContextClassLoader();
        final List<Class> list = Lists.newArrayList(c);
        if (interfaces != null && interfaces.length > 0) {
            list.addAll(Arrays.asList(interfaces));
        }

        // All classes must be interfaces with no repeats; Proxy rejects either case with
        // IllegalArgumentException. Calls to equals, hashCode and toString are recorded too.
        return (T) Proxy.newProxyInstance(cl, list.toArray(new Class[0]), HANDLER);
    }
}
