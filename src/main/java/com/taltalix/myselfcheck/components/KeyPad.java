package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.components.abstractions.AbstractKeyboard;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextField;

/** The numeric keypad component */
public class KeyPad
	extends AbstractKeyboard
{
	/** The keypad orientation */
	public static class Orientation
	{
		private String value;
		
		public Orientation(String value)
		{
			this.value = value;
		}
		
		public String toString()
		{
			return value;
		}
	}
	
	private Image background = null;
	
	//------------------- constants ------------------------
	/** the constant keypad orientation:  "ONE_AT_LEFT" */
	public static final Orientation ONE_AT_LEFT = new Orientation("ONE_AT_LEFT");

	/** the constant keypad orientation:  "SEVEN_AT_LEFT" */
	public static final Orientation SEVEN_AT_LEFT = new Orientation("SEVEN_AT_LEFT");

	private JTextField field;
	private Orientation orientation;
	private boolean enableEnterKey;
	private CustomButton[] numericButtonsList;
	
	/** constructor
	@param field		the associated text field
	@param orientation	the keypad orientation, could be: ONE_AT_LEFT or SEVEN_AT_LEFT
	@param buttonSize	the size of each button in the keypad
	@param enableEnterKey   force to show the enter key
	*/
	public KeyPad(JTextField field, 
                      Orientation orientation,
                      Dimension buttonSize, 
                      boolean enableEnterKey)
	{
		super(field, buttonSize);
		
		if(orientation == null) {
			throw new IllegalArgumentException("orientation is null");
		}
		
		// Checked by identity, so only the two constants pass. A new Orientation with the same
		// text is rejected.
		if(orientation != ONE_AT_LEFT && orientation != SEVEN_AT_LEFT) {
			throw new IllegalArgumentException("invalid orientation value: " + orientation);
		}
		
		// Both fields must be set before pack(), which reads them to pick the zero icon, the digit
		// order and the Enter state.
		this.orientation = orientation;
		this.enableEnterKey = enableEnterKey;
		
		Preference iconPreference = Preference.get("ICON_KEYPAD_BACKGROUND");
		Icon backgroundIcon = iconPreference.getIconValue();
		
		// The background icon must be an ImageIcon. If none is configured, the keypad paints no
		// image.
		if(backgroundIcon != null) {
			background = ((ImageIcon) backgroundIcon).getImage();
		}
		
		pack(buttonSize);
		refresh();
      		reset();
	}
	
	/** constructor
	@param field		the associated text field
	@param orientation	the keypad orientation, could be: ONE_AT_LEFT or SEVEN_AT_LEFT
	@param buttonSize	the size of each button in the keypad
	*/
	public KeyPad(JTextField field, Orientation orientation, Dimension buttonSize)
	{
		this(field, orientation, buttonSize, false);
	}
	
	/** constructor
	@param orientation	the keypad orientation, could be: ONE_AT_LEFT or SEVEN_AT_LEFT
	@param buttonSize	the size of each button in the keypad
	*/
	public KeyPad(Orientation orientation, Dimension buttonSize)
	{
		this(null, orientation, buttonSize, false);
	}
	
	/** constructor
	@param orientation	the keypad orientation, could be: ONE_AT_LEFT or SEVEN_AT_LEFT
	@param buttonSize	the size of each button in the keypad
	@param enableEnterKey   flag whether enable Enter key
	*/
	public KeyPad(Orientation orientation, Dimension buttonSize, boolean enableEnterKey)
	{
		this(null, orientation, buttonSize, enableEnterKey);
	}
	
	private void pack(Dimension buttonSize)
	{
		char value;
		AbstractKeyboard.KeyboardButton button;
		Float keyboardScale = Preference.getKeyboardScale();
		
		for(int i=0; i<10; ++i) {
			Preference iconPreference = Preference.get("ICON_KEYBOARD_" + i);
			
			// With Enter enabled, the zero key uses the short keypad icon.
			if(i ==0 && enableEnterKey) {
				iconPreference = Preference.get("ICON_KEYPAD_" + i + "_SHORT");
			}
			
			value = (char) ('0' + i);
			button = createOrdinaryButton(iconPreference, value, keyboardScale);
			add(button);
		}

		button = createEnterButton(Preference.ICON_KEYBOARD_ENTER, keyboardScale);
		add(button);

		button = createCorrectionButton(Preference.ICON_KEYBOARD_CORRECTION, keyboardScale);
		add(button);

		createDummyButton(Preference.ICON_KEYPAD_EXTRA, keyboardScale);
		
		char[] list;
		
		// Digits are placed row by row from the top, so this order puts 7 8 9 in the top row and 1
		// 2 3 in the third row.
		if(orientation == SEVEN_AT_LEFT) {			  
			list = new char[]{'7', '8', '9', '4', '5', '6', '1', '2', '3', '0'};
		}
		else {
			list = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
		}
		
		// With no layout manager, every button needs explicit bounds, and the keypad's size comes
		// from getPreferredSize().
		setLayout(null);
		
		//------------------------------
		// positioning the buttons
		//------------------------------
		int x, y;
		
		// the dummy1 and dummy2 will not have been created
		int cnt = 0;
		AbstractKeyboard.KeyboardButton dummy1 = null;
		AbstractKeyboard.KeyboardButton dummy2 = null;
		AbstractKeyboard.KeyboardButton dummy4 = getDummyButtonClone();
		add(dummy4);

		// Base geometry at scale 1: the first key is at (33, 70), keys are 60x60, spaced 67 across
		// and 72 down. The right column ends at 33+2*67+60 = 227 and the bottom row at 70+3*72+60
		// = 346, inside the 260x380 preferred size.
		int xpos = (int) (33 * keyboardScale);
		int ypos = (int) (70 * keyboardScale);
		int xincr = (int) (67 * keyboardScale);
		int yincr = (int) (72 * keyboardScale);
		int width = (int) (60 * keyboardScale);
		int height = (int) (60 * keyboardScale);

		//------------------------------
		// ROW 1
		//------------------------------
		x = xpos;   y = ypos;
		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		x += xincr;

		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		x += xincr;

		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		
		//------------------------------
		// ROW 2
		//------------------------------
		x = xpos;   y += yincr;
		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		x += xincr;

		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		x += xincr;

		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		
		//------------------------------
		// ROW 3
		//------------------------------
		x = xpos;   y += yincr;
		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		x += xincr;

		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		x += xincr;

		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		
		//------------------------------
		// ROW 4
		//------------------------------
		x = xpos;   y += yincr;
		
		// Bottom row: correction, then the last digit from the list, then Enter.
		button = getCorrectionButton();
		button.setBounds(x, y, width, height);
		x += xincr;
		
		button = getOrdinaryButton(list[cnt++]);
		button.setBounds(x, y, width, height);
		x += xincr;
		
		button = getEnterButton();
		
		// Enter is always placed but stays disabled unless enableEnterKey is set.
		if(!enableEnterKey) {
			button.setEnabled(false);
		}
		
		button.setBounds(x, y, width, height);
	}
	
	/** get the preferred size of keypad 
	 * @return the preferred size of this keypad
	 */
	public Dimension getPreferredSize()
	{
		// Same 260x380 base as the button grid, scaled the same way; scale 1.5 gives 390x570.
		return new Dimension((int) (260f * Preference.getKeyboardScale()), 
		                     (int) (380f * Preference.getKeyboardScale()));
	}
	
	/** paint component with background image */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		if(background != null) {
			// Drawn after the default painting and stretched to the full size. Child buttons paint
			// afterwards, on top of it.
			g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
		}
	}
}
