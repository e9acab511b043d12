/*
 * A text area locked against editing and restyling. setEditable, setBorder and replaceSelection
 * are ignored, and background changes apply only when the constructor was given true.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.computil;
import com.taltalix.text.IndexedFieldElement;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * Read-only, selectable text area, optionally tied to an indexed
 * field element and its parent frame.
 */
public class SWSelectableText extends JTextArea{
	

	/**
	 * Only the two-argument constructor can set this. Otherwise every setBackground call,
	 * including those made during component setup, is dropped.
	 */
	private boolean canSetBackGroundColor = false;
	private IndexedFieldElement contentElement = null;
	private JFrame parentFrame;

	public SWSelectableText(String sText ){
		super( sText );
		// super.setEditable is called because this class's own setEditable ignores its argument.
		super.setEditable(false);
		setComponentOrientation(computil.getDefaultComponentOrientation());
	}
	
	public SWSelectableText(String sText, boolean setBackground ) {
		super ( sText );
		super.setEditable(false);
		this.canSetBackGroundColor = setBackground;
		setComponentOrientation(computil.getDefaultComponentOrientation());
	}
	
	/**
	 * The content element and frame are only stored here for getters. Either one may be null, as
	 * the brief view passes when no indexed element or frame was found.
	 */
	public SWSelectableText(String sText,IndexedFieldElement contentElement,JFrame parentFrame) {
		super ( sText );
		super.setEditable(false);
		setComponentOrientation(computil.getDefaultComponentOrientation());
		this.contentElement = contentElement; 
		this.parentFrame = parentFrame;
	}

	public SWSelectableText() { this(""); }

	public String getUIClassID(){ return super.getUIClassID(); }
	public void setBackground(Color color){
		if(this.canSetBackGroundColor) super.setBackground(color);
	}
	public void setBorder(Border border) {} 
	
	public boolean isEditable(){ return false; } 
	public void setEditable( boolean bEditable ){	}
	public void replaceSelection(String content) { }
	
	public IndexedFieldElement getContentElement() {
		return contentElement;
	}

	public JFrame getParentFrame() {
		return parentFrame;
	}
	
	
}
