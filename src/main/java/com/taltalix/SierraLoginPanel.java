/*
 * Builds a login form over a full-size background image, checks that a username and password were
 * both typed, and hands them to the shared loader. It then turns the response map into either a
 * server start or an on-screen message. The constructor loads the background and calls pack, which
 * builds the controls once through getControlPanel and places them in the centre. A login click
 * runs actionPerformed, which validates the input, calls the loader under a busy cursor and passes
 * the map to parse_login_response. On success the loader connects to the returned url and
 * registered listeners get a START_SERVER event; failures go to the shared message label, and some
 * of them disable the form.
 */
package com.taltalix;

import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.EventListenerList;

public class SierraLoginPanel extends iiipanel implements ActionListener {
	
	private JPanel m_Panel;
	private JLabel m_welcomeLabel;
	private JLabel m_welcomeGraphic;
	private JLabel m_usernameLabel;
	private JLabel m_passwordLabel;
	private iiitextfield m_usernameField;
	private JPasswordField m_passwordField;
	private iiiloader loader;
	private JButton m_loginButton;
	private JLabel m_ErrorLabel;
	private Image backgroundImage;
	/**
	 * Runs after the superclass constructor, so it copies the inherited font's name and style at
	 * 12 points larger; a 12-point font becomes 24-point. Every label, the button and the message
	 * label use it.
	 */
	private Font LargeFont = new Font(this.getFont().getName(), this.getFont().getStyle(), this.getFont().getSize()+12);
	
	/**
	 * Filled by addiiieventlistener and read by fireAction.
	 */
	private EventListenerList m_ListenerList = new EventListenerList();
	/**
	 * Action command of the event fired after an "ok" login response.
	 */
	public static final String START_SERVER = "startServer";
	
	
	public SierraLoginPanel() {
		super(new BorderLayout());
		this.loader = iiiloader.getIIILoader();
		
		//Add the background image
		ImageIcon imageIcon = ResourceManager.getInstance().getImageIcon("sierra_background.jpg");
	    // A missing resource leaves backgroundImage null, and the paint code below then draws
	    // nothing extra.
	    if(imageIcon!=null)
	    	backgroundImage = imageIcon.getImage();
		//Add the pieces
		pack();
	}

	/**
	 * Builds the widgets only on the first call and caches them in m_Panel, so later calls return
	 * the same components. The widget fields stay null until this has run, which the constructor
	 * ensures through pack.
	 */
	public JPanel getControlPanel(){
		if( m_Panel == null){
			//Panel used to draw the background image.
			JPanel p = new JPanel() {
			    @Override
			    public void paintComponent(Graphics g) {
			        super.paintComponent(g);
			        // Scales the image to the panel's current size on every repaint.
			        if(backgroundImage!=null)
			        	g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
			    }
			};

			JPanel emptyTopPanel = new JPanel(new GridBagLayout());
			emptyTopPanel.setOpaque(false);
			// This transparent spacer has zero width and is 800 pixels tall, and it sets the
			// height of the row that p's default flow layout shares with topPanel.
			emptyTopPanel.setPreferredSize(new Dimension(0,800));
			//literal panel
			JPanel topPanel = new JPanel( new GridBagLayout() );
			topPanel.setOpaque(false);
			//create the components
			m_welcomeLabel = new JLabel("WELCOME TO");
			m_welcomeGraphic = new JLabel();
			
			m_welcomeLabel.setFont(LargeFont);
			m_welcomeLabel.setForeground(Color.white);
			m_welcomeGraphic.setFont(LargeFont);
			m_welcomeGraphic.setForeground(Color.white);
			m_welcomeGraphic.setIcon(new ImageIcon(SierraImage.getInstance().getImage(0, "sierra_logo.png")));

			m_usernameLabel = new JLabel("USERNAME");
			m_usernameField = new iiitextfield(20);
			m_passwordLabel = new JLabel("PASSWORD");
			m_passwordField = new JPasswordField(20);
			m_passwordField.setEchoChar('*');
			
			m_usernameLabel.setFont(LargeFont);
			m_usernameLabel.setForeground(Color.white);
			m_passwordLabel.setFont(LargeFont);
			m_passwordLabel.setForeground(Color.white);
			
			m_loginButton = new JButton("LOGIN");	
			m_loginButton.setFont(LargeFont);
			m_loginButton.setForeground(Color.white);
			// With no filled content area, the background shows through and only the text and the
			// border are drawn.
			m_loginButton.setContentAreaFilled(false);
			m_loginButton.addActionListener(this);


			m_ErrorLabel = new JLabel();
			m_ErrorLabel.setVisible(false);
			m_ErrorLabel.setFont(LargeFont);
			m_ErrorLabel.setForeground(Color.red);
			
			RoundedBorder roundBorder = new RoundedBorder();
			roundBorder.setBorderColor(Color.white);
			
			// The empty 8-pixel border inside the rounded one keeps the text away from the
			// outline.
			m_loginButton.setBorder(BorderFactory.createCompoundBorder(roundBorder, BorderFactory.createEmptyBorder(8,8,8,8)));
			
			//add the components to the literal panel topPanel
			topPanel.add( m_welcomeLabel, new GridBagConstraints( 1, 0, 1, 1, .001, .001,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 2, 0 ), 0, 
					0));
			topPanel.add( m_welcomeGraphic, new iiigbc( 1, 1, 1, 1, .001, .001,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 2, 0 ), 0, 
					0));
			// Labels sit in column 0, aligned to the line start, and the inputs and centred items
			// sit in column 1, with rows 0 to 5 running top to bottom.
			topPanel.add( m_usernameLabel, new iiigbc( 0, 2, 1, 1, .001, .001,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 2, 0 ), 0, 
					0));
			topPanel.add( m_usernameField, new iiigbc( 1, 2, 1, 1, .001, .001,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 2, 2, 2 ), 0, 
					0));
			topPanel.add( m_passwordLabel, new iiigbc( 0, 3, 1, 1, .001, .001,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE,new Insets( 0, 0, 2, 0 ), 0, 
					0));
			topPanel.add( m_passwordField, new iiigbc(1, 3, 1, 1, .001, .001,
					GridBagConstraints.CENTER, GridBagConstraints.NONE , new Insets( 0, 2, 2, 2 ), 0, 
					0));
			topPanel.add( m_loginButton, new iiigbc( 1, 4, 1, 1, .001, .001,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 2, 0, 2, 0), 0, 
					0));
			topPanel.add( m_ErrorLabel, new iiigbc( 1, 5, 1, 1, .001, .001,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 2, 0, 2, 0), 0, 
					0));
			
			//add the panels
			p.add(emptyTopPanel);
			p.add(topPanel);
			m_Panel = p;
		} 
		return m_Panel;
	}

	public void pack(){
		JPanel controlPanel = getControlPanel();
		if( controlPanel != null ) add( controlPanel, BorderLayout.CENTER );

	}
	
	public void requestFocus(){
		//put the focus in the username field if it is empty
		//that could give an odd feel with mouse actions otherwise
		if(m_usernameField!=null&&m_usernameField.getText().equals(""))
			m_usernameField.requestFocus();
	}
	
	public JButton getLoginButton(){
		return m_loginButton;
	}
	
	public iiitextfield getUsernameField(){
		return m_usernameField;
	}

	public JPasswordField getPasswordField(){
		return m_passwordField;
	}

	public void setUsername(String username){
		m_usernameField.setText(username);
	}

	public void setPassword(String password){
		m_passwordField.setText(password);
	}

	/**
	 * Shows a message where errors are shown: in red when isError, else in the colour of the
	 * field labels (for progress notices such as "Logging in"). With canTryAgain false the fields
	 * and the login button are disabled, as while a login is under way.
	 */
	public void displayMessage(String message, boolean isError, boolean canTryAgain){
		if(message!=null&&m_ErrorLabel!=null){
			// Non-error messages take the username label's colour, which getControlPanel sets to
			// white.
			m_ErrorLabel.setForeground(isError ? Color.red : m_usernameLabel.getForeground());
			m_ErrorLabel.setText(message);
			m_ErrorLabel.setVisible(true);
		}
		// No method in this class re-enables these controls, so passing false leaves the form
		// locked.
		if(!canTryAgain){
			m_usernameField.setEnabled(false);
			m_passwordField.setEnabled(false);
			m_loginButton.setEnabled(false);
		}
	}

	/**
	 * Behaves as displayMessage with isError true.
	 */
	public void displayErrorMessage(String message, boolean canTryAgain){
		if(message!=null&&m_ErrorLabel!=null){
			m_ErrorLabel.setForeground(Color.red);
			m_ErrorLabel.setText(message);
			m_ErrorLabel.setVisible(true);
		}
		if(!canTryAgain){
			m_usernameField.setEnabled(false);
			m_passwordField.setEnabled(false);
			m_loginButton.setEnabled(false);
		}
	
	}
	
	/**
	 * Each flag tells whether that field was filled. actionPerformed calls this only when at least
	 * one flag is false; for example, (true, false) reaches the third branch and asks for a
	 * password.
	 */
	public void displayErrorMessage(boolean userName, boolean password){
		String errorMessage = null;
		
		if(!userName&&!password)
			errorMessage = "You must enter a username and password.";
		else if(!userName)
			errorMessage = "You must enter a username.";
		else if(!password)
			errorMessage = "You must enter a password.";
		
		if(m_ErrorLabel!=null){
			m_ErrorLabel.setForeground(Color.red);
			m_ErrorLabel.setText(errorMessage);
			m_ErrorLabel.setVisible(true);
		}
	}
	
	public void parse_login_response(Map map){
		String error_type;
		String error_cause;
		String end_login;
		String status; 
		String url;
		
		// A null map locks the form, because canTryAgain is passed as false.
		if( map == null ){
			String message = "No response from server. Please contact Innovative.";
			displayErrorMessage(message, false);
			return;
		}
		status = (String)map.get("status");
		if( status.equals ("ok"))
		{
			url = (String)map.get("url");
			// The loader connects before listeners hear START_SERVER, so that order is fixed here.
			loader.connectToServer(url);
			fireAction(new iiievent( this, 0, START_SERVER));
			return;
		}
		if (status.equals ("error"))
		{
        	String message;
			error_type = (String)map.get("error_type");
			// An error without error_type is dropped silently, and the form stays enabled.
			if( error_type == null ){
				return;
			}
			// Error types other than the ones handled here show no message.
			if(error_type.equals("fail") || error_type.equals("UNKNOWN")){
				message = "No response from server. Please contact Innovative.";
				displayErrorMessage(message, false);
			}
			else if(error_type.equals("ERR_NOTSIERRA")){
				message = "You must use a Sierra login.";
				displayErrorMessage(message, false);
			}
			else if(error_type.equals("ERR_USERNAME")){
				// An end_login text ends the attempt and locks the form; otherwise error_cause is
				// shown and the user may retry.
				end_login = (String)map.get("end_login");
				if( end_login != null ){
					message=end_login;
					displayErrorMessage(message, false);
				}
				else
				{
					error_cause = (String)map.get("error_cause");
					
					message=error_cause;
					displayErrorMessage(message, true);					
				}	
			}
		}		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the login button registers this listener, but the source check keeps any other
		// source from starting a login.
		if(e.getSource().equals(m_loginButton)){
			//perform validation
			boolean usernameSet = false;
			boolean passwordSet = false;
			if(!m_usernameField.getText().equals(""))
				usernameSet = true;
			if(m_passwordField.getPassword().length > 0)
				passwordSet = true;
			if(usernameSet&&passwordSet){
				// The loader call runs on the event thread between busyCursor and unbusyCursor, so
				// the window does not respond until it returns.
				busyCursor();
				//clear the error message (if necessary)
				m_ErrorLabel.setText("");
				m_ErrorLabel.setVisible(false);
				com.taltalix.jmx.LoginTiming.loginSubmitted();
				Map response = loader.launchServerFromSplashPanel(m_usernameField.getText(), m_passwordField.getText());
				unbusyCursor();
				// Parsing happens after unbusyCursor, so any message appears with the normal
				// cursor.
				parse_login_response(response);
			}
			else
				displayErrorMessage(usernameSet, passwordSet);
		}
		
	}
	
	// ////////////////////////////////////////////////////////////////////
	// Event management
	// ////////////////////////////////////////////////////////////////////

	public void addiiieventlistener( iiieventlistener l ){
    		m_ListenerList.add( iiieventlistener.class, l );
	}

	public void removeiiieventlistener( iiieventlistener l ){
		m_ListenerList.remove( iiieventlistener.class, l );
	}

	/**
	 * The listener array holds class and listener pairs, so the loop steps back by two from the
	 * last pair, reading the class at i and the listener at i+1. With two listeners the array has
	 * four entries, and i visits 2 and then 0.
	 */
	public void fireAction( iiievent Action ){
		// Guaranteed to return a non-null array
		Object[] listeners = m_ListenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event

		for( int i = listeners.length - 2; i >= 0; i -= 2 ){
			if( listeners[i] == iiieventlistener.class ){
				iiieventlistener l = (iiieventlistener) listeners[i + 1];
				l.processiiievent( Action );
			}
		}
	}
}
