/*
 * Turns record fields into the plain text shown to users. clean(VarField) dispatches by kind:
 * multi-code fields become a list of codes with optional copy counts, tag 'x' fields of order
 * records become currency strings, invoice subfield fields yield selected subfields, paid fields
 * lose their label, and MARC fields become selected subfields joined by spaces, optionally wrapped
 * in Unicode bidi embedding marks. A separate clean overload filters subfields by tag, trims and
 * truncates to a length limit. The remaining helpers strip carriage returns and pick a field's
 * text direction from its subfields; no state is kept between calls.
 */
package com.taltalix;

import com.taltalix.acq.invoice.InvRecLine;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.connect.moneyfmt;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.MultiField;
import com.taltalix.text.PaidField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldContainerField;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;
import com.taltalix.util.charset;

/**
 * This class cleans off the MARC fields etc for display.  It picks the relevant subfields and
 * adds separations between subfields.
 */
public class flddisp {
    public static String LINE_SEPARATOR = "\n";

    /**
     * The length-limited clean skips subfields whose tag falls outside these ranges.
     */
    private static final charset ALL_SUBFIELDS = new charset("a-z0-9A-Z");

    /**
     * Package-private; every member is static, so no instance is needed.
     */
    flddisp() {
    }

    private static String getSubfieldContent(SubfieldContainerField fld, char tag) {
        // Reads the subfield at index 0 for the tag and turns a missing subfield into an empty
        // string, so callers can concatenate without null checks.
        ElementSpec.Subfld subfld = fld.getSubfield(tag, 0);
        if (subfld == null) {
            return "";
        }
        return subfld.getContent();
    }

    public static String cleanInvoiceSubflds(SubfieldContainerField fld) {
        // Tag 'f' shows subfield 'c', tag 'u' shows 't', tag 'l' shows order number and title
        // separated by one space, and other tags show the whole content. A missing subfield adds
        // an empty string, so an 'l' field without a title ends in a space.
        switch (fld.getTag()) {
            case 'f':
                return getSubfieldContent(fld,'c');

            case 'l':
                return getSubfieldContent(fld,InvRecLine.ORDER_NUMBER_SUBFLD)+
                       ' '+
                       getSubfieldContent(fld,InvRecLine.TITLE_SUBFLD);

            case 'u':
                return getSubfieldContent(fld,'t');

            default:
                return fld.getContent();
        }
    }

    public static String clean(VarField fld) {
        if (fld instanceof MultiField) {
            RecordDocument doc = fld.getRecordDocument();
            RecordType rectype = doc.getRecordType();
            // Copies are hidden only for tag '1' multi fields in BIB or PROGRAM records; every
            // other multi field shows them.
            boolean showCopies = (fld.getTag() != '1' ||
                                  (rectype != RecordType.BIB && rectype != RecordType.PROGRAM));
            return cleanMulti((MultiField)fld,showCopies);
        }
        else if (fld.getTag() == 'x') {
            RecordDocument doc = fld.getRecordDocument();
            RecordID recID = doc.getRecordID();
            if (recID.getRecordType() == RecordType.ORDER) {
                return cleanForcur(fld);
            }
        }

        // The invoice test comes before the PaidField and MARCField tests, so an invoice field
        // holding subfields uses the invoice rules even if it is also one of those kinds.
        if (fld.getRecordType() == RecordType.INVOICE &&
            fld instanceof SubfieldContainerField) {
            return cleanInvoiceSubflds((SubfieldContainerField)fld);
        }
        else if (fld instanceof PaidField) {
            return clean((PaidField)fld);
        }
        else if (fld instanceof MARCField) {
            return clean((MARCField)fld);
        }
        else {
            return fld.getContent();
        }
    }

    public static String clean(MARCField fld) {
        return cleanMARC(fld,null);
    }

    /**
     * Cleans up a MARCField and also adds implicit directionality markup to
     * the text.
     *
     * @param isLTR the directionality used to mark up segments of text for
     *        proper display.  LRE or RLE and PDF characters are added around
     *        parens, brackets and quotes so that the text is handled properly
     *        by the bidi algorithm.
     */
    public static String cleanMARCWithBidi(MARCField fld,
                                           boolean isLTR) {
        // Boxing the flag lets cleanMARC use null to mean no directionality markup.
        return cleanMARC(fld,new Boolean(isLTR));
    }

    /**
     * Cleans up a MARCField; if isLTR is null, no directionality markup is
     * performed.
     */
    public static String cleanMARC(MARCField fld,
                                   Boolean isLTR) {
        // Special fields and fields with MARC tag 0 are returned raw, without subfield selection.
        if (fld.isSpecial() || fld.getMARCTag() == 0) {
            return fld.getContent();
        }

        StringBuffer buf = new StringBuffer();
        StringBuffer sfldBuf = new StringBuffer();
        SubfieldSelector selector;
        Subfield sfld;

        // The selector, built from the spec "-68" and bound to the field, yields the subfields to
        // show; they are joined by single spaces, and close is called once the loop ends.
        selector = new SubfieldSelector("-68");
        selector.setField(fld);
        while (selector.hasNext()) {
            sfld = (Subfield)selector.next();
            if (buf.length() > 0) {
                buf.append(' ');
            }

            if (isLTR != null) {
                // The shared buffer is reset for each subfield before markup is inserted.
                sfldBuf.setLength(0);
                sfldBuf.append(sfld.getContent());
                int embedded = 0;
                int i = 0;
                boolean inQuote = false;
                char c;
                // The length grows as marks are inserted, so the loop re-reads it each pass, and
                // each insertion is followed by an extra i++ so the scan steps past both the mark
                // and the character it wraps. With LTR on "a(b)": at index 1 an LRE goes before
                // '(', the scan resumes at 'b', and at ')' a PDF goes after it, giving a, LRE, (,
                // b, ), PDF.
                while (i < sfldBuf.length()) {
                    c = sfldBuf.charAt(i);
                    switch (c) {
                        case '\"':
                            // Quotes alternate: an opening quote gets an embedding mark before it
                            // and a closing quote gets a PDF after it.
                            if (inQuote) {
                                sfldBuf.insert(i+1,'\u202c'); // PDF
                                                              // (end of
                                                              // override)
                            }
                            else {
                                sfldBuf.insert(i,
                                               isLTR.booleanValue()
                                               ? '\u202a' // LRE
                                                          // (left-to-right
                                                          // embedding)
                                               : '\u202b' // RLE
                                                          // (right-to-left
                                                          // embedding)
                                              );
                            }
                            i++;
                            inQuote = !inQuote;
                            break;

                        case '(':
                        case '[':
                            sfldBuf.insert(i,
                                           isLTR.booleanValue()
                                           ? '\u202a' // LRE
                                                      // (left-to-right
                                                      // embedding)
                                           : '\u202b' // RLE
                                                      // (right-to-left
                                                      // embedding)
                                          );
                            i++;
                            // Counts open brackets of either kind not yet closed; it goes negative
                            // when closers outnumber openers.
                            embedded++;
                            break;

                        case ')':
                        case ']':
                            sfldBuf.insert(i+1,'\u202c'); // PDF
                                                          // (end of
                                                          // override)
                            i++;
                            embedded--;
                            break;
                    }
                    i++;
                }

                // Unbalanced text is closed at the end of the subfield: one PDF for an open quote
                // and one per bracket still open; a negative count adds none.
                if (inQuote) {
                    sfldBuf.append('\u202c'); // PDF
                }                             // (end of
                                              // override)
                for (i=embedded; i > 0; i--) {
                    sfldBuf.append('\u202c'); // PDF
                }                             // (end of
                                              // override)
                buf.append(sfldBuf);
            }
            else {
                buf.append(sfld.getContent());
            }
        }
        selector.close();

        return buf.toString();
    }

    public static String clean(PaidField pfld) {
        // Drops everything up to and including the first ": ", so "Paid: 12.00" becomes "12.00";
        // text without that separator is returned unchanged.
        String s = pfld.getPresentation();
        int index;
        if ((index = s.indexOf(": ")) > -1) {
            s = s.substring(index+2);
        }
        return s;
    }

    private static String cleanMulti(MultiField fld,
                                     boolean showCopies) {
        boolean hasPercentData = (fld.getContent().indexOf('%') > -1);
        StringBuffer buf = new StringBuffer();
        // Codes are joined by ", ", each followed by its copies string in parentheses when
        // showCopies is set, e.g. "a(2), b(1)" or "a, b"; a field with no codes gives an empty
        // string.
        int cnt = fld.getCodeCount();
        for (int i=0; i < cnt; i++) {
            if (buf.length() > 0) {
                buf.append(", ");
            }

            // add in code
            buf.append(fld.getCode(i));

            if (showCopies) {
                buf.append('(');
                buf.append(fld.getCopiesStr(i));
                buf.append(')');
            }
        }

        return buf.toString();
    }

    public static String clean(VarField fld, charset sfldTags, int maxlen) {
        StringBuffer buf=null;

        // we don't want <ind1><ind2> showing up before the subfields, so we
        // directly assign the content for all MARC fields whose tags are 00-09
        if ( fld.isMARC() && fld.getMARCTag() < 10 ) {
            // Control fields are cut to maxlen characters without any subfield filtering.
            buf = new StringBuffer(fld.getContent());
            if (buf.length() > maxlen) {
                buf.setLength(maxlen);
            }
            return buf.toString();
        }

        // maxlen must not be negative, since it becomes the buffer's initial capacity.
        buf = new StringBuffer(maxlen);
        SubfieldSelector selector = new SubfieldSelector();
        selector.setField(fld);
        Subfield sfld;
        while (selector.hasNext()) {
            sfld = (Subfield)selector.next();
            // Empty subfields are skipped, and when sfldTags is non-null only its tags are kept;
            // null keeps every tag.
            if (sfld.getContent().length() == 0 ||
                (sfldTags != null &&
                 !sfldTags.contains(sfld.getTag()))) {
                continue;
            }

            // skip subfields whose tags are not alphanumeric
            if (!ALL_SUBFIELDS.contains(sfld.getTag())) {
                continue;
            }

            // Kept subfields are separated by single spaces.
            if (buf.length() > 0) {
                buf.append(' ');
            }
            buf.append(sfld.getContent());
        }

        // remove trailing slashes for titles
        int buflen = buf.length();
        // Title fields ('t') lose trailing slashes and spaces together, so "Gone with the wind /"
        // becomes "Gone with the wind"; other fields lose only trailing spaces.
        if (fld.getTag() == 't') {
            while (buflen > 0 &&
                   (buf.charAt(buflen-1) == '/' ||
                    buf.charAt(buflen-1) == ' ')) {
                buf.deleteCharAt(--buflen);
            }
        }
        else {
            while (buflen > 0 && buf.charAt(buflen-1) == ' ') {
                buf.deleteCharAt(--buflen);
            }
        }

        // Truncation comes after trimming, so a cut landing just after a space leaves that space
        // at the end.
        if (buf.length() > maxlen) {
            buf.setLength(maxlen);
        }
        return buf.toString();
    }

    /**
     * This function cleans up a "Foreign Amount and Currency" varfield,
     * which uses a currency "Code".
     */
    private static String cleanForcur(VarField oVarfldModel) {
        // Returns null for a null field or content, and the raw content when forcurinfo cannot
        // extract the code or the amount.
        if (oVarfldModel == null) {
            return null;
        }

        String sContent = oVarfldModel.getContent();
        if (sContent == null) {
            return null;
        }

        // get the parts that are of concern to us.
        //  amount and the currency "code"
        String sCode    = forcurinfo.getCodeFromForCurVarFld(sContent);
        String sAmount  = forcurinfo.getAmountFromForCurVarFld(sContent);

        if (sCode == null || sAmount == null) return sContent;

        // get the symbol for this code
        String sSymbol = null;
        // With no money format for the code, the symbol stays null.
        moneyfmt oMoneyFmt = forcurinfo.getForcurMoneyFormat(sCode);

        if (oMoneyFmt != null) {
            sSymbol = oMoneyFmt.getSymbol();
        }

        // if the symbol is the same as the code then
        //  no need to show the code
        if ( sSymbol != null && sSymbol.trim().equalsIgnoreCase(sCode.trim()) ) {
            // The code is dropped when it equals the symbol, ignoring case and surrounding
            // whitespace, so it is not shown twice.
            sCode = null;
        }

        // Output is code, a space, symbol, then the amount with no gap: code CAD with symbol $ and
        // amount 10.00 gives "CAD $10.00", a code equal to its symbol leaves just the symbol
        // before the amount, and a code with no money format gives "CAD10.00".
        StringBuffer oStringBuffer = new StringBuffer();
        if ( sCode != null ) {
            oStringBuffer.append(sCode.trim());
            if ( sSymbol != null ) {
                oStringBuffer.append(' ');
            }
        }

        if ( sSymbol != null ) {
            oStringBuffer.append(sSymbol.trim());
        }

        oStringBuffer.append(sAmount);

        return oStringBuffer.toString();
    }

    public static String stripCarriageReturns(String s) {
        // Returns null for null, and the same string when it has no carriage return, so no copy is
        // made.
        if (s == null) {
            return null;
        }
        else if (s.indexOf('\r') == -1) {
            return s;
        }
        else {
            StringBuffer buf = new StringBuffer(s);
            // Scans from the end so each deletion shifts only characters already checked.
            for (int i=buf.length()-1; i >= 0; i--) {
                if (buf.charAt(i) == '\r') {
                    buf.deleteCharAt(i);
                }
            }
            return buf.toString();
        }
    }

    /**
     * Determines the directionality of a MARC field from its subfields.
     */
    public static boolean fieldIsLTR(MARCField mfld,
                                     char marctype,
                                     boolean dflt) {
        boolean isLTR = dflt;
        Subfield sfld;

        // For marctype 'c' or 'u', LTR means subfield '7' is exactly "fa" or "ha". Otherwise it
        // means subfield '6' does not end in "r". If the subfield is missing, dflt is returned.
        switch (marctype) {
            case 'c':
            case 'u':
                sfld = FieldUtils.getSubfield(mfld,'7');
                if (sfld != null) {
                    String s = sfld.getContent();
                    // The comparison is exact and case-sensitive, so "FA" gives false.
                    isLTR = s.equals("fa") || s.equals("ha");
                }
                break;

            default:
                sfld = FieldUtils.getSubfield(mfld,'6');
                if (sfld != null) {
                    String s = sfld.getContent();
                    // An empty subfield '6' does not end in "r", so it counts as left-to-right.
                    isLTR = !s.endsWith("r");
                }
                break;
        }

        return isLTR;
    }
}
