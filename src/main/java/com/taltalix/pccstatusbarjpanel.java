/*
 * Shows one bold status line at the left of a thin padded strip; setStatusBarLabel replaces its
 * text and refreshes the display.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class pccstatusbarjpanel extends JPanel
{
	private JLabel statusjlabel;

	public pccstatusbarjpanel ()
	{
		// This placeholder text stays until setStatusBarLabel is first called.
		statusjlabel = new JLabel("ERROR: Remember to set this (statusbarJPanel)!");
		statusjlabel.setFont(new Font("Dialog",Font.BOLD,20));

   		setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(2,7,1,7));
        add("West",statusjlabel);
	}
	
	public void prepareForGc()
	{
	}
	
	public void setStatusBarLabel (String statustext)
	{
   		statusjlabel.setText(statustext);
   		
   		// update display with new label
   		invalidate();
   		validate();
   		repaint();
	}
}
