/*
 * Shows scheduler jobs in a table next to a brief display of the selected job, and offers New,
 * View, Edit, Copy, Delete and Print actions for them. Each action is built lazily by its getter,
 * which also records it in m_actions, so updateActions and removeActions reach only actions that
 * setupActions has already created. Whether an action is enabled depends on the panel being
 * enabled, the current user's authorization and, for most actions, a selected row; selection
 * changes and setAuthorization refresh this. Viewing, editing, creating and copying all go through
 * editJob: load the job, install a context, lock the job if it is editable, show the dialog,
 * remove the dialog's actions, unlock, and uninstall the context.
 */
package com.taltalix.scheduler;

import com.taltalix.NamedAction;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.resources.StringsResource;
import com.taltalix.security.authfunc;
import com.taltalix.stacklayout;
import com.taltalix.traversable;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SchedulerPanel extends iiipanel
						    implements milprintable, traversable, ListSelectionListener
{
    /**
     * Holds the rows shown and printed; updateTable replaces its model, and the selected row is
     * the job every action works on.
     */
    private SchedulerTable m_table;
    private BriefJobDisplay m_briefDisplay;
    /**
     * May be null; then updateTable shows the empty model and createJob returns at once.
     */
    private SchedulerDatabase   m_database;

    /**
     * Adds updateEnabled so that updateActions can refresh every action the same way, whatever
     * rule each one uses.
     */
    private interface JobAction extends NamedAction
	{ void updateEnabled(); }

    private JobAction m_createActn;
    private JobAction m_viewActn;
    private JobAction m_editActn;
    private JobAction m_copyActn;
    private JobAction m_deleteActn;
    private JobAction m_printActn;

    /**
     * Raw list of JobAction objects, filled only by the get...Action methods the first time each
     * one is called.
     */
    private List m_actions;

    public
    SchedulerPanel(SchedulerDatabase database)
	{
	// The constructor only builds the components; pack adds them to the panel.
	super(new BorderLayout());
	m_database = database;

	m_table = new SchedulerTable();
	m_table.addMouseListener(new DoubleClick());
	m_table.getSelectionModel().addListSelectionListener(this);

	m_briefDisplay = new BriefJobDisplay();

	m_actions = new ArrayList();
	}

    private class DoubleClick extends MouseAdapter
	{
	public void
	mousePressed(MouseEvent e)
	    {
	    if (e.getClickCount() == 2)
		{
		//
		//  If edit action not available, do nothing.
		//
		if (m_editActn == null  ||  !m_editActn.isEnabled())
		    return;

		int row = m_table.rowAtPoint(e.getPoint());
		if (row > -1  &&  row < m_table.getRowCount())
		    {
		    // Selecting the row first lets getSelectedJob return it, and the selection event also
		    // updates the brief display and the actions.
		    m_table.setRowSelectionInterval(row, row);
		    SchedulerJob job = getSelectedJob();
		    if (job != null)
			editJob(job, true);
		    }
		}
	    }
	}

    private SchedulerDatabase
    getDatabase()
	{
	return m_database;
	}

    private SchedulerJob
    getSelectedJob()
	{
	return m_table.getSelectedJob();
	}

    public void
    pack()
	{
	// The guard makes repeated pack calls harmless, because the split pane is added only while the
	// panel is still empty.
	if (getComponentCount() == 0)
	    {
	    m_briefDisplay.startPanel();
	    iiisplitpane splitPane = new iiisplitpane( SwingConstants.HORIZONTAL, true,
				     				m_briefDisplay, new JScrollPane(m_table) );
	    add(splitPane, BorderLayout.CENTER);
	    }
	}

    public void
    setupActions(iiiactionmanager actionMgr)
	{
	NamedAction actn;

	// Create and Print go to the File menu and the job actions go to the Edit menu; each getter
	// creates and records its action on its first call.
	if ((actn = getCreateAction())  !=  null)
	    actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);

	if ((actn = getViewAction())  !=  null)
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
	if ((actn = getEditAction())  !=  null)
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
	if ((actn = getCopyAction())  !=  null)
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
	if ((actn = getDeleteAction())  !=  null)
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);

	if ((actn = getPrintAction())  !=  null)
	    actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
	}

    public void
    removeActions(iiiactionmanager actionMgr)
	{
	NamedAction actn;
	// Only actions already created are removed; the list is not cleared, so a later setupActions
	// registers the same objects again.
	int cnt = m_actions.size();
	for (int i = 0;  i < cnt;  i++)
	    {
	    actn = (NamedAction)m_actions.get(i);
	    if (actn != null)
		actionMgr.remove(actn);
	    }
	}

    private void
    updateActions()
	{
	int cnt = m_actions.size();
	for (int i = 0;  i < cnt;  i++)
	    {
	    JobAction actn = (JobAction)m_actions.get(i);
	    if (actn != null)
		actn.updateEnabled();
	    }
	}

    //
    //  traversable method.
    //
    public void
    setAuthorization()
	{
	user theUser = user.getCurrentUser();
	// Panel enablement is set first because updateTable and every updateEnabled read isEnabled;
	// reversing the order would use the old state.
	setEnabled( theUser.hasAuthorization(610) );

	updateTable();
	updateActions();
	}

    public boolean
    print()
	{
	milprinter printer = milprinter.getStandardPrinter();
	printer.setParent(this);
	return printer.print(new PrintDoc(this));
	}

    //
    //  traversable method.
    //
    public boolean
    enter()
	{
	// Reloads the jobs from the database each time the panel is entered; it always allows entry.
	updateTable();
	return true;
	}

    private void
    updateTable()
	{
	SchedulerDatabase database = getDatabase();
	SchedulerModel model;
	// If there is no database or the panel is disabled, the table gets the shared empty model, so
	// no rows and no selection remain.
	if (database != null  &&  isEnabled())
	    {
	    model = new SchedulerModel(database);
	    try
		{
		// If loading fails, the error is shown but the new model is still installed below, with
		// whatever it holds.
		model.updateModel();
		}
	    catch (SchedulerDatabase.Exception e)
		{
		milstring  ms = milstring.getInstance();
		milmsgbox  dlg = new milmsgbox("Scheduler Error");
		dlg.addMessage(ms.getString("Error reading jobs from database:"));
		dlg.addMessage(e.toString());
		dlg.addMessage(ms.getString("Scheduler not available."));
		dlg.showDialog(this);
		}
	    }
	else
	    model = SchedulerModel.EMPTY_MODEL;

	m_table.setModel(model);
	}

    //
    //  The milprintable interface method.
    //
    public void
    addPrintData(List prtData)
	{
	int columns;
	Vector header;

	// Print data is a title string, then a Vector of column names, then one Vector of strings per
	// row, with null cells as "". For example, 3 columns and 2 rows add 4 entries.
	prtData.add(milstring.getInstance().getString("Scheduler"));

	columns = m_table.getColumnCount();
	header = new Vector(columns);
	for (int i = 0;  i < columns;  i++)
	    header.add( m_table.getColumnName(i) );
	prtData.add(header);

	int cnt = m_table.getRowCount();
	for (int i = 0;  i < cnt;  i++)
	    {
	    Vector row = new Vector(columns);
	    for (int j = 0;  j < columns;  j++)
		{
		Object value = m_table.getValueAt(i, j);
		row.add( (value != null) ? value.toString() : "" );
		}
	    prtData.add(row);
	    }
	}

    //
    //  The ListSelectionListener interface method.
    //
    public void
    valueChanged(ListSelectionEvent e)
	{
	// Intermediate events during a drag are ignored, so the display and actions update once, for
	// the final selection.
	if (e.getValueIsAdjusting())
	    return;

	// Receives null when the selection is cleared.
	m_briefDisplay.setJob( getSelectedJob() );

	updateActions();
	}

    //
    //  The New Job action.
    //
    private JobAction
    getCreateAction()
	{
	if (m_createActn == null)
	    {
	    m_createActn = new CreateJobAction();
	    m_createActn.updateEnabled();
	    m_actions.add(m_createActn);
	    }

	return m_createActn;
	}

    private class CreateJobAction extends iiiaction implements JobAction
	{
	private
	CreateJobAction()
	    {
	    super("NewRecord", "&New Job", "New", null, "add_record.png");
	    }

	public void
	updateEnabled()
	    {
	    // Creating does not need a selection, only an enabled panel and authorization 617.
	    boolean enable = SchedulerPanel.this.isEnabled();

	    if (enable)
		{
		user theUser = user.getCurrentUser();
		enable = theUser.hasAuthorization(617);
		}

	    setEnabled(enable);
	    }

	//
	//  The ActionListener interface method.
	//
	public void
	actionPerformed(ActionEvent e)
	    {
	    createJob();
	    }
	}

    private void
    createJob()
	{
	SchedulerDatabase database = getDatabase();
	if (database == null)
	    return;

	/*
	 *  Choose the job group for the new job. If there are
	 *  multiple job groups, let the user choose one.
	 */
	ApplicationContext curContext = getDatabase().getContext();

	/*
	 *  Get the job type "Tasks".
	 */
	JobType jobType = null;
	try
	    {
	    // If the lookup fails or returns null, creation ends with no message to the user.
	    jobType = database.getJobTypeByID(2);
	    }
	catch (SchedulerDatabase.Exception e)
	    {
	    // Lookup failures for the job type go only to the console. A missing job
	    // type ends creation with no dialog.
	    System.out.println("Couldn't find job type for tasks: " + e);
	    }
	if (jobType == null)
	    return;

	List jobGroups = null;
	try
	    {
	    jobGroups = database.getJobGroups(jobType, false);
	    }
	catch (SchedulerDatabase.Exception e)
	    {
	    System.out.println("Couldn't find job groups: " + e);
	    milstring  ms = milstring.getInstance();
	    milmsgbox  errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage(ms.getString("Error reading job groups:"));
	    errorDlg.addMessage(e.toString());
	    errorDlg.showDialog(this);
	    return;
	    }
	// Both a null and an empty group list stop creation with a message, so jobGroups.get(0) below
	// always has an element.
	if (jobGroups == null  ||  jobGroups.isEmpty())
	    {
	    milstring  ms = milstring.getInstance();
	    milmsgbox  errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage(ms.getString("No job groups are defined."));
	    errorDlg.showDialog(this);
	    return;
	    }

	JobGroup jobGroup = null;
	JComboBox groupChooser = null;
	// With more than one group, the user picks from a combo box of name proxies (3 groups give 3
	// entries). With exactly one group, it is used directly and no dialog appears.
	if (jobGroups.size() > 1)
	    {
	    Object[] entries = new Object[jobGroups.size()];
	    for (int i = 0;  i < jobGroups.size();  i++)
		entries[i] = ((JobGroup)jobGroups.get(i)).createNameProxy();
	    groupChooser = new SierraJComboBox(entries);
	    }
	else
	    jobGroup = (JobGroup)jobGroups.get(0);

	String env = null;
	// The new job's environment comes from the current context; null becomes "" when it is set on
	// the job.
	env = curContext.getDatabase();

	if (groupChooser != null)
	    {
	    milmsgbox dlg = new milmsgbox("Choose Job Group", milmsgbox.PLAIN_DIALOG);

	    if (groupChooser != null)
		{
		JPanel p = new JPanel(new stacklayout(5));
		p.add(  new JLabel(StringsResource.Utils.translate(curContext, "Choose group for job:")) );
		p.add( groupChooser );
		dlg.addObjElement(p);
		}

	    dlg.addOptButton("&OK");
	    dlg.addOptButton("&Cancel");
	    // OK is added first, and any response other than 0 ends creation without creating a job.
	    Integer response = (Integer)dlg.showDialog(this);
	    if (response.intValue() != 0)
		return;

	    if (groupChooser != null)
		{
		// The combo box holds only NameProxy entries, so this cast matches how the entries were
		// built.
		JobGroup.NameProxy proxy = (JobGroup.NameProxy)groupChooser.getSelectedItem();
		jobGroup = proxy.getGroup();
		}
	    }

	SchedulerJob job = SchedulerJob.create(database, jobGroup);
	job.setEnvironment((env != null)  ?  env  :  "");
	job.setName("<New Job>");

	// The listener adds the job to the table when jobCreated fires, and it is attached only while
	// editJob runs. A job that is never saved from the dialog is never added.
	SchedulerJob.Listener l = new SchedulerJob.Adapter()
	    {
	    public void
	    jobCreated(SchedulerJob job)
		{
		m_table.addJob(job);
		}
	    };

	job.addJobListener(l);
	editJob(job, true);
	job.removeJobListener(l);
	}

    //
    //  The View Job action.
    //
    private JobAction
    getViewAction()
	{
	if (m_viewActn == null)
	    {
	    m_viewActn = new ViewJobAction();
	    m_viewActn.updateEnabled();
	    m_actions.add(m_viewActn);
	    }

	return m_viewActn;
	}

    private class ViewJobAction extends iiiaction implements JobAction
	{
	/**
	 * The authorization set checked for this action; View includes 618, which Edit does not.
	 */
	private Set  im_functions = new HashSet();

	private
	ViewJobAction()
	    {
	    super("ViewBibRecord", "&View Job", "View", null, "view_record.png");

	    im_functions.add(user.ONE_PASSWORD_LEVEL_REQUIRED);
	    im_functions.add(authfunc.getFunction(617));
	    im_functions.add(authfunc.getFunction(619));
	    im_functions.add(authfunc.getFunction(618));
	    }

	public void
	updateEnabled()
	    {
	    boolean enable = SchedulerPanel.this.isEnabled();

	    if (enable)
		{
		user theUser = user.getCurrentUser();
		enable = theUser.hasAuthorization(im_functions);
		}

	    // View, Edit, Copy and Delete also need a selected row, so clearing the selection disables
	    // them.
	    setEnabled(enable  &&  getSelectedJob() != null);
	    }

	//
	//  The ActionListener interface method.
	//
	public void
	actionPerformed(ActionEvent e)
	    {
	    SchedulerJob job = getSelectedJob();
	    if (job != null)
		editJob(job, false);
	    }
	}

    //
    //  The Edit action.
    //
    private JobAction
    getEditAction()
	{
	if (m_editActn == null)
	    {
	    m_editActn = new EditJobAction();
	    m_editActn.updateEnabled();
	    m_actions.add(m_editActn);
	    }

	return m_editActn;
	}

    private class EditJobAction extends iiiaction implements JobAction
	{
	private Set  im_functions = new HashSet();

	private
	EditJobAction()
	    {
	    super("EditBib", "&Edit Job", "Edit", null, "edit.png");

	    im_functions.add(user.ONE_PASSWORD_LEVEL_REQUIRED);
	    im_functions.add(authfunc.getFunction(617));
	    im_functions.add(authfunc.getFunction(619));
	    }

	public void
	updateEnabled()
	    {
	    boolean enable = SchedulerPanel.this.isEnabled();

	    if (enable)
		{
		user theUser = user.getCurrentUser();
		enable = theUser.hasAuthorization(im_functions);
		}

	    setEnabled(enable  &&  getSelectedJob() != null);
	    }

	//
	//  The ActionListener interface method.
	//
	public void
	actionPerformed(ActionEvent e)
	    {
	    SchedulerJob job = getSelectedJob();
	    if (job != null)
		editJob(job, true);
	    }
	}

    private void
    editJob(SchedulerJob job, boolean allowEdit)
	{
	/*
	 *  Load the job.
	 */
	try
	    {
	    // Loading comes first; if it fails, nothing has been locked or installed yet, so a plain
	    // return is enough.
	    job.load();
	    }
	catch (SchedulerDatabase.Exception e)
	    {
	    milstring  ms = milstring.getInstance();
	    milmsgbox  errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage(ms.getString("Error loading job:"));
	    errorDlg.addMessage(e.toString());
	    errorDlg.addMessage(ms.getString("Job cannot be viewed/edited."));
	    errorDlg.showDialog(this);
	    return;
	    }

	/*
	 *  Install the application context.
	 */
	try
	    {
	    // The finder gives the job's environment and always account unit 1 to the database's
	    // context lookup.
	    SchedulerDatabase.ContextFinder finder =
				    new Finder(job);
	    SchedulerContext context = job.getDatabase().findContext(finder);
	    // A null context ends the method with no message.
	    if (context == null)
		return;
	    // No return statement follows this point, so the uninstallContext at the end always pairs
	    // with this install.
	    job.installContext(context);
	    }
	catch (SchedulerDatabase.Exception e)
	    {
	    milstring  ms = milstring.getInstance();
	    milmsgbox  errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage( ms.format("Could not provide application context for '%0' database:",
						job.getEnvironment()) );
	    errorDlg.addMessage(e.toString());
	    errorDlg.addMessage(ms.getString("Job cannot be viewed/edited."));
	    errorDlg.showDialog(this);
	    return;
	    }

	/*
	 *  If a user is allowed to edit jobs and the job is not protected,
	 *  lock it.
	 */
	boolean editable = allowEdit;
	// A protected job is never editable, even when allowEdit is true.
	if (job.isProtected())
	    editable = false;

	if (editable)
	    {
	    try
		{
		// If lock returns false, the user is told and the job opens read-only, so the unlock step
		// below is skipped.
		if (!job.lock())
		    {
		    milstring  ms = milstring.getInstance();
		    milmsgbox  errorDlg = new milmsgbox("Error");
		    errorDlg.addMessage(ms.getString("Job cannot be edited."));
		    errorDlg.showDialog(this);
		    editable = false;
		    }
		}
	    catch (SchedulerDatabase.Exception e)
		{
		milstring  ms = milstring.getInstance();
		milmsgbox  errorDlg = new milmsgbox("Error");
		errorDlg.addMessage(ms.getString("Error locking job:"));
		errorDlg.addMessage(e.toString());
		errorDlg.addMessage(ms.getString("Job cannot be edited."));
		// A failed lock is reported, and the dialog still opens afterwards for viewing only.
		errorDlg.showDialog(this);
		// lock failed, fall through.
		editable = false;
		}
	    }

	/*
	 *  Create the viewer or editor panel and set it to edit the job.
	 */
	iiipanel jobPanel;

	// The panel type follows allowEdit, but the title follows editable. For example, a protected
	// job opened for editing gets a JobEditor with editing turned off and the title "View Job".
	if (allowEdit)
	    {
	    JobEditor  editor = new JobEditor();
	    editor.startPanel();

	    editor.setAllowEditing(editable);

	    editor.setJob(job);
	    jobPanel = editor;
	    }

	else
	    {
	    JobViewer  viewer = new JobViewer();
	    viewer.startPanel();
	    viewer.setJob(job);
	    jobPanel = viewer;
	    }

	/*
	 *  Create a dialog and display the panel in the dialog.
	 */
	String sTitle = milstring.getInstance().getString((editable) ? "Edit Job"
								     : "View Job");
	iiidialog  dlg = iiidialog.createDialog(jobPanel, this, sTitle, true);

	// The panel's actions are registered before the dialog is shown and removed after it closes,
	// so they do not stay in the manager.
	jobPanel.setupActions( iiiactionmanager.getManager(jobPanel) );
	computil.registerEscape(jobPanel);

	dlg.pack();
	// The steps after this line run when setVisible returns.
	dlg.setVisible(true);

	/*
	 *  If the job panel has an action manager,
	 *  have it remove its actions from the action manager.
	 */
	if (iiiactionmanager.hasManager(jobPanel))
	    jobPanel.removeActions( iiiactionmanager.getManager(jobPanel) );

	/*
	 *  Unlock the job.
	 */
	if (editable)
	    {
	    // Only a job that was successfully locked is unlocked; an unlock failure is reported, and
	    // the context is still uninstalled.
	    try
		{
		 job.unlock();
		}
	    catch (SchedulerDatabase.Exception e)
		{
		milstring  ms = milstring.getInstance();
		milmsgbox  errorDlg = new milmsgbox("Error");
		errorDlg.addMessage(ms.getString("Error unlocking job:"));
		errorDlg.addMessage(e.toString());
		errorDlg.showDialog(this);
		}
	    }

	/*
	 *  Finally, uninstall the application context.
	 */
	job.uninstallContext();
	}

    private class Finder implements SchedulerDatabase.ContextFinder
	{
	/**
	 * The job whose environment names the context to find.
	 */
	private SchedulerJob  im_job;

	private
	Finder(SchedulerJob job)
	    {
	    im_job = job;
	    }

	public String
	getEnvironment()
	    { return im_job.getEnvironment(); }

	/**
	 * The account unit is fixed at 1 whatever the job holds.
	 */
	public int
	getAcctunit()
	    { return 1; }

	//
	//  Always uses account unit 1.
	//
	public int
	chooseAcctunit(int maxUnit)
	    {
	    return 1;
	    }
	}

    //  The Copy Job action.
    //
    private JobAction
    getCopyAction()
	{
	if (m_copyActn == null)
	    {
	    m_copyActn = new CopyJobAction();
	    m_copyActn.updateEnabled();
	    m_actions.add(m_copyActn);
	    }

	return m_copyActn;
	}

    private class CopyJobAction extends iiiaction implements JobAction
	{
	private
	CopyJobAction()
	    {
	    super("Copy Record", "&Copy Job", "Copy", null, "copy.png");
	    }

	public void
	updateEnabled()
	    {
	    boolean enable = SchedulerPanel.this.isEnabled();

	    if (enable)
		{
		user theUser = user.getCurrentUser();
		// Copying uses the same authorization as creating, 617, and also needs a selected source
		// job.
		enable = theUser.hasAuthorization(617);
		}

	    setEnabled(enable  &&  getSelectedJob() != null);
	    }

	//
	//  The ActionListener interface method.
	//
	public void
	actionPerformed(ActionEvent e)
	    {
	    SchedulerJob job = getSelectedJob();
	    if (job != null)
		copyJob(job);
	    }
	}

    private void
    copyJob(SchedulerJob srcJob)
	{
	SchedulerJob job = SchedulerJob.createCopy(srcJob);
	// A source named Nightly gives a copy named "<Copy of Nightly>".
	job.setName("<Copy of " + srcJob.getName() + ">");

	SchedulerJob.Listener l = new SchedulerJob.Adapter()
	    {
	    public void
	    jobCreated(SchedulerJob job)
		{
		m_table.addJob(job);
		}
	    };

	// As in createJob, the copy reaches the table only if jobCreated fires while its editor is
	// open.
	job.addJobListener(l);
	editJob(job, true);
	job.removeJobListener(l);
	}

    //
    //  The Delete action.
    //
    private JobAction
    getDeleteAction()
	{
	if (m_deleteActn == null)
	    {
	    m_deleteActn = new DeleteJobAction();
	    m_deleteActn.updateEnabled();
	    m_actions.add(m_deleteActn);
	    }

	return m_deleteActn;
	}

    private class DeleteJobAction extends iiiaction implements JobAction
	{
	private
	DeleteJobAction()
	    {
	    super("DeleteRecord", "&Delete Job", "Delete", null, "delete.png");
	    }

	public void
	updateEnabled()
	    {
	    boolean enable = SchedulerPanel.this.isEnabled();

	    if (enable)
		{
		user theUser = user.getCurrentUser();
		// Deleting needs authorization 620 and a selected job.
		enable = theUser.hasAuthorization(620);
		}

	    setEnabled(enable  &&  getSelectedJob() != null);
	    }

	//
	//  The ActionListener interface method.
	//
	public void
	actionPerformed(ActionEvent e)
	    {
	    SchedulerJob job = getSelectedJob();
	    if (job != null)
		deleteJob(job);
	    }
	}

    private void
    deleteJob(SchedulerJob job)
	{
	milstring  ms = milstring.getInstance();
	milmsgbox  dlg = new milmsgbox("Delete Job", milmsgbox.YESNOCL_DIALOG);
	dlg.addMessage(ms.getString("Delete the following job:"));
	dlg.addMessage(job.getName());
	Integer response = (Integer)dlg.showDialog(this);
	// Only Yes proceeds; No, Cancel or closing the dialog leaves the job untouched.
	if (! response.equals(milmsgbox.YES_INT))
	    return;

	try
	    {
	    // On failure, the error is shown and the table is left as it was.
	    job.delete();
	    }
	catch (SchedulerDatabase.Exception e)
	    {
	    dlg = new milmsgbox("Error");
	    dlg.addMessage(ms.getString("Error deleting job:"));
	    dlg.addMessage(e.toString());
	    dlg.showDialog(this);
	    }
	}

    //
    //  The Print action.
    //
    private JobAction
    getPrintAction()
	{
	if (m_printActn == null)
	    {
	    m_printActn = new PrintAction();
	    m_printActn.updateEnabled();
	    m_actions.add(m_printActn);
	    }

	return m_printActn;
	}

    private class PrintAction extends iiiaction implements JobAction
	{
	private
	PrintAction()
	    {
	    super("PrintTable", "&Print (Standard Printer)", "Print", null, "print.png");

	    // Ctrl+P triggers the same standard-printer print as the menu item.
	    putValue(	javax.swing.Action.ACCELERATOR_KEY,
			KeyStroke.getKeyStroke("ctrl P") );
	    }

	public void
	updateEnabled()
	    {
	    // Printing needs no selection; an empty table still prints its title and header.
	    setEnabled( SchedulerPanel.this.isEnabled() );
	    }

	//
	//  The ActionListener interface method.
	//
	public void
	actionPerformed(ActionEvent e)
	    {
	    SchedulerPanel.this.print();
	    }
	}
}
