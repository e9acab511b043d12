/*
 * Holds the record layer's DAOs, linkers and loaders in one object and hands them out through
 * getters, with a static accessor for code that has no injected reference. The constructor stores
 * the core DAOs and registers the first instance built. Spring then calls setBeanFactory, which
 * pulls four more beans from the factory. The linker and hash DAO setters keep only their first
 * value, and the match-key DAO is fetched from the factory on first use. Anything that reaches
 * loadBean depends on setBeanFactory having already run.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.CheckoutLinker;
import com.taltalix.record2.HoldLinker;
import com.taltalix.record2.RecordFactory;
import com.taltalix.record2.RecordLinker;
import com.taltalix.record2.RecordLoader;
import com.taltalix.record2.contacts.dao.ContactsDao;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.ListableBeanFactory;

public class Record2Dao implements BeanFactoryAware {

	private RecordIdDao RecordIdDao;
	private RecordDao RecordDao;
	private RecordLoader RecordLoader;
	private RecordLinkDao RecordLinkDao;
	private RecordLinker RecordLinker;
	private CheckoutDao CheckoutDao;
	private CheckoutLinker CheckoutLinker;
	private HoldDao HoldDao;
	private BookingDao BookingDao;
	private HoldLinker HoldLinker;
    private ContactsDao ContactsDao;
    private ControlFieldDao ControlFieldDao;
    private RecordInfoDao RecordInfoDao;
    private CallNumberDao CallNumberDao;
    private RecordHashDao recordHashDao;
    private BeanFactory beanFactory;
    private VarFieldDao varfieldDao;
    private RecordFactory recordFactory;
    private BatchRecordLoader batchRecordLoader;
    private InstRecordLinker InstLocalItemLinker;
    private SkyMatchKeyDao skyMatchKeyDao;
	/**
	 * First Record2Dao constructed in the JVM; later constructions leave it unchanged.
	 */
	private static Record2Dao INSTANCE;

	public Record2Dao(RecordIdDao recordIdDao, RecordDao recordDao,
			RecordLinkDao recordLinkDao,
			BibAnalyzer bibanalyzer, CheckoutDao checkoutDao,
			RecordLoader recordLoader, HoldDao holdDao, BookingDao bookingDao,
            ControlFieldDao controlFieldDao, ContactsDao contactsDao,
            RecordInfoDao recordInfoDao, CallNumberDao callNumberDao) {
		this.RecordDao = recordDao;
		this.RecordLinkDao = recordLinkDao;
		this.CheckoutDao  = checkoutDao;
		this.RecordIdDao = recordIdDao;
		this.RecordLoader = recordLoader;
		this.HoldDao = holdDao;
		this.BookingDao = bookingDao;
		this.ContactsDao = contactsDao;
		this.ControlFieldDao = controlFieldDao;
		this.RecordInfoDao = recordInfoDao;
		this.CallNumberDao = callNumberDao;
		// Registers this object as the shared instance only when none is set yet.
		setInstance(this);
	}

	/**
	 * First caller wins: a non-null INSTANCE is never overwritten, so a second context cannot
	 * replace the instance seen by getInstance.
	 */
	private static final void setInstance(Record2Dao instance) {
		if (INSTANCE == null) {
			INSTANCE = instance;
		}
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) {
	    this.beanFactory = beanFactory;
	    varfieldDao = this.loadBean(VarFieldDao.class);
	    recordFactory = this.loadBean(RecordFactory.class);
	    batchRecordLoader = this.loadBean(BatchRecordLoader.class);
	    InstLocalItemLinker = this.loadBean(InstRecordLinker.class);
	}

	/**
	 * Returns null until some Record2Dao has been constructed.
	 */
	public static Record2Dao getInstance() {
		return INSTANCE;
	}

	public RecordDao getRecordDao() {
		return RecordDao;
	}

	public RecordIdDao getRecordIdDao() {
		return RecordIdDao;
	}

	public RecordInfoDao getRecordInfoDao() {
		return RecordInfoDao;
	}

	public RecordLoader getRecordLoader() {
		return RecordLoader;
	}

	public HoldDao getHoldDao() {
		return HoldDao;
	}

	public BookingDao getBookingDao() {
		return BookingDao;
	}

	public ControlFieldDao getControlFieldDao() {
		return ControlFieldDao;
	}

	public RecordLinkDao getRecordLinkDao() {
		return RecordLinkDao;
	}

	public CheckoutDao getCheckoutDao() {
		return CheckoutDao;
	}

	public CheckoutLinker getCheckoutLinker() {
		return CheckoutLinker;
	}

	/**
	 * Set-once: a second call is ignored while a linker is present, so a linker cannot be swapped
	 * at runtime through this setter. The other linker, contacts and hash DAO setters follow the
	 * same rule.
	 */
	public void setCheckoutLinker(CheckoutLinker linker) {
		if (CheckoutLinker == null)
			CheckoutLinker = linker;
	}

	public RecordLinker getRecordLinker() {
		return RecordLinker;
	}

	public void setRecordLinker(RecordLinker linker) {
		if(RecordLinker == null)
			RecordLinker = linker;
	}

	public HoldLinker getHoldLinker() {
		return HoldLinker;
	}

	public void setHoldLinker(HoldLinker linker) {
		if(HoldLinker == null)
			HoldLinker = linker;
	}

	public ContactsDao getContactsDao() {
		return ContactsDao;
	}

	public void setContactsDao(ContactsDao dao) {
		if(ContactsDao == null)
			ContactsDao = dao;
	}

	public CallNumberDao getCallNumberDao() {
		return CallNumberDao;
	}

	public RecordHashDao getRecordHashDao() {
	    return recordHashDao;
	}

	public void setRecordHashDao(RecordHashDao dao) {
	    if (recordHashDao == null)
	        recordHashDao = dao;
	}

	public VarFieldDao getVarFieldDao() {
        return varfieldDao;
    }

   public RecordFactory getRecordFactory() {
        return recordFactory;
    }

    public BatchRecordLoader getBatchRecordLoader() {
        return batchRecordLoader;
    }
    /**
     * Resolves the single bean of the given type. The factory must be a ListableBeanFactory or the
     * cast fails. BeanFactoryUtils.beanOfType throws when there are zero or several candidates, so
     * this never returns a bean chosen among duplicates.
     */
    public <T> T loadBean(Class<T> target){
        T bean = BeanFactoryUtils.beanOfType((ListableBeanFactory)this.beanFactory, target);
        return target.cast(bean);
    }

    public InstRecordLinker getInstRecordLinker(){
    	return InstLocalItemLinker;
    }

    /**
     * Loaded lazily on first call, unlike the beans fetched in setBeanFactory, and cached in the
     * field afterwards.
     */
    public SkyMatchKeyDao getSkyMatchKeyDao() {
        if(skyMatchKeyDao == null)
            skyMatchKeyDao = loadBean(SkyMatchKeyDao.class);
        return skyMatchKeyDao;
    }

}
