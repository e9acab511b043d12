package com.taltalix.ils;

import com.taltalix.ILSEvent;
import com.taltalix.ILSListener;
import com.taltalix.ILSModel;
import com.taltalix.ILSPolicy;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabbedpane;
import com.taltalix.milstring;
import com.taltalix.record.WorkRec;
import com.taltalix.tabgroup;
import com.taltalix.tabpanel;
import com.taltalix.traversable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ILSTabManager describes a container housing a tabbed pane and managing
 * GUI functionality for the group of tabs that compose a single workform
 * (i.e. a collection of tabbed panes that describe an order, a bib, a ledger).
 */
public abstract class ILSTabManager extends iiipanel
        implements ChangeListener, ILSListener, traversable {

    // --- Members ---

    private iiitabbedpane m_tabbedPane;
    /**
     * The constructor stores the model without adding this manager as a listener. Within this
     * class, only setILSModel registers it for ILSAction events.
     */
    private ILSModel m_model;

    /*
        If isEditable is false, then the fields and submanagers of the 
        tabManager should not be editable.  That means that they should partition
        their tabs, buttons, lists, so that readonly members are made
        unavailable.
     */
    private boolean m_bEditable=true;

    // --- Constructor ---

    /**
     * Constructs a tabbed container for work, browse viewer, and creation
     * forms.
     *
     * @param model the dominant bean model
     */
    protected ILSTabManager( ILSModel model) {
        // BorderLayout is required because pack places the tabbed pane at CENTER.
        super(new BorderLayout());
        // The same pane is kept for the life of the manager; pack empties and refills it rather
        // than replacing it.
        m_tabbedPane = new iiitabbedpane();
        m_model = model;
    }

    // --- Methods ---
    public void setEditable( boolean b)
    {
        // This only records the flag. Nothing here applies it to tabs, so subclasses and
        // submanagers must read isEditable themselves.
        m_bEditable=b;
    }
    public boolean isEditable()
    {
        return m_bEditable;
    }

    public abstract Object getHoldSummary();

    public abstract tabpanel getTabPanel(tabpanel.Name tab);

    /**
     * Prints data for the current tab.
     */
    public boolean print() {
        // Every tab component must be an iiipanel or the cast fails. When no tab is selected,
        // false is returned.
        iiipanel p = (iiipanel)getSelectedComponent();
        return p != null && p.print();
    }

    /**
     * Enables or disables the tabbed pane.
     *
     * @param enabled new enabled state of the tabbed pane
     */
    public void setEnabled( boolean enabled) {
        // The enabled state goes to this panel and to every tab in the pane.
        super.setEnabled( enabled);
        m_tabbedPane.setEnabledAll( enabled);
    }

    /* (non-Javadoc)
     * @see com.taltalix.iiipanel#pack()
     */
    public void pack() {
        // The listener is detached before the pane is emptied and refilled, so rebuilding the tabs
        // does not reach stateChanged, and it is re-attached only after addTabs. Removing it first
        // also keeps a repeated pack from adding this manager as a listener twice.
        removeAll();
        m_tabbedPane.removeChangeListener( this);
        add( m_tabbedPane, BorderLayout.CENTER);
        m_tabbedPane.removeAll();

        // Subclasses add their tabs here while the change listener is detached.
        addTabs();
        m_tabbedPane.addChangeListener( this);
    }

    /**
     * Sets up actions for the tabbed pane.
     *
     * @see com.taltalix.iiipanel#setupActions(com.taltalix.iiiactionmanager)
     */
    public void setupActions( iiiactionmanager actionMgr) {

        m_tabbedPane.setupActions( actionMgr);
    }

    /**
     * Removes actions for the tabbed pane.
     *
     * @see com.taltalix.iiipanel#removeActions(com.taltalix.iiiactionmanager)
     */
    public void removeActions( iiiactionmanager actionMgr) {
        m_tabbedPane.removeActions( actionMgr);
    }

    /**
     * Sets the focus on the tabbed pane or the tab currently visible.
     */
    public void requestFocus() {
        // When the model is not managing focus, nothing is focused, not even this panel. A model
        // must be set before this runs.
        if (!getILSModel().isManagingFocus()) {
            return;
        }
        // This panel is focused first, then the selected tab's content, falling back to the pane
        // itself when no tab is selected.
        super.requestFocus();
        Component c = getSelectedComponent();
        if (c != null) {
            c.requestFocus();
        }
        else {
            m_tabbedPane.requestFocus();
        }
    }

    /**
     * Returns the tabbed pane.
     *
     * @return the explicit traversable component
     */
    public Component getDefaultFocusComponent() {
        return m_tabbedPane;
    }

    // --- Abstract Methods ---

    /**
     * Adds tabs to the managed tabbed pane.
     */
    protected abstract void addTabs();

    // --- Convenience methods ---

    /**
     * Adds a tab to the tabbed pane.
     *
     * @param group the tab group
     * @param title the tab title
     * @param panel the tab content
     */
    protected final void addTab( tabgroup group, String title, Component panel) {
        milstring ms = milstring.getInstance();
        // The title is a string key looked up through milstring before display; no icon is given.
        m_tabbedPane.addTab( group, ms.getString( title), null, panel);    
    }
    
    /**
     * Returns the number of tabs managed by the tabbed pane.
     */
    protected final int getTabCount() {
        return m_tabbedPane.getTabCount();
    }

    /**
     * Returns the tab based on a given tab index.
     *
     * @return the matching tab
     */
    protected final tabpanel getTabAt( int index) {
        return m_tabbedPane.getTabAt( index);
    }

    /**
     * Sets a tab visible or invisible.
     *
     * @param tab valid tab name
     * @param b true to make the tab visible
     */
    protected final void setTabVisible( tabpanel.Name tab, boolean b) {
        m_tabbedPane.setVisibleTab( tab, b);
    }

    /**
     * Sets a tab enabled or disabled.
     *
     * @param tab valid tab name
     * @param b true to enable the tab
     */
    protected final void setTabEnabled( tabpanel.Name tab, boolean b) {
        m_tabbedPane.setEnabledAt( tab, b);
    }
   
    /**
     * Sets the tabbed pane warning coloring for the tab displayed foreground
     * color of the tab title.
     *
     * @param tab valid tab name
     * @param b true to display warning color for tab title
     */
    protected final void setWarningColor( tabpanel.Name tab, boolean b) {
        m_tabbedPane.setWarningColorAt( tab, b);
    }

    /**
     * Sets the tab displayed foreground color of the tab title.
     *
     * @param tab valid tab name
     * @param c color of the tab title
     */
    protected final void setTabForeground( tabpanel.Name tab, Color c) {
        m_tabbedPane.setForegroundAt( tab, c);
    }
       
    /**
     * Sets the multi-functional title, the tab's displayed title.
     *
     * @param tab valid tab name
     * @param title new title value
     */
    protected final void setTabTitle( tabpanel.Name tab, String title) {
        milstring ms = milstring.getInstance();
        m_tabbedPane.setTitleAt( tab, ms.getString( title));    
    }

    /**
     * Sets the multi-functional formatted title, the tab's displayed title.
     *
     * @param tab valid tab name
     * @param format format string value
     * @param args values to insert into a formatted string; can be null
     */
    protected final void setTabTitle( tabpanel.Name tab, String format, Object[] args) {
        milstring ms = milstring.getInstance();
        // Unlike the other overload, the format is filled with args (which may be null) rather
        // than looked up as a plain key.
        m_tabbedPane.setTitleAt( tab, ms.format( format, args));    
    }
    
    /**
     * Sets the SIERRA info for the tabs title.
     *
     * @param tab the name/index of the tab
     * @param title the tabs title
     */    
    protected final void setTabTitleValue( tabpanel.Name tab, String title) {
        // The result is used unchecked, so the named tab must already exist in the pane.
        tabpanel tp = m_tabbedPane.getTab( tab);
        tp.setSierraTabTitle(milstring.getInstance().getString( title ));
    }

    /**
     * Sets the SIERRA info for the tabs title and value.
     *
     * @param tab the name/index of the tab
     * @param title the tabs title
     * @param value the tab's value
     */
    protected final void setTabTitleValue( tabpanel.Name tab, String title, String value) {
        tabpanel tp = m_tabbedPane.getTab( tab);
        // Only the title is looked up through milstring; the value is stored as passed.
        tp.setSierraTabTitle( milstring.getInstance().getString( title ));
        tp.setSierraTabValue( value);
    }

    /**
     * Returns the name of the selected tab.
     *
     * @return selected tab name
     */
    protected tabpanel.Name getSelectedTab() {
        return m_tabbedPane.getSelectedTab();
    }

    /**
     * Returns the selected tab component.
     *
     * @return selected component
     */
    public final Component getSelectedComponent() {
        return m_tabbedPane.getSelectedComponent();
    }

    /**
     * Displays a designated tab, forcing its reselection.
     *
     * @param tab tab to display
     */
    public void showTab( tabpanel.Name tab) {
        // Reselection is forced, so the tab is handled as newly selected even if it is already
        // showing.
        selectTab( tab, true);
    }

    
    /**
     * Sets the current panel to the named tab.
     *
     * @param tab   designates the tab to go to
     * @return true if we switched to the named tab; false if not
     */
    protected final boolean selectTab( tabpanel.Name tab) {
        return selectTab( tab, false);
    }
    
    /**
     * Sets the current panel to the named tab.
     *
     * @param tab the tab designated to go to
     * @param reselect flag indicating whether tab selection should be forced
     * @return true if we switched to the named tab; false if not
     */
    protected final boolean selectTab( tabpanel.Name tab, boolean reselect) {
        // With reselect, the current selection is cleared first so that choosing the already
        // selected tab is still handled as a change. The clearing happens even if the target tab
        // then turns out to be disabled.
        if( reselect) // cancel out current tabs' selection
        {
            clearSelection( reselect);
        }
        
        // For a disabled tab nothing is selected, the model's current tab is left unchanged and
        // false is returned.
        if( m_tabbedPane.isEnabledAt( tab)) {
            boolean result = setSelectedTab( tab, reselect);
            // The model's current tab follows the pane only when the selection succeeded, which
            // keeps the two in agreement.
            if (result) getILSModel().setCurrentTab( tab);
            return result;
        }
        return false;
    }

    /**
     * Selects the default tab.
     */
    public abstract void selectDefaultTab();

    /**
     * Sets the selected tab.
     *
     * @param tab name of the selected tab
     * @param bChangeTab flag indicating whether tab selection should
     * be forced
     * @return true if the tab was successfully selected; false if not
     */
    protected boolean setSelectedTab( tabpanel.Name tab, boolean bChangeTab) {
        // The status bar is updated before the pane switches, whether or not the switch succeeds.
        updateStatusBar();
        return m_tabbedPane.setSelectedTab( tab, bChangeTab);
    }

    /**
     * Used primarily when the focus changes from one tab to another
     *
     * @param bChangeTab the reselection flag
     * @return true if selection was successfully cleared
     * @see com.taltalix.iiitabbedpane#clearSelection(boolean)
     */
    protected boolean clearSelection( boolean bChangeTab) {
        return m_tabbedPane.clearSelection( bChangeTab);
    }

    /**
     * Clears the tabbed pane's selection.
     */
    public void clearSelection() {
        m_tabbedPane.clearSelection();
    }

    /**
     * Selects the next enabled tab based on the current tab.
     */
    protected final void selectNextTab() {
        // The disabled check below does not skip ahead: if the next visible tab is disabled, or
        // getTabAt returns null, the selection stays where it is.
        int index = m_tabbedPane.getNextVisibleIndex();
        
        tabpanel tab = getTabAt( index); 
        
        if (tab != null) {
            tabpanel.Name tabName = tab.getTabName(); 
            if ( m_tabbedPane.isEnabledAt( tabName)) {
                selectTab( tabName);
            }
        }
    }
    
    /**
     * Selects the previous enabled tab based on the current tab.
     */
    protected final void selectPreviousTab() {
        // Same rule as selectNextTab: a disabled previous tab leaves the selection unchanged.
        int index = m_tabbedPane.getPrevVisibleIndex();
        tabpanel tab = getTabAt( index); 
        if (tab != null) {
            tabpanel.Name tabName = tab.getTabName(); 
            if ( m_tabbedPane.isEnabledAt( tabName)) {
                selectTab( tabName);
            }
        }
    }
    
    /**
     * Enables the tabbed pane.
     */
    protected final void enableTabbedPane() {
        m_tabbedPane.setEnabled( true);
    }

    /**
     * Repaints, validates, and invalidates the tabbed pane.
     */
    protected final void repaintTabbedPane() {
        // Invalidate then validate forces the layout to be recomputed before the repaint.
        m_tabbedPane.invalidate();
        m_tabbedPane.validate();
        m_tabbedPane.repaint();
    }

    /**
     * Returns the model used to render the application.
     *
     * @return the application's model
     */
    protected final ILSModel getILSModel() {
        return m_model;
    }

    /**
     * Sets the model used to render the application, moving this manager's
     * listener registration from the old model to the new one.
     *
     * @param model the new model; may be null
     */
    public void setILSModel( ILSModel model) {

        // The old model must stop notifying this manager before it is replaced. Either the old or
        // the new model may be null.
        if (m_model != null) {
            m_model.removeILSListener( this);
        }
        m_model = model;
        if (m_model != null) {
            m_model.addILSListener( this);
        }
    }

    /**
     * Returns the ILS model's active policy.
     *
     * @return policy, or null if there is no model
     */
    public ILSPolicy getILSPolicy() {
        
        ILSModel model = getILSModel();
        // This is the one model accessor here that tolerates a null model.
        return (model != null) ? model.getPolicy() : null;
    }

    /**
     * Returns the model's primary record reference. 
     *
     * @return the model's primary record reference
     */
    public final WorkRec.Parent getParentRecord() {
        // No null check is made, so a model must be set.
        return getILSModel().getParentRecord();
    }

    /**
     * Returns the model's secondary record reference. 
     *
     * @return the model's secondary record reference
     */
    protected final WorkRec.Child getLinkedRecord() {
        return getILSModel().getLinkedRecord();
    }

    /**
     * Creates new records using <code>recColn</code>
     * @param recColn set of new bibs/items
     */
    public abstract void createNewRecords(List recColn);

    /**
     * Returns <code>true</code> if the parent record is a brand-new
     * bib record; <code>false</code> otherwise.
     *
     * @return <code>true</code> if the parent record is a brand-new
     * bib record
     */
    public boolean isCreatingNewBib() {
        // The default is false; subclasses that build new bibs override this.
        return false;
    }
    
    /**
     * Returns <code>true</code> if the tabManager wants autoattach to happen
     * when creating new records.
     **/
    public boolean isAttachingNewRecords()
    {
        return false;
    }
    
    /**
     * Returns <code>true</code> if there should be links made between
     * newly created records.
     *
     * @return <code>true</code> if there should be explicit attachments created
     */
    public boolean attachNewLinks()
    {
        return true;
    }

    // --- <ILSListener> Interface Implementations ---

    /**
     * Dispatches model events to the matching do* handlers.
     *
     * @param e an event emitted by the model
     */
    public final void ILSAction( ILSEvent e) {
        // The do* hooks are the override points, since this dispatcher is final. Ids not listed
        // here are ignored.
        switch (e.getId()) {
            case 10:
                doParentRecordChanged();
                break;
            case 11:
                doParentRecordDataChanged();
                break;
            case 20:
                doChildRecordChanged();
                break;
            case 21:
                doChildRecordDataChanged();
                break;
            case 40:
                doBrowseVsTabChanged();
                break;
            case 61:
                doUpdateOptions();
                break;
        }
    }

    /**
     * Called when the parent record changes.
     * Descendants override to behave different.
     */
    protected void doParentRecordChanged() {
        // Default is do nothing.
    }

    /**
     * Called when the parent record's data changes.
     * Descendants override to behave different.
     */
    protected void doParentRecordDataChanged() {
        // Default is do nothing.
    }

    /**
     * Called when the linked record changes.
     * Descendants override to behave different.
     */
    protected void doChildRecordChanged() {
        // Default is do nothing.
    }

    /**
     * Called when the linked record's data changes.
     * Descendants override to behave different.
     */
    protected void doChildRecordDataChanged() {
        // Default is do nothing.
    }

    /**
     * Called when switching between browse view and tab view.
     * Descendants override to behave different.
     */
    protected void doBrowseVsTabChanged() {
        // Default is do nothing.
    }

    /**
     * Called when options change.
     * Descendants override to behave different.
     */
    protected void doUpdateOptions() {
        // Default is do nothing.
    }

    /* (non-Javadoc)
     * @see com.taltalix.traversable#enter()
     */
    public boolean enter() {
        
        // Entering replays a change event from the pane, so the selected tab is handled as if it
        // had just been chosen. This is skipped when RECORD_SUMMARY is the selected tab.
        if (m_tabbedPane.getSelectedTab() != tabpanel.RECORD_SUMMARY) {
            stateChanged( new ChangeEvent( m_tabbedPane));
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.taltalix.traversable#exit()
     */
    public boolean exit() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.taltalix.traversable#quit()
     */
    public abstract boolean quit();

}
