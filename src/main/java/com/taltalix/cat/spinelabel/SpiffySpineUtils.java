/*
 * Static helpers that find a call number and other label text in item, holdings, bib and check-in
 * records, split it into label parts, and send lists of label rows to the print-template subsystem
 * for printing or preview. The call-number lookup tries the item first, then a holdings record
 * when the "has_mono_holdings" option is on, then the given bib, then the item's other linked
 * bibs. The splitting methods then cut the result into an alpha prefix, leading digits, a decimal
 * part and a remainder. Some values are cached in static fields: the mono-holdings flag, the
 * account name, and whether spine labels use print templates, which resetUseSpiffyCache clears.
 * Printing turns SpiffySpineLabel rows, optionally preceded by blank rows, into a DataSource and
 * passes it either to PrintTemplatesGuiUtils.print or to the first template of the selected family
 * for preview.
 */
package com.taltalix.cat.spinelabel;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.core.PopModel;
import com.taltalix.fixcodes;
import com.taltalix.flddisp;
import com.taltalix.milcatprotocol;
import com.taltalix.milmsgbox;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.OutputTemplateViewerFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.statusbar;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;
import com.taltalix.util.charset;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * This class provides utility methods for retrieving spine label field values
 * and for printing spine labels using Spiffy.
 */
public abstract class SpiffySpineUtils {
    /**
     * Each of these patterns matches a single ASCII character. The splitting methods compile them
     * and use find() to locate the first digit, non-digit or letter.
     */
    public static final String NUMERIC_PATTERN = "[0-9]";
    public static final String NON_NUMERIC_PATTERN = "[^0-9]";
    public static final String ALPHA_PATTERN = "[a-zA-Z]";
    public static final String DECIMAL_POINT = ".";

    /**
     * Platform line separator, falling back to "\n". Runs of blanks are replaced with it so that
     * each word prints on its own label line.
     */
    public static final String NEW_LINE = System.getProperty(
            "line.separator", "\n");
    /**
     * Matches a run of one or more space characters. Tabs and other whitespace are not matched.
     */
    public static final String ONE_OR_MORE_BLANKS = "[ ][ ]*";

    /**
     * Caches the account name after the first successful lookup. While it holds null, every
     * getAcctname call repeats the lookup.
     */
    private static String library_name;
	/**
	 * Stays null until the first getCallNumber call reads the option. The value is then kept for
	 * the life of the class.
	 */
	private static Boolean HAS_MONO_HOLDINGS = null;
    /**
     * Only meaningful while b_checkedSpiffyForSpine is true.
     */
    private static Boolean b_useSpiffyForSpine = false;
    /**
     * Cleared by resetUseSpiffyCache, which makes the next usesSpiffySpine call evaluate again.
     */
    private static Boolean b_checkedSpiffyForSpine = false;
    /**
     * Shared string helper, used here to format the warning messages in the print and preview
     * dialogs.
     */
    private static milstring m_String = milstring.getInstance();

    /**
     * Find the call number from the given item, or from its linked holdings
     * record (for mono-holdings clients), or from its bib.
     * 
     * @param iRec
     * @param bRec
     * @return call number from item, or linked holdings record's call number,
     *         or linked bib's call number
     */
    public static String getCallNumber(ItemRecord iRec, BibRecord bRec) {
        // First, try the item's call number.
        String callN = getCallNumber(iRec);
        // A call number made only of blanks still counts as found and comes back as an empty
        // string after trim.
        if (callN != null && callN.length() > 0) {
            return callN.trim(); // found it.
        }

        /*
         * If we did not find a call number in the item, and this is a mono-
         * holdings client, get the call number from the primary holdings
         * record's call number.
         */
    	if(HAS_MONO_HOLDINGS == null) {
    		// Read lazily once, with false as the default. It is never re-read afterwards, even by
    		// resetUseSpiffyCache.
    		HAS_MONO_HOLDINGS = EOFactory.getEOBoolean("has_mono_holdings",false);
		}
    	if(HAS_MONO_HOLDINGS) {
            // bRec must be non-null here because its ID is dereferenced. The holdings lookup is
            // tied to the item and that bib.
            RecordID primary_hId = LinkUtils.getHoldings(iRec,bRec.getRecordID());
            if (primary_hId != null) {
                // We found the holdings record.  Now get its call number.
				Record rec = RecordManager.Utils.openRead(new Object(), primary_hId);
                // The private getCallNumber(Record) returns null for a null record, so a failed
                // open simply falls through to the bib.
                callN = getCallNumber(rec);
                if (callN != null && callN.length() > 0) {
                    return callN.trim(); // found it.
                }
            }
        }

        /*
         * If we still not find a call number, try the item's link bib's call
         * number.
         */
        callN = getCallNumber(bRec);
        // The given bib's own call field is checked before any other linked bib is opened.
        if (callN != null && callN.length() > 0) {
            return callN.trim(); // found it.
        }

        /*
         * If we still not find a call number, look through all the item's
         * linked bibs (if any) to find a call number.
         */
        RecordLink bibLinks[] = LinkUtils.getLinksOfType(iRec, RecordType.BIB);
        // Walks every bib link on the item. The bib already tried above is skipped by the ID
        // comparison below.
        for (int i = 0; i < bibLinks.length; i++) {
            RecordLink link = bibLinks[i];
            RecordID bId = link.getRecordID();
            if (bId == null || !bId.equals(bRec.getRecordID())) {
                /*
                 * If this is a mono-holdings client, look first for a
                 * holdings record call number.
                 */
                if(HAS_MONO_HOLDINGS) {
                    // For each other bib, the holdings call number is preferred over that bib's
                    // own call number, the same order used for the primary bib.
                    RecordID hId = LinkUtils.getHoldings(iRec,bId);
                    if (hId != null) {
                        // We found a holdings record.  Now get its call number.
                    	Record rec = RecordManager.Utils.openRead(new Object(), hId);
                        callN = getCallNumber(rec);
                        if (callN != null && callN.length() > 0) {
                            return callN.trim(); // found it.
                        }
                    }
                }

                // Now look for a bib record call number.
            	Record rec = RecordManager.Utils.openRead(new Object(), bId);
                callN = getCallNumber(rec);
                if (callN != null && callN.length() > 0) {
                    return callN.trim(); // found it.
                }
            }
        }

        // No call number found.
        return (callN == null) ? null : callN.trim();

    }

    /**
     * Unlike getCallNumber, this only falls back from the item's call field to the bib's call
     * field. It never consults holdings or other linked bibs.
     */
    public static VarField getCallVarFld(ItemRecord iRec, BibRecord bRec) {
        VarField callFld = getCallFld(iRec);
        return (callFld == null) ? getCallFld(bRec) : callFld;
    }

    /**
     * Returns the leading letters of the call number. For example, "QA 76.73 .J38" gives
     * startAlpha 0, startNumeric 3 and sCallNum "QA ", which trims to "QA".
     */
    public static String getCallAlphaStart(String callNumber) {
        if (callNumber == null) {
            return null;
        }

        int startAlpha = -1;
        int startNumeric = -1;
        int endAlpha = -1;

        Pattern pattern = Pattern.compile(ALPHA_PATTERN);
        Matcher matcher = pattern.matcher(callNumber);

        if (matcher.find()) {
            startAlpha = matcher.start();
        }
        if (startAlpha < 0) {
            return null;
        }

        pattern = Pattern.compile(NUMERIC_PATTERN);
        matcher = pattern.matcher(callNumber);

        if (matcher.find()) {
            startNumeric = matcher.start();
        }
        // Returns null when a digit comes before the first letter, and also when there is no digit
        // at all, because startNumeric then stays -1.
        if (startNumeric < startAlpha) {
            return null;
        }

        String sCallNum = new String();

        if ((startAlpha > -1) && (startNumeric > -1)) {
            sCallNum = callNumber.substring(startAlpha, startNumeric);

        } else {
            sCallNum = callNumber.substring(startAlpha);

        }
        // Cuts at the first character that is neither a letter nor whitespace. For example,
        // sCallNum "AB-C " gives endAlpha 2, so the result is "AB".
        for (int i = 0; i < sCallNum.length(); i++) {
            if (!(Character.isLetter(sCallNum.charAt(i)))
                    && !(Character.isWhitespace(sCallNum.charAt(i)))) {
                endAlpha = i;
                break;
            }
        }

        if (endAlpha > -1) {
            return sCallNum.substring(0, endAlpha).trim();
        } else {
            return sCallNum.trim();
        }
    }

    /**
     * Returns the first run of digits before the first '.'. For example, "QA 76.73 .J38" has
     * befDec "QA 76", start 3 and no non-digit after it, so the result is "76".
     */
    public static String getCallNumericStart(String callNumber) {
        if (callNumber == null) {
            return null;
        }

        String befDec = getTextBeforeDecimal(callNumber);
        // getTextBeforeDecimal returns null when the only '.' is the last character, as in
        // "QA76.", so no number is returned in that case.
        if (befDec == null) {
            return null;
        }

        Pattern pattern = Pattern.compile(NUMERIC_PATTERN);
        Matcher matcher = pattern.matcher(befDec);

        int start = -1;
        int end = -1;

        if (matcher.find()) {
            start = matcher.start();
        }

        pattern = Pattern.compile(NON_NUMERIC_PATTERN);

        matcher = pattern.matcher(befDec);

        if (start > -1) {
            // find(start) resets the matcher and searches from the first digit, so the run ends at
            // the next non-digit. For example, "QA76B" gives "76".
            if (matcher.find(start)) {
                end = matcher.start();
            }
            if (end == -1) {
                return befDec.substring(start).trim();
            }

            return befDec.substring(start, end).trim();

        } else {
            return null;
        }

    }

    /**
     * Returns the digits right after the first '.', with the dot restored. For example, "QA 76.73
     * .J38" has aftDec "73 .J38", start 0 and end 2, so the result is ".73".
     */
    public static String getCallNumericAfterDec(String callNumber) {
        if (callNumber == null) {
            return null;
        }

        // This check is needed because getTextAfterDecimal returns the whole string when there is
        // no '.'.
        if (callNumber.indexOf('.') == -1) {
            return null;
        }

        String aftDec = getTextAfterDecimal(callNumber);
        if (aftDec == null) {
            return null;
        }

        Pattern pattern = Pattern.compile(NUMERIC_PATTERN);
        Matcher matcher = pattern.matcher(aftDec);

        int start = -1;
        int end = -1;

        if (matcher.find()) {
            start = matcher.start();
            // The digits must start immediately after the dot. For example, "QA76.J38" has aftDec
            // "J38" with the first digit at 1, so the result is null.
            if (start != 0) {
                return null;
            }

        }

        pattern = Pattern.compile(NON_NUMERIC_PATTERN);

        matcher = pattern.matcher(aftDec);

        if (start > -1) {
            if (matcher.find(start)) {
                end = matcher.start();
            }
            if (end == -1) {
                return DECIMAL_POINT + aftDec.substring(start).trim();
            }

            return DECIMAL_POINT + aftDec.substring(start, end).trim();

        } else {
            return null;
        }

    }

    /**
     * Splits a call number into five strings: the letters and whitespace of the prefix; the class
     * digits; the decimal part starting with '.'; the remainder, trimmed, with blank runs turned
     * into line breaks; and the raw remainder. For example, "QA 76.73 .J38" gives {"QA ", "76",
     * ".73 ", "J38", "J38"}. The first three parts are not trimmed.
     */
    public static String[] separateCallNumberField(String callNumber) {

        boolean bFirstDone = false;
        boolean bSecondDone = false;

        int nEndOfEl1 = -1;
        int nEndOfEl2 = -1;

        String sElement1 = new String();
        String sElement2 = new String();
        String sElement3 = new String();
        String sElement4 = new String();
        String sElement6 = new String();

        // Null or empty input gives five empty strings, never null.
        if (callNumber == null || callNumber.length() < 1) {
            return new String[] { sElement1, sElement2, sElement3, sElement4,
                    sElement6 };
        }

        // The loop moves through three phases: the prefix letters until bFirstDone, then the
        // digits until bSecondDone, then a single decision on the character that ended the digits.
        // Every path in the last phase breaks out of the loop.
        for (int i = 0; i < callNumber.length(); i++) {
            if (!bFirstDone) {
                if (Character.isLetter(callNumber.charAt(i))) {
                    sElement1 = sElement1 + callNumber.charAt(i);
                    continue;
                } else if (Character.isDigit(callNumber.charAt(i))) {
                    nEndOfEl1 = i;
                    bFirstDone = true;
                } else if (Character.isWhitespace(callNumber.charAt(i))) {

                    sElement1 = sElement1 + callNumber.charAt(i);
                    while (Character.isWhitespace(callNumber.charAt(i))) {
                        i++;
                    }
                    // Whitespace followed by a non-digit means the prefix has no class number
                    // after it. For example, "REF QA 76" gives element1 "REF " and element4 "QA" +
                    // NEW_LINE + "76".
                    if (!Character.isDigit(callNumber.charAt(i))) {
                        String tmp = callNumber.substring(i);
                        if (tmp != null) {
                            tmp = tmp.trim();
                        }

                        sElement4 = tmp.replaceAll(ONE_OR_MORE_BLANKS, NEW_LINE);
                        sElement6 = callNumber.substring(i);
                        break;
                    } else {
                        nEndOfEl1 = i;
                        bFirstDone = true;
                    }

                } else {
                    // Any other character, such as punctuation, before the digits ends the parse
                    // there. For example, "QA-76" gives element1 "QA" and element4 "-76".
                    String tmp = callNumber.substring(i);
                    if (tmp != null) {
                        tmp = tmp.trim();
                    }

                    sElement4 = tmp.replaceAll(ONE_OR_MORE_BLANKS, NEW_LINE);
                    sElement6 = callNumber.substring(i);
                    break; // ALL IS LOST!!!
                    // Maybe you did not have a first element (alphaprefix)
                    // or variable length alpha prefix that you thought
                    // you had.
                }
            }
            // The first non-digit records the end of the digits and then falls through to the
            // third phase, which examines the same character.
            if (!bSecondDone) {
                if (Character.isDigit(callNumber.charAt(i))) {
                    sElement2 = sElement2 + callNumber.charAt(i);
                    continue;
                } else {
                    nEndOfEl2 = i;
                    bSecondDone = true;
                }
            }
            // A letter or blank after the digits starts the remainder. For example, "QA76 J38"
            // keeps one blank in element2 ("76 "), skips further blanks and dots, and gives
            // element4 "J38". "QA76J38" gives "J38" directly.
            if (Character.isLetter(callNumber.charAt(i))
                    || Character.isWhitespace(callNumber.charAt(i))) {
                if (Character.isWhitespace(callNumber.charAt(i))) {
                    sElement2 = sElement2 + callNumber.charAt(i);
                    while (i < callNumber.length()
                            && (Character.isWhitespace(callNumber.charAt(i))
                            || callNumber.charAt(i) == '.')) {
                        i++;
                    }
                    nEndOfEl2 = i;
                }
                String tmp = callNumber.substring(nEndOfEl2);
                if (tmp != null) {
                    tmp = tmp.trim();
                }

                sElement4 = tmp.replaceAll(ONE_OR_MORE_BLANKS, NEW_LINE);
                sElement6 = callNumber.substring(nEndOfEl2);
                break;
            } else if (callNumber.charAt(i) == '.') {
                if (i + 1 < callNumber.length()
                        && Character.isLetter(callNumber.charAt(i + 1))) {
                    String tmp = callNumber.substring(i + 1);
                    if (tmp != null) {
                        tmp = tmp.trim();
                    }

                    sElement4 = tmp.replaceAll(ONE_OR_MORE_BLANKS, NEW_LINE);
                    sElement6 = callNumber.substring(i + 1);
                    break;
                } else {

                    // In the decimal part, digits are collected from the dot onward. A blank, a
                    // second dot or any other character ends it, and the text after that becomes
                    // the remainder.
                    sElement3 = sElement3 + callNumber.charAt(i);

                    int j = i + 1;

                    while (j < callNumber.length()) {
                        if (Character.isDigit(callNumber.charAt(j))) {
                            sElement3 = sElement3 + callNumber.charAt(j);
                            j++;
                        } else if (Character.isWhitespace(callNumber.charAt(j))) {
                            sElement3 = sElement3 + callNumber.charAt(j);
                            while (j < callNumber.length()
                                    && (Character.isWhitespace(callNumber.charAt(j))
                                    || callNumber.charAt(j) == '.')) {
                                j++;
                            }
                            String tmp = callNumber.substring(j);
                            if (tmp != null) {
                                tmp = tmp.trim();
                            }

                            sElement4 = tmp.replaceAll(ONE_OR_MORE_BLANKS, NEW_LINE);
                            sElement6 = callNumber.substring(j);
                            break;
                        } else if (callNumber.charAt(j) == '.') {
                            j++;
                            String tmp = callNumber.substring(j);
                            if (tmp != null) {
                                tmp = tmp.trim();
                            }

                            sElement4 = tmp.replaceAll(ONE_OR_MORE_BLANKS, NEW_LINE);
                            sElement6 = callNumber.substring(j);
                            break;

                        } else {
                            String tmp = callNumber.substring(j);
                            if (tmp != null) {
                                tmp = tmp.trim();
                            }

                            sElement4 = tmp.replaceAll(ONE_OR_MORE_BLANKS, NEW_LINE);
                            sElement6 = callNumber.substring(j);
                            break;
                        }
                    }
                    // Ends the outer loop whether or not a remainder was found. For example,
                    // "QA76.73" gives element3 ".73" and leaves element4 and element6 empty.
                    break;
                }
            } else {
                // Any other character after the digits, such as '-' or '/', starts the remainder
                // at that character. For example, "QA76-B" gives element4 "-B".
                String tmp = callNumber.substring(nEndOfEl2);

                if (tmp != null) {
                    tmp = tmp.trim();
                }
                sElement4 = tmp.replaceAll(ONE_OR_MORE_BLANKS, NEW_LINE);
                sElement6 = callNumber.substring(nEndOfEl2);
                break;
            }

        }
        return new String[] { sElement1, sElement2, sElement3, sElement4,
                sElement6 };
    }

    /**
     * Returns the trimmed text after the first '.'. For example, "QA76.73 .J38" gives "73 .J38".
     * The result is null when there is no '.' or when the '.' is the last character.
     */
    public static String getCallEnd(String callNumber) {
        if (callNumber == null) {
            return null;
        }

        String end = null;
        if (callNumber.indexOf('.') > -1) {
            end = getTextAfterDecimal(callNumber);
        }

        return (end == null) ? null : end.trim();
    }

    public static String getCallEntire(VarField callFld) {
        if (callFld == null) {
            return null;
        }

        return flddisp.clean(callFld);
    }

    /**
     * Puts each subfield's content on its own line. A separator is added before every element
     * except the first, so there is no trailing line break.
     */
    public static String getCallEntireCR(VarField callFld) {
        if (callFld == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer();

        /*
         * Walk all subfields of the field and join their contents with
         * newlines.
         */
        SubfieldSelector selector = new SubfieldSelector();
        selector.setField(callFld);

        while (selector.hasNext()) {
            if (buf.length() > 0) {
                buf.append(NEW_LINE);
            }
            ElementSpec elem = selector.next();
            buf.append(elem.getContent());
        }

        // The selector is closed only after the walk completes.
        selector.close();
        return buf.toString();
    }

    /**
     * Drops one leading '.', trims, and puts each run of blanks on a new line. For example, ".J38
     * 2005" becomes "J38" + NEW_LINE + "2005". The appended '+' makes the second quantifier
     * possessive, which matches the same runs.
     */
    public static String getSubbCR(String subb) {
        if ((subb != null) && (subb.length() > 0)) {
            if (subb.startsWith(".")) {
                subb = subb.substring(1);
            }

            subb = subb.trim();
            subb = subb.replaceAll(
                    ONE_OR_MORE_BLANKS + '+', NEW_LINE);
        }

        return subb;
    }

    public static String getSubb(VarField callFld) {
        if (callFld == null) {
            return null;
        }

        String content = null;

        // Uses $b when present and falls back to $i. Only one leading '.' is removed, and the
        // content is not trimmed.
        content = getContent(callFld, 'b');

        if (content == null) {
            content = getContent(callFld, 'i');
        }

        if ((content != null) && (content.startsWith("."))) {
            content = content.substring(1);
        }

        return content;
    }

    /**
     * This and the accessors below return the content of the one named subfield, or null when the
     * field or the subfield is absent.
     */
    public static String getSuba(VarField callFld) {
        return getContent(callFld, 'a');
    }

    public static String getSubc(VarField callFld) {
        return getContent(callFld, 'c');
    }

    public static String getSube(VarField callFld) {
        return getContent(callFld, 'e');
    }

    public static String getSubr(VarField callFld) {
        return getContent(callFld, 'r');
    }

    public static String getSubs(VarField callFld) {
        return getContent(callFld, 's');
    }

    public static String getSubf(VarField callFld) {
        return getContent(callFld, 'f');
    }

    public static String getSubj(VarField callFld) {
        return getContent(callFld, 'j');
    }

    public static String getSubk(VarField callFld) {
        return getContent(callFld, 'k');
    }

    public static String getSubp(VarField callFld) {
        return getContent(callFld, 'p');
    }

    public static String getItemFix58(ItemRecord iRec) {
        if (iRec == null) {
            return null;
        }

        FixField fld = FieldUtils.getFixField(iRec, FieldSpecFactory
                .getFix("58"));
        return (fld == null) ? null : fld.getContent();
    }

    public static String getItemFix58c(String f58) {
        if ((f58 == null) || (f58.length() < 1)) {
            return null;
        }

        // Prefixes the value with the string milstring returns for "c.". Null or empty input gives
        // null rather than a bare prefix.
        return milstring.getInstance().getString("c.") + f58;
    }

    public static String getItemFix79(ItemRecord iRec) {
        if (iRec == null) {
            return null;
        }

        FixField fld = FieldUtils.getFixField(iRec, FieldSpecFactory
                .getFix("79"));
        return (fld == null) ? null : fld.getContent();
    }

    /**
     * Forces the value to exactly three characters. For example, "ab" becomes "ab " and "abcde"
     * becomes "abc". An empty string becomes three spaces, because the length check never rejects
     * it.
     */
    public static String getItemFix79Len3(String fix79) {
        if ((fix79 == null) || (fix79.length() < 0)) {
            return null;
        }

        int len = fix79.length();
        int diff = 3 - len;
        if (diff > 0) {
            StringBuffer buf = new StringBuffer(fix79);
            for (int i = 0; i < diff; i++) {
                buf.append(' ');
            }

            fix79 = buf.toString();
            return fix79;
        }

        return fix79.substring(0, 3);
    }

    /**
     * Looks up the code in the fixed-field code model for "79" and returns the description at the
     * same index. It returns null for an empty code, a missing model, code and description lists
     * of different sizes, or no match.
     */
    public static String getBranchesLabel(String locCode) {
        String str = null;

        if ((locCode != null) && (locCode.length() >= 1)) {
            PopModel model = fixcodes.getInstance().getModel("79");

            Vector codes = null;
            Vector descs = null;

            if (model != null) {
                codes = new Vector(model.codes());
                descs = new Vector(model.descriptions());
            }

            if ((codes == null) || (descs == null) || (codes.size() != descs.size())) {
                return str;
            }

            for (int i = 0; i < codes.size(); i++) {
                if (codes.get(i).equals(locCode)) {
                    return (String) descs.get(i);
                }
            }
        }

        return str;
    }

    /**
     * Returns null unless both the bib and the call field are given.
     */
    public static String getConcatIndex(BibRecord bRec, VarField callVarFld) {
        String str = null;

        if ((bRec == null) || (callVarFld == null)) {
            return str;
        }

        String callFldText = callVarFld.getText();

        // The option is read on every call, defaulting to "". Only the text between its first '|'
        // and the next '|' is used, as a comma-separated list of call numbers. For example,
        // "x|QA,KF|y" gives "QA,KF".
        String concat_index = EOFactory.getEO("concat_index", "s", "");

        boolean callMatchesEO = false;
        boolean bMarcFld = true;

        if (FieldUtils.getMARCInfo(callVarFld) == null) {
            bMarcFld = false;
        }

        // If there is no '|', start becomes 0 and end becomes -1, so no call number matches and
        // the method returns null. An empty option therefore disables the result.
        int start = concat_index.indexOf('|') +1;
        int end = concat_index.indexOf('|', start);

        String[] callNumsArr = null;
        String content = null;
        Subfield sfld = null;

        // MARC fields are matched on $a, and other fields on their whole content. The match must
        // be exact and case-sensitive against a list entry.
        if (bMarcFld) {
            sfld = FieldUtils.getSubfield(callVarFld, 'a');
            content = (sfld == null) ? null : sfld.getContent();
        } else {
            content = callVarFld.getContent();
        }

        if ((content != null) && (start > -1) && (end > -1)) {
            String callnums = concat_index.substring(start, end);

            if ((callnums != null) && (callnums.length() > 0)) {
                callNumsArr = callnums.split(",");

                if (!bMarcFld) {
                    for (int j = 0; j < callNumsArr.length; j++) {
                        if (content.equals(callNumsArr[j])) {
                            callMatchesEO = true;
                            break;
                        }
                    }
                } else if (sfld != null) {
                    for (int j = 0; j < callNumsArr.length; j++) {
                        if (content.equals(callNumsArr[j])) {
                            callMatchesEO = true;
                            break;
                        }
                    }
                }
            } else {
                // No specific call numbers specified by EO.
                callMatchesEO = true;
            }
        }

        if (!callMatchesEO) {
            return null;
        }

        Vector vResult = null;

        if (bMarcFld) {
            // MARC record
            int barIndex = callFldText.indexOf('|');
            // For MARC fields, text from the first '|' onward is removed before standardizing, and
            // only the first element of the returned vector is used.
            if (barIndex > -1) {
                callFldText = callFldText.substring(0, barIndex);
            }

            vResult = milstdprotocol.standardizeField(bRec, callFldText);
        } else {
            // AACR record
            str = milstdprotocol.concatenateString(bRec, callFldText);
        }

        if ((vResult != null) && (!vResult.isEmpty())) {
            str = (String) (vResult.elementAt(0));
        }

        if ((str == null) || (str.length() < 1)) {
            return null;
        }

        // When the result starts with neither the content nor its lower-case form, exactly one
        // leading character is dropped. This is not checked again afterwards.
        if ((content != null) && (!str.startsWith(content)) && (!str.startsWith(content.toLowerCase()))) {
            str = str.substring(1);
        }

        return str.trim();
    }

    /**
     * Trims and puts each word on its own line. For example, "QA 76.73  J38" becomes "QA", "76.73"
     * and "J38" separated by NEW_LINE.
     */
    public static String getConcatIndexCR(String concatIndexString) {
        if (concatIndexString == null) {
            return null;
        }

        concatIndexString = concatIndexString.trim();

        concatIndexString = concatIndexString.replaceAll(
                ONE_OR_MORE_BLANKS, NEW_LINE);

        return concatIndexString;
    }

    public static String getAcctname() {
        if (library_name != null) {
            return library_name;
        }

        String str = null;
        // Builds a data-file name from the account unit. For example, unit 5 gives
        // "acct5//acctname". Only the first returned line is used.
        int au = AppContext.getAppContext().getAcctunit();
        StringBuffer acctname = new StringBuffer("acct");
        acctname.append(String.valueOf(au));
        acctname.append("//acctname");

        Vector v = milcatprotocol.getIIIDBDataFile(acctname.toString());
        if ((v != null) && (v.size() > 0)) {
            str = (String) v.get(0);

            if ((str == null) || (str.length() < 1)) {
                // An empty or null first line is returned without being cached.
                return str;
            }

            /*
             * Disregard any file protocol padding: if the first character
             * holds the length of the remaining data, strip it.
             */
            int len = (int) (str.charAt(0));
            // If the first character's code equals the length of the rest of the string, that
            // first character is treated as a length prefix and removed. For example, a first char
            // with code 3 followed by "ABC" gives "ABC".
            if (len == str.substring(1).length()) {
                str = str.substring(1, len + 1);
            }
        }

        // A null result is stored too, but the check at the top treats null as not cached.
        library_name = str;
        return library_name;
    }

    //------------------------------------------------------------------------
    // Bib and item field accessors.

    public static String getBiba(BibRecord brec) {
        // Reads the bib's 'a' field, cleaned when it is MARC. Exactly one trailing '.', ';', ':',
        // ',' or '/' is removed. For example, "Smith, John," becomes "Smith, John".
        if (brec == null) {
            return null;
        }

        String content = null;
        FieldSpec.Var authorSpec = FieldSpecFactory.getVar('a');
        VarField fld = null;
        fld = FieldUtils.getVarField(brec, authorSpec);
        if (fld == null) {
            return content;
        }

        if (fld.isMARC()) {
            content = flddisp.clean(fld, new charset("a-z"), 1000).trim();
        } else {
            content = fld.getContent();
        }

        if ((content != null) && (content.length() > 0)) {
            int nLastChar = content.length() - 1;
            switch (content.charAt(nLastChar)) {
                case '.':
                case ';':
                case ':':
                case ',':
                case '/':

                    return content.substring(0, nLastChar);

                default:
                    return content;
            }
        }

        return content;
    }

    
    
    /**
     * Tries the 't' field, then MARC specs built with 't' and 245, then 't' and 200, stopping at
     * the first one found. One trailing punctuation mark is removed, as in getBiba.
     */
    public static String getBibt(BibRecord brec) {
        if (brec == null) {
            return null;
        }

        String content = null;
        FieldSpec.Var titleSpec = FieldSpecFactory.getVar('t');
        FieldSpec.Var marcTitleSpec = FieldSpecFactory.getMARC('t', 245);
        FieldSpec.Var marc200TitleSpec = FieldSpecFactory.getMARC('t', 200);
        
        VarField fld = null;
        fld = FieldUtils.getVarField(brec, titleSpec);
        if (fld == null) {
            fld =FieldUtils.getVarField(brec, marcTitleSpec);
        }
        
        if (fld == null) {
            fld =FieldUtils.getVarField(brec, marc200TitleSpec);
        }
        if (fld == null) {
            return content;
        }

        if (fld.isMARC()) {
            content = flddisp.clean(fld, new charset("a"), 1000).trim();
        } else {
            content = fld.getContent();
        }

        if ((content != null) && (content.length() > 0)) {
            int nLastChar = content.length() - 1;
            switch (content.charAt(nLastChar)) {
                case '.':
                case ';':
                case ':':
                case ',':
                case '/':
                    return content.substring(0, nLastChar);

                default:
                    return content;
            }
        }

        return content;
    }
    
    
    
    /**
     * Uses only the MARC 245 spec, falling back to 200, and returns the content of the requested
     * subfield. One trailing punctuation mark is removed. The result is null when neither field or
     * the subfield exists.
     */
    public static String getBib245subField(BibRecord brec,char field) {
        if (brec == null) {
            return null;
        }

        String content = null;
       
        FieldSpec.Var marcTitleSpec = FieldSpecFactory.getMARC('t', 245);
        FieldSpec.Var marc200TitleSpec = FieldSpecFactory.getMARC('t', 200);
        
        VarField fld = null;
       
        fld =FieldUtils.getVarField(brec, marcTitleSpec);
        
        if (fld == null) {
            fld =FieldUtils.getVarField(brec, marc200TitleSpec);
        }
        if (fld == null) {
            return content;
        }

       Subfield sfld = FieldUtils.getSubfield(fld, field);
       
       
       if(sfld != null) {
    	content = sfld.getContent();
       
        if ((content != null) && (content.length() > 0)) {
            int nLastChar = content.length() - 1;
            switch (content.charAt(nLastChar)) {
                case '.':
                case ';':
                case ':':
                case ',':
                case '/':
                    return content.substring(0, nLastChar);

                default:
                    return content;
            }
        }
       }

        return content;
    }
    
    /**
     * Returns the cleaned display text of the item's variable field with the given tag, or null
     * when the item or the field is missing.
     */
    public static String getItemVarFld(ItemRecord iRec, char tag) {
        if (iRec == null) {
            return null;
        }

        FieldSpec.Var spec = FieldSpecFactory.getVar(tag);
        VarField fld = null;
        fld = FieldUtils.getVarField(iRec, spec);

        return (fld != null) ? flddisp.clean(fld) : null;
    }
//------------------------------------------------------------------------

    public static void resetUseSpiffyCache() {
        b_checkedSpiffyForSpine = false;
    }

    /**
     * True only when print templates exist and spine-label output is set to use them. The answer
     * is computed once and cached until the reset method is called.
     */
    public static boolean usesSpiffySpine() {
        if (!b_checkedSpiffyForSpine) {
            b_useSpiffyForSpine = (PrintTemplatesUtils.hasPrintTemplates() && PrintTemplatesGuiUtils.isUsingPrintTemplates(OutputType.SPINE_LABEL));
            b_checkedSpiffyForSpine = true;
        }

        return b_useSpiffyForSpine;
    }

    //------------------------------------------------------------------------
    // Methods to print spine labels using Spiffy.

    public static List createDataList(SpiffySpineLabelDataProvider dataProvider) {
        /*
         * Assumes that all item records from the provider belong to the
         * given bib record.
         */

	System.out.println("reached here");    

    // Builds one SpiffySpineLabel per non-null item, in list order, each paired with the
    // provider's bib. It returns null, not an empty list, when the items or the bib are missing.
    List iList = dataProvider.getItemRecords();
        BibRecord brec = dataProvider.getBibRecord();

        List dataList = null;

        if ((iList != null) && (brec != null)) {
            dataList = new ArrayList();
            for (int i = 0; i < iList.size(); i++) {
                ItemRecord rec = (ItemRecord) iList.get(i);
		
                if (rec != null) {
		    System.out.println("rec.getTitle() : " + rec.getTitle());
                    dataList.add(new SpiffySpineLabel(rec, brec));
                }
            }
        }

        return dataList;
    }

    public static boolean print(List dataList, Container container) {
        // Prints with no leading blank labels.
        return print(dataList, new Integer(0), container, false);
    }

    /**
     * numBlanks must be non-null because it is unboxed.
     */
    public static boolean print(List dataList, Integer numBlanks,
            Container container, boolean promptForTemplate) {

        if (container == null) {
            throw new IllegalArgumentException("Container cannot be null.");
        }

        // With zero or fewer blanks the caller's list is passed as is. Otherwise a copy with blank
        // rows in front is used. An empty list produces a null data source.
        boolean ok = PrintTemplatesGuiUtils.print(container,
                OutputType.SPINE_LABEL, prepareDataSource((numBlanks.intValue() <= 0) ? dataList
                        : createTempList(dataList, numBlanks)), null, null, null);

        // When printing fails, a warning names the output type, and the false result is still
        // returned to the caller.
        if (!ok) {
            milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.format("Failed to print %0",
                OutputType.SPINE_LABEL.getDisplayName()));
            mb.showDialog(container);
        }

        return ok;
    }

    public static void preview(List dataList, Integer numBlanks,
            Container container, boolean promptForTemplate) {
        if (container == null) {
            throw new IllegalArgumentException("Container cannot be null.");
        }

        /*
         * Find the selected template family and preview with its first
         * template.
         */

        TemplateFamily family = PrintTemplatesGuiUtils.findSelectedTemplateFamily(
                container, OutputType.SPINE_LABEL);

        // Returns silently when there is no selected family, no template list, or a null first
        // entry.
        if ((family == null) || (family.getTemplates() == null) || (family.getTemplates().get(0) == null)) {
            // No usable template; cannot proceed.
            return;
        }

        // Always goes through createTempList, so the preview works on a copy even when there are
        // no blanks. numBlanks must be non-null.
        DataSource dataSource = prepareDataSource(createTempList(dataList, numBlanks));
        // The job is built from the first template before the try block, so only getting and
        // showing the viewer are covered by the warning below.
        QueuedPrintJob queuedPrintJob = family.getTemplates().get(0).print(dataSource);

        try {
            JDialog viewer = OutputTemplateViewerFactory.getViewer(container,
                    family, queuedPrintJob);

            if (viewer == null) {
                milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
                mb.addMessage("Could not view selected template.");
                mb.showDialog(container);
                return;
            }

            viewer.setVisible(true);
        } catch (Exception excption) {
            milmsgbox mb = new milmsgbox("Error", milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.format("Failed to preview %0",
                OutputType.SPINE_LABEL.getDisplayName()));
            mb.showDialog(container);
        }
    }

    /*
     * Centers a component horizontally over a parent, keeping its top no
     * lower than the parent's top.
     */
    public static void positionComponent(Window parent, Component component) {
        if ((component == null) || (parent == null)) {
            return;
        }

        // getLocationOnScreen requires the parent to be showing, or AWT throws
        // IllegalComponentStateException.
        Point screen = parent.getLocationOnScreen();
        Dimension parent_size = parent.getSize();
        Dimension component_size = component.getSize();

        double x = screen.getX()
                + ((parent_size.getWidth() / 2.0) - component_size.getWidth() / 2.0);

        double y = screen.getY()
                + ((parent_size.getHeight() / 2.0) - component_size.getHeight() / 2.0);
        // The y value is kept no lower than the parent's top. For example, a 300-high component
        // over a 600-high parent at y 200 computes 350 and is moved to 200, so only taller
        // components end up above the top.
        if (y > screen.getY()) {
            y = screen.getY();
        }

        component.setLocation((int) x, (int) y);
    }

    public static void setStatusBarText(Container cont, String msg) {
        JComponent jcomp = null;

        // Only Swing components can carry a status bar here. Anything else is ignored.
        if (cont instanceof JComponent) {
            jcomp = (JComponent) cont;
        } else {
            return;
        }

        statusbar sbar = statusbar.getStatusBar(jcomp);

        if (msg == null) {
            msg = "";
        }

        if (sbar != null) {
            // Clears the bar completely before setting the new message. A null message ends up as
            // an empty tray.
            sbar.clearAll();
            sbar.setStateTray(null);
            sbar.setMessageTray("");
            sbar.setMessageTray(msg);
        }
    }

    //------------------------------------------------------------------------
    // Private methods.

    private static DataSource prepareDataSource(List dataList) {
        // Null or empty lists give null instead of an empty data source.
        if ((dataList == null) || (dataList.size() <= 0)) {
            return null;
        }

        DataSourceFactory dsf = DataSourceFactory.getImplementation();
        return dsf.getDataSource(dataList, null);
    }

    /**
     * Non-MARC fields use their whole content. MARC fields use $a, falling back to $h when $a is
     * missing or empty.
     */
    private static String getCallNumber(Record rec) {
        if (rec == null) {
            return null;
        }

        String callNbr = null;
        VarField vf = getCallFld(rec);
        if (vf != null) {
            if (FieldUtils.getMARCInfo(vf) == null) {
                callNbr = vf.getContent();
            } else {
                callNbr = getContent(vf, 'a');
                if ((callNbr == null) || (callNbr.length() < 1)) {
                    // Use $h for non-standard element to contain call number if
                    // $a is empty.
                    callNbr = getContent(vf, 'h');
                }
            }
        }

        return callNbr;
    }

    private static VarField getCallFld(Record rec) {
        // Only item, bib and check-in records are accepted. The tag is 'c' on every path, so all
        // three look up the same field tag.
        if (!(rec instanceof ItemRecord) && !(rec instanceof BibRecord)
                && !(rec instanceof CheckinRecord)) {
            return null;
        }

        String callNbr = null;
        char tag = 'c';

        if (rec instanceof BibRecord) {
            tag = 'c';
        } else if (rec instanceof CheckinRecord) {
            tag = 'c';
        }

        return FieldUtils.getVarField((WorkRec) rec, tag);
    }

    // Either text before decimal or text after decimal may be an empty string.
    private static String getTextBeforeDecimal(String callNumber) {
        // Returns "" for null, the whole string when there is no '.', and null when the first '.'
        // is the last character. For example, "QA76.73" gives "QA76" and ".5" gives "".
        if (callNumber == null) {
            return "";
        }

        int decIndex = callNumber.indexOf(".");

        if (decIndex == -1) {
            return callNumber;
        }

        if ((decIndex > -1) && (decIndex < callNumber.length() - 1)) {
            return callNumber.substring(0, decIndex);
        } else {
            return null;
        }

    }

    // Either text before decimal or text after decimal may be an empty string.
    private static String getTextAfterDecimal(String callNumber) {
        // Mirrors getTextBeforeDecimal. With no '.', the whole string is returned, which is why
        // callers check for a '.' first.
        if (callNumber == null) {
            return "";
        }

        int decIndex = callNumber.indexOf(".");

        if (decIndex == -1) {
            return callNumber;
        }

        if ((decIndex > -1) && (decIndex < callNumber.length() - 1)) {
            return callNumber.substring(decIndex + 1);
        } else {
            return null;
        }
    }

    private static List createTempList(List oldList, Integer numBlanks) {
        if (oldList == null) {
            return null;
        }

        // Works on a copy, so the caller's list is never changed.
        List tempList = new ArrayList(oldList);

        if (numBlanks.intValue() <= 0) {
            return tempList;
        }

        /*
         * Set an upper limit on the number of times we will perform the blank
         * add.
         */
        if (numBlanks.intValue() > 100) {
            numBlanks = new Integer(100);
        }

        for (int i = 0; i < numBlanks.intValue(); i++) {
            // Inserting at index i puts every blank before the real labels. For example, three
            // labels with two blanks give [blank, blank, L1, L2, L3].
            tempList.add(i, new SpiffySpineLabel());
        }

        return tempList;
    }

    private static String getContent(VarField callFld, char tag) {
        if (callFld == null) {
            return null;
        }

        String content = null;
        // Returns the content of the subfield FieldUtils finds for the tag, or null when the field
        // or the subfield is missing.
        Subfield sfld = FieldUtils.getSubfield(callFld, tag);
        if (sfld != null) {
            return sfld.getContent();
        }

        return content;
    }
}
