package com.taltalix;

import com.taltalix.record.RecordType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Vector;

/**
* This class is used with the checkin@ table to create holdings 
* and bibs en masse.
*
*/
class TextToHold implements recordlistener
{

	/**
	* revision String
	*/
	public static final String VERSION = "$Id: TextToHold.java 161006 2012-01-06 22:14:33Z devuser $ $Rev$ $Date$";
	 
	/**
	 * Debugging ?
	 */
	private final boolean debug = false;
	
	
	/**
	* A constant.
	*/
	public static final int TITLE_ELEMENT = 0;

	/**
	* A constant.
	*/
	public static final int ISSN_ELEMENT = 1;

	/**
	* String constants
	*/
	private static final String HOLDINGS = "HOLDINGS";
	private static final String ALTLOOKUP = "ALTLOOKUP";
	private static final String START_DATE = "StartDate";
	private static final String END_DATE = "EndDate";
	private static final String ROW_NUMBER = "#";
	private static final String MESSAGES = "messages", ERROR_COUNT = "errorcount", SUCCESS_COUNT = "successcount";


	/**
	* default values.
	*/
	private static final int MAX_TEXT_LINE_LEN = 10269;
	private static final int TEXT_TO_HOLD_CHUNK_SIZE = 250;

	/**
	* Localized message strings, filled on first construction.
	*/
	private static String NO_TITLE_OR_ISSN_DEFINED = null;
	private static String INTERRUPTED_BY_USER;
	private static String ERROR_LEADER;
	private static String PROMPT_STRING;
		
	/**
	 * the milstring management class
	 */
	private static milstring m_String = milstring.getInstance();

	/**
	* the eload2bib model class
	*/
	private ELoadToBib m_ELoadToBib = null;
	

	private ILSModel m_ILSModel = new ILSModel();

	/**
	* The parent window to float dialogs against
	*/
	private static iiipanel m_parentWindow = null;
	
	/**
	 * the template_selection_ok variable used to track whether template selection has been cancelled
	 */
	private boolean template_selection_ok = false; 
	
	/**
	* A constructor.
	*
	*/
	public TextToHold(iiipanel m_parentwindow)
	{
		// note the parent window to float dialogs
		m_parentWindow = m_parentwindow;

		// The localized strings are static and loaded once by the first instance. The null check
		// on the first string serves as the flag for all four.
		if(NO_TITLE_OR_ISSN_DEFINED == null)
		{
			NO_TITLE_OR_ISSN_DEFINED = m_String.getString("No Title and ISSN defined");
			INTERRUPTED_BY_USER = m_String.getString("TextToHold.doProcess interrupted by user!");
			ERROR_LEADER = m_String.getString("TextToHold error: ");
			PROMPT_STRING = m_String.getString("Prompt");
		}
		try
		{
			// initialise the eload2bib reader class
			m_ELoadToBib = ELoadToBib.getInstance();
		}
		catch(ELoadToBib.ELoadToBibException e)
		{
			// Construction still succeeds, and m_ELoadToBib stays null.
			System.err.println("Unable to create ELoadToBib");
		}		
	}

	/**
	* check the templates from the eload2bib settings and prompt
	* the user for valid templates and set the variables in ELoadToBib
	* 
	 * @return boolean indicating whether the method can continue (ie. the templates have been accepted)
	 */
	public boolean checkTemplates()
	{
		String sBibTemplate, sHoldingsTemplate;
		boolean prompt;
		
		if(m_ELoadToBib.getCreateBib())
			{
				// prompt records whether the setting starts with the localized "Prompt" string.
				// When it does, validation is skipped and the user is asked without the "not
				// valid" message.
				if((prompt = m_ELoadToBib.getTemplateBib().startsWith(PROMPT_STRING))||
				!template.isValidTemplate(RecordType.BIB, m_ELoadToBib.getTemplateBib()))
				{
					if(!prompt)
						System.out.println("--->>>  Bib template from eload2bib file not valid: "+
							m_ELoadToBib.getTemplateBib());
					sBibTemplate = showTemplateDialog(RecordType.BIB);
					System.out.println("--->>>  Bib template BY USER set to "+sBibTemplate);
				}
					
				else //Bib Template loaded and valid
				{
					sBibTemplate = m_ELoadToBib.getTemplateBib();
					System.out.println("--->>>  Bib template set from eload2bib file to "+sBibTemplate);
				}
			
				// A null selection means the user cancelled. Nothing has been written back to
				// ELoadToBib yet.
				if(sBibTemplate == null)
					return false;
			}
			else //Don't Create Bib
				sBibTemplate = "none";

			if(m_ELoadToBib.getCreateHoldings())
			{
				if((prompt = m_ELoadToBib.getTemplateHoldings().startsWith(PROMPT_STRING))||
				!template.isValidTemplate(RecordType.CHECKIN, m_ELoadToBib.getTemplateHoldings()))
				{
					if(!prompt)
						System.out.println("--->>>  Holdings template from eload2bib file not valid: "+
							m_ELoadToBib.getTemplateHoldings());
					sHoldingsTemplate = showTemplateDialog(RecordType.CHECKIN);
					System.out.println("--->>>  Holdings template set BY USER to "+sHoldingsTemplate);				
				}
				else //Holdings Template loaded and valid
				{
					sHoldingsTemplate = m_ELoadToBib.getTemplateHoldings();
					System.out.println("--->>>  Holdings template set from eload2bib file to "+sHoldingsTemplate);				
				}
				if(sHoldingsTemplate == null)
					return false;
			}
			else //Don't Create Holdings
				sHoldingsTemplate = "none";
				
		//If we got this far set the loaded or selected Templates to the ELoadToBib variables
		m_ELoadToBib.setTemplateBib(sBibTemplate);
		m_ELoadToBib.setTemplateHoldings(sHoldingsTemplate);
			
		return true;
	}
	

	/**
	 * Check to see if we have CASE templates in the eload2bib settings
	 */
	public boolean checkCASETemplates()
	{
		String sCASEBibTemplate = m_ELoadToBib.getCASETemplateBib();
		
		System.out.println("--->>>  CASE Bib template set from eload2bib file to "+sCASEBibTemplate);
		
		// Both CASE templates must be present. The values written back are exactly the ones read.
		if(sCASEBibTemplate == null)
			return false;
	
		String sCASEHoldingsTemplate = m_ELoadToBib.getCASETemplateHoldings();
		System.out.println("--->>>  CASE Holdings template set from eload2bib file to "+sCASEHoldingsTemplate);				
	
		if(sCASEHoldingsTemplate == null)
			return false;
	
		m_ELoadToBib.setCASETemplateBib(sCASEBibTemplate);
		m_ELoadToBib.setCASETemplateHoldings(sCASEHoldingsTemplate);
	
		return true;
	}
	
		
	/**
	 * Returns true if either Bib or Holdings can be created.
	 * 
	 * @return boolean indicating whether Holdings or Bib can be created 
	 */
	public boolean mayCreateRecords()
	{
		return m_ELoadToBib.getCreateHoldings() || m_ELoadToBib.getCreateBib();
	}
	
	/**
	* check if I have the appropriate
	* right to perform this function.
	*
	*/
	private boolean hasTextToHoldAuthorization()
	{
		return user.getCurrentUser().hasAuthorization(491) ;
	}
	
	/**
	 * @return String[] an array translated from the Vector returned by milproto' transaction
	 *		
	 * We ask milser to give us the list of prefixes to be scanned
	 * by the text 2 holdings loader.  On error or no data an array
	 * holding a single empty prefix is returned.
	 */
	private String[] getPrefixArray()
	{
		milproto m = milproto.getPermanentConnection();
		
		milproto.Request req = new milproto.Request("milser_get_text2holdids_file");
		req.putAcctunit();

		Map response = m.sendPost(req);

		String sStatus = (String)response.get("status");

		// An error, a missing status or empty data all give an array with one empty prefix, so
		// callers always get at least one element.
		if((sStatus == null)||(sStatus.equals("error")))
		{
			String[] junk = new String[1];
			junk[0] = new String("");
			return junk;
		}

		Vector v = (Vector)response.get("data");
		if((v == null) || (v.size() < 1))
		{
			String[] junk = new String[1];
			junk[0] = new String("");
			return junk;
		}

		//
		// We have something to process, map vector to array.
		//
		String[] result = new String[v.size()];
		
		for(int i = 0; i < v.size(); i++)	
		{
			// Every element of data must be a String, or the cast fails.
			result[i] = (String)v.elementAt(i);
		}
		
		return result;
	}

	/**
	* Shows a template selection panel
	* @param rectype The RecordType    			
	*/
	public String showTemplateDialog(RecordType rectype)
	{
		String title = "Invalid RecordType";
		if(rectype.equals(RecordType.BIB))
		{
			title = m_String.getString("Select a Bib Template");
		}
		else if(rectype.equals(RecordType.CHECKIN))
		{
			title = m_String.getString("Select a Holdings Template");
		}
		
		// With an empty start code, a record type that has a single template still preselects it.
		final TemplatePanel tp = new TemplatePanel(rectype, "");

		// Listen to me
		tp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The flag is cleared on every event, including "setrecord", so it ends up true
				// only when "finish" was the last event.
				template_selection_ok = false;
				
				if(e.getActionCommand().equals("cancel"))
				{
					// Result 0 means the user confirmed. Any other answer leaves the dialog open.
					if(getCancelConfirmation(tp) == 0)
						tp.quit();
				}
				else if(e.getActionCommand().equals("finish"))
				{
					tp.quit();
					template_selection_ok = true;
				}
			}	
		});

		tp.startPanel();
		// showDialog blocks while the modal dialog is open. If it returns without showing a
		// dialog, the flag stays false and null is returned.
		tp.showDialog(m_parentWindow);
		
		if(template_selection_ok)
			return tp.getTemplate();
		else
			return null;	
		
	}
	
	/**
	* Confirm Cancel
	* @return int 0 = ok, 1 = cancel
	*/
	private int getCancelConfirmation(TemplatePanel tp)
	{
		milmsgbox mb = new milmsgbox("Cancel New Record?", milmsgbox.YESORNO_DIALOG);
		mb.addMessage(m_String.getString("Are you sure you want to cancel using this template?"));
		int result = ((Integer)mb.showDialog(tp)).intValue();
		
		return result;	
	}

	/**
	* Handle record events; none are acted on.
	*/
	public void recordAction(recordevent e)
	{
		// No record events are handled.
		switch(e.getID())
		{
		}
	}

	/**
	* Normalize the columns, dropping the status column.
	*/
	private Vector normalizeColumns(Vector columns)
	{
		// The copy leaves the caller's vector untouched. Only the first STATUS_COLUMN entry is
		// dropped, and its index holds in the copy because the order is the same.
		Vector newColumns = new Vector(columns);
		int i = -1;
		
		i = columns.indexOf(ElectronicHoldings.STATUS_COLUMN);
		if(i >= 0)
			newColumns.remove(i);
		
		return newColumns;
	}
}
