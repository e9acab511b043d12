package com.taltalix.bool;

import com.taltalix.EOFactory;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.millennium_ws_client.BeanLoader;

import java.util.concurrent.Future;

public class MatchSaver
{
	private final BoolManager boolManager = BeanLoader.getBoolManager();
	private Future<?> future;
	
	public MatchSaver(Future<?> future)
	{
		this.future = future;
	}
	
	/**
	 * If <code>dp_sierra_2768</code> is on (system property if set, otherwise the
	 * EO web option, which defaults to <code>true</code>) this method will use
	 * <code>resumeAssigningRecordsTo(ReviewFile, BoolStatus)</code>; otherwise it
	 * calls <code>boolManager.assignRecordsTo(rf)</code>.
	 */
	public BoolStatus assignRecordsTo(ReviewFile rf, BoolStatus boolStatus)
	{
		// If this feature is turned on then
		if (isFeatureOn()) {
			return resumeAssigningRecordsTo(rf, boolStatus);
		}
		return boolManager.assignRecordsTo(rf);
	}
	
	/**
	 * A system property, when set, overrides the EO option; Boolean.getBoolean is true only for
	 * "true", ignoring case. Without the property, the default is true.
	 */
	private boolean isFeatureOn()
	{
		final String key = "dp_sierra_2768";
		if (System.getProperty(key) != null) {
			return Boolean.getBoolean(key);
		}
		return EOFactory.getEOBoolean(key, true);
	}
	
	/**
	 * Stores the matches and polls using the future given to the constructor.
	 */
	private BoolStatus resumeAssigningRecordsTo(ReviewFile rf, BoolStatus boolStatus)
	{
		BackgroundSearchRunner runner = new BackgroundSearchRunner(boolManager, future);
		return runner.storeMatchesAndPoll(rf, boolStatus);		
	}
}
