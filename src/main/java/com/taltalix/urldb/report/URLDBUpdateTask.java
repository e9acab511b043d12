/*
 * Rewrites one URL to another inside the XML metadata of digital-item records, as a task run under
 * a progress dialog. doTask walks a snapshot of the shared update list and hands each entry to
 * processUpdate. processUpdate opens the record for writing, edits the metadata DOM through
 * processElement, saves it, rebuilds the record's transform fields and writes the record back,
 * with URLDBUpdateHandler reporting write failures. Outcomes (updated, busy, ignored or an error
 * message) are added to the summary shared with the handler, which callers read through
 * getReportSummary.
 */
package com.taltalix.urldb.report;

import com.taltalix.ProgressDialog;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordManager;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import com.taltalix.urldb.client.ClientUrldbManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class URLDBUpdateTask extends ProgressDialog.Task
{
	private JLabel m_label;
	private ApplicationContext m_context;
	private List<URLDBReportUpdate> m_updates;
	/**
	 * Total fixed at construction; it stays the progress maximum and the label's denominator while
	 * m_updates shrinks.
	 */
	private int m_nUpdateCnt;
	private URLDBReportSummary m_summary;
	private URLDBUpdateHandler m_updateHandler;

	URLDBUpdateTask(List<URLDBReportUpdate> updates)
	{
		m_updates = updates;
		m_nUpdateCnt = m_updates.size();
		m_summary = new URLDBReportSummary();
		m_label = new JLabel();
		// Formatting "9999 of 9999" first and freezing that preferred size keeps the label from
		// resizing as the counts change, for counts of up to four digits.
		updateLabel(9999, 9999);
		m_label.setPreferredSize(m_label.getPreferredSize());
		updateLabel(0, m_nUpdateCnt);
		m_context = ApplicationContext.Registry.lookup();
		m_updateHandler = new URLDBUpdateHandler();
	}

	private void updateLabel(int i, int cnt)
	{
		milstring ms = milstring.getInstance();
		String s = ms.format(
			"Updating %0 of %1 records...", String.valueOf(i), String.valueOf(cnt));
		m_label.setText(s);
		return;
	}

	URLDBReportSummary getReportSummary()
	{
		return m_summary;
	}


	public Component getComponent()
	{
		return m_label;
	}

	public void doTask()
	{
		// Iterates a copy because entries are removed from m_updates inside the loop.
		List<URLDBReportUpdate> updates = new ArrayList<URLDBReportUpdate>(m_updates);
		int cnt = updates.size();
		// Interruption is checked only between updates, so the update in progress always finishes.
		for (int i = 0; i < cnt && !isInterrupted(); i++)
		{
			URLDBReportUpdate update = updates.get(i);
			processUpdate(update);
			setValue(i + 1);
			updateLabel(i + 1, m_nUpdateCnt);
			// Removing each processed entry leaves m_updates holding only the unprocessed ones
			// after an interrupted run.
			m_updates.remove(update);
		}
		return;
	}

	public int getMaximumValue()
	{
		return m_nUpdateCnt;
	}

	private void processUpdate(URLDBReportUpdate update)
	{
		// Cleared first because the no-match branch below treats a null error as "nothing matched"
		// rather than "processElement failed".
		update.setError(null);
		String sRecord = update.getRecord();
		RecordID recID = null;
		try
		{
			// On failure recID stays null and every later step is skipped.
			recID = RecordID.Utils.createID(m_context, sRecord);
		}
		catch (Throwable t)
		{
			update.setError("Failed to create record ID");
			m_summary.addUpdate(update);
		}
		if (recID != null)
		{
			if (recID.getRecordType() == RecordType.DIGITEM)
			{
				String oldURL = update.getOldURL();
				if (oldURL != null && oldURL.length() != 0)
				{
					String newURL = update.getNewURL();
					if (newURL != null && newURL.length() != 0)
					{
						WorkRec rec = (WorkRec) RecordManager.Utils.openWrite(m_context, recID);
						// If the write open gave no lock, the update is reported busy and the
						// record closed without any edit.
						if (!rec.isLocked())
						{
							update.markBusy();
							m_summary.addUpdate(update);
							rec.close();
							return;
						}
						MetaData metadata = MetaData.getMetaData(rec);
						if (metadata != null)
						{
							XMLEditorModel model = null;
							try
							{
								model = metadata.getModel();
							}
							catch (Throwable t)
							{
								update.setError("Failed to parse metadata");
								m_summary.addUpdate(update);
								rec.close();
								return;
							}
							if (model != null)
							{
								// Large models are reported as an error and not edited.
								if (!model.isLarge())
								{
									boolean updated = false;
									Object root = model.getRoot();
									if (root instanceof Element)
									{
										try
										{
											updated = processElement((Element) root, oldURL, newURL);
										}
										catch (Throwable t)
										{
											update.setError("Failed to update metadata");
											m_summary.addUpdate(update);
											updated = false;
										}
									}
									if (updated)
									{
										metadata.stateChanged(null);
										if (metadata.save())
										{
											// After the save, the fields produced by the metadata
											// transform are removed and inserted again from
											// transformToFields, so the record's fields follow the
											// edited metadata.
											FieldSpec.Var.Matcher[] matchers = metadata.getTransformFields();
											if (matchers != null)
											{
												FieldSelector.VarFieldSelector selector
													= FieldSelector.getVarFields(matchers);
												FieldUtils.removeFields(rec, selector);
											}
											List fields = metadata.transformToFields();
											Iterator i = fields.iterator();
											while (i.hasNext())
											{
												Object obj = i.next();
												if (obj instanceof FieldSpec.Var)
												{
													VarField fld = FieldUtils.insertField(
														rec, (FieldSpec.Var) obj);
													// insertField can return null; only fields it
													// actually inserted get updateSkipField.
													if (fld != null)
													{
														FieldUtils.updateSkipField(fld);
													}
												}
											}
											// The handler must hold the current update so that
											// updateFailed can attach its message to the right
											// entry.
											m_updateHandler.setUpdate(update);
											if (RecordUtils.updateRecord(
												rec, RecordBusyState.LEAVEBUSY, m_updateHandler))
											{
												update.markUpdated();
												m_summary.addUpdate(update);
												// Only after the record write succeeds is the URL
												// database manager bean looked up; if it is found,
												// it is told of the URL change.
												RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
												ClientUrldbManager mgr = (ClientUrldbManager)beanFinder.findBeanByName("urldbManager");
												if(mgr != null)
													mgr.updateURL(oldURL, newURL);
											}
										}
										else
										{
											update.setError("Failed to save metadata");
											m_summary.addUpdate(update);
										}
									}
									else if (update.getError() == null)
									{
										update.markIgnored();
										m_summary.addUpdate(update);
									}
								}
								else
								{
									update.setError("Cannot update large metadata");
									m_summary.addUpdate(update);
									rec.close();
									return;
								}
							}
							else
							{
								update.setError("No metadata editor model");
								m_summary.addUpdate(update);
							}
						}
						else
						{
							update.setError("No metadata");
							m_summary.addUpdate(update);
						}
						// Closes the record on every path past the lock check that did not already
						// close it and return.
						rec.close();
					}
					else
					{
						update.setError("No updated URL");
						m_summary.addUpdate(update);
					}
				}
				else
				{
					update.setError("No original URL");
					m_summary.addUpdate(update);
				}
			}
			else
			{
				update.setError("Not a digital item");
				m_summary.addUpdate(update);
			}
		}
		return;
	}

	/**
	 * Walks the element's subtree depth first and edits matching Text nodes in place. It returns
	 * true if any replacement was made anywhere below e.
	 */
	private boolean processElement(Element e, String oldURL, String newURL) throws DOMException
	{
		boolean updated = false;
		NodeList children = e.getChildNodes();
		int cnt = children.getLength();
		for (int i = 0; i < cnt; i++)
		{
			Node child = children.item(i);
			if (child instanceof Text)
			{
				Text text = (Text) child;
				String data = text.getData();
				if (data != null)
				{
					// Finds http or https URLs in the text. Each one found is compared with oldURL
					// as a whole string, so a URL that only starts with oldURL is left alone.
					Pattern p = Pattern.compile("(https?://[a-zA-Z_0-9]*[~`@#$-_,\\//:;\\.a-zA-Z_0-9|&&[^<>]]*[^\"'<>\\s])");
					String trimmed = data.trim();
					// match positions are relative to the trimmed text; map them back into the node's data
					int offset = data.indexOf(trimmed);
					Matcher matcher = p.matcher(trimmed);
					while(matcher.find())
					{
						 String match = matcher.group();
						 if(match != null && match.equalsIgnoreCase(oldURL))
						 {
								 text.replaceData(offset + matcher.start(), oldURL.length(), newURL);
								 // Each replacement shifts the later text by the difference in
								 // length, so that difference is added to offset.
								 offset += newURL.length() - oldURL.length();
								 updated = true;
						 }
					}
				}
			}
			else if (child instanceof Element)
			{
				// The recursive call comes before the || so that every child subtree is processed
				// even after a match.
				updated = processElement((Element) child, oldURL, newURL) || updated;
			}
		}
		return updated;
	}

	/**
	 * Of its callbacks, only updateFailed does anything: it records the failure on the update set
	 * by setUpdate.
	 */
	private class URLDBUpdateHandler implements UpdateHandler
	{
		private URLDBReportUpdate im_update;

		private void setUpdate(URLDBReportUpdate update)
		{
			im_update = update;
		}

		public void updateSucceeded(WorkRec rec)
		{
		}

		public boolean updateFailed(UpdateHandler.Failure failure)
		{
			String message = failure.getMessage();
			// The message from the update layer is kept in the summary entry.
			im_update.setError("Failed to update record: " + message);
			m_summary.addUpdate(im_update);
			return false;
		}

		public void createSucceeded(WorkRec rec)
		{
		}

		public boolean createFailed(UpdateHandler.Failure failure)
		{
			return false;
		}

		public void deleteSucceeded(UpdateHandler.Record recdata)
		{
		}

		public RecordVerifier.Handler getVerifyHandler()
		{
			return null;
		}
	}
}
