/*
 * Loads an application's messages XML into a JDOM tree whose messages, app, page, message and
 * content elements are typed subclasses, made by a custom factory handed to the SAX builder.
 * createDocumentForApp reads the default and local sources, uses an empty tree when no local one
 * exists, and merges default entries into it. Apps, pages, messages and content missing from the
 * target are added and flagged new, and the flag spreads to ancestors. Lock and unlock send
 * lockfile or unlockfile requests through the application context, and save serializes the tree
 * into lines and sends them in a messages save request, returning an error text or null.
 */
package com.taltalix.messages;

import com.taltalix.Language;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.resources.MessagesResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * Wrapper for the JDOM <code>Document</code> to also handle some special operations
 */
class MessagesDocument
{
	/**
	 * Application ID used to pick the app element, to build the lock file name and in save
	 * requests.
	 */
	private String m_sAppID;
	private Document m_doc;
	/**
	 * True only after a lock request succeeds; cleared when an unlock request succeeds.
	 */
	private boolean m_bLocked;

	private MessagesDocument(String appID, Document doc)
	{
		m_sAppID = appID;
		m_doc = doc;
	}

// static utilities

	static MessagesDocument create(String appID, InputSource source)
			throws JDOMException, IOException
	{
		SAXBuilder builder = new SAXBuilder();
		// With this factory the builder yields the typed subclasses for matching tag names;
		// without it the root would be a plain Element and getMessagesElement would return null.
		builder.setFactory(new ElemFactory());
		Document doc = builder.build(source);
		return new MessagesDocument(appID, doc);
	}

	/**
	 * Creates messages document for the specified application by merging 'default' messages into
	 * the 'local' document (or into an empty document if no 'local' document exists).
	 * @return the document for the given application ID
	 */
	static MessagesDocument createDocumentForApp(String appID)
			throws JDOMException, IOException
	{
		MessagesDocument srcDoc = createDocumentForApp(appID, true /* default */);
		MessagesDocument doc = createDocumentForApp(appID, false /* local */);
		if (doc == null)
			doc = createEmptyDocumentForApp(appID);
		// Entries already in the local document are kept; only those missing from it are copied
		// from the default document.
		doc.merge(srcDoc);
		return doc;
	}

	/**
	 * Creates messages document for the specified application.
	 * @param appID application ID
	 * @param dflt if <code>true</code>, default messages are used, otherwise local messages are used
	 * @return the document for the given application, or <code>null</code> if the
	 * corresponding document does not exist
	 */
	static MessagesDocument createDocumentForApp(String appID, boolean dflt)
			throws JDOMException, IOException
	{
		MessagesDocument doc = null;
		ApplicationContext context = ApplicationContext.Registry.lookup();
		InputSource source = dflt ? MessagesResource.Utils.createDefaultSource(context, appID)
				: MessagesResource.Utils.createLocalSource(context, appID);
		// A null source means the requested resource does not exist, so null is returned instead
		// of a document.
		if (source != null)
			doc = create(appID, source);
		return doc;
	}

	static MessagesDocument createEmptyDocumentForApp(String appID) throws JDOMException, IOException
	{
		// The root is a typed Messages element, so lookups and merges work on this tree as on a
		// parsed one.
		Document doc = new Document(new Messages());
		return new MessagesDocument(appID, doc);
	}

// public accessors

	public Document getDocument()
	{
		return m_doc;
	}

	public Element getRootElement()
	{
		return getDocument().getRootElement();
	}

	private String getAppID()
	{
		return m_sAppID;
	}

	Messages getMessagesElement()
	{
		Element root = getRootElement();
		// A root that is not a Messages instance yields null, so merge and getAppElement then do
		// nothing or return null.
		return root instanceof Messages ? (Messages)root : null;
	}

	App getAppElement()
	{
		Messages messages = getMessagesElement();
		return messages != null ? messages.findAppByID(getAppID()) : null;
	}

// misc operations

	void merge(MessagesDocument srcDoc)
	{
		Messages messages = getMessagesElement();
		Messages srcMessages = srcDoc.getMessagesElement();
		if (messages != null && srcMessages != null)
		{
			List languages = Language.getLanguages();
			List langs = new ArrayList(languages.size());
			for (Iterator i = languages.iterator(); i.hasNext();)
			{
				Language lang = (Language)i.next();
				langs.add(lang.getCode());
			}
			// Only codes from Language.getLanguages are passed, so default content in other
			// languages is not copied.
			messages.merge(srcMessages, getAppID(), langs);
		}
	}

	public boolean isLocked()
	{
		return m_bLocked;
	}

	boolean lock()
	{
		StringBuffer filenameBuf = new StringBuffer();
		// For app ID "shop" the lock file name is "messages.shop"; unlock builds the same name.
		filenameBuf.append("messages.");
		filenameBuf.append(getAppID());

		Request req = new Request("lockfile");
		req.put("filename", filenameBuf.toString());

		Response response = ApplicationContext.Registry.lookup().sendRequest(req);
		// The flag mirrors this response, so a failed request leaves the document unlocked even if
		// an earlier lock succeeded.
		m_bLocked = response.statusOK();
		return isLocked();
	}

	boolean unlock()
	{
		// No request is sent when not locked, and the method then reports success.
		if (isLocked())
		{
			StringBuffer filenameBuf = new StringBuffer();
			filenameBuf.append("messages.");
			filenameBuf.append(getAppID());

			Request req = new Request("unlockfile");
			req.put("filename", filenameBuf.toString());

			Response response = ApplicationContext.Registry.lookup().sendRequest(req);
			// A failed unlock keeps the flag set, so false is returned.
			m_bLocked = response.statusOK();
		}
		return !isLocked();
	}

	String save()
	{
		String s = null;
		try
		{
			s = new XMLOutputter().outputString(m_doc);
		}
		catch (Throwable t)
		{
			// Serialization failures come back as message text like server errors, rather than as
			// exceptions.
			return "save error: " + t;
		}
		// The XML is sent as a list of lines; String.split drops trailing empty lines.
		String[] lines = s.split("\\n");
		List file = new ArrayList(lines.length);
		for (int i = 0; i < lines.length; ++i)
			file.add(lines[i]);

		ApplicationContext context = ApplicationContext.Registry.lookup();

		Request req = new Request("messages");
		req.put("action", "save");
		req.put("app", getAppID());
		req.put("file", file);
		Response response = context.sendRequest(req);
		String errmsg = null;
		// Null means success; a failed response without a message field gives "<Unknown error>".
		if (!response.statusOK())
			errmsg = response.getString("message", "<Unknown error>");
		return errmsg;
	}

// JDOM 'Element' extensions

	static class Elem extends Element
	{
		/**
		 * Set by markNew on elements added by a merge; toDisplay shows it as a trailing asterisk.
		 */
		private boolean im_bNew;

		protected Elem(String name)
		{
			super(name);
		}

		public String getID(String dflt) { return _getAttribute("id", dflt); }
		public String getDisplayName(String dflt) { return _getAttribute("name", dflt); }
		/**
		 * Content without a lang attribute counts as "eng".
		 */
		public String getLanguage() { return getLanguage("eng"); }
		public String getLanguage(String dflt) { return _getAttribute("lang", dflt); }
		public String getComment(String dflt) { return _getAttribute("comment", dflt); }

		void setComment(String comment)
		{
			// A null or empty comment removes the attribute instead of storing an empty value.
			if (comment == null || comment.length() <= 0)
				removeAttribute("comment");
			else
				setAttribute("comment", comment);
		}

		protected String _getAttribute(String name, String dflt)
		{
			String value = getAttributeValue(name);
			return value != null ? value : dflt;
		}

		public boolean isNew() { return im_bNew; }
		protected void markNew()
		{
			im_bNew = true;
			// The flag climbs through every Elem ancestor and stops at a non-Elem parent or at the
			// root, so callers mark after addContent so that the parents are reached.
			Object parent = getParent();
			if (parent instanceof Elem)
				((Elem)parent).markNew();
		}

		public String toDisplay()
		{
			String s = getID(null);
			if (s == null)
				s = "<" + getName() + ">";
			// A new page with id "home" shows as "home *"; one without an id shows as "<page>".
			if (isNew())
				s += " *";
			return s;
		}

		protected Elem findChildByID(String name, String id)
		{
			Elem child = null;
			// A null id matches nothing, so null is returned.
			if (id != null)
			{
				for (Iterator i = getChildren(name).iterator(); i.hasNext();)
				{
					Element e = (Element)i.next();
					if (e instanceof Elem && id.equals(((Elem)e).getID(null)))
					{
						child = (Elem)e;
						break;
					}
				}
			}
			return child;
		}

		protected void copyAttributes(Elem srcElem)
		{
			// Only these three attributes are copied, so comments stay behind and children are
			// merged separately.
			String[] attrNames = new String[] { "id", "name", "lang" };
			for (int i = 0; i < attrNames.length; ++i)
			{
				String s;
				if ((s = srcElem._getAttribute(attrNames[i], null)) != null)
					setAttribute(attrNames[i], s);
			}
		}
	}

	static class Messages extends Elem
	{
		Messages()
		{
			super("messages");
		}

		public String toDisplay() { return "Messages"; }

		App findAppByID(String appID)
		{
			Elem child = findChildByID("app", appID);
			return child instanceof App ? (App)child : null;
		}

		void merge(Messages srcMessages, String appID, List languages)
		{
			App srcApp = srcMessages.findAppByID(appID);
			// Nothing is merged when the default document has no app with this ID.
			if (srcApp != null)
			{
				App app = findAppByID(appID);
				if (app == null)
				{
					app = new App();
					app.copyAttributes(srcApp);
					addContent(app);
					// Called after addContent so that the new app's Messages parent is marked too.
					app.markNew();
				}
				app.merge(srcApp, languages);
			}
		}
	}

	static class App extends Elem
	{
		private App()
		{
			super("app");
		}

		List getPages()
		{
			return getChildren("page");
		}

		Page findPageByID(String pageID)
		{
			Elem child = findChildByID("page", pageID);
			return child instanceof Page ? (Page)child : null;
		}

		void merge(App srcApp, List languages)
		{
			List srcPages = srcApp.getPages();
			for (Iterator i = srcPages.iterator(); i.hasNext();)
			{
				Page srcPage = (Page)i.next();
				// A page without an id finds no match, since the lookup gets null, so a new page
				// is added on each merge.
				Page page = findPageByID(srcPage.getID(null));
				if (page == null)
				{
					page = new Page();
					page.copyAttributes(srcPage);
					addContent(page);
					page.markNew();
				}
				// Existing pages are merged too, so new messages can be added under an old page.
				page.merge(srcPage, languages);
			}
		}
	}

	static class Page extends Elem
	{
		private Page()
		{
			super("page");
		}

		List getMessages()
		{
			return getChildren("message");
		}

		Message findMessageByID(String msgID)
		{
			Elem child = findChildByID("message", msgID);
			return child instanceof Message ? (Message)child : null;
		}

		void merge(Page srcPage, List languages)
		{
			List srcMessages = srcPage.getMessages();
			for (Iterator i = srcMessages.iterator(); i.hasNext();)
			{
				Message srcMessage = (Message)i.next();
				Message message = findMessageByID(srcMessage.getID(null));
				if (message == null)
				{
					message = new Message();
					message.copyAttributes(srcMessage);
					addContent(message);
					message.markNew();
				}
				message.merge(srcMessage, languages);
			}
		}
	}

	static class Message extends Elem
	{
		private Message()
		{
			super("message");
		}

		private MessageContent _getMessageContent(String sLang)
		{
			MessageContent content = null;
			for (Iterator i = getChildren().iterator(); i.hasNext();)
			{
				Element child = (Element)i.next();
				// A null language means "eng"; the loop keeps the last match, so among duplicate
				// languages the last one wins.
				if (child instanceof MessageContent
						&& ((MessageContent)child).getLanguage().equals(sLang != null ? sLang : "eng"))
					content = (MessageContent)child;
			}
			return content;
		}

		public String getMessageContent(String sLang)
		{
			MessageContent content = _getMessageContent(sLang);
			return content != null ? content.getText() : null;
		}

		public boolean isMessageContentNew(String sLang)
		{
			MessageContent content = _getMessageContent(sLang);
			return content != null && content.isNew();
		}

		void setMessageContent(String sLang, String text)
		{
			MessageContent content = _getMessageContent(sLang);
			if (content != null)
				content.setText(text);
			else
			{
				content = new MessageContent();
				// English content is stored without a lang attribute, matching the "eng" default
				// in getLanguage.
				if (sLang != null && !sLang.equals("eng"))
					content.setAttribute("lang", sLang);
				content.setText(text);
				addContent(content);
			}
		}

		void removeMessageContent(String sLang)
		{
			MessageContent content = _getMessageContent(sLang);
			if (content != null)
				removeContent(content);
		}

		List getMessageContents()
		{
			return getChildren("content");
		}

		boolean containsLanguage(String lang)
		{
			boolean found = false;
			for (Iterator i = getMessageContents().iterator(); i.hasNext();)
			{
				MessageContent content = (MessageContent)i.next();
				// The raw attribute is compared, so content without lang matches only a null lang,
				// not "eng".
				String s = content.getLanguage(null);
				if (s == null)
					if (lang != null)
						continue;
					else
					{
						found = true;
						break;
					}
				if (s.equals(lang))
				{
					found = true;
					break;
				}
			}
			return found;
		}

		void merge(Message srcMessage, List languages)
		{
			for (Iterator i = srcMessage.getMessageContents().iterator(); i.hasNext();)
			{
				MessageContent srcContent = (MessageContent)i.next();
				String lang = srcContent.getLanguage(null);
				// Content without lang is always considered; content in a language not listed is
				// skipped.
				if (lang != null && !languages.contains(lang))
					continue;
				// Existing content in the same language is left untouched, so local translations
				// are never overwritten.
				if (!containsLanguage(lang))
				{
					// The clone keeps the source's class and text, so it can be cast to Elem and
					// marked new after being attached.
					Elem content = (Elem)srcContent.clone();
					addContent(content);
					content.markNew();
				}
			}
		}
	}

	static class MessageContent extends Elem
	{
		private MessageContent()
		{
			super("content");
		}

		/**
		 * Shown by language code, with "eng" when no lang attribute is set.
		 */
		public String toDisplay() { return getLanguage(); }
	}

// JDOM document factory

	private static class ElemFactory extends DefaultJDOMFactory
	{
		private Element createElement(String name)
		{
			if ("messages".equals(name))
				return new Messages();
			if ("app".equals(name))
				return new App();
			if ("page".equals(name))
				return new Page();
			if ("message".equals(name))
				return new Message();
			if ("content".equals(name))
				return new MessageContent();
			// Names other than the five typed ones become plain Elements, which the typed lookups
			// skip.
			return new Element(name);
		}

		public Element element(String name)
		{
			return createElement(name);
		}

		public Element element(String name, Namespace namespace)
		{
			// Namespace, prefix and URI arguments are dropped; every element is chosen and created
			// by its name only.
			return createElement(name);
		}

		public Element element(String name, String uri)
		{
			return createElement(name);
		}

		public Element element(String name, String prefix, String uri)
		{
			return createElement(name);
		}
	}
}
