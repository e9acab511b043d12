package com.taltalix.statistics;

import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

import java.awt.Frame;
import java.util.Vector;

/**
 * Provides the data and the supported output methods for an export.
 */
public abstract class AbstractExportModel
{
	/**
	 * Stored only; nothing in this class reads it.
	 */
	private Object m_oUtilityClass;
	/**
	 * Supplies the localized display names for getExcelName and getWordName.
	 */
	private milstring m_String = milstring.getInstance();

	protected AbstractExportModel(Object oUtility)
	{
		m_oUtilityClass = oUtility;
	}

	protected AbstractExportModel()
	{
		this(null);
	}

	/**
	 * Get the delimited output for this query.
	 * @param oDialogParent
	 * @param bIncludeColumnHeadings <code>true</code> if the column headings
	 * should be included in the output.
	 * @param sDelimiter The delimiter (comma or tab).
	 * @param sExportMethod An indication of the export method that will be
	 * used.
	 * @return Vector The delimited output (in which each entry of the array
	 * is a line of delimited text).
	 */
	protected abstract Vector getDelimitedOutput(Frame oDialogParent, boolean
		bIncludeColumnHeadings, String sDelimiter, String sExportMethod);

	/**
	 * Get the number of heading rows for the export output.
	 * @return int
	 */
	protected abstract int getNumberOfTitleRows();

	/**
	 * Whether this is a paging export model. <B>false</B> by default.
	 * @return boolean
	 */
	protected boolean isPagingExportModel()
	{
		return false;
	}

	/**
	 * Get the heading values for the export.
	 * @param vctTitle Vector
	 */
	protected void getTitle(Vector vctTitle)
	{
	}

	/**
	 * The heading values for the export, as filled in by getTitle(Vector).
	 */
	protected Vector<String> getTitle()
	{
		Vector<String> vctTitle = new Vector<String>();
		getTitle(vctTitle);
		return vctTitle;
	}

	/**
	 * The tab-delimited output (without column headings) as rows of cells. A line that the
	 * model gives as a Vector keeps its entries as cells; a String line is split at the tabs.
	 * @param oDialogParent
	 * @param exportMethod names the export method, as for getDelimitedOutput
	 */
	public Vector<Vector<ExportableCell>> getDelimitedOutputAsVecOfVec(Frame oDialogParent, MessageKey exportMethod)
	{
		Vector vOut = getDelimitedOutput(oDialogParent, false, "\t", exportMethod.english());
		if (vOut == null)
			return null;
		Vector<Vector<ExportableCell>> vOfV = new Vector<Vector<ExportableCell>>(vOut.size());
		for (Object line : vOut)
		{
			Vector<String> cells = new Vector<String>();
			if (line instanceof Vector)
			{
				for (Object cell : (Vector) line)
					cells.add(cell != null ? cell.toString() : "");
			}
			else if (line != null)
			{
				for (String cell : line.toString().split("\t", -1))
					cells.add(cell);
			}
			vOfV.add(ExportableCell.fromStringVec(cells));
		}
		return vOfV;
	}

	/**
	 * Get the number of rows that were accumulated from the export input.
	 * @return int
	 */
	protected int getRowCount()
	{
		// The base class has no rows. Subclasses that export data override this together with
		// getCells and getCellTitles, which return null here.
		return 0;
	}

	/**
	 * Get the contents of the cells, in a vector, from the given row number.
	 * @param nIndex int
	 * @return Vector
	 */
	protected Vector<String> getCells(int nIndex)
	{
		return null;
	}

	/**
	 * Get the titles of the cells.
	 * @return Vector
	 */
	protected Vector<String> getCellTitles()
	{
		return null;
	}

	/**
	 * Get a row in delimited string format, using sDelimiter as the
	 * delimiter.
	 * @param sDelimiter
	 * @param nIndex int
	 * @param bIncludeColumnHeadings boolean
	 */
	protected String getRowInStringFormat(String sDelimiter, int nIndex, boolean
		bIncludeColumnHeadings)
	{
		return null;
	}

	/**
	 * Get a row in delimited vector format
	 * @param nIndex int
	 * @param bIncludeColumnHeadings boolean
	 */
	protected Vector getRowInVectorFormat(int nIndex, boolean
		bIncludeColumnHeadings)
	{
		return null;
	}

	/**
	 * Return the name of the exporter.  This property is used to present the
	 * user with the various export options.
	 */
	public String getExcelName()
	{
		// The name is localized, but the token accepted by isOutputMethodSupported is the fixed
		// string "Excel".
		return m_String.getString("Excel");
	}

	/**
	 * Return the extension to use for this kind of export, for instance *.xls.
	 * By default, xls is assumed.
	 */
	public String getExcelExtension()
	{
		// Returned in upper case and without a leading dot.
		return "XLS";
	}

	/**
	 * Return the default delimiter to use for this excel export.  By default,
	 * tab is assumed.
	 */
	public String getExcelDelimiter()
	{
		// Returns the name of the delimiter, not the tab character itself.
		return "Tab";
	}

	/**
	 * Return the name of the exporter.  This property is used to present the
	 * user with the various export options.
	 */
	public String getWordName()
	{
		return m_String.getString("Word");
	}

	/**
	 * Return the extension to use for this kind of export, for instance *.rtf.
	 * By default, rtf is assumed.
	 */
	public String getWordExtension()
	{
		return "RTF";
	}

	/**
	 * Return the default delimiter to use for this word export.  By default,
	 * tab is assumed.
	 */
	public String getWordDelimiter()
	{
		return "Tab";
	}

	/**
	 * Return a temporary file name to use when saving this file.
	 */
	public String getTempFilename()
	{
		// A base name only; no extension is added here.
		return "statistics";
	}

	/**
	 * Returns true if <I>sToken</I> is supported by this export model
	 * @param sToken Excel, Word, PrintFile, CSVFile or TabbedFile
	 * @return boolean
	 */
	public boolean isOutputMethodSupported(String sToken)
	{
		// Subclasses override this method with a narrower list to drop output methods.
		String sSupported = "Excel|Word|PrintFile|CSVFile|TabbedFile";
		return checkSupportedMethod(sSupported, sToken);
	}

	/**
	 * Returns true if <I>sToken</I> is one of the known output methods and
	 * appears in <I>sSupported</I>.
	 * @param sSupported (|Excel|Word|PrintFile|CSVFile|TabbedFile|)
	 * @param sToken Excel, Word, PrintFile, CSVFile or TabbedFile
	 * @return boolean
	 */
	protected boolean checkSupportedMethod(String sSupported, String sToken)
	{
		// Tokens are case-sensitive and sToken must not be null. Unknown tokens return false. The
		// match is a substring search, so sSupported needs no particular separators, and "CSVFile"
		// would also match inside a longer name such as "MyCSVFileX".
		if (sToken.equals("Excel"))
		{
			return (sSupported.indexOf("Excel") != -1);
		}
		else if (sToken.equals("Word"))
		{
			return (sSupported.indexOf("Word") != -1);
		}
		else if (sToken.equals("PrintFile"))
		{
			return (sSupported.indexOf("PrintFile") != -1);
		}
		else if (sToken.equals("CSVFile"))
		{
			return (sSupported.indexOf("CSVFile") != -1);
		}
		else if (sToken.equals("TabbedFile"))
		{
			return (sSupported.indexOf("TabbedFile") != -1);
		}
		else
			return false;
	}
}
