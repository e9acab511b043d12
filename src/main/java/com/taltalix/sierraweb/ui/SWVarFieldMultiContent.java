package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shows a comma separated field value as a row of labels or, for the record type and tag pairs in
 * wrapText, as one wrapping read-only text area.
 */
public class SWVarFieldMultiContent extends JPanel implements SWVarFieldContent {

	private ArrayList<JLabel> m_formattedContent;
	private String m_formattedText;
	
	private RecordType recordType = null;
	private char fieldTag = ' ';	

	/**
	 * With no record type wrapText is false, so this always uses the flowing label layout.
	 */
	public SWVarFieldMultiContent() {
		super();
		m_formattedContent = new ArrayList<JLabel>();
		setLayout();
	}


	/**
	 * SWVarFieldMultiContent constructor
	 * @param recordType type of the record the field belongs to
	 * @param fieldTag tag of the field; together with recordType it decides how the content is displayed
	 */
	public SWVarFieldMultiContent(RecordType recordType, char fieldTag) {
		super();
		m_formattedContent = new ArrayList<JLabel>();
		if (recordType == null) {
		 this.recordType = null;
		} else {
			this.recordType = recordType;
		}
		this.fieldTag = fieldTag;
		// Must run after recordType and fieldTag are set, since wrapText reads both to pick the
		// layout.
		setLayout();
	}

	
	/**
	 * Turns each comma separated piece into a code and a parenthesised value, e.g.
	 * "aaaaa:1,bbbbb:2.5" gives labels aaaaa, (1), ",", bbbbb, (2.5%). A value with a decimal
	 * point gets a percent sign and is drawn red. Labels are appended to m_formattedContent, which
	 * this method does not clear.
	 */
	private void formatMultiFieldContent(String content) {
		
		StringBuilder value = new StringBuilder();
		
		String[] valueString = content.split(",");
		
		for (int i=0; i < valueString.length; i++) {
			
			// The text before the first colon is the code and the text up to the next colon is the
			// value. There must be text after the colon, or oValueString[1] throws
			// ArrayIndexOutOfBoundsException.
			if (valueString[i].contains(":")) {
				String[] oValueString = valueString[i].split(":");
				value.append(oValueString[0]+",");
				value.append("(");
				value.append(oValueString[1]);
				if (oValueString[1].contains(".")) {
					value.append("%");
				}
				value.append(")");
			} else {			
				// first five characters are the code, the rest goes in parentheses
				char[] fact = valueString[i].toCharArray();
				boolean appendParen = true;
				boolean appendParenClose=false;
				boolean percentVal=false;
				for ( int j=0; j < fact.length; j++) {
	
					if ( j < 5) {
						value.append(fact[j]);
					} else {
						
						if (appendParen) {							
							value.append(",");
							value.append("(");
							appendParen=false;
							appendParenClose=true;
						}
						
						value.append(fact[j]);
						
						if (fact[j] == '.') {
							percentVal=true;
						}
										
					}
				}
				if (percentVal) {
					value.append("%");
				}
				if (appendParenClose) {
					value.append(")");
				}
			}
			value.append(",");
		}
		
		value.delete(value.length(),value.length());
		
		// split drops the trailing empty string left by the last appended comma.
		String[] newVarContent = value.toString().split(",");
		int count=0;
		for (String s:newVarContent) {
			JLabel l = new JLabel(s);
			if (s.contains("%")) {
				l.setForeground(Color.RED);
			}
			m_formattedContent.add(l);
			// Adds a comma label after every odd-indexed entry, assuming each piece yielded a code
			// and a value. A piece of five characters or fewer without a colon yields only a code
			// and shifts this pairing.
			if (count > 0) {
				if ( (count % 2) == 1 ) {
					m_formattedContent.add(new JLabel(","));
				}
			}
			count++;
		}
		if ((count % 2) == 0) {
			m_formattedContent.remove(m_formattedContent.size()-1); //remove comma in the end
		}

	}


	/**
	 * formatBibLocationContent method 
	 * 
	 * @param content comma separated values
	 * @return the first five characters of each value, comma separated
	 */
	private String formatBibLocationContent(String content) {
		
		StringBuilder value = new StringBuilder();
		
		String[] contentString = content.split(",");
		
		for (int i=0; i < contentString.length; i++) {
			// Every value must be at least five characters long, or substring throws
			// StringIndexOutOfBoundsException; e.g. "abcde12,fghij3" gives "abcde,fghij".
			value.append(contentString[i].substring(0, 5));
			if (i < contentString.length-1) {
				value.append(",");
			}
		}
		
		return value.toString();
	}


	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#setText(java.lang.String)
	 */
	@Override
    public void setText(String content) {

		// Null or empty content leaves the current display unchanged.
		if (content == null) {
			return;
		}
		
		if (content.length() <= 0) {
			return;
		}
		
		m_formattedContent.clear();
		
		// Wrapped BIB content is built straight into m_formattedText and fills no labels.
		if ((recordType != null) && (recordType == RecordType.BIB) && wrapText()) {
			m_formattedText = formatBibLocationContent(content);
		}
		else {
			formatMultiFieldContent(content);
		}

		// Children are cleared before re-adding so only the latest layout is shown.
		removeAll();
		
		if (wrapText()) {
		
			StringBuilder sb = new StringBuilder();
			
			// For the other wrapped types the text is the labels joined with nothing between them;
			// commas come only from the comma labels.
			if (recordType != RecordType.BIB) {
				for ( JLabel component : m_formattedContent ) {
					sb.append(component.getText());
				}
				m_formattedText = sb.toString();
			}
			
			final JTextArea ta = new JTextArea(m_formattedText);			
			ta.setEditable(false);
	        ta.setLineWrap(true);
	        ta.setWrapStyleWord(true);
			add(ta);
			
		} else {			
			
		    for ( JLabel component : m_formattedContent ) {
		        add(component);
		    }
		}
				
		// Children may change after the panel is shown, so layout and painting must be redone.
		revalidate();
		repaint();
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#getText()
	 */
	@Override
    public String getText() {
		
		// Built from the labels, not from m_formattedText.
		StringBuilder sb = new StringBuilder();
		for (JLabel l:m_formattedContent) {
			sb.append(l.getText());
		}
		
		sb.delete(sb.length(),sb.length());
		return sb.toString();
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#asComponent()
	 */
	@Override
    public JComponent asComponent() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#isExpanded()
	 */
	@Override
    public boolean isExpanded() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#getExpandedText()
	 */
	@Override
    public Map<String, String> getExpandedText() {
		return null;
	}

	//Ignore this method
	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#addChangeActionListener(java.awt.event.ActionListener)
	 */
	@Override
    public void addChangeActionListener(ActionListener listener) {
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#shouldReload()
	 */
	@Override
    public boolean shouldReload() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#focusOnComponent()
	 */
	@Override
	public void focusOnComponent() {
		AppContext.requestFocusInWindowForComponent(asComponent());
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#shouldValidate()
	 */
	@Override
	public boolean shouldValidate() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#scrollIntoView(boolean)
	 */
	@Override
	public void scrollIntoView(boolean force) {
		scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight()));
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#setDisabledTextColor(java.awt.Color)
	 */
	@Override
	public void setDisabledTextColor(Color disabledTextColor) {
	}

	/* (non-Javadoc)
	 * @see com.taltalix.sierraweb.ui.SWVarFieldContent#selectAll()
	 */
	@Override
	public void selectAll() {
	}
	
	/**
	 * Whether the content is shown as wrapped text in a single text area
	 * instead of separate labels, based on recordType and fieldTag.
	 * @return true if the content is wrapped
	 */
	private boolean wrapText() {
		//Following snippet is added for BIB record type rule
		if ( recordType != null && recordType == RecordType.BIB && fieldTag == '1' ) {return true;}
		//Following snippet is added for ORDER rule
		if ( recordType != null && recordType == RecordType.ORDER && (fieldTag == '1' || fieldTag == '2') ) {return true;}
		//Following snippet is added for CHECKIN rule
		if ( recordType != null && recordType == RecordType.CHECKIN && fieldTag == '1' ) {return true;}
		
		return false;
	}
	
	/**
	 * Overload of Container.setLayout. The wrapped mode uses BorderLayout so the single text area
	 * fills the panel; the label mode uses a left flow with a 5 pixel empty border.
	 */
	public void setLayout() {
		if (wrapText()) {
	        setLayout(new BorderLayout(0,0));
		} else {
	        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	        setLayout(new FlowLayout(FlowLayout.LEFT));
		}
	}
}
