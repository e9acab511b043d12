/*
 * Server-side DiacManager backed by a category DAO and a StandDao. Forward mappers ("lucene",
 * "phrase") load lazily from stored categories, keeping only entries that are preferred and whose
 * diac is exactly one character. The reverse mapper is built from the stored category named
 * "unicodestyle.unicode". All three mappers live in static maps guarded by one lock, and any that
 * is not yet initialized is loaded on its next conversion. Conversion failures are logged and the
 * input is returned unchanged.
 */
package com.taltalix.diac.dao;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.taltalix.diac.DiacCategory;
import com.taltalix.diac.DiacEntry;
import com.taltalix.diac.DiacManager;
import com.taltalix.diac.DiacMapper;
import com.taltalix.diac.ReverseUnicodeDiacMapper;
import com.taltalix.suite2.Suite2Lookup;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/** Implementation of the DiacService that uses a Data Access Object
 * to save persistent data.
 */
public class PersistentDiacManager implements DiacManager
{
	/**
	 * Shared across instances. reset replaces the two forward mappers and the reverse mapper.
	 */
	private static Map<String, DiacMapper> diacMaps = new HashMap<String, DiacMapper>();

	private static Map<String, ReverseUnicodeDiacMapper> reverseDiacMap = new HashMap<String, ReverseUnicodeDiacMapper>();

	/**
	 * One lock for loading both the forward and reverse mappers, so loading one blocks the other.
	 */
	private static final Object mapLoader = new Object();
	static final Logger logger = Logger.getLogger(PersistentDiacManager.class);

    /**
     * Must be injected before any category method or conversion that loads a mapper is called.
     */
    private DiacCategoryDao m_diacCategoryDao;
	private Suite2Lookup suite2Lookup;
	/**
	 * Used only by the GenRule47 exception methods.
	 */
	private StandDao m_standDao;

	static
	{
		diacMaps.put("lucene", new DiacMapper(DiacMapper.LUCENE_SEARCH));
		diacMaps.put("phrase", new DiacMapper(DiacMapper.PHRASE_SEARCH));
		reverseDiacMap.put("reverse", new ReverseUnicodeDiacMapper());
	}

	public PersistentDiacManager()
	{
		super();
	}

	/** Inject the data access object to call to get data.
	 */
	public void setDiacCategoryDao(DiacCategoryDao dao)
	{
		m_diacCategoryDao = dao;
	}

	public void setSuite2Lookup(Suite2Lookup suite2Lookup)
	{
		this.suite2Lookup = suite2Lookup;
	}

	public void setStandDao(StandDao dao)
	{
		m_standDao = dao;
	}

	public boolean isEnabled()
	{
		return true;
	}

	/** Returns the diac category with the specified name or null
	 * if there is no such category in the database.
	 */
	public DiacCategoryImpl getDiacCategory(String categoryName)
	{
		DiacCategoryImpl retrievedCategory =  m_diacCategoryDao.getDiacCategory(categoryName);
		return retrievedCategory;
	}

	/**
	 * Entries are removed in the store first. The stored category, or a new one when none exists,
	 * is then overwritten from the argument and saved, so an upload replaces the whole entry list
	 * rather than merging. Mappers already loaded keep their old data until reset.
	 */
	public void uploadDiacCategory(DiacCategory category)
	{
		logger.info("AT uploadDiacCategory, ready to delete all mapping entries for " + category.getName());
		m_diacCategoryDao.removeDiacCategoryEntries(category.getName());
		DiacCategoryImpl categoryImpl = m_diacCategoryDao.getDiacCategory(category.getName());
		if (null == categoryImpl)
		{
			categoryImpl = new DiacCategoryImpl();
		}
		categoryImpl.update(category);

		logger.info("AT uploadDiacCategory, ready to save diacs for " + category.getName());
		m_diacCategoryDao.saveOrUpdate(categoryImpl);
	}

	/**
	 * Each stored category is rebuilt with only its name and the entries passing forMapper. For
	 * example, entries "a" (preferred), "ab" (preferred) and "b" (not preferred) leave only "a".
	 */
	public Iterable<DiacCategory> categoriesForMapperNamed(Iterable<String> names)
	{
		final ImmutableList.Builder<DiacCategory> listBuilder = ImmutableList.builder();
		for (DiacCategoryImpl category : m_diacCategoryDao.categoriesNamed(names))
		{
			listBuilder.add(new DiacCategory.Builder().withName(category.getName())
				.withDiacEntries(Iterables.filter(category.getDiacEntries(), forMapper)).build());
		}
		return listBuilder.build();
	}

	public Collection<? extends DiacCategory> getAllStaffEnabledDiacCategories()
	{
		return m_diacCategoryDao.getAllStaffEnabledDiacCategories();
	}

	/** Returns true if the entry has something that a mapper needs.
	 */
	private static final Predicate<DiacEntry> forMapper = new Predicate<DiacEntry>()
	{
		// A null preferred flag counts as not preferred, and a null diac counts as length 0, so
		// neither passes.
		@Override
		public boolean apply(DiacEntry entry)
		{
			return (entry != null
				&& Boolean.TRUE.equals(entry.isPreferred())
				&& Strings.nullToEmpty(entry.getDiac()).length() == 1);
		}
	};

	/**
	 * Uses the "lucene" mapper with normalization rule 0.
	 */
	public String applyEnabledMaps(String inputString)
	{
		return applyEnabledMapsForType(inputString, "lucene");
	}

	/** Hides any exceptions from the caller and returns the inputString
	 * if anything goes wrong.
	 */
	public String applyEnabledMapsForType(String inputString, String sType)
	{
		return applyEnabledMapsForType(inputString, sType, 0);
	}

	public String applyEnabledMapsForType(String inputString, String sType, int normRule)
	{
		logger.debug("applyEnabledMaps " + inputString + ":" + sType);
		try
		{
			// An sType other than "lucene" or "phrase" finds no mapper; the exception this causes
			// is caught below and the input is returned.
			DiacMapper diacMapper = diacMaps.get(sType);

			// The check and the load both happen under the shared lock, so concurrent first calls
			// load each mapper once.
			synchronized (mapLoader)
			{
				if (!diacMapper.isInitted())
				{
					diacMapper.setSuite2Lookup(suite2Lookup);
					diacMapper.addCategories(categoriesForMapperNamed(diacMapper.categoryNames()));
				}
			}
			// A null input makes the StringReader constructor throw, so null comes back through
			// the catch.
			return diacMapper.convert(new StringReader(inputString), normRule).toString();
		}
		catch (IOException ioe)
		{
			logger.error("Unable to applyEnabledMaps(" + inputString + ") " + ioe.getMessage());
			return inputString;
		}
		catch (Exception e)
		{
			// Unlike the IOException branch, this one logs the stack trace as well.
			logger.error("Unable to applyEnabledMaps(" + inputString + ") " + e.getMessage(), e);
			return inputString;
		}
	}

	public String applyReverseUnicodeMapping(String inputString)
	{
		logger.debug("applyReverseUnicodeMapping " + inputString);

		try
		{
			ReverseUnicodeDiacMapper reverseMapper = reverseDiacMap.get("reverse");
			// The load happens before the input check, so even an empty input triggers it. If the
			// named category is absent, null is what initialize receives.
			synchronized (mapLoader)
			{
				if (!reverseMapper.isInitted()) reverseMapper.initialize(getDiacCategory("unicodestyle.unicode"));
			}
			if (null == inputString || inputString.equals(""))
				return inputString;
			else
				return reverseMapper.convert(new StringReader(inputString)).toString();
		}
		catch (IOException ioe)
		{
			logger.error("Unable to applyReverseUnicodeMapping(" + inputString + ") " + ioe.getMessage());
			return inputString;
		}
		catch (Exception e)
		{
			logger.error("Unable to applyReverseUnicodeMapping(" + inputString + ") " + e.getMessage(), e);
			return inputString;
		}
	}

	public DiacCategoryImpl getDiacCategoryById(int id)
	{
		DiacCategoryImpl dci = m_diacCategoryDao.getDiacCategoryById(id);
		return dci;
	}

	public void deleteGenRule47Exceptions()
	{
		m_standDao.deleteAllGenRule47Exceptions();
	}

	/**
	 * Stores each string as its own record with a null id, one DAO call per string. Existing
	 * exceptions are not removed first; call deleteGenRule47Exceptions beforehand for a full
	 * replacement.
	 */
	public void putGenRule47Exceptions(Collection<String> exceptions)
	{
		Iterator<String> it = exceptions.iterator();

		while (it.hasNext())
		{
			GenRule47ExceptionImpl ex = new GenRule47ExceptionImpl(null, it.next());
			m_standDao.putGenRule47Exception(ex);
		}
	}

	public Collection<String> getGenRule47Exceptions()
	{
		return m_standDao.getGenRule47Exceptions();
	}

	/**
	 * The new mappers start uninitialized, so the next conversion of each type reloads its
	 * categories from the DAO, picking up uploads made since the last load.
	 */
	public void reset()
	{
		diacMaps.put("lucene", new DiacMapper(DiacMapper.LUCENE_SEARCH));
		diacMaps.put("phrase", new DiacMapper(DiacMapper.PHRASE_SEARCH));
		reverseDiacMap.put("reverse", new ReverseUnicodeDiacMapper());
	}
}
