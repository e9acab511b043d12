package com.taltalix;

import com.google.common.base.Joiner;
import com.taltalix.util.iiithread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The instance is itself the listener for the list's keys and mouse presses, for the option
 * buttons' actions and for the pane's property changes, so all input reaches the same fields.
 */
public class milmsgbox implements KeyListener,
          ActionListener,
          MouseListener,
          PropertyChangeListener
{

        /**
         * Dialog type codes passed to the constructors; each one selects the preset buttons in
         * initOptButtons, the layout in showDialog, the key bindings in setupKeyboardAction and
         * the result mapping in getValue.
         */
        public static final int WARNING_DIALOG = 0;
        public static final int YESORNO_DIALOG = 1;
        public static final int OVERRIDE_DIALOG = 2;
        public static final int LIST_DIALOG = 3;
        public static final int MENU_DIALOG = 4;
        public static final int PLAIN_DIALOG = 5;
        public static final int YESNOCL_DIALOG = 6;
        public static final int YESNOCLLIST_DIALOG = 7;
        public static final int YESORNOORALL_DIALOG = 8;
        public static final int OKORCANCEL_DIALOG = 9;
        public static final int IRHOLDOVRD_DIALOG = 10;

        /**
         * Action commands set on preset buttons and given to DialogAction; getValue compares
         * m_sButtonPressed against these to pick the result.
         */
        public static final String DIALOG_FINALIZER = "enter";
        public static final String DIALOG_NEXTFOCUS = "nextfocus";
        public static final String DIALOG_CANCEL = "escape";
        public static final String DIALOG_ESC_PRESSED = "escape_pressed";
        public static final String DIALOG_GENERIC = "generic";
        public static final String DIALOG_YES = "yes";
        public static final String DIALOG_NO = "no";
        public static final String DIALOG_OK = "ok";
        public static final String DIALOG_ALL = "all";
        public static final String Y_PRESSED = "y_pressed";
        public static final String N_PRESSED = "n_pressed";
        public static final String PRINT = "print";

        /**
         * Result codes returned by showDialog; OK and YES are both 0 and CANCEL and NO are both
         * -1, so a result can only be read together with the dialog type.
         */
        public static final int OK = 0;
        public static final int CANCEL = -1;
        public static final int YES = 0;
        public static final int NO = -1;
        public static final int YNCANCEL = -2;
        public static final int ALL = -3;

        /**
         * Boxed forms that getValue returns; callers compare them with equals, as doOkCancel and
         * doYesNo do.
         */
        public static final Integer OK_INT= new Integer(0);
        public static final Integer CANCEL_INT= new Integer(-1);
        public static final Integer YES_INT= new Integer(0);
        public static final Integer NO_INT= new Integer(-1);
        public static final Integer ALL_INT= new Integer(-3);
        public static final Integer YNCANCEL_INT= new Integer(-2);

        /**
         * Default wrap width, in characters, for addMessage and addPrintMessage.
         */
        public static final int MAX_MESSAGE_LENGTH = 71;

    // Converts display strings to their i18n-ized equivalents
    public static milstring m_String = milstring.getInstance();

        /**
         * Keys passed to addOptButton, as doOkCancel does; the ampersand marks the mnemonic
         * letter.
         */
        public static final String BUTTON_I18N_TEXT_CANCEL = "&Cancel";
        public static final String BUTTON_I18N_TEXT_OK = "&OK";
        public static final String BUTTON_I18N_TEXT_YES = "&Yes";
        public static final String BUTTON_I18N_TEXT_NO = "&No";

    // Registered for the ENTER key on each JButton of the option pane so that
    // pressing ENTER on a focused button clicks it.
    protected static final ButtonClickAction pressedAction = new ButtonClickAction();

    /**
     * Loaded once, when the class is initialized, through SierraImage.
     */
    public static ImageIcon QUESTION_ICON = new ImageIcon( SierraImage.getInstance().getImage(0,"question.png") );
    public static ImageIcon INFORMATION_ICON = new ImageIcon( SierraImage.getInstance().getImage(0,"information.png") );
    public static ImageIcon WARNING_ICON = new ImageIcon( SierraImage.getInstance().getImage(0,"warning.png") );
    public static ImageIcon ERROR_ICON = new ImageIcon( SierraImage.getInstance().getImage(0,"error.png") );
    private static Logger logger = Logger.getLogger(milmsgbox.class) ;

    /**
     * One of the *_DIALOG codes; setDialogType can change it later, but the preset buttons are
     * built only once, by the constructor.
     */
    private int dialogType;

    /**
     * Created by initList for the list types; this instance listens to it for ENTER and double
     * clicks.
     */
    protected JList listSelection;
    /**
     * Set by a double press in the list, so that showBox and getValue return the selected index
     * even when no button command was recorded.
     */
    protected boolean listDoubleClicked = false;

    /**
     * Set by DialogAction for Cancel and Escape; getValue checks it before anything else, so it
     * wins over any recorded button.
     */
    protected boolean escapeToQuit;

    private boolean enterToQuit;

    /**
     * Resizable unless setResizable(false); offline use skips macro key registration in showBox;
     * the newline guard is applied only on the web skin and only to the password field.
     */
    private boolean m_bResizable = true;
    private boolean m_bOfflineUse = false;
    private boolean m_bPreventNewlineOnEnter = false;

    /**
     * Display lines, one element per wrapped line; the show methods put each line into the pane's
     * message array as its own element.
     */
    protected Vector messages;
    /**
     * Extra components shown after the message lines; for MENU_DIALOG and IRHOLDOVRD_DIALOG,
     * getValue returns the index of the clicked element in this vector.
     */
    protected Vector objElements;

    private String title;

    private JLabel initialsLabel;
    private JLabel passwordLabel;
    private iiitextfield initials;
    private iiipasswordfield password;

    private JCheckBox m_Checkbox;

    /**
     * The first parent passed to setParentEnabled is kept and reused by later calls until cleanUp
     * clears it.
     */
    private Component Parent = null;

        /**
         * Focused when the window opens and used as the pane's initial value; initList and
         * showOverrideDialog set it.
         */
        private Component initFocusElement;
        private JButton defaultButton; // for Web, need to call setDefaultButton on a JDialog's rootpane
    /**
     * Source of the last action in MENU_DIALOG or IRHOLDOVRD_DIALOG; getValue looks it up by
     * identity in objElements.
     */
    private Object objValue;

    /**
     * When set, replaces the placement that showBox computes.
     */
    private Point m_DialogLocation = null;

    /**
     * Reset to an empty string by showBox once the dialog has been hidden.
     */
    protected String m_sButtonPressed=""; // Track any specific button pressed by commands
    /**
     * True only when a constructor was asked for a checkbox; every use of m_Checkbox is guarded by
     * it, since m_Checkbox is null otherwise.
     */
    private boolean m_bSave = false;

    // Map JButtons to all associated KeyStroke's for efficient unregistering/destruction.
    private HashMap m_hmKeyStrokeMap;      // Map JButton to KeyStroke[]

    /**
     * Kept so that cleanUp can remove them; the second one is created only when there is an
     * initial focus element.
     */
    private WindowAdapter m_WindowAdapter1;
        private WindowAdapter m_WindowAdapter2;

    // When false, the dialog does not hide itself when the option pane value changes
    // and ignores the window close button.
    private boolean m_bEnableSelfClosing = true;

    /**
     * -1 means showBox derives the JOptionPane message type from dialogType; any other value is
     * passed to the pane as it is.
     */
    private int m_nMessageType = -1;
    /**
     * Set only by the Escape key action, so a caller can tell Escape apart from the Cancel button
     * after showDialog returns.
     */
    private boolean m_bEscapePressed = false;

    /**
     * Both are created for each showing in showBox and set to null by cleanUp; several handlers
     * check for null because they can run after cleanUp.
     */
    protected JDialog dialog;
    protected JOptionPane panel;

    /**
     * Buttons and checkboxes shown in the pane's button row, in order; setValue(int) and the
     * fallback in getValue work with their indexes.
     */
    protected Vector optButtons;

    /**
     * Field sizes and the password limit given to the field constructors in initOptButtons, which
     * runs during construction, so later changes do not reach fields already built.
     */
    protected int maxIIIPasswordFieldLen = 12;
    protected int maxIIIPasswordLen = 64;

    protected int maxIIIInitialsFieldLen = 12;

    /**
     * Print-only lines; when non-null, printing uses them instead of messages.
     */
    protected Vector pMessages = null;

    /**
     * Kept as a member; doOkCancel and doYesNo carry their result out of the Runnable in a
     * holder local to each call.
     */
    private static boolean m_bReturn;

    // Text fields whose ENTER / ESCAPE key clicks the associated OK / Cancel button
    private JButton m_btnAssocOK;
    /**
     * Set by assocOKButtonToTextField and assocCancelButtonToTextField; keyPressed compares each
     * key's source with these fields.
     */
    private JTextField m_tfAssocOK;
    private JButton m_btnAssocCancel;
    private JTextField m_tfAssocCancel;

    /**
     * Outside listeners; actionPerformed forwards to each of them every event it receives, after
     * its own handling.
     */
    private List<ActionListener> actionListeners;
    /**
     * Stored as a client property on the dialog's content pane in showBox.
     */
    private String qaId;

    public milmsgbox()
    {
        // The title is the translation of "Warning", whatever the type.
        this(WARNING_DIALOG);
    }

    /**
     * Texts of the common buttons, for addOptButton and computil.buttonBuilder().
     */
    public static final class Buttons
    {
        /**
         * addOptButton(MessageKey) passes key.english() on to the String overload.
         */
        public static final com.taltalix.resources.MessageKey OK = new com.taltalix.resources.MessageKey("&OK");
        public static final com.taltalix.resources.MessageKey CANCEL = new com.taltalix.resources.MessageKey("&Cancel");
        public static final com.taltalix.resources.MessageKey ADD = new com.taltalix.resources.MessageKey("&Add");

        private Buttons() {}
    }

    /**
     * Common dialog titles.
     */
    public static final class Titles
    {
        public static final com.taltalix.resources.MessageKey ERROR = new com.taltalix.resources.MessageKey("Error");

        private Titles() {}
    }

    public milmsgbox(int type)
    {
        // Whatever the type, the title is the translation of "Warning".
        this(m_String.getString("Warning"), type);
    }

    public milmsgbox(String sTitle)
    {
        this(sTitle, WARNING_DIALOG);
    }

    /**
     * The English text of the key goes to the String constructor, which translates it.
     */
    public milmsgbox(com.taltalix.resources.MessageKey title)
    {
        this(title.english());
    }

    public milmsgbox(com.taltalix.resources.MessageKey title, int type)
    {
        this(title.english(), type);
    }

    public milmsgbox(String sTitle, int type)
    {
        // Translates the title, stores the type, builds the preset buttons and, for the list
        // types, creates the list.
        sTitle = m_String.getString(sTitle);

                title = sTitle;
        dialogType = type;

        initOptButtons();

        if (dialogType == LIST_DIALOG || dialogType == YESNOCLLIST_DIALOG)
        {
                        // With a null list, addItemsToList changes nothing, so items have to be
                        // added later through addItemsToList.
                        initList( null, 0, 8 );
        }

    }

    public milmsgbox( String sTitle, int type, boolean checkbox )
    {
        // "&save" is the text key of the checkbox.
        this( sTitle, type, checkbox, "&save" );
    }

    public milmsgbox( String sTitle,
                      int type,
                      boolean checkbox,
                      String message )
    {
        // Only showOverrideDialog places m_Checkbox, so the checkbox appears only for
        // OVERRIDE_DIALOG and IRHOLDOVRD_DIALOG.
        this( sTitle, type );

        if( checkbox )
        {
                m_bSave = checkbox;
                m_Checkbox = computil.getJCheckbox( message, 0.0, false );
        }
    }

    public milmsgbox(String sTitle, Vector list, int select, int size)
    {
        // Unlike the String constructor, this one does not translate the title, and the type is
        // always LIST_DIALOG.
        title = sTitle;
        dialogType = LIST_DIALOG;

        initOptButtons();

        initList( list, select, size );
    }

    public static void doWarning( final Component parent, final String sMessage )
    {
        // Passes the untranslated "Warning"; the main constructor translates it.
        doWarning( parent, "Warning", sMessage );
    }

    public static void doWarning( final Component parent, final com.taltalix.resources.MessageKey title, final String sMessage )
    {
        doWarning( parent, title.english(), sMessage );
    }

    public static void doWarning( final Component parent, final String sTitle, final String sMessage )
    {
        // Off the event dispatch thread, invokeAndWait blocks the caller until the modal dialog
        // closes; any exception it throws is printed and not passed on.
        if( !SwingUtilities.isEventDispatchThread() )
        {
            try
            {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                                           milmsgbox msgbox = new milmsgbox( sTitle, milmsgbox.WARNING_DIALOG );
                       msgbox.addMessage( sMessage );
                       msgbox.showDialog( parent );
                       // showBox has already run cleanUp, so this call returns at once because
                       // dialog is null.
                       msgbox.cleanUp(); msgbox = null;
                    }
                } );
            }
            catch(Exception e) { e.printStackTrace(); }
        }
        else
        {
                   milmsgbox msgbox = new milmsgbox( sTitle, milmsgbox.WARNING_DIALOG );
                   msgbox.addMessage( sMessage );
                   msgbox.showDialog( parent );
                   msgbox.cleanUp(); msgbox = null;
        }
    }

    public static boolean doOkCancel( final Component parent, final com.taltalix.resources.MessageKey title, final String sMessage )
    {
        return doOkCancel( parent, title.english(), sMessage );
    }

    /**
     * Returns true only when OK was pressed. If invokeAndWait throws, the result is false.
     */
    public static boolean doOkCancel( final Component parent, final String sTitle, final String sMessage )
    {
            // A one-element array lets the Runnable store the answer that this method returns
            // after invokeAndWait.
            final boolean[] result = new boolean[1];
            if( !SwingUtilities.isEventDispatchThread() )
            {
                try
                {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                           milmsgbox msgbox = new milmsgbox( sTitle, milmsgbox.PLAIN_DIALOG );
                           msgbox.addMessage( sMessage );
                           msgbox.addOptButton( BUTTON_I18N_TEXT_OK );
                           msgbox.addOptButton( BUTTON_I18N_TEXT_CANCEL );

                           // PLAIN_DIALOG reaches the button-index fallback in getValue, so OK
                           // gives 0 and Cancel gives 1; closing the window gives CANCEL_INT, so
                           // only OK yields true.
                           Integer retVal = (Integer)msgbox.showDialog( parent );
                           msgbox.cleanUp(); msgbox = null;

                           result[0] = ( retVal.equals( milmsgbox.OK_INT ) );
                        }
                    } );
                }
                catch(Exception e) { e.printStackTrace(); }
            }
            else
            {
               milmsgbox msgbox = new milmsgbox( sTitle, milmsgbox.PLAIN_DIALOG );
               msgbox.addMessage( sMessage );
               msgbox.addOptButton( BUTTON_I18N_TEXT_OK );
               msgbox.addOptButton( BUTTON_I18N_TEXT_CANCEL );

               Integer retVal = (Integer)msgbox.showDialog( parent );
               msgbox.cleanUp(); msgbox = null;

               result[0] = ( retVal.equals( milmsgbox.OK_INT ) );
            }
            return result[0];
    }

    public static boolean doYesNo( final Component parent, final String sTitle, final String sMessage )
    {
            // The same array hand-off as in doOkCancel; it stays false when invokeAndWait throws.
            final boolean[] result = new boolean[1];
            if( !SwingUtilities.isEventDispatchThread() )
            {
                try
                {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                           milmsgbox msgbox = new milmsgbox( sTitle, milmsgbox.YESORNO_DIALOG );
                           msgbox.addMessage( sMessage );
                           Integer retVal = (Integer)msgbox.showDialog( parent );
                           msgbox.cleanUp(); msgbox = null;

                           // No, Escape and closing the window give -1, which is not YES_INT, so
                           // all of them read as false.
                           result[0] = retVal.equals( milmsgbox.YES_INT );
                        }
                    } );
                }
                catch(Exception e) { e.printStackTrace(); }
            }
            else
            {
               milmsgbox msgbox = new milmsgbox( sTitle, milmsgbox.YESORNO_DIALOG );
               msgbox.addMessage( sMessage );
               Integer retVal = (Integer)msgbox.showDialog( parent );
               msgbox.cleanUp(); msgbox = null;

               result[0] = retVal.equals( milmsgbox.YES_INT );
            }
            return result[0];
    }

    public void setQaId(String qaId)
    {
        // Stored here and attached to the content pane when the dialog is built.
        this.qaId = qaId;
    }

    public void setOfflineUse(boolean b)
    {
        m_bOfflineUse = b;
    }

    public boolean isOffline()
    {
        return m_bOfflineUse;
    }

        public void setPreventNewlineOnEnter(boolean b) {
                m_bPreventNewlineOnEnter  = b;
        }

        public boolean preventNewlineOnEnter() {
                return m_bPreventNewlineOnEnter;
        }

    public boolean checkBox_Checked()
    {
        // Without a checkbox, m_Checkbox is null, so false is returned instead of reading it.
        if( m_bSave )
        {
           return m_Checkbox.isSelected();
        }
        return false;
    }

    public boolean escapePressed()
    {
        // Reflects only the Escape key binding; the Cancel button does not set it.
        return m_bEscapePressed;
    }

    public int getDialogType()
    {
        return dialogType;
    }

    public void setDialogType( int type )
    {
        // Changes how the dialog is shown and read, but does not rebuild the preset buttons.
        dialogType = type;
    }

    public void setMessageType( int type )
    {
        // Any value other than -1 is given to the pane as its message type instead of the one
        // derived from dialogType.
        m_nMessageType = type;
    }

    public void setTitle(String sTitle)
    {
                // Translated like the constructor title; setTitleRaw skips the translation.
                title = m_String.getString(sTitle);
    }


        /* Sets the title without translating it. */
        public void setTitleRaw(String sTitle)
    {
                title = sTitle;
    }

    public void setResizable( boolean resizable )
    {
        m_bResizable = resizable;
    }

    public void setLocation( Point p )
    {
        m_DialogLocation = p;
    }

    public void setInitFocusElement(Component element)
    {
        // This component becomes the pane's initial value and gets the focus when the window
        // opens.
        initFocusElement = element;
    }

        /* The button index is relative to optButtons. */

        public void setInitFocusButton(int nButtonIndex) {
                // Out-of-range indexes are ignored; the chosen button becomes both the focus
                // target and the default button.
                if ((nButtonIndex >= 0) && (nButtonIndex < optButtons.size())) {
                        setInitFocusElement((Component) optButtons.elementAt(nButtonIndex));
                        setDefaultButton((JButton) optButtons.elementAt(nButtonIndex));
                }
        }

        public void setDefaultButton(JButton button) {
                // Removes the default marking from the previous button before marking the new one;
                // defaultButton also decides showBox's initial value and, on the web skin, the
                // root pane's default button.
                computil.makeButtonDefault(defaultButton, false);
                defaultButton = button;
                computil.makeButtonDefault(button, true);
        }

    public void setEnableSelfClosing( boolean b )
    {
        // When false, propertyChange never hides the dialog and the close button does nothing, so
        // the caller must hide it with setVisible or disposeDialog.
        m_bEnableSelfClosing = b;
    }

    public boolean getEnableSelfClosing()
    {
        return( m_bEnableSelfClosing );
    }

    public void setSelectionMode(int selectionMode)
    {
        // Has an effect only once initList has created the list.
        if (listSelection != null)
        {
            listSelection.setSelectionMode(selectionMode);
        }
    }


    public int addMessage(String message, int nMaxMessageLen)
    {
        // Returns the index of the last line added. Worked wrap with max 5: "aaa bbb ccc" becomes
        // "aaa", "bbb", "ccc" and 2 is returned if the vector was empty.
        if (messages == null) {
            messages = new Vector();
        }

        // No wrapping when no maximum length is given
        if( nMaxMessageLen <= 0 ) {

            // Zero or a negative width stores the whole text as one line; addMessageRaw relies on
            // this.
            messages.addElement(message);
            return messages.size() - 1;

        }

        int i;
        int j;

        // Each pass cuts one line off the front until the rest fits, dropping the space at each
        // cut.
        while ( message.length() > nMaxMessageLen ) {

            // Finds the last space at or before position max, so the kept line has at most max
            // characters; with max 5, "aaa bbb ccc" gives index 3.
            i = message.lastIndexOf( ' ', nMaxMessageLen );

            if ( i > -1 ) {

                messages.addElement(message.substring(0, i ) );

                message = message.substring( i+1 );

                continue;

            }

            // Break a word longer than the maximum at the next space
            j = message.indexOf( ' ' );

            // With no space left at all, the loop stops and the long rest is added whole, without
            // wrapping.
            if ( j <= -1 ) {

                break;

            }

            // Cuts at the first space, so the line is longer than the maximum; with max 5,
            // "abcdefgh ij" gives "abcdefgh" and then "ij".
            messages.addElement(message.substring(0, j ) );

            message = message.substring( j+1 );

        } // End of while()

        // Whatever is left, which fits or has no space, becomes the last line.
        messages.addElement( message );

        return messages.size() - 1;
    }

    public int addMessage(String message)
    {
        return addMessage(message, MAX_MESSAGE_LENGTH);
    }

    /**
     * Adds the translation of the key, with its %0, %1... places filled with args.
     */
    public int addMessage(com.taltalix.resources.MessageKey key, Object... args)
    {
        return addMessage(m_String.getMessage(key).format(args));
    }

    /**
     * Adds the message as one line, as given (e.g. a message from the server), without wrapping.
     */
    public int addMessageRaw(String message)
    {
        return addMessage(message, 0);
    }

    public boolean updateMessage(int i, String message)
    {
        // Needs panel to exist, so it works only while the dialog is showing; out-of-range indexes
        // return false.
        if (messages == null || i >= messages.size())
        {
            return false;
        }
        // modify the dialog's msg here to reflect customized msg
        // modify the JOptionPane message object here too
        messages.setElementAt(message, i);
            // The pane's whole message becomes one newline-joined string of all display lines.
            String msg = Joiner.on("\n").join(messages);
        panel.setMessage(msg);
        panel.invalidate();
        panel.validate();
        panel.repaint();
        return true;
    }

    public boolean hasPrintMessages()
    {
        return( pMessages != null );
    }

    public int addPrintMessage(String message, int nMaxMessageLen)
    {
        // Same wrapping as addMessage, but into the print-only vector; the dialog's display does
        // not change.
        if( pMessages == null ) {

            pMessages = new Vector();

        }

        // No wrapping when no maximum length is given
        if( nMaxMessageLen <= 0 ) {

            pMessages.addElement(message);
            return pMessages.size() - 1;

        }

        int i;
        int j;

        while ( message.length() > nMaxMessageLen ) {

            i = message.lastIndexOf( ' ', nMaxMessageLen );

            if ( i > -1 ) {

                pMessages.addElement(message.substring(0, i ) );

                message = message.substring( i+1 );

                continue;

            }

            // Break a word longer than the maximum at the next space
            j = message.indexOf( ' ' );

            if ( j <= -1 ) {

                break;

            }

            pMessages.addElement(message.substring(0, j ) );

            message = message.substring( j+1 );

        } // End of while()

        pMessages.addElement( message );

        return pMessages.size() - 1;
    }

    public int addPrintMessage(String message)
    {
        return( addPrintMessage(message, MAX_MESSAGE_LENGTH ) );
    }

    public boolean updatePrintMessage(int i, String message)
    {
        // Print lines are read only when printing, so no repaint is needed.
        if( pMessages == null || i >= pMessages.size() )
        {
            return false;
        }
        pMessages.setElementAt(message, i);

        return true;
    }

        public void mouseClicked(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

    public void mousePressed(MouseEvent e)
    {
        // Registered only on the list; a double press hides the dialog with listDoubleClicked set,
        // and getValue then returns the selected index when no button command was recorded.
        if( e.getClickCount() == 2 )
        {
            listDoubleClicked = true;
            setVisible( false );
        }
    }

    public void initList( Vector list, int select, int size )
    {
        // Builds a new list on each call; this instance listens for its ENTER key and double
        // presses, and the list becomes the initial focus element.
        listSelection = new JList();
        addItemsToList( list, select );

        // Applies the selection again, which also covers the null-list case where addItemsToList
        // does nothing.
        listSelection.setSelectedIndex(select);

        listSelection.addKeyListener(this);
        listSelection.addMouseListener(this);
        setInitFocusElement(listSelection);
    }

    public void setLoginPrompt(JLabel label)
    {
        initialsLabel = label;
    }

    public void setPasswordPrompt(JLabel label)
    {
        passwordLabel = label;
    }

    public String getInitials()
    {
        // Returns an empty string unless the type is IRHOLDOVRD_DIALOG; OVERRIDE_DIALOG delivers
        // the login through the string that getValue returns.
        return( ( ( dialogType == IRHOLDOVRD_DIALOG ) && ( initials != null ) ) ? initials.getText() : "" );
    }

    public String getPassword()
    {
        char[] caPasswd = password.getPassword();
        // The characters are turned into a new String; any type other than IRHOLDOVRD_DIALOG gives
        // an empty string.
        return( ( ( dialogType == IRHOLDOVRD_DIALOG ) && (caPasswd != null) ) ? new String(caPasswd) : "" );
    }

    public void addObjElement(Object element)
    {
        if (objElements == null)
        {
            objElements = new Vector();
        }
        objElements.addElement(element);
    }

    public void changeObjElement(Object element, int i)
    {
        // Out-of-range indexes are ignored.
        if (objElements == null || i >= objElements.size())
        {
            return;
        }
        objElements.setElementAt(element, i);
    }

    public JCheckBox addOptCheckBox( String sKey, String sCommand, boolean checked )
    {
        String i18nText = m_String.getString( sKey );
        // The text is the translation of sKey; the checkbox joins the button row.
        JCheckBox checkbox = new SierraJCheckBox( i18nText );

        checkbox.setActionCommand( sCommand );
        checkbox.setSelected( checked );

        // showBox adds this instance as its action listener; actionPerformed records commands only
        // for JButtons, so toggling it does not close the dialog, but the event is still forwarded
        // to outside listeners.
        optButtons.addElement( checkbox );

        return( checkbox );
    }

    public JButton addOptButton(String s)
    {
        // No command is set, so the button's own action command is used, which for a JButton
        // defaults to its text; getValue's fallback matches on that.
        JButton button = addOptionButton(computil.getJButton(s, 0.0), null );
        return button;
    }

    public JButton addOptButton(com.taltalix.resources.MessageKey key)
    {
        return addOptButton(key.english());
    }

    public JButton addOptButton(JButton b)
    {
        JButton button = addOptionButton( b,  null );
        return button;
    }

    public void changeOptButton(String sCaption, int i)
    {
        changeOptButton(computil.getJButton(sCaption, 0.0), i);
    }

    public JButton changeOptButton(JButton b, int i)
    {
        // Out-of-range indexes return null and change nothing.
        if (i >= optButtons.size())
        {
            return null;
        }
        unregisterButtonKeyboardActions(b);
        // The new button takes over the old one's command, default status and position, so
        // getValue results and indexes keep their meaning.
        String sCmd = ((JButton)optButtons.elementAt(i)).getActionCommand();
        b.setActionCommand(sCmd);
        if (optButtons.elementAt(i) == defaultButton)
        {
                        setDefaultButton(b);
        }
        optButtons.setElementAt(b, i);

        return b;
    }

    public void setVisible(boolean b)
    {
        if (dialog != null)
        {
            // Hiding the modal dialog returns control from dialog.show in showBox.
            dialog.setVisible(b);
        }
    }

    public JDialog getDialog()
    {
        return(dialog);
    }

    public void disposeDialog()
    {
        setVisible(false);
    }

    public void cleanUp()
    {
        // A second call returns here at once, because the first one set dialog to null.
        if (dialog == null)
        {
            return;
        }

        dialog.removeWindowListener( m_WindowAdapter1 );
        dialog.removeWindowListener(m_WindowAdapter2);
        // The window goes first; the pane's listeners and keystrokes and the buttons' listeners
        // follow, each guarded by its own null check.
        dialog.removeAll();
        dialog.dispose();
        dialog = null;
        Parent = null;

        if (panel != null)
        {
            panel.removeKeyListener(this);
            panel.removePropertyChangeListener(this);

            iiipanel.unregisterMacroKeys(panel);       // Destroy keyboard bindings

            // Remove the keyboard actions registered on the option pane.
            KeyStroke[] keystrokes = panel.getRegisteredKeyStrokes();

            if( keystrokes != null ) {

                for( int i = 0; i < keystrokes.length; i++ ) {

                    panel.unregisterKeyboardAction( keystrokes[i] );

                } // End of for()

                keystrokes = null;

            } // End of if()

            panel = null;
        }

        if(optButtons != null)
        {
            for(int i=0; i<optButtons.size(); i++)
            {
                // Every element is a JButton or JCheckBox added by this class, so the cast holds;
                // only JButtons carry ENTER bindings.
                AbstractButton button = (AbstractButton)optButtons.elementAt(i);
                button.removeActionListener(this);

                if( button instanceof JButton ) {

                    unregisterButtonKeyboardActions( (JButton)button );

                }
            }
            optButtons.clear();
            // From here on, showDialog on this instance finds no buttons and returns null.
            optButtons = null;
        }
        if (objElements != null)
        {
            // Menu items and other buttons among the elements had this instance added as listener
            // in showBox.
            for(int i=0; i<objElements.size(); i++)
            {
                Object obj = objElements.elementAt(i);
                if(obj instanceof AbstractButton)
                {
                    ((AbstractButton)obj).removeActionListener(this);
                }
            }
            objElements.clear();
            objElements = null;
        }
    }

        public void assocOKButtonToTextField( JButton btn, JTextField tf ) {

          // keyPressed clicks btn when ENTER is pressed in tf, after the focus has moved on.
          m_btnAssocOK = btn;
          m_tfAssocOK = tf;
                  tf.addKeyListener( this );  // Use KeyPressed so button can be selected

        }

        public void assocCancelButtonToTextField( JButton btn, JTextField tf ) {

          // keyPressed clicks btn when Escape is pressed in tf; the key is not consumed there, so
          // the pane's Escape binding runs too.
          m_btnAssocCancel = btn;
          m_tfAssocCancel = tf;
                  tf.addKeyListener( this );  // Use KeyPressed so button can be selected

        }

    //--------------------------------------------------------------------------//
    //                    Methods specific to LIST_DIALOG                       //
    //--------------------------------------------------------------------------//

    public void addItemsToList(Vector list, int select)
    {
        // With no list component or a null list, nothing changes.
        if (listSelection != null && list != null)
        {
            listSelection.setListData(list);
            // An index past the end falls back to 0; selecting 5 in a three-item list selects item
            // 0.
            if (select < list.size())
            {
                                listSelection.setSelectedIndex(select);
            }
            else
            {
                listSelection.setSelectedIndex(0);
            }
        }
    }

    /**
     * select is compared with the list size; a larger index is ignored.
     */
    public void setSelectedIndex(int select)
    {
        // Only the list types are affected; an index at or beyond the item count is ignored.
        if((dialogType == LIST_DIALOG || dialogType == YESNOCLLIST_DIALOG)
                && listSelection != null)
        {
            if (select < listSelection.getModel().getSize())
            {
                listSelection.setSelectedIndex(select);
            }
        }
    }

    //--------------------------------------------------------------------------//
    //                  Methods specific to MENU_DIALOG                         //
    //--------------------------------------------------------------------------//

    public void addMenuItem(String s)
    {
        // The button is built by computil from the text and handled like any other menu item.
        addMenuItem(computil.getJButton(s, 0.0));
    }

    public void addMenuItem(JButton b)
    {
            // A zero mnemonic means none was set: the text is replaced by the translation of "&"
            // plus the old text, and the mnemonic comes from the same key. In that case b must be
            // a SierraButton because of the cast.
            if (b.getMnemonic() == 0) {
                    String caption = b.getText();
                    // Translatable text goes for i18n-ization
                    b.setText(m_String.getString("&" + caption));
                    // Set mnemonic if there's text!
                    if (caption.length() > 0) {
                            b.setMnemonic(m_String.getMnemonic("&" + caption));
                            ((SierraButton) b).setSWMnemonic(true);
                    }
            }
            // Menu items go into objElements, not the button row, and getValue returns the clicked
            // item's index there.
            addObjElement(b);
    }


    //--------------------------------------------------------------------------//
    //                    JOptionPane - based methods and helpers               //
    //--------------------------------------------------------------------------//

    private void initOptButtons()
    {
        // Called once, from the constructors. Each type except PLAIN_DIALOG makes its first button
        // the default button, which decides the initial value and whether buttons keep their ENTER
        // action in showBox.
        optButtons = new Vector();

        switch (dialogType)
        {
            case WARNING_DIALOG:
                defaultButton = addOptionButton( "&OK", DIALOG_OK );
                break;

            case YESORNO_DIALOG:
                defaultButton = addOptionButton( "&Yes", DIALOG_YES );
                addOptionButton( "&No", DIALOG_NO );
                break;

            case OVERRIDE_DIALOG:
                // OVERRIDE_DIALOG also builds its login and password fields here;
                // showOverrideDialog lays them out.
                defaultButton = addOptionButton( "&OVERRIDE", DIALOG_FINALIZER );
                addOptionButton( "&Do Not Override", DIALOG_CANCEL );
                initialsLabel = computil.getJLabel( "Login:", 0.0 );
                passwordLabel = computil.getJLabel( "Password:", 0.0 );
                initials = new iiitextfield( maxIIIInitialsFieldLen );
                password = new iiipasswordfield( maxIIIPasswordFieldLen,
                                                  maxIIIPasswordLen);
                break;

            case LIST_DIALOG:
                defaultButton = addOptionButton( "&OK", DIALOG_OK );
                addOptionButton( "&Cancel", DIALOG_CANCEL );
                break;

            case MENU_DIALOG:
                defaultButton = addOptionButton( "&Cancel", DIALOG_CANCEL );
                break;

            case YESNOCL_DIALOG:
                defaultButton = addOptionButton( "&Yes", DIALOG_YES );
                addOptionButton( "&No", DIALOG_NO );
                addOptionButton( "&Cancel", DIALOG_CANCEL );
                break;

            case YESNOCLLIST_DIALOG:
                defaultButton = addOptionButton( "&Yes", DIALOG_YES );
                addOptionButton( "&No", DIALOG_NO );
                addOptionButton( "&Cancel", DIALOG_CANCEL );
                break;

            case YESORNOORALL_DIALOG:
                defaultButton = addOptionButton( "&Yes", DIALOG_YES );
                addOptionButton( "Yes to &All", DIALOG_ALL );
                addOptionButton( "&No", DIALOG_NO );
                break;

            case OKORCANCEL_DIALOG:
                defaultButton = addOptionButton( "&OK", DIALOG_OK );
                addOptionButton( "&Cancel", DIALOG_CANCEL );
                break;

            case IRHOLDOVRD_DIALOG:
                // Cancel is the only option button; other choices come from clicks on objElements,
                // which getValue turns into an index.
                defaultButton = addOptionButton( "&Cancel", DIALOG_CANCEL );
                initialsLabel = computil.getJLabel( "Login:", 0.0 );
                passwordLabel = computil.getJLabel( "Password:", 0.0 );
                initials = new iiitextfield( maxIIIInitialsFieldLen );
                password = new iiipasswordfield( maxIIIPasswordFieldLen,
                                                  maxIIIPasswordLen);
                break;

            case PLAIN_DIALOG:
                // The caller adds the buttons explicitly
                break;

        }
    }


    private void registerButtonKeyboardActions( JButton button ) {

        // ENTER while the button has focus goes to the shared ButtonClickAction, which clicks it.
        KeyStroke pressed = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
        button.registerKeyboardAction( pressedAction, pressed, JComponent.WHEN_FOCUSED );

        if( m_hmKeyStrokeMap == null ) {

           m_hmKeyStrokeMap = new HashMap();

        }

        // Always register the one key for now
        KeyStroke[] keystrokes = { pressed };
        // The keystrokes are recorded so that unregister can remove exactly these; registering
        // again replaces the entry.
        m_hmKeyStrokeMap.put( button, keystrokes );

    }

    private void unregisterButtonKeyboardActions( JButton button ) {

        // Buttons that never had keys registered have no map entry, and nothing is done for them.
        if( m_hmKeyStrokeMap == null ) {

           // Don't create the map just to be able to remove one entry.

           return;

        }

        KeyStroke[] keystrokes =
             (KeyStroke[])m_hmKeyStrokeMap.get( button );

        if( keystrokes != null ) {

           for( int i=0; i < keystrokes.length; i++ ) {

              button.unregisterKeyboardAction( keystrokes[i] );

           }

        }

        // If the item exists in the HashMap, remove the entry
        if( m_hmKeyStrokeMap != null ) {

           m_hmKeyStrokeMap.remove( button );

        }

    }


    private JButton addOptionButton( String sCaption, String sCommand ) {

        return( addOptionButton( computil.getJButton( sCaption, 0.0 ), sCommand ) );

    }

    private JButton addOptionButton( JButton button, String sCommand )
    {
        // A null command leaves the button's own command as it is; keys are registered later by
        // showBox, not here.
        if( sCommand != null ) {

                    button.setActionCommand( sCommand );

        }

                optButtons.addElement( button );

                return button;
    }

    private JButton changeOptionButton(String sCaption, int i)
    {
        // Replaces the button at index i with a new one built from the caption, keeping its
        // command and default status; out-of-range indexes return null.
        if (i >= optButtons.size())
        {
            return null;
        }
        unregisterButtonKeyboardActions((JButton)optButtons.elementAt(i));
        String sCmd = ((JButton)optButtons.elementAt(i)).getActionCommand();
        JButton b = computil.getJButton(sCaption, 0.0);
        b.setActionCommand(sCmd);
        if (optButtons.elementAt(i) == defaultButton)
        {
                        setDefaultButton(b);
        }
        optButtons.setElementAt(b, i);

        return b;
    }

    private Object showDefaultDialog(Component parent)
    {
        // Puts message lines first and objElements after them, each as its own element, which
        // JOptionPane stacks vertically.
        int msgcnt = (messages != null ? messages.size() : 0);
        int objcnt = (objElements != null ? objElements.size() : 0);
        Object[] elements = new Object[msgcnt + objcnt];

        for(int i=0; i<msgcnt; i++)
        {
            elements[i] = (String)messages.elementAt(i);
        }
        for(int j=0; j<objcnt; j++)
        {
            elements[j+msgcnt] = objElements.elementAt(j);
        }

        return showBox(parent, elements);
    }

    private Object showOverrideDialog(Component parent)
    {
        int msgcnt = (messages != null ? messages.size() : 0);
        int objcnt = (objElements != null ? objElements.size() : 0);
        // One extra slot for the login panel. With 2 lines and 3 objects, IRHOLDOVRD_DIALOG gives
        // [m0, m1, panel, o0, o1, o2], while OVERRIDE_DIALOG puts the panel last.
        Object[] elements = new Object[msgcnt + objcnt + 1];

        for(int i=0; i<msgcnt; i++)
        {
            elements[i] = (String)messages.elementAt(i);
        }

        // Labels in column 0, fields in column 1, and the optional checkbox in column 2 of the
        // password row.
        JPanel initPassPanel = new JPanel( new GridBagLayout() );

        initPassPanel.add( initialsLabel,
                            new iiigbc( 0, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets( 10, 10, 3, 5 ), 0, 0 ) );
        initPassPanel.add( passwordLabel,
                            new iiigbc( 0, 1, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets( 0, 10, 10, 5 ), 0, 0 ) );
        initPassPanel.add( initials,
                            new iiigbc( 1, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets( 10, 0, 3, 10 ), 0, 0 ) );
        initPassPanel.add( password,
                            new iiigbc( 1, 1, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.NONE,
                                        new Insets( 0, 0, 10, 10 ), 0, 0 ) );
        if( m_bSave )
        {
           initPassPanel.add( m_Checkbox,
                           new iiigbc( 2, 1, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets( 10, 10, 3, 5 ), 0, 0 ) );
        }

        int nStart;
        if( dialogType == IRHOLDOVRD_DIALOG ) {

           elements[msgcnt] = initPassPanel; // username/password field panel
                        nStart = msgcnt + 1;

        }
        else {

           elements[msgcnt + objcnt] = initPassPanel; // username/password field panel
                        nStart = msgcnt;

        }

        for(int j=0; j<objcnt; j++)
        {
            elements[nStart+j] = objElements.elementAt(j);
        }

        // Listeners are added on each showing; gaining focus selects the text so that typing
        // replaces it, and keyPressed moves ENTER on to the next field.
        initialsLabel.setLabelFor( initials );
        initials.addFocusListener( new FocusAdapter() {
                                           public void focusGained( FocusEvent e ) {
                                             iiitextfield jtf = (iiitextfield)e.getSource();
                                             jtf.selectAll();
                                           }
                                        } );
        initials.addKeyListener(this);

        passwordLabel.setLabelFor( password );
        password.addFocusListener( new FocusAdapter() {
                                           public void focusGained( FocusEvent e ) {
                                             iiipasswordfield jtf = (iiipasswordfield)e.getSource();
                                             jtf.selectAll();
                                           }
                                        } );
        password.addKeyListener(this);

        if (m_bSave)
        {
           m_Checkbox.addKeyListener(this);
        }

        // The login field always gets the first focus here, replacing any earlier
        // setInitFocusElement.
        setInitFocusElement(initials);
        Object obj = showBox(parent, elements);

        if (m_bSave)
        {
           // Only the checkbox's key listener is removed after the dialog closes; the field
           // listeners stay.
           m_Checkbox.removeKeyListener(this);
        }
        return obj;
    }

    private Object showListDialog(Component parent)
    {
        int msgcnt = (messages != null ? messages.size() : 0);
        int objcnt = (objElements != null ? objElements.size() : 0);
        // Order is lines, objects, the title as a text line, then the scrolling list; one line and
        // no objects gives [m0, title, list].
        Object[] elements = new Object[msgcnt + objcnt + 2];
        for(int i=0; i<msgcnt; i++)
        {
            elements[i] = (String)messages.elementAt(i);
        }
        for(int j=0; j<objcnt; j++)
        {
            elements[j+msgcnt] = objElements.elementAt(j);
        }
        elements[msgcnt+objcnt] = title;
        JScrollPane sp = new JScrollPane(listSelection);

        sp.setBorder(BorderFactory.createLoweredBevelBorder());
        elements[msgcnt+objcnt+1] = sp;
        return showBox(parent, elements);
    }

    public Object showDialog(Component parent)
    {
        // Blocks until the dialog is hidden. The result is an Integer, except for an accepted
        // OVERRIDE_DIALOG, which yields a String; null comes back when there are no option
        // buttons.
        switch(dialogType)
        {
            case OVERRIDE_DIALOG:
            case IRHOLDOVRD_DIALOG:
                return showOverrideDialog(parent);

            case LIST_DIALOG:
                return showListDialog(parent);

            case YESNOCLLIST_DIALOG:
                return showListDialog(parent);

            default:
                return showDefaultDialog(parent);
        }
    }

    public void setValue( Object obj )
    {
        // A JButton is clicked only if it belongs to this dialog, so the normal action path
        // records its command.
        if(obj instanceof JButton)
        {
            if (optButtons != null)
            {
                JButton b = (JButton)obj;
                // Only click buttons that belong to this dialog
                if(optButtons.contains(b))
                {
                    b.doClick();
                }
            }
        }
        else if(obj instanceof String)
        {
            // The string is translated and compared with each JButton's text, and the first match
            // is clicked; with no match nothing happens.
            String s = m_String.getString( (String)obj );
            int optcnt = (optButtons != null ? optButtons.size() : 0);
            for(int i=0; i<optcnt; i++)
            {
                if( !( optButtons.elementAt(i) instanceof JButton ) ) continue;
                JButton b = (JButton)optButtons.elementAt(i);
                if( s.equals( b.getText() ) )
                {
                    b.doClick();
                    break;
                }
            }
        }
    }

    public void setValue( int i )
    {
        // Sets the pane's value to the button instead of clicking it, so no command is recorded;
        // panel must exist, which means the dialog must be showing.
        if (optButtons != null && i < optButtons.size())
        {
            panel.setValue( optButtons.elementAt( i ) );
        }
    }

    protected Object showBox(Component parent, Object[] elements)
    {
        Object obj = null;
        // With no option buttons no dialog is built; the method logs and returns null.
        int optcnt = (optButtons != null ? optButtons.size() : 0);
        if (optcnt > 0)
        {
            AbstractButton[] boptions = new AbstractButton[optcnt];
            for(int i=0; i<optcnt; i++)
            {
                if( optButtons.elementAt(i) instanceof AbstractButton )
                {
                    boptions[i] = (AbstractButton)optButtons.elementAt(i);
                    boptions[i].addActionListener(this);
                }
            }
            int type;
            JButton dfltButton = null;

            // Tells whether any message element can take focus; it is used only on the web skin to
            // decide whether the first button gets the initial focus.
            boolean hasUIElement = false;
            for (int i = 0; i < elements.length; i++)
            {
                if (elements[i] instanceof JComponent)
                {
                    JComponent c = (JComponent) elements[i];
                    if (c.isFocusable()) {
                        hasUIElement = true;
                    }
                }
                // Buttons among the message elements, such as menu items, report to
                // actionPerformed as well.
                if(elements[i] instanceof AbstractButton)
                {
                    ((AbstractButton)elements[i]).addActionListener(this);
                }
            }

            // WARNING gets the warning type, PLAIN the plain type, and every other type the
            // question type, unless setMessageType chose one.
            if( m_nMessageType == -1 )
      {
                switch( dialogType )
                {
                    case WARNING_DIALOG:
                         type = JOptionPane.WARNING_MESSAGE;
                         break;

                    case PLAIN_DIALOG:                                       // This case has no icon
                         type = JOptionPane.PLAIN_MESSAGE;
                         break;

                    default:
                         type = JOptionPane.QUESTION_MESSAGE;
                }
      }
      else {

         type = m_nMessageType;

      }

            // Button clicked by the automatic test selection: the first menu button
            // for MENU_DIALOG, otherwise the last option button.
            switch( dialogType )
            {
              case MENU_DIALOG:
                for(int j=0; j<elements.length; j++)
                {
                    if( elements[j] instanceof JButton )
                    {
                        dfltButton = (JButton)elements[j];
                        break;
                    }
                }
                break;

              // There is no break, so the last JButton wins; Yes and No give No.
              default:
                for(int j=0; j<boptions.length; j++)
                {
                    if( boptions[j] instanceof JButton )
                    {
                        dfltButton = (JButton)boptions[j];
                    }
                }
                break;
            }

            // Verify that JButton keyboard events work for 'pressed' events
            for(int j=0; j<boptions.length; j++)
            {
                if( boptions[j] instanceof JButton )
                {
                    registerButtonKeyboardActions( (JButton)boptions[j] );
                }
            }

            // Order of preference is initFocusElement, then defaultButton, then, on the web skin
            // only, the first option when no message element can take focus; otherwise null.
            Object initialValue = null;
            if( initFocusElement != null )
            {
                initialValue = initFocusElement;
            }
                        else if( defaultButton != null ) {

                                initialValue = defaultButton;

                        }
            else if (AppContext.isWebSkin()) {
                if (optcnt > 0) {
                    if (!hasUIElement) {
                        initialValue = optButtons.elementAt(0);
                    }
                }
            }


                        // With a null icon, JOptionPane shows the look and feel's icon for the
                        // message type.
                        Icon icon = null;

            // Passing the buttons as the options array makes the pane show these components
            // instead of making its own buttons.
            panel = new JOptionPane( elements, type,
                                             JOptionPane.DEFAULT_OPTION,
                                             icon != null ? icon : null,
                                             boptions,
                                             initialValue);

                // Set the orientation according to the currently defined default
                panel.setComponentOrientation( computil.getDefaultComponentOrientation() );

        panel.addKeyListener(this);

          // On the web skin, the selection waits for invokeLater and checks panel, since cleanUp
          // may have run by then.
          if (AppContext.isWebSkin()) {
            SwingUtilities
                .invokeLater(new Runnable() {

                    public void run() {
                        if (panel != null) {
                            panel.selectInitialValue();
                        }
                    }
                });
          } else {
            panel.selectInitialValue();
          }


            // Registered on the pane, so this has to follow its creation.
            setupKeyboardAction();

            // Without a default button, remove the ENTER actions from the buttons
            // and keep them from taking the focus on request.
        if( defaultButton == null ) {

               // Buttons then neither click on ENTER nor take focus when it is requested, so ENTER
               // falls through to the pane's window-wide binding.
               if( !optButtons.isEmpty() ) {

                    Iterator iterator = optButtons.iterator();

                    while (iterator.hasNext()) {

                        Object next = iterator.next();

                        if( next instanceof JButton ) {

                            JButton btn = (JButton) next;
                            unregisterButtonKeyboardActions( btn );
                            btn.setRequestFocusEnabled( false );

                        }
                    }
               }

                }

                // Null or any non-Container parent gives an ownerless modal dialog; otherwise the
                // owner is the nearest enclosing Frame or Dialog.
                if (!( parent instanceof Container )) {
                        dialog = new JDialog((Frame) null, title, true );
                }
                else {
                   Component parentWindow = getWindowForComponent((Container) parent);
                   if (parentWindow instanceof Frame) {
                           dialog = new JDialog((Frame) parentWindow, title, true );
                   }
                   else {
                           // getWindowForComponent returns only a Frame or a Dialog, so anything
                           // that is not a Frame here is a Dialog.
                           dialog = new JDialog((Dialog) parentWindow, title, true );
                   }
                }

        dialog.setComponentOrientation( computil.getDefaultComponentOrientation() );

        Container contentPane = dialog.getContentPane();

        contentPane.setLayout( new BorderLayout() );
        contentPane.add( panel, BorderLayout.CENTER );

                // Packed before placing, so the position relative to the parent uses the real
                // size; it is packed again further down.
                dialog.pack();

                if (defaultButton != null && AppContext.isWebSkin()) {
                        // On the web skin the root pane also gets the default button.
                        dialog.getRootPane().setDefaultButton(defaultButton);
                }

            ((JComponent) contentPane).putClientProperty("ajaxswing.qaId", qaId);

        if (AppContext.isWebSkin()) {
          // On the web skin the dialog is centred on the screen rather than on the parent.
          dialog.setLocationRelativeTo(null);
        } else {
          dialog.setLocationRelativeTo( parent );
        }

        m_WindowAdapter1 = new WindowAdapter()
        {         // Selects the initial value the first time the dialog is activated
                                boolean gotFocus = false;

                public void windowClosing( WindowEvent we )
                {
                    // Setting the value to null fires a value change, so propertyChange hides the
                    // dialog and getValue sees no command and a null value, which gives
                    // CANCEL_INT.
                    panel.setValue( null );

                    // For YESNOCL_DIALOG the recorded Cancel makes getValue return YNCANCEL_INT
                    // instead; it is set before the deferred hide runs.
                    if( dialogType == YESNOCL_DIALOG )
                    {
                        // Closing the window counts as Cancel
                        m_sButtonPressed = milmsgbox.DIALOG_CANCEL;
                    }
                }

                                public void windowActivated( WindowEvent we )
                                {
                                   // gotFocus limits the initial selection to the first
                                   // activation, so later reactivations keep the user's focus.
                                   if( !gotFocus )
                                   {
                                      panel.selectInitialValue();
                                      gotFocus = true;
                                   }
                                }
                    };

            dialog.addWindowListener( m_WindowAdapter1 );
        // Added after dialog exists, since propertyChange returns early while dialog is null.
        panel.addPropertyChangeListener(this);

        // Macro keys are bound unless offline use is set; cleanUp unbinds them.
        if (!isOffline())
        {
            // activate the macro keys by default
            macromodel model = macromodel.getDefault();
            iiipanel.registerMacroKeys(panel, model.getMacroListener());
        }

        // On the web, focus the initial value when the dialog opens
        if (AppContext.isWebSkin()) {
            if (initFocusElement == null) {
                // On the web skin, the initial value also becomes the component focused when the
                // window opens.
                initFocusElement= (Component)initialValue;
            }
        }

        if( initFocusElement != null ) {

                // Set up the WindowAdapter that overrides the windowOpened method to
                // process any requested component focus information

                m_WindowAdapter2 = new WindowAdapter () {

                            boolean gotFocus = false;

                            public void windowOpened ( WindowEvent e ) {

                                if(!gotFocus) {

                                          // Focus is requested once, on the first windowOpened.
                                          initFocusElement.requestFocus();
                                          gotFocus = true;

                                                }

                            }

                    };

          dialog.addWindowListener( m_WindowAdapter2 );

        }

            // Packed again so the layout reflects all settings made since the first pack.
            dialog.pack();


      dialog.setResizable( m_bResizable );

          if( m_DialogLocation != null ) {

         // An explicit location replaces the centring done above.
         dialog.setLocation( m_DialogLocation );

          }

      // Automatically select a button while a test script is running
          if( testscript.isRunning() ) {

         // The timer is started before the modal show below, and it fires while the dialog is
         // open.
         doAutomaticSelection( dfltButton, testscript.getDelayInMillis() );

          }

          if( !m_bEnableSelfClosing ) {

         // Ignore the window close button
             dialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );

      }


            if( AppContext.isWebSkin() && preventNewlineOnEnter() && password != null ) {

                // On the web skin, when requested, ENTER in the password field does not insert a
                // newline.
                AppContext.preventNewLineOnEnter( password );

            }
            // Returns once any handler calls setVisible(false) or the window is closed.
            dialog.show();                      // Blocks until the modal dialog is hidden

            // panel is null only if cleanUp ran while the dialog was showing; the result is then
            // the list index after a double press, or -1.
            if (panel == null)                                                        // Dialog already cleaned up
            {
                if (listDoubleClicked && listSelection != null)
                {
                    obj = new Integer(listSelection.getSelectedIndex());
                }
                else
                {
                    obj = new Integer(-1);
                }
            }
            else
            {
                // Otherwise getValue maps the recorded command and the pane's value to the result.
                obj = getValue(panel.getValue());
            }

            // The command is cleared before cleanUp, so no stale command outlives this showing.
            m_sButtonPressed = "";

        cleanUp();
        }
        else
        {
            iiilog.sysprint( "milmsgbox::showBox Dialog has no buttons" );
        }
        return obj;
    }

    protected Object getValue(Object selectedValue)
    {
                // Escape and Cancel key actions come first: YESNOCL_DIALOG gives YNCANCEL (-2) and
                // every other type gives CANCEL (-1).
                if( escapeToQuit ) {

                    if( dialogType == YESNOCL_DIALOG ) {

                        return new Integer( YNCANCEL );

                    }
                    return new Integer( CANCEL );

                }

                // No command and no pane value means the dialog was hidden or closed without a
                // choice; only a list double press turns that into a selection.
                if( m_sButtonPressed.equals( "" ) &&
                         ( selectedValue == null || selectedValue == JOptionPane.UNINITIALIZED_VALUE ) ) {

                        if ( ( dialogType == LIST_DIALOG || dialogType == YESNOCLLIST_DIALOG ) && listDoubleClicked )
                        {
                            return new Integer( listSelection.getSelectedIndex() );
                        }

                    return CANCEL_INT;

                }

                switch (dialogType)
                {
                    case YESORNO_DIALOG:
                    case YESNOCL_DIALOG:
                    case YESORNOORALL_DIALOG:
                        // Yes gives 0, No -1, Cancel -2 and All -3; any other command falls
                        // through to the button-index search below.
                        if( m_sButtonPressed.equals( DIALOG_YES ) ) {
                            return YES_INT;
                        }
                        if( m_sButtonPressed.equals( DIALOG_NO ) ) {
                            return NO_INT;
                        }
                        if( m_sButtonPressed.equals( DIALOG_CANCEL ) ) {
                            return YNCANCEL_INT;
                        }
                        if( m_sButtonPressed.equals( DIALOG_ALL ) ) {
                            return ALL_INT;
                        }
                        break;

                    case OVERRIDE_DIALOG:
                        // Only the OVERRIDE button gives a result other than CANCEL_INT, and that
                        // result is a String, so callers of this type cannot cast it to Integer.
                        if( m_sButtonPressed.equals( DIALOG_FINALIZER ) )
                {
                    char[] caPasswd = password.getPassword();
                    String sPasswd = ( caPasswd == null ? "" : new String( caPasswd ) );

                    // Initials and password are separated by the ASCII 0x01 character
                    return( new String( initials.getText() + (char)0x0001 + sPasswd ) );
                }
                        if( m_sButtonPressed.equals( DIALOG_CANCEL ) )
                {
                    return CANCEL_INT;
                }
                        return CANCEL_INT;

                    case LIST_DIALOG:
                        // OK gives the selected index, which is -1 when nothing is selected;
                        // everything else gives CANCEL_INT.
                        if ( m_sButtonPressed.equals( DIALOG_OK ) )
                        {
                            return new Integer(listSelection.getSelectedIndex());
                        }
                        if (m_sButtonPressed.equals( DIALOG_CANCEL ) )
                        {
                            return CANCEL_INT;
                        }
                        return CANCEL_INT;

                    case MENU_DIALOG:
                    case IRHOLDOVRD_DIALOG:

                        // objValue is the source of the last action. The third menu item gives 2,
                        // while the Cancel option, which is not in objElements, gives -1, equal to
                        // CANCEL.
                        if( objValue != null &&
                            objElements != null )
                        {
                            int vint = -1;
                            int size = objElements.size();

                        for( int i = 0; i < size; i++ )
                                {
                            if( objValue == objElements.elementAt( i ) )
                            {
                                vint = i;
                                break;
                            }
                        }
                        return new Integer( vint );
                        }
                        return CANCEL_INT;

                    case PLAIN_DIALOG:
                        // PLAIN_DIALOG has no fixed mapping and uses the button-index search.
                        break;

                    case YESNOCLLIST_DIALOG:
                        // Yes gives the selected list index, No -1 and Cancel -2; anything else
                        // gives CANCEL_INT.
                        if( m_sButtonPressed.equals( DIALOG_YES ) )
                        {
                            return new Integer(listSelection.getSelectedIndex());
                        }
                        if (m_sButtonPressed.equals( DIALOG_NO ) ) {

                    return NO_INT;

                }
                if (m_sButtonPressed.equals( DIALOG_CANCEL ) )
                        {
                            return YNCANCEL_INT;
                        }
                        return CANCEL_INT;

                    case OKORCANCEL_DIALOG:
                        // Only the OK command gives OK_INT.
                        return ( m_sButtonPressed.equals( DIALOG_OK ) ? OK_INT : CANCEL_INT );

                    default:
                        // Types not listed, such as WARNING_DIALOG, give CANCEL_INT whichever
                        // button was used.
                        return CANCEL_INT;
            } // End of switch

                        // Otherwise return the index of the button with the pressed command
                        for(int i=0; i<optButtons.size(); i++) {
                                // Reached from PLAIN_DIALOG and from an unmatched command in the
                                // Yes/No types; it returns the position of the first JButton whose
                                // command equals the recorded one, so the second of two PLAIN
                                // buttons gives 1.
                                if( optButtons.elementAt(i) instanceof JButton ) {
                                        JButton b = (JButton)optButtons.elementAt(i);
                                        if( m_sButtonPressed.equals( b.getActionCommand() ) )
                                {
                                        return new Integer(i);
                                }
                                }
                        }

            // No matching button gives CANCEL_INT.
            return CANCEL_INT;
    }

    /**
     * Binds an unmodified letter key for each Yes, No, Cancel and All button, and the key works
     * wherever focus is in the window. The button's mnemonic is used if it has one; otherwise the
     * key is Y, N, C or A. Option buttons that are not JButtons are skipped.
     */
    private void setupYNCAKeyboardActions()
    {
        int size;

        if( optButtons == null ||
            (size = optButtons.size()) == 0 ) {

            return;

        }

            String sActionCommand = null;
            JButton button = null;
            int nKeyCode;
            boolean bRegisterActionForThisButton = false;               // Only Yes, No, Cancel and All get a key

            for(int i=0; i<size; i++)
            {
               if( !( optButtons.elementAt( i ) instanceof JButton ) ) continue;
               button = (JButton) optButtons.elementAt( i );
               sActionCommand = button.getActionCommand();
               nKeyCode = button.getMnemonic();
               bRegisterActionForThisButton = false;

                    // A mnemonic takes priority: a Cancel button with mnemonic C and one without
                    // both end up on VK_C.
                    if (sActionCommand.equals( DIALOG_CANCEL ) ) {
                if( nKeyCode == 0 ) {

                           nKeyCode = KeyEvent.VK_C;

                    }
                bRegisterActionForThisButton = true;

            }
            else if (sActionCommand.equals( DIALOG_YES ) ) {
                if( nKeyCode == 0 ) {

                           nKeyCode = KeyEvent.VK_Y;

                    }
                bRegisterActionForThisButton = true;

            }
            else if (sActionCommand.equals( DIALOG_NO ) ) {
                if( nKeyCode == 0 ) {

                           nKeyCode = KeyEvent.VK_N;

                    }
                bRegisterActionForThisButton = true;

            }
            else if (sActionCommand.equals( DIALOG_ALL ) ) {
                if( nKeyCode == 0 ) {

                           nKeyCode = KeyEvent.VK_A;

                    }
                bRegisterActionForThisButton = true;

            }

            if( bRegisterActionForThisButton ) {

                    // Window-wide binding on the pane. Yes and No later set the pane's value,
                    // Cancel hides it as an escape, and All hides it with DIALOG_ALL recorded,
                    // which getValue turns into ALL_INT.
                    panel.registerKeyboardAction (new DialogAction( sActionCommand ),
                                                 KeyStroke.getKeyStroke( nKeyCode, 0, false ),
                                                 JComponent.WHEN_IN_FOCUSED_WINDOW );

            }

            } // End of for ()

    }

    private void setupKeyboardAction()
    {
        // Escape is bound for every type; it sets the escape flags and hides the dialog, which
        // getValue turns into a cancel result.
        panel.registerKeyboardAction(new DialogAction(DIALOG_ESC_PRESSED),
                                     KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
                                     JComponent.WHEN_IN_FOCUSED_WINDOW );

        switch(dialogType)
        {

            case MENU_DIALOG:
            case WARNING_DIALOG:
            case LIST_DIALOG:
            case YESNOCLLIST_DIALOG:
            case OKORCANCEL_DIALOG:
            case OVERRIDE_DIALOG:
            case IRHOLDOVRD_DIALOG:
                // ENTER processed the same in all these dialog cases
                panel.registerKeyboardAction (new DialogAction(DIALOG_NEXTFOCUS),
                                              KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                                              JComponent.WHEN_IN_FOCUSED_WINDOW );
                break;

            case YESORNO_DIALOG:
                // Register the y/n keys on the option pane
                setupYNCAKeyboardActions();
                break;

            case YESNOCL_DIALOG:
            case YESORNOORALL_DIALOG:
                // Register the y/n/c/a keys on the option pane
                setupYNCAKeyboardActions();
                break;

                    case PLAIN_DIALOG:
            // PLAIN_DIALOG keeps only the Escape binding.
            break;

            default:
                break;
        }
    }

    protected void setParentEnabled(Component parent, boolean bEnabled)
    {
        // The first parent given is kept; later calls change the same component until cleanUp
        // clears Parent.
        if( Parent == null )
        {
            Parent = parent;
        }
        if( Parent != null )
        {
            Parent.setEnabled(bEnabled);
        }
    }

    public void addActionListener( ActionListener listener ) {

        // Listeners hear every event that reaches actionPerformed, but not the key actions handled
        // by DialogAction.
        if( actionListeners == null ) {
            actionListeners = new ArrayList<ActionListener>();
        }

        actionListeners.add( listener );

    }

    public void removeActionListener( ActionListener listener ) {

        if( actionListeners != null ) {
            actionListeners.remove( listener );
        }

    }

    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();

        // For menu and hold-override dialogs, the source of any action is remembered so getValue
        // can find its index in objElements.
        if(dialogType == MENU_DIALOG || dialogType == IRHOLDOVRD_DIALOG )
        {
            // For objects like form tiles, use this objValue
            objValue = obj;
        }

        if (obj instanceof JButton)
        {
            // Records the command of any JButton, option or element, which getValue reads after
            // the dialog is hidden.
            m_sButtonPressed = e.getActionCommand();

                if( e.getActionCommand() != milmsgbox.PRINT ) {

                // The print button skips this, so the dialog stays open while printing.
                panel.setValue(obj);             // Closes the dialog through propertyChange

                }

        }

        if( e.getActionCommand().equals( milmsgbox.Y_PRESSED ) ) {

            // These commands become the pane's value as the Yes or No command string, which closes
            // the dialog through propertyChange.
            panel.setValue(DIALOG_YES);

        }
        else if( e.getActionCommand().equals( milmsgbox.N_PRESSED ) ) {

            panel.setValue(DIALOG_NO);

        }

        else

        if( e.getActionCommand() == milmsgbox.PRINT ) {

            // Sends the print lines, or the display lines, to the receipt printer.
            printMessages();

        }

            // Outside listeners run after the dialog's own handling.
            if (actionListeners != null) {
                for (ActionListener listener : actionListeners) {
                    listener.actionPerformed(e);
                }
            }
    }


    public void keyTyped( KeyEvent e ) {
    }


    public void keyReleased( KeyEvent e ) {
    }


    public void keyPressed( KeyEvent e ) {
        // Sources are the list, the login fields, the checkbox, the associated text fields and the
        // pane.
        Component c = (Component)e.getSource();

        if( e.getKeyCode() == KeyEvent.VK_ENTER ) {

            // In list dialogs ENTER accepts the selected item; otherwise it
            // moves the focus to the next component.
            if( ( dialogType == LIST_DIALOG ) ||
            ( dialogType == YESNOCLLIST_DIALOG ) ) {

                // Records OK, or Yes for YESNOCLLIST_DIALOG, so getValue returns the selected
                // index.
                m_sButtonPressed = ( dialogType == YESNOCLLIST_DIALOG ) ? milmsgbox.DIALOG_YES : milmsgbox.DIALOG_OK;

                    // The dialog closes with DIALOG_OK recorded (DIALOG_YES for YESNOCLLIST_DIALOG);
                    // getValue then returns the selected index.
                    panel.setValue(listSelection);
                }
            else {
                FocusManager focusManager = FocusManager.getCurrentManager();
                if (focusManager != null) {
                    // Outside list dialogs, ENTER in a listened component moves focus on instead
                    // of closing the dialog.
                    focusManager.focusNextComponent(c);
                }
                }

            // Support key accelerator processing for fast entry
            if( e.getSource() == m_tfAssocOK ) {

                // Clicked after the focus move, so the OK button's action runs with the focus
                // already moved on.
                m_btnAssocOK.doClick();

            }
            // Consumed so the pane's ENTER bindings do not act on the same key a second time.
            e.consume();
            return;

        }

        if( ( e.getKeyCode() == KeyEvent.VK_ESCAPE ) &&
            ( e.getSource() == m_tfAssocCancel ) ) {

                // Escape is not consumed, so the pane's Escape binding also runs after this click.
                m_btnAssocCancel.doClick();

        }

    }

    public void propertyChange( PropertyChangeEvent e )
    {
        // Value changes made after cleanUp are ignored.
        if( dialog == null ) {

           return;

        }
        String prop = e.getPropertyName();

        // Only value changes from this pane, while it is visible and self-closing is on, hide the
        // dialog.
        if(dialog.isVisible() &&
           e.getSource() == panel &&
           m_bEnableSelfClosing &&
           ( prop.equals(JOptionPane.VALUE_PROPERTY) ||
             prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))

        {
            try {

                // Short pause before hiding the dialog
                Thread.sleep( 100L );

            }
            catch( Exception f ) {

            }

                // The hide runs later on the event dispatch thread and checks dialog again, since
                // cleanUp may run first; hiding lets dialog.show in showBox return.
                Runnable r =
                        new Runnable() {
                            public void run() {
                                if (dialog != null) {
                                    dialog.setVisible( false );
                                }
                            }
                        };
            SwingUtilities.invokeLater( r );

        }

    }

    /**
     * Key action carrying a fixed command. Its handler records the command and then either leaves
     * the dialog open, hides it, moves focus, or sets the pane's value later.
     */
    public class DialogAction extends AbstractAction {

        private String m_sCommand = null;

        public DialogAction( String sCommand ) {

            m_sCommand = sCommand;

        }

        public void actionPerformed( ActionEvent e ) {

            m_sButtonPressed = m_sCommand;

            if((dialogType == MENU_DIALOG)||(dialogType == IRHOLDOVRD_DIALOG) ) {

                // For objects like form tiles, use this objValue
                objValue = e.getSource();

            }

            // The finalizer command is recorded but leaves the dialog open.
            if( m_sButtonPressed == DIALOG_FINALIZER ) {

                return;

            }
            else if( m_sButtonPressed == DIALOG_CANCEL ) {

                // Cancel sets escapeToQuit, so getValue returns a cancel result whatever else was
                // recorded.
                escapeToQuit = true;
                setVisible( false );

            }
            else if( m_sButtonPressed == DIALOG_ESC_PRESSED ) {

              // Unlike Cancel, this also sets the flag that escapePressed reports.
              m_bEscapePressed = true;

                escapeToQuit = true;
                setVisible( false );

            }
            else {

                if( m_sCommand == DIALOG_NEXTFOCUS ) {

                    if( panel != null ) {

                    // Focuses the component the pane names as its next focusable one, if any, and
                    // never closes the dialog.
                    Component c = panel.getNextFocusableComponent();

                        if( c != null ) {

                        c.requestFocus();

                        }
                        }

            return;

                }

                if( ( m_sCommand == DIALOG_YES ) ||
                    ( m_sCommand == DIALOG_NO ) ) {

                    // Set the value later on the EDT after a short pause
                    try {

                       // Pauses 100 ms before queueing the value change that closes the dialog
                       // through propertyChange.
                       iiithread.sleep( 100L );

                    }
                    catch( Exception ie ) {
                    }

                    SwingUtilities.invokeLater(
                        new Runnable() {
                                                public void run() {
                                                 if( panel != null ) {
                                                   // panel is checked because cleanUp may have run
                                                   // before this queued task.
                                                   panel.setValue( m_sButtonPressed );
                                                 }
                                                }
                        }
                    );

                return;

                }

            }

            // Other commands, such as DIALOG_ALL, hide the dialog directly, and getValue reads the
            // command recorded above.
            setVisible( false );
        }
    }

    public void prepareForGc() {};


    // Convenience method to find a component's parent Frame or Dialog
        public static Component getWindowForComponent(Container container) {
                // Walks up the parents until a Frame or Dialog is found; running out of parents
                // gives JOptionPane's shared root frame. A button in a panel inside a frame yields
                // that frame.
                if (container == null) {
                        return JOptionPane.getRootFrame();
                }
                if (container instanceof Frame || container instanceof Dialog) {
                        return (Window) container;
                } else {
                        return getWindowForComponent(container.getParent());
                }
        }


    /**
     * One stateless instance is shared by every dialog; it clicks the JButton the event came from.
     */
    protected static class ButtonClickAction implements ActionListener {

         public void actionPerformed(ActionEvent e)
         {
             if ( e.getSource() instanceof JButton ) {

                 ((JButton)e.getSource()).doClick();

             }
         } // End of actionPerformed()

        }    // End of ButtonClickAction


    public void addPrintButton() {

        // The PRINT command keeps the dialog open; actionPerformed prints instead of setting the
        // pane's value.
        addOptionButton( "&Print This Message", PRINT );

    }


    public void addPrintButton( String buttonLabel ) {

        addOptionButton( buttonLabel, PRINT );

    }


    private void printMessages() {

        // A new printable is built for each print, so it reads the lines as they are at that
        // moment.
        milprinter.getReceiptPrinter().print( new messagePrintable() );

    }

    /**
     * Feeds the dialog's lines to milprinter; the print-only lines are used when they exist.
     */
    private class messagePrintable implements milprintable {

        //------------------------------------------------------------------------------//
        //                   Methods to implement required milprintable interface       //
        //------------------------------------------------------------------------------//

        public void addPrintData( List prtData ) {

            Vector msgs = null;

            // Prefer the print-only vector over the display vector
            if( pMessages != null ) {

                msgs = pMessages;

            }
            else if ( messages != null ) {

                msgs = messages;

            }
            else {

                // Nothing to print
                return;

            }


            int size = msgs.size();

            // An empty vector prints nothing.
            if( size <= 0 ) {

                return;

            }

            Iterator iter = msgs.iterator();

            while( iter.hasNext() ) {

                // Each line is added to the print data left-justified, in order.
                milprinter.addLeftJustifiedLine( (iter.next()).toString(), prtData );

            }

        } // End of addPrintData()

    } // End of private messagePrintable class

    /**
     * While a test script runs: presses the button once the script's delay has passed, so the
     * modal dialog shown next closes without a user.
     */
    private void doAutomaticSelection( final JButton button, int nDelayMillis ) {

        // No button to click leaves the dialog for a user.
        if( button == null )
            return;

        // Negative delays are treated as 0; the timer fires once on the event dispatch thread
        // while the modal dialog is open.
        javax.swing.Timer timer = new javax.swing.Timer( Math.max( nDelayMillis, 0 ), new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // The button is clicked only if it is still showing and enabled, so a dialog
                // closed before the delay gets no click.
                if( button.isShowing() && button.isEnabled() )
                    button.doClick();
            }
        } );
        timer.setRepeats( false );
        timer.start();
    }

}
