/*
 * Lets the user edit a money amount as two blocks of digit cells, a whole part and a fractional
 * part, separated by a decimal label, with a currency symbol label placed before or after them as
 * the format requires. setText splits an incoming string at the decimal separator into the two
 * blocks, and getText joins them back, which getAmount and the range check then parse. Listeners
 * on each block move focus across the separator and keep editingWholePart in step with whichever
 * block last gained or lost focus. processKeyBinding uses that flag to send keys that arrive while
 * the panel itself lacks focus to the right block.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.currency;
import com.taltalix.iiifld;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * Class to render amounts block-by-block
 * 
 * Does not include the fraction/percent ability. 
 */
public class SWBlockAmountField extends JPanel implements SierraAmountField, iiifld {

	/**
	 * The minus sign is not in this set; the whole part accepts it only as a leading character
	 * through setBeginningChars below.
	 */
	private static final String VALID_CHARS_FOR_WHOLEPART = "0123456789";
	private static final String VALID_CHARS_FOR_FRACTIONALPART = "0123456789";
	/**
	 * Starts true so that keys routed before either block has had focus go to the whole part.
	 */
	private boolean editingWholePart = true;
	private SWMultiCharField wholePart;
	private SWMultiCharField fractionalPart;

	private money m_MaxAmt;
	private money m_MinAmt;
	private moneyfmt moneyFormat;
	private String symbol;
	private String decimal;
	private ActionListener enterActionListener;
	private currency curr;

	public SWBlockAmountField() {
		this(moneyfmt.getLocalFormat());
	}

	public SWBlockAmountField(moneyfmt moneyFormat) {
		setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		this.moneyFormat = moneyFormat;

		symbol = moneyFormat.getSymbol();
		// Held as a String so it can be compared with typed keys and placed inside the split
		// pattern in setText.
		decimal = String.valueOf(moneyFormat.getDecimal());

		// Typing the decimal separator ends the whole part, and a leading "-" is the only way to
		// enter a negative amount.
		wholePart = new SWMultiCharField(VALID_CHARS_FOR_WHOLEPART).setEndChars(decimal)
				.setBeginningChars("-");
		wholePart.setDecimal(decimal);
		wholePart.setNextFieldListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				fractionalPart.focusOnFirstComponent();
			}
		});

		fractionalPart = new SWMultiCharField(VALID_CHARS_FOR_FRACTIONALPART, true,
				moneyFormat.getPrecision()).setBeginningChars(decimal);
		fractionalPart.setMaxChars(2);
		fractionalPart.setDecimal(decimal);
		fractionalPart.setPrevFieldListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				wholePart.focusOnLastComponent();
			}
		});

		JLabel symbolLabel = new JLabel(symbol);
		JLabel decimalLabel = new JLabel(decimal);

		// The symbol goes either before or after the number: for example "$" 12 "." 34 when
		// prepended, or 12 "." 34 followed by the symbol otherwise.
		if (moneyFormat.prependSymbol()) {
			add(symbolLabel);
		}
		add(wholePart);
		add(decimalLabel);
		add(fractionalPart);
		if (!moneyFormat.prependSymbol()) {
			add(symbolLabel);
		}

		noTabbing();

		wholePart.setRightActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fractionalPart.focusOnFirstComponent();
			}
		});

		fractionalPart.setLeftActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				wholePart.focusOnLastComponent();
			}
		});

		// These four listeners keep editingWholePart true while the whole part has focus and false
		// while the fractional part has it.
		wholePart.setFocusLostActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editingWholePart = false;
			}
		});

		wholePart.setFocusGainedActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editingWholePart = true;
			}
		});

		fractionalPart.setFocusLostActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editingWholePart = true;
			}
		});

		fractionalPart.setFocusGainedActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				editingWholePart = false;
			}
		});
	}

	@Override
	public void requestFocus() {
		// Sends focus to the first cell of the whole part rather than to the panel, which has no
		// input of its own.
		wholePart.focusOnFirstComponent();
	}

	@Override
	public void setText(String amount) {
		if (amount != null) {
			// Removes the symbol wherever it stands, before or after the number, along with
			// surrounding spaces.
			if(amount.contains(symbol)) {
				amount = amount.replace(symbol, "").trim();
			}	
		}
		// The brackets make the separator a literal character even when it is ".", and the limit
		// of 2 leaves any later separators in the fraction; with decimal ".", "$ 12.5" becomes
		// "12.5" and then ["12", "5"], while null or "7" gives a single element, so the fraction
		// is reset to "00".
		String[] parts = (amount == null ? "" : amount).split("[" + decimal + "]", 2);
		if(parts.length > 0) {
			wholePart.setText(parts[0]);
			if(parts.length > 1) { 
				fractionalPart.setText(parts[1]);
			} else {
				fractionalPart.setText("00");
			}
		}
		revalidate();
	}

	@Override
	public money getAmount() {
		// Parses the joined text from getText, so the result depends on how money reads that
		// string.
		return new money(getText());
	}

	@Override
	public void setAmount(money m) {
		// The formatted string may carry the symbol; setText removes it before splitting.
		setText(m.toString(moneyFormat));
	}

	@Override
	public moneyfmt getMoneyFmt() {
		return moneyFormat;
	}

	@Override
	public void setMoneyFmt(moneyfmt mf) {
		// Only the stored format changes; the symbol, the decimal string, the labels and both
		// blocks keep what the constructor built, while getText and setAmount use the new format.
		moneyFormat = mf;
	}

	@Override
	public currency getCurrency() {
		return curr;
	}

	@Override
	public void setCurrency(currency c) {
		curr = c;
	}

	@Override
	public void allowNegativeValues() {
		// No code by design
	}

	@Override
	public void setEditable(boolean b) {
		wholePart.setEditable(b);
		fractionalPart.setEditable(b);
	}

	@Override
	public boolean isEditable() {
		// Reports editable only when both blocks are.
		return wholePart.isEditable() && fractionalPart.isEditable();
	}

	@Override
	public JComponent asComponent() {
		return this;
	}

	@Override
	public String getText() {
		StringBuilder sb = new StringBuilder();
		sb.append(wholePart.getText());
		// With decimal '.', blocks "12" and "34" give "12.34".
		sb.append(moneyFormat.getDecimal());
		sb.append(fractionalPart.getText());
		return sb.toString();
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void addActionListener(ActionListener l) {
		// No code by design
	}

	@Override
	public void removeActionListener(ActionListener l) {
		// No code by design
	}

	public void setEnterActionListener(ActionListener l) {
		// This listener, not one passed to addActionListener, is what processKeyBinding calls when
		// Enter is pressed.
		enterActionListener = l;
	}

	@Override
	public boolean isWithinRange() {
		// Each bound is optional; a null bound is never exceeded.
		boolean bTooHigh = false;
		boolean bTooLow = false;
		if (m_MaxAmt != null) {
			bTooHigh = getAmount().valueOf() > m_MaxAmt.valueOf();
		}
		if (m_MinAmt != null) {
			bTooLow = getAmount().valueOf() < m_MinAmt.valueOf();
		}
		if ((!bTooHigh) && (!bTooLow)) {
			return true;
		}
		// Clamps the shown value to the bound that was broken and reports false; with a maximum of
		// 100 and 150 entered, the field shows 100 and the caller gets false. The maximum is
		// checked first if both bounds are broken.
		if (bTooHigh) {
			setAmount(m_MaxAmt);
		} else {
			setAmount(m_MinAmt);
		}
		return false;
	}

	@Override
	public void setMinimumAmount(money m) {
		m_MinAmt = m;
	}

	@Override
	public void setMaximumAmount(money m) {
		m_MaxAmt = m;
	}

	@Override
	protected boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, int condition,
			boolean pressed) {
		// Taken for non-focused bindings, or when the panel itself holds focus.
		if (condition != WHEN_FOCUSED || hasFocus()) {
			int keyCode = e.getKeyCode();
			// A key code of 10 is Enter; setEnterActionListener must have been called first,
			// because the listener is invoked with a null event and no null check.
			if (keyCode == '\n') {
				enterActionListener.actionPerformed(null);
			}

			String keyTyped = String.valueOf(e.getKeyChar());
			if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
				// Map browser key codes for comma, period and keypad decimal.
				if(keyCode == 188) {
					keyTyped = ",";
				}else if(keyCode == 190 || keyCode == KeyEvent.VK_DECIMAL) {
					keyTyped = ".";
				}
			}
			// Typing the separator jumps to the fractional part and passes the same event on to
			// it; returning true consumes the key here.
			if (keyTyped.equals(decimal)) {
				fractionalPart.focusOnFirstComponent();
				fractionalPart.addKeyTyped(e);
				editingWholePart = false;
				return true;
			}
			return super.processKeyBinding(ks, e, condition, pressed);
		} else {
			// The panel is bound WHEN_FOCUSED but lacks focus; the key is handled after the
			// current event finishes dispatching, and true is returned at once so no other binding
			// handles it.
			final KeyEvent ev = e;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					String keyTyped = String.valueOf(ev.getKeyChar());
					int keyCode = ev.getKeyCode();
					if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
						// Map browser key codes for comma, period and keypad decimal.
						if(keyCode == 188) {
							keyTyped = ",";
						}else if(keyCode == 190 || keyCode == KeyEvent.VK_DECIMAL) {
							keyTyped = ".";
						}
					}
					if (keyTyped.equals(decimal)) {
						editingWholePart = false;
					}

					// The whole part wins if it has focus, even when the flag says fractional.
					if (editingWholePart || wholePart.hasFocus()) {
						wholePart.focusOnFirstComponent();
						wholePart.addKeyTyped(ev);
					} else {
						fractionalPart.focusOnFirstComponent();
						fractionalPart.addKeyTyped(ev);
					}
				}
			});
			return true;
		}
	}

	/**
	 * Returning null for the next and previous component keeps focus traversal from stepping
	 * between cells; first and default are the whole part's first cell, and last is the fractional
	 * part's last cell.
	 */
	private void noTabbing() {
		setFocusTraversalPolicyProvider(true);
		setFocusTraversalPolicy(new FocusTraversalPolicy() {
			public Component getFirstComponent(Container aContainer) {
				return wholePart.getFirstComponent();	
			}
			public Component getLastComponent(Container aContainer) {
				return fractionalPart.getLastComponent();
			}
			public Component getComponentAfter(Container aContainer, Component aComponent) {
				return null;
			}
			public Component getComponentBefore(Container aContainer, Component aComponent) {
				return null;
			}
			public Component getDefaultComponent(Container aContainer) {
				return wholePart.getFirstComponent();
			}
		});
	}

	@Override
	public void addChangeListener(ChangeListener listener) {
		// No code by design
	}

	@Override
	public void removeChangeListener(ChangeListener listener) {
		// No code by design
	}

	@Override
	public void addAmountEnteredActionListener(final ActionListener listener) {
		// The same listener goes to both blocks, so finishing entry in either block notifies it.
		wholePart.setEnteredFieldListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.actionPerformed(e);
			}
		});
		fractionalPart.setEnteredFieldListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listener.actionPerformed(e);
			}
		});
	}

}
