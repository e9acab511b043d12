package com.taltalix;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

/**
 * A special JTextField that only accepts the user to enter numbers.  
 * <p>
 * <b>Usage</b><br>
 * <ul>
 *   <li> default if you want just a number field
 *       use the iiinumberfield() constructor
 *   <li> to restrict the user to enter a maximum number, use <code>iiinumberfield(long maxNumber)</code>
 *   <li> to choose whether zero is a valid entry
 *        use <code>iiinumberfield(boolean zeroValid, long maxNumber)</code>
 *   <li> to also limit the number of characters
 *        use <code>iiinumberfield(long maxNumber, int length)</code>
 *   <li> the following constructors are for generic programmer to call. <br> 
 *        (1)<code>iiinumberfield(boolean bZeroValid, long maxNumber, String sText, int nWidth)</code>.
 *        <br> (2)<code>iiinumberfield(boolean bZeroValid, long maxNumber, String sText, int nWidth, int nRadix)</code>.
 * </ul>
 * <br>
 * <b>Characteristics</b>
 * <ul>
 *   <li> The field will not accept non-numbers as replacement text.
 *   <li> By default, automatically selects the numbers when the user
 *        brings this component into focus
 *   <li> By default, deselects the numbers when this component loses focus
 * </ul>
 */
public class iiinumberfield extends JTextField implements FocusListener {
            
    /* value reported by isManagingFocus()
     */
    private boolean m_bManagingFocus = false;
    
    /**
     * This default, and the one below, is checked by the focus handlers at the end of this class.
     */
    private boolean m_bAutoSelectAll = true;
        
    private boolean m_bAutoDeSelect = true;
    
    /**
     * Create a new instance of your number field with <B><U>NO</U></B> maximum number,
     * where zero is a valid entry.
     * It implements java.awt.event.FocusListener in order to select its contents when receiving 
     * focus from another component and to deselect while it transfers its focus to another
     * component.
     */
    public iiinumberfield() {
        // call the constructor with default values of zero valid and unlimited numbers
        this (true,-1L);
    }
    
    /**
     * Instantiates a new instance with a maximum number.
     * @param maxNumber top limit to accept a new entry
     */
    public iiinumberfield(long maxNumber) {
        // call the constructor with default values of zero valid and maxNumber
        this (true, maxNumber);
    }
    
    /**
     * Instantiates a new instance that does not allow entries larger than the 
     * maxNumber (inclusive), with 10 columns.
     *
     * @param maxNumber top limit to accept a new entry
     * @param zeroValid sets whether zero is a valid entry.
     */
    public iiinumberfield(boolean zeroValid, long maxNumber) {
        // With this constructor, 10 is both the maximum number of characters and the display
        // width.
        this(zeroValid, maxNumber, null, 10);
    }
    
    /**
     * Instantiates a new instance that does not allow entries larger than the 
     * maxNumber (inclusive), where zero is a valid entry.
     *
     * @param maxNumber top limit to accept a new entry
     * @param length maximum number of characters
     */
    public iiinumberfield(long maxNumber, int length) {
        // Zero is always valid with this constructor.
        this(true, maxNumber, null, length);
    }
    
    /**  
     * Constructs a new iiinumberfield initialized with the specified text, a 
     * specified maximum character count and a specified maximum number,
     * and a radix of 10.
     * 
     * @param bZeroValid - whether zero is a valid entry
     * @param iMaxNumber - the maximum number that can be entered in the field
     * @param sText - initial text field
     * @param iCols - maximum number of characters
     */
    public iiinumberfield(boolean bZeroValid, long iMaxNumber, String sText, int iCols) {
        this(bZeroValid, iMaxNumber, sText, iCols, 10);
    }
    
    /**  
     * Constructs a new iiinumberfield initialized with the specified text 
     * and a specified maximum character count and a specified maximum number.
     *
     * @param bZeroValid - whether zero is a valid entry
     * @param iMaxNumber - the maximum number that can be entered in the field
     * @param sText - initial text field
     * @param iCols - maximum number of characters
     * @param iRadix - the number base (e.g. 10 for integer, 16 for hex)
     */
    public iiinumberfield(boolean bZeroValid, long iMaxNumber, String sText, int iCols, int iRadix) {
        // iCols goes to both the document, as the length limit, and the field, as the visible
        // column count.
        super(new numberdocument(bZeroValid, iMaxNumber, iCols, iRadix), sText, iCols);
        
        // (1) whenever the field comes into focus, select all
        // (2) whenever the field loses focus, deselect
        this.addFocusListener(this);
    }
    /**
     * Returns the maximum number that can be represented by
     * this field
     *
     * @return maximum number that can be represented by this class
     */
    public long getMaxNumber() {
        return ((numberdocument)getDocument()).getMaxNumber();
    }
    
    /**
     * Returns the maximum number of characters displayed by the field
     *
     * @return maximum number of digits that can be represented by this class
     */
    public int getMaxLength() {
        return ((numberdocument)getDocument()).getMaxLength();
    }
    
    /**
     * Sets the value returned by <code>isManagingFocus()</code>.
     * @param bValue true to report this field as managing focus.
     */
    public void setManagingFocus(boolean bValue) {
        m_bManagingFocus = bValue;
    }
    
    /**
     * Returns whether this field is
     * managing focus.
     * @return true if this field manages focus, false if not.
     */
    public boolean isManagingFocus() {
        return m_bManagingFocus;
    }

    public void setAutoSelectAll(boolean newVal) {
        m_bAutoSelectAll = newVal;
    }
    
    public void setAutoDeSelect(boolean newVal) {
        m_bAutoDeSelect = newVal;
    }
    
    public boolean isAutoSelectAll() {
        return m_bAutoSelectAll;
    }
    
    public boolean isAutoDeSelect() {
        return m_bAutoDeSelect;
}
    
    /**
     * Replaces the selection only if <code>str</code> is null or can be
     * parsed as a number in the radix of this field.
     */
    public void replaceSelection(String str){
        // A null value passes straight to super. Any non-null value must parse as a long in this
        // radix, so "", "-", "12a" and values beyond the range of long are all rejected. Only the
        // inserted text is checked here; the document applies the length and maximum limits.
        if(str!=null){
            try{
                int radix = ((numberdocument)getDocument()).getRadix();
                long number = Long.parseLong(str, radix);
            }catch(NumberFormatException exp){
                return;
            }
        }
        super.replaceSelection(str);
    }
    
    /**
     * This function is introduced for web implementation.
     * If a string that is not a number is set on text of textfield from Server side,
     * in a web environment the text will be set as whatever it is regardless the special
     * character being not allowed from client side. This function will set text with
     * special characters stripped off just like it is done from client side.
     */
    public void setText(String text) {
        // On the desktop the text goes unfiltered to super, and the document applies its own
        // rules.
        if(AppContext.isWebSkin()){
            int radix = ((numberdocument)getDocument()).getRadix();
            // Stripping can still leave text that does not parse: "12a-3" becomes "12-3". A null
            // text throws NullPointerException here.
            if(radix==10){
                // This will remove everything except - and digits
                super.setText( text.replaceAll("[^-0-9]", "") );
            }else {    
                // try to check if the string can be parsed as a number set it as text if it can
                // it will not be displayed on client side if it is not a good number
                try{
                    long number = Long.parseLong(text, radix);
                    super.setText(text);
                }catch(NumberFormatException err){
                    // Text that cannot be parsed leaves the current text unchanged, and no error
                    // is reported.
                    return;
                }
            }
        }else{
            super.setText(text);
        }
    }
    /**
     * Selects all the characters in this field when this field receives focus,
     * if auto select-all is enabled and the web skin is not in use.
     */
    public void focusGained(FocusEvent e) {
        // Select-all is skipped on the web skin, whatever the auto-select setting.
        if (isAutoSelectAll() && !AppContext.isWebSkin()) {
            super.selectAll();
        }
	}

    /**
     * De-select all the characters in this field when this field transfer its focus
     * to another component, if auto deselect is enabled.
     */
    public void focusLost(FocusEvent e) {
        if(isAutoDeSelect()) {
            // select(0, 0) also moves the caret to the start of the field.
            select(0, 0);
        }	
	}
}
