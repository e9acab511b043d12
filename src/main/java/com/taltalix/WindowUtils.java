package com.taltalix;

import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.WorkRec;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

public class WindowUtils 
{
  private static final double POPUP_TO_PARENT_RATIO = 0.8;
  private static final Dimension DEFAULT_POPUP_SIZE = new Dimension(800, 600);
  private static final double POPUP_COVERAGE_RATIO = 0.85;
  /**
   * Fractions of the free space used as offsets from the parent's left and top edges, not margin
   * sizes.
   */
  private static final double POPUP_LEFT_MARGIN = 0.8;
  private static final double POPUP_TOP_MARGIN = 0.9;
  private static final Dimension SW_MAXIMIZE_POPUP_DIMENSION = new Dimension(1280, 720);
  
  /**
   * Which parent dimension a popup size is derived from.
   */
  public static enum AspectDirection
  {
    WIDTH_FROM_PARENT, HEIGHT_FROM_PARENT
  }

  private static final String WRONG_PARENT_FORMAT =
      "Can't place popup %s; expected Window ancestor for launching component %s but was %s";
  private static final String NO_PARENT_FORMAT = "Can't place %s with no parent";
  private static final String PLACE_POPUP_OUTSIDE_EDT_FORMAT =
      "placePopup(%s, %s, %s) called outside event dispatch thread";

  private static EventListenerList listenerList = new EventListenerList();
  /**
   * Loops that start at index -1 treat the root frame as the first entry.
   */
  private static iiiframe m_RootFrame = null;

  public static void setRootFrame(iiiframe rootFrame)
  {
    m_RootFrame = rootFrame;
  }

  public static iiiframe getRootFrame()
  {
    return (m_RootFrame);
  }

  static public void showCascade(iiiframe[] aFrames)
  {
	int NormFrame = 0, TotalFrameNum = aFrames.length;
    // Index -1 visits the root frame before the array. Each frame that qualifies steps 22 pixels
    // down and right, so the third one goes to (44,44).
    for (int i = -1; i < TotalFrameNum; i++) 
    { 
      iiiframe f = (i == -1 ? m_RootFrame : aFrames[i]);
      if (f != null && f.getState() == Frame.NORMAL && f.isVisible())
      {
        f.toFront();
        f.setVisible(true);
        f.requestFocus();
        f.invalidate();
        f.validate();
        f.repaint();
        f.move(NormFrame*22, NormFrame*22);
        NormFrame++;
      }
    }
  }

  static public void showCascadeAll(iiiframe[] aFrames ) 
  {
	int TotalFrameNum = aFrames.length, FrameOrder = 0;
    for (int i = -1; i < TotalFrameNum; i++) 
    {
      iiiframe f = (i == -1 ? m_RootFrame : aFrames[i]);
      // Visible frames in any state are restored to NORMAL before they are cascaded.
      if (f.isVisible())
      {
        f.setState( Frame.NORMAL );
        f.toFront();
        f.setVisible(true);
        f.requestFocus();
        f.invalidate();
        f.validate();
        f.repaint();
        f.move(FrameOrder*22, FrameOrder*22);
        FrameOrder++;
      }
    }
  }
  
  static public void showTileHorizontally( iiiframe[] aFrames ) 
  {
	int NormFrame = 0, TotalFrameNum = aFrames.length, FrameOrder = 0;
 	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    // The first pass counts visible normal frames. Division by this count only happens inside the
    // second loop, which runs only when at least one frame was counted.
    for (int i = 0; i < TotalFrameNum; i++) 
    { 
      iiiframe f = aFrames[i];
      if (f != null && f.isVisible() && f.getState() == Frame.NORMAL )
      {
        NormFrame++;
      }
    }
    FrameOrder = 1;
    for (int i = 0; i < TotalFrameNum; i++) 
    { 
      iiiframe f = aFrames[i];
      if (f != null && f.getState() == Frame.NORMAL && f.isVisible())
      {
        f.toFront();
        f.setVisible(true);
        f.requestFocus();
        // For a 1080-pixel-high screen with three frames, each frame is 360 high and placed at y
        // 0, 360 and 720.
        f.setSize(dim.width, dim.height/NormFrame);
        f.invalidate();
        f.validate();
        f.repaint();
        f.move( 0, dim.height * (FrameOrder-1)/NormFrame );
        FrameOrder++;
      }
    }
  }
  
  static public void showTileVertically( iiiframe[] aFrames) 
  {
  	int NormFrame = 0, TotalFrameNum = aFrames.length, FrameOrder = 0;
  	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    for (int i = 0; i < TotalFrameNum; i++) 
    { 
      iiiframe f = aFrames[i];
      if (f != null && f.isVisible() && f.getState() == Frame.NORMAL )
      {
        NormFrame++;
      }
    }
    FrameOrder = 1;
    for (int i = 0; i < TotalFrameNum; i++) 
    { 
      iiiframe f = aFrames[i];
      if (f != null && f.getState() == Frame.NORMAL && f.isVisible())
      {
        f.toFront();
        f.setVisible(true);
        f.requestFocus();
        // Up to three frames are placed side by side. Four form a 2x2 grid filled column by
        // column. Five put two halves on the left and three thirds on the right. With more than
        // five, frames are revalidated but not resized or moved.
        if (NormFrame <= 3)
        {
          f.setSize(dim.width/NormFrame, dim.height);
          f.move( dim.width * (FrameOrder-1)/NormFrame, 0);
        }
        else if (NormFrame == 4)
        {
          f.setSize(dim.width/2, dim.height/2);
          if (FrameOrder == 1) { f.move( 0, 0); }
          else if (FrameOrder == 2) { f.move( 0, dim.height/2); }
          else if (FrameOrder == 3) { f.move( dim.width/2, 0); }
          else if (FrameOrder == 4) { f.move( dim.width/2, dim.height/2); }
        }
        else if (NormFrame == 5)
        {
          if (FrameOrder <= 2)
            f.setSize(dim.width/2, dim.height/2);
          else
            f.setSize(dim.width/2, dim.height/3);

          if (FrameOrder == 1) { f.move( 0, 0); }
          else if (FrameOrder == 2) { f.move( 0, dim.height/2); }
          else if (FrameOrder == 3) { f.move( dim.width/2, 0); }
          else if (FrameOrder == 4) { f.move( dim.width/2, dim.height/3); }
          else if (FrameOrder == 5) { f.move( dim.width/2, dim.height*2/3); }
        }
        f.invalidate();
        f.validate();
        f.repaint();
        FrameOrder++;
      }
    }
  }

  public static void removeWindowMenu(iiiframe[] aFrames, iiiaction action)
  {
    /* Remove the window menu item from the root frame and the rest */
    for (int i = -1; i < aFrames.length; i++)
    {
      // i == -1 is for the root frame, i >=0 for others.
      iiiframe f1 = (i == -1 ? m_RootFrame : aFrames[i]);
      iiiactionmanager actionMgr = iiiactionmanager.getManager(f1);
      actionMgr.remove(action);
      
      // The Window menu is disabled only when aFrames holds exactly one frame.
      if (aFrames.length == 1)
      {
        actionMgr.enableMenuItems("W&indow", false);
      }
    }
  }
  
  public static void updateWindowMenus(iiiframe[] aFrames)
  {
    /* Add a drop down menu item for every frame on the root frame and the rest */
    for (int i = -1; i < aFrames.length; i++)
    {
      // i == -1 is for the root frame, i >=0 for others.
      iiiframe f1 = (i == -1 ? m_RootFrame : aFrames[i]);
      iiiactionmanager actionMgr = iiiactionmanager.getManager(f1);
      
      actionMgr.enableMenuItems("W&indow", true);
      for (int j = -1; j < aFrames.length; j++)
      {
        iiiframe f2 = (j == -1 ? m_RootFrame : aFrames[j]);
        // Menu positions start at 1 for the root frame (j + 2 with j == -1). A frame's own entry
        // is disabled in its menu.
        iiiaction action = f2.createMenuAction(j + 2);
        actionMgr.add("W&indow", action);
        if (j == i)
          action.setEnabled(false);
      }
      boolean isMulti = MultiWinOptions.isMultiMode();
      actionMgr
          .createMenuAndSetVisibleEnabled("W&indow", isMulti, isMulti);
    }
    // Event ids used here are 0 for menu update, 1 for record, 2 for toolbar, 3 for mode and 4 for
    // transfer record.
    fireIIIEvent(0);
  }

  public static void updateAuthorizations(iiiframe[] aFrames)
  {
    /* update the authorization in the specific panel.*/
    for (int i = 0; i < aFrames.length; i++)
    {
      iiipanel p1 = (aFrames[i]).getWorkPanel();
      if (p1 != null)
        p1.setAuthorization();
    }
  }

  static public void showRoot()
  {
    if (m_RootFrame.getState() == Frame.ICONIFIED)
    {
      m_RootFrame.setState(Frame.NORMAL);
    }
    m_RootFrame.toFront();
  }

  static public boolean isDetachedFrame(iiiframe[] aFrames, iiipanel panel)
  {
    for (int i = 0; i < aFrames.length; i++)
    {
      iiiframe f = aFrames[i];
      if (f.getRootPane() != null)
      {
        iiipanel p = f.getWorkPanel();
        if (panel.equals(p))
        {
          return (true);
        }
      }
    }
    return (false);
  }

  /**
   * Sends the current record to all screens
   * 
   * @param record the current record
   */
  public static void updateRecord(WorkRec record)
  {
    fireIIIEvent(1, record);
  }

  /**
   * Sends the current transfer record to all screens
   * 
   * @param record the current transfer record
   */
  public static void updateTransferRecord(WorkRec record)
  {
    fireIIIEvent(4, record);
  }

  /**
   * Sends the mode change to all screens
   * 
   * @param sMode the new mode
   */
  public static void modeChanged(String sMode)
  {
    fireIIIEvent(3, sMode);
  }

  public static void toolbarChanged(int nMode)
  {
    iiitoolbar.setMode(nMode);
    fireIIIEvent(2, Integer.valueOf(nMode));
  }

  public static void addIIIEventListener(iiieventlistener l)
  {
    listenerList.add(iiieventlistener.class, l);
  }

  public static void removeIIIEventListener(iiieventlistener l)
  {
    listenerList.remove(iiieventlistener.class, l);
  }

  /**
   * Fires a general event with a data object. Example: record change
   * passes the record object
   * 
   * @param id the event id
   * @param data the data to pass along
   * @param e the event that caused this event to fire
   */
  public static void fireIIIEvent(int id, Object data, AWTEvent e)
  {
    fireIIIEvent(new iiievent(WindowUtils.class, id, data, e));
  }

  public static void fireIIIEvent(int id, Object data)
  {
    fireIIIEvent(id, data, null);
  }

  public static void fireIIIEvent(int id)
  {
    fireIIIEvent(id, null, null);
  }

  public static void fireIIIEvent(iiievent e)
  {
    // Get the listener list
    Object[] listeners = listenerList.getListenerList();

    // Go through each listener and fire the event
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == iiieventlistener.class)
      {
        iiieventlistener l = (iiieventlistener) listeners[i + 1];
        l.processiiievent(e);
      }
    }
  }
  
  public static void placePopup(iiicontainer popup, JComponent parentComponent, Dimension defaultSize)
  {
    if (defaultSize.getWidth() < 1 || defaultSize.getHeight() < 1)
    {
      throw new IllegalArgumentException("Default size " + defaultSize +
          " must be at least 1x1");
    }
    
    // A null component, or an ancestor that is not a Window, falls through to the null-parent
    // path, which centers the popup on the screen.
    Container topLevelAncestor = parentComponent == null ? null : parentComponent.getTopLevelAncestor();
    if (topLevelAncestor instanceof Window)
    {
      placePopup(popup, (Window) topLevelAncestor, defaultSize);
    }
    else
    {
      String msg = String.format(WRONG_PARENT_FORMAT,
          popup.getClass().getName(), 
          parentComponent == null ? null : parentComponent.getClass().getName(),
          topLevelAncestor == null ? null : topLevelAncestor.getClass().getName());
      getLogger().error(msg);
      placePopup(popup, (Window) null, defaultSize);
    }
  }

  /**
   * Sizes and places a popup relative to its parent window, or centers it on the screen
   * with {@code defaultSize} if there is no parent.
   * 
   * @param parent
   *          {@code Window} to place within, or null if there is none.
   * @param defaultSize
   *          the default size to set the dialog to, should have positive dimensions. Its
   *          aspect ratio is kept if {@code parent} is not null.
   * @throws IllegalArgumentException if {@code defaultSize} has dimensions smaller than 1.
   */
  public static void placePopup(iiicontainer popup, Window parent, Dimension defaultSize)
  {
    // Only logs when called off the event dispatch thread; placement still goes ahead.
    if (!SwingUtilities.isEventDispatchThread())
    {
      getLogger().error(String.format(PLACE_POPUP_OUTSIDE_EDT_FORMAT,
          popup.getClass().getName(),
          parent == null ? null : parent.getClass().getName(),
          defaultSize));
    }
    
    if (defaultSize.getWidth() < 1 || defaultSize.getHeight() < 1)
    {
      throw new IllegalArgumentException("Default size " + defaultSize +
          " must be at least 1x1");
    }
    
    // The flag is cleared so that only the web-skin branch below can mark the popup as centered
    // and skip relative placement.
    if (popup.isCentered())
    {
      getLogger().warn("placePopup() clearing isCentered() flag for " +
      		popup.getClass().getName());
      popup.setCentered(false);
    }
    
    if (AppContext.isWebSkin())
    {
			Dimension currentSierraWebSize = ClientAgent.getCurrentInstance()
					.getMaximumWindowSize(parent);

			// If the client's maximum window size is no larger than 1280x720 in either dimension,
			// the popup fills it at (0,0) instead.
			if (SW_MAXIMIZE_POPUP_DIMENSION.width >= currentSierraWebSize.width
					|| SW_MAXIMIZE_POPUP_DIMENSION.height >= currentSierraWebSize.height)

			{

				popup.setCentered(true);
				popup.setSize(currentSierraWebSize);
				popup.setLocation(0, 0);
			}
    }
    
    if (!popup.isCentered())
    {
      if (parent != null)
      {
        Dimension parentSize = parent.getSize();
        
        // Example: a 1000x800 parent and an 800x600 default give 850x637. The free space is
        // 150x163, so the offsets are 120 and 146 from the parent's corner.
        Dimension constrainSize = getConstrainedSize(defaultSize, parentSize, POPUP_COVERAGE_RATIO);
        
        // Shift the popup toward the lower right of the parent by a share of the free space.
        int totalVerticalMargin = parentSize.height - constrainSize.height;
        int totalHorizMargin = parentSize.width - constrainSize.width;

        int xOffset = (int) (totalHorizMargin * POPUP_LEFT_MARGIN);
        int yOffset = (int) (totalVerticalMargin * POPUP_TOP_MARGIN);

        Point parentLocation = parent.getLocation();

        int x = parentLocation.x + xOffset;
		int y = parentLocation.y + yOffset;

        popup.setSize(constrainSize);
        popup.setLocation(x, y);
      }
      else
      {
        // can't determine relative placement, just center on the screen
        getLogger().warn(String.format(NO_PARENT_FORMAT, popup.getClass().getName()));
        popup.setSize(defaultSize);
        popup.setLocationRelativeTo(null);
      }
    }
  }

  /**
   * Calculate the size of a new dialog (or similar) that keeps the aspect ratio of
   * {@code defaultSize} and covers {@code coverageRatio} of the parent in its limiting dimension.
   * 
   * @param defaultSize
   *          the default size of the dialog, should have positive dimensions.
   * @return the constrained size
   * @throws IllegalArgumentException if {@code defaultSize} has dimensions smaller than 1.
   */
  public static Dimension getConstrainedSize(Dimension defaultSize, Dimension parentSize,
      double coverageRatio)
  {
    double defaultWidth = defaultSize.getWidth();
    double defaultHeight = defaultSize.getHeight();
    if (defaultWidth < 1 || defaultHeight < 1)
    {
      throw new IllegalArgumentException("Default size " + defaultSize +
          " must be at least 1x1");
    }
    
    double parentWidth = parentSize.getWidth();
    double parentHeight = parentSize.getHeight();
  
    // keep the default aspect ratio and scale the limiting dimension to the coverage ratio
    double dialogAspect = defaultWidth / defaultHeight;
    double newWidth, newHeight;
  
    // The dimension where the default takes up the larger share of the parent is scaled to the
    // coverage ratio; the other follows the aspect ratio.
    if (defaultWidth / parentWidth >= defaultHeight / parentHeight)
    {
      newWidth = parentWidth * coverageRatio;
      newHeight = newWidth / dialogAspect;
    }
    else
    {
      newHeight = parentHeight * coverageRatio;
      newWidth = newHeight * dialogAspect;
    }
    
    // Fractions are truncated toward zero.
    return new Dimension((int) newWidth, (int) newHeight);
  }

  public static void forceToFrontAfterShow(Window w)
  {
    w.addComponentListener(new ToFrontListener());
  }
  
  /**
   * Calculate the size of a popup, using {@value #POPUP_TO_PARENT_RATIO} of the parent width.
   * 
   * @param parent
   *          Possibly {@code null} window to base calculations on.
   * @return the new size.
   */
  public static Dimension calculateSize(Window parent)
  {
    Dimension dim = WindowUtils.calculateSize(parent, Double.valueOf(POPUP_TO_PARENT_RATIO), 
    		AspectDirection.WIDTH_FROM_PARENT);
    
    return dim;
  }

  /**
   * Calculate the size of a popup.
   * 
   * @param parent
   *          Possibly {@code null} window to base calculations on.
   * @param ppRatio
   *          ratio of popup to parent size. If not in the range {@code (0 < ppRatio <= 1)}
   *          then {@value #POPUP_TO_PARENT_RATIO} is used.
   * @param aspect
   *          whether to use the parent width or the parent height to compute the popup size.
   *          If {@code null} the {@link AspectDirection#WIDTH_FROM_PARENT} behavior is
   *          used.
   * @return the new size.
   */
  public static Dimension calculateSize(Window parent, Double ppRatio, AspectDirection aspect)
  {
    // With a null parent, the DEFAULT_POPUP_SIZE object itself is returned, not a copy.
    Dimension dim = DEFAULT_POPUP_SIZE;
    
    if (parent != null)
    {
      // A ratio outside (0, 1] falls back to POPUP_TO_PARENT_RATIO.
      ppRatio = (ppRatio <= 1 && ppRatio > 0) ? ppRatio.doubleValue() :
        POPUP_TO_PARENT_RATIO;
      aspect = aspect != null ? aspect : AspectDirection.WIDTH_FROM_PARENT;
  
      switch (aspect)
      {
        case WIDTH_FROM_PARENT:
          dim = sizeFromParentSize_WidthFromParent(parent, ppRatio);
          break;
  
        case HEIGHT_FROM_PARENT:
          dim = sizeFromParentSize_HeightFromParent(parent, ppRatio);
          break;
  
        default:
          break;
      }
    }
    
    return dim;
  }
  
  private static Dimension sizeFromParentSize_WidthFromParent(Window parent, Double popupToParentRatio)
  {
    double windowRatio = decideWindowRatio_WidthFromParent(parent);
    int width = (int) (parent.getWidth() * popupToParentRatio);
    // The width never drops below 800. A 1920x1080 parent gives 1536x864, and a 1024x768 parent
    // gives 819x614.
    width = Math.max(width, DEFAULT_POPUP_SIZE.width);
    int height = (int) (windowRatio * width);
  
    return new Dimension(width, height);
  }

  private static Dimension sizeFromParentSize_HeightFromParent(Window parent, Double popupToParentRatio)
  {
    double windowRatio = decideWindowRatio_HeightFromParent(parent);
    int height = (int) (parent.getHeight() * popupToParentRatio);
    // The height never drops below 600. The width is derived from it using 16:9 or 4:3.
    height = Math.max(height, DEFAULT_POPUP_SIZE.height);
    int width = (int) (windowRatio * height);
  
    return new Dimension(width, height);
  }

  private static double decideWindowRatio_WidthFromParent(Window parent)
  {
    double ratio;
    // Parents wider than 3:2 get a 16:9 popup; others get 4:3.
    if (parent.getWidth() / (double) parent.getHeight() > 1.5)
    {
      ratio = 9 / 16d;
    }
    else
    {
      ratio = 3 / 4d;
    }

    return ratio;
  }

  private static double decideWindowRatio_HeightFromParent(Window parent)
  {
    double ratio;
    if (parent.getWidth() / (double) parent.getHeight() > 1.5)
    {
      ratio = 16 / 9d;
    }
    else
    {
      ratio = 4 / 3d;
    }

    return ratio;
  }

  
  /**
   * A one-shot listener: it removes itself on the first show, so toFront runs only once per
   * registration.
   */
  private static class ToFrontListener extends ComponentAdapter
  {
    public void componentShown(ComponentEvent e)
    {
      Component component = e.getComponent();
      component.removeComponentListener(this);
      if (component instanceof Window) 
      {
        ((Window) component).toFront();
      }
    }
  }

  private static Logger getLogger()
  {
    return Logger.getLogger(WindowUtils.class);
  }
}
