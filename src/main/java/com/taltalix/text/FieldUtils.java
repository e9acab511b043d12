/*
 * Static helpers that read, write, insert, move and remove the fields and subfields of records.
 * The records are held in Swing text documents, and every element in them is located by a document
 * offset. Lookups build FieldSelector or SubfieldSelector objects from FieldSpec values. Edits
 * become insertString, remove or ReplaceRequest calls on the RecordDocument, so element offsets
 * taken before an edit may no longer hold after it. Field text is built here as a marker
 * character, a tag, optional MARC tag and indicators, and content, with each new field preceded by
 * a newline. Most document failures are printed to standard error and swallowed, and the printing
 * helpers at the end flatten a document into rows of strings.
 */
package com.taltalix.text;

import com.taltalix.MoneyFormatter;
import com.taltalix.common.Constants;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.MARCMatcher;
import com.taltalix.computil;
import com.taltalix.core.PopModel;
import com.taltalix.datefield;
import com.taltalix.fixflds;
import com.taltalix.milprinter;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.recordsorter;
import com.taltalix.spfld;
import com.taltalix.subphrases;
import com.taltalix.util.charset;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

/** collection of static methods for dealing with fields and subfields */
public final class FieldUtils {
    /**
     * Not instantiable; every member is static.
     */
    private FieldUtils() {
    }

    /**
     * Builds the text that applying req to txt would produce, where txt begins at document offset
     * adjust. An overwrite with length 0 replaces one character instead of inserting, and a null
     * string is treated as an empty insertion, so the request then only deletes.
     */
    public static Segment computeSegment(Segment txt, ReplaceRequest req, int adjust) {
        // Converts the absolute request offset into one relative to txt, e.g. req.offset 120 with
        // adjust 100 gives 20.
        int offs = req.offset - adjust;
        int len = req.length;
        if (req.overwrite && len == 0) {
            len = 1;
        }
        char[] chars = (req.str != null ? req.str.toCharArray() : new char[0]);
        return computeSegment(txt, offs, len, chars);
    }

    /**
     * Returns a new segment equal to txt with len characters at offs replaced by chars; txt itself
     * is left unchanged. Example: txt "abcdef", offs 2, len 2, chars "XYZ" gives newLen 6-2+3=7
     * and the text "ab" + "XYZ" + "ef" = "abXYZef".
     */
    public static Segment computeSegment(Segment txt, int offs, int len, char[] chars) {
        // An offset past the end becomes the end, so the call then appends.
        if (offs > txt.count) {
            offs = txt.count;
        }
        // Trims len so the replaced range stops at the end of txt, e.g. count 6, offs 4, len 5
        // gives len 2.
        if (offs+len > txt.count) {
            len = txt.count - offs;
        }
        int charsLen = chars.length;
        int newLen = txt.count - len + charsLen;
        char[] newChars = new char[newLen];
        if (offs > 0) {
            System.arraycopy(txt.array, txt.offset, newChars, 0, offs);
        }
        if (charsLen > 0) {
            System.arraycopy(chars, 0, newChars, offs, charsLen);
        }
        // The right-hand part starts after the replaced range and goes to the end of txt.
        int rightOffs = offs+len;
        int rightLen = txt.count - rightOffs;
        if (rightLen > 0) {
            System.arraycopy(txt.array, txt.offset+rightOffs, newChars,
                             offs+charsLen, rightLen);
        }
        return new Segment(newChars, 0, newChars.length);
    }

    /**
     * The record-info field is the var field tagged '!'; returns null when it is missing or is not
     * a FixFields.
     */
    public static FixFields getRecInfoField(WorkRec rec) {
        VarField fld = getVarField(rec, FieldSpecFactory.getVar('!'));
        return (fld instanceof FixFields ? (FixFields) fld : null);
    }

    public static FixField getFixField(WorkRec rec, FieldSpec.Fix spec) {
        FieldSelector.FixFieldSelector sel = FieldSelector.getFixField(spec);
        return sel.getFixField(rec);
    }
    public static FixField getFixField(RecordDocument doc, FieldSpec.Fix spec) {
        FieldSelector.FixFieldSelector sel = FieldSelector.getFixField(spec);
        return sel.getFixField(doc);
    }

    /** get first instance of the given tag */
    public static VarField getVarField(WorkRec rec, char tag) {
        return getVarField(rec, FieldSpecFactory.getVar(tag));
    }
    /**
     * Returns the first field the selector yields for spec, or null.
     */
    public static VarField getVarField(WorkRec rec, FieldSpec.Var spec) {
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(spec);
        return selector.getVarField(rec);
    }
    public static VarField getVarField(RecordDocument doc, FieldSpec.Var spec) {
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(spec);
        return selector.getVarField(doc);
    }
    /**
     * Returns the first field matching spec whose start offset is strictly after afterFld's start,
     * or null; a null afterFld falls back to the first match. The scan stops at the first such
     * field in selector order.
     */
    public static VarField getVarField(WorkRec rec, FieldSpec.Var spec, VarField afterFld) {
        if (afterFld == null)
            return getVarField(rec, spec);
        VarField fld,matchFld = null;
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(spec);
        selector.setRecord(rec);
        while (selector.hasNext()) {
            fld = (VarField) selector.next();
            if (fld.getStartOffset() > afterFld.getStartOffset()) {
                matchFld = fld;
                break;
            }
        }
        // Closes the selector whether the loop broke early or ran out.
        selector.close();
        return matchFld;
    }
    /**
     * Selector with no spec, so every var field of the record is returned.
     */
    public static List getVarFields(WorkRec rec) {
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields();
        return selector.getVarFields(rec);
    }
    public static List getVarFields(WorkRec rec, FieldSpec.Var spec) {
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(spec);
        return selector.getVarFields(rec);
    }
    public static List getVarFields(RecordDocument rec, FieldSpec.Var spec) {
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(spec);
        return selector.getVarFields(rec);
    }

    /** search for the given fields and return a list with the fields found */
    public static List findFields(WorkRec rec, List specs) {
        // Null or empty specs give the shared immutable empty list, so callers must not add to
        // that result.
        if (specs == null || specs.isEmpty())
            return Collections.EMPTY_LIST;
        // Specs with no match add nothing, so the result can be shorter than specs and its
        // positions need not line up with them.
        List fields = new ArrayList(specs.size());
        VarField fld,afterFld;
        FieldSpec.Var spec;
        for (Iterator i = specs.iterator(); i.hasNext(); ) {
            // When an earlier spec with the same tag already found a field, the search starts
            // after that field. Two specs tagged 'a' therefore return the first and the second 'a'
            // field instead of the same one twice.
            afterFld = null;
            spec = (FieldSpec.Var) i.next();
            // Searches backwards so the most recently found field of this tag is the starting
            // point.
            for (int j = fields.size()-1; j >= 0; j--) {
                if (((VarField) fields.get(j)).getTag() == spec.getTag()) {
                    afterFld = (VarField) fields.get(j);
                    break;
                }
            }
            if ((fld = getVarField(rec, spec, afterFld)) != null)
                fields.add(fld);
        }
        return fields;
    }

    /** find the field described by the given string value */
    public static VarField getField(WorkRec rec, String sField) {
        // sField is split on ':'; the first token is read and ignored, the second is an occurrence
        // number and the third is the text compared with field contents.
        iiitok st = new iiitok(sField,":");
        st.nextToken();  /* type */

        byte occNumAndMARC = Byte.parseByte(st.nextToken()); /* occurrence */
        String subfields = st.nextToken("");    /* subfield info */

        // The low seven bits give the occurrence number and bit 128 the MARC flag; e.g. a value of
        // 3 means occurrence 3, non-MARC.
        byte occNum = (byte) (occNumAndMARC & 127);
        boolean bIsMARC = (occNumAndMARC & 128) > 0;
        VarField field;
        String fldContent,sContent,marcTag;
        int nMARCNum;
        Iterator iter = getVarFields(rec).iterator();
        System.out.println("content = " + subfields);
        System.out.println("occNum = " + occNum);
        System.out.println("marc = " + bIsMARC);
        // Non-MARC fields match on occurrence number and exact content; MARC fields are skipped
        // when the string lacks the MARC flag.
        while (iter.hasNext()) {
            field = (VarField) iter.next();
            fldContent = field.getContent();
            System.out.println("field = " + fldContent);
            // In right-to-left orientation, strips U+200F right-to-left marks from the field
            // content so they do not spoil the exact comparison.
            if (!computil.getDefaultComponentOrientation().isLeftToRight()) {
                fldContent = fldContent.replace("\u200F", "");
            }

            if (field.isMARC()) {
                if (!bIsMARC)
                    continue;  /* not a MARC field */
                // For MARC fields the text holds a three-digit tag, indicator 1, indicator 2 and
                // then the content, with a leading "|a" dropped. E.g. "24510|aTitle" gives tag
                // "245", indicators '1' and '0', and content "Title".
                marcTag = subfields.substring(0,3);
                String marcInd1 = subfields.substring(3,4);
                String marcInd2 = subfields.substring(4,5);
                sContent = subfields.substring(5);
                if (sContent.startsWith("|a"))
                    sContent = sContent.substring(2);
                if (!sContent.equals(fldContent)) {
                    System.out.println("failed content check " + sContent +
                                       " != " + fldContent);
                    continue;
                }
                nMARCNum = field.getMARCTag();
                if (nMARCNum != Integer.valueOf(marcTag).intValue()) {
                    System.out.println("failed marcnum check " + nMARCNum +
                                       " != " + Integer.valueOf(marcTag).intValue());
                    continue;    /* wrong MARC field # */
                }
                // A MARC match needs content, tag number and both indicators to agree; the
                // occurrence number is not checked for MARC fields.
                if (marcInd1.charAt(0) == field.getMARCIndicator1() &&
                    marcInd2.charAt(0) == field.getMARCIndicator2())
                    return field;    /* FOUND! */
                System.out.println("failed ind1 check " + marcInd1.charAt(0) + " != " +
                                   field.getMARCIndicator1());
                System.out.println("failed ind2 check " + marcInd2.charAt(0) + " != " +
                                   field.getMARCIndicator2());
            }
            else if (occNum == field.getOccNumber() &&
                     bIsMARC == field.isMARC() &&
                     subfields.equals(fldContent))
                return field;
        }
        // No field matched.
        return null;
    }

    /**
     * Counts by walking every var field through a selector, which is then closed.
     */
    public static int getFieldCount(WorkRec rec) {
        int n = 0;
        FieldSelector selector = FieldSelector.getVarFields();
        selector.setRecord(rec);
        while (selector.hasNext()) {
            selector.next();
            n++;
        }
        selector.close();
        return n;
    }

    public static Subfield getSubfield(VarField fld, char cSfldTag) {
        return getSubfield(fld, cSfldTag, 0);
    }
    /**
     * Returns occurrence occur of subfield tag, or null when fld is not a SubfieldContainer or the
     * element found is not a Subfield. The two-argument form asks for occurrence 0.
     */
    public static Subfield getSubfield(VarField fld, char tag, int occur) {
        Subfield sfld = null;
        if (fld instanceof FieldSpec.SubfieldContainer) {
            FieldSpec.SubfieldContainer sc = (FieldSpec.SubfieldContainer) fld;
            ElementSpec.Subfld sfldSpec = sc.getSubfield(tag, occur);
            if (sfldSpec instanceof Subfield)
                sfld = (Subfield) sfldSpec;
        }
        return sfld;
    }

    /** @return num sflds in fld */
    public static int getSubfieldCount(VarField fld) {
        // Counts subfields of every tag by iterating a SubfieldSelector over fld.
        int n = 0;
        SubfieldSelector selector = new SubfieldSelector();
        selector.setField(fld);
        while (selector.hasNext()) {
            selector.next();
            n++;
        }
        selector.close();
        return n;
    }

    /** @return num sflds of that type in fld */
    public static int getSubfieldCount(VarField fld, char tag) {
        // Only container fields can hold subfields; any other field counts 0.
        if (fld instanceof FieldSpec.SubfieldContainer)
            return ((FieldSpec.SubfieldContainer) fld).getSubfieldCount(tag);
        return 0;
    }

    /** @return the text in the MARC info of this field */
    public static Segment getMARCInfo(VarField fld) {
        // No MARC tag element means the field has no MARC info, so null is returned.
        Element mtag = fld.getMARCTagElement();
        if (mtag == null)
            return null;
        Element ind = fld.getMARCIndicator2Element();
        int startOffs = mtag.getStartOffset();
        // The span runs from the start of the MARC tag to the end of indicator 2, or to the end of
        // the tag when there is no indicator 2 element.
        int endOffs = (ind != null ? ind.getEndOffset() : mtag.getEndOffset());
        // Leaves out the field's final character, which the edit methods here also treat as
        // outside the content because they insert at getEndOffset()-1.
        if (endOffs == fld.getEndOffset())
            endOffs--;
        Segment txt = new Segment();
        try {
            fld.getDocument().getText(startOffs, endOffs-startOffs, txt);
        } catch (BadLocationException e) {
            // A bad location also yields null, the same as a field with no MARC info.
            txt = null;
        }
        return txt;
    }

    /**
     * Matcher built only by getVarMatcher. The tag set is always checked; a non-MARC-only matcher
     * rejects MARC specs; with a MARCMatcher, only MARC specs that it accepts match; otherwise
     * MARC state is ignored.
     */
    private static class VarMatcherImpl implements FieldSpec.Var.Matcher {
        private Set m_rectypeSet;
        private charset m_tagSet;
        private boolean m_bNonMARCOnly;
        private MARCMatcher m_marcMatcher;

        public boolean matches(FieldSpec.Var spec) {
            if (!m_tagSet.contains(spec.getTag()))
                return false;
            if (m_bNonMARCOnly && spec.isMARC())
                return false;
            if (isMARC()) {
                if (!spec.isMARC())
                    return false;
                return m_marcMatcher.matches(spec);
            }
            return true;
        }

        /**
         * A null set means no record-type restriction, so every record type is reported.
         */
        public Iterator rectypes() {
            if (m_rectypeSet != null)
                return m_rectypeSet.iterator();
            return RecordType.getAllTypes().iterator();
        }

        public charset tags() {
            return m_tagSet;
        }

        public boolean isMARC() {
            return (m_marcMatcher != null);
        }
    }

    /**
     * Parses "rectypes/tags[/marcinfo]". If only X in "XY/ta" is a known record type, the result
     * covers that type and tags 't' and 'a' with no MARC restriction. A missing rectype or tag
     * token prints a message and returns null.
     */
    public static FieldSpec.Var.Matcher getVarMatcher(String s) {
        VarMatcherImpl matcher = new VarMatcherImpl();
        iiitok tokens = new iiitok(s,"/");

        String sRectypes;

        if (!tokens.hasMoreTokens())
        {
            System.err.println("FieldSpecFactory.getVarMatcher: no record types");
            return null;
        }

        sRectypes = tokens.nextToken();
        // An empty record-type token leaves the set null, which means all record types.
        if (sRectypes.length() > 0) {
            Set set = new HashSet(9);
            char c;
            int len = sRectypes.length();
            for (int i = 0; i < len; i++) {
                c = sRectypes.charAt(i);
                try {
                    // Each character is looked up as a record type; unknown letters are skipped,
                    // and if none is known the set stays null, widening the matcher to all types.
                    set.add(RecordType.getRecordType(String.valueOf(c)));
                } catch (RecordType.UnknownRecordType e) {
                    // skip it
                }
            }
            if (!set.isEmpty())
                matcher.m_rectypeSet = set;
        }

        if (!tokens.hasMoreTokens())
        {
            System.err.println("FieldSpecFactory.getVarMatcher: no field tags");
            return null;
        }

        matcher.m_tagSet = new charset(tokens.nextToken());

        // Without a third token, the matcher places no MARC restriction.
        if (!tokens.hasMoreTokens())
            return matcher;

        String sMARCInfo = tokens.nextToken();

        if (sMARCInfo.length() > 0) {
            // "0" restricts the matcher to non-MARC specs; any other non-empty text becomes a
            // MARCMatcher, and an empty token leaves MARC unrestricted.
            if (sMARCInfo.equals("0"))
                matcher.m_bNonMARCOnly = true;
            else
                matcher.m_marcMatcher = new MARCMatcher(sMARCInfo);
        }

        return matcher;
    }

    /** @return the content of the given record type/tag or null if nothing found */
    public static String getContent(WorkRec rec, char tag) {
        return getContent(rec.getDocument(), FieldSpecFactory.getVar(tag));
    }
    public static String getContent(WorkRec rec, String s) {
        return getContent(rec.getDocument(), FieldSpecFactory.getSpec(s));
    }
    public static String getContent(WorkRec rec, FieldSpec spec) {
        return getContent(rec.getDocument(), spec);
    }

    /** @return the content of the given var field or null if nothing found */
    public static String getContent(RecordDocument doc, char tag) {
        return getContent(doc, FieldSpecFactory.getVar(tag));
    }
    /** @return the content of the given field spec or null if nothing found */
    public static String getContent(RecordDocument doc, String s) {
        return getContent(doc, FieldSpecFactory.getSpec(s));
    }
    /** @return the content of the given record element or null if nothing found */
    public static String getContent(RecordDocument doc, FieldSpec spec) {
        // Only the first element the selector yields is read, and the selector is closed straight
        // after; null when nothing matches.
        FieldSelector selector = FieldSelector.getSelector(spec);
        selector.setDocument(doc);
        RecordElement elem = selector.nextElement();
        selector.close();
        return (elem != null ? elem.getContent() : null);
    }

    public static Object getData(RecordElement elem) {
        // With a formatter, returns the formatter's typed value parsed from the element text;
        // otherwise, or if the text can't be read, returns the raw content string.
        FormattedGlyphPainter.Formatter formatter = RecordConstants.getFormatter(elem);
        if (formatter != null) {
            try {
                Segment txt = new Segment();
                elem.getText(txt);
                return formatter.getData(txt);
            } catch (BadLocationException e) {
                System.err.println("FieldUtils.getData couldn't getText: "+e);
            }
        }
        return elem.getContent();
    }

    /** @return the content as painted by the element's formatter */
    public static String getFormattedContent(RecordElement e) {
        // Same fallback as getData: the raw content is used when there is no formatter or reading
        // fails.
        FormattedGlyphPainter.Formatter fmt = RecordConstants.getFormatter(e);
        if (fmt != null) {
            try {
                Segment txt = new Segment();
                e.getText(txt);
                return FormattedGlyphPainter.getFormattedContent(fmt, txt);
            } catch (BadLocationException exc) {
                System.err.println("FieldUtils.getFormattedContent couldn't getText: "+exc);
            }
        }
        return e.getContent();
    }

    public static boolean isEmpty(VarField fld) {
        // Address fields decide emptiness themselves; other fields are empty when their content
        // string has length 0.
        if (fld instanceof AddressField)
            return ((AddressField) fld).isEmpty();
        return fld.getContent().length() == 0;
    }

    public static boolean isAllowEmpty(VarField fld) {
        // For a field in a FieldDocument, the property is read from its target document. A missing
        // "allow_empty" property counts as false.
        RecordDocument doc = fld.getRecordDocument();
        if (doc instanceof FieldDocument)
            doc = ((FieldDocument) doc).getTargetDocument();
        Boolean bAllowEmpty = (Boolean) doc.getProperty("allow_empty");
        return (bAllowEmpty != null && bAllowEmpty.booleanValue());
    }

    /** sets the content of the first record element matching the spec to str */
    public static void setContent(WorkRec rec, String spec, String str) {
        setContent(rec, FieldSpecFactory.getSpec(spec), str);
    }
    public static void setContent(WorkRec rec, char tag, String str) {
        setContent(rec, FieldSpecFactory.getVar(tag), str);
    }
    public static void setContent(WorkRec rec, FieldSpec spec, String str) {
        // Only the first matching element is changed, and nothing happens when none matches. For a
        // var field the new text goes into its subfields element instead of the whole field
        // element.
        FieldSelector selector = FieldSelector.getSelector(spec);
        selector.setRecord(rec);
        RecordElement elem = selector.nextElement();
        if (elem != null) {
            if (elem instanceof VarField)
                setContent(((VarField) elem).getSubfields(), str);
            else
                setContent(elem, str);
        }
    }

    /** sets the content of the given record element to str */
    public static void setContent(RecordElement elem, String str) {
        try {
            // Replacing a var field's subfields element keeps the field's tag and MARC prefix
            // intact.
            if (elem instanceof VarField) {
                elem = ((VarField) elem).getSubfields();
            }
            elem.setText(str);
        } catch (BadLocationException e) {
            // A failed edit is printed with its stack trace and not rethrown, so callers see no
            // error.
            StringBuffer buf = new StringBuffer();
            buf.append("could not set contents of field");
            buf.append(elem);
            buf.append(": ");
            buf.append(e);
            System.err.println(buf.toString());
            e.printStackTrace();
        }
    }

    public static void setFixField(WorkRec rec, FieldSpec.Fix spec) {
        // Writes the spec's own content into the matching fixed field; no-op when the record lacks
        // that field.
        FixField ffld = getFixField(rec, spec);
        if (ffld != null)
            setContent(ffld, spec.getContent());
    }

    public static void setData(RecordElement e, Object data) {
        // Null data clears the element to the empty string. Otherwise the formatter turns the data
        // back into text, the inverse of getData, or toString is used when there is none.
        String sContent = "";
        if (data != null) {
            FormattedGlyphPainter.Formatter fmt = RecordConstants.getFormatter(e);
            sContent = (fmt != null ? fmt.getString(data) : data.toString());
        }
        setContent(e,sContent);
    }

    public static void setFieldGroupTag(VarField fld, char tag, boolean user) {
        RecordDocument doc = fld.getRecordDocument();
        // The start offset is saved before the edit because changing the tag may replace the field
        // element.
        int offs = fld.getStartOffset();
        FieldGroupTag tagElem = fld.getTagElement();
        try {
            tagElem.setTag(tag, user);
        } catch (BadLocationException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("could not set field group tag ");
            buf.append(fld);
            buf.append(": ");
            buf.append(e);
            System.err.println(buf.toString());
            e.printStackTrace();
            return;
        }
        // Looks the field up again at its old start offset and enables duplicate checking on the
        // element now there; this step is skipped when setting the tag failed.
        try {
            VarField fld2 = doc.getVarField(offs);
            if (fld2 != null)
                fld2.enableDupCheck();
        } catch (BadLocationException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("could not find new field reference ");
            buf.append(fld);
            buf.append(": ");
            buf.append(e);
            System.err.println(buf.toString());
            e.printStackTrace();
        }
    }

    public static void setMARCTag(MARCField mfld, int mtag) {
        // Builds a three-digit tag by prefixing "000" and keeping the last three characters: 45
        // gives "00045" and then "045", 1234 gives "0001234" and then "234".
        StringBuffer mtagBuf = new StringBuffer("000");
        mtagBuf.append(mtag);
        int n = mtagBuf.length() - 3;
        if (n > 0)
            mtagBuf.delete(0, n);
        MARCTag mtagElem = mfld.getMARCTagElement();
        RecordDocument doc = mtagElem.getRecordDocument();
        int offs = mtagElem.getStartOffset();
        int len = 3;
        // Trims the overwrite so it stops before the field's last character, e.g. tag start 10 and
        // field end 12 give length 1.
        if (offs + len >= mfld.getEndOffset())
            len = mfld.getEndOffset() - offs - 1;
        try {
            doc.replace(new ReplaceRequest(offs, len, mtagBuf.toString(), true));
        } catch (BadLocationException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("could not set MARC tag ");
            buf.append(mfld);
            buf.append(": ");
            buf.append(e);
            System.err.println(buf.toString());
            e.printStackTrace();
        }
    }
    public static void setMARCIndicator1(MARCField mfld, char c) {
        // Overwrites the one indicator character. When the indicator offset is the field's last
        // character, it passes length 0 so that final character is kept.
        MARCIndicator ind = mfld.getMARCIndicator1Element();
        RecordDocument doc = mfld.getRecordDocument();
        int offs = ind.getStartOffset();
        int len = 1;
        if (offs == mfld.getEndOffset() - 1) {
            len = 0;
        }
        try {
            doc.replace(new ReplaceRequest(offs, len, String.valueOf(c), true));
        } catch (BadLocationException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("could not set first MARC indicator ");
            buf.append(mfld);
            buf.append(": ");
            buf.append(e);
            System.err.println(buf.toString());
            e.printStackTrace();
        }
    }
    public static void setMARCIndicator2(MARCField mfld, char c) {
        // A second-indicator offset at or past the field end is pulled back to the field's last
        // character, and then length 0 is used there, as for indicator 1.
        MARCIndicator ind = mfld.getMARCIndicator2Element();
        RecordDocument doc = mfld.getRecordDocument();
        int offs = ind.getStartOffset();
        int len = 1;
        if (offs >= mfld.getEndOffset())
            offs = mfld.getEndOffset() - 1;
        if (offs == mfld.getEndOffset() - 1) {
            len = 0;
        }
        try {
            doc.replace(new ReplaceRequest(offs, len, String.valueOf(c), true));
        } catch (BadLocationException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("could not set second MARC indicator ");
            buf.append(mfld);
            buf.append(": ");
            buf.append(e);
            System.err.println(buf.toString());
            e.printStackTrace();
        }
    }

    public static void setSubfieldTag(Subfield sfld, char tag) {
        // Writes '|' followed by the tag into the tag element, e.g. 'b' gives "|b"; untagged
        // subfields are left alone.
        SubfieldTag tagElem = sfld.getTagElement();
        if (tagElem != null) {
            StringBuffer buf = new StringBuffer(2);
            buf.append('|');
            buf.append(tag);
            setContent(tagElem, buf.toString());
        }
    }

    /** set content on given subfield - if exists on first occurrence else create */
    public static void setSubfield(VarField fld, char cTag, String sContent) {
        setSubfield(fld, cTag, 0, sContent);
    }
    public static void setSubfield(VarField fld, char cTag, int i, String sContent) {
        // Writes only when the content differs, which avoids an edit that changes nothing. A
        // missing occurrence is appended as one new subfield at the field end, whatever i was.
        Subfield sfld = getSubfield(fld, cTag, i);
        if (sfld != null) {
            if (!sfld.getContent().equals(sContent))
                setContent(sfld, sContent);
        }
        else
            addSubfield(fld, cTag, sContent);
    }

    /** adds subfield at end of field (without regard to position) */
    public static void addSubfield(VarField fld, char cTag, String sContent) {
        addSubfield(fld, null, cTag, sContent);
    }

    /** adds subfield immediately before sfld */
    public static void addSubfield(VarField fld, Subfield sfld, char cTag, String sContent) {
        // Inserts "|" + tag + content, e.g. 'c' and "xyz" give "|cxyz", either at the start of
        // sfld's tag element or just before the field's last character when sfld is null. sContent
        // is inserted as given.
        RecordDocument doc = fld.getRecordDocument();
        int offs;
        if (sfld != null) {
            SubfieldTag tagElem = sfld.getTagElement();
            offs = tagElem.getStartOffset();
        }
        else
            offs = fld.getEndOffset() - 1;
        StringBuffer sfldBuf = new StringBuffer();
        sfldBuf.append('|');
        sfldBuf.append(cTag);
        sfldBuf.append(sContent);
        try {
            doc.insertString(offs, sfldBuf.toString(), null);
        } catch (BadLocationException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("could not add subfield '");
            buf.append(sfldBuf);
            buf.append("' to field");
            buf.append(fld);
            buf.append(": ");
            buf.append(e);
            System.err.println(buf.toString());
            e.printStackTrace();
        }
    }

    /** sets dest tag & data to that of src */
    public static void copyField(VarField src, VarField dest) {
        // Replaces dest's text between its first and last characters with src's text over the same
        // range, so the tag and data come from src. E.g. dest spanning 50 to 60 has offsets 51 to
        // 58 (length 8) replaced.
        RecordDocument srcDoc = src.getRecordDocument();
        RecordDocument destDoc = dest.getRecordDocument();
        try {
            ReplaceRequest req = new ReplaceRequest();
            req.offset = dest.getStartOffset()+1;
            int destLen = dest.getEndOffset()-1 - req.offset;
            // A range length of zero or less is not set on the request, and an empty source range
            // leaves str unset.
            if (destLen > 0)
                req.length = destLen;
            int srcOffs = src.getStartOffset()+1;
            int srcLen = src.getEndOffset()-1 - srcOffs;
            if (srcLen > 0)
                req.str = srcDoc.getText(srcOffs, srcLen);
            destDoc.replace(req);
        } catch (BadLocationException e) {
            StringBuffer buf = new StringBuffer();
            buf.append("could not copy field ");
            buf.append(src);
            buf.append("to ");
            buf.append(dest);
            buf.append(": ");
            buf.append(e);
            System.err.println(buf.toString());
            e.printStackTrace();
        }
    }

    /** Inserts a new field right after the field that precedes it in sorted order */
    public static VarField insertField(WorkRec rec, FieldSpec.Var spec) {
        return insertField(rec.getDocument(), spec);
    }

    public static VarField insertField(WorkRec rec, FieldSpec.Var spec,
                                       boolean isCheckin) {
        return insertField(rec.getDocument(), spec, isCheckin);
    }

    /**
     * Sorts the document first unless it is already sorted or the spec is system generated, so the
     * previous field from recordsorter reflects sorted order. No previous field gives offset -1,
     * which means insert at document start.
     */
    public static VarField insertField(RecordDocument doc, FieldSpec.Var spec,
                                       boolean isCheckin) {
        if (!recordsorter.isSorted(doc) && !spec.isSystemGenerated())
            doc.sortFields();
        VarField prevField = recordsorter.getPreviousField(doc, spec, isCheckin);
        int offs = (prevField != null ? prevField.getStartOffset() : -1);
        return insertField(doc, offs, spec);
    }

    public static VarField insertField(RecordDocument doc, FieldSpec.Var spec) {
        if (!recordsorter.isSorted(doc) && !spec.isSystemGenerated())
            doc.sortFields();
        VarField prevField = recordsorter.getPreviousField(doc, spec);
        int offs = (prevField != null ? prevField.getStartOffset() : -1);
        return insertField(doc, offs, spec);
    }

    public static VarField insertField(WorkRec rec, int offs, FieldSpec.Var spec) {
        return insertField(rec.getDocument(), offs, spec);
    }

    /**
     * Inserts one field after the field containing offs, or at document start for -1, and returns
     * the new element. Fixed-var fields of this record type are refused with null.
     */
    public static VarField insertField(RecordDocument doc, int offs, FieldSpec.Var spec) {
        /* fix var fields are not inserted here */
        if (RecordType.isFixVarField(spec, doc.getRecordType()))
            return null;

        int insertOffs = 0;
        // New text goes just before the last character of the previous field. If that field can't
        // be found the error is printed and offset 0 is used.
        if (offs > -1) {
            try {
                Element prevField = doc.getVarField(offs);
                insertOffs = prevField.getEndOffset()-1;
            } catch (BadLocationException e) {
                System.err.println("ERROR in insertField: "+e);
            }
        }
        // Each field is written as a newline followed by its field string.
        StringBuffer buf = new StringBuffer();
        buf.append('\n');
        buf.append(getFieldStr(spec));
        VarField fld;
        try {
            doc.insertString(insertOffs, buf.toString(), null);
            fld = null;
        } catch (BadLocationException e) {
            // Failure to insert is rethrown as IllegalArgumentException, unlike most edits here.
            throw new IllegalArgumentException("cannot insert at "+insertOffs+": "+e);
        }
        try {
            // The new field is looked up two characters past the insertion point, inside the text
            // just inserted; e.g. insertion at 40 looks at 42.
            fld = doc.getVarField(insertOffs+2);
        } catch (BadLocationException e) {
            System.err.println("ERROR in insertField: "+e);
        }
        // System-generated specs mark the new field so the flag survives on the element.
        if (fld != null && spec.isSystemGenerated()) {
            fld.setSystemGenerated();
        }
        return fld;
    }

    /** inserts a field for each tag in this comma-separated tag list */
    public static List insertFields(WorkRec rec, String sTags) {
        // Splits a comma list such as "a,b,c" and turns each token into a var spec.
        List tags = iiitok.split(sTags,",");
        List specs = new Vector(tags.size());
        for (Iterator i = tags.iterator(); i.hasNext(); )
            specs.add(FieldSpecFactory.getVar((String) i.next()));
        return insertFields(rec, specs);
    }

    public static List insertFields(WorkRec rec, List specs) {
        RecordDocument doc = rec.getDocument();
        List newFields = new Vector(specs.size());
        // Entries that are not var specs are ignored. Each insert sorts and finds its own
        // position, and the result can hold null where insertField refused a fixed-var field.
        for (Iterator i = specs.iterator(); i.hasNext(); ) {
            Object obj = i.next();
            if (obj instanceof FieldSpec.Var)
                newFields.add(insertField(doc, (FieldSpec.Var) obj));
        }
        return newFields;
    }

    /**
     * Inserts all non-fixed-var specs as one block after the field containing offs. Returns the
     * offset just past the block, e.g. insertion at 100 with 25 characters gives 125, or -1 when
     * nothing was left to insert.
     */
    public static int insertFields(RecordDocument doc, int offs, List flds) {
        StringBuffer buf = new StringBuffer();
        FieldSpec.Var spec;
        for (Iterator i = flds.iterator(); i.hasNext(); ) {
            spec = (FieldSpec.Var) i.next();
            /* fix var fields are not inserted here */
            if (RecordType.isFixVarField(spec, doc.getRecordType()))
                continue;
            buf.append('\n');
            buf.append(getFieldStr(spec));
        }
        if (buf.length() == 0)
            return -1;

        int insertOffs = 0;
        if (offs > -1) {
            try {
                Element prevField = doc.getVarField(offs);
                insertOffs = prevField.getEndOffset()-1;
            } catch (BadLocationException e) {
                System.err.println("ERROR in insertFields: "+e);
            }
        }
        try {
            doc.insertString(insertOffs, buf.toString(), null);
        } catch (BadLocationException e) {
            throw new IllegalArgumentException("cannot insert at "+insertOffs+": "+e);
        }
        return insertOffs+buf.length();
    }

    static String getFieldStr(FieldSpec.Var spec) {
        StringBuffer buf = new StringBuffer();

        // The marker character has bit 128 set for MARC specs and no occurrence bits; compare
        // getVarFieldStr, which adds the occurrence number.
        char marcOcc = '\uff00';
        if (spec.isMARC())
            marcOcc |= 128;
        buf.append(marcOcc);

        buf.append(spec.getTag());
        // MARC specs add a three-digit tag and both indicators, with '\0' indicators written as
        // spaces. E.g. tag 't', MARC 245, indicators '1' and '\0', and content "|aX" give marker +
        // "t245" + "1 " + "|aX".
        if (spec.isMARC()) {
            buf.append(getMARCTagStr(spec.getMARCTag()));
            char c = spec.getMARCIndicator1();
            buf.append(c == '\0' ? ' ' : c);
            c = spec.getMARCIndicator2();
            buf.append(c == '\0' ? ' ' : c);
        }
        buf.append(spec.getContent());
        return buf.toString();
    }

    public static void removeField(VarField fld) {
        fld.removeFromDocument();
    }

    public static void removeSubfield(Subfield sfld) {
        SubfieldTag tag = sfld.getTagElement();
        // Removes from the subfield's tag, or its own start when untagged, through its end.
        int offs = (tag != null ? tag.getStartOffset() : sfld.getStartOffset());
        int endOffs = sfld.getEndOffset();
        // The parent field's final character is kept when the subfield runs up to it.
        if (endOffs == sfld.getParentElement().getEndOffset())
            endOffs--;
        RecordDocument doc = sfld.getRecordDocument();
        try {
            doc.remove(offs, endOffs - offs);
        } catch (BadLocationException e) {
            System.err.println("could not remove subfield: "+e);
            e.printStackTrace();
        }
    }
    public static void removeSubfields(VarField fld, Subfield[] sflds) {
        // Each range covers the subfield's tag plus content, e.g. tag "|b" and content "abc" give
        // length 5 starting at the tag.
        class ContentRange {
            int offset;
            int length;
            ContentRange(Subfield sfld) {
                this.length = sfld.getContent().length();
                SubfieldTag tag = sfld.getTagElement();
                if (tag != null) {
                    this.offset = tag.getStartOffset();
                    this.length += tag.getContent().length();
                }
                else
                    this.offset = sfld.getStartOffset();
            }
        }
        // All ranges are measured before any removal, because each removal shifts later offsets.
        ContentRange[] ranges = new ContentRange[sflds.length];
        for (int i = 0; i < sflds.length; i++)
            ranges[i] = new ContentRange(sflds[i]);
        RecordDocument doc = fld.getRecordDocument();
        try {
            // Removes from last to first so earlier ranges stay valid; this holds when sflds is in
            // document order. One failed removal stops the remaining ones.
            for (int i = ranges.length - 1; i >= 0; i--) {
                doc.remove(ranges[i].offset, ranges[i].length);
            }
        } catch (BadLocationException e) {
            System.err.println("could not remove subfields: "+e);
            e.printStackTrace();
        }
    }

    public static void removeFields(WorkRec rec, char tag) {
        removeFields(rec, FieldSpecFactory.getVar(tag));
    }

    public static void removeFields(WorkRec rec, FieldSpec.Var spec) {
        removeFields(rec, FieldSelector.getVarFields(spec));
    }

    public static void removeFields(WorkRec rec, FieldSelector.VarFieldSelector selector) {
        // Removes from the last field back so the positions of earlier fields are not shifted
        // before their turn.
        List flds = selector.getVarFields(rec);
        for (int i = flds.size() - 1; i >= 0; i--) {
            removeField((VarField) flds.get(i));
        }
    }

    /**
     * Moves the source field to immediately after the given destination field,
     * or if dst==null, next to the first field with the same tag (in sorted
     * order); if the record is not sorted, nothing is done.
     *
     * @return true if succeeded or false if fails
     */
    public static boolean moveField(VarField src, VarField dst) {
        // make sure we really can do this
        RecordDocument doc = src.getRecordDocument();
        // Fields can only be moved within a single document.
        if (dst != null && dst.getRecordDocument() != doc)
            return false;

        int srcOffs = src.getStartOffset();

        // if we don't have a destination within the record, we move it in sorted order
        int dstOffs;
        if (dst != null) {
            // With an explicit destination, the field goes just before dst's final character.
            dstOffs = dst.getEndOffset()-1;
        }
        else {
            if (!recordsorter.isSorted(doc))
                return false;
            // Without a destination, the first field with the same tag is used, which may be src
            // itself, and the target is just before it, clamped at 0.
            dst = getVarField(doc, FieldSpecFactory.getVar(src.getTag()));
            dstOffs = Math.max(0, dst.getStartOffset() - 1);
        }

        try {
            doc.moveField(srcOffs, dstOffs);
            return true;
        } catch (BadLocationException e) {
            // Unlike most errors here, move failures go to standard output and return false.
            System.out.println("moveField error: " + e);
            e.printStackTrace(System.out);
            return false;
        }
    }

    public static boolean isSpecialField(RecordDocument doc, int mtag) {
        // Pads the MARC tag to three digits and asks the spfld instance for the document's MARC
        // type whether it is special for this record type.
        RecordType rectype = doc.getRecordType();
        char type = getMARCType(doc);
        return isSpecialField(rectype, type, mtag);
    }

    public static boolean isSpecialField(RecordType rectype, char type, int mtag) {
        String sMARCTag = getMARCTagStr(mtag);
        return spfld.getInstance(type).isSpecial(rectype, sMARCTag);
    }

    public static String getDefaultSpfldContent(RecordDocument doc, char type, int mtag) {
        // Gets the default content for the tag, then for MARC tag 8 with at least six characters
        // overwrites the first six with two-digit year, month and day.
        spfld sf = spfld.getInstance(type);
        String sContent = sf.getDefaultContent(type, doc.getRecordType(), getMARCTagStr(mtag));
        if (mtag == 8 && sContent.length() >= 6) {
            StringBuffer buf = new StringBuffer(sContent);
            Calendar cal = null;
            // Date lookup uses the target document when the field document has one.
            if (doc instanceof FieldDocument &&
                ((FieldDocument) doc).getTargetDocument() != null) {
                doc = ((FieldDocument) doc).getTargetDocument();
            }
            // An existing record takes its date from fixed field "83" when that parses to a
            // Calendar; a new record uses the server date. With no calendar the default is
            // returned unchanged.
            if (RecordUtils.recordExists(doc.getRecordID())) {
                FixField ffld = getFixField(doc, FieldSpecFactory.getFix("83"));
                if (ffld != null) {
                    Object data = getData(ffld);
                    if (data instanceof Calendar)
                        cal = (Calendar) data;
                }
            } else
                cal = datefield.getDateFromServer();
            if (cal != null) {
                // Year kept as two digits: 2024 gives 24, written '2','4'; 2005 gives 5, written
                // '0','5'.
                int year = cal.get(Calendar.YEAR);
                year %= 100;
                if (year < 10)
                    buf.setCharAt(0, '0');
                else {
                    String s = String.valueOf(year);
                    buf.setCharAt(0, s.charAt(0));
                }
                buf.setCharAt(1, (char) ('0'+(year % 10)));
                int month = cal.get(Calendar.MONTH)+1;
                // Month is 1 to 12, so the tens digit is '0' or '1', e.g. March gives "03" and
                // November "11".
                buf.setCharAt(2, (month < 10 ? '0' : '1'));
                buf.setCharAt(3, (char) ('0'+(month % 10)));
                // Day written the same way, e.g. 5 March 2024 gives "240305".
                int day = cal.get(Calendar.DATE);
                if (day < 10)
                    buf.setCharAt(4, '0');
                else {
                    String s = String.valueOf(day);
                    buf.setCharAt(4, s.charAt(0));
                }
                buf.setCharAt(5, (char) ('0'+(day % 10)));
                sContent = buf.toString();
            }
        }
        return sContent;
    }

    public static boolean canBeMulti(FixField ffld) {
        // A field with no entry cannot be multi.
        fixflds.Entry entry = ffld.getEntry();
        return (entry != null && fixflds.canBeMulti(entry));
    }

    public static boolean containsMulti(FixField fld) {
        // A multi field is marked by the literal content "multi".
        return fld.getContent().equals("multi");
    }

    public static boolean containsMulti(RecordDocument doc) {
        doc.getRecordID();
        // Checks the record type's location fixed field and, for ORDER records only, fixed field
        // "12" as well.
        RecordType rectype = doc.getRecordType();
        FieldSpec.Fix spec = FieldSpecFactory.getFix(Constants.getLocationFld(rectype));
        FixField fld = getFixField(doc, spec);
        if (fld != null && containsMulti(fld))
            return true;
        if (rectype == RecordType.ORDER) {
            spec = FieldSpecFactory.getFix("12");
            fld = getFixField(doc, spec);
            if (fld != null && containsMulti(fld))
                return true;
        }
        return false;
    }

    /** @return the "copies" field for the given multi fix field */
    public static FixField getCopiesField(FixField fld) {
        // PROGRAM records have no copies field, so null is returned for them.
        RecordDocument doc = fld.getRecordDocument();
        RecordType rectype = doc.getRecordType();
        if (rectype == RecordType.PROGRAM)
            return null;
        FieldSpec.Fix spec = FieldSpecFactory.getFix(fixflds.getCopiesFixnumForMulti(rectype));
        return getFixField(doc, spec);
    }

    public static boolean isCopiesFieldSuppressed(RecordElement elem) {
        // Copies are suppressed when no division is set for the copies fixnum of the record type.
        RecordDocument doc = elem.getRecordDocument();
        String sFixnum = fixflds.getCopiesFixnumForMulti(doc.getRecordType());
        return !fixflds.isDivisionSet(sFixnum);
    }

    public static MultiField getMultiField(FixField ffld) {
        // The entry's validity number, turned into a string, names the var field that holds the
        // multi data. Null is returned when validity is 0 or that field is missing or not a
        // MultiField, and an entry that can't be multi (including none) throws.
        fixflds.Entry entry = ffld.getEntry();
        if (entry != null && fixflds.canBeMulti(entry)) {
            MultiField multiFld = null;
            int validity = entry.getValidity();
            if (validity != 0) {
                RecordDocument doc = ffld.getRecordDocument();
                FieldSpec.Var spec = FieldSpecFactory.getVar(validity+"");
                VarField vfld = getVarField(doc, spec);
                if (vfld instanceof MultiField)
                    multiFld = (MultiField) vfld;
            }
            return multiFld;
        }
        throw new IllegalArgumentException("multi fields cannot be used for '"+entry+"'");
    }

    public static MultiField createMultiField(FixField ffld) {
        // Like getMultiField, but inserts the var field when it is missing and throws instead of
        // returning null when no MultiField results.
        fixflds.Entry entry = ffld.getEntry();
        if (entry != null && fixflds.canBeMulti(entry)) {
            MultiField multiFld = null;
            int validity = entry.getValidity();
            if (validity != 0) {
                RecordDocument doc = ffld.getRecordDocument();
                FieldSpec.Var spec = FieldSpecFactory.getVar(validity+"");
                VarField vfld = getVarField(doc, spec);
                if (vfld == null)
                    vfld = insertField(doc, spec);
                if (vfld instanceof MultiField)
                    multiFld = (MultiField) vfld;
            }
            if (multiFld == null)
                throw new IllegalArgumentException("couldn't create multi field for '"+entry+"'");
            return multiFld;
        }
        throw new IllegalArgumentException("multi fields cannot be used for '"+entry+"'");
    }

    public static void replaceSubphrases(VarField fld) {
        replaceSubphrases(fld, fld.getStartOffset());
    }

    /** @return the given offset, tracked across any subphrase replacements */
    public static int replaceSubphrases(VarField fld, int offs) {
        // Scans the subfield text for '%' plus an id that ends at a space, newline, control
        // character or the address delimiter. Known ids are replaced with their subphrase data,
        // and the returned offset is the given one, moved along with any replacements.
        final char PCNT = '%', SPACE = ' ', NL = '\n';
        Segment txt = new Segment();
        Position pos = null;
        try {
            /* Create a position so the offset follows the text through the
             * replacements.  Note that null is okay; that merely indicates that
             * the "restored" position is the same as the old position.
             */
            pos = fld.getDocument().createPosition(offs);
            RecordElement sflds = fld.getSubfields();
            if (sflds == null)
                return offs;
            sflds.getText(txt);
        } catch (BadLocationException e) {
            return offs;
        }
        char[] txtArray = txt.array;
        int txtOffset = txt.offset;
        int txtCount = txt.count;
        char c;
        int i,j;
        List requests = null;
        subphrases.SubphraseModel model = null;
        subphrases.Entry entry;
        String sID;
        // Address fields also end an id at their delimiter; 0 disables that check.
        char delim = (fld instanceof AddressField ? ((AddressField) fld).getDelimiter() : 0);
        for (i = 0; i < txtCount; i++) {
            c = txtArray[txtOffset+i];
            if (c == PCNT) {
                j = i+1;
                if (j > txtCount)
                    break;  /* last char in text */
                for (; j < txtCount; j++) {
                    c = txtArray[txtOffset+j];
                    if (c == SPACE || c == NL || c < NL || (delim > 0 && c == delim))
                        break;
                }
                // One space after the id belongs to the replaced span, so "see %abc rest" with '%'
                // at 4 gives sID "abc ", replacing 5 characters from subfieldStart+4 and leaving
                // "see " + data + "rest".
                if (j < txtCount && txtArray[txtOffset+j] == SPACE)
                    j++;
                sID = new String(txtArray, txtOffset+i+1, j-(i+1));
                // The subphrase model for the record type is loaded once per call, and only when a
                // '%' appears.
                if (model == null) {
                    RecordType rectype = fld.getRecordType();
                    model = subphrases.getInstance().getSubphrases(rectype);
                }
                entry = null;
                // The id is trimmed before lookup; unknown ids leave the text alone.
                if (model != null)
                    entry = model.getEntry(sID.trim());
                if (entry != null) {
                    int subfieldStart = fld.getSubfields().getStartOffset();
                    if (requests == null)
                        requests = new ArrayList();
                    // Offset is the '%' position in the document and length covers '%' plus sID.
                    requests.add(new ReplaceRequest(subfieldStart+i+1-1, sID.length()+1, entry.getData(), false));
                }
            }
        }
        if (requests != null && !requests.isEmpty()) {
            RecordDocument doc = fld.getRecordDocument();
            // Applied from last to first so offsets of earlier requests stay valid; a failed
            // replacement is printed and the rest still run.
            for (i = requests.size()-1; i >= 0; i--) {
                try {
                    doc.replace((ReplaceRequest) requests.get(i));
                } catch (BadLocationException e) {
                    System.out.println("caught exception: "+e);
                }
            }
        }
        return (pos != null ? pos.getOffset() : offs);
    }

    public static String getFixnumStr(int fixnum) {
        // Pads a one-character number to two characters: 7 gives "07", 25 stays "25".
        String sFixnum = String.valueOf(fixnum);
        int len = sFixnum.length();
        if (len > 1)
            return sFixnum;
        StringBuffer buf = new StringBuffer(2);
        buf.append('0');
        buf.append(sFixnum);
        return buf.toString();
    }
    public static String getMARCTagStr(int mtag) {
        // Left-pads to three digits: 8 gives "008", 45 gives "045"; longer values such as 1234 are
        // returned as is.
        String sMtag = String.valueOf(mtag);
        int len = sMtag.length();
        if (len == 3)
            return sMtag;
        StringBuffer buf = new StringBuffer(3);
        for (int i = len; i < 3; i++)
            buf.append('0');
        buf.append(sMtag);
        return buf.toString();
    }
    public static String getVarFieldStr(FieldSpec.Var spec) {
        StringBuffer buf = new StringBuffer();
        // The occurrence number is ORed into the marker, and MARC specs also set bit 128; the rest
        // matches getFieldStr.
        char occNum = (char) (0xFF00 | spec.getOccNumber());
        if (spec.isMARC())
            occNum |= 128;
        buf.append(occNum);
        buf.append(spec.getTag());
        if (spec.isMARC()) {
            buf.append(getMARCTagStr(spec.getMARCTag()));
            char c = spec.getMARCIndicator1();
            buf.append(c == '\0' ? ' ' : c);
            c = spec.getMARCIndicator2();
            buf.append(c == '\0' ? ' ' : c);
        }
        buf.append(spec.getContent());
        return buf.toString();
    }

    public static boolean isAmount(RecordElement elem) {
        // Amount elements are those formatted by a MoneyFormatter.
        return (RecordConstants.getFormatter(elem) instanceof MoneyFormatter);
    }

    public static char getMARCType(WorkRec rec) {
        return getMARCType(rec.getDocument());
    }

    public static char getMARCType(RecordDocument doc) {
        char type = 0;
        // The type is read from the target document when the field document has one.
        if (doc instanceof FieldDocument &&
            ((FieldDocument) doc).getTargetDocument() != null)
            doc = ((FieldDocument) doc).getTargetDocument();
        // An explicit "MARC_type" property wins, and an empty value gives a space; this path skips
        // the letter filter below.
        String sMARCType = (String) doc.getProperty("MARC_type");
        if (sMARCType != null)
            return sMARCType.length() > 0 ? sMARCType.charAt(0) : ' ';
        RecordType rectype = doc.getRecordType();
        FieldSpec.Fix fixSpec = null;
        // Only BIB and AUTHORITY records read a fixed field; any other type returns character 0.
        if (rectype == RecordType.BIB)
            fixSpec = FieldSpecFactory.getFix("107");
        else if (rectype == RecordType.AUTHORITY)
            fixSpec = FieldSpecFactory.getFix("111");
        else
            return type;
        FixField fld = getFixField(doc, fixSpec);
        type = ' ';
        if (fld != null) {
            Segment txt = new Segment();
            try {
                fld.getText(txt);
            } catch (BadLocationException e) {
            }
            if (txt.count > 0)
                type = txt.array[txt.offset];
        }
        // Only 'c', 'u', 'k' and 'r' are kept; any other first character, or a missing or empty
        // field, gives a space.
        if (type == 'c' || type == 'u' || type == 'k' || type == 'r')
            ;
        else
            type = ' ';
        return type;
    }

    public static void setMARCType(RecordDocument doc, String sMARCType) {
        // Sets the property that getMARCType checks before any fixed field.
        doc.putProperty("MARC_type", sMARCType);
    }

    /**
     * Sets the "skip article" fixed field and indicator for the title field
     * if it begins with an article
     */
    public static void updateSkipField(VarField fld) {
        /*
         * If isValidSkipField returns true, that means that conditions are as follows:
         *
         * (a)  this is the first title field of the record
         * (b)  the current document is a BIB record and not a MARC type of 'c' or 'u'
         */
        if (isValidSkipField(fld) == false)
            return;

        /*
         * if the first word is a|an|the, the skip fixed field is set from
         * indicator 2, or if that is blank, to the article value: a=2, an=3, the=4;
         * a blank skip indicator is then set to that value
         */
        String sData = fld.getContent().toLowerCase().trim();
        // Lower-casing and trimming happen first, so "The" and "the" both count.
        if (fld.isMARC()) {
            /*
             * If it's a MARC field, then the content field will start with '|a' as a subfield.
             * So strip that off before we continue checking.
             */
            if (sData.length() > 1 && sData.charAt(0) == '|' &&
                sData.charAt(1) == 'a')
                sData = sData.substring(2);
        }
        // we will only consider the first word
        int i = sData.indexOf(' ');
        // Only the first word counts, e.g. "The cat" gives "the" and a skip of 4.
        if (i > -1)
            sData = sData.substring(0,i);
        int nSkip = 0;
        if (sData.equals("a"))
            nSkip = 2;
        else if (sData.equals("an"))
            nSkip = 3;
        else if (sData.equals("the"))
            nSkip = 4;
        if (nSkip != 0) {
            // we need to update fixfld w/ appropriate skip article indicator
            RecordDocument doc = fld.getRecordDocument();
            // Fixed field "25" is written only when it differs from indicator 2. A blank indicator
            // writes the article count, e.g. "4"; otherwise the indicator character itself is
            // written.
            FixField skipFld = getFixField(doc, FieldSpecFactory.getFix("25"));
            if (skipFld != null && !String.valueOf(fld.getMARCIndicator2()).equals(skipFld.getContent())) {
                if (String.valueOf(fld.getMARCIndicator2()).trim().isEmpty()) {
                    setContent(skipFld, String.valueOf(nSkip));
                }
                else {
                    setContent(skipFld, String.valueOf(fld.getMARCIndicator2()));
                }
            }
        }
        // MARC tags 130, 630 and 730 take the count in indicator 1 and all others in indicator 2,
        // only when that indicator is blank. With no article found nSkip is 0, so a blank
        // indicator is still set to '0'.
        if (fld.isMARC()) {
            if (fld.getMARCTag() == 130 ||
                fld.getMARCTag() == 630 ||
                fld.getMARCTag() == 730) {
                if (fld.getMARCIndicator1() == ' ') {
                    setMARCIndicator1((MARCField)fld, String.valueOf(nSkip).charAt(0));
                }
            }
            else if (fld.getMARCIndicator2() == ' ') {
                setMARCIndicator2((MARCField)fld, String.valueOf(nSkip).charAt(0));
            }
        }
    }

    private static boolean isValidSkipField(VarField fld) {
        // True only for a BIB record whose MARC type is not 'c' or 'u', when fld is tagged 't' and
        // exactly one 't' field is found among the selected fields. Counting stops at the second.
        boolean result = false;
        RecordDocument doc = fld.getRecordDocument();
        if (doc.getRecordType() != RecordType.BIB)
            return result;
        if (fld.getTag() != 't' || getMARCType(doc) == 'c' || getMARCType(doc) == 'u')
            return result;

        FieldSelector titleFlds = FieldSelector.getVarFields(fld);
        titleFlds.setDocument(doc);
        int i = 0;
        while (titleFlds.hasNext()) {
            VarField f = (VarField)titleFlds.next();
            if (f.getTag() != 't')
                continue;
            i++;
            if (i == 1)
                result = true;
            if (i > 1) {
                result = false;
                break;
            }
        }
        titleFlds.close();
        return result;
    }



    // ------------------------------------------------------------------
    // Utilities for printing
    // ------------------------------------------------------------------

    /** copies contents of this doc into field pairs at end of given vector */
    public static void addPrintDataFromDoc(List prtData, WorkRec rec) {
        // A centered title line comes first, then the document's field rows.
        milprinter.addCenteredLine(rec.getTitle(), prtData);
        addPrintDataFromDoc(prtData, rec.getDocument());
    }

    /**
     * Appends rows to prtData. Fixed fields are grouped three label/content pairs per row, so six
     * strings per row. Each var field then gets its own row of tag or label, MARC tag and
     * indicators when MARC, and content.
     */
    public static void addPrintDataFromDoc(List prtData, PlainRecordDocument doc) {
        int lineCount = 0;
        VarField field;
        FixField element;

        Vector lineData = new Vector();

        FieldSelector.FixFieldSelector fixSelector = FieldSelector.getFixFields();
        fixSelector.setRoot((RecordRootElement) doc.getDefaultRootElement());
        while (fixSelector.hasNext()) {
            element = (FixField) fixSelector.next();
            if (element != null) {
                char tag = element.getEntry().getTag();
                // The '!' field and fixed fields not marked displayable are left out of the print.
                if (tag == '!')
                    continue;
                if (!fixflds.canDisplay(element.getFixnumStr()))
                    continue;

                lineData.add(element.getLabel());
                String content = getFormattedContent(element);
                // For code-list fields the printed text is code, description or both, per the
                // visibility flags, and replaces the content only when a description is found.
                if (content != null && content.length() > 0 &&
                    element.getValidator() instanceof PopModelValidator) {
                    String code = "";
                    if (FixCodeField.isCodeVisible())
                        code = content;
                    String desc = null;
                    if (FixCodeField.isDescriptionVisible()) {
                        PopModelValidator v = (PopModelValidator)element.getValidator();
                        PopModel model = v.getModel();
                        desc = model.getDescription(content);
                        if (desc == null) {
                            // For fixnum 285, content shorter than five characters is retried with
                            // trailing spaces padded to five, e.g. "ab" becomes "ab   ".
                            if (element.getFixnum() == 285 && content.length() < 5) {
                                String paddedLoc = String.format("%-5s", content);
                                desc = model.getDescription(paddedLoc);
                            }
                        }
                    }
                    if (desc != null && (!code.isEmpty() || !desc.isEmpty())) {
                        content = code + desc;
                    }
                }
                else if ((fixflds.getType(element.getFixnumStr()) == 'd' || fixflds.getType(element.getFixnumStr()) == 't' ||
                          fixflds.getType(element.getFixnumStr()) == 'h' ) && content.indexOf('*') > -1) {
                    // For fixed-field types 'd', 't' and 'h', asterisks print as spaces.
                    content = content.replaceAll("[\\*]", " ");
                }
                lineData.add(content);

                // lineCount counts pairs already in the row; the third pair sends the row out and
                // starts a new one.
                if (lineCount == 2) {
                    lineCount = 0;
                    prtData.add(lineData);
                    lineData = new Vector();
                } else
                    lineCount++;
            }
        }
        // A partial last row is padded with blank pairs up to three, e.g. four fixed fields give
        // one full row and one row with one real and two blank pairs.
        if (lineCount > 0) {
            while (lineCount < 3) {
                lineData.add(" ");
                lineData.add(" ");
                lineCount++;
            }
            prtData.add(lineData);
            lineData = new Vector();
        }
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields("-^");
        selector.setRoot((RecordRootElement) doc.getDefaultRootElement());
        while (selector.hasNext()) {
            field = (VarField) selector.next();
            if (field != null) {
                Element parent = field.getParentElement();
                // Fields inside a group the user cannot view are not printed.
                if (parent instanceof FieldGroup && !((FieldGroup) parent).canView())
                    continue;

                String content;
                FieldGroupTag tagElement = field.getTagElement();
                boolean showLabel = false;
                RecordConstants.FieldGroupDisplayType type = RecordConstants.getFieldGroupDisplay(tagElement);
                // The group label replaces the tag only when the group asks to show labels and the
                // tag is not a letter.
                if (type == RecordConstants.ShowFieldGroupLabel && !Character.isLetter(field.getTag())) {
                    showLabel = true;
                }
                if (showLabel)
                    lineData.add(field.getLabel());
                else {
                    lineData.add(field.getTag()+"");
                }
                if (field.isMARC()) {
                    // MARC tag printed as three digits, e.g. 20 gives "020", followed by each
                    // indicator.
                    lineData.add(String.format("%03d", field.getMARCTag()));
                    lineData.add(String.format("%c", field.getMARCIndicator1()));
                    lineData.add(String.format("%c", field.getMARCIndicator2()));
                }
                // Leader children that have a formatter print as that formatter's echo character
                // repeated to the same length, so their values are masked.
                if (field instanceof LeaderField) {
                    StringBuffer formattedContent = new StringBuffer();
                    for (Enumeration<RecordElement> children = field.getSubfields().children(); children.hasMoreElements();) {
                        RecordElement e = children.nextElement();
                        String childContent = getFormattedContent(e);
                        FormattedGlyphPainter.Formatter formatter = RecordConstants.getFormatter(e);
                        if (formatter != null) {
                            int numChars = childContent.length();
                            char[] chars = new char[numChars];
                            Arrays.fill(chars, formatter.getEchoCharacter());
                            childContent = new String(chars);
                        }
                        formattedContent.append(childContent);
                    }
                    content = formattedContent.toString();
                }
                else if (field instanceof MultiField) {
                    StringBuilder formattedContent = new StringBuilder();
                    for (Enumeration<RecordElement> children = field.getSubfields().children(); children.hasMoreElements();) {
                        RecordElement e = children.nextElement();
                        String childContent = getFormattedContent(e);
                        // don't include copies in the multi field print
                        if (! (e instanceof MultiField.Copies)) {
                            formattedContent.append(childContent);
                        }
                    }
                    content = formattedContent.toString();
                }
                else {
                    content = getFormattedContent(field);
                }
                lineData.add(content);
                prtData.add(lineData);
                lineData = new Vector();
            }
        }
    } 
}
