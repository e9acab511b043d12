/*
 * Builds an http or https URL from the host, port, secure port, URL context and secure flag params
 * of one or more services held by a ServiceGroupManager. getObject walks the services in order,
 * lets each later service override only the params it has, and stops once both a host and a plain
 * port are known. The secure flag picks the scheme and which port is used; a missing host or
 * needed port yields the configured default instead.
 */
package com.taltalix.darc.beans;

import com.taltalix.darc.ServiceGroupManager;
import com.taltalix.darc.ServiceParam;
import com.taltalix.darc.service.data.ServiceParamNameConstant;

import java.util.Map;

import org.springframework.beans.factory.FactoryBean;

/**
 * This class resolves the URL for service invocations.
 * 
 * Use setServices with several services represented by a
 * comma-delimited list.
 */
public class ServiceUrlFactoryBean implements FactoryBean {

	protected ServiceGroupManager m_manager;
	private String m_sService;
	private String m_sDefault = "";
	/**
	 * Written by getObject whenever a service has a secure param, so the value stays set for later
	 * calls.
	 */
	protected boolean m_bSecure = false;
    private String[] m_aServices = null;

	public ServiceGroupManager	getManager() {
		return m_manager;
	}
	public void setManager( ServiceGroupManager manager) {
		this.m_manager = manager;
	}
	public String	getService() {
		return m_sService;
	}
	public void setService( String service) {
		this.m_sService = service;
	}
	public String getDefault() {
		return m_sDefault;
	}
	public void setDefault( String deflt) {
		this.m_sDefault = deflt;
	}
    /**
	 * Sets a list of prioritized services to check. Services to construct the
	 * URL can be set using a single comma-delimited property.
	 */
	public void setServices( String sv ) {
        // Entries are not trimmed: "a, b" yields "a" and " b".
        m_aServices = sv.split( "," );
    }
    public String[] getServiceList() {
        return m_aServices;
    }
    @Override
    public Object getObject()  {
		String sHost = null;
		String sPort = null;
		String sSecurePort = null;
		String sUrlContext = null;
        String[] aServices = getServiceList();
        // A list from setServices takes precedence; otherwise only the single service from
        // setService is checked.
        if( aServices == null ) {
            aServices = new String[] { 
                getService() 
            };
        }

        for( String sService : aServices ) {
            Map<String, ServiceParam> params = getManager().getParamsByServiceType( sService );
            ServiceParam param = params.get( ServiceParamNameConstant.HOST.toString() );
            if( param != null ) {
                sHost = param.getParamvalue();
            }
            param = params.get( ServiceParamNameConstant.PORT.toString() );
            if( param != null ) {
                sPort = param.getParamvalue();
            }
            param = params.get( ServiceParamNameConstant.SECURE_PORT.toString() );
            if( param != null ) {
                sSecurePort = param.getParamvalue();
            }
            param = params.get( ServiceParamNameConstant.URLCONTEXT.toString() );
            if( param != null ) {
                sUrlContext = param.getParamvalue();
            }
            param = params.get( ServiceParamNameConstant.SECURE.toString() );
            if( param != null ) {
                String sSecure = param.getParamvalue();
                m_bSecure = Boolean.parseBoolean( sSecure );
            }
            // Example: services "a,b" where a has only host h and b has port 80 give host h from a
            // and port 80 from b; the break tests the plain port even when secure.
            if( sHost != null && sPort != null ) {
                // We have a host and a port; ignore others.
                break;
            }
        }
		// Needs a host plus the port matching the secure flag; otherwise the default is returned,
		// which is "" unless set.
		if ( sHost == null || ( m_bSecure ? sSecurePort == null : sPort == null ) ) {
			return getDefault();
		}

		StringBuffer buf = new StringBuffer();
		if ( m_bSecure ) {
			buf.append( "https://" );
		} else {
			buf.append( "http://" );
		}
		buf.append( sHost );
		buf.append( ':' );
		if ( m_bSecure ) {
			buf.append( sSecurePort );
		} else {
			buf.append( sPort );
		}
		if ( sUrlContext != null ) {
            buf.append( normalizeUrlContext( sUrlContext ) );
		}

		return buf.toString();
	}
	public Class getObjectType() {
		return String.class;
	}
	public boolean isSingleton() {
		return true;
	}
    
    /**
     * Example: context "/app" becomes "/app/message", while "/app/message/" is kept. The exemption
     * tests only the single service name, not the entries from setServices.
     */
    protected String normalizeUrlContext( String sUrlContext ) {
        if( m_sService != null && (
            m_sService.equals( "sierra-rest" ) 
        || m_sService.equals( "solr" )
        ) ) {
            return sUrlContext;
        }

        if( sUrlContext.endsWith( "/message" ) || sUrlContext.endsWith( "/message/" ) ) {
            return sUrlContext;
        }

        return sUrlContext + "/message";
    }
}
