/*
 * Panel that hosts one value editor for a single XML property element and keeps the editor and the
 * element in step. create picks a date or subject editor when the kit is a date-validating
 * DCEditorKit, and a plain text area otherwise. The editor's change events set a modified flag
 * that notifies the model once per edit; stopEditing writes the text back as the element's only
 * child and clears the flag. Focus events from the inner editor are re-sent with this panel as
 * their source.
 */
package com.taltalix.metadata.dc;

import com.taltalix.metadata.XMLEditorKit;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.util.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Panel that displays - and allows editing of - a property's value.
 */
class DCPropertyEditor
	extends JPanel
    implements ChangeListener, FocusListener
{
    //=============================================================================================
    // CONSTANTS & DATA
    //
    private static final Border DEFAULT_BORDER =
        BorderFactory.createMatteBorder(2, 0, 0, 0, UIManager.getColor("Panel.background"));
	/**
	 * Shown while the panel is a drop target: a band of the control-text colour in place of the
	 * default top border of panel-background colour; both are two pixels high, so the layout does
	 * not shift.
	 */
	private static final Border DROP_BORDER =
		new DropBorder(UIManager.getColor("controlText"), UIManager.getColor("Panel.background"));

    // State data
	private Element       elem;     // XML element being viewed/edited
    private XMLEditorModel model;   // Model tracking XML document
    /**
     * Set by any change event from the editor and cleared only after updateModel writes the value
     * back.
     */
    private boolean       modified; // Indicates unsaved changes in editor

    // Subcomponents
	private DCValueEditor m_editor; // Manages value entry/display

    //=============================================================================================
    // LIFECYCLE
    //
    private DCPropertyEditor(Element elem, XMLEditorModel model, DCValueEditor editor)
    {
		super(new BorderLayout());

		this.elem   = elem;
        this.model  = model;

		m_editor = editor;
		// Makes this panel receive the editor's focus and change events, handled in focusGained,
		// focusLost and stateChanged.
		getEditor().addFocusListener(this);
		getEditor().addChangeListener(this);

		add(getEditor().getComponent(), BorderLayout.CENTER);
		setDropActive(false);

		// Loads the element's current text; the editors' setContent does not fire change events,
		// so the panel starts unmodified.
		updateView();
    }

    //=============================================================================================
    // INITIALIZATION
    //
    static DCPropertyEditor create(Element elem, XMLEditorModel model)
    {
        DCValueEditor editor = null;

        XMLEditorKit editorKit = model.getEditorKit();
        if (editorKit instanceof DCEditorKit)
        {
            DCEditorKit dcKit = (DCEditorKit)editorKit;
            if (dcKit.isDateValidating())
            {
                // An element counts as a date when its local name is date or when the kit reports
                // that its tag refines date.
                if ("date".equals(elem.getLocalName())
                        || "date".equals(dcKit.getRefinement(elem.getTagName())))
                {
                    editor = new DCDateEditor();
                }
                else if ("subject".equals(elem.getLocalName()))
                {
                    editor = DCSubjectEditor.createEditor(model);
                }
            }
        }

        // Any element not matched above, a kit that is not a date-validating DCEditorKit, or a
        // subject factory returning null all fall back to plain text.
        if (editor == null)
        {
            editor = new DCPlainEditor();
        }

        return new DCPropertyEditor(elem, model, editor);
    }

    //=============================================================================================
    // ACCESS
    //
	void updateView()
	{
		StringBuffer buf = new StringBuffer();
		// Collects the element's text into buf before loading it into the editor.
		XMLUtils.getText(getElement(), buf, -1);

		getEditor().setContent(buf.toString());
	}

	Element getElement()
	{
		return elem;
	}

	private XMLEditorModel getEditorModel()
	{
		return model;
	}

	private DCValueEditor getEditor()
	{
		return m_editor;
	}

    public boolean isEditable()
    {
        return getEditor().isEditable();
    }

    public void setEditable(boolean b)
    {
        getEditor().setEditable(b);
    }

    private boolean isModified()
    {
        return modified;
    }

	private void setModified(boolean b)
	{
        boolean oldValue = modified;

        modified = b;
        // Only the false-to-true transition notifies the model, e.g. three typed characters fire
        // three change events but only one elementUpdated call.
        if (modified && modified != oldValue)
        {
    		XMLEditorModel model = getEditorModel();
	    	if (model != null)
            {
                model.elementUpdated(getElement());
	    	}
        }
	}

    //=============================================================================================
    // OPERATION
    //

    /**
     * Update editor's element by passing back the editor's current value.
     */
    private void updateModel()
    {
        Element elem = getElement();

        // Remove all existing child nodes
        NodeList children = elem.getChildNodes();
        // Removes from the last index down because the live NodeList shrinks with each removal;
        // counting up would skip nodes.
        for (int i = children.getLength() - 1; i >= 0; i--)
        {
            elem.removeChild(children.item(i));
        }

        // Add a text node reflecting the editor's contents
		String content = getEditor().getContent();
        // The element ends with exactly one text node, so any child elements or mixed content it
        // held are replaced by plain text.
        elem.appendChild(elem.getOwnerDocument().createTextNode(content));

        // Notify model
		getEditorModel().reloadNode(elem);

        // Clear modified marker
        setModified(false);
    }

    public boolean stopEditing()
    {
        // Writes back only when something changed, and returns true in every case, so this panel
        // never blocks leaving edit mode.
        if (isModified())
        {
            updateModel();
        }
        return true;
    }

	public void requestFocus()
	{
		super.requestFocus();
		// Focus is passed on to the editor's component, which is where text input happens.
		if (m_editor != null)
		{
			Component c = m_editor.getComponent();
			if (c != null)
			{
				c.requestFocus();
			}
		}
	}

    //=============================================================================================
    // LISTENER SUPPORT
    //
    public void stateChanged(ChangeEvent e)
    {
        setModified(true);
    }

    public void focusGained(FocusEvent e)
    {
        FocusListener[] listeners = getFocusListeners();
        if (listeners.length == 0)
        {
            return;
        }

        // Re-sends the event with this panel as source, so listeners on the panel see the panel
        // rather than the inner editor component.
        FocusEvent newEvent = new FocusEvent(this, e.getID(), e.isTemporary());
        for (int i = listeners.length -1; i >= 0; i--)
        {
            listeners[i].focusGained(newEvent);
        }
    }

    public void focusLost(FocusEvent e)
    {
        FocusListener[] listeners = getFocusListeners();
        if (listeners.length == 0)
        {
            return;
        }

        Component opposite = e.getOppositeComponent();
        if (opposite != null)
        {
            DCPropertyEditor editor = null;
            Component c = opposite;
            // Walks up from the component gaining focus to its nearest enclosing DCPropertyEditor;
            // if that is a different property panel, it is reported as the opposite component
            // instead of its inner part.
            while (c != null)
            {
                if (c instanceof DCPropertyEditor)
                {
                    editor = (DCPropertyEditor)c;
                    break;
                }
                c = c.getParent();
            }

            if (editor != null && editor != this)
            {
                opposite = editor;
            }
        }

        FocusEvent newEvent = new FocusEvent(this, e.getID(), e.isTemporary(), opposite);
        for (int i = listeners.length -1; i >= 0; i--)
        {
            listeners[i].focusLost(newEvent);
        }
    }

	/**
	 * Activates/deactivates drop-target ui.
	 */
	void setDropActive(boolean b)
	{
		setBorder(b ? DROP_BORDER : DEFAULT_BORDER);
	}

    //=============================================================================================
	// INNER CLASSES
	//
	private static class DropBorder
		implements Border
	{
		private Color color;
		private Color bgColor;
		private int   thickness = 2;

		private DropBorder(Color color, Color bgColor)
		{
			this.color   = color;
			this.bgColor = bgColor;
		}

		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
		{
			Color oldColor = g.getColor();

			// Clears the top band with the background colour, then draws thickness lines of the
			// border colour across the width.
			g.setColor(this.bgColor);
			g.fillRect(x, y, x + width, y + this.thickness);

			g.setColor(this.color);
			for (int i = 0; i < this.thickness; i++)
			{
				int yPos = y + i;
				g.drawLine(x, yPos, x + width, yPos);
			}

			g.setColor(oldColor);
		}

		public Insets getBorderInsets(Component c)
		{
			return new Insets(this.thickness, 0, 0, 0);
		}

		public boolean isBorderOpaque()
		{
			return true;
		}
	}
}
