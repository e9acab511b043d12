/*
 * Panel that edits the field behind a selected holdings tree node. It uses the web field editor
 * when the web skin is on and the desktop editor pane otherwise. setTreeNode loads the node's
 * field into the editor. Apply Changes writes the editor's content back, updates the node, then
 * tells action listeners UPDATE; Reset reloads the field from the same node. A blank check-in work
 * record supplies the row count. pack must be called to lay out the editor and the buttons.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.sierraweb.ui.SWFieldEditor;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class holdtreenodeeditor extends iiipanel implements ActionListener {
    FieldEditorPane m_FieldEditor;
    SWFieldEditor m_SW_FieldEditor;
    WorkRec m_Dummy;
    /**
     * Read once at construction; it decides which of the two editors is created, and the other
     * stays null.
     */
    boolean isWebSkin = AppContext.isWebSkin();
    private JButton m_UpdateBtn;
    private JButton m_ResetBtn;
    private milstring m_String = milstring.getInstance();
    private holdingsnode m_Node;
    public static final String UPDATE = "update";

    public holdtreenodeeditor() {
        // Blank check-in work record, used here only to count fields in getRowCount.
        m_Dummy = RecordUtils.getEmptyWorkRec(this, RecordType.CHECKIN);
        if(isWebSkin) {
          m_SW_FieldEditor = new SWFieldEditor();
          m_SW_FieldEditor.setAllowPopupMenu(true);
        }
        else {
          m_FieldEditor = new FieldEditorPane();
        }
        m_UpdateBtn = computil.getJButton("A&pply Changes");
        m_UpdateBtn.addActionListener(this);
        m_ResetBtn = computil.getJButton("&Reset");
        m_ResetBtn.addActionListener(this);
    }

    public int getRowCount() {
        return FieldUtils.getFieldCount(m_Dummy);
    }

    public void setTreeNode( holdingsnode node ) {
	Object obj;

        m_Node = node;
	obj = node.getUserObject();

	// A holding itself has no field, so the editor is cleared.
	if ( obj instanceof milserholding ) {
	    if(isWebSkin)
              m_SW_FieldEditor.setField(null);
            else
	      m_FieldEditor.setField((RecordElement) null);
	}

	if ( obj instanceof holdcaption ) {
	    holdcaption hcap = (holdcaption) obj;

	    // An undefined caption leaves whatever field the editor showed before.
	    if ( hcap.captionDefined() ) {
		if(isWebSkin)
                  m_SW_FieldEditor.setField(hcap.getVarFld());
                else
                  m_FieldEditor.setField(hcap.getVarFld());
            }
	}

	if ( obj instanceof holdenum ) {
	    holdenum hld = (holdenum) obj;

	    if(isWebSkin)
              m_SW_FieldEditor.setField(hld.getVarFld());
            else
              m_FieldEditor.setField(hld.getVarFld());

            // When a range has a textual, that textual replaces the range field just set in the
            // editor.
            if ( hld.getTextual() != null ) {
		if(isWebSkin)
                  m_SW_FieldEditor.setField(hld.getTextual());
                else
                  m_FieldEditor.setField(hld.getTextual());
            }
        }

	if ( obj instanceof VarField ) {
	    if(isWebSkin)
              m_SW_FieldEditor.setField((VarField) obj);
            else
              m_FieldEditor.setField((VarField) obj);
        }
    }

    public void actionPerformed(ActionEvent e) {

	if ( e.getSource() == m_ResetBtn )
	  setTreeNode( m_Node );

	if ( e.getSource() == m_UpdateBtn ) {
	    if(isWebSkin)
              m_SW_FieldEditor.update();
            else
	      m_FieldEditor.update();

	    // Once the editor has written back, the node refreshes its caption, and then listeners
	    // hear UPDATE.
	    m_Node.update();
	    fireActionEvent(UPDATE);
        }
    }

    public void pack() {
        JPanel p1  = new JPanel();

	p1.add(m_UpdateBtn);
	p1.add(m_ResetBtn);

	setLayout(new BorderLayout());
	setBorder( BorderFactory.createTitledBorder(m_String.getString("Selected Range")));

	// Only the editor made for the current skin is wrapped in the scroll pane.
	add( new JScrollPane(isWebSkin? m_SW_FieldEditor : m_FieldEditor), BorderLayout.CENTER);
	add( p1, BorderLayout.SOUTH);
    }

    protected void fireActionEvent(String sAction) {
	ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
	Object[] listeners = listenerList.getListenerList();
	for (int i = listeners.length - 2; i >= 0; i -= 2) {
	    if (listeners[i] == ActionListener.class) {
		((ActionListener) listeners[i + 1]).actionPerformed(actionEvent);
	    }
	}
    }

    public void addActionListener(ActionListener l) {
	listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
	listenerList.remove(ActionListener.class, l);
    }
}
