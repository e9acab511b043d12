package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/*-----------------------------------------------------------------------------
  K E Y   P U B L I C   M E T H O D   D E S C R I P T I O N S
  -----------------------------------------------------------------------------
  void addMenuItem(iiimenuitem item)
  	Add a menu item to this popup menu.
  void removeMenuItem(iiimenuitem item)
  	Remove a menu item from this popup menu.
  void removeAllMenuItems()
  	Remove all menu items from this popup menu.
  void addPopupComponent(Component component)
  	Install a popup listener on the supplied Component. You can install more
    than one Component on a single pop-up menu.
  void removePopupComponent(Component component)
  	Uninstall a popup listener from the supplied Component.
  void addPopupListener(popuplistener l)
  	Add a listener that will get popup-related messages on a menu item select.
  void removePopupListener(popuplistener l)
  	Remove a popup listener from listening for popup events from the menu.
  Point getPointInvokedAt()
  	Return the point where the trigger selection occurred.
  void setEnabled(boolean)
  	Enables and disables the iiipopupmenu. This should be the only method you
    have to call to enable or disable the iiipopupmenu.
  boolean isEnabled()
    If the iiipopupmenu is enabled, return true; otherwise, return false.
  void setBounded(boolean bWhether)
  	Tell the iiipopupmenu if it should consider its size and keep the entire 
    menu on screen.
  void setKeepPopupInside(boolean bValue)
  	Optionally keep the popup within the bounds of the parent dialog; if the 
    popup would fall outside the bounds, show it above the mouse position or 
    to the left of the mouse position, depending on the problem.
  void setBoundary(Rectangle rectangleToFitWithin)
  	Specify the Rectangle that the iiipopupmenu must fit within when displayed.
  	By default, the Rectangle is the current screen boundaries that something
  	can be displayed within.
 *****************************************************************************/
 
 
/**
* A class that represents a popup menu widget.  Contains all of the code to
* utilize this object and interact with it.  A popup menu is a menu that 
* displays when a component trigger event occurs.  This popup menu has the 
* capability of attaching itself to many components.  Items are added to this
* menu with an id.  The public constant <code>EDIT</code> is defined for use
* as an initial id.  The public constant <code>VIEW</code> is also defined.  
* Install the component to perform a menu popup on with <code>addPopupComponent</code>.
* 
* 
* If you are handling popup events in your own app and you look for the 
* component that was interacting with the pop-up menu just prior to occurrence
* of the current event, call <code>iiipopupmenu.getInvoker()</code>.
* If you're trying to find out where the pop-up trigger selection was made, 
* ask for <code>iiipopupmenu.getPointInvokedAt()</code>.
* The <code>getPointInvokedAt</code> method returns a <code>Point</code>
* related to the coordinates of the <code>getInvoker</code> Component,
* not the iiipopupmenu.
* 
* 
* This popup menu also has facilities to keep the entire bounds of the popup
* from falling off the screen.  This is applied optionally.  To use this 
* facility, call <code>setBounded</code> and <code>setBoundary</code>.
* 
* 
* 				E V E N T   H A N D L I N G   S C E N A R I O S
* 				-----------------------------------------------
* Here is a list of common event handling scenarios:
* 
* 1. If you want to receive popup-related actions, implement the popuplistener
*    interface and add the listener to the iiipopupmenu using the
*    addPopupListener method.
*    
* 2. If you have multiple components that will make use of the same popup
*    menu capability, make sure that you reuse off of the code written in the
*    menu handling detection whenever possible so that the behavior is grouped.
*    
* NOTE: If you don't use this class for popup menu handling, and instead build
*		your own JPopupMenu, make sure to use iiimenuitems in the list, not JMenus
* 
 */
public class iiipopupmenu extends JPopupMenu implements ActionListener
{  
	// Predefined menu item ids:
	public static final int EDIT							= 0;
	public static final int VIEW							= 1;
	
	private int				m_nSelectedItem					= -1;
	
	/**
	 * Created by the first addPopupComponent call. Each key is an attached component, and its
	 * value is a Vector holding that component's mouse adapter at element 0.
	 */
	private Hashtable		m_MouseListenerHash				= null;
	
	private boolean			m_bIsEnabled					= true;
	
	// If the trigger event occurs over a component that alters its
	// state based on the selected index, the Point of the trigger is
	// sometimes handy.  Expose this to clients so that they can get
	// at this point.
	private Point			m_PointInvokedAt;
	
	// Added for popup position checks:
	private boolean m_Bounded;
	private Rectangle m_BoundaryRectangle;
	
	// Optionally restrict the popup to staying within the dialog.
	// If the popup would overflow the window, reposition it somewhere
	// above or to the left, depending on which border was limiting
	// (right or bottom).
	protected boolean m_bKeepPopupInside = false;
	
	// The minimum screen size we will assume we have:
	public static final Rectangle MILSERBOUNDARY =
			new Rectangle(0, 0, 800, 600);
	
	private static final boolean m_bDEBUG			= false;			
	
	// Normal constructor - make a blank iiipopupmenu:
	public iiipopupmenu()
	{
		super();
		
		// Assume this will be on:
		setBounded(true);
		
		// Assume the whole screen is the boundary.
		// Conditionally, some applications may want to set the boundary
		// to something smaller, such as the dimensions of the Frame in
		// which the popup appears.
		setBoundary(getDefaultBoundary());
	} // end Constructor
	
	/**
	 * Returns the screen size with its origin at 0,0, but never smaller than MILSERBOUNDARY in
	 * either direction. For example, a 640x480 screen gives 800x600, and a 1280x500 screen gives
	 * 1280x600.
	 */
	public Rectangle getDefaultBoundary()
	{
		// Assume the screen is the boundary
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle boundaryRectangle = new Rectangle(0, 0, 
						screen.width, screen.height);
						
		// Width and height are raised separately, so only the dimension that is too small is
		// changed.
		if (screen.width < MILSERBOUNDARY.width) 
		{
			boundaryRectangle.width = MILSERBOUNDARY.width;
		} // end if
		if (screen.height < MILSERBOUNDARY.height)
		{
			boundaryRectangle.height = MILSERBOUNDARY.height;
		} // end if
		
		return boundaryRectangle;
	} // end getDefaultBoundary()
	
	public void setBounded(boolean bWhether)
	{
		m_Bounded = bWhether;
	} // end setBounded
	
	public boolean isBounded()
	{
		return m_Bounded;
	} // end isBounded()
	
	/**
	 * The rectangle is stored as given, not copied, so later changes to it move the limit used by
	 * show. It must not be null while the popup is bounded, because show reads its fields.
	 */
	public void setBoundary(Rectangle boundary)
	{
		m_BoundaryRectangle = boundary;
	} // end setBoundary
	
	public Rectangle getBoundary()
	{
		return m_BoundaryRectangle;
	} // end getBoundary()
	
	// Dump an additional menu item into the iiipopupmenu:
	public void addMenuItem(iiimenuitem item)
	{
		super.add(item);
		
		// Removing before adding keeps this menu registered only once when the same item is added
		// again.
		item.removeActionListener(this);				
		item.addActionListener(this);
	} // end addMenuItem(iiimenuitem item)
	
	public void insertMenuItem(iiimenuitem item, int index)
	{
		super.insert(item, index);
		
		// Removing before adding keeps this menu registered only once when the same item is
		// inserted again.
		item.removeActionListener(this);				
		item.addActionListener(this);
	} // end insertMenuItem(iiimenuitem item, int index)
	
	// Add a submenu with input methods turned off:
	public void add(JMenu menu)
	{
		super.add(menu);
		
		// Submenus are not hooked to actionPerformed, so they never fire popup events themselves.
		menu.enableInputMethods(false);
	} // end add(JMenu menu)
	
  	// Remove a menu item from the iiipopupmenu.  The iiimenuitem will
  	// not be found if it isn't in the current iiipopupmenu:
  	public void removeMenuItem(iiimenuitem item)
  	{
    	super.remove(item);
		// Detaching the listener stops a removed item from firing popup events if it is still used
		// somewhere else.
		item.removeActionListener(this);
	} // end removeMenuItem(iiimenuitem item)
  	
  	public void removeAllMenuItems()
  	{
		int i = 0;
		// The array is taken before the loop, so removing children does not shift the indexes
		// being walked. Only iiimenuitem children are removed; submenus and other elements stay.
		MenuElement[] elems = getSubElements();
		for (i = 0; i < elems.length; i++)
		{
	    	if (elems[i] instanceof iiimenuitem)
	    	{
				removeMenuItem((iiimenuitem)elems[i]);
			} // end if
		} // end for
  	} // end removeAllMenuItems()
  	
  	public void removePopupComponent(Component c)
  	{
  		if ((c != null) && (m_MouseListenerHash != null) )
		{
			Vector v = (Vector) m_MouseListenerHash.get(c);
			
			// This is the same adapter that addPopupComponent stored and registered for this
			// component.
			if (v != null)
			{
				c.removeMouseListener((popupmouseadapter) v.elementAt(0));
			} // end if
			
			if (c instanceof popupsupport)
			{
				((popupsupport) c).uninstallComponents(this);
			} // end if
			
			// Remove it:
			m_MouseListenerHash.remove(c);
		} // end if
  	} // end removePopupComponent(Component c)
  	
  	// For each add of the component, you must
  	// bind these together in a group.
  	public void addPopupComponent(Component c)
  	{ 
  		// A null component is ignored.
  		if (c != null)
  		{
  			if (m_MouseListenerHash == null)
			{
				m_MouseListenerHash = new Hashtable();
			} // end if
			
			// If the component is already in the hash, don't
			// add it twice:
			if (m_MouseListenerHash.containsKey(c))
			{
				// Returning here keeps one adapter per component and stops installComponents from
				// running twice.
				return;
			} // end if
			
			// Keep the tag with the MouseListener so it can 
			// be removed if requested:
			popupmouseadapter adapter = new popupmouseadapter(this);
			Vector v = new Vector();
			v.addElement(adapter);
	    	
			m_MouseListenerHash.put(c, v);
			
	    	c.addMouseListener(adapter);
	    	
	    	// If the component would like to install its own components as well
			// now is the time to do so:
			if (c instanceof popupsupport)
			{
				(((popupsupport) c)).installComponents(this);
			} // end if
  		} // end if
  	} // end addPopupComponent(Component c)
  	
  	// An iiipopupmenu is a part of a component that can support
	// popup menus.  As such, it can get menu listeners:
	public void addPopupListener(popuplistener listener)
	{
		// The listeners are kept in the JComponent listener list, under the popuplistener class.
		listenerList.add(popuplistener.class, listener);
	} // end addPopupListener(popuplistener listener)
	
	public void removePopupListener(popuplistener listener)
	{
		listenerList.remove(popuplistener.class, listener);
	} // end removePopupListener(popuplistener listener)
	
	private void firePopupAction(int id)
	{
		// Create a menu event:
		int i = 0;
		popupevent e = new popupevent(this, id);
		
		// See if any of the listeners are interested in receiving
		// events from this panel:
		Object[] listeners = listenerList.getListenerList();
		
		// The list holds class/listener pairs, so the loop steps by two from the end. Listeners
		// added last are notified first.
		for (i = (listeners.length - 2); i >= 0; i -= 2)
		{
			if (listeners[i] == popuplistener.class)
			{
	    		((popuplistener) listeners[i+1]).popupAction(e);
			} // end if
		} // end for
	} // end firePopupAction(int id)
	
	// Unlike some other JMenu types, we've gotta be able to set the invoker
	// so that it is an accurate reference when determining which menu item
	// to display:
	public void setInvoker(Component c)
	{
		super.setInvoker(c);
	} // end setInvoker(Component c)
	
	// Used internally to store the point where the popup was triggered:
	private void setPointInvokedAt(Point p)
	{
		m_PointInvokedAt = p;
	} // end setPointInvokedAt(Point p)
	
	// For handlers who have problems with size:
	public Point getPointInvokedAt()
	{
		// The point comes from the trigger MouseEvent, so it is in the invoker's coordinates. It
		// is null until the first trigger.
		return m_PointInvokedAt;
	} // end getPointInvokedAt()
	
	// Use this to disable triggering of the popup menu from the
	// mouse adapters:
	public void setEnabled(boolean bIsEnabled)
	{
		// This does not call the superclass, so the Swing enabled state is left as it is. Only the
		// mouse adapters' trigger check reads this flag, and a direct call to show still works.
		m_bIsEnabled = bIsEnabled;
	} // end setEnabled(boolean bIsEnabled)
	
	// If the iiipopupmenu could be showed if requested:
	public boolean isEnabled()
	{
		return m_bIsEnabled;
	} // end isEnabled()
	
	// If you attach a popup menu to a component in a dialog, the parent
	// dialog should be unmodal until the menu is finished.  Otherwise,
	// the user can't use the popup menu properly (since they're in another
	// window, which is disabled by definition if the dialog is modal).
	public void setVisible(boolean b)
	{
		// Only the nearest modal Dialog above the invoker is made modeless, and only while the
		// popup is being shown. Hiding the popup does no walk at all.
		boolean ancestorIsModalDialog = false;
		Container t = null;
		
		if (b == true)
		{
			// We need to know the invoker to determine if a dialog deactivated
			// the parent for us:
			Component invoker = getInvoker();
			
			// The walk starts at the parent, so the invoker itself is never tested as a Dialog.
			t = invoker.getParent();
			
			while (t != null)
			{
				if (t instanceof Dialog)
				{
					if (((Dialog) t).isModal())
					{
						ancestorIsModalDialog = true;
						
						// Make popup work:
						((Dialog) t).setModal(false);
						
						// The break leaves t on the dialog, so its modality can be restored below.
						break;
					} // end if
				} // end if
				
				t = t.getParent();
			} // end while
		} // end if
		
		// Let the real setVisible do its work:
		super.setVisible(b);
		
		// If we needed to deactivate a modal dialog, turn its modality
		// back on so it behaves as the programmer expects:
		if (ancestorIsModalDialog && (t != null))
		{
			((Dialog) t).setModal(true);
		} // end if
	} // end setVisible(boolean b)
	
	// Once you want to display the popup menu, give it a
	// component, and the x and y coordinates relative to it.
	public void show(Component invoker, int x, int y)
	{
		int newx = 0, newy = 0;
		
		// Don't allow a popup until it has something to display:
		if (getComponentCount() == 0)
	    {
	    	// An empty popup is never shown, but the adapter has already set the invoker and the
	    	// trigger point by this time.
	    	return;
	    } // end if
	    
		// Find out where the component we're showing is on the screen.
		// If this is a toplevel, this won't reposition it.  If it is
		// a submenu, in many cases we must move it on the screen to be
		// within the bounds of the main menu.
		Point point = new Point(x, y);
		
		// Determine where we can display this Component.
		if (isBounded())
		{
			// Get the screen point first (before you reposition this point);
			// you need this mathematical relationship for correct placement
			// later:
			SwingUtilities.convertPointToScreen(point, invoker);
	
			// Get the boundary of the window that limits us:
			Rectangle boundary = getBoundary();
			
			// Find the size of the popup:
			Dimension popupSize = getPreferredSize();
			
			// Invokers that aren't menus (like Buttons, iiimenubars, etc.)
			// can be displayed in a simple way.  Submenus are placed
			// relative to the bounds of their JMenu:
			if (invoker instanceof JMenu)
			{
				// Check to see if you need to position the popup horizontally:
				Rectangle invokerBounds = invoker.getBounds();	
				Point invokerLocation = new Point(0, 0);
				SwingUtilities.convertPointToScreen(invokerLocation, invoker);
				invokerBounds.setLocation(invokerLocation);
				// A submenu that would cross the right edge is flipped so that it ends at the
				// invoker's bounds x. One that would cross the bottom edge is raised so that its
				// bottom lines up with the bottom of the invoker's bounds.
				if ( (point.x + popupSize.width) > (boundary.x + boundary.width) )
				{
					newx = invokerBounds.x - popupSize.width;
				} // end if
				else
				{
					newx = point.x;	
				} // end else
				
				// Check to see if you need to position the popup vertically:
				if ( (point.y + popupSize.height) > (boundary.y + boundary.height) )
				{
					newy = (invokerBounds.y + invokerBounds.height) -
							popupSize.height;
				} // end if
				else
				{
					newy = point.y;
				} // end else
				
				point.x = newx;
				point.y = newy;			
			} // end if
			else
			{
				// Any other invoker is clamped against the right and bottom edges only. For a
				// 0,0,800,600 boundary, a 200x150 popup at 700,500 moves to 600,450. A popup wider
				// than the boundary ends up left of boundary.x.
				if ( (point.x + popupSize.width) > 
						(boundary.x + boundary.width) )
				{
					point.x = (boundary.x + boundary.width) - popupSize.width;
				} // end if
				if ( (point.y + popupSize.height) > 
						(boundary.y + boundary.height) )
				{
					point.y = (boundary.y + boundary.height) - popupSize.height;	
				} // end if
			} // end else
		
			// Now that you are done repositioning, convert this point to be
			// relative to the invoker.
			SwingUtilities.convertPointFromScreen(point, invoker);
		} // end if
		
		// When the popup is not bounded, x and y pass through unchanged.
		super.show(invoker, point.x, point.y);
	} // end show(Component invoker, int x, int y)
	
	// ActionListener implementation - the iiimenuitems will send us an ActionEvent
	// and we'll pass that onward as a popupevent, including the id.
	public void actionPerformed(ActionEvent e)
	{
		// Only iiimenuitems are registered here, through addMenuItem and insertMenuItem, so the
		// source is always one of them. Listeners are notified while the popup is still visible
		// and the invoker is still set.
		iiimenuitem item = (iiimenuitem) e.getSource();
		
		// Send a popup event out:
		firePopupAction(item.getId());
		
		// Remove the iiipopupmenu after invoking an iiimenuitem:
		setVisible(false);
		
		// Hiding the popup doesn't repaint the invoker, so do it here:
		if (getInvoker() != null)
		{
			getInvoker().repaint();
		} // end if
	} // end actionPerformed(ActionEvent e)
	/*-------------------------------------------------------------------------
  	  C O M P O N E N T   B A S E   C L A S S   U T I L I T Y   M E T H O D S
  	 -------------------------------------------------------------------------*/
  	  
  	// Remove all registered listeners from this popup.
  	private void removeIncomingListeners()
  	{
    	Object[] listeners = null;
		int i = 0;
		
    	listeners = listenerList.getListenerList();
	
		// Loop through the callbacks and remove them all from the
		// list:
		for (i = listeners.length - 2; i >= 0; i -= 2)
		{
	    	listenerList.remove((Class) listeners[i],
				(EventListener) listeners[i+1]);
		} // end for
  	} // end removeIncomingListeners()
  	
  	/**
	* Optionally keep the entire popup on the viewport when many popups are
	* used on complex layouts.
	* @param bValue true will cause the popup to be shown inside the boundaries
	          of the dialog; if the popup would exceed the bounding box, then
	          it is repositioned based on the nature of the problem (its relative
	          position in the dialog).  A value of false (the default), will
	          cause the popup to be shown at the point indicated by the user.  If
	          those coordinates cause the entire popup to be beyond the borders
	          of the dialog, too bad...
	 */
	public void setKeepPopupInside(boolean bValue)
	{
		// The mouse adapter reads this flag on every trigger, before show applies the boundary
		// clamp.
		m_bKeepPopupInside = bValue;
	} // end setKeepPopupInside(boolean bValue)
	
	// Drop the references to the components this popup was attached to:
	public void prepareForGc()
	{
		if (m_MouseListenerHash != null)
		{
			// Only the map is emptied. Adapters already added to components stay registered on
			// them.
			m_MouseListenerHash.clear();
		} // end if
	} // end prepareForGc()
	
  	/*------------------------------------------------------------------------
	 -----------------------  Supported Iterface(s)  --------------------------
	 ------------------------------------------------------------------------*/
	
	// This will keep up with the component that was clicked on
  	// to generate this menu invocation.
  	// inner class for since each popupmenu is unique:
  	class popupmouseadapter extends MouseAdapter 
  	{   
  		/**
  		 * This is always the enclosing popup, because addPopupComponent passes this.
  		 */
  		iiipopupmenu menu 		= null;
  		
    	public popupmouseadapter(iiipopupmenu popup)
    	{
    		menu = popup;			
		} // end constructor
	
		/**
		 * Platforms differ on whether the popup trigger comes on press or on release, so both are
		 * checked.
		 */
		public void mouseReleased(MouseEvent e)
		{
	    	// Determine whether or not we should pop up here:
	    	checkForPopup(e);
		} // end mouseReleased(MouseEvent e)
		
		public void mousePressed(MouseEvent e)
		{
	    	// Determine whether or not we should pop up here:
	    	checkForPopup(e);
		} // end mousePressed(MouseEvent e)
		
		protected void checkForPopup(MouseEvent e)
		{
			if ((e.isPopupTrigger() == true) && 
					(iiipopupmenu.this.isEnabled() == true))
			{
				// Check that the source component is still showing:
				if (e.getSource() instanceof Component)
				{
					Component c = (Component)e.getSource();
					// A component that is not showing has no location on the screen, which both
					// the conversion to screen coordinates and showing the popup need.
					if (!c.isShowing())
					{
						return;
					} // end if
				} // end if
				
				// These coordinates are relative to the source component and may be shifted below
				// before show.
				int x = e.getX();
				int y = e.getY();
				
				// Set the popup's invoker so that it knows who requested it:
				menu.setInvoker((Component) e.getSource());
		
				// Set the point where the popup was invoked so the listeners can
				// refer to this point:
				menu.setPointInvokedAt(e.getPoint());
				
				if (iiipopupmenu.this.m_bKeepPopupInside == true)
				{
					// The search starts at the source's parent and stops at the first Window. If
					// there is no Window ancestor, nothing is adjusted.
					Container t = ((Component) e.getSource()).getParent();
					while (t != null)
					{
						if (t instanceof Window)
						{
							break;
						} // end if
						t = t.getParent();
					} // end while
					
					if (t != null)
					{
						Point screenPoint = e.getPoint();
						SwingUtilities.convertPointToScreen(screenPoint, 
								(Component) e.getSource());
						Dimension popupSize = menu.getPreferredSize();
						Rectangle windowBounds = t.getBounds();
						
						// Vertically the popup moves up by exactly the overflow. For a window
						// bottom at 600, a screen y of 550 and a height of 120, y drops by 70.
						if ( (screenPoint.y + popupSize.height) >
							(windowBounds.y + windowBounds.height))
						{
							// Move the popup up:
							y -= (screenPoint.y + popupSize.height) -
									(windowBounds.y + windowBounds.height);	
						} // end if
						
						// Horizontally the popup moves left by its full width, so it opens to the
						// left of the cursor rather than touching the edge.
						if ( (screenPoint.x + popupSize.width) >
							(windowBounds.x + windowBounds.width))
						{
							// Move the popup left:
							x -= popupSize.width;	
						} // end if
					} // end if
				} // end if
				
				// Actually perform the popup:
	    		menu.show(menu.getInvoker(), x, y);
			} // end if
		} // end checkForPopup(MouseEvent e)
	} // end inner class popupmouseadapter
} // end iiipopupmenu class
