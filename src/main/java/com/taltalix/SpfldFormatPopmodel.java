/*
 * Builds a fixed list of format codes for a record type and MARC tag, with each label looked up
 * through milstring. Authority records get their own short list whatever the tag. Tag 007 gets a
 * list of categories, tags 006 and 008 get a list of material types, and any other tag gets only
 * the leading "<all>" entry. A repeated call with the same record type and tag keeps the existing
 * entries.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.record.RecordType;

public class SpfldFormatPopmodel extends DefaultPopModel
{
    private RecordType m_Rectype;
    private String m_sMARCTag;
    /**
     * Fetched once in the constructor and reused for every label lookup.
     */
    private milstring m_String;

    public SpfldFormatPopmodel()
    { m_String = milstring.getInstance(); }

    public SpfldFormatPopmodel(RecordType rectype, String marctag)
    {
        // this() must run first so that m_String is set before setFormat looks up labels.
        this();
        setFormat(rectype, marctag);
    }

    /**
     * The early return compares the record type by identity and the tag by equals. For example,
     * two calls with AUTHORITY and "100" build the list once. If either stored value is still
     * null, the list is always rebuilt.
     */
    public void setFormat(RecordType rectype, String marcTag)
    {
        // check to see if already set
        if ((m_Rectype != null) && (m_sMARCTag != null) && (m_Rectype == rectype) && m_sMARCTag.equals(marcTag))
            return;

        m_Rectype = rectype;
        m_sMARCTag = marcTag;

        // The model is cleared before the null check, so a null record type or tag leaves it
        // empty.
        clear();

        if ((m_Rectype == null) || (m_sMARCTag == null))
            return;

        // The record type is tested before the tag, so an authority record with tag 007 still gets
        // the authority list.
        if (rectype == RecordType.AUTHORITY)
        {
            add(new Entry("", "", m_String.getString("<all>")));
            add(new Entry("z", m_String.getString("AUTHORITY DATA")));
            add(new Entry("n", m_String.getString("not specified")));
        }
        else if (marcTag.equals("007"))
        {
            add(new Entry("", "", m_String.getString("<all>")));
            add(new Entry("a", m_String.getString("MAP")));
            add(new Entry("c", m_String.getString("COMPUTER FILE")));
            add(new Entry("d", m_String.getString("GLOBE")));
            add(new Entry("f", m_String.getString("TACTILE MATERIAL")));
            add(new Entry("g", m_String.getString("PROJTECTED GRAPHIC")));
            add(new Entry("h", m_String.getString("MICROFORM")));
            add(new Entry("k", m_String.getString("NONPROJECTED GRAPHIC")));
            add(new Entry("m", m_String.getString("MOTION PICTURE")));
            add(new Entry("o", m_String.getString("KIT")));
            add(new Entry("q", m_String.getString("NOTATED MUSIC")));
            add(new Entry("r", m_String.getString("REMOTE-SENSING IMAGE")));
            add(new Entry("s", m_String.getString("SOUND RECORDING")));
            add(new Entry("t", m_String.getString("TEXT")));
            add(new Entry("v", m_String.getString("VIDEO RECORDING")));
            add(new Entry("z", m_String.getString("UNSPECIFIED")));
        }
        else if (marcTag.equals("006") || marcTag.equals("008"))
        {
            add(new Entry("", "", m_String.getString("<all>")));
            // The BOOKS and SERIALS entries each cover two codes, comma-separated in the key and
            // run together in the third argument.
            add(new Entry("a,m", m_String.getString("BOOKS"), "am"));
            add(new Entry("t", m_String.getString("MANUSCRIPT LANGUAGE MATERIAL")));
            add(new Entry("m", m_String.getString("COMPUTER FILES")));
            add(new Entry("e", m_String.getString("CARTOGRAPHIC MATERIAL")));
            add(new Entry("f", m_String.getString("MANUSCRIPT CARTOGRAPHIC MATERIAL")));
            add(new Entry("p", m_String.getString("MIXED MATERIALS")));
            add(new Entry("c", m_String.getString("PRINTED MUSIC")));
            add(new Entry("d", m_String.getString("MANUSCRIPT MUSIC")));
            add(new Entry("i", m_String.getString("NONMUSICAL SOUND RECORDING")));
            add(new Entry("j", m_String.getString("MUSICAL SOUND RECORDING")));
            add(new Entry("a,s", m_String.getString("SERIALS"), "as"));
            add(new Entry("g", m_String.getString("PROJECTED MEDIUM")));
            add(new Entry("k", m_String.getString("TWO-DIMENSIONAL NONPROJECTABLE GRAPHIC")));
            add(new Entry("o", m_String.getString("KIT")));
            add(new Entry("r", m_String.getString("THREE-DIMENSIONAL ARTIFACT OR NATURALLY OCCURRING OBJECT")));
        }
        else
            add(new Entry("", "", m_String.getString("<all>")));
    }
}
