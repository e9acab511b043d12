/*
 * Mutable role category with an id, a code, its roles and a map of names, where getName picks the
 * name for one language.
 */
package com.taltalix.iiiuser;

import com.taltalix.translation.IIILanguage;

import java.util.Collection;
import java.util.Map;

/**
 * This interface models an IIIRoleCategory
 *
 */
public interface IIIRoleCategory {

    Integer getId();
    String getCode();
    Collection<IIIUserRole> getRoles();
    Map<String, String> getNames();

    void setId(Integer id);
    void setCode(String code);
    void setRoles(Collection<IIIUserRole> roles);
    void setNames(Map<String, String> names);

    String getName(IIILanguage lang);
}
