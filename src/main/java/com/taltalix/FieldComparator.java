/*
 * Orders Field objects by where their code appears in a fixed list chosen by record type. Patron
 * records use PATRON_FIELDS, and every other type uses EMPTY_FIELDS.
 */
package com.taltalix;

import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.Field;

import java.util.ArrayList;
import java.util.Comparator;

public class FieldComparator implements Comparator<Field> {

    private RecordType m_recordType;
    public static ArrayList<String> EMPTY_FIELDS = new ArrayList<String>();
    public final static ArrayList<String> PATRON_FIELDS = new ArrayList<String>();

    static {
        PATRON_FIELDS.add("expiration_date");
        PATRON_FIELDS.add("address_street");
        PATRON_FIELDS.add("birth_date");
        PATRON_FIELDS.add("email");
        PATRON_FIELDS.add("telephone");
        PATRON_FIELDS.add("unique_id");
        PATRON_FIELDS.add("home_library");
        PATRON_FIELDS.add("pcode4");
        PATRON_FIELDS.add("patron_message_code");
        PATRON_FIELDS.add("mblock");
        PATRON_FIELDS.add("overdue_count");
        PATRON_FIELDS.add("registration_count");
        PATRON_FIELDS.add("claims_returned_total");
        PATRON_FIELDS.add("overdue_penalty");
        PATRON_FIELDS.add("note");
        PATRON_FIELDS.add("message");
    }

    public FieldComparator(RecordType type) {
        m_recordType = type;
    }

    public static ArrayList<String> getStringListForRecordType(RecordType type) {
        switch(type) {
            case PATRON:
                return PATRON_FIELDS;
            default:
                return EMPTY_FIELDS;
        }
    }


    @Override
    public int compare(Field field1, Field field2) {
        ArrayList<String> index = getStringListForRecordType(m_recordType);
        return index.indexOf(field1.getCode()) -  index.indexOf(field2.getCode());
    }
}
