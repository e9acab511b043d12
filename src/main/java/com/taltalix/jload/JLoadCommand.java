package com.taltalix.jload;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.sierraweb.ui.SWMonoTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * This class provides an in-memory representation of a Data Exchange Command.  This class stores
 * the values for the command.
 */
public class JLoadCommand {

    public final static milstring m_String = milstring.getInstance();

    /**
     * This uniquely identifies the function name taken from the <tt>name</tt> attribute
     */
    private String name;
    
    /**
     * This field stores the actual data exchange command including all
     * x-values.
     */
    private String command;

    /**
     * Stores the directory passed in the JLoad XML string.  This may be that
     * directory used to run the command on the server.
     */
    private String directory = "";

    /**
     * True if this command may be show in a toolbar, false otherwise.  This
     * JLoadCommand objects are initially created from a parse of the Data
     * Exchange XML, toolbar is read from Data Exchange.  However, the GUI application
     * is responsible for determining if a specific command should
     * be shown or hidden.
     */
    private boolean toolbar = true;

    /**
     * True if this command should place optional xvalues at the end,
     * false otherwise.
     */
    private boolean placeOptionalAtEnd = false;

    /**
     * Stores the signal sent to kill the command.  usually "SIGKILL"
     * Set from Data Exchange xml.
     */
    private String killSignal = "SIGKILL";

    /**
     * The to the JLoadFile associated with this command.
     */
    private JLoadFile jloadFile; // set in the constructor

    /**
     * Contains the string associated with <tt>&lt;Description&gt;</tt> element
     * in Data Exchange.  This may contain multiple languages.
     */
    private JLoadFile.Lang description;

    /**
     * Contains the string associated with <tt>&lt;BriefName&gt;</tt> element
     * in Data Exchange.  This may contain multiple languages.
     */
    private JLoadFile.Lang briefName;

    /**
     * Contains the string associated with <tt>&lt;ConfirmBeforeExecuting&gt;</tt> element
     * in Data Exchange.  This may contain multiple languages.
     */
    private JLoadFile.Lang confirmBefore;

    /**
     * Stores an ArrayList of {@link JLoadXValue}s.
     */
    private ArrayList xvalues;

    /**
     * Broad command types.  This value is the part of the {@link #name} before the first '.'.
     */
    private String type;

    /**
     * A list of all the listeners.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * pid of the executed command
     */
    private String pid;

    /**
     * The name/id of the log file for the executed command
     */
    private String outputFilename;

    /**
     * Stores the last known status of the command.
     */
    private volatile int status;

    /**
     * Stores the last known return status of the command once the command is completed.
     */
    private volatile int returnStatus;

    /**
     * Current position in the log file.
     */
    private volatile long logOffset;

    /**
     * For some commands, the command model is more advanced and searches the
     * log for important messages or the command itself is broken into parts
     * that are executed individually.  This member stores this extra information.
     */
    private CommandModel commandModel;

    /**
     * Stores the contents of a <tt>prep.batchintab</tt>.
     */
    private Vector batchInTab;

    /**
     * Number of milliseconds between polls to the server for status
     * information.
     */
    private final int POLL_PERIOD = 500;

    // Commands statuses
    /**
     * Command is currently running
     */
    public final static int COMMAND_RUNNING = 1;

    /**
     * Command is transitioning to being cancelled and is not guaranteed to be done.
     */
    public final static int COMMAND_CANCELLING = 2;
    /**
     * The command is completed, this does not indicate that the command was successful.
     */
    public final static int COMMAND_COMPLETED = 3;

    //Command Types
    public static final String CREATE_TYPE = "create";
    public static final String EDIT_TYPE = "edit";
    public static final String EXEC_TYPE = "exec";
    public static final String GET_TYPE = "get";
    public static final String LOAD_TYPE = "load";
    public static final String PREP_TYPE = "prep";
    public static final String PUT_TYPE = "put";
    public static final String SPLIT_TYPE = "split";
    public static final String VIEW_TYPE = "view";

    /**
     * Typically called by the {@link JLoadManager}, calling this function will
     * perform an xml fetch.
     *
     * @param commandName  the name of the Data Exchange function
     * @param directory    the default JLoadFile directory
     * @throws com.taltalix.jload.JLoadFile.JLoadParseException - if errr is encountered
     */
    public static JLoadCommand getJLoadCommand(String commandName, JLoadFile jloadFile,
                                               String directory) throws JLoadFile.JLoadParseException {

	JLoadCommand c;
	// The command model is attached only after construction, because the models read the name and
	// xvalues, which exist only once the XML has been parsed.
	c = new JLoadCommand(commandName, jloadFile, directory);
	c.populateCommandModel();
	return c;

    }

    /**
     * This method may be used to create a new JLoadCommand by parsing
     * the xml provided.
     *
     * @param element   an {@link Element} of the function
     * @param directory the default JLoadFile directory
     */
    public static JLoadCommand getJLoadCommand(Element element,
                                               JLoadFile jloadFile,
                                               String directory) {

	JLoadCommand c = new JLoadCommand(element, jloadFile, directory);
	c.populateCommandModel();
	return c;

    }

    /**
     * Creates a new JLoadCommand by retrieving the xml of the named
     * function from the server.
     *
     * @param commandName the name of the Data Exchange function
     * @param directory   the default JLoadFile directory
     */
    private JLoadCommand(String commandName, JLoadFile jloadFile,
                         String directory) throws JLoadFile.JLoadParseException {

	this.jloadFile = jloadFile;
	// directory must be non-null. It always ends with '/' afterwards, so paths such as directory +
	// "config/batchintab" join correctly.
	this.directory = directory;
	// The path should end in a '/' for now
	if (!directory.endsWith("/")) {
	    this.directory = directory + "/";
	}
	Map map = milstdprotocol.retrieveJLoadFunction(commandName);
	Vector file = (Vector) map.get("xmlfile");
	Object error = map.get("XMLParsingError");
	// A parse error reported by the server wins even if a file was also returned. A Vector of
	// errors is listed one per line after the command name.
	if ((error != null) || (file == null)) {
	    StringBuffer sb = new
		StringBuffer(m_String.getString("Error Retrieving Data Exchange Command"));
	    sb.append(" ");
	    sb.append(commandName);
	    sb.append("\n");
	    if (error != null) {
		if (error instanceof Vector) {
		    Vector ve = (Vector) error;
		    for (int i = 0; i < ve.size(); i++) {
			sb.append(ve.get(i));
			sb.append("\n");
		    }
		} else {
		    sb.append(error);
		}
	    }
	    throw new JLoadFile.JLoadParseException(sb.toString());
	}

	// Parsed with subValue false, while the Element constructor passes true. The flag is handed on
	// to every JLoadXValue.
	initXML(file, false);

    }

    /**
     * Once all values have been populated, calling this method
     * "fills in" the model-specific values.
     */
    private void populateCommandModel() {

	// Matching is on the exact function name; every other name gets the generic indeterminate
	// model.
	if (name.equals("load.marc2inn")) {
	    commandModel = new LoadCommandModel(this);
	} else if (name.equals("load.media2bib")) {
	    commandModel = new LoadMedia2BibCommandModel(this);
	} else if (name.equals("util.marcview.search")) {
	    commandModel = new SearchCommandModel(this);
	} else if (name.equals("util.marcview.count")) {
	    commandModel = new CountCommandModel(this);
	} else {
	    commandModel = new GeneralCommandModel();
	}

    }

    protected CommandModel getCommandModel() {

	return commandModel;

    }

    /**
     * This method may be used to create a new JLoadCommand by parsing
     * the xml provided.
     *
     * @param element   an {@link Element} of the function
     * @param directory the default JLoadFile directory
     */
    private JLoadCommand(Element element, JLoadFile jloadFile, String directory) {

	this.jloadFile = jloadFile;
	// Sets the directory before initElement, because initElement may call downloadFile, which
	// builds its path from getDirectory.
	this.directory = directory;
	// The path should end in a '/' for now
	if (!directory.endsWith("/")) {
	    this.directory = directory + "/";
	}

	initElement(element, true);

    }

    /**
     * Returns the last status of the command.  The possible statuses are:
     * - {@link #COMMAND_RUNNING}
     * - {@link #COMMAND_COMPLETED}
     * - {@link #COMMAND_CANCELLING}
     * Currently the implementation does not check the status with the server.
     *
     * @return the status
     */
    public int getStatus() {

	return status;

    }

    /**
     * Refreshes the files of the associated JLoadFile.
     */
    public void refreshFiles() {

	if (jloadFile != null) { jloadFile.refreshFiles(); }

    }

    /*
     * Initializes this class from a JLoadFunction element.
     */
    private void initElement(Element element, boolean subValue) {

	Attribute attr = element.getAttribute("Name");
	if (attr != null) { name = attr.getValue(); }

	attr = element.getAttribute("Command");
	if (name == null) {
	    type = "unknown";
	} else {
	    // type is the text before the first '.', so "load.marc2inn" gives "load". A name without a
	    // '.' makes substring throw.
	    int i = name.indexOf(".");
	    type = name.substring(0, i);
	}
	if (attr != null) { command = attr.getValue(); }

	// Toolbar defaults to true unless the attribute is exactly "false". PlaceOptionalAtEnd is the
	// reverse: false unless exactly "true".
	attr = element.getAttribute("Toolbar");
	if ((attr != null) && (attr.getValue().equals("false"))) {
	    toolbar = false;
	} else {
	    toolbar = true;
	}

	attr = element.getAttribute("PlaceOptionalAtEnd");
	if ((attr != null) && (attr.getValue().equals("true"))) {
	    placeOptionalAtEnd = true;
	} else {
	    placeOptionalAtEnd = false;
	}

	// An absent or empty KillSignal keeps the current value, "SIGKILL" for a new object.
	attr = element.getAttribute("KillSignal");
	if ((attr != null) && (!attr.getValue().equals(""))) {
	    killSignal = attr.getValue();
	}

	// JDOM's getChildren returns an empty list, not null, when nothing matches, so all three Lang
	// fields are always set. getElement and toString rely on them being non-null.
	List bn = element.getChildren("BriefName");
	if (bn != null) { briefName = new JLoadFile.Lang(bn, "BriefName"); }

	bn = element.getChildren("Description");
	if (bn != null) { description = new JLoadFile.Lang(bn, "Description"); }

	bn = element.getChildren("ConfirmBeforeExecuting");
	if (bn != null) {
	    confirmBefore = new JLoadFile.Lang(bn, "ConfirmBeforeExecuting");
	}

	// If this is a batchintab, download the file
	if (name.contains("prep.batchintab")) { downloadFile(); }

	// Initialize the xvalues
	List functions = element.getChildren("XValue");
	// The xvalue list is rebuilt on every parse, so prePopulate replaces the existing JLoadXValue
	// objects rather than updating them.
	Iterator iter = functions.iterator();
	xvalues = new ArrayList();
	while (iter.hasNext()) {
	    xvalues.add(new JLoadXValue((Element) iter.next(), this,
					subValue));
	}

    }

    /*
     * XML: Initializes this class from an XML string.
     */
    private void initXML(Vector file, boolean subValue) throws JLoadFile.JLoadParseException {

	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < file.size(); i++) {
	    sb.append((String) file.get(i));
	    sb.append("\n");
	}

	BufferedReader reader =
	    new BufferedReader(new StringReader(sb.toString()));
	// External entities in the XML are not resolved, so parsing the server's XML cannot pull in
	// outside files or URLs.
	SAXBuilder builder = new SAXBuilder();
	// Do not resolve external entities
	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	Document xmlDocument = null;
	try {
	    xmlDocument = builder.build(reader);
	} catch (JDOMException e) {
	    System.out.println("Unable to parse xml\n" + e.getMessage());
	    throw new JLoadFile.JLoadParseException("Unable to parse xml\n" + e.getMessage(), e);
	} catch (IOException e) {
	    System.out.println("Unable to parse xml\n" + e.getMessage());
	    throw new JLoadFile.JLoadParseException("Unable to parse xml\n" + e.getMessage(), e);
	}
	// A parse failure is printed and thrown, so xmlDocument is set at this point.
	Element element = xmlDocument.getRootElement();
	initElement(element, subValue);

    }

    /**
     * Fires a {@link JLoadXValue.XValueChangedEvent event} denoting the change
     * of the given xval.
     *
     * @param e the event
     */
    public void fireXValueChanged(JLoadXValue.XValueChangedEvent e) {

	// Guaranteed to return a non-null array
	EventListener[] listeners = listenerList.getListeners(JLoadXValue.XValueListener.class);
	// Process the listeners last to first, notifying
	// those that are interested in this event
	for (int i = listeners.length-1; i>=0; i--) {
	    ((JLoadXValue.XValueListener)listeners[i]).XValueChanged(e);
	}

    }

    /**
     * Adds the provided {@link JLoadXValue.XValueListener xvalue listener}.
     *
     * @param l the listener
     */
    public void addXValueListener(JLoadXValue.XValueListener l) {

	listenerList.add(JLoadXValue.XValueListener.class, l);

    }

    /**
     * Removes the provided {@link JLoadXValue.XValueListener xvalue listener}.
     *
     * @param l the listener
     */
    public void removeXValueListener(JLoadXValue.XValueListener l) {

	listenerList.remove(JLoadXValue.XValueListener.class, l);

    }

    /**
     * <p>Executes the command.</p>
     * <p>This function is synchronized so that only one command will execute
     * at a time.</p>
     *
     * @return whether the command completed with a zero return status
     */
    public synchronized boolean executeBlocked() throws InvalidCommandException {

	// Pull xvalues from ui and convert to xml
	updateXValuesFromUI();
	// Unlike execute, this leaves status, pid and the log offset untouched, applies no batchintab
	// blank-value substitution and starts no polling thread.
	Document doc = new Document(getElement(true));
	XMLOutputter outputter = new XMLOutputter();
	String oput = outputter.outputString(doc);

	Map map = JLoadManager.getJLoadManager().executeJLoadFunction(oput, true);
	String s = (String)map.get("return_status");
	// The reply must carry a numeric "return_status"; a missing or non-numeric value throws
	// NumberFormatException. Only 0 counts as success.
	int r = Integer.parseInt(s);
	if (r != 0) return false;
	return true;

    }

    /**
     * <p>Executes the command.</p>
     * <p>This function is synchronized so that only one command will execute
     * at a time.</p>
     * @return whether the command was available and ready to run
     */
    public synchronized boolean execute() throws InvalidCommandException {
        
        // In the web skin, the page update interval is shortened before sending so progress
        // reaches the browser quickly; the polling thread restores it when the command ends.
        if (AppContext.isWebSkin()) {
            AppContext.shortenUpdateInterval(2);
            AppContext.updatePage();
            AppContext.changeUpdateInterval(true);

            if (AjaxSwingManager.isAjaxSwingRunning()) {
                ClientAgent agent = ClientAgent.getCurrentInstance();
                agent.setUpdateBrowserInterval(1);
            }
        }

	// Clears the status left by an earlier run. Until the server reply is processed, getStatus
	// returns 0, which is none of the COMMAND_ constants, so a dialog window can close during that
	// gap.
	status = 0; // set unknown

	// Pull xvalues from ui and convert to xml
	updateXValuesFromUI();
	Document doc = new Document(getElement(true));
	XMLOutputter outputter = new XMLOutputter();
	String oput = outputter.outputString(doc);

	// For prep.batchintab, every empty Value attribute is sent as a single space. This is done by
	// a plain text replace on the serialized XML.
	if (name.contains("prep.batchintab")) {

	    // Send empty values as a single space
	    oput = oput.replaceAll("Value=\"\"", "Value=\" \"");

	}

	// The synchronized lock covers only sending the request and starting the polling thread.
	// execute returns while the command is still running, so a second call can start another
	// command at once.
	Map map = JLoadManager.getJLoadManager().executeJLoadFunction(oput,
						 false);

	// Let the model preprocess the recieved information from
	// starting the command.
	final CurrentProgress currentProgress = commandModel.processExecuteRecieve(map);

	// This allows us to test against the return status that was parsed.
	setStatus(map);
	// The first batch of log messages is reported only when non-empty. Every later poll reports at
	// least "." so listeners get one event per poll.
	String messages = mergeMessages((Vector)map.get("log_messages"));

	if (messages.length() > 0) {
        
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
            fireStatusChanged(messages, currentProgress);
            
            if (AppContext.isWebSkin()) {
                AppContext.updatePage();
            }
		} // run
	    });

	} // if messages.length() > 0

	// Make note of the pid and outputFilename, needed for cancel
	pid = (String)map.get("jload_pid");
	// pid, outputFilename and the log offset identify the run on every later status and cancel
	// request. They are overwritten by each execute.
	outputFilename = (String)map.get("outputFilename");
	System.out.println("pid = " + pid);
	System.out.println("status = " + status);
	System.out.println("outputFilename = " + outputFilename);

	// Command hasn't started
	if (status != COMMAND_RUNNING) {
	    // No polling thread runs, so the normal web update interval is restored here.
	    if (AppContext.isWebSkin())
		AppContext.changeUpdateInterval(false);
	    return false;
	}

	// Kick off a new thread to track the progress.
	Thread runningThread = new Thread() {
		public void run() {
		    // cancel() only flips status. This thread sends the actual cancel request on the first
		    // poll that sees COMMAND_CANCELLING, and do_once keeps it from being sent again while
		    // the server still reports the command as running.
		    boolean do_once = true;
		    do {
			try {

			    // Polls every POLL_PERIOD ms (500). An interrupt skips one poll but does not stop
			    // the loop.
			    Thread.sleep(POLL_PERIOD);

			    // Cancel if neccessary
			    if ((status == COMMAND_CANCELLING) && (do_once)) {
				JLoadManager.getJLoadManager().cancelJLoadFunction(
				   JLoadCommand.this.name,
				   pid,
				   outputFilename,
				   Long.toString(logOffset),
				   killSignal);
				do_once = false;
			    }

			    // Operating: Run the checkstatus routine
			    Map map = checkStatus();

			    // Let the model tell us what to say and do.
			    final CurrentProgress currentProgress =
				commandModel.processStatusRecieve(map);

			    // Sets the status (i.e. running, completed, etc.)
			    setStatus(map);

			    // A local copy is needed because the Runnable may only capture effectively final
			    // values.
			    String messagesTmp =
				mergeMessages((Vector)map.get("log_messages"));
			    // This poll thread keeps running until the server answers "completed". A
			    // "cancelled" reply keeps the status at COMMAND_CANCELLING, so polling continues
			    // after cancellation too.
			    if (messagesTmp.length() < 1) messagesTmp = ".";
			    final String messages = messagesTmp;

			    // Notify the listeners
			    SwingUtilities.invokeLater(new Runnable() {
				    public void run() {
                    fireStatusChanged(messages, currentProgress);
					AppContext.updatePage();
					AppContext.forceRedraw(true);
				    }
				});

			} catch (InterruptedException e) {
			    System.out.println("JLoadFile.execute " +
					       "interrupted exception");
			}
		    } while ( (status == COMMAND_RUNNING) ||
			      (status == COMMAND_CANCELLING));

		    // Refresh the files once the command is done
		    SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				refreshFiles();
			    }
			});

            // Restores the normal web update interval that execute shortened before the command
            // was sent.
            if (AppContext.isWebSkin())
                AppContext.changeUpdateInterval(false);
            // This runs on the polling thread, after the final refresh was queued to the event
            // thread.
            AppContext.forceRedraw(false);
		}
	    };
	runningThread.setName("JLoadCommandProgress");
	runningThread.start();

	return true;

    }

    /**
     * The JLoad server sends multiple "log" messages at a time.  These messages
     * need to be merged together into one string delimited with '\n' characters.
     *
     * @return the merged messages separated by a newline characters ('\n').
     */
    private String mergeMessages(Vector unparsedMessages) {

	// null yields "". Otherwise each message ends with '\n', bell characters (char 7) become
	// spaces, and the result ends with a newline.
	String messages = "";
	if (unparsedMessages != null) {
	    StringBuilder sb = new StringBuilder();
	    for (String currMsg : (String[])unparsedMessages.toArray(new String[0]))  {
		// Replace the bell character
		currMsg = currMsg.replace((char)7, ' ');
		sb.append(currMsg).append("\n");
	    }
	    messages = sb.toString();
	}
	return messages;

    }

    /*
     * Sets the status for this command.  Checks if the status string
     * is a completed status message, if not, returns the last run
     * status (i.e. running or cancelling)
     */
    private void setStatus(Map map) {

	String status = (String)map.get("status");
	String logOffsetAsString =
	    (String)map.get("log_offset");

	// Nothing to update without a status and a log offset
	if ((status == null) || (logOffsetAsString == null)) return;

	// Update the log offset
	try {
	    // The offset is sent back on the next status and cancel requests. A non-numeric value
	    // resets it to 0.
	    logOffset = Long.parseLong(logOffsetAsString);
	} catch (NumberFormatException e) {
	    System.out.println("JLoad.Command::Unable to parse log " +
			       "offset: " +
			       logOffsetAsString);
	    logOffset = 0;
	} // catch

	// Once completed, the status stays completed.
	if (this.status != COMMAND_COMPLETED) {
	    if (status.equals("running")) {
		if (this.status != COMMAND_CANCELLING) {
		    this.status = COMMAND_RUNNING;
		}
	    } else if (status.equals("completed")) {
		this.status = COMMAND_COMPLETED;
		String rs =
		    (String)map.get("return_status");
		// The return status is read only on the first transition to completed. A missing value
		// keeps the previous returnStatus; a non-numeric one throws NumberFormatException.
		if (rs != null) { returnStatus = Integer.parseInt(rs); }
	    } else if (status.equals("cancelled")) {
		this.status = COMMAND_CANCELLING;
	    } else {
		System.out.println("unknown status = " + status);
	    }
	} // if status != COMMAND_COMPLETED
    }

    /**
     * Some of the data exchange commands such as <tt>util.marcview.count</tt>
     * requires that its xvalues be prepopulated when the command is selected.
     * This command may be prepopulated using this method.
     */
    public void prePopulate() {

	Document doc = new Document(getElement(false));
	XMLOutputter outputter = new XMLOutputter();
	String oput = outputter.outputString(doc);
	Map map = milstdprotocol.populateJLoadFunction(oput, "pre");
	Vector file = (Vector)map.get("xmlfile");
	try {
	    initXML(file, false);
	} catch (JLoadFile.JLoadParseException e) {
	    throw new IllegalStateException(e.getMessage(), e);
	}

    }

    /**
     * Marks that the command should cancel.  The {@link CommandDialog} and implementers 
     * may automatically wait for the command to change to a completed state to grey out the cancel button.
     * @return true if the command is the process of cancelling
     */
    public boolean cancel() {

	status = COMMAND_CANCELLING;

	return true;

    }

    /**
     * Add a listener to this command.
     * @param  l  the {@link CommandStatusListener}
     */
    public void addCommandStatusListener(CommandStatusListener l) {

	listenerList.add(CommandStatusListener.class, l);

    }

    /**
     * Remove a listener from this command.
     * @param  l  the {@link CommandStatusListener}
     */
    public void removeCommandStatusListener(CommandStatusListener l) {

	listenerList.remove(CommandStatusListener.class, l);

    }

    /**
     * Creates a {@link CommandStatusChangedEvent} and fires it to all listeners
     * of this command.
     *
     * @param messages
     */
    protected void fireStatusChanged(String messages,
				   CurrentProgress currentProgress) {

	// This gives us the current status of the command
	CommandStatusChangedEvent ce =
	    new CommandStatusChangedEvent(this, status, messages,
                                          currentProgress, returnStatus);
	CommandStatusListener[] listeners =
	    listenerList.getListeners(CommandStatusListener.class);
	for (CommandStatusListener listener : listeners) {
	    listener.commandStatusChanged(ce);
	}

    }

    /*
     * Polls the status of the server
     */
    private Map checkStatus() {

	// Pass the last known status
	String s;
	// The last known local status is sent with each poll, so the server sees "cancelled" once
	// cancel() has been called.
	if (status == COMMAND_CANCELLING) {
	    s = "cancelled";
	} else if (status == COMMAND_COMPLETED) {
	    s = "completed";
	} else {
	    s = "running";
	}
	// processStatusSend must return a mutable Map, since "status" is added to it here. Every model
	// returns a new HashMap.
	Map extras = commandModel.processStatusSend();
	extras.put("status", s);

	Map map =
	    JLoadManager.getJLoadManager().checkJLoadFunctionStatus(
                name,
                pid,
                outputFilename,
                Long.toString(logOffset),
                extras);

	return map;

    }

    /**
     * Returns an XML {@link Element} of this JLoadCommand.  The parameter provided
     * to this function is passed to the JLoadXValues.
     *
     * @param subValue passed to JLoadXValues to determine value location
     * @return         an Element the the command and its parameters
     */
    protected Element getElement(boolean subValue) {

	Element element = new Element("JLoadFunction");
	element.setAttribute("Name", name);
	// Serialization uses the same attribute names initElement reads, so the server's XML can be
	// built from this element and parsed back.
	element.setAttribute("Command", command);
	element.setAttribute("DirName", directory);
	element.setAttribute("Toolbar", (toolbar) ? "true" : "false");
	element.setAttribute("PlaceOptionalAtEnd",
			     (placeOptionalAtEnd) ? "true" : "false");
	element.setAttribute("KillSignal", killSignal);

	List l = briefName.getElements();
	Iterator iter = l.iterator();
	while (iter.hasNext()) {
	    Element e = (Element)iter.next();
	    element.addContent(e);
	}
	l = description.getElements();
	iter = l.iterator();
	while (iter.hasNext()) {
	    Element e = (Element)iter.next();
	    element.addContent(e);
	}
	l = confirmBefore.getElements();
	iter = l.iterator();
	while (iter.hasNext()) {
	    Element e = (Element)iter.next();
	    element.addContent(e);
	}

	// Xvalues are written in list order, which is the order they appeared in the parsed XML.
	for (int i = 0; i < xvalues.size(); i++) {
	    JLoadXValue xval = (JLoadXValue) xvalues.get(i);
	    element.addContent(xval.getElement(subValue));
	}

	return element;

    }

    /**
     * Passes the given input filename to all the xvalues.
     *
     * @param inputFilename the input filename
     */
    public void setInputFilename(String inputFilename) {

	for (int i = 0; i < xvalues.size(); i++) {
	    JLoadXValue xval = (JLoadXValue) xvalues.get(i);
	    xval.setInputFilename(inputFilename);
	}

    }

    // Convenience methods and stuff

    /**
     * Returns an ArrayList of {@link JLoadXValue}s held by this JLoadCommand.
     * Not a clone, so callers of this function are responsible for not
     * modifying the array.
     *
     * @return an ArrayList of the xvalues
     */
    public ArrayList getXValues() {

	return xvalues;

    }

    /**
     * Returns an XValue with the given name if found in this command,
     * null otherwise.
     *
     * @param name the name of the xvalue to find
     */
    public JLoadXValue getXValue(String name) {

	for (int i = 0; i < xvalues.size(); i++) {
	    JLoadXValue xval = (JLoadXValue) xvalues.get(i);
	    if (xval.getName().equals(name)) return xval;
	}

	return null;

    }

    /**
     * Updates the models of this JLoadCommand and the corresponding {@link JLoadXValue}s
     * to match the UI representation of the xvalues.
     */
    public void updateXValuesFromUI() {

        for (int i = 0; i < xvalues.size(); i++) {
            JLoadXValue xval = (JLoadXValue)xvalues.get(i);
            xval.copyFromUIToModel();
        }

    }

    /**
     * Clears all the JLoadXValues in this JLoadCommand.
     */
    public void clear() {

    for (int i = 0; i < xvalues.size(); i++) {
        JLoadXValue xv = (JLoadXValue)xvalues.get(i);
        xv.clear();
    }

    }

    /**
     * Tests all required functions to determine if they have been populated
     * or not.  The test reads the values of the {@link JLoadXValue}s.
     *
     * @return true if all JLoadXValues are populated, false otherwise
     */
    public boolean areAllValuesPopulated() {

	for (int i = 0; i < xvalues.size(); i++) {

	    JLoadXValue xv = (JLoadXValue)xvalues.get(i);
	    String v = xv.getValue();
	    if ((v == null) || (v.equals(""))) {
		// For prep.batchintab an empty value blocks only when it is the Collection xvalue. For
		// every other command, any empty or null value makes the command incomplete.
		if (name.contains("prep.batchintab")) {
		    // In the case of a batchintab only the Collection
		    // value is required.
		    if (!xv.getName().equals("Collection")) continue;
		}
		return false;
	    }
	}
	return true;

    }

    /**
     * Validates this JLoadCommand and the associated {@link JLoadXValue} values.
     * If the particular xvalue is considered invalid, an exception is thrown
     * that indicates the particular reason.
     *
     * @throws InvalidCommandException if the command/xvalues pair is invalid
     */
    public void validate() throws InvalidCommandException {

	// The UI is copied into the model first so that validation sees what the user typed. The first
	// invalid xvalue stops the check.
	updateXValuesFromUI();

	for (int i = 0; i < xvalues.size(); i++) {

	    JLoadXValue xval = (JLoadXValue) xvalues.get(i);

	    try {
		xval.validate();
	    } catch (JLoadXValue.InvalidXValueException e) {
		throw new InvalidCommandException("Invalid XValue", e);
	    }

	}

    }

    /**
     * Returns the substituted command created from the value and the
     * command specified in data exchange.
     *
     * @return the exact command to be executed including all flags an
     *         values
     * @throws InvalidCommandException
     */
    public String getSubstitutedCommand() throws InvalidCommandException {

	// validate already copies the UI into the model, so the next call repeats that copy before
	// substitution reads the values.
	validate();

	updateXValuesFromUI();

	String subCommand = command;
	for (int i = 0; i < xvalues.size(); i++) {

	    JLoadXValue xv = (JLoadXValue) xvalues.get(i);
	    if (xv.isRequired()) {
		// Only the first "%Name" is replaced. The cut skips the name plus one character for the
		// '%', so "prog %InputFile" with InputFile "in.mrc" becomes "prog in.mrc".
		int j = subCommand.indexOf("%" + xv.getName());
		if (j != -1) {
		    String a = subCommand.substring(0,j);
		    String c = subCommand.substring(j+xv.getName().length()+1);
		    subCommand = a + xv.getValue() + c;
		} else {
		    System.out.println("ERROR Badly formed command, " +
				       "required xvalue " +
				       xv.getName() +
				       " could not be found in command: " +
				       command);
		}
	    }
	}
	// Optional xvalues go in after the first word of the command, so each one lands before the
	// ones added earlier and they end up in reverse list order. For example, "prog in.mrc" with
	// optional v (boolean, "true") then n (value "5") becomes "prog -v in.mrc" and then "prog -n5
	// -v in.mrc".
	for (int i = 0; i < xvalues.size(); i++) {
	    JLoadXValue xv = (JLoadXValue) xvalues.get(i);
	    if (!xv.isRequired()) {
		// At least one space must remain in the command after the required values are substituted.
		// Otherwise indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		int j = subCommand.indexOf(" ");
		String a = subCommand.substring(0,j);
		String c = subCommand.substring(j);
		// A boolean optional xvalue adds its bare flag only when its value is "true", ignoring
		// case. Any other type always adds "-" plus flag plus value, even when the value is empty.
		if (xv.getType().equals("boolean")) {
		    if (xv.getValue().equalsIgnoreCase("true")) {
			subCommand = a + " " + "-" + xv.getFlag() + c;
		    }
		} else {
		    subCommand = a + " " + "-" + xv.getFlag() + xv.getValue() + c;
		}
	    }
	}

	return subCommand;

    }

    /**
     * Returns true if any filename in this Data Exchange command accepts
     * the filename, false otherwise.
     *
     * @param filename the absolute filename
     * @return true if acceptable, false otherwise
     */
    public boolean acceptsFilename(String filename) {

	for (int i = 0; i < xvalues.size(); i++) {
	    JLoadXValue xval = (JLoadXValue) xvalues.get(i);
	    if (xval.acceptsFilename(filename)) return true;
	}
	return false;

    }

    /**
     * Returns true if any filename in this Data Exchange command accepts
     * the filename as an input file for the command, false otherwise.
     *
     * @param filename the absolute filename
     * @return true if acceptable, false otherwise
     */
    public boolean acceptsInputFilename(String filename) {

	for (int i = 0; i < xvalues.size(); i++) {
	    JLoadXValue xval = (JLoadXValue) xvalues.get(i);
	    if (xval.acceptsInputFilename(filename)) return true;
	}
	return false;

    }

    /**
     * Returns true if any filename in this Data Exchange command accepts
     * a parameter to an input file for the command, false otherwise.
     *
     * @return true if acceptable, false otherwise
     */
    public boolean acceptsInputFilename() {

	for (int i = 0; i < xvalues.size(); i++) {
	    JLoadXValue xval = (JLoadXValue) xvalues.get(i);
	    if (xval.acceptsInputFilename()) return true;
	}
	return false;

    }

    /**
     * Multiple files are not accepted.
     *
     * @return false
     */
    public boolean acceptsMultiple() {

	return false;

    }

    /**
     * Accessor for name attribute.
     * @return the name if set, a default name otherwise
     */
    public String getName() {

	if (name != null) {
	    return name;
	} else {
	    return m_String.getString("Command Name");
	}

    }

    /**
     * Accessor for directory attribute.
     * @return the directory of the command
     */
    public String getDirectory() {

	return directory;

    }

    /**
     * Determines if the command should show up in the toolbar.
     * @return true if action should be shown in the toolbar, false otherwise
     */
    public boolean getToolbar() {

	return toolbar;

    }

    /**
     * Accessor for toolbar attribute.  This allows the GUI to turn the
     * visibility of one command to off/on or vice versa without having to
     * modify any values in the Data Exchange XML string.
     *
     * @param b the value of the toolbar attribute
     */
    public void setToolbar(boolean b) {

	toolbar = b;

    }

    /**
     * Returns the get language label for data exchage command.
     *
     * Accessor for brief name attribute.
     *
     * @return the name if set, a default name otherwise
     */
    public String getBriefName() {

	// Uses the current application language. The fallback label applies only when no BriefName
	// element was parsed.
	if (briefName != null) {
	    String l = AppContext.getAppContext().getLanguage();
	    return briefName.get(l);
	} else {
	    return m_String.getString("Brief Name");
	}

    }

    /**
     * Returns the get language label for data exchage command.
     *
     * Accessor for attribute directing that the user should confirm before executing.  This function
     * will return null if null.  The calling method should perform the confirm dialog.
     *
     * @return the confirm string if set, null otherwise.
     */
    public String getConfirmBeforeExecuting() {

	// Returns null both when nothing was parsed and when the Lang has no text for the language;
	// CommandDialog skips the prompt for null or empty.
	if (confirmBefore != null) {
	    String l = AppContext.getAppContext().getLanguage();
	    return confirmBefore.get(l);
	}
	return null;

    }

    /**
     * Returns the get language label for data exchage command.
     *
     * @return the name if set, a default name otherwise
     */
    public String getDescription() {

	if (description != null) {
	    String l = AppContext.getAppContext().getLanguage();
	    return description.get(l);
	} else {
	    return m_String.getString("Description");
	}

    }

    public String getType() {

	return type;

    }


    private void downloadFile() {

	// Relies on directory ending with '/'; the constructors guarantee this before initElement
	// runs.
	Map map = milstdprotocol.readAndConvertJLoadFile(getDirectory() + "config/batchintab");
	batchInTab = (Vector)map.get("jload_file_data");

    }

    public Vector getBatchInTab () {

	return batchInTab;

    }

    /**
     * Returns a {@link String} Java Object Representation of
     * this object
     *
     * @return toString
     */
    public String toString() {

	StringBuffer sb = new StringBuffer(getClass().getSimpleName() + " [");
	sb.append("name: ");
	sb.append(name);
	sb.append(", briefName: ");
	sb.append(briefName.get());
	sb.append(", type: ");
	sb.append(type);
	sb.append(", command: ");
	sb.append(command);
	sb.append("]");

	return sb.toString();

    }	

    // IMPLEMENTATION CLASSES /////////////////////////////////////////////////

    /**
     * A JLoadCommand has a corresponding command model that allows a command
     * to be parsed for any information it may choose.  For instances the
     * <tt>util.marcview.count</tt> displays the number of occurrences of each
     * tag found.
     */
    public static interface CommandModel {

	/**
	 * The model may choose to return a new corresponding CurrentProgress
	 * from this.  This method will be called when the command is first executed.
	 *
	 * @param map the Map passed from the server
	 * @return the CurrentProgress to use
	 */
	public CurrentProgress processExecuteRecieve(Map map);

	/**
	 * The model may choose to a add additional key/value pairs to the
	 * map_status sent with a status message.
	 *
	 * @return a {@link Map} with additional key/value pairs sent with
	 *         a status message. Default Map may be an empty map.
	 */
	public Map processStatusSend();

	/**
	 * The model may choose to return a new corresponding CurrentProgress
	 * from this.  This method will be called when processed messages are recieved
	 * from the server.
	 *
	 * @param map the Map passed from the server
	 * @return the CurrentProgress to use
	 */
	public CurrentProgress processStatusRecieve(Map map);

	/**
	 * The model may choose to do some processing on recieving a message
	 * from the {@link JLoadCommand#cancel()}.
	 *
	 * @param map a map returned from the server
	 */
	public void processCancelRecieve(Map map);

	/**
	 * Returns the height of the dialog, or -1 to use the preferred height.
	 *
	 * @return the size of the dialog we want to use on the vertical axis when we display
	 */
	public int getVerticalSize();

	/**
	 * @return true if the model wants to generate a multiple-line message to be displayed,
	 *         false to use a single-line message.
	 */
	public boolean isMultiLineStatusMessageGenerated();

	/**
	 * Allows the user to get a string with the message that is as long as the user's message will be.
	 * This is called when isMultiLineStatusMessageGenerated returns true
	 *
	 * @return a template value of the longest string that will be generated.
	 */
	public String getMultiLineStatusTemplate();

    } // inner class CommandModel

    /**
     * Encapsulates the events that occur during the transformation of the status
     * or executing of a JLoadCommand
     */
    public static class CommandStatusChangedEvent extends EventObject {

	Object messages;
	int id;
	CurrentProgress currentProgress;
	int returnStatus;

	/**
	 * Constructs an <code>CommandStatusChangedEvent</code>.
	 * The id is the status of the command, one of
	 * {@link JLoadCommand#COMMAND_RUNNING}, {@link JLoadCommand#COMMAND_CANCELLING}
	 * or {@link JLoadCommand#COMMAND_COMPLETED}.
	 *
	 * @param source - the object that originated the event
	 * @param id - identifies the event
	 * @param messages - the log messages for the event
	 * @param currentProgress - the currentProgress that stores the progress of the
	 *   command as well as a human readable message for the current status.
	 * @param returnStatus - the return status of the command
	 */
	public CommandStatusChangedEvent(Object source, int id,
					 Object messages,
					 CurrentProgress currentProgress,
					 int returnStatus) {

	    super(source);

	    this.id = id;
	    this.messages = messages;
	    this.currentProgress = currentProgress;
	    this.returnStatus = returnStatus;

	}

	/**
	 * The log messages of the event.
	 */
	public Object getMessages() {

	    return messages;

	}

	/**
	 * ID ( {@link JLoadCommand#COMMAND_RUNNING}, {@link JLoadCommand#COMMAND_COMPLETED}, etc.).
	 */
	public int getID() {

	    return id;

	}

	/**
	 * Return the status returned by Data Exchange.  This is NOT the
	 * status of the command.  For example, if the command completed,
	 * a return status of 0 indicates that the command was successful.
	 *
	 * @return the return status of the command
	 */
	public int getCommandReturnStatus() {

	    return returnStatus;

	}

	public CurrentProgress getCurrentProgress() {

	    return currentProgress;

	}

    } // inner class CommandStatusChangedEvent

    /**
     * <p>This is a command status listener.  Implementers
     * of this interface should be notified of various status
     * messages such as the command has started, the command has
     * been cancelled, the command has finished, etc.</p>
     *
     */
    public static interface CommandStatusListener extends EventListener {

	public void commandStatusChanged(CommandStatusChangedEvent ce);

    }

    /**
     * Listener that shows a dialog for one run of a command. Until the command ends, the main
     * panel timeout stays suspended; every exit path (cancel, close, window closing, failed start,
     * completion) releases it.
     */
    public static class CommandDialog implements CommandStatusListener {

	JLoadCommand command;
	JComponent component;
	JDialog processDialog;
        JProgressBar progressBar;
        JButton cancelButton;
        JButton closeButton;
	boolean dialogClosed;
        JTextArea messageTextArea;
        boolean closeDialogOnExit;
        boolean isModal;
	volatile boolean cancelling;
        boolean hasPrintButton;
	CurrentProgress currentProgress = null;

        Action m_CancelAction;
	Action m_EscapeAction;
	Action m_CloseAction;

        /**
         * Use this constructor if you only want default values for this.
         * @param command
         * @param component
         */
        public CommandDialog(JLoadCommand command, JComponent component) {
            this(command, component, true, true, false);
        }
        /**
	 * Constructs a Command Dialog that allows a Data Exchange Command to
	 * be cancelled while the Command is executed.
	 * @param command - the JLoadCommand for which this dialog was made
	 * @param component - a component which is used to determine the parent of the
	 *    dialog
         * @param closeDialogOnExit - after the command is over (regardless of whatever happens),
         *    should we get rid of the dialog
         * @param isModal - should the dialog be modal
         * @param hasPrintButton - should there be a print button for the dialog
	 */
        public CommandDialog(JLoadCommand command, JComponent component,
                             boolean closeDialogOnExit, boolean isModal, boolean hasPrintButton) {
            this.command = command;
            this.component = component;
            this.closeDialogOnExit = closeDialogOnExit;
            this.isModal = isModal;
            this.hasPrintButton = hasPrintButton;
        } // <constructor>

	private String dialogMessage = "Executing Command";
	/**
	 * Allows the user to set a custom dialog message (single-lined) that is to be displayed
	 * on the dialog box.
	 *
	 * @param dialogMessage the message to be set
	 */
	public void setDialogMessage(String dialogMessage) {

	    this.dialogMessage = dialogMessage;

	}

	public String getDialogMessage() {

	    return dialogMessage;

	}

        /**
         * By default, the models are expected to generate multi-line messages.
         * @return true
         */
	public boolean isMultiLineStatusMessageGenerated() {

	    return true;

	}

        /**
         * String that is as long as the longest message.
         * @return
         */
	public String getMultiLineStatusTemplate() {

	    return "                              ";

	}

	private boolean messageMultilineText = false;

	public void setMessageMultilineText(boolean i) {

	    messageMultilineText = i;

	}

	public boolean isMessageMultilineText() {

	    return messageMultilineText;

	}

        private Dimension dialogSize = new Dimension(200,115);
        /**
         * Sets the dialog size.
         *
         * @param dialogSize the size to be set
         */
        public void setDialogSize(Dimension dialogSize) {

            this.dialogSize = dialogSize;

        }

        public Dimension getDialogSize() {

            return dialogSize;

        }

	private String dialogTitle = m_String.getString("Executing Command");
	/**
	 * Allows the user to set a custom title for the dialog box.
	 *
	 * @param dialogTitle the title to be set
	 */
	public void setDialogTitle(String dialogTitle) {

	    this.dialogTitle = dialogTitle;

	}

	public String getDialogTitle() {

	    return dialogTitle;

	}

	private String dialogButtonText = "&Cancel";
	/**
	 * Allows the user to set a custom text for the cancel button.
	 *
	 * @param dialogButtonText the text to be set
	 */
	public void setDialogButtonText(String dialogButtonText) {

	    this.dialogButtonText = dialogButtonText;

	}

	public String getDialogButtonText() {

	    return dialogButtonText;

	}

	/**
	 * A null or empty confirmation text runs without asking.
	 */
	private boolean confirmExecution() {

	    String c = command.getConfirmBeforeExecuting();
	    if ((c == null) || (c.length() == 0)) return true;

            boolean isYes = milmsgbox.doYesNo(component, "Execute Command", c);
	    if (isYes) return true;
	    return false;

	}

	/**
	 * Called by the implementer.  Executes the command by:
	 * <p>
	 * <ul>
	 * <li>Process the command confirmation string
	 * <li>Resets the cancel flag
	 * <li>Validating the values of the command
	 * <li>Creating a dialog with the actionmap
	 * <li>Loading the Action associated with cancel
	 * <li>Attempting to execute the command
	 * </ul>
	 *
	 */
	public boolean executeCommand() throws InvalidCommandException {

	    // Confirm before executing for some commands
	    if (!confirmExecution()) return false;

	    // The timeout is suspended before validate, so a failed validation releases it again.
	    AppContext.getAppContext().getMainPanel().suspendTimeout(true);

	    cancelling = false;
	    // This will check and throw an exception if necessary
	    try {
		command.validate();
	    } catch (InvalidCommandException e) {
		AppContext.getAppContext().getMainPanel().suspendTimeout(false);
		throw e;
	    }

	    JComponent message = null;
	    command.getCommandModel().isMultiLineStatusMessageGenerated();
	    // A multi-line model gets a monospaced text area sized by its template text. Single-line
	    // models show dialogMessage in a bold label.
	    if (command.getCommandModel().isMultiLineStatusMessageGenerated()) {
		String t = command.getCommandModel().getMultiLineStatusTemplate();
		messageTextArea = new SWMonoTextArea(t);
		messageTextArea.setBorder(BorderFactory.
					 createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
							      BorderFactory.createEmptyBorder(4,4,4,4)));
		messageTextArea.setEditable(false);
		Font f = messageTextArea.getFont();
		messageTextArea.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
		// A positive vertical size means the model's text can outgrow the dialog, so it is wrapped
		// in a scroll pane with a permanent vertical bar.
		if (command.getCommandModel().getVerticalSize() > 0) {
		    JScrollPane sp = new JScrollPane(messageTextArea);
		    sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		    sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		    message = sp;
		} else {
		    message = messageTextArea;
		}
	    } else {
		JLabel jl = new JLabel(dialogMessage);
		Font f = jl.getFont();
		jl.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 2));
		jl.setHorizontalAlignment(SwingConstants.CENTER);
		message = jl;
	    }

	    JPanel messagePanel = new JPanel(new BorderLayout());
	    messagePanel.add(message, BorderLayout.CENTER);
	    progressBar = new JProgressBar();
	    progressBar.setBorder(BorderFactory.createLoweredBevelBorder());
	    progressBar.setIndeterminate(false);
	    progressBar.setBackground(Color.LIGHT_GRAY);
	    messagePanel.add(progressBar, BorderLayout.SOUTH);

	    cancelButton = computil.getJButton(dialogButtonText);
            // The cancel button disables itself so cancel() is requested only once. The escape key
            // and window closing both depend on that enabled state.
            m_CancelAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    cancelling = true;
                    cancelButton.setEnabled(false);
                    command.cancel();
                    AppContext.getAppContext().getMainPanel().suspendTimeout(false);	
                }
            };
	    cancelButton.addActionListener(m_CancelAction);

	    m_CloseAction = new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
			processDialog.setVisible(false);
			processDialog.dispose();
			AppContext.getAppContext().getMainPanel().suspendTimeout(false);	
		    }
		};

	    // Escape cancels while cancelling is still possible, and otherwise closes if the close
	    // button exists and is enabled. closeButton is null when closeDialogOnExit is true, so
	    // Escape then does nothing once cancel has been pressed.
	    m_EscapeAction = new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
			if (cancelButton.isEnabled()) {
			    m_CancelAction.actionPerformed(e);
			} else if ((closeButton != null) && closeButton.isEnabled()) {
			    m_CloseAction.actionPerformed(e);
			}
		    } // actionPerformed
		}; // Action EscapeCommandDialog

            JButton printButton = computil.getJButton("&Print");
            if (hasPrintButton) {

                printButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (currentProgress == null) return;
                        
                        milprinter.getStandardPrinter().print(new PrintDoc(currentProgress), true);
                    }
                });
            } // if hasPrintButton

	    Object[] options;
	    // Together with DO_NOTHING_ON_CLOSE, this closes the window only after cancel has been
	    // pressed or the command has stopped running.
	    WindowAdapter windowAdapter =
		new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			if (((cancelButton != null) && (!cancelButton.isEnabled())) ||
			    ((command.getStatus() != JLoadCommand.COMMAND_RUNNING) &&
			     (command.getStatus() != JLoadCommand.COMMAND_CANCELLING))) {
        
			    // The command is no longer running, close the window
			    processDialog.setVisible(false);
			    processDialog.dispose();
			    AppContext.getAppContext().getMainPanel().suspendTimeout(false);	
			} // if cancelButton enabled
		    } // windowClosing
		}; // new windowAdapter

	    if (!closeDialogOnExit) {
		// Keep the dialog open and just grey out the cancel button and enable the
		//    close button
		closeButton = computil.getJButton("C&lose");
		closeButton.addActionListener(m_CloseAction);
		closeButton.setEnabled(false);
                if (hasPrintButton) {
                    options = new Object[3];
                    options[0] = printButton;
                    options[1] = cancelButton;
                    options[2] = closeButton;
                } else {
                    options = new Object[2];
                    options[0] = cancelButton;
                    options[1] = closeButton;
                }
	    } else {
                if (hasPrintButton) {
                    options = new Object[2];
                    options[0] = printButton;
                    options[1] = cancelButton;
                } else {
                    options = new Object[1];
                    options[0] = cancelButton;
                }
	    }

	    // The listener is registered before execute, because execute already posts the first
	    // status event to the event thread.
	    command.addCommandStatusListener(this);
	    JOptionPane optionPane =
		new JOptionPane(messagePanel,
				JOptionPane.PLAIN_MESSAGE,
				JOptionPane.DEFAULT_OPTION,
				null,
				options,
				options[0]);
	    computil.applyComponentOrientation(optionPane);

	    processDialog =
		optionPane.createDialog(component,
					dialogTitle);
	    processDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	    processDialog.setModal(isModal);

	    processDialog.addWindowListener(windowAdapter);

	    InputMap inputMap = optionPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	    ActionMap actionMap = optionPane.getActionMap();
	    inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeJLoadDialog");
	    actionMap.put("EscapeJLoadDialog", m_EscapeAction);

	    // When the command did not start, the dialog was never shown; it is disposed, the listener
	    // removed and the timeout released.
	    if (!command.execute()) {
		processDialog.setVisible(false);
        processDialog.dispose();
        command.removeCommandStatusListener(this);
		AppContext.getAppContext().getMainPanel().suspendTimeout(false);	
		return false;
	    }

	    // The model's vertical size overrides the preferred height. The web skin also gets 20
	    // extra pixels of width.
	    Dimension d = processDialog.getPreferredSize();
	    if (command.getCommandModel().getVerticalSize() > 0) {
		d.height = command.getCommandModel().getVerticalSize();
	    }
	    if(AppContext.isWebSkin()) d.width = d.width + 20;
	    processDialog.setSize(d);

            // The dialog is not shown for load.batchin
            if (!command.getName().equals("load.batchin")) {
            // For load.batchin the dialog is built but never shown. A modal dialog blocks here
            // until it is disposed.
            processDialog.setVisible(true);
            }

	    return true;

	}
        
	/**
	 * Called on the event thread. currentProgress must be non-null, and for multi-line models its
	 * status message must be non-null.
	 */
	public void commandStatusChanged(CommandStatusChangedEvent ce) {

	    currentProgress = ce.getCurrentProgress();

	    // tell the text area what the message is
	    if (messageTextArea != null) {

		// The text is replaced and the caret moved to the start, so the area shows the top of the
		// new message.
		try {
		    javax.swing.text.Document doc = messageTextArea.getDocument();
		    doc.remove(0, doc.getLength());
		    doc.insertString(0, currentProgress.getStatusMessage(), null);
		    messageTextArea.setCaretPosition(0);
		} catch (BadLocationException e) {
		}
	    }

	    // tell the progress bar what the state is
	    if (progressBar.isIndeterminate() != currentProgress.isIndeterminate()) {
		// Indeterminate mode is switched only on a change, because toggling it restarts the
		// animation.
		progressBar.setIndeterminate(currentProgress.isIndeterminate());

                // in the web skin, send an update to refresh the progress bar
                if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                    AppContext.updatePage();
                }
	    }
	    if (!currentProgress.isIndeterminate()) {
		progressBar.setMinimum(currentProgress.getMin());
		progressBar.setMaximum(currentProgress.getMax());
		progressBar.setValue(currentProgress.getCurrent());
	    }

	    if (ce.getID() == JLoadCommand.COMMAND_COMPLETED) {

		if (processDialog != null) {
		    // A non-zero return status warns only when the user did not cancel, since a cancelled
		    // command usually ends non-zero.
		    if ((ce.getCommandReturnStatus() != 0) && (!cancelling)) {
			milmsgbox.doWarning(component, "Command Failed!",
					  m_String.getString("Command Failed"));
		    }

		    if (closeDialogOnExit) {
			// Get rid of the dialog
			processDialog.setVisible(false);
			processDialog.dispose();
		    } else {
			// Keep the dialog open and just grey out the cancel button and enable the
			//    close button
			if (!currentProgress.isIndeterminate()) {
			    // Fills the bar so a determinate run ends at 100% even if the last poll reported
			    // less.
			    progressBar.setValue(currentProgress.getMax());
			}
			cancelButton.setEnabled(false);
			closeButton.setEnabled(true);
		    }

		    // The listener is removed only on completion, so a dialog that is reused needs
		    // executeCommand to register it again.
		    command.removeCommandStatusListener(this);

		} // if processDialog != null // (shown)
		AppContext.getAppContext().getMainPanel().suspendTimeout(false);	

	    } // if ce.getId() == COMMAND_COMPLETED

	}

    }

    /**
     * JLoadCommand exception.  This is thrown if an xvalue is invalidly entered.
     */
    public static class InvalidCommandException extends Exception {

	/**
	 * Constructs an <code>InvalidCommandException</code>
	 * with a description of the reason.
	 *
	 * @param message the description
	 */
	private InvalidCommandException(String message) {

	    super(message);

	}

	/**
	 * Constructs an <code>InvalidCommandException</code> with
	 * a detail message and caused by the thrown exception.
	 *
	 * @param message the description
	 * @param cause   the cause
	 */
	private InvalidCommandException(String message, Throwable cause) {

	    super(message, cause);

	}

	/**
	 * Constructs an <code>InvalidCommandException</code> with
	 * a cause.
	 *
	 * @param cause the cause
	 */
	private InvalidCommandException(Throwable cause) {

	    super(cause);

	}

    } // inner class InvalidCommandException

    /**
     * Progress state handed from the command model to listeners. The models reuse and mutate one
     * instance across polls.
     */
    public static class CurrentProgress implements milprintable {

	int min;
	int max;
	private int current;
	private boolean indeterminate;
	private String statusMessage;
	private String briefMessage;

	public int getMin() {
	    return min;
	}
	public void setMin(int min) {
	    this.min = min;
	}

	public int getMax() {
	    return max;
	}
	public void setMax(int max) {
	    this.max = max;
	}

	public int getCurrent() {
	    return current;
	}
	public void setCurrent(int current) {
	    this.current = current;
	}

	public boolean isIndeterminate() {
	    return indeterminate;
	}
	public void setIndeterminate(boolean indeterminate) {
	    this.indeterminate = indeterminate;
	}

	public String getStatusMessage() {
	    return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
	    this.statusMessage = statusMessage;
	}

	public String getBriefMessage() {
	    return briefMessage;
	}
	public void setBriefMessage(String briefMessage) {
	    this.briefMessage = briefMessage;
	}

	public void addPrintData(List prtData) {

	    // The status message must be non-null, since StringTokenizer rejects null. Tabs become
	    // spaces and blank lines are dropped.
	    java.util.StringTokenizer st = new java.util.StringTokenizer(statusMessage, "\n");
	    while (st.hasMoreTokens()) {
		String s= st.nextToken();
		milprinter.addLeftJustifiedLine(s.replace('\t',' '), prtData);
	    }
	}

    }

    /**
     * Fallback model: one indeterminate progress object returned on every call, with no extra
     * status parameters.
     */
    public static class GeneralCommandModel implements CommandModel {

	CurrentProgress currentProgress;

	public GeneralCommandModel() {

	    currentProgress = new CurrentProgress();
	    currentProgress.setIndeterminate(true);
	    currentProgress.setStatusMessage(m_String.getString("Executing Command"));

	}

	public CurrentProgress processExecuteRecieve(Map map) {

	    return currentProgress;

	}

	public Map processStatusSend() {

	    return new HashMap();

	}

	public CurrentProgress processStatusRecieve(Map map) {

	    return currentProgress;

	}

	public void processCancelRecieve(Map map) {


	}

	public int getVerticalSize() {

	    return -1;

	}

        public boolean isMultiLineStatusMessageGenerated() {

            return false;
            
        }

	/**
	 * Allows the user to get a string with the message that is as long as the user's message will be.
	 * This is called when isMultiLineStatusMessageGenerated returns true
	 *
	 * @return a template value of the longest string that will be generated.
	 */
        public String getMultiLineStatusTemplate() {
            
            return null;
            
        }

    }

    /**
     * Progress model for load.marc2inn. The bar tracks block numbers when there is no StartRecord
     * xvalue, and file byte offsets when there is one.
     */
    public static class LoadCommandModel implements CommandModel {

	String statusFilename;
	CurrentProgress currentProgress;
	boolean blocked = true;
	JLoadCommand command;
	boolean training = false;

	public LoadCommandModel(JLoadCommand command) {

	    this.command = command;
	    currentProgress = new CurrentProgress();
	    currentProgress.setIndeterminate(false);
	    currentProgress.setStatusMessage(m_String.getString("Executing Command"));

	}

	public int getVerticalSize() {

	    return -1;

	}

        public boolean isMultiLineStatusMessageGenerated() {

            return true;

        }

	public String getMultiLineStatusTemplate() {

	    // Sizes the text area to four lines of 36 columns, matching the four-line status that
	    // initProgress builds.
	    String t = "                                    ";
	    return t + "\n" + t + "\n" + t + "\n" + t;

	}

	/**
	 * Parses a comma-separated status such as "proc=10,errs=0,ins=8,ovr=2,blk=5". The message
	 * changes only when proc, ins, ovr and errs are all present; any non-numeric value drops the
	 * whole update, progress included.
	 */
	private void initProgress(String s) {

	    java.util.StringTokenizer st = new java.util.StringTokenizer(s, ",");
	    Integer i = new Integer(0);
	    Integer proc = null;
	    Integer errs = null;
	    Integer ins = null;
	    Integer ovr = null;
	    Integer reg = null;
	    Integer blk = null;
	    Integer fileOffset = null;
	    Integer bln = null;

	    try {
		while(st.hasMoreTokens()) {
		    String tok = st.nextToken().trim();
		    if (tok.startsWith("proc=")) {
			i = Integer.valueOf(tok.substring(5));
			proc = i;
		    } else if (tok.startsWith("errs=")) {
			i = Integer.valueOf(tok.substring(5));
			errs = i;
		    } else if (tok.startsWith("ins=")) {
			    i = Integer.valueOf(tok.substring(4));
			ins = i;
		    } else if (tok.startsWith("ovr=")) {
			    i = Integer.valueOf(tok.substring(4));
			ovr = i;
		    } else if (tok.startsWith("rej=")) {
			    i = Integer.valueOf(tok.substring(4));
			reg = i;
		    } else if (tok.startsWith("blk=")) {
			    i = Integer.valueOf(tok.substring(4));
			blk = i;
		    } else if (tok.startsWith("flofst=")) {
			    i = Integer.valueOf(tok.substring(7));
			fileOffset = i;
		    } else if (tok.startsWith("bln=")) {
			    i = Integer.valueOf(tok.substring(4));
			bln = i;
		    }
		}

		if ((proc == null) || (ins == null) || (ovr == null) || (errs == null)) {
		    return;
		}

		int procsize = proc.toString().length();
		int inssize = ins.toString().length();
		int ovrsize = ovr.toString().length();
		int errssize = errs.toString().length();
		// This is the printed width of the number with thousands separators. For proc=12345 it is
		// 5 digits plus 5/3 = 1 comma, which is 6, the width of "12,345". Numbers of 3 digits or
		// fewer get no separator allowance.
		procsize = procsize + ((procsize > 3) ? procsize/3 : 0);
		inssize = inssize + ((inssize > 3) ? inssize/3 : 0);
		ovrsize = ovrsize + ((ovrsize > 3) ? ovrsize/3 : 0);
		errssize =  errssize + ((errssize > 3) ? errssize/3 : 0);

		String procstr = m_String.getString("# Records processed:");
		String insstr = m_String.getString("# Records inserted:");
		String ovrstr = m_String.getString("# Records overlaid:");
		String errstr = m_String.getString("# Errors:");

		// Padding makes label, spaces and number span 35 columns. With a 20-character label and a
		// 6-character number that is |35 - 6 - 20| = 9 spaces. Math.abs turns an overshoot into
		// extra padding instead of a negative length. The result must not exceed the 50 spaces in
		// t, or substring throws.
		procsize = Math.abs(35 - procsize - procstr.length());
		inssize = Math.abs(35 - inssize - insstr.length());
		ovrsize = Math.abs(35 - ovrsize - ovrstr.length());
		errssize = Math.abs(35 - errssize - errstr.length());

		String t = "                                                  ";
		String f = procstr + t.substring(0,procsize) +
		    "{0, number, #,###,###,###}\n" +
		    insstr + t.substring(0,inssize) +
		    "{1, number, #,###,###,###}\n" +
		    ovrstr + t.substring(0,ovrsize) +
		    "{2, number, #,###,###,###}\n" +
		    errstr + t.substring(0,errssize) +
		    "{3, number, #,###,###,###}";

		String bf = m_String.getString("Processed:") +
		    "{0, number, #,###,###,###}  " +
		    m_String.getString("Inserted: ") +
		    "{1, number, #,###,###,###}  " +
		    m_String.getString("Overlaid: ") +
		    "{2, number, #,###,###,###}  " +
		    m_String.getString("Errors: ") +
		    "{3, number, #,###,###,###}";

		Object[] args = new Object[4];
		args[0] = proc;
		args[1] = ins;
		args[2] = ovr;
		args[3] = errs;
		String r = java.text.MessageFormat.format(f, args);

		currentProgress.setStatusMessage(r);
		currentProgress.setBriefMessage(java.text.MessageFormat.format(bf, args));

	    } catch (NumberFormatException e) {
		return;
	    }

		// Outside training mode, the StartBlock or StartRecord xvalue is overwritten with the last
		// reported block or line, so the form then holds the point the load reached.
		if (blocked) {
		    JLoadXValue startBlock = command.getXValue("StartBlock");
		    if (blk != null) {
			currentProgress.setCurrent(blk.intValue());
			if ((startBlock != null) && (!training)) startBlock.setValue(blk.toString());
		    }
		} else {
		    JLoadXValue startRecord = command.getXValue("StartRecord");
		    if (fileOffset != null) {
			currentProgress.setCurrent(fileOffset.intValue());
		    }
		    if ((bln != null) && (startRecord != null) && (!training)) {
			startRecord.setValue(bln.toString());
		    }
		}

	}

	public CurrentProgress processExecuteRecieve(Map map) {

	    statusFilename = (String)map.get("status_filename");

	    JLoadXValue xval = command.getXValue("TrainingMode");
	    training = false;
	    if ((xval != null) && (xval.getValue() != null) &&
		(xval.getValue().equals("true"))) {
		training = true;
	    }

	    // Determine if blocked or unblocked load, set the progress
	    //    parameters accordingly
	    ArrayList xvals = command.getXValues();
	    // The presence of a StartRecord xvalue, not its value, selects the unblocked mode.
	    blocked = true;
	    int sblock = 0;
	    int eblock = 0;
	    String ifile = null;

	    for (int i = 0; i < xvals.size(); i++) {

		JLoadXValue xv = (JLoadXValue) xvals.get(i);
		if (xv.getName().equals("StartRecord")) blocked = false;

		if (xv.getName().equals("StartBlock")) {
		    // StartBlock and StopBlock must hold integers here; an empty value throws
		    // NumberFormatException.
		    sblock = Integer.parseInt(xv.getValue());
		} else if (xv.getName().equals("StopBlock")) {
		    eblock = Integer.parseInt(xv.getValue());
		} else if (xv.getName().equals("InputFile")) {
		    ifile = xv.getFullFilename();
		}

	    }

	    if (blocked) {
		currentProgress.setMin(sblock);
		currentProgress.setMax(eblock);
		currentProgress.setCurrent(sblock);
	    } else {
		currentProgress.setMin(0);
		if (ifile != null) {
		    JLoadManager.Entry entry =
			JLoadManager.getJLoadManager().getJLoadFileEntry(
				"", ifile);
		    // In unblocked mode the maximum is the input file's size in bytes, matching the flofst
		    // offsets later reported by the server.
		    currentProgress.setMax(entry.getByteSizeAsInt());
		}
		currentProgress.setCurrent(0);
	    }

	    currentProgress.setIndeterminate(false);
	    currentProgress.setStatusMessage(getMultiLineStatusTemplate());
	    currentProgress.setBriefMessage("");

	    return currentProgress;

	}

	public Map processStatusSend() {
	    HashMap map = new HashMap();
	    map.put("status_filename", statusFilename);
	    return map;
	}

	public CurrentProgress processStatusRecieve(Map map) {

	    String currentStatus = "current_status";
	    String cs = (String)map.get("current_status");

	    if (cs != null) {
		initProgress(cs);
	    }

	    return currentProgress;

	}

	public void processCancelRecieve(Map map) {


	}

    }

    /**
     * Progress model for load.media2bib. The bar always tracks the input file's byte offset.
     */
    public static class LoadMedia2BibCommandModel implements CommandModel {

	String statusFilename;
	CurrentProgress currentProgress;
	JLoadCommand command;
	boolean training = false;

	public LoadMedia2BibCommandModel(JLoadCommand command) {

	    this.command = command;
	    currentProgress = new CurrentProgress();
	    currentProgress.setIndeterminate(false);
	    currentProgress.setStatusMessage(m_String.getString("Executing Command"));

	}

        public boolean isMultiLineStatusMessageGenerated() {

            return true;

        }

	public int getVerticalSize() {

	    return -1;

	}

	public String getMultiLineStatusTemplate() {

	    String t = "                                    \n";
	    return t + t + t + t;

	}

	private void initProgress(String s) {

	    java.util.StringTokenizer st = new java.util.StringTokenizer(s, ",");
	    Integer i = new Integer(0);
	    Integer proc = null;
	    Integer errs = null;
	    Integer ins = null;
	    Integer upd = null;
	    Integer rej = null;
	    Integer flofst = null;

	    try {
		while(st.hasMoreTokens()) {
		    String tok = st.nextToken().trim();
		    if (tok.startsWith("proc=")) {
			i = Integer.valueOf(tok.substring(5));
			proc = i;
		    } else if (tok.startsWith("errs=")) {
			i = Integer.valueOf(tok.substring(5));
			errs = i;
		    } else if (tok.startsWith("ins=")) {
			    i = Integer.valueOf(tok.substring(4));
			ins = i;
		    } else if (tok.startsWith("upd=")) {
			    i = Integer.valueOf(tok.substring(4));
			upd = i;
		    } else if (tok.startsWith("rej=")) {
			    i = Integer.valueOf(tok.substring(4));
			rej = i;
		    } else if (tok.startsWith("flofst=")) {
			    i = Integer.valueOf(tok.substring(7));
			flofst = i;
		    }
		}

		// Unlike the load model, flofst is also required, because it drives the bar.
		if ((proc == null) || (ins == null) || (upd == null) || 
		    (errs == null)  || (flofst == null)) {
		    return;
		}

		int procsize = proc.toString().length();
		int inssize = ins.toString().length();
		int updsize = upd.toString().length();
		int errssize = errs.toString().length();
		procsize = procsize + ((procsize > 3) ? procsize/3 : 0);
		inssize = inssize + ((inssize > 3) ? inssize/3 : 0);
		updsize = updsize + ((updsize > 3) ? updsize/3 : 0);
		errssize =  errssize + ((errssize > 3) ? errssize/3 : 0);

		// Here the label is not counted: each number is padded to a 15-column field after its
		// label. A 6-character "12,345" gets 9 spaces.
		procsize = Math.abs(15 - procsize);
		inssize = Math.abs(15 - inssize);
		updsize = Math.abs(15 - updsize);
		errssize = Math.abs(15 - errssize);

		String t = "                                                  ";
		String f = m_String.getString("# Records processed: ") +
		    t.substring(0,procsize) + 
		    "{0, number, #,###,###,###}\n" +
		    m_String.getString("# Records inserted: ") +
		    t.substring(0,inssize) +
		    "{1, number, #,###,###,###}\n" +
		    m_String.getString("# Records updated:  ") +
		    t.substring(0,updsize) +
		    "{2, number, #,###,###,###}\n" +
		    m_String.getString("# Errors:           ") +
		    t.substring(0,errssize) +
		    "{3, number, #,###,###,###}\n";

		String bf = m_String.getString("Processed:") +
		    "{0, number, #,###,###,###}  " +
		    m_String.getString("Inserted:") +
		    "{1, number, #,###,###,###}  " +
		    m_String.getString("Updated:") +
		    "{2, number, #,###,###,###}  " +
		    m_String.getString("Errors:") +
		    "{3, number, #,###,###,###}";

		Object[] args = new Object[4];
		args[0] = proc;
		args[1] = ins;
		args[2] = upd;
		args[3] = errs;
		String r = java.text.MessageFormat.format(f, args);

		currentProgress.setStatusMessage(r);
		currentProgress.setBriefMessage(java.text.MessageFormat.format(bf, args));
		// A non-numeric value leaves the whole progress object unchanged.
		currentProgress.setCurrent(flofst.intValue());

	    } catch (NumberFormatException e) {
	    }

	}

	public CurrentProgress processExecuteRecieve(Map map) {

	    String ifile = null;
	    statusFilename = (String)map.get("status_filename");
	    JLoadXValue xval = command.getXValue("TrainingMode");
	    training = false;
	    if ((xval != null) && (xval.getValue() != null) &&
		(xval.getValue().equals("true"))) {
		training = true;
	    }
	    currentProgress.setMin(0);
	    JLoadXValue iFileVal = command.getXValue("InputFile");
	    if (iFileVal != null) {
		ifile = iFileVal.getFullFilename();
	    }
	    if (ifile != null) {
		JLoadManager.Entry entry =
		    JLoadManager.getJLoadManager().getJLoadFileEntry("", ifile);
		currentProgress.setMax(entry.getByteSizeAsInt());
	    }
	    currentProgress.setCurrent(0);

	    currentProgress.setIndeterminate(false);
	    currentProgress.setStatusMessage(getMultiLineStatusTemplate());
	    currentProgress.setBriefMessage("");

	    return currentProgress;

	}

	public Map processStatusSend() {
	    HashMap map = new HashMap();
	    map.put("status_filename", statusFilename);
	    return map;
	}

	public CurrentProgress processStatusRecieve(Map map) {

	    String currentStatus = "current_status";
	    String cs = (String)map.get("current_status");

	    if (cs != null) {
		initProgress(cs);
	    }

	    return currentProgress;

	}

	public void processCancelRecieve(Map map) {


	}

    }

    /**
     * Progress model for util.marcview.search. It stays indeterminate until the first offset
     * arrives, then counts the distinct log messages seen.
     */
    public static class SearchCommandModel implements CommandModel {

	CurrentProgress currentProgress;
	JLoadCommand command;
	int numberFound;
	int numberChecked;
	int repeatedProcessMessage;
	String previousLogMessage;
	String previousProgressMessage;
	private final int DOT_MAX = 20;

	public SearchCommandModel(JLoadCommand command) {

	    this.command = command;
	    init();
	    currentProgress = new CurrentProgress();
	    currentProgress.setIndeterminate(false);
	    currentProgress.setBriefMessage("");
	    Thread.yield();

	}

        public boolean isMultiLineStatusMessageGenerated() {

            return true;

        }

	public String getMultiLineStatusTemplate() {

	    return "                              ";

	}

	public int getVerticalSize() {

	    return -1;

	}

	public CurrentProgress processExecuteRecieve(Map map) {

	    // Counters are reset on each execute, because the model object is reused across runs of
	    // the same command.
	    init();

	    JLoadXValue xv = command.getXValue("InputFile");
	    currentProgress.setMin(0);

	    if (xv != null) {

		String ifile = xv.getFullFilename();
		if (ifile != null) {
		    JLoadManager.Entry entry =
			JLoadManager.getJLoadManager().getJLoadFileEntry(
				"", ifile);
		    currentProgress.setMax(entry.getByteSizeAsInt());
		}

	    }

	    currentProgress.setCurrent(0);
	    currentProgress.setIndeterminate(true);
	    currentProgress.setStatusMessage(m_String.getString("Please wait..."));
	    currentProgress.setBriefMessage("");

	    return currentProgress;

	}

	public Map processStatusSend() {
	    return new HashMap();
	}

	public CurrentProgress processStatusRecieve(Map map) {

	    Vector v = (Vector)map.get("log_messages");
	    if (v == null) return currentProgress;

	    // if there's nothing new at all
	    if (v.size() < 1) {
		// if we need to, update the dots
		if (previousProgressMessage.length() > 0) {
		    currentProgress.setStatusMessage(messageHelper());
		}
		return currentProgress;
	    }

	    // Only the newest log message counts. A message that differs from the previous one bumps
	    // numberChecked by one, however many messages arrived in this poll.
	    String lastMessage = (String)v.elementAt(v.size()-1);

	    // Increment number checked, just checks
	    if (!lastMessage.equals(previousLogMessage)) {
		numberChecked++;
		previousLogMessage = lastMessage;
	    }

	    // A message without a comma is a bare byte offset while checking continues. A message with
	    // a comma is "found, offset, ..."; the offset starts two characters after the first comma
	    // and ends at the second comma. "3, 40960, x" gives numberFound 3 and offset 40960.
	    int i = lastMessage.indexOf(",");
	    if (i == -1) {
		// checking is not done
		int offset = 0;
		try {
		    offset = Integer.parseInt(lastMessage);
		    currentProgress.setCurrent(offset);

		    // helps reflect change from indeterminate state to
		    //    normal state
		    if (numberFound == 0) {
			currentProgress.setIndeterminate(false);
		    }

		    // will update the message if necessary
		    currentProgress.setStatusMessage(messageHelper());
		} catch (NumberFormatException e) {
		}
		return currentProgress;
	    }

	    String s;

	    // The part before the first comma must be an integer. It is parsed outside any try, so
	    // other text throws NumberFormatException to the caller.
	    numberFound = Integer.parseInt(lastMessage.substring(0,i));
	    int j = lastMessage.indexOf(",", i+1);

	    // Without a second comma, numberFound is updated but the offset and message are not.
	    if (j == -1) return currentProgress;
	    s = lastMessage.substring(i+2, j);

	    int offset;

	    try {
		offset = Integer.parseInt(s);
	    } catch (NumberFormatException e) {
		return currentProgress;
	    }

	    currentProgress.setCurrent(offset);

	    String m = messageHelper();
	    currentProgress.setStatusMessage(m);
	    currentProgress.setBriefMessage(m);
	    currentProgress.setIndeterminate(false);

	    return currentProgress;


	}

	private void init() {

	    numberFound = 0;
	    numberChecked = 0;
	    repeatedProcessMessage = 0;
	    previousLogMessage = "";
	    previousProgressMessage = "";

	}

	public void processCancelRecieve(Map map) {


	}

	private String messageHelper() {

	    String message = Integer.toString(numberChecked) + " " +
		    m_String.getString("checked.");

	    if (previousProgressMessage.equals(message)) {
		repeatedProcessMessage++;
	    } else {
		repeatedProcessMessage = 0;
	    }
	    previousProgressMessage = message;

	    // Too many dots are put on, so just reset after a certain
	    //   number of dots are put on.
	    if (repeatedProcessMessage >= DOT_MAX) {
		repeatedProcessMessage = 0;
	    }
	    // Each poll that produces the same "N checked." text adds one more dot. After DOT_MAX (20)
	    // repeats the count resets to 0, so at most 19 dots show. For example, the third identical
	    // poll in a row yields "12 checked..".
	    for (int i = 0; i < repeatedProcessMessage; i++) {
		message += ".";
	    }
	    return message;

	}

    }

    /**
     * Progress model for util.marcview.count. It renders a three-column tag/count table in a
     * 400-pixel tall, scrolling dialog.
     */
    public static class CountCommandModel implements CommandModel {

	CurrentProgress currentProgress;
	JLoadCommand command;
	String filename;

	public CountCommandModel(JLoadCommand command) {

	    this.command = command;
	    currentProgress = new CurrentProgress();
	    currentProgress.setIndeterminate(false);
	    currentProgress.setStatusMessage(m_String.getString("Executing Command"));

	}

        public boolean isMultiLineStatusMessageGenerated() {

            return true;

        }

	public String getMultiLineStatusTemplate() {

	    // Three header columns separated by four spaces, the same separator formatCounts places
	    // between data columns.
	    String s = m_String.getString("Tag      Count");
	    return s + "    " + s + "    " + s;

	}

	public int getVerticalSize() {

	    return 400;

	}

	private void formatCounts(String s, int numRecords) {

	    java.util.StringTokenizer st = new java.util.StringTokenizer(s);
	    ArrayList tags = new ArrayList();
	    ArrayList counts = new ArrayList();

	    // Tokens must come in tag/count pairs of integers. An odd token count makes the second
	    // nextToken throw NoSuchElementException, and a non-numeric token makes new Integer throw
	    // NumberFormatException.
	    while (st.hasMoreTokens()) {
		String tag = st.nextToken();
		String cnt = st.nextToken();
		tags.add(new Integer(tag));
		counts.add(new Integer(cnt));
	    }

	    String ftag = "{0, number,000}";
	    String fcnt = "{0, number,#,###,###,###,###}";
	    Object[] args = new Object[1];
	    StringBuffer sb = new StringBuffer();

	    int[] inds = new int[3];
	    // The tags are laid out in three columns read top to bottom, and the first column gets the
	    // extra rows when the count is not a multiple of 3. With 10 tags, off1 becomes 4 and off2
	    // becomes 8, so the rows hold indices (0,4,8), (1,5,9), (2,6), (3,7). With 9 tags, off1 is
	    // 3 and off2 is 6, giving exactly three full rows.
	    int off1 = tags.size()/3;
	    int off2 = off1 * 2;

	    if ((tags.size() % 3) != 0) {
		++off1;
		off2 += 2;
	    }

	    sb.append(m_String.getString("File Name:          ") +
		    "  " +
		    filename + "\n");
	    sb.append(m_String.getString("Number of Records:  ") +
		    "  " +
		    numRecords + "\n\n");
	    sb.append(getMultiLineStatusTemplate()).append("\n");

	    for (int i = 0; i < off1; i++) {
		inds[0] = i;
		inds[1] = i + off1;
		inds[2] = i + off2;

		for (int j = 0; (j < 3) && (inds[j] < tags.size()); j++) {
		    if (j != 0) {
			sb.append("    ");
		    }

		    args[0] = tags.get(inds[j]);
		    String t = MessageFormat.format(ftag, args);
		    args[0] = counts.get(inds[j]);
		    String c = MessageFormat.format(fcnt, args);

		    sb.append(t);
		    int l = c.length();

		    // Right-align the count
		    int gap = 11;
		    // Right-aligns the count within 11 characters. "1,234" gets 6 leading spaces; a count
		    // wider than 11 gets none and pushes the row out.
		    for (int k = 0; k < (gap - l); k++) {
			sb.append(" ");
		    }
		    sb.append(c);
		}
		sb.append("\n");
	    }
	    currentProgress.setStatusMessage(sb.toString());

	}

	public CurrentProgress processExecuteRecieve(Map map) {

	    JLoadXValue xv = command.getXValue("InputFile");
	    currentProgress.setMin(0);

	    if (xv != null) {

		String ifile = xv.getFullFilename();
		if (ifile != null) {
		    JLoadManager.Entry entry =
			JLoadManager.getJLoadManager().getJLoadFileEntry(
				"", ifile);
		    currentProgress.setMax(entry.getByteSizeAsInt());
		}

		// Get rid of all the extra path stuff
		int i = (ifile != null) ? ifile.lastIndexOf("/") : -1;
		// Only the part after the last '/' is shown as the file name in the table header.
		if (i != -1) {
		    filename = ifile.substring(i+1);
		} else {
		    filename = ifile;
		}

	    }

	    currentProgress.setCurrent(0);
	    currentProgress.setIndeterminate(false);
	    currentProgress.setStatusMessage(getMultiLineStatusTemplate());
	    currentProgress.setBriefMessage("");

	    return currentProgress;

	}

	public Map processStatusSend() {

	    return new HashMap();

	}

	public CurrentProgress processStatusRecieve(Map map) {

	    Vector v = (Vector)map.get("log_messages");
	    if ((v == null) || (v.size() < 1)) return currentProgress;

	    String lastMessage = (String)v.elementAt(v.size()-1);

	    // The last log message is read as "offset records tag count tag count ...". For example,
	    // "20480 150 1 150 245 148" sets the bar to 20480, reports 150 records, and lists tag 001
	    // with 150 and tag 245 with 148. A message without a space leaves the progress unchanged.
	    int i = lastMessage.indexOf(" ");

	    // if checking is not done
	    if (i == -1) return currentProgress;

	    String s = lastMessage.substring(0, i);

	    int offset;

	    try {
		offset = Integer.parseInt(s);
	    } catch (NumberFormatException e) {
		return currentProgress;
	    }

	    currentProgress.setCurrent(offset);

	    int j = lastMessage.indexOf(" ", i+1);

	    if (j == -1) return currentProgress;
	    String num = lastMessage.substring(i+1,j);
	    s = lastMessage.substring(j+1);

	    // The record count is parsed outside the try, so a non-numeric second field throws
	    // NumberFormatException out of the status poll.
	    formatCounts(s, Integer.parseInt(num));

	    String m = num + " " +
		m_String.getString(" records processed");
	    currentProgress.setBriefMessage(m);

	    return currentProgress;

	}

	public void processCancelRecieve(Map map) {


	}

    }

}
