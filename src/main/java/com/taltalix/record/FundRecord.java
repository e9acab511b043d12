/*
 * Work record for funds with accessors for code (610), discount (644), description ('a') and money
 * values from fixed fields 612, 616 and 614, plus a display title built from description and code.
 * The static getters open a current or old fund by code for reading and load it before returning.
 */
package com.taltalix.record;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.money;
import com.taltalix.milstring;
import com.taltalix.text.FieldUtils;

/**
 * Subclass of WorkRec that implements support for fund records
 */
public class FundRecord extends WorkRec {

    public FundRecord(Object creator, RecordID recid) {
        super(creator, recid);
    }

    public static FundRecord getFundRecord(Object creator, String sFund) {
        return getFundRecord(creator, sFund, false);
    }

    public static FundRecord getOldFundRecord(Object creator, String sFund) {
        return getFundRecord(creator, sFund, true);
    }

    private static FundRecord getFundRecord(Object creator, String sFund, boolean bOld) {
        FundRecord frec = null;
        // bOld picks RecordType.OLD_FUND over FUND; the record is loaded before it is returned.
        RecordID recID = new RecordID(bOld
                ? RecordType.OLD_FUND : RecordType.FUND, sFund);
        frec = (FundRecord)WorkRec.getRecord(creator, recID, WorkRec.Op.READ);
        frec.load();

        return frec;
    }

    /**
     * Returns the discount from field 644, or zero if it is not a number.
     */
    public int getDiscount() {
        // Missing content also gives zero, since Integer.parseInt(null) throws
        // NumberFormatException.
        String sDiscount = FieldUtils.getContent(this, "644");
        int nDiscount = 0;
        try {
            nDiscount = Integer.parseInt(sDiscount);
        } catch (NumberFormatException e) {
            nDiscount = 0;
        }
        return nDiscount;
    }

    public String getCode() {
        String sCode = FieldUtils.getContent(this, "610");
        return sCode;
    }

    public String getDescription() {
        String sDesc = FieldUtils.getContent(this, 'a');
        return sDesc;
    }

    public money getAppropriation() {
        return (money)FieldUtils.getData(
                FieldUtils.getFixField(this, FieldSpecFactory.getFix("612")));
    }

    public money getEncumbrance() {
        return (money)FieldUtils.getData(
                FieldUtils.getFixField(this, FieldSpecFactory.getFix("616")));
    }

    public money getExpenditure() {
        return (money)FieldUtils.getData(
                FieldUtils.getFixField(this, FieldSpecFactory.getFix("614")));
    }


    /**
     * For an existing record the title is the fund type's display name, a space, then the
     * description and the code in parentheses: description "Books" with code "bk" gives "<display>
     * Books (bk)", and a code alone gives "<display> (bk)". A new record gives "New <display>";
     * anything else gives a single space.
     */
    @Override
    public String getTitle() {
        if (RecordUtils.recordExists(this)) {
            StringBuffer buf = new StringBuffer();
            buf.append(RecordType.FUND.getDisplay());
            buf.append(' ');
            String sCode = getCode();
            String sDesc = getDescription();
            boolean hasCode = (sCode != null && sCode.length() > 0);
            boolean hasDesc = (sDesc != null && sDesc.length() > 0);
            if (hasDesc) {
                buf.append(sDesc);
                if (hasCode) {
                    buf.append(' ');
                }
            }
            if (hasCode) {
                buf.append('(');
                buf.append(sCode);
                buf.append(')');
            }
            return buf.toString();
        } else if (RecordUtils.isNewRecord(this)) {
            return milstring.getInstance().format("New %0", RecordType.FUND.getDisplay());
        } else {
            return " ";
        }
    }

}
