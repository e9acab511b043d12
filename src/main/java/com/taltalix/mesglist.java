package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.Component;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class mesglist {
	// -----------------------------------------------------------------------
	// CONSTANT DEFINITIONS
	// -----------------------------------------------------------------------
	static final String YESORNO			= "YESORNO";
	static final String YESNOCANCEL		= "YESNOCANCEL";
	static final String WARNING			= "WARNING";
	static final String REMINDER		= "REMINDER";
	static final String PASS			= "PASS";
	static final String OVERRIDE		= "OVERRIDE";
	static final String CHOICE			= "CHOICE";
	static final String LIST			= "LIST";
	static final String YESNOCLLIST		= "YESNOCLLIST";
	static final String MENU			= "MENU";
	static final String DATE			= "DATE";
	static final String DATESHOWDAYSCLOSED = "DATESHOWDAYSCLOSED";
	static final String ICTLIST			= "ICTLIST";
	static final String PRINTDATA		= "PRINTDATA";

	static final String YES				= "YES";
	static final String NO				= "NO";
	static final String OK				= "OK";
	static final String CANCEL			= "CANCEL";


	// -----------------------------------------------------------------------
	// INSTANCE VARIABLES
	// -----------------------------------------------------------------------
	private int		m_nID;			// servlet queue id
	private String	m_sType;		// message type identifier
	private int		m_nFlag;		// override flag
	private String	m_sFlag;		// message flags
	private String	m_sText;		// def of all messages associated with message
	private String	m_sTitle;		// list title

	// -----------------------------------------------------------------------
	// INSTANCE DATA OBJECTS
	// -----------------------------------------------------------------------
	private Vector	m_Messages	= new Vector();		// action request messages
	private Vector	m_Choice = null;
	private boolean m_bContinue = true;
	private String	m_sResponse = "";
	private boolean	m_bEscapePressed = false;
	private boolean m_bOverrode = false;
	private user	m_User = null;					// User who gave override (if any)

    public static milstring  m_String = milstring.getInstance();


	// *****************************************************************
	// FUNCTION DEFINITIONS FOR CLASS: mesglist
	// *****************************************************************

	// -----------------------------------------------------------------------
	// CONSTRUCTOR
	// -----------------------------------------------------------------------
	public mesglist (String s)
	{
		iiitok it = new iiitok(s, "|");

		// -----------------------------------------------------------------------
		// read ID
		// -----------------------------------------------------------------------
		if(!it.hasMoreTokens())
			return;
		m_nID = parseNum(it.nextToken());

		// -----------------------------------------------------------------------
		// read message type
		// -----------------------------------------------------------------------
		if(!it.hasMoreTokens())
			return;
		m_sType = it.nextToken();

		// -----------------------------------------------------------------------
		// read override flag
		// -----------------------------------------------------------------------
		if(!it.hasMoreTokens())
			return;
		m_nFlag = parseNum(it.nextToken());


		// -----------------------------------------------------------------------
		// read message flags
		// -----------------------------------------------------------------------
		if(!it.hasMoreTokens())
			return;
		m_sFlag = it.nextToken();

		// -----------------------------------------------------------------------
		// read title
		// -----------------------------------------------------------------------
		if(!it.hasMoreTokens())
			return;
		m_sTitle = it.nextToken();

		// -----------------------------------------------------------------------
		// read message text
		// -----------------------------------------------------------------------
		if(!it.hasMoreTokens())
			return;
		m_sText = it.nextToken();

		// ---------------------------------------------------------------------------
		// If no Title given -- set it to the Text in case the type requires a Title
		// ---------------------------------------------------------------------------
		if(m_sTitle.length() == 0) {
			m_sTitle = m_sText;
		}

		// ---------------------------------------------------------------------------
		// construct the message vector from the message text
		// ---------------------------------------------------------------------------
		iiitok msgtok = new iiitok(m_sText, "\u0002");
		while(msgtok.hasMoreTokens()) {
			m_Messages.addElement(msgtok.nextToken());
		}


		// -----------------------------------------------------------------------
		// get choice(s)
		// -----------------------------------------------------------------------
		if(m_sType.compareTo(CHOICE) == 0  ||
		   m_sType.compareTo(LIST) == 0    ||
		   m_sType.compareTo(YESNOCLLIST) == 0 ||
		   m_sType.compareTo(MENU) == 0    ||
		   m_sType.compareTo(ICTLIST) == 0   ) {

			m_Choice = new Vector();
			while(it.hasMoreTokens()) {
				m_Choice.addElement(it.nextToken());
			}
		}		

	}


	// -----------------------------------------------------------------------
	// FUNCTION: get id
	// -----------------------------------------------------------------------
	public int getID() { return m_nID; }


	// -----------------------------------------------------------------------
	// FUNCTION: get type
	// -----------------------------------------------------------------------
	public String getType() {
		return m_sType == null ? "" : m_sType;
	}


	// -----------------------------------------------------------------------
	// FUNCTION: get messages
	// -----------------------------------------------------------------------
	public Vector getMessages() { return m_Messages; }


	// -----------------------------------------------------------------------
	// FUNCTION: is flagged persistent
	// -----------------------------------------------------------------------
	public boolean isPersistent() { return m_sFlag.indexOf("p") > -1; }


	// -----------------------------------------------------------------------
	// FUNCTION: was escape pressed?
	// -----------------------------------------------------------------------
    public boolean escapePressed() { return m_bEscapePressed; }


	// -----------------------------------------------------------------------
	// FUNCTION: parse a number (-1 if not a number)
	// -----------------------------------------------------------------------
	private int parseNum(String s)
	{
		int num;

		try { num = Integer.parseInt(s); }
		catch(NumberFormatException n) { num = -1; }

		return num;
	}

	// -----------------------------------------------------------------------
	// FUNCTION: WARNING!!!!
	// -----------------------------------------------------------------------
	private void promptWarning(Component Parent)
	{
		milmsgbox msgbox =
			new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);

		// -----------------------------------------------------------
		// concatenate all the messages together using line breaks
		// -----------------------------------------------------------
		for(int i=0; i<m_Messages.size(); i++)
			msgbox.addMessage((String)m_Messages.elementAt(i));

		msgbox.showDialog(Parent);
		m_sResponse = OK;
		m_bEscapePressed = msgbox.escapePressed();
	}


	// -----------------------------------------------------------------------
	// FUNCTION: REMINDER
	// -----------------------------------------------------------------------
	private void promptReminder(Component Parent)
	{
		milmsgbox msgbox =
			new milmsgbox("Reminder", milmsgbox.WARNING_DIALOG);

		// -----------------------------------------------------------
		// concatenate all the messages together using line breaks
		// -----------------------------------------------------------
		for(int i=0; i<m_Messages.size(); i++)
			msgbox.addMessage((String)m_Messages.elementAt(i));

		msgbox.showDialog(Parent);
		m_sResponse = OK;
		m_bEscapePressed = msgbox.escapePressed();
	}


	// -----------------------------------------------------------------------
	// FUNCTION: prompt user for yes or no
	// -----------------------------------------------------------------------
	private void promptYesOrNo(Component Parent)
	{
		milmsgbox msgbox =
			new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);

		// -----------------------------------------------------------
		// concatenate all the messages together using line breaks
		// -----------------------------------------------------------
		for(int i=0; i<m_Messages.size(); i++)
			msgbox.addMessage((String)m_Messages.elementAt(i));

		// -------------------------------
		// show dialog and get results
		// -------------------------------
		Integer in = (Integer)msgbox.showDialog(Parent);
		int nReturn = in.intValue();

		// -------------------------------
		// handle responses
		// -------------------------------
		if(nReturn == 0)
		{
			m_sResponse = YES;
		}
		else
		{
			m_sResponse = NO;

			if(m_sFlag.indexOf("n") > -1)
				m_bContinue = false;
		}

		m_bEscapePressed = msgbox.escapePressed();
	}


	// -----------------------------------------------------------------------
	// FUNCTION: prompt user for yes or no or cancel
	// -----------------------------------------------------------------------
	private void promptYesOrNoOrCancel(Component Parent)
	{
		milmsgbox msgbox =
			new milmsgbox("Question", milmsgbox.YESNOCL_DIALOG);

		// -----------------------------------------------------------
		// concatenate all the messages together using line breaks
		// -----------------------------------------------------------
		for(int i=0; i<m_Messages.size(); i++)
			msgbox.addMessage((String)m_Messages.elementAt(i));

		// -------------------------------
		// show dialog and get results
		// -------------------------------
		Integer in = (Integer)msgbox.showDialog(Parent);
		m_bEscapePressed = msgbox.escapePressed();
		int nReturn = in.intValue();

		// -------------------------------
		// handle responses
		// -------------------------------
		if(m_bEscapePressed)
		{
			m_sResponse = CANCEL;
		}
		else
		{
			if(nReturn == 0)
			{
				m_sResponse = YES;
			}
			else if(nReturn == -1)
			{
				m_sResponse = NO;

				if(m_sFlag.indexOf("n") > -1)
					m_bContinue = false;
			}
			else
			{
				m_sResponse = CANCEL;
			}
		}
	}


	// -----------------------------------------------------------------------
	// FUNCTION: pass
	// -----------------------------------------------------------------------
	private void promptPass()
	{
		m_sResponse = m_sText;
	}


	// -----------------------------------------------------------------------
	// FUNCTION: prompt the user for authorization
	// -----------------------------------------------------------------------
	private void promptOverride(Component Parent, int focusLocation){
		user theUser=null;
		if(m_bOverrode){
			theUser = m_User;
			m_bContinue = true;
		}
                
		if(theUser==null)
			theUser = user.getCurrentUser();
		                
		theUser.setPromptForcusLoc(focusLocation);
		Vector retryMsgs  = new Vector();
		retryMsgs.add(m_String.getString("Sorry.  You are not authorized to perform this override."));
		theUser = theUser.forceOverride(m_nFlag, m_Messages, retryMsgs, Parent);
		
		if(theUser != null){
			theUser.resetPromptForcusLoc();
			m_sResponse = theUser.getInitials();
			if(m_sResponse == null || m_sResponse.length()==0){
				m_sResponse = "<nobody>";
			}
			m_User = theUser;
			m_bOverrode = true;
		}else{
			// user selected "Cancel"
			m_sResponse = "";
			if(m_sFlag.indexOf("n") > -1)
			   m_bContinue = false;
  		}
	}


	// -----------------------------------------------------------------------
	// FUNCTION: user chooses between two items
	// -----------------------------------------------------------------------
	private void promptChoice(Component Parent)
	{
		milmsgbox msgbox = new milmsgbox("Selection", milmsgbox.PLAIN_DIALOG);

		for(int i=0; i<m_Messages.size(); i++)
			msgbox.addMessage((String)m_Messages.elementAt(i));
			
		msgbox.addOptButton((String)m_Choice.elementAt(0));
		msgbox.addOptButton((String)m_Choice.elementAt(1));

		// -------------------------------
		// show dialog and get results
		// -------------------------------
		Integer in = (Integer)msgbox.showDialog(Parent);
		int nReturn = in.intValue();

		// -------------------------------
		// handle responses
		// -------------------------------
		if(nReturn == 0){
			   m_sResponse = "1";
		}else{
			   m_sResponse = "0";
		}
		m_bEscapePressed = msgbox.escapePressed();
	}


	// -----------------------------------------------------------------------
	// FUNCTION: user makes one selection from a list
	// -----------------------------------------------------------------------
	private void promptList(Component Parent)
	{
		milmsgbox msgbox = new milmsgbox("Selection", milmsgbox.LIST_DIALOG);

		msgbox.setTitle(m_sTitle);

		// -----------------------------------------------------------
		// add all the items to the list first ...
		// -----------------------------------------------------------
		msgbox.addItemsToList(m_Choice, 0);

		// -----------------------------------------------------------
		// then add all the messages to the body
		// -----------------------------------------------------------
		int mesgSize = m_Messages.size();
		for(int i=1; i<mesgSize; i++) {
			msgbox.addMessage((String)m_Messages.elementAt(i));
		}

		// -------------------------------
		// show dialog and get results
		// -------------------------------
		Integer in = (Integer)msgbox.showDialog(Parent);
		int nReturn = in.intValue();

		// -------------------------------
		// handle responses
		// -------------------------------
		if(nReturn == -1) {
			m_sResponse = NO;
		}
		else {
			m_sResponse = "" + nReturn;
		}

		m_bEscapePressed = msgbox.escapePressed();

	}


	// -----------------------------------------------------------------------
	// FUNCTION: yes/no/cancel message with a list of items for
	//                             selective checkout
	// -----------------------------------------------------------------------
	private void promptYesNoClList(Component Parent)
	{
		milmsgbox msgbox = new milmsgbox("Selection", milmsgbox.YESNOCLLIST_DIALOG);

		msgbox.setTitle(m_sTitle);

		// -----------------------------------------------------------
		// add all the items to the list first ...
		// -----------------------------------------------------------
		msgbox.addItemsToList(m_Choice, 0);

		// -----------------------------------------------------------
		// then add all the messages to the body
		// -----------------------------------------------------------
		int mesgSize = m_Messages.size();
		for(int i=1; i<mesgSize; i++) {
			msgbox.addMessage((String)m_Messages.elementAt(i));
		}

		// -------------------------------
		// show dialog and get results
		// -------------------------------
		Integer in = (Integer)msgbox.showDialog(Parent);
		int nReturn = in.intValue();

		// -------------------------------
		// handle responses
		// -------------------------------
		if(nReturn == -1) {
			m_sResponse = NO;

			if(m_sFlag.indexOf("n") > -1)
				m_bContinue = false;
		}
		else if(nReturn == -2) {
			// user canceled
			m_sResponse = CANCEL;
		}
		else {
			m_sResponse = "" + nReturn;
		}

		m_bEscapePressed = msgbox.escapePressed();

	}


	// -----------------------------------------------------------------------
	// FUNCTION: user makes one selection from a list with
	//			 hyperlink and optional OK button
	// -----------------------------------------------------------------------
	private void promptICTList(Component Parent)
	{
		if (m_sTitle==null || m_sTitle.length() == 0)
			m_sTitle = "Selection";

		//strip empty button label
		m_Choice.remove(m_Choice.size()-1);
		illcirctextpanel msgbox = new illcirctextpanel(m_sTitle, m_Choice);

		// -------------------------------
		// show dialog and get results
		// -------------------------------
		Integer in = (Integer)msgbox.showDialog(Parent);
		int nReturn = in.intValue();

		// -------------------------------
		// handle responses
		// -------------------------------
		if(nReturn == -1) {
			// cancelled
			m_sResponse = NO;
		}
		else {
			String buttonLabel = msgbox.getICTOkayText();
			m_sResponse = OK + buttonLabel;
		}

		m_bEscapePressed = msgbox.escapePressed();

	}


	// -----------------------------------------------------------------------
	// FUNCTION: user makes one selection from so many options
	// -----------------------------------------------------------------------
	private void promptMenu(Component Parent)
	{
		milmsgbox msgbox = new milmsgbox("Selection", milmsgbox.MENU_DIALOG);

		msgbox.setTitle(m_sTitle);

		// -----------------------------------------------------------
		// add all the messages
		// -----------------------------------------------------------
		int mesgSize = m_Messages.size();
		for(int i=0; i<mesgSize; i++) {
			msgbox.addMessage((String)m_Messages.elementAt(i));
		}

		// -----------------------------------------------------------
		// add all the menu items
		// -----------------------------------------------------------
		int size = m_Choice.size();
		for(int i=0; i<(size-1); i++)
			msgbox.addMenuItem((String)m_Choice.elementAt(i));

		// -----------------------------------------------------------
		// change label of 1st button
		// -----------------------------------------------------------
		msgbox.changeOptButton((String)m_Choice.elementAt(size-1), 0);

		// -------------------------------
		// show dialog and get results
		// -------------------------------
		Integer in = (Integer)msgbox.showDialog(Parent);
		int nReturn = in.intValue();

		// -------------------------------
		// handle responses
		// -------------------------------
		if(nReturn == -1) {
			m_sResponse = NO;
		}
		else {
			m_sResponse = "" + nReturn;
		}

		m_bEscapePressed = msgbox.escapePressed();

	}


	// -----------------------------------------------------------------------
	// FUNCTION: user selects one date
	// -----------------------------------------------------------------------
	private void promptDate(Component Parent)
	{
		user theUser = user.getCurrentUser();

		// -----------------------------------------------------------
		// get authorization and handle result
		// -----------------------------------------------------------
		user u = theUser.getAuthorization(m_nFlag, m_Messages, Parent);
		if(u != null)
		{
			m_sResponse = "YES";

			if (m_sTitle==null || m_sTitle.length() == 0)
				m_sTitle = "Date";
			mildatedialog msgbox = new mildatedialog(m_sTitle, datefield.getDateFromServer(), null);

			Object value = msgbox.showDialog(Parent);

			// -------------------------------
			// handle responses
			// -------------------------------
			if(value instanceof Calendar)
			{
				m_sResponse = msgbox.calendarToMilDenseTime();
			}
			else
			{
				m_sResponse = "CANCEL";
			}
			m_bEscapePressed = msgbox.escapePressed();
		}
		else
		{
			// -----------------------------------------------------------
			// handle problems
			// -----------------------------------------------------------
			m_sResponse = "NO";
			if(m_sFlag.indexOf("n") > -1)
				m_bContinue = false;;
		}
	}


	// -----------------------------------------------------------------------
	// FUNCTION: user selects one date, after seeing what days the library is closed
	// -----------------------------------------------------------------------
	private void promptDateDaysClosed(Component Parent) {
		user theUser = user.getCurrentUser();

		// -----------------------------------------------------------
		// get authorization and handle result
		// -----------------------------------------------------------
		user u = theUser.getAuthorization(m_nFlag, m_Messages, Parent);
		if(u != null)
			{
			m_sResponse = "YES";
			milproto m = new milproto(1);
			milproto.Request req = new milproto.Request("getcloseddays");

			// Titlefield holds the record number for which we are trying to access the days closed,
			// be it a course, flexible scheduling location, or whatever
			req.put("recnum", m_sTitle);
			Object obj = m.sendGet(req);
			Hashtable daysClosed = (Hashtable)obj;

			m_sTitle = "Date";
			mildatedialog msgbox = new mildatedialog(m_sTitle, datefield.getDateFromServer(), null, daysClosed, false);

			Object value = msgbox.showDialog(Parent);

			// -------------------------------
			// handle responses
			// -------------------------------
			if(value instanceof Calendar) {
				m_sResponse = msgbox.calendarToMilDenseTime();
			}
			else {
				m_sResponse = "CANCEL";
			}
			m_bEscapePressed = msgbox.escapePressed();

		}
		else {
			// -----------------------------------------------------------
			// handle problems
			// -----------------------------------------------------------
			m_sResponse = "NO";
			if(m_sFlag.indexOf("n") > -1)
				m_bContinue = false;;
		}
	}


	// ---------------------------------------------------------------------------------
	// FUNCTION: print a holdshelf slip from the message data
	// ---------------------------------------------------------------------------------
    private void promptPrintData(Component parent) {

		milprinter printer = milprinter.getReceiptPrinter();
		Component savedParent = printer.getParent();
		SlipGenerator.printHoldshelfSlip(this.m_Messages, parent);
		printer.setParent(savedParent);
		m_sResponse = "NO";

    }


	// -----------------------------------------------------------------------
	// FUNCTION: take appropriate action depending on message type
	// -----------------------------------------------------------------------
	public void promptMessage(Component Parent){
        promptMessage(Parent, -1);
    }
	public void promptMessage(Component Parent, int focusLocation)
	{
		System.out.println("Entering promptMessage...");
		System.out.println("m_sType=" + m_sType);
		m_bEscapePressed = false;

		if(m_sType.compareTo(WARNING) == 0)
			promptWarning(Parent);
		else if(m_sType.compareTo(REMINDER) == 0)
			promptReminder(Parent);
		else if(m_sType.compareTo(YESORNO) == 0)
			promptYesOrNo(Parent);
		else if(m_sType.compareTo(YESNOCANCEL) == 0)
			promptYesOrNoOrCancel(Parent);
		else if(m_sType.compareTo(PASS) == 0)
			promptPass();
		else if(m_sType.compareTo(OVERRIDE) == 0)
			promptOverride(Parent, focusLocation);
		else if(m_sType.compareTo(CHOICE) == 0)
			promptChoice(Parent);
		else if(m_sType.compareTo(LIST) == 0)
			promptList(Parent);
		else if(m_sType.compareTo(YESNOCLLIST) == 0)
			promptYesNoClList(Parent);
		else if(m_sType.compareTo(MENU) == 0)
			promptMenu(Parent);
		else if(m_sType.compareTo(DATE) == 0)
			promptDate(Parent);
		else if(m_sType.compareTo(DATESHOWDAYSCLOSED) == 0)
			promptDateDaysClosed(Parent);
		else if(m_sType.compareTo(ICTLIST) == 0)
			promptICTList(Parent);
		else if(m_sType.compareTo(PRINTDATA) == 0)
			promptPrintData(Parent);
	}




	// -----------------------------------------------------------------------
	// FUNCTION: build the response string ("id|response")
	// -----------------------------------------------------------------------
	public String outputMessage()
	{
		String s = "" + m_nID + "|" + m_sResponse;
		return s;
	}


	// -----------------------------------------------------------------------
	// FUNCTION: may processing continue after this message?
	// -----------------------------------------------------------------------
	public boolean canContinue()
	{
		return m_bContinue;
	}


	// -----------------------------------------------------------------------
	// FUNCTION: get string repr
	// -----------------------------------------------------------------------
	public String toString()
	{
		return outputMessage();
	}


    public void prepareForGc() { }


	// -----------------------------------------------------------------------
	// FUNCTION: get message text
	// -----------------------------------------------------------------------
	public String getText() { return m_sText; }

}
