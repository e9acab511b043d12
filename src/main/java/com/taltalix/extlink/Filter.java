/*
 * Base contract for filters: integer id, name, FilterType and a collection of ResourceSummary
 * resources; subinterfaces add origin, account-unit, scope, service-level or login criteria.
 */
package com.taltalix.extlink;

import java.util.Collection;

// use MillenniumFilter, ExternalFilter or NetworkFilter
public interface Filter {

    public int getId();

    public void setId(int i);

    public String getName();

    public void setName(String name);

    public FilterType getType();

    public void setType(FilterType type);

    public Collection<ResourceSummary> getResources();

    public void setResources(Collection<ResourceSummary> resources);

}
