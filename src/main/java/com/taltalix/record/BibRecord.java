package com.taltalix.record;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordOp;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A bibliographic record, the parent of item, order, check-in, volume and holdings records.
 */
public class BibRecord extends WorkRec.Parent
{
    private static final int ISBN_MARC_TAG = 20;

    public BibRecord(Object creator, RecordID id)
    {
        super(creator, id);
    }

    /**
     * A bib is catalogued once its cataloguing date (fixed field 28) holds a date.
     */
    public boolean isCatalogued()
    {
        FixField fld = FieldUtils.getFixField(this, FieldSpecFactory.getFix("28"));
        return fld != null && FieldUtils.getData(fld) != null;
    }

    /**
     * Returns the ISBN (MARC 020) fields of this bib whose check digit is wrong.
     */
    public List getInvalidISBNs()
    {
        List invalid = new Vector();
        Iterator i = FieldUtils.getVarFields(this).iterator();
        while (i.hasNext())
        {
            VarField fld = (VarField) i.next();
            if (isInvalidISBN(fld))
                invalid.add(fld);
        }
        return invalid;
    }

    /**
     * True for a bib ISBN field (MARC 020) that holds an ISBN whose check digit is wrong. Every
     * other field, and an ISBN field with no ISBN in it, gives false.
     */
    public static boolean isInvalidISBN(VarField fld)
    {
        if (fld.getRecordType() != RecordType.BIB || !fld.isMARC() || fld.getMARCTag() != ISBN_MARC_TAG)
            return false;
        String isbn = extractISBN(getISBNText(fld));
        if (isbn.length() == 0)
            return false;
        return !checkISBN(isbn);
    }

    /**
     * True when the field's ISBN (subfield a of a MARC field, else the content) is a 10- or
     * 13-character ISBN with a correct check digit.
     */
    public static boolean isValidISBN(VarField fld)
    {
        return checkISBN(extractISBN(getISBNText(fld)));
    }

    private static String getISBNText(VarField fld)
    {
        if (fld.isMARC())
        {
            Subfield sfld = FieldUtils.getSubfield(fld, 'a');
            return (sfld != null) ? sfld.getContent() : "";
        }
        String s = fld.getContent();
        return (s != null) ? s : "";
    }

    /**
     * The ISBN at the start of the text: digits and X, hyphens skipped, up to the first other
     * character (such as the space before a qualifier).
     */
    private static String extractISBN(String s)
    {
        StringBuffer buf = new StringBuffer();
        String text = s.trim();
        for (int i = 0; i < text.length() && buf.length() < 13; i++)
        {
            char c = text.charAt(i);
            if (Character.isDigit(c) || c == 'X' || c == 'x')
                buf.append(Character.toUpperCase(c));
            else if (c != '-')
                break;
        }
        return buf.toString();
    }

    private static boolean checkISBN(String isbn)
    {
        if (isbn.length() == 10)
        {
            int sum = 0;
            for (int i = 0; i < 10; i++)
            {
                char c = isbn.charAt(i);
                int v;
                if (c == 'X')
                {
                    if (i != 9)
                        return false;
                    v = 10;
                }
                else
                    v = c - '0';
                sum += v * (10 - i);
            }
            return sum % 11 == 0;
        }
        if (isbn.length() == 13)
        {
            int sum = 0;
            for (int i = 0; i < 13; i++)
            {
                char c = isbn.charAt(i);
                if (c == 'X')
                    return false;
                sum += (c - '0') * ((i % 2 == 0) ? 1 : 3);
            }
            return sum % 10 == 0;
        }
        return false;
    }

    /**
     * Return the number of courses where this bib has been placed on active reserve.
     */
    public int getReserveCount()
    {
        int cnt = 0;
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields(FieldSpecFactory.getVar('6'));
        try
        {
            selector.setRecord(this);
            while (selector.hasNext())
            {
                VarField fld = (VarField) selector.next();
                RecordID courseID = RecordID.getRecordID(fld.getContent());
                CourseRecord crec = (CourseRecord) WorkRec.getRecord(this, courseID, RecordOp.READ);
                try
                {
                    crec.load();
                    if (crec.isActiveReserve(getRecordID()))
                        ++cnt;
                }
                finally
                {
                    crec.close();
                }
            }
        }
        finally
        {
            selector.close();
        }
        return cnt;
    }

    public List getCourseFields()
    {
        FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields('6');
        return selector.getVarFields(this);
    }

    /**
     * @return a List of the RecordIDs of the courses this bib is on.
     */
    public List getCourseIDs()
    {
        List flds = getCourseFields();
        List ids = new Vector(flds.size());
        for (Iterator i = flds.iterator(); i.hasNext(); )
        {
            VarField fld = (VarField) i.next();
            try
            {
                ids.add(RecordID.getRecordID(fld.getSubfields().getText()));
            }
            catch (RecordID.ParseException e)
            {
                System.err.println("getCourseIDs: " + e);
            }
        }
        return ids;
    }

    /**
     * @return a List of RecordIDs; an ID that is no bib gives an empty List.
     */
    public static List getCourseIDs(RecordID bibID)
    {
        if (bibID.getRecordType() != RecordType.BIB)
            return Collections.EMPTY_LIST;
        BibRecord brec = (BibRecord) WorkRec.getRecord(BibRecord.class, bibID, RecordOp.READ);
        brec.load();
        List ids = brec.getCourseIDs();
        brec.close();
        return ids;
    }
}
