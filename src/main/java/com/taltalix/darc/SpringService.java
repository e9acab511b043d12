/*
 * Loads a Spring application context from a classpath XML file at construction and hands out beans
 * by name. A null path keeps the default path, and the context gets a JVM shutdown hook so it
 * closes when the VM exits.
 */
package com.taltalix.darc;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringService {

	private ApplicationContext appContext = null;
	private String appContextPath = "com/taltalix/applicationContext.xml";
	
	public SpringService( String appContextPath ) throws BeansException{
		if( appContextPath != null ) this.appContextPath = appContextPath;
		// appContext is still null here, so each new instance always builds its own context.
		if( appContext == null ) initialize();
	}
	
	public void initialize() throws BeansException{
		System.out.println("open " + appContextPath );
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext( appContextPath );
		context.refresh();
		context.registerShutdownHook();
		appContext = ( ApplicationContext ) context;
		System.out.println("appContext = " + appContext );
	}
	
	public Object findBeanByName( String name ){
		System.out.println("Loading bean " + name );
		// Guards against use when appContext was never set; getBean itself throws for an unknown
		// name.
		if ( appContext == null ) throw new RuntimeException( "appContext was not initialized correctly" );
		Object bean = appContext.getBean( name );
		return bean;
	}
	
	public ApplicationContext getApplicationContext(){
		return appContext;
	}
}
