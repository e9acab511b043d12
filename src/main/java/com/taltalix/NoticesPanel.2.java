package com.taltalix;

import com.taltalix.circ.LocationPanel;
import com.taltalix.print.Printer;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Panel for notice criteria that can be saved to and loaded from the server as a job. m_NoticesJob
 * holds the criteria as last saved or loaded and is the baseline for change detection. A null
 * m_sKey means the job has never been saved.
 */
class NoticesPanel extends iiipanel implements ActionListener {

	private NoticesTypePanel m_NoticesTypePanel;
	private LocationPanel m_LocationPanel;
	private PullDownLimitsPanel m_PullDownLimitsPanel;
	private NoticesButtonPanel m_NoticesButtonPanel;
	private PrintTelPanel m_PrintTelPanel;
	private AddressFormatPanel m_AddressFormatPanel;
	private AddressPanel m_AddressPanel;
	private AutoNoticesPanel m_AutoNoticesPanel;
	private EOGroupsPanel m_EOGroupsPanel;
	private PRChargesPanel m_PRChargesPanel;
	private LimitPtypesPanel m_LimitPtypesPanel;
	NoticesSendTablePanel m_NoticesSendTablePanel;
	public static milstring m_String = milstring.getInstance();
	private boolean m_bIsAuthorized;
	private int m_nMaxOverdueLevels;
	private NoticesEOs m_NoticesEOs;
	private iiiaction m_PrepareAction;
	private iiiaction m_SaveAsAction;
	private iiiaction m_SaveAction;
	// following are not final since we change them when we save/load jobs
	private String m_sKey =  null;
	private String m_sJobName =  "";
	private FTPDetails m_FTPDetails;
	private JobFTPPanel m_JobFTPPanel;
	private NoticesJob m_NoticesJob;
	private NoticesJob m_DefaultJob;
	
	// returns a nonzero code identifying the first criterion that differs
	// from the current job, or 0 if nothing changed
	private int jobDataChanged() {
		// A job without a key always counts as changed, so closing a never-saved job always
		// prompts.
		if (m_sKey == null)
			return 1;
		if (m_NoticesTypePanel.getProtoString().compareTo(
				m_NoticesJob.getNoticeType()) != 0)
			return 2;
		String sLocPanelValue = m_LocationPanel.getProtoString();
		// A null location from the panel is not compared.
		if ((sLocPanelValue != null)
				&& (sLocPanelValue.compareTo(m_NoticesJob.getLocation()) != 0))
			return 3;
		// Portloca only matters for "current"; setJobFromCriteria stores 0 for every other
		// location.
		if (m_NoticesJob.getLocation().equals("current")
				&& m_LocationPanel.getPortloca() != m_NoticesJob.getPortloca())
			return 4;
		if (m_AddressPanel.getAddressOneProtoString().compareTo(
				m_NoticesJob.getAddressOne()) != 0)
			return 5;
		if (m_AddressPanel.getAddressTwoProtoString().compareTo(
				m_NoticesJob.getAddressTwo()) != 0)
			return 6;
		if (m_AddressPanel.getFirmAddressProtoString().compareTo(
				m_NoticesJob.getFirmAddress()) != 0)
			return 7;
		if (m_PullDownLimitsPanel.getOdProtoString().compareTo(
				m_NoticesJob.getOdueLevel()) != 0)
			return 8;
		if (m_PullDownLimitsPanel.getOd2ndProtoString().compareTo(
				m_NoticesJob.getOdue2ndLevel()) != 0)
			return 9;
		if (m_NoticesButtonPanel.getSortProtoString().compareTo(
				m_NoticesJob.getSort()) != 0)
			return 10;
		// Address format choices count only when the matching prompt is enabled.
		if (m_NoticesEOs.getPromptJapaneseFormat()
				&& ((m_AddressFormatPanel.isJapaneseFormatSelected() != m_NoticesJob
						.getUseJapanese())))
			return 11;
		if (m_NoticesEOs.getPromptOrganizationAddress()
				&& ((m_AddressFormatPanel.isOrganizationAddressSelected() != m_NoticesJob
						.getUseOrganization())))
			return 12;
		if (m_PrintTelPanel.isTelSelected() != m_NoticesJob.getPrintTel())
			return 13;
		if (m_PrintTelPanel.isTotalSelected() != m_NoticesJob.getIncludeTotal())
			return 14;
		// Auto-notice and FTP settings are compared only when that panel exists. m_FTPDetails must
		// then be non-null; setCriteriaFromJob creates it.
		if (m_AutoNoticesPanel != null) {
			if (m_AutoNoticesPanel.isAutomatic() != m_NoticesJob
					.getAutoNoticesOn())
				return 15;
			if (m_AutoNoticesPanel.isMoveAll2Print() != m_NoticesJob
					.getAll2Print())
				return 16;
			if (m_AutoNoticesPanel.isSendViaFTP() != m_NoticesJob
					.getSendViaFTP())
				return 17;
			if (m_FTPDetails.getProtoString().compareTo(
					m_NoticesJob.getFTPData()) != 0)
				return 18;
		}
		milprinter mp = milprinter.getFormPrinter();
		Printer p = mp.getPrinter();
		// With no form printer the output file and printer ID are not compared.
		if (p != null) {
			String sDest = p.getDestination(mp);
			if ((sDest == null) || (!sDest.equals(m_NoticesJob.getOutputFile())))
				return 19;
			if (!p.getPrinterID().equals(m_NoticesJob.getPrinterId()))
				return 20;
		}
		// the EO groups panel may not exist
		if ((m_EOGroupsPanel != null)
				&& ((m_EOGroupsPanel.getCurrentEOGroup() != m_NoticesJob
						.getEOGroup())))
			return 21;
		if (m_PRChargesPanel.getPatronRangeProtoString().compareTo(
				m_NoticesJob.getPatronRange()) != 0)
			return 22;
		if (m_PRChargesPanel.getChargesIncurredAfterProtoString().compareTo(
				m_NoticesJob.getChargeAfterDate().toString()) != 0)
			return 23;
		if (m_PRChargesPanel.getChargesIncurredBeforeProtoString().compareTo(
				m_NoticesJob.getChargeBeforeDate().toString()) != 0)
			return 24;
		if (m_PRChargesPanel.getChargesTransferredAfterProtoString()
				.compareTo(m_NoticesJob.getTransferAfterDate().toString()) != 0)
			return 25;
		if (m_PRChargesPanel.getChargesTransferredBeforeProtoString()
				.compareTo(m_NoticesJob.getTransferBeforeDate().toString()) != 0)
			return 26;
		if (m_PRChargesPanel.getAmountGreaterThanProtoString().compareTo(
				m_NoticesJob.getChargeAmountMin().toUnformattedString()) != 0)
			return 27;
		if (m_PRChargesPanel.getAmountLessThanProtoString().compareTo(
				m_NoticesJob.getChargeAmountMax().toUnformattedString()) != 0)
			return 28;
		if (m_PRChargesPanel.getCheckoutLimitProtoString().compareTo(
				m_NoticesJob.getCheckoutLimit()) != 0)
			return 29;
		// The circ text is compared only for checkout-type notices. The int is turned into a
		// string by concatenating it with "".
		if (m_NoticesTypePanel.isPRCheckouts()
				&& m_PRChargesPanel.getCheckoutCircTextProtoString()
						.compareTo("" + m_NoticesJob.getCheckoutCircText()) != 0)
			return 30;
		if (m_LimitPtypesPanel.getPtypeProtoString().compareTo(
				m_NoticesJob.getPatronPtypeLimit()) != 0)
			return 31;
		if (m_NoticesButtonPanel.getEmailSubject() != m_NoticesJob.getEmailSubjectText())
			return 32;
		return 0;
	}

	private void doCloseFromJob() {
		// if anything has changed, prompt for save before closing
		JDialog d = getTopLevelJDialog();
		if (d == null)
			return;
		int changed = 0;
		if ((changed = jobDataChanged()) > 0) {
			milmsgbox m = new milmsgbox(m_String.getString("Close Job"), 6);
			if (m_sKey == null)
				m.addObjElement(new JLabel(m_String.getString("Save new job?")));
			else
				m
						.addObjElement(new JLabel(
								m_String.getString("The data has changed.  Save changes?")));
			Object output = m.showDialog(this);
			// A reply of -1 closes without saving. Yes saves and closes only if the save succeeds.
			// Any other reply leaves the dialog open.
			switch (((Integer) output).intValue()) {
			case -1:
				break;
			case 0: // yes
				if (!saveHandler(false, true))
					return; // stay open if saving failed
				break;
			default:
				return;
			}
		}
		// Clearing the job and name here means the next job starts with no baseline.
		m_NoticesJob = null;
		m_sJobName = "";
		d.hide();
	}
	public void doClose() {
		// Protocol version 0 has no saved jobs, so closing only resets the criteria.
		if (milnoticesprotocol.getVersion() == 0) {
			resetNoticeCriteria();
		} else {
			if (!m_NoticesSendTablePanel.isLoaded())
				doCloseFromJob();
			else
				resetNoticeCriteria();
		}
	}

	// this should return false if, for instance, the user hits cancel
	private boolean confirmJobName(boolean bSaveAs) {
		boolean bRetVal = false;
		milmsgbox m = new milmsgbox((bSaveAs || (m_sKey == null)) ? m_String
				.getString("Save Job As?") : m_String.getString("Save Job?"), 5);
		if (m_JobFTPPanel == null) {
			m_JobFTPPanel = new JobFTPPanel(this);
			m_JobFTPPanel.startPanel();
		}
		// A null name is passed for a new job or "save as", so the field starts empty. FTP details
		// are passed only when notices are automatic and sent via FTP.
		m_JobFTPPanel.setData((m_sKey == null || bSaveAs) ? null : m_sJobName,
				(m_AutoNoticesPanel == null || !m_AutoNoticesPanel
						.isAutomatic() || !m_AutoNoticesPanel.isSendViaFTP()) ? null
						: m_FTPDetails);
		m.addObjElement(m_JobFTPPanel);
		m.addOptButton("&OK");
		m.addOptButton("&Cancel");
		Object output = m.showDialog(this);
		switch (((Integer) output).intValue()) {
		case 0: // OK
			m_sJobName = m_JobFTPPanel.getData(m_sJobName, m_FTPDetails);
			bRetVal = true;
		}
		m = null;
		return bRetVal;
	}

	private void setJobFromCriteria(NoticesJob nj, boolean bUseDefaultFTPData) {
		nj.setNoticeType(m_NoticesTypePanel.getProtoString());
		String sLoc = m_LocationPanel.getProtoString();
		// A null location is stored as "". Any location other than "current" stores portloca 0.
		if (sLoc == null)
			sLoc = "";
		nj.setLocation(sLoc);
		nj
				.setPortloca(sLoc.compareTo("current") == 0 ? m_LocationPanel
						.getPortloca()
						: 0);
		nj.setAddressOne(m_AddressPanel.getAddressOneProtoString());
		nj.setAddressTwo(m_AddressPanel.getAddressTwoProtoString());
		nj.setFirmAddress(m_AddressPanel.getFirmAddressProtoString());
		nj.setOdueLevel(m_PullDownLimitsPanel.getOdProtoString());
		nj.setOdue2ndLevel(m_PullDownLimitsPanel.getOd2ndProtoString());
		nj.setSort(m_NoticesButtonPanel.getSortProtoString());
		nj.setUseJapanese(m_AddressFormatPanel.isJapaneseFormatSelected());
		nj.setUseOrganization(m_AddressFormatPanel
				.isOrganizationAddressSelected());
		nj.setPrintTel(m_PrintTelPanel.isTelSelected());
		nj.setIncludeTotal(m_PrintTelPanel.isTotalSelected());
		nj
				.setAutoNoticesOn(m_AutoNoticesPanel != null ? m_AutoNoticesPanel
						.isAutomatic()
						: false);
		nj
				.setAll2Print(m_AutoNoticesPanel != null ? m_AutoNoticesPanel
						.isMoveAll2Print()
						: false);
		nj
				.setSendViaFTP(m_AutoNoticesPanel != null ? m_AutoNoticesPanel
						.isSendViaFTP()
						: false);
		nj.setJobName(m_sJobName);
		milprinter mp = milprinter.getFormPrinter();
		Printer p = mp.getPrinter();
		nj.setOutputFile(p != null ? p.getDestination(mp) : null);
		nj.setPrinterId(p != null ? p.getPrinterID() : null);
		String s;
		if (m_AutoNoticesPanel != null) {
			// The default job carries no FTP host data or custom commands, so restoring defaults
			// clears them.
			if (bUseDefaultFTPData)
				s = "::::"; // empty FTP data
			else
				s = m_FTPDetails.getProtoString();
		} else
			s = "";
		nj.setFTPData(s);
		nj
				.setFTPCustomCommands(m_AutoNoticesPanel != null ? bUseDefaultFTPData ? ""
						: m_FTPDetails.getCustomCommand()
						: "");
		nj
				.setSchedule(m_AutoNoticesPanel != null ? m_AutoNoticesPanel
						.getSchedule() : "");
		// we might not have this panel
		if (m_EOGroupsPanel != null)
			nj.setEOGroup(m_EOGroupsPanel.getCurrentEOGroup());
		nj.setPatronRangeType(m_PRChargesPanel.getPatronRangeTypeProtoString());
		nj.setPatronRange(m_PRChargesPanel.getPatronRangeProtoString());
		nj
				.setPatronPtypeLimit(m_LimitPtypesPanel
						.getPtypeProtoString());
		nj
				.setChargeAfterDate(new MilDenseTimestamp(m_PRChargesPanel
						.getChargesIncurredAfterProtoString()));
		nj
				.setChargeBeforeDate(new MilDenseTimestamp(m_PRChargesPanel
						.getChargesIncurredBeforeProtoString()));
		nj
				.setTransferAfterDate(new MilDenseTimestamp(m_PRChargesPanel
						.getChargesTransferredAfterProtoString()));
		nj
				.setTransferBeforeDate(new MilDenseTimestamp(m_PRChargesPanel
						.getChargesTransferredBeforeProtoString()));
		nj
				.setChargeAmountMax(new money(m_PRChargesPanel
						.getAmountLessThanProtoString()));
		nj
				.setChargeAmountMin(new money(m_PRChargesPanel
						.getAmountGreaterThanProtoString()));
		nj.setCheckoutLimit(m_PRChargesPanel.getCheckoutLimitProtoString());
		nj.setEmailSubjectText(m_NoticesButtonPanel.getEmailSubject());
		// For checkout notices the panel text must parse as an int; otherwise Integer.parseInt
		// throws NumberFormatException.
		if (nj.getNoticeType().equals("prcheckouts")) {
			int i = Integer.parseInt(m_PRChargesPanel
					.getCheckoutCircTextProtoString());
			nj.setCheckoutCircText(i);
		} else
			nj.setCheckoutCircText(m_NoticesEOs.getCheckoutCircText());
	}

	/**
	 * The defaults are captured once, from the criteria shown on the first call. Later calls
	 * restore that same snapshot.
	 */
	private void initDefaultJob() {
		if (m_DefaultJob == null) {
			m_DefaultJob = new NoticesJob();
			setJobFromCriteria(m_DefaultJob, true);
		}
	}

	public void restoreDefaultCriteria() {
		initDefaultJob();
		// The printer is left unchanged. The EO group is applied.
		setCriteriaFromJob(m_DefaultJob, false, true);
	}

	private void saveJob() {
		// the job data is saved; mirror the current criteria
		m_NoticesJob = null; // make sure
		// A fresh job replaces the baseline, so jobDataChanged compares against what was just
		// saved.
		m_NoticesJob = new NoticesJob();
		setJobFromCriteria(m_NoticesJob, false);
	}

	private void showErrorMessage(String sError) {
		milmsgbox mb = new milmsgbox(m_String.getString("Error"));
		mb.addMessage(sError);
		// we could get a NULL parent but it's probably ok
		mb.showDialog(getTopLevelJDialog());
	}

	final boolean saveHandler(boolean bSaveAs, boolean bExitting) {
		if (!prepareStuff(false))
			return false;	
		if (!confirmJobName(bSaveAs))
			return false; // cancel
		NoticesJob nj = new NoticesJob();
		// we need this here to pass to our server
		setJobFromCriteria(nj, false);
		if ((m_sKey == null) || bSaveAs) {
			// new job or "save as": the server hands back a new key
			Hashtable h = milnoticesprotocol.doNoticesSaveJob(nj,
					m_PullDownLimitsPanel.getMinBillsAndFineProtoString());
			// On exit the server reply is not examined, and the caller closes the dialog.
			if (!((m_sKey == null) || bSaveAs) || bExitting)
				return true; // if we're exitting, we're done
			String sStatus = (String) h.get("status");
			// A missing status counts as failure. An error is shown only if the server sent a
			// message.
			if ((sStatus == null) || (sStatus.compareTo("ok") != 0)) {
				String sError = (String) h.get("error_mesg");
				if (sError != null)
					showErrorMessage(sError);
				return false;
			}
			String sKey = (String) h.get("key");
			if (sKey == null) {
				// if we're expecting a key (but get none), we fail
				return false;
			}
			// The key and baseline change only after the server accepts the job and returns a key.
			m_sKey = sKey;
			saveJob();
			getTopLevelJDialog().setTitle(
					m_String.getString("Notices Job:  ") + m_sJobName);
		} else {
			Hashtable h = milnoticesprotocol.doNoticesUpdateJob(nj,
					m_PullDownLimitsPanel.getMinBillsAndFineProtoString(),
					m_sKey);
			String sStatus = (String) h.get("status");
			// A failed update shows the error but still returns true, so a closing dialog still
			// closes.
			if ((sStatus != null) && (sStatus.compareTo("ok") == 0))
				getTopLevelJDialog().setTitle(
						m_String.getString("Notices Job:  ") + m_sJobName);
			else {
				String sError = (String) h.get("error_mesg");
				if (sError != null)
					showErrorMessage(sError);
			}
			// unless exitting, reset our mirrored job
			if (!bExitting) {
				saveJob();
			}
		}
		return true;
	}
	


	final void tryPreparingNotices() {
		if (m_NoticesSendTablePanel != null) {
            if (!prepareStuff(true)) {
                return;
            }
            // The actions are disabled only after a successful load, so a loaded job cannot be
            // prepared or saved again.
            if (m_NoticesSendTablePanel.tryLoading()) {
                if (m_PrepareAction != null) {
                    m_PrepareAction.setEnabled(false);
                }
                if (m_SaveAsAction != null) {
                    m_SaveAsAction.setEnabled(false);
                }
                if (m_SaveAction != null) {
                    m_SaveAction.setEnabled(false);
                }
            }
		}
	}

	private void setCriteriaFromJob(NoticesJob nj, boolean bSetPrinter) {
		setCriteriaFromJob(nj, bSetPrinter, false);
	}

	private void setCriteriaFromJob(NoticesJob nj, boolean bSetPrinter,
			boolean bUpdateCriteriaByEOGroup) {
		m_sJobName = nj.getJobName();
		m_NoticesSendTablePanel.setOfferTNS(m_NoticesEOs.getOfferTNS());
		// The notice type is set before the pull-down limits, because isBillOrFinesType reads the
		// type panel's state.
		m_NoticesTypePanel.setNoticeType(nj.getNoticeType(), this,
				m_NoticesEOs.getOfferItemPageList(), m_NoticesEOs
						.getOfferBibPageList(), m_NoticesEOs.getOfferTNS());
		m_LocationPanel.setLocationValues(nj.getLocation(), nj.getPortloca());
		m_PullDownLimitsPanel.setPullDownLimits(nj.getOdueLevel(), nj
				.getOdue2ndLevel(), m_NoticesEOs.getBillsAndFinesMinAmount(),
				m_NoticesEOs.getDisableChangeAddress(), m_NoticesTypePanel
						.isBillOrFinesType());
		m_NoticesButtonPanel.setSort(nj.getSort());
		m_NoticesButtonPanel.setEmailSubject(nj.getEmailSubjectText());
		m_PrintTelPanel.setPrintTel(nj.getPrintTel(), nj.getIncludeTotal());
		if (m_AddressFormatPanel != null) {
			// Mode is 1 for "prcharges", 2 for "prorgcharges", and 0 for every other type.
			int nMode = 0;
			if (nj.getNoticeType().equals("prcharges"))
				nMode = 1;
			else if (nj.getNoticeType().equals("prorgcharges"))
				nMode = 2;
			m_AddressFormatPanel.setAddressFormats(nj.getUseJapanese(), false, nj
					.getUseOrganization(), m_NoticesEOs
					.getPromptJapaneseFormat(), false, m_NoticesEOs
					.getPromptOrganizationAddress(), nMode);
		}
		m_AddressPanel.setAddressPtypes(nj.getAddressOne(), nj
				.getAddressTwo(), nj.getFirmAddress(), m_NoticesEOs
				.getShowFirmAddress());
		// The tooltip is copied after the address panel is updated, so it shows the new values.
		m_PullDownLimitsPanel.setAddressButtonToolTipText(m_AddressPanel
				.getToolTipText());
		if (m_AutoNoticesPanel != null) {
			m_AutoNoticesPanel.setState(nj.getAutoNoticesOn(), nj.getAll2Print(),
					nj.getSendViaFTP(), nj.getSchedule());
			// The job's FTP data replaces any earlier details.
			m_FTPDetails = null;
			m_FTPDetails = new FTPDetails(nj.getFTPData(), nj.getFTPCustomCommands());
		}
		if (bSetPrinter) {
			milprinter mp = milprinter.getFormPrinter();
			// The printer is switched only if the job's printer ID is found; otherwise the current
			// printer stays.
			Printer p = mp.lookupPrinterByID(nj.getPrinterId());
			if (p != null) {
				p.setDestination(mp, nj.getOutputFile());
				mp.setPrinter(p);
			}
		}
		// The EO group is applied only when requested, and the call then always passes false as
		// its second argument.
		if ((m_EOGroupsPanel != null) && bUpdateCriteriaByEOGroup)
			m_EOGroupsPanel.setEOGroup(nj.getEOGroup(),
					!bUpdateCriteriaByEOGroup, this);
		m_PRChargesPanel.setPRChargesLimits(nj.getPatronRange(),
				nj.getChargeAfterDate().toString(),
				nj.getChargeBeforeDate().toString(),
				nj.getTransferAfterDate().toString(),
				nj.getTransferBeforeDate().toString(),
				nj.getChargeAmountMin().toUnformattedString(), nj
						.getChargeAmountMax().toUnformattedString(),
				nj.getCheckoutLimit(),
				nj.getNoticeType().equals("prcheckouts") ? nj.getCheckoutCircText() : m_NoticesEOs
						.getCheckoutCircText());
		// The ptype tooltip below is copied after this call so it reflects the new range.
		m_LimitPtypesPanel.setPtypeRange(nj.getPatronPtypeLimit());
		m_PRChargesPanel.setLimitPtypeButtonToolTipText(m_LimitPtypesPanel
				.getToolTipText());
	}

	public boolean setCriteriaFromServer(String sKey, boolean bPrepare) {
		// Loading from the server needs protocol version 1 or later; version 0 returns false
		// without loading.
		if (milnoticesprotocol.getVersion() >= 1) {
			// A one-element array to receive the error message when loading fails.
			String[] sArray = new String[1];
			m_NoticesJob = null;
			m_NoticesJob = new NoticesJob();
			if (m_NoticesJob.loadFromServer(sKey, m_nMaxOverdueLevels, sArray)) {
				setCriteriaFromJob(m_NoticesJob, true, true);
				setKey(sKey);
				setFirstTimeInMode(true);
				if (bPrepare) {
					// prepare the loaded job's notices in the background
					iiithread t = new iiithread("saved notices preperation thread") {
						public void run() {
							tryPreparingNotices();
						}
					};
					t.start();
				}
				return true;
			} else {
				showErrorMessage(sArray[0]);
				return false;
			}
		}
		return false;
	}
	
	public boolean quit() {
		return quit(true);
	}

	/**
	 * Always returns true; doGUI and authorization do not change the result.
	 */
	public boolean quit(boolean doGUI) {
		if (doGUI && m_bIsAuthorized) {
		}

		return true;
	}
	
}
