package com.taltalix.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * MultiSelectDropDownList combo box.
 *
 */
public class MultiSelectDropDownList extends JPanel implements ActionListener,FocusListener
{
    
    /**
     * Property name passed to firePropertyChange; listeners must register for this exact string.
     */
    public final String SELECTION_CHANGED = "New Seclection";
    /**
     * Marker item placed after the "All" option and drawn as a JSeparator. A real item equal to
     * this string would be drawn the same way.
     */
    private final String SEPARATOR = "SEPARATOR";
    /**
     * Two spaces mean "no prompt set"; the code compares against this value with equals.
     */
    private final String EMPTY_PROMPT = "  ";
    
    private JDialog                    m_dialog;
    private JList                         m_JList;
    private Object[]                    m_listData;
    private SelectionManager             selectmanager;
    private MultiRenderer                 m_renderer;
    private JToggleButton                      m_button;
    private String                     m_initPromptStr = EMPTY_PROMPT;
    private String                     m_AllOption;
    private Frame                      m_topLevelFrame;
    private List<Object>               m_selection;
    
    /**
     * Constructs a default MultiSelectDropDownList with no data.
     *
     * @param f     frame this component belongs to
     */
    public MultiSelectDropDownList( Frame f )
    {
        this( f, null );
    }
    
    /**
     * Constructs a specified MultiSelectDropDownList.
     *
     * @param f     frame this component belongs to
     * @param data  array of data objects
     */
    public MultiSelectDropDownList( Frame f, Object[] data )
    {
        m_topLevelFrame = f;
        
        selectmanager = new SelectionManager();
        m_renderer  = new MultiRenderer( selectmanager );
        m_listData  = data;
        
        m_button = new JToggleButton(m_initPromptStr);
        
        //Listen for when the button is pressed.
        m_button.addActionListener(this);
        // The popup is placed once in screen coordinates and does not follow the button. Any move
        // of an ancestor therefore closes it and submits the current selection.
        m_button.addAncestorListener( new AncestorListener()
                                        {
            public void ancestorMoved( AncestorEvent p1 )
            {
                if ( m_button.isSelected() )
                    m_button.setSelected(false);
                submitSelection();
            }
            public void ancestorAdded( AncestorEvent p1 ){}
            public void ancestorRemoved( AncestorEvent p1 ){}
        } );
        // In the constructor, no prompt has been set yet, so non-empty data always shows its first
        // item on the button.
        if (m_listData != null && m_listData.length >= 1 && EMPTY_PROMPT.equals(m_initPromptStr))
            setBtnTextAndTooptip(m_listData[0].toString());
        
        add(m_button);
        
        preparePopup();
    }
    
    private void preparePopup()
    {
        m_button.setSelected(false);
        // Listeners are detached from the old list so it can no longer change the shared selection
        // manager.
        if(m_JList != null)
        {
            m_JList.removeListSelectionListener( selectmanager );
            m_JList.removeFocusListener(this);
        }    
        // No popup is built for empty data or for a list holding only the "All" option.
        if (m_listData == null || m_listData.length == 0 || (m_AllOption != null && m_listData.length == 1))
        {
            if(m_dialog != null)
            {
                m_dialog.dispose();
                m_dialog = null;
            }
            m_JList = null;
            return;
        }
        
        m_JList = new JList( m_listData );
        m_JList.setBorder( BorderFactory.createLineBorder(Color.black) );
        m_JList.addListSelectionListener( selectmanager );
        m_JList.addFocusListener(this);
        m_JList.setCellRenderer( m_renderer );
        Dimension d = m_JList.getPreferredSize();
        int width = m_button.getPreferredSize().width;
        d.width = d.width< width? width:d.width; // make sure it is at least as wide as the button
        m_JList.setPreferredSize(d);
        // The selection listener is already attached, so this preselects the first item (the "All"
        // option when set) in the selection manager.
        m_JList.setSelectedIndex( 0 );
        
        JScrollPane jsp = new JScrollPane( m_JList );
        // The previous popup is hidden and dropped before its replacement is built.
        if(m_dialog != null)
        {
            m_dialog.setVisible(false);
            m_dialog.removeAll();
            m_dialog.dispose();
            m_dialog = null;
        }
        m_dialog = new JDialog(m_topLevelFrame,false);
        m_dialog.setUndecorated(true);
        m_dialog.getContentPane().add( jsp );
        m_dialog.pack();
    }
    
    
    /**
     * ActionEvent handler.
     */
    public void actionPerformed( ActionEvent e )
    {
        Object eSrc = e.getSource();
        if(eSrc instanceof JToggleButton )
        {
            // no popup exists when the list holds only the "All" option
            if (m_listData == null || m_listData.length == 0 || m_dialog == null)
                return;
            
            JToggleButton button = (JToggleButton)eSrc;
            if( button.isSelected() )
            {
                // The button's position is converted to screen coordinates so the undecorated
                // popup opens directly below it.
                Point p = button.getLocation();
                SwingUtilities.convertPointToScreen( p, button.getParent() );
                m_dialog.setLocation( p.x, p.y+button.getHeight() );
                m_dialog.setVisible( true );
            }
            else
            {
                submitSelection();
            }
        }
    }
    
    public void focusGained(FocusEvent e)
    {
        
    }
    
    public void focusLost(FocusEvent e)
    {
        // Losing focus from the list, for example by clicking elsewhere, closes the popup and
        // submits.
        submitSelection();
    }
    
    private void submitSelection()
    {
        // With no popup ever built, there is nothing to submit.
        if(m_dialog == null) return;
        
        m_dialog.setVisible(false);
        m_button.setSelected(false);
        
        //notify property change listner of the new selection.
        List<Object> list = getSelected();
        int         listSize = list.size();
        
        //Don't notify the listener if there is no change or no selection.
        if (listSize <= 0)
            return;
        if (m_selection != null && m_selection.equals(list))
            return;
        
        //update the button to show current selection;
        //the selections are joined and cut to at most 20 characters on the button.
        System.out.println(".....selected values: " + list); 
        StringBuilder   sbd = new StringBuilder();
        List<String>    tooltipList = new ArrayList<String>();
        if( listSize == 1)
        {
            // Selected items are shown by their string form.
            sbd.append( String.valueOf(list.get(0)));
            tooltipList.add(String.valueOf(list.get(0)));
        }
        else if( listSize > 1 )
        {
            for(int i=0;i<listSize;i++)
            {
                tooltipList.add(String.valueOf(list.get(i)));
                if( i > 0 ) 
                    sbd.append( ", " );
                sbd.append( String.valueOf(list.get(i)));
            }
        }
        String promptStr = sbd.toString();
        // Text longer than 20 characters is cut to 18 plus "...", so a 25-character join shows as
        // 21 characters.
        setBtnTextAndTooptip(promptStr.length()<=20? promptStr:(promptStr.substring(0,18)+"..."), tooltipList);
        
        // The old value is passed before m_selection is updated. On the first change it is null.
        firePropertyChange(SELECTION_CHANGED, m_selection, list);
        if(m_selection == null)
            m_selection = new ArrayList<Object>();
        // The elements are copied because getSelected returns the selection manager's own list,
        // which is cleared on the next change.
        m_selection.clear();
        m_selection.addAll(list);
        
        
    }
    
    
    /**
     * Sets the initial prompt message for button.
     *
     * @param str  String to show if nothing is selected
     */
    public void setBtnPromtStr(String str)
    {
        m_initPromptStr = str;
        
        setBtnTextAndTooptip(str);
    }
    
    /**
     * Sets the state of the button and the panel's own enabled flag, which getSelected checks.
     */
    public void setEnabled(boolean value)
    {
        super.setEnabled(value);
        m_button.setEnabled(value);
    }
    
    private void setBtnTextAndTooptip(String btnText)
    {
        setBtnTextAndTooptip(btnText,null);
    }
    
    private void setBtnTextAndTooptip(String btnText, List<String> tooltip)
    {
        m_button.setText(btnText);
        if (tooltip == null)
            m_button.setToolTipText(btnText);
        else
        {
            int lineCnt = tooltip.size();
            // At most three tooltip lines are shown, with "..." for more. An empty list leaves the
            // tooltip unchanged.
            if (lineCnt > 3)
            {
                String tooltiptext = "<html>" + tooltip.get(0) + "<br>" + tooltip.get(1) + "<br>" + tooltip.get(2) + "<br>...</html>";
                m_button.setToolTipText(tooltiptext);
            }
            else if (lineCnt == 1)
                m_button.setToolTipText(tooltip.get(0));
            
            //set tooltip
            if (lineCnt == 2)
            {
                String tooltiptext = "<html>" + tooltip.get(0) + "<br>" + tooltip.get(1) + "</html>";
                m_button.setToolTipText(tooltiptext);
            }
            if (lineCnt == 3)
            {
                String tooltiptext = "<html>" + tooltip.get(0) + "<br>" + tooltip.get(1) + "<br>" + tooltip.get(2) + "</html>";
                m_button.setToolTipText(tooltiptext);
            }
        }
    }
    
    
    /**
     * Sets a special option including all options and putting that option at the front of the original list, 
     * also uses that option as default prompt text if the prompt text isn't set. 
     * @param allOpt an option including all options, it could be "All", "All Selected", "All Titles", etc.
     */
    public void setAllOpt(String allOpt)
    {
        if(m_AllOption != null && m_listData != null && m_listData.length > 0)
        {
            // remove the previous all option and separator before adding the new one.
            Object[] orig = new Object[Math.max(m_listData.length - 2, 0)];
            System.arraycopy(m_listData, m_listData.length - orig.length, orig, 0, orig.length);
            m_listData = orig;
        }
        m_AllOption = allOpt;
        
        Object[] tmp_listData;
        if(m_listData == null || m_listData.length == 0)
        {
            m_listData = new Object[1];
            m_listData[0] = m_AllOption;
        }
        else
        {
        //put the all option at the front of the original list.
            int orig_leng = m_listData.length;
            // The layout becomes [all option, SEPARATOR, original items...], so 3 items become 5
            // entries.
            tmp_listData = new Object[orig_leng+2]; // add one for all, second one for separator
            tmp_listData[0] = allOpt;
            tmp_listData[1] = SEPARATOR;
            for(int i=0;i<orig_leng;i++)
            {
                tmp_listData[i+2] = m_listData[i];
            }
            m_listData = tmp_listData;
        }
        
        // The all option becomes the prompt only when no prompt has been set.
        if (EMPTY_PROMPT.equals(m_initPromptStr))
            setBtnPromtStr(m_AllOption);
        
        
        preparePopup();
    }
    
    
    /**
     * Sets the listData.
     *
     * @param listData  Object array to show for popup selection list
     */
    public void setListData( Object[] listData )
    {
        // Rebuilt from the given array, so the all option and separator are not duplicated. Null
        // or empty data leaves only the all option, and no popup is built.
        if(m_AllOption != null)
        {
            int orig_leng = listData != null? listData.length:0;
            if( orig_leng == 0)
            {
                m_listData = new Object[1];
                m_listData[0] = m_AllOption;
            }
            else
            {
            //put the all option at the front of the original list.
                m_listData = new Object[orig_leng+2]; // add one for all, second one for separator
                m_listData[0] = m_AllOption;
                m_listData[1] = SEPARATOR;
                for(int i=0;i<orig_leng;i++)
                {
                    m_listData[i+2] = listData[i];
                }
            }
            if (EMPTY_PROMPT.equals(m_initPromptStr))
                setBtnTextAndTooptip(m_AllOption);
        }
        else
        {
            m_listData = listData;
        }
        
        preparePopup();
    }
    
    /**
     * Returns objects selected by user.
     */
    public List<Object> getSelected()
    {
        // While the panel is disabled, callers get a fresh empty list.
        if( !isEnabled() )
        {
            return new ArrayList<Object>();
        }
        
        // This is the manager's live list; it changes on the next selection event.
        return selectmanager.getSelected();
    }
    
    /**
     * Gets all objects' list.
     *
     * @return Object array
     */
    public Object[] getListData()
    {
        return m_listData;
    }
    
    /**
     * Clears all items from the popup list and the selection, and
     * restores the initial prompt on the button.
     */
    public void clear()
    {
        // When an all option is set, it stays as the only item.
        setListData( null );
        selectmanager.clear();
        m_selection = null;
        
        setBtnTextAndTooptip(m_initPromptStr);
    }
    
    /**
     * Main routine to test MultiSelectDropDownListbox component.
     */
    public static void main( String args[] )
    {
        JFrame f = new JFrame();
        Object list[] = { "Wiley Interscience Journals",
            "Mira",
            "International Index to Black Periodicals Full Text",
            "Lena Qwxrtp",
            "Bram Vzkhmq",
            "Dario Pxlwnt",
            "Nora Gvbzq",
            "Ivo Rqwmz"
        };
        
        MultiSelectDropDownList dbl = new MultiSelectDropDownList( f );
        
        
        dbl.setBtnPromtStr("Click to Select");
        dbl.setListData(list);
        dbl.setAllOpt("a L L..");
        
        f.setDefaultCloseOperation(f.EXIT_ON_CLOSE);
        f.getContentPane().add(dbl);
        f.setSize(300,145);
        f.setLocation(200,200);
        f.setVisible(true);
        
        
    }
    
    class SelectionManager implements ListSelectionListener
    {
        
        
        /// Store selected items.
        List<Object> selectedItems;
        
        SelectionManager()
        {
            selectedItems = new ArrayList<Object>();
        }
        public void valueChanged( ListSelectionEvent e )
        {
            // Intermediate events during a drag are ignored; the selection is rebuilt once it
            // settles.
            if ( !e.getValueIsAdjusting() )
            {
                Object[] value = ((JList)e.getSource()).getSelectedValues();
                selectedItems.clear();
                for( int i = 0; i < value.length; i++ )
                {
                    //don't need to iterate through the whole list, if "All" option is selected.
                    if (m_AllOption != null && m_AllOption.equals(value[i]))
                    {
                        selectedItems.clear();
                        selectedItems.add(value[i]);
                        break;
                    }
                    
                    if( !selectedItems.contains( value[i] ))
                        selectedItems.add( value[i] );
                }
            }
        }
        
        public List<Object> getSelected()
        {
            return selectedItems;
        }
        public boolean isSelected(Object value)
        {
            return selectedItems.contains(value);
        }
        public void clear()
        {
            selectedItems.clear();
        }
    }// End of SelectionManager
    
    
    /**
     * ListCellRenderer for MultiSelectDropDownList.
     */
    class MultiRenderer extends DefaultListCellRenderer
    {
        /// Separator line above options.
        JSeparator separator;
        
        /// Selection manager constructed by dropdown list.
        SelectionManager selectionManager;
        
        /**
         * Constructors.
         *
         * @param sm    SelectionManager
         */
        public MultiRenderer( SelectionManager sm )
        {
            selectionManager = sm;
            separator = new JSeparator( SwingConstants.HORIZONTAL );
        }
        
        /*
         * Follows DefaultListCellRenderer, with handling added for
         * the separator and the selections.
         */
        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            
            setComponentOrientation(list.getComponentOrientation());
            
            if( SEPARATOR.equals(value))
                return separator;
            
            // Highlighting follows the selection manager, not the isSelected flag. When "All" is
            // chosen, other rows selected in the JList appear unselected.
            if ( selectionManager.isSelected( value ) )
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            if (value instanceof Icon)
            {
                setIcon((Icon)value);
                setText("");
            }
            else
            {
                setIcon(null);
                setText((value == null) ? "" : value.toString());
            }
            
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            
            setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
            
            return this;
        }
        
    }// End of MultiRenderer
    
}
