package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.frbr.FRBRKey;
import com.taltalix.plaf.basic.BasicRecordUI;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.AuthorityRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.RecordEditor;
import com.taltalix.sierraweb.ui.SWRecordEditor;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.NavigationFilter;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.ToggleUnicodeAction;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TextUI;
import javax.swing.text.JTextComponent;

/**
* This class provides control used to edit bibliographic records.
*/
public class editrecpanel extends iiipanel
{
    private RecordEditor m_Editor;
    private RecordEditor m_MixEditor;
    private AdditionalLinksPanel m_LinksPanel;
    private ILSModel m_ILSModel;
    private WorkRec m_Record;
    private WorkRec m_MixRecord;
    private SelectableLabel m_TitleLabel;
    private boolean m_bUseMixRec;
    private boolean m_bIsEditable;
    private boolean m_bShowTitle;
    private boolean m_bNoRecordTitle;
    private boolean m_bPacked;
    private boolean m_bShowVerticalScrollBar = true; 
    
    private boolean m_bAllowSortFields = false;

    JScrollPane m_ScrollPane = null;

    private NamedAction m_refreshActn;
    private NamedAction m_showCodesActn;

    private fixfldpopupeditor m_FixPopUpEdit;

    public editrecpanel()
    {
        this(null);
    }

    public editrecpanel(WorkRec rec)
    {
        this(rec, true);
    }

    public editrecpanel(WorkRec rec, boolean bShowVerticalScrollBar)  {
        this(rec, bShowVerticalScrollBar, false);
    }

    /**
     * Editors are chosen once, by brief view and web skin, and both the main and the mix editor
     * always get the same kind. Brief view also restyles the title label. setEditable runs before
     * setRecord, and setRecord calls setEditable again once the record is in place, because
     * editability depends on the record.
     */
    public editrecpanel(WorkRec rec, boolean bShowVerticalScrollBar, boolean bUserBriefRecordView)
    {
        super(new BorderLayout());
        m_bShowVerticalScrollBar = bShowVerticalScrollBar;
        m_bPacked = false;
        m_TitleLabel = new SelectableLabel();
        m_LinksPanel = new AdditionalLinksPanel();
        if (!bUserBriefRecordView) {
            if (!AppContext.isWebSkin()) {
                m_Editor = new RecordEditorPane();
                m_MixEditor = new RecordEditorPane();
            } else {
                m_Editor = new SWRecordEditor(false);
                m_MixEditor = new SWRecordEditor(false);
            }
        }  else {
            setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
            if (!AppContext.isWebSkin()) {
                m_Editor = new SierraBriefRecordEditorPane();
                m_MixEditor = new SierraBriefRecordEditorPane();
            } else {
                m_Editor = new SWRecordEditor(true);
                m_MixEditor = new SWRecordEditor(true);
            }
            m_TitleLabel.setFont(SierraGUIUtils.getBriefPanelTitleLabelFont());
            m_TitleLabel.setForeground(SierraColor.LABEL_FONT_COLOR);
            m_TitleLabel.setBackground(SierraColor.BRIEF_RECORD_PANE_BACKGROUND);
        }
        setShowTitle(true);
        setEditable(true);
        setRecord(rec);
    }

    /**
    * Resets the editable and show-title flags.
    */
    public void clear()
    {
        // Only the flags change. The editor and the label pick them up at the next setEditable or
        // updateTitle.
        m_bIsEditable = true;
        m_bShowTitle  = true;
    }

    /**
    * Returns "true" if the title is supposed to be shown, "false" if it isn't.
    * @return the flag that determines whether to show the title at the top of the control.
    */
    public boolean getShowTitle()
    {
        return m_bShowTitle;
    }

    /**
    * Sets the flag "m_bShowTitle" which determines whether the title is to be shown at the top of the control.
    * @param b the value of the "m_bShowTitle" flag.
    */
    public void setShowTitle(boolean b)
    {
        m_bShowTitle = b;
    }

    public void setNoRecordTitle() {
        m_bNoRecordTitle = true;
    }

    protected boolean useFullTitle() {
        return true;
    }

    /**
    * Returns the title indicating the type and the name of the current bibliographic record.
    * @return the title indicating the type and the name of the current bibliographic record.
    */
    public String getTitle()
    {
        // This returns "" when setNoRecordTitle was called and " " when there is no record.
        // updateTitle treats both as blank because it trims, but pack tests the untrimmed length,
        // so " " still counts as text there.
        if (m_bNoRecordTitle) {
            return "";
        }
        
        WorkRec rec = getRecord();
        if (rec == null) {
            return " ";
        }

        RecordType rectype = rec.getRecordType();
        if (!useFullTitle() && RecordType.isStandard(rectype)) {
            return rec.getRecordID().getName();
        }
        return rec.getTitle();
    }



    public void updateTitle()
    {
        if (!m_bShowTitle) {
            return;
        }
        String title = getTitle();
        if (m_TitleLabel != null) {
            loginOptions opts = optionscache.getInstance();
            // Every ancestor is checked. Inside any bibBriefDisplay the title is blanked unless
            // the DEMO_MODE option is on.
            for (Container c=getParent(); c!=null; c=c.getParent()) {
                if (c instanceof bibBriefDisplay && !opts.getBooleanValue(OptionKey.DEMO_MODE)) {
                    title = "";
                }
            }
            m_TitleLabel.setText(title);
            // The label is added to NORTH only when it has no parent yet, so calling this
            // repeatedly does not add it twice.
            if (title != null && title.trim().length() > 0) {
                if (m_TitleLabel.getParent() == null) {
                    add(m_TitleLabel, BorderLayout.NORTH);
                }
            } else{
                if (m_TitleLabel.getParent() != null) {
                    remove(m_TitleLabel);
                }
            }
        }
        // The frame title is refreshed even when the label text is blanked, but not when
        // m_bShowTitle is off.
        updateFrameTitle();
    }

    public void updateFrameTitle() {
        String sFrameTitle = null;
        WorkRec rec = getRecord();
        if (rec == null) {
            sFrameTitle = " ";
        } else {
            sFrameTitle = rec.getRecordID().getName();

            if (getRecordType() == RecordType.AUTHORITY) {
                 sFrameTitle += iiiframe.TITLEBAR_DELIMITER + ((AuthorityRecord)rec).getAuthorityTypeFullName();
            } 
            // The remote_mode property must be a Boolean, or the cast fails. Server and database
            // names are appended only when the server name is non-empty. For example, record name
            // R, server S and database D give R + delimiter + S + delimiter + D.
            if (MultiWinOptions.isMultiMode()) {
                // Append the server and database names to the title bar when we are in Multi-window
                // and the record comes from a remote database.
                Object remote_mode = ((RecordDocument)rec.getDocument()).getProperty("remote_mode");
                if (remote_mode != null && ((Boolean)remote_mode).booleanValue()) {
                    String sServerName = (String)((RecordDocument)rec.getDocument()).getProperty("server_name");
                    String sDBName     = (String)((RecordDocument)rec.getDocument()).getProperty("database_name");
                    if (sServerName != null && sServerName.length()> 0) {
                        sFrameTitle += iiiframe.TITLEBAR_DELIMITER + sServerName + iiiframe.TITLEBAR_DELIMITER + sDBName;
                    }
                }
            }
        }
        setTitle3(sFrameTitle);  
    }

    /**
    * Tells the control whether to use the mixed record or not.
    * The mixed record is used when merging two bibliographic records.  Otherwise it normally isn't used.
    */
    public void setUseMixRec(boolean b)
    {
        m_bUseMixRec = b;
        // Only the first call lays the panel out. Later calls just change the flag, and the layout
        // does not change until unpack() clears m_bPacked.
        if (!m_bPacked) {
            pack();
        }
    }

    /**
    * Sets the ILS model used by the control.
    */
    public void setILSModel(ILSModel model)
    {
        m_ILSModel = model;
        if (m_LinksPanel != null) {
            m_LinksPanel.setILSModel(model);
        }
    }

    /**
    * Returns the current bibliographic record displayed by the control.
    */
    public WorkRec getRecord()
    {
        return m_Record;
    }
    
    public int getCaretPosition() {
        return m_Editor.getCaretPosition();
    }
    
 
    public void setCaretPosition(int pos) {
        // An out-of-range position is printed and ignored instead of being passed to the caller.
        try {
            m_Editor.setCaretPosition(pos);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    

    public void setSorting(boolean b) {
        m_Editor.setSorting(b);
    }
    
    public RecordType getRecordType() {
        WorkRec rec = getRecord();
        return rec != null ?  rec.getRecordType() : null;
    }

    /**
    * Sets the bibliographic record to be displayed by the control.
    * @param rec the bibliographic record.
    */
    public void setRecord(WorkRec rec)
    {
        setRecord(rec, null);
    }

    /**
    * Sets the bibliographic record and the mixed record to be displayed by the control.
    * The mixed record is only used for the merge selection document.
    * @param rec the bibliographic record.
    * @param mixrec the merge selection mixed record.
    */
    public void setRecord(WorkRec rec, WorkRec mixrec)
    {
        // Both records are stored even when the mix record is off, so turning it on later does not
        // lose m_MixRecord. The mix editor only gets it here while m_bUseMixRec is set.
        m_Record = rec;
        m_MixRecord = mixrec;
        if (m_bUseMixRec) {
            // The sort flag is pushed before setRecord on each editor, so a change made through
            // setAllowSortFields only takes effect on the next setRecord.
            m_MixEditor.setAllowSortFields(m_bAllowSortFields);
            m_MixEditor.setRecord(m_MixRecord);
        }
        m_Editor.setAllowSortFields(m_bAllowSortFields);
        m_Editor.setRecord(m_Record);
        // getVisibleStart can be negative, so it is clamped to 0 before it becomes the caret
        // position.
        m_Editor.setCaretPosition(Math.max(m_Editor.getVisibleStart(), 0));
        // Editability is re-evaluated because isEditable depends on the new record's opcode,
        // status and ID.
        setEditable(m_bIsEditable);
        updateTitle();
    }

    /**
    * Returns the current bibliographic record document used in this control.
    * @return the current bibliographic record document used in this control.
    */
    public RecordDocument getRecordDocument()
    {
        return m_Editor.getRecordDocument();
    }

    /**
    * Returns the mixed bibliographic record used in this control.
    * The mixed bibliographic record is only used in the merge selection document.
    * @return the mixed bibliographic record used in this control.
    */
    public WorkRec getMixRecord()
    {
        return m_MixRecord;
    }

    /**
    * Sets up the control to display the brief record.
    * @param specs the list of FieldSpecs to be shown in the brief display of the record.
    */    
    public void setBriefDisplay(List specs)
    {
        m_Editor.setBriefDisplay(specs, false);
    }

    /**
    * Sets up the mixed record to display the brief record.
    * The mixed record panel is only used for the merge selection document.
    * @param specs the list of FieldSpecs to be shown in the brief display of the mixed record.
    */    
    public void setMixBriefDisplay(List specs)
    {
        m_MixEditor.setBriefDisplay(specs, false);
    }

    public void setNavigationFilter(NavigationFilter filter) {
        if (m_Editor instanceof JTextComponent) {
            ((JTextComponent)m_Editor).setNavigationFilter(filter);
        }
    }

    public NavigationFilter getNavigationFilter() {
        if (m_Editor instanceof JTextComponent) {
            return ((JTextComponent)m_Editor).getNavigationFilter() instanceof NavigationFilter ? (NavigationFilter)((JTextComponent)m_Editor).getNavigationFilter() : null;
        }
        return null;
    }

    /**
    * Tells the document to terminate the current editing session for the document so that the
    * field verification can be done.
    */
    public boolean stopEditing()
    {
        return m_Editor.stopEditing();
    }

    /**
    * Returns the RecordVerifier.Handler instance that is used to verify the document when stopped editing.
    * @return the RecordVerifier.Handler instance that is used to verify the document when stopped editing.
    */
    public RecordVerifier.Handler getVerifyHandler()
    {
        return m_Editor;
    }
      
    /**
    * Returns "true" if the record being edited is editable, "false" if it isn't.
    */
    public boolean isEditable()
    {
        // All of these must hold: a record is present, the panel flag is on, the opcode is not
        // READ, the status is OK_BUSIED, and the record ID is not virtual.
        WorkRec rec = getRecord();
        if (rec==null) return false;
        if (!m_bIsEditable) return false;
        return (rec.getOpcode() != RecordOp.READ && rec.getStatusType() == RecordStatus.OK_BUSIED && !rec.getRecordID().isVirtual());
    }

    /**
    * Tells the control whether to allow the record to be editable or not.
    * @param bIsEditable the editable flag to be set in the control.
    */
    public void setEditable(boolean bIsEditable)
    {
        m_bIsEditable = bIsEditable;
        boolean bReallyEditable = isEditable();
        m_Editor.setEditable(bReallyEditable);
        // In brief display the refresh and show-codes actions keep their state. They are null
        // until setupActions has run.
        if (!m_Editor.isBriefDisplay()) {
            if (m_refreshActn != null) {
                m_refreshActn.setEnabled(bReallyEditable);
            }
            if (m_showCodesActn != null) {
                m_showCodesActn.setEnabled(bReallyEditable);
            }
        }
    }

    public boolean isAllowSortFields() {
        return m_bAllowSortFields;
    }

    public void setAllowSortFields(boolean bIsSortable) {
        m_bAllowSortFields = bIsSortable;
    }

    /**
    * Gets the "AdditionalLinksPanel" sub-panel found at the bottom of this panel.
    * @return the AdditionalLinksPanel.
    */
    public AdditionalLinksPanel getAdditionalLinksPanel()
    {
        return m_LinksPanel;
    }
    
    /**
    * Packs the control, laying out all the sub-panels of this panel.
    */
    public void pack()
    {
        // pack rebuilds the whole layout from scratch. removeAll drops the title box, the scroll
        // pane and the links panel, and each is added again below.
        m_bPacked = true;
        removeAll();

        //
        //  add the title at the top if it is there
        //
        if (m_bShowTitle && m_TitleLabel.getText().length() > 0) {
            Box box = Box.createVerticalBox();
            box.add(m_TitleLabel);
            JSeparator line = new JSeparator(SwingConstants.HORIZONTAL) {
                public void paintComponent(Graphics g) {
                    Graphics2D g2d = (Graphics2D)g;
                    g2d.setColor(SierraColor.FRAME_COLOR);
                    g2d.drawLine(0, 0, getWidth(), 0);
                }
            };
            box.add(line);
            add(box, BorderLayout.NORTH);
        }
        updateTitle();

        // The panel implements Scrollable so that it tracks the viewport width and fills the
        // viewport height when the content is shorter than the viewport.
        JPanel p = new ScrollablePanel(new BorderLayout());
        p.add(m_Editor.asComponent(), BorderLayout.CENTER);
        if (m_bUseMixRec) {
            p.add(m_MixEditor.asComponent(), BorderLayout.SOUTH);
        }
        
        // The previous scroll pane is emptied and dropped, so every pack builds a new one around
        // the new panel.
        if (m_ScrollPane != null) {
            m_ScrollPane.removeAll();
            JScrollBar jb = m_ScrollPane.getVerticalScrollBar();
            jb = null;
            m_ScrollPane = null;
        }
        if (m_bShowVerticalScrollBar) {
            m_ScrollPane = new JScrollPane(p, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            // An explicit unit increment on a JScrollPane scroll bar replaces the value from
            // ScrollablePanel.getScrollableUnitIncrement for vertical scrolling.
            m_ScrollPane.getVerticalScrollBar().setUnitIncrement(20);
            m_ScrollPane.setBorder(BorderFactory.createEmptyBorder());
            // The reset to the top is deferred until after pending layout, which may otherwise
            // move the view. It checks for null because prepareForGc may clear m_ScrollPane before
            // the runnable runs.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (m_ScrollPane != null && m_ScrollPane.getVerticalScrollBar() != null) {
                        m_ScrollPane.getVerticalScrollBar().setValue(0);
                    }
                }
            });
            add(m_ScrollPane, BorderLayout.CENTER);
        } else {
            add(p, BorderLayout.CENTER);
        }
        add(m_LinksPanel, BorderLayout.SOUTH);
    }

    /**
    * Unpacks the control, so it can be packed again -- this is so it isn't necessary to call "removeAll()" on
    * the component to do this.  These should be thought of as paired calls and are handled internally when they are
    * needed.
    * @see "editrecpanel.pack()"
    */
    public void unpack()
    {
        // Only the flag is cleared. The components stay in place until the next pack.
        m_bPacked = false;
    }

    /**
    * Request focus to be sent to the sub-component that displays the bibliographic record.
    */
    public void requestFocus()
    {
        if (m_Editor != null) {
            m_Editor.asComponent().requestFocus();
        }
    }

    /**
    * Sets the "enabled" flag for the sub-component that displays the bibliographic record.
    */
    public void setEnabled(boolean bIsEnabled)
    {
        if (m_Editor != null) {
            m_Editor.asComponent().setEnabled(bIsEnabled);
        }
    }

    /**
    * Gets the preferred size for the sub-component that displays the bibliographic record.
    * @return the preferred size for the sub-component that displays the bibliographic record.
    */
    public Dimension getPreferredSize()
    {
        // Once packed with a scroll pane, the preferred size is the scroll pane's, not the whole
        // panel's including the title and links.
        return (m_ScrollPane == null ? super.getPreferredSize() : m_ScrollPane.getPreferredSize());
    }

    /**
    * Sets the bounds for the control.  This is used for when the component is sized and similar events occur.
    * @param x the x-coordinate of the top-left corner of the control.
    * @param y the y-coordinate of the top-left corner of the control.
    * @param width the width of the control.
    * @param height the height of the control.
    */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        invalidate();
        validate();
        repaint();
        int nScrollBarWidth = 0;
        if (m_ScrollPane != null && m_ScrollPane.getVerticalScrollBar().isShowing()) {
            nScrollBarWidth = m_ScrollPane.getVerticalScrollBar().getSize().width;
            width -= nScrollBarWidth;
        }
        invalidate();
        validate();
        repaint(); 
    }

    /**
    * Set up the actions for the control from the specified action manager.
    * @param actionMgr the action manager to be used to set up the actions for the control.
    */
    public void setupActions(iiiactionmanager actionMgr)
    {
        m_Editor.setupActions(actionMgr);

        // Actions are created once and reused on later calls. Their initial enabled state comes
        // from the editor, and setEditable keeps it up to date after that.
        if (m_refreshActn == null) {
            m_refreshActn = new RefreshRecordAction();
            m_refreshActn.setEnabled(m_Editor.isEditable());
        }
        actionMgr.add(iiiactionmanager.VIEW_MENU, m_refreshActn);

        // Show Codes is offered only when ToggleUnicodeAction reports that it is available. If it
        // is not, m_showCodesActn stays null.
        if (ToggleUnicodeAction.isAvailable()) {
            if (m_showCodesActn == null) {
                m_showCodesActn = new ToggleUnicodeAction("Sh&ow Codes", m_Editor);
                m_showCodesActn.setEnabled(m_Editor.isEditable());
            }
            actionMgr.addCheckbox(iiiactionmanager.VIEW_MENU, m_showCodesActn);
        }
    }

    /**
    * Removes all actions specific to the control from the specified action manager.
    * @param actionMgr the action manager to be used to set up the actions for the control.
    */
    public void removeActions(iiiactionmanager actionMgr)
    {
        m_Editor.removeActions(actionMgr);

        if (m_refreshActn != null) {
            actionMgr.remove(m_refreshActn);
        }

        if (m_showCodesActn != null) {
            actionMgr.remove(m_showCodesActn);
        }
    }
 
    public boolean doAutomatedFieldEdit(WorkRec rec, String sFixnums, varfldpopupeditor.EditFieldIterator fldIterator, editorlistener listener)
    {
        // sFixnums is a comma list. Empty entries are removed, walking backwards so that each
        // removal does not shift entries not yet visited. For example, "a,,b" leaves [a, b].
        if (sFixnums != null && sFixnums.length() > 0) {
            List tags = iiitok.split(sFixnums, ",");
            for (int i=tags.size()-1; i>=0; i--) {
                String s = (String)tags.get(i);
                if (s == null || s.length() == 0) {
                    tags.remove(i);
                }
            }
            Iterator fixnums = tags.iterator();
            if (fixnums.hasNext()) {
                // A failed or cancelled fixed-field edit returns false before any variable fields
                // are touched.
                if (!editFixFields(rec, fixnums, listener)) {
                    return false;
                }
            }
        }

        varfldpopupeditor vfldPopup = varfldpopupeditor.getInstance();
        if (!vfldPopup.editFields(m_Editor, rec, fldIterator, m_ILSModel)) {
            return false;
        } else {
            // After a successful variable-field edit the caret goes back to the first visible
            // position, clamped to 0.
            m_Editor.setCaretPosition(Math.max(m_Editor.getVisibleStart(), 0));
        }
     
        // In the web skin, update the results tray when the record is in an OK state.
        if (AppContext.isWebSkin() && listener instanceof editrec && isShowing()) {
            editrec editrec = (editrec)listener;
            statusbar statusBar = statusbar.getStatusBar(editrec);
            if (rec != null) {
                RecordStatus.Type statusType = rec.getStatusType();
                if (statusType == RecordStatus.OK || statusType == RecordStatus.OK_BUSIED) {
                    statusBar.setResultsTray(editrec.getModeName());
                }
            }
        }
        
         repaint();
         requestFocus();       
        
        // A timeout makes the whole edit report false. The flag is cleared here so the next edit
        // does not see it again.
        if (TimedOut.sessionHasTimedOut()) {
            TimedOut.setSessionHasTimedOut(false);
            return false;
        }
        return true;
    }
    
    public boolean editFixFields(WorkRec rec, Iterator fixnums, editorlistener listener) {
        // The popup editor is created lazily and shared with editReceiveFixflds.
        if (m_FixPopUpEdit == null) {
            m_FixPopUpEdit = new fixfldpopupeditor(this);
        }
        // The listener is attached only for this one automated edit and removed afterwards, so it
        // does not receive events from later edits.
        m_FixPopUpEdit.addEditorListener(listener);
        boolean success = m_FixPopUpEdit.startAutomatedEdit(((RecordDocument)rec.getDocument()), fixnums);
        m_FixPopUpEdit.removeEditorListener(listener);
        return success;
    }
    
    public boolean editReceiveFixflds(String sFixnums, ItemRecord irec, boolean bCopyPrice) {
        iiitok tokens = new iiitok(sFixnums, ",");
        while (tokens.hasMoreTokens()) {
            String fixnum = tokens.nextToken();
            // When bCopyPrice is set, fixnum "62" is skipped without being edited.
            if (bCopyPrice && fixnum.equals("62")) {
                continue;
            }
            if (m_FixPopUpEdit == null) {
                m_FixPopUpEdit = new fixfldpopupeditor(this);
            }
            FixField ffld = FieldUtils.getFixField(irec, FieldSpecFactory.getFix(fixnum));
            // Processing stops at the first failed or cancelled field. Fields edited before it
            // keep their changes.
            if (m_FixPopUpEdit.doEdit(ffld)) { 
                // successful
            } else {
                // failed or cancelled
                return false;
           }
        }
        return true;
    }
    
    public boolean editReceiveVarflds(List specs, ItemRecord irec) {
        varfldpopupeditor editor = varfldpopupeditor.getInstance();
        for (Iterator i=specs.iterator(); i.hasNext(); ) {
            FieldSpec.Var spec = (FieldSpec.Var)i.next();
            VarField fld = FieldUtils.getVarField(irec, spec);
            // A missing variable field is inserted into the item record before it is edited, so
            // every spec gets edited even if the field did not exist.
            if (fld == null) {
                fld = FieldUtils.insertField(irec, spec);
            }
            if (editor.editField(m_Editor, fld) == false) {
                return false; 
            }
        }

        // A timeout turns a fully successful run into false, and the flag is cleared.
        if (TimedOut.sessionHasTimedOut()) {
            TimedOut.setSessionHasTimedOut(false);
            return false;
        }
        return true;
    };


    /**
     * Gets a milprintable view of this record to be sent to the
     * control panel print capabilities.
     */
    public milprintable getPrintable() {
        return new RecordPrintable(this);
    }

    /**
    * Prints the contents of the control.
    */
    public boolean print()
    {
        milprinter printer = milprinter.getStandardPrinter();
        // The shared standard printer is re-parented to this panel for the dialog and given its
        // previous parent back afterwards.
        Component savedParent = printer.getParent();
        printer.setParent(this);

        PrintDoc doc = new PrintDoc(new RecordPrintable(this));
        doc.setCharacterMargin(2);
        doc.enableHtml();

        boolean result = printer.print(doc);

        printer.setParent(savedParent);
        return result;
    }

    /**
     * Provides milprintable implementations for printing
     * the contents of this control.
     */
    private static class RecordPrintable implements milprintable {
        editrecpanel im_Primary;
        editrecpanel im_Secondary;

        private RecordPrintable(editrecpanel primary) {
            im_Primary = primary;
            im_Secondary = null;
        }

        private RecordPrintable(editrecpanel primary,editrecpanel secondary) {
            im_Primary = primary;
            im_Secondary = secondary;
        }
        public void addPrintData(List prtData) {
            milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
            milprinter.addCenteredLine(im_Primary.getTitle(), prtData);
            // The primary adds its title and editor content. Only the secondary also adds its
            // links panel.
            im_Primary.m_Editor.addPrintData(prtData);

            if (im_Secondary != null) {

                milprinter.addCenteredLine(im_Secondary.getTitle(), prtData);
                im_Secondary.m_Editor.addPrintData(prtData);
                im_Secondary.m_LinksPanel.addPrintData(prtData);
            }
        }
    }

    public boolean printAttach(editrecpanel bibrecpanel)
    {
      milprinter printer = milprinter.getStandardPrinter();
      Component savedParent = printer.getParent();
      printer.setParent(this);

        // The panel passed in prints first and this panel prints second, including this panel's
        // links.
        PrintDoc doc = new PrintDoc(new RecordPrintable(bibrecpanel,this));
        doc.setCharacterMargin(2);
        doc.enableHtml();
        boolean result = printer.print(doc);
        printer.setParent(savedParent);
        return result;
    }

    public void resetView() {
        if (m_Editor instanceof RecordEditorPane) {
            TextUI ui = ((RecordEditorPane)m_Editor).getUI();
            if (ui instanceof BasicRecordUI) {
                ((BasicRecordUI)ui).resetView();
            }
        }
        if (m_MixEditor instanceof RecordEditorPane) {
            TextUI ui = ((RecordEditorPane)m_MixEditor).getUI();
            if (ui instanceof BasicRecordUI) {
                ((BasicRecordUI)ui).resetView();
            }
        }
    }

    private void removeIncomingListeners() {
        // The listener list holds class and listener pairs, so it is walked back from the last
        // pair two slots at a time.
        Object []listeners = listenerList.getListenerList();
        for (int i=listeners.length-2 ; i>=0; i-=2) {
            listenerList.remove((Class)listeners[i],(EventListener)listeners[i+1]);
        }
    }


/**
 * After this call m_Editor and m_MixEditor are null. Methods that use them without a null check,
 * such as getCaretPosition, setRecord and isOverwriting, then throw.
 */
public void prepareForGc() {
    System.out.println("****editrec prepare for gc*****");
    removeIncomingListeners();
    
    if (m_ScrollPane != null) {
        ((JComponent)m_ScrollPane.getViewport().getView()).removeAll();
        m_ScrollPane.removeAll();
        m_ScrollPane = null;
    }
    if (this != null) {
        removeAll();
       
        // The editors are released only after removeAll has detached them from this panel.
        m_Editor.prepareForGc();
        m_Editor = null;
        m_MixEditor.prepareForGc();
        m_MixEditor = null;
    }
}

    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (m_Editor != null) {
            m_Editor.asComponent().addPropertyChangeListener(l);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (m_Editor != null) {
            m_Editor.asComponent().removePropertyChangeListener(l);
        }
    }
    
    public boolean isOverwriting() {
        return m_Editor.isOverwriting();
    }
    
    public static class ScrollablePanel extends JPanel implements Scrollable {
        public ScrollablePanel(LayoutManager layoutManager) {
            super(layoutManager);
        }
  
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }
  
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            switch (orientation) {
                case SwingConstants.HORIZONTAL:
                    // The unit step is one tenth of the visible extent. For example, a viewport
                    // 300 pixels tall gives 30.
                    return visibleRect.width / 10;
                case SwingConstants.VERTICAL:
                    return visibleRect.height / 10;
                default:
                    throw new IllegalArgumentException("Invalid orientation: " + orientation);
            }
        }
  
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            switch (orientation) {
                case SwingConstants.HORIZONTAL:
                    return visibleRect.width;
                case SwingConstants.VERTICAL:
                    return visibleRect.height;
                default:
                    throw new IllegalArgumentException("Invalid orientation: " + orientation);
            }
        }
  
        public boolean getScrollableTracksViewportWidth() {
            return true;
        }
  
        public boolean getScrollableTracksViewportHeight() {
            // When the viewport is taller than the preferred height, the panel stretches to fill
            // it. Otherwise it keeps its preferred height and scrolls.
            if (getParent() instanceof JViewport) {
                return ((JViewport)getParent()).getHeight() > getPreferredSize().height;
            }
            return false;
        }
    }

    /**
    * This class provides the action to refresh the record and its document in the control so that they sort and reset.
    */
    public class RefreshRecordAction extends iiiaction
    {
        /**
        * Constructs a new refresh record action.
        */
        public RefreshRecordAction()
        {
            super("RefreshRecord", "Refre&sh", "Refresh");
        }

        /**
        * Gets the record editor contained in the parent record panel of this action.
        * @return the record editor contained in the parent record panel of this action.
        */
        private RecordEditor getEditor()
        {
            return m_Editor;
        }

        /**
        * Performs the action event defined by this class, refreshing the record and its document in the editor.
        * @param e the action event for the refresh action.
        */
        public void actionPerformed(ActionEvent e) 
        {
            RecordEditor editor = getEditor();
            if (editor == null) {
                return;
            }

            // A refresh of a non-editable record does nothing except possibly update the frame
            // title.
            if (editor.isEditable()) {
                RecordDocument doc = editor.getRecordDocument();
                if (doc != null) {
                    // The current edit is stopped first so that pending field changes are in the
                    // record before it is prepared and sorted.
                    editor.stopEditing();
                    WorkRec rec = editor.getRecord();
                    if (rec != null) {
                        // The record is prepared and given FRBR keys before sortFields, so any
                        // keys that are added get sorted along with the rest.
                        rec.prepareForUpdate();
                        FRBRKey.getInstance().insertFRBRKeys(rec); 
                    }
                    doc.sortFields();
                    resetView();
                }
            }
            // Update the main frame in case something changed
            if (getRecordType() == RecordType.AUTHORITY) {
                updateFrameTitle();
            }
        }
    }

    /**
     * Returns the editor panel for this edit record panel.
     */
    public RecordEditor getEditor(){
        return m_Editor;
    }
}
