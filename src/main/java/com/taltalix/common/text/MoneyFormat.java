package com.taltalix.common.text;

/**
 * Holds the information used when formatting money values.
 */
public interface MoneyFormat {

    /**
     * Only accessors are declared, so every formatting value comes from the implementation.
     */
    public String getCurrencySymbol();

    public char getGroupingSeparator();

    public char getDecimalSeparator();

    public int getPrecision();

    public int getMultiplier();

    public boolean isPrependSymbol();

    public long getMaximumAmount();
}
