package com.taltalix;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * This class replaces several handlers of the lookandfeel for the 
 * <code>iiitabpane</code>, very specifically in the areas where the
 * tab selection results in requesting/losing focus or updating the
 * contents.
 */
public class iiimetaltabbedpaneui extends MetalTabbedPaneUI {
    
	/**
	 * Returns the <code>TabbedPaneUI</code> instance for this component.
	 * 
	 * @param c the component whose UI delegate is the return value.
	 * @return The <code>TabbedPaneUI</code> implementation for this component.
	 */
    public static ComponentUI createUI(JComponent c) {
        // Each tab pane gets its own instance, because the handler classes below are inner classes
        // tied to this UI's state.
        return new iiimetaltabbedpaneui();
    }
    
	/**
	 * Creates a <code>TabbedPaneLayout</code> manager.
	 * 
	 * @return The <code>TabbedPaneLayout</code> manager.
	 */
    protected LayoutManager createLayoutManager() {
        return new iiimetaltabbedpaneui.TabbedPaneLayout();
    }
    
	/**
	 * Creates an <code>IIIFocusHandler</code> to manage focus.
	 * 
	 * @return The <code>IIIFocusHandler</code>.
	 */
    protected FocusListener createFocusListener() {
        return new IIIFocusHandler();
    }
    
	/**
	 * Creates an <code>iiimousehandler</code> to handle the mouse events.
	 * 
	 * @return The <code>iiimousehandler</code>.
	 */
    protected MouseListener createMouseListener() {
        return new iiimousehandler();
    }
    
    /**
     * This class prevents a mouse press from being handled again
     * while a previous mouse press is still being handled.
     */
    public class iiimousehandler extends MouseHandler {
        
        private boolean im_bIsHandlingEvent = false;
        
        public iiimousehandler() {
            super();
        }
        
        /**
         * Calls the inherited <code>mousePressed</code> unless a mouse press
         * is already being handled.
         */
        public void mousePressed(MouseEvent e) {
            // A press that arrives while the inherited handler is still running returns without
            // any effect.
            if(im_bIsHandlingEvent)
                return;
            im_bIsHandlingEvent = true;
            super.mousePressed(e);
            im_bIsHandlingEvent = false;
        }
    }
    

    /**
     * This class passes focus events to the inherited handler
     * only when a tab is selected.
     */
    public class IIIFocusHandler extends FocusHandler {
        
        public IIIFocusHandler() {
            super();
        }
        
        /**
         * Calls the inherited <code>focusGained</code> if a tab is selected.
         */
        public void focusGained(FocusEvent e) {
            // The cast assumes this UI is installed only on an iiitabpane. Any other source throws
            // ClassCastException.
            iiitabpane tabPane = (iiitabpane)e.getSource();
            // An index of -1 means no tab is selected. In that case the focus change is not passed
            // on.
            if (tabPane.getSelectedIndex() > -1) {
                super.focusGained(e);
            }
            
        }
        /**
         * Calls the inherited <code>focusLost</code> if a tab is selected.
         */
        public void focusLost(FocusEvent e) {
            iiitabpane tabPane = (iiitabpane)e.getSource();
            if (tabPane.getSelectedIndex() > -1) {
                super.focusLost(e);
            }
            
        }
    }
    
	/**
	 * Creates a <code>ChangeListener</code> to handle tab selection events.
	 * 
	 * @return The <code>ChangeListener</code> handle tab selection events.
	 */
    protected ChangeListener createChangeListener() {
        return new iiimetaltabbedpaneui.TabSelectionHandler();
    }
        
    /**
     * This class handles tab selection events without calling the inherited
     * selection handler.
     */
    public class TabSelectionHandler implements ChangeListener {
        
        public void stateChanged(ChangeEvent e) {
            // The inherited handler is deliberately not called. The visible component is updated
            // by the layout pass that revalidate triggers.
            iiitabpane tabPane = (iiitabpane)e.getSource();
            // when no tab is selected, clear the visible component
            if(tabPane.getSelectedIndex() < 0)
                setVisibleComponent(null);
            tabPane.revalidate();
            tabPane.repaint();
        }
    }
    
    /**
     * Mirrors the logic of the inherited layout, and additionally
     * requests focus for the newly visible component of the selected tab
     * when there was no visible component before and the tab pane
     * contains the focus owner.
     */
    public class TabbedPaneLayout extends MetalTabbedPaneUI.TabbedPaneLayout {
        
        public TabbedPaneLayout() {
            super();
        }
        
        /**
         * Lays out the tab pane and, when the selected component becomes
         * visible while the tab pane contains the focus owner, requests
         * focus for that component.
         */
        public void layoutContainer(Container parent) {
            boolean shouldChangeFocus = false;
            
            // This state is captured before super.layoutContainer runs, because that call replaces
            // the visible component.
            int selectedIndex = tabPane.getSelectedIndex();
            Component selectedComponent = (selectedIndex > -1) ?
                tabPane.getComponentAt(selectedIndex) : null;
            Component visibleComponent = getVisibleComponent();

            // Focus moves only when the pane goes from no visible component to a selected one.
            // Ordinary tab switches leave focus alone.
            if (selectedComponent != null && selectedComponent != visibleComponent && visibleComponent == null) {
                // A non-null result means focus is currently somewhere inside this tab pane.
                if (SwingUtilities.findFocusOwner(tabPane) != null) {
                    shouldChangeFocus = true;
                }
            }

            super.layoutContainer(parent);            
            if (shouldChangeFocus) {
                // The visible component is read again, because the inherited layout has just set
                // it.
                visibleComponent = getVisibleComponent();
                if (visibleComponent != null) {
                    // A component that cannot take focus itself is asked to pass it to its default
                    // focus child.
                    if (visibleComponent.isFocusTraversable()) {
                        visibleComponent.requestFocus();
                    }
                    else if(visibleComponent instanceof JComponent) {
                        ((JComponent)visibleComponent).requestDefaultFocus();
                    }
                }
            }
        }
    }
}
