package com.taltalix;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * The ElectronicHoldingsResultSet class is a data structure for
 * organizing the results/errors from an electronic holdings run.
 */
public class ElectronicHoldingsResultSet {
	/**
	 * Keyword-expanded revision string; the trailing marker keeps it out of translation.
	 */
	public static final String VERSION = "$Id: ElectronicHoldingsResultSet.java 1608 2007-06-06 20:54:30Z jdoe $ $Rev$ $Date$"; //$NON-NLS-1$

	public static final int CATALOG_UPDATE = 0;
	public static final int COVERAGE_UPDATE = 1;
	/**
	 * -1 means no update time has been stored yet; clearAll does not reset it.
	 */
	private static long m_lUpdateTime = -1;
	/**
	 * Static, so every result set added from any run accumulates here until clearAll is called.
	 */
	private static List m_vResultSets = new ArrayList();
	private static List m_vResourcesNotUpdated = new ArrayList();
	private static List m_vPartiallyUpdatedResources = new ArrayList();
	private String m_sProvider;
	/**
	 * Static run-wide flag; clearAll puts it back to false.
	 */
	private static boolean m_bInterrupted = false;


	private int m_iOperation;
	private int m_iProviderRowCount;
	private int m_iSuccessCount;
	private int m_iErrorCount;
	Vector m_vMessages;
	
	/**
	 * Constructs a new ElectronicHoldingsResultSet object
	 * 
	 * @param sProvider
	 *            the ESP provider for which results are being recorded
	 * @param operation
	 *            an int indicating the operation for which results are being
	 *            recorded (CATALOG_UPDATE or COVERAGE_UPDATE)
	 * @see #CATALOG_UPDATE
	 * @see #COVERAGE_UPDATE
	 */
	public ElectronicHoldingsResultSet(String sProvider, int operation)
	{
		m_sProvider = sProvider;
		m_iOperation = operation;
		m_vMessages = new Vector();
	}

	public static void setInterrupted(boolean bInterrupted)
	{
		m_bInterrupted = bInterrupted;
	}

	public static boolean getInterrupted()
	{
		return m_bInterrupted;
	}
	
	public static void addResultSet(ElectronicHoldingsResultSet resultSet)
	{
		// A null result set is ignored, so the shared list never holds null.
		if(resultSet==null) return;
		m_vResultSets.add(resultSet);
	}
	
	/**
	 * Returns the stored update time, or -1 if none has been set.
	 * 
	 * @return updateTime - the stored long value, or -1 if it was never set
	 */
	public static long getUpdateTime() 
	{
		return m_lUpdateTime;
	}

	/**
	 * Sets the update time variable for the class
	 * 
	 * @param lUpdateTime the update time to store
	 */
	public static void setUpdateTime(long lUpdateTime)
	{
		m_lUpdateTime = lUpdateTime;
	}
	
	public static void setResourcesNotUpdated(Vector vResources)
	{
		// Stored by reference, with no null check, unlike setPartiallyUpdatedResources; clearAll
		// then clears the caller's list too.
		m_vResourcesNotUpdated = vResources;
	}
	
	public static List getResourcesNotUpdated()
	{
		return m_vResourcesNotUpdated;
	}
	
	public static void setPartiallyUpdatedResources(List vResources)
	{
		// Null keeps the previous list; otherwise the caller's list is kept by reference and
		// clearAll clears it.
		if(vResources==null) return;
		m_vPartiallyUpdatedResources = vResources;
	}
	
	public static List getPartiallyUpdatedResources()
	{
		return m_vPartiallyUpdatedResources;
	}
	
	/**
	 * A utility method used to print the contents of the result set to the
	 * system console.
	 */
	public static void dumpToConsole() {
		for (ListIterator iter = m_vResultSets.listIterator(); iter
				.hasNext();) {
			ElectronicHoldingsResultSet resultSet = (ElectronicHoldingsResultSet) iter
					.next();
			int iOperation = resultSet.getOperation();
			switch (iOperation) {
			case CATALOG_UPDATE:
				System.err.println("CATALOG UPDATE"); //$NON-NLS-1$
				break;
			case COVERAGE_UPDATE:
				System.err.println("COVERAGE UPDATE"); //$NON-NLS-1$
				break;
			default:
				break;
			}
			String sProvider = resultSet.getProvider();
			System.err.println("provider: " + sProvider); //$NON-NLS-1$
			int iAttemptCount = resultSet.getAttemptCount();
			System.err.println("attempt count: " + iAttemptCount); //$NON-NLS-1$
			int iErrorCount = resultSet.getErrorCount();
			System.err.println("error count: " + iErrorCount); //$NON-NLS-1$
			int iSuccessCount = resultSet.getSuccessCount();
			System.err.println("success count: " + iSuccessCount); //$NON-NLS-1$
			// May hold null padding entries from addMessage; these print as "null" so numbering
			// stays row-aligned.
			List vMessages = resultSet.getRowAlignedMessages();
			// A result set with no messages gets no "messages:" header.
			if(vMessages.size()<=0) continue;
			System.err.println("messages: "); //$NON-NLS-1$
			ListIterator iter2 = vMessages.listIterator();
			// Numbering starts at 1, so entry i is the message for row index i-1.
			int i = 1;
			while(iter2.hasNext())
			{
				String sMessage  = (String)iter2.next();
				System.err.println("    "+i+". "+sMessage); //$NON-NLS-1$ //$NON-NLS-2$
				i++;
			}
		}
	}
	
	/**
	 * Indicates whether there are results for catalog updates.
	 * 
	 * @return result - a boolean value <code>true</code> indicating that
	 *         there are results for catalog updates; <code>false</code>
	 *         otherwise.
	 */
	public static boolean containsCatalogResults() {
		// Stops at the first match; an empty list gives false.
		for (ListIterator iter = m_vResultSets.listIterator(); iter
				.hasNext();) {
			ElectronicHoldingsResultSet resultSet = (ElectronicHoldingsResultSet) iter
					.next();
			if (resultSet.getOperation() == CATALOG_UPDATE)
				return true;
		}
		return false;
	}


	/**
	 * Indicates whether there are results for coverage updates.
	 * 
	 * @return result - a boolean value <code>true</code> indicating that
	 *         there are results for coverage updates; <code>false</code>
	 *         otherwise.
	 */
	public static boolean containsCoverageResults() {
		for (ListIterator iter = m_vResultSets.listIterator(); iter
				.hasNext();) {
			ElectronicHoldingsResultSet resultSet = (ElectronicHoldingsResultSet) iter
					.next();
			if (resultSet.getOperation() == COVERAGE_UPDATE)
				return true;
		}
		return false;
	}

	/**
	 * Indicates whether the list of partially updated resources contains anything.
	 * 
	 * @return result - a boolean value <code>true</code> indicating that the list
	 * of partially updated resources is non-empty; <code>false</code>
	 * otherwise.
	 */
	public static boolean containsPartiallyUpdatedResources() {
		if(m_vPartiallyUpdatedResources!=null && m_vPartiallyUpdatedResources.size()>0) 
			return true;
		return false;
	}
	
	/**
	 * Indicates whether the list of resources not updated contains anything.
	 * 
	 * @return result - a boolean value <code>true</code> indicating that the list of
	 * 			resources which were not updated is non-empty;
	 *  <code>false</code> otherwise.
	 */
	public static boolean containsResourcesNotUpdated() {
		if(m_vResourcesNotUpdated!=null && m_vResourcesNotUpdated.size()>0) 
			return true;
		return false;
	}

	/**
	 * Clears the result-set, not-updated and partially-updated lists and resets the status of the process interruption flag.
	 */
	public static void clearAll() {
		// Update time is left unchanged.
		m_vResultSets.clear();
		m_vResourcesNotUpdated.clear();
		m_vPartiallyUpdatedResources.clear();
		m_bInterrupted = false;
	}

	/**
	 * Gets all ESP result-sets for the operation specified
	 * 
	 * @param iOperation
	 *            an int indicating an operation (e.g., CATALOG_UPDATE or
	 *            COVERAGE_UPDATE). These constants are defined above.
	 * @return resultSets - a Vector containing all of the
	 *         ElectronicHoldingsResultSet objects for the operation specified
	 * @see #CATALOG_UPDATE
	 * @see #COVERAGE_UPDATE
	 */
	public static Vector getAllResultSets(int iOperation) {
		Vector vResultSets = new Vector();
		for (ListIterator iter = m_vResultSets.listIterator(); iter
				.hasNext();) {
			ElectronicHoldingsResultSet resultSet = (ElectronicHoldingsResultSet) iter
					.next();
			if (resultSet.getOperation() == iOperation)
				vResultSets.add(resultSet);
		}
		return vResultSets;
	}

	/**
	 * Gets the ESP result-sets for the provider and operation specified
	 * 
	 * @param sProvider
	 *            the provider whose results to return
	 * @param iOperation
	 *            an int indicating an operation (e.g., CATALOG_UPDATE or
	 *            COVERAGE_UPDATE). These constants are defined in the
	 *            ElectronicHoldingsResultSet class (the class in which this file resides).
	 * @return a Vector of the ElectronicHoldingsResultSet objects for the provider and
	 *         operation specified; empty if none exist
	 * @see #CATALOG_UPDATE
	 * @see #COVERAGE_UPDATE
	 */
	public static Vector getResultSets(String sProvider, int iOperation) {
		// sProvider must not be null; ALL short-circuits to every provider for the operation.
		if(sProvider.equals(ElectronicHoldings.ALL)) return getAllResultSets(iOperation);
		Vector vResultSets = new Vector();
		for (ListIterator iter = m_vResultSets.listIterator(); iter
				.hasNext();) {
			ElectronicHoldingsResultSet resultSet = null;
			resultSet = (ElectronicHoldingsResultSet) iter.next();
			
			// Each stored result set needs a non-null provider here; the constructor accepts null,
			// but setProvider never stores one.
			if (resultSet.getProvider().equals(sProvider)
					&& resultSet.getOperation() == iOperation)
				vResultSets.add(resultSet);
		}
		return vResultSets;
	}

	/**
	 * Gets the ESP provider to which the results pertain
	 * 
	 * @return the ESP provider
	 */
	public String getProvider() {
		return m_sProvider;
	}

	/**
	 * Sets the ESP provider to which the results pertain
	 * 
	 * @param sProvider
	 *            the ESP provider
	 */
	public void setProvider(String sProvider) {
		// Null is ignored and keeps the current provider.
		if(sProvider==null) return;
		m_sProvider = sProvider;
	}

	/**
	 * Gets the ESP operation to which the results pertain
	 * 
	 * @return the ESP operation (CATALOG_UPDATE or COVERAGE_UPDATE). These
	 *         constants are defined in the ElectronicHoldingsResultSet class
	 *         (the class in which this file resides)
	 * @see #CATALOG_UPDATE
	 * @see #COVERAGE_UPDATE
	 */
	public int getOperation() {
		return m_iOperation;
	}

	
	/**
	 * Gets the provider row count
	 * 
	 * @return the provider row count
	 */
	public int getProviderRowCount()
	{
		return m_iProviderRowCount;
	}

	/**
	 * Sets the row count variable for the class
	 */
	public void setProviderRowCount(int rowCount)
	{
		m_iProviderRowCount = rowCount;
	}
	
	/**
	 * Gets the count of errors
	 * 
	 * @return an int indicating the number of errors for this run
	 */
	public int getErrorCount() {
		return m_iErrorCount;
	}

	/**
	 * Sets the total number of errors for the process.
	 * 
	 * @param errorCount	the total number of errors encountered
	 */
	public void setErrorCount(int errorCount)
	{
		m_iErrorCount = errorCount;
	}
	/**
	 * Increment the error count
	 */
	public void incrementErrorCount()
	{
		m_iErrorCount++;
	}

	/**
	 * Gets the count of successful operations
	 * 
	 * @return an int indicating the number of successes for this run
	 */
	public int getSuccessCount()
	{
		return m_iSuccessCount;
	}

	/**
	 * Gets the messages
	 * 
	 * @return a Vector containing the messages for this run
	 */
	public List getRowAlignedMessages()
	{
		// Returns the live Vector, including null padding, so changes by the caller affect this
		// result set.
		return m_vMessages;
	}
	
	/**
	 * Gets the non-null messages
	 * 
	 * @return a Vector containing the non-null messages for this run
	 */
	public List getActualMessages()
	{
		// Drops the null padding, so positions no longer match row indexes.
		Vector actual_messages = new Vector();
		for(ListIterator iter = m_vMessages.listIterator();iter.hasNext();)
		{
			String message = (String) iter.next();
			if(message!=null) actual_messages.add(message);
		}
		return actual_messages;
	}
	
	/**
	 * assigns a value to success count
	 * @param successCount
	 */
	public void setSuccessCount(int successCount)
	{
		m_iSuccessCount = successCount;
	}
	
	/**
	 * Increment the success count;
	 */
	public void incrementSuccessCount()
	{
		m_iSuccessCount += 1;
	}
	
	/**
	 * Gets the number of attempts
	 * 
	 * @return an int indicating the number of attempts for this run
	 */
	public int getAttemptCount() {
		// Derived, not stored: 7 successes and 2 errors give 9 attempts; the provider row count
		// plays no part.
		return (m_iSuccessCount + m_iErrorCount);
	}

	/**
	 * Adds the message to the Vector of messages using index to ensure that the index and the
	 * message match rows.
	 * 
	 * @param index
	 *            the row index of the message
	 * @param message
	 *            the String to be added to the messages
	 */
	public void addMessage(int index, String message) {
		// A null message is ignored, so a null entry always means no message for that row.
		if(message==null) return;
		m_vMessages.ensureCapacity(index+1);
		while((index+1)>m_vMessages.size()) m_vMessages.add(null);
		m_vMessages.set(index,message);
	}

	/**
	 * Adds all of the messages in a list to the Vector of messages
	 * 
	 * @param vMessages
	 *            the List of messages to be added to the messages
	 */
	public void addAllMessages(List vMessages) {
		if (vMessages == null)
			return;
		// Appends after existing entries without row alignment; nulls in the list are kept.
		m_vMessages.addAll(vMessages);
	}

}
