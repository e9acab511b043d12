package com.taltalix.scheduler.task.profile;

import com.taltalix.FormLayout;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.scheduler.task.SchedulerTask;

import java.awt.Component;
import java.awt.Container;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * <code>TaskProfileEditor</code> is responsible for
 * providing editor components to a <code>TaskProfile</code>.
 */
public abstract class TaskProfileEditor
{

  public final TaskProfile getProfile()
  { return m_profile; }

  /**
   * The profile is stored before updateView runs so subclasses read the new one. Overriders that
   * move listeners must do so around this call.
   */
  public void setProfile(TaskProfile profile)
  {
    m_profile = profile;
    updateView();
  }

  protected abstract void updateView();

  /**
   * Null when no profile is set. The task always comes from the profile.
   */
  public final SchedulerTask getTask()
  {
    TaskProfile profile = getProfile();
    return (profile != null)
      ? profile.getTask()
      : null;
  }

  public final ApplicationContext getApplicationContext()
  {
    SchedulerTask task = getTask();
    return (task != null)
      ? task.getApplicationContext()
      : null;
  }

  public abstract void setEditable(boolean editable);

  public abstract Component getEditorComponent();

/**
 * This is called if the editor component is to be considered as a condensed
 * form component.
 * <p><p><p>The default implementation simply adds the component returned
 * from {@link #getEditorComponent} as a span component.
 */
  public void addToForm(Container form)
  { form.add(getEditorComponent(), FormLayout.SPAN); }

/**
 * Stop any editing that might be underway.
 * <br><br>This method should be called after a component is within a form
 * and prior to obtaining data from the form.  This allows editors the opportunity
 * to synchronize with the form component values, which may have changed.
 * 
 * @return false if editing was not stopped, e.g., due to invalid values.
 */
  public abstract boolean stopEditing();

  public void addChangeListener(ChangeListener l)
  { listenerList.add(ChangeListener.class, l); }

  public void removeChangeListener(ChangeListener l)
  { listenerList.remove(ChangeListener.class, l); }

  /**
   * A single ChangeEvent is created lazily and shared by all listeners, and none is created when
   * no ChangeListener is registered. The most recently added listener runs first.
   */
  protected void fireStateChanged()
  {
    Object listeners[] = listenerList.getListenerList();
    ChangeEvent e = null;
    for (int i = listeners.length - 2; i >= 0; i -= 2)
    {
      if (listeners[i] == ChangeListener.class)
      {
        if (e == null)
          e = new ChangeEvent(this);
        ((ChangeListener)listeners[i + 1]).stateChanged(e);
      }
    }
  }

// Attributes

  protected EventListenerList listenerList = new EventListenerList();
  private SchedulerTask     m_task;
  private TaskProfile       m_profile;

} // End: class TaskProfileEditor
