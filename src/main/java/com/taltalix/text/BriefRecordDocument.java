package com.taltalix.text;

import com.taltalix.MilRomanize;
import com.taltalix.OptionKey;
import com.taltalix.common.Constants;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.core.PopModel;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.flddisp;
import com.taltalix.loginOptions;
import com.taltalix.optionscache;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.varflds;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

public class BriefRecordDocument extends AbstractRecordDocument
{
	public static final int SHOW_CODE		= 0;
	public static final int SHOW_DESC		= 1;
	public static final int SHOW_CODE_DESC	= 2;

	private List m_specs;

	private FieldSelector m_Selector;
	private WorkRec m_Record;

	private boolean m_bShow880;
	private boolean m_bShowFixFieldsInGrid = true;
	private int m_nFixFieldDisplay = SHOW_CODE_DESC;
	private FieldSpec.Var m_multiSpec;

	public BriefRecordDocument(boolean sierraBrief) {
		super(new RecordID(RecordType.ALL, 0), sierraBrief ?
				RecordStyleContext.getSierraBriefContext() :
				RecordStyleContext.getBriefContext());
	}
	
	public BriefRecordDocument(WorkRec rec, List specs, boolean sierraBrief) {
		super(new RecordID(RecordType.ALL, 0), sierraBrief ?
				RecordStyleContext.getSierraBriefContext() :
				RecordStyleContext.getBriefContext());
		setSpecs(specs);
		setRecord(rec);
	}

	public RecordID getRecordID() {
		if (m_Record != null) {
			return m_Record.getRecordID();
		}
		return null;
	}

	public boolean isEditable() {
		return false;
	}

	public void setSpecs(List specs) {
		setSpecs(specs, true);
	}

	public void setSpecs(List specs, boolean single) {
		m_specs = specs;
		m_multiSpec = null;
		if (!single) {
			m_Selector = new FieldSelector.ListFieldSelector(specs);

			Iterator i = specs.iterator();
			while (i.hasNext()) {
				FieldSpec spec = (FieldSpec) i.next();
				if (spec instanceof FieldSpec.Var) {
					char tag = ((FieldSpec.Var) spec).getTag();
					if (tag == '1' || tag == '2') {
						m_multiSpec = (FieldSpec.Var) spec;
						break;
					}
				}
			}
		} else {
			m_Selector = new FieldSelector.SingleListFieldSelector(specs);
		}
	}

	private FieldSelector getSelector() {
		return m_Selector;
	}

	/**
	 * Controls whether fixed fields are shown together in a grid at the top of the
	 * form (preceded by a field for the record type) or each on a line of its own.
	 */
	public void showFixFieldsInGrid(boolean b) {
		m_bShowFixFieldsInGrid = b;
	}

	public void setFixFieldDisplay(int n) {
		m_nFixFieldDisplay = n;
	}

	public void setShow880(boolean b) {
		m_bShow880 = b;
	}

	public boolean isShow880() {
		return m_bShow880;
	}

	/**
	 * Sets the WorkRec from which this document should obtain its content.
	 * The incoming rec can be one that needs to be loaded, so don't
	 * query it until isLoaded() == true
	 */
	public void setRecord(WorkRec rec) {
		IndexedFieldsCache.resetCache();

		if (rec != null) {
			m_Record = rec;
			updateDocument(rec.isLoaded() ? rec.getDocument() : null);
		} else {
			m_Record = null;
			updateDocument(null);
		}
	}

	private WorkRec getRecord() {
		return m_Record;
	}

	/*
	 * Create a varfield element for the brief doc.
	 */
	protected VarField createFieldElement(RecordElement parent, int offs0, int offs1, boolean user) {
		try {
			Segment txt = new Segment();
			getText(offs0, 2, txt);
			char tag = txt.array[txt.offset + 1];
			if (tag == '?') {
				return new PseudoVarField(parent, offs0, offs1);
			} else if (tag == '1' || tag == '2') {
				String label = varflds.getName(getRecordType(), String.valueOf(tag));
				return new PseudoMultiField(parent, offs0, offs1, label);
			} else if (RecordType.getFixFieldTags().indexOf(tag) > -1) {
				return new FixFields(parent, offs0, offs1);
			}
		} catch (BadLocationException e) {
		}
		VarField fld = super.createFieldElement(parent, offs0, offs1, true);
		RecordElement elem = fld.getTagElement();
		if (elem != null) {
			elem.setValidator(null);	// don't validate tags in brief view
		}
		return fld;
	}

	private void updateDocument(RecordDocument doc) {
		StringBuffer buf = new StringBuffer();
		StringBuffer fixfldBuf = new StringBuffer();
		UndoableEdit edit;

		if (doc == null) {
			try {
				if ((edit = initialize(buf)) != null) {
					fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
				}
			} catch (BadLocationException e) {
				System.err.println("BriefRecordDocument couldn't clear: " + e);
				e.printStackTrace();
			}
			return;
		}

		FieldSelector selector = getSelector();
		List fields = selector.getFields(doc);

		if (m_multiSpec != null) {
			boolean hasMulti = false;
			{
				int cnt = fields.size();
				for (int i = 0;  i < cnt;  ++i) {
					if (fields.get(i) instanceof MultiField) {
						hasMulti = true;
						break;
					}
				}
			}
			FixField ffld = getMultiFixField(doc, m_multiSpec);

			if (hasMulti) {
				for (int i = fields.size() - 1;  i >= 0;  --i) {
					if (fields.get(i) == ffld) {
						fields.remove(i);
						break;
					}
				}
			} else if (ffld != null) {
				boolean found = false;
				for (int i = fields.size() - 1;  i >= 0;  --i) {
					if (fields.get(i) == ffld) {
						found = true;
						break;
					}
				}

				if (! found) {
					int j = 0;
					Iterator i = m_specs.iterator();
					while (i.hasNext()) {
						FieldSpec spec = (FieldSpec)i.next();
						if (spec == m_multiSpec) {
							break;
						}

						while (j < fields.size()) {
							RecordElement elem = (RecordElement)fields.get(j);
							if (matches(spec, elem)) {
								++j;
							} else {
								break;
							}
						}
					}

					fields.add(j, new TransferableField(
							String.valueOf(m_multiSpec.getTag()),
							ffld.getContent()));
				}
			}
		}

		Object i18n = doc.getProperty("i18n");
		boolean checkBidi = Boolean.TRUE.equals(i18n);
		
		{
			int cnt = fields.size();
			for (int i = 0;  i < cnt;  ++i) {
				Object obj = fields.get(i);
				if (obj instanceof TransferableField) {
					buf.append(obj.toString());
					buf.append('\n');
				} else if (obj instanceof RecordElement) {
					RecordElement elem = (RecordElement)obj;
					if (elem == null) {
						FieldSpec spec = (FieldSpec)m_specs.get(i);
						char tag = '\0';
						if (spec instanceof FieldSpec.Var) {
							elem = getMultiFixField(doc, (FieldSpec.Var)spec);
							tag = ((FieldSpec.Var)spec).getTag();
						}
						if (elem != null) {
							buf.append(new TransferableField(String.valueOf(tag),
									elem.getContent()));
							buf.append('\n');
						}
					} else if (elem instanceof VarField) {
						VarField vfld = (VarField)elem;
						buf.append(new TransferableField(String.valueOf(vfld.getTag()), cleanField(vfld, checkBidi)));
						buf.append('\n');
						if (isShow880()) {
							VarField vfld880 = MilRomanize.getInstance().get880(vfld, getRecord());
							if (vfld880 != null) {
								buf.append(new TransferableField(String.valueOf(vfld.getTag()), cleanField(vfld880, checkBidi)));
								buf.append('\n');
							}
						}
					} else if (elem instanceof FixField) {
						FixField ffld = (FixField)elem;
						String sFixnum = ffld.getFixnumStr();
						String sContent = ffld.getContent();

						if (m_bShowFixFieldsInGrid) {
							fixfldBuf.append(sFixnum);
							fixfldBuf.append(' ');
							fixfldBuf.append(sContent);

							fixflds.Entry entry = ffld.getEntry();
							if (fixcodes.isValidated(entry)) {
								fixfldBuf.append(FixCodeField.DELIMITER);
								String desc = fixcodes.getInstance().getDescription(entry, sContent);
								fixfldBuf.append(desc != null ? desc : "");
							}
							fixfldBuf.append('\u0001'); // grid cell separator
						} else {
							PopModel model = fixcodes.getInstance().getModel(sFixnum);
							buf.append('\uff00');
							buf.append('?');
							buf.append(sFixnum);
							buf.append(' ');

							switch (m_nFixFieldDisplay) {
							case SHOW_DESC:
								if (model != null) {
									String sDesc = model.getDescription(sContent);
									if (sDesc != null) {
										buf.append(sDesc);
									}
									break;
								}//without a model, fall through to the sCode display mode

							case SHOW_CODE:
								buf.append(sContent);
								break;

							case SHOW_CODE_DESC:
							default:
								buf.append(sContent);

								if (model != null) {
									String sDesc = model.getDescription(sContent);
									if (sDesc != null) {
										buf.append(' ');
										buf.append(sDesc);
									}
								}
								break;
							}

							buf.append('\n');
						}
					}
				}
			}
		}

		if (fixfldBuf.length() > 0) {
			fixfldBuf.insert(0, '\uff00');
			fixfldBuf.insert(1, getRecordType().getTag());
			fixfldBuf.setCharAt(fixfldBuf.length() - 1, '\n');

			buf.insert(0, fixfldBuf);
		}

		try {
			if ((edit = initialize(buf)) != null) {
				fireUndoableEditUpdate(new UndoableEditEvent(this, edit));
			}
		} catch (BadLocationException e) {
			System.err.println("BriefRecordDocument couldn't update: " + e);
			e.printStackTrace();
		}
	}

	private String cleanField(VarField fld, boolean checkBidi) {
		if (checkBidi && fld instanceof MARCField) {
			MARCField mfld = (MARCField) fld;
			RecordDocument doc = mfld.getRecordDocument();	
			char marctype = FieldUtils.getMARCType(doc);
			boolean ltrDflt = doc instanceof AbstractRecordDocument ?
					((AbstractRecordDocument) doc).isLTRDominant() : true;
			boolean isLTR = flddisp.fieldIsLTR(mfld, marctype, ltrDflt);
			
			return flddisp.cleanMARCWithBidi(mfld, isLTR);
			
		} else {
			return flddisp.clean(fld);
		}
	}
	
	private static boolean matches(FieldSpec spec, RecordElement elem) {
		if (spec instanceof FieldSpec.Var) {
			char tag = ((FieldSpec.Var)spec).getTag();
			if (elem instanceof VarField) {
				return ((VarField)elem).getTag() == tag;
			}
		} else if (spec instanceof FieldSpec.Fix) {
			int fnum = ((FieldSpec.Fix)spec).getFixnum();
			if (elem instanceof FixField) {
				return ((FixField)elem).getFixnum() == fnum;
			}
		}

		return false;
	}

	private static FixField getMultiFixField(RecordDocument doc, FieldSpec.Var spec) {
		char tag = spec.getTag();
		if (tag == '1') {
			RecordType rectype = doc.getRecordType();
			if (rectype == RecordType.BIB          ||
					rectype == RecordType.ORDER    ||
					rectype == RecordType.CHECKIN  ||
					rectype == RecordType.PROGRAM
			) {
				return FieldUtils.getFixField(doc, FieldSpecFactory.getFix(Constants.getLocationFld(rectype)));
			}
		} else if (tag == '2') {
			if (doc.getRecordType() == RecordType.ORDER) {
				return FieldUtils.getFixField(doc, FieldSpecFactory.getFix("12"));
			}
		}
		return null;
	}

	public static class PseudoVarField extends VarField
	{
		private String im_sLabel;

		PseudoVarField(RecordElement parent, int offs0, int offs1) {
			super(parent, offs0, offs1);
		}

		protected RecordElement createSubfields(int offs0, int offs1) {
			RecordElement elem = null;
			if (offs0 < offs1) {
				try {
					Segment txt = new Segment();
					getDocument().getText(offs0, offs1 - offs0, txt);

					for (int i = 0;  i < txt.count;  ++i) {
						if (txt.array[txt.offset + i] != ' ') {
							continue;
						}
						String sFixnum = new String(txt.array, txt.offset, i);
						im_sLabel = fixflds.getName(sFixnum);

						int offs = offs0 + i + 1;
						RecordBranchElement subfields = new RecordBranchElement(this);
						RecordElement[] child = new RecordElement[2];
						child[0] = new HiddenElement(subfields, offs0, offs);
						child[1] = new RecordContentElement(subfields, offs, offs1);

						Validator val = Validator.getFixFieldValidator(
								FieldSpecFactory.getFix(sFixnum));
						if (val != null) {
							if (sFixnum.equals("43")) {
								loginOptions options = optionscache.getInstance();
								child[1].setValidator(DateValidator.getExpDateValidator(
										options.getIntValue(OptionKey.EXPIRY_ALERT_DAYS,0)));
							} else if (sFixnum.equals("56")) {
								child[1].setValidator(MBlockForBriefPatronValidator.getInstance());
							}
							FormattedGlyphPainter.Formatter fmt = val.getFormatter(child[1]);
							if(fmt != null) {  // check that the glyph has a formatter to attach
								RecordConstants.setFormatter(child[1],fmt);
							}
						}
						subfields.replace(0, 0, child);
						elem = subfields;
						break;
					}
				} catch (BadLocationException e) {
				}
			}
			if (elem == null) {
				elem = new RecordContentElement(this, offs0, offs1);
			}
			return elem;
		}

		/**
		 * Get the label to be used for this variable length record field
		 * @return java.lang.String
		 */
		public String getLabel()
		{
			return im_sLabel;
		}

		private static class HiddenElement extends RecordContentElement
		{
			private HiddenElement(RecordElement parent, int offs0, int offs1) {
				super(parent, offs0, offs1);
			}

			public boolean isBreakable() {
				return false;
			}

			public String getName() {
				return "occurrence_number";
			}
		}
	}

	static class PseudoMultiField extends VarField
	{
		private String im_sLabel;

		PseudoMultiField(RecordElement parent, int offs0, int offs1, String sLabel) {
			super(parent, offs0, offs1);
			im_sLabel = sLabel;
		}

		public String getLabel() {
			return im_sLabel;
		}
	}
}
