/*
 * Builds a Swing panel for browsing and editing web option files. A top bar picks a file, a left
 * card panel lists option names as a group tree or a flat list, and a WebOptionsItemEditor on the
 * right edits the open file. pack() must follow construction to build the UI, and setupActions
 * registers the Restart, Print, Close and refresh menu actions, which setAuthorization, setFile
 * and enableAllActions switch on or off. Opening a file goes through actionPerformed:
 * doCloseActions saves the current file before setFile hands the new one to the editor, which also
 * feeds help lookups and printing.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.print.EmailPrinter;
import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class WebOptionsPanel extends iiipanel implements ActionListener, milprintable, traversable {

	/**
	 * Shared translator for label text; convertString reloads it if it is null.
	 */
	private static milstring mString = milstring.getInstance();	
	/**
	 * These labels are translated once, when the class is initialized.
	 */
	public static final String LBL_WO_VIEW_ONLY_MODE   = mString.getString("View Only Mode");
	public static final String LBL_WO_LIST_BY_GROUP    = mString.getString("List by Group");
	public static final String LBL_WO_LIST_ALPHABETICALLY  = mString.getString("List Alphabetically");
	public static final String LBL_WO_HELP   = mString.getString("Web Options Help");
	public static final String LBL_WO_SELECT_FILE   = mString.getString("Select a File");
	public static final String LBL_WO_OPEN    = mString.getString("Open");
	public static final String LBL_WO_HELP_TOOLTIP = mString.getString("See information in the User Manual about these options.");
	public static final String LBL_WO_LAST_UPDATE = mString.getString("was last updated on");
	public static final String LBL_WO_RESTART = mString.getString("Restart");
	/**
	 * Set by initializeUI to the text the Add button ends up with, so it stays empty until the
	 * panel is packed.
	 */
	public static String LBL_WO_ADD_COMMAND = "";

	
	
	/**
	 * Translates a message key; a null key gives an empty string without a lookup.
	 */
	public static String convertString(String msg) {
		if (msg != null) {
			if (mString == null)
				mString = milstring.getInstance();
			return mString.getString(msg);
		} else {
			return "";
		}
	}
	/**
	 * Builds the text above the editor; a null time means the file has no stat data, while f
	 * "a.conf" with t "x" gives File "a.conf", the translated last-updated words, then x.
	 */
	public static String getUpdateLabel(String f, String t) {
		if (t == null) {
			return convertString("File") + " \"" + f + "\" " + mString.getString("has no stat");
		} else {
			return convertString("File") + " \"" + f + "\" " + LBL_WO_LAST_UPDATE + " " + t;
		}
	}
	public static void debugPrint(String msg) {
		System.out.println(">>>>>>>>>> " + msg + " <<<<<<<<<<");
		System.out.flush();
	}

	/**
	 * Card names for mLeftPanelLayout; only GROUP_CARD and ITEM_CARD are added in this class.
	 */
	private static final String BLANK_CARD = "blank";
	private static final String GROUP_CARD = "group_card";
	private static final String ITEM_CARD = "item_card";
	private static final String FULL_TEXT_CARD = "full_text";

	private JComboBox mFileSelector;	
	private JButton mButtonSelect;
	private JButton mButtonList;
	private JButton mButtonHelp;

	private JLabel mUpdateLabel;
	private JPanel mRightPanel;
	private JTextArea mNoteText;
	private CardPanel mLeftPanelLayout;	
	private NamedAction mRestartAction;	
	private NamedAction mPrintAction;
	private NamedAction mCloseAction;
	private NamedAction mSaveAction;
	
	/**
	 * Refresh actions from WebappsRefreshClient, set in setupActions; setAuthorization and
	 * removeActions skip them while this is null.
	 */
	private java.util.List m_refreshActions = null;
	/**
	 * Maps a submenu name to the submenu created for it; it is created only when refresh actions
	 * exist.
	 */
	private HashMap m_subMenus;

	
	private WebOptionsItemEditor mItemEditor;
	/**
	 * Cached manual root page; stays null until a server request succeeds, so failed lookups are
	 * tried again on the next call.
	 */
	private String mRootManPage = null;

	/**
	 * Only the layout and the card panel are created here; pack() builds everything else.
	 */
	public WebOptionsPanel() {
		super(new BorderLayout());
		mLeftPanelLayout = new CardPanel();
	}

	/**
	 * Reloads the file list for the logged-in user; does nothing before pack() creates the combo
	 * box, and disables Open when the list is empty.
	 */
	public void refreshFileSelector() {
		if (mFileSelector != null) {
			mFileSelector.removeAllItems();
			FileEntry[] fe = getWWWFileEntries();
			for (int i = 0; i < fe.length; i++)
				mFileSelector.addItem(fe[i]);
			if (mFileSelector.getItemCount() <= 0) 
				mButtonSelect.setEnabled(false);
			else
				mButtonSelect.setEnabled(true);
		}
	}

	/**
	 * Run once after construction: it creates the combo box, split pane and update label, then
	 * primes the manual page cache and applies the user's rights.
	 */
	public void pack() {

		JPanel topPanel = new JPanel();
		// Items are FileEntry wrappers, so the combo box shows each file's display label.
		mFileSelector = new SierraJComboBox(getWWWFileEntries());
		mFileSelector.addActionListener(this);

		JLabel fileLabel = computil.getJLabelFor(LBL_WO_SELECT_FILE, mFileSelector);
		mFileSelector.addActionListener(this);
		fileLabel.setDisplayedMnemonic('S');
		topPanel.add(fileLabel);
		topPanel.add(mFileSelector);

		mButtonSelect = computil.getJButton(LBL_WO_OPEN);
		mButtonSelect.setMnemonic('O');
		if (mFileSelector.getItemCount() <= 0) 
			mButtonSelect.setEnabled(false);
		else
			mButtonSelect.setEnabled(true);
		mButtonSelect.addActionListener(this);
		topPanel.add(mButtonSelect);
		topPanel.add(Box.createHorizontalGlue());
		add(topPanel, BorderLayout.NORTH); 

		JPanel bottomPanel = new JPanel(new BorderLayout());
		JSplitPane split = initializeUI();
		// On the first pack initializeUI runs while mUpdateLabel is still null and skips its
		// setUpdateLabel call, so the label is handed to the editor below.
		mUpdateLabel = new JLabel();
		Font f = mUpdateLabel.getFont();
		mUpdateLabel.setFont(new Font(f.getName(), f.ITALIC, f.getSize()));
		mUpdateLabel.setText("");
		if (mItemEditor != null)
			mItemEditor.setUpdateLabel(mUpdateLabel);

		bottomPanel.add(mUpdateLabel, BorderLayout.NORTH);	
		bottomPanel.add(split);
		add(bottomPanel, BorderLayout.CENTER);

		getManRootPage();
		// Runs after the editor exists so the access check reaches it.
		setAuthorization();
	}

	/**
	 * Builds the left card panel holding two trees and the right editor panel, then joins them in
	 * a horizontal split; the editor is made first because the tree listeners and the Add button
	 * refer to it.
	 */
	private JSplitPane initializeUI() {

		mItemEditor = new WebOptionsItemEditor(userCanAccess(), null);

		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setBackground(getBackground());
		leftPanel.setMinimumSize(new Dimension(0,0));

		mButtonList = computil.getJButton(LBL_WO_LIST_ALPHABETICALLY);
		mButtonList.addActionListener(this);
		leftPanel.add(mButtonList, BorderLayout.NORTH);
		mButtonList.setMnemonic('L');

		// Tree 1 shows groups with their items and is shown first, matching the List
		// Alphabetically button text; tree 2 is the flat item list.
		JTree tree = buildGroupTree(1);
		tree.setBackground(getBackground());
		JPanel p = new JPanel(new BorderLayout());
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setBackground(getBackground());
		p.add(scroll, BorderLayout.CENTER);
		mLeftPanelLayout.add(GROUP_CARD, p); 
		mLeftPanelLayout.showCard(GROUP_CARD);

		tree = buildGroupTree(2);
		tree.setBackground(getBackground());
		scroll = new JScrollPane(tree);
		p = new JPanel(new BorderLayout());
		p.add(scroll, BorderLayout.CENTER);
		mLeftPanelLayout.add(ITEM_CARD, p); 

		leftPanel.add(mLeftPanelLayout, BorderLayout.CENTER);

		mRightPanel = new JPanel(new BorderLayout());
		mRightPanel.setBackground(getBackground());
		mRightPanel.setMinimumSize(new Dimension(0,0));

		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		JPanel buttonPanel = new JPanel(new BorderLayout());
		mButtonHelp = computil.getJButton(LBL_WO_HELP);
		mButtonHelp.setMnemonic('W');
		mButtonHelp.setToolTipText(LBL_WO_HELP_TOOLTIP);
		mButtonHelp.addActionListener(this);
		buttonPanel.add(mButtonHelp, BorderLayout.WEST);

		JButton buttonAdd = computil.getJButton("A&dd");
		// Records the Add button text as computil returned it so it can be compared against
		// elsewhere.
		LBL_WO_ADD_COMMAND = buttonAdd.getText();
		// Add clicks go to the editor, not to this panel's actionPerformed.
		buttonAdd.addActionListener(mItemEditor);
		mItemEditor.setButtonAdd(buttonAdd);
		mItemEditor.setButtonHeader(false);
		buttonPanel.add(buttonAdd, BorderLayout.EAST);

		topPanel.add(buttonPanel, BorderLayout.CENTER);
		mItemEditor.add(topPanel, BorderLayout.NORTH);


		mRightPanel.add(mItemEditor, BorderLayout.CENTER);
		add(mRightPanel, BorderLayout.CENTER);

		SierraJSplitPane split = new SierraJSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, mRightPanel);
		split.setBackground(getBackground());
		split.setOneTouchExpandable(true);
		split.setDividerSize(7);
		// A weight of .1 gives the left list 10 percent of any extra width and the editor 90
		// percent.
		split.setResizeWeight(.1); 

		// The 250 pixel divider position is set only for left-to-right orientation; otherwise the
		// split pane places it.
		if (computil.getDefaultComponentOrientation().isLeftToRight()) {
			split.setDividerLocation(250);
		}
		if (mUpdateLabel != null)
			mItemEditor.setUpdateLabel(mUpdateLabel);

		return split;
	}

	/**
	 * Builds a read-only, single-selection tree with a hidden root over the model for view which;
	 * for view 2 the renderer drops icons so the flat list shows plain names.
	 */
	private JTree buildGroupTree(int which) {

		DefaultTreeModel treeModel = buildTreeModel(which);

		JTree theTree = new JTree(treeModel);
		theTree.setEditable(false);
		theTree.setRootVisible(false); 
		theTree.setBackground(getBackground());

		theTree.getSelectionModel().setSelectionMode
		(TreeSelectionModel.SINGLE_TREE_SELECTION);

		theTree.putClientProperty("JTree.lineStyle", "None");

		// One listener takes mouse, key and model events and passes selections to the shared
		// editor.
		WebOptionsGroupTreeListener treeListener = new WebOptionsGroupTreeListener(theTree, null, mItemEditor);
		theTree.addMouseListener(treeListener);
		theTree.addKeyListener(treeListener);
		treeModel.addTreeModelListener(treeListener);

		resourceutil.getInstance();
		new ImageIcon(SierraImage.getInstance().getImage(0,"tbarrowdown.png"));
		new ImageIcon(SierraImage.getInstance().getImage(0,"tbarrowright.png"));

		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
		    public Component getTreeCellRendererComponent(JTree tree, Object value, 
                       boolean sel, boolean expanded, boolean leaf, int row, 
                       boolean hasFocus) {

                                        Component renderer = super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);

		    // in the web skin, keep cells at least 280 pixels wide
		    if (AppContext.isWebSkin()) {
				Dimension newDim = renderer.getPreferredSize();
				if (newDim != null) {
					// For example a 190 x 18 cell becomes 280 x 18, while a 300 wide cell keeps
					// its size.
					if (newDim.width < 280)
						renderer.setPreferredSize(new Dimension(280, newDim.height));
					else 
						renderer.setPreferredSize(newDim);
				}
			}
			return renderer;
		    }
		};

		// Unselected cells use the panel background so the tree blends in.
		renderer.setBackground(getBackground());
		renderer.setBackgroundNonSelectionColor(getBackground());

		if (which == 2) {
			renderer.setLeafIcon(null);
			renderer.setOpenIcon(null);
			renderer.setClosedIcon(null);
		}
		theTree.setCellRenderer(renderer);
		return theTree;
	}

	/**
	 * View 1 gives the root one child per shown group, each holding its item names; view 2 gives
	 * one leaf per item; any other value logs a message and returns an empty root.
	 */
	private DefaultTreeModel buildTreeModel(int which) {

		//create root node
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
		//Root allows children
		rootNode.setAllowsChildren(true);

		java.util.List groupTokens = WebOptionsFile.getAllGroups();

		if (which == 1) {
			DefaultMutableTreeNode groupNode = null;

			ListIterator iter = groupTokens.listIterator();
			WebOptionsFile wofile = null;
			while (iter.hasNext()) {
				wofile = (WebOptionsFile)iter.next();
				// Groups whose show flag is off get no node.
				if (wofile.getGroupShow()) {
					String i18nName = convertString(wofile.getGroupName());
		 			groupNode = new DefaultMutableTreeNode(i18nName);
					// The unfiled group gets a node but no item children.
					if (!wofile.getGroupName().toString().equals("Unfiled WWWOPTIONs")) {
						String items[] = wofile.getGroupItemArray();
						if (items != null) {
							// Scans 128 slots and skips null ones, so gaps in the item array add
							// no blank nodes.
							for (int i=0; i < 128; i++) {
								if (items[i] != null) {
									DefaultMutableTreeNode item = new DefaultMutableTreeNode(items[i]);
									groupNode.add(item);
								}
							}
						}
					}
					rootNode.add(groupNode);
				}
			}
		} else if (which == 2) {
				java.util.List items = WebOptionsFile.getAllItems();

			if (items != null) {
				ListIterator iter2 = items.listIterator();
				while (iter2.hasNext()) {
					DefaultMutableTreeNode node = new DefaultMutableTreeNode((String)iter2.next());
					rootNode.add(node);
				}
			} else
				System.out.println("WebOptions item list cannot be found");
		} else {
			System.out.println("WebOptions buildTreeModel has an invalid parameter");
		}
		//now create the tree model from rootNode
		return new DefaultTreeModel(rootNode);
	}

	/**
	 * Applies the current user's rights to the editor, Restart, Print and any refresh actions;
	 * without access the open file is saved and closed and the panel cleared.
	 */
	public void setAuthorization() {
		boolean enable = userCanAccess();
		if (mItemEditor != null)
			mItemEditor.userCanAccess(enable);	
		if (mRestartAction != null) {
			mRestartAction.setEnabled(enable);
		}
		if (mPrintAction != null) {
			mPrintAction.setEnabled(enable);
		}
		if (m_refreshActions != null) {
			if (!m_refreshActions.isEmpty()) {
				for (int i=0; i < m_refreshActions.size(); i++) {
					((WebappsRefreshClient.RefreshAction)m_refreshActions.get(i)).updateEnabled();
				}
			}
		}
		if (!enable) {
			doCloseActions();
			setFile(null);
		}
	}

	/**
	 * Access is one authorization flag of the current user, read afresh on each call, so a change
	 * in rights shows at the next check.
	 */
	private boolean userCanAccess() {
		user theUser = user.getCurrentUser();
		return theUser.hasAuthorization(32);
	}

	/**
	 * Combo box item wrapping a file; toString supplies the shown text, and a null file shows as
	 * empty.
	 */
	private static class FileEntry {
		private WebOptionsFile woFile;

		private FileEntry(WebOptionsFile file) {
			woFile = file;
		}
		public WebOptionsFile getFile() {
			return woFile;
		}
		public String getFileName() {
			if (woFile == null)
				return "";
			else
				return woFile.getFileName();
		}
		public String toString() {
			if (woFile == null)
				return "";
			else
				return woFile.getDisplayLabel();
		}
	}

	/**
	 * Wraps every file from getAllFiles; a null list gives an empty array.
	 */
	private FileEntry[] getFileEntries() {
		java.util.List files = WebOptionsFile.getAllFiles();

		int cnt = 0;
		if (files != null)
			cnt = files.size();

		FileEntry[] entries = new FileEntry[cnt];

		for (int i = 0; i < cnt; i++) {
			entries[i] = new FileEntry((WebOptionsFile)files.get(i));
		}
		return entries;	
	}

	/**
	 * Like getFileEntries but limited to the files returned for the logged-in user name; a null
	 * list gives an empty array.
	 */
	private FileEntry[] getWWWFileEntries() {
		java.util.List files = WebOptionsFile.getAllWWWFiles(login.instance().getUsername());

		int cnt = 0;
		if (files != null)
			cnt = files.size();

		FileEntry[] entries = new FileEntry[cnt];

		for (int i = 0; i < cnt; i++) {
			entries[i] = new FileEntry((WebOptionsFile)files.get(i));
		}
		return entries;	
	}

	/**
	 * Opens wfile in the panel, or clears the panel when it is null; if the editor's stopEditing
	 * returns false nothing changes.
	 */
	private void setFile(WebOptionsFile wfile) {
		if (mItemEditor != null && !mItemEditor.stopEditing()) {
			return;
		}

		if (wfile == null) {
			statusbar.getStatusBar(this).setResultsTray("");
			mUpdateLabel.setText("");
			if (mItemEditor != null) {
				mItemEditor.stopEditing();
				mItemEditor.setButtonHeader(false);
			}
			// With no file open, Restart, Print and Close are all switched off.
			disableAllActions();
			return;
		} else {
			// Users without access can still open a file; the status bar marks it view only.
			if (!userCanAccess())
				statusbar.getStatusBar(this).setMessageTray(LBL_WO_VIEW_ONLY_MODE);
		}
		statusbar.getStatusBar(this).setResultsTray(convertString("File:") + " " + wfile.getLabel());
		if (mUpdateLabel != null)
			mUpdateLabel.setText(getUpdateLabel(wfile.getLabel(), wfile.getLastUpdate()));

		if (mItemEditor != null) {
			// Choosing the file already in the editor keeps its current editing session.
			if (mItemEditor.getFile() != wfile) {
				mItemEditor.stopEditing();
				mItemEditor.setFile(wfile);
				mItemEditor.startEditing(); 
			}
		}
	}

	/**
	 * Asks the server for the manual root page and caches it; on no response or a status other
	 * than ok it logs and returns null.
	 */
	public String getManRootPage() {
		if (mRootManPage == null) {	
			milproto.Request req = new milproto.Request("get_weboptions_rootmanual");
			if (req == null) {
				System.out.println("WebOptions:getManRootPage failed with milproto request");
			} else {
				Map response = milstdprotocol.sendRequest(req);
				String status = null;
				if (response != null)
					status = (String)response.get("status");
				if (status != null && status.equals("ok")) { 
					mRootManPage = (String)response.get("manrootpage");
				} else {
					System.err.println("WebOptions:getManRootPage:could not load " + (status != null?status:" null status"));
				}
			}
		}
		return mRootManPage;
	}


	/** **************
	 * graphical user interface methods for traversable
	 * ***************/
	public boolean enter() {
		return true;
	}
	/**
	 * Leaving the panel is allowed only when the editor can stop editing.
	 */
	public boolean exit() {
		if (mItemEditor != null)
			return mItemEditor.stopEditing();
		else
			return true;
	}
	/**
	 * Cancels the editor's edits instead of saving them.
	 */
	public void quit() {
		if (mItemEditor != null)
			mItemEditor.cancelEditing();
	}

	/**
	 * Needs the editor, so it must follow pack(). Only when doSave succeeds is Close disabled, the
	 * panel cleared and editing cancelled; Open and Close go on only on true.
	 */
	public boolean doCloseActions() {
		boolean rtn = mItemEditor.doSave();
		if (rtn) {
			if (mCloseAction != null) {
				mCloseAction.setEnabled(false);
			}
			setFile(null);
			quit();
		}
		return rtn;
	}

	/**
	 * Shows msg in a warning dialog owned by this panel.
	 */
	private void showDialogue(String title, String msg) {

		milstring.getInstance();
		milmsgbox dlg = new milmsgbox(title, milmsgbox.WARNING_DIALOG);
		dlg.addMessage(msg);
		dlg.showDialog(this);
	}


	/** ***************
	 * action command methods
	 * ***************/
	public void actionPerformed(ActionEvent e) {

		// Reads the combo box selection and the editor's file before dispatching on the command
		// text.
		FileEntry entry = null;
		WebOptionsFile mFile = null;
		if (mFileSelector != null)
			entry = (FileEntry)mFileSelector.getSelectedItem();

		if (mItemEditor != null)
			mFile = mItemEditor.getFile();

		String cmd = e.getActionCommand();

		// Combo box selection changes are ignored, so a file opens only through the Open button.
		if (!cmd.equals("comboBoxChanged")) {
			// Open is matched against the translated and the untranslated label.
			if (cmd.equals(convertString("Open")) || cmd.equals(LBL_WO_OPEN) || cmd.equals("Open")) {
				// The current file is saved and closed first; if that save fails the chosen file
				// is not opened.
				if (doCloseActions()) { 
					setFile(entry!=null?entry.getFile():null);
					enableAllActions();
				}

			} else if (cmd.equals(LBL_WO_LIST_ALPHABETICALLY)) {
				// The button text flips to offer the other view.
				if (mButtonList != null)	
					mButtonList.setText(LBL_WO_LIST_BY_GROUP);
				// show item cards rather than group cards
				mLeftPanelLayout.showCard(ITEM_CARD);
				if (mItemEditor != null) {
					// The editor drops its current view and gets the list mode matching the shown
					// tree, 2 for alphabetical, 1 for grouped.
					mItemEditor.removeComponentView();
					mItemEditor.setListBy(2);
				}
			} else if (cmd.equals(LBL_WO_LIST_BY_GROUP)) { 
				if (mButtonList != null)
					mButtonList.setText(LBL_WO_LIST_ALPHABETICALLY);
				// show list grouped by type
				mLeftPanelLayout.showCard(GROUP_CARD);
				if (mItemEditor != null) {
					mItemEditor.removeComponentView();
					mItemEditor.setListBy(1);
				}
			} else if (cmd.equals(LBL_WO_HELP)) {
				// The page anchor is the selected group's manual page, else the root page; with
				// neither, the bare manual address is opened.
				StringBuffer buf = new StringBuffer();
				buf.append("http://help.example/manual/Default.htm#");

				WebOptionsFile wfile = getGroupMatch(mItemEditor.getSelectedGroup());
				if (wfile != null) {
					String grpPage = wfile.getGroupManPage();
					if (grpPage != null) {
						buf.append(grpPage);
					} else if (getManRootPage() != null) {
						buf.append(getManRootPage());
					}
				} else if (getManRootPage() != null) {
					buf.append(getManRootPage());
				}

				 try {
				// The web skin opens the page in a browser tab through AjaxSwing, other skins use
				// the system browser; failures are only logged.
				if (AppContext.isWebSkin()) {
					AjaxSwingManager.openInNewTab(buf.toString());
		 		} else {
		 			Desktop.getDesktop().browse(new URI(buf.toString()));
				 }
				} catch (Exception exc) {
					System.out.println("WebOptions:"+exc.toString());
				}
	
			} else if(mUpdateLabel != null) {
				// Any other command is reported in the update label.
				mUpdateLabel.setText("unsupported command: <" + cmd + ">");
			} 
		}
	}
	/**
	 * Returns the first group whose name equals wgroup, or null when none match or the group list
	 * is null.
	 */
	private WebOptionsFile getGroupMatch(String wgroup) {
		java.util.List mGroupTokens = WebOptionsFile.getAllGroups();
		if (mGroupTokens != null) {
			ListIterator iter = mGroupTokens.listIterator();
			WebOptionsFile wofile = null;
			while (iter.hasNext()) {
				wofile = (WebOptionsFile)iter.next();
				if (wofile.getGroupName().equals(wgroup)) { 
					return wofile;
				}
			}
		}
		return null;
	}
	/**
	 * Only existing actions are touched; before setupActions all three are null.
	 */
	private void disableAllActions() {
    		if (mRestartAction != null) {
			mRestartAction.setEnabled(false);
    		}
    		if (mPrintAction != null) {
			mPrintAction.setEnabled(false);
    		}
    		if (mCloseAction != null) {
			mCloseAction.setEnabled(false);
    		}
	}

	/**
	 * Restart and Print follow the user's access, while Close is always enabled so a view-only
	 * user can still close the file.
	 */
	private void enableAllActions() {
			boolean enable = userCanAccess();
    		if (mRestartAction != null) {
			mRestartAction.setEnabled(enable);
    		}
    		if (mPrintAction != null) {
			mPrintAction.setEnabled(enable);
    		}
    		if (mCloseAction != null) {
			mCloseAction.setEnabled(true);
    		}
	}

	/**
	 * Creates each menu action once and reuses it on later calls; refresh actions get a Tools
	 * submenu only when there are some.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
    		if (mRestartAction == null) {
        		mRestartAction = new RestartAction();
    		}
    		actionMgr.add(iiiactionmanager.FILE_MENU, mRestartAction, true);

    		if (mPrintAction == null) {
        		mPrintAction = new PrintAction();
    		}
    		actionMgr.add(iiiactionmanager.FILE_MENU, mPrintAction, true);

    		if (mCloseAction == null) {
        		mCloseAction = new CloseAction();
    		}
    		actionMgr.add(iiiactionmanager.FILE_MENU, mCloseAction, true);

		// add refresh actions
		m_refreshActions = WebappsRefreshClient.getRefreshActions(this);
		
		if (!m_refreshActions.isEmpty()) {
			m_subMenus = new HashMap();
			if (m_subMenus.get("Refresh Application") == null) 
				m_subMenus.put("Refresh Application", 
					actionMgr.createAndGetSubMenu("&Tools", "Refresh Application"));
			if (!m_refreshActions.isEmpty()) {
				for (int i=0; i < m_refreshActions.size(); i++) {
					actionMgr.add("Refresh Application", (NamedAction)m_refreshActions.get(i), false);
				}
			}
			// Applies access rights to the newly added refresh actions.
			setAuthorization();
		}

		if (mItemEditor != null)
			mItemEditor.setupActions(actionMgr);

		// Runs last, so Restart, Print and Close start off until enableAllActions turns them on
		// when a file opens.
		disableAllActions();
	}

	/**
	 * Unregisters the actions setupActions added, plus the editor's, and always removes the
	 * refresh submenu.
	 */
	public void removeActions(iiiactionmanager actionMgr) {
    		if (mPrintAction != null) {
			actionMgr.remove(mPrintAction);
    		}
    		if (mRestartAction != null) {
			actionMgr.remove(mRestartAction);
    		}
    		if (mCloseAction != null) {
			actionMgr.remove(mCloseAction);
    		}
		if (mSaveAction != null)
			actionMgr.remove(mSaveAction);

		if (mItemEditor != null)
			mItemEditor.removeActions(actionMgr);
		if (m_refreshActions != null) {
			if (!m_refreshActions.isEmpty()) {
				for (int i=0; i < m_refreshActions.size(); i++) {
					actionMgr.remove((NamedAction)m_refreshActions.get(i));
				}
			}
		}
                actionMgr.removeSubMenu("&Tools", "Refresh Application");

	}

	/**
	 * Saves the current file, then asks the server to restart it using its name, label and ports;
	 * no reply or a status of error is shown in a warning dialog.
	 */
	private class RestartAction extends iiiaction {
		private RestartAction() {
		    super("Restart",  "&Restart", "Restart", "Restart", "restart_server.png");
		}

		public void actionPerformed(ActionEvent e) {

			WebOptionsFile mFile = null;

			if (mItemEditor != null) {
				// A failed save stops the restart.
				if (!mItemEditor.doSave())
					return;
				mFile = mItemEditor.getFile();
			}

			milproto.Request req = new milproto.Request("restart_wwwoption");
			req.put("file", mFile.getFileName());
			req.put("label", mFile.getLabel());
			req.put("ports", mFile.getPorts());
			Map response = milstdprotocol.sendRequest(req);
			if (response == null) {
				showDialogue(LBL_WO_RESTART + " " + mFile.getFileName(), convertString("No response from server"));
				return;
			}
			String status = (String)response.get("status");
			if (status != null && status.equals("error")) {
				showDialogue(LBL_WO_RESTART + " " + mFile.getFileName(), (String)response.get("message"));
			}
		}
	}

	private class PrintAction extends iiiaction {
		private PrintAction() {
			super("PrintTable",  "&Print file (Standard Printer)", "Print", "Print (Standard Printer)", "print.png");
		}
		public void actionPerformed(ActionEvent e) {
			// Prints the whole panel through print().
			WebOptionsPanel.this.print(); 
		}
    	}

	private class CloseAction extends iiiaction {
		private CloseAction() {
			super("Close",  "&Close", "Close", "Close", "close_file.png");
		}
		public void actionPerformed(ActionEvent e) {
			// The file list is reloaded only after a successful close.
			if (doCloseActions()) {
				refreshFileSelector();
			}
		}
	}

    	/**
    	 * Prints this panel on the standard printer with a one-character margin, with page numbers
    	 * off only for an EmailPrinter, and returns the printer's result.
    	 */
    	public boolean print() {
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);
		if (printer.getPrinter() instanceof EmailPrinter) {
			doc.setPageNumbering(false);	
		} else {
			doc.setPageNumbering(true);
		}
		return printer.print(doc);
	}

    	/**
    	 * Adds the open file's name, a blank line and then the editor's data; adds nothing when no
    	 * file is open.
    	 */
    	public void addPrintData(java.util.List prtData) {

		if (mItemEditor != null) {
			WebOptionsFile wofile = mItemEditor.getFile();
			if (wofile != null) {
				prtData.add(wofile.getFileName());
				prtData.add(" ");
				mItemEditor.addPrintData(prtData);
			}
		}
	}


}
