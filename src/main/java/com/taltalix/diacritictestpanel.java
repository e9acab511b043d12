/*
 * Swing test panel for checking how characters render. A list of Unicode block names drives a
 * diacriticcanvas. Two exclusive radio buttons switch the canvas between the local block's
 * characters and the server's mapping-table characters. pack arranges the controls down column 0
 * and puts the canvas in column 1. Quit disposes the enclosing iiiframe.
 */
package com.taltalix;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A simple Swing test harness for diacritic and UTF-8 related changes.
 * <p>
 * The user picks a predefined Unicode block and chooses whether to show the
 * characters from local fonts or from the server-side mapping table.
 */

class diacritictestpanel extends iiipanel implements ActionListener, ListSelectionListener
{
  /**
   * Lets the user select one of the predefined Unicode character blocks.
   */
  private JList m_BlockList = new JList( diacriticblock.getBlockNames() );   // list of Strings

  private JScrollPane m_BlockListScrollPane;                                      // scroll pane Container

  private JRadioButton m_UnicodeJRadioButton;

  private JLabel m_Label;
  private JRadioButton m_IiiTableJRadioButton;
  private ButtonGroup m_CharOriginJRadioButtonGroup;
  private JList m_FontType;
  private JButton m_QuitButton;
  private diacriticcanvas m_CharDiacriticCanvas;
  private JScrollPane m_CharDiacriticCanvasScrollPane;


  public static final String DEFAULT_DIACRITIC_TABLE_FILE = "utf8";

  public static final String FONT_TYPES[] =
  {"Dialog", "SansSerif", "Serif", "Monospaced"};

  diacritictestpanel()
  {
    // The listener is registered before index 0 is selected, but the canvas does not exist yet, so
    // the null check in valueChanged skips this first event and the canvas keeps its own Basic
    // Latin default.
    m_BlockList.addListSelectionListener(this);
    m_BlockList.setSelectedIndex(0);

    m_BlockListScrollPane = new JScrollPane(m_BlockList);


    m_UnicodeJRadioButton = computil.getJRadioButton("Check local fonts. \u4e10");

    m_Label = new JLabel("jjj \u4e10 \u4e11 \u4e12 jjj");
    m_IiiTableJRadioButton = computil.getJRadioButton(     "Check server-side mapping table (diac.utf8)");
    // Starts with the local option selected, matching the canvas's initial LOCAL_MODE.
    m_UnicodeJRadioButton.setSelected(true);

    // Grouping makes the two radio buttons mutually exclusive.
    m_CharOriginJRadioButtonGroup = new ButtonGroup();

    m_CharOriginJRadioButtonGroup.add(m_UnicodeJRadioButton);
    m_CharOriginJRadioButtonGroup.add(m_IiiTableJRadioButton);

    m_UnicodeJRadioButton.addActionListener(this);
    m_IiiTableJRadioButton.addActionListener(this);

    m_QuitButton = computil.getJButton("&Quit");
    m_QuitButton.addActionListener(this);

    m_CharDiacriticCanvas = new diacriticcanvas();
    m_CharDiacriticCanvasScrollPane = new JScrollPane(m_CharDiacriticCanvas);
    m_CharDiacriticCanvasScrollPane.setDoubleBuffered(true);

    setSize(400, 600);
    startPanel();
  }

  @Override
  public void pack()
  {

    int x = 0;
    int y = 0;
    m_BlockListScrollPane.setSize(300, 700);
    m_CharDiacriticCanvasScrollPane.setSize(300, 700);

    m_CharDiacriticCanvas.setSize(300, 700);

    setLayout(new GridBagLayout());

    // The block list takes row 0 of column 0 and stretches vertically with weighty 1.0.
    add(m_BlockListScrollPane, new iiigbc(0, 0, 1, 1, 0.0, 1.0,
        iiigbc.WEST,
        iiigbc.BOTH, new Insets(10, 10, 10, 10), 0, 0));

    add(m_IiiTableJRadioButton, new iiigbc(0, 1, 1, 1, 0.0, 0.0,
        iiigbc.WEST,
        iiigbc.VERTICAL, new Insets(10, 10, 10, 10), 0, 0));

    add(m_UnicodeJRadioButton, new iiigbc(0, 2, 1, 1, 0.0, 0.0,
        iiigbc.WEST,
        iiigbc.VERTICAL, new Insets(10, 10, 10, 10), 0, 0));

    // Rows 3 to 5 of column 0 stay empty, leaving space between the radio buttons and Quit.
    add(m_QuitButton, new iiigbc(0, 6, 1, 1, 0.0, 0.0,
        iiigbc.CENTER,
        iiigbc.VERTICAL, new Insets(10, 10, 10, 10), 0, 0));

    add(m_Label, new iiigbc(0, 7, 1, 1, 0.0, 0.0,
        iiigbc.CENTER,
        iiigbc.VERTICAL, new Insets(10, 10, 10, 10), 0, 0));

    // The canvas spans rows 0 to 5 of column 1. With weightx 1.0 it is the only component that
    // takes extra horizontal space.
    add(m_CharDiacriticCanvasScrollPane, new iiigbc(1, 0, 1, 6, 1.0, 1.0,
        iiigbc.CENTER,
        iiigbc.BOTH, new Insets(10, 10, 10, 10), 0, 0));

    m_CharDiacriticCanvas.invalidate();
    m_CharDiacriticCanvas.validate();
    m_CharDiacriticCanvas.repaint();
  }

  /**
   * Switches the {@code diacriticcanvas} mode for the character origin
   * radio buttons and closes the frame when Quit is pressed.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    // Selecting the server option calls setMode each time, but diacriticdata only contacts the
    // server until its static cache has been filled once.
    if (source == m_UnicodeJRadioButton)
      m_CharDiacriticCanvas.setMode(diacriticcanvas.LOCAL_MODE);
    if (source == m_IiiTableJRadioButton)
      m_CharDiacriticCanvas.setMode(diacriticcanvas.SERVER_MAP_MODE);

    // Quit button closes the enclosing frame
    if (e.getSource() == m_QuitButton)
    {
    // When no enclosing iiiframe is found, Quit does nothing.
    iiiframe frame = iiiframe.getIiipanelParent(this);
    if (frame != null)
      frame.dispose();
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent ie)
  {
    // Skips intermediate events while the selection is still changing, so the canvas is rebuilt
    // once per final choice.
    if (ie.getValueIsAdjusting())
      return;

    Object source = ie.getSource();
    if (source == m_BlockList
        && m_BlockList != null
        && m_CharDiacriticCanvas != null
        )
    {
      String sSelected = (String) m_BlockList.getSelectedValue();
      // The block is applied in the canvas's current mode, so in server mode the displayed text
      // does not change.
      m_CharDiacriticCanvas.setBlock(diacriticblock.getBlock(sSelected));
    }
  }
}
