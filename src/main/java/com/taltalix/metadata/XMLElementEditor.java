package com.taltalix.metadata;

public interface XMLElementEditor
{
	class NullEditor implements XMLElementEditor
	{
		public void pack() { }
		/**
		 * Always true, so the default editor never blocks leaving.
		 */
		public boolean stopEditing() { return true; }
		public void cancelEditing() { }
	}
	
	XMLElementEditor NULL = new NullEditor(); // "no editor" for default case
	
	void pack();
	
	// return whether ok to leave editor
	boolean stopEditing();
	
	void cancelEditing();

}
