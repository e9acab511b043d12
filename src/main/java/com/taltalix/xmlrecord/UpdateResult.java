package com.taltalix.xmlrecord;

/**
 * The outcome of storing one harvested record: what happened and the id of the record.
 */
public class UpdateResult {

	private final UpdateStatus m_status;
	private final XmlRecordId m_id;

	public UpdateResult(UpdateStatus status, XmlRecordId id) {
		m_status = status;
		m_id = id;
	}

	public UpdateStatus getStatus() {
		return m_status;
	}

	public XmlRecordId getId() {
		return m_id;
	}

	@Override
	public String toString() {
		return "UpdateResult[" + m_status + ", " + m_id + "]";
	}
}
