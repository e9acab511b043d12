package com.taltalix.ils;

import com.taltalix.ActionManager;
import com.taltalix.ILSEvent;
import com.taltalix.ILSListener;
import com.taltalix.ILSModel;
import com.taltalix.ILSPanel;
import com.taltalix.iiiactionmanager;
import com.taltalix.record.WorkRec;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This is the default class for managing {@link com.taltalix.ILSModel} actions.
 */
public
class ILSActionManager
    implements ActionManager, ILSListener, PropertyChangeListener
{

    //######################################################################
    //# Member Variables
    //######################################################################
    /**
     * The ILS panel which this class is managing.
     */
    private ILSPanel m_ilsPanel;


    //######################################################################
    //# Constructor
    //######################################################################
    /**
     * Creates a new ILS panel action manager and initializes it
     * for the specified ILS panel ({@link com.taltalix.ILSPanel}).
     * It registers:
     *    <ul>
     *    <li>with the specified ILS panel's model for receiving ILS model events;
     *    <li>with the specified ILS panel for the ILS
     *        panel "ILSModel" property change notification;
     *    </ul>
     */
    public ILSActionManager(ILSPanel ilsPanel)
    {
        m_ilsPanel = ilsPanel;
        // The panel's model must be non-null here, or this throws NullPointerException.
        getModel().addILSListener(this);
        // Only the "ILSModel" property is watched, so the model registration can follow the panel
        // when it swaps models.
        getPanel().addPropertyChangeListener("ILSModel", this);
    }


    //######################################################################
    //# Simple Accessors
    //######################################################################
    /**
     * This accessor method returns the ILS panel managed by this
     * ILS panel action manager.
     */
    protected final ILSPanel getPanel()
    {
        return m_ilsPanel;
    }

    //======================================================================
    /**
     * This accessor method returns the {@link ILSModel} associated with
     * the ILS panel.
     */
    protected final ILSModel getModel()
    {
        // The model is read through the panel on every call and never cached, so after a swap all
        // accessors see the new model.
        return getPanel().getILSModel();
    }

    //======================================================================
    /**
     * This accessor method returns the {@link WorkRec.Parent} associated
     * with the ILS panel.
     */
    protected final WorkRec.Parent getParentRecord()
    {
        return getModel().getParentRecord();
    }


    //######################################################################
    //# Action Support
    //######################################################################
    //======================================================================
    /**
     * This method is invoked to allow the action manager
     * implementation to setup actions. By default, the function does nothing.
     * Subclasses can override this method to define any actions that do not
     * depend on a ILS event or ILS panel property.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
    }

    //======================================================================
    /**
     * This method is invoked to allow the action manager
     * implementation to remove actions. By default, the function does nothing.
     * Subclasses can override this method to remove any actions that do not
     * depend on a ILS event or ILS panel property.
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
    }

    //======================================================================
    /**
     * This method is invoked to allow the action manager
     * implementation to enable actions. By default, the function does nothing.
     * Subclasses can override this method to enable any actions that do not
     * depend on a ILS event or ILS panel property.
     */
    public void enableActions(boolean enable)
    {
    }


    //######################################################################
    //# ILSListener Implementation
    //######################################################################
    /**
     * Handles ILS model events. Parent record change events are dispatched
     * to {@link #parentRecordChanged(WorkRec) parentRecordChanged}; other
     * events are ignored.
     *
     * Subclasses override parentRecordChanged to handle the event.
     * By default, it does nothing.
     */
    public final void ILSAction(ILSEvent event)
    {
        // This method is final. Subclasses react only through parentRecordChanged, and every event
        // id other than 10 is dropped.
        switch (event.getId())
        {
        case 10: // parent record change
            parentRecordChanged(event.getRecord()); break;
        default: break;
        }
    }

    //======================================================================
    /**
     * This method is invoked to handle ILS parent record change events.
     * By default, it does nothing. Subclasses can override this method
     * in order to handle this type of ILS event.
     */
    protected void parentRecordChanged(WorkRec record)
    {
    }


    //######################################################################
    //# PropertyChangeListener Implementation
    //######################################################################
    /**
     * Handles the ILS panel "ILSModel" property change by moving this
     * listener from the old ILS model to the new one.
     */
    public final void propertyChange(PropertyChangeEvent e)
    {
        // Get the PropertyChangeEvent's name
        String prop = e.getPropertyName();

        // Either value may be null, for example when a model is first set or removed. Each one is
        // checked before use.
        if ("ILSModel".equals(prop))
        {
            // Get the old ILS model and unhook from it
            ILSModel ilsModel = (ILSModel)e.getOldValue();
            // The old model is released first, so this manager stays registered with one model
            // only. Otherwise the old model's events would still reach parentRecordChanged.
            if (ilsModel != null) ilsModel.removeILSListener(this);

            // Get the new ILS model and hook to it
            ilsModel = (ILSModel)e.getNewValue();
            if (ilsModel != null) ilsModel.addILSListener(this);
        }

    }


} // class ILSActionManager
