/*
 * Builds and drives the accessory panel shown beside a save dialog, which collects a delimiter, an
 * XML switch, and remember and view-after-download flags. getDownloadFile shows the dialog and
 * stores the chosen file, and the getters report the choices afterwards. The accessory components
 * are built once on first use and then reused, so every later dialog shares the same checkboxes,
 * radio buttons and delimiter field. When Remember is on, the next dialog reopens in the previous
 * directory and keeps the earlier choices instead of resetting them through clear.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;

public class mililldownloadpanel
    implements ActionListener, KeyListener
{
    /**
     * Free-text delimiter; a non-empty entry overrides the radio buttons and disables them.
     */
    private JTextField m_DelimiterFld;

    private JRadioButton m_TabRBtn;
    private JRadioButton m_CommaRBtn;
    private JRadioButton m_PipeRBtn;
    private JCheckBox m_XMLCb;
    private JCheckBox m_RememberCb;
    private JCheckBox m_ViewAfterDownloadCb;

    /**
     * Built once by initializeAccessoryPanel; the checkboxes, radio buttons and delimiter field
     * stay null until then, so code that touches them must run after it.
     */
    private iiipanel m_AccessoryPanel;

    /**
     * Follows m_RememberCb only through its action event. clear unticks the box without resetting
     * this flag, because setSelected fires no action event.
     */
    private boolean m_bRemember = false;
    private boolean m_bViewAfterDownload = false;

    /**
     * The delimiter reported to callers; it is tab by default and after clear.
     */
    private char m_cDelimiter = '\t';

    /**
     * Characters refused as custom delimiters; space and double quote are added at construction.
     */
    private List m_InvalidDelimiters;

    /**
     * The directory and file system view are set only after an approved dialog with Remember on,
     * and m_File holds the last approved selection, which is null after clear.
     */
    private String m_sPath;
    private FileSystemView m_FileSystemView;
    private File m_File;



    //
    //  M E T H O D S
    //

    public mililldownloadpanel()
    {
        initializeInvalidDelimiters();
    }

    public char getDelimiter()
    {
        return m_cDelimiter;
    }

    public boolean isViewAfterDownload()
    {
        return m_bViewAfterDownload;
    }

    public boolean isXMLFormat()
    {
        return m_XMLCb.isSelected();
    }

    private void setRadioButtonsEnabled( boolean bEnabled )
    {
        m_TabRBtn.setEnabled( bEnabled );
        m_CommaRBtn.setEnabled( bEnabled );
        m_PipeRBtn.setEnabled( bEnabled );
    }

    private void initializeInvalidDelimiters()
    {
        if ( m_InvalidDelimiters == null )
        {
            m_InvalidDelimiters = createInvalidDelimitersList();
        }

        // Appended even when an overriding factory returned a list that already has entries.
        m_InvalidDelimiters.add( new Character( ' ' ) );
        m_InvalidDelimiters.add( new Character( '\"' ) );
    }

    /**
     * Subclasses may override this to supply their own list, which must accept add because the
     * default entries are appended to it.
     */
    protected List createInvalidDelimitersList()
    {
        ArrayList list = new ArrayList( 10 );
        return list;
    }

    /**
     * Character equality compares values, so a newly boxed char matches the stored entries.
     */
    private boolean isValid( char cDelimiter )
    {
        Character c = new Character( cDelimiter );
        return !m_InvalidDelimiters.contains( c );
    }

    public int getDownloadFile( Component parent )
    {
        JFileChooser chooser = null;

        // Without Remember, every dialog starts fresh: the chooser is 30 pixels taller than its
        // preferred size and all choices are reset.
        if ( !m_bRemember )
        {
            chooser = new SierraJFileChooser();
            Dimension d = chooser.getPreferredSize();
            d.height += 30;
            chooser.setPreferredSize( d );
            clear();
        }
        else
        {
            // This branch relies on the accessory components already existing, which holds because
            // m_bRemember becomes true only through m_RememberCb inside that panel.
            chooser = new SierraJFileChooser( m_sPath, m_FileSystemView );

            // Restores the field to match the remembered delimiter. A standard one leaves the
            // field empty and the radios usable unless XML is ticked, while a remembered ';' is
            // shown in the field with the radios disabled.
            if (m_cDelimiter == '\t' ||
                m_cDelimiter == ',' ||
                m_cDelimiter == '|')
            {
                m_DelimiterFld.setText( "" );
                setRadioButtonsEnabled( !m_XMLCb.isSelected() );
            }
            else
            {
                m_DelimiterFld.setText( String.valueOf( m_cDelimiter ) );
                setRadioButtonsEnabled( false );
            }
        }

        // getAccessoryPanel returns the same panel every time, so its settings carry over between
        // dialogs.
        chooser.setAccessory( getAccessoryPanel() );

        chooser.setDialogType( JFileChooser.SAVE_DIALOG );
        chooser.setDialogTitle(
            milstring.getInstance().getString( "Enter filename" ) );
        int returnVal = chooser.showSaveDialog( parent );
        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            m_File = chooser.getSelectedFile();
            // The directory and view are saved only on approval with Remember on; a cancelled
            // dialog keeps the previous values.
            if ( m_bRemember )
            {
                m_FileSystemView = chooser.getFileSystemView();
                m_sPath = chooser.getCurrentDirectory().getAbsolutePath();
            }
        }
        // Callers compare this with JFileChooser.APPROVE_OPTION before using getSelectedFile.
        return returnVal;
    }

    public File getSelectedFile()
    {
        return m_File;
    }

    public void clear()
    {
        // Runs first so that every component reset below exists.
        initializeAccessoryPanel();

        m_RememberCb.setSelected( false );
        m_ViewAfterDownloadCb.setSelected( false );
        m_XMLCb.setSelected( false );
        setRadioButtonsEnabled( true );
        m_DelimiterFld.setEditable( true );
        m_DelimiterFld.setText( "" );
        // setSelected fires no action event, so the matching delimiter is set by hand on the next
        // line.
        m_TabRBtn.setSelected( true );
        m_cDelimiter = '\t';
        m_bViewAfterDownload = false;

        m_File = null;
        m_FileSystemView = null;
        m_sPath = null;
    }

    protected iiipanel getAccessoryPanel()
    {
        initializeAccessoryPanel();
        return m_AccessoryPanel;
    }

    public void initializeAccessoryPanel()
    {
        // Later calls return at once and keep the first set of components and listeners.
        if ( m_AccessoryPanel != null )
        {
            return;
        }

        m_TabRBtn = computil.getJRadioButton( "Tab" );
        m_CommaRBtn = computil.getJRadioButton( "Comma" );
        m_PipeRBtn = computil.getJRadioButton( "Pipe" );

        m_TabRBtn.addActionListener( this );
        m_CommaRBtn.addActionListener( this );
        m_PipeRBtn.addActionListener( this );

        // The group keeps the three delimiter buttons mutually exclusive.
        ButtonGroup b = new ButtonGroup();
        b.add( m_TabRBtn );
        b.add( m_CommaRBtn );
        b.add( m_PipeRBtn );
        m_TabRBtn.setSelected( true );

        iiidefaultstyleddocument d =
            new iiidefaultstyleddocument( true, 1 );
        m_DelimiterFld = new SierraJTextField();
        m_DelimiterFld.setDocument( d );
        // Typing is read on key release, after the field's text has already changed.
        m_DelimiterFld.addKeyListener( this );

        m_XMLCb = computil.getJCheckbox( "Use XML format" );
        m_XMLCb.addActionListener( this );

        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();

        iiipanel p = new iiipanel( layout );
        JLabel l = computil.getJLabel( "Key Delimiter" );

        // Inner grid: the label and field sit in row 0, Tab, Comma and Pipe in rows 1 to 3 with
        // 20-pixel struts in column 1, and the XML checkbox in row 4.
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 0, 0, 0, 5 );
        layout.setConstraints( l, c );
        p.add( l );

        c.gridx = 1;
        c.gridy = 0;
        c.insets = new Insets( 0, 0, 0, 0 );
        layout.setConstraints( m_DelimiterFld, c );
        p.add( m_DelimiterFld );

        c.gridx = 0;
        c.gridy = 1;
        layout.setConstraints( m_TabRBtn, c );
        p.add( m_TabRBtn );

        Component c1 = Box.createHorizontalStrut( 20 );
        c.gridx = 1;
        c.gridy = 1;
        layout.setConstraints( c1, c );
        p.add( c1 );

        c.gridx = 0;
        c.gridy = 2;
        layout.setConstraints( m_CommaRBtn, c );
        p.add( m_CommaRBtn );

        Component c2 = Box.createHorizontalStrut( 20 );
        c.gridx = 1;
        c.gridy = 2;
        layout.setConstraints( c2, c );
        p.add( c2 );

        c.gridx = 0;
        c.gridy = 3;
        layout.setConstraints( m_PipeRBtn, c );
        p.add( m_PipeRBtn );

        Component c3 = Box.createHorizontalStrut( 20 );
        c.gridx = 1;
        c.gridy = 3;
        layout.setConstraints( c3, c );
        p.add( c3 );

        c.gridx = 0;
        c.gridy = 4;
        layout.setConstraints( m_XMLCb, c );
        p.add( m_XMLCb );

        Component c7 = Box.createHorizontalStrut( 20 );
        c.gridx = 1;
        c.gridy = 4;
        layout.setConstraints( c7, c );
        p.add( c7 );


        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        GridBagLayout layout2 = new GridBagLayout();
        iiipanel p2 = new iiipanel( layout2 );
        // The titled panel p2 holds the delimiter grid, and p3 below it holds the Remember and
        // View checkboxes, each indented by a 10-pixel strut.
        p2.setBorder(
            BorderFactory.createTitledBorder(
                milstring.getInstance().getString(
                    "Please choose a delimiter" ) ) );
        p2.add( p );

        m_RememberCb =
            computil.getJCheckbox( "Remember download settings" );
        m_ViewAfterDownloadCb =
            computil.getJCheckbox( "View file after download" );

        m_RememberCb.addActionListener( this );
        m_ViewAfterDownloadCb.addActionListener( this );

        GridBagLayout layout3 = new GridBagLayout();
        JPanel p3 = new JPanel( layout3 );

        Component c4 = Box.createHorizontalStrut( 10 );
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        layout3.setConstraints( c4, c );
        p3.add( c4 );

        c.gridx = 1;
        c.gridy = 0;
        layout3.setConstraints( m_RememberCb, c );
        p3.add( m_RememberCb );

        Component c5 = Box.createHorizontalStrut( 10 );
        c.gridx = 0;
        c.gridy = 1;
        layout3.setConstraints( c5, c );
        p3.add( c5 );

        c.gridx = 1;
        c.gridy = 1;
        layout3.setConstraints( m_ViewAfterDownloadCb, c );
        p3.add( m_ViewAfterDownloadCb );

        m_AccessoryPanel = new iiipanel( new BorderLayout() );

        m_AccessoryPanel.add( p2, BorderLayout.CENTER );
        m_AccessoryPanel.add( p3, BorderLayout.SOUTH );
        // The accessory asks for a fixed 200 by 200 pixel preferred size.
        m_AccessoryPanel.setPreferredSize( new Dimension( 200, 200 ) );
    }


    //
    //  ActionListener implementation
    //

    public void actionPerformed( ActionEvent e )
    {
        // The source checks handle the checkboxes, and the separate action-command checks below
        // handle the radio buttons, so one event passes through both.
        Object source = e.getSource();
        if ( source == m_RememberCb )
        {
            m_bRemember = m_RememberCb.isSelected();
        }
        else if ( source == m_ViewAfterDownloadCb )
        {
            m_bViewAfterDownload = m_ViewAfterDownloadCb.isSelected();
        }
        else if ( source == m_XMLCb )
        {
            // Ticking XML locks the field and the radios but leaves m_cDelimiter unchanged;
            // isXMLFormat reads the checkbox directly.
            m_DelimiterFld.setEditable( !m_XMLCb.isSelected() );
            setRadioButtonsEnabled( !m_XMLCb.isSelected() );
        }

        // Delimiters are chosen by the action commands "Tab", "Comma" and "Pipe", not by the event
        // source.
        if ( e.getActionCommand().equals( "Tab" ) )
        {
            m_cDelimiter = '\t';
        }
        else if ( e.getActionCommand().equals( "Comma" ) )
        {
            m_cDelimiter = ',';
        }
        else if ( e.getActionCommand().equals( "Pipe" ) )
        {
            m_cDelimiter = '|';
        }
    }


    //
    //  KeyListener implementation
    //

    public void keyReleased( KeyEvent e )
    {
        int nKeyCode = e.getKeyCode();
        int nDilimLen = m_DelimiterFld.getText().length();
        // An emptied field re-enables the radios but keeps the last delimiter. For example, after
        // typing and then deleting ';' the delimiter is still ';' until a radio button is clicked.
        if ( nDilimLen == 0 )
        {
            setRadioButtonsEnabled( true );
        }
        else
        {
            setRadioButtonsEnabled( false );
            // Only the first character counts. A refused one, such as a space, falls back to tab
            // while the field still shows it.
            if ( isValid( m_DelimiterFld.getText().charAt( 0 ) ) )
            {
                m_cDelimiter = m_DelimiterFld.getText().charAt( 0 );
            }
            else
            {
                m_cDelimiter = '\t';
            }
        }
    }

    public void keyPressed( KeyEvent e )
    {
    }

    public void keyTyped( KeyEvent e )
    {
    }

}
