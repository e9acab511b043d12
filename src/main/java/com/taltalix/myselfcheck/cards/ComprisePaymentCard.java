/*
 * Runs the login step that offers a patron the chance to pay fines before continuing. Each time
 * the card is shown, enter() refreshes the Session and Protocol singletons and fills the prompt
 * with the amount owed, plus the owed limit when fines would block the patron. The pay button
 * launches an external payment executable with the patron's record id, barcode, a random token and
 * a language tag, then waits for it to exit. On exit code 0 the patron record is reloaded and
 * finishLogin() picks the next card. Skip goes straight to finishLogin(), and the done button logs
 * the patron out.
 */
package com.taltalix.myselfcheck.cards;

import com.taltalix.common.record.RecordBusyState;
import com.taltalix.connect.money;
import com.taltalix.milstdprotocol;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.abstractions.Card;
import com.taltalix.myselfcheck.components.CustomPanel;
import com.taltalix.myselfcheck.components.PromptLabel;
import com.taltalix.myselfcheck.components.TouchableButton;
import com.taltalix.myselfcheck.components.TouchableLogoutButton;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;

import org.apache.commons.lang.RandomStringUtils;

public class ComprisePaymentCard extends Card 
{
	private PromptLabel promptPanel;
	private PromptLabel errorPanel;
	private TouchableLogoutButton doneButton;
	private TouchableButton payButton;
	private TouchableButton skipButton;
	private Protocol protocol;
	private Session session;
	
	public ComprisePaymentCard()
	{
		super("QueryDueslipOptionCard",Utils.getLoginTimeoutValue());
		setLayout(new BorderLayout());
		protocol = Protocol.getInstance();
		session = Session.getInstance();
		pack();
	}
	
	public Component createNorthPanel()
	{
		promptPanel = new PromptLabel();
		CustomPanel Lpanel = new CustomPanel(new BorderLayout());
		promptPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 10, 0));
		Lpanel.add(promptPanel,BorderLayout.NORTH);
		errorPanel= new PromptLabel();
		errorPanel.setBorder(BorderFactory.createEmptyBorder(20, 0, 10, 0));
		Lpanel.add(errorPanel,BorderLayout.CENTER);
		doneButton = new TouchableLogoutButton();
		Box vBox = Box.createVerticalBox();
		vBox.add(doneButton);
		vBox.add(Box.createVerticalGlue());
		Box hBox = Box.createHorizontalBox();
		hBox.add(Lpanel);
		hBox.add(Box.createHorizontalGlue());
		hBox.add(vBox);
		hBox.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 17));
		return hBox;
	}
	
	public Component createCenterPanel()
	{
		payButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(Preference.ECOMPROMISE_PAY_BUTTON_TEXT), Preference.TEXT_COLOR_ACTION);	
		skipButton = new TouchableButton(Preference.ICON_BLANK_BUTTON, new DefaultFormatter(Preference.ECOMPROMISE_SKIP_BUTTON_TEXT), Preference.TEXT_COLOR_ACTION);		
		Box box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		box.add(payButton);
		box.add(Box.createHorizontalStrut(10));
		box.add(skipButton);
		box.add(Box.createHorizontalGlue());
		Box vBox = Box.createVerticalBox();
		vBox.add(box);
		vBox.add(Box.createVerticalStrut(100));
		vBox.add(Box.createVerticalGlue());
		return vBox;
	}
	
	private void pack()
	{
		add(this.createNorthPanel(),BorderLayout.NORTH);
		add(this.createCenterPanel(), BorderLayout.WEST);
		// Listeners are attached here, not in the create methods; doneButton, payButton and
		// skipButton stay null until the two create calls above have run.
		doneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				session.logoutCurrentPatron(false);
				getCardPanel().showCard("LoggedOutCard");
			}
		});
		payButton.addActionListener(new YesButtonAction());
		skipButton.addActionListener(new NoButtonAction());
	}
	
	/**
	 * Re-reads both singletons on every entry, so the prompt reflects the current patron. It also
	 * clears any error left from an earlier failed payment and re-enables the pay button.
	 */
	public boolean enter()
	{
		if (!super.enter())
		{
			return false;
		}
		this.session = Session.getInstance();
		protocol = Protocol.getInstance();
		this.promptPanel.setText(this.buildWarningMessage());
		this.errorPanel.setText("");
		payButton.setEnabled(true);
		return true;
	}
	
	/**
	 * The owes-money prompt is used only when fines would block the patron, the limit lookup for
	 * the patron type succeeds, and the amount owed exceeds that limit. For example, owed 12.00
	 * against a limit of 10.00 shows both figures, while owed 8.00 falls through to the plain
	 * prompt. A failed lookup is printed and leaves maxMoneyOwed null, which also falls through.
	 */
	private String buildWarningMessage() 
	{
		if (protocol.finesWouldBlockPatron()) 
		{
			money maxMoneyOwed = null;
			try {
				maxMoneyOwed = Utils.getPatronOwedLimit(session.getPatronRecord().getPtype());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (maxMoneyOwed != null && session.getAmountOwed().valueOf() > maxMoneyOwed.valueOf()) {
				return Preference.ECOMPROMISE_PROMPT_OWES_MONEY.format(new Object[] { session.getAmountOwed(), maxMoneyOwed });
			}
		}

		return Preference.ECOMPROMISE_PROMPT.format(new Object[] { session.getAmountOwed() });
	}
	
	public void clear(boolean timeout)
	{		
	}
	
	/**
	 * Maps the three-letter language preference to the language tag passed to the payment
	 * executable; for example "frc" gives "fr-CA", and any code not listed gives "en".
	 */
	private String getLangCode() {
		if(Preference.getCurrentLanguage().equals("cat")) {
			return "ca";
		} else if(Preference.getCurrentLanguage().equals("cht")) {
			return "zh-Hant";
		} else if(Preference.getCurrentLanguage().equals("chx")) {
			return "zh-Hans";
		} else if(Preference.getCurrentLanguage().equals("fin")) {
			return "fi";
		} else if(Preference.getCurrentLanguage().equals("frc")) {
			return "fr-CA";
		} else if(Preference.getCurrentLanguage().equals("frf")) {
			return "fr";
		} else if(Preference.getCurrentLanguage().equals("rus")) {
			return "ru";
		} else if(Preference.getCurrentLanguage().equals("spi")) {
			return "es";
		} else if(Preference.getCurrentLanguage().equals("swe")) {
			return "sv";
		} else {
			return "en";
		}
	}
	
	/**
	 * The argument array holds the executable path, patron record id, barcode, a 32-character
	 * letters-and-digits token drawn from SecureRandom, and the language tag. The "Program Files
	 * (x86)" location is tried before "Program Files". A null return means neither executable
	 * exists, and runApp treats that as failure.
	 */
	private String[] getAppCommand() {
		String[] args = new String[5];
		File cmd = new File("C:\\Program Files (x86)\\SmartPay\\SmartPay.exe");
		if (!cmd.exists()) {
			cmd = new File("C:\\Program Files\\SmartPay\\SmartPay.exe");
		}
		if (!cmd.exists()) {
			return null;
		}
		args[0] = cmd.getPath();
		args[1] = session.getPatronRecid().toString();
		args[2] = session.getPatronRecord().getBarcodeField().getContent();
		args[3] = RandomStringUtils.random(32, 0, 0, true, true, null, new SecureRandom());
		args[4] = getLangCode();

		return args;
	}
	
	/**
	 * Gives the working directory for the launched process, searched in the same order as
	 * getAppCommand. If neither directory exists it returns null, and Runtime.exec then uses the
	 * current process's working directory.
	 */
	private File getAppDir() {
		File dir = new File("C:\\Program Files (x86)\\SmartPay");
		if (dir.exists())
			return dir;
		dir = new File("C:\\Program Files\\SmartPay");
		if (dir.exists())
			return dir;
		return null;
	}
	
	/**
	 * Blocks until the external process ends and reports success only for exit code 0. An
	 * IOException returns false at once. An interruption leaves exitValue at 1, so that case also
	 * returns false, and it is still logged. Both log lines carry the JVM runtime name so that
	 * EXEC and EXIT entries can be paired.
	 */
	private boolean runApp() {
		String[] cmd = getAppCommand();
		if (cmd == null)
			return false;
		// the random token must not end up in the log
		String[] logCmd = cmd.clone();
		// clone() copies the array, so masking index 3 here leaves the real token in cmd for exec.
		logCmd[3] = "****";
		protocol.clientLog(ManagementFactory.getRuntimeMXBean().getName() + ":EXEC:" + Arrays.toString(logCmd));
		int exitValue = 1;
		try {
			Process pr = Runtime.getRuntime().exec(cmd, null, getAppDir());
			System.out.println("process is " + pr.toString());
			exitValue = pr.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		protocol.clientLog(ManagementFactory.getRuntimeMXBean().getName() + ":EXIT:" + exitValue);
		return exitValue == 0;
	}
	
	/**
	 * Releases the busy state on the patron record, both locally and through milstdprotocol by
	 * record id, before loading it again. The session then reads the record as it stands after the
	 * payment process has exited.
	 */
	private void reloadPatron() 
	{
		Vector ids = new Vector();
		ids.add(session.getPatronRecid().toString());
		session.getPatronRecord().unload(RecordBusyState.UNBUSY);
		milstdprotocol.unbusyRecords(ids);
		session.getPatronRecord().load(true);
	}
	
	/**
	 * Chooses the next card in a fixed priority. Patron messages come first, when they are enabled
	 * and one exists. Next, if renewals are enabled, session.update() runs before the renewable
	 * count is read, and the auto-renew query is shown only when that count is above zero.
	 * Otherwise the card is ScanItemCard.
	 */
	private void finishLogin() {
		if (EOs.isMyselfcheckPatmsgOn()
				&& Utils.getFirstPatronMessage(session.getPatronRecord()) != null) {
			getCardPanel().showCard("ShowPatronMessagesCard");
		}
		else if (EOs.isMySelfcheckRenewOn()) {
			session.update();
			if (session.getNbrItemsRenewable() > 0) {
				getCardPanel().showCard("QueryAutoRenewCard");
			} else {
				getCardPanel().showCard("ScanItemCard");
			}
		}
		else {
			getCardPanel().showCard("ScanItemCard");
		}
	}

	
	private class YesButtonAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// The timer is stopped before the blocking run so the card's timeout does not act
			// while payment is in progress. It is restarted only on failure, because success
			// navigates away.
			stopTimer();
			if(!runApp()) {
				errorPanel.setText(Preference.ECOM_CANT_PAY_FINES_MESSAGE.getValue(),true);
			    resetTimer();
			}
			else {
				reloadPatron();
				finishLogin();
			}
		}
	}
	
	private class NoButtonAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Continues the login without running the payment or reloading the patron record.
			finishLogin();
		}
	}
}
