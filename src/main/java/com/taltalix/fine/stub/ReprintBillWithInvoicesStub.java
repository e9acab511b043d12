/*
 * Holds one reprint bill together with the set of invoice numbers it covers, as a mutable object
 * that implements ReprintBillWithInvoices. It can be filled field by field with setters, built
 * from a ReprintBill plus a separate invoice set, or copied from another ReprintBillWithInvoices.
 * Both building constructors route each value through the setters, so the encoded bill always
 * passes through setFile's null handling, while the other fields are stored as given.
 */
package com.taltalix.fine.stub;

import com.taltalix.fine.ReprintBill;
import com.taltalix.fine.ReprintBillWithInvoices;

import java.util.Date;
import java.util.Set;

public class ReprintBillWithInvoicesStub
        implements
        ReprintBillWithInvoices
{
    private Long id;
    private Integer patronRecnum;
    /**
     * Stored by reference, so later changes to the caller's set show through getInvoiceNumbers.
     */
    private Set<Integer> invoiceNumbers;
    private String dispositionType;
    private String noticeType;
    private String jobName;
    private String location;
    private Date dateSent;
    /**
     * Returned by both getEncodedBill and getFile, and null only until setFile is first called.
     */
    private String file;

    public ReprintBillWithInvoicesStub()
    {
    }

    /**
     * Takes every field except the invoices from billToSave, so billToSave must be non-null; its
     * encoded bill becomes file and its bill id becomes id.
     */
    public ReprintBillWithInvoicesStub(
            ReprintBill billToSave,
            Set<Integer> invoiceNumbers
                                      )
    {
        setPatronRecnum(billToSave.getPatronRecnum());
        setInvoiceNumbers(invoiceNumbers);

        setDispositionType(billToSave.getDispositionType());
        setNoticeType(billToSave.getNoticeType());
        setJobName(billToSave.getJobName());
        setLocation(billToSave.getLocation());

        setDateSent(billToSave.getDateSent());
        setFile(billToSave.getEncodedBill());
        setBillId(billToSave.getBillId());

    }

    /**
     * Copies the same fields as the other constructor, including the invoice set reference, from
     * any implementation of the interface, so stubToSave must be non-null.
     */
    public ReprintBillWithInvoicesStub(ReprintBillWithInvoices stubToSave)
    {
        setPatronRecnum(stubToSave.getPatronRecnum());
        setInvoiceNumbers(stubToSave.getInvoiceNumbers());

        setDispositionType(stubToSave.getDispositionType());
        setNoticeType(stubToSave.getNoticeType());
        setJobName(stubToSave.getJobName());
        setLocation(stubToSave.getLocation());
        setDateSent(stubToSave.getDateSent());
        setFile(stubToSave.getEncodedBill());
        setBillId(stubToSave.getBillId());
    }

    @Override
    public String getEncodedBill()
    {
        return file;
    }

    @Override
    public Long getBillId()
    {
        return id;
    }

    public void setBillId(Long id)
    {
        this.id = id;
    }

    @Override
    public Integer getPatronRecnum()
    {
        return patronRecnum;
    }

    public void setPatronRecnum(Integer patronRecnum)
    {
        this.patronRecnum = patronRecnum;
    }

    @Override
    public Set<Integer> getInvoiceNumbers()
    {
        return invoiceNumbers;
    }

    public void setInvoiceNumbers(Set<Integer> invoiceNumbers)
    {
        this.invoiceNumbers = invoiceNumbers;
    }

    @Override
    public String getDispositionType()
    {
        return dispositionType;
    }

    public void setDispositionType(String dispositionType)
    {
        this.dispositionType = dispositionType;
    }

    @Override
    public String getNoticeType()
    {
        return noticeType;
    }

    public void setNoticeType(String noticeType)
    {
        this.noticeType = noticeType;
    }

    @Override
    public String getJobName()
    {
        return jobName;
    }

    public void setJobName(String jobName)
    {
        this.jobName = jobName;
    }

    @Override
    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    @Override
    public Date getDateSent()
    {
        return dateSent;
    }

    public void setDateSent(Date dateSent)
    {
        this.dateSent = dateSent;
    }

    public String getFile()
    {
        return file;
    }


    /**
     * Stores the encoded bill, using an empty string for null or empty input
     */
    public void setFile(String encodedBill)
    {
        // For example, both null and "" store "", while "abc" is stored unchanged.
        if (encodedBill == null || encodedBill.length() <= 0)
        {
            file = "";
        }
        else
        {
            file = encodedBill;
        }
    }


    @Override
    public String toString()
    {
        // The text starts with ReprintBillStub and leaves out file, so the encoded bill never
        // appears in it.
        final StringBuilder sb = new StringBuilder();
        sb.append("ReprintBillStub");
        sb.append("{id=").append(id);
        sb.append(", patronRecnum='").append(patronRecnum).append('\'');
        sb.append(", invoiceNumbers=").append(invoiceNumbers);
        sb.append(", dispositionType='").append(dispositionType).append('\'');
        sb.append(", noticeType='").append(noticeType).append('\'');
        sb.append(", jobName='").append(jobName).append('\'');
        sb.append(", location='").append(location).append('\'');
        sb.append(", dateSent=").append(dateSent);
        sb.append('}');
        return sb.toString();
    }
}
