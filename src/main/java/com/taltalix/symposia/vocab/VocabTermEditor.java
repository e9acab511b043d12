/*
 * Edits one vocabulary term through three fields: a code, a name and a wrapped description. Each
 * field's document has a filter that limits length, and the code and name filters also strip
 * characters before the check. A single SubmitAction listens to the code and name documents and is
 * enabled only while both hold text. Callers fill the fields with setTerm, read them back with the
 * getters, lay out the panel with pack, and get the shared action from getSubmitAction.
 */
package com.taltalix.symposia.vocab;

import com.taltalix.FormLayout;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiipanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

class VocabTermEditor extends iiipanel
{
	private JTextField m_codeFld;
	private JTextField m_nameFld;
	private JTextArea m_descFld;
	/**
	 * One instance serves as both the action handed out by getSubmitAction and the document
	 * listener on the code and name fields, so its enabled state follows their text.
	 */
	private SubmitAction m_submitActn = new SubmitAction(this);

	VocabTermEditor()
	{
		super(new FormLayout());
		AbstractDocument doc;

		m_codeFld = new JTextField(32);
		doc = (AbstractDocument)m_codeFld.getDocument();
		doc.setDocumentFilter(new CodeFilter());
		// Only the code and name documents get the listener, so edits to the description never
		// change the enabled state.
		doc.addDocumentListener(m_submitActn);
		m_nameFld = new JTextField(32);
		doc = (AbstractDocument)m_nameFld.getDocument();
		doc.setDocumentFilter(new NameFilter());
		doc.addDocumentListener(m_submitActn);
		m_descFld = new JTextArea();
		m_descFld.setLineWrap(true);
		m_descFld.setWrapStyleWord(true);
		m_descFld.setRows(5);
		doc = (AbstractDocument)m_descFld.getDocument();
		// The description is only capped in length, so unlike the name it may hold line breaks.
		doc.setDocumentFilter(new LengthFilter(1024));
	}

	String getTermCode()
	{
		return m_codeFld.getText();
	}

	String getTermName()
	{
		return m_nameFld.getText();
	}

	String getTermDesc()
	{
		return m_descFld.getText();
	}

	public void pack()
	{
		// Components are added only on the first call, so calling pack again does not add a second
		// set of labels and fields.
		if (getComponentCount() == 0)
		{
			add(computil.getJLabelFor("&Code:", m_codeFld));
			add(m_codeFld);
			add(computil.getJLabelFor("&Name:", m_nameFld));
			add(m_nameFld);
			add(computil.getJLabelFor("&Description:", m_descFld));
			add(new JScrollPane(m_descFld));
			
			setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		}
	}

	void setTerm(VocabTerm term)
	{
		// setText goes through each document's filter, so a stored code loses any rejected
		// characters, and a value over a field's limit leaves the old text in place.
		if (term != null)
		{
			m_codeFld.setText(term.getCode());
			m_nameFld.setText(term.getName());
			m_descFld.setText(term.getDesc());
		}
		else
		{
			m_codeFld.setText("");
			m_nameFld.setText("");
			m_descFld.setText("");
		}
	}

	Action getSubmitAction(String name)
	{
		// The label is set on each call and the enabled state is recomputed, so the returned
		// action matches the current field contents.
		m_submitActn.putValue(Action.NAME, name);
		m_submitActn.updateEnabled();
		return m_submitActn;
	}

	private static class SubmitAction
	extends iiiaction
	implements DocumentListener
	{
		private final VocabTermEditor editor;
	
		private SubmitAction(VocabTermEditor editor)
		{
			super("_submitEntry", "&Add");
			this.editor = editor;
		}

		public void actionPerformed(ActionEvent e)
		{
		}

		public void changedUpdate(DocumentEvent e)
		{
		}

		public void insertUpdate(DocumentEvent e)
		{
			updateEnabled();
		}

		public void removeUpdate(DocumentEvent e)
		{
			updateEnabled();
		}

		private void updateEnabled()
		{
			// The null checks keep the action disabled if it is called before the constructor has
			// assigned the fields.
			setEnabled(
				(editor.m_codeFld != null)
				&& (editor.m_descFld != null)
				&& (editor.m_codeFld.getText().length() > 0)
				&& (editor.m_nameFld.getText().length() > 0)
			);
		}
	}

	/**
	 * Rejects an entire edit that would push the document past the limit, rather than truncating
	 * it.
	 */
	protected static class LengthFilter
	extends DocumentFilter
	{
		private int im_nMaxLen;

		protected LengthFilter(int max)
		{
			im_nMaxLen = max;
		}

		protected boolean isValidLength(Document doc, int addLen, int remLen)
		{
			// For example, a 30-character document with 2 characters replaced by 4 gives 30 + 4 -
			// 2 = 32, which a limit of 32 still allows.
			return ((doc.getLength() + addLen - remLen) <= im_nMaxLen);
		}

		public void insertString(FilterBypass fb, int offs, String str, AttributeSet a)
		throws BadLocationException
		{
			// A null string counts as zero added characters.
			int addLen = (str != null) ? str.length() : 0;
			if (!isValidLength(fb.getDocument(), addLen, 0))
			{
				return;
			}
			fb.insertString(offs, str, a);
		}

		public void replace(FilterBypass fb, int offs, int len, String str, AttributeSet a)
		throws BadLocationException
		{
			int addLen = (str != null) ? str.length() : 0;
			if (!isValidLength(fb.getDocument(), addLen, len))
			{
				return;
			}
			fb.replace(offs, len, str, a);
		}
	}

	private static class CodeFilter
	extends LengthFilter
	{
		private CodeFilter()
		{
			super(32);
		}

		/**
		 * Keeps ASCII letters, digits and the characters in "-_.!~*'()" and drops the rest. For
		 * example, "ab c" starts a buffer at index 2 holding "ab", then appends 'c' to give "abc".
		 */
		private String convertString(String str)
		{
			if (str == null) return null;

			StringBuffer buf = null;
			char c;
			int len = str.length();
			for (int i = 0; i < len; i++)
			{
				// If it's a valid URL character, append it if outputting a buffer,
				//	and continue.
				c = str.charAt(i);
				if (    Character.isDigit(c)
					|| (c >= 'a') && (c <= 'z')
					|| (c >= 'A') && (c <= 'Z')
					|| ("-_.!~*'()".indexOf(c) > -1) )
				{
					if (buf != null) buf.append(c);
					continue;
				}
				// Invalid character.  If we haven't started an output
				//	buffer, do so.
				if (buf == null)
				{
					buf = new StringBuffer(len);
					// Copies the valid prefix that was skipped before the first rejected
					// character.
					if (i > 0) buf.append(str.substring(0, i));
				}
			}
			// When no character was rejected, the original string is returned unchanged.
			return (buf != null) ? buf.toString() : str;
		}

		public void insertString(FilterBypass fb, int offs, String str, AttributeSet a)
		throws BadLocationException
		{
			// Length is checked after conversion, so dropped characters do not count toward the
			// 32-character limit.
			str = convertString(str);
			int addLen = (str != null) ? str.length() : 0;
			if (!isValidLength(fb.getDocument(), addLen, 0))
			{
				return;
			}
			fb.insertString(offs, str, a);
		}

		public void replace(FilterBypass fb, int offs, int len, String str, AttributeSet a)
		throws BadLocationException
		{
			str = convertString(str);
			int addLen = (str != null) ? str.length() : 0;
			if (!isValidLength(fb.getDocument(), addLen, len))
			{
				return;
			}
			fb.replace(offs, len, str, a);
		}
	}

	private static class NameFilter
	extends LengthFilter
	{
		private NameFilter()
		{
			super(255);
		}

		private String convertString(String str)
		{
			if (str == null) return null;

			// Removes line feeds, so "a\nb" becomes "ab" and pasted multi-line text is joined into
			// one line.
			return str.replaceAll("\n", "");
		}

		public void insertString(FilterBypass fb, int offs, String str, AttributeSet a)
		throws BadLocationException
		{
			str = convertString(str);
			int addLen = (str != null) ? str.length() : 0;
			if (!isValidLength(fb.getDocument(), addLen, 0))
			{
				return;
			}
			fb.insertString(offs, str, a);
		}

		public void replace(FilterBypass fb, int offs, int len, String str, AttributeSet a)
		throws BadLocationException
		{
			str = convertString(str);
			int addLen = (str != null) ? str.length() : 0;
			if (!isValidLength(fb.getDocument(), addLen, len))
			{
				return;
			}
			fb.replace(offs, len, str, a);
		}
	}
}
