/*
 * A panel that edits a money amount as two text fields, the whole part and the fractional part,
 * separated by a decimal label. A symbol label goes before or after them according to the money
 * format. setText splits an incoming string at the decimal separator into the two parts, and
 * getText joins them again. getAmount, setAmount and the range check all build on this string
 * round trip. The whole part accepts digits plus a leading "-" and the decimal char at its end.
 * Listeners move focus between the parts. Key events the panel receives without focus are replayed
 * into the whole part, and Enter triggers an optional listener.
 */
package com.taltalix.sierraweb.ui;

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

public class SWOverwriteAmountField extends JPanel implements SierraAmountField, iiifld {

	private static final String VALID_CHARS_FOR_WHOLEPART = "0123456789";
	private static final String VALID_CHARS_FOR_FRACTIONALPART = "0123456789";
	
	private SWOverwriteTextField wholePart, fractionalPart;
	private money m_MaxAmt;
	private money m_MinAmt;
	private moneyfmt moneyFormat;
	private String symbol, decimal;
	private currency curr;
	
	private ActionListener enterActionListener;
	
	public SWOverwriteAmountField() {
		this(moneyfmt.getLocalFormat());
	}
	
	public SWOverwriteAmountField(moneyfmt moneyFormat) {
		setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		
		this.moneyFormat = moneyFormat;
		this.symbol = moneyFormat.getSymbol();
		this.decimal = String.valueOf(moneyFormat.getDecimal());
		
		// The decimal char is accepted as an end char so that typing it fires the next-field
		// listener, which sends focus to the fractional part.
		wholePart = new SWOverwriteTextField().limitToChars(VALID_CHARS_FOR_WHOLEPART)
											.setEndChars(this.decimal)
											.setBeginningChars("-");
		wholePart.setNextFieldListener( new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
				fractionalPart.focusOnFirstComponent();
		        }
		});		
		
		// The fractional field is built with the format's precision, and its prev-field listener
		// sends focus back to the end of the whole part.
		fractionalPart = new SWOverwriteTextField(moneyFormat.getPrecision()).limitToChars(VALID_CHARS_FOR_FRACTIONALPART);
		fractionalPart.setPrevFieldListener( new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
            	 wholePart.focusOnLastComponent();
		        }
		});
		
		JLabel symbolLabel = new JLabel(symbol);
		JLabel decimalLabel = new JLabel(this.decimal);
		
		// Only one of the two prependSymbol checks adds symbolLabel, so the label appears exactly
		// once, before or after the number.
		if (moneyFormat.prependSymbol()) {
			add(symbolLabel);
		}
		
		add(wholePart);
		add(decimalLabel);	
		add(fractionalPart);
		
		if (!moneyFormat.prependSymbol()) {
			add(symbolLabel);
		}		
		
		// Installed last, once both part fields exist, because the policy returns their first and
		// last components.
		noTabbing();
	}	
	
	/**
	 * Sends focus to the whole part instead of the panel, so callers that focus the field land in
	 * the first editable part.
	 */
	public void requestFocus() {
		wholePart.focusOnFirstComponent();
	}

	@Override
	public void setText(String amount) {
		
		// Strip out the symbol
		if (amount != null && amount.contains(symbol)) amount = amount.replace(symbol, "");
		
		// The decimal sits inside a regex character class, so "." matches literally; for example,
		// "$12.34" with symbol "$" becomes "12.34", giving "12" and "34".
		String[] parts = (amount == null ? "" : amount).split("[" + decimal + "]", 2);
		if (parts.length > 0) {
			wholePart.setText(parts[0]);
			if (parts.length > 1) {
				fractionalPart.setText(parts[1]);
			}
			else {
				// Input without a decimal part, such as "12" or null (split as ""), gets "00" as
				// its fraction.
				fractionalPart.setText("00");
			}
		}
		
		// Recalculate size
        revalidate();	
	}

	@Override
	public money getAmount() {
		// Parses the joined text, for example "12" + "." + "34" as "12.34".
		return new money(getText());
	}

	@Override
	public void setAmount(money m) {
		setText(m.toString(moneyFormat));
	}

	@Override
	public boolean isWithinRange()  {
		// A null bound is not checked. When the value is too high it is replaced by the maximum
		// (checked first), and when too low by the minimum; the method then returns false. For
		// example, with a maximum of 100 an entry of 150 is reset to 100.
		boolean bTooHigh = false;
		boolean bTooLow = false;
		if (m_MaxAmt != null)  {
			bTooHigh = (getAmount().valueOf() > m_MaxAmt.valueOf());
		}
		if (m_MinAmt != null)  {
			bTooLow = (getAmount().valueOf() < m_MinAmt.valueOf());
		}
		
		if (!bTooHigh && !bTooLow) return true;
		
		// Overwrite value with boundary
		if (bTooHigh) setAmount(m_MaxAmt);
		else setAmount(m_MinAmt);
		
		return false;
	}

	@Override
	public void setMaximumAmount(money m) {
		m_MaxAmt = m;
	}

	@Override
	public void setMinimumAmount(money m) {
		m_MinAmt = m;
	}

	@Override
	public moneyfmt getMoneyFmt() {
		return moneyFormat;
	}

	@Override
	public void setMoneyFmt(moneyfmt mf) {
		moneyFormat = mf;
	}

	@Override
	public currency getCurrency() {
		return curr;
	}

	@Override
	public void setCurrency(currency c) {
		this.curr = c;
	}

	@Override
	public void allowNegativeValues() {
	}

	@Override
	public void setEditable(boolean b) {
		// Editability is expressed through the enabled state of both parts, and isEditable is true
		// only when both are enabled.
		wholePart.setEnabled(b);
		fractionalPart.setEnabled(b);
	}
	
	@Override
	public boolean isEditable() {
		return wholePart.isEnabled() && fractionalPart.isEnabled();
	}	

	@Override
	public JComponent asComponent() {
		return this;
	}
	
	/**
	 * An empty fractional part still yields a trailing separator, for example "12.".
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		sb.append(wholePart.getText());
		sb.append(decimal);
		sb.append(fractionalPart.getText());
		return sb.toString();
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void addActionListener(ActionListener l) {
	}
	
	@Override
	public void removeActionListener( ActionListener l )  {
	}
	
	public void setEnterActionListener( ActionListener l )  {
		enterActionListener = l;
	}
	
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) { 
	    boolean retval = false;
	    
	    // Key events arriving while the panel itself lacks focus are forwarded to the whole part field
	    if (condition == WHEN_FOCUSED && !hasFocus()) {
	    	
	    	// Copied to a final local so the Runnable can replay it after focus has settled.
	    	final KeyEvent ev = e;
	    	// Handled later so that focus is settled before the keystroke is applied
			SwingUtilities.invokeLater(new Runnable() {
			    @Override
			    public void run()
			    {
			    	wholePart.addKeyTyped(ev);
			    }
			});
			// Returning true marks the forwarded event as handled, so super.processKeyBinding does
			// not see it.
			return true;
	    }
	    else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
	    	// The listener gets a null event, and Enter still goes on to super.processKeyBinding
	    	// afterwards.
	    	if (enterActionListener != null) {
	    		enterActionListener.actionPerformed(null);
	    	}
	    }
	    
	    //Let the super implementation handle the normal cases for external ActionListeners
	    retval|=super.processKeyBinding(ks,e,condition,pressed);
	    return retval;
	}
	  
	  private void noTabbing()
	  {
	    // Makes the panel supply its own traversal policy for its children.
	    setFocusTraversalPolicyProvider(true);
	    setFocusTraversalPolicy(new FocusTraversalPolicy()
	    {
	      @Override
	      public Component getComponentAfter(Container aContainer, Component aComponent)
	      {
	        // Returning null for after and before gives traversal no next or previous child inside
	        // the panel; moving between the parts is left to the field listeners.
	        return (null);
	      }
	      @Override
	      public Component getComponentBefore(Container aContainer, Component aComponent)
	      {
	        return (null);
	      }
	      @Override
	      public Component getFirstComponent(Container aContainer)
	      {
	        // Entering the panel focuses the start of the whole part; the last component is the
	        // end of the fractional part.
	        return wholePart.getFirstComponent();
	      }
	      @Override
	      public Component getLastComponent(Container aContainer)
	      {
	        return fractionalPart.getLastComponent();
	      }
	      @Override
	      public Component getDefaultComponent(Container aContainer)
	      {
	        return wholePart.getFirstComponent();
	      }
	    });
	  }

	@Override
	public void addChangeListener(final ChangeListener listener) {
	}


	@Override
	public void removeChangeListener(ChangeListener listener) {}

	@Override
	public void addAmountEnteredActionListener( final ActionListener listener) {
		// The same caller listener is wrapped for both parts, so finishing an entry in either part
		// notifies it.
		wholePart.setEnteredFieldListener( new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
				listener.actionPerformed(e);	
		        }
		});		
		fractionalPart.setEnteredFieldListener( new ActionListener() { 
            public void actionPerformed(ActionEvent e) {
            	listener.actionPerformed(e);	
		        }
		});				
	}	
}
