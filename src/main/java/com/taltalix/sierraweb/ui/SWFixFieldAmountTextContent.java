package com.taltalix.sierraweb.ui;

import com.taltalix.MoneyFormatter;
import com.taltalix.text.AmountValidator;
import com.taltalix.text.RecordElement;

/**
 * SWFixFieldAmountTextContent represents content component that has a currency
 * symbol -- it is responsible for applying and removing the currency symbol
 * from its content.
 */
public abstract class SWFixFieldAmountTextContent extends SWFixFieldTextContent {
	public SWFixFieldAmountTextContent(SWRecordEditorFixField fixfld, boolean briefView, boolean editable) {
		super(fixfld, briefView, editable);
	}

	/**
	 * The symbol goes before or after the text according to isPrependSymbol. The element's
	 * validator must be an AmountValidator whose formatter is a MoneyFormatter, or the cast fails.
	 */
	public void setText(String text) {
		// debug: trace callers that pass text containing a dollar sign
		if (text.indexOf('$') >= 0)
			( new Exception() ).printStackTrace();;
		//
		// append the currency symbol to the text before setting
		RecordElement element = getElement();
		MoneyFormatter mnyFmt = (MoneyFormatter) ((AmountValidator) element.getValidator())
				.getFormatter(element);
		String currencySymbol = mnyFmt.getCurrencySymbol();
		if (mnyFmt.isPrependSymbol()) {
			text = currencySymbol + text;
		} else {
			text = text + currencySymbol;
		}
		super.setText(text);
	}

	/**
	 * Get the text for this component, but strip the currency symbol.
	 */
	public String getText() {
		// remove the currency symbol from the content
		RecordElement element = getElement();
		MoneyFormatter mnyFmt = (MoneyFormatter) ((AmountValidator) element.getValidator())
				.getFormatter(element);
		String currencySymbol = mnyFmt.getCurrencySymbol();
		String text = super.getText();
		// Every occurrence of the symbol is removed wherever it sits, so "$12.50" becomes "12.50".
		text = text.replace(currencySymbol, "");
		return text;
	}
}
