package com.taltalix;

import com.creamtec.ajaxswing.core.ClientAgent;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class WindowQueue implements AWTEventListener
{
	private static Logger logger = Logger.getLogger(WindowQueue.class);
	
	/**
	 * Both maps use identity keys from getKey(): one entry per web client under the web skin,
	 * otherwise a single shared entry.
	 */
	private static Map<Object, List<Window> > queuesWindows = new IdentityHashMap<Object, List<Window> >();
	private static Map<Object, Window> mainWindows = new IdentityHashMap<Object, Window>();
	private static Object key = new Object();
	
	public WindowQueue()
	{
	    try
	    {
	      // Each constructed instance registers itself, so every instance receives and handles the
	      // same window events.
	      Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.WINDOW_EVENT_MASK);
	    }
	    catch(SecurityException e)
	    {
	      iiilog.sysprint("WindowQueue: Insufficient security to listen to AWTEvents");
	    }
	}
	
	private static Object getKey()
	{
		// Under the web skin each client session gets its own window list and main window;
		// otherwise the static key groups all windows together.
		if (AppContext.isWebSkin())
		{
			return ClientAgent.getCurrentInstance();
		}
		else
		{
			return key;
		}
	}
	
	/**
	 * get relevant window list for current screen or current session
	 */
	private static List<Window> getWindowList()
	{
		List<Window> windowList = queuesWindows.get(getKey());
		if (windowList == null)
		{
			windowList = new ArrayList<Window>();
			// The first access for a key stores an empty list, so callers never see null.
			queuesWindows.put(getKey(), windowList);
		}
		
		return windowList;
	}
	
	/**
	 * sets main window which used to be bottom of the chain
	 */
	synchronized public void setMainWindow(Window w)
	{
		synchronized (WindowQueue.class)
		{
			mainWindows.put(getKey(), w);
		}
	}
	
	/**
	 * Get the main window
	 */
	private static Window getMainWindow()
	{
		return mainWindows.get(getKey());
	}
	
	/**
	 * static call to add a window to the queue
	 */
	synchronized public static void addWindow(Window w)
	{
		List<Window> windowList = getWindowList();

		// Removing before re-adding keeps each window in the list at most once and moves it to the
		// end.
		if (windowList.contains(w))
		{
			windowList.remove(w);
		}
		
		windowList.add(w);
	}
	
	/**
	 * static call to remove a window from the queue
	 */
	synchronized public static void removeWindow(Window w)
	{
		List<Window> windowList = getWindowList();

		// The main window is never removed, so it stays as the bottom entry once it has been
		// added.
		if (w != getMainWindow())
		{
			windowList.remove(w);
		}
	}
	
	/**
	 * The window added last (the top of the queue), or null when the queue is empty.
	 */
	synchronized public Window getLastWindow()
	{
		synchronized (WindowQueue.class)
		{
			List<Window> windowList = getWindowList();
			return windowList.isEmpty() ? null : windowList.get(windowList.size() - 1);
		}
	}

	/**
	 * disposes of the last window in the queue
	 * @return True if a window was closed, false if there was nothing to close.
	 */
	synchronized public boolean closeLastWindow()
	{
		synchronized (WindowQueue.class) {
		logger.info("WindowQueue:: Closing top window...");
		
		List<Window> windowList = getWindowList();

		final int nWindows = windowList.size();
		
		// closing the last window is not allowed
		if (nWindows <= 1)
		{
			return false;
		}
		// The most recently added window is the last element.
		final Window w = windowList.get(nWindows-1);
		
		// The main window is never closed here, even when it is last.
		if (w != getMainWindow())
		{
			// close the window
			Runnable r = new Runnable() 
			{ 
				public void run() 
				{ 
					// An iiiframe closes through forceQuit; other windows are hidden, removed from
					// the list (except iiidialog) and disposed.
					if (w instanceof iiiframe)
						((iiiframe)w).forceQuit();
					else
					{
						w.setVisible(false);
						if (!(w instanceof iiidialog))
							removeWindow(w);
						
						try { w.dispose(); } catch (Exception e) {}
					}
				} }; 
			// Returns true as soon as the close is scheduled, which can be before the window has
			// actually closed.
			if (!EventQueue.isDispatchThread()) 
				SwingUtilities.invokeLater(r); 
			else 
				r.run();
			
			return true;
		}
		
		return false;
		}
	}
	
	/**
	 * Stops listening to window events and forgets the windows of the current screen or session.
	 */
	synchronized public void prepareForGc()
	{
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		synchronized (WindowQueue.class)
		{
			queuesWindows.remove(getKey());
			mainWindows.remove(getKey());
		}
	}

	public void eventDispatched(AWTEvent event)
	{
      if (!(event instanceof WindowEvent))
      {
        return;
      }

	  // Opening a window adds it to the current key's list and closing removes it.
	  if (event.getID() == WindowEvent.WINDOW_OPENED)
	  {
	    addWindow((Window) event.getSource());
	  }
	  else if (event.getID() == WindowEvent.WINDOW_CLOSED)
	  {
	    removeWindow((Window) event.getSource());
	  }
	}	
}
