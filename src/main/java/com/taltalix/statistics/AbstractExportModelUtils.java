package com.taltalix.statistics;

import com.taltalix.ProgressDialog;
import com.taltalix.computil;
import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JLabel;

/**
 * This class provides boilerplate utilities on top of AbstractExportModel,
 * which is the "shell" from which you would derive a class to
 * implement any delimited exports.<para>
 *
 */
public abstract class AbstractExportModelUtils extends AbstractExportModel
{
		// ---------------------------------------
		// common to all Printing or Exporting (to file)
		// ---------------------------------------
			
		//-------------------------------------------------
		//                   runOutputTask(frame, theTask)
		//
		// provides the generic mechanism for running
		// the tasks for the Excel or Word Export.
		//-------------------------------------------------
 
		protected static void runOutputTask(Frame frame, ProgressDialog.Task theTask)
		{
		   ProgressDialog d = new ProgressDialog(frame, m_String.
				   getString("Assembling output file ... "), false);
		   d.setTask(theTask);
		   d.setSize(400, 80);
		   // The returned value is discarded.
		   d.getValue(); // fetch the value
		   d = null;
		}		
		
		// -----------------------------------------------
		//             LocalProgressDialog
		//
		// a localized Task which can be then 
		// passed to the ProgressDialog; its maximum
		// value is the number of rows and its component
		// is a label for the title.
		// -----------------------------------------------
		public abstract class LocalProgressDialog<E> extends ProgressDialog.Task 
		{
			/**
			 * This is a non-static inner class, so every task needs an enclosing
			 * AbstractExportModelUtils instance.
			 */
			final int mi_numRows;
			final JLabel mi_JLabel;

			protected LocalProgressDialog(MessageKey titleKey,int _numRows)
			{
				this.mi_JLabel = computil.getJLabel(titleKey.id());
				this.mi_numRows = _numRows;
			}

			@Override
			public int getMaximumValue()
			{
				// The progress maximum equals the row count, so tasks should report progress in
				// rows.
				return mi_numRows;
			}

			@Override
			public Component getComponent()
			{
				return mi_JLabel;
			}
		}

	/**
	 * This is static because the static runOutputTask uses it.
	 */
	private static milstring m_String = milstring.getInstance();

}
