package com.taltalix.circ;

/**
 * Used for finding MITEMs that were successfully loaded from III database
 *
 */
public interface MitemInfo {
	/**
	 * @return the Stat recall_only
	 */
	public int getA();
	
	/**
	 * @return the Stat encrypted_codes
	 */
	public int getB();
	
	/**
	 * @return the Stat use_message_recall
	 */
	public int getC();
	
	/**
	 * @return the Stat use_message_uprecall
	 */
	public int getD();
}
