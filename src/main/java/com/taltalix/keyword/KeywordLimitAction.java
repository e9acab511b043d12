/*
 * Action that opens a modal Limit dialog for a browse panel. The dialog's contents are built once
 * in the constructor from the browse panel's record types; each time the action fires, the browse
 * panel's current text is copied into the keyword field and the dialog is shown. Pressing Search
 * sends the combined limit string, prefixed with "X", and the keyword to the browse panel's
 * doBrowse, then closes the dialog.
 */
package com.taltalix.keyword;

import com.taltalix.browse;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.resources.IconProxy;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// we do this command to add limit to browse panel
public class KeywordLimitAction extends iiiaction
{
	private browse m_browse;
	private String m_sLimitString = "";
	LimitPanel m_panel;

	/**
	 * Returns null when the keyword config is switched off or cannot be loaded, so callers must
	 * check before adding the action.
	 */
	public static KeywordLimitAction getAction(browse browsePanel)
	{
			try
			{
				return new KeywordLimitAction(browsePanel);
			}
			catch(KeywordConfig.KeywordConfigException kce)
			{
				System.out.println("No KeywordConfig file");
				return null;
			}
	}
	public KeywordLimitAction(browse browsePanel) throws KeywordConfig.KeywordConfigException
	{
		super("KW_LIMIT", "Adv Search", "Adv Search", "Adv Search", (IconProxy)null );

		m_browse = browsePanel;
		m_panel = new LimitPanel(m_browse.getRectypes());
	}

	public void actionPerformed(ActionEvent e)
	{
		m_panel.getKeywordInput().setKeyword(m_browse.getText());
		m_panel.show(m_browse);

	}

	public String getLimitString()
	{
		return m_sLimitString;
	}

	public static class LimitPanel extends iiipanel implements ActionListener
	{
		private KeywordInputPanel m_keywordInputPanel;
		private JButton m_searchBtn = computil.getJButton("&Search");
		private JButton m_closeBtn = computil.getJButton("&Close");
		private browse m_browsePanel;
		private iiidialog m_dialog;
		public LimitPanel(List lRecordTypes) throws KeywordConfig.KeywordConfigException
		{
			setLayout(new BorderLayout());
			m_keywordInputPanel = new KeywordInputPanel(null, lRecordTypes);
			add(new JScrollPane(m_keywordInputPanel), BorderLayout.CENTER);
			JPanel butPanel = new JPanel();
			butPanel.add(m_searchBtn);
			butPanel.add(m_closeBtn);
			m_searchBtn.addActionListener(this);
			m_closeBtn.addActionListener(this);
			add(butPanel, BorderLayout.SOUTH);
		}

		public void show(browse browsePanel)
		{
			m_browsePanel = browsePanel;
			// A new dialog is made on each show, but the same panel is reused, so entries made in
			// one opening are still there in the next.
			m_dialog = new iiidialog(this,browsePanel.getTopLevelFrame(),"Limit",true);
			m_dialog.setSize(500,250);
			m_dialog.show();
		}


		public KeywordInputPanel getKeywordInput()
		{
			return m_keywordInputPanel;
		}

		public void actionPerformed(ActionEvent e)
		{
			if(e.getSource().equals(m_searchBtn))
			{
				String sLimitString = getKeywordInput().getLimitString();
				// The "X" prefix is added even when no limit was entered, giving just "X".
				m_browsePanel.doBrowse("X" + sLimitString, getKeywordInput().getKeyword(), "X");
				m_dialog.dispose();
			}
			else if(e.getSource().equals(m_closeBtn))
				m_dialog.dispose();
		}
	}
}
