/*
 * Mutable holder for one patron's collection agency record: the patron record key, status,
 * timestamps, contact details, fine strings, report fields, several money amounts and a criteria
 * id. It can be built empty, copied from another ColagencyPatron, or built from every value.
 * Collections are stored by reference and never copied. Only the setters, and the all-values
 * constructor that calls them, turn a null collection into an empty ArrayList. Neither non-empty
 * constructor sets owedAmt or the record metadata id.
 */
package com.taltalix.collectionagency.stub;

import com.taltalix.collectionagency.ColagencyPatron;
import com.taltalix.collectionagency.ColagencyPatronField;
import com.taltalix.collectionagency.ColagencyStatus;
import com.taltalix.record2.RecordKey;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class ColagencyPatronStub implements ColagencyPatron {
    private Long id;
    private RecordKey patronKey;
    private Date timeRemoved;
    private ColagencyStatus status;
    private Date timeReportLastRun;
    private String fullName;
	private String phone;
	private BigDecimal totalItemCostAmt;
	private Date firstFineDate;
	private String barCode;
	private Short ptype;
	private String homeLibrary;
	private Collection<String> fines;
	private Collection<ColagencyPatronField> reportFields;
	private BigDecimal returnedBilledMaterial;
	private BigDecimal chargesPaidAmt;
	private BigDecimal chargesWaivedAmt;
	private BigDecimal newChargesAmt;
	private BigDecimal sysRemovedAmt;
	/**
	 * Only setOwedAmt assigns this field, and it is never derived from the other amounts.
	 */
	private BigDecimal owedAmt;
	private Long critId;
	/**
	 * Its accessors are getPatronRecordMetadataId and setPatronRecordMetadataId. No constructor
	 * assigns it.
	 */
	private Long PatronRecordMetadataId;
	
	
    public ColagencyPatronStub() {
    }

    /**
     * Copies every value except owedAmt and the record metadata id, which stay null. Fields are
     * assigned directly rather than through the setters. So the fines and reportFields collections
     * are shared with impl, and they stay null if impl returns null. The RecordKey and Date
     * objects are also shared, not cloned.
     */
    public ColagencyPatronStub(ColagencyPatron impl) 
    {
        this.id = impl.getId();
        this.patronKey = impl.getPatronKey();
        this.timeRemoved = impl.getTimeRemoved();
        this.status = impl.getStatus();
        this.timeReportLastRun = impl.getTimeReportLastRun();
        this.fullName = impl.getFullName();
        this.phone = impl.getPhone();
        this.totalItemCostAmt = impl.getTotalItemCostAmt();
        this.firstFineDate = impl.getFirstFineDate();
        this.barCode = impl.getBarCode();
        this.ptype = impl.getPtype();
        this.homeLibrary = impl.getHomeLibrary();
        this.fines = impl.getFines();
        this.reportFields = impl.getReportFields();
        this.returnedBilledMaterial = impl.getReturnedBilledMaterial();
        this.chargesPaidAmt = impl.getChargesPaidAmt();
        this.chargesWaivedAmt = impl.getChargesWaivedAmt();
        this.newChargesAmt = impl.getNewChargesAmt();
        this.sysRemovedAmt = impl.getSysRemovedAmt();
        this.critId = impl.getCritId();
    }

    /**
     * Most values go through the setters, so a null fines or reportFields argument becomes an
     * empty list. The id, key, both times, status and critId are assigned directly. owedAmt and
     * the metadata id are not parameters and stay null.
     */
    public ColagencyPatronStub(Long id,
                                 RecordKey patronKey,
                                 Date timeRemoved,
                                 ColagencyStatus status,
                                 Date timeReportLastRun,
                                 String fullName,
                                 String phone,
    							 BigDecimal totalItemCostAmt,
    							 Date firstFineDate,
    							 String barCode,
    							 Short ptype,
    							 String homeLibrary,
    							 Collection<String> fines,
    							 Collection<ColagencyPatronField> reportFields,
    							 BigDecimal returnedBilledMaterial,
    							 BigDecimal chargesPaidAmt,
    							 BigDecimal chargesWaivedAmt,
    							 BigDecimal newChargesAmt,
    							 BigDecimal sysRemovedAmt,
    							 Long critId){
        this.id = id;
        this.patronKey = patronKey;
        this.timeRemoved = timeRemoved;
        this.status = status;
        this.timeReportLastRun = timeReportLastRun;
        setFullName(fullName);
        setPhone(phone);
        setTotalItemCostAmt(totalItemCostAmt);
        setFirstFineDate(firstFineDate);
        setBarCode(barCode);
        setPtype(ptype);
        setHomeLibrary(homeLibrary);
        setFines(fines);
        setReportFields(reportFields);
        setReturnedBilledMaterial(returnedBilledMaterial);
        setChargesPaidAmt(chargesPaidAmt);
        setChargesWaivedAmt(chargesWaivedAmt);
        setNewChargesAmt(newChargesAmt);
        setSysRemovedAmt(sysRemovedAmt);
        this.critId = critId;
    }
    
    
    public Long getId() {
        return this.id;
    }
    
    public void setId(Long value) {
        this.id = value;
    }

    public RecordKey getPatronKey() {
        return this.patronKey;
    }
    
    
    public void setPatronKey(RecordKey value) {
        this.patronKey = value;
    }

    public Date getTimeRemoved() {
        return this.timeRemoved;
    }
    
    
    public void setTimeRemoved(Date value) {
        this.timeRemoved = value;
    }

    public ColagencyStatus getStatus() {
        return this.status;
    }
    
    public void setStatus(ColagencyStatus value) {
        this.status = value;
    }

    public Date getTimeReportLastRun() {
        return this.timeReportLastRun;
    }
    
    public void setTimeReportLastRun(Date value) {
        this.timeReportLastRun = value;
    }
    
    public String getFullName() {
        return this.fullName;
    }
        
    public void setFullName(String value) {
        this.fullName = value;
    }
    
    public String getPhone()
    {
    	return this.phone;
    }
    
    public void setPhone(String value)
    {
    	this.phone = value;
    }
    
	public BigDecimal getTotalItemCostAmt() {
		return totalItemCostAmt;
	}
	
	public void setTotalItemCostAmt(BigDecimal value) {
		this.totalItemCostAmt = value;
	}
	
	public Date getFirstFineDate() {
		return firstFineDate;
	}
	
	public void setFirstFineDate(Date value) {
		this.firstFineDate = value;
	}
	
	public String getBarCode() {
		return barCode;
	}
	
	public void setBarCode(String value) {
		this.barCode = value;
	}
	
	public Short getPtype() {
		return ptype;
	}
	
	public void setPtype(Short value){
		ptype = value;
	}
	
	public String getHomeLibrary() {
		return homeLibrary;
	}
	
	public void setHomeLibrary(String value) {
		this.homeLibrary = value;
	}
	
	/**
	 * Returns the stored collection itself, so callers can change it in place. It is null only
	 * when the empty or copy constructor left it unset.
	 */
	public Collection<String> getFines() {
		return fines;
	}
	
    /**
     * Keeps the caller's collection without copying, so later changes made by the caller show up
     * here. A null argument becomes a new empty ArrayList.
     */
    public void setFines(Collection<String> value) {
        if (value == null) {
            fines = new ArrayList<String>();
        } else {
            fines = value;
        }
    }
    
    public Collection<ColagencyPatronField> getReportFields() {
		return reportFields;
	}
	
    /**
     * Same rule as setFines: the collection is kept by reference and null becomes an empty
     * ArrayList.
     */
    public void setReportFields(Collection<ColagencyPatronField> value) {
        if (value == null) {
            reportFields = new ArrayList<ColagencyPatronField>();
        } else {
            reportFields = value;
        }
    }
    
    public BigDecimal getReturnedBilledMaterial() {
		return returnedBilledMaterial;
	}
    
    public void setReturnedBilledMaterial(BigDecimal ret) {
		returnedBilledMaterial = ret;
	}
    
	public BigDecimal getChargesPaidAmt() {
		return chargesPaidAmt;
	}
	
	public void setChargesPaidAmt(BigDecimal value) {
		chargesPaidAmt = value;
	}
	
	public BigDecimal getChargesWaivedAmt() {
		return chargesWaivedAmt;
	}
	
	public void setChargesWaivedAmt(BigDecimal value) {
		chargesWaivedAmt = value;
	}
	
	public BigDecimal getNewChargesAmt() {
		return newChargesAmt;
	}

	public void setNewChargesAmt(BigDecimal value)
	{
		newChargesAmt = value;
	}
	public BigDecimal getSysRemovedAmt() {
		return sysRemovedAmt;
	}
	
	public void setSysRemovedAmt(BigDecimal value) {
		sysRemovedAmt = value;
	}
	
	/**
	 * Returns only what setOwedAmt stored. Nothing here computes it from the paid, waived, new or
	 * removed amounts.
	 */
	public BigDecimal getOwedAmt() {
		return owedAmt;
	}
	
	public void setOwedAmt(BigDecimal value) {
		owedAmt = value;
	}
	
	public Long getCritId() {
		return critId;
	}
	
	public void setCritId(Long value) {
		critId = value;
	}
	

	public Long getPatronRecordMetadataId(){
		return PatronRecordMetadataId;
	}
	
	public void setPatronRecordMetadataId(Long id){
		PatronRecordMetadataId = id;
	}
}
