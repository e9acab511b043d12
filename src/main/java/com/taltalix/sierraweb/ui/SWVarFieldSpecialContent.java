/*
 * Shows a special variable field in a panel that swaps between a collapsed and an expanded values
 * panel, depending on whether the field reports itself as expanded. Both panels are built once in
 * the constructor, and valuesPanel points at whichever one is showing; most SWVarFieldContent
 * calls are passed straight to it. setSpecialField is the entry point for new data: it swaps
 * panels when the expanded state differs, then hands the field and the stored mouse and focus
 * listeners to the active panel. Listeners added through addMouseListener and addFocusListener are
 * kept in fields so that each later setSpecialField call can pass them on again.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.text.ExpandableField;
import com.taltalix.text.LeaderField;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SWVarFieldSpecialContent extends JPanel implements SWVarFieldContent {

	private SWContentPanel valuesPanel;
	private SWCollapsedSpecial collapsedValuesPanel;
	private SWContentPanel expandedValuesPanel;
	private MouseListener mouseListener;
	private FocusListener focusListener;

	public SWVarFieldSpecialContent(VarField specialField) {
        if ( specialField instanceof LeaderField ) {
            // Leader fields get a collapsed panel built with setBounded(true); every other field
            // gets a plain collapsed panel.
            collapsedValuesPanel = new SWCollapsedSpecial().setBounded(true);
        } else {
            collapsedValuesPanel = new SWCollapsedSpecial();
        }
        expandedValuesPanel = new SWExpandedSpecial();
		
        setLayout(new BorderLayout(0, 0));
        // The field starts on the collapsed panel. valuesPanel is the single reference that every
        // delegating method below reads.
        valuesPanel = collapsedValuesPanel;
        add(valuesPanel, BorderLayout.CENTER);
        // The listener is null here, so isCurrent stays false and no focus is requested.
        // mouseListener and focusListener are also still null at this point.
        setSpecialField(specialField,null);
	}

	public void setSpecialField(VarField varField, SWRecordFieldListener fieldListener) {
	    // isCurrent is true only when a listener is given and the caret's field is this very
	    // object (reference equality, not equals).
	    boolean isCurrent = false;
	    if ( fieldListener != null ) {
            isCurrent = (varField == fieldListener.getVarFieldAtCaret());
	    }
        // The cast requires every VarField passed in to be an ExpandableField; any other type
        // throws ClassCastException.
        ExpandableField specialField = (ExpandableField) varField;
	    boolean uiChanged = false;
		// The panel is swapped only when the field's state and the shown panel disagree. The old
		// panel is cleared and removed before the other is added, so exactly one values panel is a
		// child at a time.
		if ( specialField.isExpanded() ) {
			if ( !valuesPanel.isExpanded() ) {
				uiChanged = true;
				valuesPanel.clear();
				remove(valuesPanel);
				valuesPanel = expandedValuesPanel;
				add(valuesPanel);
			}
		} else {
			if ( valuesPanel.isExpanded() ) {
				uiChanged = true;
				valuesPanel.clear();
				remove(valuesPanel);
				valuesPanel = collapsedValuesPanel;
				add(valuesPanel);
			}
		}
        // This runs on every call, swapped or not, and passes the last stored mouse and focus
        // listeners so that freshly built value components receive them.
        valuesPanel.replaceVarField(varField, fieldListener, mouseListener, focusListener);
		invalidate();
		// Focus is pulled back only when the panel was actually swapped and this field held the
		// caret, because the component that had focus was just removed.
		if ( uiChanged && isCurrent ) {
			requestFocusInWindow();
		}
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#asComponent()
	 */
	@Override
	public JComponent asComponent() {
		return this;
	}

	@Override
	public void setText(String content) {
		valuesPanel.setText(content);
	}

	@Override
	public String getText() {
		return valuesPanel.getText();
	}

	@Override
	public Map<String,String> getExpandedText() {
		return valuesPanel.getExpandedText();
	}
	
	@Override
	public boolean isExpanded() {
		return valuesPanel.isExpanded();
	}

    public void addEnterListener(ActionListener listener) {
        collapsedValuesPanel.addEnterListener(listener);
    }
    
	@Override
	public void addFocusListener(final FocusListener listener) {
	    // Only the newest wrapper is kept in focusListener, replacing any earlier one. It goes to
	    // the active panel now, and to the other panel through replaceVarField after a swap.
	    focusListener = new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                //don't trigger an event if just sibling value is gaining focus.
                if (!isChild(e.getOppositeComponent())) {
                    listener.focusLost(e);
                }
            }
            @Override
            public void focusGained(FocusEvent e) {
                //don't trigger an event if just sibling value is gaining focus.
                if (!isChild(e.getOppositeComponent())) {
                    listener.focusGained(e);
                }
            }
	    };
	    valuesPanel.addFocusListenerToValues(focusListener);
	}

   /**
    * Returns true only for an SWSingleCharField that the current values panel maps to one of its
    * values, so focus moving between values of this same field is treated as internal.
    */
   public boolean isChild(Component targetComponent) {
        if (targetComponent instanceof SWSingleCharField) {
            SWSingleValueField value = valuesPanel.getValueWith((SWSingleCharField)targetComponent);
            if (value != null) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void addMouseListener(MouseListener listener) {
	    // The listener is registered on this panel itself, on the current values, and stored for
	    // values built later.
	    super.addMouseListener(listener);
	    mouseListener = listener;
		valuesPanel.addMouseListenerToValues(listener);
	}


	@Override
	public void requestFocus() {
		valuesPanel.requestFocus();
	}

	@Override
	public boolean requestFocusInWindow() {
		return valuesPanel.requestFocusInWindow();
	}
	
	public void setEditable(boolean editable) {
		valuesPanel.setEditable(editable);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#addChangeActionListener(java.awt.event.ActionListener)
	 */
	@Override
    public void addChangeActionListener(ActionListener listener) {
    }

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#shouldReload()
	 */
	@Override
	public boolean shouldReload() {
		// Guards against a null valuesPanel, answering false in that case.
		if (valuesPanel != null)
			return valuesPanel.shouldReload();
		return false;
	}

    public RecordElement getFocusedElement() {
        // Only the expanded panel tracks a focused record element, so the collapsed state yields
        // null.
        if ( valuesPanel instanceof SWExpandedSpecial) {
            return ((SWExpandedSpecial)valuesPanel).getFocusedElement();
        }
        return null;
    }

    public JComponent getFocusedComponent() {
        return valuesPanel.getFocusedComponent();
    }

    /* (non-Javadoc)
     * @see com.taltalix.sierraweb.ui.SWVarFieldContent#focusOnComponent()
     */
    @Override
    public void focusOnComponent() {
        JComponent c = getFocusedComponent();
        // When no inner value has focus, the whole panel is focused instead.
        if (c == null) {
            c = asComponent();
        }
        AppContext.requestFocusInWindowForComponent(c);
    }

	@Override
	public boolean shouldValidate() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#scrollIntoView(boolean)
	 */
	@Override
	public void scrollIntoView(boolean force) {
		scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight()));
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#setDisabledTextColor(java.awt.Color)
	 */
	@Override
	public void setDisabledTextColor(Color disabledTextColor) {
		// Both panels receive the color, so it still applies after a later swap between collapsed
		// and expanded.
		collapsedValuesPanel.setDisabledTextColor(disabledTextColor);
		expandedValuesPanel.setDisabledTextColor(disabledTextColor);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#selectAll()
	 */
	@Override
	public void selectAll() {
	}
}
