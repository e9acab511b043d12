package com.taltalix;

import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditorPanel;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalIconFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 *  This class implements an EditorPanel that allows creation and maintenance of XML Forms,
 *  showing an element together with its "Name" nodes, value, text, attributes and child elements.
 */
public class FormXMLEditor extends XMLElementEditorPanel{
	
	public FormXMLEditor(Element node, XMLEditorModel editorModel){
		super(node, editorModel);
	}
	
	private ElementEditor m_elementEditor;

	private Map m_hDisplay; // table describing what can be displayed.

	private iiitextfield m_content;
	
	public void setDisplayMap(Map h){
		m_hDisplay = h;
	}
	
	public Map getDisplayMap(){
		return m_hDisplay;
	}
	
	public void pack(){
		// The old editor is removed before the null check, so clearing the element leaves an empty
		// panel.
		removeAll();
		if (getEditorModel() == null || getElement() == null){
			return;
		}
		setLayout(new stacklayout(5));
		m_elementEditor = BasicElementEditor.getEditor(getElement(), getEditorModel(), 0, getDisplayMap(), true, false);
		add(m_elementEditor);

	}
	
	public Element getElement(){
		return super.getElement();
	}
	
	public void refresh(){
		pack();
		invalidate();
		validate();
		repaint();
	}
	
	public void setElement(Element e, XMLEditorModel xem){
		super.setElement(e, xem);
		refresh();
	}
	
	/**
	 * Save the values of all of the editor
	 */
	public boolean stopEditing(){
		// Does nothing before pack has built an editor. Always reports success.
		if (m_elementEditor != null){
			m_elementEditor.stopEditing();
		}
		return true;
	}
 
	/**
	 * Get all of the possible children for the model
     *
	 * @return all of the possible children for the model
	 */
 	protected String[] getPossibleChildren(){
		return getEditorModel().getPossibleChildren(getElement());
	}
	/**
	 * Allow someone to choose a tag
     *
	 * @return the chosen tag
	 */
	private String chooseTag(){
		String[] possible = getPossibleChildren();
		if(possible.length == 0){
			JOptionPane.showMessageDialog(this, "No tags available.", "No Tags Available", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		// Returns null if the user cancels the dialog, which newChild treats as "do nothing".
		String chosenTag = (String) JOptionPane.showInputDialog(this, "Choose tag to insert:", "Choose Tag", JOptionPane.PLAIN_MESSAGE, null, possible, null);
		return chosenTag;
	}

	/**
	 * Remove the represented element from the document
	 */
	public void delete(){
		getEditorModel().removeNode(getElement());
		// After the node is removed, clearing the element makes pack leave this panel empty.
		setElement(null, getEditorModel());
		refresh();
	}

	/**
	 * Add a new child to this element
	 */
	public void newChild(){
		String tagName = chooseTag();
		if(tagName == null){
			return;
		}
		stopEditing();
		Document doc = getElement().getOwnerDocument();
		Node newNode = doc.createElement(tagName);
		if(newNode != null){
			getEditorModel().insertLastChild(getElement(), newNode);
			if(isNameNode(newNode)){
				doc = newNode.getOwnerDocument();
				Text text = doc.createTextNode("");
				// A new Name element gets an empty text child, so getTextNode finds a node for the
				// Text editor and for saving.
				getEditorModel().insertLastChild(newNode, text);
			}
			refresh();
		}
	}

	/**
	 * A "Name" node is a node with tag name "Name"
	 */
	private static boolean isNameNode(Node node){
		// The node type is checked before the cast, so text and other non-element nodes are simply
		// not Name nodes.
		return node.getNodeType() == node.ELEMENT_NODE && ((Element) node).getTagName().equals("Name");
	}

	/**
	 * Get the text child node of a node
     *
	 * @param node node
     *
	 * @return the text child node
	 */
	public static Text getTextNode(Element node){
		if(node == null){
			return null;
		}
		NodeList children = node.getChildNodes();
		if(children != null){
			for(int ii = 0; ii < children.getLength(); ii++){
				Node child = children.item(ii);
				// Only TEXT_NODE children count. CDATA sections have their own node type and are
				// skipped, and only the first text child is returned.
				if(child.getNodeType() == node.TEXT_NODE){
					return (Text) child;
				}
			}
		}
		return null;
	}


	/**
	 * Get all of the name nodes of a name
     *
	 * @param node node
	 * @param name name
     *
	 * @return a list of all the appropriate name nodes
	 */
	public static java.util.List getNameElements(Node node, String name){
		java.util.List elementList = new java.util.ArrayList();
		if(node == null || node.getNodeType() != node.ELEMENT_NODE || name == null){
			return elementList;
		}
		NodeList children = node.getChildNodes();
		for(int ii = 0; ii < children.getLength(); ii++){
			Node child = children.item(ii);
			if(isNameNode(child)){
				elementList.add(child);
			}
		}
		return elementList;
	}

	/**
	 * Get the first name element of a node
     *
	 * @param node node
	 * @param name name
	 * @param bDig if true, search all descendants for the tag name, otherwise the first "Name" child
     *
	 * @return the first matching element, or null
	 */
	public static Element getNameElement(Node node, String name, boolean bDig){
		if(node == null || node.getNodeType() != Node.ELEMENT_NODE || name == null){
			return null;
		}
		if(bDig){
			// Searches all descendants by tag name and returns the first in document order, or
			// null when none match.
			NodeList matching = ((Element)node).getElementsByTagName(name);
			if(matching != null){
				return (Element)matching.item(0);
			}else{
				return null;
			}
		}else{
			NodeList children = node.getChildNodes();
			for(int ii = 0; ii < children.getLength(); ii++){
				Node child = children.item(ii);
				if(isNameNode(child)){
					return (Element) child;
				}
			}
			return null;
		}
	}

	/**
	 * Defines an editor that can have nested editors within
	 */
	public abstract static class ElementEditor extends XMLElementEditorPanel implements NodeEditor{
		public static ElementEditor getEditor(Element node, XMLEditorModel model){
			return null;
		}
		
		private HashSet m_hEditors = new HashSet();
		
		public ElementEditor(Element node, XMLEditorModel model, Map hDisplay){
			super(node, model);
			m_hDisplay = hDisplay;
		}

		protected Map m_hDisplay;
		
		protected void addEditor(ElementEditor editor, JComponent panel){
			if(editor != null){
				panel.add(editor);
				m_hEditors.add(editor);
			}
		}

		protected void addEditor(SimpleNodeEditor editor, JComponent panel){
			if(editor != null){
				panel.add(editor);
				m_hEditors.add(editor);
			}
		}
		
		private HashSet getEditors(){
			return m_hEditors;
		}
		
		public boolean stopEditing(){
			// HashSet iteration order is unspecified, so nested editors save back in no fixed
			// order.
			Iterator iter = getEditors().iterator();
			while(iter.hasNext()){
				((NodeEditor)iter.next()).stopEditing();
			}

			return true;
		}

		/**
		 * Looks up the tag name and falls back to the "*" entry. Returns "" when no map is set,
		 * and null when neither key exists, in which case getNameElement returns null and no name
		 * line is shown.
		 */
		protected String getDisplay(Element node){
			if(m_hDisplay == null){
				return "";
			}
			String sElement = node.getTagName();
			String sDisplay = (String)m_hDisplay.get(sElement);
			if(sDisplay == null){
				sDisplay = (String)m_hDisplay.get("*");
			}
			return sDisplay;
		}

	}

	/**
	 * This class allows you to edit a node and its children
	 */
	private static class BasicElementEditor extends ElementEditor implements ActionListener{
		public static ElementEditor getEditor(Element node, XMLEditorModel model, Map hDisplay, boolean bMinimizable, boolean bMinimized){
			return getEditor(node, model, 0, hDisplay, bMinimizable, bMinimized);
		}

		public static ElementEditor getEditor(Element node, XMLEditorModel model, int iLevel, Map hDisplay, boolean bMinimizable, boolean bMinimized){
			return new BasicElementEditor(node, model, iLevel, hDisplay, bMinimizable, bMinimized);
		}

		private int m_nLevel;
		private boolean m_bMax;
		private JButton m_minBtn;
		private JButton m_maxBtn;
		private boolean m_bMinimizable;

		/**
		 * Constructor
         *
		 * @param node node
		 * @param model model
		 */
		private BasicElementEditor(Element node, XMLEditorModel model, int nLevel, Map hDisplay, boolean bMinimizable, boolean bMinimized){
			super(node, model, hDisplay);
			m_nLevel = nLevel;
			m_minBtn = new JButton(MetalIconFactory.getTreeControlIcon(false));
			m_minBtn.addActionListener(this);
			m_minBtn.setPreferredSize(new Dimension(16, 16));
			m_maxBtn = new JButton(MetalIconFactory.getTreeControlIcon(true));
			m_maxBtn.addActionListener(this);
			m_maxBtn.setPreferredSize(new Dimension(16, 16));
			m_bMax = !bMinimized;
			m_bMinimizable = bMinimizable;
			pack();
		}

		public boolean isMax(){
			return m_bMax;
		}

		public void setMax(boolean b){
			m_bMax = b;
		}

		public void pack(){
			// Components are rebuilt from scratch on every pack: the editors added last time save
			// their values and are dropped from the panel and the editor set.
			removeAll();
			stopEditing();
			((ElementEditor)this).getEditors().clear();
			if(isMax()){
				packMax();
			}
			else{
				packMin();
			}
		}

		public void packMin(){
			setLayout(new java.awt.BorderLayout());

			Element node = getElement();
			if(node == null){
				return;
			}
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(m_maxBtn);
			if (m_bMinimizable){
				add(buttonPanel, java.awt.BorderLayout.WEST);
			}
			add(new JLabel(node.getTagName()), java.awt.BorderLayout.NORTH);

			String sName = getDisplay(getElement());
			Element name = getNameElement(getElement(), sName, true);
			if (name != null){
				JPanel namePanel = new JPanel(new java.awt.GridLayout());
				namePanel.add(new JLabel(name.getTagName()));
				Text text = FormXMLEditor.getTextNode(name);
				if(text != null){
					namePanel.add(new JLabel(text.getData()));
				}
				add(namePanel);
			}
			setBorder(BorderFactory.createEtchedBorder());
		}

		public void packMax(){
			Element node = getElement();
			if(node == null){
				return;
			}
			setLayout(new java.awt.BorderLayout());
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(m_minBtn);
			if (m_bMinimizable){
				add(buttonPanel, java.awt.BorderLayout.WEST);
			}
			add(new JLabel(node.getTagName()), java.awt.BorderLayout.NORTH);

			JPanel panel = new JPanel();
			boolean bEmpty = true;
			panel.setLayout(new stacklayout(8));

			// first, lets show all of the "name" nodes
			java.util.Iterator iter = getNameElements(node, "Name").iterator();
			while(iter.hasNext()){
				// Name children are shown first, at level 0, not minimizable and expanded, so they
				// are always editable in place.
				addEditor(getEditor((Element)iter.next(), getEditorModel(), m_hDisplay, false, false), panel);
				bEmpty = false;
			}
			// Then any values
			addEditor(ValueEditor.getEditor(node), panel);
			// Then any text node
			addEditor(TextEditor.getEditor(node), panel);

			// Then, all of the attributes
			String[] aAttributes = getEditorKit().getPossibleAttrNames(node);
			if (aAttributes.length > 0){
				JPanel attrPanel = new JPanel(new stacklayout(2));
				for (int ii = 0; ii < aAttributes.length; ii++){
					Attr attrib = node.getAttributeNode(aAttributes[ii]);
					if (attrib == null){
						Document doc = node.getOwnerDocument();
						// Every possible attribute that the element lacks is created empty and
						// attached here, so expanding an editor adds those attributes to the
						// document.
						attrib = doc.createAttribute(aAttributes[ii]);
						node.setAttributeNode(attrib);
					}
					addEditor(AttributeEditor.getEditor(attrib), attrPanel);
				}
				attrPanel.setBorder(BorderFactory.createTitledBorder("Attributes"));
				panel.add(attrPanel);
				bEmpty = false;
			}
			// Then, all the children, in their editors.
			NodeList children = node.getChildNodes();
			if(children != null){
				for(int ii = 0; ii < children.getLength(); ii++){
					Node child = children.item(ii);
					if(!isNameNode(child)){
						if(child instanceof Element){
							// Non-Name element children nest one level deeper and are minimizable.
							// They start minimized, so only their tag and name line show until
							// expanded.
							addEditor(getEditor((Element)child, getEditorModel(), m_nLevel + 1, m_hDisplay, true, true), panel);
						}
						bEmpty = false;
					}
				}// for the children
			}
			if(!bEmpty){
				// Text and other non-element children also clear bEmpty, so whitespace between
				// tags still draws a border. The indent grows 10 pixels per nesting level, e.g.
				// level 2 gives a 20 pixel left gap.
				setBorder(BorderFactory.createCompoundBorder(BorderFactory. createEmptyBorder(0, m_nLevel * 10, 0, 0), BorderFactory. createEtchedBorder()));
			}
			add(panel);
		}

		private void refresh(){
			pack();
			invalidate();
			// revalidate lays out the ancestors again as well, since toggling changes this
			// editor's size.
			revalidate();
			repaint();

		}

		public void actionPerformed(ActionEvent ae){
			// Both buttons share this listener. Only one is on screen at a time, so either click
			// just flips the state.
			setMax(!isMax());
			refresh();
		}

		public Insets getInsets(){
			Insets ins = super.getInsets();
			// Adds 5 pixels of padding on the left and bottom inside the border.
			ins.left += 5;
			ins.bottom += 5;
			return ins;
		}
	}

	/**
	 * This class allows editing of nodes
	 */
	private abstract static class SimpleNodeEditor extends JPanel implements NodeEditor{
		protected iiitextfield m_textField;
		protected Node m_node;

		protected SimpleNodeEditor(Node node){
			m_node = node;
			m_textField = new iiitextfield();
		}

		public boolean stopEditing(){
			switch(m_node.getNodeType()){
				case Node.ELEMENT_NODE:
					getTextNode( (Element) m_node).setData(m_textField.getText());
					break;
				case Node.ATTRIBUTE_NODE:
					((Attr)m_node).setValue(m_textField.getText());
					break;
				case Node.TEXT_NODE:
					((Text)m_node).setData(m_textField.getText());
					break;
			}
			return true;
		}
	}

	private static class ValueEditor extends SimpleNodeEditor{
		private boolean m_bEmpty = true;

		private ValueEditor(Node node){
			super(node);
			setLayout(new GridLayout());
			add(computil.getJLabel("Value"));
			String sValue = node.getNodeValue();
			if(sValue != null && !sValue.equals("")){
				m_bEmpty = false;
			}
			super.m_textField.setText(node.getNodeValue());
			add(m_textField);
		}

		/**
		 * Returns null when the node value is null or empty, so no blank Value row is added.
		 */
		public static ValueEditor getEditor(Node node){
			ValueEditor editor = new ValueEditor(node);
			if(!editor.m_bEmpty){
				return editor;
			}
			else{
				return null;
			}
		}
	}

	private static class TextEditor extends SimpleNodeEditor{
		private TextEditor(Text node){
			super(node);
			setLayout(new GridLayout());
			add(computil.getJLabel("Text"));
			super.m_textField.setText(m_node.getNodeValue());
			add(m_textField);
		}

		/**
		 * Returns null when the element has no direct text child, and addEditor then skips it.
		 */
		public static TextEditor getEditor(Element node){
			Text textNode = FormXMLEditor.getTextNode(node);
			if (textNode != null){
				return new TextEditor(textNode);
			}else{
				return null;
			}
		}
	}

	/**
	 * This class allows attribute editing
	 */
	private static class AttributeEditor extends SimpleNodeEditor{
		private AttributeEditor(Node node){
			super(node);
			setLayout(new GridLayout());
			add(new JLabel(node.getNodeName()));
			super.m_textField.setText(node.getNodeValue());
			add(m_textField);
		}

		public static AttributeEditor getEditor(Node node){
			return new AttributeEditor(node);
		}
	}

	/**
	 * This defines a node editor
	 */
	public static interface NodeEditor{

		/**
		 * Stop editing, and save data back to the node
		 */
		public abstract boolean stopEditing();
	}

}
