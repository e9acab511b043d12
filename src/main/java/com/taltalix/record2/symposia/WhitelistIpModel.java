/*
 * The message form of a white-listed address: the address string and its description, both
 * settable. It has no equals or hashCode, so two instances compare only by identity.
 */
package com.taltalix.record2.symposia;

/**
 * A white-listed ip address with its description, as carried in messages.
 */
public class WhitelistIpModel implements WhitelistIp {

	private String ipInst;
	private String desc;

	public WhitelistIpModel(String ipInst, String desc) {
		this.ipInst = ipInst;
		this.desc = desc;
	}

	public void setIpInst(String ipInst) {
		this.ipInst = ipInst;
	}

	public String getIpInst() {
		return ipInst;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[ip=" + ipInst + ",desc=" + desc + "]";
	}
}
