/*
 * A batch order cancel navigation mode whose panel is created in buildPanel and kept in modePanel;
 * getPanel, doQuit, requestFocus and performSpecialOperation all work on that stored panel, so
 * buildPanel must run before them. No loader is made, and setPanel ignores its argument.
 */
package com.taltalix;

import com.taltalix.circ.batchordercancel.BatchCancelPanel;
import com.taltalix.resources.MessageKey;

import org.apache.log4j.Logger;

public class BatchCancelMode extends milmainpanel.NavModeImpl
{
	private static final Logger logger = Logger.getLogger( BatchCancelMode.class);
	private iiipanel modePanel;

	BatchCancelMode()
	{
		super( OptionKey.BATCH_ORDER_CANCEL_MODE, new MessageKey("Batch Cancel Orders"),
				new MessageKey("Batch Cancel Orders"), new MessageKey("NotUsed"));
		setName( "Batch Cancel Orders");
        setPanelName( "BatchCancelMode_panel");
	}

	@Override
	public iiipanel buildPanel()
	{
		// This is the only place modePanel is set, so a new panel replaces any earlier one on
		// every call.
		modePanel = new BatchCancelPanel();
		return modePanel;
	}

	@Override
	public iiipanel getPanel()
	{
		return modePanel;
	}

	@Override
	public void setPanel( Object panel)
	{
	}

	public String toString()
	{
		// The display text is looked up from the name set in the constructor.
		return milstring.getInstance().getString( getName());
	}

	public boolean doQuit()
	{
		logger.debug( "=== quit BatchCancelMode");
		// Quitting is always allowed once the panel has been told to exit.
		getPanel().exit();
		return true;
	}

	@Override
	public boolean doExit()
	{
		logger.debug( "=== exit BatchCancelMode");
		return true;
	}

	@Override
	public void requestFocus()
	{
		getPanel().requestFocus();
	}

	@Override
	public boolean hasSpecialOperation()
	{
		return true;
	}

	@Override
	public void performSpecialOperation()
	{
		logger.debug( "=== enter mode (visible stage)");
		// The view is initialized at the visible stage; the invisible stage only logs.
		getPanel().initializeView();
	}

	@Override
    public boolean hasPreShowCardOperations() { return true; }

    @Override
    public void doPreShowCardOperations() {
    	logger.debug( "=== enter mode (invisible stage) ");
     }

	@Override
	public void createLoader()
	{
	}

	@Override
	public SwingWorker getLoader()
	{
		// Nothing is loaded in the background here.
		return null;
	}

	@Override
	public boolean isAvailable()
	{
		// Availability is read under the key "batchordercancel", with true passed as the second
		// argument.
		return EOFactory.getEOBoolean("batchordercancel", true);
	}
}
