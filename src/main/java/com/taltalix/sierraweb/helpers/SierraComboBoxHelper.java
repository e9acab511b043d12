/*
 * Connects pop models to two kinds of combo box behind SierraComboBox. A PopComboBox takes the
 * model directly. Any other box is cast to SWComboBox and filled with SelectableItem lists built
 * from the model's entries. Reading the selection follows the same split: for an SWPopComboBox the
 * entry is taken from the selected item, and anything else gives null.
 */
package com.taltalix.sierraweb.helpers;

import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.core.VendorPopModel;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SelectableItem;
import com.taltalix.sierraweb.ui.SierraComboBox;
import com.taltalix.sierraweb.ui.skin.SWComboBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SierraComboBoxHelper {
	public static void setPopModel(SierraComboBox comboBox, PopModel model) {
		// Defaults to a leading blank item and index -1; a PopComboBox ignores includeEmpty.
		setPopModel(comboBox,model,true, -1);
	}
	
	public static void setPopModel(SierraComboBox comboBox, PopModel model, boolean includeEmpty, int index) {
		// Anything that is not a PopComboBox must be an SWComboBox, or the cast throws.
		if (comboBox instanceof PopComboBox) {
			((PopComboBox)comboBox).setPopModel(model, index);
		}
		else { // SWPopComboBox
			((SWComboBox)comboBox).setAllItems(SierraComboBoxHelper.getItemsFromModel(model, includeEmpty));
			// With includeEmpty the blank item sits at index 0, so model entry n is at index n+1.
			comboBox.getComponent().setSelectedIndex(index);
		}
	}
	
	public static List<SelectableItem> getItemsFromModel(PopModel popModel, boolean includeEmpty) {
		List<SelectableItem> items = new ArrayList<SelectableItem>();
		if(includeEmpty) items.add(new SelectableItem("",""));
		// A VendorPopModel's entries are read from its cached model.
		if(popModel instanceof VendorPopModel)
			popModel = ((VendorPopModel)popModel).getCachedPopModel();
		Iterator iter = popModel.iterator();
		while (iter.hasNext()) {
			PopModel.Entry entry = (PopModel.Entry) iter.next();
			// Code "A1" with description "Alpha" gives label "A1 Alpha"; the entry is kept so
			// getSelectedEntry can return it.
			items.add(new SelectableItem(entry.getCode(),String.format("%s %s", entry.getCode(), entry.getDescription()), entry,entry.getDescription()));
		}
		
		return items;
	}

	/**
	 * The text a combo box shows for an item: its label ("code description" for items made from
	 * a pop model), or its code when it has no label.
	 */
	public static String getComboItemText(SelectableItem item) {
		String label = item.getLabel();
		return (label != null && label.length() > 0) ? label : item.getCode();
	}

	public static PopModel.Entry getSelectedEntry(SierraComboBox comboBox) {
		if (comboBox instanceof PopComboBox) {
			return ((PopComboBox)comboBox).getSelectedEntry();
		}
		else if (comboBox instanceof SWPopComboBox) {// SWPopComboBox
			Object item = ((SWPopComboBox)comboBox).getSelectedItem();
			// Items without a PopModel.Entry, such as the blank item, fall through to null.
			if (item instanceof SelectableItem && 
				((SelectableItem)item).getEntry() instanceof PopModel.Entry) {
				return (PopModel.Entry) ((SelectableItem)item).getEntry();
			}
		}
		return null;
	}
}
