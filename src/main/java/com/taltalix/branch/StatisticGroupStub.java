/*
 * Holds a statistic group's code number, trimmed location code and names map, all fixed at
 * construction.
 */
package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

public class StatisticGroupStub implements StatisticGroup {

	private int codeNum = 0;
	private String locationCode;
	private Map<String, String> names = null;

    /**
     * The location code must not be null because it is trimmed.
     */
    public StatisticGroupStub(int codeNum, String locationCode,
            Map<String, String> names) {
        this.codeNum = codeNum;
        this.locationCode = locationCode.trim();
        this.names = names;

    }

    @Override
    public int getCodeNum() {
        return codeNum;
    }

    @Override
    public String getLocationCode() {
        return locationCode;
    }

    /**
     * Returns null when no names map was given, or when the map has no entry for the language's
     * code.
     */
    @Override
    public String getName(IIILanguage lang) {
        if (names == null)
            return null;
        return names.get(lang.getCode());
    }

    @Override
    public Map<String, String> getNames() {
        return names;
    }

}
