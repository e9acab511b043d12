/*
 * Builds and removes the shared menu actions (print, edit, view, tools, help) that each window
 * registers with its iiiactionmanager, and defines the action classes behind those items. One
 * eagerly created instance is handed out by getInstance. The create methods add actions under a
 * menu or submenu name, and the remove methods drop them by the string ID each action passes to
 * its super constructor, so those IDs must match. Which items appear depends on system flags and
 * EOFactory options. The Help actions open documentation in a browser, either directly or through
 * a token login on an admin host.
 */
package com.taltalix;

import com.creamtec.ajaxswing.core.AjaxSwingProperties;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.millennium_ws_client.BeanLoader;
import com.taltalix.print_templates.PrintTemplatesUtils;
import com.taltalix.print_templates.gui.OutputTypeSelectionDialog;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.security.MessageDigest;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class MilActions {
    private static MilActions m_MilActions = new MilActions();
    private static milstring m_String = milstring.getInstance();
    /**
     * Read once when the class loads, so createPrintActions never sees a later change to the DCB
     * setting.
     */
    private static boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();
    private static Logger logger = Logger.getLogger(MilActions.class);


    public static MilActions getInstance() {
        return m_MilActions;
    }

    /**
     * Registers every action group on the manager for this component; removeCommonActions with the
     * same component takes them off again.
     */
    public void createCommonActions(Component component) {
        createPrintActions(component);
        createEditActions(component);
        createViewActions(component);
        createToolsActions(component);
        createHelpActions(component);
    }

    public void removeCommonActions(Component component) {
        removeEditActions(component);
        removePrintActions(component);
        removeHelpActions(component);
        removeViewActions(component);
        removeToolsActions(component);
    }

    /**
     * Under the web skin, addAndReturnCreated returns the generated button so it can be tagged
     * with a CSS class through AjaxSwing client properties. That path adds no SelectAllAction;
     * only the desktop path does.
     */
    public void createEditActions(Component component) {
        iiiactionmanager  actionMgr = iiiactionmanager.getManager(component);
        if (AppContext.isWebSkin()) {
        	AbstractButton cutButton =  actionMgr.addAndReturnCreated(iiiactionmanager.EDIT_MENU, new CutAction());
        	AjaxSwingProperties.setClientProperty(cutButton, "cssClass", "cut-action");
        	AbstractButton copyButton = actionMgr.addAndReturnCreated(iiiactionmanager.EDIT_MENU, new CopyAction(component));
        	AjaxSwingProperties.setClientProperty(copyButton, "cssClass", "copy-action");
        	AbstractButton pasteButton = actionMgr.addAndReturnCreated(iiiactionmanager.EDIT_MENU, new PasteAction());
        	AjaxSwingProperties.setClientProperty(pasteButton, "cssClass", "paste-action");
        } else {
        	actionMgr.add(iiiactionmanager.EDIT_MENU, new CutAction());
        	actionMgr.add(iiiactionmanager.EDIT_MENU, new CopyAction(component));
        	actionMgr.add(iiiactionmanager.EDIT_MENU, new PasteAction());
        	actionMgr.add(iiiactionmanager.EDIT_MENU, new SelectAllAction(component));
        }
    }

    /**
     * Removal goes by action ID ("Cut", "SelectAll"), not by the menu label with its mnemonic
     * ampersand ("Cu&t", "&Select All").
     */
    public void removeEditActions(Component component) {
        iiiactionmanager  actionMgr = iiiactionmanager.getManager(component);
        actionMgr.remove("Cut");
        actionMgr.remove("Copy");
        actionMgr.remove("Paste");
        actionMgr.remove("SelectAll");
    }

    public void createPrintActions(Component parent) {

        iiiactionmanager  actionMgr = iiiactionmanager.getManager(parent);
		// Symposia gets one Select Printer item, bound to the standard printer, directly in the
		// File menu. Other systems get a "Selec&t Printer" submenu, and later adds name that
		// submenu as their target.
		if( ApplicationContext.Utils.systemIsSymposia() ){
			//Symposia needs to be simpler.
			actionMgr.add(iiiactionmanager.FILE_MENU, new SelectPrinterAction("Selec&t Printer", "Selec&t Printer", milprinter.getStandardPrinter()));
		} else {
			//Options for SPP
			actionMgr.createSubMenu(iiiactionmanager.FILE_MENU, "Selec&t Printer");
			actionMgr.add("Selec&t Printer", new SelectPrinterAction("Standard Printer", "&Standard Printer", milprinter.getStandardPrinter()));
            // DCB systems offer only the standard and form printers; receipt and label printers
            // are left out.
            if (!m_bIsDCB) {
                actionMgr.add("Selec&t Printer", new SelectPrinterAction("Receipt Printer", "&Receipt Printer", milprinter.getReceiptPrinter()));
                actionMgr.add("Selec&t Printer", new SelectPrinterAction("Label Printer", "&Label Printer", milprinter.getLabelPrinter()));
            }
			actionMgr.add("Selec&t Printer", new SelectPrinterAction("Form Printer", "&Form Printer", milprinter.getFormPrinter()));
			// print templates
			if (PrintTemplatesUtils.hasPrintTemplates() && PrintTemplatesGuiUtils.currentProgramHasOutputType()) {
    			// The Print Templates item exists only when templates exist and the current
    			// program has an output type. removePrintActions and
    			// enablePrintTemplatePrintActions test the same two conditions, so they touch the
    			// item only when it would have been created.
    			actionMgr.add("Selec&t Printer", new SelectPrintTemplatesAction(parent, "Print Templates", "&Print Templates"));
			}
		}
    }

    public void removePrintActions(Component component) {
        iiiactionmanager  actionMgr = iiiactionmanager.getManager(component);
        actionMgr.remove("Standard Printer");
        actionMgr.remove("Receipt Printer");
        actionMgr.remove("Label Printer");
        actionMgr.remove("Form Printer");
        
        if (PrintTemplatesUtils.hasPrintTemplates() && PrintTemplatesGuiUtils.currentProgramHasOutputType()) {
        	actionMgr.remove("Print Templates");
    	}
    }
    
    /**
     * Enables or disables the Print Templates item; when the template conditions fail, nothing is
     * changed.
     */
    public void enablePrintTemplatePrintActions( Component component, boolean enable){
    	
        if (PrintTemplatesUtils.hasPrintTemplates() && PrintTemplatesGuiUtils.currentProgramHasOutputType()) {
    		iiiactionmanager actionMgr = iiiactionmanager.getManager(component);
    		actionMgr.setEnabled( "Print Templates", enable);
    	}    
    }
    
    /**
     * Bound at construction to one milprinter; clicking calls select(false) on it and then returns
     * keyboard focus to the main panel.
     */
    public static class SelectPrinterAction extends iiiaction {
        private milprinter im_printer;

        public SelectPrinterAction(String sID, String sName, milprinter mp) {
            super(sID, sName);
            im_printer = mp;
        }


        public void actionPerformed(ActionEvent e) {
            im_printer.select(false);
            AppContext.getAppContext().getMainPanel().requestFocus();
        }

    }

    /**
     * Opens the output type selection dialog, anchored to the component given at construction.
     */
    public static class SelectPrintTemplatesAction extends iiiaction {
    	private Component parent;
    	
    	public SelectPrintTemplatesAction(Component parent, String sID, String sName) {
    		super(sID, sName);
    		this.parent = parent;
    	}
    	
    	public void actionPerformed(ActionEvent e) {
    		OutputTypeSelectionDialog.displayDialog(this.parent);
    	}
    }
    

    public void createHelpActions(Component parent) {

        iiiactionmanager  actionMgr = iiiactionmanager.getManager(parent);

		// Manual shows unless has_manual is set false. Cataloguing Help shows only when tcd_url is
		// non-empty. EnableConsoleAction decides for itself whether to add its item.
		if ( EOFactory.getEOBoolean("has_manual", true) ) {
        	actionMgr.add("&Help", new ManualAction());
		}
        actionMgr.add("&Help", new AboutAction(parent));

        String tcd_url = EOFactory.getEOString("tcd_url", "");
        if ( !tcd_url.equals("") ) {
            actionMgr.add("&Help", new TCDUrlAction());
        }

		// Option to Enable/Disable the Console.
		EnableConsoleAction.addIfNecessaryTo(actionMgr,"&Help");

    }
    

    
    public void removeHelpActions(Component component) {
        iiiactionmanager  actionMgr = iiiactionmanager.getManager(component);
        actionMgr.remove("OpenManual");
        actionMgr.remove("About");
        actionMgr.remove("TcdUrl");
        actionMgr.remove("EnableConsole");
    }

    /**
     * No view actions are added here, nor removed in removeViewActions; each fetches the manager
     * and leaves it unused.
     */
    public void createViewActions(Component parent) {
        iiiactionmanager  actionMgr = iiiactionmanager.getManager(parent);
    }

    public void removeViewActions(Component component) {
        iiiactionmanager  actionMgr = iiiactionmanager.getManager(component);
    }

    public void createToolsActions(Component parent) {
        iiiactionmanager  actionMgr = iiiactionmanager.getManager(parent);
        actionMgr.add("&Tools", new CharacterMapAction());
		// The worksheet item is left out on Symposia systems.
		if( ! ApplicationContext.Utils.systemIsSymposia() ){
        	actionMgr.add ("&Tools", new WorksheetAction());
		}
    }

    public void removeToolsActions(Component parent) {
        iiiactionmanager  actionMgr = iiiactionmanager.getManager(parent);
        actionMgr.remove ("CharacterMap");
    }

    public static class CutAction extends iiiaction {
        public CutAction() {
            super("Cut", "Cu&t");
            // The shortcut mask comes from the toolkit, so this is Ctrl+X where the menu key is
            // Control and Cmd+X where it is Command; the other edit actions follow the same rule.
            putValue("AcceleratorKey", KeyStroke.getKeyStroke(
                    KeyEvent.VK_X, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
        public void actionPerformed(ActionEvent e) {
            // A new DefaultEditorKit action is built per call; it finds its target text component
            // from the event or the last focused text component.
            new DefaultEditorKit.CutAction().actionPerformed(e);
        }
    }

    public static class CopyAction extends iiiaction {
        private Component   m_Parent;

        public CopyAction(Component parent) {
            super("Copy", "&Copy");
            m_Parent = parent;
            putValue("AcceleratorKey", KeyStroke.getKeyStroke(
                    KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
        /**
         * Permanent focus owner is used because opening a menu moves focus only temporarily; the
         * table that had focus before the menu click is still reported. A BasicTable copies just
         * the single cell at its selected row and column, and anything else falls back to the
         * standard text copy.
         */
        public void actionPerformed(ActionEvent e) {

            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            Component            comp = kfm.getPermanentFocusOwner();

            if ( m_Parent != null && comp instanceof BasicTable ) {
                BasicTable t = (BasicTable) comp;
                t.copyValueAt(t.getSelectedRow(), t.getSelectedColumn());
            }
            else {
                new DefaultEditorKit.CopyAction().actionPerformed(e);
            }
        }
    }

    public static class PasteAction extends iiiaction {
        public PasteAction() {
            super("Paste", "&Paste");
            putValue("AcceleratorKey", KeyStroke.getKeyStroke(
                    KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
        public void actionPerformed(ActionEvent e) {
            new DefaultEditorKit.PasteAction().actionPerformed(e);
        }

    }

    public static class SelectAllAction extends iiiaction {
        Component im_Parent;
        public SelectAllAction(Component parent) {
            super("SelectAll", "&Select All");
            im_Parent = parent;
            putValue("AcceleratorKey", KeyStroke.getKeyStroke(
                    KeyEvent.VK_A, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
        public void actionPerformed(ActionEvent e) {
            // Wrapping the logic in an anonymous TextAction gives access to getTextComponent(e),
            // which resolves the target text component for the last branch.
            new TextAction("Select All") {
                public void actionPerformed(ActionEvent e) {

                    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    Component            comp = kfm.getPermanentFocusOwner();

                    // Selection mode 0 is ListSelectionModel.SINGLE_SELECTION, where selecting
                    // every row makes no sense, so such tables fall through to the later cases.
                    if ( comp instanceof JTable
                            && ((JTable) comp).getSelectionModel().getSelectionMode() != 0 ) {
                        ((JTable) comp).selectAll();
                    }
                    else if ( im_Parent instanceof LimitedSizedIIIDialog
                            && "BIB_REVIEW".compareTo(im_Parent.getName()) == 0 ) {
                        // A bib review dialog (named "BIB_REVIEW") selects records through its
                        // work panel instead, which this cast requires to be an ILSPanel.
                        ILSPanel panel = (ILSPanel) ((LimitedSizedIIIDialog) im_Parent).getWorkPanel();
                        panel.doAllRecords();
                    }
                    else {

                        JTextComponent target = getTextComponent(e);
                        if (target != null) {
                            target.selectAll();
                            target.requestFocus();
                        }
                    }
                }
            }.actionPerformed(e);
        }

    }

    public static class CharacterMapAction extends iiiaction {

        public CharacterMapAction() {
            super("CharacterMap", "Charac&ter Map");
            // Enabled state is fixed once, from CharacterMap.isAvailable, when the action is
            // built.
            setEnabled(CharacterMap.isAvailable());
        }

        public void actionPerformed(ActionEvent e) {
            CharacterMap.showFrame();
        }
    }

    public static class ManualAction extends iiiaction {

        public ManualAction() {
            super("OpenManual", "&Manual");
        }

        private void oldStyle() {

            String       sURL     = EOFactory.getEOString("help_url", "http://docs.example/help/");

            if (sURL == null || sURL.equals("")) {
                AppContext appContext = AppContext.getAppContext();
                    String host = null;
                    if (AppContext.isWebSkin()) {
                        // when running as Web Skin, get the host from the request
                    host = AppContext.getHostInURL();
                    if (host == null){
                            // or use the default
                            host = appContext.getServerIP();
                    }
                    } else {
                        host = appContext.getServerIP();
                    }
                    StringBuffer buf = new StringBuffer();
                    buf.append("http://").append(host).append("/manual/");
                sURL = buf.toString();
            }

            try {
                BrowserLauncher.openURL(sURL);
            }
            catch (IOException exc) {
                System.out.println(exc.toString());
                JOptionPane.showMessageDialog(null, "Unable to open the manual: " + exc.getMessage(), "Manual", JOptionPane.ERROR_MESSAGE);
            }
        }

        public void actionPerformed(ActionEvent e) {

            // hosted_doc defaults to true, so the token login path below is the usual one.
            if ( EOFactory.getEOBoolean("hosted_doc", true) == false ) {
                oldStyle();
            }
            else {

                try {

                    String       sUser    = user.getCurrentUser().getInitials();

                    // The key is the Base64 text of a SHA-1 digest over a fixed salt followed by
                    // the user's initials. The 20-byte digest becomes 28 Base64 characters. The
                    // user manager exchanges initials and key for a login token.
                    MessageDigest digest  = MessageDigest.getInstance("SHA-1");
                    digest.reset();
                    digest.update("SALT_PLACEHOLDER".getBytes());
                    digest.update(sUser.getBytes());
                    Base64       encoder  = new Base64();
                    String       sKey     = new String(encoder.encode(digest.digest()));

                    String sToken = BeanLoader.getIIIUserManager().getToken(sUser, sKey);


                    // The admin_host value is a template in which ":HOST" is swapped for the
                    // resolved host. replaceAll reads ":HOST" as a regular expression, and it
                    // holds no special characters.
                    String       sAdminHost    = EOFactory.getEOString("admin_host", "https://:HOST:63100");



                    AppContext appContext = AppContext.getAppContext();

                    String host = null;
                    if (AppContext.isWebSkin()) {
                        // when running as Web Skin, get the host from the request
                        host = AppContext.getHostInURL();
                        if (host == null){
                            // or use the default
                            host = appContext.getHost();
                        }
                    } else {
                        host = appContext.getHost();
                    }

                    sAdminHost = sAdminHost.replaceAll(":HOST", host);

                    String sAdminContext = EOFactory.getEOString("admin_context", "/sierra/admin");

                    // With the default context "/sierra/admin", the URL is the admin host, then
                    // "/sierra/admin/login/token?token=…&username=…&redirect=/sierra/admin/help.htm",
                    // so after login the browser lands on the help page.
                    String sLogin = sAdminHost + sAdminContext + "/login/token?token=" + sToken + "&username=" + sUser + "&redirect=" + sAdminContext + "/help.htm";

                    BrowserLauncher.openURL(sLogin);
                }
                catch (Exception exc) {
                    System.out.println(exc.toString());
                    JOptionPane.showMessageDialog(null, "Unable to open the manual: " + exc.getMessage(), "Manual", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

    }

    public static class AboutAction extends iiiaction {
        private Frame im_Parent;
        public AboutAction(Component parent) {
            super("About", "&About");
            // The owning frame is resolved once at construction, not on each click.
            im_Parent = getParentFrame(parent);
        }

        public void actionPerformed(ActionEvent e) {
            milaboutpanel aboutDialog = milaboutpanel.getDefault();
            aboutDialog.show(im_Parent, null);
        }
    }

    public static class TCDUrlAction extends iiiaction {

        public TCDUrlAction() {
            super("TcdUrl", "&Cataloguing Help");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // tcd_url is read again at click time; a launch failure is only printed to the
                // console, with no dialog.
                BrowserLauncher.openURL(EOFactory.getEOString("tcd_url", ""));
            }
            catch (IOException exc) {
                System.out.println(exc.toString());
            }
        }
    }


    /**
     * Escape is bound in the ancestor-of-focused-component map, so pressing it anywhere inside
     * comp runs CloseDialogAction for the given dialog.
     */
    public static void addCloseDialogAction(JComponent comp, JDialog dialog) {
        InputMap inputMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = comp.getActionMap();

        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeMap");
        actionMap.put("EscapeMap", new CloseDialogAction(dialog));
    }

    public static class CloseDialogAction extends AbstractAction {
        JDialog im_dialog;
        public CloseDialogAction(JDialog dialog) {
            im_dialog = dialog;
        }
        public void actionPerformed(ActionEvent e) {
            // Hides the dialog instead of disposing it, so it can be shown again.
            im_dialog.hide();
        }
    }


    /**
     * Walks up the parent chain to the first Frame. When the chain ends without one, including for
     * a null component, it falls back to WindowUtils.getRootFrame().
     */
    private static Frame getParentFrame(Component component) {
        while (component != null && !(component instanceof Frame))
            component = component.getParent();

        Frame parent = (Frame)component;

        if (parent == null) {
            parent = WindowUtils.getRootFrame();
        }

        return parent;
    }
}
