/*
 * Shows a list of records, one row each, together with the contents of a single chosen field as an
 * editable FieldDocument. Each record is wrapped in an Entry that builds FieldDocuments and caches
 * them by field key. The model adds itself as a listener on every document it hands out, so any
 * edit refreshes the table. updateRecord writes the changed documents back into the record, then
 * saves the record through RecordUtils if the record reports a change.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldDocument;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.RecordElement;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class EditSummaryTableModel extends BasicTableModel
                                   implements DocumentListener
{
    public static final int INDEX_COL      = 0;
    public static final int STATUS_COL     = INDEX_COL + 1;
    public static final int RECORDNUM_COL  = STATUS_COL + 1;
    public static final int DATA_COL       = RECORDNUM_COL + 1;
    public static final int MAX_COLUMNS   = DATA_COL + 1;

    private List m_Entries = new ArrayList(20);
    private FieldSpec m_FieldSpec = null;

    public EditSummaryTableModel()
    {
        super();
    } // EditSummaryTableModel


    /**
     * Replaces all entries, so the document caches and edits of the previous records are dropped.
     */
    public void setRecords(List records, FieldSpec spec)
    {
        m_Entries.clear();

        for (Iterator i = records.iterator(); i.hasNext();)
        {
            m_Entries.add(new Entry((WorkRec)i.next()));
        }

        m_FieldSpec = spec;
        fireTableDataChanged();
    } // setRecords


    public FieldSpec getField()
    {
        return m_FieldSpec;
    } // getField


    /**
     * Caches are kept when the field changes, so switching back to an earlier field reuses its
     * documents along with any unsaved edits.
     */
    public void setField(FieldSpec spec)
    {
        m_FieldSpec = spec;
        fireTableDataChanged();
    } // setField


    /**
     * Reads the type from row 0, so at least one record must be loaded; ArrayList.get throws
     * otherwise.
     */
    public RecordType getRecordType()
    {
        return getRecord(0).getRecordType();
    } // getRecordType


    public WorkRec getRecord(int row)
    {
        return ((Entry)m_Entries.get(row)).im_Record;
    } // getRecord


    /**
     * Checks every cached document of every entry, across all fields shown so far, not just the
     * current field.
     */
    public boolean fieldsHaveChanged()
    {
        boolean b = false;

        for (Iterator i = m_Entries.iterator(); i.hasNext();)
        {
            if (((Entry)i.next()).fieldsHaveChanged())
            {
                b = true; break;
            }
        }

        return b;
    } // fieldsHaveChanged


    public boolean updateRecord(int row, Component parent)
    {
        return ((Entry)m_Entries.get(row)).updateRecord(parent);
    } // updateRecord


    public int getActualRowCount()
    {
        return m_Entries.size();
    } // getActualRowCount


    public int getColumnCount()
    {
        return MAX_COLUMNS;
    } // getColumnCount


    public Object getActualValueAt(int row, int column)
    {
        Entry e = (Entry)m_Entries.get(row);
        FieldDocument doc;
        boolean isOnTheList;

        switch (column)
        {
            case INDEX_COL:
            {
                return new Integer(row+1);
            }

            case RECORDNUM_COL:
            {
                return e.im_Record;
            }

            case DATA_COL:
            {
                doc = e.getFieldDocument(m_FieldSpec);
                if (doc == null)
                {
                    return null;
                }

                isOnTheList = false;
                // The returned array is a copy, so it is scanned but never changed.
                DocumentListener[] doNotModifyIt = doc.getDocumentListeners();
                //
                // register this model as a listener on the document only
                // if it is not already listening
                //
                for (int i = doNotModifyIt.length - 1; i >= 0; i--)
                {
		    if ( doNotModifyIt[i] == this )
                    {
                        isOnTheList = true; break;
                    }
                }

                // The data cell is read again on every repaint, so without this check the model
                // would be added as a listener many times and would fire once per copy.
                if ( isOnTheList == false )
                {
                    doc.addDocumentListener(this);
                }

                return doc;
            }

            case STATUS_COL:
            {
                return e;
            }

        } // switch

        return "";
    } // getActualValueAt


    /**
     * Any edit, of any kind, refreshes the whole table, so the status and data cells of all rows
     * repaint.
     */
    public void changedUpdate(DocumentEvent e)
    {
        fireTableDataChanged();
    } // changedUpdate


    public void insertUpdate(DocumentEvent e)
    {
        fireTableDataChanged();
    } // insertUpdate


    public void removeUpdate(DocumentEvent e)
    {
        fireTableDataChanged();
    } // removeUpdate


    public boolean isCellEditable(int row, int column)
    {
        // Only the data cell of a locked record can be edited.
        return (column == DATA_COL && getRecord(row).isLocked());
    } // isCellEditable


    public String getColumnName(int col)
    {
        switch (col)
        {
            case INDEX_COL:     return "#";
            case STATUS_COL:	return milstring.getInstance().getString("Status");
            case RECORDNUM_COL: return milstring.getInstance().getString("Record #");
            case DATA_COL:	return "";
        }

        return "";
    } // getColumnName



    public Class getColumnClass(int col)
    {
    	Class c;

        switch (col)
        {
            case INDEX_COL:	    c = Number.class; break;
            case STATUS_COL:	c = RecordStatus.class; break;
            case RECORDNUM_COL:	c = WorkRec.class; break;
            case DATA_COL:	c = FieldDocument.class; break;
            default:	        c = Object.class; break;
        }

        return c;
    } // getColumnClass


    public float getColumnWeight(int col)
    {
    	float f;

    	switch (col)
        {
            case STATUS_COL:	f = 0.4f; break;
            case RECORDNUM_COL:	f = 0.4f; break;
            case DATA_COL:	    f = 2.0f; break;
            case INDEX_COL:     f = 0.10f; break;
            default:	        f = 0.0f; break;
        }
        return f;
    } // getColumnWeight


    /**
     * Holds one record and the FieldDocuments built for it, keyed by fixed-field number or
     * variable tag.
     */
    public class Entry
    {
        private WorkRec  im_Record;
        private Map      im_FieldDocumentCache;
        private Object   im_LastCacheKey;
        private FieldDocument im_LastDocument;

        public Entry(WorkRec rec)
        {
            im_Record = rec;
            im_FieldDocumentCache = new HashMap(13);
        } // Entry


        public WorkRec getRecord()
        {
            return im_Record;
        } // getRecord


        /**
         * Looks only at the document for the field the table shows now.
         */
        public boolean hasChanged()
        {
            FieldDocument doc =
                getFieldDocument(EditSummaryTableModel.this.m_FieldSpec);

            return (doc != null && doc.hasChanged());
        } // hasChanged


        private FieldDocument getFieldDocument(FieldSpec spec)
        {
            FieldSelector selector;
            RecordElement elem;

            FieldDocument doc;
            // A fixed field uses an Integer key and a variable field uses a String key, so the two
            // never collide even when the digits are the same. A spec of any other kind shares the
            // key "".
            Object key = "";

	    if (spec instanceof FieldSpec.Fix) {
		key = new Integer(((FieldSpec.Fix)spec).getFixnum());
	    } else if (spec instanceof FieldSpec.Var) {
		key = String.valueOf (((FieldSpec.Var)spec).getTag());
	    }

            if (key.equals(im_LastCacheKey) && im_LastDocument != null)
            {
                return im_LastDocument;
            }

	    doc = (FieldDocument)im_FieldDocumentCache.get(key);
            if (doc == null)
            {
                // Only the first matching element is read; the selector is closed right after.
                selector = FieldSelector.getSelector(spec);
                selector.setRecord(im_Record);

                elem = selector.nextElement();
                selector.close();

                if (elem != null)
                {
                    doc = new FieldDocument(elem);
                }

                else
                {
                    // A variable field missing from the record gets an empty document tied to the
                    // record, so the user can add it. A missing fixed field gives null, which is
                    // not cached, so the lookup is tried again next time.
                    if (spec instanceof FieldSpec.Var) {
                        doc = new FieldDocument((FieldSpec.Var)spec, im_Record.getDocument());
                    }
                }

                if (doc != null)
                {
                    im_FieldDocumentCache.put(key, doc);
                }
            }

            // Set even when doc is null.
            im_LastDocument = doc;
            return doc;
        } // getFieldDocument


        private boolean fieldsHaveChanged()
        {
            boolean result = false;
            Collection docs = im_FieldDocumentCache.values();

            for (Iterator i = docs.iterator(); i.hasNext();)
            {
                if (((FieldDocument)i.next()).hasChanged())
                {
                    result = true; break;
                }
            }

            return result;
        } // fieldsHaveChanged


        /**
         * Returns true without writing anything for an unlocked record. On a BadLocationException
         * it stops and returns false, and the cache is kept, but the documents handled before it
         * have already been written into the record.
         */
        private boolean updateRecord(Component parent)
        {
            if (!im_Record.isLocked())
            {
                return true;
            }

            Collection docs = im_FieldDocumentCache.values();
            for (Iterator i = docs.iterator(); i.hasNext();)
            {
                FieldDocument fieldDoc = (FieldDocument)i.next();

                if (!fieldDoc.hasChanged())
                {
                    continue;
                }

                try
                {
                    fieldDoc.update();
                }

                catch (BadLocationException e)
                {
                    System.err.println("couldn't update record("+im_Record+"): "+e);
                    return false;
                }
            }

            // The cache is cleared so the next read rebuilds the documents from the updated
            // record.
            im_FieldDocumentCache.clear();
            im_LastDocument = null;

            return (im_Record.hasBeenChanged()
                    ? RecordUtils.updateRecord(im_Record, parent)
                    : true);
        } // updateRecord

    } // class EditSummaryTableModel.Entry

} // class EditSummaryTableModel
