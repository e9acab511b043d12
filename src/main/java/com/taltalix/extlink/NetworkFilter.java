/*
 * Filter that adds integer service levels and a collection of login strings.
 */
package com.taltalix.extlink;

import java.util.Collection;

public interface NetworkFilter extends Filter {

    public Collection<Integer> getServiceLevels();

    public void setServiceLevels(Collection<Integer> values);

    public Collection<String> getLogins();

    public void setLogins(Collection<String> tag);

}
