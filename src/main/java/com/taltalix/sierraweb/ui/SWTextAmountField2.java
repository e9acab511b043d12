/*
 * Edits a money amount as a panel holding a whole-part field, a decimal label, a fractional-part
 * field and a symbol label placed before or after them by the money format. setText strips the
 * symbol and splits the string at the decimal character into the two fields. getText joins them
 * back and getAmount parses that joined string. Focus handlers drop thousands separators from the
 * whole part while focused and reformat the amount when focus leaves. processKeyBinding sends a
 * typed decimal character to the fractional part and replays keys that arrive while the panel
 * lacks focus into a child field.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.currency;
import com.taltalix.iiifld;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

public class SWTextAmountField2 extends JPanel implements
		SierraAmountField, iiifld {

	private static final int DEFAULT_COLS = 8;
	/**
	 * editingWholePart is cleared once the decimal character is typed. processKeyBinding is set on
	 * each key binding and reset by requestFocusInWindow. inFocus decides whether setText keeps
	 * thousands separators.
	 */
	private boolean editingWholePart = true, processKeyBinding = false,
			fieldInTable = false, inFocus = false;
	private SWValidatedTextField2 wholePart, fractionalPart;
	
	private money m_MaxAmt;
	private money m_MinAmt;
	private moneyfmt moneyFormat;
	private String symbol;
	private char separator, decimal;
	private ActionListener enterActionListener;
	private currency curr;
	/**
	 * Keys are the caller's listeners and values are the two wrappers registered on the whole and
	 * fractional fields, so removeChangeListener can find and detach them.
	 */
	private final Map<ChangeListener, ChangeListener[]> changeWrappers = new HashMap<ChangeListener, ChangeListener[]>();

	public SWTextAmountField2() {
		this(DEFAULT_COLS, moneyfmt.getLocalFormat(), false);
	}

	public SWTextAmountField2(moneyfmt moneyFormat) {
		this(DEFAULT_COLS, moneyFormat, false);
	}

	public SWTextAmountField2(int cols) {
		this(cols, moneyfmt.getLocalFormat(), false);
	}

	public SWTextAmountField2(boolean wantBorder) {
		this(DEFAULT_COLS, moneyfmt.getLocalFormat(), wantBorder);
	}

	public SWTextAmountField2(int cols, boolean wantBorder) {
		this(cols, moneyfmt.getLocalFormat(), wantBorder);
	}

	public SWTextAmountField2(int cols, moneyfmt moneyFormat,
			boolean wantBorder) {
		setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		this.moneyFormat = moneyFormat;
		symbol = moneyFormat.getSymbol();
		separator = moneyFormat.getSeparator();
		decimal = moneyFormat.getDecimal();

		wholePart = new SWValidatedTextField2(cols);
		wholePart.setHorizontalAlignment(SwingConstants.RIGHT);
		wholePart.setDecimal(decimal);
		wholePart.setSeparator((separator));
		wholePart.setParent(this);

		// The fractional field's width comes from the format's precision, but it is capped at two
		// typed characters.
		fractionalPart = new SWValidatedTextField2(moneyFormat.getPrecision());
		fractionalPart.setMaxChars(2);
		fractionalPart.setDecimal(decimal);
		fractionalPart.setSeparator(separator);
		fractionalPart.isFractionalPart(true);
		fractionalPart.setParent(this);

		// Labels
		JLabel symbolLabel = new JLabel(symbol);
		symbolLabel.setOpaque(true);
		symbolLabel.setBackground(Color.WHITE);
		symbolLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		JLabel decimalLabel = new JLabel(String.valueOf(decimal));
		decimalLabel.setOpaque(true);
		decimalLabel.setBackground(Color.WHITE);
		decimalLabel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

		// The symbol label is added either first or last, so the visual order follows the format:
		// symbol, whole part, decimal, fraction, or the symbol at the end.
		if (moneyFormat.prependSymbol())
			add(symbolLabel);
		add(wholePart);
		add(decimalLabel);
		add(fractionalPart);
		if (!moneyFormat.prependSymbol())
			add(symbolLabel);

		if (wantBorder) {
			setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
			setBackground(Color.WHITE);
		}

		noTabbing();

		// These navigation listeners move the caret across the decimal label. Moving right lands
		// at the start of the fraction, and moving left lands at the end of the whole part.
		wholePart.setRightActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AppContext.setCursorToBeginningOnFocus(fractionalPart);
				fractionalPart.requestFocusInWindow();
			}
		});

		fractionalPart.setLeftActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				AppContext.setCursorToEndOnFocus(wholePart);
				wholePart.requestFocusInWindow();
			}
		});

		// This goes through the overridden addFocusListener, so the listener sits on both child
		// fields and also fires when focus moves between them.
		addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent evt) {
				inFocus = false;
				wholePart.setContainerInFocus(inFocus);
				fractionalPart.setContainerInFocus(inFocus);

				// Passing through getAmount re-parses the joined text, and its string form goes
				// back through setText with inFocus already false.
				SWTextAmountField2.this.setText(getAmount().toString());
			}

			public void focusGained(FocusEvent evt) {
				inFocus = true;
				wholePart.setContainerInFocus(inFocus);
				fractionalPart.setContainerInFocus(inFocus);

				// Re-applying the current text with inFocus true drops thousands separators from
				// the whole part. For example, "1,234" becomes "1234" when the separator is a
				// comma.
				SWTextAmountField2.this.setText(getText());
				AppContext.removeSeparator(wholePart, String.valueOf(separator));
			}
		});
	}
	
	public SWTextAmountField2 makeWholePartFit() {
		wholePart.resizeToFitOnFocus(this);
		return this;
	}

	public void setText(String amount) {
		if (amount != null && amount.contains(symbol))
			amount = amount.replace(symbol, "");
		// The decimal character is wrapped in a regex character class so a period splits
		// literally. The limit of 2 keeps any later decimal characters in the fractional part.
		// With decimal '.' and separator ',', "1,234.50" gives "1,234" and "50", and the whole
		// part becomes "1234" while focused.
		if (amount.contains(String.valueOf(decimal))) {
			String[] parts = amount.split("[" + String.valueOf(decimal) + "]",
					2);
			if (parts.length == 2) {
				if (inFocus) {
					String replacedText = parts[0].replace(String
							.valueOf(separator), "");
					wholePart.setText(replacedText);
				} else {
					wholePart.setText(parts[0]);
				}
				if (parts.length > 1)
					fractionalPart.setText(parts[1]);
				else
					fractionalPart.setText("00");
			}
		} else {
			// Text without the decimal character is parsed as money, formatted with moneyFormat
			// and passed back through setText, which then splits the formatted string.
			money m = new money(amount);
			setText(m.toString(moneyFormat));
		}
		this.revalidate();
	}

	public void paint(Graphics g) {
		super.paint(g);

		// Unless the field sits in a table, every paint sets the whole part to select all of its
		// text on focus.
		if (!fieldInTable)
			AppContext.selectAllOnFocus(wholePart);
	}

	public void requestFocus() {
		requestFocusInWindow();
	}

	public boolean requestFocusInWindow() {
		// Focus requests made after a key binding skip select-all, so the replayed key is not
		// typed over a selection. The flag is reset on every call.
		if (!processKeyBinding)
			AppContext.selectAllOnFocus(wholePart);
		processKeyBinding = false;
		return wholePart.requestFocusInWindow();
	}

	public money getAmount() {
		return new money(getText());
	}

	public void setAmount(money m) {
		setText(m.toString(moneyFormat));
	}

	public moneyfmt getMoneyFmt() {
		return moneyFormat;
	}

	public void setMoneyFmt(moneyfmt mf) {
		moneyFormat = mf;
	}

	public currency getCurrency() {
		return curr;
	}

	public void setCurrency(currency c) {
		curr = c;
	}

	public void allowNegativeValues() {
		wholePart.allowNegativeValues();
	}
	
    public void setMaximumAmount(money m) {
        m_MaxAmt = m;
    }

	public void setMinimumAmount(money m) {
		m_MinAmt = m;
	}

	public void setEnabled(boolean b) {
		wholePart.setEnabled(b);
		fractionalPart.setEnabled(b);
	}

	public boolean isEnabled() {
		return wholePart.isEnabled() && fractionalPart.isEnabled();
	}

	public void setEditable(boolean b) {
		wholePart.setEditable(b);
		fractionalPart.setEditable(b);
	}

	public boolean isEditable() {
		return wholePart.isEditable() && fractionalPart.isEditable();
	}

	public JComponent asComponent() {
		return this;
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		sb.append(wholePart.getText());
		// Joining with the format's decimal character gives, e.g., "1234" + "." + "50" =
		// "1234.50", which getAmount then parses.
		sb.append(moneyFormat.getDecimal());
		sb.append(fractionalPart.getText());

		return sb.toString();
	}

	public java.awt.Component getComponent() {
		return this;
	}

	public void addActionListener(ActionListener l) {
	}

	public void removeActionListener(ActionListener l) {
	}

	public void setRecordEditorListener(ActionListener l) {
		wholePart.setRecordEditorListener(l);
		fractionalPart.setRecordEditorListener(l);
	}

	public void setFieldInTable(boolean b) {
		fieldInTable = b;
	}

    public boolean isWithinRange() {
        boolean bTooHigh = false, bTooLow = false;
        if (m_MaxAmt != null) {
            // When the amount is out of range the field is clamped and false is returned. With a
            // maximum of 100, entering 150 sets the field to 100. If both bounds are crossed, the
            // maximum wins.
            bTooHigh = getAmount().valueOf() > m_MaxAmt.valueOf();
        }
        if (m_MinAmt != null) {
            bTooLow = getAmount().valueOf() < m_MinAmt.valueOf();
        }

        if (bTooHigh || bTooLow) {
            if (bTooHigh) {
                setAmount(m_MaxAmt);
            } else { // (bTooLow)
                setAmount(m_MinAmt);
            }
            return false;
        }

        return true;
    }

	protected boolean processKeyBinding(KeyStroke ks,
			final KeyEvent e, int condition, boolean pressed) {
		processKeyBinding = true; 
		// Condition 0 is WHEN_FOCUSED. A key arriving here while the panel itself lacks focus is
		// consumed and replayed later into a child field.
		if ((condition == 0) && !hasFocus()) {
			final KeyEvent ev = e;
			// Deferred to the event queue so the focus requests below are made after the current
			// key event has finished dispatching.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					String keyTyped = String.valueOf(ev.getKeyChar());
					int keyCode = ev.getKeyCode();
					// Under the web skin with AjaxSwing running, key codes 188 and 190 and the
					// keypad decimal key are read as comma and period instead of the event's key
					// character.
					if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()){
					    if (keyCode==188)
					        keyTyped = ",";
					    else if (keyCode==190 || keyCode==KeyEvent.VK_DECIMAL) //period or numeric keypad decimal key
					        keyTyped = ".";
					}
					if (keyTyped.equals(String.valueOf(decimal))) {
						editingWholePart = false;
						AppContext.setCursorToBeginningOnFocus(fractionalPart);
						fractionalPart.requestFocusInWindow();
					}
					// The whole part is cleared before the replay, so the first typed key starts a
					// fresh amount instead of appending to the old one.
					if (editingWholePart || wholePart.hasFocus()) {
						wholePart.setText("");
						wholePart.requestFocusInWindow();
						wholePart.replaceText(ev);
					} else {
						fractionalPart.requestFocusInWindow();
						fractionalPart.replaceText(ev);
					}
				}
			});
			return true;
		} else {
			
			int keyCode = e.getKeyCode();
			if (keyCode == KeyEvent.VK_ENTER && enterActionListener != null
					&& pressed) {
				// The Enter listener receives a null event, and the key still falls through to the
				// superclass binding.
				enterActionListener.actionPerformed(null);
			}
			
			String keyTyped = String.valueOf(e.getKeyChar());
			if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
			    if (keyCode==188)
			        keyTyped = ",";
			    else if (keyCode==190 || keyCode==KeyEvent.VK_DECIMAL)
			        keyTyped = ".";
			}
			// A typed decimal character jumps to the start of the fractional part, is replayed
			// there and is consumed.
			if (keyTyped.equals(String.valueOf(decimal))) {
				AppContext.setCursorToBeginningOnFocus(fractionalPart);
				fractionalPart.requestFocusInWindow();
				fractionalPart.replaceText(e);
				editingWholePart = false;
				return true;
			}
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	private void noTabbing() {
		// Returning null for next and previous keeps focus traversal from stepping between the
		// child fields. Entering the panel always lands on the whole part.
		setFocusTraversalPolicyProvider(true);
		setFocusTraversalPolicy(new FocusTraversalPolicy() {
			public Component getComponentAfter(Container aContainer,
					Component aComponent) {
				return null;
			}

			public Component getComponentBefore(Container aContainer,
					Component aComponent) {
				return null;
			}

			public Component getFirstComponent(Container aContainer) {
				requestFocus();
				return wholePart.getComponent();
			}

			public Component getLastComponent(Container aContainer) {
				requestFocus();
				return wholePart.getComponent();
			}

			public Component getDefaultComponent(Container aContainer) {
				requestFocus();
				return wholePart.getComponent();
			}
		});
	}

	public void addChangeListener(final ChangeListener listener) {
	    
		ChangeListener wholeWrapper = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				listener.stateChanged(e);
			}
		};
		ChangeListener fractionalWrapper = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				listener.stateChanged(e);
			}
		};
		wholePart.addChangeListener(wholeWrapper);
		fractionalPart.addChangeListener(fractionalWrapper);
		changeWrappers.put(listener, new ChangeListener[] { wholeWrapper, fractionalWrapper });
	}

	public void removeChangeListener(ChangeListener listener) {
		// The raw listener is removed as well as the wrappers stored by addChangeListener. A
		// listener that was never added leaves the map unchanged.
		wholePart.removeChangeListener(listener);
		fractionalPart.removeChangeListener(listener);
		ChangeListener[] wrappers = changeWrappers.remove(listener);
		if (wrappers != null) {
			wholePart.removeChangeListener(wrappers[0]);
			fractionalPart.removeChangeListener(wrappers[1]);
		}
	}

	public void addAmountEnteredActionListener(ActionListener listener) {
		// Only one listener is kept, and a new call replaces the previous one.
		enterActionListener = listener;
	}
	
	public void addFocusListener(FocusListener listener) {
		// Focus listeners are attached to both child fields instead of the panel, so focus changes
		// in either field reach the listener.
		wholePart.addFocusListener(listener);
		fractionalPart.addFocusListener(listener);
	}

	public void addDocumentListener(DocumentListener listener) {
		wholePart.addDocumentListener(listener);
		fractionalPart.addDocumentListener(listener);
	}
}
