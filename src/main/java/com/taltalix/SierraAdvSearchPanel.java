/*
 * Builds an advanced search form from a file-name field, a query editor panel and a row of
 * buttons, for the review file held in a boolfile. Search takes one of two paths. If a data loader
 * is set, the query definition is handed to it. Otherwise a BoolTask runs in the background and
 * updates the review file's status around assigning records. The Retrieve buttons open choosers
 * whose selection is merged into or replaces the query. The constructor builds state, pack()
 * creates the remaining buttons and attaches all listeners, and closeBoolSearch() tears everything
 * down before calling the closeAction() hook.
 */
package com.taltalix;

import com.taltalix.bool.BoolManager;
import com.taltalix.bool.boolbuildcodedesc;
import com.taltalix.bool.boolfile;
import com.taltalix.bool.boolinfopanel;
import com.taltalix.bool.boolmanagerPanel;
import com.taltalix.bool.boolqueryinfo;
import com.taltalix.bool.boolretrievequerypanel;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.iboolclosecommand;
import com.taltalix.bool.retrieveinfopanel;
import com.taltalix.browse2.AdvSearchDataLoader;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.RecordType;
import com.taltalix.service.message.MessageException;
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

/**
 * custom advanced search form with a retrieve query dialog.
 */
public class SierraAdvSearchPanel extends iiipanel implements ActionListener, boolfile.ChangeStatus, ErrorHandler, iiieventlistener,
    KeyListener, WindowListener {
	//~ Instance fields --------------------------------------------------------
    private EventListenerList m_ListenerList = new EventListenerList();
    private boolbuildcodedesc m_BuildCodeDesc;
    private retrieveinfopanel m_RetrieveInfoPanel = null;
    private boolfile m_BoolFile;
    private boolretrievequerypanel m_RetrieveQueryPanel;
    /**
     * Built anew by each retrieveSaveSearch() call and set back to null by
     * closeRetrieveQueryDialog(), so a fresh dialog is created every time.
     */
    private iiidialog m_RetrieveQueryDialog;
    private boolinfopanel m_BoolInfoPanel;
    private milstring m_milString;
    private JButton m_SearchButton;
    private JButton m_RetrieveOldButton;
    private JButton m_RetrieveButton;
    private JButton m_CloseButton;
    private JTextField m_BoolFileNameTextField;
    /**
     * Returned by getStatus(); the constructor compares it with "Append" to decide the record type
     * and the info panel mode.
     */
    private String m_SearchStatus;
    private boolean m_bSearchLaunched = false;
    /**
     * Filled lazily by getBoolManager() and then reused.
     */
    private BoolManager m_boolManager;
    /**
     * When non-null, a search sends the definition here instead of running BoolTask, and the
     * file-name field is hidden.
     */
    private AdvSearchDataLoader m_advSearchDataLoader = null;

	//~ Constructors -----------------------------------------------------------

    /**
     * Constructor.
     */
    public SierraAdvSearchPanel(boolfile bf) {
        // Uses BIB as the default record type and "Search" as the status.
        this(bf, RecordType.BIB, "Search");
    }

    /**
     * Constructor.
     * 
     * @param searchStatus set the action status, such as "Search" or "Append"
     */
    public SierraAdvSearchPanel(boolfile bf, RecordType defaultRecType, String searchStatus) {
        m_BuildCodeDesc = boolbuildcodedesc.getInstance();
        m_BoolFile = bf;
        m_SearchStatus = searchStatus;

        // The query starts empty and takes the boolfile's name.
        boolqueryinfo boolInfo = boolqueryinfo.Create.withNameAndEmptyQuery(bf.getFileName());

        // When appending, a record type already stored on the file overrides the caller's default,
        // so the appended query matches the file; a null file type keeps the default.
        final boolean isAppend = "Append".equals(searchStatus);
        if (isAppend && bf.getRecordType() != null) {
            defaultRecType = bf.getRecordType();
        }
        
        // A null type leaves the record type that boolqueryinfo was created with.
        if (defaultRecType != null ) {
            boolInfo.setRecordType(defaultRecType);
        }
        
        m_BoolInfoPanel = new boolinfopanel(boolInfo,
                boolinfopanel.Params.whenAppendingIs(isAppend));

        // Events from the info panel come back through processiiievent, which forwards those with
        // id 0 to this panel's own listeners.
        m_BoolInfoPanel.addiiieventlistener(this);
        m_BoolInfoPanel.startPanel();

        m_SearchButton = computil.getJButton("&Search");
        m_BoolFileNameTextField = new SierraJTextField(30);

        // The document caps the typed file name at 50 characters.
        iiidefaultstyleddocument doc = new iiidefaultstyleddocument();
        doc.setMaxLength(50);
        m_BoolFileNameTextField.setDocument(doc);

        m_milString = milstring.getInstance();
    }

	//~ Methods ----------------------------------------------------------------

    public void requestFocus() {
        // Selecting the text first means typing replaces the old name.
        m_BoolFileNameTextField.selectAll();
        m_BoolFileNameTextField.requestFocus();
    }

    /**
     * The three other buttons are created only here, and every button gets its action and key
     * listeners here, so no button responds until pack() has run.
     */
    public void pack() {
        this.setLayout(new BorderLayout());
        
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        add(p, BorderLayout.CENTER);

        JPanel inputPanel = new JPanel();
        inputPanel.add(m_BoolFileNameTextField);
        // setDataLoader() also toggles this, so the loader can be set before or after pack().
        m_BoolFileNameTextField.setVisible(m_advSearchDataLoader == null);
        p.add(inputPanel, BorderLayout.NORTH);
        
        p.add(m_BoolInfoPanel, BorderLayout.CENTER);
        

        // Add buttons
        m_RetrieveOldButton = computil.getJButton("&Use Existing Search");
        m_RetrieveButton = computil.getJButton("&Retrieve Saved Query");
        m_CloseButton = computil.getJButton("&Close");
        m_RetrieveOldButton.addActionListener(this);
        // The key listener lets Enter on a focused button act like a click, through keyReleased.
        m_RetrieveOldButton.addKeyListener(this);
        m_RetrieveButton.addActionListener(this);
        m_RetrieveButton.addKeyListener(this);
        m_SearchButton.addActionListener(this);
        m_SearchButton.addKeyListener(this);
        m_CloseButton.addActionListener(this);
        m_CloseButton.addKeyListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(m_SearchButton);
        // "Use Existing Search" is offered only to users with full authorization.
        if (boolmanagerPanel.hasFullAuthorization()) {
            buttonPanel.add(m_RetrieveOldButton);
        }
        buttonPanel.add(m_RetrieveButton);
        buttonPanel.add(m_CloseButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public boolean searchLaunched() {
        return m_bSearchLaunched;  
    }
    
    public boolfile getBoolfile() {
        return m_BoolFile;
    }
    
    public void quitSearch() {
        closeBoolSearch();
    }
    /**
     * Writes the grid position and span into the shared constraints object before adding, so the
     * values stay in gbc for the next call.
     */
    private void addComponent(JPanel p, Component c, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbl.setConstraints(c, gbc);
        p.add(c);
    }

    /**
     * The chooser is created once and reused; its selection returns through processiiievent as a
     * boolqueryinfo.
     */
    private void retrieveOldSearch() {
        if (m_RetrieveInfoPanel == null) {
            m_RetrieveInfoPanel = new retrieveinfopanel();
            m_RetrieveInfoPanel.addiiieventlistener(this);
        }

        m_RetrieveInfoPanel.show(this);
    }

    public void retrieveSaveSearch() {
        // The close command routes to retrieveQueryCloseDialog, which copies the chosen query into
        // the form before disposing.
        m_RetrieveQueryPanel = new boolretrievequerypanel(new iboolclosecommand() {
            public void closeAction() {
                retrieveQueryCloseDialog();
            }
        });

        m_RetrieveQueryPanel.startPanel();

        m_RetrieveQueryDialog = iiidialog.createDialog(m_RetrieveQueryPanel, this, m_milString.getString("Retrieve Query"), true);

        m_RetrieveQueryDialog.addWindowListener(this);

        // Width is 95% of the parent window but at least 600. A 1000-pixel parent gives 950, and a
        // 500-pixel parent gives 475, so 600 is used. The height is always 600.
        int Width = 600;
        Window parentWIndow = SwingUtilities.getWindowAncestor(this);
        if (parentWIndow != null) {
            Width = Math.max((int) (0.95 * parentWIndow.getWidth()), Width);
        }
        m_RetrieveQueryDialog.setSize(Width, 600);

        m_RetrieveQueryDialog.show();
    }

    /**
     * Drops references, unhooks this panel from each button, strips listeners and components, then
     * calls closeAction(). It runs both from startSearch() and again from BoolTask.done(); the
     * null checks in stopListening make the second pass harmless.
     */
    private void closeBoolSearch() {
            m_BoolFile = null;
            m_RetrieveQueryPanel = null;
            m_BuildCodeDesc = null;
            stopListening(m_SearchButton);
            m_SearchButton = null;
            stopListening(m_RetrieveButton);
            m_RetrieveButton = null;
            stopListening(m_RetrieveOldButton);
            m_RetrieveOldButton = null;
            stopListening(m_CloseButton);
            m_CloseButton = null;
            m_BoolFileNameTextField = null;
            computil.doRemoveAllListeners(this);
            computil.doRemoveAllComponents(this);

            closeAction();
    }
    
    /**
     * Empty hook, called at the end of every closeBoolSearch().
     */
    public void closeAction() {
        
    }
    
    /**
     * Empty hook, called right after a search is handed off, once the form is already torn down.
     */
    public void searchAction() {
        
    }
    
    /**
     * The null check allows repeated teardown after the button fields have been cleared.
     */
    private void stopListening(JComponent comp) {
        if (comp != null) {
            comp.removeKeyListener(this);

            if (comp instanceof JButton) {
                JButton b = (JButton) comp;

                b.removeActionListener(this);
            }
        }
    }

    /**
     * The null check covers calls made after closeBoolSearch() has cleared the field.
     */
    public void setDataLoader(AdvSearchDataLoader advSearchDataLoader) {
      m_advSearchDataLoader = advSearchDataLoader;
      // The file name is asked for only when there is no data loader.
      if (m_BoolFileNameTextField != null)
        m_BoolFileNameTextField.setVisible(advSearchDataLoader == null);
    }
    
    private void startSearch() {
        // Loader path: the file name is not validated and no background task runs; the definition
        // goes straight to the loader.
        if (m_advSearchDataLoader != null) {
            boolqueryinfo info = m_BoolInfoPanel.getBoolInfo();
            m_advSearchDataLoader.setReviewFileDefinition(info.asReviewFileDefinition());
            closeBoolSearch(); 
            searchAction();
            return;
        }
        
        boolqueryinfo info = m_BoolInfoPanel.getBoolInfo();

        // A blank or all-space name shows a message and returns, leaving the form open for
        // correction.
        String sName = m_BoolFileNameTextField.getText().trim();
        if (sName.length() == 0) {
            milstring ms = milstring.getInstance();
            milmsgbox dlg = new milmsgbox();
            dlg.addMessage(ms.getString("No File Name input for Searching"));
            dlg.showDialog(this);

            return;
        }

        System.out.println("name = " + sName);
        // The index is read from m_BoolFile now because closeBoolSearch() below sets that field to
        // null.
        BoolTask boolTask = new BoolTask(sName, info.asReviewFileDefinition(), m_BoolFile.getIndex());
        
        // With the web skin the worker goes to the shared executor; a SwingWorker is a Runnable,
        // so done() still runs. Otherwise execute() schedules it. Either way this method does not
        // wait.
        if (AppContext.isWebSkin()) {
            AppContext.getExecutor().submit(boolTask);
        } else {
            boolTask.execute();
            
        }

        // The form closes at once while the task continues in the background.
        closeBoolSearch();
        searchAction();
    }

    /**
     * Background job that fills the review file. It carries copies of the name, definition and
     * index so it does not depend on panel fields that teardown clears.
     */
    class BoolTask extends javax.swing.SwingWorker<Void, Void> {
        String m_sName;
        ReviewFileDefinition m_reviewFileDefinition;
        int m_nIndex;
        boolean m_bErrorOccured = false;
        
        BoolTask(String sName, ReviewFileDefinition reviewFileDefinition, int nIndex) {
            m_sName = sName;
            m_reviewFileDefinition = reviewFileDefinition;
            m_nIndex = nIndex;
        }

        /**
         * Marks the file IN_PROGRESS under the user's initials, assigns records from the
         * definition, then marks it COMPLETE. A MessageException sets the error flag and marks the
         * file EMPTY instead.
         */
        @Override
        public Void doInBackground() {
            BoolManager boolManager = getBoolManager();
            String owner = user.getCurrentUser().getInitials();
            try {
                boolManager.updateInformation(m_nIndex, m_sName, owner, ReviewFile.Status.IN_PROGRESS);

                boolManager.assignRecordsTo(
                        ReviewFile.builder()
                        .forId(m_nIndex)
                        .named(m_sName)
                        .definedBy(m_reviewFileDefinition)
                        .build());

                boolManager.updateInformation(m_nIndex, null, owner, ReviewFile.Status.COMPLETE);
            } catch (MessageException me) {
                m_bErrorOccured = true;
                me.printStackTrace();
                boolManager.updateInformation(m_nIndex, null, owner, ReviewFile.Status.EMPTY);
            }
            return null;            
        }
        
        /**
         * Runs on the event thread after doInBackground. It reports a failure, if any, then calls
         * closeBoolSearch() again.
         */
        @Override
        public void done() {
            if (m_bErrorOccured) {
                milstring ms = milstring.getInstance();
                milmsgbox dlg = new milmsgbox();
                dlg.addMessage(ms.getString("Error occured processing query"));
                dlg.showDialog(SierraAdvSearchPanel.this);                
            }
            
            closeBoolSearch();
        }
    };

    /**
     * Only a selection with both a query and a name is appended; otherwise the dialog closes and
     * the form is unchanged.
     */
    private void retrieveQueryCloseDialog() {
        boolqueryinfo selectedQueryInfo = m_RetrieveQueryPanel.getSelectedQueryInfo();
        String selectedQueryName = m_RetrieveQueryPanel.getSelectedQueryName();

        if (selectedQueryInfo != null && selectedQueryName != null) {
            m_BoolInfoPanel.appendQueryInfo(selectedQueryInfo, selectedQueryName);
        }

        closeRetrieveQueryDialog();
    }

    /**
     * Removing the window listener and clearing both references makes the next Retrieve build a
     * new panel and dialog.
     */
    private void closeRetrieveQueryDialog() {
        m_RetrieveQueryDialog.removeWindowListener(this);
        m_RetrieveQueryDialog.dispose();
        m_RetrieveQueryDialog = null;
        m_RetrieveQueryPanel.exit();
        m_RetrieveQueryPanel = null;
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Enter acts on release, so a held key fires once.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            doAction(e.getSource());
        }
    }

    public void actionPerformed(ActionEvent e) {
        doAction(e.getSource());
    }

    /**
     * Dispatch is by object identity; after teardown the button fields are null and no source
     * matches.
     */
    protected void doAction(Object Source) {
        if (Source == m_BoolFileNameTextField) {
            m_BoolInfoPanel.requestFocus();
        } else if (Source == m_CloseButton) {
            quitSearch();
        } else if (Source == m_SearchButton) {
            startSearch();
        } else if (Source == m_RetrieveButton) {            
            retrieveSaveSearch();
        } else if (Source == m_RetrieveOldButton) {
            retrieveOldSearch();
        }
    }

    /**
     * Handles two sources: the existing-search chooser and the query editor panel.
     */
    public void processiiievent(iiievent e) {
        Object Source = e.getSource();

        if (Source == m_RetrieveInfoPanel) {
            // The chosen query replaces the form's whole query, unlike retrieveQueryCloseDialog,
            // which appends.
            boolqueryinfo BoolInfo = (boolqueryinfo) e.getData();
            m_BoolInfoPanel.setInfo(BoolInfo);

            m_RetrieveInfoPanel.close();
        }

        if (Source == m_BoolInfoPanel) {
            // Only id 0 is passed on, re-raised with this panel as the source.
            if (e.getId() == 0) {
                this.fireAction(e.getId(), e.getData());
            }
        }
    }

    public void windowOpened(WindowEvent e) {
        // Moves focus into the selection panel as soon as the dialog appears.
        if (e.getSource() == m_RetrieveQueryDialog) {
            m_RetrieveQueryPanel.selectpanelGainFocus();
        }
    }

    public void windowClosing(WindowEvent e) {
        // Closing the dialog by its window frame takes the same path as the close command, so a
        // current selection is still appended.
        if (e.getSource() == m_RetrieveQueryDialog) {
            retrieveQueryCloseDialog();
        }
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void addiiieventlistener(iiieventlistener l) {
        m_ListenerList.add(iiieventlistener.class, l);
    }

    public void removeiiieventlistener(iiieventlistener l) {
        m_ListenerList.remove(iiieventlistener.class, l);
    }

    public void fireAction(int iID) {
        fireAction(iID, null, null);
    }

    public void fireAction(int iID, Object Data) {
        fireAction(iID, Data, null);
    }

    public void fireAction(int iID, Object Data, AWTEvent AWTEvent) {
        iiievent Action = new iiievent(this, iID, Data, AWTEvent);

        fireAction(Action);
    }

    /**
     * The listener array holds (class, listener) pairs, so the loop steps by 2 from the end and
     * later registrations are notified first.
     */
    public void fireAction(iiievent Action) {
        Object[] Listener = m_ListenerList.getListenerList();

        for (int i = Listener.length - 2; i >= 0; i -= 2) {
            if (Listener[i] == iiieventlistener.class) {
                iiieventlistener l = (iiieventlistener) (Listener[i + 1]);
                l.processiiievent(Action);
            }
        }
    }


    public String getStatus() {
        return m_SearchStatus;
    }

    public ErrorHandler getErrorHandler() {
        return this;
    }

    /**
     * With a message, the user is asked whether to wait; any answer other than 0 returns null.
     * With no message the prompt is skipped. The dialog is owned by the enclosing Frame or Dialog,
     * and other ancestors give null.
     */
    public ProgressDialog getProgressDialog(String Title, String Message) {
        if (Message != null) {
            milmsgbox dlg = new milmsgbox(Title, milmsgbox.YESORNO_DIALOG);
            dlg.addMessage(Message);
            dlg.addMessage(milstring.getInstance().getString("Would you like to wait while the search completes?"));

            Integer nResponse = (Integer) dlg.showDialog(this);

            if (nResponse.intValue() != 0) {
                return null;
            }
        }

        Window win = SwingUtilities.getWindowAncestor(this);
        if (win instanceof Frame) {
            return new ProgressDialog((Frame) win, Title);
        }
        if (win instanceof Dialog) {
            return new ProgressDialog((Dialog) win, Title);
        }

        return null;
    }

    /**
     * Shows the message in a "Warning" box over this panel.
     */
    public void publish(String errorMsg) {
        milmsgbox msgbox = new milmsgbox("Warning");
        msgbox.addMessage(errorMsg);
        msgbox.showDialog(this);
    }

    public BoolManager getBoolManager() {
        // The manager bean is looked up by the name "boolManager" only on first use and then
        // cached.
        if (m_boolManager == null) {
            RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();  
            m_boolManager = (BoolManager)beanFinder.findBeanByName("boolManager");
        }
        return m_boolManager;
    }
}
