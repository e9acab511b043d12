/*
 * Base class for mobile collection actions: it supplies authorizedaction with a one-element
 * function set and leaves doAction to subclasses.
 */
package com.taltalix.mobilecollection;

import com.taltalix.authorizedaction;
import com.taltalix.security.authfunc;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

abstract class MobileCollectionAction extends authorizedaction
{
	protected Set m_AuthList = null;

	/**
	 * @see com.taltalix.authorizedaction#getAuthorizedFunctions()
	 */
	protected Set getAuthorizedFunctions()
	{
		// The set is built on the first call and the same instance is returned on every later
		// call.
		if (m_AuthList == null)
		{
			m_AuthList = new HashSet(1);
			m_AuthList.add(authfunc.getFunction(367));
		}
		return m_AuthList;
	}

	MobileCollectionAction()
	{
	}

	abstract public void doAction(ActionEvent evt);

}
