/*
 * Defines the abstract contract for a menu and toolbar manager that files NamedAction items under
 * string menu IDs, plus concrete helpers built on two abstract primitives. Most add helpers end in
 * the four-argument add, which files an action under an ID, optionally on the toolbar and
 * optionally as a checkbox, and returns the created button. The submenu helpers end in
 * createAndGetSubMenu. Managers are looked up per component through static methods that hand off
 * to ActionManagerBuilder. The string constants are the menu and submenu IDs; all but two hold an
 * '&' before one letter.
 */
package com.taltalix;

import com.taltalix.actionmanager.ActionManagerBuilder;
import com.taltalix.actionmanager.IiiActionProcessor;
import com.taltalix.event.iiieventlistener;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;

public abstract class iiiactionmanager implements iiieventlistener
{
	/**
	 * These five IDs are not final, unlike the rest, so they can be reassigned at run time; every
	 * call that passes them uses whatever value they hold at that moment.
	 */
	public static String FILE_MENU   = "&File";
	public static String EDIT_MENU   = "&Edit";
	public static String VIEW_MENU   = "&View";
	public static final String ADMIN_MENU  = "&Admin";
	public static String REPORTS_MENU = "Re&ports";
	public static String GO_MENU = "&Go";
	public static final String GENREC_SUBMENU    = "&Genrec";
	public static final String TOOLS_MENU      = "&Tools";
	public static final String RECENT_PATRONS_SUBMENU = "&Recent Patrons";
	public static final String RECENT_CHECKINS_SUBMENU = "Recent Chec&k-Ins";
	public static final String NAVBAR_SUBMENU = "&Navigation Bar";
	public static final String TOOLBAR_SUBMENU = "&Toolbar";
	public static final String VIEW_PATRON_SUBMENU = "Patron &View Actions";
	public static final String VIEW_PATRON_SUBMENU_CURRENT  = "View patron w/item &checked out";
	public static final String VIEW_PATRON_SUBMENU_LAST  = "View &last patron to check out item";
	public static final String VIEW_PATRON_SUBMENU_HISTORY = "View circulation &history";
	public static final String VIEW_RECORD_SUBMENU    = "&Full Record";
	public static final String CIRCDESK_SUBMENU    = "Check Out (Circulation &Desk)";
	public static final String COUNTUSE_SUBMENU = "Count &Use";
	public static final String WINDOW_MENU  = "W&indow";
	public static final String OPTIONS_MENU  = "&Options";
	public static final String PUBLIC_VIEW_SUBMENU  = "&Public View";
	public static final String RECENT_SEARCH_SUBMENU = "Recent Se&arch";
	public static final String RECENT_RECORD_SUBMENU = "Recent R&ecord";
	public static final String SELECT_PRINTER_SUBMENU = "Selec&t Printer";
	public static final String NEW_RECORD_SUBMENU = "Ne&w Record";
	public static final String RECTYPE_SUMMARY_SUBMENU = "Summary &Of";
	public static final String JLOAD_GET_SUBMENU = "&Get";
	public static final String JLOAD_PREP_SUBMENU = "&Prep";
	public static final String JLOAD_SPLIT_SUBMENU = "&Split";
	public static final String JLOAD_LOAD_SUBMENU = "&Load";
	public static final String JLOAD_ALL_LOAD_SUBMENU = "&All Load";
	public static final String JLOAD_EXEC_SUBMENU = "&Exec";
	public static final String JLOAD_CREATE_SUBMENU = "&Create";
	public static final String JLOAD_PUT_SUBMENU = "P&ut";
	public static final String JLOAD_EDIT_SUBMENU = "Ed&it";
	public static final String JLOAD_REFRESH_SUBMENU = "Refresh Application";
	public static final String ROMANIZE_SUBMENU = "Romani&ze";
	public static final String PARAMETERS_SUBMENU = "&Parameters";
	public static final String GEN_PARAM_SUBMENU = "&General";
	public static final String ACQ_PARAM_SUBMENU = "Ac&quisitions";
	public static final String CAT_PARAM_SUBMENU = "Cata&loging";
	public static final String CIRC_PARAM_SUBMENU = "C&irculation";
	public static final String ERM_PARAM_SUBMENU = "&ERM";
	public static final String SECURITY_PARAM_SUBMENU = "Sec&urity";
	public static final String SER_PARAM_SUBMENU = "Se&rials";
	public static final String INNREACH_PARAM_SUBMENU = "I&NN-Reach";
	public static final String WEB_PARAM_SUBMENU = "&Web Access Management";
	public static final String WEBCAT_PARAM_SUBMENU = "&Web Cataloging";
	public static final String PR_PARAM_SUBMENU = "&Program Registration";
	public static final String JOB_PARAM_SUBMENU = "&Jobs";
	public static final String TASK_PARAM_SUBMENU = "&Tasks";
	public static final String IMPORT_LOCATION_BLOCKS_SUBMENU = "Import Location &Blocks";
	public static final String QUEUE_SPIFFY_SPINE_SUBMENU = "Q&ueue Spine Labels to Print";
	public static final String HELP_MENU = "&Help";

	public static final String SEPARATOR = "Separator";

	/**
	 * Both lookups defer entirely to ActionManagerBuilder. Call hasManager first when a component
	 * may have no manager, because getManager's result in that case is decided there.
	 */
	public static boolean hasManager(Component c) {
		return ActionManagerBuilder.hasManager(c);
	}

	public static iiiactionmanager getManager(Component c) {
		return ActionManagerBuilder.getManager(c);
	}

	public abstract void createMenu(String menu);
	protected abstract void createMenuAndSetVisibleEnabled(String menu, boolean visible, boolean enable);
	public abstract void createMenuAndAddSelectedListener(String menu, ChangeListener selectedListener);
	public abstract void createMenu(String menu, List<String> actionIds);
	public abstract void createRadioMenuAndAdd(String menuID, JMenuItem jmi);
	public abstract void createRadioMenuAndRemove(String menuID, JMenuItem jmi);
	/**
	 * Discards the JMenu and keeps only the side effect of creating the submenu when it is
	 * missing.
	 */
	public void createSubMenu(String menu, String submenu) { createAndGetSubMenu(menu,submenu); }
	public abstract JMenu createAndGetSubMenu(String menu, String submenu);
	/**
	 * Passing an empty list clears the submenu; because optionalEnable is false, its enabled state
	 * stays as it was.
	 */
	public void createSubMenuAndRemoveAll(String menu, String submenu) {
		createSubMenuWithActionsAndPossibleEnable(menu, submenu, Collections.EMPTY_LIST, false, false);
	}
	void createSubMenuWithActions(String menu, String submenu, List<Action> actions) {
		createSubMenuWithActionsAndPossibleEnable(menu, submenu, actions, false, false);
	}
	void createSubMenuWithActionsAndEnable(String menu, String submenu, List<Action> actions, boolean enable) {
		createSubMenuWithActionsAndPossibleEnable(menu, submenu, actions, true, enable);
	}
	/**
	 * Fetches or creates the submenu, empties it, then appends one item per Action in list order,
	 * so each call replaces the items instead of adding to them. optionalEnable decides whether
	 * enable is applied at all. createSubMenuWithActions passes false,false and never touches the
	 * enabled state, while createSubMenuWithActionsAndEnable(..., false) passes true,false and
	 * disables the submenu. A null from createAndGetSubMenu would throw here.
	 */
	private void createSubMenuWithActionsAndPossibleEnable(String menu, String submenu, List<Action> actions,
																												 boolean optionalEnable, boolean enable)
	{
		JMenu jmenu = createAndGetSubMenu(menu,submenu);
		jmenu.removeAll();
		for (Action actn : actions)
			jmenu.add(actn);
		if (optionalEnable)
			jmenu.setEnabled(enable);
	}
	/**
	 * Takes a NamedAction array rather than a List<Action>; how the submenu is filled is left to
	 * the subclass.
	 */
	public abstract void createSubMenuWithNamedActions(String menu,String submenu,NamedAction[] actions);
	public abstract void createRadioSubMenu(String menu,String submenu);
	public abstract void setToolbarOrder(ArrayList list);
	public abstract void removeToolbarComponents();
	public abstract void setMenuBarOrderedMenuBkg(Color cl);
	public abstract void orderedMenuRemoveAll(String order);
	public abstract void clearOrderedMenu(String id);
	public abstract void setOrderedMenuMouseListener(String id);
	/**
	 * These overloads only fix the last two flags of the four-argument add. Toolbar and checkbox
	 * are both false for add(id, action) and addAndReturnCreated, only checkbox is false for the
	 * three-argument add, checkbox alone is true for addCheckbox, and both are true for
	 * addToolbarCheckbox.
	 */
	public void add(String id, NamedAction action) { add(id,action,false,false); }
	public void add(String id, NamedAction action,boolean addToToolbar) { add(id,action,addToToolbar,false); }
	public AbstractButton addAndReturnCreated(String id, NamedAction action) { return add(id,action,false,false); }
	AbstractButton addCheckbox(String cmd, NamedAction action) { return add(cmd, action, false, true); }
	void addToolbarCheckbox(String cmd, NamedAction action) { add(cmd,action,true,true); }
	/**
	 * The selection and enabling helpers act on the button that add returns, so they throw if an
	 * implementation returns null for it.
	 */
	void addAndSetSelection(String cmd, NamedAction action,boolean state) {
		AbstractButton btn = add(cmd, action,false,false);
		btn.setSelected(state);
	}
	public void addCheckboxAndSetSelection(String cmd, NamedAction action, boolean checkbox, boolean state) {
		AbstractButton btn = add(cmd,action,false,checkbox);
		btn.setSelected(state);
	}
	void addAndSetEnabled(String cmd, NamedAction action,boolean state) {
		AbstractButton btn = add(cmd, action,false,false);
		btn.setEnabled(state);
	}
	/**
	 * Every add helper above ends here. The void overloads and addToolbarCheckbox ignore the
	 * returned button, while the other helpers use or return it.
	 */
	public abstract AbstractButton add(String id, NamedAction action,boolean addToToolbar,boolean checkbox);
	public abstract void insert(String id,NamedAction action);
	public abstract void insert(String id,NamedAction action,boolean addToToolbar);
	public abstract void removeMenu(String menu);
	public abstract void removeSubMenu(String menu,String submenu);
	public abstract void clearSubMenu(String menu,String submenu);
	public abstract void removeNoRestore(NamedAction action);
	public abstract void remove(String menuID);
	public abstract void remove(NamedAction action);
	public abstract void restore(String menuID);
	public abstract void enableMenu(String menu,boolean enabled);
	public abstract void setMenuVisibility(String menu, boolean vis);
	public abstract void enableMenuItems(String menuID,boolean enabled);
	public abstract void setEnabled(NamedAction action,boolean enabled);
	public abstract void setEnabled(String cmd,boolean enabled);
	public abstract void processMenuActions(String menu,IiiActionProcessor processor);
	public abstract boolean menuActionsAreNotEmpty(String menu);
	public abstract void setSelectedMenuItem(String menu,String cmd);
	public abstract void removeToolbarAction(String id);
	public abstract void setSelectedMenuItem(String menu,boolean is);
	public abstract void remove(NamedAction action, boolean requires_restart);
	/**
	 * The two helpers below use this lookup and treat a null result as an unknown ID.
	 */
	public abstract NamedAction getAction(String id);
	/**
	 * An unknown or misspelled ID is ignored silently: nothing changes and no error is raised.
	 */
	void setActionEnabled(String actionID, boolean isEnabled) {
		NamedAction na = getAction(actionID);
		if (na != null)
			na.setEnabled(isEnabled);
	}
	/**
	 * Has the same null tolerance as setActionEnabled.
	 */
	void putActionValue(String actionID, String key, Object value) {
		NamedAction na = getAction(actionID);
		if (na != null)
			na.putValue(key, value);
	}
	/**
	 * Separators of the ordered menus are placed by the menu order (OrderedMenu adds them between
	 * the groups of MenuOrder and takes none directly), so a separator asked for here needs no
	 * item of its own.
	 */
	public void addSeparator(String menu) {
	}
	/**
	 * Adds the Toolbar radio submenu (none, text, image, image and text) to the menu. A choice
	 * goes to WindowUtils.toolbarChanged, which sets the toolbars' button mode.
	 */
	public void addToolbarSubmenu(String menu) {
		// Creates the radio submenu first, since each of the four items below is added under
		// TOOLBAR_SUBMENU as its ID.
		createRadioSubMenu(menu, TOOLBAR_SUBMENU);
		// Each choice is an anonymous iiiaction with its own action ID and label; the last
		// argument is its initial selection, false for the first three.
		addAndSetSelection(TOOLBAR_SUBMENU, new iiiaction(iiiaction.ACTN_VIEW_TOOLBAR_NONE, "&None") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				WindowUtils.toolbarChanged(iiitoolbar.NONE);
			}
		}, false);
		addAndSetSelection(TOOLBAR_SUBMENU, new iiiaction(iiiaction.ACTN_VIEW_TOOLBAR_TEXT, "&Text Only") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				WindowUtils.toolbarChanged(iiitoolbar.TEXT_ONLY);
			}
		}, false);
		addAndSetSelection(TOOLBAR_SUBMENU, new iiiaction(iiiaction.ACTN_VIEW_TOOLBAR_IMAGE, "&Image Only") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				WindowUtils.toolbarChanged(iiitoolbar.IMAGE_ONLY);
			}
		}, false);
		// The toolbars start with images and text.
		addAndSetSelection(TOOLBAR_SUBMENU, new iiiaction(iiiaction.ACTN_VIEW_TOOLBAR_BOTH, "Im&age and Text") {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				WindowUtils.toolbarChanged(iiitoolbar.IMAGE_AND_TEXT);
			}
		}, true);
	}
	public abstract void clear();
	public abstract boolean menuExist(String menu);
	public abstract void removeCopyItemAndListeners();
	public abstract void updateEditMenuForSWRecordEditorA(boolean enable);
	public abstract void updateEditMenuForSWRecordEditorB();
}
