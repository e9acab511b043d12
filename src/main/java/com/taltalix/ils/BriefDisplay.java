package com.taltalix.ils;

import com.taltalix.bibBriefDisplay;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.displayrec;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;

/**
 * This class provides an easy way to customize the brief display
 * for Media and Metadata displays.
 */
public
class BriefDisplay
    extends iiipanel
{

    //######################################################################
    //# Constants
    //######################################################################
    /**
     * Constant for an ILS Catalog brief display.
     */
    public static final Type ILS = new Type();

    /**
     * Constant for a Media brief display.
     */
    public static final Type MEDIA = new Type();

    /**
     * Constant for a Metadata brief display.
     */
    public static final Type METADATA = new Type();

    /**
     * Constant for an unknown brief display.
     */
    public static final Type UNKNOWN = new Type();


    //######################################################################
    //# Nested Types
    //######################################################################
    /**
     * This class serves as an identifier type for brief displays.
     */
    public static
    class Type
    {
    }


    //######################################################################
    //# Member Variables
    //######################################################################
    private displayrec m_recDisplay;


    //######################################################################
    //# Constructor
    //######################################################################
    /**
     * Creates a new <CODE>BriefDisplay</CODE>.
     */
    protected BriefDisplay(RecordType rectype, boolean scrollVert)
    {
        // The panel uses a BorderLayout, but its preferred size is taken from the record display
        // rather than from this layout.
        super(new BorderLayout());

        // Display for the given record type: on screen, with no secondary key panel, editable.
        // Vertical scrolling is left to the caller.
        m_recDisplay =
            new displayrec(rectype, /*screen*/true,
                           /*sec key panel*/null, scrollVert, /*editable*/true);
        m_recDisplay.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The border is set before startPanel, and both run before any record can be set through
        // setRecord.
        m_recDisplay.startPanel();
    }



    //######################################################################
    //# Implementation
    //######################################################################
    @Override
    public Dimension getPreferredSize()
    {
        // The preferred size always follows the record display, so a subclass layout does not
        // change what this panel asks for.
        return m_recDisplay.getPreferredSize();
    }

    /**
     * Returns the display rec component.
     */
    public final displayrec getDisplayRec()
    {
        return m_recDisplay;
    }

    /**
     * Sets the record.
     */
    public final void setRecord(WorkRec rec)
    {
        setRecord(rec, /*ignoreFocus*/false);
    }

    /**
     * Sets the record.
     */
    public final void setRecord(WorkRec rec, boolean ignoreFocus)
    {
        // A child record is replaced by its linked BIB parent. The result is null when rec is null
        // or has no BIB link, and that null is passed on to both the display and updateView.
        WorkRec.Parent parentRec = determineParentRecord(rec);
        m_recDisplay.setRecord(parentRec, ignoreFocus);

        // Runs after the display holds the record, so an override sees the record already shown.
        updateView(parentRec);
    }

    /**
     * The caller supplies both records and no parent lookup is done here. updateView receives only
     * the parent.
     */
    public void setRecord(WorkRec.Parent parentRec, WorkRec.Child childRec, boolean ignoreFocus) {
    	m_recDisplay.setRecord(parentRec, childRec, ignoreFocus);
    	updateView(parentRec);
    }
    
    /**
     * Sizes the panel between different records. Does nothing by default.
     */
    public void portionSize() {
    }
    
    /**
     * Update the view after the record has been set.
     */
    protected void updateView(Record rec) { }

    //======================================================================
    /**
     * Attempt to determine the main record for the specified record by
     * first handling standard work records, then handling link records.
     *
     * @param rec Record to determine the main record of.
     * @return Main record (link, own parent, or actual parent).
     */
    private WorkRec.Parent determineParentRecord(WorkRec rec)
    {
        // instanceof is false for null, so a null rec falls through and null is returned.
        if (rec instanceof WorkRec.Parent)
        {
            return (WorkRec.Parent)rec;
        }

        WorkRec.Parent parentRec = null;
        if (rec != null)
        {
            // Only the first BIB link, index 0, is followed.
            RecordID parentID = LinkUtils.getLink(rec, 0, RecordType.BIB);
            if (parentID != null)
            {
                // The cast assumes the record opened for a BIB id is a WorkRec.Parent; any other
                // class throws ClassCastException. The record is loaded before it is returned.
                parentRec =
                    (WorkRec.Parent)RecordManager.Utils.openRead(this, parentID);
                parentRec.load();
            }
        }

        return parentRec;
    }


    //======================================================================
    /**
     * Disables focus for all components that are focusable and are being
     * displayed in this view.
     */
    private void _disableFocus(Container cont)
    {
        // Recurses through the whole component tree. Every descendant becomes unfocusable,
        // containers included, and recursion depth equals the nesting depth.
        Component[] components = cont.getComponents();
        Component component = null;
        for (int i = 0; i < components.length; i++)
        {
            component = components[i];
            component.setFocusable(false);
            if (component instanceof Container)
            {
                _disableFocus((Container)component);
            }
        }
    }


    //######################################################################
    //# iiiaction support
    //######################################################################
    public void setAuthorization()
    {
        getDisplayRec().setAuthorization();
    }

    public void setupActions(iiiactionmanager actionMgr)
    {
        getDisplayRec().setupActions(actionMgr);
    }

    public void removeActions(iiiactionmanager actionMgr)
    {
        getDisplayRec().removeActions(actionMgr);
    }

    //======================================================================
    /**
     * Disables display recs focus.
     */
    public void disableDisplayRecFocus()
    {
        _disableFocus(getDisplayRec());
    }


    //######################################################################
    //# Factory Methods
    //######################################################################
    //======================================================================
    /**
     * Returns the brief display factory. The default factory is returned
     * if no factory has been set. Note that this method is synchronized.
     */
    public static synchronized Factory getFactory()
    {
        // A default factory is installed lazily. Because the method is synchronized, concurrent
        // first calls create only one default. After setFactory(null), the next call installs a
        // fresh default.
        if (FACTORY == null)
        {
            setFactory(new DefaultFactory());
        }
        return FACTORY;
    }
    /**
     * Only read and written inside the synchronized accessors, which hold the class lock.
     */
    private static Factory FACTORY;

    //======================================================================
    /**
     * Sets the brief display factory. Note that this method is synchronized.
     */
    public static synchronized void setFactory(Factory factory)
    {
        FACTORY = factory;
    }

    //======================================================================
    /**
     * Returns the brief display for the specified category.
     * This method delegates to the factory returned by {@link #getFactory()}.
     */
    public static BriefDisplay createBriefDisplay(Type type)
    {
        // The factory is fetched on every call, so setFactory affects only displays created
        // afterwards.
        return getFactory().createBriefDisplay(type);
    }

    public void setVisible(boolean vis)
    {
	super.setVisible(vis);
    }


    //######################################################################
    //# Default Factory
    //######################################################################
    private static
    class DefaultFactory
        implements Factory
    {
        public BriefDisplay createBriefDisplay(Type type)
        {
            BriefDisplay briefDisplay;

            // NOTE: This code could be further specialized using subtypes.

            // Return a media brief display
            if (type == BriefDisplay.MEDIA
                || type == BriefDisplay.METADATA)
            {

                // Create a standard brief recd display
                bibBriefDisplay briefMediaDisplay = new bibBriefDisplay(true);

                // Disable book jacket imaging
                briefMediaDisplay.setAllowDisplayBookJacket(false);
                briefDisplay = briefMediaDisplay;
            }
            else
            {
                briefDisplay = new bibBriefDisplay();
            }

            return briefDisplay;
        }
    }

    //######################################################################
    //# Brief Display Factory
    //######################################################################
    /**
     * This interface is implemented by brief display factories.
     */
    public static
    interface Factory
    {
        /**
         * Returns a brief display for the specified category.
         */
        public BriefDisplay createBriefDisplay(Type category);
    }


} // class BriefDisplay
