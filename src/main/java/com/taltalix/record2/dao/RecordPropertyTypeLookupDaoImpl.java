/*
 * Resolves the storage type of a record property from its fixed-field definition, registering
 * itself as the callback of the caching base lookup in both constructors. setFixFldPropertyDao
 * must be called before any lookup, since typeFromCallback passes that DAO straight to
 * loadFromDao.
 */
package com.taltalix.record2.dao;

import com.taltalix.codedproperty.dao.CodedPropertyCategoryBase;
import com.taltalix.codedproperty.dao.CodedPropertyDao;
import com.taltalix.record2.CachingRecordPropertyTypeLookupImpl;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordPropertyTypeLookupCallback;
import com.taltalix.recordproperty.FixFldProperty;
import com.taltalix.recordproperty.RecordPropertyType;

public class RecordPropertyTypeLookupDaoImpl extends CachingRecordPropertyTypeLookupImpl implements RecordPropertyTypeLookupCallback
{
    private CodedPropertyDao<FixFldProperty, CodedPropertyCategoryBase> dao;

    public RecordPropertyTypeLookupDaoImpl()
    {
        setCallback(this);
    }

    public RecordPropertyTypeLookupDaoImpl(int cacheExpiryInSeconds)
    {
        super(cacheExpiryInSeconds);
        setCallback(this);
    }

    public void setFixFldPropertyDao(CodedPropertyDao<FixFldProperty, CodedPropertyCategoryBase> fixFldPropertyDao)
    {
        dao = fixFldPropertyDao;
    }

    protected RecordPropertyType loadFromDao(RecordPropertyId id, CodedPropertyDao<FixFldProperty, CodedPropertyCategoryBase> dao)
    {
        FixFldProperty ffp = dao.findPropertyByCode(String.valueOf(id.getFixnum()));
        RecordPropertyType oldType = lookupOldTypeFor(id);
        // With no definition for the fixnum, or a definition without a field type, the type from
        // lookupOldTypeFor is kept.
        if (ffp == null || !ffp.fieldType().isPresent())
        {
            return oldType;
        }
        else
        {
            RecordPropertyType type =
                RecordPropertyType.TypeCode.getByCode(String.valueOf(ffp.getFieldType()));
            // CHAR and BYTE are replaced by CHAR1 and BYTE_AS_SHORT unless the old type is AS_IS;
            // for example, a CHAR definition whose old type is AS_IS stays AS_IS. All other codes
            // are returned directly.
            switch (type)
            {
                case CHAR:
                    return oldType != RecordPropertyType.AS_IS ? RecordPropertyType.CHAR1 : oldType;
                case BYTE:
                    return oldType != RecordPropertyType.AS_IS ? RecordPropertyType.BYTE_AS_SHORT : oldType;
                default:
                    return type;
            }
        }
    }

    @Override
    public RecordPropertyType typeFromCallback(RecordPropertyId id)
    {
        return this.loadFromDao(id, dao);
    }
}
