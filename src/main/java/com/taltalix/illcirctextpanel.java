package com.taltalix;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class illcirctextpanel extends milmsgbox 
    implements DocumentListener, ListSelectionListener
{
   /**
    * Default number of visible list rows when no height is given.
    */
   private static int ICTLIST_SIZE = 6;
   /**
    * Typed text is capped at 250 characters.
    */
   private static final int UPTOXCHARS = 250;
   private final iiisearchlist m_Ictlist;
   private final JButton m_bOkay;

   /**
    * Constructor. Displays OK and Cancel buttons.
    *
    * @param   sTitle  The Title for the message box.
    * @param   vChoices  The Vector containing list of drop down message
    *                    choices.
    */
   public illcirctextpanel(final String sTitle,
                           final Vector vChoices)
   {
      this(sTitle, vChoices, null);
   }

   /**
    * Constructor. Allows override of default "Choose a cancellation reason
    * or enter one of your own:" to something else.
    *
    * @param   sTitle  The Title for the message box.
    * @param   vChoices  The Vector containing list of drop down message
    *                    choices.
    * @param   sDirections Text immediately above field entry to show
    *                      user how to proceed.
    */
   public illcirctextpanel(final String sTitle, final Vector vChoices,
                           final String sDirections)
   {
      // Chains to the full constructor with the default height of 6 rows. A null sDirections there
      // selects the default cancellation prompt.
      this(sTitle, vChoices, sDirections, ICTLIST_SIZE);
   }
   
   /**
    * Constructor. Allows override of default "Choose a cancellation reason
    * or enter one of your own:" to something else.
    *
    * @param   sTitle  The Title for the message box.
    * @param   vChoices  The Vector containing list of drop down message
    *                    choices.
    * @param   sDirections Text immediately above field entry to show
    *                      user how to proceed.
    * @param	nHeight	How many rows should the displayed list be?
    */
   public illcirctextpanel(final String sTitle, final Vector vChoices, 
		   				   final String sDirections, final int nHeight)
   {
      super(sTitle, 5);
      setTitle(sTitle);
      m_Ictlist = new iiisearchlist(nHeight, 0);
      m_Ictlist.setEditColumnLen(51);
      m_Ictlist.setEditMaxTextLen(UPTOXCHARS);

      
      m_Ictlist.setDescVector(vChoices);
      // Nothing is preselected, so OK stays disabled until the user picks a row or types.
      m_Ictlist.setSelectZeroethElementFalse();
      m_Ictlist.setIsExactSelectionOnlyTrue(); 
      m_Ictlist.setExactFalse();
      m_Ictlist.setSortByCode(false);
      m_Ictlist.addEditKeyListener(this);
      m_Ictlist.addListListener(this);
      m_Ictlist.addListMouseListener(this);
      // Every edit re-evaluates OK through setOKButtonEnabled.
      m_Ictlist.getField().getDocument().addDocumentListener(this);
   
      if (sDirections == null)
         addMessage(m_String.getString(
                 "Choose a cancellation reason or enter one of your own:"));
      else
         addMessage(sDirections);
         
      addObjElement(m_Ictlist);

      addOptButton(m_String.getString("OK"));
      // OK must be the first button added; getValue identifies it by index 0.
      m_bOkay = (JButton) optButtons.elementAt(0);
      m_bOkay.setEnabled(false);
      addOptButton(m_String.getString("Cancel"));
     
      m_Ictlist.requestFocus();
   }

   /**
    * Get the combination of field texts
    *
    * @return The texts as a string.
    */
   public String getICTOkayText()
   {
      // just use the search list's output
      return m_Ictlist.getText();
   }

   /**
    * return selected from list index
    *
    * return  The index of the selected item from the list.
    */
   public int getSelectedIndex()
   {
      return m_Ictlist.getSelectedIndex();
   }   

   /**
    * check for selection change, enable OK if an item is selected.
    *
    * @param  e  The event defining this selection change.
    */
   public void valueChanged (final ListSelectionEvent e)
   {
      // Ignores intermediate events while the selection is still being dragged.
      if (e.getValueIsAdjusting())
         return;
      Object obj = e.getSource();
      if (obj instanceof JList)
      {
         // A selection only ever enables OK here. Emptying the text field disables it again.
         if ( m_Ictlist.getSelectedIndex() != -1 )
            m_bOkay.setEnabled(true);
      }
   }

   /**
    * Called by show() before the dialog is disposed.
    * Returns the value that will be the result of show().
    * <br>
    * <code>return Integer(index)<code> of the selected list item if the list
    * was double clicked and no button was pressed<br>
    * <code>return Integer(0)<code> if the OK button is pressed<br>
    * otherwise <code>return Integer(-1)<code>
    *
    * @param	selectedValue	The value of the component used to recognize 
    * 			a selection.
    *
    * @return                Object the value that will be the result of show()
    */
   protected Object getValue(final Object selectedValue)
   {
      // Escape always yields -1, whatever else happened.
      if (escapeToQuit)
         return new Integer(-1);

      // No button and no value means the dialog closed without a button. A double-click returns
      // the selected index, so a double-click on the first row yields 0, the same value as OK.
      if  (m_sButtonPressed.equals("") && 
           (selectedValue == null ||
            selectedValue == JOptionPane.UNINITIALIZED_VALUE))
      {
         if (listDoubleClicked)
            return new Integer(m_Ictlist.getSelectedIndex());
         else
            return new Integer(-1); // nothing or mainButton
      }
      JButton b;

      // Only OK's action command yields 0; Cancel or anything else yields -1.
      b = (JButton)optButtons.elementAt(0);
      if (m_sButtonPressed.equals(b.getActionCommand()))
         return new Integer(0);

      return new Integer(-1);
   }
   
   /**
    * Dispose of the dialog and remove key handling from message box.
    */
   public void disposeDialog()
   {
      m_Ictlist.removeEditKeyListener(this);
      m_Ictlist.removeListListener(this);
      m_Ictlist.removeListMouseListener(this);
      super.disposeDialog();
   }
   
   /**
    * Implements javax.swing.event.DocumentListener.changedUpdate
    *
    * @param	devent 	The DocumentEvent that fired this.
    */
   public void changedUpdate(DocumentEvent devent)
   {
      setOKButtonEnabled();
   }

   /**
    * Implements javax.swing.event.DocumentListener.insertUpdate
    *
    * @param	devent 	The DocumentEvent that fired this.
    */
   public void insertUpdate(DocumentEvent devent)
   {
      setOKButtonEnabled();
   }

   /**
    * Implements javax.swing.event.DocumentListener.removeUpdate
    *
    * @param	devent 	The DocumentEvent that fired this.
    */
   public void removeUpdate(DocumentEvent devent)
   {
      setOKButtonEnabled();
   }
   
   /**
    * Enables the OK button iff there is some text present in the 
    * editable field.
    */
   private void setOKButtonEnabled()
   {
      // Example: typing "x" then deleting it leaves length 0 and disables OK, even if a list row
      // is still selected.
      m_bOkay.setEnabled(m_Ictlist.getField().getDocument().getLength() > 0);
   }

}   //   class illcirctextpanel
