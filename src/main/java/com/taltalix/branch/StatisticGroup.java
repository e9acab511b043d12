/*
 * Read-only view of a statistic group: code number, location code and names per language.
 */
package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

/*
* Interface for StatisticGroup entity objects
*/

public interface StatisticGroup {
    public int getCodeNum();

    public String getLocationCode();

    public String getName(IIILanguage language);

    public Map<String, String> getNames();

}
