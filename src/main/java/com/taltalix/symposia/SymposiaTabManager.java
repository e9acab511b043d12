/*
 * Builds every tab panel once, caches each under its tab name, and shows or hides them to match
 * the type of the current parent record: community, collection, digital item or member. A
 * BlobDirector supplies the digital-object tabs and tracks new objects not yet saved, which quit
 * offers to save. An action manager adds and removes its actions alongside the superclass's.
 * enter, exit and quit go through the superclass or the save prompt first and then ask the
 * selected panel when it is an ILSTabPanel.
 */
package com.taltalix.symposia;

import com.taltalix.ILSModel;
import com.taltalix.editrec;
import com.taltalix.iiiactionmanager;
import com.taltalix.ils.ILSTabManager;
import com.taltalix.ils.ILSTabPanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;
import com.taltalix.tabpanel;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;

class SymposiaTabManager extends ILSTabManager
implements recordlistener
{
    /**
     * Keyed by tab name; getTabPanel looks up panels here and setILSModel passes each panel the
     * new model.
     */
    private Map m_tabCache;
    private BlobDirector m_blobDirector;
    private editrec.ActionManager m_actionMgr;
    
    SymposiaTabManager(ILSModel model)
    {
        super(model);
        
        m_tabCache = new Hashtable();
        m_blobDirector = new BlobDirector(this);
        m_actionMgr = SymposiaActionManager.createManager(this);
    }
    
    /**
     * Cached panels hold their own model reference, so each must be given the new one.
     */
    public void setILSModel(ILSModel model)
    {
        super.setILSModel(model);
        
        for (Iterator i = m_tabCache.values().iterator(); i.hasNext();)
        {
            Object o = i.next();
            if (o instanceof ILSTabPanel)
                ((ILSTabPanel)o).setILSModel(model);
        }
    }
    
    public Object getHoldSummary()
    {
        return null;
    }
    
    public tabpanel getTabPanel(tabpanel.Name name)
    {
        return (tabpanel)m_tabCache.get(name);
    }
    
    /**
     * Both role tabs labelled "Roles" are kept apart by tab name and shown for different record
     * types. Only the community and collection role tabs register this manager as a listener, so
     * recordAction sees events from those two only. The handle tab is created and cached only when
     * HandleTab.isAvailable returns true.
     */
    protected void addTabs()
    {
        ILSTabPanel panel = new SubcommunityTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Subcommunities", panel);
        
        panel = new CollectionTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Collections", panel);
        
        panel = new CommunityRoleTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        panel.addRecordListener(this);
        addTab(null, "Members", panel);
        
        panel = new SharedRoleTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Shared Roles", panel);
        
        panel = new DigitalItemTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Digital Items", panel);
        
        panel = new CollectionRoleTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        panel.addRecordListener(this);
        addTab(null, "Roles", panel);
        
        panel = new CollectionWorkflowTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Workflow", panel);
        
        // add blob-related tabs too
        panel = m_blobDirector.createBlobSummary();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Summary", panel);
        
        panel = m_blobDirector.createBlobEditor();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Digital Object", panel);
        
        panel = m_blobDirector.createBlobAdmin();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Admin", panel);
        
        if (HandleTab.isAvailable())
        {
            panel = new HandleTab();
            m_tabCache.put(panel.getTabName(), panel);
            panel.setILSModel(getILSModel());
            addTab(null, "Handle", panel);
        }
        
        panel = new DigitalItemStatusTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Status", panel);
        
        panel = new DigitalItemSecurityTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Password", panel);
        
        panel = new MemberRoleTab();
        m_tabCache.put(panel.getTabName(), panel);
        panel.setILSModel(getILSModel());
        addTab(null, "Roles", panel);
    }
    
    /**
     * No tab is selected when there is no parent record or the model names no default tab for it.
     */
    public void selectDefaultTab()
    {
        tabpanel.Name tabName = null;
        WorkRec.Parent rec = getParentRecord();
        if (rec != null)
            tabName = getILSModel().getDefaultTab(rec);
        if (tabName != null)
            selectTab(tabName);
    }
    
    public void createNewRecords(List newRecordModels)
    {}
    
    /**
     * With a panel selected, its own enter decides the result; with none selected, the default tab
     * is chosen and entry succeeds.
     */
    public boolean enter()
    {
        if (!super.enter())
            return false;
        
        Component tab = getSelectedComponent();
        if (tab instanceof ILSTabPanel)
            return ((ILSTabPanel)tab).enter();
        if (tab == null)
            selectDefaultTab();
        return true;
    }
    
    public boolean exit()
    {
        if (!super.exit())
            return false;
        
        Component tab = getSelectedComponent();
        return (tab instanceof ILSTabPanel ?
            ((ILSTabPanel)tab).exit() : true);
    }
    
    /**
     * In the save prompt, Yes saves the new objects and No discards them, while any other response
     * stops the quit. After that, the selected panel may still refuse, and only then is the
     * selection cleared.
     */
    public boolean quit()
    {
        if (m_blobDirector.getNewBlobCount() > 0)
        {   // prompt the user to save the newly-created blobs
            milmsgbox dlg = new milmsgbox("Save New Objects", milmsgbox.YESNOCL_DIALOG);
            milstring ms = milstring.getInstance();
            dlg.addMessage(ms.getString("New objects have been created for this item."));
            dlg.addMessage(ms.getString("Save new objects?"));
            Integer response = (Integer)dlg.showDialog(this);
            if (response.equals(milmsgbox.YES_INT))
                m_blobDirector.saveNewBlobs();
            else if (!response.equals(milmsgbox.NO_INT))
                return false;   // the user cancelled the dialog
        }
        
        Component tab = getSelectedComponent();
        if (tab instanceof ILSTabPanel && !((ILSTabPanel)tab).quit())
            return false;
        
        return clearSelection(true);
    }
    
    public void setupActions(iiiactionmanager actionMgr)
    {
        super.setupActions(actionMgr);
        if (m_actionMgr != null)
            m_actionMgr.setupActions(actionMgr);
    }
    
    public void removeActions(iiiactionmanager actionMgr)
    {
        super.removeActions(actionMgr);
        if (m_actionMgr != null)
            m_actionMgr.removeActions(actionMgr);
    }
    
    /**
     * Keeps the model's current tab in step with whichever tab the user selects.
     */
    public void stateChanged(ChangeEvent e)
    {
        getILSModel().setCurrentTab(getSelectedTab());
    }
    
    protected synchronized void doParentRecordChanged()
    {
        super.doParentRecordChanged();
        
        WorkRec.Parent rec = getParentRecord();
        // The blob tabs work on a record only when the parent is a DigitalItemRecord; any other
        // parent clears it.
        m_blobDirector.setRecord(rec instanceof DigitalItemRecord ?
            (DigitalItemRecord)rec : null);
        
        // Without a parent record, the model's parent record type decides which tabs show.
        RecordType rectype = (rec != null ?
            rec.getRecordType() : getILSModel().getParentRectype());
        boolean isCommunity = (rectype == RecordType.COMMUNITY);
        boolean isCollection = (rectype == RecordType.COLLECTION);
        boolean isItem = (rectype == RecordType.DIGITEM);
        boolean isMember = (rectype == RecordType.MEMBER);
        
        // Each group of tabs is visible only for its own record type; a collection, for example,
        // shows DIGITEM, COLLECTION_ROLE and COLLECTION_WORKFLOW and hides the rest.
        setTabVisible(tabpanel.SUBCOMMUNITY, isCommunity);
        setTabVisible(tabpanel.COLLECTION, isCommunity);
        setTabVisible(tabpanel.COMMUNITY_ROLE, isCommunity);
        setTabVisible(tabpanel.SHARED_ROLE, isCommunity);
        
        setTabVisible(tabpanel.DIGITEM, isCollection);
        setTabVisible(tabpanel.COLLECTION_ROLE, isCollection);
        setTabVisible(tabpanel.COLLECTION_WORKFLOW, isCollection);
        
        setTabVisible(tabpanel.DIGITEM_BLOB_SUMMARY, isItem);
        setTabVisible(tabpanel.DIGITEM_BLOB, isItem);
        setTabVisible(tabpanel.DIGITEM_BLOB_ADMIN, isItem);
        setTabVisible(tabpanel.DIGITEM_HANDLE, isItem);
        setTabVisible(tabpanel.DIGITEM_STATUS, isItem);
        setTabVisible(tabpanel.DIGITEM_SECURITY, isItem);
        
        setTabVisible(tabpanel.MEMBER_ROLE, isMember);
        
        if (m_actionMgr != null)
            m_actionMgr.enableActions(true);
    }
    
    protected synchronized void doBrowseVsTabChanged()
    {
        super.doBrowseVsTabChanged();
        
        // Switching to the summary view returns to the default tab for the parent record.
        if (getILSModel().getParentView() == ILSModel.SUMMARY_VIEW)
            selectDefaultTab();
    }
    
    public void recordAction(recordevent e)
    {
        // Only USE events are passed on, redirected through this manager to its own listeners; all
        // other event IDs are dropped.
        if (e.getID() == recordevent.USE)
            fireRecordEvent(recordevent.redirect(e, this));
    }
}
