/*
 * Supplies a list of Package values through its single method.
 */
package com.taltalix.dataservice.beans;

import java.util.List;

public interface MappingConfig
{
    List<Package> getPackages();
}
