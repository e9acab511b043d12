/*
 * Abstract hook that asks whether to delete a link instead when a child record is attached to
 * several parents; getDefault returns a dialog-based implementation shown over the given
 * component.
 */
package com.taltalix.record;

import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.Component;

public abstract class DeleteRecord {
    public static final String VERSION = "150%A% %G% %U%";

    public abstract boolean multipleLinks(RecordID child, RecordID parent, RecordID[] others);

    public static DeleteRecord getDefault(Component component) {
        return new DefaultDeleteRecord(component);
    }

    static class DefaultDeleteRecord extends DeleteRecord {
        private Component m_Component;
        private DefaultDeleteRecord(Component component) {
            m_Component = component;
        }

        /**
         * Joins the other records' names with commas (names a, b and c give "a,b,c") and returns
         * true only when the first button, Delete Link, is chosen; Cancel gives false.
         */
        @Override
        public boolean multipleLinks(RecordID child, RecordID parent, RecordID[] others) {
            StringBuffer buf = new StringBuffer();
            int len = others.length;
            for (int i = 0; i < len; ++i) {
                buf.append(others[i].getName());
                if (i + 1 < len) {
                    buf.append(',');
                }
            }
            milmsgbox dlg = new milmsgbox("Warning", milmsgbox.PLAIN_DIALOG);
            dlg.addMessage(milstring.getInstance().format("Cannot delete record %0: also attached to %1. Delete link to %2 instead?", child.getName(), buf.toString(), parent.getName()));
            dlg.addOptButton(computil.getJButton("&Delete Link"));
            dlg.addOptButton(computil.getJButton("&Cancel"));
            Integer
                response = (Integer)dlg.showDialog(m_Component);
            return response.intValue() == 0;
        }
    }
}
