/*
 * Shows a check-in record's holdings range in an editable form and writes the edits back into a
 * libhasmodel. The constructor picks the model's pair of types from the first box model's link
 * type. prePack then creates the fields and fills them from the model, so that pack can lay them
 * out afterwards. Each enumeration level and each cover date part has a start field and an end
 * field. confirmSubmit copies all of them back into the model and appends the note text to any
 * existing note.
 */
package com.taltalix;

import com.taltalix.connect.envvariables;
import com.taltalix.record.CheckinRecord;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleContext;

class libhaslink extends iiipanel
{
  JTextPane m_TextPane;
  JScrollPane m_ScrollPane;
  DefaultStyledDocument m_Document;
  StyleContext m_StyleContext;
  SimpleAttributeSet m_AttributeSet;
  private static milstring m_String = milstring.getInstance();
  libhasmodel m_LibHas;
  private static final int YEAR = 0;
  private static final int MONTH = 1;
  private static final int DAY = 2;
  /**
   * Row 0 holds start values and row 1 holds end values; the column is the enumeration level or
   * cover date part index.
   */
  private JTextField m_EnumLevel[][] = new SierraJTextField[2][6];
  private JTextField m_CoverDate[][] = new SierraJTextField[2][5];
  private filtertextarea m_Note;

  public libhaslink( CheckinRecord rec, Vector boxmodels )
  {
    linkmodel lm = ((boxmodel)boxmodels.get(0)).getLinkModel();
    // Each accepted link type is paired with the type ten above it when the model is built.
    if ( lm.getType() == 853 )
    {   
       m_LibHas = new libhasmodel( rec, boxmodels, 853, 863 );
    }
    else if ( lm.getType() == 854 )
    {   
       m_LibHas = new libhasmodel( rec, boxmodels, 854, 864 );
    }
    else if ( lm.getType() == 855 )
    {   
       m_LibHas = new libhasmodel( rec, boxmodels, 855, 865 );
    }
    m_AttributeSet = new SimpleAttributeSet();
    m_StyleContext = new StyleContext();
    prePack();
  }

  private void prePack()
  {
    for (int i=0; i < 6; i++)
    {
      m_EnumLevel[0][i] = new SierraJTextField();
      m_EnumLevel[1][i] = new SierraJTextField();
    }
    for (int i=0; i < 5; i++)
    {
      m_CoverDate[0][i] = new SierraJTextField();
      m_CoverDate[1][i] = new SierraJTextField();
    }
    m_Note = new filtertextarea( 255 );

    m_Note.setLineWrap( true );
    m_Note.setAcceptReturn( false );
    m_Note.setAcceptTab( false );

    String sValue = "";
    // The model's counts must not exceed the six enumeration columns and five cover date columns
    // created above, or the array index goes out of bounds. Null values from the model are shown
    // as empty fields.
    for( int i=0; i < m_LibHas.getEnumLevelCount(); i++ )
    {
      sValue = m_LibHas.getStartEnumLevel(i);
      if( sValue == null ) { sValue = ""; }
      m_EnumLevel[0][i].setText( sValue );
      sValue = m_LibHas.getEndEnumLevel(i);
      if( sValue == null ) { sValue = ""; }
      m_EnumLevel[1][i].setText( sValue );
    }

    for( int i=0; i < m_LibHas.getCoverDateCount(); i++ )
    {
      sValue = m_LibHas.getStartCover(i);
      if( sValue == null ) { sValue = ""; }
      m_CoverDate[0][i].setText( sValue );
      sValue = m_LibHas.getEndCover(i);
      if( sValue == null ) { sValue = ""; }
      m_CoverDate[1][i].setText( sValue );
    }
  }

  /**
   * Builds the cover date block for side nth, where 0 is the start and 1 is the end. The year,
   * month and day columns follow the order of the first three characters of the configured date
   * format, which must have at least three characters. For a format beginning "dmy", day goes in
   * column 0, month in 1 and year in 2. A position holding any other character sets no column, and
   * any column left unset stays at 0. Labels fill rows 0 and 1, with "Month/" above "Season", and
   * the fields for parts 0, 1 and 2 sit in row 2.
   */
  private JPanel packCoverDate( int nth )
  {
    int x = 0;
    int year_column = 0;
    int month_column = 0;
    int day_column = 0;

    envvariables envvar = new envvariables();
    // order the date columns after the configured date format
    char[] datefmt = envvar.getDateFmt().toCharArray();
    for( int i=0; i < 3; i++)
    {
      switch( datefmt[i] )
      {
      case 'd': day_column = i+x;
                break;
      case 'm': month_column = i+x;
                break;
      case 'y': year_column = i+x;
                break;
      }
    }

    int y = 1;

    JPanel p = new JPanel();
    p.setLayout( new GridBagLayout() );

    p.add( new JLabel( "Month/" ), new iiigbc( month_column, y-1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE ) );

    p.add( new JLabel( "Year" ), new iiigbc( year_column, y, 1, 1, 9.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE ) );
    p.add( new JLabel( "Season" ), new iiigbc( month_column, y, 1, 1, 9.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE ) );
    p.add( new JLabel( "Day" ), new iiigbc( day_column, y++, 1, 1, 9.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE ) );

    p.add( m_CoverDate[ nth ][0], new iiigbc( year_column, y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL ) );
    p.add( m_CoverDate[ nth ][1], new iiigbc( month_column, y, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL ) );
    p.add( m_CoverDate[ nth ][2], new iiigbc( day_column, y++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL ) );

    return p;
  }

  @Override
  public void pack()
  {
    JPanel p = new JPanel();
    p.setLayout( new GridBagLayout() );
    p.setBorder( BorderFactory.createTitledBorder( m_String.getString("Volumes and Issues") ) );
    int x = 0;
    int y = 0;

    // The header spans five columns: From over columns 0 and 1, a blank spacer in column 2, and To
    // over columns 3 and 4. This matches the caption, field, spacer, caption, field pattern of
    // each level row below.
    p.add( new JLabel( m_String.getString("From") ), new iiigbc( x, y, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE ) );
    x += 2;
    p.add( new JLabel( " " ), new iiigbc( x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE , new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    p.add( new JLabel( m_String.getString("To") ), new iiigbc( x++, y++, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE ) );

    String sName;
    for( int i = 0; i < m_LibHas.getEnumLevelCount(); i++ )
    {
      x = 0;
      sName = m_LibHas.getCaptionLevel(i);
      p.add( new JLabel( sName ), new iiigbc( x++, y, 1, 1, 25.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) ); 
      p.add( m_EnumLevel[0][i], new iiigbc( x++, y, 1, 1, 15.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      p.add( new JLabel( " " ), new iiigbc( x++, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE , new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      p.add( new JLabel( sName ), new iiigbc( x++, y, 1, 1, 25.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      p.add( m_EnumLevel[1][i], new iiigbc( x++, y++, 1, 1, 15.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    p.add( new JLabel( " " ), new iiigbc( 0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE , new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    // The start and end cover date panels sit under the From and To halves, with a spacer in
    // column 2 between them.
    JPanel pL = packCoverDate( 0 );
    JPanel pR = packCoverDate( 1 );
    p.add( pL, new iiigbc( 0, y, 2, 2, 0.0, 20.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    p.add( new JLabel( " " ), new iiigbc( 2, y, 1, 2, 20.0, 20.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    p.add( pR, new iiigbc( 3, y++, 2, 2, 0.0, 20.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    JPanel pmain = new JPanel();
    pmain.setLayout( new GridBagLayout() );
    y = 0; 
    pmain.add( p, new iiigbc( 0, y++, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL ) );
    pmain.add( new JLabel( " " ), new iiigbc( 0, y++, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    // The note label and its scrolling text area sit below the volumes panel; the area spans three
    // columns and fills both directions.
    pmain.add( new JLabel( "Note" ), new iiigbc( 0, y, 1, 2, 0.0, 20.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    pmain.add( new JScrollPane( m_Note ), new iiigbc( 1, y, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

    setLayout( new BorderLayout() );
    add( pmain, BorderLayout.CENTER );
  }

  public void confirmSubmit()
  {
    String sValue = "";
    for( int i=0; i < m_LibHas.getEnumLevelCount(); i++ )
    {
      sValue = m_EnumLevel[0][i].getText();
      m_LibHas.setStartEnumLevel(i, sValue);
      sValue = m_EnumLevel[1][i].getText();
      m_LibHas.setEndEnumLevel(i, sValue);
    }

    // Fields are read back in the same index order prePack used, so each field returns its text to
    // the model slot it was filled from.
    for( int i=0; i < m_LibHas.getCoverDateCount(); i++ )
    {
      sValue = m_CoverDate[0][i].getText();
      m_LibHas.setStartCover(i, sValue);
      sValue = m_CoverDate[1][i].getText();
      m_LibHas.setEndCover(i, sValue);
    }
   
    String sNote = m_Note.getText();
    // An empty note leaves the model's note unchanged. Otherwise the text replaces an empty old
    // note or is appended after "/ ", so an old note "v.1" and a new note "bound" give "v.1/
    // bound".
    if ( sNote != null && sNote.length() > 0)
    {
      String sOld = m_LibHas.getNote();
      m_LibHas.setNote( ( sOld == null || sOld.length() == 0 ) ? sNote : sOld + "/ " + sNote );
    } 
    System.out.println( "***SETNOTE " + m_LibHas.getNote() );
    System.out.println( "***SETNOTE " + sNote );
  }
}
