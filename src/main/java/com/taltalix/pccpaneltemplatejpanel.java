/*
 * Builds the shared input panel used by the circulation modes: an instruction label above a single
 * text field. It adds either New Patron and New Due Date buttons or, in check-in mode, a Clear
 * button. The buttons of the other mode are never created and stay null, so callers must only
 * touch the buttons of the mode they built.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class pccpaneltemplatejpanel extends JPanel
{
 // public variables
 public JButton m_newPatronButton;
 public JButton m_newDueDateButton;
 public JButton canceljbutton;
 public JLabel instructionjlabel;
 public JTextField inputjtextfield;

 public pccpaneltemplatejpanel(String instructiontext)
 {
  // Delegates with checkin_mode false, so this form always gets the New Patron and New Due Date
  // buttons.
  this(instructiontext, false);
 }

 public pccpaneltemplatejpanel(String instructiontext, boolean checkin_mode)
 {
  // initialize the panels and fields and buttons
  instructionjlabel = new JLabel(instructiontext);
  instructionjlabel.setFont(pcctempstorage.labelfont);
  inputjtextfield = new SierraJTextField("",50);
  if(!checkin_mode)
   {
    m_newPatronButton = new JButton();
    m_newDueDateButton = new JButton();

    // getString receives the plain label, while getMnemonic receives the same label with '&'
    // before the mnemonic letter.
    m_newPatronButton.setText(pccirc.m_String.getString("New Patron"));
    m_newPatronButton.setMnemonic(pccirc.m_String.getMnemonic("New &Patron"));
    m_newDueDateButton.setText(pccirc.m_String.getString("New Due Date"));
    m_newDueDateButton.setMnemonic(pccirc.m_String.getMnemonic("New &Due Date"));

    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new BorderLayout());
    inputPanel.add("West",inputjtextfield);
    JPanel input2Panel = new JPanel();

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(m_newPatronButton);
    buttonPanel.add(m_newDueDateButton);

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(8,10,12,10)));
    add("North",instructionjlabel);
    add("Center",inputPanel);
    add("South",buttonPanel);
   }
  else // for the CHECKIN text field
   {
    canceljbutton = new JButton();
    canceljbutton.setText(pccirc.m_String.getString("&Clear"));
    canceljbutton.setMnemonic(pccirc.m_String.getMnemonic("&Clear"));

    JPanel buttonsjpanel = new JPanel();
    buttonsjpanel.setLayout(new BorderLayout());
    // In check-in mode the field and the Clear button share one row, and there is no South button
    // row.
    buttonsjpanel.add("West",inputjtextfield);
    buttonsjpanel.add("East",canceljbutton);

    setLayout(new BorderLayout());
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(8,10,12,10)));
    add("North",instructionjlabel);
    add("Center",buttonsjpanel);
   }
 }

 public void prepareForGc()
 {
 }

}
