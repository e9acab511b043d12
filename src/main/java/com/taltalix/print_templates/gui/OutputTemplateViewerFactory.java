package com.taltalix.print_templates.gui;

import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.gui.jasper.JasperOutputTemplateViewer;
import com.taltalix.print_templates.queue.QueuedPrintJob;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.JDialog;

/**
* A factory for displaying the viewer for various types of templates.
*
*/
public class OutputTemplateViewerFactory {

    /**
    * The Milstring object for alternate language support.
    */
    public final static milstring ms = milstring.getInstance();

    /**
    * Gets a <code>JDialog</code> which displays the output for a given 
    * <code>QueuedPrintJob</code> within the given template family.
    *
    * @param parent the parent window for the dialog box to display
    * @param familyName the name of the template family shown in the title
    * @param queuedPrintJob the queued templates print job whose
    * output is to be displayed
    * @return the <code>JDialog</code> which displays the output for the
    * queued templates print job, or null if the print template engine is
    * unknown or the parent window is neither a frame nor a dialog
    */
    public static JDialog getViewer(Container parent, String familyName,
        QueuedPrintJob queuedPrintJob)
    {
        /* Choose which output template viewer to use and create it. */

        OutputTemplateViewer viewer = null;
        // Only the exact, case-sensitive name "JasperReports" selects a viewer. Any other engine
        // name makes this method return null. The engine value must not be null, because equals is
        // called on it.
        String engineName = PrintTemplatesUtils.getPtEngineEOValue();
        if (engineName.equals("JasperReports")) {
            viewer = JasperOutputTemplateViewer.getInstance(queuedPrintJob);
        }
        // A null from getInstance is also passed on to the caller as null.
        if (viewer == null) return null;

        /* Create a dialog box in which to embed the output template
           viewer. The correct type of dialog box to use depends on
           the parent window. */

        String title = ms.format("Viewing %0", familyName);
        // JDialog needs a Frame or Dialog owner. The third argument, true, makes the dialog modal.
        Component window = milmsgbox.getWindowForComponent(parent);
        JDialog dialog = null;
        if (window instanceof Frame) {
            dialog = new JDialog((Frame) window, title, true);
        } else if (window instanceof Dialog) {
            dialog = new JDialog((Dialog) window, title, true);
        } else {
            // A null or other kind of window also ends here, and the viewer is not shown.
            return null;
        }

        dialog.add(viewer);

        // The dialog is packed first so that its preferred size reflects the embedded viewer.
        dialog.pack();

        /* If the preferred size of the output template viewer is larger
           than the screen size, resize the dialog 
           accordingly. */

        Dimension size = dialog.getPreferredSize();
        // Each dimension is clamped separately against the full screen size. Example: a preferred
        // size of 1400x900 on a 1280x1024 screen becomes 1280x900.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (size.width > screenSize.width) {
            size.width = screenSize.width;
        }
        if (size.height > screenSize.height) {
            size.height = screenSize.height;
        }
        // The size is set before centering, so centerWindow uses the final size.
        dialog.setSize(size);

        /* Center the dialog box on the screen. */

        computil.centerWindow(dialog);

        return dialog;
    }

    /**
    * Gets a <code>JDialog</code> which displays the output for a given 
    * <code>QueuedPrintJob</code> within the given template family.
    *
    * @param parent the parent window for the dialog box to display
    * @param templateFamily the template family whose output template
    * is to be displayed
    * @param queuedPrintJob the queued templates print job whose
    * output is to be displayed
    * @return the <code>JDialog</code> which displays the output for the
    * queued templates print job, or null if the print template engine is
    * unknown or the parent window is neither a frame nor a dialog
    */
    public static JDialog getViewer(
        Container parent,
        TemplateFamily templateFamily,
        QueuedPrintJob queuedPrintJob)
    {
        // templateFamily must not be null, because its family name is read directly.
        return getViewer(parent, templateFamily.getFamilyName(), queuedPrintJob);
    }
}
