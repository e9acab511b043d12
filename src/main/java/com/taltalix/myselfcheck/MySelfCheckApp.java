package com.taltalix.myselfcheck;

import com.taltalix.iiiapplet;
import com.taltalix.loginOptions;
import com.taltalix.lookandfeelsupport;
import com.taltalix.milmainpanel;
import com.taltalix.optionscache;

import javax.swing.UIManager;

public class MySelfCheckApp extends iiiapplet {
	private MainPanel mainPanel;


	/** No milmainpanel is used; the main panel is created in start(). */
	protected milmainpanel createMainPanel() {
      // Returns null because MainPanel is created in start() instead.
      return null;
	}

	/** Returns the name of the program. */
	protected String getProgramName() {
		return "myselfcheck";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getOptionSubkey() {
		return "MySelfCheck";
	}

	public void init() {
		super.init();
	}

	/**
	 * Creates the main panel and starts the program.
	 */
   @Override
	public void start() {
      // Created before super.start(), so the panel exists when the applet starts.
      mainPanel = new MainPanel();
      super.start();
	}

	/**
	 * Asks the user to confirm exiting, then stops the applet.
	 */
   @Override
	public void stop() {
		mainPanel.doExit();
		super.stop();
	}

   @Override
   public void setVisible(final boolean b) {
		super.setVisible(b);
		// Guards calls made before start() has created the panel.
		if ( mainPanel != null )
			mainPanel.setVisible(b);
	}




   public MainPanel getMySelfcheckMainPanel() {
      return mainPanel;
   }

	/**
	 * Sets the look and feel for the panel from the login options.
	 */
   @Override
	protected void setLookAndFeel() {
		// Make our class loader the context class loader
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		final loginOptions options = optionscache.getInstance();
		final lookandfeelsupport lafsup = lookandfeelsupport.getInstance();
		lafsup.setLookAndFeelByOptions(options, false);

      // Let the UIManager use our class loader
      UIManager.put("ClassLoader", getClass().getClassLoader());
	}
}
