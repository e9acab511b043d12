/*
 * Scroll pane UI that can hold back viewport movement while the scroll bars are used. When
 * isConsumingEvents is true, the bar change listeners only record the latest ChangeEvent. A mouse
 * release on a bar or its arrow buttons replays the recorded events with consuming briefly turned
 * off, so the view moves once to the final position. A lower-right corner button toggles the mode
 * and its color. Mouse wheel scrolling always moves the view at once, and all listeners share the
 * mode flag and the recorded events.
 */
package com.taltalix;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

class delayscrollpaneui extends BasicScrollPaneUI {

	/**
	 * Starts in consuming mode, so bar movement is deferred until the corner button is pressed.
	 */
	protected boolean isConsumingEvents = true;               // true最初模式
	/**
	 * The recorded events are kept after replay, so each later release replays the most recent one
	 * again.
	 */
	protected ChangeEvent latestHorizontalEvent = null;
	protected ChangeEvent latestVerticalEvent = null;
	protected VSBDelayListener vListener = new VSBDelayListener();// 用VSBDelayListener吃事件
	protected HSBDelayListener hListener = new HSBDelayListener();
	protected MouseDelayListener mdListener = new MouseDelayListener();
	protected BasicArrowButton delayButton = new BasicArrowButton(SwingConstants.CENTER);
	protected final Color consumingEventsColor = new Color(153,153,204);
	
	public void installUI(JComponent comp) {
    // install(上架) 這裏裝了一個delayButton, 然後addActionListener
    super.installUI(comp);
    delayButton.setBackground(consumingEventsColor);
    delayButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // delayButton被按時切換吃事件模式
      	isConsumingEvents = !isConsumingEvents;
        ((JButton) e.getSource()).setBackground( isConsumingEvents ? consumingEventsColor : Color.lightGray);
      }
    });
    scrollpane.setCorner(JScrollPane.LOWER_RIGHT_CORNER, delayButton);
  }
  /**
   * Nulls every listener and the button. Each delayscrollpane.updateUI creates a new UI instance,
   * so these fields are not reused.
   */
  public void uninstallUI(JComponent c) {
    super.uninstallUI(c);              // unInstall(下架)
    vListener = null;
    hListener = null;
    mdListener = null;
    delayButton = null;
    latestHorizontalEvent = null;
    latestVerticalEvent = null;
  }
  /**
   * Returns the shared hListener rather than a new one, so MouseDelayListener replays through the
   * same object that recorded the event.
   */
  protected ChangeListener createHSBChangeListener() {
	// 新建一個DelayScrollBar來取代水平捲軸
    DelayScrollBar hBar = new DelayScrollBar(JScrollBar.HORIZONTAL);
    scrollpane.setHorizontalScrollBar(hBar);
    return (hListener);
  }
  protected ChangeListener createVSBChangeListener() {
    // 新建一個DelayScrollBar來取代垂直捲軸
    DelayScrollBar vBar = new DelayScrollBar(JScrollBar.VERTICAL);
    scrollpane.setVerticalScrollBar(vBar);
    return (vListener);
  }


  class HSBDelayListener extends BasicScrollPaneUI.HSBChangeListener {
    public void stateChanged(ChangeEvent e) {
      // Only the newest event is kept. Dragging the bar through three positions leaves just the
      // event from the last one.
      if (isConsumingEvents) {	// 吃事件模式中直接吃掉並紀錄事件
    	latestHorizontalEvent = e;
      }
      else {	// 否則照常捲動
        super.stateChanged(e);
      }
  	}
  }

  class VSBDelayListener extends BasicScrollPaneUI.VSBChangeListener {
    public void stateChanged(ChangeEvent e) {
      if (isConsumingEvents) {
        latestVerticalEvent = e;
      }
      else {
        super.stateChanged(e);
      }
    }
  }

  class MouseDelayListener extends MouseAdapter {
    public void mouseReleased(MouseEvent e) {      // 滑鼠放開時補送最後紀錄的事件
      // Saves and restores the mode so the replay reaches super.stateChanged without changing the
      // mode the user chose.
      boolean original = isConsumingEvents;
      isConsumingEvents = false;
      if (latestHorizontalEvent != null) {
        hListener.stateChanged(latestHorizontalEvent);
      }
      if (latestVerticalEvent != null) {
        vListener.stateChanged(latestVerticalEvent);
      }
      isConsumingEvents = original;
    }
  }

  /**
   * The arrow buttons also get mdListener, so releasing the mouse after an arrow click replays the
   * recorded events too.
   */
  class DelayScrollBarUI extends BasicScrollBarUI {
    // 箭頭鈕也加上mdListener
    protected JButton createIncreaseButton(int orientation) {
      BasicArrowButton b = new BasicArrowButton(orientation);
      b.addMouseListener(mdListener);
      return b;
    }
    protected JButton createDecreaseButton(int orientation) {
      BasicArrowButton b = new BasicArrowButton(orientation);
      b.addMouseListener(mdListener);
      return b;
    }
  }

  class DelayScrollBar extends JScrollBar {
    protected DelayScrollBarUI ui = new DelayScrollBarUI();

    public DelayScrollBar(int orient) {
      super(orient);
      setUI(new DelayScrollBarUI());
      addMouseListener(mdListener);
    }

    public void updateUI() {
      setUI(new DelayScrollBarUI());
    }

    /**
     * Asks a Scrollable view for its unit step using the current visible rectangle, and otherwise
     * falls back to the bar's own setting.
     */
    public int getUnitIncrement(int direction) {
      JViewport vp = scrollpane.getViewport();
      if ((vp != null) && (vp.getView() instanceof Scrollable)) {
        Scrollable view = (Scrollable)(vp.getView());
        Rectangle vr = vp.getViewRect();
        return view.getScrollableUnitIncrement(vr, getOrientation(), direction);
      }
      else {
        return super.getUnitIncrement(direction);
      }
    }
  

    public int getBlockIncrement(int direction) {
      JViewport vp = scrollpane.getViewport();
      if (vp == null) {
        return super.getBlockIncrement(direction);
      }

      if (vp.getView() instanceof Scrollable) {
        Scrollable view = (Scrollable)(vp.getView());
        Rectangle vr = vp.getViewRect();
        return view.getScrollableBlockIncrement(vr,getOrientation(),direction);
      }
      else if (getOrientation() == JScrollBar.VERTICAL) {
        // A view that is not Scrollable scrolls by one viewport extent, for example 300 pixels
        // vertically in a viewport 300 pixels high.
        return vp.getExtentSize().height;
      }
      else {
        return vp.getExtentSize().width;
      }
    }

  }
  protected MouseWheelListener createMouseWheelListener() {
	  return new DelayMouseWheelHandler();
	 }
  /**
   * Turns consuming off during the base handler so the wheel moves the view right away. The
   * finally block restores the previous mode even if the handler throws.
   */
  protected class DelayMouseWheelHandler extends MouseWheelHandler {  // 滾輪捲動時不吃事件
	    public void mouseWheelMoved(MouseWheelEvent e)
	    {
	      boolean original = isConsumingEvents;
	      isConsumingEvents = false;
	      try {
	        super.mouseWheelMoved(e);
	      } finally {
	    isConsumingEvents = original;
	      }
	    }
	  }

}
