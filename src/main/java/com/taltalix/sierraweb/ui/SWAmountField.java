/*
 * Adapts an AmountDisplayPanel to SierraAmountField by passing amount, format, currency and range
 * calls to the panel, while the listener, enabling and negative-value methods do nothing.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.currency;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public class SWAmountField implements SierraAmountField {

	private AmountDisplayPanel amountField;
	/**
	 * Only recorded here and reported by isEditable; the panel's own editable state is left
	 * unchanged.
	 */
	private boolean editable = true;
	
	public SWAmountField() {
		// Ten columns wide; getComponent and asComponent both return this same panel.
		amountField = new AmountDisplayPanel( 10);
	}
	
	public Component getComponent() {
		return amountField;
	}

	
	public void addActionListener(ActionListener l) {
		// not needed
		
	}

	public void removeActionListener(ActionListener l) {
		// not needed
		
	}

	public JComponent asComponent() {
		return amountField;
	}

	public String getText() {
		return amountField.getText();
	}

	public void setText(String value) {
		// The text is converted to a long using the panel's current money format, then divided by
		// that format's multiplier.
		amountField.setAmount(value);
		
	}
 
	public money getAmount() {
		return amountField.getAmount();
	}

	public void setAmount(money m) {
		amountField.setAmount(m);		
	}

	public moneyfmt getMoneyFmt() {
		return amountField.getMoneyFmt();
	}

	public void setMoneyFmt(moneyfmt mf) {
		amountField.setMoneyFmt(mf);		
	}

	public currency getCurrency() {
		return amountField.getCurrency();
	}

	public void setCurrency(currency c) {
		// Also replaces the money format and rebuilds the panel's inner field, keeping the current
		// amount.
		amountField.setCurrency(c);		
	}

	
	public void allowNegativeValues() {
		
	}

	public void setEditable(boolean b) {
		editable = b;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEnabled(boolean b) {
	}
	
	public void addFocusListener(FocusListener listener) {
	}
	
	public void addChangeListener(ChangeListener listener) {
		// not needed
	}
	
	public void removeChangeListener(ChangeListener listener) {
		// not needed
	}
	
	public void addAmountEnteredActionListener(ActionListener listener) {
		// not needed 
	}

	public boolean requestFocusInWindow() {
		return true;
	}
	
	public boolean isWithinRange(){
		// Clamps as a side effect: with a maximum of 100.00 and 150 entered, the field is reset to
		// 100.00 and false is returned.
		return amountField.isWithinRange();
	}
	
    public void setMinimumAmount(money m){
    	amountField.setMinimumAmount(m);
    }
    
    public void setMaximumAmount(money m){
    	amountField.setMaximumAmount(m);
    }

}
