package com.taltalix.ecom;

import java.util.ArrayList;
import java.util.Map;

public interface EcomDriver {

	/**
	 * Retrieves client configuration parameters.
	 * @param	p	configuration params
	 */
	public void init(Map p);
	
	/**
	 * Credit card transaction.
 	 * @param	   libuser	    driver-specific transaction data
	 * @param      cform1       credit form
	 * @param      partnum      program number
	 * @return     EcomTransactionResult
	 */
	public EcomTransactionResult submitTransaction(String libuser, EcomForm cform1, int partnum);
	
	/**
	 * @return	True, if link mode driver.
	 */
	public boolean isLinkMode();

	/**
	 * Parses raw string into library-friendly strings that can be merged
	 * into formula fields.
	 * 
	 * @param	   response
	 * @return  StringBuffer
	 */
	public StringBuffer processReturn(String response);
	
	/**
	* Parses submitTransaction response for known fees.
	* 
	* @param   response
	* @return Fees
	*/
	public ArrayList<String> getFees(String response);
	
	/**
	* Parses submitTransaction response and searches for 
	* a value mapped to the given vendor-specific param
	* 
	* @param   input the vendor-specific param name
	* @param   response
	* @return  String representing value from vendor-ize response.
	*/
	public String getValue(String input, String response);
	
	/**
	 * De-allocates all pooled resources for driver instances.
	 */
	public void reset();

}
