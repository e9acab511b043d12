/*
 * Navigation filter that prints the field, its content and dotRet[0] whenever a FixField or
 * VarField is exited, and returns true in every case.
 */
package com.taltalix;

import com.taltalix.text.FixField;
import com.taltalix.text.NavigationFilter;
import com.taltalix.text.VarField;

class EditorTest$2 extends NavigationFilter {
	private final EditorTest editorTest;

	EditorTest$2(EditorTest editorTest) {
	    this.editorTest = editorTest;
	}

        public boolean exitField(FixField fld,
				 String content,
				 int dotRet[]) {
	    System.out.println("exit(" + fld + ",'" + content + "',"
			       + dotRet[0] + ")");
	    return true;
	}

        /**
         * Same logging as the FixField overload; the field's static type decides which overload is
         * called.
         */
        public boolean exitField(VarField fld,
				 String content,
				 int dotRet[]) {
	    System.out.println("exit(" + fld + ",'" + content + "',"
			       + dotRet[0] + ")");
	    return true;
	}
}
