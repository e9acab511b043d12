package com.taltalix.phraseindex;

/**
 * An optional feature of a sorted phrase search, switched on or off per request. It is sent as
 * the boolean "features." plus its label.
 */
public interface Feature
{
    /**
     * @return the name this feature is sent under
     */
    String label();
}
