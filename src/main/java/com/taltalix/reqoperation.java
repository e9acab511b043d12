package com.taltalix;

import java.util.Stack;

public interface reqoperation
{
    //
    // Class Members
    ///////////////////////////////////////////////////////////////
	public static final int REQ_ACQUIRE = 0;
	public static final int REQ_RECEIVE = 1;
	public static final int REQ_UPDATE = 2;
	public static final int REQ_CANCEL = 3;
	public static final int REQ_REREQUEST = 4;
	public static final int REQ_CHNG_SUPPLIER = 5;
	public static final int REQ_NOTIFY_SUPPLIER = 6;
	public static final int REQ_ENTER_ACQUIRE = 7;
	public static final int REQ_CHASER = 8;
	public static final int REQ_DETAIL_PRINT = 9;
	public static final int REQ_UPDATE_PATRON_INFO = 10;

    //
    // Methods
    ///////////////////////////////////////////////////////////////
    /**
     * Every operation must implement this method.  The workhorse of
     * each component, if you will.
     */
	public boolean run(milillreq request);

	/**
	 * Every operation must implement this method.  In order to perform
	 * batch operations, the Wizard will have to be reset after every
	 * request has been processed.
	 */
	public void reset();

	/**
	 * The batch runner passes its status dialog here before the first request.
	 */
	public void addBatchDialog(iiidialog dialog);

	/**
	 * Every operation must either use or ignore this setting.
	 * Particularly the Wizard related operations such as acquire and
	 * receive will need to know if a batch process has been selected.
	 *
	 * This method should set the field isBatch.
	 */
	public void isBatch(boolean b);

	/**
	 * Every operation must either use or ignore this method
	 * Particularly the Wizard related operations such as acquire and
	 * receive will need to know if a isBatch process has been selected.
	 */
	public boolean isBatch();

	/**
	 * This is a method that will determine if the operation has been
	 * cancelled.
	 */
	public boolean isCancelled();

	/**
	 * The batch runner always sets this to false before processing.
	 */
	public void useCircScannedPatron(boolean b);

	public boolean useCircScannedPatron();

	/**
	 * Read after each run to fill the status table, so it must hold that run's messages.
	 */
	public Stack status();
}
