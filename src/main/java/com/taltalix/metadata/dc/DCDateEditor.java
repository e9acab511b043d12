/*
 * A value editor that shows a date field when the value parses as a date and falls back to a plain
 * text editor otherwise, switching between two cards in a CardPanel. setContent picks the card,
 * while getContent and isEditable read from whichever card is visible. Listeners and editability
 * are applied to both editors, so they stay in effect after a card switch. The nested DateEditor
 * wraps a date field and turns its value and text changes into ChangeEvents, muting them while
 * content is set from code.
 */
package com.taltalix.metadata.dc;

import com.taltalix.CardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

class DCDateEditor
	extends	JPanel
	implements DCValueEditor
{
	private static final String		DATE_PANEL		= "DatePanel";
	private static final String		TEXT_PANEL		= "TextPanel";

	private static final char		DELIMITER		= '-';

	private CardPanel				m_cardPanel = new CardPanel();
	private DateEditor				m_dateEditor = new DateEditor();
	private DCPlainEditor			m_textEditor;

	DCDateEditor() {
		super(new BorderLayout());

		m_cardPanel.add(m_dateEditor,DATE_PANEL);

		m_textEditor = new DCPlainEditor();
		m_cardPanel.add(m_textEditor,TEXT_PANEL);

		m_cardPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		add(m_cardPanel,BorderLayout.CENTER);

		setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	}

	private DCValueEditor getEditor() {
		// Both cards implement DCValueEditor, so the cast holds for whichever card is showing.
		return (DCValueEditor)m_cardPanel.getVisibleCard();
	}

	public void addFocusListener(FocusListener l) {
		if (m_dateEditor != null) {
			m_dateEditor.addFocusListener(l);
		}
		if (m_textEditor != null) {
			m_textEditor.addFocusListener(l);
		}
	}

	public void removeFocusListener(FocusListener l) {
		if (m_dateEditor != null) {
			m_dateEditor.removeFocusListener(l);
		}
		if (m_textEditor != null) {
			m_textEditor.removeFocusListener(l);
		}
	}

	public void addChangeListener(ChangeListener l) {
		if (m_dateEditor != null) {
			m_dateEditor.addChangeListener(l);
		}
		if (m_textEditor != null) {
			m_textEditor.addChangeListener(l);
		}
	}

	public void removeChangeListener(ChangeListener l) {
		if (m_dateEditor != null) {
			m_dateEditor.removeChangeListener(l);
		}
		if (m_textEditor != null) {
			m_textEditor.removeChangeListener(l);
		}
	}

	public Component getComponent() {
		return this;
	}

	public String getContent() {
		return getEditor().getContent();
	}

	public void setContent(String s) {
		if (s == null) {
			s = "";
		}

		// setDate returns null when the formatter rejects the string. That decides the card, and
		// an empty or null value follows the same rule.
		boolean isDate = m_dateEditor.setDate(s) != null;
		if (isDate) {
			// The text editor gets the string in both cases, so it already holds the value if it
			// is shown later.
			m_textEditor.setContent(s);
			m_cardPanel.showCard(m_dateEditor);
		}
		else {
			m_dateEditor.setContent("");
			m_textEditor.setContent(s);
			m_cardPanel.showCard(m_textEditor);
		}
	}

	public boolean isEditable() {
		return getEditor().isEditable();
	}

	public void setEditable(boolean b) {
		// Both editors are set, so the hidden card matches if setContent later switches to it.
		m_dateEditor.setEditable(b);
		m_textEditor.setEditable(b);
	}

	/* nested classes **********************************************/

	private static class DateEditor
		extends JPanel
		implements DCValueEditor
	{
		private DCDateField				im_dateFld = DCDateField.create();

		private ChangeHandler			im_changeHandler =
												new ChangeHandler();
		private DateEditor() {
			super(new BorderLayout());

			im_changeHandler.install(im_dateFld);

			FlowLayout	layout = new FlowLayout();
			// Zero gaps and the leading-edge position keep the date field at its natural width
			// instead of stretching across the panel.
			layout.setHgap(0);
			layout.setVgap(0);
			JPanel p = new JPanel(layout);
			p.add(im_dateFld);
			p.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			add(p,BorderLayout.BEFORE_LINE_BEGINS);

			setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		}

		public void addFocusListener(FocusListener l) {
			if (im_dateFld != null) {
				im_dateFld.addFocusListener(l);
			}
		}

		public void removeFocusListener(FocusListener l) {
			if (im_dateFld != null) {
				im_dateFld.removeFocusListener(l);
			}
		}

		public Component getComponent() {
			return this;
		}

		public String getContent() {
			StringBuffer buf = new StringBuffer();

			String	s = im_dateFld.getText();
			// Text from the first space on is dropped, and then one trailing dash. For example,
			// "1999-  " becomes "1999". Text without a space is returned whole, even if it ends in
			// a dash.
			int index = s.indexOf(' ');
			if (index > -1) {
				s = s.substring(0,index);
				if (s.endsWith("-")) {
					s = s.substring(0,s.length() - 1);
				}
			}
			buf.append(s);
			return buf.toString();
		}

		public Object setDate(String s) {
			// The handler is removed so setting the value from code fires no ChangeEvent. It is
			// reinstalled even when parsing fails, because the ParseException is swallowed and
			// null is returned.
			im_changeHandler.uninstall(im_dateFld);
			Object value = null;
			try {
				value = im_dateFld.getFormatter().stringToValue(s);
				if (value != null) {
					im_dateFld.setValue(value);
				}
			}
			catch (ParseException ex) { }
			im_changeHandler.install(im_dateFld);
			return value;
		}

		public void setContent(String s) {
			setDate(s);
		}

		public boolean isEditable() {
			return im_dateFld.isEditable();
		}

		public void setEditable(boolean b) {
			im_dateFld.setEditable(b);
		}

		/**
		  *	Adds a {@link ChangeListener} to the component.
		  */
		public void addChangeListener(ChangeListener l) {
			listenerList.add(ChangeListener.class, l);
		}

		/**
		  *	Removes a {@link ChangeListener} from this component.
		  */
		public void removeChangeListener(ChangeListener l) {
			listenerList.remove(ChangeListener.class, l);
		}

		/**
		  *	Notifies interested parties that the associated document has been
		  *	modified.
		  */
		protected void fireStateChanged() {
			Object[] listeners = listenerList.getListenerList();
			ChangeEvent e = null;
			// The listener list stores class and listener in pairs, so the loop steps by two from
			// the end, and one event is created lazily and shared by all listeners.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ChangeListener.class) {
					if (e == null) {
						e = new ChangeEvent(this);
					}
			     	((ChangeListener)listeners[i+1]).stateChanged(e);
				}
			}
		}


		private class ChangeHandler
			implements	DocumentListener,
						PropertyChangeListener
		{
			/**
			 * Last text seen in the field's document; it stays null until the first insert or
			 * change.
			 */
			private String im_sContent;

			public void install(JTextComponent c) {
				c.addPropertyChangeListener(this);
				c.getDocument().addDocumentListener(this);
			}

			public void uninstall(JTextComponent c) {
				c.removePropertyChangeListener(this);
				c.getDocument().removeDocumentListener(this);
			}

			public void propertyChange(PropertyChangeEvent e) {
				// A committed value change fires a ChangeEvent even when the text itself did not
				// change.
				if (e.getPropertyName().equals("value")) {
					fireStateChanged();
				}
			}

			public void changedUpdate(DocumentEvent e) {
				documentChanged(e);
			}

			public void insertUpdate(DocumentEvent e) {
				documentChanged(e);
			}

			public void removeUpdate(DocumentEvent e) {
			}

			private void documentChanged(DocumentEvent e) {
				String oldContent = im_sContent;
				Document doc = e.getDocument();
				int len = doc.getLength();

				try {
					// If reading the text fails, the old content is kept, so the comparison below
					// finds no change and nothing fires.
					im_sContent = doc.getText(0,len);
				}
				catch (Exception exc) {}

				// The first document event only records a baseline because oldContent is still
				// null. For example, typing "1" fires nothing, and typing "12" afterwards fires,
				// since "12" differs from "1".
				if (oldContent != null && !(oldContent.equals(im_sContent))) {
					fireStateChanged();
				}
			}
		}

	}

}
