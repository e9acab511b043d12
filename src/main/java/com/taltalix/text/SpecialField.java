package com.taltalix.text;

import com.taltalix.spfld;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.Segment;

public class SpecialField extends MARCField implements ExpandableField {
	/**
	 * Name of this element, which is used in the 3-line display when this field is collapsed
	 */
	public static final String CollapsedContentName = "special_collapsed";
	protected static final Border gridBorder = BorderFactory.createEmptyBorder();
	protected static final char SPFLD_DELIMITER = '\u0002';

	/**
	 * True if the data contains SPFLD_DELIMITER characters.
	 */
	private boolean expanded;

	/* ************************************************************ */
	/*                          constructors                        */
	/* ************************************************************ */
	public SpecialField(RecordElement parent, int offs0, int offs1) {
		this(parent, offs0, offs1, false);
	}
	public SpecialField(RecordElement parent, int offs0, int offs1, boolean user) {
		super(parent, offs0, offs1, user);
	} // constructors

	/* ************************************************************ */
	/*                            loadChildren                      */
	/* ************************************************************ */
	/**
	 * Determines if the special field is currently collapsed or expanded
	 * based on the presence or absence of SP_FLD_DELIMITER characters.
	 *
	 * @param offs0 start offset
	 *
	 * @param offs1 end offset
	 */
	protected final void loadChildren(int offs0, int offs1) {
		this.expanded = false;
		Segment txt = new Segment();
		try {
			getDocument().getText(offs0, offs1 - offs0, txt);
			for (int i = 0; i < txt.count; i++) {
				if (txt.array[txt.offset + i] == SPFLD_DELIMITER) {
					this.expanded = true;
					break;
				}
			}
		} catch (BadLocationException e) {
			// Should never get here, but if we do, assume the
			// field data is NOT expanded
		}

		super.loadChildren(offs0, offs1);
	} // loadChildren

	/* ************************************************************ */
	/*                           createSubfields                    */
	/* ************************************************************ */
	protected final RecordElement createSubfields(int offs0, int offs1) {
		RecordElement elem;
		if (isExpanded()) {
			// (Re)create an expanded special field as a "fixfield array"
			elem = new SpecialFieldArray(this, offs0, offs1);
		} else {
			// (Re)create a collapsed special field as a list of subelements
			elem = new CollapsedContent(this, offs0, offs1);
		}
		return elem;
	} // createSubfields

	/* ************************************************************ */
	/*                           checkForAdjust                     */
	/* ************************************************************ */
	public void checkForAdjust(AbstractDocument.DefaultDocumentEvent evt) {
		Element sflds = getSubfields();
		if (sflds instanceof FixFields.FixFieldArray) {
			((FixFields.FixFieldArray) sflds).checkForAdjust(evt);
		}
	}

	/* ************************************************************ */
	/*                           toString                           */
	/* ************************************************************ */
	public String toString() {
		return "SpecialField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
	}

	/* ************************************************************ */
	/*                            isSpecial                         */
	/* ************************************************************ */
	public boolean isSpecial() {
		return true;
	} // isSpecial

	public ElementEditor getAuxiliaryEditor() {
		if (isExpanded()) {
			return null;
		} else {
			return super.getAuxiliaryEditor();
		}
	}

	public spfld getSpfldInstance() {
		char cMARCType = FieldUtils.getMARCType(getRecordDocument());
		return spfld.getInstance(cMARCType);
	} // getSpfldInstance

	public List getSpfldEntries() {
		Segment txt = new Segment();
		try {
			getSubfields().getText(txt);
		} catch (BadLocationException e) {
			return Collections.EMPTY_LIST;
		}
		return getSpfldEntries(txt);
	}

	private List getSpfldEntries(Segment txt) {
		return getSpfldEntries(txt, false);
	}

	private List getSpfldEntries(Segment txt, boolean sort) {
		int mtag = getMARCTag();
		StringBuffer ctrlTagsBuf = new StringBuffer(3);
		switch (mtag) {
			case 6 :
			case 7 :
				if (txt.count > 0) {
					ctrlTagsBuf.append(txt.array[txt.offset]);
				}
				break;
			case 8 :
				// Prefer the Leader if there is one; otherwise fall back to the field data
				LeaderField ldr = LeaderField.getLeaderField(getRecordDocument());
				if (ldr != null) {
					char leader6 = ldr.charAt(6);
					ctrlTagsBuf.append(leader6);
					if (leader6 == 'a' || leader6 == 't' || leader6 == 'm') {
						ctrlTagsBuf.append(',').append(ldr.charAt(7));
					}
				} else {
					if (txt.count > 41) {
						char leader6 = txt.array[txt.offset + 41];
						ctrlTagsBuf.append(leader6);
						if (leader6 == 'a' || leader6 == 't' || leader6 == 'm') {
							ctrlTagsBuf.append(',');
							if (txt.count > 42) {
								ctrlTagsBuf.append(txt.array[txt.offset + 42]);
							}
						}
					}
				}
				break;
		}
		return getSpfldInstance().getEntries(getRecordType(), FieldUtils.getMARCTagStr(mtag), ctrlTagsBuf.toString(), sort);
	}

	/* ************************************************************ */
	/*                   getDefaultContent                          */
	/* ************************************************************ */
	public String getDefaultContent() {
		RecordDocument doc = getRecordDocument();
		char type = FieldUtils.getMARCType(doc);
		int mtag = getMARCTag();
		return FieldUtils.getDefaultSpfldContent(doc, type, mtag);
	} // getDefaultContent

	/* ************************************************************ */
	/*                   isExpanded                                 */
	/* ************************************************************ */
	public boolean isExpanded() {
		return this.expanded;
	} // isExpanded

	/* ************************************************************ */
	/*                      toggleExpand                            */
	/* ************************************************************ */
	public int toggleExpand(int offs) {
		RecordElement sflds = getSubfields();

		// If the offset is in the subfields, try to convert it to an
		// equivalent offset within the content, since the subfields are
		// going to be replaced.
		int newOffs = offs;
		if (offs >= sflds.getStartOffset() && offs < sflds.getEndOffset()) {
			newOffs = convertOffset(offs);
		}

		String str = sflds.getText();
		str = isExpanded() ? collapse(str) : expand(str);

		try {
			int start = sflds.getStartOffset();
			int len = sflds.getEndOffset() - start - 1;
			ReplaceRequest req = new ReplaceRequest(start, len, str, false);
			sflds.getRecordDocument().replace(req);
		} catch (BadLocationException e) {
			// Shouldn't happen
			System.err.println("Couldn't expand/collapse special field: " + e);
			e.printStackTrace();
			newOffs = offs;
		}
		return newOffs;
	} // toggleExpand

	/**
	 * Expands the 1-line content string from an uncollapsed
	 * special field to the multi-line delimited format.
	 *
	 * @param sData special-field content
	 * @return expanded (multi-line) special-field content
	 */
	private String expand(String sData) {
		StringBuffer buf = new StringBuffer(200);
		for (Iterator i = getSpfldEntries().iterator(); i.hasNext();) {
			spfld.Entry entry = (spfld.Entry) i.next();
			if (entry.isPlaceHolder()) {
				continue;
			}
			int entryOffs = entry.getLogicalOffset();
			int entryLen = entry.getLength();
			int entryEnd = Math.min(entryOffs + entryLen, sData.length());
			// Append the entry id followed by a delimiter.
			buf.append(entry.getID()).append(SPFLD_DELIMITER);
			if (entryOffs < entryEnd) {
				// If there is content for this entry, append it.
				buf.append(sData.substring(entryOffs, entryEnd));
			}
			if (i.hasNext()) {
				// If this is not the last entry, append the entry separator
				buf.append('\u0001');
			}
		}
		return buf.toString();
	} // expand

	/**
	 * Collapses the special field to a 1-line content string.
	 *
	 * @param sData multi-line special field content
	 * @return collapsed (one-line) special field content
	 */
	private String collapse(String sData) {
		String sContent = getDefaultContent();
		char[] data = sContent.toCharArray();
		Segment txt = new Segment();
		Element sflds = getSubfields();
		int cnt = sflds.getElementCount();
		for (int i = 0; i < cnt; i++) {
			Element elem = sflds.getElement(i);
			if (elem instanceof SpField) {
				SpField spFld = (SpField) elem;
				try {
					// Get the text & entry for the subfield
					spFld.getText(txt);
				} catch (BadLocationException e) {
					// Should never get here no matter what we do
				}
				spfld.Entry entry = spFld.getSpfldEntry();
				int entryOffs = entry.getLogicalOffset();
				int entryLen = entry.getLength();
				// Copy the subfield data into the content buffer.
				int txtCnt = (txt.count > entryLen) ? entryLen : txt.count;
				if (data.length < entryOffs + txtCnt) {
					// Expand the content buffer if the entry requires it
					data = padArray(data, entryOffs + txtCnt);
				}
				System.arraycopy(txt.array, txt.offset, data, entryOffs, txtCnt);
			}
		}
		return new String(data, 0, data.length);
	} // collapse

	private static char[] padArray(char[] ca, int len) {
		char[] chars = new char[len];
		System.arraycopy(ca, 0, chars, 0, ca.length);
		for (int i = ca.length; i < len; i++) {
			chars[i] = ' ';
		}
		return chars;
	} // padArray

	/**
	 * Converts the specified offset to the corresponding offset (location) in the
	 * resulting content of the special field after it is toggled. For example, if
	 * an offset is passed in that corresponds to the 2nd subfield in a special field,
	 * this returns the location in the resulting content corresponding to the
	 * subfield. Returns the specified offset if it is outside of the subfields.
	 *
	 * @param offs the offset to convert
	 * @return the offset in the resulting content
	 */
	private int convertOffset(int offs) {
		RecordElement sflds = getSubfields();
		int index = sflds.getElementIndex(offs);
		Element elem = sflds.getElement(index);
		int newOffs = offs;

		if (!isExpanded()) {
			// COLLAPSE field so offset could be anywhere in special field
			if (elem instanceof SubfieldTag) {
				// If the caret is somewhere in the special field
				// tag (subfield code), then set caret just beyond
				// tag, at the beginning of the data for that field.
				offs = elem.getEndOffset();
			}

			newOffs = sflds.getStartOffset();
			int relOffs = offs - sflds.getStartOffset();
			for (Iterator i = getSpfldEntries().iterator(); i.hasNext();) {
				spfld.Entry entry = (spfld.Entry) i.next();
				int entryOffs = entry.getLogicalOffset();
				int entryLen = entry.getLength();
				// Look for the entry that corresponds to the current subfield
				// and determine the corresponding offset in the collapsed
				// content string.
				if (!entry.isPlaceHolder()) {
					// If not a placeholder, then the content string will
					// contain the entry ID followed by a delimiter, so
					// skip over the size of the entry and the delimiter.
					newOffs += String.valueOf(entry.getID()).length() + 1;
				}
				if (relOffs < entryOffs || relOffs >= entryOffs + entryLen) {
					newOffs += entryLen + 1;
					continue;
				}
				newOffs += relOffs - entryOffs;
				break;
			}

		} else if (elem instanceof SpField) {
			SpField sfld = (SpField) elem;
			spfld.Entry entry = sfld.getSpfldEntry();
			newOffs = sflds.getStartOffset() + entry.getLogicalOffset();
			newOffs += offs - sfld.getStartOffset();
		}
		return newOffs;
	} // convertOffset

	/* ************************************************************ */
	/*                     SpecialFieldArray                        */
	/* ************************************************************ */
	public static class SpecialFieldArray extends FixFields.FixFieldArray {
		/**
		 * Name of this element, which is used for display in the
		 * expanded container.
		 */
		public static final String Name = "special_field_array";
		/**
		 * spfld instance used to get the entries in the container.
		 */
		private spfld im_spfld;

		/* ************************************************** */
		/*                      constructors                  */
		/* ************************************************** */
		protected SpecialFieldArray(RecordElement parent, int offs0, int offs1) {
			super(parent, offs0, offs1);
			RecordConstants.setGridBorder(this, gridBorder);
		} // constructors

		/* ************************************************** */
		/*                      getDelimiter                  */
		/* ************************************************** */
		protected char getDelimiter() {
			return SPFLD_DELIMITER;
		}

		/* ************************************************** */
		/*                       loadChildren                 */
		/* ************************************************** */
		protected void loadChildren(int offs0, int offs1) {
			im_spfld = spfld.getInstance(FieldUtils.getMARCType(getRecordDocument()));
			super.loadChildren(offs0, offs1);
		} // loadChildren

		/* ************************************************** */
		/*                         createContent              */
		/* ************************************************** */
		protected RecordElement createContent(int offs0, int offs1, String sNum) {
			spfld.Entry entry = im_spfld.getEntry(Integer.parseInt(sNum));
			RecordElement elem = new SpField(this, entry, offs0, offs1);
			elem.setValidator(Validator.getSpFieldValidator(entry));
			return elem;
		} // createContent

		/* ************************************************** */
		/*                          createNum                 */
		/* ************************************************** */
		protected FixFieldNumber createNum(int offs0, int offs1, String sNum) {
			return new SpecialFieldNumber(this, offs0, offs1, sNum);
		} // createNum

		/* ************************************************** */
		/*                         canReplaceAll              */
		/* ************************************************** */
		protected boolean canReplaceAll() {
			// SpecialField content strings are "flat" therefore the
			// entire content string segment can/should be passed to
			// the "replaceAll" method of each special field.
			return true;
		} // canReplaceAll

		/* ************************************************** */
		/*                           toString                 */
		/* ************************************************** */
		public String toString() {
			return "SpecialField.SpecialFieldArray(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
		}

		/* ************************************************** */
		/*                            getName                 */
		/* ************************************************** */
		public String getName() {
			return Name;
		} // getName

		/* ************************************************** */
		/*                            isSpecial               */
		/* ************************************************** */
		public boolean isSpecial() {
			return true;
		} // isSpecial

		public class SpecialFieldNumber extends FixFieldNumber {
			/**
			 * spfld Entry object representing the level within the array
			 */
			private spfld.Entry m_SpfldEntry;

			/* ************************************************** */
			/*                        constructors                */
			/* ************************************************** */
			protected SpecialFieldNumber(RecordElement parent, int offs0, int offs1, String sNum) {
				super(parent, offs0, offs1, null);
				m_SpfldEntry = im_spfld.getEntry(Integer.parseInt(sNum));
			} // constructors

			/* ************************************************** */
			/*  toString                                             */
			/* ************************************************** */
			public String toString() {
				return "SpecialField.SpecialFieldNumber(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
			}

			public int getFixnum() {
				return m_SpfldEntry.getID();
			}

			/* ************************************************** */
			/*                            getType                 */
			/* ************************************************** */
			public LabelledElement.Type getType() {
				return LabelledElement.Type.SPECIAL;
			} // getType

			/* ************************************************** */
			/*                            getLabel                */
			/* ************************************************** */
			public String getLabel() {
				return m_SpfldEntry.getLabel();
			} // getLabel

		} // end of class SpecialFieldNumber
	} // end of class SpecialFieldArray

	/* ************************************************************ */
	/*                       CollapsedContent                       */
	/* ************************************************************ */
	public class CollapsedContent extends RecordBranchElement {
		/* ************************************************** */
		/*                         constructor                */
		/* ************************************************** */
		protected CollapsedContent(RecordElement parent, int offs0, int offs1) {
			super(parent);
			loadChildren(offs0, offs1);
		} // constructor

		/* ************************************************** */
		/*                          loadChildren              */
		/* ************************************************** */
		protected void loadChildren(int offs0, int offs1) {
			spfld.getInstance(FieldUtils.getMARCType(getRecordDocument()));
			List entries;
			Segment txt = new Segment();
			try {
				getDocument().getText(offs0, offs1 - offs0, txt);
				entries = getSpfldEntries(txt, true);
			} catch (BadLocationException e) {
				entries = Collections.EMPTY_LIST;
			}

			Vector children = new Vector(entries.size());
			int endOffs = offs0;
			Iterator iter = entries.iterator();
			while (iter.hasNext()) {
				spfld.Entry entry = (spfld.Entry) iter.next();
				int startOffs = offs0 + entry.getLogicalOffset();
				if (startOffs >= offs1) {
					break;
				}
				endOffs = Math.min(startOffs + entry.getLength(), offs1);
				children.add(createValidContent(entry, startOffs, endOffs));
			}
			if (endOffs <= offs1) {
				children.add(createInvalidContent(endOffs, offs1));
			}

			// Copy the elements into an Element[]
			Element[] e = new Element[children.size()];
			children.copyInto(e);
			// Install the children using a single event. Since children
			// should always be currently empty when this method is called,
			// we can just blindly pass in this as an argument to the
			// RecordBranchElement.replace(int, int, Element[]) method.
			replace(0, 0, e);
		} // loadChildren

		/* ************************************************** */
		/*                         createValidContent         */
		/* ************************************************** */
		protected Element createValidContent(spfld.Entry entry, int offs0, int offs1) {
			if (entry.isPlaceHolder()) {
				return new SubfieldTag(this, offs0, offs1);
			} else {
				return new SpField(this, entry, offs0, offs1);
			}
		} // createValidContent

		/* ************************************************** */
		/*                         createInvalidContent       */
		/* ************************************************** */
		protected Element createInvalidContent(int offs0, int offs1) {
			RecordElement elem = new RecordContentElement(this, offs0, offs1) {
				protected Object getTextAttributes() {
					return RecordConstants.ErrorAttributes;
				}
			};
			return elem;
		} // createInvalidContent

		/* ************************************************** */
		/*                        canReplace                 */
		/* ************************************************** */
		/**
		 * This method lets subfields that are too narrow to display
		 * all of their content accept replaces that don't change their
		 * size. The changes to the replace request are only allowed
		 * for user-inititated changes.
		 *
		 * @param req the request to test
		 * @return true if the request can be performed, otherwise false
		 */
		public boolean canReplace(ReplaceRequest req) {
			if (!super.canReplace(req)) {
				return false;
			}

			if (req.userInitiated) {
				String s = (req.str != null) ? req.str : "";
				int insert = s.length();
				int remove = req.length;
				if (insert != remove) {
					if ((insert == 0) && (req.bias == Position.Bias.Forward)) {
						req.rejected = true;
						req.errorMsg = "delete next not implemented";
						return false;
					}
					// Replace the replace string with one of the right size.
					StringBuffer buf = new StringBuffer(remove);
					buf.append(s);
					for (int i = insert; i < remove; i++) {
						buf.append(' ');
					}
					req.str = buf.toString();
					// Hack the offset to be at the end of the inserted data
					req.completedPosition = req.offset + insert;
					req.adjusted = true;
				}
			}

			return true;
		} // canReplace

		/* ************************************************** */
		/*                         getName                    */
		/* ************************************************** */
		public String getName() {
			return CollapsedContentName;
		} // getName

		/* ************************************************** */
		/*                         toString                   */
		/* ************************************************** */
		public String toString() {
			return "SpecialField.CollapsedContent(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
		}

	} // end of inner class CollapsedContent

	/* ************************************************************ */
	/*                          SpecialFieldGridBorder              */
	/* ************************************************************ */
	private static class SpecialFieldGridBorder implements Border {
		/* ************************************************** */
		/*                            getBorderInsets         */
		/* ************************************************** */
		public Insets getBorderInsets(Component c) {
			return new Insets(1, 1, 0, 0);
		} // getBorderInsets

		/* ************************************************** */
		/*                            isBorderOpaque          */
		/* ************************************************** */
		public boolean isBorderOpaque() {
			return true;
		} // isBorderOpaque

		/* ************************************************** */
		/*                            paintBorder             */
		/* ************************************************** */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			g.drawLine(x, y, x + width - 1, y);
			g.drawLine(x, y, x, y + height - 1);
		} // paintBorder
	} // end of inner class SpecialFieldGridBorder	
} // end of class SpecialField
