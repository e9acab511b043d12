/*
 * Edits a web options file as a scrolling list of keyword/value rows. startEditing locks the file,
 * fetches its lines with a "get_wwwoption_file" request and parses them into WebOptionsItem
 * objects kept in a static list that every editor instance shares. findWWWoptions and
 * findOptionsInGroup pick items out of that list, and addComponentView shows one editable row per
 * item. Row listeners write edits straight into the items and enable the static save action. save
 * turns the list back into lines and sends them with "update_wwwoption_file", and stopEditing
 * unlocks the file and drops the file and items.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class WebOptionsItemEditor extends iiipanel implements ActionListener, milprintable {
	
	/**
	 * Shared by all editors and created once in setupActions. Its enabled state doubles as the
	 * "unsaved changes" flag that getSave, doSave and save all test.
	 */
	static private NamedAction mSaveAction;

	/**
	 * Static, so a value set through one editor applies to every editor. Each new editor resets it
	 * to false in its no-arg constructor.
	 */
	static private boolean mUserCanAccess=false;
	
	/**
	 * Lines from the server separate fields with this character; getAllItems swaps it for DELIM
	 * before parsing each line.
	 */
	private static final char	CTRL_A 					= (char) 0x01;
	private static final char	DELIM = (char) 0xB7;
	private static final String LBL_NO_FILE_SELECTED			= "No file is selected.";
	private static final String LBL_NO_GROUP_SELECTED			= "No group is selected.";
	private static final  String LBL_DELETE_INACTIVE			= "Delete Inactive";

	private static final String LBL_SAVE_FILE = "Save file";
	private static final String LBL_SAVE_CHANGES = "File has changed. Save changes?";
	
	private static final String	LBL_DELETE_WOPTION			= "Delete woption";
	private static final String	LBL_DELETE_MSG				= "Are you sure you wish to delete";

	private static final String	INACTIVE_BOX_NAME			= "inactive";
	private static final String	DELETE_BOX_NAME				= "delete";
	private static final String	ITEM_TEXTAREA_NAME			= "item";
	private static final String	VALUE_TEXTAREA_NAME			= "value";
	
	/**
	 * Static file and item list shared by every editor. The list is built once by getAllItems and
	 * dropped by clearAllItems, which setFile always calls.
	 */
	static private WebOptionsFile mFile;
	static private List<WebOptionsItem> mAllItems;
	
	private JScrollPane mScrollPane;
	private JPanel		mScrollPanel;

	private JLabel mLabel;
	private JButton mButtonAdd;
	private JLabel mUpdateLabel;
	private int mListBy = 1;
	private String mSelectedGroup;
	private String mSelectedItem;
	

	/**
	* Default Constructor for WebOptionsItemEditor
	*/
	public WebOptionsItemEditor() {
		super(new BorderLayout());
		mUserCanAccess = false;
		
		mLabel = new JLabel();
		setLabelForFile();
		mLabel.setHorizontalAlignment(JLabel.CENTER);
		add(mLabel, BorderLayout.CENTER);
		// mButtonAdd is still null here, so this call does nothing. The button's visibility is set
		// only once it has been supplied through setButtonAdd and userCanAccess or setFile runs.
		setButtonHeader(false);
		setListBy(1);
	}
	/**
	* Constructor for WebOptionsItemEditor
	*/
	public WebOptionsItemEditor(boolean canAccess, WebOptionsFile file) {
		this();
		userCanAccess(canAccess);
		setFile(file);
		if (mFile == null)
			setLabelForFile();
		else
			setLabelForGroup();
	}
	/**
	 * Enabling the save action here also makes getSave report pending changes until a save
	 * succeeds or startEditing disables it again.
	 */
	public void userCanAccess(boolean canAccess) {
		mUserCanAccess = canAccess;
		if (mSaveAction != null)
			mSaveAction.setEnabled(canAccess);
		setButtonHeader(mUserCanAccess);
	}
	public void setButtonHeader(boolean visible) {
		if (mButtonAdd != null)
			mButtonAdd.setVisible(visible);
	}
	public void setButtonAdd(JButton btn) {
		mButtonAdd = btn;
	}
	public void setUpdateLabel(JLabel upLabel) {
		mUpdateLabel = upLabel;
	}
	public void setListBy(int listBy) {
		mListBy = listBy;
	}
	public int getListBy() {
		return mListBy;
	}
	public void setSelectedGroup(String grp) {
		mSelectedGroup = grp;
	}
	public String getSelectedGroup() {
		return mSelectedGroup;
	}
	public void setSelectedItem(String item) {
		mSelectedItem = item;
	}
	public String getSelectedItem() {
		return mSelectedItem;
	}

	/**
	 * Clearing before nulling also empties the list object that earlier callers of getAllItems
	 * still hold. The next getAllItems call with non-null lines then builds a fresh list.
	 */
	public static synchronized void clearAllItems() {
		if (mAllItems != null) {
			mAllItems.clear();
			mAllItems = null;
		}
	}
	/**
	 * Builds the list only when none exists and lines is non-null; otherwise the lines are ignored
	 * and the current list, possibly null, is returned. For example, a second call with different
	 * lines still returns the first list. Each item's group is looked up in mFile only when a file
	 * is set and the parsed item has a keyword.
	 */
	public static synchronized List<WebOptionsItem> getAllItems(List<String> lines) {
		if (mAllItems == null && lines!=null) {
			mAllItems = new ArrayList<WebOptionsItem>(lines.size());
			int cnt = lines.size();
			for (int i=0; i<cnt; i++) {
				String line = lines.get(i).toString();
				// swap the control-character delimiter for the display delimiter
				line = line.replace(CTRL_A, DELIM);
				WebOptionsItem woItem  = new WebOptionsItem(line);
				if (woItem.getKeyword() != null && mFile != null)
					woItem.setGroup(mFile.getGroupNameOfOption(woItem.getKeyword()));
				mAllItems.add(woItem);
			}
		}
		return mAllItems;
	}
	/**
	 * Returns null when nothing is loaded, otherwise a new list, possibly empty. Stored groups are
	 * passed through convertString before comparing, so grp must already be in converted form.
	 */
	public List<WebOptionsItem> findOptionsInGroup(String grp) {
		List<WebOptionsItem> options = null;
		if (mAllItems != null){
			options = new ArrayList<WebOptionsItem>();
			int cnt = mAllItems.size();
			for (int i=0; i<cnt; i++) {
				WebOptionsItem item = mAllItems.get(i);
				if (item != null && item.getGroup() != null &&
					WebOptionsPanel.convertString(item.getGroup()).equals(grp)) {
						options.add(item);
				}
			}
		}
		return options;
	}
	/**
	 * Resets the flags that findWWWoptions sets, so items can be handed out again. No null check
	 * is made, because getAllItems and actionPerformed add only non-null items.
	 */
	public void clearDisplayBit() {
		if (mAllItems != null){
			int cnt = mAllItems.size();
			for (int i=0; i<cnt; i++) {
				WebOptionsItem item = mAllItems.get(i);
				item.setDisplayed(false);
			}
		}
	}
	/**
	 * Each matched item is marked displayed, so a later call with another basename skips it until
	 * clearDisplayBit runs. This lets every item be claimed by at most one basename. basename must
	 * be non-null because it is trimmed.
	 */
	public List<WebOptionsItem> findWWWoptions( String basename) {
		if (mAllItems == null)
			return null;
		List<WebOptionsItem> options = new ArrayList<WebOptionsItem>();
		basename = basename.trim();
		int cnt = mAllItems.size();
		for (int i=0; i<cnt; i++) {
			WebOptionsItem item = mAllItems.get(i);
			if (item == null || item.getDisplayed())
				continue;	
			String keyword = item.getKeyword();
			if (keyword == null)
				continue;
			keyword = keyword.trim();
			if (keyword.equals(basename)) {
				options.add(item);
				item.setDisplayed(true);
			} else if (keyword.equals("BROWSE") &&
					basename.equals("BROWSE50")){
				// NOTE: BROWSE is not listed under BROWSE50
				continue;
			} else if (basename.equals("IMAGE_MATTYPE") && keyword.startsWith(basename) && 
					keyword.length() >= basename.length()+1) {
				// For IMAGE_MATTYPE any longer keyword with that prefix matches, whatever follows,
				// e.g. "IMAGE_MATTYPE_X".
				options.add(item);
				item.setDisplayed(true);
			} else if (keyword.startsWith(basename)){
				// The keyword starts with basename but is not equal to it, so the suffix has at
				// least one character and charAt(0) is in range. With basename "FOO", these
				// keywords are accepted: "FOO2" (digit), "FOO_en" or "FOO_*x" (underscore then
				// a-z, 0-9 or '*'), and "FOO_P1" (underscore, capital P, digit). "FOOBAR" is
				// rejected.
				String possibleSuffixes = keyword.substring(basename.length());
				if (Character.isDigit(possibleSuffixes.charAt(0))) {
					// add 0
					options.add(item);
					item.setDisplayed(true);
				} else if (possibleSuffixes.length() >= 2 && 
						possibleSuffixes.matches("_[a-z0-9*].*")) {
					// add 1
					options.add(item);
					item.setDisplayed(true);
				} else if (possibleSuffixes.length() >= 3 && 
							possibleSuffixes.charAt(0) == '_' &&
							possibleSuffixes.charAt(1) == 'P' && 
							Character.isDigit(possibleSuffixes.charAt(2))) {
					// add 2a
					options.add(item);
					item.setDisplayed(true);
				} else if (possibleSuffixes.length() >= 4 && 
							possibleSuffixes.charAt(0) == '_' &&
							Character.isLowerCase(possibleSuffixes.charAt(1)) && 
							Character.isLowerCase(possibleSuffixes.charAt(2)) && 
							Character.isLowerCase(possibleSuffixes.charAt(3))) {
					// add 2b
					options.add(item);
					item.setDisplayed(true);
				} else if (possibleSuffixes.length() >= 7 && 
							possibleSuffixes.charAt(0) == '_' &&
							possibleSuffixes.charAt(1) == 'a' &&
							Character.isLowerCase(possibleSuffixes.charAt(2)) && 
							Character.isLowerCase(possibleSuffixes.charAt(3)) && 
							Character.isLowerCase(possibleSuffixes.charAt(4)) &&
							Character.isLowerCase(possibleSuffixes.charAt(5)) &&
							Character.isLowerCase(possibleSuffixes.charAt(6))) {
					// add 3
					options.add(item);
					item.setDisplayed(true);
				}
			}
		}
		return options;
	}
	/**
	 * True from the first createScollComponent call until removeComponentView or setFile(null)
	 * discards the scroll area.
	 */
	public boolean isComponentView() {
		return (mScrollPane != null);
	}
	/**
	 * Drops every row and the scroll area but keeps the items in mAllItems. Returns false when no
	 * view existed.
	 */
	public boolean removeComponentView() {
		if (mScrollPane != null) {
			mScrollPanel.removeAll();
			mScrollPane.removeAll();
			remove(mScrollPane);
			
			mScrollPane = null;
			mScrollPanel = null;
			
			revalidate();
			repaint();
			return true;
		}
		return false;
	}
	/**
	 * Matches the row by identity with the item, not by equality, and removes only the first
	 * match. getContents removes the item from mAllItems only when this returns true. Assigning
	 * null to woi affects only the local parameter.
	 */
	public boolean removeComponentView(WebOptionsItem woi) {
		boolean rtn = false;
		if (mScrollPanel != null && woi != null) {
			Component[] c = mScrollPanel.getComponents();
			for (int i=0; i<c.length; i++) {
				if (c[i] instanceof WebItemPanel && 
						woi == ((WebItemPanel)c[i]).getItem()){ 
					woi = null;
					rtn = true;
					mScrollPanel.remove(i);
					break;
				}
			}
	
			revalidate();
			repaint();
			return rtn;
		}
		return rtn;
	}

/**
 * Refuses to add a row without a file or item and reports the reason via debugPrint. setLabel("")
 * then blanks the placeholder text, which works here because the file check above passed.
 */
public boolean addComponentView(WebOptionsItem thisItem) { 
		if (getFile()==null) {
			WebOptionsPanel.debugPrint("WebOptionsItemEditor:addComponentView getfile is null");
			return false;
		}
		if (thisItem==null) {
			WebOptionsPanel.debugPrint("WebOptionsItemEditor:addComponentView thisItem is null");
			return false;
		}
		createScollComponent();
	
		mScrollPanel.add(new WebItemPanel(thisItem));
	
		revalidate();
		repaint();
		setLabel("");
		return true;
	}
/**
 * A single-column grid gives each item its own line. The header text names the two checkboxes that
 * each WebItemPanel places first, in the same order.
 */
public void createScollComponent() {
	if (mScrollPanel == null) {
		mScrollPanel = new JPanel(new GridLayout(0,1));
		mScrollPane = new JScrollPane(mScrollPanel);
		mScrollPane.setColumnHeaderView(new JLabel(WebOptionsPanel.convertString(LBL_DELETE_INACTIVE),JLabel.LEADING));
	
		add(mScrollPane, BorderLayout.CENTER);
	}
}
	/**
	 * Works only after items are loaded. The new item takes the selected keyword and group only
	 * when the selected item is non-empty; otherwise it starts blank. It is appended to the list,
	 * so save writes it after all existing lines, and the save action is enabled.
	 */
	public void actionPerformed(ActionEvent e)  {
		//adds a new option, preset to the selected keyword and group
		final String cmd = e.getActionCommand();
		if ((cmd.equals(WebOptionsPanel.LBL_WO_ADD_COMMAND) || cmd.equals("Add")) && mAllItems != null) {
			WebOptionsItem woi = new WebOptionsItem();
			if (mSelectedItem != null && !mSelectedItem.equals("")) {
				woi.setKeyword(mSelectedItem);
				woi.setGroup(mSelectedGroup);
			}
			mAllItems.add(woi);
			addComponentView(woi);
			componentChanged();
		} 
	}
	/**
	 * Always clears the shared items, so the next startEditing reloads them from the server. A
	 * null file also hides the add button and discards the rows.
	 */
	public void setFile(WebOptionsFile file) {
		mFile = file;
		if (mFile != null) {
			setLabelForGroup();
			setButtonHeader(mUserCanAccess);
		}else {
			setLabelForFile();
			setButtonHeader(false);
			if (mScrollPane != null) {
				mScrollPane.removeAll();
				remove(mScrollPane);
				mScrollPane = null;
				mScrollPanel = null;
			}
		}
		clearAllItems();
	}
	public WebOptionsFile getFile() { return mFile; }
	
	public void setLabelForGroup() {
		if (mLabel != null)
			mLabel.setText(WebOptionsPanel.convertString(LBL_NO_GROUP_SELECTED));
	}
	public void setLabelForFile() {
		if (mLabel != null)
			mLabel.setText(WebOptionsPanel.convertString(LBL_NO_FILE_SELECTED));
	}
	/**
	 * Ignored while no file is set, so the "no file" placeholder cannot be overwritten.
	 */
	public void setLabel(String value) {
		if (mLabel != null && mFile != null) 
			mLabel.setText(value);
	}
	public boolean getSave() {
		return (mSaveAction != null && mSaveAction.isEnabled());
	}

	public boolean doSave() {
		if (mSaveAction != null && mSaveAction.isEnabled() && mFile != null) {
			milmsgbox dlg = new milmsgbox(WebOptionsPanel.convertString(LBL_SAVE_FILE) +" "+mFile.getLabel(), 6);
			dlg.addMessage(WebOptionsPanel.convertString(LBL_SAVE_CHANGES));
			int result = ((Integer)dlg.showDialog(this)).intValue();
			// -1 falls through and returns true without saving; 0 saves first and returns false if
			// the save failed; any other result returns false so the caller can keep the file open.
			// Returns true when there is nothing to save.
			switch(result) {
			case -1:
				break;
			case 0:
				save();
				// save disables the action only when the server answers "ok". An action that is
				// still enabled therefore means the update was rejected or not sent.
				if (getSave())
					return false;
				break;
			default:
				return false;
			}
		}
		return true;
	}
	/**
	 * A failed lock only shows a warning; the file is still fetched and loaded. The caller learns
	 * the lock state from the return value. Items load only when the response status is "ok";
	 * otherwise the list stays as it was, null after setFile. The save action is disabled because
	 * the freshly loaded contents have no changes.
	 */
	public boolean startEditing() {
		if (mFile == null)
			return true;
		FileLock.Status lockStatus = mFile.lock();
		if (!lockStatus.isLocked()) {
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Warning");
			dlg.addMessage(ms.format("Could not lock \"%0\" file.", mFile.getLabel()));
	
			String message = lockStatus.getMessage();
			if (message != null) {
				dlg.addMessage(message);
			}
	
			dlg.showDialog(this);
		}
	
		milproto.Request req = new milproto.Request("get_wwwoption_file");
		req.put("label", mFile.getLabel());
		req.put("file", mFile.getFileName());

		Map response = milstdprotocol.sendRequest(req);
		String status = (String)response.get("status");
		if (status!= null && status.equals("ok")){
			List line = (List)response.get("data");
			// Takes effect only if the list was cleared beforehand, as setFile does. Otherwise the
			// list already held is kept.
			getAllItems(line);
		}
		if (mSaveAction != null)
			mSaveAction.setEnabled(false);
		
		return mFile.isLocked();
	}
	/**
	 * An unlock failure is only reported. The method still calls setFile(null), which drops the
	 * items and rows, and always returns true. Unsaved edits are lost, so callers should use
	 * doSave first.
	 */
	public boolean stopEditing() {
		if (mFile == null)
			return true;
	
		FileLock.Status unlockStatus = mFile.unlock();
		if (unlockStatus.isLocked()) {
			milstring ms = milstring.getInstance();
			milmsgbox dlg = new milmsgbox("Could not unlock file");
			dlg.addMessage(ms.format("Could not unlock \"%0\" file.", mFile.getLabel()));
			String message = unlockStatus.getMessage();
			if (message != null) {
				dlg.addMessage(message);
			}
			dlg.showDialog(this);
		}
		setFile(null);
		if (mSaveAction != null)
			mSaveAction.setEnabled(false);
		return true;
	}
	/**
	 * Only releases the lock; the file, items and rows stay as they are.
	 */
	public void cancelEditing() {
		if (mFile != null) {
			FileLock.Status unlockStatus = mFile.unlock();
			if (unlockStatus.isLocked()) {
				System.err.println("Could not unlock " + mFile.getLabel());
			}
		}
	}
	
	/**
	 * Uses getContents(false), so rows marked for deletion are left out without a prompt and
	 * nothing is removed from the list.
	 */
	public void addPrintData(List prtData) {
		List lines = getContents(false);
		if (lines == null)
			return;
		int cnt = lines.size();
		for (int i=0; i<cnt; i++) {
			milprinter.addLeftJustifiedLine((String)lines.get(i),prtData);
		}
	}

	/**
	 * The same static action instance is registered with every manager that calls this.
	 */
	public void setupActions(iiiactionmanager actionMgr) {
		if (mSaveAction == null) {
			mSaveAction = new SaveAction();
		}
		actionMgr.add(iiiactionmanager.FILE_MENU, mSaveAction, true);
	}
	public void removeActions(iiiactionmanager actionMgr) {
		if (mSaveAction != null)
			actionMgr.remove(mSaveAction);
	}
	private class SaveAction extends iiiaction {
		private SaveAction() {
			super("Save", "&Save file", "Save", "Save", "save_changes.png");

			putValue("AcceleratorKey", KeyStroke.getKeyStroke("ctrl S"));
			// Starts disabled, so getSave reports no changes until an edit calls componentChanged.
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent e) {
			save();
		}
	}
	/**
	 * Each item maps to at most one line. Active "A" with value "1" becomes "A=1", inactive
	 * becomes "# A=1", and active with an empty value becomes "# A=". Comments are written as
	 * stored, blanks become "", and rows marked for deletion produce no line. With ask set, each
	 * marked row triggers a yes/no prompt before being skipped or removed.
	 */
	private List getContents(boolean ask) {
		List output = null;
		if (mAllItems != null) {
			output = new ArrayList(mAllItems.size());
			int cnt = mAllItems.size();
			for (int i=0; i<cnt; i++) {
				WebOptionsItem woi =  mAllItems.get(i);
				if (woi.isDelete() ) {
					if (ask) {
						milmsgbox dlg = new milmsgbox(WebOptionsPanel.convertString(LBL_DELETE_WOPTION), milmsgbox.YESORNO_DIALOG);
						dlg.addMessage(WebOptionsPanel.convertString(LBL_DELETE_MSG)+"  "+ woi.getKeyword());
						int result = ((Integer)dlg.showDialog(this)).intValue();
						switch (result) {
						case -1:
							//we only want to allow the user to delete an keyword
							//the when he hits the save button
							woi.setDelete(false);
							i--; //visit this item again with the mark cleared
							break;
						// The item is removed from the list only if its row was found and removed.
						// Otherwise it stays marked and is simply left out of the output.
						case 0:
							if (removeComponentView(woi)) {
								woi = null;
								mAllItems.remove(i);
								cnt--;
								i--; //readjust for loop
							}
							break;
						// The item stays marked and in the list but is not written, so the prompt
						// comes back on the next save.
						default:
							break;
						}
					}
				} else 	if (! woi.isActive() && woi.getKeyword() != null) {
					output.add("# "+woi.getKeyword()+"="+woi.getValue());
				} else if (woi.isComment()) {
					output.add(woi.getComment());
				} else if (woi.isBlank()) {
					output.add("");
				} else if ((woi.getKeyword() != null ) && (woi.isActive()) &&
					(woi.getValue().equals("") || (woi.getValue().length() == 0))){
					output.add("# "+woi.getKeyword()+"="+woi.getValue());
				} else if ((woi.getKeyword() != null) && (woi.isActive())){
					output.add(woi.getKeyword()+"="+woi.getValue());
				}
			}
		}	
	  	return output;
	}	

	/**
	 * Enabling the action is what records that there are unsaved changes.
	 */
	private void componentChanged() {
		if (mSaveAction != null)
			mSaveAction.setEnabled(true);
	}
	
	/**
	 * Deletion prompts and list removals run before the enabled check, so they take effect even
	 * when nothing is sent. On "ok" the action is disabled and the update label shows the returned
	 * timestamp. On any other status a warning appears and the action stays enabled, which doSave
	 * reads as a failed save.
	 */
	private void save() {
		List lcontents = getContents(true);

		if (mSaveAction != null && mSaveAction.isEnabled() && lcontents != null && mFile != null) {

			milproto.Request req = new milproto.Request("update_wwwoption_file");
			req.put("file", mFile.getFileName());
			req.put("label", mFile.getLabel());
			req.put("data", lcontents);
			
			Map response = milstdprotocol.sendRequest(req);
			String status = (String)response.get("status");
			String tstamp = (String)response.get("timestamp");
			if (status!= null && status.equals("ok")){
				if (mSaveAction != null)
					mSaveAction.setEnabled(false);
				if (mUpdateLabel != null)
					mUpdateLabel.setText(WebOptionsPanel.getUpdateLabel(mFile.getLabel(), tstamp));
			} else {
				milstring ms = milstring.getInstance();
				milmsgbox dlg = new milmsgbox("Warning");
				dlg.addMessage(ms.format("Could not update \"%0\" file.", mFile.getLabel()));
				String message = (String)response.get("message");
				if (message != null) {
					dlg.addMessage(message);
				}
				dlg.showDialog(this);
			}
		}

	}
	
	/**
	 * One row has a delete checkbox, an inactive checkbox, a keyword area and a scrolled value
	 * area. The listeners copy every edit straight into the row's item. Controls are enabled from
	 * mUserCanAccess only when the row is built, so later userCanAccess calls leave existing rows
	 * as they were.
	 */
	private class WebItemPanel extends JPanel {
		private WebOptionsItem mItem;
		private ChangeHandler mChangeHandler ;
		private ItemChangeHandler mItemChangeHandler ;
		private ValueChangeHandler mValueChangeHandler ;
		
		public WebItemPanel() {
			super(new FlowLayout(FlowLayout.LEADING));
			mChangeHandler = new ChangeHandler();
			mItemChangeHandler = new ItemChangeHandler();
			mValueChangeHandler = new ValueChangeHandler();
			computil.applyComponentOrientation(this);
		}
		public WebItemPanel(WebOptionsItem thisItem) {
			this();
			mChangeHandler.setItem(thisItem);
			mItemChangeHandler.setItem(thisItem);
			mValueChangeHandler.setItem(thisItem);
			mItem = thisItem;
			
			JCheckBox deleteCheckBox = computil.getJCheckbox(" ");
			deleteCheckBox.setName(DELETE_BOX_NAME);
			deleteCheckBox.setEnabled(mUserCanAccess);
			add(deleteCheckBox);
			
			JCheckBox inactiveCheckBox = computil.getJCheckbox(" ");
			inactiveCheckBox.setName(INACTIVE_BOX_NAME);
			inactiveCheckBox.setEnabled(mUserCanAccess);
			add(inactiveCheckBox);
			
			JTextArea item = new JTextArea();
			item.setWrapStyleWord(true);
			item.setLineWrap(true);
			item.setColumns(16);
			item.setCaretPosition(0);
			item.setName(ITEM_TEXTAREA_NAME);
			item.setEnabled(mUserCanAccess);
			add(item);
	
			JTextArea value = new JTextArea();
			value.setWrapStyleWord(true);
			value.setLineWrap(true);
			value.setColumns(32);
			value.setRows(3);
			value.setCaretPosition(0);
			value.setName(VALUE_TEXTAREA_NAME);
			value.setEnabled(mUserCanAccess);
			add(new JScrollPane(value));
			
			if (thisItem != null) {
				item.setText(thisItem.getKeyword());
				value.setText(thisItem.getValue());
				setName(thisItem.getKeyword());
				// The listener is not attached yet, so preselecting the box neither calls
				// setInActive nor marks the file changed.
				if (!thisItem.isActive()) {
					inactiveCheckBox.setSelected(true);
				} 
			} else {
				setName("new");
			}
			// Listeners are attached only after the initial text and checkbox state are set, so
			// filling the row does not mark the file as changed.
			item.getDocument().addDocumentListener(mItemChangeHandler);
			value.getDocument().addDocumentListener(mValueChangeHandler);
			inactiveCheckBox.addItemListener(mChangeHandler);
			deleteCheckBox.addItemListener(mChangeHandler);
		}
	
		public WebOptionsItem getItem() {
			return mItem;
		}
	}
	/**
	 * The checkbox's name decides whether the inactive or the delete flag changes. Every toggle
	 * enables save, including one that restores the original state.
	 */
	private class ChangeHandler implements ItemListener {
		WebOptionsItem mItem;
		public 	ChangeHandler(){}
		public void setItem(WebOptionsItem thisItem) {mItem = thisItem;}
		public void itemStateChanged(ItemEvent e) {
			JCheckBox jbox = (JCheckBox)e.getItem();
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (jbox.getName().equals(INACTIVE_BOX_NAME)) {
					mItem.setInActive();
				} else if (jbox.getName().equals(DELETE_BOX_NAME)){
					mItem.setDelete(true);
				}
			} else 	if (e.getStateChange() == ItemEvent.DESELECTED){
				if (jbox.getName().equals(INACTIVE_BOX_NAME)) {
					mItem.setActive();
				} else if (jbox.getName().equals(DELETE_BOX_NAME)){
					mItem.setDelete(false);
				}
			} 
			componentChanged();
		}
	}
	/**
	 * Each change copies the whole keyword text into the item. Reading from 0 to getLength always
	 * stays inside the document, so the ignored exception is not expected here.
	 */
	private class ItemChangeHandler implements DocumentListener{
		WebOptionsItem mItem;
		public 	ItemChangeHandler(){}
		public void setItem(WebOptionsItem thisItem) {mItem = thisItem;}
		public void changedUpdate(DocumentEvent e) {
		
			Document d = e.getDocument();
			componentChanged();
			try {
				if (mItem != null)
					mItem.setKeyword(d.getText(0, d.getLength()));
			} catch (BadLocationException ble) {}	
		}
		public void insertUpdate(DocumentEvent e) {
			Document d = e.getDocument();
			componentChanged();
			try {
				if (mItem != null)
					mItem.setKeyword(d.getText(0, d.getLength()));
			} catch (BadLocationException ble) {}	
		}
		public void removeUpdate(DocumentEvent e) {
			Document d = e.getDocument();
			componentChanged();
			try {
				if (mItem != null)
					mItem.setKeyword(d.getText(0, d.getLength()));
			} catch (BadLocationException ble) {}	
		}
	}
	/**
	 * changedUpdate copies the value without enabling save, while insertions and removals both
	 * mark the file changed.
	 */
	private class ValueChangeHandler implements DocumentListener{
		WebOptionsItem mItem;
		public 	ValueChangeHandler(){}
		public void setItem(WebOptionsItem thisItem) {mItem = thisItem;}
		public void changedUpdate(DocumentEvent e) {
			Document d = e.getDocument();
			try {
				if (mItem != null)
					mItem.setValue(d.getText(0, d.getLength()));
			} catch (BadLocationException ble) {}	
		}
		public void insertUpdate(DocumentEvent e) {
			Document d = e.getDocument();
			componentChanged();
			try {
				if (mItem != null)
					mItem.setValue(d.getText(0, d.getLength()));
			} catch (BadLocationException ble) {}	
		}
		public void removeUpdate(DocumentEvent e) {
			Document d = e.getDocument();
			componentChanged();
			try {
				if (mItem != null)
					mItem.setValue(d.getText(0, d.getLength()));
			} catch (BadLocationException ble) {}	
		}
	}
}
