package com.taltalix;

import com.taltalix.security.authfunc;

import java.util.HashSet;

import javax.swing.JPanel;

/**
 * This interface defines the tasks to be performed by a navbar mode.
 */
public interface NavMode extends AppMode
{
	public String getName();
	
	/**
	 * In the shown modes, getLoader() returns null until this has been called.
	 */
	public void createLoader();
	
	public SwingWorker getLoader();
	
	/**
	 * In the shown modes, this replaces the held panel each time it is called.
	 */
	public Object buildPanel();
	
	public Object getPanel();
	
	/**
	 * The shown modes cast the argument to their own panel class, so any other type throws
	 * ClassCastException.
	 */
	public void setPanel(Object panel);
	
	public String getPanelName();
	
	public boolean getFrameRequired();
	
	public void setFrame(JPanel frame);
	
	public boolean hasSpecialQuitTest();
	
	public boolean performSpecialQuitTest();
	
	public boolean canQuitByTimeOut();
	
	/**
	 * The shown modes quit their panel only if one exists, and always return true.
	 */
	public boolean doQuit();
	
	public boolean doExit();
	
	public OptionKey getImage();
	
	/**
	 * An additional special operation to be performed by this mode.
	 */
	public boolean hasSpecialOperation();
	/**
	 * Callers are expected to check hasSpecialOperation() first. The same has/perform pairing
	 * applies to the two operations below.
	 */
	public void performSpecialOperation();
	public boolean hasLoginManagerUpdatedOperation();
	public void performLoginManagerUpdatedOperation();
	public boolean hasInitialsChangedOperation();
	public void performInitialsChangedOperation();
	
	/**
	 * A test performed when this mode is initialized.
	 */
	public boolean hasSpecialInitializationTest();
	/**
	 * The shown modes return false whenever the inherited test fails.
	 */
	public boolean performSpecialInitializationTest();
	
	/**
	 * A test performed before the panel is built for this mode.
	 */
	public boolean hasBuildPanelInitializationTest();
	public boolean performBuildPanelInitializationTest();
	
	/**
	 * Returns true if this mode is available in read only mode.
	 */
	public boolean availableInReadOnlyMode();
	
	/**
	 * Returns a string representing this mode.
	 */
	public String toString();
	
	/**
     * Returns true if this mode requires authorization to enter
     */
	public boolean authorizationRequiredToEnter();
    
	/**
	 * Returns the list of permissions that may be used to allow access to this mode
	 */
    public HashSet<authfunc> getPermissionsListToEnter();
    
	/**
	 * Pushes a named property value into the mode.
	 */
	public void updateProperty(String key, Object value);
	
	/**
	 * Clears the data in the mode panel.
	 */
	public void clear();
	
	/**
	 * Requests that the mode panel take focus.
	 */
	public void requestFocus();
	
	/**
	 * Refreshes the contents of the mode panel.
	 */
	public void refresh();
	
	/**
	 * Returns true if this mode has sub modes.
	 */
	public boolean hasSubMode();
	
	/**
	 * Returns true if this mode is a sub mode.
	 */
	public boolean isSubMode();
	
	/**
	 * Returns true if this mode has a special navBar label
	 */
	public boolean hasSpecialNavbarLabel();
	
	public String getSpecialNavbarLabel();
	
	public boolean hasSpecialSubNavbarLabel();
	
	public String getSpecialSubNavbarLabel();
	
	public boolean hasPreShowCardOperations();
	
	public void doPreShowCardOperations();
	
	public boolean isDataNeededAtCentral();
	
	public boolean sendDataNeededToCentral();
}
