/*
 * Lists the editable elements that spfld defines for one combination of record type, tag and
 * control tags, each keyed by its offset. Every call clears the model, and any null argument
 * leaves it empty.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.record.RecordType;

import java.util.Iterator;
import java.util.List;

public class SpfldElementPopmodel extends DefaultPopModel
{
    private RecordType m_Rectype;
    private String m_sMARCTag;
    private String m_sCtrlTags;

    public void setElement(RecordType rectype, String mtag, String ctrlTags)
    {
        m_Rectype = rectype;
        m_sMARCTag = mtag;
        m_sCtrlTags = ctrlTags;
        clear();

        if ((m_Rectype == null) || (m_sMARCTag == null) || (m_sCtrlTags == null))
            return;

        spfld sf = spfld.getInstance();
        List entries = sf.getEntries(m_Rectype, m_sMARCTag, m_sCtrlTags);

        for (Iterator iter = entries.iterator(); iter.hasNext();)
        {
            spfld.Entry e = (spfld.Entry)iter.next();
            if (e.isPlaceHolder() || !e.isEditable())
                continue; // placeholder and non-editable entries are not listed

            // The key is the offset written in decimal, so offset 18 gives the key "18"; the label
            // becomes the description, and getOffsetString supplies the third value.
            add(new DefaultPopModel.Entry(String.valueOf(e.getOffset()), e.getLabel(), e.getOffsetString()));
        }
    }
}
