/*
 * Builds the label and editor for a single FixField and writes the user's edits back to it. The
 * constructor chooses the content component from the element's validator. A paged pop-model
 * validator whose record type is not VENDOR gets text content. A pop-model validator gets a combo
 * box or read-only content. Date and amount validators get their own editors, and anything else
 * gets text content. Change callbacks call updateFixField and reload the content when it throws
 * BadLocationException. Clicks request editing or a context menu through the
 * SWRecordFieldListener.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AnyDatefield;
import com.taltalix.OptionKey;
import com.taltalix.SierraGUIUtils;
import com.taltalix.connect.money;
import com.taltalix.core.PopModel;
import com.taltalix.core.VendorPopModel;
import com.taltalix.optionscache;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.helpers.SierraComboBoxHelper;
import com.taltalix.sierraweb.ui.skin.SWComboBox;
import com.taltalix.text.AmountValidator;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.DateValidator;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.PagedPopModelValidator;
import com.taltalix.text.PopModelValidator;
import com.taltalix.text.RecordElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;

import org.apache.log4j.Logger;

/**
 *
 * This is a container class for a record element.
 * It encapsulates the GUI component for the element.
 * In addition, it handles:
 * <ul>
 *   <li>Editing the element</li>
 *   <li>When content changes each record element is responsible for
 *		updating the record element. </li>
 * </ul> 
 *
 */
public class SWRecordEditorFixField {
	
    /**
     * Used only for the debug trace in updateElement.
     */
    private static Logger logger = Logger.getLogger(SWRecordEditorFixField.class);
	
    private FixField element;
    private JLabel editlabel;
    /**
     * Stays null when a brief-view date has no value that can be parsed: the constructor returns
     * early and never adds the group to fixPanel.
     */
    private SWFixFieldContent contentComponent;
    /**
     * Set by addFieldListener. The click, Enter and edit callbacks call it directly, so it must be
     * set before the user interacts with the field; only the right-click path checks it for null.
     */
    private SWRecordFieldListener fieldListener;
    private MouseListener mouseListener;
    /**
     * In brief view, every click is ignored.
     */
    private boolean m_briefView = false;
    
	// Represents the location of a field that was double-clicked. This is used to
	// determine where the cursor should be placed within the field.
	private int clickedOffset = 0;

    /**
     * A label is created only when fixLabelWidth is above 0. Without one, editlabel stays null,
     * and getLabelWidth and setLabelWidth cannot be used.
     */
    public SWRecordEditorFixField(final JPanel fixPanel, final int fixLabelWidth,
        FixField inElement,
        final boolean editable,
        boolean briefView,
        final Color background,
        Color labelForeground )
        {
            // Also resets clickedOffset to 0.
            setElement(inElement);
	    m_briefView = briefView;
		
            // Shared by the label and, for vendor pop fields without a label, by fixPanel;
            // getMouseListener exposes it.
            mouseListener = new MouseListener()
            {
                public void mouseReleased(MouseEvent e) {
                }
				
                public void mousePressed(MouseEvent e) {
                }
				
                public void mouseExited(MouseEvent e) {
                }
				
                public void mouseEntered(MouseEvent e) {
                }
				
                public void mouseClicked(MouseEvent e) {
	            // Events that another listener has already consumed are skipped.
	            if ( !e.isConsumed() && !m_briefView ) {
	                int nclicks = e.getClickCount();
	                if (SwingUtilities.isLeftMouseButton(e))
	                {
	                    // If nclicks is 1, may need to switch into edit
	                    if ( nclicks == 1 )
	                    {
	                        // Content component could be a text field to display-only
	                        if ( contentComponent instanceof SWFixFieldTextContent ) {
	                            SWFixFieldTextContent textContent = (SWFixFieldTextContent) contentComponent;
	                            // A single click requests the editor only for text content that
	                            // says it needs one.
	                            if ( textContent.fieldRequiresEditor() ) {
	                                contentComponent.asComponent().requestFocusInWindow();
                                        fieldListener.editRequested();
                                    }
	                        }
	                    }
	                    else if ( nclicks == 2 )
	                    {
                                contentComponent.asComponent().requestFocusInWindow();
								// The offset is recorded before editRequested, so the editor can
								// read it through getClickedOffset.
								clickedOffset = contentComponent.getClickedOffset(e.getX());
                                contentComponent.validateChanges();
                                fieldListener.editRequested();
	                    }
                        }
                    else if (SwingUtilities.isRightMouseButton(e) && !m_briefView)
                    {
                        if (fieldListener != null)
                        {
					focusOnContent();
                            // The screen location is taken now. The menu request is queued until
                            // the events now pending have been handled, after focus has moved to
                            // the content.
                            final Point p = e.getLocationOnScreen();
                            SwingUtilities.invokeLater( new Runnable(){
                                public void run() {
                                    fieldListener.menuRequestedAtScreenLoc(p, getElement() );
                                }
						} );
					}
				}					
	            }
                }
            };
			
            // Holds the label at the leading edge and the content in the center; each branch below
            // adds it to fixPanel.
            JPanel group = new JPanel();
            group.setLayout(new BorderLayout());
            group.setBackground(background);
			
            if (fixLabelWidth > 0)
            {
                editlabel = new JLabel();
                if (briefView)
                {
                    // The brief-view font is set first; outside brief view it is replaced by the
                    // editor font at the next font step.
                    editlabel.setFont(SierraGUIUtils.getBriefPanelLabelFont());
                }

                if (labelForeground != null)
                {
                    editlabel.setForeground(labelForeground);
                }
				
                String label = element.getLabel();
                editlabel.setText(label);
				
                if (!briefView)
                {
                    editlabel.setFont(optionscache.getInstance().getFont(OptionKey.EDITOR_FONT));
                }
				
                editlabel.addMouseListener( mouseListener );
                group.add(editlabel, BorderLayout.BEFORE_LINE_BEGINS);
            }
			
            // The paged check comes first, so a non-vendor paged validator gets text content. A
            // vendor one goes on to the checks below.
            if (element.getValidator() instanceof PagedPopModelValidator && 
                    ((PagedPopModelValidator) element.getValidator()).getRecordType() != RecordType.VENDOR) {
                processField(fixPanel, editable, briefView, group);
            } else if (element.getValidator() instanceof PopModelValidator) {
                boolean addMouseListener = false;
                String code = element.getContent();
                List<SelectableItem> items;
                // If the field can hold several values and does, a single "multi" item replaces
                // the model's items.
                if(FieldUtils.canBeMulti(element) && FieldUtils.containsMulti(element)){
                    items = new ArrayList<SelectableItem>();
                    items.add(new SelectableItem("multi","multi"));
                }else{
                    PopModelValidator v = (PopModelValidator)element.getValidator();
                    PopModel model = v.getModel();
                    items = SierraComboBoxHelper.getItemsFromModel(model, true);
                    // With no label to click, a vendor model puts the mouse listener on fixPanel
                    // instead; this happens only in the editable, non-brief branch.
                    if(model instanceof VendorPopModel && fixLabelWidth == 0){
                        addMouseListener = true;
                    }
                }
                if (!briefView && editable) {
                    
                    // The combo box can be edited only when both the editor and the element allow
                    // it.
                    SWFixFieldComboBoxContent comp = new SWFixFieldComboBoxContent(this, items, editable && element.isEditable(), element.getContent());
                    if(addMouseListener){
                        fixPanel.addMouseListener(mouseListener);
                    }
                    group.add(comp.asComponent(), BorderLayout.CENTER);
                    fixPanel.add(group);
                    comp.enableEnter();
                    comp.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            final SWComboBox fld = (SWComboBox)e.getSource();
                            // The action command is checked later, in the queued runnable.
                            // "handleenter" moves on to the next field, and "comboBoxChanged"
                            // writes the selected code.
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run(){
                                    if("handleenter".equals(e.getActionCommand())){
                                        fieldListener.nextRequested();
                                    }else if("comboBoxChanged".equals(e.getActionCommand())){
                                        String value = fld.getSelectedCode();
                                        // A null selection leaves the element unchanged.
                                        if(value != null){
                                            try {
                                                updateFixField(element,value);
                                            } catch (BadLocationException e) {
                                                reloadElement();
                                            }
                                        }
                                    }
                                }
                            });
                        }	
                    });
                    
                    setContentComponent(comp);
                }else{
                    String text = null;
                    for(Iterator it = items.iterator();it.hasNext();){
                        SelectableItem item = (SelectableItem)it.next();
                        // Codes are matched after trimming and without regard to case, so " a"
                        // matches an item coded "A ". The last match wins, and text stays null if
                        // nothing matches.
                        if(item.getCode().trim().equalsIgnoreCase((code.trim()))){
                            text = item.getLabel();
                        }
                    }

                    // Used in brief view or when the field is not editable; it shows the looked-up
                    // label together with the raw code.
                    SWFixFieldContent noneditvalue = new SWFixFieldReadOnlyContent(this, briefView, text, code);
                    group.add(noneditvalue.asComponent(), BorderLayout.CENTER);
                    fixPanel.add(group);    
                    setContentComponent(noneditvalue);                    
                }
            } else if (element.getValidator() instanceof DateValidator) {
                DateValidator v = (DateValidator) element.getValidator();	
                String value = element.getContent();
				
                DateFormatter fmt = null;
                Calendar cal = null;
				
                // The content is parsed only when it is not empty. On an empty value or a failed
                // parse, fmt and cal stay null.
                if( value != null && !value.isEmpty() ) {
                    try {
                        javax.swing.text.Segment txt = new javax.swing.text.Segment();
                        element.getText(txt);
                        fmt = (DateFormatter) v.getFormatter(element);
                        cal = fmt.getCalendar(txt);
                    } catch (DateFormatter.DateParseException e) {
                        // fmt and cal have defaults to null
                        // Catch the exception because a null fmt and/or cal represent
                        // invalid dates which are handled appropriately below.
                    } catch (BadLocationException ble) {
                        // Catch the exception to handle extremely invalid case.
                    }
                }
                                
                // In brief view, a date without a formatter/calendar pair is not displayed.
                if( briefView && (fmt == null || cal == null) )
                    return;
                
                // In brief view, reaching this point means both fmt and cal were parsed.
                SWFixFieldDateContent comp = new SWFixFieldDateContent(this, v, 
                        editlabel, 
                        briefView,
                        editable && element.isEditable(), 
                        fmt,
                        cal,
                        new ChangeListener()
                        {
                            public void stateChanged(ChangeEvent evt)
                            {
                                // Guards against the element being missing by the time the event
                                // arrives.
                                if (element == null)
                                    return;
				
                                DateValidator v = (DateValidator) element.getValidator();
                                AnyDatefield fld = (AnyDatefield) evt.getSource();
                                try {
                                    Calendar cal = fld.getDate();
                                    DateFormatter fmt = (DateFormatter)v.getFormatter(element);
                                    // The chosen calendar is turned back into text with the
                                    // element's own formatter before it is written.
                                    String value = fmt.getString(cal);
								
                                    updateFixField(element, value);
                                } catch (BadLocationException e) {
                                    // leave the prior value instead of updating the element.
	                                e.printStackTrace();
	                                reloadElement();
                                }
                            }
                        } 
                        );
                {
                    // Enter on the date moves to the next field only when the component is an
                    // AnyDatefield.
                    Component datefld = comp.asComponent();
                    if (datefld instanceof AnyDatefield) {
                        ((AnyDatefield)datefld).addDateEnteredActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                fieldListener.nextRequested();
                            }
                        });
                    }
                }
			
                group.add(comp.asComponent(), BorderLayout.CENTER);
                fixPanel.add(group);
				
                setContentComponent(comp);
            } else if (element.getValidator() instanceof AmountValidator) {
                String elementContent = element.getContent();
                final SWFixFieldAmountContent comp = new SWFixFieldAmountContent(this, editable && element.isEditable());

                //  Layout and border settings for the amount field, including brief view
                comp.asComponent().setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
                if( briefView )
                {
                    // Brief view removes the border and assumes that the component is an
                    // SWTextAmountField3.
                    comp.asComponent().setBorder( BorderFactory.createEmptyBorder(0,0,0,0));
                    ((SWTextAmountField3)comp.asComponent()).setBriefView(true, background, SierraGUIUtils.getBriefPanelLabelFont() );
                }
                
                // The editor starts from the element's current content, parsed as money.
                comp.setAmount( new money(elementContent) );
				
                comp.addRecordEditorListener(new ChangeListener()
                {
                    public void stateChanged(ChangeEvent e)
                    {
                        final SWTextAmountField3 fld = (SWTextAmountField3)e.getSource();
                        // The cleaned text is written to the element; a null value leaves the
                        // element unchanged.
                        String value = fld.getCleanedText();
				
                        if(value != null){
                            try {
                                updateFixField(element,value);
                            } catch (BadLocationException e1) {
                                e1.printStackTrace();
                                reloadElement();
                            }
                        }
                    }

                });

                ((SWTextAmountField3)comp.asComponent()).addAmountEnteredActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent evt) 
                    {
                        fieldListener.nextRequested();
                    }
                });

                
                group.add(comp.asComponent(), BorderLayout.CENTER);
                fixPanel.add(group);
	
		setContentComponent(comp);
            } else {
                processField(fixPanel, editable, briefView, group);
            }
	}  

    /**
     * For a combo box, the id goes on its renderer; for other content, it goes on the component.
     * Nothing happens when there is no content component.
     */
    public void setQaId(String qaId){
        if(getContentComponent()!=null){
            if(getContentComponent().asComponent() instanceof SWFixFieldComboBox){
                SWFixFieldComboBox cb = (SWFixFieldComboBox)getContentComponent().asComponent();
                JComponent renderer = (JComponent)cb.getRenderer();
                if(renderer!=null){
                    renderer.putClientProperty("ajaxswing.qaId", qaId);
                }
            }else{
                getContentComponent().asComponent().putClientProperty("ajaxswing.qaId", qaId);
            }
        }
    }
    
    /**
     * Text content whose save writes through updateFixField and whose edit asks the field listener
     * for the editor.
     */
    private void processField(final JPanel fixPanel, final boolean editable, boolean briefView, JPanel group) {
        SWFixFieldContent comp = new SWFixFieldTextContent(this, briefView, editable && element.isEditable()) 
        {
            public void save(FixField element, String value) throws BadLocationException {
                updateFixField(element,value);
            }
            public void edit() {
                fieldListener.editRequested();
            }
        };
        group.add(comp.asComponent(), BorderLayout.CENTER);
        fixPanel.add(group);
	
	setContentComponent(comp);
    }
	
    public FixField getElement() {
        return element;
    }

    public void setElement(FixField element)
    {
        this.element = element;
        // Clear any double-click offset stored previously because it's for a different element
		clickedOffset = 0;
    }
	
    public SWRecordFieldListener getFieldListener()
    {
        return fieldListener;
    }
	
    public MouseListener getMouseListener()
    {
        return mouseListener;
    }
	
    public boolean isBriefView()
    {
        return m_briefView;
    }
	
    public JLabel getEditlabel()
    {
        return editlabel;
    }

    //Returns the width of the label
    public int getLabelWidth(){
	// Uses the label's preferred width, so a label must exist.
	return new Double(editlabel.getPreferredSize().getWidth()).intValue();
    }

    //Sets the width of the label
    public void setLabelWidth(int fixLabelWidth){
	// Minimum, maximum and preferred sizes all get the same width, so layouts cannot stretch or
	// shrink the label; the height stays at its preferred value.
	Dimension d = editlabel.getPreferredSize();
	editlabel.setMinimumSize(new Dimension(fixLabelWidth, d.height));
	editlabel.setMaximumSize(new Dimension(fixLabelWidth, d.height));
	editlabel.setPreferredSize(new Dimension(fixLabelWidth, d.height));	
    }
		     	
    private void updateFixField( FixField fixField, String replacement ) throws BadLocationException
    { 
        updateElement( fixField, replacement );
    }
	
    // Replaces the element's text when the trimmed value differs.
    void updateElement( RecordElement contentElement, String replacement) throws BadLocationException
    {
        // A null element is ignored. Both texts are trimmed before the comparison, so "abc "
        // against " abc" writes nothing, while "ab" writes "ab".
        if (contentElement != null) {
            String current = contentElement.getText().trim();
	    replacement = replacement.trim();
            logger.debug( "*****  replacing text ["+ current +"] with: [" + replacement +"]" );
            if ( !current.equals(replacement) ) {
                contentElement.setText( replacement );	    
            }
        }	
    }
    private void setContentComponent(SWFixFieldContent c){
        contentComponent = c;
        // The component is stored before addedToEditor is called on it.
        c.addedToEditor(this);
    }

    public javax.swing.JComponent getContentComponentGUI()
    {
        if (contentComponent == null)
            return null;
        return contentComponent.asComponent();
    }

    public SWFixFieldContent getContentComponent()
    {
        if (contentComponent == null)
            return null;
        return contentComponent;
    }
	
    public void reloadElement() {
        if (contentComponent != null) {
            // Puts the element's text back into the content, discarding the rejected edit.
            contentComponent.reloadElement(element);
        }
    }
	
    public void focusOnContent() {
        if (contentComponent != null) {
        	contentComponent.requestFocus();
        }
	}
	
	public void addFieldListener(SWRecordFieldListener listener)
	{
	    // Only one listener is kept; adding another replaces it.
	    fieldListener = listener;
	}
	
	public void removeFieldListener()
	{
	    fieldListener = null;
	}
	
	public boolean hasEditLable()
	{
	    // True only when the constructor created a label, which happens when fixLabelWidth is
	    // above 0.
	    if ( editlabel == null)
	        return false;
	    else
	        return true;
	}
	
	public int getClickedOffset()
	{
		// The offset from the last double-click, or 0 after setElement or when there has been
		// none.
		return clickedOffset;
	}
	
	public void selectAll()
	{
		// Needs a content component, and the brief-view date case never sets one.
		contentComponent.selectAll();
	}
}
