package com.taltalix.suite.application;

import java.util.Hashtable;
import java.util.List;

/**
 * Repository for application.
 */
public interface AppManager {

    /**
     * Get the "current" application, as set by the sys admin.
     * An application may be manually set using the
     * <code>setApplication</code> method.
     *
     * @return the current application.
     */
    public Application getApplication();

    /**
     * Get all applications in the system.
     *
     * @return the list of applications.
     */
    public List<Application> getAllApplications();

    /**
     * Create a new, empty application.
     *
     * @param code the application code.
     * @return the application.
     */
    public Application createApplication(String code);

    /**
     * Get an application by its unique code.
     *
     * @param code the application code.
     * @return the application.
     */
    public Application getApplicationByCode(String code);

    /**
     * Save the application.
     *
     * @param application the application.
     */
    public void saveApplication(Application application);

    /**
     * Delete an application.
     *
     * @param application the application.
     */
    public void deleteApplication(Application application);

    /**
     * Set the current application.
     *
     * @param code the current application code.
     */
    public void setApplication(String code);

    /**
     * Get the full list of navigation sections,
     * link URLs and link text.
     *
     * @return the Hashtable containing the navigational list.
     */
    public Hashtable getNavigationHashtable();

    /**
     * Set the full list of navigation sections,
     * link URLs and link text.
     *
     * @param navigationHashtable the Hashtable containing the navigational list.
     */
    public void setNavigationHashtable(Hashtable navigationHashtable);

}
