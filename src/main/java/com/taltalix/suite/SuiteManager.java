package com.taltalix.suite;

import com.taltalix.suite.application.AppManager;
import com.taltalix.suite.application.Application;
import com.taltalix.suite.behavior.BehaviorManager;
import com.taltalix.suite.category.CategoryManager;
import com.taltalix.suite.message.MessageManager;
import com.taltalix.suite.skin.SkinManager;
import com.taltalix.translation.TranslationManager;

import java.util.List;

/**
 * Repository for Suites.
 */
public interface SuiteManager {

    /**
     * Get the <code>AppManager</code> for this suite.
     *
     * @return the <code>AppManager</code>.
     */
    public AppManager getApplicationManager();

    /**
     * Get the <code>CategoryManager</code> for this suite.
     *
     * @return the <code>CategoryManager</code>.
     */
    public CategoryManager getCategoryManager();

    /**
     * Get the <code>LanguageManager</code> for this suite.
     *
     * @return the <code>LanguageManager</code>.
     */
    public TranslationManager getLanguageManager();

    /**
     * Get the <code>BehaviorManager</code> for this suite.
     *
     * @return the <code>BehaviorManager</code>.
     */
    public BehaviorManager getBehaviorManager();

    /**
     * Get the <code>MessageManager</code> for this suite.
     *
     * @return the <code>MessageManager</code>.
     */
    public MessageManager getMessageManager();

    /**
     * Get the <code>SkinManager</code> for this suite.
     *
     * @return the <code>SkinManager</code>.
     */
    public SkinManager getSkinManager();

    /**
     * Get a <code>Suite</code> by its (unique) code. If a <code>Suite</code> with the
     * specified code does not exist, null may be returned.
     * <p>
     * This method is the same as calling <code>getSuite(code, null)</code>.
     * The special suite (global) may <b>not</b> be found using this method.
     *
     * @param code code of the <code>Suite</code> to be retrieved.
     * @return the <code>Suite</code> or null.
     */
    public Suite getSuite(String code);

    /**
     * Get a <code>Suite</code> by its (unique) code. If a <code>Suite</code> with the
     * specified code does not exist, null may be returned. Limiting the query by
     * specifying an application is optional.
     *
     * @param code code of the <code>Suite</code> to be retrieved.
     * @param application the application to which the suite belongs.
     * @return the <code>Suite</code> or null.
     */
    public Suite getSuite(String code, Application application);

    /**
     * Get a <code>Suite</code> by its (unique) code. If a <code>Suite</code> with the
     * specified code does not exist, null may be returned. Limiting the query by
     * specifying an application is optional.
     *
     * @param code code of the <code>Suite</code> to be retrieved.
     * @param applicationCode the code of the application for which the <code>Suite</code>
     * to be retrieved.
     * @return the <code>Suite</code> or null.
     */
    public Suite getSuite(String code, String applicationCode);

    /**
     * Get a <code>Suite</code> by its (unique) code. If a <code>Suite</code> with the
     * specified code does not exist for the specified application, null may be returned.
     * Note that if an application id of 0 is provided it will exclude the global Suite.
     *
     * @param code code of the <code>Suite</code> to be retrieved.
     * @param applicationId application id of the <code>Suite</code> to be retrieved. Provide 
     * null or an application ID of '0' to exclude the application associated with the 
     * <code>Suite</code>
     * @return the <code>Suite</code> or null if none matches.
     */
    public Suite getSuite(String code, Long applicationId);

    /**
     * Get the system <code>Suite</code>. If it does not exist, null may be returned.
     * <p>
     * The returned suite must NOT be global.
     *
     * @return the <code>Suite</code> or null.
     */
    public Suite getSystemSuite();

    /**
     * Get the system <code>Suite</code> for the {@code code} code. If a <code>Suite</code> with the
     * specified code does not exist, null may be returned.
     * <p>
     * The returned suite must NOT be global.
     *
     * @param code code of the <code>Suite</code> to be retrieved.
     * @return the <code>Suite</code> or null.
     */
    public Suite getSystemSuite(String code);

    /**
     * Get a <code>Suite</code> by its id. If a <code>Suite</code> with the
     * specified id does not exist, null may be returned.
     *
     * @param id the suite id.
     * @return the <code>Suite</code> or null.
     */
    public Suite getSuiteById(Long id);

    /**
     * Get all suites for the specified application. The returned list will contain 
     * <code>Suite</code>s both for global suite (application ID 0) and the one 
     * application's suite. Note that if an application id of 0 is provided the 
     * returned list will ONLY contain global <code>Suite</code>.
     *
     * @param applicationId Application id
     * @return List of <code>Suite</code> objects.
     */
    public List<Suite> getSuitesByAppId(Long applicationId);

    /**
     * Get all suites that are displayable to end users. This returns all suites
     * marked as "displayable" in the database.
     *
     * @return List of <code>Suite</code> objects.
     */
    public List getAllDisplayableSuites();

    /**
     * Get all suites that are displayable to end users for the provided application code. 
     * This returns all suites marked as "displayable" in the database. The returned list 
     * will contain <code>Suite</code>s both for global suite (application ID 0) and the 
     * one application's suite. Note that if an application code of <code>any</code> is 
     * provided the returned list will ONLY contain the global <code>Suite</code>.
     *
     * @param applicationCode An application code
     * @return List of <code>Suite</code> objects.
     */
    public List getAllDisplayableSuites(String applicationCode);

    /**
     * Get the default suite. This is the suite used by anything with a code of
     * <code>Suite.DEFAULT_CODE</code>.
     *
     * @return the <code>Suite</code>.
     */
    public Suite getDefaultSuite();

    /**
     * Get the default suite for an application. This is the suite used by anything
     * with a code of <code>Suite.DEFAULT_CODE</code> and an application code of the
     * specified application.
     *
     * @param applicationCode the code of the application.
     * @return the <code>Suite</code> or null.
     */
    public Suite getDefaultSuite(String applicationCode);

    /**
     * Create a new <code>Suite</code>. Creating a suite is the same as the <code>Suite</code>
     * constructor, but some backends may subclass the <code>Suite</code> implementation.
     *
     * @param code the suite code.
     * @param name the suite name.
     * @return the <code>Suite</code>.
     */
    public Suite createSuite(String code, String name);

    /**
     * Create a new <code>Suite</code>. Creating a suite is the same as the <code>Suite</code>
     * constructor, but some backends may subclass the <code>Suite</code> implementation.
     *
     * @param code the suite code.
     * @param name the suite name.
     * @param applicationCode the application code.
     * @return the <code>Suite</code>.
     */
    public Suite createSuite(String code, String name, String applicationCode);

    /**
     * Persist the <code>Suite</code>. If the suite does not exist, it should
     * be created.
     *
     * @param suite the <code>Suite</code>.
     */
    public void saveSuite(Suite suite);

    /**
     * Delete the <code>Suite</code>.
     *
     * @param suite the <code>Suite</code>.
     */
    public void deleteSuite(Suite suite);

    /**
     * Get the <code>SuiteLookup</code> for a specific suite and application code.
     * By default, if the suite does not exist in the given application scope, then
     * the suite in the global scope will be used. To indicate that the suite applies
     * only to the given application, use <code>getSuiteLookup(suiteCode, applicationCode, applicationCodeAlias)</code>.
     *
     * @param suiteCode the suite code.
     * @param applicationCode the application code.
     * @return the <code>SuiteLookup</code>.
     */
    public SuiteLookup getSuiteLookup(String suiteCode, String applicationCode);

    /**
     * Get the <code>SuiteLookup</code> for a specific suite and application code.
     * By default, if the suite does not exist in the given application scope, then
     * the suite in the global scope will be used. To indicate that the suite applies
     * only to the given application, use <code>getSuiteLookup(suiteCode, applicationCode, applicationCodeAlias)</code>.
     *
     * @param suiteCode the suite code.
     * @param applicationCode the application code.
     * @param applicationCodeAlias the application code alias, same as application code except there is no fallback to "all applications"
     * @return the <code>SuiteLookup</code>.
     */
    public SuiteLookup getSuiteLookup(String suiteCode, String applicationCode, String applicationCodeAlias);

    /**
     * Get the <code>SuiteLookup</code> for a specific suite and application.
     * By default, if the suite does not exist in the given application scope, then
     * the suite in the global scope will be used.
     *
     * @param suiteCode the suite code.
     * @param applicationCode the application code.
     * @param application the application.
     * @return the <code>SuiteLookup</code>.
     */
    public SuiteLookup getSuiteLookup(String suiteCode, String applicationCode, Application application);

    /**
     * Refresh data in the manager. Note this does not
     * refresh the last refresh time.
     *
     * @return true if successful, otherwise false
     */
    public boolean refresh();

    /**
     * Refresh data in the manager. A return value of false indicates
     * a failure.  In the event of failure, the manager is not left
     * in an undefined state, but will retain its state prior to the refresh
     * call.
     *
     * @param updateLastRefreshTime If true, updates the last refresh time with
     * current date and time.
     * @return true if successful, otherwise false
     */
    public boolean refresh( final boolean updateLastRefreshTime );

}
