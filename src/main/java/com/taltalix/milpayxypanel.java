/*
 * Collects the details of a direct payment (fund, optional subfund, amounts, notes and vendor) in
 * a grid panel, shows it in a modal dialog, and on confirmation copies the values into the
 * supplied InvoiceLine and a fresh DirectInvoice. The constructors create every input except the
 * fund list, choosing web-skin or desktop widgets. pack() creates the fund list and lays out only
 * the rows enabled by the show flags, so it must run before clearData, requestFocus,
 * removeListeners or showXYPanel touch m_FundList. showXYPanel runs validateData and fillData
 * after OK and reopens the dialog until the input passes or the user cancels. The key and action
 * listeners move focus down the rows on Enter.
 */
package com.taltalix;

import com.taltalix.acq.invoice.DirectInvoice;
import com.taltalix.acq.invoice.InvoiceLine;
import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.text.FieldUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class milpayxypanel extends iiipanel implements KeyListener, ActionListener {
   /**
    * Static, so every instance shares it; each constructor reassigns it from
    * milstring.getInstance().
    */
   private static milstring m_String;
   private fixcodesearchfield m_FundList;
   private fixcodesearchfield m_SubFund;
   private SierraAmountField m_DisEncum;
   private SierraAmountField m_ListPrice;
   private SierraAmountField m_Amount;
   private iiitextfield m_Notes;
   /** for GUI display of vendor (non-web apps) */
   private VendorSelector m_VendSelector;
   /** For web apps, display a labeled text field for selecting a vendor */
   private SWFieldEditor m_SW_VendorField;
   /** is webapp 'skin' */
   private final boolean isWebSkin = AppContext.isWebSkin();
   private JLabel m_FundListLabel;
   private JLabel m_SubFundLabel;
   private JLabel m_DisEncumLabel;
   private JLabel m_ListPriceLabel;
   private JLabel m_AmountLabel;
   private JLabel m_NotesLabel;
   /** label for the vendor selection field */
   private JLabel m_VendorLabel;
   private String m_sRecnum;
   private String m_sFreeTextVendor = "";
   private moneyfmt m_MoneyFmt;
   private boolean m_bShowListPrices;
   /** show vendor selectors fields */
   private boolean m_bShowVendor;
   private boolean m_bShowEncumberance = true;
   private boolean m_bUseForCurr;
   private boolean m_bShowOverspentWarning;
   private char m_cRectype;
   /**
    * Zero means no subfund field; m_SubFund and m_SubFundLabel are only created when this is
    * nonzero, and every later use of them is guarded by the same test.
    */
   private int m_nFixfldForSubfund = 0;
   private double m_fRate = 1.0;
   private milmsgbox m_Dialog;
   private JButton m_OKButton;
   private JButton m_CancelButton;
   private Container m_Parent;
   private InvoiceLine m_Data;
   /** currency used for calculations */
   private currency m_Currency;
   /**
    * Default dialog title; it is looked up through m_String only when the dialog is shown.
    */
   private String m_sTitle = "Creating X or Y Records";
   /**
    * Null until fillData succeeds; each successful fillData replaces it with a new invoice.
    */
   private DirectInvoice m_Invoice;
   /** show "none" option for 'Fund:' */
   private boolean m_bOfferFundNone = false;
   /**
    * Only the Setup constructor assigns this; the other constructors leave it null.
    */
   private Setup m_Setup;

   /**
    * Delegates with the vendor row shown, then for ILL switches off vendor, the fund "none" choice
    * and the encumbrance row; flags set afterwards take effect only if pack() runs after this.
    */
   public milpayxypanel(String sDialogTitle, Setup setup) {
      this(sDialogTitle, true);
      m_Setup = setup;
      // Setup has a private constructor, so ACQ and ILL are its only instances and an identity
      // comparison is enough.
      if (m_Setup == Setup.ILL) {
         // Don't offer these features if we're being called for ILL.  
         m_bShowVendor = false;
         m_bOfferFundNone = false;
         m_bShowEncumberance = false;
      }
   }
   
   public milpayxypanel(String sDialogTitle, boolean bShowVendor) {
      this(bShowVendor, new InvoiceLine());
      if (sDialogTitle != null) {
         m_sTitle = sDialogTitle;
      }
   }

   /**
    * Builds every input except the fund list and attaches this panel as key or action listener, so
    * removeListeners can later detach them.
    */
   public milpayxypanel(boolean bShowVendor, InvoiceLine data) {
      super();
      m_String = milstring.getInstance();
      m_Data = data;
      String sFixfldForSubfund = EOFactory.getFixfldForSubfundTag();
      m_bShowVendor = bShowVendor;
      // With no tag, or a tag that is not an integer, m_nFixfldForSubfund stays 0 and the panel
      // has no subfund row.
      if (sFixfldForSubfund != null) {
         try {
            m_nFixfldForSubfund = Integer.parseInt(sFixfldForSubfund);
         } catch (NumberFormatException e) {
            sFixfldForSubfund = "0";
            iiilog.sysprint("bad EO Num caught for FIXFLDFORSUBFUND "
                  + sFixfldForSubfund);
         }
      }
      
      if( m_nFixfldForSubfund != 0 ){
         m_SubFund = new fixcodesearchfield(sFixfldForSubfund);
         m_SubFund.setVisibleRowCount(5);
         m_SubFund.addActionListener(this);
      }
      
      m_Notes = new iiitextfield(20);
      // Notes are capped at 35 characters and cannot contain pipe, backslash, newline or carriage
      // return.
      m_Notes.setMaxLength(35);
      m_Notes.setExcludeKeys("|\n\\\r");
      m_Notes.addKeyListener(this);
      
      // Web-skin amount fields are seeded with a zero money value and given 8 columns; the desktop
      // uses amountfield.
      if( AppContext.isWebSkin() ){
         m_DisEncum = new SWTextAmountField3();
         m_DisEncum.setAmount(new money(0L));
         ((SWTextAmountField3) m_DisEncum).setColumns(8);
      }else
         m_DisEncum = new amountfield();

      m_DisEncum.asComponent().addKeyListener(this);
      
      if( AppContext.isWebSkin() ){
         m_ListPrice = new SWTextAmountField3();
         m_ListPrice.setAmount(new money(0L));
         ((SWTextAmountField3) m_ListPrice).setColumns(8);
      }else
         m_ListPrice = new amountfield();

      m_ListPrice.asComponent().addKeyListener(this);
      
      if( AppContext.isWebSkin() ){
         m_Amount = new SWTextAmountField3();
         m_Amount.setAmount(new money(0L));
         ((SWTextAmountField3) m_Amount).setColumns(8);
      }else
         m_Amount = new amountfield();
      
      // Only the payment amount accepts negative values; encumbrance and list price do not.
      m_Amount.allowNegativeValues();
      m_Amount.asComponent().addKeyListener(this);
      
      if (m_nFixfldForSubfund != 0) {
         m_SubFundLabel = computil.getJLabelFor("Subfund", m_SubFund);
      }
      // On the web skin the vendor editor is bound to fixed field 22 of the ORDER work record;
      // otherwise a VendorSelector is used. Both get the same minimum and preferred sizes.
      if (isWebSkin) {
         // Vendor field
         m_SW_VendorField = new SWFieldEditor();
         m_SW_VendorField.setField(FieldUtils.getFixField(WorkRec
               .getRecord(this, RecordType.ORDER),
               FieldSpecFactory.getFix("22")));
         m_SW_VendorField.setMinimumSize(new Dimension(40, 10));
         m_SW_VendorField.setPreferredSize(new Dimension(223, 40));
         m_VendorLabel = computil.getJLabelFor("Vendor", m_SW_VendorField);
      } else {
      // Vendor selection
         m_VendSelector = new VendorSelector();
         m_VendSelector.setMinimumSize(new Dimension(40, 10));
         m_VendSelector.setPreferredSize(new Dimension(223, 40));
         m_VendorLabel = computil.getJLabelFor("Vendor", m_VendSelector);
      }
      
      m_DisEncumLabel = computil.getJLabelFor(
         "Encumbrance to be removed", m_DisEncum.asComponent());
      m_ListPriceLabel = computil.getJLabelFor(
         "List Price", m_ListPrice.asComponent());
      m_AmountLabel = computil.getJLabelFor(
         "Amount of payment",  m_Amount.asComponent());
      m_NotesLabel = computil.getJLabelFor( "Notes", m_Notes);
   }

   /**
    * Rebuilds the whole layout each time it is called and creates a new fund list, so listeners
    * and typed fund text from an earlier call are dropped. Labels go in column 0 and fields in
    * column 1, and y advances once per row. For example, with a subfund, the encumbrance row
    * shown, list price hidden and vendor shown, the rows are Fund 0, Subfund 1, Encumbrance 2,
    * Amount 3, Notes 4 and Vendor 5.
    */
   public void pack() {
      int y = 0;
      removeAll();
      setLayout(new GridBagLayout());
      
      m_FundList = new fixcodesearchfield( "12", true );
      // The "none" fund choice is kept only when m_bOfferFundNone is true.
      if (!m_bOfferFundNone)
         m_FundList.removeNone();
      m_FundList.setVisibleRowCount(5);
      m_FundList.addKeyListener(this);
      m_FundList.addActionListener(this);
      m_FundListLabel = computil.getJLabelFor("Fund", m_FundList);
      
      // Labels get a 2-pixel top inset and fields a 10-pixel left inset; this pattern repeats for
      // each row.
      add(m_FundListLabel, new iiigbc( 0, y, 1, 1, 0.0, 0.0,
            12, 0, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
      add(m_FundList, new iiigbc( 1, y++, 1, 1, 0.0, 0.0,
         16, 0, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
         
      if( m_nFixfldForSubfund != 0 ){
         add(m_SubFundLabel, new iiigbc( 0, y, 1, 1, 0.0, 0.0,
            12, 0, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
         add(m_SubFund, new iiigbc( 1, y++, 1, 1, 0.0, 0.0,
            16, 0, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
      }
      
      if (m_bShowEncumberance) {
         add(m_DisEncumLabel,  new iiigbc( 0, y, 1, 1, 0.0, 0.0,
            12, 0, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
         add(m_DisEncum.asComponent(),  new iiigbc( 1, y++, 1, 1, 0.0, 0.0,
            16, 0, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
      }
      if ( m_bShowListPrices ) {
         add(m_ListPriceLabel,  new iiigbc( 0, y, 1, 1, 0.0, 0.0,
            12, 0, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
         add(m_ListPrice.asComponent(),  new iiigbc( 1, y++, 1, 1, 0.0, 0.0,
            16, 0, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
      }
      
      add(m_AmountLabel, new iiigbc( 0, y, 1, 1, 0.0, 0.0,
         12, 0, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
      add(m_Amount.asComponent(), new iiigbc( 1, y++, 1, 1, 0.0, 0.0,
         16, 0, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
      
      add(m_NotesLabel, new iiigbc( 0, y, 1, 1, 0.0, 0.0,
         12, 0, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
      add(m_Notes,  new iiigbc( 1, y++, 1, 1, 0.0, 0.0,
         16, 0, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
      
      if( m_bShowVendor ) {
         add( m_VendorLabel,  new iiigbc( 0, y, 1, 1, 0.0, 0.0,
            12, 0, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
         // Adds whichever vendor widget the constructor created for the current skin.
         add( isWebSkin ? m_SW_VendorField : m_VendSelector,
            new iiigbc( 1, y++, 1, 1, 0.0, 0.0,
               16, 0, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
      }
   }
   
   /**
    * Resets every input to blank or zero and forgets the record number and money format. Any
    * exception while clearing the web vendor field is ignored.
    */
   public void clearData() {
      m_FundList.clear();
      if( m_SubFund != null )
         m_SubFund.clear();
      
      if( isWebSkin ){
         // set an empty string to reset the vendor field
         try {
            m_SW_VendorField.getField().setText("");
         } catch (Exception e) {}
      } else
            m_VendSelector.setText(""); // set an empty string to reset the vendor field

      m_Notes.setText( "" );
      m_Amount.setText( "0" );
      m_DisEncum.setText( "0" );
      m_ListPrice.setText( "0" );
      m_sRecnum = "";
      m_MoneyFmt = null;
   }

   public void setRecnum( String sRecnum ) {
      m_sRecnum = sRecnum;
      // The first character of the record number becomes the record type, so an empty string
      // throws StringIndexOutOfBoundsException.
      m_cRectype = sRecnum.charAt( 0 );
   }

   public String getRecnum() {
      return m_sRecnum;
   }

   public void setShowListPrice( boolean bShowListPrice ) {
      m_bShowListPrices = bShowListPrice;
   }

   public boolean isShowListPrice() {
      return m_bShowListPrices;
   }
   
   public void setShowEncumberance( boolean bShowEncumberance ) {
      m_bShowEncumberance = bShowEncumberance;
   }

   public boolean isShowEncumberance() {
      return m_bShowEncumberance;
   }
   
   public void setUseForCurr( boolean bUseForCurr ) {
      m_bUseForCurr = bUseForCurr;
   }

   public boolean isUseForCurr() {
      return m_bUseForCurr;
   }

   /**
    * Pushes the currency to all three amount fields; if none is ever set, fillData substitutes a
    * new currency().
    */
   public void setCurrency( currency cur ) {
      m_Currency = cur;
      m_DisEncum.setCurrency( m_Currency );
      m_ListPrice.setCurrency( m_Currency );
      m_Amount.setCurrency( m_Currency );
   }

   public void setWarnIfOverspent( boolean bWarn ) {
      m_bShowOverspentWarning = bWarn;
   }

   public DirectInvoice getDirectInvoice() {
      return m_Invoice;
   }
   
   /**
    * Returns false without changing anything when validation fails. Otherwise it writes to both
    * m_Data and a new m_Invoice, although list price is stored only on m_Data and subfund only
    * when the field exists.
    */
   private boolean fillData() {
      if ( !validateData( ) )
         return false;
      
      m_Invoice = new DirectInvoice();
      
      m_Data.setOrderNumber( m_sRecnum );
      m_Invoice.setRecnum(m_sRecnum);
      
      m_Data.setFund( m_FundList.getText() );
      m_Invoice.setFund(m_FundList.getText());
      
      if( m_nFixfldForSubfund == 0 )
         m_Data.setSubFund( "" );
      else {
         m_Data.setSubFund( m_SubFund.getText());
         m_Invoice.setSubFund( m_SubFund.getText());
      }
      
      if( m_Currency == null )
         m_Currency = new currency();

      money m = m_Amount.getAmount();
      // The entered amount is wrapped with the currency, and the invoice receives its local amount
      // as the expenditure.
      amountdata amount = new amountdata( m_Currency,   m );
      m_Data.setPaidAmount( amount );
      m_Invoice.setExpenditure(amount.getLocalAmount());
      if( m_bShowListPrices ) {
         m = new money( m_ListPrice.getAmount());
         m_Data.setListPrice( new amountdata( m_Currency, m ) );
      }
      // A hidden encumbrance row counts as zero, so nothing is disencumbered.
      if( m_bShowEncumberance ) {
         m = new money( m_DisEncum.getAmount());
      } else {
         m = new money(0L);
      }
      
      amount = new amountdata( m_Currency,   m );
      // The line item keeps the disencumbrance as an int taken from the local amount, while the
      // invoice keeps the money value.
      m_Data.setDisEncum( (int )amount.getLocalAmount().valueOf() );
      m_Invoice.setDisEncumbrance(amount.getLocalAmount());
  
      m_Data.setNotes( m_Notes.getText() );
      m_Invoice.setNote( m_Notes.getText() );
      // set vendor
      if( m_bShowVendor ) {
         if (!isWebSkin && m_VendSelector != null
               && m_VendSelector.getValue() != null) {
            String sVendor = m_VendSelector.getValue();
            // "none " with its trailing space marks the free-text choice; the text captured by
            // showFreeTextVendorDialog replaces it.
            if( sVendor.equals("none ") )
               sVendor = m_sFreeTextVendor;
            m_Invoice.setVendor( sVendor );
         } else if (isWebSkin && m_SW_VendorField != null
               && m_SW_VendorField.getField().getContent() != null) {
            String sVendor = m_SW_VendorField.getField().getContent();
            if( sVendor.equals("none ") )
               sVendor = m_sFreeTextVendor;
            m_Invoice.setVendor(sVendor);
         }
      }
      return true;
   }
   
   /**
    * The dialog's option buttons are indexed in the order added: OK is 0 and Cancel is 1. A result
    * of 1 returns false; any other result goes through fillData, and a failed fill reopens a new
    * dialog through recursion until the data is valid or the user cancels.
    */
   public boolean showXYPanel(Container parent) {
      Object o;
      
      m_Parent = parent;
      m_Dialog = new milmsgbox( m_String.getString( m_sTitle ),
                         milmsgbox.PLAIN_DIALOG );
      m_Dialog.addObjElement(this);
      m_OKButton = m_Dialog.addOptButton( m_String.getString( "OK" ) );
      m_CancelButton = m_Dialog.addOptButton( m_String.getString( "Cancel" ) );
      m_OKButton.addKeyListener( this );
      m_CancelButton.addKeyListener( this );
      
      m_Dialog.setInitFocusElement( this );
      o = m_Dialog.showDialog( parent );
      // Detaches from the buttons and drops the dialog references, so later key events cannot
      // reach a closed dialog.
      m_OKButton.removeKeyListener( this );
      m_CancelButton.removeKeyListener( this );
      m_OKButton = null;
      m_CancelButton = null;
      m_Dialog = null;
      if( (Integer)o == 1 ) {
         m_Parent = null;
         return false;
      } else if( !fillData() ) {
         m_Parent = null;
         return showXYPanel( parent );
      }
      m_Parent = null;
      return true;
   }

   public void requestFocus() {
      m_FundList.requestFocus();
   }

   /** removes this panel's listeners from its input fields */
   public void removeListeners(){
      m_FundList.removeActionListener( this );
      m_FundList.removeKeyListener( this );
      
      if( m_nFixfldForSubfund != 0 )
         m_SubFund.removeActionListener( this );
         
      m_Notes.removeKeyListener(this);

      m_DisEncum.asComponent().removeKeyListener(this);
      m_ListPrice.asComponent().removeKeyListener(this);
      
      m_Amount.asComponent().removeKeyListener(this);
   }

   /**
    * Returns 0 when the user picks OK, the first button; any other result, including closing the
    * box, becomes 1, which makes validateData reject the input.
    */
   private int showOverspentDialog(String sPercentOver) {
      String sFund;
      int result;
      
      sFund = m_FundList.getText().trim();
      milmsgbox dlg = new milmsgbox( "Fund overspent",
         milmsgbox.OKORCANCEL_DIALOG );
      dlg.addMessage(m_String.format("Fund %0 is %1 overspent. Continue?",
         sFund, sPercentOver));
      result = (Integer)dlg.showDialog(m_Parent);
      if (result == 0) {
         return 0;
      } else {
         return 1;
      }
   }

   private void showErrorMsg(String msg) {
      milmsgbox mbox = new milmsgbox();

      mbox.addMessage(msg);
      mbox.showDialog(m_Parent);
   }

   private boolean showFreeTextVendorDialog() {
      milmsgbox mbox = new milmsgbox(milmsgbox.PLAIN_DIALOG);
      mbox.addMessage(m_String.getString("Enter the vendor"));
      JTextField text = new SierraJTextField(34);
      mbox.addObjElement( text );
      JButton okButton = computil.getJButton("&OK");
      mbox.addOptButton(okButton);
      mbox.addOptButton("&Cancel");
      mbox.setDefaultButton(okButton);
      // Only OK (0) stores the typed text, even an empty one. Cancel (1) or closing the box (-1)
      // leaves m_sFreeTextVendor unchanged.
      int nResult = (Integer) mbox.showDialog(m_Parent);
      if (nResult != 0)
         return false;
      m_sFreeTextVendor = text.getText();
      return true;
   }

   /**
    * Checks run in order: fund, then subfund, then the overspent warning, which is only reached
    * when both names are present. The vendor checks run after those.
    */
   private boolean validateData() {
      
      if( m_FundList.getText().equals( "" ) ) {
         showErrorMsg( "No Fund Name entered" );
         return false;
      } else if( m_nFixfldForSubfund != 0 &&
                 m_SubFund.getText().equals( "" ) ) {
         showErrorMsg( "No Subfund Name entered" );
         return false;
      } else if( m_bShowOverspentWarning ) {
         String sPercentOver = FinanceUtil.getOverspentPercent(
               m_FundList.getText());
         // An empty percentage string means the fund is not overspent, so no dialog is shown.
         if ( sPercentOver.length() != 0 ) {
            if ( showOverspentDialog( sPercentOver ) == 1 ) {
               return false;
            }
         }
      }

      // validate the vendor selection
      if( m_bShowVendor ) {
         // A missing widget or a null selection for the current skin counts as no vendor.
         if ((!isWebSkin && (m_VendSelector == null || m_VendSelector
               .getValue() == null))
               || (isWebSkin && (m_SW_VendorField == null || m_SW_VendorField
                     .getField().getContent() == null))) {
            showErrorMsg("No Vendor Name entered.");
            return false;
         } else {
            String sVendor = isWebSkin ? m_SW_VendorField
                  .getField().getContent()
                  : m_VendSelector.getValue();
            if (sVendor.length() < 1) {
               showErrorMsg("No Vendor Name entered.");
               return false;
            } else if (sVendor.equals("none ")) {
               // For the "none " choice, validity depends on the free-text dialog: OK passes, even
               // with empty text, and Cancel fails.
               return showFreeTextVendorDialog();
            }
         }
      }

      return true;
   }

   /**
    * Enter moves focus through the visible rows: fund, then encumbrance, list price or amount,
    * whichever is the first shown; amount goes to notes. On the two option buttons, Enter clicks
    * them.
    */
   public void keyPressed(KeyEvent e) {
      int nKeyCode = e.getKeyCode();
      Object source = e.getSource();
      
      if (nKeyCode == KeyEvent.VK_ENTER) {
         if (source == m_FundList) {
            if (m_bShowEncumberance) {
               m_DisEncum.asComponent().requestFocus();
            } else if (m_bShowListPrices) {
               m_ListPrice.asComponent().requestFocus();
            } else {
               m_Amount.asComponent().requestFocus();
            }
         } else if (source == m_DisEncum) {
            if (m_bShowListPrices) {
               m_ListPrice.asComponent().requestFocus();
            } else {
               m_Amount.asComponent().requestFocus();
            }
         } else if (source == m_ListPrice) {
            m_Amount.asComponent().requestFocus();
         } else if (source == m_Amount) {
            m_Notes.requestFocus();
         } else if (source == m_Notes) {
            // ENTER on the notes field moves on to the vendor field if shown,
            // otherwise it confirms the dialog
            if( m_bShowVendor ) {
               if( isWebSkin )
                  m_SW_VendorField.requestFocus();
               else
                  m_VendSelector.requestFocus();
            } else {
               // With no vendor row, Enter on notes sets the dialog result to 0, the same value as
               // OK.
               m_Dialog.setValue( 0 );
            }
         } else if (source == m_OKButton) {
            m_OKButton.doClick();
         } else if (source == m_CancelButton) {
            m_CancelButton.doClick();
         }
      }
   }

   public void keyReleased(KeyEvent e) {
   }

   public void keyTyped(KeyEvent e) {
   }

   /**
    * Handles the "enterpressed" command from the search fields. The fund list moves to the subfund
    * field when one exists, and otherwise both go to the encumbrance field.
    */
   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      String sCommand = e.getActionCommand();

      if (source == m_FundList
            && sCommand.equals("enterpressed")) {
         if( m_nFixfldForSubfund == 0 ){
            m_DisEncum.asComponent().requestFocus();
         } else {
            m_SubFund.requestFocus();
         }
      } else if (source == m_SubFund
         && sCommand.equals("enterpressed")) {
         m_DisEncum.asComponent().requestFocus();
      }
   }

   /**
    * Returns the raw selection for the current skin, which may be the "none " marker; the typed
    * text is then available from getFreeTextVendor.
    */
   public String getVendor(){
      return isWebSkin ? m_SW_VendorField.getField().getContent() : m_VendSelector.getValue();
   }
   
   public String getFreeTextVendor() {
      // Holds the text from the last OK in the free-text dialog; it starts empty and clearData
      // does not reset it.
      return m_sFreeTextVendor;
   }

   /** enum-style implementation */
   public static class Setup {
      private int m_nSetup; 
      private Setup( int setup ) {
         m_nSetup = setup;
      }
      public static final Setup ACQ = new Setup(1);
      public static final Setup ILL = new Setup(2);
   }
}
