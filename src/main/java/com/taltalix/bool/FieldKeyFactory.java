/*
 * Parses text keys into FieldKey objects. A single key has the form "typeCode,fieldPart", and a
 * list joins several keys with colons.
 */
package com.taltalix.bool;

import com.taltalix.record2.RecordType;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Factory class that builds FieldKey objects.
 **/

public class FieldKeyFactory
{
    /** Logger for this class */
    private static Logger logger = Logger.getLogger(FieldKeyFactory.class);
    public static FieldKey get(String sKey)
    {
        logger.info("fieldKey = "+sKey);    
            String[] aKey = sKey.split(",");
            // The first character of the part before the comma is the record type code. A key with
            // no comma fails when the code reads aKey[1].
            RecordType recordType = RecordType.getByCode(aKey[0].charAt(0));
            FieldId fieldId;
            // A one-character field part becomes a variable-field tag, and anything longer is
            // parsed as a fixnum. For example, "b,a" yields VarFieldId("a") and "b,30" yields
            // FixFieldId(30).
            if(aKey[1].length()==1)
            {
                fieldId = FieldIdFactory.get("t"+aKey[1]);
            }
            else
            {
                fieldId = FieldIdFactory.get("f"+aKey[1]);
            }
            return new FieldKey(fieldId, recordType);
    }

    public static List<FieldKey> getList(String sSortKey)
    {
        // The segments are parsed in order, so "b,a:b,30" yields two keys in that order.
        String[] aKeys = sSortKey.split(":");
        List<FieldKey> lFieldKeys = new ArrayList<FieldKey>();

        for (String sKey : aKeys)
        {
            lFieldKeys.add(get(sKey));
        }
        return lFieldKeys;
    }
}
