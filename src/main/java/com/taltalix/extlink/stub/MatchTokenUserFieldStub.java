/*
 * Serializable bean holding a match token and four user fields, all strings and null until set.
 * The getters return whatever the matching setter stored last.
 */
package com.taltalix.extlink.stub;

import com.taltalix.extlink.MatchTokenUserField;

import java.io.Serializable;

public class MatchTokenUserFieldStub
implements MatchTokenUserField, Serializable
{
	
	protected String matchToken;
	protected String user1;
	protected String user2;
	protected String user3;
	protected String user4;

	public String getMatchToken() {		
		return matchToken;
	}

	public String getUser1() {
		return user1;
	}

	public String getUser2() {
		return user2;
	}

	public String getUser3() {
		return user3;
	}

	public String getUser4() {
		return user4;
	}

	public void setMatchToken(String mt) {
		matchToken = mt;
	}

	public void setUser1(String user1) {
		this.user1 = user1;
	}

	public void setUser2(String user2) {
		this.user2 = user2;
	}

	public void setUser3(String user3) {
		this.user3 = user3;
	}

	public void setUser4(String user4) {
		this.user4 = user4;
	}
	
}
