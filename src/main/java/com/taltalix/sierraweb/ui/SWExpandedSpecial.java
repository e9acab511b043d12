package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixFieldNumber;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.RecordElement;
import com.taltalix.text.SpField;
import com.taltalix.text.Validator;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel showing each subfield of a special field as a labelled value
 */
public class SWExpandedSpecial extends SWContentPanel {
	List<String> labelIds = new ArrayList<String>();
	
	public SWExpandedSpecial() {
		this.setLayout(new GridLayout(0,3,10,5));
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.setAlignmentX(LEFT_ALIGNMENT);
		this.setAlignmentY(TOP_ALIGNMENT);
	}
	
	@Override
	public boolean isExpanded() {
		return true;
	}
	
	
	private SWSingleValueField addValueToField(RecordElement element, List<SWSingleValueField> prevValues, 
			   List<JLabel> labels, int addPos, String rawValue, String formattedValue, boolean enabled, 
			   MouseListener mouseListener, FocusListener focusListener) {
		boolean requiresComboBox = false;
		Validator v = element.getValidator();
		if (v != null && v instanceof PopModelValidator &&
				enabled) {
			requiresComboBox = true;
		}
		SWSingleValueField value = null;
		// Is current field/value(s) really different
		// or is text of existing element enough?
		boolean requiresNew = true;
		if (addPos < prevValues.size()) {
			value = prevValues.get(addPos);
			if ((requiresComboBox && value instanceof SWSingleValueComboBoxField) ||
					(!requiresComboBox && value instanceof SWSingleValueTextField)) {
				// Either both should use combo or neither should use combo
				requiresNew = false;
				value.setElement(element, rawValue, formattedValue);
			}
		}
		if (requiresNew) {
			// create a new value component and row for this position
			if (requiresComboBox) {
				value = new SWSingleValueComboBoxField(element, rawValue, formattedValue);
			} else {
				value = new SWSingleValueTextField(element, rawValue, formattedValue);
			}
			JPanel row = new JPanel(new BorderLayout());
			AjaxSwingProperties.setClientProperty(row, "cssClass", "expanded-single-field_"+addPos);
			row.add(labels.get(addPos), BorderLayout.BEFORE_LINE_BEGINS);
			row.add(value.asComponent(), BorderLayout.CENTER);
			if (addPos < prevValues.size()) {
				remove(addPos);
				add(row, addPos);
			} else {
				add(row);
			}
			if (mouseListener != null) {
				value.asComponent().addMouseListener(mouseListener);
			}
			if (focusListener != null) {
				value.asComponent().addFocusListener(focusListener);
			}
		}
		value.asComponent().setEnabled(enabled);
		value.asComponent().setBorder(BorderFactory.createLineBorder(Color.lightGray));
		return value;
	}
	
	@Override
	public void replaceVarField(VarField varField, SWRecordFieldListener recordFieldListener, MouseListener mouseListener, FocusListener focusListener) {
		List<String> newRawLabels = new ArrayList<String>();
		List<SWSingleValueField> newValues = new ArrayList<SWSingleValueField>();
		this.labelIds = new ArrayList<String>();
		Boolean editable =  null;
		Font userEditorFont = optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);
		JLabel l = new JLabel();
		l.setFont(userEditorFont);
		
		int labelWidth = 0;
		List<JLabel> labels = new ArrayList<JLabel>();
		Enumeration<RecordElement> children = varField.getSubfields().children();
		while (children.hasMoreElements()) {
			RecordElement e = children.nextElement();
			if (e instanceof SpField) {
				String rawContent = FieldUtils.getFormattedContent(e);
				String formattedContent = formatChildContent(e, rawContent);
				editable = e.isEditable();
				int pos = newValues.size();
				SWSingleValueField value = addValueToField(e, this.getValues(), labels, pos, rawContent, formattedContent, editable, mouseListener, focusListener);
				newValues.add(value);
			} else if (e instanceof FixFieldNumber) {
				FixFieldNumber fldNum = (FixFieldNumber)e;
				newRawLabels.add(fldNum.getText());
				JLabel label = new JLabel(fldNum.getLabel());
				if (userEditorFont != null) {
					label.setFont(userEditorFont);
				}
				int newLabelWidth = new Double(label.getPreferredSize().getWidth()).intValue()+2;
				if (newLabelWidth > labelWidth) {
					labelWidth = newLabelWidth;
				}
				labels.add(label);
				if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
					this.labelIds.add(NameUtils.getComponentName(label));
				}
			}
		}

		// Force each label to have same width
		for (JLabel label : labels) {
			Dimension d = l.getPreferredSize();
			label.setMinimumSize(new Dimension(labelWidth, d.height));
			label.setMaximumSize(new Dimension(labelWidth, d.height));
			label.setPreferredSize(new Dimension(labelWidth, d.height));
			label.invalidate();
		}
		// remove rows beyond the new value count
		int count = this.getValues().size();
		int pos = newValues.size();
		if (pos < count) {
			for (int i = pos; i < count; i++) {
				SWSingleValueField value = this.getValues().get(i);
				removeUIListenersFromValue(value);
				Component c = this.getComponent(pos);

				this.remove(c);
			}
		}
		this.setRawLabels(newRawLabels);
		this.setValues(newValues);
		this.setLabelIds(labelIds);
	}

	// Each value starts after 0x02 and ends at the next 0x01 or the end of
	// the text. Only enabled values take the new text.
	@Override
	public void setText(String text) {
		int pos = 0;
		int count = this.getValues().size();
		for (int i = 0; i < count; i++) {
			SWSingleValueField value = this.getValues().get(i);
			pos = text.indexOf(2, pos);
			if (pos != -1) {
				pos++;
				value.getRawText();
				int valueEndPos = text.indexOf(1, pos);
				if (valueEndPos < 0) {
					valueEndPos = text.length();
				}
				String newRaw = text.substring(pos, valueEndPos);
				pos = valueEndPos+1;
				if (value.asComponent().isEnabled()) {
					value.setText(newRaw);
					value.setRawText(newRaw);
				}
				value.asComponent().setFont(optionscache.getInstance().getFont(OptionKey.EDITOR_FONT));
			} else {
				break;
			}
		}
	}

	@Override
	public String getText() {
		StringBuilder result = new StringBuilder();
		int count = this.getValues().size();
		for (int i = 0; i < count; i++) {
			result.append(this.getRawLabels().get(i));
			result.append('\u0002');
			result.append(this.getTextAt(i));
			result.append('\u0001');
		}
		return result.toString();
	}

	@Override
	public Map<String, String> getExpandedText() {
		Map<String, String> result = new HashMap<String, String>();
		int count = this.getValues().size();
		for (int i = 0; i < count; i++) {
			String label = this.getRawLabels().get(i);
			result.put(label, this.getTextAt(i));
		}
		return result;
	}

	public RecordElement getFocusedElement() {
		List<SWSingleValueField> values = getValues();
		int count = values.size();
		for (int i = 0; i < count; i++) {
			SWSingleValueField value = values.get(i);
			if (value.isFocused()) {
				return value.getElement();
			}
		}
		return null;
	}
}
