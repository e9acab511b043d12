/*
 * Builds an on-screen QWERTY keyboard for a text field. The constructor reads an optional
 * background image, then pack creates buttons for A to Z and 0 to 9, a correction key and, only
 * when showEnterKey is set, an enter key. It places them by hand under a null layout. Every
 * coordinate, and the preferred size, is multiplied by the same keyboard scale preference.
 * paintComponent stretches the background across the panel, and the child buttons are painted over
 * it.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.components.abstractions.AbstractKeyboard;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTextField;

public class QwertyKeyboard extends AbstractKeyboard {
	private Image background = null;
	private boolean showEnterKey;
	private Dimension buttonSize = null;
	public KeyboardButton enterButton;

	public QwertyKeyboard(JTextField textField, Dimension buttonSize, boolean showEnterKey) {
		super(textField, buttonSize);

		this.buttonSize = buttonSize;

		this.showEnterKey = showEnterKey;

		// The icon is cast to ImageIcon, so this preference must hold an image-backed icon; with
		// no icon the panel paints only its default background.
		Preference bgPreference = Preference.get("ICON_KEYBOARD_BACKGROUND");
		Icon icon = bgPreference.getIconValue();
		if (icon != null) {
			background = ((ImageIcon) icon).getImage();
		}

		pack(buttonSize);

		refresh();
		reset();
	}

	private void pack(Dimension buttonSize) {
		Float scale = Preference.getKeyboardScale();

		KeyboardButton button = null;
		for (char c = 'A'; c <= 'Z'; c++) {
			Preference buttonPreference = Preference.get("ICON_KEYBOARD_" + c);
			button = createOrdinaryButton(buttonPreference, c, scale);

			add(button);
		}
		for (char c = '0'; c <= '9'; c++) {
			Preference buttonPreference = Preference.get("ICON_KEYBOARD_" + c);
			// The zero key takes its icon from the keypad's short variant instead of the keyboard
			// set.
			if (c == '0')
				buttonPreference = Preference.get("ICON_KEYPAD_" + c + "_SHORT");

			button = createOrdinaryButton(buttonPreference, c, scale);

			add(button);
		}

		Preference buttonPreference = Preference.ICON_KEYBOARD_ENTER;
		if (showEnterKey) {
			enterButton = createEnterButton(buttonPreference, scale);
			add(enterButton);
		}

		buttonPreference = Preference.ICON_KEYBOARD_CORRECTION;
		KeyboardButton correctBtn = createCorrectionButton(buttonPreference, scale);
		add(correctBtn);

		// With a null layout every button keeps the bounds set below, and the panel never
		// rearranges them.
		setLayout(null);

		char[] first = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
		char[] second = { 'Q', 'W', 'E', 'R', 'T', 'Y', 'U', 'I', 'O', 'P' };
		char[] third = { 'A', 'S', 'D', 'F', 'G', 'H', 'J', 'K', 'L' };
		char[] fourth = { 'Z', 'X', 'C', 'V', 'B', 'N', 'M' };

		int top = (int) (35 * scale);
		int left = (int) (75 * scale);
		int leftIncr = (int) (64 * scale);
		int topIncr = (int) (67 * scale);
		int w = (int) (60 * scale);
		int h = (int) (60 * scale);

		// At scale 1.0 rows start at x 35 and sit at y 75, 142, 209 and 276; each key is 60 wide,
		// with a step of 64.
		int x = top;
		int y = left;

		for (int i = 0; i < first.length; i++) {
			button = getOrdinaryButton(first[i]);
			button.setBounds(x, y, w, h);
			x += leftIncr;
		}

		// The correction key follows the last digit in the top row, at x 35 + 10 × 64 = 675 at
		// scale 1.0.
		correctBtn.setBounds(x, y, w, h);

		// Each lower row is shifted right by a further half step (32, 64 and 96 at scale 1.0),
		// giving the staggered rows of a physical keyboard.
		x = top + (int) (leftIncr * 0.5);
		y += topIncr;
		for (int i = 0; i < second.length; i++) {
			button = getOrdinaryButton(second[i]);
			button.setBounds(x, y, w, h);
			x += leftIncr;
		}

		x = top + leftIncr;
		y += topIncr;
		for (int i = 0; i < third.length; i++) {
			button = getOrdinaryButton(third[i]);
			button.setBounds(x, y, w, h);
			x += leftIncr;
		}

		x = top + (int) (leftIncr * 1.5);
		y += topIncr;
		for (int i = 0; i < fourth.length; i++) {
			button = getOrdinaryButton(fourth[i]);
			button.setBounds(x, y, w, h);
			x += leftIncr;
		}

		// The enter key continues the bottom row after M, at x 131 + 7 × 64 = 579 at scale 1.0.
		if (showEnterKey) {
			button = enterButton;
			button.setBounds(x, y, w, h);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// At scale 1.0 the widest row ends at x 735 and the bottom row at y 336, both inside this
		// 780 by 380 area.
		return new Dimension((int) (780 * Preference.getKeyboardScale()), (int) (380 * Preference.getKeyboardScale()));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (background != null) {
			g.drawImage(background, 0, 0, getWidth(), getHeight(), this);
		}
	}

}
