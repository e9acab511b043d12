/*
 * Builds a two-level split pane whose left area can be flipped between sitting above or beside a
 * center area, with a card stack in each of three places. The constructor creates five panels but
 * adds none of them; addAllPanelsToLayout places the top panel at the north of this panel, the
 * top-left card panel inside the top panel, and the bottom panel in the center, which in turn
 * holds the left and center card panels. Cards are added under their panel names, tracked in one
 * list per card panel, and shown by name. The layout flag decides where the left panel goes, and
 * changeDisplay flips it and rebuilds the nesting. Actions, focus and enabling are passed on only
 * to the card currently shown on each card panel.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

public class TransposablePanel
  extends iiipanel
{
  //
  // static members
  //
  private static TransposablePanel m_Instance;

  //
  // members
  //
  private iiipanel m_TopPanel;
  /**
   * Card panel nested inside m_TopPanel, in the first grid cell.
   */
  private iiipanel m_TopLeftPanel;
  /**
   * Holds m_LeftPanel and m_CenterPanel; its BorderLayout is what lets the left panel move between
   * the NORTH and WEST regions.
   */
  private iiipanel m_BottomPanel;
  private iiipanel m_LeftPanel;
  private iiipanel m_CenterPanel;

  /**
   * The constructor always overwrites this initial value.
   */
  private boolean m_TopToBottomLayout = true;

  // cards currently added to each card panel
  private Vector topCards = new Vector();
  /**
   * Each list holds a card at most once, so the remove-all methods remove each tracked card a
   * single time.
   */
  private Vector leftCards = new Vector();
  private Vector centerCards = new Vector();

  public TransposablePanel()
  {
    // Defaults to the top-down arrangement, with the left panel above the center panel.
    this( true );
  }

  public TransposablePanel( boolean topDownLayout )
  {
    super( new BorderLayout() );
    m_TopPanel = new iiipanel( new GridBagLayout() );
    m_BottomPanel = new iiipanel( new BorderLayout() );
    m_TopLeftPanel = new iiipanel( new iiicardlayout() );
    m_LeftPanel = new iiipanel( new iiicardlayout() );
    m_CenterPanel = new iiipanel( new iiicardlayout() );

    m_TopToBottomLayout = topDownLayout;

    computil.applyComponentOrientation( this );
  }

  // Returns the shared instance, creating it on first use
  public static TransposablePanel getInstance()
  {
    // Created lazily with the no-argument constructor on the first call; every later call returns
    // that same object, whatever layout was wanted.
    if( m_Instance == null )
    {
      m_Instance = new TransposablePanel();
    }
    return m_Instance;
  }

  private String getTopPosition()
  {
    // In NORTH the top panel gets only its preferred height, and the bottom panel in CENTER takes
    // the rest of the space.
    return java.awt.BorderLayout.NORTH;
  }

  // constraints placing the top left card panel in the first cell of the top panel
  private iiigbc getTopLeftPosition()
  {
    return new iiigbc( 0,
                       0,
                       1, 1,
                       0.001, 0.001,
                       GridBagConstraints.NORTHWEST,
                       GridBagConstraints.BOTH,
                       new Insets( 0, 0, 2, 0 ), 100, 0 );
  }

  private String getBottomPosition()
  {
    return java.awt.BorderLayout.CENTER;
  }

  // left panel sits above the center panel in top-down layout, beside it otherwise
  private String getLeftOrCenterPosition()
  {
    // BorderLayout gives the left panel its preferred height in NORTH and its preferred width in
    // WEST; the center panel fills what is left in either case.
    if( m_TopToBottomLayout )
    {
      return java.awt.BorderLayout.NORTH;
    }
    else
    {
      return java.awt.BorderLayout.WEST;
    }
  }

  private String getBottomOrRightPosition()
  {
    return java.awt.BorderLayout.CENTER;
  }

  public void setTopDownLayout( boolean useTopDown )
  {
    // Only stores the flag; the panels move only when they are removed and re-added, as
    // changeDisplay does.
    m_TopToBottomLayout = useTopDown;
  }

  public boolean getTopDownLayout()
  {
    return m_TopToBottomLayout;
  }

  public String getName()
  {
    return "transposable_panel";
  }

  // gives focus to the card currently shown on the top left panel
  public void requestFocus()
  {
    if( m_TopLeftPanel != null )
    {
      iiicardlayout l = ( iiicardlayout )m_TopLeftPanel.getLayout();

      if( l.getCurrentCard() != null )
      {
        l.getCurrentCard().requestFocus();
      }
    }
    else
    {
      super.requestFocus();
    }
  }

  public void pack()
  {
    // nothing to pack
  }

  /**
   * For example, with the flag true, one call sets it to false and re-adds the left panel to the
   * WEST region of the bottom panel instead of the NORTH one.
   */
  public void changeDisplay()
  {
    // change the layout flag
    setTopDownLayout( !getTopDownLayout() );

    // remove all panels, then re-add into the layout
    removeAllPanelsFromLayout();
    addAllPanelsToLayout();

    // revalidate and repaint
    revalidateAndRepaint();
  }

  public void revalidateAndRepaint()
  {
    invalidate();
    repaint();
    revalidate();
  }

  public iiipanel getPanel( Object name )
  {
    // Panels are checked in a fixed order (top, top-left, bottom, left, center), and the first one
    // whose panel name equals the argument is returned; a null, empty or unmatched name throws
    // IllegalArgumentException.
    if( ( name != null ) && !name.equals( "" ) )
    {
      if( m_TopPanel.getPanelName().equals( name ) )
      {
        return m_TopPanel;
      }
      else if( m_TopLeftPanel.getPanelName().equals( name ) )
      {
        return m_TopLeftPanel;
      }
      else
      if( m_BottomPanel.getPanelName().equals( name ) )
      {
        return m_BottomPanel;
      }
      else if( m_LeftPanel.getPanelName().equals( name ) )
      {
        return m_LeftPanel;
      }
      else
      if( m_CenterPanel.getPanelName().equals( name ) )
      {
        return m_CenterPanel;
      }
      else
      {
        throw new IllegalArgumentException( "could not find " + name );
      }
    }
    else
    {
      throw new IllegalArgumentException( "name must be non-empty" );
    }
  }

  /**
   * Only the three card panels are visited; the top and bottom panels hold other panels, not
   * cards.
   */
  public void setupActions( iiiactionmanager actionMgr )
  {
    if( m_TopLeftPanel != null )
    {
      setupActions( actionMgr, m_TopLeftPanel );
    }
    if( m_LeftPanel != null )
    {
      setupActions( actionMgr, m_LeftPanel );
    }
    if( m_CenterPanel != null )
    {
      setupActions( actionMgr, m_CenterPanel );
    }
  }

  // sets up the actions of the card currently shown on the panel
  public void setupActions( iiiactionmanager actionMgr, iiipanel panel )
  {
    if( ( actionMgr != null ) && ( panel != null ) )
    {
      if( panel.getLayout() != null )
      {
        // The cast has no type check, so a panel that is not laid out with iiicardlayout throws
        // ClassCastException here; the shown card must also be an iiipanel.
        iiicardlayout l = ( iiicardlayout )panel.getLayout();
        iiipanel card = ( iiipanel )l.getCurrentCard();
        if( card != null )
        {
          card.setupActions( actionMgr );
        }
      }
    }
  }

  public void removeActions( iiiactionmanager actionMgr )
  {
    if( m_TopLeftPanel != null )
    {
      removeActions( actionMgr, m_TopLeftPanel );
    }
    if( m_LeftPanel != null )
    {
      removeActions( actionMgr, m_LeftPanel );
    }
    if( m_CenterPanel != null )
    {
      removeActions( actionMgr, m_CenterPanel );
    }
  }

  // removes the actions of the card currently shown on a card panel
  public void removeActions( iiiactionmanager actionMgr, iiipanel panel )
  {
    if( ( actionMgr != null ) && ( panel != null ) )
    {
      // Unlike setupActions, a panel with any other layout is skipped silently.
      if( ( panel.getLayout() != null ) &&
          ( panel.getLayout() instanceof iiicardlayout ) )
      {
        iiicardlayout l = ( iiicardlayout )panel.getLayout();
        iiipanel card = ( iiipanel )l.getCurrentCard();
        if( card != null )
        {
          card.removeActions( actionMgr );
        }
      }
    }
  }

  /**
   * The top and bottom panels are passed in too, but enablePanel ignores them because their
   * layouts are not card layouts.
   */
  public void setEnabled( boolean enable )
  {
    super.setEnabled( enable );

    if( m_TopPanel != null )
    {
      enablePanel( enable, m_TopPanel );
    }
    if( m_TopLeftPanel != null )
    {
      enablePanel( enable, m_TopLeftPanel );
    }
    if( m_BottomPanel != null )
    {
      enablePanel( enable, m_BottomPanel );
    }
    if( m_LeftPanel != null )
    {
      enablePanel( enable, m_LeftPanel );
    }
    if( m_CenterPanel != null )
    {
      enablePanel( enable, m_CenterPanel );
    }
  }

  public void enablePanel( boolean enable, iiipanel panel )
  {
    // Only the currently shown card changes; hidden cards keep their enabled state until they are
    // shown and this runs again.
    if( ( panel != null ) &&
        ( panel.getLayout() instanceof iiicardlayout ) )
    {
      iiicardlayout l = ( iiicardlayout )panel.getLayout();

      if( l.getCurrentCard() != null )
      {
        // only enableable cards are affected
        if( l.getCurrentCard() instanceof enableable )
        {
          if( enable )
          {
            ( ( enableable )l.getCurrentCard() ).enableObject();
          }
          else
          {
            ( ( enableable )l.getCurrentCard() ).disableObject();
          }
        }
      }
    }
  }

  /**
   * Each non-null argument is added and shown at once; a null argument leaves that panel's cards
   * as they are.
   */
  public void setCards( iiipanel topPanel,
                        iiipanel leftPanel, iiipanel centerPanel )
  {
    if( topPanel != null )
    {
      addCardToTopLeftPanel( topPanel, true );
    }
    if( leftPanel != null )
    {
      addCardToLeftPanel( leftPanel, true );
    }
    if( centerPanel != null )
    {
      addCardToCenterPanel( centerPanel, true );
    }
  }

  /**
   * Must run after construction before anything is displayed, since the constructor adds no
   * panels; each panel is added visible.
   */
  public void addAllPanelsToLayout()
  {
    addTopPanel();
    addTopLeftPanel();
    addBottomPanel();
    addCenterPanel();
    addLeftPanel();
  }

  public void removeAllPanelsFromLayout()
  {
    removeTopPanel();
    removeTopLeftPanel();
    removeBottomPanel();
    removeLeftPanel();
    removeCenterPanel();
  }

  public void removeAllCardsFromPanels()
  {
    removeAllCardsFromTopLeftPanel();
    removeAllCardsFromLeftPanel();
    removeAllCardsFromCenterPanel();
  }

  //
  // Top Panel access methods
  //

  public iiipanel getTopPanel()
  {
    return m_TopPanel;
  }

  public void addTopPanel()
  {
    addTopPanel( true );
  }

  /**
   * A hidden panel stays in the container, but BorderLayout gives it no space.
   */
  public void addTopPanel( boolean show )
  {
    add( m_TopPanel, getTopPosition() );
    m_TopPanel.setVisible( show );
  }

  public void removeTopPanel()
  {
    if( m_TopPanel != null )
    {
      remove( m_TopPanel );
    }
  }

  //
  // Top Left Panel access methods
  //

  public iiipanel getTopLeftPanel()
  {
    return m_TopLeftPanel;
  }

  public void addTopLeftPanel()
  {
    addTopLeftPanel( true );
  }

  public void addTopLeftPanel( boolean show )
  {
    // The top-left panel lives in m_TopPanel, so it is shown only while the top panel is added and
    // visible.
    m_TopPanel.add( m_TopLeftPanel, getTopLeftPosition() );
    m_TopLeftPanel.setVisible( show );
  }

  public void removeTopLeftPanel()
  {
    if( m_TopLeftPanel != null )
    {
      m_TopPanel.remove( m_TopLeftPanel );
    }
  }

  public void addCardToTopLeftPanel( iiipanel panel )
  {
    // Adds the card without showing it, so the card already on display stays on display.
    addCardToTopLeftPanel( panel, false );
  }

  public void addCardToTopLeftPanel( iiipanel panel, boolean bShow )
  {
    if( panel == null )
    {
      throw new IllegalArgumentException( "panel must be non-null" );
    }

    // The card's panel name is its card name, and showCardOnTopLeftPanel must be given that same
    // name to bring it forward.
    m_TopLeftPanel.add( panel, panel.getPanelName() );
    if( !topCards.contains( panel ) )
    {
      topCards.add( panel );
    }

    // need to display the card
    if( bShow )
    {
      showCardOnTopLeftPanel( panel.getPanelName() );
    }
  }

  public void removeAllCardsFromTopLeftPanel()
  {
    if( ( m_TopLeftPanel != null ) && !topCards.isEmpty() )
    {
      // Safe to iterate directly because removeCardFromTopLeftPanel does not change topCards; the
      // list is cleared only after the loop.
      Iterator iter = topCards.iterator();
      while( iter.hasNext() )
      {
        iiipanel panel = ( iiipanel )iter.next();
        removeCardFromTopLeftPanel( panel );
      }
      // now removed, so we clear the list
      topCards.clear();
    }
  }

  public void removeCardFromTopLeftPanel( iiipanel panel )
  {
    if( panel == null )
    {
      throw new IllegalArgumentException( "panel must be non-null" );
    }
    // Leaves the card in topCards, so removeAllCardsFromTopLeftPanel will still try to remove it
    // later.
    m_TopLeftPanel.remove( panel );
  }

  public void showCardOnTopLeftPanel( String sPanelName )
  {
    // A null or empty name is ignored and the displayed card does not change.
    if( ( sPanelName != null ) && ( sPanelName.length() > 0 ) )
    {
      iiicardlayout l = ( iiicardlayout )m_TopLeftPanel.getLayout();
      l.show( m_TopLeftPanel, sPanelName );
    }
  }

  //
  // Bottom Panel access methods
  //

  public iiipanel getBottomPanel()
  {
    return m_BottomPanel;
  }

  public void addBottomPanel()
  {
    addBottomPanel( true );
  }

  public void addBottomPanel( boolean show )
  {
    add( m_BottomPanel, getBottomPosition() );
    m_BottomPanel.setVisible( show );
  }

  public void removeBottomPanel()
  {
    if( m_BottomPanel != null )
    {
      remove( m_BottomPanel );
    }
  }

  //
  // Left Panel access methods
  //

  public iiipanel getleftPanel()
  {
    return m_LeftPanel;
  }

  public void addLeftPanel()
  {
    addLeftPanel( true );
  }

  public void addLeftPanel( boolean show )
  {
    // The region depends on the layout flag at the moment of adding, which is why changeDisplay
    // re-adds this panel after flipping the flag.
    m_BottomPanel.add( m_LeftPanel, getLeftOrCenterPosition() );
    m_LeftPanel.setVisible( show );
  }

  public void removeLeftPanel()
  {
    if( m_LeftPanel != null )
    {
      m_BottomPanel.remove( m_LeftPanel );
    }
  }

  public void addCardToLeftPanel( iiipanel panel )
  {
    addCardToLeftPanel( panel, false );
  }

  public void addCardToLeftPanel( iiipanel panel, boolean bShow )
  {
    if( panel == null )
    {
      throw new IllegalArgumentException( "panel must be non-null" );
    }

    // Same rules as the top-left panel: the panel name is the card name, and the card is tracked
    // once in leftCards.
    m_LeftPanel.add( panel, panel.getPanelName() );
    if( !leftCards.contains( panel ) )
    {
      leftCards.add( panel );
    }

    // need to display the card
    if( bShow )
    {
      showCardOnLeftPanel( panel.getPanelName() );
    }
  }

  public void removeAllCardsFromLeftPanel()
  {
    if( ( m_LeftPanel != null ) && !leftCards.isEmpty() )
    {
      // Iterates leftCards while removing only from the container, then clears the list.
      Iterator iter = leftCards.iterator();
      while( iter.hasNext() )
      {
        iiipanel panel = ( iiipanel )iter.next();
        removeCardFromLeftPanel( panel );
      }
      // now removed, so we clear the list
      leftCards.clear();
    }
  }

  public void removeCardFromLeftPanel( iiipanel panel )
  {
    if( panel == null )
    {
      throw new IllegalArgumentException( "panel must be non-null" );
    }
    // The card stays in leftCards.
    m_LeftPanel.remove( panel );
  }

  public void showCardOnLeftPanel( String sPanelName )
  {
    if( ( sPanelName != null ) && ( sPanelName.length() > 0 ) )
    {
      // Like the other show methods, it requires m_LeftPanel to keep its iiicardlayout.
      iiicardlayout l = ( iiicardlayout )m_LeftPanel.getLayout();
      l.show( m_LeftPanel, sPanelName );
    }
  }

  //
  // Center Panel access methods
  //

  public iiipanel getCenterPanel()
  {
    return m_CenterPanel;
  }

  public void addCenterPanel()
  {
    addCenterPanel( true );
  }

  public void addCenterPanel( boolean show )
  {
    // Takes CENTER of the bottom panel, so it fills whatever the left panel leaves, below it or to
    // its right.
    m_BottomPanel.add( m_CenterPanel, getBottomOrRightPosition() );
    m_CenterPanel.setVisible( show );
  }

  public void removeCenterPanel()
  {
    if( m_CenterPanel != null )
    {
      m_BottomPanel.remove( m_CenterPanel );
    }
  }

  public void addCardToCenterPanel( iiipanel panel )
  {
    addCardToCenterPanel( panel, false );
  }

  public void addCardToCenterPanel( iiipanel panel, boolean bShow )
  {
    if( panel == null )
    {
      throw new IllegalArgumentException( "panel must be non-null" );
    }

    // The panel name is the card name, and the card is tracked once in centerCards.
    m_CenterPanel.add( panel, panel.getPanelName() );
    if( !centerCards.contains( panel ) )
    {
      centerCards.add( panel );
    }

    // need to display the card
    if( bShow )
    {
      showCardOnCenterPanel( panel.getPanelName() );
    }
  }

  public void removeAllCardsFromCenterPanel()
  {
    if( ( m_CenterPanel != null ) && !centerCards.isEmpty() )
    {
      // Iterates centerCards while removing only from the container, then clears the list.
      Iterator iter = centerCards.iterator();
      while( iter.hasNext() )
      {
        iiipanel panel = ( iiipanel )iter.next();
        removeCardFromCenterPanel( panel );
      }
      // now removed, so we clear the list
      centerCards.clear();
    }
  }

  public void removeCardFromCenterPanel( iiipanel panel )
  {
    if( panel == null )
    {
      throw new IllegalArgumentException( "panel must be non-null" );
    }
    // The card stays in centerCards.
    m_CenterPanel.remove( panel );
  }

  public void showCardOnCenterPanel( String sPanelName )
  {
    if( ( sPanelName != null ) && ( sPanelName.length() > 0 ) )
    {
      // A null or empty name is ignored; any other name is passed on to the card layout's show.
      iiicardlayout l = ( iiicardlayout )m_CenterPanel.getLayout();
      l.show( m_CenterPanel, sPanelName );
    }
  }
}
