/*
 * A Swing text field that recolors itself whenever its text changes, using a pluggable validator.
 * Colors are read once from the options cache in a static initializer, and the valid colors fall
 * back to the field's defaults when the options return null. Factory methods build a field from a
 * regex, a numeric check or any validator, and every document edit reruns the check.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.OptionKey;
import com.taltalix.loginOptions;
import com.taltalix.optionscache;

import java.awt.Color;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ValidatedField extends JTextField {

    private static Color validForeground;
    private static Color validBackground;
    private static Color invalidForeground;
    private static Color invalidBackground;
    

    private static final Validator ALWAYS_VALID = s -> true;
    /**
     * Empty text counts as valid. Otherwise the text must parse as an int, so "42" passes, while
     * "4.2" or "99999999999" fails.
     */
    private static final Validator NUMERIC = s -> {
    	try {
    		if (s.length() > 0) {
    			Integer.parseInt(s);
    		}
    		return true;
    	} catch (NumberFormatException e) {
    		return false;
    	}
    };
    
    static ValidatedField forPattern(String patternAsString) {
    	return forPattern(Pattern.compile(patternAsString));
    }
    
    static ValidatedField forPattern(Pattern pattern) {
    	return forValidator(Validator.forPattern(pattern));
    }
    
    static ValidatedField forNumeric() {
    	return forValidator(NUMERIC);
    }
    
    static ValidatedField forValidator(Validator validator) {
    	ValidatedField fld = new ValidatedField();
    	fld.setValidator(validator);
    	return fld;
    }
    
    static {
    	loginOptions oc = optionscache.getInstance();
    	validForeground = oc.getColor(OptionKey.EDITOR_EDITABLE_COLOR);
    	validBackground = oc.getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR);
    	invalidForeground = oc.getColor(OptionKey.EDITOR_INVALID_COLOR);
    	invalidBackground = oc.getColor(OptionKey.EDITOR_INVALID_BGCOLOR);
    }

    /**
     * Accepts everything, so a field built by the constructor alone shows valid colors until
     * setValidator is called.
     */
    private transient Validator validator = ALWAYS_VALID;

    ValidatedField() {
    	super();
    	// The static block may leave these null. The first instance fills them in from its own
    	// defaults, and every later field shares those colors.
    	if (validForeground == null) {
    		validForeground = super.getForeground();
    	}
    	if (validBackground == null) {
    		validBackground = super.getBackground();
    	}
    	getDocument().addDocumentListener(new DocumentListener() {
			@Override public void changedUpdate(DocumentEvent e) { validateContent(); }
			@Override public void insertUpdate(DocumentEvent e) { validateContent(); }
			@Override public void removeUpdate(DocumentEvent e) { validateContent(); }
		});
    }

    void setValidator(Validator v) {
    	// A null validator becomes ALWAYS_VALID, so validateContent never calls a null validator.
    	// Validating here recolors any existing text at once.
    	this.validator = Optional.ofNullable(v).orElse(ALWAYS_VALID);
    	validateContent();
    }

    private void validateContent() {

    	if (validator.isValid(getText())) {
			displayAsValid();
		} else {
			displayAsInvalid();
		}
    }
    
    private void displayAsValid() {
		this.setForeground(validForeground);
		this.setBackground(validBackground);
	}
	
	private void displayAsInvalid() {
		setForeground(invalidForeground);
		setBackground(invalidBackground);
	}
	
	@FunctionalInterface
    interface Validator {
    	boolean isValid(String text);
    	
    	static Validator forPattern(Pattern pattern) {
    		// matches() requires the whole text to match, so "[a-z]+" rejects "ab1" even though
    		// part of it matches.
    		return s -> pattern.matcher(s).matches();
    	}
    }
}
