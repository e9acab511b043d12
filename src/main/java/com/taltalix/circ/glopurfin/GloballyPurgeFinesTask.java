package com.taltalix.circ.glopurfin;

import com.taltalix.EOFactory;
import com.taltalix.TaskRunner;
import com.taltalix.bool.boolmanagerPanel;
import com.taltalix.fine.FineManager;
import com.taltalix.fine.FinePurgeCriteria;
import com.taltalix.fine.FinePurgeSummary;
import com.taltalix.service.TimeoutException;

/**
 * Class that runs and repeats the purgeFines method to ensure that all work
 * is done
 */
public class GloballyPurgeFinesTask extends TaskRunner.SubTask {
	private FineManager fineMgr;

	private FinePurgeCriteria criteria;

	private FinePurgeSummary resultSummary;

	/**
	 * Constructor
	 * 
	 * @param fineMgr
	 *            FineManager to use in purging fine records
	 * @param criteria
	 *            FinePurgeCriteria for fines to be purged
	 */
	public GloballyPurgeFinesTask(FineManager fineMgr,
			FinePurgeCriteria criteria) {
		this.fineMgr = fineMgr;
		this.criteria = criteria;
		// Starts with no error message, so a message is present only after a failure.
		setErrorMessage(null);
	}

	/** Repeatedly purges fines until all work is done */
	public void purgeFines() {
		// batch # starts at 1
		int batchnum = 1;
		FinePurgeSummary purgeresult = null;
		resultSummary = new FinePurgeSummary();
		// when no boolSearch, the purge is done in one go
		if (criteria.getBoolSearch() == null) {
			resultSummary = fineMgr.purgeFines(criteria);
			if (resultSummary == null) {
				setErrorMessage("No result returned");
				setResult(2);
				return;
			}

			setResult(0);
			return;
		}
		// else boolSearch is used, so the purge is done in batches
		boolean bTimeoutOccured = false;
		TimeoutException lastestTOE = null;

		int reviewRecCnt = boolmanagerPanel.getBoolManager().getRecordCount(
				criteria.getBoolSearch());
		// The batch size comes from the gpf_batch_size option, defaulting to 500.
		int gpc_batch_size = EOFactory.getEOInt("gpf_batch_size", 500);
		// Caps how far timeouts may advance the batch number, e.g. 1200 records with a batch size
		// of 500 give 1200/500+1 = 3.
		int maxtry = (reviewRecCnt / gpc_batch_size) + 1;
		System.out.println("\n************* gpc batch size: "
				+ gpc_batch_size + ", reviewRecCnt: " + reviewRecCnt);

		while (true) {
			try {

				do {
					purgeresult = fineMgr.purgeFines(criteria, batchnum,
							gpc_batch_size);
					if (purgeresult == null) {
						setErrorMessage("No result returned");
						setResult(2);
						return;
					}
					// The totals are summed across all completed batches.
					resultSummary.add(purgeresult);
					System.out.println("done batch #" + batchnum);
					System.out.println("purgeresult.getBatches_remaining(): "
							+ purgeresult.getBatches_remaining());
					// The run stops once the server reports no batches remaining.
					if (purgeresult.getBatches_remaining() == 0) {
						break;
					}
					batchnum++;

				} while (true);

			} catch (Exception ex) {
				// any other failure ends the task with an error
				if (!(ex instanceof TimeoutException)) {
					System.out.println("purge failed at batchnum: " + batchnum
							+ ": " + ex);
					setErrorMessage(String.valueOf(ex));
					setResult(2);
					return;
				}
				System.out.println("timeout occurs at batchnum: " + batchnum);
				bTimeoutOccured = true;
				lastestTOE = (TimeoutException) ex;

				// skip to the next batch while batches are left to try
				if (batchnum < maxtry) {
					batchnum++;
					continue;
				}
			}

			// any timeout during the run marks the task as timed out
			if (bTimeoutOccured) {
				// The task is marked as timed out before the throw, and the last timeout is kept
				// as the cause.
				setTaskTimedout("Globaly Purge Charges Timed Out");
				throw new TimeoutException(
						"Globaly Purge Charges Timed Out", lastestTOE);
			}

			setResult(0);
			return;
		}
	}

	/** Returns a FinePurgeSummary with the total work done of all the batches */
	public FinePurgeSummary getResultSummary() {
		return resultSummary;
	}
}
