package com.taltalix.scheduler.task;

import com.taltalix.NamedAction;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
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
import com.taltalix.scheduler.SchedulerContext;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.traversable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/////////////////////////////////////////////
//  TaskChooserPanel methods 
/////////////////////////////////////////////

/**
 * A simple top-level panel for choosing a task.      
 * NOTE:  <CODE>pack()<CODE> MUST BE CALLED before
 * using this class. 
 */
public class TaskChooserPanel extends iiipanel 
    implements milprintable, traversable, 
	       ListSelectionListener
{  
    private TaskBuilderTable m_table;
    private BriefTaskDisplay m_briefDisplay;
    private String     m_sEnvironment;
    private SchedulerDatabase m_database;
    private TaskAction m_chooseActn;
    private TaskAction m_viewActn;
    private TaskAction m_printActn;
    private TaskAction m_closeActn;
    private List       m_actions;

    


    public TaskChooserPanel(SchedulerDatabase database,
			    String            environment) 
    {
	//  Initialize TaskChooserPanel setup
	//-----------
	super(new BorderLayout());

	m_database = database;
	m_sEnvironment = environment;
	m_table = new TaskBuilderTable();
	// The panel listens to its own table's selection to refresh the brief display and the actions.
	m_table.getSelectionModel().addListSelectionListener(this);
	m_briefDisplay = new BriefTaskDisplay();
	m_actions = new ArrayList();
    }/*TaskChooserPanel()*/




    public String getEnvironment() 
    {
	return(m_sEnvironment);
    }/*getEnvironment()*/



    private SchedulerDatabase getDatabase()
    {
	return(m_database);
    }/*getDatabase()*/



    public SchedulerTask getSelectedTask()
    {
	return(m_table.getSelectedTask());
    }/*getSelectedTask()*/



   /**
    *  Sets the selected task based upon task ID number.    
    */
    public void setSelectedTaskByID(int taskID)
    {
	m_table.setSelectedTaskByID(taskID);
    }/*setSelectedTaskByID()*/



   /**
    *  registerEscape allows for an active listener to wait for 
    *  the escape key to be hit. 
    */
    public void registerEscape()
    {
	computil.registerEscape(this);
	computil.registerEscape(m_table);
    }/*registerEscape()*/



   /**                       
    *  pack() lays out the TaskChooserPanel in an organized fashion.
    */
    public void pack()
    {
	// Layout is built only while the panel is empty, so calling pack() again adds nothing.
	if(getComponentCount() == 0) {
	   JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
	   // This creates the Choose action on first use and adds it to m_actions. It appears only as
	   // this button, not in a menu.
	   p.add(new JButton(getChooseAction()));
	   add(p, BorderLayout.NORTH);
	   m_briefDisplay.startPanel();
	   iiisplitpane splitPane =
		    new iiisplitpane(JSplitPane.VERTICAL_SPLIT,
					   true, 
					   m_briefDisplay,
					   new JScrollPane(m_table));
	   add(splitPane, BorderLayout.CENTER);
	}/*if*/
    }/*pack()*/




   /**
    *     Sets up task actions for this panel so that they can be
    *  displayed as choices in the main menu. 
    */
    public void setupActions(iiiactionmanager actionMgr)
    {
	NamedAction actn;
	// Each getter creates its action on first use and records it in m_actions. That lets
	// removeActions() and updateActions() reach it later.
	if((actn = getViewAction()) != null) {
	    actionMgr.add(iiiactionmanager.EDIT_MENU, actn, true);
	}/*if*/
	if((actn = getPrintAction()) != null) {
	    actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
	}/*if*/
	if((actn = getCloseAction()) != null) {
	    actionMgr.add(iiiactionmanager.FILE_MENU, actn, true);
	}/*if*/

    }/*setupActions()*/



    /**     
     *   removeActions() removes actions from this panel 
     *  in the set maintained by the action manager. 
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
	// This goes over every action that has been created, including the Choose action, which
	// setupActions() does not add to a menu.
	int cnt = m_actions.size();
	for(int i = 0; i < cnt; ++i) {
	    NamedAction actn = (NamedAction)m_actions.get(i);
	    if(actn != null) {
		actionMgr.remove(actn);
	    }/*if*/
	}/*for*/
    }/*removeActions()*/




   /**     
    *   updateActions() refreshes the enabled state of each
    *  action in the list. 
    */
    private void updateActions()
    {
	int cnt = m_actions.size();
	for(int i = 0; i < cnt; ++i) {
	    TaskAction actn = (TaskAction)m_actions.get(i);
	    if(actn != null) {
		actn.updateEnabled();
	    }/*if*/
	}/*for*/
    }/*updateActions()*/




   /**   
    *    Prints the TaskChooserPanel. 
    */
    public boolean print()
    {
	milprinter printer = milprinter.getStandardPrinter();
	printer.setParent(this);
	return(printer.print(new PrintDoc(this)));
    }/*print()*/




   /**   
    *    Enters the TaskChooserPanel, loading the tasks into the table.
    */
    public boolean enter()
    {
	SchedulerDatabase db = getDatabase();

	TaskBuilderModel model;
	// With no database, the empty model is shown instead.
	if(m_database != null) {
	    model = new TaskBuilderModel(m_database,
					       getEnvironment());
	    try {
		model.updateModel();
	    } catch(SchedulerDatabase.Exception e) {
		milstring ms = milstring.getInstance();
		milmsgbox dlg = new milmsgbox(
		    "Task Builder Error");
		dlg.addMessage(ms.getString(
		    "Error reading tasks from database:"));
		dlg.addMessage(e.toString());
		dlg.addMessage(ms.getString("Task Builder not available."));
		dlg.showDialog(this);
	    }/*try*/
	} else {
	    model = TaskBuilderModel.EMPTY_MODEL;
	}/*if*/
	m_table.setModel(model);

	// This always returns true, even after a read error.
	return(true); 
    }/*enter()*/




   /**
    *    Adds print data to the PrintDoc 
    */
    public void addPrintData(List prtData)
    {
	//  Add the title
	//---------------
	prtData.add(milstring.getInstance().getString("Task Builder"));

	//  Add each row in the task table
	//----------------------------------
	//  Get column names and add them first
	//------------------------------------
	int columns = m_table.getColumnCount();
	Vector header = new Vector(columns);
	for(int i = 0; i < columns; ++i) {
	    header.add(m_table.getColumnName(i));
	}/*for*/
	prtData.add(header);

	//  Print out the rest of this stuff
	//---------------------------------
	int cnt = m_table.getRowCount();
	for(int i = 0; i < cnt; ++i) {
	    Vector row = new Vector(columns);
	    for(int j = 0; j < columns; ++j) {
		Object value = m_table.getValueAt(i, j);
		row.add(value != null ? value.toString() : "");
	    }/*for*/
	    prtData.add(row);
	}/*for*/
    }/*addPrintData()*/





   /**
    *   Shows the selected task in the brief display and updates
    * the actions. 
    */
    public void valueChanged(ListSelectionEvent e)
    {
	// Intermediate events during a drag are ignored. The display and actions update once the
	// selection settles.
	if(e.getValueIsAdjusting()) {
	    return;
	}/*if*/

	m_briefDisplay.setTask(getSelectedTask());
	updateActions();
    }/*valueChanged()*/





   /////////////////////////////////////////////
   //  TaskChooserPanel action methods 
   /////////////////////////////////////////////




   /**
    *   An interface intended to force all Actions subclasses 
    * to implement the updateEnabled() method. 
    */
    private interface TaskAction extends NamedAction {
	void updateEnabled();
    }/*interface TaskAction*/






    ////////////////////////////////////////////////////
    //    The ChooseTaskAction method 
    ////////////////////////////////////////////////////




  /**
   *   Returns the action for choosing the selected task,
   * creating it on first use. 
   */
    private TaskAction getChooseAction()
    {
	// The action's enabled state is set at creation so it matches the current selection. Being in
	// m_actions keeps it updated on later selection changes.
	if(m_chooseActn == null) {
	    m_chooseActn = new ChooseTaskAction();
	    m_chooseActn.updateEnabled();
	    m_actions.add(m_chooseActn);
	}/*if*/
	return(m_chooseActn);
    }/*getChooseAction()*/




 /**
  *   An action, enabled while a task is selected, that notifies
  * the action listeners that the selected task was chosen.
  */
    private class ChooseTaskAction extends iiiaction
	implements TaskAction 
    {
	private ChooseTaskAction()
	{
	    super("_chooseTask", "&Use Task");
	}/*ChooseTaskAction()*/



	public void updateEnabled()
	{
	    // Enabled only while a row is selected.
	    setEnabled(TaskChooserPanel.this.getSelectedTask() != null);
	}/*updateEnabled()*/



	public void actionPerformed(ActionEvent e)
	{
	    SchedulerTask task = TaskChooserPanel.this.getSelectedTask();
	    
	    // The action may be triggered while disabled, so the selection is checked again here.
	    if(task != null) {
		TaskChooserPanel.this.fireActionPerformed();
	    }/*if*/

	}/*actionPerformed()*/
    }/*class ChooseTaskAction*/





    ///////////////////////////////////////////////////
    //   ViewTaskAction 
    ///////////////////////////////////////////////////




  /**
   *   Returns the action for viewing the selected task,
   * creating it on first use. 
   */
    private TaskAction getViewAction()
    {
	if(m_viewActn == null) {
	    m_viewActn = new ViewTaskAction();
	    m_viewActn.updateEnabled();
	    m_actions.add(m_viewActn);
	}/*if*/
	return(m_viewActn);
    }/*getViewAction()*/





 /**
  *   An action, enabled while a task is selected, that shows
  * the selected task read-only.
  */
    private class ViewTaskAction extends iiiaction
	implements TaskAction 
    {
	private ViewTaskAction()
	{
	    super("ViewBibRecord", "&View Task", "View",
		    null, "view_record.png");
	}/*ViewTaskAction()*/


	public void updateEnabled()
	{
	    setEnabled(TaskChooserPanel.this.getSelectedTask() != null) ;
	}/*updateEnabled()*/


	public void actionPerformed(ActionEvent e)
	{
	    SchedulerTask task = 
		    TaskChooserPanel.this.getSelectedTask();

	    if(task != null) {
		TaskChooserPanel.this.editTask(task, false);
	    }/*if*/

	}/*actionPerformed()*/
    }/*ViewTaskAction*/





   /**
    *    Shows the task in a modal task editor dialog, editable
    *  or read-only.        
    */
    private void editTask(SchedulerTask task, boolean editable)
    {
	//  Load the task
	//-------------
	try {
	    // If loading fails, the method returns before any context is installed or any lock is
	    // taken.
	    task.load();
	} catch(SchedulerDatabase.Exception e) {
	    milstring ms = milstring.getInstance();
	    milmsgbox errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage(ms.getString("Error loading task:"));
	    errorDlg.addMessage(e.toString());
	    errorDlg.addMessage(ms.getString(
		"Task cannot be viewed/edited."));
	    errorDlg.showDialog(this);
	    return;
	}/*try*/

	//  Provide an application context for the task
	//--------------------------------------------
	try {
	    SchedulerDatabase.ContextFinder finder = new Finder(task);
	    SchedulerContext context = task.getDatabase().findContext(finder);

	    // A null context means the user cancelled. Returning here skips the lock and the editor.
	    if(context == null) {
		//  user canceled operation
		//-----------------
		return;
	    }/*if*/

	    task.installContext(context);
	} catch(SchedulerDatabase.Exception e) {
	    milstring ms = milstring.getInstance();
	    milmsgbox errorDlg = new milmsgbox("Error");
	    errorDlg.addMessage(ms.format(
		"Could not provide application context for '%0' database:",
		task.getEnvironment()));
	    errorDlg.addMessage(e.toString());
	    errorDlg.addMessage(ms.getString(
		    "Task profile cannot be viewed/edited."));
	    errorDlg.showDialog(this);
	    return;
	}/*try*/

	//  Lock the task, if it is editable
	//---------------------------------
	if(editable) {
	    try {
		if(!task.lock()) {
		    milstring ms = milstring.getInstance();
		    milmsgbox errorDlg = new milmsgbox("Error");
		    errorDlg.addMessage(ms.getString(
			"Task cannot be edited."));
		    errorDlg.showDialog(this);
		    editable = false;
		}/*if*/
	    } catch(SchedulerDatabase.Exception e) {
		milstring ms = milstring.getInstance();
		milmsgbox errorDlg = new milmsgbox("Error");
		errorDlg.addMessage(ms.getString("Error locking task:"));
		errorDlg.addMessage(e.toString());
		errorDlg.addMessage(ms.getString(
		    "Task cannot be edited."));
		errorDlg.showDialog(this);
		editable = false;
	    }/*try*/
	}/*if*/

	TaskEditor editor = new TaskEditor();
	editor.startPanel();
	editor.setAllowEditing(editable);
	editor.setTask(task);

	iiidialog dlg = iiidialog.createDialog(editor,
			    TaskChooserPanel.this,
			    editable ? "Edit Task" : "View Task", true);
	editor.setupActions(iiiactionmanager.getManager(editor));
	computil.registerEscape(editor);
	dlg.pack();
	// The dialog is modal, so this call blocks until it closes. All the cleanup below runs after
	// the user is done with the editor.
	dlg.setVisible(true);

	// Actions that were added to the editor's manager are removed after the dialog closes, if that
	// manager still exists.
	if(iiiactionmanager.hasManager(editor)) {
	    editor.removeActions(iiiactionmanager.getManager(editor));
	}/*if*/

	if(editable) {
	    //  Unlock the task
	    //----------------
	    try {
		// Unlocking happens only in editable mode, which is the only mode that tries to lock.
		task.unlock();
	    } catch(SchedulerDatabase.Exception e) {
		milstring ms = milstring.getInstance();
		milmsgbox errorDlg = new milmsgbox("Error");
		errorDlg.addMessage(ms.getString("Error unlocking task:"));
		errorDlg.addMessage(e.toString());
		errorDlg.showDialog(this);
	    }/*try*/
	}/*if*/

	// The context installed before the dialog opened is removed on every path that reaches the
	// editor.
	task.uninstallContext();
    }/*editTask()*/






   /**
    *  A context finder that supplies the task's environment and
    * accounting/serials unit, and lets the user choose a unit. 
    */
    private class Finder implements SchedulerDatabase.ContextFinder 
    {
	private SchedulerTask im_task;


	private Finder(SchedulerTask task)
	{
	    im_task = task;
	}/*Finder()*/


	public String getEnvironment()
	{
	    return(im_task.getEnvironment());
	}/*getEnvironment()*/

	
	public int getAcctunit()
	{
	    return(im_task.getAcctunit());
	}/*getAcctunit()*/

  

    /**
     *   Lets the user choose an accounting/serials unit from 1 to
     *  maxUnit; returns -1 if none is chosen. 
     */
	public int chooseAcctunit(int maxUnit)
	{
	    milmsgbox dlg = new milmsgbox("Choose Accounting/Serials Unit", 
						milmsgbox.PLAIN_DIALOG);
	    // The choices are 1 through maxUnit. For example, maxUnit 3 gives [1, 2, 3]. If maxUnit is
	    // 0 or less, the list is empty, no item is selected, and the result is -1.
	    Vector v = new Vector(maxUnit);
	    for(int i = 1; i <= maxUnit; ++i) {
		v.add(new Integer(i));
	    }/*for*/
	    JComboBox chooser = new SierraJComboBox(v);
	    chooser.setEditable(false);
	    JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    p.add(computil.getJLabel("Choose accounting/serials unit:"));
	    p.add(chooser);
	    dlg.addObjElement(p);
	    dlg.setInitFocusElement(chooser);
	    dlg.addOptButton("&OK");
	    dlg.addOptButton("&Cancel");
	    
	    Integer response = (Integer)dlg.showDialog(
		TaskChooserPanel.this);

	    // Response 0 is the first button added, OK. Cancel, or any other response, gives -1.
	    if(response.intValue() == 0) {
		Integer item = (Integer)chooser.getSelectedItem();
		if(item != null) {
		    return(item.intValue());
		}/*if*/
	    }/*if*/

	    return(-1);
	}/*chooseAcctunit()*/
    }/*class Finder*/





  /**
   *  Returns the action for printing the TaskChooserPanel,
   * creating it on first use.  
   */
    private TaskAction getPrintAction()
    {
	if(m_printActn == null) {
	    m_printActn = new PrintAction();
	    m_printActn.updateEnabled();
	    m_actions.add(m_printActn);
	}/*if*/
	return(m_printActn);
    }/*getPrintAction()*/





   /**
    *    The print action, which prints the panel.  
    */
    private class PrintAction extends iiiaction
	implements TaskAction 
    {
	private PrintAction()
	{
	    super("PrintTable", "&Print (Standard Printer)",
		  "Print",  null, "print.png");
	    putValue(Action.ACCELERATOR_KEY, 
			KeyStroke.getKeyStroke("ctrl P"));
	}/*PrintAction()*/




	/**
	 * Printing does not depend on the selection, so this leaves the enabled state unchanged.
	 */
	public void updateEnabled()
	{
	}/*updateEnabled()*/




	public void actionPerformed(ActionEvent e)
	{
	    TaskChooserPanel.this.print();
	}/*actionPerformed()*/
    }/*PrintAction*/




   /**
    *      Returns the action that closes the TaskChooserPanel,
    *  creating it on first use. 
    */
    private TaskAction getCloseAction()
    {
	if(m_closeActn == null) {
	    m_closeActn = new CloseAction();
	    m_closeActn.updateEnabled();
	    m_actions.add(m_closeActn);
	}/*if*/
	return(m_closeActn);
    }/*getCloseAction()*/





   /**
    *   The close action hides the window that contains
    * the panel.  
    */
    private class CloseAction extends iiiaction
	implements TaskAction 
    {
	private CloseAction()
	{
	    super("CloseRecord", "&Close", "Close", "Close", 
		       "close_file.png");
	    putValue(Action.ACCELERATOR_KEY, 
			KeyStroke.getKeyStroke("alt Q"));
	}/*CloseAction()*/


	public void updateEnabled()
	{
	    // Closing is always allowed.
	    setEnabled(true);
	}/*updateEnabled()*/



	public void actionPerformed(ActionEvent e)
	{
	    Window win =
		    SwingUtilities.getWindowAncestor(
			TaskChooserPanel.this);
	    if(win != null) {
		// The window is hidden but not disposed, so it can be shown again.
		win.setVisible(false);
	    }/*if*/
	}/*actionPerformed()*/
    }/*class closeAction*/






    ///////////////////////////////////////////////
    //   action listener methods 
    /////////////////////////////////////////////


  
   /**
    * public method addActionListener() ensures a new ActionListener 
    * is dutifully added to the TaskChooserPanel.
    */
    public void addActionListener(ActionListener l)
    {
	listenerList.add(ActionListener.class, l);

    }/*addActionListener()*/





  /**
   * public method removeActionListener() ensures that an ActionListener
   * that was previously added to the TaskChooserPanel object is 
   * also removed. 
   */
    public void removeActionListener(ActionListener l)
    {
	listenerList.remove(ActionListener.class, l);
    }/*removeActionListeners()*/





  /**
   *  Notifies all registered ActionListeners, last added first,
   * with a single shared ActionEvent. 
   */
    protected void fireActionPerformed()
    {
	Object[] listeners = listenerList.getListenerList();
	ActionEvent e = null;
	// listenerList stores pairs of (class, listener). Walking backward two at a time notifies the
	// most recently added listener first. The event is created only once, and only if an
	// ActionListener exists. It has a null command, so listeners call getSelectedTask() to get the
	// chosen task.
	for(int i = listeners.length - 2; i >= 0; i -= 2) {
	    if(listeners[i] == ActionListener.class) {
		if(e == null) {
		    e = new ActionEvent(this,
			ActionEvent.ACTION_PERFORMED, null);
		}/*if*/
		((ActionListener)listeners[i+1]).actionPerformed(e);
	    }/*if*/
	}/*for*/
    }/*fireActionPerformed()*/
}/*class TaskChooserPanel)*/
