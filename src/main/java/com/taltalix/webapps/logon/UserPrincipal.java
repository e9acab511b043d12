/*
 * Principal known only by its name string: equality, hash code and toString all use it, so two
 * instances with the same name match.
 */
package com.taltalix.webapps.logon;

import java.io.Serializable;
import java.security.Principal;

public class UserPrincipal implements Principal, java.io.Serializable {

    String m_sName = new String("");

    public UserPrincipal(String sName) { m_sName = sName; }

    public boolean equals(Object another) {
    	if (!(another instanceof UserPrincipal)) return false;
    	UserPrincipal up = (UserPrincipal)another;
    	return up.m_sName.equals(this.m_sName);
    }

    public String getName() { return m_sName; }

    public int hashCode() { return m_sName.hashCode(); }

    public String toString() { return m_sName; }

}
