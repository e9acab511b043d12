package com.taltalix;

import com.taltalix.myselfcheck.MySelfCheckApp;
import com.taltalix.resources.IconProxy;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Set;

/**
 * A class that represents an action that requires authorization to function.
 * If the current user is not authorized, another user can authorize the
 * action, and becomes the current user for the duration of the action.
 */
public abstract class authorizedaction extends iiiaction {

	///////////////////////////
	//
	// Constructors and Factories
	//
	//////////////////////////

	public authorizedaction() {
		super("", "");
	}
	public authorizedaction(String name, String desc) {
		super(name, desc);
	}
	public authorizedaction(String name, String desc, IconProxy icon)  {
		super(name, desc, icon);
	}
	public authorizedaction(String name, String desc, String accFactory) {
		super(name, desc, accFactory);
	}
	public authorizedaction(String name, String desc, String accFactory,
			IconProxy icon) {
		super (name,desc,accFactory,icon);
	}
	public authorizedaction(String name, String accFactory, String data,
			String rep) {
		super(name, accFactory, data, rep);
	}
	public authorizedaction(String name, String accFactory, String data,
							String rep, IconProxy icon) {
			super(name, accFactory, data, rep, icon);
		}
	public authorizedaction(String name, String accFactory, String data,
							String rep, String icon) {
			super(name, accFactory, data, rep, icon);
		}
	
	////////////////////////////
	//
	// Protected Data Members
	//
	////////////////////////////
	
	///////////////////////////////////////////////////
	// m_SavedUser is the user that was saved when 
	// saveInitials is called so that it can be restored 
	// again when the action is complete.
	///////////////////////////////////////////////////
	protected user m_SavedUser;
	/**
	 * Copy of the authorizing user. restoreInitials compares it with the current user.
	 */
	protected user m_CurrentUser;
	
	///////////////////////////
	//
	// Protected Methods
	//
	//////////////////////////
	
	///////////////////////////////////////////////////
	// abstract getAuthorizedFunctions returns the set 
	// of functions the action requires
	///////////////////////////////////////////////////
	protected abstract Set getAuthorizedFunctions();

	///////////////////////////////////////////////////
	// prologue and epilogue are code to run before 
	// the action and after the action has completed
	///////////////////////////////////////////////////
	protected void prologue() {}
	protected void epilogue() {}
			
	///////////////////////////////////////////////////
	// saveInitials
	/**
	 * saveInitials is used to determine whether the current 
	 * user is authorized to execute a given action.  If there 
	 * are any functions returned and the current user cannot
	 * execute the current function, the user can enter a username
	 * and password.  If this validates, a new user is set to be the
	 * new current user.
	 */
	///////////////////////////////////////////////////
	protected boolean saveInitials() {
		// Starts as authorized so that an action needing no functions counts as authorized; only a
		// failed authorization clears the flag.
		m_bAuthorized = true;
		Set set = getAuthorizedFunctions();
		// No functions required means no dialog and no user switch, so m_SavedUser is never set
		// here and restoreInitials has nothing to restore.
		if (set==null || set.size()==0) return true;
		user current = user.getCurrentUser();
		//////////////////////////////////////////////
		// Get a user that is authorized to execute 
		// the operation. Any failure causes a return 
		// of false.
		//////////////////////////////////////////////
		user userFromDlg = null;
		// Under MySelfCheckApp the authorization dialog is parented to that app's main window;
		// otherwise it is parented to the context's main panel.
		iiiapplet tmp_app = AppContext.getAppContext().getApp();     
        if (tmp_app instanceof MySelfCheckApp)
        {
            Window mainFrame = 
                 ((MySelfCheckApp)tmp_app).
                 getMySelfcheckMainPanel().getMainWindow(); 
            
            userFromDlg = current.getAuthorization(set,mainFrame);
        }
        else 
            userFromDlg = current.getAuthorization(
                                set,AppContext.getAppContext().getMainPanel());	
        if (userFromDlg != null) {
			/////////////////////////////////////////
			// All is well, save the current user 
			// for the duration of the action.
			/////////////////////////////////////////
			m_SavedUser = (user)current.clone();
			m_CurrentUser = (user)userFromDlg.clone();
			// The clones are compared. If the authorizing user equals the current one, no switch
			// is made and m_SavedUser is cleared, so restoreInitials leaves the current user
			// alone.
			if (!m_SavedUser.equals(m_CurrentUser)) {
				// Only do it if the user changed.
				user.setCurrentUser(userFromDlg);
			}
			else {
				m_SavedUser = null;
			}
			return true;
		}
		// Returning false makes actionPerformed skip doAction, epilogue and restoreInitials.
		// prologue has already run.
		m_bAuthorized = false;
		return false;
	} // saveInitials

	///////////////////////////////////////////
	// restoreInitials
	/**
	 * restoreInitials restore the user that
	 * was the current user before the action 
	 * was started.
	 */
	///////////////////////////////////////////
	protected void restoreInitials() {
		// The saved user is restored only when a switch was made and the current user is still the
		// one set for this action. A change made by someone else during the action is kept. Both
		// fields are cleared either way, so the next run starts from null.
		if (m_SavedUser != null && m_CurrentUser != null) {
			// Only do it if the user was changed.
			if (m_CurrentUser.equals(user.getCurrentUser())) {
				user.setCurrentUser(m_SavedUser); 
			}
		}
		m_CurrentUser = null; 
		m_SavedUser = null;   
	} // restoreInitials
	
	// Tells whether the last attempt to run the action was authorized.
	protected boolean m_bAuthorized;
	/**
	 * Reflects the last saveInitials call. It is also true when the action needs no functions.
	 */
	public boolean isAuthorized() {
		return m_bAuthorized;
	}

	
	///////////////////////////
	//
	// Public Methods
	//
	//////////////////////////
	
	///////////////////////////////////////////////////
	// doAction performs the action once authorization
	// has succeeded.
	///////////////////////////////////////////////////
	public abstract void doAction(ActionEvent e);
	
	///////////////////////////////////////////////////
	// actionPerformed calls the abstract doAction  
	// method.
	///////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e) {
		// prologue runs even when authorization fails. epilogue and the user restore run only
		// after doAction returns normally.
		prologue();
		if (saveInitials()) {
			doAction(e);
			epilogue();
			restoreInitials();
		}
	} // actionPerformed


	///////////////////////////////////////////////
	// The following Proxy class supports authorization 
	// for components who need to work with authorized 
	// actions but don't subclass authorizedaction.
	///////////////////////////////////////////////
	public static  abstract class Proxy
	{
		//////////////////////////////////////
		//
		// Runs the given code if authorization
		// succeeds, then restores the previous user.
		//
		//////////////////////////////////////
		public final void doAction(Runnable r, Component parent) {
			// Same order as the outer class: prologue always runs, while the run, epilogue and
			// restore happen only after authorization succeeds.
			prologue();  // allow derived classes
						 // to do something before
			if (saveInitials(parent)) {
				r.run(); // run the caller code
				epilogue(); // allow derived classes
							// to do work after action 
							// succeeded
				restoreInitials();
			}
		}

		////////////////////////////////////////////
		//
		// Overrides must be provided.
		//
		////////////////////////////////////////////
		protected abstract Set getAuthorizedFunctions();
								
		////////////////////////////////////////////
		//
		// Overrides are optional.
		// Default implementation simply returns.
		//
		////////////////////////////////////////////
		protected void prologue() 
		{ 
			return;
		}
		
		// An override can be used to perform 
		// a task after a successful run.
		protected void epilogue() 
		{ 
			return;
		}
		//
		// The remainder of the class keeps track
		// of the current user
		private boolean saveInitials(Component parent) 
		{
			Set set = getAuthorizedFunctions();
			// Unlike the outer saveInitials, this one keeps no authorized flag; the result is only
			// the return value.
			if (set==null || set.isEmpty()) return true;
			user current = user.getCurrentUser();
			user userFromDlg = current.getAuthorization(set,parent);
			if (userFromDlg != null)
			{
			// All is well, save the current user.
				im_savedUser = (user)current.clone();
				im_currentUser = (user)userFromDlg.clone();
				if (!im_savedUser.equals(im_currentUser)) 
				{
					// Only do it if the user changed.
					user.setCurrentUser(userFromDlg);
				}
			else 
			{ 
				//if the user was not changed, 
				// then we won't restore to them
				im_savedUser = null;
			}
			return true;
			}
			else return false;
		}
		// Restore the current user
		private void restoreInitials() 
		{
			// We only restore the user if the current user is (still) 
			// the same as what we set it to be.
			if (im_savedUser != null && im_currentUser != null) 
			{
				// Only do it if the user was changed.
				if (im_currentUser.equals(user.getCurrentUser())) 
				{
					user.setCurrentUser(im_savedUser); 
				}
			}
			im_currentUser = null; 
			im_savedUser = null;
		} // restoreInitials
	/**
	 * These fields are per Proxy instance, so an overlapping run on the same instance overwrites
	 * what the first run saved.
	 */
	private user im_currentUser;
	private user im_savedUser;
	}
}
