/*
 * A Spring factory bean that lists every MessageEndpoint bean in the factory and its ancestors and
 * gives each one the parameters configured for its service type. setServiceParams parses property
 * keys into one parameter map per ServiceType, and it must run before getObject reads them. Each
 * type's map is shared by all endpoints of that type.
 */
package com.taltalix.dataservice.beans;

import com.taltalix.service.ServiceType;
import com.taltalix.service.message.MessageEndpoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ListableBeanFactory;

public class EndpointListFactoryBean implements BeanFactoryAware, FactoryBean
{
    private BeanFactory beanFactory;
    /**
     * Repeated setServiceParams calls add or overwrite entries but never remove earlier ones.
     */
    private Map<ServiceType, Map<String, String>> serviceParams = 
        new EnumMap<ServiceType, Map<String, String>>(ServiceType.class);

    public EndpointListFactoryBean()
    {
    }

    public void setServiceParams(Properties props)
    {
        // find all service params in the property set
        // the properties have the form 'com.taltalix.service.{serviceType}.param.{paramName}'
        Pattern servicePtn = Pattern.compile("^com[.]taltalix[.]service[.]([^.]+)[.]param[.](.*)");
        // Its own keys and those of its defaults (the system properties) are scanned.
        for (Iterator i = props.stringPropertyNames().iterator(); i.hasNext();) {
            String sPropertyName = i.next().toString();
            Matcher m = servicePtn.matcher(sPropertyName);
            if (m.matches()) {
                // For "com.taltalix.service.foo.param.a.b" the type name is "foo" and the param name is
                // "a.b". A param name may contain dots or be empty.
                String sServiceType = m.group(1);
                String sParamName = m.group(2);
                ServiceType type = ServiceType.findTypeByName(sServiceType);
                // Names that findTypeByName doesn't resolve to a type are dropped without notice.
                if (type != null) {
                    // store the param under the service type and name
                    Map<String, String> params = serviceParams.get(type);
                    if (params == null) {
                        params = new HashMap<String, String>();
                        serviceParams.put(type, params);
                    }
                    // getProperty also consults the defaults, so a key found only there still gets
                    // its value.
                    String sParamValue = props.getProperty(sPropertyName, "");
                    params.put(sParamName, sParamValue);
                }
            }
        }
    }
    
    public void setBeanFactory(BeanFactory beanFactory)
    {
        this.beanFactory = beanFactory;
    }

    public boolean isSingleton()
    {
        return true;
    }

    public Class getObjectType()
    {
        return List.class;
    }
    
    @Override
    public Object getObject()
    {
        // An immutable empty list is returned when the factory isn't listable or holds no
        // endpoints.
        List<MessageEndpoint> endpoints = Collections.EMPTY_LIST;
        if (beanFactory instanceof ListableBeanFactory) {
            ListableBeanFactory lbf = (ListableBeanFactory)beanFactory;
            Map beans = 
                BeanFactoryUtils.beansOfTypeIncludingAncestors(lbf, MessageEndpoint.class);
            if (!beans.isEmpty()) {
                endpoints = new ArrayList<MessageEndpoint>(beans.values());
                // attach any matching service parameters to each endpoint
                for (MessageEndpoint endpoint : endpoints) {
                    ServiceType type = endpoint.getServiceType();
                    Map<String, String> params = serviceParams.get(type);
                    if (params != null) {
                        // The same map instance goes to every endpoint of the type, so a change
                        // made through one endpoint is seen by the others. Endpoints whose type
                        // has no params are left untouched.
                        endpoint.setServiceParameters(params);
                    }
                }
            }
        }
        return endpoints;
    }
}
