/*
 * Options panel that collects colour and font, view and editor settings from three sub-panels into
 * one shared loginOptions object. pack builds the sub-panels and a tabbed pane once, and reset,
 * save and isDataChanged use those sub-panels directly, so pack must run before them. save copies
 * each changed sub-panel into the options and writes them only when something changed. The view
 * panel gets options and is saved, but is not added as a tab here. prepareForGc releases the
 * sub-panels and tabs.
 */
package com.taltalix;

import com.taltalix.sierraweb.ui.SWJTabbedPane;
import com.jtattoo.plaf.mint.MintTabbedPaneUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class miluserpanel extends miloptpanel
{
  private uiconfigpanel m_UIConfigPanel;
  private viewpanel m_ViewPanel;
  private EditorOptionsPanel m_EditorOptionsPanel;
  private JTabbedPane m_TabbedPane;
  private boolean m_bPacked;

  public miluserpanel(loginOptions options)
  {
    super(options);
    setLayout( new BorderLayout() );
    UIManager.addPropertyChangeListener(
      new uipropertychangelistener(this));
  }

  /**
   * The flag makes every later call return at once, so the sub-panels and tabs are built once per
   * panel.
   */
  public void pack()
  {

    // check to see if the init method was called
    if( m_bPacked )
    {
      return;
    }

    // set the init flag to true
    m_bPacked = true;

    // ui properties
    m_UIConfigPanel = new uiconfigpanel();
    m_UIConfigPanel.setOptions(m_options);
    // view properties
    m_ViewPanel = new viewpanel();
    m_ViewPanel.setOptions(m_options);
    // editor properties
    m_EditorOptionsPanel = new EditorOptionsPanel();
    m_EditorOptionsPanel.setOptions(m_options);
    // tabbed pane
    if( !AppContext.isWebSkin() )
    {
      m_TabbedPane = new JTabbedPane();
    }
    else
    {
      m_TabbedPane = new SWJTabbedPane();
    }

    milstring m = milstring.getInstance();
    m_TabbedPane.add( m.getString("Colors and Fonts"), m_UIConfigPanel );
    // editor tabs are not shown for milnr programs
    if((AppContext.getAppContext().getProgramName()).indexOf("milnr")==-1){
      m_TabbedPane.add( m.getString("Editor"), m_EditorOptionsPanel.getGeneralPanel() );
      m_TabbedPane.add( m.getString("Editor Font"), m_EditorOptionsPanel.getFontPanel() );
      m_TabbedPane.add( m.getString("Editor Colors"), m_EditorOptionsPanel.getColorsPanel() );
      m_TabbedPane.add( m.getString("Default Character Map"), m_EditorOptionsPanel.getCharacterMapPanel() );
    }
    // Selected and hovered tabs draw their title directly in white, on the baseline of the text
    // rectangle. All other tabs set black and leave the drawing to the Mint tab UI.
    m_TabbedPane.setUI(new MintTabbedPaneUI()
    {
      protected void paintText(Graphics g, int tabPlacement,
                               Font font, FontMetrics metrics, int tabIndex,
                               String title, Rectangle textRect, boolean isSelected)
      {
        if(isSelected || rolloverIndex == tabIndex)
        {
          // active and rollover tabs are colored white
          g.setColor(Color.WHITE);
          int ascent = metrics.getAscent();
          g.setFont(font);
          g.drawString(title, textRect.x,
                       textRect.y + ascent);
        }
        else
        {
          // inactive tabs are colored black
          g.setColor(Color.BLACK);
          super.paintText(g, tabPlacement,
                          font, metrics, tabIndex,
                          title, textRect, isSelected);
        }
      }
    }
    );
    add(m_TabbedPane, BorderLayout.CENTER);
  }


  /**
   *
   * @param options loginOptions
   */
  public void reset( loginOptions options )
  {
    // Loads the new options into all three sub-panels, returns to the first tab and clears the
    // changed flag.
    super.reset( options );
    m_UIConfigPanel.setOptions(options);
    m_ViewPanel.setOptions(options);
    m_EditorOptionsPanel.setOptions(options);
    m_TabbedPane.setSelectedIndex(0);
    setDataChanged(false);
  }

  /**
   *
   * @return loginOptions
   */
  public loginOptions getOptionsFile()
  {
    // Saves pending changes first. The options are returned whatever save reports.
    save();
    return m_options;
  }

  /**
   *
   * @return boolean
   */
  public boolean save()
  {
    // Saves and asks loginOptions.save to refresh the patron view.
    return save(true);
  }

  /**
   *
   * @return boolean
   */
  public boolean save(boolean refreshPatronView)
  {
    // Editor, view and colour-and-font panels write into m_options in that order, each only if it
    // changed. With no changes nothing is written and true is returned; otherwise the result of
    // loginOptions.save is returned.
    boolean saveNeeded = false;

    // save editor options
    if( m_EditorOptionsPanel.isDataChanged() )
    {
      saveNeeded = true;
      m_EditorOptionsPanel.updateOptions(m_options);
    }

    if( m_ViewPanel.isDataChanged() )
    {
      saveNeeded = true;
      m_ViewPanel.updateOptions(m_options);
    }

    if( m_UIConfigPanel.isDataChanged() )
    {
      saveNeeded = true;
      m_UIConfigPanel.updateOptions(m_options);
    }

    if( saveNeeded )
    {
      return m_options.save(refreshPatronView);
    }
    else
    {
      return true;
    }
  }

  /**
   *
   * @return boolean
   */
  public boolean isDataChanged()
  {
    // Recomputes the inherited flag from the three sub-panels each time instead of using its
    // stored value.
    m_bDataChanged =
      m_UIConfigPanel.isDataChanged()
      || m_ViewPanel.isDataChanged()
      || m_EditorOptionsPanel.isDataChanged()
      ;

    return m_bDataChanged;
  }

  public void prepareForGc()
  {
    // After this runs, the sub-panel and tab fields are null, so reset, save and isDataChanged
    // must not be called again.
    if( m_UIConfigPanel != null )
    {
      m_UIConfigPanel.prepareForGc();
      m_UIConfigPanel = null;
    }

    if( m_ViewPanel != null )
    {
      m_ViewPanel.prepareForGc();
      m_ViewPanel = null;
    }

    if( m_EditorOptionsPanel != null )
    {
      m_EditorOptionsPanel.prepareForGc();
      m_EditorOptionsPanel = null;
    }

    if( m_TabbedPane != null )
    {
      m_TabbedPane.removeAll();
      m_TabbedPane = null;
    }

    removeAll();
  }

}
