/*
 * Filter that adds three collections of integer ids (origins, account units and scope ids), each
 * with a getter and a setter.
 */
package com.taltalix.extlink;

import java.util.Collection;

public interface MillenniumFilter extends Filter {

    public Collection<Integer> getOrigins();

    public void setOrigins(Collection<Integer> origins);

    public Collection<Integer> getAcctUnits();

    public void setAcctUnits(Collection<Integer> values);

    public Collection<Integer> getScopeIds();

    public void setScopeIds(Collection<Integer> values);

}
