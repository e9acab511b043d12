package com.taltalix.core;

/**
 * PopModelProviders provide Code/Description pairs. 
 * They can be bound to PopComboBoxes.
 *
 */
public interface PopModelProvider {

	/**
	 * Returns a PopModel containing the CODE/DESCRIPTION pairs. 
	 */
	PopModel getPopModel();

	/**
	 * Whether the vendor PopModel is used.
	 */
	boolean isUseVendorPopModel();

	/**
	 * Which entry in the model is selected?
	 */
	int getSelectedIndex();

}
