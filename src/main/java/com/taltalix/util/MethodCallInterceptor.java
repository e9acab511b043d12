package com.taltalix.util;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Wraps an object in a proxy of its interfaces and lets you intercept method calls.
 * Some uses are<br>
 * <ul>
 * <li>You can validate method arguments</li>
 * <li>You can inspect a method's return value</li>
 * <li>Additional processing after a method execution has completed successfully</li>
 * <li>Additional processing after the wrapped method throws an exception</li>
 * </ul>
 * 
 * Use the factory method MethodCallInterceptor.startConfig(target) to instantiate this class,
 * add interceptors to it and call finishConfig() to get your proxy wrapped object.
 * <p/>
 * DebugInterceptor shows how these interceptors can be created and used.
 */
@java.lang.SuppressWarnings({"rawtypes", "unchecked"})
public class MethodCallInterceptor<T>
{
    private MethodHandler<T> handler = new MethodHandler<T>();
    private ClassLoader classLoader;


    /**
     * Create a new instance of this class for passed object T.
     * 
     * @param target the object to wrap
     * @param cl the ClassLoader for the proxy, or null to use the one of the target's class
     */

    private MethodCallInterceptor(T target, ClassLoader cl)
    {
        this.classLoader = cl;
        handler.target = target;
    }

    
    /**
     * This will return a new instance of a MethodCallInterceptor object for a Java object. The
     * ClassLoader for the object will be used for in the Proxy.newProxyInstance method
     * 
     * @param <T> The type of object to wrap
     * @param target The object to wrap
     * @return MethodCallInterceptor Object ready for configuration in a builder pattern
     */
    public static <T> MethodCallInterceptor<T> startConfig(T target)
    {
        return new MethodCallInterceptor<T>(target, null);
    }

    public static <T> MethodCallInterceptor<T> startConfig(T target, ClassLoader classLoader)
    {
        return new MethodCallInterceptor<T>(target, classLoader);
    }
    
    
    public MethodCallInterceptor<T> addPreInterceptor(Interceptor interceptor)
    {
        handler.preInterceptors.add(interceptor);
        return this;
    }
    
    
    public MethodCallInterceptor<T> addPostInterceptor(PostInterceptor interceptor)
    {
        handler.postInterceptors.add(interceptor);
        return this;
    }
    
    
    public MethodCallInterceptor<T> addThrowableInterceptor(ThrowableInterceptor interceptor)
    {
        handler.throwableInterceptors.add(interceptor);
        return this;
    }
    
    
    public MethodCallInterceptor<T> addPrePostInterceptor(PostInterceptor interceptor)
    {
        // The same instance goes in both lists. The pre phase calls it directly; the post phase
        // calls whatever its setReturnValue returns.
        return addPreInterceptor(interceptor).addPostInterceptor(interceptor);
    }


    public T finishConfig()
    {
        // Uses the target class's loader unless one was given.
        final ClassLoader cl = classLoader == null ? handler.target.getClass().getClassLoader() : classLoader;
        // Proxy implements only the interfaces that the target's own class declares, not those
        // inherited from superclasses, so T must be one of those interface types. A null target
        // fails here with NullPointerException.
        T proxy = (T) Proxy.newProxyInstance(cl, handler.target.getClass().getInterfaces(), handler);
        return proxy;
    }


    /**
     * marker Annotation to indicate if a method argument is allowed to be null
     */
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface nullable {};


    private static class MethodHandler<T> implements InvocationHandler
    {
        private T target;
        /**
         * The proxy keeps these lists, so interceptors added after finishConfig still take effect.
         * Each list runs in insertion order.
         */
        private List<Interceptor> preInterceptors = new ArrayList<Interceptor>();
        private List<PostInterceptor> postInterceptors = new ArrayList<PostInterceptor>();
        private List<ThrowableInterceptor> throwableInterceptors = new ArrayList<ThrowableInterceptor>();


        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            // run the pre interceptors before we execute
            for (Interceptor pre : preInterceptors)
            {
                // Pre interceptors get the same args array that is then passed to the target, so
                // changes to its elements reach the call. An exception here stops the call before
                // the target runs.
                pre.intercept(target, method, args);
            }

            Object ret = null;
            try
            {
                // Only exceptions thrown by the target are caught below. IllegalAccessException
                // and exceptions from post interceptors leave this method as they are.
                ret = method.invoke(target, args);
                for (PostInterceptor post : postInterceptors)
                {
                    // Each call uses the instance that setReturnValue returns, so the registered
                    // interceptor need not hold per-call state.
                    post.setReturnValue(ret).intercept(target, method, args);
                }
                return ret;
            }
            catch(InvocationTargetException t)
            {
                for (ThrowableInterceptor tInt : throwableInterceptors)
                {
                	tInt.setException(t.getCause()).intercept(target, method, args);
                }
                // Callers receive the target's exception wrapped in RuntimeException, even when
                // the interface declares it; getCause returns the original.
                throw new RuntimeException(t.getCause());
            }
        }
    }
    

    /**
     * Sub-interface of Interceptor that allows interceptor
     * to be given an exception info
     */
    public static interface ThrowableInterceptor extends Interceptor
    {
    	/**
    	 * Set new exception.
    	 * @param throwable
    	 * @return interceptor - Interceptor instance with the exception set
    	 */
    	public Interceptor setException(Throwable throwable);

    }
    
    
    
    /**
     * Sub-interface of Interceptor that allows interceptor
     * to be given an return value info
     */
    public static interface PostInterceptor extends Interceptor
    {
    	/**
    	 * Set new return value.
    	 * @param retuValue
    	 * @return interceptor - Interceptor instance with the return value set without effecting the existing one
    	 */
    	public Interceptor setReturnValue(Object retuValue);

    }
    
    
    /**
     * Interceptor to allow processing of the arguments of a method call
     */
    public static interface Interceptor
    {
    	/**
    	 * Provides an opportunity to inspect or modify the arguments passed to the wrapped object
    	 * @param target - the wrapped object
    	 * @param method - method to be called from within the wrapped object
    	 * @param args - arguments passed to the wrapping object, and hence the wrapped object
    	 */
        void intercept(Object target, Method method, Object[] args);
    }
    
    
    /**
     * Interceptor to allow arguments used in the call of the wrapping object
     * to be validated
     */
    public static class NonNullArgumentsValidator implements Interceptor
    {
        private boolean acceptAll = true;
        private Collection<String> includes = Collections.emptyList();
        private Collection<String> excludes = Collections.emptyList();
        
        
        private NonNullArgumentsValidator()
        {
            
        }


        public static NonNullArgumentsValidator checkAllButTheseMethods(Collection<String> excludes)
        {
            final NonNullArgumentsValidator nn = new NonNullArgumentsValidator();
            nn.excludes = excludes;
            return nn;
        }


        public static NonNullArgumentsValidator checkOnlyTheseMethods(Collection<String> includes)
        {
            final NonNullArgumentsValidator nn = new NonNullArgumentsValidator();
            nn.acceptAll = false;
            nn.includes = includes;
            return nn;
        }


        @Override
        public void intercept(Object target, Method method, Object[] args)
        {
            // Matching is by method name only, so every overload of a listed name is included or
            // excluded.
            if (acceptAll && excludes.contains(method.getName()))
                return;
            if (!acceptAll && !includes.contains(method.getName()))
                return;
            
            Annotation[][] anno = method.getParameterAnnotations();
            // Proxy passes null args for methods without parameters.
            if (args == null)
                return;
            for (int i = 0; i < args.length; i++)
            {
                boolean allowNull = false;
                for (Annotation ann: anno[i])
                {
                    if (ann instanceof nullable)
                    {
                        allowNull = true;
                        
                    }
                }
                // When registered as a pre interceptor, a null argument throws before the target
                // is called.
                if (args[i] == null && !allowNull)
                    throw new NullPointerException("argument at position " + i + " is null");
            }
        }
    }


    public static class DebugInterceptor implements PostInterceptor
    {
    	private boolean isPost = false;
    	private Object retValue;
    	private DebugMessageReceiver rev;
    	private String argumentsBeforeInvocation = "";
    	
    	
    	public static <T> T debugObject(T obj) {
    		// Writes to standard output.
    		DebugMessageReceiver dmr = new DebugMessageReceiver() {

				@Override
				public void receive(String message) {
					System.out.println(message);
				}
			};	
			
			return startConfig(obj).addPrePostInterceptor(new DebugInterceptor(dmr)).finishConfig();
		}
    	
    	
    	public static <T> T debugObject(T obj, DebugMessageReceiver dmr) {
			return startConfig(obj).addPrePostInterceptor(new DebugInterceptor(dmr)).finishConfig();
		}
		
    	
		public DebugInterceptor(DebugMessageReceiver rev) {
			this.rev = rev;
		}
		
		
		@Override
		public Interceptor setReturnValue(Object returnValue) {
			// A fresh instance per call keeps the return value out of the registered interceptor,
			// which all calls share.
			DebugInterceptor i = new DebugInterceptor(rev);
			i.isPost = true;
			i.retValue = returnValue;
			return i;
		}

		
		@Override
		public void intercept(Object target, Method method, Object[] args) {
			// Arguments are formatted again in the post phase, so its message shows any changes
			// the call made to the argument objects.
			argumentsBeforeInvocation = Arrays.toString(args);
			if (!isPost)
				rev.receive("--> " + method.getName() + "() was called with arguments: " + argumentsBeforeInvocation);
			else 
				rev.receive("<-- " + method.getName() + "() with arguments" + argumentsBeforeInvocation +
						" returned: " + retValue);
		}
    }
    
    
    public static interface DebugMessageReceiver {
    	
    	public void receive(String message);
    }
    
    
    
}
