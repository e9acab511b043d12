/*
 * Lists the MARC tags that spfld knows for a record type, labelled through milstring, with a
 * Leader entry first when that type has leader entries. Each call clears the model, and a null
 * record type leaves it empty.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.record.RecordType;

import java.util.Iterator;

public class SpfldMarcPopmodel extends DefaultPopModel
{
    private RecordType m_Rectype;

    public void setRecordType(RecordType rectype)
    {
        m_Rectype = rectype;
        clear();

        if (m_Rectype == null)
            return;

        spfld sp = spfld.getInstance();
        if (sp.hasLeaderEntries(rectype))
            add(new Entry("", milstring.getInstance().getString("Leader")));

        for (Iterator iter = sp.getMARCTags(m_Rectype).iterator(); iter.hasNext();)
        {
            String mtag = (String)iter.next();
            // Tags shorter than three characters are skipped; for example, "01" is dropped and
            // "008" is kept.
            if (mtag.length() < 3)
                continue;

            add(new Entry(mtag, milstring.getInstance().getString(mtag)));
        }
    }
}
