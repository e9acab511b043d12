/*
 * Lays out two voucher panels, print and output, as cards in one CardPanel, both built around the
 * same ChargeactConf options object. initialize, run by the constructor, creates the panels and a
 * Print action, and pack then assembles them into the card layout. showPrintVoucher and
 * showOutputVoucher switch cards by the names pack registered. Printing, focus, reload, clearing
 * and authorization are passed on to the panels, with printing and focus going only to whichever
 * card is visible.
 */
package com.taltalix.acq;

import com.taltalix.CardPanel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

/**
 * HistfileSummary
 * Panel that holds the print voucher and output voucher cards
 * for the historical summary.
 *
 */

public class HistfileSummary extends iiipanel
{
	/**
	 * Card names, which must match between pack and the show methods.
	 */
	public static final String	OUTPUT_VOUCHERS		= "OutputVouchers";
	public static final String	PRINT_VOUCHERS		= "PrintVouchers";

	CardPanel					m_TabPane;
	OutputVoucherPanel			m_OutPutVoucher;
	PrintVoucherPanel			m_PrintVoucher;
	ChargeactConf				m_Options;
	iiiaction					m_PrintActn;

	public HistfileSummary()
	{
		initialize();
	}

	public void initialize()
	{
		m_Options		= new ChargeactConf();
		m_OutPutVoucher	= new OutputVoucherPanel(m_Options);
		m_PrintVoucher	= new PrintVoucherPanel(m_Options);
		m_TabPane		= new CardPanel();

		m_PrintActn = new iiiaction("PrintTable", "&Print (Standard Printer)", "Print",
							"Print (Standard Printer)", "print.png") {
			@Override
			public void actionPerformed(
	                    ActionEvent e)
	            {
				HistfileSummary.this.print();
	        }
	    };
	    // Enabled from the start; setupActions registers and removeActions removes this same
	    // instance.
	    m_PrintActn.setEnabled(true);
	}

	@Override
	public void pack()
	{
		// Children are cleared first so a repeated pack does not add the card panel to this panel
		// twice.
		removeAll();

		m_PrintVoucher.pack();
		m_OutPutVoucher.pack();

		m_TabPane.add(PRINT_VOUCHERS, m_PrintVoucher);
		m_TabPane.add(OUTPUT_VOUCHERS, m_OutPutVoucher);

		setLayout(new BorderLayout());
		add(m_TabPane, BorderLayout.CENTER);
	}

	public void reload()
	{
		// The options object is shared by both panels, so it is refreshed before either panel
		// reloads.
		m_Options.reload();

		m_PrintVoucher.reload();
		m_OutPutVoucher.reload();
	}

	public void	showPrintVoucher()
	{
		m_TabPane.showCard(PRINT_VOUCHERS);
		requestFocus();
	}

	public void	showOutputVoucher()
	{
		m_TabPane.showCard(OUTPUT_VOUCHERS);
		requestFocus();
	}

	@Override
	public void	setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);
	}

	@Override
	public void	removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(m_PrintActn);
	}

	@Override
	public boolean print()
	{
		// Returns the visible card's own print result.
		iiipanel currentP = (iiipanel) m_TabPane.getVisibleCard();
		return (currentP.print());
	}

	public void clearPrintVoucher()
	{
		m_PrintVoucher.clearPrintVoucherPanel();
	}

	public void clearOutputVoucher()
	{
		m_OutPutVoucher.clearOutputVoucherPanel();
	}

	/**
	 *	True if the user is authorized for either voucher panel
	 */
	public static boolean hasAuthorization()
	{
		return	PrintVoucherPanel.hasAuthorization() ||
				OutputVoucherPanel.hasAuthorization();
	}

	@Override
	public void setAuthorization()
	{
		m_PrintVoucher.setAuthorization();
		m_OutPutVoucher.setAuthorization();
	}

    @Override
    public void requestFocus()
    {
    	// Focus goes to this panel first, then on to the visible card.
    	super.requestFocus();
		iiipanel currentP = (iiipanel) m_TabPane.getVisibleCard();
		currentP.requestFocus();
    }
}
