package com.taltalix;

import com.taltalix.resources.ResourceManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.plaf.metal.MetalButtonUI;

public class SCOMainPanel extends JDialog
implements ActionListener
{
  final boolean shouldFill = true;
      final boolean shouldWeightX = true;
      
	public  Color BACKGROUNDCOLOR = Color.darkGray;
	public  Color FOREGROUNDCOLOR = Color.white;
	public  Color BACKGROUNDCOLOR_SCAN = Color.white;
	public  Color FOREGROUNDCOLOR_SCAN = Color.black;
	public  Color TIMERCOLOR = Color.yellow;
	public  Dimension SCREEN_SIZE = new Dimension(800,600);
	public  static int FONT_SIZE = 16;
	
	//Class Variables
	static final  int SCANPATRON  = 0;
	static final  int SCANITEM = 1;
	static final  int SCANNEXTITEM = 2;
	static final  int KEYPIN =3;
	static final  int NEWPIN = 4;
	static final  int NEWPINAGAIN = 5;
	static final  int NOPINMATCH = 6;
	static final  int DONE = 7;
	static final  int RETRY_PATRON = 8;
	static final  int RETRY_OFFSET = 8;
	static final  int RETRY_ITEM = 9;
	static final  int RETRY_NEXTITEM = 10;
	static final  int STARTOVER = 11;
	static final int TIMINGOUT_SCANPATRON  = 12;
	static final int TIMINGOUT_MIN_RANGE = 12;
	static final int TIMINGOUT_OFFSET = 12;
	static final int TIMINGOUT_SCANITEM = 13;
	static final int TIMINGOUT_SCANNEXTITEM = 14;
	static final int TIMINGOUT_KEYPIN = 15;
		static final int TIMINGOUT_NEWPIN = 16;
	static final int TIMINGOUT_NEWPINAGAIN = 17;
		static final int TIMINGOUT_NOPINMATCH = 18;
	static final int TIMINGOUT_DONE = 19;
	static final int TIMINGOUT_RETRY_PATRON = 20;
	static final int TIMINGOUT_RETRY_ITEM = 21;
	static final int TIMINGOUT_RETRY_NEXTITEM = 22;
	static final int TIMINGOUT_MAX_RANGE = TIMINGOUT_RETRY_NEXTITEM;
	static final int ERROR_PATRON = 40;
	static final int ERROR_ITEM = 41;
	static final int TIMEOUT_WARNING = 42;
	static final int ERROR_TIMEDOUT = 43;
	static final int ERROR_UNKNOWN = 44;
	
	String APP_TITLE = null;
	String APP_EXIT_QUESTION = null;
	String APP_NOT_SETUP = null;
	String SCAN_PATRON = null;
	String KEY_PIN = null;
	String NEW_PIN = null;
	String NEW_PIN_AGAIN = null;
	String NO_PIN_MATCH = null;
	String SCAN_RETRY_PATRON = null;
	String SCAN_ITEM = null;
	String SCAN_RETRY_ITEM = null;
	String SCAN_RETRY_NEXTITEM = null;
	String SCAN_NEXTITEM = null;
	String SCAN_ERROR = null;
	String SCAN_DONE = null;
	String STATUS_PATRON = null;
	String STATUS_PATRONOK = null;
	String STATUS_PIN = null;
	String STATUS_NEWPIN = null;
	String STATUS_NEWPINAGAIN = null;
	String STATUS_NOPINMATCH = null;
	String STATUS_ITEM = null;
	String STATUS_NEXTITEM = null;
	String STATUS_ITEMOK = null;
	String STATUS_RETRY_PATRON = null;
	String STATUS_RETRY_ITEM = null;
	String STATUS_RETRY_NEXTITEM = null;
	String STATUS_ERROR = null;
	String STATUS_DONE = null;
	String STATUS_TIME_OUT = null;
	String STATUS_TIMINGOUT_PATRON = null;
	String STATUS_TIMINGOUT_PIN = null;
	String STATUS_TIMINGOUT_NEWPIN = null;	
	String STATUS_TIMINGOUT_NEWPINAGAIN = null;
	String STATUS_TIMINGOUT_NOPINMATCH = null;
	String STATUS_TIMINGOUT_ITEM = null;
	String STATUS_TIMINGOUT_NEXTITEM = null;
	
	String TOOLTIP_WELCOME = null;
	String TOOLTIP_PATRON = null;
	String TOOLTIP_PIN = null;
	String TOOLTIP_NEWPIN = null;
	String TOOLTIP_NEWPINAGAIN = null;
	String TOOLTIP_NOPINMATCH = null;
	String TOOLTIP_ITEM = null;
	String TOOLTIP_NEXTITEM = null;
	String TOOLTIP_RETRY_PATRON = null;
	String TOOLTIP_RETRY_ITEM = null;
	String TOOLTIP_RETRY_NEXTITEM = null;
	String TOOLTIP_TIMING_OUT = null;
	String TOOLTIP_DONE = null;	
	
	String TOOLTIP_STARTOVER = null;
	String ICON_SCAN_PATRON = null;	
	String ICON_SCAN_ITEM = null;
	String ICON_KEY_PIN = null;	
String ICON_NEW_PIN  =null;
String ICON_NEW_PIN_AGAIN = null;
String ICON_NO_PIN_MATCH = null;	
	String ICON_STATUS_SCANPATRON = null;
	String ICON_STATUS_RETRY = null;	
	String ICON_STATUS_COMPLETED = null;	
	String  ICON_STATUS_SCANNEXTITEM = null;	
	String  ICON_STATUS_TIMINGOUT = null;
	
	String ICON_WELCOME = null;	
	String ICON_DONE = null;
	String ICON_STARTOVER = null;
	String COPYRIGHT_INFO = null;	
	final  String LABEL_DONE=null;
	final String LABEL_RETRY = null;
	final String LABEL_STARTOVER = null;
		
	int MAX_TIMEOUT = 600000;
	int FIRST_WARNING_TIMEOUT = 60000;
	int SECOND_FINAL_TIMEOUT =  30000;
	int DONE_TIMEOUT = 3000;
	int EXIT_TIMEOUT = 10000;

	final String OK_STATUS = "ok";
	final  String WARNING_STATUS = "warning";
	final String DONE_STATUS = "done";
	
	final int MAX_BARCODE_LENGTH = 30;
	public boolean IS_BARCODE_ONLY = true;
	
	private int nState = SCANPATRON;
	int nNumberItemsCheckedOut = 0;
	int nOldSessionItemsCheckedOut = 0;
	String sPatronName = "";
	String sItemName = "";
	String sPatronRecordNumber = "";
	String sItemRecordNumber = "";
	String sErrorMessage = "";

        JTextArea statusText;
        JButton statusGraphics;
        JPasswordField scanPanel;
        JButton scanGraphics;
        JTextArea scanText;
        JButton btnStartOver;
        JButton btnDone;
        JProgressBar warningMeter;
        JLabel dateLabel;
        JLabel copyLabel;
        Container contentPane;
        Timer timedoutTimer;
        Timer warningTimer;
        Timer doneTimer;
        Timer clockTimer;
        Timer oneSecondTimer;
        Timer pwdTimer;
    private String newPIN;
    public static SCOProtocol m_Protocol;
    public static GenericLog m_logfile;
    public final static char m_cLogDelimiter = ':';
    public final static String m_sLogFailureCode = "F";
    public final static String m_sLogSuccessCode = "O";
    public final static String PATRON_TYPE = "p";
    public final static String ITEM_TYPE = "i";
    public static milstring m_String = milstring.getInstance();
    
        public static WindowQueue m_WindowQueue = new WindowQueue();

    public SCOMainPanel()
    {
      getPreferences();
      initializeUI();
      initializeTimers();
      initializeLogFile();
      addSCOWindowCloseListener();

      // MAC-OS-Specific Stuff ...
      if(System.getProperty("os.name").indexOf("Mac OS X") >=0)
      {
          try { macOSXInit(); } catch(Exception e) { e.printStackTrace(); }
      }

      // Check License key for good system
      if(!checkLegalPurchase())
          {
                  javax.swing.JOptionPane.showMessageDialog(null, APP_NOT_SETUP, APP_TITLE, javax.swing.JOptionPane.ERROR_MESSAGE);
                  System.exit(0);
          }
          
          
      setVisible(true);
      scanPanel.requestFocus();
      return;
    }
    
    public SCOMainPanel(String mode)
    {
        this();
        m_WindowQueue.setMainWindow(this);

        if (m_Protocol != null) {
            m_Protocol = null;
        }
        m_Protocol = new SCOProtocol();
    }

    private void doQuit()
    {
        if (confirmInitialsToExit()) {
            System.out.println("Initials Accepted, Exiting ...");
            logToFile(m_sLogSuccessCode, "**** Exiting Application. Initials OK ****");
            System.exit(0);
        }
    }

    public void addSCOWindowCloseListener()
    {
      this.addWindowListener(new WindowAdapter() {
          @Override
        public void windowClosing(WindowEvent e) {
              System.out.println("Close [X] button pressed ...");
              doQuit();
        }
      });
    }

    private void macOSXInit()
        throws Exception
    {
        InvocationHandler invoker = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args)
                        throws Throwable
                {
                        String methodName = method.getName();
                      
                        if (methodName != null && methodName.equals("handleQuit"))
                            doQuit();
                      
                        return null;
                }
            };
        Class applicationClass = Class.forName("com.apple.eawt.Application");
        Method getApplicationMethod =
            applicationClass.getMethod("getApplication", (Class[]) null);
        Object application =
            getApplicationMethod.invoke(null, (Object[]) null);
        Class listenerClass = Class.forName("com.apple.eawt.ApplicationListener");
        Object listener =
            Proxy.newProxyInstance(listenerClass.getClassLoader(),
                                   new Class[] { listenerClass },
                                   invoker);
        Method addListenerMethod =
            applicationClass.getMethod("addApplicationListener", listenerClass);
        addListenerMethod.invoke(application, listener);
    }

    public boolean checkLegalPurchase()
    {
        // Refuses to run unless the "has_mil_selfcheck" system option (the purchased self-check) is set.
        if(!EOFactory.getEOBoolean("has_mil_selfcheck", false))
        {
            logToFile(m_sLogFailureCode, APP_TITLE + " is not properly setup. Please contact Examplesoft.");
            System.out.println(APP_NOT_SETUP);
            return false;
        }
        System.out.println("System option is properly setup");    
        return true;
    }

    private void onClockTimer()
    {
      dateLabel.setText("" + new Date());
      return;
    }

      //
      // PIN support.
      //
      // Is PIN enabled in the milsystem configuration?
      //
    private static Boolean pinRequired = null;
    private boolean isPINRequired()
    {
        if (pinRequired == null) {
            pinRequired = new Boolean(EOFactory.getEOBoolean("patron_pin", false));
        }
        return pinRequired.booleanValue();
    }

    private int stateAfterPatronScan()
    {
        if(!isPINRequired())
            return SCANITEM;
        Boolean hasPin = patronHasPIN();
        if(hasPin == null)
            return RETRY_PATRON;
        return hasPin.booleanValue() ? KEYPIN : NEWPIN;
    }

      //
      //  Ask PatronRecord for 'pin' field.
      //
    private Boolean patronHasPIN()
    {
        Hashtable ht = m_Protocol.patronHasPinField();

        if(ht == null) {
            iiilog.sysprint("SCOProtocol.patronHasPinField() returned null Hashtable");
            logToFile(m_sLogFailureCode, "System error attempting to check patron " +
                      "record for existence of PIN field");
            return null;
        }

        Object hasPin = ht.get("haspin");
        if(hasPin == null) {
            iiilog.sysprint("SCOprotocol.pastronHasPinField() returns a null value for \"haspin\"");
            logToFile(m_sLogFailureCode, "System error attempting to check patron " +
                      "record for existence of PIN field");
            return null;
        }

        return hasPin.equals("true") ? Boolean.TRUE : Boolean.FALSE;
    }

      //
      // User has scanned a new Pin number.
      //    - Capture value.
      //    - Return True.
      // If no new PIN is scanned, return False.
      //
    private boolean scanNewPin(String pin)
    {
        if(pin == null || pin.length() == 0)
            return false;

        // No attempt is made here to check for existence of the new PIN.
        newPIN = pin;
        return true;
    }

      //
      // User has re-scanned the newPin.
      // - If the strings are the same, we're OK.
      // - If the strings aren't the same, we complain.
      //
    private boolean scanNewPinAgain(String pin)
    {
        return newPIN.equals(pin);
    }

      //
      // Change the patron's PIN to the new PIN.
      //
    private boolean addNewPinToPatron()
    {
        Hashtable ht = m_Protocol.addPinToPatron(newPIN);

        if(ht == null) {
            iiilog.sysprint("m_Protocol.addPinToPatron() " +
                            "returnd null Hashtable");
            logToFile(m_sLogFailureCode,
                      "System error attempting to add new PIN to patron " +
                      "record " + getPatronRecordNumber());
            return false;
        }

        Object status = ht.get("status");
        if(status == null) {
            iiilog.sysprint("m_Protocol.addPinToPatron() " +
                            "returned a null value for \"status\"");
            logToFile(m_sLogFailureCode,
                      "System error attempting to add new PIN to patron " +
                      "record " + getPatronRecordNumber());
            return false;
        }

        return status.equals(OK_STATUS);
    }

    private void onScanPanel()
    {
      	//Get the String from UI panel
        // also get the barCode from the String (null, or "barcode")
        String scanPanelText = scanPanel.getText();
        String sBarCode= checkBarCode( scanPanelText );

        // Did we timeout trying to enter user input?
      	if (timedoutTimer.isRunning() || warningTimer.isRunning())
        	stopTimers();

      	// Convert state to non-error condition
      	if (getState() >= TIMINGOUT_MIN_RANGE && getState() <= TIMINGOUT_MAX_RANGE)
      	    setState(getState()-TIMINGOUT_OFFSET );

      	// Convert states if in retry???
      	if (getState() == RETRY_PATRON || getState() == RETRY_ITEM || getState() == RETRY_NEXTITEM)
      	   setState(getState()-RETRY_OFFSET);

        if (getState() == SCANPATRON) {
            if(sBarCode.length() == 0) {
                setState(RETRY_PATRON);
            }
            else
            {
                if( scanPatron(sBarCode) == true) {
                    if(isPINRequired()) {
                        Boolean hasPin = patronHasPIN();
                        if(hasPin == null)
                            setState(RETRY_PATRON);
                        else
                            // The System is PIN authenticating, and the
                            // patron has a PIN.
                            if(hasPin.booleanValue() == true)
                                setState(KEYPIN);
                        else
                            // The system is PIN authenticating, but the
                            // PIN isn't set.
                            setState(NEWPIN);
                    }
                    else
                        // The system isn't PIN authenticating.
                        // Go back to normal processing.
                        setState(SCANITEM);
                }
                else
                {
                  setState(RETRY_PATRON);
                }
            }
        }
        else if (getState() == KEYPIN)
        {
            // We are PIN authenticating, and the
            // patron's PIN has been set.
            if(scanPIN(scanPanelText)) {
                setState(SCANITEM);
            }
            else
            	setState(RETRY_PATRON);
        }
        else if(getState() == NEWPIN || getState() == NOPINMATCH)
        {
            // We are PIN authenticating, and the patron has no PIN yet;
            // capture the new one.
            if(scanNewPin( scanPanelText) == true)
                setState(NEWPINAGAIN);
          else
            setState(RETRY_PATRON);
        }
        else if(getState() == NEWPINAGAIN)
        {
            // We are PIN authenticating and were prompting for a 2nd
            // scan of the PIN number. Confirm the number entered is the
            // same as the previous one.
            if(scanNewPinAgain(scanPanelText) == true)
            {
                // Save PIN number to patron.
                if(addNewPinToPatron())
                    setState(SCANITEM);
                else
                    setState(RETRY_PATRON);
                }
            else
                setState(NOPINMATCH);
          }

            // Normal processing of state
          else if (getState() == SCANITEM )
          {
            if(sBarCode.length()== 0)
          	setState(RETRY_ITEM);
            else{
            if ( scanItem( sBarCode ) == true )
              setState( SCANNEXTITEM );
            else
              if ( getState() == RETRY_PATRON ) // group patron was scanned
              {
                // we scanned a group card, so authenticate it, then goto first item of group
                if ( scanPatron( sBarCode ) == true )
                  setState( stateAfterPatronScan() );
                else
                  setState( SCANPATRON );
              }
              else
                setState( RETRY_ITEM );
          }
       
        }
        else if (getState() == SCANNEXTITEM )
        {
       	  if(sBarCode.length()== 0)
       	  	setState( RETRY_NEXTITEM );
          else {
            if ( scanItem( sBarCode ) == true )
              setState( SCANNEXTITEM );
            else
              if ( getState() == RETRY_PATRON ) // group patron was scanned
              {
                // we scanned a group card, so authenticate it, then goto first item of group
                if ( scanPatron( sBarCode ) == true )
                  setState( stateAfterPatronScan() );
              }
              else
                setState( RETRY_NEXTITEM );
          }
        }
        else
        {
          System.out.println( "Unknown State: " + getState() + "\nDefaulting to SCANPATRON" );
          setState( SCANPATRON );
        }
        return;
    }

    private void onDoneButton()
    {
      // User has clicked the 'Done' button
      if (timedoutTimer.isRunning() || warningTimer.isRunning())
        stopTimers();
      checkOutDone();
      setState(DONE);
      doneTimer.restart();
    }

    private void onStartOverButton()
    {
      // User has clicked the 'Start Over' button
      StartOver();
      stopTimers();
      setState(SCANPATRON);
    }

    private void onDoneTimer()
    {
      // Done timer has expired
      System.out.println("Done Timer Timed out ...");
      setState(SCANPATRON);
      doneTimer.stop();
    }

    private void onPasswordTimer()
    {
      // Password timer has expired
      System.out.println("Password Timer Timed out ...");
      setState(SCANPATRON);
      pwdTimer.stop();
      m_WindowQueue.closeLastWindow();
    }
    
    private void onTimedOutTimer()
    {
      // Final timer has expired
      System.out.println("Final Timer Timed out ..." + getState());
      warningTimer.stop();
      timedoutTimer.stop();
      oneSecondTimer.stop();
      logToFile( getState() == TIMINGOUT_SCANNEXTITEM ? m_sLogSuccessCode : m_sLogFailureCode, "TIMED OUT");
      checkOutDone();
     if ( getState() == SCANNEXTITEM || getState() == TIMINGOUT_SCANNEXTITEM || getState() == TIMINGOUT_RETRY_NEXTITEM)
      {
        setState(DONE);
        doneTimer.restart();
      }
      else
        setState(SCANPATRON);
      return;
    }
      
		public void onWarningTimer(){
			//First warning Timer has expired
			System.out.println("Warning Timer Timed out ...");
			warningTimer.stop();
			timedoutTimer.restart();
			warningMeter.setStringPainted(true);
			warningMeter.setValue(warningMeter.getMinimum());
			setState( getState() + TIMINGOUT_OFFSET );
			int timeleft = warningMeter.getMaximum() - warningMeter.getValue();
			warningMeter.setString(STATUS_TIME_OUT + timeleft);
			oneSecondTimer.restart();
			return;
		}

		public void onOneSecondTimer()
		{
			// Second timer has expired
			warningMeter.setValue(warningMeter.getValue()+1);
			int timeleft = warningMeter.getMaximum() - warningMeter.getValue();
			warningMeter.setString(STATUS_TIME_OUT + timeleft);
		}
		
		@Override
        public void actionPerformed (ActionEvent ae)
                {
                if ( ae.getSource() == clockTimer ) {
				  onClockTimer();
				  return;
				} else if ( ae.getSource() == scanPanel ) {
					onScanPanel();
				} else if (ae.getSource() == btnDone ) {
				  onDoneButton();
				} else if (ae.getSource() == btnStartOver ) {
					onStartOverButton();
				} else if ( ae.getSource() == doneTimer ) {
					onDoneTimer();
				} else if ( ae.getSource() == pwdTimer ) {
					onPasswordTimer();
			    } else if ( ae.getSource() == timedoutTimer ) {
					onTimedOutTimer();
				} else if ( ae.getSource() == warningTimer ) {
					onWarningTimer();
				} else if ( ae.getSource() == oneSecondTimer ) {
					onOneSecondTimer();
				} else {
					System.out.println("Unknown Event ... " + ae.getSource() );
				}

		refreshUI(getState());
		if ( getState() == SCANPATRON )
		{
		timedoutTimer.stop();
		warningTimer.stop();
		oneSecondTimer.stop();
		}
		else
		warningTimer.restart();
		scanPanel.requestDefaultFocus();
		scanPanel.requestFocus();
		return;
		}
		


public void setMessages( String statText, String statToolTip, String scanTxt, String scanToolTip )
{
scanText.setText( scanTxt );
scanText.setToolTipText( scanToolTip );
statusText.setText( statText );
statusText.setToolTipText( statToolTip );
statusGraphics.setToolTipText(statToolTip);
scanGraphics.setToolTipText(statToolTip);
return;
}

public void setIcons( int state )
{
String stateIconName = ICON_WELCOME;
String scanIconName = ICON_SCAN_PATRON;

	switch( state )
	{
	case SCANPATRON:
	stateIconName = ICON_WELCOME;
	scanIconName = ICON_SCAN_PATRON;
	break;
	
        case KEYPIN:
           stateIconName = ICON_WELCOME;
           scanIconName = ICON_KEY_PIN;
        break;
        
	case NEWPIN:
        
            stateIconName = ICON_WELCOME;
            scanIconName = ICON_NEW_PIN;
	break;
        case NEWPINAGAIN:
        
            stateIconName = ICON_WELCOME;
            scanIconName = ICON_NEW_PIN_AGAIN;
	break;
        case NOPINMATCH:
            stateIconName = ICON_STATUS_RETRY;
            scanIconName = ICON_NO_PIN_MATCH;
	break;      
	         
	case TIMINGOUT_KEYPIN:
           stateIconName = ICON_STATUS_TIMINGOUT;
           scanIconName = ICON_KEY_PIN;
        break;
           
	case TIMINGOUT_NEWPIN:
        
           stateIconName = ICON_STATUS_TIMINGOUT;
           scanIconName = ICON_NEW_PIN;
	break;
	
        case TIMINGOUT_NEWPINAGAIN:
        
            stateIconName = ICON_STATUS_TIMINGOUT;
            scanIconName = ICON_NEW_PIN_AGAIN;
	
        break;
        case TIMINGOUT_NOPINMATCH:
            stateIconName = ICON_STATUS_RETRY;
            scanIconName = ICON_NO_PIN_MATCH;
	break;       
	case TIMINGOUT_SCANPATRON:
		stateIconName = ICON_STATUS_TIMINGOUT;
		scanIconName = ICON_SCAN_PATRON;
	break;
	
	case SCANNEXTITEM:
	case SCANITEM:
		stateIconName = ICON_STATUS_SCANNEXTITEM;
		scanIconName = ICON_SCAN_ITEM;
		break;
	case DONE:
		stateIconName = ICON_STATUS_COMPLETED;
		scanIconName = "";
		break;
	case RETRY_ITEM:
	case RETRY_NEXTITEM:
		stateIconName = ICON_STATUS_RETRY;
		scanIconName = ICON_SCAN_ITEM;
		break;
	case TIMINGOUT_SCANNEXTITEM:
	case TIMINGOUT_SCANITEM:
		stateIconName = ICON_STATUS_TIMINGOUT;
		scanIconName = ICON_SCAN_ITEM;
		break;	
	case TIMINGOUT_RETRY_PATRON:
	case RETRY_PATRON:
		 stateIconName = ICON_STATUS_RETRY;
		 scanIconName = ICON_SCAN_PATRON;
		 break;
	case TIMINGOUT_RETRY_ITEM:
	case TIMINGOUT_RETRY_NEXTITEM:
		 stateIconName = ICON_STATUS_RETRY;
		scanIconName = ICON_SCAN_ITEM;
		break;
	default:
		System.out.println("Unknown state specified for Icon : " + state+" Defaulting." );
		stateIconName = ICON_STATUS_SCANPATRON;
		break;
	}
	
	
	
	ResourceManager manager = ResourceManager.getInstance();
	
	if ( stateIconName != null && stateIconName.length() > 0 ){
		statusGraphics.setIcon(manager.getIcon(stateIconName));
	}
	if ( scanIconName != null && scanIconName.length() > 0 ) {
		scanGraphics.setVisible(true);
		scanGraphics.setIcon(manager.getIcon(scanIconName));
	} else {
		scanGraphics.setVisible(false);
	}
	
return;
}

public void TimedOut()
{
setState( ERROR_TIMEDOUT );
return;
}

public void Error( int errorType )
{
return;
}

/////////////////////////////Logic Methods

public void StartOver()
{
m_Protocol.checkOutDone();
resetSessionInfo();
return;
}

public void checkOutDone()
{
m_Protocol.checkOutDone();
resetSessionInfo();
return;
}

public void resetSessionInfo()
{
setPatronRecordNumber("");
setItemRecordNumber("");
nOldSessionItemsCheckedOut = getNumberCheckOuts();
setNumberCheckOuts(0);
setErrorMessage("");
return;
}

// Returns the record type prefix of a record number:
// 'p' for a patron, 'i' for an item, or "" otherwise.
//
public String barCodeType(String recnum)
{
  if (recnum.startsWith(PATRON_TYPE))
    return PATRON_TYPE;
  else if (recnum.startsWith(ITEM_TYPE))
    return ITEM_TYPE;
  else
    return "";
}

// Normalizes the text entered in the barcode panel.

public String checkBarCode( String bcode )
{
  String barCodeOut = bcode;
  char firstChar = '.';

  setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
  Toolkit.getDefaultToolkit().beep();

  // Make sure that we have a barcode grater than 0 chars long
  if (barCodeOut != null && barCodeOut.length()>0)
  {
    firstChar = barCodeOut.charAt(0);

    if (firstChar != 'b' && firstChar != 'n' &&
        firstChar != 't' && firstChar != '.')
    {
      // No extended barcode designation: mark it as a barcode.
      barCodeOut = "b" + barCodeOut;
    }
    else if (IS_BARCODE_ONLY && firstChar != 'b')
    {
      // Only barcodes are accepted.
      barCodeOut = "";
    }
    //Make sure the barcode is NOT > 30 chars in length.
    // If it is, truncate it.
    if (barCodeOut.length() > MAX_BARCODE_LENGTH)
    {
      barCodeOut = barCodeOut.substring(0, MAX_BARCODE_LENGTH);
    }
  }
  
  try{Thread.sleep(500L);} catch (Exception e) {};  
  setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
  return barCodeOut;
}

///////////////////////////////////////////////////////////////////// UI Methods

public void refreshUI( int state )
{
    switch( state )
    {
    case RETRY_NEXTITEM:
  setUIVisibility( false, true, false );
  setMessages( STATUS_RETRY_NEXTITEM, TOOLTIP_RETRY_NEXTITEM, sPatronName+"\n"+SCAN_RETRY_NEXTITEM, TOOLTIP_RETRY_NEXTITEM );
  setIcons( state );
  scanPanel.setText( "" );
  break;

    case RETRY_ITEM:
      setUIVisibility( true, false, false );
      setMessages( STATUS_RETRY_ITEM, TOOLTIP_RETRY_ITEM, sPatronName+"\n"+ SCAN_RETRY_ITEM, TOOLTIP_RETRY_ITEM );
      setIcons( state );
      scanPanel.setText( "" );
    break;
    
    
    case TIMINGOUT_RETRY_NEXTITEM:
      setUIVisibility( true, true, true );
      setMessages( STATUS_TIMINGOUT_NEXTITEM, TOOLTIP_RETRY_ITEM, sPatronName+"\n"+  SCAN_RETRY_ITEM, TOOLTIP_RETRY_ITEM );
      setIcons( state );
    break;

    case TIMINGOUT_RETRY_ITEM:
      setUIVisibility( true, false, true );
      setMessages( STATUS_TIMINGOUT_ITEM, TOOLTIP_RETRY_ITEM, sPatronName+"\n"+ SCAN_RETRY_ITEM, TOOLTIP_RETRY_ITEM );
      setIcons( state );
    break;
    
    case RETRY_PATRON:
        setUIVisibility( true, false, false );
        setMessages( STATUS_RETRY_PATRON, TOOLTIP_RETRY_PATRON, SCAN_RETRY_PATRON, TOOLTIP_RETRY_PATRON );
        setIcons( state );
        scanPanel.setText( "" );
		scanPanel.setEchoChar('\0');
    break;
  
  	
  	case TIMINGOUT_KEYPIN:
        setUIVisibility( true, false, true);
        setMessages( STATUS_TIMINGOUT_PIN, TOOLTIP_PIN, sPatronName+"\n"+KEY_PIN, TOOLTIP_PIN );
        setIcons( state );
    break;    	
  	case KEYPIN:
        setUIVisibility( false, false, false );
        setMessages( STATUS_PIN, TOOLTIP_PIN, KEY_PIN, TOOLTIP_PIN );
        setIcons( state );
        scanPanel.setText( "" );
        scanPanel.setEchoChar('*');
    break;
  
  	case TIMINGOUT_NEWPIN:
        setUIVisibility( true, false, true);
        setMessages( STATUS_TIMINGOUT_NEWPIN, TOOLTIP_NEWPIN, sPatronName+"\n"+NEW_PIN, TOOLTIP_NEWPIN );
        setIcons( state );
    break;    	

  	case NEWPIN:
        setUIVisibility( false, false, false );
        setMessages( STATUS_NEWPIN, TOOLTIP_NEWPIN, NEW_PIN, TOOLTIP_NEWPIN );
        setIcons( state );
		scanPanel.setText( "" );
                   scanPanel.setEchoChar('*');
    break;
  
	case TIMINGOUT_NEWPINAGAIN:
	    setUIVisibility( true, false, true );
        setMessages( STATUS_TIMINGOUT_NEWPINAGAIN, TOOLTIP_NEWPINAGAIN, sPatronName+"\n"+ NEW_PIN_AGAIN, TOOLTIP_NEWPINAGAIN );
        setIcons( state );
    break;    	
        case NEWPINAGAIN:
    	    setUIVisibility( false, false, false );
            setMessages( STATUS_NEWPINAGAIN, TOOLTIP_NEWPINAGAIN, NEW_PIN_AGAIN, TOOLTIP_NEWPINAGAIN );
            setIcons( state );
	        scanPanel.setText( "" );
                scanPanel.setEchoChar('*');
        break;
      
        
	case  TIMINGOUT_NOPINMATCH:
		setUIVisibility( true, false, true);
		setMessages(STATUS_TIMINGOUT_NOPINMATCH,TOOLTIP_NOPINMATCH,NO_PIN_MATCH,TOOLTIP_NOPINMATCH);         
                setIcons( state );
    break;	
	case NOPINMATCH:
		setUIVisibility( true, false, false);
		setMessages(STATUS_NOPINMATCH,TOOLTIP_NOPINMATCH,NO_PIN_MATCH,TOOLTIP_NOPINMATCH);
		setIcons(state);
		scanPanel.setText("");
		break;	
	case ERROR_ITEM:
		setUIVisibility( true, true, false );
		setMessages( STATUS_ITEM, TOOLTIP_ITEM, SCAN_ITEM, TOOLTIP_ITEM );
		setIcons( state );
		scanPanel.setText( "" );
	break;

	case TIMEOUT_WARNING:
		setUIVisibility( false, false, true );
		scanPanel.setText("");
	break;

	case ERROR_TIMEDOUT:
		setUIVisibility( true, false, true );
		setMessages( STATUS_ITEM, TOOLTIP_ITEM, SCAN_ITEM, TOOLTIP_ITEM );
		setIcons( state );
		scanPanel.setText( "" );
	break;

	case TIMINGOUT_SCANNEXTITEM:
		setUIVisibility( true, true, true );
		setMessages( STATUS_TIMINGOUT_NEXTITEM, TOOLTIP_ITEM, sPatronName+"\n"+SCAN_NEXTITEM, TOOLTIP_ITEM );
		setIcons( state );
	break;

	case TIMINGOUT_SCANITEM:
		setUIVisibility( true, false, true );
		setMessages( STATUS_TIMINGOUT_ITEM, TOOLTIP_ITEM, sPatronName+"\n"+SCAN_ITEM, TOOLTIP_ITEM );
		setIcons( state );
	break;

	case TIMINGOUT_SCANPATRON:
		setUIVisibility( true, false, true );
		setMessages( STATUS_TIMINGOUT_ITEM, TOOLTIP_ITEM, SCAN_ITEM, TOOLTIP_ITEM );
		setIcons( state );
	break;

	case TIMINGOUT_RETRY_PATRON:
		setUIVisibility( true, false, true );
		setMessages( STATUS_TIMINGOUT_PATRON, TOOLTIP_PATRON, SCAN_PATRON, TOOLTIP_PATRON ); 
		setIcons( state );
	break;
	case DONE:
		setUIVisibility( true, false, false );
		setMessages( nOldSessionItemsCheckedOut+" "+STATUS_DONE, TOOLTIP_DONE, SCAN_DONE, TOOLTIP_DONE );
		setIcons( state );
		scanPanel.setText( "" );
		scanPanel.setVisible(false);
	break;

	case SCANPATRON:
	case STARTOVER:
	setUIVisibility(false,false,false);
	setMessages(STATUS_PATRON, TOOLTIP_WELCOME, SCAN_PATRON, TOOLTIP_PATRON);
	setIcons(state);
	scanPanel.setText("");
	scanPanel.setVisible(true);  
	scanPanel.setEchoChar('\0');
	break;

	case SCANNEXTITEM:
	if (sItemName.length()-1 > 23)
  	sItemName = sItemName.substring(0,20) +"...";
	setUIVisibility(false,true,false);
	setMessages(sItemName +"\n" + STATUS_NEXTITEM, TOOLTIP_NEXTITEM, sPatronName+"\n"+SCAN_NEXTITEM, TOOLTIP_NEXTITEM);
	setIcons(state);
	scanPanel.setText("");
	break;

	case SCANITEM:
	setUIVisibility(false,false,false);
	setMessages(STATUS_ITEM, TOOLTIP_ITEM, sPatronName+"\n"+SCAN_ITEM, TOOLTIP_ITEM);
	setIcons(state);
	scanPanel.setText("");
	scanPanel.setEchoChar('\0');
	break;

	default:
		setUIVisibility(false,false,false);
		setMessages(STATUS_PATRON, TOOLTIP_WELCOME, SCAN_PATRON, TOOLTIP_PATRON);
		setIcons(state);
		scanPanel.setText("");
	break;
	}
	return;
}

////////////////////////////// Initialization Methods

public void initializeLogFile()
{
    String dir_name = "errlog";
    String file_name = "selfcheckout.msg";
    String const_string = "";
    String str_delimiter = ":";
    boolean b_print_pid = true;
    boolean b_print_date_time = true;
    boolean b_log_to_console = true;
    boolean b_print_ip = true;
    boolean b_program_name = false;
    boolean b_user_name = true;

    m_logfile = new GenericLog(dir_name,
                               file_name,
                               const_string,
                               str_delimiter,
                               b_print_pid,
                               b_print_date_time,
                               b_log_to_console,
                               b_print_ip,
                               b_program_name,
                               b_user_name);

  logToFile(m_sLogSuccessCode, "**** New Session Started ****");
  resetSessionInfo();
  return;
}

///////////////////////////////// Logging

public void logToFile(String resultCode, String logMessage)
{   	   
    if (resultCode == null)
      resultCode = m_sLogFailureCode;
    if (logMessage == null)
    {
      logMessage = getErrorMessage();
    }
    m_logfile.logToFile(resultCode+m_cLogDelimiter+getItemRecordNumber()+m_cLogDelimiter+getPatronRecordNumber()+m_cLogDelimiter+logMessage);
}

     public void setUIVisibility( boolean bStartOver, boolean bDone, boolean bTimer )
{
  btnStartOver.setVisible( bStartOver );
  btnDone.setVisible( bDone );
  warningMeter.setVisible( bTimer );
  return;
}

///////////////////////////////////////////// Timers

public void initializeTimers()
{
timedoutTimer = new Timer( SECOND_FINAL_TIMEOUT, this );
doneTimer = new Timer( DONE_TIMEOUT, this );
warningTimer = new Timer( FIRST_WARNING_TIMEOUT, this );
oneSecondTimer = new Timer( 1000, this );
pwdTimer = new Timer( EXIT_TIMEOUT, this);
stopTimers();
return;
}

public void stopTimers()
{
timedoutTimer.stop();
doneTimer.stop();
warningTimer.stop();
oneSecondTimer.stop();
pwdTimer.stop();
System.out.println( "All Timers Stopped" );
return;
}
///////////////////////// Load Preferences

public void getPreferences(){
	SCOPreferences preferences = SCOPreferences.getInstance();
    APP_TITLE        = preferences.APP_TITLE;
    APP_EXIT_QUESTION = preferences.APP_EXIT_QUESTION;
    APP_NOT_SETUP    = preferences.APP_NOT_SETUP;  
	SCAN_PATRON = preferences.SCAN_PATRON;
    KEY_PIN = preferences.KEY_PIN;
    NEW_PIN = preferences.NEW_PIN;
    NEW_PIN_AGAIN = preferences.NEW_PIN_AGAIN;
    NO_PIN_MATCH = preferences.NO_PIN_MATCH;
    SCAN_RETRY_PATRON = preferences.SCAN_RETRY_PATRON;
	SCAN_ITEM = preferences.SCAN_ITEM;
	SCAN_RETRY_ITEM = preferences.SCAN_RETRY_ITEM;
	SCAN_RETRY_NEXTITEM = preferences.SCAN_RETRY_NEXTITEM;
	SCAN_NEXTITEM = preferences.SCAN_NEXTITEM;
	SCAN_ERROR = preferences.SCAN_ERROR;
	SCAN_DONE = preferences.SCAN_DONE;
 	STATUS_PATRON = preferences.STATUS_PATRON;
 STATUS_PATRONOK = preferences.STATUS_PATRONOK;
STATUS_PIN = preferences.STATUS_PIN;
STATUS_NEWPIN = preferences.STATUS_NEWPIN;
STATUS_NEWPINAGAIN = preferences.STATUS_NEWPINAGAIN;
STATUS_NOPINMATCH  = preferences.STATUS_NOPINMATCH;
	STATUS_ITEM = preferences.STATUS_ITEM;
	STATUS_NEXTITEM = preferences.STATUS_NEXTITEM;
STATUS_ITEMOK = preferences.STATUS_ITEMOK;
STATUS_RETRY_PATRON = preferences.STATUS_RETRY_PATRON;
STATUS_RETRY_ITEM = preferences.STATUS_RETRY_ITEM;
STATUS_RETRY_NEXTITEM = preferences.STATUS_RETRY_NEXTITEM;
STATUS_ERROR = preferences.STATUS_ERROR;
STATUS_DONE  = preferences.STATUS_DONE;
STATUS_TIME_OUT = preferences.STATUS_TIME_OUT;
STATUS_TIMINGOUT_PATRON = preferences.STATUS_TIMINGOUT_PATRON;
STATUS_TIMINGOUT_PIN = preferences.STATUS_TIMINGOUT_PIN;
STATUS_TIMINGOUT_NEWPIN = preferences.STATUS_TIMINGOUT_NEWPIN;
STATUS_TIMINGOUT_NEWPINAGAIN = preferences.STATUS_TIMINGOUT_NEWPINAGAIN;
STATUS_TIMINGOUT_NOPINMATCH = preferences.STATUS_TIMINGOUT_NOPINMATCH;
STATUS_TIMINGOUT_ITEM = preferences.STATUS_TIMINGOUT_ITEM;
STATUS_TIMINGOUT_NEXTITEM = preferences.STATUS_TIMINGOUT_NEXTITEM;
TOOLTIP_WELCOME = preferences.TOOLTIP_WELCOME;
TOOLTIP_PATRON = preferences.TOOLTIP_PATRON;
TOOLTIP_PIN = preferences.TOOLTIP_PIN;
TOOLTIP_NEWPIN = preferences.TOOLTIP_NEWPIN;
TOOLTIP_NEWPINAGAIN = preferences.TOOLTIP_NEWPINAGAIN;
TOOLTIP_NOPINMATCH = preferences.TOOLTIP_NOPINMATCH;
TOOLTIP_ITEM = preferences.TOOLTIP_ITEM;
TOOLTIP_NEXTITEM = preferences.TOOLTIP_NEXTITEM;
TOOLTIP_RETRY_PATRON = preferences.TOOLTIP_RETRY_PATRON;
TOOLTIP_RETRY_ITEM = preferences.TOOLTIP_RETRY_ITEM;
TOOLTIP_RETRY_NEXTITEM = preferences.TOOLTIP_RETRY_NEXTITEM;
TOOLTIP_TIMING_OUT  = preferences.TOOLTIP_TIMING_OUT;
TOOLTIP_DONE = preferences.TOOLTIP_DONE;
TOOLTIP_STARTOVER = preferences.TOOLTIP_STARTOVER;
ICON_SCAN_PATRON = preferences.ICON_SCAN_PATRON;
ICON_KEY_PIN = preferences.ICON_KEY_PIN;		
ICON_NEW_PIN = preferences.ICON_NEW_PIN;	
ICON_NEW_PIN_AGAIN = preferences.ICON_NEW_PIN_AGAIN;	
ICON_NO_PIN_MATCH = preferences.ICON_NO_PIN_MATCH;
ICON_SCAN_ITEM = preferences.ICON_SCAN_ITEM;
ICON_STATUS_SCANPATRON = preferences.ICON_STATUS_SCANPATRON;
ICON_STATUS_RETRY = preferences.ICON_STATUS_RETRY;
ICON_STATUS_COMPLETED = preferences.ICON_STATUS_COMPLETED;
ICON_STATUS_SCANNEXTITEM = preferences.ICON_STATUS_SCANNEXTITEM;
ICON_STATUS_TIMINGOUT = preferences.ICON_STATUS_TIMINGOUT ;
ICON_WELCOME = preferences.ICON_WELCOME;
ICON_DONE = preferences.ICON_DONE;
ICON_STARTOVER = preferences.ICON_STARTOVER;
COPYRIGHT_INFO = preferences.COPYRIGHT_INFO;
FIRST_WARNING_TIMEOUT = preferences.FIRST_WARNING_TIMEOUT;
SECOND_FINAL_TIMEOUT = preferences.SECOND_FINAL_TIMEOUT;
DONE_TIMEOUT = preferences.DONE_TIMEOUT;
EXIT_TIMEOUT = preferences.EXIT_TIMEOUT;
BACKGROUNDCOLOR = preferences.BACKGROUNDCOLOR;
FOREGROUNDCOLOR = preferences.FOREGROUNDCOLOR;
BACKGROUNDCOLOR_SCAN = preferences.BACKGROUNDCOLOR_SCAN;
FOREGROUNDCOLOR_SCAN = preferences.FOREGROUNDCOLOR_SCAN;
TIMERCOLOR = preferences.TIMERCOLOR;
SCREEN_SIZE = preferences.SCREEN_SIZE;
FONT_SIZE = preferences.FONT_SIZE;
IS_BARCODE_ONLY = preferences.IS_BARCODE_ONLY;

getIcon(ICON_STATUS_SCANPATRON) ;
getIcon(ICON_SCAN_PATRON);	
getIcon(ICON_KEY_PIN);
getIcon(ICON_NEW_PIN);		
getIcon(ICON_NEW_PIN_AGAIN);
getIcon(ICON_NO_PIN_MATCH);

getIcon(ICON_SCAN_ITEM);
getIcon(ICON_STATUS_RETRY);
getIcon( ICON_STATUS_COMPLETED);
getIcon(ICON_STATUS_SCANNEXTITEM);
getIcon(  ICON_STATUS_TIMINGOUT);
getIcon(ICON_WELCOME);
	return;
}
	private static Icon getIcon(String sFilename)
	{
	return ResourceManager.getInstance().getIcon(sFilename);
	}

public void initializeUI()
{
        contentPane = getContentPane();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout( gridbag );
        contentPane.setBackground( BACKGROUNDCOLOR);
    
    int fixedInset = 10;
    c.insets = new Insets(fixedInset,fixedInset,fixedInset,fixedInset);
	c.fill = GridBagConstraints.BOTH;
	statusGraphics = new JButton(getIcon(ICON_STATUS_SCANPATRON));
	statusGraphics.setToolTipText(TOOLTIP_PATRON); 
	statusGraphics.setMinimumSize(new Dimension(200,200));
	statusGraphics.setSize(new Dimension(200,200));
	statusGraphics.setPreferredSize(new Dimension(200,200));
	statusGraphics.setMaximumSize(new Dimension(200,200));
	statusGraphics.setBackground( BACKGROUNDCOLOR);
	statusGraphics.setForeground(FOREGROUNDCOLOR);
	statusGraphics.setBorderPainted( false );
	
	c.gridx =1;
	c.gridy =1;
	c.gridwidth = 4;
	c.gridheight = 4;
	gridbag.setConstraints( statusGraphics, c );
	contentPane.add( statusGraphics, c );
	
	statusText = new JTextArea(STATUS_PATRON);
	statusText.setToolTipText( TOOLTIP_PATRON );
	statusText.setMinimumSize(new Dimension(200,140));
	statusText.setMaximumSize(new Dimension(200,140));
	statusText.setSize(new Dimension(200,140));
	statusText.setPreferredSize(new Dimension(200,140));
	statusText.setEditable( false );
	statusText.setBackground( BACKGROUNDCOLOR );
	statusText.setForeground( FOREGROUNDCOLOR );
	statusText.setWrapStyleWord( true );
	statusText.setLineWrap(true);
	statusText.setFont(new Font("", Font.BOLD, FONT_SIZE));
	
	c.gridx = 1;
	c.gridy = 5;
	c.gridwidth = 4;
	c.gridheight = 2;
	gridbag.setConstraints( statusText, c );
	contentPane.add( statusText );
	
	scanText = new JTextArea(SCAN_PATRON);
	scanText.setText(SCAN_PATRON);
	scanText.setToolTipText(SCAN_PATRON);
	scanText.setFont(new Font("", Font.BOLD, FONT_SIZE)); 
	scanText.setEditable(false);
	scanText.setBackground( BACKGROUNDCOLOR );
	scanText.setForeground(FOREGROUNDCOLOR );
	scanText.setWrapStyleWord( true );
	scanText.setLineWrap(true);
	scanText.setMinimumSize(new Dimension(100,60));
	scanText.setMaximumSize(new Dimension(100,60));
	scanText.setSize( new Dimension(100,50));
	scanText.setPreferredSize(new Dimension(100,60));
	scanText.setVisible( true );

	  
	c.gridx = 6;
	c.gridy = 1;
	c.gridwidth = 4;
	c.gridheight =1;
	gridbag.setConstraints( scanText, c );
	contentPane.add( scanText );
	
	scanPanel = new JPasswordField( 15 );
        scanPanel.addActionListener(this);
        scanPanel.requestFocus();
	scanPanel.setMinimumSize(new Dimension(100,50));
	scanPanel.setMaximumSize(new Dimension(100,50));
	scanPanel.setSize( new Dimension(100,50));
	scanPanel.setBackground( BACKGROUNDCOLOR_SCAN );
	scanPanel.setForeground( FOREGROUNDCOLOR_SCAN );
	
	c.gridx = 6;
	c.gridy = 2 ;
	c.gridwidth = 4;
	c.gridheight = 1;
	gridbag.setConstraints( scanPanel, c);
	contentPane.add( scanPanel );
	
	scanGraphics = new JButton( getIcon(ICON_SCAN_PATRON));
	scanGraphics.setToolTipText(SCAN_PATRON); 
	scanGraphics.setMinimumSize(new Dimension(200,200));
	scanGraphics.setMaximumSize(new Dimension(200,200));
	scanGraphics.setSize( new Dimension(200,200));
	scanGraphics.setPreferredSize(new Dimension(200,200));
	scanGraphics.setBackground( BACKGROUNDCOLOR );
	scanGraphics.setBorderPainted( false );
	
	c.gridx = 6;
	c.gridy =3;
	c.gridwidth = 4;
	c.gridheight = 4;
	gridbag.setConstraints( scanGraphics, c );
	contentPane.add( scanGraphics );
	
	warningMeter = new JProgressBar(0,SECOND_FINAL_TIMEOUT/1000);
	warningMeter.setToolTipText(TOOLTIP_TIMING_OUT );
	warningMeter.setBorderPainted(true);
	warningMeter.setOrientation(JProgressBar.VERTICAL);
	warningMeter.setForeground(TIMERCOLOR);
	warningMeter.setBackground(BACKGROUNDCOLOR);
	warningMeter.setFont(new Font("", Font.BOLD, 12));
	warningMeter.setMinimumSize(new Dimension(20,200));
	warningMeter.setMaximumSize(new Dimension(45,200));
	
	c.gridx = 11;
	c.gridy =1;
	c.gridwidth = 1;
	c.gridheight =7;
	gridbag.setConstraints( warningMeter, c );
	contentPane.add( warningMeter );
	
	btnStartOver = new JButton( getIcon(ICON_STARTOVER));
	btnStartOver.setToolTipText( TOOLTIP_STARTOVER );
	btnStartOver.addActionListener(this);
	btnStartOver.setMinimumSize(new Dimension(150,60));
	btnStartOver.setPreferredSize(new Dimension(150,60));
	btnStartOver.setBorderPainted( false );
	btnStartOver.setBackground( BACKGROUNDCOLOR );
	btnStartOver.setUI(new MetalButtonUI()
							   {
							   protected void paintButtonPressed(Graphics g,AbstractButton b)
							   {
							   return;
							   }
							   });
	c.gridx = 2;
	c.gridy = 9;
	c.gridwidth = 3;
	c.gridheight =2;
	gridbag.setConstraints( btnStartOver, c );
	contentPane.add( btnStartOver );


    btnDone = new JButton(LABEL_DONE, getIcon(ICON_DONE));
	btnDone.setToolTipText(TOOLTIP_DONE);
	btnDone.addActionListener(this);
	btnDone.setMinimumSize(new Dimension(100,50));
	btnDone.setPreferredSize(new Dimension(100,50));
	btnDone.setBorderPainted(false);
	btnDone.setBackground( BACKGROUNDCOLOR );
	
	btnDone.setUI(new MetalButtonUI()
				  {
				  protected void paintButtonPressed(Graphics g,AbstractButton b)
				  {
				  return;
				  }
				  });
	c.gridx = 6;	
	c.gridwidth =3;
	c.gridheight =3;
	gridbag.setConstraints(btnDone,c);	
	contentPane.add(btnDone);
	
	dateLabel = new JLabel(""+new Date());
	clockTimer = new Timer(1000, this /*Calling class to notify */ );
	clockTimer.start();
	dateLabel.setSize(300,100);
	clockTimer.addActionListener( this );
	c.gridx = 6; // next cell
	c.gridy = 12;
	c.gridheight =1;
	c.gridwidth = 3;
	gridbag.setConstraints(dateLabel, c);
	contentPane.add(dateLabel);
	
	if (COPYRIGHT_INFO.length() > 0)
	{
	  copyLabel = new JLabel(COPYRIGHT_INFO);
	  copyLabel.setSize(300,100);
	  c.gridx = 10; 
	  c.gridy = 12;
	  c.gridheight = 1;
	  c.gridwidth = 2;
	  gridbag.setConstraints( copyLabel, c );
	  copyLabel.setVisible( true );
	  contentPane.add(copyLabel);
	}
	
        setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
	setResizable( false );
	contentPane.setBackground( BACKGROUNDCOLOR );
	contentPane.setForeground( FOREGROUNDCOLOR );
	setTitle(APP_TITLE);

	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	setBounds( (dim.width > SCREEN_SIZE.width?(dim.width - SCREEN_SIZE.width) / 2:0), (dim.height > SCREEN_SIZE.height?(dim.height - SCREEN_SIZE.height) / 2:0), SCREEN_SIZE.width, SCREEN_SIZE.height);

	System.out.println("Screen set to "+SCREEN_SIZE.width+"x"+SCREEN_SIZE.height+" at "+
				(dim.width > SCREEN_SIZE.width?(dim.width - SCREEN_SIZE.width) / 2:0)+","+(dim.height > SCREEN_SIZE.height?(dim.height - SCREEN_SIZE.height) / 2:0)+
					". Monitor is "+dim.width+"x"+dim.height
				);

	warningMeter.setVisible(false);
    btnDone.setVisible(false);
	setState(SCANPATRON);
	refreshUI(getState());
	scanPanel.setText("");
  return;
}

//////////////////////////////// State Methods

public void setState(int state)
{
  if (state >= 0) {
    this.nState = state;
  }
}

public int getState()
{
  if (this.nState < 0)
    nState = SCANPATRON;
  return this.nState;
}

private String stateToString(int state)
{
    String value;

    switch(state) {
        case SCANPATRON:
            value = "SCANPATRON";
            break;
        case SCANITEM:
            value = "SCANITEM";
            break;
        case SCANNEXTITEM:
            value = "SCANNEXTITEM";
            break;
        case KEYPIN:
            value = "KEYPIN";
            break;
        case NEWPIN:
            value = "NEWPIN";
            break;
        case NEWPINAGAIN:
            value = "NEWPINAGAIN";
            break;
        case NOPINMATCH:
            value = "NOPINMATCH";
            break;
        case DONE:
            value = "DONE";
            break;
        case RETRY_PATRON:
            value = "RETRY_PATRON";
            break;
        case RETRY_ITEM:
            value = "RETRY_ITEM";
            break;
        case RETRY_NEXTITEM:
            value = "RETRY_NEXTITEM";
            break;
        case STARTOVER:
            value = "STARTOVER";
            break;
        case TIMINGOUT_SCANPATRON:
            value = "TIMINGOUT_SCANPATRON";
            break;
        case TIMINGOUT_SCANITEM:
            value = "TIMINGOUT_SCANITEM";
            break;
        case TIMINGOUT_SCANNEXTITEM:
            value = "TIMINGOUT_SCANNEXTITEM";
            break;
        case TIMINGOUT_KEYPIN:
            value = "TIMINGOUT_KEYPIN";
            break;
        case TIMINGOUT_NEWPIN:
            value = "TIMINGOUT_NEWPIN";
            break;
        case TIMINGOUT_NEWPINAGAIN:
            value = "TIMINGOUT_NEWPINAGAIN";
            break;
        case TIMINGOUT_NOPINMATCH:
            value = "TIMINGOUT_NOPINMATCH";
            break;
        case TIMINGOUT_RETRY_PATRON:
            value = "TIMINGOUT_RETRY_PATRON";
            break;
        case TIMINGOUT_RETRY_ITEM:
            value = "TIMINGOUT_RETRY_ITEM";
            break;
        case TIMINGOUT_RETRY_NEXTITEM:
            value = "TIMINGOUT_RETRY_NEXTITEM";
            break;
        case ERROR_PATRON:
            value = "ERROR_PATRON";
            break;
        case ERROR_ITEM:
            value = "ERROR_ITEM";
            break;
        case TIMEOUT_WARNING:
            value = "TIMEOUT_WARNING";
            break;
        case ERROR_TIMEDOUT:
            value = "ERROR_TIMEDOUT";
            break;
        case ERROR_UNKNOWN:
            value = "ERROR_UNKNOWN";
            break;
        default:
            value = "Not defined";
            break;
    }

    return value;
}

//////////////////////////////// DB Methods

public boolean scanPatron( String barCode )
{
  Hashtable ht;
  ht = m_Protocol.patronBlocked(barCode);
  if ( ht != null && ht.get("status").equals(OK_STATUS))
  {
    String sStatus = "";
    String sRecnum = "";
    Vector record;
    boolean bReturnValue = false;

    ht = m_Protocol.scanPatron(barCode);
    if (ht != null) {
      sStatus = (String)ht.get("status");
      System.out.println("status=" + sStatus);
      if (sStatus != null) {
        if (sStatus.equals(WARNING_STATUS) || sStatus.equals(OK_STATUS)) {
          sRecnum = (String)ht.get("recnum");
          setPatronRecordNumber(sRecnum);
          System.out.println("Warning status reported from milproto: " + sStatus);
          Hashtable warnHt = m_Protocol.getwarning(sRecnum, "" ,true);
          String sRetVal = (String)warnHt.get("status");
          if (sRetVal.equals(DONE_STATUS) || sRetVal.equals(OK_STATUS)) {
            record = (Vector)ht.get("milrec_fldlist");
              if(record != null)
                  setPatronName(parsePatronName(record));
            logToFile(m_sLogSuccessCode, "");
            bReturnValue = true;
          }
          else {
            System.out.println("Error returned from getwarning: " + sRetVal);
            logToFile(m_sLogFailureCode, getErrorMessage());
          }
        }
        else
        {
          // NOT A WARNING OR OK STAUS MEANS INVALID BARCODE
          System.out.println("Error reported from milproto status:"+sStatus);
          // Only set the error message when no patron record number is known.
          if(getPatronRecordNumber().length() < 1) {
              setErrorMessage("Invalid Patron Barcode " + barCode);
          }
          logToFile(m_sLogFailureCode, getErrorMessage());
        }
      } else {
        iiilog.sysprint("ScanPatron " + barCode + " returned null status");
        logToFile(m_sLogFailureCode, "System Error scanning patron barcode " + barCode);
      }
    } else {
      iiilog.sysprint("ScanPatron " + barCode + " retured null hashtable");
      logToFile(m_sLogFailureCode, "System Error scanning patron barcode "+ barCode);
    }

    return bReturnValue;
    }
    else {
      if (ht == null) {
        iiilog.sysprint("PatronBlocked " + barCode + " returned null hashtable");
        logToFile(m_sLogFailureCode, "System Error scanning patron barcode " + barCode);
        return false;
      }
      Object message;
      message = ht.get("message");
    
      if (message instanceof String) {
        System.out.println("Patron is blocked.  " + (String)message);
        logToFile(m_sLogSuccessCode, "Patron blocked: " + (String)message);
      } else if (message instanceof Vector) {
        StringBuffer s = new StringBuffer("Patron is blocked.  ");
        StringBuffer l = new StringBuffer("Patron blocked:  ");
        Iterator list = ((Vector)message).iterator();
        boolean first = true;

        while (list.hasNext()) {
          if (first)
            first = false;
          else {
            s.append(", ");
            l.append(", ");
          }
          String reason = list.next().toString();
          s.append(reason);
          l.append(reason);
        }
        System.out.println(s.toString());
        logToFile(m_sLogSuccessCode, l.toString());
        } else {
          System.out.println("Patron is blocked but server returned incorrect message type");
          logToFile(m_sLogSuccessCode, "Patron blocked but server returned incorrect message type");
        }

        return false;
    }
}

//////////////////////////////// PIN Methods

    //
    // Send a message to the server, indicating the PIN number
    // the user typed in.  If the server responds that it is valid,
    // return true, otherwise return false.
    //
    public boolean scanPIN(String pin)
    {
        if(pin == null || pin.length() == 0)
            return false;

        Hashtable ht = m_Protocol.validatePin(pin);
        if(ht == null) {
            iiilog.sysprint("SCOProtocol.validatePin() returned null.");
            logToFile(m_sLogFailureCode, "System error scanning Pin number");
            return false;
        }

        Object valid = ht.get("valid");
        if(valid == null) {
            iiilog.sysprint("SCOProtocol.validatePin() returned a " +
                            "null value for \"valid\"");
            logToFile(m_sLogFailureCode, "System error scanning Pin number");
            return false;
        }

        return valid.equals("true");
    }

////////////////////////////// ScanItem Method ( 3 Messages )

public boolean scanItem( String barCode )
{
  Hashtable ht = m_Protocol.validateCheckOutItem(barCode); // Check if Item is valid
  if (ht == null)
   {
     System.out.println("validateCheckOutItem(" + barCode + ") returned null");
     iiilog.sysprint("ScanItem " + barCode + " returned null hashtable ");
     logToFile(m_sLogFailureCode, "System error scanning item barcode "+ barCode);
     return false;
  }
  String status = (String)ht.get("status");
  if (status == null ) {
     System.out.println("validateCheckOutItem(" + barCode + ") returned status == null");
     logToFile(m_sLogFailureCode, "System error scanning item barcode "+ barCode);
      iiilog.sysprint("ScanItem " + barCode + " returned null status");
      return false;
  }
  if ( status.equals(OK_STATUS) == false )
  {
    // Did we try to scan a group barcode???
    String patronScanned = (String)ht.get("patron_scanned");
    if ( patronScanned != null && patronScanned.equals("true") )
    {
      checkOutDone();
      setState(RETRY_PATRON);
      return false;
    }
    else
    {
      String message = (String)ht.get("message");
      System.out.println("validateCheckOutItem(" + barCode + ") returned error.  Message: "+ message);
      return false;
    }
  }
  System.out.println("validateCheckOutItem(" +
                     barCode + ") returned ok");

  ht = m_Protocol.checkOutItem(barCode); // Check if checkitemout
  String sRecnum = "";
  boolean bReturnValue = false;
  if (ht != null) {
    String sStatus = (String)ht.get("status");
    if (sStatus != null) {
      if (sStatus.equals(WARNING_STATUS) || sStatus.equals(OK_STATUS)) {
        sRecnum = (String)ht.get("recnum");
        setItemRecordNumber(sRecnum);
        System.out.println("Warning status reported from milproto: " + sStatus);
        Hashtable warnHt = m_Protocol.getwarning(sRecnum, "" ,true );
        String sRetVal = (String)warnHt.get("status");
        if (sRetVal.equals(DONE_STATUS) || sRetVal.equals(OK_STATUS)) {
          String sType = (String)warnHt.get("type");
          if ((sType.equals("0")||sType.endsWith("ok"))&&barCodeType(sRecnum)==ITEM_TYPE ) {
            String sRecnum2 = (String)warnHt.get("recnum");
            setNumberCheckOuts(getNumberCheckOuts() + 1);
            sItemName = getItemName( barCode );
            logToFile(m_sLogSuccessCode, "");
            bReturnValue = true;
          } else {
            if (sType.equals("yesorno")) {
              setErrorMessage(parseErrorMessage(warnHt));
              logToFile(m_sLogFailureCode, getErrorMessage());
      // Implied 'NO' sent to the server to reset the patron barcode field otherwise
              // subsequent checkoutitem() messages will ask for this confirmation again
      // next time around
              m_Protocol.checkPassword("", "" , "");
              m_Protocol.getwarning( getItemRecordNumber() , "no", true );
            } else {
              if ( barCodeType(sRecnum) != ITEM_TYPE)
                {
                  setErrorMessage("Invalid item barcode "+sRecnum);
                  logToFile(m_sLogFailureCode, getErrorMessage());
                  if (barCodeType(sRecnum) == PATRON_TYPE) {
                    checkOutDone();
                    setState(RETRY_PATRON);
                  }
                } else {
                  setErrorMessage(parseErrorMessage(warnHt));
                  logToFile(m_sLogFailureCode, getErrorMessage());
                }
            }
          }
          } else {
            // NOT A WARNING OR OK STAUS MEANS INVALID BARCODE
            sRecnum = "";
            System.out.println("Error returned from getwarning: "+ sRetVal);
            setErrorMessage(parseErrorMessage(warnHt));
                  logToFile(m_sLogFailureCode, getErrorMessage());
     }
    } else {
        System.out.println("Error reported from milproto status: " + sStatus);
                setErrorMessage(parseErrorMessage(ht));
      logToFile(m_sLogFailureCode, getErrorMessage());
    }
    } else {
      logToFile(m_sLogFailureCode, "System error scanning item barcode " + barCode);
      iiilog.sysprint("ScanItem " + barCode + " returned null status");
  }
  } else {
    iiilog.sysprint("ScanItem " + barCode + " returned null hashtable ");
    logToFile(m_sLogFailureCode, "System error scanning item barcode "+ barCode);
  }
  return bReturnValue;
}

//////////////////////////////////// Exit Method

public boolean doExit()
{
  return confirmInitialsToExit();
}

public boolean confirmInitialsToExit()
{
    
    logToFile("", "Confirming Initials to exit" );	
    int reply = -1; 
    if ( doCheckPassword(170) == true)
    {
      pwdTimer.restart();
      reply = javax.swing.JOptionPane.showConfirmDialog(null,
                                                        APP_EXIT_QUESTION,
                                                        APP_TITLE,
                                                        javax.swing.JOptionPane.YES_NO_OPTION);
      System.out.println("Confirming User's Initials Before Exiting ..."+reply);
      pwdTimer.stop();
    if ( reply == JOptionPane.YES_OPTION )
    	return true;
    else
    	return false;
    }
    else
    	return false;

}

public String parseErrorMessage( Hashtable ht )
{
  String err = "General system error";
  if ( ht != null)
  {
    if ( ht.get("message") instanceof Vector )
    {
      err = "";
      Vector vError = (Vector)ht.get("message");
      for(int i = 0; i< vError.size(); i++ )
      err += (String)vError.get(i);
    } else
    if ( ht.get("message") instanceof String )
    {
      err = (String)ht.get("message");
    } else
    {
      err = "Unknown or bad barcode was entered";
    }
  }
  int nPositionOfDelimiter = err.indexOf(m_cLogDelimiter);
  if(nPositionOfDelimiter >= 0)
      err = err.replace(m_cLogDelimiter,' ');
  return err;
}
private String formatPatronName(String patronName)
{
    String outPatronName = null;
    int delimiterPosition = -1;
    int firstNamePosition = 0;

    if(patronName == null)
        return null;

    delimiterPosition = patronName.indexOf(",");
    if(delimiterPosition == -1)
        delimiterPosition = patronName.indexOf(" ");

    if(delimiterPosition != -1) {
        // Extract the last name from 0 to delimiterPosition-1,
        // move firstnamePosition 'offset' characters from the
        // delimiter, extract the first name from firstNamePosition
        // to the end of the patronName.

        firstNamePosition = delimiterPosition + 1;
        while((firstNamePosition < patronName.length()) &&
              patronName.charAt(firstNamePosition) == ' ')
            firstNamePosition++;

        outPatronName = patronName.substring(firstNamePosition) + " " +
            patronName.substring(0, delimiterPosition);
    }
    else {
        outPatronName = patronName;
    }

    return outPatronName;
}
public String parsePatronName(Vector vRecord)
{
  String s = null;  
  String patname = null;
    
  char cPatronNameTag = 'n';
    String delimiter = ":";
  for (int i = 0; i < vRecord.size(); i++)
  {
    s = (String)vRecord.elementAt(i);
    if (s.charAt(0) == cPatronNameTag)
    {
      patname = (String)vRecord.elementAt(i);
      if (patname != null)
      {
        while ( patname.indexOf(delimiter) >= 0 )
        {
            patname = patname.substring(patname.indexOf(delimiter)+1);
        }
      }
      break;
    }
  }

  return formatPatronName(patname);
}

///////////////////////////////// Getters and Setters

public String getPatronName()
{
  if (sPatronName == null)
    sPatronName = "";
  return sPatronName;
}

public void setPatronName(String name)
{
    if(name == null)
        name = "";
  sPatronName = name;
}

public String getPatronRecordNumber()
{
  if (sPatronRecordNumber == null)
    sPatronRecordNumber = "";
  return sPatronRecordNumber;
}

public void setPatronRecordNumber(String number)
{
  if (number == null)
    number = "";
  sPatronRecordNumber = number;
}

public String getItemRecordNumber()
{
  if (sItemRecordNumber == null)
    sItemRecordNumber = "";
  return sItemRecordNumber;
}

public void setItemRecordNumber(String number)
{
  if (number == null)
    number = "";
  sItemRecordNumber = number;
}

public void setNumberCheckOuts(int number)
{
  if (number > 0)
    nNumberItemsCheckedOut = number;
  else
    nNumberItemsCheckedOut = 0;
}

public int getNumberCheckOuts()
{
  return nNumberItemsCheckedOut;
}

public void setErrorMessage(String err)
{
  if (err != null)
    sErrorMessage = err;
  else
    sErrorMessage = "";
}

public String getErrorMessage()
{
  if (sErrorMessage == null)
    sErrorMessage = "";
  return sErrorMessage;
}

public void displaySessionInfo()
{
  System.out.println("Session Info: Patron Name: "+ getPatronName() + " Patron Number: "+ getPatronRecordNumber() + " Item Number: "+ getItemRecordNumber() + " Error Message: "+ getErrorMessage() );
}

public String getItemName(String barCode)
{
    Hashtable ht = m_Protocol.getItemName(barCode);
    String sName = "";
    if(ht != null){
		String sStatus = (String) ht.get("status");
		if(sStatus!=null && sStatus.equals(OK_STATUS))
			sName = (String) ht.get("title");}
    return sName;
}

    
//////////////////////////////// PASSWORD VERIFICATION /////////////////////////////////////////

// prompts for a login and password,
// and sends them to milnet for authentication
public boolean doCheckPassword( int nPasswordLevel )
{
   pwdTimer.restart();
  milmsgbox msgbox = new milmsgbox("Enter Login and Password to Exit", milmsgbox.OVERRIDE_DIALOG);
  msgbox.changeOptButton("OK", 0);
  msgbox.changeOptButton("Cancel", 1);

  Object ob = msgbox.showDialog(this);
  pwdTimer.stop();

  String sReturn = null;
  String strInitials = null;
  String strPassword = null;
  Vector Message = null;
  int i, nCount;

   
  if (ob == null || ob instanceof Integer)
    return false;

  sReturn = (String)ob;

  // login and password are separated by the character \u0001
  int nIndex = sReturn.indexOf(1);

  if (nIndex == -1)
    return false;

  // otherwise, we have a valid return. separate the login and pass
  // into two separate  Strings

  strInitials = sReturn.substring(0, nIndex);
  strPassword = sReturn.substring(nIndex+1);

  //send a checkpassword message to milnet
  Hashtable h = m_Protocol.checkPassword( strInitials, strPassword , String.valueOf(nPasswordLevel) );
   String sStatus = (String)h.get("status");

  // did we get a good status ...
  if (sStatus == null || sStatus.equals("error")) {
    iiilog.sysprint(h, "status in return from checkPassword is null or error SCOMainPanel::doCheckPassword()");
    return false;
    }
  // a status of "no" means the login/password combination was rejected
  if (sStatus.equals("no"))
  {
    // get the message for the call
    Message = (Vector)h.get("message");
    if (Message == null) {
       iiilog.sysprint(h, "message in return from checkPassword is null SCOMainPanel::doCheckPassword()");
       return false;
       }
    milmsgbox errorbox = new milmsgbox("", milmsgbox.WARNING_DIALOG);


    nCount = Message.size();
    for (i = 0; i < nCount; i ++)  errorbox.addMessage((String)Message.elementAt(i));

    errorbox.showDialog(this);

    return false;
  }

  return true;
}
}
