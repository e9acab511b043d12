/*
 * Declares an amount input field that holds money values with a format and currency. An optional
 * range is set by minimum and maximum amounts and checked by isWithinRange. It also has
 * Swing-style editability, focus hooks, change listeners and a listener for an entered amount.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.currency;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.event.ChangeListener;

/**
 * @exclude
 */
public interface SierraAmountField extends SierraInputField {
    money getAmount();
    void setAmount(money amount);
    moneyfmt getMoneyFmt();
    void setMoneyFmt(moneyfmt moneyFmt);
    currency getCurrency();
    void setCurrency(currency currency);
    void allowNegativeValues();
    void setMinimumAmount(money minimum);
    void setMaximumAmount(money maximum);
    boolean isWithinRange();
    void setEditable(boolean editable);
    boolean isEditable();
    void setEnabled(boolean enabled);
    void addFocusListener(FocusListener listener);
    void addChangeListener(ChangeListener listener);
    void removeChangeListener(ChangeListener listener);
    void addAmountEnteredActionListener(ActionListener listener);
    boolean requestFocusInWindow();
}
