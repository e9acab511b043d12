package com.taltalix.dataservice.config;

import com.taltalix.service.ServiceType;
import com.taltalix.util.Lists;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a list of all config file locations specified by service configurations.
 *
 */
public class DataServiceConfigFinder {

    /**
     * Extra locations, appended after all service-derived ones by both finder methods.
     */
    private String[] configLocations;

    //----------Constructors------------

    public DataServiceConfigFinder() {
    }

    //----------Setters------------

    public void setConfigLocations(String[] locations) {
        configLocations = locations;
    }

    /**
     * Finds all configuration locations specified by registered services in the specified
     * properties.  The service config properties are inspected to determine which services
     * were specified.  Based on which services were specified, properties for each service
     * are gathered into a ServiceConfig object.  From this the set of config locations is
     * built.
     */
    public String[] findConfigLocations(Properties props) {
        return findConfigLocations(props, true);
    }

    /**
     * Use findConfigLocations(props) unless otherwise required.  Used by
     * MappingResourceScanner.
     */
    public String[] findConfigLocations(Properties props, boolean useSystemClassLoader) {
        // Find all config properties specified for the given service.
        // All properties for each service are collected in a serviceConfig object.
        // Property keys names are of the form: com.taltalix.service.{serviceName}.{propertyName}.
        //
        Map<String,ServiceConfig> serviceConfigs = new HashMap<String,ServiceConfig>();
        // Writes to stdout. MappingResourceScanner redirects System.out around this call to
        // suppress it.
        System.out.println("Finding config locations");
        // Check if all service config files should be added.
        boolean bLoadAllServices = false;
        // Example: "com.taltalix.service.patron.config.file.2" gives service "patron" and property
        // "config.file.2". The service name cannot contain a dot, but the property name can.
        Pattern servicePtn = Pattern.compile("^com[.]taltalix[.]service[.]([^.]+)[.](.*)");
        for (Iterator propertyNames=props.stringPropertyNames().iterator(); propertyNames.hasNext();) {
            String sPropertyName = propertyNames.next().toString();
            Matcher m = servicePtn.matcher(sPropertyName);
            if ( m.matches() ) {
                String sServiceName = m.group(1);
                String sServiceProp = m.group(2);
                ServiceConfig serviceConfig = serviceConfigs.get(sServiceName);
                if ( serviceConfig == null ) {
                    // One ServiceConfig per service name, created on its first matching key even
                    // if no type is ever set.
                    serviceConfig = new ServiceConfig(useSystemClassLoader);
                    serviceConfigs.put(sServiceName, serviceConfig);
                }
                if ( sServiceProp.equals("type") ) {
                    String sType = props.getProperty(sPropertyName,"");
                    // "all" sets no type on this service. An unknown type name is ignored and
                    // leaves the type null.
                    if ( sType.equals("all") ) {
                        bLoadAllServices = true;
                    } else {
                        ServiceType type = ServiceType.findTypeByName(sType);
                        if ( type != null ) {
                            serviceConfig.setServiceType(type);
                        }
                    }
                } else if ( sServiceProp.startsWith("config.file") ) {
                    String s = props.getProperty(sPropertyName,"");
                    if ( s.length() > 0) {
                        serviceConfig.addConfigLocation(s);
                    }
                }
            }
        }

        // Add dao config file information for all services.
        if ( bLoadAllServices ) {
            // One config per accepted ServiceType not already configured, keyed "<typeName>Service".
            // A service already stored under that key is kept, together with its config.file entries.
            for ( ServiceType type : ServiceType.values() ) {
        		if (!isAcceptedType(type))
        			continue;
                boolean bFound = false;
                for ( ServiceConfig serviceConfig : serviceConfigs.values() ) {
                    if ( serviceConfig.getServiceType() != null &&
                            serviceConfig.getServiceType().equals(type)) {
                        bFound = true;
                        break;
                    }
                }
                if ( bFound )
                    continue;
                ServiceConfig serviceConfig = serviceConfigs.get(type.getName() + "Service");
                if ( serviceConfig == null ) {
                    serviceConfig = new ServiceConfig(useSystemClassLoader);
                    serviceConfigs.put(type.getName() + "Service",serviceConfig);
                }
                if ( serviceConfig.getServiceType() == null )
                    serviceConfig.setServiceType(type);
            }
        }

        // Create set of all dao config locations.
        // It is a LinkedHashSet for configLocation order stability
        // (so the entries appear first to last in order of first insertion).
        //
        Set<String> allConfigLocations = new LinkedHashSet<String>();
        // Always the first entry. The LinkedHashSet keeps each location at the position of its
        // first insertion.
        allConfigLocations.add("classpath:com/taltalix/dataservice/config/data-config.xml");
        // Add all config locations for each service.
        for (ServiceConfig serviceConfig : serviceConfigs.values()) {
            List<String> daoConfigLocations = serviceConfig.getDaoConfigLocations();
            List<String> clientConfigLocations = serviceConfig.getClientConfigLocations();
            List<String> darcLookupConfigLocations = serviceConfig.getDarcLookupConfigLocations();
            if (daoConfigLocations.isEmpty() && clientConfigLocations.isEmpty() && darcLookupConfigLocations.isEmpty())
        	continue;
            if (!daoConfigLocations.isEmpty())
                allConfigLocations.addAll(daoConfigLocations);
            if (!clientConfigLocations.isEmpty())
                allConfigLocations.addAll(clientConfigLocations);
            if (!darcLookupConfigLocations.isEmpty())
                allConfigLocations.addAll(darcLookupConfigLocations);
        }
        // Add config locations for specific files defined for specific services
        // (not the entire dao).
        for (ServiceConfig serviceConfig : serviceConfigs.values()) {
            // Service-specific files come after all service-wide locations. Duplicates keep their
            // earlier position.
            allConfigLocations.addAll(serviceConfig.getConfigLocations());
        }
        if ( configLocations != null )
        {
            for (int i=0;i<configLocations.length;i++)
            {
                allConfigLocations.add(configLocations[i]);
            }
        }
        // Copy set contents to array and return it.
        String[] configArray = new String[allConfigLocations.size()];
        return allConfigLocations.toArray(configArray);
    }

    /**
     * Hook for subclasses to filter types when "all" is requested. By default every type is
     * accepted.
     */
    protected boolean isAcceptedType(ServiceType type)
    {
        return true;
    }

    /**
     * Builds locations for exactly the given types, in the order given. Unlike
     * findConfigLocations, it does not put data-config.xml first.
     */
    public String[] findByServiceTypes(boolean ignoredFlag, ServiceType... types) {
        // Create service configs
        //
        List<ServiceConfig> serviceConfigs = Lists.newArrayList();
        boolean bLoadAllServices = true;
        // Check if all service config files should be added.
        if ( bLoadAllServices ) {
            for ( ServiceType type : types ) {
                ServiceConfig serviceConfig = new ServiceConfig(false);
                serviceConfig.setServiceType(type);
                serviceConfigs.add(serviceConfig);
            }
        }

        // Create set of all dao config locations.
        // It is a LinkedHashSet for configLocation order stability
        // (so the entries appear first to last in order of first insertion).
        //
        Set<String> allConfigLocations = new LinkedHashSet<String>();
        // Add all config locations for each service.
        for (ServiceConfig serviceConfig : serviceConfigs) {
            List<String> daoConfigLocations = serviceConfig.getDaoConfigLocations();
            List<String> clientConfigLocations = serviceConfig.getClientConfigLocations();
            List<String> darcLookupConfigLocations = serviceConfig.getDarcLookupConfigLocations();
            if (daoConfigLocations.isEmpty() && clientConfigLocations.isEmpty() && darcLookupConfigLocations.isEmpty())
                continue;
            if (!daoConfigLocations.isEmpty())
                allConfigLocations.addAll(daoConfigLocations);
            if (!clientConfigLocations.isEmpty())
                allConfigLocations.addAll(clientConfigLocations);
            if (!darcLookupConfigLocations.isEmpty())
                allConfigLocations.addAll(darcLookupConfigLocations);
        }
        // Add config locations for specific files defined for specific services
        // (not the entire dao).
        for (ServiceConfig serviceConfig : serviceConfigs) {
            allConfigLocations.addAll(serviceConfig.getConfigLocations());
        }
        if ( configLocations != null )
        {
            for (int i=0;i<configLocations.length;i++)
            {
                allConfigLocations.add(configLocations[i]);
            }
        }
        // Copy set contents to array and return it.
        String[] configArray = new String[allConfigLocations.size()];
        return allConfigLocations.toArray(configArray);
    }
}
