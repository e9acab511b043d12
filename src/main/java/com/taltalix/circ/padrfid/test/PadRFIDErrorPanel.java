/*
 * Shows a read-only, scrollable log of messages and stack traces. addMessage appends text,
 * addThrowable renders a stack trace through addMessage, and the clear button empties the whole
 * log.
 */
package com.taltalix.circ.padrfid.test;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class PadRFIDErrorPanel extends JPanel {
    private JButton clearButton;
    private JEditorPane textPane;
    
    public PadRFIDErrorPanel() {
	super();
	
	setLayout(new BorderLayout());
	
	JLabel label = new JLabel("Exceptions:", SwingConstants.LEFT);
	clearButton = new JButton("Clear exceptions");
	textPane = new JEditorPane();
	textPane.setEditable(false);
	
	JScrollPane sp = new JScrollPane(textPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	
	add(label, BorderLayout.NORTH);
	add(sp, BorderLayout.CENTER);
	
	JPanel panel = new JPanel(new FlowLayout());
	panel.add(clearButton);
	add(panel, BorderLayout.SOUTH);
	
	clearButton.addActionListener(new ClearButtonAction());
    }
    
    /**
     * Appends the message and a newline, first adding a newline when the existing text lacks one.
     * For example, "abc" plus "x" becomes "abc\nx\n", and empty text plus "x" becomes "x\n". An
     * empty message adds a blank separator line.
     */
    public void addMessage(String message) {
	String text = textPane.getText();
	
	if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
	    text = text + '\n' + message + '\n';
	} else {
	    text = text + message + '\n';
	}
	textPane.setText(text);
    }
    
    public void addThrowable(Throwable e) {
	// The trace is printed into an in-memory writer, and closing the PrintWriter flushes it before
	// the characters are read.
	CharArrayWriter caw = new CharArrayWriter();
	PrintWriter out = new PrintWriter(caw);
	e.printStackTrace(out);
	out.close();
	
	String message = new String(caw.toCharArray());
	addMessage(message);
    }
    
    private class ClearButtonAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    textPane.setText("");
	}
    }
}
