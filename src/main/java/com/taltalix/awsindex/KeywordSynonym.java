/*
 * A keyword paired with one synonym string.
 */
package com.taltalix.awsindex;

public interface KeywordSynonym {
    public String getKeyword();

    public String getSynonym();
}
