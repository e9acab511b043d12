package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
* This is a text editor that loads a File into a single scrollable
* text area.
 */
public class iiisimpletexteditor extends iiipanel implements milprintable, WindowListener
{
	// Action commands:
	public static final String CLOSE					= "close_editor";
	public static final String PRINT					= "print";
	
	/**
	 * This is the maximum number of characters in a printed row, when a space allows the line to
	 * be broken.
	 */
	public static final int LINE_LEN = 80;          //length of line for tokenizing

	// For handling overall images:
  	public static iiiimageloader m_ImageLoader 			= 
  				iiiimageloader.getInstance();
	
	/**
	 * This flag lets pack build the layout only once, even when it is called from several places.
	 */
	protected boolean				m_bIsPacked			= false;
	protected iiicontainer			m_Container;
	protected JTextComponent		m_Editor;
	protected JScrollPane			m_ScrollPane;
    protected String                m_sFileName;

	private iiiaction				m_PrintActn;
	private iiiaction			    m_CloseActn;
	
	private boolean					m_bIsWordWrapping	= false;
	
	/**
	* Constructor for no init file.
	 */
	public iiisimpletexteditor()
	{
		this(null);
	} // end iiisimpletexteditor()
	
	/**
	* Make a new editor window with text from the indicated file.
	@param f the file to load
	 */
	public iiisimpletexteditor(File f)
	{
		super();
        m_sFileName = new String("");
		
		// The editor must exist before pack wraps it in the scroll pane. setWordWrap runs after
		// pack, because it does nothing while m_ScrollPane is null. The override runs during
		// construction, before a subclass's own field initializers.
		m_Editor = initializeEditor();
		
		// Automatically pack this editor for the subtype:
		pack();
		
		// Stop word wrap
		setWordWrap(false);
		
		// Check for known files that we're trying to load here:
		if (f != null)
		{
			setFile(f);
		} // end if
	} // end iiisimpletexteditor(File f)
	
	/**
	* Load the file into the editor.  If it is not found, post an error 
	* message box.
	@param f the file to open
	 */
	public void setFile(File f)
	{
		if (f != null)
		{
			// Load the file:
			FileReader reader = null;
			try
			 {
            	// The name is set before reading, so even a failed load gives the frame this
            	// file's title.
            	m_sFileName = f.getName();
				reader = new FileReader(f);
				m_Editor.read(reader, null);
			} // end try
			catch (IOException ioe)
			 {
			    // Any IOException raised while opening or reading shows this same message.
			    milmsgbox mb = new milmsgbox("Error");
		        mb.addMessage(milstring.getInstance().getString("File not found"));
		        mb.showDialog(this.getTopLevelFrame());
			} // end catch IOException
			finally
			 {
		        // Errors on close are ignored once the read has finished or failed.
		        if (reader != null)
		         {
		            try
		             {
			            reader.close();
		             } // end try
		            catch (IOException ioe)
		             {
		             } // end catch IOException
		         } // end if
			} // end finally
		} // end if
	} // end setFile(File f)
	
	public void setEditable(boolean bIsEditable)
	{
		getEditor().setEditable(bIsEditable);
	} // end setEditable(boolean bIsEditable)
	
	/**
	* Set up the user interface for this editor.
	 */
	public void pack()
	{
		// Ensure that we run this just one time:
		if (m_bIsPacked)
		{
			return;
		} // end if
		
		// Set up all children widgets:
		m_bIsPacked = true;
		
		// Put the editor in a scroll pane:
		m_ScrollPane = 
			new JScrollPane(m_Editor);

		setLayout(new BorderLayout());
		// The scroll pane fills the panel. The frame's toolbar and menus are added by the
		// container, not here.
		add(m_ScrollPane, BorderLayout.CENTER);
	} // end pack()
	
	/**
	* Set up actions specific to this type of panel.  Caller will invoke at the 
	* appropriate time.  Subclasses should chain to this method to ensure that
	* their actions get hooked up as well.
	@param actionMgr the action manager that is being notified to use this 
		   menu item
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		// The superclass actions are set up first, then this editor's File menu actions.
		super.setupActions(actionMgr);
		createFileActions(actionMgr);
	} // end setupActions(iiiactionmanager actionMgr)

	/**
	* Create actions specific to this panel for the file menu.
	 */
	private void createFileActions(iiiactionmanager actionMgr)
	{
        /************
         * CREATE MENUS
         ************/
        // The menu itself:
        actionMgr.createMenu(iiiactionmanager.FILE_MENU, getFileMenuOrder());
        
        
        /************
         * CREATE FILE MENU ACTIONS
         ************/
        m_PrintActn = new iiiaction(PRINT, "&Print (Standard Printer)", "Print",
			"&Print (Standard Printer)", "print.png")
         {
            public void actionPerformed(ActionEvent e)
             {
                iiisimpletexteditor.this.print();
             } // end actionPerformed()
         }; // end anonymous subtype of iiiaction

        m_CloseActn = new iiiaction(CLOSE, "&Close", "&Close", null,
        	"close_file.png")
         {
            public void actionPerformed(ActionEvent e)
             {
                // Close only hides the frame. The panel and its container are kept and reused by
                // the next display(true).
                iiisimpletexteditor.this.display(false);		// Simple editors close and hide
             } // end actionPerformed()
         }; // end anonymous subtype of iiiaction

     	actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
     	actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);
	} // end createFileActions(iiiactionmanager actionMgr)
	
	/**
	 * Subclasses may override this to add entries. Each entry must match an action command passed
	 * to actionMgr.add.
	 */
	protected Vector getFileMenuOrder()
	{
		Vector order = new Vector(10);

		order.addElement(PRINT);
		order.addElement(CLOSE);

		return order;
	} // end getFileMenuOrder()
	/**
  	* Clean up the actions used for this editor.  Can be overridden by
  	* subclasses to add more actions, but they should chain to this at the 
  	* end of their method.
  	@param actionMgr
  	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_PrintActn);
		actionMgr.remove(m_CloseActn);
	} // end removeActions(iiiactionmanager actionMgr)
    
    /*************************************************************************
	 ****************************  Toolbar Support  **************************
	 *************************************************************************/
  	/**
  	* If you want to use a particular toolbar, override this method 
  	* on an instantiated iiipanel.  Only one toolbar can be displayed.
  	@return the tool bar that you want to use to display 
  	  this iiipanel-derived instance
  	 */
	protected iiitoolbar initializeToolbar()
	{
		iiitoolbar toolBar = new iiitoolbar();
		toolBar.setOrder(getToolbarSortOrder());
		
		return toolBar;
	} // end initializeToolbar()
	
	// The toolbar follows the same order as the file menu:
 	  protected Vector getToolbarSortOrder()
  	{
  	  // These entries are action commands and must match the File menu actions.
  	  Vector toolbarOrder = new Vector(10);

      toolbarOrder.add(PRINT);
      toolbarOrder.add(CLOSE);

      return toolbarOrder;
  	} // end getToolbarSortOrder()
  	
  	/**
  	* This iiisimpletexteditor handler uses a iiicontainer to get to the
	* toolbar.
	@return the iiitoolbar for this panel
	 */
  	public iiitoolbar getToolbar()
  	{
  		// Calling this creates the frame and its actions if they do not exist yet.
  		return getDisplayContainer().getToolbar();
  	} // end getToolbar()
  	
    protected void initializeDisplayContainer()
    {
    	// The container and its actions are built once, on first use. After that, this method does
    	// nothing.
    	if (m_Container == null)
    	{
	   		// Auto-pack the editor (if you haven't already!)
	    	if (m_bIsPacked == false)
	    	{
	    		pack();
	    	} // end if
	    	
	    	// Embed the editor in a frame of its own:
			m_Container = new iiiframe();
			// This panel listens to its own frame, so closing the window hides it through
			// windowClosing.
			m_Container.addWindowListener(this);

			// Some programmers make use of a toolbar.  The defacto
			// standard is to support it if it wishes to be supported:
			m_Container.setToolbar(initializeToolbar());
			
	    	// Embed this iiipanel (with its integrated editor)
	    	// in the top-level iiicontainer:
			m_Container.setIiipanel(this);

			// Set up our menu, toolbar, etc.
			iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
			// Actions are set up after the panel is placed in the container, so the menus and
			// toolbar attach to this frame.
			setupActions(actionMgr);
    	} // end if
    } // end initializeDisplayContainer()
    
    protected iiicontainer getDisplayContainer()
    {
    	initializeDisplayContainer();
		return m_Container;
    } // end getDisplayContainer()

    /**
	* Simple text editors may display a special title for the frame; override
	* this method to alter this title.  The default value is the name of the
	* file that is loaded into this editor.
	@return the title to display on the top-level container for this window.
	 */
	protected String getDisplayContainerTitle()
	{
	    return m_sFileName;
	} // end getDisplayContainerTitle()
	
    public void display(boolean bDisplay)
    {
		if (bDisplay)
		{
			// The title is read again on every show, so a file loaded after the first display
			// shows its name next time.
			getDisplayContainer().setTitle(getDisplayContainerTitle());
			// The size is reset to 650x500 on every show, so any resizing by the user is lost.
			getDisplayContainer().setSize(650, 500);
			getDisplayContainer().setVisible(true);
		} // end if
		else
		{
		  	getDisplayContainer().setVisible(false);
		} // end else
	} // end display(boolean bDisplay)
	
	// Get the title for this printable type:
	protected String getTitle()
	{
		milstring strings = milstring.getInstance();
		Date today = new Date();
		// The date and time are taken when the title is built, which happens at print time for
		// addPrintData.
		return strings.getString("Request Report") + " " + today.toString();
	} // end getTitle()
	
	/**
	* Many editors such as the simple text editor would like to word-wrap
	* what is loaded into it.  This propagates any word wrapping settings
	* in a way that all types of editors will honor.
	* @param bIsWordWrapping if you want to use word wrapping, then set
	*		 this to <b>true</b>
	 */
	public void setWordWrap(boolean bIsWordWrapping)
	{
		// The flag is always stored, but it takes effect only on a JTextArea and only once the
		// scroll pane exists. pack does not apply it later.
		m_bIsWordWrapping = bIsWordWrapping;
		
		if (m_bIsWordWrapping && (getEditor() != null) &&
			(m_ScrollPane != null))
		{
			// Only on a basic JTextArea can you set line wrapping:
			if (getEditor() instanceof JTextArea)
			{
				((JTextArea) getEditor()).setLineWrap(true);
				((JTextArea) getEditor()).setWrapStyleWord(true);
				
				// No horizontal scrolling while wrapping:
				m_ScrollPane.setHorizontalScrollBarPolicy(
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			} // end if				
		} // end if
		else if (m_bIsWordWrapping == false && (getEditor() != null) &&
			(m_ScrollPane != null))
		{
            if (getEditor() instanceof JTextArea)
            {
				// Undo the old changes:
				((JTextArea) getEditor()).setLineWrap(false);
				((JTextArea) getEditor()).setWrapStyleWord(false);

				// Turning wrapping off also resets the vertical policy, which turning wrapping on
				// never changes.
				m_ScrollPane.setHorizontalScrollBarPolicy(
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				m_ScrollPane.setVerticalScrollBarPolicy(
					JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			} // end if				            
		} // end else if
	} // end setWordWrap(boolean bIsWordWrapping)
	
	public boolean isWordWrapping()
	{
		return m_bIsWordWrapping;
	} // end isWordWrapping()
	
	/*************************************************************************
	 ***************************  milprintable interface  ************************
	 *************************************************************************/
	/**
	* Simply handle the print command from this interface; you will need to
	* access the text that is in the editor...
	@return true if the print succeeded, false otherwise
	 */
	public boolean print()
	{
		// No prompt is shown: the standard printer takes its defaults.
		return print(false);
	} // end print()
	
	/**
	* Call the standard printing mechanisms to print the results of 
	* this interface to a printer.  If we have a standard printer,
	* this will print to that printer immediately.  Otherwise, the
	* incoming boolean flag indicates whether to make the user
	* pick a printer (and set up the page) or to take the defaults.
	* @param bPrompt if you want to make the user choose a printer
	*			and possibly set up the page, or have it come up ready
	*			to print (when you are not at a standard printer)
	* @return true if the print succeeded, false otherwise
	 */
	public boolean print(boolean bPrompt)
	{
		PrintDoc doc = new PrintDoc(this);
		
		// No page numbers on these reports:
		doc.setPageNumbering(false);
		// Print it:
		return (milprinter.getStandardPrinter().print(doc, bPrompt));
	} // end print(boolean bPrompt)
	
	/*************************************************************************
	 *************************  Override this stuff  ************************
	 *************************************************************************/
	protected JTextComponent initializeEditor()
	{
		// Subclasses may supply another editor. Word wrapping applies only when it is a JTextArea.
		JTextComponent c = new JTextArea();
		return c;
	} // end initializeEditor()
	
	protected JTextComponent getEditor()
	{
		return m_Editor;	
	} // end getEditor()
	
	/**
	* Get the text that is in the editor.  This can be overridden by
	* child implementations of <code>milprintable</code>.  It should return
	* the text that is in the editor.
	@return the text of the editor
	 */
	protected String getEditorText()
	{
		return getEditor().getText();
	} // end getEditorText()
	
	/**
	* Pass focus requests on to the editor.
	 */
	public void requestFocus()
	{
		getEditor().requestFocus();
	} // end requestFocus()
	
	/*************************************************************************
	 *******************************  milprintable interface  *******************
	 *************************************************************************/
	/**
	* The report from this interface, merged into a List that is immediately
	* returned to the caller.
	@param prtData the List that contains the data for a report; If you 
	  subclass this, make sure to append data to this List instead of
	  replacing or cloning the parameter list.
	  
	  Note: To add a list data, create a new List() and add it to this
		  print data.
	  Note: To add text to your print data, just add it to this List.
		  For example: prtData.add("Report Title");
	 */
	public void addPrintData(List prtData)
	{
		// Nothing to print for an empty editor:	
		String sData = getEditorText();
		// An empty editor adds nothing, not even the title.
		if (sData.length() == 0)
		{
			return;
		} // end if
		
		// That first line is always the title:
		prtData.add(getTitle());
		
		// Separate the title from the body with a blank line:
		Vector ret = new Vector();
		// The title is added as a plain String, while the separator and each body row are
		// one-element Vectors.
		ret.add("");
		prtData.add(ret);
		
		Vector rows = new Vector();
		int nMaxMessageLen = LINE_LEN;
		String token;
  		StringTokenizer st = null;	// a tokenizer to break the message
  									// into lines of length nMaxMessageLen
  									// at logical word boundaries
  		int nTokenLen = 0;
  		int nLastTokenLen = 0;
  		int i = -1;
  		int j = -1;
  		Vector v = null;
  		
  		// With returnDelims set to true, each "\n" comes back as its own token, which is what lets
  		// blank lines be detected.
  		st = new StringTokenizer(sData, "\n", true);
  		while (st.hasMoreTokens() == true)
  		{
  			token = st.nextToken();
  			// The length is taken before splitting, so the row test below uses the line's original
  			// length.
  			nTokenLen = token.equals("\n") ? 0 : token.length();
  			
  			// Break long lines at word boundaries:
  			while (token.length() > nMaxMessageLen)
  			{
  				// The search starts at index 80 and goes back, so a head is at most 80 characters.
  				// In a 100-character line with its last early space at 75, a 75-character row is
  				// cut off and 24 characters remain.
  				i = token.lastIndexOf(' ', nMaxMessageLen);
				if (i > -1)
	  			{
	  				v = new Vector();
	  				v.add(token.substring(0, i));
	  				rows.add(v);
	  				
	  				// Save off the remaining, unprocessed string:
					token = token.substring(i + 1);
	  			} // end if
				else
				{
					// No space within the limit - split at the first
					// space instead:
					j = token.indexOf(' ');
					// Breaking at the first space gives a row longer than LINE_LEN. A remainder
					// with no spaces is kept whole, however long it is.
					if (j > -1)
					{
						v = new Vector();
		  				v.add(token.substring(0, j));
		  				rows.add(v);
	  				
		  				// Continue processing the rest:
						token = token.substring(j + 1);	
					} // end if
					else
					{
						// No space at all; keep the rest as one line:
						break;
					} // end else
				} // end else
  			} // end while
  			
  			// A text token becomes a row; a newline delimiter only becomes
  			// a blank row when it follows another newline (an empty line):
  			if (nTokenLen > 0 || nLastTokenLen == 0)
  			{
  				// For example, "ab\n\ncd" gives the tokens ab, \n, \n and cd, which become the
  				// rows ab, a blank row and cd.
  				v = new Vector();
	  			v.add( (nTokenLen > 0) ? token : "");
	  			
	  			rows.add(v);
  			} // end if
  			
  			nLastTokenLen = nTokenLen;
  		} // end while
  		
		// Append the body rows:
		prtData.addAll(rows);
	} // end addPrintData(List prtData)
	

//*************************************************************************
//* WindowListener Interface 	
//*************************************************************************

	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}

	public void windowClosing(WindowEvent e) {

		// Closing the window only hides it, just like the Close action.
		display(false);
	}
	
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
