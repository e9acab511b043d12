/*
 * Read-only, typed access to the parameter map of one service type within a group. The static
 * factory asks a ServiceGroupManager for the map and keeps it with the type; each getter looks a
 * ServiceParamNameConstant up by its name and converts the string value. A null constant or a
 * missing parameter gives the caller's default, and an unparsable int or boolean is logged and
 * also falls back to the default.
 */
package com.taltalix.darc;

import com.taltalix.darc.service.data.ServiceParamNameConstant;
import com.taltalix.darc.service.data.ServiceTypeConstant;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Wraps the Map&lt;String,ServiceParam&gt; that is returned from locations like:<br/>
 *   ServiceGroupManager.getParamsByServiceType(...)<br/>
 *   DarcManager.getParamsByServiceType(...)
 * <p/>
 * This class provides type-safe access to all underlying parameters based on the well-known
 * name constants in {@link com.taltalix.darc.service.data.ServiceParamNameConstant } and the {@link com.taltalix.darc.service.data.ServiceTypeConstant}
 * used to create the instance.
 *
 */

public class ServiceParameterMap
{
  // fields
  static final Logger               logger    = Logger.getLogger( ServiceParameterMap.class );
  /**
   * Kept only to label error messages and to answer getServiceType.
   */
  private final ServiceTypeConstant serviceType;
  private final Map<String, ServiceParam>   paramMap;

  /*-------------------------------------------------------------------------
  *  Creation
  *-------------------------------------------------------------------------*/

  /**
   * Obtain the Map of parameters for the specified Service Type and construct a
   * ServiceParameterMap from it.
   *
   * @param serviceMgr Manages the service group used to retrieve parameters.
   * @param serviceType identifies the service used to look-up the parameters.
   */
  public static ServiceParameterMap getParamsByServiceType(ServiceGroupManager serviceMgr, ServiceTypeConstant serviceType)
  {
    Map<String,ServiceParam> paramMap = serviceMgr.getParamsByServiceType(serviceType );
    return new ServiceParameterMap( serviceType, paramMap );
  }


  /*-------------------------------------------------------------------------
   *  Construction
   *-------------------------------------------------------------------------*/

  private ServiceParameterMap(ServiceTypeConstant serviceType, Map<String,ServiceParam> paramMap )
  {
    this.serviceType = serviceType;
    // Wraps the map as a read-only view without copying, so changes made through the original map
    // still show; a null map throws NullPointerException here.
    this.paramMap = Collections.unmodifiableMap( paramMap );
  }


  /*-------------------------------------------------------------------------
   * Public Elements
   *-------------------------------------------------------------------------*/

  public ServiceTypeConstant getServiceType()
  {
    return serviceType;
  }

  public boolean hasValueFor( ServiceParamNameConstant nameConstant )
  {
    // True even when the parameter exists with a null value.
    return nameConstant != null && paramMap.containsKey(nameConstant.getName() );
  }

  public String getStringValue( ServiceParamNameConstant nameConstant )
  {
    // Null default, so missing and null-valued parameters look the same to the caller.
    return getStringValue( nameConstant, null );
  }

  public String getStringValue( ServiceParamNameConstant nameConstant, String defaultVal )
  {
    if ( nameConstant != null )
    {
      ServiceParam param = paramMap.get( nameConstant.getName() );
      if ( param != null )
      {
        // A present parameter returns its value as is, even null, instead of the default.
        return param.getParamvalue();
      }
    }
    return defaultVal;
  }
  
  public int getIntValue( ServiceParamNameConstant nameConstant, int defaultVal )
  {
    if ( nameConstant != null )
    {
      ServiceParam param = paramMap.get( nameConstant.getName() );
      if ( param != null )
      {
        String val = param.getParamvalue();
        try
        {
          // Strict decimal parse: 42 gives 42, while 4.2, an empty or null value, surrounding
          // spaces or a number beyond int range throws, is logged and falls back to defaultVal.
          return Integer.parseInt(val);
        }
        catch ( Exception e )
        {
          // Doubled single quotes are MessageFormat's escape for a literal quote around the
          // parameter name.
          String pattern = "ServiceParameterMap: {0} value for parameter ''{1}'' is not an int: {2}";
          String msg = MessageFormat.format(pattern, this.serviceType, nameConstant, val);
          logger.error(msg);
        }
      }
    }
    return defaultVal;
  }
  
  public boolean getBooleanValue( ServiceParamNameConstant nameConstant, boolean defaultVal )
  {
    if ( nameConstant != null )
    {
      ServiceParam param = paramMap.get( nameConstant.getName() );
      if ( param != null )
      {
        String val = param.getParamvalue();
        try
        {
          // Only true or false in any letter case are accepted: TRUE gives true, while yes, 1 or
          // null reach the throw below, get logged and return defaultVal. The check is needed
          // because Boolean.parseBoolean alone would read any other text as false.
          if ( "true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val) )
          {
            return Boolean.parseBoolean(val);
          }
          throw new IllegalArgumentException(val);
        }
        catch ( Exception e )
        {
          String pattern = "ServiceParameterMap: {0} value for parameter ''{1}'' is not a boolean: {2}";
          String msg = MessageFormat.format(pattern, this.serviceType, nameConstant, val);
          logger.error(msg);
        }
      }
    }
    return defaultVal;
  }
}
