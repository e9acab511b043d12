package com.taltalix.md;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.SwingUtilities;

/**
 * Uncaught exception handler which displays the exception to the user (optionally with the details).
 *
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Read and written only inside runOnEventThread tasks, so only the event thread touches it.
	 * While a dialog is open, any further exception is dropped without being shown or printed.
	 */
	private static boolean IS_SHOWING = false;

	public static void install()
	{
		final ClassLoader thisLoader = ExceptionHandler.class.getClassLoader();
		runOnEventThread(new Runnable()
		{
			public void run()
			{
				// Gives the event thread the same context class loader as the one that loaded this
				// class.
				ensureContextClassLoaderSameAs(thisLoader);
			}
		});

		// route uncaught exceptions from any thread to this handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());

		// lets the AWT event dispatch thread pass its exceptions to handle(Throwable).
		System.setProperty("sun.awt.exception.handler", ExceptionHandler.class.getName());
	}

	public void handle(Throwable t)
	{
		// Called through the AWT exception hook, which supplies no thread, so null is passed.
		uncaughtException(null, t);
	}

	public void uncaughtException(Thread thread, final Throwable t)
	{
		runOnEventThread(new Runnable()
		{
			public void run()
			{
				if (IS_SHOWING)
					return;

				IS_SHOWING = true;
				try
				{
					Component focusedComp =
						KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
					new ExceptionPresenter("Exception thrown", t).show(focusedComp);
				}
				catch (Throwable t2)
				{
					System.out.println("Can't present exception: " + t2);
					System.out.println("Original exception: " + t);
					t.printStackTrace(System.out);
				}
				finally
				{
					IS_SHOWING = false;
				}
			}
		});
	}

	private static void ensureContextClassLoaderSameAs(ClassLoader loader)
	{
		// make the current thread's context class loader match the given loader
		if (loader != null && Thread.currentThread().getContextClassLoader() != loader)
			Thread.currentThread().setContextClassLoader(loader);
	}

	private static void runOnEventThread(Runnable r)
	{
		// Already on the event thread, run inline; otherwise queue it, so the dialog is never
		// built off the event thread.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
