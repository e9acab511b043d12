package com.taltalix.applet;

import java.awt.Event;
import java.awt.Graphics;
import java.awt.TextField;

/**
 * Numeric entry field: at most maxd characters, with prec digits after the decimal character whose
 * code is decm. The value is sent with puturl once it is complete, or on Enter.
 */
public class amount extends awtapplet {
	TextField tf;
	boolean downkey = false;
	int lastKeyDown = 0;
	int maxd;
	int decm;
	int prec;
	String okChars = "-.0123456789";
	boolean did_puturl = false;
	boolean return_key = false;

	public void fixTarget() {
		String s = tf.getText();
		int len = s.length();
		int i;
		if (s.length() == 0) {
			return;
		}
		/* check for more than one '-' somewhere besides the first 
		 * position 
		 */
		if (len > 1) {
			// The search skips the first character, so a leading '-' survives, and i+1 is the
			// position in s. For example, "12-3" becomes "12".
			i = s.substring(1).indexOf('-');
			if (i != -1) {
				s = s.substring(0, i+1);
				len = i + 1;
			}
		}
		/* if precision is numeric integer, fix on string up to 
		 * first '.' character
		 */
		if (prec < 1) {
			i = s.indexOf(decm);
			if (i != -1) {
				len = i;
				s = s.substring(0, len);
			}
		}

		/* if no decimal was typed and the cursor is at a position that
		 * will result in appropriate number of positions after the '.'
		 * go ahead and insert it automatically
		 */
		i = s.indexOf(decm);
		if ((i==-1) && (lastKeyDown != '\b') && (prec > 0)) {
			// Example with maxd 7 and prec 2: typing "12345" gives "1234.5". This is skipped after
			// a backspace, so a deleted decimal is not put straight back.
			if (len >= maxd-prec-1) {
				s = s.substring(0,maxd-prec-1)+
				    (char)decm+
				    s.substring(maxd-prec-1);
				len++;
			}
		}
		/* if more than one decimal was typed, truncate at the earliest 
		 * occurence of the second one
		 */
		i = s.indexOf(decm);
		if (i != -1) {
			if (len > i+1) {
				// j counts from i+1, so i+j+1 cuts just before the second decimal. For example,
				// "1.2.3" becomes "1.2".
				int j = s.substring(i+1).indexOf(decm);
				if (j != -1) {
					len = i + j + 1;
					s = s.substring(0, len);
				}
			}
		}

		/* if there are too many characters to the right of the decimal
		 * truncate everything after the decimal place the rightmost
		 * allowable position
		 */
		i = s.indexOf(decm);
		if (i != -1) {
			int j = len - i - 1;
			if (j > prec) {
				len = i + prec + 1;
				s = s.substring(0, len);
			}
		}

		/* remove spurious '.' */
		if ((lastKeyDown == '\b') && (len > 0) && (s.charAt(len-1) == decm)) {
			s = s.substring(0, len-1);
			len--;
		}

		/* Trim string to max number of characters */
		if (len > maxd) {
			len = maxd;
			s = s.substring(0, maxd);
		}

		/* check for enter key. If this is the case, then pad the rightmost
		 * characters with 0's as appropriate and send it off.
		 */
		if (return_key) {
			return_key = false;
			i = s.indexOf(decm);
			int j;
			if (i == -1) {
				j = prec;
				s = s + (char)decm;
			} else {
				// j is the number of missing fraction digits. With prec 2, "12.5" gives 1 and is
				// padded to "12.50". With no decimal, decm is appended even when prec is 0.
				j = prec - len + i + 1;
			} 
			for (i = 0; i < j ; i++)
				s = s + "0";
		}
		/* replace the typed text with our modified text */
		tf.setText(s);

		/* now determine where the cursor should be placed
		 * If there have not yet been maxd characters inserted, or if
		 * the string contains a precision point and there are not yet
		 * prec characters to the right of the decimal place, then simply
		 * place the cursor at the position after the string
		 * Otherwise, send the URL with the data and quit
		 */
		i = s.indexOf(decm);
		// Submits once the text has maxd characters, or exactly prec digits after the decimal.
		if ((len != maxd) && ((i == -1) || ((len - i - 1) != prec))) {
			tf.select(len, len);
		} else {
			puturl(tf.getText());
		}
	}

	protected boolean handleLostFocus(Event e, Object what) {
		return true;
	}

	public boolean keyDown(Event evt, int nKey) {
		downkey = true;
		lastKeyDown = nKey;
		// Control keys such as backspace reach the field. Printable keys not in okChars are
		// swallowed.
		if (nKey < 20 || nKey > '~') {
			return false;
		}
		if (nKey == Event.ESCAPE) {
			puturl("\33");
		}
		if (okChars.indexOf(nKey) == -1) {
			return true;
		}
		return false;
	}

	public boolean keyUp(Event evt, int nKey) {
		// Only a key whose keyDown was seen runs fixTarget, once per press.
		if (downkey == false) {
			return true;
		}
		downkey = false;
		fixTarget();
		return true;
	}

	public boolean action (Event ev, Object ob) {
		return_key = true;
		if (tf.getText().length() == 0) {
			// no input - special case
			puturl(tf.getText());
			return true;
		}
		fixTarget();
		return true;
	}

	public void paint(Graphics g) {
		// fixTarget may submit here if the text is already complete.
		fixTarget();
		tf.requestFocus();
		tf.show();
	}

	public void start () {
		super.start();
		resize(tf.size().width+1, tf.size().height+1);
	}

	public String getAppletInfo() {
		return "Name: pro1\r\n" +
		       "Author: devteam\r\n" +
		       "Created with Microsoft Visual J++ Version 1.0";
	}

	public void init() {
		super.init();
		maxd = Integer.parseInt(parseParameter("maxd"));
		decm = Integer.parseInt(parseParameter("decm"));
		prec = Integer.parseInt(parseParameter("prec"));
		tf = new TextField("", maxd+1);
		add(tf);
	}
}
