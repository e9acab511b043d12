/*
 * Base for records that are viewed and edited as a text document. Static factories cast whatever
 * RecordManager.Utils opens (by ID, type, template, field list, clone or copy) to this type. The
 * document stays null until data arrives through setData, which notifies registered change
 * listeners on the Swing event thread; getDocument triggers load() on first use. Title building,
 * pre-update cleanup of short editable fields and ID-based equality work on that document, and the
 * nested Child class resolves its parent through its links.
 */
package com.taltalix.record;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.AbstractRecord;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.milstring;
import com.taltalix.text.ExpandableField;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.PlainRecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * WorkRec - base class whose subclasses represent a single record for general viewing
 * and editing of the data contained in that record.
 * 
 */
public class WorkRec extends AbstractRecord
{
    protected WorkRec(Object creator, RecordID id)
    {
        super(creator, id);
    }


    /**
     * Each factory casts the opened record to WorkRec, so a non-null result of another class
     * raises ClassCastException.
     */
    public static WorkRec getRecord(Object creator, RecordID id, RecordOp op)
    {
        return (WorkRec) RecordManager.Utils.openRecord(creator, id, op);
    }


    public static WorkRec getRecord(Object creator, RecordType rectype)
    {
        return (WorkRec) RecordManager.Utils.openNewRecord(creator, rectype);
    }


    public static WorkRec getRecord(Object creator, RecordType rectype, String sTemplate)
    {
        return (WorkRec) RecordManager.Utils.openFromTemplate(creator, rectype, sTemplate);
    }


    static WorkRec getRecord(Object creator, RecordID id)
    {
        return (WorkRec) RecordManager.Utils.openServerRecord(creator, id);
    }


    static WorkRec getRecord(Object creator, RecordType rectype, List fldlist, RecordOp op)
    {
        return (WorkRec) RecordManager.Utils.openFromList(creator, rectype, op, fldlist);
    }


    static WorkRec getRecord(Object creator, RecordID id, List fldlist, RecordOp op)
    {
        return (WorkRec) RecordManager.Utils.openFromList(creator, id, op, fldlist);
    }


    static WorkRec cloneRecord(WorkRec rec, Object creator)
    {
        return (WorkRec) RecordManager.Utils.openClone(creator, rec);
    }


    public static WorkRec copyRecord(Object creator, WorkRec srcRec, String sTemplate)
    {
        return (WorkRec) RecordManager.Utils.openCopy(creator, srcRec, sTemplate);
    }


    public static int getRecordCacheCount()
    {
        return RecordManager.Utils.getCacheSize();
    }


    public static boolean isCachedAndLocked(RecordID id)
    {
        return RecordManager.Utils.isLocked(id);
    }


    /**
     * Aliases of the RecordOp and RecordBusyState constants, so callers can write WorkRec.Op and
     * WorkRec.BusyState.
     */
    public static final class Op
    {
        public static final RecordOp READ = RecordOp.READ;
        public static final RecordOp WRITE = RecordOp.WRITE;
    }


    public static final class BusyState
    {
        public static final RecordBusyState UNBUSY = RecordBusyState.UNBUSY; // unbusy record

        public static final RecordBusyState LEAVEBUSY = RecordBusyState.LEAVEBUSY; // leave busy

        public static final RecordBusyState LEAVEBUSY_CLEAR = RecordBusyState.LEAVEBUSY_CLEAR; // leave
                                                                 // busy/clear
    }


    public RecordOp getOp()
    {
        return getOpcode();
    }


    void setOp(RecordOp op)
    {
        setOpcode(op);
    }


    //========================================================
    // The document starts out null until the record is loaded
    //========================================================
    private PlainRecordDocument m_document;


    /**
     * getDocument - load the record if not already loaded. The first time we call
     * this. we load the record. Subsequently load() will have been called on us so
     * don't re-load the record.
     */
    public synchronized PlainRecordDocument getDocument()
    {
        // Once a document is set, later calls return it without loading again.
        if (m_document != null) return m_document;

        // else load the record and return the resulting document
        // (Will not reload if the record is already loaded)
        load();
        // m_document is assigned only in setData, so this returns null if load() completes without
        // handing data to setData.
        return m_document;
    }


    @Override
    protected synchronized void setData(RecordData doc)
    {
        PlainRecordDocument oldDoc = m_document;
        m_document = (PlainRecordDocument) doc;
        // Listeners fire only when the document object changes by reference; setting the same
        // document again is silent.
        if (m_document != oldDoc)
        {
            fireStateChanged();
        }
    }


    public void coalesceEdits()
    {
        // Does nothing on an unloaded record, so it never triggers a load just to coalesce or end
        // edits.
        if (isLoaded())
            getDocument().coalesceEdits();
    }


    public void endCurrentEdit()
    {
        if (isLoaded())
            getDocument().endCurrentEdit();
    }


    public String getRecordName()
    {
        return getRecordID().toString();
    }


    public Location getLocation()
    {
        return Location.getLocation(this);
    }


    public String getTitle()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getRecordID().getName());

        // Only standard record types get the dates and revision count; others show just the record
        // name.
        if (getRecordType().isStandard())
        {
            milstring ms = milstring.getInstance();
            // Parts are separated by five spaces and a localized label, giving for example "name
            // Last Updated: x     Created: y     Revisions: z".
            buf.append("     ").append(ms.getString("Last Updated:")).append(' ');
            RecordElement elem = FieldUtils.getFixField(this, FieldSpecFactory.getFix("84"));
            // When field 84 is absent or has no formatted content, its label stays and the value
            // is left empty; field 83 is handled the same way.
            if (elem != null)
            {
                String s = FieldUtils.getFormattedContent(elem);
                if (s != null)
                {
                    buf.append(s);
                }
            }

            buf.append("     ").append(ms.getString("Created:")).append(' ');
            elem = FieldUtils.getFixField(this, FieldSpecFactory.getFix("83"));
            if (elem != null)
            {
                String s = FieldUtils.getFormattedContent(elem);
                if (s != null)
                {
                    buf.append(s);
                }
            }

            buf.append("     ").append(ms.getString("Revisions:")).append(' ');
            // Field 85 is read as raw content rather than formatted, and null becomes an empty
            // string.
            String s = FieldUtils.getContent(this, "85");
            buf.append(s != null ? s : "");
        }

        return buf.toString();
    }


    /**
     * Empty by default; VolumeRecord overrides it.
     */
    public void prepareForEditor()
    {
    }


    public void prepareForUpdate()
    {
        FieldSelector.VarFieldSelector sel = FieldSelector.getVarFields();
        List fields = sel.getVarFields(this);
        Iterator i = fields.iterator();
        while (i.hasNext())
        {
            VarField fld = (VarField) i.next();
            int fldLen = fld.getText().length();
            // An editable field is dropped when its text is too short: under 8 characters for a
            // MARC field, under 3 otherwise. For example, an editable non-MARC field of length 2
            // is removed, while one of length 3 is kept.
            if (fld.isEditable() && ((fld.isMARC() && fldLen < 8) || (!fld.isMARC() && fldLen < 3)))
            {
                FieldUtils.removeField(fld);
                continue;
            }

            if (fld instanceof ExpandableField)
            {
                ExpandableField xfld = (ExpandableField) fld;
                // Only fields that are currently expanded are toggled, so collapsed fields are
                // left alone.
                if (xfld.isExpanded())
                {
                    xfld.toggleExpand(fld.getStartOffset());
                }
            }
        }
    }


    public boolean canDelete(List errmsg)
    {
        return true;
    }


    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Shows the document status once loaded, or "unloaded" while the document is null, e.g.
        // WorkRec[id,unloaded].
        buf.append("WorkRec[").append(getRecordID()).append(",");
        if (m_document != null)
            buf.append(m_document.getStatus());
        else
            buf.append("unloaded");

        buf.append("]");
        return buf.toString();
    }


    public int hashCode()
    {
        return getRecordID().hashCode();
    }


    public boolean equals(Object object)
    {
        RecordID id = getRecordID();
        // A record number of 0 falls back to base class equality; otherwise two WorkRecs are equal
        // when their record IDs are equal, whatever their loaded state.
        if (id.getRecordNumber() == 0)
        {
            return super.equals(object);
        }
        else if (object instanceof WorkRec)
        {
            return id.equals(((WorkRec) object).getRecordID());
        }
        else
        {
            return false;
        }
    }


    /**
     * Created on the first notification and then reused for every later one, since its only
     * content is this record as the source.
     */
    protected transient ChangeEvent m_changeEvent = null;
    protected EventListenerList m_listenerList = new EventListenerList();


    public void addChangeListener(ChangeListener l)
    {
        m_listenerList.add(ChangeListener.class, l);
    }


    public void removeChangeListener(ChangeListener l)
    {
        m_listenerList.remove(ChangeListener.class, l);
    }


    protected void fireStateChanged()
    {
        // Listeners always run on the Swing event thread: directly when already there, otherwise
        // queued with invokeLater, so a caller on a worker thread returns before they run.
        if (SwingUtilities.isEventDispatchThread())
        {
            _fireStateChanged();
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    _fireStateChanged();
                }
            });
        }
    }


    private void _fireStateChanged()
    {
        Object[] listeners = m_listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                if (m_changeEvent == null)
                {
                    m_changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(m_changeEvent);
            }
        }
    }
    
    
    public static abstract class Parent extends WorkRec
    {
        protected Parent(Object creator, RecordID id)
        {
            super(creator, id);
        }
    }


    public static abstract class Child extends WorkRec
    {
        protected Child(Object creator, RecordID id)
        {
            super(creator, id);
        }


        public RecordType[] getParentTypes()
        {
            // A child may hang under either a BIB or an ERM parent.
            return new RecordType[] { RecordType.BIB, RecordType.ERM };
        }


        public RecordID getParentID()
        {
            // Defaults to the BIB parent; the overload takes any parent type.
            return getParentID(RecordType.BIB); // convenience
        }


        public RecordID getParentID(RecordType which_parent)
        {
            return LinkUtils.getLink(this, 0, which_parent);
        }
    }


    // For debugging
    public static Component getCacheDisplay()
    {
        return (Component)RecordManager.Utils.getDebugCache();
    }
}
