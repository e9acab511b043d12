/*
 * Builds a Swing editor for rules that tie a client to a db: choosing a client fills the db combo
 * box, choosing a db fills the rule table, and Apply fills a result table for the same client and
 * db. The panel is the ActionListener for its own combos and buttons and dispatches on the event
 * source. Every selection change and every rule add, edit or delete ends in updateView, which
 * reloads the rule table from the shared CASEDatabase. DbChooserPanel and RuleEditorPanel run
 * inside modal option dialogs. createConnection and main build a MySQL connection from a local EO
 * setting, wrap it in a CASEDatabase and show the editor in a frame that closes the database on
 * exit.
 */
package com.taltalix.cas.ui;

import com.taltalix.FormLayout;
import com.taltalix.cas.CASEClient;
import com.taltalix.cas.CASEDatabase;
import com.taltalix.cas.CASEDb;
import com.taltalix.cas.CASEObject;
import com.taltalix.cas.CASEProvider;
import com.taltalix.cas.CASEResult;
import com.taltalix.cas.CASERule;
import com.taltalix.resources.local.LocalEOResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The widgets are kept in fields so that actionPerformed can tell which one fired by comparing
 * references with the event source.
 */
public class CASEProfileEditor
    extends JPanel
    implements ActionListener
{
    private JComboBox       m_clientChooser;
    private JComboBox       m_dbChooser;
    private JButton         m_addDbBtn;
    private JTable          m_ruleTable;
    private JButton         m_addRuleBtn;
    private JButton         m_editRuleBtn;
    private JButton         m_delRuleBtn;
    private JButton         m_applyBtn;
    private JTable          m_resultTable;
    /**
     * Shared database behind every lookup, rule change and result query in this panel; forceQuit
     * closes it.
     */
    private CASEDatabase    m_database;
    /**
     * Rows come from the selected client's rules for the selected db, replaced on every
     * updateView.
     */
    private RuleModel       m_ruleModel;
    /**
     * Filled only when Apply is pressed, not on selection changes.
     */
    private ResultModel     m_resultModel;


    /**
     * Only the client combo is filled here, from the database. The db combo and rule table stay
     * empty until a client is chosen. The result model is bound to the database under the name
     * "results" once, at construction.
     */
    public CASEProfileEditor( CASEDatabase db )
    {
        super( new BorderLayout() );
        m_database = db;
        m_clientChooser = createClientChooser();
        m_dbChooser = createDbChooser();
        m_addDbBtn = createButton( "Add Db" );
        m_ruleModel = new RuleModel();
        m_ruleTable = new JTable( m_ruleModel );
        // Preferred viewport sizes give the split pane its starting heights when main calls
        // pack().
        m_ruleTable.setPreferredScrollableViewportSize
            ( new Dimension( 450, 100 ) );
        m_addRuleBtn = createButton( "Add" );
        m_editRuleBtn = createButton( "Edit" );
        m_delRuleBtn = createButton( "Delete" );
        m_applyBtn = createButton( "Apply" );
        m_resultModel = new ResultModel( getDatabase(), "results" );
        m_resultTable = new JTable( m_resultModel );
        m_resultTable.setPreferredScrollableViewportSize
            ( new Dimension( 450, 200 ) );

        JPanel p;
        p = new JPanel();
        p.add( new JLabel( "Client" ) );
        p.add( m_clientChooser );
        add( p, BorderLayout.NORTH );
        JPanel profilePanel;
        profilePanel = new JPanel( new BorderLayout() );
        profilePanel.setBorder
            ( BorderFactory.createTitledBorder( "Profile" ) );
        p = new JPanel();
        p.add( new JLabel( "Dbs" ) );
        p.add( m_dbChooser );
        p.add( m_addDbBtn );
        profilePanel.add( p, BorderLayout.NORTH );
        profilePanel.add
            ( new JScrollPane( m_ruleTable ), BorderLayout.CENTER );
        p = new JPanel();
        p.add( m_addRuleBtn );
        p.add( m_editRuleBtn );
        p.add( m_delRuleBtn );
        profilePanel.add( p, BorderLayout.SOUTH );
        JPanel resultPanel;
        resultPanel = new JPanel( new BorderLayout() );
        resultPanel.setBorder
            ( BorderFactory.createTitledBorder( "Results" ) );
        p = new JPanel();
        p.add( m_applyBtn );
        resultPanel.add( p, BorderLayout.NORTH );
        resultPanel.add
            ( new JScrollPane( m_resultTable ), BorderLayout.CENTER );
        JSplitPane splitPane;
        // Stacks the profile section (dbs and rules) above the results section so the user can
        // resize the two.
        splitPane = new JSplitPane
            ( JSplitPane.VERTICAL_SPLIT, profilePanel, resultPanel );

        add( splitPane, BorderLayout.CENTER );
    }


    /**
     * Each client is wrapped in a name proxy, so the combo shows a name while getSelectedClient
     * gets the CASEClient back through getTarget. The listener is added only after the selection
     * is cleared, so building the combo never triggers clientChanged.
     */
    private JComboBox createClientChooser()
    {
        List clients = getDatabase().findClients();
        Vector v = new Vector( clients.size() );
        for ( Iterator i = clients.iterator(); i.hasNext(); ) {
            v.add( ((CASEClient)i.next()).createNameProxy() );
        }
        JComboBox chooser = new JComboBox( v );
        chooser.setEditable( false );
        chooser.setSelectedItem( null );
        chooser.addActionListener( this );
        return chooser;
    }


    /**
     * Starts empty; clientChanged and addDb fill it with CASEDb name proxies.
     */
    private JComboBox createDbChooser()
    {
        JComboBox chooser = new JComboBox();
        chooser.setEditable( false );
        chooser.setSelectedItem( null );
        chooser.addActionListener( this );
        return chooser;
    }


    /**
     * Every button reports to this panel's actionPerformed.
     */
    private JButton createButton( String label )
    {
        JButton button = new JButton( label );
        button.addActionListener( this );
        return button;
    }


    public CASEDatabase getDatabase()
    {
        return m_database;
    }


    /**
     * Safe to call when no database was given: it does nothing in that case.
     */
    public void forceQuit()
    {
        CASEDatabase database = getDatabase();
        if ( database != null ) {
            database.close();
        }
    }


    /**
     * Returns null when no client is selected. The cast assumes every item is a NameProxy, as
     * createClientChooser builds them.
     */
    private CASEClient getSelectedClient()
    {
        CASEClient client = null;
        CASEObject.NameProxy proxy = (CASEObject.NameProxy)m_clientChooser.getSelectedItem();
        if ( proxy != null ) {
            client = (CASEClient)proxy.getTarget();
        }
        return client;
    }


    private CASEDb getSelectedDb()
    {
        CASEDb db = null;
        CASEObject.NameProxy proxy = (CASEObject.NameProxy)m_dbChooser.getSelectedItem();
        if ( proxy != null ) {
            db = (CASEDb)proxy.getTarget();
        }
        return db;
    }


    /**
     * The selected view row is used directly as the model index because no sorter is installed on
     * the table; -1 means nothing is selected.
     */
    private CASERule getSelectedRule()
    {
        CASERule rule = null;
        int row = m_ruleTable.getSelectedRow();
        if ( row > -1 ) {
            rule = m_ruleModel.getRuleAt( row );
        }
        return rule;
    }


    /**
     * The db listener is detached while the items are rebuilt. Otherwise removeAllItems, each
     * addItem and setSelectedItem could each fire dbChanged and reload the rules several times.
     */
    private void clientChanged( CASEClient client )
    {
        System.out.println( ">>> client changed" );
        m_dbChooser.removeActionListener( this );
        m_dbChooser.removeAllItems();
        List dbs = getDatabase().findDbsForClient( client );
        for ( Iterator i = dbs.iterator(); i.hasNext(); ) {
            CASEDb db = (CASEDb)i.next();
            m_dbChooser.addItem( db.createNameProxy() );
        }
        // Leaves no db selected, so the updateView below clears the rule table until the user
        // picks a db.
        m_dbChooser.setSelectedItem( null );
        m_dbChooser.addActionListener( this );
        updateView();
    }


    /**
     * Only the rule table is refreshed; the result table keeps its old contents until Apply.
     */
    private void dbChanged( CASEDb db )
    {
        System.out.println( ">>> db changed" );
        updateView();
    }


    /**
     * Only changes the combo box; nothing is written to the database here.
     */
    private void addDb()
    {
        DbChooserPanel panel = new DbChooserPanel( getDatabase() );
        int result = JOptionPane.showOptionDialog
            ( this, panel, "Choose Db",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE, null,
              new Object[]{ "OK", "Cancel" }, "OK" );
        // With custom options the dialog returns the index of the pressed button, so "OK" (index
        // 0) equals OK_OPTION. "Cancel" returns 1 and closing the window returns CLOSED_OPTION
        // (-1); both end here.
        if ( result != JOptionPane.OK_OPTION ) {
            /*
             * User cancelled
             */
            return;
        }
        CASEDb db = panel.getSelectedDb();
        if ( db == null ) {
            return;
        }
        // Looks for a proxy whose target equals the chosen db, so adding a db that is already
        // listed selects it instead of adding a duplicate entry.
        int index = -1;
        int cnt = m_dbChooser.getItemCount();
        for ( int i = 0; i < cnt; i++ ) {
            if ( db.equals( ((CASEObject.NameProxy)m_dbChooser.getItemAt( i )).getTarget() ) ) {
                index = i;
                break;
            }
        }
        if ( index > -1 ) {
            // The listener is attached, so this selection fires dbChanged and the rule table
            // reloads.
            m_dbChooser.setSelectedIndex( index );
            return;
        }
        // New dbs go at the end and are then selected, which again fires dbChanged.
        m_dbChooser.addItem( db.createNameProxy() );
        m_dbChooser.setSelectedIndex( m_dbChooser.getItemCount()-1 );
    }


    /**
     * RuleModel.update shows an empty table unless both a client and a db are selected.
     */
    private void updateView()
    {
        m_ruleModel.update( getSelectedClient(), getSelectedDb() );
    }


    /**
     * One handler for every combo and button of this panel; each branch matches one source by
     * reference.
     */
    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();
        if ( source == m_clientChooser ) {
            clientChanged( getSelectedClient() );
        }
        else if ( source == m_dbChooser ) {
            dbChanged( getSelectedDb() );
        }
        else if ( source == m_addDbBtn ) {
            addDb();
        }
        else if ( source == m_addRuleBtn ) {
            // A new rule needs both a client and a db; without them the click does nothing.
            CASEClient client = getSelectedClient();
            CASEDb db = getSelectedDb();
            if ( client == null || db == null ) {
                return;
            }
            // newRule may return null, in which case no dialog is shown.
            CASERule rule = CASERule.newRule
                ( getDatabase(), client, db );
            if ( rule == null ) {
                return;
            }
            RuleEditorPanel panel;
            panel = new RuleEditorPanel( getDatabase(), rule );
            int result = JOptionPane.showOptionDialog
                ( this, panel, "Add Rule",
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE, null,
                  new Object[]{ "Add", "Cancel" }, "Add" );
            // "Add" is option 0, which equals OK_OPTION; only then are the panel's fields written
            // to the rule.
            if ( result == JOptionPane.OK_OPTION ) {
                panel.save();
                updateView();
            }
        }
        else if ( source == m_editRuleBtn ) {
            // Editing works on the same CASERule object that the table shows, so the refresh
            // afterwards shows the saved values.
            CASERule rule = getSelectedRule();
            if ( rule == null ) {
                return;
            }
            RuleEditorPanel panel;
            panel = new RuleEditorPanel( getDatabase(), rule );
            int result = JOptionPane.showOptionDialog
                ( this, panel, "Edit Rule",
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE, null,
                  new Object[]{ "Save", "Cancel" }, "Save" );
            if ( result == JOptionPane.OK_OPTION ) {
                panel.save();
                updateView();
            }
        }
        else if ( source == m_delRuleBtn ) {
            CASERule rule = getSelectedRule();
            if ( rule != null ) {
                // Deletes straight away, with no confirmation, then reloads the rules so the row
                // disappears.
                getDatabase().deleteRule( rule );
                updateView();
            }
        }
        else if ( source == m_applyBtn ) {
            // Client or db may be null here; they are passed on unchanged to
            // CASEResult.Model.reset.
            m_resultModel.update
                ( getSelectedClient(), getSelectedDb() );
        }
    }


    /**
     * DbChooserPanel displays two combo boxes: one to choose a
     * content provider and another to choose one of its dbs.
     * The user selects the db they wish to add to the current
     * profile.
     */
    private static class DbChooserPanel
        extends JPanel
        implements ActionListener
    {
        /**
         * Database passed in by the editor; used only to list providers.
         */
        private CASEDatabase im_database;
        private JComboBox im_providerChooser;
        private JComboBox im_dbChooser;


        /**
         * A null provider list is treated as empty, giving an empty combo.
         */
        private DbChooserPanel( CASEDatabase db )
        {
            super( new FormLayout() );

            im_database = db;

            List providers = getDatabase().findProviders();
            int providerCnt = providers != null ? providers.size() : 0;
            Vector v = new Vector( providerCnt );
            for ( int i = 0; i < providerCnt; i++ ) {
                v.add( ((CASEProvider)providers.get(i)).createNameProxy() );
            }
            im_providerChooser = new JComboBox( v );
            im_providerChooser.setEditable( false );
            // The listener is added after the selection is cleared, so construction does not call
            // providerChanged.
            im_providerChooser.setSelectedItem( null );
            im_providerChooser.addActionListener( this );
            // Starts empty until a provider is chosen.
            im_dbChooser = new JComboBox();
            im_dbChooser.setEditable( false );
            im_dbChooser.addActionListener( this );

            add( new JLabel( "Provider" ) );
            add( im_providerChooser );
            add( new JLabel( "Db" ) );
            add( im_dbChooser );
        }


        private CASEDatabase getDatabase()
        {
            return im_database;
        }


        /**
         * This is what addDb reads after the dialog closes; it returns null if no db was picked.
         */
        private CASEDb getSelectedDb()
        {
            CASEDb db = null;
            CASEObject.NameProxy proxy = (CASEObject.NameProxy)im_dbChooser.getSelectedItem();
            if ( proxy != null ) {
                db = (CASEDb)proxy.getTarget();
            }
            return db;
        }


        /**
         * Swaps in a new combo model instead of editing items, with the listener detached so the
         * swap and the cleared selection fire no dbChanged. A null db list gives an empty combo.
         */
        private void providerChanged( CASEProvider provider )
        {
            List dbs = provider.getDbs();
            int dbCnt = dbs != null ? dbs.size() : 0;
            Vector v = new Vector( dbCnt );
            for ( int i = 0; i < dbCnt; i++ ) {
                v.add( ((CASEDb)dbs.get(i)).createNameProxy() );
            }
            im_dbChooser.removeActionListener( this );
            im_dbChooser.setModel( new DefaultComboBoxModel( v ) );
            im_dbChooser.setSelectedItem( null );
            im_dbChooser.addActionListener( this );
        }


        /**
         * Only logs; the choice is read later through getSelectedDb.
         */
        private void dbChanged( CASEDb db )
        {
            System.out.println( ">>>>>> db changed" );
        }


        public void actionPerformed( ActionEvent e )
        {
            Object source = e.getSource();
            if ( source == im_providerChooser ) {
                CASEObject.NameProxy proxy;
                // A cleared selection gives a null provider, which is passed on as is.
                proxy = (CASEObject.NameProxy)im_providerChooser.getSelectedItem();
                CASEProvider provider;
                provider = proxy != null ?
                    (CASEProvider)proxy.getTarget() : null;
                providerChanged( provider );
            }
            else if ( source == im_dbChooser ) {
                dbChanged( getSelectedDb() );
            }
        }
    }


    /**
     * Read-only table model over a list of CASERule. It overrides the DefaultTableModel accessors,
     * so the superclass's own data vector is never used.
     */
    private static class RuleModel
        extends DefaultTableModel
    {
        /**
         * Column indexes into im_columns and the getValueAt switch; MAX_COLUMNS must stay one more
         * than the last index.
         */
        private static final int ROW_COL = 0;
        private static final int ID_COL = 1;
        private static final int TITLE_COL = 2;
        private static final int CONTENT_COL = 3;
        private static final int START_COL = 4;
        private static final int END_COL = 5;
        private static final int MAX_COLUMNS = 6;

        private String[] im_columns;
        private CASEClient im_client;
        private CASEDb im_db;
        /**
         * Holds the current rule list; never null after construction.
         */
        private java.util.List im_rules;


        private RuleModel()
        {
            im_columns = new String[MAX_COLUMNS];
            im_columns[ROW_COL] = "#";
            im_columns[ID_COL] = "ID";
            im_columns[TITLE_COL] = "Title(s)";
            im_columns[CONTENT_COL] = "Content";
            im_columns[START_COL] = "Start";
            im_columns[END_COL] = "End";
            // Starts as the shared immutable empty list, so the table shows zero rows until update
            // runs.
            im_rules = Collections.EMPTY_LIST;
        }


        /**
         * An out-of-range row throws from List.get; callers pass only rows below getRowCount.
         */
        private CASERule getRuleAt( int row )
        {
            return (CASERule)im_rules.get( row );
        }


        /*
         * TableModel Interface
         */
        public int getRowCount()
        {
            // DefaultTableModel's constructor calls getRowCount before im_rules is assigned, so
            // null must count as zero rows.
            return im_rules != null ? im_rules.size() : 0;
        }


        public int getColumnCount()
        {
            return im_columns.length;
        }


        public String getColumnName( int column )
        {
            return im_columns[column];
        }


        public boolean isCellEditable( int row, int column )
        {
            return false;
        }


        /**
         * Column 0 shows a 1-based position (row 0 is shown as 1), not the rule ID, which has its
         * own column.
         */
        public Object getValueAt( int row, int column )
        {
            CASERule rule = getRuleAt( row );
            if ( rule == null ) {
                return null;
            }
            Object value = null;
            switch ( column ) {
            case ROW_COL :
                value = new Integer( row+1 );
                break;
            case ID_COL :
                value = new Integer( rule.getID() );
                break;
            case TITLE_COL :
                value = renderTitle( rule );
                break;
            case CONTENT_COL :
                value = renderContent( rule );
                break;
            case START_COL :
                value = renderDate( rule.getStartDate() );
                break;
            case END_COL :
                value = renderDate( rule.getEndDate() );
                break;
            }
            return value;
        }


        /**
         * With no titles the include flag is ignored and the text is "ALL TITLES". One excluded
         * title named X gives "ALL EXCEPT X". Three included titles give "3 TITLES".
         */
        private String renderTitle( CASERule rule )
        {
            StringBuffer buf = new StringBuffer();
            int titleCnt = rule.getTitleCount();
            if ( titleCnt == 0 )  {
                buf.append( "ALL TITLES" );
            }
            else if ( titleCnt == 1 ) {
                if ( !rule.isIncludeTitle() ) {
                    buf.append( "ALL EXCEPT " );
                }
                buf.append( rule.getTitleAt(0) );
            }
            else {
                if ( !rule.isIncludeTitle() ) {
                    buf.append( "ALL EXCEPT " );
                }
                buf.append( titleCnt );
                buf.append( " TITLES" );
            }
            return buf.toString();
        }


        /**
         * Content types are joined with commas and no spaces, e.g. {"a","b"} becomes "a,b"; an
         * empty array gives "ANY".
         */
        private String renderContent( CASERule rule )
        {
            StringBuffer buf = new StringBuffer();
            String[] contentTypes = rule.getContentTypes();
            if ( contentTypes.length > 0 ) {
                for ( int i = 0; i < contentTypes.length; i++ ) {
                    if ( i > 0 ) {
                        buf.append( ',' );
                    }
                    buf.append( contentTypes[i] );
                }
            }
            else {
                buf.append( "ANY" );
            }
            return buf.toString();
        }


        /**
         * The all-zero date is shown as "ANY". Unlike ResultModel.renderDate, this compares on the
         * argument, so a null date would throw.
         */
        private String renderDate( String date )
        {
            return date.equals( "0000-00-00" ) ? "ANY" : date;
        }


        /**
         * Both a client and a db are needed; otherwise the table is emptied. fireTableDataChanged
         * makes the JTable reread every row.
         */
        protected void update( CASEClient client, CASEDb db )
        {
            im_rules = client != null && db != null ?
                client.getRules( db ) : Collections.EMPTY_LIST;
            fireTableDataChanged();
        }
    }


    /**
     * Form for one rule's content types, start and end dates, include flag and title list. Changes
     * stay in the widgets until the caller invokes save.
     */
    private static class RuleEditorPanel
        extends JPanel
        implements ActionListener
    {
        private CASERule im_rule;
        private JList im_contentChooser;
        private JTextField im_startDateFld;
        private JTextField im_endDateFld;
        private JCheckBox im_includeTitleCb;
        private JList im_titleList;
        private JButton im_addTitleBtn;
        private JButton im_delTitleBtn;
        private DefaultListModel im_titleModel;
        /**
         * Set by the Add and Delete title buttons; save writes titles back only when this is true.
         */
        private boolean im_bTitlesChanged;


        private RuleEditorPanel( CASEDatabase db, CASERule rule )
        {
            super( new FormLayout() );
            im_rule = rule;

            // Every content type known to the database is offered; several can be selected at
            // once.
            Vector v = new Vector( db.findContentTypes() );
            im_contentChooser = new JList( v );
            im_contentChooser.setSelectionMode
                ( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
            // Pre-selects each of the rule's types that appears in the list, matched with equals.
            // A type that is not in the list stays unselected and so is not written back by save.
            String[] contentTypes = rule.getContentTypes();
            if ( contentTypes.length > 0 ) {
                ListModel model = im_contentChooser.getModel();
                for ( int i = 0; i < contentTypes.length; i++ ) {
                    String type = contentTypes[i];
                    int cnt = model.getSize();
                    for ( int j = 0; j < cnt; j++ ) {
                        if ( type.equals( model.getElementAt(j) ) ) {
                            im_contentChooser.addSelectionInterval( j, j );
                            break;
                        }
                    }
                }
            }
            else {
                // No types selected; save then stores an empty array, which RuleModel shows as
                // "ANY".
                im_contentChooser.clearSelection();
            }

            im_startDateFld = new JTextField( 10 );
            // A null date leaves the field empty.
            if ( rule.getStartDate() != null ) {
                im_startDateFld.setText( rule.getStartDate() );
            }

            im_endDateFld = new JTextField( 10 );
            if ( rule.getEndDate() != null ) {
                im_endDateFld.setText( rule.getEndDate() );
            }

            im_includeTitleCb = new JCheckBox( "Include titles" );
            im_includeTitleCb.setSelected( rule.isIncludeTitle() );

            im_titleModel = new DefaultListModel();
            // The rule's titles are copied into a local list model, so adding or removing titles
            // does not touch the rule until save.
            for ( Iterator i = rule.titles(); i.hasNext(); ) {
                im_titleModel.addElement( i.next() );
            }
            im_titleList = new JList( im_titleModel );
            im_titleList.setSelectionMode
                ( ListSelectionModel.SINGLE_SELECTION );
            im_addTitleBtn = new JButton( "Add" );
            im_addTitleBtn.addActionListener( this );
            im_delTitleBtn = new JButton( "Delete" );
            im_delTitleBtn.addActionListener( this );

            add( new JLabel( "Content" ) );
            add( new JScrollPane( im_contentChooser ) );
            add( new JLabel( "Start" ) );
            add( im_startDateFld );
            add( new JLabel( "End" ) );
            add( im_endDateFld );
            // FormLayout.SPAN lets these rows take the full width instead of a label/field pair.
            add( im_includeTitleCb, FormLayout.SPAN );
            add( new JScrollPane( im_titleList ), FormLayout.SPAN );
            JPanel p = new JPanel();
            p.add( im_addTitleBtn );
            p.add( im_delTitleBtn );
            add( p, FormLayout.SPAN );
        }


        /**
         * Dates are stored exactly as typed, with no format check.
         */
        private void save()
        {
            im_rule.setStartDate( im_startDateFld.getText() );
            im_rule.setEndDate( im_endDateFld.getText() );
            im_rule.setIncludeTitle
                ( im_includeTitleCb.isSelected() );
            // The rule's save runs after the dates and include flag are set but before content
            // types and titles are set. Those two go through their own setters below.
            im_rule.save();
            // Each selected value is stored as its toString(); selecting nothing stores an empty
            // array.
            Object[] objs = im_contentChooser.getSelectedValues();
            String[] contentTypes = new String[objs.length];
            for ( int i = 0; i < objs.length; i++ ) {
                contentTypes[i] = objs[i].toString();
            }
            im_rule.setContentTypes( contentTypes );
            // Titles are written only if the list was edited, with duplicates removed and first
            // occurrences kept in order, e.g. [A, B, A] becomes [A, B].
            if ( im_bTitlesChanged ) {
                int titleCnt = im_titleModel.getSize();
                List titles = new ArrayList( titleCnt );
                for ( int i = 0; i < titleCnt; i++ ) {
                    Object title = im_titleModel.getElementAt( i );
                    if ( !titles.contains( title ) ) {
                        titles.add( title );
                    }
                }
                im_rule.setTitles( titles );
            }
        }


        /**
         * Handles only the title Add and Delete buttons; the fields are read in save.
         */
        public void actionPerformed( ActionEvent e )
        {
            Object source = e.getSource();
            if ( source == im_addTitleBtn ) {
                // The titles offered are the rule's db titles, shown as a drop-down in the input
                // dialog.
                List titles = im_rule.getDbTitles();
                Object[] titleArray = new Object[titles.size()];
                for ( int i = 0, cnt = titles.size(); i < cnt; i++ ) {
                    titleArray[i] = titles.get(i);
                }
                Object title = JOptionPane.showInputDialog
                    ( this, "Choose title:", "Choose Title",
                      JOptionPane.QUESTION_MESSAGE, null,
                      titleArray, null );
                // Cancel returns null and changes nothing. A title already in the list can be
                // added again; save removes the duplicate.
                if ( title != null ) {
                    im_titleModel.addElement( title );
                    im_bTitlesChanged = true;
                }
            }
            else if ( source == im_delTitleBtn ) {
                int row = im_titleList.getSelectedIndex();
                // SINGLE_SELECTION means at most one title is removed per click; -1 means nothing
                // is selected.
                if ( row > -1 ) {
                    im_titleModel.removeElementAt( row );
                    im_bTitlesChanged = true;
                }
            }
        }
    }


    /**
     * Read-only table model over a brief CASEResult.Model, which holds the rows and is refilled
     * through update.
     */
    private static class ResultModel
        extends DefaultTableModel
    {
        /**
         * Column indexes used by im_columns and the getValueAt switch; MAX_COLUMNS is one more
         * than the last.
         */
        private static final int ROW_COL = 0;
        private static final int JOURNAL_COL = 1;
        private static final int HOLDING_COL = 2;
        private static final int RULE_COL = 3;
        private static final int TITLE_COL = 4;
        private static final int CONTENT_COL = 5;
        private static final int START_COL = 6;
        private static final int END_COL = 7;
        private static final int HOLDING_START_COL = 8;
        private static final int HOLDING_END_COL = 9;
        private static final int RULE_START_COL = 10;
        private static final int RULE_END_COL = 11;
        private static final int MAX_COLUMNS = 12;

        private String[] im_columns;
        private CASEResult.Model im_model;


        private ResultModel( CASEDatabase db, String name )
        {
            // The result model is created before the column names, and the two are independent.
            im_model = CASEResult.Model.createBrief( db, name );
            im_columns = new String[MAX_COLUMNS];
            im_columns[ROW_COL] = "#";
            im_columns[JOURNAL_COL] = "Journal";
            im_columns[HOLDING_COL] = "Holding";
            im_columns[RULE_COL] = "Rule";
            im_columns[TITLE_COL] = "Title";
            im_columns[CONTENT_COL] = "Content";
            im_columns[START_COL] = "Start";
            im_columns[END_COL] = "End";
            im_columns[HOLDING_START_COL] = "Holding Start";
            im_columns[HOLDING_END_COL] = "Holding End";
            im_columns[RULE_START_COL] = "Rule Start";
            im_columns[RULE_END_COL] = "Rule End";
        }


        private CASEResult getResultAt( int row )
        {
            return im_model.getResultAt( row );
        }


        /*
         * TableModel Interface
         */
        public int getRowCount()
        {
            // As in RuleModel, the superclass constructor calls this before im_model is set, so
            // null counts as zero rows.
            return im_model != null ? im_model.getResultCount() : 0;
        }


        public int getColumnCount()
        {
            return im_columns.length;
        }


        public String getColumnName( int column )
        {
            return im_columns[column];
        }


        public boolean isCellEditable( int row, int column )
        {
            return false;
        }


        /**
         * IDs are boxed as Integer; all six date columns go through renderDate.
         */
        public Object getValueAt( int row, int column )
        {
            CASEResult result = getResultAt( row );
            if ( result == null ) {
                return null;
            }
            Object value = null;
            switch ( column ) {
            case ROW_COL :
                value = new Integer( row+1 );
                break;
            case JOURNAL_COL :
                value = new Integer( result.getJournalID() );
                break;
            case HOLDING_COL :
                value = new Integer( result.getHoldingID() );
                break;
            case RULE_COL :
                value = new Integer( result.getRuleID() );
                break;
            case TITLE_COL :
                value = result.getTitle();
                break;
            case CONTENT_COL :
                value = result.getContentType();
                break;
            case START_COL :
                value = renderDate( result.getStartDate() );
                break;
            case END_COL :
                value = renderDate( result.getEndDate() );
                break;
            case HOLDING_START_COL :
                value = renderDate( result.getHoldingStartDate() );
                break;
            case HOLDING_END_COL :
                value = renderDate( result.getHoldingEndDate() );
                break;
            case RULE_START_COL :
                value = renderDate( result.getRuleStartDate() );
                break;
            case RULE_END_COL :
                value = renderDate( result.getRuleEndDate() );
                break;
            }
            return value;
        }


        /**
         * The constant is on the left, so a null date is returned as null rather than throwing.
         * The all-zero date is shown as blank here, not "ANY".
         */
        private String renderDate( String s )
        {
            return "0000-00-00".equals( s ) ? "" : s;
        }


        /**
         * reset takes the selected client and db, possibly null; the table is then told to reread
         * every row.
         */
        protected void update( CASEClient client, CASEDb db )
        {
           im_model.reset( client, db );
           fireTableDataChanged();
        }
    }


    /*
     * Hides the password field of a host:user:password:port string
     * so it can be printed.
     */
    private static String maskPassword( String sConnectionEO )
    {
        // The -1 limit keeps empty trailing fields, so the field count is kept when the text is
        // joined again. "h:u:pw:3306" becomes "h:u:****:3306". Text with fewer than three fields
        // is returned unchanged.
        String[] params = sConnectionEO.split( ":", -1 );
        if ( params.length < 3 ) {
            return sConnectionEO;
        }
        params[2] = "****";
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < params.length; i++ ) {
            if ( i > 0 ) {
                buf.append( ':' );
            }
            buf.append( params[i] );
        }
        return buf.toString();
    }


    /**
     * Every failure path prints a message and ends the process with status 1 instead of returning.
     * The EO value is read as host:user:password:port.
     */
    public static Connection createConnection( String sDatabase )
    {
        LocalEOResource eos = null;
        try {
            eos = LocalEOResource.create();
        }
        catch ( IOException e ) {
            System.out.println( "Could not load EOs: " + e );
            System.exit( 1 );
        }

        String sMySQLConnectionEO = eos != null ?
            eos.getString( "mysql_connection", "" ) :
            "localhost:root::3306";

        System.out.println( "Loaded mysql_connection EO: " + maskPassword( sMySQLConnectionEO ) );
        // Without a limit, split drops empty trailing fields. Fewer than four fields ends the
        // process.
        String[] connectionParams = sMySQLConnectionEO.split( ":" );
        if ( connectionParams.length < 4 ) {
            System.out.println( "Invalid mysql_connection EO: " + maskPassword( sMySQLConnectionEO ) );
            System.exit( 1 );
        }

        try {
            // Loads and creates the MySQL JDBC driver class so that it registers with
            // DriverManager before getConnection.
            Class.forName( "org.gjt.mm.mysql.Driver" ).newInstance();
        }
        catch ( Throwable t ) {
            System.out.println( "Failed to instantiate MySQL driver: "  + t );
            System.exit( 1 );
        }

        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append( "jdbc:mysql://" );
        urlBuf.append( connectionParams[0] );
        urlBuf.append( ':' );
        urlBuf.append( connectionParams[3] );
        urlBuf.append( '/' );
        urlBuf.append( sDatabase );
        urlBuf.append( "?user=" );
        urlBuf.append( connectionParams[1] );
        urlBuf.append( "&password=" );
        urlBuf.append( connectionParams[2] );

        // Asks the driver to use UTF-8 for text sent to and read from the server.
        urlBuf.append( "&useUnicode=true" );
        urlBuf.append( "&characterEncoding=utf8" );

        // The password is part of the URL, which is not printed; only the masked EO is logged.
        System.out.println( "Connecting to MySQL database..." );

        Connection conn = null;
        try {
            conn = DriverManager.getConnection( urlBuf.toString() );
        }
        catch ( SQLException e ) {
            System.out.println( "Failed to connect to MySQL: " + e );
            System.exit( 1 );
        }

        return conn;
    }


    /**
     * Connects to the "caseserver" database; createConnection has already ended the process if
     * that failed.
     */
    public static void main( String[] args )
    {
        CASEDatabase database = CASEDatabase.create
            ( createConnection( "caseserver" ) );
        final CASEProfileEditor editor = new CASEProfileEditor( database );
        JFrame win = new JFrame( "CASE Profile Editor" );
        // Closing the window closes the database through forceQuit and then exits with status 0.
        win.addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e ) {
                editor.forceQuit();
                System.exit( 0 );
            }
        } );
        win.getContentPane().add( editor, BorderLayout.CENTER );
        // pack() sizes the frame from the preferred viewport sizes set in the constructor.
        win.pack();
        win.show();
    }
}
