/*
 * Client-side DiacManager that forwards category and GenRule47 exception calls to a remote DIAC
 * service as named request messages, and runs the diacritic mappers locally. Request and response
 * bodies go through the injected marshaller. The forward mappers ("lucene" and "phrase") and the
 * reverse mapper live in static maps shared by every instance. A forward mapper is filled lazily
 * on first use, with categories fetched from the service through categoriesForMapperNamed.
 * Conversion failures are logged and the input string is returned unchanged, while lookup by name,
 * upload and reset throw.
 */
package com.taltalix.diac.client;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.diac.DiacCategory;
import com.taltalix.diac.DiacManager;
import com.taltalix.diac.DiacMapper;
import com.taltalix.diac.ReverseUnicodeDiacMapper;
import com.taltalix.diac.message.DiacCategorySynonym;
import com.taltalix.diac.message.DiacMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.VersionedClientSupport;
import com.taltalix.suite2.Suite2Lookup;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/** Implementation of the DiacService that is sent to clients
 * by Spring.
 */
public class ClientDiacManager extends VersionedClientSupport implements DiacManager
{
	/**
	 * Defaults to a DiacMarshaller created in the constructor; setMarshaller replaces it for every
	 * later request and response body.
	 */
	private Marshaller m_marshaller;

	static final Logger logger = Logger.getLogger(ClientDiacManager.class);

	/**
	 * Static, so all instances share the same forward mappers, and whichever instance loads a
	 * mapper first supplies its suite2Lookup.
	 */
	private static Map<String, DiacMapper> diacMaps = new HashMap<String, DiacMapper>();

	private static Map<String, ReverseUnicodeDiacMapper> reverseDiacMaps = new HashMap<String, ReverseUnicodeDiacMapper>();

	/**
	 * One lock guards the loading of both the forward and the reverse mappers.
	 */
	private static final Object mapLoader = new Object();

	/**
	 * The keys set here are the only sType values that find a mapper ("lucene", "phrase"), plus
	 * the single reverse key "reverse".
	 */
	static
	{
		diacMaps.put("lucene", new DiacMapper(DiacMapper.LUCENE_SEARCH));
		diacMaps.put("phrase", new DiacMapper(DiacMapper.PHRASE_SEARCH));
		reverseDiacMaps.put("reverse", new ReverseUnicodeDiacMapper());
	}

	private Suite2Lookup suite2Lookup;

	public ClientDiacManager()
	{
		super();
		logger.info("SPRING: ClientDiacManager: instantiated");
		m_marshaller = new DiacMarshaller();
	}

	/** Inject the class that serializes/deserializes objects.
	 */
	public void setMarshaller(Marshaller marshaller)
	{
		m_marshaller = marshaller;
	}

	public void setSuite2Lookup(Suite2Lookup suite2Lookup)
	{
		this.suite2Lookup = suite2Lookup;
	}

	/** Returns whether the client support is enabled.
	*/
	public boolean isEnabled()
	{
		return super.isEnabled();
	}

	/** Not supported on the client.
	 */
	public DiacCategory getDiacCategory(String categoryName)
	{
		throw new RuntimeException("Not supported");
	}
	
	/**
	 * Uses the "lucene" mapper with normalization rule 0.
	 */
	public String applyEnabledMaps(String inputString)
	{
		return applyEnabledMapsForType(inputString, "lucene");
	}

	/** Apply all enabled maps to the specified string and return the result.
	 */
	public String applyEnabledMapsForType(String inputString, String sType)
	{
		return applyEnabledMapsForType(inputString, sType, 0);
	}

	public String applyEnabledMapsForType(String inputString, String sType, int normRule)
	{
		logger.debug("applyEnabledMaps " + inputString);

		try
		{
			// An sType with no entry yields null here, and the resulting exception is caught
			// below, which returns the input unchanged.
			DiacMapper diacMapper = diacMaps.get(sType);
			// Checked first without the lock so loaded mappers skip locking, then again inside it
			// so only one thread does the load.
			if (!diacMapper.isInitted())
			{
				logger.debug("diacMapper.isInitted() value in applyEnabledMapsForType : " + diacMapper.isInitted());
				synchronized (mapLoader)
				{
					if (!diacMapper.isInitted())
					{
						diacMapper.setSuite2Lookup(suite2Lookup);
						// Categories come from the remote service, keyed by the mapper's own
						// category names; if that request throws, the catch below returns the
						// input unchanged.
						diacMapper.addCategories(categoriesForMapperNamed(diacMapper.categoryNames()));
					}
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
			logger.error("Unable to applyEnabledMaps(" + inputString + ") " + e.getMessage());
			return inputString;
		}
	}

	public String applyReverseUnicodeMapping(String inputString)
	{
		logger.debug("applyReverseUnicodeMapping " + inputString);

		try
		{
			ReverseUnicodeDiacMapper reverseMapper = reverseDiacMaps.get("reverse");
			// Unlike the forward path, this lock is taken on every call.
			synchronized (mapLoader)
			{
				// Initialization goes through this class's getDiacCategory, which throws, so while
				// the reverse mapper is uninitialized each call ends in the catch below and
				// returns its input.
				if (!reverseMapper.isInitted()) reverseMapper.initialize(getDiacCategory("unicodestyle.unicode"));
			}
			
			// Null and empty input are returned as is, but only after the initialization step
			// above has run.
			if (null == inputString || inputString.equals(""))
			{
				return inputString;
			}
			else
			{
				return reverseMapper.convert(new StringReader(inputString)).toString();
			}
		}
		catch (IOException ioe)
		{
			logger.error("Unable to applyReverseUnicodeMapping(" + inputString + ") " + ioe.getMessage());
			return inputString;
		}
		catch (Exception e)
		{
			logger.error("Unable to applyReverseUnicodeMapping(" + inputString + ") " + e.getMessage());
			return inputString;
		}
	}

	public void uploadDiacCategory(DiacCategory category)
	{
		throw new RuntimeException("Not supported");
	}

	public Iterable<DiacCategory> categoriesForMapperNamed(Iterable<String> names)
	{
		Message response;
		// Servers at version 0.2 or later receive the names and filter by them; older servers get
		// a request for all enabled categories, and names is not sent.
		if (this.versionAtLeast(0, 2))
		{
			Message request = createRequest("categoriesForMapperNamed");
			m_marshaller.marshalCollection(request.getBody(), "names", Lists.newArrayList(names), String.class);
			response = sendRequest(request);

			Collection<DiacCategorySynonym> synonyms = m_marshaller.<DiacCategorySynonym>unmarshalCollection(
			                        response.getBody(), "categories", DiacCategorySynonym.class);

			// Each synonym becomes a DiacCategory, and the lazy transformed view is copied into a
			// list before returning.
			return Lists.newArrayList(Iterables.transform(synonyms, DiacCategorySynonym.fromSynonym));
		}
		else
		{
			response = sendRequest(createRequest("getAllEnabledDiacCategories"));
			return m_marshaller.unmarshalCollection(response.getBody(), "diacCategories",
			                                        DiacCategory.class);
		}
	}

	public Collection<DiacCategory> getAllStaffEnabledDiacCategories()
	{
		Message response;
		Message request = createRequest("getAllStaffEnabledDiacCategories");
		response = sendRequest(request);
		return m_marshaller.unmarshalCollection(response.getBody(), "diacCategories", DiacCategory.class);
	}

	public DiacCategory getDiacCategoryById(int id)
	{
		Message request = createRequest("getDiacCategoryById");
		request.getBody().setInt("id", id);
		Message response = sendRequest(request);
		DiacCategory diacCategory = m_marshaller.unmarshal(response.getBody(), "diacCategory", DiacCategory.class);
		return diacCategory;
	}

	public void deleteGenRule47Exceptions()
	{
		Message request = createRequest("deleteGenRule47Exceptions");
		sendRequest(request);
	}

	public void putGenRule47Exceptions(Collection<String> exceptions)
	{
		Message request = createRequest("putGenRule47Exceptions");
		m_marshaller.marshalCollection(request.getBody(), "exceptions", exceptions, String.class);
		sendRequest(request);
	}

	public Collection<String> getGenRule47Exceptions()
	{
		Message request = createRequest("getGenRule47Exceptions");
		Message response = sendRequest(request);
		Collection<String> exceptionsAsList = m_marshaller.unmarshalCollection(
							response.getBody(), "exceptions", String.class);
		// Copying into a HashSet drops duplicate strings and does not keep the server's order.
		Set<String> exceptions = new HashSet<String>();
		for (String exception : exceptionsAsList) exceptions.add(exception);
		return exceptions;
	}
	public void reset()
	{
		throw new UnsupportedOperationException("not implemented");
	}

	protected ServiceType getServiceType()
	{
		return ServiceType.DIAC;
	}
}
