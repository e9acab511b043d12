/*
 * Shows the subfields of a variable field as one row of overwrite text fields and keeps them in
 * step when a new field is loaded. replaceVarField walks the subfields, reusing the value
 * components already on the panel by position and creating and wiring new ones only where there
 * are too few. It then removes components left over from a longer earlier field. New fields are
 * linked so arrow-style moves reach the previous or next enabled field, and Enter in any of them
 * calls every registered enter listener. setText slices one string across the values by their
 * expected lengths, and getText concatenates them back.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordElement;
import com.taltalix.text.SpField;
import com.taltalix.text.VarField;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class SWCollapsedSpecial extends SWContentPanel {

	/**
	 * When false, replaceVarField appends one extra enabled blank field after the subfields.
	 */
	private boolean bounded = false;
	private List<ActionListener> enterListeners;

	public SWCollapsedSpecial() {
		super();
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
		noTabbing();
		enterListeners = new ArrayList<ActionListener>();
	}

	public SWCollapsedSpecial setBounded(boolean bounded) {
		this.bounded = bounded;
		return this;
	}

	@Override
	public boolean isExpanded() {
		// Always reports the collapsed form.
		return false;
	}

	public void addEnterListener(ActionListener listener) {
		enterListeners.add(listener);
	}

	// Ignores all labels
	private SWSingleValueField addValueToField(
			RecordElement element,
			List<SWSingleValueField> prevValues,
			List<SWSingleValueField> newValues,
			List<JLabel> labels,
			int addPos,
			String rawValue,
			String formattedValue,
			boolean enabled,
			MouseListener mouseListener,
			FocusListener focusListener) {

		SWSingleValueField value = null;
		// A position past the end of the earlier values needs a new component; any other position
		// reuses the existing one and only receives the new element and text.
		if(addPos >= prevValues.size()) {
			SWSingleValueOverwriteTextField newValue =
					new SWSingleValueOverwriteTextField(element, rawValue, formattedValue);
			newValue.asSWOverwriteTextField().setEnteredFieldListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Each listener receives a null event.
					for(ActionListener listener : enterListeners) {
						listener.actionPerformed(null);	
					}
				}
			});

			// The first field has no predecessor, so it gets no backward links.
			if(addPos > 0) {
				newValue.asSWOverwriteTextField().setPrevFieldListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						SWSingleValueField fld = getPrevEnabled(addPos);
						if(fld != null && fld instanceof SWSingleValueOverwriteTextField) {
							((SWSingleValueOverwriteTextField)fld).asSWOverwriteTextField().focusOnLastComponent();
						}
					}
				});
				newValue.asSWOverwriteTextField().setBlankPrevFieldListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						SWSingleValueField fld = getPrevEnabled(addPos);
						if(fld != null && fld instanceof SWSingleValueOverwriteTextField) {
							((SWSingleValueOverwriteTextField)fld).asSWOverwriteTextField().focusAndBlankLastComponent();
						}			
					}
				});
				// newValues holds the fields already placed in this pass, so the field before this
				// one is given a forward link to the next enabled field after it.
				final SWSingleValueField prevValue = newValues.get(addPos-1);
				if(prevValue instanceof SWSingleValueOverwriteTextField) {
					((SWSingleValueOverwriteTextField)prevValue).asSWOverwriteTextField().setNextFieldListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							SWSingleValueField fld = getNextEnabled(addPos-1);
							if(fld != null && fld instanceof SWSingleValueOverwriteTextField) {
								((SWSingleValueOverwriteTextField)fld).asSWOverwriteTextField().focusOnFirstComponent();
							}
						}
					});
				}
			}
			value = newValue;
			// Only new components are added to the panel and given the mouse and focus listeners;
			// reused ones already carry them.
			add(value.asComponent());
			if(mouseListener != null) { value.asComponent().addMouseListener(mouseListener); }
			if(focusListener != null) { value.asComponent().addFocusListener(focusListener); }
		} else {
			value = prevValues.get(addPos);
			value.setElement(element, rawValue, formattedValue);
		}
		// Applied on both paths so reused fields also pick up the new enabled state.
		value.asComponent().setEnabled(enabled);
		value.asComponent().setBorder(BorderFactory.createEmptyBorder());
		return value;
	}

	@Override
	public void replaceVarField(VarField varField,
			SWRecordFieldListener fieldListener,
			MouseListener mouseListener,
			FocusListener focusListener) {

		List<String> newRawLabels = new ArrayList<String>();
		List<SWSingleValueField> newValues = new ArrayList<SWSingleValueField>();

		Boolean editable = null;
		Enumeration<RecordElement> children = varField.getSubfields().children();
		while(children.hasMoreElements()) {
			RecordElement e = children.nextElement();
			// Only SpField children become values; each one's position is the count of values
			// placed so far.
			if(e instanceof SpField) {
				String raw = FieldUtils.getFormattedContent(e);
				String formatted = formatChildContent(e, raw);
				editable = e.isEditable();
				int pos = newValues.size();
				SWSingleValueField value = addValueToField(e, getValues(), newValues, null, pos, raw, formatted, editable, mouseListener, focusListener);
				newValues.add(value);
			}
		}
		if(!bounded) {
			int pos = newValues.size();
			SWSingleValueField value = addValueToField(null, getValues(), newValues, null, pos, " ", " ", true, mouseListener, focusListener);
			newValues.add(value);
		}
		int count = getValues().size();
		int pos = newValues.size();
		// Extra components from a longer earlier field are removed at the same index each time,
		// because each removal shifts the rest down: with 6 earlier values and 4 new ones, the
		// component at index 4 is removed twice. This relies on the panel's components lining up
		// with the values list.
		if(pos < count) {
			for(int i = pos; i < count; i++) {
				SWSingleValueField value = getValues().get(i);
				removeUIListenersFromValue(value);
				Component c = getComponent(pos);
				remove(c);
			}
		}
		// No labels are gathered in this form, so the raw label list is set empty.
		setRawLabels(newRawLabels);
		setValues(newValues);
	}

	@Override
	public void setText(String text) {
		int pos = 0;
		int count = getValues().size();
		for(int i = 0; i < count; i++) {
			SWSingleValueField value = getValues().get(i);
			int expectedLen = value.getExpectedLength();
			// A value with expected length 0 takes the rest of the text.
			if(expectedLen == 0) { expectedLen = text.length(); }
			int valueEndPos = pos+expectedLen;
			// Clipped to the text end: with lengths 3 and 0 and text "ABCDEFG", the first value
			// gets "ABC" and the second gets "DEFG".
			if(valueEndPos > text.length()) { valueEndPos = text.length(); }
			String newRaw = text.substring(pos, valueEndPos);
			pos = valueEndPos;
			// A disabled value still uses up its slice of the text but is left unchanged.
			if(value.asComponent().isEnabled()) {
				value.setText(newRaw); // formatted raw text, might be different.
				value.setRawText(newRaw);
			}
			// Stops once the text is used up, leaving any later values as they were.
			if(pos >= text.length()) { break; }
		}
	}

	/**
	 * Assumes no labels.
	 */
	@Override
	public String getText() {
		StringBuilder result = new StringBuilder();
		int count = getValues().size();
		for(int i = 0; i < count; i++) {
			result.append(getTextAt(i));
		}
		return result.toString();
	}

	/**
	 * No labels
	 */
	@Override
	public Map<String, String> getExpandedText() {
		Map<String, String> result = new HashMap<String, String>();
		int count = getValues().size();
		for(int i = 0; i < count; i++) {
			// Every entry uses the same empty key, so each put replaces the one before and the map
			// ends with at most one entry, the last value's text.
			String label = "";
			result.put(label, getTextAt(i));
		}
		return result;
	}

	//TODO Need to handle different parts of the same field and leaving field out totally...
	protected void noTabbing() {
		setFocusTraversalPolicyProvider(true);
		setFocusTraversalPolicy(new FocusTraversalPolicy() {
			// First, last and default all point to the first enabled field, and after/before
			// return null, so focus traversal does not move between the fields.
			public Component getFirstComponent(Container aContainer) {
				return getFirstComponentToFocus();
			}
			public Component getLastComponent(Container aContainer) {
				return getFirstComponentToFocus();
			}
			public Component getComponentAfter(Container aContainer, Component aComponent) {
				return null;
			}
			public Component getComponentBefore(Container aContainer, Component aComponent) {
				return null;
			}
			public Component getDefaultComponent(Container aContainer) {
				return getFirstComponentToFocus();
			}
		});
	}

	private Component getFirstComponentToFocus() {
		Component c = null;
		int numComponents = getComponentCount();
		// Delegates to the first enabled overwrite field; if there is none, it returns the last
		// component checked, or null when the panel is empty.
		for(int i = 0; i < numComponents; i++) {
			c = getComponent(i);
			if(c instanceof SWOverwriteTextField && c.isEnabled()) {
				return ((SWOverwriteTextField)c).getFirstComponentToFocus();
			}
		}
		return c;
	}

}
