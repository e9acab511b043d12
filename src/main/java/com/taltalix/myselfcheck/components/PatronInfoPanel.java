/*
 * This panel shows the patron's checked-out, holds and fines summary buttons along one edge, and
 * an "updating" notice on the other edge. The buttons start hidden. update() shows them, refreshes
 * the session, reformats their text through the inner formatter classes, and enables each one only
 * when detail view is on and it has something to show. With RFID circulation on, delayedUpdate()
 * runs the update after a delay on a worker. Calls made while a worker is pending cancel it and
 * start a new one, and they bump a counter shown in the notice. close() settles paid fines and
 * hides the buttons again.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.AppContext;
import com.taltalix.connect.money;
import com.taltalix.myselfcheck.EOs;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Protocol;
import com.taltalix.myselfcheck.Session;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.cards.ScanItemCard;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.DefaultFormatter;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

public class PatronInfoPanel extends javax.swing.JPanel implements
		PreferenceRefreshable {
	private static int FONT_SIZE = Preference.getFontSize(18);

	private ScanItemCard scanItemCard;

	// components of how we layout the buttons on this panel
	private JComponent buttonPanel;
	private JComponent labelPanel;
	PromptLabel updateInfo;

	// buttons on the side that show up
	private TouchableButton checkedOutComponent;
	private TouchableButton holdsComponent;
	private TouchableButton finesComponent;

	private Protocol protocol;
	private Session session;

	public PatronInfoPanel(ScanItemCard scanItemCard) {
		// pack() later replaces this layout with a BorderLayout.
		this.setLayout(new CustomLayout());
		this.scanItemCard = scanItemCard;

		protocol = Protocol.getInstance();
		session = Session.getInstance();

		// pack() must run before reset() and refresh(), because those calls use the buttons and
		// panels it creates.
		pack();

		// these will be invisible by default
		reset();
		refresh();
	}

	/**
	 * Sets the foreground and background colors of this component.
	 */
	public void refresh() {
		setForeground(Utils.getDefaultForeground());
		setBackground(Utils.getDefaultBackground());
	}

	private void pack() {
		// these buttons will be in the panel on the right, they'll spread
		// horizontally

		checkedOutComponent = new TouchableButton(
				Preference.ICON_BLANK_BUTTON, new DefaultFormatter(
						Preference.VIEW_CHECKED_OUT),
				Preference.TEXT_COLOR_ACTION,
				new CheckedOutButtonFormatter(), Preference.TEXT_COLOR_STATUS);

		holdsComponent = new TouchableButton(Preference.ICON_BLANK_BUTTON,
				new DefaultFormatter(Preference.VIEW_HOLDS),
				Preference.TEXT_COLOR_ACTION, new HoldsButtonFormatter(),
				Preference.TEXT_COLOR_STATUS);

		// The fines button's action text depends on whether e-commerce is on: pay fines when it
		// is, view fines when it is not.
		finesComponent = new TouchableButton(Preference.ICON_BLANK_BUTTON,
				new DefaultFormatter(
						(EOs.isMySelfcheckEcomOn()) ? Preference.BUTTON_TEXT_PAY_FINES
								: Preference.BUTTON_TEXT_VIEW_FINES),
				Preference.TEXT_COLOR_ACTION,
				new PatronChargesButtonFormatter(), Preference.TEXT_COLOR_STATUS);

		// The BorderLayout places buttonPanel on the east edge and the updating notice on the west
		// edge.
		setLayout(new BorderLayout());

		// ButtonPanel handles location of components
		buttonPanel = new CustomPanel(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setForeground(getForeground());
		buttonPanel.setBackground(getBackground());
		buttonPanel.add(checkedOutComponent);
		buttonPanel.add(holdsComponent);
		buttonPanel.add(finesComponent);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
		add(buttonPanel, BorderLayout.EAST);

		labelPanel = new CustomPanel(new FlowLayout(FlowLayout.LEFT));
		labelPanel.setForeground(getForeground());
		labelPanel.setBackground(getBackground());
		JLabel updatingLabel = new JLabel();
		final ImageIcon statusIcon = Preference.ICON_RFID_UPDATE_PENDING
				.getImageIconValue();
		updatingLabel.setIcon(statusIcon);
		updateInfo = new PromptLabel(new PromptFormatter(),
				Preference.getFontSize(24), 3,
				Utils.getColorCode(Preference.TEXT_COLOR_STATUS), null);
		labelPanel.add(updatingLabel);
		labelPanel.add(Box.createHorizontalStrut(10));
		labelPanel.add(updateInfo);
		// The notice is hidden until a delayed update worker shows it.
		labelPanel.setVisible(false);
		add(labelPanel, BorderLayout.WEST);
		labelPanel.setBorder(BorderFactory.createEmptyBorder(20, 12, 0, 0));

		// the buttons only open the detail cards when detail view is enabled
		if (EOs.isMySelfcheckDetailOn()) {
			checkedOutComponent.addActionListener(new CheckedOutButtonAction());
			holdsComponent.addActionListener(new HoldsButtonAction());
			finesComponent.addActionListener(new FinesButtonAction());
		}
	}

	/**
	 * Hide the buttons and their panel.
	 */
	private void reset() {
		buttonPanel.setVisible(false);
		checkedOutComponent.setVisible(false);
		holdsComponent.setVisible(false);
		finesComponent.setVisible(false);
	}

	/**
	 * Grab the updated values for the buttons for the current user and repaint
	 * the buttons on the panel (the first time, just make them visible.)
	 */
	public synchronized void update() {
		// The buttons are made visible before any data is fetched, so the first call reveals them
		// and later calls simply redraw them.
		buttonPanel.setVisible(true);
		checkedOutComponent.setVisible(true);
		holdsComponent.setVisible(true);
		finesComponent.setVisible(true);

		// The session is updated before the buttons are refreshed, so their formatters read the
		// new counts.
		session.update();

		((PreferenceRefreshable) buttonPanel).refresh();
		checkedOutComponent.refresh();
		holdsComponent.refresh();
		finesComponent.refresh();

		// The enable test adds the new-checkout list size without removing items that were already
		// checked out. For example, 0 prior loans plus 1 new entry enables the button even though
		// that entry was already on the patron's record.
		checkedOutComponent.setEnabled(EOs.isMySelfcheckDetailOn()
				&& (session.getCheckedOutCount() + session
						.getNewCheckoutsList().size() != 0));
		holdsComponent.setEnabled(EOs.isMySelfcheckDetailOn()
				&& (session.getHoldsCount() != 0));
		finesComponent.setEnabled(EOs.isMySelfcheckDetailOn()
				&& (session.getAmountOwed().valueOf() != 0));
	}

	/**
	 * These fields are guarded by updateWorkLock. update_pending records that a running worker was
	 * cancelled, and update_count counts delayed-update requests since the last update finished.
	 */
	SwingWorker delayedUpdateWorker = null;
	Object updateWorkLock = new Object();
	private boolean  update_pending = false;
	private int update_count = 0;

    public void delayedUpdate(final int delay) {		
    	// Without RFID circulation there is no delay. The update and repaint happen at once on the
    	// calling thread, and the delay argument is ignored.
    	if (!Utils.isRFIDCircOn()) {
    		update();
    		this.repaint();
    		return;
    	}
    	
		synchronized (updateWorkLock) {
			// Any running worker is stopped first, so only the newest request ever reaches
			// update().
			cancelDelayedUpdate();
			
			// The count grows with each request made before a worker finishes. For example, three
			// quick scans make the notice format a count of 3, and the count goes back to 0 once
			// the update completes.
			++ update_count;
			updateInfo.refresh();
			
	
			// The flag is cleared because cancelDelayedUpdate may just have set it; the new worker
			// replaces the cancelled one.
			update_pending = false;
			delayedUpdateWorker = new SwingWorker() {
				@Override
				protected Object doInBackground() throws Exception {
					labelPanel.setVisible(true);
					checkedOutComponent.setRefreshing(true);
					holdsComponent.setRefreshing(true);
					finesComponent.setRefreshing(true);
					PatronInfoPanel.this.repaint();
					
					// The delay is in seconds; for example, a delay of 3 sleeps 3000 ms. If the
					// worker is cancelled during the sleep, the interrupt ends it here and
					// update() is skipped.
					Thread.sleep(delay * 1000);
					// The lock is taken again so that a cancel or a new request cannot run between
					// the update and the counter reset.
					synchronized (updateWorkLock) {
						update_pending = false;
						update();
						labelPanel.setVisible(false);
						update_count = 0;
						updateInfo.refresh();
					}
					return null;
				}
			};
			
			// With the web skin the worker runs on the application executor instead of the
			// SwingWorker executor; either way doInBackground runs off the caller's thread.
			if(AppContext.isWebSkin() == true)
				AppContext.getExecutor().submit(delayedUpdateWorker);
			else
				delayedUpdateWorker.execute();
		}	
	}
    
    public void cancelDelayedUpdate() {
    	if (!Utils.isRFIDCircOn()) {
    		return;
    	}
    	
    	synchronized(updateWorkLock) {
    		// A worker that has already finished is just forgotten; only one that is still running
    		// is interrupted and marked pending, so it can be restarted later.
    		if (delayedUpdateWorker != null && !delayedUpdateWorker.isDone()) {
    			delayedUpdateWorker.cancel(true);
    			
   				update_pending = true;
    		}
    		
    		delayedUpdateWorker = null;
    	}
    }

	public void restartPendingUpdate() {
		if (!Utils.isRFIDCircOn()) {
			return;
		}
		synchronized (updateWorkLock) {
			// Java monitors are reentrant, so the nested synchronized block in delayedUpdate does
			// not block while this lock is held. The restart uses the configured delay rather than
			// the one originally requested.
			if (update_pending) {
				update_pending = false;
				delayedUpdate(Preference.PATRON_INFO_UPDATE_DELAY.getIntValue());
			}
		}
	}
			
	/**
	 * When the user leaves this kind of page, they will want to get credited
	 * for any fines they paid. So return this panel state back to its default
	 * state. Also, we'll make a call to protocol which, if necessary, will clear the
	 * users paid fees.
	 */
	public void close() {
		// clear any fines paid during this session
		Map chargesPaidMap = session.getChargesPaidMap();
		// The server call is made only when fines were paid in this session. The map is cleared
		// only when clearPaidFines reports success, so after a failure the same charges are sent
		// again at the next close().
		if (chargesPaidMap.keySet().size() > 0) {
			String initials = user.getCurrentUser().getInitials();

			if (protocol.clearPaidFines(chargesPaidMap, initials)) {
				session.clearChargesPaidMap();
			}
		}
		reset();
	}

	private class CheckedOutButtonFormatter implements PreferenceFormatter {
		public String format() {
			final List<Session.CheckOutEntry> newCheckoutList = session.getNewCheckoutsList();
			int alreadyCheckedOutCount = 0;
			
			for (Iterator<Session.CheckOutEntry> i = newCheckoutList.iterator(); i.hasNext(); ) {
				final Session.CheckOutEntry e = i.next();
				if (e.isItemAlreadyCheckedOutToPatron()) {
					++ alreadyCheckedOutCount;
				}
			}
			
			// Items both checked out now and already on the patron's record are counted once. For
			// example, 3 prior loans plus 2 new entries, 1 of them already his, gives 4.
			final int checkoutCount = session.getCheckedOutCount()
					+ newCheckoutList.size() - alreadyCheckedOutCount;
			String checkedOutItemsText;
			// A count of exactly one picks the singular texts; any other count, including zero,
			// uses the plural texts, which take the count as an argument.
			if (checkoutCount == 1) {
				if (session.getOverdueCount() == 0)
					checkedOutItemsText = Preference.CHECKED_OUT_ITEM_2011
							.getValue();
				else if (session.getOverdueCount() == 1)
					checkedOutItemsText = Preference.CHECKED_OUT_ITEM_ODUE_2011
							.getValue();
				else
					checkedOutItemsText = Preference.CHECKED_OUT_ITEMS_ODUE_2011
							.format(new Object[] { session.getOverdueCount() });
			} else {
				if (session.getOverdueCount() == 0)
					checkedOutItemsText = Preference.CHECKED_OUT_ITEMS_2011
							.format(new Object[] { checkoutCount });
				else if (session.getOverdueCount() == 1)
					checkedOutItemsText = Preference.CHECKED_OUT_ITEMS_ODUE_2011
							.format(new Object[] { checkoutCount });
				else
					checkedOutItemsText = Preference.CHECKED_OUT_ITEMS_ODUES_2011
							.format(new Object[] { checkoutCount, session.getOverdueCount() });
			}

			return checkedOutItemsText;
		}
	}

	private class HoldsButtonFormatter implements PreferenceFormatter {
		public String format() {
			String holdsText;
			// the text depends on whether there is one hold or not, and on
			// whether 0, 1 or more holds are ready to be picked up

			if (session.getHoldsCount() == 1) {
				if (session.getReadyForPickupCount() == 0)
					holdsText = Preference.HOLD_OUTSTANDING.getValue();
				else
					holdsText = Preference.HOLD_OUTSTANDING_PICKUP.getValue();
			} else {
				if (session.getReadyForPickupCount() == 0)
					holdsText = Preference.HOLDS_OUTSTANDING
							.format(new Object[] { session.getHoldsCount() });
				else if (session.getReadyForPickupCount() == 1)
					holdsText = Preference.HOLDS_OUTSTANDING_PICKUP
							.format(new Object[] { session.getHoldsCount() });
				else
					holdsText = Preference.HOLDS_OUTSTANDING_PICKUPS.format(new Object[] {
							session.getHoldsCount(),
							session.getReadyForPickupCount() });
			}

			return holdsText;
		}
	}

	private class PatronChargesButtonFormatter implements PreferenceFormatter {
		public String format() {
			return Preference.FINES_OWED_2011.format(new Object[] { session.getAmountOwed() });
		}
	}

	private class CheckedOutButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			scanItemCard.getCardPanel().showCard("CheckedOutItemsCard");
		}
	}

	private class HoldsButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			scanItemCard.getCardPanel().showCard("HeldItemsCard");
		}
	}

	private class FinesButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The fines card opens only when the amount owed is above zero, even though the button
			// is already disabled when the amount is exactly zero.
			if (session.getAmountOwed().compareTo(new money(0L)) > 0)
				scanItemCard.getCardPanel().showCard("PatronChargesCard");
		}
	}
	
	private class PromptFormatter implements PreferenceFormatter {
		public String format() {
			// This reads update_count without taking updateWorkLock; it is formatted whenever
			// updateInfo.refresh() runs.
			return Preference.PATRON_UPDATE_MESSAGE.format(new Object[] { update_count });
		}
	}
	

	/**
	 * This layout places children side by side with 10-pixel gaps, gives each one the tallest
	 * child's height, and clamps the total to the screen size.
	 */
	private class CustomLayout implements java.awt.LayoutManager {
		public void addLayoutComponent(String s, java.awt.Component c) {
		}

		public void layoutContainer(java.awt.Container parent) {
			int height = 0;
			int width = 0;
			int x = 0;

			// find the maximum height of the components
			for (java.awt.Component c : parent.getComponents()) {
				final java.awt.Dimension d = c.getPreferredSize();
				if (d.height > height)
					height = d.height;
				// The gap is added before each child after the first. For example, widths 100, 80
				// and 60 give 100 + 90 + 70 = 260.
				if (width == 0)
					width = d.width;
				else
					width += d.width + 10;
			}

			final java.awt.Dimension screenSize = parent.getToolkit()
					.getScreenSize();

			if (screenSize.width < width)
				width = screenSize.width;

			if (screenSize.height < height)
				height = screenSize.height;

			int remainingWidth = width;

			for (java.awt.Component c : parent.getComponents()) {
				final java.awt.Dimension d = c.getPreferredSize();
				// Only the children's widths are subtracted here, not the gaps. With a 200-pixel
				// screen and widths 100, 80 and 60, the third child is placed at x = 200 with its
				// width cut to 60 - 40 = 20.
				remainingWidth -= d.width;
				if (remainingWidth < 0) // crop the last one if there isn't
					// enough space
					c.setBounds(x, 0, d.width + remainingWidth, height);
				else
					c.setBounds(x, 0, d.width, height);
				x += d.width + 10;
			}
		}

		/**
		 * This uses the same summing and clamping as preferredLayoutSize, but over the minimum
		 * sizes.
		 */
		public java.awt.Dimension minimumLayoutSize(java.awt.Container parent) {
			int height = 0;
			int width = 0;

			// find the maximum height of the components
			for (java.awt.Component c : parent.getComponents()) {
				final java.awt.Dimension d = c.getMinimumSize();
				if (d.height > height)
					height = d.height;
				if (width == 0)
					width = d.width;
				else
					width += d.width + 10;
			}

			final java.awt.Dimension screenSize = parent.getToolkit()
					.getScreenSize();

			if (screenSize.width < width)
				width = screenSize.width;

			if (screenSize.height < height)
				height = screenSize.height;

			return new java.awt.Dimension(width, height);
		}

		public java.awt.Dimension preferredLayoutSize(java.awt.Container parent) {
			int height = 0;
			int width = 0;

			// find the maximum height of the components
			for (java.awt.Component c : parent.getComponents()) {
				final java.awt.Dimension d = c.getPreferredSize();
				if (d.height > height)
					height = d.height;
				if (width == 0)
					width = d.width;
				else
					width += d.width + 10;
			}

			final java.awt.Dimension screenSize = parent.getToolkit()
					.getScreenSize();

			if (screenSize.width < width)
				width = screenSize.width;

			if (screenSize.height < height)
				height = screenSize.height;

			return new java.awt.Dimension(width, height);
		}

		public void removeLayoutComponent(java.awt.Component c) {
		}
	}
}
