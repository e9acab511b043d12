package com.taltalix;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Encapsulate MILLENNIUM's support of the Look and Feels.<p>
 * The look and feel is set through the look and feel option.<p>
 * Valid values are Metal, Mac, and Windows.<p>
 * When Metal is set, the options are read to establish the
 * default Metal colors and fonts.
 *
 *
 */
public class lookandfeelsupport {
    public static final String METAL_LOOKANDFEEL_CLASSNAME = "MetalLookAndFeel";
    public static final String WINDOWS_LOOKANDFEEL_CLASSNAME = "WindowsLookAndFeel";
    public static final String MOTIF_LOOKANDFEEL_CLASSNAME = "MotifLookAndFeel";
    public static final String MAC_LOOKANDFEEL_CLASSNAME = "AquaLookAndFeel";

    public static final String METAL_LAF  = "Metal";
    public static final String WINDOWS_LAF  = "Windows";
    public static final String MOTIF_LAF = "Motif";
    public static final String MAC_LAF = "Mac";

    private static lookandfeelsupport m_Support = null;
    private LookAndFeel m_MetalLookAndFeel;
    private LookAndFeel m_WindowsLookAndFeel;

    protected EventListenerList listenerList = new EventListenerList();
    protected transient ChangeEvent changeEvent;

    /**
     * The ChangeListener class is loaded on first use. It is the type key for add, remove and
     * fire. Matching in fireStateChanged is by identity, so all three must use this same object.
     */
    static Class changeListenerClass;

    private lookandfeelsupport() {
    }

    /**
     * Sets the look and feel from the given options and updates the open windows to it.
     */
    public void setLookAndFeelByOptions(loginOptions options) {
        setLookAndFeelByOptions(options, true);
    }

    /**
     * Sets the look and feel from the given options; with bUpdateWindows the open windows
     * are redrawn in it.
     */
    public void setLookAndFeelByOptions(loginOptions options, boolean bUpdateWindows) {
        // The comparison is case sensitive. "Motif" and any unrecognised value fall through to
        // Metal with the default iiitheme options. A null option value would throw here.
        String optval = options.getValue(OptionKey.LOOK_AND_FEEL);
        String lafClassName;
        if (optval.equals(METAL_LAF)) {
            // The theme is set before setLookAndFeel installs Metal, so the new Metal defaults are
            // built from it.
            MetalLookAndFeel.setCurrentTheme(new setabletheme(options));
            lafClassName = METAL_LOOKANDFEEL_CLASSNAME;
        } else if (optval.equals(WINDOWS_LAF)) {
            lafClassName = WINDOWS_LOOKANDFEEL_CLASSNAME;
        }
        else if(optval.equals(MAC_LAF)){
            lafClassName = MAC_LOOKANDFEEL_CLASSNAME;
        }
        else {
            MetalLookAndFeel.setCurrentTheme(new setabletheme((new iiitheme()).getOptions()));
            lafClassName = METAL_LOOKANDFEEL_CLASSNAME;
        }

        // Short class names are passed here. getLookAndFeel maps them to the installed, fully
        // qualified names.
        setLookAndFeel(lafClassName);

        if (bUpdateWindows) {
            java.awt.Window[] windows = java.awt.Window.getWindows();
            for (int i = 0; i < windows.length; i++)
                javax.swing.SwingUtilities.updateComponentTreeUI(windows[i]);
        }
    }

    /**
     * Return the only instance of this support object.
     */
    public static lookandfeelsupport getInstance() {
        if (m_Support == null)
            m_Support = new lookandfeelsupport();
        return m_Support;
    }

    /**
     * Sets the look and feel to the specified class
     */
    public synchronized void setLookAndFeel(String className) {
        try {
            // If no installed look and feel matches, this returns the cross-platform class name.
            // That name contains neither "Windows" nor "Aqua", so it takes the Metal branch.
            String LAFClassName = getLookAndFeel(className);
            if (LAFClassName.indexOf("Windows") > -1) {
                if (m_WindowsLookAndFeel == null) {
                    // One instance is built and reused by every later switch to Windows.
                    m_WindowsLookAndFeel = new WindowsLookAndFeel();
                }
                // Under Windows, text areas get the text field font. UIManager.put writes to the
                // user-defaults layer, which outranks every look and feel's own defaults. It stays
                // in force after later switches until it is overwritten.
                Font f = new FontUIResource(m_WindowsLookAndFeel.getDefaults().getFont("TextField.font"));
                UIManager.put("TextArea.font",f);
                UIManager.setLookAndFeel(m_WindowsLookAndFeel);
            }
            else if(LAFClassName.indexOf("Aqua") > -1){
                // Aqua is installed by class name, with no cached instance and no font or color
                // changes.
                UIManager.setLookAndFeel(LAFClassName);
            }
            else {
                if (m_MetalLookAndFeel == null) {
                    m_MetalLookAndFeel = new MetalLookAndFeel();
                }
                /*We change the RadioButton and CheckBox foreground color & font*/
                //set checkbox and radiobutton
                Color c = new ColorUIResource(m_MetalLookAndFeel.getDefaults().getColor("Label.foreground"));
                // The colors are wrapped as UIResource, so a component's updateUI can replace them
                // on a later look-and-feel change.
                UIManager.put("RadioButton.foreground", c);
                UIManager.put("CheckBox.foreground", c);

                //set all fonts to same as Labels
                Font f = new FontUIResource(m_MetalLookAndFeel.getDefaults().getFont("Label.font"));
                // Every key in setLAFFonts receives Metal's Label font, including TextArea.font,
                // which replaces the value the Windows branch may have set.
                setLAFFonts(f);
                UIManager.setLookAndFeel(m_MetalLookAndFeel);
            }
            /*Call method here to return the strings from the milstring class for the different
            components - then use put statements to set the text in the components*/
            augmentDefaults(UIManager.getDefaults());
            // Listeners are notified only when the whole switch succeeds. Any exception skips
            // notification.
            fireStateChanged();
        }
        catch (Exception e) {
            // The failure is only printed. Values already put before the exception remain in
            // effect.
            System.err.println("setLookAndFeel() failed: "+e);
        }
    }

    /**
     * Set all of the fonts of all of the installed look and feels.
     *
     */
    private void setLAFFonts(Font f) {
        //set all fonts to same as Labels
        UIManager.put("JDialog.font",f);
        UIManager.put("Dialog.font", f);
        UIManager.put("JFrame.font", f);
        UIManager.put("Frame.font", f);
        UIManager.put("Window.font", f);
        UIManager.put("Table.font", f);
        UIManager.put("milmsgbox.font", f);
        UIManager.put("JList.font", f);
        UIManager.put("JComponent.font", f);
        UIManager.put("JTextComponent.font", f);
        UIManager.put("JOptionPane.font", f);
        UIManager.put("CheckBox.font", f);
        UIManager.put("PopupMenu.font", f);
        UIManager.put("TextPane.font", f);
        UIManager.put("MenuItem.font", f);
        UIManager.put("ComboBox.font", f);
        UIManager.put("Button.font",f);
        UIManager.put("Tree.font", f);
        UIManager.put("ScrollPane.font", f);
        UIManager.put("TabbedPane.font", f);
        UIManager.put("EditorPane.font", f);
        UIManager.put("TitledBorder.font", f);
        UIManager.put("Menu.font", f);
        UIManager.put("CheckBoxMenuItem.font", f);
        UIManager.put("TextArea.font", f);
        UIManager.put("OptionPane.font", f);
        UIManager.put("MenuBar.font", f);
        UIManager.put("ToolBar.font", f);
        UIManager.put("ToolBar.font", f);
        UIManager.put("ToggleButton.font", f);
        UIManager.put("ToolTip.font", f);
        UIManager.put("ProgressBar.font", f);
        UIManager.put("TableHeader.font", f);
        UIManager.put("Panel.font", f);
        UIManager.put("List.font", f);
        UIManager.put("ColorChooser.font", f);
        UIManager.put("PasswordField.font", f);
        UIManager.put("TextField.font", f);
        UIManager.put("Table.font", f);
        UIManager.put("Label.font", f);
        UIManager.put("Viewport.font", f);
        UIManager.put("RadioButtonMenuItem.font", f);
    }


    /**
     * Translate a LookAndFeel className in our options format
     * to actual class name.
     * Comparison is case sensitive.
     */
    public String getLookAndFeel(String className) {
        //With different look and feels installed, find appropriate installed look
        //and feel that matches property to display screens in the correct look & feel.
        //If the look and feel is not found then use default cross-platform.
        UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
        String installedLAFClassName;
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                // Only the unqualified class name is compared, case sensitively. The first
                // installed entry that matches wins.
                installedLAFClassName = getClassname(info[i].getClassName());
                if (installedLAFClassName != null
                        && installedLAFClassName.equals(className)) {
                    return info[i].getClassName();
                }
            }
        }
        System.out.print("-------Look and feel could not be determined...");
        System.out.println("using default cross platform look and feel");
        return UIManager.getCrossPlatformLookAndFeelClassName();
    }

    /**
     * Returns the class name w/o any package information.
     */
    private String getClassname(String className) {
        String s = null;
        if (className != null) {
            int index = className.lastIndexOf('.');
            // A name without a package yields null, so that installed entry can never match.
            if (index != -1)
                s = className.substring(index+1);
        }
        return s;
    }

    /*
      Set the UIDefaults the String values for the JColorChooser, OptionPane,
    */
    private static final void augmentDefaults(UIDefaults table) {
        // This runs after every switch, so the localized Swing strings follow milstring whichever
        // look and feel is active.
        milstring m = milstring.getInstance();
        /*JColorChooser - set text values for preview and the dialog buttons*/
        //for most of the ColorChooser dialog, just use the button text.
        table.put("ColorChooser.previewText", m.getString("Preview"));
        table.put("ColorChooser.okText", m.getString("&OK"));
        table.put("ColorChooser.cancelText", m.getString("&Cancel"));
        table.put("ColorChooser.resetText", m.getString("Reset"));
        table.put("ColorChooser.sampleText", m.getString("Sample Text  Sample Text"));
        table.put("ColorChooser.swatchesNameText", m.getString("Swatches"));
        table.put("ColorChooser.swatchesRecentText", m.getString("Recent:"));
        table.put("ColorChooser.hsbNameText", m.getString("HSB"));

        // The brightness and blue keys both look up "B", so they always share one translation.
        table.put("ColorChooser.hsbHueText", m.getString("H"));
        table.put("ColorChooser.hsbSaturationText", m.getString("S"));
        table.put("ColorChooser.hsbBrightnessText", m.getString("B"));
        table.put("ColorChooser.hsbRedText", m.getString("R"));
        table.put("ColorChooser.hsbGreenText", m.getString("G"));
        table.put("ColorChooser.hsbBlueText", m.getString("B"));
        table.put("ColorChooser.rgbNameText", m.getString("RGB"));
        table.put("ColorChooser.rgbBlueText", m.getString("&Blue"));

        /*OptionPane */
        table.put("OptionPane.yesButtonText", m.getString("&Yes"));
        table.put("OptionPane.noButtonText", m.getString("&No"));
        table.put("OptionPane.okButtonText", m.getString("&OK"));
        table.put("OptionPane.cancelButtonText", m.getString("&Cancel"));

        /*JColorChooser*/
        table.put("ColorChooser.rgbBlueMnemonic",
                  new Integer(m.getMnemonic("&Blue")));

        /*OptionPane*/
        table.put("OptionPane.yesButtonMnemonic",
                  new Integer(m.getMnemonic("&Yes")).toString());
        table.put("OptionPane.noButtonMnemonic",
                  new Integer(m.getMnemonic("&No")).toString());
        table.put("OptionPane.okButtonMnemonic",
                  new Integer(m.getMnemonic("&OK")).toString());
        table.put("OptionPane.cancelButtonMnemonic",
                  new Integer(m.getMnemonic("&Cancel")).toString());
    }

    /**
     * Checks if the Mac system look and feel is installed.
     * return true if the Mac system look and feel is in effect, false otherwise.
     */
    public static boolean isMacSystemLAFInstalled() {
        boolean result = false;
        // This inspects the active look and feel, not the installed list. It is true only while a
        // class whose name contains "AquaLookAndFeel" is in use.
        LookAndFeel laf = UIManager.getLookAndFeel();
        if (laf != null) {
            String classname = laf.getClass().getName();
            result = classname.indexOf(
                    lookandfeelsupport.MAC_LOOKANDFEEL_CLASSNAME)>-1;
        }
        return result;
    }

    /**
     * Add a ChangeListener to the support.
     */
    public static void addChangeListener(ChangeListener l) {
        // The listener is registered on the shared instance, so a listener added before initialize
        // still hears every later switch.
        lookandfeelsupport.getInstance().listenerList.add(
                changeListenerClass == null ?
                (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) :
                changeListenerClass, l);
    }

    /**
     * Remove a ChangeListener from the support.
     */
    public static void removeChangeListener(ChangeListener l) {
        lookandfeelsupport.getInstance().listenerList.remove(
                changeListenerClass == null ?
                (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) :
                changeListenerClass, l);
    }

    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.  The event instance
     * is lazily created.
     * @see EventListenerList
     */
    protected void fireStateChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i -= 2) {
            // The list alternates class and listener, so each step moves back by 2. Listeners
            // added later are notified first.
            if (listeners[i]==
                    (changeListenerClass == null ?
                     (changeListenerClass = loadClass("javax.swing.event.ChangeListener")) :
                     changeListenerClass) ) {
                // A single ChangeEvent is created once and reused for every listener and every
                // later firing.
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }

    }
    static Class loadClass(String className) {
	try {
	    return (Class.forName(className));
	} catch (ClassNotFoundException e) {
	    // A class that cannot be found becomes an Error rather than a checked exception, so the
	    // callers need no try block.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
