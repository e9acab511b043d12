/*
 * Edits a field whose content is a run of lines, each ended by a delimiter character, shown either
 * expanded as labelled lines or collapsed as one link container. createSubfields looks up the
 * multilinefield entry for the record type and tag, which supplies the delimiter, the line labels
 * and the first collapsed state. In expanded mode, Lines splits the text at each delimiter into
 * label and content pairs. ExpandedURLParser turns each content run into LineImpl or
 * HyperLinkLineImpl elements that adjust replace requests near the delimiter and supply insert and
 * delete line actions. ToggleCollapseAction flips the shared collapsed flag and makes the editor
 * rebuild the subfields.
 */
package com.taltalix.text;

import com.taltalix.NamedAction;
import com.taltalix.milstring;
import com.taltalix.multilinefield;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;

public class AddressField extends VarField
{
	public static interface Line
	{	char getDelimiter();
		boolean isFirstLine();
		boolean isLastLine();
		void markLast();
		public Action getInsertLineAction(RecordEditor editor);
		public Action getDeleteLineAction(RecordEditor editor);
	}

	/**
	 * Set by createSubfields; while it is null, getDelimiter falls back to '$' and line labels are
	 * empty.
	 */
	private multilinefield.Entry m_Entry;
	/**
	 * Null means the layout has not been chosen yet. The first build takes the entry's default,
	 * and later rebuilds keep whatever the toggle action set.
	 */
	private Boolean m_collapsed;

	public AddressField(RecordElement parent, int offs0, int offs1)
	{
		this(parent, offs0, offs1, false);
	}
	public AddressField(RecordElement parent, int offs0, int offs1, boolean user)
	{	super(parent, offs0, offs1, user);
	}

	protected RecordElement createSubfields(int offs0, int offs1)
	{
		m_Entry = multilinefield.getEntry(getRecordType(), getTag());
		// Only the first build reads the entry's collapse default, so a rebuild after a toggle
		// keeps the toggled state.
		if (m_collapsed == null)
			setCollapsed(m_Entry.isCollapse());

		if (isCollapsed())
		{	return new HyperLinkContainerElement(
				this, offs0, offs1,
				new CollapsedURLParser(getDelimiter()));
		}
		else
			return new Lines(this, offs0, offs1);
	}

	public static class CollapsedURLParser 
		extends HyperLinkContainerElement.HTTPParser
	{
		private char im_cDelimiter;
		
		public CollapsedURLParser(char c)
		{
			im_cDelimiter = c;
		}
		
		protected boolean isDelimiter(char c)
		{
			return super.isDelimiter(c) || (c == im_cDelimiter);
		}
	}

	public boolean isMARC()
	{	return false;
	}

	public char getDelimiter()
	{	return (m_Entry !=null)? m_Entry.getDelimiter(): '$';
	}

	public boolean isCollapsed()
	{	return m_collapsed != null && m_collapsed.booleanValue();
	}

	private void setCollapsed(boolean b)
	{	m_collapsed = b? Boolean.TRUE: Boolean.FALSE;
	}

	public boolean isEmpty()
	{
		// Content made only of delimiters, or no content at all, counts as empty: with '$', "$$"
		// is empty and "$a$" is not.
		char delimiter = getDelimiter();
		String s = getContent();

		for (int i = 0, len = s.length(); i < len; i++)
		{
			if (s.charAt(i) != delimiter)
				return false;
		}
		return true;
	}

	public int getLineCount()
	{	return subfields.getElementCount();
	}

	public RecordElement getLine(int index)
	{	return (RecordElement) subfields.getElement(index);
	}

	/**
	 * A link container over offs0..offs1 of the parent, parsed like the index'th line of the
	 * expanded address (e.g. to merge the links of several lines into one cell).
	 */
	public HyperLinkContainerElement createLinkContainer(RecordElement parent, int offs0, int offs1, int index)
	{	return new HyperLinkContainerElement(parent, offs0, offs1,
			new ExpandedURLParser(getDelimiter(), index));
	}

	/**
	 * Returns null for a field that is not editable, so callers must check before adding it to a
	 * menu.
	 */
	public Action getToggleCollapseAction(RecordEditor editor)
	{	return isEditable()? new ToggleCollapseAction(editor): null;	
	}

	public String toString()
	{	return "AddressField(" + getName() + ") " + getStartOffset()+ "," + getEndOffset();
	}

	private class ToggleCollapseAction extends AbstractAction implements NamedAction
	{
		private RecordEditor editor;
		private boolean collapse;

		private ToggleCollapseAction(RecordEditor editor)
		{
			super("");
			// The direction is fixed when the action is built: an action made while the field is
			// expanded always collapses it, even if the state has changed by the time it runs.
			collapse = !AddressField.this.isCollapsed();
			String name = collapse? "Collaps&e field": "E&xpand field";
			milstring ms = milstring.getInstance();
			putValue(Action.NAME, ms.getString(name));
			char mnemonic = ms.getMnemonic(name);
			if (mnemonic != 0)
				putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
			this.editor = editor;
		}

		public void actionPerformed(ActionEvent e)
		{
			// The flag must be set before the rebuild below, because createSubfields reads it to
			// choose between the collapsed and expanded layouts.
			AddressField.this.setCollapsed(collapse);
			String content = AddressField.this.getSubfields().getText();

			// With empty content only the flag changes and no rebuild happens here.
			if (content.length() > 0)
			{
				RecordDocument doc = AddressField.this.getRecordDocument();
				PlainRecordDocument plainDoc = doc instanceof PlainRecordDocument?
					(PlainRecordDocument) doc: null;
				// Undo events are switched off so this same-text replacement is not recorded as an
				// edit; the finally block turns them back on even if the replace fails.
				if (plainDoc != null)
					plainDoc.setFireUndoableEditEvents(false);

				// replacing the first character in place rebuilds the subfield elements
				ReplaceRequest req = new ReplaceRequest(true);
				int offs = AddressField.this.getSubfields().getStartOffset();
				req.initialize(offs, 1, content.substring(0,1), true);
				// Keeps the caret where it was, since the text itself does not change.
				req.completedPosition = editor.getCaretPosition();
				try
				{
					editor.replace(req);
				}
				catch (BadLocationException exc)
				{
					exc.printStackTrace();
				}
				finally
				{
					if (plainDoc != null)
						plainDoc.setFireUndoableEditEvents(true);
				}
			}
		}

		public String getID()
		{	return "toggle-multiline";
		}
	}

	public class Lines extends RecordBranchElement
	{	public static final String Name = "address_lines";

		public Lines(RecordElement parent, int offs0, int offs1)
		{	super(parent);
			loadChildren(offs0, offs1);
			RecordConstants.setGridBorder(this, SpecialField.gridBorder);
		}

		public AddressField getAddressField()
		{	return AddressField.this;
		}

		protected void loadChildren(int offs0, int offs1)
		{
			Vector children = new Vector(10);			
			char delimiter = AddressField.this.getDelimiter();
			int lineIndex = 0;
			if (offs0 < offs1)
			{
				try
				{
					Segment txt = new Segment();
					getDocument().getText(offs0, offs1 - offs0, txt);

					int lastOffset = offs0;
					for (int i = 0; i < txt.count; i++)
					{
						if (txt.array[txt.offset + i] == delimiter)
						{
							int nextOffset = offs0 + i + 1;
						
							if (lastOffset < nextOffset)
							{
								children.add(createLabel(lastOffset, lineIndex));
								children.add(createContent(lastOffset, nextOffset, lineIndex));
							}
							lastOffset = nextOffset;
							lineIndex++;
						}
					}

					// Text after the last delimiter becomes a final line; text that ends with a
					// delimiter gets no extra line.
					if (lastOffset < offs1)
					{
						children.add(createLabel(lastOffset, lineIndex));
						children.add(createContent(lastOffset, offs1, lineIndex));
					}
				}
				catch (BadLocationException e)
				{
				}
			}
			else
			{	
				children.add(createLabel(offs0, lineIndex));
				children.add(createContent(offs0, offs0, lineIndex));
			}

			Element[] e = new Element[children.size()];
			children.copyInto(e);
			
			// The last child is always a content container, because each label is followed by its
			// content. Its Line elements are marked last, which the delete and replace rules below
			// depend on.
			if (e.length > 0)			
			{
				Element lastChild = e[e.length - 1];
				int cnt = lastChild.getElementCount();
				for (int i = 0; i < cnt; i++)
				{	if (lastChild.getElement(i) instanceof Line)
						((Line)lastChild.getElement(i)).markLast();
				}
	
			}
			// Inserts every label and content element as this branch's children in one call.
			replace(0, 0, e);
		}

		protected Element createLabel(int offs, int index)
		{	return new LineLabel(this, offs, index);
		}

		protected String getLabelText(Element em)
		{
			if (em instanceof LineLabel)
			{	return ((LineLabel) em).getLabel();
			}
			return "";
		}

		/**
		 * Each line gets a link container parsed with its own index, so plain runs become LineImpl
		 * and link runs become HyperLinkLineImpl, and both know their line number.
		 */
		protected Element createContent(int offs0, int offs1, int index)
		{	
			RecordElement elem = new HyperLinkContainerElement(
					this, offs0, offs1,
					new ExpandedURLParser(AddressField.this.getDelimiter(), index));
			RecordConstants.setCellBorder(elem, FixField.m_CellBorder);
			
			return elem;
		}

		public String toString()
		{	return "AddressField.Lines(" + getName() + ") " + getStartOffset()+ "," + getEndOffset();			
		}

		public String getName()
		{
			return "address_lines";
		}
	}

	private class LineLabel extends RecordContentElement implements LabelledElement
	{
		private String label;

		/**
		 * A zero-length cell at the start of the line; its text comes from the entry's label for
		 * that index, or is empty when no entry has been loaded.
		 */
		private LineLabel(RecordElement parent, int offs, int index)
		{
			super(parent, offs, offs);
			RecordConstants.setCellBorder(this, FixField.m_CellBorder);
			label = AddressField.this.m_Entry != null? AddressField.this.m_Entry.getLabel(index): "";
		}

		public Type getType()
		{	return Type.MULTILINE;
		}

		public String getLabel()
		{	return label;
		}

		public String getName()
		{	return "label";
		}

		public AttributeSet getBaseAttributes()
		{	return getRecordDocument().getStyle("uneditableStyle");
		}
	}

	public class ExpandedURLParser 
		extends HyperLinkContainerElement.HTTPParser
	{
		private char im_cDelimiter;
		private int im_nLineIndex;
		public ExpandedURLParser(char c, int lineIndex)
		{
			im_cDelimiter = c; 
			im_nLineIndex = lineIndex;
		}
		
		/**
		 * The delimiter also ends a link, so a link never spans into the next line.
		 */
		protected boolean isDelimiter(char c)
		{
			return super.isDelimiter(c) || (c == im_cDelimiter);
		}
		
		protected Element createContent(RecordElement parent, int offs0, int offs1)
		{
			return new LineImpl(parent, offs0, offs1, im_nLineIndex);
		}
		
		protected HyperLinkElement createLinkContent(RecordElement parent, int offs0, int offs1)
		{
			return new HyperLinkLineImpl(parent, offs0, offs1, im_nLineIndex);
		}
	}

	public class LineImpl extends RecordContentElement implements Line
	{
		private int index;
		private boolean isLast;

		public LineImpl(RecordElement parent, int offs0, int offs1, int index)
		{
			super(parent, offs0, offs1);
			this.index = index;
		}
		
		public char getDelimiter()
		{	return AddressField.this.getDelimiter();
		}
		
		/**
		 * A line one character long holds nothing but its closing delimiter.
		 */
		public boolean isEmpty()
		{	return getEndOffset() == getStartOffset()+1;
		}
		
		public void markLast()
		{	isLast = true;
		}
		
		public boolean isFirstLine()
		{	return index == 0;
		}
		
		public boolean isLastLine()
		{	return isLast;
		}
		
		public Action getInsertLineAction(RecordEditor editor)
		{	return isEditable()? new InsertLineAction(this, editor): null;
		}
		
		public Action getDeleteLineAction(RecordEditor editor)
		{	
			if (!isEditable())
				return null;
			// The only line, which is both first and last, cannot be deleted.
			if (isLastLine() && index == 0)
				return null;
			
			return new DeleteLineAction(this, editor);
		}
		
		public boolean canReplace(ReplaceRequest req)
		{
			if (req.offset == getEndOffset() - 1)
			{
				if ((req.overwrite) && (req.length == 0))
				{
					req.overwrite = false;
				}
				else if (req.length == 1 && isLastLine() && isEmpty() && index > 0)
				{
					req.offset--;
					req.adjusted = true;
				}
			}
			return super.canReplace(req);
		}
	}
	
	/**
	 * A link run inside a line; it follows the same line rules as LineImpl, so links and plain
	 * text act the same at the delimiter.
	 */
	public class HyperLinkLineImpl extends HyperLinkElement implements Line
	{
		private int index;
		private boolean isLast;

		private HyperLinkLineImpl(RecordElement parent, int offs0, int offs1, int index)
		{
			super(parent, offs0, offs1);
			this.index = index;
		}
		
		public char getDelimiter()
		{	return AddressField.this.getDelimiter();
		}
		
		public boolean isEmpty()
		{	return getEndOffset() == getStartOffset()+1;
		}
		
		public void markLast()
		{	isLast = true;
		}
		
		public boolean isFirstLine()
		{	return index == 0;
		}
		
		public boolean isLastLine()
		{	return isLast;
		}
		
		public Action getInsertLineAction(RecordEditor editor)
		{	return isEditable()? new InsertLineAction(this, editor): null;
		}
		
		public Action getDeleteLineAction(RecordEditor editor)
		{	
			if (!isEditable())
				return null;
			if (isLastLine() && index == 0)
				return null;
			
			return new DeleteLineAction(this, editor);
		}
		
		public boolean canReplace(ReplaceRequest req)
		{
			if (req.offset == getEndOffset() - 1)
			{
				if ((req.overwrite) && (req.length == 0))
				{
					req.overwrite = false;
				}
				else if (req.length == 1 && isLastLine() && isEmpty() && index > 0)
				{
					req.offset--;
					req.adjusted = true;
				}
			}
			return super.canReplace(req);
		}
	}

	private class InsertLineAction extends AbstractAction implements NamedAction
	{
		private RecordElement line;
		private RecordEditor editor;

		private InsertLineAction(RecordElement line, RecordEditor editor)
		{
			super("");
			String name = "Insert Line (&K)";
			milstring ms = milstring.getInstance();
			putValue(Action.NAME, ms.getString(name));
			char mnemonic = ms.getMnemonic(name);
			if (mnemonic != 0)
				putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
			this.line = line;
			this.editor = editor;	
		}

		public void actionPerformed(ActionEvent e)
		{
			ReplaceRequest req = new ReplaceRequest(true);
			// Inserts a new delimiter just before the line's own delimiter. For "ab$" over 10..13
			// the insert at 12 gives "ab$$", which splits into "ab$" and an empty line. The caret
			// goes to 13, the start of the new line.
			int offs = line.getEndOffset() - 1;
			req.initialize(offs, 0,
				String.valueOf(AddressField.this.getDelimiter()), false);
			req.completedPosition = offs + 1;

			try
			{
				editor.replace(req);
			}
			catch (BadLocationException exc)
			{
				exc.printStackTrace();
			}
		}

		public String getID()
		{	return "InsertLine";
		}
	}

	private class DeleteLineAction extends AbstractAction implements NamedAction
	{
		private RecordElement line;
		private RecordEditor editor;

		private DeleteLineAction(RecordElement line, RecordEditor editor)
		{
			super("");
			String name = "De&lete Line";
			milstring ms = milstring.getInstance();
			putValue(Action.NAME, ms.getString(name));
			char mnemonic = ms.getMnemonic(name);
			if (mnemonic != 0)
				putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
			this.line = line;
			this.editor = editor;	
		}

		public void actionPerformed(ActionEvent e)
		{
			int offs = line.getStartOffset() - 1;
			int len = line.getEndOffset() - line.getStartOffset();
			if (line instanceof Line && ((Line) line).isFirstLine())
				offs++;
			ReplaceRequest req = new ReplaceRequest(true);
			req.initialize(offs, len, "", false);
			try
			{
				editor.replace(req);
			}
			catch (BadLocationException exc)
			{
				exc.printStackTrace();
			}
		}

		public String getID()
		{	return "DeleteLine";
		}
	}
}
