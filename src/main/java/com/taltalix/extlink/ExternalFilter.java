/*
 * Filter that also carries a collection of integer origin ids.
 */
package com.taltalix.extlink;

import java.util.Collection;

public interface ExternalFilter extends Filter {

    public Collection<Integer> getOrigins();

    public void setOrigins(Collection<Integer> origins);

}
