/*
 * Role principals used for authorization, plus a mapping from a record type and a permission to
 * the role that grants it. A role equals only another RolePrincipal with the same name.
 * getRecordAuthorizationList adds the type's base number to the permission's offset to build a
 * single role name.
 */
package com.taltalix.webapps.logon;

import com.taltalix.record.RecordType;

import java.util.Collection;
import java.util.Collections;

public class RolePrincipal extends UserPrincipal {

    public RolePrincipal(String sName) { super(sName); }

    @Override
    public boolean equals(Object another) 
	{
		// Requires a RolePrincipal here; the name comparison itself comes from UserPrincipal.
		if (!(another instanceof RolePrincipal)) return false;
		return super.equals(another);
	}
	
    //some well-known roles
    public static final RolePrincipal III605 = new RolePrincipal("iii_605");
    
    /**
     * Base number for each record type; any type not listed here, null included, gives -1.
     */
    private static int getRecordTypeIDOffset(RecordType rectype) {
    		if (rectype == RecordType.BIB) 			return 100;
    		if (rectype == RecordType.ORDER)		return 130;
    		if (rectype == RecordType.CHECKIN)		return 140;
    		if (rectype == RecordType.AUTHORITY)	return 110;
    		if (rectype == RecordType.ITEM) 		return 120;
    		if (rectype == RecordType.PATRON) 		return 160;
    		if (rectype == RecordType.COURSE)		return 170;
    		if (rectype == RecordType.ERM) 			return 210;
            if (rectype == RecordType.LICENSE)      return 220;
            if (rectype == RecordType.VENDOR)       return 410;
            if (rectype == RecordType.CONTACT)       return 230;
    		return -1;
    }
    
    /**
     * Offset added to the base; an unlisted or null permission adds 0, leaving the base number
     * alone.
     */
    private static int getRecordPermissionOffset(RecordPermission recordPermission) {
    		if (recordPermission == RecordPermission.VIEW_RECORD_PERMISSION) 	return 1;
    		if (recordPermission == RecordPermission.CREATE_RECORD_PERMISSION) 	return 2;
    		if (recordPermission == RecordPermission.EDIT_RECORD_PERMISSION) 	return 4;
    		if (recordPermission == RecordPermission.DELETE_RECORD_PERMISSION) 	return 5;
    		return 0;
    }
    
    /**
     * Example: ITEM with DELETE gives 120 + 5 = 125, so the set holds iii_125, and BIB with a null
     * permission gives iii_100. An unlisted type gives the empty set.
     */
    public static Collection getRecordAuthorizationList(RecordType rectype, RecordPermission recordPermission) {
    		int offset = getRecordTypeIDOffset(rectype);
    		if (offset < 0) return Collections.EMPTY_SET;
    		int nKey = offset + getRecordPermissionOffset (recordPermission);
    		return Collections.singleton(new RolePrincipal("iii_" + String.valueOf(nKey)));
    }
    
    /**
     * Marker instances compared by reference; they carry no data.
     */
    public static class RecordPermission {
    	public static RecordPermission VIEW_RECORD_PERMISSION = new RecordPermission();
    	public static RecordPermission CREATE_RECORD_PERMISSION = new RecordPermission();
    	public static RecordPermission EDIT_RECORD_PERMISSION = new RecordPermission();
    	public static RecordPermission DELETE_RECORD_PERMISSION = new RecordPermission();
    }
  
}
