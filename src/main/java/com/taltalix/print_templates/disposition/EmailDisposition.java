package com.taltalix.print_templates.disposition;

import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.disposition.beans.EmailProperties;

/**
 * Class that contains email parameters.
 *
 *
 */
public class EmailDisposition extends Disposition<EmailProperties>
{

	/**
	 * These fields stay null with the one-argument constructor; only the full constructor sets
	 * them.
	 */
	private String m_to;
	private String m_from;
	private String m_cc;
	private String m_replyTo;
	private String m_subject;
	private boolean m_email_printer;
	
	/**
	 * Constructor for an email disposition without address details.
	 * 
	 * @param emailProperties the email properties.
	 */
	public EmailDisposition(EmailProperties emailProperties)
	{
		// The type is always EMAIL here, and isEmailPrinter returns false.
		super(DispositionType.EMAIL, emailProperties);
	}
	
	/**
	 * Constructor for an email disposition with address details.
	 * 
	 * @param emailProperties the email properties.
	 * @param from the sender address.
	 * @param to the recipient address.
	 * @param cc the carbon copy address.
	 * @param replyTo the reply-to address.
	 * @param subject the subject.
	 * @param email_printer true if the email is sent to a printer.
	 */
	public EmailDisposition(EmailProperties emailProperties, String from, String to, String cc,
			String replyTo, String subject, boolean email_printer)
	{
		// The flag sets both the disposition type and isEmailPrinter, so the two always agree.
		super(email_printer?DispositionType.EMAIL_PRINTER: DispositionType.EMAIL, emailProperties);
		m_to = to;
		m_from = from;
		m_cc = cc;
		m_replyTo = replyTo;
		m_subject = subject;
		m_email_printer = email_printer;
	}
	
	public String getToEmailAddress()
	{
		return m_to;
	}
	
	public String getFromEmailAddress()
	{
		return m_from;
	}
	
	public String getCCEmailAddress()
	{
		return m_cc;
	}
	
	public String getReplyToAddress()
	{
		return m_replyTo;
	}
	
	public String getSucbject()
	{
		return m_subject;
	}
	public boolean isEmailPrinter()
	{
		return m_email_printer;
	}

}
