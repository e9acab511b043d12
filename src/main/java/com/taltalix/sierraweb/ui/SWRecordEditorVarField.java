/*
 * Builds one row of a record editor for a variable-length field as a BorderLayout JPanel. In brief
 * view the row is read-only: an optional label followed by a selectable label or text area, or one
 * label per non-empty line for address fields. Otherwise the row holds an SWVarFieldEditorPanel.
 * The editor panel exists only outside brief view, so the accessors and focus methods that
 * delegate to it return null or 0, or do nothing, in brief view. addFieldListener routes mouse
 * clicks to edit requests, word selection or a context menu through one SWRecordFieldListener, and
 * removeFieldListener detaches them.
 */
package com.taltalix.sierraweb.ui;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.LeadingGraphicBorder;
import com.taltalix.SelectableLabel;
import com.taltalix.SierraColor;
import com.taltalix.SierraGUIUtils;
import com.taltalix.actionmanager.SWBriefDisplayListener;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordType;
import com.taltalix.resources.IconProxy;
import com.taltalix.text.AddressField;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.FieldGroupTag;
import com.taltalix.text.HyperLinkContainerElement;
import com.taltalix.text.IndexedFieldElement;
import com.taltalix.text.LeaderField;
import com.taltalix.text.OrderISBNField;
import com.taltalix.text.PaidField;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordEditorKit;
import com.taltalix.text.RecordElement;
import com.taltalix.text.VarField;
import com.taltalix.text.VendorCodeField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

public class SWRecordEditorVarField
{
    private VarField           element;
    private JPanel             groupComponent; 
    private SWVarFieldEditorPanel fldpanel;
    
    private MouseListener      mouseListener;
    private boolean            editable;
    private boolean            briefView;

    private int                rowNum;
    private int                topGap        = 10; 
    private boolean			   indexedElement;
    private SelectableLabel    selectableLabelValue;
    private SWSelectableText   selectableTextValue;
    private JLabel             editlabel;
    
    private boolean updating = false;
    
    private SWRecordFieldListener fieldListener;  
    public SWRecordEditorVarField( int rowNum, int labelWidth, VarField element, boolean editable, boolean briefView, Color colBgnd, PopModel tagDropdownPopMAodel, boolean showSplitLine)
    {
    	this( null, rowNum, labelWidth, element, editable, briefView ,  colBgnd, tagDropdownPopMAodel, showSplitLine);
    }
    public SWRecordEditorVarField( JPanel parentPanel, int rowNum, int labelWidth,  VarField element, boolean editable, boolean briefView, Color colBgnd, PopModel tagDropdownPopMAodel, boolean showSplitLine)
    {
        super();
        this.rowNum = rowNum;
        this.element     = element;
        // isNotEmptyVendorCodeField is false only for a vendor code field with empty subfield
        // text. So a non-editable element forces editable to false unless it is such an empty
        // vendor code field, which keeps the caller's flag.
        if ( !element.isEditable() && isNotEmptyVendorCodeField(element) ){
            editable = false;
        }
        this.editable  = editable;
        this.briefView = briefView;
        JFrame parentFrame = null;
        // Walks up from the parent panel's parent to the first enclosing JFrame. parentFrame stays
        // null when there is no parent panel or no frame above it. It is only handed to the
        // brief-view display components.
        if ( parentPanel != null ) { // has parent
        	Container parent = parentPanel.getParent();
        	while (parent != null) {
        		if ( parent instanceof JFrame) {
        			parentFrame = (JFrame)parent;
        			break;
        		}
        		parent = parent.getParent();
        	}
        } 
        // The gap must be settled before updatePrompt builds the border, which reads topGap.
        this.adjustGap(element);            

        JComponent gc;
        
        JPanel groupPanel = new JPanel();
        groupPanel.setBorder(BorderFactory.createEmptyBorder(2,0,2,0));
        groupPanel.setLayout( new BorderLayout(0,0));
        groupPanel.setBackground (colBgnd);
        JPanel briefViewAddrValuePanel = new JPanel();
        briefViewAddrValuePanel.setBackground (colBgnd);
        briefViewAddrValuePanel.setLayout(new BoxLayout(briefViewAddrValuePanel, BoxLayout.Y_AXIS)); 
        gc            = groupPanel; 
        // groupComponent has to be set here because updatePrompt and the brief-view branch both
        // add to or style it.
        setGroupComponent(groupPanel);                    

        if ( !briefView ) {
            // The prompt border with its template icon is applied only in editing mode.
            this.updatePrompt();
        }
        // add varfield label
        if ( briefView && labelWidth > 0 ) {
            // editlabel exists only in brief view with a positive labelWidth. Everywhere else it
            // stays null, so getLabelWidth returns 0 and setLabelWidth does nothing.
            editlabel = new JLabel();
            editlabel.setVerticalAlignment(SwingConstants.TOP);
            editlabel.setFont(SierraGUIUtils.getBriefPanelLabelFont());
            editlabel.setForeground(SierraColor.LABEL_FONT_COLOR);              
            // In brief view chooseTagOrLabel returns the field's label whenever it is non-null,
            // and falls back to the one-character tag otherwise.
            editlabel.setText(this.getLabelForVarField());
            groupPanel.add ( editlabel, BorderLayout.LINE_START );             
        }
        // add elements content
        if(briefView == true){        	
	        this.selectableLabelValue = null;
	        this.selectableTextValue = null;
	        String content = element.getContent(); //Label Value contents       
	        RecordElement childElement = element.getSubfields();
	        IndexedFieldElement contentElement = null;
	        this.indexedElement=false;
	        // Only a HyperLinkContainerElement is searched. Its first IndexedFieldElement child
	        // gets the parent panel, becomes the content element and sets indexedElement; later
	        // indexed children are ignored.
	        if(childElement instanceof HyperLinkContainerElement){
	        	for ( Enumeration e= childElement.children(); e.hasMoreElements(); ) {
	                RecordElement re = (RecordElement) e.nextElement();
	                if(re instanceof IndexedFieldElement){
	                	((IndexedFieldElement)re).setParentPanel(parentPanel);
	                	contentElement = ((IndexedFieldElement)re);
	                	this.indexedElement=true;
	                	break;
	                }
	            }
	        }
	        // Three display cases. A non-address patron field gets a SelectableLabel. Any other
	        // non-address field gets a word-wrapped SWSelectableText. An address field gets one
	        // label per non-empty line, stacked vertically.
	        if ( !(element instanceof AddressField)){
	            if (element.getRecordType() == RecordType.PATRON) {
	            	
		            this.selectableLabelValue = new SelectableLabel( content , contentElement, parentFrame );                
		            this.selectableLabelValue.addMouseListener(new SWBriefDisplayListener());
		            this.selectableLabelValue.setFont( SierraGUIUtils.getBriefPanelLabelFont());
		            // Skin 1 switches the value text to white, matching the other two branches.
		            if (SierraGUIUtils.getSkin() == 1) {
		            	this.selectableLabelValue.setForeground(Color.white);      	
	                }
		            groupComponent.add ( this.selectableLabelValue, BorderLayout.CENTER );		            
	            }else{
	            	this.selectableTextValue = new SWSelectableText(content,contentElement, parentFrame);
	        		this.selectableTextValue.addMouseListener(new SWBriefDisplayListener());
	        		this.selectableTextValue.setFont( SierraGUIUtils.getBriefPanelLabelFont());
	        		this.selectableTextValue.setLineWrap(true);
	        		this.selectableTextValue.setWrapStyleWord(true);
	        		if (SierraGUIUtils.getSkin() == 1) {
	        			this.selectableTextValue.setForeground(Color.white); 
	        		}	     
	        		if(indexedElement){
	        			// The cssClass client property marks the text area when an indexed element
	        			// was found, so it can be styled differently from plain values.
	        			this.selectableTextValue.putClientProperty("cssClass", "indexedElement");
	        		}
	        		groupComponent.add ( this.selectableTextValue, BorderLayout.CENTER );
	            }
	        }else
	        {
	        	int lineCnt = ((AddressField)element).getLineCount();
	        	for( int j=0; j< lineCnt; j++ )
	            {            	       
	        		content = ((AddressField)element).getLine(j).getText();
	        		if(!content.isEmpty()){
	        			// These three replacements drop leading dollar signs, then trailing ones,
	        			// then any run left inside. For example "$$12 Main$St$" becomes "12
	        			// Main$St$", then "12 Main$St", then "12 MainSt".
	        			content = content.replaceAll("^[$]*", "");
	        			content = content.replaceAll("[$]*$", "");
	        			content = content.replaceAll("[$]+", "");
	        			// selectableLabelValue is overwritten on each line. After the loop it
	        			// refers to the last non-empty line's label, or stays null if every line
	        			// was empty.
	        			this.selectableLabelValue = new SelectableLabel( content );
	            		this.selectableLabelValue.addMouseListener(new SWBriefDisplayListener());
	            		this.selectableLabelValue.setFont( SierraGUIUtils.getBriefPanelLabelFont());
	            		if (SierraGUIUtils.getSkin() == 1) {
	                    	this.selectableLabelValue.setForeground(Color.white);  //Dark Theme Changes          	
	                    }
	            		briefViewAddrValuePanel.add ( this.selectableLabelValue, BorderLayout.CENTER );
	        		}
	            }
	        	groupPanel.add ( briefViewAddrValuePanel, BorderLayout.CENTER );            
	        }
        }else{        	
        	// Editing mode: the editor panel fills the center and shows its own label when
        	// labelWidth is positive.
        	this.fldpanel = new SWVarFieldEditorPanel(element, editable, tagDropdownPopMAodel, labelWidth>0, showSplitLine ? true : false );
	        gc = this.fldpanel;
	        groupPanel.add( gc, BorderLayout.CENTER );
        }

    }

    public void setRowNum(int n) {
        this.rowNum = n;
    }

    public int getRowNum() {
        return this.rowNum;
    }
    
	/**
	 * Returns the AjaxSwing component name of the editor panel.
	 */
	public String getPanelId() {
	   return NameUtils.getComponentName(fldpanel);
	}

	/**
	 * True for any field that is not a VendorCodeField, and for a vendor code field whose subfield
	 * text is non-empty.
	 */
	private boolean isNotEmptyVendorCodeField(VarField element) {
        return !(element instanceof VendorCodeField) || !element.getSubfields().getText().isEmpty();
    }
    
    /**
     * Delegates to requestFocusInWindow, so it has no effect in brief view.
     */
    public void requestFocus()
    {
        this.requestFocusInWindow();
    }
        
    public boolean requestFocusInWindow()
    {
        if ( this.fldpanel == null ) {
            return false;
        }
        return this.fldpanel.requestFocusInWindow();
    }

    private String getLabelForVarField() {
        char tag = this.element.getTag();
        String label = this.element.getLabel();
        return chooseTagOrLabel(tag, label);
    }
    
    /**
     * Returns the label only when it is non-null and either the tag element's display type is
     * ShowFieldGroupLabel or the row is in brief view. Otherwise the tag character is returned as
     * a string. For example, tag 'a' with label "Author" in editing mode under another display
     * type gives "a".
     */
    private String chooseTagOrLabel(char tag, String label) {
        FieldGroupTag  tagElement = this.element.getTagElement();
        if( label != null) {
            RecordConstants.FieldGroupDisplayType fgt = RecordConstants.getFieldGroupDisplay(tagElement);
            if( fgt == RecordConstants.ShowFieldGroupLabel || briefView == true)
                return label;
        }
        return String.valueOf(tag); 
    }

    /**
     * Asks RecordConstants whether the MARC field group for this field's tag element is to be
     * shown.
     */
    private boolean getMARCFieldGroupVisibility() {
        FieldGroupTag  tagElement = this.element.getTagElement();
        return RecordConstants.isShowMARCFieldGroup(tagElement);
    }

    /**
     * adjustGap can only lower topGap to 0, never restore it to 10. The new gap reaches the border
     * only when updatePrompt is next called.
     */
    public void setElement( VarField element )
    {
        this.element = element;
        this.adjustGap(element);        
        this.reloadElement();
        
    }
    /**
     * Pushes the current element into the editor panel with the editable flag fixed at
     * construction. It does nothing in brief view.
     */
    public void reloadElement()
    {
        if ( this.fldpanel != null )
        {
            this.fldpanel.setElement( this.element, this.editable );
            this.fldpanel.revalidate();
        }
          
    }
    /**
     * A PaidField that is not the first element of its group gets no top gap. The cast requires a
     * PaidField's parent to be a FieldGroup.
     */
    private void adjustGap( VarField varField)
    {
        if (varField instanceof PaidField) {
            FieldGroup fg = (FieldGroup)varField.getParent();
            if (fg.whichElement(varField) != 0) {
                this.topGap = 0;
            }
        }
    }
	/**
	 * Wraps a batch of changes in an AjaxSwing operation, but only when AjaxSwing is running. The
	 * updating flag records that a begin happened.
	 */
	private void beginUpdating() {
	
	  this.updating = true;
      if (AjaxSwingManager.isAjaxSwingRunning()) {
          AjaxSwingManager.beginOperation();
      }
	}

	private void endUpdating() {
	 // endOperation is called only after a matching beginUpdating, so repeated or unmatched calls
	 // to endUpdating do not end an operation twice.
	 if (this.updating) {
	     if (AjaxSwingManager.isAjaxSwingRunning()) {
             AjaxSwingManager.endOperation();
         }
	 }
	 this.updating = false;
	}    

    public VarField getElement() { return this.element; }
    public void updatePrompt()
    {
        
        // Outer empty border with topGap on top and 5 on each side. Inside it, a leading graphic
        // shows the template prompt icon when the element is a template prompt, and no icon
        // otherwise.
        groupComponent.setBorder ( new CompoundBorder (
                                       BorderFactory.createEmptyBorder (topGap,5,0,5), 
                                       new LeadingGraphicBorder(element.isPromptInTemplate() ? IconProxy.getProxy("templateprompt.gif"): null )
                                   ));        
    }
    
    public void setGroupComponent(JPanel c) { this.groupComponent = c; }
    public JPanel getGroupComponent() { return this.groupComponent; }
   
    
    /**
     * This and the following component getters return null in brief view because fldpanel is never
     * created there.
     */
    public SWVarFieldContent getContentComponent() { 
        if (this.fldpanel != null) {
            return this.fldpanel.getContentComponent();
        } else {
            return null;
        }
    }
    
    public JComponent getTagComponent() { 
        if (this.fldpanel != null) { 
            return this.fldpanel.getTagComponent();            
        } else {
            return null;
        }
        
    }
    
    public JTextField getMarcTagComponent() { 

        // The MARC getters also return null when the editor panel has no MARC sub-panel.
        if (this.fldpanel != null && this.fldpanel.getMarcFldPanel() != null) { 
            return this.fldpanel.getMarcFldPanel().getMarcTagComponent(); 
        } else {
            return null;
        }
        
    }

    public JTextField getMarcInd1Component() { 
        
        if (this.fldpanel != null && this.fldpanel.getMarcFldPanel() != null) { 
            return this.fldpanel.getMarcFldPanel().getMarcInd1Component();
        } else {
            return null;
        }        
    }
    
    public JTextField getMarcInd2Component() { 
        
        if (this.fldpanel != null && this.fldpanel.getMarcFldPanel() != null) { 
            return this.fldpanel.getMarcFldPanel().getMarcInd2Component(); 
        } else {
            return null;
        }        
    }
    
    public Component getCurrentComponentOnFocus() { 
        if (this.fldpanel != null) {
            return this.fldpanel.getCurrentComponentOnFocus();
        } else {
            return null;
        }
        
    }
    
    public void removeUIListeners()
    {
        if (this.fldpanel != null) {
            this.fldpanel.removeUIListeners();
        }
    }
    
    /**
     * Stores only the latest listener and mouse listener. removeFieldListener can therefore detach
     * only the most recent pair, so a second add without a remove leaves the earlier mouse
     * listener attached.
     */
    public void addFieldListener( SWRecordFieldListener listener )
    {
        this.fieldListener = listener;
        this.mouseListener = new MouseListener() {
                
                public void mouseClicked(MouseEvent e)
                {
                    // Clicks already handled by another listener are ignored.
                    if ( e.isConsumed() ) {
                    	return;
                    }
                    final int nclicks = e.getClickCount();
                    if ( SwingUtilities.isLeftMouseButton(e) ) {
                        if (nclicks == 1) {
                        	
                            // A single left click on an order ISBN field in editing mode starts
                            // editing its content.
                            if( element instanceof OrderISBNField && fldpanel != null ) {
                            	processEditRequest();
                            }
                        	
                        } else if (nclicks == 2) {
                        	
                        	// A double click selects the word at the caret, except in the leader
                        	// field. The action is created fresh on each click, with this listener
                        	// as the event source.
                        	if( !(element instanceof LeaderField) ) {
                        		Action a = new RecordEditorKit.SelectWordAction();
                        		a.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_FIRST, null) );
                        	}
                        	
                        }                        
                        
                    } else if (SwingUtilities.isRightMouseButton(e)) { 
						// The context menu is offered only in editing mode and only while a field
						// listener is set.
						if(!briefView && fieldListener != null)
						{
	                        Component srcComp = e.getComponent();	                     
	                        // Focus moves to the content when there is no source component. It
	                        // also moves when the field is not an address field and the click did
	                        // not land on a text field, so a click inside a text field keeps its
	                        // own focus.
	                        if (srcComp == null || (!(element instanceof AddressField) &&  !(srcComp instanceof JTextField)) )
	                            focusOnPosition( SWFocusPosition.CONTENT );
	                       
	                        // Show the menu later so that focus is handled first
	                        final Point p = e.getLocationOnScreen();                     
	                        
	                        // The screen point is captured now into a final local because the
	                        // Runnable runs after the event has been handled.
	                        SwingUtilities.invokeLater( 
	                            new Runnable() {
	                                    public void run() 
	                                    {
	                                        fieldListener.menuRequestedAtScreenLoc( p , getElement());
	                                     
	                                       
	                                    }
	                                } ); 
						}
                    }
                }
                public void mouseEntered(java.awt.event.MouseEvent e) {} 
                public void mouseExited(java.awt.event.MouseEvent e) {}
                public void mousePressed(MouseEvent e) {}
                public void mouseReleased(MouseEvent e) {} 
            };
            
        // editlabel exists only in brief view and fldpanel only in editing mode, so in practice
        // one of them receives the mouse listener. Only the editor panel also gets the field
        // listener.
        if ( editlabel != null ) {
            editlabel.addMouseListener(this.mouseListener);
        }
        if ( this.fldpanel != null ) {                    
            this.fldpanel.addMouseListener(this.mouseListener);            
            this.fldpanel.addFieldListener( this.fieldListener );           
        }                        
    }
    
    /**
     * Reverses addFieldListener on the same components and clears the stored listener.
     */
    public void removeFieldListener()
    {
      
        if ( editlabel != null ) {
            editlabel.removeMouseListener(this.mouseListener);
        }
        if ( this.fldpanel != null ) { 
            this.fldpanel.removeMouseListener( this.mouseListener );
            this.fldpanel.removeFieldListener();
        
        }
        this.fieldListener = null;
    }
        
    /**
     * Requires editing mode and a set field listener. Focus moves to the content first, and
     * editRequested runs later on the event thread, after that focus change.
     */
    public void processEditRequest() {
        this.focusOnPosition(SWFocusPosition.CONTENT);
        SwingUtilities.invokeLater( 
            new Runnable() { public void run() {fieldListener.editRequested(); } } );
    }
    
    /**
     * Dereferences fldpanel without a check, so calling it in brief view throws a
     * NullPointerException.
     */
    public void focusOnPosition(SWFocusPosition focusPosition)
    {
        fldpanel.focusOnPosition ( focusPosition );
    }

    /**
     * Returns 0 in brief view, where there is no tags panel.
     */
    public int getTagsWidth() {
        if (this.fldpanel == null) {
            return 0;
        } else {
            return this.fldpanel.getTagsPanelWidth();
        }
    }

    public void setTagsWidth(int tagsPanelWidth) {
        if (this.fldpanel != null) {            
            this.fldpanel.setTagsPanelWidth(tagsPanelWidth);
        }
    }

    // methods for setting varfield label/tag
    public int getLabelWidth() {
        // The label's preferred width, truncated to an int; 0 when there is no label.
        if (editlabel == null) {
            return 0;
        } else {
        	return new Double(editlabel.getPreferredSize().getWidth()).intValue();
        }
    }

    /**
     * Pins the minimum, maximum and preferred width to labelWidth while keeping the preferred
     * height, then invalidates so layout runs again. For example, 120 with a preferred height of
     * 16 gives 120x16 for all three sizes.
     */
    public void setLabelWidth(int labelWidth) {
        if (editlabel != null) {
        	Dimension pref = editlabel.getPreferredSize();
            editlabel.setMinimumSize( new Dimension(labelWidth, pref.height) );
            editlabel.setMaximumSize( new Dimension(labelWidth, pref.height) );
            editlabel.setPreferredSize( new Dimension(labelWidth, pref.height) );
            editlabel.invalidate();
        }
    }
    
	public boolean isBriefView() {
		return briefView;
	}

	public boolean isIndexedElement() {
		return indexedElement;
	}

	public SelectableLabel getSelectableLabelValue() {
		return selectableLabelValue;
	}

	public SWSelectableText getSelectableTextValue() {
		return selectableTextValue;
	}

	/**
	 * Like focusOnPosition, this requires the editor panel to exist.
	 */
	public void selectAll() {
		this.fldpanel.selectAll();		
	}
    
}
