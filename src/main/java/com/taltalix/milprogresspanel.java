/*
 * Progress panel for embedding in other layouts, holding its own label, bar and optional cancel
 * button instead of the window version's shared static parts. pack builds the layout once.
 * startThread runs m_DoProgress on an iiithread, which bumps the bar every m_nDelay milliseconds
 * until interrupt stops it. m_nRun numbers each start, so a finishing run clears the panel only
 * when no newer run has begun. Cancel presses reach the registered listeners as event code 1.
 */
package com.taltalix;

import com.taltalix.util.iiithread;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * This class displays a progress panel.
 */
public class milprogresspanel extends iiipanel
	implements ActionListener
{
	private JProgressBar 	m_ProgressBar = new JProgressBar();
	private JLabel			m_Label 	  = new JLabel();
	
	private milstring 		m_String	  = milstring.getInstance();
	private JButton			m_Cancel 	  = computil.getJButton("Cancel");

	private boolean			m_bPacked	= false;
	private int				m_nCount 	= 0;
	private int			    m_nFontSize	= 25;
	private Vector			m_Listeners	= new Vector();		
	private iiithread		m_Thread 	= null;
	private Runnable		m_DoProgress;
	private boolean 		m_bRunning 	= true;
	/**
	 * Run counter raised by each startThread; a loop compares its own copy with it to learn
	 * whether it is stale.
	 */
	private int				m_nRun		= 0;
	private boolean			m_bShowCancel = true;
	private int 			m_nDelay 	= 1000;

	public milprogresspanel()
	{
		init();		
	}

	public milprogresspanel(int nFontSize)
	{
		m_nFontSize = nFontSize;
		init();		
	}
	
	private void init()
	{
		/**
		 *  create runnable
		 */
		m_DoProgress = new Runnable()
		{
			public void run()
			{	
				// Captured at the start so the check after the loop can tell whether startThread
				// has been called again since.
				int nRun = m_nRun;
				while (m_bRunning)
				{
					try
					{
						m_Thread.sleep( m_nDelay);
						incrementValue();
						
						revalidate();
						repaint();
					}
					catch (InterruptedException ex)
					{
						break;
					}
				}
				
				// After the loop, unless a newer run has started, the bar and label are reset, the
				// cancel listener is detached and all progress listeners are dropped.
				if (nRun == m_nRun)
					clear();
			}
		};
	}

	public void pack()
	{
		// pack() runs its body once; startThread() attaches the cancel listener again after a
		// clear().
		if (m_bPacked)
			return;
		
		m_bPacked = true;
		
		setLayout(new GridBagLayout());
		// gridy RELATIVE puts each added component on a new row below the last one, all in column
		// 0.
		iiigbc gbc = new iiigbc(0,GridBagConstraints.RELATIVE,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0),0,0);
	
		Font font 	 = iiistyle.getFont();
		Font NewFont = new Font(font.getName(), font.getStyle(), m_nFontSize);
		
		m_Label.setFont(NewFont);
		
		Dimension d = new Dimension(400, 30);
		// A fixed preferred size keeps the label's row from changing size as its text changes.
		m_Label.setPreferredSize(d);
		
		add(m_Label, gbc);
		add(m_ProgressBar, gbc);

		setVisible(true);
		
		// GridBagLayout copies the constraints on add, so these changes affect only the cancel
		// button.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.SOUTH;
		
		if (m_bShowCancel)
		{
			add(m_Cancel, gbc);
			m_Cancel.addActionListener(this);
		}

		setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
	}

	/**
	 * Start the thread for ProgressBar increment.
	 */
	public void startThread()
	{
		m_bRunning = true;
		m_nRun++;
		if (m_bPacked && m_bShowCancel)
		{
			// Removing first keeps the panel from being registered twice, since an earlier clear
			// may or may not have removed it.
			m_Cancel.removeActionListener(this);
			m_Cancel.addActionListener(this);
		}
		if (m_Thread == null)
			m_Thread = new iiithread(m_DoProgress, "milprogresspanel:ProgressThread");
		
		m_Thread.start();
	}

	/**
	 * Set flag to interrupted the thread for ProgressBar increment.
	 */
	public void interrupt()
	{
		m_bRunning = false;
		if (m_Thread != null)
			m_Thread.interrupt();
		
		// Dropping the thread reference makes the next startThread create a new thread.
		m_Thread = null;
	}
	
	/**
	 * Use this function to hide the cancel button 
	 */
	public void showCancel(boolean bShow)
	{
		m_bShowCancel = bShow;

		if (m_bPacked)
		{
			if (!bShow)
				m_Cancel.setVisible(false);
			else
				m_Cancel.setVisible(true);
		}
	}
	
	public void setMinimum(int n)
	{
		m_ProgressBar.setMinimum(n);
	}
	
	public void setMaximum(int n)
	{
		m_ProgressBar.setMaximum(n);
	}

	public void setThreadTimeIncrement(int nMiliseconds)
	{
		m_nDelay = nMiliseconds;
	}
	
	public void setText(String sText)
	{
		setText(sText,false);
	}
	
	public void setText(String sText, boolean bIncrement)
	{
		m_Label.setText(sText);
		
		if (bIncrement)
			incrementValue();
	}
	
	public void setProgressDone()
	{
		if (m_ProgressBar != null)
		{
			// Example: with a maximum of 100 the count becomes 99, and the increment after the
			// pause brings the bar to 100.
			m_nCount = m_ProgressBar.getMaximum() -1;
			// Without a thread only the count changes, and the bar catches up at the next
			// increment.
			if ( m_Thread != null)
			{
				try
				{
					m_Thread.sleep(1000);
				
					incrementValue();
					revalidate();
					repaint();
				}
				catch (InterruptedException e){}	
			}
		}	
	}

	public void setValue(int n)
	{
		m_nCount = n;
		m_ProgressBar.setValue(n);
	}

	public void incrementValue()
	{
		m_ProgressBar.setValue(++m_nCount);
	}
	
	public void clear()
	{
		setValue(0);
		setText("");
		setMaximum(0);
		setMinimum(0);
		if (m_bShowCancel)
			m_Cancel.removeActionListener(this);
		m_Listeners.removeAllElements();
	}

	public void addProgressDlgListener(progressdlglistener l)
	{
		m_Listeners.addElement(l);
	}
	
	public void removeProgressDlgListener(progressdlglistener l)
	{
		m_Listeners.removeElement(l);
	}
	
	public void fireProgressDlgEvent(progressdlgevent e)
	{
		// A copy is walked so a listener may add or remove listeners during dispatch.
		Vector list = (Vector)m_Listeners.clone();
		for (int i = 0; i < list.size(); i++)
		{
			progressdlglistener listener = (progressdlglistener)list.elementAt(i);
			listener.progressdlgAction(e);
		}
	}
	
	public void prepareForGc()
	{
	}
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();

		if (obj == m_Cancel)
			fireProgressDlgEvent(new progressdlgevent(this, 1));
	}	
}
