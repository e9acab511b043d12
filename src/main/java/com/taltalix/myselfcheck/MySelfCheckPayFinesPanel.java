/*
 * Shows a full-screen modal dialog in which a patron pays a list of fines by credit card, then
 * optionally prints a paper receipt or emails one. displayDialog builds the panel, which sums the
 * fines plus a configured service charge, lays out billing, card and totals panels, and prefills
 * name and email from the patron record; it then blocks until the dialog closes and returns the
 * approval flag set through setChargesApproved. The dialog and the inactivity timer are static
 * fields shared by the static entry point and the instance handlers: caret movement in any field
 * restarts the timer, and its expiry closes the dialog. The Pay button validates input through
 * MySelfCheckCreditCardPaymentProcessor and starts its bank query. Afterwards
 * enablePrintReceiptButton must supply the response map, whose PNREF entry both receipt layouts
 * read.
 */
package com.taltalix.myselfcheck;

import com.taltalix.MilDenseTimestamp;
import com.taltalix.OptionKey;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.datefield;
import com.taltalix.envvariables;
import com.taltalix.iiioptfile;
import com.taltalix.login;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milproto;
import com.taltalix.milstring;
import com.taltalix.money;
import com.taltalix.optionscache;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.resources.ResourceManager;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Panel placed as the only content of the modal dialog built by displayDialog; instances are
 * created only there, through the private constructor.
 */
public class MySelfCheckPayFinesPanel
	extends JPanel
	{
	/**
	 * Point sizes for the prompt, the labels and the input fields, and the empty border in pixels
	 * around the whole panel.
	 */
	private static final int MESSAGE_FONT_SIZE = 36;
	private static final int LABEL_FONT_SIZE = 24;
	private static final int FIELD_FONT_SIZE = 24;
	private static final int BORDER_WIDTH = 20;
	/**
	 * The one open dialog; closeDialog sets it back to null, so the Done, Cancel and timer
	 * handlers do nothing once it is closed.
	 */
	private static JDialog dialog = null;
	/**
	 * Created in the constructor only when the login gives a positive keyboard timeout; it is also
	 * handed to the payment processor.
	 */
	private static Timer timer = null;
	/**
	 * Date format read once from the environment by the wide receipt and reused on later receipts.
	 */
	private static String datefmt = null;
	/**
	 * Filled by the first getLibraryName call and reused without another server request.
	 */
	private static String libraryName = null;

	/**
	 * Stays false unless setChargesApproved(true) is called; displayDialog returns it after the
	 * dialog closes.
	 */
	private boolean chargesApproved = false;

	private MySelfCheckPreferences preferences;
	private Color foregroundColor;
	private Color backgroundColor;
	private Color foregroundFieldColor;
	private Color backgroundFieldColor;
	private Color errorColor;

	private JTextArea promptPanel;
	private JPanel infoPanel;
	private JButton payButton;
	private JButton printReceiptButton;
	private JButton cancelButton;
	private JButton doneButton;

	private JLabel nameLabel;
	private JLabel addressLabel;
	private JLabel cityLabel;
	private JLabel stateProvinceLabel;
	private JLabel zipPostalCodeLabel;
	private JLabel emailLabel;
	private JLabel creditCardLabel;
	private JLabel expirationLabel;
	private JLabel securityCodeLabel;

	private JTextField nameField;
	private JTextField addressField;
	private JTextField cityField;
	private JTextField stateProvinceField;
	private JTextField zipPostalCodeField;
	private JTextField emailField;
	private CreditCardNumberField creditCardField;
	private CreditCardExpirationField expirationField;
	private JTextField securityCodeField;

	/**
	 * The fines being paid; they drive the totals, the processor request and every receipt line
	 * item.
	 */
	private MySelfCheckCharge[] charges;
	private String actualPatronName;
	/**
	 * Comes from the homelib argument of displayDialog and is passed on to the payment processor.
	 */
	private String account;
	/**
	 * Patron record number; populateForm prefixes it with "p" to build the record id.
	 */
	private int precnum;

	/**
	 * The three totals are computed once in the constructor and shown as fixed labels, so they
	 * reflect the charges as they were when the dialog opened.
	 */
	private money finesTotal;
	private money serviceCharge;
	private money totalCharge;

	/**
	 * Null until enablePrintReceiptButton stores it; both receipt methods read its "PNREF" entry
	 * as the reference number.
	 */
	private Map paymentProcessorResponseMap;

	/**
	 * Totals must exist before pack, which turns them into labels, and pack must run before
	 * setMessage and populateForm, which write into components that pack creates.
	 */
	private MySelfCheckPayFinesPanel( MySelfCheckCharge[] charges, String account, int precnum )
		{
		super( );

		this.charges = charges;
		this.account = account;
		this.precnum = precnum;

		preferences = MySelfCheckPreferences.getInstance( );
		// Each color is built from three integer preferences for red, green and blue; the Color
		// constructor throws IllegalArgumentException for a value outside 0 to 255.
		foregroundColor = new Color( preferences.getInt( "FOREGROUNDCOLOR_RED" ), preferences.getInt( "FOREGROUNDCOLOR_GREEN" ), preferences.getInt( "FOREGROUNDCOLOR_BLUE" ) );
		backgroundColor = new Color( preferences.getInt( "BACKGROUNDCOLOR_RED" ), preferences.getInt( "BACKGROUNDCOLOR_GREEN" ), preferences.getInt( "BACKGROUNDCOLOR_BLUE" ) );
		foregroundFieldColor = new Color( preferences.getInt( "FOREGROUNDCOLOR_SCAN_RED" ), preferences.getInt( "FOREGROUNDCOLOR_SCAN_GREEN" ), preferences.getInt( "FOREGROUNDCOLOR_SCAN_BLUE" ) );
		backgroundFieldColor = new Color( preferences.getInt( "BACKGROUNDCOLOR_SCAN_RED" ), preferences.getInt( "BACKGROUNDCOLOR_SCAN_GREEN" ), preferences.getInt( "BACKGROUNDCOLOR_SCAN_BLUE" ) );

		iiioptfile userOptions = optionscache.getInstance( 1 );
		// Used by the Pay handler to recolor the labels of fields the processor rejects.
		errorColor = userOptions.getColor( OptionKey.EDITOR_INVALID_COLOR );

		login thisLogin = login.instance( );
		// Only a two-element array is used; its second element, when positive, is multiplied by
		// 1000 for the Timer delay in milliseconds, so 90 becomes 90000, while zero, a negative
		// value or a missing array leaves no timer created here.
		int[] timeouts = thisLogin.getKeyboardTimeout( );
		int timeout;
		if ( ( timeouts != null ) && ( timeouts.length == 2 ) )
			{
			timeout = timeouts[1];
			if ( timeouts[1] > 0 )
				timeout *= 1000;
			}
		else
			{
			timeout = -1;
			}
		if ( timeout > 0 )
			timer = new Timer( timeout, new TimerAction( ) );

		// Fines total is the sum of every charge, and the total charge adds the service charge
		// preference on top; for example charges of 1.50 and 2.25 with a 1.00 service charge give
		// 3.75 and 4.75.
		finesTotal = new money( );
		for ( int i = 0;i < charges.length;i++ )
			finesTotal.add( charges[i].getCharge( ) );
		serviceCharge = new money( preferences.get( "ECOM_SERVICE_CHARGE" ) );
		totalCharge = new money( );
		totalCharge.add( finesTotal );
		totalCharge.add( serviceCharge );

		// Calls this class's own layout builder, not Window.pack; it creates every component and
		// button used later.
		pack( );

		setMessage( preferences.get( "ECOM_PAY_FINES_INSTRUCTIONS" ) );
		populateForm( precnum );
		}

	/**
	 * Lets callers hide Cancel, for instance while a payment is in progress.
	 */
	public void setCancelButtonVisible( boolean visible )
		{
		cancelButton.setVisible( visible );
		}

	public void setPayButtonVisible( boolean visible )
		{
		payButton.setVisible( visible );
		}

	/**
	 * Set from outside the panel; displayDialog reads it only after the modal dialog has closed.
	 */
	public void setChargesApproved( boolean approved )
		{
		chargesApproved = approved;
		}

	public boolean areChargesApproved( )
		{
		return chargesApproved;
		}

	/**
	 * Hiding the modal dialog releases the setVisible call in displayDialog; clearing the field
	 * makes a second call, such as a timer firing after Done, a no-op.
	 */
	public void closeDialog( )
		{
		if ( dialog != null )
			{
			dialog.setVisible( false );
			dialog.dispose( );
			dialog = null;
			}
		}

	private Icon getIcon( String sFilename )
		{
		ResourceManager rm = ResourceManager.getInstance( );
		return rm.getIcon( sFilename );
		}

	/**
	 * Keeps the default font family and style and changes only the size, with the label color from
	 * preferences.
	 */
	private JLabel createJLabel( String text )
		{
		JLabel label = new JLabel( text );
		label.setForeground( foregroundColor );
		
		Font font = label.getFont( );
		font = new Font( font.getName( ), font.getStyle( ), LABEL_FONT_SIZE );
		label.setFont( font );

		return label;
		}

	/**
	 * Shared by createJTextField and by the custom card fields, which are not built through
	 * createJTextField.
	 */
	private void configureJTextField( JTextField field )
		{
		field.setForeground( foregroundFieldColor );
		field.setBackground( backgroundFieldColor );
		Font font = field.getFont( );
		font = new Font( font.getName( ), font.getStyle( ), FIELD_FONT_SIZE );
		field.setFont( font );
		}

	private JTextField createJTextField( int size )
		{
		JTextField field = new JTextField( size );
		configureJTextField( field );
		return field;
		}

	private void pack( )
		{
		setLayout( new BorderLayout( 5, 5 ) );
		setForeground( foregroundColor );
		setBackground( backgroundColor );
		setBorder( BorderFactory.createEmptyBorder( BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH ) );

		// Two-row, 80-column text area used as a read-only message line; setText is overridden for
		// preference text.
		promptPanel = new JTextArea( 2, 80 ) {
			@Override
			public void setText( String text )
				{
				// turn literal "\n" sequences into line separators
				String newText = text.replaceAll( "\\\\n", System.getProperty( "line.separator" ) );
				super.setText( newText );
			}
		};
		promptPanel.setWrapStyleWord( true );
		promptPanel.setLineWrap( true );
		promptPanel.setFont( new Font( "", Font.BOLD, MESSAGE_FONT_SIZE ) );
		promptPanel.setEditable( false );
		promptPanel.setFocusable( false );
		promptPanel.setForeground( foregroundColor );
		promptPanel.setBackground( backgroundColor );

		// The four buttons share one size and colors; Print Receipt and Done start hidden and are
		// shown by enablePrintReceiptButton.
		payButton = new MySelfCheckCustomButton( getIcon( preferences.get( "ICON_PAY_WITH_CC_BUTTON" ) ) );
		payButton.setPreferredSize( new Dimension( 150, 60 ) );
		payButton.setMinimumSize( new Dimension( 160, 60 ) );
		payButton.setBorderPainted( false );
		payButton.setForeground( foregroundColor );
		payButton.setBackground( backgroundColor );
		payButton.addActionListener( new PayFinesAction( ) );

		printReceiptButton = new MySelfCheckCustomButton( getIcon( preferences.get( "ICON_PRINT_CC_RECEIPT" ) ) );
		printReceiptButton.setPreferredSize( new Dimension( 150, 60 ) );
		printReceiptButton.setMinimumSize( new Dimension( 160, 60 ) );
		printReceiptButton.setBorderPainted( false );
		printReceiptButton.setForeground( foregroundColor );
		printReceiptButton.setBackground( backgroundColor );
		printReceiptButton.addActionListener( new PrintReceiptAction( ) );
		printReceiptButton.setVisible( false );

		cancelButton = new MySelfCheckCustomButton( getIcon( preferences.get( "ICON_CANCEL_BUTTON" ) ) );
		cancelButton.setPreferredSize( new Dimension( 150, 60 ) );
		cancelButton.setMinimumSize( new Dimension( 160, 60 ) );
		cancelButton.setBorderPainted( false );
		cancelButton.setForeground( foregroundColor );
		cancelButton.setBackground( backgroundColor );
		cancelButton.addActionListener( new CancelAction( ) );

		doneButton = new MySelfCheckCustomButton( getIcon( preferences.get( "ICON_DONE_BUTTON" ) ) );
		doneButton.setPreferredSize( new Dimension( 150, 60 ) );
		doneButton.setMinimumSize( new Dimension( 160, 60 ) );
		doneButton.setBorderPainted( false );
		doneButton.setForeground( foregroundColor );
		doneButton.setBackground( backgroundColor );
		doneButton.addActionListener( new DoneAction( ) );
		doneButton.setVisible( false );
		
		nameLabel = createJLabel( preferences.get( "ECOM_PATRON_NAME_LABEL" ) );
		addressLabel = createJLabel( preferences.get( "ECOM_ADDRESS_LABEL" ) );
		cityLabel = createJLabel( preferences.get( "ECOM_CITY_LABEL" ) );
		stateProvinceLabel = createJLabel( preferences.get( "ECOM_STATE_PROVINCE_LABEL" ) );
		zipPostalCodeLabel = createJLabel( preferences.get( "ECOM_ZIP_POSTAL_CODE_LABEL" ) );
		emailLabel = createJLabel( preferences.get( "ECOM_EMAIL_ADDRESS_LABEL" ) );
		creditCardLabel = createJLabel( preferences.get( "ECOM_CREDIT_CARD_NUMBER_LABEL" ) );
		expirationLabel = createJLabel( preferences.get( "ECOM_EXPIRATION_DATE_LABEL" ) );
		securityCodeLabel = createJLabel( preferences.get( "ECOM_SECURITY_CODE_LABEL" ) );

		nameField = createJTextField( 16 );
		addressField = createJTextField( 16 );
		cityField = createJTextField( 16 );
		stateProvinceField = createJTextField( 4 );
		zipPostalCodeField = createJTextField( 8 );
		emailField = createJTextField( 16 );

		creditCardField = new CreditCardNumberField( 16 );
		configureJTextField( creditCardField );
		expirationField = new CreditCardExpirationField( 8 );
		configureJTextField( expirationField );
		securityCodeField = createJTextField( 4 );
		// Replacing the document restricts this field to at most four digits, as
		// SecurityCodeDocument enforces.
		securityCodeField.setDocument( new SecurityCodeDocument( this ) );

		/*--- Billing information form. ---*/
		JPanel billingPanel = new JPanel( new GridBagLayout( ) );
		billingPanel.setBorder( BorderFactory.createLineBorder( foregroundColor, 1 ) );
		billingPanel.setForeground( foregroundColor );
		billingPanel.setBackground( backgroundColor );

		// Rows are built by adding a label with RELATIVE width and its field with REMAINDER width,
		// giving a two-column grid whose caption spans both columns.
		GridBagConstraints c = new GridBagConstraints( );
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets.top = 10;
		c.insets.left = 10;
		c.insets.bottom = 0;
		c.insets.right = 10;
		JLabel label = createJLabel( preferences.get( "ECOM_BILLING_INFORMATION_CAPTION" ) );
		billingPanel.add( label, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets.top = 20;
		billingPanel.add( nameLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		billingPanel.add( nameField, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets.top = 5;
		billingPanel.add( addressLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		billingPanel.add( addressField, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		billingPanel.add( cityLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		billingPanel.add( cityField, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		billingPanel.add( stateProvinceLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		billingPanel.add( stateProvinceField, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		// Second-to-last row is marked RELATIVE in height and the last row REMAINDER, which closes
		// the grid.
		c.gridheight = GridBagConstraints.RELATIVE;
		billingPanel.add( zipPostalCodeLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		billingPanel.add( zipPostalCodeField, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.REMAINDER;
		// Only the last row gets a bottom inset, so the border keeps a margin below the email
		// field.
		c.insets.bottom = 10;
		billingPanel.add( emailLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		billingPanel.add( emailField, c );

		/*--- Credit card information form. ---*/
		JPanel creditCardPanel = new JPanel( new GridBagLayout( ) );
		creditCardPanel.setBorder( BorderFactory.createLineBorder( foregroundColor, 1 ) );
		creditCardPanel.setForeground( foregroundColor );
		creditCardPanel.setBackground( backgroundColor );

		c = new GridBagConstraints( );
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets.top = 10;
		c.insets.left = 10;
		c.insets.bottom = 0;
		c.insets.right = 10;
		label = createJLabel( preferences.get( "ECOM_CREDIT_CARD_INFORMATION_CAPTION" ) );
		creditCardPanel.add( label, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets.top = 20;
		creditCardPanel.add( creditCardLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		creditCardPanel.add( creditCardField, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.RELATIVE;
		c.insets.top = 5;
		creditCardPanel.add( expirationLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		creditCardPanel.add( expirationField, c );
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.insets.bottom = 10;
		creditCardPanel.add( securityCodeLabel, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		creditCardPanel.add( securityCodeField, c );

		/*--- Charges information. ---*/
		JPanel textPanel = new JPanel( new GridBagLayout( ) );
		textPanel.setForeground( foregroundColor );
		textPanel.setBackground( backgroundColor );

		c = new GridBagConstraints( );
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.insets.top = 10;
		c.insets.left = 10;
		c.insets.bottom = 0;
		c.insets.right = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		label = createJLabel( preferences.get( "ECOM_TOTAL_FINES_CAPTION" ) );
		textPanel.add( label, c );

		c.gridwidth = GridBagConstraints.RELATIVE;
		c.insets.top = 20;
		label = createJLabel( preferences.get( "ECOM_FINES_LABEL" ) );
		textPanel.add( label, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		label = createJLabel( finesTotal.toString( ) );
		label.setHorizontalAlignment( SwingConstants.RIGHT );
		textPanel.add( label, c );

		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.RELATIVE;
		c.insets.top = 5;
		label = createJLabel( preferences.get( "ECOM_SERVICE_CHARGE_LABEL" ) );
		textPanel.add( label, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		label = createJLabel( serviceCharge.toString( ) );
		label.setHorizontalAlignment( SwingConstants.RIGHT );
		textPanel.add( label, c );

		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.insets.top = 20;
		label = createJLabel( preferences.get( "ECOM_TOTAL_CHARGE_LABEL" ) );
		textPanel.add( label, c );
		c.gridwidth = GridBagConstraints.REMAINDER;
		label = createJLabel( totalCharge.toString( ) );
		label.setHorizontalAlignment( SwingConstants.RIGHT );
		textPanel.add( label, c );

		/*--- Fines/payment information in a box, with a filler below it. ---*/
		JPanel finesPanel = new JPanel( new GridBagLayout( ) );
		finesPanel.setBorder( BorderFactory.createLineBorder( foregroundColor, 1 ) );
		finesPanel.setForeground( foregroundColor );
		finesPanel.setBackground( backgroundColor );

		// Summary is added with no fill and the filler takes the remaining height with BOTH fill,
		// keeping the summary at the top of the bordered box.
		c = new GridBagConstraints( );
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1.0;
		c.weighty = 1.0;
		finesPanel.add( textPanel, c );
		c.gridheight = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		JPanel filler = new JPanel( );
		filler.setForeground( foregroundColor );
		filler.setBackground( backgroundColor );		
		finesPanel.add( filler, c );

		/*--- Panel containing all information. ---*/
		infoPanel = new JPanel( new GridBagLayout( ) );
		infoPanel.setForeground( foregroundColor );
		infoPanel.setBackground( backgroundColor );
		// Billing panel sits at column 0 row 0 two columns wide, the card panel below it, and the
		// fines box in column 2 spanning both rows.
		c = new GridBagConstraints( );
		c.gridwidth = 2;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets( 5, 5, 5, 5 );
		infoPanel.add( billingPanel, c );
		c.gridwidth = 1;
		c.gridheight = 2;
		c.gridx = 2;
		c.gridy = 0;
		infoPanel.add( finesPanel, c );
		c.gridwidth = 2;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 1;
		infoPanel.add( creditCardPanel, c );

		// Fixed 300 by 100 panel placed first in the right-aligned button row; FlowLayout sizes it
		// from getPreferredSize, so it reserves width and sets the row height.
		JPanel dummyPanel = new JPanel( ) {
			@Override
			public Dimension getSize( )
				{
				return new Dimension( 300, 100 );
				}

			public Dimension getMinimumHeight( )
				{
				return getSize( );
				}

			public Dimension getPreferredSize( )
				{
				return getSize( );
				}
		};
		dummyPanel.setForeground( foregroundColor );
		dummyPanel.setBackground( backgroundColor );

		add( promptPanel, BorderLayout.NORTH );
		add( infoPanel, BorderLayout.CENTER );
		JPanel buttonsPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttonsPanel.setForeground( foregroundColor );
		buttonsPanel.setBackground( backgroundColor );
		buttonsPanel.add( dummyPanel );
		buttonsPanel.add( payButton );
		buttonsPanel.add( printReceiptButton );
		buttonsPanel.add( cancelButton );
		buttonsPanel.add( doneButton );
		add( buttonsPanel, BorderLayout.SOUTH );

		// One listener shared by all nine fields: any caret move restarts the inactivity timer, so
		// typing keeps the dialog open.
		CaretListener listener = new CustomCaretListener( );
		nameField.addCaretListener( listener );
		addressField.addCaretListener( listener );
		cityField.addCaretListener( listener );
		stateProvinceField.addCaretListener( listener );
		zipPostalCodeField.addCaretListener( listener );
		emailField.addCaretListener( listener );
		creditCardField.addCaretListener( listener );
		expirationField.addCaretListener( listener );
		securityCodeField.addCaretListener( listener );
		}

	/**
	 * Reads the patron record and prefills name and email; when the record cannot be read the
	 * fields stay empty and actualPatronName stays null.
	 */
	private void populateForm( int precnum )
		{
		RecordID precid = RecordID.getRecordID( "p" + precnum );
		PatronRecord prec = (PatronRecord)WorkRec.getRecord( this, precid, WorkRec.Op.READ );
		if ( prec == null )
			return;

		// Name comes from the variable field tagged 'n'; without it the receipt name becomes an
		// empty string.
		VarField varfld = FieldUtils.getVarField( prec, FieldSpecFactory.getVar( 'n' ) );
		if ( varfld != null )
			{
			actualPatronName = varfld.getContent( );
			nameField.setText( actualPatronName );
			}
		else
			actualPatronName = "";

		// Tag for the email field comes from the "email_patron" setting with "z" as default, and
		// only its first character is used.
		String emailTag = MySelfCheckEOs.getInstance( ).get( "email_patron", "z" );
		varfld = FieldUtils.getVarField( prec, FieldSpecFactory.getVar( emailTag.charAt( 0 ) ) );
		if ( varfld != null )
			emailField.setText( varfld.getContent( ) );

		// Record is closed only on the path where it was read.
		prec.close( );
		}
		
	public void setMessage( String message )
		{
		promptPanel.setText( message );
		}

	/**
	 * Both a receipt printer and the "myselfcheck_receipt" setting are required.
	 */
	private boolean canPrintReceipt( )
		{
		return MySelfCheckMainPanel.hasReceiptPrinter( ) && MySelfCheckEOs.getInstance( ).getBoolean( "myselfcheck_receipt", false );
		}
		
	/**
	 * Called after a payment; Done is always shown, Print Receipt only when canPrintReceipt allows
	 * it.
	 */
	public void enablePrintReceiptButton( Map paymentProcessorResponseMap )
		{
		this.paymentProcessorResponseMap = paymentProcessorResponseMap;
		printReceiptButton.setVisible( canPrintReceipt( ) );
		doneButton.setVisible( true );
		}

	/**
	 * First call sends a "libname" request on the data connection and caches its "value" entry in
	 * the static field.
	 */
	private String getLibraryName( )
		{
		if ( libraryName != null )
			return libraryName;
		
		milproto m = milproto.getDataConnection( );
		milproto.Request req = new milproto.Request( "libname" );
		Map response = m.sendGet( req );
		libraryName = (String)response.get( "value" );
		
		return libraryName;
		}
	
	/**
	 * Rechecks canPrintReceipt because the button may be clicked later; a forty-column printer
	 * gets the narrow layout, which also prints the patron name, and any other printer the wide
	 * one.
	 */
	private void printPaperReceipt( )
		{
		if ( !canPrintReceipt( ) )
			return;

		milprinter printer = milprinter.getReceiptPrinter( );
		if ( printer == null )
			return;

		String pnref = (String)paymentProcessorResponseMap.get( "PNREF" );
		milprintable mp;
		if ( printer.isFortyColumnPrinting( ) )
			mp = new CreditCardNarrowReceiptMilprintable( pnref, getLibraryName( ), actualPatronName );
		else
			mp = new CreditCardWideReceiptMilprintable( pnref, getLibraryName( ) );
		PrintDoc doc = new PrintDoc( mp );
		printer.print( doc );
		}

	/**
	 * Always uses the wide layout and sends to whatever the email field holds at the moment of the
	 * call.
	 */
	protected void printEmailReceipt( )
		{
		milprinter.Email printer = milprinter.getEmailPrinter( );
		if ( printer == null )
			return;

		printer.setEmailAddress( emailField.getText( ) );
		String pnref = (String)paymentProcessorResponseMap.get( "PNREF" );
		PrintDoc doc = new PrintDoc( new CreditCardWideReceiptMilprintable( pnref, getLibraryName( ) ) );
		printer.print( doc );		
		}

	/**
	 * Receipt for forty-column printers: body lines pass through add, which truncates them, while
	 * header and trailing lines go into the list as plain strings.
	 */
	private class CreditCardNarrowReceiptMilprintable
		implements milprintable
		{
		private String pnref;
		private String libraryName;
		private String patronName;
		private List data;

		public CreditCardNarrowReceiptMilprintable( String pnref, String libraryName, String patronName )
			{
			this.pnref = pnref;
			this.libraryName = libraryName;
			this.patronName = patronName;
			}

		/**
		 * Each body line becomes a one-element Vector; a 45-character line keeps its first 40
		 * characters.
		 */
		private void add( String line )
			{
			if ( line.length( ) > 40 )
				line = line.substring( 0, 40 );
			Vector v = new Vector( 1 );
			v.add( line );
			data.add( v );
			}

		public void addPrintData( List data )
			{
			this.data = data;
			milstring ms = milstring.getInstance( );
			String[] amounts;
			int maxAmountWidth;
			int i;

			maxAmountWidth = 0;
			amounts = new String[ charges.length ];
			for ( i = 0;i < charges.length;i++ )
				{
				amounts[i] = charges[i].getCharge( ).toString( );
				if ( maxAmountWidth < amounts[i].length( ) )
					maxAmountWidth = amounts[i].length( );
				}

			data.add( libraryName );
			data.add( ms.getString( "RECEIPT" ) );
			data.add( ms.format( "Patron: %0", new Object[]
				{ patronName } ) );
			// Date and time come from the server and are formatted for display.
			String now = datefield.formatDisplay( datefield.getDateFromServer( ), true );
			data.add( now );
			data.add( " " );

			// Four lines per charge followed by a blank separator line.
			for ( i = 0;i < charges.length;i++ )
				{
				add( ms.getString( "INVOICE" ) + ": " + charges[i].getInvoice( ) );
				add( ms.getString( "STATUS" ) + ": " + charges[i].getStatus( ) );
				add( ms.getString( "DESCRIPTION" ) + ": " + charges[i].getTitle( ) );
				add( ms.getString( "AMOUNT OWED" ) + ": " + charges[i].getCharge( ) );
				add( "" );
				}
			
			add( "" );
			add( ms.format( "Fines total: %0", new Object[]
				{ finesTotal } ) );
			add( ms.format( "Service charge: %0", new Object[]
				{ serviceCharge } ) );
			add( ms.format( "Total paid: %0", new Object[]
				{ totalCharge } ) );
			add( "" );
			add( "" );
			// Only the masked card number is printed.
			String line = ms.format( "Charged to %0", new Object[]
				{ creditCardField.getObfuscatedText( ) } );
			add( line );
			// Splits the stored expiration into its first two characters and the rest, so "0527"
			// prints as 05/27; the text needs at least two characters for the substring calls.
			String expiration = expirationField.getText( );
			line = ms.format( "Expiration date: %0/%1", new Object[]
				{ expiration.substring( 0, 2 ), expiration.substring( 2 ) } );
			add( line );
			line = ms.format( "Reference number: %0", new Object[]
				{ pnref } );
			add( line );

			data.add( "" );
			data.add( "" );
			data.add( "" );
			data.add( "" );
			}
		}

	/**
	 * Receipt for wide printers and email: every line is wrapped in a one-element Vector with no
	 * truncation.
	 */
	private class CreditCardWideReceiptMilprintable
		implements milprintable
		{
		private String pnref;
		private String libraryName;
		private List data;

		public CreditCardWideReceiptMilprintable( String pnref, String libraryName )
			{
			this.pnref = pnref;
			this.libraryName = libraryName;
			}

		private void add( String line )
			{
			Vector v = new Vector( 1 );
			v.add( line );
			data.add( v );
			}

		public void addPrintData( List data )
			{
			this.data = data;
			milstring ms = milstring.getInstance( );
			// Falls back to the local clock when the server date is unavailable.
			Calendar cal = datefield.getDateFromServer( );
			if ( cal == null )
				cal = Calendar.getInstance( );
			MilDenseTimestamp today = new MilDenseTimestamp( cal );

			// Date format is looked up once and kept in the static field for later receipts.
			if ( datefmt == null )
				{
				envvariables envvar = new envvariables( );
				datefmt = envvar.getDateFmt( );
				}

			// *** LIBRARY INFORMATION *** //
			add( ms.getString( libraryName ) );
			add( "" );
			add( ms.getString( "BILLING INFORMATION" ) );
			add( "" );
			add( today.toIIIFormat( datefmt, false ) );
			add( "" );
			add( "" );
			add( ms.format( "Payment made by:  %0", new Object[]
				{ nameField.getText( ) } ) );
			add( addressField.getText( ) );
			// Joins city, state and postal code on one line in the form "City, ST 12345".
			add( cityField.getText( ) + ", " + stateProvinceField.getText( ) + " " + zipPostalCodeField.getText( ) );
			add( emailField.getText( ) );
			add( "" );
			add( ms.getString( "PAID IN FULL" ) );

			// Fines total is summed again from the charges here, and the service charge is
			// reparsed from the preference as a long.
			money totalFines = new money( );
			for ( int i = 0;i < charges.length;i++ )
				{
				String title = charges[i].getTitle( );
				String amount = charges[i].getCharge( ).toString( );
				add( title + "  " + amount );
				totalFines.add( charges[i].getCharge( ) );
				}
			add( "" );
			add( ms.getString( "Service Charge" ) );
			money serviceCharge = new money( new Long( preferences.get( "ECOM_SERVICE_CHARGE" ) ).longValue( ) );
			add( serviceCharge.toString( ) );
			add( ms.getString( "TOTAL FINES" ) );
			add( totalFines.toString( ) );
			add( "" );
			add( ms.format( "Thank you for your payment of %0 for the above charges.", new Object[]
				{ totalCharge.toString( ) } ) );
			add( ms.getString( "Your payment has been approved." ) );
			add( "" );
			add( "" );
			add( ms.getString( "CREDIT CARD INFORMATION" ) );
			add( "" );
			add( ms.format( "Credit card:  %0", new Object[]
				{ creditCardField.getObfuscatedText( ) } ) );
			add( ms.format( "Reference number:  %0", new Object[]
				{ pnref } ) );

			add( "" );
			add( ms.getString( "Please keep this email for your records." ) );
			}
		}

	/**
	 * Blocks until the modal dialog closes and returns whether the charges were approved; homelib
	 * becomes the account sent to the processor, and the window found for parent must be a JDialog
	 * or null for the cast.
	 */
	public static boolean displayDialog( Container parent, MySelfCheckCharge[] charges, String homelib, int precnum )
		{
		Cursor savedCursor = parent.getCursor( );
		// Wait cursor covers construction, which reads the patron record and preferences.
		parent.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
		MySelfCheckPayFinesPanel panel = new MySelfCheckPayFinesPanel( charges, homelib, precnum );
		parent.setCursor( savedCursor );

		dialog = new JDialog( (JDialog)milmsgbox.getWindowForComponent( parent ), "Pay Fines With Credit Card", true );
		dialog.setResizable( false );
		if ( MySelfCheckTablePanel.usingUndecoratedFrames( ) )
			dialog.setUndecorated( true );
		else
			dialog.setTitle( "Pay Fines With Credit Card" );
		dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		dialog.getContentPane( ).add( panel );
		dialog.pack( );
		// After packing, the dialog is stretched to the full screen size.
		dialog.setSize( panel.getToolkit( ).getScreenSize( ) );

		// Timer runs only while the dialog is shown; setVisible(true) on a modal dialog returns
		// once closeDialog or the window close hides it.
		if ( timer != null )
			timer.start( );
		dialog.setVisible( true );
		if ( timer != null )
			timer.stop( );

		return panel.areChargesApproved( );
		}

	/**
	 * Done and Cancel both just close the dialog; neither touches the approval flag.
	 */
	private class DoneAction
		implements ActionListener
		{
		public void actionPerformed( ActionEvent e )
			{
			if ( dialog != null )
				{
				MySelfCheckPayFinesPanel.this.closeDialog( );
				}
			}
		}

	private class CancelAction
		implements ActionListener
		{
		public void actionPerformed( ActionEvent e )
			{
			if ( dialog != null )
				{
				MySelfCheckPayFinesPanel.this.closeDialog( );
				}
			}
		}

	private class PrintReceiptAction
		implements ActionListener
		{
		public void actionPerformed( ActionEvent e )
			{
			printPaperReceipt( );
			}
		}

	private class PayFinesAction
		implements ActionListener
		{
		/**
		 * Clears the message and resets every label color first, so only fields rejected by this
		 * attempt stay highlighted.
		 */
		public void actionPerformed( ActionEvent e )
			{
			setMessage( "" );
			nameLabel.setForeground( foregroundColor );
			addressLabel.setForeground( foregroundColor );
			cityLabel.setForeground( foregroundColor );
			stateProvinceLabel.setForeground( foregroundColor );
			zipPostalCodeLabel.setForeground( foregroundColor );
			emailLabel.setForeground( foregroundColor );
			creditCardLabel.setForeground( foregroundColor );
			expirationLabel.setForeground( foregroundColor );
			securityCodeLabel.setForeground( foregroundColor );

			String name = nameField.getText( );
			String address = addressField.getText( );
			String city = cityField.getText( );
			String stateProvince = stateProvinceField.getText( );
			String zipPostalCode = zipPostalCodeField.getText( );
			String emailAddress = emailField.getText( );
			String creditCardNumber = creditCardField.getText( );
			String creditCardNumberObfuscated = creditCardField.getObfuscatedText( );
			String expirationDate = expirationField.getText( );
			String securityCode = securityCodeField.getText( );

			// Processor gets every field value, the total and the timer; an empty result from
			// validateRequestInfo starts the bank query with this panel passed in, otherwise the
			// rejected field labels are recolored and the invalid-field message is shown.
			MySelfCheckCreditCardPaymentProcessor processor = new MySelfCheckCreditCardPaymentProcessor( account, precnum, charges, name, address, city, stateProvince, zipPostalCode, emailAddress, creditCardNumber, expirationDate, securityCode, totalCharge, timer );
			Set invalidFields = processor.validateRequestInfo( );
			if ( invalidFields.size( ) == 0 )
				{
				processor.startQueryBankThread( MySelfCheckPayFinesPanel.this );
				}
			else
				{
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.NAME ) )
					nameLabel.setForeground( errorColor );
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.ADDRESS ) )
					addressLabel.setForeground( errorColor );
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.CITY ) )
					cityLabel.setForeground( errorColor );
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.STATE_PROVINCE ) )
					stateProvinceLabel.setForeground( errorColor );
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.ZIP_POSTAL_CODE ) )
					zipPostalCodeLabel.setForeground( errorColor );
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.EMAIL_ADDRESS ) )
					emailLabel.setForeground( errorColor );
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.CREDIT_CARD_NBR ) )
					creditCardLabel.setForeground( errorColor );
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.EXPIRATION ) )
					expirationLabel.setForeground( errorColor );
				if ( invalidFields.contains( MySelfCheckCreditCardPaymentProcessor.SECURITY_CODE ) )
					securityCodeLabel.setForeground( errorColor );
				setMessage( preferences.get( "ECOM_INVALID_FIELD" ) );
				}
			}
		}

	private class CustomCaretListener
		implements CaretListener
		{
		/**
		 * Restart resets the delay, so the dialog closes only after a full timeout with no caret
		 * movement.
		 */
		public void caretUpdate( CaretEvent e )
			{
			if ( timer != null )
				timer.restart( );
			}
		}

	private class TimerAction
		implements ActionListener
		{
		/**
		 * Expiry closes the dialog the same way Cancel does, leaving the approval flag unchanged.
		 */
		public void actionPerformed( ActionEvent e )
			{
			closeDialog( );
			}
		}

	/**
	 * Document that accepts an insertion only when the result stays within four characters and
	 * every inserted character is a digit.
	 */
	private static class SecurityCodeDocument extends PlainDocument
		{
		private final MySelfCheckPayFinesPanel owner;
		
		private SecurityCodeDocument( MySelfCheckPayFinesPanel owner )
			{
			this.owner = owner;
			}
		
		public void insertString( int offset, String s, AttributeSet a ) throws BadLocationException
			{
			// Whole insertion is dropped rather than trimmed: pasting "12345" into an empty field
			// or "12a" anywhere inserts nothing.
			if ( getLength( ) + s.length( ) > 4 )
				return;
			for ( int i = 0;i < s.length( );i++ )
				{
				if ( !Character.isDigit( s.charAt( i ) ) )
					return;
				}
			super.insertString( offset, s, a );
			}
		}
	}
