/*
 * HoldThresholdsPanel stacks a selection panel above a report panel in a vertical split pane and
 * owns the four actions they share. The report panel gets the view-bib action, and the selection
 * panel gets the export, print and close actions so it can enable them when a report finishes.
 * setupActions puts the actions in the menus and toolbar and starts them disabled; removeActions
 * takes them out again by their command names. A static holdshelf map, fetched once from the data
 * connection, lets pickupLoc2HoldshelfLabel turn a pickup location code into the label of the
 * holdshelf whose list contains it.
 */
package com.taltalix.circ.holdthresholds;

import com.taltalix.AppContext;
import com.taltalix.SierraImage;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiiframe;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.milmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.statusbar;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/** This panel is the main panel in the Hold Thresholds module.
    It contains two other jpanels, PickupSelectionPanel and
    HoldThresholdsReportPanel.  The PickupSelectionPanel resides
    in the top section and allows the user to select which thresholds
    to display.  The bottom section contains the report.
*/
public class HoldThresholdsPanel extends iiipanel {
    private static final milstring ms = milstring.getInstance();
    /**
     * Static cache shared by every instance; it stays null until a fetch succeeds, so a failed
     * connection leaves it null and the next call tries again.
     */
    private static Map holdshelfMap = null;

    private iiiaction viewBibAction = new ViewBibAction();
    private iiiaction exportAction = new ExportAction();
    private iiiaction printAction = new PrintAction();
    private iiiaction closeAction = new CloseAction();
    private PickupSelectionPanel selectionPanel;
    private HoldThresholdsReportPanel reportPanel;

    public HoldThresholdsPanel() {
	// The report panel is built first because the selection panel's constructor takes it.
	reportPanel = new HoldThresholdsReportPanel(viewBibAction);
	selectionPanel = new PickupSelectionPanel(reportPanel, exportAction, printAction, closeAction);
	pack();
    }

    public void setupActions(iiiactionmanager actionMgr) {
	// Only the two Tools actions get a toolbar order; the 4 is just the Vector's starting
	// capacity.
	Vector order = new Vector(4);
	order.add("ViewBibRecord");
	order.add("ExportRecord");
	// The toolbar is reached through the frame that holds this panel.
	iiiframe fr = iiiframe.getIiipanelParent(this);
	fr.getToolbar().setOrder(order);

	actionMgr.createMenu("&Tools", order);
	actionMgr.add("&Tools", viewBibAction, true);
	actionMgr.add("&Tools", exportAction, true);
	actionMgr.add(iiiactionmanager.FILE_MENU, printAction, true);
	actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);

	// Export, print and close are enabled later by the selection panel when a report succeeds;
	// nothing in this class enables view bib.
	viewBibAction.setEnabled(false);
	exportAction.setEnabled(false);
	printAction.setEnabled(false);
	closeAction.setEnabled(false);
    }

    public void removeActions(iiiactionmanager actionManager) {
	// These strings must match the command names given to each action's constructor, or the action
	// is not removed.
	actionManager.remove("ViewBibRecord");
	actionManager.remove("ExportRecord");
	actionManager.remove("PrintTable");
	actionManager.remove("CloseRecord");
    }

    public void pack() {
	setLayout(new BorderLayout());
	final JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, selectionPanel, reportPanel);
	// A proportional divider location needs the split pane to have a size, so the listener sets it
	// again on the first resize with a real height and then removes itself; later user drags are
	// kept. For example, a height of 600 puts the divider near 198.
	sp.setDividerLocation(0.33);
	sp.addComponentListener(new ComponentAdapter() {
	    public void componentResized(ComponentEvent e) {
		if (sp.getHeight() > 0) {
		    sp.setDividerLocation(0.33);
		    sp.removeComponentListener(this);
		}
	    }
	});
	add(sp, BorderLayout.CENTER);
    }

    /**
     * CloseAction calls this to reset both subpanels and the shared status bar.
     */
    public void clear() {
	selectionPanel.clear();
	reportPanel.clear();
	milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();
	statusbar statusBar = statusbar.getStatusBar(mainPanel);
	if (statusBar != null)
	    statusBar.clearAll();
    }

    public String getName() {
	return "HoldThresholds";
    }

    private class ViewBibAction extends iiiaction {
	public ViewBibAction() {
	    super("ViewBibRecord", "&View Bib", "View Bib", "View Bib", "view_record.png");
	}

	public void actionPerformed(ActionEvent e) {
	    if (reportPanel != null)
		reportPanel.viewBib();
	}
    }

    private class ExportAction extends iiiaction {
	public ExportAction() {
	    super("ExportRecord", "&Export table", "Export", "Export table", "export.png");
	}

	public void actionPerformed(ActionEvent e) {
	    // exportReport returns false on failure, and the reason comes from the report panel's
	    // getErrorMessage.
	    if (!reportPanel.exportReport()) {
		milmsgbox mb = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
		mb.addMessage(ms.getString("Report could not be exported: ") + reportPanel.getErrorMessage());
		mb.showDialog(AppContext.getAppContext().getMainPanel());
	    }
	}
    }

    private class PrintAction extends iiiaction {
	public PrintAction() {
	    super("PrintTable", "");
	    milprinter mp = milprinter.getStandardPrinter();
	    String printerType = mp.getDescription();
	    
	    // The printer description is read once, when the action is built, and goes into both the
	    // label and the tooltip; for a description "Laser" the menu shows "&Print Table (Laser)".
	    putValue(Action.NAME, "&Print Table (" + printerType + ")");
	    putValue("ShortName", "Print");
	    putValue(Action.SHORT_DESCRIPTION, "Print Table (" + printerType + ")");
	    
	    // print.png is loaded twice, once for the standard icon key and once for the rollover icon
	    // key.
	    Icon stdIcon = new ImageIcon(SierraImage.getInstance().getImage(1, "print.png"));
	    Icon roIcon = new ImageIcon(SierraImage.getInstance().getImage(2, "print.png"));
	    putValue("IconStandard", stdIcon);
	    putValue("IconRollover", roIcon);
	    
	    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
	}

	public void actionPerformed(ActionEvent e) {
	    reportPanel.printReport();
	}
    }

    private class CloseAction extends iiiaction {
	public CloseAction() {
	    super("CloseRecord", "&Close", "Close", "Close", "close_file.png");
	    putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
	}
	
	public void actionPerformed(ActionEvent e) {
	    HoldThresholdsPanel.this.clear();
	}
    }

    /**
     * On the first call this sends a "holdshelfmap" request and copies only entries whose values
     * are Lists, so the cast in pickupLoc2HoldshelfLabel holds. If there is no connection, it
     * logs, returns null and caches nothing.
     */
    public static Map getHoldshelfMap() {
	if (holdshelfMap == null) {
	    milproto mp = milproto.getDataConnection();
	    if (mp == null) {
		iiilog.sysprint("Could not make connection to mildata server");
		return null;
	    }
	    Map result = mp.sendGet(new milproto.Request("holdshelfmap"));
	    holdshelfMap = new HashMap();
	    Iterator keys = result.keySet().iterator();
	    while (keys.hasNext()) {
		Object key = keys.next();
		Object value = result.get(key);
		if (value instanceof List)
		    holdshelfMap.put(key, value);
	    }	    
	}
	return holdshelfMap;	
    }

    /**
     * Returns "" for a null or blank code, or when the map cannot be loaded. Otherwise it returns
     * the first label whose list holds an exact match, in HashMap order. A code listed under no
     * label comes back unchanged. With {"Main Shelf": ["ma","mb"]}, "mb" gives "Main Shelf" and
     * "zz" gives "zz".
     */
    public static String pickupLoc2HoldshelfLabel(String pickupLoc) {
	if (pickupLoc == null || pickupLoc.trim().length() == 0)
	    return "";
	if (getHoldshelfMap() == null)
	    return "";
	// getHoldshelfMap has just filled the static field, so the loop reads holdshelfMap directly.
	Iterator labels = holdshelfMap.keySet().iterator();
	while (labels.hasNext()) {
	    Object label = labels.next();
	    Object values = holdshelfMap.get(label);
	    List list = (List)values;
	    for (int i = 0; i < list.size(); i++) {
		if (pickupLoc.equals(list.get(i))) {
		    return (String)label;
		}
	    }
	}
	return pickupLoc;
    }
}
