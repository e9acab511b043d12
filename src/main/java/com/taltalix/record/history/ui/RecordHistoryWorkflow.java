/*
 * Opens a window with the field history of an editor's record: a change table on top and the
 * selected change's detail below. activate converts the editor's record id, builds the panel and
 * frame the first time only, retitles the frame, and shows it. After the frame is shown, the table
 * is pointed at the record and reloaded. Closing only hides the frame, so later activations reuse
 * the same components. setManager must be called before the first activate, because the table
 * panel receives the manager when it is built.
 */
package com.taltalix.record.history.ui;

import com.taltalix.EOFactory;
import com.taltalix.editrec;
import com.taltalix.record.RecordID;
import com.taltalix.record.history.Change;
import com.taltalix.record.history.RecordHistoryManager;
import com.taltalix.record2.RecordId;
import com.taltalix.sky.ui.Activatable;
import com.taltalix.sky.ui.MessagePane;
import com.taltalix.util.RecordBridge;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class RecordHistoryWorkflow implements Activatable<editrec> {
  private RecordId recordId;

  private JFrame window;

  private JPanel panel;
  private RecordChangeTablePanel tablePanel;
  private ChangeDetail detail;
  private JSplitPane splitPane;

  private RecordHistoryManager manager;

  public void setManager(RecordHistoryManager historyManager) {
    this.manager = historyManager;
  }
  public boolean isAvailable() {
    // This flag is false when the setting is absent.
    return EOFactory.getEOBoolean("has_field_history", false);
  }

  @Override
  public void activate(editrec editor) {
    useRecord(editor.getRecordID());
    // A visible window means the panel already exists, so only the other branch needs to build it.
    if(checkActive() == true) {
        createWindowIfNecessary();
        displayWindow();
    } else {
        // not active
        createMainPanelIfNecessary();
        createWindowIfNecessary();
        displayWindow();
    }
  }

  private void useRecord(RecordID recordID) {
    // Reset first so that an editor with no record id does not keep the previous record.
    recordId = null;
    if(null != recordID) {
      recordId = new RecordId(RecordBridge.convertRecordType(recordID.getRecordType()), recordID.getRecordNumber());
    }
  }

  protected boolean checkActive() {
      return window != null && window.isVisible();
  }

  protected void createMainPanelIfNecessary() {
    if(null == panel) {
      panel = new JPanel(new BorderLayout());
      initializeComponents();
      layoutComponents();
    }
  }

  protected void initializeComponents() {
    tablePanel = new RecordChangeTablePanel(manager, new Activatable<Change>() {
      @Override
      public void activate(Change change) {
        // detail is assigned just after this handler is created, before the table can report any
        // selection.
        detail.activate(change);
      }
    });
    detail = new ChangeDetail();

    splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.setTopComponent(tablePanel);
    splitPane.setBottomComponent(new JScrollPane(detail));
    splitPane.setDividerSize(3);
  }


  protected void layoutComponents() {
    panel.add(splitPane, BorderLayout.CENTER);
  }

  protected void createWindowIfNecessary() {
    if (null == this.window) {
      // The panel must already exist, because createWindow makes it the content pane.
      this.window = createWindow();
      // assign MessagePane only once per window:
      MessagePane.forContainer(window);
    }
    // The title is recomputed on every activation, so a reused window shows the current record.
    this.window.setTitle(null == this.recordId ? "Field History" : "Field History for " + this.recordId.toDisplayStringWithoutCampusCode() + this.recordId.getCheckDigit(this.recordId.getRecordNumber()));
  }

  protected JFrame createWindow() {
    JFrame window = new JFrame("Field History");
    // Closing goes through finish, which hides the frame instead of disposing it.
    window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    window.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) { finish();    }
    
    });

    window.setContentPane(panel);
    window.pack();
    return window;
  }

  protected void displayWindow() {
    window.setVisible(true);
    if (window.getState() == JFrame.ICONIFIED)
      window.setState(JFrame.NORMAL);
    window.toFront();
    // Deferred so the reload and the divider placement run after the window is shown; a
    // proportional divider location only takes effect once the split pane has a size.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        afterWindowDisplayed();
      }
    });
  }

  protected void afterWindowDisplayed() {
    // useRecord empties the old record's rows before refresh loads the new ones.
    tablePanel.useRecord(recordId);
    tablePanel.refresh();
    splitPane.setDividerLocation(0.5d);
  }

  protected void finish() {
    window.setVisible(false);
  }
}
