/*
 * Shows five borderless single-line text fields stacked vertically in a scroll pane, filled from
 * the StatResultModel description and read back into a Vector or a StatResultFile. The constructor
 * builds the fields in pack() first and then loads the model's current description, so the fields
 * exist before any text is set. Text typed by the user stays in the fields until the next
 * setDescription or updateDescription call.
 */
package com.taltalix.statistics;

import com.taltalix.SierraJTextField;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class StatResultDescPanel extends JPanel 
{
	/**
	 * Vertical box holding the five fields; it is the content of m_jScrollPaneDesc rather than of
	 * this panel directly.
	 */
	iiipanel	m_iiipanel; 

	
	/**
	 * Stays null until pack() runs, and setDescription treats null as "not built yet" and does
	 * nothing.
	 */
	JTextField	m_jTextField1 = null;
	JTextField	m_jTextField2;
	JTextField	m_jTextField3;
	JTextField	m_jTextField4;
	JTextField	m_jTextField5;

	StatResultModel m_StatResultModel;
	
	JScrollPane			m_jScrollPaneDesc;

	/**
	 * Order matters: pack() must come before updateDescription(), otherwise setDescription would
	 * see no fields and return; any exception is only printed, which can leave the panel partly
	 * built.
	 */
	public			StatResultDescPanel(StatResultModel statResultModel) 
					{
						
						m_StatResultModel = statResultModel;

						try {
							pack();
							updateDescription();
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					
	public void		updateDescription()
					{
						Vector vDesc = m_StatResultModel.getDescription();
						setDescription(vDesc);
					}
	/**
	 * Refreshes only the first field from the model's single description1 value, leaving fields 2
	 * to 5 untouched.
	 */
	public void		updateDescription1()
					{
						m_jTextField1.setText(m_StatResultModel.getDescription1());
					}
	private void	pack() throws Exception
					{
						m_iiipanel = new iiipanel();
						m_iiipanel.setLayout(new BoxLayout(m_iiipanel,BoxLayout.Y_AXIS));
						
						m_jScrollPaneDesc = new JScrollPane(m_iiipanel);
						m_jScrollPaneDesc.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
						m_jScrollPaneDesc.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
						
						this.setLayout(new BorderLayout());
						this.add(m_jScrollPaneDesc,BorderLayout.CENTER);
						
						
						
						this.setMinimumSize(new Dimension(400, 100));

						m_jTextField1 = new SierraJTextField(200);
						// An empty zero-width border removes the field frame, so the five fields
						// read as continuous lines of text.
						m_jTextField1.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
						m_iiipanel.add(m_jTextField1);

						m_jTextField2 = new SierraJTextField(200);
						m_jTextField2.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
						m_iiipanel.add(m_jTextField2);

						m_jTextField3 = new SierraJTextField(200);
						m_jTextField3.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
						m_iiipanel.add(m_jTextField3);

						m_jTextField4 = new SierraJTextField(200);
						m_jTextField4.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
						m_iiipanel.add(m_jTextField4);
						
						m_jTextField5 = new SierraJTextField(200);
						m_jTextField5.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
						m_iiipanel.add(m_jTextField5);
						
					}
	/**
	 * Element i of vDesc goes to field i+1, so vDesc must hold at least five Strings; fewer
	 * elements throw ArrayIndexOutOfBoundsException and a non-String throws ClassCastException.
	 */
	public void		setDescription(Vector vDesc)
					{
						if (m_jTextField1 == null)
							return;
						m_jTextField1.setText((String)vDesc.elementAt(0));
						m_jTextField2.setText((String)vDesc.elementAt(1));
						m_jTextField3.setText((String)vDesc.elementAt(2));
						m_jTextField4.setText((String)vDesc.elementAt(3));
						m_jTextField5.setText((String)vDesc.elementAt(4));
						
					}
	/**
	 * Copies the current field text, including any user edits, into description slots 1 to 5 of
	 * the result file.
	 */
	public void		descriptionToResultsFile(StatResultFile oSRF)
					{
						oSRF.set_sDescription1(m_jTextField1.getText());
						oSRF.set_sDescription2(m_jTextField2.getText());
						oSRF.set_sDescription3(m_jTextField3.getText());
						oSRF.set_sDescription4(m_jTextField4.getText());
						oSRF.set_sDescription5(m_jTextField5.getText());
					}
	/**
	 * Returns a new Vector in the same order setDescription reads, so passing the result back to
	 * setDescription restores the same five lines.
	 */
	public Vector	getDescription()
					{
						Vector vDesc = new Vector();
						
						vDesc.add(m_jTextField1.getText());
						vDesc.add(m_jTextField2.getText());
						vDesc.add(m_jTextField3.getText());
						vDesc.add(m_jTextField4.getText());
						vDesc.add(m_jTextField5.getText());  
						
						return vDesc;
					}	
}
