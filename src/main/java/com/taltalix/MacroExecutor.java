/*
 * Replays a keyboard macro as synthetic key events sent to whichever component holds focus.
 * executeMacro either opens the character map or parses the macro into groups of KeyEvents. It
 * then switches WebSkin browser updates to a fast interval and hands a MacroExecutor to the
 * application executor. On that background thread, run dispatches each event on the event dispatch
 * thread and waits for it, pausing between events and between groups. At the end it pushes the
 * focused text field's final value to the browser and restores the saved update interval, so
 * setFastUpdate and restoreUsualUpdate bracket each replay.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.creamtec.ajaxswing.core.NameUtils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Date;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class MacroExecutor implements Runnable 
{
	private static Logger logger = Logger.getLogger(MacroExecutor.class);

	private static final String CHARMAP_ID = "%CHARMAP";

	/*
	 * Delay in milliseconds between macro letters.
	 */
	private static int MACRO_KEYPRESS_PAUSE = 10;

	/**
	 * Extra pause after each group outside WebSkin: 100 ms when os.name starts with "Mac OS",
	 * otherwise 0, which sleep skips.
	 */
	private final long delayForMacOS;
	/**
	 * Browser update interval read from the ClientAgent before fast mode began, or 0 outside
	 * WebSkin; restoreUsualUpdate writes it back.
	 */
	private final int savedBrowserUpdateInterval;
	private final List<MacroParser.KeyEventGroup> keyEventGroups;

	/**
	 * A null macro does nothing. %CHARMAP opens the character map only when it is available;
	 * otherwise it is parsed like any other macro, with the current time and the 10 ms pause.
	 */
	static void executeMacro(String sMacro, Component eventSourceComponent)
	{ 
		if (sMacro != null)
		{
			if (sMacro.equals(CHARMAP_ID) && CharacterMap.isAvailable())
			{
				CharacterMap.showFrame();
			}
			else
			{
				List<MacroParser.KeyEventGroup> keyEventGroups = MacroParser.parseMacro(
						sMacro, eventSourceComponent, (new Date()).getTime(),
						MACRO_KEYPRESS_PAUSE);

				// Read here, before the replay starts, so the final restore gets the original
				// interval rather than the fast one.
				int savedBrowserUpdateInterval = setFastUpdate();
				
				Runnable commandProcessor = new MacroExecutor(keyEventGroups,
						savedBrowserUpdateInterval);

				AppContext.getExecutor().execute(commandProcessor );
			}
		}
	}

	private MacroExecutor(List<MacroParser.KeyEventGroup> keyEventGroups,
			int savedBrowserUpdateInterval) 
	{
		this.keyEventGroups = keyEventGroups;
		this.savedBrowserUpdateInterval = savedBrowserUpdateInterval;
		this.delayForMacOS = ( System.getProperty("os.name").startsWith("Mac OS")!=true)? 0 : 100;
	}

	@Override
	public void run()
	{
		for (MacroParser.KeyEventGroup currentGroup : keyEventGroups)
		{
			// Reset for each group, so a skip flag left by the last event of one group cannot drop
			// the first KEY_TYPED of the next group.
			boolean skipKeyType = false;
			try
			{
				for (KeyEvent currKeyEvent : currentGroup)
				{
					// In WebSkin, after an event that landed on a field flagged by
					// OneKeyEventExecutor, the next KEY_TYPED is dropped once and the flag is
					// cleared.
					if ((currKeyEvent.getID() == KeyEvent.KEY_TYPED)
							&& skipKeyType && AppContext.isWebSkin()) {
						// HACK, skip KeyChar for WebSkin (KeyTyped follows KeyPressed) 
						skipKeyType = false;
					} else {
						FutureTask<Boolean> future = new FutureTask<>(
								new OneKeyEventExecutor(currKeyEvent));

						// Blocks this thread until the event has been dispatched; future.get then
						// yields the skip flag, or throws if call failed, which ends the rest of
						// the group.
						SwingUtilities.invokeAndWait(future);

						skipKeyType = future.get();
					}

					// pause duration between key events
					sleep(AppContext.isWebSkin() ? 5 : 50);
				}

			} catch (Exception e) {
				// A failure ends only the current group; the outer loop goes on with the next one.
				logger.warn("MACRO replay failure at (limited to 24 elements)" +
                    Arrays.stream(Thread.currentThread().getStackTrace())
                    .limit(24)
                    .map(StackTraceElement::toString)
                    .collect(Collectors.joining("\n", "\nat ", "\n")), e);
			}

			// HACK: pause also between macro commands for macOS
			if ( !AppContext.isWebSkin() ) {
				sleep(delayForMacOS);
				// Because invokeAndWait returns only after earlier queued EDT work has run, this
				// empty task lets the group's effects settle before the next group.
				invokeOnEDTAndWait( new WaitForIdle() );
			}
		}

		// update AJAX-widget javascript for usual values for varFields
		invokeOnEDTAndWait(MacroExecutor::finalTextAreaFieldUpdate);

		// update representation of last line in a TextArea function in varField
		sleep(1000);
		// Restoring last keeps the fast interval in force through the final field update and the
		// one-second wait.
		invokeOnEDTAndWait(this::restoreUsualUpdate);
	}

	/**
	 * Runs on the EDT. It returns true when the focus owner's simple class name is
	 * SWPickByKeyField, which tells run to drop the following KEY_TYPED.
	 */
	private static class OneKeyEventExecutor implements Callable<Boolean> 
	{
		final KeyEvent currKeyEvent;

		private OneKeyEventExecutor(KeyEvent keyEvent) 
		{
			currKeyEvent = keyEvent;
		}

		@Override
		public Boolean call() throws Exception 
		{
			KeyboardFocusManager kfm = KeyboardFocusManager
					.getCurrentKeyboardFocusManager();

			boolean skipKeyType = false;

			//  For MARC tag fields, focus traversal keys are enabled
			//  while the event is dispatched in WebSkin mode.
			boolean tabAndHideWorkaround = false;
			
			Component target = kfm.getFocusOwner();
			
			if ( target != null )
			{
				if ( "SWPickByKeyField".equals(target.getClass().getSimpleName()) )
				{
					skipKeyType = true;
				}

				if ( "SWVarFieldMarcTag".equals(target.getClass().getSimpleName()) )
				{
					tabAndHideWorkaround = true;
				}
			}

			// With no focus owner, or one that has no key listener and no input map entries, the
			// event goes to the focused window; if that is null too, nothing is dispatched.
			if ( !isListenerExist(target) )
				target = kfm.getFocusedWindow();

			if ( target == null )
				return skipKeyType;

			// A new event with the target as source, keeping the original id, time, modifiers, key
			// code, char and location.
			KeyEvent evt = copyEventAndSetNewSource(currKeyEvent, target);
			
			if ( AppContext.isWebSkin() ) {
				if ( tabAndHideWorkaround ) // HACK: Allow workaround, see above 
					target.setFocusTraversalKeysEnabled(true);

				kfm.dispatchEvent(evt);
				
				if ( tabAndHideWorkaround )
				{
					target.setFocusTraversalKeysEnabled(false);
				}
				
				if ( target != null )
					target.invalidate();
			}
			else
				kfm.dispatchEvent(evt);
			
			return skipKeyType;
		}

		/**
		 * Counts KeyListeners first. If there are none, it walks a JComponent's focused input map
		 * up its parent chain and stops at the first non-empty map. A null target gives false.
		 */
		private static boolean isListenerExist(Component target)
		{
			int keyListenerCnt = 0;

			if (target != null) {
				EventListener[] listeners = target
						.getListeners(KeyListener.class);

				if (listeners != null)
					keyListenerCnt = listeners.length;

				if ((keyListenerCnt == 0) && (target instanceof JComponent))
				{
					InputMap im = ((JComponent) target).getInputMap();

					while (im != null)
					{
						keyListenerCnt = im.size();
						if (keyListenerCnt > 0)
							break;

						im = im.getParent();
					}
				}
			}

			return (keyListenerCnt > 0);
		}

		private static KeyEvent copyEventAndSetNewSource(KeyEvent currKeyEvent,
				Component target)
		{
			// Only these fields are carried over.
			return new KeyEvent(target, currKeyEvent.getID(),
					currKeyEvent.getWhen(), currKeyEvent.getModifiers(),
					currKeyEvent.getKeyCode(), currKeyEvent.getKeyChar(),
					currKeyEvent.getKeyLocation());
		}
	}
	

	/**
	 * Pushes the final value and caret position of the focused text field
	 * to the browser side when running in WebSkin mode.
	 */
	private static void finalTextAreaFieldUpdate() 
	{
		KeyboardFocusManager kfm = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();

		Component target = kfm.getFocusOwner(); 
		target.requestFocus();

		if (  AppContext.isWebSkin() )
		{
			if ( target instanceof JTextComponent )
			{
				// Caret position and text are read before any script runs, so the browser gets the
				// Swing side's final state.
				int pos = ((JTextComponent)target).getCaret().getDot();
				String text = ((JTextComponent)target).getText();
				
				// escape the value so it stays inside the JS string literal
				String jsText = text.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\n", "\\n").replace("\r", "\\r");
				
				String componentId = NameUtils.getComponentName(target);
				// For example, the text it's is sent as it\'s, so the quote cannot end the JS
				// literal early.
				AppContext.jsExec("onInputSetValue('" + componentId + "', '" + jsText + "')");
				
				String inputId = NameUtils.getComponentInputName(target);
				String jsCmdBlur = "$('#"+inputId+"').get(0).blur();";
				
				// used for TextArea
				String jsDispatchInput = "$('#"+inputId+"').get(0).dispatchEvent(new Event('input', { bubbles: true, cancelable: true,}));";
				
				String jsSetSelection = "$('#"+inputId+"').focus().get(0).setSelectionRange("+pos+","+pos+");";
				
				// The field is blurred first, then gets an input event, then is refocused with the
				// selection collapsed at the caret; a pos of 5 puts the cursor after the fifth
				// character.
				AppContext.jsExec(jsCmdBlur);
				AppContext.jsExec(jsDispatchInput);
				AppContext.jsExec(jsSetSelection);
			}
		} 
	}

	/**
	 * An empty task, used only for invokeAndWait's wait-for-queue effect.
	 */
	private static class WaitForIdle implements Runnable 
	{
		@Override
		public void run() { /* NOP */ }
	}
	
	private void restoreUsualUpdate()
	{
		restoreUsualUpdate(savedBrowserUpdateInterval);
	}
	
	/**
	 * Returns AppContext to its normal interval first. The ClientAgent step is skipped while
	 * AjaxSwing is not yet running.
	 */
	private static void  restoreUsualUpdate(int savedInterval)
	{
		if (AppContext.isWebSkin())
		{
			AppContext.restoreUpdateInterval();
			AppContext.changeUpdateInterval(false); // not fast
					
            if (AppContext.isWebSkin())
            if (AjaxSwingManager.isAjaxSwingRunning()) { // no Ajax if no browser instance is set yet during startup			
				final ClientAgent agent = ClientAgent.getCurrentInstance();
				agent.setUpdateBrowserInterval(savedInterval);
            }
		}
	}
	
	/**
	 * Failures are logged as warnings and not rethrown, so the remaining finishing steps still
	 * run.
	 */
	private void invokeOnEDTAndWait(Runnable runnable)
	{
		try 
		{
			SwingUtilities.invokeAndWait(runnable);
		} 
		catch (Exception e)
		{
			logger.warn("Exception while processing macros commands", e);
		}
	}
	
	/**
	 * In WebSkin only, it shortens the AppContext interval with 2, enables fast update, records
	 * the agent's current interval and sets it to 1. It returns 0 otherwise.
	 */
	private static int setFastUpdate()
	{
		int updateBrowserInterval = 0;

		if (AppContext.isWebSkin())
		{
			AppContext.shortenUpdateInterval(2);
			AppContext.changeUpdateInterval(true); // fast
			
			final ClientAgent agent = ClientAgent.getCurrentInstance();
					
			updateBrowserInterval = agent.getUpdateBrowserInterval();
					
			agent.setUpdateBrowserInterval(1); // fast
		}
		
		return updateBrowserInterval;
	}
	
	/**
	 * Values of zero or less return at once; an interrupt ends the pause early and is swallowed.
	 */
	private static void sleep(long millis)
	{
		if (millis > 0)
		{
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) { /* NOP */ }
		}
	}
}
