/*
 * Editor panel for an rdf:Description element: a Location field bound to its rdf:about or about
 * attribute, a form of property editors, and Add and Remove buttons. findEditor maps any element
 * to the panel of its nearest enclosing description, creating one panel per description and
 * building its components lazily with pack. Add asks for a tag through a sorted chooser list,
 * creates the element with an empty text child and hands it to the form panel; Remove deletes the
 * selected property. stopEditing writes back the location attribute and then the form's pending
 * values.
 */
package com.taltalix.metadata.dc;

import com.taltalix.metadata.XMLEditorKit;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class DCResourceEditor
	extends XMLElementEditorPanel
{
	//=============================================================================================
	// DATA
	//
	private static final Map CACHE = new WeakHashMap();

	/**
	 * Created by pack and null before it; setEditable and requestFocus use them, so they need pack
	 * to have run.
	 */
	private LocationField       locationFld;
	private DCFormPanel         formPanel;
	private ElementChooser      elementChooser;

	private Action addActn;
	private Action removeActn;

	//=============================================================================================
	// LIFECYCLE
	//
	protected DCResourceEditor(Element elem, XMLEditorModel model)
	{
		super(elem, model);
	}

	//=============================================================================================
	// OPERATION
	//
	static DCResourceEditor findEditor(Element elem, XMLEditorModel model)
	{
		DCResourceEditor editor = null;

		String tagName = elem.getTagName();
		if (tagName.equals("rdf:Description"))
		{
			// One editor per description element, kept in a weakly referenced static cache, so
			// its state survives later lookups while it is still in use.
			WeakReference ref = (WeakReference)CACHE.get(elem);
			editor = (ref != null) ? (DCResourceEditor)ref.get() : null;
			// A cleared reference and a missing entry both lead to a new panel; the map's keys are
			// weak as well, so entries go once the element is no longer referenced elsewhere.
			if (editor == null)
			{
				editor = new DCResourceEditor(elem, model);
				CACHE.put(elem, new WeakReference(editor));
			}
		}
		else
		{
			// Walk up document tree looking for containing description
			for (Node parent = elem.getParentNode();
					parent != null;
					parent = parent.getParentNode())
			{
				// Skips non-element ancestors such as the document node.
				if (!(parent instanceof Element))
				{
					continue;
				}

				Element parentElem = (Element)parent;
				if (parentElem.getTagName().equals("rdf:Description"))
				{
					// Found the containing description
					editor = findEditor(parentElem, model);

					// The editor may need packing
					if (editor.getComponentCount() == 0)
					{
						// Built only on first use; pack itself also returns early once components
						// exist.
						editor.pack();
					}

					// Ensure the editor reflects its current editability
					// before making changes to its editor.
					editor.setEditable(editor.isEditable());

					// Select specified element in the property form
					editor.setSelected(elem, true);
					// Refreshes the form after the selection; if no ancestor is a description, the
					// loop ends and null is returned.
					editor.getFormPanel().updateView();
					break;
				}
			}
		}

		return editor;
	}

	private DCFormPanel getFormPanel()
	{
		return this.formPanel;
	}

	public void pack()
	{
		// This guard lets pack run any number of times while building the panel only once.
		if (this.getComponentCount() > 0)
		{
			return;
		}

		JPanel p;
		JLabel label;

		// Build global property panel
		p = new JPanel(new BorderLayout());
		label = new JLabel("Location");
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		p.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		this.locationFld = new LocationField();
		p.add(this.locationFld, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		add(p, BorderLayout.NORTH);

		// Build form panel
		this.formPanel = new DCFormPanel(getElement(), this.getEditorModel());
		add(new JScrollPane(this.formPanel), BorderLayout.CENTER);

		// Build list-management panel
		this.addActn = new AddPropertyAction();
		this.removeActn = new RemovePropertyAction();
		p = new JPanel();
		p.add(new JButton(this.addActn));
		p.add(new JButton(this.removeActn));
		add(p, BorderLayout.SOUTH);

		// Ensure editability is enforced
		setEditable(isEditable());
	}

	public void requestFocus()
	{
		this.getFormPanel().requestFocus();
	}

	public void setEditable(boolean b)
	{
		// Uses the actions and form panel made in pack, which calls this only after creating them.
		this.addActn.setEnabled(b);
		this.removeActn.setEnabled(b);
		this.getFormPanel().setEditable(b);
	}

	public boolean stopEditing()
	{
		// The superclass can veto; only after it agrees are the location attribute and the form
		// written back, and the form's answer becomes the result.
		if (!super.stopEditing())
		{
			return false;
		}

		if (this.locationFld != null)
		{
			this.locationFld.updateModel();
		}

		return this.getFormPanel().stopEditing();
	}

	private void setSelected(Element elem, boolean b)
	{
		this.getFormPanel().setSelected(elem, b);
	}

	private String chooseTag(Element elem)
	{
		// List possible tag names
		String[] tags = this.getEditorModel().getPossibleChildren(this.getElement());
		// With no permitted child tags there is nothing to insert, so the user is warned and null
		// cancels the add.
		if (tags.length == 0)
		{
			JOptionPane.showMessageDialog(this, "No tags available.",
			"No Tags Available", JOptionPane.WARNING_MESSAGE);
			return null;
		}

		// Initialize the chooser on first use
		if (this.elementChooser == null)
		{
			// Built once, from the tag list of the first call, and reused afterwards; with a kit
			// that is not a DCEditorKit the input dialog below is used every time.
			XMLEditorKit editorKit = this.getEditorKit();
			if (editorKit instanceof DCEditorKit)
			{
				this.elementChooser = new ElementChooser((DCEditorKit)editorKit, tags);
			}
		}

		/*
		 * Prompt for tag name; show list of possible children to choose from.
		 * try and preselect current tag
		 */
		if (this.elementChooser != null)
		{
			return this.elementChooser.chooseTag(elem);
		}
		else
		{
			return (String)JOptionPane.showInputDialog
			(
				this,
				"Choose tag to insert:",
				"Choose Tag",
				JOptionPane.PLAIN_MESSAGE,
				null,
				tags,
				(elem != null) ? elem.getTagName() : null
			);
		}
	}

	//=============================================================================================
	// INNER CLASSES
	//
	private class LocationField
		extends JTextField
		implements DocumentListener,
		FocusListener
	{
		private Attr attr;
		private boolean markChanges = true;

		private LocationField()
		{
			super(20);

			// Prefers the namespaced rdf:about attribute and falls back to a plain about; with
			// neither, the field shows empty text and edits are written nowhere.
			this.attr = DCResourceEditor.this.getElement()
			.getAttributeNode("rdf:about");
			if (this.attr == null)
			{
				this.attr = DCResourceEditor.this.getElement()
				.getAttributeNode("about");
			}

			updateView();

			getDocument().addDocumentListener(this);
			addFocusListener(this);
		}

		private void updateView()
		{
			boolean oldMarkChanges = this.markChanges;

			try
			{
				// Suppresses fireChange while the value loads, so showing the attribute does not
				// report an edit; finally restores the old flag even if setText throws.
				this.markChanges = false;

				setText((this.attr != null) ? this.attr.getValue() : "");
				setCaretPosition(0);
			}
			finally
			{
				this.markChanges = oldMarkChanges;
			}
		}

		private void updateModel()
		{
			if (this.attr != null)
			{
				this.attr.setValue(getText());
			}
		}

		private void fireChange()
		{
			// Typing marks the element updated in the model at once, but the attribute itself is
			// written only by updateModel on focus loss or stopEditing.
			if (this.markChanges && DCResourceEditor.this.getEditorModel() != null)
			{
				DCResourceEditor.this.getEditorModel().
				elementUpdated(DCResourceEditor.this.getElement());
			}
		}

		public void insertUpdate(DocumentEvent e)
		{
			fireChange();
		}

		public void removeUpdate(DocumentEvent e)
		{
			fireChange();
		}

		public void changedUpdate(DocumentEvent e)
		{
			// do nothing
		}

		public void focusGained(FocusEvent e)
		{
			// do nothing
		}

		public void focusLost(FocusEvent e)
		{
			updateModel();
		}
	}

	public class AddPropertyAction
		extends AbstractAction
	{
		public AddPropertyAction()
		{
			super(milstring.getInstance().getString("Add"));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Determine where the new property is to be added
			Element afterElem = DCResourceEditor.this.getFormPanel()
			.getSelectedElement();

			// Get tag name
			String tagName = DCResourceEditor.this.chooseTag(afterElem);
			if (tagName == null)
			{
				return;
			}

			// The selected element is passed as the insertion anchor only when it has the chosen
			// tag; e.g. selecting a title and adding a creator passes null.
			if (afterElem != null && !afterElem.getTagName().equals(tagName))
			{
				afterElem = null;
			}

			// Create new property node
			Document doc = DCResourceEditor.this.getElement()
			.getOwnerDocument();
			Element newElem = DCResourceEditor.this.getEditorKit()
			.createElement(doc, tagName);

			if (newElem != null)
			{
				// Initialize node's value with empty text
				Node textNode = doc.createTextNode("");
				if (textNode != null)
				{
					// Gives the new property an empty text child to edit.
					newElem.appendChild(textNode);
				}

				// Insert new property
				DCResourceEditor.this.getFormPanel().insertElement(newElem,
				afterElem);
			}
		}
	}

	public class RemovePropertyAction
		extends AbstractAction
	{
		public RemovePropertyAction()
		{
			super(milstring.getInstance().getString("Remove"));
		}

		public void actionPerformed(ActionEvent e)
		{
			// Find the selected property
			Element selectedElem = DCResourceEditor.this.getFormPanel()
			.getSelectedElement();

			if (selectedElem != null)
			{
				// Remove the property
				DCResourceEditor.this.getFormPanel().removeElement(
				selectedElem);
			}

			// Transfer focus if editor was removed
			DCResourceEditor.this.requestFocus();
		}
	}

	private class ElementChooser
	{
		/*
		 * DATA
		 */
		private Entry[] im_entries;
		private JList im_list;

		/*
		 * LIFECYCLE
		 */
		private ElementChooser(DCEditorKit editorKit, String[] tagNames)
		{
			// One entry per tag, holding the refinement the kit reports for it.
			this.im_entries = new Entry[tagNames.length];

			for (int i = 0; i < tagNames.length; i++)
			{
				String tagName = tagNames[i];
				String refines = editorKit.getRefinement(tagName);

				this.im_entries[i] = new Entry(tagName, refines);
			}

			// Sorting by sort key puts each refinement right after the element it refines: a tag
			// with local name created that refines date gets key date:created, which sorts just
			// after date.
			Arrays.sort(this.im_entries);

			this.im_list = new JList(this.im_entries);
			this.im_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			this.im_list.setVisibleRowCount(10);
		}

		/*
		 * OPERATION
		 */
		private String chooseTag(Element elem)
		{
			int index = -1;
			if (elem != null)
			{
				ListModel model = this.im_list.getModel();
				String sTagName = elem.getTagName();

				int cnt = model.getSize();
				for (int i = 0; i < cnt; i++)
				{
					Entry e = (Entry) model.getElementAt(i);
					if (e.getTagName().equals(sTagName))
					{
						index = i;
						break;
					}
				}
			}

			// Preselects the entry whose tag equals the element's; -1 clears any earlier selection
			// when there is no match or no element.
			this.im_list.setSelectedIndex(index);
			if (index > -1)
			{
				this.im_list.ensureIndexIsVisible(index);
			}

			milmsgbox dlg = new milmsgbox("Choose Tag", milmsgbox.PLAIN_DIALOG);

			dlg.addMessage(milstring.getInstance().getString("Choose tag to insert:"));

			dlg.addObjElement(new JScrollPane(this.im_list));

			final JButton okBtn = dlg.addOptButton("&OK");
			dlg.addOptButton("&Cancel");

			MouseListener ml = new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() >= 2)
					{
						// A double click accepts the clicked entry as if OK had been pressed.
						okBtn.doClick();
					}
				}
			};

			this.im_list.addMouseListener(ml);
			Integer response = (Integer) dlg.showDialog(DCResourceEditor.this);
			// The list is reused across calls, so the listener is removed again to keep
			// double-click handlers from piling up.
			this.im_list.removeMouseListener(ml);

			// 0 is taken as OK, the first button added; any other answer, or OK with nothing
			// selected, yields null.
			if (response.intValue() == 0)
			{
				Entry entry = (Entry) this.im_list.getSelectedValue();
				if (entry != null)
				{
					return entry.getTagName();
				}
			}

			return null;
		}

		/*
		 * INNER CLASSES
		 */
		private class Entry
			implements Comparable
		{
			/*
			 * DATA
			 */
			private String im_sPrefix;
			private String im_sLocalName;
			private String im_sDisplay;
			private String im_sRefines;
			private String im_sSortKey;

			/*
			 * LIFECYCLE
			 */
			private Entry(String tagName, String refines)
			{
				// Splits at the first colon: dc:title gives prefix dc and local name title; a name
				// without a colon gets an empty prefix.
				int index = tagName.indexOf(':');
				if (index > -1)
				{
					this.im_sPrefix = tagName.substring(0, index);
					this.im_sLocalName = tagName.substring(index + 1);
				}
				else
				{
					this.im_sPrefix = "";
					this.im_sLocalName = tagName;
				}

				StringBuffer buf = new StringBuffer(this.im_sLocalName);
				if (buf.length() > 0)
				{
					// The display name is the local name with its first letter upper-cased, e.g.
					// Title.
					buf.setCharAt(0, Character.toUpperCase(buf.charAt(0)));
				}
				this.im_sDisplay = buf.toString();

				this.im_sRefines = refines;

				buf.setLength(0);
				// Refinements are keyed by the refined name first, so they group with it; other
				// entries are keyed by local name alone.
				if (this.im_sRefines != null)
				{
					buf.append(this.im_sRefines);
					buf.append(':');
				}
				buf.append(this.im_sLocalName);
				this.im_sSortKey = buf.toString();
			}

			/*
			 * ACCESS
			 */
			public String getTagName()
			{
				StringBuffer buf = new StringBuffer();
				// Rebuilds the qualified name, e.g. dc:title, or the bare local name when there
				// was no prefix.
				if (this.im_sPrefix.length() > 0)
				{
					buf.append(this.im_sPrefix);
					buf.append(':');
				}
				buf.append(this.im_sLocalName);

				return buf.toString();
			}

			public boolean isRefinement()
			{
				return this.im_sRefines != null;
			}

			public String getSortKey()
			{
				return this.im_sSortKey;
			}

			/*
			 * Comparable INTERFACE
			 */
			public int compareTo(Object o)
			{
				Entry e = (Entry) o;

				return getSortKey().compareTo(e.getSortKey());
			}

			/*
			 * OPERATION
			 */
			public String toString()
			{
				StringBuffer buf = new StringBuffer();
				if (isRefinement())
				{
					// Refinements are indented in the list so they read as children of the entry
					// above them.
					buf.append("     ");
				}
				buf.append(this.im_sDisplay);

				return buf.toString();
			}
		}
	}
}
