/*
 * Shows a self-check card that lists the patron's selected charges, a service charge and their
 * total, and takes payment for that total by card. EOs.usingPCIEcom() picks one of two paths. In
 * the first, an ActiveX component is configured in the constructor to talk to a networked payment
 * terminal, and each enter() runs a swipe on the Swing event thread. In the second, enter()
 * attaches a keystroke swipe listener to the card and exit() detaches it. Both paths take their
 * amounts from the session's charges to pay plus ECOM_SERVICE_CHARGE, store a PaymentInfo in the
 * session on success, and then switch to another card.
 */
package com.taltalix.myselfcheck.cards.ecom.cardswipe;

import com.taltalix.circ.ecom.PatronCharge;
import com.taltalix.circ.ecom.PaymentInfo;
import com.taltalix.circ.ecom.cardswipe.CreditCardSwipeCompletionEvent;
import com.taltalix.circ.ecom.cardswipe.CreditCardSwipeCompletionListener;
import com.taltalix.circ.ecom.cardswipe.CreditCardSwipeListener;
import com.taltalix.connect.money;
import com.taltalix.milproto;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.cards.ecom.SuccessfulPaymentCard;
import com.taltalix.myselfcheck.components.ClockBorder;
import com.taltalix.myselfcheck.components.CustomButton;
import com.taltalix.myselfcheck.components.CustomLabel;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.util.iiitok;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Must be created before it is entered, since the constructor builds every label and, in PCI mode,
 * the terminal component that enter() and exit() rely on.
 */
public class PayFinesWithSwipeCard
    extends Card
{
    private static final int MESSAGE_FONT_SIZE = Preference.getFontSize (22);
    private static final int LABEL_FONT_SIZE = Preference.getFontSize (22);
    private static final int BUTTON_FONT_SIZE = Preference.getFontSize (18);

    /**
     * Shared session singleton. It supplies the patron, library, user and charges, and it receives
     * the resulting PaymentInfo.
     */
    private Session session;

    private PromptLabel promptPanel;
    private TouchableButton doneButton;
    private CustomButton image;
    private CustomLabel totalFinesCaptionLabel;
    private CustomLabel totalFinesPromptLabel;
    private CustomLabel serviceChargePromptLabel;
    private CustomLabel totalChargePromptLabel;
    private CustomLabel finesTotalLabel;
    private CustomLabel serviceChargeLabel;
    private CustomLabel totalChargeLabel;
    private TouchableLogoutButton logoutButton;
    /**
     * Terminal driver used only in PCI mode. It is created once per card, given empty properties
     * on each exit(), and may be handed on to the success card.
     */
    private ActiveXComponent m_actXComp = null;
    /**
     * Cached terminal address. It is set only when an active entry for this host is found, so a
     * null result is looked up again on the next call.
     */
    private String m_sPaymentTerminalIP = null;
    /**
     * Exists only between enter() and exit() in non-PCI mode; exit() stops it and sets it back to
     * null.
     */
    private CreditCardSwipeListener creditCardSwipeListener = null;
    public PayFinesWithSwipeCard ()
    {
        super ("", Utils.getLoginTimeoutValue ());

        setLayout (new BorderLayout ());

        session = com.taltalix.myselfcheck.Session.getInstance ();

		// The swipe listener is registered as a KeyListener, and Swing only delivers key events to
		// a component that can take focus.
		setFocusable (true);

        pack ();

		// The terminal is set up here, once, so that m_sPaymentTerminalIP is already resolved when
		// enter() checks it.
		if (com.taltalix.myselfcheck.EOs.usingPCIEcom ())
			initPCIComponent ();
    }


    /**
     * Called from the completion listener built in setupCreditCardSwipeInterface, which passes
     * itself in so its PaymentInfo can be read.
     */
    private void onCreditCardSwipe
    (
        CreditCardSwipeCompletionListener creditCardSwipeCompletionListener
    )
    {
        // On an invalid read, the listener is restarted and the method returns, so the patron
        // stays on this card and can swipe again.
        if (!creditCardSwipeListener.isValid ())
        {
            promptPanel.setText
                    (Preference.ECOM_PAY_FINES_SWIPE_NOT_VALID.getValue (), true);
            creditCardSwipeListener.start ();
            return;
        }
        session.setPaymentInfo (creditCardSwipeCompletionListener.getPaymentInfo ());
        // Payment is not taken here. The swiped details go into the session for PaymentInfoCard to
        // use.
        getCardPanel ().showCard ("PaymentInfoCard");
    }

	/**
	 * Finds this host's terminal by asking for the "pciecomsettings" list and matching this
	 * machine's address. Any lookup or response failure gives null.
	 */
	private String getPaymentTerminalIP ()
	{
		if (m_sPaymentTerminalIP != null)
			return m_sPaymentTerminalIP;

        String localAddr;
        try
        {
            localAddr =
                InetAddress.getLocalHost ().getHostAddress ();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace (System.out);
            return null;
        }

        // The list request goes out through milproto. A null reply, a status other than "ok", or a
        // missing "data" list each end the lookup with null.
        milproto mp = new milproto (1 /*id*/);
        milproto.Request req = new milproto.Request ("pciecomsettings");
        req.put ("method", "list");
        Map response = mp.sendGet (req);

        if (response == null)
            return null;

        Object status = response.get ("status");
        if (status == null || !status.equals ("ok"))
            return null;

        List list = (List) response.get ("data");
        if (list == null)
            return null;

        Iterator i = list.iterator ();
        while (i.hasNext ())
        {
			String line = i.next ().toString ();
            iiitok tokens = new iiitok (line, "|");
            String thisAddr = tokens.nextToken ();
			if (thisAddr == null)
				continue;

            // Entries for other hosts leave the field null, so the check below moves straight on
            // to the next entry.
            if (thisAddr.equals (localAddr))
				m_sPaymentTerminalIP = tokens.nextToken ();

			if (m_sPaymentTerminalIP == null)
				continue;

			boolean active;
			if (!tokens.hasMoreTokens ())
				active = true;
			else
			{
				String token = tokens.nextToken ();
                active = token.equals ("true");
			}
			if (active)
				return m_sPaymentTerminalIP;

			// The matched terminal is inactive, so the cache is cleared. A later matching line can
			// still supply an active terminal.
			m_sPaymentTerminalIP = null; // is not active

        } // while

        return null;
	} // getPaymentTerminalIP

	/**
	 * Sets the connection, credential, serial and network properties before the pin pad is
	 * checked. Credentials and the URL come from Preference values, and the swipe timeout matches
	 * this card's login timeout.
	 */
	private void initPCIComponent ()
	{
		m_actXComp = new ActiveXComponent ("SIM.Charge");
		m_actXComp.setProperty
            ("Action", 1);
		m_actXComp.setProperty
            ("PaymentEngine", 2);
		m_actXComp.setProperty
            ("CommMethod", 1);
		m_actXComp.setProperty
            ("MerchantKey", Preference.MERCHANT_KEY.getValue ());
		m_actXComp.setProperty
            ("ClientID", Preference.CLIENT_ID.getValue ());
		m_actXComp.setProperty
            ("UserID", Preference.USER_ID.getValue ());
		m_actXComp.setProperty
            ("UserPW", Preference.USER_PW.getValue ());
		m_actXComp.setProperty
            ("URL", Preference.URL.getValue ());
		m_actXComp.setProperty
            ("Device", 4);
		m_actXComp.setProperty
            ("Baud", "115200");
		m_actXComp.setProperty
            ("Parity", "N");
		m_actXComp.setProperty
            ("Databits", "8");
		m_actXComp.setProperty
            ("MxCommSetting", 1);
		// The terminal address comes from the cached lookup and may be null when no active
		// terminal is configured for this host.
		m_actXComp.setProperty
            ("MxIPAddress", getPaymentTerminalIP ());
        if (getPaymentTerminalIP () == null)
            System.out.println ("Payment terminal IP is not active");
		m_actXComp.setProperty
            ("MxPort", "9001");
		m_actXComp.setProperty
            ("DisplayString", "Welcome.");
		m_actXComp.setProperty
            ("SwipeTimeout", getTimeout ());
		m_actXComp.setProperty
            ("LoggingLevel", 3);
		// initialize the pin pad
        Variant vInitResult = m_actXComp.invoke ("IsInitialized");
        // The pin pad is initialised only when the component reports that it is not yet
        // initialised.
        if (!vInitResult.getBoolean ())
            m_actXComp.invoke ("InitalizePinPad");
	} // initPCIComponent

	/**
	 * Runs the whole terminal payment synchronously. enter() schedules it on the event thread, and
	 * it then blocks there until Process returns.
	 */
	private void doPCISwipe ()
	{
		// If the card times out during the swipe, the kiosk returns to the charges list rather
		// than logging the patron out.
		setTimeoutCardName ("PatronChargesCard");

		m_actXComp.invoke ("RequestCardSwipe");

        // set amount
        money finesTotal;
        // The fines total is rebuilt from the session's current charges each time, so the amount
        // sent matches what the labels show.
        finesTotal = new money ();
        PatronCharge[] patronCharges = session.getPatronChargesToPay ();
        for (int i = 0; i < patronCharges.length; i++)
        {
            finesTotal.add (patronCharges[i].getCharge ());
        }
        money totalCharge = new money ();
        totalCharge.add (finesTotal);
        totalCharge.add (Preference.ECOM_SERVICE_CHARGE.getMoneyValue ());
        String totalChargeWithoutDollarSign = "";
        // Drops the first character of the formatted total. If the total formatted as "$12.50",
        // the Amount sent would be "12.50".
        totalChargeWithoutDollarSign = totalCharge.toString ().substring
                (
                    1,
                    totalCharge.toString ().length ()
                );
        m_actXComp.setProperty ("Amount", totalChargeWithoutDollarSign);
        
		// The values read back from the terminal are copied into request properties before
		// Process. CustomerFirstName, Card and ExpDate are read again below to fill PaymentInfo.
		m_actXComp.setProperty
            ("Card", m_actXComp.invoke ("GetCard"));
		m_actXComp.setProperty
            ("CustomerFirstName", m_actXComp.invoke ("GetMember"));
		m_actXComp.setProperty
            ("ExpDate", m_actXComp.invoke ("GetExpDate"));
		m_actXComp.setProperty
            ("Cashback", m_actXComp.invoke ("GetEnteredCashBack"));

		Variant vResult = m_actXComp.invoke ("Process");

		// A true Process result only means the request completed. The payment counts as taken only
		// when GetResult is "CAPTURED", and any other result is shown to the patron as a
		// rejection.
		if (vResult.getBoolean ())
		{
			Variant result = m_actXComp.invoke ("GetResult");
			System.out.println ("result = " + result);
			if (result.toString ().equals ("CAPTURED"))
			{
				// payment went through; set PaymentInfo prop & go to success card
                PaymentInfo info = new PaymentInfo
                    (
					    session.getPatronRecid ().getRecordNumber (),
						session.getHomeLib (),
						session.getLibuser (),
                        finesTotal,
                        Preference.ECOM_SERVICE_CHARGE.getMoneyValue (),
                        totalCharge,
                        patronCharges,
						m_actXComp.getPropertyAsString ("CustomerFirstName"),
						m_actXComp.getPropertyAsString ("Card"),
						m_actXComp.getPropertyAsString ("ExpDate"),
						"",
						"",
						""
				    );
		        // Session payment info is set before the success card is shown, so that card can
		        // read it.
		        session.setPaymentInfo (info);	
                getCardPanel ().showCard ("SuccessfulPaymentCard");
                SuccessfulPaymentCard successCard = (SuccessfulPaymentCard)
                        getCardPanel ().findComponent ("SuccessfulPaymentCard");
                // The terminal component is handed over only if the success card does not have one
                // yet, so both cards share a single driver.
                if (successCard.getActXComp () == null)
                    successCard.setActXComp (m_actXComp);
            }
			else // problem occurred
			{
				System.out.println ("Problem with swipe: " + result.toString ());
				String message = Preference.ECOM_PAYMENT_REJECTED_MESSAGE.format (new Object [] {result.toString ()});
				promptPanel.setText (message, true);
			}
		}
		else // rejected
		{
			// When Process returns false, the terminal's ErrorDescription text goes into the
			// rejection message and the patron stays on this card.
			Variant v = m_actXComp.invoke ("ErrorCode");
			Variant v2 = m_actXComp.invoke ("ErrorDescription");
			System.out.println ("v = " + v);
			System.out.println ("v2 = " + v2);
			String message = Preference.ECOM_PAYMENT_REJECTED_MESSAGE.format
                    (new Object [] {v2.toString ()});
			promptPanel.setText (message, true);
		}
	} // doPCISwipe

    /**
     * Builds a new listener on each enter(). The completion listener captures the service charge
     * and the session's patron, library, user and charges as they stand at this moment.
     */
    private void setupCreditCardSwipeInterface ()
    {
        money serviceCharge =
            Preference.ECOM_SERVICE_CHARGE.getMoneyValue ();

        creditCardSwipeListener =
            new CreditCardSwipeListener (this, 1000);
        addKeyListener (creditCardSwipeListener);
        CreditCardSwipeCompletionListener listener =
            new CreditCardSwipeCompletionListener
            (
                creditCardSwipeListener,
                serviceCharge,
                session.getPatronRecid ().getRecordNumber (),
                session.getHomeLib (),
                session.getLibuser (),
                session.getPatronChargesToPay ()
            )
        {
            // Swipe completion is forwarded to onCreditCardSwipe, which checks validity and
            // decides whether to restart the listener or move on.
            public void completed (CreditCardSwipeCompletionEvent e)
            {
                onCreditCardSwipe (this);
            }
        };
        creditCardSwipeListener.addCreditCardSwipeCompletionListener (listener);
        creditCardSwipeListener.start ();
    }

    private Component setupPromptPanel ()
    {
		// The prompt tells the patron to use the terminal or to swipe, matching the payment path
		// chosen by EOs.usingPCIEcom().
		if (EOs.usingPCIEcom ())
			promptPanel = new PromptLabel
                    (Preference.PCI_ECOM_USE_TERMINAL, MESSAGE_FONT_SIZE, 1);
		else
			promptPanel = new PromptLabel
                    (Preference.ECOM_PAY_FINES_SWIPE_CC_NOW, MESSAGE_FONT_SIZE, 1);
        logoutButton = new TouchableLogoutButton ();
        // vBox1 stacks the prompt above the charges, and vBox2 holds the logout button. Horizontal
        // glue between them pushes logout to the right edge, with a 40-pixel margin.
        Box vBox1 = Box.createVerticalBox ();
        Box vBox2 = Box.createVerticalBox ();
        Box hBox = Box.createHorizontalBox ();
        promptPanel.setBorder
            (
                javax.swing.BorderFactory.createEmptyBorder
                (
                    40,   // top
                    40,     // left
                    0,      // bottom
                    0       // right
                )
            );
        vBox1.add (promptPanel);
        vBox1.add (Box.createVerticalStrut (10));
        vBox1.add (setupCenterPanel ());
        vBox1.add (Box.createVerticalGlue ());
        vBox2.add (Box.createVerticalStrut (40));
        vBox2.add (logoutButton);
        vBox2.add (Box.createVerticalGlue ());
        hBox.add (vBox1);
        hBox.add (Box.createHorizontalGlue ());
        hBox.add (vBox2);
        hBox.add (Box.createHorizontalStrut (40));

		logoutButton.addActionListener (new LogoutButtonAction ());
        return hBox;
    }
    /**
     * Makes a right-aligned label whose text comes from the formatter, keeping the label's own
     * font name and style at LABEL_FONT_SIZE.
     */
    private CustomLabel createLabel (PreferenceFormatter formatter)
    {
        CustomLabel label = new CustomLabel (formatter);
        java.awt.Font font = label.getFont ();
        font = new Font
            (
                font.getName (),
                font.getStyle (),
                LABEL_FONT_SIZE
            );
        label.setFont (font);
        label.setHorizontalAlignment (SwingConstants.RIGHT);
        System.out.println ("label:::" + label);
        return label;
    }
    private CustomLabel createLabel (Preference textPreference)
    {
        return createLabel (new DefaultFormatter (textPreference));
    }
    /**
     * Lays out a two-column grid of captions and amounts: fines on row 0, service charge on row 1,
     * a separator across both columns on row 2, and the total on row 3. The credit-card icon sits
     * to its left.
     */
    private Component setupChargesPanel ()
    {
        CustomButton icon = new CustomButton (Preference.ICON_CREDIT_CARD);
        icon.setShowButtonPressed (false);
        CustomPanel panel = new CustomPanel (new GridBagLayout ());
        panel.setFocusable (false);
        GridBagConstraints c = new GridBagConstraints ();

        c.gridx = 0;
        c.gridy = 0;
        // RELATIVE puts the caption in the next-to-last cell of the row, and REMAINDER on the
        // amount ends the row, which keeps captions and amounts in aligned columns.
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets = new Insets (10, 10, 0, 30);
        c.anchor = GridBagConstraints.EAST;
        totalFinesPromptLabel = createLabel
            (Preference.ECOM_FINES_LABEL);

        panel.add (totalFinesPromptLabel, c);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets (10, 10, 0, 10);
        finesTotalLabel = createLabel
            (new FinesTotalFormatter ());
        finesTotalLabel.setHorizontalAlignment (SwingConstants.RIGHT);
        panel.add (finesTotalLabel, c);

        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets (10, 10, 0, 30);
        c.gridwidth = GridBagConstraints.RELATIVE;
        serviceChargePromptLabel = createLabel
            (Preference.ECOM_SERVICE_CHARGE_LABEL);
        serviceChargePromptLabel.setHorizontalAlignment (SwingConstants.RIGHT);
        panel.add (serviceChargePromptLabel, c);

        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets (10, 10, 0, 10);
        serviceChargeLabel = createLabel
            (new ServiceChargeFormatter ());
        serviceChargeLabel.setHorizontalAlignment (SwingConstants.RIGHT);
        panel.add (serviceChargeLabel, c);

        c.gridx = 0;
        c.gridy = 2;
        c.gridheight = 1;
        // The separator spans both columns and fills horizontally, so it rules off everything
        // above the total.
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        JSeparator sep = new JSeparator (SwingConstants.HORIZONTAL);
        panel.add (sep, c);

        c.gridx = 0;
        c.gridy = 3;
        c.gridheight = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets = new Insets (10, 10, 0, 30);
        totalChargePromptLabel = createLabel
            (Preference.ECOM_TOTAL_CHARGE_LABEL);
        totalChargePromptLabel.setHorizontalAlignment (SwingConstants.RIGHT);
        panel.add (totalChargePromptLabel, c);

        c.gridx = 1;
        c.gridy = 3;
        c.gridheight = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets (10, 10, 0, 10);
        totalChargeLabel = createLabel
            (new TotalChargeFormatter ());
        totalChargeLabel.setHorizontalAlignment (SwingConstants.RIGHT);
        panel.add (totalChargeLabel, c);

        Box hBox = Box.createHorizontalBox ();
        hBox.add (Box.createHorizontalStrut (20));
        hBox.add (icon);
        hBox.add (Box.createHorizontalStrut (40));
        hBox.add (panel);
        hBox.add (Box.createHorizontalStrut (20));

        Box vBox = Box.createVerticalBox ();
        vBox.add (Box.createVerticalStrut (50));
        vBox.add (hBox);
        vBox.add (Box.createVerticalStrut (50));

        vBox.setBorder
            (
                BorderFactory.createLineBorder (new Color (95, 95, 95), 2)
            );
        return vBox;
    }
    /**
     * Sums the session's charges each time it formats, so the label follows any change in the
     * charges to pay.
     */
    private class FinesTotalFormatter
        implements PreferenceFormatter
    {
        public String format ()
        {
            PatronCharge [] charges =
                PayFinesWithSwipeCard.this.session.getPatronChargesToPay ();
            money finesTotal = new money ();
            for (PatronCharge charge : charges)
            {
                finesTotal.add (charge.getCharge ());
            }
            return finesTotal.toString ();
        }
    }
    /**
     * Shows the configured service charge, which is also the amount added to every total on this
     * card.
     */
    private class ServiceChargeFormatter
        implements PreferenceFormatter
    {
        public String format ()
        {
            return Preference.ECOM_SERVICE_CHARGE.getMoneyValue ().toString ();
        }
    }
    /**
     * Fines plus service charge, computed the same way as in doPCISwipe, so the displayed total
     * equals the amount charged. For example, fines of 3.00 and 2.50 with a 1.00 service charge
     * give 6.50.
     */
    private class TotalChargeFormatter
        implements PreferenceFormatter
    {
        public String format ()
        {
            PatronCharge [] charges =
                PayFinesWithSwipeCard.this.session.getPatronChargesToPay ();
            money finesTotal = new money ();
            for (PatronCharge charge : charges)
            {
                finesTotal.add (charge.getCharge ());
            }
            money serviceCharge =
                Preference.ECOM_SERVICE_CHARGE.getMoneyValue ();
            money totalCharge = new money ();
            totalCharge.add (finesTotal);
            totalCharge.add (serviceCharge);
            return totalCharge.toString ();
        }
    }

    private Component setupImagePanel ()
    {
        image = new CustomButton (Preference.ICON_ECOM_CHARGES_SCREEN);
        image.setShowButtonPressed (false);
        image.setBorder (BorderFactory.createEmptyBorder ());
        image.setShowButtonPressed (false);
        return image;
    }

    /**
     * Wraps the charges panel in a grid cell anchored at the top left. weightx 1 lets that cell
     * take up any extra width.
     */
    private Component setupCenterPanel ()
    {
        CustomPanel panel = new CustomPanel (new GridBagLayout ());
        panel.setForeground (getForeground ());
        panel.setBackground (getBackground ());
		panel.setFocusable (false);

        GridBagConstraints c = new GridBagConstraints ();

        //
        // add charges panel
        //

        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1;
        c.insets = new Insets (0, 40, 0, 0);
        panel.add (setupChargesPanel (), c);

        return panel;
    }

    /**
     * The back button returns to the charges list through DoneAction.
     */
    private Component setupButtonsPanel ()
    {
        doneButton = new TouchableButton
            (
                Preference.ICON_BLANK_BUTTON,
                new DefaultFormatter (Preference.BUTTON_TEXT_BACK_TO_PREVIOUS),
                Preference.TEXT_COLOR_NAVIGATION
            );
        doneButton.addActionListener (new DoneAction ());
        CustomPanel buttonsPanel = new CustomPanel
            (new FlowLayout (FlowLayout.LEFT, 40, 40));
        buttonsPanel.add (doneButton);
        return buttonsPanel;
    }

    /**
     * Builds the full card once: a clock border, the prompt, charges and logout area at the top,
     * and the back button at the bottom.
     */
    private void pack ()
    {
        setBorder (new ClockBorder (10, 10, 15, 30));
        add (setupPromptPanel (), BorderLayout.NORTH);
        add (setupButtonsPanel (), BorderLayout.SOUTH);
    }

    /**
     * Nothing is reset here, because the swipe state is started in enter() and torn down in
     * exit().
     */
    public void clear (boolean timeout)
    {
    }

    /**
     * Returns false without starting any payment when the base card refuses entry.
     */
    public boolean enter ()
    {
        if (!super.enter ())
            return false;

        refresh ();
		if (EOs.usingPCIEcom ()) // usingPCIecom
		{
			// The swipe is queued with invokeLater so the card can finish showing before
			// doPCISwipe blocks. If no active terminal was found at construction, a message is
			// shown instead.
			Runnable requestSwipe = new Runnable () {
				public void run () {
					// make sure an active payment terminal is configured
					if (m_sPaymentTerminalIP != null)
						doPCISwipe ();
					else
						promptPanel.setText
							(Preference.PCI_ECOM_TERMINAL_NOT_ACTIVATED.getValue (), true);
				}
			};
			SwingUtilities.invokeLater (requestSwipe);
		}
		else
	        setupCreditCardSwipeInterface ();
        return true;
    }
    public boolean exit ()
    {
        if (!super.exit ())
            return false;
		// PCI mode clears the terminal component's properties, so values from one patron's payment
		// are not carried into the next.
		if (EOs.usingPCIEcom ()) // using pci ecom
			m_actXComp.invoke ("ClearProps");
		else // not using PCI ecom
		{
	        // The listener is stopped, unregistered and set to null, which undoes what
	        // setupCreditCardSwipeInterface did.
	        creditCardSwipeListener.stop ();
    	    removeKeyListener (creditCardSwipeListener);
        	creditCardSwipeListener = null;
		}
        return true;
    }
    private class LogoutButtonAction
        implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            Session session = Session.getInstance ();
            // The session is updated before the due-slip check so that the check sees current
            // due-slip data.
            session.update ();

            // The due-slip query card is shown only when that option is enabled and there is at
            // least one due-slip date. Otherwise the patron is logged out straight away.
            if (Utils.needQueryDueslipOption () && session.getDueSlip ().getDueslipDateSize () > 0)
                getCardPanel ().showCard ("QueryDueslipOptionCard");
            else
            {
    	        session.logoutCurrentPatron ();
        	    getCardPanel ().showCard ("LoggedOutCard");
            }
        }
    }

	private class DoneAction
        implements ActionListener
    {
        public void actionPerformed (ActionEvent e)
        {
            // Goes back to the charges list without paying. The swipe listener or terminal
            // properties are released in exit() as this card is left.
            getCardPanel ().showCard ("PatronChargesCard");
        }
    }
}
