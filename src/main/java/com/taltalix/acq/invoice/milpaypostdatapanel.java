/*
 * Shows a bold title label above a scrolling, read-only text area. The constructor only builds the
 * components, and pack() must be called next to lay them out. After that, clear, append and
 * setLabel change the text.
 */
package com.taltalix.acq.invoice;

import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/*******************************************************************************
 * milpaypostdatapanel shows a bold label above a read-only text area
 *
 */
class milpaypostdatapanel extends iiipanel {
	private JLabel m_Label;
	private JTextArea m_Display;
	private JScrollPane m_ScrollPane;
  
	milpaypostdatapanel () {
		m_Label = new JLabel();
		// Keeps the label's current font family and changes only the style, to bold, and the size,
		// to 18.
		m_Label.setFont(new Font(m_Label.getFont().getName(), Font.BOLD, 18));
		
		// build and wrap the text area in a scroll pane
		m_Display = new JTextArea();
		m_ScrollPane = new JScrollPane(m_Display);
	}
   

	public void pack() {
		setLayout (new BorderLayout());
		// Made read-only here, so text reaches the area only through append.
		m_Display.setEditable(false);
		add(m_Label, BorderLayout.NORTH);
		add(m_ScrollPane, BorderLayout.CENTER);
	}

	public void clear() {
		m_Display.setText("");
		m_Label.setText("");
	}
  
	public void append(String sText) {
		m_Display.append(sText);
	}

	public void setLabel(String sText) {
		m_Label.setText(sText);
	}

	public void testIt() {
		// Runs 25 steps of 200 ms each, about five seconds, on the calling thread, updating the
		// label and the text at each step.
		for (int i = 0; i < 25; i++) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) { }
			setLabel("test :"+i);
			append("appending... this is a test: " + (i) +"\n");
			revalidate();
			repaint();
		}
	}
}
