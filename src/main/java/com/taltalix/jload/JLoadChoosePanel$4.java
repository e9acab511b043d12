/*
 * Runs a PC download off the calling thread and, once the download has finished, has the panel
 * delete the file if the download was cancelled.
 */
package com.taltalix.jload;

import com.taltalix.transferfiles.PCDownload;

  class JLoadChoosePanel$4 extends Thread
  {

		private final PCDownload download;
		private final JLoadChoosePanel.PCDownloadAction pcDownloadAction;
		
		JLoadChoosePanel$4(JLoadChoosePanel.PCDownloadAction pcDownloadAction, String name, PCDownload download) {
    	super(name);
    	this.pcDownloadAction = pcDownloadAction;
      this.download = download;
    }

    public void run()
    {
      if (!download.download())
        return;
      
      Thread dthread = download.getDownloadThread();
      
      // Polls every 300 ms and leaves the loop only once the download reports underway and its
      // thread has ended; an interrupt just starts the next wait.
      while (!download.underway() || dthread.isAlive())
      {
        try
        {
          Thread.sleep(300L);
        } catch (InterruptedException ie)
        {
        }
      }
      
      pcDownloadAction.jloadChoosePanel.deleteFileIfCancelled(download);
    }
  }
