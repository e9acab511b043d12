/*
 * Builds one XML configuration document from several pipe-delimited text files and writes it,
 * indented, to output.xml. doConvert first loads the system options and the fixed-field code
 * table, because the later steps read them through _getEO and _getFixcodeFromFixnum. It then adds
 * sort orders, limit and index rules, system slices, search aliases and a superslice under a
 * single config root. The getNode helpers find or create elements, so separate input lines that
 * name the same slice, index or record merge into one element. parseAVSMap fills the id-to-field
 * map that processSuperslice reads later, so the order of the steps matters. The write methods
 * then serialise the DOM by hand, with their own indentation and escaping.
 */
package com.taltalix.keyword;

import com.taltalix.Env;
import com.taltalix.Lookup;
import com.taltalix.iiitok;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Class to convert the kw config files into an XML config file.
 */
public class ConvertKwConfig 
{
	// --------------------------------------------------------------
	// Public Static Method
	// --------------------------------------------------------------
	public static void main(String []args)
		throws Exception
	{
		// Takes no arguments: every input location comes from getFilename, and the result always
		// goes to output.xml in the working directory.
		ConvertKwConfig converter = new ConvertKwConfig();
		converter.doConvert();
	}
	
	// --------------------------------------------------------------
	// Public Methods
	// --------------------------------------------------------------
	public ConvertKwConfig()
	{
		// Maps search ids from avsmap to slice letters; parseAVSMap fills it and _convertTaglist
		// reads it.
		m_hIdToField = new HashMap();
	}
	
	public void doConvert()
		throws ParserConfigurationException, IOException, FileNotFoundException, ParseException
	{
		// Both loads must run first: until they have, _getEO returns empty strings and fixcodes
		// read as 0.
		loadFixfields();
		loadEOs();
		
		DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = fac.newDocumentBuilder();
		Document doc = docBuilder.newDocument();
		// Every later step appends to this config root or merges into elements already under it.
		Element rootNode = doc.createElement("config");
		doc.appendChild(rootNode);
		processSorts(doc);
		parseAVSLimit(doc); // <limit>, <marcfield>, <fixfield
		parseIndexrules(doc); // <marcfield></marcfield>
		processSystem(doc);// <record type=../><index>, <systemslices>
		// Must stay ahead of processSuperslice, whose _convertTaglist call depends on the id map
		// filled here.
		parseAVSMap(doc);
		processSuperslice(doc);
		
		String sOutFile = "output.xml";
		System.out.println("writing file " + sOutFile);
		Writer writer = new OutputStreamWriter(new FileOutputStream(sOutFile), "UTF-8");
		try
		{
			// The declaration is written by hand because write only emits element, text and
			// comment nodes; a starting indent of 1 puts the root on a new line with no spaces.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			write(doc.getDocumentElement(), 1, writer);
			writer.write("\n");
			writer.flush();
		}
		finally
		{
			// Closing in finally releases the file even when a write throws.
			writer.close();
		}
	}
	
	// --------------------------------------------------------------
	// Private Class
	// --------------------------------------------------------------
	private static class ParseException extends Exception
	{
		private final ConvertKwConfig owner;
		/**
		 * Thrown by the limit-rule helpers when a rule prefix is not handled; the message carries
		 * the rule text, and the exception ends the whole conversion.
		 */
		ParseException(ConvertKwConfig owner, String sData)
		{
			super(sData);
			this.owner = owner;
		}
	}
	
	// --------------------------------------------------------------
	// Private Methods
	// --------------------------------------------------------------
	private void processSorts(Document doc)
	{
		// A fixed list of three sort types, each naming its rule; no input file is read.
		Element sortorderElem = doc.createElement("sortorder");
		Element elem = doc.createElement("sort");
		elem.setAttribute("type", "date");
		elem.setAttribute("rule", "datesort");
		sortorderElem.appendChild(elem);
		
		elem = doc.createElement("sort");
		elem.setAttribute("type", "title");
		elem.setAttribute("rule", "titlekeysort");
		sortorderElem.appendChild(elem);
		
		elem = doc.createElement("sort");
		elem.setAttribute("type", "relevance");
		elem.setAttribute("rule", "relevancesort");
		sortorderElem.appendChild(elem);
		doc.getDocumentElement().appendChild(sortorderElem);
	}

	private void processSuperslice(Document doc)
	{
		// <subslice ref="title" />
		Element supersliceNode = getNode(doc.getDocumentElement(),"superslice", 
			"name", "keyword");
		
		// Letters in avs_itaglist are first mapped through the avsmap ids, so the isolation check
		// below compares avs_isolated against the converted letters.
		String sAVSRectypes = _convertTaglist(_getEO("avs_itaglist"));
		String sAVSIsolated = _getEO("avs_isolated");
		
		// Example: with a converted list tad and avs_isolated a, subslices are made only for title
		// and subject, outside the symposia style. Because getNode merges repeats, a letter listed
		// twice still yields one subslice.
		for(int i=0;i<sAVSRectypes.length();i++)
		{
			if (sAVSIsolated.indexOf(sAVSRectypes.charAt(i)) >=0)
			{
				continue;
			}
			Element elem = getNode(supersliceNode,"subslice", 
				"ref", _getName(sAVSRectypes.substring(i,i+1)));
		}
	}

	private void processSystem(Document doc)
	{
		// Creates the rectype, scope and xml slices with one record per avs_rectypes letter, then
		// the media, 008 and leader slices, then the systemslices block.
		Element sliceNode = getNode(doc.getDocumentElement(),"slice", 
			"name", "rectype");
		Element indexNode = getNode(sliceNode,"index");
		String sAVSRectypes = _getEO("avs_rectypes");
		// One record per character of avs_rectypes; getNode drops repeated letters, and an empty
		// option leaves the index with no records.
		for(int i=0;i<sAVSRectypes.length();i++)
		{
			Element rec = getNode(indexNode,"record", 
				"type", sAVSRectypes.substring(i,i+1));
		}
		// The rule is set after the records are added; setAttribute replaces any rule an earlier
		// step put on the same index.
		indexNode.setAttribute("rule", "rectype");
		
		sliceNode = getNode(doc.getDocumentElement(),"slice", 
			"name", "scope");
		indexNode = getNode(sliceNode,"index");
		sAVSRectypes = _getEO("avs_rectypes");
		for(int i=0;i<sAVSRectypes.length();i++)
		{
			Element rec = getNode(indexNode,"record", 
				"type", sAVSRectypes.substring(i,i+1));
		}
		indexNode.setAttribute("rule", "scoperule");

		sliceNode = getNode(doc.getDocumentElement(),"slice", 
			"name", "xml");
		indexNode = getNode(sliceNode,"index");
		sAVSRectypes = _getEO("avs_rectypes");
		for(int i=0;i<sAVSRectypes.length();i++)
		{
			Element rec = getNode(indexNode,"record", 
				"type", sAVSRectypes.substring(i,i+1));
		}
		indexNode.setAttribute("rule", "xmlrule");

		// The media, 008 and leader slices each get a single fixed record of type b instead of the
		// avs_rectypes list.
		sliceNode = getNode(doc.getDocumentElement(),"slice", 
			"name", "media");
		indexNode = getNode(sliceNode,"index");
		Element rec = getNode(indexNode,"record", 
			"type", "b");
		indexNode.setAttribute("rule", "mediarule");

		sliceNode = getNode(doc.getDocumentElement(),"slice", 
			"name", "008");
		indexNode = getNode(sliceNode,"index");
		rec = getNode(indexNode,"record", 
			"type", "b");
		indexNode.setAttribute("rule", "008rule");

		sliceNode = getNode(doc.getDocumentElement(),"slice", 
			"name", "leader");
		indexNode = getNode(sliceNode,"index");
		rec = getNode(indexNode,"record", 
			"type", "b");
		indexNode.setAttribute("rule", "leaderrule");
		
		// <systemslices>
		Element systemElem = doc.createElement("systemslices");
		// systemslices holds fixed references to slice names; nothing checks that those slices
		// exist in the document.
		doc.getDocumentElement().appendChild(systemElem);
		Element elem;
		
		//<rectype ref="rectype" />
		elem = doc.createElement("rectype");
		elem.setAttribute("ref","rectype");
		systemElem.appendChild(elem);
		
		//<scopeslice ref="scope" />
		elem = doc.createElement("scopeslice");
		elem.setAttribute("ref","scope");
		systemElem.appendChild(elem);

		//<frbrslice ref="frbr" />
		elem = doc.createElement("frbrslice");
		elem.setAttribute("ref","frbr");
		systemElem.appendChild(elem);
		
		//<unimauthnameslice ref="author" />
		elem = doc.createElement("unimauthnameslice");
		elem.setAttribute("ref","author");
		systemElem.appendChild(elem);
		
		//<unimauthsubjectslice ref="subject" />
		elem = doc.createElement("unimauthsubjectslice");
		elem.setAttribute("ref","subject");
		systemElem.appendChild(elem);
		
	}
		
	private void parseAVSMap(Document doc)
		throws IOException
	{
		// Args are avsmap
		// AVS|ALIASES|ID
		String sFile = getFilename("avsmap");
		// Each line is FIELD|ALIASES|ID, and it produces one search element, with its aliases, in
		// the matching slice.
		File file = new File(sFile);
		BufferedReader br = new BufferedReader(new FileReader(file));
		try
		{
		
		while (true)
		{
			String sLine = br.readLine();
			if (sLine == null)
			{
				break;
			}
			System.out.println("processing:" + sLine);
			if (sLine.startsWith("#") || sLine.startsWith("@"))
			{
				continue;
			}
			iiitok tokenizer = new iiitok(sLine, "|");
			String sField = tokenizer.nextToken();
			String sAliases = tokenizer.nextToken();
			String sId = tokenizer.nextToken();
			// The slice letter is the field text before the first ':'. Example: t:xyz gives slice
			// t. A field with no ':' makes indexOf return -1, and substring then throws.
			int nEnd = sField.indexOf(":"); 
			String sSlice = sField.substring(0,nEnd);
			
			// A later line with the same id replaces the earlier mapping.
			m_hIdToField.put(sId, sSlice);
			Element sliceNode = getNode(doc.getDocumentElement(),"slice", 
				"name", _getName(sSlice));

			// <search name=""/>
			Element searchNode = getNode(sliceNode,"search");
			if (sId != null)
			{
				searchNode.setAttribute("name", sId);
			}

			{
				// Each comma-separated alias becomes an alias child of the search node, in input
				// order.
				Iterator iter = iiitok.split(sAliases, ",").iterator();
				while (iter.hasNext())
				{
					Element aliasNode = doc.createElement("alias");
					aliasNode.setAttribute("prefix", (String)iter.next());
					searchNode.appendChild(aliasNode);
				}
			}
			// Moving the search node to the front keeps it first in the slice, even after limit
			// elements were inserted there; a node that getNode has just created is moved here
			// from the end.
			sliceNode.insertBefore(searchNode,sliceNode.getFirstChild());
		}
		}
		finally
		{
			br.close();
		}
	}
	
	private void parseAVSLimit(Document doc)
		throws IOException, ParseException
	{
		// Arg is avslimit
		// RECTYPE|TAG|FIXNUM|RULE|ID|LABEL|LOGIC|MENUNAME|TYPE|PREPEND
		
		String sFile = getFilename("avslimit");
		File file = new File(sFile);
		// Each non-comment line yields a limit element in the slice and usually one field element
		// in the record, chosen by FIXNUM first and then by the prefix of RULE.
		BufferedReader br = new BufferedReader(new FileReader(file));
		try
		{
		
		while (true)
		{
			String sLine;
			sLine = br.readLine();
			if (sLine == null)
			{
				break;
			}

			System.out.println("processing:" + sLine);
	
			if (sLine.startsWith("#"))
			{
				continue;
			}
			
			iiitok tokenizer = new iiitok(sLine, "|");
			String sRecordType = tokenizer.nextToken();
			String sTag = tokenizer.nextToken();
			String sFixnum = tokenizer.nextToken();
			String sRule = tokenizer.nextToken();
			String sId = tokenizer.nextToken();
			String sLabel = tokenizer.nextToken();
			String sLogic = tokenizer.nextToken();
			String sMenuname = tokenizer.nextToken();
			String sType = tokenizer.nextToken();
			String sPrepend = tokenizer.nextToken();
			
			// The slice, index and record are looked up or created before any branch, so even a
			// line that produces no field still leaves them in the document.
			Element sliceNode = getNode(doc.getDocumentElement(),
					"slice", "name", _getName(sId));
			Element indexNode = getNode(sliceNode,"index");
			
			// <record type="">
			Element recordNode = getNode(indexNode,"record", 
				"type", sRecordType);
				
			// Each line overwrites the index rule, so the last line for a slice decides it: F1
			// gives docdate, and otherwise a fixnum gives fixshort.
			indexNode.setAttribute("rule", _getIndexRule(sFixnum, sRule));
	
			Element elem = null;
			// A non-empty FIXNUM wins over every RULE prefix, and the line becomes a fixfield plus
			// a limit.
			if (sFixnum.length()!=0)
			{
				elem = doc.createElement("fixfield");
				elem.setAttribute("fixnum", sFixnum);
				
				// Put <limit> in the <slice>
				Element elemLimit = doc.createElement("limit");
				elemLimit.setAttribute("id", sId);
				elemLimit.setAttribute("name", sLabel);
				// Any PREPEND value other than exactly PREPEND_NO, including an empty one, sets
				// prepend to the id.
				if (!"PREPEND_NO".equals(sPrepend))
				{
					indexNode.setAttribute("prepend", sId);
				}
				
				// Limit rule precedence: a menu name gives table, logic m gives fixcode, logic a
				// with type d gives daterange, and type d alone gives date; otherwise the limit
				// gets no rule attribute.
				if (sMenuname.length()!=0)
				{
					elemLimit.setAttribute("rule", "table");
					elemLimit.setAttribute("validation", sMenuname);
				}
				else if ("m".equals(sLogic))
				{
					elemLimit.setAttribute("rule", "fixcode");
					elemLimit.setAttribute("validation", 
						_getFixcodeFromFixnum(sFixnum));
				}
				else if ("a".equals(sLogic) && "d".equals(sType))
				{
					elemLimit.setAttribute("rule", "daterange");
				}
				else if ("d".equals(sType))
				{
					elemLimit.setAttribute("rule", "date");
				}
				// Inserting at the front means that limits from later lines come before earlier
				// ones within a slice.
				sliceNode.insertBefore(elemLimit, sliceNode.getFirstChild());
			}
			else 
			{
				if (sRule.startsWith("F3"))
				{
					// F3 holds multiple comma separated tag/marc tag;subfield combos
					Element elemLimit = doc.createElement("limit");
					elemLimit.setAttribute("id", sId);
					elemLimit.setAttribute("name", sLabel);
					elemLimit.setAttribute("rule", "text");
					sliceNode.insertBefore(elemLimit, sliceNode.getFirstChild());
					
					// Example: rule F3a100;ab,t245 splits into a100;ab, which gives fgtag a,
					// marctag 100, rule K and subfields ab, and into t245, which gives fgtag t and
					// marctag 245.
					Iterator iter = 
						iiitok.split(sRule.substring(2), ",").iterator();
					new ArrayList();
					while(iter.hasNext())
					{
						String sMARCTagField = (String)iter.next();
						elem = doc.createElement("marcfield");
						// The first character of each piece is the field group tag; assigning it
						// overwrites sTag, which this line does not read again.
						sTag = sMARCTagField.substring(0,1);
						elem.setAttribute("fgtag", sTag);
						int nEnd = sMARCTagField.indexOf(";");
						
						if (nEnd >= 0)
						{
							String sMARCTag = sMARCTagField.substring(1, nEnd);
							String sSubfields = sMARCTagField.substring(nEnd + 1);
							elem.setAttribute("marctag", sMARCTag);
							elem.setAttribute("subfieldrule", "K");
							elem.setAttribute("subfields", sSubfields);
						}
						else
						{
							String sMARCTag = sMARCTagField.substring(1);
							elem.setAttribute("marctag", sMARCTag);
						}
						// Each marcfield is preceded by a copy of the source line as a comment.
						Comment comment = doc.createComment(sLine);
						recordNode.appendChild(comment);
						recordNode.appendChild(elem);
					}
					// Clearing elem stops the shared append at the end from adding the last
					// marcfield a second time.
					elem = null;
				}
				else if (sRule.startsWith("F6"))
				{
					// The part of the rule after ';' is used as the
					// linkfield rectype
					// i.e. F6;iii, elem rectype="iii"
		
					String sLinkType = 
						sRule.substring(sRule.indexOf(';')+1);
					// Put <limit> in the <slice>
					Element elemLimit = doc.createElement("limit");
					// If the rule has no ';', indexOf returns -1 and the link type becomes the
					// whole rule text, F6 included.
					elemLimit.setAttribute("id", sId);
					elemLimit.setAttribute("name", sLabel);
					elemLimit.setAttribute("rule", "link");
					elemLimit.setAttribute("validation", sLinkType);
					sliceNode.insertBefore(elemLimit, 
						sliceNode.getFirstChild());
					// The linkfield is appended by the shared block below, with the source line as
					// its comment.
					elem = doc.createElement("linkfield");
					elem.setAttribute("rectype", sLinkType);
					elem.setAttribute("rule", "recid");
				}
				else if (sRule.length() != 0)
				{
					// Any other non-empty rule must start with F1, F2, F4 or F5; other prefixes
					// make the helper calls below throw ParseException after this limit has
					// already been inserted.
					Element elemLimit = doc.createElement("limit");
					elemLimit.setAttribute("id", sId);
					elemLimit.setAttribute("name", sLabel);
					elemLimit.setAttribute("rule", _getLimitRule(sRule));
					sliceNode.insertBefore(elemLimit, sliceNode.getFirstChild());
					
					// Example: F2100;ab gives marctag 100 and subfields ab, so a marcfield; F5;xy
					// gives no marctag and subfields xy, so a varfield; F1 gives neither, so a
					// bare varfield with a daterange limit.
					String sMARCTag = _getMARCTagFromLimitRule(sRule);
					String sSubfields = _getSubfieldsFromLimitRule(sRule);
					if (sMARCTag.length() != 0)
					{
						elem = doc.createElement("marcfield");
						elem.setAttribute("fgtag", sTag);
						elem.setAttribute("marctag", sMARCTag);
						if (sSubfields.length() != 0)
						{
							elem.setAttribute("subfieldrule", "K");
							elem.setAttribute("subfields", sSubfields);
						}
					}
					else
					{
						elem = doc.createElement("varfield");
						elem.setAttribute("fgtag", sTag);
						if (sSubfields.length() != 0)
						{
							elem.setAttribute("subfieldrule", "K");
							elem.setAttribute("subfields", sSubfields);
						}
					}
				}
				else if (sTag.length() != 0)
				{
					// With no fixnum or rule but a tag, the line becomes a text limit and a plain
					// varfield; with no tag either, nothing is added beyond the slice, index and
					// record.
					Element elemLimit = doc.createElement("limit");
					elemLimit.setAttribute("id", sId);
					elemLimit.setAttribute("name", sLabel);
					elemLimit.setAttribute("rule", "text");
					sliceNode.insertBefore(elemLimit, sliceNode.getFirstChild());
					elem = doc.createElement("varfield");
					elem.setAttribute("fgtag", sTag);
				}
			}
			
			// The shared append for every branch that left an element, with the source line as its
			// comment.
			if (elem != null)
			{
				Comment comment = doc.createComment(sLine);
				recordNode.appendChild(comment);
				recordNode.appendChild(elem);
			}
		}
		}
		finally
		{
			br.close();
		}
	}

	private void parseIndexrules(Document doc)
		throws IOException
	{
		// fields are:
		// RECTYPE|TAG|MARCTAG|SF_DELIM|ITAG|WHITE|COMMENT
		String sFile = getFilename("indexrules");
		File file = new File(sFile);
		// Each line maps one tag of a record type to a varfield or marcfield in the slice named by
		// ITAG.
		BufferedReader br = new BufferedReader(new FileReader(file));
		try
		{
		
		// Read once before the loop; only lines whose ITAG's first character appears in this
		// option are converted.
		String sAVSItagList = _getEO("avs_itaglist");
		
		while (true)
		{
			String sLine = br.readLine();
			if (sLine == null)
			{
				break;
			}
			
			System.out.println("processing:" + sLine);
	
			if (sLine.startsWith("#"))
			{
				continue;
			}
			if (sLine.startsWith("@"))
			{
				continue;
			}
			
			iiitok tokenizer = new iiitok(sLine, "|");
			String sRecordType = tokenizer.nextToken();
			String sTag = tokenizer.nextToken();
			String sMARCTag = tokenizer.nextToken();
			String sSubfields = tokenizer.nextToken();
			String sItag = tokenizer.nextToken();
			String sWhite = tokenizer.nextToken();
			String sComment = tokenizer.nextToken();
			// Use sAVSItagList to restrict tags to those defined in AVS
			if (sAVSItagList.indexOf(sItag.charAt(0)) < 0)
			{
				continue;
			}
			// The filter above compares ITAG before it is lowercased, so the filter is
			// case-sensitive; an empty ITAG makes charAt(0) throw.
			sItag = sItag.toLowerCase();
			Element sliceNode = 
				getNode(doc.getDocumentElement(),"slice", "name", _getName(sItag));
			Element indexNode = getNode(sliceNode,"index");
			
			Element recordNode = getNode(indexNode,"record", 
				"type", sRecordType);
			
			// Every converted line sets the index rule to default, so on any slice it shares with
			// avslimit it replaces the rule set by parseAVSLimit.
			indexNode.setAttribute("rule", "default");
			
			Element elem; 
			// A MARCTAG of ? means there is no MARC tag, and the varfield gets subfield attributes
			// only when SF_DELIM is non-empty; a marcfield always gets both attributes, any and
			// empty when SF_DELIM is empty.
			if (sMARCTag.equals("?"))
			{
				elem = doc.createElement("varfield");
				elem.setAttribute("fgtag", sTag);
				if (sSubfields.length()!=0)
				{
					elem.setAttribute("subfieldrule", getSubfieldRule(sSubfields));
					elem.setAttribute("subfields", getSubfields(sSubfields));
				}
			}
			else
			{
				elem = doc.createElement("marcfield");
				elem.setAttribute("fgtag", sTag);
				elem.setAttribute("marctag", sMARCTag);
				elem.setAttribute("subfieldrule", getSubfieldRule(sSubfields));
				elem.setAttribute("subfields", getSubfields(sSubfields));
			}

			// The COMMENT field, not the whole line, becomes the comment before the element; write
			// skips it when it is blank.
			Comment comment = doc.createComment(sComment);
			recordNode.appendChild(comment);
			recordNode.appendChild(elem);
		}
		}
		finally
		{
			br.close();
		}
	}

	/**
	 * Only the exact rule F1 counts as a date range; any other rule, including F1 followed by more
	 * text, is text.
	 */
	private String _getLimitRule(String sRule)
	{
		if (sRule.equals("F1"))
		{
			return "daterange";
		}
		else
		{
			return "text";
		}
	}

	/**
	 * F1 takes precedence over a fixnum, so F1 with fixnum 12 still gives docdate.
	 */
	private String _getIndexRule(String sFixnum, String sRule)
	{
		if (sRule.equals("F1"))
		{
			return "docdate";
		}
		else if (sFixnum.length() != 0)
		{
			return "fixshort";
		}
		else
		{
			return "default";
		}
	}

	private HashMap m_hIdToField;
	/**
	 * Example: if avsmap mapped id x to a field starting with t, the input xd gives td; letters
	 * with no mapping pass through unchanged.
	 */
	private String _convertTaglist(String sIsolated)
	{
		String sOut = "";
		for (int i=0;i<sIsolated.length();i++)
		{
			String sMapped = (String)m_hIdToField.get(
				sIsolated.substring(i,i+1));
			if (sMapped != null)
			{
				// Only the first character of the mapped slice is kept, so the output has exactly
				// one letter per input letter.
				sOut += sMapped.substring(0,1);
			}
			else
			{
				sOut += sIsolated.substring(i,i+1);
			}
		}
		System.out.println("isolated slices = " + sOut);
		return sOut;
	}

	private String m_sStyle = null;
	private boolean m_bHasMilprog = false;
	/**
	 * Caches system_style; a missing option is cached as an empty string, so the option map is
	 * read only once either way.
	 */
	private boolean _isSymposia()
	{
		if (m_sStyle==null)
		{
			m_sStyle = _getEO("system_style");
		}
		return m_sStyle.equals("symposia");
	}
	/**
	 * A separate flag is needed because the cached boolean cannot show whether it was loaded;
	 * has_milprog counts only when it is exactly true.
	 */
	boolean m_bInitHasMilprog = false;
	private boolean _hasMilprog()
	{
		if (!m_bInitHasMilprog)
		{
			m_bInitHasMilprog = true;
			m_bHasMilprog = _getEO("has_milprog").equals("true");
		}
		return m_bHasMilprog;
	}
	/**
	 * FIXNUM is parsed as a decimal index into the table filled by loadFixfields. Example: fixnum
	 * 3 returns the code from the third fixflds line. An unfilled slot gives 0, and a non-number
	 * or a value outside 0 to 999 throws.
	 */
	private String _getFixcodeFromFixnum(String sFixField)
	{
		return String.valueOf(m_fixFieldToFixCode[Integer.parseInt(sFixField)]);
	}

	/**
	 * The index is the 1-based line number in the fixflds file; the loader never fills slot 0.
	 */
	private int[] m_fixFieldToFixCode = new int[1000];

	/**
	 * Lowercases the id first. In the symposia style only e, g, h and n get names and every other
	 * id comes back lowercased; otherwise the milprog names are tried, then the general ones, and
	 * unknown ids return lowercased. Example: T becomes title outside the symposia style but t
	 * inside it.
	 */
	private String _getName(String sID)
	{
		sID = sID.toLowerCase();
		if (_isSymposia())
		{
			if (sID.equals("e"))
			{
				return "email";
			}
			if (sID.equals("g"))
			{
				return "collection";
			}
			if (sID.equals("h"))
			{
				return "community";
			}
			if (sID.equals("n"))
			{
				return "membername";
			}
			return sID;
		}
		if (_hasMilprog())
		{
			// j will be "programdesc"
			// l will be "programcode"
			// q will be "programsubject"
			// i will be "instructor"
			// s will be "sessiondate" 
			// r will be "registration" 
			if (sID.equals("j"))
			{
				return "programdesc";
			}
			if (sID.equals("l"))
			{
				return "programcode";
			}
			if (sID.equals("q"))
			{
				return "programsubject";
			}
			if (sID.equals("i"))
			{
				return "instructor";
			}
			if (sID.equals("s"))
			{
				return "sessiondate";
			}
			if (sID.equals("r"))
			{
				return "registration";
			}	
		}
	
		if (sID.equals("t"))
		{
			return "title";
		}
		if (sID.equals("d"))
		{
			return "subject";
		}
		if (sID.equals("a"))
		{
			return "author";
		}
		if (sID.equals("w"))
		{
			return "other";
		}
		if (sID.equals("m"))
		{
			return "media";
		}
		// s reaches this test only when milprog is off, and it still maps to the same name.
		if (sID.equals("s"))
		{
			return "sessiondate";
		}

		return sID;
	}

	// --------------------------------------------------------------
	// Private Data "EO" System Options
	// --------------------------------------------------------------
	private HashMap m_hEOs = new HashMap();
	/**
	 * Options come from loadEOs; a missing option reads as an empty string, so callers can call
	 * length or indexOf without a null check.
	 */
	private String _getEO(String sEO)
	{
		String sValue = (String)m_hEOs.get(sEO);
		return sValue != null ? sValue : "";
	}

	// --------------------------------------------------------------
	// Private Methods
	// --------------------------------------------------------------
	private String _getMARCTagFromLimitRule(String sRule)
		throws ParseException
	{
		// Example: F4650;x gives 650 and F2245 with no ';' gives 245; F1 and F5 carry no tag, and
		// any other prefix throws.
		if (sRule.startsWith("F1") || sRule.startsWith("F5"))
		{
			return "";
		}
		if (sRule.startsWith("F2") || sRule.startsWith("F4"))
		{
			int nStop = sRule.indexOf(";");
			if (nStop >= 0)
			{
				return sRule.substring(2,nStop);
			}
			else
			{
				return sRule.substring(2);
			}
		}
		throw new ParseException(this,"unhandled rule " + sRule); 
	}

	private String _getSubfieldsFromLimitRule(String sRule)
		throws ParseException
	{
		// F2, F4 and F5 return everything after the first ';', or an empty string when there is
		// none; F1 has no subfields, and other prefixes throw.
		if (sRule.startsWith("F1"))
		{
			return "";
		}
		if (sRule.startsWith("F2") || sRule.startsWith("F4"))
		{
			int nStart = sRule.indexOf(";");
			if (nStart >= 0)
			{
				return sRule.substring(nStart + 1);
			}
			else
			{
				return "";
			}
		}
		// F5 takes multiple subfields
		else if (sRule.startsWith("F5"))
		{
			int nStart = sRule.indexOf(";");
			if (nStart >= 0)
			{
				return sRule.substring(nStart + 1);
			}
			else
			{
				return "";
			}
		}
		throw new ParseException(this,"unhandled rule " + sRule); 
	}

	/**
	 * The first character of SF_DELIM is the subfield rule and the rest are the subfields: Kab
	 * gives rule K with subfields ab, and an empty value gives any with no subfields.
	 */
	private String getSubfieldRule(String sSubfields)
	{
		if (sSubfields.length()==0)
		{
			return "any";
		}
		else
		{
			return sSubfields.substring(0,1);
		}
	}
	
	/**
	 * Pairs with getSubfieldRule by dropping that first character.
	 */
	private String getSubfields(String sSubfields)
	{
		if (sSubfields.length()==0)
		{
			return "";
		}
		else
		{
			return sSubfields.substring(1);
		}
	}
	

	// creates the node if missing, returns null if there are several
	private Element getNode(Element parent, String sNodeType)
	{
		// getElementsByTagName searches all descendants, not only direct children, so a match
		// nested deeper under parent is returned too.
		NodeList nodeList = parent.getElementsByTagName(sNodeType);
		if (nodeList.getLength() == 0)
		{
			Document doc = parent.getOwnerDocument();
			Element element = doc.createElement(sNodeType);
			parent.appendChild(element);
			return element;
		}
		else if(nodeList.getLength() == 1)
		{
			Element element = (Element)nodeList.item(0);
			return element;
		}
		else
		{
			return null;
		}
	}

	// creates the node with the attribute if no match is found
	private Element getNode(Element parent, String sNodeType, String sAttribute, String sData)
	{
		// Matches any descendant with this tag whose attribute equals sData; under DOM an absent
		// attribute reads as an empty string, so it never matches a non-empty sData. New elements
		// are appended as direct children of parent.
		NodeList nodeList = parent.getElementsByTagName(sNodeType);
		int nCount = nodeList.getLength();
	
		for (int i=0;i<nCount;i++)
		{
			Node node = nodeList.item(i);
			if (node instanceof Element)
			{
				if (sData.equals(((Element)node).getAttribute(sAttribute)))
				{
					return (Element)node;
				}
			}
		}
	
		Document doc = parent.getOwnerDocument();
		Element element = doc.createElement(sNodeType);
		parent.appendChild(element);
		element.setAttribute(sAttribute, sData);
	
		return element;
	}

	private void loadEOs()
		throws IOException
	{
		String sFile = getFilename("optdir");
		// The options file is sysopt inside the directory named by optdir.
		File file = new File(sFile + "/sysopt");
		BufferedReader br = new BufferedReader(new FileReader(file));
		try
		{
		
		while(true)
		{
			String sLine = br.readLine();
			if (sLine == null)
			{
				break;
			}

			// LIB|PCODE1|PCODE2|NAME|DESCR|VALUE
			iiitok tokenizer = new iiitok(sLine, "|");
			tokenizer.nextToken(); // LIB
			tokenizer.nextToken(); // PCODE1
			tokenizer.nextToken(); // PCODE2
			String sName = tokenizer.nextToken();
			tokenizer.nextToken(); // DESCR
			String sValue = tokenizer.nextToken();
			
			// A later line with the same name replaces the earlier value; unlike the other
			// readers, this loop skips no comment lines.
			m_hEOs.put(sName, sValue);
		}
		}
		finally
		{
			br.close();
		}
	}

	private void loadFixfields()
		throws IOException
	{
		String sFile = getFilename("fixflds");
		File file = new File(sFile);
		BufferedReader br = new BufferedReader(new FileReader(file));
		try
		{
		
		// ordinal is fixfield num
		int nCount = 1;
		while(true)
		{
			String sLine = br.readLine();
			if (sLine == null)
			{
				break;
			}
			
			iiitok tokenizer = new iiitok(sLine, "|");
			tokenizer.nextToken(); // libid
			tokenizer.nextToken(); // fixfieldnum
			String sFixcode = tokenizer.nextToken();
			// A non-numeric code throws NumberFormatException, and a 1000th line would index past
			// the array.
			m_fixFieldToFixCode[nCount] = Integer.parseInt(sFixcode);
			nCount++;
		}
		}
		finally
		{
			br.close();
		}
	}
		
	/**
	 * Without the IIIDB environment variable the name is used as a path relative to the working
	 * directory; otherwise Lookup resolves it.
	 */
	private String getFilename(String sName)
	{
		
		String sNameOut;
		if (Env.getEnv("IIIDB") == null)
		{
			sNameOut = sName;
			System.out.println("Localfile = " + sNameOut);
		}
		else
		{
			System.out.println("env = " + Env.getEnv("IIIDB"));
			sNameOut = Lookup.lookupName(sName);
			System.out.println("File = " + sName);
		}
		return sNameOut;
	}
	
	private String lookupItag(String sTag)
	{
		return sTag;
	}



	/**
	 * The padding source is a newline followed by spaces, so new String(PADDING, 0, n) gives a
	 * line break plus n-1 spaces. Example: indent 3 gives a newline and two spaces. An indent
	 * above 256 would read past the array and throw.
	 */
	protected static final char[] PADDING = new char[256];


  static
  {
    PADDING[0] = '\n';
    for(int i=1,len=PADDING.length;i<len;i++)
    {
      PADDING[i] = ' ';
    }
  }


  /**
   * Writes specified nodes as XML to specified Writer.
   * @param nodeList  NodeList to be written out
   * @param indent  indent level
   */
  public void write(NodeList nodeList, int indent, Writer writer)
                                                      throws IOException
  {
    // Writes each child at the same indent, in document order.
    final int cnt = nodeList.getLength();
    for(int i=0;i<cnt;i++)
      write(nodeList.item(i), indent, writer);
  }


  /**
   * Writes specified node as XML to specified Writer.
   * @param node  Node to be written out
   * @param indent  indent level
   */
  public void write(Node node, int indent, Writer writer)
                                                      throws IOException
  {
    // Text is trimmed before escaping, so whitespace-only text writes nothing at all.
    if(node.getNodeType() == Node.TEXT_NODE)  // used .getData().trim()
    {
      Text text = (Text)node;
      // whitespace-only text gets no indent
      if (text.getData().trim().length()!=0)
      {
        writer.write(new String(PADDING, 0, indent));
      }
      writer.write(quoteSpecialCharacters(((Text)node).getData().trim()));
      return;
    }
    if(node.getNodeType() == Node.COMMENT_NODE)
    {
	    Comment comment = (Comment)node;
	    // A comment with null data writes nothing.
	    if (comment.getData()==null) return;
	    // empty comments are not printed
	    if (comment.getData().trim().length() != 0)
	    {
	      // An indent of 0 writes the comment with no leading line break.
	      if (indent>0)
	      {
		      writer.write(new String(PADDING, 0, indent));
	      }
	      writer.write("<!--");
	      writer.write(comment.getData().trim());
	      writer.write("-->");
	    }
      return;
    }

    if(node.getNodeType() != Node.ELEMENT_NODE)
      return;

    Element elem = (Element)node;
    String elemName = elem.getTagName();
  
    if (indent>0)
    {
	    // no indent on first call
	    writer.write(new String(PADDING, 0, indent));
    }
    writer.write('<');
    writer.write(elemName);

    writeAttributes(elem, writer);

    // Children go two levels deeper, and the closing tag reuses the parent's indent so it lines up
    // with its opening tag; childless elements close as name/ inside the brackets.
    if(elem.hasChildNodes())
    {
      writer.write('>');

      indent = indent+2;
      write(elem.getChildNodes(), indent, writer);

      writer.write(new String(PADDING, 0, indent-2));
      writer.write("</");
      writer.write(elemName);
    }
    else
    {
      writer.write('/');
    }
    writer.write('>');
  }


  /**
   * Writes all attributes of specified element to specified Writer.
   * @param elem  Element containing attributes to be written out
   */
  public void writeAttributes(Element elem, Writer writer) throws IOException
  {
    NamedNodeMap attrMap = elem.getAttributes();
    if(attrMap == null)
      return;

    for(int i=0,len=attrMap.getLength();i<len;i++)
    {
      Node attrNode = attrMap.item(i);
      if(attrNode.getNodeType() == Node.ATTRIBUTE_NODE)
        writeAttribute((Attr)attrNode, writer);
    }
  }

  /**
   * Writes specified attribute to specified Writer.
   * @param attr  the attribute to be written out
   */
  public void writeAttribute(Attr attr, Writer writer) throws IOException
  {
    // Skips attributes that were not set explicitly, such as defaults supplied by a DTD;
    // attributes added through setAttribute count as specified.
    if(!attr.getSpecified())
      return;

    writer.write(' ');
    writer.write(attr.getName());
    writer.write("=\"");
    writer.write(quoteSpecialCharacters(attr.getValue()));
    writer.write('"');
  }


  /**
   * The ampersand is replaced first so that the ampersands of later entities are not escaped
   * again. Example: a<b&c becomes a&lt;b&amp;c. Carriage returns become a numeric character
   * reference.
   */
  public static String quoteSpecialCharacters(String sString)
  {
	  sString = sString.replaceAll("&","&amp;");
	  sString = sString.replaceAll("<","&lt;");
	  sString = sString.replaceAll("\\r","&#13;");
	  sString = sString.replaceAll(">","&gt;");
	  sString = sString.replaceAll("\"","&quot;");
	  sString = sString.replaceAll("'","&apos;");
	  return sString;
  }
}
