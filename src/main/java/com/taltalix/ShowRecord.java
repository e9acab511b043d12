/*
 * Opens records in a reusable ILSPanel, either in a dialog built around the panel or in a separate
 * iiiframe, and passes the panel's record events on to its own listeners. A background thread
 * started when the class loads builds panels ahead of time onto a shared stack. Each constructor
 * pops one, or builds one if the stack is empty, and resets its settings; hideBibPanel pushes it
 * back when the window closes. Open frames sit in a static registry capped at five, which is used
 * to refocus a record already on screen, refresh window menus and bound the panel cache. Next and
 * previous events walk the browse table the record came from, and static helpers build an editor
 * instance or run a chooser dialog.
 */
package com.taltalix;

import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.browse2.CompactGroupPro;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.EventListenerList;

public class ShowRecord implements recordlistener
{
    /**
     * Panel taken from the shared cache in the constructor; every show, close and setter in this
     * class works on it, and hideBibPanel returns it to the stack.
     */
    private ILSPanel m_BibPanel;
    /**
     * Preferred parent view captured the first time forILSPanel reuses this instance, then copied
     * into each later model so the view stays the same while stepping through records.
     */
    private ILSModel.ParentView m_initialView;
    /**
     * Browse table whose rows drive the next and previous record events; it is taken from an
     * ILSPanel parent in showRecordFrame or set through setParentBrowse, and stays null otherwise.
     */
    private browse m_parentBrowse;

    /**
     * Only one of m_Dialog and m_Frame is set by a show call; hideBibPanel disposes whichever is
     * set and nulls it, and the show methods test for that null to notice a window closed while
     * loading.
     */
    private iiidialog m_Dialog;
    private iiiframe m_Frame;

    /**
     * Holds listeners as class/listener pairs; fireRecordEvent walks these pairs.
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Registry of open record frames shared by all instances; it bounds the panel cache, limits
     * open frames to getMaxFrames and feeds the window menus.
     */
    protected static Vector<iiiframe> m_vFrames = new Vector<iiiframe>();

    /**
     * Written only by the record listener that chooseRecord installs, and read back once its
     * dialog returns.
     */
    private transient RecordID m_SelectedRecordID;

    /**
     * Panels on this stack are popped by the constructor and pushed back by hideBibPanel as well
     * as by the caching thread below.
     */
    private static java.util.Stack<ILSPanel>  m_stackBibPanel = new java.util.Stack<ILSPanel>(); // stack of pre-created panels for reuse
    /**
     * Set once the stack plus open frames reach five; the caching thread then exits and never
     * restarts.
     */
    private static volatile boolean maxCached = false;
    /**
     * True after a panel was just pushed, so the thread loops again at once instead of sleeping.
     */
    private static volatile boolean moreToCache = true; // cache a limited number of showrecord panels
    static
    {
        // One caching step, with three outcomes. For example, in multi-window mode with an empty
        // stack and no frames, each run pushes a panel until the stack holds 3, and the next run
        // clears moreToCache. With 3 cached and 2 frames open the total is 5 and caching stops for
        // good.
        final Runnable cacheMore = new Runnable()
        {
            public void run()
            {
                if ((m_stackBibPanel.size() + m_vFrames.size()) >= 5)
                {
                    System.out.println("ShowRecord: Max Cached");
                    maxCached = true; // The 5 includes any that are actually opened
                } 
                else if (m_stackBibPanel.size() >= (MultiWinOptions.isMultiMode() ? 3 : 1))
                {
                    moreToCache = false;
                }
                else
                {
                    moreToCache = true;
                    long lStartPre = System.currentTimeMillis();

                    ILSPanel panel = new ILSPanel(false);
                    m_stackBibPanel.push(panel);

                    long lEndPre = System.currentTimeMillis();
                    System.out.println("ShowRecord: Pre-created a panel: "+(lEndPre-lStartPre));
                }
            }
        };
        // Daemon loop at minimum priority that repeats the caching step until the application
        // exits, the cap is reached or the thread is interrupted.
        final Thread ilsthread = new Thread("ShowRecord")
        {
            public void run()
            {
                while (!AppContext.IS_EXITING)
                {
                    // Under the web skin the panel is built on the event dispatch thread by
                    // blocking on invokeAndWait; otherwise the step runs on this thread. Any
                    // failure of the blocking call ends caching.
                    if (AppContext.isWebSkin())
                    {
                        try
                        {
                            SwingUtilities.invokeAndWait(cacheMore);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                            break; // stop caching panels
                        }
                        catch (InvocationTargetException e)
                        {
                            e.printStackTrace();
                            break;
                        }
                    }
                    else
                    {
                        cacheMore.run();
                    }

                    // Stop for good at the cap, loop again straight away after a panel was added,
                    // otherwise wait two seconds and check again, since closed windows and mode
                    // changes can free room.
                    if (maxCached)
                    {
                        break;
                    }
                    else if (moreToCache)
                    {
                        continue;
                    }
                    else// Sleep and try again
                    {
                        try
                        {
                            Thread.sleep(2000);
                        }
                        catch (InterruptedException e)
                        {
                            break;
                        }
                    }
                }
            }
        };
        ilsthread.setPriority(Thread.MIN_PRIORITY);
        ilsthread.setDaemon(true);
        ilsthread.start();
    }

    /**
     * The contains check keeps a panel from being pushed twice, so two ShowRecord instances can
     * never pop the same panel.
     */
    private static void pushILSPanel(ILSPanel panel)
    {
        if (!m_stackBibPanel.contains(panel))
            m_stackBibPanel.push(panel);
    }

    /**
     * Read only by showRecordDialog, which then places the dialog relative to the panel's own
     * parent.
     */
    private boolean placeAsTopLevelPopup; // places the dialog as a top level popup when it is shown

    /**
     * Every setting below is reapplied because a popped panel still carries the state of its last
     * use. Listeners are dropped for the same reason, and the model is cleared before the defaults
     * are set so that nothing from the previous record survives.
     */
    public ShowRecord()
    {
        long lShowStart = System.currentTimeMillis();

        if (!m_stackBibPanel.empty())
        {
            m_BibPanel = m_stackBibPanel.pop();
            m_BibPanel.removeAllListeners(); // Remove all record listeners since panels are reused.
            System.out.println("ShowRecord: Using a preexisitng panel");
        }
        else
        // If for any reason we have none on the stack create one.
        {
            long lStart = System.currentTimeMillis();

            m_BibPanel = new ILSPanel(false);

            long lEnd = System.currentTimeMillis();
            System.out.println("ShowRecord: Creating a new panel : "+(lEnd-lStart));
        }

        m_BibPanel.getILSModel().setDisplayInnAuthBtn(false);

        m_BibPanel.getILSModel().setEnableEditorEditButton(true);

        m_BibPanel.summarySetTags();
        m_BibPanel.setViewOnly(false);

        m_BibPanel.setAllowBrowse(true);
        m_BibPanel.setSearchString("");
        m_BibPanel.getILSModel().clear();
        m_BibPanel.getILSModel().setPrimaryLinkType(RecordType.ALL);
        m_BibPanel.getILSModel().enableAlwaysOfferClose(true);
        m_BibPanel.getILSModel().enableAllowDetach(false);

        // The bookings tab may be absent, so its read-only flag is reset only when getTabPanel
        // returns it.
        ItemBookingSummaryPanel bookings = (ItemBookingSummaryPanel)m_BibPanel.getTabPanel(tabpanel.BOOKINGS);
        if (bookings != null)
        {
            bookings.setForceReadOnly(false);
        }

        setEnableSearch(true);

        long lShowEnd = System.currentTimeMillis();
        System.out.println("ShowRecord: Complete : "+(lShowEnd-lShowStart));
    }

    public void setPlaceAsTopLevelPopup(boolean placeAsTopLevelPopup) { this.placeAsTopLevelPopup = placeAsTopLevelPopup;}
    public boolean isPlaceAsTopLevelPopup() { return this.placeAsTopLevelPopup;}

    /**
     * Replacing the model discards the detach and close flags the constructor set, so they are
     * applied again, and the summary tags are refreshed for the new model.
     */
    public void setILSModel(ILSModel ilsModel)
    {
        m_BibPanel.setILSModel(ilsModel);
        m_BibPanel.getILSModel().enableAllowDetach(false);
        m_BibPanel.getILSModel().enableAlwaysOfferClose(true);

        m_BibPanel.summarySetTags();
    }

    public ILSPanel getBibPanel()
    {
        return m_BibPanel;
    }

    public WorkRec getRecord()
    {
        return m_BibPanel.getRecord();
    }

    public boolean showDialog(iiipanel parent, String sTitle)
    {
        return showDialog(parent, (WorkRec)null, sTitle, null);
    }

    public boolean showDialog(iiipanel parent, WorkRec rec, String sTitle)
    {
        return showDialog(parent, rec, sTitle, null);
    }

    /**
     * A record that is present but has no data gets an error dialog and false without opening
     * anything. A null record opens an empty panel. Otherwise the dialog shows whatever
     * RecordUtils.cloneRecord returns for the record, with this instance passed as the second
     * argument.
     */
    public boolean showDialog(iiipanel parent, WorkRec rec, String sTitle, String sModeLabel)
    {
        if ((rec != null) && !RecordUtils.hasData(rec))
        {
            showErrorDialog(rec, parent);
            return false;
        }

        rec = RecordUtils.cloneRecord(rec, this);

        return showRecordDialog(parent, rec, sTitle, sModeLabel);
    }

    /**
     * Builds the title from the record type. A child record uses its first parent type instead,
     * and BIB is written as "Bib", so a child whose first parent type is BIB is titled "Bib
     * Record". Other types use their getTitleDisplay text.
     */
    public boolean showDialog(iiipanel parent, WorkRec rec)
    {
        RecordType rectype = rec.getRecordType();
        if (rec instanceof WorkRec.Child)
        {
            RecordType parentTypes[] = ((WorkRec.Child)rec).getParentTypes();
            if (parentTypes.length > 0)
            {
                rectype = parentTypes[0];
            }
        }
        String sType = (rectype == RecordType.BIB) ? "Bib" : rectype.getTitleDisplay();

        return showDialog(parent, rec, milstring.getInstance().format("%0 Record", sType));
    }

    public boolean showFrame(iiipanel parent, String sTitle)
    {
        return showFrame(parent, (WorkRec)null, sTitle, false);
    }

    public boolean showFrame(iiipanel parent, String sTitle, boolean bIconified)
    {
        return showFrame(parent, (WorkRec)null, sTitle, bIconified);
    }

    public boolean showFrame(iiipanel parent, WorkRec rec, String sTitle, boolean bIconified)
    {
        return showFrame(parent, rec, sTitle, bIconified, (String)null);
    }

    /**
     * The only overload that passes isMultiWindow through; the others pass false, which allows
     * iconifying.
     */
    public boolean showFrame(iiipanel parent, WorkRec rec, String sTitle, boolean bIconified, boolean isMultiWindow)
    {
        return showRecordFrame(parent, rec, sTitle, bIconified, (String)null, isMultiWindow);
    }

    public boolean showFrame(iiipanel parent, WorkRec rec, String sTitle, boolean bIconified, String sModeLabel)
    {
        return showRecordFrame(parent, rec, sTitle, bIconified, sModeLabel);
    }

    /**
     * Closing the panel first and then hiding lets the panel finish its own shutdown before its
     * window is disposed and the panel goes back on the cache stack.
     */
    public void closeDialog()
    {
        m_BibPanel.close();
        hideBibPanel();
    }

    public void setParentBrowse(browse parentBrowse)
    {
        m_parentBrowse = parentBrowse;
    }

    /**
     * Builds the dialog around the panel, wires actions and listeners, loads the record, then
     * shows the dialog. The busy cursor is cleared on both return paths that follow it.
     */
    private boolean showRecordDialog(iiipanel parent, WorkRec rec, String sTitle, String sModeLabel)
    {
        parent.busyCursor();

        m_BibPanel.setFireQuitEvent(true);
        m_BibPanel.getILSModel().setForceSingleWindowMode(true);

        // When the caller already sits inside an iiidialog, the new dialog is owned by that dialog
        // rather than by the application frame, so it stays tied to its caller.
        if (parent.getTopLevelAncestor() instanceof iiidialog)
        {
            m_Dialog = new LimitedSizedIIIDialog(
                    "BIB_REVIEW",
                    (JDialog)parent.getTopLevelDialog(),
                    m_BibPanel,
                    sTitle,
                    true
                    );
        }
        else
        {
            m_Dialog = new LimitedSizedIIIDialog(
                    m_BibPanel,
                    parent.getTopLevelFrame(),
                    sTitle,
                    true
                    );
        }
        if(m_Dialog.getToolbar() == null)
            m_Dialog.setToolbar(new iiitoolbar());

        // Place the dialog relative to the panel's own parent rather than the application's frame.
        if(placeAsTopLevelPopup){
            WindowUtils.placePopup(m_Dialog, iiiframe.getIiipanelParent(m_BibPanel), m_Dialog.getSize());
        }

        // Common actions, the record listener and panel start-up come before the record is loaded,
        // so events raised while loading already reach recordAction.
        MilActions.getInstance().createCommonActions(m_Dialog);

        m_BibPanel.addRecordListener(this);

        m_BibPanel.startPanel();

        m_BibPanel.setVisible(true);

        m_BibPanel.setAuthorization();

        // Recent-search and recent-record submenus appear only when browsing is allowed and their
        // option holds a positive number. For example "5" adds the submenu, while "0", an empty
        // value or "abc" (whose NumberFormatException is swallowed) adds none.
        if(iiiactionmanager.hasManager(m_BibPanel)) {
            final iiiactionmanager actionMgr = iiiactionmanager.getManager(m_BibPanel);
            if(m_BibPanel.getILSModel().isAllowBrowse()) {
                final loginOptions opt=optionscache.getInstance();
                String sValue = opt.getValue(OptionKey.RECENT_SEARCH_COUNT);

                try {
                    if (sValue.length() > 0 && Integer.parseInt(sValue) > 0) {
                        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent Se&arch");
                    }
                } catch (NumberFormatException nfe) {}

                sValue = opt.getValue(OptionKey.RECENT_RECORD_COUNT);

                try {
                    if (sValue.length() > 0 && Integer.parseInt(sValue) > 0) {
                        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Recent R&ecord");
                    }
                } catch (NumberFormatException nfe2) {}
            }
            m_BibPanel.setupActions(actionMgr);
        }

        m_BibPanel.show();

        // A parent record is shown with no child. A child record is shown under its parent, which
        // is opened for reading only when the child has a parent ID; otherwise the child is shown
        // with a null parent. A null record leaves the panel empty.
        if (rec instanceof WorkRec.Parent)
        {
            m_BibPanel.setRecord((WorkRec.Parent)rec, (WorkRec.Child)null);
        }
        else if (rec instanceof WorkRec.Child)
        {
            RecordID parentID = ((WorkRec.Child)rec).getParentID();
            WorkRec.Parent prec = null;
            if (parentID != null)
            {
                prec = (WorkRec.Parent)RecordManager.Utils.openRecord(this, parentID, RecordOp.READ);
            }
            m_BibPanel.setRecord(prec, (WorkRec.Child)rec);
        }

        // Loading can raise a QUIT event, and recordAction then calls hideBibPanel, which nulls
        // m_Dialog. In that case nothing is left to show.
        if (m_Dialog == null) {
            parent.unbusyCursor();
            return false; // the dialog was closed while loading
        }

        if (sModeLabel != null) {
            m_Dialog.getModeLabel().setText(sModeLabel);
        }

        // The window close button does nothing by itself; the panel, added as a window listener,
        // handles closing.
        m_Dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        m_Dialog.addWindowListener(m_BibPanel);

        // Only a global update range table may switch the browse mode; every other caller gets a
        // fixed mode.
        if (parent instanceof globalupdaterangetablepanel) {
            m_BibPanel.getBrowse().setCanToggleMode(true);
        }
        else {
            m_BibPanel.getBrowse().setCanToggleMode(false);
        }

        if (m_BibPanel.getBrowse().getEnabled()) {
            m_Dialog.setSearchPanel(m_BibPanel.getBrowse().getBrowseSearchPanel());
        }

        parent.unbusyCursor();

        // Focus is requested on a later event so it runs once the dialog is displayed.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                m_BibPanel.requestFocus();
            }
        });
        m_Dialog.setVisible(true);

        // m_Dialog may already be null here, because closing goes through hideBibPanel; the search
        // panel is detached only if the dialog still exists.
        if (m_Dialog != null)
        {
            m_Dialog.setSearchPanel(null);
        }

        m_BibPanel.updateStatusBar();

        return true;
    }
    private boolean showRecordFrame(iiipanel parent, WorkRec rec, String sTitle, boolean bIconified, String sModeLabel)
    {
        return showRecordFrame(parent, rec, sTitle, bIconified, sModeLabel, false);
    }
    /**
     * Either refocuses a frame already open for the panel's current record, refuses when five
     * frames are open, or builds, registers and shows a new frame. True is returned only when a
     * new frame was shown.
     */
    private boolean showRecordFrame(iiipanel parent, WorkRec rec, String sTitle, boolean bIconified, String sModeLabel, boolean isMultiWindow)
    {
        System.out.println();
        System.out.println("ShowRecord.showRecordFrame called");

        long lStart = System.currentTimeMillis();

        // If the panel's current parent record is the same record being opened, rec is replaced by
        // the result of RecordUtils.cloneRecord.
        WorkRec record = m_BibPanel.getILSModel().getParentRecord();

        if ((record != null) && record.equals(rec))
        {
            rec = RecordUtils.cloneRecord(rec, this);
        }

        ILSModel model = m_BibPanel.getILSModel();

        if (parent instanceof ILSPanel) {
            m_parentBrowse = ((ILSPanel)parent).getBrowse();

            model.enableNextRecord(m_parentBrowse.hasNextRecord());
            model.enablePrevRecord(m_parentBrowse.hasPrevRecord());
        }

        // The lookup uses the panel's current parent record, not rec. A match restores that frame,
        // gives it this model's preferred parent view for the record's type (BIB when rec is null)
        // if it holds another panel, aligns its summary type, then brings it forward later and
        // returns false.
        int nIndex = getIndex(record);
        if (nIndex >= 0) {
            final iiiframe f = getFrames()[nIndex];
            f.setState(Frame.NORMAL);

            RecordType parentType = (rec != null)? rec.getRecordType(): RecordType.BIB;
            final ILSPanel panel = (ILSPanel)f.getWorkPanel();
            if (panel != m_BibPanel) {
                panel.getILSPolicy().setPreferredParentView(parentType,
                        model.getPolicy().getPreferredParentView(parentType));
            }

            if (!panel.getILSModel().getSummaryType().getRecordType().equals(model.getSummaryType().getRecordType())) {
                panel.getILSModel().setSummaryType(SummaryType.getType(model.getSummaryType().getRecordType()));
            }

            panel.showSubmitPanel();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    f.requestFocus();
                    f.requestToFront();
                }
            });
            return false;
        }
        else if (m_vFrames.size() >= getMaxFrames()) {
            milmsgbox.doWarning(
                    parent, "Warning...",
                    milstring.getInstance().getString(
                            "Maximum open records reached.  Try closing a record before opening another one."));
            return false;
        }

        if (parent instanceof ILSPanel) {
            m_parentBrowse = ((ILSPanel)parent).getBrowse();
            model.enableNextRecord(m_parentBrowse.hasNextRecord());
            model.enablePrevRecord(m_parentBrowse.hasPrevRecord());
        }

        model.setForceSingleWindowMode(true);

        parent.busyCursor();

        m_BibPanel.setFireQuitEvent(true);

        // updateBounds is overridden to do nothing.
        m_Frame = new iiiframe(m_BibPanel, sTitle)
        {
            // normal frames do not update bounds.
            public void updateBounds()
            {
            }
        };
        m_Frame.setCentered(false); 
        
        // In maximized mode the frame starts from the parent frame's bounds, when there is one,
        // before maximizing. Otherwise each dimension is raised to at least 800x600; for example a
        // computed 700x900 becomes 800x900.
        if(MultiWinOptions.isWindowMax()){
                     // start from the parent frame's bounds, then maximize
                     if(parent.getTopLevelFrame() != null ){
                         m_Frame.setBounds(parent.getTopLevelFrame().getBounds());
                     }
                     m_Frame.maximize(); }
        else {
            // make sure the frame is not smaller than 800x600.
             Dimension dim = WindowUtils.calculateSize(parent.getTopLevelFrame());
             m_Frame.setSize(Math.max((int)dim.getWidth(), 800),Math.max( (int)dim.getHeight(),600));
         }
        System.out.println("parent id visible = "+parent.isVisible());
        m_Frame.setLocationRelativeTo(parent);

        MilActions.getInstance().createCommonActions(m_Frame);
        
        m_Frame.setTitle(sTitle, "");

        if (sModeLabel != null) {
            m_Frame.getModeLabel().setText(sModeLabel);
        }

        // The frame is registered before the panel starts, so getFrames includes it when the
        // window menus are rebuilt below and when the limit and duplicate checks run for the next
        // request.
        m_vFrames.addElement(m_Frame);

        if(m_Frame.getToolbar() == null)
            m_Frame.setToolbar(new iiitoolbar());

        m_BibPanel.addRecordListener(this);
        
        m_BibPanel.setVisible(true);
        m_BibPanel.startPanel();

        m_BibPanel.setAuthorization();

        if(iiiactionmanager.hasManager(m_BibPanel)) {
            m_BibPanel.setupActions(iiiactionmanager.getManager(m_BibPanel));
        }

        WindowUtils.updateWindowMenus(getFrames());

        m_BibPanel.show();

        // The back-to-browse button runs the panel's browse action, and its tooltip adds the
        // action's shortcut through getToolTipText.
        if(m_Frame != null) {
            SierraToolbarButton backToBrowse = m_Frame.getBackToBrowseBtn();
            m_Frame.setButton(backToBrowse);

            backToBrowse.addActionListener(m_BibPanel.getBrowseActn());
            backToBrowse.setAction(m_BibPanel.getBrowseActn());
            backToBrowse.setToolTipText(getToolTipText(m_BibPanel.getBrowseActn()));
        }

        if (rec != null)
        {
            m_BibPanel.setRecord(rec);
        }

        // As in the dialog path, loading may fire QUIT and hideBibPanel nulls m_Frame, so the
        // frame must not be shown.
        if (m_Frame == null) {
            parent.unbusyCursor();
            return false; // the frame was closed while loading
        }

        m_Frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        m_Frame.addWindowListener(m_BibPanel);

        // Multi-window opens never start iconified, even when asked to.
        if (bIconified && !isMultiWindow) {
            m_Frame.setState(Frame.ICONIFIED);
        }
        parent.unbusyCursor();

        m_Frame.setVisible(true);
      
        // Maximizing again after the frame becomes visible keeps maximized mode in effect once the
        // frame is on screen.
        if(MultiWinOptions.isWindowMax()) m_Frame.maximize();
        m_BibPanel.updateStatusBar();


        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                m_Frame.requestFocus();
                m_Frame.requestToFront();
            }
        });

        long lEnd = System.currentTimeMillis();
        System.out.println("ShowRecord: Frame: "+(lEnd-lStart));

        return true;
    }

    /**
     * Undoes a show call in reverse. It drops the listener and actions, disposes whichever window
     * exists and removes a frame from the registry and its window menu. Only then is the panel
     * pushed back for reuse, after which the remaining frames' menus are rebuilt and, in
     * multi-window mode, the remaining frames are raised.
     */
    private void hideBibPanel()
    {
        m_BibPanel.removeRecordListener(this);

        if(iiiactionmanager.hasManager(m_BibPanel)) {
            m_BibPanel.removeActions(iiiactionmanager.getManager(m_BibPanel));
        }

        if (m_Dialog != null)
        {
            m_Dialog.removeWindowListener(m_BibPanel);

            m_Dialog.setVisible(false);
            m_Dialog.dispose();
            m_Dialog = null;
        }

        if (m_Frame != null)
        {
            WindowUtils.removeWindowMenu(getFrames(), m_Frame.getMenuAction());
            m_vFrames.remove(m_Frame);

            m_Frame.removeWindowListener(m_BibPanel);

            m_Frame.setVisible(false);
            m_Frame.dispose();
            m_Frame = null;
        }

        pushILSPanel(m_BibPanel);

        if (getFrames().length > 0) {
            WindowUtils.updateWindowMenus(getFrames());
        }

        if(MultiWinOptions.isMultiMode()&&getFrames().length > 0) bringFramesForward();
    }

    /**
     * Shows "Cannot view" with the record's ID name, followed by the record's own error message
     * when it has one.
     */
    private static void showErrorDialog(WorkRec rec, Component parent)
    {
        milmsgbox dlg = new milmsgbox("Error");
        dlg.addMessage(milstring.getInstance().format("Cannot view %0:", rec.getRecordID().getName()));
        String sErrorMsg = rec.getErrorMessage();
        if (sErrorMsg != null)
        {
            dlg.addMessage(sErrorMsg);
        }
        dlg.showDialog(parent);
    }

    public void setSelectMode(boolean bSelectMode)
    {
        m_BibPanel.getILSModel().enableSelectMode(bSelectMode);
    }

    public ILSModel getILSModel()
    {
        return m_BibPanel.getILSModel();
    }

    public void setInitialTab(tabpanel.Name tabName)
    {
    }

    public void setPrimaryLinkType(RecordType rectype)
    {
        m_BibPanel.getILSModel().setPrimaryLinkType(rectype);
    }

    public void setAllowBrowse(boolean bAllowBrowse)
    {
        m_BibPanel.setAllowBrowse(bAllowBrowse);
    }

    /**
     * The search key is the index tag joined directly to the key, while the visible text is the
     * key alone. For example tag "t" and key "cats" give key "tcats" and text "cats".
     */
    public void setBrowseSearch(String sIndexTag, String sKey)
    {
        m_BibPanel.getBrowse().setSelectedItem(sIndexTag);
        m_BibPanel.getBrowse().setSearchKey(sIndexTag+sKey);
        m_BibPanel.getBrowse().setSearchText(sKey);
    }

    public void setEnableSearch(boolean b)
    {
        m_BibPanel.getBrowse().setEnableText(b);
        m_BibPanel.getBrowse().setEnableIndexList(b);
    }

    public void setCanToggleMode(boolean b)
    {
        m_BibPanel.setCanToggleMode(b);
    }

    public void enableOnFly(boolean bOnFly)
    {
        m_BibPanel.getILSModel().enableOnFly(bOnFly);
    }

    public void setDefaultSearch(String sSearch)
    {
        m_BibPanel.clearSearchText();
        m_BibPanel.setDefaultSearch(sSearch);
    }

    /**
     * Uses the same tag-plus-text joining as setBrowseSearch, then sets both the default search
     * and the current search string.
     */
    public void forceBrowse(String sItag, String sSearch)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(sItag);
        buf.append(sSearch);
        String s = buf.toString();
        setDefaultSearch(s);
        setSearchString(s);
    }

    public void enableOfferMultiItems(boolean bOfferMultiItems)
    {
        m_BibPanel.getILSModel().enableOfferMultiItems(bOfferMultiItems);
    }

    public void enablePromptTemplatesMode(boolean bPromptTemplatesMode)
    {
        m_BibPanel.getILSModel().enablePromptTemplatesMode(bPromptTemplatesMode);
    }

    public void enableBibItemMode(boolean bBibItemMode)
    {
        m_BibPanel.getILSModel().enableBibItemMode(bBibItemMode);
    }

    public void enableAutoCreateNewrecs(boolean bAutoCreateNewrecs)
    {
        m_BibPanel.getILSModel().enableAutoCreateNewrecs(bAutoCreateNewrecs);
    }

    public void enableSuggestionMode(boolean bSuggestionMode)
    {
        m_BibPanel.getILSModel().enableSuggestionMode(bSuggestionMode);
    }

    public void addFixFlds(RecordType rectype, FieldSpec.Fix spec)
    {
        m_BibPanel.getILSModel().addFixFlds(rectype, spec);
    }

    public void addFixFlds(RecordType rectype, FieldSpec.Fix spec, boolean bIfTemplate)
    {
        m_BibPanel.getILSModel().addFixFlds(rectype, spec, bIfTemplate);
    }

    public void addVarFlds(RecordType rectype, FieldSpec.Var spec)
    {
        m_BibPanel.getILSModel().addVarFlds(rectype, spec);
    }

    public void addVarFlds(RecordType rectype, FieldSpec.Var spec, boolean bIfTemplate)
    {
        m_BibPanel.getILSModel().addVarFlds(rectype, spec, bIfTemplate);
    }

    public void addEditRecComponent(EditRecComponent editRecComponent)
    {
        m_BibPanel.getILSModel().addEditRecComponent(editRecComponent);
    }

    public void setSearchString(String sSearchString)
    {
        m_BibPanel.setSearchString(sSearchString);
    }

    public void setBarcode(String sBarcode)
    {
        m_BibPanel.getILSModel().setBarcode(sBarcode);
    }

    // Decides whether the view action, the edit action, or both are shown.
    public void setViewOnly(boolean bViewOnly, boolean bShowBothActions)
    {
        m_BibPanel.setViewOnly(bViewOnly);

        // With both actions shown the view-only flag still applies to the panel; otherwise exactly
        // one action is offered: view when view-only, edit when not.
        if (bShowBothActions) {
            m_BibPanel.setDisplayRecShowViewBibRecordActn(true);
            m_BibPanel.setDisplayRecShowEditBibRecordActn(true);
        }
        else
        {
            m_BibPanel.setDisplayRecShowViewBibRecordActn(bViewOnly);
            m_BibPanel.setDisplayRecShowEditBibRecordActn(!bViewOnly);
        }
    }

    /**
     * Single-argument form: shows only the action that matches the mode.
     */
    public void setViewOnly(boolean bViewOnly)
    {
        setViewOnly(bViewOnly, false);
    }


    // Sets whether the bib and item holds tabs are editable.
    public void setViewOnlyHolds(boolean b)
    {
        m_BibPanel.getILSModel().setAllowEditTab(tabpanel.HOLDS_BIB, !b);
        m_BibPanel.getILSModel().setAllowEditTab(tabpanel.HOLDS_ITEM, !b);
    }

    // Sets whether the bookings tab is editable.
    public void setViewOnlyBookings(boolean b)
    {
        m_BibPanel.getILSModel().setAllowEditTab(tabpanel.BOOKINGS, !b);
    }

    /**
     * Hiding the buttons also stops BIB records from being created; passing false allows both
     * again.
     */
    public void setSummaryHideButtons(boolean bHideButtons)
    {
        m_BibPanel.getILSModel().setAllowEditTab(tabpanel.RECORD_SUMMARY, !bHideButtons);
        m_BibPanel.getILSModel().setAllowCreateRectype(RecordType.BIB, !bHideButtons);
    }

    public void enableCanCreateAuthority(boolean bCanCreateAuthority)
    {
        m_BibPanel.getILSModel().setAllowCreateRectype(RecordType.AUTHORITY, bCanCreateAuthority);
    }

    public void setRectypes(RecordType[] rectypes)
    {
       m_BibPanel.setRectypes(rectypes);
    }

    public void setAutoFire(boolean bAutoFire)
    {
        m_BibPanel.getILSModel().enableAutoFire(bAutoFire);
    }

    public void setAllowDuplicate(boolean bAllowDuplicate)
    {
        m_BibPanel.getBrowse().setAllowDuplicate(bAllowDuplicate);
    }

    /**
     * Only events from this instance's panel are handled here. NEXT and PREV with a browse that
     * can move are handled fully and return without forwarding. Every other event, including QUIT
     * after the window is hidden and events from other sources, is passed on with this ShowRecord
     * as its source.
     */
    public void recordAction(recordevent e)
    {
        if (e.getSource() == m_BibPanel)
        {
            switch (e.getID()) {
            case recordevent.NEXT_RECORD: // next record
                // With no browse or no next row the event is simply forwarded. If the user
                // declines to leave the current record, nothing happens at all.
                if ((m_parentBrowse == null) || !m_parentBrowse.hasNextRecord()) break;
                if (!confirmLeavingCurrentRecord()) return;
                int row = m_parentBrowse.getSelectedRow();
                iiiframe frame = null;
                RecordID recID = null;

                // Grouped rows in a compact browse table carry no record ID directly. The cached
                // entry's record number is split into a one-character type code and a numeric
                // part; for example "x1234" gives the type for "x" and number 1234. Otherwise, or
                // if that gives no ID, the browse's own row ID is used.
                if (m_parentBrowse.getModel() instanceof CompactBrowseTableModel) {
                    indexentryPro entry = m_parentBrowse.getEntryAtRow(row+1);
                    if (entry instanceof CompactGroupPro) {
                        indexentryPro cached_entry = ((CompactBrowseTableModel)m_parentBrowse.getModel()).cacheAndGetEntry(row+1);
                        if (cached_entry != null) {
                            if (cached_entry.getRecnum() != null)
                                recID = new RecordID(RecordType.getRecordType(cached_entry.getRecnum().substring(0,1)), Integer.parseInt(cached_entry.getRecnum().substring(1)));
                        }
                    }
                }

                if (recID == null) recID = m_parentBrowse.getRecordID(row+1);
                // If the next record is already open in another frame, that frame is raised and
                // the browse selection moves onto its row, instead of loading the record a second
                // time.
                if (recID != null) frame = getFrame((WorkRec)RecordManager.Utils.openRecord(this, recID, RecordOp.READ));
                if (frame != null) {
                    frame.toFront();
                    m_parentBrowse.selectRow(row+1);
                }
                else
                {
                    // The browse submits the next row while this instance is registered as
                    // current, so forILSPanel hands back this same ShowRecord and the record loads
                    // in place; the next and previous actions are then refreshed.
                    runWithCurrentShowRecord(this, new Runnable()
                    {
                        public void run()
                        {
                            m_parentBrowse.submitNextRecord();
                            updateNextAndPreviousActions();
                        }
                    });
                }
                return;

            case recordevent.PREV_RECORD: // previous record
                // Mirror of the next-record case, using the row above the current selection.
                if ((m_parentBrowse == null) || !m_parentBrowse.hasPrevRecord()) break;
                if (!confirmLeavingCurrentRecord()) return;
                row = m_parentBrowse.getSelectedRow();
                frame = null;
                recID = null;

                if (m_parentBrowse.getModel() instanceof CompactBrowseTableModel) {
                    indexentryPro entry = m_parentBrowse.getEntryAtRow(row-1);
                    if (entry instanceof CompactGroupPro) {
                        indexentryPro cached_entry = ((CompactBrowseTableModel)m_parentBrowse.getModel()).cacheAndGetEntry(row-1);
                        if (cached_entry != null) {
                            if (cached_entry.getRecnum() != null)
                                recID = new RecordID(RecordType.getRecordType(cached_entry.getRecnum().substring(0,1)), Integer.parseInt(cached_entry.getRecnum().substring(1)));
                        }
                    }
                }

                if (recID == null) recID = m_parentBrowse.getRecordID(row-1);
                if (recID != null) frame = getFrame((WorkRec)RecordManager.Utils.openRecord(this, recID, RecordOp.READ));
                if (frame != null) {
                    frame.toFront();
                    m_parentBrowse.selectRow(row-1);
                }
                else
                {
                    runWithCurrentShowRecord(this, new Runnable()
                    {
                        public void run()
                        {
                            m_parentBrowse.submitPrevRecord();
                            updateNextAndPreviousActions();
                        }
                    });
                }
                return;

            case recordevent.QUIT: // close
                hideBibPanel();
                break;

            }
        }

        fireRecordEvent(new recordevent(this,  e.getID(), e.getRecord(), e.getData()));
    }
    /**
     * Asks the panel to quit with these flags; false means the user chose to stay on the current
     * record.
     */
    private boolean confirmLeavingCurrentRecord()
    {
        return m_BibPanel.quit(false, false, false, true);
    }
    /**
     * Syncs the model's next and previous flags with the browse, then the action manager's
     * "NextRecord" and "PreviousRecord" entries. A missing manager, signalled by
     * IllegalArgumentException, leaves only the model updated.
     */
    private void updateNextAndPreviousActions()
    {
        ILSModel model = m_BibPanel.getILSModel();
        model.enableNextRecord(m_parentBrowse.hasNextRecord());
        model.enablePrevRecord(m_parentBrowse.hasPrevRecord());

        iiiactionmanager actionMgr = null;
        try
        {
            actionMgr = iiiactionmanager.getManager(m_BibPanel);
        }
        catch (IllegalArgumentException e) {}

        if (actionMgr != null)
        {
            actionMgr.setEnabled("NextRecord", model.hasNextRecord());
            actionMgr.setEnabled("PreviousRecord", model.hasPrevRecord());
        }
    }
    /**
     * Set only while runWithCurrentShowRecord runs its task; forILSPanel reads it to decide
     * whether to reuse an instance.
     */
    private static ShowRecord currentShowRecord;

    /**
     * Synchronized together with forILSPanel. The finally block clears the reference even if the
     * task throws, so a failed step never leaves a stale instance to be reused.
     */
    private static synchronized void runWithCurrentShowRecord(ShowRecord sr, Runnable r)
    {
        currentShowRecord = sr;
        try
        {
            r.run();
        }
        finally
        {
            currentShowRecord = null;
        }
    }
    /**
     * During a next or previous step, and unless the "ds_reuse_showrecord" option is turned off,
     * the running instance is reused. Its first preferred parent view is carried into the new
     * model for the record's type and for ALL, then the model is installed. Otherwise a new
     * instance is built with ilsPanel as its listener.
     */
    public static synchronized ShowRecord forILSPanel(ILSPanel ilsPanel, ILSModel model)
    {
        if ((currentShowRecord != null) && EOFactory.getEOBoolean("ds_reuse_showrecord", true))
        {
            ILSModel currentModel = currentShowRecord.getILSModel();
            WorkRec.Parent currentRec = currentModel.getParentRecord();
            RecordType parentType = (currentRec != null)? currentRec.getRecordType(): RecordType.ALL;
            if (currentShowRecord.m_initialView == null) {
                currentShowRecord.m_initialView = currentModel.getPolicy().getPreferredParentView(parentType);
            }
            ILSModel.ParentView preferredView = currentShowRecord.m_initialView;

            model.getPolicy().setPreferredParentView(parentType, preferredView, false);
            model.getPolicy().setPreferredParentView(RecordType.ALL, preferredView, false);
            currentShowRecord.setILSModel(model);
            return currentShowRecord;
        }

        ShowRecord sr = new ShowRecord();
        sr.addRecordListener(ilsPanel);
        sr.setILSModel(model);
        return sr;
    }
    public void addRecordListener(recordlistener l)
    {
        listenerList.add(recordlistener.class, l);
    }
    public void removeRecordListener(recordlistener l)
    {
        listenerList.remove(recordlistener.class, l);
    }

    /**
     * EventListenerList stores class/listener pairs in one flat array, so the walk steps by two
     * from the end, and the most recently added listener is called first.
     */
    public void fireRecordEvent(recordevent e)
    {
        Object[] listeners = listenerList.getListenerList();

        for (int i = listeners.length-2; i >= 0; i-=2)
        {
            if (listeners[i] == recordlistener.class)
            {
                ((recordlistener)listeners[i+1]).recordAction(e);
            }
        }

    }

    /**
     * Each frame is restored, raised, shown and focused in registration order, so the last
     * registered frame ends up in front.
     */
    public static void bringFramesForward()
    {

         for (int i = 0; i < m_vFrames.size(); i++)
         {
             iiiframe f = m_vFrames.elementAt(i);
             f.setState(Frame.NORMAL);
             f.toFront();
             f.setVisible(true);
             f.requestFocus();
         }
    }

    public static boolean hasFrames()
    {
        return (m_vFrames.size() > 0);
    }

    /**
     * Returns a new array each call, so callers may iterate it while frames are added to or
     * removed from the registry.
     */
    public static iiiframe[] getFrames()
    {
        iiiframe[] aFrames = new iiiframe[m_vFrames.size()];
        m_vFrames.toArray(aFrames);
        return aFrames;
    }

    private static iiiframe getFrame(WorkRec record)
    {
        int index = getIndex(record);
        iiiframe frame = null;

        return (index > -1) ? ((frame = getFrames()[index])): null;
    }

    /**
     * Returns the position of the first registered frame whose ILSPanel record equals the given
     * one, or -1 when none does. That position matches getFrames because both read the same
     * registry.
     */
    private static int getIndex(WorkRec record)
    {
        iiiframe aFrames[] = getFrames();

        for (int i=0;i<aFrames.length;i++)
        {
            iiipanel panel = aFrames[i].getWorkPanel();

            if ((panel instanceof ILSPanel) &&
                ((ILSPanel)panel).getRecord().equals(record))
            {
                return i;
            }
        }

        return -1;
    }

    private void setSelectedRecordID(RecordID recordID)
    {
        m_SelectedRecordID = recordID;
    }

    private RecordID getSelectedRecordID()
    {
        return m_SelectedRecordID;
    }

    /**
     * Same figure as the cache thread's cap of five panels cached plus frames open.
     */
    private int getMaxFrames()
    {
        return 5;
    }

    /**
     * Used to construct a ShowRecord instance configured for record editing.
     * @param rec The record to edit
     * @return A ShowRecord instance
     */
    public static ShowRecord createEditor(WorkRec rec)
    {
        return createEditor(rec, false);
    }

    /**
     * Used to construct a ShowRecord instance configured for record editing.
     * @param rec The record to edit
     * @param always_enable_summary Set true to always enable summary
     * @return A ShowRecord instance
     */
    public static ShowRecord createEditor(WorkRec rec, boolean always_enable_summary)
    {
        boolean isParent = rec instanceof WorkRec.Parent;
        ShowRecord sr = new ShowRecord();
        final ILSModel model = sr.getILSModel();

        model.enableAllowEdit(isParent);
        model.enableAllowView(isParent);
        model.enableAllowBrowse(false);
        model.enableAllowSummary(always_enable_summary || !isParent);
        model.setAllowEditAny(false);

        ILSPolicy policy = model.getPolicy();
        policy.setViewAllowed(ILSModel.VIEW_VIEW, isParent);
        policy.setViewAllowed(ILSModel.EDIT_VIEW, isParent);
        policy.setViewAllowed(ILSModel.BROWSE_VIEW, false);
        policy.setViewAllowed(ILSModel.SUMMARY_VIEW, !isParent);
        policy.setViewAllowed(ILSModel.MEDIA_VIEW, false);
        policy.setViewAllowed(ILSModel.RESOURCE_VIEW, false);
        policy.setViewAllowed(ILSModel.METADATA_VIEW, false);

        policy.setPreferredParentView(isParent? ILSModel.VIEW_VIEW: ILSModel.SUMMARY_VIEW);
        if (!isParent) {
            policy.setPreferredSummaryType(RecordType.ALL, SummaryType.getType(rec.getRecordType()));
        }

        return sr;
    }

    public static WorkRec chooseRecord(iiipanel parent, RecordType rectype, String sTitle)
    {
        return chooseRecord(parent, rectype, sTitle, (ILSPolicy)null);
    }

    public static WorkRec chooseRecord(iiipanel parent, RecordType rectype, String sTitle, ILSPolicy policy)
    {
        RecordType[] rectypes = new RecordType[1];
        rectypes[0] = rectype;

        return chooseRecord(parent, rectypes, sTitle, false, policy);
    }

    public static WorkRec chooseRecord(iiipanel parent, RecordType[] rectypes, String sTitle)
    {
        return chooseRecord(parent, rectypes, sTitle, false, (ILSPolicy)null);
    }

    public static WorkRec chooseRecord(iiipanel parent, RecordType[] rectypes, String sTitle, boolean bBusyRecord)
    {
        return chooseRecord(parent, rectypes, sTitle, bBusyRecord, (ILSPolicy)null);
    }

    public static WorkRec chooseRecord(iiipanel parent, RecordType[] rectypes, String sTitle, boolean bBusyRecord, ILSPolicy policy)
    {
        return chooseRecord(parent, rectypes, sTitle, bBusyRecord, policy, null);
    }

    /**
     * Runs a chooser dialog on a new instance and returns the picked record, or null if the user
     * picked nothing.
     */
    public static WorkRec chooseRecord(iiipanel parent, RecordType[] rectypes, String sTitle, boolean bBusyRecord, ILSPolicy policy, ILSModel model)
    {
        ShowRecord sr = new ShowRecord();
        if (null != model) {
            sr.setILSModel(model);
        }
        sr.setAllowBrowse(true);

        for (int i = 0; i < rectypes.length; i++)
        {
            sr.getILSModel().setAllowSelectRectype(rectypes[i], true);
        }


        // A request for BIB alone searches across BIB, ITEM, ORDER and CHECKIN records, while only
        // BIB stays selectable; any other request searches exactly the requested types.
        if(rectypes.length==1&&rectypes[0]==RecordType.BIB)
        {
            final RecordType[] searchTypes = {RecordType.BIB, RecordType.ITEM, RecordType.ORDER, RecordType.CHECKIN};
            sr.getBibPanel().setRectypes(searchTypes);
        }
        else
        {
            sr.getBibPanel().setRectypes(rectypes);

        }

        // A supplied policy replaces the model's one and turns auto-fire off. The first requested
        // type becomes the parent type; an empty array leaves it unset.
        if (null != policy) {
            sr.getILSModel().setPolicy(policy);
            sr.getILSModel().enableAutoFire(false);
        }

        if (rectypes.length > 0) {
            sr.getILSModel().setParentRectype(rectypes[0]);
        }

        sr.setDefaultSearch("");
        sr.setSearchString("");

        // On a USE event carrying an ID, the listener closes the dialog and keeps the ID on the
        // ShowRecord that sent the event, which works because forwarded events use the ShowRecord
        // as their source.
        recordlistener recListener = new recordlistener()
        {
            public void recordAction(recordevent e)
            {
                ShowRecord showRecord = (ShowRecord)e.getSource();

                if (e.getID() == recordevent.USE) // record selected
                {
                    RecordID id = e.getRecordID();

                    if (id != null)
                    {
                        showRecord.closeDialog();

                        showRecord.setSelectedRecordID(id);
                    }
                }
            }
        };

        // The selection is read right after showDialog returns, so the listener must have recorded
        // it by then; the listener is removed afterwards so it cannot act on later events.
        sr.addRecordListener(recListener);
        sr.showDialog(parent, sTitle);
        sr.removeRecordListener(recListener);

        WorkRec targetRec = null;
        if (sr.getSelectedRecordID() != null)
        {
            // The chosen record is fetched for writing when bBusyRecord is set, and for reading
            // otherwise.
            targetRec = WorkRec.getRecord(parent, sr.getSelectedRecordID(), (bBusyRecord ? RecordOp.WRITE : RecordOp.READ));
        }

        return targetRec;
    }

    /**
     * Appends the accelerator to the short description; for example "Back to Browse" with Ctrl+B
     * gives "Back to Browse Ctrl-B". A null or empty description is returned as it is, and a
     * description without an accelerator is returned alone.
     */
    private static String getToolTipText(Action a)
    {
        String sDesc = (String)a.getValue(Action.SHORT_DESCRIPTION);

        if ((sDesc == null) || (sDesc.length() == 0))
        {
            return sDesc;
        }

        KeyStroke accel = (KeyStroke)a.getValue(Action.ACCELERATOR_KEY);
        if (accel == null)
        {
            return sDesc;
        }

        StringBuffer buf = new StringBuffer();
        buf.append(sDesc);
        buf.append(' ');

        int modifiers = accel.getModifiers();
        if (modifiers > 0)
        {
            buf.append(KeyEvent.getKeyModifiersText(modifiers));
            buf.append('-');
        }
        buf.append(KeyEvent.getKeyText(accel.getKeyCode()));
        return buf.toString();
    }
}
