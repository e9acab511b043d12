/*
 * Defines the fields a local record can carry, each with a one-character code, a value type and an
 * optional maximum length, and takes the owning record type from the constant's name. Once all
 * constants exist, the static block groups them by record type and code. getFieldId and
 * getIdsByRecType then use those groups to resolve a (record type, code) pair or list a type's
 * fields. getDefaultValue maps the field's value type to a fixed default.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.RecordType;
import com.taltalix.recordproperty.RecordPropertyType;
import com.taltalix.util.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public enum LocalRecordFieldId
{    
    /**
     * Codes are unique only within a record type: 's' appears under LB, LI, LC and LO, and each
     * resolves to a different constant through its own map.
     */
    LB_OWNERSHIP('o', RecordPropertyType.RECNUM),
    LB_AGENCYMDL('q', RecordPropertyType.CHAR),
    LB_CONTRIB('s',   RecordPropertyType.CHAR),
    
    LI_AGENCY('q', RecordPropertyType.STRING, 5),
    LI_I_TYPE('b', RecordPropertyType.BYTE),
    LI_LOCATION('c', RecordPropertyType.STRING, 5),
    LI_CALLNUM('e', RecordPropertyType.STRING, 600),
    LI_VOLTEXT('v', RecordPropertyType.STRING, 400),
    LI_COPYNUM('w', RecordPropertyType.INT),
    LI_CIRCSTAT('f', null),
    LI_NOTE('n', RecordPropertyType.STRING, 400),
    LI_SUPPRESSED('s', RecordPropertyType.BOOL_Y_N),
    LI_URL('u', RecordPropertyType.STRING, 1000),
    LI_URLTEXT('z', RecordPropertyType.STRING, 600),
    
    LC_AGENCY('q', RecordPropertyType.STRING, 5),
    LC_LOCATION('c', RecordPropertyType.STRING, 5),
    LC_CALLNUM('e', RecordPropertyType.STRING, 600),
    LC_HOLD_SUMM('f', RecordPropertyType.STRING, 10000),
    LC_LAST_SUMM('g', RecordPropertyType.STRING, 400),
    LC_IDENT_SUMM('h', RecordPropertyType.STRING, 400),
    LC_SUPPRESSED('s', RecordPropertyType.BOOL_Y_N),
    
    LO_AGENCY('q', RecordPropertyType.STRING, 5),
    LO_ACQTYPE('b', RecordPropertyType.CHAR),
    LO_LOCATION('c', RecordPropertyType.STRING, 5),
    LO_STATUS_SUM('f', RecordPropertyType.STRING, 400),
    LO_CODE3('p', RecordPropertyType.CHAR),
    LO_SUPPRRSSED('s', RecordPropertyType.BOOL_Y_N);
    
    
    //
    // These are internal maps of the fields to simplify lookup of the enumeration
    //
    private char code;
    private RecordType recType;
    private RecordPropertyType propType;
    /**
     * Constants built through the two-argument constructor keep Integer.MAX_VALUE, because this
     * initializer runs before the constructor body and only the three-argument constructor
     * overwrites it.
     */
    private int maxLength = Integer.MAX_VALUE;
    private static Map<RecordType,Map<Character,LocalRecordFieldId>> BY_TYPE =
        Maps.newEnumMap(RecordType.class);
    /**
     * Defaults are keyed by value type; BYTE has no entry, so LI_I_TYPE gets whatever the map
     * yields for an absent key.
     */
    private static Map<RecordPropertyType,Object> defaultValues =
        Maps.buildFrozenMap(RecordPropertyType.STRING, (Object)"")
            .put(RecordPropertyType.STRING, "")
            .put(RecordPropertyType.BOOL_Y_N, false)
            .put(RecordPropertyType.CHAR, ' ')
            .put(RecordPropertyType.INT, 0)
            .put(RecordPropertyType.RECNUM, 0)
            .finish();
    
    /**
     * Enum constants are created before the other static fields are initialized, so a constructor
     * cannot register itself in BY_TYPE; this block does it afterwards. A later constant with the
     * same code and record type would replace the earlier one in the map.
     */
    static
    {
        for (LocalRecordFieldId id: LocalRecordFieldId.values())
        {
            Map<Character,LocalRecordFieldId> charMap = 
                BY_TYPE.get(id.recType);
            if (charMap == null)
            {
                charMap = Maps.buildMap(id.code, id).finish();
                BY_TYPE.put(id.recType, charMap);
            }
            else
            {
                charMap.put(id.code, id);
            }
        }
    }
    
    
    /**
     * Use this method to retrieve the correct LocalRecordFieldId enumeration
     * based on the record type and property character code
     * @param recType
     * @param code
     * @return the enumeration
     */
    public static LocalRecordFieldId getFieldId(RecordType recType, char code)
    {
        Map<Character,LocalRecordFieldId> charMap =
            BY_TYPE.get(recType);
        // Null when no constant has this record type or the code is unused for it; e.g. the LC
        // constants' record type with 'g' yields LC_LAST_SUMM.
        return (charMap == null ? null : charMap.get(code));
    }
    

    public static Collection<LocalRecordFieldId> getIdsByRecType(RecordType recType)
    {
        Map<Character,LocalRecordFieldId> map = BY_TYPE.get(recType);
        // A read-only view over the type's map values, or null when no constant has that type.
        return (map == null ? null : Collections.unmodifiableCollection(map.values()));
    }
    
    public char getCode()
    {
        return code;
    }
    
    public RecordType getRecordType()
    {
        return recType;
    }
    
    public RecordPropertyType getPropType()
    {
        return propType;
    }
    
    private LocalRecordFieldId(char code, RecordPropertyType propType)
    {
        this.code = code;
        // the second letter of the constant name is the record type code
        this.recType = RecordType.getByCode(this.name().charAt(1));
        this.propType = propType;
    }
    
    private LocalRecordFieldId(char code, RecordPropertyType propType, int maxLength)
    {
        this(code, propType);
        this.maxLength = maxLength;
    }
    
    public Object getDefaultValue()
    {
        return defaultValues.get(getPropType());
    }
    
    public int getMaxLength()
    {
        return this.maxLength;
    }

}
