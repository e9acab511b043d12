package com.taltalix.circ.holdsplaced;

import com.taltalix.BasicTable;
import com.taltalix.ModifyHoldsTaskRunner;
import com.taltalix.ModifyOneHoldTask;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

/**
 * Wrapper task runner for ModifyOneHoldTasks Keeps track of result and failed
 * count.
 */
public class ModifyOutstandingHoldsTaskRunner extends ModifyHoldsTaskRunner
{
  /**
   * milstring
   */
  private static milstring m_String = milstring.getInstance();

  /**
   * pointer to the parent panel
   */
  private ViewOutstandingHoldsPanel parent;

  /**
   * Constructor
   */
  public ModifyOutstandingHoldsTaskRunner( ViewOutstandingHoldsPanel parentPanel,
      BasicTable table, int size )
  {
    super( parentPanel, table, size, -1, -1, -1, -1, -1, -1, -1, -1, -1 );
    parent = parentPanel;
  }

  /**
   * process the result of the subtask
   *
   * @param  subtask the subtask
   * @return process result
   */
  protected int processSubtaskResult( ModifyOneHoldTask subtask )
  {
    int nResult = subtask.getResult();

    // Only result 0 counts as a success and triggers a table reload. Any other result is returned
    // unchanged without being counted here.
    switch ( nResult )
    {
      case 0:
      { //all is well
        incOkCnt();

        //refresh the list for this task
        parent.loadTable();
      }
      break;
    }

    return nResult;
  }

  /**
   * show results after all subtasks are complete
   */
  protected void processResults()
  {
      // The dialog appears only if at least one subtask succeeded. If all subtasks fail, nothing
      // is shown.
      if ( hasSuccessfulSubtask() )
    {
      milmsgbox m = new milmsgbox( new MessageKey( "Results" ) );
      m.addMessageRaw(m_String.getString("The hold was modified.") );
      m.showDialog( parent );
    }
  }
}
