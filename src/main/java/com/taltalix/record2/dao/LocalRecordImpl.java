package com.taltalix.record2.dao;

import com.taltalix.record2.FieldGroup;
import com.taltalix.record2.InstRecord;
import com.taltalix.record2.LocalRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.TagSet;
import com.taltalix.record2.VarField;
import com.taltalix.recordproperty.RecordPropertyException;
import com.taltalix.util.Maps;
import com.taltalix.util.Sets;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Code common to all LocalRecords goes here.
 *
 */
public abstract class LocalRecordImpl<T extends Record> extends RecordImpl implements LocalRecord<T>
{
    private EnumMap<LocalRecordFieldId, Object> localProperties =
        Maps.newEnumMap(LocalRecordFieldId.class);
    private static Set<LocalRecordFieldId> SUPPRESSED_IDs =
        Sets.newFrozenHashSet(new LocalRecordFieldId[] { 
            LocalRecordFieldId.LI_SUPPRESSED,
            LocalRecordFieldId.LC_SUPPRESSED,
            LocalRecordFieldId.LO_SUPPRRSSED
        });
    private InstRecord parent;
    private int positionInParent;
    
    protected LocalRecordImpl()
    {
    }
    
    protected LocalRecordImpl(RecordId recId)
    {
        super(recId);
    }
    
    public InstRecord getParent()
    {
        return parent;
    }
    
    public void setParent(InstRecord parent)
    {
        this.parent = parent;
    }
    
    public int getPositionInParent()
    {
        return positionInParent;
    }
    
    public void setPositionInParent(int pos)
    {
        this.positionInParent = pos;
    }
    
    /**
     * Method to retrieve the local property.
     * @param id the property id
     * @return the value of the property as a generic POJO
     */
    public <E> E getLocalRecordField(LocalRecordFieldId id)
    {
        return getLocalRecordField(id, null);
    }
    
    /**
     * Method to retrieve the local property.
     * Suppression properties of non-bib local records are read from the
     * record's suppressed flag.
     * @param id the property id
     * @param dflt the value returned if the property is not set
     * @return the value or the supplied default
     */
    public <E> E getLocalRecordField(LocalRecordFieldId id, E dflt)
    {
        if (id.getRecordType() == RecordType.LOCALBIB || 
            !SUPPRESSED_IDs.contains(id))
        {
            E value = (E)this.localProperties.get(id);
            return (value == null) ? dflt : value;
        }
        else
        {
            return (E)(Boolean)isSuppressed();
        }
    }

    /**
     * Method to save the local property in the internal map
     * @param id The property id to store the data in
     * @param val The data value to store
     */
    public void setLocalRecordField(LocalRecordFieldId id, Object val)
    {
        RecordType expectedType = id.getRecordType();
        RecordType actualType = getRecordType();
        if (!expectedType.equals(actualType))
        {
            throw new RecordPropertyException("LocalRecord type " + 
                getRecordType().name() + " does not contain the [" + 
                id.name() + "] property!");
        }
        if (SUPPRESSED_IDs.contains(id))
        {
            setSuppressed((Boolean)val);
        }
        this.localProperties.put(id, val);
    }
    
    /**
     * Method to retrieve the local Agency property if it exists
     * @param id the property Id
     * @return the agency code, or null if it is empty
     */
    protected String getAgencyCode(LocalRecordFieldId id)
    {
        String ret = getLocalRecordField(id, "");
        return ("".equals(ret)) ? null : ret;
    }
    
    /**
     * Declared generic so callers returning a value can write "return
     * throwUnsupportedOpException()"; it never returns normally.
     */
    private <E> E throwUnsupportedOpException()
    {
        throw new UnsupportedOperationException(this + " is a LocalRecord and does not support this operation.");
    }
    
    /**
     * Local records have no var fields. Reads give null or empty results, while writes throw
     * UnsupportedOperationException.
     */
    @Override
    public FieldGroup findGroup(char tag)
    {
        return null;
    }
    
    @Override
    public VarField findField(char tag)
    {
        return null;
    }
    
    @Override
    public List<VarField> findFields(char tag)
    {
        return Collections.emptyList();
    }
    
    @Override
    public Map<Character,List<VarField>> findAllFields()
    {
        return Collections.emptyMap();
    }
    
    
    @Override
    public VarField findMarcField(char tag, String marcTag)
    {
        return null;
    }
    
    @Override
    public VarField findMarcField(String marcTag)
    {
        return null;
    }
    
    @Override
    public List<VarField> findMarcFields(char tag, String marcTag)
    {
        return Collections.emptyList();
    }

    

    @Override
    public List<VarField> findMarcFields(String marcTag)
    {
        return Collections.emptyList();
    }
    

    @Override
    public VarField addField(char tag, String content)
    {
        return throwUnsupportedOpException();
    }
    
    

    @Override
    public VarField addMarcField(char tag, String marcTag, char ind1, char ind2, String content)
    {
        return throwUnsupportedOpException();
    }
    
    

    @Override
    public void replaceFields(TagSet tags, Map<Character,List<VarField>> fields)
    {
        throwUnsupportedOpException();
    }
    
    @Override
    public void replaceAllFields(Map<Character,List<VarField>> fields)
    {
        throwUnsupportedOpException();
    }
    
}
