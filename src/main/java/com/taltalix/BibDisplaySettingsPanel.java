/*
 * Lets the user choose between a default and a custom bibliographic record display and, for the
 * custom case, which fixed-length and variable-length fields are shown and in what order. Each
 * kind of field has a pair of lists: the fields being displayed and the fields still available.
 * The Add, Remove, Up and Down buttons, double-clicks and typed letters move or select entries
 * between and within each pair. changeSettings refills both pairs from loginOptions, and
 * updateOptions writes the displayed lists back as comma-separated codes. Every move and every
 * radio-button change sets the shared hasDataChanged flag. The widgets are laid out lazily, the
 * first time getSettingsPanel calls pack.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import com.taltalix.resources.ResourceManager;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class BibDisplaySettingsPanel extends iiiwizardpanel
   implements ActionListener, KeyListener, FocusListener, MouseListener, MilSettingsPanel.Settings
{
   /* ===================
      Private Variables
      =================== */

   private static milstring m_String = milstring.getInstance();
   /**
    * Set true by any move, reorder or radio-button action. Only setDataChanged sets it back to
    * false.
    */
   private boolean	hasDataChanged = false;
   private   String	m_sUserName;
   private   boolean 	m_bShowPCODE4;
   private   String     m_patronImageTag;
   private   String     m_patronSignatureTag;
   /**
    * Guards pack so the components are added to m_SettingsPanel only once, however often
    * getSettingsPanel is called.
    */
   private   boolean	m_bPacked;
   private 	JList   		m_CurrentListF;
   private 	JList   		m_AvailableListF;
   private 	JList   		m_CurrentListV;
   private 	JList   		m_AvailableListV;
   private	JButton			m_AddBtnF;
   private	JButton			m_RemoveBtnF;
   private	JButton			m_UpBtnF;
   private	JButton			m_DownBtnF;
   private	JButton			m_AddBtnV;
   private	JButton			m_RemoveBtnV;
   private	JButton			m_UpBtnV;
   private	JButton			m_DownBtnV;
   /**
    * The outer container returned by getSettingsPanel. pack stacks the two radio buttons and then
    * the two titled field groups in it.
    */
   private final ScrollableIIIPanel  m_SettingsPanel;

   /**
    * m_Default and m_Custom share one ButtonGroup, so selecting one clears the other.
    * changeSettings always selects exactly one of them.
    */
   private JRadioButton m_Default = null;
   private JRadioButton m_Custom = null;

   /* =====================
      Public Variables
      ===================== */

   public static final char    FIX  = 'F';
   /**
    * 'V' marks variable-length entries and 'F' marks fixed-length ones, both as the TypedEntry
    * type and as the prefix of each code in the saved option strings.
    */
   public static final char    VAR  = 'V';



   public
   BibDisplaySettingsPanel( String sUserName )
   {
      m_SettingsPanel = new ScrollableIIIPanel();
      m_SettingsPanel.disableVerticalScrollBar( false );

      m_Default = computil.getJRadioButton( "Default display", 3.0 );
      m_Default.setActionCommand( "Default" );
      m_Default.addActionListener( this );

      m_Custom = computil.getJRadioButton( "Custom display", 3.0 );
      m_Custom.setActionCommand( "Custom" );
      m_Custom.addActionListener( this );

      ButtonGroup patronViewGroup = new ButtonGroup();
      patronViewGroup.add( m_Default );
      patronViewGroup.add( m_Custom );

      m_sUserName = sUserName;

      m_bShowPCODE4 = (EOFactory.getEOInt( "pcode4_max", 0 ) > 0 &&
         fixflds.isDivisionSet( "" + FieldSpecFactory.getFix("126").getFixnum() ));
      m_patronImageTag = EOFactory.getEOString( "milpix_tag", "y" );
      m_patronSignatureTag = EOFactory.getEOString( "has_signature", "" );

      /* Initialize the JLists used in this class */
      m_CurrentListF = new JList( new FieldListModel() );
      // Each list gets its own FieldListModel. Only the two available models are set to sort, so
      // the displayed lists keep the order the user builds, and that is the order updateOptions
      // saves.
      m_AvailableListF = new JList( new FieldListModel() );
      m_CurrentListV = new JList( new FieldListModel() );
      m_AvailableListV = new JList( new FieldListModel() );

      ((FieldListModel)m_AvailableListF.getModel()).setEnableSort( true );
      ((FieldListModel)m_AvailableListV.getModel()).setEnableSort( true );
      // The panel listens to all four lists: typing jumps to the first matching entry, gaining
      // focus clears the partner list's selection, and a double-click moves entries.
      m_CurrentListF.addKeyListener( this );
      m_AvailableListF.addKeyListener( this );
      m_CurrentListV.addKeyListener( this );
      m_AvailableListV.addKeyListener( this );
      m_CurrentListF.addFocusListener( this );
      m_AvailableListF.addFocusListener( this );
      m_CurrentListV.addFocusListener( this );
      m_AvailableListV.addFocusListener( this );
      m_CurrentListF.addMouseListener( this );
      m_AvailableListF.addMouseListener( this );
      m_CurrentListV.addMouseListener( this );
      m_AvailableListV.addMouseListener( this );

      // Fills both available lists and empties both displayed lists, so every field starts out as
      // available until changeSettings moves saved ones across.
      loadAvailableFields();

      ResourceManager.getInstance();
      SierraImage sierraImage = SierraImage.getInstance();

      // The Add buttons point left and the Remove buttons point right, matching pack, which places
      // the displayed list to the left of the available list.
      m_AddBtnF = new JButton( computil.getLeftArrow() );
      m_RemoveBtnF = new JButton( computil.getRightArrow() );
      m_UpBtnF = new JButton( new ImageIcon( sierraImage.getImage( 0, "tbarrowup.png" ) ) );
      m_DownBtnF = new JButton( new ImageIcon( sierraImage.getImage( 0, "tbarrowdown.png" ) ) );
      m_AddBtnV = new JButton( computil.getLeftArrow() );
      m_RemoveBtnV = new JButton( computil.getRightArrow() );
      m_UpBtnV = new JButton( new ImageIcon( sierraImage.getImage( 0, "tbarrowup.png" ) ) );
      m_DownBtnV = new JButton( new ImageIcon( sierraImage.getImage( 0, "tbarrowdown.png" ) ) );

      m_AddBtnF.addActionListener( this );
      m_RemoveBtnF.addActionListener( this );
      m_UpBtnF.addActionListener( this );
      m_DownBtnF.addActionListener( this );
      m_AddBtnV.addActionListener( this );
      m_RemoveBtnV.addActionListener( this );
      m_UpBtnV.addActionListener( this );
      m_DownBtnV.addActionListener( this );
   }



   /**
    * Switches only the eight move and reorder buttons. The lists and radio buttons stay usable, so
    * double-clicks still move entries while Default is selected.
    */
   public void
   setEnabled( boolean bEnabled )
   {
      m_AddBtnF.setEnabled( bEnabled );
      m_RemoveBtnF.setEnabled( bEnabled );
      m_UpBtnF.setEnabled( bEnabled );
      m_DownBtnF.setEnabled( bEnabled );
      m_AddBtnV.setEnabled( bEnabled );
      m_RemoveBtnV.setEnabled( bEnabled );
      m_UpBtnV.setEnabled( bEnabled );
      m_DownBtnV.setEnabled( bEnabled );
   }



   public void
   pack()
   {
      // A second call returns at once. Without this check, each call to getSettingsPanel would add
      // another copy of the radio buttons and field groups.
      if ( m_bPacked )
         return;

      /* === Build a panel that draws the JList for the user to see === */
      m_SettingsPanel.setLayout( new stacklayout( 6 ) );
      m_SettingsPanel.add(m_Default);
      m_SettingsPanel.add(m_Custom);

      JPanel SettingsPanel = new JPanel();
      SettingsPanel.setLayout( new BorderLayout() );

      JPanel panel = new JPanel();
      JPanel subPanel = new JPanel(new BorderLayout());
      JScrollPane scrollPane = new JScrollPane( m_CurrentListF );
      scrollPane.setPreferredSize(new Dimension(150, 200) );

      subPanel.add( computil.getJLabelFor( "&Displayed Fields", m_CurrentListF ), BorderLayout.NORTH );
      subPanel.add( scrollPane );
      panel.add( subPanel );

      JPanel buttonPanel = new JPanel(new GridBagLayout() );
      buttonPanel.add(m_AddBtnF, new iiigbc(0,0));
      buttonPanel.add(m_RemoveBtnF, new iiigbc(0,1));
      panel.add( buttonPanel );

      subPanel = new JPanel(new BorderLayout());
      scrollPane = new JScrollPane( m_AvailableListF );
      scrollPane.setPreferredSize(new Dimension(150, 200) );
      subPanel.add( computil.getJLabelFor( "&Available Fields", m_AvailableListF ), BorderLayout.NORTH );
      subPanel.add( scrollPane );
      panel.add( subPanel );

      JPanel bottomPanel = new JPanel(new GridLayout() );
      JPanel bottomLeftPanel = new JPanel(new FlowLayout() );
      bottomLeftPanel.add(m_UpBtnF);
      bottomLeftPanel.add(m_DownBtnF);
      bottomPanel.add(bottomLeftPanel,new iiigbc(0,0));
      bottomPanel.add(Box.createGlue(),new iiigbc(1,0));

      SettingsPanel.add( panel, BorderLayout.CENTER );
      SettingsPanel.add( bottomPanel, BorderLayout.SOUTH );

      SettingsPanel.setBorder( BorderFactory.createTitledBorder( m_String.getString( "Fixed-length Fields Custom Display Settings" ) ));

      // The variable-length group below is built the same way as this fixed-length group, only
      // with the V lists and buttons.
      m_SettingsPanel.add( SettingsPanel );

      SettingsPanel = new JPanel();
      SettingsPanel.setLayout( new BorderLayout() );

      panel = new JPanel();
      subPanel = new JPanel(new BorderLayout());
      scrollPane = new JScrollPane( m_CurrentListV );
      scrollPane.setPreferredSize(new Dimension(150, 200) );

      subPanel.add( computil.getJLabelFor( "&Displayed Fields", m_CurrentListV ), BorderLayout.NORTH );
      subPanel.add( scrollPane );
      panel.add( subPanel );

      buttonPanel = new JPanel(new GridBagLayout() );
      buttonPanel.add(m_AddBtnV, new iiigbc(0,0));
      buttonPanel.add(m_RemoveBtnV, new iiigbc(0,1));
      panel.add( buttonPanel );

      subPanel = new JPanel(new BorderLayout());
      scrollPane = new JScrollPane( m_AvailableListV );
      scrollPane.setPreferredSize(new Dimension(150, 200) );
      subPanel.add( computil.getJLabelFor( "&Available Fields", m_AvailableListV ), BorderLayout.NORTH );
      subPanel.add( scrollPane );
      panel.add( subPanel );

      bottomPanel = new JPanel(new GridLayout() );
      bottomLeftPanel = new JPanel(new FlowLayout() );
      bottomLeftPanel.add(m_UpBtnV);
      bottomLeftPanel.add(m_DownBtnV);
      bottomPanel.add(bottomLeftPanel,new iiigbc(0,0));
      bottomPanel.add(Box.createGlue(),new iiigbc(1,0));

      SettingsPanel.add( panel, BorderLayout.CENTER );
      SettingsPanel.add( bottomPanel, BorderLayout.SOUTH );

      SettingsPanel.setBorder( BorderFactory.createTitledBorder( m_String.getString( "Variable-length Fields Custom Display Settings" ) ));

      m_SettingsPanel.add( SettingsPanel );

      m_bPacked = true;
   }



   public void
   setDataChanged( boolean bChanged )
   {
 	  hasDataChanged = bChanged;
   }



   public boolean
   isDataChanged()
   {
 	  return hasDataChanged;
   }

   /**
    * Entries come from the "milbool" edit options for bibliographic records. Fixed specs become
    * 'F' entries keyed by FieldUtils.getFixnumStr; variable specs become 'V' entries keyed by
    * their one-character tag.
    */
   private void
   loadAvailableFields()
   {
      editoptions options = editoptions.getOptions( "milbool" );

      // Fixed-Length fields
	   List fixSpecs = options.getDispCodeFix( RecordType.BIB );
	   ((FieldListModel)m_CurrentListF.getModel()).removeAllElements();
	   FieldListModel fieldListModel = ((FieldListModel)m_AvailableListF.getModel());
	   fieldListModel.removeAllElements();
	   int cnt = fixSpecs.size();
	   for ( int i = 0; i < cnt; ++i )
	   {
	   	FieldSpec.Fix spec = (FieldSpec.Fix)fixSpecs.get( i );
	   	String sFixnum = FieldUtils.getFixnumStr( spec.getFixnum() );
	   	fieldListModel.addElement( new TypedEntry( 'F', sFixnum, fixflds.getName( sFixnum ) ) );
	   }

      // Variable-Length fields
	   ((FieldListModel)m_CurrentListV.getModel()).removeAllElements();
	   fieldListModel = ((FieldListModel)m_AvailableListV.getModel());
	   fieldListModel.removeAllElements();
	   List varSpecs = options.getDispCodeVar( RecordType.BIB );
	   int cnt1= varSpecs.size();
	   for ( int i = 0; i < cnt1; ++i )
	   {
	   	FieldSpec.Var spec = (FieldSpec.Var)varSpecs.get( i );
	   	String tag = String.valueOf( spec.getTag() );
	   	// A tag of 'M' is never offered. Other tags are kept only if they are letters or '1', so
	   	// with tags 'a', '1', '2' and 'M', only 'a' and '1' are listed.
	   	if ( spec.getTag() != 'M' )
	   	{
	   		if ( Character.isLetter( spec.getTag() ) || spec.getTag() == '1' )
	   			fieldListModel.addElement( new TypedEntry( 'V', tag, varflds.getName( RecordType.BIB, tag ) ) );
	   	}
	   }
   }

   /**
    * Moves every selected entry of fromList into toList. A sorted target places each entry in
    * description order, and an unsorted displayed list appends it at the end. Removal from
    * fromList goes through FieldListModel.removeElement, which matches by description.
    */
   private void
   moveSelection( JList fromList, JList toList )
   {
	   // Any rows selected?
	   Object[]	objs = fromList.getSelectedValues();
	   // An empty selection changes nothing and leaves hasDataChanged as it was.
	   if ( objs.length > 0 )
	   {
	   		// Get the first selection;  we'll use this to select
	   		// a new row after the move.
	   		int nIndex = fromList.getSelectedIndices()[0];

	   		// Add selected items to the "to" list
	   		for ( int i = 0; i < objs.length; i++ )
	   		{
	   			((FieldListModel)toList.getModel()).addElement( objs[i] );
	   			((FieldListModel)fromList.getModel()).removeElement( objs[i] );
	   		}

	   		// Make sure index isn't out of bounds.
	   		if ( nIndex > fromList.getModel().getSize() - 1)
	   			nIndex = fromList.getModel().getSize() - 1;

	   		// Scroll the added item into view
	   		if ( toList == m_CurrentListF )
	   			toList.ensureIndexIsVisible( toList.getModel().getSize() - 1 );

	   		// Re select an item at the selection place outlined above.
	   		fromList.setSelectedIndex( nIndex );

	   		// Afterwards the source list selects the row at the old first-selected index, clamped
	   		// to the new last row, so repeated clicks can keep moving neighbouring entries.
	   		hasDataChanged = true;
	   }
   }

   /**
    * Lifts the selected block one row. With [A,B,C,D] and C,D selected, the insert index is
    * indexOf(C)=2, which drops to 1. Removing C and D gives [A,B], and inserting them at 1 and 2
    * gives [A,C,D,B]. A block already at the top stays at index 0.
    */
   private void
   moveSelectionUp( JList list )
   {
	   // Any rows selected?
	   Object[]	objs = list.getSelectedValues();
	   int nInsertIndex = 0;
	   if ( objs.length > 0 )
	   {
   			// indexOf relies on DefaultListModel's equals lookup, and objs holds the very objects
   			// in the model, so this finds the first selected entry.
   			nInsertIndex = ((FieldListModel)list.getModel()).indexOf( objs[0] );
   			if ( nInsertIndex > 0 )
   				nInsertIndex--;

			// Delete the selections
			for ( int i = 0 ; i < objs.length; i++ )
			    ((FieldListModel)list.getModel()).removeElement( objs[i] );

		    // Reinsert them higher up in the list
			for ( int i = 0 ; i < objs.length; i++ )
			    ((FieldListModel)list.getModel()).insertElementAt
				  ( objs[i] ,nInsertIndex + i );

			// Reselect the selections in their new location
		    list.setSelectedIndex( nInsertIndex );

		    // Only the first moved row ends up selected, even when several were moved.
		    hasDataChanged = true;
   	   }
   }

   /**
    * Lowers the selected block one row. With [A,B,C,D] and A,B selected, the index 0 becomes 1.
    * Removing A and B leaves [C,D], and reinserting them at 1 and 2 gives [C,A,B,D].
    */
   private void
   moveSelectionDown( JList list )
   {
	   // Any rows selected?
	   Object[]	objs = list.getSelectedValues();
	   int nInsertIndex = 0;
	   if ( objs.length > 0 )
	   {
   			// Find the insert position for the new selection.
   			nInsertIndex = ((FieldListModel)list.getModel()).indexOf( objs[0] );
   			// An entry already in the last row keeps its index. With [A,B,C] and C selected, the
   			// index stays 2, and reinsertion puts C back in the same place.
   			if ( nInsertIndex < list.getModel().getSize() - 1 )
   				nInsertIndex++;

			// Delete the selections
			for ( int i = 0 ; i < objs.length; i++ )
			    ((FieldListModel)list.getModel()).removeElement( objs[i] );

		    // Reinsert them lower down in the list
			if ( nInsertIndex > list.getModel().getSize() )
				nInsertIndex = list.getModel().getSize();

			// The clamp above keeps insertion in range. With [A,B,C] and B,C selected, the index
			// becomes 2, removal leaves [A] of size 1, the index is clamped to 1, and B and C are
			// reinserted unchanged.
			for ( int i = 0 ; i < objs.length; i++ )
			    ((FieldListModel)list.getModel()).insertElementAt
				  ( objs[i] ,nInsertIndex + i );

		    // Reselect the selections in their new location.
		    list.setSelectedIndex( nInsertIndex );

		    hasDataChanged = true;
	   }

   }

   /**
    * Selects the first entry whose displayed description starts with cKey in either case. Typing
    * 't' picks the first entry starting with 't' or 'T'. If nothing matches, the selection is left
    * alone.
    */
   private void
   findFirstMatch( JList list, char cKey )
   {
      for ( int i = 0; i < list.getModel().getSize(); ++i )
      {
   	   TypedEntry entry = (TypedEntry)list.getModel().getElementAt( i );

   	   if ( (entry.toString().charAt(0) == Character.toLowerCase(cKey))
   	      || entry.toString().charAt(0) == Character.toUpperCase(cKey) )
         {
            // Found a match.
            list.setSelectedIndex( i );

            // Scroll the new selection into view.
            list.ensureIndexIsVisible( i );
            return;
         }
      }
   }

   /*  ================================================
    	Listener methods.
    	================================================ */

   public void
   actionPerformed( ActionEvent ae )
   {
   		// Two separate if-chains, one for the fixed-length buttons and one for the variable-length
   		// buttons and radio buttons. Each event source matches at most one branch.
   		if(ae.getSource() == m_AddBtnF)
      		moveSelection( m_AvailableListF, m_CurrentListF );
      	else if(ae.getSource() == m_RemoveBtnF)
      		moveSelection( m_CurrentListF, m_AvailableListF );
   		else if(ae.getSource() == m_UpBtnF)
      		moveSelectionUp( m_CurrentListF );
      	else if(ae.getSource() == m_DownBtnF)
      		moveSelectionDown( m_CurrentListF );

   		if(ae.getSource() == m_AddBtnV)
      		moveSelection( m_AvailableListV, m_CurrentListV );
      	else if(ae.getSource() == m_RemoveBtnV)
      		moveSelection( m_CurrentListV, m_AvailableListV );
   		else if(ae.getSource() == m_UpBtnV)
      		moveSelectionUp( m_CurrentListV );
      	else if(ae.getSource() == m_DownBtnV)
      		moveSelectionDown( m_CurrentListV );
   		else if(ae.getSource() == m_Custom)
   		{
   			// Choosing Custom turns the move buttons on and counts as a change to be saved.
   			setEnabled( true );
   			hasDataChanged = true;
   		}
   		else if(ae.getSource() == m_Default)
   		{
   			setEnabled( false );
   			hasDataChanged = true;
   		}
   }

   public void
   keyPressed( KeyEvent e )
   {
   }

   public void
   keyReleased( KeyEvent e )
   {
   }

   public void
   keyTyped( KeyEvent e )
   {
      // Every key listener registration is on a JList, so the cast holds for each event that
      // reaches here.
      findFirstMatch( (JList)e.getSource(), e.getKeyChar() );
   }

   public void
   focusGained( FocusEvent e )
   {
   	// Focusing one list of a pair clears the selection in its partner, so only one side of each
   	// pair shows a selection at a time.
   	if ( ( e.getSource() == m_CurrentListF ) && ( !m_AvailableListF.isSelectionEmpty() ) )
         m_AvailableListF.clearSelection();

   	if ( ( e.getSource() == m_AvailableListF ) && ( !m_CurrentListF.isSelectionEmpty() ) )
         m_CurrentListF.clearSelection();

   	if ( ( e.getSource() == m_CurrentListV ) && ( !m_AvailableListV.isSelectionEmpty() ) )
   		m_AvailableListV.clearSelection();

   	if ( ( e.getSource() == m_AvailableListV ) && ( !m_CurrentListV.isSelectionEmpty() ) )
   		m_CurrentListV.clearSelection();

   }

   public void
   focusLost( FocusEvent e )
   {
   }

   public void
   mouseClicked( MouseEvent e )
   {
      // Only a left-button double-click moves entries. It moves the clicked list's whole selection
      // to its partner, just as the matching Add or Remove button would.
      if ( e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton( e ) )
      {
         if ( e.getSource() == m_AvailableListF )
         {
            moveSelection( m_AvailableListF, m_CurrentListF );
         }
         else if ( e.getSource() == m_CurrentListF )
         {
            moveSelection( m_CurrentListF, m_AvailableListF );
         }
         if ( e.getSource() == m_AvailableListV )
         {
        	 moveSelection( m_AvailableListV, m_CurrentListV );
         }
         else if ( e.getSource() == m_CurrentListV )
         {
        	 moveSelection( m_CurrentListV, m_AvailableListV );
         }
      }
   }

   public void
   mouseEntered( MouseEvent e )
   {
   }

   public void
   mouseExited( MouseEvent e )
   {
   }

   public void
   mousePressed( MouseEvent e )
   {
   }

   public void
   mouseReleased( MouseEvent e )
   {
   }

   /* ======================
      Public Inner Classes
      ====================== */

  /**
   * A list model that can keep its entries sorted by description.  Entries are
   * removed by matching their description.
   */
   public class
   FieldListModel extends DefaultListModel
   {
      /**
       * Off by default. The constructor turns it on only for the two available-list models.
       */
      private boolean bSort = false;

      public void
      setEnableSort( boolean bEnable )
      {
         bSort = bEnable;
      }

      /**
       * When sorting is on, the entry goes in front of the first entry whose description compares
       * greater, ignoring case. Adding "Lang" to ["Author","Title"] inserts it at index 1.
       * Otherwise, or when nothing is greater, it is appended.
       */
      public void
      addElement( Object obj )
      {
         if ( bSort )
         {
            TypedEntry newObj = (TypedEntry)obj;
            for ( int i = 0; i < getSize(); ++i )
            {
               TypedEntry listObj = (TypedEntry)getElementAt( i );
               if ( listObj.compareTo( newObj ) > 0 )
               {
                  add( i, newObj );
                  return;
               }
            }
         }

         super.addElement( obj );
      }

      /**
       * Removes the first entry whose description equals obj's, ignoring case, rather than the
       * same object. This lets changeSettings remove an available entry with a freshly built
       * TypedEntry. Returns false when none matches.
       */
      public boolean
      removeElement( Object obj )
      {
         TypedEntry newObj = (TypedEntry)obj;
         for ( int i = 0; i < getSize(); ++i )
         {
            TypedEntry listObj = (TypedEntry)getElementAt( i );
            if ( listObj.compareTo( newObj ) == 0 )
            {
               remove( i );
               return true;
            }
         }

         return false;
      }
   }

   public class
   TypedEntry implements java.lang.Comparable
   {
      /**
       * Either 'F' or 'V' as built in this panel. It is read only by toOptionKey.
       */
      private char m_type;
      private String m_sCode;
      private String m_sDescription;

      public
      TypedEntry( char type, String code, String desc )
      {
         m_sCode = code;
         m_sDescription = desc;
         m_type = type;
      }

      public String
      getCode()
      {
         return m_sCode;
      }

      /**
       * JList renders entries with this description, and findFirstMatch tests its first character.
       */
      public String
      toString()
      {
         return m_sDescription;
      }

      /**
       * Concatenates the type letter and the code, so 'F' with "031" yields "F031", the same form
       * updateOptions writes.
       */
      public String
      toOptionKey()
      {
         return m_type + m_sCode;
      }

      /**
       * Orders by description alone, ignoring case, and ignores type and code. Both sorting and
       * removal in FieldListModel depend on this.
       */
      public int
      compareTo( Object obj )
      {
         TypedEntry typedEntry = (TypedEntry)obj;
         return m_sDescription.toLowerCase().compareTo( typedEntry.m_sDescription.toLowerCase() );
      }
   }

	public void
	changeSettings( loginOptions options )
	{
		// Any stored value starting with "Custom" selects the custom display. updateOptions writes
		// "Custom Display" or "Default Display", so both round-trip correctly.
		String option = options.getValue( OptionKey.CUSTOM_BIB_VIEW, "Default" );
		boolean custom = ( option != null && option.startsWith( "Custom" ) );

		if ( custom )
		{
			m_Custom.setSelected( true );
			setEnabled( true );
		}
		else
		{
			m_Default.setSelected( true );
			setEnabled( false );
		}

		// reload the available fields
		loadAvailableFields();

		// move saved fields to the displayed list
		FieldListModel fieldListModelAv = (FieldListModel) m_AvailableListF.getModel();
		// The displayed models are unsorted, so saved fields reappear in their stored order.
		FieldListModel fieldListModelCur = (FieldListModel) m_CurrentListF.getModel();
		String bibFixFlds = options.getValue( OptionKey.BIB_VIEW_FIXFLDS, "" );
		if ( bibFixFlds != null && bibFixFlds.trim().length() > 0 )
		{
			// A value such as "F031,F084" splits into codes. A leading 'F' is stripped, so bare
			// codes are also accepted. Each code is removed from the available list by description
			// and then appended to the displayed list, even if no available entry matched.
			String fixnums[] = bibFixFlds.split( "," );
			for ( String fixnum : fixnums )
			{
				if ( fixnum.charAt( 0 ) == 'F' )
					fixnum = fixnum.substring( 1 );

				TypedEntry entry = new TypedEntry( 'F', fixnum, fixflds.getName( fixnum ) );
				fieldListModelAv.removeElement( entry );
				fieldListModelCur.addElement( entry );
			}
		}

		// move saved fields to the displayed list
		fieldListModelAv = (FieldListModel) m_AvailableListV.getModel();
		fieldListModelCur = (FieldListModel) m_CurrentListV.getModel();
		// Same handling as the fixed-length string above, with a 'V' prefix and names looked up
		// for bibliographic variable-length tags.
		String bibVarFlds = options.getValue( OptionKey.BIB_VIEW_VARFLDS, "" );
		if ( bibVarFlds != null && bibVarFlds.trim().length() > 0 )
		{
			String tags[] = bibVarFlds.split( "," );
			for ( String tag : tags )
			{
				if ( tag.charAt( 0 ) == 'V' )
					tag = tag.substring( 1 );

				TypedEntry entry = new TypedEntry( 'V', tag, varflds.getName( RecordType.BIB, tag ) );
				fieldListModelAv.removeElement( entry );
				fieldListModelCur.addElement( entry );
			}
		}
	}

	public ScrollableIIIPanel
	getSettingsPanel()
	{
		// The first call builds the layout; later calls return the same panel unchanged.
		pack();
		return m_SettingsPanel;
	}

	public String
	getSettingsTitle()
	{
		return m_String.getString( "Bib Display" );
	}

	@Override
	public void updateOptions( loginOptions options )
	{
		boolean custom = m_Custom.isSelected();
		// Saves the radio choice in a form that changeSettings recognises by its "Custom" prefix.
		options.putValue( OptionKey.CUSTOM_BIB_VIEW, custom ? "Custom Display" : "Default Display" );

		StringBuilder str = new StringBuilder();
		FieldListModel fieldListModel = (FieldListModel) m_CurrentListF.getModel();
		Enumeration<TypedEntry> entries = fieldListModel.elements();
		while ( entries.hasMoreElements() )
		{
			TypedEntry entry = entries.nextElement();
			// getCode returns a String, so this concatenates rather than adds. Codes "031" and
			// "084" produce "F031,F084", and an empty displayed list saves "", which
			// changeSettings treats as no saved fields.
			str.append( 'F' + entry.getCode() );
			if ( entries.hasMoreElements() )
				str.append( ',' );
		}
		options.putValue( OptionKey.BIB_VIEW_FIXFLDS, str.toString() );

		str = new StringBuilder();
		fieldListModel = (FieldListModel) m_CurrentListV.getModel();
		entries = fieldListModel.elements();
		while ( entries.hasMoreElements() )
		{
			TypedEntry entry = entries.nextElement();
			str.append( 'V' + entry.getCode() );
			if ( entries.hasMoreElements() )
				str.append( ',' );
		}
		options.putValue( OptionKey.BIB_VIEW_VARFLDS, str.toString() );
	}

}
