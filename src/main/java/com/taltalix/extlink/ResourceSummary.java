package com.taltalix.extlink;

/**
 * Represents the attributes of a resource provider sufficient for performing simple updates.
 */
public interface ResourceSummary {

	/**
	 * Gets the id of this object.
	 */
	public int getId();
	
	/**
	 * Gets the sort order of this object.
	 */
	public int getSortOrder();
	
	/**
	 * Gets the name of this object.
	 */
	public String getName();
	
	/**
	 * Gets the description of this object.
	 */
	public String getDescription();
	
	/**
	 * Gets the name of the category of this object.
	 */
	public String getCategoryName();
	
	/**
	 * Returns whether this object is active or not.
	 */
	public boolean isActive();
	
	/**
	 * Returns true if this resource supports direct connect.
	 */
	public boolean isDirectConnect();
	
	/**
	 * Returns true if this resource can be filtered.
	 */
	public boolean isFiltersAllowed();
	
	/**
	 * Returns true if this resource has at least one filter attached.
	 */
	public boolean isHavingFilters();
	
	/**
	 * Returns whether the resource was selected.  This is needed for forms with multiple options.
	 */
	public boolean isSelected();
	
	/**
	 * Gets the score that controls priority of direct connect compared to other linking 
	 * methods.
	 */
	public Integer getDirectConnectPriority();
	
	/**
	 * Gets the affiliation of this object.
	 */
	public String getAffiliation();
	
	/**
	 * Sets the id of this object.
	 */
	public void setId(int id);
	
	/**
	 * Sets the sort order of this object.
	 */
	public void setSortOrder(int sortOrder);
	
	/**
	 * Sets the name of this object
	 */
	public void setName(String name);
	
	/**
	 * Sets the name of the category of this object.
	 */
	public void setCategoryName(String categoryName);
	
	/**
	 * Sets the description of this object.
	 */
	public void setDescription(String description);
	
	/**
	 * Sets the active flag of this object.
	 */
	public void setActive(boolean active);
	
	/**
	 * Sets the directConnect flag of this object.
	 */
	public void setDirectConnect(boolean directConnect);

	/**
	 * Sets whether the resource can be filtered.
	 */
	public void setFiltersAllowed(boolean filtersAllowed);
	
	/**
	 * Sets whether the resource has at least one filter attached.
	 */
	public void setHavingFilters(boolean havingFilters);
	
	/**
	 * Sets the score that controls priority of direct connect compared to other linking 
	 * methods.
	 */
	public void setDirectConnectPriority(Integer directConnectPriority);
	
	/**
	 * Sets the affiliation of this object.
	 */
	public void setAffiliation(String affiliation);
	
	/**
	 * Sets the selected property.  This is needed for forms with multiple options.
	 */
	public void setSelected(boolean selected);
}
