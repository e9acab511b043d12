package com.taltalix.applet;

import java.awt.Event;
import java.awt.TextField;

/**
 * Text field that filters keys: ignored keys pass through untouched, other keys must be accepted,
 * and length is capped at max_len.
 */
class awtfilterfield extends TextField {
	private boolean accept_all;
	private testchar accept;
	private testchar ignore;

	private int max_len;

	awtfilterfield(int len) {
		// create object with given length
		super("", len);
		// initialize class stuff
		accept = new testchar("");
		ignore = new testchar("");
		accept_all = false;
		// A max_len of 0 means no length limit.
		max_len = 0;
	}

	protected void setAccept(String s) {
		accept_all = false;
		accept = new testchar(s);
	}

	protected void setAlsoAccept(String s) {
		accept.s += s;
	}

	protected void setAlsoIgnore(String s) {
		ignore.s += s;
	}

	public void setIgnore(String s) {
		ignore = new testchar(s);
	}

	public void setMaxLen(int len) {
		max_len = len;
	}

	protected void setAcceptAll() {
		accept_all = true;
	}

	private boolean tooLong(int nKey) {
		/* return true if max_len characters have already been typed and
		 * there is no selection and the key is not a backspace character or return
		 */
		if (max_len == 0) {
			return false;
		}
		if (getText().length() < max_len) {
			return false;
		}
		// doin't allow max_len but do allow replacing selections
		// and backspace
		if (nKey == '\b' || nKey == '\n' || getSelectionEnd() != getSelectionStart()) {
			return false;
		}
		return true;
	}

	public boolean keyDown(Event evt, int nKey) {
		// Ignored keys return false, so they go on unhandled by this filter.
		if (ignore.inset(nKey)) {
			return false;
		}
		if (tooLong(nKey)) {
			return true;
		} else if (accept_all || accept.inset(nKey)) {
			return super.keyDown(evt, nKey);
		} else {
			return true;
		}
	}

	public boolean keyUp(Event evt, int nKey) {
		if (ignore.inset(nKey)) {
			return false;
		}
		if (tooLong(nKey)) {
			return true;
		} else if (accept_all || accept.inset(nKey)) {
			return super.keyUp(evt, nKey);
		} else {
			return true;
		}
	}
}
