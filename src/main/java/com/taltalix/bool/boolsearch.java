/*
 * Provides a Swing panel where the user names a bool file, builds or reuses a boolean query, and
 * either launches a search on that file or saves and retrieves queries. The constructor prepares
 * the query model and info panel, but the panel must be laid out with pack before use, because
 * that call creates most of the buttons. Button clicks and Enter key releases all funnel into
 * doAction, which dispatches to the search, save, retrieve or close routines. A successful search,
 * a failed save or status change, and a Close with a clean unbusy each end in closeBoolSearch,
 * which runs the caller's close command and then drops every reference and listener. The class
 * also serves as the bool file's ChangeStatus callback and error handler, and it relays id 0
 * events from its info panel to its own listeners.
 */
package com.taltalix.bool;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.iiidefaultstyleddocument;
import com.taltalix.iiidialog;
import com.taltalix.iiievent;
import com.taltalix.iiieventlistener;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.util.ErrorHandler;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class boolsearch
	extends iiipanel
	implements
		ActionListener,
		boolfile.ChangeStatus,
		ErrorHandler,
		iiieventlistener,
		KeyListener,
		WindowListener
{
	/**
	 * Convenience constructor that searches BIB records with the status "Search".
	 */
	public
	boolsearch(boolfile bf, iboolclosecommand c)
	{
		this (bf, RecordType.BIB, "Search", c);
	}

	/**
	 * The query starts as a single blank boolterm wrapped in a boolqueryinfo keyed by the file's
	 * name, and that boolqueryinfo becomes the model of the info panel.
	 */
	public boolsearch(boolfile bf,
					  RecordType defaultRecType,
					  String searchStatus,
					  iboolclosecommand c)
	{
		m_RetrieveInfoPanel = null;
		m_BuildCodeDesc = boolbuildcodedesc.getInstance();

		m_BoolFile = bf;

		m_CloseCommand = c;

		m_SearchStatus = searchStatus;

		boolquery bq = new boolquery();
		bq.addBoolTerm(new boolterm());

		boolqueryinfo boolInfo = new boolqueryinfo(bf.getFileName());

		boolInfo.setQuery(bq);

		// The test is an exact, case-sensitive match, so only the status "Append" switches on
		// append behaviour.
		boolean isAppend = "Append".equals(searchStatus);

		// When appending, the record type already stored on the file overrides defaultRecType, so
		// the new criteria stay on the file's existing record type.
		if  (isAppend && bf.getRecordType() != null)
		{
			defaultRecType = bf.getRecordType();
		}

		// A null defaultRecType leaves the boolqueryinfo's own record type untouched.
		if  (defaultRecType != null)
		{
			boolInfo.setRecordType(defaultRecType);
		}

		// The third argument is false only in Append mode. This panel registers itself so that
		// processiiievent receives the info panel's events.
		m_BoolInfoPanel = new boolinfopanel(boolInfo, true, !isAppend);
		m_BoolInfoPanel.addiiieventlistener(this);
		m_BoolInfoPanel.startPanel();

		m_SearchButton = computil.getJButton("&Search");

		m_BoolFileNameTextField = new JTextField(30);
		iiidefaultstyleddocument doc = new iiidefaultstyleddocument();
		// The document caps the name at 50 characters, while the field is only 30 columns wide.
		doc.setMaxLength(50);
		m_BoolFileNameTextField.setDocument(doc);

		m_milString = milstring.getInstance();
	}


	/**
	 * Selecting all first means the user's typing replaces the proposed file name instead of
	 * adding to it.
	 */
	public void requestFocus()
	{
		m_BoolFileNameTextField.selectAll();
		m_BoolFileNameTextField.requestFocus();
	}

    /**
     * The Save, Save As, Close and both retrieve buttons are created here rather than in the
     * constructor, so this must run before the panel is shown or before doAction and
     * retrieveQueryCloseDialog can reach them.
     */
    public void pack() {
        setLayout(new BorderLayout());

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        add(p, BorderLayout.NORTH);

        JPanel inputPanel = new JPanel();
        p.add(inputPanel, BorderLayout.NORTH);

        // Add the search panel
        p.add(m_BoolInfoPanel, BorderLayout.CENTER);

        JPanel namePanel = new JPanel();
        namePanel.add(computil.getJLabelFor("Revie&w File Name: ", m_BoolFileNameTextField));
        // The field starts with the file's current name. startSearch writes it back to the file
        // only if the user changed it.
        m_BoolFileNameTextField.setText(m_BoolFile.getName());
        // Pressing Enter in the field fires an action event, and doAction answers it by moving
        // focus to the query panel.
        m_BoolFileNameTextField.addActionListener(this);
        namePanel.add(m_BoolFileNameTextField);

        inputPanel.add(namePanel);

        m_SaveButton = computil.getJButton("Sa&ve");
        m_SaveButton.setToolTipText("Save");
        m_SaveAsButton = computil.getJButton("Sav&e As");
        m_RetrieveOldButton = computil.getJButton("&Use Existing Search");
        m_RetrieveButton = computil.getJButton("&Retrieve Saved Query");
        m_CloseButton = computil.getJButton("&Close");

        // Each button gets both listeners, so releasing Enter on a focused button runs the same
        // handler as a click.
        m_RetrieveOldButton.addActionListener(this);
        m_RetrieveOldButton.addKeyListener(this);
        m_RetrieveButton.addActionListener(this);
        m_RetrieveButton.addKeyListener(this);
        m_SearchButton.addActionListener(this);
        m_SearchButton.addKeyListener(this);
        m_CloseButton.addActionListener(this);
        m_CloseButton.addKeyListener(this);
        m_SaveButton.addActionListener(this);
        m_SaveButton.addKeyListener(this);
        m_SaveAsButton.addActionListener(this);
        m_SaveAsButton.addKeyListener(this);

        // Buttons go along the bottom; the existing-search and
        // save buttons only for fully authorized users.
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(m_SearchButton);
        // Without full authorization these buttons are still created and listened to but never
        // added, so the user cannot reach them.
        if (boolmanager.hasFullAuthorization()) {
        	buttonPanel.add(m_RetrieveOldButton);
        }
        buttonPanel.add(m_RetrieveButton);
        if (boolmanager.hasFullAuthorization()) {
            buttonPanel.add(m_SaveButton);
            buttonPanel.add(m_SaveAsButton);
        }
        buttonPanel.add(m_CloseButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public boolean searchLaunched() {
		return m_bSearchLaunched;
	}

	public boolfile getBoolfile() {
		return m_BoolFile;
	}


	/**
	 * unbusy returning 1 counts as failure: the message goes to standard output and the panel
	 * stays open instead of closing.
	 */
	public void quitSearch() {
		int error = m_BoolFile.unbusy(this);
		if (error == 1)
		{
			System.out.println ("error unlocking bool file");
			return;
		}

		closeBoolSearch();
	}

	/**
	 * Sets the grid position and span on the shared constraints object before adding the
	 * component. Because gbc is mutated, any other settings the caller made carry over to later
	 * components.
	 */
	private void addComponent(JPanel p,
							  Component c,
							  GridBagLayout gbl,
							  GridBagConstraints gbc,
							  int x,
							  int y,
							  int w,
							  int h)
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbl.setConstraints(c, gbc);
		p.add(c);
	}

	/**
	 * The retrieve panel is created once and reused on later clicks. Its close is reported back as
	 * an iiievent and handled in processiiievent.
	 */
	private void retrieveOldSearch() {
		if  (m_RetrieveInfoPanel == null)
		{
			m_RetrieveInfoPanel = new retrieveinfopanel();
			m_RetrieveInfoPanel.addiiieventlistener(this);
		}

		m_RetrieveInfoPanel.show(getTopLevelFrame());
	}

	/**
	 * Each call builds a fresh panel and dialog. Both the panel's close command and a
	 * window-closing event lead to retrieveQueryCloseDialog.
	 */
	public void retrieveSaveSearch() {
		m_RetrieveQueryPanel = new boolretrievequerypanel(new iboolclosecommand() {
			public void closeAction()
			{
				boolsearch.this.retrieveQueryCloseDialog();
			}
		});
		m_RetrieveQueryPanel.startPanel();

		m_RetrieveQueryDialog = new iiidialog(m_RetrieveQueryPanel,
											  getTopLevelFrame(),
											  m_milString.getString("Retrieve Query"),
											  true);

		m_RetrieveQueryDialog.addWindowListener(this);

		m_RetrieveQueryDialog.setSize(600, 600);
		m_RetrieveQueryDialog.show();
	}

	/**
	 * The close command runs first, while the fields are still set. Afterwards the buttons and
	 * file are nulled, so this panel can no longer act on a later event.
	 */
	private void closeBoolSearch() {
		if  (m_CloseCommand != null)
		{
			m_CloseCommand.closeAction();
		}

		m_BoolFile = null;
		m_RetrieveQueryPanel = null;
		m_BuildCodeDesc = null;

		stopListening(m_SearchButton);
		m_SearchButton = null;
		stopListening(m_SaveButton);
		m_SaveButton = null;
		stopListening(m_RetrieveButton);
		m_RetrieveButton = null;
		stopListening(m_RetrieveOldButton);
		m_RetrieveOldButton = null;
		stopListening(m_SaveAsButton);
		m_SaveAsButton = null;
		stopListening(m_CloseButton);
		m_CloseButton = null;

		m_BoolFileNameTextField = null;

		m_CloseCommand = null;

		computil.doRemoveAllListeners(this);
		computil.doRemoveAllComponents(this);
	}

	/**
	 * Removes only the key and action listeners that pack registered with this object.
	 */
	private void stopListening(JComponent comp) {
		comp.removeKeyListener(this);
		if  (comp instanceof JButton)
		{
			((JButton)comp).removeActionListener(this);
		}
	}

	/**
	 * The search goes through these steps in order: check the name, check the query, then either
	 * confirm an all-records search or validate the terms and confirm, save the query info, change
	 * the file status, and close.
	 */
	private void startSearch() {
		milstring ms = milstring.getInstance();

		String sName = m_BoolFileNameTextField.getText().trim();

		if  (sName.length() == 0)
		{
			milmsgbox dlg = new milmsgbox();
			dlg.addMessage(ms.getString("No File Name input for Searching"));
			dlg.showDialog(this);

			return;
		}

		if  (!sName.equals(m_BoolFile.getName()))
		{
			m_BoolFile.setName(sName);
		}

		boolqueryinfo info = m_BoolInfoPanel.getBoolInfo();
		boolquery query = info.getQuery();

		if  (query == null)
		{
			milmsgbox dlg = new milmsgbox();
			dlg.addMessage(ms.getString("Invalid Query"));
			dlg.showDialog(this);

			return;
		}

		// An empty query with a record type is turned, after the user agrees, into a single term
		// that matches the record type's identifier in field "80".
		if  (query.queryIsEmpty() && info.getRecordType() != null)
		{
			milmsgbox dlg = new milmsgbox(ms.getString("Search"),
				1);

			dlg.addMessage(ms.getString("No search criteria have been specified."));
			dlg.addMessage(ms.getString("Retrieve all records in range?"));
			Integer response = (Integer)dlg.showDialog(this);

			// Any dialog result other than 0 cancels, leaving the panel open and the query
			// unchanged.
			if  (response.intValue() != 0)
			{
				return;
			}

			// fill in bool for all records
			boolterm term = query.getBoolTermAt(0);
			// getBoolTermAt returns null when the query holds no terms, so one is added to carry
			// the all-records condition.
			if  (term == null)
			{
				term = new boolterm();
				query.addBoolTerm(term);
			}

			RecordType rectype = info.getRecordType();

			boolterm.TargetType targetType = boolterm.TargetType.getType(rectype);

			term.setTargetType(targetType);
			term.setField("80");
			term.setOperator(boolterm.EQUAL_TO);
			term.setValue1(rectype.getIdentifier());
			term.setValue2("");
		}
		else
		{
			// A result of 0 or more is taken as the zero-based index of the first bad term, and it
			// is raised by one for display. For example, index 2 is reported as term #3.
			int result = boolquery.validateQuery(query);

			if  (result >= 0)
			{
				result++;
				milmsgbox dlg = new milmsgbox();
				dlg.addMessage(ms.format(
					"Not all fields in term #%0 have valid data.",
					new Object[] { String.valueOf(result) }));
				dlg.showDialog(this);

				return;
			}

			milmsgbox dlg = new milmsgbox(ms.getString("Search"),
				1);
			dlg.addMessage(ms.format("Start Searching on '%0' ?",
				new Object[] { sName }));
			Integer response = (Integer)dlg.showDialog(this);

			if  (response.intValue() != 0)
			{
				return;
			}
		}

		// If saving the query info fails, the file is released and the panel closes without
		// marking a launched search.
		if  (!info.save(this))
		{
			m_BoolFile.unbusy(this);
			closeBoolSearch();

			return;
		}

		// A status change result of 1 is treated like a failed save: release the file and close.
		if  (m_BoolFile.changeStatus(this) == 1)
		{
			m_BoolFile.unbusy(this);
			closeBoolSearch();

			return;
		}

		// This flag is set only on this success path, so callers can tell a launched search from a
		// cancel after the panel closes.
		m_bSearchLaunched = true;

		closeBoolSearch();
	}

	/**
	 * The retrieved query is appended to the current criteria rather than replacing them. This is
	 * unlike an old-search retrieval, which replaces them through setInfo.
	 */
	private void retrieveQueryCloseDialog() {
		boolqueryinfo selectedQueryInfo = m_RetrieveQueryPanel.getSelectedQueryInfo();
		String selectedQueryName = m_RetrieveQueryPanel.getSelectedQueryName();
		if  (selectedQueryInfo != null && selectedQueryName != null)
		{
			m_BoolInfoPanel.appendQueryInfo(selectedQueryInfo,
				selectedQueryName);
		}

		closeRetrieveQueryDialog();

		// After retrieving a template query, saving is only allowed
		// for users with full template authorization
		if  (selectedQueryInfo != null && selectedQueryName != null)
		{
			// For example, a template query retrieved by a user without full template
			// authorization disables Save, while a non-template query re-enables it.
			m_SaveButton.setEnabled(!selectedQueryInfo.isTemplate() ||
				boolmanager.hasFullTemplateAuthorization());
		}
	}

	private void closeRetrieveQueryDialog() {
		// Removing the listener before dispose keeps later window events from this dialog from
		// reaching windowOpened or windowClosing.
		m_RetrieveQueryDialog.removeWindowListener(this);
		m_RetrieveQueryDialog.dispose();
		m_RetrieveQueryDialog = null;

		m_RetrieveQueryPanel.exit();
		m_RetrieveQueryPanel = null;
	}

	/**
	 * @see java.awt.event.KeyListener#keyPressed(KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * @see java.awt.event.KeyListener#keyTyped(KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * @see java.awt.event.KeyListener#keyReleased(KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		if  (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			doAction(e.getSource());
		}
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		doAction(e.getSource());
	}

	/**
	 * Sources are matched by identity, and an unmatched source does nothing. This includes every
	 * event after closeBoolSearch, because by then the fields are null.
	 */
	protected void doAction(Object source) {
		// Listen for the return key in the file name textfield
		if  (source == m_BoolFileNameTextField)
		{
			m_BoolInfoPanel.requestFocus();
		}
		else if  (source == m_SaveAsButton)
		{
			m_BoolInfoPanel.saveAs();
		}
		else if  (source == m_SaveButton)
		{
			m_BoolInfoPanel.save();
		}
		else if  (source == m_CloseButton)
		{
			quitSearch();
		}
		else if  (source == m_SearchButton)
		{
			startSearch();
		}
		else if  (source == m_RetrieveButton)
		{
			retrieveSaveSearch();
		}
		else if  (source == m_RetrieveOldButton)
		{
			retrieveOldSearch();
		}
	}

	/**
	 * @see iiieventlistener#processiiievent(iiievent)
	 */
	public void processiiievent(iiievent e) {
		Object source = e.getSource();

		// Listen for the close event from the retrieve
		// old search dialog
		if  (source == m_RetrieveInfoPanel)
		{
			// The old search retrieval has been closed,
			// so get the data, set it, and close
			// the window
			boolqueryinfo BoolInfo = (boolqueryinfo)e.getData();
			// setInfo replaces the whole query info with the one chosen in the old-search panel.
			// The retrieve panel is closed only after the data is taken.
			m_BoolInfoPanel.setInfo(BoolInfo);

			m_RetrieveInfoPanel.close();
		}

		// pass id 0 events from the info panel on to our listeners
		if  (source == m_BoolInfoPanel &&
			 e.getId() == 0)
		{
			// Only id 0 events are forwarded. They are rebuilt with this panel as their source and
			// carry the same data.
			fireAction(e.getId(), e.getData());
		}
	}

	public void windowOpened(WindowEvent e) {
		if  (e.getSource() == m_RetrieveQueryDialog)
		{
			// Focus goes to the query selection list once the retrieve dialog is visible.
			m_RetrieveQueryPanel.selectpanelGainFocus();
		}
	}

	public void windowClosing(WindowEvent e) {
		if  (e.getSource() == m_RetrieveQueryDialog)
		{
			// Closing the window by its frame control goes the same way as the panel's own close
			// command, so a selection is still applied.
			retrieveQueryCloseDialog();
		}
	}

	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}

    public void addiiieventlistener(iiieventlistener l) {
		// The class key is looked up on first use and cached in the static field for later calls.
		m_ListenerList.add(iiieventlistenerClass == null ?
							 (iiieventlistenerClass = loadClass("com.taltalix.iiieventlistener")) :
							 iiieventlistenerClass,
						   l);
	}

	public void removeiiieventlistener(iiieventlistener l) {
		m_ListenerList.remove(iiieventlistenerClass == null ?
								(iiieventlistenerClass = loadClass("com.taltalix.iiieventlistener")) :
								iiieventlistenerClass,
							  l);
	}

	public void fireAction(int nId) {
		fireAction(nId, (Object)null, (AWTEvent)null);
	}

	public void fireAction(int nId, Object Data) {
		fireAction(nId, Data, (AWTEvent)null);
	}

	public void fireAction(int nId, Object Data, AWTEvent e) {
		iiievent Action = new iiievent(this, nId, Data, e);

		fireAction(Action);
	}

    /**
     * The listener list stores class and listener pairs, so the loop steps back by two from the
     * last pair and only calls entries whose key is the iiieventlistener class.
     */
    public void fireAction(iiievent Action) {
		// Gets the listener list
		Object[] listeners = m_ListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested.  The list holds
		// pairs of (class, listener).
		for  (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			// If the listener is the kind we care about
			if  (listeners[i] == (iiieventlistenerClass == null ?
								   (iiieventlistenerClass = loadClass("com.taltalix.iiieventlistener")) :
								   iiieventlistenerClass))
			{
				// make the callback
				iiieventlistener l = (iiieventlistener)listeners[i + 1];
				l.processiiievent(Action);
			}
		}
	}

	/**
	 * Returns the status given at construction, such as "Search" or "Append".
	 */
	public String getStatus() {
		return m_SearchStatus;
	}

	public ErrorHandler getErrorHandler() {
		// since the errors are published via a dialog,
		// we can just return this as the error handler.
		return this;
	}

	/**
	 * A null message skips the prompt. Declining the wait, or having no Frame or Dialog ancestor,
	 * returns null instead of a progress dialog.
	 */
	public ProgressDialog getProgressDialog(String title,
											String message) {
		if  (message != null)
		{
			milmsgbox dlg = new milmsgbox(title,
				1);
			dlg.addMessage(message);
			dlg.addMessage(milstring.getInstance().getString("Would you like to wait while the search completes?"));
			Integer response = (Integer)dlg.showDialog(this);

			if  (response.intValue() != 0)
			{
				return null;
			}
		}

		Window win = SwingUtilities.getWindowAncestor(this);

		if  (win instanceof Frame)
		{
			return new ProgressDialog((Frame)win, title);
		}
		else if  (win instanceof Dialog)
		{
			return new ProgressDialog((Dialog)win, title);
		}

		return null;
	}

	/**
	 * Answering 0 to the warning opens Save As, so the criteria can be kept. Any other answer just
	 * returns.
	 */
	public void maxUsers(String message) {
		milmsgbox dlg = new milmsgbox("Warning",
			1);
		dlg.addMessage(message);
		dlg.addMessage(milstring.getInstance().getString("Would you like to save the search criteria?"));
		Integer response = (Integer)dlg.showDialog(this);

		if  (response.intValue() == 0)
		{
			m_BoolInfoPanel.saveAs();
		}

		return;
	}

	/**
	 * Shows each error as a modal warning, which is why getErrorHandler can return this object.
	 */
	public void publish(String errorMsg)
	{
		milmsgbox msgbox = new milmsgbox("Warning");
		msgbox.addMessage(errorMsg);
		msgbox.showDialog(this);
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so the listener methods need no checked
	 * exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Holds the listeners for this panel's own iiievents, fed by fireAction.
	 */
	private EventListenerList m_ListenerList =
		new EventListenerList();
    private boolbuildcodedesc m_BuildCodeDesc;
    private retrieveinfopanel m_RetrieveInfoPanel;
	/**
	 * The file being searched. It is set to null once closeBoolSearch runs.
	 */
	private boolfile m_BoolFile;
    private boolretrievequerypanel m_RetrieveQueryPanel;
	private iboolclosecommand m_CloseCommand;
	/**
	 * Set only while a retrieve-query dialog is open.
	 */
	private iiidialog m_RetrieveQueryDialog;
    private boolinfopanel m_BoolInfoPanel;
    private milstring m_milString;
    private JButton m_SearchButton, m_SaveButton, m_SaveAsButton,
		m_RetrieveOldButton, m_RetrieveButton, m_CloseButton;
	private JTextField m_BoolFileNameTextField;
	private String m_SearchStatus;
	/**
	 * Stays false unless startSearch completes both save and status change.
	 */
	private boolean m_bSearchLaunched = false;

	/**
	 * Static, so one cached class object is shared by all instances.
	 */
	static Class iiieventlistenerClass; // listener class key for m_ListenerList
}
