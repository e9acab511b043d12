/*
 * Shows scheduler tasks in a table beneath a brief-detail pane and offers New, View, Edit, Copy,
 * Delete and Print actions on them. enter() supplies a database, opening a limited one from the
 * context if none was given, and updateTable() loads the rows. Selection changes drive the brief
 * display and each action's enabled state. Each action is created lazily by its getter and
 * recorded in m_actions so it can be refreshed and removed as a group. Viewing, editing, creating
 * and copying all go through editTask, which loads the task, installs its context, optionally
 * locks it, shows a modal editor, then unlocks it and uninstalls the context.
 */
package com.taltalix.scheduler.task;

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
import com.taltalix.scheduler.SchedulerContext;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.scheduler.SchedulerJob;
import com.taltalix.security.authfunc;
import com.taltalix.stacklayout;
import com.taltalix.traversable;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* Scheduler Task Builder panel.
*/
public class TaskBuilderPanel extends iiipanel
			      implements milprintable, traversable, ListSelectionListener
{
    /**
     * Its selection model feeds valueChanged, which updates the brief display and action states.
     */
    private TaskBuilderTable		m_table;
    private BriefTaskDisplay		m_briefDisplay;
    /**
     * Null when built with create(database); exit() closes the database only when this is
     * non-null.
     */
    private ApplicationContext		m_context;
    /**
     * May stay null until enter() opens a limited database from the context; while null the table
     * shows the empty model.
     */
    private SchedulerDatabase		m_database;
    private TaskAction			m_createActn;
    private TaskAction			m_viewActn;
    private TaskAction			m_editActn;
    private TaskAction			m_copyActn;
    private TaskAction			m_deleteActn;
    private TaskAction			m_printActn;
    /**
     * Holds each action once, in creation order, because every getter creates its action only
     * while the field is null; actions whose getter was never called are absent, so updateActions
     * and removeActions skip them.
     */
    private java.util.List		m_actions;

    /**
     * The layout is not built here; pack() adds the split pane later.
     */
    public TaskBuilderPanel(ApplicationContext context, SchedulerDatabase database)
    {
	super(new BorderLayout());

	m_context = context;
	m_database = database;
	m_table = new TaskBuilderTable();
	m_table.addMouseListener(new DoubleClick());
	// Registering the panel lets valueChanged refresh the brief display and action enablement on
	// every finished selection change.
	m_table.getSelectionModel().addListSelectionListener(this);
	m_briefDisplay = new BriefTaskDisplay();
	m_actions = new ArrayList();
    }

    /**
    * Handler for a double click in the table.
    */
    private class DoubleClick extends MouseAdapter
    {
	/**
	 * Acts only on the second press, and only when the edit action exists and is enabled, so a
	 * double click obeys the same authorization and selection rules as the Edit menu item.
	 */
	public void mousePressed(MouseEvent e)
	{
	    if (e.getClickCount() == 2)
	    {
		if (m_editActn == null || !m_editActn.isEnabled())
		    return;

		// rowAtPoint gives -1 for a point below the last row, which the bounds check rejects.
		int row = m_table.rowAtPoint(e.getPoint());
		if (row > -1 && row < m_table.getRowCount())
		{
		    // Selecting the row first makes getSelectedTask return the clicked task and also fires
		    // valueChanged, updating the brief display.
		    m_table.setRowSelectionInterval(row, row);
		    SchedulerTask task = getSelectedTask();
		    if (task != null)
			editTask(task, true);
		}
	    }
	}
    }

    /*
    * Creates a Task Builder that is not tied to any particular application
    * context.
    *
    * @param	database The database.
    * @return	A task builder panel.
    */
    public static TaskBuilderPanel create(SchedulerDatabase database)
    {
	return new TaskBuilderPanel(null, database);
    }
    /*
    * Creates a Task Builder that is tied to a particular application
    * context.
    *
    * @param	context The application context.
    * @return	A task builder panel.
    */
    public static TaskBuilderPanel create(ApplicationContext context)
    {
	return new TaskBuilderPanel(context, null);
    }
    public static TaskBuilderPanel create(ApplicationContext context, SchedulerDatabase database)
    {
	return new TaskBuilderPanel(context, database);
    }

    private ApplicationContext getContext()
    {
	return m_context;
    }

    private SchedulerDatabase getDatabase()
    {
	return m_database;
    }

    private void setDatabase(SchedulerDatabase database)
    {
	m_database = database;
    }

    private SchedulerTask getSelectedTask()
    {
	return m_table.getSelectedTask();
    }

    /**
     * The component-count guard builds the split pane only once, so repeated pack() calls do not
     * add another pane; the brief display is started before it is placed in the pane.
     */
    public void pack()
    {
	if (getComponentCount() == 0)
	{
	    m_briefDisplay.startPanel();
	    iiisplitpane splitPane = new iiisplitpane(0, true, m_briefDisplay, new JScrollPane(m_table));
	    add(splitPane, BorderLayout.CENTER);
	}
    }

    /**
     * Each getter creates its action on first use; create and print go to the File menu and view,
     * edit, copy and delete go to the Edit menu.
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
	NamedAction actn;

	if ((actn = getCreateAction()) != null)
	    actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);

	if ((actn = getViewAction()) != null)
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);

	if ((actn = getEditAction()) != null)
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);

	if ((actn = getCopyAction()) != null)
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);

	if ((actn = getDeleteAction()) != null)
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);

	if ((actn = getPrintAction()) != null)
	    actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
    }

    /**
     * Removes only actions created through the getters, that is, those recorded in m_actions.
     */
    public void	removeActions(iiiactionmanager actionMgr)
    {
	int cnt = m_actions.size();
	for (int i=0; i < cnt; i++)
	{
	    NamedAction actn = (NamedAction)m_actions.get(i);
	    if (actn != null)
		actionMgr.remove(actn);
	}
    }

    /**
     * Recomputes every created action's enabled state; it runs after authorization changes and
     * after each selection change.
     */
    private void updateActions()
    {
	int cnt = m_actions.size();
	for (int i=0; i < cnt; i++)
	{
	    TaskAction actn = (TaskAction)m_actions.get(i);
	    if (actn != null)
		actn.updateEnabled();
	}
    }

    /**
     * Without authorization 611 the panel is disabled, so updateTable installs the empty model and
     * every action's updateEnabled, which first checks the panel's enabled state, turns the action
     * off.
     */
    public void setAuthorization()
    {
	user theUser = user.getCurrentUser();
	setEnabled(theUser.hasAuthorization(611));
	updateTable();
	updateActions();
    }

    public boolean print()
    {
	milprinter printer = milprinter.getStandardPrinter();
	printer.setParent(this);
	// The panel itself is handed to PrintDoc as the printable source.
	return printer.print(new PrintDoc(this));
    }

    /**
     * Returns true in every case; if opening the limited database fails, the error is shown, the
     * database stays null and updateTable falls back to the empty model.
     */
    public boolean enter()
    {
	SchedulerDatabase database = getDatabase();
        if (database == null && getContext() != null)
            try
            {
		database = SchedulerDatabase.createLimited(getContext());
		setDatabase(database);
            }
	    catch (SchedulerDatabase.Exception e)
	    {
		milstring ms = milstring.getInstance();

                milmsgbox dlg = new milmsgbox("Task Builder Error");
		dlg.addMessage(ms.getString("Task Builder is not available!"));
		dlg.addMessage(ms.getString(e.getMessage()));
                dlg.showDialog(this);
        }
	updateTable();
	return true;
    }

    private void updateTable()
    {
	// A fresh model is built on every call, so the table reflects the database at the moment of
	// the call.
	SchedulerDatabase database = getDatabase();
	TaskBuilderModel model;

	if (database != null && this.isEnabled())
	{
	    model = new TaskBuilderModel(database);
	    try
	    {
		// If reading fails, the error dialog is shown and the model is still set on the table
		// afterwards.
		model.updateModel();
	    }
	    catch (SchedulerDatabase.Exception e)
	    {
		milstring ms = milstring.getInstance();
                milmsgbox dlg = new milmsgbox("Task Builder Error");
		dlg.addMessage(ms.getString("Error reading tasks from database:"));
		dlg.addMessage(e.toString());
		dlg.addMessage(ms.getString("Task Builder not available."));
		dlg.showDialog(this);
	    }
	}
	else
	    model = TaskBuilderModel.EMPTY_MODEL;

	m_table.setModel(model);
    }

    public boolean exit()
    {
	// The superclass may refuse the exit, and then nothing is closed.
	if (!super.exit())
	    return false;

	// With a context present the database is closed whether enter() opened it or it was passed in;
	// with no context it is left open. If close throws, the error is only logged, the field keeps
	// its value and exit still returns true.
	if (getContext() != null)
	{
	    SchedulerDatabase database = getDatabase();
	    if (database != null)
		try
		{
		    database.close();
		    setDatabase(null);
		}
		catch (SchedulerDatabase.Exception e)
		{
		    System.err.println("Error closing database: " + e);
		}
	}
	return true;
    }

    /**
     * Appends a title string, then a header vector of column names, then one vector per row with
     * nulls shown as empty strings; for example 3 columns and 2 rows add 4 entries to prtData.
     */
    public void addPrintData(java.util.List prtData)
    {
        prtData.add(milstring.getInstance().getString("Task Builder"));

	int columns = m_table.getColumnCount();
 	Vector header = new Vector(columns);
	for (int i=0; i < columns; i++)
	    header.add(m_table.getColumnName(i));
	prtData.add(header);

	int cnt = m_table.getRowCount();
	for (int i=0; i < cnt; i++)
	{
	    Vector row = new Vector(columns);
	    for (int j=0; j < columns; j++)
	    {
		Object value = m_table.getValueAt(i, j);
		row.add((value != null)?value.toString():"");
	    }
	    prtData.add(row);
	}
    }

    public void valueChanged(ListSelectionEvent e)
    {
	// Intermediate events during a drag are ignored, so the display and actions update once per
	// finished change.
	if (e.getValueIsAdjusting())
	    return;

	// With no selection this passes null to the brief display.
	m_briefDisplay.setTask(getSelectedTask());
	updateActions();
    }

    private TaskAction getCreateAction()
    {
	// The new action's enabled state is computed at once, so it starts out matching the current
	// user and selection.
	if (m_createActn == null)
	{
	    m_createActn = new CreateTaskAction();
	    m_createActn.updateEnabled();
	    m_actions.add(m_createActn);
	}
	return m_createActn;
    }

    private class CreateTaskAction extends iiiaction implements TaskAction
    {
	private CreateTaskAction()
	{
	    super("NewRecord", "&New Task", "New",
				null,
				"add_record.png");
	}

	/**
	 * Unlike the other task actions, creating needs no selected row, only an enabled panel and
	 * authorization 613.
	 */
	public void updateEnabled()
	{
	    boolean enable = TaskBuilderPanel.this.isEnabled();
	    if (enable)
	    {
		user theUser = user.getCurrentUser();
		enable = theUser.hasAuthorization(613);
	    }
	    setEnabled(enable);
	}

	public void actionPerformed(ActionEvent e)
	{
	    createTask();
	}
    }

    /**
     * Stops silently when there is no database; otherwise it fetches the task types, lets the user
     * pick one if there are several, creates and names the task, and opens it in the editor.
     */
    private void createTask()
    {
	milstring ms;
	milmsgbox errorDlg;

	SchedulerDatabase database = getDatabase();
	if (database == null)
	    return;

	ApplicationContext curContext = getDatabase().getContext();

	java.util.List taskTypes = null;
	try
	{
	    taskTypes = database.getTaskTypes();
	}
	catch (SchedulerDatabase.Exception e)
	{
	    System.out.println("Couldn't find task types: " + e);
	}
	// A null list means the lookup threw; both cases show the same message and stop.
	if (taskTypes == null || taskTypes.isEmpty())
	{
	    ms = milstring.getInstance();
	    errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage(ms.getString("No task types are available."));
	    errorDlg.showDialog(this);
	    return;
	}

	TaskType taskType = null;
	JComboBox typeChooser = null;

	// A single type is used directly with no dialog; several types are offered as name proxies in
	// a combo box.
	if (taskTypes.size() > 1)
	{
	    Object[] entries = new Object[taskTypes.size()];
	    for (int i=0; i < taskTypes.size(); i++)
		entries[i] = ((TaskType)taskTypes.get(i)).createNameProxy();
	    typeChooser = new SierraJComboBox(entries);
	}
	else
	    taskType = (TaskType)taskTypes.get(0);

	String env = null;
	// The context's database name becomes the task's environment; a null name is stored as an
	// empty string.
	env = curContext.getDatabase();

	if (typeChooser != null)
	{
	    milmsgbox dlg = new milmsgbox("Choose Task Type", milmsgbox.PLAIN_DIALOG);
	    if (typeChooser != null)
	    {
			JPanel p = new JPanel(new stacklayout(5));
			p.add(new JLabel(StringsResource.Utils.translate(curContext, "Choose type of task:")));
			p.add(typeChooser);
			dlg.addObjElement(p);
	    }
	    dlg.addOptButton("&OK");
	    dlg.addOptButton("&Cancel");
	    // The answer is the index of the pressed button, so 0 means OK; Cancel or closing the
	    // dialog returns without creating a task.
	    Integer response = (Integer)dlg.showDialog(this);

	    if (response.intValue() != 0)
		return; // else OK chose

	    if (typeChooser != null)
	    {
		TaskType.NameProxy proxy = (TaskType.NameProxy)typeChooser.getSelectedItem();
		taskType = proxy.getType();
	    }
	}

	SchedulerTask task = SchedulerTask.create(database, taskType);
	task.setEnvironment((env != null)?env:"");
	task.setName("<New Task>");

	// Create a listener to add the task to the table.
	SchedulerTask.Listener l = new SchedulerTask.Adapter()
		{
		    // Adds the new task to the table when taskCreated fires on it during editing; the
		    // listener is removed once editTask returns, so it does not outlive this editing
		    // session.
		    public void taskCreated(SchedulerTask task)
		    {
			m_table.addTask(task);
		    }
		};

	task.addTaskListener(l);
	editTask(task, true);
	task.removeTaskListener(l);
   }

    private TaskAction getViewAction()
    {
	if (m_viewActn == null)
	{
	    m_viewActn = new ViewTaskAction();
	    m_viewActn.updateEnabled();
	    m_actions.add(m_viewActn);
	}
	return m_viewActn;
    }

    private class ViewTaskAction extends iiiaction implements TaskAction
    {
	private Set	im_functions;

	private ViewTaskAction()
	{
	    super("ViewBibRecord", "&View Task", "View",
				null,
				"view_record.png");
	    // The required functions are passed as one set to user.hasAuthorization, together with the
	    // one-password-level entry.
	    im_functions = new HashSet();
	    im_functions.add(user.ONE_PASSWORD_LEVEL_REQUIRED);
	    im_functions.add(authfunc.getFunction(613));
	    im_functions.add(authfunc.getFunction(615));
	    im_functions.add(authfunc.getFunction(614));
	}

	public void updateEnabled()
	{
	    boolean enable = TaskBuilderPanel.this.isEnabled();
	    if (enable)
	    {
		user theUser = user.getCurrentUser();
		enable = theUser.hasAuthorization(im_functions);
	    }
	    // Besides authorization, a selected task is required.
	    setEnabled(enable && getSelectedTask() != null);
	}

	public void actionPerformed(ActionEvent e)
	{
	    SchedulerTask task = getSelectedTask();
	    // Passing false opens the editor read-only, so no lock is taken.
	    if (task != null)
		editTask(task, false);
	}
    }

    private TaskAction getEditAction()
    {
	if (m_editActn == null)
	{
	    m_editActn = new EditTaskAction();
	    m_editActn.updateEnabled();
	    m_actions.add(m_editActn);
	}
	return m_editActn;
    }

    private class EditTaskAction extends iiiaction implements TaskAction
    {
	private Set	im_functions;

	private EditTaskAction()
	{
	    super("EditBib", "&Edit Task", "Edit",
				null,
				"edit.png");
	    // The same set as the view action minus function 614.
	    im_functions = new HashSet();
	    im_functions.add(user.ONE_PASSWORD_LEVEL_REQUIRED);
	    im_functions.add(authfunc.getFunction(613));
	    im_functions.add(authfunc.getFunction(615));
	}

	public void updateEnabled()
	{
	    boolean enable = TaskBuilderPanel.this.isEnabled();
	    if (enable)
	    {
		user theUser = user.getCurrentUser();
		enable = theUser.hasAuthorization(im_functions);
	    }
	    setEnabled(enable && getSelectedTask() != null);
	}

	public void actionPerformed(ActionEvent e)
	{
	    SchedulerTask task = getSelectedTask();
	    if (task != null)
		editTask(task, true);
	}
    }

    /**
    * Given one of the tasks displayed in the task builder, edits the
    * task's profile.
    *
    * @param	task The task to edit.
    * @param	editable true if the task can be edited; false if the task
    *		can only be viewed.
    */
    private void editTask(SchedulerTask task, boolean editable)
    {
	// First, load the task from the database.
	try
	{
	    // A load failure ends the method before any context is installed or lock taken, so there
	    // is nothing to undo.
	    task.load();
	}
	catch (SchedulerDatabase.Exception e)
	{
	    milstring ms = milstring.getInstance();
	    milmsgbox errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage(ms.getString("Error loading task:"));
	    errorDlg.addMessage(e.toString());
	    errorDlg.addMessage(ms.getString("Task cannot be viewed/edited."));
	    errorDlg.showDialog(this);
	    return;
	}

	// Second, find the application context for the task's environment.
	// It is okay if installing the context fails.
	try
	{
	    // The finder gives the task's environment and accounting unit and may prompt for a unit. A
	    // null context ends the method without opening the editor; no lock has been taken at this
	    // point.
	    SchedulerDatabase.ContextFinder finder = new Finder(task);
	    SchedulerContext context = task.getDatabase().findContext(finder);
	    if (context == null)
		return;

	    task.installContext(context);
	}
	catch (SchedulerDatabase.Exception e)
	{
	    milstring ms = milstring.getInstance();
	    milmsgbox errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage(ms.format("Could not provide application context for '%0' database:", task.getEnvironment()));
	    errorDlg.addMessage(e.toString());
	    errorDlg.addMessage(ms.getString("Task profile cannot be viewed/edited."));
	    errorDlg.showDialog(this);
	}

	// Third, lock the task.
	// It is okay that the lock fails.
	if (editable)
	    try
	    {
		// A failed lock shows a message and the editor opens for viewing only.
		if (!task.lock())
		{
		    milstring ms = milstring.getInstance();
		    milmsgbox errorDlg = new milmsgbox("Error");
		    errorDlg.addMessage(ms.getString("Task cannot be edited."));
		    errorDlg.showDialog(this);
		    editable = false;
		}
	    }
	    catch (SchedulerDatabase.Exception e)
	    {
		milstring ms = milstring.getInstance();
		milmsgbox errorDlg = new milmsgbox("Error");
		errorDlg.addMessage(ms.getString("Error locking task:"));
		errorDlg.addMessage(e.toString());
		errorDlg.addMessage(ms.getString("Task cannot be edited."));
		errorDlg.showDialog(this);
		editable = false;
	    }

	// Fourth, edit the task.
	TaskEditor editor = new TaskEditor();
	// The editor panel is started before editing permission and the task are set on it.
	editor.startPanel();
	editor.setAllowEditing(editable);
	editor.setTask(task);
	String sTitle = milstring.getInstance().getString((editable)?"Edit Task":"View Task");
	// The dialog is modal, so setVisible below blocks until the user closes the editor.
	iiidialog dlg = iiidialog.createDialog(editor, this, sTitle , true);
        // The editor's actions are registered with its own manager and removed after the dialog
        // closes, but only if that manager still exists.
        editor.setupActions(iiiactionmanager.getManager(editor));
	computil.registerEscape(editor);
	dlg.pack();
	dlg.setVisible(true);
	if (iiiactionmanager.hasManager(editor))
	    editor.removeActions(iiiactionmanager.getManager(editor));

	// Fifth, unlock the task.
	// It is okay that the unlock fails.
	if (editable)
	    try
	    {
		// Unlock runs after the editor dialog is closed, for every editable session whose lock
		// succeeded.
		task.unlock();
	    }
	    catch (SchedulerDatabase.Exception e)
	    {
		milstring ms = milstring.getInstance();
		milmsgbox errorDlg = new milmsgbox("Error");
		errorDlg.addMessage(ms.getString("Error unlocking task:"));
		errorDlg.addMessage(e.toString());
		errorDlg.showDialog(this);
	    }

	// Reached after every editor session, editable or not.
	task.uninstallContext();
    }


    /**
    * Finds the correct application context for a task.
    */
    private class Finder implements SchedulerDatabase.ContextFinder
    {
	/**
	 * The task whose environment and accounting unit the database uses to find a context.
	 */
	private SchedulerTask im_task;

	private Finder(SchedulerTask task)
	{
	    im_task = task;
	}

	public String getEnvironment()
	{
	    return im_task.getEnvironment();
	}

	public int getAcctunit()
	{
	    return im_task.getAcctunit();
	}

	/**
	 * Offers units 1 to maxUnit and returns the chosen one; Cancel or a missing selection returns
	 * -1. For example maxUnit 3 offers 1, 2, 3, while maxUnit 0 gives an empty list, a null
	 * selection and -1.
	 */
	public int chooseAcctunit(int maxUnit)
	{
	    milmsgbox dlg = new milmsgbox("Choose Accounting/Serials Unit", milmsgbox.PLAIN_DIALOG);
	    Vector v = new Vector(maxUnit);
	    for (int i=1; i <= maxUnit; i++)
		v.add(new Integer(i));
	    JComboBox chooser = new SierraJComboBox(v);
	    chooser.setEditable(false);
	    JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    p.add(computil.getJLabel("Choose accounting/serials unit:"));
	    p.add(chooser);
	    dlg.addObjElement(p);
	    dlg.setInitFocusElement(chooser);
	    dlg.addOptButton("&OK");
	    dlg.addOptButton("&Cancel");
	    Integer response = (Integer)dlg.showDialog(TaskBuilderPanel.this);
	    if (response.intValue() == 0)
	    {
		Integer item = (Integer)chooser.getSelectedItem();
		if (item != null)
		    return item.intValue();
	    }
	    return -1; // bad unit
	}
    }

    private TaskAction getCopyAction()
    {
	if (m_copyActn == null)
	{
	    m_copyActn = new CopyTaskAction();
	    m_copyActn.updateEnabled();
	    m_actions.add(m_copyActn);
	}
	return m_copyActn;
    }

    private class CopyTaskAction extends iiiaction implements TaskAction
    {
	private CopyTaskAction()
	{
	    super("Copy Record", "C&opy Task", "Copy",
				null,
				"copy.png");
	}

	/**
	 * Copying needs authorization 613, the same as creating, plus a selected task.
	 */
	public void updateEnabled()
	{
	    boolean enable = TaskBuilderPanel.this.isEnabled();
	    if (enable)
	    {
		user theUser = user.getCurrentUser();
		enable = theUser.hasAuthorization(613);
	    }
	    setEnabled(enable && getSelectedTask() != null);
	}

	public void actionPerformed(ActionEvent e)
	{
	    SchedulerTask task = getSelectedTask();
	    if (task != null)
		copyTask(task);
	}
    }

    /**
     * A source named "Weekly" yields a copy named "<Copy of Weekly>". The copy is added to the
     * table only if taskCreated fires during editing.
     */
    private void copyTask(SchedulerTask srcTask)
    {
	SchedulerTask task = SchedulerTask.createCopy(srcTask);
	task.setName("<Copy of " + srcTask.getName() + ">");

	// Create a listener to add the task to the table.
	SchedulerTask.Listener l = new SchedulerTask.Adapter()
		{
		    public void taskCreated(SchedulerTask task)
		    {
			m_table.addTask(task);
		    }
		};

	task.addTaskListener(l);
	editTask(task, true);
	task.removeTaskListener(l);
    }

    private TaskAction getDeleteAction()
    {
	if (m_deleteActn == null)
	{
	    m_deleteActn = new DeleteTaskAction();
	    m_deleteActn.updateEnabled();
	    m_actions.add(m_deleteActn);
	}
	return m_deleteActn;
    }

    private class DeleteTaskAction extends iiiaction implements TaskAction
    {
	private DeleteTaskAction()
	{
	    super("DeleteRecord", "&Delete Task", "Delete",
				null,
				"delete.png");
	}

	/**
	 * Deleting needs authorization 616 and a selected task.
	 */
	public void updateEnabled()
	{
	    boolean enable = TaskBuilderPanel.this.isEnabled();
	    if (enable)
	    {
		user theUser = user.getCurrentUser();
		enable = theUser.hasAuthorization(616);
	    }
	    setEnabled(enable && getSelectedTask() != null);
	}

	public void actionPerformed(ActionEvent e)
	{
	    SchedulerTask task = getSelectedTask();
	    if (task != null)
		deleteTask(task);
	}
    }

    /**
     * Only a Yes answer proceeds; No, Cancel or closing the dialog leave the task untouched.
     */
    private void deleteTask(SchedulerTask task)
    {
	milstring ms = milstring.getInstance();

	milmsgbox dlg = new milmsgbox("Delete Task", milmsgbox.YESNOCL_DIALOG);
	dlg.addMessage(ms.getString("Delete the following task:"));
	dlg.addMessage(task.getName());
	Integer response = (Integer)dlg.showDialog(this);
	if (!response.equals(milmsgbox.YES_INT))
	    return;

	// Starts as the empty list so the variable always holds a list; a lookup failure returns
	// before the size check.
	java.util.List jobs = Collections.EMPTY_LIST;
	try
	{
	    jobs = task.getDatabase().findJobsForTask(task);
	}
	catch (SchedulerDatabase.Exception e)
	{
	    dlg = new milmsgbox("Error");
	    dlg.addMessage(ms.getString("Error finding jobs for task:"));
	    dlg.addMessage(e.toString());
	    dlg.showDialog(this);
	    return;
	}

	// A task referenced by any job is never deleted; the job names are listed instead and the
	// method returns.
	if (jobs.size() > 0)
	{
	    dlg = new milmsgbox("Delete Task");
	    dlg.addMessage(ms.getString("Cannot delete task:"));
	    dlg.addMessage(ms.getString("The task is used by the following job(s):"));
	    JTextArea ta = new JTextArea();
	    ta.setOpaque(false);
	    ta.setEditable(false);
	    int cnt = jobs.size();
	    for (int i=0; i < cnt; i++)
	    {
		SchedulerJob job = (SchedulerJob)jobs.get(i);
		ta.append(job.getName());
		ta.append("\n");
	    }
	    JScrollPane sp = new JScrollPane(ta);
	    // The list is capped at 300 pixels high, widened by 20 pixels to leave room for the scroll
	    // bar; for example a preferred height of 450 becomes 300. The caret is moved to the start
	    // so the first names are in view.
	    if (sp.getPreferredSize().getHeight() > 300.0)
	    {
		sp.setPreferredSize(new Dimension((int)sp.getPreferredSize().getWidth()+20, 300));
		ta.setCaretPosition(0);
	    }
	    dlg.addObjElement(sp);
	    dlg.showDialog(this);
	    return;
	}
	try
	{
	    // Reached only when no job uses the task.
	    task.delete();
	}
	catch (SchedulerDatabase.Exception e)
	{
	    dlg = new milmsgbox("Error");
	    dlg.addMessage(ms.getString("Error deleting task:"));
	    dlg.addMessage(e.toString());
	    dlg.showDialog(this);
	}
    }

    private TaskAction getPrintAction()
    {
	if (m_printActn == null)
	{
	    m_printActn = new PrintAction();
	    m_printActn.updateEnabled();
	    m_actions.add(m_printActn);
	}
	return m_printActn;
    }

    private class PrintAction extends iiiaction implements TaskAction
    {
	private PrintAction()
	{
	    super("PrintTable", "&Print (Standard Printer)", "Print",
				null,
				"print.png");
	    // Ctrl+P also triggers printing while the action is registered.
	    putValue (Action.ACCELERATOR_KEY,
		    KeyStroke.getKeyStroke("ctrl P"));
	}

	public void updateEnabled()
	{
	    // Printing depends only on the panel being enabled, not on a selection or a function
	    // authorization.
	    setEnabled(TaskBuilderPanel.this.isEnabled());
	}

	public void actionPerformed(ActionEvent e)
	{
	    TaskBuilderPanel.this.print();
	}
    }

    /**
     * Gives every action the same updateEnabled hook, so updateActions can refresh all of them in
     * one loop.
     */
    private interface TaskAction extends NamedAction
    {
	public void updateEnabled();
    }
}
