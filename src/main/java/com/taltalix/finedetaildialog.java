/*
 * Shows a fine as label/value rows parsed from a vector of marker-prefixed strings, lets an
 * authorized user adjust the editable amounts, and can print the rows on the receipt printer. The
 * caller sets the data, record number and invoice, then calls pack before showing the dialog.
 * Afterwards it reads getValue, getAmounts, getReason, getPaymentNote and getAdjustmentInitials.
 * packDetailPanel fills the amount-field vector and the original-amount vector in step, and a
 * shared document listener compares the two to decide whether OK is enabled. Losing focus on the
 * fine or GST field recomputes GST and the total, and printing reuses the label and data vectors
 * built during packing.
 */
package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.fine.FineManager;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.security.authfunc;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class finedetaildialog extends iiidialog
    implements FocusListener {

  /**
   * One shared localized-string source for every instance; all dialog and label texts pass through
   * it.
   */
  public static milstring m_String = milstring.getInstance ();
  private JPanel m_DetailPanel;
  private iiipanel m_ContentPanel;
  private Frame m_Parent;
  private Vector m_vFineLabs = null; // fine labels to print
  private Vector m_vFineData = null; // fine data to print
  /**
   * Amount fields created by packDetailPanel, one per editable non-reason line, in the same order
   * as m_vOriginalAmountFD.
   */
  private Vector m_vAmountFD = new Vector (3);
  /**
   * Original money values parsed from the data lines; index i matches the field at index i of
   * m_vAmountFD, which the document listener relies on when it walks both in step.
   */
  private Vector m_vOriginalAmountFD = new Vector (3);
  private Vector m_vData;
  /**
   * Set to -1 when the window is closed, 0 on OK and 2 on Cancel.
   */
  private int m_nReturnValue;
  private JButton m_OKButton;
  private JButton m_CancelButton;
  private JButton m_AdjustButton;
  private JButton m_PrintButton = null;
  /**
   * The outer layout and button panel are built only on the first pack; later calls rebuild just
   * the detail rows.
   */
  private boolean m_bPacked = false;
  /**
   * Set while packing when any line has an editable marker; resetButtons enables Adjust only if it
   * is true.
   */
  private boolean m_bAdjust = false;
  private boolean m_bViewOnly = false;
  private SierraAmountField m_EditableGstField;
  private SierraAmountField m_EditableFineAmountField;
  private SierraAmountField m_ChangeableTotalAmountField;
  /**
   * GST text as it stood after the last automatic recompute; if the user has since typed a
   * different GST, the texts differ and focusLost stops overwriting it.
   */
  private String m_OldEditableGstFieldText;
  private filtertextarea m_ReasonData = null;
  private String m_AdjustmentInitials = null;
  private filtertextarea m_PaymentNote = null;
  /**
   * Keeps adjustFine from adding a second payment-note row when one was already built from a
   * stored note.
   */
  private boolean m_bPaymentNoteFieldExists = false;
  private FineManager m_FineManager;
  private int m_iRecnum;
  private String m_sInvoice;


  // Public Class methods

/**
* Create a new fine detail dialog.
*
* @param parent The parent frame
*/

  public finedetaildialog (Frame parent) {
    super (parent, m_String.getString ("Detailed Fine Display"), true);
    m_Parent = parent;
    // Closing is routed through the window listener below so that the close sets the -1 result
    // instead of hiding silently.
    setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
    m_ContentPanel = new iiipanel ();
    m_DetailPanel = new JPanel ();
    m_FineManager = user.getFineManager();
    addWindowListener (new WindowAdapter () {
       public void windowClosing (WindowEvent evt) {
        m_nReturnValue = -1;
        setVisible (false);
        Runnable r = new Runnable () {
          public void run () {
            m_Parent.invalidate ();
            m_Parent.repaint ();
          }
        };
        // The parent repaint is queued on the event thread so it runs after the dialog has been
        // hidden.
        SwingUtilities.invokeLater (r);
      }
      public void windowOpened (WindowEvent evt) {
        // m_CancelButton is created in createButtonPanel, which only pack calls, so pack must run
        // before the dialog opens.
        m_CancelButton.requestFocus ();
      }
    });
  }

/**
  * Getter method for the value
  *
  * @return  the value.
  */
  public  int getValue () {
    return m_nReturnValue;
  }

  /**
  * Getter method
  *
  * @return  the Vector of amounts.
  */
  public  Vector getAmounts () {
    // Returns the live vector of SierraAmountField components, not money values; callers read each
    // field's current amount.
    return m_vAmountFD;
  }

  /**
  * Getter method for the reason text
  *
  * @return  the reason for the adjustment
  */
    public String getReason() {
      if (m_ReasonData == null)
        return "";
      // Returns the text of the reason area built from a 't' line; without such a line the result
      // is empty.
      return(m_ReasonData.getText().toString());
    }

    /**
     * get payment note
     * @return the payment note text, or an empty string if there is none
     */
    public String getPaymentNote() {
      if (m_PaymentNote == null)
        return "";
      return(m_PaymentNote.getText().toString());
    }

    /**
     * Submit the new payment note
     */
    public void submitPaymentNote () {
      // getPaymentNote never returns null, so only the length test matters; an empty note is not
      // stored. m_iRecnum and m_sInvoice must have been set first.
      if (getPaymentNote() != null && getPaymentNote().length() > 0)
        m_FineManager.setPaymentNote(getPaymentNote(), m_iRecnum, m_sInvoice);
    }

  /**
  * Get the initials of the adjustor. Note that
  * the initials are retrieved from the authorizing user
  *
  * @return  the adjustor initials, otherwise null
  */
    public String getAdjustmentInitials() {
      return m_AdjustmentInitials;
    }


  // Private Class methods

  /**
  * Checks whether Reason is present
  *
  * @return true if a reason field exists and is empty
  */
  private boolean checkEmptyReason () {
    // Blocks only when a 't' line created a reason area and it is empty; data with no reason line
    // never stops OK. Returning true keeps the OK handler from closing the dialog.
    if (m_ReasonData != null && m_ReasonData.getText().length() <= 0) {
      milmsgbox errbox = new milmsgbox ("View Charge", milmsgbox.WARNING_DIALOG);
      errbox.addMessage (m_String.getString ("You must enter a reason for this charge."));
      errbox.showDialog (this);
      return (true);
    }
    return (false);
  }


  /**
  * Create the button panel.
  *
  */

  private JPanel createButtonPanel () {
    JPanel p = new JPanel ();
    m_AdjustButton = computil.getJButton ("&Adjust", 2.5);
    m_AdjustButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        adjustFine ();
      }
    });
    p.add (m_AdjustButton);
    m_OKButton = computil.getJButton ("&OK", 4.0);
    m_OKButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        // OK closes with result 0 only after the reason check passes; the warning leaves the
        // dialog open.
        if (checkEmptyReason ()) {
          return;
        }
        else {
          m_nReturnValue = 0;
          setVisible (false);
        }
      }
    });
    p.add (m_OKButton);
    m_PrintButton =
      computil.getJButton ("&Print", 2.5);
    m_PrintButton.setToolTipText ("Print (Receipt Printer)");
    m_PrintButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        printFine ();
      }
    });
    p.add (m_PrintButton);
    m_CancelButton = computil.getJButton ("&Cancel", 2.5);
    m_CancelButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent evt) {
        // Cancel sets result 2, and the parent repaint is queued before the dialog is hidden.
        m_nReturnValue = 2;
        Runnable r = new Runnable () {
          public void run () {
            m_Parent.invalidate ();
            m_Parent.repaint ();
          }
        };
        SwingUtilities.invokeLater (r);
        setVisible (false);
      }
    });
    p.add (m_CancelButton);
    return (p);
  }

//------------------------------------------------------------
  private void recomputeGstFromAmountField () {
  //------------------------------------------------------------
    if (m_EditableGstField == null || m_EditableFineAmountField == null)
      return;
    // The rate is treated as a percentage. For example, amount 1234 at 7.5 gives 1234 * 7.5 / 100
    // = 92.55, plus 0.5 = 93.05, truncated to 93, so positive amounts round half up.
    double salesTaxRate = milcircfinespanel.lookupSalesTaxRate ();
    if (salesTaxRate == 0.0) {
      // Sales tax has not been set
      m_EditableGstField.setText ("0.0");
      return;
    }
    long amount = m_EditableFineAmountField.getAmount ().valueOf ();
    long gst = (long) (amount * salesTaxRate / 100 + 0.5);
    m_EditableGstField.setAmount (new money (gst));
  }

//------------------------------------------------------------
  private void recomputeTotalFromFields () {
  //------------------------------------------------------------
    if (m_EditableFineAmountField == null
     || m_EditableGstField == null
     || m_ChangeableTotalAmountField == null)
      return;
    // The total is the raw sum of the two long values; for example, 1000 and 75 give 1075.
    long amount = m_EditableFineAmountField.getAmount ().valueOf ();
    long gst = m_EditableGstField.getAmount ().valueOf ();
    m_ChangeableTotalAmountField.setAmount (new money (amount + gst));
  }

  Vector getOriginalAmountFD () {
    return (m_vOriginalAmountFD);
  }
  JPanel getDetailPanel () {
    return (m_DetailPanel);
  }
  Vector getAmountFD () {
    return (m_vAmountFD);
  }
  FineManager getFineManager () {
    return (m_FineManager);
  }
  JButton getOKButton () {
    return (m_OKButton);
  }
  /**
   * Clears every vector, row and field reference first so that repeated pack calls rebuild from
   * m_vData without leftovers.
   */
  void packDetailPanel () {
    getOriginalAmountFD().removeAllElements();
    getDetailPanel ().removeAll ();
    getAmountFD().removeAllElements();
    boolean editable = false,
            currency = false,
            changeableTotal = false;
    m_EditableGstField = null;
    m_EditableFineAmountField = null;
    m_OldEditableGstFieldText = null;
    m_ReasonData = null;

    m_PaymentNote = null;
    m_bPaymentNoteFieldExists = false;

    iiigbc labelgbc =
      new iiigbc (0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
      new Insets (2, 0, 2, 0), 0, 0);
    iiigbc datagbc =
      new iiigbc (1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
      new Insets (2, 12, 2, 0), 0, 0);
    getDetailPanel ().setLayout (new GridBagLayout ());
    m_vFineLabs = new Vector (); //;; create the fine labels to print on receipt
    m_vFineData = new Vector ();
    JTextComponent fineData = null;
    String paymentnote = null;
    
    // The stored payment note is fetched once per pack; the result decides whether a note row is
    // appended after the data rows.
    paymentnote = this.getFineManager().getPaymentNote(m_iRecnum, m_sInvoice);
    m_bAdjust = false;
    for (int i = 0; i < m_vData.size (); i++) {
      String s = (String) m_vData.elementAt (i);
      int skip = 1;
      // Every line must be non-empty, because charAt(0) throws on an empty string. The first
      // character is always a marker and is always skipped.
      char ch = s.charAt (0);
      // editable and currency lines carry an extra leading marker character
      editable =
        ch == '$' || ch == '^'
          || ch == '&' || ch == 't';
      currency = ch == '#';
      changeableTotal = ch == '=';
      // Editable lines carry a second marker character, so skip becomes 2. Currency '#' and total
      // '=' lines also skip 2, and all other lines skip 1.
      if (editable) {
        m_bAdjust = true;
        ++skip;
          }
          if (currency || changeableTotal) ++skip;
          // The label runs from after the markers up to and including the first colon. For a line
          // with a single marker before "Fine: 12.50", the label is "Fine:" and the data is
          // "12.50".
          int nIndex = s.indexOf (":", skip) + 1;
          // A line with no colon after the markers gives nIndex 0 and is dropped entirely, with no
          // label and no print entry.
          if (nIndex != 0) {
            JLabel fineLabel = new JLabel (s.substring (skip, nIndex).trim ());
            String data = s.substring (nIndex).trim ();
            // A '#' line with empty data falls through to the read-only text area instead of a
            // right-aligned field.
            if (data.length () > 0 && currency) {
              fineData = new iiitextfield ();
              ((JTextField) fineData).setBorder (BorderFactory.createEmptyBorder ());
              ((JTextField) fineData).setHorizontalAlignment (JTextField.RIGHT);
              ((JTextField) fineData).setText (data);

            } // end if
            else if (ch == 't') {
              // The reason area is prefilled with the line's data and stays editable;
              // checkEmptyReason reads it when OK is pressed.
              m_ReasonData = new filtertextarea(100);
              m_ReasonData.setText("");
              m_ReasonData.setText(data);
              m_ReasonData.setAutoSelect (false);
              m_ReasonData.setRows (3);
              m_ReasonData.setLineWrap (true);
              m_ReasonData.setWrapStyleWord (true);
              m_ReasonData.setColumns(30);
            } // end else if
            else {
              // Read-only wrapped text that ignores replaceSelection, so typing or pasting cannot
              // change the shown value.
              fineData = new JTextAreaWithoutReplaceSection ();
              ((JTextArea) fineData).setEditable (false);
              ((JTextArea) fineData).setWrapStyleWord (true);
              ((JTextArea) fineData).setBackground (getDetailPanel ().getBackground ());
              ((JTextArea) fineData).setColumns(30);
              ((JTextArea) fineData).setLineWrap (true);
              ((JTextArea) fineData).setText (data);
            } // end else
            getDetailPanel ().add (fineLabel, labelgbc);
            // Every label added here is paired with exactly one data entry below, which printFine
            // relies on when it indexes both vectors together.
            m_vFineLabs.addElement (fineLabel.getText ().toString ()); //;; create the fine labels to print on receipt
            // Editable amount lines ('$', '^', '&') get an amount field; reason, currency, total
            // and plain lines go to the else branch.
            if (editable && ch != 't') {
              // The original is recorded before the field is created, so both vectors grow
              // together and keep matching indices.
              getOriginalAmountFD ().add (new money (s.substring (nIndex).trim ()));
              DocumentListener docListener = new DocumentListener() {
              public void changedUpdate(DocumentEvent e) {}

              public void insertUpdate(DocumentEvent e) {
                // Inserts and removals both rerun the same check.
                removeUpdate(e);
              }

              public void removeUpdate(DocumentEvent e) {

                // OK is enabled only when some amount differs from its
                // original value and the total is non-zero.
                boolean amountChanged = false;
                // Sums the current value of every amount field and notes whether any differs from
                // its original. If a fine of 1000 is changed to 0 and no other amount remains,
                // amountChanged is true but the sum is 0, so OK stays disabled.
                money amount = new money(0L);
                Enumeration list = getAmountFD().elements();
                Enumeration listOriginal = getOriginalAmountFD().elements();

                while (list.hasMoreElements()) {
                  SierraAmountField f = (SierraAmountField) list.nextElement();
                  // Assumes listOriginal has at least as many elements as list, which holds
                  // because both vectors are filled in the same step.
                  money amt = (money) listOriginal.nextElement ();
                  if (f.getAmount().valueOf() != amt.valueOf()) {
                    amountChanged = true;
                  }
                  amount.add(f.getAmount());
                }

                getOKButton().setEnabled(amount.valueOf() != 0 && amountChanged);
                // The payment note is only editable while some amount differs from its original.
                if (m_PaymentNote != null) {
                m_PaymentNote.setEnabled(amountChanged);
                m_PaymentNote.setEditable(amountChanged);
                }
              }
            };
            money amountDue = new money (s.substring (nIndex).trim());
//    Create the fields according to whether we are using the web skin or not

            SierraAmountField amtfd;
            // Both field types are used only through SierraAmountField, so the code below does not
            // depend on the skin.
            if (AppContext.isWebSkin()) {
              SWTextAmountField3 field = new SWTextAmountField3();
              field.setAmount(amountDue);
              field.getDocument().addDocumentListener(docListener);
              m_vAmountFD.addElement(field);
              amtfd = (SierraAmountField) (SWTextAmountField3)
                m_vAmountFD.lastElement();
            } else {
              amountfield field = new amountfield(amountDue);
              field.getDocument().addDocumentListener(docListener);
              m_vAmountFD.addElement(field);
              amtfd = (SierraAmountField) (amountfield)
                m_vAmountFD.lastElement();
            }
            // Amounts may not go below zero; an upper bound is set only when the local money
            // format has decimal places.
            amtfd.setMinimumAmount (new money (0L));
            if(moneyfmt.getLocalFormat().getPrecision() > 0) {
              amtfd.setMaximumAmount (new money (999999999L));
            }
            // Fields start disabled; only adjustFine enables them after authorization.
            amtfd.setEnabled (false);
            getDetailPanel ().add (amtfd.asComponent(), datagbc);
            // The print data captures the amount as it was at pack time, so later edits are not
            // reflected in printFine.
            m_vFineData.addElement (amtfd.getAmount().toString ()); //;; data for the fine
            // Only the '&' fine field and the '^' GST field register this dialog as focus
            // listener, and so drive the GST and total recomputation; '$' fields do not.
            if (s.charAt(0) == '&') {
              m_EditableFineAmountField = amtfd;
              m_EditableFineAmountField.addFocusListener(this);
            }
            else
            if (s.charAt(0) == '^') {
              m_EditableGstField = amtfd;
              m_EditableGstField.addFocusListener(this);
              // Snapshot for focusLost, which compares it to decide whether GST may still be
              // recomputed automatically.
              m_OldEditableGstFieldText = m_EditableGstField.getText();
            }
          }
          else {
            //;; it is a reason(aka Note),add to fine data directly(no text filter)
            if(ch == 't')
            {
              // The reason area is added as the row's value, and its text at pack time is kept for
              // printing.
              getDetailPanel ().add (m_ReasonData, datagbc);
              m_vFineData.addElement (m_ReasonData.getText().toString ());
            }
            else
            {
            //;; it is a note or total,add to fine data directly
            fineData.setEditable (false);
            // An '=' line shows a disabled amount field that recomputeTotalFromFields updates. Its
            // print entry still comes from the read-only text area holding the original data.
            if (s.charAt(0) == '=') {
              money amountDue = new money (s.substring (nIndex).trim());
	      if (AppContext.isWebSkin()) {
                m_ChangeableTotalAmountField = new SWTextAmountField3();
	        m_ChangeableTotalAmountField.setAmount(amountDue);
	      } else {
 	        m_ChangeableTotalAmountField = new amountfield(amountDue);
	      }
              m_ChangeableTotalAmountField.asComponent().setEnabled(false);
              getDetailPanel ().add(m_ChangeableTotalAmountField.asComponent(), datagbc);
            } else {
              getDetailPanel ().add (fineData, datagbc);
            }
            m_vFineData.addElement (fineData.getText ().toString ()); //;; data for the fine
            }
          }
        }
      }
    // The note row goes after all data rows and starts disabled; the document listener enables it
    // once an amount changes.
    if(paymentnote != null && paymentnote.length() > 0) {
      m_PaymentNote = new filtertextarea(150);
      m_PaymentNote.setText("");
      m_PaymentNote.setText(paymentnote);
      m_PaymentNote.setAutoSelect (false);
      m_PaymentNote.setRows (3);
      m_PaymentNote.setLineWrap (true);
      m_PaymentNote.setWrapStyleWord (true);
      m_PaymentNote.setColumns(30);
      m_bPaymentNoteFieldExists = true;
      m_PaymentNote.setEnabled(false);
      JLabel note = new JLabel(m_String.getString("Payment Note"));
      getDetailPanel().add(note, labelgbc);
      getDetailPanel().add(m_PaymentNote, datagbc);
      m_bPaymentNoteFieldExists = true;
      // A colon is appended so this label matches the others, which keep the colon from their data
      // line.
      m_vFineLabs.addElement (note.getText ().toString ()+":"); //;; create the fine labels to print on receipt
      m_vFineData.addElement (m_PaymentNote.getText ().toString ());
    }
      }


  /** Internal textarea that does not allow replacing selection */

  static class JTextAreaWithoutReplaceSection extends JTextArea {

/**
* Shadow replaceSelection, which causes nothing to be replaced.
*
* @param content Ignored.
*/

    public void replaceSelection (String content) {
    }

  }

  /**
   * Required by FocusListener; only focus loss triggers work.
   */
  public void focusGained(FocusEvent e) {
  }

//----------------------------------------------------------------------------
  public void focusLost(FocusEvent e) {
  //----------------------------------------------------------------------------

    Object source = e.getSource();

    // After the fine field loses focus, GST is recomputed only if its text still equals the last
    // automatic value. A GST of "0.75" left alone is recomputed, but one the user typed as "1.00"
    // is kept; the total is refreshed in both cases.
    if (source == m_EditableFineAmountField) {
      if (m_OldEditableGstFieldText != null && m_OldEditableGstFieldText.equals(m_EditableGstField.getText())) {
        System.out.println("Recomputing...");
        recomputeGstFromAmountField();
        m_OldEditableGstFieldText = m_EditableGstField.getText();
      }
      recomputeTotalFromFields();
    } else
    if (source == m_EditableGstField)
      recomputeTotalFromFields();
  }

  private void resetButtons() {
    // Adjust is offered only for editable data not opened as view-only. OK always starts disabled
    // until the document listener sees a real change.
    if (m_bViewOnly == false && m_bAdjust) {
      m_AdjustButton.setEnabled (true);
    }
    else {
      m_AdjustButton.setEnabled (false);
    }
    m_OKButton.setEnabled (false);
  }

  /**
   * setData must be called before pack, since packDetailPanel iterates over m_vData.
   */
  public void pack () {
    if (m_bPacked == false) {
      m_ContentPanel.setLayout (new GridBagLayout ());
      m_ContentPanel.setBorder (BorderFactory.createEmptyBorder (12, 12, 12, 12));
      m_ContentPanel.add (m_DetailPanel,
        new iiigbc (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets (0, 0, 10, 0), 0, 0));
      m_ContentPanel.add (createButtonPanel (),
        new iiigbc (0, 1, GridBagConstraints.EAST, GridBagConstraints.NONE));
      setIiipanel (m_ContentPanel);
      m_bPacked = true;
    }
    packDetailPanel ();
    resetButtons ();


    m_ContentPanel.revalidate ();
    super.pack();

    Dimension d = m_ContentPanel.getPreferredSize();
    // The size is taken from the content's preferred size plus 50 pixels of height.
    setSize(d.width, d.height+50);
  }



/**
* Set the data.
* @param v Data.
*/

  public  void setData (Vector v) {
    // Defaults to an adjustable display.
    setData (v, false);
  }



/**
* Set the data.
*
* @param v Data.
* @param bViewOnly Viewing only, data is non-editable.
*/

  public  void setData (Vector v, boolean bViewOnly) {
    // Stored only; the rows are built on the next pack.
    m_vData = v;
    m_bViewOnly = bViewOnly;
  }

  public void setRecnum (int recnum) {
    this.m_iRecnum = recnum;
  }

  public void setInvoice (String invoice) {
    this.m_sInvoice = invoice;
  }

  /**
  * Adjust the fine.
  * <p>
  * If an authorizing user and password are provided and validated, and if
  * the authorizing user has the "adjust fine" authority, enable each amount
  * field and give focus to the first one.
  *
  */

  private void adjustFine () {
    user theUser = user.getCurrentUser ();
    authfunc function =
      milcircmainpanel.getAuthorizedFunction ("wav_fine_passwd_lvl");
    // A null result means the authorization was cancelled or failed, and the dialog stays
    // unchanged.
    user validUser = theUser.getAuthorization (function, this);
    if (validUser == null) { // aborted or not validated
      return;
    }
    // Initials are recorded from the authorizing user, not the current user.
    m_AdjustmentInitials = validUser.getInitials ();
    SierraAmountField focusField = null;
    // Enables every amount field and remembers the first for focus.
    for (int i = 0; i < m_vAmountFD.size (); ++i) {
      SierraAmountField fld = (SierraAmountField) m_vAmountFD.elementAt (i);
      fld.setEnabled (true);
      if (focusField == null) {
        focusField = fld;
      }
    }
    // Disabled so that one authorization covers the rest of the session in this dialog.
    m_AdjustButton.setEnabled (false);
    // Adds an empty payment-note row only if packing did not already create one from a stored
    // note.
    if(!m_bPaymentNoteFieldExists) {
    m_PaymentNote = new filtertextarea(150);
    m_PaymentNote.setText("");
    m_PaymentNote.setAutoSelect (false);
    m_PaymentNote.setRows (3);
    m_PaymentNote.setLineWrap (true);
    m_PaymentNote.setWrapStyleWord (true);
    m_PaymentNote.setColumns(30);
    iiigbc labelgbc =
      new iiigbc (0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
      new Insets (2, 0, 2, 0), 0, 0);
    iiigbc datagbc =
      new iiigbc (1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
      new Insets (2, 12, 2, 0), 0, 0);
    JLabel note = new JLabel(m_String.getString("Payment Note"));
    m_DetailPanel.add (note, labelgbc);
    m_DetailPanel.add (m_PaymentNote, datagbc);
    Dimension d = m_ContentPanel.getPreferredSize();
    setSize(d.width, d.height+50);
    m_ContentPanel.revalidate ();
    m_bPaymentNoteFieldExists = true;
    }


    // The note stays locked until the document listener sees an amount differ from its original.
    m_PaymentNote.setEnabled(false);
    m_PaymentNote.setEditable(false);
    if (focusField != null) {
      final SierraAmountField focusFieldFinal = focusField;
      Runnable r = new Runnable () {
        public void run () {
          focusFieldFinal.requestFocusInWindow ();
        }
      };
      // The focus request is queued so it runs after the current event finishes.
      SwingUtilities.invokeLater (r);
      AppContext.reloadPage();
    }
  }

  private void printFine()
  {
    if(! m_vFineLabs.isEmpty ())
    {
      // Two extra slots: index 0 and the last index stay empty and frame the label/data rows,
      // which fill indices 1 through size.
      Vector[] vPrint = new Vector[m_vFineLabs.size () + 2];
      int i;
      for(i = 0; i < m_vFineLabs.size () + 2; i++)
      {
        vPrint[i] = new Vector ();
      }
      milprinter printer = milprinter.getReceiptPrinter();
      if(printer.isLocalPrinter ())
      {
        // For a local printer, cancelling the selection aborts printing; the chosen printer is
        // saved for later use.
        if(! printer.getPrinter ().select (printer, null, true))
        {
          return;
        }
        PrinterPrefs.saveCurrentPrinter (printer.getLocalPrinter ().getLogicalType (),
          printer.getLocalPrinter ());
      }
      // Forty-column output puts each row in one string with an uppercased label, for example
      // "FINE: 12.50"; wider output keeps the label and data as separate elements.
      if(printer.isFortyColumnPrinting ())
      {
        for(i = 1; i < m_vFineLabs.size () + 1; i++)
        {
          String label = (String) m_vFineLabs.elementAt(i - 1);
          String data = (String) m_vFineData.elementAt(i - 1);
          vPrint[i].addElement (label.toUpperCase() + " " + data);
        }
      }
      else
      {
        for(i = 1; i < m_vFineLabs.size () + 1; i++)
        {
          vPrint[i].addElement (m_vFineLabs.elementAt(i-1));
          vPrint[i].addElement (m_vFineData.elementAt(i-1));
        }
      }
      PrintDoc doc = new PrintDoc (new SimplePrintable (null, vPrint));
      // Receipts are printed without page numbers.
      doc.setPageNumbering (false);
      milprinter.getReceiptPrinter().print(doc, false);
    }
  }

}
