/*
 * Hosts the record browser, a brief record display, a tabbed summary manager, a parent record
 * editor and lazily created media, resource and metadata views, and shows one of them at a time as
 * cards. Child components report user actions as record events; recordAction sends each to a
 * handler chosen by the event's source, and those handlers call handleSelect, handleSubmit or quit
 * to put parent and linked records into the shared ILSModel. The model's listener then refreshes
 * the brief display, re-enables the menu actions and switches cards when the model reports a new
 * parent record or a new parent view. The constructor must finish, and pack must run, before the
 * panel is laid out, because setBounds uses the split pane that pack creates. In multi-window mode
 * a submit opens a ShowRecord frame with a copy of the model instead of changing this panel.
 */
package com.taltalix;

import com.google.common.base.Objects;
import com.taltalix.acq.invoice.InvoiceEditor;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.ils.BriefDisplay;
import com.taltalix.ils.DefaultILSBuilder;
import com.taltalix.ils.ILSBuilder;
import com.taltalix.ils.ILSParentEditor;
import com.taltalix.ils.ILSParentEditorPanel;
import com.taltalix.ils.ILSTabManager;
import com.taltalix.media.DigiManagerPanel;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.MetaDataPanel;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import com.taltalix.security.authfunc;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordDocument;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.im.InputContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ILSPanel extends iiipanel
  implements enableable, recordlistener, WindowListener
{
    /**
     * Holds the same text that setILSModel passes to firePropertyChange, so property listeners can
     * register with this constant.
     */
    public static final String MODEL_PROPERTY = "ILSModel";
    /**
     * Compared with the model's default program mode in setRecord and handleSelect, which spell
     * the same text out literally.
     */
    protected static final String MILCLAIMGEN = "milclaimgen";
    private static final String MILCLAIM = "milclaim";
    /**
     * Created on first use by getDefaultBuilder. Both static accessors are synchronized on the
     * class, and a builder set later only affects panels constructed afterwards.
     */
    private static ILSBuilder DEFAULT_BUILDER = null;
    /**
     * Created once by the first getInstance call and never replaced; every later getInstance call
     * resets its model, view-only flag, browse flag and search instead of building a new panel.
     */
    private static ILSPanel m_SharedInstance = null;
    private JSplitPane m_SplitPane;
    private BriefDisplay m_briefDisplay;
    /**
     * Lower half of the split pane; its cards are the browser, the tab manager and, once created,
     * the resource display.
     */
    private CardPanel m_TogglePanel;
    /**
     * Top-level card container holding the parent editor, the split tab panel and, once created,
     * the media and metadata panels.
     */
    private CardPanel m_RootPanel;
    private iiipanel m_SplitTabPanel;
    private browse m_Browser;
    private ILSTabManager m_tabManager;
    private ILSParentEditorPanel m_parentEditor;
    private String m_sDefaultSearchString;
    private String m_sPanelTitle;
    private boolean m_bEnabled = true;
    /**
     * Tab that was current when an action left the summary view; SummaryAction switches back to it
     * and then clears it, and BrowseSWAction discards it.
     */
    private tabpanel.Name m_SavedTabName = null;
    /**
     * Read once when the class loads. While it is true the constructor creates neither the media
     * nor the resource action, so those views stay out of reach.
     */
    private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
    private ActionManager m_actionManager;
    private iiiaction m_editPolicyActn;
    private iiiaction m_PrintActn = new PrintAction();
    private iiiaction m_BrowseActn;
    private iiiaction m_ViewActn = new ViewAction();
    private iiiaction m_EditActn = new EditAction();
    private iiiaction m_SummaryActn = new SummaryAction();
    private iiiaction m_CascadeActn = new CascadeAction();
    private iiiaction m_TileHorActn = new TileHorizontalAction();
    private iiiaction m_TileVerActn = new TileVerticallyAction();
    private iiiaction m_CascadeAllActn = new CascadeAllAction();
    private iiiaction m_NextRecordActn = new NextRecordAction();
    private iiiaction m_PrevRecordActn = new PrevRecordAction();
    /**
     * Current link type captured in the constructor; CloseAction puts it back into the model after
     * a successful quit, undoing link-type changes made by submits.
     */
    private RecordType m_LinkTypeBeforeSubmit;
    /**
     * Record types the browser may list; the constructor starts from every browsable type minus
     * vendor, contact and invoice, and setRectypes can replace the array.
     */
    private RecordType[] m_Rectypes;
    private iiiaction m_CloseActn = new CloseAction();
    /**
     * Built on the first getSummaryTypes call and reused afterwards, so each summary submenu
     * action is created only once.
     */
    private RecSummaryType[] m_SummaryTypes;
    /**
     * These two static flags load the res_cancel_hold option once per run and share the value
     * across all panels; checkForHoldsOnReserveItems fills them in on first use.
     */
    private static boolean m_bHasResCancelHoldLoaded = false;
    private static boolean m_bHasResCancelHold = false;
    private static final String EO_HAS_WEBBRIDGE = "has_webbridge";
    /**
     * The three option flags are read in the constructor; they decide whether the resource action
     * exists and which labels and accelerator it gets.
     */
    private boolean m_bEoHasWebbridge = false;
    private static final String EO_HAS_WBLR = "has_wblr";
    private boolean m_bEoHasWblr = false;
    private static final String EO_HAS_PPRO = "has_ppro";
    private boolean m_bEoHasPpro = false;
    /**
     * The media, resource and metadata panels stay null until their view is first shown, so code
     * touching them checks for null or relies on the matching action existing.
     */
    private DigiManagerPanel m_MediaPanel;
    private iiiaction m_MediaActn;
    private ResourceModel m_resourceModel;
    private ResourceDisplay m_resourceDisplay;
    private iiiaction m_ResourceActn;
    private MetaDataPanel m_metaDataPanel;
    private iiiaction m_metaDataActn;
    private ILSModel m_ILSModel;
    private ILSListener m_ILSListener;
    /**
     * When true the brief display stays visible in browse view and after a quit; the constructor
     * sets it automatically in compact browse mode.
     */
    private boolean m_bAlwaysShowBrief = false;

    /**
     * Browsing is allowed and the default search is empty.
     */
    public ILSPanel()
    {
      this(createModel(true), "");
    }

    public ILSPanel(boolean allowBrowse)
    {
      this(createModel(allowBrowse), "");
    }

    public ILSPanel(String dfltSrch)
    {
      this(createModel(true), dfltSrch);
    }

    public ILSPanel(boolean allowBrowse, String dfltSrch)
    {
      this(createModel(allowBrowse), dfltSrch);
    }

    public ILSPanel(boolean allowBrowse, String dfltSrch, boolean useProDisplay)
    {
      this(createModel(allowBrowse), dfltSrch);
    }

    /**
     * Every other constructor ends here. The tab manager, parent editor and, when allowed, the
     * browser must exist before the final setILSModel call, because that call wires each of them
     * to the model.
     */
    public ILSPanel(ILSModel model, String dfltSrch)
    {
      this.m_ILSModel = model;

      this.m_sDefaultSearchString = dfltSrch;

      ILSBuilder builder = getDefaultBuilder();

      RecordType[] allBrowsable = RecordType.getBrowsableTypes();
      // Binds Escape for the whole panel (condition 1 is Swing's
      // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT), so pressing it anywhere inside runs close, which
      // quits and fires a quit event.
      InputMap inputMap = getInputMap(1);
      inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");

      ActionMap actionMap = getActionMap();
      actionMap.put("Cancel", new AbstractAction()
      {
        public void actionPerformed(ActionEvent e)
        {
          ILSPanel.this.close();
        }
      });
      // Copied into an ArrayList because the list from Arrays.asList is fixed-size and remove
      // would throw UnsupportedOperationException.
      ArrayList list = new ArrayList(Arrays.asList(allBrowsable));

      // List.remove(Object) drops only the first match and ignores types that are absent, so this
      // works whatever getBrowsableTypes returns.
      list.remove(RecordType.VENDOR);
      list.remove(RecordType.CONTACT);
      list.remove(RecordType.INVOICE);

      this.m_Rectypes = new RecordType[list.size()];
      list.toArray(this.m_Rectypes);

      this.m_sPanelName = "ILSPanel";

      this.m_briefDisplay = BriefDisplay.createBriefDisplay(BriefDisplay.ILS);

      this.m_briefDisplay.startPanel();
      // Registering here routes the display's events into recordAction, which hands them to
      // displayrecRecordAction.
      this.m_briefDisplay.getDisplayRec().addRecordListener(this);
      // Only the bib flavour of brief display supplies a resource model; with any other display
      // m_resourceModel stays null.
      if ((this.m_briefDisplay instanceof bibBriefDisplay)) {
        this.m_resourceModel = ((bibBriefDisplay)this.m_briefDisplay).getResourceModel();
      }

      this.m_tabManager = builder.createTabManager(this.m_ILSModel);
      this.m_tabManager.startPanel();
      this.m_tabManager.addRecordListener(this);

      this.m_parentEditor = new ILSParentEditorPanel(builder);
      this.m_parentEditor.addRecordListener(this);
      this.m_TogglePanel = new CardPanel();

      this.m_TogglePanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

      // Without browse permission no browser is built here; doAllowBrowseChanged creates one later
      // if browsing is switched on.
      if (this.m_ILSModel.isAllowBrowse()) {
        this.m_Browser = new browse(this.m_Rectypes, true, true, true);
        this.m_Browser.addRecordListener(this);
        this.m_Browser.setILSPanel(this);
        System.out.println("***** browse: addRecordListener");
      }

      if (browse.m_bCompactBrowse) {
        setAlwaysShowBrief(true);
      }

      this.m_RootPanel = new CardPanel();

      this.m_SplitTabPanel = new SplitTabPanel();

      this.m_actionManager = builder.createActionManager(this);

      // The option text must equal "true" exactly, so any other value, including a different
      // letter case, leaves the flag false.
      this.m_bEoHasWebbridge = EOFactory.getEO("has_webbridge", "b", "false").equals("true");
      this.m_bEoHasWblr = EOFactory.getEO("has_wblr", "b", "false").equals("true");
      this.m_bEoHasPpro = EOFactory.getEO("has_ppro", "b", "false").equals("true");

      // Media needs the view to be available for bibs outside DCB; resource additionally needs the
      // WebBridge or PathFinder Pro option; metadata only needs availability. An action left null
      // hides its view everywhere, because every canShow check tests it first.
      if ((ILSModel.MEDIA_VIEW.isAvailable(RecordType.BIB)) && (!m_bIsDCB))
      {
        this.m_MediaActn = new MediaAction();
      }
      if ((ILSModel.RESOURCE_VIEW.isAvailable(RecordType.BIB)) && 
        (!m_bIsDCB) && ((this.m_bEoHasWebbridge) || (this.m_bEoHasPpro)))
        this.m_ResourceActn = new ResourceAction();
      if (ILSModel.METADATA_VIEW.isAvailable(RecordType.BIB)) {
        this.m_metaDataActn = new MetaDataAction();
      }
      // Captured before setILSModel runs, so it reflects the model as it was handed in.
      this.m_LinkTypeBeforeSubmit = this.m_ILSModel.getCurrentLinkType();
      // On this first call old and new models are the same object, so the listener is created and
      // attached but no property change is fired.
      setILSModel(this.m_ILSModel);
    }

    /**
     * Builds a fresh model whose only change from the defaults is the browse permission.
     */
    private static ILSModel createModel(boolean allowBrowse)
    {
      ILSModel theModel = new ILSModel();
      theModel.enableAllowBrowse(allowBrowse);
      return theModel;
    }

    /**
     * Does nothing unless the builder produced a DefaultILSTabManager.
     */
    public void summarySetTags()
    {
      if ((this.m_tabManager != null) && ((this.m_tabManager instanceof DefaultILSTabManager)))
        ((DefaultILSTabManager)this.m_tabManager).summarySetTags();
    }

    public static synchronized void setDefaultBuilder(ILSBuilder builder)
    {
      DEFAULT_BUILDER = builder;
    }

    /**
     * Creates the DefaultILSBuilder on first use when no builder has been set.
     */
    private static synchronized ILSBuilder getDefaultBuilder() {
      if (DEFAULT_BUILDER == null) {
        DEFAULT_BUILDER = new DefaultILSBuilder();
      }
      return DEFAULT_BUILDER;
    }

    public static ILSPanel getInstance()
    {
      return getInstance(true);
    }

    public static ILSPanel getInstance(String sDfltSearch) {
      return getInstance(true, sDfltSearch);
    }

    public static ILSPanel getInstance(boolean bAllowBrowse) {
      return getInstance(bAllowBrowse, "");
    }

    public static ILSPanel getInstance(boolean bAllowBrowse, String sDfltSearch) {
      return getInstance(bAllowBrowse, false, sDfltSearch);
    }

    /**
     * The first call builds the panel with browsing allowed. Later calls clear the model, make the
     * tabs editable, set the browse permission and apply the search; setSearchString does nothing
     * when browsing is not allowed, so sDfltSearch only matters in that case.
     */
    public static ILSPanel getInstance(boolean bAllowBrowse, boolean reloadRecetype, String sDfltSearch)
    {
      if (m_SharedInstance == null)
      {
        m_SharedInstance = new ILSPanel();
      }

      m_SharedInstance.getILSModel().clear();
      m_SharedInstance.setViewOnly(false);
      m_SharedInstance.setAllowBrowse(bAllowBrowse);
      m_SharedInstance.getBrowse();
      m_SharedInstance.setSearchString(sDfltSearch);
      return m_SharedInstance;
    }

    /**
     * Returns a new, unshared panel in select mode whose checkin card defaults to the checkin
     * function and whose primary link type is rectype.
     */
    public static ILSPanel newSelectInstance(RecordType rectype, boolean bBrowse, String sDfltSearch)
    {
      ILSPanel milSerBibPanel = new ILSPanel(bBrowse, sDfltSearch);
      milSerBibPanel.getILSModel().clear();
      milSerBibPanel.setViewOnly(false);
      milSerBibPanel.getILSModel().enableSelectMode(true);
      milSerBibPanel.getILSModel().setDefaultFunction(tabpanel.CHECKIN_CARD, ILSModel.FUNCTION_CHECKIN);
      milSerBibPanel.getILSModel().setPrimaryLinkType(rectype);
      return milSerBibPanel;
    }

    public static ILSPanel newSelectInstance(RecordType rectype, boolean bBrowse)
    {
      return newSelectInstance(rectype, bBrowse, "");
    }

    public static ILSPanel newSelectInstance(RecordType rectype)
    {
      return newSelectInstance(rectype, false);
    }

    /**
     * The browser is told whether checkin is among the types before it receives the new list.
     */
    public void setRectypes(RecordType[] rectypes)
    {
      this.m_Rectypes = rectypes;
      if (this.m_Browser != null) {
        boolean bBrowseCheckin = Arrays.asList(rectypes).contains(RecordType.CHECKIN);

        this.m_Browser.setSerialsCheckin(bBrowseCheckin);
        this.m_Browser.setRectypes(this.m_Rectypes);
      }
    }

    public RecordType[] getRectypes() {
      return this.m_Rectypes;
    }

    /**
     * False when no browser exists.
     */
    public boolean getCanToggleMode()
    {
      if (this.m_Browser != null) return this.m_Browser.getCanToggleMode();
      return false;
    }

    public void setCanToggleMode(boolean bCanToggle)
    {
      if (this.m_Browser != null)
        this.m_Browser.setCanToggleMode(bCanToggle);
    }

    public JSplitPane getSplitPane()
    {
      return this.m_SplitPane;
    }

    public browse getBrowse() {
      return this.m_Browser;
    }

    public Object getHoldSummary() {
      return this.m_tabManager.getHoldSummary();
    }

    public tabpanel getTabPanel(tabpanel.Name tabName)
    {
      return this.m_tabManager.getTabPanel(tabName);
    }

    /**
     * Rebuilds the component tree. The removeAll calls on this panel, the toggle panel and the
     * split tab panel keep repeated calls from adding duplicate children.
     */
    public void pack() {
      setLayout(new BorderLayout());
      if (this.m_Browser != null) m_Browser.pack();
      removeAll();
      this.m_TogglePanel.removeAll();
      if (this.m_ILSModel.isAllowBrowse()) {
        this.m_TogglePanel.add(this.m_Browser, "browse");
      }
      this.m_TogglePanel.add(this.m_tabManager, "tabbedPanel");
      this.m_SplitTabPanel.setLayout(new GridBagLayout());
      this.m_SplitTabPanel.removeAll();
      this.m_TogglePanel.setMinimumSize(new Dimension(10, 10));
      // The brief display is the first component and the toggle panel the second; the toggle
      // panel's small minimum size lets the divider sit high.
      this.m_SplitPane = new InvisibleJSplitPane(0, this.m_briefDisplay, this.m_TogglePanel);

      // Gives the first component, the brief display, 30% of any extra space when the split pane
      // grows.
      this.m_SplitPane.setResizeWeight(0.3D);
      this.m_SplitTabPanel.add(Box.createHorizontalGlue(), new iiigbc(0, 0, 1, 1, 1.0D, 0.0D, 18, 2));

      this.m_SplitTabPanel.add(this.m_SplitPane, new iiigbc(0, 1, 1, 1, 1.0D, 1.0D, 18, 1));

      this.m_RootPanel.add(this.m_parentEditor, "editpanel");
      this.m_RootPanel.add(this.m_SplitTabPanel, "togglepanel");
      this.m_RootPanel.showCard(this.m_SplitTabPanel);

      this.m_briefDisplay.setVisible(this.m_bAlwaysShowBrief);
      // The divider cannot be dragged and has no width, so setBounds is the only place that
      // positions it.
      this.m_SplitPane.setEnabled(false);
      this.m_SplitPane.setDividerSize(0);

      add(this.m_RootPanel);

      updatePrintEnabled();
      // In browse mode the first character of the default search selects the browser item and the
      // whole string is browsed; for example "tsmith" selects "t" and browses "tsmith".
      if (this.m_ILSModel.isAllowBrowse()) {
        showBrowsePanel();
        if (this.m_sDefaultSearchString != null) {
          if (this.m_sDefaultSearchString.length() >= 1) {
            this.m_Browser.setSelectedItem(this.m_sDefaultSearchString.substring(0, 1));
          }
          this.m_Browser.doBrowse(this.m_sDefaultSearchString);
        }
      } else {
        WorkRec.Parent brec = this.m_ILSModel.getParentRecord();
        WorkRec.Child linkRec = this.m_ILSModel.getLinkedRecord();
        System.out.println("bib=" + brec + "item=" + linkRec);
        this.m_briefDisplay.setRecord(brec, linkRec, true);
        showSubmitPanel();
      }
    }

    /**
     * When the split tab panel is the visible root card, the answer comes from the toggle panel's
     * visible card instead; it is null if that card is not an iiipanel.
     */
    public Component getDefaultFocusComponent()
    {
      if (this.m_RootPanel == null) { return null; }
      Component currentCard = this.m_RootPanel.getVisibleCard();
      if (currentCard == this.m_SplitTabPanel) {
        currentCard = this.m_TogglePanel.getVisibleCard();
      }
      if ((currentCard instanceof iiipanel)) {
        return ((iiipanel)currentCard).getDefaultFocusComponent();
      }
      return null;
    }

    /**
     * Does nothing unless the model manages focus. If the visible card already has focus, the
     * request falls through to the superclass.
     */
    public void requestFocus()
    {
      if (!this.m_ILSModel.isManagingFocus()) { return; }
      Component currentCard = this.m_RootPanel.getVisibleCard();
      if (currentCard == this.m_SplitTabPanel) {
        currentCard = this.m_TogglePanel.getVisibleCard();
      }
      if ((currentCard != null) && (!currentCard.hasFocus())) {
        currentCard.requestFocus();
      }
      else {
        super.requestFocus();
      }
    }

    /**
     * The divider defaults to 20% of the height for claim editing, 30% in invoices mode and 25%
     * otherwise, raised to at least the brief display's preferred height. For example, height 800
     * gives 200, and a preferred brief height of 260 raises it to 260.
     */
    public void setBounds(int x, int y, int width, int height)
    {
      super.setBounds(x, y, width, height);
      int nLoc;
      if (this.m_ILSModel.getDefaultFunction(tabpanel.EDIT_RECORD) == ILSModel.FUNCTION_EDIT_CLAIM)
        nLoc = (int)(height * 0.2D);
      else {
        if ((milcircmainpanel.getCurrentMode() instanceof InvoicesMode))
          nLoc = (int)(height * 0.3D);
        else
          nLoc = (int)(height * 0.25D);
      }
      if (this.m_briefDisplay != null) {
        int h = (int)this.m_briefDisplay.getPreferredSize().getHeight();
        nLoc = Math.max(nLoc, h);
      }
      // Once the divider has a location, it keeps it across resizes; only the first sizing, with
      // both locations at zero or below, uses the computed value.
      if ((this.m_SplitPane.getLastDividerLocation() > 0) && 
        (this.m_SplitPane.getDividerLocation() > 0))
        this.m_SplitPane.setDividerLocation(this.m_SplitPane.getDividerLocation());
      else
        this.m_SplitPane.setDividerLocation(nLoc);
    }

    public void setDisplayRecMode(int nMode)
    {
      this.m_briefDisplay.getDisplayRec().setMode(nMode);
    }

    public void setDefaultDisplayRecType(RecordType rectype)
    {
      this.m_briefDisplay.getDisplayRec().setRecordType(rectype);
    }

    /**
     * The listener's ALLOW_BROWSE_CHANGED case is the path that calls doAllowBrowseChanged.
     */
    public void setAllowBrowse(boolean bAllowBrowse)
    {
      System.out.println("setAllowBrowse(" + bAllowBrowse + ")");
      this.m_ILSModel.enableAllowBrowse(bAllowBrowse);
      if (this.m_Browser != null)
        this.m_Browser.setAllowBrowse(bAllowBrowse);
    }

    /**
     * Removing the listener before adding it leaves exactly one registration however often this
     * runs. A browser created here does not become a toggle card until pack runs.
     */
    private void doAllowBrowseChanged()
    {
      System.out.println("doAllowBrowseChanged");
      if (this.m_ILSModel.isAllowBrowse()) {
        if (this.m_Browser == null) {
          this.m_Browser = new browse(this.m_Rectypes, true, true, true);
          this.m_Browser.setILSModel(getILSModel());
        }
        this.m_Browser.removeRecordListener(this);
        this.m_Browser.addRecordListener(this);
        System.out.println("***** browse: addRecordListener");
      } else if (this.m_Browser != null) {
        this.m_Browser.removeRecordListener(this);
        System.out.println("***** browse: removeRecordListener");
      }
    }

    public void setDefaultSearch(String sDefaultSearch)
    {
      this.m_sDefaultSearchString = sDefaultSearch;
    }

    /**
     * Null or empty text, and panels without browsing, leave the browser unchanged.
     */
    public void setSearchText(String sText)
    {
      if ((this.m_ILSModel.isAllowBrowse()) && 
        (sText != null) && (sText.length() > 0))
        this.m_Browser.setSearchText(sText);
    }

    /**
     * The first character is the index letter and the rest the search text, so "tsmith" calls
     * autoSearch("smith", 't'). Null or empty text clears the browser instead. The parent record
     * is cleared first in both cases.
     */
    public void setSearchString(String sNewSearchString)
    {
      if (this.m_ILSModel.isAllowBrowse()) {
        this.m_ILSModel.setParentRecord(null);
        if ((sNewSearchString != null) && (sNewSearchString.length() > 0)) {
          char cIndex = sNewSearchString.charAt(0);
          String sBrowse = sNewSearchString.substring(1);
          this.m_Browser.autoSearch(sBrowse, cIndex);
          return;
        }
        this.m_Browser.clearData();
      }
    }

    public boolean getSuppressAuthority()
    {
      if (this.m_Browser != null) return this.m_Browser.getSuppressAuthority();
      return false;
    }

    public void setSuppressAuthority(boolean bSuppressAuthority)
    {
      if (this.m_Browser != null)
        this.m_Browser.setSuppressAuthority(bSuppressAuthority);
    }

    /**
     * With browsing, quit keeps the browse list (no clear, no return to browse, but closes the
     * record), then the browser submits the next hit and the next/previous flags are refreshed.
     * Without browsing, the move is handed to this panel's record listeners as an event carrying
     * the parent record's ID.
     */
    public void doNextRecord()
    {
      Runnable runnable = new Runnable()
      {
        public void run()
        {
          if (ILSPanel.this.m_ILSModel.isAllowBrowse()) {
            if (ILSPanel.this.quit(false, false, false, true)) {
              ILSPanel.this.m_ILSModel.setParentView(null);
              ILSPanel.this.m_Browser.submitNextRecord();
              if (ILSPanel.this.m_ILSModel.isAllowBrowse()) {
                ILSPanel.this.m_ILSModel.enableNextRecord(ILSPanel.this.m_Browser.hasNextRecord());
                ILSPanel.this.m_ILSModel.enablePrevRecord(ILSPanel.this.m_Browser.hasPrevRecord());
              }
            }
          }
          else ILSPanel.this.fireRecordEvent(new recordevent(ILSPanel.this, 1, ILSPanel.this.m_ILSModel.getParentRecord().getRecordID()));
        }
      };
      // In the web skin the move runs on a later event-dispatch turn, after the focus request has
      // been handled.
      if (!AppContext.isWebSkin()) {
        runnable.run();
      } else {
        requestFocus();
        SwingUtilities.invokeLater(runnable);
      }
    }

    /**
     * Mirror of doNextRecord, moving to the previous browse hit or firing the matching event to
     * listeners.
     */
    public void doPreviousRecord()
    {
      Runnable runnable = new Runnable()
      {
        public void run()
        {
          if (ILSPanel.this.m_ILSModel.isAllowBrowse()) {
            if (ILSPanel.this.quit(false, false, false, true)) {
              ILSPanel.this.m_ILSModel.setParentView(null);
              ILSPanel.this.m_Browser.submitPrevRecord();
              if (ILSPanel.this.m_ILSModel.isAllowBrowse()) {
                ILSPanel.this.m_ILSModel.enableNextRecord(ILSPanel.this.m_Browser.hasNextRecord());
                ILSPanel.this.m_ILSModel.enablePrevRecord(ILSPanel.this.m_Browser.hasPrevRecord());
              }
            }
          }
          else ILSPanel.this.fireRecordEvent(new recordevent(ILSPanel.this, 2, ILSPanel.this.m_ILSModel.getParentRecord().getRecordID()));
        }
      };
      if (!AppContext.isWebSkin()) {
        runnable.run();
      } else {
        requestFocus();
        SwingUtilities.invokeLater(runnable);
      }
    }

    /**
     * Needs the builder's tab manager to be a DefaultILSTabManager; with any other kind the cast
     * throws ClassCastException.
     */
    public void doAllRecords()
    {
      ((DefaultILSTabManager)this.m_tabManager).doSelectAllRecords();
    }

    public void tabManagerStateChanged()
    {
      this.m_tabManager.stateChanged(null);
    }

    public WorkRec getRecordNoRedraw()
    {
      return this.m_briefDisplay.getDisplayRec().getRecordNoRedraw();
    }

    public WorkRec getRecord() {
      return this.m_briefDisplay.getDisplayRec().getRecord();
    }

    public WorkRec getMixRecord() {
      return this.m_briefDisplay.getDisplayRec().getMixRecord();
    }

    public RecordDocument getRecordDocument() {
      return this.m_briefDisplay.getDisplayRec().getRecordDocument();
    }

    /**
     * Selects the record into the model, then lets showSubmitPanel choose the view for it.
     */
    public void setRecord(WorkRec rec) {
      handleSelect(rec);
      showSubmitPanel();
    }

    /**
     * In claim-generation mode with an order as the child, the linked record is set before the
     * parent; otherwise the parent goes first. The listener handlers read both records from the
     * model, so this order decides what they see while the setters run.
     */
    public void setRecord(WorkRec.Parent parentRec, WorkRec.Child linkRec)
    {
      String sProgramMode = this.m_ILSModel.getDefaultProgramMode();
      if ((sProgramMode.equals("milclaimgen")) && (linkRec != null) && 
        (linkRec.getRecordType() == RecordType.ORDER))
      {
        this.m_ILSModel.setLinkedRecord(linkRec);
        this.m_ILSModel.setParentRecord(parentRec);
      } else {
        this.m_ILSModel.setParentRecord(parentRec);
        this.m_ILSModel.setLinkedRecord(linkRec);
      }
      showSubmitPanel();
    }

    /**
     * Null gives null and a parent gives itself. A child gives its parent, or null when it has no
     * parent ID. The model's cached parent is reused only if the model is this panel's own and the
     * IDs match; otherwise the parent is read from the store, for example when a submit targets a
     * new window's model.
     */
    private WorkRec.Parent determineParentRecord(WorkRec rec, ILSModel model)
    {
      if (rec == null)
        return null;
      if ((rec instanceof WorkRec.Parent)) {
        return (WorkRec.Parent)rec;
      }
      System.out.println("determineParentRecord(" + rec + ")");
      RecordID parentID = null;
      if ((rec instanceof WorkRec.Child))
        parentID = ((WorkRec.Child)rec).getParentID();
      if (parentID == null) {
        System.out.println("Parent record does not exist for record" + rec.getRecordID());
        return null;
      }
      WorkRec.Parent brec = model.getParentRecord();
      if ((model != this.m_ILSModel) || (brec == null) || (!brec.getRecordID().equals(parentID)))
        brec = (WorkRec.Parent)WorkRec.getRecord(this, parentID, RecordOp.READ);
      return brec;
    }

    /**
     * A child gives itself. A parent gives the model's linked record only when it equals the
     * model's parent, and null otherwise.
     */
    private WorkRec.Child determineLinkedRecord(WorkRec rec)
    {
      if (rec == null) return null;
      if ((rec instanceof WorkRec.Child)) return (WorkRec.Child)rec;
      WorkRec.Child linkRec = null;
      if (rec.equals(this.m_ILSModel.getParentRecord()))
        linkRec = this.m_ILSModel.getLinkedRecord();
      return linkRec;
    }

    /**
     * Maps the model's view to the component showing it; the result is null for an unknown view or
     * for a lazily created panel not yet built.
     */
    private iiipanel getCurrentPanel()
    {
      ILSModel.ParentView view = getILSModel().getParentView();
      if (view == ILSModel.BROWSE_VIEW)
        return this.m_Browser;
      if ((view == ILSModel.EDIT_VIEW) || (view == ILSModel.VIEW_VIEW))
        return this.m_parentEditor;
      if (view == ILSModel.MEDIA_VIEW)
        return this.m_MediaPanel;
      if (view == ILSModel.RESOURCE_VIEW)
        return this.m_resourceDisplay;
      if (view == ILSModel.METADATA_VIEW)
        return this.m_metaDataPanel;
      if (view == ILSModel.SUMMARY_VIEW)
        return this.m_tabManager;
      return null;
    }

    private boolean quitCurrentPanel()
    {
      return quitCurrentPanel(false);
    }

    /**
     * Media and metadata views ask their panel, and pass when the panel was never built. The
     * summary view is only checked when bSaveAndClose is set: the tab manager quits, then the
     * editor stops. The edit and view views always stop the editor, asking the tab manager first
     * only for save-and-close. Any other view, such as browse or resource, passes.
     */
    private boolean quitCurrentPanel(boolean bSaveAndClose)
    {
      boolean result = true;
      if (this.m_ILSModel.getParentView() == ILSModel.MEDIA_VIEW) {
        if (this.m_MediaPanel != null) {
          return this.m_MediaPanel.quit();
        }
      }
      else if (this.m_ILSModel.getParentView() == ILSModel.METADATA_VIEW) {
        if (this.m_metaDataPanel != null) {
          return this.m_metaDataPanel.quit();
        }
      }
      else {
    	if(this.m_ILSModel.getParentView() == ILSModel.SUMMARY_VIEW){
	        if (bSaveAndClose) {
	          if (!this.m_tabManager.quit()) return false;
	          result = this.m_parentEditor.stopEditing(bSaveAndClose);
	        }
	        if (!result) return result;
        }
        
        if ((this.m_ILSModel.getParentView() == ILSModel.EDIT_VIEW) || (this.m_ILSModel.getParentView() == ILSModel.VIEW_VIEW)) {
          if (bSaveAndClose)
            result = this.m_tabManager.quit();
          if (result)
            result = this.m_parentEditor.stopEditing(bSaveAndClose);
        }
      }
      return result;
    }

    /**
     * The card itself is switched when doParentViewChanged runs from the model listener.
     */
    private void showBrowsePanel()
    {
      System.out.println("showBrowsePanel");
      this.m_ILSModel.setParentView(ILSModel.BROWSE_VIEW);
    }

    /**
     * The editor is started for editing only in edit view. If it refuses, the view stays as it
     * was. If the model is already on this view, doParentViewChanged is called directly, because
     * the card switch otherwise comes through the model listener.
     */
    private void showEditor(ILSModel.ParentView view)
    {
      if (this.m_parentEditor.startEditing(view == ILSModel.EDIT_VIEW)) {
        if (this.m_ILSModel.getParentView() == view) {
          doParentViewChanged();
        } else
          this.m_ILSModel.setParentView(view);
      }
    }

    /**
     * Built on first use, registered as a record listener and added to the root panel, so later
     * calls reuse the same panel.
     */
    private DigiManagerPanel getMediaPanel()
    {
      if (this.m_MediaPanel == null)
      {
        this.m_MediaPanel = new DigiManagerPanel();
        this.m_MediaPanel.addRecordListener(this);
        this.m_RootPanel.add(this.m_MediaPanel, "mediapanel");
      }
      return this.m_MediaPanel;
    }

    /**
     * Added to the toggle panel rather than the root, so it replaces the browser or tabs while the
     * brief display stays above it. Unlike the media and metadata panels it is not registered as a
     * record listener.
     */
    private ResourceDisplay getResourceDisplay() {
      if (this.m_resourceDisplay == null)
      {
        this.m_resourceDisplay = new ResourceDisplay(this.m_resourceModel);

        this.m_TogglePanel.add(this.m_resourceDisplay, "ResourceDisplay");
      }

      return this.m_resourceDisplay;
    }

    /**
     * Registered and started before it is added as a root card.
     */
    private MetaDataPanel getMetaDataPanel() {
      if (this.m_metaDataPanel == null)
      {
        this.m_metaDataPanel = new MetaDataPanel();

        this.m_metaDataPanel.addRecordListener(this);

        this.m_metaDataPanel.startPanel();

        this.m_RootPanel.add(this.m_metaDataPanel, "MetaDataPanel");
      }

      return this.m_metaDataPanel;
    }

    /**
     * Only a BibRecord parent opens the media view; anything else leaves the view unchanged.
     */
    private void showMediaPanel()
    {
      System.out.println("showMediaPanel");

      WorkRec parentRec = this.m_ILSModel.getParentRecord();

      if ((parentRec instanceof BibRecord))
      {
        DigiManagerPanel mediaPanel = getMediaPanel();
        mediaPanel.setRecord((BibRecord)parentRec);
        this.m_ILSModel.setParentView(ILSModel.MEDIA_VIEW);
      }
    }

    /**
     * Opens for a bib parent, or when a browser search is waiting with no record; in the latter
     * case the display receives a null record together with the model's pending search.
     */
    private void showResourceDisplay()
    {
      WorkRec parentRec = this.m_ILSModel.getParentRecord();

      if ((parentRec instanceof BibRecord) || (this.m_resourceModel.getUserSearch() != null))
      {
        ResourceDisplay resourceDisplay = getResourceDisplay();
        resourceDisplay.setRecord((BibRecord)parentRec);
        this.m_ILSModel.setParentView(ILSModel.RESOURCE_VIEW);
      }
    }

    private void showMetaDataPanel()
    {
      WorkRec parentRec = this.m_ILSModel.getParentRecord();

      if ((parentRec instanceof BibRecord)) {
        MetaDataPanel metaDataPanel = getMetaDataPanel();
        metaDataPanel.setRecord((BibRecord)parentRec, true);
        this.m_ILSModel.setParentView(ILSModel.METADATA_VIEW);
      }
    }

    /**
     * Refreshes the counts shown in the media and metadata action labels.
     */
    private void updateIcons(WorkRec rec)
    {
      updateMediaIcon(rec);
      updateMetaDataIcon(rec);
    }

    /**
     * The tag is the article tag option without its first character; the label counts that
     * record's fields with the tag, for example three matches give "Media(3)". A null record
     * leaves the label as it was.
     */
    private void updateMediaIcon(WorkRec rec)
    {
      if (this.m_MediaActn == null) return;

      if (rec != null)
      {
        String sMARCTag = DigiManagerPanel.getArticleTagEO().substring(1);

        FieldSelector.MARCFieldSelector selector = FieldSelector.getMARCFields(sMARCTag);

        int nCount = selector.getMARCFields(rec).size();
        String sLabel = milstring.getInstance().format("Media(%0)", String.valueOf(nCount));

        this.m_MediaActn.putValue("ShortName", sLabel);
        this.m_MediaActn.putValue("Name", sLabel);
      }
    }

    /**
     * Only bib records are counted; other records show zero. Two metadata entries, for example,
     * give "MetaData(2)" as the name and "Meta(2)" as the short name.
     */
    private void updateMetaDataIcon(WorkRec rec) {
      if (this.m_metaDataActn == null) return;

      if (rec != null)
      {
        int cnt = 0;

        if ((rec instanceof BibRecord)) {
          cnt = MetaData.getMetaDataCount(rec);
        }
        String sLabel = milstring.getInstance().format("MetaData(%0)", String.valueOf(cnt));

        this.m_metaDataActn.putValue("Name", sLabel);
        sLabel = milstring.getInstance().format("Meta(%0)", String.valueOf(cnt));

        this.m_metaDataActn.putValue("ShortName", sLabel);
      }
    }

    /**
     * Returns false when the root panel refuses a card switch, which makes the listener consume
     * the event; true otherwise.
     */
    private boolean doParentViewChanged()
    {
      ILSModel.ParentView view = this.m_ILSModel.getParentView();
      if (view == ILSModel.BROWSE_VIEW)
      {
        // Summary permission stays on when it was already on and the browser is local, and is
        // turned on whenever the browser is in routing mode.
        this.m_ILSModel.enableAllowSummary((this.m_ILSModel.isAllowSummary()) && (this.m_Browser.getMode() == BrowseMode.LOCAL) || (this.m_Browser.getMode() == BrowseMode.ROUT));
      }

      // Actions are rebuilt before the card switch, so menus already match the new record.
      enableActions();
      WorkRec rec = getRecord();
      if (view == ILSModel.BROWSE_VIEW) {
        System.out.println("showing browse panel");
        this.m_TogglePanel.showCard(this.m_Browser);
        if (!this.m_RootPanel.showCard(this.m_SplitTabPanel)) {
          return false;
        }
        // An empty browse list leaves nothing to preview, so the brief display is cleared.
        if (this.m_Browser.getRowCount() == 0) {
          this.m_briefDisplay.setRecord(null);
        }
        if (this.m_BrowseActn != null) this.m_BrowseActn.setEnabled(false);

        updatePrintEnabled();
        if ((this.m_Browser != null) && (this.m_ILSModel.isManagingFocus())) {
          this.m_Browser.forceRequestFocus();
        }
        requestFocus();
        if (this.m_Browser != null)
          this.m_Browser.updateStatusBar(true);
      }
      else if ((view == ILSModel.EDIT_VIEW) || (view == ILSModel.VIEW_VIEW)) {
        // Disables whichever of the edit and view actions matches the editor's current mode, so
        // the active one cannot be chosen again.
        displayActionButtons(rec, false);
        if (!this.m_RootPanel.showCard(this.m_parentEditor)) {
          return false;
        }
        if (this.m_ILSModel.isManagingFocus()) {
          this.m_RootPanel.requestFocus();
        }
        this.m_parentEditor.updateStatusBar(true);
      }
      else if (view == ILSModel.MEDIA_VIEW) {
        this.m_MediaActn.setEnabled(false);
        if (!this.m_RootPanel.showCard(this.m_MediaPanel)) {
          return false;
        }
        this.m_MediaPanel.updateStatusBar();
        if (this.m_ILSModel.isManagingFocus())
          this.m_MediaPanel.requestFocus();
      }
      else if (view == ILSModel.RESOURCE_VIEW) {
        this.m_ResourceActn.setEnabled(false);
        this.m_TogglePanel.showCard(this.m_resourceDisplay);
        if (!this.m_RootPanel.showCard(this.m_SplitTabPanel)) {
          return false;
        }
        this.m_resourceDisplay.updateStatusBar();
        if (this.m_ILSModel.isManagingFocus())
          this.m_resourceDisplay.requestFocus();
      }
      else if (view == ILSModel.METADATA_VIEW) {
        this.m_metaDataActn.setEnabled(false);
        if (!this.m_RootPanel.showCard(this.m_metaDataPanel)) {
          return false;
        }
        this.m_metaDataPanel.updateStatusBar();
        if (this.m_ILSModel.isManagingFocus())
          this.m_metaDataPanel.requestFocus();
      }
      else {
        if (this.m_SummaryActn != null) this.m_SummaryActn.setEnabled(false);
        this.m_TogglePanel.showCard(this.m_tabManager);
        if (!this.m_RootPanel.showCard(this.m_SplitTabPanel)) {
          return false;
        }
        this.m_tabManager.updateStatusBar(true);
        if (this.m_ILSModel.isManagingFocus()) {
          Component c = this.m_tabManager.getSelectedComponent();
          if (c != null)
            c.requestFocus();
          else
            this.m_tabManager.requestFocus();
        }
      }
      // Every non-browse view re-enables the back-to-browse action (when browsing is allowed or
      // this is a detached frame) and the window layout actions.
      if ((view == ILSModel.MEDIA_VIEW) || (view == ILSModel.RESOURCE_VIEW) || (view == ILSModel.METADATA_VIEW) || (view == ILSModel.EDIT_VIEW) || (view == ILSModel.VIEW_VIEW) || (view == ILSModel.SUMMARY_VIEW))
      {
        if (this.m_BrowseActn != null) {
          this.m_BrowseActn.setEnabled((this.m_ILSModel.isAllowBrowse()) || (WindowUtils.isDetachedFrame(ShowRecord.getFrames(), this)));
        }

        this.m_CascadeActn.setEnabled(true);
        this.m_TileHorActn.setEnabled(true);
        this.m_TileVerActn.setEnabled(true);
        this.m_CascadeAllActn.setEnabled(true);
      }
      return true;
    }

    /**
     * For a record still unsaved (negative number) in view mode, the edit action follows whether
     * the user may create that record type.
     */
    private void displayActionButtons(WorkRec rec, boolean bEnable)
    {
      if ((this.m_EditActn != null) && (this.m_parentEditor.isEditing())) {
        this.m_EditActn.setEnabled(bEnable);
      }
      if ((this.m_ViewActn != null) && (this.m_parentEditor.isViewing())) {
        this.m_ViewActn.setEnabled(bEnable);
        if (rec.getRecordNumber() < 0) {
          boolean bCreate = pwrec.canCreateRectype(rec.getRecordType());

          this.m_EditActn.setEnabled(bCreate);
        }
      }
    }

    /**
     * Negative record numbers mark unsaved records; isNonZeroRecord, by contrast, treats zero as
     * no record at all.
     */
    public static final boolean isNewRecord(WorkRec rec)
    {
      return (rec != null) && (rec.getRecordNumber() < 0);
    }

    /**
     * Even a view the policy allows is refused when the parent record has a virtual ID.
     */
    public boolean isViewAllowed(RecordType parentType, ILSModel.ParentView view)
    {
      boolean allowed = getILSPolicy().isViewAllowed(parentType, view);
      if (allowed)
      {
        WorkRec.Parent rec = this.m_ILSModel.getParentRecord();
        if ((rec != null) && (rec.getRecordID().isVirtual()))
          allowed = false;
      }
      return allowed;
    }

    public void showSubmitPanel()
    {
      showSubmitPanel(false);
    }

    /**
     * Starts from the policy's preferred view for the parent type (ALL when there is no parent).
     * It falls back through edit, view, browse and finally showDefaultPanel. A preference for
     * browse, or one not listed here, goes straight to browse or the default panel. For example, a
     * MEDIA preference for a bib the media panel cannot show falls back to edit when editing is
     * allowed.
     */
    private void showSubmitPanel(boolean autoSubmit)
    {
      WorkRec.Parent rec = getILSModel().getParentRecord();
      RecordType parentType = rec != null ? rec.getRecordType() : RecordType.ALL;

      ILSModel.ParentView preferredView = getILSPolicy().getPreferredParentView(parentType);

      if (preferredView == ILSModel.SUMMARY_VIEW) {
        // When a summary could be shown but there is no tabbed display, a panel that lets the user
        // pick a record type hands the record to its listeners instead, unless this is an
        // auto-submit.
        if ((canShowSummary(rec)) && (getILSModel().hasTabbedDisplay()))
        {
          SummaryType summary = getILSModel().getSummaryType();
          showTabbedPanel();
          recsummarypanel summaryPanel = null;
          Component c = this.m_tabManager.getSelectedComponent();
          // Uses the selected tab when it is already a summary. From an edit tab, it switches to
          // the record summary tab only when the model's summary type differs from the policy's
          // preferred one. Any summary found gets the model's summary record type, and a requested
          // submit tab wins last.
          if ((c instanceof recsummarypanel))
          {
            summaryPanel = (recsummarypanel)c;
          }
          else if (((c instanceof editrec)) && 
            (summary != getILSPolicy().getPreferredSummaryType(parentType))) {
            this.m_tabManager.showTab(tabpanel.RECORD_SUMMARY);
            summaryPanel = (recsummarypanel)this.m_tabManager.getSelectedComponent();
          }

          if (summaryPanel != null)
            summaryPanel.setRecType(getILSModel().getSummaryType().getRecordType());
          if (this.m_ILSModel.getSubmitTab() != null)
            this.m_tabManager.showTab(this.m_ILSModel.getSubmitTab()); 
        } else if ((canShowSummary(rec)) && (!autoSubmit) && 
          (getILSModel().isAllowSelectRectype(rec.getRecordType())))
        {
          fireRecordEvent(new recordevent(this, 13, rec));
        }
        else if (canShowMedia(rec)) showMediaPanel(); else {
          if (canShowResource(rec)) showResourceDisplay(); else
            if (canShowEdit(rec)) showEditor(ILSModel.EDIT_VIEW); else
              if (canShowView(rec)) showEditor(ILSModel.VIEW_VIEW); else
                if (this.m_ILSModel.isAllowBrowse()) showBrowsePanel(); else
                  showDefaultPanel();
        }
      }
      else if (preferredView == ILSModel.MEDIA_VIEW) {
        if (canShowMedia(rec))
          showMediaPanel();
        else if (canShowEdit(rec))
          showEditor(ILSModel.EDIT_VIEW);
        else if (canShowView(rec))
          showEditor(ILSModel.VIEW_VIEW);
        else if (this.m_ILSModel.isAllowBrowse())
          showBrowsePanel();
        else
          showDefaultPanel();
      }
      else if (preferredView == ILSModel.RESOURCE_VIEW) {
        if (canShowResource(rec))
          showResourceDisplay();
        else if (canShowEdit(rec))
          showEditor(ILSModel.EDIT_VIEW);
        else if (canShowView(rec))
          showEditor(ILSModel.VIEW_VIEW);
        else if (this.m_ILSModel.isAllowBrowse())
          showBrowsePanel();
        else
          showDefaultPanel();
      }
      else if (preferredView == ILSModel.METADATA_VIEW) {
        if (canShowMetaData(rec))
          showMetaDataPanel();
        else if (canShowEdit(rec))
          showEditor(ILSModel.EDIT_VIEW);
        else if (canShowView(rec))
          showEditor(ILSModel.VIEW_VIEW);
        else if (this.m_ILSModel.isAllowBrowse())
          showBrowsePanel();
        else
          showDefaultPanel();
      }
      else if (preferredView == ILSModel.EDIT_VIEW) {
        if (canShowEdit(rec))
          showEditor(preferredView);
        else if (canShowView(rec))
          showEditor(ILSModel.VIEW_VIEW);
        else if (this.m_ILSModel.isAllowBrowse())
          showBrowsePanel();
        else
          showDefaultPanel();
      }
      else if (preferredView == ILSModel.VIEW_VIEW) {
        if (canShowView(rec))
          showEditor(preferredView);
        else if (this.m_ILSModel.isAllowBrowse())
          showBrowsePanel();
        else
          showDefaultPanel();
      }
      else if (this.m_ILSModel.isAllowBrowse())
        showBrowsePanel();
      else
        showDefaultPanel();
    }

    /**
     * The summary view always shows the brief display, regardless of m_bAlwaysShowBrief.
     */
    private void showTabbedPanel()
    {
      this.m_briefDisplay.setVisible(true);
      this.m_ILSModel.setParentView(ILSModel.SUMMARY_VIEW);
    }

    /**
     * Drops both records, then returns to browse, or to the tabbed view when browsing is not
     * allowed.
     */
    private void clearPanels()
    {
      this.m_briefDisplay.setRecord(null);
      this.m_ILSModel.setParentRecord(null);
      this.m_ILSModel.setLinkedRecord(null);
      if (this.m_ILSModel.isAllowBrowse()) showBrowsePanel(); else
        showTabbedPanel();
    }

    /**
     * A null title is turned into an empty string and stored.
     */
    public String getTitle() {
      if (this.m_sPanelTitle == null) this.m_sPanelTitle = "";
      return this.m_sPanelTitle;
    }

    public void setTitle(String sTitle) {
      this.m_sPanelTitle = sTitle;
      updateTitle();
    }

    public void updateTitle() {
      setTitle1(getTitle());
      this.m_briefDisplay.getDisplayRec().updateTitle();
    }

    public ILSModel getILSModel() {
      return this.m_ILSModel;
    }

    /**
     * One listener object is built on the first call and then moved from model to model, so an old
     * model stops driving this panel. The sub-panels are rebound and the property change fires
     * only when the model really changed.
     */
    public void setILSModel(ILSModel newModel) {
      ILSModel oldModel = this.m_ILSModel;
      if ((oldModel != null) && (this.m_ILSListener != null))
        oldModel.removeILSListener(this.m_ILSListener);
      this.m_ILSModel = newModel;
      if (this.m_ILSListener == null) {
        this.m_ILSListener = new ILSListener()
        {
          public void ILSAction(ILSEvent e) {
            switch (e.getId())
            {
            case ILSEvent.PARENT_RECORD_CHANGED:
              ILSPanel.this.doParentRecordChanged();
              break;
            case ILSEvent.PARENT_RECORD_DATA_CHANGED:
              ILSPanel.this.doParentRecordDataChanged(e);
              break;
            case ILSEvent.CHILD_RECORD_CHANGED:
              ILSPanel.this.doChildRecordChanged();
              break;
            case ILSEvent.PARENT_RECTYPE_CHANGED:
              ILSPanel.this.doParentRectypeChanged();
              break;
            // The consumed flag reports a refused view switch back to whoever fired the event.
            case ILSEvent.BROWSE_VS_TAB_CHANGED:
              if (!ILSPanel.this.doParentViewChanged())
              {
                e.consume();
                return;
              }
              break;
            case ILSEvent.CHANGE_TAB:
              ILSPanel.this.m_tabManager.showTab((tabpanel.Name)e.getNewValue());

              break;
            case ILSEvent.ALLOW_BROWSE_CHANGED:
              ILSPanel.this.doAllowBrowseChanged();

              break;
            case ILSEvent.ALLOW_FRBR_CHANGED:
              if (ILSPanel.this.m_Browser != null)
                ILSPanel.this.m_Browser.setILSModel(ILSPanel.this.getILSModel());
              break;
            // Looking up the action manager throws IllegalArgumentException when the panel is not
            // registered with one yet; then the menu state is simply left alone.
            case ILSEvent.NEXT_RECORD_CHANGED:
            {
              iiiactionmanager actionMgr = null;
              try {
                actionMgr = iiiactionmanager.getManager(ILSPanel.this);
              }
              catch (IllegalArgumentException ex)
              {
              }
              if (actionMgr != null) {
                actionMgr.setEnabled("NextRecord", ILSPanel.this.m_ILSModel.hasNextRecord());
              }
              break;
            }
            case ILSEvent.PREV_RECORD_CHANGED:
            {
              iiiactionmanager actionMgr = null;
              try {
                actionMgr = iiiactionmanager.getManager(ILSPanel.this);
              }
              catch (IllegalArgumentException ex)
              {
              }
              if (actionMgr != null) {
                actionMgr.setEnabled("PreviousRecord", ILSPanel.this.m_ILSModel.hasPrevRecord());
              }
              break;
            }
            }
          }
        };
      }
      this.m_ILSModel.addILSListener(this.m_ILSListener);
      this.m_tabManager.setILSModel(this.m_ILSModel);
      if (this.m_Browser != null)
        this.m_Browser.setILSModel(this.m_ILSModel);
      if (this.m_parentEditor != null)
        this.m_parentEditor.setILSModel(this.m_ILSModel);
      doAllowBrowseChanged();
      if (oldModel != this.m_ILSModel)
        firePropertyChange("ILSModel", oldModel, this.m_ILSModel);
    }

    public ILSPolicy getILSPolicy()
    {
      return getILSModel().getPolicy();
    }

    public void setAlwaysShowBrief(boolean bShow) {
      this.m_bAlwaysShowBrief = bShow;
    }

    /**
     * Only standard record types and routing are passed to the display; other types leave it
     * unchanged.
     */
    private void doParentRectypeChanged() {
      System.out.println("ILSPanel:doParentRectypeChanged");
      RecordType rectype = this.m_ILSModel.getParentRectype();

      if ((RecordType.isStandard(rectype)) || (rectype == RecordType.ROUTING))
        this.m_briefDisplay.getDisplayRec().setRecordType(rectype);
    }

    private void doChildRecordChanged()
    {
      System.out.println("ILSPanel:doChildRecordChanged");
      WorkRec.Parent brec = this.m_ILSModel.getParentRecord();
      WorkRec.Child linkRec = this.m_ILSModel.getLinkedRecord();

      this.m_briefDisplay.setRecord(brec, linkRec, false);
    }

    /**
     * Refreshes the action states, then redraws the brief display with the changed record from the
     * event.
     */
    private void doParentRecordDataChanged(ILSEvent e)
    {
      System.out.println("ILSPanel:doParentRecordDataChanged");
      enableActions();
      this.m_briefDisplay.setRecord(e.getRecord(), true);
    }

    /**
     * A virtual parent forces view-only mode. After the display and actions are refreshed a new
     * view is chosen, except while browsing, so selecting a hit in the list does not leave the
     * browser.
     */
    public void doParentRecordChanged()
    {
      System.out.println("ILSPanel:doParentRecordChanged");
      WorkRec.Parent brec = this.m_ILSModel.getParentRecord();
      WorkRec.Child linkRec = this.m_ILSModel.getLinkedRecord();

      this.m_briefDisplay.setRecord(brec, linkRec, false);
      this.m_parentEditor.setRecord(brec);

      if ((brec != null) && (brec.getRecordID().isVirtual()))
        this.m_ILSModel.setViewOnly(true);
      else {
        this.m_ILSModel.setViewOnly(false);
      }
      enableActions();
      updateIcons(brec);
      if (this.m_ILSModel.getParentView() != ILSModel.BROWSE_VIEW)
        showSubmitPanel();
    }

    /**
     * Enabled states here only test that the action's view is not already showing; enableActions
     * later also requires a record the view can show.
     */
    public void setupToggleActions(iiiactionmanager actionMgr)
    {
      if (this.m_ILSModel.isAllowView()) {
        actionMgr.add(iiiactionmanager.GO_MENU, this.m_ViewActn, true);
      }
      if (this.m_ILSModel.isAllowEdit()) {
        actionMgr.add(iiiactionmanager.GO_MENU, this.m_EditActn, true);
      }
      WorkRec rec = getILSModel().getParentRecord();
      RecordType rectype = rec != null ? rec.getRecordType() : RecordType.ALL;

      if ((this.m_MediaActn != null) && (isViewAllowed(rectype, ILSModel.MEDIA_VIEW)))
      {
        actionMgr.add(iiiactionmanager.GO_MENU, this.m_MediaActn, false);
        this.m_MediaActn.setEnabled(canEnableMedia());
      }

      if ((this.m_ResourceActn != null) && (isViewAllowed(rectype, ILSModel.RESOURCE_VIEW)))
      {
        actionMgr.add(iiiactionmanager.GO_MENU, this.m_ResourceActn, true);
        this.m_ResourceActn.setEnabled(canEnableResource());
      }

      if ((this.m_metaDataActn != null) && (isViewAllowed(rectype, ILSModel.METADATA_VIEW)))
      {
        actionMgr.add(iiiactionmanager.GO_MENU, this.m_metaDataActn, false);
        this.m_metaDataActn.setEnabled(canEnableMetaData());
      }

      if (this.m_ILSModel.isAllowSummary()) {
        actionMgr.add(iiiactionmanager.GO_MENU, this.m_SummaryActn, true);
        createSummarySubmenu(actionMgr);
      }

      this.m_ViewActn.setEnabled(canEnableView());
      this.m_EditActn.setEnabled(canEnableEdit());
      this.m_SummaryActn.setEnabled(canEnableSummary());

      enableSummaryActions(getILSModel().hasTabbedDisplay(), rectype);
    }

    /**
     * Synchronized on the panel. "All" is only added when at least one other type is available, so
     * with none available the array is empty and no submenu is built. The checkin entry reads
     * "&Holdings" when the raw checkin title starts with "H", otherwise "&Checkins".
     */
    private synchronized RecSummaryType[] getSummaryTypes()
    {
      if (this.m_SummaryTypes == null) {
        Vector v = new Vector();
        if (SummaryType.ITEM.isAvailable()) {
          v.add(new RecSummaryType(RecordType.ITEM, "itemsummary", "&Items"));
        }
        if (SummaryType.ORDER.isAvailable()) {
          v.add(new RecSummaryType(RecordType.ORDER, "ordersummary", "Place &Orders"));
        }
        if (SummaryType.CHECKIN.isAvailable()) {
          v.add(new RecSummaryType(RecordType.CHECKIN, "checkinsummary", RecordType.CHECKIN.getRawTitleDisplay().startsWith("H") ? "&Holdings" : "&Checkins"));
        }

        if (SummaryType.SECTION.isAvailable()) {
          v.add(new RecSummaryType(RecordType.SECTION, "sectionsummary", "&Sections"));
        }

        if (!v.isEmpty()) {
          v.add(new RecSummaryType(RecordType.ALL, "allsummary", "&All"));
        }

        this.m_SummaryTypes = new RecSummaryType[v.size()];
        v.copyInto(this.m_SummaryTypes);
      }
      return this.m_SummaryTypes;
    }

    /**
     * Only entries whose action has already been created are touched. Each is enabled only when
     * enable is true and the type applies to the parent type; a null parent type disables it.
     */
    public void enableSummaryActions(boolean enable, RecordType parentRecType)
    {
      RecSummaryType[] summaryTypes = getSummaryTypes();
      for (int i = 0; i < summaryTypes.length; i++) {
        if (summaryTypes[i].im_action != null) {
          if ((enable) && (summaryTypes[i].isAvailableForParentRec(parentRecType))) {
            summaryTypes[i].im_action.setEnabled(true);
          } else
            summaryTypes[i].im_action.setEnabled(false);
        }
      }
    }

    /**
     * Creating the submenu items is what builds each entry's action through getAction.
     */
    private void createSummarySubmenu(iiiactionmanager actionMgr) {
      RecSummaryType[] summaryTypes = getSummaryTypes();
      if (summaryTypes.length == 0) return;
      actionMgr.createSubMenu(iiiactionmanager.GO_MENU, "Summary &Of");
      for (int i = 0; i < summaryTypes.length; i++)
        actionMgr.add("Summary &Of", summaryTypes[i].getAction());
    }

    private void removeSummaryActions(iiiactionmanager actionMgr)
    {
      RecSummaryType[] summaryTypes = getSummaryTypes();
      for (int i = 0; i < summaryTypes.length; i++)
        actionMgr.remove(summaryTypes[i].im_action);
      actionMgr.removeSubMenu(iiiactionmanager.GO_MENU, "Summary &Of");
    }

    /**
     * Window entries are enabled only when ShowRecord has frames; the menu is visible and enabled
     * only in multi-window mode.
     */
    public void setupWindowActions(iiiactionmanager actionMgr)
    {
      actionMgr.add("W&indow", this.m_CascadeActn);
      actionMgr.add("W&indow", this.m_TileHorActn);
      actionMgr.add("W&indow", this.m_TileVerActn);
      actionMgr.add("W&indow", this.m_CascadeAllActn);
      actionMgr.enableMenuItems("W&indow", ShowRecord.hasFrames());
      boolean isMulti = MultiWinOptions.isMultiMode();
      actionMgr.createMenuAndSetVisibleEnabled("W&indow", isMulti, isMulti);
    }

    /**
     * A detached frame without browsing gets a back action that returns to the root window. A
     * non-detached panel gets the policy editor in the View menu. When browsing is allowed, the
     * back action is a new one that stays disabled while the browse view is showing. enableActions
     * runs last so record-dependent states override the defaults set here.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
      if (this.m_Browser != null) this.m_Browser.setPrintAction(this.m_PrintActn);

      this.m_briefDisplay.getDisplayRec().setShowViewBibRecordActn(false);
      this.m_briefDisplay.getDisplayRec().setShowEditBibRecordActn(false);

      this.m_briefDisplay.getDisplayRec().setupActions(actionMgr);

      if (WindowUtils.isDetachedFrame(ShowRecord.getFrames(), this)) {
        if (!this.m_ILSModel.isAllowBrowse()) {
          this.m_BrowseActn = new BrowseMWAction();
          this.m_BrowseActn.setEnabled(true);
          actionMgr.add(iiiactionmanager.GO_MENU, this.m_BrowseActn, false);
        }
      } else {
        actionMgr.add(iiiactionmanager.VIEW_MENU, getEditPolicyAction(), false);
      }
      if (this.m_ILSModel.isAllowBrowse()) {
        this.m_BrowseActn = new BrowseSWAction();
        this.m_BrowseActn.setEnabled(this.m_ILSModel.getParentView() != ILSModel.BROWSE_VIEW);
        actionMgr.add(iiiactionmanager.GO_MENU, this.m_BrowseActn, false);
      }

      setupToggleActions(actionMgr);

      actionMgr.add(iiiactionmanager.FILE_MENU, this.m_PrintActn, true);
      actionMgr.add(iiiactionmanager.FILE_MENU, this.m_PrevRecordActn, false);
      actionMgr.setEnabled("PreviousRecord", this.m_ILSModel.hasPrevRecord());
      actionMgr.add(iiiactionmanager.FILE_MENU, this.m_NextRecordActn, false);
      actionMgr.setEnabled("NextRecord", this.m_ILSModel.hasNextRecord());
      if ((this.m_ILSModel.isCanClose()) || (this.m_ILSModel.isAlwaysOfferClose())) {
        actionMgr.add(iiiactionmanager.FILE_MENU, this.m_CloseActn, true);
      }
      this.m_CloseActn.setEnabled(canShowClose(getILSModel().getParentRecord()));

      setupWindowActions(actionMgr);

      this.m_RootPanel.setupActions(actionMgr);

      this.m_actionManager.setupActions(actionMgr);

      if ((this.m_BrowseActn != null) && (this.m_Browser != null)) {
        // setAction copies the action's properties, tooltip included, onto the button, so the
        // tooltip is set afterwards to keep the toolbar's text.
        this.m_Browser.getBackToBrowseBtn().addActionListener(this.m_BrowseActn);

        this.m_Browser.getBackToBrowseBtn().setAction(this.m_BrowseActn);

        this.m_Browser.getBackToBrowseBtn().setToolTipText(getToolTipText(this.m_BrowseActn));
      }

      enableActions();
    }

    /**
     * Null and record number zero count as no record; negative, unsaved records count as present.
     */
    private static boolean isNonZeroRecord(WorkRec rec) {
      return (rec != null) && (rec.getRecordNumber() != 0);
    }

    /**
     * True when the browser holds a saved search target, which keeps Close offered without a
     * record.
     */
    private boolean isCloseShouldBeShowed() {
      return (this.m_Browser != null) && (this.m_Browser.savedSearchTarget != null);
    }

    private boolean canShowSummary(WorkRec rec) {
      if ((!this.m_ILSModel.isAllowSummary()) || (!isNonZeroRecord(rec))) return false;
      return ILSModel.SUMMARY_VIEW.isAvailable(rec.getRecordType());
    }

    private boolean canEnableSummary() {
      return this.m_ILSModel.getParentView() != ILSModel.SUMMARY_VIEW;
    }

    /**
     * Needs the action to exist, the policy to allow the view, a record with a nonzero number, and
     * the media panel to accept the record.
     */
    private boolean canShowMedia(WorkRec rec)
    {
      if (this.m_MediaActn == null) return false;

      RecordType rectype = rec != null ? rec.getRecordType() : RecordType.ALL;

      if ((isViewAllowed(rectype, ILSModel.MEDIA_VIEW)) && (isNonZeroRecord(rec)))
      {
        return DigiManagerPanel.canView(rec);
      }
      return false;
    }

    /**
     * With no usable record, a pending browser search alone is enough. A record whose document has
     * remote_mode set to true is refused; otherwise only bib records qualify.
     */
    private boolean canShowResource(WorkRec rec)
    {
      if (this.m_ResourceActn == null) return false;

      RecordType rectype = rec != null ? rec.getRecordType() : RecordType.ALL;

      if (!(isViewAllowed(rectype, ILSModel.RESOURCE_VIEW)))
      {
        return false;
      }
      if ((!isNonZeroRecord(rec)) && (this.m_resourceModel.getUserSearch() == null)) {
        return false;
      }
      if (rec != null) {
        Object remote_mode = rec.getDocument().getProperty("remote_mode");
        if ((remote_mode != null) && (((Boolean)remote_mode).booleanValue())) {
          return false;
        }

        return rec.getRecordType() == RecordType.BIB;
      }
      return true;
    }

    /**
     * Only bibs with a nonzero number qualify, and only for a user holding authorization 631.
     */
    private boolean canShowMetaData(WorkRec rec)
    {
      if (this.m_metaDataActn == null) return false;

      RecordType rectype = rec != null ? rec.getRecordType() : RecordType.ALL;

      if (!(isViewAllowed(rectype, ILSModel.METADATA_VIEW)))
      {
        return false;
      }
      if (!(isNonZeroRecord(rec))) {
        return false;
      }
      return (rec != null) && (rec.getRecordType() == RecordType.BIB) && (user.getCurrentUser().hasAuthorization(631));
    }

    /**
     * These three checks are false only while their own view is already showing.
     */
    private boolean canEnableMedia()
    {
      return this.m_ILSModel.getParentView() != ILSModel.MEDIA_VIEW;
    }

    private boolean canEnableResource() {
      return this.m_ILSModel.getParentView() != ILSModel.RESOURCE_VIEW;
    }

    private boolean canEnableMetaData() {
      return this.m_ILSModel.getParentView() != ILSModel.METADATA_VIEW;
    }

    private boolean canShowView(WorkRec rec) {
      return (this.m_ILSModel.isAllowView()) && (isNonZeroRecord(rec));
    }

    private boolean canShowEdit(WorkRec rec) {
      return (this.m_ILSModel.isAllowEdit()) && (isNonZeroRecord(rec));
    }

    /**
     * False only when the edit view is showing and the editor is actually editing.
     */
    private boolean canEnableEdit() {
      return (this.m_ILSModel.getParentView() != ILSModel.EDIT_VIEW) || (!this.m_parentEditor.isEditing());
    }

    private boolean canEnableView() {
      return (this.m_ILSModel.getParentView() != ILSModel.VIEW_VIEW) || (!this.m_parentEditor.isViewing());
    }

    /**
     * Offered when the model always offers Close, when a record is loaded, or when the browser
     * holds a saved search target.
     */
    private boolean canShowClose(WorkRec rec) {
      return (this.m_ILSModel.isAlwaysOfferClose()) || (isNonZeroRecord(rec)) || (isCloseShouldBeShowed());
    }

    /**
     * With an action manager present, the toggle menu entries are removed and rebuilt first; each
     * action is then enabled only when its view can show the parent record and is not already
     * showing. Summary also requires a tabbed display.
     */
    private void enableActions() {
      if (iiiactionmanager.hasManager(this)) {
        removeToggleActions(iiiactionmanager.getManager(this));
        setupToggleActions(iiiactionmanager.getManager(this));
      }
      WorkRec rec = getILSModel().getParentRecord();
      RecordType rectype = rec != null ? rec.getRecordType() : RecordType.ALL;

      this.m_ViewActn.setEnabled((canShowView(rec)) && (canEnableView()));
      this.m_EditActn.setEnabled((canShowEdit(rec)) && (canEnableEdit()));
      if (this.m_MediaActn != null) {
        this.m_MediaActn.setEnabled((canShowMedia(rec)) && (canEnableMedia()));
      }

      if (this.m_ResourceActn != null) {
        this.m_ResourceActn.setEnabled((canShowResource(rec)) && (canEnableResource()));
      }

      if (this.m_metaDataActn != null) {
        this.m_metaDataActn.setEnabled((canShowMetaData(rec)) && (canEnableMetaData()));
      }

      this.m_SummaryActn.setEnabled((canShowSummary(rec)) && (getILSModel().hasTabbedDisplay()) && (canEnableSummary()));

      enableSummaryActions((canShowSummary(rec)) && (getILSModel().hasTabbedDisplay()), rectype);

      this.m_CloseActn.setEnabled(canShowClose(rec));
    }

    private void removeToggleActions(iiiactionmanager actionMgr)
    {
      actionMgr.remove(this.m_ViewActn);
      actionMgr.remove(this.m_EditActn);
      if (this.m_MediaActn != null)
        actionMgr.remove(this.m_MediaActn);
      if (this.m_ResourceActn != null)
        actionMgr.remove(this.m_ResourceActn);
      if (this.m_metaDataActn != null)
        actionMgr.remove(this.m_metaDataActn);
      actionMgr.remove(this.m_SummaryActn);
      removeSummaryActions(actionMgr);
    }

    private void removeWindowActions(iiiactionmanager actionMgr)
    {
      actionMgr.remove(this.m_CascadeActn);
      actionMgr.remove(this.m_TileHorActn);
      actionMgr.remove(this.m_TileVerActn);
      actionMgr.remove(this.m_CascadeAllActn);
    }

    /**
     * The browser loses the print action even when no manager is given; everything else is the
     * reverse of setupActions and needs a manager.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
      if (this.m_Browser != null) this.m_Browser.setPrintAction(null);
      if (actionMgr == null) return;			
      if (this.m_BrowseActn != null) {
        actionMgr.remove(this.m_BrowseActn, true);
      }

      if (this.m_Browser != null) this.m_Browser.exit();
      removeWindowActions(actionMgr);
      removeToggleActions(actionMgr);
      actionMgr.remove(this.m_NextRecordActn);
      actionMgr.remove(this.m_PrevRecordActn);
      actionMgr.remove(this.m_PrintActn);
      this.m_briefDisplay.getDisplayRec().removeActions(actionMgr);
      this.m_SplitTabPanel.removeActions(actionMgr);
      actionMgr.remove(this.m_CloseActn, true);
      actionMgr.remove(getEditPolicyAction());
      this.m_RootPanel.removeActions(actionMgr);
      this.m_actionManager.removeActions(actionMgr);
    }

    /**
     * Created on first use so setupActions and removeActions act on the same object.
     */
    private NamedAction getEditPolicyAction() {
      if (this.m_editPolicyActn == null) this.m_editPolicyActn = new EditPolicyAction();
      return this.m_editPolicyActn;
    }

    /**
     * Prints the visible root card when it is a panel; a card container is searched one level down
     * instead. False when nothing printable is showing.
     */
    public boolean print()
    {
      Component c = this.m_RootPanel.getVisibleCard();
      if ((c instanceof iiipanel)) {
        return ((iiipanel)c).print();
      }
      if ((c instanceof CardPanel)) {
        c = ((CardPanel)c).getVisibleCard();
        if ((c instanceof iiipanel)) {
          return ((iiipanel)c).print();
        }
      }
      return false;
    }

    /**
     * A logged-in user enables the panel. The nobody user may still use it, read-only, when
     * record-type selection is allowed; otherwise it is disabled. Lazy panels only receive the
     * call if already built, and their actions are reset from the canShow checks alone.
     */
    public void setAuthorization()
    {
      if (!user.getCurrentUser().isNobody()) {
        enableObject();
      } else if (this.m_ILSModel.isAllowSelectRectype())
      {
        enableObject();
        setViewOnly(true);
      }
      else {
        disableObject();
      }
      this.m_tabManager.setAuthorization();
      this.m_briefDisplay.getDisplayRec().setAuthorization();
      if (this.m_Browser != null) m_Browser.setAuthorization();
      this.m_actionManager.enableActions(true);

      if (this.m_MediaActn != null) {
        if (this.m_MediaPanel != null)
        {
          this.m_MediaPanel.setAuthorization();
        }
        WorkRec rec = getILSModel().getParentRecord();
        this.m_MediaActn.setEnabled(canShowMedia(rec));
      }

      if (this.m_ResourceActn != null) {
        if (this.m_resourceDisplay != null)
        {
          this.m_resourceDisplay.setAuthorization();
        }
        WorkRec rec = getILSModel().getParentRecord();
        this.m_ResourceActn.setEnabled(canShowResource(rec));
      }

      if (this.m_metaDataActn != null) {
        if (this.m_metaDataPanel != null)
        {
          this.m_metaDataPanel.setAuthorization();
        }
        WorkRec rec = getILSModel().getParentRecord();
        this.m_metaDataActn.setEnabled(canShowMetaData(rec));
      }
    }

    /**
     * A false result from the superclass stops the update. Otherwise the panel of the current view
     * updates it, and the result is false when that panel has not been built.
     */
    public boolean updateStatusBar(boolean bForce, boolean bMeterReset)
    {
      if (!super.updateStatusBar(bForce, bMeterReset))
        return false;
      iiipanel panel = getCurrentPanel();
      if (panel != null) {
        return panel.updateStatusBar(bForce, bMeterReset);
      }
      return false;
    }

    /**
     * Only a browser that exists at the time of the call receives the listener.
     */
    public void addCursorListener(cursorlistener cl) {
      super.addCursorListener(cl);
      if (this.m_Browser != null) {
        this.m_Browser.addCursorListener(cl);
      }
    }

    public void removeCursorListener(cursorlistener cl)
    {
      super.removeCursorListener(cl);
      if (this.m_Browser != null)
        this.m_Browser.removeCursorListener(cl);
    }

    public void setFireQuitEvent(boolean bFireQuitEvent) {
    }

    public boolean quit() {
      return quit(false, true);
    }

    public boolean quit(boolean bNoWarning)
    {
      return quit(bNoWarning, true);
    }

    /**
     * Returns to browse, and closes the record exactly when the browse list is cleared.
     */
    public boolean quit(boolean bNoWarning, boolean bClearBrowse)
    {
      return quit(bNoWarning, bClearBrowse, true, bClearBrowse);
    }

    public boolean quit(boolean bNoWarning, boolean bClearBrowse, boolean bReturnToBrowse)
    {
      return quit(bNoWarning, bClearBrowse, bReturnToBrowse, bClearBrowse);
    }

    public boolean quit(boolean bNoWarning, boolean bClearBrowse, boolean bReturnToBrowse, boolean bCloseRecord)
    {
      return quitWithClearParent(bNoWarning, bClearBrowse, bReturnToBrowse, bCloseRecord, false);
    }

    /**
     * Stops with false if the current panel refuses to quit; bCloseRecord asks it to save and
     * close. The parent record is cleared when forced, when browse is cleared, or when the browser
     * is in remote mode. For example, quit() clears the parent, re-runs the default search and
     * clears the tab selection.
     */
    public boolean quitWithClearParent(boolean bNoWarning, boolean bClearBrowse, boolean bReturnToBrowse, boolean bCloseRecord, boolean bForceClearParent)
    {
      System.out.println("quit(" + bNoWarning + "," + bClearBrowse + ")");
      if (!quitCurrentPanel(bCloseRecord)) {
        return false;
      }
      this.m_briefDisplay.setVisible(this.m_bAlwaysShowBrief);
      boolean bClearParent = (bForceClearParent) || (bClearBrowse) || ((this.m_Browser != null) && (this.m_Browser.getMode() == BrowseMode.REMOTE));

      this.m_ILSModel.close(this, bClearParent, bReturnToBrowse);
      if (bClearParent) this.m_briefDisplay.setRecord(null);
      if ((bClearBrowse) && (this.m_Browser != null))
        this.m_Browser.doBrowse(this.m_sDefaultSearchString);
      this.m_tabManager.clearSelection();
      return true;
    }

    public void fireQuit() {
      fireRecordEvent(new recordevent(this, 4));
    }

    /**
     * Shows a warning naming the record ID; the caller still refuses the operation afterwards.
     */
    private void displayHoldsDialog(RecordID recid) {
      milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
      mb.addMessage(milstring.getInstance().format("Record %0 has a hold on it.", recid.toString()));
      mb.showDialog(this);
    }

    /**
     * A dialog result of 0 counts as consent to cancel the hold.
     */
    private boolean promptForHoldCancel(RecordID recid)
    {
      milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
      mb.addMessage(milstring.getInstance().format("Record %0 has a hold on it.  It cannot be placed on reserve unless the hold is cancelled.  Cancel hold?", recid.toString()));
      Integer retval = (Integer)mb.showDialog(this);
      return retval.intValue() == 0;
    }

    /**
     * An item is checked for hold fields; any other record is checked through each of its linked
     * items, recursively. Each record is closed before its links are followed, and a record that
     * cannot be read counts as having no holds. For example, a bib with three items whose second
     * has a hold returns true after reading two items.
     */
    private boolean recordHasHolds(RecordID recid) {
      WorkRec rec = WorkRec.getRecord(this, recid, RecordOp.READ);
      if (rec == null) return false;
      if (rec.getRecordType() == RecordType.ITEM) {
        List holds = ((ItemRecord)rec).getHoldFields();
        rec.close();
        if (holds == null) return false;
        return holds.size() != 0;
      }

      RecordLink[] itemLinks = LinkUtils.getLinksOfType(rec, RecordType.ITEM);
      rec.close();
      if (itemLinks == null) return false;
      for (int i = 0; i < itemLinks.length; i++) {
        boolean hasHolds = recordHasHolds(itemLinks[i].getRecordID());
        if (hasHolds) return true;
      }
      return false;
    }

    /**
     * Returns true when the event may go on. A bib fails at its first held item and an item fails
     * if it is held. With the cancel option on and the user agreeing, the held item becomes the
     * linked record and the holds tab opens; either way the event is refused.
     */
    private boolean checkForHoldsOnReserveItems(recordevent e) {
      if (!m_bHasResCancelHoldLoaded) {
        m_bHasResCancelHold = EOFactory.getEOBoolean("res_cancel_hold", false);
        m_bHasResCancelHoldLoaded = true;
      }

      RecordID recid = e.getRecordID();
      if ((recid != null) && (recid.getRecordType() == RecordType.BIB)) {
        WorkRec brec = WorkRec.getRecord(this, recid, RecordOp.READ);
        if (brec == null)
          return false;
        RecordLink[] links = LinkUtils.getLinksOfType(brec, RecordType.ITEM);
        brec.close();
        // A bib with no item links has nothing to check and passes.
        if (links == null) {
          return true;
        }
        for (int i = 0; i < links.length; i++) {
          RecordID irecid = links[i].getRecordID();
          if (recordHasHolds(irecid)) {
            if (m_bHasResCancelHold)
            {
              if (promptForHoldCancel(irecid)) {
                WorkRec irec = WorkRec.getRecord(this, irecid, RecordOp.WRITE);
                if (irec == null)
                  continue;
                this.m_ILSModel.setLinkedRecord((WorkRec.Child)irec);
                showTabbedPanel();
                this.m_tabManager.showTab(tabpanel.HOLDS_ITEM);
              }
            } else {
              displayHoldsDialog(irecid);
            }
            return false;
          }
        }
        return true;
      }if ((recid != null) && (recid.getRecordType() == RecordType.ITEM)) {
        if (recordHasHolds(recid)) {
          if (m_bHasResCancelHold)
          {
            if ((promptForHoldCancel(recid)) && 
              (recid.getRecordType() == RecordType.ITEM)) {
              WorkRec irec = WorkRec.getRecord(this, recid, RecordOp.WRITE);
              if (irec == null)
                return false;
              this.m_ILSModel.setLinkedRecord((WorkRec.Child)irec);
              this.m_tabManager.showTab(tabpanel.HOLDS_ITEM);
            }
          }
          else {
            displayHoldsDialog(recid);
          }
          return false;
        }return true;
      }

      // Any other event may carry a list of record IDs; held entries are removed from that same
      // list, and the event passes only if some remain. For example, [A, B, C] with B held and the
      // cancel option off shows a dialog for B, leaves [A, C] and returns true.
      Object data = e.getData();
      if (!(data instanceof List)) {
        return true;
      }
      List list = (List)data;

      // The loop walks a copy because removing from the list it iterates would throw
      // ConcurrentModificationException.
      List newList = new ArrayList();
      newList.addAll(list);
      Iterator i = newList.iterator();
      while (i.hasNext()) {
        RecordID irecid = (RecordID)i.next();
        if (recordHasHolds(irecid)) {
          list.remove(irecid);
          if (m_bHasResCancelHold)
          {
            if (promptForHoldCancel(irecid)) {
              WorkRec irec = WorkRec.getRecord(this, irecid, RecordOp.WRITE);
              if (irec == null)
                continue;
              this.m_ILSModel.setLinkedRecord((WorkRec.Child)irec);
              this.m_tabManager.showTab(tabpanel.HOLDS_ITEM);
              return false;
            }
            continue;
          }
          displayHoldsDialog(irecid);
        }
      }
      return list.size() > 0;
    }

    public void recordAction(recordevent e)
    {
      // Program create events are handled even while the panel is disabled
      if (((e.getID() == recordevent.CREATE) && (e.getRecordID() != null) && (e.getRecordID().getRecordType() == RecordType.PROGRAM)) || (this.m_bEnabled))
      {
        // Browser, ShowRecord and media events return early; the other sources fall through to the
        // print-state refresh.
        Object source = e.getSource();

        // In single-window mode with brief display enabled, a browser event for a record shows the
        // brief display only for a submit, unless it is always shown.
        if ((source instanceof browse)) {
          if ((!MultiWinOptions.isMultiMode()) && (e.getRecordID() != null) && (this.m_ILSModel.isDisplayBrief())) {
            this.m_briefDisplay.setVisible((e.getID() == recordevent.SUBMIT) || (this.m_bAlwaysShowBrief));
          }

          browseRecordAction(e);
          return;
        }
        if ((source instanceof ShowRecord)) {
          multiWinRecordAction(e);
          return;
        }
        if ((source instanceof ILSTabManager))
          itemsRecordAction(e);
        else if ((source instanceof displayrec))
          displayrecRecordAction(e);
        else if (((source instanceof editrec)) || ((source instanceof InvoiceEditor)))
          editorRecordAction(e);
        else if ((source instanceof DigiManagerPanel)) {
          digiManagerAction(e);
          return;
        }
        else if ((source instanceof MetaDataPanel)) {
          if (e.getID() == recordevent.CHANGED)
            updateMetaDataIcon(e.getRecord());
          else if ((e.getID() == recordevent.REPLACED) && (this.m_ILSModel != null)) {
            this.m_ILSModel.fireParentStateChanged();
          }
        }
        else if (((source instanceof ILSParentEditor)) && (e.getID() == recordevent.DELETE)) {
          if (quit(false, true))
          {
            fireQuit();
          }
        }
        updatePrintEnabled();
      }
    }

    /**
     * Stops listening to the frame when it quits. On USE the record is reopened here with the same
     * operation code, the frame is closed, and the event is re-fired from this panel.
     */
    private void multiWinRecordAction(recordevent e)
    {
      ShowRecord sr = (ShowRecord)e.getSource();
      switch (e.getID()) {
      case recordevent.QUIT:
        sr.removeRecordListener(this);
        break;
      case recordevent.USE:
        WorkRec record = WorkRec.getRecord(this, e.getRecord().getRecordID(), e.getRecord().getOpcode());

        sr.removeRecordListener(this);
        sr.closeDialog();
        fireRecordEvent(new recordevent(this, e.getID(), record, e.getData()));
      }
    }

    /**
     * A submit carrying a WorkRec as data is shown directly; summary permission is turned off and
     * links are created on save only for bibs.
     */
    public void browseRecordAction(recordevent e)
    {
      switch (e.getID()) {
      case recordevent.SUBMIT:
        Object data = e.getData();
        if (this.m_ResourceActn != null) {
          this.m_resourceModel.setUserSearch(null);
        }
        if ((data instanceof WorkRec)) {
          WorkRec record = (WorkRec)data;
          this.m_ILSModel.enableAllowSummary(false);
          this.m_ILSModel.setDoLinksUponSave(record.getRecordType() == RecordType.BIB);

          handleSubmit(record);
        }
        else {
          WorkRec rec = e.getRecord();
          // For example, with allowed types A, B and C the message lists "A, B, C."; entries are
          // joined by ", " and the last gets ".".
          if ((this.m_ILSModel.isOnFly()) && (rec.getRecordID().isVirtual())) {
            milstring m = milstring.getInstance();
            milmsgbox dlg = new milmsgbox(m.getString("Warning"));
            StringBuffer msg = new StringBuffer();
            for (int i = 0; i < this.m_Rectypes.length; i++) {
              msg.append(this.m_Rectypes[i].getDisplay());
              msg.append(i + 1 < this.m_Rectypes.length ? ", " : ".");
            }
            dlg.addMessage(m.format("Record selected is not valid for this operation.  Record type must be %0", msg));
            dlg.showDialog(this);
            return;
          }
          // Unlocked records are loaded before the checks below read them.
          if (!rec.isLocked()) {
            rec.load(true);
          }
          // In select mode an authority record is refused unless authority is one of the
          // selectable types; the message names the primary link type when one is set.
          if ((rec.getRecordType() == RecordType.AUTHORITY) && (this.m_ILSModel.isAllowSelectRectype()) && (!this.m_ILSModel.isAllowSelectRectype(RecordType.AUTHORITY)))
          {
            RecordType rectype = this.m_ILSModel.getPrimaryLinkType();
            milstring m = milstring.getInstance();
            milmsgbox dlg = new milmsgbox(m.getString("ERROR"));

            if (rectype != null) {
              dlg.addMessage(m.format("You must choose %0 records", rectype.getDisplay()));
            }
            else {
              dlg.addMessage(m.getString("You must choose a different record"));
            }
            dlg.showDialog(this);
            return;
          }

          // The hold alert only runs in the rapid-update and invoice program modes.
          if ((this.m_ILSModel.getDefaultProgramMode() != null) && ((this.m_ILSModel.getDefaultProgramMode().equals("milrapidup")) || (this.m_ILSModel.getDefaultProgramMode().equals("invoice")))) {
            checkForHolds(rec);
          }

          handleSubmit(submitArgsForRecord(rec).withData(data));
          this.m_ILSModel.enableNextRecord(this.m_Browser.hasNextRecord());
          this.m_ILSModel.enablePrevRecord(this.m_Browser.hasPrevRecord());
        }

        break;
      // When the selected index group has no entries, the resource view searches the browser's key
      // without its leading index letter, and the resource action follows whether the browser
      // allows bibs; any other selection clears the pending search.
      case recordevent.SELECTED:
        if (this.m_ResourceActn != null) {
          String sUserSearch = null;
          Object evtData = e.getData();
          if (((evtData instanceof indexgroup)) && (((indexgroup)evtData).getEntries() == 0)) {
            sUserSearch = this.m_Browser.getSearchKey();
            if ((sUserSearch != null) && (sUserSearch.length() > 0))
            {
              sUserSearch = sUserSearch.substring(1);
            }
            this.m_ResourceActn.setEnabled(this.m_Browser.allowsRecordType(RecordType.BIB));
          }

          this.m_resourceModel.setUserSearch(sUserSearch);
        }
        handleSelect(e.getRecord());
        break;
      case recordevent.QUIT:
        quit();
        fireQuit();
        break;
      case recordevent.CREATE:
        this.m_ILSModel.setDoLinksUponSave(false);
        doCreate(e);
      }
    }

    /**
     * The item model comes first when monographic holdings are not supported, and after checkin
     * when they are; volume is always last. With holdings and every option on, the order is order,
     * checkin, item, volume.
     */
    private List getNewRecordModels()
    {
      List newRecordModels = new ArrayList();

      loginOptions opts = optionscache.getInstance();
      boolean hasHoldings = CheckinRecord.supportsMonoHoldings();

      if ((!hasHoldings) && (opts.getBooleanValue(OptionKey.ATTACH_ITEM))) {
        newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.ITEM));
      }

      if (opts.getBooleanValue(OptionKey.ATTACH_ORDER)) {
        newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.ORDER));
      }

      if (opts.getBooleanValue(OptionKey.ATTACH_CHECKIN)) {
        newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.CHECKIN));
      }

      if ((hasHoldings) && (opts.getBooleanValue(OptionKey.ATTACH_ITEM))) {
        newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.ITEM));
      }

      if (opts.getBooleanValue(OptionKey.ATTACH_VOLUME)) {
        newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.VOLUME));
      }

      return newRecordModels;
    }

    /**
     * Only when the hold alert option is on. The submitted record's parent is checked, and the
     * message is singular for one matching field and counted for more.
     */
    private void checkForHolds(WorkRec rec) {
      loginOptions options = optionscache.getInstance();
      if (options.getBooleanValue(OptionKey.SHOW_HOLD_ALERT, false))
      {
        WorkRec.Parent brec = determineParentRecord(rec, this.m_ILSModel);

        if (brec == null) return;
        FieldSpec.Var spec = FieldSpecFactory.getVar("8");

        int holdItems = FieldUtils.getVarFields(brec, spec).size();
        if (holdItems > 0) {
          milstring m = milstring.getInstance();
          milmsgbox box = new milmsgbox("Hold Alert");
          if (holdItems == 1)
            box.addMessage(m.getString("There is 1 hold on this title"));
          else
            box.addMessage(m.format("There are %0 holds on this title", m.getString(new Integer(holdItems).toString())));

          box.showDialog(this);
        }
      }
    }

    /**
     * Most events are re-fired with this panel as the source so the panel's own listeners see
     * them.
     */
    public void itemsRecordAction(recordevent e) {
      switch (e.getID()) {
      case recordevent.SUBMIT:
      case recordevent.SELECTED:
        fireRecordEvent(new recordevent(this, e.getID(), e.getRecord(), e.getData()));

        break;
      case recordevent.CLAIMED:
        fireRecordEvent(new recordevent(this, recordevent.CLAIMED));
        break;
      case recordevent.CLAIM_ORDER:
        fireRecordEvent(new recordevent(this, recordevent.CLAIM_ORDER));
        break;
      case recordevent.SAVE_NEW_RECORD:
        fireRecordEvent(new recordevent(this, recordevent.SAVE_NEW_RECORD, e.getRecord(), e.getData()));

        break;
      case recordevent.CLOSE:
        if (quit()) fireQuit();
        break;
      case recordevent.QUIT:
        if (quit(false, true, true, true)) fireRecordEvent(new recordevent(this, recordevent.QUIT));

        break;
      // After a new record is submitted, an editor already showing that unsaved parent saves it at
      // once, unless the event came from a completed wizard.
      case recordevent.CREATE:
        handleSubmit(e.getRecord());
        if (this.m_Browser != null) {
          this.m_Browser.clearSearchText();
        }

        if (this.m_parentEditor != null) {
          iiipanel editPanel = this.m_parentEditor.getEditor();
          if ((editPanel.isShowing()) && ((editPanel instanceof editrec))) {
            editrec editor = (editrec)editPanel;
            WorkRec.Parent rec = getILSModel().getParentRecord();
            if ((rec != null) && (editor.getRecord() == rec) && (RecordUtils.isNewRecord(rec)) && ((!(e.getData() instanceof recordevent)) || (((recordevent)e.getData()).getID() != recordevent.WIZARD_COMPLETE)))
            {
              editor.doSave();
            }
          }
        }
        break;
      case recordevent.CANCEL_NEW_RECORD:
        quit();
        fireRecordEvent(new recordevent(this, e.getID(), e.getRecord(), e.getData()));

        if (MultiWinOptions.isMultiMode())
          fireQuit();
        break;
      // Quits without a warning; the quit event fires only for on-the-fly use or when the model
      // asks to fire on cancel.
      case recordevent.CLEAR:
        quit(true);
        if ((this.m_ILSModel.isOnFly()) || (this.m_ILSModel.isFireClearOnCancel()))
          fireQuit();
        break;
      // When the policy limits bibs or items to cancelling holds, USE passes through the hold
      // check; a refused check only restores the cursor.
      case recordevent.USE:
        if ((this.m_ILSModel.getPolicy().isAllowCancelHoldsOnly(RecordType.BIB)) || (this.m_ILSModel.getPolicy().isAllowCancelHoldsOnly(RecordType.ITEM)))
        {
          if (checkForHoldsOnReserveItems(e)) {
            fireRecordEvent(new recordevent(this, e.getID(), e.getRecord(), e.getData()));
          }
          else unbusyCursor();

        }
        else
          fireRecordEvent(new recordevent(this, e.getID(), e.getRecord(), e.getData()));
      }
    }

    /**
     * Editor events end in quits, record moves or saves; only SUBMIT, CANCEL_NEW_RECORD and USE
     * are passed on to this panel's listeners.
     */
    private void editorRecordAction(recordevent e)
    {
      switch (e.getID()) {
      case recordevent.SUBMIT:
        if (this.m_ILSModel.isOnFly()) {
          fireRecordEvent(new recordevent(this, e.getID(), e.getRecord(), e.getData()));
        }
        // In remote mode with links pending, saving switches to the summary view and creates the
        // new attached records listed by getNewRecordModels.
        if ((this.m_ILSModel.isDoLinksUponSave()) && (this.m_ILSModel.isRemoteMode()))
        {
          System.out.println("do new links");
          this.m_ILSModel.setDoLinksUponSave(false);
          this.m_ILSModel.enableAllowSummary(true);
          showTabbedPanel();
          this.m_tabManager.createNewRecords(getNewRecordModels());
        }break;
      case recordevent.CREATE_COPY:
        handleSubmit(e.getRecord());
        break;
      case recordevent.CLOSE:
        if (quit()) fireQuit();
        break;
      case recordevent.DELETE:
        quit(true);
        if (MultiWinOptions.isMultiMode())
          fireQuit();
        break;
      case recordevent.CANCEL_NEW_RECORD:
        quit();
        fireRecordEvent(new recordevent(this, e.getID(), e.getRecord(), e.getData()));

        if (MultiWinOptions.isMultiMode())
          fireQuit();
        break;
      case recordevent.NEXT_RECORD:
        doNextRecord();
        break;
      case recordevent.PREV_RECORD:
        doPreviousRecord();
        break;
      // An editor in mode 3 is switched to mode 2 and saved.
      case recordevent.CREATE:
        if ((this.m_parentEditor.getEditor() instanceof editrec)) {
          editrec editor = (editrec)this.m_parentEditor.getEditor();
          if (editor.getMode() == 3) {
            editor.setMode(2);
            editor.doSave();
          }
        }
        break;
      case recordevent.USE:
        if ((this.m_ILSModel.getPolicy().isAllowCancelHoldsOnly(RecordType.BIB)) || (this.m_ILSModel.getPolicy().isAllowCancelHoldsOnly(RecordType.ITEM)))
        {
          if (checkForHoldsOnReserveItems(e)) {
            fireRecordEvent(new recordevent(this, e.getID(), e.getRecord(), e.getData()));
          }
          else unbusyCursor();

        }
        else
          fireRecordEvent(new recordevent(this, e.getID(), e.getRecord(), e.getData()));
        if (MultiWinOptions.isMultiMode())
          fireQuit();
        break;
      }
    }

    /**
     * A submitted record with a negative number is created in the store before it is shown.
     */
    public void displayrecRecordAction(recordevent e) {
      switch (e.getID()) {
      case recordevent.SUBMIT:
        if (e.getRecord().getRecordNumber() < 0) {
          RecordUtils.createRecord(e.getRecord(), this);
        }
        handleSubmit(e.getRecord());
        break;
      case recordevent.DELETE:
        clearPanels();
        break;
      case recordevent.CLEAR:
        if (this.m_Browser != null) this.m_Browser.clearSearchText();
        requestFocus();
        break;
      case recordevent.QUIT:
        quit();
        fireQuit();
        break;
      }
    }

    private void digiManagerAction(recordevent e)
    {
      switch (e.getID()) {
      case recordevent.CHANGED:
        updateMediaIcon(e.getRecord());
      }
    }

    private void doCreate(recordevent e)
    {
      doCreate(e, false);
    }

    /**
     * The single-window branch creates records here. Otherwise a new ShowRecord frame gets a copy
     * of the model and replays this call with bIgnorMultiMode set, so it does not open yet another
     * window. Nothing happens while a new bib is already being created.
     */
    private void doCreate(recordevent e, boolean bIgnorMultiMode) {
      if ((bIgnorMultiMode) || (!MultiWinOptions.isMultiMode()) || (this.m_ILSModel.isForceSingleWindowMode()))
      {
        if (this.m_tabManager.isCreatingNewBib()) return;

        this.m_ILSModel.enableAllowSummary(true);

        // A parent event record that is neither bib nor program is created if missing, through the
        // event's UpdateHandler when one is given (a negative result aborts), and then submitted.
        if ((e.getRecordID() != null) && ((e.getRecord() instanceof WorkRec.Parent)) && (!(e.getRecord() instanceof BibRecord)) && (!(e.getRecord() instanceof ProgramRecord)))
        {
          WorkRec rec = e.getRecord();
          if (!RecordUtils.recordExists(rec)) {
            Object data = e.getData();
            if ((data instanceof UpdateHandler)) {
              UpdateHandler handler = (UpdateHandler)data;
              if (RecordUtils.createRecord(rec, handler) < 0)
                return;
            }
            else {
              RecordUtils.createRecord(rec, this);
            }
          }
          handleSubmit(rec);
          return;
        }

        List newRecordModels = new ArrayList();

        // Suggestion mode creates bib and order, bib-item mode creates bib and item, and a program
        // event creates program plus an optional section. Otherwise a bib is created and, when the
        // event's ID is set and not authority, vendor, contact, patron or course, the configured
        // attachments are added.
        if (this.m_ILSModel.isSuggestionMode())
        {
          System.out.println("*** SuggestionMode ***");
          newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.BIB));

          newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.ORDER));
        }
        else if (this.m_ILSModel.isBibItemMode())
        {
          System.out.println("*** Bib Item Mode ***");
          newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.BIB));
          newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.ITEM));
        }
        else if ((e.getRecord() instanceof ProgramRecord)) {
          System.out.println("***** Program/Section Mode ****");
          getILSPolicy().setPreferredParentView(ILSModel.SUMMARY_VIEW);
          newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.PROGRAM));

          loginOptions opts = optionscache.getInstance();
          if (opts.getBooleanValue(OptionKey.PR_PROMPT_SECTION_REC))
            newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.SECTION));
        }
        else {
          System.out.println("*** NOT On fly ***");
          getILSPolicy().setPreferredParentView(ILSModel.SUMMARY_VIEW);
          newRecordModels.add(this.m_ILSModel.createNewRecordModel(RecordType.BIB));

          if ((e.getRecordID() != null) && (e.getRecordID().getRecordType() != RecordType.AUTHORITY) && (e.getRecordID().getRecordType() != RecordType.VENDOR) && (e.getRecordID().getRecordType() != RecordType.CONTACT) && (e.getRecordID().getRecordType() != RecordType.PATRON) && (e.getRecordID().getRecordType() != RecordType.COURSE))
          {
            newRecordModels.addAll(getNewRecordModels());
          }
        }

        // A user carried as event data is applied to every new record model.
        if ((e.getData() != null) && ((e.getData() instanceof user))) {
          for (int i = 0; i < newRecordModels.size(); i++)
            ((NewRecordModel)newRecordModels.get(i)).setUser((user)e.getData());
        }
        this.m_tabManager.createNewRecords(newRecordModels);
        if (this.m_Browser != null)
          this.m_Browser.clearSearchText();
      }
      else {
        ILSModel newILSModel = new ILSModel();
        newILSModel.copyAttributes(getILSModel());
        newILSModel.enableAllowBrowse(false);
        newILSModel.enableAutoFire(false);
        newILSModel.getPolicy().setPreferredParentView(getDefaultParentView());
        newILSModel.enableAllowSummary(true);
        ShowRecord sr = new ShowRecord();
        sr.setILSModel(newILSModel);
        sr.showFrame(this, null, "", false);
        sr.getBibPanel().doCreate(e, true);
      }
    }

    /**
     * A parent or null becomes the model's parent, and the brief display is redrawn only while the
     * browser is the current view. A child already linked changes nothing.
     */
    private void handleSelect(WorkRec rec) {
      updateIcons(rec);

      if ((rec == null) || ((rec instanceof WorkRec.Parent))) {
        this.m_ILSModel.setParentRecord((WorkRec.Parent)rec);
        if ((rec != null) && (getCurrentPanel() == this.m_Browser)) {
          this.m_briefDisplay.setRecord((WorkRec.Parent)rec, null, false);
          this.m_Browser.updateStatusBar();
        }
        return;
      }

      String sProgramMode = this.m_ILSModel.getDefaultProgramMode();
      // In claim mode the parent comes from the child and the child is marked busy before it
      // becomes linked.
      if (("milclaim".equals(sProgramMode)) && (this.m_ILSModel.getLinkedRecord() != rec))
      {
        setParentRecord(rec, this.m_ILSModel);
        WorkRec.Child linked = determineLinkedRecord(rec);
        if (linked != null) RecordUtils.busyRecord(linked);
        this.m_ILSModel.setLinkedRecord(linked);
      }
      else if (("milclaimgen".equals(sProgramMode)) && (rec.getRecordType() == RecordType.ORDER))
      {
        WorkRec.Child linked = this.m_ILSModel.getLinkedRecord() == rec ? (OrderRecord)rec : determineLinkedRecord(rec);

        this.m_ILSModel.setLinkedRecord(linked);
        setParentRecord(rec, this.m_ILSModel);
      }
      else if ((rec instanceof WorkRec.Child) && (this.m_ILSModel.getLinkedRecord() != rec)) {
        setParentRecord(rec, this.m_ILSModel);
        this.m_ILSModel.setLinkedRecord(determineLinkedRecord(rec));
      }
    }

    private void setParentRecord(WorkRec rec, ILSModel model)
    {
      WorkRec.Parent parent = determineParentRecord(rec, model);
      model.setParentRecord(parent);
    }

    /**
     * Checkin data finds the checkin on the checkin card for the record's parent and links both.
     * An existing parent, or null, becomes the parent. Anything else, a child or an unsaved
     * record, has its parent and linked record worked out from it.
     */
    private void doSubmit(WorkRec rec, Object data, ILSModel model)
    {
      if ((data instanceof milsici)) {
        milsercardpanel cardPanel = (milsercardpanel)getTabPanel(tabpanel.CHECKIN_CARD);

        WorkRec.Parent brec = determineParentRecord(rec, model);
        CheckinRecord crec = cardPanel.findCheckin(brec, (milsici)data);

        model.setParentRecord(brec);
        model.setLinkedRecord(crec);
      }
      else if (((rec == null) || (rec instanceof WorkRec.Parent)) && (!RecordUtils.isNewRecord(rec)))
      {
        // The current link type is saved first and restored after the parent and rectype are set,
        // so it keeps the value it had before the submit.
        RecordType rectype = model.getCurrentLinkType();
        model.setParentRecord((WorkRec.Parent)rec);
        model.setParentRectype(rec.getRecordType());
        model.setCurrentLinkType(rectype);

        if (rec != null) {
          RecordType parentType = rec.getRecordType();
          // When the summary type is not the policy's preferred one, the first child of the
          // current link type is opened and linked.
          if (model.getSummaryType() != model.getPolicy().getPreferredSummaryType(parentType))
          {
            RecordLink[] children = LinkUtils.getLinksOfType(rec, model.getCurrentLinkType());

            if ((children != null) && (children.length != 0)) {
              RecordID recID = children[0].getRecordID();
              model.setLinkedRecord((WorkRec.Child)WorkRec.getRecord(this, recID, RecordOp.READ));
            }
          }
        }
        model.reportSubmitRecord();
      }
      else
      {
        model.setParentRecord(determineParentRecord(rec, model));
        model.setLinkedRecord(determineLinkedRecord(rec));
        model.reportSubmitRecord();
      }
    }

    public void handleSubmit(WorkRec rec)
    {
      handleSubmit(submitArgsForRecord(rec));
    }

    private SubmitArgs submitArgsForRecord(RecordID recID) {
      return submitArgsForRecord(WorkRec.getRecord(this, recID, RecordOp.READ));
    }

    private SubmitArgs submitArgsForRecord(WorkRec rec) {
      return new SubmitArgs().forRecord(rec);
    }

    /**
     * Goes ahead when the parent is locked or okayToProceed agrees. Single-window mode, a new bib
     * in progress, or forced single-window mode shows the record here; otherwise a ShowRecord
     * frame opens with a copy of the model that cannot browse.
     */
    private void handleSubmit(SubmitArgs args) {
      System.out.println("ILSPanel.handleSubmit(" + args + ")");

      WorkRec rec = args.rec;
      WorkRec.Parent brec = determineParentRecord(rec, this.m_ILSModel);
      if (((brec != null) && (brec.isLocked())) || (okayToProceed(rec, brec)))
      {
        if ((rec != null) && (RecordUtils.recordExists(rec))) {
          addToRecentRecord(rec);
        }
        SummaryType summaryType = null;
        if (brec != null) {
          summaryType = getILSPolicy().getPreferredSummaryType(brec.getRecordType());
        }

        if ((this.m_tabManager.isCreatingNewBib()) || (!MultiWinOptions.isMultiMode()) || (this.m_ILSModel.isForceSingleWindowMode()))
        {
          // An unsaved record without links opens in edit, or in the default view while new
          // records are being attached, and its frame is brought to the front.
          if ((RecordUtils.isNewRecord(rec)) && (LinkUtils.getLinkCount(rec) == 0))
          {
            if (summaryType != null)
              this.m_ILSModel.setSummaryType(summaryType);
            doSubmit(rec, args.data, this.m_ILSModel);
            if (this.m_tabManager.isAttachingNewRecords())
              showDefaultPanel();
            else {
              showEditor(ILSModel.EDIT_VIEW);
            }
            if (getTopLevelFrame().getState() != 0)
              getTopLevelFrame().setState(0);
            getTopLevelFrame().toFront();
            WindowUtils.updateWindowMenus(ShowRecord.getFrames());
          }
          else {
            if (summaryType != null)
              this.m_ILSModel.setSummaryType(summaryType);
            doSubmit(rec, args.data, this.m_ILSModel);
            // Boolean data is passed on as the auto-submit flag, which skips the select-rectype
            // event in showSubmitPanel.
            if ((args.data instanceof Boolean))
              showSubmitPanel(((Boolean)args.data).booleanValue());
            else {
              showSubmitPanel();
            }
            Window window = SwingUtilities.getWindowAncestor(this);
            if ((window instanceof Frame)) {
              Frame frame = (Frame)window;
              // Frame state 1 is Frame.ICONIFIED; the window is restored to Frame.NORMAL so the
              // submitted record can be seen.
              if (frame.getState() == 1)
                frame.setState(0);
            }
          }

        }
        else
        {
          ILSModel newILSModel = new ILSModel();
          newILSModel.copyAttributes(getILSModel());
          newILSModel.enableAllowBrowse(false);

          // A view given by the caller replaces the policy preference; useViewPreferences is false
          // whenever a view was given.
          if (args.view != null) {
            newILSModel.getPolicy().setPreferredParentView(args.view, args.useViewPreferences());
          }

          if (summaryType != null)
            newILSModel.setSummaryType(summaryType);
          // A new unlinked record opens in summary while attaching, in view when the user may not
          // create its type, and in edit otherwise.
          if ((RecordUtils.isNewRecord(rec)) && (LinkUtils.getLinkCount(rec) == 0))
          {
            ILSModel.ParentView view = ILSModel.EDIT_VIEW;
            if (this.m_tabManager.isAttachingNewRecords()) {
              view = ILSModel.SUMMARY_VIEW;
            }
            else if (!pwrec.canCreateRectype(rec.getRecordType())) {
              view = ILSModel.VIEW_VIEW;
            }
            newILSModel.getPolicy().setPreferredParentView(view, args.useViewPreferences());
          }

          newILSModel.setRootBrowse(this.m_Browser);
          ShowRecord sr = ShowRecord.forILSPanel(this, newILSModel);

          sr.setParentBrowse(this.m_Browser);
          // An existing parent is opened again with READ before the new frame shows it.
          if (((rec instanceof WorkRec.Parent)) && (RecordUtils.recordExists(rec)))
          {
            rec = WorkRec.getRecord(this, rec.getRecordID(), RecordOp.READ);
          }
          doSubmit(rec, args.data, newILSModel);
          sr.showFrame(this, rec, "", false, true);
        }
      }
    }

    /**
     * Only records inside the accounting unit are added, and only when this panel browses.
     */
    private void addToRecentRecord(WorkRec rec)
    {
      if ((this.m_ILSModel.isAllowBrowse()) && (this.m_Browser != null)) {
        RecordID recID = rec.getRecordID();
        if ((recID != null) && (recID.isWithinAcctUnit()))
          this.m_Browser.browseAddLastRecord(recID.getFormalName());
      }
    }

    /**
     * Tries summary, media, resource and edit in that order, and falls back to browse.
     */
    private ILSModel.ParentView getDefaultParentView() {
      WorkRec rec = getILSModel().getParentRecord();

      if ((canShowSummary(rec)) && (getILSModel().hasTabbedDisplay())) {
        return ILSModel.SUMMARY_VIEW;
      }if (canShowMedia(rec)) {
        return ILSModel.MEDIA_VIEW;
      }if (canShowResource(rec)) {
        return ILSModel.RESOURCE_VIEW;
      }if (canShowEdit(rec)) {
        return ILSModel.EDIT_VIEW;
      }
      return ILSModel.BROWSE_VIEW;
    }

    /**
     * The same order as getDefaultParentView plus the view view; when none applies the current
     * view is kept.
     */
    private void showDefaultPanel() {
      WorkRec rec = getILSModel().getParentRecord();
      if ((canShowSummary(rec)) && (getILSModel().hasTabbedDisplay()))
        showTabbedPanel();
      else if (canShowMedia(rec))
        showMediaPanel();
      else if (canShowResource(rec))
        showResourceDisplay();
      else if (canShowEdit(rec))
        showEditor(ILSModel.EDIT_VIEW);
      else if (canShowView(rec))
        showEditor(ILSModel.VIEW_VIEW);
    }

    /**
     * A continuable problem gets a warning with a "Continue anyway?" line; anything else is an
     * error. The result is true only when continuing is allowed and the dialog returns 0.
     */
    private boolean promptSubmitError(String sMsg, boolean bContinue)
    {
      milstring mstrings = milstring.getInstance();
      String sMsgTitle = mstrings.getString("ERROR");
      if (bContinue) sMsgTitle = mstrings.getString("WARNING");
      milmsgbox msgbox = new milmsgbox(sMsgTitle, bContinue ? 1 : 0);

      msgbox.addMessage(sMsg);
      if (bContinue) msgbox.addMessage(mstrings.getString("Continue anyway?"));

      Integer result = (Integer)msgbox.showDialog(this);
      if (result.intValue() == 0) return bContinue;
      return false;
    }

    /**
     * A healthy parent passes without a dialog. A parent in error, deleted or in another unit
     * produces a prompt, and continuing is only offered when the submitted record is not the
     * parent itself. Without a parent, the prompt can never continue, so the result is false.
     */
    private boolean okayToProceed(WorkRec rec, WorkRec.Parent brec)
    {
      String sMsg = "";

      boolean bContinue;
      if (brec != null) {
        RecordStatus.Type statusType = brec.getStatusType();
        if ((statusType == RecordStatus.ERROR) || (statusType == RecordStatus.DELETED) || (statusType == RecordStatus.OTHER_ACCTUNIT))
        {
          sMsg = brec.getErrorMessage();
          if (sMsg == null) {
            sMsg = milstring.getInstance().format("%0 not found in database.", brec.getRecordID().getFormalName());
          }

          bContinue = !rec.equals(brec);
        } else {
          return true;
        }
      }
      else {
        RecordType rectype = rec.getRecordType();
        RecordStatus.Type statusType = rec.getStatusType();
        if (statusType == RecordStatus.OTHER_ACCTUNIT) {
          sMsg = milstring.getInstance().format("%0 does not belong to this accounting/serials unit.", rec.getRecordID().getFormalName());
        }
        else if ((statusType == RecordStatus.ERROR) || (statusType == RecordStatus.BUSY) || (statusType == RecordStatus.DELETED))
        {
          sMsg = rec.getErrorMessage();
          if (sMsg == null) {
            sMsg = milstring.getInstance().format("%0 not found in database.", rec.getRecordID().getFormalName());
          }

        }
        else if ((rectype != RecordType.BIB) && (rectype != RecordType.ERM) && (rectype != RecordType.AUTHORITY))
        {
          sMsg = milstring.getInstance().format("%0 has no parent.", rectype.getTitleDisplay());
        }

        bContinue = false;
      }
      return promptSubmitError(sMsg, bContinue);
    }

    public void close() {
      if (quit(false, true))
        fireQuit();
    }

    /**
     * Quits without a warning and fires the quit event even when the quit is refused.
     */
    public void forceQuit() {
      quit(true, true);
      fireQuit();
    }

    /**
     * Closing the window goes through the same quit as the Escape key.
     */
    public void windowClosing(WindowEvent e)
    {
      close();
    }
    public void windowActivated(WindowEvent e) {  } 
    public void windowClosed(WindowEvent e) {  } 
    public void windowDeactivated(WindowEvent e) {  } 
    public void windowDeiconified(WindowEvent e) {  } 
    public void windowIconified(WindowEvent e) {  } 
    public void windowOpened(WindowEvent e) {  } 
    /**
     * m_bEnabled gates recordAction, so while it is false only program create events are
     * processed.
     */
    public void enableObject() {
      this.m_bEnabled = true;
      this.m_briefDisplay.getDisplayRec().enableObject();
      if ((this.m_ILSModel.isAllowBrowse()) && (this.m_Browser != null)) {
        this.m_Browser.setEnabled(true);
      }
      this.m_tabManager.setEnabled(true);
    }

    public void disableObject()
    {
      this.m_bEnabled = false;
      this.m_briefDisplay.getDisplayRec().disableObject();
      if ((this.m_ILSModel.isAllowBrowse()) && (this.m_Browser != null)) {
        this.m_Browser.setEnabled(false);
      }
      this.m_tabManager.setEnabled(false);
    }

    public void setDisplayRecShowViewBibRecordActn(boolean bShowRecordActn)
    {
      this.m_briefDisplay.getDisplayRec().setShowViewBibRecordActn(bShowRecordActn);
    }

    public void setDisplayRecShowEditBibRecordActn(boolean bShowRecordActn)
    {
      this.m_briefDisplay.getDisplayRec().setShowEditBibRecordActn(bShowRecordActn);
    }

    /**
     * View-only is stored as the tab manager's editable flag, inverted.
     */
    public boolean getViewOnly()
    {
      return !this.m_tabManager.isEditable();
    }

    public void setViewOnly(boolean bViewOnly) {
      this.m_tabManager.setEditable(!bViewOnly);
    }

    /**
     * Only the bib brief display supports this; other displays ignore it.
     */
    public void setShowBibReview(boolean bShow) {
      if ((this.m_briefDisplay instanceof bibBriefDisplay))
        ((bibBriefDisplay)this.m_briefDisplay).setDisplayAll(bShow);
    }

    public void clearSearchText() {
      if (this.m_Browser != null)
        this.m_Browser.clearSearchText();
    }

    public void prepareForGc()
    {
    }

    public ILSParentEditorPanel getParentEditorPanel()
    {
      return this.m_parentEditor;
    }

    private static String getToolTipText(Action a)
    {
      return iiitoolbar.getToolTipText(a);
    }

    public iiiaction getBrowseActn()
    {
      return this.m_BrowseActn;
    }

    public void setBrowseActn(iiiaction m_BrowseActn) {
      this.m_BrowseActn = m_BrowseActn;
    }

    /**
     * Wraps the split pane. enter and exit defer to the tab manager when it is the visible card
     * and give up if it refuses, and the menu actions come from whichever card is showing.
     */
    private class SplitTabPanel extends iiipanel
      implements traversable
    {
      private SplitTabPanel()
      {
        super(new BorderLayout());
      }

      public boolean enter()
      {
        if (iiiactionmanager.hasManager(this)) {
          setupActions(iiiactionmanager.getManager(this));
        }
        if ((ILSPanel.this.m_TogglePanel.getVisibleCard() == ILSPanel.this.m_tabManager) && (!ILSPanel.this.m_tabManager.enter()))
        {
          return false;
        }
        return true;
      }

      public boolean exit() {
        if ((ILSPanel.this.m_TogglePanel.getVisibleCard() == ILSPanel.this.m_tabManager) && (!ILSPanel.this.m_tabManager.exit()))
        {
          return false;
        }
        if (iiiactionmanager.hasManager(this))
        {
          removeActions(iiiactionmanager.getManager(this));
        }

        return true;
      }

      public void setupActions(iiiactionmanager actionMgr) {
        if ((ILSPanel.this.m_ILSModel.isAllowBrowse()) && (ILSPanel.this.m_TogglePanel.getVisibleCard() == ILSPanel.this.m_Browser))
          ILSPanel.this.m_Browser.setupActions(actionMgr);
        else
          ILSPanel.this.m_tabManager.setupActions(actionMgr);
      }

      public void removeActions(iiiactionmanager actionMgr)
      {
        if ((ILSPanel.this.m_Browser != null) && (ILSPanel.this.m_TogglePanel.getVisibleCard() == ILSPanel.this.m_Browser))
          ILSPanel.this.m_Browser.removeActions(actionMgr);
        else
          ILSPanel.this.m_tabManager.removeActions(actionMgr);
      }

      public boolean print()
      {
        // Prints the tab manager while it is visible, and falls back to the superclass otherwise.
        if (ILSPanel.this.m_tabManager.isVisible()) {
          return ILSPanel.this.m_tabManager.print();
        }
        return super.print();
      }
    }

    /**
     * Used in detached frames without browsing: returns to the root window, first re-running the
     * root browse search when it is a one-hit phrase load that is not verifying headings.
     * Ctrl+Shift+B.
     */
    public class BrowseMWAction extends iiiaction
    {
      public BrowseMWAction()
      {
        super("BackToBrowse", "&Browse", "Browse", "Back to Browse", "back.png");

        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
      }

      public void actionPerformed(ActionEvent e)
      {
        browse b = ILSPanel.this.m_ILSModel.getRootBrowse();
        if ((b.isOneHitBrowse()) && (!b.isVerifyHeading()) && (b.isPhraseLoader()))
          b.resubmitSearch(true);
        WindowUtils.showRoot();
      }
    }

    public class BrowseSWAction extends iiiaction
    {
      public BrowseSWAction()
      {
        super("BackToBrowse", "&Browse", "Browse", "Back to Browse", "back.png");

        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
      }

      /**
       * The browse list is cleared only when its search key is blank. The same one-hit phrase-load
       * condition as BrowseMWAction re-runs the search afterwards.
       */
      public void actionPerformed(ActionEvent e)
      {
        ILSPanel.this.m_SavedTabName = null;
        boolean clearBrowse = (ILSPanel.this.m_Browser != null) && (ILSPanel.this.m_Browser.getSearchKey().trim().length() == 0);

        ILSPanel.this.quit(false, clearBrowse, true, true);
        if ((ILSPanel.this.m_Browser.isOneHitBrowse()) && (ILSPanel.this.m_Browser.isPhraseLoader()) && (!ILSPanel.this.m_Browser.isVerifyHeading()))
          ILSPanel.this.m_Browser.resubmitSearch(true);
      }
    }

    public class ViewAction extends ILSPanel.ILSAction
    {
      private ViewAction()
      {
        super("ILSView", "&View", "View", "View record", "view_record.png", ILSModel.VIEW_VIEW);
      }

      /**
       * No parent record means no authorizations are needed.
       */
      protected Set getAuthorizedFunctions()
      {
        WorkRec rec = ILSPanel.this.getILSModel().getParentRecord();
        RecordType rectype = rec == null ? null : rec.getRecordType();
        return rectype == null ? Collections.EMPTY_SET : authfunc.buildViewRecordAuthorizationsList(rectype);
      }

      /**
       * Opens the record again for reading and loads it if it is not locked, then shows it in a
       * new window.
       */
      protected void doMultiWindowActions(WorkRec rec)
      {
        RecordID recID = rec.getRecordID();
        WorkRec rec2 = (WorkRec)RecordManager.Utils.openRecord(ILSPanel.this, recID, RecordOp.READ);

        if (!rec2.isLocked()) {
          rec2.load(true);
        }
        multiWindowCommonCode(rec2);
      }
    }

    public class EditAction extends ILSPanel.ILSAction
    {
      private EditAction()
      {
        super("ILSEdit", "&Edit", "Edit", "Edit record", "edit.png", ILSModel.EDIT_VIEW);
      }

      /**
       * An unsaved bib needs only authorization 191 when the user holds it. Otherwise,
       * uncatalogued bibs use the uncatalogued edit list, other records use the normal edit list,
       * and no parent needs nothing.
       */
      protected Set<authfunc> getAuthorizedFunctions()
      {
        WorkRec rec = ILSPanel.this.getILSModel().getParentRecord();
        RecordType rectype = rec == null ? null : rec.getRecordType();
        Set<authfunc> authFuncs;
        if ((rectype == RecordType.BIB) && (RecordUtils.isNewRecord(rec)) && (user.getCurrentUser().hasAuthorization(191)))
        {
          authfunc af = authfunc.getFunction(191);
          authFuncs = Collections.singleton(af);
        }
        else
        {
          boolean bUnCataloged = (rectype == RecordType.BIB) && (!((BibRecord)rec).isCatalogued());

          if (bUnCataloged)
            authFuncs = authfunc.buildEditUncatRecordAuthorizationsList(rectype);
          else
            authFuncs = rectype == null ? Collections.EMPTY_SET : authfunc.buildEditRecordAuthorizationsList(rectype);
        }
        return authFuncs;
      }

      /**
       * Existing records always open; an unsaved one opens only when creating its type is allowed.
       */
      protected void doMultiWindowActions(WorkRec rec)
      {
        if ((rec.getRecordNumber() >= 0) || (pwrec.checkCreateRectype(rec.getRecordType(), ILSPanel.this.m_parentEditor)))
        {
          multiWindowCommonCode(rec);
        }
      }
    }

    /**
     * Shared base for ViewAction and EditAction; the accelerator is Ctrl+Shift+E for the edit view
     * and Ctrl+Shift+V for any other.
     */
    public abstract class ILSAction extends authorizedaction
    {
      private final ILSModel.ParentView m_ParentView;

      protected ILSAction(String sActionType, String sActionShortcut, String sActionDesc, String sActionToolTip, String sImageName, ILSModel.ParentView pView)
      {
        super(sActionType, sActionShortcut, sActionDesc, sActionToolTip, sImageName);

        this.m_ParentView = pView;
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(pView == ILSModel.EDIT_VIEW ? KeyEvent.VK_E : KeyEvent.VK_V, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
      }

      protected abstract void doMultiWindowActions(WorkRec rec);

      /**
       * Pending new links must attach and the current panel must quit, or nothing happens. The tab
       * is remembered when leaving summary, and listeners are told with the parent record before
       * the view changes. In multi-window mode the record opens in a new window; otherwise this
       * panel's editor switches.
       */
      public void doAction(ActionEvent e)
      {
        WorkRec rec = ILSPanel.this.m_ILSModel.getParentRecord();

        if (!ILSPanel.this.m_tabManager.attachNewLinks()) {
          return;
        }
        if (ILSPanel.this.getILSModel().getParentView() == ILSModel.SUMMARY_VIEW)
          ILSPanel.this.m_SavedTabName = ILSPanel.this.getILSModel().getCurrentTab();
        if (!ILSPanel.this.quitCurrentPanel()) {
          return;
        }
        recordlistener[] listeners = ILSPanel.this.getListeners(recordlistener.class);
        for (recordlistener rl : listeners) {
          rl.recordAction(new recordevent(this, 0, rec));
        }
        if ((MultiWinOptions.isMultiMode()) && (!ILSPanel.this.m_ILSModel.isForceSingleWindowMode()) && (!WindowUtils.isDetachedFrame(ShowRecord.getFrames(), ILSPanel.this)))
        {
          doMultiWindowActions(rec);
        } else {
          if ((rec != null) && (RecordUtils.recordExists(rec))) {
            ILSPanel.this.addToRecentRecord(rec);
          }
          ILSPanel.this.m_briefDisplay.setVisible(ILSPanel.this.m_bAlwaysShowBrief);
          ILSPanel.this.showEditor(this.m_ParentView);
          AppContext.updatePage();
        }
      }

      /**
       * This window returns to browse through showEditor, which starts the editor for viewing, and
       * the record opens in a new window forced to this action's view.
       */
      protected void multiWindowCommonCode(WorkRec rec)
      {
        ILSPanel.SubmitArgs sa = ILSPanel.this.submitArgsForRecord(rec).displayingView(this.m_ParentView);

        ILSPanel.this.displayActionButtons(rec, true);
        ILSPanel.this.showEditor(ILSModel.BROWSE_VIEW);
        ILSPanel.this.handleSubmit(sa);
      }
    }

    /**
     * No icon; Ctrl+Shift+M. In multi-window mode the record is reopened by ID in a new window on
     * the media view.
     */
    public class MediaAction extends iiiaction
    {
      public MediaAction()
      {
        super("ILSMedia", "Med&ia", "Media", "Media Manager", (IconProxy)null);
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
      }

      public void actionPerformed(ActionEvent e)
      {
        WorkRec rec = ILSPanel.this.m_ILSModel.getParentRecord();
        if (ILSPanel.this.getILSModel().getParentView() == ILSModel.SUMMARY_VIEW)
          ILSPanel.this.m_SavedTabName = ILSPanel.this.getILSModel().getCurrentTab();
        if (!ILSPanel.this.quitCurrentPanel()) {
          return;
        }
        if ((MultiWinOptions.isMultiMode()) && (!ILSPanel.this.m_ILSModel.isForceSingleWindowMode()) && (!WindowUtils.isDetachedFrame(ShowRecord.getFrames(), ILSPanel.this)))
        {
          ILSPanel.this.handleSubmit(ILSPanel.this.submitArgsForRecord(rec.getRecordID()).displayingView(ILSModel.MEDIA_VIEW));
        }
        else
        {
          if ((rec != null) && (RecordUtils.recordExists(rec))) {
            ILSPanel.this.addToRecentRecord(rec);
          }
          ILSPanel.this.showMediaPanel();
        }
      }
    }

    /**
     * Labels and accelerator follow the PathFinder Pro option: Ctrl+Shift+P with it, Ctrl+Shift+W
     * without.
     */
    public class ResourceAction extends iiiaction
    {
      public ResourceAction()
      {
        super("WebBridge", ILSPanel.this.m_bEoHasPpro ? "&PathFinder Pro" : "&WebBridge", ILSPanel.this.m_bEoHasPpro ? "PPro" : "WB", ILSPanel.this.m_bEoHasPpro ? "PathPro" : "WebBridge", "pathfinder.png");

        putValue("AcceleratorKey", KeyStroke.getKeyStroke(ILSPanel.this.m_bEoHasPpro ? KeyEvent.VK_P : KeyEvent.VK_W, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
      }

      public void actionPerformed(ActionEvent e)
      {
        WorkRec rec = ILSPanel.this.m_ILSModel.getParentRecord();
        // Unsaved records are refused with a save-first message before any panel quits.
        if (RecordUtils.isNewRecord(rec)) {
          ILSPanel.this.promptSubmitError(milstring.getInstance().getString("Please save your record(s) first"), false);

          return;
        }

        if (ILSPanel.this.getILSModel().getParentView() == ILSModel.SUMMARY_VIEW)
          ILSPanel.this.m_SavedTabName = ILSPanel.this.getILSModel().getCurrentTab();
        if (!ILSPanel.this.quitCurrentPanel()) {
          return;
        }
        if ((MultiWinOptions.isMultiMode()) && (!ILSPanel.this.m_ILSModel.isForceSingleWindowMode()) && (!WindowUtils.isDetachedFrame(ShowRecord.getFrames(), ILSPanel.this)) && (rec != null))
        {
          ILSPanel.this.handleSubmit(ILSPanel.this.submitArgsForRecord(rec.getRecordID()).displayingView(ILSModel.RESOURCE_VIEW));
        }
        else
        {
          if ((rec != null) && (RecordUtils.recordExists(rec))) {
            ILSPanel.this.addToRecentRecord(rec);
          }
          ILSPanel.this.showResourceDisplay();
        }
      }
    }

    /**
     * No icon; Ctrl+Shift+T. Pending links are attached first, as in the edit and view actions.
     */
    public class MetaDataAction extends iiiaction
    {
      public MetaDataAction()
      {
        super("MetaData", "&MetaData", "MetaData", "MetaData", (IconProxy)null);
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
      }

      public void actionPerformed(ActionEvent e)
      {
        WorkRec rec = ILSPanel.this.m_ILSModel.getParentRecord();

        if (!ILSPanel.this.m_tabManager.attachNewLinks()) {
          return;
        }
        if (ILSPanel.this.getILSModel().getParentView() == ILSModel.SUMMARY_VIEW)
          ILSPanel.this.m_SavedTabName = ILSPanel.this.getILSModel().getCurrentTab();
        if (!ILSPanel.this.quitCurrentPanel()) {
          return;
        }
        if ((MultiWinOptions.isMultiMode()) && (!ILSPanel.this.m_ILSModel.isForceSingleWindowMode()) && (!WindowUtils.isDetachedFrame(ShowRecord.getFrames(), ILSPanel.this)))
        {
          ILSPanel.this.handleSubmit(ILSPanel.this.submitArgsForRecord(rec.getRecordID()).displayingView(ILSModel.METADATA_VIEW));
        }
        else
        {
          if ((rec != null) && (RecordUtils.recordExists(rec))) {
            ILSPanel.this.addToRecentRecord(rec);
          }
          ILSPanel.this.showMetaDataPanel();
        }
      }
    }

    /**
     * Ctrl+Shift+U. Model auto-fire is switched off during the switch and restored afterwards.
     */
    public class SummaryAction extends iiiaction
    {
      public SummaryAction()
      {
        super("ILSSummary", "Summar&y", "Summary", "Summary", "summary.png");
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
      }

      public void actionPerformed(ActionEvent e)
      {
        WorkRec rec = ILSPanel.this.m_ILSModel.getParentRecord();

        if (!ILSPanel.this.quitCurrentPanel()) {
          return;
        }
        ILSPanel.this.m_briefDisplay.setRecord((WorkRec.Parent)rec, ILSPanel.this.m_ILSModel.getLinkedRecord(), false);

        boolean autoFire = ILSPanel.this.m_ILSModel.isAutoFire();
        if (autoFire) ILSPanel.this.m_ILSModel.enableAutoFire(false);

        // Coming from edit or view when the policy prefers the ALL summary, the model is told to
        // set the linked record before the summary defaults.
        if (((ILSPanel.this.m_ILSModel.getParentView() == ILSModel.EDIT_VIEW) || (ILSPanel.this.m_ILSModel.getParentView() == ILSModel.VIEW_VIEW)) && (ILSPanel.this.m_ILSModel.getPolicy().getPreferredSummaryType(rec.getRecordType()) == SummaryType.ALL))
        {
          ILSPanel.this.m_ILSModel.setLinkedRecordBeforeSettingRecSumDefaults(true);
        }

        if ((MultiWinOptions.isMultiMode()) && (!ILSPanel.this.m_ILSModel.isForceSingleWindowMode()) && (!WindowUtils.isDetachedFrame(ShowRecord.getFrames(), ILSPanel.this)))
        {
          ILSPanel.this.handleSubmit(ILSPanel.this.submitArgsForRecord(rec.getRecordID()).displayingView(ILSModel.SUMMARY_VIEW));
          if (autoFire) ILSPanel.this.m_ILSModel.enableAutoFire(true);
        }
        else
        {
          if ((rec != null) && (RecordUtils.recordExists(rec))) {
            ILSPanel.this.addToRecentRecord(rec);
          }
          ILSPanel.this.showTabbedPanel();
          // A remembered tab different from the current one is reopened; otherwise the default tab
          // is picked when no tab is set.
          if ((ILSPanel.this.m_SavedTabName != null) && (ILSPanel.this.m_SavedTabName != ILSPanel.this.m_ILSModel.getCurrentTab()))
          {
            ILSPanel.this.m_tabManager.showTab(ILSPanel.this.m_SavedTabName);
          }
          else if ((ILSPanel.this.m_ILSModel.getCurrentTab() == tabpanel.UNDEFINED) || (ILSPanel.this.m_ILSModel.getCurrentTab() == null))
          {
            ILSPanel.this.m_tabManager.selectDefaultTab();
          }

          ILSPanel.this.m_SavedTabName = null;
          ILSPanel.this.getRecord().load();
          if (autoFire) ILSPanel.this.m_ILSModel.enableAutoFire(true);
        }
      }
    }

    /**
     * Pairs a summary type with its menu ID and label; its action is built on first request.
     */
    private class RecSummaryType
    {
      private SummaryType im_summaryType;
      private String im_sID;
      private String im_sLabel;
      private NamedAction im_action;

      private RecSummaryType(RecordType rectype, String sID, String sLabel)
      {
        this.im_summaryType = SummaryType.getType(rectype);
        this.im_sID = sID;
        this.im_sLabel = sLabel;
      }

      private NamedAction getAction()
      {
        if (this.im_action == null) {
          this.im_action = new SummaryRecordAction(this.im_summaryType, this.im_sID, this.im_sLabel);
        }
        return this.im_action;
      }

      /**
       * A null parent type never qualifies.
       */
      private boolean isAvailableForParentRec(RecordType parentRecType) {
        if (parentRecType == null) {
          return false;
        }
        return this.im_summaryType.isAvailable(parentRecType);
      }
    }

    /**
     * Sets the chosen summary type and opens the record summary tab, with auto-fire suspended as
     * in SummaryAction.
     */
    private class SummaryRecordAction extends iiiaction
    {
      private SummaryType im_summaryType;

      private SummaryRecordAction(SummaryType summaryType, String sID, String sLabel)
      {
        super(sID, sLabel);
        this.im_summaryType = summaryType;
      }

      public void actionPerformed(ActionEvent e)
      {
        WorkRec rec = ILSPanel.this.m_ILSModel.getParentRecord();

        if (!ILSPanel.this.quitCurrentPanel()) {
          return;
        }
        boolean autoFire = ILSPanel.this.m_ILSModel.isAutoFire();
        if (autoFire) ILSPanel.this.m_ILSModel.enableAutoFire(false);

        if ((MultiWinOptions.isMultiMode()) && (!ILSPanel.this.m_ILSModel.isForceSingleWindowMode()) && (!WindowUtils.isDetachedFrame(ShowRecord.getFrames(), ILSPanel.this)))
        {
          ILSPanel.this.handleSubmit(ILSPanel.this.submitArgsForRecord(rec.getRecordID()).displayingView(ILSModel.SUMMARY_VIEW));
          if (autoFire) ILSPanel.this.m_ILSModel.enableAutoFire(true);
        } else {
          if ((rec != null) && (RecordUtils.recordExists(rec))) {
            ILSPanel.this.addToRecentRecord(rec);
          }
          ILSPanel.this.m_ILSModel.setParentView(ILSModel.SUMMARY_VIEW);
          ILSPanel.this.showTabbedPanel();
          ILSPanel.this.m_ILSModel.setSummaryType(this.im_summaryType);
          ILSPanel.this.m_tabManager.showTab(tabpanel.RECORD_SUMMARY);
          ILSPanel.this.getRecord().load();
          if (autoFire) ILSPanel.this.m_ILSModel.enableAutoFire(true);
        }
      }
    }

    /**
     * Alt+Q. After a successful quit, the link type captured in the constructor is restored.
     */
    public class CloseAction extends iiiaction
    {
      public CloseAction()
      {
        super("CloseRecord", "&Close", "Close", "Close", "close_file.png");
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.ALT_MASK));
      }

      public void actionPerformed(ActionEvent e)
      {
        boolean quitSucceeded = ILSPanel.this.quit(false, true);
        if (quitSucceeded) {
          ILSPanel.this.fireQuit();
          ILSPanel.this.m_ILSModel.setCurrentLinkType(ILSPanel.this.m_LinkTypeBeforeSubmit);
        }
      }
    }

    /**
     * These four layout actions arrange the open ShowRecord frames.
     */
    public class CascadeAction extends iiiaction
    {
      public CascadeAction()
      {
        super("cascade", "&Cascade", "Cascade", "Cascade");
      }

      public void actionPerformed(ActionEvent e)
      {
        WindowUtils.showCascade(ShowRecord.getFrames());
      }
    }

    public class TileHorizontalAction extends iiiaction
    {
      public TileHorizontalAction()
      {
        super("tile_horizontally", "Tile &Horizontally", "Tile Horizontally", "Tile Horizontally");
      }

      public void actionPerformed(ActionEvent e)
      {
        WindowUtils.showTileHorizontally(ShowRecord.getFrames());
      }
    }

    public class TileVerticallyAction extends iiiaction
    {
      public TileVerticallyAction()
      {
        super("tile_vertically", "Tile &Vertically", "Tile Vertically", "Tile Vertically");
      }

      public void actionPerformed(ActionEvent e)
      {
        WindowUtils.showTileVertically(ShowRecord.getFrames());
      }
    }

    public class CascadeAllAction extends iiiaction
    {
      public CascadeAllAction()
      {
        super("cascade_all", "Cascade &All", "Cascade All", "Cascade All");
      }

      public void actionPerformed(ActionEvent e)
      {
        WindowUtils.showCascadeAll(ShowRecord.getFrames());
      }
    }

    /**
     * Ctrl+P. In the web skin the clicked component takes focus first; a failed print is logged to
     * standard error.
     */
    public class PrintAction extends iiiaction
    {
      public PrintAction()
      {
        super("PrintTable", "&Print (Standard Printer)", "Print", "Print (Standard Printer)", "print.png");
        putValue("AcceleratorKey", KeyStroke.getKeyStroke("ctrl P"));
      }

      public void actionPerformed(ActionEvent e)
      {
        if ((AppContext.isWebSkin()) && ((e.getSource() instanceof Component)))
        {
          ((Component)e.getSource()).requestFocus();
        }
        if (!ILSPanel.this.print())
          System.err.println("ERROR: Unable to print!");
      }
    }
    /**
     * Print is enabled when a record exists, unless the browser card is showing outside receive
     * mode, where it is forced off. The action is only updated when its state actually changes.
     */
    private void updatePrintEnabled() {
      boolean enableButton = false;
      boolean hasChanged = false;
      if ((!this.m_TogglePanel.isShowing()) || (this.m_TogglePanel.getVisibleCard() != this.m_Browser) || (this.m_ILSModel.getDefaultFunction(tabpanel.EDIT_RECORD) == ILSModel.FUNCTION_RECEIVE)) {
        enableButton = getRecordNoRedraw() != null;
        if (enableButton != this.m_PrintActn.isEnabled())
          hasChanged = true;
      }
      else if (this.m_PrintActn.isEnabled()) {
        this.m_PrintActn.setEnabled(false);
      }

      if (hasChanged) {
        this.m_PrintActn.setEnabled(enableButton);
        getRecord();
      }
    }

    /**
     * Locales starting with "ca_" use Ctrl+Alt+plus; others, and the web skin, use Ctrl+] fired on
     * key release.
     */
    public class NextRecordAction extends iiiaction
    {
      public NextRecordAction()
      {
        super("NextRecord", "&Next Record", "Next Record", "Next Record");

        InputContext context = AppContext.isWebSkin() ? null : InputContext.getInstance();
        String accel;
        if ((context != null) && (context.getLocale().toString().startsWith("ca_")))
        {
          accel = "ctrl alt released PLUS"; 
        }
        else
        {
          accel = "ctrl released CLOSE_BRACKET";
        }
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(accel));
      }

      public void actionPerformed(ActionEvent e)
      {
        System.out.println("-->ILSPanel.NextRecordAction.actionPerformed: e=" + e);
        ILSPanel.this.doNextRecord();
        System.out.println("<--ILSPanel.NextRecordAction.actionPerformed: e=" + e);
      }
    }

    /**
     * Locales starting with "ca_" use Ctrl+Alt with the dead grave key; others, and the web skin,
     * use Ctrl+[ fired on key release.
     */
    public class PrevRecordAction extends iiiaction
    {
      public PrevRecordAction()
      {
        super("PreviousRecord", "Previous &Record", "Previous Record", "Previous Record");

        InputContext context = AppContext.isWebSkin() ? null : InputContext.getInstance();
        String accel;
        if ((context != null) && (context.getLocale().toString().startsWith("ca_")))
        {
          accel = "ctrl alt released DEAD_GRAVE"; 
        }
        else
        {
          accel = "ctrl released OPEN_BRACKET";
        }
        putValue("AcceleratorKey", KeyStroke.getKeyStroke(accel));
      }

      public void actionPerformed(ActionEvent e)
      {
        ILSPanel.this.doPreviousRecord();
      }
    }

    /**
     * Opens the policy editor for this panel.
     */
    public class EditPolicyAction extends iiiaction
    {
      public EditPolicyAction()
      {
        super("EditILSPolicy", "Record &View Properties");
      }

      public void actionPerformed(ActionEvent e)
      {
        ILSPolicyEditor.editPolicy(ILSPanel.this);
      }
    }

    /**
     * Fluent holder for a submit: each setter returns the same object, and a null view means the
     * policy's view preferences apply. toString uses Guava's toStringHelper for the log line in
     * handleSubmit.
     */
    private static class SubmitArgs
    {
      private WorkRec rec;
      private Object data;
      private ILSModel.ParentView view;

      private SubmitArgs forRecord(WorkRec r)
      {
        this.rec = r;
        return this;
      }

      private SubmitArgs withData(Object o) {
        this.data = o;
        return this;
      }

      private SubmitArgs displayingView(ILSModel.ParentView v) {
        this.view = v;
        return this;
      }

      private boolean useViewPreferences() {
        return this.view == null;
      }

      public String toString()
      {
        return Objects.toStringHelper(this).add("record", this.rec).add("data", this.data).add("view", this.view).toString();
      }
    }

	
}
