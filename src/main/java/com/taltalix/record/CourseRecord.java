/*
 * Course record, a parent work record, with accessors for begin and end dates in fixed fields 90
 * and 91, name, professor and note var fields 'r', 'p' and 'n', and a check of reserve entries in
 * var fields '9'. The date getters return null when the field is absent or its data is not a
 * Calendar. A static helper reads the first course name straight from a course record ID.
 */
package com.taltalix.record;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

public class CourseRecord extends WorkRec.Parent {

    public CourseRecord(Object creator, RecordID recid) {
        super(creator, recid);
    }

    public Calendar getBeginDate() {
        FieldSelector.FixFieldSelector selector
                = FieldSelector.getFixField("90");

        FixField fld = selector.getFixField(this);
        return (fld != null) ? getCalendar(fld) : null;
    }

    public Calendar getEndDate() {
        FieldSelector.FixFieldSelector selector
                = FieldSelector.getFixField("91");

        FixField fld = selector.getFixField(this);
        return (fld != null) ? getCalendar(fld) : null;
    }

    /**
     * Each '9' field is split on ':' into an item ID, a skipped part and a code. The first field
     * whose ID equals itemID decides: no further parts give true, a code starting with 'a' gives
     * true, and any other code gives false. Only a field with exactly two parts is passed over in
     * favour of later fields.
     */
    public boolean isActiveReserve(RecordID itemID) {
        boolean result = false;

        FieldSpec.Var spec = FieldSpecFactory.getVar('9');
        FieldSelector.VarFieldSelector selector
                = FieldSelector.getVarFields(spec);

        selector.setRecord(this);
        while (selector.hasNext()) {
            VarField fld = (VarField)selector.next();
            // StringTokenizer drops empty tokens, so an empty skipped part is given a blank: in
            // "i1::a" the 'a' is still the code.
            StringTokenizer st
                    = new StringTokenizer(fld.getContent().replace("::", ": :"), ":");
            if (!st.hasMoreTokens()) {
                continue;
            }
            String sItemID = st.nextToken();
            RecordID recID = RecordID.getRecordID(sItemID);
            if (!itemID.equals(recID)) {
                continue;
            }

            // "i7" alone counts as active; "i7:x" falls through to the next field; "i7:x:b" ends
            // the search with false.
            if (!st.hasMoreTokens()) {
                result = true;
                break;
            }

            st.nextToken(); // second token is skipped
            if (!st.hasMoreTokens()) {
                continue;
            }

            String sCode = st.nextToken();
            if (sCode.length() > 0 && sCode.charAt(0) == 'a') {
                result = true;
            }
            break;
        }

        selector.close();
        return result;
    }

    public VarField getCourseNameField() {
        FieldSelector.VarFieldSelector selector
                = FieldSelector.getVarFields('r');
        return selector.getVarField(this);
    }

    public List getCourseNameFields() {
        FieldSelector.VarFieldSelector selector
                = FieldSelector.getVarFields('r');
        return selector.getVarFields(this);
    }

    public VarField getProfNameField() {
        FieldSelector.VarFieldSelector selector
                = FieldSelector.getVarFields('p');
        return selector.getVarField(this);
    }

    public List getProfNameFields() {
        FieldSelector.VarFieldSelector selector
                = FieldSelector.getVarFields('p');
        return selector.getVarFields(this);
    }

    public VarField getNoteField() {
        FieldSelector.VarFieldSelector selector
                = FieldSelector.getVarFields('n');
        return selector.getVarField(this);
    }

    public List getNoteFields() {
        FieldSelector.VarFieldSelector selector
                = FieldSelector.getVarFields('n');
        return selector.getVarFields(this);
    }

    public static VarField getCourseNameField(RecordID courseID) {
        // Only course IDs are looked up; any other type gives null without opening a record.
        if (courseID.getRecordType() != RecordType.COURSE) {
            return null;
        }
        CourseRecord crec
                = (CourseRecord)WorkRec.getRecord(
                        CourseRecord.class, courseID, WorkRec.Op.READ);
        crec.load();
        FieldSelector.VarFieldSelector selector
                = FieldSelector.getVarFields('r');
        VarField fld = selector.getVarField(crec);
        // The record is closed once its first 'r' field is taken; null comes back if it has none.
        crec.close();
        return fld;
    }

    private static Calendar getCalendar(RecordElement elem) {
        Object
                data
                = FieldUtils.getData(elem);
        return (data instanceof Calendar) ? (Calendar)data : null;
    }
}
