/*
 * Mutable pairing of a Long user id with an Integer role id.
 */
package com.taltalix.iiiuser;

public interface IIIUserIIIRole {
    
    Long getUserId();
    Integer getRoleId();
    void setUserId(Long userId);
    void setRoleId(Integer roleId);
}
