package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Creates a query panel which allows searching via Author, Title,
 * Transaction ID, ISBN/ISSN, Patron Name or All keyword fields
 */
public class milillsimplequerypanel 
        extends iiipanel
        implements ActionListener, JComboBox.KeySelectionManager {

    public static final String NEW_QUERY = "new_query";
    public static final String RESET_QUERY = "reset_query";

    private JComboBox m_Combo;
    private iiitextfield m_SearchFld;
    private JButton m_SearchBtn;
    private JButton m_ResetBtn;

    /**
     * The query currently being built
     */
    private milillquery m_Query;

    private Vector m_SearchList;

    /**
     * This panel has already been packed
     */
    private boolean m_bIsPacked = false;
    
    /**
     * Set in selectionForKey when a key picks a combo entry. The search field's key listener
     * consumes the next typed key and clears this flag.
     */
    private boolean m_bFromSelectionForKey = false;
    /**
     * The sort criteria of the base query
     */
    private Vector m_SortCriteria;
    /**
     * Constructor
     */
    public milillsimplequerypanel() {
        super();

        milstring.getInstance();

        // The order is a rule, because buildQuery picks field rules by index 0 to 5. Tags must
        // stay distinct lower-case letters, since selectionForKey lower-cases the key and takes
        // the first match.
        m_SearchList = new Vector();
        m_SearchList.add(new SearchField('a', "Author"));
        m_SearchList.add(new SearchField('t', "Title"));
        m_SearchList.add(new SearchField('r', "Transaction ID"));
        m_SearchList.add(new SearchField('i', "ISBN/ISSN#"));
        m_SearchList.add(new SearchField('p', "Patron Name"));
        m_SearchList.add(new SearchField('l',"All"));

        m_Combo = new SierraJComboBox(m_SearchList);
        m_Combo.setKeySelectionManager(this);

        m_SearchBtn = computil.getJButton("Search");
        m_SearchBtn.setActionCommand(NEW_QUERY);
        m_ResetBtn = computil.getJButton("&Reset");
        m_ResetBtn.setActionCommand(RESET_QUERY);

        m_SearchFld = new iiitextfield();
        m_SearchFld.addActionListener( this );

        // swallow the key that selected a combo entry so it is not typed into the search field
        m_SearchFld.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                if ( m_bFromSelectionForKey ) {
                    m_bFromSelectionForKey = false;
                    e.consume();
                }
            }
        });

    }
    /**
     * Set the query being built
     */
    public void setQuery(milillquery query) {
        // Only the first non-null query is kept, and later calls are ignored until clear() resets
        // m_Query. The sort rules are captured here so getBaseQuery can add them back.
        if (query != null && m_Query == null){
            m_Query = (milillquery)query.clone();
            Iterator i = m_Query.getSortRules();
            m_SortCriteria = new  Vector();
            while ( i.hasNext() )
                m_SortCriteria.add(i.next());
        }
    }
    /**
     * Get the query built from this panel
     */
    public milillquery getQuery() {
        return buildQuery();
    }
    /**
     *  Get the base query in use... this is the query without
     *  this panels query_rules and query_settings
     */
    public milillquery getBaseQuery() {

        // Unlike buildQuery, this changes and returns the stored query itself rather than a clone.
        m_Query.getRange(0, 30);
        m_Query.setQueryNameOp("0");
        m_Query.addSortRules(m_SortCriteria);

        return m_Query;
    }
    public void clear() {
        m_Query = null;
        m_SearchFld.setText("");
    }

    /****************************************************
     *
     *                 PRIVATE METHODS
     *
    /****************************************************/
    private milillquery buildQuery() {

        // With no base query set, the search text is ignored and an empty query comes back.
        if (m_Query == null)
            return new milillquery();

        /*
        Clone this query this makes it easier to add the settings as well
        because for this query all we need to worry about is the field
        rules we want to add to the query.
         */
        milillquery query = (milillquery)m_Query.clone();


        // With nothing selected, the clone is returned without the range and name op settings
        // below.
        SearchField f = (SearchField)m_Combo.getSelectedItem();
        if (f == null)
            return query;

        query.getRange(0, 30);
        query.setQueryNameOp("0");

        /*
        Add additional field and query rules to the query object as
        its built from the user entered data.
         */
        if (f.toString().equals(m_SearchList.get(0).toString())){   //author
            query.addFieldRule("65",0,0,"fld_author","1",m_SearchFld.getText());

        } else if (f.toString().equals(m_SearchList.get(1).toString())) { //title
            query.addFieldRule("65",1,1,"fld_title","1",m_SearchFld.getText());

        } else if (f.toString().equals(m_SearchList.get(2).toString())) { //key
            query.addFieldRule("65",0,0,"key","0",m_SearchFld.getText());

        } else if (f.toString().equals(m_SearchList.get(3).toString())) { //isbn
            // This searches three fields. The first rule takes "65", the rest take "79", and the
            // last one carries 1 as its third argument, the same shape the keyword loop builds.
            query.addFieldRule("65",1,0,"fld_other1","1",m_SearchFld.getText());
            query.addFieldRule("79",0,0,"fld_other2","1",m_SearchFld.getText());
            query.addFieldRule("79",0,1,"fld_other3","1",m_SearchFld.getText());

        } else if (f.toString().equals(m_SearchList.get(4).toString())) {//patron
            query.addFieldRule("65",0,0,"patron_name","1",m_SearchFld.getText());

        } else if (f.toString().equals(m_SearchList.get(5).toString())) {

            int cnt=0;
            String fld=null;
            Iterator iter = milillreq.getKeywordSearchableFieldIds().iterator();
            // when the search text is a number, also search the hrecnum field
            int hrecnum = -1;
            // Only a non-negative integer adds the hrecnum rule. "1234" adds it, while "", "-5"
            // and "12ab" leave hrecnum at -1.
            if (m_SearchFld.getText().length() > 0) {
                try {
                    hrecnum = Integer.parseInt(m_SearchFld.getText());
                }
                catch (NumberFormatException nfe) {
                    // its not integer format
                }
            }	

            // Fields the base query already searches are skipped. The first remaining field gets
            // "65", directly followed by the hrecnum rule. Middle fields get "79", and the field
            // yielded last gets "79" with 1 as its third argument.
            Vector remaining = new Vector();
            while ( iter.hasNext() ) {
                fld = (String)iter.next();
                if ( !query.isQueried(fld) )
                    remaining.add(fld);
            }
            iter = remaining.iterator();
            while ( iter.hasNext() ) {
                fld = (String)iter.next();
                if ( query.isQueried(fld) )
                    continue;
                else if ( cnt == 0 ) {
                    cnt++;
                    boolean bOnly = !iter.hasNext() && hrecnum < 0;
                    query.addFieldRule("65",1,bOnly ? 1 : 0,fld,"1",m_SearchFld.getText());
                    if (hrecnum >= 0) {
                        query.addFieldRule("79",0,iter.hasNext() ? 0 : 1,"hrecnum","0",hrecnum+"");
                    }
                }
                else if ( iter.hasNext() ) {
                    query.addFieldRule("79",0,0,fld,"1",m_SearchFld.getText());
                }
                else {
                    query.addFieldRule("79",0,1,fld,"1",m_SearchFld.getText());
                }
            }
        }
        
        return query;
    }

    /**
     *  Lay out the control
     */
    public void pack() {

        // The layout is built once, since later calls would otherwise add the components again.
        if (m_bIsPacked)
            return;

        m_bIsPacked = true;

        iiigbc gbc = new iiigbc(GridBagConstraints.RELATIVE,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE);

        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(m_Combo,gbc);
        // Only the search field has weight, so it takes all extra width.
        topPanel.add(m_SearchFld, new iiigbc(GridBagConstraints.RELATIVE,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH));
        topPanel.add(m_SearchBtn,gbc);
        topPanel.add(m_ResetBtn,gbc);
        topPanel.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
        
        
        setLayout(new BorderLayout());
        add(topPanel,BorderLayout.NORTH);
        setBorder(BorderFactory.createEtchedBorder());
    }
    /**
     *  Add an actionlistener that will perform the search and reset
     */
    public void addActionListener(ActionListener listener) {
        m_SearchBtn.addActionListener(listener);
        m_ResetBtn.addActionListener(listener);
    }
    /**
     *  Catch the enter key pressed in the search field
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == m_SearchFld){
            // Enter acts like the search button, so listeners see NEW_QUERY.
            m_SearchBtn.doClick();
        }
    }
    
    /**
     * Matches the key against the tags case-insensitively. On a match it moves focus to the search
     * field and returns the entry index. Otherwise it returns -1.
     */
    public int  selectionForKey(char aKey, ComboBoxModel aModel) {
        aKey = Character.toLowerCase(aKey);
        SearchField f = null;
        for ( int i=0;i<m_SearchList.size(); i++ ) {
            f = (SearchField)m_SearchList.get(i);
            if ( aKey == f.getTag() ) {
                m_bFromSelectionForKey = true;
                m_SearchFld.requestFocus();
                return i;
            }
        }
        return -1;

    }


    class SearchField {

        char im_cTag;
        String im_sText;

        public SearchField(char cTag, String sText) {
            im_cTag = cTag;
            if (sText != null)
                im_sText = (milstring.getInstance()).getString(sText);
            else
                im_sText ="";
        }
        public char getTag() {
            return im_cTag;
        }
        public String toString() {
            // For example "Title (t)" when the label translates to itself.
            return im_sText+" "+"("+im_cTag +")";
        }
    }

}
