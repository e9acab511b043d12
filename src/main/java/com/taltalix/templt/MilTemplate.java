/*
 * Wraps a WorkRec being edited as a template, together with its current and last-saved template
 * code. It subscribes to the record document's property changes and reacts only to the FIX_PROMPTS
 * property, counting it as a change and passing the parsed FieldSpec.Fix list to registered
 * PromptListeners. The fixed-length prompts live in that document property as a fixnum string.
 * setFixFieldPrompts and setPromptInTemplate(FieldSpec.Fix) write it, and getFixFieldPrompts reads
 * it back. hasBeenChanged combines record edits, code edits and a local counter of description and
 * prompt changes.
 */
package com.taltalix.templt;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.VarField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

import javax.swing.event.EventListenerList;

public class MilTemplate implements PropertyChangeListener	
{
		
	public static final String FIX_PROMPTS= "new_code_fix";
	public static final String ALLOW_EMPTY= "allow_empty";
	
	private final WorkRec m_record;
	private String m_sSavedCode;
	private String m_sCode;
	/**
	 * Counts edits not tracked by the record or the code. It is raised by setDesc, FIX_PROMPTS
	 * property events and setPromptInTemplate for a VarField, and reset by clearChanges.
	 */
	private int m_nChanges= 0;

	protected EventListenerList m_listenerList= new EventListenerList();

	public MilTemplate( WorkRec record, String sCode )
	{
		m_record= record;
		// Registers in the constructor, so close must be called to unregister from the document.
		m_record.getDocument().addPropertyChangeListener(this);
		m_sCode= sCode;
		m_sSavedCode= sCode;
	}

	public void close()
	{
		close(true);
	}

	public void close( boolean bCloseRec )
	{
		// Unregisters before optionally closing the record, so no further property events reach
		// this template.
		m_record.getDocument().removePropertyChangeListener(this);
		if (bCloseRec)
			m_record.close();
	}

	public void restoreCode()
	{
		// Reverts to the code recorded by the constructor or the last finalizeCode call.
		m_sCode= m_sSavedCode;
	}

	public void finalizeCode()
	{
		m_sSavedCode= m_sCode;
	}

	public boolean hasBeenChanged()
	{
		return (getRecord().hasBeenChanged() 
			|| isCodeChanged()
			|| m_nChanges > 0);
	}

	public void clearChanges()
	{
		m_nChanges= 0;
		getRecord().clearChanges();
	}

	public boolean isCodeChanged()
	{
		// m_sCode must be non-null here.
		return !m_sCode.equals(m_sSavedCode);
	}

	public RecordType getRecordType()
	{
		return m_record.getRecordID().getRecordType();
	}

	public String getSavedCode()
	{
		return m_sSavedCode;
	}

	public String getCode()
	{
		return m_sCode;
	}

	public void setCode( String sCode )
	{
		m_sCode= sCode;
	}

	public String getDesc()
	{
		String sDesc= (String)getDocument().getProperty("description");
		return (sDesc != null ? sDesc : "");
	}

	public void setDesc( String sDesc )
	{
		m_nChanges++;
		getDocument().putProperty("description", sDesc);
	}

	public WorkRec getRecord()
	{
		return m_record;
	}

	public RecordDocument getDocument()
	{
		return m_record.getDocument();
	}


	// return:		<record type> template: xxx: yyy
	// where xxx is the template code, yyy is the description of the template
	public String getTitle()
	{
		StringBuffer buf= new StringBuffer();
		buf.append(getRecordType().getDisplay());
		buf.append(' ');
		buf.append(milstring.getInstance().getString("template"));
		buf.append(": ");
		buf.append(getCode());
		buf.append(": ");
		buf.append(getDesc());
		return buf.toString();
	}

	public void propertyChange( PropertyChangeEvent e )
	{
		String propName= e.getPropertyName();
		if (propName.equals(FIX_PROMPTS))
		{
			// The new value is cast to String, so the FIX_PROMPTS property is expected to hold a
			// String.
			String sFixnums= (String)e.getNewValue();
			fireFixPromptsChanged(sFixnums);
			m_nChanges++;
		}
	}

	public void addFixFieldPrompts( List list )
	{
		// add in the fixed-length field prompts
		StringBuffer buf= new StringBuffer();
		// Builds the line "@new_code_fix=<value>", leaving the value empty when the property is
		// unset.
		buf.append('@');
		buf.append(FIX_PROMPTS);
		buf.append('=');
		String s= (String)getDocument().getProperty(FIX_PROMPTS);
		if (s != null)
			buf.append(s);

		list.add(buf.toString());
	}

	public List getFixFieldPrompts()
	{
		String s= (String)getDocument().getProperty(FIX_PROMPTS);
		// Returns an empty list when no prompts have been stored.
		return (s != null ? FieldSpecFactory.getFixSpecs(s) : Collections.EMPTY_LIST);
	}

	public void setFixFieldPrompts( List/*FieldSpec.Fix*/ specs )
	{
		StringBuffer buf= new StringBuffer();
		int cnt= specs.size();
		for( int i= 0; i < cnt; i++ )
		{
			Object o= specs.get(i);
			if (o instanceof FieldSpec.Fix)
			{
				FieldSpec.Fix spec= (FieldSpec.Fix)o;
				// Separates fixnums with commas, giving for example "a,b" for two specs whose
				// fixnum strings are a and b.
				if (i > 0)
					buf.append(',');

				buf.append(FieldUtils.getFixnumStr(spec.getFixnum()));
			}
		}

		getDocument().setDocumentProperty(FIX_PROMPTS, buf.toString());
	}

	public void setPromptInTemplate( VarField varfield, boolean bAdd )
	{
		varfield.setPromptInTemplate(bAdd);
		++m_nChanges;
	}

	public void setPromptInTemplate( FieldSpec.Fix fixSpec, boolean bAdd )
	{
		List fixnums= TemplateUtils.getPromptFixFields(getRecord());
		// Adds or removes one fixnum in the record's prompt list. List.remove(Object) drops only
		// the first equal Integer.
		if (bAdd)
			fixnums.add(new Integer(fixSpec.getFixnum()));
		else
			fixnums.remove(new Integer(fixSpec.getFixnum()));

		getDocument().setDocumentProperty(FIX_PROMPTS, fixnums.toString());
	}

	public boolean promptContains( FieldSpec.Fix fixSpec )
	{
		List fixnums= TemplateUtils.getPromptFixFields(getRecord());
		// Matches by Integer equality of the fixnum.
		return fixnums.indexOf(new Integer(fixSpec.getFixnum())) >= 0;
	}

	public String toString()
	{
		StringBuffer buf= new StringBuffer();
		buf.append(getRecordType());
		buf.append(' ');
		buf.append(getCode());
		return buf.toString();
	}


	public interface PromptListener extends EventListener
	{
		public void fixPromptsChanged( MilTemplate template, List/*FieldSpec.Fix*/ fixSpecs );
	}

	public static class TemplateID
	{
		private String im_sCode;
		private String im_sDesc;

		public TemplateID( String sCode, String sDesc )
		{
			im_sCode= sCode;
			im_sDesc= sDesc;
		}

		public String getCode() { return im_sCode; }
		public String getDesc() { return im_sDesc; }

		public void setCode( String sCode ) { im_sCode= sCode; }
		public void setDesc( String sDesc ) { im_sDesc= sDesc; }
	}

	public void addPromptListener( PromptListener l)
	{
		m_listenerList.add(PromptListener.class, l);
	}

	public void removePromptListener( PromptListener l)
	{
		m_listenerList.remove(PromptListener.class, l);
	}
  
	private void fireFixPromptsChanged( String sFixnums )
	{
		Object[] l= m_listenerList.getListeners(PromptListener.class);
		// Parses the fixnum string only when at least one listener is registered, and gives every
		// listener the same parsed list.
		if (l.length > 0)
		{
			List fixSpecs= FieldSpecFactory.getFixSpecs(sFixnums);
			for (int i = 0; i < l.length; i++) 
				((PromptListener)l[i]).fixPromptsChanged(this, fixSpecs);
		}
	}
}
