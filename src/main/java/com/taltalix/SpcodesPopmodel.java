/*
 * Fills a pop-up list model with the codes allowed for one spfld entry, optionally headed by a
 * concept entry. Entries of type 'l' copy a fixcodes model chosen by their validity value; any
 * other type copies the spcodes model for that entry. Each call clears the previous contents
 * first.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordType;

import java.util.Iterator;

public class SpcodesPopmodel extends DefaultPopModel
{
    public final static String CONCEPT_ANY = "<any>";

    private RecordType m_Rectype;
    private String m_sConcept;

    public SpcodesPopmodel()
    { this(""); }

    public SpcodesPopmodel(String concept)
    { m_sConcept = concept; }

    public void setEntry(RecordType rectype, spfld.Entry entry)
    {
        m_Rectype = rectype;
        // Clearing happens before the null checks, so a null record type or entry leaves the model
        // empty rather than stale.
        clear();

        if ((m_Rectype == null) || (entry == null))
            return;

        // A non-empty concept becomes the first entry, ahead of every code.
        if (m_sConcept.length() > 0)
            add(new Entry(m_sConcept, ""));

        Iterator iter;
        // For type 'l', a validity other than "4" or "5" adds no codes, leaving at most the
        // concept entry.
        if (entry.getType() == 'l')
        {
            String validity = entry.getValidity();

            if (validity.equals("4"))
            {
                PopModel model = fixcodes.getInstance().getModel("24");

                for (iter = model.iterator(); iter.hasNext();)
                    add((Entry)iter.next());
            }
            else if (validity.equals("5"))
            {
                PopModel model = fixcodes.getInstance().getModel("100");

                for (iter = model.iterator(); iter.hasNext();)
                    add((Entry)iter.next());
            }
        }
        else
        {
            for (iter = spcodes.getModel(entry).iterator(); iter.hasNext();)
                add((PopModel.Entry)iter.next());
        }
    }
}
