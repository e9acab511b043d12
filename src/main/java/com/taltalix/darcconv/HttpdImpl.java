/*
 * Wraps an httpd element: scalar settings are plain attributes, while Listen children are managed
 * as objects through a lazily built cache, m_listens. The cache is filled from the document on
 * first use and then kept in step by createListen and removeListen, so Listen children added to
 * the element by other code after that are not seen by the find methods.
 */
package com.taltalix.darcconv;

import com.taltalix.darcconfig.Httpd;
import com.taltalix.darcconfig.Listen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

class HttpdImpl
    extends BaseImpl
    implements Httpd
{
    private static final String[] CHILD_ELEM_NAMES = {"Listen"};
    
    /**
     * Null until getListens first runs; after that it holds one ListenImpl per Listen child, in
     * document order, followed by later creations.
     */
    private List<Listen> m_listens;
    HttpdImpl(Element elem)
    {
        super(elem); 
    }

    public String getId()
    {
        return getAttributeValue("id");
    }

    public String getVersion()
    {
        return getAttributeValue("version");
    }

    public void setVersion(String version)
    {
        setAttributeValue("version", version);
    }

    public String getBasePath()
    {
        return getAttributeValue("basePath");
    }

    public void setBasePath(String basePath)
    {
        setAttributeValue("basePath", basePath);
    }

    public String getSourcePath()
    {
        return getAttributeValue("sourcePath");
    }

    public void setSourcePath(String sourcePath)
    {
        setAttributeValue("sourcePath", sourcePath);
    }

    public String getAccessLogCopyDir()
    {
        return getAttributeValue("accessLogCopyDir");
    }

    public void setAccessLogCopyDir(String accessLogCopyDir)
    {
        setAttributeValue("accessLogCopyDir", accessLogCopyDir);
    }

    public String getAccessLogAction()
    {
        return getAttributeValue("accessLogAction");
    }

    public void setAccessLogAction(String accessLogAction)
    {
        setAttributeValue("accessLogAction", accessLogAction);
    }

    public String getAccessLogProcess()
    {
        return getAttributeValue("accessLogProcess");
    }

    public void setAccessLogProcess(String accessLogProcess)
    {
        setAttributeValue("accessLogProcess", accessLogProcess);
    }

    /**
     * Returns a read-only view of the live cache, so later creates and removes show through it.
     */
    public List<Listen> findListens()
    {
        return Collections.unmodifiableList(getListens());
    }

    /**
     * getListens is called before the element is appended: if the cache were first built
     * afterwards it would already include the new element, and the add below would list it twice.
     * appendChild keeps the new Listen after existing Listen children.
     */
    public Listen createListen(String serverName, String port)
    {
        Element e = new Element("Listen");
        List<Listen> listens = getListens();
        appendChild(e);
        Listen listen = new ListenImpl(e);
        listen.setServerName(serverName);
        listen.setPort(port);
        listens.add(listen);
        return listen;
    }

    /**
     * Works only on the cache: if no find or create call has built it yet, this returns false
     * without touching the document. The cache entry is dropped only after the element is actually
     * removed.
     */
    public boolean removeListen(Listen listen)
    {
       if ((m_listens != null) && (m_listens.contains(listen)))
       {
            boolean changed = false;
            if (listen instanceof BaseImpl)  
            {
                changed = removeChild((BaseImpl)listen);
                if (changed)
                {               
                    m_listens.remove(listen);
                }
            }
            return changed;
        }
        return false;
    }

    /**
     * Returns the first Listen whose port string equals the argument, or null if none matches.
     */
    public Listen findListenByPort(String port)
    {
        Listen mainListen = null;
        List<Listen> listeners = this.findListens();
        Iterator<Listen> listenersIter = listeners.iterator();
        while (listenersIter.hasNext())
        {
            Listen currentListen = listenersIter.next();
            if (currentListen.getPort().equals(port))
            {
                mainListen = currentListen;
                break;
            } 
        }
        return mainListen;
    }
    
    /**
     * Listens without an id are skipped; returns the first match or null.
     */
    public Listen findListenById(String id)
    {
        Listen listen = null;
        Iterator<Listen> listenersIter = this.findListens().iterator();
        while (listenersIter.hasNext())
        {
            Listen currentListen = listenersIter.next();
            String currentListenId = currentListen.getId();
            if (currentListenId != null && currentListenId.equals(id))
            {
                listen = currentListen;
                break;
            } 
        }
        return listen;
    }
    
    public String getCertPath()
    {
        return getAttributeValue("certPath");
    }

    public void setCertPath(String certPath)
    {
        setAttributeValue("certPath", certPath);
    }

    public String getCertBasename()
    {
        return getAttributeValue("certBasename");
    }

    public void setCertBasename(String certBasename)
    {
        setAttributeValue("certBasename", certBasename);
    }

    public String getDocRoot()
    {
        return getAttributeValue("docRoot");
    }

    public void setDocRoot(String docRoot)
    {
        setAttributeValue("docRoot", docRoot);
    }
    
    /**
     * Lets appendChild group new Listen elements after existing ones.
     */
    protected String[] getChildNames()
    {
        return CHILD_ELEM_NAMES;
    }

    /**
     * Builds the cache once from the current Listen children; later calls return the same list
     * object, which createListen and removeListen modify.
     */
    private List<Listen> getListens()
    {
        if (m_listens == null)
        {
            m_listens = new ArrayList<Listen>();
            Elements elems = getElement().getChildElements("Listen");
            int cnt = elems.size();
            for (int i = 0; i < cnt; i++) 
            {
                m_listens.add(new ListenImpl(elems.get(i)));
            }
        }
        return m_listens;
    }

}
