/*
 * Builds a pop-up list of variable-field tags for one or more record types, given as a string of
 * single-character codes. Every setter stores its settings and calls setEntries, which rebuilds
 * the list from scratch. The list holds an optional concept entry, then an optional auto-select
 * entry, then the tags of each record type in order. Tags come from the editoptions display
 * settings when the constructor received a filter, and from the varflds table otherwise. Only tags
 * that start with a lowercase letter are listed.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordType;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class VarfldTagPopmodel extends DefaultPopModel {

    public static final String CONCEPT_ANY = "<any>";
    public static final String CONCEPT_NO_CHANGE = "<no change>";
    public static final String CONCEPT_AUTO_SELECT = "<auto select>";

    private String m_sRecTypes;
    private String m_sConcept;
    private boolean m_bAuto;

    /**
     * This is non-null only when the constructor received a filter, and it decides which tag
     * source setEntries uses.
     */
    private editoptions m_Opt = null;

    public VarfldTagPopmodel(String sFilter) {
        m_bAuto = false;

        if (sFilter != null) m_Opt = editoptions.getOptions(sFilter);

        // No record types are set yet, so this call leaves the list empty.
        setEntries();
    }

    VarfldTagPopmodel() {
        this(null);
    }

    public void setVarfldTag(String sRecs, String sConcept, boolean auto) {
        m_sRecTypes = sRecs;
        m_sConcept = sConcept;
        m_bAuto = auto;
        setEntries();
    }

    public void setVarfldTag(String sRecs, String sConcept) {
        setVarfldTag(sRecs, sConcept, false);
    }

    public void setVarfldTag(String sRecs) {
        setVarfldTag(sRecs, null, false);
    }

    public void setAutoSelect(boolean auto) {
        m_bAuto = auto;
        setEntries();
    }

    public void setConcept(String sConcept, boolean auto) {
        m_sConcept = sConcept;
        m_bAuto = auto;
        setEntries();
    }

    public void setConcept(String sConcept) {
        setConcept(sConcept, false);
    }

    public void setEntries() {
        Vector names;
        Vector tags;
        String tag;
        int i;
        int j;
        int cnt;
        Object obj;
        PopModel.Entry entry;
        String desc;

        clear();

        // Without record types the list stays empty, even when a concept or the auto-select flag
        // is set.
        if (m_sRecTypes == null) return;

        if (m_sConcept != null)
            add(new DefaultPopModel.Entry(getConceptCode(), m_sConcept, " "));

        if (m_bAuto) add(new DefaultPopModel.Entry(getAutoCode(), CONCEPT_AUTO_SELECT, " "));

        for (i = 0; i < m_sRecTypes.length(); ++i) {
            // Each character is its own record type, so "bi" lists the tags of type b and then
            // those of type i.
            String rec = m_sRecTypes.substring(i, i + 1);

            if (m_Opt != null) {
                RecordType rectype = null;
                try {
                    rectype = RecordType.getRecordType(rec);
                } catch (RecordType.UnknownRecordType e) {
                    // An unknown record type adds no tags instead of stopping the rebuild.
                    rectype = null;
                }
                if (rectype != null) {
                    List varSpecs = m_Opt.getDispCodeVar(rec);
                    tags = new Vector(varSpecs.size());
                    j = 0;
                    for (cnt = varSpecs.size(); j < cnt; ++j) {
                        FieldSpec.Var spec = (FieldSpec.Var) varSpecs.get(j);
                        tags.add(String.valueOf(spec.getTag()));
                    }
                } else tags = new Vector(0);
            } else tags = new Vector(varflds.getInstance().getEntries(rec));

            // names is filled in step with tags so that index j refers to the same field in both.
            // tags may hold varflds.Entry objects or plain tag strings.
            names = new Vector(tags.size());
            Iterator iter = tags.iterator();
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof varflds.Entry) names.add(((varflds.Entry) obj).getName());
                else names.add(varflds.getName(rec, (String) obj));
            }

            for (j = 0, cnt = tags.size(); j < cnt; ++j) {
                obj = tags.get(j);
                if (obj instanceof varflds.Entry) tag = ((varflds.Entry) obj).getTag();
                else tag = (String) obj;

                // Only tags beginning with a lowercase ASCII letter are listed, and charAt(0)
                // requires every tag to be non-empty.
                if (!((tag.charAt(0) >= 'a') && (tag.charAt(0) <= 'z'))) continue;
                // When a tag was already added for an earlier record type, a new entry is added
                // that joins both names. For example, an existing "Author" and a new "Creator"
                // give "Author, Creator". An identical name adds nothing.
                entry = getEntry(tag);
                if (entry == null) add(new DefaultPopModel.Entry(tag, (String) names.get(j)));
                else {
                    desc = entry.getDescription();
                    if (!desc.equals((String) names.get(j)))
                        add(new DefaultPopModel.Entry(tag, desc + ", " + names.get(j)));
                }
            }
        }
    }

    private String getConceptCode() {
        // These are reference comparisons, so only the constant strings themselves map to "." and
        // "=". An equal string built at run time gets the empty code.
        if (m_sConcept == CONCEPT_ANY) return ".";
        if (m_sConcept == CONCEPT_NO_CHANGE) return "=";
        return "";
    }

    private String getAutoCode() {
        return "?";
    }
}
