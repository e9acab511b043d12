package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.sierraweb.ui.SierraAmountField;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

import sun.swing.SwingUtilities2;

/**
 * Text field whose keys are handled here instead of by the default document editing. After each
 * edit the text is parsed into the amount and rendered again from it through the money format.
 */
public class amountfield
	extends JTextField
	implements SierraAmountField {
	private int m_nCaret = 0;
	private boolean m_bFireTabEvent = false;
	/**
	 * These keys go to the default JTextField handling instead of the digit-editing logic.
	 */
	private int[] m_naPassKeys = {KeyEvent.VK_HOME, KeyEvent.VK_END, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ESCAPE, KeyEvent.VK_ENTER, KeyEvent.VK_TAB};
	private static final String TABPRESSED = "tabpressed";
	private boolean m_bManagingFocus = false;
	private boolean m_bHandleFocusLost = true;

	private money m_MinAmt;
	private money m_MaxAmt;
	private currency m_Currency;
	private boolean m_bIsNegative = false;
	private boolean m_bAllowNegativeValues = false;
	private static final String VALID_CHARS = "0123456789-";
	money m_Amt;
	moneyfmt m_MoneyFmt = moneyfmt.getLocalFormat();
	public static milstring m_String = milstring.getInstance();

	public amountfield() {
		this(new money());
	}

	public amountfield(money m) {
		this(m, null, null);
	}

	public amountfield(money m, money max) {
		this(m, new money(), max);
	}

	public amountfield(money m, money min, money max) {
		this(m, min, max, true);
	}

	public amountfield(money m, money min, money max, boolean bHandleFocusLost) {
		m_Amt = m;

		// A null bound leaves that side unlimited in isWithinRange.
		if (min != null) {
			m_MinAmt = min;
		}
		if (max != null) {
			m_MaxAmt = max;
		}

		// Makes sure processKeyEvent receives key events even when no key listener is registered.
		enableEvents(AWTEvent.KEY_EVENT_MASK);

		// With input methods off, typed characters arrive as KEY_TYPED events that handleKeyTyped
		// can filter.
		enableInputMethods(false);
		this.m_bHandleFocusLost = bHandleFocusLost;

		if (AppContext.isWebSkin()) {
			// web
			addMouseListener(new MouseAdapter() {

				public void mousePressed(MouseEvent e) {
					amountfield af = (amountfield) e.getSource();
					String text = af.getText();
					if (StringUtils.isBlank(text)) {
						return;
					}

					// Only a left double-click on non-blank text changes the selection.
					int nclicks = SwingUtilities2.getAdjustedClickCount(af, e);

					if (SwingUtilities.isLeftMouseButton(e)) {
						if (nclicks == 2) {
							String symbol = getMoneyFmt().getSymbol();

							if (getMoneyFmt().prependSymbol() && StringUtils.isNotBlank(symbol)) {
								AppContext.selectLargerPartWithoutSymbolsOnFocus(af, symbol);
							} else {
								AppContext.selectAllOnFocus(af);
							}
						}
					}
				}
			});
		}

		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent ev) {
				amountfield af = (amountfield) ev.getSource();
				String text = af.getText();
				if (StringUtils.isBlank(text)) {
					return;
				}

				String symbol = getMoneyFmt().getSymbol();

				if (getMoneyFmt().prependSymbol() && StringUtils.isNotBlank(symbol)) {
					// Starts the selection after the prepended symbol, so typing replaces only the
					// number.
					af.setCaretPosition(symbol.length());
					af.moveCaretPosition(af.getText().length());
				} else {
					af.setCaretPosition(0);
					af.moveCaretPosition(af.getText().length());
				}
			}

			public void focusLost(FocusEvent e) {
				// isWithinRange has already clamped the amount to the limit. setText shows the
				// clamped value, and focus is pulled back to the field.
				if (m_bHandleFocusLost && !isWithinRange()) {
					amountfield af = (amountfield) e.getSource();
					af.setText();
					af.requestFocus();
				}

				fireChange();
			}
		});

		super.setColumns(7);
		super.setHorizontalAlignment(RIGHT);
		setText(getAmount().toString(getMoneyFmt()));
	}

	/*
	* To support Generic UI
	*/
	public JComponent asComponent() {
		return this;
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#setCurrency(com.taltalix.currency)
	*/
	public void setCurrency(currency c) {
		m_MoneyFmt = c.getMoneyFmt();
		setText();
		m_Currency = c;
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#getCurrency()
	*/
	public com.taltalix.currency getCurrency() {
		return m_Currency;
	}

	public void setFireTabEvent(boolean bFire) {
		m_bFireTabEvent = bFire;
	}

	public boolean isFireTabEvent() {
		return m_bFireTabEvent;
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#setMoneyFmt(com.taltalix.connect.moneyfmt)
	*/
	public void setMoneyFmt(moneyfmt format) {
		m_MoneyFmt = format;
		setText();
		requestFocus();
	}

	/* (non-Javadoc)
		* @see com.taltalix.sierraweb.ui.SierraAmountField#getMoneyFmt()
		*/
	public moneyfmt getMoneyFmt() {
		if (m_MoneyFmt == null)
			return moneyfmt.getLocalFormat();
		else
			return m_MoneyFmt;
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#setAmount(com.taltalix.connect.money)
	*/
	public void setAmount(money m) {
		if (m == null) {
			return;
		}
		m_bIsNegative = false;
		// Stores the caller's object, not a copy. Later edits through setText(String) change it in
		// place.
		m_Amt = m;
		setText();
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#getAmount()
	*/
	public money getAmount() {
		return m_Amt;
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#setMaximumAmount(com.taltalix.connect.money)
	*/
	public void setMaximumAmount(money m) {
		m_MaxAmt = m;
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#setMinimumAmount(com.taltalix.connect.money)
	*/
	public void setMinimumAmount(money m) {
		m_MinAmt = m;
	}

	/* (non-Javadoc)
	 * @see javax.swing.text.JTextComponent#setText(java.lang.String)
	 */
	public void setText(String s) {
		// Parses into the existing amount object. The sign is read from the raw text so that a
		// typed '-' survives even when the formatted value does not carry it. On empty text,
		// charAt throws, the exception is caught, and the flag stays false.
		getAmount().setValue(s, m_MoneyFmt);
		m_bIsNegative = false;

		try {
			m_bIsNegative = (s.charAt(0) == '-') ? true : false;
		} catch (Exception e) {
		}
		setText();
	}

	/**
	 * Shows the current amount in the money format, keeping a typed negative sign.
	 */
	public void setText() {
		String text = getAmount().toString(getMoneyFmt());

		if (m_bIsNegative && text.charAt(0) != '-') {
			text = '-' + text;
		}

		super.setText(text);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SierraAmountField#getComponent()
	 */
	public Component getComponent() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SierraAmountField#allowNegativeValues()
	 */
	public void allowNegativeValues() {
		m_bAllowNegativeValues = true;
	}

	public void processKeyEvent(KeyEvent e) {
		// Ignore if the component is read only
		if (!isEditable()) {
			return;
		}

		// Function keys and Alt combinations keep their default handling.
		if (((e.getKeyCode() >= KeyEvent.VK_F1) && (e.getKeyCode() <= KeyEvent.VK_F12))
			|| e.isAltDown()) {
			super.processKeyEvent(e);
		} else if (isPassKey(e.getKeyCode())
			|| e.isAltDown()) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				super.setActionCommand("enterpressed");
			} else if (isFireTabEvent()
				&& (e.getKeyCode() == KeyEvent.VK_TAB)) {
				super.setActionCommand(TABPRESSED);
				// The tab action fires only on KEY_PRESSED, and the event is not passed on to the
				// default handling.
				if (e.getID() == KeyEvent.KEY_PRESSED) {
					fireActionPerformed();
				}
				return;
			} else {
				super.setActionCommand("");
			}
			super.processKeyEvent(e);
		} else {
			// Every other key bypasses JTextField processing entirely, and KEY_RELEASED events for
			// these keys are dropped.
			if (e.getID() == KeyEvent.KEY_PRESSED) {
				handleKeyPressed(e);
			} else if (e.getID() == KeyEvent.KEY_TYPED) {
				handleKeyTyped(e, e.getKeyChar());
			}
		}
	}

	/**
	 * Method handleKeyPressed.
	 * @param e
	 */
	private void handleKeyPressed(KeyEvent e) {
		// Markers for whether the caret is in the dollars or the cents part
		final int DOLLARS = -1;
		final int CENTS = 1;

		m_nCaret = getCaretPosition();
		String sAmt = getText();

		// Establish the starting position of the amount
		int startPos = 0;

		// startPos is the first index after the symbol, or 1 when a leading '-' is present and no
		// symbol is prepended.
		if (getMoneyFmt().prependSymbol()) {
			startPos =
				sAmt.indexOf(getMoneyFmt().getSymbol()) + getMoneyFmt().getSymbol().length();
		} else {
			startPos = (sAmt.charAt(0) == '-') ? ++startPos : startPos;
		}

		// Determine if caret positioned in dollars or cents
		int nDec = sAmt.indexOf(getMoneyFmt().getDecimal());

		if (nDec < 0) {
			nDec = sAmt.length();
		}
		// A caret sitting exactly at the decimal separator counts as being in the dollars part.
		int nPos = (m_nCaret <= nDec) ? DOLLARS : CENTS;

		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			switch (nPos) {
				case CENTS : {
					// check and see if caret is right after the decimal point
					if (m_nCaret == (nDec + 1)) {
						// consume the keypressed event but change caret to before decimal point
						setCaretPosition(m_nCaret - 1);
						return;
					}
					StringBuffer sbAmt = new StringBuffer(sAmt);
					// Zeroes the cents digit before the caret, then falls through. The dollars
					// step then works on the original text and caret.
					sbAmt.setCharAt(m_nCaret - 1, '0');
					setText(sbAmt.toString());
					setCaretPosition(m_nCaret - 1);
					// continue onto the remove below
				} // no break statement here!!!
				case DOLLARS : {
					if ((m_nCaret == 1) && (sAmt.charAt(0) == '-')) {
						// If there is a negative sign, remove it
						sAmt = sAmt.substring(1);
						setText(sAmt);
						setCaretPosition(sAmt, startPos - 1);
					} else if (m_nCaret > startPos) {
						// remove previous digit when past the symbol
						sAmt = sAmt.substring(0, m_nCaret - 1) + sAmt.substring(m_nCaret);
						setText(sAmt);
						setCaretPosition(sAmt, m_nCaret - 1);
					}
					break;
				}
			}
		}
		if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			// This logic is basically identical to the above logic, which is
			// why there is no case statement for this.
			if ((m_nCaret == 0) && (sAmt.charAt(0) == '-')) {
				// If there is a negative sign, remove it
				sAmt = sAmt.substring(1);
				setText(sAmt);
				setCaretPosition(sAmt, startPos - 1);
			} else if ((m_nCaret > 0) && (m_nCaret < nDec)) {
				// If there is no negative sign remove the character following the
				// current caret position. Since the field is right justified,
				// we don't need to do anything special in this case.
				sAmt = sAmt.substring(0, m_nCaret) + sAmt.substring(m_nCaret + 1);
				setText(sAmt);
				setCaretPosition(sAmt, m_nCaret);
			}
		}
	}

	/**
	* Method handleKeyTyped.
	* @param e
	* @param cKeyChar
	*/
	private void handleKeyTyped(KeyEvent e, char cKeyChar) {
		// Markers for whether the caret is in the dollars or the cents part
		int DOLLARS = -1;
		int CENTS = 1;

		boolean bSelection = false;

		m_nCaret = getCaretPosition();
		String sAmt = getText();

		// Establish the starting position of the amount
		int startPos = 0;

		// Establish the starting position of the amount
		if (getMoneyFmt().prependSymbol()) {
			startPos =
				sAmt.indexOf(getMoneyFmt().getSymbol()) + getMoneyFmt().getSymbol().length();
		} else {
			startPos = (sAmt.charAt(0) == '-') ? ++startPos : startPos;
		}

		// If the user is attempting to remove a selection of characters, fill in
		// the text with that selection first, highlighting the decimal separator
		// if necessary
		String sSel = getSelectedText();

		if (sSel != null) {
			String sSeparator = "";
			if (sSel.indexOf(getMoneyFmt().getDecimal()) > -1) {
				sSeparator += getMoneyFmt().getDecimal();
			}
			m_nCaret = getSelectionStart();
			// Fix caret so that it's always placed after custom symbol and separator
			if (m_nCaret < startPos) {
				m_nCaret = startPos;
			}
			int nSelEnd = getSelectionEnd();
			// Removes the selection but keeps the decimal separator if the selection contained it.
			// The caret never goes before the symbol.
			sAmt = sAmt.substring(0, m_nCaret) + sSeparator + sAmt.substring(nSelEnd);
			bSelection = true;
		}

		// Determine if caret positioned in dollars or cents
		int nDec = sAmt.indexOf(getMoneyFmt().getDecimal());

		if (nDec < 0) {
			nDec = sAmt.length();
		}

		int nPos = (m_nCaret <= nDec) ? DOLLARS : CENTS;

		// Toggles the sign, and only when negative values are allowed.
		if (cKeyChar == '-') {
			if (!m_bAllowNegativeValues) {
				return;
			}
			if (sAmt.charAt(0) == '-') {
				sAmt = sAmt.substring(1);
				setText(sAmt);
				if (m_nCaret < startPos) {
					setCaretPosition(startPos - 1);
				} else {
					setCaretPosition(m_nCaret - 1);
				}
			} else {
				sAmt = '-' + sAmt;
				setText(sAmt);
				if (m_nCaret < startPos) {
					setCaretPosition(sAmt, startPos + 1);
				} else {
					setCaretPosition(sAmt, m_nCaret + 1);
				}
			}
		} else if (cKeyChar == getMoneyFmt().getDecimal()) {
			if (nPos == DOLLARS) {
				// Drops the digits from the caret up to the separator, then puts the caret after
				// it. For example, "123.45" with the caret at 1 becomes "1.45". Without a
				// separator, everything after the caret is dropped.
				sAmt = sAmt.substring(0, m_nCaret) + sAmt.substring(nDec);
				setText(sAmt);
				int nAfterDec = sAmt.indexOf(getMoneyFmt().getDecimal()) + 1;
				int symbolLen = getMoneyFmt().getSymbol().length();
				if (nAfterDec == (symbolLen + 1) && // caret pos 0, custom sym + sep entered
					Math.abs(getAmount().valueOf()) < getMoneyFmt().getMultiplier())
					// value less than 1.0, i.e, 0.45 or -0.45
				{
					nAfterDec++;
				}
				setCaretPosition(nAfterDec);
			}
		} else if (isValid(cKeyChar)) {
			// Ignore characters typed at the end of the text field (optimization).
			if ((m_nCaret == sAmt.length()) && (m_nCaret > nDec) && !bSelection) {
				return;
			}
			// fix correction to m_nCaret early to prevent adding number before custom sym + sep
			if (m_nCaret < startPos) {
				m_nCaret = startPos;
			}
			StringBuffer sbAmt = new StringBuffer(sAmt);
			nDec = sAmt.indexOf(getMoneyFmt().getDecimal());

			if (nDec < 0) {
				nDec = sAmt.length() + 1;
			}

			if (m_nCaret >= sbAmt.length()) {
				sbAmt.append(cKeyChar);
			} else if (m_nCaret == startPos
				&& nDec == (m_nCaret + 1)
				&& sbAmt.charAt(startPos) == '0') {
				sbAmt.setCharAt(m_nCaret, cKeyChar);
			} else {
				sbAmt.insert(m_nCaret, cKeyChar);
			}

			sAmt = sbAmt.toString();
			setText(sAmt);
			fireChange();
			// When reformatting leaves the caret past the end, it is placed at the separator, or
			// at the end if there is no separator.
			if (m_nCaret + 1 > getText().length()) {
				int index = getText().indexOf(getMoneyFmt().getDecimal());

				if (index < 0) {
					setCaretPosition(getText().length());
				} else {
					setCaretPosition(index);
				}
			} else {
				setCaretPosition(sAmt, m_nCaret + 1);
			}
		}
	}

	/**
	* Method setCaretPosition.
	* @param txt
	* @param pos
	*/
	public void setCaretPosition(String txt, int pos) {
		// Moves the caret by the difference in grouping separators between the rendered text and
		// txt, so it stays on the same digit. With ',' as separator, txt "1000.00" at position 2
		// renders as "1,000.00", so delta is 1 and the caret goes to 3.
		int delta =
			countChars(getText(), getMoneyFmt().getSeparator())
				- countChars(txt, getMoneyFmt().getSeparator());
		super.setCaretPosition(pos + delta);
	}

	/**
	* Method countChars.
	* @param s
	* @param c
	* @return int
	*/
	private static final int countChars(String s, char c) {
		int cnt = 0;

		if (s != null && s.length() > 0) {
			// The loop stops before index 0, so a character in the first position is never
			// counted.
			for (int i = s.length() - 1; i > 0; i--) {
				if (s.charAt(i) == c)
					cnt++;
			}
		}

		return cnt;
	}

	/**
	* Method isValid.
	* @param c
	* @return boolean
	*/
	private boolean isValid(char c) {
		return getValidChars().indexOf(c) > -1;
	}

	protected String getValidChars() {
		return VALID_CHARS;
	}

	private boolean isPassKey(int nKeyCode) {
		boolean bIsValid = false;

		for (int i = 0; i < m_naPassKeys.length; i++) {
			if (nKeyCode == m_naPassKeys[i]) {
				bIsValid = true;
				break;
			}
		}
		return bIsValid;
	}

	public void selectText() {
		selectAll();
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#isWithinRange()
	*/
	public boolean isWithinRange() {
		// Side effect: an out-of-range amount is set to the violated bound, with the maximum
		// checked first. The text is not refreshed here.
		boolean bTooHigh = false;
		boolean bTooLow = false;

		if (m_MaxAmt != null) {
			bTooHigh = getAmount().valueOf() > m_MaxAmt.valueOf();
		}
		if (m_MinAmt != null) {
			bTooLow = getAmount().valueOf() < m_MinAmt.valueOf();
		}
		if (!bTooHigh && !bTooLow) {
			return true;
		} else
			{
			if (bTooHigh) {
				getAmount().setValue(m_MaxAmt);
			} else {
				getAmount().setValue(m_MinAmt);
			}
			return false;
		}
	}

	public void prepareForGc() {
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#addChangeListener(javax.swing.event.ChangeListener)
	*/
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#removeChangeListener(javax.swing.event.ChangeListener)
	*/
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	public void fireChange() {
		Object[] listeners = listenerList.getListenerList();
		ChangeListener cListener = null;
		ChangeEvent e = new ChangeEvent(this);

		// Swing's listener list holds class and listener pairs, so walking backward notifies the
		// most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				cListener = (ChangeListener) listeners[i + 1];
				cListener.stateChanged(e);
			}
		}
	}

	public amountfield setManagingFocus(boolean bValue) {
		m_bManagingFocus = bValue;
		return this;
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#isManagingFocus()
	*/
	public boolean isManagingFocus() {
		return m_bManagingFocus;
	}

	/* (non-Javadoc)
	* @see com.taltalix.sierraweb.ui.SierraAmountField#addAmountEnteredActionListener(java.awt.event.ActionListener)
	*/
	public void addAmountEnteredActionListener(final ActionListener listener) {

		this.addKeyListener(new KeyListener() {

			public void keyTyped(KeyEvent e) {
			}

			/* (non-Javadoc)
			 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
			 */
			public void keyPressed(KeyEvent e) {

			}

			/* (non-Javadoc)
			 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
			 */
			public void keyReleased(KeyEvent e) {
				int nKeyCode = e.getKeyCode();

				if (nKeyCode == KeyEvent.VK_ENTER) {

					// Runs on key release of Enter and always passes a null event.
					listener.actionPerformed(null);
				}
			}
		});

	}

	/**
	* Shows the field in a test frame.
	* @param args java.lang.String[]
	*/
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		JPanel p = new JPanel();
		amountfield af = new amountfield();
		p.add(af);
		frame.getContentPane().add(p);
		frame.pack();
		frame.setVisible(true);
	}

}
