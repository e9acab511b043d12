package com.taltalix.service.message;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.support.RootClassFilter;
import org.springframework.aop.support.StaticMethodMatcherPointcut;

/**
 * Selects methods of BaseMessageEndpoint subclasses for Spring AOP advice. A method must be
 * public, return void and take exactly one MessageContext.
 */
class MessageEndpointPointcut extends StaticMethodMatcherPointcut {

	/*============================================================================================
     * constructors 
     *===========================================================================================*/
    public MessageEndpointPointcut() {
        // Read once, at construction. Only the exact lowercase values "false" or "disabled" turn
        // matching off. An absent property or any other value leaves it on.
        String prop = System.getProperty("com.taltalix.javamelody.monitor_beans");
        this.disabled = "false".equals(prop) || "disabled".equals(prop); 
        if(this.disabled) {
        	// if the monitor_beans property is present with a value of false or disabled, we wrap
        	// the 'void' class, meaning *none* of the endpoints are candidates for being wrapped
            this.classFilter = new RootClassFilter(Void.class);
        } else {
        	// the monitor_beans property is not defined at all or defined with some other value
        	// meaning all endpoint implementations that derive from the base endpoint are candidates
        	this.classFilter = new RootClassFilter(BaseMessageEndpoint.class);
        }
    }

    /*============================================================================================
     * Pointcut interface
     *===========================================================================================*/
    @Override
    public boolean matches(Method method, Class targetClass) {
        // When disabled, every method is rejected regardless of the class filter.
        if(this.disabled) return false;
        Class<?>[] parameterTypes = method.getParameterTypes();
        int modifiers = method.getModifiers();
        // The parameter must be exactly MessageContext. A parameter declared as a subtype or
        // supertype does not match.
        return Modifier.isPublic(modifiers) && 
        	   (method.getReturnType() == void.class) &&
        	   (parameterTypes.length == 1) && (parameterTypes[0] == MessageContext.class);
    }
    @Override
    public ClassFilter getClassFilter() {
        return this.classFilter;
    }

    private final boolean disabled;
    private final ClassFilter classFilter;
}
