package com.taltalix.record2.symposia;

import com.taltalix.record2.RecordId;

/**
 * A role is the relationship between a member and a record. So by assigning a
 * roletype to a member for an associated record, we say that the member has the
 * role defined by the role type for that record.
 */
public class RoleAssignment {

    /**
     * The role that is defined by this assignment.  
     */
    private SymposiaRole role;

    /**
     * The record associated to the defined role.
     */
    private RecordId recordId;

    protected RoleAssignment() {}

    public RoleAssignment(SymposiaRole role, RecordId recordId) {
        if (null == role) {
            throw new NullPointerException("Null role not allowed");
        }
        this.role = role;
        if (null == recordId) {
            throw new NullPointerException("Null record id not allowed");
        }
        this.recordId = recordId;
    }

    public SymposiaRole getRole() {
        return this.role;
    }

    public RecordId getRecordId() {
        return this.recordId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof RoleAssignment) {
            RoleAssignment other = (RoleAssignment) obj;
            return other.getRole() == getRole()
                    && other.getRecordId().equals(getRecordId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getRole().hashCode() + 23 * getRecordId().hashCode();
    }
}
