package com.taltalix.text;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.ElementSpecIterable;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import com.taltalix.spfld;
import com.taltalix.varflds;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

public class LeaderField extends VarField implements ExpandableField
{
	private static final String LEADER_FIELD_PROPERTY = "leader-field";

	// cache of isRequired() results, keyed by record type
	private static final Map REQUIRED = new HashMap(5);

	protected static final Border gridBorder = new LeaderFieldGridBorder();

	protected static final char LEADER_DELIMITER = '\u0002';

	private boolean expanded; // true when fields are broken out into sub-fields

	public LeaderField(RecordElement parent, int offs0, int offs1) 
	{
		this(parent, offs0, offs1, false);
	}

	public LeaderField(RecordElement parent, int offs0, int offs1, boolean user) 
	{
		super(parent, offs0, offs1, user);
		getRecordDocument().putProperty(LEADER_FIELD_PROPERTY, this);
	}

	/**
	 *  Determines if the given record type has a LEADER field definition.
	 *  The result is cached per record type.
	 */
	public static boolean isRequired(RecordType rectype) 
	{
		Boolean required = (Boolean)REQUIRED.get(rectype);
		if (required == null) 
		{
			varflds vflds = varflds.getInstance();
			String sTag = String.valueOf('_');
			required = new Boolean(vflds.getEntry(rectype, sTag) != null);
			REQUIRED.put(rectype, required);
		}

		return required.booleanValue();
	}

	/**
	 *  Locates the LEADER field for the given record document.
	 *
	 *  @return The LEADER field or <code>null</code> if no leader field exists
	 *	  or none is required for the given document.
	 */
	public static LeaderField getLeaderField(RecordDocument doc) 
	{
		// determine if field is required
		if (!isRequired(doc.getRecordType()))
			return null;

		VarField fld = 
			FieldUtils.getVarField(doc, FieldSpecFactory.getVar('_'));
		
		// If there is no LEADER field in the document, check for one that may
		// have been marked with the LEADER_FIELD property (this happens
		// when the field is constructed.)
		if (fld == null) 
		{
			Object obj = doc.getProperty(LEADER_FIELD_PROPERTY);
			if (obj instanceof LeaderField)
				fld = (LeaderField)obj;
		}

		// if field exists, make sure it's a LeaderField instance
		return fld instanceof LeaderField ? (LeaderField)fld : null;
	}

	/**
	 *  Overridden to determine if the fixed field contains the expansion
	 *  delimiter character. This also lets the superclass load the children.
	 */
	protected final void loadChildren(int offs0, int offs1) 
	{
		expanded = false;

		// check for expansion delimiter character
		Segment txt = new Segment();
		try 
		{
			getDocument().getText(offs0, offs1 - offs0, txt);
			for (int i = 0; i < txt.count; i++) 
			{
				if (txt.array[txt.offset + i] == LEADER_DELIMITER) 
				{
					expanded = true;
					break;
				}
			}
		}
		catch (BadLocationException e) {}

		super.loadChildren(offs0, offs1);
	}

	/**
	 *  Overridden to assign the leader validator and the field group label
	 *  display to the created field group tag.
	 */
	protected FieldGroupTag createTag(int offs0, int offs1) 
	{
		FieldGroupTag tag = super.createTag(offs0, offs1);
		tag.setValidator(FieldGroupTagValidator.getLeaderValidator());
		RecordConstants.setFieldGroupDisplay(tag, RecordConstants.ShowFieldGroupLabel);
		return tag;
	}

	/**
	 *  Overriden to provide for collapsed and expanded display of field
	 *  content. If the field is expanded, the content is displayed as a fixed
	 *  field array, otherwise the content is displayed without formatting.
	 */
	protected final RecordElement createSubfields(int offs0, int offs1) 
	{
		RecordElement elem;
		if (isExpanded())
			elem = new LeaderFieldArray(this, offs0, offs1);
		else
			elem = new CollapsedContent(this, offs0, offs1);
		return elem;
	}

	public void checkForAdjust(AbstractDocument.DefaultDocumentEvent evt) 
	{
		Element sflds = getSubfields();
		if (sflds instanceof FixFields.FixFieldArray)
			((FixFields.FixFieldArray)sflds).checkForAdjust(evt);
	}

	/**
	 *  Returns the character in the leader field at the given document
	 *  offset.
	 */
	public char charAt(int offs) 
	{
		char c = (char)0;
		RecordElement subfields = getSubfields();

		if (isExpanded()) 
		{
			if (subfields instanceof ElementSpecIterable) 
			{
				ElementSpecIterator i = ((ElementSpecIterable)subfields).iterator();
				while (i.hasNext()) 
				{
					ElementSpec spec = i.next();

					if (spec instanceof SpField) 
					{
						spfld.Entry entry = ((SpField)spec).getSpfldEntry();
						if (entry.getOffset() == offs) 
						{
							String content = spec.getContent();
							if (content.length() > 0)
								c = content.charAt(0);
							break;
						}
					}
				}
			}
		}
		else 
		{
			try 
			{
				Segment txt = new Segment();
				subfields.getText(txt);
				if (txt.count > offs)
					c = txt.array[txt.offset + offs];
			}
			catch (BadLocationException e) {}
		}

		return c;
	}

	public String toString() 
	{
		return "LeaderField("+getName()+") "+getStartOffset()+","+getEndOffset();
	}

	public boolean isSpecial() 
	{
		return true;
	}

	public ElementEditor getAuxiliaryEditor() 
	{
		return isExpanded() ? null : super.getAuxiliaryEditor();
	}

	public spfld getSpfldInstance() 
	{
		char cMARCType = FieldUtils.getMARCType(getRecordDocument());
		return spfld.getInstance(cMARCType);
	}

	public List getSpfldEntries() 
	{
		Segment txt = new Segment();

		try 
		{
			getSubfields().getText(txt);
		}
		catch (BadLocationException e) 
		{
			return Collections.EMPTY_LIST;
		}

		return getSpfldEntries(txt);
	}

	private List getSpfldEntries(Segment txt) 
	{
		return getSpfldInstance().getLeaderEntries(getRecordType());
	}

	public boolean canDelete() 
	{
		return false;
	}

	public boolean canReplace(ReplaceRequest req) 
	{
		if (!super.canReplace(req))
			return false;

		if (req.userInitiated && getElementIndex(req.offset) < 2) 
		{
			req.rejected = true;
			req.errorMsg = "cannot change field group tag";
			return false;
		}

		return true;
	}

	public String getDefaultContent() 
	{
		RecordDocument doc = getRecordDocument();
		FieldUtils.getMARCType(doc);
		return "";
	}



	/*
	 * The following methods implement the ExpandableField interface.
	 */

	public boolean isExpanded() 
	{
		return expanded;
	}

	public int toggleExpand(int offs) 
	{
		RecordElement sflds = getSubfields();
		
		// only offsets within the subfields are converted
		int newOffs = offs;
 		if (offs >= sflds.getStartOffset() && offs < sflds.getEndOffset())
 			newOffs = convertOffset(offs);

		String str = sflds.getText();
		str = isExpanded() ? collapse(str) : expand(str);

		try 
		{
			int start = sflds.getStartOffset();
			int len = sflds.getEndOffset() - start - 1;
			ReplaceRequest req = new ReplaceRequest(start, len, str, false);
			sflds.getRecordDocument().replace(req);
		}
		catch (BadLocationException e) 
		{
			System.err.println("Couldn't expand/collapse special field: "+e);
			e.printStackTrace();
			newOffs = offs;
		}

		return newOffs;
	}

	private String expand(String sData) 
	{
		StringBuffer buf = new StringBuffer(200); 

		for (Iterator i = getSpfldEntries().iterator(); i.hasNext();) 
		{
			spfld.Entry entry = (spfld.Entry)i.next();

			if (entry.isPlaceHolder())
				continue;

			int entryOffs = entry.getLogicalOffset();
			int entryLen = entry.getLength();

			int entryEnd = Math.min(entryOffs + entryLen, sData.length());
			buf.append(entry.getID());
			buf.append(LEADER_DELIMITER);

			if (entryOffs < entryEnd)
				buf.append(sData.substring(entryOffs, entryEnd));

			if (i.hasNext())
				buf.append('\u0001'); // ctrl-A
		}

		return buf.toString();
	}

	private String collapse(String sData) 
	{
		String sContent = getDefaultContent();
		char[] data = sContent.toCharArray();

		int endOffs = 0;
		Segment txt = new Segment();
		Element sflds = getSubfields();
		int cnt = sflds.getElementCount();

		for (int i = 0; i < cnt; i++) 
		{
			Element elem = sflds.getElement(i);
			if (elem instanceof SpField) 
			{
				SpField spFld = (SpField)elem;
				try
				{
					spFld.getText(txt);
				}
				catch (BadLocationException e) {}

				spfld.Entry entry = spFld.getSpfldEntry();
				int entryOffs = entry.getLogicalOffset();
				int entryLen = entry.getLength();

				int txtCnt = txt.count > entryLen ? entryLen : txt.count;
				if (data.length < entryOffs + txtCnt)
					data = padArray(data, entryOffs + txtCnt);

				System.arraycopy(txt.array, txt.offset, data, entryOffs, txtCnt);
			}
		}

		return new String(data, 0, data.length);
	}

	private static char[] padArray(char[] ca, int len) 
	{
		char[] chars = new char[len];
		System.arraycopy(ca, 0, chars, 0, ca.length);

		for (int i = ca.length; i < len; i++) 
		{
			chars[i] = ' ';
		}

		return chars;
	}

	/**
	 * Converts the given document offset to the offset (or closest editable
	 * position) of the corresponding leader subfield which is not in the
	 * currently active state (i.e., expanded or collapsed).
	 */
	private int convertOffset(int offs) 
	{
		// find the subfield element covering the given offset
		RecordElement sflds = getSubfields();
		int index = sflds.getElementIndex(offs);
		Element elem = sflds.getElement(index);

		int newOffs = offs;

		if (!isExpanded()) 
		{
			if (elem instanceof SubfieldTag)
				offs = elem.getEndOffset();

			newOffs = sflds.getStartOffset();

			int relOffs = offs - sflds.getStartOffset();
			for (Iterator i = getSpfldEntries().iterator(); i.hasNext();) 
			{
				spfld.Entry entry = (spfld.Entry)i.next();
				int entryOffs = entry.getLogicalOffset();
				int entryLen = entry.getLength();

				if (!entry.isPlaceHolder()) 
				{
					newOffs += String.valueOf(entry.getID()).length(); // $id
					newOffs++;												// delimiter
				}
				if (relOffs >= entryOffs && relOffs < (entryOffs + entryLen)) 
				{
					newOffs += (relOffs - entryOffs);
					break;
				}

				newOffs += entryLen;	 // field body
				newOffs++;				  // delimiter
			}
		}
		else if (elem instanceof SpField) 
		{
			SpField sfld = (SpField)elem;
			spfld.Entry entry = sfld.getSpfldEntry();
			newOffs = sflds.getStartOffset()+ entry.getLogicalOffset();
			newOffs += offs - sfld.getStartOffset();
		}

		return newOffs;
	}

	/*
	 *  Field array used for expanded display of leader field content.
	 */
	public static class LeaderFieldArray extends FixFields.FixFieldArray 
	{
		public static final String Name = "special_field_array";

		private spfld im_spfld;

		protected LeaderFieldArray(RecordElement parent, int offs0, int offs1) 
		{
			super(parent, offs0, offs1);
			RecordConstants.setGridBorder(this, LeaderField.gridBorder);
		}

		protected char getDelimiter() 
		{
			return LEADER_DELIMITER;
		}

		protected void loadChildren(int offs0, int offs1) 
		{
			im_spfld = spfld.getInstance(FieldUtils.getMARCType(getRecordDocument()));
			super.loadChildren(offs0, offs1);
		}

		protected RecordElement createContent(int offs0, int offs1, String sNum) 
		{
			spfld.Entry entry = im_spfld.getEntry(Integer.parseInt(sNum));
			RecordElement elem = new SpField(this, entry, offs0, offs1);
			elem.setValidator(Validator.getSpFieldValidator(entry));
			return elem;
		}

		protected FixFieldNumber createNum(int offs0, int offs1, String sNum) 
		{
			return new LeaderFieldNumber(this, offs0, offs1, sNum);
		}

		protected boolean canReplaceAll() 
		{
			return true;
		}

		public String toString() 
		{
			return "LeaderField.LeaderFieldArray("+getName()+") "+getStartOffset()+","+getEndOffset();
		}

		public String getName() 
		{
			return Name;
		}

		public boolean isSpecial() 
		{
			return true;
		}

		/*
		 *  Labelled element used to display special field tags.
		 */
		public class LeaderFieldNumber extends FixFieldNumber 
		{
			private spfld.Entry m_SpfldEntry;

			protected LeaderFieldNumber(RecordElement parent, int offs0, int offs1, String sNum)
			{
				super(parent, offs0, offs1, null);
				m_SpfldEntry = im_spfld.getEntry(Integer.parseInt(sNum));
			}

			public String toString() 
			{
				return "LeaderField.LeaderFieldNumber("+getName()+") "+getStartOffset()+","+getEndOffset();
			}

			public int getFixnum() 
			{
				return m_SpfldEntry.getID();
			}

			public LabelledElement.Type getType() 
			{
				return LabelledElement.Type.LEADER; 
			}

			public String getLabel() 
			{
				return m_SpfldEntry.getLabel();
			}
		}
	}

	/**
	 *  Container used to display the content of a collapsed field. The content
	 *  is broken into individual spfld-valid and invalid (if any) children.
	 */
	public class CollapsedContent extends RecordBranchElement 
	{
		protected CollapsedContent(RecordElement parent, int offs0, int offs1) 
		{
			super(parent);
			loadChildren(offs0, offs1);
		}

		protected void loadChildren(int offs0, int offs1) 
		{
			spfld.getInstance(FieldUtils.getMARCType(getRecordDocument()));
			List entries;
			Segment txt = new Segment();

			try 
			{
				getDocument().getText(offs0, offs1 - offs0, txt);
				entries = getSpfldEntries(txt);
			}
			catch (BadLocationException e) 
			{
				entries = Collections.EMPTY_LIST;
			}

			Vector children = new Vector(entries.size());
			int endOffs = offs0;

			for (Iterator i = entries.iterator(); i.hasNext();) 
			{
				spfld.Entry entry = (spfld.Entry)i.next();
				int startOffs = offs0 + entry.getLogicalOffset();
				if (startOffs >= offs1)
					break;
				endOffs = Math.min(startOffs + entry.getLength(), offs1);
				children.add(createValidContent(entry, startOffs, endOffs));
			}

			if (endOffs < offs1 || children.isEmpty()) 
			{
				children.add(createInvalidContent(endOffs, offs1));
			}

			Element[] e = new Element[children.size()];
			children.copyInto(e);
			replace(0, 0, e);
		}

		protected Element createValidContent(spfld.Entry entry, int offs0, int offs1) 
		{
			// if the field definition is a place holder, create a subfield tag
			if (entry.isPlaceHolder()) 
			{
				return new SubfieldTag(this, offs0, offs1);
			}

			// otherwise create a normal special field element
			SpField elem = new SpField(this, entry, offs0, offs1);
			return elem;
		}

		protected Element createInvalidContent(int offs0, int offs1) 
		{
			RecordElement elem = new RecordContentElement(this, offs0, offs1) 
			{
				protected Object getTextAttributes() 
				{
					return RecordConstants.ErrorAttributes;
				}
			};

			return elem;
		}

		/**
		 * Overridden to preserve the character positions of the collapsed
		 * content: a replacement string shorter than the removed text is
		 * padded with spaces. Forward deletes are rejected.
		 */
		public boolean canReplace(ReplaceRequest req) 
		{
			// defer to container for isContainer(), offset checks
			if (!super.canReplace(req))
				return false;

			// check children for canReplace()
			if (req.userInitiated) 
			{
				int start = getElementIndex(req.offset);
				int end = getElementIndex(Math.max(req.offset, req.getEndOffset() - 1));
				if (start <= end) 
				{
					int i;
					for (i = start; i <= end; i++) 
					{
						RecordElement e = (RecordElement)getElement(i);
						if (!e.isEditable()) 
						{
							req.rejected = true;
							req.errorMsg = "cannot replace non-editable content";
							return false;
						}
					}

					// check for differences in length between input and
					// removal text, and adjust the replacement string
					String s = req.str != null ? req.str : "";
					int insert = s.length();
					int remove = req.length;

					if (insert != remove) 
					{
						// check for "forward-delete" replaces (currently not
						// implemented)
						if (insert == 0 && req.bias == Position.Bias.Forward) 
						{
							req.rejected = true;
							req.errorMsg = "delete next not implemented";
							return false;
						}

						StringBuffer buf = new StringBuffer(remove);
						buf.append(s);
						for (i = insert; i < remove; i++)
							buf.append(' ');
						req.str = buf.toString();
						req.completedPosition = req.offset + insert;
						req.adjusted = true;
					}
				}
			}

			return true;
		}

		public String toString() 
		{
			return "LeaderField.CollapsedContent("+getName()+") "+getStartOffset()+","+getEndOffset();
		}
	}

	/**
	 * Border drawing a line along the top and left edges.
	 */
	private static class LeaderFieldGridBorder implements Border 
	{
		public Insets getBorderInsets(Component c) 
		{
			return new Insets(1, 1, 0, 0);
		}

		public boolean isBorderOpaque() 
		{
			return true;
		}

		public void paintBorder(Component c, Graphics g, 
								int x, int y, int width, int height) 
		{
			g.drawLine(x, y, x+width - 1, y);
			g.drawLine(x, y, x, y + height - 1);
		}
	}
}
