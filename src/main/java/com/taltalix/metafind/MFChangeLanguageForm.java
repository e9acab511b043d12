package com.taltalix.metafind;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class MFChangeLanguageForm extends ActionForm
{
	// logger for this class
	private static Logger mLog = Logger.getLogger(MFChangeLanguageForm.class.getName());

	private MFChangeLanguageBean mfChangeLanguageBean = new MFChangeLanguageBean();

	/**
	 * Constructs a new MFChangeLanguageForm object.
	 */
	public MFChangeLanguageForm ()
	{
		super();
		// Starts every form with a fresh bean holding the default language.
		reset();
	}

	/**
	 * Gets the language bean of this form.
	 *
	 * @return Returns an MFChangeLanguageBean containing parameters
	 * passed to the form.
	 */
	public MFChangeLanguageBean getMFChangeLanguageBean()
	{
		mLog.debug("getting mfChangeLanguageBean");
		return mfChangeLanguageBean;
	}

	/**
	 * Sets the language bean of this form.
	 *
	 * @param mfChangeLanguageBean value used to update the data bean
	 * with the parameters passed to the form.
	 */
	public void setMFChangeLanguageBean(MFChangeLanguageBean mfChangeLanguageBean)
	{
		mLog.debug("setting mfChangeLanguageBean");
		this.mfChangeLanguageBean = mfChangeLanguageBean;
	}

	/**
	 * Resets the values on the form to their default values.
	 */
	public void reset ()
	{
		// This no-argument overload is not the reset(ActionMapping, HttpServletRequest) hook
		// Struts calls, so it runs only where called explicitly, as in the constructor.
		mfChangeLanguageBean = new MFChangeLanguageBean();
	}

	/***
	 * Gets the version number of this class.
	 *
	 *	@return version number string
	 */
	public static String getVersion()
	{
		return "320.4";
	}

	/**
	 * Data bean holding the language selected by the client.
	 */
	public class MFChangeLanguageBean
	{
		/**
		 * Used until setLanguage is called.
		 */
		private String sLanguage = "eng";

		/**
		 * Set the language to be used by the client.
		 *
		 * @param sLanguage the language code.
		 */
		public void setLanguage(String sLanguage)
		{
			mLog.debug("changing language to " + sLanguage);
			this.sLanguage = sLanguage;
		}

		/**
		 * Get the languages of the user.
		 *
		 * @return the language used for the client.
		 */
		public String getLanguage() { return sLanguage; }
	}
}
