/*
 * Lets an authorized user view and edit a rules text file kept on the server, inside a modeless
 * dialog with Save and Cancel buttons. doAction builds the dialog once through getContainer,
 * registers it in dialogMap, positions it and then loads the file through getFileFromServer.
 * caretUpdate compares the text area with the loaded text held in rules_previous_text to switch
 * Save on, and actionPerformed writes the lines back through saveFile. Load and save failures go
 * through error, which shows the message in place of the text, makes the area read-only and swaps
 * Save for a Close button until a later successful load restores them. userChanged enables the
 * action only for users holding the required authorization.
 */
package com.taltalix;

import com.taltalix.security.authfunc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 *
 * Coverage settings window; maintains the custom rules text file
 * for spreadsheet processing
 */
public class ERMCoverageCoversionRulesEdit extends authorizedaction implements ActionListener,
    KeyListener,
    user.ChangeListener,
    CaretListener,
    LimitedAmountAction
{
    public static final String VERSION = "$Id: ERMCoverageCoversionRulesEdit.java 222361 2013-11-21 00:53:15Z devuser $ $Rev$ $Date$";
    /**
     * Name of the rules file that is both read and written; the same name is appended to the fixed
     * server path in both protocol calls.
     */
    public static final String FILENAME = "az2format.txt";
    // client property key that turns key-type event emulation on or off
    public static final String COMPONENT_EMULATE_KEY_TYPE_EVENTS = "emulateKeyType";
    /**
     * Directory name passed first to both the read and the write protocol calls.
     */
    private static final String rules_file_directory_name = "datadir";
    private static milstring m_String = milstring.getInstance();

    /**
     * Built on the first call to getAuthorizedFunctions and reused afterwards.
     */
    private Set m_authfuncs;

    private Window m_parentWindow;
    private JDialog m_dialog;
    private Container m_component;
    /**
     * Text as last loaded, or the error message being shown; caretUpdate treats any difference
     * from it as an edit. Null means there is no baseline yet, and the next caret update adopts
     * the current text as the baseline.
     */
    private String rules_previous_text = null;
    private JPanel m_bottom_component;
    private SierraJTextArea rules_JTextArea = new SierraJTextArea();
    /**
     * Captured at construction so a successful load can undo the grey background that error
     * applies.
     */
    private Color rules_background = rules_JTextArea.getBackground();
    /**
     * Guards the web-skin document listener so that repeated loads add it only once.
     */
    private boolean rules_document_listener_added = false;
    /**
     * Original Cancel label, kept so a successful load can restore it after error has renamed the
     * button to Close.
     */
    private String m_cancelText = null;
    /**
     * Assigned in getContainer and used by the deferred scroll-to-top in doAction, so getContainer
     * must run first.
     */
    private JViewport viewport;
    private JButton m_saveBtn = null;
    private JButton m_cancelBtn = null;

    /**
     * Only wires listeners; the dialog and its panels are built on the first doAction. If the
     * parent's window ancestor is null or not a JFrame, doAction cannot create the dialog.
     */
    public ERMCoverageCoversionRulesEdit( Container parent ) {
        super("EditCoverageConversionRules", "Coverage &Spreadsheet Conversion Rules" );
        m_parentWindow = SwingUtilities.getWindowAncestor( parent );
        user.addChangeListener( this );
        rules_JTextArea.addCaretListener(this);
        rules_JTextArea.addKeyListener(this);
    }


    /**
     * Returns a one-element set that is created on the first call.
     */
    protected Set getAuthorizedFunctions() {
        if ( m_authfuncs == null )
            m_authfuncs = Collections.singleton(authfunc.getFunction(554));
        return m_authfuncs;
    }


    /*
     * Location dialogs according to number of dialogs already opened
     */
    private void positionComponent( final Component component ) {
        // Centers the component over the parent window and keeps its top-left corner at least 30
        // pixels from the screen origin. It then shifts the component right and down by 30 pixels
        // for each registered dialog. Example: a parent at (100, 100) sized 800x600 and a 780x560
        // dialog give (110, 120); with one registered dialog the offset is 30, so it lands at
        // (140, 150).
        if( component == null ) return;
        if( m_parentWindow == null ) return;
        final Point screen = m_parentWindow.getLocationOnScreen();
        final Dimension parent_size = m_parentWindow.getSize();
        final Dimension component_size = component.getSize();
        double x = screen.getX() + ( (parent_size.getWidth() / 2.0) - (component_size.getWidth() / 2.0) );
        double y = screen.getY() + ( (parent_size.getHeight() / 2.0) - (component_size.getHeight() / 2.0) );
        if( y < 30 ) y = 30;
        if( x < 30 ) x = 30;
        final int offsetWeight = 30;
        // doAction registers the dialog before calling this, so its own entry counts and even a
        // single open dialog is offset by 30.
        final int offset = dialogMap.size() * offsetWeight;
        component.setLocation( (int) x + offset, (int) y + offset );
    }


    public void doAction( ActionEvent e ) {
        // A new dialog is built on first use, or when the existing one has been disabled;
        // otherwise the existing dialog is reused and only reloaded, repositioned and shown.
        if ( m_dialog == null || !m_dialog.isEnabled() ) {
            // limit number of open dialogs
            if (dialogMap.size() >= 10) {
                // Once ten dialogs are registered, nothing is shown and no file is loaded.
                return;
            }

            // The dialog constructor used here needs a JFrame owner; with any other ancestor, or
            // none, the action does nothing.
            if (!(m_parentWindow instanceof JFrame))
                return;

            m_dialog = new JDialog( (JFrame) m_parentWindow,
                milstring.getInstance().getString( "Coverage Spreadsheet Conversion Rules" ), false );

            computil.applyComponentOrientation( m_dialog );

            // getContainer also creates the buttons and the viewport that later steps in this
            // method rely on.
            m_dialog.setContentPane( getContainer() );
            m_dialog.pack();

            // The default button is Cancel, so Enter never triggers Save directly.
            m_dialog.getRootPane().setDefaultButton( m_cancelBtn );

            final WindowAdapter windowAdapter = new MultiWindowAdapter( getID(), dialogMap );
            m_dialog.addWindowListener( windowAdapter );
        }

        // register this dialog among the open dialogs
        if ( !dialogMap.containsKey( getID() ) ) {
            // Reopening a dialog that is still registered keeps its existing entry rather than
            // adding another.
            dialogMap.put( getID(), m_dialog );
        }

        positionComponent( m_dialog );

        // get file
        getFileFromServer();

        //No changes have been made yet
        m_saveBtn.setEnabled( false );

        // scroll to the top of the panel:
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try
                {
                    Thread.sleep( 1 );
                }
                catch ( InterruptedException ie ) {}
                // Runs later on the event thread, after the text loaded above has been set, so the
                // view starts at the first line.
                viewport.setViewPosition( new Point( 0, 0 ) );
            }
        });

        // The dialog is modeless, so show makes it visible and returns without waiting for it to
        // close.
        m_dialog.show();
    } // doAction()


    /**
     * Creates the Save and Cancel buttons whenever they are missing, then builds the content panel
     * once and returns the cached panel on later calls. The panel is a single column of three
     * rows: a padded spacer on top, the titled text area in a scroll pane, and the button row.
     */
    private Container getContainer() {

        // Cancel and Save buttons
        if ( m_cancelBtn == null ) {
            m_cancelBtn = computil.getJButton( "&Cancel" );
            m_cancelBtn.addActionListener( this );
            // Captured right after creation, before error can rename the button.
            m_cancelText = m_cancelBtn.getText();
        }
        if ( m_saveBtn == null  ) {
            m_saveBtn = computil.getJButton( "&Save" );
            m_saveBtn.addActionListener( this );
        }

        if( m_component != null )
            return m_component;

        JPanel panel = new JPanel( new GridBagLayout() );
        computil.applyComponentOrientation( panel );
        panel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );
        m_component = panel;


        // No components are added to this panel; it only provides padding above the text area.
        JPanel m_top_component = new JPanel( new GridLayout( 4, 1 ) );
        computil.applyComponentOrientation( m_top_component );
        m_top_component.setBorder(BorderFactory.createEmptyBorder( 5, 5, 15, 5 ) );

        JPanel m_center_component = new JPanel( new GridBagLayout() );
        computil.applyComponentOrientation( m_center_component );
        m_center_component.setBorder(BorderFactory.createTitledBorder(
          BorderFactory.createLoweredBevelBorder(), m_String.getString ( "Rules Text File" )) );

        m_bottom_component = new JPanel();
        computil.applyComponentOrientation( m_bottom_component );
        m_bottom_component.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5) );


        JScrollPane sp = new JScrollPane();
        computil.applyComponentOrientation( sp );
        sp.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder( 5, 2, 2, 2 ),
            BorderFactory.createLineBorder( Color.lightGray ) ) );
        // Preferred size of the text region before the dialog is packed.
        Dimension dim = new Dimension( 750, 450 );
        sp.setPreferredSize( dim );
        // set the central panel to this size too, so the scroll pane layout algorithm works right
        m_center_component.setPreferredSize( dim );

        viewport = sp.getViewport();
        // The text area sits directly in the viewport, which doAction later scrolls back to its
        // origin.
        viewport.add( rules_JTextArea );
        GridBagConstraints grid = new GridBagConstraints();
        grid.fill = grid.BOTH;
        grid.gridx = 0;
        grid.gridy = 0;
        grid.weightx = 1.0;
        grid.weighty = 1.0;
        m_center_component.add( sp, grid );

        // Save comes first; getFileFromServer re-inserts it at index 0 to restore this order after
        // error has removed it.
        m_bottom_component.add( m_saveBtn );
        m_bottom_component.add( m_cancelBtn );

        grid = new GridBagConstraints();
        grid.fill = grid.HORIZONTAL;
        grid.gridx = 0;
        grid.gridy = 0;
        grid.weightx = .333;
        grid.weighty = .05;
        grid.anchor = grid.NORTH;
        m_component.add( m_top_component, grid );
        grid = new GridBagConstraints();
        grid.fill = grid.BOTH;
        grid.gridx = 0;
        grid.gridy = 1;
        grid.weightx = .333;
        // Only the center row has full vertical weight, so resizing the dialog mostly grows the
        // text area while the top and bottom rows stay near their preferred height.
        grid.weighty = 1.0;
        m_component.add( m_center_component, grid );
        grid = new GridBagConstraints();
        grid.fill = grid.HORIZONTAL;
        grid.gridx = 0;
        grid.gridy = 2;
        grid.weightx = .333;
        grid.weighty = .05;
        grid.anchor = grid.SOUTH;
        m_component.add( m_bottom_component, grid );

        return m_component;
    } // getContainer()




    /**
     * Splits the editor text into lines and writes them as the whole file, returning true only
     * when the server call reports no error. BufferedReader drops line terminators and adds no
     * empty line for a trailing newline, so "a\nb\n" and "a\r\nb" both become [a, b]. This matches
     * the load, which appends a newline after each line.
     */
    private boolean saveFile() {
        StringReader sr = new StringReader( rules_JTextArea.getText() );
        BufferedReader br = new BufferedReader(sr);
        Vector lines = new Vector();
        try {
            String line = null;
            while ( (line = br.readLine()) != null ) {//throws IOException
                lines.add(line);
            }
        }
        catch (IOException ioe) {
            error(m_String.getString("IOException assembling lines for writing"));
            return false;
        }
        String result;
        // A non-null result is the server's error message; null means the write succeeded.
        result = milfileprotocol.writeFileOnServer( rules_file_directory_name,
            FILENAME, "/iiidb/data/" + FILENAME, lines, true, true, 20 );
        if (result != null) {
            error( result );
            return false;
        }
        return true;
    }


    /**
     * Expects a list whose first element is a status list. An "ok" first item means the result's
     * second element holds the file lines; otherwise the status list's second item should carry
     * the error text. Each line is followed by a newline, so an empty file yields an empty text
     * area and a non-empty one always ends in a newline.
     */
    private void getFileFromServer() {

        List result = milfileprotocol.getFileFromServer( rules_file_directory_name,
            FILENAME, "/iiidb/data/" + FILENAME);
        // Cleared first so that caret updates fired by setText below re-establish the baseline
        // instead of comparing against a stale one.
        rules_previous_text = null;
        if ( result != null ) {
            List status_list = (List) result.get( 0 );
            String status = (String) status_list.get( 0 );
            StringBuffer textBuf = new StringBuffer();
            if ( status.equals( "ok" ) ) {

                //get File lines
                List lines = (List) result.get( 1 );
                String line;
                Iterator it = lines.iterator();
                String text = "";
                while ( it.hasNext() ) {
                    line = (String) it.next();
                    textBuf.append( line );
                    textBuf.append( "\n" );
                }
                text = textBuf.toString();
                // put into textArea on screen
                if ( AppContext.isWebSkin() && !rules_document_listener_added ) {
                    // turn off key-type emulation and track edits through the document instead
                    rules_JTextArea.putClientProperty( COMPONENT_EMULATE_KEY_TYPE_EVENTS, "false" );
                    rules_document_listener_added = true;
                    // Only insertions re-run the edit check through caretUpdate; removals and
                    // attribute changes are left to the caret listener.
                    rules_JTextArea.getDocument().addDocumentListener
                        ( new DocumentListener() {
                              public void insertUpdate( DocumentEvent e ) {
                                  caretUpdate( null );
                              }
                              public void removeUpdate( DocumentEvent e ) {
                              }
                              public void changedUpdate( DocumentEvent e ) {
                              }
                          } );
                }//web skin
                // Restores the state that error changes: the area becomes editable again, with its
                // original background, Save back in the button row and Cancel's original label.
                rules_JTextArea.setEditable( true );
                rules_JTextArea.setBackground( rules_background );
                // The parent differs only after error has removed Save; re-inserting it at index 0
                // keeps it to the left of Cancel.
                if ( m_saveBtn.getParent() != m_bottom_component ) {
                    m_bottom_component.add( m_saveBtn, 0 );
                    m_bottom_component.revalidate();
                }
                m_cancelBtn.setText( m_cancelText );
                // setText can fire caret updates that enable Save; doAction disables Save again
                // after this method returns, so a fresh load never counts as an edit.
                rules_JTextArea.setText( text );
                // The loaded text becomes the baseline that caretUpdate compares against.
                rules_previous_text = text;
            }//ok status
            else {
                String text = m_String.getString("Error retrieving rules file:") + " ";
                Object ob = status_list.get(1);
                // Error entries that are not strings get a generic message instead.
                if ( ob instanceof String ) {
                    text += (String)ob;
                }
                else {
                    text += m_String.getString("could not retrieve error message string either.");
                }
                error( text );
            }
        }
        else {
            // A null reply from the server call is reported as a retrieval error.
            error( m_String.getString("Error retrieving rules file from server") );
        }
    } // getFileFromServer()


    /**
     * Only ever turns Save on; caretUpdate never turns it off again, even if the edits are undone.
     */
    private void enableOK() {
        m_saveBtn.setEnabled(true);
    }


    /**
     * Needs the dialog and the button row to exist, since it repaints m_dialog and edits
     * m_bottom_component. The message becomes the new baseline so that caret events fired by its
     * setText do not count as an edit. Save is removed, leaving Close as the only way out.
     */
    private void error( String error_message ) {
        System.out.println( "ERMCoverageCoversionRulesEdit error: " + error_message );
        //throw error_message up to main text area
        rules_JTextArea.setText( error_message );
        rules_previous_text = rules_JTextArea.getText();
        m_saveBtn.setEnabled( false );
        rules_JTextArea.setEditable( false );
        rules_JTextArea.setBackground( new Color( 240, 240, 240 ) ); // light grey
        // remove 'Save' button and change 'Cancel' to 'Close'
        m_bottom_component.remove( m_saveBtn );
        m_cancelBtn.setText( m_String.getString( "Close" ) );

        m_dialog.repaint();
    }


    /*
     * CaretListener
     */
    public void caretUpdate( CaretEvent e ) {
        // Compares the whole text with the baseline on every caret move, and under the web skin on
        // every insertion. It is called with a null event from the document listener, so the event
        // must not be used.
        String current_text = rules_JTextArea.getText();
        //preliminary test part 1: is this the first time the text is being loaded?
        if ( rules_previous_text == null ) {
            rules_previous_text = current_text;
        }
        else if ( !rules_previous_text.equals( current_text ) ) {
            //somebody made a change, so enable the OK button
            enableOK();
        }
    }


    public void actionPerformed( ActionEvent e ) {
        Object src = e.getSource();
        // The dialog closes only when the write succeeds; on failure error shows the message and
        // leaves the dialog open with Close.
        if ( src == m_saveBtn ) {
            if ( saveFile() ) {
                MultiWindowAdapter.closeDialog( m_dialog );
            }
        }
        else if ( src == m_cancelBtn ) {
            if ( m_saveBtn.isEnabled() ) {//the user has edited the text
                milstring ms = milstring.getInstance();
                milmsgbox dlg = new milmsgbox ( "Warning", milmsgbox.YESNOCL_DIALOG );
                dlg.addMessage ( ms.getString( "WARNING: File has changed. Save changes?" ) );
                // 0 saves and then closes on success, -1 closes and drops the edits, and any other
                // value keeps the dialog open.
                int result = ( (Integer) dlg.showDialog(  m_dialog ) ).intValue();
                switch ( result ) {
                    case 0:
                        // save changes
                        if ( saveFile() ) {
                            MultiWindowAdapter.closeDialog( m_dialog );
                        }
                        break;
                    case -1:
                        MultiWindowAdapter.closeDialog( m_dialog );
                        break;
                    default:
                        break;
                }//end switch
            }//end if save button enabled
            else {
                // When there are no edits, or Save was disabled by an error, the dialog closes
                // without a prompt.
                MultiWindowAdapter.closeDialog( m_dialog );
            }
        }//end if cancel button
        else {
            // Sources other than the two buttons are handled by the base class.
            super.actionPerformed( e );
        }
    } // actionPerformed()


    void hide() {
        m_dialog.hide();
    }


    /**
     * Users with override skip the check and keep the current enabled state; for all others the
     * action is enabled only if they hold the required function.
     */
    public void userChanged( user theUser ) {
        if ( user.allowsOverride() )
            return;
        getAuthorizedFunctions();
        setEnabled( theUser.hasAuthorization( getAuthorizedFunctions() ) );
    }


    // KeyListener:
    public void keyPressed( KeyEvent e ) {
        // The listener sits on the text area, so Escape closes the dialog without a prompt, even
        // when there are unsaved edits.
        if( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
            MultiWindowAdapter.closeDialog( m_dialog );
        }
    }
    public void keyReleased( KeyEvent e ) {}
    public void keyTyped( KeyEvent e ) {}


} // ERMCoverageCoversionRulesEdit
