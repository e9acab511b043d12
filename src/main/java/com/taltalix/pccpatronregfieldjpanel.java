/*
 * Edits one patron registration field, and the first character of its tag picks the width, maximum
 * length and whether only digits are allowed. Pressing Enter or permanently losing focus validates
 * the text and stores it in pcctempstorage.regrec_deflt at this field's index. Enter then moves
 * focus to whatever setNext registered. Address fields are chained in threes through setNext1,
 * setNext2 and setNext3: text after a '$' flows into the next line, and the third line stores all
 * three joined by '$'.
 */
package com.taltalix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class pccpatronregfieldjpanel extends JPanel
 implements ActionListener, FocusListener
{
 public iiitextfield fieldjtextfield;
 private pccpatronregfieldjpanel nextpatronregfieldjpanel;
 private pccpatronregfieldjpanel firstaddresspatronregfieldjpanel;
 private JButton nextjbutton;
 private boolean isnextabutton;
 private boolean next1, next2, next3;
 private String tagstring;
 private int field_num;

 private boolean calledsetnext;

 private String defltstring;

 public pccpatronregfieldjpanel(String prompt, String deflt, String tag, int i)
 {
  this.initTextFields(deflt, tag);
  fieldjtextfield.addActionListener(this);
  fieldjtextfield.addFocusListener(this);
  pccglobalfunctions.addToPatronRegFields(this);
  tagstring = tag;
  defltstring = deflt;
  field_num = i;

  isnextabutton = false;
  calledsetnext = false;
  next1 = false;
  next2 = false;
  next3 = false;
 }

 public void initTextFields(String deflt, String tag)
 {
  // tag.charAt(0) throws for an empty tag, so each tag needs at least one character.
  switch(tag.charAt(0))
   {
    // For example, a tag starting with '0' gets a digits-only field capped at 4 characters, while
    // '4' gets 5 characters without the digit restriction.
    case '0' :
     fieldjtextfield = new iiitextfield(deflt,4);
     fieldjtextfield.setText(deflt);
     fieldjtextfield.setMaxLength(4);
     fieldjtextfield.setNumericInputOnlyMode(true);
     add(fieldjtextfield);
     break;
    case '3' :
     fieldjtextfield = new iiitextfield(deflt,3);
     fieldjtextfield.setText(deflt);
     fieldjtextfield.setMaxLength(3);
     fieldjtextfield.setNumericInputOnlyMode(true);
     add(fieldjtextfield);
     break;
    case '1' :
    case '2' :
    case '5' :
    case '6' :
     fieldjtextfield = new iiitextfield(deflt,1);
     fieldjtextfield.setText(deflt);
     fieldjtextfield.setMaxLength(1);
     add(fieldjtextfield);
     break;
    case '4' :
     fieldjtextfield = new iiitextfield(deflt,5);
     fieldjtextfield.setText(deflt);
     fieldjtextfield.setMaxLength(5);
     add(fieldjtextfield);
     break;
    case '8' :
     fieldjtextfield = new iiitextfield(deflt,5);
     fieldjtextfield.setText(deflt);
     fieldjtextfield.setMaxLength(5);
     fieldjtextfield.setNumericInputOnlyMode(true);
     add(fieldjtextfield);
     break;
    default: // others
     fieldjtextfield = new iiitextfield(deflt,32);
     fieldjtextfield.setText(deflt);
     add(fieldjtextfield);
   }
 }

 public void disposePanel()
 {
  fieldjtextfield.removeActionListener(this);
  fieldjtextfield.removeFocusListener(this);
  nextpatronregfieldjpanel = null;
  firstaddresspatronregfieldjpanel = null;
 }

 public void setNext(pccpatronregfieldjpanel next)
 {
  calledsetnext = true;
  nextpatronregfieldjpanel = next;
 }

 public void setNext(JButton next)
 {
  calledsetnext = true;
  isnextabutton = true;
  nextjbutton = next;
 }

 public void setNext1(pccpatronregfieldjpanel next, pccpatronregfieldjpanel first) //first = first $ field
 {
  calledsetnext = true;
  next1 = true;
  nextpatronregfieldjpanel = next;
  firstaddresspatronregfieldjpanel = first;
 }

 public void setNext2(pccpatronregfieldjpanel next, pccpatronregfieldjpanel first)
 {
  calledsetnext = true;
  next2 = true;
  // Marking the following panel as next3 makes it the last address line, so its own handleAddress
  // stores the joined address.
  next.next3 = true;
  nextpatronregfieldjpanel = next;
  firstaddresspatronregfieldjpanel = first;
 }

 public void setNext3(pccpatronregfieldjpanel next, pccpatronregfieldjpanel first)
 {
  calledsetnext = true;
  next3 = true;
  nextpatronregfieldjpanel = next;
  firstaddresspatronregfieldjpanel = first;
 }

 public void setNext3(JButton next, pccpatronregfieldjpanel first)
 {
  calledsetnext = true;
  next3 = true;
  isnextabutton = true;
  nextjbutton = next;
  firstaddresspatronregfieldjpanel = first;
 }

 public boolean isAddress()
 {
  return next1 || next2 || next3;
 }

 // validate the field, store it and move focus to the next component
 public void actionPerformed(ActionEvent e)
 {
  // A non-address field that fails validation keeps focus with its text selected; focus moves only
  // after a valid entry or after address handling.
  if (!next1 && !next2 && !next3)
  {
   if ( !pccglobalfunctions.validPatronField(tagstring, fieldjtextfield.getText(), defltstring) )
   {
    fieldjtextfield.selectAll();
    return;
   }
   else
    pcctempstorage.regrec_deflt[field_num] = fieldjtextfield.getText();
  }
  else // is address field
   handleAddress();

  // With no setNext call, Enter only validates and stores, and focus stays where it is.
  if (calledsetnext)
  {
   if (isnextabutton)
    nextjbutton.requestFocus();
   else
    nextpatronregfieldjpanel.fieldjtextfield.requestFocus();
  }
 }

 public void focusGained(FocusEvent e)
 {
 }

 public void focusLost(FocusEvent e)
 {
  // Temporary focus loss, such as switching to another window, is ignored, so validation runs only
  // when focus moves within the form.
  if (e.isTemporary())
   return;
  
  if (next1 || next2 || next3)
   handleAddress();
  else
  {
   if ( !pccglobalfunctions.validPatronField(tagstring, fieldjtextfield.getText(), defltstring) )
   {
    fieldjtextfield.selectAll();
    return;
   }
   else
    pcctempstorage.regrec_deflt[field_num] = fieldjtextfield.getText();    
  }
 }
 
 // text after a '$' moves on to the next address line; the last line stores all three joined by '$'
 private void handleAddress()
 {
  if (next1 | next2)
  {
   // Example: line one holds "12 Main$Apt 4$Town" and lines two and three are empty. Line one
   // keeps "12 Main" and line two gets "Apt 4$Town$". The call below then splits line two into
   // "Apt 4", and line three receives "Town$$".
   int i = fieldjtextfield.getText().indexOf("$");
   if (i != -1)
   {
    String beforeSeparator = fieldjtextfield.getText().substring(0, i);
    String afterSeparator = fieldjtextfield.getText().substring(i + 1);
   
    fieldjtextfield.setText(beforeSeparator);
   
    String nextField = nextpatronregfieldjpanel.fieldjtextfield.getText();
    nextpatronregfieldjpanel.fieldjtextfield.setText(afterSeparator + "$" + nextField);
   }
  
   // The chained call runs even when no '$' was found, so the last line always recomputes the
   // stored address.
   nextpatronregfieldjpanel.handleAddress();
  }
  if (next3)
  {
   // On the last line, any text from the first '$' onward is dropped, so nothing spills past three
   // lines; "Town$$" becomes "Town".
   int i = fieldjtextfield.getText().indexOf("$");
   if (i != -1)
   {
    String beforeSeparator = fieldjtextfield.getText().substring(0, i);
    fieldjtextfield.setText(beforeSeparator);
   }
  
   // The stored value joins line one, the line after it and this line with '$', as in "12 Main$Apt
   // 4$Town", and goes into this last field's slot.
   pcctempstorage.regrec_deflt[field_num] = 
    firstaddresspatronregfieldjpanel.fieldjtextfield.getText() +
     "$" + firstaddresspatronregfieldjpanel.nextpatronregfieldjpanel.fieldjtextfield.getText() +
      "$" + fieldjtextfield.getText();
  }
 }

 public void prepareForGc()
 {
 }

}
