/*
 * Loads a record's field list from a response and turns each field string into parser callbacks. A
 * RecordLoader fetches the response, and the list under "milrec_fldlist" goes to parseFields. The
 * FieldSpec objects the parser returns are collected only when a result list is given. Before
 * parsing, collection records gain one link string per softlink owner, and digitem softlink fields
 * are rewritten as link strings, so both reach handleLink.
 */
package com.taltalix.common.record;

import com.taltalix.common.fields.Attachments;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.List;

public final class RecordFactory {
	private RecordFactory() {}

	/**
	 * Reads with RecordOp.READ through a DefaultLoader and returns the FieldSpec objects the
	 * parser built; the load status is dropped.
	 */
	public static List loadRecord(ApplicationContext context, RecordID id, RecordParser parser) {
		List parsedFields = new ArrayList();
		RecordLoader loader = new DefaultLoader(context);
		loadRecord(context, id, RecordOp.READ, loader, parser, parsedFields);
		return parsedFields;
	}

	public static class DefaultLoader extends RecordLoader {
		private ApplicationContext context;
		public DefaultLoader(ApplicationContext c) { context = c; }

		/**
		 * Sends a "milrec_read" request with the record ID and opcode as text and returns the
		 * reply as is.
		 */
		public Response getRecordData(RecordID recID, RecordOp op) {
			Request req = new Request("milrec_read");
			req.put("recnum", recID.toString());
			req.put("op", op.toString());
			return context.sendRequest(req);
		}
	}

	public static RecordStatus loadRecord(ApplicationContext context, RecordID id,
			RecordOp op, RecordLoader loader, RecordParser parser) {
		return loadRecord(context, id, op, loader, parser, null);
	}

	private static RecordStatus loadRecord(ApplicationContext context, RecordID id,
			RecordOp op, RecordLoader loader, RecordParser parser, List fields) {
		Response response = loader.getRecordData(id, op);
		RecordStatus status = RecordStatus.createStatus(response);
		List fldlist = response.getList("milrec_fldlist");
		// Without a field list, the response's status is returned, or an ERROR status is returned
		// when that status has no message.
		if ( fldlist == null ) {
			if ( status.getMessage() == null )
				status = RecordStatus.createStatus(RecordStatus.ERROR, "No fields in response!");
			return status;
		}
		parseFields(context, id, fldlist, loader, parser, fields);
		return status;
	}

	public static void parseFields(ApplicationContext context, RecordID id, List fldlist,
					RecordParser parser, List fields) {
		parseFields(context, id, fldlist, null, parser, fields);
	}

	/**
	 * A null loader, as passed by the public parseFields, or any loader other than a
	 * CollectionRecordLoader, fetches owners.
	 */
	private static boolean shouldFetchSlkOwners(RecordLoader loader) {
		if ( loader instanceof CollectionRecordLoader ) {
			return ((CollectionRecordLoader)loader).isFetchSoftlinkOwners();
		}
		return true;
	}

	private static void parseFields(ApplicationContext context, RecordID id, List fldlist,
					RecordLoader loader, RecordParser parser, List fields) {
		List inFields = fldlist;

		RecordType rectype = id.getRecordType();
		if ( rectype == RecordType.COLLECTION && shouldFetchSlkOwners(loader) ) {
			List softlinks = LinkUtils.getSoftlinkOwners(context, id, RecordType.DIGITEM);
			if ( !softlinks.isEmpty() ) {
				// Works on a copy so the caller's list is left unchanged; each owner becomes "^:"
				// plus the owner, appended after the original fields.
				List tmp = new ArrayList(inFields.size() + softlinks.size());
				tmp.addAll(inFields);
				StringBuffer buf = new StringBuffer();
				buf.append("^:");
				for ( int i = 0, cnt = softlinks.size(); i < cnt; ++i ) {
					buf.append(softlinks.get(i));
					tmp.add(buf.toString());
					// Cut back to the "^:" prefix for the next link
					buf.setLength(2);
				}
				inFields = tmp;
			}
		}
		else if ( rectype == RecordType.DIGITEM ) {
			char tag = LinkUtils.getSoftlinkTag(context, rectype);
			if ( tag > 0 ) {
				List tmp = new ArrayList(inFields.size());
				tmp.addAll(inFields);
				inFields = tmp;
				StringBuffer buf = new StringBuffer();
				buf.append(tag).append(':');
				String start = buf.toString();
				String prefix = LinkUtils.getSoftlinkPrefix();
				buf = new StringBuffer();
				buf.append("^:");
				for ( int i = 0, cnt = inFields.size(); i < cnt; ++i ) {
					String s = (String)inFields.get(i);
					int pi;
					// A string that starts with the tag and ':' and contains the softlink prefix
					// becomes "^:" plus the text after the prefix. For tag 'x' and prefix "P",
					// "x:aPb" becomes "^:b".
					if ( s.startsWith(start) && (pi = s.indexOf(prefix)) > -1 ) {
						buf.append(s.substring(pi + prefix.length()));
						inFields.set(i, buf.toString());
						buf.setLength(2);
					}
				}
			}
		}
		for ( int i = 0, cnt = inFields.size(); i < cnt; ++i ) {
			String s = (String)inFields.get(i);

			if ( s.length() == 0 )
				continue;

			// A directive "@name=value" calls handleDirective("name", "value"); it is skipped when
			// '=' is missing or nothing follows it.
			if ( s.charAt(0) == '@' ) {
				int j = s.indexOf('=');
				if ( j > -1 && j + 1 < s.length() )
					parser.handleDirective(s.substring(1, j), s.substring(j + 1));
			} else if ( s.indexOf(':') == 1 ) {
				// A colon at index 1 marks a variable field with a one-character tag, read as
				// tag:occurrence:subfields.
				FieldSpec varfield = null;
				iiitok tokens = new iiitok(s, ":");
				char tag = tokens.nextToken().charAt(0);
				byte occNum = -1;

				if ( tag == '^' ) {
					// link
					parser.handleLink(tokens.nextToken());
				}
				else if(Attachments.isAttachmentField(rectype, tag)){
					parser.handleAttachment(s);
				}
				else {
					if ( tag == '0' && rectype == RecordType.ORDER ) {
						/*
						The order record payment section is
						an oddball. The "occurance number" is
						really a sequence number (or 0 for a
						the total/balance entry).
						*/
						String nextTk = tokens.nextToken();
						// Clamped so the byte cast can't wrap: 200 would otherwise cast to -56.
						int displayorder = Integer.parseInt(nextTk);
						if(displayorder > Byte.MAX_VALUE){
							occNum = Byte.MAX_VALUE;
						}
						else {
							occNum = (byte)displayorder;
						}
					} else {
						// Byte.parseByte throws NumberFormatException outside -128..127; a
						// negative value carries the high bit that is tested for MARC fields
						// below.
						occNum = Byte.parseByte(tokens.nextToken());
					}
					// Takes the rest of the string, colons included; null becomes "".
					String subfields = tokens.nextToken("");
					if ( subfields == null )
						subfields = "";
					if ( tag == '0' ) {
						// Masking clears the high bit, so occurrence -126 (0x82) becomes 2.
						occNum &= (byte)0x7f;
						varfield = parser.handlePaid(tag, occNum, subfields);
					} else if ( tag == '1' && (rectype == RecordType.BIB || rectype == RecordType.ORDER ||
												rectype == RecordType.CHECKIN || rectype == RecordType.PROGRAM) ) {
						occNum &= (byte)0x7f;
						varfield = parser.handleLocations(tag, occNum, subfields);
					} else if ( tag == '2' && rectype == RecordType.ORDER ) {
						occNum &= (byte)0x7f;
						varfield = parser.handleFunds(tag, occNum, subfields);
					} else if ( tag == '8' ) {
						occNum &= (byte)0x7f;
						varfield = parser.handleVar(tag, occNum, subfields);
					} else if ( tag == '=' && rectype == RecordType.PATRON ) {
						occNum &= (byte)0x7f;
						// Cuts the subfields at the first character with code 1, if there is one.
						int j = subfields.indexOf(1);
						if ( j > -1 ) {
							subfields = subfields.substring(0, j);
						}
						varfield = parser.handleVar(tag, occNum, subfields);
					} else if ( (occNum & 0x80) > 0 && subfields.length() >= 5 ) {
						String marcTag = subfields.substring(0, 3);
						String marcInd = subfields.substring(3, 5);
						subfields = subfields.substring(5);
						if ( subfields.startsWith("|a") )
							subfields = subfields.substring(2);
							
						varfield = parser.handleMARC(tag, marcTag, occNum, marcInd.charAt(0), marcInd.charAt(1), subfields);
					} else if ( rectype == RecordType.INVOICE && (tag == 'f' || tag == 't' || tag == 'l' || tag == 'u' || tag == 'g'|| tag == 'v') ||
								rectype == RecordType.SECTION && (tag == '2' || tag == '3' || tag == '4') ) {
						/* hard coded containers which hold subfields only */
						occNum &= (byte)0x7f;
						varfield = parser.handleVar4SubFldContainer(tag, occNum, subfields);
					}
					else {
						occNum &= (byte)0x7f;
						varfield = parser.handleVar(tag, occNum, subfields);
					}

					// With a null list, from the status-returning load or the public parseFields,
					// the parser's result is discarded.
					if ( varfield != null && fields != null ) {
						fields.add(varfield);
					}
				}
			} else {
				// Any other string is a fixed field "number:content", and "30:" gives null
				// content. A string without ':' is only reported on standard error.
				int ii = s.indexOf(':');
				if ( ii != -1 ) {
					String sFixnum = s.substring(0, ii);
					String content = null;
					if ( s.length() > ii + 1 ) {
						content = s.substring(ii + 1);
					}
					FieldSpec fixfield = parser.handleFix(sFixnum, content);

					if ( fixfield != null && fields != null ) {
						fields.add(fixfield);
					}
				} else {
					System.err.println("parseFields: Bad content '" + s + "' in " + id.toString());
					if ( id.getRecordNumber() < 0 )
						System.err.println("This is likely a bad template");
				}
			}
		}
	}
}
