/*
 * Holds the state and helpers shared by the count-use scanning modes that extend it: the main
 * panel, Close action, card and label panels, items-scanned label and index filter. It maps count
 * codes between letters, field codes and indexes, points the protocol's use-count increment at a
 * chosen field, switches cards and formats the items-scanned label. Subclasses supply the panel
 * building, loading, lifecycle and listener methods left abstract here.
 */
package com.taltalix;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;

public abstract class useCountModeImpl extends milmainpanel.NavModeImpl
	implements ChangeListener, TableModelListener

{
   public static final String COUNT_TYPE_A = "a"; 
   public static final String COUNT_TYPE_B = "b";
   public static final String COUNT_TYPE_C = "c";
   /**
    * Only indexes 0 to 2 select a field in setInLibraryUseCountFld, so PORTABLE_INDX and
    * BYPATRON_INDX leave the increment field unchanged there.
    */
   public static final int IUSE1_INDX = 0;
   public static final int IUSE2_INDX = 1;
   public static final int IUSE3_INDX = 2;
   public static final int PORTABLE_INDX = 3;
   public static final int BYPATRON_INDX = 4;
   /**
    * getIndexFromCountType parses these codes as integers, so they must stay numeric strings.
    */
   public static String IUSE1 = "93";
   public static String IUSE2 = "94";
   public static String IUSE3 = "74";
   public static final String SELECT_COUNT = "select_count";
   public static String CLOSE_PATRON_RECORD = "closepatronrecord";

   protected milcircmainpanel m_MainPanel;
   protected JLabel m_ItemsScannedLbl;
   protected iiiaction m_ClearActn;
   protected iiipanel m_CardPanel;
   protected iiipanel m_LabelPanel;
   protected ArrayList m_IndexLabelFilter;

   public useCountModeImpl( OptionKey key,
			    String sActionID,
			    String sActionName,
			    String sDesc )
   {
      super( key, sActionID, sActionName, sDesc );
      
   }

   public abstract Object buildPanel();
   public abstract void createLoader();
   public abstract SwingWorker getLoader();
   public abstract String getName(); 
   public abstract void setPanel( Object panel );
   public abstract Object getPanel();
   public abstract String getPanelName();
   public abstract String toString();
   public abstract void performSpecialOperation();
   public abstract void clear();
   public abstract void updateProperty( String propName, Object value );
   public abstract void setInLibraryUse();
   public abstract void requestFocus();

   public boolean hasSpecialOperation()
   {  
      return( true );
   }

   public abstract boolean doQuit();

   /**
    * Maps "a", "b" or "c" to IUSE1, IUSE2 or IUSE3; any other string gives null, and a null
    * argument throws NullPointerException.
    */
   protected String getCountType( String sPortableCountType )
   {
      if( sPortableCountType.equals( COUNT_TYPE_A ) )
         return IUSE1;
      else if( sPortableCountType.equals( COUNT_TYPE_B ) )
         return IUSE2;
      else if( sPortableCountType.equals( COUNT_TYPE_C ) )
         return IUSE3;
      else
         return null;
   }

   /**
    * Reverse of the code table, e.g. 74 matches IUSE3 and gives 2; unmatched codes give -1.
    */
   protected int getIndexFromCountType( int nCountType )
   {
      if( nCountType == Integer.parseInt( IUSE1 ) )
         return IUSE1_INDX;
      else if( nCountType == Integer.parseInt( IUSE2 ) )
         return IUSE2_INDX;
      else if( nCountType == Integer.parseInt( IUSE3 ) )
         return IUSE3_INDX;
      else
         return -1;
   }

   protected void setInLibraryUseCountFld( int nIndex )
   {
      // Indexes outside 0 to 2 match no case and leave the protocol's increment field as it was.
      switch( nIndex )
      {
         case IUSE1_INDX: milcircmainpanel.m_Protocol.setUseCountIncrementField( IUSE1 );
            break;
         case IUSE2_INDX: milcircmainpanel.m_Protocol.setUseCountIncrementField( IUSE2 );
            break;
         case IUSE3_INDX: milcircmainpanel.m_Protocol.setUseCountIncrementField( IUSE3 );
            break;
      }
   }

   /**
    * Runs the subclass's clear, which empties the table and resets the counter, then ends the
    * protocol's use-count mode before a new field is chosen.
    */
   protected void changeUseCountFld(  )
   {
      clear();
      milcircmainpanel.m_Protocol.setUseCountModeDone();
   }

   protected void setDefaultButton( JButton button )
   {
      // Does nothing while the main panel has no root pane.
      if( m_MainPanel.getRootPane() != null )
         m_MainPanel.getRootPane().setDefaultButton( button );
   }

   /**
    * Always clears the default button; the card switch needs m_CardPanel to exist and to use an
    * iiicardlayout, or the cast fails.
    */
   protected void showCard( String sPanelName )
   {
      setDefaultButton( null );
      if( m_CardPanel != null ) 
      {         
         iiicardlayout layout = ( iiicardlayout ) m_CardPanel.getLayout();
         layout.show( m_CardPanel, sPanelName );
      }
   }

   /**
    * Creates the label on first use, which lets subclasses call this before placing
    * m_ItemsScannedLbl; a count of 4 fills the %0 placeholder with "4".
    */
   public void updateItemsScannedCount( int nCount )
   {
      String sCount = String.valueOf( nCount );
      Object[] params = { sCount };
      String sItemsScanned = milstring.getInstance().format( "ITEMS SCANNED: %0", params );
      if( m_ItemsScannedLbl == null )
         m_ItemsScannedLbl = new JLabel();
      m_ItemsScannedLbl.setText( sItemsScanned );
   }

   public boolean isSubMode()
   {
      return true;
   }
}
