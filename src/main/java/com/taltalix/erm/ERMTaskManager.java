package com.taltalix.erm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

/**
 * the task manager which will accept a specific task and perform it
 * for each task entry scheduled on the current day of month
 */
public class ERMTaskManager 
{
	/**
	 * Passed to getTaskEntries as the field separator for each config entry.
	 */
	private static final String FIELD_DELIMITER = "|";
	
	Vector m_taskEntries = null;
	ERMTask m_specifiedTask = null;
	public ERMTaskManager(Vector taskEntries, ERMTask task )
	{
		m_taskEntries = taskEntries;
		m_specifiedTask = task;
	}
	public void startTasks()
	{
		ArrayList alTasks = m_specifiedTask.getTaskEntries(m_taskEntries,FIELD_DELIMITER);
		// Null means no entries. An empty list still reaches doneTask.
		if( alTasks == null ){
			System.out.println("No task found in the config file");
			return ;
		}			
		Calendar calToday = Calendar.getInstance();
		
		int curDayOfMonth = calToday.get(Calendar.DAY_OF_MONTH);
		System.out.println("Cuurent day of month -"+curDayOfMonth);
		//start the task
		for( int i=0; i<alTasks.size(); i++ )
		{	
			System.out.println( ((ERMTaskEntry)alTasks.get(i)).toString());
			// An entry runs only when its day equals today's, so days 29 to 31 are skipped in
			// shorter months and values outside 1 to 31 never run.
			if( curDayOfMonth == ((ERMTaskEntry)alTasks.get(i)).getDayOfMonth() )
			{				
				// setParam must come before startTask, because the task works on the entry from
				// the most recent setParam.
				m_specifiedTask.setParam( (ERMTaskEntry)alTasks.get(i) );
				System.out.println("Run task ..." + ((ERMTaskEntry)alTasks.get(i)).getWSDLURL() );
				m_specifiedTask.startTask();
			}
		}
		//done the tasks
		m_specifiedTask.doneTask();
	}
	
}
