package com.taltalix.sierraweb.ui;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.currency;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;

/**
 * Displays amounts with currency symbol. Text is right-justified.
 *
 *
 */
public class AmountDisplayPanel extends javax.swing.JPanel implements FocusListener
{
	private MonetaryAmountField m_moneyFld;
	private javax.swing.text.NumberFormatter m_amtDisplayFormatter;
	private javax.swing.text.NumberFormatter m_amtEditFormatter;

	private static final String DEFAULT_PATTERN = "##,##0.00";
	private JLabel m_currencySymbol;
	/**
	 * This field is static, and every constructor replaces it with the local format, so all
	 * instances share the latest one.
	 */
	private static moneyfmt m_MoneyFmt;
	private money m_minAmt;
	private money m_maxAmt;
	private moneyfmt m_OverrideMoneyFmt;
	private currency m_OverrideCurrency;
	private java.util.List<FocusListener> m_focusListeners = new java.util.ArrayList<FocusListener>();

	/** Creates a new instance of AmountDisplayPanel */
	public AmountDisplayPanel(int columns)
	{
		super();

		// Java's locale currency is only compared with the local money format. A mismatch is
		// logged, not corrected.
		java.text.NumberFormat numberFmt = java.text.NumberFormat.getCurrencyInstance();
		java.util.Currency currency = numberFmt.getCurrency();
		//get money format that matches locale of user currency
		m_MoneyFmt = moneyfmt.getLocalFormat();

		//differences in locale can cause mismatches
		//really need a way to map between Java Currency and III Currency
		if (!currency.getSymbol().equals( m_MoneyFmt.getSymbol() )) {
			System.out.println("\n currency symbol differs from money format, m_currency.getSymbol(): "
					+ currency.getSymbol()
					+ ", system money format: "
					+ m_MoneyFmt.getSymbol());
		}

		setFormaters();

		m_currencySymbol = new JLabel(getMoneyFmt().getSymbol());

		// The default and display slots both use the display formatter; the edit formatter applies
		// while the field has focus.
		m_moneyFld = new MonetaryAmountField(new javax.swing.text.DefaultFormatterFactory(
			m_amtDisplayFormatter, m_amtDisplayFormatter, m_amtEditFormatter));

		m_moneyFld.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

		if (columns > 0)
			m_moneyFld.setColumns(columns);

		pack();
		setAmount(0.0);
	}

	/**
	 * An override from setMoneyFmt or setCurrency wins over the shared local format.
	 */
	public moneyfmt getMoneyFmt()
	{
		if (m_OverrideMoneyFmt != null)
			return m_OverrideMoneyFmt;

		return m_MoneyFmt;
	}
	
	public void setMoneyFmt(moneyfmt mf)
	{
		m_OverrideMoneyFmt = mf;
		redoField();

	}

	/**
	 * Rebuilds the field so its formatters follow the current money format. The amount must be
	 * read before the formatters change, then written into the new field.
	 */
	private void redoField()
	{
		money amount = getAmount();
		setFormaters();
		m_currencySymbol.setText(getMoneyFmt().getSymbol());

		int columns = m_moneyFld.getColumns();

		m_moneyFld = new MonetaryAmountField(new javax.swing.text.DefaultFormatterFactory(
			m_amtDisplayFormatter, m_amtDisplayFormatter, m_amtEditFormatter));

		m_moneyFld.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

		if (columns > 0)
			m_moneyFld.setColumns(columns);

		for (FocusListener fl : m_focusListeners)
			m_moneyFld.addFocusListener(fl);

		setAmount(amount);
		
		// removeAll drops the old field and symbol label before pack adds the new ones.
		removeAll();
		pack();
		
	}

	private void setFormaters()
	{
		// Separators and precision come from the money format, not from the default locale.
		java.text.DecimalFormatSymbols amtDisplaySymbols = new java.text.DecimalFormatSymbols();
		amtDisplaySymbols.setCurrencySymbol(null);
		amtDisplaySymbols.setDecimalSeparator(getMoneyFmt().getDecimal());
		amtDisplaySymbols.setGroupingSeparator(getMoneyFmt().getSeparator());

		java.text.NumberFormat dfmt_display = new java.text.DecimalFormat(DEFAULT_PATTERN, amtDisplaySymbols);
		java.text.NumberFormat dfmt_edit = new java.text.DecimalFormat(DEFAULT_PATTERN, amtDisplaySymbols);

		dfmt_display.setMaximumFractionDigits(getMoneyFmt().getPrecision());
		dfmt_edit.setMaximumFractionDigits(getMoneyFmt().getPrecision());

		m_amtDisplayFormatter = new javax.swing.text.NumberFormatter(dfmt_display);

		m_amtEditFormatter = new javax.swing.text.NumberFormatter(dfmt_edit);



	}
	
	/**
	 * The symbol goes before or after the amount, as the money format's prependSymbol says.
	 */
	private void pack()
	{
		setLayout(new BorderLayout(3, 0));
		
		if (getMoneyFmt().prependSymbol()) 
		{
			add(m_currencySymbol, BorderLayout.LINE_START);
			add(m_moneyFld, BorderLayout.CENTER);
		} 
		else 
		{
			add(m_moneyFld, BorderLayout.CENTER);
			add(m_currencySymbol, BorderLayout.LINE_END);
		}
	}

	/**
	 * Listeners go to the inner field, which is the part that takes focus.
	 */
	@Override
	public void addFocusListener(FocusListener fl)
	{
		m_focusListeners.add(fl);
		m_moneyFld.addFocusListener(fl);
	}
	
    //FocusListener 
    @Override
	public void focusGained(FocusEvent fe) {}
    @Override
	public void focusLost(FocusEvent fe) {}
	
	public String getText()
	{
		return m_moneyFld.getText();
	}

	/**
	 * Parses the text as displayed, so the result follows the field's formatting.
	 */
	public money getAmount()
	{
		return new money(m_moneyFld.getText());
	}

	public MonetaryAmountField getMoneyField()
	{

		return m_moneyFld;
	}

	public void setAmount(double amt)
	{
		m_moneyFld.setValue( amt);
	}

	/**
	 * The text becomes a long through money.toLong and is then divided by the multiplier. For
	 * example, 1234 with a multiplier of 100 sets 12.34.
	 */
	public void setAmount(String amt)
	{

		//convert using money.toLong(amt_str, moneyfmt) and the format's multiplier
		//do not round!
		long amt_long = money.toLong(amt, getMoneyFmt());
		double amount = (double) amt_long / getMoneyFmt().getMultiplier();
		m_moneyFld.setValue( amount);
	}

	public void setAmount(money amt)
	{
		setAmount(amt.toString());
	}

	public void setEditable(boolean bEditable)
	{
		m_moneyFld.setEditable(bEditable);
	}

	public void setMaximumAmount(money m)
	{
		//use getAmount().valueOf() for comparisons since 
		//there can be differences between the calculated value
		//and the input value when it comes to comparing values
		m_maxAmt = m;
	}

	
	public void setMinimumAmount(money m)
	{
		//use getAmount().valueOf() for comparisons since 
		//there can be differences between the calculated value
		//and the input value when it comes to comparing values
		m_minAmt = m;
	}
	
	//if value entered exceeds min or max set the value to the max/min
	//returns true if amount is within min/max, false otherwise
	public boolean isWithinRange()
	{
		boolean bTooHigh = false;
		boolean bTooLow = false;

		// A null limit means no bound on that side.
		if (m_maxAmt != null) {
			//compare money.valueOf -- calculated value may differ from input
			bTooHigh = getAmount().valueOf() > m_maxAmt.valueOf();
		}
		if (m_minAmt != null) {
			//compare money.valueOf -- calculated value may differ from input
			bTooLow = getAmount().valueOf() < m_minAmt.valueOf();
		}

		// Exceeding the maximum is checked first. The field is set to the limit, at the format's
		// precision, and false is returned.
		if ( bTooHigh || bTooLow) {
			if (bTooHigh) {
				setAmount( Double.valueOf( money.parseAndSetPrecision( m_maxAmt.toString(), getMoneyFmt()) ).doubleValue() );
			} else {
				setAmount( Double.valueOf( money.parseAndSetPrecision( m_minAmt.toString(), getMoneyFmt()) ).doubleValue() );
			}
			return false;
		}
		
		return true;
	}

	@Override
	public String toString()
	{
		return getAmount().toString();
	}

	@Override
	public void requestFocus()
	{
		requestFocusInWindow();
	}

	@Override
	public boolean requestFocusInWindow()
	{
		return m_moneyFld.requestFocusInWindow();
	}

    /**
     * Stores the override and, like setMoneyFmt, rebuilds the field.
     */
    public void setCurrency(currency c)
    {
    	m_OverrideCurrency = c;
    	m_OverrideMoneyFmt = c.getMoneyFmt();
    	redoField();
    }
    
    public currency getCurrency()
    {
    	return m_OverrideCurrency;
    }


}
