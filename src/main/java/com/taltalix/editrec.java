package com.taltalix;

import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.programreg.MilProgUtil;
import com.taltalix.record.WorkRec;
import com.taltalix.record.history.ui.RecordHistoryWorkflow;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

import org.apache.log4j.Logger;

public class editrec extends tabpanel implements ActionListener, recordlistener,
 ChangeListener, editorlistener, WindowListener, KeyListener, RecordVerifier.Handler, PropertyChangeListener,
 iiieventlistener, UndoableEditListener, SpiffySpineLabelDataProvider {

  private static Logger logger = Logger.getLogger(editrec.class);
  /**
   * These are return codes for prompts. NO and CANCEL are negative so that they stay apart from
   * YES (0) and QUITSUBMIT (2).
   */
  public static final int YES                                      = 0;
  public static final int NO                                       = -1;
  public static final int CANCEL                                   = -2;
  public static final int QUITSUBMIT = 2;

  /**
   * This is the mode passed to the constructor. Only EDIT_ONLY_MODE changes the starting state
   * there.
   */
  public static final int TOGGLE_MODE = 0;
  public static final int VIEW_ONLY_MODE = 1;
  public static final int EDIT_ONLY_MODE = 2;
  public static final int NEWREC_MODE = 3;
  public static final int CLAIM_MODE = 4;
  public static final int SELECT_MODE = 5;
  public static final int CANCELBYVENDOR_MODE = 7;
  public static final int SELECT_OR_EDIT_ONLY_MODE = 8;
  private boolean m_bNoUseThisButton = false;
  private boolean   m_bFromToolbar    = false;

  // Edit States
  public static final int VIEW_STATE = 0;
  public static final int EDIT_STATE = 1;
  public static final String TOOLBAR = "toolbar_panel";
  public static final String WIZARD  = "wizard_panel";
  public static final String TOOLS_MENU = "&Tools";
  public static final String EXIT = "exit";
  public static final String NEXT = "next";
  public static final String PREVIOUS = "previous";
  public static final String FUNC_SUBMENU = "&Function";
  public static final String CLAIM_SUBMENU = "&Claim";
  public static final String ROMANIZE_CREATE_880 = "&Create 880s";
  public static final String ROMANIZE_CREATE_AZ = "&Create A-Z";
  public static final String ROMANIZE_DELETE_880 = "&Delete 880s";
  public static final String ROMANIZE_DELETE_AZ = "&Delete A-Z";
  public static final String ROMANIZE_FLIP = "&Flip";
  public static final String ROMANIZE_PAIRD_DISP = "&Paired Display";
  public static final String SEPARATOR = "Separator";
  public static final String ACTN_UPDATE_FUNC = "UpdateFunction";
  public static final String ACTN_CLAIM_FUNC = "ClaimFunction";
  public static final String ACTN_CANCELBYVENDOR_FUNC = "CancelByVendor";
  public static final String ACTN_OVERLAY_SUBMENU = "&Overlay";
  public static final String ACTN_OVERLAY_AUTOMATIC = "OverlayAutomatic";
  public static final String TRANSFER_ATTACHED = "Tr&ansfer attached";
  public static final String CHANGE_AUTH_TYPE = "C&hange Authority Type";
  public static final String COPY_RECORD = "&Copy Record";
  /**
   * Static fields initialise in textual order, so this must stay above the REC_*_MSTR constants
   * that call m_String.getString; placed below them, it would still be null during class
   * initialisation.
   */
  public static milstring m_String = milstring.getInstance();
  public static loginOptions m_MilManagerOpt;

  // Statics
  private static editrec m_editrecMostRecent;
  /**
   * These actions are static, so a single instance serves every editrec. Each one finds its target
   * through getEditrec() when it fires.
   */
  private final static iiiaction m_QuitAction = new QuitRecordAction();
  private final static iiiaction m_PrintAction = new PrintRecordAction();
  private final static iiiaction m_CancelAction = new CancelAction();
  protected class ViewRecordAction extends iiiaction {
    protected ViewRecordAction() {
      super("", "View Record");
    }
    public void actionPerformed(ActionEvent e) {
      doViewRecord();
    }
  }
  private iiiaction m_ViewAction                    = new ViewRecordAction();
  private final iiiaction m_DialogSaveAction = new DialogSaveAction();
  /**
   * Evaluated once when the class loads and shared by all instances; later changes to the system
   * setting are not seen.
   */
  private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

  protected class DialogSaveAction extends iiiaction {
    protected DialogSaveAction() {
      super("","&Save");
    }
    public void actionPerformed(ActionEvent e) {
      doSave();
    }
  }

  private iiiaction m_SaveAction                    = new SaveRecordAction();

  private iiiaction m_TransferAttachedAction                     = new TransferAttachedAction();
  private iiiaction m_LinkToAddtnlBibAction                      = new LinkToAddtnlBibAction();
  private iiiaction m_CopyRecordAction;
  private iiiaction   m_PublicViewAction                    = null;
  private iiiaction   m_SelectAction = new SelectAction();

  protected class SelectAction extends iiiaction {
    protected SelectAction() {
      super("", "BLAH");
    }

    public void actionPerformed(ActionEvent e) {
      boolean alwaysChooseYes = false;
      String action = e.getActionCommand();
      // Only the "Add Bib" command passes true. Every other command, including this action's own,
      // lets doSelect ask as usual.
      if (action.equals("Add Bib"))
        alwaysChooseYes = true;

      doSelect(alwaysChooseYes);
    }
  }

  protected class CancelNewRecordCreationAction extends iiiaction {
    protected CancelNewRecordCreationAction() {
      super("", "Cancel New Record Creation");
    }

    public void actionPerformed(ActionEvent e) {
      doCancelNewRecordCreation();
    }
  }

  private iiiaction m_CancelNewRecCreationAction = new CancelNewRecordCreationAction();
  private DeleteRecordAction m_DeleteAction;
  private iiiaction m_VerifyHeadingsAction = new VerifyHeadingsAction();

  private iiiaction m_DownloadExportedRecordsAction = new DownloadExportedRecordsAction();

  private iiiaction m_VerificationcodesAction = new VerificationcodesAction();
  private iiiaction m_SaveAsTemplateAction                      = new SaveAsTemplateAction();
  private iiiaction m_UpdateHoldingsAction                      = new UpdateHoldingsAction();
  private iiiaction m_ExportRecordAction    = new ExportRecordAction();
  private iiiaction m_DisplayStatsAction;
  private FieldHistoryAction m_FieldHistoryAction           = new FieldHistoryAction();
  private iiiaction m_OverlayAutomaticRecordAction;
  private iiiaction m_OverlayFindRecordAction;
  private iiiaction m_ViewExistingRecordAction              = new ViewExistingRecordAction();
  private iiiaction m_PrintLabelAction                      = new PrintMonoLabelAction();
  private List queueSpiffyLabelActions                      = null;
  private iiiaction m_QueueMonoLabelAction                  = null;
  private iiiaction viewSpiffyLabelQueuesAction             = null;
  private final static iiiaction m_FinancialPanelAction     = new ShowFinancialInfoAction();
  private iiiaction m_ClaimAction                           = new ClaimAction();
  private iiiaction m_ClaimCancelAction                     = new CancelClaimAction();
  private iiiaction m_UpdateAction                          = new UpdateClaimAction();
  private iiiaction m_ExitEditAction                        = new ExitEditAction();
  private iiiaction m_EditAction                            = new EnterEditAction();
  // only available when a room calendar is configured
  private iiiaction m_ViewRoomCalendarAction                = MilProgUtil.getRoomCalendarEOValue().length() > 0
   ? new ViewRoomCalendarAction() : null;
  private iiiaction m_UpdateCatdateAction                   = new UpdateCatdateAction();
  private iiiaction m_CollectionAgencyExcludeAction;
  private boolean m_bIsExcluded;
  private boolean m_bToggleExclusionState = false;
  private VarField m_CollectionAgencyExcludeField;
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
  private final iiiaction m_CancelUponVendorNotificationAction = new CancelUponVendorNotification();
  private iiiaction m_RomanizeCreateAction;
  private iiiaction m_RomanizeFlipAction;
  private iiiaction m_RomanizeDelAction;
  private iiiaction m_RomanizePairedDispAction;
  /**
   * This field is package-visible; the inner export action reads it to reach the parent record.
   */
  ILSModel m_ILSModel                                       = new ILSModel();
  private static String m_BarcodeChecksum                   = null;
  private static editrecpanel m_PrintingPanel;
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
  public JCheckBox m_printPOCheckBox;
  private Vector m_vComponent;
  private iiiaction m_transferAttachedActn;
  private JPanel m_TopPanel;
  private editrecpanel m_EditRecPanel;
  private TitleDisplay m_titleDisplay;
  private JLabel m_BarcodeLabel;
  private JButton m_DialogSaveButton;
  private JButton m_ExitEditBtn;
  private JButton m_FinancialPanelBtn;
  private JButton m_PrintBtn;
  private JButton m_EditBtn;
  private JButton m_ViewBtn;
  private JButton m_CancelNewRecordCreationBtn;
  private JButton m_SelectBtn;
  private JButton m_ClaimBtn;
  private JButton m_CancelOrderBtn;
  private JButton m_UpdateClaimFieldBtn;
  private JButton m_CancelUponVendorNotificationBtn;
  private JLabel m_CancellationDate;
  private datefield m_CancellationDateField;
  private payfile m_Payfile                                 = new payfile();
  private JPanel m_Toolbar;
  private boolean m_bShowPrint;
  private boolean m_bShowQuit;
  private boolean m_bShowSelectBtn;
  private boolean m_bShowCancelNewRecordCreationBtn;
  private boolean m_bShowUndoRedo;
  private boolean m_bShowTitle;
  private boolean m_bShowPanelTitle                         = true;
  private boolean m_bShowToolbar                            = true;
  private boolean m_bUseWizard                              = true;
  private boolean m_bIsOnFly                                = false;
  private boolean m_bTemplateCancelled                      = false;
  private boolean m_bShowPopUp                              = true;
  private boolean m_bUnbusyUponQuit                         = false;
  private boolean m_bViewPatronBtnVisible                   = false;
  private boolean m_bRecordReplaced                         = false;
  private boolean m_bOrderCancelled                         = false;
  boolean m_bEditCompleteOk                                 = true;
  boolean m_bSave                                           = true;
  private int m_nMode;
  private int m_nState;
  private RecordBusyState m_Busystate                       = RecordBusyState.UNBUSY;
  private int m_nOnFlyFld                                   = -1;
  private String m_sOnFlyFldValue;
  private String m_sBarcode;
  private NewRecordModel m_NewRecordModel;
  private newrecwizard m_Wizard;
  private newrecwizard m_ReceiveItemWizard;
  private NewRecord m_NewRecord;
  private UndoManager m_UndoManager;
  private uipropertychangelistener m_PropChange;
  /**
   * These tables are static, so every editrec instance reads and writes the same maps.
   */
  private static Map m_mDfltRecTab                          = new Hashtable<>();
  private boolean m_bNewrecDefaults                         = false;
  private static Hashtable m_CopyListTab                    = new Hashtable<>();
  protected static Hashtable m_hClaimedCancelledRecords     = new Hashtable<>();
  private milorderrecoptions m_OrderOptionsWizardPanel;
  private boolean m_bAllowCopy                              = true;
  private boolean m_bShowClose                              = false;
  private boolean m_bShowViewFund                           = true;
  private boolean m_bShowViewVendor                         = true;
  private boolean m_bDoSuggestion                           = false;
  private boolean m_bShowPrintActn                          = true;
  private JCheckBox m_CopyEprice;
  private boolean m_bEnabledShowRBtn                        = false;
  private boolean m_bUseBriefDisplay;
  private user m_savedUser;
  private tabpanel.Name m_TabName                           = tabpanel.EDIT_RECORD;
  private boolean m_bShowDeleteAction                       = true;
  private boolean m_bOverlayPerformed                       = false;
  static editrec fundOrVendorDetail                         = null;
  static boolean m_bShowVendorOrFundDetails                 = false;
  private AutomaticRecordPopulator recordPopulator;
  private String m_sOrderFund                               = null;
  private String m_sOrderLocation                           = null;
  private Vector m_DefaultVarFlds                           = null;
  private Vector m_vComponents                              = null;
  private String m_sItemOrderTag;
  private String m_sRecsCanMarc;
  private static final String ITEMORDERTAG                  = "item_order_tag";
  private static final String RECSCANMARC                   = "recs_can_marc";
  private static final int ITEMORDERTAG_LEN                 = 4;
  private static final String DEFAULT_ARTICLE_TAG_EO        = "y962";
  public static final String REC_CHANGED_TIME_MSTR = m_String.getString("WARNING: This session has timed out, and the record has been changed.");
  public static final String REC_CHANGED_WARN_MSTR = m_String.getString("WARNING: Record has been changed.");
  public static final String REC_SAVE_MSTR = m_String.getString("Do you want to save changes?");
  public static final String REC_SAVED_MSTR = m_String.getString("WARNING: Your session has timed out, and your record changes have been saved automatically.");
  private boolean m_bActionsSetup                           = false;
  private WorkRec.Parent m_ParentRecord                     = null;
  private DefaultNavigationFilter m_NavigationFilter;
  private JMenu m_ChangeAuthTypeMenu                        = null;
  private static final indexlabelinfo m_indexlabelinfo      = new indexlabelinfo();
  private boolean m_bReceiveEdit                            = false;
  private String m_sCopyEprice                              = null;
  private String m_sReceiveTemplate                         = null;
  private boolean m_bReceiveDone                            = false;
  private RecCopyTab m_ReceivePanel                         = null;
  private boolean m_bTemplateHasBarcode                     = false;
  private String m_sReceiveBarcode                          = null;
  private boolean m_bCancelRecordCreation                   = false;
  private AdditionalLinksPanel m_AdditionalLinksPanel       = null;
  private LinkedRecordListener m_LinkedRecordlistener       = null;
  private static ActionManager.Factory ACTION_MANAGER_FACTORY;

  /**
   * The argument is ignored; calling this only prints a notice to standard output.
   */
  public static void setSearchListSortOrder(boolean sort) {
    System.out.println("setSearchListSortOrder is no longer implemented");
  }


  public editrec() {
    // The default constructor uses TOGGLE_MODE, so the record opens in VIEW_STATE.
    this(TOGGLE_MODE);
  }

  public editrec(int mode) {
    setLayout(new BorderLayout());
    // Every constructed instance becomes the shared fallback that the static CancelAction uses.
    // The latest editrec built wins, even if it is not the one on screen.
    m_editrecMostRecent                = this;
    m_nMode                            = mode;
    // Only EDIT_ONLY_MODE starts in EDIT_STATE; every other mode, including the default
    // TOGGLE_MODE, starts in VIEW_STATE.
    if (m_nMode == EDIT_ONLY_MODE)
      m_nState                         = EDIT_STATE;
    else
      m_nState                         = VIEW_STATE;

      // This replaces the PrintMonoLabelAction created by the field initializer.
      m_PrintLabelAction = setPrintLabelAction();

      // Only one label path is set up. With spiffy spine, m_QueueMonoLabelAction stays null;
      // without it, queueSpiffyLabelActions and viewSpiffyLabelQueuesAction stay null.
      if (SpiffySpineUtils.usesSpiffySpine()) {
        setQueueSpiffyLabelActions();
        setViewSpiffyLabelQueuesAction();
      } else {
        m_QueueMonoLabelAction = new QueueMonoLabelAction();
      }
    // An unset EO option gives an empty string, not null.
    m_sItemOrderTag = EOFactory.getEOString(ITEMORDERTAG, "");
    m_sRecsCanMarc = EOFactory.getEOString(RECSCANMARC, "");

    m_titleDisplay                     = new ProTitleDisplay();
    m_BarcodeLabel                     = new JLabel(" ");
    Font f                             = m_BarcodeLabel.getFont();
    // The label keeps the default font family but is bold and 2 points larger; a 12-point default
    // becomes 14-point bold.
    m_BarcodeLabel.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 2));

    // initialize all buttons
    m_PrintBtn                         = addButton("&Print");
    m_PrintBtn.setToolTipText("Print (Standard Printer)");
    m_SelectBtn                        = addButton("U&se This Record");
    m_CancelNewRecordCreationBtn       = addButton("&Cancel New Record Creation");
    m_CancelNewRecordCreationBtn.setVisible(false);
    m_CancelNewRecordCreationBtn.addKeyListener(this);
    m_SelectBtn.addKeyListener(this);
    m_FinancialPanelBtn                = addButton("Vie&w Finances");

    m_EditBtn                          = addButton("Ed&it");
    m_ExitEditBtn                      = addButton("E&xit Edit");
    m_ViewBtn                          = addButton("View &Record");
    m_DialogSaveButton                 = addButton("&Save");
    m_DialogSaveButton.setVisible(false);

    m_ClaimBtn                         = addButton("Clai&m");
    m_ClaimBtn.setVisible(false);
    m_CancelOrderBtn                   = addButton("Cance&l Order");
    m_CancelOrderBtn.setVisible(false);
    m_UpdateClaimFieldBtn              = addButton("U&pdate Claim");
    m_UpdateClaimFieldBtn.setToolTipText(m_String.getString("&Update claim field without queueing claim"));
    m_UpdateClaimFieldBtn.setVisible(false);
    m_CancelUponVendorNotificationBtn  = addButton("Cancelled &by Vendor");
    m_CancelUponVendorNotificationBtn.setVisible(false);

    m_printPOCheckBox = computil.getJCheckbox("Q&ueue P.O.", true);
    m_printPOCheckBox.setToolTipText(m_String.getString("&Queue Purchase Order"));
    m_CopyEprice = computil.getJCheckbox("Co&py EPRICE to item");
    m_CopyEprice.setToolTipText(m_String.getString("Copy order EPRICE to item PRICE"));
    m_CopyEprice.setVisible(false);
    // Toggling the P.O. checkbox calls this object's stateChanged.
    m_printPOCheckBox.addChangeListener(this);

    // These values override the field initializers (m_bShowPanelTitle starts true but ends false)
    // and are set before loadToolbar runs.
    m_bShowPrint                       = true;
    m_bShowQuit                        = true;
    m_bShowSelectBtn                   = false;
    m_bShowCancelNewRecordCreationBtn  = false;
    m_bShowUndoRedo                    = false;
    m_bShowTitle                       = true;
    m_bShowPanelTitle                  = false;
    loadToolbar();

    m_actionMgr = createActionManager(this);

    m_DeleteAction = DeleteRecordAction.createAction(this);
    // The action is created in delete-record mode.
    m_DeleteAction.setDeleteRecord(true);
    // Initialize UndoManager for undo buffers
    m_UndoManager = new UndoManager();
    // UndoManager keeps at most 10 edits; once the limit is passed, the oldest edits are dropped
    // and can no longer be undone.
    m_UndoManager.setLimit(10);

    m_EditRecPanel                     = new editrecpanel(null);
    m_NavigationFilter=new DefaultNavigationFilter();

//  set the navigation filter
    m_EditRecPanel.setNavigationFilter(m_NavigationFilter);
    // Editability is set before startPanel from isEditable(); it may be forced on again after
    // startPanel.
    m_EditRecPanel.setEditable(isEditable());
    m_EditRecPanel.addPropertyChangeListener(this);
    m_EditRecPanel.setShowTitle(m_bShowTitle);
    m_EditRecPanel.startPanel();
    // This runs after startPanel, so an EDIT_ONLY_MODE panel ends up editable whatever
    // isEditable() returned above.
    if (m_nState == EDIT_STATE)
      m_EditRecPanel.setEditable(true);
    // Escape anywhere in the focused window calls this object's actionPerformed with the EXIT
    // command.
    registerKeyboardAction(this,EXIT,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),JComponent.WHEN_IN_FOCUSED_WINDOW);
    m_PropChange = new uipropertychangelistener(this);
    // UIManager keeps this listener, and the listener is built with this editrec, so the panel
    // stays reachable until the listener is removed.
    UIManager.addPropertyChangeListener(m_PropChange);

    WindowUtils.addIIIEventListener(this);
  }

  protected static class CancelAction extends iiiaction {
    protected CancelAction() {
      super("Cancel", "Cancel", "Cancel", "Cancel", "cancel.png");
    }

    public void actionPerformed(ActionEvent e) {
      // The fallback target is the most recently constructed editrec, not necessarily the one
      // whose window raised the event. This relies on at least one editrec having been
      // constructed.
      editrec er = getEditrec();
      if (er != null)
        er.doCancel();
      else
        m_editrecMostRecent.doCancel();
    }
  }

  static protected class PrintRecordAction extends iiiaction {
    protected PrintRecordAction() {
      super("", "&Print (Standard Printer)");
    }

    public void actionPerformed(ActionEvent e) {
    // This flag and fundOrVendorDetail are static and shared by all instances. While the flag is
    // set, Print goes to the fund or vendor detail record instead of the editrec found from the
    // event.
    if( m_bShowVendorOrFundDetails )
        {   fundOrVendorDetail.print();
        }
        else
        {
            editrec er = getEditrec();
            if (er != null)
              er.print();
      }
    }
  }

  static protected class QuitRecordAction extends iiiaction {
    protected QuitRecordAction() {
      super("", "Quit");
    }

    public void actionPerformed(ActionEvent e) {
      // Unlike CancelAction, there is no fallback here; Quit does nothing when no editrec is
      // found.
      editrec er = getEditrec();
      if (er != null)
        er.doQuit();
    }
  }


  protected class FieldHistoryAction extends iiiaction {

    /**
     * The workflow bean is looked up once, when this action is created along with its editrec;
     * isAvailable and activate both use that instance.
     */
    private final RecordHistoryWorkflow workflow = (RecordHistoryWorkflow) new RetrieveMillenniumWSBean()
        .findBeanByName("recordHistoryWorkflow");

    protected FieldHistoryAction() {
        super("FieldHistory", "&Field History");
    }

    public boolean isAvailable() {
        return workflow.isAvailable();
    }

    public void updateEnabled() {
      // Enabling depends only on the current user's authorization 606, checked each time this
      // runs, and is separate from isAvailable.
      setEnabled(user.getCurrentUser().hasAuthorization(606));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        workflow.activate(editrec.this);
    }
  };

  protected class ExportRecordAction extends iiiaction {

    private ExportRecord m_ExpRec = null;

    protected ExportRecordAction() {
      super("ExportRecord", "E&xport Record", "Export", "Export Record",
              "export.png");
      putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X,
              InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
    }

    public void actionPerformed(ActionEvent e) {

        // A fresh ExportRecord is fetched on every run and kept in m_ExpRec, and the download
        // check below reads it.
        m_ExpRec = ExportRecord.getInstance(editrec.this);
        WorkRec wrec = editrec.this.getRecord();

        // A child record is exported through its parent from m_ILSModel, never on its own.
        if (wrec instanceof WorkRec.Child)
          wrec = editrec.this.m_ILSModel.getParentRecord();

        m_ExpRec.doExport(wrec);

        // The download action's enabled state follows ExportRecord, so it stays disabled until at
        // least one record has been exported.
        if (m_DownloadExportedRecordsAction != null) {
            m_DownloadExportedRecordsAction.setEnabled(m_ExpRec
                    .isAnyRecordExported());
        }
    }
  }

  protected class VerificationcodesAction extends iiiaction {

    protected VerificationcodesAction() {
      super("getVerificationcodes", "&Explain Verification Codes");
    }

    public void actionPerformed(ActionEvent e) {
      // The MARC type of the current record decides which set of codes the dialog explains.
      char cMarcType = FieldUtils.getMARCType(getRecord());
      VerificationcodesDialog vcd = new VerificationcodesDialog();
      vcd.show(editrec.this, cMarcType);
    }
  }

  protected class UpdateHoldingsAction
    extends iiiaction {

    protected UpdateHoldingsAction() {
      super("UpdateHoldings", "&Update Holdings");
    }

    public void actionPerformed(ActionEvent e) {
      WorkRec wrec = editrec.this.getRecord();
      // The record's document must carry the z39recnum and server_name properties as strings; both
      // are cast without checking.
      milz39.updateHoldings( (String) wrec.getDocument().getProperty("z39recnum"));

      String serverName = (String) wrec.getDocument().getProperty(
          "server_name");
      milstring.getInstance();
      milmsgbox mb = new milmsgbox(m_String.getString("Update Holdings"), 5);
      mb.addMessage(
          m_String.format(
          "Your update request has been transmitted to the Z39.50 server: %0.",
          serverName));
      mb.addOptButton("&OK");
      mb.showDialog(editrec.this);
    }

  }


}
