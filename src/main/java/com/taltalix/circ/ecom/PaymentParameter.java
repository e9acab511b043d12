/*
 * Describes one gateway-independent payment field: a fixed Name, the validator that checks it,
 * whether it is required, its current value, and optionally the Swing label and text component
 * that show it. Name works as a closed set of constants because its constructor is private. Only
 * code inside PaymentParameter can create Names, and it creates just the fifteen constants below,
 * so PaymentParameters.get can match them with ==. Everything but the value is fixed at
 * construction, and setValue lets the value change later.
 */
package com.taltalix.circ.ecom;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class PaymentParameter {
	public static final Name PRECNUM = new Name("precnum");
	public static final Name HOME_LIBRARY = new Name("home_library");
	public static final Name NAME = new Name("name");
	public static final Name ADDRESS = new Name("address");
	public static final Name CITY = new Name("city");
	public static final Name STATE_PROVINCE = new Name("state_province");
	public static final Name ZIP_POSTAL_CODE = new Name("zip_postal_code");
	public static final Name EMAIL_ADDRESS = new Name("email");
	public static final Name CREDIT_CARD_NUMBER = new Name("credit card number");
	public static final Name EXPIRATION_DATE = new Name("expiration_date");
	public static final Name SECURITY_CODE = new Name("security_code");
	public static final Name AMOUNT = new Name("amount");
	public static final Name TYPE_CODE = new Name("type_code");
	public static final Name RAW_TRACK_ONE = new Name("raw_track_one");
	public static final Name RAW_TRACK_TWO = new Name("raw_track_two");
	private Name name;
	private PaymentParameterValidator validator;
	private boolean required;
	/**
	 * Held as Object because the validators in PaymentParameterValidator call toString on it, so
	 * any type whose text is the field's content will work.
	 */
	private Object value;
	private JComponent correspondingLabel;
	private JTextComponent correspondingField;
	
	/** This is the type contained in each PaymentParameter. */
	public static class Name
	{
		private String name;
		private Name(String name) { this.name = name; }
		/**
		 * Returns the key given to the constructor, for example "home_library" for HOME_LIBRARY.
		 */
		public String toString() { return name; }
	}
	
	/**
	 * Instantiate a PaymentParameter object to represent a piece of the
	 * gateway independent payment information.
	 */
	public PaymentParameter(PaymentParameter.Name name, PaymentParameterValidator validator,
		boolean required, Object value, JComponent correspondingLabel, JTextComponent correspondingField)
	{
		this.name = name;
		this.validator = validator;
		this.required = required;
		this.value = value;
		this.correspondingLabel = correspondingLabel;
		this.correspondingField = correspondingField;
	}
	
	/**
	 * Builds a parameter with no on-screen label or field, so getCorrespondingLabel and
	 * getCorrespondingField then return null.
	 */
	public PaymentParameter(PaymentParameter.Name name, PaymentParameterValidator validator,
		boolean required, Object value)
	{
		// pass thru to the constructor above
		this(name, validator, required, value, null, null);
	}
	
	public PaymentParameter.Name getName() { return name; }
	public PaymentParameterValidator getValidator() { return validator; }
	public boolean isRequired() { return required; }
	public void setValue(Object value) { this.value = value; }
	public Object getValue() { return value; }
	public JComponent getCorrespondingLabel() { return correspondingLabel; }
	public JTextComponent getCorrespondingField() { return correspondingField; }
}
