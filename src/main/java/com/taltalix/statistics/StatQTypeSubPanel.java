/*
 * Builds the query-type panel of the statistics editor: three radio buttons choose the query type
 * and a combo box chooses the record type to report on. initPanelFromSQ binds the panel to a saved
 * query. It sets the radio button from the query type and fills the combo box with the record
 * types of the query's range, followed by the types linked to them. User choices are written back
 * into the saved query, which is flagged as changed, and StatTopModel is notified. The link table
 * is computed once per panel and depends on a section check made while the panel is built.
 */
package com.taltalix.statistics;

import com.taltalix.SierraJComboBox;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.editoptions;
import com.taltalix.indexlabelinfo;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.util.OrderedMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class StatQTypeSubPanel extends JPanel
{
    /**
     * jbInit puts all three buttons in one ButtonGroup, so at most one is on; their codes 1, 2 and
     * 3 match the cases in initPanelFromSQ.
     */
    private final JRadioButton  m_jRBFldStat        = new JRadioButton();
    private final JRadioButton  m_jRBPeriodic       = new JRadioButton();
    private final JRadioButton  m_jRBXTab           = new JRadioButton();
    /**
     * Holds record type titles, not identifiers; jComboBoxRec_actionPerformed maps the chosen
     * title back to a RecordType by comparing it with getTitleDisplay.
     */
    private JComboBox           m_jComboBoxRec;
    
    /**
     * Primary record types, read once by getValidLinks when it builds its cache.
     */
    private List<RecordType>           m_lRecTypes;
    /**
     * Cache from a record type identifier to the types it may link to; it stays null until the
     * first getValidLinks call and is never rebuilt, so later changes to m_bAddSection do not
     * reach it.
     */
    private Map<String, Vector<RecordType>> m_validLinks;
    
    /**
     * Null until initPanelFromSQ runs, and every handler below dereferences it, so the panel must
     * be bound before the user can act on it.
     */
    private StatSavedQuery      m_StatSavedQuery;
    private RecordType      m_RevFileRecType;

    private static milstring    m_String            = milstring.getInstance();
    
    /**
     * Set by checkSectionInIIIDB_data_rectypes during construction; when true, addSoftLinks offers
     * SECTION as a link of PATRON.
     */
    private boolean             m_bAddSection       = false;
    /**
     * True while initPanelFromSQ refills the combo box, so the action events fired by
     * removeAllItems, addItem and setSelectedIndex are ignored instead of overwriting the saved
     * query's record type.
     */
    private boolean             m_bComboBoxIsUpdating;
    /**
     * Matched with indexOf against a record type identifier, so any identifier found inside this
     * string is excluded, both from the range and as a key of the link table.
     */
    public  static String       EXCLUDED_RECORDS    = "t";  // These records will be excluded if chosen in the range

    public StatQTypeSubPanel()
    {
        m_bComboBoxIsUpdating = false;
        try
        {
            // jbInit also runs the section check, which has to come before the first getValidLinks
            // call; a failure here is only printed and leaves a partly built panel.
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void initPanelFromSQ(StatSavedQuery statSavedQuery, 
                RecordType reviewFileRecordType)
    {
        m_StatSavedQuery = statSavedQuery;
        m_RevFileRecType = reviewFileRecordType;
        
        // setSelected fires no ActionEvent, so this does not mark the query as changed; a value
        // outside 1 to 3 leaves the buttons as they were.
        switch(m_StatSavedQuery.get_eQueryType())
        {
            case 1:     // field statistics
                m_jRBFldStat.setSelected(true);
                break;
            case 2:     // periodic report
                m_jRBPeriodic.setSelected(true);
                break;
            case 3:     // cross tab
                m_jRBXTab.setSelected(true);
                break;
        }
        
        // Locks on the combo box itself, so this refill is serialized with any other code that
        // synchronizes on the same object.
        synchronized(m_jComboBoxRec)
        {
            // Base range types come first and linked types after them, so index 0, the default
            // selection, is always a range type.
            List<RecordType> lRecTypes = getRecordTypesOfRange(true);
            RecordType oRTLink;
            int iSelectedIndex = 0;
            m_bComboBoxIsUpdating = true;
            m_jComboBoxRec.removeAllItems();
            int i=0;
            for(Iterator<RecordType> it1 = lRecTypes.iterator(); it1.hasNext();)
            {
                oRTLink = it1.next();
                m_jComboBoxRec.addItem(oRTLink.getTitleDisplay());
                // Only the first character of the identifier is compared with the stored record
                // type; if several items match, the last one wins, and if none match, the first
                // item stays selected.
                if(oRTLink.getIdentifier().charAt(0) == m_StatSavedQuery.get_cRecordType())
                    iSelectedIndex = i;
                i++;
            }
            m_jComboBoxRec.setSelectedIndex(iSelectedIndex);
            m_bComboBoxIsUpdating = false;
            // Fired once here because the action events raised during the refill were ignored.
            StatTopModel.getInstance().fireFieldTypeChanged();
        }
    }
    
    /* Adds the soft links between patron, section and program records. */
    private void addSoftLinks(RecordType recordType, Vector<RecordType> vRecordTypes)
    {
        // A PATRON gains SECTION only when the section check succeeded, while a SECTION always
        // gains PROGRAM and PATRON; these may already be in the vector, and getRecordTypesOfRange
        // skips duplicates when it merges them.
        if(recordType.getIdentifier() == RecordType.PATRON.getIdentifier() && m_bAddSection)
                vRecordTypes.add(RecordType.SECTION);
        else if(recordType.getIdentifier() == RecordType.SECTION.getIdentifier())
        {
            vRecordTypes.add(RecordType.PROGRAM);
            vRecordTypes.add(RecordType.PATRON);
        }
    }
    
    /* Check if records of type 's' are indexed in iii_db */
    private void checkSectionInIIIDB_data_rectypes()
    {
        // Asks the application context for the "rectypes" data; a null response or a missing
        // "file" entry leaves m_bAddSection false.
        ApplicationContext oAppContext = ApplicationContext.Registry.lookup();
        Response response = oAppContext.sendDataRequest(new Request("rectypes"));
        List<String> otherRectypes;
            
        if (response == null) 
            otherRectypes = null;
        else 
        { 
            otherRectypes = (List) response.get("file"); 
        }
           
        if (otherRectypes != null)
        {
            for(String s: otherRectypes)
            {
                // One returned string starting with the SECTION identifier is enough, and the flag
                // is only ever set, never cleared.
                if(s.startsWith(RecordType.SECTION.getIdentifier()))
                {
                    m_bAddSection = true;
                }
            }
        }
    }
    
    /** 
    * This method determines the record types of the current Saved Query's range,
    * optionally followed by the record types validly linked to them.
    */
    private List<RecordType> getRecordTypesOfRange(boolean includeLinks)
    {
        // Range type 0 uses the first character of the range string, type 1 the review file's
        // type, and type 2 the second character as an index label; any other value yields no base
        // type.
        String          sRange = m_StatSavedQuery.get_sRange();
        int             iRangeType = m_StatSavedQuery.get_eRangeType();
        List<RecordType>       aRecordTypes = new ArrayList<RecordType>();
        
        switch(iRangeType)
        {
            case 0:     // whole database
                // An empty range string adds nothing, and the list then falls back to BIB below.
                if(sRange.length() > 0)
                    aRecordTypes.add(RecordType.getRecordType(sRange.substring(0, 1)));
                break;
            case 1:     // review file
                if(m_RevFileRecType != null)
                    aRecordTypes.add(m_RevFileRecType);
                break;
            case 2:     // index
                indexlabelinfo oIndexLabel = new indexlabelinfo();
                // Needs a range string of at least two characters; AUTHORITY types returned for
                // the index are dropped.
                List<RecordType> recordTypeList = oIndexLabel.rectypesForIndex(sRange.substring(1, 2));
                for(RecordType recordType: recordTypeList)
                {
                    if(!recordType.equals(RecordType.AUTHORITY))
                        aRecordTypes.add(recordType);
                }
                break;        
        }
        
        if(aRecordTypes.size() > 0)
        {
            // Only the first base type is tested, but a match clears the whole list, which then
            // becomes just BIB.
            if(EXCLUDED_RECORDS.indexOf(aRecordTypes.get(0).getIdentifier()) >= 0)
                aRecordTypes.clear();
        }
        
        if (aRecordTypes.size() == 0)
        {
            aRecordTypes.add(RecordType.BIB);
        }
        
        if(!includeLinks)
            return aRecordTypes;
            
        // The bound is fixed before links are appended, so links of links are not followed; for
        // example, a PATRON range yields PATRON, then its valid links in primary-list order, then
        // SECTION if the section check passed.
        int baseTypeCount = aRecordTypes.size();
        for (int i=0; i<baseTypeCount; i++) 
        {
            List<RecordType> validLinks = getValidLinks(aRecordTypes.get(i));
            // Null when the base type is excluded or is not in the primary list.
            if (validLinks == null) continue;
            RecordType linkType;
            for (RecordType recordType: validLinks)
            {
                linkType = recordType;
                if (aRecordTypes.contains(linkType)) continue;
                aRecordTypes.add(linkType);
            }
        }
        
        return aRecordTypes;
    }
    
    private Vector<RecordType> getValidLinks(RecordType recordTypeSelected)
    {
        // Built on first use: every primary type that is not excluded is tested against each
        // primary type, itself included, with LinkUtils.isValidLink, and the soft links are added
        // after that.
        if (m_validLinks == null)
        {
            m_validLinks  = new OrderedMap();
            m_lRecTypes      = (editoptions.sharedInstance()).getPrimaryRecsList();
            
            RecordType oRTParent;
            RecordType oRTInner;

            for(Iterator<RecordType> iterator1 = m_lRecTypes.iterator(); iterator1.hasNext();)
            {
                oRTParent = iterator1.next();
                String sRecType = oRTParent.getIdentifier();
                if(EXCLUDED_RECORDS.indexOf(sRecType) < 0)
                {
                    Vector<RecordType> vRecordTypes = new Vector<RecordType>();
                    for(Iterator<RecordType> iterator2 = m_lRecTypes.iterator(); iterator2.hasNext();)
                    {
                        oRTInner = iterator2.next();
                        if(LinkUtils.isValidLink(null, oRTParent, oRTInner))
                            vRecordTypes.add(oRTInner);
                    }
                    /* Expanded the logic again to take into account 
                     * the "generational" soft links. 
                     */
                    addSoftLinks(oRTParent, vRecordTypes);
                    m_validLinks.put(oRTParent.getIdentifier(), vRecordTypes);
                }
            }
        }
        
        // Returns null for an identifier with no entry.
        return m_validLinks.get(recordTypeSelected.getIdentifier());
    }
    
    private void jbInit() throws Exception
    {
        // titledBorder1 ("Query Type") goes on the panel that holds the radio buttons, and
        // titledBorder2 ("Report On") on the panel that holds the combo box.
        Color cBorderColor = new Color(134, 134, 134);

        TitledBorder titledBorder1    = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,cBorderColor),
                                                         m_String.getString("Query Type"));
        TitledBorder titledBorder2    = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,cBorderColor),
                                                         m_String.getString("Report On"));

        // Must run before any getValidLinks call, since the link cache reads m_bAddSection only
        // once.
        checkSectionInIIIDB_data_rectypes();
        
        m_jRBFldStat.setText(m_String.getString("Field Statistics"));
        m_jRBFldStat.addActionListener(new ActionListener()
        {   public void actionPerformed(ActionEvent e)
            {   jRBFldStat_actionPerformed(e); } });
        
        m_jRBPeriodic.setText(m_String.getString("Periodic Report"));
        m_jRBPeriodic.addActionListener(new ActionListener()
        {   public void actionPerformed(ActionEvent e)
            {   jRBPeriodic_actionPerformed(e); } });

        m_jRBXTab.setText(m_String.getString("Cross Tab"));
        m_jRBXTab.addActionListener(new ActionListener()
        {   public void actionPerformed(ActionEvent e)
            {   jRBXTab_actionPerformed(e); } });

        JPanel jReportOnPanel = new JPanel();
        jReportOnPanel.setBorder(titledBorder1);

        JPanel jQueryTypePanel = new JPanel();
        jQueryTypePanel.setBorder(titledBorder2);

        this.setLayout(new BorderLayout());

        m_jComboBoxRec = new SierraJComboBox();
        m_jComboBoxRec.addActionListener(new ActionListener()
        {   public void actionPerformed(ActionEvent e)
            {   jComboBoxRec_actionPerformed(e); } });

        // In left-to-right orientation the radio buttons sit EAST and the combo box CENTER;
        // right-to-left swaps the two panels.
        boolean bLtr = com.taltalix.computil.getDefaultComponentOrientation().isLeftToRight();
        this.add(bLtr ? jReportOnPanel : jQueryTypePanel, BorderLayout.EAST);
        jReportOnPanel.add(m_jRBFldStat, null);
        jReportOnPanel.add(m_jRBPeriodic, null);
        jReportOnPanel.add(m_jRBXTab, null);
        this.add(bLtr ? jQueryTypePanel : jReportOnPanel, BorderLayout.CENTER);
        jQueryTypePanel.add(m_jComboBoxRec, null);
        
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(m_jRBFldStat);
        buttonGroup1.add(m_jRBPeriodic);
        buttonGroup1.add(m_jRBXTab);
    }

    void jComboBoxRec_actionPerformed(ActionEvent e)
    {
        // Skips the events raised while initPanelFromSQ refills the items.
        if(m_bComboBoxIsUpdating)
                return;
        /* Store the record type whose title matches the selected item. */
        String sSelected = (String)m_jComboBoxRec.getSelectedItem();
        
        if(sSelected != null)
        {
            // Recomputes the same list that filled the combo box so the title maps back to its
            // type; if two types share a title, the first match is stored.
            List<RecordType> recTypes = getRecordTypesOfRange(true);
        
            for(RecordType recordType: recTypes)
            {
                if(recordType.getTitleDisplay().equals(sSelected))
                {
                    // Stores only the first identifier character, the same form that
                    // initPanelFromSQ compares against.
                    m_StatSavedQuery.set_cRecordType(recordType.getIdentifier().charAt(0));
                    m_StatSavedQuery.m_bQueryHasChanged = true;
                    StatTopModel.getInstance().fireFieldTypeChanged();
                    return;
                }
            }
        }
      
        /* If we are here, an invalid record type was chosen. */
        System.out.println("Invalid RecordType '" + sSelected + "' in StatQTypeSubPanel.java");
    }
    
    /**
     * Each radio handler writes its code (1 field statistics, 2 periodic, 3 cross tab) into the
     * saved query, marks it changed and notifies StatTopModel; none of them runs for the
     * setSelected calls in initPanelFromSQ.
     */
    protected void jRBFldStat_actionPerformed(ActionEvent e)
    {
        m_StatSavedQuery.set_eQueryType(1);
        m_StatSavedQuery.m_bQueryHasChanged = true;
        StatTopModel.getInstance().fireQueryTypeChanged();
    }

    protected void jRBPeriodic_actionPerformed(ActionEvent e)
    {
        m_StatSavedQuery.set_eQueryType(2);
        m_StatSavedQuery.m_bQueryHasChanged = true;
        StatTopModel.getInstance().fireQueryTypeChanged();
    }

    protected void jRBXTab_actionPerformed(ActionEvent e)
    {
        m_StatSavedQuery.set_eQueryType(3);
        m_StatSavedQuery.m_bQueryHasChanged = true;
        StatTopModel.getInstance().fireQueryTypeChanged();
    }
}
