package com.taltalix.print_templates.disposition;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.disposition.beans.PageProperties;

/**
 * PrinterDisposition in that it encapsulates PageProperties and provides a getter.
 * 
 *
 */
public class PrinterDisposition extends Disposition<PageProperties>
{
	/**
	 * This is the same instance as getDestination(), so the two getters always return the same
	 * object.
	 */
	private PageProperties m_PageProperties;
	
	/**
	 * Primary constructor for PrinterDisposition
	 * 
	 * @param pageProperties the page properties for printing.
	 */
	public PrinterDisposition(PageProperties pageProperties)
	{
		super(DispositionType.PRINTER, pageProperties);
		m_PageProperties = pageProperties;
	}

	public PageProperties getPageProperties()
	{
		return m_PageProperties;
	}
}
