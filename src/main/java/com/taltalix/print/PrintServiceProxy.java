package com.taltalix.print;

import com.taltalix.print.attribute.CharacterMargin;
import com.taltalix.print.attribute.DocFormat;
import com.taltalix.print.attribute.FontSize;
import com.taltalix.print.attribute.IIIPrintAttribute;
import com.taltalix.print.attribute.JobCompletion;
import com.taltalix.print.attribute.LinesToEject;
import com.taltalix.print.attribute.Margin;
import com.taltalix.print.attribute.PageSize;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.ServiceUIFactory;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.DocAttribute;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttribute;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * 
 * @summary
 * This class acts as a proxy to the platform PrintService to aid in setting 
 * default page values, margins and such. It also provides some
 * additional attributes specific to <@productIndustry@> that are not
 * provided by the platform.
 */
public class PrintServiceProxy implements PrintService {

	// Categories of Document Attributes that are valid to the
	// <@productIndustry@> system. They may not be essential to all
	// printer non of them are required of course the service may
	// have its own set of requirements.
	private static Class<?>[] III_CATEGORIES =	{
		DocFormat.class,
		PageSize.class,
		CharacterMargin.class,
		LinesToEject.class,
		JobCompletion.class,
		FontSize.class,
    Margin.class
	};

	/** The platform PrintService being proxied */
	private PrintService m_printService;

  /** The <@productIndustry@> Service Attribute defaults to be applied. */
  private PrintServiceAttributeSet	m_serviceAttrs;

	/** The <@productIndustry@> RequestAttribute defaults to be applied. */
  private PrintRequestAttributeSet m_requestAttrs;

  /**
   * Constructs a PrintServiceProxy to the provided PrintService 
   * @param printService The PrintService to be proxied
   */
  public PrintServiceProxy(PrintService printService) {
    // Every delegating method dereferences the service, so null is rejected up front.
    if (printService == null) {
      throw new IllegalArgumentException("service cannot be null");
    }
    m_printService = printService;
    m_serviceAttrs = new HashPrintServiceAttributeSet();
    m_requestAttrs = new HashPrintRequestAttributeSet();
  }

  /**
   * Sets the provided <@productIndustry@> ServiceAttribute as the default
   * to be used when rendering the document.  
   * @param attr A PrintServiceAttribute
   */
  public void setServiceAttribute(PrintServiceAttribute attr) {
    // Attributes that are not III attributes are silently ignored.
    if (attr instanceof IIIPrintAttribute) {
      m_serviceAttrs.add(attr);
    }
  }

  /**
   * Sets the provided <@productIndustry@> RequestAttribute as the default
   * to be used when rendering the document.  
   * @param attr A PrintRequestAttribute
   */
  public void setDefaultRequestAttribute(PrintRequestAttribute attr) {
    // Besides III attributes, only paper size names and orientation are kept. These are the
    // categories getDefaultAttributeValue lets override platform defaults.
    if (attr instanceof IIIPrintAttribute || 
       attr instanceof MediaSizeName || 
       attr instanceof OrientationRequested) {
      m_requestAttrs.add(attr);
    }
  }

  /**
   * Fetch the name of this print service.
   * This is a service attribute.
   * @return  A name or
   *          null if the name is unknown.
   */
  public String getName() {
    return m_printService.getName();
  }

  /**
  * Fetch a UI Factory for this Print Service.  A UI Factory produces
  * physically displayable objects, such as printer selection panels or
  * administration dialogs.
  * Most PrintService implementations will override this method to
  * provide UIs beyond the default ones.  If the service doesn't
  * have specific UI, it may be necessary for the client to use a
  * general property editor to edit the attributes.
  * The UIs vended for a print service should be specific to the
  * service.  This may be done if the service needs to extend the
  * UI vended by the standard UIFactory, or could be implemented by
  * providing a factory for the specific print service.
  * To request a particular UI from a PrintService's UI Factory,
  * use its vend method.
  * @return  a UI Factory for this Print Service, or
  *          null if no UI's are vended for this Print Service.
  */
  public ServiceUIFactory getServiceUIFactory() {
    return m_printService.getServiceUIFactory();
  }

  /**
  * Creates a print job on the platform PrintService and wraps it in a
  * DocPrintJobProxy.
  * @return  DocPrintJob proxying the platform print job.
  */
  public DocPrintJob createPrintJob() {
    // Each call makes a new platform job. The wrapper lets print translate PrintDoc and
    // ServerPrintDoc first.
    return new DocPrintJobProxy(m_printService.createPrintJob());
  }

  /**
   * Determines the document flavors this Print Service capabilities
   * includes (currently) for this print service.
   * @return  the flavor supported by this PrintService, or <CODE>null</CODE>
   *          if none are supported.
   */
  public DocFlavor[] getSupportedDocFlavors() {
    return m_printService.getSupportedDocFlavors();
  }

  /**
  * Determines whether or not this Print Service object supports the 
  * document flavor.
  * @param   flavor a flavor to test.
  * @return  true iff supported flavor.
  *         false iff  otherwise.
  */
  public boolean isDocFlavorSupported(DocFlavor flavor) {
    return m_printService.isDocFlavorSupported(flavor);
  }


  /**
   * Determines whether this Print Service capabilities include the category
   * specified by the caller.  This category must be listed in the
   * Categories of the PrintService.
   * @param    category Class object denoting the category of attribute to test for.
   * @return  true if category is supported.
   *          false otherwise
   */
  public boolean isAttributeCategorySupported(Class category) {
    // The combined list is checked, so III categories count as supported even when the platform
    // lacks them. A null category throws NullPointerException.
    Class<?>[] categories = getSupportedAttributeCategories();
    for (int cntr = 0, len = categories.length; cntr < len; cntr++) {
      if (category.equals(categories[cntr])) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether the attribute value is supported by the platform
   * PrintService. <@productIndustry@> attributes are always supported.
   * @return  true  If combination of AttributeSets and DocFlavor is supported
   *          false Otherwise
   */
  public boolean isAttributeValueSupported(
    Attribute attr,
    DocFlavor flavor,
    AttributeSet attrs) {
    // A III attribute that the platform rejects is still reported as supported.
    if (m_printService.isAttributeValueSupported(attr, flavor, attrs)) {
      return true;
    } else {
      return attr instanceof IIIPrintAttribute;
    }
  }

  /**
   * Obtains the supported Attribute Categories. If an attribute belongs to the 
   * supported Attribute Categories, it does not mean that that particular
   * value of the attribute is supported.  Use isAttributeValueSupported to 
   * determine if a particular value of an attribute is supported.
   * @return  Array of Class objects representing the supported
   *          categories of attributes.
   */
  public Class<?>[] getSupportedAttributeCategories() {
    // Platform categories come first and III categories are appended, with no duplicate check. For
    // example, 12 platform categories and 7 III ones give 19 entries.
    Class<?>[] standard = m_printService.getSupportedAttributeCategories();
    int stdLen = standard.length;
    int iiiLen = III_CATEGORIES.length;
    Class<?>[] categories = new Class[stdLen + iiiLen];
    System.arraycopy(standard, 0, categories, 0, stdLen);
    System.arraycopy(III_CATEGORIES, 0, categories, stdLen, iiiLen);
    return categories;
  }

  /**
   * This method allows the client to determine the supported attribute
   * values for a particular category. The values come from the platform
   * PrintService; for DocFormat the possible DocFormat values are
   * returned when the platform provides none.
   * @param   category Class uniquely identifing the attributes
   * @param   flavor Doc Format attribute
   * @param   attrs set of related attributes
   * @return  the supported values for the category, or null.
   */
  public Object getSupportedAttributeValues(
    Class category,
    DocFlavor flavor,
    AttributeSet attrs) {

    // Fall back to the DocFormat values when the platform PrintService returns null
    Object values = m_printService.getSupportedAttributeValues(category, flavor, attrs);
    // The fallback applies only to DocFormat, and only when the platform returns null.
    if (values == null && category == DocFormat.class) {
      values = DocFormat.getPossibleValues();
    }
    return values;
  }

  /**
   * Returns an <tt>AttributeSet</tt> object that contains the <tt>Attribute</tt> instances 
   * that are unsupported in the combination of the <tt>DocFlavor</tt> object and 
   * <tt>AttributeSet</tt> object.  <@productIndustry@> attributes reported
   * as unsupported by the platform are filtered out.
   * @param flavor - the <tt>DocFlavor</tt> object
   * @param attrs - <tt>AttributeSet</tt> object containing attributes.
   * @return An <tt>AttributeSet</tt> object containing
   * <tt>Attribute</tt> objects that contain unsupported values, or null.
   */
  public AttributeSet getUnsupportedAttributes(
    DocFlavor flavor,
    AttributeSet attrs) {
    // The result is null when the platform reports nothing or only III attributes. Otherwise it is
    // a new set without the III ones. For example, {III attribute, OrientationRequested} becomes
    // {OrientationRequested}, and {III attribute} becomes null.
    AttributeSet unsupported =
      m_printService.getUnsupportedAttributes(flavor, attrs);

    // Filter out III values since the platform doesn't know about them
    if (unsupported != null) {
      AttributeSet nonIII = null;
      Attribute unsupportedAttrs[] = unsupported.toArray();
      for (int i = 0; i < unsupportedAttrs.length;  i++) {
        Attribute attr = unsupportedAttrs[i];
        if (!(attr instanceof IIIPrintAttribute)) {
          if (nonIII == null) {
            nonIII = new HashAttributeSet();
          }
          nonIII.add(attr);
        }
      }
      unsupported = nonIII;
    }
    return unsupported;
  }

  /**
   * Gets the service attribute of the specified category from the platform
   * PrintService, falling back to the proxy service attribute defaults.
   * @param category the category of the attribute
   * @return the attribute, or null if none is set.
   */
  public PrintServiceAttribute getAttribute(Class category) {
    // The platform value wins. The proxy service default is used only when the platform returns
    // null.
    PrintServiceAttribute attr = m_printService.getAttribute(category);
    if (attr == null) {
      // Offer service defaults if platform default is not set
      attr = (PrintServiceAttribute) m_serviceAttrs.get(category);
    }
    return attr;
  }

  /**
   * Returns an <tt>AttributeSet</tt> object that contains any
   * <tt>PrintServiceAttribute</tt> instances that are currently
   * set in this PrintService's AttributeSet, including the proxy
   * service attribute defaults.
   * @return an AttributeSet.
   */
  public PrintServiceAttributeSet getAttributes() {
    // Proxy defaults are added last, so for a category both sets hold, the proxy value replaces
    // the platform's.
    PrintServiceAttributeSet attrs = new HashPrintServiceAttributeSet();
    attrs.addAll(m_printService.getAttributes());
    attrs.addAll(m_serviceAttrs);
    return attrs;
  }

  /**
   * Gets the current default value for the attribute category specified.
   * Media and OrientationRequested defaults of the platform are overridden
   * by the proxy request defaults; when the platform has no default the
   * proxy request default is returned.
   * @param category the category of the attribute
   * @return the default value, or null.
   */
  public Object getDefaultAttributeValue(Class category) {
    // A platform Media or OrientationRequested default is replaced by a proxy request default of
    // the same category. Other platform values are kept. When the platform has no default, any
    // stored request default of that category is returned.
    Object value = m_printService.getDefaultAttributeValue(category);

    // Proxy default values override if present
    if (value instanceof Media || value instanceof OrientationRequested) {
      Object requestValue = m_requestAttrs.get(category);
      if (requestValue != null) {
        value = requestValue;
      }
    }
    if (value == null) {
      value = m_requestAttrs.get(category);
    }
    return value;
  }

  /**
   * Determines if the specified PrintService is equal to this service.
   * @return true if the object specified is a PrintServiceProxy proxying,
   *         or a PrintService being, a service "equal" to the proxied 
   *         service.
   */
  public boolean equals(Object o) {
    // A proxy equals another proxy or a bare service when the wrapped platform services are equal.
    // The reverse comparison depends on the platform service's equals.
    PrintService service = null;
    if (o instanceof PrintServiceProxy) {
      service = ((PrintServiceProxy)o).m_printService;
    } 
    else if (o instanceof PrintService) {
      service = (PrintService)o;
    }
    return service != null && m_printService.equals(service);
  }

  /**
   * Registers a listener for service notifications.
   * Attribute updates are only reported when they are newly set on
   * the service.
   * Addition of a listener which is already on the
   * listeners list is ignored.
   * @param listener  The print service
   *                  attribute listener.
   */
  public void addPrintServiceAttributeListener(
    PrintServiceAttributeListener listener) {
    m_printService.addPrintServiceAttributeListener(listener);
  }

  /**
   * Removes the specified listener from the printservice listeners list.
   * If the specified <CODE>listener</CODE> is not on this list, this call
   * does not effect the listeners list.
   * @param listener  The print service
   *                  attribute listener.
   */
  public void removePrintServiceAttributeListener(
    PrintServiceAttributeListener listener) {
    m_printService.removePrintServiceAttributeListener(listener);
  }

  /**
   * Returns a hash code value for this object.
   * @return  This service's hash code.
   */
  public int hashCode() {
    // Hashing the wrapped service keeps hashCode consistent with equals.
    return m_printService.hashCode();
  }

  /** 
   * <@productIndustry@>'s DocPrintJob proxy.
   */
  public class DocPrintJobProxy implements DocPrintJob {
  
    /** The proxied standard platform DocPrintJob */
    private DocPrintJob im_printJob;
  
    /**
     * Constructs a new <@productIndustry@> DocPrintJob proxy around the
     * platform DocPrintJob provided.
     * @param printJob The platform DocPrintJob to be proxied
     */
    public DocPrintJobProxy(DocPrintJob printJob) {
      im_printJob = printJob;
    }
  
    /**
     * Returns an <tt>AttributeSet</tt> representing the set of job
     * attributes which can be queried using this <tt>DocPrintJob</tt> object.
     * This particular <tt>AttributeSet</tt> depends on the implementation of
     * the underlying printer and may in fact be empty.
     * @return AttributeSet
     */
    public PrintJobAttributeSet getAttributes() {
      return im_printJob.getAttributes();
    }
  
    /**
     * Returns the PrintService that this DocPrintJob object is bound to.
     * The PrintService is obtained when the DocPrintJob object is created and
     * cannot be changed during the life of DocPrintJob.
     * @return  PrintService bound to the DocPrintJob.  This will return the
     *          proxied PrintService not the platform PrintService being proxied.
     */
    public PrintService getPrintService() {
      // Returning the proxy lets configurePrintDoc and getDefaultMediaPrintableArea see the proxy
      // defaults.
      return PrintServiceProxy.this;
    }
    
    /**
     * Prints a print job to the appropriate destination from the type of Doc
     * supplied.  This is not necessarily a blocking method.
     * This method prints the <@productIndustry@> Document
     * appropriately based on the platform PrintService attributes
     * and initialized PrintRequestAttributeSet. Since the platform does not
     * know about <@productIndustry@> Document Attributes the corresponding
     * values declared are adapted to the platform PrintRequestSet guided by
     * the output document type.
     * @param doc Client object implementing the Doc
     *            interface which this DocPrintJob will obtain
     *            print data from.  This is instance of PrintDoc or the platform
     *            Doc being proxied.
     * @param attrs <tt>PrintRequestAttributeSet</tt>
     *            specifying user supplied attributes which specify
     *            partial control over the printing specified.
     * @throws javax.print.PrintException print job errors.
     */
    public void print(Doc doc, PrintRequestAttributeSet attrs)
        throws PrintException {
          
      // Guarantees the platform job is asked to print once. Image ServerPrintDocs go through the
      // SimpleDoc call, everything else through the final call.
      boolean alreadyPrinted = false;
      if (attrs == null) {
        attrs = new HashPrintRequestAttributeSet();
      }
      // Translate III Values in the Doc and PrintRequestAttributeSet
      // if the Doc is a PrintDoc and value is III value
      if (doc instanceof PrintDoc) {
        configurePrintDoc((PrintDoc)doc, attrs);
      } 
      else if (doc instanceof ServerPrintDoc) {
        ServerPrintDoc spd = (ServerPrintDoc) doc;
        
        // Flavors are compared by reference with the DocFlavor constants. Only PNG and JPEG input
        // streams are repainted as a Printable; other ServerPrintDoc flavors reach the platform
        // unchanged.
        if (spd.getDocFlavor() == DocFlavor.INPUT_STREAM.PNG || spd.getDocFlavor() == DocFlavor.INPUT_STREAM.JPEG) {
          // Use the default media size as the printable area
          MediaPrintableArea mpa = getDefaultMediaPrintableArea();
          if (mpa != null) {
            // The printable area is added to the caller's own set, which is changed by this call.
            attrs.add(mpa);
          }
          
          SimpleDoc simpleDoc = new SimpleDoc(spd.getImagePainter(), DocFlavor.SERVICE_FORMATTED.PRINTABLE, null);
          
          // Set the flag we already printed
          alreadyPrinted = true;
          
          // Print the image through the platform print job
          im_printJob.print(simpleDoc, attrs);
        }
      }
      
      // Otherwise print the provided doc with the platform print job
      if (!alreadyPrinted) {
        im_printJob.print(doc, attrs);
      }
    }
    
    /**
     * Helper method to get the default Media size of the current printer.
     * 
     * @return MediaPrintableArea returns a <code>MediaPrintableArea</code> object of the default Media size
     * from the current printer
     */
    private MediaPrintableArea getDefaultMediaPrintableArea() {
      // The Media default is read through the proxy, so a MediaSizeName set with
      // setDefaultRequestAttribute wins over the platform. ISO A4, for example, gives the area 0,
      // 0, 210, 297 mm.
      Media media = (Media)(getPrintService()).getDefaultAttributeValue(Media.class);
      
      // if we got a media size name, use it...
      if (media instanceof MediaSizeName) {
        MediaSize ms = MediaSize.getMediaSizeForName((MediaSizeName) media);
        // In millimetres
        return new MediaPrintableArea(0.0f, 0.0f, ms.getX(MediaSize.MM), ms.getY(MediaSize.MM), MediaPrintableArea.MM);
      }
      // Media that is not a size name yields no area, and the image then prints without one.
      return null;
    }
    
    /**
     * Configures a <@productIndustry@> PrintDoc to provide
     * default Doc Format values before printing to the platform PrintService.
     * @param doc The <@productIndustry@> Document being printed
     * @param attrs The platform RequestAttributeSet already set up for the job
     */
    private void configurePrintDoc(PrintDoc doc, PrintRequestAttributeSet attrs) {
      PrintService service = getPrintService();
      DocAttributeSet docAttrs = doc.getAttributes();
      // DocFormat comes from the platform first, then from setServiceAttribute defaults. A null
      // format takes the page branch below.
      DocFormat df = service.getAttribute(DocFormat.class);
  
      if (DocFormat.TEXT.equals(df)  || DocFormat.TEXT_NARROW.equals(df)) {
        doc.setTextFormatted(true);
        // Text page: take the page size from the doc, then from the request
        PageSize ps = (PageSize)docAttrs.get(PageSize.class);
        // The doc's page size wins over the request's. A default of 40 columns for narrow text, 80
        // otherwise, is built only when both lack one. It is stored on the doc either way.
        if (ps == null) {
          ps = (PageSize)attrs.get(PageSize.class);
          if (ps == null) {
            // default to 40 for narrow text, otherwise 80
            ps = new PageSize(DocFormat.TEXT_NARROW.equals(df) ? 40 : 80, 0);
          }
          docAttrs.add(ps);
        }
        // Special No margins Character Margin value.
        docAttrs.add(new CharacterMargin(0));
  
        // Only narrow Text supports LinesToEject
        if (DocFormat.TEXT_NARROW.equals(df)) {
          moveAttr(LinesToEject.class, service, attrs, docAttrs);
        } 
        else {
          // A LinesToEject the caller put on the doc is removed for wide text.
          docAttrs.remove(LinesToEject.class);
        }
  
        // And all Text need to support JobCompletion option
        moveAttr(JobCompletion.class, service, attrs, docAttrs);
  
      } 
      else {
        // This is feature type page.
        moveAttr(FontSize.class, service, attrs, docAttrs);
        // Unlike the text branch, which always forces CharacterMargin(0), a page doc keeps any
        // margin it already has.
        moveAttr(CharacterMargin.class, service, attrs, docAttrs);
      }
    }
    
    /**
     * This methods moves a particular attributtes category from the platform RequestSet,
     * or else from the PrintService defaults, to the DocAttributeSet unless the
     * DocAttributeSet already holds that category.
     * @param category Class of the <@productIndustry@> implemented DocAttribute
     * to be moved to the DocAttributeSet
     * @param service The PrintService being used for the job
     * @param requestAttrs The Requested Attributes for the job
     * @param docAttrs The Document Attributes associated to the job Doc
     */
    private void moveAttr(
      Class category,
      PrintService service,
      PrintRequestAttributeSet requestAttrs,
      DocAttributeSet docAttrs) {
  
      // Test if the attribute is already set don't override.
      if (docAttrs.get(category) != null) {
        // Precedence is the doc, then the request, then the service default. A request value that
        // is not a DocAttribute is passed over.
        return;
      }
  
      // See if current default attribute is set on the request
      Attribute attr = requestAttrs.get(category);
      if (attr instanceof DocAttribute) {
        docAttrs.add(attr);
        return;
      }
  
      // See if the service attrs are set and add those requests
      Object value = service.getDefaultAttributeValue(category);
      // The default is read through the proxy, so proxy request defaults take part here.
      if (value instanceof DocAttribute) {
        docAttrs.add((DocAttribute) value);
      }
    }
  
  
    /**
     * Registers a listener for print job notifications.
     * Attribute updates are only reported when they are newly set on
     * the PrintJob.  Attribute updates are optionally filtered by the
     * caller specifying the AttributeSet to listen for updates on.  If
     * the caller passes null, then all notification events are passed to
     * the caller.
     * Addition of a listener which is already on the
     * listeners list is ignored.
     * @param listener  The print job
     *                  attribute listener.
     * @param attributes  Attribute set identifying the attributes of
     *                    interest, or null.
     */
    public void addPrintJobAttributeListener(
      PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
      im_printJob.addPrintJobAttributeListener(listener, attributes);
    }
  
    /**
     * Removes the specified listener from the print job listeners list.
     * If the specified <CODE>listener</CODE> is not on this list, this call
     * does not effect the listeners list.
     * @param listener  The print job
     *                  listener.
     */
    public void removePrintJobAttributeListener(
      PrintJobAttributeListener listener) {
      im_printJob.removePrintJobAttributeListener(listener);
    }
  
    /**
     * Registers a listener for print job event notifications.
     * Addition of an identical pair of listeners (print job listener
     * and print job event type) is ignored.
     * @param listener  The print job
     *                  listener.
     */
    public void addPrintJobListener(PrintJobListener listener) {
      im_printJob.addPrintJobListener(listener);
    }
  
    /**
     * Removes the specified listener from the print job event notifications.
     * If the specified <CODE>listener</CODE> is not on the listeners list,
     * this call does not effect the event notification.
     * @param listener  The print job
     *                  listener.
     */
    public void removePrintJobListener(PrintJobListener listener) {
      im_printJob.removePrintJobListener(listener);
    }
  }
}
