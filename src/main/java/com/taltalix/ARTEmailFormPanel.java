package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

//<Class>
//  <Name>ARTEmailFormPanel</Name>
//  <Type>Java Class</Type>
//  <Extends>iiipanel</Extends>
//  <Description>
//  Panel which solicits transaction ids for an ARTEmail request.
//  The resulting value is obtained by invoking the getTX() method after
//  panel interaction.
//  </Description>
//  <Declaration>public class ARTEmailFormPanel extends iiipanel</Declaration>
//</Class>

public class ARTEmailFormPanel extends iiipanel {
//<EnumDeclarations>
//  <Description>
//  Defines the mode for this form:
//  <p>
//  ACQUIRE_MODE solicits a voucher number and a search type,
//  and shows the search options legend.
//  <p>
//  CANCEL_MODE solicits a voucher number, transaction text and a message.
//  <p>
//  CHASER_MODE solicits a voucher number, transaction text and a chaser message.
//  </Description>
//  <Declaration>
//  public static final int ACQUIRE_MODE=0;
//  public static final int CANCEL_MODE=1;
//  public static final int CHASER_MODE=2;
//  </Declaration>
//</EnumDeclarations>
  public static final int ACQUIRE_MODE=0;
  public static final int CANCEL_MODE=1;
  public static final int CHASER_MODE=2;
//<ConstantDeclarations>
//  <Declaration>
//  public static final int MAX_ARTEMAIL_FLD_LEN=40;
//  </Declaration>
//  <Description>
//  Defines the maximum length for ARTEmail fields
//  used by this dialog: for voucher number,
//  in transaction text string <i>TX</i>voucher <i>TXRZ</i>voucher,
//  and the chaser message.
//  </Description>
//</ConstantDeclarations>
  public static final int MAX_ARTEMAIL_FLD_LEN=40;
//<ConstantDeclarations>
//  <Declaration>
//  public static final int TX_OFFSET=3;
//  </Declaration>
//  <Description>
//  <i>TX</i> plus space
//  </Description>
//</ConstantDeclarations>
  public static final int TX_OFFSET=3;
//<ConstantDeclarations>
//  <Declaration>
//  public static final String TX_STR="ARTEmail TX";
//  </Declaration>
//  <Description>
//  Prefix of a <i>TX</i> transaction id
//  </Description>
//</ConstantDeclarations>
  public static final String TX_STR="ARTEmail TX";
//<ConstantDeclarations>
//  <Declaration>
//  public static final int TXRZ_OFFSET=5;
//  </Declaration>
//  <Description>
//  <i>TXRZ</i> plus space
//  </Description>
//</ConstantDeclarations>
  public static final int TXRZ_OFFSET=5;
//<ConstantDeclarations>
//  <Declaration>
//  public static final String TXRZ_STR="ARTEmail TXRZ";
//  </Declaration>
//  <Description>
//  Prefix of a <i>TXRZ</i> transaction id
//  </Description>
//</ConstantDeclarations>
  public static final String TXRZ_STR="ARTEmail TXRZ";

//<Constant>
//  <Name>COPYRT_STR</Name>
//  <Type>string</Type>
//  <Scope>private</Scope>
//  <Value> COPYRT</Value>
//  <Description>
//  Token which the user can supply in the search type text.
//  When present, it is removed from the text and a <i>TXRZ</i>
//  transaction id is generated rather than a <i>TX</i> one.
//  </Description>
//</Constant>
  private static final String COPYRT_STR=" COPYRT";
  private JTextField m_VoucherFld;
  private JTextField m_TransFld;
  private JTextField m_MessageFld;
  
  private JRadioButton m_jRBLibrary;
  private JRadioButton m_jRBPostal;
  private JRadioButton m_jRBEmail;
  public static final int DELIVERY_LIBRARY = 0;
  public static final int DELIVERY_POSTAL = 1;
  public static final int DELIVERY_EMAIL = 2;
  
  
  private JPanel m_SearchOptionsPanel;
  private JPanel m_RZPanel;
  private JLabel m_RZLabel;
//<BooleanInstanceVar>
//  <Name>m_bIsPacked</Name>
//  <Type>Boolean</Type>
//  <Scope>private</Scope>
//  <InitialValue>false</InitialValue>
//  <Description>
//  Set to true after call to pack(); allows api
//  method of same name to return without any
//  additional processing.
//  @see #pack()
//  </Description>
//  <SeeAlso>pack</SeeAlso>
//</BooleanInstanceVar>
  private boolean m_bIsPacked=false;

  private boolean m_bARTEmailDeliver = false;

//<IntInstanceVar>
//  <Name>m_nMode</Name>
//  <Type>int</Type>
//  <Scope>private</Scope>
//  <Description>
//  Indicates mode in which this form is rendered.
//  @see #ACQUIRE_MODE
//  @see #CANCEL_MODE
//  @see #CHASER_MODE
//  </Description>
//</IntInstanceVar>
  private int m_nMode;

  private boolean m_bShowRZPanel = true;
  private JRadioButton m_RetainRZCodeYes;

//<Constructor>  
//  <Description>
//  Constructor which accepts mode. This inits the text fields
//  with <i>documents</i> and applies sizing to them.
//  <p>
//  The voucher field document uses the voucher filter of the
//  configured format. The transaction text field reserves the
//  characters needed for <i>TX voucher</i>.
//  </Description>
//  <Declaration>public ARTEmailFormPanel(int nMode)</Declaration>
//  <Parameter>
//    <Name>nMode</Name>
//    <Type>int</Type>
//    <Description>mode</Description>
//  </Parameter>
//</Constructor>  
  public ARTEmailFormPanel(int nMode) {
    m_nMode = nMode;

// Voucher number
    m_VoucherFld = new SierraJTextField();
    iiidefaultstyleddocument doc = new iiidefaultstyleddocument();
    ARTEmailVouchers artv = ARTEmailVouchers.getInstance();
    // Voucher input is held to the filter of the configured voucher format.
    doc.setFilter(artv.getFilter());
    m_VoucherFld.setDocument(doc);

// Search type / transaction text
    m_TransFld = new SierraJTextField();
    m_TransFld.setDocument(new iiidefaultstyleddocument());

// Message
    m_MessageFld = new SierraJTextField();
    m_MessageFld.setDocument(new iiidefaultstyleddocument());
 
    applySizing(m_VoucherFld, 100, MAX_ARTEMAIL_FLD_LEN);
    // Leaves room for the TX prefix plus a full-length voucher. With the two-character format this
    // is 40 - (3 + 7) = 30 characters; with the open format it is 40 - (3 + 12) = 25.
    applySizing(m_TransFld, 300, (MAX_ARTEMAIL_FLD_LEN - (TX_OFFSET + artv.getFormatLength())));
    applySizing(m_MessageFld, 300, MAX_ARTEMAIL_FLD_LEN);
  }

//<Method>  
//  <Name>pack</Name>
//  <Type>API</Type>
//  <Parameters>void</Parameters>
//  <ReturnValue>void</ReturnValue>
//  <Description>
//  Lays out dialog; subsequent calls return without effect.
//  </Description>
//</Method>  
  public void pack() {
    // Components are created here rather than in the constructor, so a second run would add them
    // twice. The flag makes the layout happen once.
    if (m_bIsPacked)
      return;
    m_bIsPacked=true;

    // Read once per panel. Both the delivery buttons and getDeliverySetting() depend on this
    // value.
    m_bARTEmailDeliver = EOFactory.getEOBoolean("artemail_deliver",false);

    setPreferredSize(new Dimension(400, 400));

    JLabel voucherLbl = computil.getJLabel("V&oucher Number");
    JLabel transLbl = computil.getJLabel("&Search Type");
    JLabel mesgLbl = computil.getJLabel("&Enter Message");
    voucherLbl.setLabelFor(m_VoucherFld);
    transLbl.setLabelFor(m_TransFld);
    mesgLbl.setLabelFor(m_MessageFld);
    setLayout(new BorderLayout());
    JPanel p = new JPanel();
    p.setLayout(new GridBagLayout());
    GridBagLayout layout = (GridBagLayout)p.getLayout();
    GridBagConstraints c = new GridBagConstraints();
    int x = 0; int y = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.fill = GridBagConstraints.NONE;

    addToPanel(p, voucherLbl, m_VoucherFld, x, y, layout, c);
    addToPanel(p, transLbl, m_TransFld, x, ++y, layout, c);

// Search options legend applies to the acquire form only.
    if (m_nMode == ACQUIRE_MODE) {    
      y++;
      packSearchOptionsPanel(p, x, y, layout, c);
      // Jumps past the legend's row. GridBagLayout gives unused row indices no height, so only the
      // order of the rows matters.
      y+=5;
    }

      y++;
      // The RZ row is always built so that setTX can show or hide it later.
      packRZPanel(p, x, y, layout, c);

    if ((m_nMode == CANCEL_MODE)||(m_nMode == CHASER_MODE)){
      addToPanel(p, mesgLbl, m_MessageFld, x, ++y, layout, c);
    }

    add(p, BorderLayout.WEST);

    // Added last because the single-component addToPanel leaves gridwidth 2 and a CENTER anchor in
    // the shared constraints. Rows added after it would inherit those values.
    if (m_bARTEmailDeliver)
      addToPanel(p, getButtonPanel(), x, ++y, layout, c);   
  }

  private iiipanel getButtonPanel() {
    iiipanel panelButton = new iiipanel();
    panelButton.setLayout(new BorderLayout());
    panelButton.setBorder(new TitledBorder(BorderFactory.createLineBorder(Color.black,1),
					   milstring.getInstance().getString("Document Delivery")));
    m_jRBLibrary = computil.getJRadioButton("Deliver to &Library");
    m_jRBPostal = computil.getJRadioButton("Deliver to Requester's &Postal Address");
    m_jRBEmail = computil.getJRadioButton("Deliver to Requester's &Email Address");
    panelButton.add(m_jRBLibrary, BorderLayout.NORTH);
    panelButton.add(m_jRBPostal, BorderLayout.CENTER);
    panelButton.add(m_jRBEmail, BorderLayout.SOUTH);
    
    ButtonGroup buttonGroup1 = new ButtonGroup();
    buttonGroup1.add(m_jRBLibrary);
    buttonGroup1.add(m_jRBPostal);
    buttonGroup1.add(m_jRBEmail);
    
    // Library is the default, which matches getDeliverySetting() when delivery options are turned
    // off.
    m_jRBLibrary.setSelected(true);
    return(panelButton);
  }

  public void setEmailAllowed(boolean bEnable) {
    // Disabling the selected option moves the selection back to Library, so a disabled button is
    // never the choice. This needs the delivery panel, which exists only when artemail_deliver is
    // true.
    if (!bEnable && m_jRBEmail.isSelected()) m_jRBLibrary.setSelected(true);
    m_jRBEmail.setEnabled(bEnable);
  }
  public void setPostalMailAllowed(boolean bEnable) {
    // Same rule as for email: a disabled postal option gives up the selection to Library.
    if (!bEnable && m_jRBPostal.isSelected()) m_jRBLibrary.setSelected(true);
    m_jRBPostal.setEnabled(bEnable);
  }
  
//<Method>  
//  <Name>setTX</Name>
//  <Type>API</Type>
//  <Parameters>
//  <Parameter><Name>request</Name><Type>milillreq</Type></Parameter>
//  </Parameters>
//  <ReturnValue>boolean</ReturnValue>
//  <Description>
//  Sets voucher & transaction id and determines
//  if txrz panel should be shown. Requires pack() to have
//  been invoked.
//  <p>
//  This method also limits the document of the transaction
//  id field to the characters left after the <i>TX</i> or
//  <i>TXRZ</i> prefix and the voucher.<p>
//  Returns false if the request is not an ARTEmail request
//  or its voucher is not valid.
//  </Description>
//</Method>  
  public boolean setTX(milillreq request) {
// RZ panel is shown only for existing TXRZ transactions.
     this.m_bShowRZPanel = false;

    ARTEmailVouchers av = ARTEmailVouchers.getInstance();

// Getting transaction only applies if cancel or chaser requests.
    if (m_nMode == ACQUIRE_MODE) {
      // Acquire mode ignores the request and prefills the next voucher in the batch. That value is
      // empty when none can be derived.
      m_VoucherFld.setText(av.getNextVoucher());      
    }
    else {
      // Cancel and chaser forms read the voucher from an existing ARTEmail transaction, so any
      // other request is refused.
      if (!request.isARTEmail()){
      return false;   
      }
      milillreqfield m = request.getField("fld_sname");
      String sname = m.toString(false);  
    
    // For ARTEmail trxns, the format is ARTEmail TX<voucher#> <text>
    // First, get the voucher number
      int v_start=0;
      // TXRZ_STR must be tested first. TX_STR is a prefix of it and would also match a TXRZ
      // transaction.
      if (sname.startsWith(TXRZ_STR)) {
        v_start = TXRZ_STR.length();
        this.m_bShowRZPanel = true;
      }
      else {
        v_start = TX_STR.length();
      }
      String sVoucher = "";
      int v_end = 0;
      // The voucher runs from the end of the prefix to the next space. With no space, the rest of
      // the name is the voucher and the transaction text is left as it was.
      if ((v_end = sname.indexOf(' ', v_start))!=-1)
        sVoucher = sname.substring(v_start, v_end);
      else
        sVoucher = sname.substring(v_start, sname.length());

    // rather than increase length of document indefinitely, validate
    // voucher according to appropriate filter, and open ended filter.
      iiidefaultstyleddocument doc = 
        (iiidefaultstyleddocument)m_TransFld.getDocument();
      // Recomputed from the prefix and voucher actually read. For example, a TXRZ transaction with
      // voucher AB12345 leaves 40 - (5 + 7) = 28 characters.
      doc.setMaxLength(MAX_ARTEMAIL_FLD_LEN - ((m_bShowRZPanel ? TXRZ_OFFSET : TX_OFFSET) + sVoucher.length()));
    
      if (av.getFilter().isValid(sVoucher)) {
        m_VoucherFld.setText(sVoucher);
        // A voucher that already has the full format length is locked; a partial one stays
        // editable.
        m_VoucherFld.setEditable(!av.isComplete(sVoucher));
      }
      else {
        filter f = av.getOpenFilter();
        if (!f.isValid(sVoucher))
          return false;
        // The open filter is installed only while this voucher is written, and the configured
        // filter is put back afterwards. The field is made read-only so the voucher is kept as
        // received.
        doc = 
          (iiidefaultstyleddocument)m_VoucherFld.getDocument();
        doc.setFilter(f);
        m_VoucherFld.setText(sVoucher);
        m_VoucherFld.setEditable(false);
        doc.setFilter(av.getFilter());
      
      }

      if (v_end!=-1) {
        m_TransFld.setText(sname.substring(v_end+1, sname.length()));
      }
    }

    // Needs the RZ label and panel created by pack(); they are null before it runs.
    setRZPanelVisibility();
    return true;
  }

//<Method>  
//  <Name>getTX</Name>
//  <Type>API</Type>
//  <Parameters>void</Parameters>
//  <ReturnValue>String</ReturnValue>
//  <Description>Short form of the transaction id.
//  @see #getTX(boolean)
//  </Description>
//</Method>  
  public String getTX(){
    return getTX(true);
  }
  
//<Method>  
//  <Name>getTX</Name>
//  <Type>API</Type>
//  <Parameters>
//  <Parameter><Name>bARTEmailFileForm</Name><Type>boolean</Type></Parameter>
//  </Parameters>
//  <ReturnValue>String</ReturnValue>
//  <Description>
//  Transaction string for ARTEmail transaction comprised
//  of optional RZ code, voucher, and other info.
//  If file form is requested, then remove ARTEmail prefix.
//  <p>
//  Algorithm. If the transaction text contains <i> COPYRT</i>,
//  the token is removed and <i>TXRZ</i> is prepended. Otherwise
//  <i>TXRZ</i> is prepended if the RZ panel is shown and its Yes
//  option is selected, else <i>TX</i>.
//  @param bARTEmailFileForm if true get short form of tx, if
//    false get long form of tx.
//  @see #getVoucher()
//  </Description>
//</Method>  
  public String getTX(boolean bARTEmailFileForm) {
    StringBuffer trans_sb = 
      new StringBuffer(m_TransFld.getText());
    StringBuffer sb = new StringBuffer();
    
// We handle the special case COPYRT_STR; leave field w/o this
// string and prepend TXRZ.
    int j=-1;
    // Only the first occurrence is removed, and only when it is found after index 0. The token
    // starts with a space, so it is expected to follow other text.
    if ((j=trans_sb.indexOf(COPYRT_STR)) > 0) {
      trans_sb.delete(j,j+COPYRT_STR.length());
      sb.append(TXRZ_STR);
    }
    else {
      // m_bShowRZPanel starts true and Yes is preselected, so before any setTX this yields TXRZ.
      // m_RetainRZCodeYes exists only after pack().
      if (this.m_bShowRZPanel && m_RetainRZCodeYes.isSelected())  {
        sb.append(TXRZ_STR);
      }
      else {
        sb.append(TX_STR);
      }
    }

    sb.append(m_VoucherFld.getText());
    sb.append(" ");
    sb.append(trans_sb.toString());

// Trim out "ARTEmail " prefix
    if (bARTEmailFileForm) {
      // Nine characters is the length of "ARTEmail ". For example, "ARTEmail TXAB12345 SL" becomes
      // "TXAB12345 SL".
      sb.delete(0,9);
    }

    return sb.toString();
  }

  
//<Method>  
//  <Name>getMesgText</Name>
//  <Type>API</Type>
//  <Parameters>void</Parameters>
//  <ReturnValue>String</ReturnValue>
//  <Description>
//  Chaser message, if applicable. Applies only to
//  CANCEL_MODE and CHASER_MODE.
//  </Description>
//</Method>  
  public String getMesgText() {
    return m_MessageFld.getText();
  }

//<Method>  
//  <Name>getVoucher</Name>
//  <Type>API</Type>
//  <Parameters>void</Parameters>
//  <ReturnValue>String</ReturnValue>
//  <Description>
//  Voucher number portion of RZ transaction id.
//  </Description>
//</Method>  
  public String getVoucher() {
    return m_VoucherFld.getText();
  }

  public boolean isComplete() {
    // A read-only voucher came from an existing transaction and was already accepted, so it counts
    // as complete.
    return (m_VoucherFld.isEditable()) ? ARTEmailVouchers.getInstance().isComplete(m_VoucherFld.getText()) : true;
  }

  public int getDeliverySetting() {
    // When delivery options are off the radio buttons were never created, so they are not read.
    if (!m_bARTEmailDeliver)
      return DELIVERY_LIBRARY;
    else if (m_jRBPostal.isSelected())
      return DELIVERY_POSTAL;
    else if (m_jRBEmail.isSelected())
      return DELIVERY_EMAIL;
    else
      return DELIVERY_LIBRARY;
  }

  public void showNotCompleteMesg() {
    String sTitle = "ARTEmail Request Identification";
    String[] msg = {"You must enter a valid Voucher Number before you can continue"};
    // The message is parented to the window on top of the window stack.
    Component comp = windowstack.getInstance().getTopComponent();
    milillmesghandler mh = milillmesghandler.getInstance();
    mh.showMessage(sTitle, msg, comp);
  }

  private void setRZPanelVisibility() {
    m_RZLabel.setVisible(m_bShowRZPanel);
    m_RZPanel.setVisible(m_bShowRZPanel);
  }

  private void packRZPanel(JPanel p, 
                           int x, int y, 
                           GridBagLayout layout, GridBagConstraints c) {
    m_RZLabel = computil.getJLabel("Retain R&Z code?");
    m_RZPanel = new JPanel();
    m_RZPanel.setLayout(new GridLayout(1,2));
    m_RetainRZCodeYes = new JRadioButton("Yes");
    JRadioButton jrb2 = new JRadioButton("No");
    ButtonGroup bg = new ButtonGroup();
    bg.add(m_RetainRZCodeYes);
    bg.add(jrb2);
    m_RetainRZCodeYes.setSelected(true);     
    m_RZPanel.add(m_RetainRZCodeYes);
    m_RZPanel.add(jrb2);
    m_RZLabel.setLabelFor(m_RetainRZCodeYes);

    addToPanel(p, m_RZLabel, m_RZPanel, x, y, layout, c);
  }
  
  private void packSearchOptionsPanel( JPanel p, 
                                       int x, int y, 
                                       GridBagLayout layout, GridBagConstraints c) {
    m_SearchOptionsPanel = new JPanel();
    m_SearchOptionsPanel.setLayout(new GridLayout(5,1));
    JLabel label1, label2, label3, label4, label5;

    label1 = computil.getJLabel("S = Stock");
    label2 = computil.getJLabel("SL = Stock and locations");
    label3 = computil.getJLabel("SBL = Stock, backup and locations");
    label4 = computil.getJLabel("SW = Stock, backup, locations and worldwide");
    label5 = computil.getJLabel("WWS = Worldwide search");

    m_SearchOptionsPanel.add(label1);
    m_SearchOptionsPanel.add(label2);
    m_SearchOptionsPanel.add(label3);
    m_SearchOptionsPanel.add(label4);
    m_SearchOptionsPanel.add(label5);

    x++;
    // The legend sits in the field column, on the row below the search type.
    c.gridx = x; c.gridy = y; 
    c.weightx = 0.0;
    c.insets = new Insets(0, 30, 10, 5);
    layout.setConstraints(m_SearchOptionsPanel, c);
    p.add(m_SearchOptionsPanel);
  }

  private void addToPanel(JPanel p, Component label, Component field, 
                          int x, int y, 
                          GridBagLayout layout, GridBagConstraints c) {
    // The label goes in column x and its field in column x + 1. Only the field gets horizontal
    // weight, so it takes any extra width.
    c.gridx = x++; c.gridy = y; 
    c.weightx = 0.0;
    c.insets = new Insets(0, 30, 10, 5);
    layout.setConstraints(label, c);
    p.add(label);

    c.gridx = x; c.gridy = y; 
    c.weightx = 1.0;c.insets = new Insets(0, 0, 10, 0);
    layout.setConstraints(field, c);
    p.add(field);
  }

  private void addToPanel(JPanel p, Component field, int x, int y, 
                          GridBagLayout layout, GridBagConstraints c) {
    c.gridx = x; c.gridy = y; 
    c.weightx = 1.0;c.insets = new Insets(15, 0, 10, 0);
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.CENTER;
    layout.setConstraints(field, c);
    p.add(field);
  }

//<Method>
//  <Name>applySizing</Name>
//  <Type>Private</Type>
//  <Parameters>
//    <Parameter><Name>field</Name><Type>JTextComponent</Type></Parameter>
//    <Parameter><Name>nSize</Name><Type>int</Type></Parameter>
//    <Parameter><Name>nMaxLen</Name><Type>int</Type></Parameter>
//  </Parameters>
//  <ReturnValue>void</ReturnValue>
//  <Description>
//  Applies specified pixel size and reserves specified
//  number of characters in field's document.
//  </Description>
//  <ParamDescription>field a swing component</ParamDescription>
//  <ParamDescription>nSize # pixels</ParamDescription>
//  <ParamDescription>nMaxLen #characters</ParamDescription>
//</Method>
  private void applySizing(JTextComponent field, int nSize, int nMaxLen) {
    Dimension d = field.getPreferredSize();
    d.width = nSize;
    // Preferred, minimum and maximum share one width, so the layout can neither stretch nor shrink
    // the field. The height stays at its preferred value.
    field.setPreferredSize(d);
    field.setMinimumSize(d);
    field.setMaximumSize(d);
 
    // Length limits apply only to documents of this type; other documents are sized but not
    // limited.
    if (field.getDocument() instanceof iiidefaultstyleddocument) {
      iiidefaultstyleddocument doc = 
        (iiidefaultstyleddocument)field.getDocument();
      doc.setMaxLength(nMaxLen);
    }
  }

}
