/*
 * Swing panel summarising one scheduler job, switching between a blank card and a form of name,
 * frequency, username and comment. The constructor only sets up the fields and picks the blank
 * card. pack builds and adds both cards, but only while the panel is still empty. setJob fills the
 * labels and flips the card.
 */
package com.taltalix.scheduler;

import com.taltalix.CardPanel;
import com.taltalix.FormLayout;
import com.taltalix.computil;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

class	BriefJobDisplay	extends	iiipanel
	{
	BriefJobDisplay()
		{
		super(new BorderLayout());
		m_comment.setLineWrap(true);
		m_comment.setWrapStyleWord(true);
		m_comment.setRows(3);
		m_comment.setEditable(false);
		// Matching the panel background makes the read-only comment read as text rather than an
		// input box.
		m_comment.setBackground(UIManager.getColor("Panel.background"));
		setJob(null);
		}
	
	void	setJob(SchedulerJob	job)
		{
		// A null job leaves the previous texts in place; the blank card just hides them.
		if	(job	!=	null)
			{
			m_nameLbl.setText(job.getName());
			m_frequencyLbl.setText(job.getFrequency());
			m_usernameLbl.setText(job.getUsername());
			m_comment.setText(job.getComment());
			}
		
		m_cardPanel.showCard	((job	!=	null)	?	JOB_CARD	:	BLANK_CARD);
		}
	
	public	void	pack()
		{
		// Makes repeated pack calls harmless: after the first, the card panel is a child and
		// nothing is added again.
		if	(getComponentCount()	==	0)
			{
			JPanel	blankPanel	=	new	JPanel(new	BorderLayout());
			blankPanel.add(createLabel("No job selected."), BorderLayout.CENTER);
			m_cardPanel.add(blankPanel,	BLANK_CARD);
			
			JPanel	jobPanel	=	new	JPanel(new	FormLayout());
			jobPanel.add(createLabel("Name"));
			jobPanel.add(m_nameLbl);
			jobPanel.add(createLabel("Frequency"));
			jobPanel.add(m_frequencyLbl);
			jobPanel.add(createLabel("Username"));
			jobPanel.add(m_usernameLbl);
			jobPanel.add(createLabel("Comment"));
			jobPanel.add(m_comment);
			m_cardPanel.add(jobPanel,	JOB_CARD);
			add(m_cardPanel, BorderLayout.CENTER);
			}
		}
	
	private	JLabel	createLabel(String	s)
		{
		JLabel	l	=	computil.getJLabel(s);
		// Top alignment keeps each caption level with the first line of the three-row wrapped
		// comment.
		l.setVerticalAlignment(SwingConstants.TOP);
		return	l;
		}
	
	private	CardPanel	m_cardPanel	=	new	CardPanel();
	
	private	JLabel	m_nameLbl	=	new	JLabel();
	private	JLabel	m_frequencyLbl	=	new	JLabel();
	private	JLabel	m_usernameLbl	=	new	JLabel();
	private	JTextArea	m_comment	=	new	JTextArea();
	
	private	static	final	String	JOB_CARD	=	"job";
	private	static	final	String	BLANK_CARD	=	"blank";
	}
