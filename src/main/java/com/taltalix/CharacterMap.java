package com.taltalix;

import com.taltalix.text.chars.CharacterUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A dialog panel showing a chart of characters that can be inserted
 * into the component that most recently had the focus.
 */

public class CharacterMap
    extends javax.swing.JPanel
    implements MouseListener, ActionListener, AlwaysOnTop
{
    /**
     * A method that will determine if the Character Map functionality is enabled.
     * @return a boolean value indicating if the user should have access to the Character Map.
     */
    public static boolean isAvailable()
    {
        return CharacterMapModel.isAvailable();
    }

    /**
     * Triggered from Window Close event.  or when ESCAPE is struck.
     */
    private void processClose()
    {
        // Disposes the shared dialog and clears the static reference so showFrame builds a new
        // dialog next time. The panel instance itself is kept and reused.
        JDialog tmpDialog = getDialog();
        if ( tmpDialog == null )
            return;

        tmpDialog.dispose();

        setDialog( null );
    }

    /**
     * The dialog's close operation is DO_NOTHING_ON_CLOSE, so this listener is what actually
     * closes it, by routing through processClose.
     */
    public WindowAdapter getWindowClosing()
    {
        return new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                processClose();
            }
        };
    }

    /**
     * Show the Character Map dialog.
     */
     public static void showFrame()
    {
        // One panel instance is shared by every dialog. The selector is refilled on each show, so
        // a changed default-map option takes effect.
        if ( m_Instance == null )
            m_Instance = new CharacterMap();

        m_Instance.setComboBox();

        // The parent is fixed when the dialog is created. Any always-on-top window that is not a
        // Frame is cast to Dialog.
        if ( m_Frame == null )
        {
            // Parent the dialog on the current always-on-top window so the
            // Character Map is displayed on top of it.
            Window window = AlwaysOnTopManager.getCurrent();

            if(window instanceof Frame)
                m_Frame =
                     new JDialog ( (Frame) window
                                 , milstring.getInstance().getString("Character Map"));
            else
                m_Frame =
                     new JDialog ( (Dialog) window
                                 , milstring.getInstance().getString("Character Map"));

            m_Frame.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
            m_Frame.addWindowListener( m_Instance.getWindowClosing() );
            m_Frame.setSize( new Dimension( 550, 500 ) );
            m_Frame.setLocation( 200, 200 );
            m_Frame.setContentPane(m_Instance);
        }
        // A dialog that is already showing is only brought to front. Registration with
        // AlwaysOnTopManager happens only when it is shown from hidden.
        if ( m_Frame.isVisible() )
        {
            m_Frame.toFront();
            System.out.println("already visible");
        }
        else
        {
            AlwaysOnTopManager.register( m_Instance );
            m_Frame.show();
        }
    }

    /**
     * The listener is removed while the list is refilled so that removeAllItems and addItem do not
     * trigger actionPerformed. It is re-added before setSelectedItem, so the selection does fire
     * actionPerformed, which sets a minimum width of 50. The lines after it then set the model
     * again and raise the minimum to 55.
     */
    private void setComboBox()
    {
            CharacterMapModel[] maps = CharacterMapModel.standardMaps;
            String mapName = "";

            // start from an empty selector so repeated calls don't duplicate entries
            m_Selector.removeActionListener( this );
            m_Selector.removeAllItems();

            loginOptions options = optionscache.getInstance();
            String userDefaultMapName =
                options.getValue( OptionKey.CHARACTER_MAP ).toString().trim();
            // This sorts the shared standardMaps array in place.
            Arrays.sort((Object []) maps, CharacterMapModel.charMapComparator);

            // This is the fallback used when no map's name matches the saved option.
            CharacterMapModel userDefaultModel =  new CharacterMapModel();
            for ( int i = 0; i < maps.length; ++i )
            {
                CharacterMapModel model = maps[i];
                mapName = model.toString().trim();
                if (mapName.equals(userDefaultMapName))
                    userDefaultModel = model;

                m_Selector.addItem(model);
            }
            m_Selector.addActionListener( this );
            m_Selector.setSelectedItem (userDefaultModel);
            m_Table.setModel((CharacterMapModel)m_Selector.getSelectedItem());
            TableColumn t = m_Table.getColumnModel().getColumn(0);
            t.setMinWidth(55);
    }
    private static final Font DFLT_FONT = new Font("Arial Unicode MS", Font.PLAIN, 16);
    /**
     * These are static, so there is at most one Character Map dialog and one panel at a time.
     */
    private static JDialog m_Frame;
    private static CharacterMap m_Instance;
    private CharacterMapTable m_Table;
    private JComboBox m_Selector;
    private TableCellSelector m_TableCellSelector;
    private final JButton m_InsertBtn = computil.getJButton("&Insert", 0.0);
    private final JButton m_CloseBtn = computil.getJButton("&Close", 0.0);
    private NumberRenderer m_numberRenderer = new NumberRenderer();
    private CharacterCellRenderer m_renderer = new CharacterCellRenderer();

    /**
     * When the character map is unavailable, nothing is built and m_Table and m_Selector stay
     * null.
     */
    private CharacterMap()
    {
        if (!CharacterMapModel.isAvailable() )
            return;

        setLayout (new BorderLayout());

        m_Table = new CharacterMapTable();

        new JPanel (new BorderLayout());
        JPanel tableNStuff = new JPanel (new BorderLayout());
        tableNStuff.setBorder (new BevelBorder (BevelBorder.RAISED));

        m_Selector = new SierraJComboBox();
        // Typing in the selector or on the Insert button searches the table, because the keys are
        // forwarded.
        m_Selector.addKeyListener(getKeyForwarder());
        m_InsertBtn.addKeyListener(getKeyForwarder());

        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p.add (computil.getJLabelFor("C&ode Chart", m_Selector));
        p.add (m_Selector);
        add( p, BorderLayout.NORTH );

        JLabel label = computil.getJLabelFor("C&hart", m_Table,  3.0);
        Font f = label.getFont();
        label.setFont(f.deriveFont(f.getSize2D()+3));
        p = new JPanel();
        p.add(label);
        tableNStuff.add (p, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane (m_Table);
        tableNStuff.add (scrollPane, BorderLayout.CENTER);
        add(tableNStuff, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(m_InsertBtn);
        buttonPanel.add(m_CloseBtn);
        m_InsertBtn.addActionListener(this);
        m_CloseBtn.addActionListener(this);
        add(buttonPanel, BorderLayout.SOUTH);

        setComboBox();
        setTable();
        addEscapeHandler(this);
        addEscapeHandler(m_Table);

        // The store-Unicode flag is read once here. The renderer keeps that value for the life of
        // the shared instance.
        m_renderer.setStoreUnicode(CharacterUtils.isStoreUnicode());

    }

    /**
     * Specify the default selection and apply listeners.
     */
    private void setTable()
    {
        m_Table.setCellSelectionEnabled (true);
        m_Table.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        m_Table.addMouseListener (this);

        m_Table.setDefaultRenderer (Number.class, m_numberRenderer);
        m_TableCellSelector = new TableCellSelector(m_Table);
    }

    /**
     * Allow the user to press the ESCAPE key and have the frame close.
     */
    private void addEscapeHandler(JComponent comp)
    {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while any child has focus. The
        // table is given its own binding because its input map is consulted before the panel's.
        InputMap  inputMap = comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap actionMap = comp.getActionMap();

        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "EscapeCharacterMap" );
        actionMap.put("EscapeCharacterMap", new AbstractAction() {
           public void actionPerformed(ActionEvent e) {
               processClose();
           }
        });
    }

    /**
     * Allow component to forward keys to the table for searching purposes.
     */
    private KeyListener getKeyForwarder()
    {
        KeyListener listener = new KeyListener() {
            public void keyReleased(KeyEvent e) {}
            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e)
            {
                // Alt combinations, action keys and space are left to the focused component and
                // are not forwarded.
                if ( e.isAltDown ()
                    || e.isActionKey ()
                    || e.getKeyChar () == ' ')
                {
                    return;
                }

                // While the popup is open, keys belong to the combo list. Otherwise the key is
                // forwarded as a search and focus moves to the table.
                if (!m_Selector.isPopupVisible())
                {
                    m_TableCellSelector.keyPressed(e);
                    m_Table.requestFocus();
                }
            }
        };
        return listener;
    }

    /**
     * All the Mouse Listener callbacks
     */
    public void mouseClicked (MouseEvent e)
    {
        // A double-click inserts the selected character, just as the Insert button does.
        if (e.getClickCount() == 2 )
            m_Table.handleSubmit();
    }

    public void mousePressed (MouseEvent e) { }

    public void mouseReleased (MouseEvent e) { }

    public void mouseEntered (MouseEvent e) { }

    public void mouseExited (MouseEvent e) { }

    /**
     * Switches the table model when the Map changes, inserts the selected
     * character, or closes the dialog.
     */
    public void actionPerformed (ActionEvent e)
    {
        Object source = e.getSource();

        if ( source == m_InsertBtn )
        {
            m_Table.handleSubmit();
        }
        else if ( source == m_CloseBtn )
        {
            getDialog().dispose();

            setDialog( null );
        }
        else if (source == m_Selector)
        {
            // The model's first column gets a minimum width of 50 here, compared with 55 in
            // setComboBox.
            m_Table.setModel((CharacterMapModel)m_Selector.getSelectedItem());
            TableColumn t = m_Table.getColumnModel().getColumn(0);
            t.setMinWidth(50);
        }
    }

    /**
     * The JDialog that will be showing.
     */
    public JDialog getDialog()
    {
        return m_Frame;
    }

    /**
     * When the JDialog is destroyed, set it to null.
     */
    public void setDialog( JDialog dialog )
    {
        m_Frame = dialog;
    }

    /**
     * The SelectdableTable used by the Character map.
     */
    public class CharacterMapTable extends SelectableTable
    {
        /**
         * The row height, padded by five pixels.
         */
        public int getRowHeight()
        {
            // For example, a base height of 16 becomes 21.
            return super.getRowHeight() + 5;
        }

        /**
         * If the selection is an object located in the Diacritics table on the file,
         * dispatch this character as a typed key to the most recent focus owner of
         * the dialog's owner.<P>
         *
         * If the selection is a Character Map entry not located in the diacritics table
         * on the file, return without actually processing the request.
         */
        public void handleSubmit()
        {
            // Only Character values are inserted. Values from the number column, or anything else,
            // are ignored.
            Object obj = getValueAt (getSelectedRow (), getSelectedColumn ());
            if ( obj instanceof Character )
            {
                Character c = (Character) obj;

                if (CharacterMapModel.getDiacriticOnFile(c))
                {
                    try
                    {
                        // The event goes to the component that last had focus in the owner window,
                        // not to this dialog, so the character lands where the user was typing.
                        Component comp = m_Frame.getOwner().getMostRecentFocusOwner();
                        KeyEvent newKeyType = new KeyEvent (comp, KeyEvent.KEY_TYPED, new Date().getTime (),
                                                            0, KeyEvent.VK_UNDEFINED, c.charValue(),
                                                            KeyEvent.KEY_LOCATION_UNKNOWN);
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent (comp,newKeyType);
                    }
                    catch(IllegalArgumentException iae)
                    {
                        // KeyEvent rejects a KEY_TYPED event whose char is CHAR_UNDEFINED, and it
                        // also rejects a null source when the owner has no recent focus owner. In
                        // either case only the character and its code are logged.
                        System.out.println("Char value = " + c + ", index = " + (int)c.charValue());
                    }
                }
            }
        }

        /**
         * The method for getting the point on the Table for the given Key value.
         * @param sKey the key value, typically a hex number, representing a Unicode character.
         */
        public Point getTablePoint (StringBuffer sKey)
        {
            return ((CharacterMapModel) getModel()).getTablePoint (sKey);
        }

        /**
         * For the given point param, cause the associate row and column of the table to be selected.
         * @param p the point on the table to be selected.
         */
        public void setSelection(Point p)
        {
            // Here p.x is the row and p.y is the column, not screen coordinates.
            setColumnSelectionInterval( p.y, p.y );
            setRowSelectionInterval( p.x, p.x );
            Rectangle rect = getCellRect( p.x, p.y, true);
            scrollRectToVisible( rect );
        }

        /**
         * Get the appropriate renderer for the table cell.  A CharacterCellRenderer for the
         * entire table, except the first column which is rendered with the NumberRenderer.
         * @param row the specified row to retrieve the renderer for.  Used for
         * retrieving the cell value.
         * @param column the specified column to retrieve the renderer for.  Used to set if the
         * background should be greyed since the value isn't in the diacritics table.
         */
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            // Column 0 holds the numbers and uses the number renderer.
            if (column == 0)
                return m_numberRenderer;

            // The flag is set on the shared renderer just before that renderer is returned for
            // this cell. It must stay in step with the cell being painted.
            Character cellValue = (Character)m_Table.getValueAt (row, column);
            if (CharacterMapModel.getDiacriticOnFile(cellValue))
                m_renderer.setIsInDiacFile(true);
            else
                m_renderer.setIsInDiacFile(false);

            return m_renderer;
        }
    }

    /**
     * The renderer for the entire Character Map table, except the first column.
     */
    public class CharacterCellRenderer
        extends SierraDefaultTableCellRenderer
    {
        private boolean m_bInDiacFile = true;
        private boolean m_bStoreUnicode = false;
        /**
         * Create the Renderer, setting such values as the border,
         * the font, the font size, and centering.
         */
        public CharacterCellRenderer()
        {
            computil.installHeaderCellBorder (this);
            Font font = getFont();
            setFont(font.deriveFont(font.getStyle(), font.getSize2D()+2));
            setHorizontalAlignment (CENTER);
        }

        /** set storeUnicode **/
        public void setStoreUnicode(boolean storeUnicode)
        {
            m_bStoreUnicode = storeUnicode;
        }

        /**
         * A method to set a boolean value that the given Character appears in the
         * Diacritic table on the file.
         * @param available indicating if the given Character is in the Diacritics
         * table on the file.
         */
        public void setIsInDiacFile(boolean available)
        {
            m_bInDiacFile = available;
        }

        /**
         * Get the component to be rendered.  A JLabel with the Unicode font is returned;
         * when the Character value is not in the Diacritics table on the file and
         * Unicode isn't stored, an unselected cell gets a darker background.
         */
        public synchronized Component getTableCellRendererComponent (
                                          JTable table, Object value
                                        , boolean isSelected, boolean hasFocus
                                        , int row, int column)
        {
            // A null value renders as an empty cell.
            String val = (value != null) ? value.toString() : "";

            // A fresh label is built on every call, so its look comes from DFLT_FONT and the
            // settings below.
            JLabel lb = new JLabel();
            lb.setFont(DFLT_FONT);
            lb.setOpaque (true);
            lb.setBackground (Color.white);
            lb.setHorizontalAlignment (CENTER);
            lb.setText (val);

            Component c = lb;

            c.setEnabled (table.isEnabled());

            // This tests the renderer's own enabled state, not the label's or the table's.
            if (isEnabled())
            {
                TableModel model = table.getModel();

                // See if we have a model that allows selection and then
                // determine if the current row is selectable.
                if (model instanceof RowSelector)
                {
                    RowSelector t = (RowSelector) model;
                    c.setEnabled (t.isRowSelectable (row));
                }
            }

            // Selected cells take the table's selection colours. Only unselected cells are shaded
            // by the diacritics and Unicode flags.
            if (!isSelected)
            {
               if(!m_bInDiacFile && !m_bStoreUnicode)
                   c.setBackground (UIManager.getColor ("Label.background").darker());
               else
                   c.setBackground (UIManager.getColor ("Text.background"));
            }
            else
            {
               c.setBackground (table.getSelectionBackground());
               c.setForeground (table.getSelectionForeground());
            }
            return c;
        }
    }
}
