/*
 * Panel that edits an AddressField either as one text field holding the whole value or, when
 * expanded, as a column of read-only label fields beside a column of value fields. Each column is
 * a chain of nested BorderLayout panels. A row panel holds its field at PAGE_START and the next
 * row panel at PAGE_END, so a field's parent has the following row at component index 1.
 * setAddressField rebuilds the rows by position: it reuses existing fields, takes value fields
 * from a spare list before creating new ones, and cuts off surplus rows with a single removeAll.
 * Focus and mouse listeners are stored so that fields created later also receive them.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.optionscache;
import com.taltalix.text.AddressField;
import com.taltalix.text.LabelledElement;
import com.taltalix.text.RecordElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class SWVarFieldAddressContent extends JPanel implements SWVarFieldContent
{
	/**
	 * Read from the AddressField on each setAddressField call and used by setText to split the
	 * value; it is placed inside a regex character class.
	 */
	private char delimiter;
	/**
	 * Label and value fields currently shown, in row order; each expanded setAddressField call
	 * replaces both lists.
	 */
	private List<JTextField> labels;
	private List<JTextField> values;
	
	/** Value fields taken out of the UI. Their containing panels are cleared with .removeAll() and the fields
	 * are kept here so they can be reused by adding them back to the value column.
	 */
	private List<JTextField> removed;
	/**
	 * Shown alone when the address is collapsed; its visibility is what isCollapsed reports.
	 */
	private JTextField collapsed;
	private JPanel labelCol;
	private JPanel valueCol;
	private FocusListener focusListener;
	private MouseListener mouseListener;
	private AddressField addr;
	/**
	 * Null until setDisabledTextColor is called; applied to every value field that setAddressField
	 * places.
	 */
	private Color disabledTextColor;
	/**
	 * Editor font, read from the options cache once when the panel is created.
	 */
	private Font f = 
			optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);
	
	public SWVarFieldAddressContent(AddressField addr) {
		this.setLayout(new BorderLayout());
		collapsed = new JTextField();
		add(collapsed, BorderLayout.PAGE_START);
		labelCol = new JPanel(new BorderLayout());
		AjaxSwingProperties.setClientProperty(labelCol, "cssClass", "label-column");
		valueCol = new JPanel(new BorderLayout());
		AjaxSwingProperties.setClientProperty(valueCol, "cssClass", "value-column");
			
		add(labelCol, BorderLayout.LINE_START);
		add(valueCol, BorderLayout.CENTER);
		this.labels = new ArrayList<JTextField>();
		this.values = new ArrayList<JTextField>();
		this.removed = new ArrayList<JTextField>();
		// With no field listener, the focus restore at the end is skipped.
		setAddressField(addr, null);
	}
	
	public void setAddressField(AddressField addr, SWRecordFieldListener fieldListener) {
		this.addr = addr;
		
		List<JTextField> newLabels = new ArrayList<JTextField>();
		List<JTextField> newValues = new ArrayList<JTextField>();
		
		// Store this value so we can make sure things gain focus even if the underlying data type is changing
		// (which clobbers focus fairly badly)
		boolean isCurrent = false;
		if (fieldListener != null) {
			// Reference comparison: true only when this exact AddressField object is at the caret.
			isCurrent = addr == fieldListener.getVarFieldAtCaret();
		}
		// Records a switch between collapsed and expanded display, the case after which focus is
		// restored.
		boolean uiChanged = false;
		
		
		this.delimiter = addr.getDelimiter();
		if(addr.isCollapsed()) {
			if(!collapsed.isVisible()) {
				uiChanged = true;
			}
			collapsed.setVisible(true);
			labelCol.setVisible(false);
			valueCol.setVisible(false);
		}else {
			if(collapsed.isVisible()) {
				uiChanged = true;
			}
			collapsed.setVisible(false);
			labelCol.setVisible(true);
			valueCol.setVisible(true);
			
			JPanel curLabelPanel = labelCol;
			JPanel curValuePanel = valueCol;
			int lineCount = addr.getLineCount();
			
			for(int i = 0; i < lineCount; i++) {
				RecordElement line = addr.getLine(i);
				if(line instanceof LabelledElement) {
					JTextField fld = null;
					int labelPos = newLabels.size();
					if(labelPos >= labels.size()) {
						fld = new JTextField(((LabelledElement)line).getLabel());
						// Labels are disabled so they cannot be edited, with black disabled text
						// so they still read normally.
						fld.setEnabled(false);
						fld.setDisabledTextColor(Color.black);
						if(mouseListener != null)
							fld.addMouseListener(mouseListener);
						// Appends a row: the label goes to the top of the current panel, and a new
						// empty panel below it becomes the place for the next row.
						curLabelPanel.add(fld, BorderLayout.PAGE_START);
						JPanel nextPanel = new JPanel(new BorderLayout());
						curLabelPanel.add(nextPanel, BorderLayout.PAGE_END);
						curLabelPanel = nextPanel;
					}else {
						fld = labels.get(labelPos);
						fld.setText(((LabelledElement)line).getLabel());
						// A reused label steps into its next-row panel, which is component 1 of
						// the label's row panel because the field was added first.
						curLabelPanel = (JPanel) fld.getParent().getComponent(1);
					}
					
					fld.setFont(f);
					newLabels.add(fld);
				}else {
					JTextField fld = null;
					int valuePos = newValues.size();
					if(valuePos >= values.size()) {
						// Spare fields keep the listeners they had when first created, so none are
						// added here.
						if(removed.size() > 0) {
							fld = removed.remove(0);
							fld.setText("");
						}else {
							fld = new JTextField();
							if(focusListener != null)
								fld.addFocusListener(focusListener);
							if(mouseListener != null)
								fld.addMouseListener(mouseListener);
						}
						curValuePanel.add(fld, BorderLayout.PAGE_START);
						JPanel nextPanel = new JPanel(new BorderLayout());
						curValuePanel.add(nextPanel, BorderLayout.PAGE_END);
						curValuePanel = nextPanel;
					}else {
						fld = values.get(valuePos);
						fld.setText("");
						curValuePanel = (JPanel) fld.getParent().getComponent(1);
					}
					
					fld.setDisabledTextColor(disabledTextColor);
					fld.setFont(f);
					newValues.add(fld);
					valuePos++;
				}
			}
			
			// Clean up extra values
			lineCount = labels.size();
			int labelPos = newLabels.size();
			// Clearing the row panel of the first surplus label empties that row and detaches
			// every deeper row. The emptied panel stays in place, and the next build adds new rows
			// to it.
			if(lineCount > labelPos) {

				for(int i = labelPos; i < lineCount; i++) {
					JTextField fld = labels.get(i);
					removeUIListeners(fld);
				}
				
				// More efficient than removing components individually.
				labels.get(labelPos).getParent().removeAll();
			}
			lineCount = values.size();
			int valuePos = newValues.size();
			// Each surplus value field is pushed to the front of the spares, so the last one ends
			// up first. Example: five old fields and three new rows put fields 4 and 3
			// (zero-based) ahead of older spares, and the next reuse takes field 4.
			if(lineCount > valuePos) {
				for(int i = valuePos; i < lineCount; i++) {
					JTextField fld = values.get(i);
					removed.add(0, fld); // Add to spares list so they can be reused later if needed.
				}
				// More efficient than removing components individually.
				values.get(valuePos).getParent().removeAll();
			}
			this.labels = newLabels;
			this.values = newValues;
		}
		if (uiChanged && isCurrent) {
			// Restore focus after switching between collapsed and expanded display
			requestFocusInWindow();
		}
	}

	@Override
	public JComponent asComponent() {
		return this;
	}

	@Override
	public void setText(String text) {
		// Expanded, part i of the split goes to value field i, so there must be no more parts than
		// value fields; fields past the last part keep their text. Example: with delimiter '|',
		// "a||b" fills three fields with "a", "" and "b".
		if(this.isCollapsed()) {
			collapsed.setText(text);
		}else {
			String[] parts = text.split("[" + delimiter + "]", -1); // Don't want to lose empty lines
			for(int i = 0; i < parts.length; i++) {
				JTextField fld = values.get(i);
				fld.setText(parts[i]);
			}
		}
	}

	@Override
	public String getText() {
		if(this.isCollapsed()) {
			return collapsed.getText();
		}else {
			// Joins the value fields with '$' whatever the delimiter is. Example: "12 Main", ""
			// and "Town" give "12 Main$$Town".
			StringBuilder result = new StringBuilder();
			int count = values.size();
			for(int i = 0; i < count; i++) {
				JTextField value = values.get(i);
				if(i > 0)
					result.append("$");
				result.append(value.getText());
			}
			return result.toString();
		}
	}
	
	@Override
	public void addFocusListener(FocusListener listener) {
		// Only the latest listener is kept for fields created later; labels and the panel itself
		// never receive it.
		this.focusListener = listener;
		this.collapsed.addFocusListener(listener);
		for(JTextField value : this.values) {
			value.addFocusListener(listener);
		}
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		// Stored for fields created later and, unlike focus listeners, also added to labels.
		this.mouseListener = listener;
		this.collapsed.addMouseListener(listener);
		for(JTextField value : this.values) {
			value.addMouseListener(listener);
		}
		for(JTextField label : this.labels) {
			label.addMouseListener(listener);
		}
	}
	
	private boolean isCollapsed() {
		// Reflects what is shown, while isExpanded reads the AddressField's current state.
		return collapsed != null && collapsed.isVisible();
	}

	private void removeUIListeners(JComponent component) {
		// Removes every focus listener on the component, not only ones added by this class.
		FocusListener[] focusListeners = component.getFocusListeners();
		for(FocusListener l : focusListeners) {
			component.removeFocusListener(l);
		}
	}
	
	@Override
	public boolean isExpanded() {
		return !addr.isCollapsed();
	}
	
	@Override
	public Map<String, String> getExpandedText() {
		return null;
	}

	public char getDelimiter() {
		return delimiter;
	}
	
	/**
	 * Texts of the value fields in row order; these lists are left as they were while the
	 * collapsed field is shown.
	 */
	public List<String> getTextAsList() {
		List<String> result = new ArrayList<String>();
		int count = values.size();
		for(int i = 0; i < count; i++) {
			JTextField value = values.get(i);
			result.add(value.getText());
		}
		return result;
	}

	@Override
	public void addChangeActionListener(ActionListener listener) {

	}
	
	 @Override
    public void requestFocus() {
    	requestFocusInWindow();
    }

    @Override
    public boolean requestFocusInWindow()
    {
    	// With no value fields this returns false unless collapsed.
    	if(values.size() > 0 || addr.isCollapsed()) {
    		if(addr.isCollapsed()) {
    			return collapsed.requestFocusInWindow();
    		}else {
    			boolean success;
    			// On the web skin, focus goes to the first value field later on the event thread,
    			// and success is reported at once without waiting for the outcome.
    			if (AppContext.isWebSkin()) {
    				success = true;
    				SwingUtilities.invokeLater(new Runnable() {
    					public void run() {
    						values.get(0).requestFocusInWindow();
    					}
    				});
    			} else {
    				success = values.get(0).requestFocusInWindow();
    			}
    			return success;
    		}
    	}else {
    		return false;
    	}
    }

	@Override
	public boolean shouldReload() {
		return false;
	}

	@Override
	public void focusOnComponent()
	{
		AppContext.requestFocusInWindowForComponent(this.asComponent());
	}

	@Override
	public boolean shouldValidate() {
		return true;
	}

	@Override
	public void scrollIntoView(boolean force) {
		scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight()));
	}

	@Override
	public void setDisabledTextColor(Color c) {
		this.disabledTextColor = c;
		for(JTextField value : values) {
			value.setDisabledTextColor(c);
		}
	}
	
	@Override
	public void selectAll() {

	}
	
	@Override
	public void setEnabled(boolean b) {
		// Labels stay disabled and only take a text colour from the first value field: its
		// foreground when enabling, its disabled text colour when disabling. With no value fields
		// the labels are left unchanged.
		super.setEnabled(b);
		Color col = null;
		for(JTextField value : values) {
			value.setEnabled(b);
			if(col == null) {
				if(b) {
					col = value.getForeground();
				}else {
					col = value.getDisabledTextColor();
				}
			}
		}
		for(JTextField label : labels) {
			if(col != null) {
				label.setDisabledTextColor(col);
			}
		}
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		// Only when the font is named serif, in any letter case, each paint passes the font name,
		// size, italic flag and bold flag as strings to AppContext for every label, every value
		// field and the collapsed field. Style values 1 and 3 are Font.BOLD and BOLD|ITALIC.
		if ((this.f!=null) && (this.f.getName().toLowerCase().equals("serif"))) {
			for (JTextField label : labels) {
				com.taltalix.AppContext.setFont(
						label, 
						f.getName(), 
						Integer.toString(f.getSize()),
						f.isItalic() ? "Italic" : "Plain", 
						(f.getStyle()==1 || f.getStyle()==3) ? "Bold" : "Plain"
							);
			}
			for (JTextField value : values) {
				com.taltalix.AppContext.setFont(
						value, 
						f.getName(), 
						Integer.toString(f.getSize()),
						f.isItalic() ? "Italic" : "Plain", 
						(f.getStyle()==1 || f.getStyle()==3) ? "Bold" : "Plain"
								);						
			}
			com.taltalix.AppContext.setFont(
					 collapsed, 
					 f.getName(), 
					 Integer.toString(f.getSize()),
					 f.isItalic() ? "Italic" : "Plain", 
					 (f.getStyle()==1 || f.getStyle()==3) ? "Bold" : "Plain"
								);				
		}
	}		

}
