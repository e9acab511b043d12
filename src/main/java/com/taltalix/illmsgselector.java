package com.taltalix;

import com.taltalix.record.PatronRecord;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Displays an ILLMSG and provides options to send.<br>
 */     

public class illmsgselector extends iiipanel
{
   /**
    * These strings are the keys looked up in the constructor's button set.
    */
   public static final String SELECT="select";
   public static final String CANCEL="cancel";
   public static final String PREVIEW="preview";
   public static final String PRINT="print";
   
   private JButton m_SelectBtn; //select a message without sending it
   private JButton m_CancelBtn; //don't select anything
   private JButton m_PreviewBtn; //preview message/envelope
   private JButton m_PrintBtn; //print message/envelope to default printer
   private milillemailcomponent m_EmailComp; //email panel   
   
   private iiidialog m_Dialog; //for use as popup dialog, see display(true)
                      
   /**
    * Create the panel which holds the editor and other attributes
    * 
    * @param bCancellation (T) if this is a cancellation (F) otherwise 
    * @param hsBtnSet contains strings indicating which buttons 
    *                 will be displayed
    */
   public illmsgselector(boolean bCancellation, 
                         HashSet hsBtnSet)
   {
      m_EmailComp = new milillemailcomponent(bCancellation);
   
      // Sized 450 by 300 to leave room for the email header.
      m_EmailComp.setPreferredSize(new Dimension(450,300));//provide room for email header
      m_SelectBtn   = computil.getJButton("Select");
      m_CancelBtn   = computil.getJButton("Cancel");
      m_PreviewBtn  = computil.getJButton("Preview");
      m_PrintBtn  = computil.getJButton("Print");
      m_PrintBtn.setToolTipText("Print (Standard Printer)");      
      
      
      
      //----set up action handler for buttons
      ActionHandler ah = new ActionHandler();
      m_SelectBtn.addActionListener(ah);
      m_CancelBtn.addActionListener(ah);
      m_PreviewBtn.addActionListener(ah);
      m_PrintBtn.addActionListener(ah);
      //----add buttons according to those contained in the set
      Box b = Box.createHorizontalBox();
      b.add(Box.createHorizontalGlue());
      // A null set, or a missing key, hides that button. Buttons always appear in the order
      // Select, Cancel, Preview, Print, and the leading glue pushes them to the right.
      if (hsBtnSet != null && hsBtnSet.contains(SELECT))
         b.add(m_SelectBtn);
      if (hsBtnSet != null && hsBtnSet.contains(CANCEL))
         b.add(m_CancelBtn);
      if (hsBtnSet != null && hsBtnSet.contains(PREVIEW))
         b.add(m_PreviewBtn);
      if (hsBtnSet != null && hsBtnSet.contains(PRINT))
         b.add(m_PrintBtn);
      
      setLayout(new GridBagLayout());
      // Row 0 holds the buttons, anchored top-right with no stretch and a 5-pixel gap below. Row 1
      // gives all spare space to the email panel.
      iiigbc gbc = new iiigbc(0,0, 1,1, 0.0,0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0,0,5,0), 0,0);
      add(b,gbc);
      gbc = new iiigbc(0,1, 1,1, 1.0,1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH);
      add(m_EmailComp,gbc);
   }
   
   public void setHeaderFooterType(int nType) {
       m_EmailComp.setHeaderFooterType(nType);
   }
   
   /**
    * Makes sure all the information is set for the illreq
    * 
    * @param request The request to which this email is being sent
    */
   public void setRequest(milillreq request){
      m_EmailComp.setRequest(request);
   }
   
   /**
    * Sets the text of the message for a non-changing message 
    * (i.e., no header or footer)
    * 
    */
   public void getStaticMessageText(){
      m_EmailComp.getStaticMessageText();
   }
   
//---------------------------------------------------------------------------------
// Passing through various methods to email component
//
   public String getText() { return m_EmailComp.getEditorText(); }
   
   public String getTitle() { return m_EmailComp.getTitle(); }

   public boolean sendFromClient() { return m_EmailComp.sendFromClient(); }
   
   public boolean sendFromServer(boolean includePickupInfo){ return m_EmailComp.sendFromServer(includePickupInfo); }
   
   public boolean sendFromServer(){ return m_EmailComp.sendFromServer(); }
   
   public boolean messageSent() { return m_EmailComp.messageSent(); }
   
   public String getEmailTo() { return m_EmailComp.getEmailAddress(); }

   public void setEmailTo(milillreq request) { m_EmailComp.setEmailAddress(request); }
   
   public void setEmailTo(PatronRecord prec, String sTag) { m_EmailComp.setEmailAddress(prec, sTag); }
   
   public void setEditable(boolean bIsEditable) { m_EmailComp.setEditable(bIsEditable); }

   public void setEnabled(boolean bIsEnabled) { m_EmailComp.setEnabled(bIsEnabled); }

   /**
    * Returns the email component's message id.
    */
   public int getSelection() { return m_EmailComp.getMessageId(); }
   
   public boolean print() { return m_EmailComp.print(); }
   
   /**
    * @param forcePickedPrinter force display of a choice of printers
    * @return T: successfully printed, F: not printed or print cancelled
    */
   public boolean print(boolean forcePickedPrinter) { return m_EmailComp.print(forcePickedPrinter); }
//---------------------------------------------------------------------------------

   /**
    * Initialize the IIIDialog that will act as a message box
    * 
    * 
    */
   private void initializeDialog()
   {
      // The dialog is built only on the first display call, including display(false).
      if (m_Dialog == null)
      {
         milstring m = milstring.getInstance();
         // getDialog returns null when the top component is neither absent, a Frame nor a JDialog.
         m_Dialog = getDialog();
         m_Dialog.setTitle(m.getString("ILL Message Selector"));
         m_Dialog.setIiipanel(this);
         m_Dialog.pack();
      }
   }
   
   
   /**
     * Get dialog box that will run on top of the current top component of the
     * window stack.
     * 
     * @return dialog  The dialog that will run on top of this.
     */
   private iiidialog getDialog()
   {
      // get the component on top of the stack.
      Component comp = windowstack.getInstance().getTopComponent();
      iiidialog d = null;
      if(comp == null) {
         // With no window on the stack, the dialog is parented to this panel's top-level frame.
         d = new iiidialog(getTopLevelFrame(), "", true);
      }
      else if(comp instanceof Frame) {
         d = new iiidialog((Frame)comp, "", true);
      }
      else if(comp instanceof JDialog) {
         d = new iiidialog("", (JDialog)comp, true);
      }
      return d;
   }
   
   /**
    * Show ILLMsgSelector as a modal popup
    * 
    * @param show (T) show dialog<br>
    *        (F) hide dialog
    */
   public void display(boolean show)
   {
      initializeDialog();
      if (show) 
      {
         // Repacked on every show so the size follows the current content.
         m_Dialog.pack();
         m_Dialog.setVisible(true);
      }
      else
         m_Dialog.setVisible(false);
   }
   
   /**
    * Handle action bar buttons
    * 
    */
   class ActionHandler extends AbstractAction
   {   
      /**
       * @param e action event that stimulated this call
       */
      public void actionPerformed(ActionEvent e)
      {
         // Select and Cancel both only hide the dialog; neither records which one was pressed.
         if (e.getSource() == m_SelectBtn)
            display(false);
         else if (e.getSource() == m_CancelBtn)
            display(false);
         else if (e.getSource() == m_PreviewBtn)
            m_EmailComp.showPreview();
         else if (e.getSource() == m_PrintBtn)
            print();
      }
	}

   
}
