/*
 * Shows an options page with two lists of load files for one load type: the displayed processes
 * and the other processes. loadJLoadList takes the cached files from JLoadManager, sorts them, and
 * places each one by whether its code appears in the semicolon-separated option value. The buttons
 * and the Ctrl+arrow keys move selected items between the lists, and the target list stays sorted.
 * save writes the displayed codes back to that option and notifies listeners that are shared by
 * every panel. The focus and selection listeners keep a selection in only one list at a time and
 * set the buttons' enabled state to match.
 */
package com.taltalix.jload;

import com.taltalix.OptionKey;
import com.taltalix.SideBySideLayout;
import com.taltalix.Options;
import com.taltalix.computil;
import com.taltalix.iiigbc;
import com.taltalix.iiioptfile;
import com.taltalix.loginOptions;
import com.taltalix.miloptpanel;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 The options panel
 */
public class JLoadOptionsPanel extends miloptpanel
{
  public static final milstring m_String = milstring.getInstance();
  private JList m_DisplayList;
  /**
   * Last selected row, restored when the list regains focus.
   */
  private int m_iDisplayListSelectedIndex = 0;
  private JList m_OtherList;
  private int m_iOtherListSelectedIndex = 0;
  /**
   * Keys that link the input maps to the action maps in setupActionMap.
   */
  private static final String MOVE_FOCUS = "$move_focus", MOVE_ELEMENT = "$move_element";
  private JLoadType m_JLoadType;

  private JButton m_AddButton;
  private JButton m_RemoveButton;


  /**
    Constructs the panel
   */
  public JLoadOptionsPanel(loginOptions opt, JLoadType jloadType)
  {
    super(opt);
    m_JLoadType = jloadType;
    init();
  }

  /**
    Constructs the panel
   */
  public JLoadOptionsPanel(loginOptions opt)
  {
    // Defaults to the DATA_EXCHANGE load type.
    this(opt, JLoadType.DATA_EXCHANGE);
  }

  /**
    Constructs the panel on a manager's iiioptfile
   */
  public JLoadOptionsPanel(iiioptfile optFile, JLoadType jloadType)
  {
    super(optFile);
    m_JLoadType = jloadType;
    init();
  }

  /**
    Constructs the panel on a manager's iiioptfile
   */
  public JLoadOptionsPanel(iiioptfile optFile)
  {
    this(optFile, JLoadType.DATA_EXCHANGE);
  }

  /*
    Sets up the lists, the buttons and their listeners.
   */
  private void init()
  {
    // we subclass JList so that we can override
    // getPreferredScrollableViewportSize and cap the
    // visible width of each list.
    m_DisplayList = new JList(new DefaultListModel()) {
      // Caps the preferred visible width at 128 pixels and leaves the height unchanged.
      public Dimension getPreferredScrollableViewportSize()
      {
        Dimension d = super.getPreferredScrollableViewportSize();
        d.width = Math.min(d.width, 128);
        return d;
      }
    };
    m_OtherList = new JList(new DefaultListModel()) {
      public Dimension getPreferredScrollableViewportSize()
      {
        Dimension d = super.getPreferredScrollableViewportSize();
        d.width = Math.min(d.width, 128);
        return d;
      }
    };

    m_DisplayList.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
        m_OtherList.clearSelection();
        // The remembered row is restored only while it is still in range; with index 3 and two
        // items, nothing is selected.
        if (m_DisplayList.getModel().getSize() > m_iDisplayListSelectedIndex)
          m_DisplayList.setSelectedIndex(m_iDisplayListSelectedIndex);
      }

      public void focusLost(FocusEvent e)
      {
      }
    });

    m_DisplayList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // clearSelection in the other list fires an empty-selection event here, and this guard
        // stops that event from flipping the buttons back.
        if (! m_DisplayList.isSelectionEmpty())
        {
          m_OtherList.clearSelection();
          m_RemoveButton.setEnabled(true);
          m_AddButton.setEnabled(false);
          m_iDisplayListSelectedIndex = m_DisplayList.getSelectedIndex();
        }
      }
    });

    m_OtherList.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent e)
      {
        m_DisplayList.clearSelection();
        if (m_OtherList.getModel().getSize() > m_iOtherListSelectedIndex)
          m_OtherList.setSelectedIndex(m_iOtherListSelectedIndex);
      }

      public void focusLost(FocusEvent e)
      {
      }
    });

    m_OtherList.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (! m_OtherList.isSelectionEmpty())
        {
          m_DisplayList.clearSelection();
          m_RemoveButton.setEnabled(false);
          m_AddButton.setEnabled(true);
          m_iOtherListSelectedIndex = m_OtherList.getSelectedIndex();
        }
      }
    });

    computil.applyComponentOrientation(this);

    // Add moves items from the other list into the displayed list and Remove does the reverse;
    // both stay disabled until a list selection enables one of them.
    m_AddButton = new JButton(
      computil.getLeftArrow()
    );
    m_RemoveButton = new JButton(
      computil.getRightArrow()
    );

    m_AddButton.setEnabled(false);
    m_RemoveButton.setEnabled(false);

    m_AddButton.addActionListener(new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveSelection(m_OtherList, m_DisplayList);
        setDataChanged(true);
      }
    });

    m_RemoveButton.addActionListener(new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        moveSelection(m_DisplayList, m_OtherList);
        setDataChanged(true);
      }
    });

    setupActionMap();

    loadJLoadList();

    pack();
  }

  public String getOptionsTitle()
  {
    return milstring.getInstance().getString(m_JLoadType.getBorderTitle());
  }

  /**
    Lays out the two lists and the move buttons in the panel.
   */
  public void pack()
    {
    // Clears the existing children first, so calling pack again does not add the sub-panels twice.
    removeAll();

    setBorder(new TitledBorder(getOptionsTitle()));
    setLayout(new SideBySideLayout());

    // -------------------------------------------------------------
    JPanel subPanel = new JPanel(new BorderLayout());
    JLabel label = computil.getJLabelFor("&Displayed Processes", m_DisplayList);
    label.setBorder(new EmptyBorder(0,0,3,0));
    subPanel.add(label, BorderLayout.NORTH);

    JScrollPane sp = new JScrollPane(m_DisplayList);
    subPanel.add(sp, BorderLayout.CENTER);

    add(subPanel, "leading");

    // -------------------------------------------------------------
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(new EmptyBorder(3,3,3,3));
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));

    buttonPanel.add(Box.createVerticalGlue());
    buttonPanel.add(m_AddButton);
    buttonPanel.add(Box.createVerticalStrut(5));
    buttonPanel.add(m_RemoveButton, new iiigbc(0,1));
    buttonPanel.add(Box.createVerticalGlue());

    add(buttonPanel, "middle");

    // -------------------------------------------------------------
    subPanel = new JPanel(new BorderLayout());

    label = computil.getJLabelFor("Other &Processes", m_OtherList);
    subPanel.add(label, BorderLayout.NORTH);
    label.setBorder(new EmptyBorder(0,0,3,0));

    sp = new JScrollPane(m_OtherList);
    subPanel.add(sp, BorderLayout.CENTER);

    add(subPanel, "trailing");
  }

  public void reset(loginOptions opt)
  {
    // Reloads both lists from the new option source and clears the changed flag, since the lists
    // now match the stored value.
    super.reset(opt);
    loadJLoadList();
    setDataChanged(false);
  }

  public void reset(iiioptfile optFile)
  {
    super.reset(optFile);
    loadJLoadList();
    setDataChanged(false);
  }

  public void save()
  {
    // Writes the full codes, each followed by ";": codes "X.a" and "X.b" give "X.a;X.b;".
    StringBuffer sb = new StringBuffer();
    DefaultListModel model = (DefaultListModel)m_DisplayList.getModel();
    for (int i=0; i<model.getSize(); i++)
    {
      Entry entry = (Entry)model.get(i);
      sb.append(entry.getCode());
      sb.append(";");
    }
    getOptionsFile().putValue(m_JLoadType.getFileSelection(), sb.toString());

    fireChange();
  }

  public static ArrayList<String> getDisplayCodes(Options options, OptionKey key) {
    String dcs = options.getValue(key);
    // split drops trailing empty strings, so "X.a;X.b;" gives [X.a, X.b], while an empty value
    // gives a single empty code that matches nothing.
    String[] codes = dcs.split(";");
    ArrayList<String> retList = new ArrayList<String>();
    for (int i=0; i<codes.length; i++)
      retList.add(codes[i]);
    return retList;
  }

  /**
   * Wraps a JLoadFile with a display label; the shortened code serves only the label, while
   * getCode returns the full code used for matching and saving.
   */
  private static class Entry implements Comparable
  {
    private JLoadFile m_JLoadFile;
    private String code;

    private Entry(JLoadFile jloadFile, String sPrefix)
    {
      code = (m_JLoadFile = jloadFile).getCode();
      if (code.startsWith(sPrefix + "."))
        ;
      // Drops the prefix plus one character: prefix "ABC" and code "ABC.load" leave "load".
      code = code.substring(sPrefix.length() + 1);
    }

    public String toString()
    {
      return m_JLoadFile.getDescription() + " (" + code + ")";
    }

    public int compareTo(Object o)
    {
      // Orders entries by their labels, that is by description first.
      return toString().compareTo(o.toString());
    }

    public JLoadFile getJLoadFile()
    {
      return m_JLoadFile;
    }

    public String getCode() 
    {
      return m_JLoadFile.getCode();
    }
  }

  private void loadJLoadList()
  {
    ArrayList displayCodes = getDisplayCodes(getOptionsFile(), m_JLoadType.getFileSelection());

    // Uses the manager's cached list, so both lists reflect the server data from the first fetch
    // for this type.
    ArrayList jloadFiles = JLoadManager.getJLoadManager().getJLoadList(m_JLoadType);
    ArrayList<Entry> sortedEntries = new ArrayList<Entry>();
    for (int i=0; i<jloadFiles.size(); i++)
      sortedEntries.add(new Entry((JLoadFile)jloadFiles.get(i), m_JLoadType.getPrefix()));
    Collections.sort(sortedEntries);

    ((DefaultListModel)m_DisplayList.getModel()).removeAllElements();
    ((DefaultListModel)m_OtherList.getModel()).removeAllElements();

    for (int i=0; i<sortedEntries.size(); i++)
    {
      Entry entry = sortedEntries.get(i);
      // displayCodes holds full codes, matching what save writes.
      if (displayCodes.contains(entry.getCode()))
        ((DefaultListModel)m_DisplayList.getModel()).addElement(entry);
      else
        ((DefaultListModel)m_OtherList.getModel()).addElement(entry);
    }
  }

  /**
   * Inserts before the first element that compares greater or equal, and appends when there is
   * none: inserting c into [b, d] gives [b, c, d].
   */
  private void lousySortedListInsert(DefaultListModel list, Object obj)
  {
    for (int i=0; i<list.getSize(); i++)
    {
      if (((Comparable)obj).compareTo((Comparable)list.elementAt(i))<=0)
      {
        list.insertElementAt(obj, i);
        return;
      }
    }
    list.addElement(obj);
  }

  /*
    Moves the selected elements from one list into the other, keeping the
    target list sorted.
   */
  private void moveSelection(JList fromList, JList toList)
  {
    // Selected values come in ascending row order, and the first selected row is kept so the
    // selection can be restored at the same place afterwards.
    Object[] objs = fromList.getSelectedValues();

    int nFirstSelectedRow = fromList.getSelectedIndex();

    for (int i=0; i<objs.length; i++)
    {
      lousySortedListInsert(((DefaultListModel)toList.getModel()), objs[i]);
      ((DefaultListModel)fromList.getModel()).removeElement(objs[i]);
    }

    if (fromList.getModel().getSize() != 0)
    {
      // If the removed rows ran to the end of the list, the row before is selected: removing index
      // 4 from five items selects index 3. An emptied list is left with no selection.
      if (nFirstSelectedRow == fromList.getModel().getSize())
        fromList.setSelectedIndex(nFirstSelectedRow-1);
      else
        fromList.setSelectedIndex(nFirstSelectedRow);
    }
  }

  /*
    Sets up the key -> action mappings
   */
  private void setupActionMap()
  {
    // Right moves focus from the displayed list to the other list and Ctrl+Right moves the
    // selected items; the other list uses Left for both actions in the opposite direction.
    m_DisplayList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), MOVE_FOCUS);
    m_DisplayList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK), MOVE_ELEMENT);

    m_OtherList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), MOVE_FOCUS);
    m_OtherList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK), MOVE_ELEMENT);

    m_DisplayList.getActionMap().put(MOVE_FOCUS, new FocusMove(m_OtherList));
    m_OtherList.getActionMap().put(MOVE_FOCUS, new FocusMove(m_DisplayList));

    m_DisplayList.getActionMap().put(MOVE_ELEMENT, new ElementMove(m_DisplayList, m_OtherList));
    m_OtherList.getActionMap().put(MOVE_ELEMENT, new ElementMove(m_OtherList, m_DisplayList));
  }

  public class FocusMove extends AbstractAction
  {
    private JComponent im_target;
    public FocusMove(JComponent comp)
    {
      im_target = comp;
    }
    public void actionPerformed(ActionEvent e)
    {
      im_target.requestFocus();
    }
  }

  /**
   * Keyboard counterpart of the buttons; like them, it marks the data as changed.
   */
  public class ElementMove extends AbstractAction
  {
    private JList im_from, im_to;
    public ElementMove(JList fromList, JList toList)
    {
      im_from = fromList;
      im_to = toList;
    }

    public void actionPerformed(ActionEvent e)
    {
      moveSelection(im_from, im_to);
      setDataChanged(true);
    }
  }

  // handle event listeners to jload
  private static EventListenerList m_ListenerList = new EventListenerList();

  /**
   * The listener list is static, so a save in any panel notifies every registered listener.
   */
  public static void addChangeListener(ChangeListener l)
  {
    m_ListenerList.add(ChangeListener.class, l);
  }

  public static void removeChangeListener(ChangeListener l)
  {
    m_ListenerList.remove(ChangeListener.class, l);
  }

  protected void fireChange()
  {
    ChangeEvent event = new ChangeEvent(this);
    Object[] listeners = m_ListenerList.getListenerList();
    // The listener array holds (class, listener) pairs, and walking it backwards calls the most
    // recently added listener first.
    for (int i=listeners.length-2; i>=0; i-=2)
    {
      if (listeners[i]==ChangeListener.class)
      {
        ChangeListener listener = (ChangeListener)listeners[i+1];
        listener.stateChanged(event);
      }
    }
  }
}
