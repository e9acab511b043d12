/*
 * Acts as the application's main panel: it applies the Mint look and feel, creates the frame and
 * menu bar, and hosts four mode screens in a CardLayout. init must run before start, because start
 * adds menus to the bar and places this panel in the frame that init created. The button panel,
 * View menu and Go menu all report to pccircAction, which maps event IDs 1 to 4 onto
 * doFkeyShortcut. That method keeps the highlighted button, the status bar label and the visible
 * card in step, while closing the frame goes through a yes/no prompt.
 */
package com.taltalix;

import com.jtattoo.plaf.mint.MintLookAndFeel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class pccirc extends milmainpanel implements pccirclistener {

    private static final String JTATTOO_LICENSE = "YOUR-JTATTOO-LICENSE-KEY";
    private static final String JTATTOO_MINT_CLASS = "com.jtattoo.plaf.mint.MintLookAndFeel";
    private static String SIERRA_FRAME_COLOR = "62 62 60";

    /**
     * These F1 to F4 key codes double as mode identifiers for doFkeyShortcut and match the Go
     * menu's accelerators.
     */
    public static final int ACC_CHECKOUT = KeyEvent.VK_F1;
	public static final int ACC_CHECKIN = KeyEvent.VK_F2;
    public static final int ACC_RENEW = KeyEvent.VK_F3;
    public static final int ACC_PATRONREG = KeyEvent.VK_F4;

	static JFrame          m_Jframe;
	pccbuttonsjpanel            buttonsjpanel;
	pccstatusbarjpanel          statusbarjpanel;
	JMenuBar               jmenubar;
	pccfilejmenu                filejmenu;
	pccviewjmenu                viewjmenu;
	private static pccgojmenu   gojmenu;
	private static pcchelpjmenu helpjmenu;
    private static JPanel cardjpanel;
	private static pcccheckoutjpanel checkoutjpanel;
	private static pcccheckinjpanel checkinjpanel;
	private static pccrenewjpanel renewjpanel;
	private static pccpatronregjpanel patronregjpanel;
	
    private static String m_sLanguageExt;

    public void init()
    {
        String vers = System.getProperty("java.version");
        if(vers.compareTo("1.1.2") < 0){
            System.out.println("!!!WARNING: Swing must be run with a "
	            + "1.1.2 or higher version VM!!!");
	    }
	    
	    // setMintLookAndFeel logs its own failures and returns false. The result is not checked,
	    // and the frame is built either way.
	    try {					
				// Set L&F
				setMintLookAndFeel();
			
		} catch(Exception exc) {
		    System.err.println("Error loading L&F: " + exc);
		}
        
        setLayout(new BorderLayout());

		m_Jframe = new JFrame("Sierra Offline Circulation");
		// Closing does nothing by default, so the window listener added in start decides whether
		// to exit.
		m_Jframe.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		m_Jframe.setIconImage(SierraImage.getInstance().getImage(0, "sierra_small.png") );

		// The frame is assigned to storage before pcctempstorage.init runs.
		pcctempstorage.mainframe = m_Jframe;
		pcctempstorage.init();

		pccglobalfunctions.upload_init();
		
		jmenubar = new JMenuBar();
		m_Jframe.setJMenuBar( jmenubar );
		
		// Only the File menu is added here; start adds the rest, giving the bar the order File,
		// View, Go, Help.
		filejmenu = new pccfilejmenu();
		jmenubar.add( filejmenu );
    }
	
    protected boolean setMintLookAndFeel() {
        Properties props = new Properties();
        setupProperties(props);
        props.put("licenseKey", JTATTOO_LICENSE);

        try {
            // Makes the look-and-feel class, named by string, load through this class's loader.
            Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
            UIManager.setLookAndFeel(JTATTOO_MINT_CLASS);
            MintLookAndFeel.setCurrentTheme(props);
            return true;
        } catch (Throwable t) {
            System.err.println("setLookAndFeel() failed: " + t);
            t.printStackTrace(System.out);
            return false;
        }
    }

    /**
     * Each colour value is a string of three space-separated RGB components.
     */
    private static final void setupProperties(Properties props) {
		// Theme colors for the frame, selection and window titles,
		// given as RGB values
        props.put("frameColor", SIERRA_FRAME_COLOR);
        props.put("selectionForegroundColor", "0 0 0");
        props.put("selectionBackgroundColor", "215 222 206");

        props.put("windowTitleForegroundColor", "255 255 255");
        props.put("windowTitleBackgroundColor", "0 0 0");
        props.put("windowTitleColorLight", "70 70 70");
        props.put("windowTitleColorDark", "0 0 0");

        props.put("windowInactiveTitleForegroundColor", "255 255 255");
        props.put("windowInactiveTitleBackgroundColor", "0 0 0");
        props.put("windowInactiveTitleColorLight", "70 70 70");
        props.put("windowInactiveTitleColorDark", "0 0 0");
        props.put("windowBorderColor", "0 0 0");
        props.put("windowInactiveBorderColor", "0 0 0");
    }


	public void start() {
		JPanel mainjpanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		mainjpanel.setLayout( gridbag );
		GridBagConstraints c = new GridBagConstraints();

		// Card names are the keys that doFkeyShortcut later passes to CardLayout.show. The first
		// card added, check-out, is the one shown initially.
		cardjpanel = new JPanel();
		checkoutjpanel = new pcccheckoutjpanel();
		checkinjpanel = new pcccheckinjpanel();
		renewjpanel = new pccrenewjpanel();
		patronregjpanel = new pccpatronregjpanel();
		checkoutjpanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
		checkinjpanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
		renewjpanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
		patronregjpanel.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );
    
		cardjpanel.setLayout( new CardLayout() );
		cardjpanel.add("checkout", checkoutjpanel );
		cardjpanel.add("checkin", checkinjpanel );
		cardjpanel.add("renew", renewjpanel );
		cardjpanel.add("patronreg", patronregjpanel );

		buttonsjpanel = new pccbuttonsjpanel();
		statusbarjpanel = new pccstatusbarjpanel();
    
		// The button panel notifies this panel plus the check-out and renew panels. The check-in
		// and patron panels receive these events only through this class.
		buttonsjpanel.addPccircListener( this );
		buttonsjpanel.addPccircListener( checkoutjpanel );
		buttonsjpanel.addPccircListener( renewjpanel );
       
		viewjmenu = new pccviewjmenu(buttonsjpanel);
		viewjmenu.addPccircListener(this);
		jmenubar.add( viewjmenu );

		gojmenu = new pccgojmenu();
		gojmenu.addPccircListener( this );
		jmenubar.add( gojmenu );

		helpjmenu = new pcchelpjmenu();
		jmenubar.add( helpjmenu );

		// The status bar spans the top row without growing vertically, the buttons take a left
		// column without growing horizontally, and the card panel fills the remaining space both
		// ways.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0; c.weighty = 0.0; c.gridheight = 1; c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints( statusbarjpanel, c );
		mainjpanel.add( statusbarjpanel );

		c.weightx = 0.0; c.weighty = 1.0; c.gridheight = GridBagConstraints.REMAINDER; c.gridwidth = 1;
		gridbag.setConstraints( buttonsjpanel, c );
		mainjpanel.add( buttonsjpanel );

		c.weightx = 1.0; c.weighty = 1.0; c.gridheight = GridBagConstraints.REMAINDER; c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints( cardjpanel, c );
		mainjpanel.add( cardjpanel );
    
		add( mainjpanel );
		
		
		m_Jframe.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				int answer = pccdialogs.pccPromptYesOrNo("Leaving Sierra Offline Circulation","Exit the program?");
				if(answer == JOptionPane.YES_OPTION){
					System.exit(0);
				}
			}
		});

		m_Jframe.getContentPane().add( "Center", this );
    
		// pack lays out the preferred sizes, then setSize overrides the result with a fixed 800 by
		// 640 window.
		m_Jframe.pack();
    	m_Jframe.setSize(new Dimension(800, 640));

    	m_Jframe.setVisible(true);
    	m_Jframe.repaint();

		// Sets the button and label for check-out to match the first card, which CardLayout
		// already shows.
		buttonsjpanel.switchToButton("checkout");
		statusbarjpanel.setStatusBarLabel( m_String.getString("Check-Out") );
	}


    //----------------------------------------------------------------
    //---  PCCirclistener implementation 
    //----------------------------------------------------------------
	public void pccircAction(pccircevent e){ 
        
	    // IDs 1 to 4 go to the F-key handler, 7 reinitialises the patron registration screen, and
	    // any other ID is ignored.
	    switch(e.getID()){

		    case 1:
		        doFkeyShortcut(ACC_CHECKOUT);
			break;
		    case 2:
		        doFkeyShortcut(ACC_CHECKIN);
            break;
            case 3:
		        doFkeyShortcut(ACC_RENEW);
	        break;
            case 4:
		        doFkeyShortcut(ACC_PATRONREG);
	        break;
			case 7:
                patronregjpanel.init();
	        break;
        }
    }


    /**
     * For example, ID 3 becomes ACC_RENEW: the renew button is highlighted, the label reads Renew,
     * barcode holders are cleared, renewjpanel.init runs and the "renew" card is shown. The patron
     * registration branch does not clear barcode holders.
     */
    private void doFkeyShortcut(int nFkey){
	
        // The cast holds because start gave cardjpanel a CardLayout, so this must not run before
        // start.
        CardLayout cl = (CardLayout)(cardjpanel.getLayout());

	    switch(nFkey){

		case ACC_CHECKOUT:
		    buttonsjpanel.switchToButton("checkout");
		    statusbarjpanel.setStatusBarLabel( m_String.getString("Check-Out") );
		    pccglobalfunctions.clearLastBarcodeHolders();
		    checkoutjpanel.init();
		    cl.show(cardjpanel, "checkout");
		    break;
		case ACC_CHECKIN:
		    buttonsjpanel.switchToButton("checkin");
		    statusbarjpanel.setStatusBarLabel( m_String.getString("Check-In") );
		    pccglobalfunctions.clearLastBarcodeHolders();
			checkinjpanel.init();
		    cl.show(cardjpanel, "checkin");
		    break;
		case ACC_RENEW:
		    buttonsjpanel.switchToButton("renew");
		    statusbarjpanel.setStatusBarLabel( m_String.getString("Renew") );
		    pccglobalfunctions.clearLastBarcodeHolders();
			renewjpanel.init();
			cl.show(cardjpanel, "renew");
		    break;
	    	case ACC_PATRONREG:
		    buttonsjpanel.switchToButton("patronreg");
		    statusbarjpanel.setStatusBarLabel( m_String.getString("Patron Registration") );
			patronregjpanel.init();
		    cl.show(cardjpanel, "patronreg");
		    break;
    	}
    }

    public void prepareForGc() {
    }
 
    /**
     * The name is looked up through m_String.
     */
    public String getApplicationName() {
	    return m_String.getString("Sierra Offline Circulation");
    }
}
