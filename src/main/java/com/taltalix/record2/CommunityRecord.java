/*
 * Declares a record for a community that holds subcommunities, a list of member records and a
 * single-character suppress flag.
 */
package com.taltalix.record2;

import java.util.List;

public interface CommunityRecord extends Record {

	public void setSubcommunities(List<CommunityRecord> communities);
	
	public List<MemberRecord> getMembers();

	public void setMembers(List<MemberRecord> members);
	
	public char getSuppress();
	
	public void setSuppress(char flag);
	
}
