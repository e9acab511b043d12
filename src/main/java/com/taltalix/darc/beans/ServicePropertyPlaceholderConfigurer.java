package com.taltalix.darc.beans;

import com.taltalix.darc.ServiceGroupManager;
import com.taltalix.darc.ServiceParam;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Implementation of the Spring {@link PropertyPlaceholderConfigurer} that will
 * allow for placeholder evaluation to catch service parameters loaded from a
 * {@link ServiceGroupManager}.
 *
 * @see com.taltalix.darc.beans.ServiceFactoryBean
 * @see com.taltalix.darc.beans.ServiceUrlFactoryBean
 * @see PropertyPlaceholderConfigurer
 */
public class ServicePropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	private BeanFactory m_beanFactory;
	private String m_sManagerName;
	private String m_sService;
	private String m_sPrefix;
	private Map<String,String> m_paramMappings;
  
	public ServicePropertyPlaceholderConfigurer() {
		super();
		// Allow use of convention to infer bean name.
		setManagerName( "serviceGroupManager" );
	}

	public String getManagerName() {
		return m_sManagerName;
	}
	/**
	 * Specifies the name of the bean to look up during property placeholder
	 * resolution.  By default this will be assigned <em>serviceGroupManager</em>
	 * by convention.
	 * @param sManagerName
	 */
	public void setManagerName( String sManagerName ) {
		this.m_sManagerName = sManagerName;
	}
	public String getService() {
		return m_sService;
	}
	/**
	 * Set the name of the service to get param values for.
	 * @param sService
	 */
	public void setService( String sService ) {
		this.m_sService = sService;
	}
	public String getPrefix() {
		return m_sPrefix;
	}
	/**
	 * Set the prefix for the property names; useful for
	 * creation of "namespaces".
	 *
	 * @param sPrefix the prefix to set
	 */
	public void setPrefix( String sPrefix ) {
		this.m_sPrefix = sPrefix;
	}
	/**
	 * @return the paramMappings
	 */
	public Map<String, String> getParamMappings() {
		return m_paramMappings;
	}

	/**
	 * Set a map of param names in the darc to param names within the bean def.
	 * Using this will change the displayed property names.
	 * @param paramMappings the paramMappings to set
	 */
	public void setParamMappings(Map<String, String> paramMappings) {
		this.m_paramMappings = paramMappings;
	}

	@Override
	public void setBeanFactory( BeanFactory beanFactory ) {
		super.setBeanFactory( beanFactory );

		// Kept for loadProperties, which looks up the manager bean through it.
		m_beanFactory = beanFactory;
	}

	@Override
	protected void loadProperties( Properties props ) throws IOException {
		// Regular properties load first; darc params put afterwards replace entries with the same
		// key.
		super.loadProperties( props );

		ServiceGroupManager manager = m_beanFactory.getBean( getManagerName(), ServiceGroupManager.class );
		if( manager == null ) {
			return;
		}

		String service = getService();
		if( service == null ) {
			// With no service configured, only the regular properties are available for
			// placeholders.
			return;
		}
		// Get the params and use them in the resolution of the placeholders.
		Map<String,ServiceParam> params = manager.getParamsByServiceType( service );
		Map<String,String> paramMappings = this.getParamMappings();
		// A null params map adds nothing.
		if ( params != null ) {
			StringBuffer nameBuf = new StringBuffer();
			for ( Iterator<String> i = params.keySet().iterator(); i.hasNext(); ) {
				String paramName = i.next();
				ServiceParam param = params.get( paramName );
				if ( param == null ) {
					// Params with no object or no value are skipped, so their placeholders must be
					// resolved from other properties.
					continue;
				}
				String value = param.getParamvalue();
				if ( value == null ) {
					continue;
				}
				
				// One buffer is reused for every param, so it is cleared before each name is
				// built.
				nameBuf.setLength( 0 );
				if ( getPrefix() != null ) {
					nameBuf.append( getPrefix() ).append( '.' );
				}
				
				// Example: prefix "svc" with mapping host to dbHost gives key "svc.dbHost"; an
				// unmapped port gives "svc.port".
				String propName = paramName;
				if ( paramMappings != null && paramMappings.containsKey( paramName ) ) {
					propName = paramMappings.get( paramName );
				}
				nameBuf.append( propName );
				
				props.put( nameBuf.toString(), value );
			}
		}
	}
}
