/*
 * Stores the port number, validity, display order, parent location code and priority shared by
 * location groups. Port number and display order have no setter, so subclasses set them at
 * construction.
 */
package com.taltalix.branch;

/*
* Base LocationGroup implementation.
* see the interface for more information
*/

public abstract class LocationGroupBase implements LocationGroup {

	protected int portNumber;
	protected boolean valid;
	protected int displayOrder;
	protected String parentLocationCode;

	/**
	 * Boxed, and left null until setPriority is called.
	 */
	protected Integer priority;

	/* (non-Javadoc)
	 * @see com.taltalix.branch.LocationGroup#getDisplayOrder()
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.branch.LocationGroup#getParentLocationCode()
	 */
	public String getParentLocationCode() {
		return parentLocationCode;
	}

	public void setParentLocationCode(String parentCode) {
		this.parentLocationCode = parentCode;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean b) {
		valid = b;
	}

	@Override
	public Integer getPriority() {
		return priority;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}
}
