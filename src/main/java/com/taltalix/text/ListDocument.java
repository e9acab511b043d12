/*
 * Holds a delimiter-separated list as a Swing document whose element tree mirrors the list: a root
 * with one ListField branch, whose leaves alternate between content runs and one-character
 * ListDelimiter leaves. Edits come in through _insertString and remove. _insertString refuses a
 * lone delimiter at the start or right after another delimiter, and may pass other text through a
 * completing validator. remove only deletes a whole element or one delimiter. After each change,
 * insertUpdate and postRemoveUpdate rescan the text, rebuild the ListField's children and record
 * the swap on the event as an ElementEdit; removing the last character resets the root to a single
 * empty leaf. The StyledDocument methods read fonts, colours and styles from the StyleContext and
 * ignore attribute changes, while style listeners queue a whole-document change event on the event
 * thread.
 */
package com.taltalix.text;

import com.taltalix.common.fields.FieldSpecFactory;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.SwingPropertyChangeSupport;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class ListDocument extends AbstractDocument implements StyledDocument
{
    /**
     * The one character that splits the text into list elements, compared by createElements,
     * _insertString and remove; it defaults to a comma and only the char constructor changes it.
     */
    private char m_Delimiter = ',';
	/**
	 * Root of the element tree, made once by createDefaultRoot and reused afterwards; its single
	 * child is either the initial empty leaf or the ListField.
	 */
	private AbstractDocument.BranchElement defaultRoot;
    /**
     * For inserts it is consulted only by _insertString, and only when it is a PopModelValidator;
     * any other validator leaves inserted text unchanged.
     */
    private Validator m_Validator = Validator.getFixFieldValidator(FieldSpecFactory.getFix("42"));

    public ListDocument()
	{
        this(new GapContent(), new StyleContext());

    }
    public ListDocument(char delimiter)
    {
        // Builds the root with the default comma before switching the delimiter; no text exists
        // yet, so nothing needs rescanning.
        this();
        m_Delimiter = delimiter;
    }
    public char getDelimiter()
    {
        return m_Delimiter;
    }
    public ListDocument(AbstractDocument.Content content, StyleContext styles)
	{
        super(content, styles);
		// defaultRoot is still null here, so createDefaultRoot allocates a new ListRootElement
		// before giving it its first child.
		defaultRoot = createDefaultRoot();

    }
    /**
     * Returns the whole text without the implicit trailing newline, since getLength leaves it out;
     * any failure falls back to the inherited toString.
     */
    public String toString()
    {
        try
        {
            return getText(0, getLength());
        } 
        catch(Exception e)
        {
            return super.toString();
        }
     }
    public Validator getValidator()
    {
        return m_Validator;
    }
    public void setValidator(Validator val)
    {
        m_Validator = val;
    }
    
    /**
     * Resets the tree to its empty state: the root is made once and reused, and all its children
     * are replaced by one leaf spanning 0 to 1, the newline that document content always ends
     * with. Called from the constructor and from postRemoveUpdate when the text becomes empty.
     */
    protected AbstractDocument.BranchElement createDefaultRoot() 
	{
		if (defaultRoot == null)
		{
			defaultRoot = new ListRootElement();
		}
 
        // Create the initial paragraph
        AbstractDocument.LeafElement brk = new AbstractDocument.LeafElement(defaultRoot, null, 0, 1);
 
        // Replace the root's children with the initial paragraph
        Element buff[] = new Element[1];
        buff[0] = brk;
        defaultRoot.replace(0, defaultRoot.getElementCount(), buff);
        return defaultRoot;
    }
    public Element getDefaultRootElement() 
	{
        return defaultRoot;
    }
    /**
     * Validating entry point for inserts; callers that use insertString directly, such as
     * setElementText, skip these checks. A lone delimiter is refused at offset 0 and when the
     * element before offs starts with a delimiter, so no two delimiters sit side by side; e.g. in
     * "ab," inserting ',' at 3 looks at offset 2, finds the ListDelimiter "," and throws. Any
     * other string, including one holding delimiters, goes to the validator branch.
     */
    public void _insertString(int offs, String str, AttributeSet attr)  throws BadLocationException 
	{
        if(str.length() == 1 && str.charAt(0) == m_Delimiter)
        {
            if(offs == 0)
            {
                throw new BadLocationException("ListDocument.insertString: Invalid element insertion", offs);
            }
            if(offs > 0)
            {
                if(getElementText(offs-1).charAt(0) == m_Delimiter)
                {
                    throw new BadLocationException("ListDocument.insertString: Invalid element insertion", offs);
                }
            }
        }
        else
        {
            // A PopModelValidator may expand the typed text to a full value; a null completion
            // refuses the insert, otherwise the completed string is inserted in place of str.
            if(m_Validator instanceof PopModelValidator)
            {
                String completed = ((PopModelValidator)m_Validator).complete(str);
                if(completed == null)
                {
                    throw new BadLocationException("ListDocument.insertString: Invalid element insertion", offs);
                }
                str = completed;
            }
        }

        // AbstractDocument's insertString calls insertUpdate below, which rebuilds the element
        // tree.
        insertString(offs, str, attr);
    } 
    /**
     * Allows only removal of a single delimiter or of exactly the one whole element found at offs.
     * With text "ab,c", remove(2,1) drops the delimiter and remove(0,2) drops "ab", while
     * remove(0,1) and remove(0,4) throw because they cover part of an element or span several.
     */
    public void remove(int offs, int len) throws BadLocationException 
	{
        Element elem = getListElement(offs);
        if(elem instanceof ListDelimiter && len == 1)
        {
            super.remove(offs, len);
        }
        else
        {
            if(offs != elem.getStartOffset() || len != (elem.getEndOffset() - elem.getStartOffset()) )
            {
                throw new BadLocationException("ListDocument.remove: Cannot remove partial element", offs);
            }
            super.remove(offs, len);
        }
    } 
    /**
     * Walks down from the root, taking at each branch the child that holds offs, until it reaches
     * a leaf: a content run, a ListDelimiter, or the initial empty leaf before any text is
     * inserted.
     */
    public Element getListElement(int offs)
    {
         AbstractDocument.BranchElement root = (AbstractDocument.BranchElement)getDefaultRootElement();

        int index = root.getElementIndex(offs);
        Element field = root.getElement(index);
        while(!field.isLeaf())
        {
            index = field.getElementIndex(offs);
            field = field.getElement(index);
       }
        return field;
    }
    /**
     * Returns the text of the whole leaf holding offs, not just from offs onward; prints the error
     * and returns null if that range cannot be read.
     */
    public String getElementText(int offs)
    {
        Element elem = getListElement(offs);
        String s;
		try
		{
            s = getText(elem.getStartOffset(), elem.getEndOffset()-elem.getStartOffset());
        } 
		catch (BadLocationException e)
		{
            System.err.println("ListDocument.getText() error: " + e);
            s = null;
        }
        return s;
       
    }
    /**
     * Replaces the leaf holding offs with txt. The whole leaf is removed through the
     * element-checked remove, then txt goes in at its old start through insertString, so
     * _insertString's delimiter and validator checks are not applied. The length check skips
     * removal when the leaf is empty or longer than the text, as with the initial leaf spanning
     * the trailing newline. Errors are printed, not thrown.
     */
    public void setElementText(int offs, String txt)
    {
        Element elem = getListElement(offs);
        int startOffs = elem.getStartOffset();
        int len = elem.getEndOffset()-startOffs;
        try
        {
            if(len > 0 && getLength() >= len)
            {
                remove(startOffs, len);
            }

            insertString(startOffs, txt, null);
        }
        catch(BadLocationException e)
        {
            e.printStackTrace();
            System.err.println("ListDocument.setText() error: "+ e);
        }
    }
    /**
     * Called by AbstractDocument after text lands in the content, so the element tree is brought
     * in step before the inherited handling finishes the event.
     */
    protected void insertUpdate(AbstractDocument.DefaultDocumentEvent evt, AttributeSet attr)
    {
        int offs = evt.getOffset();
        int len = evt.getLength();
       
        //Include the preceding character in the range; skipped at offs==0
        //to avoid computing an element index of -1:
        if(offs > 0)
        {
            offs--;
            len++;
        }

        //find out what ListField this is in - the root element
        //only holds ListFields once text has been inserted:
        AbstractDocument.BranchElement root = (AbstractDocument.BranchElement)getDefaultRootElement();
        int index = root.getElementIndex(offs);
        Element field = root.getElement(index);
        // The first insert into an empty document finds the initial leaf here. It is swapped for a
        // ListField built from the inserted range; e.g. "a,b" at 0 gives children 0-1, 1-2 and
        // 2-3. The swap is recorded on the event as an ElementEdit so listeners see the structural
        // change.
        if(!(field instanceof ListField))
        {
            Element[] fields = new Element[1];
            fields[0] = new ListField(root, offs, offs+len);
            Element[] rElems = new Element[1];
            rElems[0] = field;
            AbstractDocument.ElementEdit ee = new AbstractDocument.ElementEdit(root, 0, rElems, fields);
            evt.addEdit(ee);
            root.replace(0, 1, fields);
        }
        else
        {
            //fields have changed, so update the element tree:
            ListField listField = (ListField)field;
            //figure out what the new child elements should be, then use this
            //information to create an ElementEdit for the evt:
            Element[] elems = listField.createElements(0, getLength());
            // Once a ListField exists, every insert rescans the whole text from 0 to getLength, so
            // the widened offs and len only matter in the first branch; the old children become
            // the removed side of the edit.
            Element[] rElems = listField.getChildren();
            AbstractDocument.ElementEdit ee = new AbstractDocument.ElementEdit(listField, 0, rElems, elems);
            evt.addEdit(ee);
            listField.replace(0, listField.getElementCount(), elems);

        }
        
        super.insertUpdate(evt, attr);
        
    }
    protected void removeUpdate(AbstractDocument.DefaultDocumentEvent evt)
    {
        super.removeUpdate(evt);
    }
    /**
     * Rebuilds the tree after the text is gone, when getLength already reflects the removal.
     * Widening offs mirrors insertUpdate; the cast of the root's child assumes an earlier insert
     * has installed a ListField there.
     */
    protected void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent evt)
    {
        int offs = evt.getOffset();
        int len = evt.getLength();
       
        if(offs > 0)
        {
            offs--;
            len++;
        }
      
        System.out.println("ListDocument postRemoveUpdate "+  offs + " " + len);
        //find out what ListField this is in:
        AbstractDocument.BranchElement root = (AbstractDocument.BranchElement)getDefaultRootElement();
        int index = root.getElementIndex(offs);
        Element field = root.getElement(index);
        ListField listField = (ListField)field;

        // Emptying the document puts back the single initial leaf, so the next insert takes the
        // first-insert path in insertUpdate again.
        if(getLength() == 0)
        {
            //the document is empty, so reset the tree to the default root
            Element[] rElems = new Element[1];
            rElems[0] = listField;
            Element[] aElems = new Element[1];
            //rebuild the default root before creating the ElementEdit so the
            //added element is the new initial paragraph:
            createDefaultRoot();
            aElems[0] = getDefaultRootElement().getElement(0);
            AbstractDocument.ElementEdit ee = new AbstractDocument.ElementEdit(getDefaultRootElement(), 0, rElems, aElems);
            evt.addEdit(ee);
        }
        else
        {
            // Otherwise the remaining text is rescanned from 0; e.g. removing the delimiter from
            // "ab,c" leaves "abc", which yields one content leaf 0-3.
            Element[] elems = listField.createElements(0, getLength());
            Element[] rElems = listField.getChildren();
            AbstractDocument.ElementEdit ee = new AbstractDocument.ElementEdit(listField, 0, rElems, elems);
            evt.addEdit(ee);
            listField.replace(0, listField.getElementCount(), elems);

        }
        
        super.postRemoveUpdate(evt);
    }
    public boolean isEditable()
    {
        return true;
    }
    /**
     * Root of the tree: it has no parent and no attributes, and holds exactly one child, which
     * createDefaultRoot and insertUpdate replace.
     */
    public class ListRootElement extends AbstractDocument.BranchElement
    {
        public ListRootElement()
        {
            super(null, null);
        }

        public Document getDocument()
        {
            return ListDocument.this;
        }

        public int getStartOffset()
        {
            return super.getStartOffset();
        }
    }
    /**
     * Branch holding the list's leaves in text order; createElements decides the children, and the
     * constructor loads them straight away for the range it is given.
     */
    public class ListField extends AbstractDocument.BranchElement
    {
        public ListField(Element parent, int offs0, int offs1) 
        {
            super(parent, null);
            loadChildren(offs0, offs1);
        }

        /**
         * Snapshot of the current children, used as the removed side of an ElementEdit before
         * replace swaps them out.
         */
        public Element[] getChildren()
        {
            Element[] children = new Element[getElementCount()];
            for(int i = 0; i < getElementCount(); i++)
            {
                children[i] = getElement(i);
            }
            return children;
        }
        /**
         * Splits the text in offs0..offs1 at each delimiter: each delimiter becomes a
         * one-character ListDelimiter and each non-empty run between them a plain leaf. For "ab,c"
         * over 0-4 that is leaf 0-2, delimiter 2-3 and leaf 3-4; adjacent delimiters get no empty
         * leaf between them. An empty range yields one zero-length leaf, so the field is never
         * childless.
         */
        public Element[] createElements(int offs0, int offs1)
        {
            Vector vChildren = new Vector(10);

            if(offs0 < offs1)
            {
                // If the range cannot be read, the exception is swallowed and only the children
                // gathered so far are returned.
                try
                {
                    Segment txt = new Segment();
                    getDocument().getText(offs0, offs1 - offs0, txt);
                    int last = offs0;

                    for(int i=0; i < txt.count; i++)
                    {
                        if(txt.array[txt.offset + i] == m_Delimiter)
                        {
                            int realOffs0 = offs0 + i; 
                            // Don't create empty content elements.
                            if(last < realOffs0)
                            {
                                vChildren.add(createContent(last, realOffs0));
                            }
                            Element tag = createDelimiter(realOffs0, realOffs0 + 1);
                            vChildren.add(tag);
                            last = realOffs0 + 1;
                        }
                    }
                    if(last < offs1)
                    {
                        vChildren.add(createContent(last, offs1));
                    }
                }
                catch (BadLocationException e) 
                {
                }
            }
            else
            {
                vChildren.add(createContent(offs0, offs0));
            }
            Element e[] = new Element[vChildren.size()];
            vChildren.copyInto(e);
            return e;
        }
        /**
         * Used on a new, empty field: replacing zero children at index 0 simply adds the computed
         * ones.
         */
        protected void loadChildren(int offs0, int offs1)
        {
            Element e[] = createElements(offs0, offs1);
            // Save created children in the superclass.
            replace(0, 0, e);
        }
        protected Element createDelimiter(int offs0, int offs1)
        {
            Element elem = new ListDelimiter(this, null, offs0, offs1);
            return elem;
        }
        protected Element createContent(int offs0, int offs1)
        {
            Element elem = new LeafElement(this, null, offs0, offs1);
            return elem;
        }
    }
    /**
     * Leaf type that marks a single delimiter character, letting remove tell a delimiter apart
     * from a content run.
     */
    public class ListDelimiter extends AbstractDocument.LeafElement
    {
        public ListDelimiter(Element parent, AttributeSet a, int offs0, int offs1)
        {
            super(parent, a, offs0, offs1);
        }
    }

	/**
	 * Returns the root's only child, the ListField or the initial leaf, whatever pos is.
	 */
	public Element getParagraphElement(int pos) 
	{
		Element root = getDefaultRootElement();
		return root.getElement(root.getElementIndex(pos));
	}
	/**
	 * Same descent as getListElement: follows the child holding pos down to a leaf.
	 */
	public Element getCharacterElement(int pos) 
	{
		Element e = null;
		for (e = getDefaultRootElement(); !e.isLeaf(); ) 
		{
			int index = e.getElementIndex(pos);
			e = e.getElement(index);
		}
		return e;
	}
	public Style getStyle(String nm) 
	{
		// Style lookups go to the StyleContext given to the constructor; the cast relies on the
		// attribute context being a StyleContext.
		StyleContext styles = (StyleContext) getAttributeContext();
		return styles.getStyle(nm);
	}
	public Style addStyle(String nm, Style parent) 
	{
		StyleContext styles = (StyleContext) getAttributeContext();
		return styles.addStyle(nm, parent);
	}
	public void removeStyle(String nm) 
	{
		StyleContext styles = (StyleContext) getAttributeContext();
		styles.removeStyle(nm);
	}
	public Enumeration getStyleNames() 
	{
		return ((StyleContext) getAttributeContext()).getStyleNames();
	}
	/**
	 * Returns the resolve parent of the paragraph element's attributes when it is a Style, else
	 * null; setLogicalStyle never sets one.
	 */
	public Style getLogicalStyle(int pos) 
	{
		Style s = null;
		Element e = getParagraphElement(pos);
		if (e != null) 
		{
			AttributeSet a = e.getAttributes();
			AttributeSet p = a.getResolveParent();
			if (p instanceof Style) 
			{
				s = (Style) p;
			}
		}
		return s;
	}
	public void setLogicalStyle(int pos, Style s) 
	{
		// Logical styles are not supported.
	}
	public Color getForeground(AttributeSet attr) 
	{
		StyleContext styles = (StyleContext) getAttributeContext();
		return styles.getForeground(attr);
	}
	public Color getBackground(AttributeSet attr) 
	{
		StyleContext styles = (StyleContext) getAttributeContext();
		return styles.getBackground(attr);
	}
	public Font getFont(AttributeSet attr) 
	{
		StyleContext styles = (StyleContext) getAttributeContext();
		return styles.getFont(attr);
	}
	public void setCharacterAttributes(int offset, int length, AttributeSet s, boolean replace) 
	{
		// Character attributes are not supported.
	}
	public void setParagraphAttributes(int offset, int length, AttributeSet s, boolean replace) 
	{
		// Paragraph attributes are not supported.
	}
	/**
	 * Styles that currently carry styleChangeListener; it also serves as the lock in
	 * updateStylesListeningTo.
	 */
	private transient Vector listeningStyles = new Vector();
	/**
	 * Brings listener registrations in line with the StyleContext's current styles. A style not
	 * yet tracked gets styleChangeListener, tracked styles that are gone have it removed, and the
	 * listener is dropped when no styles remain. The clone v starts as the old set and ends
	 * holding only the styles that vanished.
	 */
	private void updateStylesListeningTo() 
	{
		synchronized(listeningStyles) 
		{
			if (styleChangeListener == null) 
			{
				styleChangeListener = createStyleChangeListener();
			}
			StyleContext scx = (StyleContext)getAttributeContext();
			if (styleChangeListener != null && scx != null) 
			{
				Vector v = (Vector)listeningStyles.clone();
				listeningStyles.clear();
				Enumeration styles = scx.getStyleNames();
				while(styles.hasMoreElements()) 
				{
					String name = (String)styles.nextElement();
           			Style aStyle = scx.getStyle(name);
					int index = v.indexOf(aStyle);
		   			listeningStyles.addElement(aStyle);
		   			if (index == -1) 
					{
		       			aStyle.addChangeListener(styleChangeListener);
       				} 
			   		else 
			   		{
		       			v.remove(index);
		   			}
       			}
	   			for (int counter = v.size() - 1; counter >= 0; counter--) 
				{
					Style aStyle = (Style)v.get(counter);
					aStyle.removeChangeListener(styleChangeListener);
	   			}
	   			if (listeningStyles.size() == 0) 
				{
					styleChangeListener = null;
	   			}
			}
		}
	} 
	/**
	 * One listener shared by every tracked style; created lazily and cleared when no styles
	 * remain.
	 */
	private transient ChangeListener styleChangeListener;

	private transient ChangeListener styleContextChangeListener;

	/**
	 * Creates a listener to listen for changes to a Style.
	 */
	private ChangeListener createStyleChangeListener() 
	{
		return new StyleChangeHandler();
	}

	/**
	 * Creates and returns an instance of ChangeListener that is used
	 * to listen to ChangeEvents from the StyleContext.
	 */
	private ChangeListener createStyleContextChangeListener() 
	{
		return new StyleContextChangeHandler();
	}
	/**
	 * <p>ChangeListener created via createStyleChangeListener to
	 * listen for Style changes.</p>
	 */
	private class StyleChangeHandler implements ChangeListener 
	{
		/**
		 * Passes on the changed Style, or null when the source is something else; styleChanged
		 * does not use which style it was.
		 */
		public void stateChanged(ChangeEvent e) 
		{
			Object source = e.getSource();
			if (source instanceof Style) 
			{
				styleChanged((Style)source);
			} 
			else 
			{
				styleChanged((Style)null);
	   		}
		}
	}
	
	private class StyleContextChangeHandler implements ChangeListener
	{
		/**
		 * A change in the context's style set first refreshes the per-style listeners, then queues
		 * a whole-document change event.
		 */
		public void stateChanged(ChangeEvent e) 
		{
			updateStylesListeningTo();
			SwingUtilities.invokeLater(new ChangeUpdateRunnable());
		}
	}
	/**
	 * Queues rather than fires, so the change event is sent later on the event dispatch thread.
	 */
	protected void styleChanged(Style style) 
	{
		SwingUtilities.invokeLater(new ChangeUpdateRunnable());
	}
	private class ChangeUpdateRunnable implements Runnable 
	{
		/**
		 * Builds a CHANGE event covering 0 to getLength and fires it while holding the write lock;
		 * end() closes the event before it is sent, and finally releases the lock even if a
		 * listener throws.
		 */
		public void run() 
		{
			try 
			{
		    	writeLock();
	    		DefaultDocumentEvent dde = new DefaultDocumentEvent(0, getLength(),
							    DocumentEvent.EventType.CHANGE);
		    	dde.end();
	    		fireChangedUpdate(dde);
			} 
			finally 
			{
	    		writeUnlock();
			}
		}
	}
    private SwingPropertyChangeSupport m_ChangeSupport;

}
