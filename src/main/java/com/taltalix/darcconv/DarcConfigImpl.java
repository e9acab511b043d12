/*
 * Gives typed, id-keyed access to the child elements of one XOM element, such as JContainer,
 * Httpd, Context, MilData, Keystore, SMTP and others. For most child kinds a lazily built list
 * caches one object per child that carries an id attribute. The find...ById methods search that
 * cache and, when create is true, append a new element with the id and add the new object to the
 * cache. Removal methods edit the XML through removeChild and then either drop the object from the
 * cache or set the cache to null so the next access rebuilds it from the XML. sort() reorders the
 * children into the order given by CHILD_ELEM_NAMES.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.AirPAC;
import com.taltalix.darcconfig.Circa;
import com.taltalix.darcconfig.Context;
import com.taltalix.darcconfig.DBConnection;
import com.taltalix.darcconfig.DarcConfig;
import com.taltalix.darcconfig.Httpd;
import com.taltalix.darcconfig.JContainer;
import com.taltalix.darcconfig.Junction;
import com.taltalix.darcconfig.Keystore;
import com.taltalix.darcconfig.Listen;
import com.taltalix.darcconfig.LuceneServer;
import com.taltalix.darcconfig.MilData;
import com.taltalix.darcconfig.Milsh;
import com.taltalix.darcconfig.SMTP;
import com.taltalix.darcconfig.ServiceContainer;
import com.taltalix.darcconfig.WebRpt;
import com.taltalix.darcconfig.XmlElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Node;
import nu.xom.Nodes;

class DarcConfigImpl extends BaseImpl implements DarcConfig {
	/**
	 * Order that sort() uses through getChildNames(). Elements whose names are missing here are
	 * placed after every listed group. Some names, such as JContainerListener, SQLConfig and
	 * Service, have no cache field in this class, but sort() still orders them.
	 */
	private static final String[] CHILD_ELEM_NAMES = {
		"JContainer", "JContainerListener", "Httpd", "Milsh", "MilData",
		"Keystore", "Context", "DBConnection", "SQLConfig", "SMTP", "ServiceContainer", 
		"Service", "WebRpt", "Circa", "LuceneServer", "AirPAC"
	};
	
	/**
	 * Per-kind caches. Each stays null until its first lookup, and null means the next lookup
	 * rebuilds it from the XML. A cache holds objects only for children that have an id attribute,
	 * so children without one exist in the XML but no lookup returns them.
	 */
	private List<JContainer> m_jcontainers;
	private List<Httpd> m_httpds;
	private List<Milsh> m_milshs;
	private List<Context> m_contexts;
	private List<MilData> m_mildatas;
	private List<ServiceContainer> m_serviceContainers;
	private List<Keystore> m_keystores;
	private List<SMTP> m_smtps;
	private List<WebRpt> m_webrpts;
	private List<Circa> m_circas;
	private List<LuceneServer> m_luceneServers;
	private List<AirPAC> m_airpacs;
	private List<DBConnection> m_dbconnections;
	private List<Junction> m_junctions;
	/**
	 * Cache for findElemntById, filled for a single element name at a time. That name is kept in
	 * m_xmlElementName.
	 */
	private List<XmlElement> m_xmlElement;
	private String m_xmlElementName;
	
	
	DarcConfigImpl(Element elem) {
		super(elem);
	}
	
	/**
	 * Returns an unmodifiable view over the cache rather than a copy. Objects that the create
	 * paths later add to the cache show up in a view the caller already holds, but the caller
	 * cannot add or remove through it.
	 */
	public List<JContainer> findJContainers() {
		return Collections.unmodifiableList(getJContainers());
	}
	
	public List<Httpd> findHttpds() {
		return Collections.unmodifiableList(getHttpds());
	}
	
	public List<Milsh> findMilshs() {
		return Collections.unmodifiableList(getMilshs());
	}
	
	public List<MilData> findMilDatas() {
		return Collections.unmodifiableList(getMilDatas());
	}
	
	public List<Keystore> findKeystores() {
		return Collections.unmodifiableList(getKeystores());
	}
	
	/**
	 * Scans the XML children directly instead of m_jcontainers and builds a new JContainerImpl for
	 * the first matching element in document order. The result is therefore a separate object from
	 * any instance already held in the cache.
	 */
	private JContainer _findJContainerByIdLow(String id) {
		if (id == null) {
			return null;
		}

		JContainer container = null;
		Elements containers = getElement().getChildElements("JContainer"); 
		if (containers != null) {
			int cnt = containers.size(); 
			for (int i = 0; i < cnt; i++) {
				Element e = containers.get(i);
				if (id.equals(e.getAttributeValue("id"))) {
					container = new JContainerImpl(e);
					break;
				}
			}
		}
		return container;
	}
	
	public JContainer findJContainerById(String id, boolean create) {
		return findJContainerById(id, create, false);
	}
	
	/**
	 * A new container is appended as the last child. It goes into the cache only when
	 * addToInternalMap is true and the cache already exists. If the cache is still null, it will
	 * later be built from the XML and pick the new element up there. If the cache exists and
	 * addToInternalMap is false, the element is in the XML but missing from the cache until
	 * removeAllJContainers resets it.
	 */
	public JContainer findJContainerById(String id, boolean create, boolean addToInternalMap) {
		if (id == null) {
			return null;
		}
		JContainer container = _findJContainerByIdLow(id);
		if (container == null && create) {
			Element e = new Element("JContainer"); 
			setAttributeValue(e, "id", id);
			appendChild(e);
			container = new JContainerImpl(e);
			if (addToInternalMap && m_jcontainers != null) {
				m_jcontainers.add(container);
			}
		}
		return container;
	}
	
	public void removeJContainerById(String id) {
		if (id == null) {
			return;
		}
		JContainer container = _findJContainerByIdLow(id);
		if (container != null) {
			// removeChild deletes every JContainer child with this id, not just the first one
			// found.
			removeChild("JContainer", "id", id);
			if (m_jcontainers != null) {
				// List.remove matches by equals. The cache entry is dropped only if equality holds
				// between this freshly built object and the cached one over the same element.
				m_jcontainers.remove(container);
			}
		}
	}

	public Httpd findHttpdById(String id) {
		return findHttpdById(id, false);
	}

	/**
	 * Searches the lazily built Httpd cache and returns the first entry whose getId equals id. A
	 * created Httpd is appended to the XML and added to the same cache list, so findHttpds views
	 * see it.
	 */
	public Httpd findHttpdById(String id, boolean create) {
		if (id == null) {
			return null;
		}

		List<Httpd> httpds = getHttpds();
		Httpd httpd = null; 
		
		if (httpds != null) {
			int cnt = httpds.size();
			for (int i = 0; i < cnt; i++) {
				Httpd h = httpds.get(i);
				if (id.equals(h.getId())) {
					httpd = h;
					break;
				}
			}
		}

		if (httpd == null && create) {
			Element e = new Element("Httpd");
			setAttributeValue(e, "id", id);
			appendChild(e);
			httpd = new HttpdImpl(e);
			httpds.add(httpd);
		}
		return httpd;
	}

	public List<Context> findContexts() {
		return Collections.unmodifiableList(getContexts());
	}

	/**
	 * Same search-or-create pattern as findHttpdById, applied to the Context cache.
	 */
	public Context findContextById(String id, boolean create) {
		if (id == null) {
			return null;
		}

		List<Context> contexts = getContexts();
		Context context = null;
		
		int cnt = contexts.size();
		for (int i = 0; i < cnt; i++) {
			Context c = contexts.get(i); 
			if (id.equals(c.getId())) {
				context = c;
				break;
			}
		}

		if (context == null && create) {
			Element e = new Element("Context");
			setAttributeValue(e, "id", id);
			appendChild(e);
			context = new ContextImpl(e);
			contexts.add(context);
		}
		return context;
	}
	
	/**
	 * Matches on a suffix, so the first context in cache order wins. For example, filename
	 * "app.war" matches a war path "/opt/x/app.war" and also "/opt/x/myapp.war". Contexts with a
	 * null war path are skipped.
	 */
	public Context findContextByWar(String filename) {
		if (filename == null) {
			return null;
		}
		
		List<Context> contexts = getContexts();
		Context context = null;
		
		int cnt = contexts.size();
		for (int i = 0; i < cnt; i++) {
			Context c = contexts.get(i); 
			if (c.getWarPath() != null && c.getWarPath().endsWith(filename)) {
				context = c;
				break;
			}
		}
		
		return context;
	}

	/**
	 * Returns every context whose war path ends with the given file name,
	 * unlike findContextByWar() which returns only the first one.
	 */
	public List<Context> findAllContextsByWar(String filename) {
		// A null filename gives null. A filename that matches nothing gives an empty list.
		if (filename == null) {
			return null;
		}

		List<Context> contexts = getContexts();
		List<Context> ourContexts = new ArrayList<Context>();

		int cnt = contexts.size();
		for (int i = 0; i < cnt; i++) {
			Context c = contexts.get(i);
			if (c.getWarPath() != null && c.getWarPath().endsWith(filename)) {
				ourContexts.add(c);
			}
		}

		return ourContexts;
	}

	
	public MilData findMildataById(String id, boolean create) {
		if (id == null) {
			return null;
		}

		// Fills the MilData cache the same way getMilDatas does, so whichever method runs first
		// builds it and the other reuses it.
		if (m_mildatas == null) {
			m_mildatas = new ArrayList<MilData>(); 
			Elements elems = getElement().getChildElements("MilData");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_mildatas.add(new MilDataImpl(elem));
				}
			}
		}

		MilData mildata = null;
		int cnt = m_mildatas.size();
		for (int i = 0; i < cnt; i++) {
			MilData md = m_mildatas.get(i); 
			if (id.equals(md.getId())) {
				mildata = md;
				break;
			}
		}

		if (mildata == null && create) {
			Element e = new Element("MilData");
			setAttributeValue(e, "id", id);
			appendChild(e);
			mildata = new MilDataImpl(e);
			m_mildatas.add(mildata);
		}
		return mildata;
	}
	
	/**
	 * Uses getServiceContainers, so the search sees the rebuilt list after
	 * removeAllServiceContainers or removeServiceContainer has set the cache to null.
	 */
	public ServiceContainer findServiceContainerById(String id, boolean create) {
		ServiceContainer container = null;
		
		List<ServiceContainer> containers = getServiceContainers();
		int cnt = containers.size();
		for (int i = 0; i < cnt; i++) {
			ServiceContainer sc = containers.get(i);
			if (id.equals(sc.getId())) {
				container = sc;
				break;
			}
		}
		
		if (container == null && create) {
			Element e = new Element("ServiceContainer");
			setAttributeValue(e, "id", id);
			appendChild(e);
			container = new ServiceContainerImpl(e);
			containers.add(container);
		}
		
		return container;
	}
	
	public List<ServiceContainer> findServiceContainers() {
		return Collections.unmodifiableList(getServiceContainers());
	}
	
	public Keystore findKeystoreById(String id, boolean create) {
		Keystore keystore = null;
		
		// Builds the cache in the same way as getKeystores, and both methods share m_keystores.
		if (m_keystores == null) {
			m_keystores = new ArrayList<Keystore>(); 
			Elements elems = getElement().getChildElements("Keystore");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_keystores.add(new KeystoreImpl(elem));
				}
			}
		}
		
		int cnt = m_keystores.size();
		for (int i = 0; i < cnt; i++) {
			Keystore ks = m_keystores.get(i);
			if (id.equals(ks.getId())) {
				keystore = ks;
				break;
			}
		}
		
		if (keystore == null && create) {
			Element e = new Element("Keystore");
			setAttributeValue(e, "id", id);
			appendChild(e);
			keystore = new KeystoreImpl(e); 
			m_keystores.add(keystore);
		}
		
		return keystore;
	}
	
	public SMTP findSMTPById(String id, boolean create) {
		SMTP smtp = null;
		
		// m_smtps is filled only here. The cache persists for the object's lifetime because no
		// method in this class resets it.
		if (m_smtps == null) {
			m_smtps = new ArrayList<SMTP>();
			Elements elems = getElement().getChildElements("SMTP");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_smtps.add(new SMTPImpl(elem));
				}
			}
		}
		int cnt = m_smtps.size();
		for (int i = 0; i < cnt; i++) {
			SMTP s = m_smtps.get(i);
			if (id.equals(s.getId())) {
				smtp = s;
				break;
			}
		}
		if (smtp == null && create) {
			Element e = new Element("SMTP");
			setAttributeValue(e, "id", id);
			appendChild(e);
			smtp = new SMTPImpl(e);
			m_smtps.add(smtp);
		}
		return smtp;
	}
	
	public WebRpt findWebReportById(String id, boolean create) {
		WebRpt webrpt = null;
		
		// m_webrpts is filled only by this method. Its search and create steps follow
		// findSMTPById.
		if (m_webrpts == null) {
			m_webrpts = new ArrayList<WebRpt>();
			Elements elems = getElement().getChildElements("WebRpt");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_webrpts.add(new WebRptImpl(elem));
				}
			}
		}
		
		int cnt = m_webrpts.size();
		for (int i = 0; i < cnt; i++) {
			WebRpt wr = m_webrpts.get(i);
			if (id.equals(wr.getId())) {
				webrpt = wr;
				break;
			}
		}
		
		if (webrpt == null && create) {
			Element e = new Element("WebRpt");
			setAttributeValue(e, "id", id);
			appendChild(e);
			webrpt = new WebRptImpl(e);
			m_webrpts.add(webrpt);
		}
		
		return webrpt;
	}
	
	public Circa findCircaById(String id, boolean create) {
		Circa circa = null;
		
		// m_circas is filled only by this method. Its search and create steps follow findSMTPById.
		if (m_circas == null) {
			m_circas = new ArrayList<Circa>();
			Elements elems = getElement().getChildElements("Circa");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_circas.add(new CircaImpl(elem));
				}
			}
		}
		
		int cnt = m_circas.size();
		for (int i = 0; i < cnt; i++) {
			Circa c = m_circas.get(i);
			if (id.equals(c.getId())) {
				circa = c;
				break;
			}
		}
		
		if (circa == null && create) {
			Element e = new Element("Circa");
			setAttributeValue(e, "id", id);
			appendChild(e);
			circa = new CircaImpl(e);
			m_circas.add(circa);
		}
		
		return circa;
	}
	
	/**
	 * Walks the Httpds in cache order and, within each one, its Listens in the order findListens
	 * returns them. It returns the first Listen whose port string equals port, or null if none
	 * does. The comparison is on strings, so "80" and "080" do not match.
	 */
	public Listen findListenByPort(String port) {
		List<Httpd> httpds = findHttpds();
		Iterator<Httpd> httpdsIter = httpds.iterator();
		Httpd currentHttpd;
		Listen mainListen = null;
		Listen currentListen;

		while (httpdsIter.hasNext()) {
			currentHttpd = httpdsIter.next();
			List<Listen> listeners = currentHttpd.findListens();
			Iterator<Listen> listenersIter = listeners.iterator();
			while (listenersIter.hasNext()) {				
				currentListen = listenersIter.next();
				if (currentListen.getPort().equals(port)) {
					mainListen = currentListen;
					break;
				}
			}
			if (mainListen != null) {
				break;
			}
		}
		return mainListen;
	}
	
	public List<LuceneServer> findLuceneServers() {
		return Collections.unmodifiableList(getLuceneServers());
	}
	
	/**
	 * Looks a LuceneServer up in the cache, returning null for a null id or when nothing matches.
	 * Both the create and remove paths call it, so they share the same first-match rule.
	 */
	private LuceneServer _findLuceneServerLow(String id) {
		if (id == null) {
			return null;
		}
		
		List<LuceneServer> luceneServers = getLuceneServers();
		LuceneServer luceneServer = null;
		
		int cnt = luceneServers.size();
		for (int i = 0; i < cnt; i++) {
			LuceneServer ls = luceneServers.get(i);
			if (id.equals(ls.getId())) {
				luceneServer = ls;
				break;
			}
		}
		
		return luceneServer;
	}
	
	public LuceneServer findLuceneServerById(String id, boolean create) {
		LuceneServer luceneServer = _findLuceneServerLow(id);
		
		if (luceneServer == null && create) {
			Element e = new Element("LuceneServer");
			setAttributeValue(e, "id", id);
			appendChild(e);
			luceneServer = new LuceneServerImpl(e);
			// getLuceneServers returns the same list that _findLuceneServerLow just searched, so
			// adding to it updates m_luceneServers.
			List<LuceneServer> luceneServers = getLuceneServers();
			luceneServers.add(luceneServer);
		}
		
		return luceneServer;
	}
	
	public void removeLuceneServerById(String id) {
		LuceneServer luceneServer = _findLuceneServerLow(id);
		if (luceneServer != null) {
			// Removes every LuceneServer element with this id from the XML. The cache entry found
			// above is then removed by equals.
			removeChild("LuceneServer", "id", id);
			List<LuceneServer> luceneServers = getLuceneServers();
			luceneServers.remove(luceneServer);
		}
	}

	public AirPAC findAirpacById(String id, boolean create) {
		AirPAC airpac = null;
		
		if (m_airpacs == null) {
			m_airpacs = new ArrayList<AirPAC>();
			Elements elems = getElement().getChildElements("AirPAC");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_airpacs.add(new AirPACImpl(elem));
				}
			}
		}
		
		int cnt = m_airpacs.size();
		for (int i = 0; i < cnt; i++) {
			AirPAC ap = m_airpacs.get(i);
			if (id.equals(ap.getId())) {
				airpac = ap;
				break;
			}
		}
		
		if (airpac == null && create) {
			Element e = new Element("AirPAC");
			setAttributeValue(e, "id", id);
			appendChild(e);
			airpac = new AirPACImpl(e);
			m_airpacs.add(airpac);
		}
		
		return airpac;
	}
	
	public void addAllServicesServiceNode() {
		// An XPath starting with // is evaluated from the root of the whole tree this element
		// belongs to. A matching Service anywhere in that tree, not only a direct child, prevents
		// adding another one.
		Nodes allServicesNodes = getElement().query("//Service[@id='allServices' and @type='all']");
		if (allServicesNodes.size() == 0) {
			Element e = new Element("Service");
			setAttributeValue(e, "id", "allServices");
			setAttributeValue(e, "type", "all");
			appendChild(e);
		}
	}
	
	public void removeContext(Context context) {
		// Removes every Context child whose id equals the given context's id, then removes that
		// object from the cache.
		removeChild("Context", "id", context.getId());
		m_contexts.remove(context);
	}
	
	public DBConnection findDBConnectionById(String id, boolean create) {
		if (id == null) {
			return null;
		}

		List<DBConnection> dbconnections = getDBConnections();
		DBConnection dbconnection = null;
		
		int cnt = dbconnections.size();
		for (int i = 0; i < cnt; i++) {
			DBConnection c = dbconnections.get(i); 
			if (id.equals(c.getId())) {
				dbconnection = c;
				break;
			}
		}

		if (dbconnection == null && create) {
			Element e = new Element("DBConnection");
			setAttributeValue(e, "id", id);
			appendChild(e);
			dbconnection = new DBConnectionImpl(e);
			dbconnections.add(dbconnection);
		}
		return dbconnection;
	}
	
	public Junction findJunctionById(String id, boolean create) {
		// The Junction list is retyped as a list of JunctionImpl so that getElementById, which is
		// bounded to BaseIdImpl, can search it. Because of erasure, this cast is not checked at
		// runtime.
		List<JunctionImpl> junctions = uncheckedCast(getJunctions());
		JunctionImpl junction = getElementById(junctions, id);
		if (junction == null && create) {
			Element e = new Element("Junction");
			setAttributeValue(e, "id", id);
			junction = new JunctionImpl(e);
			appendChild(e);
			// getJunctions above has already assigned m_junctions, so the list is non-null at this
			// point.
			m_junctions.add(junction);
		}
		return junction;
	}
	
	public List<Junction> findJunctions() {
		return Collections.unmodifiableList(getJunctions());
	}
	
	public void removeAllJContainers() {
		removeChild("JContainer", null, null);
		// Setting the cache to null instead of clearing it makes the next lookup rebuild it from
		// the XML.
		m_jcontainers = null;
	}
	
	public void removeAllJContainerListeners() {
		// Delegates to every Listen under every Httpd, and each Listen drops its own JContainer
		// listeners.
		List<Httpd> httpds = findHttpds();
		for (Httpd h : httpds) {
			List<Listen> listens = h.findListens();
			for (Listen l : listens) {
				l.removeAllJContainerListeners();
			}
		}
	}

	public void removeAllJContainerListenersByRefId(String refid) {
		List<Httpd> httpds = findHttpds();
		for (Httpd h : httpds) {
			List<Listen> listens = h.findListens();
			for (Listen l : listens) {
				l.removeJContainerListenerByRefId(refid);
			}
		}
	}
	
	public void removeAllDBConnections() {
		// Resetting m_dbconnections makes the next lookup rebuild it from the XML.
		removeChild("DBConnection", null, null);
		m_dbconnections = null;
	}
	
	public void removeAllDBConnectionRefs() {
		// Clears the DB connection reference on every Context and every Listen. The DBConnection
		// elements themselves stay; removeAllDBConnections deletes those.
		List<Context> contexts = findContexts();
		for (Context c : contexts) {
			c.removeDBConnectionRef();
		}

		List<Httpd> httpds = findHttpds(); 
		for (Httpd h : httpds) {
			List<Listen> listens = h.findListens();
			for (Listen l : listens) {
				l.removeDBConnectionRef();				
			}
		}		
	}
	
	public void removeAllServiceContainers() {
		removeChild("ServiceContainer", null, null);
		// The cache is set to null so that it is rebuilt from the remaining XML.
		m_serviceContainers = null;
	}
	
	public void removeServiceContainer(String attrName, String attrValue) {
		removeChild("ServiceContainer", attrName, attrValue);
		// The cache is set to null even when nothing matched, which costs only a rebuild on the
		// next lookup.
		m_serviceContainers = null;
	}
	
	public void removeAllServices() {
		// Service elements have no cache, so the change is in the XML only.
		removeChild("Service", null, null);
	}
	
	public void removeService(String attrName, String attrValue) {
		removeChild("Service", attrName, attrValue);
	}
	
	/**
	 * Supplies the order that sort() follows. Because it is protected, a subclass can return a
	 * different order.
	 */
	protected String[] getChildNames() {
		return CHILD_ELEM_NAMES;
	}
	
	/**
	 * Reorders the child elements to follow getChildNames(), dropping
	 * non-element children. Returns false if they were already in order.
	 */
	boolean sort() {
		// First pass. nameIndex only moves forward through childNames. A child whose name sits at
		// or after nameIndex advances it, and any other name marks the list unsorted. For example,
		// with children Httpd then JContainer, Httpd moves nameIndex to 2, the search for
		// JContainer starts at 2 and fails, and "JContainer" goes into allNames.
		boolean isSorted = true;
		String[] childNames = getChildNames();

		List<String> allNames = new ArrayList<String>();
		Element parent = getElement();
		Element elem;
		String localName;
		String name;
		int nameIndex = 0;
		int cnt = parent.getChildCount();
		for (int i = 0; i < cnt; i++) {
			Node child = parent.getChild(i);
			if (child instanceof Element) {
				elem = (Element) child;
				localName = elem.getLocalName();
				if (!childNames[nameIndex].equals(localName)) {
					int j;
					for (j = nameIndex; j < childNames.length; j++) {
						if (childNames[j].equals(localName)) {
							nameIndex = j;
							break;
						}
					}
					// Reached both for a name absent from CHILD_ELEM_NAMES and for a listed name
					// out of order. The scan continues, so allNames records every such name in
					// document order.
					if (j >= childNames.length) {
						isSorted = false;
						if (!allNames.contains(localName)) {
							allNames.add(localName);
						}
					}
				}
			}
		}
		
		if (isSorted) {
			return false;
		}
		
		Map<String, List<Element>> childLists = new HashMap<String, List<Element>>();
		List<Element> childList;
		
		// Second pass. Going from last to first means each detach or removeChild leaves the
		// indexes not yet visited unchanged. Inserting at index 0 keeps document order within each
		// name group. Non-element children such as text and comments are deleted.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			Node child = parent.getChild(i);
			if (child instanceof Element) {
				elem = (Element) child;
				name = elem.getLocalName();
				childList = childLists.get(name);
				if (childList == null) {
					childList = new ArrayList<Element>();
					childLists.put(name, childList);
				}
				elem.detach();
				childList.add(0, elem);
			} else if (child != null) {
				parent.removeChild(i);
			}
		}
		
		// Third pass. Re-appends the groups in childNames order and removes each group from the
		// map once it has been placed.
		for (int i = 0; i < childNames.length; i++) {
			List<Element> elems = childLists.get(childNames[i]);
			if (elems != null) {
				int cnt1 = elems.size();
				for (int j = 0; j < cnt1; j++) {
					parent.appendChild(elems.get(j));
				}
				childLists.remove(childNames[i]);
			}
		}

		// Fourth pass. Groups for listed names were already taken out, so only names absent from
		// childNames still have lists here. They are appended in the order they were first seen.
		for (int i = 0; i < allNames.size(); i++) {
			String childName = allNames.get(i);
			List<Element> elems = childLists.get(childName);
			if (elems != null) {
				int cnt1 = elems.size();
				for (int j = 0; j < cnt1; j++) {
					parent.appendChild(elems.get(j));
				}
				childLists.remove(childName);
			}
		}

		return true;
	}

	/**
	 * Lazily builds the JContainer cache from children that have an id attribute and returns the
	 * cached list itself, not a copy.
	 */
	private List<JContainer> getJContainers() {
		if (m_jcontainers == null) {
			m_jcontainers = new ArrayList<JContainer>(); 
			Elements elems = getElement().getChildElements("JContainer");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_jcontainers.add(new JContainerImpl(elem));
				}
			}
		}
		return m_jcontainers;
	}

	/**
	 * Lazily builds the Httpd cache from children that have an id attribute and returns the live
	 * list that findHttpdById adds to.
	 */
	private List<Httpd> getHttpds() {
		if (m_httpds == null) {
			m_httpds = new ArrayList<Httpd>();
			Elements elems = getElement().getChildElements("Httpd");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_httpds.add(new HttpdImpl(elem));
				}
			}
		}
		return m_httpds;
	}

	/**
	 * Lazily builds the Milsh cache from children that have an id attribute. No method in this
	 * class adds to it or resets it.
	 */
	private List<Milsh> getMilshs() {
		if (m_milshs == null) {
			m_milshs = new ArrayList<Milsh>();
			Elements elems = getElement().getChildElements("Milsh");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_milshs.add(new MilshImpl(elem));
				}
			}
		}
		return m_milshs;
	}

	/**
	 * Lazily builds the MilData cache in the same way findMildataById does. Whichever runs first
	 * fills m_mildatas.
	 */
	private List<MilData> getMilDatas() {
		if (m_mildatas == null) {
			m_mildatas = new ArrayList<MilData>();
			Elements elems = getElement().getChildElements("MilData");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_mildatas.add(new MilDataImpl(elem));
				}
			}
		}
		return m_mildatas;
	}

	/**
	 * Lazily builds the Keystore cache in the same way findKeystoreById does, and both use
	 * m_keystores.
	 */
	private List<Keystore> getKeystores() {
		if (m_keystores == null) {
			m_keystores = new ArrayList<Keystore>();
			Elements elems = getElement().getChildElements("Keystore");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_keystores.add(new KeystoreImpl(elem));
				}
			}
		}
		return m_keystores;
	}
	
	/**
	 * Lazily builds the Context cache. findContextById adds to it and removeContext removes from
	 * it.
	 */
	private List<Context> getContexts() {
		if (m_contexts == null) {
			m_contexts = new ArrayList<Context>();
			Elements elems = getElement().getChildElements("Context");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_contexts.add(new ContextImpl(elem));
				}
			}
		}
		return m_contexts;
	}
	
	/**
	 * Lazily builds the DBConnection cache. removeAllDBConnections resets it to null so it is
	 * rebuilt here.
	 */
	private List<DBConnection> getDBConnections() {
		if (m_dbconnections == null) {
			m_dbconnections = new ArrayList<DBConnection>(); 
			Elements elems = getElement().getChildElements("DBConnection");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_dbconnections.add(new DBConnectionImpl(elem));
				}
			}
		}
		return m_dbconnections;
	}
	
	/**
	 * Lazily builds the LuceneServer cache. The find, create and remove methods all work on this
	 * one list.
	 */
	private List<LuceneServer> getLuceneServers() {
		if (m_luceneServers == null) {
			m_luceneServers = new ArrayList<LuceneServer>();
			Elements elems = getElement().getChildElements("LuceneServer");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_luceneServers.add(new LuceneServerImpl(elem));
				}
			}
		}
		return m_luceneServers;
	}

	/**
	 * Lazily builds the ServiceContainer cache. Both removal methods reset it to null so it is
	 * rebuilt here.
	 */
	private List<ServiceContainer> getServiceContainers() {
		if (m_serviceContainers == null) {
			m_serviceContainers = new ArrayList<ServiceContainer>();
			Elements elems = getElement().getChildElements("ServiceContainer");
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_serviceContainers.add(new ServiceContainerImpl(elem));
				}
			}
		}
		return m_serviceContainers;
	}
	
	private List<Junction> getJunctions() {
		// getChildren returns a new list only when the field is null, so the result must be
		// assigned back to keep the cache.
		m_junctions = getChildren(m_junctions, JunctionImpl.class);
		return m_junctions;
	}

	private <T> List<T> getChildren(List<T> list, Class<? extends T> implClass) {
		// Takes the XML element name from ImplFactory.lookUpName for the implementation class,
		// instead of a literal as the other getters use.
		return getChildren(list, implClass, ImplFactory.lookUpName(implClass));
	}

	private <T> List<T> getChildren(List<T> list, Class<? extends T> clazz, String name) {
		// A non-null list is returned unchanged without rereading the XML. Otherwise each child
		// that has an id is turned into an object by ImplFactory.newInstance.
		if (list == null) {
			list = new ArrayList<T>(); 
			Elements elems = getElement().getChildElements(name);
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					list.add(ImplFactory.newInstance(clazz, elem));
				}
			}
		}
		return list;
	}
	
	private <T> T createChild(Class<T> implClass, String id) {
		// Uses the same ImplFactory name lookup as getChildren. The element is appended last, and
		// the new object is returned without being added to any cache.
		Element e = new Element(ImplFactory.lookUpName(implClass));
		setAttributeValue(e, "id", id);
		appendChild(e);
		return ImplFactory.newInstance(implClass, e);
	}
	
	/**
	 * Removes the named child elements; all of them when attrName is null,
	 * otherwise only those whose attribute attrName equals attrValue.
	 */
	private void removeChild(String childElement, String attrName, String attrValue) {
		Elements childElements = getElement().getChildElements(childElement);
		String id;
		Element element;
		int size = childElements.size();
		// Walks the matched children from last to first. With a non-null attrName, children
		// lacking that attribute are kept, and a null attrValue matches nothing. For example,
		// attrName "id" with attrValue "a" removes every child whose id is "a".
		while (--size >= 0) {
			element = childElements.get(size);
			if (attrName == null) {
				getElement().removeChild(element);
			} else {
				id = element.getAttributeValue(attrName);
				if (id != null) {
					if (id.equals(attrValue)) {
						getElement().removeChild(element);
					}
				}
			}
		}
	}


	/**
	 * Returns null for a null list or a null id. Otherwise it skips null entries and returns the
	 * first entry whose getId equals id.
	 */
	public <T extends BaseIdImpl> T getElementById(List<T> list, String id) {
		if (list == null) {
			return null;
		}
		if (id == null) {
			return null;
		}
		
		for (T e : list) {
			if (e != null) {
				if (id.equals(e.getId())) {
					return e;
				}
			}
		}	
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private <T> T uncheckedCast(Object l) {
		// The cast is erased at compile time, so a wrong element type is not caught here but only
		// where an element is later used as the target type.
		return (T) l;
	}

	/**
	 * Works for any child element name through the single-name cache in getId. A created element
	 * is appended last and added to that cache.
	 */
	@Override
	public XmlElement findElemntById(String element, String id, boolean create) {
		if (id == null) {
			return null;
		}

		List<XmlElement> xmlElements = getId(element);
		XmlElement xmlElement = null;

		int cnt = xmlElements.size();
		for (int i = 0; i < cnt; i++) {
			XmlElement c = xmlElements.get(i);
			if (id.equals(c.getId())) {
				xmlElement = c;
				break;
			}
		}

		if(xmlElement==null && create)
		{
			Element e = new Element(element);
			setAttributeValue(e, "id", id);
			appendChild(e);
			xmlElement = new XmlElementImpl(e);
			xmlElements.add(xmlElement);
		}
		return xmlElement;
	}

	/**
	 * The cache is rebuilt whenever the element name differs from the one it was filled from.
	 */
	private List<XmlElement> getId(String element) {
		// Switching names rebuilds the cache every time. For example, calls for "Foo", then "Bar",
		// then "Foo" rebuild it three times. The cache is separate from the typed caches, so an
		// element created here under the name "Httpd" is not added to an existing m_httpds.
		if (m_xmlElement == null || m_xmlElementName == null || !m_xmlElementName.equals(element)) {
			m_xmlElementName = element;
			m_xmlElement = new ArrayList<XmlElement>();
			Elements elems = getElement().getChildElements(element);
			int cnt = elems.size();
			for (int i = 0; i < cnt; i++) {
				Element elem = elems.get(i);
				String refid = elem.getAttributeValue("id");
				if (refid != null) {
					m_xmlElement.add(new XmlElementImpl(elem));
				}
			}
		}
		return m_xmlElement;
	}

}
