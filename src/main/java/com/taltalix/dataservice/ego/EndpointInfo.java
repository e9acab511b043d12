/*
 * Mutable bean describing one endpoint: readable service type name, major and minor version,
 * enabled flag, endpoint class name, service class names and method info. MethodGroup builds its
 * owner grouping from the service type and method info held here.
 */
package com.taltalix.dataservice.ego;

import java.util.Collections;
import java.util.List;

public class EndpointInfo {
    private String serviceType; // human readable
    private int majorVersion;
    private int minorVersion;
    private boolean enabled;
    private String endpointClass;
    private List<String> serviceClasses;
    /**
     * Both lists start empty, so a fresh bean can be iterated without a null check.
     */
    private List<ServiceMethodInfo> serviceMethods = Collections.emptyList();

    public EndpointInfo() {
        this.serviceClasses = Collections.emptyList();
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String s) {
        this.serviceType = s;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(int n) {
        this.majorVersion = n;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int n) {
        this.minorVersion = n;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public String getEndpointClass() {
        return endpointClass;
    }

    public void setEndpointClass(String s) {
        this.endpointClass = s;
    }

    public List<String> getServiceClasses() {
        return serviceClasses;
    }

    public void setServiceClasses(List<String> l) {
        // A null argument is stored as an empty list.
        this.serviceClasses = (l != null) ? l : Collections.<String>emptyList();
    }

    public List<ServiceMethodInfo> getServiceMethodInfo() {
        return serviceMethods;
    }

    public void setServiceMethodInfo(List<ServiceMethodInfo> l) {
        // Unlike setServiceClasses, this stores null as given.
        this.serviceMethods = l;
    }

    @Override
    public String toString() {
        return "";
    }

}
