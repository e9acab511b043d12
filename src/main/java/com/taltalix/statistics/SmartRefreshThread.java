package com.taltalix.statistics;

/**
 * Periodically refreshes the status of the result files shown in the model
 * while the refresh thread is active.
 */
class SmartRefreshThread extends Thread 
{
	int iSleepyTime;
	private final ChooseResultsFileModel model;

    SmartRefreshThread(ChooseResultsFileModel model)
    {
        this.model=model;
    }

	public void run()
	{	
		// Polls every 100 ms after a pass that reloaded rows and every 1000 ms otherwise. It exits
		// when the static reference is cleared or refresh is disabled.
		while(ChooseResultsFileModel.m_RefreshThread != null && ChooseResultsFileModel.m_bEnableSmartRefresh)			
		{
			if(model.smartRefreshResultFiles() == 0)
				iSleepyTime=1000;
			else
				iSleepyTime=100;
			
			try {Thread.sleep( iSleepyTime );} catch(InterruptedException e) {} 
		}
	}
}
