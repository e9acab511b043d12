package com.taltalix.myselfcheck;

import com.taltalix.resources.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**	A password keypad for the MySelfCheck system.
 * <p>
 * This class extends <code>JPanel</code>; use <code>getPreferredSize()</code>
 * to determine how much space the keypad requires.
 * <p>
 * To use this class, instantiate a <code>TextField</code> that
 * will ultimately be managed by the MSC system manually.
 * Then follow these steps when using this class:
 * <ul>
 * <li>Place the <code>TextField</code> within the Components to manage.
 * <li>Instantiate a <code>MySelfCheckKeyPad</code> using the TextField
 * from the previous step.
 * </ul>
 */
public class MySelfCheckKeyPad extends JPanel {
	
	/** Used by the <code>MySelfCheckKeyPad</code> constructor.
	 */
	public static final Orientation ONE_AT_LEFT = new Orientation("ONE_AT_LEFT");

	/** Used by the <code>MySelfCheckKeyPad</code> constructor.
	 */
	public static final Orientation SEVEN_AT_LEFT = new Orientation("SEVEN_AT_LEFT");

	private static MySelfCheckPreferences preferences;

	/**	Creates a password keypad with
	 * the numbers arranged according to the given
	 * <code>orientation</code>, and which
	 * manages the given <code>field</code>.
	 *
	 * @param field  The text field that will be managed by the MySelfCheck application
	 * @param orientation  Use the constant <code>ONE_AT_LEFT</code>
	 *                     or <code>SEVEN_AT_LEFT</code>
	 * @param buttonSize  The <code>Dimension</code> of the buttons
	 */
	public MySelfCheckKeyPad(JTextField field,
							 Orientation orientation,
							 Dimension buttonSize) {
		// The keypad is unusable without a field to edit, so a null field is rejected before
		// anything is built.
		if (field == null) {
			throw new IllegalArgumentException("field is null");
		}
		if (orientation == null) {
			throw new IllegalArgumentException("orientation is null");
		}
		// Orientation is compared by identity, so only the two constants pass. A new
		// Orientation("ONE_AT_LEFT") with the same text is rejected.
		if (orientation != ONE_AT_LEFT && orientation != SEVEN_AT_LEFT) {
			throw new IllegalArgumentException("invalid orientation value: "
			                                    + orientation);
		}
		this.field = field;
		this.orientation = orientation;
		// This copy is what getPreferredSize reads, so later changes to the caller's Dimension do
		// not resize the keypad.
		this.buttonSize = new Dimension(buttonSize);
		preferences = MySelfCheckPreferences.getInstance();
		Color backgroundColor = new Color(preferences.getInt("BACKGROUNDCOLOR_RED"),
										  preferences.getInt("BACKGROUNDCOLOR_GREEN"),
										  preferences.getInt("BACKGROUNDCOLOR_BLUE"));
		setBackground(backgroundColor);
		numericButtonsList = new JButton[10];
		ActionListener listener = new NumericButtonAction();
		for (int i = 0; i < 10; ++i) {
			// The preference key is built from the digit, e.g. "ICON_KEYPAD_7" for i = 7. The
			// array index equals the digit, and NumericButtonAction relies on that.
			JButton button = new MySelfCheckCustomButton (getIcon(preferences.get("ICON_KEYPAD_"+Integer.toString(i))));
			button.setBackground(backgroundColor);
			button.addActionListener(listener);
			numericButtonsList[i] = button;  // button is placed at [i]
		}
		enterButton = new MySelfCheckCustomButton(getIcon(preferences.get("ICON_KEYPAD_ENTER")));
		enterButton.setBackground(backgroundColor);
		enterButton.addActionListener(new EnterButtonAction());
		correctionButton = new MySelfCheckCustomButton(getIcon(preferences.get("ICON_KEYPAD_CORRECTION")));
		correctionButton.setBackground(backgroundColor);
		correctionButton.addActionListener(new CorrectionButtonAction());
		pack(buttonSize);
		reset();
	}

	// Returns an Icon created from the given file.
	private static Icon getIcon(String sFilename) {
		return ResourceManager.getInstance().getIcon(sFilename);
	}

	/**	Clears the edit field.
	 */
	public void reset() {
		// The echo character is set back to '*' each time, in case it was changed while the field
		// was in use.
		field.setText("");
		if (field instanceof JPasswordField) {
			((JPasswordField) field).setEchoChar('*');
		}
	}

	// Add buttons to this component's panel,
	// but don't make this component visible.
	// Button arrangement is based on the current orientation.
	private void pack(Dimension buttonSize) {
		final int[] list;
		if (orientation == ONE_AT_LEFT) {
			// Digits 1 to 9 are listed in placement order, three per row from the top. Zero is
			// placed on its own in the bottom row.
			list = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9};
		} else {
			list = new int[] {7, 8, 9, 4, 5, 6, 1, 2, 3};
		}
		int index = 0; // moves through "list"
		// With no layout manager, positions come only from the setBounds calls below. They must
		// stay within the 4 x 4 grid that getPreferredSize reports.
		setLayout(null);
		for (int i=0; i<numericButtonsList.length; i++) {
			add(numericButtonsList[i]);
			numericButtonsList[i].setVisible(true);
		}
		add(enterButton);
		enterButton.setVisible(true);
		add(correctionButton);
		correctionButton.setVisible(true);
		// Extra buttons are positioned in the (unused) corners.
		Icon dummyKeyIcon = getIcon(preferences.get("ICON_KEYPAD_EXTRA"));
		// These filler buttons fill the grid cells that have no key. They get no listener, so
		// clicking them does nothing.
		JButton dummyRow1 = new MySelfCheckCustomButton(dummyKeyIcon);
		JButton dummyRow2 = new MySelfCheckCustomButton(dummyKeyIcon);
		JButton dummyRow4 = new MySelfCheckCustomButton(dummyKeyIcon);
		dummyRow1.setBackground(this.getBackground());
		dummyRow2.setBackground(this.getBackground());
		dummyRow4.setBackground(this.getBackground());
		this.add(dummyRow1);
		this.add(dummyRow2);
		this.add(dummyRow4);
		int x = 0;
		int y = 0;
		// For example, with 60 x 50 buttons the first row sits at y = 0 with keys at x = 0, 60 and
		// 120, and the filler at x = 180.
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		dummyRow1.setBounds(x, y, buttonSize.width, buttonSize.height);
		x = 0;
		y += buttonSize.height;
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		dummyRow2.setBounds(x, y, buttonSize.width, buttonSize.height);
		x = 0;
		y += buttonSize.height;
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		numericButtonsList[list[index++]].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		// Enter is twice the height and covers rows three and four, so the bottom-right cell needs
		// no filler.
		enterButton.setBounds(x, y, buttonSize.width, buttonSize.height*2);
		x = 0;
		y += buttonSize.height;
		// The bottom row holds the filler, zero and correction, with Enter's lower half to their
		// right.
		dummyRow4.setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		numericButtonsList[0].setBounds(x, y, buttonSize.width, buttonSize.height);
		x += buttonSize.width;
		correctionButton.setBounds(x, y, buttonSize.width, buttonSize.height);
	}

	private class NumericButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			int value = -1; // -1 == "fail!"
			for (int i=0; i<10; i++) {
				if (numericButtonsList[i] == source) {
					value = i;
					break;
				}
			}
			// Events from any button outside numericButtonsList are ignored.
			if (value == -1) {
				return;
			}
			// Adding the value to '0' gives the digit character, e.g. 7 gives '7'. Digits are
			// always appended at the end, whatever the caret position.
			int key = '0' + value;
			// Add text to edit control
			field.setText(field.getText() + (char) ('0' + value));
			// Move the insertion point back to the field
			field.requestFocusInWindow();
		}
	}

	private class EnterButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Simulate an entry on the field
			field.postActionEvent();
			// Move the insertion point back to the field
			field.requestFocusInWindow();
		}
	}

	private class CorrectionButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			String text = field.getText();
			// On an empty field, correction only moves focus back to the field.
			if (text.length() > 0) {
				field.setText(text.substring(0, text.length() - 1));
			}
			// Move the insertion point back to the field
			field.requestFocusInWindow();
		}
	}

	static class Orientation {
		public Orientation(String value) {
			this.value = value;
		}
		public String toString() {
			return value;
		}
		private String value; // either "SEVEN_AT_LEFT" or "ONE_AT_LEFT"
	}

	public Dimension getPreferredSize() {
		// The grid is 4 columns by 4 rows, e.g. 60 x 50 buttons give 240 x 200. The minimum and
		// maximum sizes return the same value, so a layout cannot stretch the keypad.
		return new Dimension(buttonSize.width*4, buttonSize.height*4);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * This older AWT method name returns the same fixed size as getPreferredSize.
	 */
	public Dimension minimumSize() {
		return getPreferredSize();
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/**
	 * This older AWT method name returns the same fixed size as getPreferredSize.
	 */
	public Dimension preferredSize() {
		return getPreferredSize();
	}

	private JTextField field;
	private Orientation orientation;
	private Dimension buttonSize;
	private JButton[] numericButtonsList;
	private JButton enterButton;
	private JButton correctionButton;
	private Color backgroundColor;
}
