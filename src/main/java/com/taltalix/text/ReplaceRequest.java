/*
 * Carries one text replacement between the editor and the record elements: the range and text to
 * put in, plus fields the handling code fills in to report completion, auto-selection, adjustment,
 * rejection, an error message or an auxiliary editor. initialize runs clear before storing the new
 * range, so one request object can be reused for the next edit.
 */
package com.taltalix.text;

import javax.swing.text.Position;

public final class ReplaceRequest
{
	public int offset;
	public int length;
	public Position.Bias bias;
	/**
	 * initialize maps a null argument to the empty string.
	 */
	public String str = "";
	public boolean overwrite;
	/**
	 * A value of -1 means no completed position has been set, and clear restores it.
	 */
	public int completedPosition = -1;
	public boolean autoSelect = false;
	public boolean userInitiated = false;
	public boolean complete = true;
	public boolean adjusted = false;
	public boolean rejected = false;
	public String errorMsg;
	
	// Optional auxiliary editor an element may offer for the range
	// being edited. For example a date field might provide a
	// Calendar editor.
	//
	private ElementEditor auxilaryEditor;

	protected ReplaceRequest() {}

	public ReplaceRequest(boolean userInitiated)
	{
		this.userInitiated = userInitiated;
	}

	public ReplaceRequest(int offs, int len, String str, boolean overwrite)
	{
		initialize(offs, len, str, overwrite);
	}

	public void initialize(int offs, int len, String str, boolean overwrite)
	{
		clear();
		this.offset = offs;
		this.length = len;
		this.str = str != null ? str : "";
		this.overwrite = overwrite;
	}

	/**
	 * An overwrite with zero length still covers the one character at the offset: offset 5, length
	 * 0 and overwrite give 6, while without overwrite the result is 5.
	 */
	public int getEndOffset()
	{
		return overwrite && length == 0 ? offset + 1 : offset + length;
	}

	/**
	 * Leaves userInitiated alone, so the origin of a reused request survives initialize.
	 */
	protected void clear()
	{
		offset = -1;
		length = 0;
		bias = Position.Bias.Forward;
		str = "";
		overwrite = false;
		completedPosition = -1;
		autoSelect = false;
		complete = true;
		adjusted = false;
		rejected = false;
		errorMsg = null;
		auxilaryEditor = null;
	}

	public int getCompletedPosition()
	{
		return completedPosition;
	}

	public boolean isAutoSelect()
	{
		return autoSelect;
	}

	public boolean wasRejected()
	{
		return rejected;
	}

	public String getErrorMessage()
	{
		return errorMsg;
	}

	/**
	 * A null editor is ignored, while a non-null one also marks the request rejected, so
	 * wasRejected reports true once an editor is set here.
	 */
	public void setAuxiliaryEditor(ElementEditor editor)
	{
		if (editor != null)
		{
			this.auxilaryEditor = editor;
			this.rejected = true;
		}
	}

	public ElementEditor getAuxiliaryEditor()
	{
		return auxilaryEditor;
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("ReplaceRequest[");
		buf.append("offset = ");
		buf.append(offset);
		buf.append(", length = ");
		buf.append(length);
		buf.append(", bias = ");
		buf.append(bias);
		buf.append(", str = '");
		buf.append(str);
		buf.append('\'');
		buf.append(", overwrite = ");
		buf.append(overwrite);
		buf.append(", completedPosition = ");
		buf.append(completedPosition);
		buf.append(", autoSelect = ");
		buf.append(autoSelect);
		buf.append(", userInitiated = ");
		buf.append(userInitiated);
		buf.append(", complete = ");
		buf.append(complete);
		buf.append(", adjusted = ");
		buf.append(adjusted);
		buf.append(", rejected = ");
		buf.append(rejected);
		buf.append(", errorMsg = '");
		buf.append(errorMsg);
		buf.append('\'');
		buf.append(']');
		return buf.toString();
	}
}
