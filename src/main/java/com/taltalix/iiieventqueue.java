package com.taltalix;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * Replaces the AWT event queue so focus, mouse and key events can be filtered, held back or
 * wrapped before the normal dispatch runs.
 */
class iiieventqueue extends EventQueue {

	public static boolean is1dot3 = false;
	private static boolean isProcessingEscape = false;
	private static boolean DEBUG = false;
	private ClassLoader cloader = getClass().getClassLoader();

	static java.lang.Class toolkitClass;
	
	static {
        try {
            Method lockingKeyStateMethod = null;
            // is1dot3 becomes true only if java.awt.Toolkit has getLockingKeyState(int). getMethod
            // throws when the method is absent and never returns null, so the catch is what sets
            // false.
            if (toolkitClass == null) {
                toolkitClass = loadClass("java.awt.Toolkit");
            }
            lockingKeyStateMethod = toolkitClass.getMethod("getLockingKeyState",
                                                           new Class[] { Integer.TYPE });
            is1dot3 = lockingKeyStateMethod != null;
        } catch (NoSuchMethodException e) {
            is1dot3 = false;
        }
   }

	private boolean m_bDeferNextFocusGainedEvent = false;
	private FocusEvent m_deferredFocusGainedEvent = null;

	/**
	 * Events whose dispatch takes longer than this many milliseconds are reported; 0 reports none.
	 */
	private long m_nHangMillis = 0;

	/**
	 * Makes the event queue of the client. timing is the number of milliseconds after which the
	 * dispatch of one event counts as a hang and is reported on stderr (EO event_hang_timing or
	 * the property com.taltalix.check.event.hang); empty or not a number reports none.
	 */
	static iiieventqueue withEventHangTiming(String timing) {
		iiieventqueue q = new iiieventqueue();
		try {
			if (timing != null && timing.trim().length() > 0)
				q.m_nHangMillis = Math.max(0, Long.parseLong(timing.trim()));
		}
		catch (NumberFormatException e) {
			System.err.println("iiieventqueue: event hang timing is not a number: " + timing);
		}
		return q;
	}

	protected void dispatchEvent(AWTEvent event) {
		if (m_nHangMillis <= 0) {
			dispatchFilteredEvent(event);
			return;
		}
		long start = System.currentTimeMillis();
		try {
			dispatchFilteredEvent(event);
		}
		finally {
			long elapsed = System.currentTimeMillis() - start;
			if (elapsed > m_nHangMillis)
				System.err.println("iiieventqueue: event took " + elapsed + " ms (limit " + m_nHangMillis + "): " + event);
		}
	}

	private void dispatchFilteredEvent(AWTEvent event) {
		int eventID = event.getID();
		Object source = event.getSource();
		Window win = null;
		if (DEBUG && (event instanceof FocusEvent || event instanceof WindowEvent))
			System.out.println("<<<>>> " + event);

		// Sets the context class loader on the dispatch thread once. Clearing cloader stops the
		// check on every later event. If the thread already had that loader, cloader stays set and
		// the check repeats.
		if (cloader != null && Thread.currentThread().getContextClassLoader() != cloader) {
			Thread.currentThread().setContextClassLoader(cloader);
			cloader = null;
		}

		// Records activation before the focus logic below, which reads _isActive to decide whether
		// to defer.
		if (eventID == WindowEvent.WINDOW_ACTIVATED
				|| eventID == WindowEvent.WINDOW_DEACTIVATED)
		{
			boolean active = eventID == WindowEvent.WINDOW_ACTIVATED;
			if (source instanceof iiiframe)
				((iiiframe)source).markActive(active);
			if (source instanceof iiidialog)
				((iiidialog)source).markActive(active);			
		}

		//Focus gained events for windows that are not active (or that were marked for
		//deferral when a window was opened) are held back and dispatched later, once the
		//matching window event of a child window arrives.
		if (eventID == FocusEvent.FOCUS_GAINED)
		{
			if (source instanceof iiiframe) {
				if (!((iiiframe)source)._isActive())
				m_bDeferNextFocusGainedEvent = true;
			}
			if (source instanceof iiidialog) {
				if (!((iiidialog)source)._isActive())
				m_bDeferNextFocusGainedEvent = true;				
			}

			// The flag may also come from an earlier WINDOW_OPENED. It is one-shot and cleared
			// after one deferral. Only one event is held, so a newer deferral replaces an older
			// one.
			if (m_bDeferNextFocusGainedEvent) {
				if (DEBUG) System.out.println("<<<>>> deferring " + event);
				m_deferredFocusGainedEvent = (FocusEvent)event;
				m_bDeferNextFocusGainedEvent = false;
				return; // dispatched later, after the related window event
			}
		}

		// for system modals decide if focus gained events should be deferred
		if (eventID == WindowEvent.WINDOW_OPENED) {
			// peekEvent inspects the queue without removing the event.
			AWTEvent nextEvent = peekEvent(FocusEvent.FOCUS_GAINED);
			if (DEBUG && nextEvent != null)
				System.out.println("<<<>>> window opened " + event + "; next focus gained event is " + nextEvent);
			if (nextEvent != null && nextEvent instanceof FocusEvent) {
				FocusEvent focEvt = (FocusEvent)nextEvent;
				Object focSource = focEvt.getSource();
				//dispatch the normal focus logic if a system modal is opened 
				//from within a dialog (aka the source is the same)
				//also check if the focus will go to the parent of the window opened: 
				//if so, dispatch the normal focus logic
				if (focSource != source && focSource instanceof Window && !(((Window)focSource).getParent() == source)) {
					if (DEBUG) System.out.println("<<<>>> going to defer focus gained");
					m_bDeferNextFocusGainedEvent = true;
				}
			}
		}
		

		//examine the event type to see if we can discard the event.
		// we currently want to discard mouse events for windows who are not displayable.
		if (event instanceof MouseEvent && source instanceof Window) 
		{
			if (!((Window)source).isDisplayable())
			{
				if (DEBUG)
				{
					System.out.println("<<<>>> ignoring mouse event dispatched for non-displayable window");
					System.out.println("       event = " + event);
				}
				return; 
			}
			else
			{
				//if the mouse event is a MOUSE_RELEASED inside a button, 
				//mark the window containing the button as processing the button
				if (eventID == MouseEvent.MOUSE_RELEASED) 
				{
					MouseEvent mouseEvent = (MouseEvent) event;
					
					// Coordinates are relative to the window. Only lightweight, visible children
					// are searched.
					Component c = getMouseSource(mouseEvent.getX(), mouseEvent.getY(), (Container) source);

					if (c instanceof AbstractButton)
					{
						//let windows handle this when we drop into the if statement below
						win = (Window) source;
					}
				}
			}	
		}
			
		//The accelerator key for a JMenuItem is processed by the window, but we never get
		//that window set as the processing button, so we find that window here in the dispatch.
		//For JButtons, the parent window takes the alt+{mnemonic} for a button and fires the button.
		//We have to prevent the menu's from getting this, until we fire the button and then once the 
		//button has been processed, close the menu.
		else if (event instanceof KeyEvent && eventID == KeyEvent.KEY_RELEASED &&
				(((KeyEvent)event).getModifiers() & KeyEvent.ALT_MASK) != 0)
		{
			if (source instanceof AbstractButton)
			{
				AbstractButton jb = (AbstractButton) source;
				Component c = jb.getTopLevelAncestor();
				if (c instanceof Window) {
					//let windows handle this as well when we drop into the if statement below
					win = (Window) c;
				}
			}
			else if (source instanceof Window) 
			{
				win = (Window) source;
			}
		}
		//The escape key will only be sent to the jbutton.
		//so technically windows never gets this event. When running with 1.3, we need to do special processing
		//to see if the escaped menu can be closed.
		else if (event instanceof KeyEvent && ((KeyEvent)event).getKeyCode() == KeyEvent.VK_ESCAPE &&
				is1dot3)
		{
			//We can get multiple press and release events for this key when 
			//we consume it. If we reprocess it, that's not what we want.
			if (isProcessingEscape && eventID == KeyEvent.KEY_RELEASED)
			{
				isProcessingEscape = false;
				return;
			}
			JMenuBar mb = null;

            if (source instanceof JComponent) {
                Container container = ((JComponent)source).getTopLevelAncestor();
                if (container instanceof JFrame) {
                    mb = ((JFrame)container).getJMenuBar();
                } else if (container instanceof JDialog) {
                    mb = ((JDialog)container).getJMenuBar();
                }
            } else if (source instanceof JFrame) {
                JFrame frame = (JFrame)source;
                if (frame.getRootPane() != null) {
                    mb = ((JFrame)source).getJMenuBar();
                }
            } else if (source instanceof JDialog) {
                JDialog dialog = (JDialog)source;
                if (dialog.getRootPane() != null) {
                    mb = ((JDialog)source).getJMenuBar();
                }
            }
			
			if (mb != null)
			{
				int menuCnt = mb.getMenuCount();
				for (int i = 0; i < menuCnt; i++)
				{
					JMenu menu = mb.getMenu(i);
					if (menu.isPopupMenuVisible())
					{
						if (menu.isEnabled())
						{
							//metaphor is to remove the submenus as we close the menu
							javax.swing.MenuElement[] elem = javax.swing.MenuSelectionManager.defaultManager().getSelectedPath();
							// Drops the last two path elements, so a path of 6 becomes 4. A path
							// of 4 or fewer clears the whole selection.
							if (elem.length > 4)
							{
								MenuElement[] newPath = new MenuElement[elem.length - 2];
								System.arraycopy(elem, 0, newPath, 0, elem.length - 2);
								javax.swing.MenuSelectionManager.defaultManager().setSelectedPath(newPath);
							}
							else
								javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();							

							//consume this event, but set a flag let's us reprocess the next event
							isProcessingEscape = true;
							// Only the first enabled menu with a visible popup is closed. A
							// disabled one lets the loop continue.
							return; 
						}
					}
				}
			}
		}
		
		
		//dispatch this event, marking the owning window as processing a button if needed
		if (win != null)
		{
			if (win instanceof iiiframe) 
			{
				iiiframe f = (iiiframe) win;
				// While the frame is already processing a button, this event is not dispatched.
				if (!f.isProcessingButton())
				{
					f.setProcessingButton(true);
					// The finally resets the flag even if dispatch throws.
					try {
						super.dispatchEvent(event);
					} finally
					{
						f.setProcessingButton(false);
					}
				}					
			}
			//iiidialog's should be doing the same thing as iiiframes for button processing
			else if (win instanceof iiidialog) 
			{
				iiidialog dlg = (iiidialog) win;
				if (!dlg.isProcessingButton())
				{
					dlg.setProcessingButton(true);
					try {
						super.dispatchEvent(event);
					} finally 
					{
						dlg.setProcessingButton(false);
					}
				}
			}
			else { // e.g. SwingUtilities$EmptyFrame
				super.dispatchEvent(event);
			}
		}
		else
			super.dispatchEvent(event);
		
		//if appropriate, dispatch, i.e. flush, the last deferred focus gained event:
		//dispatch if a child of the deferred source was closed, or was deactivated
		//and is no longer showing
		if (m_deferredFocusGainedEvent != null && event instanceof WindowEvent) {
			WindowEvent srcEvent = (WindowEvent)event;
			win = srcEvent.getWindow();
			Object gainedSource = m_deferredFocusGainedEvent.getSource();
			boolean dispatchIt = false;
			if (eventID == WindowEvent.WINDOW_CLOSED)
				dispatchIt = (win.getParent() == gainedSource);
			else if (eventID == WindowEvent.WINDOW_DEACTIVATED)
				dispatchIt = (win.getParent() == gainedSource) && !win.isShowing();
			if (dispatchIt) {				
				if (DEBUG) System.out.println("<<<>>> dispatching deferred focus gained: " + m_deferredFocusGainedEvent);
				super.dispatchEvent(m_deferredFocusGainedEvent);
				m_deferredFocusGainedEvent = null;
			}	
		}

		//if someone de-iconifies this window, make things quick by 
		//sending the focus gained event immediately.
		if (eventID == WindowEvent.WINDOW_DEICONIFIED)
		{
			if (DEBUG) System.out.println("<<<>>> generating FOCUS_GAINED for c628118a");
			// The source of a de-iconify event is taken to be a Component.
			super.dispatchEvent(new FocusEvent((Component) source, FocusEvent.FOCUS_GAINED));
		}
	}

	/**
	 * Returns the first lightweight, visible child (in index order) whose bounds contain the
	 * point, descending into containers. Otherwise it returns c if c contains the point, else
	 * null. x and y are in c's coordinates.
	 */
	Component getMouseSource(int x, int y, Container c)
	{
	    int ncomponents = c.getComponentCount();
	    Component component[] = c.getComponents();
	    for(int i = 0 ; i < ncomponents ; i++)
	    {
		Component comp = component[i];
		if(comp != null &&
		   comp.contains(x - comp.getX(), y - comp.getY()) && comp.isLightweight() && comp.isVisible()) 
		{
		    if (!(comp instanceof Container))
		    {
		    	return comp;
		    }
		    else
		    {
		    	Container child=(Container)comp;
		    	Component foundComp = getMouseSource(x - child.getX(),
		    			y - child.getY(),
		    	child);
		    	if (foundComp != null) 
		    	{
		    		return foundComp;
		    	}
		    }            
		}
	    }
	    //Else search for itself
	    if (c.contains(x, y)) {
	    	return c;
	    }
	    return null;
	}
	
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
