/*
 * Manager that forwards each call to an injected DAO. setDescriptions is the only method with
 * logic of its own: it looks up the property for a validity and value, creates one if none exists,
 * replaces its descriptions and then saves it.
 */
package com.taltalix.recordproperty.fixnum.dao;

import com.taltalix.recordproperty.fixnum.FixnumProperty;
import com.taltalix.recordproperty.fixnum.FixnumPropertyManager;
import com.taltalix.translation.IIILanguage;

import java.util.Date;
import java.util.Map;

public class PersistentFixnumPropertyManager
implements FixnumPropertyManager
{
    /**
     * Every method depends on this DAO, so it must be non-null from construction on.
     */
    private FixnumPropertyDao m_dao;

    public PersistentFixnumPropertyManager(FixnumPropertyDao dao)
    {
        m_dao = dao;
    }

    public int getCount(int validity)
    {
        return m_dao.findCount(validity);
    }

    public Date getLastModified(int validity)
    {
        return m_dao.findLastModified(validity);
    }
    
    public int findLargestId(int validity)
    {
        return m_dao.findLargestId(validity);
    }

    public FixnumProperty findPropertyByValue(int validity, short value)
    {
        return m_dao.findPropertyByValue(validity, value);
    }

    public void persistProperty(FixnumProperty prop)
    {
        m_dao.persistProperty(prop);
    }

    /**
     * Find-or-create, then save: a property created by the DAO is unsaved, so the final persist is
     * what stores it, while for a found property it writes the edited descriptions.
     */
    public void setDescriptions(int validity, short value, Map<IIILanguage, String> descs)
    {
        FixnumProperty prop = m_dao.findPropertyByValue(validity, value);
        if (prop == null)
            prop = m_dao.createProperty(validity, value);
        prop.setDescriptions(descs);
        m_dao.persistProperty(prop);
    }

    public int updateDescriptions(int validity, Map<Short, Map<IIILanguage,String>> descsByValue)
    {
        return m_dao.updateDescriptions(validity, descsByValue);
    }
}
