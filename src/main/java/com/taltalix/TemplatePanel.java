package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
@todo encapsulate the JList
*/


public class TemplatePanel extends iiipanel implements ActionListener, KeyListener,
	MouseListener, ListSelectionListener
{
	/**
	* Shared template instance.
	*/
	public static template m_Template;

	/**
	* The template codes.
	*
	*/
	private Vector		m_vTemplates = null;

	/**
	* The template descriptions, parallel to the template codes.
	*
	*/
	private Vector		m_vTemplateDesc = null;

	/**
	* The short code of the template specified by the record.
	*
	*/
	private String		m_sTemplate = "";

	/**
	* The list of templates to choose from.
	*
	*/
	private JList		m_TemplateList = null;

	/**
	* The button.
	*
	*/
	private JButton		m_TSelectBtn = null;

	/**
	* The button.
	*
	*/
	private JButton		m_TCancelBtn = null;

	/**
	* Set once the template vectors have been filled.
	*
	*/
	private boolean		m_bTemplatesLoaded = false;

	/**
	* The record type whose templates are offered.
	*
	*/
	private RecordType		m_RecordType;

	/**
	* When we assign this, we become the default button for our
	* owner.
	*
	*/
	private JButton		m_DefaultBtn = new JButton();

	/**
	* Constant.
	*/
	public static final int LEFT_MOUSE_BTN = 16;

	/**
	* Our dialog.
	*/
	private iiidialog m_Dialog;

	private WindowListener m_WindowListener;
	
	
	/**
	 * Panel to hold record that can be either edited by the user or set for selection
	 */
	private editrecpanel m_EditRecPanel;

	/**
	* Constructor 
	* Calls {@link #loadTemplates}.
	*
	*/
	public TemplatePanel(RecordType rectype, final String sTemplate)
	{
		// m_Template is static and replaced by every new panel, so all panels share the template
		// object of the most recently built one.
		m_Template = new template();
		m_RecordType = rectype;
		m_sTemplate = sTemplate;
		// Templates load before pack runs. If the record type has exactly one template, its code
		// replaces the sTemplate argument.
		loadTemplates();
		
		// Closing the window only fires "cancel". showDialog sets DO_NOTHING_ON_CLOSE, so the
		// dialog closes only when a listener calls quit.
		m_WindowListener = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				fireAction("cancel");
			}
		};

	}

	/**
	* Returns the amount of templates loaded.
	*
	* @return an int, the amount of templates
	* @see #loadTemplates
	*/
	public int getTemplateCount()
	{
		loadTemplates();
		return m_vTemplates == null ? 0 : m_vTemplates.size();
	}

	/**
	* Build me. Create the template list and its buttons.
	*
	*/
	public void pack()
	{
		setLayout(new BorderLayout());

		//
		// Build me
		//
		setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Select Template")));

		// With no record type, or no templates, the panel keeps only its border. m_TemplateList
		// then stays null, which requestFocus and prepareForGc allow for.
		if(m_RecordType == null)
		{
			iiilog.sysprint("TemplatePanel.java: No record to offer template");
			return;
		}

		//
		// Load templates
		//
		loadTemplates();

		if(m_vTemplates.size() == 0)
		{
			iiilog.sysprint("TemplatePanel.java: No templates for rectype");
			return;
		}

		//
		// Build selections
		//
		String sTemplateName = null;
		Vector selections = new Vector();
		int cnt = m_vTemplates.size();
		for(int i = 0; i < cnt; i++)
		{
			// Each entry reads "code:  description", for example "ABC:  Serial". objToCode cuts at
			// the first ':' to get "ABC" back, so a code containing ':' would come back shortened.
			sTemplateName = (String)m_vTemplates.elementAt(i) + ":  " + (String)m_vTemplateDesc.elementAt(i);
			selections.addElement(sTemplateName);
		}

		//
		// Layout selections
		//
		m_TemplateList = new JList(selections);
        m_TemplateList.setVisibleRowCount(4);
		m_TemplateList.addKeyListener(this);
		m_TemplateList.addMouseListener(this);
		// Listeners are attached before the preselection below. Selecting index 0 therefore
		// already runs valueChanged, which sets m_sTemplate to the first code and fires
		// "setrecord" to the listeners registered at that moment.
		m_TemplateList.addListSelectionListener(this);

		// Preselect
		m_TemplateList.setSelectedIndex(0);

		JScrollPane sp = new JScrollPane(m_TemplateList);
		this.add(sp, java.awt.BorderLayout.CENTER);

		//
		// Put up the little buttons
		//
		m_TSelectBtn = computil.getJButton("&Select");
		m_TCancelBtn = computil.getJButton("&Cancel");

		//
		// Listen for pushes
		//
		m_TSelectBtn.addActionListener(this);
		m_TCancelBtn.addActionListener(this);

		//
		// Lay me out
		//
		JPanel btnPanel = new JPanel(new FlowLayout());
		btnPanel.add(m_TSelectBtn);
		btnPanel.add(m_TCancelBtn);
		add(btnPanel, BorderLayout.SOUTH);
	}

	/**
	* Load templates.  Only set my vectors as a result of the search.
	*
	*/
	private void loadTemplates()
	{
		// Loading happens at most once per panel; later calls reuse the same vectors.
		if(m_bTemplatesLoaded == true)
			return;
		//
		// Load templates
		//
		if(m_RecordType != null)
		{
			m_vTemplates = new Vector();
			m_vTemplateDesc = new Vector();
			// The two vectors are filled in parallel. Index i of the codes matches index i of the
			// descriptions, which pack relies on.
			m_Template.rectypeToVectors(m_RecordType, m_vTemplates, m_vTemplateDesc);
			m_bTemplatesLoaded = true;

			// A single template counts as chosen without asking the user.
			if(m_vTemplates.size() == 1)
			{
				m_sTemplate = (String)m_vTemplates.elementAt(0);
			}
		}
	}

	/**
	* Convert object to code.
	*
	* @param obj
	* @return A String.
	*/
	private String objToCode(Object obj)
	{
		String sObj = (String)obj;
		// Entries built in pack always contain ':', so the code is everything before the first
		// colon.
		return sObj.substring(0, sObj.indexOf(':'));
	}

	/**
	* The template was selected.  Respond.
	*
	*/
	private void processTemplateSelection()
	{
		if(m_TemplateList.getSelectedValue() == null)
			return;
		processTemplateSelection(objToCode(m_TemplateList.getSelectedValue()));
	}

	/**
	* A tiny utility for situations where there is one template
	* and binding up the TemplatePanel to the Dialog is too cumbersome.
	*
	*/
	private void processTemplateSelection(String sTemplate)
	{
			// m_sTemplate is set before the events so the "setrecord" listener rebuilds the record
			// with the new code. fireAction is synchronous, so "setrecord" is fully handled before
			// "finish" is sent.
			m_sTemplate = sTemplate;
			fireAction("setrecord");
			fireAction("finish");
	}

	/**
	* Passes focus to the template list.
	*/
	public void requestFocus()
	{
		if(m_TemplateList != null)
			m_TemplateList.requestFocus();
	}

	/**
	* Handle change events.
	*/
	public void valueChanged(ListSelectionEvent e)
	{
		if(e.getSource() == m_TemplateList)
		{
			// m_sTemplate follows every selection change, but the record is rebuilt only once the
			// selection stops adjusting, not during a drag.
			if(m_TemplateList.getSelectedValue() == null)
				return;
			m_sTemplate = objToCode(m_TemplateList.getSelectedValue());

			// Preprocess if I can
			if(!e.getValueIsAdjusting())
				fireAction("setrecord");
		}
	}

	/**
	* Return the currently selected template.
	*
	*/
	public String getTemplate()
	{
		return m_sTemplate;
	}
	
	public void setTemplate(String sTemplate)
	{
		m_sTemplate = sTemplate;	
	}

	/**
	* Handle buttons.
	*/
	public void actionPerformed(ActionEvent e)
	{
		// Reset the default button
		if(getRootPane() != null)
			getRootPane().setDefaultButton(m_DefaultBtn);

		Object source = e.getSource();
		if(source == m_TSelectBtn)
		{
			processTemplateSelection();
		}
		else if(source == m_TCancelBtn)
		{
			fireAction("cancel");
		}
	}

	/**
	* Handle key events.
	*/
	public void keyPressed(KeyEvent e)
	{
		Object source = e.getSource();

		//
		// Handle my list events
		//
		if(source == m_TemplateList)
		{
			switch(e.getKeyCode())
			{
				// Enter and Escape on the list act like Select and Cancel. Other keys keep normal
				// list behaviour.
				case KeyEvent.VK_ENTER:
					processTemplateSelection();
					break;

				case KeyEvent.VK_ESCAPE:
					fireAction("cancel");
					break;
			}
		}
	}

	/**
	* Unused.
	*
	*/
	public void keyReleased(KeyEvent e) {}

	/**
	* Unused.
	*
	*/
	public void keyTyped(KeyEvent e) {}

	/**
	* Handle mouse events
	*
	*/
	public void mousePressed(MouseEvent e)
	{
		Object source = e.getSource();

		//
		// Handle my list events
		//
		if(source == m_TemplateList)
		{
			// The modifier mask must equal 16 (BUTTON1_MASK) exactly. A left press with Shift or
			// Ctrl held gives a different mask and is ignored. The second press of a double click
			// reports a click count of 2.
			switch(e.getModifiers())
			{
				case LEFT_MOUSE_BTN:
					if(e.getClickCount() > 1)		// double click, when clicking pass 1
					{
						processTemplateSelection();
					}
					break;
			}
		}
	}

	/**
	* Unused.
	*
	*/
	public void mouseReleased(MouseEvent e)	{}

	/**
	* Unused.
	*
	*/
	public void mouseClicked(MouseEvent e)	{}

	/**
	* Unused.
	*
	*/
	public void mouseEntered(MouseEvent e)	{}

	/**
	* Unused.
	*
	*/
	public void mouseExited(MouseEvent e)	{}

	/**
	* Tell me to stop listening, to free up memory.
	*
	*/
	public void prepareForGc()
	{
		if(m_TemplateList != null)
		{
			m_TemplateList.removeListSelectionListener(this);
			m_TemplateList.removeKeyListener(this);
			m_TemplateList.removeMouseListener(this);
			m_TemplateList = null;
		}

		// Both buttons are created together in pack, so checking the Select button covers Cancel
		// too.
		if(m_TSelectBtn != null)
		{
			m_TSelectBtn.removeActionListener(this);
			m_TCancelBtn.removeActionListener(this);
			m_TCancelBtn = null;
		}

		if(this != null)
		{
			removeAll();
		}
	}

	/**
	* Thread safe.
	* @param listener An ActionListener.
	*/
	public void addActionListener(ActionListener listener)
	{
		listenerList.add(ActionListener.class, listener);
	}

	/**
	* Thread safe.
	*
	* @param listener An ActionListener.
	*/
	public void removeActionListener(ActionListener listener)
	{
		listenerList.remove(ActionListener.class, listener);
	}

	/**
	* Fire.
	*
	* @param sAction A String.
	*/
	private void fireAction(String sAction)
	{
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);

		// Guaranteed non-null; the array is [Event.class, Listener, ... ]
		Object[] listeners = listenerList.getListenerList();

		// Throw to the lions
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == ActionListener.class)
			{
				ActionListener al = (ActionListener)listeners[i+1];
				al.actionPerformed(e);
			}
		}
	}

	/**
	* The dialog, make modal.
	*/
	public void showDialog(Component parent)
	{
		// The dialog is never cleared, not even by quit, so a panel opens its dialog at most once.
		// Later calls return at once.
		if(m_Dialog != null)
			return;

		// Who do we serve?
		Window w = SwingUtilities.getWindowAncestor(parent);
		if(w == null)
			w = JOptionPane.getRootFrame();

		String sTitle = milstring.getInstance().getString("Select Template");

		// To iiidialog
		if(w instanceof Frame)
		{
			m_Dialog = new iiidialog((Frame)w, sTitle, true);
		}

		else if(w instanceof JDialog)
		{
			m_Dialog = new iiidialog(sTitle, (JDialog)w, true);
		}

		else
		{
			// An owner that is neither a Frame nor a JDialog gets no dialog, and the method
			// returns with no events fired.
			return;
		}


		m_Dialog.addWindowListener(m_WindowListener);
		// The close box is handled only by m_WindowListener, which turns it into "cancel".
		m_Dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		//Panel that holds user-editable record
		JPanel editPanel = null;

		//Create and add title label to editPanel
		SelectableLabel m_Title = new SelectableLabel(" ");
		Font f = m_Title.getFont();
		m_Title.setFont(new Font(f.getName(), Font.BOLD, f.getSize()+2));
		JPanel titlePanel = new JPanel();
		titlePanel.add(m_Title);
		
		//Create an "editrecpanel"
		m_EditRecPanel = new editrecpanel(null);
		m_EditRecPanel.setEditable(true);
		
		//Create record from m_RecordType and new code vars
		WorkRec rec = WorkRec.getRecord(this, m_RecordType, m_sTemplate);
		List varSpecs = RecordUtils.getNewCodeVar(rec);
		Iterator i = varSpecs.iterator();
		
		//setup new fields
		while(i.hasNext())
		{
			FieldSpec.Var spec = (FieldSpec.Var) i.next();
			FieldUtils.insertField(rec, spec);
		}

		m_EditRecPanel.setRecord(rec); 
		m_EditRecPanel.startPanel();
				
		// 	Add the editrecpanel
		editPanel = new JPanel(new BorderLayout());
		editPanel.add(titlePanel, "North");
		editPanel.add(m_EditRecPanel, "Center");

		iiipanel m_MainPanel = new iiipanel()
		{
			public void requestFocus()
			{
				TemplatePanel.this.requestFocus();
			}
		};

		m_MainPanel.setLayout(new BorderLayout());
		m_MainPanel.add(editPanel, "Center");
		// This panel sits above the record preview. The anonymous main panel passes focus requests
		// on to the template list.
		m_MainPanel.add(this, "North");
		m_MainPanel.setPreferredSize(new Dimension(700, 350));

		m_Dialog.setIiipanel(m_MainPanel);
		m_Dialog.setLocationRelativeTo(w);
		
		ActionListener setRecordAction = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only "setrecord" rebuilds the preview; "finish" and "cancel" pass through.
				// Inside this listener, this refers to the listener itself, not the panel.
				if(e.getActionCommand().equals("setrecord"))
				{
					System.out.println("template selected=" + m_sTemplate);

					//setup record with fields for newcode from m_RecordType / m_sTemplate
					WorkRec rec = WorkRec.getRecord(this, m_RecordType, m_sTemplate);
					List varSpecs = RecordUtils.getNewCodeVar(rec);
					Iterator i = varSpecs.iterator();
					
					//setup new fields
					while(i.hasNext())
					{
						FieldSpec.Var spec = (FieldSpec.Var) i.next();
						FieldUtils.insertField(rec, spec);
					}
					
					m_EditRecPanel.setRecord(rec);
					// After any selection the preview becomes read-only.
					m_EditRecPanel.setEditable(false);					
				}
			}
		};
		
		// Because this listener is added after any caller's listeners, it runs first for each
		// event.
		addActionListener(setRecordAction);

		m_Dialog.pack();
		// The dialog is modal, so show blocks until quit hides it. The listener cleanup below runs
		// only after that.
		m_Dialog.show();
		
		removeActionListener(setRecordAction);
		
		m_Dialog.removeWindowListener(m_WindowListener);
	}
	
	public void quit()
	{
		// quit relies on showDialog having created the dialog.
		m_Dialog.setVisible(false);
		m_Dialog.dispose();
	}

}
