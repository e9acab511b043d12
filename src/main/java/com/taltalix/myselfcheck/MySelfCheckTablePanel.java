package com.taltalix.myselfcheck;

import com.taltalix.OptionKey;
import com.taltalix.iiioptfile;
import com.taltalix.login;
import com.taltalix.milmsgbox;
import com.taltalix.miltable;
import com.taltalix.miltablemodel;
import com.taltalix.optionscache;
import com.taltalix.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
 * A panel that contains a table  and two labels.  Used by the My Self Check 
 * feature to present information to the user. 
 */
public abstract class MySelfCheckTablePanel extends JPanel
{
    // Constants
    private static final int     BORDER_WIDTH  = 20;
    /**
     * These two constants are not referenced anywhere in this class.
     */
    private static final Insets  INSETS        = new Insets( 5, 5, 5, 5 );
    private static final Dimension BUTTON_SIZE = new Dimension(100,50);
    /* keyboard timeout timer that hides the dialog */
    private static Timer timer         = null;
    /**
     * Both the timer and the dialog are static, so every panel shares them. Each constructor that
     * finds a positive timeout replaces the timer. displayDialog assigns the dialog and clears it
     * back to null after the dialog closes.
     */
    private static JDialog            dialog;

    // Instance fields
    private MySelfCheckPreferences    preferences;
    private String                    title1, title2;
    private miltable                  table;
    private miltablemodel              model;
    private JLabel                    title1Label, title2Label;
    private JScrollPane               contentPanel;
    private JButton                   selectAllButton, clearAllButton;
    private JButton                   submitButton, doneButton;
    private Icon                      submitButtonIcon;

    protected MySelfCheckTablePanel( String title )
    {
        // The empty second title means pack builds no second label. setPanelSecondTitle and
        // setErrorMessage then do nothing for this panel.
        this( title, "" );
    }

    protected MySelfCheckTablePanel( String title1, String title2 )
    {
        // Neither title may be null, because trim() would throw a NullPointerException.
        this.title1 = title1.trim();
        this.title2 = title2.trim();
        preferences = MySelfCheckPreferences.getInstance();

        // Set the panel to use the keyboard timeout for its disposal timer
        login thisLogin = login.instance();
        // Only a two-element result is accepted, and only its second element is used, as seconds.
        // For example, {x, 30} becomes 30000 ms. A null result, a different length, or a value of
        // zero or less creates no new timer, so the shared timer keeps whatever an earlier panel
        // left in it.
        int[] timeouts = thisLogin.getKeyboardTimeout();
        int timeout;
        if ( timeouts == null || timeouts.length != 2 )
        {
            timeout = -1;
        }
        else
        {
            timeout = timeouts[1];
            if ( timeouts[1] > 0 )
            {
                timeout *= 1000;
            }
        }

        if ( timeout > 0 )
        {
            timer = new Timer( timeout, new TimerAction() );
        }
    }

    /*
     * Implement to add additional constraints to the given Hashtable of Hashtables of
     * column information entries for the BasicTable for calling "pack"
     */
    public abstract Hashtable tableModelMapFilter( Hashtable tableModelMap );

    /*
     * Enables the submit button.  The icon and ActionListener for it must be specified.
     *
     * If the submit button is disabled, then the select all and clear all buttons 
     * are not shown either.
     */
    public void enableSubmitButton( Icon icon, ActionListener listener )
    {
        // This must be called before pack. pack reads submitButtonIcon once to choose between the
        // submit layout and the done-only layout. A null icon keeps the done-only layout.
        submitButtonIcon = icon;
        submitButtonActionListener = listener;
    }/*
     * Returns the MySelfCheckPreferences associated with this
     * MySelfCheckTablePanel.
     */
    public MySelfCheckPreferences getPreferences()
    {
        return preferences;
    }

    /* Sets the dialog that contains this MySelfCheckTablePanel */
    public void setDialog( JDialog dialog )
    {
        this.dialog = dialog;
    }

    /*
     * Returns the dialog that contains this MySelfCheckTablePanel, or null if
     * it is not contained in a dialog
     */
    public JDialog getDialog()
    {
        return dialog;
    }

    /*
     * Changes the top JLabel text.
     */
    public void setPanelFirstTitle(String title1)
    {
        // This does nothing until pack has created the label. The label is only created for
        // undecorated frames, so with a decorated dialog this method never changes any text.
        if (title1Label == null) return;
        if (title1 == null) this.title1 = "";
        else this.title1 = title1;
        title1Label.setText(title1);
    }

    /*
     * Returns the titled used for the top JLabel.
     */
    public String getPanelFirstTitle()
    {
        return title1;
    }

    
	public void setPanelSecondTitle( String title2 )
	{
	    // The second label exists only if pack ran with a non-empty second title. Otherwise this
	    // call, and therefore setErrorMessage, has no effect.
	    if ( title2Label == null )
	    {
	        return;
	    }
	    
	    if ( title2 == null )
	    {
	        this.title2 = "";
	    }
	    else
	    {
	        this.title2 = title2;
	    }

	    title2Label.setText( title2 );
	}

	/*
	 * Returns the titled used for the bottom JLabel.
	 */
	public String getPanelSecondTitle()
	{
	    return title2;
	}

	/*
	 * Changes the bottom JLabel text to an error message.
	 */
	public void setErrorMessage( String errorMessage )
	{
	    // The bottom JLabel is the only one that can hold an error message
	    if ( title2Label == null )
	    {
	        return;
	    }

	    // Give the error message the editor's invalid coloring
	    setPanelSecondTitle( errorMessage );
	    iiioptfile userOptions = optionscache.getInstance( 1 );
	    Color invalidForeground = userOptions.getColor( OptionKey.EDITOR_INVALID_COLOR );
	    Color background = new Color( preferences.getInt( "BACKGROUNDCOLOR_RED" ),
                    preferences.getInt( "BACKGROUNDCOLOR_GREEN" ),
                    preferences.getInt( "BACKGROUNDCOLOR_BLUE" ) );

	    title2Label.setForeground( invalidForeground );
	    title2Label.setBackground( background );
	}

	/*
	 * Returns this MySelfCheckTablePanel's table.
	 */
	protected miltable getTable()
	{
		return table;
	}

	/* Returns this MySelfCheckTablePanel's timeout timer. */
	protected Timer getTimer()
	{
		return timer;
	}

	/*
	 * Returns true if this MySelfCheckTablePanel uses the submit button
	 * version.
	 */
	protected boolean usingSubmitButton()
	{
		return submitButtonIcon != null;
	}

	protected void setSubmitButtonVisible( boolean visible )
	{
		if ( submitButton != null && submitButton.isVisible() != visible )
		{
			submitButton.setVisible( visible );
		}
	}

	/*
	 * Builds the panel's table, titles and buttons from the given table model map
	 */
	public final void pack( Hashtable tableModelMap )
	{
		// Apply the constraints
		tableModelMap = tableModelMapFilter( tableModelMap );

		// tableModelMapFilter runs first, so subclass constraints are already in the map the model
		// is built from.
		model = new miltablemodel( tableModelMap );

		/*
		 * The checkbox column's weight is forced to be 0.1
		 */
		if ( usingSubmitButton() )
		{
			// Weigh the columns
			int columnCount = model.getColumnCount();
			Vector weightVector = new Vector( columnCount + 1 );

			for ( int i = 0; i < columnCount; i++ )
			{
				if ( model.getColumnType( i ).equals( "checkbox" ) )
				{
					weightVector.add( new Float( 0.1f ) );
				}
				else
				{
					weightVector.add( new Float( model.getColumnWeight( i ) ) );
				}
			}
			

			float[] weight = new float[weightVector.size()];
			for ( int i = 0; i < weight.length; i++ )
			{
				weight[i] = ( ( Float ) weightVector.get( i ) ).floatValue();
			}

		    // The first column's weight is forced to 0.1 whatever its type. The remaining columns
		    // are scaled in proportion to share the other 0.9. For example, 0.1, 2, 1, 1 gives a
		    // total of 4 and becomes 0.1, 0.45, 0.225, 0.225, which sums to 1. A model with no
		    // columns throws at weight[0]. If the other weights total zero, the division yields
		    // NaN.
		    weight[0] = 0.1f;
		    float weightTotal = 0f;

		    for ( int i = 1 ; i < weight.length ; i++ )
		    {
		        weightTotal += weight[i];
		    }

		    for ( int i = 1 ; i < weight.length ; i++ )
		    {
		        weight[i] = ( ( 1 - weight[0] ) * weight[i] ) / weightTotal;
		    }

		    for ( int i = 0 ; i < weight.length ; i++ )
		    {
		        model.setColumnTypeWeight( model.getColumnType( i ), weight[i] );
		    }				
		}

		this.model = model;

		setLayout( new BorderLayout( 5, 5 ) );

		Color foregroundColor = new Color( preferences.getInt( "FOREGROUNDCOLOR_RED" ),
                preferences.getInt( "FOREGROUNDCOLOR_GREEN" ),
                preferences.getInt( "FOREGROUNDCOLOR_BLUE" ) );
		Color backgroundColor = new Color( preferences.getInt( "BACKGROUNDCOLOR_RED" ),
                preferences.getInt( "BACKGROUNDCOLOR_GREEN" ),
                preferences.getInt( "BACKGROUNDCOLOR_BLUE" ) );
		
		setForeground( foregroundColor );
		setBackground( backgroundColor );		
		setBorder( BorderFactory.createEmptyBorder( BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH, BORDER_WIDTH ) );
		
		// Button Panel
		// Create the buttons
		if ( usingSubmitButton() )
		{
		    selectAllButton = new MySelfCheckCustomButton(
		            getIcon(preferences.get("ICON_SELECT_ALL_BUTTON")));
		    selectAllButton.setPreferredSize( new Dimension( 150, 60 ) );
		    selectAllButton.setMinimumSize( new Dimension( 160, 60 ) );
		    selectAllButton.setBorderPainted(false);
		    selectAllButton.setForeground(foregroundColor);
		    selectAllButton.setBackground(backgroundColor);
	        selectAllButton.addActionListener( new SelectAllAction() );

	        clearAllButton = new MySelfCheckCustomButton(
	                getIcon(preferences.get("ICON_CLEAR_ALL_BUTTON")));
	        clearAllButton.setPreferredSize( new Dimension( 150, 60 ) );
	        clearAllButton.setMinimumSize( new Dimension( 160, 60 ) );
	        clearAllButton.setBorderPainted(false);
	        clearAllButton.setForeground(foregroundColor);
	        clearAllButton.setBackground(backgroundColor);
	        clearAllButton.addActionListener( new ClearAllAction() );

	        submitButton = new MySelfCheckCustomButton( submitButtonIcon );
	        submitButton.setPreferredSize( new Dimension( 150, 60 ) );
	        submitButton.setMinimumSize( new Dimension( 160, 60 ) );
	        submitButton.setBorderPainted(false);
	        submitButton.setForeground(foregroundColor);
	        submitButton.setBackground(backgroundColor);
	        submitButton.addActionListener( new SubmitAction() );
		}

		doneButton = new MySelfCheckCustomButton( getIcon( preferences.get("ICON_RETURN")));
		doneButton.setPreferredSize( new Dimension( 150, 60 ) );
        doneButton.setMinimumSize( new Dimension( 160, 60 ) );
        doneButton.setBorderPainted(false);
        doneButton.setForeground(foregroundColor);
        doneButton.setBackground(backgroundColor);
 		doneButton.addActionListener( new DoneButtonAction() );

		// ScrollBar
        JScrollBar scrollBar = new JScrollBar( JScrollBar.VERTICAL )
		{
			// Both the old and the current size methods are overridden, so the scroll bar is at
			// least 30 pixels wide whichever one the layout calls.
			public Dimension preferredSize()
			{
				Dimension size = super.preferredSize();
				size.width = ( size.width < 30 ? 30 : size.width );
				return size;
			}

			public Dimension getPreferredSize()
		    {
		        return preferredSize();
		    }

		    public Dimension minimumSize()
		    {
		        Dimension size = super.minimumSize();
		        size.width = ( size.width < 30 ? 30 : size.width );
		        return size;
		    }

		    public Dimension getMinimumSize()
		    {
		        return minimumSize();
		    }
		};
		
		scrollBar.setForeground(foregroundColor);
		scrollBar.setBackground(backgroundColor);
		
		// Table
		table = new MySelfCheckTable(model);

		// ContentPanel
        contentPanel = new JScrollPane( table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		contentPanel.setVerticalScrollBar( scrollBar );
		contentPanel.setForeground(foregroundColor);
		contentPanel.setBackground(backgroundColor);
		contentPanel.getViewport().setForeground(foregroundColor);
		contentPanel.getViewport().setBackground(backgroundColor);

		add(contentPanel, BorderLayout.CENTER);

		/*
		 * Title panel
		 */
		JPanel title1LabelPanel = null;
        JPanel title2LabelPanel = null;

        // The first title only gets a label when the dialog is undecorated. A decorated dialog
        // shows that title in its own title bar instead, as set in displayDialog.
        if ( usingUndecoratedFrames() )
        {
            // This could be turned into a panel to include a logo and such
    		title1Label = new JLabel( title1 );
    		title1Label.setFont( table.getFont() );
    		title1Label.setForeground( foregroundColor );
    		title1Label.setBackground( backgroundColor );

    		title1LabelPanel = new JPanel( new FlowLayout() );
    		title1LabelPanel.setForeground( foregroundColor );
    		title1LabelPanel.setBackground( backgroundColor );
    		title1LabelPanel.add( title1Label );
        }

		// The titles were trimmed in the constructor, so a title made only of blanks also produces
		// no second label.
		if ( title2.length() > 0 )
		{
		    title2Label = new JLabel( title2 );
		    title2Label.setFont( table.getFont() );
		    title2Label.setForeground( foregroundColor );
		    title2Label.setBackground( backgroundColor );

	        title2LabelPanel = new JPanel( new FlowLayout() );
	        title2LabelPanel.setForeground( foregroundColor );
	        title2LabelPanel.setBackground( backgroundColor );
	        title2LabelPanel.add( title2Label );
		}
        
        if ( usingUndecoratedFrames() )
        {
			// title1LabelPanel is non-null here because it was built under the same
			// undecorated-frames condition above.
			if ( title2Label == null )
	        {
	            add( title1LabelPanel, BorderLayout.NORTH );
	        }
	        else
	        {
	            JPanel multiTitlePanel = new JPanel( new BorderLayout() );
	            multiTitlePanel.add( title1LabelPanel, BorderLayout.NORTH );
	            multiTitlePanel.add( title2LabelPanel, BorderLayout.SOUTH );
	
	            add( multiTitlePanel, BorderLayout.NORTH );
	        }
        }
        else
        {
            if ( title2Label != null )
            {
                add( title2LabelPanel, BorderLayout.NORTH );
            }
        }     

		// Button Panel
        JPanel buttonsPanel;
		if ( usingSubmitButton() )
		{
			buttonsPanel = new JPanel( new BorderLayout() );
			JPanel selectAllAndClearAllButtonsPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
			JPanel submitAndDoneButtonsPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
			
			buttonsPanel.setForeground(foregroundColor);
			buttonsPanel.setBackground(backgroundColor);
			selectAllAndClearAllButtonsPanel.setForeground(foregroundColor);
			selectAllAndClearAllButtonsPanel.setBackground(backgroundColor);
			submitAndDoneButtonsPanel.setForeground(foregroundColor);
			submitAndDoneButtonsPanel.setBackground(backgroundColor);

			selectAllAndClearAllButtonsPanel.add( selectAllButton );
			selectAllAndClearAllButtonsPanel.add( clearAllButton );
			submitAndDoneButtonsPanel.add( submitButton );
			submitAndDoneButtonsPanel.add( doneButton );

			buttonsPanel.add( selectAllAndClearAllButtonsPanel, BorderLayout.WEST );
			buttonsPanel.add( submitAndDoneButtonsPanel, BorderLayout.EAST );
		}
		else
		{
        	buttonsPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        	buttonsPanel.setForeground(foregroundColor);
		    buttonsPanel.setBackground(backgroundColor);
		    buttonsPanel.add( doneButton );
		}
		
		add( buttonsPanel, BorderLayout.SOUTH );

		// Restart the timeout timer whenever the selection changes
        if ( usingSubmitButton() )
	    {
	        // A change of selection counts as user activity, so it pushes back the keyboard
	        // timeout.
	        ListSelectionListener l = new ListSelectionListener()
	        {
	            public void valueChanged( ListSelectionEvent e )
	            {
	                if ( timer != null )
	                {
	                    timer.restart();
	                }
	            }
	        };
	        table.getSelectionModel().addListSelectionListener( l );

	    }
	}

	/*
	 * Forces the table to size the columns to fit.
	 */
    public void forceTableToSizeColumnsToFit()
    {
    	// JTable treats -1 as meaning no column was resized by the user, so all columns share the
    	// available width. This is called from windowOpened because the columns can only be fitted
    	// once the dialog has its real size.
    	table.sizeColumnsToFit( -1 );
    }
    
    protected void autoClickDoneButton()
    {
    	doneButton.doClick();
    }
    
    private class TimerAction implements ActionListener
	{
		/**
		 * Hiding the modal dialog makes setVisible(true) in displayDialog return, which then
		 * disposes the dialog and resumes the main panel's timer.
		 */
		public void actionPerformed( ActionEvent e )
		{
			dialog.setVisible( false );
			System.out.println();
			System.out.println( "MySelfCheckTablePanel timer timeout" );
			System.out.println();
		}
	}

	/**
	 * Select all, clear all and submit each restart the timer, so using the buttons counts as
	 * activity.
	 */
	private class SelectAllAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			table.getSelectionModel().setSelectionInterval( 0, table.getRowCount() - 1 );
			
			if ( timer != null )
			{
				timer.restart();
			}
		}
	}

	private class ClearAllAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			table.getSelectionModel().removeSelectionInterval( 0, table.getRowCount() );
			
			if ( timer != null )
			{
				timer.restart();
			}
		}
	}

	private ActionListener submitButtonActionListener = null;
	private class SubmitAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
            // Allow for custom ActionListeners based on how the panel is used
            if ( submitButtonActionListener != null )
            {
                submitButtonActionListener.actionPerformed( e );
            }
            
			if ( timer != null )
			{
				timer.restart();
			}
		}
	}


	/**
	 * Disposing the dialog ends the modal wait in displayDialog the same way a timeout does.
	 */
	private class DoneButtonAction implements ActionListener
	{
		public void actionPerformed( ActionEvent e )
		{
			// Close the panel's containing dialog
			if ( getDialog() != null )
			{
				getDialog().dispose();
			}
			
			if ( timer != null )
			{
				timer.restart();
			}
		}		
	}
	
	/*
	 * Returns the icon for the given filename from the ResourceManager.
	 */
	protected static Icon getIcon( String sFilename )
	{
		return ResourceManager.getInstance().getIcon( sFilename );
	}

	/*
	 * Displays the given MySelfCheckTablePanel in a modal dialog the size of
	 * the screen, owned by the dialog containing the given Container.
	 */
	protected static void displayDialog( Container component, MySelfCheckTablePanel panel )
	{
		// The window found for the component is cast to JDialog, so the caller must sit inside a
		// dialog, otherwise a ClassCastException is thrown. The dialog is modal, so
		// setVisible(true) below blocks until it is hidden or disposed.
		dialog = new JDialog( ( JDialog ) milmsgbox.getWindowForComponent( component ), panel.getPanelFirstTitle(), true );
		panel.setDialog( dialog );
		dialog.setResizable( false );

		if ( usingUndecoratedFrames() )
		{
		    dialog.setUndecorated( true );
		}
		else // Use system default window menu
		{
		    dialog.setTitle( panel.getPanelFirstTitle() );
		}

		dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		dialog.getContentPane().add( panel );
		// Packing first lays out the components. The dialog is then stretched to the full screen
		// size.
		dialog.pack();

		dialog.setSize( panel.getToolkit().getScreenSize() );

	    dialog.addWindowListener( new WindowAdapter()
		{
			public void windowOpened( WindowEvent e )
			{
				// Size columns to fit
				panel.forceTableToSizeColumnsToFit();
			}
		} );
		
		/*
		 * Stop the main panel's keyboard timeout timer while this dialog is
		 * open, and restart it once the dialog has closed.
		 */
		MySelfCheckMainPanel.stopKeyboardTimeoutTimer();
		// The order matters. The main panel's timer is stopped before this panel's timer starts,
		// and after the blocking setVisible returns, this timer is stopped before the main timer
		// restarts. That way only one timeout is active at a time.
		if ( timer != null )
		{
			timer.start();
		}

		dialog.setVisible( true );
		dialog.dispose();
		// The shared dialog is cleared only after the modal call returns, so TimerAction can still
		// reach it while it is shown.
		dialog = null;
		if ( timer != null )
		{
		    timer.stop();
		}

        MySelfCheckMainPanel.restartKeyboardTimeoutTimer();
	}

	/*
	 * Returns true if the MySelfCheckTablePanels are to put their JDialog
	 * parent's title inside, and false otherwise
	 */
	protected static boolean usingUndecoratedFrames()
	{
		// The option is inverted. When myselfcheck_title is true the frames are decorated. When it
		// is absent or false, the dialog is undecorated and the panel draws its own title.
		return !MySelfCheckEOs.getInstance().getBoolean( "myselfcheck_title", false );
	}

}
