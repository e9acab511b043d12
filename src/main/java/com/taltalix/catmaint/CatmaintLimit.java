package com.taltalix.catmaint;

import java.util.Collection;
import java.util.Date;

/**
 * The filter passed to CatmaintManager queries. getConditionCodes holds CatmaintCondition ids, as
 * returned by getId.
 */
public interface CatmaintLimit {
    /**
     * Return the condition codes used to limit the result set.
     * @return The condition codes of the limit.
     */
    public Collection<Integer> getConditionCodes();
    public Collection<String> getFunctions();
    public Collection<String> getLocations();
    public Collection<String> getUsers();
    public Collection<Integer> getGroups();
    public Date getStart();
    public Date getEnd();
    public boolean isShowOnlyCatalogDate();
}
