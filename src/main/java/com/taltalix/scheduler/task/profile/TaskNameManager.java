/*
 * Shows the names stored on a scheduler task in a list, and offers a Check Remote List action that
 * compares those names with the files in an FTP directory. The action reads the host, login,
 * directory and file pattern from the profile's ftp element and lists the remote files. It then
 * opens a two-sided chooser where files move between Loaded and Not Loaded; on OK the differences
 * go back to the task through removeNames and addNames, and the list is rebuilt. FindNamesAction
 * is both the button's action and a listener on the current profile and task, so its enabled state
 * follows them, and setProfile moves those registrations whenever the profile changes.
 */
package com.taltalix.scheduler.task.profile;

import com.taltalix.SideBySideChooser;
import com.taltalix.computil;
import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPConnection;
import com.taltalix.iiiaction;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.scheduler.SchedulerDatabase;
import com.taltalix.scheduler.task.SchedulerTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jdom.Element;

class TaskNameManager extends TaskProfileEditor
  implements FTP.ConsoleListener
{
  /**
   * Editor whose stopEditing is called before the remote list is read; may be null.
   */
  private TaskProfileEditor m_parentEditor;
  private iiipanel m_panel;
  private JList m_list;
  private boolean m_bEditable = true;
  private DefaultListModel m_listModel = new DefaultListModel();
  private FindNamesAction m_findNamesActn;

  TaskNameManager()
  {
    m_list = new JList(m_listModel);
    m_list.setVisibleRowCount(4);
    m_findNamesActn = new FindNamesAction();
  }

  public void setProfile(TaskProfile profile)
  {
    // The old profile and task are read before super.setProfile replaces them, so the action stops
    // listening to them; otherwise it would keep reacting to events from a profile no longer
    // shown.
    TaskProfile oldProfile = getProfile();
    if (oldProfile != null) {
      oldProfile.removeProfileListener(m_findNamesActn);
    }
    SchedulerTask task = getTask();
    if (task != null) {
      task.removeTaskListener(m_findNamesActn);
    }
    super.setProfile(profile);
    if (profile != null) {
      profile.addProfileListener(m_findNamesActn);
    }
    task = getTask();
    if (task != null) {
      task.addTaskListener(m_findNamesActn);
    }
  }

  /**
   * Rebuilds the list from the task's names each time; a database error (null) shows an empty
   * list, and the action's enabled state is rechecked because the task may have changed.
   */
  protected void updateView()
  {
    m_listModel.clear();
    List names = getTaskNames();
    if (names == null) {
      names = Collections.EMPTY_LIST;
    }
    Iterator i = names.iterator();
    while (i.hasNext()) {
      m_listModel.addElement(i.next());
    }
    m_findNamesActn.updateEnabled();
  }

  public boolean isEditable()
  {
    return m_bEditable;
  }

  public void setEditable(boolean b)
  {
    m_bEditable = b;
    // Disabling also greys the list; the button follows through updateEnabled, which requires
    // isEditable.
    m_list.setEnabled(b);
    m_findNamesActn.updateEnabled();
  }

  public Component getEditorComponent()
  {
    if (m_panel == null) {
      buildPanel();
    }
    return m_panel;
  }

  public boolean stopEditing()
  {
    return true;
  }

  public TaskProfileEditor getParentEditor()
  {
    return m_parentEditor;
  }

  public void setParentEditor(TaskProfileEditor e)
  {
    m_parentEditor = e;
  }

  /**
   * Built on the first getEditorComponent call; the button sits on the leading side and the loaded
   * names list fills the centre.
   */
  private synchronized void buildPanel()
  {
    if (m_panel == null) {
      m_panel = new iiipanel(new BorderLayout());
    } else {
      m_panel.removeAll();
    }
    JPanel p = new JPanel(new BorderLayout());
    p.add(new JButton(m_findNamesActn), "North");
    p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    m_panel.add(p, "Before");
    p = new JPanel(new BorderLayout());
    JLabel l = computil.getJLabel("Loaded files:");
    l.setHorizontalAlignment(SwingConstants.LEADING);
    p.add(l, "North");
    p.add(new JScrollPane(m_list), "Center");
    m_panel.add(p, "Center");
  }

  private List getTaskNames()
  {
    // No task gives an empty immutable list, so every remote file then shows as not loaded. A
    // database error gives null.
    List names = Collections.EMPTY_LIST;
    SchedulerTask task = getTask();
    if (task != null)
      try {
        names = task.getNames();
      }
      catch (SchedulerDatabase.Exception e) {
        System.err.println("Couldn't find names for task: " + e);
        names = null;
      }
    return names;
  }

  private void displayError(String errmsg)
  {
    milstring ms = milstring.getInstance();

    milmsgbox dlg = new milmsgbox("Check Remote List");
    dlg.addMessage(ms.getString("Cannot check remote list:"));
    dlg.addMessage(ms.getString(errmsg));
    dlg.showDialog(m_panel);
  }

  /**
   * Returns the remote file names, or null after showing an error dialog for any missing setting
   * or connection failure; callers treat null as already reported.
   */
  private List findRemoteFiles()
  {
    TaskProfileEditor parentEditor = getParentEditor();
    if (parentEditor != null) {
      parentEditor.stopEditing();
    }
    TaskProfile profile = getProfile();
    if (profile == null) {
      displayError("No profile selected");
      return null;
    }
    Element e = profile.getElement("ftp");
    if (e == null) {
      displayError("No FTP element in profile");
      return null;
    }
    String host = TaskProfile.Utils.getAttributeValue(e, "host", "");
    String user = TaskProfile.Utils.getAttributeValue(e, "username", "");
    String pass = TaskProfile.Utils.getAttributeValue(e, "password", "");
    String secure = TaskProfile.Utils.getAttributeValue(e, "secure", "");

    // Missing attributes default to empty, so an absent host, username or password is reported the
    // same way as a blank one.
    if (host.length() == 0 || user.length() == 0 || pass.length() == 0) {
      displayError("FTP information incomplete");
      return null;
    }

    String dir = TaskProfile.Utils.getAttributeValue(e, "remoteDir", "");
    // A remote directory of "." means stay in the login directory, so no directory change is
    // attempted.
    if (dir.equals(".")) {
      dir = "";
    }
    String pattern = "";
    Element filesElem = e.getChild("getFiles");
    if (filesElem != null) {
      pattern = TaskProfile.Utils.getAttributeValue(filesElem, "pattern", "");
    }
    boolean bsecure = false;
    // Only the exact text "true" turns on a secure connection; any other value, including an
    // absent one, gives a plain connection.
    if (secure.equals("true")) {
      bsecure = true;
    }
    FTPConnection conn = new FTPConnection(new FTP.Host(host), user, pass, bsecure);
    
    conn.addConsoleListener(this);
    // With no pattern no filter is set, so every file the server lists is returned.
    if (pattern.length() > 0) {
      conn.setRemoteFileFilter(PatternFilter.create(pattern));
    }
    List filenames = new ArrayList();
    try {
      // Each early return inside the try still runs the finally block, so the connection is closed
      // and this listener removed on every path.
      FTP.State state = conn.open();
      if (state == FTP.State.LOGIN_NEEDED) {
        displayError("Invalid username/password");
        return null;
      }if (state != FTP.State.CONNECTED) {
        displayError("Failed to connect to " + host);
        return null;
      }if ((dir.length() > 0) && (!conn.changeRemoteDir(new FTP.File(dir))))
      {
        displayError("Invalid directory");
        return null;
      }
      // If the server gives no file list, the result is an empty list rather than null, so the
      // chooser opens with no remote files.
      if (conn.isRemoteFileListAvailable()) {
        FTP.File[] remoteFiles = conn.getRemoteFiles();
        for (int i = 0; i < remoteFiles.length; i++)
          filenames.add(remoteFiles[i].getName());
      }
    }
    catch (FTPConnection.FTPConnectionException exc) {
      displayError("Error connecting to remote host: " + exc);
      return null;
    } finally {
      try {
        // Errors from close are ignored so they cannot replace the result or an exception already
        // in flight.
        conn.close();
      }
      catch (Throwable t) {
      }
      conn.removeConsoleListener(this);
    }
    return filenames;
  }

  private void checkRemoteList()
  {
    List filenames = findRemoteFiles();
    if (filenames == null) {
      return;
    }

    List names = getTaskNames();
    if (names == null) {
      displayError("Couldn't read task names");
      return;
    }

    // Remote files already stored as names are left out of the Not Loaded side, while every stored
    // name, even one with no remote file, starts on the Loaded side.
    DefaultListModel srcModel = new DefaultListModel();
    Iterator i = filenames.iterator();
    while (i.hasNext()) {
      Object o = i.next();
      if (names.contains(o))
        continue;
      srcModel.addElement(o);
    }
    DefaultListModel dstModel = new DefaultListModel();
    Iterator dstIt = names.iterator();
    while (dstIt.hasNext()) {
      dstModel.addElement(dstIt.next());
    }
    SideBySideChooser sbs = new SideBySideChooser(dstModel, srcModel);
    sbs.setDstHeader("Loaded");
    sbs.setSrcHeader("Not Loaded");
    sbs.startPanel();

    milmsgbox dlg = new milmsgbox("Check Remote List", milmsgbox.PLAIN_DIALOG);

    dlg.addObjElement(sbs);
    dlg.addOptButton("&OK");
    dlg.addOptButton("&Cancel");
    Integer response = (Integer)dlg.showDialog(m_panel);
    // Any answer other than OK, such as Cancel, leaves the task unchanged.
    if (response.equals(milmsgbox.OK_INT)) {
      Object[] array = dstModel.toArray();
      List newNames = new ArrayList(array.length);
      for (int idx = 0; idx < array.length; idx++)
        newNames.add(array[idx]);
      // Walks backwards so removing by index skips nothing; afterwards names holds only entries
      // moved off Loaded and newNames only entries moved onto it. Example: remote a, b, c and
      // names b, d give Not Loaded a, c and Loaded b, d; if the user moves a to Loaded and d out,
      // Loaded is b, a, so names ends as d and newNames as a, and d is removed while a is added.
      for (int idx = newNames.size() - 1; idx >= 0; idx--) {
        Object o = newNames.get(idx);
        if (names.contains(o)) {
          names.remove(o);
          newNames.remove(idx);
        }
      }
      SchedulerTask task = getProfile().getTask();
      // Empty change sets skip the database calls; updateView then reloads the names from the
      // task.
      if (!names.isEmpty()) {
        task.removeNames(names);
      }
      if (!newNames.isEmpty()) {
        task.addNames(newNames);
      }
      updateView();
    }
  }

  /**
   * Console output from the FTP connection is ignored; this listener is only registered for the
   * duration of findRemoteFiles.
   */
  public void appendToConsole(FTP.ConsoleEvent e)
  {
  }

  private static class PatternFilter
    implements FTP.File.Filter
  {
    private Pattern im_pattern;

    private PatternFilter(String sPattern)
    {
      this.im_pattern = Pattern.compile(sPattern);
    }

    // Turns a wildcard pattern ('*' and literal '.') into a regular expression.
    public static PatternFilter create(String s) { int i = 0;
      // Each '*' becomes ".*" and each '.' becomes "\." while other characters are copied as they
      // are, so "*.txt" becomes ".*\.txt".
      String str = new String();
      for (i = 0; i < s.length(); i++) {
        if (s.charAt(i) == '*')
          str = str + "." + s.charAt(i);
        else if (s.charAt(i) == '.')
          str = str + "\\" + s.charAt(i);
        else {
          str = str + s.charAt(i);
        }
      }
      return new PatternFilter(str); }

    public boolean accept(FTP.File file)
    {
      // matches needs the whole name to fit, so with "*.txt" the name "a.txt" passes and
      // "a.txt.bak" does not.
      return this.im_pattern.matcher(file.getName()).matches();
    }
  }

  /**
   * Button action for Check Remote List, and a listener on the task and profile so the button's
   * enabled state is refreshed when either changes.
   */
  private class FindNamesAction extends iiiaction
    implements SchedulerTask.Listener, TaskProfile.Listener
  {
    private boolean im_bEditable;

    private FindNamesAction()
    {
      super("_findTaskNames", "Check Remote List");
    }

    /**
     * Enables the action only when the editor is editable, the task exists and is not new, and the
     * profile has ftp/getFiles with a pattern attribute; an empty pattern still counts because
     * only absence is checked.
     */
    public void updateEnabled()
    {
      boolean enable = false;
      if (TaskNameManager.this.isEditable()) {
        SchedulerTask task = TaskNameManager.this.getTask();
        if ((task != null) && (!task.isNew())) {
          TaskProfile profile = TaskNameManager.this.getProfile();
          if (profile != null) {
            Element ftpElem = profile.getElement("ftp");
            if (ftpElem != null) {
              Element elem = ftpElem.getChild("getFiles");
              if (elem != null) {
                String ptn = elem.getAttributeValue("pattern");
                if (ptn != null) {
                  enable = true;
                }
              }
            }
          }
        }
      }
      setEnabled(enable);
    }

    public void actionPerformed(ActionEvent e) {
      TaskNameManager.this.checkRemoteList();
    }

    public void taskLoaded(SchedulerTask task) {
      updateEnabled();
    }

    public void taskCreated(SchedulerTask task) {
      updateEnabled();
    }

    public void taskUpdated(SchedulerTask task) {
      updateEnabled();
    }

    public void taskDeleted(SchedulerTask task)
    {
      updateEnabled();
    }
    public void attributeChanged(TaskProfile profile, Element elem, String name, String oldValue, String newValue) {
      // Only changes on the getFiles element can alter the pattern test, so attributes on other
      // elements are ignored.
      if ((elem == null) || (!elem.getName().equals("getFiles")))
        return;
      this.updateEnabled();
    }
  }
}
