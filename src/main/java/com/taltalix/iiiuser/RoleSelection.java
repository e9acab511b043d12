/*
 * One role offered for selection: id, name, category code and name, whether it is selected, and an
 * isIIIOnly flag.
 */
package com.taltalix.iiiuser;

public interface RoleSelection {

    Integer getRoleId();    
    String getRoleName();  

    String getRoleCategoryCode();
    String getRoleCategoryName();
    
    Boolean getIsRoleSelected();  
    Boolean isIIIOnly();
}
