package com.taltalix.darc.beans;

import com.taltalix.darc.ServiceGroupManager;
import com.taltalix.darc.ServiceParam;
import com.taltalix.darc.service.data.ServiceParamNameConstant;

import java.util.Map;

import org.springframework.beans.factory.FactoryBean;

/**
 * Factory bean meant to simplify getting
 * at service param values.  It could be
 * used to load a value and set it as a
 * JavaBean property during constructor
 * injection, or as a java.util.Properties
 * based replacement during placeholder
 * resolution.
 */
public class ServiceFactoryBean implements FactoryBean {

  private ServiceGroupManager m_manager;
  private String m_sService;
  private String m_sParam;
  private String m_sDefault = ""; // Empty default
  private boolean m_bLenient;

  public ServiceFactoryBean() {
    super();
  }

  public ServiceGroupManager getManager() {
    return m_manager;
  }

  public void setManager( ServiceGroupManager manager ) {
    this.m_manager = manager;
  }

  public String getService() {
    return m_sService;
  }

  public void setService( String service ) {
    this.m_sService = service;
  }

  public String getParam() {
    return m_sParam;
  }

  public void setParam( String param ) {
    this.m_sParam = param;
  }

  /**
   * Provides for a default value in case no param can be loaded
   * @param deflt
   */
  public void setDefault( String deflt ) {
    this.m_sDefault = deflt;
  }

  /**
   * Returns the defaulted value
   * @return the defaulted value
   */
  public String	getDefault() {
    return m_sDefault;
  }

  /**
   * Allows for lenient loading (won't throw an exception if param not found).
   * @param lenient
   */
  public void setLenient( boolean lenient ) {
    this.m_bLenient = lenient;
  }

  /**
   * Only the PORT name triggers int coercion; every other param stays a String.
   */
  private boolean isIntValue() {
    // Unfortunately, there's no class behavior around the param constant so we
    // can only check by name.
    return ServiceParamNameConstant.PORT.matchesName( getParam() );
  }

  /**
   * Returns the param value, or the default when the param is missing or has a null value,
   * converted to Integer for PORT.
   */
  @Override
  public Object getObject() {
    String sValue = null;
    ServiceParam param = null;
    // Make value lookup lenient if configured that way.
    try {
      Map params = getManager().getParamsByServiceType( getService() );
      param = (ServiceParam)params.get( getParam() );
    } catch( RuntimeException e ) {
      // When lenient, any RuntimeException from the lookup leaves param null, so the default is
      // used. This includes a null manager or a null params map.
      if( !m_bLenient ) {
        // Swallow exception if lenient; otherwise, bubble it up.
        throw e;
      }
    }
    if( param != null ) {
      sValue = param.getParamvalue();
    }
    if( sValue == null ) {
      sValue = getDefault();
    }
    // Coerce the value to the correct type based on convention.
    if( isIntValue() ) {
      // We're expecting an int due to our naming convention; try to return one.
      int nValue = 0;
      try {
        // Example: "8080" gives 8080, while "abc" or the empty default gives 0 because parseInt
        // throws.
        nValue = Integer.parseInt( sValue );
      } catch( NumberFormatException e ) {
        // If we can't convert value to an int, return 0 rather than a string.
      }
      return new Integer( nValue );
    }
    return sValue;
  }

  /**
   * The type follows the param name, so setParam must run before the container asks for the type.
   */
  public Class getObjectType() {
    return ( isIntValue() ? Integer.class : String.class );
  }

  public boolean isSingleton() {
    return true;
  }
}
