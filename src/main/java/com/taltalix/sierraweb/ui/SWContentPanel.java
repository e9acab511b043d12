/*
 * Holds the value components of one field and runs shared behaviour over them: subclasses fill the
 * values and raw labels through replaceVarField. The methods here then drive focus, enabling,
 * listener wiring, masking, text padding and change detection over that same list. clear resets
 * the child components and all three lists together. Text read back from an enabled value is
 * padded or cut to its expected length, while a disabled value gives its raw text. On each paint,
 * a serif editor font from the options cache is reapplied to the values and the labels.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.loginOptions;
import com.taltalix.optionscache;
import com.taltalix.text.FormattedGlyphPainter;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base panel holding the editable values of a field
 */
public abstract class SWContentPanel extends JPanel {
	/**
	 * Ordered value components. Positions in this list are the indexes used by getTextAt,
	 * getPrevEnabled and getNextEnabled.
	 */
	protected List<SWSingleValueField> values = new ArrayList<SWSingleValueField>();

	public abstract boolean isExpanded();
	public abstract void replaceVarField(VarField vf, SWRecordFieldListener recordFieldListener, MouseListener mouseClick, FocusListener focusListener);
	public abstract void setText(String text);
	public abstract String getText();
	public abstract Map<String,String> getExpandedText();

	/**
	 * Raw labels are set by subclasses, one per value. Label ids name the label components that
	 * paint restyles.
	 */
	private List<String> rawLabels = new ArrayList<String>();
	private List<String> labelIds = new ArrayList<String>();
	/**
	 * Colour for disabled text when the panel is made non-editable. When it is null, the default
	 * from a JTextField is used instead.
	 */
	private Color disabledTextColor;

	public SWContentPanel() {
	}

	/**
	 * Also removes every child component, so a subclass must rebuild its rows before any values
	 * show again.
	 */
	public void clear() {
		this.removeAll();
		this.values.clear();
		this.rawLabels.clear();
		this.labelIds.clear();
	}


	public List<SWSingleValueField> getValues() {
		return values;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes by the caller show through
	 * here.
	 */
	public void setValues(List<SWSingleValueField> values) {
		this.values = values;
	}

	/**
	 * Matches only when c is a single-char field held by an overwrite text field value. Any other
	 * pairing, or no containing value, gives null.
	 */
	public SWSingleValueField getValueWith(JComponent c) {
		for (SWSingleValueField value : values) {
			if (value instanceof SWSingleValueOverwriteTextField && c instanceof SWSingleCharField) {
				if (((SWSingleValueOverwriteTextField)value).asSWOverwriteTextField().isChild((SWSingleCharField)c)) {
					return value;
				}
			}
		}
		return null;
	}

	public List<String> getRawLabels() {
		return rawLabels;
	}

	public void setRawLabels(List<String> labels) {
		this.rawLabels = labels;
	}

	public void setLabelIds(List<String> labelIds) {
		this.labelIds = labelIds;
	}

	/**
	 * Applies only to the values present now; values added later need their own listeners.
	 */
	public void addFocusListenerToValues(FocusListener listener) {
		for (SWSingleValueField value: values) {
			value.asComponent().addFocusListener(listener);
		}
	}

	public void addMouseListenerToValues(MouseListener listener) {
		for (SWSingleValueField value: values) {
			value.asComponent().addMouseListener(listener);
		}
	}

	/**
	 * Removes all FocusListener from the specified value
	 * @param value whose FocusListener should be removed
	 */
	protected void removeUIListenersFromValue(SWSingleValueField value) {
		FocusListener[] focusListeners = value.asComponent().getFocusListeners();
		for (FocusListener l:focusListeners) {
			value.asComponent().removeFocusListener(l);
		}
	}

	@Override
	public void requestFocus() {
		this.requestFocusInWindow();
	}

	/**
	 * A panel that is not expanded skips disabled values and focuses the first enabled one. It
	 * returns false when there are no values or none is enabled.
	 */
	@Override
	public boolean requestFocusInWindow() {
		if (values.size() > 0) {
			if (this.isExpanded()) {
				//Expanded panels always focus the first value.
				return values.get(0).asComponent().requestFocusInWindow();
			} else {
				for (SWSingleValueField value: values) {
					if (value.asComponent().isEnabled()) {
						return value.asComponent().requestFocusInWindow();
					}
				}
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Turning editing on never re-enables a value that is already disabled, and turning it off
	 * disables every value. While editable, disabled text is painted in the normal foreground
	 * colour so it reads as ordinary text.
	 */
	public void setEditable(boolean editable) {
		this.setEnabled(editable);
		//A throwaway JTextField supplies the default foreground and
		//disabled text colors.
		JTextField tmp = new JTextField();
		for (SWSingleValueField value : values) {
			if (!editable || editable && !value.asComponent().isEnabled()) {
				value.asComponent().setEnabled(false);
			} else {
				value.asComponent().setEnabled(true);
			}
			if (editable) {
				value.setDisabledTextColor(tmp.getForeground());
			} else {
				if (disabledTextColor == null) {
					value.setDisabledTextColor(tmp.getDisabledTextColor());
				} else {
					value.setDisabledTextColor(disabledTextColor);
				}
			}
		}
	}
	
	/**
	 * When the element has a formatter, each character is replaced by the echo character and the
	 * length is kept, so "1234" becomes four echo characters.
	 */
	protected String formatChildContent(RecordElement e, String childContent) {
		FormattedGlyphPainter.Formatter formatter = RecordConstants.getFormatter(e);
		if (formatter != null) {
			int numChars = childContent.length();
			char[] chars = new char[numChars];
			Arrays.fill(chars, formatter.getEchoCharacter());
			childContent = String.valueOf(chars);
		}
		return childContent;
	}
	
	/**
	 * With an expected length of 5, an enabled value "ab" gives "ab" plus three spaces, and
	 * "abcdefg" gives "abcde". A length of 0 or less leaves the text as typed.
	 */
	protected String getTextAt(int i) {
		SWSingleValueField value = getValues().get(i);
		if (value.asComponent().isEnabled()) {
			int expectedLen = value.getExpectedLength();
			String text = value.getText();
			if (expectedLen > 0) {
				if (text.length() > expectedLen) {
					text = text.substring(0, expectedLen);
				} else {
					while (text.length() < expectedLen) {
						text += " ";
					}
				}
			}
			return text;
		} else {
			return value.getRawText();
		}
	}

	/**
	 * Detects a change by length only, and ignores disabled values. An empty raw text counts as
	 * length 1 once text is present, so raw "" with text "x" is not a change, while raw "abc" with
	 * text "abcd" is.
	 */
	public boolean shouldReload() {
		boolean modified = false;
		int count = getValues().size();
		for (int i = 0; i < count; i++) {
			SWSingleValueField value = getValues().get(i);
			if (value.asComponent().isEnabled()) {
				int expectedLen = value.getRawText().length();
				String text = value.getText();
				if (expectedLen == 0 && text.length() > 0) {
					expectedLen = 1;
				}
				if (text.length() != expectedLen) {
					modified = true;
					break;
				}
			}
		}
		return modified;
	}

	public JComponent getFocusedComponent() {
		List<SWSingleValueField> values = getValues();
		int count = values.size();
		for (int i = 0; i < count; i++) {
			SWSingleValueField value = values.get(i);
			if (value.isFocused()) {
				return value.asComponent();
			}
		}
		return null;
	}

	/**
	 * Searches strictly before pos, nearest first, and pos must not exceed the value count.
	 * Returns null when no earlier value is enabled.
	 */
	public SWSingleValueField getPrevEnabled(int pos) {
		for (int i=pos-1; i>=0; i--) {
			SWSingleValueField fld = values.get(i);
			if (fld.asComponent().isEnabled()) {
				return fld;
			}
		}
		return null;
	}

	/**
	 * Searches strictly after pos and returns null when no later value is enabled.
	 */
	public SWSingleValueField getNextEnabled(int pos) {
		int numValues = values.size();
		for (int i=pos+1; i<numValues; i++) {
			SWSingleValueField fld = values.get(i);
			if (fld.asComponent().isEnabled()) {
				return fld;
			}
		}
		return null;
	}
	
	/**
	 * Writes the element tree to standard output as one class name per line, indenting two spaces
	 * per level.
	 */
	protected void printElement(String indent, RecordElement element) {
		System.out.println(String.format("%s%s", indent, element.getClass().getSimpleName()));
		Enumeration<RecordElement> children = element.children();
		if (children != null) {
			while (children.hasMoreElements()) {
				RecordElement e = children.nextElement();
				printElement(indent + "  ", e);
			}
		}
	}

	public void setDisabledTextColor(Color c) {
		this.disabledTextColor = c;
	}

	/**
	 * Runs on every paint. When the editor font is serif in any letter case, it is pushed to each
	 * value component and each label id through AppContext, and bold is passed when the style is
	 * bold or bold italic.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		loginOptions cache = optionscache.getInstance();
		Font f = cache.getFont(OptionKey.EDITOR_FONT);
		if (f != null) {
			String fontName = f.getName().toLowerCase();
			if (fontName.equals("serif")) {
				for (SWSingleValueField value : values) {
					AppContext.setFont(value.asComponent(), f.getName(),
							Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
									((f.getStyle() == Font.BOLD || f.getStyle() == (Font.ITALIC | Font.BOLD)) ? "Bold" : "Plain"));
				}
				for (String labelId : labelIds) {
					AppContext.setFont(labelId, f.getName(),
							Integer.toString(f.getSize()), f.isItalic() ? "Italic" : "Plain",
									((f.getStyle() == Font.BOLD || f.getStyle() == (Font.ITALIC | Font.BOLD)) ? "Bold" : "Plain"));
				}
			}
		}
	}
}
