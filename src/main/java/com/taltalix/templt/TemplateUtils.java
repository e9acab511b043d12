/*
 * Reads, writes and manages record templates through requests to the server, sent with
 * milstdprotocol. saveTemplate strips and fills fields with prepareTemplate, verifies the record
 * while MARC format validation is off, then sends the serialized document through updateTemplate.
 * Template documents keep prompt settings as properties: "new_code_fix" holds fix-field numbers
 * and "prompt_var_fields" holds positions in the var-field list. Those positions are rebuilt into
 * VarField prompt flags on load and copy, and written back from the flags on save.
 * GUICatTemplateLoader sends a local file's bytes to the server and returns its reply as a
 * Response.
 */
package com.taltalix.templt;

import com.taltalix.AppContext;
import com.taltalix.MARCFormatManager;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordLoader;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.Response;
import com.taltalix.fixflds;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.BadLocationException;

public class TemplateUtils
{
	public static MilTemplate getEmptyTemplate(Object creator, RecordType rectype, String sCode)
	{
		WorkRec record = RecordUtils.getEmptyRecord(creator, rectype);
		FieldUtils.setFixField(record, FieldSpecFactory.getFix("80", rectype.getIdentifier()));
		return new MilTemplate(record, sCode);
	}

	public static MilTemplate getTemplate(Object creator, RecordType rectype, String sCode)
	{
		WorkRec record = WorkRec.getRecord(creator, rectype, sCode);
		if (record == null)
			return null;
		// Prompt flags are not stored on the fields themselves; they are rebuilt here from the
		// index list held in the document property.
		java.util.List/*<VarField>*/ varFields = getPromptVarFields(record);
		for(Iterator iter = varFields.iterator(); iter.hasNext();)
			((VarField)iter.next()).setPromptInTemplate(true);
		return new MilTemplate(record, sCode);
	}
	
	public static boolean saveTemplate(MilTemplate template,
								RecordBusyState busystate, UpdateHandler handler)
	{
		prepareTemplate(template);

		AbstractRecordDocument doc = template.getRecord().getDocument();
		// MARC format validation is turned off only for the verify call and turned back on only if
		// it was on before.
		boolean useMARCValidation = MARCFormatManager.isEnabledMARCFormatValidation(doc);
		
		if (useMARCValidation)
		{
			MARCFormatManager.setEnabledMARCFormatValidation(doc, false);
		}

		boolean verify = RecordUtils.verifyRecord(doc,
							new TemplateVerifier(),
							handler.getVerifyHandler());

		if (useMARCValidation)
		{
			MARCFormatManager.setEnabledMARCFormatValidation(doc, true);
		}

		// A failed verification returns before anything is sent to the server.
		if (!verify)
			return false;

		Map/*<String,Object>*/ response = updateTemplate(template, busystate);
		boolean bSaved = response.get("status").equals("ok");
		if (bSaved)
		{
			if (template.isCodeChanged())
			{
				// The lock on the previous code is released using getSavedCode() before
				// finalizeCode() is called; clearChanges then runs after every successful save.
				unlockTemplate(template.getRecordType(), template.getSavedCode());
				template.finalizeCode();
			}
			template.clearChanges();
		}
		return bSaved;
	}

	public static boolean deleteTemplate(RecordType rectype, String sCode)
	{
		removeTemplate(rectype, sCode);
		// The server response is discarded, so this always returns true.
		return true;
	}
	
	public static boolean lockTemplate(RecordType rectype, String sCode)
	{
		milproto.Request req = new milproto.Request("milrec_template_lock");
		req.put("rectype", rectype.getIdentifier());
		req.put("code", sCode);
		Map/*<String,Object>*/ response = milstdprotocol.sendRequest(req);
		return response.get("status").equals("ok");
	}
	
	public static void unlockTemplate(RecordType rectype, String sCode)
	{
		milproto.Request req = new milproto.Request("milrec_template_unlock");
		req.put("rectype", rectype.getIdentifier());
		req.put("code", sCode);
		milstdprotocol.sendRequest(req);
	}
	
	private static Map/*<String,Object>*/ removeTemplate(RecordType rectype, String sCode)
	{
		milproto.Request req = new milproto.Request("milrec_template_delete");
		req.put("rectype", rectype.getIdentifier());
		req.put("code", sCode);
		return milstdprotocol.sendRequest(req);
	}
	
	/**
	 * Returns true when the server answers "ok"; TemplateCodeDescPanel treats false as "code
	 * already exists".
	 */
	public static boolean checkTemplateCode(String sCode, RecordType rectype)
	{
		milproto.Request req = new milproto.Request("milrec_template_check_code");
		req.put("rectype", rectype.getIdentifier());
		req.put("code", sCode);
		Map/*<String,Object>*/ response = milstdprotocol.sendRequest(req);
		return response.get("status").equals("ok");
	}
	
	private static Map/*<String,Object>*/ updateTemplate(MilTemplate template,
														RecordBusyState busystate)
	{
		RecordDocument doc = template.getDocument();
		// Order sent: the description, fix-field prompts, prompt var-field indices and the
		// disable_sort directive, then the document lines from getTemplateData.
		List/*<String>*/ data = new Vector();
		data.add("@description=" + template.getDesc());
		template.addFixFieldPrompts(data);
		data.add("@prompt_var_fields=" + getPromptVarFieldsString(template));
		data.add("@disable_sort=true");
		data.addAll(getTemplateData(doc));
												
		milproto.Request req = new milproto.Request("milrec_template_update");
		req.put("rectype", doc.getRecordType().getIdentifier());
		req.put("code", template.getCode());
		req.put("savedcode", template.getSavedCode());
		req.put("gargv0", AppContext.getAppContext().getProgramName());
		req.put("busystate", busystate.toString());
		req.put("milrec_fldlist", data);
		return milstdprotocol.sendRequest(req);
	}


	private static List/*<String>*/ getTemplateData(RecordDocument doc)
	{
		List/*<String>*/ fields = new ArrayList/*<String>*/();
		try
		{
			doc.write(fields);
		}
		catch(BadLocationException e)
		{
			// A document write failure is rethrown as an Error instead of being returned to the
			// caller.
			throw new Error("updateTemplate couldn't write document: " + e);
		}

		List/*<String>*/ directives = new ArrayList/*<String>*/();
		List/*<FixFieldLine>*/ fixFields = new ArrayList/*<FixFieldLine>*/();
		List/*<String>*/ varFields = new ArrayList/*<String>*/();

		int cnt = fields.size();
		for (int i=0; i<cnt; ++i)
		{
			String s = (String) fields.get(i);
			if (s==null || s.length()==0)
				continue;

			if (s.charAt(0)=='@')
				directives.add(s);
			else if (s.length()>1 && s.charAt(1)==':')
				varFields.add(s);
			else
				fixFields.add(new FixFieldLine(s));
		}
		Collections.sort(fixFields);

		List/*<String>*/ data = new ArrayList/*<String>*/();
		data.addAll(directives);
		// The returned list holds FixFieldLine objects next to Strings; their toString gives back
		// the original line.
		data.addAll(fixFields);
		data.addAll(varFields);

		return data;
	}

	/**
	 * Wraps one fix-field line so it can be sorted by the tag and number from the text before its
	 * ':'.
	 */
	private static class FixFieldLine implements Comparable
	{
		private String im_sLine;
		private char im_cTag;
		private int im_nOffset;
		private int im_nFixnum;

		private FixFieldLine(String line)
		{
			im_sLine = line;

			im_cTag = 0;
			im_nOffset = 0;
			int index = line.indexOf(':');
			if (index>-1)
			{
				String sFixnum = line.substring(0, index);
				// The prefix must be a decimal number, or Integer.valueOf throws
				// NumberFormatException. A line with no ':' keeps tag 0 and number 0.
				im_nFixnum = Integer.valueOf(sFixnum).intValue();
				im_cTag = fixflds.getTag(sFixnum);
				im_nOffset = fixflds.getOffset(sFixnum);
			}
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof FixFieldLine))
				return false;

			return (compareTo(o)==0);
		}

		/**
		 * '!' tags sort before every other tag, other tags sort by character value, and a shared
		 * tag falls back to the field number. For example, tag 'a' with 12 comes before tag 'a'
		 * with 30, and both come before tag 'b'.
		 */
		public int compareTo(Object o)
		{
			if (!(o instanceof FixFieldLine))
				return -1;

			FixFieldLine ffl = (FixFieldLine) o;
			if (ffl.im_cTag != im_cTag)
			{
				if (im_cTag=='!')
					return -1;
				if (ffl.im_cTag=='!')
					return 1;
				return im_cTag - ffl.im_cTag;
			}
			return im_nFixnum - ffl.im_nFixnum;
		}

		public String toString()
		{
			return im_sLine;
		}
	}

	private static void prepareTemplate(MilTemplate template)
	{
		List/*<VarField>*/ varFields = FieldUtils.getVarFields(template.getRecord());
		Iterator i = varFields.iterator();
		while (i.hasNext())
		{
			VarField fld = (VarField) i.next();
			char tag = fld.getTag();
			// Var fields tagged ' ' or '?' that have no MARC tag are removed.
			if ((tag == ' ' || tag == '?') && fld.getMARCTag()==0)
				FieldUtils.removeField(fld);
			else if (fld.isMARC() && fld.getContent().length()==0 && tag != '_' )
			{
				try
				{
					RecordElement indElem = fld.getMARCIndicator1Element();
					if (indElem.getText().length()==0)
						indElem.setText(" ");
					indElem = fld.getMARCIndicator2Element();
					if (indElem.getText().length()==0)
						indElem.setText(" ");
				}
				catch(BadLocationException e)
				{
					System.err.println("Failed to write MARC Indicators: " + e);
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds a comma-separated list of positions, in getVarFields order, of the fields flagged to
	 * prompt. For example, flags on the first and third fields give "0,2". x advances for every
	 * field, flagged or not.
	 */
	private static String getPromptVarFieldsString(MilTemplate template)
	{
		boolean bAddComma = false;
		List/*<VarField>*/ varFields = FieldUtils.getVarFields(template.getRecord());
		StringBuffer sb = new StringBuffer();
		int x = 0;
		for(Iterator i = varFields.iterator();  i.hasNext();  ++x)
		{
			VarField varField = (VarField) i.next();
			if (varField.isPromptInTemplate())
			{
				if (bAddComma)
					sb.append(",");
				sb.append(String.valueOf(x));
				bAddComma = true;
			}
		}
		return sb.toString();
	}
	
	public static List/*<Integer>*/ getPromptFixFields(WorkRec rec)
	{
		// toString is overridden so the list prints in the same comma-separated form as the
		// "new_code_fix" property, such as "3,7" instead of "[3, 7]".
		List/*<Integer>*/ fields = new ArrayList/*<Integer>*/() {
			/**
			*  Lists the values separated by commas, without brackets.
			*/
			public String toString()
			{
				StringBuffer buf = new StringBuffer();
				Iterator i = iterator();
				boolean hasNext = i.hasNext();
				while (hasNext)
				{
					Object o = i.next();
					buf.append( (o==this) ? "(this Collection)" : String.valueOf(o) );
					hasNext = i.hasNext();
					if (hasNext)
						buf.append(",");
				}
				return buf.toString();
			}
		};
		RecordDocument doc = rec.getDocument();
		String s = (String) doc.getProperty("new_code_fix");
		if (s!=null)
		{
			StringTokenizer st = new StringTokenizer(s, ",");
			while (st.hasMoreTokens())
				fields.add(Integer.valueOf(st.nextToken().trim()));
		}
		return fields;
	}
	
	public static List/*<VarField>*/ getPromptVarFields(WorkRec rec)
	{
		List/*<VarField>*/ fields = new ArrayList/*<VarField>*/();
		String sTags = (String) rec.getDocument().getProperty("prompt_var_fields");
		if (sTags==null || sTags.length()==0)
		    return Collections.EMPTY_LIST;

		List/*<String>*/ tags = iiitok.split(sTags, ",");
		List/*<VarField>*/ varFields = FieldUtils.getVarFields(rec);
		for(Iterator i=tags.iterator();  i.hasNext(); )
		{
			int nIndex = Integer.parseInt((String) i.next());
			// An index outside the record's var-field list throws IndexOutOfBoundsException.
			fields.add(varFields.get(nIndex));
		}
		return fields;
	}
	
	public static void copyTemplate(MilTemplate srcTemplate, MilTemplate dstTemplate)
	{
		RecordUtils.copyRecord(srcTemplate.getRecord(), dstTemplate.getRecord());
		dstTemplate.getDocument().setDocumentProperty("new_code_fix", srcTemplate.getDocument().getProperty("new_code_fix"));
		// Prompt positions are read from the source and applied to the destination's var-field
		// list by the same indices, so they line up only as far as copyRecord keeps the var-field
		// order.
		String sPromptVar = getPromptVarFieldsString(srcTemplate);
		if ( sPromptVar != null && sPromptVar.length() > 0 )
		{
			List tags = iiitok.split(sPromptVar, ",");
			List varFields = FieldUtils.getVarFields(dstTemplate.getRecord() );
			for(Iterator i=tags.iterator();  i.hasNext(); )
			{
				int nIndex = Integer.parseInt((String) i.next());
				((VarField)varFields.get(nIndex)).setPromptInTemplate( true );
			}
		}
	}

	public static class GUICatTemplateLoader extends RecordLoader
	{
		private File m_file;

		public GUICatTemplateLoader(File file)
		{
			this.m_file = file;
		}

		/**
		 * Always reports a change and supports empty loads, so callers never skip the load.
		 */
		public boolean isChanged()
		{
			return true;
		}

		public boolean isSupportEmptyLoad()
		{
			return true;
		}

		public Response getRecordData(RecordID recID, RecordOp opcode)
		{
			if( m_file == null ) return null;
			
			// The whole file is read into one array sized from File.length() cast to int, so the
			// file must fit in an int-sized buffer.
			byte [] b = new byte[(int)m_file.length() ];
			try (FileInputStream inStream = new FileInputStream( m_file))
			{
				new DataInputStream( inStream ).readFully( b );
			}
			catch (IOException ioe)
			{
				// After a read error nothing is sent.
				ioe.printStackTrace();
				return null;
			}
	
			milproto.Request req = new milproto.Request( "milrec_template_guicat" );
			// Only the record type is taken from recID, and opcode is not used; the server
			// receives the type, size and raw bytes.
			req.put("rectype", recID.getRecordType().getIdentifier() );
			req.put("size", b.length );
			req.putBin("data",b);
			
			Map m = milstdprotocol.sendRequest(req);

			Response response = new Response();
			// A null reply from the server still yields an empty Response, not null.
			if( m != null) response.putAll( m );

			return response;
		}

	}





	public static class TemplateVerifier extends RecordVerifier
	{
		/**
		 * Each var field is visited itself before the visitor is passed into its contents through
		 * startVisitor.
		 */
		public void visitVarField(VarField vfld)
		{
			visit(vfld);
			vfld.startVisitor(this);
		}
	}








}
