/*
 * Provides a one-row, line-wrapping text area for editing a variable field. Enter is routed to a
 * supplied listener instead of inserting a line break, and the document filters out newlines.
 * Every paint re-reads colors from optionscache and highlights each "|" subfield marker as valid
 * or invalid according to the CharacterRange, or colorizes the text generically when there is no
 * range. The focus listener sets scrollToView, which gates the overridden scrollRectToVisible so
 * that only a focused area, or a forced scrollIntoView, scrolls the view.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.RootPane;
import com.taltalix.optionscache;
import com.taltalix.util.CharacterRange;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

public class SWVarFieldTextAreaContent extends JTextArea implements SWVarFieldContent {

	private ActionListener enterListener;
	private CharacterRange range;
	private Color subfieldColor;
	private Color invalidColor;
	private Color subfieldBgColor;
	private Color invalidBgColor;
	private Color fgColor;
	private Color bgColor;
	private boolean scrollToView;
	/**
	 * This flag makes the large-font height adjustment in paint happen only once.
	 */
	private boolean first = true;
	/**
	 * This chooses the Z39 color pair in setColors. Because paint calls setColors, a change made
	 * by setZ39 shows on the next paint.
	 */
	private boolean isZ39 = false;
	
	/**
	 * The editor font is read once when the area is constructed. paint uses it for the serif
	 * handling and the large-font height check.
	 */
	private Font f = optionscache.getInstance().getFont(OptionKey.EDITOR_FONT);
	
	private SWVarFieldEditorPanel panel;
	private Integer maxLength;
	private static Logger logger = Logger.getLogger(SWVarFieldTextAreaContent.class);

	public SWVarFieldTextAreaContent(CharacterRange range) {
		super(0,0);

		this.range = range;

		setColors();
		
		// This document property makes the document filter newlines out of inserted or pasted
		// text, so the field stays on one logical line.
		getDocument().putProperty("filterNewlines", Boolean.TRUE);
		setLineWrap(true);
		setRows(1);
	    // Passing null clears this area's own traversal key sets, so they are inherited from its
	    // container.
	    setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
	    setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	    String actionName = "_Enter";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),actionName);
		getActionMap().put(actionName, new AbstractAction(actionName) {
			public void actionPerformed(ActionEvent ae) {
				if ( enterListener != null ) {
					// The listener always receives a null event, so it must not read from the
					// event.
					enterListener.actionPerformed(null);
				}
			}
		});

		addFocusListener(new FocusListener() {
            public void focusLost(FocusEvent e) {
                scrollToView = false;
            }

            public void focusGained(FocusEvent e) {
				Component previousComp = e.getOppositeComponent();
				// Focus coming from the RootPane, as when clicking around the text, keeps the
				// caret where it is; any other source puts the caret at the start.
				if ( previousComp instanceof RootPane ) {
					// for use cases like clicking around text of field - don't want caret to move around
					setCaretPosition(getCaretPosition());
				} else {
					// start at beginning if we didn't get here by clicking around
					setCaretPosition(0);
				}
                // Scrolling is allowed only while the area has focus; focusLost turns it off
                // again.
                scrollToView = true;
            }
        });
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}
	
	public boolean isZ39() {
		return isZ39;
	}
	
	public void setZ39(boolean z39) {
		isZ39 = z39;
	}

	public void setEnterListener(ActionListener listener) {
		enterListener = listener;
	}

	private void setColors() {
		subfieldColor = optionscache.getInstance().getColor(OptionKey.EDITOR_SUBFIELD_COLOR);
		invalidColor = optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_COLOR);
		subfieldBgColor = optionscache.getInstance().getColor(OptionKey.EDITOR_SUBFIELD_BGCOLOR);
		invalidBgColor = optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_BGCOLOR);
		// The normal editable colors are used unless isZ39 is set, in which case the Z39 colors
		// are used for both foreground and background.
		fgColor = !isZ39 ? optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_COLOR):
		  				  optionscache.getInstance().getColor(OptionKey.EDITOR_Z39_COLOR);
        bgColor = !isZ39 ? optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR):
							  optionscache.getInstance().getColor(OptionKey.EDITOR_Z39_BGCOLOR);
        setForeground(fgColor);
        setBackground(bgColor);
	}

	/**
	 * Override to apply the editor colors and highlight valid and invalid subfield tags.
	 */
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		setColors();
		
		// This runs only for a font named "serif" in any case. It passes the style as words, where
		// style 1 is bold and 3 is bold plus italic under the standard Font constants.
		if (f != null && (f.getName()).toLowerCase().equals("serif")){
			
			String italic = "Plain";
			String bold = "Plain";
			if (f.isItalic()) {
				italic = "Italic";
			}
			if (f.getStyle() == 1 ||f.getStyle() == 3) {
				bold = "Bold";
			}
			AppContext.setFont(this,f.getName(),Integer.toString(f.getSize()),italic, bold);
		}
			

		
		if ( range != null ) {
			List<String> words = new ArrayList<String>();
			List<String> invalidWords = new ArrayList<String>();
			// Each letter a to z and digit 0 to 9 becomes an entry made of "[|]" followed by that
			// character. It goes into the valid list when the range contains it and into the
			// invalid list when it does not.
			for ( char tag='a';tag <= 'z';tag++ ) {
				if ( range.contains(tag) ) {
					words.add("[|]" + tag);
				} else {
					invalidWords.add("[|]" + tag);
				}
			}
			for ( char tag='0';tag <= '9';tag++ ) {
				if ( range.contains(tag) ) {
					words.add("[|]" + tag);
				} else {
					invalidWords.add("[|]" + tag);
				}
			}
			String text = getText();
			// The text is then scanned for the character after each "|" to classify tags outside
			// a–z and 0–9. For "|aX|Bz", 'a' is skipped as already covered and 'B' is checked
			// against the range. A trailing "|" ends the scan, and repeated tags are added more
			// than once.
			for ( int pos=text.indexOf('|');pos >= 0;pos = text.indexOf('|',pos) ) {
				pos++;
				if (pos >= text.length()) {
					break;
				}
				char tag = text.charAt(pos);
				if ( !Character.isDigit(tag) && !Character.isLowerCase(tag)) {
					if ( range.contains(tag) ) {
						words.add("[|]" + tag);
					} else {
						invalidWords.add("[|]" + tag);
					}
				}
			}
			AppContext.highlightWords(this,words,subfieldColor,invalidWords,invalidColor,subfieldBgColor,invalidBgColor);
		} else {
			AppContext.colorizeText(this);
		}
		AppContext.preventNewLineOnEnter(this);

		// For fonts larger than 21 points, all sizes are fixed once at the preferred height plus 5
		// pixels. first stops later paints from adding another 5 each time.
		if (f != null && f.getSize() > 21 && first) {
			first = false;
			Dimension d = new Dimension(getPreferredSize().width,getPreferredSize().height+5);
			setMinimumSize(d);
			setMaximumSize(d);
			setPreferredSize(d);
			setSize(d);
		}
	}
	
	@Override
	public void scrollRectToVisible(Rectangle aRect) {
		// Requests are ignored unless scrollToView is set. When allowed, a component 20 pixels
		// high asks for a 30-pixel area, leaving room below it.
		if ( scrollToView ) {
			// We take in the Rectangle to be visible. We want to add some additional area below so that the interface
			// does not feel "cramped" as the focus is moving down the form from field to field.
			aRect.height += 10;

			// Super implementation scrolls just enough to show all of our component in Rect, so enlarged Rect should work
			super.scrollRectToVisible(aRect);
		}
	}


	@Override
	public JComponent asComponent() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#isExpanded()
	 */
	@Override
	public boolean isExpanded() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#getExpandedText()
	 */
	@Override
	public Map<String, String> getExpandedText() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#addChangeActionListener(java.awt.event.ActionListener)
	 */
	@Override
	public void addChangeActionListener(final ActionListener listener) {
        // Every insert, removal or attribute change in the document calls the listener once,
        // always with a null event.
        getDocument().addDocumentListener(new DocumentListener(){
            public void changedUpdate(DocumentEvent e) {
            	listener.actionPerformed(null);
            }
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
        });
    }

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#shouldReload()
	 */
	@Override
	public boolean shouldReload() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#focusOnComponent()
	 */
	@Override
	public void focusOnComponent() {
		AppContext.requestFocusInWindowForComponent(asComponent());
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#shouldValidate()
	 */
	@Override
	public boolean shouldValidate() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#scrollIntoView(boolean)
	 */
	@Override
	public void scrollIntoView(boolean force) {
		// force turns scrolling on only for this one request; the saved flag is then restored, so
		// the focus-based gating continues unchanged.
		boolean savedScrollToView = scrollToView;
		if ( force ) {
			scrollToView = true;
		}
		scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight()));
		scrollToView = savedScrollToView;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#selectAll()
	 */
	@Override
	public void selectAll() {
	}

	public void setRange(CharacterRange range) {
		this.range = range;
	}

	public CharacterRange getRange() {
		return range;
	}
}
