/*
 * Binds a DarcManager to one service group name so callers can ask for a service type's parameters
 * without passing the group each time. Both fields are plain mutable references with setters, and
 * the no-argument constructor leaves them null.
 */
package com.taltalix.darc;

import com.taltalix.darc.service.data.ServiceTypeConstant;

import java.util.Map;

public class ServiceGroupManager
{
  private String          m_sGroupName;  // group name of services
  private DarcManager     m_oDarcManager;      // DarcManager


  /*-------------------------------------------------------------------------
   *  Construction
   *-------------------------------------------------------------------------*/

  public ServiceGroupManager( )
  { }

  public ServiceGroupManager( DarcManager oDarcManager, String sGroupName )
  {
    m_oDarcManager = oDarcManager;
    m_sGroupName = sGroupName;
  }


  /*-------------------------------------------------------------------------
   *  Public Facade
   *-------------------------------------------------------------------------*/

  public Map<String, ServiceParam> getParamsByServiceType( ServiceTypeConstant serviceType )
  {
    // Uses whatever group name is current at call time; with no DarcManager set, this throws
    // NullPointerException.
    return m_oDarcManager.getParamsByServiceType( m_sGroupName, serviceType );
  }

  public Map<String, ServiceParam> getParamsByServiceType( String serviceType )
  {
    // Converts the name with ServiceTypeConstant.getByName, then takes the constant overload, so
    // both forms read the same group.
    return getParamsByServiceType( ServiceTypeConstant.getByName( serviceType ) );
  }

  public void setGroupName( String sGroupName )
  {
    // Changing the group affects later lookups only; maps already returned are not touched.
    m_sGroupName = sGroupName;
  }

  public String getGroupName( )
  {
    return m_sGroupName;
  }

  public void setDarcManager( DarcManager oDarcManager )
  {
    m_oDarcManager = oDarcManager;
  }

  public DarcManager getDarcManager( )
  {
    return m_oDarcManager;
  }
}
