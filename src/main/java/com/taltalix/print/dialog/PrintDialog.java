/*
 * Shows a print dialog whose tabs come from a Model, and returns the print service chosen when the
 * user confirms. show finds the owning Frame or JDialog of the parent, builds the dialog, and
 * reads m_selectedService once show returns; that field is set only by the OK action. Model holds
 * the current service, the candidate services, the document flavor, the request attribute set and
 * the select flag, and notifies listeners whenever setService replaces the service. On OK every
 * tab writes its settings into the model's shared attribute set before the dialog is hidden.
 */
package com.taltalix.print.dialog;

import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.print.ServerPrintDoc;
import com.taltalix.sierraweb.ui.SWJTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class PrintDialog extends iiidialog implements ActionListener
{
    /**
     * The result is null unless OK was pressed, because only actionPerformed sets the selected
     * service. When no Frame or JDialog owner can be found, no dialog is shown and the model's
     * current service is returned as is.
     */
    public static PrintService show(Component parent, String printerName, Model model)
    {
        Window win;
        // A component that is not inside any window gives a null ancestor, which fails both
        // instanceof tests below and takes the early return.
        if (parent instanceof Window)
            win = (Window)parent;
        else
            win = SwingUtilities.getWindowAncestor(parent);
        PrintDialog dialog = null;

        milstring ms = milstring.getInstance();
        // Select mode titles the dialog as local printer settings, otherwise as a print dialog;
        // the printer name fills %0.
        String title = ms.format(
            model.isSelect() ? "Local Printer Settings (%0)" : "Print (%0)", printerName);

        // Only Frame and JDialog owners are handled; any other window type skips the dialog
        // entirely.
        if (win instanceof Frame)
            dialog = new PrintDialog((Frame)win, title, model);
        else if (win instanceof JDialog)
            dialog = new PrintDialog((JDialog)win, title, model);
        else
            return model.getService();

        // pack sizes the dialog to the tabs' preferred sizes; dispose runs only after the selected
        // service has been read.
        dialog.pack();
        dialog.show();
        PrintService service = dialog.getSelectedService();
        dialog.dispose();
        return service;
    }

    protected PrintDialog(Frame frame, String title, Model model)
    {
        super(frame, title, true);
        initialize(model);
    }

    protected PrintDialog(JDialog dialog, String title, Model model)
    {
        super(title, dialog, true);
        initialize(model);
    }

    /**
     * Shared by both constructors. It stores the model, asks it for the tab set, adds one tab per
     * PrintTab under its localized name, and places the OK/Print and Cancel buttons at the east
     * end of the bottom edge.
     */
    private void initialize(Model model)
    {
        m_model = model;
        m_tabs = m_model.createTabs();

        iiipanel panel = new iiipanel(new BorderLayout());

        milstring ms = milstring.getInstance();

        // Under the web skin an SWJTabbedPane is used, cast so that both branches yield a
        // JTabbedPane.
        JTabbedPane tabbedPane = !AppContext.isWebSkin() 
            ? new JTabbedPane()
            : (JTabbedPane)(new SWJTabbedPane());
        
        for (int i=0; i < m_tabs.length; i++)
        {
            String tabName = m_tabs[i].getTabName();
            tabbedPane.addTab(ms.getString(tabName), m_tabs[i]);
        }

        panel.add(tabbedPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        JPanel p = new JPanel();
        // Both buttons reach actionPerformed through their action commands. The first is the root
        // pane's default button, so Enter confirms.
        JButton btn = computil.getJButton(model.isSelect() ? "&OK" : "&Print");
        btn.setActionCommand("ok");
        btn.addActionListener(this);
        getRootPane().setDefaultButton(btn);
        p.add(btn);

        btn = computil.getJButton("&Cancel");
        btn.setActionCommand("cancel");
        btn.addActionListener(this);
        p.add(btn);

        buttonPanel.add(p, BorderLayout.EAST);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        setIiipanel(panel);
    }

    protected PrintService getSelectedService()
    {
        return m_selectedService;
    }

    protected PrintTab[] getTabs()
    {
        return m_tabs;
    }

    /**
     * For "ok", the model's current service becomes the result, and each tab saves in tab order
     * into the model's attribute set. Any command hides the dialog, which lets show continue.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.equals("ok"))
        {
            m_selectedService = m_model.getService();
            PrintRequestAttributeSet requestAttrs = m_model.getAttributes();
            for (int i=0; i < m_tabs.length; i++)
            {
                PrintTab tab = m_tabs[i];
                tab.save(requestAttrs);
            }
        }
        setVisible(false);
    }

    /**
     * The only way to build a Model from outside, since its constructor is private.
     */
    public static Model createModel(PrintService dfltService, PrintService[] services,
        DocFlavor flavor, PrintRequestAttributeSet requestAttrs, boolean select)
    {
        return new Model(dfltService, services, flavor, requestAttrs, select);
    }

    /**
     * State shared by the dialog and all of its tabs. Tabs change the service through setService
     * and hear about it through Listener.
     */
    public static class Model
    {
        private PrintService m_service;
        private PrintService[] m_services;
        private DocFlavor m_flavor;
        private PrintRequestAttributeSet m_requestAttrs;
        private boolean m_bSelect;
        private EventListenerList m_listenerList = new EventListenerList();

        private Model(PrintService service, PrintService[] services,
            DocFlavor flavor, PrintRequestAttributeSet requestAttrs, boolean select)
        {
            m_service = service;
            m_services = services;
            m_flavor = flavor;
            m_requestAttrs = requestAttrs;
            m_bSelect = select;
        }

        public PrintService getService()
        {
            return m_service;
        }

        public PrintService[] getServices()
        {
            return m_services;
        }

        public DocFlavor getDocFlavor()
        {
            return m_flavor; 
        }

        public PrintRequestAttributeSet getAttributes()
        {
            return m_requestAttrs;
        }

        /**
         * Any flavor other than SERVICE_FORMATTED.PRINTABLE counts as server-formatted, including
         * null. The check compares references.
         */
        public boolean isFlavorServerFormatted()
        {
            return getDocFlavor() != DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        }

        public boolean isSelect()
        {
            return m_bSelect;
        }

        /**
         * Server-formatted with the web skin gives only the server format tab. On the desktop it
         * gives General, Page Setup and server format tabs when the default ServerPrintDoc flavor
         * is PRINTABLE, otherwise General and server format. Other flavors give one browser format
         * tab under the web skin, or four tabs on the desktop.
         */
        public PrintTab[] createTabs()
        {
            PrintTab[] tabs;

            if (isFlavorServerFormatted())
            {
                if (AppContext.isWebSkin())
                    tabs = new PrintTab[] { new ServerFormatPrintTab(this) };
                else if (ServerPrintDoc.getDefaultFlavor() ==
                    DocFlavor.SERVICE_FORMATTED.PRINTABLE)
                {
                    tabs = new PrintTab[] { new GeneralPrintTab(this),
                        new PageSetupPrintTab(this),
                        new ServerFormatPrintTab(this) };
                }
                else
                {
                    tabs = new PrintTab[] { new GeneralPrintTab(this),
                        new ServerFormatPrintTab(this) };
                }
            }
            else
            {
                if (AppContext.isWebSkin())
                    tabs = new PrintTab[] { new BrowserFormatPrintTab(this) };
                else
                    tabs = new PrintTab[] { new GeneralPrintTab(this),
                        new PageSetupPrintTab(this),
                        new AppearancePrintTab(this),
                        new FormatPrintTab(this) };
            }
            return tabs;
        }

        public void addListener(Listener l)
        {
            m_listenerList.add(Listener.class, l);
        }

        /**
         * Undoes addListener for the same listener object.
         */
        public void removeChangeListener(Listener l)
        {
            m_listenerList.remove(Listener.class, l);
        }

        /**
         * The listener list holds (class, listener) pairs, so it is walked two at a time from the
         * end, notifying in reverse order of registration. For an array of length 4, i takes 2 and
         * then 0. Listeners are notified even when the same service is set again.
         */
        public void setService(PrintService service)
        {
            m_service = service;

            Object[] listeners = m_listenerList.getListenerList();
            for (int i = listeners.length-2; i >= 0; i -= 2)
            {
                if (listeners[i] == Listener.class)
                    ((Listener)listeners[i+1]).serviceChanged(m_service);
            }
        }

        /**
         * Implemented by every PrintTab so that tabs can refresh when another tab switches the
         * service.
         */
        public interface Listener extends EventListener
        {
            public void serviceChanged(PrintService service);
        }

    }

    private PrintDialog.Model m_model;
    private PrintTab[] m_tabs;
    /**
     * Stays null until the OK action copies the model's service into it.
     */
    private PrintService m_selectedService;
}
