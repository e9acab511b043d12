/*
 * Holds a scheduler task type: its id, its name, profile schema and editor strings, and the email
 * info for its four notifications, which is created on demand. createEmailInfo returns a separate
 * copy for editors to change, and setEmailInfo replaces the stored object. NameProxy wraps a type
 * so that its toString shows the name, for example as a list entry that still points back to the
 * type.
 */
package com.taltalix.scheduler.task;

public class TaskType {
	private int m_nID;
	private String m_sName;
	private String m_sProfileSchema;
	private String m_sProfileEditor;
	private EmailInfo m_emailInfo;

	public TaskType(int id, String name) {
		m_nID = id;
		m_sName = name;
	}

	public int getID() {
		return m_nID;
	}

	public String getName() {
		return m_sName;
	}

	public String getProfileSchema() {
		return m_sProfileSchema;
	}

	public void setProfileSchema(String schema) {
		m_sProfileSchema = schema;
	}

	public String getProfileEditor() {
		return m_sProfileEditor;
	}

	public void setProfileEditor(String editor) {
		m_sProfileEditor = editor;
	}

	/**
	 * Creates an empty EmailInfo on first access. This means createEmailInfo never copies from
	 * null, even before setEmailInfo is called.
	 */
	private EmailInfo getEmailInfo() {
		if (m_emailInfo == null) {
			m_emailInfo = new EmailInfo();
		}
		return m_emailInfo;
	}

	public void setEmailInfo(EmailInfo info) {
		// Keeps the reference as given. If null is passed, the next getEmailInfo creates a new
		// empty object.
		m_emailInfo = info;
	}

	public EmailInfo createEmailInfo() {
		return getEmailInfo().copy();
	}

	/**
	 * Eight strings, a subject and a message for each of begin, success, failure and end. Each is
	 * null until set.
	 */
	public static class EmailInfo {
		private String im_sBeginSubj, im_sBeginMsg;
		private String im_sSuccessSubj, im_sSuccessMsg;
		private String im_sFailureSubj, im_sFailureMsg;
		private String im_sEndSubj, im_sEndMsg;

		public String getBeginSubject() {
			return im_sBeginSubj;
		}
		public void setBeginSubject(String subject) {
			im_sBeginSubj = subject;
		}
		public String getBeginMessage() {
			return im_sBeginMsg;
		}
		public void setBeginMessage(String message) {
			im_sBeginMsg = message;
		}

		public String getSuccessSubject() {
			return im_sSuccessSubj;
		}
		public void setSuccessSubject(String subject) {
			im_sSuccessSubj= subject;
		}
		public String getSuccessMessage() {
			return im_sSuccessMsg;
		}
		public void setSuccessMessage(String message) {
			im_sSuccessMsg = message;
		}

		public String getFailureSubject() {
			return im_sFailureSubj;
		}
		public void setFailureSubject(String subject) {
			im_sFailureSubj = subject;
		}
		public String getFailureMessage() {
			return im_sFailureMsg;
		}
		public void setFailureMessage(String message) {
			im_sFailureMsg = message;
		}

		public String getEndSubject() {
			return im_sEndSubj;
		}
		public void setEndSubject(String subject) {
			im_sEndSubj = subject;
		}
		public String getEndMessage() {
			return im_sEndMsg;
		}
		public void setEndMessage(String message) {
			im_sEndMsg = message;
		}

		/**
		 * Copies all eight fields one by one. Strings are immutable, so later setter calls on
		 * either object do not affect the other.
		 */
		public EmailInfo copy() {
			EmailInfo copy = new EmailInfo();
			copy.setBeginSubject(getBeginSubject());
			copy.setBeginMessage(getBeginMessage());
			copy.setSuccessSubject(getSuccessSubject());
			copy.setSuccessMessage(getSuccessMessage());
			copy.setFailureSubject(getFailureSubject());
			copy.setFailureMessage(getFailureMessage());
			copy.setEndSubject(getEndSubject());
			copy.setEndMessage(getEndMessage());
			return copy;
		}
	}

	public NameProxy createNameProxy() {
		return new NameProxy(this);
	}

	/**
	 * Only TaskType can create one, through createNameProxy.
	 */
	public static class NameProxy {
		private TaskType im_type;

		private NameProxy(TaskType type) {
			im_type = type;
		}

		public TaskType getType() {
			return im_type;
		}

		public String toString() {
			// Returns the wrapped type's name, which is null if the type was built with a null
			// name.
			return im_type.getName();
		}
	}
}
