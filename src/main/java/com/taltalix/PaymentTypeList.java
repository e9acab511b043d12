/*
 * Fetches payment type codes and their descriptions once through milcircprotocol and keeps them as
 * parallel vectors, where index i of one matches index i of the other. getInstance creates the
 * single instance lazily.
 */
package com.taltalix;

import java.util.Map;
import java.util.Vector;

public class PaymentTypeList
{
	private static PaymentTypeList m_SingleInstance = null;
	private static Vector m_PaymentTypeCodes = null; //String
	private static Vector m_PaymentTypeDesc = null;  //String

	private PaymentTypeList() {
		milcircprotocol protocol = new milcircprotocol();
		Map results = protocol.getPaymentTypeList();

		m_PaymentTypeCodes = (Vector)results.get("codes");
		m_PaymentTypeDesc = (Vector)results.get("descriptions");
	}

	/**
	 * Synchronized so that concurrent first calls build the instance and fetch the list only once.
	 */
	public static synchronized PaymentTypeList getInstance() {
		if (m_SingleInstance == null) {
			m_SingleInstance = new PaymentTypeList();
		}

		return m_SingleInstance;
	}

	public Vector getCodes() {
		return m_PaymentTypeCodes;
	}

	public Vector getPaymentDescriptions() {
		return m_PaymentTypeDesc;
	}

	/**
	 * Scans the codes in order; a null or unknown code yields an empty string.
	 */
	public String getDescription(String code) {
		if(code != null)
		{
			for(int i=0; i < m_PaymentTypeCodes.size() ; i++)
			{
				if(code.equals(((String)m_PaymentTypeCodes.elementAt(i))))
				{
					return (String)(m_PaymentTypeDesc.elementAt(i));
				}
			}
		}
		return "";
	}
}
