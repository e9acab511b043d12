/*
 * Resolves a service URL once, in the constructor, and returns that same string from every
 * getObject call. The lookup finds the service group for a program and EO group with
 * LookupDARCServiceEO, wraps it in a ServiceGroupManager and asks a ServiceUrlFactoryBean for the
 * named service's URL, while LookupDARCServiceEO's output goes to a stream that drops everything.
 */
package com.taltalix.darc.beans;

import com.taltalix.darc.DarcManager;
import com.taltalix.darc.ServiceGroupManager;
import com.taltalix.server.util.LookupDARCServiceEO;

import java.io.OutputStream;
import java.io.PrintStream;

import org.springframework.beans.factory.FactoryBean;

/**
 * A factory bean that <b>eagerly</b> finds and returns a service URL
 * from a darc instance.
 *
 * @see ServiceUrlFactoryBean
 */
public class EasyServiceUrlFactoryBean implements FactoryBean {

  /**
   * Fixed in the constructor; it may be the delegate's empty default when the service has no host
   * or needed port.
   */
  private final String serviceUrl;
  
  public EasyServiceUrlFactoryBean( final DarcManager darcManager, final String programName,
      final String eoGroup, final String serviceName ) {
    
    //temporarily disable error logging in LookupDARCServiceEO
    final PrintStream defaultPs = LookupDARCServiceEO.getDefaultPrintStream();
    // The print stream setting is static, so output from any other LookupDARCServiceEO user is
    // dropped too until it is restored.
    LookupDARCServiceEO.setDefaultPrintStream( new PrintStream(new NullOutputStream()) );
    
   try {
      this.serviceUrl = initUrl( darcManager, programName, eoGroup, serviceName );
    }
    finally {
      // Runs even when the lookup throws, so the caller's stream is back before the exception
      // leaves the constructor.
      LookupDARCServiceEO.setDefaultPrintStream( defaultPs );
    } 
  }
  
  private String initUrl( final DarcManager darcManager, final String programName,
                                                  final String eoGroup,
                                                  final String serviceName ) {
    
    final LookupDARCServiceEO lookUpEo = new LookupDARCServiceEO( programName, true, eoGroup);
    final String serviceGroupName = lookUpEo.getServiceGroupName();
    final ServiceGroupManager groupManager = new ServiceGroupManager( darcManager, serviceGroupName );
    final ServiceUrlFactoryBean delegate = new ServiceUrlFactoryBean();
    delegate.setService( serviceName );
    delegate.setManager( groupManager );
    return (String) delegate.getObject();
  }

  @Override
  public String getObject() {
    return serviceUrl;
  }

  public Class getObjectType() {
    return String.class;
  }

  public boolean isSingleton() {
    return true;
  }

  private static final class NullOutputStream extends OutputStream {

    @Override
    public void write( final int b ) { /* nothing */ }
    
    @Override
    public void write( final byte[] b, final int off, final int len ) { /* nothing */ }
  }
}
