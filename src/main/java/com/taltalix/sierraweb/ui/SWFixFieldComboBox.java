package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;
import com.taltalix.sierraweb.ui.skin.SWComboBox;

import java.awt.Graphics;
import java.util.List;

public class SWFixFieldComboBox extends SWComboBox {

	
	private boolean isSystemGenerated;
	private List<SelectableItem> items;
	private boolean editableField; // colors are applied in paint only when true
	
	public SWFixFieldComboBox() {}
	
	public SWFixFieldComboBox(List<SelectableItem> items, String code, boolean isEditable){
		super(items);
		this.items = items;
		checkSystemGenerated(code);	
		editableField = isEditable;
	}	
	
	/**
	 * Uses the first item whose code matches: true when its label contains "DUE". With no match
	 * the previous value stays. items is null after the no-arg constructor until setAllItems is
	 * called.
	 */
	/**
	 * Whether the fixed field behind the box can be edited (as given at construction).
	 */
	public boolean isEditableFixField() {
		return editableField;
	}

	public void checkSystemGenerated(String code){
		for(SelectableItem si: items){
			if(si.getCode().equals(code)){
				isSystemGenerated = si.getLabel().contains("DUE");
				return;	
			}
		}		
	}
	
	// overridden so that the items used by checkSystemGenerated stay
	// in sync with the items set on SWComboBox
	public void setAllItems(List<SelectableItem> items){
		super.setAllItems(items);
		this.items = items;
	}
	
	@Override
	public void paint(Graphics graphics) {
		// Colors are set after painting, so they show on the next paint. A background already set
		// to the invalid color is left as is, and non-editable fields are not recolored here.
		super.paint(graphics);
		// keep the system colors while editing the record
		if (editableField)
			if(isSystemGenerated){
				setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_SYSTEM_COLOR));
				setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_SYSTEM_BGCOLOR));
			}else if(!getBackground().equals(optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_BGCOLOR))){
				setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_COLOR));
				setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR));
			}
		AppContext.colorizeBackground(this);
		
	}
}
