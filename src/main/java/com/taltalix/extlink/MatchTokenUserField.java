/*
 * Mutable bean tying a match token to four user strings, named like the user1 to user4 fields of
 * Coverage.
 */
package com.taltalix.extlink;

public interface MatchTokenUserField {

    public String getMatchToken();

    public String getUser1();

    public String getUser2();

    public String getUser3();

    public String getUser4();

    public void setMatchToken(String matchToken);

    public void setUser1(String user1);

    public void setUser2(String user2);

    public void setUser3(String user3);

    public void setUser4(String user4);

}
