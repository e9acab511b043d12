/*
 * Represents a member record. getMemberName reads the variable field tagged 'n'. canDelete refuses
 * deletion while the member still holds a role: it asks the server, role by role, whether any
 * record lists this member, and defers to the parent class's checks only when no role is found.
 */
package com.taltalix.symposia;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.StringsResource;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.util.List;

public class MemberRecord extends WorkRec.Parent
{
	private static final char NAME_TAG       = 'n';

	public static final FieldSpec.Fix ALLOWPASSWD_FLD
			= FieldSpecFactory.getFix(61);

	public MemberRecord(Object creator, RecordID id)
	{
		super(creator, id);
	}	// MemberRecord(

	public String getMemberName()
	{
		VarField nameFld = FieldUtils.getVarField(this, NAME_TAG);
		return (nameFld != null) ? nameFld.getContent() : null;
	}	// getMemberName(

	public boolean canDelete(List errmsg)
	{
		RecordID recID = getRecordID();
		// A record that has not been stored yet cannot hold roles, so the server queries are
		// skipped and only the parent's rules apply.
		if ( recID.exists() )
		{
			ApplicationContext context = getManager().getApplicationContext();

			boolean hasRoles = false;
			SymposiaRole[] roles = SymposiaRole.getAllRoles();
			for ( int i = 0; i < roles.length; ++i )
			{
				Request req = new Request("role");
				req.put("action", "select");
				req.put("tag", String.valueOf(roles[i].getFieldTag()));
				req.put("record", recID.toString());

				Response response = context.sendRequest(req);
				List ids = response.getList("records");
				// The first role that returns a non-empty list ends the loop, so the remaining
				// roles are not queried.
				if ( (ids != null) && !ids.isEmpty() )
				{
					hasRoles = true;
					break;
				}
			}
			if ( hasRoles )
			{
				errmsg.add(StringsResource.Utils.translate(context,
							"Member has assigned roles in a community/collection."));
				return false;
			}
		}
		
		return super.canDelete(errmsg);
	}	// canDelete(
}
