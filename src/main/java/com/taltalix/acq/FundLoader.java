/*
 * Fetches the fund balance table for the current accounting unit and turns it into a flat tree of
 * fund leaves under one root, plus a lookup from fund code to row. Both are handed to a
 * FundModelMediator. When built with a hierarchical table model, each fund node is also registered
 * through the mediator as a grouping summary. loadFunds can be called again to refresh; it clears
 * the root and hash before rebuilding and replaces the mediator.
 */
package com.taltalix.acq;

import com.taltalix.FundModelMediator;
import com.taltalix.fundhiertablemodel;
import com.taltalix.hiernode;
import com.taltalix.iiilog;
import com.taltalix.milproto;
import com.taltalix.miltablemodel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

public class FundLoader
{
	public Hashtable m_FundHash = new Hashtable();
	public FundModelMediator m_Mediator;
	public miltablemodel m_FundModel;
	public hiernode m_FundRoot = new hiernode("funds", hiernode.Level.TOP);
	private fundhiertablemodel m_HierTableModel;

	public FundLoader(fundhiertablemodel model)
	{
		m_HierTableModel = model;
		loadFunds();
	}
	
	public FundLoader()
	{
		loadFunds();
	}
	
	public void loadFunds()
	{
		milproto proto = milproto.getPermanentConnection();
		milproto.Request req = new milproto.Request("getfbalfile");
		req.putAcctunit();
		Map response = proto.sendGet(req);
		m_FundModel = new miltablemodel((Hashtable)response);

		// construct node and hashtable
		m_FundHash.clear();
		
		constructRootNode();
		
		m_Mediator = new FundModelMediator();
		m_Mediator.setFundHash(m_FundHash);
		m_Mediator.setFundModel(m_FundModel);
		
		if(m_HierTableModel != null)
		{
			addFunds();
		}
	}
	
	private void constructRootNode()
	{
		m_FundRoot.removeAllChildren();
		int nCode = m_FundModel.findColumn("code");
		int nName = m_FundModel.findColumn("descrip");
		
		// If either column is missing, the error is only logged and the root and hash stay empty.
		if(nCode < 0 || nName < 0)
		{
			iiilog.sysprint("FundLoader: root node construction error");
		}
		else
		{
			int rows = m_FundModel.getRowCount();

			for(int i = 0; i < rows; ++i)
			{
				String sFund = (String)m_FundModel.getValueAt(i, nCode);
				String sName = (String)m_FundModel.getValueAt(i, nName);
				hiernode node = new hiernode(sFund, hiernode.Level.LEAF, sName);
				m_FundRoot.addChild(node);
				// The row index is stored per fund code, so a code in row 0 maps to 0; a repeated
				// code overwrites the earlier index, though both rows still get nodes.
				m_FundHash.put(sFund, new Integer(i));
			}
		}
	}
	
	private void addFunds()
	{
		Enumeration e = m_FundRoot.children();
		while(e.hasMoreElements())
		{
			hiernode child = (hiernode)e.nextElement();
			m_Mediator.setGroupingSummary(child, true, m_HierTableModel);
		}
	}
	
	public hiernode getFundRoot()
	{
		return m_FundRoot;
	}
	
	public Hashtable getFundHash()
	{
		return m_FundHash;
	}
	
	public FundModelMediator getFundMediator()
	{
		return m_Mediator;
	}
	
	public miltablemodel getFundModel()
	{
		return m_FundModel;
	}
}
