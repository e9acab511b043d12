/*
 * Static helpers that show message boxes over the main frame pccirc.m_Jframe: a warning, a yes/no
 * prompt, the preferences dialog and an about box. Each one builds a milmsgbox or a
 * pccprefsdialog, marks it for offline use and calls showDialog. Warning and prompt texts are
 * passed through pccirc.m_String before they are displayed.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class pccdialogs
{
	/**
	 * This title is looked up through pccirc.m_String once, when the class is first loaded.
	 */
	public static final String WARNING_TITLE = pccirc.m_String.getString("Warning");
	public static final int MAX_STAT_GRP_LEN = 3;

	public static void pccPromptWarning(String title, String warn_msg)
	{
		milmsgbox msgbox = new milmsgbox(title);
		msgbox.setOfflineUse(true);
		msgbox.setResizable(false);
		msgbox.addMessage(pccirc.m_String.getString(warn_msg));
		msgbox.showDialog(pccirc.m_Jframe);
	}

	public static int pccPromptYesOrNo(String title, String yesorno_msg)
	{
		milmsgbox msgbox = new milmsgbox(title, milmsgbox.YESORNO_DIALOG);
		msgbox.setOfflineUse(true);
		msgbox.setResizable(false);
		msgbox.addMessage(pccirc.m_String.getString(yesorno_msg));
		// The dialog's result object is cast to Integer and unboxed; which values stand for yes
		// and no is decided by milmsgbox.
		Integer in = (Integer) msgbox.showDialog(pccirc.m_Jframe);
		return in.intValue();
	}

	public static void pccPromptPreferences()
	{
		milmsgbox prefsmsgbox = new pccprefsdialog();
		prefsmsgbox.setOfflineUse(true);
		prefsmsgbox.showDialog(pccirc.m_Jframe);
	}

	public static void pccPromptAbout()
	{
		JPanel aboutjpanel = new JPanel();
		aboutjpanel.setLayout(new BorderLayout());
		JPanel textjpanel = new JPanel();
		// ImageIcon loads the logo from a file path relative to the working directory.
		JLabel millogo = new JLabel(new ImageIcon( "sierra.gif" ));
		millogo.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		String v = version.OFFLINECIRCVERSION;

		JLabel version1 = new JLabel(pccirc.m_String.format(
			"Sierra Offline Circulation Version %0", v));
		Calendar cal = Calendar.getInstance();
		Integer year = new Integer(cal.get(Calendar.YEAR));
		JLabel copyright = new JLabel(pccirc.m_String.format(
			"Copyright (C) 1999-%0 Innovative Interfaces, Inc.", year));
		textjpanel.setLayout(new GridLayout(2,0));
		textjpanel.add(version1);
		textjpanel.add(copyright);
		aboutjpanel.setLayout(new BorderLayout());
		aboutjpanel.add("Center", millogo);
		aboutjpanel.add("South", textjpanel);
		aboutjpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 15));
		milmsgbox msgbox = new milmsgbox(pccirc.m_String.getString(
			"About Sierra Offline Circulation "), milmsgbox.PLAIN_DIALOG);
		msgbox.setOfflineUse(true);
		msgbox.setResizable(false);
		msgbox.addObjElement(aboutjpanel);
		// This plain dialog has no buttons of its own, so a single OK option button is added to
		// close it.
		msgbox.addOptButton(pccirc.m_String.getString("&OK"));
		msgbox.showDialog(pccirc.m_Jframe);
	}
}
