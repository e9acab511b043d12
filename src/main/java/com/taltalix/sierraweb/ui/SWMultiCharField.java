/*
 * Extends the single-char field into a field that builds up several characters. Typed chars go
 * through addChar, which drops the decimal separator, lets the first keystroke after focus gain go
 * through by itself, enforces maxChars, and otherwise hands the superclass the whole text with the
 * new char appended. The replacement backspace handler trims the last char, or calls an external
 * listener when the field is empty. A focus listener maintains the hasFocus and
 * firstKeyStrokeAfterFocusGained flags that addChar and addKeyTyped read. addKeyTyped lets another
 * component replay a key event here.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class SWMultiCharField extends SWSingleCharField {
	
	/**
	 * Zero or less means no length limit; addChar checks the limit only for keystrokes after the
	 * first one following focus gain.
	 */
	private int maxChars = 0;
	
	private int max;	
	
	private List<ActionListener> changeListeners;	
	private ActionListener externalBackspaceListener;
	private ActionListener externalEnteredListener;
	private ActionListener nextFieldListener;
	private ActionListener prevFieldListener;
	private ActionListener focusLostActionListener;
	private ActionListener focusGainedActionListener;
	private FocusListener focusListener;
	private String endChars;
	private String beginningChars;
	private String decimal;
	
	/**
	 * Starts true so the first char typed, even before any focus event, goes through by itself
	 * instead of being appended.
	 */
	private boolean firstKeyStrokeAfterFocusGained = true;	
	/**
	 * Starts true and is changed only by the focus listener below; hasFocus() returns this flag
	 * instead of Swing's own focus state.
	 */
	private boolean hasFocus = true;
	
	public SWMultiCharField() {
		this(null, true, -1);
	}

	public SWMultiCharField(boolean editable) {
		this(null, editable, -1);
	}

	public SWMultiCharField(String chars) {
		this(chars, true, -1);
	}
		
	public SWMultiCharField(int max) {
		this(null, true, max);
	}
	
	/**
	 * The other constructors delegate here, using null chars, editable true and max -1 where an
	 * argument is not given.
	 */
	public SWMultiCharField(String chars, boolean editable, int max) {
		super(chars, editable);
		this.max = max;
		this.changeListeners = new ArrayList<ActionListener>();
		
		// Backspace removes the last char; on an empty field it is passed to the external listener
		super.setBackspaceActionListener( new ActionListener() { 
			@Override
			public void actionPerformed(ActionEvent e) {
				String currentText = getText();
				if (currentText.isEmpty()) {
					if (externalBackspaceListener != null) {
						externalBackspaceListener.actionPerformed(e);
					}
				}
				else {
					// Setting back to an empty string, set the corresponding text back to fixed size 
					if (currentText.length() == 1) {
						// Switches back to fixed size before the text is cut to empty, for example
						// when "4" becomes "".
						switchToFixedSizeMode();
					}
			
					setText(currentText.substring(0, currentText.length() - 1));
				}				
		 	}
		} );
		
		// Both focus actions are called with a null event, so listeners set through
		// setFocusLostActionListener or setFocusGainedActionListener must not read it.
		focusListener = new FocusListener() { 
			@Override
			public void focusLost(FocusEvent e) {
				hasFocus = false;
				if (focusLostActionListener != null) {
					focusLostActionListener.actionPerformed(null);
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				firstKeyStrokeAfterFocusGained = true;
				hasFocus = true;
				if (focusGainedActionListener != null) {
					focusGainedActionListener.actionPerformed(null);
				}
			}
			
		};		
		
		addFocusListener(focusListener);
	}
		
	public SWMultiCharField setMaxChars(int maxChars)
	{
		this.maxChars = maxChars;
		return this;
	}
	
	public void setFocusLostActionListener(ActionListener l){
		focusLostActionListener = l;
	}
	
	public void setFocusGainedActionListener(ActionListener l){
		focusGainedActionListener = l;
	}
	
	@Override
	public void setBackspaceActionListener(ActionListener listener) {
		externalBackspaceListener = listener;
	}
	
	public void setDecimal(String d){
		decimal = d;
	}
	
	public boolean hasFocus(){
		return hasFocus;
	}
	
	/**
	 * text must not be null because equals is called on it; with decimal "." a call to
	 * setText(".") leaves the field empty.
	 */
	@Override
	public void setText(String text){
		// A lone decimal separator is treated as empty text
		if(text.equals(decimal)){
			super.setText("");
		}
		else{
			super.setText(text);
		}
	}
	
	@Override
	protected boolean addChar(String value)
	{
		// Read before any branch so that the length check and the appended text both use the text
		// as it was before this char.
		String currentText = getText();
		
		// The decimal separator is consumed without being added
		if(value.equals(decimal)){
			return true;
		}
		
		// The first keystroke after gaining focus is passed on by itself rather than appended
		if(firstKeyStrokeAfterFocusGained){
			
			// Only the new char is passed, so a field holding "12" and typing "5" right after
			// focus gain passes "5" rather than "125".
			super.addChar(value);
			
			firstKeyStrokeAfterFocusGained = false;
			switchToDynamicSizeMode();
			return true;
		}else if(maxChars > 0 && currentText.length() >= maxChars) {
			return false;
		}
		
		// Consume this char
		super.addChar(currentText + value);		
		
		// At this point super.addChar has received the full text, for example "12" plus "3" as
		// "123".
		switchToDynamicSizeMode();
		return true;
	}			
	
	
	public void focusOnFirstComponent() {
		getFirstComponent().requestFocusInWindow();
	}
	
	
	public void focusOnLastComponent() {
		getLastComponent().requestFocusInWindow();
	}
	
	public JComponent getFirstComponent() {
		return this;
	}
	
	public JComponent getLastComponent() {
		return this;
	}		
	
	/**
	 * Overwrites the inherited validChars, then calls resetActions so the new set takes effect;
	 * returns this for chaining.
	 */
	public SWMultiCharField limitToChars(String chars)
	{
		validChars = chars;

		resetActions();		
		
		return this;
	}
	
	public SWMultiCharField setEndChars(String endChars)
	{
		this.endChars = endChars;
		return this;
	}
	
	public SWMultiCharField setBeginningChars(String beginningChars)
	{
		this.beginningChars = beginningChars;
		return this;
	}
		
	/**
	 * With validChars "0123456789", beginning "-" and end "." the result is "0123456789-."; null
	 * beginning or end chars add nothing.
	 */
	public String allValidChars()
	{
		StringBuffer allValidChars = new StringBuffer(validChars)
				.append(beginningChars == null ? "" : beginningChars)
				.append(endChars == null ? "" : endChars);
	
		return allValidChars.toString(); 
	}	
	
	public void setPrevFieldListener(ActionListener listener){
		this.prevFieldListener = listener; 
	}
	public void setNextFieldListener(ActionListener listener){
		this.nextFieldListener = listener; 
	}
	public void setEnteredFieldListener(ActionListener listener){
		this.externalEnteredListener = listener; 
	}
	
	public void addChangeActionListener(ActionListener listener) {
		changeListeners.add(listener);
	}
	
	/**
	 * Applies a key event forwarded from another component as if it had been typed into this field.
	 * @param e
	 */
	public void addKeyTyped(KeyEvent e)  {
		// Outside the web-skin branch the char comes straight from getKeyChar, and key codes are
		// not mapped.
		String keyTyped = String.valueOf(e.getKeyChar());
		int keyCode = e.getKeyCode();

		// Under AjaxSwing some key codes arrive as browser key codes; map punctuation and numpad keys to their chars
		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
			
			int keyModifiers = e.getModifiersEx();
			
			if (keyCode == 188) keyTyped = ",";
			else if (keyCode == 189) {
				if (keyModifiers == KeyEvent.SHIFT_DOWN_MASK) {
					keyTyped = "_";
				} else {
					keyTyped = "-";
				}
			}
			else if (keyCode == KeyEvent.VK_BACK_QUOTE) keyTyped = "~";
			else if (keyCode == 190) keyTyped = ".";
			
			else if (keyCode == 191) keyTyped = "?";
			else if (keyCode == 220) keyTyped = "|";
			
			// Numpad digits
			else if (keyCode >= KeyEvent.VK_NUMPAD0 && keyCode <= KeyEvent.VK_NUMPAD9) {
				switch (keyCode) {
					case KeyEvent.VK_NUMPAD9:
						keyTyped = "9";
						break;
					case KeyEvent.VK_NUMPAD8:
						keyTyped = "8";
						break;
					case KeyEvent.VK_NUMPAD7:
						keyTyped = "7";
						break;
					case KeyEvent.VK_NUMPAD6:
						keyTyped = "6";
						break;
					case KeyEvent.VK_NUMPAD5:
						keyTyped = "5";
						break;
					case KeyEvent.VK_NUMPAD4:
						keyTyped = "4";
						break;
					case KeyEvent.VK_NUMPAD3:
						keyTyped = "3";
						break;
					case KeyEvent.VK_NUMPAD2:
						keyTyped = "2";
						break;
					case KeyEvent.VK_NUMPAD1:
						keyTyped = "1";
						break;
					case KeyEvent.VK_NUMPAD0:
						keyTyped = "0";
						break;
				}
			} 
			else if (keyCode == KeyEvent.VK_DECIMAL) keyTyped = ".";
			else if (keyCode == KeyEvent.VK_SUBTRACT) keyTyped = "-";
			
		}
		
		// For these two codes the char goes through addChar first and is then checked below, so a
		// valid char passes through both addChar and setText.
		if(keyCode == 39) {
			keyTyped = "'";
			this.addChar(keyTyped); // for apostrophe
		} else if(keyCode == 37) {
			keyTyped = "%";
			this.addChar(keyTyped); // for percent
		}
		
		// setText replaces the whole value instead of appending, so a replayed key starts the
		// field over with that one char.
		if (allValidChars().contains(keyTyped)) {
			
			// Replaces any current value with the typed char
			this.setText(keyTyped);
			
			// Cleared so the next real keystroke goes to the appending branch of addChar.
			firstKeyStrokeAfterFocusGained = false;
		}
	}

}
