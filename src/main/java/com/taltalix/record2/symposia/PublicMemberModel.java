/*
 * Public view of a member: a required key, a display name, a username and the keys of its
 * communities. Name and communities always have non-null values because the constructor sets
 * defaults and the setters ignore null.
 */
package com.taltalix.record2.symposia;

import java.util.Collections;
import java.util.List;

public class PublicMemberModel {

    private MemberKey memberKey;
    private String name;
    private String username;
    private List<CommunityKey> communities;

    public PublicMemberModel(MemberKey memberKey) {
        if (null == memberKey) {
            throw new NullPointerException("Member key cannot be null");
        }
        this.memberKey = memberKey;
        // The default name is built from the record number, for example "<Member 42>" for record
        // 42.
        this.name = new StringBuilder()
                .append('<').append("Member ").append(memberKey.getRecordNumber()).append('>')
                .toString();
        // Collections.emptyList is immutable, so callers must replace the list through
        // setCommunities rather than add to it.
        this.communities = Collections.emptyList();
    }

    public MemberKey getMemberKey() {
        return this.memberKey;
    }

    public String getName() {
        return this.name;
    }

    /**
     * A null name is ignored and the previous value is kept.
     */
    public void setName(String name) {
        if (null != name) {
            this.name = name;
        }
    }
    
    public String getUsername() {
    	return this.username;
    }
    
    /**
     * Unlike the name, the username accepts null and starts as null.
     */
    public void setUsername(String username) {
    	this.username = username;
    }
            
    public List<CommunityKey> getCommunities() {
        return this.communities;
    }

    /**
     * A null list is ignored. A non-null list is stored as given, so later changes to it show
     * through the getter.
     */
    public void setCommunities(List<CommunityKey> communities) {
        if (null != communities) {
            this.communities = communities;
        }
    }

    @Override
    public String toString() {
        return new StringBuffer(getClass().getName())
            .append('[')
            .append("member=").append(getMemberKey())
            .append(",")
            .append("name=").append(getName())
            .append(']')
            .toString();
    }
}
