/*
 * Keeps, for one community or collection record, a map from each associated record ID to the set
 * of roles it holds, and moves that map to and from the record's role fields. createList reads
 * each role's field tag, parses every 'a' subfield into a record ID and adds it through addRole.
 * updateRecord replaces those fields with the current map. Edits set a changed flag that both
 * createList and updateRecord clear, so hasChanged reports edits made since the last load or save.
 */
package com.taltalix.symposia;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.Record;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

// generic means for a Collection to record who are its Administrator,
// Submitter, etc. roles
class SymposiaRoleList
{
    /**
     * Each occurrence of this subfield holds one record ID string.
     */
    private static final char SUBFIELD_TAG = 'a';
    /**
     * Once this many IDs are written into one field, updateRoles starts a new field, so 1200
     * holders of a role give fields of 500, 500 and 200 IDs.
     */
    private static final int MAX_ROLES_PER_FLD = 500;
    
    private RecordType m_parentType;
    /**
     * Keys are RecordIDs and values are mutable sets of SymposiaRole; being a TreeMap, it keeps
     * the keys sorted, so getRecords and updateRoles list IDs in that order.
     */
    private Map m_roleSets;
    /**
     * Set by every edit and cleared only after loading from or writing to a record.
     */
    private boolean m_bChanged;
    
    private SymposiaRoleList(RecordType parentType)
    {
        if (!isValidParent(parentType))
            throw new IllegalArgumentException(parentType.getRawTitleDisplay() + " records cannot store roles!");
        m_parentType = parentType;
        m_roleSets = new TreeMap();
    }
    
    private RecordType getParentType()
    {
        return m_parentType;
    }
    
    boolean hasChanged()
    {
        return m_bChanged;
    }
    
    boolean containsRecord(RecordID id)
    {   // does the record have at least one associated role?
        return (getRoleSet(id, false) != null);
    }
    
    boolean containsRole(RecordID id, SymposiaRole role)
    {   // does the record have the requested role?
        Set roleSet = getRoleSet(id, false);
        return (roleSet != null && roleSet.contains(role));
    }
    
    Set getRoles(RecordID id)
    {
        Set roleSet = getRoleSet(id, false);
        return (roleSet != null ? Collections.unmodifiableSet(roleSet) : Collections.EMPTY_SET);
    }
    
    /**
     * Copies the requested roles for each record and keeps only those the record holds, so roles
     * {A,B} against a record holding {B,C} leave {B} and the record is included.
     */
    RecordID[] getRecords(Set roles)
    {
        Vector v = new Vector();
        for (Iterator i = m_roleSets.keySet().iterator(); i.hasNext();)
        {
            RecordID id = (RecordID)i.next();
            Set intersection = new HashSet(roles);  // make a copy of the roles set
            intersection.retainAll(getRoleSet(id, false));  // include only those roles assigned to the record
            if (!intersection.isEmpty())
                v.add(id);
        }
        
        RecordID[] ids = new RecordID[v.size()];
        v.copyInto(ids);
        return ids;
    }
    
    RecordID[] getRecords()
    {
        Vector v = new Vector();
        for (Iterator i = m_roleSets.keySet().iterator(); i.hasNext();)
            v.add(i.next());
        
        RecordID[] ids = new RecordID[v.size()];
        v.copyInto(ids);
        return ids;
    }
    
    /**
     * A community parent accepts only member IDs and a collection parent accepts community or
     * member IDs; IDs whose records do not exist yet are also rejected.
     */
    boolean addRole(RecordID id, SymposiaRole role)
    {   // returns true if the record is now newly associated with at least one Role
        if (!isValidType(getParentType(), id.getRecordType()))
            throw new IllegalArgumentException("cannot define roles for " + id + " within a " + getParentType().getRawTitleDisplay() + " record!");
        if (!RecordManager.Utils.recordExists(id))
            throw new IllegalArgumentException("cannot define roles for newly-created records!");
        
        Set roleSet = getRoleSet(id, true);
        // Because removeRole drops sets that become empty, this is true only for a set just
        // created, i.e. a record gaining its first role.
        boolean wasEmpty = roleSet.isEmpty();
        roleSet.add(role);
        
        // Marks a change even when the record already held the role.
        m_bChanged = true;
        return wasEmpty;
    }
    
    boolean removeRole(RecordID id, SymposiaRole role)
    {
        Set roleSet = getRoleSet(id, false);
        if (roleSet != null && roleSet.remove(role))
        {
            // Removing emptied sets keeps the rule that every stored set is non-empty, which
            // containsRecord relies on.
            if (roleSet.isEmpty())
                m_roleSets.remove(id);
            m_bChanged = true;
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns null for unknown records unless create is set, in which case an empty set is stored
     * and counts as a change.
     */
    private Set getRoleSet(RecordID id, boolean create)
    {
        Set roleSet = (Set)m_roleSets.get(id);
        if (roleSet == null && create)
        {
            roleSet = new HashSet(5);
            m_roleSets.put(id, roleSet);
            m_bChanged = true;
        }
        
        return roleSet;
    }
    
    void updateRecord(Record rec)
    {
        SymposiaRole[] allRoles = SymposiaRole.getAllRoles();
        for (int i = 0; i < allRoles.length; ++i)
            updateRoles(rec, allRoles[i]);
        
        // Fields now match the map, so nothing is pending.
        m_bChanged = false;
    }
    
    /**
     * Deletes every existing field with this role's tag, then writes the map's holders of the role
     * into new fields, at most MAX_ROLES_PER_FLD per field.
     */
    private void updateRoles(Record rec, SymposiaRole role)
    {
        RecordData data = rec.getData();
        FieldFinder finder = FieldFinder.createFinder(role.getFieldTag());
        List fields = finder.findAll(data);
        
        for (int i = fields.size() - 1; i >= 0; --i)
        {
            FieldSpec.Var fld = (FieldSpec.Var)fields.get(i);
            data.removeField(fld);
        }
        
        FieldSpec.MARC fld = FieldSpecFactory.getMARC(role.getFieldTag(), 999);
        int occur = 0;
        for (Iterator i = m_roleSets.keySet().iterator(); i.hasNext();)
        {
            RecordID id = (RecordID)i.next();
            if (containsRole(id, role))
            {
                fld.setSubfield(SUBFIELD_TAG, occur, id.toString());
                if (++occur == MAX_ROLES_PER_FLD)
                {
                    data.insertFieldBefore(fld, null);
                    fld = FieldSpecFactory.getMARC(role.getFieldTag(), 0);
                    occur = 0;
                }
            }
        }
        
        // Only a field holding at least one ID is added, so a role with no holders leaves no field
        // behind.
        if (occur > 0)
            data.insertFieldBefore(fld, null);
    }
    
    private static boolean isValidParent(RecordType rectype)
    {
        return (rectype == RecordType.COMMUNITY || rectype == RecordType.COLLECTION);
    }
    
    private static boolean isValidType(RecordType parentType, RecordType rectype)
    {
        if (parentType == RecordType.COMMUNITY)
            return (rectype == RecordType.MEMBER);
        else if (parentType == RecordType.COLLECTION)
            return (rectype == RecordType.COMMUNITY ||
                    rectype == RecordType.MEMBER);
        else
            return false;
    }
    
    static SymposiaRoleList createEmptyList(RecordType parentType)
    {
        return new EmptyList(parentType);
    }
    
    /**
     * Its edit methods do nothing and containsRole is always false, so its map stays empty and the
     * lookups derived from that map return nothing.
     */
    private static class EmptyList extends SymposiaRoleList
    {
        private EmptyList(RecordType parentType)
        {
            super(parentType);
        }
        
        boolean containsRole(RecordID id, SymposiaRole role)
        {
            return false;
        }
        
        boolean addRole(RecordID id, SymposiaRole role)
        {
            return false;
        }
        
        boolean removeRole(RecordID id, SymposiaRole role)
        {
            return false;
        }
    }
    
    /**
     * addRole may throw IllegalArgumentException for a disallowed type or a record that does not
     * exist; the flag is reset afterwards because each addRole call sets it.
     */
    static SymposiaRoleList createList(Record rec)
    {
        SymposiaRoleList roleList = new SymposiaRoleList(rec.getRecordType());
        SymposiaRole[] allRoles = SymposiaRole.getAllRoles();
        for (int i = 0; i < allRoles.length; ++i)
            addRoles(roleList, rec, allRoles[i]);
        
        roleList.m_bChanged = false;
        return roleList;
    }
    
    private static void addRoles(SymposiaRoleList roleList, Record rec, SymposiaRole role)
    {
        ApplicationContext context = ApplicationContext.Registry.lookup();
        FieldFinder finder = FieldFinder.createFinder(role.getFieldTag());
        List fields = finder.findAll(rec.getData());
        for (Iterator i = fields.iterator(); i.hasNext();)
        {
            Object obj = i.next();
            // Only MARC fields that are not user-created are read.
            if (!(obj instanceof FieldSpec.MARC))
                continue;
            
            FieldSpec.MARC fld = (FieldSpec.MARC)obj;
            if (fld.isUserCreated())
                continue;
            
            int cnt = fld.getSubfieldCount(SUBFIELD_TAG);
            for (int j = 0; j < cnt; ++j)
            {
                ElementSpec.Subfld sfld = fld.getSubfield(SUBFIELD_TAG, j);
                try
                {
                    RecordID id = RecordID.Utils.createID(context, sfld.getContent());
                    roleList.addRole(id, role);
                }
                catch (RecordID.ParseException exc) {}
            }
        }
    }
}
