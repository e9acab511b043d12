/*
 * Maps the circmode integer constants to the shared instance of each mode, passing the main panel
 * to its getInstance. A null panel or a type with no matching case throws
 * IllegalArgumentException, so callers get either a non-null mode or an exception. It also defines
 * a private Task Builder mode that creates its panel the first time it is entered and registers
 * the panel as a card on the main panel.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.scheduler.task.TaskBuilderPanel;

import java.util.HashSet;

public class circmodefactory
{
    /**
     * For example, type 25 has no case, because the constants jump from 21 to 29. It reaches
     * default, mode stays null, and the exception reports "invalid mode type = 25".
     */
    public static circmode createMode(milcircpanel mainPanel, int type)
    {
        circmode mode = null;

	// Checked before the switch, so a null panel fails even for a valid type.
	if (mainPanel == null) {
	    throw new IllegalArgumentException("main panel cannot be null");
	}
	switch (type){
	    case circmode.CHECKOUT:
		mode = checkoutmode.getInstance(mainPanel);
		break;
	    case circmode.RENEW:
		mode = renewmode.getInstance(mainPanel);
		break;
	    case circmode.CHECKIN:
		mode = checkinmode.getInstance(mainPanel);
		break;
	    case circmode.PATRONCHECKIN:
		mode = patroncheckinmode.getInstance(mainPanel);
		break;
	    case circmode.TITLEHOLDS:
		mode = titleholdsmode.getInstance(mainPanel);
		break;
	    case circmode.ILLCHECKOUT:
		mode = illcheckoutmode.getInstance(mainPanel);
		break;
	    case circmode.VISITINGPATRON:
		mode = visitingpatronmode.getInstance(mainPanel);
		break;
	    case circmode.USECOUNT:
		mode = usecountmode.getInstance(mainPanel);
		break;
	    case circmode.RESERVE:
		mode = reservemode.getInstance(mainPanel);
		break;
	    case circmode.CLEARHOLDS:
		mode = clearholdsmode.getInstance(mainPanel);
		break;
	    case circmode.OUTSTDHOLDS:
		mode = outstdholdsmode.getInstance(mainPanel);
		break;
	    case circmode.HOMEBND_RPT:
		mode = homebndrptmode.getInstance(mainPanel);
		break;
	    case circmode.MERGE_PATRONS:
		mode = mergepatronmode.getInstance(mainPanel);
		break;
	    case circmode.UNWANTED:
		mode = unwantedmode.getInstance(mainPanel);
		break;
	    case circmode.SHIPSHELF:
		mode = ShipShelfMode.getInstance(mainPanel);
		break;
	    case circmode.HRNOTICES:
		mode = HomeroomNoticesMode.getInstance(mainPanel);
		break;
	    case circmode.NOTICES:
		mode = NoticesMode.getInstance(mainPanel);
		break;
	    case circmode.CREATELISTS:
		mode = CreateListsMode.getInstance(mainPanel);
		break;
	    case circmode.MILSTAT:
                mode = CreateStatisticsMode.getInstance(mainPanel);
                break;
	    case circmode.DISTLEARN:
		mode = DLMode.getInstance(mainPanel);
		break;
	    case circmode.ASRS_2:
                mode = AsrsMode.getInstance(mainPanel);
		break;
	    case circmode.MOBILE_COLLECTION:
                mode = MobileCollectionMode.getInstance(mainPanel);
		break;
	    case circmode.BOOKINGS_MAINT:
                mode = BookingsMaintMode.getInstance(mainPanel);
		break;
	    case circmode.BOOKINGS_EVENT:
                mode = BookingsEventMode.getInstance(mainPanel);
		break;
	    case circmode.DOUBLE_CHECK:
                mode = DoubleCheckMode.getInstance(mainPanel);
		break;
	    case circmode.TRANS_PAGE:
                mode = TransPageMode.getInstance(mainPanel);
		break;
            case circmode.COLLECTAGENCY:
                mode = CollectAgencyMode.getInstance(mainPanel);
                break;
            case circmode.JLOAD:
                mode = CreateJLoadMode.getInstance(mainPanel);
                break;
            case circmode.DCB_REAL_CHECKIN:
                mode = DCBRealCheckinMode.getInstance(mainPanel);
                break;
            case circmode.DCB_VIRTUAL_CHECKIN:
                mode = DCBVirtualCheckinMode.getInstance(mainPanel);
                break;
            case circmode.TOO_LONG_REPORTS:
                mode = TooLongReportsMode.getInstance(mainPanel);
                break;
            case circmode.RAPID_UPDATE:
                mode = RapidUpdateCircMode.getInstance(mainPanel);
                break;
            case circmode.MILFINESPAIDMODE:
                mode = milfinespaidmode.getInstance(mainPanel);
                break;
            case circmode.TASK_BUILDER:
                mode = TaskBuilderMode.getInstance(mainPanel);
                break;
            case circmode.DELETE_RECS:
                mode = DeleteRecsCircMode.getInstance(mainPanel);
                break;
	    default:
		break;
	}
	// This also throws if a matched getInstance returned null.
	if (mode == null) {
	    throw new IllegalArgumentException(
		    "invalid mode type = " + type);
	}
	return mode;
    }
    
    /**
     * A singleton mode with no permission set, so the base enter returns without asking for
     * authorization.
     */
    private static class TaskBuilderMode extends circmode {
        private static TaskBuilderMode INSTANCE;
        private TaskBuilderPanel m_taskBuilderPanel;
        
        /**
         * The main panel is fixed when the instance is built. Later getInstance calls with another
         * panel do not rebind it.
         */
        private TaskBuilderMode(milcircpanel mainPanel) {
            m_MainPanel = mainPanel;
        }
        
        public static circmode getInstance(milcircpanel mainPanel) {
            if (INSTANCE == null) INSTANCE = new TaskBuilderMode(mainPanel);
            return INSTANCE;
        }
        
        /**
         * Returning null makes circmode.enter succeed without calling getAuthorization.
         */
        public HashSet getPermissionsList() {
            return null;
        }
        
        public String getDisplayName() {
            return "Task Builder";
        }
        
        public void clear() {
        }
        
        public void refresh() {
        }
        
        /**
         * Null until the first enter creates the panel.
         */
        public iiipanel getPanel() {
            return m_taskBuilderPanel;
        }
        
        public boolean enter() {
            // The mode label is set only after the base enter succeeds.
            if (!super.enter()) return false;
            
            m_MainPanel.getModeLabel().setText(getDisplayName());
            
            // The panel is created, named, started and added as a card only once. Later enters
            // reuse the same card.
            if (m_taskBuilderPanel == null) {
                m_taskBuilderPanel = TaskBuilderPanel.create(ApplicationContext.Registry.lookup());
                m_taskBuilderPanel.setName("TaskBuilderPanel");
                m_taskBuilderPanel.startPanel();
                m_MainPanel.addCard(m_taskBuilderPanel, m_taskBuilderPanel.getName());
            }
            // The panel's own enter can still refuse. In that case the card is not shown, although
            // the base enter has already run.
            if (!m_taskBuilderPanel.enter()) return false;
            
            m_MainPanel.showCard(m_taskBuilderPanel.getName());
            m_taskBuilderPanel.requestFocus();
            m_MainPanel.revalidate();
            m_MainPanel.repaint();
            return true;
        }
        
        /**
         * The base exit runs first. After that, the panel's exit result decides the outcome, and
         * if no panel was ever created, exit returns true.
         */
        public boolean exit() {
            if (!super.exit()) return false;
            if (m_taskBuilderPanel != null) {
                return m_taskBuilderPanel.exit();
            }
            return true;
        }
    }
}
