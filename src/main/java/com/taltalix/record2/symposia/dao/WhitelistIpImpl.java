/*
 * The stored form of a white-listed address. Equality and the hash follow only ipInst, and a null
 * ipInst equals only another null ipInst.
 */
package com.taltalix.record2.symposia.dao;

import com.taltalix.record2.symposia.WhitelistIp;

/**
 * Persistent white-listed ip address; ipInst is the identifier.
 */
public class WhitelistIpImpl implements WhitelistIp {

	private String ipInst;
	private String desc;

	/**
	 * This constructor leaves both fields null until the setters fill them.
	 */
	protected WhitelistIpImpl() {}

	public WhitelistIpImpl(String ipInst, String desc) {
		this.ipInst = ipInst;
		this.desc = desc;
	}

	/**
	 * Changing ipInst changes the hash code. An instance held in a hash set or map must not have
	 * it changed while it is there.
	 */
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
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof WhitelistIpImpl) {
			String other = ((WhitelistIpImpl) obj).getIpInst();
			return (ipInst == null) ? other == null : ipInst.equals(other);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null address hashes to 0, which matches equals treating two null addresses as equal.
		return (ipInst == null) ? 0 : ipInst.hashCode();
	}
}
