/*
 * Builds the patron barcode entry strip: a back-to-browse button, a text field and a Search button
 * laid out in one row. Enter in the field or a Search click reaches actionPerformed, which either
 * asks listeners to start browsing (blank input) or sends the text to
 * MilProgRegProtocol.scanBarcode and branches on the reply's status word. Results go out as
 * MilProgEvents to registered MilProgListeners: brief patron record, good scan, picture,
 * signature, browse start or patron-on-fly launch. A not-exact reply is confirmed by the user and
 * then rescanned with the suggested barcode, and error replies are shown in a message box. In the
 * non-web skin, paintComponent tiles a supplied background image around the search box and draws
 * its border lines.
 */
package com.taltalix.programreg;

import com.taltalix.AppContext;
import com.taltalix.SierraColor;
import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraImage;
import com.taltalix.SierraSearchPanel;
import com.taltalix.SierraSearchTextField;
import com.taltalix.SierraToolbarButton;
import com.taltalix.computil;
import com.taltalix.enableable;
import com.taltalix.iiigbc;
import com.taltalix.iiilog;
import com.taltalix.loginOptions;
import com.taltalix.milmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.statusbar;
import com.taltalix.uipropertychangelistener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The Patron Barcode Scan panel
 */
public class MilProgScanBarcodePanel extends SierraSearchPanel implements enableable, ActionListener
{
	public static final int PATRON_SCAN = 1;

	public static final int WARNOK			= 1;
	public static final int WARNERROR		= 2;
	public static final int WARNERRORSTATUS	= 3;
	public static final int WARNCANCEL		= 4;
	public static final int WARNABORT		= 5;

	/**
	 * Numeric codes for the reply status words abort, done, error and ok; the constructor maps
	 * those words to these values in m_StatusHash.
	 */
	public static final int ABORT	= 0;
	public static final int DONE	= 1;
	public static final int ERROR	= 2;
	public static final int OK		= 3;

	/**
	 * Prompt kinds; the constructor maps lowercase keywords such as yesorno or entervispin to
	 * these values in m_TypeHash.
	 */
	public static final int TYPEOK				= 0;
	public static final int TYPEYESORNO			= 1;
	public static final int TYPEMULITCHOICE		= 2;
	public static final int TYPEINPUTDATE		= 3;
	public static final int TYPERATING			= 4;
	public static final int TYPEENTERVISPIN		= 5;
	public static final int TYPELIST			= 6;

	public static final int CORNER_LAYOUT=0;

	public static final int TIMEOUT=900; 

	/**
	 * Scan text longer than this is cut before it is sent, so a 95-character scan is sent as its
	 * first 80 characters.
	 */
	public static final int MAX_SEARCH_STRING_SIZE = 80;

	/**
	 * Shared string source for the label, button and dialog texts; format fills %0 and %1
	 * placeholders in order.
	 */
	public static milstring m_String=milstring.getInstance();

	public boolean m_bShowWarning=false;
	public int m_nTimeoutCounter=0;
	private SierraToolbarButton m_BackToBrowseBtn;


	/**
	 * Tiling state for paintComponent: the image and its full pixel size, used to wrap the source
	 * x offset, and imageBounds, whose x and y give the source offset and whose width and height
	 * give the area to fill. While the image is null, no tiling is done.
	 */
	Image backgroundImage = null;
	Rectangle imageBounds;
	int imageWidth;
	int imageHeight;

	public static final int INDEX_SEARCH_NOT_PASSWORDED = -1;		// Passworded search option will not be used.
	public static final int INDEX_SEARCH_NOT_ALLOWED = 0;			// Unable to perform passworded search
		
	private JLabel m_Label1=new JLabel(m_String.getString("Key or Scan Patron Barcode")); 
	private JPanel m_LabelPanel=new JPanel();
	private GridBagLayout m_LabelGBC;
	/**
	 * Set by the first pack call so components and listeners are added only once.
	 */
	private boolean m_bPacked=false;
	private boolean m_bEditPatronEnabled=false;
	/**
	 * When true, processBarcodeOk requires a recnum and takes its first character as the record
	 * type; when false the type stays '\0', so no picture or signature events are sent.
	 */
	private boolean m_bValidateRecnum=true;
	private boolean m_bIsPaneEnabled=true;
	/**
	 * Text of the last scan after truncation, quoted in log lines; clearStatus resets it together
	 * with the next two fields.
	 */
	private String  m_sLastScan="";
	private String  m_sLastServerStatus="";
	private String  m_sBrScannedBarcode=null;		
	private String  m_sScanData="";
	private Hashtable m_TypeHash=new Hashtable();
	private Hashtable m_StatusHash=new Hashtable();
	private loginOptions m_Options=null;
	/**
	 * Passed as the second argument to MilProgRegProtocol.scanBarcode; false until
	 * setBarcodeValidation is called.
	 */
	private boolean m_bBarcodeValidation;
	/**
	 * Owner component for every message box this panel shows.
	 */
	private Component m_Parent;

	public MilProgScanBarcodePanel()
	{
		super();
		// Registers with UIManager so that look-and-feel property changes reach this panel through
		// a uipropertychangelistener.
		UIManager.addPropertyChangeListener(new uipropertychangelistener(this));
		m_TypeHash.put("ok",           new Integer(MilProgScanBarcodePanel.TYPEOK));
		m_TypeHash.put("yesorno",      new Integer(MilProgScanBarcodePanel.TYPEYESORNO));
		m_TypeHash.put("multichoice",  new Integer(MilProgScanBarcodePanel.TYPEMULITCHOICE));
		m_TypeHash.put("inputdate",    new Integer(MilProgScanBarcodePanel.TYPEINPUTDATE));
		m_TypeHash.put("rating",       new Integer(MilProgScanBarcodePanel.TYPERATING));
		m_TypeHash.put("entervispin",  new Integer(MilProgScanBarcodePanel.TYPEENTERVISPIN));
		m_TypeHash.put("list",         new Integer(MilProgScanBarcodePanel.TYPELIST));

		m_StatusHash.put("abort", new Integer(MilProgScanBarcodePanel.ABORT));
		m_StatusHash.put("done",  new Integer(MilProgScanBarcodePanel.DONE));
		m_StatusHash.put("error", new Integer(MilProgScanBarcodePanel.ERROR));
		m_StatusHash.put("ok",    new Integer(MilProgScanBarcodePanel.OK));

		// In the web skin the panel is left transparent so what lies behind it shows through.
		if ( AppContext.isWebSkin() )
			setOpaque( false );
		
		m_Target=new SierraSearchTextField(15);
		m_Target.setLabel(m_Label1.getText());
		if (AppContext.isWebSkin())
		{			
			m_Target.setLabelFont(new Font("SansSerif", Font.BOLD, 14));
		}

		// Pins the field at its preferred size so the layout neither stretches nor shrinks it.
		Dimension d = m_Target.getPreferredSize();
		m_Target.setMinimumSize(d);
		m_Target.setMaximumSize(d);
		
		// The focus request is put on the event queue so it runs after the constructor has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				m_Target.requestFocus();
			}
		});
		m_LabelGBC = new GridBagLayout();
		m_LabelPanel.setLayout(m_LabelGBC);
		// The label sits at the west edge for left-to-right text and at the east edge for
		// right-to-left.
		m_LabelGBC.addLayoutComponent(m_Label1, new iiigbc(0,0,1,1,1.0,1.0,
				computil.isLeftToRight(this) ? GridBagConstraints.WEST : GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL,
						new Insets(5, 5, 5 ,5),
						0,0));
		m_LabelPanel.add(m_Label1);
		m_Search=computil.getJButton("&Search", null, null, 2.0, false, true, false);

		m_sPanelName = "MilProgScanBarcodePanel";


		// Two images of back.png, used as the button's two icons.
		Icon stdIcon = new ImageIcon( SierraImage.getInstance().getImage(1, "back.png") );
		Icon roIcon = new ImageIcon( SierraImage.getInstance().getImage(2, "back.png") );

		m_BackToBrowseBtn = new SierraToolbarButton(m_String.getString("Back to Browse"), stdIcon, roIcon);
		// The button is sized to its icon, and it starts disabled; other code can reach it through
		// getBackToBrowseBtn.
		m_BackToBrowseBtn.setPreferredSize( new Dimension(roIcon.getIconWidth(), roIcon.getIconHeight()) );
		m_BackToBrowseBtn.setBackground(new Color(0,0,0));
		m_BackToBrowseBtn.setRequestFocusEnabled(false);
		m_BackToBrowseBtn.setEnabled(false);
		// pack adds m_Target, m_Search and m_BackToBrowseBtn, so it has to run after all three are
		// created.
		pack();
		setPreferredSize(getPreferredSize());
		setDisableBarcodeValidation();
		// getMainPanel must return a milmainpanel, or the cast throws.
		m_Parent=((milmainpanel)getMainPanel()).getParentComponent();
	}
	/**
	 * Keeps the preferred height but narrows the width to the Search button plus insets; with a
	 * 70-pixel button and insets of 2 on each side the width is 74, or 75 plus insets if there is
	 * no button. The Dimension is a fresh object from getPreferredSize, so changing it here is
	 * harmless.
	 */
	public Dimension getMinimumSize()
	{
		Dimension preferredSize = getPreferredSize();
		if (m_Search != null)
			preferredSize.width = m_Search.getPreferredSize().width;
		else
			preferredSize.width = 75;
		preferredSize.width += getInsets().left + getInsets().right;
		return preferredSize;
	}
	
	/**
	 * Sums the parts laid out in pack: a 150-wide field and a 70-wide button give 152 + 72 = 224,
	 * and a 25-high button gives height 28. A visible 40x32 back button raises this to 264x32.
	 */
	public Dimension getPreferredSize()
	{
	    int width  = m_Target.getPreferredSize().width + 2;
	    width += m_Search.getPreferredSize().width + 2;
	    int height = m_Search.getPreferredSize().height + 3;
	    if (m_BackToBrowseBtn.isVisible())
	    {
	    	width += m_BackToBrowseBtn.getPreferredSize().width;
	    	height = Math.max(height, m_BackToBrowseBtn.getPreferredSize().height);
	    }

	    return new Dimension(width, height);
	}

	public void pack()
	{
		if (m_bPacked) return;
		m_bPacked=true;

		// Escape empties the field and returns focus to it whenever focus is anywhere inside this
		// panel.
		registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_Target.setText("");
				m_Target.requestFocus();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Components are added left to right: back button, field, Search button, with 1- or
		// 2-pixel struts between them.
		add(m_BackToBrowseBtn);
		add(Box.createHorizontalStrut(1));
		// The web skin wraps the field in an opaque box with a 3-pixel top strut, sized like the
		// field, so it lines up with the Search button below its own 2-pixel strut.
		if ( AppContext.isWebSkin() ) {
			Box box = Box.createVerticalBox();

			box.setBackground(m_Target.getBackground());
			box.setOpaque(true);

			box.add(Box.createVerticalStrut(3));
			box.add(m_Target);
			box.setPreferredSize(m_Target.getPreferredSize());
			box.setMaximumSize(m_Target.getMaximumSize());
			box.setMinimumSize(m_Target.getMinimumSize());
			this.add(box);
		} else {
			this.add(m_Target);
		}
		add(Box.createHorizontalStrut(1));
		Box box=Box.createVerticalBox();
		box.add(Box.createVerticalStrut(2));
		box.add(m_Search);
		box.add(Box.createVerticalStrut(1));
		add(box);
		add(Box.createHorizontalStrut(2));
		// This panel handles both Enter in the field and the Search click in actionPerformed.
		m_Target.addActionListener(this);
		m_Search.addActionListener(this);
	}

	public JTextField getTarget()
	{
		return(m_Target);
	}

	public void addMilProgListener(MilProgListener listener)
	{
		listenerList.add(MilProgListener.class,listener);
	}

	public void removemilProgListener(MilProgListener listener)
	{
		listenerList.remove(MilProgListener.class,listener);
	}

	/**
	 * The listener list holds class and listener pairs, so the loop steps by two from the end and
	 * calls the most recently added MilProgListener first, synchronously on the caller's thread.
	 */
	private void fireEvent(MilProgEvent event)
	{
		MilProgListener uil=null;
		Object[] listeners=listenerList.getListenerList();
		for (int i=listeners.length-2;i>=0;i-=2)
			if (listeners[i]==MilProgListener.class)
			{
				uil=((MilProgListener)listeners[i+1]);
				uil.MilProgAction(event);
			}
	}

	// Start the running
	//
	public void startPanel()
	{
		// Shows the panel and resets it to an empty field and cleared status bar, with focus in
		// the field.
		super.startPanel();
		this.setVisible(true);
		clearPanels();
		requestFocus();
	}
	
	/**
	 * Forwarded to the field so anything that focuses the panel lands in the barcode entry.
	 */
	public void requestFocus() {
		m_Target.requestFocus();
	}

	/**
	 * Posts the check-in-done request through the protocol, then resets the panel.
	 */
	public void doDone()
	{
		doneCheck();
		clearPanels();
	}

	public void setBrSelectedBarcode(String sBarcode)
	{
		m_sBrScannedBarcode=sBarcode;
	}

	public void setFieldText(String sText)
	{
		m_Target.setText(sText);
	}

	/**
	 * Stores the text without showing it in the field.
	 */
	public void setFieldData(String sText)
	{
		m_sScanData=sText;
	}

	/**
	 * Looks up the barcode in view-only mode; the field, GOODPATRONSCAN and error dialogs are left
	 * alone.
	 */
	public	void doScanBrowseBarcode(String sBarcode)
	{
		scanBarcodeViewOnly(sBarcode, sBarcode);
	}

	private void doneCheck()
	{
		MilProgRegProtocol.checkinDonePost();
	}

	/**
	 * Clears the patron state and every area of this panel's status bar.
	 */
	public void clearPanels()
	{
		clearPatron();
		statusbar.getStatusBar(this).clearAll();
	}

	public void clearStatus()
	{
		m_sLastScan="";
		m_sLastServerStatus="";
		m_sBrScannedBarcode=null;
	}

	/**
	 * Drops the last-scan state, empties the field and disables patron editing until setUpPatron
	 * enables it again.
	 */
	public void clearPatron()
	{
		clearStatus();
		setFieldText("");
		m_bEditPatronEnabled=false;
		requestFocus();
	}

	public void enableEditPatron(boolean editable)
	{
		m_bEditPatronEnabled=editable;
	}

	/**
	 * Also turns off click-to-focus on the field, so a disabled pane does not take focus when
	 * clicked.
	 */
	public void enablePane(boolean bEnable)
	{
		m_bIsPaneEnabled=bEnable;
		m_Target.setEnabled(bEnable);
		m_Target.setRequestFocusEnabled(bEnable);
		m_Search.setEnabled(bEnable);
	}

	public boolean isPaneEnabled()
	{
		return (m_bIsPaneEnabled);
	}

	/**
	 * Returns silently on null text, a null reply or any status other than ok; a missing recnum is
	 * only logged.
	 */
	private void scanBarcodeViewOnly(String sText, String sBarcode)
	{
		if (sText == null) return;

		/* view only screen -- truncate scan data to its maximum length
		 * if necessary
		 */
		char rectype='\0';
		if(sText.length() > MAX_SEARCH_STRING_SIZE)
			sText=sText.substring(0,MAX_SEARCH_STRING_SIZE);

		Hashtable ht = MilProgRegProtocol.scanViewOnlyPatron(sText);
		if (ht == null) return;

		String sStatus = (String) ht.get("status");
		if (sStatus == null || !sStatus.equals("ok"))
			return;

		/* get the record we found */
		String sRecnum = (String)ht.get("recnum");
		if (sRecnum == null)
		{
			iiilog.sysprint("scanBarcodeViewOnly(" + sText + "): " +
				"'recnum' does not exist in " +ht.toString());
			return;
		}

		// Only a recnum starting with 'p' updates the patron record, picture and signature.
		rectype=sRecnum.charAt(0);
		if (rectype =='p')
		{
			Vector Record = (Vector) ht.get("milrec_fldlist");

			/* setup the patron panel */
			if (Record!=null)
			{
				setUpPatron(ht, Record);
			} else
			{
				iiilog.sysprint("scanBarcodeViewOnly(" + sText + "): " +
					"'milrec_fldlist' does not exist in " +ht.toString());
			}

			getPatronPicture(ht);
			getPatronSignature(ht);
		}
	}

	/**
	 * With pictype "jpg" and a url value U, listeners get "jpg|U"; an empty or missing pictype
	 * sends null so the picture can be cleared.
	 */
	protected void getPatronPicture(Hashtable ht)
	{
		String sPicture = (String) ht.get("url");
		String sPictype = (String) ht.get("pictype");
		if (sPictype != null && !sPictype.equals(""))
		{
			String sPicinfo = sPictype + "|" + sPicture;			
			fireEvent(new MilProgEvent(this, MilProgEvent.UPDATEPICTURE, sPicinfo));
		} else
		{
			fireEvent(new MilProgEvent(this, MilProgEvent.UPDATEPICTURE, null));
		}
	}

	/**
	 * Always fires, joining signature and date with '|'; a missing value appears as the text null.
	 */
	protected void getPatronSignature(Hashtable ht)
	{
		String sSignature = (String) ht.get("signature");
		String sSignatureDate = (String) ht.get("signature_date");
		String sSignatureInfo = sSignature + "|" + sSignatureDate; 
		fireEvent(new MilProgEvent(this, MilProgEvent.UPDATESIGNATURE, sSignatureInfo));
	}
	
	private void setDisableBarcodeValidation()
	{		
	}
	
	public void setBarcodeValidation(boolean b)
	{
		m_bBarcodeValidation=b;
	}
	
	private void doScanBarcode()
	{
	}

	/**
	 * Truncates the text, remembers it in m_sLastScan, asks the server and hands the reply to the
	 * handler for its status word; any other status does nothing. bIgnoreMessages suppresses
	 * dialogs and navigation events.
	 */
	public void doScanBarcode(String sText, boolean bFromBrowse, boolean bIgnoreMessages)
	{
		if(sText.length() > MAX_SEARCH_STRING_SIZE)
			sText=sText.substring(0,MAX_SEARCH_STRING_SIZE);
		m_sLastScan=sText;
		Hashtable ht = MilProgRegProtocol.scanBarcode(sText, m_bBarcodeValidation);
		String sStatus = (String) ht.get("status");

		if (sStatus.equals("ok"))
		{
			processBarcodeOk(ht, bFromBrowse, bIgnoreMessages);
		}
		else if (sStatus.equals("error"))
		{
			processBarcodeError(ht, bFromBrowse, bIgnoreMessages);
		}
		else if (sStatus.equals("notexact"))
		{
			processNotExact(ht, bFromBrowse, bIgnoreMessages);
		}
		else if (sStatus.equals("browse"))
		{
			// Browse and patron-on-fly replies start navigation, so they are dropped when messages
			// are ignored.
			if (bIgnoreMessages) return;
			//		go to browse panel with search_data
			String sValue = (String) ht.get("value");
			if (sValue == null)
			{
				iiilog.sysprint("processScanBarcode(" + m_sLastScan + "): " +
					"'value' not found in " + ht.toString());
			} else
			{
				fireEvent(new MilProgEvent(this,MilProgEvent.BROWSESTART, sValue));
			}
		}
		else if (sStatus.equals("patrononfly"))
		{
			if (bIgnoreMessages) return;
			String sValue = (String) ht.get("value");
			if (sValue==null)
			{
				iiilog.sysprint(ht, "'value' not found in hashtable: mccheckpanel::processScanBarcode()");
			} else
			{
				fireEvent(new MilProgEvent(this,MilProgEvent.LAUNCHPATRONONFLY, sValue));
			}
		}
	}

	/**
	 * Empties the field first so the next scan starts clean, even if the reply turns out to lack a
	 * recnum.
	 */
	private void processBarcodeOk(Hashtable ht, boolean bFromBrowse, boolean bIgnoreMessages)
	{
		/* clear the text field for next try */
		char rectype = '\0';
		m_Target.setText("");

		/* get the record we found */
		String sRecnum = (String)ht.get("recnum");
		if(m_bValidateRecnum)
		{
			if (sRecnum == null)
			{
				iiilog.sysprint("processBarcodeOk(" + m_sLastScan + "): " +
					"'recnum' not found in " + ht.toString());
				return;
			}
			rectype=sRecnum.charAt(0);
		}

		Vector Record = (Vector) ht.get("milrec_fldlist");

		/* setup the patron panel */
		if (Record!=null)
		{
			setUpPatron(ht, Record);
		}
		else
		{
			iiilog.sysprint("processBarcodeOk(" + m_sLastScan + "): " +
				"'milrec_fldlist' not found in " + ht.toString());
		}

		// Fired after the brief patron event, so listeners already have the record when they see
		// the whole reply.
		fireEvent(new MilProgEvent(this,MilProgEvent.GOODPATRONSCAN, ht));

		// The field takes focus again at once only outside the web skin.
		if(!(AppContext.isWebSkin()) )
			m_Target.requestFocus();
			
		if (rectype=='p')
		{
			getPatronPicture(ht);
			getPatronSignature(ht);
		}
	}

	/**
	 * Each string in the reply's message vector becomes one line of an Error box; afterwards the
	 * scan state is cleared and focus is put back on the field through the event queue.
	 */
	private void processBarcodeError(Hashtable ht, boolean bFromBrowse, boolean bIgnoreMessages)
	{
		m_Target.setText("");
		Vector Error = (Vector) ht.get("message");

		if (!bIgnoreMessages)
		{
			if (Error!=null && Error instanceof Vector)
			{
				milmsgbox msgbox=new milmsgbox("Error");
				msgbox.setDefaultButton(null);
				int	nCount=Error.size();
				for (int i=0;i<nCount;i++)
					msgbox.addMessage((String)Error.elementAt(i));
				msgbox.showDialog(m_Parent);
			}
			else
			{
				iiilog.sysprint("processBarcodeError(" + m_sLastScan + "): " +
					"'message' not found in " + ht.toString());
			}
		}

		clearStatus();
		Runnable r = new Runnable() {
			public void run() {
				m_Target.requestFocus();
			}
		};
		SwingUtilities.invokeLater(r);
	}

	/**
	 * The first element of the message vector is the barcode the server matched. For example,
	 * typing 12345 that was found as 012345 asks the user, and yes rescans 012345. A dialog result
	 * of -1 stops with the field empty. With messages ignored, the suggested barcode is rescanned
	 * without asking.
	 */
	private void processNotExact(Hashtable ht, boolean bFromBrowse, boolean bIgnoreMessages)
	{
		// Read before the field is emptied so the prompt can quote what was typed.
		String sOldBarcode=m_Target.getText();
		m_Target.setText("");
		milmsgbox msgbox=null;
		String sBarcode="";
		int nReturn=0;
		Vector Error = (Vector) ht.get("message");
		if (bIgnoreMessages)
		{
			if (Error==null)
				return;
			sBarcode=(String)Error.get(0);
		}
		if (!bIgnoreMessages)
		{
			if (Error!=null && Error instanceof Vector)
			{
				sBarcode=(String)Error.get(0);
				msgbox=new milmsgbox(m_String.getString("Warning"), milmsgbox.YESORNO_DIALOG);
				msgbox.addMessage(m_String.format("Barcode '%0' was found as '%1'", sOldBarcode, sBarcode));
				msgbox.addMessage(m_String.format("Continue using record for '%0'?", sBarcode));
				Object ob=msgbox.showDialog(m_Parent);
				Integer in=(Integer)ob;
				nReturn=(int)in;
				if (nReturn==-1)
				{
					m_Target.requestFocus();
					return;
				}
			}
			else
			{
				iiilog.sysprint("processNotExact(" + m_sLastScan + "): " +
					"'message' not found in " + ht.toString());
				return;
			}
		}
		// Rescans through doScanBarcode, so the suggested barcode goes through the same status
		// dispatch and may prompt again.
		doScanBarcode(sBarcode, bFromBrowse, bIgnoreMessages);
	}


	/**
	 * Detaches this panel from its components and their action events, and takes the children out
	 * of it.
	 */
	public void prepareForGc()
	{
		removeAllListeners();
		removeAll();                       // remove all components  
		m_Target.removeAll();
		m_Search.removeAll();
		m_Label1.removeAll();
		m_Target.removeActionListener(this);
		m_Search.removeActionListener(this);
	}

	/**
	 * Static, so one timestamp is shared by every instance. In the web skin, a blank action at
	 * 5000 ms after one at 4500 is ignored and leaves the stamp unchanged; at 5600 it passes and
	 * sets the stamp to 5600.
	 */
	static long lastAction = 0;
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() != m_Target && e.getSource() != m_Search)
			return;
		// a hack to get insync behaviour locally between search with blank and clear by barcode scan
		if ( AppContext.isWebSkin() ) {
			// could check for barcodeScan && (barcode.equals("") || barcode==null)
			// but will just check if from m_Target && blank
			if (m_Target.getText().length() == 0 && e.getWhen() < lastAction+1000)
				return;
			lastAction = e.getWhen();
		}
		// A blank field starts browsing with an empty search value instead of scanning.
		if (m_Target.getText().compareTo("")==0)
			fireEvent(new MilProgEvent(this,MilProgEvent.BROWSESTART,""));
		else {
			// The scan runs synchronously on the event thread, so the busy cursor is shown for its
			// whole length.
			busyCursor();
			statusbar.getStatusBar(this).setMessageTray("");
			doScanBarcode(m_Target.getText(), false, false);
			unbusyCursor();
		}
	}

	// interface enableable

	public void enableObject()
	{
		enablePane(true);
	}

	public void disableObject()
	{
		enablePane(false);
	}

	/**
	 * Hands the record's field list to listeners and sets the edit flag to match the view-only
	 * choice.
	 */
	private void setUpPatron(Hashtable ht, Vector Record)
	{
		String viewOnly = "false";
		// viewOnly is fixed at "false", so this always fires UPDATEBRIEFPATRON and enables editing.
		boolean isViewOnly = (viewOnly != null && viewOnly.equals("true"));
		fireEvent(new MilProgEvent(this, isViewOnly ? MilProgEvent.UPDATEBRIEFPATRONVIEWONLY : MilProgEvent.UPDATEBRIEFPATRON, Record));
		if(isViewOnly)
			enableEditPatron(false);
		else
			enableEditPatron(true);

	}

	public SierraToolbarButton getBackToBrowseBtn() {
		return m_BackToBrowseBtn;
	}

	/**
	 * Skipped in the web skin. Otherwise, with a background image and a visible back button, it
	 * tiles the image over the panel, leaving the search box unpainted, and draws a top line and a
	 * lighter left line around the scan box.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if (AppContext.isWebSkin()) {
			return;
		}
		
		boolean displayBackToBrowse = m_BackToBrowseBtn != null && m_BackToBrowseBtn.isVisible();
		
		Graphics2D g2d = (Graphics2D) g;

		// Without tiling, the lines run along the panel's top edge and left edge.
		int scanBoxX    = 0,
			scanBoxY    = 0,
			scanBoxX2   = getWidth(),
			scanBoxY2   = getHeight();

		if (backgroundImage != null && displayBackToBrowse) {

			int imageW = (int)imageBounds.getWidth(),
			imageH = (int)imageBounds.getHeight();

			int drawX = 0, 
				drawW = 0,
				drawH = 0;
			
			// Includes 2 pixels of padding after both the field and the button, matching the
			// spacing in pack.
			int searchBoxWidth  = m_Target.getPreferredSize().width + m_Search.getPreferredSize().width + 4;


			/*
			 * If the image starts at X other than 0, then fix it, one image width at a time while
			 * it is still wider than the width of the image
			 */
			int sourceX = (int)imageBounds.getX();

			// Steps the source x back by whole image widths so that drawing starts inside the
			// image.
			while ( sourceX > imageWidth )
				sourceX -= imageWidth;

			int sourceY = (int)imageBounds.getY();

			drawW = Math.min(imageWidth - sourceX, imageW);
			drawH = Math.min(imageHeight - sourceY, imageH);
			
			int searchBoxHeight = m_Search.getPreferredSize().height;
			// The bands above and below the search box share its leftover height: a drawH of 40
			// with a 24-pixel box gives 8, so the top band covers rows 0 to 8 and the bottom band
			// starts at 34.
			int partialHeight   = (drawH - searchBoxHeight)/2; 

			// if we need to tile the image across the screen
			while ( drawX < imageW ) {

				// Across the back button's width the full image height is drawn, clipped to the
				// button's right edge.
				if ( drawX < m_BackToBrowseBtn.getWidth() ) {

					drawW = Math.min(drawW, m_BackToBrowseBtn.getWidth() - drawX);
					g2d.drawImage(backgroundImage, drawX, 0, drawX+drawW, drawH, sourceX, sourceY, sourceX + drawW, sourceY + drawH, this);
					
				} else {

					// draw from the top of the panel to the top of the search box
					g2d.drawImage(backgroundImage, drawX, 0, drawX+drawW, partialHeight, sourceX, sourceY, sourceX + drawW, sourceY + partialHeight, this);
					
					// draw from the bottom of the search box to the bottom oh the panel
					g2d.drawImage(backgroundImage, drawX, partialHeight + searchBoxHeight + 2, drawX+drawW, drawH, sourceX, sourceY + partialHeight + searchBoxHeight + 2, sourceX + drawW, sourceY + drawH, this);
					
					// move over the by the width of the search box
					drawX += searchBoxWidth;
					// The right end of the top border follows the skipped search box.
					scanBoxX2 = drawX;
					
					sourceX += searchBoxWidth;
					drawW = Math.min(imageWidth, imageW - drawX);
				}
				
				drawX += drawW;

				sourceX += drawW;
				drawW = Math.min(imageWidth, imageW - drawX);
			}
			
			// The border starts at the back button's right edge, one pixel above the search box,
			// and ends the same distance from the bottom.
			scanBoxX = m_BackToBrowseBtn.getWidth();
			scanBoxY = partialHeight - 1;
			scanBoxY2 = getHeight() - (partialHeight - 1);
		
		}

		Color borderColor = SierraColor.SEARCH_PANEL_INNER_BORDER;

		g2d.setColor(borderColor);
		g2d.drawLine(scanBoxX, scanBoxY, scanBoxX2, scanBoxY);
		
		// The left line uses a lighter shade of the border colour.
		borderColor = SierraGUIUtils.lighter(borderColor, 0.8);
		g2d.setColor(borderColor);
		g2d.drawLine(scanBoxX, scanBoxY + 1, scanBoxX, scanBoxY2);
	}

	/**
	 * Supplies the offset and size of the image region to paint, read as imageBounds in
	 * paintComponent.
	 */
	public void setBackgroundBounds(Rectangle searchPanelBounds) {
		imageBounds = searchPanelBounds;
	}


	/**
	 * width and height are the image's full size, used to wrap the source offset and to clip each
	 * tile.
	 */
	public void setBackgroundImage(Image image, int width, int height) {
		backgroundImage = image;
		imageWidth = width;
		imageHeight = height;
	}
}
