package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.event.iiieventlistener;
import com.taltalix.programreg.MilProgUtil;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.Subfield;
import com.taltalix.text.TransferableField;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

public class editrec extends tabpanel implements ActionListener, recordlistener, ChangeListener, editorlistener, WindowListener, KeyListener, RecordVerifier.Handler, PropertyChangeListener, iiieventlistener, UndoableEditListener, SpiffySpineLabelDataProvider {

  //translate
  public static milstring m_String = milstring.getInstance();

  private static final iiiaction m_PrintAction = new PrintRecordAction();
  private static final iiiaction m_CancelAction = new CancelAction();
  private iiiaction m_SaveAction = new SaveRecordAction();
  private iiiaction m_TransferAttachedAction = new TransferAttachedAction();
  private iiiaction m_LinkToAddtnlBibAction = new LinkToAddtnlBibAction();
  private iiiaction m_CopyRecordAction;
  private iiiaction m_PublicViewAction = null;
  private DeleteRecordAction m_DeleteAction;

  private iiiaction m_VerifyHeadingsAction = new VerifyHeadingsAction();
  private iiiaction m_VerificationcodesAction = new VerificationcodesAction();
  private iiiaction m_SaveAsTemplateAction = new SaveAsTemplateAction();
  private iiiaction m_UpdateHoldingsAction = new UpdateHoldingsAction();
  private iiiaction m_ExportRecordAction = new ExportRecordAction();
  private iiiaction m_DownloadExportedRecordsAction = new DownloadExportedRecordsAction();
  private iiiaction m_DisplayStatsAction = null;
  private FieldHistoryAction m_FieldHistoryAction = new FieldHistoryAction();
  private iiiaction m_ViewExistingRecordAction = new ViewExistingRecordAction();
  private iiiaction m_PrintLabelAction = new PrintMonoLabelAction();
  private List queueSpiffyLabelActions = null;
  private iiiaction m_QueueMonoLabelAction = null;
  private iiiaction viewSpiffyLabelQueuesAction = null;
  /**
   * Created only when the room calendar value is non-empty. Otherwise it stays null, and removal
   * skips it.
   */
  private iiiaction m_ViewRoomCalendarAction = MilProgUtil.getRoomCalendarEOValue().length()>0?new ViewRoomCalendarAction():null;
  private iiiaction m_UpdateCatdateAction = new UpdateCatdateAction();

  private iiiaction m_CollectionAgencyExcludeAction;
  private ActionManager m_actionMgr;
  private RecordAction m_assignRunningNumsActn;
  private RecordAction m_predictRangNumActn;
  private RecordAction m_linkItemsToHoldingActn;
  private RecordAction m_unlinkItemFromHoldingActn;
  private RecordAction m_createItemsActn;
  private RecordAction m_linkToHoldingsActn;
  private RecordAction m_linkItemsToVolumeActn;
  private RecordAction m_createItemsForVolumeActn;
  private RecordAction m_unlinkItemFromVolumeActn;
  private RecordAction m_linkItemToVolumeActn;

  private iiiaction m_PrintActn;
  private iiiaction m_UndoActn;
  private iiiaction m_RedoActn;
  private iiiaction m_closeActn;
  private iiiaction m_ViewFundActn;
  private iiiaction m_ViewVendorActn;
  private iiiaction m_UpdateModeActn;
  private iiiaction m_ClaimModeActn;
  private iiiaction m_CancelByVendorMode;
  private iiiaction m_ImportOrderInfoActn;

  private editrecpanel m_EditRecPanel;
  private TitleDisplay m_titleDisplay;
  private JLabel m_BarcodeLabel;
  private JButton m_PrintBtn;

  private boolean m_bShowPrint;
  private boolean m_bShowQuit;
  private boolean m_bShowTitle;
  private boolean m_bShowPanelTitle = true;
  private boolean m_bUseWizard = true;
  private boolean m_bIsOnFly=false;
  private boolean m_bShowPopUp = true;
  private boolean m_bUnbusyUponQuit = false;

  private int m_nMode;
  private int m_nState;
  private RecordBusyState m_Busystate = RecordBusyState.UNBUSY;
  private int m_nOnFlyFld=-1;
  private String m_sOnFlyFldValue;

  private String m_sBarcode;
  private NewRecordModel m_NewRecordModel;

  private boolean m_bShowViewFund=true;
  private boolean m_bShowViewVendor=true;
  private boolean m_bShowPrintActn = true;
  private boolean m_bShowDeleteAction = true;
  static editrec fundOrVendorDetail = null;

  static boolean m_bShowVendorOrFundDetails = false;
  private boolean m_bActionsSetup = false;

  public static class TitleDisplay extends JPanel {

    private SelectableLabel im_label = new SelectableLabel(" ", true);

    public TitleDisplay() {
      super(new BorderLayout());
      Font f = im_label.getFont();
      im_label.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 2));
      im_label.setBorder(null);
      // Any border set on the scroll pane, including one a look-and-feel installs later, is
      // replaced by none. The title then sits flush in the panel.
      HorizontalScrollPane hsp = new HorizontalScrollPane(im_label) {
        @Override
        public void setBorder(Border border) {
          super.setBorder(null);
        }
      };
      hsp.setBorder(null);
      // Scrolls ten pixels per click so long titles move at a readable pace.
      hsp.getHorizontalScrollBar().setUnitIncrement(10);
      add(hsp, BorderLayout.CENTER);
    }

    @Override
    public void paintComponent(Graphics g) {
      // The label's background is reapplied from the current look-and-feel on every paint, so it
      // follows theme changes.
      super.paintComponent(g);
      if (im_label != null) {
        Color bg = UIManager.getColor("Panel.background");
        if (bg != null) {
          im_label.setBackground(bg);
        }
      }
    }

    public String getText() {
      return im_label.getText();
    }

    public void setText(String s) {
      // Revalidating lets the scroll pane recompute its width when the title grows or shrinks.
      im_label.setText(s);
      im_label.revalidate();
    }

  }

  private WorkRec.Parent m_ParentRecord = null;

  /**
   * The static flag stays true while the vendor dialog is open and is reset when it closes.
   */
  private void doViewVendor() {
    m_bShowVendorOrFundDetails = true;
    // order records keep the vendor in fixed field 22, others in 42
    String sFixnum = m_EditRecPanel.getRecordType() == RecordType.ORDER ? "22" : "42";
    String sVendor = FieldUtils.getContent(m_EditRecPanel.getRecord(), sFixnum);
    if( sVendor == null )
      return;
    vendorrec vendor = new vendorrec(sVendor);
    fundOrVendorDetail = vendor.getVendorDetailPanel();
    fundOrVendorDetail.setPreferredSize(new Dimension(700, 350));
    JScrollPane scroller = new JScrollPane(fundOrVendorDetail);
    milmsgbox msgBox = new milmsgbox("Vendor Information", 5);
    msgBox.addObjElement(new JLabel(m_String.getString("Vendor: ") + sVendor));
    msgBox.addObjElement(scroller);
    msgBox.addOptButton("&OK");
    // The print button listens to the print action only while this dialog is up. Removing it
    // afterwards keeps repeated openings from stacking listeners.
    if( m_PrintBtn != null ) {
      m_PrintBtn.addActionListener(m_PrintAction);
      msgBox.addOptButton(m_PrintBtn);
    }
    setPrint(true);
    msgBox.setInitFocusButton(0);
    msgBox.showDialog(this);
    if( m_PrintBtn != null ) {
      m_PrintBtn.removeActionListener(m_PrintAction);
    }
    m_bShowVendorOrFundDetails = false;
  }

  public void setParentRecord(WorkRec.Parent parentRecord) {
    m_ParentRecord = parentRecord;
  }

  public void doPrintAdditemReport(Hashtable ht) {
    additemreportpanel reportPanel = ht == null ? new additemreportpanel() : new additemreportpanel(ht);
    if( reportPanel.getShowDialog() ) {
      milmsgbox mbox = new milmsgbox("Add Items Report", 5);
      mbox.addObjElement(reportPanel);
      JButton closeRecordBtn = computil.getJButton("C&lose Record and Report");
      mbox.addOptButton(closeRecordBtn);
      mbox.addOptButton("&Close Report");
      mbox.addOptButton("&Print Report");
      mbox.setInitFocusButton(0);
      mbox.setDefaultButton(closeRecordBtn);
      // The result is the index of the option button in the order added: 0 closes record and
      // report, 1 closes only the report, 2 prints.
      int result = (Integer) mbox.showDialog(this);
      if( result == 0 )
        doQuit();
      else if( result == 2 )
        reportPanel.printReport();
    }
    // Runs whether or not the dialog was shown.
    reportPanel.prepareForGc();
  }

  /**
   * Does nothing until an action manager exists for this panel. Non-order records lose the action;
   * order records get it, enabled only for a single fund.
   */
  private void enabledViewFund() {
    if( m_ViewFundActn == null )
      return;
    if( iiiactionmanager.hasManager(this) ) {
      iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
      WorkRec rec = getRecord();
      if( rec != null && rec.getRecordType() == RecordType.ORDER ) {
        actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewFundActn, m_bShowViewFund);
        // Fixed field 12 holds the fund. A missing value, "multi" or "none" (trimmed, any case)
        // disables the action. Any other value needs authorization 85.
        String sFund = FieldUtils.getContent(rec, "12");
        boolean bEnabled;
        if( sFund == null )
          bEnabled = false;
        else if( sFund.trim().equalsIgnoreCase("multi".trim()) )
          bEnabled = false;
        else if( sFund.trim().equalsIgnoreCase("none ".trim()) )
          bEnabled = false;
        else {
          user u = user.getCurrentUser();
          bEnabled = u.hasAuthorization(85);
        }
        m_ViewFundActn.setEnabled(bEnabled);
      }
      else {
        actionMgr.remove(m_ViewFundActn);
      }
    }
  }

  /**
   * Shown only for order and check-in records and removed for all others. It is enabled only when
   * a vendor other than "none" is present and the user has authorization 411.
   */
  public void enabledViewVendor() {
    if( m_ViewVendorActn == null )
      return;
    if( iiiactionmanager.hasManager(this) ) {
      iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
      WorkRec rec = getRecord();
      if( rec != null && (rec.getRecordType() == RecordType.ORDER || rec.getRecordType() == RecordType.CHECKIN) ) {
        actionMgr.add(iiiactionmanager.VIEW_MENU, m_ViewVendorActn, m_bShowViewVendor);
        String sFixnum = rec.getRecordType() == RecordType.ORDER ? "22" : "42";
        String sVendor = FieldUtils.getContent(rec, sFixnum);
        boolean bEnabled;
        if( sVendor == null )
          bEnabled = false;
        else if( sVendor.trim().equalsIgnoreCase("none ".trim()) )
          bEnabled = false;
        else {
          user u = user.getCurrentUser();
          bEnabled = u.hasAuthorization(411);
        }
        m_ViewVendorActn.setEnabled(bEnabled);
      }
      else {
        actionMgr.remove(m_ViewVendorActn);
      }
    }
  }

  @Override
  public void removeActions(iiiactionmanager actionMgr) {
    // A null manager is a no-op. This undoes the action setup, so m_bActionsSetup is cleared for
    // the next setup.
    if( actionMgr == null )
      return;
    m_EditRecPanel.removeActions(actionMgr);
    m_bActionsSetup = false;
    if( m_SaveAction != null )
      actionMgr.remove(m_SaveAction);
    if( m_ViewRoomCalendarAction != null )
      actionMgr.remove(m_ViewRoomCalendarAction);
    if( m_bShowDeleteAction && m_DeleteAction != null )
      actionMgr.remove(m_DeleteAction);
    if( m_CancelAction != null )
      actionMgr.remove(m_CancelAction);
    if( m_ViewFundActn != null )
      actionMgr.remove(m_ViewFundActn);
    if( m_ViewVendorActn != null )
      actionMgr.remove(m_ViewVendorActn);
    // When the print action was never shown, the shared "PrintTable" command is disabled instead
    // of removed.
    if( m_bShowPrintActn )
      actionMgr.remove(m_PrintActn, true);
    else
      actionMgr.setEnabled("PrintTable", false);
    if( m_UndoActn != null )
      actionMgr.remove(m_UndoActn);
    if( m_RedoActn != null )
      actionMgr.remove(m_RedoActn);
    // Nulled after removal, so a second call skips it.
    if( m_closeActn != null ) {
      actionMgr.remove(m_closeActn);
      actionMgr.setEnabled("CloseRecord", false);
      m_closeActn = null;
    }
    if( m_PrintLabelAction != null )
      actionMgr.remove(m_PrintLabelAction);
    if( queueSpiffyLabelActions != null )
      removeQueueSpiffyLabelActions(actionMgr);
    if( viewSpiffyLabelQueuesAction != null )
      actionMgr.remove(viewSpiffyLabelQueuesAction);
    // Unregistered unconditionally, so queue events stop reaching this panel once its actions are
    // gone.
    SpiffySpineLabelQueues.getInstance().removeIiiEventListener(this);
    if( m_QueueMonoLabelAction != null )
      actionMgr.remove(m_QueueMonoLabelAction);
    // The Function submenu and its three mode actions are removed only while it still has actions.
    if( actionMgr.menuActionsAreNotEmpty("&Function") ) {
      actionMgr.remove(m_UpdateModeActn);
      actionMgr.remove(m_ClaimModeActn);
      actionMgr.remove(m_CancelByVendorMode);
      actionMgr.removeSubMenu("&Tools", "&Function");
    }
    if( m_PublicViewAction != null ) {
      actionMgr.remove(m_PublicViewAction);
      actionMgr.removeSubMenu(iiiactionmanager.VIEW_MENU, "&Public View");
    }
    if( m_CopyRecordAction != null )
      actionMgr.remove(m_CopyRecordAction);
    if( m_ImportOrderInfoActn != null )
      actionMgr.remove(m_ImportOrderInfoActn);
    if( m_TransferAttachedAction != null )
      actionMgr.remove(m_TransferAttachedAction);
    if( m_LinkToAddtnlBibAction != null )
      actionMgr.remove(m_LinkToAddtnlBibAction);
    if( m_DisplayStatsAction != null )
      actionMgr.remove(m_DisplayStatsAction);
    actionMgr.remove(m_FieldHistoryAction);
    actionMgr.remove(m_VerifyHeadingsAction);
    actionMgr.remove(m_VerificationcodesAction);
    actionMgr.remove(m_UpdateHoldingsAction);
    actionMgr.remove(m_ExportRecordAction);
    // Matches the web-skin-only download action.
    if( AppContext.isWebSkin() )
      actionMgr.remove(m_DownloadExportedRecordsAction);
    actionMgr.remove(m_UpdateCatdateAction);
    // The submenu is emptied before it is removed.
    if( m_ChangeAuthTypeMenu != null ) {
      actionMgr.clearSubMenu(iiiactionmanager.EDIT_MENU, "C&hange Authority Type");
      actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "C&hange Authority Type");
    }
    if( m_ViewExistingRecordAction != null )
      actionMgr.remove(m_ViewExistingRecordAction);
    actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "Tr&ansfer attached");
    actionMgr.clearSubMenu(iiiactionmanager.EDIT_MENU, "&Copy Record");
    actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "&Copy Record");
    actionMgr.remove(m_SaveAsTemplateAction);
    removeRomanizeAction(actionMgr);
    removeOverlayAction(actionMgr);
    if( m_assignRunningNumsActn != null )
      actionMgr.remove(m_assignRunningNumsActn);
    if( m_predictRangNumActn != null )
      actionMgr.remove(m_predictRangNumActn);
    if( m_linkItemsToHoldingActn != null )
      actionMgr.remove(m_linkItemsToHoldingActn);
    if( m_unlinkItemFromHoldingActn != null )
      actionMgr.remove(m_unlinkItemFromHoldingActn);
    if( m_createItemsActn != null )
      actionMgr.remove(m_createItemsActn);
    if( m_linkToHoldingsActn != null )
      actionMgr.remove(m_linkToHoldingsActn);
    if( m_linkItemsToVolumeActn != null )
      actionMgr.remove(m_linkItemsToVolumeActn);
    if( m_createItemsForVolumeActn != null )
      actionMgr.remove(m_createItemsForVolumeActn);
    if( m_unlinkItemFromVolumeActn != null )
      actionMgr.remove(m_unlinkItemFromVolumeActn);
    if( m_linkItemToVolumeActn != null )
      actionMgr.remove(m_linkItemToVolumeActn);
    if( m_CollectionAgencyExcludeAction != null )
      actionMgr.remove(m_CollectionAgencyExcludeAction);
    if( m_AdditionalLinksPanel != null && m_LinkedRecordlistener != null )
      m_AdditionalLinksPanel.removeRecordListener(m_LinkedRecordlistener);
    // The record action manager is cleared last, after all menu entries owned here.
    if( m_actionMgr != null )
      m_actionMgr.removeActions(actionMgr);
  }

  /**
   * Restores per-record defaults so the panel can be reused. After this the panel title is hidden,
   * while a new instance starts with it shown.
   */
  public void clear() {
    m_nMode = 0;
    m_nState = 0;
    m_bShowPrint = true;
    m_bShowTitle = true;
    m_bShowQuit = true;
    m_bShowPanelTitle = false;
    m_bUseWizard = true;
    m_bIsOnFly = false;
    m_Busystate = RecordBusyState.UNBUSY;
    // clear() restores -1 here.
    m_nOnFlyFld = -1;
    m_sOnFlyFldValue = null;
    m_sBarcode = null;
    m_NewRecordModel = null;
    m_EditRecPanel.clear();
    m_bUnbusyUponQuit = false;
    m_bShowPopUp = true;
    m_EditRecPanel.setEnabled(true);
    setEditRecComponents(null);
  }

  public void setShowPopUp(boolean b) {
    m_bShowPopUp = b;
  }

  //*************************************************************
  // Barcode processing
  //*************************************************************


  private void addBarcodeToRecord() {
    // The barcode string carries the field tag in its first character and the content in the rest,
    // so "b12345" goes into field tag 'b' as "12345". Strings shorter than two characters are
    // ignored.
    String s = getBarcode();
    if ( s != null && s.length()>1 ) {
      WorkRec rec = getRecord();
      VarField fld = FieldUtils.getVarField(rec, s.charAt(0));

      // With no field of that tag on the record, a new field is inserted holding the content.
      if ( fld == null ) {
        TransferableField tfld = new TransferableField( s.substring(0,1), s.substring(1));
        FieldUtils.insertField(rec, tfld);
      }
      else {
        try {
           char c = 0;
           RecordElement elem = null;
          if(fld instanceof VarField){
            elem= ((VarField)fld).getSubfields();
          }
          int i = 0;
          boolean onlySpaces = true;
          if ( elem != null ) {
            Segment txt = new Segment();
            elem.getText(txt);
            // Scans the subfield text up to the first '|' delimiter. Meanwhile it tracks whether
            // everything before it is blank or a control character.
            for(; i < txt.count; i++) {
              if ( '|' == txt.array[txt.offset+i])
                  break;
              onlySpaces &= ( txt.array[txt.offset+i]<=' ');
            }

            // A '|' was found at index i, so the character after it is the first subfield code. If
            // no '|' is found, c stays 0.
            if ( txt.count > i )
               c = txt.array[txt.offset+i+1];
          }

          // When a subfield code exists, only that subfield receives the barcode. Otherwise, at
          // the else, the whole field content is replaced. For text "  |a", i is 2 and c is 'a',
          // so subfield a is set to "12345".
          if ( c >= ' ') {
             FieldUtils.setSubfield(fld, c, s.substring(1));
             // If only blanks come before the first delimiter, a first 'a' subfield whose content
             // is blank is removed.
             if(i!=0 && onlySpaces){//means barcode field starts with blanks before the first subfield
               Subfield sf = FieldUtils.getSubfield(fld, 'a', 0);
               if( sf!= null ) {
                 String ss = sf.getContent();
                 if ( ss != null && ss.trim().isEmpty()) {
                   FieldUtils.removeSubfield(sf);
                 }
               }
             }
          }
          else FieldUtils.setContent(fld, s.substring(1));
        }
        catch(BadLocationException e) {
          System.out.println("***error*** this BadLocationException has never been supposed to happen:");
          e.printStackTrace();
        }
      }
    }
  }

  public void setBarcode(String sBarcode) {
    m_sBarcode = sBarcode;
    // A single space keeps the label's line height when there is no barcode. Swing gives an empty
    // label zero preferred height.
    if(m_sBarcode==null)
      m_BarcodeLabel.setText(" ");
    else
      m_BarcodeLabel.setText("Barcode: " + m_sBarcode);
  }

  public String getBarcode() {
    return m_sBarcode;
  }


  private JLabel getBarcodeDisplay() {
    if(m_sBarcode==null)
      m_BarcodeLabel.setText("");
    else
      m_BarcodeLabel.setText("Barcode: " + m_sBarcode);
    return m_BarcodeLabel;
  }

  public static class ProTitleDisplay extends TitleDisplay {

    private JTextArea im_itemInfo = new JTextArea();

    public ProTitleDisplay() {
      im_itemInfo.setComponentOrientation( computil.getDefaultComponentOrientation() );
      Font f = im_itemInfo.getFont();
      im_itemInfo.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 1));
      im_itemInfo.setForeground(SierraColor.RECORD_EDITOR_ITEM_INFO_COLOR);
      im_itemInfo.setEditable(false);
      im_itemInfo.setText("");
      // The item information line sits above the title. It takes the same panel background on each
      // paint.
      super.add(im_itemInfo, BorderLayout.NORTH);
    }

    public void setDisplayLabel(String sMessage) {
      im_itemInfo.setText(sMessage);
      im_itemInfo.revalidate();
    }

     @Override
    public void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (im_itemInfo != null) {
        Color bg = UIManager.getColor("Panel.background");
        if (bg != null) {
          im_itemInfo.setBackground(bg);
        }
      }
    }

  }

  private String getTitle(int nIndex) {
    if( m_EditRecPanel == null )
      return " ";
    String sTitle = m_EditRecPanel.getTitle();
    // Unless the panel is editable, state 1 and modes 4 and 7 always get the view-only suffix.
    // Otherwise a loaded record's status decides: busy records are view-only, out-of-scope records
    // are marked, and anything else shows the plain title.
    if( (m_nState!=1 && m_nMode!=4 && m_nMode!=7) || m_EditRecPanel.isEditable() ) {
      WorkRec rec = m_EditRecPanel.getRecord();
      if( rec != null && rec.isLoaded() ) {
        RecordStatus.Type statusType = rec.getStatusType();
        if( statusType == RecordStatus.BUSY )
          return m_String.format("%0 (View Only Mode)", sTitle);
        else if( statusType == RecordStatus.OTHER_SCOPE )
          return m_String.format("%0 (Not In Scope)", sTitle);
      }
      return sTitle;
    }
    return m_String.format("%0 (View Only Mode)", sTitle);
  }

  private void setTitle() {
    String sTitle = getTitle();
    // An empty title leaves the text already on display.
    if( sTitle.length() > 0 ) {
      m_titleDisplay.setText(sTitle);
    }
  }

  public String getTitle() {
    return getTitle(0);
  }

  @Override
  public void updateTitle() {
    // With no edit panel, the title is cleared rather than left stale.
    if(m_EditRecPanel==null) {
      setTitle3("");
    } else {
      m_EditRecPanel.updateTitle();
    }
  }

  public void updateFrameTitle() {
    if(m_EditRecPanel==null) {
      setTitle3("");
    } else {
      m_EditRecPanel.updateFrameTitle();
    }
  }
  private JMenu m_ChangeAuthTypeMenu = null;
  private AdditionalLinksPanel m_AdditionalLinksPanel = null;
  private LinkedRecordListener m_LinkedRecordlistener = null;

}
