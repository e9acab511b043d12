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
import com.taltalix.cat.spinelabel.PrintSpiffySpineLabelAction;
import com.taltalix.cat.spinelabel.QueueNumber;
import com.taltalix.cat.spinelabel.QueueSpiffySpineLabelAction;
import com.taltalix.cat.spinelabel.ViewSpiffySpineQueuesAction;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.LicenseRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.SectionRecord;
import com.taltalix.record.VolumeRecord;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import com.taltalix.circ.collectagency.CollectagencyProtocol;
import com.taltalix.record.RecordID;
import com.taltalix.record2.RecordKey;
import java.util.StringTokenizer;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.AuthorityRecord;
import java.util.Iterator;
import javax.swing.text.Document;
import com.taltalix.text.RecordElement;
import com.taltalix.text.Subfield;
import com.taltalix.text.TransferableField;
import java.awt.Graphics;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.envvariables;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ContactRecord;
import com.taltalix.record.VendorRecord;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.RecordConstants;
import com.taltalix.util.DateUtil;
import com.taltalix.util.MilDenseTimestamp;
import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JOptionPane;
import com.taltalix.record.OrderRecord;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.util.charset;
import com.taltalix.util.iiitok;
import com.taltalix.acq.VendWSSearchable;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.templt.TemplateUtils;
import java.text.ParseException;
import java.awt.Container;
import java.awt.GridBagLayout;
import javax.swing.Box;
import javax.swing.BoxLayout;
import com.taltalix.common.record.Record;
import com.taltalix.record.CheckinRecord;
import com.taltalix.security.authfunc;
import java.util.Set;
import com.taltalix.acq.invoice.milpaypost;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueue;
import com.taltalix.event.iiievent;
import com.taltalix.record.UpdateHandler;
import com.taltalix.sierraweb.ui.SWRecordEditor;
import com.taltalix.templt.MilTemplate;
import com.taltalix.text.MARCField;
import java.awt.event.WindowEvent;
import java.util.Collections;
import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditEvent;
import com.taltalix.frbr.FRBRKey;
import java.awt.Robot;
import java.io.File;
import java.io.IOException;
import java.util.ListIterator;
import com.taltalix.templt.TemplateCodeDescPanel;
import com.taltalix.text.PlainRecordDocument;
import java.awt.Event;
import java.awt.GridBagConstraints;
import com.taltalix.acq.util.FinanceUtil;
import com.taltalix.common.fields.RecordData;
import com.taltalix.connect.money;
import com.taltalix.resources.IconProxy;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.NavigationFilter;
import com.taltalix.text.RecordDocument;

/**
 * Tab panel for viewing and editing one record; each menu or toolbar command is an inner action
 * class that calls back into this panel. Static actions act on the panel returned by getEditrec()
 * rather than on an enclosing instance.
 */
/**
 * Record editor tab. It hosts the overlay, public display, heading verification, holdings and
 * save-as-template actions, and is its own RecordVerifier.Handler by passing failures on to the
 * edit panel when there is one.
 */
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
  /** boolean that indicates this editrec cannot be used to select another record */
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
  /**
   * One print action is shared by every editor because it is static.
   */
  private final static iiiaction m_PrintAction = new PrintRecordAction();
  /*
      Actions supported by the editor
  */
  private final static iiiaction m_CancelAction = new CancelAction();
  /**
   * Event Listener for the View Record menu item.
   */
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

  /**
   * Event listener for the Dialog Save Action.  It calls doSave.
   */
  protected class DialogSaveAction extends iiiaction {
    protected DialogSaveAction() {
      super("","&Save");
    }
    public void actionPerformed(ActionEvent e) {
      doSave();
    }
  }

  /**
   * The save action is also attached to the Insert Record button of the overlay message box, and
   * detached again once that box closes.
   */
  private iiiaction m_SaveAction                    = new SaveRecordAction();

  private iiiaction m_TransferAttachedAction                     = new TransferAttachedAction();
  private iiiaction m_LinkToAddtnlBibAction                      = new LinkToAddtnlBibAction();
  private iiiaction m_CopyRecordAction;
  private iiiaction   m_PublicViewAction                    = null;
  private iiiaction   m_SelectAction = new SelectAction();

  /**
   * Event listener for the Select Action.  It calls doSelect.
   */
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

  /**
   * Event Listener for the Cancel New Record Creation menu item
   */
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
  /*
      Each editrec will have an actionmanager
  */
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
  //----------------------------------- editor
  private static editrecpanel m_PrintingPanel;
  /*
      iiiactions supported by the editor menu system
  */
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
  /** checkbox associated with printing orders */
  public JCheckBox m_printPOCheckBox;
  private Vector m_vComponent;
  private iiiaction m_transferAttachedActn;
  private JPanel m_TopPanel;
  /*
      The panel used by the record editor to edit the record
  */
  private editrecpanel m_EditRecPanel;
  private TitleDisplay m_titleDisplay;
  private JLabel m_BarcodeLabel;
  private JButton m_DialogSaveButton;
  private JButton m_ExitEditBtn;
  // toolbar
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
  /*
      The editor mode
  */
  private int m_nMode;
  /*
      The edit state
  */
  private int m_nState;
  // record
  private RecordBusyState m_Busystate                       = RecordBusyState.UNBUSY;
  private int m_nOnFlyFld                                   = -1;
  private String m_sOnFlyFldValue;
  private String m_sBarcode;
  /** cached template file, for this record type, default fields, etc */
  private NewRecordModel m_NewRecordModel;
  /*
      Wizard for editing new bib records
  */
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
  /*
      Flag whether copy record is allowed
  */
  private boolean m_bAllowCopy                              = true;
  /*
      Flag whether close button should be displayed
  */
  private boolean m_bShowClose                              = false;
  // show the financial buttons
  private boolean m_bShowViewFund                           = true;
  private boolean m_bShowViewVendor                         = true;
  // selects the suggestion mode of the order rec options wizard panel
  private boolean m_bDoSuggestion                           = false;
  /*
      Flag whether or not to show the print action
  */
  private boolean m_bShowPrintActn                          = true;
  private JCheckBox m_CopyEprice;
  private boolean m_bEnabledShowRBtn                        = false;
  private boolean m_bUseBriefDisplay;
  private user m_savedUser;
  private tabpanel.Name m_TabName                           = tabpanel.EDIT_RECORD;
  /*
      Flag whether or not to show the delete action
  */
  private boolean m_bShowDeleteAction                       = true;
  private boolean m_bOverlayPerformed                       = false;
  /**
   * Printed instead of the current panel while m_bShowVendorOrFundDetails is true.
   */
  static editrec fundOrVendorDetail                         = null;
  static boolean m_bShowVendorOrFundDetails                 = false;
  private AutomaticRecordPopulator recordPopulator;
  private String m_sOrderFund                               = null;
  private String m_sOrderLocation                           = null;
  private Vector m_DefaultVarFlds                           = null;
  private Vector m_vComponents                              = null;
  // record, information on a record import
  private String m_sItemOrderTag;
  private String m_sRecsCanMarc;
  private static final String ITEMORDERTAG                  = "item_order_tag";
  private static final String RECSCANMARC                   = "recs_can_marc";
  private static final int ITEMORDERTAG_LEN                 = 4;
  private static final String DEFAULT_ARTICLE_TAG_EO        = "y962";
  // Messages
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
  /**
   * Checked and cleared by SaveRecordAction right after doSave(); while it is true, the
   * post-save Escape keystroke is sent and FRBR keys are not inserted.
   */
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

  /**
   * Event listener for the Cancel action.  It calls doCancel.
   */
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

  /**
   * Event Listener for the Print menu item
   */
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

  /**
   * Event Listener for the Quit menu item.
   */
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


  /**
   * Event listener for the field history action
   */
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

  /**
  * ExportRecordAction class
  */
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

  //////////////////////////////////////////////////////////////////
  // inner class: VerificationcodesAction
  //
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

  //////////////////////////////////////////////////////////////////
  // inner class: UpdateHoldingsAction
  //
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
      milmsgbox mb = new milmsgbox(m_String.getString("Update Holdings"), milmsgbox.PLAIN_DIALOG);
      mb.addMessage(
          m_String.format(
          "Your update request has been transmitted to the Z39.50 server: %0.",
          serverName));
      mb.addOptButton("&OK");
      mb.showDialog(editrec.this);
    }

  }

    /**
     * Prints a monographic label.
     */
    protected class PrintMonoLabelAction extends iiiaction {

        protected PrintMonoLabelAction() {
            super("PrintLabel", "&Print Monographic Label (Label Printer)");
        }

        public void actionPerformed(ActionEvent e) {
            doPrintMonoLabel();
        }
    }

    private iiiaction setPrintLabelAction() {
        if (SpiffySpineUtils.usesSpiffySpine()) {
            if (!(m_PrintLabelAction instanceof PrintSpiffySpineLabelAction)) {
                m_PrintLabelAction = new PrintSpiffySpineLabelAction(this, this);
            }
        } else {
            if (!(m_PrintLabelAction instanceof PrintMonoLabelAction)) {
                m_PrintLabelAction = new PrintMonoLabelAction();
            }
        }
        m_PrintLabelAction.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
        return m_PrintLabelAction;
    }

    private List setQueueSpiffyLabelActions() {
        if (!SpiffySpineUtils.usesSpiffySpine()) {
            queueSpiffyLabelActions = null;
        } else if (queueSpiffyLabelActions == null) {
            queueSpiffyLabelActions = new ArrayList();
            for (int i = 0; i < QueueNumber.values().length; i++) {
                queueSpiffyLabelActions.add(new QueueSpiffySpineLabelAction(this, QueueNumber.values()[i], this, this));
            }
        }
        return queueSpiffyLabelActions;
    }

    private iiiaction setViewSpiffyLabelQueuesAction() {
        if (!SpiffySpineUtils.usesSpiffySpine()) {
            viewSpiffyLabelQueuesAction = null;
        } else {
            if (!(viewSpiffyLabelQueuesAction instanceof ViewSpiffySpineQueuesAction)) {
                viewSpiffyLabelQueuesAction = new ViewSpiffySpineQueuesAction(this);
            }
        }
        return viewSpiffyLabelQueuesAction;
    }

    public void setReceiveEdit(boolean b) {
        m_bReceiveEdit = b;
    }

    public void setReceiveEprice(String sAmt) {
        m_sCopyEprice = sAmt;
    }

    public void setReceiveTemplate(String sTemplate) {
        m_sReceiveTemplate = sTemplate;
        loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
        userOpt.putValue(OptionKey.RECEIVE_ITEM_TEMPLATE, sTemplate);
    }

    public boolean isReceiveDone() {
        return m_bReceiveDone;
    }


    /**
     * Installs the button listeners before the panel is added.
     */
    public void addNotify() {
        installListeners();

        super.addNotify();
    }

    /**
     * Removes the button listeners before the panel is removed.
     */
    public void removeNotify() {
        uninstallListeners();

        super.removeNotify();
    }

    private void installListeners() {
        m_SelectBtn.addActionListener(m_SelectAction);
        m_CancelNewRecordCreationBtn.addActionListener(m_CancelNewRecCreationAction);
        m_FinancialPanelBtn.addActionListener(m_FinancialPanelAction);
        m_ClaimBtn.addActionListener(m_ClaimAction);
        m_CancelOrderBtn.addActionListener(m_ClaimCancelAction);
        m_UpdateClaimFieldBtn.addActionListener(m_UpdateAction);
        m_EditBtn.addActionListener(m_EditAction);
        m_ViewBtn.addActionListener(m_ViewAction);
        m_ExitEditBtn.addActionListener(m_ExitEditAction);
        m_DialogSaveButton.addActionListener(m_DialogSaveAction);
        m_CancelUponVendorNotificationBtn.addActionListener(m_CancelUponVendorNotificationAction);
    }

    private void uninstallListeners() {
        m_SelectBtn.removeActionListener(m_SelectAction);
        m_CancelNewRecordCreationBtn.removeActionListener(m_CancelNewRecCreationAction);
        m_FinancialPanelBtn.removeActionListener(m_FinancialPanelAction);
        m_ClaimBtn.removeActionListener(m_ClaimAction);
        m_CancelOrderBtn.removeActionListener(m_ClaimCancelAction);
        m_UpdateClaimFieldBtn.removeActionListener(m_UpdateAction);
        m_EditBtn.removeActionListener(m_EditAction);
        m_ViewBtn.removeActionListener(m_ViewAction);
        m_ExitEditBtn.removeActionListener(m_ExitEditAction);
        m_DialogSaveButton.removeActionListener(m_DialogSaveAction);
        m_CancelUponVendorNotificationBtn.removeActionListener(m_CancelUponVendorNotificationAction);
    }

    /**
     * Return the enumerated name of the panel
     */
    public Name getTabName() {
        return m_TabName;
    }

    /**
     * Sets the tab name.
     */
    public void setTabName(Name tabName) {
        m_TabName = tabName;
    }

    /**
     * Refreshes undo/redo and shows any messages stored for an order record.
     */
    public boolean enter() {
        refreshUndoRedo();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                WorkRec rec = getRecord();
                if (rec != null
                        && rec.getRecordType() == RecordType.ORDER) {
                    String recnum = rec.getRecordType().toString()
                            + Integer.toString(rec.getRecordNumber());
                    Hashtable ht = milstdprotocol.getMessages(recnum);
                    System.out.println("Show messages.");
                    String status = (String) ht.get("status");
                    if (status == null || !status.equals("ok")) {
                        return;
                    }
                    Vector msgVector = (Vector) ht.get("messages");
                    if (msgVector == null) {
                        return;
                    }

                    milmsgbox msgBox = new milmsgbox("Order Record Message Box",
                            milmsgbox.WARNING_DIALOG);
                    JPanel msgPanel = new JPanel();
                    msgPanel.setLayout(new GridLayout(0, 1));
                    int vSize = msgVector.size();
                    int lines = vSize * 2 - 1;
                    for (int i = 0; i < vSize; i++) {
                        String msg = (String) msgVector.elementAt(i);
                        // wrap long messages at the last space before column 142
                        while (msg.length() > 142) {
                            int j = msg.lastIndexOf(' ', 142);
                            if (j == -1)
                                j = 142;
                            msgPanel.add(new JLabel(msg.substring(0, j)));
                            msg = msg.substring(j + 1);
                            lines++;
                        }
                        msgPanel.add(new JLabel(msg));
                        if (i != msgVector.size() - 1)
                            msgPanel.add(new JLabel(""));
                    }
                    int winHeight = 25 * lines;
                    JScrollPane scrollPane = new JScrollPane(msgPanel,
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                    winHeight = winHeight < 100 ? 100 : winHeight;
                    winHeight = winHeight > 480 ? 480 : winHeight;
                    scrollPane.setPreferredSize((new Dimension(450, winHeight)));

                    msgBox.addObjElement(scrollPane);
                    ((Integer) msgBox.showDialog(getTopLevelFrame())).intValue();
                }
            }
        });

        return true;
    }

    public boolean exit() {
        stopEditing();

        WorkRec rec = getRecord();
        if (rec != null && rec.hasBeenChanged()) {
            if (RecordUtils.verifyRecord(rec, this, true)) {
                restoreSavedUser();
                return true;
            } else {
                if (TimedOut.sessionHasTimedOut()) {
                    setRecord((WorkRec) null);
                    restoreSavedUser();
                    return true;
                }
                return false;
            }
        }

        restoreSavedUser();
        return true;
    }

    /**
     * Updates the status bar with the record name, mode and status.
     * @param bForce passed on to the superclass
     * @param bClear passed on to the superclass
     * @return boolean - false if the superclass did not update the status bar,
     * true otherwise.
     */
    public boolean updateStatusBar(boolean bForce, boolean bClear) {
        if (!super.updateStatusBar(bForce, bClear)) {
            return false;
        }
        statusbar statusBar = statusbar.getStatusBar(this);
        WorkRec rec = getRecord();

        statusBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(SierraColor.TABBED_PANEL_BORDER, 1), statusBar.getDefaultBorder()));
        if (rec == null) {
            statusBar.setResultsTray(getModeName(getMode(), m_nState));
        } else {
            statusBar.setStateTray(null);
            if (RecordUtils.isNewRecord(rec)) {
                if (m_titleDisplay != null)
                    m_titleDisplay.setVisible(false);
                statusBar.setMessageTray(m_String.format("New %0 Record", rec.getRecordType().getDisplay()));
            } else {
                if (m_titleDisplay != null)
                    m_titleDisplay.setVisible(true);
                String message = " ";
                if (rec.getRecordType() == RecordType.ITEM) {
                    Hashtable ht = milstdprotocol.getHoldStatus(rec.getRecordID());
                    if (ht != null) {
                        message = (String) ht.get("holdstatus");
                        if (message != null) {
                            int index = -1;
                            // replace each \u0001 separator with a line break
                            while ((index = message.indexOf(1)) > -1) {
                                message = message.substring(0, index) + "\n" + message.substring(index + 1);
                            }
                        }

                    }
                }
                if (rec.getRecordType() != RecordType.FUND &&
                        rec.getRecordType() != RecordType.VENDOR &&
                        rec.getRecordType() != RecordType.CONTACT) {
                    statusBar.setMessageTray(rec.getRecordID().getName() + "  " + message);
                }

                if (rec.getRecordType() == RecordType.ITEM) {
                    ((ProTitleDisplay) m_titleDisplay).setDisplayLabel(message);
                } else {
                    ((ProTitleDisplay) m_titleDisplay).setDisplayLabel("");

                }

            }
            RecordStatus.Type statusType = rec.getStatusType();
            if (statusType == RecordStatus.OK || statusType == RecordStatus.OK_BUSIED) {
                statusBar.setResultsTray(getModeName());
            } else {
                String sStatus = m_String.getString(statusType.getPresentationName());
                statusBar.setResultsTray(m_String.format("%0 (%1)", getModeName(getMode(), m_nState), sStatus));
            }

            // If the system is a content repository and the record is suppressed, display a message indicating this
            if (ApplicationContext.Utils.systemIsSymposia()) {
                boolean sup = false;
                sup = milstdprotocol.symposia_util_is_suppressed(rec.getRecordID());
                if (sup) {
                    milstring ms = milstring.getInstance();
                    String msg = ms.getString("Suppressed");
                    statusBar.setMessageTray(msg, new Color(0xff, 0, 0));
                } else
                    statusBar.setMessageTray("");
            }
        }

        return true;
    }


    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("overwrite")) {
            if (isShowing()) {
                statusbar statusBar = statusbar.getStatusBar(this);
                WorkRec rec = getRecord();
                if (rec != null) {
                    RecordStatus.Type statusType = rec.getStatusType();
                    if (statusType == RecordStatus.OK || statusType == RecordStatus.OK_BUSIED) {
                        statusBar.setResultsTray(getModeName());
                    }
                }
            }
        }
    }

    /**
     * Returns the name of the current mode.
     */
    public String getModeName() {
        int mode = getMode();

        String sMode = getModeName(mode, m_nState);

        if (mode != 1 && !(mode == 0 && m_nState == 0)) {
            String insOvr = m_EditRecPanel.isOverwriting() ? m_String.getString("OVR") : m_String.getString("INS");
            return m_String.format("%0 (%1)", sMode, insOvr);
        }

        return sMode;
    }

    private static String getModeName(int mode, int state) {

        switch (mode) {

            case 0:
                return state == 0 ? m_String.getString("View-Only Mode") : m_String.getString("Edit Mode");

            case 1:
                return m_String.getString("View-Only Mode");

            case 2:
                return m_String.getString("Edit Mode");

            case 3:
                return m_String.getString("Record Creation Mode");

            default:
                return "";
        }
    }

    public static Vector<String> getMenuOrder() {
        Vector<String> v = new Vector<String>();
        v.addElement("previous");
        v.addElement("next");
        v.addElement("Undo");
        v.addElement("Redo");
        v.addElement("Separator");
        return v;
    }

    void doClaimFunc(boolean whetherCancelByVendor) {
        WorkRec rec = getRecord();
        if (rec == null)
            return;
        if (rec.isLocked()) {
            doSave();
        } else {
            doEdit();
        }
        if (!whetherCancelByVendor) {
            m_nMode = 4;
        } else {
            m_nMode = 7;
        }
        m_nState = 0;
        m_bFromToolbar = true;
        if (m_EditRecPanel != null)
            m_EditRecPanel.setEditable(false);
        setDispFlds();
        setToolbar();
        setTitle();
    }

    private void setDispFlds() {
        setDispFlds(false);
    }

    private void setDispFlds(boolean alwaysFullDisp) {
        WorkRec rec = getRecord();
        m_bUseBriefDisplay = !alwaysFullDisp && rec != null && RecordUtils.recordExists(rec) && m_nMode == 5
                && m_nState == 0;
        if (m_bUseBriefDisplay) {
            RecordType rectype = rec.getRecordType();
            editoptions opt = editoptions.sharedInstance();
            List specs = new ArrayList();
            specs.addAll(opt.getBriefFixDisplay(rectype));
            specs.addAll(opt.getBriefVarDisplay(rectype));
            m_EditRecPanel.setBriefDisplay(specs);
        } else {
            m_EditRecPanel.setBriefDisplay(null);
            m_EditRecPanel.setMixBriefDisplay(null);
        }
    }

    void doUpdateFunc() {
        WorkRec rec = getRecord();
        if (pwrec.checkEditRectype(rec.getRecordType(), this)) {
            if (RecordUtils.busyRecord(rec)) {
                m_nMode = 2;
                m_nState = 1;
                m_EditRecPanel.setEditable(true);
            } else {
                m_nMode = 0;
                m_nState = 0;
            }
        } else {
            m_nMode = 0;
            m_nState = 0;
        }
        setDispFlds();
        setToolbar();
        setTitle();
    }

    /**
     * Names the save action either "Save and Close" or "Save".
     */
    public void setSaveCloseActionName(boolean bCloseAction) {
        if (bCloseAction) {
            m_SaveAction.putValue("ShortName", "&Save/Close");
            m_SaveAction.putValue("Name", "&Save and Close");
        } else {
            m_SaveAction.putValue("ShortName", "&Save");
            m_SaveAction.putValue("Name", "&Save");
        }
    }

    /**
     * Adds the transfer-attached and link to additional bib actions to the
     *  menu when necessary.
     * @param actionMgr  The action-manager to which to add the
     *   "Transfer attached" and (when applicable) "Link to additional bib
     *   record" actions.
     */
    protected void addTransferAndLinkActions(final iiiactionmanager actionMgr) {
        user theUser = user.getCurrentUser();
        WorkRec workRecord = getRecord();
        boolean isVirtual = workRecord.getRecordID().isVirtual();
        final boolean enable = (((!RecordUtils.isNewRecord(workRecord)) && !isVirtual));
        boolean bCanTransfer = enable
                && theUser.hasAuthorization(10);
        if (bCanTransfer && (workRecord instanceof WorkRec.Parent)) {
            bCanTransfer = theUser.hasAuthorization(270);
        }
        if (bCanTransfer && (workRecord instanceof ItemRecord)) {
            bCanTransfer = ((ItemRecord) workRecord).getVolumeID() == null;
        }
        if ((workRecord instanceof VolumeRecord)) {
            bCanTransfer = false;
        }

        boolean bCanLink = false;
        if (workRecord instanceof ItemRecord) {
            bCanLink = enable
                    && theUser.hasAuthorization(126) &&
                    ((ItemRecord) workRecord).getVolumeID() == null;
        } else if (workRecord instanceof LicenseRecord) {
            bCanLink = enable && theUser.hasAuthorization(230);
        }

        final boolean bIsChild = (workRecord instanceof WorkRec.Child)
                && (!(workRecord instanceof SectionRecord));
        final boolean bIsBib = workRecord.getRecordType() == RecordType.BIB;
        if (!bIsChild && !bIsBib)
            return;

        if (MultiWinOptions.isMultiMode()) {
            List<Action> actionsToAdd1 = new ArrayList<Action>();
            actionsToAdd1.add(new TransferAttachedAction("&Find Bib"));
            iiiframe[] aFrames = ShowRecord.getFrames();
            for (int i = 0; i < aFrames.length; i++) {
                iiipanel panel = aFrames[i].getWorkPanel();
                if (panel instanceof ILSPanel) {
                    WorkRec record = ((ILSPanel) panel).getRecord();
                    if (!record.equals(workRecord)
                            && record.getRecordType() == RecordType.BIB &&
                            (!LinkUtils.containsLink(record, getRecord().getRecordID()))
                            && (!RecordUtils.isNewRecord(record)))
                        actionsToAdd1.add(new TransferAttachedAction(record));
                }
            }
            actionMgr.createSubMenuWithActionsAndEnable(
                    iiiactionmanager.EDIT_MENU, "Tr&ansfer attached",
                    actionsToAdd1, bCanTransfer);

            if (!bIsChild)
                return;

            List<Action> actionsToAdd2 = new ArrayList<Action>();
            if (workRecord instanceof LicenseRecord) {
                actionsToAdd2.add(new LinkToAddtnlBibAction("&Find Resource"));
            } else {
                actionsToAdd2.add(new LinkToAddtnlBibAction("&Find Bib"));
            }
            for (int i = 0; i < aFrames.length; i++) {
                iiipanel panel = aFrames[i].getWorkPanel();
                if (panel instanceof ILSPanel) {
                    WorkRec record = ((ILSPanel) panel).getRecord();
                    if ((record.getRecordType() == RecordType.BIB
                            || record.getRecordType() == RecordType.ERM)
                            && (!LinkUtils.containsLink(record, getRecord().getRecordID()))
                            && (!RecordUtils.isNewRecord(record)))
                        actionsToAdd2.add(new LinkToAddtnlBibAction(record));
                }
            }
            String subMenuName;
            if (workRecord instanceof LicenseRecord) {
                subMenuName = "Link to additional resource record (&3)";
            } else {
                subMenuName = "Link to additional bib record (&3)";
            }
            actionMgr.createSubMenuWithActionsAndEnable(
                    iiiactionmanager.EDIT_MENU, subMenuName, actionsToAdd2,
                    bCanLink);
        } else {
            actionMgr.add(iiiactionmanager.EDIT_MENU, m_TransferAttachedAction, false);
            actionMgr.setEnabled("Transfer attached", bCanTransfer);

            if (bIsChild) {
                if (workRecord instanceof LicenseRecord) {
                    m_LinkToAddtnlBibAction = new LinkToAddtnlBibAction("Link to additional resource record (&3)");
                } else {
                    m_LinkToAddtnlBibAction = new LinkToAddtnlBibAction();
                }
                actionMgr.add(iiiactionmanager.EDIT_MENU,
                        m_LinkToAddtnlBibAction, false);
                actionMgr.setEnabled("Link to additional bib record", bCanLink);
            }
        }
    }

	
	/**
	 * Event Listener for the Queue Mono Label menu item
	 */
	protected class QueueMonoLabelAction extends iiiaction
	{
		protected QueueMonoLabelAction()
		{
			super("QueueLabel", "&Queue Monographic Label to Print");
		}
		
		/**
		* Event handler.
		*
		* @param e ActionEvent.
		*/
		public void actionPerformed(ActionEvent e)
		{
			doQueueMonoLabel();
		}
	}

	//////////////////////////////////////////////////////////////
	// inner class: PublicViewAction
	//
	protected class PublicViewAction extends iiiaction
	{
		/* The port this action represents */
		private int m_nPort;

		protected PublicViewAction()
		{
			this("&Public Display", 80);
		}

		protected PublicViewAction(int nPort)
		{
			this("&Public Display", nPort);
		}

		/* Parses a "port:label" entry */
		protected PublicViewAction(String sViewActn)
		{
			// Parses one "port:label" entry; for example "80:Standard WebOPAC" gives port 80 and
			// the label "Standard WebOPAC". The entry must contain a colon with an integer before
			// it. Otherwise substring or Integer.valueOf throws.
			this(sViewActn.substring(sViewActn.indexOf(':') + 1),
					Integer.valueOf(sViewActn.substring(0, sViewActn.indexOf(':'))).intValue());
		}
	
		protected PublicViewAction(String sLabel, int nPort)
		{
			super("PublicView", sLabel);
			m_nPort = nPort;
		}
	
		/**
		* Event handler.
		*
		* @param e ActionEvent.
		*/
		public void actionPerformed(ActionEvent e)
		{
			PublicView.show(getRecord(), m_nPort);
		}
	}
	
	/**
	 * Improved record acton class.  Provides convenient access to the editor
	 * and the record.
	 */
	public static abstract class RecordAction
		extends iiiaction
	{
		private editrec m_editor;
		
		protected RecordAction(editrec editor, String id, String name)
		{
			super(id, name);
			m_editor = editor;
		}

		protected RecordAction(editrec editor, String id, com.taltalix.resources.MessageKey name)
		{
			super(id, name);
			m_editor = editor;
		}
		
		protected RecordAction(editrec editor, String id, String name, String shortName, String description, String imageName)
		{
			super(id, name, shortName, description, imageName);
			m_editor = editor;
		}
		
		protected final editrec getEditor()
		{
			return m_editor;
		}
		
		protected final WorkRec getRecord()
		{
			return getEditor().getRecord();
		}
		
		/**
		 * Returns null when the editor has no ILS model.
		 */
		protected final WorkRec.Parent getParentRecord()
		{
			ILSModel ilsModel = getEditor().getILSModel();
			return (ilsModel != null) ? ilsModel.getParentRecord() : null;
		}
		
		public abstract boolean isAvailable(WorkRec rec);
		public abstract void updateEnabled();
	}

	/*
		Rebuilds the actions when a record gets linked
	*/
	private class LinkedRecordListener implements recordlistener
	{
		public void recordAction(recordevent e)
		{
			switch( e.getID() )
			{
				// When the additional links panel reports event 41, menus are rebuilt through the
				// manager already registered for this editor. Nothing happens if none is
				// registered.
				case 41:
				{
					if( iiiactionmanager.hasManager(editrec.this)  )
					{
						setupActions(iiiactionmanager.getManager(editrec.this));
					}
					break;
				}
			}
		}
	}
	
	/*
		Construct the action list
	*/
	public void setupActions(iiiactionmanager actionMgr)
	{
		// With no manager nothing is touched, including m_bActionsSetup.
		if (actionMgr == null)
			return;

		actionMgr.enableMenu("Recent Se&arch", false);
		actionMgr.enableMenu("Recent R&ecord", false);

		/*
			Set up the editrecpanel's actions
		*/
		m_EditRecPanel.setupActions(actionMgr);
		// The flag is set as soon as the panel's actions exist, before the editor's own actions
		// are added.
		m_bActionsSetup = true;

		/*
			Add Save button
		*/
		if (m_nState != 0 && m_nMode != 1 && !(m_nState == 1 && m_nMode == 4) &&
				m_EditRecPanel.isEditable() && getRecordType() != RecordType.ILL)
		{
			actionMgr.add(iiiactionmanager.FILE_MENU, m_SaveAction, true);
		}
		// Enablement is set whether or not Save was added above. A new record can be saved only if
		// the user may create that record type; an existing record always can.
		if(RecordUtils.isNewRecord(getRecord()))
		{
			m_SaveAction.setEnabled(pwrec.canCreateRectype(getRecord().getRecordType()));
		}
		else
		{
			m_SaveAction.setEnabled(true);
		}

		/*
			Add cancel button
		*/
		if (m_nState != 0 && m_nMode != 1 && !(m_nState == 1 && m_EditRecPanel.isEditable() && (m_nMode == 2 || m_nMode == 0 || m_nMode == 5)) &&
			m_EditRecPanel.isEditable() && getRecordType() != RecordType.ILL)
        {
			actionMgr.add(iiiactionmanager.FILE_MENU, m_CancelAction, true);
		}

		/*
			Add delete action if supported
		*/
		if (m_DeleteAction != null && m_nState != 0 && m_nMode != 1 && !(m_nState == 1 && m_nMode == 4) && m_bShowDeleteAction && m_DeleteAction.isAvailable(getRecord()))
		{
			RecordType rectype = getRecordType();
			// Delete goes on the toolbar only for patron, vendor and contact records; for other
			// types it is menu-only.
			boolean bShowOnToolbar = (rectype == RecordType.PATRON || rectype == RecordType.VENDOR || rectype == RecordType.CONTACT);
			actionMgr.add(iiiactionmanager.FILE_MENU, m_DeleteAction, bShowOnToolbar);
		}

		/*
			Add print button
		*/
		if (m_PrintActn == null)
		{
			m_PrintActn = new iiiaction("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png")
			{
				public void actionPerformed(ActionEvent ae)
				{
					print();
				}
			};
		}

		RecordID recID = getRecordID();
		// Label actions are offered only for real, non-virtual item records, and never on DCB
		// systems.
		if (recID != null && !m_bIsDCB && !recID.isVirtual() && recID.getRecordType() == RecordType.ITEM)
		{
			// The label action is replaced on every setup, so the Ctrl+L accelerator is reapplied
			// each time.
			m_PrintLabelAction = setPrintLabelAction();
			m_PrintLabelAction.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
			actionMgr.add("&Tools", m_PrintLabelAction);
			

			// Spiffy spine queues and the monographic queue action are alternatives; only one is
			// added.
			if(SpiffySpineUtils.usesSpiffySpine())
			{
				//Spiffy label menu items
				setViewSpiffyLabelQueuesAction();
				actionMgr.add("&Tools", viewSpiffyLabelQueuesAction);
				addQueueSpiffyLabelActions(actionMgr);
			}
			else
			{
				if (m_QueueMonoLabelAction == null)
					m_QueueMonoLabelAction = new QueueMonoLabelAction();
				actionMgr.add("&Tools", m_QueueMonoLabelAction);	
			}
		}

		if (m_bShowPrintActn)
		{
			actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
		}
		else
		{
			// When print is hidden, nothing is added here; only an entry already registered under
			// "PrintTable" is enabled.
			actionMgr.setEnabled("PrintTable", true);
		}

		if (m_bShowClose)
		{
			if (m_closeActn == null)
			{
				m_closeActn = new iiiaction("CloseRecord", "&Close", "Close", "Close", "close_file.png")
				{
					public void actionPerformed(ActionEvent ae)
					{
						doQuit();
					}
				};
			}
		
			m_closeActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
	
			actionMgr.add(iiiactionmanager.FILE_MENU, 
							m_closeActn, 
							true);
			actionMgr.setEnabled("CloseRecord", true);
		}
		
		/*
			Add function menu for order records
		*/
		if (getRecordType() == RecordType.ORDER && (m_nMode == 2 || m_nMode == 4))
        {
            actionMgr.createMenu("&Tools");
			actionMgr.createRadioSubMenu("&Tools", "&Function");
			if( m_UpdateModeActn == null )
			{
				m_UpdateModeActn = new iiiaction("UpdateFunction", "&Update")
				{
					public void actionPerformed( ActionEvent ae )
					{
						doUpdateFunc();
					}
				};
				m_UpdateModeActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true));
			}
			actionMgr.add("&Function", m_UpdateModeActn);
			
			// The Claim item exists only when has_acq_claim is on.
			if (EOFactory.getEOBoolean("has_acq_claim", false))
			{
				if( m_ClaimModeActn == null )
				{				
					m_ClaimModeActn = new iiiaction("ClaimFunction", "C&laim/Cancel")
					{
						public void actionPerformed( ActionEvent ae )
						{
							doClaimFunc( false );
						}
					};        
					m_ClaimModeActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK, true));
				}
				actionMgr.add("&Function", m_ClaimModeActn);
    		}

			if (m_CancelByVendorMode == null)
			{
				m_CancelByVendorMode = new iiiaction("CancelByVendor", "Cancel &By Vendor")
				{
					public void actionPerformed(ActionEvent ae)
					{
						doClaimFunc(true);
					}
				};
				m_CancelByVendorMode.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK, true));
			}
			actionMgr.add("&Function", m_CancelByVendorMode);

			// For the same reason, it can be selected only under that same check.
			if( m_nMode == 4 && EOFactory.getEOBoolean("has_acq_claim", false ) )
				actionMgr.setSelectedMenuItem("&Function", "ClaimFunction");
			else if (m_nMode == 7)
				actionMgr.setSelectedMenuItem("&Function", "CancelByVendor");
			else
				actionMgr.setSelectedMenuItem("&Function", "UpdateFunction");
		}	

		/*
			Add Undo and Redo
		*/
		if (m_nMode != 1)
		{
			if (m_UndoActn == null)
			{
				m_UndoActn = new iiiaction("Undo", "U&ndo", "Undo", "Undo", "undo.png")
				{
					public void actionPerformed( ActionEvent ae )
					{
						doUndo();
					}
				};
				m_UndoActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
			}
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_UndoActn, false);
			// Undo and Redo start disabled after every rebuild, even when the actions already
			// existed.
			m_UndoActn.setEnabled( false );

			if (m_RedoActn == null)
			{
				m_RedoActn = new iiiaction("Redo", "&Redo", "Redo", "Redo", "redo.png")
				{
					public void actionPerformed( ActionEvent ae )
					{
						doRedo();
					}
				};
				m_RedoActn.putValue(iiiaction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
			}
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_RedoActn, false);
			m_RedoActn.setEnabled( false );
			
			if (getRecordType() == RecordType.AUTHORITY)
			{
				// The authority type submenu is created and then filled by
				// createChangeAuthTypeMenu.
				m_ChangeAuthTypeMenu = actionMgr.createAndGetSubMenu(iiiactionmanager.EDIT_MENU, "C&hange Authority Type");
				createChangeAuthTypeMenu();
			}
		}

		/*
			View Fund Action
		*/
		if( EOFactory.getEOBoolean("has_funds", false) )
		{
			if (m_ViewFundActn == null)
			{
				m_ViewFundActn = new iiiaction("Fund", "&Fund", "Fund", "View Fund Information", "view_detail.png") 
				{
					public void actionPerformed( ActionEvent ae )
					{
						doViewFund( null );
					}
				};
			}
		}

		/*
			View Vendor Action
		*/
		if (m_ViewVendorActn == null)
		{
			m_ViewVendorActn = new iiiaction("ViewVendor", "Vendo&r", "Vendor", "View Vendor Information", "view_detail.png") 
			{
				public void actionPerformed( ActionEvent ae )
				{
					doViewVendor();
				}
			};
		}

		/*
			Verify Headings Action
		*/
		if (EOFactory.getEOBoolean("has_cat", true) && 
			(getRecordType() == RecordType.BIB || getRecordType() == RecordType.AUTHORITY) &&
			m_Wizard == null)
		{
			actionMgr.add(
				"&Tools",
				m_VerifyHeadingsAction,
				!m_ILSModel.getPolicy().isHideToolBarAction(getRecordType(), "verifyHeadings"));
		}


		/*
			EO: mil_export_rec
		*/
		if( EOFactory.getEOBoolean("mil_export_rec", false) && 
			( getRecordType() == RecordType.BIB ||
			getRecordType() == RecordType.AUTHORITY ||
			getRecord() instanceof WorkRec.Child &&
			( m_ILSModel.getParentRectype() == RecordType.BIB || m_ILSModel.getParentRectype() == RecordType.AUTHORITY ) ) )
		{
			actionMgr.add( "&Tools", m_ExportRecordAction, true );
			
			if(AppContext.isWebSkin())
				actionMgr.add( "&Tools", m_DownloadExportedRecordsAction, true );

			// Export needs authorization 273 and a record that has already been saved. Download
			// exists only in the web skin, and is enabled only once some record has been exported.
			if ( user.getCurrentUser().hasAuthorization(273) && !RecordUtils.isNewRecord(getRecord()))
			{
				m_ExportRecordAction.setEnabled(true);
				
				if(AppContext.isWebSkin())
					m_DownloadExportedRecordsAction.setEnabled( ExportRecord.getInstance(this).isAnyRecordExported() );
			}
			else
			{
				m_ExportRecordAction.setEnabled(false);
				
				if(AppContext.isWebSkin())
					m_DownloadExportedRecordsAction.setEnabled(false);
			}
		}

		if( getRecordType() == RecordType.SECTION && m_ViewRoomCalendarAction != null )
		{
			actionMgr.add(iiiactionmanager.GO_MENU, m_ViewRoomCalendarAction, true); 
		}

		/*
			Verification codes
		*/
		if ( (getRecordType() == RecordType.BIB || getRecordType() == RecordType.AUTHORITY) &&
			EOFactory.getEOBoolean("has_cat", true) )
		{
			actionMgr.add("&Tools", m_VerificationcodesAction);

			if( getRecordType() == RecordType.BIB )
			{
				WorkRec rec = getRecord();
				Object remote_mode = rec.getDocument().getProperty("remote_mode");

				// A missing remote_mode counts as off. A missing update_type leaves Update
				// Holdings disabled.
				if (remote_mode != null && (Boolean) remote_mode)
				{
					actionMgr.add("&Tools", m_UpdateHoldingsAction);
					Object update_hold_value = rec.getDocument().getProperty("update_type");
					if (update_hold_value == null)
						m_UpdateHoldingsAction.setEnabled(false);
					else
						m_UpdateHoldingsAction.setEnabled((Boolean) update_hold_value);
				}
			}
		}


		/*
			Update Cataloging Date for Bib
		*/
		if( getRecordType() == RecordType.BIB )
		{
			if (m_nState != 0 && m_nMode != 1 && !(m_nState == 1 && m_nMode == 4) &&
					m_EditRecPanel.isEditable())
				actionMgr.add(iiiactionmanager.EDIT_MENU, m_UpdateCatdateAction, false);

			// This is a comma-separated list of "port:label" entries. An empty value gives no
			// tokens and no Public View action. One entry gives a single View menu item under the
			// default label. Two or more, such as "80:Standard WebOPAC,2082:Staff", give a "Public
			// View" submenu with one item per entry.
			String sDispPorts = EOFactory.getEOString("pub_disp_ports", "80:Standard WebOPAC");
			StringTokenizer st = new StringTokenizer(sDispPorts, ",");
			int nTokens = st.countTokens();
			if (nTokens == 0)
			{
				m_PublicViewAction = null;
			}
			else if (nTokens == 1)
			{
				String sViewActn = st.nextToken();
				m_PublicViewAction = new PublicViewAction(
					Integer.valueOf(sViewActn.substring(0, sViewActn.indexOf(':'))).intValue());
				actionMgr.add(iiiactionmanager.VIEW_MENU, m_PublicViewAction, false);
			}
			else
			{
				List<Action> actionsToAdd = new ArrayList<Action>();
				while (st.hasMoreTokens())
				{
					// m_PublicViewAction is reassigned on each pass, so afterwards it holds only
					// the last entry's action.
					m_PublicViewAction = new PublicViewAction(st.nextToken());
					actionsToAdd.add(m_PublicViewAction);
				}
				actionMgr.createSubMenuWithActions(iiiactionmanager.VIEW_MENU, "&Public View", actionsToAdd);
			}
			
			// Stats are offered only when field history is off. Both stats and field history need
			// authorization 606.
			if( EOFactory.getEOBoolean("has_trackstats", false) && !EOFactory.getEOBoolean("has_field_history", false) )	
			{
				m_DisplayStatsAction = new DisplayStatsAction();

				actionMgr.add(iiiactionmanager.REPORTS_MENU, m_DisplayStatsAction);
				m_DisplayStatsAction.setEnabled(user.getCurrentUser().hasAuthorization(606));
			}
		}
		/*
			Field history
		*/
		if( m_FieldHistoryAction.isAvailable() && user.getCurrentUser().hasAuthorization(606) )
		{
			if(getRecordType() != RecordType.PATRON)
			{
				actionMgr.add(iiiactionmanager.REPORTS_MENU, m_FieldHistoryAction);
				m_FieldHistoryAction.updateEnabled();
			}
		}	

		RecordType rectype = getRecordType();
		// With no record type, the whole transfer, copy and overlay block is skipped.
		if (rectype != null && RecordType.isStandard(rectype))
		{
			WorkRec workRecord = getRecord();
			boolean isVirtual = workRecord.getRecordID().isVirtual();
			// Actions gated by this stay disabled for new or virtual records.
			boolean enable = (!RecordUtils.isNewRecord(workRecord) && !isVirtual);
	
			addTransferAndLinkActions(actionMgr);
	
			if (workRecord instanceof WorkRec.Child)
			{
				user theUser = user.getCurrentUser();

				if (canImportOrderInfo())
				{
					boolean enableImport = ((workRecord instanceof ItemRecord) && enable);
					if( m_ImportOrderInfoActn == null )
					{
						m_ImportOrderInfoActn = new iiiaction("importOrderInfo", "I&mport Order Information")
						{
							public void actionPerformed( ActionEvent ae )
							{
								doImportOrderInfo();
							}
						};
					}
					actionMgr.add(iiiactionmanager.EDIT_MENU, m_ImportOrderInfoActn, false);
					actionMgr.setEnabled("importOrderInfo", enableImport);
				}
			}
			else
			{
				user theUser = user.getCurrentUser();
				
				// Transfer needs authorization 10 and a saved, non-virtual record. Parent records
				// also need authorization 270.
				boolean bCanTransfer = enable && theUser.hasAuthorization(10);
				if (bCanTransfer && workRecord instanceof WorkRec.Parent)
				{
					bCanTransfer = theUser.hasAuthorization(270);
				}
				actionMgr.setEnabled("Transfer attached", bCanTransfer);
				actionMgr.setEnabled("Link to additional bib record", theUser.hasAuthorization(126));
			}
	
			if (m_bAllowCopy)
			{
				// Copying needs a saved, non-virtual record, permission to create the type, and an
				// ILS model that allows that type.
				boolean canCopy = enable && pwrec.canCreateRectype(rectype) && getILSModel() != null && getILSModel().isAllowCreateRectype(rectype);
				if (m_CopyRecordAction == null)
				{
					m_CopyRecordAction = CopyRecordAction.createAction(this, "&Copy Record");
				}
				
				if (rectype == RecordType.AUTHORITY)
				{
					JMenu menu = actionMgr.createAndGetSubMenu(iiiactionmanager.EDIT_MENU, "&Copy Record");
					// On a repeated setup the submenu comes back already filled, so the authority
					// copy actions are added only while it is empty. This keeps items from being
					// duplicated.
					if (menu.getItemCount() == 0)
					{
						List actions = CopyRecordAction.createAuthorityActions(this);
						for (int i = 0; i < actions.size(); i++)
							menu.add((iiiaction)actions.get(i));
					}
					
					menu.setEnabled(canCopy);
				}
				else
				{
					actionMgr.add(iiiactionmanager.EDIT_MENU, m_CopyRecordAction, false);
					m_CopyRecordAction.setEnabled(canCopy);
				}
			}

			Object remote_mode = workRecord.getDocument().getProperty("remote_mode");
			Object innauth_mode = workRecord.getDocument().getProperty("innauth_mode");
			// The remote and innauth flags are OR'ed together first. The overlay menu then also
			// needs a bib or authority record that is new. A null property counts as false; a
			// non-Boolean value would throw on the cast.
			if ((remote_mode != null && (Boolean) remote_mode || innauth_mode != null && (Boolean) innauth_mode)
					&& (rectype == RecordType.BIB || rectype == RecordType.AUTHORITY)
					&& RecordUtils.isNewRecord(workRecord))
			{
				setupOverlayMenu(actionMgr);
			}
		}

		setupRomanizeMenu(actionMgr);

		//Add saveAsTemplate to the Edit menu
		if (getRecordType() != RecordType.ILL && isEditable())
		{
			actionMgr.add(iiiactionmanager.EDIT_MENU, m_SaveAsTemplateAction, false);
		}

		RecordAction actn = getAssignRunningNumsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add("&Tools", actn, false);

		actn = getPredictRangNumAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add("&Tools", actn, false);

		actn = getLinkItemsToHoldingsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);

		actn = getUnlinkItemFromHoldingsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);
		
		actn = getCreateItemsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		
		actn = getLinkToHoldingsAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);
		
		actn = getLinkItemsToVolumeAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);
		
		actn = getCreateItemsForVolumeAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
		
		actn = getUnlinkItemFromVolumeAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);
		
		actn = getLinkItemToVolumeAction();
		if (actn.isAvailable(getRecord()))
			actionMgr.add(iiiactionmanager.EDIT_MENU, actn, false);

		/*
			EO - has_milcollect - collection agency exclusion
		*/
 		if (rectype == RecordType.PATRON && m_nMode == 2 && EOFactory.getEOBoolean("has_milcollect", false) && user.getCurrentUser().hasAuthorization(700))
		{
			if( m_CollectionAgencyExcludeAction == null )
			{
				m_CollectionAgencyExcludeAction = new iiiaction("ColagencyExclusion", "Collection &Agency Exclusion", "Collection Agency Exclusion", "Collection Agency Exclusion")
				{
					public void actionPerformed( ActionEvent ae )
					{
						toggleColagencyExclusion();
					}
				};
			}
			actionMgr.addCheckbox(iiiactionmanager.EDIT_MENU, m_CollectionAgencyExcludeAction);
			// system_style defaults to "sierra". Any other style reads the exclusion through
			// CollectagencyProtocol by record number; "sierra" reads it through the collection
			// agency manager by record key.
			if(!EOFactory.getEOString("system_style", "sierra").equals("sierra"))
				m_bIsExcluded = CollectagencyProtocol.isPatronExcluded(getRecordID().getRecordNumber());
			else
			{
				RecordKey patronKey = new RecordKey(getRecordID().toString());
				m_bIsExcluded = user.getCollectionAgencyManager().isExcludedByPatronsToExcludeTable(patronKey);
				System.out.println("  m_bIsExcluded = " + m_bIsExcluded);
			}
			
			// The checkbox mirrors the exclusion state just read.
			actionMgr.setSelectedMenuItem("ColagencyExclusion", m_bIsExcluded);
		}

		m_AdditionalLinksPanel = m_EditRecPanel.getAdditionalLinksPanel();
		if (m_AdditionalLinksPanel != null)
		{
			// setupActions runs again whenever the link event fires. The previous listener is
			// removed first, so listeners do not pile up and trigger several rebuilds per event.
			if (m_LinkedRecordlistener != null)
				m_AdditionalLinksPanel.removeRecordListener(m_LinkedRecordlistener);
			
			m_LinkedRecordlistener = new LinkedRecordListener(); 
			m_AdditionalLinksPanel.addRecordListener(m_LinkedRecordlistener);
		}
		
		// Actions from this editor's own ActionManager are added last, after all record-specific
		// ones.
		if (m_actionMgr != null)
			m_actionMgr.setupActions(actionMgr);
		
		enableActions( true );
		
		updateFrameTitle();
	}

    /**
     * Event Listener for the Romanize Create action
     */
    protected class RomanizeCreateAction extends iiiaction
    {

        protected RomanizeCreateAction(String menuName)
        {
            super("milRomanizeCreate", menuName);
        }

        public void actionPerformed(ActionEvent e)
        {
            // With no record loaded the romanize actions do nothing.
            WorkRec rec = getRecord();
            if (rec == null) {
            	return;
            }

            MilRomanize.getInstance().romanize(getTopLevelFrame(), rec);
            // Creating romanized fields changes the romanized state, so the enable flags are
            // recomputed right away.
            enableRomanizeActions(true);
        }
    }

    /**
     * Event Listener for the Romanize Flip action
     */
    protected class RomanizeFlipAction extends iiiaction
    {
        protected RomanizeFlipAction()
        {
            super("milRomanizeFlip", "&Flip");
        }

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if (rec == null) {
            	return;
            }

            MilRomanize.getInstance().flip(rec);
        }
    }

    /**
     * Event Listener for the Romanize Delete action
     */
    protected class RomanizeDeleteAction extends iiiaction
    {
        protected RomanizeDeleteAction(String menuName)
        {
            super("milRomanizeDelete", menuName);
        }

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if (rec == null) {
            	return;
            }

            MilRomanize.getInstance().delete(rec);
            enableRomanizeActions(true);
        }
    }

    /**
     * Event listener for the Romanize paired display action
     */
    protected class RomanizePairedDispAction extends iiiaction
    {
        protected RomanizePairedDispAction()
        {
            super("milRomanizePairedDisplay", "&Paired Display");
        }

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = getRecord();
            if (rec == null) {
            	return;
            }

            MilRomanize.getInstance().pair(rec);
            enableRomanizeActions(true);
        }
    }

    private void setupOverlayMenu(iiiactionmanager actionMgr)
    {
        RecordType rectype = getRecordType();

        List<Action> actionsToAdd = new ArrayList<Action>();

        // Automatic
        m_OverlayAutomaticRecordAction = new OverlayAutomaticRecordAction();
        actionsToAdd.add(m_OverlayAutomaticRecordAction);

        // The Automatic overlay is enabled from the Z39.50 record number and suffix stored as
        // document properties. Either property may be absent.
        Document doc = getRecord().getDocument();
        String recnum = (String)doc.getProperty("z39recnum");
        String suffix = (String)doc.getProperty("z39suffix");
        m_OverlayAutomaticRecordAction.setEnabled(milz39.enableAutomatic(recnum, suffix));

        // Find
        if (rectype == RecordType.BIB)
        {
            m_OverlayFindRecordAction = new OverlayFindRecordAction("&Find Bib", "&Overlay");
        }
        else if (rectype == RecordType.AUTHORITY)
        {
            m_OverlayFindRecordAction = new OverlayFindRecordAction("&Find Authority", "&Overlay");
        }
        actionMgr.add("&Overlay", m_OverlayFindRecordAction, true);
        actionMgr.setEnabled(m_OverlayFindRecordAction, pwrec.canEditRectype(rectype));

		// Add all open top-level records to menu.
        if (MultiWinOptions.isMultiMode())
        {
            iiiframe[] aFrames = ShowRecord.getFrames();
            for (int i = 0; i < aFrames.length; i++)
            {
				iiipanel panel = aFrames[i].getWorkPanel();
                if (panel instanceof ILSPanel)
                {
					WorkRec record = ((ILSPanel)panel).getRecord();
					if (record.getRecordType() == rectype && !RecordUtils.isNewRecord(record))
                    {
                        actionsToAdd.add(new OverlaySelectedRecordAction(record, (ILSPanel)panel));
                	}
                }
            }
        }

		// The whole Overlay submenu is enabled only when the user may edit this record type.
		actionMgr.createSubMenuWithActionsAndEnable(iiiactionmanager.EDIT_MENU, "&Overlay", actionsToAdd, pwrec.canEditRectype(rectype));
	}

    private void createChangeAuthTypeMenu()
    {
        if (getRecordType() != RecordType.AUTHORITY)
        {
			return;
		}

        // m_ChangeAuthTypeMenu starts out null, so it must be built before this is called for an
        // authority record.
        m_ChangeAuthTypeMenu.removeAll();

        List l = ((AuthorityRecord)getRecord()).getAuthCopyTagsEO();
        int cnt = l.size();
        for (int i = 0; i < cnt; ++i)
        {
			// Each entry's first character is the index tag and the rest is the tag list, so
			// "a100" splits into "a" and "100". Entries must be at least one character long.
			String s = (String)l.get(i);

			String itag = s.substring(0, 1);
			String tags = s.substring(1);

			String lbl = m_indexlabelinfo.tagToSingular(RecordType.AUTHORITY, itag);
			// Index tags with no singular label get no menu item.
			if (lbl == null)
				continue;

            m2btab m2b = ((AuthorityRecord)getRecord()).parseCopyTagsEo(tags);

			// If the tag list does not parse into a table, the action is built from the raw tag
			// string instead.
			if (m2b == null)
            {
                m_ChangeAuthTypeMenu.add(new ChangeAuthTypeAction(lbl, tags));
            }
            else
            {
                m_ChangeAuthTypeMenu.add(new ChangeAuthTypeAction(lbl, m2b));
            }
		}

        m_ChangeAuthTypeMenu.setEnabled(getRecord() != null);
	}

    private void setupRomanizeMenu(iiiactionmanager actionMgr)
    {
        WorkRec rec = getRecord();
        MilRomanize romanizer = MilRomanize.getInstance();
        if (rec == null || !romanizer.canRomanize(rec))
        {
            return;
        }

        // Mode 1 uses 880 linkage fields, mode 2 uses A-Z delimiters.
        int mode = romanizer.getMode();
        // Only modes 1 and 2 build a submenu; any other mode returns before the Flip action or the
        // menu is created. Case 2 ends at its own break, so A-Z mode never gets a Paired Display
        // action.
        switch (mode)
        {
            case 2:
                if (m_RomanizeCreateAction == null)
                    m_RomanizeCreateAction = new RomanizeCreateAction("&Create A-Z");
                if (m_RomanizeDelAction == null)
                    m_RomanizeDelAction = new RomanizeDeleteAction("&Delete A-Z");
                    break;
            case 1:
                if (m_RomanizeCreateAction == null)
                    m_RomanizeCreateAction = new RomanizeCreateAction("&Create 880s");
                if (m_RomanizeDelAction == null)
                    m_RomanizeDelAction = new RomanizeDeleteAction("&Delete 880s");
                if (m_RomanizePairedDispAction == null)
                    m_RomanizePairedDispAction = new RomanizePairedDispAction();
                break;
            default:
                return;
        }

        if (m_RomanizeFlipAction == null)
        {
            m_RomanizeFlipAction = new RomanizeFlipAction();
        }

        List<Action> actionsToAdd = new ArrayList<Action>();
        actionsToAdd.add(m_RomanizeCreateAction);
        actionsToAdd.add(m_RomanizeDelAction);
        actionsToAdd.add(m_RomanizeFlipAction);
        // Paired Display is listed only in 880 mode. An action object left over from an earlier
        // mode 1 setup is not shown in mode 2.
        if (mode == 1)
        {
            if (m_RomanizePairedDispAction == null)
            {
                m_RomanizePairedDispAction = new RomanizePairedDispAction();
            }
            actionsToAdd.add(m_RomanizePairedDispAction);
        }
        actionMgr.createSubMenuWithActions(iiiactionmanager.EDIT_MENU, "Romani&ze", actionsToAdd);
    }

    public void enableRomanizeActions(boolean b)
    {

        // With no record the method returns early, so every romanize action keeps whatever enabled
        // state it had before.
        WorkRec rec = getRecord();
        if (rec == null) {
            return;
        }

        // Create is enabled only while the record is not romanized. Delete, Flip and Paired
        // Display are enabled only while it is. With enable false, all four are disabled.
        boolean romanized = MilRomanize.getInstance().isRomanized(rec);

        if (m_RomanizeCreateAction != null) {
            m_RomanizeCreateAction.setEnabled((b && !romanized));
        }

        if (m_RomanizeDelAction != null) {
            m_RomanizeDelAction.setEnabled((b && romanized));
        }

        if (m_RomanizeFlipAction != null) {
            m_RomanizeFlipAction.setEnabled((b && romanized));
        }

        if (m_RomanizePairedDispAction != null) {
            m_RomanizePairedDispAction.setEnabled((b && romanized));
        }
    }

    private void removeRomanizeAction(iiiactionmanager actionMgr)
    {
        if (actionMgr == null)
        {
            return;
        }

		// Removal runs only when the submenu still holds actions, so calling this twice is
		// harmless.
		if (actionMgr.menuActionsAreNotEmpty("Romani&ze"))
		{
			actionMgr.remove(m_RomanizeCreateAction);
			actionMgr.remove(m_RomanizeDelAction);
			actionMgr.remove(m_RomanizeFlipAction);
			actionMgr.remove(m_RomanizePairedDispAction);
			actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "Romani&ze");
		}
	}

    private void removeOverlayAction(iiiactionmanager actionMgr)
    {
        if (actionMgr == null)
        {
            return;
        }

		if (actionMgr.menuActionsAreNotEmpty("&Overlay"))
        {
			actionMgr.remove(m_OverlayAutomaticRecordAction);
			actionMgr.remove(m_OverlayFindRecordAction);
			actionMgr.removeSubMenu(iiiactionmanager.EDIT_MENU, "&Overlay");
		}
	}

    public void showDialogSaveButton(boolean b)
    {
        m_DialogSaveButton.setVisible(b);
    }

    public void enableActions(boolean enable)
    {
        RecordID recID = getRecordID();
        // Label printing applies only to real item records; a virtual item ID does not count.
        boolean isItem = recID != null && !recID.isVirtual()
            && recID.getRecordType() == RecordType.ITEM;

        if (m_PrintActn != null)
        {
            m_PrintActn.setEnabled(enable && recID != null);
        }

        // (Re)create the print label action for the current record.
        m_PrintLabelAction = setPrintLabelAction();

        if (m_PrintLabelAction != null)
        {
            // Labels are allowed only for an item that has already been saved. The same flag
            // drives the spine label queue actions.
            boolean enableAction = enable && isItem
                && !RecordUtils.isNewRecord(getRecord());

            m_PrintLabelAction.setEnabled(enableAction);

            if (viewSpiffyLabelQueuesAction != null)
            {
                // The view-queues action depends only on whether the shared queues hold labels.
                // The enable argument does not affect it.
                viewSpiffyLabelQueuesAction
                	.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
            }
            if (queueSpiffyLabelActions != null)
            {
                enableQueueSpiffyLabelActions(enableAction);
            }
        }

        if (m_QueueMonoLabelAction != null)
        {
            m_QueueMonoLabelAction.setEnabled(enable && isItem
                && !RecordUtils.isNewRecord(getRecord()));
        }

        enabledViewFund();
        enabledViewVendor();
        enableRomanizeActions(enable);

        // Each record action recomputes its own availability when enabling. When disabling it is
        // forced off. Actions not yet created are skipped.
        if (m_assignRunningNumsActn != null)
        {
            if (enable)
            {
                m_assignRunningNumsActn.updateEnabled();
            }
            else
            {
                m_assignRunningNumsActn.setEnabled(false);
            }
        }

        if (m_predictRangNumActn != null)
        {
            if (enable)
            {
                m_predictRangNumActn.updateEnabled();
            }
            else
            {
                m_predictRangNumActn.setEnabled(false);
            }
        }

        if (m_linkItemsToHoldingActn != null)
        {
            if (enable)
            {
                m_linkItemsToHoldingActn.updateEnabled();
            }
            else
            {
                m_linkItemsToHoldingActn.setEnabled(false);
            }
        }

        if (m_unlinkItemFromHoldingActn != null)
        {
            if (enable)
            {
                m_unlinkItemFromHoldingActn.updateEnabled();
            }
            else
            {
                m_unlinkItemFromHoldingActn.setEnabled(false);
            }
        }

        if (m_createItemsActn != null)
        {
            if (enable) {
                m_createItemsActn.updateEnabled();
            } else {
                m_createItemsActn.setEnabled(false);
            }
        }

        if (m_linkToHoldingsActn != null)
        {
            if (enable) {
                m_linkToHoldingsActn.updateEnabled();
            } else {
                m_linkToHoldingsActn.setEnabled(false);
            }
        }

        if (m_linkItemsToVolumeActn != null)
        {
            if (enable) {
                m_linkItemsToVolumeActn.updateEnabled();
            } else {
                m_linkItemsToVolumeActn.setEnabled(false);
            }
        }

        if (m_createItemsForVolumeActn != null)
        {
            if (enable) {
                m_createItemsForVolumeActn.updateEnabled();
            } else {
                m_createItemsForVolumeActn.setEnabled(false);
            }
        }

        if (m_unlinkItemFromVolumeActn != null)
        {
            if (enable) {
                m_unlinkItemFromVolumeActn.updateEnabled();
            } else {
                m_unlinkItemFromVolumeActn.setEnabled(false);
            }
        }

        if (m_linkItemToVolumeActn != null)
        {
            if (enable) {
                m_linkItemToVolumeActn.updateEnabled();
            } else {
                m_linkItemToVolumeActn.setEnabled(false);
            }
        }

        if (m_actionMgr != null)
        {
            m_actionMgr.enableActions(enable);
        }
    }

    /**
     * Callers must ensure queueSpiffyLabelActions is not null; the loop below dereferences it.
     */
    private void enableQueueSpiffyLabelActions(final boolean enable)
    {
        if (iiiactionmanager.hasManager(this))
        {
            iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
            actionMgr.enableMenu("Q&ueue Spine Labels to Print", enable);
        }

        for (Iterator it=queueSpiffyLabelActions.iterator(); it.hasNext();)
        {
            ((iiiaction)it.next()).setEnabled(enable);
        }
    }

    /**
     * queueSpiffyLabelActions must not be null here.
     */
    private void removeQueueSpiffyLabelActions(iiiactionmanager mgr)
    {
        for (Iterator it=queueSpiffyLabelActions.iterator(); it.hasNext();)
        {
            mgr.remove((iiiaction)it.next());
        }
        mgr.removeSubMenu("&Tools",
                "Q&ueue Spine Labels to Print");
    }

    private void addQueueSpiffyLabelActions(iiiactionmanager actionMgr)
    {
        this.queueSpiffyLabelActions = setQueueSpiffyLabelActions();
        this.viewSpiffyLabelQueuesAction = setViewSpiffyLabelQueuesAction();
        // The view action and the queue submenu are added only when queue actions exist. This
        // editor then listens to the shared queues for label changes.
        if (this.queueSpiffyLabelActions != null)
        {
            actionMgr.add(
                    "&Tools", this.viewSpiffyLabelQueuesAction);

            SpiffySpineLabelQueues.getInstance().addIiiEventListener(this);

            actionMgr.createSubMenu("&Tools",
                    "Q&ueue Spine Labels to Print");

            for (Iterator it=this.queueSpiffyLabelActions.iterator(); it.hasNext();)
            {
                actionMgr.add("Q&ueue Spine Labels to Print", (iiiaction)it.next());
            }
        }
    }

    /**
     * Each of these getters builds its action once per editor and reuses it. enableActions
     * therefore updates the same instance that was registered.
     */
    private RecordAction getAssignRunningNumsAction()
    {
        if (this.m_assignRunningNumsActn == null)
        {
            this.m_assignRunningNumsActn = RunningNumbers.createRecordAction(this);
        }
        return this.m_assignRunningNumsActn;
    }

    private RecordAction getPredictRangNumAction()
    {
        if (this.m_predictRangNumActn == null)
        {
            this.m_predictRangNumActn = PredictRangNumber.createRecordAction(this);
        }
        return this.m_predictRangNumActn;
    }

    private RecordAction getLinkItemsToHoldingsAction()
    {
        if (this.m_linkItemsToHoldingActn == null)
        {
            this.m_linkItemsToHoldingActn = new LinkItemsToHoldingsAction(this);
        }
        return this.m_linkItemsToHoldingActn;
    }

    private RecordAction getUnlinkItemFromHoldingsAction()
    {
        if (this.m_unlinkItemFromHoldingActn == null)
        {
            this.m_unlinkItemFromHoldingActn = new UnlinkItemFromHoldingsAction(this);
        }
        return this.m_unlinkItemFromHoldingActn;
    }

    private RecordAction getCreateItemsAction()
    {
        if (this.m_createItemsActn == null)
        {
            this.m_createItemsActn = new CreateItemsAction(this);
        }
        return this.m_createItemsActn;
    }

    private RecordAction getLinkToHoldingsAction()
    {
        if (this.m_linkToHoldingsActn == null)
        {
            this.m_linkToHoldingsActn = new LinkToHoldings.RecordAction(this);
        }
        return this.m_linkToHoldingsActn;
    }

    private RecordAction getLinkItemsToVolumeAction()
    {
        if (this.m_linkItemsToVolumeActn == null)
        {
            this.m_linkItemsToVolumeActn = new LinkItemsToVolumeAction(this);
        }
        return this.m_linkItemsToVolumeActn;
    }

    private RecordAction getCreateItemsForVolumeAction()
    {
        if (this.m_createItemsForVolumeActn == null)
        {
            this.m_createItemsForVolumeActn = new CreateItemsForVolumeAction(this);
        }
        return this.m_createItemsForVolumeActn;
    }

    private RecordAction getUnlinkItemFromVolumeAction()
    {
        if (this.m_unlinkItemFromVolumeActn == null)
        {
            this.m_unlinkItemFromVolumeActn = new UnlinkItemFromVolumeAction(this);
        }
        return this.m_unlinkItemFromVolumeActn;
    }

    private RecordAction getLinkItemToVolumeAction()
    {
        if (this.m_linkItemToVolumeActn == null)
        {
            this.m_linkItemToVolumeActn = new LinkToVolume.RecordAction(this);
        }
        return this.m_linkItemToVolumeActn;
    }

    private void toggleColagencyExclusion()
    {
        // The flag records that a toggle happened. m_bIsExcluded itself is left unchanged here.
        m_bToggleExclusionState = true;
        if (m_bIsExcluded)
        {
            // Removal finds the field by its localized text prefix, not by the stored reference
            // from an earlier insert.
            VarField colagencyField = getColagencyExclusionField();
            FieldUtils.removeField(colagencyField);
        }
        else
        {
            m_CollectionAgencyExcludeField = FieldUtils.insertField(getRecord(), FieldSpecFactory.getVar('x'));
            FieldUtils.setContent(m_CollectionAgencyExcludeField, m_String.getString("Collection Agency Exclusion"));
        }
    }

    private VarField getColagencyExclusionField()
    {
        List noteFields = FieldUtils.getVarFields(getRecord(), FieldSpecFactory.getVar('x'));
        for (int i = 0; i < noteFields.size(); ++i)
        {
            VarField fld = (VarField)noteFields.get(i);
            // The first x field whose content starts with the localized exclusion text wins. If
            // none matches, null is returned.
            if (fld.getContent().startsWith(m_String.getString("Collection Agency Exclusion")))
                return fld;
        }
        return null;
    }

    public void doViewFund(String fundToBeViewed)
    {
        // The static flag stays true while the fund dialog is open and is cleared after it
        // returns.
        m_bShowVendorOrFundDetails = true;
        String sFund = null;
        // With no fund given, the fund is read from field 12 of the panel's record. A missing
        // field becomes the empty string.
        if (fundToBeViewed == null)
        {
            sFund = FieldUtils.getContent(m_EditRecPanel.getRecord(), "12");
            if (sFund == null)
            {
                sFund = "";
            }
        }
        else
        {
            sFund = fundToBeViewed;
        }
        fundrec fund = new fundrec(sFund);
        // Only one fund or vendor detail panel is held statically, and each call replaces it.
        fundOrVendorDetail = fund.getFundDetailPanel();
        fundOrVendorDetail.setPreferredSize(new Dimension(700, 350));

        JScrollPane scroller = new JScrollPane(fundOrVendorDetail);
        milmsgbox msgBox = new milmsgbox("Fund Information", milmsgbox.PLAIN_DIALOG);
        msgBox.addObjElement(new JLabel(m_String.getString("Fund: ") + sFund));
        msgBox.addObjElement(scroller);
        msgBox.addOptButton("&OK");
        if (m_PrintBtn != null)
        {
            // The print button is shared, so the listener is attached for this dialog and removed
            // afterward. Otherwise repeated calls would attach it more than once.
            m_PrintBtn.addActionListener(m_PrintAction);
            msgBox.addOptButton(m_PrintBtn);
        }
        setPrint(true);
        // Index 0 is OK, the first button added.
        msgBox.setInitFocusButton(0);

        msgBox.showDialog(this);
        if (m_PrintBtn != null)
        {
            m_PrintBtn.removeActionListener(m_PrintAction);
        }
        m_bShowVendorOrFundDetails = false;
    }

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

  /**
   * The static flag stays true while the vendor dialog is open and is reset when it closes.
   */
  void doViewVendor() {
    m_bShowVendorOrFundDetails = true;
    // order records keep the vendor in fixed field 22, others in 42
    String sFixnum = m_EditRecPanel.getRecordType() == RecordType.ORDER ? "22" : "42";
    String sVendor = FieldUtils.getContent(m_EditRecPanel.getRecord(), sFixnum);
    if( sVendor == null ) {
      m_bShowVendorOrFundDetails = false;
      return;
    }
    vendorrec vendor = new vendorrec(sVendor);
    fundOrVendorDetail = vendor.getVendorDetailPanel();
    fundOrVendorDetail.setPreferredSize(new Dimension(700, 350));
    JScrollPane scroller = new JScrollPane(fundOrVendorDetail);
    milmsgbox msgBox = new milmsgbox("Vendor Information", milmsgbox.PLAIN_DIALOG);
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
      milmsgbox mbox = new milmsgbox("Add Items Report", milmsgbox.PLAIN_DIALOG);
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
            elem= fld.getSubfields();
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

	/* --------------------------------------------------public methods */

	public void setLastUpdatedDate() {
		// Rewrites the date after the "Last Updated:" label in the title in place. The title is
		// left as is when there is no title display or no such label.
		if (m_titleDisplay == null)
			return;

		String sTitle = m_titleDisplay.getText();
		String sLastUpdated = m_String.getString("Last Updated:");
		int index = sTitle.indexOf(sLastUpdated);
		if (index > -1) {
			Calendar c = datefield.getDateFromServer();
			MilDenseTimestamp mdt = new MilDenseTimestamp(c);
			envvariables envvar = new envvariables();

			RecordElement elem = FieldUtils.getFixField(getRecord(), FieldSpecFactory.getFix("84"));
			DateFormatter fmt = (DateFormatter) RecordConstants.getFormatter(elem);

			// Whether the time is shown follows the formatter of fixed field 84, not a setting of
			// this editor.
			String datetime = mdt.toIIIFormat(envvar.getDateFmt(), fmt.isShowingTime());
			StringBuffer buf = new StringBuffer(sTitle);
			// Skips the label and the one character after it. For example, with the label at index
			// 10 and 13 characters long, the date starts at index 24.
			index += (sLastUpdated.length() + 1);
			// Overwrites exactly as many characters as the new date has. An old date that was
			// longer leaves its trailing characters in the title.
			buf.replace(index, index + datetime.length(), datetime);
			m_titleDisplay.setText(buf.toString());
		}
	}

	public void showStatus(String s) {
		System.out.println(s);
	}

	public boolean getPrintPOStatus() {
		return m_printPOCheckBox.isSelected();
	}

	public void setPrintPOStatus(boolean bSelected) {
		m_printPOCheckBox.setSelected(bSelected);
	}

	public void setPrint(boolean bValue) {
		m_PrintBtn.setVisible(bValue);
	}

	@Override
	public boolean requestDefaultFocus() {
		requestFocus();
		return true;
	}

	/**
	 * When a wizard is showing it takes the focus and super is never called. Otherwise the panel
	 * gets focus first, and the select button takes it only for an existing ORDER record.
	 */
	@Override
	public void requestFocus() {
		// Ok, this is newrecwizard specific but needs to return without calling
		// 'super'
		if (m_Wizard != null) {
			m_Wizard.requestFocus();
			return;
		}

		if (m_EditRecPanel == null)
			return;

		m_EditRecPanel.requestFocus();

		RecordID recID = getRecordID();
		if (((m_nMode == 8) || (m_nMode == 5 && m_SelectBtn != null))
				&& m_SelectBtn.isVisible() && recID != null && RecordUtils.recordExists(recID)
				&& recID.getRecordType() == RecordType.ORDER)
			m_SelectBtn.requestFocus();
	}

	public void submitForm() {
	}

	/* --------------------------------------------------private methods */

	private boolean validateRecord(WorkRec rec) {
		// Field rules run first. The && chain then stops at the first failed check, so later
		// checks and their dialogs never appear. showDuplicates may replace the edited record, and
		// verifyRecord always runs last.
		if (!validateRecordFields(rec))
			return false;
		return (validateBarcode(rec) && validateISBN(rec) && showDuplicates(rec) && validateIdChecksum(rec)
				&& validateNDXCode(rec) && validateRunningNumbers(rec) && validateNextRangNumber(rec)
				&& validateOrderStatus(rec) && validateVolumeUse(rec)
				&& RecordUtils.verifyRecord(rec, this, true));
	}

	/**
	 * With no mandatory-fields file every record passes. A failed-expression warning is shown
	 * whether or not any tag failed, and it comes before the confirmation.
	 */
	private boolean validateRecordFields(WorkRec rec) {
		boolean bFailedExpr = false;

		Vector vFailedTags = new Vector();
		mandatoryFields mFields = mandatoryFields.getInstance();

		if (!mFields.fileExists())
			return true;

		RecordType rectype = rec.getRecordType();

		if (mFields.isMandatoryRectype(rectype)) {
			String sReqFlds = mFields.getRequiredFieldsForRectype(rectype);
			String sNonReqFlds = mFields.getNonRequiredFieldsForRectype(rectype);

			if (sNonReqFlds != null) {
				// Non-required tags are checked only when present. A missing one is not a failure.
				for (int cnt = 0; cnt < sNonReqFlds.length(); cnt++) {
					char tag = sNonReqFlds.charAt(cnt);
					List vFields = FieldUtils.getVarFields(rec, FieldSpecFactory.getVar(tag));
					if (vFields != null && !vFields.isEmpty()) {
						Iterator i = vFields.iterator();
						while (i.hasNext()) {
							Object vField = i.next();
							if (vField != null) {
								boolean bFieldPass = mFields.isFieldValid(rectype, tag, ((VarField) vField).getContent());
								// A tag is added once per failing occurrence, so repeated fields
								// can list the same name more than once. The expression flag is
								// only read after a field has passed.
								if (!bFieldPass)
									vFailedTags.add(String.valueOf(tag));
								else if (mFields.isInvalidExpression())
									bFailedExpr = true;
							}
						}
					}
				}
			}

			if (sReqFlds != null) {
				for (int cnt = 0; cnt < sReqFlds.length(); cnt++) {
					char tag = sReqFlds.charAt(cnt);
					List vFields = FieldUtils.getVarFields(rec, FieldSpecFactory.getVar(tag));
					if (vFields != null && !vFields.isEmpty()) {
						Iterator i = vFields.iterator();
						while (i.hasNext()) {
							boolean bFieldPass = mFields.isFieldValid(rectype, tag, ((VarField) i.next()).getContent());
							if (!bFieldPass)
								vFailedTags.add(String.valueOf(tag));
							else if (mFields.isInvalidExpression())
								bFailedExpr = true;
						}
					} else {
						// A required tag with no field at all counts as failed.
						vFailedTags.add(String.valueOf(tag));
					}
				}

			}
		}

		if (vFailedTags.isEmpty()) {
			if (bFailedExpr)
				showFailedExpressionWarning();
			return true;
		}

		if (bFailedExpr)
			showFailedExpressionWarning();

		return getConfirmation(rectype, vFailedTags);
	}

	private void showFailedExpressionWarning() {
		milmsgbox msgbox = new milmsgbox("Warning");
		msgbox.addMessage(m_String.getString("There was a problem validating the record -- contact Innovative."));
		msgbox.showDialog(this);
	}

	/**
	 * Button 0 means proceed. Proceeding still needs authorization 608. Without it the user gets a
	 * second notice and the save is refused.
	 */
	private boolean getConfirmation(RecordType rectype, Vector vTags) {
		String sTags = "";
		for (int i = 0; i < vTags.size(); i++) {
			if (i == 0)
				sTags = varflds.getName(rectype, (String) vTags.elementAt(i));
			else
				sTags += ", " + varflds.getName(rectype, (String) vTags.elementAt(i));
		}
		milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.YESORNO_DIALOG);
		msgbox.addMessage(m_String.getString("There is a problem with the following field(s): ") + "  " + sTags + ".  "
				+ m_String.getString("Required fields might be missing, ") + "  "
				+ m_String.getString("or the information provided does not match the expected format.") + "  "
				+ m_String.getString("Are you sure you want to proceed?"));
		msgbox.setInitFocusButton(0);

		Integer result = (Integer) msgbox.showDialog(this);
		if (result.intValue() == 0) {
			if (user.getCurrentUser().getAuthorization(608, this) != null) {
				return true;
			} else {
				msgbox = new milmsgbox("WARNING", milmsgbox.WARNING_DIALOG);
				msgbox.addMessage(m_String.getString("There is a problem with the following field(s): ") + "  " + sTags
						+ ". " + m_String.getString("Required fields might be missing,") + "  "
						+ m_String.getString("or the information provided does not match the expected format."));
				msgbox.setInitFocusButton(0);
				msgbox.showDialog(this);
				return false;
			}
		}
		return false;
	}

	private boolean validateBarcode(WorkRec rec) {
		List invalid = RecordUtils.getInvalidBarcodes(rec);
		loginOptions opts = optionscache.getInstance();
		boolean disableBarcodeValidation = opts.getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION);

		// Invalid barcodes are ignored entirely when DISABLE_BARCODE_VALIDATION is set.
		if (!invalid.isEmpty() && !disableBarcodeValidation) {
			milmsgbox dlg = new milmsgbox("Invalid Barcode(s)", milmsgbox.YESORNO_DIALOG);
			for (Iterator i = invalid.iterator(); i.hasNext();) {
				dlg.addMessage(m_String.format("%0 %1 is invalid.", varflds.getName(rec.getRecordType(), "b"),
						i.next()));
			}
			dlg.addMessage(m_String.getString("Continue?"));
			Integer answer = (Integer) dlg.showDialog(this);
			return (answer.intValue() == 0) ? true : false;
		}
		return true;
	}

	private boolean validateIdChecksum(WorkRec rec) {
		List invalid = RecordUtils.getInvalidIdChecksums(rec);
		if (invalid.isEmpty())
			return true;
		IdChecksum idc = IdChecksum.getInstance();
		milmsgbox dlg = new milmsgbox(idc.getValidationDialogTitle(), milmsgbox.YESORNO_DIALOG);
		for (Iterator i = invalid.iterator(); i.hasNext();) {
			dlg.addMessage(m_String.format(idc.getIsInvalidText(), i.next()));
		}
		dlg.addMessage(m_String.getString("Continue?"));
		Integer answer = (Integer) dlg.showDialog(this);
		return (answer.intValue() == 0) ? true : false;
	}

	private boolean validateISBN(WorkRec rec) {
		if (!(rec instanceof BibRecord))
			return true;
		boolean result = true;
		List invalid = ((BibRecord) rec).getInvalidISBNs();
		if (!invalid.isEmpty()) {
			milmsgbox dlg = new milmsgbox("Invalid ISBN(s)", milmsgbox.YESORNO_DIALOG);
			dlg.addMessage(m_String.getString("ISBN(s) failed check digit validation:"));
			for (Iterator i = invalid.iterator(); i.hasNext();) {
				VarField fld = (VarField) i.next();
				dlg.addMessage(flddisp.clean(fld));
			}
			dlg.addMessage(m_String.getString("Continue?"));
			Integer answer = (Integer) dlg.showDialog(this);
			result = (answer.intValue() == 0) ? true : false;
		}
		return result;
	}

	private boolean validateVolumeUse(WorkRec rec) {

		// Skipped when volume records are unavailable, and for item records in mode 3.
		if (!VolumeRecord.isAvailable())
			return true;

		if (!((rec instanceof BibRecord) || (rec instanceof ItemRecord)))
			return true;
		if (rec instanceof ItemRecord && m_nMode == 3)
			return true;

		boolean displayWarning = false;
		String warning_message = null;

		if (rec instanceof BibRecord) {
			BibRecord bib = (BibRecord) rec;

			// A bib with no volume links never warns. Otherwise each linked item is opened
			// read-only and closed again, and the first one without a volume triggers the warning.
			// Items that cannot be opened are skipped.
			List volume_links = bib.getData().getLinks().getLinksOfType(RecordType.VOLUME);

			if (volume_links.isEmpty())
				return true;

			List item_links = bib.getData().getLinks().getLinksOfType(RecordType.ITEM);

			if (item_links.isEmpty())
				return true;

			for (Iterator iter = item_links.iterator(); iter.hasNext();) {
				RecordLink item = (RecordLink) iter.next();
				ItemRecord irec = (ItemRecord) RecordManager.Utils.openRecord(this, item.getRecordID(), RecordOp.READ);
				if (irec != null) {
					RecordID volume = irec.getVolumeID();
					irec.close();
					if (volume == null) {
						displayWarning = true;
						warning_message = "Some item record(s) linked to this bib are not attached to volumes. Continue?";
						break;
					}
				}

			}
		}
		if (rec instanceof ItemRecord) {
			ItemRecord item = (ItemRecord) rec;
			item.getVolumeID();
			if (item.getVolumeID() != null)
				return true;

			// An item without a volume warns only when its parent bib has at least one volume
			// link.
			BibRecord brec = (BibRecord) RecordManager.Utils.openRecord(this, item.getParentID(), RecordOp.READ);
			if (brec != null) {
				int volume_links = LinkUtils.getLinkCount(brec, RecordType.VOLUME);
				brec.close();
				if (volume_links > 0) {
					warning_message = "This item is not attached to a volume record. Continue?";
					displayWarning = true;
				}
			}
		}

		if (!displayWarning)
			return true;

		milmsgbox dlg = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);
		dlg.addMessage(m_String.getString(warning_message));
		dlg.addMessage(m_String.getString(""));
		Integer answer = (Integer) dlg.showDialog(this);
		return (answer.intValue() == 0) ? true : false;
	}

	private boolean showDuplicates(WorkRec rec) {
		if (!dupcheck.requiresCheck(rec.getRecordType()))
			return true;

		// Only the first field needing a check asks the user. Declining skips checking for all
		// remaining fields.
		boolean first = true;
		List fields = FieldUtils.getVarFields(rec);
		Iterator i = fields.iterator();
		boolean tempRetrievalMode = false;
		if (rec.getDocument().getProperty("remote_mode") != null) {
			tempRetrievalMode = ((Boolean) rec.getDocument().getProperty("remote_mode")).booleanValue();
		}
		while (i.hasNext()) {
			VarField fld = (VarField) i.next();
			// In remote mode every field is checked and bUse is forced on.
			if (tempRetrievalMode) {
				fld.enableDupCheck();
			}
			if (fld.needsDupCheck()) {
				RecordType rectype = fld.getRecordType();
				if (first) {
					first = false;
					if (!promptUserToDupCheck(rectype))
						return true;
				}
				busyCursor();
				boolean bUse = ((getMode() == 3) && ((rectype == RecordType.PATRON) || (rectype == RecordType.BIB)));
				if (tempRetrievalMode) {
					bUse = true;
				}
				final StringBuffer sbStatus = new StringBuffer("");
				WorkRec dup = dupcheck.showDuplicates(fld, this, bUse, sbStatus);
				// Finding a duplicate switches the editor to it, fires event 13 and returns false
				// so the edited record is not saved.
				if (dup != null) {
					setRecord(dup);
					unbusyCursor();
					fireRecordEvent(new recordevent(this, 13, dup));
					return false;
				}

				// A cancelled check also stops the save and marks new-record creation as
				// cancelled. The busy cursor is cleared on every normal path.
				if (sbStatus.toString().equals(dupcheck.DUPCHECK_CANCELLED)) {
					unbusyCursor();
					m_bCancelRecordCreation = true;
					return false;
				} else
					unbusyCursor();
			}
		}
		return true;
	}

	public void fieldInserted(VarField fld) {
		checkForDuplicates(fld);
	}

	public boolean isCancelledNewRecordCreation() {
		return m_bCancelRecordCreation;
	}

	// Function to specifically check for duplicates of selected varfield
	public boolean checkForDuplicates(VarField fld) {
		if (dupcheck.requiresCheck(fld)) {
			busyCursor();
			RecordType rectype = fld.getRecordType();
			boolean bUse = ((getMode() == 3) && ((rectype == RecordType.PATRON) || (rectype == RecordType.BIB)));
			final StringBuffer sbStatus = new StringBuffer("");
			WorkRec dup = dupcheck.showDuplicates(fld, this, bUse, sbStatus);
			if (dup != null) {
				setRecord(dup);
				unbusyCursor();
				fireRecordEvent(new recordevent(this, 13, dup));
				return true;
			} else {

				if (sbStatus.toString().equals(dupcheck.DUPCHECK_CANCELLED)) {
					unbusyCursor();
					m_bCancelRecordCreation = true;
					return false;
				} else
					unbusyCursor();
			}
		}
		return false;
	}

	private boolean validateNDXCode(WorkRec rec) {
		if (rec instanceof VendorRecord) {
			VarField fld = FieldUtils.getVarField(rec, 'c');
			if (fld == null) {
				JOptionPane.showMessageDialog(null, m_String.getString("All vendor records must contain a "
						+ "VENDOR CODE field"), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}

			String vendorcode = fld.getContent();
			// The length check counts trailing blanks, but the space check ignores them. For
			// example, "abc  " passes, "abcd  " fails on length, and "ab c" fails on the space.
			if (vendorcode.length() > 5) {
				JOptionPane.showMessageDialog(null, m_String.getString("Invalid vendor code.\nVendor code cannot"
						+ " exceed 5 characters."), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (!vendorcode.equals(vendorcode.toLowerCase())) {
				JOptionPane.showMessageDialog(null, m_String.getString("Invalid vendor code.\nLetters must be"
						+ " lowercase."), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (vendorcode.replaceAll("\\s+$", "").contains(" ")) {
				JOptionPane.showMessageDialog(null, m_String.getString("Invalid vendor code.\nVendor code"
						+ " cannot have spaces."), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		} else if (rec instanceof ContactRecord) {
			// Contact records only need a code field to exist. Its content is not checked.
			VarField fld = FieldUtils.getVarField(rec, 'c');
			if (fld == null) {
				JOptionPane.showMessageDialog(null, m_String.getString("All contact records must contain a "
						+ "CONTACT CODE field"), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Always returns true. verify runs only for its effect on the record, and only when the action
	 * is enabled.
	 */
	private boolean validateRunningNumbers(WorkRec rec) {
		RecordAction actn = getAssignRunningNumsAction();
		if (actn instanceof RunningNumbers.RecordAction && actn.isEnabled())
			((RunningNumbers.RecordAction) actn).verify(rec);
		return true;
	}

	/**
	 * Always returns true. verify runs only when the action is enabled.
	 */
	private boolean validateNextRangNumber(WorkRec rec) {
		RecordAction actn = getPredictRangNumAction();
		if (actn instanceof PredictRangNumber.RecordAction && actn.isEnabled())
			((PredictRangNumber.RecordAction) actn).verify(rec);
		return true;
	}

	private boolean validateOrderStatus(WorkRec rec) {
		if (rec != null && rec.getRecordType() == RecordType.ORDER) {
			if (RecordUtils.isNewRecord(rec)) {
				// A null status is left unset. Any other status is rewritten, never rejected.
				if (!pwrec.canEditRectype(RecordType.ORDER)) {
					String status = FieldUtils.getContent(rec, "20");
					// non-permitted users can only add orders with status
					// OnOrder (1)
					if (status != null && !status.equals("1"))
						FieldUtils.setContent(rec, "20", "1");
				}
			}
		}

		return true;
	}

	private boolean promptUserToDupCheck(RecordType rectype) {
		// The option holds record type identifiers. A substring match forces the check without
		// asking.
		String forceDupCheck = EOFactory.getEOString("force_dup_check", "");
		if (forceDupCheck.indexOf(rectype.getIdentifier()) > -1) {
			return true;
		}

		milmsgbox dlg = new milmsgbox(m_String.getString("Perform duplicate checking?"), milmsgbox.YESORNO_DIALOG);
		dlg.addMessage(m_String.getString("Perform duplicate checking?"));
		Integer response = (Integer) dlg.showDialog(this);
		return (response.intValue() == 0) ? true : false;

	}

	/**
	 * Create or update the data to the server.
	 * 
	 * @param busystate
	 *            busy state passed on to the record update
	 */
	private boolean updateRecords(RecordBusyState busystate) {
		boolean bTimedOut = TimedOut.sessionHasTimedOut();

		// The exclusion toggle is sent and the flag cleared before any validation, so a save that
		// later fails does not undo it.
		if (m_bToggleExclusionState) {
			if (!EOFactory.getEOString("system_style", "sierra").equals("sierra")) {
				Map result = CollectagencyProtocol.toggleExclusionState(getRecordID().getRecordNumber());
				CollectagencyProtocol.Status status = CollectagencyProtocol.Status
						.parseStatusString((String) result.get("status"));
				String timeOfExclusion = (String) result.get("timeOfExclusion");

				// The server gives the exclusion time in seconds. For example, 1000 becomes new
				// Date(1000000) ms. A negative value leaves the field unchanged.
				if (status == CollectagencyProtocol.Status.OK && Integer.parseInt(timeOfExclusion) > -1) {
					Date d = new Date(Long.parseLong(timeOfExclusion) * 1000);
					FieldUtils.setContent(m_CollectionAgencyExcludeField,
							m_String.format("Collection Agency Exclusion %0", DateUtil.dateToFmtString(d)));
				}
			} else {
				RecordKey patronKey = new RecordKey(getRecordID().toString());
				// True means the patron was added to the exclusion list. The stamp then uses the
				// client clock, not server time.
				boolean patronGotAdded = (user.getCollectionAgencyManager().toggleExclusion(patronKey)) ? true : false;

				if (patronGotAdded) {
					Date now = Calendar.getInstance().getTime(); // client time
					FieldUtils.setContent(m_CollectionAgencyExcludeField,
							m_String.format("Collection Agency Exclusion %0", DateUtil.dateToFmtString(now)));
				}
			}

			m_bToggleExclusionState = false;
		}
		if (m_EditRecPanel == null)
			return bTimedOut;

		WorkRec rec = getRecord();
		if (rec == null)
			return bTimedOut;

		if (rec instanceof SectionRecord) {
			// A room conflict aborts the save before any validation dialog.
			if (MilProgUtil.isRoomConflicting((SectionRecord) rec, this, true, true)) {
				return bTimedOut;
			}
		}

		if (!validateRecord(rec))
			return bTimedOut;

		if (RecordUtils.isNewRecord(rec)) {
			RecordUtils.createRecord(rec, getUpdateHandler());
			// setRecord gets false when the user may not edit the new record.
			if (!pwrec.canEditRecord(rec))
				setRecord(rec, false);
			else
				setRecord(rec);
			return (true);
		}

		if (!RecordUtils.updateRecord(rec, busystate, getUpdateHandler()))
			return bTimedOut;
		else {
			// The Print PO box is cleared only after a successful update of an existing record.
			m_printPOCheckBox.setSelected(false);
			return (true);
		}
	}

	/**
	 * Puts the editor's own components in front of whatever the toolbar already held. The existing
	 * components are kept and re-added after them.
	 */
	private void addEditRecComponents() {
		if (m_vComponents == null)
			return;
		JPanel toolBar = getToolBar();
		Component[] comp = toolBar.getComponents();
		toolBar.removeAll();
		for (int i = 0; i < m_vComponents.size(); i++) {
			EditRecComponent editRecComponent = (EditRecComponent) m_vComponents.elementAt(i);
			toolBar.add(editRecComponent.getComponent());
		}

		for (int i = 0; i < comp.length; i++)
			toolBar.add(comp[i]);
	}


	private void removeEditRecComponents()
	{
		if (m_vComponents == null)
		{
			return;
		}

		for (int i = 0; i < m_vComponents.size(); i++)
		{
			EditRecComponent editRecComponent = (EditRecComponent)m_vComponents.elementAt(i);
			m_Toolbar.remove(editRecComponent.getComponent());
		}
	}

	private void setEditRecComponentsRecord(WorkRec rec)
	{
		if (m_vComponents == null)
		{
			return;
		}

		for (int i = 0; i < m_vComponents.size(); i++)
		{
			EditRecComponent editRecComponent = (EditRecComponent)m_vComponents.elementAt(i);
			editRecComponent.setRecord(rec);
		}
	}

	private void setEditRecComponentsVisible(boolean bVisible)
	{
		if (m_vComponents == null)
		{
			return;
		}

		for (int i = 0; i < m_vComponents.size(); i++)
		{
			EditRecComponent editRecComponent = (EditRecComponent)m_vComponents.elementAt(i);
			editRecComponent.setVisible(bVisible);
		}
	}

	private void setEditRecComponentsEnabled(boolean bEnabled)
	{
		if (m_vComponents == null)
		{
			return;
		}

		for (int i = 0; i < m_vComponents.size(); i++)
		{
			EditRecComponent editRecComponent = (EditRecComponent)m_vComponents.elementAt(i);
			editRecComponent.setEnabled(bEnabled);
		}
	}

	public void setEditRecComponents(Vector vComponents)
	{
		// Old components come off the toolbar before the vector is replaced; afterwards they can
		// no longer be reached.
		removeEditRecComponents();
		m_vComponents = vComponents;
		addEditRecComponents();
	}

	// this edit rec always calls with busystate
	private boolean updateRecords()
	{
		if (m_nMode != 2 && m_bUnbusyUponQuit)
		{
			return updateRecords(m_Busystate);
		}
		else
		{
			return updateRecords(RecordBusyState.LEAVEBUSY);
		}
	}

	public void setAllowCopy(boolean bAllowCopy)
	{
		m_bAllowCopy = bAllowCopy;
	}

	public void setShowCloseOnToolBar(boolean bShowClose)
	{
		m_bShowClose = bShowClose;
	}

	public void setShowDeleteAction(boolean b)
	{
		m_bShowDeleteAction = b;
	}

	public void setShowPrint(boolean bShowPrint)
	{
		m_bShowPrint = bShowPrint;
	}

	public void setDoSuggestion(boolean bDoSuggestion)
	{
		m_bDoSuggestion = bDoSuggestion;
	}

	public void setShowQuit(boolean bShowQuit)
	{
		m_bShowQuit = bShowQuit;
	}

	public void setShowSelectBtn(boolean bShowSelectBtn)
	{
		m_bShowSelectBtn = bShowSelectBtn;
		RecordID recID = getRecordID();
		// Visibility is applied at once only for an existing record; otherwise the flag is just
		// stored. The cancel button is shown only when both flags allow it.
		if (m_SelectBtn != null && recID != null && RecordUtils.recordExists(recID))
		{
			m_SelectBtn.setVisible(m_bShowSelectBtn);
			setToolbarOptionVisible(m_CancelNewRecordCreationBtn, m_bShowCancelNewRecordCreationBtn && m_bShowSelectBtn);
		}
	}

	public void setShowViewFund(boolean bShowViewFund)
	{
		m_bShowViewFund = bShowViewFund;
		enabledViewFund();
	}

	public void setShowViewVendor(boolean bShowViewVendor)
	{
		m_bShowViewVendor = bShowViewVendor;
		enabledViewVendor();
	}

	public void setShowUndoRedo(boolean bShowUndoRedo)
	{
		m_bShowUndoRedo = bShowUndoRedo;
	}

	public void setViewPatronBtnVisible(boolean bViewPatronBtnVisible)
	{
		if (isViewPatronBtnVisible() != bViewPatronBtnVisible)
		{
			m_bViewPatronBtnVisible = bViewPatronBtnVisible;
		}
	}

	public boolean isViewPatronBtnVisible()
	{
		return m_bViewPatronBtnVisible;
	}

	public void setShowTitle(boolean bShowTitle)
	{
		m_bShowTitle = bShowTitle;
		// Fund records never show a title, whatever is passed in.
		if (getRecordType() == RecordType.FUND)
		{
			m_bShowTitle = false;
		}

		// Without a panel, the flag is only stored for later.
		if (m_EditRecPanel == null)
		{
			return;
		}
		
		m_EditRecPanel.setShowTitle(m_bShowTitle);
	}

	public void setShowPanelTitle(boolean bShowPanelTitle)
	{
		m_bShowPanelTitle = bShowPanelTitle;
	}

	public void setShowToolbar(boolean bShowToolbar)
	{
		m_bShowToolbar = bShowToolbar;
	}

	public void setRecordReplaced(boolean bIsRecordReplaced)
	{
		m_bRecordReplaced = bIsRecordReplaced;
	}

	public boolean isRecordReplaced()
	{
		return m_bRecordReplaced;
	}

	public void setUseNewrecDefaults(boolean b)
	{
		m_bNewrecDefaults = b;
	}

	public void createNewRecord(String sRectype)
	{
		createNewRecord(RecordType.getRecordType(sRectype));
	}

	public void createNewRecord(RecordType rectype)
	{
		createNewRecord(rectype, null);
	}

	public void createNewRecord(RecordType rectype, WorkRec baseRecord)
	{
		ILSModel ilsModel = new ILSModel();
		ilsModel.enableOnFly(isOnFly());
		createNewRecord(new NewRecordModel(rectype, ilsModel), baseRecord);
	}

	public void createNewRecord(NewRecordModel model)
	{
		TimedOut.setSessionHasTimedOut(false);
		createNewRecord(model, null);
	}

	public void createNewRecord(final NewRecordModel model, WorkRec baseRecord)
	{
		m_NewRecordModel = model;
		WorkRec rec = null;
		if (m_NewRecordModel != null)
		{
			RecordType rectype = m_NewRecordModel.getRecordType();
			rec = WorkRec.getRecord(this, rectype);		
			// the NDX edit recs do not need copy lists
			if (rectype != RecordType.FUND
				&& rectype != RecordType.VENDOR
				&& rectype != RecordType.CONTACT
				&& m_CopyListTab.get(rectype) == null)
			{
				getCopyLists();
			}
		}
		
        if (m_NewRecordModel != null && m_NewRecordModel.getRecordType() == RecordType.ROUTING)
		{
			prepNewRout(rec);
			return;
		}
		
		else if (m_NewRecordModel != null && RecordType.isNDX(m_NewRecordModel.getRecordType()))
		{
			prepNewNdx(rec);
			return;
		}
		
		if (m_NewRecordModel != null &&	m_NewRecordModel.getRecordType() == RecordType.ORDER)
		{
			initializeOrderOptionsPanel();
			m_OrderOptionsWizardPanel.changeSettings();
			// Cancelling the order options form aborts record creation before any wizard is built.
			// Once the form is accepted, the matching "no questions" option is stored so the form
			// is not offered again.
			if (!m_OrderOptionsWizardPanel.getIsOptionSet())
			{
				if (!showOrderOptionsForm())
				{
					return;
				}
				loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
				if (m_bDoSuggestion)
				{
					userOpt.putValue(OptionKey.SUGGESTIONS_NO_NEWREC_QUESTIONS, "true");
				}
				else
				{
					userOpt.putValue(OptionKey.NO_NEWREC_QUESTIONS, "true");
				}
			}
			else
			{
				setPrintPOsFromSettings();
			}
			// copy record info
			m_NavigationFilter.refreshWorkRecInfo(rec);
		}
        
		m_EditRecPanel.setEditable(false);
		// Without a base record the fetched record is only closed, and the wizard builds the
		// record. With one, the new record is shown in the editor and linked below.
		if (baseRecord != null)
		{
			setEditorRecord(rec);
		}
		else
		{
			rec.close();
		}
		setTitle();

		// An existing wizard is reused, so its record type and template stay those of the first
		// call until disposeWizard clears it.
		if (m_Wizard == null)
		{
			m_Wizard = new newrecwizard(m_NewRecordModel.getRecordType(), m_NewRecordModel.getTemplate());
			m_Wizard.setTraverseFields(false);
			m_Wizard.addRecordListener(this);
			m_Wizard.addActionListener(this);
			m_Wizard.addChangeListener(this);
		}

		System.out.println("baserecord = " + baseRecord);
		m_Wizard.setCopyMode(baseRecord != null, baseRecord);
		m_Wizard.setVisible(false);
		m_Wizard.pack();

		setToolbar();
		add(m_Wizard, "North");
		m_EditRecPanel.setEnabled(false);
		setEditRecComponentsEnabled(false);

		m_MilManagerOpt = optionscache.getInstance();
		boolean bUseWizard = m_MilManagerOpt.getBooleanValue(OptionKey.USE_NEWREC_WIZARD);
		setUseWizard(bUseWizard);

		// Evaluated before the wizard is shown. Edit priming via fireQuitAction needs a base
		// record plus either a template or an already complete wizard.
		boolean bTemplateSelected = baseRecord != null
			&& (!m_NewRecordModel.getTemplate().equals("") || m_Wizard.isRecordComplete());
		if (baseRecord != null)
		{
			// With a base record, the new record must be a WorkRec.Child, or this cast throws.
			m_ILSModel.setLinkedRecord((WorkRec.Child)rec);
			m_ILSModel.fireParentStateChanged();
		}

		m_Wizard.setVisible(true);
		if (m_Wizard.isRecordComplete())
		{
			m_EditRecPanel.setAllowSortFields(false);
			// we only want to allow edit priming if we have a linked record or a template
			if (bTemplateSelected)
			{
				m_Wizard.fireQuitAction();
			}
			disposeWizard();

			setToolbar();
			m_EditRecPanel.setEnabled(true);
			setEditRecComponentsEnabled(true);
			m_EditRecPanel.setEditable(true);
			m_EditRecPanel.setVisible(true);
			return;
		}
		m_EditRecPanel.setVisible(true);
		m_Wizard.requestFocus();
	}

	private boolean canImportOrderInfo()
	{
		// The tag needs at least 4 characters: a 1-character group tag, then a 3-character MARC
		// tag, then optional indicators. For example "a852xy" gives "a", "852", "xy". Items must
		// also be among the record types that allow MARC.
		return m_sItemOrderTag.length() >= 4
			&& m_sRecsCanMarc.indexOf(RecordType.ITEM.getIdentifier().charAt(0)) >= 0;
	}

	private boolean insertFieldFromOrder(OrderRecord oRec, int nthPaid, Component parent)
	{
		String grptag = m_sItemOrderTag.substring(0, 1);
		String mtag = m_sItemOrderTag.substring(1, 4);
		String ind = m_sItemOrderTag.substring(4);
		String fund = getImportFundFld(oRec, parent);
		if (fund != null && fund.length() > 0)
		{
			String newFld = oRec.createImportFldData(nthPaid, fund);
			TransferableField tfld = new TransferableField(grptag, mtag, ind, newFld);

			VarField fld = FieldUtils.insertField(getRecord(), tfld);
			if (fld != null)
			{
				FieldUtils.setFieldGroupTag(fld, grptag.charAt(0), true);
			}
			// True once a fund was chosen, even if insertField returned no field. False only when
			// no fund is available.
			return true;
		}
		return false;
	}

	private String getImportFundFld(OrderRecord oRec, Component parent)
	{
		if (!oRec.hasMultiFund())
		{
			return oRec.getFundField().getContent();
		}

		List fundList = oRec.getFundCodeList();
		if (fundList == null)
		{
			return null;
		}
		// The fund list is cast to Vector for the dialog. A negative selection means nothing was
		// picked and yields null.
		milmsgbox d = new milmsgbox("Fund", (java.util.Vector)fundList, 0, 5);
		int selection = ((Integer)d.showDialog(parent)).intValue();
		if (selection >= 0)
		{
			return (String)fundList.get(selection);
		}
		return null;
	}

	// select an order record to import its information from
	void doImportOrderInfo()
	{
		ShowRecord sr = new ShowRecord();
		sr.setAllowBrowse(true);
		sr.getBibPanel().getILSModel().setPrimaryLinkType(RecordType.ORDER);
		sr.getILSModel().setAllowSelectRectype(RecordType.ORDER);
		sr.addRecordListener(this);
		sr.getILSModel().enableSelectSpecific(true);
		sr.getILSModel().setDefaultTab(RecordType.ORDER, tabpanel.PAYMENTS);
		// The bib to browse is the stored parent record if set, otherwise the first bib link of
		// the current record.
		sr.showDialog(this
			, (BibRecord)WorkRec.getRecord(this
			, m_ParentRecord != null ? m_ParentRecord.getRecordID() : LinkUtils.getLink(getRecord(), 0, RecordType.BIB), RecordOp.READ)
			, "Import Order Information");

		// Removed after showDialog returns, so this panel stops receiving record events from the
		// browse.
		sr.removeRecordListener(this);
		sr = null;
	}

	/**
	 * Reads the "copy_list" setting into the static per-type table. Entries are split on ':' and
	 * each has the form "<type letter>=<list>". Tags sit between the first 'F' and the first 'V'
	 * if both are found; otherwise everything after the first character is used. Items are split
	 * on ',' and a range "n1-n2" is expanded. For example "F1-3,12V" yields "01", "02", "03",
	 * "12".
	 */
	private void getCopyLists()
	{
		String sEos = EOFactory.getEO("copy_list", "s", "");
		if (sEos != null)
		{
			iiitok tokens = new iiitok(sEos, ":");
			while (tokens.hasMoreTokens())
			{
				String str = tokens.nextToken();
				if (str.charAt(1) == '=')
				{
					RecordType rectype = RecordType.getRecordType(str.substring(0, 1));
					String sList = str.substring(2);
					String sTokens = "";
					Vector vFixTags = new Vector();
					// the fixed field tags are listed between the 'F' and the 'V' markers
					int nBegin = sList.indexOf("F");
					int nEnd = sList.indexOf("V");
					if (nBegin >= 0 && nEnd > 0)
					{
						sTokens = sList.substring(nBegin + 1, nEnd);
					}
					else
					{
						sTokens = sList.substring(1);
					}
					iiitok toks = new iiitok(sTokens, ",");
					while (toks.hasMoreTokens())
					{
						String fldtag = toks.nextToken();
						if (fldtag.indexOf("-") > 0)
						{
							int n1 = Integer.parseInt(fldtag.substring(0, fldtag.indexOf("-")));
							int n2 = Integer.parseInt(fldtag.substring(fldtag.indexOf("-") + 1));
							String fixtag;
							for (int n = n1; n <= n2; n++)
							{
								if (n < 10)
								{
									fixtag = "0" + n;
								}
								else
								{
									fixtag = "" + n;
								}
								vFixTags.addElement(fixtag);
							}
						}
						else
						{
							// pad single-digit tags with a leading 0
							if (fldtag.length() < 2)
							{
								vFixTags.addElement("0" + fldtag);
							}
							else
							{
								vFixTags.addElement(fldtag);
							}
						}
					}
					m_CopyListTab.put(rectype, vFixTags);
				}
			}

			Vector vOFixTag = (Vector)m_CopyListTab.get(RecordType.ORDER);
			// move fields 05, 02 and 12 to the end of the order copy list
			if (vOFixTag != null
				&& (vOFixTag.contains("05") || vOFixTag.contains("02") || vOFixTag.contains("12")))
			{
				vOFixTag.remove("05");
				vOFixTag.remove("02");
				vOFixTag.remove("12");
				vOFixTag.add("05");
				vOFixTag.add("02");
				vOFixTag.add("12");
			}
		}
	}

	private void disposeWizard()
	{
		if (m_Wizard != null)
		{
			m_Wizard.setVisible(false);
			remove(m_Wizard);
			m_Wizard.removeRecordListener(this);
			m_Wizard.removeActionListener(this);
			m_Wizard.removeChangeListener(this);
			m_Wizard.prepareForGc();
			// Cleared so the next createNewRecord builds a fresh wizard. Listeners are detached
			// first so the old wizard holds no reference to this panel.
			m_Wizard = null;
		}
	}

	private void prepNewNdx(WorkRec rec)
	{
		// add all display tags to the record.
		RecordType rectype = rec.getRecordType();
		charset tags = varflds.getInstance().getDisplayTags(rectype);
		charset.Iterator i = tags.iterator();
		while (i.hasNext())
		{
			FieldUtils.insertField(rec, FieldSpecFactory.getVar(i.next()));
		}

		if (rec instanceof VendorRecord)
		{
			// New vendor records are primed with these fixed values before editing.
			FieldUtils.setContent(rec, 'a', "$$");
			FieldUtils.setContent(rec, 'b', "$$");
			FieldUtils.setContent(rec, "138", "-");
			FieldUtils.setContent(rec, "139", "-");
			FieldUtils.setContent(rec, "140", "-");
			FieldUtils.setContent(rec, "141", "-");
		}

		m_nState = 1;
		setEditorRecord(rec);
		setTitle();
		
		m_EditRecPanel.setEditable(true);
		setToolbar();
		m_EditRecPanel.requestFocus();

		// Runs after the record is in the editor and the toolbar is set.
		ndxRecDoAutomatedEdit(rec, rectype);
	}

	private void prepNewRout(WorkRec rec)
	{

		FieldUtils.insertField(rec, FieldSpecFactory.getVar('i'));
		FieldUtils.insertField(rec, FieldSpecFactory.getVar('n'));
		FieldUtils.insertField(rec, FieldSpecFactory.getVar('s'));

		TransferableField tfld = new TransferableField("a", "$$");
		FieldUtils.insertField(rec, tfld);

		tfld = new TransferableField("j", "0");
		FieldUtils.insertField(rec, tfld);

		tfld = new TransferableField("p", "0");
		FieldUtils.insertField(rec, tfld);

		m_nState = 1;
		setEditorRecord(rec);
		setTitle();
		m_EditRecPanel.setEditable(true);
		setToolbar();
		//deletion not allowed in a ROUT record
		if (m_DeleteAction != null)
		{
			m_DeleteAction.setEnabled(false);
		}
		m_FinancialPanelBtn.setVisible(false);
		m_EditRecPanel.requestFocus();
	}

	public boolean isWizardComplete()
	{
		boolean bIsComplete = false;
		if (m_Wizard == null)
		{
			bIsComplete = true;
		}
		else
		{
			bIsComplete = m_Wizard.isRecordComplete();
		}
		return bIsComplete;
	}

	public boolean isDocChanged()
	{
		WorkRec rec = getRecord();
		if (rec == null)
		{
			// if the editor record is null but the parent record is new, consider the doc changed
			if (m_ILSModel != null)
			{
				rec = m_ILSModel.getParentRecord();
				if (rec != null)
				{
					if (RecordUtils.isNewRecord(rec.getRecordID()))
					{
						return true;
					}
				}
			}
			return false;
		}
		else
		{
			return rec.hasBeenChanged();
		}
	}

	private void setPrintPOsFromSettings()
	{
		initializeOrderOptionsPanel();
		m_printPOCheckBox.setSelected(m_OrderOptionsWizardPanel.getPrintPurchaseOrders());
	}

	private void copyForcurInfo()
	{
		WorkRec rec = getRecord();
		if (rec == null || rec.getRecordType() != RecordType.ORDER)
		{
			return;
		}
		// The currency code comes from the 'x' field of the default record of this type, and "0"
		// is appended. The 'x' field is created on the current record if missing.
		WorkRec srcRec = (WorkRec)m_mDfltRecTab.get(m_NewRecordModel.getRecordType());
		if (srcRec == null)
		{
			return;
		}
		VarField xfld = FieldUtils.getVarField(srcRec, FieldSpecFactory.getVar('x'));
		if (xfld == null)
		{
			return;
		}
		String forcurCode = forcurinfo.getCodeFromForCurVarFld(xfld.getContent());
		if (forcurCode == null)
		{
			return;
		}
		xfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('x'));
		if (xfld == null)
		{
			xfld = FieldUtils.insertField(rec, FieldSpecFactory.getVar('x'));
		}
		FieldUtils.setContent(xfld, forcurCode + "0");
	}

	/** Copy the fixed fields of the default record that are not on the copy list
	 * of this record type onto the current record.
	 */
	private void doCopyList()
	{
		List fixnums = getFixNums();
		if (fixnums == null)
		{
			return;
		}
		WorkRec rec = getRecord();
		WorkRec srcRec = (WorkRec)m_mDfltRecTab.get(m_NewRecordModel.getRecordType());
		if (srcRec == null || srcRec.getRecordType() != m_NewRecordModel.getRecordType())
		{
			return;
		}

		FixField origFld;
		String content;
		FieldSelector.FixFieldSelector selector = FieldSelector.getFixFields();
		selector.setRecord(srcRec);
		while (selector.hasNext())
		{
			FixField fld = (FixField)selector.next();
			fixflds.Entry entry = fld.getEntry();

			if (entry.getTag() == '!')
			{
				continue;
			}
			String sFixnum = entry.getNum();
			if (fixnums.contains(sFixnum))
			{
				continue;
			}
			origFld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix(sFixnum));
			if (origFld == null)
			{
				continue;
			}
			content = fld.getContent();
			// For 02 and 12, the "multi" value is cloned into the current field's multi-field,
			// creating it if absent, before the plain content is compared and set.
			if (content.equals("multi"))
			{
				if (sFixnum.equals("02"))
				{
					MultiField location = FieldUtils.getMultiField(origFld);
					if (location == null)
					{
						location = FieldUtils.createMultiField(origFld);
					}
					location.clone(FieldUtils.getMultiField(fld));
				}
				else if (sFixnum.equals("12"))
				{
					MultiField fund = FieldUtils.getMultiField(origFld);
					if (fund == null)
					{
						fund = FieldUtils.createMultiField(origFld);
					}
					fund.clone(FieldUtils.getMultiField(fld));
				}
			}
			if (!content.equals(origFld.getContent()))
			{
				FieldUtils.setContent(origFld, fld.getContent());
			}
		}
		selector.close();
	}

	private Vector getFixNums()
	{
		return (Vector)m_CopyListTab.get(m_NewRecordModel.getRecordType());
	}

    /**
     * Walks the fields to prompt for and stops early once an edited field is reported as a
     * duplicate. remove() does nothing, so the list is never changed through it.
     */
    private class EditFieldIterator implements varfldpopupeditor.EditFieldIterator {
        private Iterator fldIterator;
        private boolean stopped;

        private EditFieldIterator(List flds) {
            this.fldIterator = flds.iterator();
        }

        public void decorate(varfldpopupeditor v, VarField fld) {
        }

        public void fieldEditCancelled(VarField fld) {
        }

        public void fieldEdited(VarField fld) {
            // A true result from checkForDuplicates makes hasNext() false, which ends the
            // prompting.
            stopped = checkForDuplicates(fld);
        }

        public boolean isCancelledForDup() {
            return isCancelledNewRecordCreation();
        }

        public boolean hasNext() {
            if (stopped) return false;
            return this.fldIterator.hasNext();
        }

        public Object next() {
            return this.fldIterator.next();
        }

        public void remove() {
        }
    }

    /**
     * Keeps one default record per record type in a static map shared by all editors. FUND, VENDOR
     * and CONTACT records get no default.
     */
    void updateDefaultWorkrec() {
        WorkRec rec = getRecord();


            RecordType rectype = rec.getRecordType();

            if ((rectype == RecordType.FUND) || (rectype == RecordType.VENDOR) || (rectype == RecordType.CONTACT))
                return;

            if (m_NewRecordModel == null) {
                ILSModel ilsModel = new ILSModel();
                ilsModel.enableOnFly(isOnFly());
                m_NewRecordModel = new NewRecordModel(rectype, ilsModel);
            }
            RecordType newRectype = m_NewRecordModel.getRecordType();

            // When the cached model is for another type, the record's own type picks the cache
            // entry.
            if (newRectype != rectype)   // the record's own type wins
                newRectype = rectype;

            WorkRec dfltRec =  (WorkRec)m_mDfltRecTab.get(newRectype);
            if (dfltRec == null) {
                System.out.println("^^^^^^Create Default Workrec for " + newRectype);
                dfltRec =  WorkRec.getRecord(this, newRectype);
                m_mDfltRecTab.put(newRectype, dfltRec);
            }
            RecordUtils.copyRecord(rec, dfltRec);
    }

    /**
     * Mode 1 is the suggestion mode and mode 0 the normal one. The panel is rebuilt only when
     * missing or when its mode no longer matches m_bDoSuggestion.
     */
    private void initializeOrderOptionsPanel() {
        int nMode = 0;
        if (m_bDoSuggestion)
            nMode = 1;

        if ((m_OrderOptionsWizardPanel == null) || (m_OrderOptionsWizardPanel.getMode() != nMode))
            m_OrderOptionsWizardPanel = new milorderrecoptions(login.instance().getUsername(), nMode);
    }

    /**
     * Asks the server for today's date. If it cannot be parsed, cal stays null and the order and
     * received dates are left unchanged.
     */
    private void doOrderRecOptions() {
            OrderRecord orec = (OrderRecord)(getRecord());

            //get today's date
            milproto.Request req = new milproto.Request("gettodaysdate");
            Map response = new milproto().sendGet(req);
            Calendar cal = null;
            try {
                cal = datefield.parse((String) response.get("date"));
            } catch (ParseException e) {
                System.err.println("invalid date: " + e);
                e.printStackTrace();
            }

            initializeOrderOptionsPanel();
            m_OrderOptionsWizardPanel.changeSettings();

            if (m_OrderOptionsWizardPanel.getUseTodayAsOrderDate()) {
                if (cal != null)
                    orec.setOrderDate(cal);
            }

            if (m_OrderOptionsWizardPanel.getUseTodayAsRecvDate()) {
                if (cal != null)
                    orec.setReceivedDate(cal);
            }
    }


    /**
     * Only VENDOR and FUND records get an automated edit; any other type does nothing. Event 26
     * reports completion and event 27 reports cancellation.
     */
    public void ndxRecDoAutomatedEdit(final WorkRec rec, RecordType rectype) {
        boolean bDoAutoEdit = false;
        String sFixFlds = "";
        final List varSpecs = new ArrayList(3);

        if (rectype == RecordType.VENDOR) {
            bDoAutoEdit = true;
            sFixFlds = "138";
            varSpecs.add(FieldSpecFactory.getVar('c'));
            varSpecs.add(FieldSpecFactory.getVar('t'));
            varSpecs.add(FieldSpecFactory.getVar('a'));
        }
        else if (rectype == RecordType.FUND) {
            bDoAutoEdit = true;
            sFixFlds = "610";
            varSpecs.add(FieldSpecFactory.getVar("a"));
        }

        if (bDoAutoEdit) {
            final String sfinalFixFlds = sFixFlds;

            Runnable r = new Runnable() {
                public void run() {
                    m_bEditCompleteOk =  editFields(rec, sfinalFixFlds, varSpecs, null);

                    // refresh the editor after the fields were edited
                    editrec.this.revalidate();
                    editrec.this.repaint();

                    if (m_bEditCompleteOk) {
                        System.out.println("fire wizard complete");
                        fireRecordEvent(new recordevent(editrec.this, 26, getRecord()));
                    }
                    else {
                        System.out.println("fire wizard cancel");
                        fireRecordEvent(new recordevent(editrec.this, 27, getRecord()));
                    }
                }
            };

            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Non-null varSpecs win: the fields are looked up in the record and varFields is ignored. When
     * varSpecs is null, varFields is used as given.
     */
    private boolean editFields(WorkRec rec, String sFixFlds, List varSpecs, List varFields) {
        varfldpopupeditor.EditFieldIterator fldIterator = null;
        List vflds = varSpecs != null ? FieldUtils.findFields(rec, varSpecs) : varFields;

        // Bib records use the vendor web service iterator only when the has_vendws option is on.
        if ((rec.getRecordType() == RecordType.BIB) && (EOFactory.getEOBoolean("has_vendws", false))) // create bib
            fldIterator = VendWSSearchable.Utils.createFieldIterator(this, vflds);
        else
            fldIterator = new EditFieldIterator(vflds);

        return m_EditRecPanel.doAutomatedFieldEdit(rec, sFixFlds, fldIterator, this);
    }


    public void genericAutomatedEdit(final WorkRec rec,  String fixstring, final List varSpecs) {
        final String sfinalFixFlds = fixstring;
        
        Runnable r = new Runnable() {
            public void run() {
                m_bEditCompleteOk =  editFields(rec, sfinalFixFlds, varSpecs, null);

                // refresh the editor after the fields were edited
                editrec.this.revalidate();
                editrec.this.repaint();

                if (m_bEditCompleteOk) {
                    System.out.println("fire wizard complete");
                    fireRecordEvent(new recordevent(editrec.this, 26, getRecord()));
                }
                else {
			        System.out.println("fire wizard cancel");
                    fireRecordEvent(new recordevent(editrec.this, 27, getRecord()));
                }
            }
        };

        SwingUtilities.invokeLater(r);
    }


    private static boolean containsTag(List l, char tag) {

        int cnt = l.size();
        for (int i = 0; i < cnt; i++) {
            VarField field = (VarField)l.get(i);
            if (field.getTag() == tag)
                return true;
        }
        return false;
    }

    /**
     * Removes only the first field with the tag and leaves any later ones.
     */
    private static void removeTag(List l, char tag) {

        int cnt = l.size();
        for (int i = 0; i < cnt; i++) {
            VarField field = (VarField)l.get(i);
            if (field.getTag() == tag)
            {
                l.remove(i);
                return;
            }
        }
    }

    public boolean hasTemplateBarcode() {
        return m_bTemplateHasBarcode;
    }

    /**
     * Starts the receive edit from the receive wizard's record. The listener, the wizard and the
     * panel are always cleared at the end, whether or not the edit succeeded.
     */
    public void editReceiveData(boolean bPopupBarcode) {
         m_sReceiveTemplate = m_ReceiveItemWizard.getTemplate();
         ItemRecord irec = (ItemRecord)m_ReceiveItemWizard.getRecord();

         if (m_NewRecordModel == null) {
                ILSModel ilsModel = new ILSModel();
                ilsModel.enableOnFly(isOnFly());
                m_NewRecordModel = new NewRecordModel(m_ReceiveItemWizard.getRecordType(), ilsModel);
         }

         setRecord(irec);

         // Copy lists are kept in a static table shared by all editors, so they are fetched only
         // the first time a record type is seen.
         if (m_CopyListTab.get(m_ReceiveItemWizard.getRecordType()) == null)
             getCopyLists();

         doCopyList();

         String sFixFlds = RecordUtils.getNewCodeFix(irec);
         List varSpecs = TemplateUtils.getPromptVarFields(irec);

         boolean bCopyPrice = false;
         // A copied price goes into field 62, and the fixed-field editor is told about it through
         // bCopyPrice.
         if( m_sCopyEprice != null ) {
             FieldUtils.setContent(irec, "62", m_sCopyEprice);
             bCopyPrice = true;
         }
         // Check if template has a barcode field.
         if(FieldUtils.getVarField(irec, 'b') != null)
             m_bTemplateHasBarcode = true;
         else
             m_bTemplateHasBarcode = false;
         // If we aren't going to prompt for the barcode, drop its prompt.
         if (!bPopupBarcode) {
             // specTmp is reset to null after every non-matching spec, so it is non-null only when
             // the loop broke on the 'b' spec.
             FieldSpec.Var specTmp = null;
             Iterator i = varSpecs.iterator();
             while (i.hasNext()) {
                specTmp = (FieldSpec.Var)i.next();
                if(specTmp.getTag() == 'b')
                    break;
                specTmp = null;
            }
            if (specTmp != null)
                varSpecs.remove(specTmp);
             // In any case, we want to hide the barcode field if necessary.
             FieldUtils.removeFields(irec, 'b');
         }

         // Keep receive date empty.
         FieldUtils.setContent(irec, "79", "");
         // The && means the var fields are not edited when the fixed-field edit fails. The barcode
         // is kept only when both edits succeed.
         if (m_EditRecPanel.editReceiveFixflds(sFixFlds, irec, bCopyPrice) &&
             m_EditRecPanel.editReceiveVarflds(varSpecs, irec))
         {
            // if it has a barcode, save it
            if(hasTemplateBarcode()) {
                VarField vBarCode = FieldUtils.getVarField(irec, 'b');
                if(vBarCode != null)
                    m_sReceiveBarcode = vBarCode.getContent();
            }
            m_bReceiveDone = true;
        }
        else
            m_bReceiveDone = false;

        // Runs on both the success and failure paths, so the default record for the type is
        // refreshed either way.
        updateDefaultWorkrec();

        m_ReceiveItemWizard.removeActionListener(m_ReceivePanel);
        m_ReceiveItemWizard = null;
        m_ReceivePanel = null;
    }

    /**
     * Replaces any receive wizard that is still open. A non-empty template ("PROMPT" included)
     * goes straight to editReceiveData. A null or empty template leaves the wizard waiting for
     * user input.
     */
    public void startAutomatedReceiveEdit(RecCopyTab panel, boolean bPopupBarcode) {
        m_ReceivePanel = panel;

        if (m_ReceiveItemWizard != null) {
            m_ReceiveItemWizard.removeActionListener(m_ReceivePanel);
            m_ReceivePanel.remove(m_ReceiveItemWizard);
            m_ReceiveItemWizard = null;
        }

        // Only a real template name is handed to the wizard. Null, empty or "PROMPT" gives a
        // wizard with no preset template.
        if ((m_sReceiveTemplate != null) && (m_sReceiveTemplate.length() >= 1) && (! m_sReceiveTemplate.equals("PROMPT")))
            m_ReceiveItemWizard = new newrecwizard(RecordType.ITEM, m_sReceiveTemplate);
        else
            m_ReceiveItemWizard = new newrecwizard(RecordType.ITEM);

        m_ReceiveItemWizard.setVisible(false);

        m_ReceiveItemWizard.addActionListener(m_ReceivePanel);
        m_ReceivePanel.add(m_ReceiveItemWizard, BorderLayout.SOUTH);
        m_ReceiveItemWizard.pack();
        m_ReceiveItemWizard.setVisible(true);

        if((m_sReceiveTemplate != null) && (!m_sReceiveTemplate.equals("")))
            editReceiveData(bPopupBarcode);
        else
            m_ReceiveItemWizard.requestFocus();
    }

    /** start the record template wizard */
    public void startAutomatedEdit() {
        m_bTemplateCancelled = false;
        m_nState = 1;
        m_EditRecPanel.setEditable(true);
        final WorkRec rec = getRecord();
        final List lFixFlds;
        final List varFields = new ArrayList();

        // The open wizard's template is stored in the model before the wizard is disposed, because
        // disposing it loses the template.
        if (m_Wizard != null) {
            m_NewRecordModel.setTemplate(m_Wizard.getTemplate()); // for code to save it
            disposeWizard();
        }


        // The prompt list is taken before the default fields are added below, so defaults added
        // afterwards are not prompted for.
        if(rec != null && m_bUseWizard)
        {
            // First get all the prompt varfields.
            varFields.addAll(TemplateUtils.getPromptVarFields(rec));
        }

        if (m_bNewrecDefaults) {
            doCopyList();
            copyForcurInfo();
        }

        // The defaults are added in two passes, first with true and then with false. Keep this
        // order.
        if (m_NewRecordModel != null)
            m_NewRecordModel.addDefaultFields(getRecord(), true);


        if (m_NewRecordModel != null)
            m_NewRecordModel.addDefaultFields(getRecord(), false);

        if (rec instanceof ItemRecord)
            (newitemdata.getInstance()).updateNewItem((ItemRecord) rec);

        if ((m_NewRecordModel != null) && (m_NewRecordModel.getRecordType() == RecordType.ORDER))
            doOrderRecOptions();

        setToolbar();

        m_EditRecPanel.setEnabled(true);
        setEditRecComponentsEnabled( true );

        // Append barcode here in case there are no template fields.
        if (!m_bUseWizard)
            addBarcodeToRecord();

        requestFocus();

        if (isOnFly()) {
            addOnFlyFld();
        }

        // With popups off, the record keeps its defaults and no completion or cancel event is
        // fired.
        if (!m_bShowPopUp) {
            return;
        }

        boolean bEditCompleteOk = true;

        // automatic record population for patron records in circulation mode
        this.recordPopulator = AutomaticRecordPopulator.getInstance();
        // Runs only for patron records in the "milcirc" program mode. On an error the populator is
        // reset and dropped. If the user declines, event 4 is fired and the edit ends here.
        if (this.recordPopulator != null && rec.getRecordType() == RecordType.PATRON && AppContext.getAppContext().getProgramMode().equals("milcirc")) {
	    if (this.recordPopulator.errorExists()) {
		boolean continueEdit = recordPopulator.displayErrorMessage();
                AutomaticRecordPopulator.reset(); 
                this.recordPopulator = null;
		if (continueEdit == false) {
		    fireRecordEvent(new recordevent(this, 4));
		    return; // skip the whole edit process
		}
	    } else {
		recordPopulator.populateRecord(m_bUseWizard);
	    }
        }
        
        if(rec != null && m_bUseWizard)
        {
            // get the prompt fixed fields
            lFixFlds = TemplateUtils.getPromptFixFields(rec);
            Runnable r = new Runnable() {
                public void run() {

                    // An order record prompts for its 'x' field through fixed field 10.
                    if(rec.getRecordType() == RecordType.ORDER &&
                            containsTag(varFields, 'x'))
                    {
                        removeTag(varFields, 'x');
                        // Field 10 stands in for the removed 'x' prompt and is added only once.
                        if(!lFixFlds.contains(Integer.valueOf("10")))
                            lFixFlds.add(Integer.valueOf("10"));
                    }

                    // A vendor record always prompts for 'c' first. The field is inserted when the
                    // record lacks it.
                    if(rec.getRecordType() == RecordType.VENDOR && !containsTag(varFields, 'c'))
                    {
                        VarField v = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('c'));
                        if (v == null) {
                            v = FieldUtils.insertField(rec, FieldSpecFactory.getVar('c'));
                        }
                        //move field to top
                        varFields.add(0,v);
                    }

                     // The populator's own values replace the matching template prompts. It is
                     // reset once they have been removed.
                     if(recordPopulator != null)
                    {
                        //remove wizard prompts
                        recordPopulator.removeTemplateWizardPrompts(varFields, lFixFlds);
                        AutomaticRecordPopulator.reset();
                      }
                    // Auto-assign barcodes.
                    if(isOnFly())
                        removeTag(varFields, 'b');

                    Runnable startDialogs = new Runnable() {
                        public void run()
                        {
                        // The fixed-field numbers are passed as the list's string form. The var
                        // fields are passed directly, since varSpecs is null.
                        m_bEditCompleteOk =  editFields(rec, lFixFlds.toString(), null, varFields);
                        // now that all of the varfields are present in the template, append the
                        // barcode (if we're showing the prompt) to the end of the rec
                        addBarcodeToRecord();

                        // refresh the editor after the fields were edited
                        revalidate();
                        repaint();
                        if (m_bEditCompleteOk) {
                            System.out.println("fire wizard complete");
                            fireRecordEvent(new recordevent(editrec.this, 26, getRecord()));
                        }
                        else {
                            System.out.println("fire wizard cancel");
                            fireRecordEvent(new recordevent(editrec.this, 27, getRecord()));
                        }
                        }
                    };
                 if (AppContext.isWebSkin()) {
                     startDialogs.run();
                 }
                 else
                     startDialogs.run();
                }
            };

            SwingUtilities.invokeLater(r);
        }
        else {
            // The populator is reset even when no wizard runs, so its state does not carry over to
            // the next record.
            if(recordPopulator != null)
            {
                AutomaticRecordPopulator.reset();
            }
        }


    }

    public void setUseWizard(boolean bUseWizard)
    {
        m_bUseWizard = bUseWizard;
    }

    /** fill in the on-the-fly field, if one is set */
    private void addOnFlyFld() {
        int fld = m_nOnFlyFld;
        String val = m_sOnFlyFldValue;

        // While the ILS model is on-the-fly, the created field and value replace any set with
        // setOnFlyFld or setOnFlyFldValue.
        if (m_ILSModel != null && m_ILSModel.isOnFly()) {
            fld = EOFactory.getCreatedOnFlyFld(0);
            val = EOFactory.getCreatedOnFlyVal(0);
        }

        // Writes only when the field number is positive and a value is present. The number is
        // written as its decimal text, so 62 becomes "62".
        if (fld > 0 && val != null) {
            WorkRec rec = getRecord();
            FieldUtils.setContent(rec, String.valueOf(fld), val);
        }
    }

    public void setOnFlyFld(int nOnFlyFld) {
        m_nOnFlyFld = nOnFlyFld;
    }

    public void setOnFlyFldValue(String sOnFlyFldValue) {
        m_sOnFlyFldValue = sOnFlyFldValue;
    }

    public void setRecord(WorkRec rec) {
        setRecord(rec, true);
    }

    public void setRecord(WorkRec rec, boolean bCheckPermissions) {
        setRecord(rec, bCheckPermissions, true);
    }

    public void setRecord(WorkRec rec, boolean bCheckPermissions, boolean bCanEditAlt) {
        boolean bCanEdit = true;

        // A null record marks the editor to release on quit.
        if (rec == null)
            m_bUnbusyUponQuit = true;

        if (rec != null) {
            // Permissions are checked only in mode 2, and catalogued bibs are flagged to the
            // check.
            if (m_nMode == 2 && bCheckPermissions) {
                rec.getRecordType();
                boolean bCatalogued = rec instanceof BibRecord && ((BibRecord) rec).isCatalogued();
                bCanEdit = pwrec.checkEditRecord(rec, this, bCatalogued);
            }

            // records outside the scope are read only
            if (bCanEdit && rec.getStatusType() == RecordStatus.OTHER_SCOPE)
                bCanEdit = false;

            // Headings are switched off in the record's default style, and the view is reset to
            // match.
            if (RecordConstants.isShowHeadings(rec.getDocument().getStyle("default"))) {
                RecordConstants.setShowHeadings(rec.getDocument().getStyle("default"), false);
                m_EditRecPanel.resetView();
            }
        }

        boolean bEditing = false;
        // Editing needs bCanEditAlt, and either mode 2 or 3 with permission or a new record
        // outside mode 1. Even then it happens only when busy() returns true. Only the unlocked
        // path marks the record for release on quit.
        if (bCanEditAlt && rec != null
                && (((m_nMode == 2 || m_nMode == 3) && bCanEdit) || (RecordUtils.isNewRecord(rec) && m_nMode != 1))) {
            if (!rec.isLocked()) {
                if (rec.busy()) {
                    m_bUnbusyUponQuit = true;
                    bEditing = true;
                }
            }
            else if (rec.busy()) {
                bEditing = true;
            }
        }

        if (bEditing) {
            m_nState = 1;
            setEditorRecord(rec);
            m_EditRecPanel.setEditable(true);
        }
        else {
            m_nState = 0;
            setEditorRecord(rec);
            m_EditRecPanel.setEditable(false);
        }

        setDispFlds();
        setEditRecComponentsRecord(rec);
        setToolbar();
        setTitle();
        updatePrintPOStatus();
        updateStatusBar(true);
        enableActions(true);
        m_NavigationFilter.refreshWorkRecInfo(rec);
        m_bOrderCancelled = false;

        if (m_ILSModel != null && rec != null) {
            String label = m_ILSModel.getSelectButtonLabel(rec.getRecordType());
            if (label != null) {
                m_SelectBtn.setText(label);
                m_SelectBtn.setMnemonic(m_String.getMnemonic(label));
            }
            else {
                String s = rec.getRecordType().getTitleDisplay();
                // Only record types whose title starts with "Bib" show the cancel-new-record
                // button.
                if (s.startsWith("Bib"))
                    m_bShowCancelNewRecordCreationBtn = true;
                else
                    m_bShowCancelNewRecordCreationBtn = false;
                computil.changeJButton(m_SelectBtn, "&Use %0 Record", new Object[]{s});
            }
        }
    }

    /** hand the record to the editor and move the undo listener to its document */
    private void setEditorRecord(WorkRec rec) {
        WorkRec oldRec = m_EditRecPanel.getRecord();
        if (oldRec != null && oldRec.isLoaded() && oldRec.getDocument() != null)
            oldRec.getDocument().removeUndoableEditListener(this);

        m_EditRecPanel.setRecord(rec);

        if (rec != null && rec.isLoaded())
            rec.getDocument().addUndoableEditListener(this);
    }

    public void setRecord(RecordID recID, RecordOp op) {
        WorkRec rec = WorkRec.getRecord(this, recID, op);
        rec.load();
        setRecord(rec);
        // Overrides the flag set inside setRecord. The record is released on quit whenever the
        // editor ended up in an editing state.
        m_bUnbusyUponQuit = m_nState != 0;
    }

    public void setRecord(RecordID recID) {
        if (recID == null) {
            setRecord((WorkRec) null);
            return;
        }

        // State 0 (view) opens the record for reading, and any other state opens it for writing.
        if (m_nState == 0)
            setRecord(recID, RecordOp.READ);
        else
            setRecord(recID, RecordOp.WRITE);
    }

    public RecordType getRecordType() {
        RecordID recID = getRecordID();
        return recID != null ? recID.getRecordType() : null;
    }

    public RecordID getRecordID() {
        WorkRec rec = getRecord();
        return rec != null ? rec.getRecordID() : null;
    }

    public WorkRec getRecord() {
        return m_EditRecPanel.getRecord();
    }

    public newrecwizard getWizard() {
        return m_Wizard;
    }

    public newrecwizard getReceiveWizard() {
        return m_ReceiveItemWizard;
    }

    public String getReceiveBarcode() {
        return m_sReceiveBarcode;
    }

    public String getReceiveTemplate() {
        return m_sReceiveTemplate;
    }

    /**
     * Whether this record is editable
     *
     * @return boolean indicating if the editor is editable
     */
    private boolean isEditable()
    {
        // State 0 is never editable, whatever the panel reports.
        if (m_nState == 0)
        {
            return false;
        }

        if (m_EditRecPanel.isEditable())
        {
            return true;
        }
        return false;
    }

    /**
     * Checks if the user has authorization to use the "Cancel on Vendor Notification" function.
     *
     * @return boolean indicating if the user has authorization
     */
    public boolean hasCancelOnVendorNotificationAuthorization()
    {
        return user.getCurrentUser().hasAuthorization(79);
    }

    /**
     * gets this editrec's mode.
     * 
     * @return this editrec's mode.
     */
    public int getMode()
    {
        return m_nMode;
    }

    /**
     * Set the mode, refresh the toolbar and remember this editrec as the most recent one.
     */
    public void setMode(int nMode)
    {
        m_nMode = nMode;
        setToolbar();
        // Set after the toolbar refresh, so this becomes the most recent editrec only once
        // setToolbar returns.
        m_editrecMostRecent = this;
    }

    /**
     * Get the toolbar associated with this editrec
     * 
     * @return reference to that toolbar
     */
    public JPanel getToolBar()
    {
        return m_Toolbar;
    }

    /**
     * Set the boolean indicating if the editor panel (not the editrec) is editable
     * 
     * @param bIsEditable editability of the editrecpanel
     */
    public void setEditRecPanelEditability(boolean bIsEditable)
    {
        m_EditRecPanel.setEditable(bIsEditable);
    }

    private JButton addButton(String name)
    {
        JButton button = computil.getJButton(name, 0.0);
        return button;
    }


    /**
     * Enable or disable the editrec buttons based on the user's authorizations
     */
    @Override
    public void setAuthorization()
    {
        // setToolbar runs first so that authorization 148 decides the final enabled state of the
        // three claim buttons.
        setToolbar();

        boolean bClaimCancelOrdersAuthorized =
            user.getCurrentUser().hasAuthorization(148);

        m_ClaimBtn.setEnabled(bClaimCancelOrdersAuthorized);
        m_CancelOrderBtn.setEnabled(bClaimCancelOrdersAuthorized);
        m_UpdateClaimFieldBtn.setEnabled(bClaimCancelOrdersAuthorized);
    }

    /***************************************************************************
     * Toggle the visibility of the toolbar buttons based on our state and mode.
     */
    public void setToolbar()
    {
        // Add the buttons to the toolbar, if we have not already.
        loadToolbar();

        // The newrec wizard hides the toolbar, so don't show it.
        if (m_Wizard != null)
        {
            m_Toolbar.setVisible(false);
        }
        else
        {
            m_Toolbar.setVisible(true);
        }

        m_CancellationDate.setVisible(false);
        m_CancellationDateField.setVisible(false);
        setToolbarOptionVisible(m_ClaimBtn, false);
        setToolbarOptionVisible(m_CancelOrderBtn, false);
        setToolbarOptionVisible(m_UpdateClaimFieldBtn, false);
        m_CancelUponVendorNotificationBtn.setEnabled(this.hasCancelOnVendorNotificationAuthorization());
        setToolbarOptionVisible(m_CancelUponVendorNotificationBtn, false);
        m_printPOCheckBox.setVisible(false);
        m_CopyEprice.setVisible(false);
        setToolbarVisible(false);

        RecordID recID = getRecordID();

        // State 0 or mode 1 is handled in the else branch below.
        if ((m_nState != 0) && (m_nMode != 1))
        {
            // Only state 1 reveals buttons in this branch; any other nonzero state keeps
            // everything hidden by the reset above.
            if (m_nState == 1)
            {
                // This branch returns early, so updateActions, the revalidate and repaint, and
                // refreshUndoRedo are all skipped in mode 4.
                if (m_nMode == 4)
                {
                    setToolbarOptionVisible(m_FinancialPanelBtn, false);
                    setToolbarOptionVisible(m_EditBtn, false);
                    setToolbarOptionVisible(m_ViewBtn, false);
                    setToolbarOptionVisible(m_ExitEditBtn, false);
                    m_CopyEprice.setVisible(false);
                    m_CancellationDate.setVisible(true);
                    m_CancellationDateField.setVisible(true);
                    setToolbarOptionVisible(m_ClaimBtn, true);
                    setToolbarOptionVisible(m_CancelOrderBtn, true);
                    setToolbarOptionVisible(m_UpdateClaimFieldBtn, true);
                    m_CancelUponVendorNotificationBtn.setEnabled(
                        this.hasCancelOnVendorNotificationAuthorization());
                    setToolbarOptionVisible(m_CancelUponVendorNotificationBtn, true);

                    if (m_DeleteAction != null)
                    {
                        m_DeleteAction.setEnabled(false);
                    }

                    return;
                }

                setEditRecComponentsVisible(true);
                if (m_EditRecPanel.isEditable())
                {
                    WorkRec rec = getRecord();
                    if (rec != null && rec.getRecordType() == RecordType.ORDER)
                    {
                        m_printPOCheckBox.setVisible(true);
                        // When field "20" holds "1", the print PO checkbox stays visible but
                        // cannot be toggled.
                        String status = FieldUtils.getContent(rec, "20");
                        if (status.equals("1"))
                        {
                            m_printPOCheckBox.setEnabled(false);
                        }
                        else
                        {
                            m_printPOCheckBox.setEnabled(true);
                        }
                        setToolbarOptionVisible(m_FinancialPanelBtn, true);
                    }
                    else
                    {
                        m_printPOCheckBox.setVisible(false);
                        setToolbarOptionVisible(m_FinancialPanelBtn, false);
                    }

                    m_SaveAction.setEnabled(false);
                    // The checkbox selection is refreshed only for records that already exist; a
                    // new record keeps whatever selection the checkbox already had.
                    if (recID != null && RecordUtils.recordExists(recID))
                    {
                        if (m_nMode == 3)
                        {
                            m_printPOCheckBox.setSelected(RecordUtils.getPrintPO(getRecord()));
                        }
                        else
                        {
                            m_printPOCheckBox.setSelected(false);
                        }
                    }

                    setToolbarOptionVisible(m_EditBtn, false);
                    setToolbarOptionVisible(m_ViewBtn, false);

                    if (recID == null ||
                        !RecordUtils.recordExists(recID))
                    {
                        setToolbarOptionVisible(m_SelectBtn, false);
                        setToolbarOptionVisible(m_CancelNewRecordCreationBtn, false);
                    }
                    else
                    {
                        setToolbarOptionVisible(m_SelectBtn, m_bShowSelectBtn);
                        // Cancel-new-record shows only when both show flags are set and the record
                        // exists.
                        setToolbarOptionVisible(m_CancelNewRecordCreationBtn, m_bShowSelectBtn && m_bShowCancelNewRecordCreationBtn);
                    }

                    if (m_DeleteAction != null)
                    {
                        m_DeleteAction.updateEnabled();
                    }

                    if (((m_nMode == 0) || (m_nMode == 5)) && RecordUtils.recordExists(recID))
                    {
                        setToolbarOptionVisible(m_ExitEditBtn, true);
                    }
                    else if (m_nMode == 8)
                    {
                        setToolbarOptionVisible(m_ExitEditBtn, true);
                        m_SelectBtn.setEnabled(false);
                    }
                    else
                    {
                        setToolbarOptionVisible(m_ExitEditBtn, false);
                    }
                }
                else
                {
                    m_SaveAction.setEnabled(false);
                    if (m_DeleteAction != null)
                    {
                        m_DeleteAction.setEnabled(false);
                    }

                    setToolbarOptionVisible(m_FinancialPanelBtn, false);
                    if (m_nMode != 4)
                    {
                        setToolbarOptionVisible(m_EditBtn, true);
                    }
                    if (recID == null ||
                        !RecordUtils.recordExists(recID))
                    {
                        setToolbarOptionVisible(m_SelectBtn, false);
                        setToolbarOptionVisible(m_CancelNewRecordCreationBtn, false);
                    }
                    else
                    {
                        setToolbarOptionVisible(m_SelectBtn, m_bShowSelectBtn);
                        setToolbarOptionVisible(m_CancelNewRecordCreationBtn, m_bShowSelectBtn && m_bShowCancelNewRecordCreationBtn);
                    }
                    setToolbarOptionVisible(m_ExitEditBtn, false);
                }
            }
        }
        else
        { // UNLOADED
            m_SaveAction.setEnabled(false);
            if (m_DeleteAction != null)
            {
                m_DeleteAction.setEnabled(false);
            }
            setToolbarOptionVisible(m_FinancialPanelBtn, false);

            if (recID == null || !RecordUtils.recordExists(recID))
            {
                setToolbarOptionVisible(m_SelectBtn, false);
                setToolbarOptionVisible(m_CancelNewRecordCreationBtn, false);
            }
            else
            {
                setToolbarOptionVisible(m_SelectBtn, m_bShowSelectBtn);
                setToolbarOptionVisible(m_CancelNewRecordCreationBtn, m_bShowSelectBtn && m_bShowCancelNewRecordCreationBtn);
            }

            setToolbarOptionVisible(m_EditBtn, false);
            setToolbarOptionVisible(m_ExitEditBtn, false);
            setToolbarOptionVisible(m_ViewBtn, false);

            // Mode 4 and mode 7 return early, skipping updateActions, the revalidate and repaint,
            // and the undo/redo refresh. Here the claim buttons are enabled without the
            // authorization check in setAuthorization.
            if (m_nMode == 4)
            {
                setToolbarOptionVisible(m_ClaimBtn, true);
                setToolbarOptionVisible(m_CancelOrderBtn, true);
                m_ClaimBtn.setEnabled(true);
                m_UpdateClaimFieldBtn.setEnabled(true);
                m_CancelOrderBtn.setEnabled(true);
                setToolbarOptionVisible(m_UpdateClaimFieldBtn, true);
                return;
            }
            else if (m_nMode == 7)
            {
                m_CancellationDate.setVisible(true);
                m_CancellationDateField.setVisible(true);

                WorkRec rec = getRecord();
                // A null record counts as unlocked, so the date field and the vendor-notification
                // button are disabled.
                boolean canWrite = (rec != null ? rec.isLocked() : false);

                m_CancellationDateField.setEnabled(canWrite);
                m_CancelUponVendorNotificationBtn.setEnabled(
                    canWrite && this.hasCancelOnVendorNotificationAuthorization());
                setToolbarOptionVisible(m_CancelUponVendorNotificationBtn, true);

                return;
            }
            else if (m_nMode == 5 || m_nMode == 8)
            {
                setToolbarOptionVisible(m_EditBtn, true);

                // The select button's enabled state follows m_bNoUseThisButton, while its
                // visibility still depends on the record existing.
                m_SelectBtn.setEnabled(m_bNoUseThisButton == false);

                if (recID == null ||
                    !RecordUtils.recordExists(recID))
                {
                    setToolbarOptionVisible(m_SelectBtn, false);
                    setToolbarOptionVisible(m_CancelNewRecordCreationBtn, false);
                }
                else
                {
                    setToolbarOptionVisible(m_SelectBtn, m_bShowSelectBtn);
                    setToolbarOptionVisible(m_CancelNewRecordCreationBtn,
                                            (m_bShowCancelNewRecordCreationBtn && m_bShowSelectBtn));
                }

                if (m_nMode == 5)
                {
                    m_EditBtn.setEnabled(m_ILSModel.editorEditButtonEnabled());
                }
            }
            else if ((m_nMode == 0) && (recID == null ||
                                        !recID.isVirtual() || !recID.isWithinScope()))
            {
                setToolbarOptionVisible(m_EditBtn, true);
            }
        }

        updateActions();

        invalidate();
        validate();
        repaint();
        refreshUndoRedo();
    }

    private void addViewExistingAction()
    {
        updateActions();
        // The action is added after updateActions so the re-registration cannot drop it.
        iiiactionmanager.getManager(this).add(iiiactionmanager.EDIT_MENU,
                                              m_ViewExistingRecordAction, true);
    }

    /**
     * Re-register this editrec's actions with its action manager, if they were set up.
     */
    private void updateActions()
    {
        if (m_bActionsSetup)
        {
            // Actions are removed and then set up again so they are not registered twice. Only the
            // exception message is logged, and the failure is not passed on.
            if (iiiactionmanager.hasManager(this))
            {
                try
                {
                    iiiactionmanager iiiActionManager = iiiactionmanager.getManager(this);
                    removeActions(iiiActionManager);
                    setupActions(iiiActionManager);
                }
                catch (Exception e)
                {
                    logger.error(e.getMessage());
                }
            }
        }
    }

    private void setToolbarVisible(boolean bVisible)
    {
        // Before loadToolbar has run there is nothing to show or hide.
        if (m_Toolbar != null)
        {
            m_ExitEditBtn.setVisible(bVisible);
            m_EditBtn.setVisible(bVisible);
            m_ViewBtn.setVisible(bVisible);
            m_FinancialPanelBtn.setVisible(bVisible);
            m_SelectBtn.setVisible(bVisible);
        }
    }

    /**
     * enable or disable ui elements handled by the toolbar
     * 
     * @param enabled boolean to set the uicomponents to
     */
    public void setToolbarEnabled(boolean enabled)
    {
        if (m_Toolbar != null)
        {
            m_EditBtn.setEnabled(enabled);
            m_FinancialPanelBtn.setEnabled(enabled);
            m_SelectBtn.setEnabled(enabled);
        }
        // The record actions are toggled even before the toolbar is built. The buttons are touched
        // only once it exists.
        m_SaveAction.setEnabled(enabled);

        if (m_DeleteAction != null)
        {
            m_DeleteAction.setEnabled(enabled);
        }

        // m_CancelAction is static, so enabling or disabling it here affects every editrec
        // instance.
        m_CancelAction.setEnabled(enabled);
    }

    /***************************************************************************
     * Set the button visibility.
     */
    private void setToolbarOptionVisible(JButton toolbarButton, boolean bIsVisible)
    {
        toolbarButton.setVisible(bIsVisible);
    }

    private JPanel createCancellationDatePanel()
    {
        m_CancellationDateField = new datefield();
        m_CancellationDateField.setVisible(false);
        m_CancellationDate = computil.getJLabelFor("&Cancel Date", m_CancellationDateField);
        m_CancellationDate.setVisible(false);
        JPanel p = new JPanel();
        p.add(m_CancellationDate);
        p.add(m_CancellationDateField);
        return p;
    }

    /**
     * Build the toolbar once and add its components.
     */
    private void loadToolbar()
    {
        // Built only once; later calls leave the existing toolbar and its button order untouched.
        if (m_Toolbar != null)
        {
            return;
        }
        m_Toolbar = new JPanel(new iiiflowlayout(1, 4, 5));

        addEditRecComponents();
        m_Toolbar.add(m_printPOCheckBox);
        m_printPOCheckBox.setVisible(false);
        m_CopyEprice.setVisible(false);

        m_Toolbar.add(createCancellationDatePanel());
        m_CancellationDateField.setVisible(false);
        m_CancellationDate.setVisible(false);

        m_Toolbar.add(m_ClaimBtn);
        m_Toolbar.add(m_EditBtn);
        m_Toolbar.add(m_ViewBtn);
        m_Toolbar.add(m_FinancialPanelBtn);
        m_Toolbar.add(m_CancelNewRecordCreationBtn);
        m_Toolbar.add(m_SelectBtn);
        m_Toolbar.add(m_ExitEditBtn);
        m_Toolbar.add(m_UpdateClaimFieldBtn);
        m_Toolbar.add(m_CancelOrderBtn);
        m_Toolbar.add(m_CancelUponVendorNotificationBtn);

        m_Toolbar.add(m_DialogSaveButton);

        // In the milacq program the five main buttons start hidden.
        if (AppContext.getAppContext().getProgramName().equals("milacq"))
        {
            setToolbarVisible(false);
        }
    }

    /**
     * Pack all the sub-components
     */
    @Override
    public void pack()
    {
        // The top panel is reused and cleared so repeated packs do not stack duplicate title or
        // toolbar panels.
        if (m_TopPanel == null)
        {
            m_TopPanel = new JPanel(new BorderLayout());
        }
        else
        {
            m_TopPanel.removeAll();
        }

        RecordType rectype = getRecordType();
        // For non-standard record types the top panel stays empty, with no title, barcode or
        // toolbar.
        if (rectype == null || RecordType.isStandard(rectype))
        {
            JPanel titlePanel = new JPanel(new GridBagLayout());
            if (m_bShowPanelTitle)
            {
                setTitle();
                titlePanel.add(m_titleDisplay,
                               new iiigbc(0, 0, 1, 1, 1.0, 1.0,
                                          GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                          RecordEditorPane.editorIndent, 0, 0));
            }
            titlePanel.add(getBarcodeDisplay(),
                           new iiigbc(0, 0, 1, 1, 1.0, 1.0,
                                      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
            m_TopPanel.add(titlePanel, BorderLayout.SOUTH);
            if (m_bShowToolbar)
            {
                m_TopPanel.add(m_Toolbar, BorderLayout.CENTER);
            }
        }

        // The edit area is assembled only on the first pack; later packs rebuild only the top
        // panel's contents.
        if (getComponentCount() == 0)
        {
            JPanel editPanel = new JPanel(new BorderLayout());

            editPanel.add(m_TopPanel, BorderLayout.NORTH);
            Box editRecBox = new Box(BoxLayout.Y_AXIS);
            editRecBox.add(m_EditRecPanel);
            editPanel.add(editRecBox, BorderLayout.CENTER);

            editPanel.add(new JPanel(), BorderLayout.EAST);

            add(editPanel, BorderLayout.CENTER);
        }
        loadToolbar();
        validate();
    }

    /**
     * Whether there have been unsaved changes made to the workrec, or print PO is checked.
     *
     * @return boolean
     */
    private boolean recordsHaveChanged()
    {

        WorkRec rec = getRecord();
        // With no record there is nothing to save, so quitting never prompts.
        if (rec == null)
        {
            return false;
        }

        // A checked print PO box counts as a change even when the record itself is unedited.
        return rec.hasBeenChanged() ||
            (m_printPOCheckBox.isSelected());
    }

    /**
     * Same as stopEditing minus the panel commit and the undo flush.
     */
    private void doSaveStopEditing()
    {
        RecordID recID = getRecordID();
        if (recID != null && RecordUtils.isNewRecord(recID))
        {
            updateDefaultWorkrec();
        }
    }

    /**
     * Stop all editing, update the workrec with changes
     */
    public void stopEditing()
    {
        // The panel commits first so updateDefaultWorkrec sees the latest values for a new record.
        m_EditRecPanel.stopEditing();

        RecordID recID = getRecordID();
        if (recID != null && RecordUtils.isNewRecord(recID))
        {
            updateDefaultWorkrec();
        }

        // flush the undomanager
        m_UndoManager.discardAllEdits();
    }

    /**
     * Quit the current record, prompt the user for action on unsaved changes
     */
    public int quitRecords(Container parent)
    {
        // Not forced, so unsaved changes still prompt.
        return quitRecords(parent, false);
    }

    /**
     * Quit the current record, prompt the user for action on unsaved changes
     */
    public int quitRecords(Container parent, boolean bForce)
    {
        // Editing is stopped first so pending edits are in the record before recordsHaveChanged
        // checks it.
        stopEditing();

        WorkRec rec = getRecord();

        // A record that has never been saved: clear print PO and quit.
        if (rec != null && rec.getRecordNumber() <= 0)
        {
            RecordUtils.setPrintPO(rec, false);
            return 1;
        }

        // Record has been changed, ask whether to save it
        if (bForce == false && recordsHaveChanged())
        {
            // Returns -1 when the user backs out or the save fails, 1 or 2 for the early exits,
            // and 0 after a normal quit. A null record never reaches here, because
            // recordsHaveChanged returns false for null.
            switch (getEditRecConfirmation(rec))
            {
            case -1:
            {
                // Do not save.
                RecordUtils.setPrintPO(rec, false);

                // Reloading the record discards the unsaved changes.
                rec.load(true);

                if (AppContext.getAppContext().getProgramName().equals("milprog"))
                {
                    m_ILSModel.fireLinkedStateChanged();
                }
                break;
            }

            case 0:
            {
                // Routing records need a valid priority before saving.
                if (rec.getRecordType() == RecordType.ROUTING &&
                    !isValidRoutPriority())
                {
                    showInvalidRoutPriorityDialog();
                    return -1;
                }

                // In mode 4 only ask for the record to be closed.
                if (m_nMode == 4)
                {
                    fireRecordEvent(new recordevent(this, 0));
                    return 1;
                }
                else
                {
                    boolean bIsWrec = rec instanceof OrderRecord;

                    if (updateRecords())
                    {
                        // The bib suppress step runs only for order records and only after
                        // updateRecords succeeds.
                        if (bIsWrec)
                        {
                            orderCancelBibSuppress();
                        }

                        if (m_ILSModel != null)
                        {
                            m_ILSModel.fireLinkedStateChanged();
                        }

                        fireRecordEvent(new recordevent(this, 0));
                    }
                    else
                    {
                        // Record save failed.
                        return -1;
                    }
                }

                // A successful save returns here and skips the unbusy block and the quit event 15.
                return 2;
            }

            default:
            {
                // User decided not to quit the record
                return -1;
            }
            }
        }

        // The record is freed only when a quit was asked to unbusy it, no busy state is held, and
        // the record exists and is locked.
        if (m_bUnbusyUponQuit &&
                 m_Busystate == RecordBusyState.UNBUSY &&
                 m_EditRecPanel != null && rec != null &&
                 RecordUtils.recordExists(rec) && rec.isLocked())
        {
            // We locked the record at some point.
            // Now we need to unbusy the record.
            RecordUtils.freeRecord(rec);

            // A read-only record is reloaded after being unloaded
            boolean readOnly = RecordManager.Utils.getOpcode(rec.getRecordID()) == RecordOp.READ;
            // A read-only record is unloaded with this panel's own busy state rather than the
            // record's, then reloaded so it stays viewable.
            RecordUtils.unloadRecord(
                rec,
                readOnly ? m_Busystate : rec.getBusyState(),
                this );
            if (readOnly)
            {
                rec.load( true );
            }
        }

        // reset to false on each quit
        m_bUnbusyUponQuit = false;

        // broadcast the fact that we've been quit
        this.fireRecordEvent(new recordevent(this, 15));
        return 0;
    }

    /**
     * prompt the user to take an action when changes to the loaded record have been made
     */
    private int getEditRecConfirmation(WorkRec rec)
    {    
    	// bSetPrintPO is false, so showing this dialog never writes the print PO flag to the
    	// record.
    	milmsgbox msgbox = setupMsgbox(rec, getPrintPOStatus(), false);
        System.out.println("In editrec confirmation");
        return showMessageBoxWithoutTimeout(msgbox);
    }

    /**
     * Show the message box with the session timeout suspended.
     */
    private int showMessageBoxWithoutTimeout(milmsgbox msgbox)
    {
        // The timeout is suspended only while the modal dialog is open, so the session cannot time
        // out while waiting for an answer.
        AppContext.getAppContext().getMainPanel().suspendTimeout(true);
        int rt = (Integer) msgbox.showDialog(this);
        AppContext.getAppContext().getMainPanel().suspendTimeout(false);
        return rt;
    }

    /**
     * Prepare the save changes milmessagebox
     * 
     * @param <b>rec</b> the record that has changes
     * @param <b>bIsSelected</b> boolean indicating if the selected property box is checked
     * @param <b>bSetPrintPO</b> set the print po field?
     * @return customized milmessagebox
     */
    static public milmsgbox setupMsgbox(WorkRec rec, boolean bIsSelected,
                                        boolean bSetPrintPO)
    {
        // This is static so callers can build the prompt without an editrec instance.
        milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.YESORNO_DIALOG);

        if (AppContext.isWebSkin())
        {
            msgbox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    AppContext.updatePage();
                }
            });
        }
        boolean bIsTimedOut = TimedOut.sessionHasTimedOut();
        // After a timeout no Cancel button is added, so the user must decide whether to save.
        if (bIsTimedOut)
        {
            msgbox.addMessage(REC_CHANGED_TIME_MSTR);
        }
        else
        {
            msgbox.addMessage(REC_CHANGED_WARN_MSTR);
            msgbox.addOptButton("&Cancel");
        }

        msgbox.addMessage(REC_SAVE_MSTR);

        if (rec instanceof OrderRecord)
        {
            // Only when bSetPrintPO is true is the checkbox state written to the order before the
            // financial panel is built.
            if (bSetPrintPO)
            {
                RecordUtils.setPrintPO(rec, bIsSelected);
            }

            orderfinancialpanel ofp =
                new orderfinancialpanel((OrderRecord) rec,
                                        bIsSelected);
            msgbox.addObjElement(ofp);
        }

        msgbox.setInitFocusButton(0);
        return msgbox;
    }

    /**
     * Ask whether to save the given order.
     */
    private int getOrderSaveConfirmation(OrderRecord orec, boolean bShowNoBtn)
    {
        int result;
        boolean bIsTimedOut = TimedOut.sessionHasTimedOut();

        // After a timeout, with no No button requested, a message box is shown without waiting for
        // a reply and the order is saved (0) without asking.
        if (bIsTimedOut && bShowNoBtn == false)
        {
            milmsgbox msgbox =
                new milmsgbox("WARNING",
                              milmsgbox.WARNING_DIALOG);
            msgbox.setVisible(true);
            result = 0; // meaning, Save
        }
        else
        {
            milmsgbox msgbox =
                new milmsgbox("WARNING",
                              milmsgbox.PLAIN_DIALOG);
            msgbox.addMessage(REC_SAVE_MSTR);
            orderfinancialpanel ofp =
                new orderfinancialpanel(orec, m_printPOCheckBox.isSelected());
            msgbox.addObjElement(ofp);

            JButton yesButton = computil.getJButton("Yes");
            // Yes is added first, so it is option 0 and also the focus and default button.
            msgbox.addOptButton(yesButton);

            if (bShowNoBtn == true)
            {
                msgbox.addOptButton("No");
            }

            // Cancel is offered only while the session is live.
            if (bIsTimedOut == false)
            {
                msgbox.addOptButton("&Cancel");
            }
            msgbox.setMessageType(JOptionPane.WARNING_MESSAGE);
            msgbox.setInitFocusButton(0);
            msgbox.setDefaultButton(yesButton);
            result = (Integer) msgbox.showDialog(this);
        }
        return result;
    }

	public void setShowPrintActn(boolean bVal) {m_bShowPrintActn = bVal;}
	public void setSelectModeNoUseThisBtn(boolean bVal){m_bNoUseThisButton=bVal;}

	public void setBackToReadOnly()
	{
		WorkRec rec = getRecord();
		// With no record, or one that no longer exists, the saved user is not restored.
		if (rec == null || !RecordUtils.recordExists(rec)) {return;}
		
		// Only modes 0 and 1 free the record and drop back to read-only.
		if (m_nMode==1 || m_nMode==0)
		{
			m_nState = 0;
			
			RecordUtils.freeRecord(rec);
			m_EditRecPanel.setEditable(false);
			setTitle();
			setToolbar();
		}		
		restoreSavedUser();
	}
	// for order records, disable print PO when the status is "1", else enable it
 	private void enabledPrintPO()
	{
		WorkRec rec = getRecord();
		if (rec==null)
			return;
			
		if (rec.getRecordType()==RecordType.ORDER && m_printPOCheckBox.isVisible())
		{
			String sStatus = FieldUtils.getContent(rec, "20");
			if (sStatus.equals("1"))
			{
				// Unchecked as well as disabled so a status 1 order cannot keep print PO selected.
				m_printPOCheckBox.setSelected(false);
				m_printPOCheckBox.setEnabled(false);
			}
			else
				m_printPOCheckBox.setEnabled(true);
		}
	}
	
	private void refreshUndoRedo()
	{
		if( m_UndoActn != null )	m_UndoActn.setEnabled(m_UndoManager.canUndo());
		if( m_RedoActn != null )	m_RedoActn.setEnabled(m_UndoManager.canRedo());
			
		RecordID recID = getRecordID();
		
		// The save button is also enabled for a new record, even without an edit.
		boolean enable = (m_nMode == 3) || m_UndoManager.canUndo() || m_UndoManager.canRedo()
		                 || (recID != null && RecordUtils.isNewRecord(recID)) || m_bOverlayPerformed;
		m_SaveAction.setEnabled(enable);
	}

	public boolean browseSaveRec()
	{
		WorkRec rec = getRecord();	
		if (rec instanceof OrderRecord && recordsHaveChanged())
		{
			int result = getOrderSaveConfirmation((OrderRecord)rec, true);
			// Result 1 reports success but leaves the undo history and Save state untouched; any
			// result other than 1 or 2 falls through to discard the edits.
			if (result == 1)
				return true;
			else if (result == 2)
				return false;
		}
			
		m_UndoManager.discardAllEdits();
		m_SaveAction.setEnabled(false);
		setLastUpdatedDate();
		m_printPOCheckBox.setSelected(false);
		updateDefaultWorkrec();
		fireRecordEvent(new recordevent(this, 0));	
		return true;
	}
	
	private boolean isValidRoutPriority()
	{
		final WorkRec rec = getRecord();
		final String sPriority = FieldUtils.getContent(rec, 'p');
		int nPriority;
		try {
			nPriority = Integer.parseInt(sPriority);
		} catch (NumberFormatException e) {
			nPriority = -1;
		}
		// Accepts 0 through 255 inclusive: "255" passes, while "256", "-3" and non-numeric text,
		// which becomes -1, fail.
		return (nPriority >= 0 && nPriority <= 255);
	}

	private void showInvalidRoutPriorityDialog()
	{
		final milmsgbox mb = new milmsgbox("Error Creating Record");
		mb.addMessage(m_String.getString("Invalid priority.  Priority must be a number between 0 and 255."));
		mb.addMessage(m_String.getString("Please try again."));
		mb.showDialog(this);
	}	

	/**
	*  Process a SAVE RECORD event.
	*/
	public void doSave()
	{
		doSave(true);
	}
	
	public void doSave(boolean bPromptForOrderRec)
	{
		m_EditRecPanel.stopEditing();	
		WorkRec rec = getRecord();
		m_bSave = true;
		if (rec.getRecordType() == RecordType.VOLUME) {
			boolean isHasNotEmptyVarField = false;
			
			final List varFields = FieldSelector.getVarFields().getVarFields(rec);
			for (final Iterator field = varFields.iterator(); field.hasNext();) {
				final VarField varField = (VarField) field.next();
				// Only a v field with more than two characters of text counts, so "ab" is treated
				// as empty; without one the volume is refused and m_bSave is false.
				if (String.valueOf(varField.getTag()).equals("v") && varField.getText().length() > 2) {
					isHasNotEmptyVarField = true;
					break;
				}
			}
			if (!isHasNotEmptyVarField) {
				m_bSave = false;
				final milmsgbox mb = new milmsgbox("Error Saving Record");
				mb.addMessage(milstring.getInstance().getString("The record cannot be saved."));
				mb.showDialog(this);
				return;
			}
		}
		// Record these document properties so they can be restored after the save
		final boolean tempUpdateType;
		final boolean tempRetrievalMode;
		final boolean tempInnauthMode;
		final String tempServerName;
		// Captured before sorting, saving and reloading touch the document. A missing property
		// counts as false, or "" for the server name.
		tempUpdateType=rec.getDocument().getProperty("update_type")==null?false:(Boolean)rec.getDocument().getProperty("update_type");
		tempRetrievalMode=rec.getDocument().getProperty("remote_mode")==null?false:(Boolean)rec.getDocument().getProperty("remote_mode");
		tempInnauthMode=rec.getDocument().getProperty("innauth_mode")==null?false:(Boolean)rec.getDocument().getProperty("innauth_mode");
		tempServerName=rec.getDocument().getProperty("server_name")==null?"":(String)rec.getDocument().getProperty("server_name");
		System.out.println("updateType = " + tempUpdateType);
		System.out.println("remoteMode = " + tempRetrievalMode);
		System.out.println("innauth_mode = " + tempInnauthMode);
		System.out.println("serverName = " + tempServerName);
		m_ILSModel.setRemoteMode(tempRetrievalMode);
		if (rec instanceof OrderRecord && recordsHaveChanged() && bPromptForOrderRec)
		{
			// Any answer other than 0 abandons the save before editing is stopped.
			if (getOrderSaveConfirmation((OrderRecord)rec, false) != 0)
				return;
		}
		
		doSaveStopEditing();

		if (m_nMode == 4) {
			// In preview mode "Save" only stops editing
			fireRecordEvent(new recordevent(this, 0));	
			return;
		}
		
		// This check comes before sorting, so an invalid priority leaves the record unsorted and
		// still being edited.
		if (rec.getRecordType() == RecordType.ROUTING && !isValidRoutPriority())
		{
			showInvalidRoutPriorityDialog();
			return;
		}	
		
		boolean savedNewRecord = false;
		
		// Sorting reorders the fields, so the caret is saved here and put back only if it still
		// falls inside the sorted document.
		int caretPosition = m_EditRecPanel.getCaretPosition();
		m_EditRecPanel.setSorting(true);
		RecordUtils.sortRecord(rec);
		m_EditRecPanel.setSorting(false);    
		if (caretPosition < rec.getDocument().getLength()){
			m_EditRecPanel.setCaretPosition(caretPosition);
		}
		
		m_NavigationFilter.refreshWorkRecInfo(rec);		
		
		updateFrameTitle();

		if ((tempRetrievalMode || tempInnauthMode) && rec.getRecordType() == RecordType.AUTHORITY && RecordUtils.isNewRecord(rec))
		{
			if (!(((AuthorityRecord)rec).setAuthorityType(this)))
			{
				fireRecordEvent(new recordevent(this, 15));
				return;
			}
		}

		// Mode 3 never writes the record here; it validates and hands the record on with event 7.
		if (m_nMode == 3) 
		{
			if (validateRecord(rec))
				fireRecordEvent(new recordevent(this, 7, getRecord()));
			return;
		}
		
		if (RecordUtils.isNewRecord(rec))		// have never been saved to disk
		{
			// The mode is set to 1 before the write when this user cannot edit the record.
			if (!pwrec.canEditRecord(rec))
				setMode(1);
				
			if( updateRecords() )
			{
				if (rec instanceof WorkRec.Parent)
				{				
					updateTitle();					
					WindowUtils.updateWindowMenus(ShowRecord.getFrames());
				}
				else if (rec instanceof WorkRec.Child)
				{
					if (m_ILSModel != null)
					{				
						m_ILSModel.fireLinkedStateChanged();					
						WindowUtils.updateWindowMenus(ShowRecord.getFrames());
					}
				}
				if (m_ILSModel != null)
				{
					m_ILSModel.fireParentStateChanged();					
				}	
				fireRecordEvent(new recordevent(this,(m_ILSModel != null && m_ILSModel.isOnFly() ?
					13 :
					0), getRecord()));
				savedNewRecord = true;
			}
			else if (m_bCancelRecordCreation)
				return;
		}
		else
		{	
			if (updateRecords())
			{
				m_bSave = true;
				// The saved record is reloaded before the order and checkin steps, which then act
				// on the stored copy.
				rec.load(true);  

				if (rec instanceof OrderRecord) {
					orderCancelBibSuppress();
				}

				if (rec instanceof CheckinRecord)
					rec.prepareForEditor();

				setBackToReadOnly();
				if (m_ILSModel != null)
				{				
					m_ILSModel.fireLinkedStateChanged();					
				}

				setLastUpdatedDate();
				fireRecordEvent(new recordevent(this, 0, getRecord()));
			}
			else
			{
				m_bSave = false;
				fireRecordEvent(new recordevent(this, 15));
			}
		}
			
		// This runs after a failed save too, so the editor keeps its caret and focus.
		if(caretPosition <= rec.getDocument().getLength()){
			m_EditRecPanel.setCaretPosition(caretPosition);
		}
		
		m_EditRecPanel.requestFocus();

		m_printPOCheckBox.setSelected(false);
		
		// restore the document properties recorded before the save
		if (!savedNewRecord) {
			getRecord().getDocument().putProperty("update_type", new Boolean(tempUpdateType));
			getRecord().getDocument().putProperty("remote_mode", new Boolean(tempRetrievalMode));
			getRecord().getDocument().putProperty("innauth_mode", new Boolean(tempInnauthMode));
			getRecord().getDocument().putProperty("server_name", new String(tempServerName));
		}
		updateActions();
		if (savedNewRecord) {
			setLastUpdatedDate();
			// after a new record is saved, start the follow-up action for it if one is enabled
			if (rec instanceof CheckinRecord && CheckinRecord.supportsMonoHoldings()){
				// If the link action is enabled but CREATE_CARD is set, nothing runs: the create
				// items action is tried only when the link action is missing or disabled.
				if (m_linkItemsToHoldingActn != null && m_linkItemsToHoldingActn.isEnabled()){
					loginOptions opts = optionscache.getInstance();
					if (!opts.getBooleanValue(OptionKey.CREATE_CARD))	
						//fire off a link items to holdings
						m_linkItemsToHoldingActn.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,""));
				} else if (m_createItemsActn != null && m_createItemsActn.isEnabled()){
					m_createItemsActn.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,""));
				} 
			} else if (rec instanceof VolumeRecord){
				if (m_linkItemsToVolumeActn != null && m_linkItemsToVolumeActn.isEnabled()){
					m_linkItemsToVolumeActn.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,""));
				}
			}
		}
	}
	
	
	/**
	*  Set the delete record flag on the delete action
	*/
	public void setDeleteRecord(boolean b)
	{
		if( m_DeleteAction != null )
			m_DeleteAction.setDeleteRecord(b);
	}

	/**
	*  Process a CANCEL event.   Cancels an update.
	*/
	public boolean doCancel()
	{
		int result = -1;
		
		// Mode 3 or an open wizard asks to quit instead of going through quitRecords; 0 means
		// quit.
		if (m_nMode == 3 || m_Wizard != null)
		{
			if (getQuitConfirmation() == 0)
			{	
				disposeWizard();
				System.out.println("fire wizard cancel");
				fireRecordEvent(new recordevent(this, 27, getRecord()));

				return true;
			}
			else
				return false;
		}
		
		result = quitRecords(this);
		if (result != -1)
		{
			if (result == 0)
			{
				setBackToReadOnly();
				if (getRecord() != null )
				{
					// A fresh READ copy is loaded so the unsaved edits are dropped from the
					// display.
					WorkRec rec = WorkRec.getRecord(this, getRecord().getRecordID(), RecordOp.READ);
					rec.load();
					setRecord(rec);
				}
				else
					setRecord((WorkRec)null);
			}
			else
			{
				setBackToReadOnly();
			}
			
			return true;
		}
		else
		{
			m_EditRecPanel.requestFocus();
			return false;
		}					
	}
	
	private boolean getEditAuthorization()
	{
		Record rec = getRecord();
		RecordType rectype = rec != null ? rec.getRecordType() : null;
		
		Set funcs = authfunc.buildEditRecordAuthorizationsList(rectype);
		
		user theUser = user.getCurrentUser();
		user validUser = theUser.getAuthorization(funcs, this);
		
		if (validUser == null)
		{
		    return false;
		}

		// The caller is cloned so that, when the authorization dialog returns a different user,
		// the original can be put back by restoreSavedUser. If it returns the same user, nothing
		// is kept.
		m_savedUser = (user)theUser.clone();
		
		if (m_savedUser.equals(validUser))
		    m_savedUser = null;
		else
		    user.setCurrentUser(validUser); // make sure the user is changed...
		
		return true;
	}
	
	private void restoreSavedUser()
	{
		if (m_savedUser != null )
		{
		    user.setCurrentUser(m_savedUser);
		    m_savedUser = null;
		}
	}
	
	public void doEdit()
	{
		if (!getEditAuthorization())
		    return;
		
		WorkRec rec = getRecord();		
		// If the record cannot be marked busy, the editor stays in view state and only the message
		// is shown.
		if( !RecordUtils.busyRecord(rec) )
		{
			milmsgbox mb = new milmsgbox("Record In Use By The System");
			mb.addMessage(m_String.format("The record %0 is in use by the system.", rec.getRecordName()));
			mb.showDialog(this);
		}
		else
		{
			m_nState = 1;
			setEditorRecord(rec);
			setDispFlds();
			m_EditRecPanel.setEditable(true);	
			setToolbar();
			setTitle();
			updateStatusBar();
			
			// Save is enabled at once when the record already carries changes, since no undoable
			// edit may follow.
			if (AppContext.getAppContext().getProgramName().equals("milprog") && rec.hasBeenChanged())
			{
				m_SaveAction.setEnabled(true);				
			}
			
			fireRecordEvent(new recordevent(this, 5));
		}
		m_EditRecPanel.requestFocus();
	}
		
	private void doViewRecord()
	{
		WorkRec rec = getRecord();
		m_nState = 0;
		setEditorRecord(rec);
		setDispFlds(true);
		m_EditRecPanel.setEditable(false);
		setToolbar();
		setTitle();
		m_EditRecPanel.requestFocus();
	}
			
	void doUndo()
	{
		m_UndoManager.undo();
		refreshUndoRedo();
	}
		
	void doRedo()
	{
		m_UndoManager.redo();
		refreshUndoRedo();
	}
		
	private void doFinancialPanel()
	{ 
		WorkRec rec = getRecord();
		if( !(rec instanceof OrderRecord) )
			return; 
			
		OrderRecord orec = (OrderRecord)rec;
		milmsgbox m = new milmsgbox("Financial Report", milmsgbox.PLAIN_DIALOG );
		m.addOptButton("&OK");
		orderfinancialpanel ofp = new orderfinancialpanel(orec, m_printPOCheckBox.isSelected());
		m.setInitFocusButton( 0 );
		m.addObjElement(ofp);
		m.showDialog(this);
	}
		
		
		
		
		//----------------------------------------------- printing
		
	public milprintable getPrintable()
	{
	    return m_EditRecPanel.getPrintable();
	}
                        
		/**
		*  Prints the record. A child record with a parent is printed
		*  together with its parent record.
		*/
	@Override
	public boolean print()
	{
		boolean result = false;
		RecordID recID = getRecordID();
		WorkRec rec = getRecord();

		if (recID == null)
			return false;

		if (rec == null)
			return false;

		// See if this record has a parent
		if( rec instanceof WorkRec.Child)
		{
			RecordID parentID = ((WorkRec.Child)rec).getParentID();
			
			// If the parent ID is null, then just print this record.
			if( parentID == null)
			{
				result = m_EditRecPanel.print();
			}
			else
			{
				WorkRec parentRec = WorkRec.getRecord(this,parentID, RecordOp.READ);
				parentRec.load();
				
				// The parent panel is one static instance shared by every editor, created once and
				// reused, so setting its record and printing are done under one lock.
				synchronized( getClass() )
				{
					if( m_PrintingPanel == null)
					{
						m_PrintingPanel = new editrecpanel();
						m_PrintingPanel.pack();
					}
					
					m_PrintingPanel.setRecord(parentRec);
					result = m_EditRecPanel.printAttach(m_PrintingPanel);
				}
			}
			
		}
		else
		{
			result = m_EditRecPanel.print();
		}
		
		m_EditRecPanel.requestFocus();
		return result;
	}
		
	private void doSelect(boolean force)
	{
		// && binds tighter than ||, so the record is selected at once when not in edit state, or
		// when not forced and the mode is not 0. Only a forced or mode 0 select in edit state asks
		// to quit first.
		if (!force && m_nMode != 0 || m_nState != 1) // not in edit state: select current record
			fireRecordEvent(new recordevent(this, 13, getRecord()));
		else  
		{
			m_UndoManager.discardAllEdits();
			int result = quitRecords(this);
			if (result != -1) {
				fireRecordEvent(new recordevent(this, 13, getRecord()));
			}
		}
	}
// ---------------------------------------------ONFLY
	      private void doCancelNewRecordCreation() 
		  {
			   // Only edit state in mode 0 asks to quit first; otherwise event 40 fires directly.
			   if (m_nMode == 0 && m_nState == 1)
			{
			    m_UndoManager.discardAllEdits();
			    int result = quitRecords(this);
				
			    if (result != -1)
			    {
					fireRecordEvent(new recordevent(this, 40, getRecord()));
			    }
			}
			else
			{
				fireRecordEvent(new recordevent(this, 40, getRecord()));
			}
			}
//-----------------------------------------------				   
	
	private void doPrintMonoLabel()
	{
		WorkRec rec, brec;
		
		rec = getRecord();
		brec = m_ILSModel.getParentRecord();
		
		// A label is printed only for an item whose parent is a bib record.
		if (brec == null || rec == null)
		{
			return;
		}
		
		if (rec instanceof ItemRecord && brec instanceof BibRecord) 
		{
			Vector irec = new Vector();
			irec.add(rec);
			new monolabel().editIRec(this, (BibRecord)brec, irec, "cont");
		}
	}
	
	private void doQueueMonoLabel()
	{
		WorkRec rec;
		
		rec = getRecord();
		if (rec instanceof ItemRecord) 
		{
			new monolabel().queue(this, (ItemRecord)rec);
		}
	}
	
	public void doExitEdit()
	{
		m_UndoManager.discardAllEdits();
		// The record is freed before asking to quit, and then shown again read-only.
		RecordUtils.freeRecord(getRecord());
		int result = quitRecords(this);
		
		if (result != -1)
		{
			// Pass in the same record again
			setBackToReadOnly();
			setRecord(getRecord());
		}
		
		m_EditRecPanel.requestFocus();
	}

	private void doClaim(boolean updateClaimField)
	{
    		boolean claimable = false;
    		String function = "claim";
    		milproto.Request req = new milproto.Request();
    		
    		WorkRec rec = getRecord();
            if( !rec.isLocked() )	
        	{
    			milmsgbox mb = new milmsgbox("Warning");
    			mb.addMessage(m_String.format("The record %0 is in use by the system.", rec.getRecordID()));
    			mb.showDialog(this);
    			return;
    		}
    		int recordNumber = rec.getRecordNumber();
    		String record_number = rec.getRecordID().toString();
    		req.put("ordernumber", record_number);
    		req.put("function", function);
    		claimable = processClaimCancelToolbarFunction(req);
			if (!claimable)
				return;
    		String oldClaimCode = FieldUtils.getContent(rec, "04");
    		String orderNote = FieldUtils.getContent(rec, "14");
    		Map map = milstdprotocol.getNewClaimCode(orderNote,oldClaimCode);
    		String nc = (String) map.get("newclaimcode");
    		// When no new claim code comes back, 'a' is used; a missing note becomes "1", giving
    		// "claim1 was sent ".
    		char newClaimCode = (nc==null)?'a':nc.charAt(0);
    		String claimNote = (String)map.get("newclaimnote");
    		if (claimNote == null)
    		{
    			claimNote="1";
    		}   
    		System.out.println(map.toString());
    		String claimNoteToAdd = "claim" + claimNote + " was sent ";
    		// The first request only asks whether the order can be claimed; this second one writes
    		// the claim.
    		req = new milproto.Request();
    		req.put("ordernumber",record_number);
    		req.put("status", String.valueOf(newClaimCode));
    		req.put("claimnote", claimNoteToAdd);
    		// A plain claim writes the print file and clears the busy state on success; updating
    		// the claim field goes through updateClaim and leaves the busy state as is.
    		if (!updateClaimField)
    		map = milstdprotocol.writePrintFile(req);
    		else 
    		{
					
					map = milpayprotocol.getInstance().updateClaim(req);
						
    		}		
    		// Print PO is cleared whether or not the claim succeeded.
    		RecordUtils.setPrintPO(rec, false);
    		String status = (String)map.get("status");
    		System.out.println("%%%"+status);
    		if (status.equals("ok"))
    		{
			if (!updateClaimField)
			    rec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
			ILSModel ilsModel = getILSModel();
			// When browsing is not allowed the editor is closed with event 23 instead of disabling
			// the button.
			if ( ilsModel != null && !ilsModel.isAllowBrowse() )
			{
			    fireRecordEvent(new recordevent(this, 23));
			}
			else 
			{
			if (updateClaimField)
				m_UpdateClaimFieldBtn.setEnabled(false);
			else 										 
				m_ClaimBtn.setEnabled(false);
			}
    		}
	    	else 
    		{
    			showClaimMessageBox(status, "claim", null);
    		}
    		// Reached only past the claimable check; the early returns leave this flag unchanged.
    		m_bFromToolbar = false;
    	
	}
	private void doUpdateClaimField()
	{
		doClaim(true);
	}
 
    private void doClaimCancel()
    {
		   boolean canCancel = false;
    		String status;
    		String function = "cancel";
    		WorkRec rec = getRecord();
			if( !rec.isLocked() )	
        	{
    			milmsgbox mb = new milmsgbox("Warning");
    			mb.addMessage(m_String.format("The record %0 is in use by the system.", rec.getRecordID()));
    			mb.showDialog(this);
    			return;
    		}
    		milproto.Request req = new milproto.Request();
    		int recordNumber = rec.getRecordNumber();
    		String record_number = rec.getRecordID().toString();
    		req.put("ordernumber", record_number);
    		req.put("function", function);
			
    		canCancel = processClaimCancelToolbarFunction(req);
			if (!canCancel)
				return;
    		req = new milproto.Request();
    		String cancellationNote = "Cancelled on";
    		req.put("ordernumber", record_number );
    		req.put("status", "z");
    		req.put("claimnote", cancellationNote);
			
			Map map = milstdprotocol.writePrintFile(req);
    		
    		status = (String)map.get("status");
    		System.out.println("%%%"+status);
    		RecordUtils.setPrintPO(rec, false);
    		if (status.equals("ok"))
    		{		
				// Set before orderCancelBibSuppress so it runs with the order already marked
				// cancelled.
				m_bOrderCancelled = true;
				orderCancelBibSuppress();
    			rec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
    			ILSModel ilsModel = getILSModel();
    			if ( ilsModel != null && !ilsModel.isAllowBrowse() )
    			{
    			    fireRecordEvent(new recordevent(this, 23));
    			}
    			else 
    			{
					m_CancelOrderBtn.setEnabled(false);
    			}
    		}
			else 
    		{
				showClaimMessageBox(status, "cancel", null);
			}
			
			m_bFromToolbar = false;
    }

	/**
	 * After an order is cancelled, offers to suppress its bib record.
	 * The suppress field and value come from the EO setting cancel_suppress_fld.
	 * This applies only when the bib record is linked to this one order.
	 */
	protected void orderCancelBibSuppress() {
		// The flag is cleared before any other step, so each cancellation offers suppression at
		// most once, even when a later step returns early.
		if(!m_bOrderCancelled) return;
		m_bOrderCancelled = false;
		WorkRec orderrec = getRecord();
		// get the bib record id
		RecordID bibID = ((WorkRec.Child) orderrec).getParentID();
		WorkRec bibrec = WorkRec.getRecord(this,bibID,RecordOp.WRITE);
		bibrec.load();
		//Bib linked with only One order check
		if(LinkUtils.getLinkCount(bibrec) == 1) {
			if(LinkUtils.containsLink(bibrec,orderrec.getRecordID())){
				String cancelSupFld = EOFactory.getEOString("cancel_suppress_fld","");
				if(cancelSupFld.length() == 0) {
					bibrec.close();
					return;
				}
				// The setting is read as "field,value". The first part must parse as a field
				// number and a second part must exist, or nothing is changed.
				String[] values = cancelSupFld.split(",");
				int fnum = -1;
				try {
					fnum = Integer.parseInt(values[0]);
				} catch(NumberFormatException e) {
					fnum = -1;
				}
				// A non-empty string always splits into at least one element, so values[0] exists.
				// Only the value part can be missing here.
				if(values.length < 2 || fnum == -1){
					// this is misconfigured; report it and give up
					System.out.println("EO cancel_suppress_fld is not properly set.");
					bibrec.close();
					return;
				}
				String content = FieldUtils.getContent(bibrec,values[0]);
				// The dialog is shown only when the field does not already hold the suppress
				// value.
				if(values[1].compareTo(content) != 0) {
					milmsgbox dlg = new milmsgbox(m_String.getString("Suppress bibliographic record"),
							                      															milmsgbox.YESORNO_DIALOG);
					dlg.addMessage(m_String.getString("Do you want to suppress the bibliographic record?"));
					Integer response = (Integer)(dlg.showDialog(this));
					// A response of 0 is taken as the user agreeing to suppress.
					if(response.intValue() == 0) {
						RecordStatus.Type statusType = bibrec.getStatusType();					
						// A record that is busy elsewhere is not written. The user gets a warning
						// instead.
						if(statusType == RecordStatus.BUSY)
							milmsgbox.doWarning(this,
									                "Warning",
																	m_String.format("Record %0 is already in use by the system.",
																										bibrec.getRecordID()));
						else {
							FieldSpec.Fix supfld = FieldSpecFactory.getFix(fnum, values[1]);
							FieldUtils.setFixField(bibrec, supfld);
							RecordUtils.updateRecord(bibrec, this);
						}
					}
				}
			} else
				System.out.println("\nBib Suppression(): Something wrong!");
		}
		// Every path that reaches here, and every early return above, closes the bib record opened
		// for writing.
		bibrec.close();
	}

	public boolean doCancelUponVendorNotification() {
		// get the payfile name
		String payfileSuffix = m_Payfile.getClaimCancelPayfileSuffix(this);
		// A null suffix means no claim/cancel payfile was chosen, so no cancellation is sent.
		if(payfileSuffix == null) return false;
		WorkRec rec = getRecord();
	
		new Integer(rec.getRecordNumber());
		String recordNumber = rec.getRecordID().toString();

		// bring up the note dialog box
		String noteAdded = showNoteField();
		// bail if no note was entered
		if(noteAdded == null) return false;
		// issue the cancellation 
		milproto.Request req = new milproto.Request();
		req.put("ordernumber", recordNumber);
		req.put("note",noteAdded);
		req.put("cancellationdate",m_CancellationDateField.getText());
		Map response = milpayprotocol.getInstance().cancelUponVendorNotification(req);
		String sStatus = (String)(response.get("status"));
		showClaimMessageBox(sStatus,"cancelbyvendor",(String)(response.get("message")));
		if(sStatus.equals("ok")) {
			// This must be set before the call below, which returns immediately when the flag is
			// false.
			m_bOrderCancelled = true;
			// offer to suppress the bib if this order is its only link
			orderCancelBibSuppress();
			// release the record
			rec.setBusyState(RecordBusyState.LEAVEBUSY_CLEAR);
			RecordUtils.unloadRecord(rec,this);
			if(milpaypost.doAutoPost()) {
				milpaypost posting = new milpaypost();
				posting.doPosting(payfileSuffix,this);
			}
			// re-load record
			RecordUtils.reloadRecord(rec);
		}
		return sStatus.equals("ok");
	}
	
	/**
	 * An open wizard forces the new-record branch whatever m_nMode holds. Results of -1 (cancel)
	 * and 2 leave the editor state unchanged and fire no event 4.
	 */
	public int doQuit(boolean bFiredEvent,boolean bFromWizard) { // returns -1 if cancel is chosen
		// Undo history is dropped first, so it is lost even when the user then cancels the quit.
		m_UndoManager.discardAllEdits();
		int result = 0;
		switch (m_Wizard != null ? 3 : m_nMode) {
			case 3:	
				if(bFromWizard || isDocChanged()) {
					if(getQuitConfirmation() == 0) {
						disposeWizard();
						fireRecordEvent(new recordevent(this, 27, getRecord()));
						// In new-record mode a confirmed quit ends here and resets the mode to 0.
						// Otherwise it falls through to the usual check for modified records.
						if (m_nMode == 3) {
							m_nMode = 0;
							statusbar.getStatusBar(this).clearAll();
							return result;
						}
					} else {
						result = -1;
						statusbar.getStatusBar(this).clearAll();
						return result;
					}
				} else {
			    	 disposeWizard();
			    	 if (m_nMode == 3) {
						m_nMode = 0;
						statusbar.getStatusBar(this).clearAll();
						return result;
					} 
				}

		}
		// check for modified records
		result = quitRecords(this);
		if(result != -1 && result != 2) {
			setBackToReadOnly();
		}
		if(result != -1 && result != 2 && bFiredEvent) fireRecordEvent(new recordevent(this,4));		
		statusbar.getStatusBar(this).clearAll();
		return result;
	}

	public int doQuit(boolean bFiredEvent) {
		return doQuit (bFiredEvent, false);
	}

	public int doQuit() {
		return doQuit(true);
	}
	
	public int doQuitFromWizard() {
		return doQuit(true,true);
	}	
	
	  private void doQuitForNoTempl() { 
		     disposeWizard(); 
		     m_UndoManager.discardAllEdits(); 
		     System.out.println("fire wizard cancel"); 
		     fireRecordEvent(new recordevent(this, 
		     27, getRecord())); 
		 } 
		
	protected UpdateHandler getUpdateHandler() {
		if(m_ILSModel != null && m_ILSModel.getWorkrecUpdateHandler() != null) {
			return m_ILSModel.getWorkrecUpdateHandler();
		}
		return new RecordUtils.DefaultUpdateHandler(this);
	}
	
	private int getQuitConfirmation() {	    
		// if the session has timed out just quit
		if(TimedOut.sessionHasTimedOut()) {
			// reset the timeout indicator
			TimedOut.setSessionHasTimedOut(false);
			return 0;
		}	
		milmsgbox dlg = new milmsgbox("Cancel New Record?",milmsgbox.YESORNO_DIALOG);		
		WorkRec rec = getRecord();
		// While the editor is still loading, the parent record supplies the type shown in the
		// message.
		if (rec == null && m_ILSModel != null) {
			// when editor is still loading
			rec = m_ILSModel.getParentRecord();
		}
		RecordType rectype = (rec != null ? rec.getRecordType() : null);
		if (rectype != null) {
			dlg.addMessage(m_String.format("Are you sure you want to cancel creating this %0 record?",
	 																			 rectype.getTitleDisplay()));
		}
		else {
			dlg.addMessage(m_String.getString("Are you sure you want to cancel creating this record?"));			
		}
		Integer response = (Integer)(dlg.showDialog(this));
		dlg.cleanUp();
		return response.intValue();
	}
	private int getQuitConfirmationForNoTempl() {
		milmsgbox mb = new milmsgbox("No Templates are Found");
		mb.addMessage(m_String.getString("No Templates are Found"));
		mb.addMessage(m_String.getString("Please, Check Templates and"));
		mb.addMessage(m_String.getString("Try Again"));
		int result = ((Integer)mb.showDialog(this)).intValue();
		return result;
	}
	
	public boolean isEditing() {
		// State 1 is the only state reported as editing.
		return m_nState == 1;
	}
	
	public ILSModel getILSModel() {
		return m_ILSModel;
	}
	
	public NewRecordModel getNewRecordModel() {
		return m_NewRecordModel;
	}
	
	public void setILSModel(ILSModel ilsModel) {
		m_ILSModel = ilsModel;
		m_EditRecPanel.setILSModel(ilsModel);
	}
	
	public void setIsOnFly(boolean bIsOnFly) {
		m_bIsOnFly = bIsOnFly;
	}
	
	public boolean isOnFly() {
		// A true on-the-fly flag in the model overrides the local flag.
		if(m_ILSModel != null && m_ILSModel.isOnFly()) {
			return true;
		}
		return m_bIsOnFly;
	}
	
	public void setTemplateCancelled(boolean b) {m_bTemplateCancelled = b;}
	
	public boolean isTemplateCancelled() {return m_bTemplateCancelled;}
	
	public void setBusystate(RecordBusyState busystate) {
		m_Busystate = busystate;
	}		
	
	private void updatePrintPOStatus() {
		WorkRec rec = getRecord();
		if (rec instanceof OrderRecord) {
			RecordUtils.setPrintPO(rec, m_printPOCheckBox.isSelected());
		}
	}
		
	public void updateOptions() {
		System.out.println("***in updateoptions()***");
		setToolbar();
	}
	
	public void setAuthorityRecordType(String sTag, AuthorityRecord wrec) {

		// Each entry is a one-character tag followed by the group tags for that tag. The first
		// matching entry wins. When none matches, sTags keeps the remainder of the last entry
		// scanned.
		Vector v = wrec.getAuthCopyTagsEO();
		String sTags = null;
		m2btab m2bFile = null;
		for (int i = 0; i < v.size(); i++) {
			String s = (String)v.elementAt(i);
			String itag = s.substring(0, 1);
			sTags = s.substring(1);
			if (itag.equals(sTag)) {
				m2bFile = wrec.parseCopyTagsEo(sTags);
				break;
			}
		}
		
		char marcType = FieldUtils.getMARCType(wrec);
		// MARC types 'c' and 'u' use 2XX in place of 1XX as the heading group.
		String[] marcTags = (marcType == 'c' || marcType == 'u') ?
		        new String[] {"2XX", "4XX", "5XX"} : 
		        new String[] {"1XX", "4XX", "5XX"};
		for (int i = 0; i < marcTags.length; i++) {
			FieldSelector.MARCFieldSelector selector = FieldSelector.getMARCFields(marcTags[i]);
			Iterator iter = selector.getMARCFields(wrec).iterator();
			while (iter.hasNext()) {
				if (m2bFile == null) {
					// Without a parsed table, every field in group i gets the i-th character of
					// sTags, so sTags needs at least three characters.
					FieldUtils.setFieldGroupTag((MARCField)iter.next(), sTags.charAt(i), false);
					continue;
				}
				MARCField curMARCField = (MARCField)iter.next();
				char curTag = m2bFile.getTag(curMARCField);
				// A '\0' tag means the table has no tag for this field, so the field keeps its
				// current tag.
				if (curTag != '\0') {
					FieldUtils.setFieldGroupTag(curMARCField, curTag, false); 
				}
			}
		}


	}
	
	private void removeIncomingListeners() {
		Object[] listeners = listenerList.getListenerList();
		// The listener list holds (class, listener) pairs. Walking backwards in steps of 2 keeps
		// removals from shifting entries not yet visited.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == recordlistener.class)
				removeRecordListener((recordlistener) listeners[i + 1]);
		}	
	}
	 
	public void prepareForGc() {
		unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false));
		removeIncomingListeners();
		 	super.removeNotify();
		 	if (m_PropChange != null) {
		 		UIManager.removePropertyChangeListener(m_PropChange);
		 		m_PropChange.prepareForGc();
		 		m_PropChange = null;
		 	}
		 	
			 m_DeleteAction = null;

		 	if (m_Wizard != null) {
		 		disposeWizard();
		 	}
		 	if (m_EditRecPanel != null) {
		 		m_EditRecPanel.removePropertyChangeListener(this);
			 	// The navigation filter is detached before the panel is torn down, so the panel
			 	// keeps no reference back to this editor.
			 	m_EditRecPanel.setNavigationFilter(null);
		 		m_EditRecPanel.prepareForGc();
			 	m_NavigationFilter = null;
		 		m_EditRecPanel = null;
		 	}
		 	
		 	if (m_titleDisplay != null) {
		 		m_titleDisplay.removeAll();
		 		m_titleDisplay = null;	 	
		 	}
		 	int cnt = getComponentCount();
		 	for (int i = 0; i < cnt; i++) {
		 		Component c = getComponent(i);
		 		if (c instanceof Container) {
		 			((Container)c).removeAll();
		 		}
		 	}
		 	
		 	removeAll();
		 	if (m_printPOCheckBox != null) {
		 		m_printPOCheckBox.removeChangeListener(this);
		 		m_printPOCheckBox = null;
		 	}
		  	WindowUtils.removeIIIEventListener(this);
	 
		  	uninstallListeners();
	 }
	
	public void updateAdditionalLinkPanel() {
		if((m_EditRecPanel != null) && m_EditRecPanel.isEnabled() && (m_ILSModel != null)) {
			m_EditRecPanel.setILSModel(m_ILSModel);
		}
	}
	
	public void keyPressed(KeyEvent e) {
		Object source = e.getSource();
		int nKeyCode = e.getKeyCode();
		if(source == m_SelectBtn && nKeyCode == KeyEvent.VK_ENTER) {
			m_SelectBtn.doClick();
		} else if(source == m_CancelNewRecordCreationBtn && nKeyCode == KeyEvent.VK_ENTER) {
			m_CancelNewRecordCreationBtn.doClick();
		}
	}
	
	public void keyReleased(KeyEvent e) {
			
	 }
	 
	 public void keyTyped(KeyEvent e) {
			
	 }	
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String action = e.getActionCommand();
		if(action == null) action = "";
		if(action.equals("exit")) {
			if (doQuit() != -1) {
		fireRecordEvent(new recordevent(this,36));
	}
		}
		if (source == m_Wizard) {	
			// Only a -1 response from the "no templates" box quits. The editor stays hidden either
			// way.
			if (action.equals("notempl")) { // this is used only for newrecwizard 
				setVisible(false);
		// confirm quitting 
				if(getQuitConfirmationForNoTempl() == -1){ 
			     doQuitForNoTempl();
			    }
			   } else if(!(action.equals("cancel"))) {
				// Template marks are turned off before the automated edit starts. Any command
				// other than "cancel" or "notempl" counts as the wizard finishing.
				RecordConstants.setShowTemplateMarks(
						getRecord().getDocument().getStyle("default"), false);
				startAutomatedEdit();
				// Event 26 is fired only when the wizard is not used.
				if (!m_bUseWizard) fireRecordEvent(new recordevent(this, 26, getRecord()));
			}else if(getQuitConfirmation() == 0){
				m_bTemplateCancelled = true;
				disposeWizard();
				// when quit msgbox is displayed over editor title, editorpanel might be disabled
				if(m_EditRecPanel != null) m_EditRecPanel.setEnabled(true);
				System.out.println("fire wizard cancel");
				fireRecordEvent(new recordevent(this, 27, getRecord()));		
			}
		}
	}
	
	
	public void setOrderLocation(String s) {
		// Values longer than 5 characters are ignored, and the previous value is kept.
		if(s.length() > 5) return;
		m_sOrderLocation = s;
	}
	
	public void setOrderFund(String s) {
		if(s.length() > 5) return;
		m_sOrderFund = s;
	}
	
	public void setDefaultVarFlds(Vector vf) {
		m_DefaultVarFlds = vf;
	}
	
	private void insertDefaultVarFlds(BibRecord rec) {
		if(m_DefaultVarFlds == null) return;
		List varSpecs = RecordUtils.getNewCodeVar(rec);
		int cnt = m_DefaultVarFlds.size();
		for(int i = 0; i < cnt; i++) {
			String sFld = (String)m_DefaultVarFlds.get(i);
			FieldSpec.Var dfltSpec = FieldSpecFactory.getVar(sFld);
			for (Iterator j = varSpecs.iterator(); j.hasNext(); ) {
				FieldSpec.Var spec = (FieldSpec.Var)j.next();
				// A default field is applied only when its tag is among the record's new-code
				// variable specs. It replaces any existing fields that match it.
				if(spec.getTag() != dfltSpec.getTag()) continue;
				FieldUtils.removeFields(rec,dfltSpec);
				FieldUtils.insertField(rec,dfltSpec);
			}
		}
	} 
	
	private void setLocationAndFund(OrderRecord rec) {
		if(m_sOrderLocation != null) {
			// Fixed field 02 receives the location and 12 the fund. Each is set only when a value
			// was supplied.
			FieldUtils.setContent(rec,"02",m_sOrderLocation);
		}
		if(m_sOrderFund != null) {
			FieldUtils.setContent(rec,"12",m_sOrderFund);
		}
	} 
	
//	 ---------------------------------------------------------- recordaction ---	
	public void recordAction(recordevent e) {
		Object source = e.getSource();
		
		if (source instanceof ShowRecord) {
			switch (e.getID()) {
			case 13:
				if (e.getRecordID() != null) {
					// The event data is the index of the paid entry to copy. The dialog closes
					// only when the insert succeeds.
					int nthPaid = ((Integer)e.getData()).intValue();
					if(insertFieldFromOrder(
					(OrderRecord)e.getRecord(), nthPaid, ((ShowRecord)source).getBibPanel())) {
						((ShowRecord)source).closeDialog();
					}
				}
				break;
			}
		}
		
		if (source == m_Wizard) {
			switch (e.getID()) {
				case 3:
					WorkRec rec = (WorkRec)e.getData();
					if(rec instanceof OrderRecord) {
						setLocationAndFund((OrderRecord)rec);
					}
					else if(rec instanceof BibRecord) {
						insertDefaultVarFlds((BibRecord)rec);
					}
									
										// The third argument is true only when the record type
										// matches the wizard's type and just one template exists.
										if (m_Wizard.getRecordType().getIdentifier().equals(rec.getRecordType().getIdentifier())  
																			&& m_Wizard.isOnlyOneTemplate()) {
										setRecord(rec,true,true);
									} else {
									setRecord(rec,true,false);
								}
								
					break;
			}
		}
		
		if (source instanceof TemplateEditorPanel) {
			MilTemplate miltemplate = (MilTemplate)(e.getData());
			switch (e.getID()) {
				case 14:
						// After a code change, the entry under the saved code is replaced by one
						// under the new code. The lookup below then makes sure an entry exists.
						if (miltemplate.isCodeChanged()) {
							template.Entry entry = template.getEntry(miltemplate.getRecordType(), miltemplate.getSavedCode());
							template.removeEntry(entry);
							template.addEntry(miltemplate.getRecordType(), miltemplate.getCode(), miltemplate.getDesc());
						}
						
						template.Entry entry = template.getEntry(miltemplate.getRecordType(), miltemplate.getCode());
						if (entry == null) {
							template.addEntry(miltemplate.getRecordType(), miltemplate.getCode(), miltemplate.getDesc());
						}
					break;
			}
	  }
	}
	
	public void processiiievent(iiievent e) {
        if (e.getSource().equals(WindowUtils.class)) {
	        if (e.getId() == 0) {
	        	// Actions are rebuilt only once they have been set up and a manager exists for
	        	// this component.
	        	if (m_bActionsSetup && iiiactionmanager.hasManager(this)) {
	        		setupActions(iiiactionmanager.getManager(this));
	        	}
	        }
        }
      else if (e.getSource() instanceof SpiffySpineLabelQueue) {
          viewSpiffyLabelQueuesAction.setEnabled(SpiffySpineLabelQueues.getInstance().hasLabels());
      }
	}
	
	public void recordDataChanged() {
		refreshUndoRedo();
		enabledViewFund();
		enabledViewVendor();
		enabledPrintPO();
	}
	
	public void undoableEditHappened(UndoableEditEvent e) {
		if(m_UndoManager != null) {
			m_UndoManager.undoableEditHappened(e);
			recordDataChanged();
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if(source == m_printPOCheckBox) {
			// Checking the print-PO box enables Save. Unchecking it leaves Save as it was.
			if (this.m_printPOCheckBox.isSelected()) {
				this.m_SaveAction.setEnabled(true);
			}
			updatePrintPOStatus();
		}
	}
	
	public void windowActivated(WindowEvent e) {
	}
	
	public void windowDeactivated(WindowEvent e) {
	}
	
	public void windowDeiconified(WindowEvent e) {
	}
	
	public void windowIconified(WindowEvent e) {
	}
	
	public void windowClosed(WindowEvent e) {
	}	
	
	public void windowClosing(WindowEvent e) {
		// In new-record mode, closing the window always cancels, even while editing.
		if (isEditing() && m_nMode != 3) {
			doQuit();
		} else if (m_nMode == 3) {
			doCancel();
		} else {
			fireRecordEvent(new recordevent(this, 4));
		}
	}
	
	public void windowOpened(WindowEvent e) {
		if (m_nMode == 3 && isWizardComplete()) {
			startAutomatedEdit();
		} else if (m_Wizard != null) {
			m_Wizard.requestFocus();
		} else {	
			requestFocus();
		}
	}
	
	public List getItemRecords() {
		WorkRec rec = getRecord();
		if(rec instanceof ItemRecord) {
			return Collections.singletonList((ItemRecord)rec);
		}
		// Any record that is not an item returns null, not an empty list.
		return null;
	}
	
	public  BibRecord getBibRecord() {
			WorkRec brec = m_ILSModel.getParentRecord();
			if (brec instanceof BibRecord) {
				return ((BibRecord)brec);
			}
			return null;
	}
	protected static editrec getEditrec() {
		Component c;
		if (AppContext.isWebSkin()) {
			c = SWRecordEditor.getFocusedEditor();
		} else {
			c = RecordEditorPane.getFocusedEditor();
		}
		
		// walk up to the enclosing editrec, if any
		for(;c != null && !(c instanceof editrec); c = c.getParent());
		return (c instanceof editrec ? ((editrec)c) : null);
	}

    /**
     * Event Listener for the Edit menu item.
     */
    protected class EnterEditAction
        extends iiiaction
    {
        protected EnterEditAction()
        {
            super("","Edit");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            editrec.this.doEdit();
        }//end of actionPerformed()
    }//end of EnterEditAction class

    /**
     * Event Listener for the Room Calendar menu item.  Opens the room
     * calendar URL in the browser.
     */
    private class ViewRoomCalendarAction   extends iiiaction
    {
        private ViewRoomCalendarAction()
        {
            super("WebBridge","Room &Calendar", "Room Cal", "Room Calendar",  "view_calendar.png"

                );
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl V"));
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            String roomCalEO = MilProgUtil.getRoomCalendarEOValue();
            // A null or empty configured value makes the action do nothing.
            if (roomCalEO != null && roomCalEO.length() > 0)
            {
                try {
                    BrowserLauncher.openURL(roomCalEO );
                } catch (IOException ioe) {
                    // A failure to open the browser is only logged; the user sees no message.
                    System.out.println("failed to show public display for room calendar");
                }
            }
            else
                return;
        }//end of actionPerformed()
    };//end of ViewRoomCalendarAction class

    /**
     * Event Listener for the Exit Edit menu item.
     */
    protected class ExitEditAction
        extends iiiaction
    {
        protected ExitEditAction()
        {
            super("","E&xit Edit");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            editrec.this.doExitEdit();
        }//end of actionPerformed()
    }//end of ExitEditAction class

    /**
     * Event Listener for Update Cat Date action
     */
    protected class UpdateCatdateAction
        extends iiiaction
    {
        protected UpdateCatdateAction()
        {
            super("","Update Cat Date (&2)");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            WorkRec rec = editrec.this.getRecord();
            if ( rec == null ) { return; }
            // Stamps fixed field 28 with the server's date, not the local clock; nothing happens
            // when no record is loaded.
            FieldUtils.setData(FieldUtils.getFixField(rec, FieldSpecFactory.getFix("28")),datefield.getDateFromServer());
        }//end of actionPerformed() method
    }//end of UpdateCatdateAction class

    /**
     * Event listener for the Save Action.  It calls doSave.
     */
    protected class SaveRecordAction
        extends iiiaction
    {
        protected SaveRecordAction()
        {
            super("Save","&Save","Save","Save","save_changes.png");

            // Assign the Ctrl-S accelerator key.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke("ctrl S"));
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            // The page is updated before saving so that doSave() works on the current page state.
            AppContext.updatePage();
            doSave();
            // The flag is cleared before the keystroke is sent, so a failed Robot call cannot
            // leave it set for the next save.
            if (m_bCancelRecordCreation)
            {
                m_bCancelRecordCreation = false;
                try
                {
                    // Ends record creation by sending a synthetic Escape key press to the focused
                    // window; any failure, such as Robot being unavailable, is ignored.
                    Robot robot = new Robot();                    robot.keyPress(KeyEvent.VK_ESCAPE);
                }
                catch(Exception err) {; }
               // A cancelled creation skips the FRBR key step below.
               return;
            }
            WorkRec rec = getRecord();
            // FRBR keys are inserted only for bibliographic records, and only after the save.
            if ( rec != null && rec.getRecordType() == RecordType.BIB )
            {
                FRBRKey.getInstance().insertFRBRKeys(rec);
            }
        }//end of actionPerformed() method

        /**
         * Under the web skin the Save action stays enabled whatever state is requested.
         */
        public void setEnabled(boolean bEnabled)
        {
            if (!AppContext.isWebSkin())
                super.setEnabled(bEnabled);
            else
                super.setEnabled(true);
        }//end of setEnabled() method
    }//end of SaveRecordAction class

    /**
     * Event Listener for the Show Financial Info menu item
     */
    protected static class ShowFinancialInfoAction
        extends iiiaction
    {
        protected ShowFinancialInfoAction()
        {
            super("","Show Financial Info");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            editrec er = editrec.getEditrec();
            if ( er != null ) { er.doFinancialPanel(); }
        }//end of actionPerformed()
    }//end of ShowFinancialInfoAction class

    /**
     * Event Listener for the Claim menu item.
     */
    protected class ClaimAction
        extends iiiaction
    {
        protected ClaimAction()
        {
            super("","Claim");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            editrec.this.doClaim(false);
        }//end of actionPerformed()
    }//end of ClaimAction class

    /**
     * Event Listener for the Claim Cancel menu item.
     */
    protected class CancelClaimAction
        extends iiiaction
    {
        protected CancelClaimAction()
        {
            super("","Claim Cancel");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            doClaimCancel();
        }//end of actionPerformed()
    }//end of CancelClaimAction

    /**
     * Event Listener for the Update Claim menu item.
     */
    protected class UpdateClaimAction
        extends iiiaction
    {
        protected UpdateClaimAction()
        {
            super("","Update Claim");
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
            doUpdateClaimField();
        }//end of actionPerformed()
    }//end of UpdateClaimAction

    /**
     * Event Listener for the Cancel upon Notification menu item.
     */
    protected class CancelUponVendorNotification
        extends iiiaction
    {
        protected CancelUponVendorNotification()
        {
            super("","Cancel Upon Vendor Notification");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            // The panel switches to mode 1 only when the cancel reports success.
            if ( doCancelUponVendorNotification() )
            {
                editrec.this.setMode(1);
            }
        }//end of actionPerformed()
    }//end of CancelUponVendorNotification class

    /**
     * Event Listener for the Change Auth Type menu item.
     */
    protected class ChangeAuthTypeAction
        extends iiiaction
    {
        /**
         * Holds one replacement tag character per tag group, in the order the groups are visited
         * in actionPerformed. It must have at least three characters. It is used only when no
         * mapping file was given.
         */
        private String im_sVarTags = "";
        private m2btab im_m2bFile = null;

        protected ChangeAuthTypeAction(String sLabel, String sVarTags)
        {
            super("Change Authority Type","&"+sLabel);
            im_sVarTags = sVarTags;
        }//end of Constructor

        protected ChangeAuthTypeAction(String sLabel, m2btab m2b)
        {
            super("Change Authority Type","&"+sLabel);
            im_m2bFile = m2b;
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            WorkRec currentRecord = editrec.this.getRecord();
            char cMarcType = FieldUtils.getMARCType(currentRecord);
            String[] aMARCTags;
            // Authority MARC types 'c' and 'u' carry their headings in 2XX; every other type uses
            // 1XX. The group order here decides which character of im_sVarTags applies to each
            // group.
            if ( cMarcType == 'c' || cMarcType == 'u' )
            {  aMARCTags = new String[]{"2XX","4XX","5XX"}; }
            else
            {    aMARCTags = new String[]{"1XX","4XX","5XX"}; }

            FieldSelector.MARCFieldSelector selector;

            for( int i = 0; i < aMARCTags.length; i++ )
            {
                 selector = FieldSelector.getMARCFields( aMARCTags[i] );
                 ListIterator fieldList = selector.getMARCFields( currentRecord ).listIterator();
                // Stop any edit on the current tag so that the
                // tag can be set.

                editrec.this.stopEditing();
                while( fieldList.hasNext() )
                {
                    if ( im_m2bFile == null )
                    {
                        // Index i ties the character to the tag group, so "abc" gives 'a' to the
                        // heading group, 'b' to 4XX and 'c' to 5XX.
                        FieldUtils.setFieldGroupTag( (MARCField) fieldList.next(), im_sVarTags.charAt(i), false);
                    }
                    else   //set based on mapping file
                    {
                        MARCField curMARCField = (MARCField) fieldList.next();
                        char curTag = im_m2bFile.getTag(curMARCField);
                        // A '\0' from the mapping means there is no mapping, and the field keeps
                        // its group tag.
                        if (curTag != '\0')
                            FieldUtils.setFieldGroupTag(curMARCField, curTag, false);
                    }
                } //end of while fieldList
            }  //end of for i
        }//end of actionPerformed()
    }//end of ChangeAuthTypeAction class

    /**
     * Event listener for the Tracking Statistics Report action
     */
    protected class DisplayStatsAction
        extends iiiaction
    {
        private RecordID im_curRecID;

        protected DisplayStatsAction()
        {
            super("TrackingStatisticsReport","&Record History");
        }//end of Constructor

        public void actionPerformed(ActionEvent e)
        {
            // Captured before the task starts, so doTask and displayNoHistoryMsg both use the same
            // record even if the panel changes.
            im_curRecID = editrec.this.getRecordID();
            ProgressDialog.Task task =
                new ProgressDialog.Task()
                {
                    // Maximum value reported to the progress dialog.
                    private int max = 6;
                    public int getMaximumValue()
                    {
                        return max;
                    }
                    public java.awt.Component getComponent()
                    {
                        return computil.getJLabel("Retrieving record history...");
                    }
                    public void doTask()
                    {
                        TrackRecStatPanel recStat = new TrackRecStatPanel(im_curRecID);
                        // If the dialog was interrupted while the history was being fetched,
                        // neither the history nor the "no history" message is shown.
                        if ( isInterrupted() ) { return; }
                        if ( recStat.hasRecHistory() )
                        {
                            recStat.showDialog(editrec.this);
                        } else {
                            displayNoHistoryMsg();
                        }
                    }
                };

            ProgressDialog dlg =
                new ProgressDialog(getTopLevelFrame(), "Getting record history", true, false);
            dlg.setTask(task);
            dlg.pack();
            dlg.getValue();

        }//end of actionPerformed() method

        private void displayNoHistoryMsg()
        {
            milmsgbox msgbox = new milmsgbox("WARNING",milmsgbox.WARNING_DIALOG);
            msgbox.addMessage(m_String.format("No history available for %0.",im_curRecID.getName()));
            msgbox.showDialog(editrec.this);
        }//end of displayNoHistoryMsg() method

    }//end of DisplayStatsAction class

    public class TransferAttachedAction
        extends iiiaction
    {
        private WorkRec im_Record = null;

        public TransferAttachedAction() {
            super("Transfer attached", "Tr&ansfer attached");
        }//end of Constructor

        public TransferAttachedAction(String sLabel) {
            super("Transfer attached", sLabel);
        }//end of Constructor

        /**
         * The action is labelled and named after the given record, which becomes the transfer
         * target.
         */
        public TransferAttachedAction(WorkRec record) {
            super(record.getRecordID().toString(),
                  record.getRecordID().getName());
            im_Record = record;
        }//end of Constructor


        public void actionPerformed(ActionEvent e)
        {
            boolean bSaveBib = false;
            TransferAttached transferAttached = new TransferAttached(editrec.this);
            WorkRec currentRec = editrec.this.getRecord();
            TransferAttached.Result result;
            // For a child record, the source is the known parent or, failing that, the first bib
            // link. Only this one child is moved.
            if ( currentRec instanceof WorkRec.Child ) {
                WorkRec.Child transferRecord = (WorkRec.Child)currentRec;
                result = transferAttached.doTransfer(
                    (m_ParentRecord != null) ? m_ParentRecord.getRecordID(): LinkUtils.getLink(transferRecord, 0, RecordType.BIB),
                    (im_Record != null) ? im_Record.getRecordID(): null,
                    transferRecord.getRecordID());
            } else {
                // For a parent record, every linked record of any type is transferred, and the
                // parent is saved afterwards.
                bSaveBib = true;
                RecordLink.List links = currentRec.getData().getLinks();
                Iterator iter = links.getLinksOfType(RecordType.ALL).iterator();
                ArrayList list = new ArrayList();
                while ( iter.hasNext() ) {
                    list.add(((RecordLink)iter.next()).getRecordID());
                }
                RecordID[] recIDs = (RecordID[])list.toArray(new RecordID[0]);
                result = transferAttached.doTransfer(
                    currentRec.getRecordID(), (im_Record != null) ? im_Record.getRecordID(): null, recIDs );
                if (result.isTransfered()) {
                    // When the transfer deletes the source record, only event 36 is fired; the
                    // save message and the update are skipped.
                    if ( result.isDeleted() ) {
                        fireRecordEvent(new recordevent(editrec.this, 36));
                        return;
                    } else {
                        m_ILSModel.fireParentStateChanged();
                    }
                }
            }
            System.out.println("editrec.doTransferAttached() links done");
            // Event 12 fires after any successful transfer. The save warning and updateRecords()
            // apply only to the parent case.
            if ( result.isTransfered()  ) {
                if (bSaveBib) {
                    milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.WARNING_DIALOG);
                    msgbox.addMessage(m_String.format("The record %0 will be saved.",currentRec.getRecordName()));
                    msgbox.showDialog(editrec.this);
                    updateRecords();
                }
                fireRecordEvent(new recordevent(editrec.this, 12));
            }
        }//end of actionPerformed method
    }//end of TransferAttachedAction class

    public class LinkToAddtnlBibAction
        extends iiiaction
    {
        /** Record that determines behavior. */
        private WorkRec im_Record = null;

        public LinkToAddtnlBibAction() {
            super("Link to additional bib record", "Link to additional bib record (&3)");
        }//end of Constructor

        public LinkToAddtnlBibAction(String sLabel) {
            super("Link to additional bib record", sLabel);
        }//end of Constructor

        /**
         * Constructor that sets the target record of the link.
         */
        public LinkToAddtnlBibAction(WorkRec record) {
            super(record.getRecordID().toString(),
                  record.getRecordID().getName());
            im_Record = record;
        }

        public void actionPerformed(ActionEvent e)
        {
            System.out.println("link to additional bib record");
            // The current record must be a child record; any other record makes this cast throw.
            WorkRec.Child linkRecord = (WorkRec.Child)editrec.this.getRecord();
            WorkRec targetBib = null;
            if (im_Record != null) {
                targetBib = im_Record;
            }
            // True only when the target was fixed at construction. In that case, an open window
            // showing the target is refreshed after linking.
            boolean bOpenWindowLink = targetBib != null;
            WorkRec parentRec = editrec.this.m_ParentRecord;
            // A null target never equals the parent here. The same check is repeated after the
            // chooser step, because the chosen record may be the parent.
            if ( parentRec.equals(targetBib) )
            {
                milmsgbox.doWarning(editrec.this,"Warning",
                     m_String.getString("Cannot add link:   Source and target records must be different."));
                return;
            }
            System.out.println("linkRecord = " + linkRecord);
            // A target fixed at construction must pass busyRecord(); if it does not, it is
            // reported as in use and nothing is linked.
            if ( bOpenWindowLink && !RecordUtils.busyRecord(targetBib) )
            {
                 milmsgbox.doWarning(editrec.this,"Warning",m_String.format(
                    "Record %0 is already in use by the system.",targetBib.getRecordID()));
                 return;
            }

            // The link proceeds only if the child is already locked or busyRecord() succeeds for
            // it.
            if ( linkRecord.isLocked() || RecordUtils.busyRecord(linkRecord) )
            {
                try {
                    if (targetBib == null)
                        targetBib = ShowRecord.chooseRecord(
                            editrec.this, editrec.this.m_ParentRecord.getRecordType(),
                            "Select destination record");
                } catch (ClassCastException cce) {
                    milmsgbox.doWarning(editrec.this,"Warning",
                     m_String.getString("Records can only be attached to parent records."));
                }
                if ( targetBib == null  )
                 {return;}

                // check if source and target records are the same
                WorkRec.Parent parent = editrec.this.m_ParentRecord;
                if ( parent.equals(targetBib) )
                {
                    milmsgbox.doWarning(editrec.this,"Warning",
                         m_String.getString("Cannot add link:   Source and target records must be different."));
                     return;
                }
                // The link is made first, then the child is saved. The target is saved only if it
                // is locked, and then closed.
                LinkUtils.linkRecords(targetBib, linkRecord);
                RecordUtils.updateRecord(linkRecord,getUpdateHandler());
                if ( targetBib.isLocked() )
                    RecordUtils.updateRecord(targetBib,getUpdateHandler());
                if ( bOpenWindowLink )
                {
                    WindowUtils.updateRecord(targetBib);
                }  //end of if bOpenWindowLink
                targetBib.close();
            } //end of if linkRecord.isLocked()
            else
            {
               milmsgbox.doWarning(editrec.this,"Warning",
                 m_String.format("Record %0 is already in use by the system.",linkRecord.getRecordID()));
                 return;
            }
            // Event 12 fires only after a link was actually made; every warning path returns
            // before this point.
            fireRecordEvent(new recordevent(editrec.this, 12));
            return;
        }//end of actionPerformed method

    } //end of LinkToAddtnlBibAction class


   private class ViewExistingRecordAction extends iiiaction
    {
        private ViewExistingRecordAction()
        {
            super("viewexistingrecord","Vie&w Existing Record", "Existing", "View Existing Record", "view_record.png");
        } //end of ViewExistingRecordAction()

        /**
         * Takes the old value of the current record and displays it in
         * a message box for the user to view.
         *
         * @param e ActionEvent from the created action.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Grab the current record id, and display the old
            // record.  Display it and set the buttons to OK.
            editrec oldRec = getExistingRecordPanel();

            // A fixed preferred size of 700 by 350 keeps the message box bounded; the scroll pane
            // handles any longer record.
            oldRec.setPreferredSize(new Dimension(700, 350));
            JScrollPane scroller = new JScrollPane(oldRec);
            milmsgbox msgBox = new milmsgbox(m_String.getString("Existing Record"),
                                             milmsgbox.PLAIN_DIALOG);
            msgBox.addObjElement(scroller);
            msgBox.addOptButton("&OK");

            msgBox.showDialog(editrec.this);
        } //end of actionPerformed()

        /**
         * Generates an editrec to return with information for the
         * old version of the record.
         */
        private editrec getExistingRecordPanel()
        {
            RecordID recID = getRecordID();
            // A separate read-only panel (mode 1) is filled from the server copy, so unsaved edits
            // in this panel are not shown. Printing is turned off, and startPanel() runs after the
            // record is set.
            editrec existingRecordPanel = new editrec();
            existingRecordPanel.setMode(1);
            existingRecordPanel.setRecord(RecordUtils.getServerRecord(editrec.this, recID));
            existingRecordPanel.setPrint(false);
            existingRecordPanel.startPanel();
            return existingRecordPanel;
        } //end of getExistingRecordPanel()
    }; //end of ViewExistingRecordAction

    /**
    * DownloadExportedRecordsAction class
    */
    public class DownloadExportedRecordsAction extends iiiaction
    {
        public DownloadExportedRecordsAction()
        {
            super("DownloadExportedRecords",
                     "D&ownload File", "Download", "Download file with exported records", "download.png");
            putValue(Action.ACCELERATOR_KEY,
                        KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        }//end of Constructor
        public void actionPerformed(ActionEvent e)
        {
          ExportRecord m_ExpRec = ExportRecord.getInstance(editrec.this);
          File tempFile = m_ExpRec.getTempFile();
          // Nothing is downloaded when nothing has been exported. The enabled state is then
          // recomputed from the same flag.
          if(m_ExpRec.isAnyRecordExported())
          {
               AppContext.getDownloadHandler().browserDownload(tempFile, "exportedRecords",
"exp", "");
          }
          setEnabled(m_ExpRec.isAnyRecordExported());
        }//end of actionPerformed()
    }//end of DownloadExportedRecords class

  ////////////////////////////////////////////////////////////
  // inner class: OverlayAutomaticRecordAction
  //
  protected class OverlayAutomaticRecordAction extends iiiaction
  {
    private Z39Overlay m_Z39Overlay = new Z39Overlay();

    /**
     *  constructor for the automatic overlay action
     */
    protected OverlayAutomaticRecordAction()
    {
      super("OverlayAutomatic", "&Automatic", "Overlay");

    }

    /**
        Overlay with the retrieved Z39.50 record.<br/><br/>
     */
    public void actionPerformed(ActionEvent e)
    {
      WorkRec wrec;
      WorkRec z39rec;
      String sTag = null;

      // The overlay target is built from the record now in the editor, which holds the retrieved
      // Z39.50 record. Editing is stopped before that record is verified.
      z39rec = editrec.this.getRecord();
      editrec.this.stopEditing();

      // If verification fails, nothing is overlaid and the editor keeps the retrieved record.
      if (!RecordUtils.verifyRecord(z39rec,
        RecordUtils.getVerifyHandler(editrec.this), true))
      {
        return;
      }

      Document doc = z39rec.getDocument();
      // The Z39.50 record number and suffix are read from the retrieved record's document, which
      // stays reachable through z39rec after setRecord swaps in the target.
      String recnum = (String)doc.getProperty("z39recnum");
      String suffix = (String)doc.getProperty("z39suffix");

      wrec = this.m_Z39Overlay.getAutomaticRecord(editrec.this, z39rec, recnum,
        suffix);
      // A null result covers no candidate, multiple candidates and error alike. displayMessageBox
      // tells them apart through the overlay's message.
      if (wrec == null)
      {
        //no record, multiple candidates or error
        this.displayMessageBox(editrec.this.getRecordType());
      }
      else
      {
        // The authority type tag is saved before the overlay so that a change made by doOverlay
        // can be undone below. sTag is set only for authority records, so the casts further down
        // happen only then.
        if (wrec.getRecordType() == RecordType.AUTHORITY)
        {
          sTag = ((AuthorityRecord)wrec).getAuthorityTypeTag();
        }
        editrec.this.setRecord(wrec);
        editrec.this.m_ILSModel.enableAllowSummary(true);
        editrec.this.m_ILSModel.setDoLinksUponSave(false);
        editrec.this.m_bOverlayPerformed = true;
        if (editrec.this.m_ILSModel != null)
        {
          // The target record must implement WorkRec.Parent, or this cast throws
          // ClassCastException.
          editrec.this.m_ILSModel.setParentRecord((WorkRec.Parent) wrec);
        }
        this.m_Z39Overlay.doOverlay(editrec.this, z39rec, wrec,
          recnum, suffix);
        // If the overlay changed the authority type tag, the type from before the overlay is
        // applied again.
        if (sTag != null && ! (sTag.equals(((AuthorityRecord)wrec).getAuthorityTypeTag())))
        {
          editrec.this.setAuthorityRecordType(sTag, (AuthorityRecord)wrec);
        }
        // Marks the overlaid record's document as remote_mode.
        wrec.getDocument().putProperty("remote_mode", new Boolean(true));
        editrec.this.addViewExistingAction();
        editrec.this.updateFrameTitle();
      }
    }

    //display messagebox if no record, multiple candidates or error
    private void displayMessageBox(RecordType rectype)
    {
      // The message must be one of the three strings checked below. Any other value shows the box
      // with buttons but no text.
      milmsgbox msgbox = new milmsgbox(m_String.getString("Warning"),
        milmsgbox.PLAIN_DIALOG);
      String message = this.m_Z39Overlay.getMessage();
      if (message.equals("NO CANDIDATE"))
      {
        msgbox.addMessage(m_String.
          getString("No records matching the overlay criteria were found.")
          );
      }
      else if (message.equals("MULTIPLE CANDIDATES"))
      {
        msgbox.addMessage(m_String.
          getString("No overlay was performed. Multiple matches were found.")
          );
      }
      else if (message.equals("ERROR"))
      {
        msgbox.addMessage(m_String.getString("Overlay action failed."));
      }

      // For record types other than BIB and AUTHORITY, the find button stays a plain button with
      // no label.
      JButton findRecBtn = new JButton();
      if (rectype == RecordType.BIB)
      {
        findRecBtn = computil.getJButton("&Find Bib");
      }
     else if (rectype == RecordType.AUTHORITY)
      {
          findRecBtn = computil.getJButton("&Find Authority");
      }

      JButton insertRecBtn = computil.getJButton("&Insert Record");
      JButton cancelBtn = computil.getJButton(m_String.getString("Cancel"));

      // The shared actions are attached only while the box is open and removed once showDialog
      // returns. This keeps them from being bound to buttons that are thrown away.
      findRecBtn.addActionListener(m_OverlayFindRecordAction);
      msgbox.addOptButton(findRecBtn);
      insertRecBtn.addActionListener(m_SaveAction);
      msgbox.addOptButton(insertRecBtn);
      msgbox.addOptButton(cancelBtn);
      // Index 0 is the find button, the first one added.
      msgbox.setInitFocusButton(0);
      msgbox.setDefaultButton(findRecBtn);
      // Insert is enabled only if the current user may create records of this type.
      insertRecBtn.setEnabled(pwrec.canCreateRectype(rectype));

      // return value intentionally ignored
      msgbox.showDialog(editrec.this);

      findRecBtn.removeActionListener(m_OverlayFindRecordAction);
      insertRecBtn.removeActionListener(m_SaveAction);
    }
  }

  ///////////////////////////////////////////////////////////
  // inner class: OverlayFindRecordAction
  //
  protected class OverlayFindRecordAction extends iiiaction
  {
    private Z39Overlay m_Z39Overlay = new Z39Overlay();

    /**
     *  constructor for the find-record overlay action
     */
    protected OverlayFindRecordAction(String name, String shortName)
    {
      super("OverlayFindRec", name, shortName,
        "Find record to overlay", "overlay.png");
      this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
        InputEvent.CTRL_DOWN_MASK));

    }

    /**
        Overlay with the retrieved Z39.50 record.<br/><br/>
     */
    public void actionPerformed(ActionEvent e)
    {
      WorkRec wrec;
      WorkRec z39rec;
      String sTag = null;

      z39rec = editrec.this.getRecord();
      editrec.this.stopEditing();

      if (!RecordUtils.verifyRecord(z39rec,
        RecordUtils.getVerifyHandler(editrec.this), true))
      {
        return;
      }
      // A null result ends the action without changing the editor.
      wrec = this.m_Z39Overlay.getOverlayRecord(editrec.this,
        z39rec);
      if (wrec == null)
      {
        return;
      }
      if (wrec.getRecordType() == RecordType.AUTHORITY)
      {
        sTag = ((AuthorityRecord)wrec).getAuthorityTypeTag();
      }
      editrec.this.setRecord(wrec);
      editrec.this.m_ILSModel.enableAllowSummary(true);
      editrec.this.m_ILSModel.setDoLinksUponSave(false);
      editrec.this.m_bOverlayPerformed = true;
      if (editrec.this.m_ILSModel != null)
      {
        editrec.this.m_ILSModel.setParentRecord((WorkRec.Parent) wrec);
      }
      Document doc = z39rec.getDocument();
      this.m_Z39Overlay.doOverlay(editrec.this, z39rec, wrec,
        (String) doc.getProperty("z39recnum"),
        (String) doc.getProperty("z39suffix"));
      if (sTag != null && ! (sTag.equals(((AuthorityRecord)wrec).getAuthorityTypeTag())))
      {
        editrec.this.setAuthorityRecordType(sTag, (AuthorityRecord)wrec);
      }
      wrec.getDocument().putProperty("remote_mode", new Boolean(true));
      editrec.this.addViewExistingAction();
      editrec.this.updateFrameTitle();
    }
  }
  ////////////////////////////////////////////////////////////////
  // inner class: OverlaySelectedRecordAction
  //
  protected class OverlaySelectedRecordAction extends iiiaction
  {
    private Z39Overlay m_Z39Overlay = new Z39Overlay();
    private WorkRec im_localRec;
    private ILSPanel im_panel;

    /**
     *  constructor for the selected-record overlay action
     */
    protected OverlaySelectedRecordAction(WorkRec rec, ILSPanel panel)
    {
      // The record's ID gives both the action's ID and its label, so rec and its ID must be
      // non-null.
      super(rec.getRecordID().toString(), rec.getRecordID().getName());
      this.im_panel = panel;
      this.im_localRec = rec;
    }

    /**
        Overlay with the retrieved Z39.50 record.<br/><br/>
     */
    public void actionPerformed(ActionEvent e)
    {
      WorkRec wrec;
      boolean status;

      String sTag = null;

      // The overlay target is built from a clone of the chosen local record rather than from
      // im_localRec itself.
      wrec = RecordUtils.cloneRecord(this.im_localRec, editrec.this);
      // fireQuit is sent only if the panel quit, but the overlay goes ahead either way. Unlike the
      // other overlay actions, the editor record is not verified first.
      status = this.im_panel.quit(true, true);
      if (status)
      {
        this.im_panel.fireQuit();
      }
      WorkRec z39rec = editrec.this.getRecord();
      if (wrec.getRecordType() == RecordType.AUTHORITY)
      sTag = ((AuthorityRecord)wrec).getAuthorityTypeTag();
      editrec.this.setRecord(wrec);
      editrec.this.m_ILSModel.enableAllowSummary(true);
      editrec.this.m_ILSModel.setDoLinksUponSave(false);
      editrec.this.m_bOverlayPerformed = true;
      if (editrec.this.m_ILSModel != null)
      {
        editrec.this.m_ILSModel.setParentRecord((WorkRec.Parent) wrec);
      }
      Document doc = z39rec.getDocument();
      this.m_Z39Overlay.doOverlay(editrec.this, z39rec, wrec,
        (String) doc.getProperty("z39recnum"),
        (String) doc.getProperty("z39suffix"));
      if (sTag != null 
         && ! (sTag.equals(((AuthorityRecord)wrec).getAuthorityTypeTag())))
          editrec.this.setAuthorityRecordType(sTag, (AuthorityRecord)wrec);
      wrec.getDocument().putProperty("remote_mode", new Boolean(true));
      editrec.this.addViewExistingAction();
      editrec.this.updateFrameTitle();
    }
  }

  //////////////////////////////////////////////////////////////
  // inner class: VerifyHeadingsAction
  //
  protected class VerifyHeadingsAction extends iiiaction
  {
    /**
     *  constructor for VerifyHeadingsAction class.
     */
    protected VerifyHeadingsAction()
    {
      super("verifyHeadings", "Verify Record &Headings", "Verify",
            "Verify Record Headings", "verify_heading.png");
      this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H,
        Event.CTRL_MASK));
    }

    /**
     *  actionPerformed m_method for VerifyHeadingsAction class; toggles the
     *  display of verified headings.
     *
     *  @param e java.awt.event.ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
      boolean bVerify = false;

      // Stops editing so that the fields scanned below include any edit in progress.
      m_EditRecPanel.stopEditing();

      List fields = FieldUtils.getVarFields(editrec.this.getRecord());
      Iterator i = fields.iterator();
      while (i.hasNext())
      {
        VarField field = (VarField)i.next();
        // Any field flagged "X" forces headings to stay shown. getHeadingsVerification must not
        // return null.
        if (field.getHeadingsVerification().equals("X"))
        {
          bVerify = true;
          break;
        }
      }
      PlainRecordDocument doc =
        
        editrec.this.getRecord().getDocument();
      // Toggle rule: hidden headings become shown. Shown headings stay shown and are verified
      // again if some field is flagged "X", and otherwise are hidden. For example, shown with no
      // "X" flag gives false.
      bVerify = !RecordConstants.isShowHeadings(doc.getStyle("default")) ||
        bVerify;
      RecordConstants.setShowHeadings(doc.getStyle("default"), bVerify);

      if (bVerify)
	  {
          RecordUtils.verifyHeadings(editrec.this.getRecord());
      }
      m_EditRecPanel.resetView();
    }
  }

  //////////////////////////////////////////////////////////////////
  // inner class: SaveAsTemplateAction
  //
  protected class SaveAsTemplateAction extends iiiaction
  {
    /**
     *  constructor for SaveAsTemplateAction class.
     */
    protected SaveAsTemplateAction()
    {
      super("SaveAsTemplate", "Save as Template (&W)");
    }

    /**
     *  actionPerformed m_method or SaveAsTemplateAction class; saves a copy
     *  of the current record as a new template.
     *
     *  @param e java.awt.event.ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
      // Only users with authorization 275 may create templates.
      if (!user.getCurrentUser().hasAuthorization(275))
      {
        milmsgbox.doWarning(editrec.this, "Warning", m_String.getString("You are not authorized to create templates."));
        return;
      }

      MilTemplate.TemplateID templateID =
        TemplateCodeDescPanel.getCodeDesc(editrec.this,
          editrec.this.getRecord().getRecordType());
      // A null ID means no template code or description was chosen.
      if (templateID == null)
      {
        return;
      }
      // The template code must be locked before the template is built. If the lock fails, nothing
      // is created.
      if (!TemplateUtils.lockTemplate(editrec.this.getRecord().getRecordType(),
        templateID.getCode()))
      {
        milmsgbox.doWarning(editrec.this, "Warning", m_String.getString("Template cannot be copied."));
        return;
      }
      MilTemplate newTemplate = TemplateUtils.getEmptyTemplate(
        editrec.this,
        editrec.this.getRecord().getRecordType(), templateID.getCode());

      String PATRON_NO_COPY_FIX[] =
        {
        "48", "49", "50", "51", "55",
        "95", "96", "101", "102", "103", "104", "105",
        "122", "123", "124", "125", "163"};

      // The whole record is copied first, then the fields that must not carry into a template are
      // removed.
      newTemplate.getRecord().getDocument()
        .copy(editrec.this.getRecord().getDocument());
      WorkRec newRec = newTemplate.getRecord();
      FieldUtils.removeFields(newRec, FieldSelector.getVarFields("678"));

      String s = EOFactory
        .getEOString("article_tag", "y962");
      // Falls back to "y962" when the setting is missing or shorter than 4 characters.
      // substring(1) drops the leading character, so "y962" selects MARC tag "962".
      if (s == null || s.length() < 4)
      {
        s = "y962";
      }
      FieldUtils.removeFields(newRec, FieldSelector.getMARCFields(s.substring(1)));
      FieldUtils.removeFields(newRec, FieldSelector.getMARCFields(
        s.substring(1)));
      FieldUtils.removeFields(newRec, FieldSelector.getVarFields("="));

      if (editrec.this.getRecord().getRecordType() == RecordType.PATRON)
      {
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("y"));
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("14589"));

        WorkRec emptyRecord = RecordUtils.getEmptyRecord(
          this, editrec.this.getRecord().getRecordType());

        // Each listed patron fixed field is reset to the value it has in an empty patron record,
        // so none of them carries over from the source. Fields that are missing or not valid in
        // the empty record are left as copied.
        for (int i = 0; i < PATRON_NO_COPY_FIX.length; i++)
        {
          FieldSpec.Fix spec =
            FieldSpecFactory.getFix(PATRON_NO_COPY_FIX[i]);

          FixField ffld = FieldUtils.getFixField(emptyRecord, spec);
          if (ffld != null && ffld.isValid())
          {
            FieldUtils.setContent(newRec, spec, ffld.getContent());
          }
        }
        // The empty record is used only as a source of defaults and is closed once the loop ends.
        emptyRecord.close();
      }

      if (editrec.this.getRecord().getRecordType() == RecordType.COURSE)
      {
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("9"));
      }

      if (editrec.this.getRecord().getRecordType() == RecordType.BIB)
      {
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("68"));
      }

      if (editrec.this.getRecord().getRecordType() == RecordType.ITEM)
      {
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("5678"));
      }
      newTemplate.setDesc(templateID.getDesc());

      TemplateEditorPanel popupEditor = new TemplateEditorPanel();
      popupEditor.setEditable(true);
      // The editor is a record listener only while the template dialog is open.
      popupEditor.addRecordListener(editrec.this);
      popupEditor.showTemplateDialog(editrec.this, newTemplate);
      popupEditor.removeRecordListener(editrec.this);
    }
  }

  ///////////////////////////////////////////////////////////
  // showOrderOptionsForm
  //

  /**
   *  @return false if Cancel was pressed and quitting was confirmed,
   *  true otherwise.
   */
  private boolean showOrderOptionsForm()
  {

    // The options panel must be set up before its settings panel is fetched.
    this.initializeOrderOptionsPanel();

    iiipanel m_Options;

    m_Options = this.m_OrderOptionsWizardPanel.getOrderSettings();

    int selected;

    m_Options.setBorder(BorderFactory.createTitledBorder(
      m_String.getString("Options For New Records")));

    milmsgbox m_OptionsMsgBox = new milmsgbox(milmsgbox.PLAIN_DIALOG);
    m_OptionsMsgBox.addObjElement(m_Options);
    m_OptionsMsgBox.addOptButton("&OK");
    m_OptionsMsgBox.addOptButton("&Cancel");
    m_OptionsMsgBox.setTitle("Options");
    m_OptionsMsgBox.setInitFocusButton(0);
    // showDialog returns the index of the chosen button: 0 for OK, 1 for Cancel.
    selected = ( (Integer) m_OptionsMsgBox.showDialog(this.getParent())).
        intValue();
    // OK applies the options and also sets PO printing from them.
    if (selected == 0)
    {
      this.m_OrderOptionsWizardPanel.updateOptions();
      this.setPrintPOsFromSettings();
    }

    else

    //  Cancel was pressed.
    {
      // A confirmed quit (0) disposes the wizard, fires record event 27 and returns false. If the
      // quit is not confirmed, true is returned and the options are not applied.
      if (getQuitConfirmation() == 0)
      {
        disposeWizard();
        System.out.println("fire wizard cancel");
        fireRecordEvent(new recordevent(this, 27,
          getRecord()));
        return false;
      }
    }

    return true;
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  // processClaimCancelToolbarFunction
  //
  private boolean processClaimCancelToolbarFunction(milproto.Request req)
  {

    Map response = milstdprotocol.processCheckReason(req);
    // The response must contain "claimstatus", or this throws NullPointerException. Only
    // "cannotclaim" blocks the request, and its server message is looked up as a string key.
    if (((String)response.get("claimstatus")).equals("cannotclaim"))
    {
      milmsgbox msgbox = new milmsgbox("Warning",milmsgbox.PLAIN_DIALOG);
      msgbox.addMessage(m_String.getString((String)response.get("message")));
      msgbox.addOptButton("&OK");
      msgbox.showDialog(this);
      return false;
    }
    return true;
  }

  public String showNoteField()
  {
    milmsgbox m;
    m = new milmsgbox(milmsgbox.PLAIN_DIALOG);

    m.setTitle("Reason for Cancellation");
    String noteAdded = null;

    iiitextfield m_TextField;
    m_TextField = new iiitextfield();
    m_TextField.setDocument(new iiidefaultstyleddocument(true, 35));
    m_TextField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println("inside action performed");
        m.setValue("OK");
      }
    });
    m.addObjElement(m_TextField);

    m.addOptButton("&OK");
    m.addOptButton("&Cancel");
    // The note is returned only when the first button (OK) is chosen. Otherwise the result is
    // null.
    int result = ((Integer)m.showDialog(this)).intValue();
    if(result == 0)
    {
      noteAdded = m_TextField.getText();
    }
    return noteAdded;
  }

  //////////////////////////////////////////////////////////////////////////////////
  // showClaimMessageBox
  //

  private void showClaimMessageBox(String status,
                                   String mode,
                                   String serverMessage)
  {

    String okMessage = null;
    String errorMessage = null;

    // Any mode other than "claim" gets the cancellation wording.
    if (mode.equals("claim"))
    {
      okMessage = "The record has been claimed.";
      errorMessage = "The record could not be claimed.";
    }
    else
    {
      okMessage = "The record has been cancelled.";
      errorMessage = "The record could not be cancelled.";
    }

    milmsgbox mb = null;

    if (status.equals("error"))
    {
      mb = new milmsgbox("Error",milmsgbox.WARNING_DIALOG);
      // On error, the server's own message takes the place of the generic text.
      if (serverMessage != null)
      {
        mb.addMessage(serverMessage);
      }
      else
      {
        mb.addMessage(errorMessage);
      }
      mb.showDialog(this);

    }
    else
    {
      // On success, only "cancelbyvendor" shows a message. Other successful modes show nothing.
      if (mode.equals("cancelbyvendor"))
      {
        mb = new milmsgbox("Message",milmsgbox.WARNING_DIALOG);
        mb.addMessage(m_String.getString("The order has been cancelled and an entry has been made "
                             +
                             "in the cancellation session."));
        mb.showDialog(this);

      }
    }

  }

  ////////////////////////////////////////////////////////////////
  // parseLocationData
  //
  private String parseLocationData(String multiLocations)
  {
    // Tokens are separated by "|". The first character of each token is a tag: "c" followed by a
    // count repeats the previous location, and any other tag adds the text after it. For example,
    // "lmain|c3|lbr" gives "main|main|main|br".
    iiitok st = new iiitok(multiLocations, "|");

    String token = null;
    String sTag = null;
    StringBuffer temp = new StringBuffer();

    Vector v = new Vector(2, 2);

    while (st.hasMoreTokens())
    {
      token = st.nextToken();

      // Empty tokens, such as those from "||", are skipped.
      if (token.equals(""))
      {
        continue;
      }
      else
      {
        sTag = token.substring(0, 1);

        if (sTag.equals("c"))
        {

          // A count of 1 or less adds nothing. A "c" token before any location makes elementAt(-1)
          // throw, and a count that is not a number throws NumberFormatException.
          int copies = Integer.parseInt(token.substring(1, token.length()));
          if (copies > 1)
          {
            String prevLocation = (String)v.elementAt(v.size() - 1);
            for (int i = 0; i < copies - 1; i++)
            {
              v.addElement(prevLocation);
            } // end for

          } // end if
        } // end if
        else
        {
          v.addElement(token.substring(1, token.length()));
        }

      } // end if else
    } // end while

    for (int i = 0; i < v.size(); i++)
    {
      if (i != 0)
      {
        temp.append("|");
      }

      temp.append( (String)v.elementAt(i));
      System.out.println(temp.toString());
    }

    return temp.toString();

  }

	///////////////////////////////////////////////////////////////////
  // RecordVerifier.Handler methods
  //
  public boolean ignore (RecordVerifier.Failure failure)
  {
    return false;
  }
  /**
   * Without an edit panel nothing can be corrected, and failures are only printed to standard
   * error.
   */
  public boolean canCorrect (RecordVerifier.Failure failure)
  {
    if (this.m_EditRecPanel != null)
    {
      return this.m_EditRecPanel.getVerifyHandler().canCorrect(failure);
    }
    else
    {
      return false;
    }
  }
  public boolean correct (RecordVerifier.Failure failure)
  {
    if (this.m_EditRecPanel != null)
    {
      return this.m_EditRecPanel.getVerifyHandler().correct(failure);
    }
    else
    {
      return false;
    }
  }
  public void displayVerifyFailure (RecordVerifier.Failure failure)
  {
    if (this.m_EditRecPanel != null)
    {
      this.m_EditRecPanel.getVerifyHandler().displayVerifyFailure(failure);
    }
    else
    {
      System.err.println("no handler for failure:");
      for (Iterator i = failure.getReason().iterator(); i.hasNext(); )
      {
        System.err.println("  " + i.next());
      }
    }
  }

    public class DefaultNavigationFilter extends NavigationFilter
    {
        private char im_cOldOrderStatus;
        private boolean m_bNeedConfirmForPOQueue;

        public DefaultNavigationFilter()
        {
            super();
            im_cOldOrderStatus = '\0';
            m_bNeedConfirmForPOQueue = true;
        }

        public boolean exitField(FixField fld, String origContent, int[] dotRet) 
        {
            if (!super.exitField(fld, origContent, dotRet)) 
                return false;

            String sContent;
            // Changing fixed field 24 rebuilds the romanize menu, so the old actions are removed
            // before the new ones are set up.
            if (fld.getFixnumStr().equals("24") && iiiactionmanager.hasManager(editrec.this)) {
                iiiactionmanager actionMgr = iiiactionmanager.getManager(editrec.this);
                editrec.this.removeRomanizeAction(actionMgr);
                editrec.this.setupRomanizeMenu(actionMgr);
            }
            if (fld.getFixnumStr().equals("20")) {
                int mode = editrec.this.getMode();
                RecordID recID = editrec.this.getRecordID();
                if (recID != null && RecordUtils.isNewRecord(recID)) {
                    // A new record counts as mode 3, which skips the status transition check
                    // below.
                    mode = 3;
                }
                
				sContent = fld.getContent();
                // The old status is the one captured in refreshWorkRecInfo when the record was
                // loaded, not the value before this edit.
                char cold_status = im_cOldOrderStatus;
                char cnew_status = sContent.charAt(0);
                // Blocked moves: a or d to q or e; e or q to o or c; and any status other than 1
                // or 2 to 1 or 2. A blocked move restores the original content and keeps the
                // cursor in the field.
                if (mode != 3 && 
                    (((cold_status == 'a' || cold_status == 'd') && (cnew_status == 'q' || cnew_status == 'e'))
                        || ((cold_status == 'e' || cold_status == 'q') && (cnew_status == 'o' || cnew_status == 'c'))
					 || ((cold_status != '1' && cold_status != '2') 
						 && (cnew_status == '1' || cnew_status == '2')))) {
					milmsgbox m = new milmsgbox();
					m.addMessage(m_String.format("You cannot change status to %0", sContent));
					m.showDialog(editrec.this);
					FieldUtils.setContent(fld, origContent);
					return false;
                }
                else if ((cold_status == '1' || cold_status == '2') 
                         && (cnew_status == 'c' || cnew_status == 'o')
                         && !m_printPOCheckBox.isSelected()
                         && m_bNeedConfirmForPOQueue) {
					milmsgbox dlg = new milmsgbox(milmsgbox.YESORNO_DIALOG);
					dlg.addMessage(m_String.getString("Queue Purchase Order for this record?"));
					Integer response = (Integer)dlg.showDialog(editrec.this);
                    // A response of 0 checks the print box. Any other response leaves it
                    // unchanged.
                    if (response.intValue() == 0) {
                        m_printPOCheckBox.setSelected(true);
                    }
                    // The question is asked once whatever the answer, so moving between c and o
                    // does not ask again.
                    m_bNeedConfirmForPOQueue = false;
				}
                // Moving to any status other than c or o re-arms the question.
                if (!m_bNeedConfirmForPOQueue
                    && cnew_status != 'c' 
                    && cnew_status != 'o') {
					m_bNeedConfirmForPOQueue = true;
				}
                // The flag is set only on a move into z. A record loaded as z keeps the flag as it
                // was, and any status other than z clears it.
                if (cnew_status == 'z' && cold_status != 'z') {
                    m_bOrderCancelled = true;
                }
				else if (cnew_status != 'z') {
                    m_bOrderCancelled = false;
                }
            }
			else if (fld.getFixnumStr().equals("38")) {
				RecordDocument doc = fld.getRecordDocument();
				// Non-numeric copies content counts as 0. If copies are routed above the entered
				// value, the field is reset to the highest routed copy. For example, with copy 3
				// routed and 2 entered, the field becomes 3.
				int nCopyRouted = CheckinRecord.getHighestCopyRouted(doc);
				int nCopyValue = 0;
				try {
					nCopyValue = Integer.parseInt(fld.getContent());
				}
                catch (NumberFormatException e) {}

                if (nCopyRouted > nCopyValue) {
					milmsgbox m = new milmsgbox();
					m.addMessage(m_String.format("You cannot change copies Value to %0.", Integer.toString(nCopyValue)));
					m.addMessage(m_String.format("Copy %0 is routed.", Integer.toString(nCopyRouted)));
					m.showDialog(editrec.this);
					FieldUtils.setContent(fld, Integer.toString(nCopyRouted));
					return false;
				}
            }
            else if (fld.getFixnumStr().equals("10")) {
                AbstractRecordDocument doc = (AbstractRecordDocument)fld.getRecordDocument();
                money newValue = (money)FieldUtils.getData(fld);
                // The old amount comes from the content before the edit, so the local amount
                // change can be worked out from both values.
                money oldValue = new money(origContent);
                FinanceUtil.changeEpriceWithLocalAmount(editrec.this, doc, newValue, oldValue);
            }
            else if (FinanceUtil.isFinanceField(fld)) {
                AbstractRecordDocument doc = (AbstractRecordDocument)fld.getRecordDocument();
                FinanceUtil.updateFinanceFields(editrec.this, doc);
            }

            // Reached only when no check above rejected the field.
            checkForHoldAlert(fld);
            return true;
        }

        public boolean exitField(VarField fld, String origContent, int[] dotRet)
        {
            if (!super.exitField(fld, origContent, dotRet)) {
                return false;
            }
            // A null original content never enables the duplicate check. Only a real change does.
            if (origContent != null && !origContent.equals(getFieldContent(fld))) {
                fld.enableDupCheck();
            }

            FieldUtils.updateSkipField(fld);
            return true;
        }

        /**
         * Shows a hold count only for a non-empty field 17 on an order record, when the hold alert
         * option is on.
         */
        private void checkForHoldAlert(FixField fld)
        {
            RecordType rectype = fld.getRecordType();

            if (rectype == RecordType.ORDER && fld.getFixnumStr().equals("17")) {
                if (!fld.getContent().equals("")) { 
                    loginOptions opt = optionscache.getInstance();
                    if (opt.getBooleanValue(OptionKey.SHOW_HOLD_ALERT, false)) {
                        RecordDocument doc = fld.getRecordDocument();
                        doc.getRecordID();
                        if (!(doc instanceof RecordData)) {
                            return;
                        }

                        // Only the first bib link is checked. With no bib link, no alert is shown.
                        RecordID bibID = LinkUtils.getLink((RecordData)doc, 0, RecordType.BIB);
                        if (bibID != null) {
                            WorkRec brec = WorkRec.getRecord(this, bibID, RecordOp.READ);
                            brec.load();
                            FieldSpec.Var spec = FieldSpecFactory.getVar("8");
                            // Each variable field with tag 8 on the bib counts as one hold.
                            int nHolds = FieldUtils.getVarFields(brec, spec).size();
                            if (nHolds > 0) {
                                milmsgbox dlg = new milmsgbox("Hold Alert");
                                // A count of 1 gets its own singular message.
                                if (nHolds == 1) {
                                    dlg.addMessage(m_String.getString("There is 1 hold on this title"));
                                }
                                else {
                                    dlg.addMessage(m_String.format("There are %0 holds on this title", String.valueOf(nHolds)));
                                }
                                dlg.showDialog(editrec.this);
                            }

                            brec.close();
                        }
                    }
                }
            }
        }

        /**
         * Resets the per-record state so the status rules and the queue question start fresh for
         * each record. A missing or empty status leaves the old status as '\0'.
         */
        protected void refreshWorkRecInfo(WorkRec rec)
        {
            im_cOldOrderStatus = '\0';
            m_bNeedConfirmForPOQueue = true;

            if (rec != null && rec.getRecordType() == RecordType.ORDER) {
                FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("20"));
                if (fld != null) {
                    String sContent = fld.getContent();
                    if (sContent != null && !sContent.equals("")) {
                        im_cOldOrderStatus = sContent.charAt(0);
                    }
                }
            }
        }
    }
    public static void setActionManagerFactory(ActionManager.Factory factory)
    {
        ACTION_MANAGER_FACTORY = factory;
    }
    
    /**
     * Returns null when no factory has been set, so callers must allow for a missing action
     * manager.
     */
    private static ActionManager createActionManager(editrec editor)
    {
        if (ACTION_MANAGER_FACTORY != null) {
            return ACTION_MANAGER_FACTORY.createActionManager(editor);
        }
        return null;
    }

    public static interface ActionManager
    {
        public void setupActions(iiiactionmanager actionmanager);

        public void removeActions(iiiactionmanager actionmanager);

        public void enableActions(boolean onlyControl);

        public static interface Factory
        {
            public ActionManager createActionManager(editrec editor);
        }
    }
    
    public abstract static class AuthorizedRecordAction extends authorizedaction
    {
        private editrec m_editor;

        protected AuthorizedRecordAction(editrec editor, String id, String name)
        {
            super(id, name);
            m_editor = editor;
        }
        
        protected AuthorizedRecordAction(editrec editor, String id, String name, String shortName,
                                String desc, IconProxy iconProxy)
        {
            super(id, name, shortName, desc, iconProxy);
            m_editor = editor;
        }
   
        protected AuthorizedRecordAction(editrec editor, String id, String name, String shortName,
                                String desc, String imagename)
        {
            super(id, name, shortName, desc, imagename);
            m_editor = editor;
        }

        protected final editrec getEditor() { return m_editor; }
        
        protected final WorkRec getRecord() { return getEditor().getRecord(); }
        
        /**
         * Null when the editor has no ILS model.
         */
        protected final WorkRec.Parent getParentRecord()
        {
            ILSModel ilsModel = getEditor().getILSModel();
            return (ilsModel != null) ? ilsModel.getParentRecord() : null;
        }

        protected final void restoreSavedUser()
        {
            getEditor().restoreSavedUser();
        }

        public abstract boolean isAvailable(WorkRec rec);

        public abstract void updateEnabled();
    }

    /**
     * Menu action that hands every invocation to the owning editrec's print and keeps no state of its
     * own.
     */
    class PrintAction extends iiiaction {

        private final editrec owner;

        PrintAction(editrec owner, String key, String name,
                    String description, String uri, IconProxy iconProxy)
        {
            super(key, name, description, uri, iconProxy);
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent event) {
            owner.print();
        }
    }

    class ViewFundAction extends iiiaction {
        private final editrec owner;

        ViewFundAction(editrec owner, String key, String name,
                       String description, String uri, IconProxy iconProxy)
        {
            super(key, name, description, uri, iconProxy);
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent event) {
            // Always passes null; this action never supplies a value of its own to doViewFund.
            owner.doViewFund(null);
        }
    }
}
