/*
 * Patron report statuses, each carrying a lowercase text code; findByCode maps a code back to its
 * constant.
 */
package com.taltalix.collectionagency;

public enum ColagencyStatus
{

    UNKNOWN("unknown"),
    NEW("new"),
    UPDATE("update"),
    UNCHANGED("unchanged"),
    REMOVED("removed");

    private String code;

    private ColagencyStatus(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return this.code;
    }

    public static ColagencyStatus findByCode(String code)
    {
        for (ColagencyStatus colagencyStatus : ColagencyStatus.values())
        {
            if (colagencyStatus.code.equals(code))
            {
                return colagencyStatus;
            }
        }
        // Unmatched or null codes yield null rather than UNKNOWN.
        return null;
    }

}
