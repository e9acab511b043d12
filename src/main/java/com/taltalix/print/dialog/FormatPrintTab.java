/*
 * Builds the Format tab of the print dialog: three grouped radio buttons choose the document
 * format, and two panels hold the text-printing and graphic-printing settings. serviceChanged
 * reloads every control from the current service and its attributes. itemStateChanged enables only
 * the fields that apply to the chosen format. save pushes the values back. Each format button is
 * owned by a ServiceSetting that reads and writes one service attribute. The other values are
 * written as default request attributes on a PrintServiceProxy, and nothing is saved when the
 * service is of another type.
 */
package com.taltalix.print.dialog;

import com.taltalix.EOFactory;
import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.print.PrintServiceProxy;
import com.taltalix.print.attribute.CharacterMargin;
import com.taltalix.print.attribute.DocFormat;
import com.taltalix.print.attribute.FontSize;
import com.taltalix.print.attribute.JobCompletion;
import com.taltalix.print.attribute.LinesToEject;
import com.taltalix.print.attribute.PageSize;
import com.taltalix.stacklayout;
import com.taltalix.text.FilteredTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.print.PrintService;
import javax.print.attribute.Attribute;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class FormatPrintTab extends PrintTab implements ItemListener
{
	/**
	 * One ServiceSetting per format; their controls share one ButtonGroup, so at most one format
	 * is selected at a time.
	 */
	private ServiceSetting m_graphic;
	private ServiceSetting m_text;
	private ServiceSetting m_textNarrow;
	private JTextField m_charsPerLineFld;
	private JTextField m_linesPerPageFld;
	private JTextField m_linesToEjectFld;
	private JCheckBox m_formFeedBtn;
	/**
	 * Stays null unless the constructor created it, so every use below checks for null first.
	 */
	private JCheckBox m_autoCutBtn;
	/**
	 * Font size and character margin apply to the graphic format only; itemStateChanged disables
	 * them otherwise.
	 */
	private JTextField m_fontSizeFld;
	private JTextField m_charMarginFld;

	/**
	 *
	 * @param model a reference to the data model for the print dialog
	 */
	FormatPrintTab( PrintDialog.Model model )
	{
		super( model );
		setLayout( new BorderLayout() );

		milstring ms = milstring.getInstance();

		JPanel formatPanel = new JPanel( new stacklayout( 5 ) );

		// Each format button reports its changes to itemStateChanged, which re-enables the fields
		// for the newly chosen format.
		m_graphic = new ServiceSetting( "Graphic", DocFormat.GRAPHIC );
		m_graphic.getControl().addItemListener( this );

		m_text = new ServiceSetting( "Text", DocFormat.TEXT );
		m_text.getControl().addItemListener( this );

		m_textNarrow = new ServiceSetting( "Text (narrow)", DocFormat.TEXT_NARROW );
		m_textNarrow.getControl().addItemListener( this );

		ButtonGroup group = new ButtonGroup();
		group.add( m_graphic.getControl() );
		group.add( m_text.getControl() );
		group.add( m_textNarrow.getControl() );

		formatPanel.add( m_graphic.getControl() );
		formatPanel.add( m_text.getControl() );
		formatPanel.add( m_textNarrow.getControl() );

		formatPanel.setBorder(
			BorderFactory.createCompoundBorder( 
				BorderFactory.createTitledBorder( ms.getString( "Format" ) ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
		add( formatPanel, BorderLayout.NORTH );

		JPanel textPanel = new JPanel( new stacklayout( 5 ) );

		// Integer fields created with bounds 0 to 256, 0 to 256 and 0 to 10; their text is parsed
		// again in save, where empty text has its own handling.
		m_charsPerLineFld = FilteredTextField.getIntegerField( 0, 256 );
		m_linesPerPageFld = FilteredTextField.getIntegerField( 0, 256 );
		m_linesToEjectFld = FilteredTextField.getIntegerField( 0, 10 );
		
		m_formFeedBtn = computil.getJCheckbox( "Print form feed" );

		// only offer the auto-cut option when an auto-cut sequence is configured
		if( EOFactory.getEOString("prt_autocut_seq", "").length() > 0 )
		{
			m_autoCutBtn = computil.getJCheckbox( "Send auto-cut" );
		}

		JPanel p = new JPanel( new PrintTab.SettingLayout() );
		p.add( computil.getJLabel( "Characters per line:" ) );
		p.add( m_charsPerLineFld );
		p.add( computil.getJLabel( "Lines per page:" ) );
		p.add( m_linesPerPageFld );
		p.add( computil.getJLabel( "Lines to eject:" ) );
		p.add( m_linesToEjectFld );
		textPanel.add( p );
		textPanel.add( m_formFeedBtn );
		if( m_autoCutBtn != null )
		{
			textPanel.add( m_autoCutBtn );
		}
		textPanel.setBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder( ms.getString( "Text Printing" ) ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

		JPanel graphicPanel = new JPanel( new PrintTab.SettingLayout() );

		// The font size typed here is clamped to 6 through 24 by save, which also writes the
		// clamped value back into this field.
		m_fontSizeFld = FilteredTextField.getIntegerField( 0, 24 );
		m_charMarginFld = FilteredTextField.getIntegerField( 0, 10 );

		graphicPanel.add( computil.getJLabel( "Font size (6-24):" ) );
		graphicPanel.add( m_fontSizeFld );
		graphicPanel.add( computil.getJLabel( "Character margin:" ) );
		graphicPanel.add( m_charMarginFld );
		graphicPanel.setBorder(
			BorderFactory.createCompoundBorder( 
				BorderFactory.createTitledBorder( ms.getString( "Graphic Printing" ) ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

		p = new JPanel( new GridLayout( 1, 2 ) );
		p.add( textPanel );
		p.add( graphicPanel );

		add( p, BorderLayout.CENTER );

		// Runs last, once every field exists, because serviceChanged writes to all of them.
		serviceChanged( getService() );
	}

	/**
	 *
	 * @return the name of the tab
	 */
	@Override
	public String getTabName()
	{
		return "Format";
	}

	/**
	 * Called by model when print service has been changed and the tab should update itself
	 * accordingly.
	 *
	 * @param service the currently selected print service
	 */
	@Override
	public void serviceChanged( PrintService service )
	{
		// A ButtonGroup keeps one button selected once any has been, and setSelected(false) on a
		// grouped button does not clear it. The group is therefore cleared first, so update can
		// leave every format unselected when the service's format matches none.
		ButtonGroup group = ( (DefaultButtonModel)m_graphic.getControl().getModel() ).getGroup();
		if( group != null )
		{
			group.clearSelection();
		}
		// Selection changes made by these calls fire item events through the listeners added in
		// the constructor, so itemStateChanged also runs and adjusts which fields are enabled.
		m_graphic.update();
		m_text.update();
		m_textNarrow.update();

		// A missing attribute clears the field rather than leaving the previous service's value in
		// it.
		PageSize ps = (PageSize)getAttribute( PageSize.class );
		if( ps != null )
		{
			m_charsPerLineFld.setText( String.valueOf( ps.getCharsPerLine() ) );
			m_linesPerPageFld.setText( String.valueOf( ps.getLinesPerPage() ) );
		}
		else
		{
			m_charsPerLineFld.setText( "" );
			m_linesPerPageFld.setText( "" );
		}

		LinesToEject lte = (LinesToEject)getAttribute( LinesToEject.class );
		if( lte != null )
		{
			m_linesToEjectFld.setText( String.valueOf( lte.getValue() ) );
		}
		else
		{
			m_linesToEjectFld.setText( "" );
		}

		// Both check boxes come from one JobCompletion value: FORM_FEED_AUTO_CUT ticks both,
		// FORM_FEED or AUTO_CUT ticks one, and NOTHING or no attribute ticks neither.
		JobCompletion jc = (JobCompletion)getAttribute( JobCompletion.class );
		m_formFeedBtn.setSelected( JobCompletion.FORM_FEED.equals( jc ) ||
			JobCompletion.FORM_FEED_AUTO_CUT.equals( jc ) );
		if( m_autoCutBtn != null )
		{
			m_autoCutBtn.setSelected( JobCompletion.AUTO_CUT.equals( jc ) ||
				JobCompletion.FORM_FEED_AUTO_CUT.equals( jc ) );
		}

		FontSize fs = (FontSize)getAttribute( FontSize.class );
		if( fs != null )
		{
			m_fontSizeFld.setText( String.valueOf( fs.getValue() ) );
		}
		else
		{
			m_fontSizeFld.setText( "" );
		}

		CharacterMargin cm = (CharacterMargin)getAttribute( CharacterMargin.class );
		if( cm != null )
		{
			m_charMarginFld.setText( String.valueOf( cm.getValue() ) );
		}
		else
		{
			m_charMarginFld.setText( "" );
		}
	}

	/**
	 * Save the data represented in the tab. This also includes assigning the default attributes
	 * to the print service.
	 *
	 * @param pras the data model to save to
	 */
	@Override
	protected void save( PrintRequestAttributeSet pras )
	{
		// Everything below is written to the service itself through PrintServiceProxy, as service
		// or default request attributes; any other PrintService leaves this tab's values unsaved.
		if( !( getService() instanceof PrintServiceProxy ) )
		{
			return;
		}

		PrintServiceProxy service = (PrintServiceProxy)getService();

		// Each ServiceSetting writes its format only if its button is selected and differs from
		// the service's current format.
		m_graphic.save( pras );
		m_text.save( pras );
		m_textNarrow.save( pras );
		
		// Values are saved whether or not their field is enabled. Empty or unparsable text counts
		// as 0.
		int cpl = 0;
		try
		{
			cpl = Integer.parseInt( m_charsPerLineFld.getText() );
		}
		catch( NumberFormatException e )
		{
			cpl = 0;
		}

		int lpp = 0;
		try
		{
			lpp = Integer.parseInt( m_linesPerPageFld.getText() );
		}
		catch( NumberFormatException e )
		{
			lpp = 0;
		}

		// A PageSize is set when either value is positive, so 80 characters with an empty lines
		// field saves PageSize(80, 0). When both are 0, the previous default is kept.
		if( cpl > 0 || lpp > 0 )
		{
			service.setDefaultRequestAttribute( new PageSize( cpl, lpp ) );
		}

		try
		{
			// An empty field saves 0 lines to eject; unparsable text is skipped and keeps the
			// previous default.
			String s = m_linesToEjectFld.getText();
			if( s.length() == 0 )
			{
				s = "0";
			}
			service.setDefaultRequestAttribute( new LinesToEject( Integer.parseInt( s ) ) );
		}
		catch( NumberFormatException e ) {}

		// Neither box gives NOTHING, form feed alone FORM_FEED, auto-cut alone AUTO_CUT, and both
		// FORM_FEED_AUTO_CUT. A missing auto-cut box counts as unticked.
		PrintRequestAttribute jc = JobCompletion.NOTHING;
		if( m_formFeedBtn.isSelected() )
		{
			jc = JobCompletion.FORM_FEED;
		}
		if( m_autoCutBtn != null && m_autoCutBtn.isSelected() )
		{
			jc = jc == JobCompletion.NOTHING ? JobCompletion.AUTO_CUT : JobCompletion.FORM_FEED_AUTO_CUT;
		}
		service.setDefaultRequestAttribute( jc );

		try
		{
			// An empty field sets no FontSize. A value outside 6 to 24 is clamped and shown again,
			// so 3 saves and displays 6, and 30 becomes 24.
			String s = m_fontSizeFld.getText();
			if( s.length() > 0 )
			{
				try
				{
					int fontSize = Integer.parseInt( s );
					if( fontSize < 6 || fontSize > 24 )
					{
						fontSize = Math.min( Math.max( 6, fontSize ), 24 );
						m_fontSizeFld.setText( String.valueOf( fontSize ) );
					}
					service.setDefaultRequestAttribute( new FontSize( fontSize ) );
				}
				catch( NumberFormatException e )
				{
				}
			}
		}
		catch( NumberFormatException e ) {}

		try
		{
			// An empty margin field saves a margin of 0.
			String s = m_charMarginFld.getText();
			if( s.length() == 0 )
			{
				s = "0";
			}
			service.setDefaultRequestAttribute( new CharacterMargin( Integer.parseInt( s ) ) );
		}
		catch( NumberFormatException e ) {}
	}

	/**
	 *
	 * @param e the event that caused this method to be called
	 */
	@Override
	public void itemStateChanged( ItemEvent e )
	{
		// Runs for both the deselected and the newly selected button, and whenever serviceChanged
		// changes the selection, so it reads the buttons' current state rather than the event.
		boolean graphic = m_graphic.isSelected();
		boolean narrow = m_textNarrow.isSelected();

		// Keeps characters per line in step with the text width: narrow text with 80 sets 40, and
		// normal text with 40 or fewer sets 80. Empty or unparsable text is left alone.
		if( !graphic )
		{
			try
			{
				int n = Integer.parseInt( m_charsPerLineFld.getText() );
				if( narrow && n > 40 )
				{
					m_charsPerLineFld.setText( "40" );
				}
				else if( !narrow && n <= 40 )
				{
					m_charsPerLineFld.setText( "80" );
				}
			}
			catch( NumberFormatException exc )
			{
			}
		}

		// Graphic enables only font size and margin. Narrow text enables the three text fields and
		// form feed. Normal text enables characters per line, lines per page and auto-cut. With no
		// format selected, the fields follow normal text.
		m_charsPerLineFld.setEnabled( !graphic );
		m_linesPerPageFld.setEnabled( !graphic );
		m_linesToEjectFld.setEnabled( narrow );

		m_formFeedBtn.setEnabled( narrow );
		if( m_autoCutBtn != null )
		{
			m_autoCutBtn.setEnabled( !graphic );
		}

		m_fontSizeFld.setEnabled( graphic );
		m_charMarginFld.setEnabled( graphic );
	}

	/**
	 * Container and controller for a print service attribute used to specify the document format
	 */
	protected class ServiceSetting
	{
		/**
		 * The format attribute this button stands for, and its category, which is used to read the
		 * service's current value of that kind.
		 */
		private PrintServiceAttribute im_attribute;
		private Class im_category;
		private JRadioButton im_button;

		protected ServiceSetting( String label, PrintServiceAttribute attr )
		{
			im_attribute = attr;
			im_category = im_attribute.getCategory();
			im_button = computil.getJRadioButton( label );
		}

		protected JRadioButton getControl()
		{
			return im_button;
		}

		protected boolean isSelected()
		{
			return im_button.isSelected();
		}

		protected void update()
		{
			PrintService service = getService();
			JRadioButton btn = getControl();
			// Without category support the button is cleared and disabled. Otherwise it is enabled
			// only if the attribute itself is supported, and selected only if the service
			// currently holds that exact attribute.
			if( isCategorySupported( im_category ) )
			{
				btn.setEnabled( isAttributeSupported( im_attribute ) );
				Attribute attr = service.getAttribute( im_category );
				btn.setSelected( im_attribute.equals( attr ) );
			}
			else
			{
				btn.setSelected( false );
				btn.setEnabled( false );
			}
		}

		protected void save( PrintRequestAttributeSet pras )
		{
			if( ! ( getService() instanceof PrintServiceProxy ) )
			{
				return;
			}

			PrintServiceProxy service = (PrintServiceProxy)getService();
			JRadioButton btn = getControl();
			// Writes only on change, so saving while the service's current format is selected sets
			// nothing.
			if( btn.isSelected() &&
				!im_attribute.equals( service.getAttribute( im_category ) ) )
			{
				service.setServiceAttribute( im_attribute );
			}
		}
	}
}
