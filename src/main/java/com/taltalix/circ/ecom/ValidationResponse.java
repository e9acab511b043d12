/*
 * Holds the parameters that failed validation, copied from a list into an array; hasErrors is true
 * whenever that array is non-empty.
 */
package com.taltalix.circ.ecom;

import java.util.List;

public class ValidationResponse
{
	private PaymentParameter[] params;
	
	public ValidationResponse(List invalidParams)
	{
		params = new PaymentParameter[invalidParams.size()];
		for (int i=0; i<params.length; i++) {
			params[i] = (PaymentParameter) invalidParams.get(i);
		}
	}
	
	public boolean hasErrors() { return params.length > 0; }
	public PaymentParameter[] getInvalidParams() { return params; }
}
