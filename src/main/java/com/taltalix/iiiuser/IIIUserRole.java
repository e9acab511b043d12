/*
 * Mutable role with an id, a code, a category code, translated names, its users both as names and
 * as objects, and two boxed flags.
 */
package com.taltalix.iiiuser;

import java.util.Collection;
import java.util.Map;

/**
 * This interface models an IIIUserRole 
 *
 */
public interface IIIUserRole {

    Integer getId();
    String getCode();
    Map<String, String> getNames();
    String getCategoryCode();
    Collection<String> getUserNames();
    Collection<IIIUser> getUsers();
    Boolean isIIIOnly();
    Boolean isDisabledDuringReadOnlyAccess();

    void setId(Integer id);
    void setCode(String code);
    void setNames(Map<String, String> names);
    void setCategoryCode(String categoryCode);
    void setUserNames(Collection<String> userNames);
    void setUsers(Collection<IIIUser> users);
    void setIIIOnly(Boolean isIIIOnly);
    void setDisabledDuringReadOnlyAccess(Boolean disabledDuringReadOnlyAccess);

    /**
     * Takes the language as a String code, unlike IIIRoleCategory.getName, which takes an
     * IIILanguage.
     */
    String getName(String lang);
}
