/*
 * Gives SWPopField a newly created SWComboBoxField in each constructor, passing any model, flag or
 * default index on unchanged.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.core.PopModel;

public class SWPopComboBoxField extends SWPopField {

	public SWPopComboBoxField() {
		// A new combo box is built per instance, so no two fields share one.
		super(new SWComboBoxField());
	}

	public SWPopComboBoxField(PopModel model) {
		super(new SWComboBoxField(), model);
	}

	public SWPopComboBoxField(boolean bEnableEnterOnSelectionChange) {
		super(new SWComboBoxField(), bEnableEnterOnSelectionChange);
	}

	public SWPopComboBoxField(PopModel model, int defaultIndex) {
		super(new SWComboBoxField(), model, defaultIndex);
	}
}
