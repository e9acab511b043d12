package com.taltalix.facetlookup;

/**
 * Interface for facet type dto object.
 */
public interface FacetTypeDTO {

	/**
	 * Retrieve default name.  Translated to calling code, if necessary.
	 * 
	 * @return String default name.
	 */
	public String getDefaultName();
		
	/**
	 * Whether the facet is set to display in Encore.
	 * 
	 * @return boolean True to display.
	 */
	public boolean isDisplayed();

	/**
	 * Whether facet list is expanded at initial presentation.
	 * 
	 * @return boolean True to expand.
	 */
	public boolean isExpanded();

	/**
	 * Get default display order.
	 * 
	 * @return int Order.
	 */
	public int getDefaultOrder();

	/**
	 * Get customized display order.
	 * 
	 * @return int Order.
	 */
	public int getCustomizedOrder();
	
	/**
	 * Whether custom name should displayed.
	 * 
	 * @return boolean True to display.
	 */
	public boolean isCustomized();
}
