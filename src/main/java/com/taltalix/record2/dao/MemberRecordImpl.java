/*
 * Member record that reads its allow-password flag as a char property, passing 'n' as the
 * fallback. It reads its name and username from the contents of the var fields tagged 'n' and 'm',
 * returning null when that field is absent.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.MemberRecord;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.VarField;

public class MemberRecordImpl extends RecordImpl implements MemberRecord
{
    protected MemberRecordImpl()
    {
	}

    MemberRecordImpl(RecordId recId)
    {
		super(recId);
	}

    public char getAllowPassword()
    {
        return getCharProperty(RecordPropertyId.M_ALLOW_PASSWORD, 'n');
    }

    public void setAllowPassword(char c)
    {
        setCharProperty(RecordPropertyId.M_ALLOW_PASSWORD, c);
    }

    public String getName()
    {
        VarField fld = findField('n');
        return (fld != null ? fld.getContent() : null);
	}

    public String getUsername()
    {
        VarField fld = findField('m');
        return (fld != null ? fld.getContent() : null);
	}
}
