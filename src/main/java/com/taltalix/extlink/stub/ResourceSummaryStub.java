/*
 * A serializable, mutable holder for the short form of a resource, implementing the
 * ResourceSummary contract through plain getter and setter pairs. Fields start at their declared
 * defaults: sort order 1, category 0, inactive, unselected, no filters, and a null priority and
 * affiliation. Calls need no set order. Each getter returns what its setter last stored, or the
 * default, except isDirectConnect, which reads an unset flag as false.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.ResourceSummary;

import java.io.Serializable;

public class ResourceSummaryStub implements ResourceSummary, Serializable {
    protected int id;
    protected int sortOrder = 1;
    protected String name;
    protected String description;
    protected int categoryId = 0;
    protected boolean active = false;
    protected boolean filtersAllowed;
    /**
     * Kept as a nullable Boolean so that never set stays distinct from false. Callers see it only
     * through isDirectConnect, which turns null into false.
     */
    protected Boolean directConnect;
    protected boolean selected = false;
    protected String categoryName;
    /**
     * Stays null until set, and getDirectConnectPriority passes null through unchanged, so callers
     * must handle a missing priority.
     */
    protected Integer directConnectPriority = null;
    protected String affiliation = null;
    /**
     * Independent of filtersAllowed: setting one never changes the other.
     */
    protected boolean havingFilters = false;

    /**
     * Takes no arguments, so all starting state comes from the field initialisers above.
     */
    public ResourceSummaryStub() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isFiltersAllowed() {
        return filtersAllowed;
    }

    @Override
    public boolean isDirectConnect() {
        // A summary built without ever calling setDirectConnect takes this null branch and reports
        // false.
        if (directConnect == null)
            return false;
        else
            return directConnect;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public Integer getDirectConnectPriority() {
        return directConnectPriority;
    }

    @Override
    public String getAffiliation() {
        return affiliation;
    }

    @Override
    public boolean isHavingFilters() {
        return havingFilters;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setSortOrder(int x) {
        sortOrder = x;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setFiltersAllowed(boolean filtersAllowed) {
        this.filtersAllowed = filtersAllowed;
    }

    @Override
    public void setDirectConnect(boolean directConnect) {
        // Wrapping the primitive makes the field non-null from now on, so this setter can never
        // bring back the unset state.
        this.directConnect = new Boolean(directConnect);
    }

    @Override
    public void setSelected(boolean s) {
        selected = s;
    }

    @Override
    public void setDirectConnectPriority(Integer directConnectPriority) {
        this.directConnectPriority = directConnectPriority;
    }

    @Override
    public void setAffiliation(String a) {
        affiliation = a;
    }

    @Override
    public void setHavingFilters(boolean sf) {
        havingFilters = sf;
    }
}
