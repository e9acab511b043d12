/*
 * A Swing ChangeEvent that also carries an action string, optional cell row and column, and an
 * optional originating event. The shorter constructors all chain to the five-argument one, which
 * stores every field once; omitted coordinates become -1 and an omitted source event becomes null.
 */
package com.taltalix;

import java.util.EventObject;

import javax.swing.event.ChangeEvent;

public class specialchangeevent extends ChangeEvent
{
  public static final String TRAVERSECELL = "traverse cell";
  public static final String NOTRAVERSE = "no traverse";

  /**
   * Stays -1 unless a row is passed, so callers can test for "no cell".
   */
  private int m_nRow;
  private int m_nColumn;
  private String m_sAction;
  private EventObject m_srcEvent;

  public specialchangeevent(Object source, String action)
  {
    this(source, action, -1, -1, null);
  }

  public specialchangeevent(Object source, String action, EventObject srcEvent)
  {
    this(source, action, -1, -1, srcEvent);
  }

  public specialchangeevent(Object source, String action, int row, int column)
  {
    this(source, action, row, column, null);
  }

  public specialchangeevent(Object source, String action, int row,
                            int column, EventObject srcEvent)
  {
    super(source);

    m_sAction = action;
    m_nRow = row;
    m_nColumn = column;
    m_srcEvent = srcEvent;
  }

  public int getRow()
  {
    return (m_nRow);
  }

  public int getColumn()
  {
    return (m_nColumn);
  }

  public String getAction()
  {
    return (m_sAction);
  }

  public EventObject getSourceEvent()
  {
    return (m_srcEvent);
  }

  @Override
  public String toString()
  {
    // Gives only the action, so this yields null when the event was built with a null action.
    return (m_sAction);
  }

}
