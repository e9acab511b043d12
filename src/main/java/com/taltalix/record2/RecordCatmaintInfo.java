/*
 * Groups a user name, a program code and a stat group code number as one mutable value. The
 * constructor sets all three, and each can then be read or replaced on its own.
 */
package com.taltalix.record2;

public class RecordCatmaintInfo {

	private String userName;
	private String programCode;
	private int statGroupCodeNum;

	public RecordCatmaintInfo(String userName, String programCode, int statGroupCodeNum) {
		this.userName = userName;
		this.programCode = programCode;
		this.statGroupCodeNum = statGroupCodeNum;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setProgramCode(String programCode) {
		this.programCode = programCode;
	}

	public void setStatGroupCodeNum(int statGroupCodeNum) {
		this.statGroupCodeNum = statGroupCodeNum;
	}

	public String getUserName() {
		return userName;
	}

	public String getProgramCode() {
		return programCode;
	}

	public int getStatGroupCodeNum() {
		return statGroupCodeNum;
	}
}
