/*
 * Wraps a JContainer XML element and reads and writes its settings (javaHome, ports, paths,
 * version and others) as attributes through the base class helpers. Child ContextRef and EnvVar
 * elements are exposed as wrapper objects held in two lazily built lists, m_contextRefs and
 * m_envVars. The find, set and remove methods share these lists so that added or removed children
 * stay in step with the XML. The ContextRef list is rebuilt on every findContextRefs call. The
 * EnvVar list is built once and afterwards only changed by this class.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.ContextRef;
import com.taltalix.darcconfig.EnvVar;
import com.taltalix.darcconfig.JContainer;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

/**
 * XML Configuration file <b>JContainer</b> section.
 * 
 */
class JContainerImpl extends BaseIdImpl implements JContainer
{
   /**
    * Child element names this section may hold, handed to the base class through getChildNames.
    */
   private static final String[] CHILD_ELEM_NAMES = new String[] {"MilshRef", "MilDataRef",
                                                                        "WebRptRef", "CircaRef",
                                                                        "ContextRef", "EnvVar"};
   /**
    * Cache of ContextRef wrappers. It is null until findContextRefs runs, replaced by a new list
    * on every call to it, and appended to by findContextRefById when that method creates a
    * reference.
    */
   private List<ContextRef> m_contextRefs;
   /**
    * Cache of EnvVar wrappers. It is null until _getEnvVar first runs with a non-null name, and
    * after that only setEnvVar and removeEnvVar change it, so EnvVar children added to the XML by
    * other code are not seen.
    */
   private List<EnvVar> m_envVars;

   JContainerImpl(final Element elem)
   {
      super(elem);
   }

   @Override
   public String getId()
   {
      return getAttributeValue("id");
   }

   @Override
   public String getJavaHome()
   {
      return getAttributeValue("javaHome");
   }

   @Override
   public void setJavaHome(final String value)
   {
      setAttributeValue("javaHome", value);
   }

   @Override
   public void removeJavaHome()
   {
      removeAttribute("javaHome");
   }

   @Override
   public String getSourcePath()
   {
      return getAttributeValue("sourcePath");
   }

   @Override
   public void setSourcePath(String value)
   {
      setAttributeValue("sourcePath", value);
   }

   @Override
   public void removeSourcePath()
   {
      removeAttribute("sourcePath");
   }

   @Override
   public String getVersion()
   {
      return getAttributeValue("version");
   }

   @Override
   public void setVersion(String value)
   {
      setAttributeValue("version", value);
   }

   @Override
   public void removeVersion()
   {
      removeAttribute("version");
   }

   @Override
   public String getParent()
   {
      return getAttributeValue("parent");
   }

   @Override
   public void setParent(String value)
   {
      setAttributeValue("parent", value);
   }

   @Override
   public String getHost()
   {
      return getAttributeValue("host");
   }

   @Override
   public void setHost(String value)
   {
      setAttributeValue("host", value);
   }

   @Override
   public String getHttpPort()
   {
      return getAttributeValue("httpPort");
   }

   @Override
   public void setHttpPort(String value)
   {
      setAttributeValue("httpPort", value);
   }

   @Override
   public String getHttpsPort()
   {
      return getAttributeValue("httpsPort");
   }

   @Override
   public void setHttpsPort(String value)
   {
      setAttributeValue("httpsPort", value);
   }

   @Override
   public String getShutdownPort()
   {
      return getAttributeValue("shutdownPort");
   }

   @Override
   public void setShutdownPort(String value)
   {
      setAttributeValue("shutdownPort", value);
   }

   @Override
   public String getSecure()
   {
      return getAttributeValue("secure");
   }

   @Override
   public void setSecure(String value)
   {
      setAttributeValue("secure", value);
   }

   @Override
   public String getServerLang()
   {
      return getAttributeValue("serverLang");
   }

   @Override
   public void setServerLang(String value)
   {
      setAttributeValue("serverLang", value);
   }

   @Override
   public String getBasePath()
   {
      return getAttributeValue("basePath");
   }

   @Override
   public void setBasePath(String value)
   {
      setAttributeValue("basePath", value);
   }

   @Override
   public String getJvmRoute()
   {
      return getAttributeValue("jvmRoute");
   }

   @Override
   public List<ContextRef> findContextRefs()
   {
      // Always starts a fresh list, so wrappers handed out by earlier calls are no longer the ones
      // held in the cache.
      m_contextRefs = new ArrayList<ContextRef>();
      Elements elems = getElement().getChildElements("ContextRef");
      Element elem;
      for (int i = 0, cnt = elems.size(); i < cnt; ++i)
      {
         elem = elems.get(i);
         String refid = elem.getAttributeValue("refid");
         // ContextRef children without a refid attribute are skipped, so they can be neither found
         // nor removed through this class.
         if (refid == null)
            continue;
         m_contextRefs.add(new ContextRefImpl(elem));
      }

      return m_contextRefs;
   }

   @Override
   public ContextRef findContextRefById(final String id, final boolean create)
   {
      if (id == null)
         return null;
      // Builds the cache only on first use; later calls search the existing list and do not
      // re-read the XML.
      if (m_contextRefs == null)
         findContextRefs();
      ContextRef ref = null;
      ContextRef cr;
      for (int i = 0, cnt = m_contextRefs.size(); i < cnt; ++i)
      {
         cr = m_contextRefs.get(i);
         // Matching is by exact, case-sensitive equality with each wrapper's getId, and the first
         // match wins.
         if (id.equals(cr.getId()))
         {
            ref = cr;
            break;
         }
      }

      // When nothing matches and create is true, a new ContextRef child carrying the id as its
      // refid is appended to the XML and added to the cache. A second call with the same id then
      // finds it instead of creating another.
      if (ref == null && create)
      {
         Element e = new Element("ContextRef");
         setAttributeValue(e, "refid", id);
         appendChild(e);

         ref = new ContextRefImpl(e);
         m_contextRefs.add(ref);
      }

      return ref;
   }

   @Override
   public boolean removeContextRef(final ContextRef contextRef)
   {
      // Returns false without touching the XML when the cache was never built or does not hold the
      // given reference; call findContextRefs or findContextRefById first.
      if (m_contextRefs != null && m_contextRefs.contains(contextRef))
      {
         boolean changed = false;
         // The cached entry is dropped only when the argument is a BaseImpl and the base class
         // reports that its element was removed, which keeps the list and the XML in step.
         if (contextRef instanceof BaseImpl && removeChild((BaseImpl)contextRef))
         {
            m_contextRefs.remove(contextRef);
            changed = true;
         }

         return changed;
      }

      return false;
   }

   /**
    * Shared lookup for the EnvVar methods. On the first call with a non-null name it builds
    * m_envVars from all EnvVar children, then returns the first cached entry whose name equals the
    * argument exactly, or null.
    */
   private EnvVar _getEnvVar(final String name)
   {
      if (name == null)
         return null;

      if (m_envVars == null)
      {
         m_envVars = new ArrayList<EnvVar>();
         Elements elems = getElement().getChildElements("EnvVar");
         EnvVar env;
         Element elem = null;
         for (int i = 0, cnt = elems.size(); i < cnt; ++i)
         {
            elem = elems.get(i);
            env = new EnvVarImpl(elem);
            m_envVars.add(env);
         }
      }

      for (EnvVar env : m_envVars)
         if (env.getName().equals(name))
            return env;

      return null;
   }

   /**
    * Returns the shared lookup's result unchanged: null for a null name or when no EnvVar has that
    * name.
    */
   @Override
   public EnvVar getEnvVar(final String name)
   {
      if (name == null)
         return null;
      EnvVar envVar = _getEnvVar(name);
      if (envVar == null)
         return null;

      return envVar;
   }

   @Override
   public void setEnvVar(final String name, final String value)
   {
      // A null name is ignored, so this method never creates an EnvVar without a name.
      if (name == null)
         return;

      EnvVar envVar = _getEnvVar(name);
      // An existing variable is updated in place rather than duplicated.
      if (envVar != null)
      {
         envVar.setValue(value);
         return;
      }

      // not found, create a new one
      Element e = new Element("EnvVar");
      setAttributeValue(e, "name", name);
      setAttributeValue(e, "value", value);
      appendChild(e);
      
      EnvVarImpl env = new EnvVarImpl(e);
      // m_envVars is non-null here because the _getEnvVar call above built it for the non-null
      // name; adding the wrapper lets the next lookup for this name find it.
      m_envVars.add(env);
   }

   @Override
   public boolean removeEnvVar(EnvVar envVar)
   {
      if (envVar == null)
         return false;
      // Checks that a cached variable with the same name exists, building the cache if needed;
      // when none does, nothing is removed.
      EnvVar envVar2 = _getEnvVar(envVar.getName());
      if (envVar2 == null)
         return false;
      
      boolean changed = false;
      // The passed instance itself, not the one found by name, is removed from the XML and from
      // the cache, and only when it is a BaseImpl whose element the base class removed.
      if (envVar instanceof BaseImpl && removeChild((BaseImpl)envVar))
      {
         m_envVars.remove(envVar);
         changed = true;
      }

      return changed;
   }

   @Override
   public String getJavaOptsAdd()
   {
      return getAttributeValue("javaOptsAdd");
   }

   @Override
   public void setJavaOptsAdd(String value)
   {
      setAttributeValue("javaOptsAdd", value);
   }

   @Override
   public void removeJavaOptsAdd()
   {
      removeAttribute("javaOptsAdd");
   }

   @Override
   protected String[] getChildNames()
   {
      return CHILD_ELEM_NAMES;
   }
}
