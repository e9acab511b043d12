package com.taltalix.text;

import com.taltalix.AppContext;
import com.taltalix.sierraweb.ui.SelectedOnPaint;

import java.awt.Graphics;

import javax.swing.text.PlainDocument;

/**
 * This is a FilteredTextField which can be selected when its first painted.
 */
public class FilteredTextFieldSelectedOnPaint extends FilteredTextField implements SelectedOnPaint  {

    /**
     * Count of upcoming paints that will still select the text. Zero or less means painting never
     * selects.
     */
    private int selectOnPaint = 0;

    /**
     Construct a FilteredTextFieldSelectedOnPaint with the specified PlainDocument.
     @param doc
    */
    public FilteredTextFieldSelectedOnPaint(PlainDocument doc) {
        super(doc);
    }

    /**
     * Select this text field when its painted
     * @param countForPaint
     */
    public void selectOnPaint(int countForPaint){
      selectOnPaint = countForPaint;
    }

    /* (non-Javadoc)
     * @see java.awt.Component#paint(java.awt.Graphics) */
    public void paint(Graphics g) {
      super.paint(g);
      // Selection runs after super.paint, once on each of the next countForPaint paints. The
      // counter then stops at zero.
      if (selectOnPaint > 0 ) {
        AppContext.selectTextContent(this);
        selectOnPaint--;
      }
    }
}
