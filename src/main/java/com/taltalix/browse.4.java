package com.taltalix;
import com.taltalix.browse2.BasicBrowseTable;
import com.taltalix.browse2.BasicBrowseTableModel;
import com.taltalix.browse2.BrowseMode;
import com.taltalix.browse2.CompactBrowseTableModel;
import com.taltalix.core.PopModel;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import java.awt.CardLayout;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

public class browse extends iiipanel
implements ActionListener,DocumentListener,KeyListener,ListSelectionListener,WindowListener,scriptable,ItemListener,FocusListener,recordlistener,milprintable,iiieventlistener,TableModelListener
{

  private static Logger logger = Logger.getLogger(browse.class);

  /** Multi-language support */
  public static milstring m_String = milstring.getInstance();

  public static indexlabelinfo m_Indexlabels;

  /**
   * A zero value means no SICI index is offered or recognised.
   */
  private static char Sici_tag;

  private BrowseMode m_CurrentMode = BrowseMode.LOCAL;
  private boolean    m_bCanToggleMode  = true;

  // COMPONENTS
  public    SierraPopComboBox           m_IndexList;
  private   JButton                     m_Select;
  private   JComboBox                   m_ModeBox;
  private   JCheckBox                   m_DispOnlyAuthRecords;
  protected BasicBrowseTable            m_Table;
  private   JPanel                      m_BrowseResultPane;
  private   JPanel                      m_labelPanel;
  private   JPanel                      m_indexPanel;
  public    SierraSearchTextField                    m_Text;

  protected BasicBrowseTableModel       m_tableModel;

  /** Set this to false if you don't want the browse text entry field to be enabled */
  private boolean m_bEnableText = true;
  /** Set this to false if you don't want the browse index selector to be enabled */
  private boolean m_bEnableIndexList = true;

  /** Used to verify each added entry against rectype in Select */
  private boolean       m_bValidateRectype = true;

  /** True when this is the headings report browse entry. */
  private boolean       m_bIsHeadRptEntry = false;

  private String        m_sSelectedField;

  /** List of data model for indexes (filtered or not) */
  private IndexTagModel m_IndexTags = new IndexTagModel();

  // this specifies rectypes to which this entry is to be restricted
  private List<RecordType> m_Rectypes;
  private String        m_sSearchString;
  private List          m_IndexLabelFilterTags;
  private Hashtable     m_DefaultTargets;

  /** If true, authority records are suppressed. */
  private boolean       m_bSuppressAuthority = false;

  /** True when this browse object is the serials check-in instance */
  private boolean       m_bSerialsCheckinMode = false;

  /** If true, then the search string contains a SICI */
  private boolean       m_bSiciSrch = false;

  /** If this search is a SICI, this will be the SICI object that was created*/
  private milsici        m_Sici = null;

  /** Currently selected local and remote index tags, kept between browses */
  private       IndexTagModel.Entry m_LocalIndexTag;
  private       IndexTagModel.Entry m_RemoteIndexTag;

  /** Flag showing that routing tag is present in the current index list */
  private boolean m_bTestRoutingTag;

  private static String ROUTING_TAG = "I";

  private static boolean m_bAllowZ39Searches = true;
  private milz39         m_milz39 = null;
  private static boolean m_bAllowInnViewSearch = true;

  private String m_sSelectedString = "";


  // SEARCH MANAGEMENT
  /** If false, searches are not added to the recent search list */
  private boolean m_bInteractiveSearch = true;

  /** If true, this searches results be used for allowing the user to go back to them */
  private boolean m_bAllowRecentOptions = true;

  // ILS Object Model, for parent/child hierarchies
  private ILSModel m_ILSModel = new ILSModel();

  /** A pre-processor to modify the search based on rectype */
  private SearchPreProcessor m_searchPreProcessor;

  /** Verify-heading mode flag */
  private boolean m_bVerifyHeading = false;

  /** Returns a pointer to a representation of the specified tag */
  public IndexTagModel.Entry getIndexInfo(String itag)
  {
    IndexTagModel.Entry indexInfo = null;
    for (int i = 0; i < m_IndexTags.size(); i++)
    {
      IndexTagModel.Entry std = (IndexTagModel.Entry) m_IndexTags.getEntry(i);
      if (itag.equals(std.getTag()))
      {
        indexInfo = std;
        break;
      }
    }
    // "Z" always yields a fresh Advanced entry, even if the list holds a "Z" entry. Any other tag
    // not in the list returns null.
    if (itag.equals("Z"))
    {
      return new IndexTagModel.Entry("Z","Advanced","Advanced");
    }
    return indexInfo;
  }

  public String getSelectedField(){ return m_sSelectedField; }

  public void setSearchOptionsVisible(boolean b)
  {
    m_labelPanel.setVisible(b);
    m_indexPanel.setVisible(b);
    m_Text.setVisible(b);
  }

  /**
   * Get the record number of the specified entry
   *
   * @param elem the entry whose recnum should be returned
   * @return String the recnum.
   */
  private String getRecnum(indexentryPro elem)
  {
    return elem.getRecnum();
  }

  public String getRecnum(Point point)
  {
    int row = m_Table.rowAtPoint(point);
    indexentryPro entry = m_tableModel.getEntry(row);
    return getRecnum(entry);
  }

  public indexelement getElement(Point point)
  {
    int row = m_Table.rowAtPoint(point);
    return m_tableModel.getEntry(row);
  }

  /**
   * Get a full RecordID object for the record at the specified point.
   *
   * @param p java.awt.Point - point for which recnum should be returned
   * @return the RecordID object .
   */
  public RecordID getRecordID(Point p)
  {
    String recnum = getRecnum(p);
    // A row without a recnum yields null rather than a RecordID.
    if (recnum == null) return null;
      else return RecordID.getRecordID(recnum);
  }

  public indexentryPro getEntryAtRow(int row)
  {
    indexentryPro entry = m_tableModel.getEntry(row);
    return entry;
  }

  public RecordID getRecordID(int row)
  {
    indexentryPro entry = m_tableModel.getEntry(row);
    if (entry != null)
    {
    String recnum = getRecnum(entry);
    if (recnum != null) return RecordID.getRecordID(recnum);
    }
    return null;
  }

  private void addSpecialAVSTags()
  {
    final Iterable<IndexTagModel.Entry> entries = new QueryBackedIndexes().getEntries(m_Rectypes);
    for(IndexTagModel.Entry entry : entries)
    {
      m_IndexTags.add(entry);
    }
  }

  // INDEXES
  private synchronized void loadIndexes()
  {
    logger.debug("loadIndexes()");
    boolean bAddRecnumTag = true;
    boolean bAddSiciTag   = true;
    IndexTagModel.Entry std   = null;

    if (m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNAUTH )
    {
      bAddRecnumTag = false;
      bAddSiciTag   = false;

      m_IndexTags.removeAll();
      // this is where we do in case of Z3950
      List tags = m_milz39.getZ39Tags(m_CurrentMode == BrowseMode.INNAUTH);

      // Z39.50 tags arrive as flat triples (tag, singular, plural). A list whose size is not a
      // multiple of 3 fails on the last group.
      for(int i = 0; i < tags.size(); i += 3)
      {
        std = new IndexTagModel.Entry((String)tags.get(i),(String)tags.get(i+1),(String)tags.get(i+2));
        std.addEntryDisplay("t");
        m_IndexTags.add(std);
      }
      updateIndexComboBox();
      // Remote index lists skip the label filter and all special tags.
      return;
    }

    if (m_CurrentMode == BrowseMode.INNVIEW) { bAddRecnumTag = false; bAddSiciTag= false; }

    logger.debug("Initializing Search.....");
    m_IndexTags.removeAll();

    Vector itagsForRectype = m_Indexlabels.rectypeToTag(m_Rectypes);
    logger.debug("itagsForRectype ="+itagsForRectype);
    List indexTags = getConnection().getIndexTags();
    for(int i = 0 ; i < indexTags.size() ; i ++)
    {
      std = (IndexTagModel.Entry) indexTags.get(i);
      if (std != null)
      {
        String itag = std.getTag();
        // When the connection supplies the '.' tag, the AVS indexes are inserted at that point in
        // the list and the recnum tag is not appended again later.
        if (itag.equals(".")) { bAddRecnumTag = false; addSpecialAVSTags(); }
        if (m_CurrentMode == BrowseMode.INNVIEW) m_IndexTags.add(std);
        else if (itagsForRectype.indexOf(std.getTag())>-1)
        {
          String sing,pl;
          // If its a plural/singular tag, we need to use the correct label!
          if (m_Indexlabels.rectypesForIndex(itag).size() > 0)
          {
            for(RecordType rectype : m_Rectypes)
            {
              sing = m_Indexlabels.tagToSingular(rectype, itag);
              pl   = m_Indexlabels.tagToPlural(rectype, itag);
              if (sing != null && pl != null)
              {
                try
                {
                  // The entry is cloned so the singular and plural labels are not written onto the
                  // connection's shared entry. The first rectype with both labels wins. If cloning
                  // fails, the original labels are kept.
                  std = (IndexTagModel.Entry)std.clone();
                  std.setSingular(sing);
                  std.setPlural(pl);
                  break;
                }
                catch (CloneNotSupportedException e) {}
              }
            }
          }
          m_IndexTags.add(std);
        }
      }
    }

    //note that can be multiple rectypes, so must check that some rectype is routing.
    m_bTestRoutingTag = false;
    if (m_Rectypes.contains(RecordType.ROUTING))
    {
      // This line removes that confusing "Default" from
      // the routing records only browse
      if (m_IndexTags.size() == 1 && m_IndexTags.getEntry(0).getCode().equals("."))
        m_IndexTags.removeAll();
      // no tags, only option is routing code
      if (m_IndexTags.size() == 0)
      {
        bAddRecnumTag = false; bAddSiciTag= false;
        setMode(BrowseMode.ROUT);
      }
      else if (m_CurrentMode == BrowseMode.ROUT) setMode(BrowseMode.LOCAL);
      std = new IndexTagModel.Entry(ROUTING_TAG,"INITIALS","INITIALS");
      m_bTestRoutingTag = true;
      // The routing "INITIALS" index is listed only in routing mode. m_bTestRoutingTag is still
      // set in other modes.
      if (std != null && m_CurrentMode == BrowseMode.ROUT) m_IndexTags.add(std);
    }
    else if (m_CurrentMode == BrowseMode.ROUT) setMode(BrowseMode.LOCAL);



    // now add special tags
    if (bAddRecnumTag)
    {
      addSpecialAVSTags();
      std = getIndexInfo(".");
      if (std != null) m_IndexTags.add(std);
    }

    // for serials checkin, put SICI in, so it can be browsed.
    if (bAddSiciTag && m_bSerialsCheckinMode && Sici_tag != '\0')
    {
      std = getIndexInfo("i");
      if (std != null)
      {
        // make a new std that's like the existing
        IndexTagModel.Entry sicistd = new IndexTagModel.Entry(""+Sici_tag,"SICI #","SICI #S",std.getEntryDisplay());
        m_IndexTags.add(sicistd);
        // During a SICI search the new entry becomes the current local index, so the combo box
        // selects it.
        if (m_bSiciSrch) m_LocalIndexTag = sicistd;
      }
    }
    // Filtering runs after the special tags are added, so the filter can drop them too.
    filterIndexLabels(m_IndexTags);
    updateIndexComboBox();
    logger.debug("Done Initializing");
  }


  /** Return the currently selected index, local or remote as appropriate */
  private synchronized IndexTagModel.Entry getCurrentIndexTag()
  {
    // REMOTE mode uses the local tag. The remote tag is used only in INNAUTH or INNVIEW mode, and
    // only once it has been set.
    if ((m_CurrentMode != BrowseMode.INNAUTH && m_CurrentMode != BrowseMode.INNVIEW) || m_RemoteIndexTag == null)
      return m_LocalIndexTag;
    else  return m_RemoteIndexTag;
  }

  /** Refills the index combo box and selects the current index */
  private synchronized void updateIndexComboBox()
  {

    // ok, gotta remove listeners from index list
    m_IndexList.asComponent().removeActionListener(this);
    m_IndexList.asComponent().removeItemListener(this);

    // reset the index list contents
    m_IndexList.setPopModel(m_IndexTags);

    m_IndexList.asComponent().revalidate();

    // choose appropriate index
     int j = 0;
     IndexTagModel.Entry currentIndex = getCurrentIndexTag();
     if(currentIndex!=null)
      j = m_IndexTags.getIndexOf(currentIndex.getCode());
     // getIndexOf gives a negative value when the code is absent, which falls back to the first
     // entry.
     m_IndexList.asComponent().setSelectedIndex(j>0?j:0);
     fillSearchTextWithDefaults();

     // get components prepared for action
     m_IndexList.asComponent().addItemListener(this);
     m_IndexList.asComponent().addActionListener(this);

    handleItemSelection(m_IndexList.asComponent().getSelectedItem());
  }

  public void setIndexLabelFilter(List tags)
  {
    // A null or empty list turns filtering off. The indexes are always reloaded.
    if (m_IndexLabelFilterTags == null) m_IndexLabelFilterTags = new ArrayList();
    else m_IndexLabelFilterTags.clear();

    if (tags != null) m_IndexLabelFilterTags.addAll(tags);
    loadIndexes();
  }

  private void filterIndexLabels(IndexTagModel indexLabels)
  {
    if (m_IndexLabelFilterTags == null || m_IndexLabelFilterTags.size()==0) return;
    // The loop runs backwards because entries are removed during iteration.
    for(int i = indexLabels.size()-1; i >= 0; i--)
    {
      IndexTagModel.Entry std = (IndexTagModel.Entry) indexLabels.getEntry(i);
      if (!m_IndexLabelFilterTags.contains(std.getTag()))
        indexLabels.remove(std);
    }
  }


  public void autoSearch(String sSearchString,char cIndex)
  {
    m_bSiciSrch = false;
    m_tableModel.tableChanged();

    if(sSearchString!=null && !sSearchString.equals(""))
    {
      String displaySearch = sSearchString;

      // A trailing backslash-space is stripped only from the displayed text. The key keeps it. For
      // "smith\ " the display is "smith".
      if (displaySearch.length() >= 2 && displaySearch.charAt(displaySearch.length() - 2) == '\\' &&
          displaySearch.charAt(displaySearch.length() - 1) == ' ' )
        displaySearch = displaySearch.substring(0,displaySearch.length() - 2);

      setSelectedItem(String.valueOf(cIndex));
      getSearchTagType();
      // The index character is prefixed to form the key. For 'a' and "smith" the key is "asmith".
      sSearchString = cIndex+ sSearchString;
      doBrowse(sSearchString, displaySearch, String.valueOf(cIndex));
    }
  }


  /**
   * Marks this browse as the headings report entry.
   */
  public void setIsHeadingsReportEntry(boolean bIsHeadRptEntry)
  {
    m_bIsHeadRptEntry = bIsHeadRptEntry;
  }

  public boolean getSuppressAuthority()
  {
    return m_bSuppressAuthority;
  }

  public void setSuppressAuthority(boolean b)
  {
    // An unchanged value is ignored. The connection is told only when one exists.
    if (b == m_bSuppressAuthority ) return;
    m_bSuppressAuthority = b;
    SearchConnection conn = getConnection();
    if(conn!=null) conn.suppressAuthorities(m_bSuppressAuthority);
  }

  public void setEnableQuit(boolean b)
  {
  }

  public void setEnableText(boolean b)
  {
    m_bEnableText = b;
  }

  public boolean getEnableText()
  {
    return m_bEnableText;
  }

  public void setEnableIndexList(boolean b)
  {
    m_bEnableIndexList = b;
  }
  public boolean getEnableIndexList()
  {
    return m_bEnableIndexList;
  }

  public boolean getCanToggleMode()
  {
    return m_bCanToggleMode;
  }

  public void setCanToggleMode(boolean canToggle)
  {
    m_bCanToggleMode = canToggle;
    // The mode selector is shown only when toggling is allowed, the mode is not routing, and
    // Z39.50 or INN-View searching is available.
    m_ModeBox.setVisible(m_bCanToggleMode && (m_CurrentMode!=BrowseMode.ROUT &&
        (m_bAllowZ39Searches  && m_milz39.getZ39IsAvailable() ||
        (m_ILSModel.isDisplayInnAuthBtn() && m_bAllowInnViewSearch &&
        m_CurrentMode!=BrowseMode.ROUT && isINNViewAvailable()))));
  }

  /**
   * Replaces the default search targets, keyed by index code.
   */
  public void setDefaultTargets(Map targets)
  {
    m_DefaultTargets.clear();

    // A null map simply leaves the defaults empty. The search text is then not refilled.
    if (targets == null) return;
    if (targets.keySet()!=null)
    {
      Iterator iterator = targets.keySet().iterator();
      while (iterator.hasNext())
      {
        Object tag = iterator.next();
        m_DefaultTargets.put(tag,targets.get(tag));
      }
    }
    fillSearchTextWithDefaults();
  }

  /**
   * Fills the search text with the default target for the selected index.
   */
  private void fillSearchTextWithDefaults()
  {
    PopModel.Entry entry = m_IndexList.getSelectedEntry();
    // Only indexes that have a default target overwrite the search text. The text is selected so
    // that typing replaces it.
    if (entry!=null &&
        m_DefaultTargets.containsKey(entry.getCode()))
    {
      setSearchText(m_DefaultTargets.get(entry.getCode()).toString());
      m_Text.selectAll();
    }
  }


  public boolean checkRecnum(String sRecnum, int nRecordEvent)
  {
    boolean enableSelect = true;
    boolean isValidRecnum = true;

    // A null or empty recnum returns false without touching the Select button.
    if (sRecnum == null || sRecnum.length() == 0) return false;
    RecordID recID = RecordID.getRecordID(sRecnum);
    RecordType rectype = recID.getRecordType();
    // Allowing BIB accepts every record type. Otherwise the record's type must be among the
    // allowed rectypes.
    if (!m_Rectypes.contains(RecordType.BIB) && !m_Rectypes.contains(rectype)) {
      logger.debug("disabling select here, rectype="+rectype);
      enableSelect = false;
      isValidRecnum = false;
    }

    // Swing components are updated on the event thread. From any other thread the caller blocks
    // until the update is done, and failures are ignored.
    if (EventQueue.isDispatchThread()) m_Select.setEnabled(enableSelect);
    else
    {
      final boolean b = enableSelect;
      try
      {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() { m_Select.setEnabled(b); }
        });
      } catch (Exception ignored) { }
    }

    return isValidRecnum;
  }

  /**
   * Used to verify that each record that is added to the list
   * matches the rectypes specified by setRectypes()
   */
  public void setValidateRectype(boolean bValidateRectype)
  {
    m_bValidateRectype = bValidateRectype;
  }

  private boolean checkRectype(String sRecId)
  {
    // A null id fails silently. With validation off, any non-null id passes.
    if (sRecId == null) return false;
    if (!m_bValidateRectype) return true;
    RecordID recID;
    try { recID = RecordID.getRecordID(sRecId); }
    catch (RecordID.ParseException e) { recID = null; }
    boolean valid = false;
    if (recID != null) valid = m_Rectypes.contains(recID.getRecordType());
    if (!valid)
    {
      milmsgbox dlg = new milmsgbox("Warning");
      StringBuffer msg = new StringBuffer();
      for (int i = 0; i < m_Rectypes.size(); i++)
      {
        RecordType rectype = m_Rectypes.get(i);
        msg.append(rectype.getDisplay());
        // The allowed types are joined with ", " and ended with ".", for example "A, B.".
        if (i + 1 < m_Rectypes.size())
        {
          msg.append(", ");
        }
        else
        {
          msg.append(".");
        }
      }
      dlg.addMessage(m_String.format("Record selected is not valid for this " +
                                     "operation.  Record type must be %0", msg));
      dlg.showDialog(this);
    }
    return valid;
  }

  /**
   * Sets verify-heading mode and, when enabled by the dp_verify option,
   * shows the authority-only checkbox accordingly.
   */
  public void setIsVerifyHeading(boolean verifyHeading)
  {
    m_bVerifyHeading = verifyHeading;
    // The checkbox is shown only when the dp_verify option is on and the model is not compact. In
    // that case it is always checked, even when it is hidden.
    if (EOFactory.getEOBoolean("dp_verify",false) &&
        m_DispOnlyAuthRecords != null &&
        m_tableModel != null &&
        !(m_tableModel instanceof CompactBrowseTableModel))
    {
        m_DispOnlyAuthRecords.setVisible(verifyHeading);
      m_DispOnlyAuthRecords.setSelected(true);
    }
  }

  //----------------------------------------------------------
  //  TO DO BROWSE
  //----------------------------------------------------------
  public void doBrowse()
  {
    // An empty key browses on the currently selected index type.
    doBrowse("","",getSearchTagType());
  }

  public void doBrowse(String key)
  {
    // The first character of the key is the index tag and the rest is the text. "tsmith" gives
    // text "smith" and tag "t". An empty or null key gives empty text and tag.
    if (key!=null && key.length() > 0) doBrowse(key,key.substring(1),key.substring(0,1));
    else doBrowse(key,"","");
  }



  public void doBrowse(String key,String sText,String sTag)
  {
    cancelBookJacketThreads();

    // The watermark card is shown before the table is cleared and the new search starts.
    CardLayout cl = (CardLayout)m_BrowseResultPane.getLayout();
    cl.show(m_BrowseResultPane,"WATERMARK");

    String oldString = null;
    m_sSelectedString = "";
    char cIndexTag = 0;
    // Text, table and selection are reset while holding the table model lock so rendering cannot
    // see a half-cleared model.
    synchronized( m_tableModel )
    {
      if ( sText != null && sText.length() > 0 )
      {
        m_Text.setText( sText );
      }
      m_Text.setEnabled( m_bEnableText );
      m_IndexList.asComponent().setEnabled( m_bEnableIndexList );
      clearData();
      m_Table.getSelectionModel().clearSelection();
      m_ILSModel.clearParentAndChild();

      if ( key == null ) key = "";
      if (m_searchPreProcessor != null)
      {
        // The pre-processor may rewrite the key before it is stored and recorded as a recent
        // search.
        key = m_searchPreProcessor.preProcess(m_Rectypes, key);
      }
      synchronized(this) { m_sSearchString = key; }

      if ( m_bAllowRecentOptions )
      {
        if ( !m_sSearchString.equals( "" ) && m_bInteractiveSearch )
        {
          addLastSearch(m_sSearchString,getActionDesc(m_sSearchString),sText,sTag);
          m_bSuppressAuthority = false;
        }
      }
      else m_bSuppressAuthority = true;

      m_Sici = null;
      if(key.length() > 0)
         cIndexTag = key.charAt( 0 );
      if ( m_CurrentMode == BrowseMode.REMOTE || m_CurrentMode == BrowseMode.INNAUTH )
      {
        // In the remote modes an empty key returns without browsing. Otherwise the first character
        // names the index, stored as the remote tag for INNAUTH and as the local tag for REMOTE.
        if (m_sSearchString.length()>0)
        {
          if ( m_CurrentMode == BrowseMode.INNAUTH )
            m_RemoteIndexTag = getIndexInfo( m_sSearchString.substring( 0, 1 ) );
          else
            m_LocalIndexTag = getIndexInfo( m_sSearchString.substring( 0, 1 ) );
          z39setupBrowse();
        }
        return;
      }

      if ( m_CurrentMode == BrowseMode.ROUT )
      {
        routSetupBrowse();
        return;
      }

      // A SICI search applies only in serials check-in mode and only when the SICI tag is set,
      // since a zero tag would otherwise match the zero cIndexTag of an empty key.
      if ( m_bSerialsCheckinMode && cIndexTag == Sici_tag && Sici_tag != 0 )
      {
        m_Sici = new milsici(key.substring( 1 ));
        // The original key is kept so the SICI index can be reselected in the combo box after the
        // search, on both the success and fall-through paths.
        oldString = key;
        // force the operation to be i and set up
        key = "i"+m_Sici.getIssn();
        if ( key.length() > 1 )
        {
          cIndexTag = 'i';
          synchronized( this ) { m_sSearchString = key; }
          m_bSiciSrch = true;
        }
      }
      else if ( cIndexTag == '.' )
      {
        m_LocalIndexTag = getIndexInfo( "." );
        // Record-number keys are lowercased before validation.
        m_sSearchString = m_sSearchString.toLowerCase();
        String errMessage = RecordID.isValid(m_sSearchString, true);
        if (errMessage == null)
        {
          // Drops the leading '.' index tag and the final character. For ".b12345x" the recnum is
          // "b12345".
          String recnum = m_sSearchString.substring( 1, m_sSearchString.length()-1 );
          if (checkRectype(recnum) && checkRecnum(recnum,0))
          {
            sendRecnum( recnum, 0 );
            clearData();
          }
        }
        else
        {
          milmsgbox m = new milmsgbox( "Error" );
          m.addMessage( errMessage );
          // Static focus is released so the error dialog can take focus, then restored and
          // refocused after the dialog closes.
          m_Text.setStaticFocus(false);
          if(AppContext.isWebSkin()) AppContext.transferFocus(m_Text);
          m.showDialog( this );
          m_Text.setStaticFocus( true );
          m_Text.requestFocus();//to ensure it gets it back after its lost it.
        }
        return;
      }

      if (!m_sSearchString.equals(""))
      {
        IndexTagModel.Entry indexTag = getIndexInfo(m_sSearchString.substring(0, 1));
        if (indexTag==null)
        {
          // An unknown tag still becomes the current index, as a placeholder with empty labels.
          indexTag = new IndexTagModel.Entry(m_sSearchString.substring(0, 1), "", "");
        }
        if (m_CurrentMode == BrowseMode.INNVIEW ) { m_RemoteIndexTag = indexTag; }
        else {  m_LocalIndexTag = indexTag; }
        this.busyCursor();
        if (search()) {
          if(oldString!=null)
          {
            m_IndexList.asComponent().setSelectedItem(getIndexInfo( oldString.substring( 0, 1 )));
          }
          this.unbusyCursor();
          return;
        }
        this.unbusyCursor();
      }
      if ( oldString != null )
      {
        m_IndexList.asComponent().setSelectedItem( getIndexInfo( oldString.substring( 0, 1 )));
      }
      logger.debug("Done browsing.");
    }
  }

  /**
   * Returns the text of the browse entry box.
   *
   * @return String
   */
  public String getText()
  {
    // The returned text is trimmed, so leading and trailing spaces never reach the caller.
    return (m_Text.getText().trim());
  }

}
