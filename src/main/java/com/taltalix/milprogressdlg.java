/*
 * Shows a borderless progress window with a label, a bar and an optional cancel button. The
 * window, bar, label, button, listener list, count and packed flag are static, so every instance
 * drives the same window. pack builds the window once, and later calls only show it again.
 * startThread runs a background loop that bumps the bar every m_nDelay milliseconds until
 * interrupt clears the running flag, then hides the window and clears it. Pressing cancel notifies
 * the registered listeners, and prepareForGc disposes the window so the next pack rebuilds it.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
 * This class displays a progress dialog.
 */
public class milprogressdlg
	implements ActionListener
{
	/**
	 * Shared by all instances, so settings made through any instance show in the one window.
	 */
	private static JProgressBar 	m_ProgressBar = new JProgressBar();
	private static JLabel		m_Label 	  = new JLabel();
	private static JPanel		m_Panel		= null;
	private static JButton		m_Cancel 	  = computil.getJButton("&Cancel");
	private static JWindow		m_Window;

	private static Vector		m_Listeners	= new Vector();		
	private static boolean		m_bPacked	= false;
	/**
	 * Static bar position that incrementValue advances; setValue keeps it in step with the bar.
	 */
	private static int		m_nCount 	= 0;
	private Thread 			m_Thread 	= null;
	private boolean 		m_bRunning 	= true;
	private boolean		m_bShowCancel	= true;
	private boolean		m_bCenter 	= false;
	private int 			m_nDelay 	= 100;	//ms
	/**
	 * The constructors always set a frame, so pack builds the parentless JWindow only after
	 * setParentFrame(null).
	 */
	private Frame			m_ParentFrame = null;

	public milprogressdlg()
	{
		this(false);		
	}

	public milprogressdlg(boolean bCenter)
	{
		m_bCenter = bCenter;
		m_ParentFrame = new iiiframe();
	}

	/**
	 * Set a parent frame for this progress dialog.
	 * If the parent frame is not set, the default frame will be used.
	 */
	public void setParentFrame(Frame parent)
	{
		m_ParentFrame = parent;
	}
	
	public void pack()
	{
		// The main panel's inactivity timeout is suspended while the window is up; the end of the
		// thread loop, or setVisible(false), resumes it.
		AppContext.getAppContext().getMainPanel().suspendTimeout(true);

		// After the first build, pack only shows the existing window, so m_bCenter and
		// m_bShowCancel take effect only on that first build.
		if (m_bPacked)
		{
			m_Window.setVisible(true);
			return;
		}

		if (m_ParentFrame == null)
			m_Window = new JWindow();
		else
			m_Window = new JWindow(m_ParentFrame);
	
		m_Panel = new JPanel(new BorderLayout());
	
		Font font 	 = iiistyle.getFont();
		Font NewFont = new Font(font.getName(), font.getStyle(), AppContext.isWebSkin() ? 15 : 25);
		
		m_Label.setFont(NewFont);
		
		m_ProgressBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			
		m_Panel.add(m_Label, BorderLayout.NORTH);
		m_Panel.add(m_ProgressBar, BorderLayout.CENTER);
		
		if (m_bShowCancel)
		{
			JPanel btnPanel = new JPanel(new FlowLayout());;
			btnPanel.add(m_Cancel);
			m_Panel.add(btnPanel, BorderLayout.SOUTH);
			// Only the instance whose pack builds the window is registered on the shared button.
			m_Cancel.addActionListener(this);
		}
		
		m_Panel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
			
		SwingUtilities.updateComponentTreeUI(m_Panel);
		m_Panel.revalidate();
		m_Panel.repaint();
			
		JPanel displayPanel = new JPanel(new BorderLayout());
		displayPanel.add(m_Panel, BorderLayout.NORTH);
		displayPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		m_Window.getContentPane().add(displayPanel);
		
		if (AppContext.isWebSkin())
			m_Window.setSize(200,80);
		else
			m_Window.setSize(400,130);
		
		if (m_bCenter)
		{
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// Example: a 1920x1080 screen and a 400x130 window place the window at (760, 475).
			m_Window.move(((dim.width-m_Window.size().width)/2),((dim.height-m_Window.size().height)/2));
		}
		
		m_bPacked = true;
		
		m_Window.setVisible(true);
	}

	/**
	 * Start the thread for ProgressBar increment.
	 */
	public void startThread()
	{
		m_bRunning = true;

		Thread t = new Thread()
		{
			public void run()
			{
				// interrupt only clears this flag, so the loop ends after the current sleep, up to
				// m_nDelay ms later.
				while (m_bRunning)
				{
					try
					{
						sleep(m_nDelay);
						incrementValue();

						m_Window.repaint();
					}
					catch (InterruptedException ex)
					{
						break;
					}
				}

				// Once the loop ends, the timeout resumes, the window hides, and clear empties the
				// bar, the text and the listener list.
				AppContext.getAppContext().getMainPanel().suspendTimeout(false);

				m_Window.setVisible(false);
				clear();
			}
		};

		t.start();
	}

	/**
	 * Set flag to interrupted the thread for ProgressBar increment.
	 */
	public void interrupt()
	{
		m_bRunning = false;
	}
	
	/**
	 * Reads the shared window, so pack must have run first.
	 */
	public boolean isVisible()
	{
		return m_Window.isVisible();
	}
	
	public void setVisible(boolean bVal)
	{
		if (m_Window != null)
		{
			AppContext.getAppContext().getMainPanel().suspendTimeout(bVal);		// suspend inactive timeout

			m_Window.setVisible(bVal);
		}
	}
	
	/**
	 * Use this function to hide the cancel button 
	 */
	public void showCancel(boolean bShow)
	{
		m_bShowCancel = bShow;

		// Before the window is built, the flag decides whether pack adds the button; afterwards it
		// only hides or shows the button.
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
	
	/**
	 * Example: setValue(5) followed by incrementValue moves the bar to 6.
	 */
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
		// Listeners are dropped too, so any code that wants cancel events must register again for
		// the next run.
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
		if (m_Window != null) {
			JPanel panel = (JPanel)m_Window.getContentPane();
			panel.removeAll(); 
			m_Window.dispose();
		}

		// Only listeners that are instances of this class are removed from the shared button;
		// other listeners stay on it.
		ActionListener[] cancelListeners = m_Cancel.getActionListeners();
		for (int i = 0; i < cancelListeners.length; i++)
		{
			if (cancelListeners[i] instanceof milprogressdlg)
				m_Cancel.removeActionListener(cancelListeners[i]);
		}

		// Lets the next pack build a fresh window.
		m_bPacked=false;
		m_Listeners.removeAllElements();
		m_ProgressBar.removeAll();	
	}
	public void actionPerformed(ActionEvent e)
	{
		Object obj = e.getSource();

		if (obj == m_Cancel)
			fireProgressDlgEvent(new progressdlgevent(this, 1));
	}	
}
