/*
 * Lays out the selection-list controls: a Pending button, an On Order group (button, Queue PO
 * checkbox, order date), a Save/Select button and a location-limit combo. initialize only creates
 * components and registers this panel as their listener; pack must be called to lay them out. Each
 * user action is fired again to registered ActionListeners as a new ActionEvent whose id, not its
 * empty command, names the action, so listeners read getID. Enable state combines the panel's
 * setEnabled with per-group flags kept by the setEnable methods.
 */
package com.taltalix;

import com.taltalix.sierraweb.ui.SWdatefield;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class SelectionListControlPanel extends JPanel
                              implements ActionListener
{		// actions (used for callback)
    /**
     * Read once when the class loads; when null or empty, pack leaves out the Pending button.
     */
    public static final String TLOC_VALUE         = EOFactory.getEO("pending_tag", "c", "") ;
    /**
     * These values are the ids of forwarded ActionEvents; SAVE and SELECT also serve as display
     * modes for the alternate button.
     */
    public static final int    CHANGE_STATUS_TO_O = 0 ;
    public static final int    CHANGE_TO_PENDING  = 1 ;
    public static final int    LIMIT_LOCATION     = 2 ;
    public static final int    SAVE               = 3 ;
    public static final int    SELECT             = 4 ;

    protected static milstring m_String = milstring.getInstance();

    private JButton            m_btnPending;		// button for pending
    private JButton            m_btnSetStatus;		// button for status-o
    private JCheckBox          m_chkQueuePo;		// sets the PO status to q
    private AnyDatefield       m_OrderDate;		// the order date field
    private JComboBox          m_LimitLocation;		// the location limit combo box
    private JButton            m_btnAlternate;
    /**
     * The alternate button forwards this value as its event id, SELECT until setDisplayMode
     * changes it.
     */
    private int                m_nDisplayMode = SELECT ;
    private LocationPrefModel  m_Locations;		// model for the limit list
    /**
     * Per-group flags remembered so setEnabled cannot turn back on a group that was switched off.
     */
    private boolean            m_bEnablePending   = true ;
    private boolean            m_bEnableStatusO   = true ;
    private boolean            m_bEnableLimiting  = true ;
    private boolean            m_bEnableAlternate = true ;

    /**
     * Initialize the view
     */
    public SelectionListControlPanel(boolean bShowPortlocas )
    {  initialize( bShowPortlocas ) ;
    }

    /**
     * Build the components and listen to them
     */
    protected void initialize( boolean bShowPortlocas )
    { // create components and listen
        m_btnPending  = computil.getJButton( "&Pending" );
        m_btnSetStatus  = computil.getJButton( "On Or&der" );
        m_chkQueuePo  = computil.getJCheckbox( "Q&ueue PO" );
        // The web skin gets an SWdatefield, other skins a datefield; both have their minimum size
        // pinned to their preferred size.
        if( AppContext.isWebSkin() ) {
            m_OrderDate = new SWdatefield(3) ;
            ((SWdatefield)m_OrderDate).setMinimumSize( m_OrderDate.asComponent().getPreferredSize() ) ;
        }
        else {
            m_OrderDate = new datefield() ;
        	((datefield)m_OrderDate).setColumns(7);
        	((datefield)m_OrderDate).setMinimumSize( m_OrderDate.asComponent().getPreferredSize() ) ;
        }
        m_LimitLocation = new SierraJComboBox();
        // Minimum and maximum sizes are both 90 by 25.
        m_LimitLocation.setMinimumSize(new Dimension(90, 25));
        m_LimitLocation.setMaximumSize(new Dimension(90, 25));
        m_Locations     =	new LocationPrefModel( true, bShowPortlocas ) ;
        m_LimitLocation.setModel( m_Locations ) ;
        m_LimitLocation.setRenderer( new ComboBoxRendererWithTooltips() );
        // Created with empty text; setDisplayMode supplies the Save or Select label.
        m_btnAlternate = computil.getJButton("");
        m_btnAlternate.setMnemonic('S');
        // Combo changes are forwarded as LIMIT_LOCATION.
        m_LimitLocation.addActionListener( this );
        m_btnPending.addActionListener( this );
        m_btnSetStatus.addActionListener( this );
        m_btnAlternate.addActionListener( this );
    }

    /**
     * Private renderer for the items in the combo pulldown. Will use this to
     * set the tooltip text to the full location if it extends past the end of
     * the list.
     */
    private class ComboBoxRendererWithTooltips extends BasicComboBoxRenderer
    {
        public Component getListCellRendererComponent(
            JList list,                    Object value,                 int    index,
            boolean                 isSelected,            boolean cellHasFocus )
        {
            setFont(list.getFont());
            setText((value == null) ? "" : value.toString());

            // set tooltip for label
            if (getPreferredSize().width > m_LimitLocation.getSize().width - 30)
            {
                m_LimitLocation.setToolTipText( (value == null) ? null : value.toString() );
            }
            else
            {
                m_LimitLocation.setToolTipText( null );
            }

            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                // Index -1 is the closed combo's own cell, so only popup rows reach here; with a
                // 90-pixel combo, a row wider than 70 pixels shows its text as the list tooltip.
                if (index >= 0) // Tooltip for pulldown item
                {
                    if (getPreferredSize().width > m_LimitLocation.getSize().width - 20)
                    {
                        list.setToolTipText( (value == null) ? null : value.toString() );
                    }
                    else
                    {
                        list.setToolTipText( null );
                    }
                }
            }
            else
            {
                setBackground( list.getBackground() );
                setForeground( list.getForeground() );
            }
            return this ;
        }
    }

    /**
     * Add the graphical elements to the window
     */
    public void pack()
    {
        // Removing all children first lets pack be called again without adding components twice.
        removeAll();
        int     y=0, x=0;
        int     anchorValue     = 17;
        int     fillValue       = 0;
        int     xPad		= 0;
        int     yPad		= 0;
        Insets  gbcInsets	= new Insets( 2, 2, 2, 2 ) ;
        JLabel   dateLabel      = computil.getJLabelFor( "&ODATE", m_OrderDate.asComponent() ) ;
        JLabel   locationLabel  = computil.getJLabelFor( "&Limit Location:", m_LimitLocation ) ;
        setLayout(new GridBagLayout());


        // group the elements that deal with status to o into sub panel
        JPanel StatusPanel = new JPanel() ;
        // k advances one grid column per component in the status group.
        int k = 0 ;
        StatusPanel.setBorder( BorderFactory.createTitledBorder( "" )) ;
        StatusPanel.add(m_btnSetStatus,       new iiigbc(k++,0,1,1, 3,1,anchorValue,fillValue,gbcInsets,xPad,yPad));
        StatusPanel.add(m_chkQueuePo,         new iiigbc(k++,0,1,1, 3,1,anchorValue,fillValue,gbcInsets,xPad,yPad));
        StatusPanel.add(dateLabel,            new iiigbc(k++,0,1,1, 3,1,anchorValue,fillValue,gbcInsets,xPad,yPad));
        StatusPanel.add(m_OrderDate.asComponent(),            new iiigbc(k++,0,1,1, 3,1,anchorValue,fillValue,gbcInsets,xPad,yPad));

        if(TLOC_VALUE != null && TLOC_VALUE.length() > 0)
        {
            // When the Pending button is present it takes column 0 and pushes the other controls
            // one column right.
            add(m_btnPending,   new iiigbc(x++,y,1,1, 3,1,anchorValue,fillValue,gbcInsets,xPad,yPad));
        }

        add(StatusPanel,   new iiigbc(x++,y,1,1, 6,1,anchorValue,fillValue,gbcInsets,xPad,yPad));
        add(m_btnAlternate, new iiigbc(x++,y,1,1, 3,1,anchorValue,fillValue,gbcInsets,xPad,yPad));
        add(locationLabel,  new iiigbc(x++,y,1,1, 3,1,anchorValue,fillValue,gbcInsets,xPad,yPad));
        add(m_LimitLocation, new iiigbc(-1,y,1,1, 2,1,anchorValue,fillValue,gbcInsets,xPad,yPad));
        // Needs a non-empty location model, since setSelectedIndex rejects an index past the end;
        // the selection also fires the combo's action, which actionPerformed forwards as
        // LIMIT_LOCATION.
        m_LimitLocation.setSelectedIndex(0);
    }

    /**
     * Retrieves the current limited value from the combo box
     * @return The currently limited location value.
     */
    public Object getLimitedValue()
    { return m_Locations.getSelectedValue();
    }

    /**
     * listen for the limited location to change
     */
    public void actionPerformed( ActionEvent e )
    { // pass along the event and source
        Object source = e.getSource() ;
        if( source == m_btnSetStatus )
        {
            // The source's modifiers are copied onto the forwarded event.
            fireAction( new ActionEvent( this, CHANGE_STATUS_TO_O, "", e.getModifiers())) ;
        }
        else if( source == m_btnPending )
        {
            fireAction( new ActionEvent( this, CHANGE_TO_PENDING, "", e.getModifiers())) ;
        }
        else if( source == m_LimitLocation )
        {
            fireAction( new ActionEvent( this, LIMIT_LOCATION, "", e.getModifiers())) ;
        }
        else if( source == m_btnAlternate )
        {
            // After setDisplayMode(SAVE) this event carries id 3; by default it carries SELECT, 4.
            fireAction( new ActionEvent( this, m_nDisplayMode, "", e.getModifiers())) ;
        }
    }


    public  Calendar getDate()
    {
        return m_OrderDate.getDate() ;
    }
    
    public String getDateStr()
    { return m_OrderDate.getText() ;
    }
    
    public boolean queuPO()
    {
        return m_chkQueuePo.isSelected() ;
    }

    /**
     * Set whether this component should display "Save" or "Select"
     */
    public void setDisplayMode( int nMode )
    {
        m_nDisplayMode = nMode ;
        // Any mode other than SAVE gets the Select label, but the raw mode value is still
        // forwarded as the id.
        if( m_nDisplayMode == SAVE )  {
            m_btnAlternate.setText( m_String.getString( "Save" ) ) ;
        }
        else {
            m_btnAlternate.setText( m_String.getString( "Select" ) ) ;
        }
    }

    public void reloadLimitSelection() {
        m_Locations.reloadData();
    }

    /**
     * Overwrite setEnable so that components turned off through the
     * setEnable* methods stay disabled
     */
    public void setEnabled( boolean bValue )
    {
        super.setEnabled( bValue ) ;
        // After setEnableStatusO(false), setEnabled(true) still leaves the On Order button,
        // checkbox and date disabled.
        m_btnPending.setEnabled( bValue && m_bEnablePending ) ;
        m_btnSetStatus.setEnabled( bValue && m_bEnableStatusO ) ;
        m_chkQueuePo.setEnabled( bValue && m_bEnableStatusO ) ;
        m_OrderDate.setEnabled( bValue && m_bEnableStatusO ) ;
        m_btnAlternate.setEnabled( bValue && m_bEnableAlternate ) ;
        m_LimitLocation.setEnabled( bValue && m_bEnableLimiting ) ;
    }

    /**
     * Set the enable state of the pending button
     */
    public void setEnablePending( boolean bValue )
    {
        // Sets the button directly, so setEnablePending(true) enables it even while the panel
        // itself is disabled.
        m_bEnablePending = bValue ;
        m_btnPending.setEnabled( bValue ) ;
    }
    
    /**
     * Set the enable state of the change status to o components
     */
    public void setEnableStatusO( boolean bValue )
    {
        m_bEnableStatusO = bValue ;
        m_btnSetStatus.setEnabled( bValue ) ;
        m_chkQueuePo.setEnabled( bValue ) ;
        // The order date follows the same flag as the On Order button and Queue PO checkbox.
        m_OrderDate.setEnabled( bValue ) ;
    }

    /**
     * Set the enable state of the limit combo box
     */
    public void setEnableLimiting( boolean bValue )
    {
        m_bEnableLimiting = bValue ;
        m_LimitLocation.setEnabled( bValue ) ;
    }
    
    /**
     * Set the enable state of the alternate button
     */
    public void setEnableAlternate( boolean bValue )
    {
        m_bEnableAlternate = bValue ;
        m_btnAlternate.setEnabled( bValue ) ;
    }
    
    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    public void fireAction(ActionEvent e)
    {
        ActionListener tl = null ;
        Object[] listenerArray = listenerList.getListenerList() ;
        // The same event object goes to each ActionListener, from the last registered to the
        // first.
        for( int i = listenerArray.length - 2 ; i >= 0 ; i -= 2 )
        {
            if( listenerArray[i] == ActionListener.class )
            {
                tl = (ActionListener)listenerArray[i + 1] ;
                tl.actionPerformed(e) ;
            }
        }
    }

    /**
     * Leaving the panel clears the Queue PO choice.
     */
    public void exit()
    { m_chkQueuePo.setSelected(false) ;
    }
}
