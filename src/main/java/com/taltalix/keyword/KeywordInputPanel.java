/*
 * Swing panel that stacks one input component for each visible keyword limit available for the
 * given record types, and joins their entries into one limit string with " and ". The limit whose
 * id is "keyword" is also kept apart so its text can be read and set on its own. Events raised by
 * each limit's display are re-fired to this panel's own listeners.
 */
package com.taltalix.keyword;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.stacklayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KeywordInputPanel extends iiipanel implements iiieventlistener
{
	private KeywordLimitOption m_keyword;
	private List m_lLimits = new ArrayList();

	/**
	 * Returns null rather than throwing when the config cannot be loaded or is switched off.
	 */
	public static KeywordInputPanel getInstance(String sTitle, List lRecordTypes)
	{
		try
		{
			return new KeywordInputPanel(sTitle, lRecordTypes);
		}
		catch(KeywordConfig.KeywordConfigException kce)
		{
			System.out.println(kce);
			return null;
		}
	}

	public KeywordInputPanel(String sTitle, List lRecordTypes) throws KeywordConfig.KeywordConfigException
	{
		KeywordConfig config = KeywordConfig.Utils.getConfig(ApplicationContext.Registry.lookup());
		// init all the fields
		Iterator iter = config.getLimits(lRecordTypes).iterator();
		KeywordConfig.Limit limit;
		while(iter.hasNext())
		{
			limit = (KeywordConfig.Limit)iter.next();
			// Hidden limits get no input component, so they never add to the limit string.
			if(limit.isHidden()) continue;

			KeywordLimitOption limitOption = KeywordLimitOption.Utils.getOption(limit);
			// If several limits have this id, the last one loaded becomes the keyword field.
			if(limit.getId().equals("keyword"))
				m_keyword = limitOption;
			System.out.println("add limit " + limit.getId());
			m_lLimits.add(limitOption);
		}


		setLayout(new BorderLayout());
		if(sTitle != null) add(new JLabel(sTitle), BorderLayout.NORTH);
		JPanel gridPanel = new JPanel(new stacklayout(0));
		gridPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		iter = m_lLimits.iterator();
		while(iter.hasNext())
		{
			KeywordLimitOption limitOption = (KeywordLimitOption)iter.next();
			iiipanel panel = limitOption.getDisplay();
			panel.addIIIEventListener(this);
			gridPanel.add(panel);
		}

		add(gridPanel, BorderLayout.CENTER);
	}

	public void clear()
	{
		Iterator iter = m_lLimits.iterator();
		while(iter.hasNext())
		{
			((KeywordLimitOption)iter.next()).clear();
		}
	}

	public String getKeyword()
	{
		if(m_keyword != null)
			return m_keyword.getSearch().getSearchString();
		return "";
	}

	public void setKeyword(String sKeyword)
	{
		if(m_keyword != null)
			m_keyword.setSearchString(sKeyword);
	}

	public String getLimitString()
	{
		String sLimit = "";
		Iterator iter = m_lLimits.iterator();
		while(iter.hasNext())
		{
			KeywordSearchObj searchObj = ((KeywordLimitOption)iter.next()).getSearch();
			String sCurLimit = searchObj.getSearchString();
			if(sCurLimit == null || sCurLimit.equals("")) continue;
			// Empty entries are skipped, so "a", "", "b" give "a and b"; the keyword limit's text
			// is included too.
			sLimit += (sLimit.length() > 0 ? " and " : "") + sCurLimit;
		}

		return sLimit;
	}

	/**
	 * Forwards events from the limit panels to this panel's listeners.
	 *
	 * @param e iiievent
	 */
	public void processiiievent(iiievent e)
	{
		fireIIIEvent(e);
	}
}
