/*
 * Builds a prompt, numbox grouped checkboxes numbered from 1 and an OK button from applet
 * parameters. Clicking a box stores its number in cursel; OK sends that number through puturl, and
 * Escape sends 0.
 */
package com.taltalix.applet;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Label;

public class checknum extends awtapplet {
	String prompt;
	int numbox;
	int deflt;

	CheckboxGroup group;
	Checkbox cb[];
	int i;
	Label lab;
	Button butn;

	/**
	 * 1-based number of the chosen box, starting at deflt, so pressing OK without clicking sends
	 * the default.
	 */
	int cursel;

	public boolean keyDown(Event evt, int nKey) {
		if (nKey == Event.ESCAPE) {
			puturl(String.valueOf(0));
		}
		return true;
	}

	protected boolean handleLostFocus(Event e, Object obj) {
		return true;
	}

	public boolean action (Event evt, Object ob) {
		for (i = 0; i < numbox; i++) {
			if (evt.target == cb[i]) {
				cursel = i+1;
				return true;
			}
		}
		if (evt.target == butn) {
			puturl(String.valueOf(cursel));
			return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		butn.requestFocus();
	}

	public String getAppletInfo() {
		return "Name: pro1\r\n" +
		       "Author: devteam\r\n" +
		       "Created with Microsoft Visual J++ Version 1.0";
	}

	public void init() {
		super.init();
		prompt = parseParameter("prompt");
		numbox = Integer.parseInt(parseParameter("numbox"));
		deflt = Integer.parseInt(parseParameter("deflt"));

		cursel = deflt;
		butn = new Button("OK");
		lab = new Label(prompt);
		group = new CheckboxGroup();
		cb = new Checkbox[numbox];
		add(lab);
		for (i = 1; i <= numbox; i++) {
			// With deflt 2, the box labelled 2 at index 1 starts checked; a deflt outside 1 to
			// numbox checks none.
			cb[i-1] = new Checkbox(""+i, group, i == deflt);
			add(cb[i-1]);
		}
		add(butn);
	}
}
