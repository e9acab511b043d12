/*
 * Shows a single-selection table of pay sessions fetched through milpayprotocol for the current
 * user's initials, and turns double-clicks, Enter, the Select and Post All buttons and a toolbar
 * action into milpayevent notifications for registered milpaylistener objects. Callers construct
 * the panel, call startPanel to lay it out with an empty table, then setAuthorization, which sets
 * the enabled states from the user's authorizations and reloads the sessions. The inner model
 * holds the sessions as a Vector of Hashtables whose first entry also carries the column types and
 * names. The inner table uses those to hide columns and to label headers, and session ids starting
 * with ".0" mark special sessions.
 */
package com.taltalix;

import com.taltalix.acq.invoice.milpaypost;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumn;

//
//Class milpaysessionpanel
//  Panel listing the pay sessions to choose from
//

class milpaysessionpanel extends iiipanel
    implements ActionListener, KeyListener
{
    // constants
    public static final String ADJUST_ID =             ".0adjust";
    public static final String MILEXCHANGE_ID =        ".0milxchng";
    public static final String ILLPAY_ID =             ".0ill";
    public static final String CHANGE_EPRICE_ID =      ".0chgeprice";
    public static final String PRINT_CLAIM_ID =        ".0prtclaim";
    /**
     * Column type of the session id column. It begins with HIDDEN, so isColumnHidden hides it, yet
     * findColumn still finds it by type for getSelectedID.
     */
    public static final String SESSION_CODE  = "_session";
    // if a sessionid starts with ".0",
    // it is a special session (like correction/ILL)
    public static final String SPECIAL_PREFIX = ".0";

    // column types and names
    static String COLTYPES = "coltypes";
    static String NAMES = "names";
    /**
     * A column whose type string starts with this character is reported hidden by the model.
     */
    static char HIDDEN = '_'; 

    private milpaysessionTable  m_Table;
    private milpaysessionTableModel  m_TableModel;

    private JButton m_SelectButton;
    private JButton m_ReceiveInvoicesButton;
    private JButton m_PostAllButton;
    private JLabel lSessionList;
    protected boolean isElecInvoice = false;

    private iiiimageloader m_ImageLoader = iiiimageloader.getInstance();

    public static milstring m_Str = milstring.getInstance();
    /**
     * Translates header labels and cell values before they are displayed.
     */
    private milstring m_String = milstring.getInstance();

    /**
     * Set only by setAuthorization. It gates double-click, Enter, the Select button and the
     * toolbar action, so selection stays off until that call.
     */
    private boolean m_bSelectionEnabled = false;
    /**
     * Lets pack add the border and components once, even when startPanel runs again.
     */
    private boolean m_bPacked = false;

    /**
     * Built lazily by setupActions and reused on later calls, so removeActions gets the same
     * instance that was added.
     */
    private iiiaction m_SelectActn;

    public milpaysessionpanel()
    {

        m_TableModel = new milpaysessionTableModel();
        m_Table = new milpaysessionTable( m_TableModel );
           // Columns are rebuilt from the model on each structure change, which is why
           // updateTableForReload must set the headers again afterwards.
           m_Table.setAutoCreateColumnsFromModel( true );
           m_Table.setColumnSelectionAllowed( false );
           m_Table.setRowSelectionAllowed( true );
           m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

         m_Table.addKeyListener(this);

         uipropertychangelistener uiListen =
              new uipropertychangelistener(m_Table);
         UIManager.addPropertyChangeListener(uiListen);
         m_Table.addMouseListener(new MouseAdapter()
         {
           public void mouseClicked(MouseEvent e)
           {
              Object source = e.getSource();
              // getSelectedRow gives -1 when nothing is selected, so the row test below ignores
              // double-clicks on an empty selection.
              if (source == m_Table &&
                  e.getClickCount() == 2)
              {
                 int row =
                   m_Table.getSelectedRow();
                 if (m_bSelectionEnabled &&
                     row > -1 )
                 {
                    fireMilPayEvent(new milpayevent(
                      milpaysessionpanel.this 
                        , 102 ));
                 }
              }
           }
         });

           this.m_SelectButton = 
             computil.getJButton("&Select");
           this.m_ReceiveInvoicesButton = 
             computil.getJButton("&Electronic Invoices");
           this.m_PostAllButton = 
             computil.getJButton("&Post All");

           m_SelectButton.addActionListener(this);
           m_ReceiveInvoicesButton.addActionListener(this);
           m_PostAllButton.addActionListener( this );

           this.lSessionList = 
             computil.getJLabel("Choose a session");
           lSessionList.setFont( 
             new Font( lSessionList.getFont().getName(),Font.BOLD,16));

    }

    public void startPanel()
    {
        Vector v = null;
        // No model event is fired after the data is replaced; the empty Vector is seen when the
        // table next queries the model.
        pack();
        // force a blank table.
        m_TableModel.im_vData = new Vector();
    }

    public void pack()
    {
        if ( ! m_bPacked )
        {
              this.setLayout( new BorderLayout() );
            javax.swing.border.Border emptyBorder = null;
            javax.swing.border.Border innerBorder = null;

            emptyBorder = 
              BorderFactory.createEmptyBorder(10, 10, 10, 10);
            innerBorder = 
              BorderFactory.createBevelBorder(BevelBorder.LOWERED);
            // The bevel is the outer border and the 10-pixel empty border pads inside it.
            setBorder( BorderFactory.createCompoundBorder(
              innerBorder,emptyBorder));

            JScrollPane s = new JScrollPane( m_Table );

            this.add( lSessionList, BorderLayout.NORTH);
            this.add( s, BorderLayout.CENTER );

            JPanel p = new JPanel();
            p.add(m_SelectButton);
            p.add(m_PostAllButton);
            this.add(p,BorderLayout.SOUTH );
            m_bPacked = true;
        }
    }

    public void requestFocus()
    {
       if (this.m_Table != null)
          this.m_Table.requestFocus();
    }

    /// -----------------------------------------------------
    /// method for sessiontable
    /// ------------------------------------------------------

    
    private void updateTableForReload(Vector v)
    {
        // The selection is kept by position: with row 3 selected, a reload of 5 rows reselects row
        // 3, a reload of 2 rows selects row 0, and an empty reload selects nothing.
        int row = m_Table.getSelectedRow();
        m_TableModel.im_vData = v;
        // A structure change is needed because the column set comes from the new data's first row,
        // not from a fixed list.
        m_TableModel.fireTableStructureChanged();
        m_Table.setColumnHeaders();
        if ( row > -1 && 
             row < m_Table.getRowCount() )
        {
            m_Table.setRowSelectionInterval(
              row, row);
        } else
        if (m_Table.getRowCount() > 0 )
        {
            m_Table.setRowSelectionInterval(0,0);
        }    
    }

    public void reloadSessionTable()
    {
         // A null list leaves the table unchanged, but the button states below are still
         // recomputed from the current row count.
         Vector v = milpayprotocol.getInstance().
                 getSessionList
                (user.getCurrentUser().getInitials()
                ,false);
         if  (v != null)
         {
           // A table not shown is filled on the calling thread: the program's launch thread builds
           // this panel while the event thread may be waiting for that thread (a mode picked early).
           if ( SwingUtilities.isEventDispatchThread() || !m_Table.isShowing() )
           {
               updateTableForReload(v);
           } else
           {
            // update the table on the event dispatch thread
            try
            {
                  // invokeAndWait blocks until the update has run, so the row count read below
                  // already reflects the new data.
                  SwingUtilities.invokeAndWait
                  (
                    new Runnable ()
                    {
                        public void run ()
                        {
                            milpaysessionpanel.this.
                              updateTableForReload(v);
                        }
                    }
                  );
            }
            catch (InvocationTargetException e)
            { }
            catch (InterruptedException e)
            { }
           }
         }

         // With no rows both buttons are off whatever the authorizations. Otherwise Post All
         // follows authorization 178 and Select follows the flag set by setAuthorization.
         if (m_Table.getRowCount() == 0)
         {
             m_PostAllButton.setEnabled(false);
             m_SelectButton.setEnabled(false);
         } else
         {
             m_PostAllButton.setEnabled( user.getCurrentUser().
                   hasAuthorization( 178 ) );
             m_SelectButton.setEnabled(m_bSelectionEnabled);
         }
         
    }




    // getSelectedID()
    //   session id of the selected row
    //
    public String getSelectedID()
    {
       // The column is found by its type string, not by its label.
       int nColumn = 
         m_TableModel.findColumn(SESSION_CODE);

       // Returns null when no row is selected; isSpecialSession treats that null as special.
       if ( m_Table.getSelectedRow() >= 0)
          return 
            m_TableModel.getDataAt
            ( m_Table.getSelectedRow()
             ,nColumn);
       return null;
    }

    // selectAutoPost()
    //
    public void selectAutoPost()
    {
        // When milpaypost.doAutoPost returns true, this fires the same event code, 102, that the
        // Select button fires.
        if (milpaypost.doAutoPost())
        {
            fireMilPayEvent( new milpayevent( this
              , 102) );
        }
    }

    // isSpecialSession()
    //

    public boolean isSpecialSession(
       String sId )
    {
        // For example, ".0ill" and null give true, while an id without the prefix gives false.
        if (sId == null ) return true;
        return sId.startsWith(SPECIAL_PREFIX);
    }

    /// -----------------------------------------------------
    /// KeyEvent Handling
    /// ------------------------------------------------------
    public void keyReleased(KeyEvent e){}
    public void keyTyped(KeyEvent e){}
    public void keyPressed(KeyEvent e)
    {
        Object source  = e.getSource();
        int  nKeyCode = e.getKeyCode();

        // Unlike the double-click handler, this does not check that a row is selected.
        if ( this.m_bSelectionEnabled &&
             source == m_Table &&
             nKeyCode == KeyEvent.VK_ENTER )
        {
            fireMilPayEvent(new milpayevent(this
              , 102));
        }
    }

    /// -----------------------------------------------------
    /// ActionListener interface
    /// ------------------------------------------------------
    public void actionPerformed(ActionEvent e)
    {
        // The Select button fires code 102 and Post All fires 109. Clicks from the Electronic
        // Invoices button, also registered in the constructor, match neither branch and fire
        // nothing.
        Object source = e.getSource();

        if (source == this.m_SelectButton)
        {
            fireMilPayEvent(new milpayevent(this
              , 102));
        } else
        if (source == this.m_PostAllButton)
        {
            fireMilPayEvent(new milpayevent(this
              , 109));
        }
    }


    /// -----------------------------------------------------
    /// Listener interface methods.
    /// ------------------------------------------------------
    protected void fireMilPayEvent( milpayevent e )
    {
        // The array holds class and listener pairs, so the loop steps back two at a time. The
        // listener added last is notified first, and each matching listener gets the same event
        // object.
        Object[] listeners = listenerList.getListenerList();
        for ( int i = listeners.length-2; i>=0; i-=2)
        if ( listeners[i]==milpaylistener.class )
        {
            ((milpaylistener)listeners[i+1]).milpayAction( e );
        }
    }
    // adds a listener
    //
    public void addMilPayListener(milpaylistener l)
    {
        listenerList.add(milpaylistener.class, l);
    }

    // removes a listener
    //
    public void removeMilPayListener(milpaylistener l)
    {
        listenerList.remove( milpaylistener.class, l);
    }

    /// -----------------------------------------------------
    /// Action Methods
    /// ------------------------------------------------------
    public void setupActions( iiiactionmanager actionMgr)
    {
        if (m_SelectActn == null)
        {

            // The toolbar action fires code 102 with "fromSessionToolbar" as an extra argument,
            // and the event's source is the action object itself rather than the panel.
            m_SelectActn = new iiiaction
            ("ViewInvoice","Select","Select","Select","correct.png")  
            {
               public void actionPerformed( ActionEvent e )
               {
                  fireMilPayEvent(new milpayevent(
                    this,
                    102,
                    "fromSessionToolbar") );
               }
            };
        }
       // The enabled state is copied from the flag at this moment; later changes reach the action
       // through setAuthorization.
       actionMgr.add(iiiactionmanager.VIEW_MENU,m_SelectActn,true);

       actionMgr.setEnabled
       ("ViewInvoice", this.m_bSelectionEnabled );
       
    }

    /// -----------------------------------------------------
    /// Removes the action items that were added in
    /// setupActions.
    /// ------------------------------------------------------
    public void removeActions( iiiactionmanager actionMgr)
    {
        actionMgr.remove( m_SelectActn );
    }

    public void setAuthorization()
    {
        // The flag is set before the reload at the end, because reloadSessionTable reads it to
        // enable Select. That reload also turns both buttons off again when the table is empty.
        m_bSelectionEnabled = user.getCurrentUser().
          hasAuthorization( 78 );

        m_SelectButton.setEnabled(m_bSelectionEnabled);

        if ( m_SelectActn != null )
           this.m_SelectActn.setEnabled
           (this.m_bSelectionEnabled);

        // A disabled table still shows the sessions, and the flag also stops mouse and key
        // selection from firing events.
        m_Table.setEnabled( m_bSelectionEnabled );

        m_PostAllButton.setEnabled( user.getCurrentUser().
              hasAuthorization( 178 ) );
        m_ReceiveInvoicesButton.setEnabled( user.getCurrentUser().
              hasAuthorization( 84 ) );
              

        reloadSessionTable();
    }

    /// -----------------------------------------------------
    class milpaysessionTable extends BasicTable
    {
        milpaysessionTable( milpaysessionTableModel m )
        {
           super(m);
        }

        //  sets the header text of the visible columns
        public void setColumnHeaders()
        {
            // Labels come from the first row's NAMES Vector and are translated through m_String.
            milpaysessionTableModel m = 
              (milpaysessionTableModel)getModel();
            if (m != null)
            {
                int i=0; 
                // Hidden model columns get no table column, so model column i is found by its
                // view index.
                for (i=0; i< m.getColumnCount(); i++)
                {
                    // convertColumnIndexToView returns -1 for a model column with no view column.
                    // With types ["_session","name","date"], model column 0 is skipped, and model
                    // columns 1 and 2 label view columns 0 and 1.
                    if (!m.isColumnHidden(i) && convertColumnIndexToView(i) >= 0)
                    {
                       TableColumn column =
                         this.getColumnModel().getColumn(convertColumnIndexToView(i));
                       column.setHeaderValue(
                         m_String.getString
                          ((String) m.getTableColumnLabel(i)));
                    }
                }
            }
         }
    } // end of sessionTable

    /// -----------------------------------------------------
    class milpaysessionTableModel extends BasicTableModel 
    {
        /**
         * The panel replaces this field directly; row 0 serves both as column metadata and as the
         * first data row.
         */
        Vector im_vData;
        private int im_nCols;
        private int im_nRows;

        /// -----------------------------------------------------
        /// overrides BasicTableModel's methods
        /// ------------------------------------------------------
        public int getActualRowCount()
        {
            // Every Hashtable in the Vector counts as a row, including the first, which also holds
            // the metadata.
            if (im_vData != null)
               return im_vData.size();
            return 0;
        }

        public boolean isColumnHidden(
          int ColumnIndex)
        {
           // Returns false when there is no data or the index is past the types. With types
           // ["_session","name"], index 0 is hidden and index 1 is not.
           boolean bHidden = false;

            if (im_vData == null ) return false;
            if (im_vData.size() <= 0 ) return false;

            Hashtable ht = (Hashtable)im_vData.elementAt
              (0);
            if (ht == null) return false;

            Vector ColTypes =(Vector)ht.get((Object)COLTYPES);

            if ( ColumnIndex < ColTypes.size() )
            {
                String  sColType = (String) ColTypes.elementAt(ColumnIndex);

                if (sColType.charAt(0) == HIDDEN)
                {
                    bHidden = true;
                }

            }
            return bHidden;
        }

        public int getColumnCount() 
        {
            // The count comes from the size of the first row's COLTYPES Vector.
            return getTotalNumColumns();
        }

        // getTableColumnLabel()
        //
        public Object getTableColumnLabel(int column) 
        {
           
            // Gives "" when the data is empty, the first row or its NAMES Vector is missing, or
            // the index is past the names.
            if (im_vData != null && im_vData.size() <= 0 ) return "";
    
            Hashtable ht = (Hashtable)im_vData.elementAt(0);
            if (ht == null) return "";
            Vector Names = (Vector)ht.get(NAMES);
            if (Names == null) return "";
    
            if (column >= Names.size() ) return "";
    
            return (String) Names.elementAt(column);
    
        }

        // getActualValueAt()
        //
        public Object getActualValueAt(int row, int column) 
        {
           // The displayed value is the raw string passed through m_String.
           return m_String.getString(getDataAt(row,column));
        }

        public String getDataAt(int row, int column) 
        {
    
            // Each row Hashtable is keyed by the label from row 0, so a row with no entry for a
            // label shows "" in that column.
            if (im_vData == null || im_vData.size() <= 0 ) return "";
    
            Hashtable ht = (Hashtable)im_vData.elementAt(row);
            if (ht != null )
            {
               String sValue = (String)
                 ht.get( getTableColumnLabel(column) );
               if (sValue == null)
                  return "";
               else return sValue;
            } else return "";
        }

        // getColumnType()
        //   get the indicated type
        //
        private String getColumnType(int column )
        {
            // Gives "" when there is no data, no type Vector, or an index past the types.
            if (this.im_vData.size() <= 0) return "";
  
            Hashtable ht = (Hashtable)im_vData.elementAt(0);
            if (ht == null) return "";
            Vector ColTypes = (Vector)ht.get((Object)COLTYPES);
            if (ColTypes == null) return "";

            if (column >= ColTypes.size()) return "";

            return  (String) ColTypes.elementAt(column);
        }


        // getTotalNumColumns()
        private int getTotalNumColumns()
        {
            // Returns 0 when there is no data or no first row, so an empty model shows no columns.
            int nCols;
            if ( im_vData == null)
               return 0;
            if (im_vData.size() <= 0) return 0;
  
            Hashtable ht = (Hashtable)im_vData.elementAt(0);
            if (ht == null) return 0;
            Vector ColTypes = (Vector)ht.get((Object)COLTYPES);

            nCols = ColTypes.size();
            return nCols;
        }

        /**
         * Compares type strings exactly, not labels, and returns the first match or -1. With types
         * ["name","_session"], findColumn("_session") returns 1.
         */
        public int findColumn(String columnName)
        {
            int cnt = getTotalNumColumns();
            for (int i=0; i< cnt; i++)
            {
                 String s = getColumnType(i);
                 if (s.compareTo(columnName) == 0)
                     return i;
            }
            return -1;
        }

    }

} // end of panel
