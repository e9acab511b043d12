/*
 * Groups one endpoint's ServiceMethodInfo entries by method owner, keeping the endpoint's service
 * type. newGroups makes one group per EndpointInfo in input order. Callers can read the owner set,
 * one owner's methods, or all methods flattened.
 */
package com.taltalix.dataservice.ego;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups an endpoint's service methods by owner.
 */
public class MethodGroup {
    protected String serviceType;
    /**
     * Keeps duplicates and insertion order within each owner. Owners themselves sit in a
     * hash-based key set, so their order is not insertion order.
     */
    protected ArrayListMultimap<String, ServiceMethodInfo> owner2Methods = ArrayListMultimap.create();

    public MethodGroup(EndpointInfo endpoint ) {
        this.serviceType = endpoint.getServiceType();
        for (ServiceMethodInfo info : endpoint.getServiceMethodInfo()) {
            String owner = info.getMethodOwner();
            owner2Methods.put(owner, info);
        }
    }

    public static List<MethodGroup> newGroups(List<EndpointInfo> endpoints) {
        List<MethodGroup> rv = Lists.newArrayList();
        for (EndpointInfo endpoint : endpoints) {
            rv.add(new MethodGroup(endpoint));
        }
        return rv;
    }

    public String getServiceType() {
        return serviceType;
    }

    public Set<String> getOwners() {
        return Collections.unmodifiableSet(owner2Methods.keySet());
    }

    public List<ServiceMethodInfo> getMethods(String owner) {
        // Guava returns an empty list for an unknown owner. The list is a live view, so changes to
        // it write through to the group.
        return owner2Methods.get(owner);
    }

    public List<ServiceMethodInfo> getAllMethods() {
        List<ServiceMethodInfo> rv = Lists.newArrayList();
        for (String owner : getOwners()) {
            // Methods are concatenated owner by owner in key-set order, so owners may not appear
            // in the order they were added.
            rv.addAll(getMethods(owner));
        }
        return rv;
    }

    /**
     * @deprecated obsolete.
     */
    @Deprecated
    public Map<String, Collection<ServiceMethodInfo>> getServiceMethodMap() {
        return Collections.unmodifiableMap(owner2Methods.asMap());
    }
}
