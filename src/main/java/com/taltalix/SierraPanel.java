/*
 * Builds the user's working environment from their workflow summaries and switches between the
 * navigation modes that result. init calls retrieveWorkflow, which fills the shared modes vector
 * and the static allowed_programs list; in modes, String menu headings are followed by the NavMode
 * entries grouped under them, and allowed_programs later gates menus, reports and exit work.
 * beforeVisible then fills the function combo box, builds the File, Edit, Go, Reports and Admin
 * menus and picks the first enabled mode, which afterVisible enters. Mode switches from the combo
 * box, Go menu actions and sub-tasks all run through doMode, which checks permissions, switches
 * the AppContext program, quits the old mode and shows the new mode's card. Many steps set the
 * AppContext program to a mode's own program before querying that mode, then restore the previous
 * program.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.bool.boolmanagerPanel;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiienv.WorkflowSummary;
import com.taltalix.log5j.Logger;
import com.taltalix.md.StartupLogger;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.resources.IconProxy;
import com.taltalix.resources.ResourceManager;
import com.taltalix.scheduler.SchedulerAdminEditor;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.scheduler.SchedulerGroupEmailEditor;
import com.taltalix.scheduler.task.TaskEmailEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts as the ActionListener of its own function combo box, and as an iiieventlistener so that a
 * login panel event can run init.
 */
public class SierraPanel extends milcircmainpanel
                         implements ActionListener,
                                    iiieventlistener
{
	private static Logger logger = Logger.getLogger(SierraPanel.class);
	
	public String m_sInitials = "";
    public String m_sPassword = "";

    /**
     * Set by setupActions during beforeVisible. afterVisible uses it to toggle the Set and Clear
     * Permissions actions, so it has to be set before afterVisible runs.
     */
    private iiiactionmanager m_ActionMgr;
    /**
     * Taken from the frame in beforeVisible. Until then it is null, so
     * populateModeBoxWithWorkflows does nothing. doMode expects it to be set, because it searches
     * the box for the mode it has just entered.
     */
    private unselectableEntryComboBox m_ModeBox;
    /**
     * Static, so all instances share one list. retrieveWorkflow replaces it with the sorted,
     * duplicate-free programs reachable from the user's workflows. Menu building, Select All,
     * doMode and doExit test it with upper-case program names such as MILCIRC. When the login has
     * no workflow it keeps its previous contents, which start empty.
     */
    private static List<String> allowed_programs = new ArrayList<String>();
    private SierraModes modesAndApps = SierraModesFactory.getInstance();
    /**
     * Ordered, mixed list. A String is a menu heading, and the NavMode entries after it, up to the
     * next String, form that heading's group. Modes from workflows with no menu name are appended
     * with no heading. Code that walks the list checks the type of each element.
     */
    public Vector modes = new Vector();
    /**
     * The first NavMode, in modes order, whose isEnabled is true when beforeVisible runs. It stays
     * null if there is none, and afterVisible then enters nothing.
     */
    private NavMode initialMode;
    /**
     * Reset at the start of each doMode call and set only when modeCheck refuses entry.
     * actionPerformed reads it after a failed switch.
     */
    private NavMode failedMode = null;
    /**
     * The last mode that doMode entered successfully. doMode keeps an authorized user when this
     * same mode is re-entered, and getModePanel uses it to clean up the list manager after
     * CreateListsModeAdmin is left.
     */
    private NavMode lastMode = null;
    /**
     * Snapshot of the current user, taken in beforeVisible and again in initialsChanged. doMode
     * falls back to it when entering a mode other than lastMode, and modeChangeFailed compares
     * against it.
     */
    private user defaultUser;
    /**
     * Kept so that removeAdminParametersActions can take the scheduler editors off the menus
     * again. Each one stays null when createAdminActions did not add it.
     */
    private NamedAction m_editAdminActn;
    private NamedAction m_editGroupEmailActn;
    private NamedAction m_editTaskEmailActn;

    /**
     * Computed once when the class loads, from the language list as it stands at that moment.
     */
    private static final boolean m_bmultiLangSite = isMultiLangSite();
    /**
     * Read once at class load. It controls the Security parameters submenu and the value returned
     * by isPassPolicyUsed.
     */
    private static final boolean m_bUsePassPolicy = EOFactory.getEOBoolean("use_passpolicy",false);

    /**
     * One-shot permission for doMode to re-enter the mode that is already current. doMode clears
     * it whenever it gets past its same-mode check, so each setting covers one call. timedOut and
     * initialsChanged set it, and actionPerformed sets it after a refused switch.
     */
    private boolean m_bSameModeOk = false;
    
    private sierraSettingsPanel m_SettingsPanel;
    
    /**
     * Shared by getLogo and getModeBoxLabel, so it refers to whichever of the two ran last; after
     * beforeVisible that is the combo box label.
     */
    private JLabel label;

    private static final Color MENU_BAR_COLOR  = new Color(227,235,235);

    /**
     * Card name under which showBlankPanel registers the watermark panel. actionPerformed and
     * initialsChanged test whether this card is showing.
     */
    public static final String BLANK_PANEL = "blank_panel";
    
    /**
     * Translated system type string from the shared string table.
     */
    @Override
	public String getApplicationName()
    {
        return m_String.getString("$SYSTEM_TYPE");
    }

    /**
     * m_CardPanel is replaced after super.init and before retrieveWorkflow, so every mode panel
     * that getModePanel builds later is added to this new card panel. retrieveWorkflow appends to
     * modes and does not clear it.
     */
    @Override
    public void init()
    {
        super.init();
        
        m_CardPanel = new iiipanel();

        retrieveWorkflow();
        // Registers the system type with the version constant for the about panel.
        milaboutpanel.setDefault
            ("$SYSTEM_TYPE", version.SIERRA_VERSION);
    }
    
    /**
     * Maps every function code of every workflow to a program through
     * findProgramForModeByOptionKey. Codes with no program are skipped, and only the first
     * occurrence of each program is kept, in encounter order. Null or empty input, or workflows
     * with no codes, give an empty vector, never null. Example: two workflows whose three codes
     * map to MILCIRC, MILCIRC and MILCAT give [MILCIRC, MILCAT].
     */
    private Vector<String> findDesiredProgramsByWorkflow(Collection<WorkflowSummary> workflows)
	{
    	Vector<String> programs = new Vector<String>();
    	if (workflows != null && !workflows.isEmpty())
    	{
	    	Iterator<WorkflowSummary> workflow_iter = workflows.iterator();
	    	while (workflow_iter.hasNext())
	    	{
	    		WorkflowSummary workflow = workflow_iter.next();
	    		Collection<String> functions = workflow.getFunctionCodes();
	    		if (functions != null && !functions.isEmpty())
	    		{
	    			Iterator<String> function_iterator = functions.iterator();
	    			while (function_iterator.hasNext())
	    			{
	    				String function = function_iterator.next();
	    				String program = modesAndApps.findProgramForModeByOptionKey(function);
	    				if (program != null)
	    				{
	    					if (!programs.contains(program))
	    					{
	    						programs.add(program);
	    					}
	    				}
	    			}
	    		}
	    	}
    	}
		return programs;
    }

    /**
     * Collects the NavMode entries of modes whose program name, from findProgramUsedByMode, equals
     * the enum's name ignoring case. It then sorts them by mode name with NavModeComparator.
     * String headings are skipped, and a mode listed under two headings is taken once. Returns
     * null, not an empty vector, when program is null or modes is empty; createGoActions skips the
     * program in that case.
     */
    private Vector<NavMode> findAllWorkflowModesByProgram(SierraModes.Program program)
    {

		Vector<NavMode> used_modes = new Vector<NavMode>();
		if (program == null || modes == null || modes.isEmpty())
		{
			return null;
		}
		Iterator modes_iterator = modes.iterator();
		while(modes_iterator.hasNext())
		{
			Object obj = modes_iterator.next();
			if (obj instanceof NavMode)
			{
				NavMode mode = (NavMode) obj;
				String program_name = modesAndApps.findProgramUsedByMode(mode);
				if (program_name != null && program_name.equalsIgnoreCase(program.name()))
				{
					if (!used_modes.contains(mode))
					{
						used_modes.add(mode);
					}
				}
			}
		}
		if (!used_modes.isEmpty())
		{
			Collections.sort(used_modes, new NavModeComparator());
		}
		return used_modes;
    }

    /**
     * Turns the login's workflow summaries, fetched with language code eng, into modes. With no
     * workflow it only logs and returns, leaving modes and allowed_programs untouched. Otherwise
     * it sets allowed_programs and orders the workflows. It then collects each workflow's
     * available modes, each checked under that mode's own program, and merges them into modes
     * under the workflow's menu name.
     */
    private void retrieveWorkflow()
    {
    	String login = AppContext.getAppContext().getLogin();
    	Collection<WorkflowSummary> workflows = user.getIIIUserManager().getUserWorkflowSummaries(login, "eng");
    	if (workflows == null || workflows.isEmpty())
    	{
    		iiilog.sysprint("no workflow set for login " + login);
    		return;
    	}
    	// find programs the user is allowed to use
    	allowed_programs = SierraModesFactory.sortProgramsByProgramName(findDesiredProgramsByWorkflow(workflows));
		// The started program's own workflows come first, so that it opens on its own modes; the
		// unified client's program has no modes, so there the login's order stays.
		String start_program = String.valueOf(SierraModes.getProgram(AppContext.getAppContext().getProgramMode()));
		// own counts the workflows already moved to the front. Adding at index own keeps them in
		// their original order ahead of the rest. Example: W1 maps to MILCAT, and W2 and W3 map to
		// the start program. W1 is appended, W2 goes to index 0 and W3 to index 1, giving [W2, W3,
		// W1].
		List<WorkflowSummary> ordered = new ArrayList<WorkflowSummary>();
		int own = 0;
		for (WorkflowSummary workflow : workflows)
		{
			if (findDesiredProgramsByWorkflow(Collections.singletonList(workflow)).contains(start_program))
				ordered.add(own++, workflow);
			else
				ordered.add(workflow);
		}
		Iterator<WorkflowSummary> workflow_iterator = ordered.iterator();
		while (workflow_iterator.hasNext())
		{
			// Modes of one workflow, in function-code order. Only available modes reached from a
			// non-empty code are added.
			Vector elements = new Vector();
			WorkflowSummary workflow = workflow_iterator.next();
			Collection<String> functions = workflow.getFunctionCodes();
			if (functions == null || functions.isEmpty())
			{
				continue;
			}
			// Captured once per workflow so that the AppContext program, which changes for each
			// mode below, can be put back after the workflow's codes are processed.
			String current_program = AppContext.getAppContext().getProgramName();
			Iterator function_iterator = functions.iterator();
			while (function_iterator.hasNext())
			{
				String function = (String) function_iterator.next();
				if (function == null || function.equals(""))
				{
					continue;
				}
				// A code with no matching mode gives null here and is dropped by the mode != null
				// test below.
				NavMode mode = modesAndApps.findModeByOptionKey(function);
				String program = SierraModesFactory.getProgramAssociatedWithModeForReadingEOs(mode);
				if (program != null)
				{
					// Switching first means that isAvailable and createLoader run while the mode's
					// own program is set, not the program that was running.
					AppContext.getAppContext().setProgramMode(program,false);
				}
				if (mode != null && mode.isAvailable())
				{
					if (mode.getFrameRequired())
					{
						// Modes that need a frame get this panel as their frame before their
						// loader is created.
						mode.setFrame(this);
					}
					mode.createLoader();
					elements.add(mode);
				}
			}
			// restore program
			if (current_program != null)
			{
				AppContext.getAppContext().setProgramMode(current_program,false);
			}
			// Merging rules: with no menu name, the modes are appended at the end with no heading.
			// A new menu name is added as a heading in front of them. An existing heading gets
			// only the modes its group lacks, inserted at the end of that group.
			if (!elements.isEmpty())
			{
				String menuName = workflow.getMenuName();
				if (menuName == null)
				{
					modes.addAll(elements);
					continue;
				}
				if (!modes.contains(menuName))
				{
					elements.add(0, menuName);
					modes.addAll(elements);
					continue;
				}
				// The group runs from just after the heading up to the next String heading, or to
				// the end of modes. Example: modes is [Circ, M1, M2, Cat, M3], and a workflow
				// named Circ brings [M2, M4]. pos is 1, insert stops at 3 (Cat), the group is [M1,
				// M2], and M2 is dropped. M4 is inserted at 3, giving [Circ, M1, M2, M4, Cat, M3].
				int pos = modes.indexOf(menuName) + 1;
				int insert = modes.size();
				for (int i = pos; i < modes.size(); i++)
				{
					Object obj = modes.get(i);
					if (obj instanceof String)
					{
						insert = i;
						break;
					}
				}
				// subList is a view backed by modes. It is only read here, before addAll changes
				// modes, so the view stays valid while it is used.
				List current_modes = modes.subList(pos, insert);

				// remove if elements already exist in modes
				Iterator current_modes_iter = current_modes.iterator();
				while (current_modes_iter.hasNext())
				{
					// The cast holds because the range stops before the next String heading, so it
					// contains only NavMode entries.
					NavMode mode = (NavMode) current_modes_iter.next();
					if (elements.contains(mode))
					{
						elements.remove(mode);
					}
				}
				if (elements.size() > 0)
				{
					if (insert > -1)
					{
						modes.addAll(insert, elements);
						continue;
					}
					modes.addAll(elements);
				}
			}
		}
    }


    /**
     * Runs once before the frame is shown, after init has filled modes and allowed_programs. It
     * snapshots the default user and wires the frame's toolbar, logo, label and function combo
     * box. It builds all menus through setupActions and chooses initialMode. Always returns true.
     */
    protected boolean beforeVisible()
    {
        super.beforeVisible();
       
        defaultUser = (user) user.getCurrentUser().clone();
        
        m_Frame.setToolbar(initializeToolbar());
        getLogo();
        getModeBoxLabel();
        
        m_ModeBox = m_Frame.getModeComboBox();
        // String entries, which are the headings and spacer lines, are the type this box is told
        // to ignore. The renderer draws them as bold headings.
        m_ModeBox.setIgnoreType(String.class);
        m_ModeBox.setMaximumRowCount(30);
        // Font three points larger than the panel's, matching the sizes ComboBoxRenderer uses.
        m_ModeBox.setFont(new Font(getFont().getName(), getFont().getStyle(), getFont().getSize()+3));
        populateModeBoxWithWorkflows();
        
        ComboBoxRenderer renderer =  new ComboBoxRenderer();
        renderer.putClientProperty("ajaxswing.qaId", "AQAFunctionDropdown");
        m_ModeBox.setRenderer(renderer);

        // The panel is placed inside a work panel with a 2-pixel empty margin on each side before
        // the frame is packed.
        iiipanel panel = new iiipanel(new BorderLayout());
        m_Frame.setWorkPanel(panel);
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        panel.add(this, BorderLayout.CENTER);

        // Runs after init and after the box is filled, because the Go, Reports and Admin menus
        // read modes and allowed_programs.
        setupActions();
        pack();
        m_Frame.pack();

        // Chooses initialMode. Each candidate's program is set, with true as the second argument,
        // before isEnabled is called. The loop stops at the first enabled mode and leaves its
        // program set. A disabled mode's program is undone before the next candidate is tried.
        Iterator modesIterator = modes.iterator();
        while(modesIterator.hasNext())
        {
        	Object obj = modesIterator.next();
        	if (!(obj instanceof NavMode))
        		continue;
            String current_program = AppContext.getAppContext().getProgramName();
            String program = SierraModesFactory.getProgramAssociatedWithModeForReadingEOs((NavMode)obj);
            if (program != null)
            {
                AppContext.getAppContext().setProgramMode(program, true);
            }
	        if (((NavMode)obj).isEnabled())
	        {
	            initialMode = (NavMode)obj;
	            break;
	        }
	        else
	        {
	        	// reset settings
	            if (current_program != null)
	            {
	                AppContext.getAppContext().setProgramMode(current_program, false);
	            }
	        }
        }

        // Starts on the blank watermark card with no patron shown; afterVisible then enters
        // initialMode.
        showBlankPanel();
        doBriefPatron(null);

        return true;
    }

    /**
     * Enters initialMode first, then runs the login follow-ups: the password-expiry warning, the
     * permissions prompt, the Set/Clear Permissions state, authorization and focus. It then shows
     * the agency warning in DCB mode, applies the claims-returned notes option, and finally
     * disposes of the startup frame and login dialog.
     */
    protected void afterVisible()
    {
        boolean initialModeEntered = false;
        if (initialMode != null)
        {
            initialModeEntered = doMode(initialMode);
        }
        

        loginOptions managerOpts = getLoginOptions();

        login.LoginPasswordSettings loginSettings = login.instance().getLoginPasswordSettings();

        if (loginSettings.getShowWhenPasswordExpires())
        {
            showPasswordExpirationWarning();
        }

        // doMode refuses an authorization-requiring first mode while the user is nobody and the
        // prompt has not been shown. The flag is therefore set after the prompt, and the initial
        // mode is tried again if the first attempt failed.
        if (displaySetAndClearPermissionsOptions())
        {
            setInitials();
            bSDAContextPermissionsPromptShown = true;
            if (!initialModeEntered && initialMode != null)
            {
                doMode(initialMode);
            }
        }
        
        // A real user, not nobody, can only clear permissions; otherwise only Set Permissions is
        // offered.
        if (!user.getCurrentUser().isNobody())
        {
            this.m_ActionMgr.setEnabled("SetPermissions", false);
            this.m_ActionMgr.setEnabled("ClearPermissions", true);
        }else{
        	iiilog.sysprint("SierraPanel user was not set");
            this.m_ActionMgr.setEnabled("SetPermissions", true);
            this.m_ActionMgr.setEnabled("ClearPermissions", false);
        }
        
        refreshView();
        setAuthorization();
        requestFocus();
        BasicTableUI.setSelectRowOnRightClick(true);
        // getValue defaults to an empty string here, so a missing agency option and an empty one
        // both trigger the warning.
        if (m_bDCBMode && managerOpts.getValue
            (OptionKey.AGENCY,"").compareTo("") == 0)
        {
            milmsgbox mb = new milmsgbox("Message",
                                         milmsgbox.WARNING_DIALOG);
            mb.addMessage(m_String.getString("Agency is not set."));
            mb.showDialog(this);
        }
        
        boolean bRemoveClretNotes = managerOpts.getBooleanValue(OptionKey.REMOVE_CLRET_NOTES);
        m_Protocol.removeClaimsReturnedNotes(bRemoveClretNotes);
        // Only a sierraApp has a startup frame and login dialog to release. In the web skin, focus
        // is requested again after they are disposed of.
        iiiapplet applet = AppContext.getAppContext().getApp();
		if (applet instanceof sierraApp)
		{
			sierraApp app = (sierraApp) applet;
			if (app.getFrame() != null)
			{
				app.getFrame().dispose();
			}

			if (app.getLoginDialog() != null)
			{
				app.getLoginDialog().dispose();
				
			}
			if(AppContext.isWebSkin())
				this.requestFocus();
		}
    }
    
    /**
     * Stays false until afterVisible has shown the permissions prompt; the startup guard in doMode
     * reads it.
     */
    private boolean bSDAContextPermissionsPromptShown = false;

    /**
     * Returns whether the session was quit after a keyboard timeout. When the base class allows
     * the quit, an open patron record is closed through the CloseRecord action if that action is
     * enabled. The current mode is then quit on the event dispatch thread. Success clears the
     * current mode and marks the session as timed out; failure shows the override warning. Any
     * other outcome, including an exception from invokeAndWait, returns false.
     */
    protected boolean timedOut()
    {
    	// Starts true and is written from inside the Runnable, which may run on the event dispatch
    	// thread while this method waits. A final AtomicBoolean carries the result back out.
    	final AtomicBoolean ab = new AtomicBoolean(true);
        boolean bQuitOK = super.timedOut();
        if (bQuitOK)
        {
            // Lets the next doMode call re-enter the same mode once the user resumes.
            m_bSameModeOk = true;
            
            // close patron account if it's open
            if (getBriefPatron().getRecord() != null && iiiactionmanager.hasManager(this))
            {
                iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
                Action a = actionMgr.getAction("CloseRecord");
                if (a != null && a.isEnabled())
                    a.actionPerformed(new ActionEvent(this,0,"Close"));
            }

            Runnable rn = new Runnable()
            {
            	public void run()
            	{        		
            		// Timeouts are suspended around doQuitMode and resumed afterwards, on success
            		// and on failure.
            		suspendTimeout(true);
            		boolean bQuitSuccessful = doQuitMode();
            		if (bQuitSuccessful)
                    {
                        setCurrentMode(null);
                        TimedOut.setSessionHasTimedOut(true);
                    }
                    else
                        showQuitFailDialog();
                    
                    ab.set(bQuitSuccessful);
                    
                    suspendTimeout(false);
            	}
            };
            
            // invokeAndWait blocks until the quit has run, so ab holds its result by the time of
            // the return below. On the event dispatch thread itself the Runnable runs inline,
            // because invokeAndWait cannot be called from that thread.
            if (SwingUtilities.isEventDispatchThread())
            {
            	rn.run();
            }
            else
            {
	            try 
	            {
	            	SwingUtilities.invokeAndWait(rn);
	            }
	            catch (Exception e)
	            {
	            	ab.set(false);
	            }	            
            }
        }
        else
        {        	
            showQuitFailDialog();
            ab.set(false);
        }
        
        return ab.get();
    }
    
    /**
     * Translated once when the class loads, from the shared string table.
     */
    private static final String TIMEOUT_QUIT_FAIL = SierraPanel.m_String.getString("Temporarily overriding keyboard timeout to complete system processes.");
    
    // Shows the warning on the event dispatch thread
    private void showQuitFailDialog()
    {
    	Runnable rn = new Runnable()
    	{
    		public void run()
    		{
		        milmsgbox msb = new milmsgbox(milmainpanel.m_String.getString("WARNING"));
		        msb.addMessage(SierraPanel.TIMEOUT_QUIT_FAIL);
		        msb.showDialog(SierraPanel.this);
    		}
    	};
    	// Off the dispatch thread the dialog is queued with invokeLater, so the caller does not
    	// wait for it to close.
    	if (SwingUtilities.isEventDispatchThread())
    	{
    		rn.run();
    	}
    	else
    	{
    		SwingUtilities.invokeLater(rn);
    	}
    }
    
    /**
     * Not the window pack: it drops every child and makes m_CardPanel the only child, centred, so
     * mode cards fill the panel. beforeVisible calls it before packing the frame.
     */
    public void pack()
    {
        removeAll();
        setLayout(new BorderLayout());
        add(m_CardPanel, BorderLayout.CENTER);
    }
    
    /**
     * Repaint requests go to the whole frame; with no frame yet, nothing is repainted.
     */
    public synchronized void repaint()
    {
    	if (m_Frame != null)
    	{
    	    m_Frame.repaint();
    	}
    }

    /**
     * Rebuilds the combo box model from modes. Each heading is upper-cased after its mnemonic
     * marker is removed, and every heading except the first is preceded by a single-space String
     * as a spacer. NavModes are added only when available, each checked under its own program, and
     * the earlier program is restored at the end. Example: [Circ, M1, Cat, M2] gives [CIRC, M1, "
     * ", CAT, M2]. With no box it returns at once; with an empty modes list the box is left empty.
     */
    public void populateModeBoxWithWorkflows()
    {
    	if (m_ModeBox == null)
    	{
    		return;
    	}
    	m_ModeBox.removeAllItems();
    	// Registered before the empty-modes return, so the box reports selections to
    	// actionPerformed even when it stays empty.
    	m_ModeBox.addActionListener(this);
    	
    	Vector box_contents = new Vector();
    	if (modes == null || modes.isEmpty())
    	{
    		return;
    	}
		String current_program = AppContext.getAppContext().getProgramName();
		Iterator modes_iterator = modes.iterator();
		while(modes_iterator.hasNext())
		{
			Object obj = modes_iterator.next();
			if (obj instanceof String)
			{
				if (!box_contents.isEmpty())
				{
					box_contents.add(" ");
				}
				String label = (String) obj;
				label = milstring.removeMnemonicIndicator(label);
				box_contents.add(label.toUpperCase());
			}
			else if (obj instanceof NavMode)
			{
				NavMode mode = (NavMode) obj;
				String program = SierraModesFactory.getProgramAssociatedWithMode(mode);
				if (program != null)
				{
					AppContext.getAppContext().setProgramMode(program,false);
				}
				if (mode.isAvailable())
				{
					box_contents.add(mode);
				}
			}
			else
			{
				iiilog.sysprint("populateModeBoxWithWorkflows has invalid value");
			}
		}
		// restore program
		if (current_program != null)
		{
			AppContext.getAppContext().setProgramMode(current_program,false);
		}
		
		
		m_ModeBox.setModel(new DefaultComboBoxModel(box_contents));
		
		m_ModeBox.validate();
    }
    
    private iiitoolbar initializeToolbar()
    {
        iiitoolbar toolBar = new iiitoolbar(2);
        return toolBar;
    }

    /**
     * Gives the frame's mode button the launch icon and returns the button.
     */
    public JButton getModeButton()
    {
    	JButton button = m_Frame.getModeButton();
    	IconProxy proxy = IconProxy.getProxy("launch_56.png");
	    button.setIcon(ResourceManager.getInstance().getIcon(proxy));
        return button;
            
    }
    
    /**
     * Shows the logo image. In a read-only context the same label also shows the translated
     * PREVIEW text in bold white, six points larger.
     */
    public JLabel getLogo()
    {
    	label = m_Frame.getLogo();
    	ImageIcon icon = new ImageIcon(
    			 SierraImage.getInstance().getImage(0, "sierra_logo.png"));
    	label.setIcon(icon);
    	if (AppContext.getAppContext().isReadOnly())
    	{
    		Font f = label.getFont();
    		label.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 6));
    		label.setForeground(Color.white);
            label.setText(m_String.getString("PREVIEW"));
    	}
        return label;
    }
    
    /**
     * Sets the frame's combo box label to the translated FUNCTION text.
     */
    public JLabel getModeBoxLabel()
    {
    	label = m_Frame.getComboBoxLabel();
        label.setText(m_String.getString("FUNCTION"));
        return label;
    }

    /**
     * True when no mode is current; otherwise the current mode decides through canQuitByTimeOut.
     */
    public boolean sierraCanQuitMode()
    {
        boolean bCanQuit = true;
        NavMode nm = getCurrentMode();
        if (nm != null)
        {
            bCanQuit = nm.canQuitByTimeOut();
        }

        return bCanQuit;
    }

    /**
     * Placeholder entry for the top of the combo box. Its action does nothing, so selecting it
     * runs the iiiaction branch of actionPerformed with no effect.
     */
    private iiiaction m_chooseFunctionActn;
    private static final String ACTN_CHOOSE_FUNCTION = "funcactn";
    private static final String CHOOSE_A_FUNCTION = m_String.getString("Choose a Function");
    /**
     * Creates the placeholder once and puts it first in the box. Later calls only select it when
     * it is still first; otherwise they put it back at the top. m_ModeBox must already be set.
     */
    public void addChooseAFunctionOption()
    {
    	if (m_chooseFunctionActn == null)
    	{
    		m_chooseFunctionActn = new iiiaction(ACTN_CHOOSE_FUNCTION,CHOOSE_A_FUNCTION)
            {
				public void actionPerformed(ActionEvent e){}
            };
            addChooseAFunction();
    	}
    	else
    	{
    		Object obj = m_ModeBox.getItemAt(0);
    		if (obj instanceof iiiaction && ((iiiaction) obj).equals(m_chooseFunctionActn))
    		{
    			m_ModeBox.setSelectedIndex(0);
    		}
    		else 
    		{
    			addChooseAFunction();
    		}
    	}
    }
    
    /**
     * Rebuilds the box with the placeholder first. The items are copied before removeAllItems
     * empties the box, then re-added after the placeholder in their old order, and the placeholder
     * is selected.
     */
    private void addChooseAFunction()
    {
    	Vector<Object> vobj= new Vector<Object>();
    	int nCount = m_ModeBox.getItemCount();
    	for (int i=0; i<nCount; i++)
    	{
    		vobj.add(m_ModeBox.getItemAt(i));
    	}
    	m_ModeBox.removeAllItems();
    	m_ModeBox.addItem(m_chooseFunctionActn);
    	for (int i=0; i<nCount; i++)
    	{
    		m_ModeBox.addItem(vobj.get(i));
    	}
    	m_ModeBox.setSelectedItem(m_chooseFunctionActn);
    }
    
    /**
     * Also clears the session timed-out flag. The placeholder is removed only when it is the first
     * item, which is where addChooseAFunction puts it. doMode calls this after each successful
     * mode change.
     */
    private void removeChooseAFunctionOption()
    {
    	TimedOut.setSessionHasTimedOut(false);
    	if (m_chooseFunctionActn != null)
    	{
    		Object obj = m_ModeBox.getItemAt(0);
    		if (obj instanceof iiiaction && ((iiiaction) obj).equals(m_chooseFunctionActn))
    		{
    			m_ModeBox.removeItem(m_chooseFunctionActn);
    		}
    	}
    }
    /**
     * True when any configured language has a code other than eng or the empty string. Example:
     * codes [eng, fre] give true, while [eng] or [eng, ""] give false. An empty list gives false.
     */
    private static boolean isMultiLangSite()
    	{
    		List m_lLanguages = Language.getLanguages();
            for(int i=0;i<m_lLanguages.size();i++)
            {
                Language lang = (Language)m_lLanguages.get(i);
                if(!lang.getCode().equals("eng") && !lang.getCode().equals(""))
                	return true;
            }
			return false;
    	}
    /**
     * Builds the menus and actions in a fixed order through the panel's action manager, and keeps
     * that manager in m_ActionMgr for afterVisible.
     */
    private void setupActions()
    {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        m_ActionMgr = actionMgr;
        createFileActions(actionMgr);
        createEditActions(actionMgr);
        createViewActions(actionMgr);
        createGoActions(actionMgr);
        MilActions.getInstance().createCommonActions(this);
        createReportsActions(actionMgr);
        createAdminActions(actionMgr);
        actionMgr.setMenuBarOrderedMenuBkg(MENU_BAR_COLOR);
    }
    
    /**
     * The recent-checkins list is set up only outside DCB mode, and only when MILCIRC or MILILL is
     * allowed. Exit asks for confirmation, reports the exit to the server through StartupLogger,
     * then runs doExit.
     */
    private void createFileActions(iiiactionmanager actionMgr)
    {
    	actionMgr.createMenu(iiiactionmanager.FILE_MENU);
    	
        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU,"Recent Se&arch");
        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU,"Recent R&ecord");
        initializeRecentPatron();

        actionMgr.createSubMenu(iiiactionmanager.FILE_MENU,"&Recent Patrons");
        // The Recent Patrons submenu starts disabled when there are no recent patrons.
        actionMgr.enableMenu("&Recent Patrons", (getRecentPatronsCount() > 0));
        if(!m_bDCBMode && (allowed_programs.contains("MILCIRC") || allowed_programs.contains("MILILL")))
        {
            initializeRecentCheckins();
        }

        actionMgr.add(iiiactionmanager.FILE_MENU,new iiiaction("Exit", "E&xit")
                                                 {
                                                     public void actionPerformed(ActionEvent e)
                                                     {
                                                    	 
                                                    	 if(AppContext.isWebSkin()){}
                                                         if (confirmExit())
                                                         {
                                                             StartupLogger.writeExitToServer();
                                                             if(AppContext.isWebSkin()){}
                                                             SierraPanel.this.doExit();
                                                             if(AppContext.isWebSkin()){}
                                                         }
                                                     }
                                                 });                                               
    }

    protected void createViewActions(iiiactionmanager actionMgr)
    {
    	super.createViewActions(actionMgr);
    }
    
    /**
     * Adds Edit Preferences when createEditPreferencesAction offers one; in the web skin the Edit
     * menu gets nothing else from this method.
     */
    private void createEditActions(iiiactionmanager actionMgr)
    {
    	NamedAction a = createEditPreferencesAction();
    	if (a != null)
    	{
    		actionMgr.add(iiiactionmanager.EDIT_MENU,a);
    	}
        if(AppContext.isWebSkin())
        	return;
    	// Select All depends on the current program mode. milcirc selects all rows of the first
    	// visible table tab if it has rows. milacq always hands the job to the hierarchy panel.
    	// milill selects the main request table or the ILL patron preview table, whichever has
    	// rows. milcat selects the focused table unless it allows single selection only. Any case
    	// that does not return falls through to selecting all text in the focused text component.
    	// Example: in milcirc with an empty visible table, the focused text field's text is
    	// selected instead.
    	iiiaction selectAllAction = new iiiaction("SelectAll", "&Select All")
        {
            public void actionPerformed(ActionEvent e)
            {
            	if (AppContext.getAppContext().getProgramMode().equals("milcirc"))
            	{
            		milcircdatapanel tabPanel = milcircdatapanel.getInstance();
            		if (tabPanel.isVisible())
            		{
	            		tabpanel[] tabs = tabPanel.getTabs();
	            		if (tabs != null)
	            		{
		                	tablecontainer tc = null;	            		
			            	for (int i=0; i<tabs.length; i++)
							{
								if (tabs[i].isVisible() && tabs[i] instanceof tablecontainer)
								{
			            			tc = (tablecontainer) tabs[i];
			            			break;
								}
			            	}
			            	if (tc != null && tc.getTable().getRowCount() > 0)
			            	{
			            		tc.getTable().selectAll();
			            		return;
			            	}
	            		}
            		}
            	}
            	else if (AppContext.getAppContext().getProgramMode().equals("milacq"))
            	{
            		hierpanelFactory.getInstance().selectAll();

            		return;
            	}
            	if (AppContext.getAppContext().getProgramMode().equals("milill"))
            	{
            		if (getMainRequestPanel() != null && 
            				getMainRequestPanel().isVisible() && 
            				getMainRequestPanel().getTable().getRowCount() > 0)
            		{
            			getMainRequestPanel().getTable().selectAll();
            			return;
            		}
            		else if (milcircmainpanel.getCurrentMode() instanceof milillpatronmode &&
            			 ((milillpatronmode) milcircmainpanel.getCurrentMode()).getPreviewPanel().getTable().isShowing() &&
            			((milillpatronmode) milcircmainpanel.getCurrentMode()).getPreviewPanel().getTable().getRowCount() > 0)
            		{
            			((milillpatronmode) milcircmainpanel.getCurrentMode()).getPreviewPanel().getTable().selectAll();
            			return;
            		}
            	}
            	if (AppContext.getAppContext().getProgramMode().equals("milcat"))
            	{
            		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            		Component focusedComp = kfm.getPermanentFocusOwner();
            		if (focusedComp instanceof JTable)
            		{
            			JTable table = (JTable) focusedComp;
            			if (table.getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION)
            			{
            				table.selectAll();
                			return;
            			}
            		}
            	}
            	
            	// otherwise select the text of the focused text component
                new TextAction("Select All")
                {
                    public void actionPerformed(ActionEvent e2)
                    {
                        JTextComponent target = getTextComponent(e2);
                        // Moving the caret from 0 to the document length selects the whole text.
                        // With no text component found, nothing happens.
                        if (target != null) 
                        {
                            Document doc = target.getDocument();
                            target.setCaretPosition(0);
                            target.moveCaretPosition(doc.getLength());
                            target.requestFocus();
                        }
                    }
                }.actionPerformed(e);
            }
        };
        // The accelerator is A with the platform's menu shortcut modifier.
        selectAllAction.putValue(Action.ACCELERATOR_KEY,
                                     KeyStroke.getKeyStroke(KeyEvent.VK_A,
                                                            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        actionMgr.add(iiiactionmanager.EDIT_MENU, selectAllAction);
      
    }

    /**
     * az2format.txt is hidden unless MILERM is allowed or the has_webbridge setting is on. Every
     * other parameter, and this one when it is allowed, is decided by the base class.
     */
    protected boolean paramIsAvailable(String paramName)
    {        		
        if(paramName.equals("az2format.txt")) {
        	if(!allowed_programs.contains("MILERM") && !EOFactory.getEOBoolean("has_webbridge", false))
    		  return false;
        }        
        return super.paramIsAvailable(paramName);
    }

    /**
     * Builds the Go menu: after the base class's items, one submenu per allowed program, in
     * allowed_programs order, holding that program's modes sorted by name. A program's submenu is
     * cleared and created at its first enabled mode, so a program with no enabled mode gets none.
     * An enabled but unavailable mode still creates the submenu but adds no entry. Plain modes
     * become actions that call doMode; modes that are or have sub-modes go through
     * createSubMenuForMode. Each mode is checked under its own program, and the earlier program is
     * restored at the end.
     */
    protected void createGoActions(iiiactionmanager actionMgr)
    {
    	super.createGoActions(actionMgr);
        Vector goMenu = new Vector();
        
        String current_program = AppContext.getAppContext().getProgramName();
        Iterator<String> availableApps = allowed_programs.iterator();
        while (availableApps.hasNext())
        {
        	SierraModes.Program prog = SierraModes.getProgram(availableApps.next());
        	boolean addedProgram = false;
        	Vector<NavMode> programModes = findAllWorkflowModesByProgram(prog);
        	if (programModes == null)
        	{
        		continue;
        	}
			Iterator<NavMode> modeIterator = programModes.iterator();
			while(modeIterator.hasNext())
			{
				NavMode mode = modeIterator.next();
				String program = SierraModesFactory.getProgramAssociatedWithMode(mode);
				if (program != null)
				{
					AppContext.getAppContext().setProgramMode(program,false);
				}
				if (!mode.isEnabled())
				{
					continue;
				}
				if(!addedProgram)
				{
					actionMgr.clearSubMenu(iiiactionmanager.GO_MENU, SierraModes.getProgramGoMenuValue(prog));
					actionMgr.createSubMenu(iiiactionmanager.GO_MENU, SierraModes.getProgramGoMenuValue(prog));
					addedProgram = true;
				}				
				if (!mode.isAvailable())
				{
					continue;
				}
				if( !mode.hasSubMode() && (!mode.isSubMode()) )
				{
				    actionMgr.add(SierraModes.getProgramGoMenuValue(prog), new iiiaction(mode.getActionName(), mode.getActionID())
					                                                          {
					                                                              public void actionPerformed(ActionEvent e)
					                                                              {
					                                                                  doMode(mode);
					                                                              }
					                                                          });
				}
				else
				{   
				    createSubMenuForMode(mode,prog,actionMgr);
				}
			}
        }
        // restore program
        if (current_program != null)
        {
        	AppContext.getAppContext().setProgramMode(current_program,false);
        }        
        // Only the separator and BackToBrowse entries are passed to createMenu here; the program
        // submenus were added above.
        goMenu.addElement("Separator");
        goMenu.addElement("BackToBrowse");
        actionMgr.createMenu(iiiactionmanager.GO_MENU,goMenu);
    }
    
    protected void createAdminParametersActions(iiiactionmanager actionMgr)
    {
    	super.createAdminParametersActions(actionMgr);
    }
    
    /**
     * Takes off the scheduler editors saved by createAdminActions. It removes the Jobs and Tasks
     * submenus, and the Security submenu under the password policy, then lets the base class
     * remove its own parameter actions.
     */
    protected void removeAdminParametersActions(iiiactionmanager actionMgr)
    {
        if (m_editAdminActn != null) actionMgr.remove(m_editAdminActn);
        if (m_editGroupEmailActn != null) actionMgr.remove(m_editGroupEmailActn);
        if (m_editTaskEmailActn != null) actionMgr.remove(m_editTaskEmailActn);
        
	    actionMgr.removeSubMenu("&Parameters", "&Jobs");
	    actionMgr.removeSubMenu("&Parameters", "&Tasks");
	    if (m_bUsePassPolicy)
        	actionMgr.removeSubMenu("&Parameters","Sec&urity");
	    
        super.removeAdminParametersActions(actionMgr);

    }
    
    /**
     * Fills the Admin menu. Set and Clear Permissions appear only when
     * displaySetAndClearPermissionsOptions allows them. The password, busy check, login manager
     * and settings actions follow, then the parameter submenus, each gated on allowed_programs.
     * The scheduler editors need MILADMIN or MILSCHED plus a scheduler available through the
     * registry; they go into a Jobs submenu and a Tasks submenu.
     */
    public void createAdminActions(iiiactionmanager actionMgr)
    {
        actionMgr.createMenu("&Admin");
        
        if(displaySetAndClearPermissionsOptions())
        {
        	actionMgr.add("&Admin",new iiiaction("SetPermissions", "&Set Permissions")
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            SierraPanel.this.setInitials();
                        }
                    });                                               
           
        	
        	actionMgr.add("&Admin",new iiiaction("ClearPermissions", "&Clear Permissions")
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            SierraPanel.this.clearInitials();
                        }
                    });                                               
        }

        actionMgr.add("&Admin",new ChangeLoginPasswordAction(this));
        actionMgr.add("&Admin",new CheckBusyAction(this));

        NamedAction a = createLoginManagerAction();

        if (a != null)
        {
            actionMgr.add("&Admin",a);
        }
        
        a = createSettingsAction();
        if (a != null)
        {
            actionMgr.add("&Admin",a);
        }
        
        createAdminParametersActions(actionMgr);
        
        boolean flag = false;
        SchedulerDatabase db = null;
        
        // The inner if belongs to this one, so the scheduler is looked up only when MILADMIN or
        // MILSCHED is allowed. Otherwise flag stays false and db stays null.
        if(allowed_programs.contains("MILADMIN") || allowed_programs.contains("MILSCHED"))
            if (SchedulerDatabase.isSchedulerAvailable(ApplicationContext.Registry.lookup()))
            {
                flag = true;
                db = getSchedulerDatabase();
            }

        if(allowed_programs.contains("MILACQ"))
            addAcqParamActions(actionMgr);
        
        if(allowed_programs.contains("MILCAT"))
            addCatParamActions(actionMgr);
        
        // The base class's admin actions are added only when MILCIRC or MILILL is allowed.
        if(allowed_programs.contains("MILCIRC") || allowed_programs.contains("MILILL"))
        	super.createAdminActions(actionMgr);
        
        if(allowed_programs.contains("MILERM"))
            addERMParamActions(actionMgr);
        
        if(flag && db != null)
        {
            actionMgr.createSubMenu("&Parameters", "&Jobs");
            m_editAdminActn = new SchedulerAdminEditor.EditAction(db, this);
            actionMgr.add("&Jobs", m_editAdminActn, false);
            m_editGroupEmailActn = new SchedulerGroupEmailEditor.EditAction(db, this);
            actionMgr.add("&Jobs", m_editGroupEmailActn, false);
        }

        if(allowed_programs.contains("MILADMIN"))
        {
            addINNReachParamActions(actionMgr);

            // Update Translations is offered only to MILADMIN users, and only on a site with a
            // language other than eng.
            if(m_bmultiLangSite)
            	actionMgr.add("&Admin",new UpdateTranslationsAction(this));
        }
        
        if(allowed_programs.contains("MILPROG"))
            addProgRegParamActions(actionMgr);
        
        if (m_bUsePassPolicy)
        	addSecurityParamActions(actionMgr);

        if(allowed_programs.contains("MILSER"))
            addSerParamActions(actionMgr);

        if(flag && db != null)
        {
            actionMgr.createSubMenu("&Parameters", "&Tasks");
            m_editTaskEmailActn = new TaskEmailEditor.EditAction(db, this);
            actionMgr.add("&Tasks", m_editTaskEmailActn, false);
        }

        if(allowed_programs.contains("MILADMIN"))
        {
            addWebParamActions(actionMgr);
            addWebCatParamActions(actionMgr);
        }
    }
      
    private void doSessionStatistics()
    {
    	SessStats dialog = new SessStats();
    	dialog.showDialog(this);
    }
    
    /**
     * Adds the Reports menu only when MILADMIN, MILCAT or MILCIRC is allowed. Both web report
     * actions build their URL from a host name. Under the web skin with AjaxSwing running, the
     * host comes from the browser's URL, falling back to the server IP when that is null. Failures
     * to build or open the URL are logged with the panel name rather than shown to the user.
     */
    private void createReportsActions(iiiactionmanager actionMgr)
    {
    	if(!allowed_programs.contains("MILADMIN") && !allowed_programs.contains("MILCAT") && !allowed_programs.contains("MILCIRC"))
    		return; 
        actionMgr.createMenu(iiiactionmanager.REPORTS_MENU);
        
        actionMgr.add(iiiactionmanager.REPORTS_MENU, new iiiaction("SessionStatisticsReport", "&Session Statistics")
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		doSessionStatistics();
        		requestFocus();
        	}
        });
        
        actionMgr.add(iiiactionmanager.REPORTS_MENU, new iiiaction("CirculationActivityReports", "&Circulation Activity Reports")
        {
        	private final String SCHEME = "http";
        	private final String PATH = "/iii/webrpt";
        	private final String FRAGMENT = null;
        	
            public void actionPerformed(ActionEvent e)
            {
            	AppContext appContext = AppContext.getAppContext();
            	String protocol = SCHEME;
            	// The scheme switches from http to https when a secure data port is configured.
            	// Example: with a secure port and host H, the URI gets scheme https, host H and
            	// path /iii/webrpt; without one it gets scheme http.
            	if (appContext.getSecureDataPort().isPresent())
            	{
            		protocol = "https";
            	}
            	String host;
        		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
        		{
        			host = AppContext.getHostInURL();
        			if (host == null)
        			{
        				host = appContext.getServerIP();
        			}
        		}
        		else
        		{
        			host = appContext.getServerIP();
        		}
        		try
        		{
        			// The four-argument URI constructor quotes characters that are illegal in
        			// their component, and toASCIIString encodes any non-ASCII characters before
        			// the browser launcher receives the string.
        			URI uri = new URI(protocol, host, PATH, FRAGMENT);
        			BrowserLauncher.openURL(uri.toASCIIString());
        		}
        		catch (IOException e1)
        		{
        			Logger.getLogger(SierraPanel.class).error("Error opening " + SierraPanel.this.getName(),
	            			e1);
        		}
        		catch (URISyntaxException e1)
        		{
        			Logger.getLogger(SierraPanel.class).error(
        				"Error constructing URL for " + SierraPanel.this.getName() +
        				" with server IP " + host,
              			e1);
        		}
            }
        });
        
        actionMgr.add(iiiactionmanager.REPORTS_MENU, new iiiaction("WebManagementReports", "&Web Management Reports")
        {
        	// Unlike the circulation reports, this action always uses https, with path /manage.
        	private final String SCHEME = "https";
        	private final String PATH = "/manage";
        	private final String FRAGMENT = null;
        	
            public void actionPerformed(ActionEvent e)
            {
            	AppContext appContext = AppContext.getAppContext();
            	String host;
        		if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
        		{
        			host = AppContext.getHostInURL();
        			if (host == null)
        			{
        				host = appContext.getServerIP();
        			}
        		}
        		else
        		{
        			host = appContext.getServerIP();
        		}
        		try
        		{
        			URI uri = new URI(SCHEME, host, PATH, FRAGMENT);
        			BrowserLauncher.openURL(uri.toASCIIString());
        		}
        		catch (IOException e1)
        		{
        			Logger.getLogger(SierraPanel.class).error("Error opening " + SierraPanel.this.getName(),
	            			e1);
        		}
        		catch (URISyntaxException e1)
        		{
        			Logger.getLogger(SierraPanel.class).error(
        				"Error constructing URL for " + SierraPanel.this.getName() + 
        				" with server IP " + host,
              			e1);
        		}
            }
        });
        
        // Session Statistics is enabled only when the cat_stats_tracked setting is on; here it
        // defaults to off.
        actionMgr.setEnabled("SessionStatisticsReport", EOFactory.getEOBoolean("cat_stats_tracked", false));
    }
    
    /**
     * After taking focus itself, the panel passes focus on to the current mode's panel. scanpanel
     * panels get it through the mode's own requestFocus, and other JPanels get it directly. Panels
     * of any other type, and a mode with no panel, get nothing.
     */
    public void requestFocus()
    {
    	super.requestFocus();
    	NavMode mode = getCurrentMode();
    	if (mode != null && mode.getPanel() != null)
    	{
    		if (mode.getPanel() instanceof JPanel)
    		{
	    		if (mode.getPanel() instanceof scanpanel)
				{
	    			mode.requestFocus();
				}
	    		else
	    		{
	    			((JPanel) mode.getPanel()).requestFocus();
	    		}
    		}
    	}
    }
    
    /**
     * Quits the current mode and returns whether that worked. With no action manager, no current
     * mode, or a mode whose panel was never built, it reports success without calling the mode. A
     * failed special quit test returns false before doQuit is called. After a successful quit, the
     * panel's actions are removed from the manager, checked separately for iiipanel and for
     * CardPanel.
     */
    protected boolean doQuitMode()
    {
    	if (!iiiactionmanager.hasManager(this))
        {
    		return true;	
        }
        
    	boolean bQuitWasSuccessful = true;
    	
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        if (getCurrentMode() != null)
        {
            NavMode mode = getCurrentMode();
            if (mode.getPanel() == null)
                return true;

            if (!mode.performSpecialQuitTest())
            {
                return false;
            }
        
            // The mode has been entered before
            bQuitWasSuccessful = mode.doQuit();
            if (bQuitWasSuccessful)
            {
            	if (mode.getPanel() instanceof iiipanel)
            	{
            	    ((iiipanel) mode.getPanel()).removeActions(actionMgr);
            	}
                if (mode.getPanel() instanceof CardPanel)
                {
                    ((CardPanel) mode.getPanel()).removeActions(actionMgr);
                }
            }
        }
            
        return bQuitWasSuccessful;
    
    }
    
    /**
     * Appends sub-task entries to the combo box for an enabled mode with sub-modes. It chooses the
     * DCB set, the regular circulation desk set or the DLMode set by the mode's type. Nothing
     * happens before m_ModeBox exists.
     */
    public void createSubTaskForMode(NavMode mode)
    {
        if ((mode.isEnabled()) && (mode.hasSubMode()) && (m_ModeBox != null))
        {
            if (mode instanceof CircDeskMode) 
            {
                if (m_bDCBMode)
                    setUpDCBCircSubTask(mode);
                else
                    setUpCircSubTask(mode);
            }
            if (mode instanceof DLMode)
            {
                setUpDistLearnSubTask(mode);
            }
        }
    }

    /**
     * Appends a Check Out entry, then one entry for each tab the circulation data panel actually
     * has, to the end of the combo box. The order is checked-out items, holds, fines, check in,
     * linked patrons, bookings, ILL, INN-Reach. Each entry opens the mode on its tab through
     * doCheckOutMode, and ComboBoxRenderer indents these actions more than modes.
     */
    private void setUpCircSubTask(final NavMode mode)
        {
    	    if ((mode instanceof CircDeskMode) && (m_ModeBox != null))
    		{
        	    milcircdatapanel dataPanel = milcircdatapanel.getInstance();
        	
        	    // CHECK OUT
        	    Vector<iiiaction> tasks = new Vector<iiiaction>();
                iiiaction checkout = new iiiaction("CheckOutTab", "C&heck Out")
                { 
                    public void actionPerformed(ActionEvent e)
                    {
                        doCheckOutMode(mode,tabpanel.CHECK_OUT);
                    }
                };
                tasks.add(checkout);
                // CHECKED-OUT ITEMS
                if (dataPanel.getTab(tabpanel.CHECKED_OUT_ITEMS) != null)
                {
	                iiiaction checked_out = new iiiaction("CheckedOutItemsTab", "Checked-Out Items")
	                {
	                    public void actionPerformed(ActionEvent e)
	                    {
	                        doCheckOutMode(mode,tabpanel.CHECKED_OUT_ITEMS);
	                    }
	                };
	                tasks.add(checked_out);
                }
                // HOLDS
                if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null)
                {
	    	        iiiaction holds = new iiiaction("HoldsTab", "Hol&ds")
	    	        {
	    			   public void actionPerformed(ActionEvent e)
	    			   {
	    				   doCheckOutMode(mode,tabpanel.HOLDS_PATRON);
	    			   }
	    	        };
	    	        tasks.add(holds);
                }
                // FINES
                if (dataPanel.getTab(tabpanel.FINES) != null)
                {
	    	        iiiaction fines = new iiiaction("FinesTab", "&Fines")
	    	        {
	    			   public void actionPerformed(ActionEvent e)
	    			   {
	    				   doCheckOutMode(mode,tabpanel.FINES);
	    			   }
	    	        };
	    	        tasks.add(fines);
                }
                // CHECK IN
                if (dataPanel.getTab(tabpanel.CHECK_IN) != null)
                {
	    	        iiiaction check_in = new iiiaction("PatronCheckinTab", "&Check In_CIRC")
	    	        {
	    			   public void actionPerformed(ActionEvent e)
	    			   {
	    				   doCheckOutMode(mode,tabpanel.CHECK_IN);
	    			   }
	    	        };
	    	        tasks.add(check_in);
                }
                // LINKED PATRONS
                if (dataPanel.getTab(tabpanel.LINKED_PATRONS) != null)
                {
	    	        iiiaction linked = new iiiaction("FamilyTab", "Linked &Patrons")
	    	        {
	    			   public void actionPerformed(ActionEvent e)
	    			   {
	    				   doCheckOutMode(mode,tabpanel.LINKED_PATRONS);
	    			   }
	    	        };
	    	        tasks.add(linked);
                }
                // BOOKINGS
                if (dataPanel.getTab(tabpanel.BOOKINGS) != null)
                {
                    iiiaction bookings = new iiiaction("BookingsTab", "&Bookings")
                    {
                       public void actionPerformed(ActionEvent e)
                       {
                           doCheckOutMode(mode,tabpanel.BOOKINGS);
                       }
                    };
                    tasks.add(bookings);
                }
                // ILL
                if (dataPanel.getTab(tabpanel.ILL) != null)
                {
                    iiiaction ill = new iiiaction("ILLTab", "I&LL")
                    {
                       public void actionPerformed(ActionEvent e)
                       {
                           doCheckOutMode(mode,tabpanel.ILL);
                       }
                    };
                    tasks.add(ill);
                }
                // INN-REACH
                if (dataPanel.getTab(tabpanel.INNREACH) != null)
                {
                    iiiaction inn_reach = new iiiaction("INNReachTab", "I&NN-Reach")
                    {
                       public void actionPerformed(ActionEvent e)
                       {
                           doCheckOutMode(mode,tabpanel.INNREACH);
                       }
                    };
                    tasks.add(inn_reach);
                }
                Iterator<iiiaction> iter = tasks.iterator();
                while(iter.hasNext())
                {
            	    iiiaction ia = iter.next();
            	    m_ModeBox.addItem(ia);
                }
                
        }
    }
    
    /**
     * DCB variant with fewer entries: Check Out, then checked-out items, holds labelled Requests,
     * and INN-Reach, each present only if its tab exists. These entries call doMode directly with
     * the tab instead of going through doCheckOutMode.
     */
    private void setUpDCBCircSubTask(final NavMode mode)
    {
	    if ((mode instanceof CircDeskMode) && (m_ModeBox != null))
		{
    	    milcircdatapanel dataPanel = milcircdatapanel.getInstance();
    	
    	    // CHECK OUT
    	    Vector<iiiaction> tasks = new Vector<iiiaction>();
            iiiaction check_out = new iiiaction("CheckOutTab", "C&heck Out")
            { 
                public void actionPerformed(ActionEvent e)
                {
                    doMode(mode,tabpanel.CHECK_OUT);
                }
            };
            tasks.add(check_out);
            // CHECKED-OUT ITEMS
            if (dataPanel.getTab(tabpanel.CHECKED_OUT_ITEMS) != null)
            {
                iiiaction checked_out = new iiiaction("CheckedOutItemsTab", "Checked-Out Items")
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        doMode(mode,tabpanel.CHECKED_OUT_ITEMS);
                    }
                };
                tasks.add(checked_out);
            }
            // HOLDS
            if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null)
            {
                iiiaction requests = new iiiaction("HoldsTab", "Reques&ts")
                {
                   public void actionPerformed(ActionEvent e)
                   {
                       doMode(mode,tabpanel.HOLDS_PATRON);
                   }
                };
                tasks.add(requests);
            }
            // INN-REACH
            if (dataPanel.getTab(tabpanel.INNREACH) != null)
            {
                iiiaction inn_reach = new iiiaction("INNReachTab", "I&NN-Reach")
                {
                   public void actionPerformed(ActionEvent e)
                   {
                       doMode(mode,tabpanel.INNREACH);
                   }
                };
                tasks.add(inn_reach);
            }
            Iterator<iiiaction> iter = tasks.iterator();
            while(iter.hasNext())
            {
        	    iiiaction ia = iter.next();
        	    m_ModeBox.addItem(ia);
            }
            
    }
}
    
    
/**
 * Appends five fixed DLMode entries. Each passes its own action id to doDistLearnMode, which
 * stores it as the mode's submode property.
 */
private void setUpDistLearnSubTask(final NavMode mode)
{
	if ((mode instanceof DLMode) && (m_ModeBox != null))
	{
		Vector<iiiaction> tasks = new Vector<iiiaction>();
        iiiaction check_out = new iiiaction("Check-Out DL", "&Check-Out")
        { 
            public void actionPerformed(ActionEvent e)
            {
                doDistLearnMode("Check-Out DL");
            }
        };
        tasks.add(check_out);
        iiiaction receive_item = new iiiaction("Receive Item DL", "&Receive Item")
        { 
            public void actionPerformed(ActionEvent e)
            {
                doDistLearnMode("Receive Item DL");
            }
        };
        tasks.add(receive_item);
        iiiaction return_item = new iiiaction("Return Item DL", "Return &Item")
        { 
            public void actionPerformed(ActionEvent e)
            {
                doDistLearnMode("Return Item DL");
            }
        };
        tasks.add(return_item);
        iiiaction holdshelf = new iiiaction("Holdshelf DL", "&Holdshelf")
        { 
            public void actionPerformed(ActionEvent e)
            {
                doDistLearnMode("Holdshelf DL");
            }
        };
        tasks.add(holdshelf);
        iiiaction statistics = new iiiaction("Statistics DL", "&Statistics")
        { 
            public void actionPerformed(ActionEvent e)
            {
                doDistLearnMode("Statistics DL");
            }
        };
        tasks.add(statistics);
        Iterator<iiiaction> iter = tasks.iterator();
        while(iter.hasNext())
        {
            iiiaction ia = iter.next();
            m_ModeBox.addItem(ia);
        }
    }
}


    /**
     * Only enabled modes that are or have sub-modes, with a non-null program, get a submenu.
     * Circulation desk modes get the DCB or the regular tab submenu, and DLMode gets its five
     * actions. Any other mode gets a submenu named by its label under the program's Go submenu,
     * holding a single action that enters the mode.
     */
    public void createSubMenuForMode(NavMode mode,SierraModes.Program prog,iiiactionmanager actionMgr)
    {
        if ((mode.isEnabled()) &&
            (mode.isSubMode() || mode.hasSubMode()) &&
            (prog != null))
        {
            if (mode instanceof CircDeskMode)
            {
                if (m_bDCBMode)
                    setUpDCBCircdeskSubmenu(mode, prog);
                else
                    setUpCircdeskSubmenu(mode, prog);
            }
            else if (mode instanceof DLMode)
                setUpDistLearnSubmenu(mode, prog);
            else
            {
            	iiiactionmanager.getManager(this).createSubMenu(SierraModes.getProgramGoMenuValue(prog), SierraModes.getModeLabelMenuValue(mode));
            	final NavMode fMode = mode;
                actionMgr.add(SierraModes.getModeLabelMenuValue(mode), new iiiaction(mode.getActionName(), mode.getActionID())
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        doMode(fMode);
                    }
                });                                 
            }
        }
    }
    
    
    /**
     * prog may be a String, used directly as the parent menu name, or a Program, converted through
     * getProgramGoMenuValue. Anything else is logged and the empty name is used as the parent.
     * Returns without change for modes that are not DLMode, or that are also CircDeskMode.
     */
    private void setUpDistLearnSubmenu(NavMode mode, Object prog)
    {
	    if (!(mode instanceof DLMode))
	    {
	    	return;
	    }
        if (mode instanceof CircDeskMode)
        { 
	    	return;
        }

        if (prog instanceof String)
        {
            iiiactionmanager.getManager(this).createSubMenu((String) prog, mode.getActionID());
        }
        else if (prog instanceof SierraModes.Program)
        {
            iiiactionmanager.getManager(this).createSubMenu(SierraModes.getProgramGoMenuValue((SierraModes.Program) prog), mode.getActionID());
        }
        else
        {
            iiilog.sysprint("setUpDistLearnSubmenu bad value");
            iiiactionmanager.getManager(this).createSubMenu("", mode.getActionID());
        }
        iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("Check-Out DL", "&Check-Out")
        {
	        public void actionPerformed(ActionEvent e)
	        {
	            doDistLearnMode("Check-Out DL");
	        }	
        });
        iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("Receive Item DL", "&Receive Item")
        {
	        public void actionPerformed(ActionEvent e)
	        {
	            doDistLearnMode("Receive Item DL");
	        }	
        });
        iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("Return Item DL", "Return &Item")
        {
	        public void actionPerformed(ActionEvent e)
	        {
	            doDistLearnMode("Return Item DL");
	        }	
        });
        iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("Holdshelf DL", "&Holdshelf")
        {
	        public void actionPerformed(ActionEvent e)
	        {
	            doDistLearnMode("Holdshelf DL");
	        }	
        });
        iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("Statistics DL", "&Statistics")
        {
	        public void actionPerformed(ActionEvent e)
	        {
	            doDistLearnMode("Statistics DL");
	        }	
        });
    }
    
    /**
     * Builds a circulation desk submenu named by the mode's action id. Check Out is always added,
     * then one item for each tab the data panel has, each opening the mode on that tab through
     * doCheckOutMode. The parent menu is resolved the same way as in setUpDistLearnSubmenu.
     */
    private void setUpCircdeskSubmenu(NavMode mode, Object prog)
    {
	    if (!(mode instanceof CircDeskMode))
	    {
	    	return;
	    }
	    
	    // The ILL desk's actions get names ending in ILL, keeping its entries and the regular
	    // desk's entries apart in the action manager, which looks actions up by name. The ILL tab
	    // reverses the pattern: the regular desk uses ILLTabCirc and the ILL desk uses ILLTab.
	    boolean isILLCircMode = (mode instanceof checkoutmodeILL)?true:false;
	    
	    if (prog instanceof String)
        {
            iiiactionmanager.getManager(this).createSubMenu((String) prog, mode.getActionID());
        }
	    else if (prog instanceof SierraModes.Program)
	    {
	        iiiactionmanager.getManager(this).createSubMenu(SierraModes.getProgramGoMenuValue((SierraModes.Program) prog), mode.getActionID());
	    }
	    else
	    {
	        iiilog.sysprint("setUpCircdeskSubmenu bad value");
		    iiiactionmanager.getManager(this).createSubMenu("", mode.getActionID());
	    }
	    milcircdatapanel dataPanel = milcircdatapanel.getInstance();
	    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "CheckOutTab" : "CheckOutTabILL", "C&heck Out")
	    {
		   public void actionPerformed(ActionEvent e)
		   {
			   doCheckOutMode(mode,tabpanel.CHECK_OUT);
		   }
	    });
	    if (dataPanel.getTab(tabpanel.CHECKED_OUT_ITEMS) != null)
	    {
		    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "CheckedOutItemsTab" : "CheckedOutItemsTabILL", "Checked-Out Items")
		    {
			   public void actionPerformed(ActionEvent e)
			   {
				   doCheckOutMode(mode,tabpanel.CHECKED_OUT_ITEMS);
			   }
		    });
	    }
	    if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null)
        {
	    	iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "HoldsTab" : "HoldsTabILL", "Hol&ds")
		    {
			   public void actionPerformed(ActionEvent e)
			   {
				   doCheckOutMode(mode,tabpanel.HOLDS_PATRON);
			   }
		    });
        }
	    if (dataPanel.getTab(tabpanel.FINES) != null)
	    {
		    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "FinesTab" : "FinesTabILL", "&Fines")
		    {
			   public void actionPerformed(ActionEvent e)
			   {
				   doCheckOutMode(mode,tabpanel.FINES);
			   }
		    });
	    }
	    if (dataPanel.getTab(tabpanel.CHECK_IN) != null)
	    {
		    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "PatronCheckinTab" : "PatronCheckinTabILL", "&Check In_CIRC")
		    {
			   public void actionPerformed(ActionEvent e)
			   {
				   doCheckOutMode(mode,tabpanel.CHECK_IN);
			   }
		    });
	    }
	    if (dataPanel.getTab(tabpanel.LINKED_PATRONS) != null)
	    {
		    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "FamilyTab" : "FamilyTabILL", "Linked &Patrons")
		    {
			   public void actionPerformed(ActionEvent e)
			   {
				   doCheckOutMode(mode,tabpanel.LINKED_PATRONS);
			   }
		    });
	    }	    
	    if (dataPanel.getTab(tabpanel.BOOKINGS) != null)
	    {
		    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "BookingsTab" : "BookingsTabILL", "&Bookings")
		    {
		       public void actionPerformed(ActionEvent e)
		       {
		           doCheckOutMode(mode,tabpanel.BOOKINGS);
		       }
		    });
	    }
	    if (dataPanel.getTab(tabpanel.ILL) != null)
	    {
		    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "ILLTabCirc" : "ILLTab", "I&LL")
		    {
		       public void actionPerformed(ActionEvent e)
		       {
		           doCheckOutMode(mode,tabpanel.ILL);
		       }
		    });
	    }	    
	    if (dataPanel.getTab(tabpanel.INNREACH) != null)
	    {
	        iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction(!isILLCircMode ? "INNReachTab" : "INNReachTabILL", "I&NN-Reach")
	        {
	           public void actionPerformed(ActionEvent e)
	           {
	               doCheckOutMode(mode,tabpanel.INNREACH);
	           }
	        });
	    }
    }
    
    /**
     * DCB desk submenu: Check Out, then checked-out items, Requests and INN-Reach when their tabs
     * exist. Each item enters the mode with doMode directly and uses the regular action names.
     */
    private void setUpDCBCircdeskSubmenu(NavMode mode, Object prog)
    {
	    if (!(mode instanceof CircDeskMode))
	    {
	    	return;
	    }
	    if (prog instanceof String)
        {
            iiiactionmanager.getManager(this).createSubMenu((String) prog, mode.getActionID());
        }
	    else if (prog instanceof SierraModes.Program)
	    {
	        iiiactionmanager.getManager(this).createSubMenu(SierraModes.getProgramGoMenuValue((SierraModes.Program) prog), mode.getActionID());
	    }
	    else
	    {
	        iiilog.sysprint("setUpDCBCircdeskSubmenu bad value");
		    iiiactionmanager.getManager(this).createSubMenu("", mode.getActionID());
	    }
	    milcircdatapanel dataPanel = milcircdatapanel.getInstance();
	    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("CheckOutTab", "C&heck Out")
	    {
		   public void actionPerformed(ActionEvent e)
		   {
			   doMode(mode,tabpanel.CHECK_OUT);
		   }
	    });
	    if (dataPanel.getTab(tabpanel.CHECKED_OUT_ITEMS) != null)
	    {
		    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("CheckedOutItemsTab", "Checked-Out Items")
		    {
			   public void actionPerformed(ActionEvent e)
			   {
				   doMode(mode,tabpanel.CHECKED_OUT_ITEMS);
			   }
		    });
	    }
	    if (dataPanel.getTab(tabpanel.HOLDS_PATRON) != null)
	    {
		    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("HoldsTab", "Reques&ts")
		    {
			   public void actionPerformed(ActionEvent e)
			   {
				   doMode(mode,tabpanel.HOLDS_PATRON);
			   }
		    });
	    }
	    if (dataPanel.getTab(tabpanel.INNREACH) != null)
	    {
	        iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("INNReachTab", "I&NN-Reach")
	        {
	           public void actionPerformed(ActionEvent e)
	           {
	               doMode(mode,tabpanel.INNREACH);
	           }
	        });
	    }
    }

    /**
     * Builds a submenu with Receive, which enters this mode, and Manage In-Transit Items, which
     * enters shipShelfManageMode. That second mode is created only once and prepared like the
     * workflow modes in retrieveWorkflow: its frame is set when required, then its loader is
     * created.
     */
    private void setUpShipShelfSubmenu(NavMode mode, SierraModes.Program prog)
    {
    	if (!(mode instanceof ShipShelfMode))
	    {
	    	return;
	    }
    	iiiactionmanager.getManager(this).createSubMenu(SierraModes.getProgramGoMenuValue(prog), mode.getActionID());
	    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("Receive", "&Receive Items for Held Items Delivery")
	    {
		   public void actionPerformed(ActionEvent e)
		   {
			   doMode(mode);
		   }
	    });
	    if (shipShelfManageMode == null)
	    {
	    	shipShelfManageMode = new ShipShelfManageMode();
	    	if (shipShelfManageMode.getFrameRequired())
            {
                shipShelfManageMode.setFrame(this);
            }
	        shipShelfManageMode.createLoader();
	    }
	    iiiactionmanager.getManager(this).add(mode.getActionID(), new iiiaction("Manage In-Transit Items", "&Manage Items In-Transit")
	    {
		   public void actionPerformed(ActionEvent e)
		   {
			   doMode(shipShelfManageMode);
		   }
	    });
    }
    /**
     * Enters every DLMode found in modes, one after another. Whenever the current mode is a DLMode
     * afterwards, its submode property is set to sAction. With a single DLMode in modes, this
     * enters it and selects the requested sub-task. If doMode fails, the property goes to
     * whichever DLMode was already current.
     */
    private void doDistLearnMode(String sAction)
    {
    	Iterator iter = modes.iterator();
    	while(iter.hasNext())
    	{
    		Object obj = iter.next();
    		if (obj instanceof NavMode)
    		{
	    	    NavMode mode = (NavMode) obj;
        	    if (mode instanceof DLMode)
    	    	{
		   		    doMode(mode);
		   		    if (getCurrentMode() instanceof DLMode)
		   		    {
		   		    	getCurrentMode().updateProperty("submode", sAction);
		   		    }
    	    	} 
    		}
    	}
    }
    
    /**
     * Modes that are not circulation desk modes are ignored.
     */
    private void doCheckOutMode(NavMode mode, tabpanel.Name tab)
    {
        if (mode instanceof CircDeskMode)
            doMode(mode, tab);
    }
    
    /**
     * After the base class handles the new preferences, the data panel's tab warning color is read
     * again from the login options.
     */
    protected void preferencesUpdated()
    {
        super.preferencesUpdated();
        milcircdatapanel.getInstance().setTabWarningColor(getLoginOptions().getColor(OptionKey.TAB_WARNING_COLOR));
    }
    
    /**
     * Turns table tooltips on or off both in the base class and in the print claim panel.
     */
    protected void setTableTootipsEnabled(boolean b)
    {
    	super.setTableTooltipsEnabled(b);
        printclaimpanel.setTableToolTipEnabled(b);
    }

    protected void clearInitials()
    {
		super.clearInitials();
    }
    
    protected void setInitials()
    {
		super.setInitials();
    } 
    
    /**
     * The blank card is created and added only the first time; later calls just show it.
     */
    protected void showBlankPanel()
    {
    	if (!containsCard(BLANK_PANEL))
        {
    		addCard(new BlankPanel(),BLANK_PANEL);
        }
        showCard(BLANK_PANEL);
    }

    /**
     * Handles a change of initials. Each mode runs its own initials-changed operation, a new
     * default user snapshot is taken, and the recent patron and checkin lists are cleared. When
     * the current mode needs authorization, its panel is built if missing and access is checked
     * again. A refusal shows the blank card. If the blank card was already showing, the mode is
     * re-entered. A patron checkout mode is reset to an empty patron on the Check Out tab.
     */
    protected void initialsChanged()
    {
    	Iterator<NavMode> iter = modes.iterator();
    	while(iter.hasNext())
    	{
    		Object obj = iter.next();
    		if (obj instanceof NavMode)
    		{
	    	    NavMode mode = (NavMode) obj;
        	    if (mode.hasInitialsChangedOperation())
    	    	{
		   		    mode.performInitialsChangedOperation();
    	    	} 
    		}
    	}
    
        defaultUser = (user) user.getCurrentUser().clone();
        clearRecentPatronList();
        clearRecentCheckinsList();
        NavMode cur_mode = getCurrentMode();
        if (cur_mode != null)
        {
	        if (cur_mode.authorizationRequiredToEnter())
	        {
	        	getModePanel(cur_mode);
	        	
	            if (cur_mode.getPanel() == null)
	                return;
	            
	            if (cur_mode.authorizationRequiredToEnter() && !modeCheck(cur_mode))
	            {
	            	showBlankPanel();
	                return;
	            }
	            
	            if (isShowingCard(BLANK_PANEL))
	        	{
	        	    // Without this flag, doMode would refuse to enter the mode that is already
	        	    // current.
	        	    m_bSameModeOk = true;
	        	    doMode(getCurrentMode());
	        	    return;
	        	}
	            
	            if (cur_mode instanceof PatronCheckoutMode)
	            {
	                milcircdatapanel.getInstance().setPatronRec(null);
	                milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
	                PatronCheckoutMode pcm = (PatronCheckoutMode) cur_mode;
	            	pcm.clear();
	            	milcircmainpanel m_MainPanel = this;
	                m_MainPanel.getCheckPanel().doDone();
	            }
	        }
        }
    }
    
    /**
     * Shortcut for the two-argument form that also refreshes the patron view.
     */
    protected void loginManagerUpdated(boolean refreshModesAndApps)
    {
    	loginManagerUpdated(refreshModesAndApps, true);
    }
    
    /**
     * After the base class applies the new login manager settings, they are pushed into hiernode,
     * into the patron view when asked, and into the record editor's sort order. The data panel's
     * tab color and the check panel's barcode validation follow. Each mode with a login-manager
     * operation then runs it.
     */
    protected void loginManagerUpdated(boolean refreshModesAndApps, boolean refreshPatronView)
    {
    	super.loginManagerUpdated(refreshModesAndApps, refreshPatronView);
       
        hiernode.setMilacqOpt(getLoginOptions());
        if(refreshPatronView){
	        getBriefPatron().determineView();
	        getBriefPatron().startPanel();
	        doBriefPatron(getBriefPatron().getRecord());
        }
        editrec.setSearchListSortOrder(getLoginOptions().getBooleanValue(OptionKey.SORT_FIXFLD_LIST_BY_CODE));
        
        milcircdatapanel.getInstance().setTabWarningColor(getLoginOptions().getColor(OptionKey.TAB_WARNING_COLOR));
        getCheckPanel().setDisableBarcodeValidation(getLoginOptions().getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION));
        
        Iterator iter = modes.iterator();
    	while(iter.hasNext())
    	{
    		Object obj = iter.next();
    		if (obj instanceof NavMode)
    		{
	    	    NavMode mode = (NavMode) obj;
        	    if (mode.hasLoginManagerUpdatedOperation())
    	    	{
		   		    mode.performLoginManagerUpdatedOperation();
    	    	} 
    		}
    	}

    }    
    
    /**
     * Reads the recent patron count from the login options. A value that is not a whole number, or
     * a missing one, counts as zero. Example: "10" gives 10, and "ten" gives 0 after a console
     * message.
     */
    public int getRecentPatronCount() {
		// number of recent patrons kept in the patron pick list
		int recentPatronCount = 0;
		try {
			recentPatronCount= Integer.parseInt(getLoginOptions().getValue(OptionKey.RECENT_PATRON_COUNT));
        } catch (NumberFormatException e) {
        	System.out.println("Could not parse RECENT_PATRON_COUNT. Set to Zero");
        	recentPatronCount = 0;
        }
        return recentPatronCount;
	}
    /************************************************************************
     * process unselectableEntryCombo Box events - actionPerformed
     * Switch to new mode if possible
     ************************************************************************/
    public void actionPerformed(ActionEvent e)
    {
    	// Reacts only to the function combo box. A selected NavMode is entered unless it is the
    	// current mode, or unless it and the current mode are both circulation desk modes. Such a
    	// same-mode selection re-enters the mode only when the blank card is showing. A selected
    	// iiiaction, such as a sub-task or the placeholder, is run on the event dispatch thread,
    	// and a String heading does nothing. Under the web skin with AjaxSwing running, all of
    	// this is deferred with invokeLater.
    	if(e.getSource().equals(m_ModeBox))
    	{
    		Runnable runnable = new Runnable() {

					public void run()
					{
		            	Object selectedEntry = ((JComboBox) e.getSource()).getSelectedItem();
		            	if (selectedEntry != null && selectedEntry instanceof NavMode)
		            	{
		            		((JComboBox) e.getSource()).hidePopup();
		            		// Example: with a check-out desk current, choosing another circulation
		            		// desk mode takes the same-mode branch and changes nothing unless the
		            		// blank card is showing.
		            		if (
		            			(!selectedEntry.equals(getCurrentMode())) &&
		            			(!(selectedEntry instanceof CircDeskMode) || !(getCurrentMode() instanceof CircDeskMode))
		            		   )
		            		{
		            			// MODE HAS CHANGED
				            	if (!doMode((NavMode) selectedEntry))
				            	{
				            		// MODE FAILED
				            		if (TimedOut.sessionHasTimedOut())
				            		{
				            			((JComboBox) e.getSource()).setSelectedIndex(0);   
				            		}
				            		else
				            		{
				            			((JComboBox) e.getSource()).setSelectedItem(getCurrentMode());
					                	// After a refused switch, the box shows the current mode
					                	// again. When an authorization refusal of a different mode
					                	// caused the failure, the current mode is re-entered with
					                	// the same-mode flag set, so doMode accepts it. A
					                	// timed-out session instead selects the first entry.
					                	if (getCurrentMode() != null && failedMode != null)
	            						{
	            							if (!getCurrentMode().getName().equals(failedMode.getName()))
	            							{
						            			m_bSameModeOk = true;
						            			doMode(getCurrentMode());
	            							}
	            						}
				            		}
				            	}
		            		}
		            		else
		            		{
		            			// MODE IS THE SAME
		            			milmainpanel panel = AppContext.getAppContext().getMainPanel();
		            			if (panel != null && panel instanceof milcircmainpanel)
		            			{
		            				if (((milcircmainpanel) panel).isShowingCard(BLANK_PANEL))
		            				{
		            					doMode((NavMode) selectedEntry);
		            				}
		            			}
		            		}
		            	}
		            	else if (selectedEntry != null && selectedEntry instanceof iiiaction)
		            	{
		            		final iiiaction action = (iiiaction) selectedEntry;
	            			Runnable r = new Runnable()
	            			{
	            				public void run()
	            				{
	            					action.actionPerformed(new ActionEvent(this,1,""));	
	            				}
	            			};
	            			
	            			if (SwingUtilities.isEventDispatchThread())
	            			{
	            				r.run();
	            			}
	            			else
	            			{
	            				SwingUtilities.invokeLater(r);
	            			}
		            	}
			       }	
				};
				if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
				{
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							runnable.run();
						}
					});
				}
				else
				{
					runnable.run();
				}
    	}
    }
    
    /**
     * Enters a mode without asking for a particular tab.
     */
    private boolean doMode(final NavMode mode)
	{
		return doMode(mode, null);
	}
    
    /**
     * Undoes the user and program changes doMode made before a failure. The user snapshot taken at
     * the start of doMode is restored when it differs from the default user, and the earlier
     * program is set again.
     */
    private void modeChangeFailed(user oldUser, String oldProgram)
    {
    	if (!oldUser.equals(defaultUser))
    	{
    		user.setCurrentUser(oldUser);
    	}
        if (oldProgram != null)
        {
        	AppContext.getAppContext().setProgramMode(oldProgram);
        }
    }
    
    /**
     * Enters mode, optionally opening the circulation data panel on tabName, and returns true only
     * when every step completed. The steps are: the same-mode guard, the old mode's quit test, the
     * user and program switch, building the panel, the read-only and authorization checks, the
     * initialization test, and quitting the old mode. Only then are the new card and tab shown.
     * Most failures after the user and program switch undo that switch through modeChangeFailed.
     */
    private boolean doMode(final NavMode mode, tabpanel.Name tabName)
    {
    	AppContext.getAppContext().onEnterMode(mode.getName());
    	TimedOut.setSessionHasTimedOut(false);
    	// Re-entering the current mode is refused unless m_bSameModeOk is set or a tab other than
    	// the selected one is requested. Example: with the circulation desk current on Check Out,
    	// a request for Fines goes on and switches tab, while Check Out again returns false.
    	if (getCurrentMode() != null && mode.getName().equals(getCurrentMode().getName()) && !m_bSameModeOk)
    	{
    		tabpanel.Name selectedTabName = milcircdatapanel.getInstance().getSelectedTab();
    		if (tabName != null && selectedTabName != null && !tabName.equals(selectedTabName))
    		{
    			// do remaining operations in function
    		}
    		else
    		{
    			return false;
    		}
     	}
    	else
    	{
    		m_bSameModeOk = false;
    	}
    	
    	failedMode = null;
    	
    	// The current mode's special quit test runs before anything has changed, so a refusal here
    	// needs no undo.
    	if (getCurrentMode() != null && !mode.getName().equals(getCurrentMode().getName()) 
    			&& getCurrentMode().getPanel() != null)
    	{
    		if (getCurrentMode().hasSpecialQuitTest())
    		{
    			if (!getCurrentMode().performSpecialQuitTest())
        			return false;
    		}
    	}
    	
    	user currentModeUser = (user) user.getCurrentUser().clone();
    	// A current user that differs from defaultUser, as modeCheck sets after an authorization,
    	// is kept only when lastMode is re-entered. Entering any other mode falls back to the
    	// defaultUser snapshot.
    	if (!currentModeUser.equals(defaultUser) && (lastMode == null || !lastMode.getName().equals(mode.getName())))
    	{
    	    user.setCurrentUser(defaultUser);
    	}
    	
        String current_program = AppContext.getAppContext().getProgramName();
        String program = SierraModesFactory.getProgramAssociatedWithModeForReadingEOs(mode);    
        // The target mode's program is set before its panel is built, using the one-argument
        // setProgramMode.
        if (program != null)
        {
        	AppContext.getAppContext().setProgramMode(program);
        }
        
    	// Builds the panel on first entry. A null panel, caused by a refused central data send or
    	// a failed build test, fails the switch below.
    	getModePanel(mode);
    	
        if (mode.getPanel() != null)
        {
	    	if (AppContext.getAppContext().isReadOnly() && !mode.availableInReadOnlyMode())
	        {
	    		modeChangeFailed(currentModeUser, current_program);
	    		milmsgbox mb = new milmsgbox();
	    		mb.addMessage(m_String.getString("This is a test system. \"" + mode.getActionID() + "\" mode is unavailable."));
	    	    mb.showDialog(getTopLevelFrame());
	            return false;
	        }
	
	        if (mode.authorizationRequiredToEnter())
	        {
	        	// Startup guard: with no current mode yet, an authorization-requiring mode is not
	        	// entered while the user is nobody and afterVisible has not yet shown the
	        	// permissions prompt.
	        	if (getCurrentMode() == null)    	
	        		if(displaySetAndClearPermissionsOptions() && user.getCurrentUser().isNobody() && !bSDAContextPermissionsPromptShown)
	        			return false;
	        	
	            if (!modeCheck(mode))
	            {
	            	modeChangeFailed(currentModeUser, current_program);
	                failedMode = mode;
	                return false;
	            }
	        }
	        
	        // Range panels get their ILS panel's summary tags set before the mode is shown.
	        if (mode.getPanel() instanceof ILSRangePanel)
	        {
	            ((ILSRangePanel) mode.getPanel()).getILSPanel().summarySetTags();
	        }
	
	        if (mode.hasSpecialInitializationTest())
	        {
	            if (!mode.performSpecialInitializationTest())
	            {
	            	modeChangeFailed(currentModeUser, current_program);
	            	return false;
	            }
	        }
	
	        // The old mode is quit only here, after every check on the new mode has passed, so a
	        // refused switch leaves the old mode running.
	        if (getCurrentMode() != null && !mode.getName().equals(getCurrentMode().getName()))
	        {
	        	boolean bQuitWasSuccessful = getCurrentMode().doQuit(); // remove actions
	            if (!bQuitWasSuccessful)
	            {
	            	modeChangeFailed(currentModeUser, current_program);
	                return false;
	            }
	        }
	        
	        // The placeholder entry is removed once a mode is current. When MILILL is allowed, the
	        // ILL admin actions then follow the new program: they are added for milill and removed
	        // for any other program.
	        setCurrentMode(mode);
	        removeChooseAFunctionOption();        
	        if (program != null)
	        {
	            if (allowed_programs.contains("MILILL"))
	            {
	                if (program.equals("milill"))
	                {
	                    addILLAdminActions(iiiactionmanager.getManager(this));
	                }
	                else
	                {
	                	removeILLAdminActions(iiiactionmanager.getManager(this));
	                }
	            }
	        }
	        
	        if (mode.hasPreShowCardOperations())
	        {
	            mode.doPreShowCardOperations();
	        }
	        // Pre-show operations run before the card appears, and CardPanel actions are set up
	        // after it appears. If a special operation times the session out, the method returns
	        // false with the mode already current.
	        showCard(mode.getPanelName());
	        
	        if (mode.getPanel() instanceof CardPanel)
	        {
	            ((CardPanel) mode.getPanel()).setupActions(iiiactionmanager.getManager(this));
	        }
	               
	        if (mode.hasSpecialOperation())
	        {
	            mode.performSpecialOperation();
	            if (TimedOut.sessionHasTimedOut())
	            	return false;
	        }
	        
	        if (mode instanceof CircDeskMode && tabName == null)
	        {
	        	// circulation desk modes open on the check-out tab by default
	        	tabName = tabpanel.CHECK_OUT;
	        }
	        
	        if (tabName != null)
	        {
	        	// select check-out first, then the requested tab
	        	milcircdatapanel.getInstance().setSelectedTab(tabpanel.CHECK_OUT);
	    		milcircdatapanel.getInstance().setSelectedTab(tabName, true);	
	        }
        }
        else
        {
        	modeChangeFailed(currentModeUser, current_program);
        	return false;
        }
        
        // The entered mode is selected in the box by matching NavMode entries; headings and
        // actions are skipped.
        lastMode = mode;
        for(int i=0; i<m_ModeBox.getItemCount(); i++)
    	{
    		Object obj = m_ModeBox.getItemAt(i);
    		if (obj instanceof NavMode && mode.equals(obj))
    		{
    			m_ModeBox.setSelectedIndex(i);
    			break;
    		}
    	}
        // Focus moves to the mode's panel, except for the listed mode types, which keep focus
        // where it is.
        if (!(mode instanceof checkinmodeCirc)&&
            !(mode instanceof PatronCheckoutMode)&&
            !(mode instanceof useCountCopyUseMode)&&
            !(mode instanceof useCountIntlUseMode)&&
            !(mode instanceof useCountIUse3Mode)&&
            !(mode instanceof useCountPIUSEMode)&&
            !(mode instanceof ShipShelfMode)&&
            !(mode instanceof renewmode) )
           requestFocus();
        
        AppContext.refreshBrowser(3, 1);
        return true;
   }

    /**
     * Returns the tree's paths in depth-first pre-order, starting at the root. With expanded true,
     * a path that is not visible is left out together with everything below it. Example: a root
     * with children A (which has child A1) and B, with A collapsed. true gives [root, A, B], and
     * false gives [root, A, A1, B].
     */
    public TreePath[] getPaths(JTree tree, boolean expanded)
    {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        List list = new ArrayList();
        getPaths(tree, new TreePath(root), expanded, list);
        return (TreePath[]) list.toArray(new TreePath[list.size()]);
    }

    /**
     * Recursive helper that appends parent and then, child by child, its subtree to list.
     */
    public void getPaths(JTree tree, TreePath parent, boolean expanded, List list)
    {
        if (expanded && !tree.isVisible(parent))
            return;
        list.add(parent);

        TreeNode node = (TreeNode) parent.getLastPathComponent();
        if (node.getChildCount() >= 0)
        {
            Enumeration e = node.children();
            while (e.hasMoreElements())
            {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                getPaths(tree, path, expanded, list);
            }
        }
    }

    /**
     * Prepares a mode's panel and returns it, or returns null when the mode's central data send or
     * its build test fails. Entering CreateListsModeAdmin with an existing panel starts the list
     * table model, and moving on from it to another mode cleans that model up. A missing panel is
     * built and added to the card panel under the mode's panel name, so showCard can find it.
     */
    private synchronized Object getModePanel(NavMode mode)
	{
			if (mode.isDataNeededAtCentral())
			{
				if (!mode.sendDataNeededToCentral())
				{
					return null;
				}
			}
			if (mode instanceof CreateListsModeAdmin)
			{
				if (mode.getPanel() != null)
				{
					boolmanagerPanel.getboolfiletablemodel().startUp();
				}
			}
			else
			{
				if (lastMode != null && lastMode instanceof CreateListsModeAdmin)
				{
					boolmanagerPanel.getboolfiletablemodel().cleanUp();
				}
			}
            if (mode.getPanel() == null)
            {
                if (mode.hasBuildPanelInitializationTest())
                {
                    if (!mode.performBuildPanelInitializationTest())
                    {
                        return null;
                    }
                }
                mode.buildPanel();
                if (mode.getPanel() != null)
                {
                	Object panel = mode.getPanel(); 
                	mode.setPanel(panel);
                    m_CardPanel.add(mode.getPanelName(), (Component) panel);
                }
            }
		return mode.getPanel();
	}
    
    /**
     * Gets the panel through the mode's loader instead. The loader is started, its panel is taken
     * with get and added as a card. A mode with no loader, or with a panel already, returns its
     * current panel.
     */
    private synchronized Object getThreadedModePanel(NavMode mode)
	{
		if (mode.getPanel() == null && mode.getLoader() != null)
        {
            mode.getLoader().start();
            mode.setPanel(mode.getLoader().get());
            m_CardPanel.add(mode.getPanelName(), (Component) mode.getPanel());
        }
		return mode.getPanel();
	}
    
    /**
     * The settings panel is created once, under this panel's lock, for the current login username.
     * Each call refreshes it, opens it on the current mode's tab and shows it. Afterwards every
     * web options panel that has been built refreshes its file selector.
     */
    protected void doSettings()
    {
        synchronized(this)
        {
	        if (m_SettingsPanel == null)
	        {
	            String sUsername = login.instance().getUsername();
	            m_SettingsPanel = new sierraSettingsPanel(sUsername);

	        }
        }
        m_SettingsPanel.changeSettings();
        m_SettingsPanel.selectTab(getCurrentMode());
        m_SettingsPanel.showDialog(m_Frame);
        
    	Iterator iter = modes.iterator();
    	while(iter.hasNext())
    	{
    		Object obj = iter.next();
    		if (obj instanceof NavMode)
    		{
	    	    NavMode mode = (NavMode) obj;
        	    if (mode instanceof WebOptionsModeAdmin)
    	    	{
		   		    if (mode.getPanel() != null)
        	    	{
			   		    WebOptionsPanel panel = (WebOptionsPanel) mode.getPanel();
			   		    panel.refreshFileSelector();
        	    	}
    	    	} 
    		}
    	}
    }

    /**
     * After the base class, authorization is passed to every mode panel already built, handled
     * separately for iiipanel and CardPanel. Panels that have not been built are skipped.
     */
    public void setAuthorization()
    {    
        super.setAuthorization();
        Iterator iter = modes.iterator();
   		while(iter.hasNext())
        {
   			Object obj = iter.next();
   			if (obj instanceof NavMode)
   			{
   			    NavMode mode = (NavMode) obj;
   			    if(mode.getPanel() != null)
   			    {
   			    	if (mode.getPanel() instanceof iiipanel)
   			    	{
   			    		((iiipanel)mode.getPanel()).setAuthorization();
   			    	}
   			    	if (mode.getPanel() instanceof CardPanel)
   			    	{
   			    		((CardPanel)mode.getPanel()).setAuthorization();
   			    	}
   			    }
   			}
   			
        }
    }

    /**
     * Lays out and repaints this panel first, then its frame.
     */
    public void refreshView()
    {
        this.invalidate();
        this.validate();
        this.repaint();
        m_Frame.invalidate();
        m_Frame.validate();
        m_Frame.repaint();
    }
    
    public loginOptions getModel()
    {
        return getLoginOptions();
    }

    private void debug(String msg)
    {
        System.out.println(msg);
    }

    /**
     * Returns true when the first option of the yes/no dialog is chosen.
     */
    public boolean confirmLogoff()
    {
        String exitMsg = new String(m_String.getString("Are you sure want to log out?"));
        milmsgbox confirmDlg = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
        confirmDlg.addMessage(exitMsg);
        Integer response = (Integer)confirmDlg.showDialog(getTopLevelFrame());
        return response.intValue() == 0;
    }


    /**
     * Full exit, not just a log-off.
     */
    public void doExit()
    {
        doExit(false);
    }
    
    // guards against re-entering doExit on the same thread
    private ThreadLocal<Boolean> doExitStarted = new ThreadLocal<Boolean>()
    {
    	// Each thread starts at false. doExit sets the flag and resets it in its finally block, so
    	// the guard covers only re-entry on the same thread.
    	protected Boolean initialValue()
    	{
    		return Boolean.FALSE;
    	}
    };
    
    /**
     * Exits in two phases. The first is guarded against re-entry. It shows session statistics when
     * they are tracked and wanted, but not during an app exit or a timeout exit. It sends the ILL
     * items report and deletes the add-items report when MILACQ is allowed. It then quits the
     * current mode; on success, each built mode exits, the frame bounds are saved and the panel is
     * hidden. The second phase runs the base class's doExit even when the quit failed. Errors in
     * either phase are logged, not thrown. A re-entrant call returns at once and skips both
     * phases.
     */
    public void doExit(boolean logOffOnly)
    {
    	if (doExitStarted.get().booleanValue())
    	{
    		return;
    	}
    	doExitStarted.set(true);
    	try
    	{
	        loginOptions userOpts = getLoginOptions();
			if (EOFactory.getEOBoolean("cat_stats_tracked", true) && userOpts.getBooleanValue(OptionKey.VIEW_STATS_ON_CLOSE))
			{
				if (!AppContext.IS_EXITING && !isExitingOnTimeout())
				{
					doSessionStatistics();
				}
			}
	    	if (allowed_programs.contains("MILILL"))
	    	{
	    		// send ILL items report if items exist
	    		if (milillacqitems.getInstance().isAvailable(1))
	    		{                             
	    			if (ARTEmailLogin.getInstance().isSet())
	    			{
	    				ARTEmailFileSend();
	    			}
	    		}
	    	}
	    	if (allowed_programs.contains("MILACQ"))
	    	{
	    		milpayprotocol.getInstance().delAddItemsReport();
	    	}
	    	if (doQuitMode())            
	        {
	            Iterator<NavMode> iter = modes.iterator();
	            while(iter.hasNext())
	            {
	            	Object obj = iter.next();
	    			if (obj instanceof NavMode)
	    			{
	    			    NavMode mode = (NavMode) obj;
	   			        if(mode.getPanel() != null)
	   			        {
	   			        	mode.doExit();
	   			        }	   
	    			}
	            }
	            
	            Frame frame = getTopLevelFrame();
	    		if (frame != null)
	    		{
	    		    setSizeAtClose(frame.getBounds());
	    		}
	    		setVisible(false);            
	        }
    	}
    	catch (Throwable t)
    	{
    		logger.error("Caught throwable on exit 1: ", t);
    	}
    	finally
    	{
    		doExitStarted.set(false);
    	}
    	try
    	{
    		super.doExit(logOffOnly);
    	}
    	catch (Throwable t)
    	{
    		logger.error("Caught throwable on exit 2: ", t);
    	}
    }   

    public void prepareForGc()
    {
    }

    /**
     * Returns a new list of the NavMode entries in menu order, without headings.
     */
    public List getAllModes()
    {
        List allModes = new ArrayList();
        Iterator iter = modes.iterator();
		while(iter.hasNext())
		{
			Object obj = iter.next();
			if (obj instanceof NavMode)
			{
				allModes.add(obj);
			}
		}
        return allModes;
    }
    
    /**
     * A startServer event from the login panel runs init again; events from other sources, or with
     * other data, are ignored.
     */
    public void processiiievent(iiievent e)
    {
        if(e.getSource() != null && e.getSource() instanceof SierraLoginPanel)
        {
            String data = (String)e.getData();
            if(data != null && data.equals("startServer")){
            	init();
            }
        }
    }
    
    /**
     * Clear Permissions is enabled while the current user has non-empty initials.
     */
    private void updateClearInitialsAction()
    {
    	iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
    	if (actionMgr != null)
    	{
    		boolean enable = user.getCurrentUser().getInitials().length() != 0;
    		actionMgr.setActionEnabled("ClearPermissions",enable);
    	}
    }
    
    /**
     * Modes with no permission list are entered without a prompt. Otherwise getAuthorization is
     * asked, with this panel, for a user that meets the list. A null result refuses entry, and a
     * different user becomes the current user. Both success paths update the Clear Permissions
     * action.
     */
    public boolean modeCheck(NavMode mode)
    {
        HashSet list = mode.getPermissionsListToEnter();
        if(list == null)
        {
            updateClearInitialsAction();
        	return true;
        }
        
        
        System.out.println("mode = " + mode);
        user oldUser = (user) user.getCurrentUser().clone();
        user newUser = user.getCurrentUser().getAuthorization(list,this);
        if (newUser == null)
            return false;
        if (!newUser.equals(oldUser))
        	user.setCurrentUser(newUser);
        
        updateClearInitialsAction();
        return true;
    }

    /**
     * Quits the current mode when a mode signals its exit; the result is not used.
     */
    public void modeExit(AppMode mode)
    {
        doQuitMode();
    }    

    /**
     * Blank card that draws the watermark image centred in whatever space it has.
     */
    public class BlankPanel extends iiipanel
    {

        Image watermark = null;
        
        public BlankPanel()
    	{
        	watermark = 
        		 SierraImage.getInstance().getImage(0, "sierra_watermark.png");
    	}
        
        public void paintComponent(Graphics g)
        {
        	super.paintComponent(g);
        	if (watermark != null && isVisible())
        	{
        		Graphics2D g2d = (Graphics2D) g;
        		
        		int height = this.getHeight();
        		int width = this.getWidth();
        		int imgHeight = watermark.getHeight(this);
        		int imgWidth = watermark.getWidth(this);

        		// Example: an 800 by 600 panel and a 200 by 100 image put the image's top-left
        		// corner at 300, 250. A larger image gets negative offsets and stays centred, with
        		// its edges cut off.
        		g2d.drawImage(watermark, (width - imgWidth) / 2, (height - imgHeight) / 2, this);
        	}
        }
    }
    
	public static boolean isPassPolicyUsed()
	{
		return m_bUsePassPolicy;
	}

	/**
	 * Orders modes by name with String.compareTo, so the order is case-sensitive and follows
	 * character values. A pair containing anything other than a NavMode returns -1.
	 */
	public class NavModeComparator implements Comparator
    {
		public int compare(Object o1, Object o2)
		{
			if (!(o1 instanceof NavMode) || !(o2 instanceof NavMode))
			{
				return -1;
			}
			return ((NavMode) o1).getName().compareTo(((NavMode) o2).getName());
		}
    }
	
	/**
	 * Draws the three kinds of box entry. NavModes show their translated name, indented 10 pixels
	 * and bold in the web skin. iiiactions such as sub-tasks show their translated Name value,
	 * indented 30 pixels. Strings, the headings and spacers, are always bold and never drawn as
	 * selected. The fonts are three points larger than the label's default.
	 */
	private class ComboBoxRenderer extends JLabel implements ListCellRenderer
	{
		Font normalFont = new Font(getFont().getName(), getFont().getStyle(), getFont().getSize()+3);
		Font boldFont = new Font(getFont().getName(), Font.BOLD, getFont().getSize()+3);
		
        public ComboBoxRenderer()
        {
            computil.applyComponentOrientation(this);
            setOpaque(true);
            setHorizontalAlignment(LEADING);
            setVerticalAlignment(CENTER);
        }
        
        public Component getListCellRendererComponent(
          JList list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) 
        {
            Object obj = value;
            
            if ( (obj != null) && (obj instanceof NavMode) )
            {
            	list.setToolTipText(milmainpanel.m_String.getString(((NavMode) obj).getName()));
            	setText(milmainpanel.m_String.getString(((NavMode) obj).getName()));
            	
                if (AppContext.isWebSkin())
                	setFont(boldFont);
                else
                	setFont(normalFont);
                
                setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            }
            else if ( (obj != null) && (obj instanceof iiiaction) )
            {
            	list.setToolTipText(milmainpanel.m_String.getString(((iiiaction) obj).getValue("Name").toString()));
            	setText(milmainpanel.m_String.getString(((iiiaction) obj).getValue("Name").toString()));
            	setFont(normalFont);
            	setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
            }
            else if ( (obj != null) && (obj instanceof String) )
            {
                list.setToolTipText(milmainpanel.m_String.getString((String)obj));
                setText(milmainpanel.m_String.getString((String)obj));
                // Forcing isSelected off makes headings keep the list's normal colors even when
                // the selection is on them.
                if (isSelected)
                {
                    isSelected = false;
                }
                if (cellHasFocus)
                {
                    cellHasFocus = false;
                }
                setFont(boldFont);	
                setBorder(BorderFactory.createEmptyBorder(1, 10, 0, 0));
            }
            
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            return this;
        }
    }
}
