/*
 * Edits a money amount in a single field and adds web-side behaviour on top of amountfield. The
 * constructor rebinds Enter so an amount-entered listener, when set, runs instead of the field's
 * previous Enter action. Each paint applies brief-view styling, calls the AppContext helpers that
 * hide elements and filter keystrokes, and applies editable colors when requested. It also selects
 * the text while the selectOnPaint counter is above zero. Gaining focus selects the text, skipping
 * a prepended symbol when one is set.
 */
package com.taltalix.sierraweb.ui;

import com.taltalix.AppContext;
import com.taltalix.OptionKey;
import com.taltalix.SierraGUIUtils;
import com.taltalix.amountfield;
import com.taltalix.connect.money;
import com.taltalix.iiifld;
import com.taltalix.optionscache;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

public class SWTextAmountField3 extends amountfield implements SierraAmountField,iiifld, FocusListener, SelectedOnPaint
{
	
	private boolean isBriefView = false;
	private Color briefViewBackGroundColor =  null;
	private ActionListener enterActionListener;
	private Font briefViewFont = null;
	private int alignment = SwingConstants.LEFT;
	private boolean editableField = false;

	/**
	 * Number of upcoming paints that select the text content.
	 * E.g. 
	 * <code>selectOnPaint = 2</code> selects the text on the next two paints.
	 */
	private int selectOnPaint = 0;
	
	public SWTextAmountField3()
	{
		this(new money());
	}
	
	public SWTextAmountField3(boolean editableField)
    {
	    this();
	    this.editableField = editableField;
    }
	
	public SWTextAmountField3(int alignment)
	{
		this(new money());
		// The delegated constructor already applied LEFT, so the chosen alignment is stored and
		// applied again here.
		this.alignment = alignment;
		setHorizontalAlignment(alignment);
	}
	
	public SWTextAmountField3(money m)
	{
		super(m); 
		addFocusListener(this);
		String actionName = "_Enter";
		// The action bound to Enter is captured before the binding is replaced, so the new action
		// can fall back to it when no listener is set.
		Object existingActionName = getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		final Action existingEnterAction = getActionMap().get(existingActionName);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionName);
		getActionMap().put(actionName, new AbstractAction(actionName)
		{
			public void actionPerformed(ActionEvent e)
			{
				if (enterActionListener != null)
					enterActionListener.actionPerformed(e);
				else
					existingEnterAction.actionPerformed(e);
			}
		
		});
		setHorizontalAlignment(alignment);
	}

	public void addAmountEnteredActionListener(ActionListener l)
	{
		enterActionListener = l;
	}

	/**
	* Sets how many upcoming paints select the text content.
	* @param countForPaint
	*/
	public void selectOnPaint(int countForPaint){
		selectOnPaint = countForPaint;
	}
	
	public String getCleanedText() {
		// Strips the symbol and every thousands separator. For example, "$1,234.50" becomes
		// "1234.50" with symbol "$" and separator ','.
		String noSymbol = getText().replace(getMoneyFmt().getSymbol(), "");
		return noSymbol.replace(String.valueOf(getMoneyFmt().getSeparator()), "");
	}
	
	public void paint(Graphics g) {
		// Brief-view font and colors are reapplied before every paint, and a skin value of 1 also
		// forces white text.
		if(isBriefView){
			setFont(briefViewFont);
			this.setBackground(briefViewBackGroundColor);
			if(SierraGUIUtils.getSkin() == 1)
			{
				setForeground(Color.white);
			}
		}
		super.paint(g);
		AppContext.hideBlackElement(".SWTextAmountField3 div");
	    AppContext.filterKeyStrokesForAmountField(this, getValidChars(), getMoneyFmt());
	    
	    if (editableField)
	    {
	    	setForeground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_COLOR));
	    	setBackground(optionscache.getInstance().getColor(OptionKey.EDITOR_EDITABLE_BGCOLOR));
	    	AppContext.colorizeBackground(this);
	    }
	    
		// Counts down by one per paint, so a value of 2 selects the text on the next two paints.
		if(selectOnPaint > 0)
		{
			AppContext.selectTextContent(this);
			selectOnPaint--;
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		
	}

	@Override
	public void focusGained(FocusEvent e) {
		// With a non-blank prepended symbol, only the part without symbols is selected. Otherwise
		// all text is selected.
		if(getMoneyFmt().prependSymbol()){
			String symbol = getMoneyFmt().getSymbol();
			if( StringUtils.isNotBlank(symbol)){
				AppContext.selectLargerPartWithoutSymbolsOnFocus(this, symbol);
			} else
				AppContext.selectAllOnFocus(this);
		} else {
			AppContext.selectAllOnFocus(this);
		}
	}	
	
	public void setBriefView(boolean b , Color bg, Font f) {
		// Takes effect on the next paint, which is where the brief-view settings are read.
		isBriefView=b;
		briefViewBackGroundColor = bg;
		briefViewFont = f;
	}
	
}
