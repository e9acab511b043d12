/*
 * Romanizes Chinese bibliographic and authority records and edits the result, in a mode fixed once
 * from the "chi_romanize" setting. In 880 mode, a field is linked to its 880 partner through
 * subfield 6 text of the form tag-index. In A-Z mode, a capital-letter subfield sits beside its
 * lowercase twin. romanize runs RomanizeLoader through rec.load, which calls
 * milstdprotocol.romanizeRecord, behind a progress dialog when a frame is given. delete and flip
 * dispatch on the mode, pair and get880 follow 880 links, and Subfld6 parses the link text.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordLoader;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.PlainRecordDocument;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.awt.Frame;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MilRomanize {

    private static final String CHI_EO = "chi_romanize";
    /**
     * initMode maps the two ck- codes to A-Z mode and the r- and us- codes to 880 mode.
     */
    private static final String CK_PY = "ck-py";
    private static final String CK_WG = "ck-wg";
    private static final String R_PY = "r-py";
    private static final String R_WG = "r-wg";
    private static final String US_PY = "us-py";
    private static final String US_WG = "us-wg";
    private static final String CHINESE = "chi";
    // Caps subfield tags
    private static final String SUBFLD_CAP_TAGS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Passed to FieldSelector.getVarFields in every whole-record walk below.
     */
    private static final String FLD_TAGS = "abcdefghijklmnopqrstuvwxyz";
    // delimiter between marc tag and index for 880 field
    private static final String MARC_INDEX_DELIM = "-";
    private static final String INDEX_DELIM = "/";
    /**
     * flip880 splits field content on this character and rebuilds content with it.
     */
    private static final String FLD_DELIM = "|";
    /**
     * Tag of the linking subfield whose content Subfld6 parses.
     */
    private static final char SUBFLD_6_TAG = '6';
    public static final int UNDEFINED_MODE = 0;
    public static final int MODE_880 = 1;
    public static final int MODE_AZ = 2;
    private RomanizeLoader m_rLoader;
    private static MilRomanize m_Instance;
    private String m_ChiRomanize;
    private int m_Mode = UNDEFINED_MODE;
    private Frame m_Frame;
    /**
     * Written by RomanizeLoader, including from inside the progress task, and read back after that
     * task.
     */
    private Map m_Map;

    private MilRomanize() {
        m_rLoader = new RomanizeLoader();
        // An empty or unrecognized setting leaves the mode UNDEFINED_MODE. canRomanize then
        // returns false, and delete and flip do nothing.
        m_ChiRomanize = EOFactory.getEOString(CHI_EO, "");
        initMode(m_ChiRomanize);
    }

    /**
     * For example, "us-wg" gives MODE_880 and "ck-py" gives MODE_AZ. Matching is exact and
     * case-sensitive.
     */
    private void initMode(String eo) {
        if (eo.equals(CK_PY) || eo.equals(CK_WG)) {
            m_Mode = MODE_AZ;
        } else if (eo.equals(R_PY) || eo.equals(R_WG)
                || eo.equals(US_PY) || eo.equals(US_WG)) {
            m_Mode = MODE_880;
        } else {
            m_Mode = UNDEFINED_MODE;
        }
    }

    public static synchronized MilRomanize getInstance() {
        if (m_Instance == null) {
            m_Instance = new MilRomanize();
        }
        return m_Instance;
    }

    /**
     * Determine if a WorkRec can be romanized.
     *
     * @param rec the record to check
     * @return true if the workrec exists, is a bib or authority record in Chinese and a
     * romanization mode is set, false otherwise.
     */
    public boolean canRomanize(WorkRec rec) {
        if (rec == null) {
            return false;
        }
        // If the "has_cat" setting is false, no record can be romanized, whatever its type or
        // language.
        if (!EOFactory.getEOBoolean("has_cat", true)) {
            return false;
        }
        return ((rec.getRecordType() == RecordType.BIB)
                || (rec.getRecordType() == RecordType.AUTHORITY))
                && (m_Mode != UNDEFINED_MODE) && isChinese(rec);
    }

    /**
     * Synchronized because m_Frame and the loader's document are fields of the shared instance
     * that RomanizeLoader reads during rec.load. An overlapping call could replace them mid-load.
     */
    public synchronized void romanize(Frame frame, WorkRec rec) {
        m_Frame = frame;
        m_rLoader.setDocument(rec.getDocument());
        rec.load(m_rLoader, true);
    }

    public void romanize(WorkRec rec) {
        // A null frame makes the loader call the protocol directly, without a progress dialog.
        romanize(null, rec);
    }

    public void delete(WorkRec rec) {

        // UNDEFINED_MODE matches no case, so the record is left untouched.
        switch (getMode()) {
            case MODE_880:
                delete880(rec);
                break;
            case MODE_AZ:
                deleteAZ(rec);
                break;
        }
    }

    public void flip(WorkRec rec) {
        switch (getMode()) {
            case MODE_880:
                flip880(rec);
                break;
            case MODE_AZ:
                flipAZ(rec);
                break;
        }
    }

    /**
     * For each field whose subfield 6 links to an existing 880 field, moves the field together
     * with its 880 field. Non linked 880 fields are not moved.
     */
    public void pair(WorkRec rec) {

        // Matches are collected first and moved only after the walk, so the moves cannot disturb
        // the field selector. Both vectors are filled together, so index i in one pairs with index
        // i in the other.
        Vector vflds = new Vector();
        Vector v880s = new Vector();

        FieldSelector.VarFieldSelector varflds = FieldSelector.getVarFields(FLD_TAGS);
        varflds.setRecord(rec);

        while (varflds.hasNext()) {
            VarField fld = (VarField) varflds.next();
            if (fld.getMARCTag() == 880) {
                continue;
            }

            Subfld6 subfld = getSubfld6(fld);

            if (subfld == null) {
                continue;
            }

            VarField fld880 = null;
            // The link is followed only when subfield 6 names tag 880. For example, a 245 field
            // whose subfield 6 is "880-01" is paired with the 880 field whose subfield 6 is
            // "245-01".
            if (subfld.getMarctag() == 880) {
                fld880 = getMatching880(rec, fld.getMARCTag(), subfld.getIndex());
            }

            if (fld880 != null) {
                vflds.add(fld);
                v880s.add(fld880);
            }
        }

        // All moves happen between suspendChanges and resumeChanges.
        rec.suspendChanges();

        for (int i = 0; i < vflds.size(); i++) {
            FieldUtils.moveField((VarField) vflds.get(i), (VarField) v880s.get(i));
        }

        rec.resumeChanges();
    }

    public int getMode() {
        return m_Mode;
    }

    /**
     * Determine whether WorkRec is romanized: in A-Z mode the record must have capital letter
     * subfields, in 880 mode it must have an 880 field.
     *
     * @param rec the record to check
     */
    public boolean isRomanized(WorkRec rec) {
        // In UNDEFINED_MODE a record is never reported as romanized.
        if (m_Mode == MODE_AZ) {
            return hasCapSubfld(rec);
        }
        if (m_Mode == MODE_880) {
            return has880(rec);
        }
        return false;
    }

    private boolean isChinese(WorkRec rec) {
        // The language is read from fixed field "24" and must equal "chi" exactly.
        FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("24"));
        return ((fld != null) && (fld.getContent().equals(CHINESE)));
    }

    public VarField get880(VarField fld, WorkRec rec) {

        // Same lookup as pair, for a single field. The result is null for an 880 field, for a
        // field with no subfield 6, for a link not naming 880, or when no partner matches.
        if (fld.getMARCTag() == 880) {
            return null;
        }

        Subfld6 subfld = getSubfld6(fld);

        if (subfld == null) {
            return null;
        }

        VarField fld880 = null;

        if (subfld.getMarctag() == 880) {
            fld880 = getMatching880(rec, fld.getMARCTag(), subfld.getIndex());
        }
        return fld880;
    }

    private boolean has880(WorkRec rec) {
        if (rec == null) {
            return false;
        }
        // Any single 880 field is enough, whether or not it is linked.
        VarField varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getMARC('y', 880));
        return varfld != null;
    }

    private boolean hasCapSubfld(WorkRec rec) {

        if (rec == null) {
            return false;
        }

        List varflds = FieldUtils.getVarFields(rec);

        for (int i = 0; i < varflds.size(); i++) {
            VarField varfld = (VarField) varflds.get(i);
            // A fresh selector is made for each field. The method returns on the first field that
            // has any capital subfield.
            SubfieldSelector subflds = new SubfieldSelector(SUBFLD_CAP_TAGS);
            subflds.setField(varfld);
            if (subflds.hasNext()) {
                return true;
            }
        }

        return false;
    }

    private void delete880(WorkRec rec) {
        Vector removeFlds = new Vector();

        FieldSelector.VarFieldSelector varflds = FieldSelector.getVarFields(FLD_TAGS);
        varflds.setRecord(rec);

        // Matched 880 fields are only queued here and removed after the walk, so removing them
        // cannot disturb the selector.
        while (varflds.hasNext()) {
            VarField fld = (VarField) varflds.next();

            if (fld.getMARCTag() == 880) {
                continue;
            }

            Subfld6 subfld = getSubfld6(fld);

            if (subfld == null) {
                continue;
            }

            VarField fld880 = null;

            if (subfld.getMarctag() == 880) {
                fld880 = getMatching880(rec, fld.getMARCTag(), subfld.getIndex());
            }

            if (fld880 != null) {
                removeFlds.add(fld880);
            }

            // This runs even when no partner was found or the link did not name 880. As a result,
            // every non-880 field loses its subfield 6, not only the linked ones. The subfield is
            // known to exist because getSubfld6 returned non-null.
            FieldUtils.removeSubfield(fld.getSubfield(SUBFLD_6_TAG));
        }

        if (removeFlds.isEmpty()) {
            return;
        }

        for (int i = 0; i < removeFlds.size(); i++) {
            FieldUtils.removeField((VarField) removeFlds.get(i));
        }
    }

    private void deleteAZ(WorkRec rec) {

        FieldSelector.VarFieldSelector varflds = FieldSelector.getVarFields(FLD_TAGS);
        varflds.setRecord(rec);

        while (varflds.hasNext()) {
            VarField fld = (VarField) varflds.next();
            // A capital subfield is removed only when its lowercase twin exists. A field with $a
            // and $A loses $A, while a lone $B is kept.
            SubfieldSelector subflds = new SubfieldSelector(SUBFLD_CAP_TAGS);
            subflds.setField(fld);

            while (subflds.hasNext()) {
                Subfield capSubfld = (Subfield) subflds.next();
                if (fld.getSubfield(String.valueOf(capSubfld.getTag()).toLowerCase().charAt(0)) != null) {
                    FieldUtils.removeSubfield(capSubfld);
                }
            }
        }
    }

    /**
     * Walks only 880 fields and returns the first one whose subfield 6 names the given tag and
     * index. A parse that left either value at 0 never matches, so an unparsable link finds
     * nothing.
     */
    private VarField getMatching880(WorkRec rec, int marctag, int index) {

        FieldSpec.Var varSpec = FieldSpecFactory.getMARC('y', 880);
        FieldSelector.MARCFieldSelector varflds = FieldSelector.getMARCFields(varSpec);
        varflds.setRecord(rec);

        while (varflds.hasNext()) {
            VarField fld = (VarField) varflds.next();
            if (fld.getMARCTag() != 880) {
                continue;
            }

            Subfld6 subfld = getSubfld6(fld);
            if ((subfld != null)
                    && (subfld.getMarctag() != 0)
                    && (subfld.getIndex() != 0)
                    && (subfld.getMarctag() == marctag)
                    && (subfld.getIndex() == index)) {
                return fld;
            }
        }
        return null;
    }

    private void flip880(WorkRec rec) {

        FieldSelector.VarFieldSelector varflds = FieldSelector.getVarFields(FLD_TAGS);
        varflds.setRecord(rec);

        while (varflds.hasNext()) {
            VarField fld = (VarField) varflds.next();
            if (fld.getMARCTag() == 880) {
                continue;
            }

            Subfld6 subfld = getSubfld6(fld);
            if (subfld == null) {
                continue;
            }
            VarField fld880 = null;
            if (subfld.getMarctag() == 880) {
                fld880 = getMatching880(rec, fld.getMARCTag(), subfld.getIndex());
            }
            if (fld880 == null) {
                continue;
            }

            // The first character of each content is dropped and replaced by the leading "|" of
            // the rebuilt text. The first token of each field stays in place and the remaining
            // tokens are exchanged. For example, tokens [t0, p, q] and [u0, r] become "|t0|r" for
            // the field and "|u0|p|q" for the 880.
            String sFld = fld.getContent().substring(1);
            String sFld880 = fld880.getContent().substring(1);

            StringBuffer tmp = new StringBuffer(FLD_DELIM);
            StringBuffer tmp880 = new StringBuffer(FLD_DELIM);
            iiitok tok = new iiitok(sFld, FLD_DELIM);
            iiitok tok880 = new iiitok(sFld880, FLD_DELIM);

            if (tok.hasMoreTokens()) {
                tmp.append(tok.nextToken());
            }
            if (tok880.hasMoreTokens()) {
                tmp880.append(tok880.nextToken());
            }

            while (tok880.hasMoreTokens()) {
                tmp.append(FLD_DELIM);
                tmp.append(tok880.nextToken());
            }

            while (tok.hasMoreTokens()) {
                tmp880.append(FLD_DELIM);
                tmp880.append(tok.nextToken());
            }
            FieldUtils.setContent(fld, tmp.toString());
            FieldUtils.setContent(fld880, tmp880.toString());
        }
    }

    /**
     * Swaps the content of each capital subfield with its lowercase twin: $a "X" with $A "Y"
     * becomes $a "Y" with $A "X". A capital subfield with no twin is skipped.
     */
    private void flipAZ(WorkRec rec) {

        FieldSelector.VarFieldSelector varflds = FieldSelector.getVarFields(FLD_TAGS);
        varflds.setRecord(rec);

        while (varflds.hasNext()) {
            VarField fld = (VarField) varflds.next();
            SubfieldSelector subflds = new SubfieldSelector(SUBFLD_CAP_TAGS);
            subflds.setField(fld);

            while (subflds.hasNext()) {

                Subfield capSubfld = (Subfield) subflds.next();

                Subfield subfld = fld.getSubfield(String.valueOf(capSubfld.getTag()).toLowerCase().charAt(0));
                if (subfld == null) {
                    continue;
                }

                String tmp = subfld.getContent();

                FieldUtils.setContent(subfld, capSubfld.getContent());
                FieldUtils.setContent(capSubfld, tmp);
            }
        }
    }

    /**
     * Returns null only when subfield 6 is absent. A present but malformed subfield still gives a
     * Subfld6, with tag and index left at 0.
     */
    private Subfld6 getSubfld6(VarField fld) {

        Subfield sfld = fld.getSubfield(SUBFLD_6_TAG);
        if (sfld == null) {
            return null;
        }

        return new Subfld6(sfld.getContent());
    }

    private class RomanizeLoader extends RecordLoader {

        private PlainRecordDocument m_Doc;

        protected void setDocument(PlainRecordDocument doc) {
            m_Doc = doc;
        }

        @Override
        public boolean isChanged() {
            return true;
        }

        public Response getRecordData(final RecordID recID, final RecordOp opcode) {
            // With no document set, the loader returns a Response whose status is "error" and
            // makes no protocol call.
            if (m_Doc == null) {
                Response response = new Response();
                response.put("status", "error");
                return response;
            }
            // The result is read from m_Map once d.getValue() returns, so that call must not
            // return before doTask has run. Otherwise a stale or null map would be used.
            if (m_Frame != null) {
                ProgressDialog.Task task = new ProgressDialog.Task() {

                    public int getMaximumValue() {
                        return 1;
                    }

                    public Component getComponent() {
                        return computil.getJLabel("Processing.  Please Wait...");
                    }

                    public void doTask() {
                        // The anonymous task cannot assign a local variable, so it passes the
                        // result through the outer field.
                        m_Map = milstdprotocol.romanizeRecord(recID, m_Doc, opcode);
                    }
                };
                ProgressDialog d = new ProgressDialog(m_Frame, "Processing...", false, false);
                d.setTask(task);
                d.pack();
                d.getValue();
            } else {
                m_Map = milstdprotocol.romanizeRecord(recID, m_Doc, opcode);
            }
            Response response = new Response();
            if (m_Map != null) {
                response.putAll(m_Map);
            }
            return response;
        }
    }

    /**
     * Parses link text such as "880-01" into tag 880 and index 1. The text after the first "-" is
     * read only up to its first non-digit, so "245-02/r" gives 245 and 2. If there is no "-", or
     * it is the first character, both values stay 0.
     */
    public class Subfld6 {

        private int im_Marctag = 0;
        private int im_Index = 0;

        public Subfld6(String subfldData) {

            String sMarctag = null;
            String sIndex = null;

            int i = subfldData.indexOf(MARC_INDEX_DELIM);
            if (i > 0) {
                sMarctag = subfldData.substring(0, i);
                sIndex = subfldData.substring(i + 1);
                initMarcIndex(sMarctag, sIndex);
            }
        }

        public int getMarctag() {
            return im_Marctag;
        }

        public int getIndex() {
            return im_Index;
        }

        private void initMarcIndex(String sMarctag, String sIndex) {

            if ((sMarctag == null) || (sIndex == null)) {
                return;
            }

            sMarctag = getNumberString(sMarctag);
            sIndex = getNumberString(sIndex);

            // The tag needs at least three leading digits and the index at least one; otherwise
            // both stay 0, so "88-01" is rejected. A digit run too long for an int makes parseInt
            // throw NumberFormatException.
            if ((sMarctag.length() < 3) || (sIndex.length() < 1)) {
                return;
            }

            im_Marctag = Integer.parseInt(sMarctag);
            im_Index = Integer.parseInt(sIndex);
        }

        /**
         * Keeps only the leading run of ASCII digits. For example, "01/r" gives "01" and "abc"
         * gives "".
         */
        private String getNumberString(String s) {
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if ((c < '0') || (c > '9')) {
                    s = s.substring(0, i);
                    break;
                }
            }
            return s;
        }
    }
}
