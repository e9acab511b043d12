/*
 * Modal or modeless dialog that shows a miltable with OK and Cancel buttons and records how it was
 * closed. OK is enabled only while the table has a selected row. OK, Cancel and the window close
 * button each store a JOptionPane result code and hide the dialog. Callers then read that code
 * through getValue and the selected rows through getTable.
 */
package com.taltalix;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class miltabledialog extends iiidialog
{
  private int m_nReturnValue;
  private JButton m_OKButton;
  private JButton m_CancelButton;
  private miltable m_Table;

  public miltabledialog(Frame f, String title, boolean bIsModal)
  {
    super(f, title, bIsModal);
    // The window listener below handles closing, so that CLOSED_OPTION is stored before the dialog
    // hides.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    JPanel buttonPanel = new JPanel();
    m_OKButton = computil.getJButton("&OK");
    m_OKButton.setEnabled(false);
    m_CancelButton = computil.getJButton("&Cancel");
    buttonPanel.add(m_OKButton);
    buttonPanel.add(m_CancelButton);
    m_Table = new miltable();
    m_Table.setVisible(true);
    // enable the OK button only while a row is selected
    m_Table.getSelectionModel().addListSelectionListener
                    ( new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent evt)
      {
        // If cell selection is enabled, both row and column indices
        // are significant.  If row selection is enabled only
        // row indices are significant, i.e. column indices are
        // always 0.
        if(evt.getValueIsAdjusting())
        {
          // Intermediate events during a drag are skipped, so the button state is set once from
          // the final selection.
          return;
        }

        ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
        int firstRow = lsm.getMinSelectionIndex();
        int lastRow = lsm.getMaxSelectionIndex();
        // Min and max are -1 when nothing is selected, which disables OK.
        m_OKButton.setEnabled( firstRow >= 0 && lastRow >= 0 );
      }
    });

    JScrollPane scrollPane = new JScrollPane(m_Table);
    scrollPane.setBackground(getBackground());

    iiipanel p = new iiipanel();
    p.setLayout( new GridBagLayout() );
    p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    // The buttons sit in grid row 1, anchored east. The scroll pane in row 0 takes all the extra
    // space.
    p.add(buttonPanel, new iiigbc(0, 1, GridBagConstraints.EAST,
                                  GridBagConstraints.NONE));
    p.add(scrollPane, new iiigbc(0, 0, 1, 1, 1.0, 1.0,
                                 GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                 new Insets(10, 0, 10, 0), 0, 0));
    setIiipanel(p);
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
        m_nReturnValue = JOptionPane.CLOSED_OPTION;
        setVisible(false);
      }
      public void windowOpened(WindowEvent evt)
      {
        // Focus starts on Cancel rather than on the table.
        m_CancelButton.requestFocus();
      }
    });
    m_OKButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        m_nReturnValue = JOptionPane.OK_OPTION;
        setVisible(false);
      }
    });
    m_CancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        m_nReturnValue = JOptionPane.CANCEL_OPTION;
        setVisible(false);
      }
    });
  }
  /**
   * Read this after the dialog hides: it holds OK_OPTION, CANCEL_OPTION or CLOSED_OPTION,
   * depending on how the dialog was closed.
   */
  public int getValue()
  {
    return m_nReturnValue;
  }
  public miltable getTable()
  {
    return m_Table;
  }
}
