/*
 * Holds a group count and a total count from the match-count lookups; there are no setters, so
 * both values are fixed at construction.
 */
package com.taltalix.phraseindex;

public class MatchCount {
    private int m_groupCount;
    private int m_count;

    public MatchCount(int groupCount, int count) {
        m_groupCount = groupCount;
        m_count = count;
    }

    public int getGroupCount() {
        return m_groupCount;
    }

    public int getCount() {
        return m_count;
    }

    @Override
    public String toString() {
        // For groupCount 3 and count 17 this yields "GroupCount:3, Count:17".
        StringBuilder sb = new StringBuilder();
        sb.append("GroupCount:" + m_groupCount);
        sb.append(", Count:" + m_count);
        return sb.toString();
    }

}
