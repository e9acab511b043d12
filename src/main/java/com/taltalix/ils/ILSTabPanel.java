package com.taltalix.ils;

import com.taltalix.ILSModel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiaction;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.IconProxy;
import com.taltalix.statusbar;
import com.taltalix.tabpanel;

import java.awt.Color;

/**
 * ILSTabPanel is a generic type of tab that represents the minimum of
 * functionality available in tabs comprising ILS workforms.
 */
public abstract class ILSTabPanel extends tabpanel {

    // --- Members ---

    private ILSModel m_ilsModel;

    // --- Methods ---

    /**
     * Returns the model used to render this tab.
     *
     * @return the model
     */
    protected final ILSModel getILSModel() {
        // This may be null until setILSModel is called; the record getters below return null in
        // that case.
        return m_ilsModel;
    }

    /**
     * Sets the ILS model.
     *
     * @param model new model
     */
    public void setILSModel( ILSModel model) {
        m_ilsModel = model;
    }

    /**
     * Returns the model's primary record reference. 
     *
     * @return the model's primary record reference
     */
    protected final WorkRec.Parent getParentRecord() {
        ILSModel model = getILSModel();
        return (model != null) ? model.getParentRecord() : null;
    }

    /**
     * Returns the model's secondary record reference. 
     *
     * @return the model's secondary record reference
     */
    protected final WorkRec.Child getLinkedRecord() {
        ILSModel model = getILSModel();
        return (model != null) ? model.getLinkedRecord() : null;
    }

    /**
     * An action whose enabled state is updated on demand.
     */
    protected abstract class ILSAction extends iiiaction {

        /**
         * @param id             action identifier
         * @param name           name of action
         */
        protected ILSAction( String id, String name) {
            super( id, name);
        }

        /**
         * @param id             action identifier
         * @param name           name of action
         * @param icon           the icon depicted by the action; may be null
         */
        protected ILSAction( String id, String name, IconProxy icon) {
            super( id, name, icon);
        }

        /**
         * @param id             action identifier
         * @param name           name of action
         * @param imagename      filename of icon
         */
        protected ILSAction( String id, String name, String imagename) {
            // The image is passed by file name as the fifth argument, with the two slots before it
            // left null.
            super( id, name,  null, null, imagename);
        }

        /**
         * Updates the enabled state of the action.
         */
        public abstract void updateEnabled();
    }
    
    /* (non-Javadoc)
     * @see com.taltalix.tabpanel#getTabName()
     */
    public abstract tabpanel.Name getTabName();
    

    /* (non-Javadoc)
     * @see com.taltalix.tabpanel#enter()
     *
     * Enters tab.
     */
    public abstract boolean enter();
    

    /* (non-Javadoc)
     * @see com.taltalix.tabpanel#exit()
     *
     * Exits tab and does any necessary cleanup.
     */
    public abstract boolean exit();
    

    /**
     * Exits the tab; by default the same as {@link #exit()}.
     *
     * @return true if quit was successful
     */
    public boolean quit() {
       // Subclasses only need to implement exit unless quitting must differ from exiting.
       return this.exit();
    }

    /**
     * Updates the status bar associated with this component.
     *
     * @param bForce forces logic to set field when tab not in view
     * @param bClear clear all fields first
     * @return true if status bar updated
     */
    public boolean updateStatusBar( boolean bForce, boolean bClear) {

        // A tab that is not on screen is skipped unless forced, and false is returned.
        if (!bForce && !isShowing()) {
            return false;
        }

        statusbar stsBar = statusbar.getStatusBar( this);
        if (bClear) {
            stsBar.clearAll();
        }

        // The suppression message is managed only on Symposia systems, and only when a parent
        // record exists; otherwise the tray is left untouched.
        if (ApplicationContext.Utils.systemIsSymposia()) {
            boolean sup = false;
            WorkRec.Parent parentRec = getParentRecord();
            if (parentRec != null) {
                sup = milstdprotocol.symposia_util_is_suppressed( parentRec.getRecordID());
                if (sup) {
                    milstring ms = milstring.getInstance();
                    String msg = ms.getString( "Suppressed");
                    stsBar.setMessageTray(msg, new Color (255, 0, 0));
                }
                else {
                    // Emptying the tray keeps a "Suppressed" message from lingering after moving
                    // to an unsuppressed record.
                    stsBar.setMessageTray( "");
                }
            }
        }

        // True is returned even when nothing was written beyond the optional clear.
        return true;
    }
}
