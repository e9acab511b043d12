package com.taltalix.circ.ecom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  A collection of PaymentParameter objects.
 */
public class PaymentParameters
{
	private List parameterList;

	public PaymentParameters()
	{
		parameterList = new ArrayList();
	}

	/**
	 *  Add a payment parameter.  Any overlapping parameter is
	 *  overwritten.
	 *
	 *  @param parameter The payment parameter.
	 */
	public void add(PaymentParameter parameter)
	{
		// PaymentParameter does not override equals, so only the same instance is found here, and
		// it is moved to the end. Another parameter with the same Name is kept alongside it.
		if (parameterList.contains(parameter)) {
			parameterList.remove(parameter);
		}

		parameterList.add(parameter);
	}

	/**
	 *  Return the PaymentParameter with the name corresponding to the given
	 *  name.
	 */
	public PaymentParameter get(PaymentParameter.Name name)
	{
		Iterator i = parameterList.iterator();
		PaymentParameter parameter;
		while (i.hasNext())
		{
			parameter = (PaymentParameter) i.next();
			// Names compare by identity and the first match in insertion order wins; returns null
			// if none was added.
			if (parameter.getName() == name)
				return parameter;
		}
		return null;
	}
	/** Get a PaymentParameter.Name array containing the names of all
	 *  added parameters.
	 */
	public PaymentParameter.Name[] getParameters()
	{
		PaymentParameter.Name[] array = new PaymentParameter.Name[parameterList.size()];
		for (int i=0; i<array.length; i++)
		{
			PaymentParameter parameter = (PaymentParameter) parameterList.get(i);
			array[i] = parameter.getName();
		}
		return array;
	}
	
}
