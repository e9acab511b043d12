/*
 * Base Swing panel for the application's screens. On construction it picks the component
 * orientation. Each add overload applies that orientation to the child and may wrap a JButton's
 * model in an iiibuttonmodel. Title calls go to the enclosing iiiframe or iiidialog, and F1 to F12
 * macro keystrokes are bound on the root pane. Busy and default cursors are set on the event
 * dispatch thread through SetCursor. Cursor, record and iii events are sent through the inherited
 * listenerList. Most lifecycle hooks are empty for subclasses to override, and startPanel only
 * calls pack.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class iiipanel extends JPanel
{
	/**
	 * Checked before m_bUseHighlight in paintComponent, so rounded corners win when both are set;
	 * with either set, super.paintComponent is not called.
	 */
	private boolean m_bUseRoundedCorners =false;
	private boolean m_bUseHighlight= false;

    protected String m_sPanelName;
    private Component sourceComponent = null;
    /**
     * Returned by getInsets in place of the border's insets, so layout sees zero insets until
     * setInsets is called; the same object is stored and handed out, so changing it changes this
     * panel's insets.
     */
    private Insets m_insets = new Insets(0, 0, 0, 0);
    /**
     * Handed out as-is by getSierraTitleButtons, so callers share and can change this list.
     */
    protected List<SierraTitleButtons> m_sierraTitleButtons = new ArrayList<SierraTitleButtons>();
    private String      m_contentTitle;

// Construction
// ==================================================
    /**
     * Creates a new base panel.
     */
    public iiipanel(LayoutManager layout, boolean double_buffered)
    {
        // A left-to-right default is copied as it is; any other default is forced to
        // RIGHT_TO_LEFT.
        super(layout, double_buffered);
        if (computil.getDefaultComponentOrientation().isLeftToRight())
        {
            setComponentOrientation(computil.getDefaultComponentOrientation());
        }
        else
        {
            setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }
    }

    public iiipanel(LayoutManager layout)
    {
        // Double buffering is on unless the caller says otherwise.
        this(layout, true);
    }
    public iiipanel(boolean double_buffered)
    {
        this(new FlowLayout(), double_buffered);
    }
    public iiipanel()
    {
        // Defaults to FlowLayout with double buffering, through the constructor chain.
        this(new FlowLayout());
    }

    /**
     *  Implemented by subclasses to do any initialization needed after the
     *  dialog is laid out but before it is visible.
     */
    public void pack()
    {
    }

    public List<SierraTitleButtons> getSierraTitleButtons()
    {
        return m_sierraTitleButtons;
    }

    /**
     * This static method loops through all the components in the specified
     * container and enables or disables them, depending on the value of
     * the 'enabled' argument.
     * @param c The container of components to loop through.
     * @param enabled The 'enabled' state to use when enabling or disabling the components.
     */
    public static void setEnabledContainer(Container c, boolean enabled)
    {
      // Only the children are enabled or disabled, never c itself; recursion reaches every nested
      // level because Swing components are Containers, and an empty container does nothing.
      Component[] components = c.getComponents();
      for (int i = 0; i < components.length; i++)
      {
           components[i].setEnabled(enabled);
           if (components[i] instanceof Container) setEnabledContainer((Container)components[i], enabled);
      }
    }
    /*
     * This static method refreshes the current application frame.
     */
    public static void refreshMainFrame()
    {
    	// Nothing happens when no main panel exists; otherwise the panel is revalidated and
    	// repainted first, then its frame if it has one.
    	if (AppContext.getAppContext().getMainPanel() != null) {
    		milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
    		mainPanel.invalidate();
    		mainPanel.validate();
    		mainPanel.repaint();
    		if (mainPanel.m_Frame != null) {
    			mainPanel.m_Frame.invalidate();
    			mainPanel.m_Frame.validate();
    			mainPanel.m_Frame.repaint();
    		}
    	}
    }

    public static void registerMacrosForModifier(int nModifier,
	                                             JComponent comp,
	                                             ActionListener listener)
    {
        // Returns quietly when the component is not yet inside a root pane, for example before it
        // is added to a window.
        JRootPane rootPane = SwingUtilities.getRootPane(comp);
        if(rootPane==null) return;
        // Walks F1 to F12 and binds only keys the macromodel reports for this modifier; the
        // keystroke uses onKeyRelease true, so the action fires on release, with optKey.toString()
        // as its action command.
        for(int nKey=KeyEvent.VK_F1;nKey<=KeyEvent.VK_F12;nKey++)
        {
            if(macromodel.isKeyImplemented(nModifier, nKey))
            {
                OptionKey optKey = macromodel.getOptionKey(nModifier, nKey);
                rootPane.
                    registerKeyboardAction(listener, optKey.toString(),
                    KeyStroke.getKeyStroke(nKey, nModifier, true),
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        }
    }
    public static void registerMacroKeys(JComponent comp, ActionListener listener)
    {
        // Four separate modifier sets are bound: none, Alt, Ctrl and Shift; combinations such as
        // Ctrl+Shift are not.
        if(comp==null || listener==null) return;
        registerMacrosForModifier(0, comp, listener);
        registerMacrosForModifier(InputEvent.ALT_MASK, comp, listener);
        registerMacrosForModifier(InputEvent.CTRL_MASK, comp, listener);
        registerMacrosForModifier(InputEvent.SHIFT_MASK, comp, listener);
    }
    public static void unregisterMacrosForModifier(int nModifier,
	                                               JComponent comp)
    {
        JRootPane rootPane = SwingUtilities.getRootPane(comp);
        if(rootPane==null) return;
        // Removes the same release keystrokes that registration binds, but only for keys the
        // macromodel currently reports as implemented.
        for(int nKey=KeyEvent.VK_F1;nKey<=KeyEvent.VK_F12;nKey++)
            if(macromodel.isKeyImplemented(nModifier, nKey))
                rootPane.unregisterKeyboardAction(
                    KeyStroke.getKeyStroke(nKey, nModifier, true));
    }
    public static void unregisterMacroKeys(JComponent comp)
    {
        // Unbinds the same four modifier sets that registerMacroKeys binds.
        if(comp==null) return;
        unregisterMacrosForModifier(0, comp);
        unregisterMacrosForModifier(InputEvent.ALT_MASK, comp);
        unregisterMacrosForModifier(InputEvent.CTRL_MASK, comp);
        unregisterMacrosForModifier(InputEvent.SHIFT_MASK, comp);
    }
    public void registerMacroKeys()
    {
        // Binds this panel's root pane to the default macro model's listener.
        macromodel model = macromodel.getDefault();
        registerMacroKeys(this, model.getMacroListener());
    }
    public void unregisterMacroKeys()
    {
        unregisterMacroKeys(this);
    }
    public void startPanel()
    {
        // Runs the pack hook, which is empty unless a subclass overrides it.
        pack();
    }
    /**
     * Overrideable for printing current panel
     */
    public boolean print()
    {
        return false;
    }
    /**
     * Overrideable for bringing the panel's view to its starting state when its mode is entered
     */
    public void initializeView()
    {
    }

    /**
     * Overrideable for adding actions to action manager
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
    }
    /**
     * Overrideable for removing actions from action manager
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
    }
    public void setAuthorization()
    {
    }
    public boolean updateStatusBar()
    {
        return updateStatusBar(false, true);
    }
    public boolean updateStatusBar(boolean bForce)
    {
        return updateStatusBar(bForce, true);
    }
    public boolean updateStatusBar(boolean bForce, boolean bClear)
    {
        // A panel that is not showing leaves the status bar alone and reports false, unless bForce
        // is set.
        if (!bForce && !isShowing())
        {
            return false;
        }
        // The status bar is reset to its default before any clearing.
        statusbar.getStatusBar(this).ensureStatusBarIsDefault();
        if (bClear)
        {
            statusbar.getStatusBar(this).clearAll();
        }
        return true;
    }
    public boolean exit()
    {
        return true;
    }

    /**
     * Adds a component to a panel.  This overrides the standard
     * implementation that adds the component without checking for
     * timer or orientation.
     */
    public Component add(Component c, boolean bUseTimer)
    {
        // Index -1 appends at the end, as in Container.add.
        add(c, null, -1, bUseTimer);
        return c;
    }

    public Component add(Component c, int i, boolean bUseTimer)
    {
        add(c, null, i, bUseTimer);
        return c;
    }

    public void add(Component c, Object o, boolean bUseTimer)
    {
        add(c, o, -1, bUseTimer);
    }

    public void add(Component c, Object o, int i, boolean bUseTimer)
    {
        // Buttons get their model wrapped in an iiibuttonmodel when requested
        try
        {
            // Only the bUseTimer family makes wrapping optional; the overloads without it always
            // wrap. Each add wraps the button's current model, so adding the same button again
            // nests another wrapper.
            if (bUseTimer && c instanceof JButton)
            {
                ((JButton) c).setModel(new iiibuttonmodel(((JButton) c).getModel()));
            }
        }
        catch (ClassCastException cce)
        {
        }
        // Orientation is applied only after the component is inside this container.
        super.add(c, o, i);
        computil.applyComponentOrientation(this,c);
    }
    /**
     * Adds a component to a panel.  This overrides the standard
     * implementation that adds the component without checking for
     * timer or orientation.
     */
    public Component add(Component c)
    {
        // Routes the standard add through the three-argument overload so JButtons get a wrapped
        // model and orientation is applied.
        add(c, null, -1);
        return c;
    }

    public Component add(Component c, int i)
    {
        add(c, null, i);
        return c;
    }

    public void add(Component c, Object o)
    {
        add(c, o, -1);
    }

    public void add(Component c, Object o, int i)
    {
        // Buttons always get their model wrapped in an iiibuttonmodel
        try
        {
            // Unlike the bUseTimer family, every JButton is wrapped here.
            if (c instanceof JButton)
            {
                ((JButton) c).setModel(new iiibuttonmodel(((JButton) c).getModel()));
            }
        }
        catch (ClassCastException cce)
        {
        }
        super.add(c, o, i);
        computil.applyComponentOrientation(this,c);
    }
    /**
     * Adds a component to a panel.  This overrides the standard
     * implementation that adds the component without checking for
     * timer or orientation.
     */
    public Component add(String str, Component c)
    {
        try
        {
            if (c instanceof JButton)
            {
                ((JButton) c).setModel(new iiibuttonmodel(((JButton) c).getModel()));
            }

        }
        catch (ClassCastException cce)
        {
        }
        // The string is passed to the layout as the component's constraint name.
        super.add(str, c);
        computil.applyComponentOrientation(this,c);
        return c;
    }

    /**
     * Returns the top level ancestor frame
     */
    public Frame getTopLevelFrame()
    {
        // getTopLevelAncestor gives the Window, so a panel inside a dialog or not yet in any
        // window falls through to the log and fallback.
        Container c = getTopLevelAncestor();

        if (c != null && c instanceof Frame)
        {
            return (Frame)c;
        }
        // The log message is skipped while a test script is running.
        if (!testscript.isRunning())
            iiilog.sysprint("getTopLevelFrame(): Could not find a valid Frame for " + getClass(), false);
        // JOptionPane.getFrameForComponent returns an ancestor Frame, or the shared root frame
        // when none exists.
        return JOptionPane.getFrameForComponent(this); 
        
    } // getTopLevelFrame()

    /**
     * Returns the top level ancestor dialog
     */
    public Dialog getTopLevelDialog()
    {
        // Starts from the parent and returns the nearest enclosing Dialog, or null when the panel
        // is not inside one.
        for (Container c = getParent(); c != null; c = c.getParent())
        {
            if (c instanceof Dialog)
            {
                return (Dialog) c;
            }
        }
        return null;
    } // getTopLevelDialog()

    private void handleSetCursor(SetCursor sc)
    {
        // On the event dispatch thread the cursor changes at once and in order with the caller;
        // from other threads it is queued.
        if (SwingUtilities.isEventDispatchThread())
        {
            sc.run();
        }
        else
        {
            SwingUtilities.invokeLater(sc);
        }
    } // handleSetCursor()

    /**
     *  Sets a busy cursor for this panel and all children
     */
    public void busyCursor()
    {
        // A wait cursor also raises the block flag on the enclosing dialog or frame; see
        // SetCursor.run.
        SetCursor sc = new SetCursor(new Cursor(Cursor.WAIT_CURSOR), this);
        handleSetCursor(sc);
    } // busyCursor()

    /**
     * Sets the default cursor for this panel and all children
     */
    public void unbusyCursor()
    {
        // Any cursor other than a wait cursor lowers the block flag before it is applied.
        SetCursor sc = new SetCursor(new Cursor(Cursor.DEFAULT_CURSOR), this);
        handleSetCursor(sc);
    } // unbusyCursor()

    /**
     * Carries the cursor and its panel so the change can run now or later on the event dispatch
     * thread.
     */
    private class SetCursor implements Runnable
    {
        iiipanel im_Parent;
        Cursor im_Cursor;
        public SetCursor(Cursor c, iiipanel parent)
        {
            im_Cursor = c;
            im_Parent = parent;
        }

        public void run()
        {
            boolean bBlockAfter = false;
            // A null cursor makes the whole run a no-op.
            if (im_Cursor == null)
            {
                return;
            }
            if (im_Cursor.getType() == Cursor.WAIT_CURSOR)
            {
                bBlockAfter = true;
            }

            // The enclosing iiidialog is preferred, then the iiiframe, and only when neither
            // exists is the panel's own cursor set.
            iiidialog dg = iiidialog.getIiipanelParent(im_Parent);
            if (dg != null)
            {
                // The order matters: a wait cursor is set first and the block flag is raised
                // afterwards, while any other cursor lowers the flag before it is set.
                if (!bBlockAfter)
                {
                    dg.setBlockCursor(false);
                }
                dg.setCursor(im_Cursor);
                if (bBlockAfter)
                {
                    dg.setBlockCursor(true);
                }
            }
            else
            {
                iiiframe fr = iiiframe.getIiipanelParent(im_Parent);
                if (fr != null)
                {
                    if (!bBlockAfter)
                    {
                        fr.setBlockCursor(false);
                    }
                    fr.setCursor(im_Cursor);
                    if (bBlockAfter)
                    {
                        fr.setBlockCursor(true);
                    }
                }
                else
                {
                    // Without an enclosing iiidialog or iiiframe only this panel's cursor changes,
                    // and no block flag is touched.
                    iiipanel.this.setCursor(im_Cursor);
                }
            }
        }
    } // class SetCursor

    /**
     * Defined here so that panels don't have to override updateTitle
     * if they have no title to update.
     */
    public void updateTitle()
    {
    }

    /**
     * Sets the sourceComponent
     */
    public void setSourceComponent(Component Source)
    {
        sourceComponent = Source;
    }

    /**
     * Gets the sourceComponent
     */
    public Component getSourceComponent()
    {
        return sourceComponent;
    }
    public String getPanelName()
    {
        return m_sPanelName;
    }
    public void setPanelName(String sName)
    {
        m_sPanelName = sName;
    }

    public iiipanel getMainPanel()
    {
        return AppContext.getAppContext().getMainPanel();
    }

    /**
    * Sets the window title for the panel.
    */
    public void setTitle(String sTitle, String sTitle1, String sTitle2) {
        // This does nothing when the panel is not yet in a window or the window is neither an
        // iiiframe nor an iiidialog.
        Container c = getTopLevelAncestor();
        if (c != null)
        {
            if (c instanceof iiiframe)
            {
                ((iiiframe) c).setTitle(sTitle, sTitle1, sTitle2);
            }
            if (c instanceof iiidialog)
            {
                ((iiidialog) c).setTitle(sTitle, sTitle1, sTitle2);
            }
        }
    }

    public void setTitle(String sTitle, String sTitle1)
    {
        Container c = getTopLevelAncestor();
        if (c != null)
        {
            if (c instanceof iiiframe)
            {
                ((iiiframe) c).setTitle(sTitle, sTitle1);
            }
            if (c instanceof iiidialog)
            {
                ((iiidialog) c).setTitle(sTitle, sTitle1);
            }
        }
    }
    public void setTitle(String sTitle)
    {
        Container c = getTopLevelAncestor();
        if (c != null)
        {
            if (c instanceof iiiframe)
            {
                ((iiiframe) c).setTitle(sTitle);
            }
            if (c instanceof iiidialog)
            {
                ((iiidialog) c).setTitle(sTitle);
            }
        }
    }

    public String getTabTitle()
    {
        // The tab title is the enclosing window's title, or an empty string when the window is
        // neither an iiiframe nor an iiidialog or there is no window.
        Container c = getTopLevelAncestor();
        if (c != null)
        {
            if (c instanceof iiiframe)
            {
                return ((iiiframe) c).getTitle();
            }
            if (c instanceof iiidialog)
            {
                return ((iiidialog) c).getTitle();
            }
        }
        return "";
    }
    
    /*
     * Set a more details title of the content in the iiipanel.     
     * e.g. a search criteia word
     */
    public void setContentTitle(String title)
    {
        m_contentTitle = title;
    }
    
    /*
     * get more details title of the content in the iiipanel.
     */
    public String getContentTitle()
    {
        // With no content title the window title is used; for example after setContentTitle("abc")
        // this returns "abc", and setContentTitle(null) restores the fallback.
        if(m_contentTitle != null)
        {
            return m_contentTitle;
        }
        return getTabTitle();
    }
    
    public void setTitle1(String sTitle1)
    {
        Container c = getTopLevelAncestor();
        if (c != null)
        {
            if (c instanceof iiiframe)
            {
                ((iiiframe) c).setTitle1(sTitle1);
            }
            if (c instanceof iiidialog)
            {
                ((iiidialog) c).setTitle1(sTitle1);
            }
        }
    }

    public void setTitle2(String sTitle2)
    {
        Container c = getTopLevelAncestor();
        if (c != null)
        {
            if (c instanceof iiiframe)
            {
                ((iiiframe) c).setTitle2(sTitle2);
            }
            if (c instanceof iiidialog)
            {
                ((iiidialog) c).setTitle2(sTitle2);
            }
        }
    }

    public void setTitle3(String sTitle3)
    {
        Container c = getTopLevelAncestor();
        if (c != null)
        {
            if (c instanceof iiiframe)
            {
                ((iiiframe) c).setTitle3(sTitle3);
            }
            if (c instanceof iiidialog)
            {
                ((iiidialog) c).setTitle3(sTitle3);
            }
        }
    }

    /**
     * Get the default focus component of this panel.  If the return value
     * is null, the default tab traversal focus policy still applies.
     */
    public Component getDefaultFocusComponent()
    {
        return null;
    }


    /**
     * Removes all components, listeners etc.  This should be used to help
     * with garbage collection.
     */
    public void prepareForGc()
    {
        // Children are removed first, then listeners, then keyboard bindings, including any macro
        // keys bound on this component.
        removeAll();
        removeAllListeners();
        resetKeyboardActions();
    }
    /**
     * Removes all listeners contained in listenerList
     */
    public void removeAllListeners()
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            // The array holds alternating entries, a listener type at i and its listener at i+1;
            // each pair is removed from the live list while the loop keeps reading the array
            // fetched above.
            if (listeners[i] != null && listeners[i + 1] != null)
            {
                listenerList.remove((Class) listeners[i], (EventListener) listeners[i + 1]);
            }
        }
    }

    public void addCursorListener(cursorlistener l)
    {
        // Stored under the cursorlistener key so fireCursorEvent can pick these out of the shared
        // listenerList.
        listenerList.add(cursorlistener.class, l);
    }
    public void removeCursorListener(cursorlistener l)
    {
        listenerList.remove(cursorlistener.class, l);
    }
    public void fireCursorEvent(cursorevent e)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            // The identity check matches only entries registered under exactly this key; walking
            // backwards notifies the most recently added listener first.
            if (listeners[i] == cursorlistener.class)
            {
                ((cursorlistener) listeners[i + 1]).cursorEvent(e);
            }
        }
    }
    public void addRecordListener(recordlistener l)
    {
        listenerList.add(recordlistener.class, l);
    }

    public void removeRecordListener(recordlistener l)
    {
        listenerList.remove(recordlistener.class, l);
    }
    public void fireRecordEvent(recordevent e)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            // Same pair walk as fireCursorEvent, but keyed on recordlistener.
            if (listeners[i] == recordlistener.class)
            {
                ((recordlistener) listeners[i + 1]).recordAction(e);
            }
        }
    }

    /**
     * iii Event listener support
     */
    public void addIIIEventListener(iiieventlistener l)
    {
        listenerList.add(iiieventlistener.class, l);
    }
    public void removeIIIEventListener(iiieventlistener l)
    {
        listenerList.remove(iiieventlistener.class, l);
    }

    public void fireIIIEvent(int id, Object data, AWTEvent e)
    {
        // Wraps the arguments in an iiievent whose source is this panel.
        fireIIIEvent(new iiievent(this, id, data, e));
    }

    public void fireIIIEvent(int id, Object data)
    {
        // Called with no AWT event, and in the overload below with no data, so listeners can get
        // nulls.
        fireIIIEvent(id, data, null);
    }

    public void fireIIIEvent(int id)
    {
        fireIIIEvent(id, null, null);
    }

    public void fireIIIEvent(iiievent e)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            // Only iiieventlistener entries are notified, newest first.
            if (listeners[i] == iiieventlistener.class)
            {
                iiieventlistener l = (iiieventlistener) (listeners[i + 1]);
                l.processiiievent(e);
            }
        }
    } // fireiiievent(iiievent)
    
    @Override
    protected void paintComponent(Graphics g)
    {
        // Rounded mode fills only the rounded rectangle in the background color; the corners
        // outside the arc are not painted here.
        if(m_bUseRoundedCorners)
        {
            int height = getHeight();
            int width = getWidth();
            
            int arc = SierraGUIUtils.BUTTON_PANEL_CORNER_ARC;
            // Drawing uses a copy of the Graphics, so the antialiasing hint and color do not leak
            // to later painting; the copy is disposed.
            Graphics2D g2 = (Graphics2D) g.create();
            
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    
            g2.setColor(getBackground());
    
            g2.fillRoundRect(0, 0, width, height, arc, arc);
            g2.dispose();
        }
        else if(m_bUseHighlight)
        {
            // Highlight mode fills the background, draws a left strip
            // TABBED_PANEL_BUTTON_HIGHLIGHT_WIDTH wide, then draws top, right and bottom border
            // lines that start after the strip; no left border line is drawn.
            int height = getHeight();
            int width = getWidth();
            Graphics2D g2 = (Graphics2D) g.create();
            
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            g2.setColor(getBackground());
            g2.fillRect(0, 0, width, height);
            
            g2.setColor(SierraColor.TABBED_PANEL_BUTTON_PRESSED_HIGHLIGHT_COLOR);
            g2.fillRect(0, 0, SierraGUIUtils.TABBED_PANEL_BUTTON_HIGHLIGHT_WIDTH, height);
            
            g2.setColor(SierraColor.TABBED_PANEL_BUTTON_BORDER_COLOR);
            g2.drawLine(SierraGUIUtils.TABBED_PANEL_BUTTON_HIGHLIGHT_WIDTH,  0, width, 0);
            g2.drawLine(width - 1, 0, width - 1, height);
            g2.drawLine(SierraGUIUtils.TABBED_PANEL_BUTTON_HIGHLIGHT_WIDTH,  height - 1, width, height - 1);
            g2.dispose();
        }
        else
        {
            super.paintComponent(g);
        }
    }
    
    public void setUseRoundedCorners(boolean useRoundedCorners)
    {
        // Neither setter repaints, so the change shows at the next repaint.
        m_bUseRoundedCorners = useRoundedCorners;
    }
    
    public void setUseHightLightEffect(boolean userHightligh)
    {
        m_bUseHighlight = userHightligh;
    }
    
    @Override
    public Insets getInsets()
    {
        return m_insets;
    }
    
    public void setInsets(Insets insets)
    {
        m_insets = insets;
    }
    
    public void setToolTipTextAt(String toolTipText)
    {
        // Sets one tooltip for the whole panel, since no index is taken.
        super.setToolTipText(toolTipText);
    }


	/**
	 * Viewport that shows a BasicTable and keeps its background at SierraColor.BACKGROUND_COLOR.
	 */
	public static class SierraColorViewport extends JViewport
    {
        public SierraColorViewport(BasicTable bt)
        {
            setView(bt);
        }
        
        public void setBackground(Color bg)
        {
            // Whatever color is passed, including null, is replaced, so callers cannot change this
            // viewport's background.
            bg = SierraColor.BACKGROUND_COLOR;
            super.setBackground(bg);
        }
    }
}
