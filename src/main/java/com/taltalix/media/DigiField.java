package com.taltalix.media;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.money;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.Subfield;
import com.taltalix.util.iiitok;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;

/**
 * this class helps manage a digital media field of a record
 */
public class DigiField implements Transferable
{

	public static final int KEY_COL = 0;
    public static final int VALUE_COL = 1;
    public static final String DELIMITER = ":";
	private static milstring m_String = milstring.getInstance();

    public static final DataFlavor DigiFieldDataFlavor = new DataFlavor(DigiObj.class, "DigiField");
    private DataFlavor[] dataFlavor = new DataFlavor[1];

	private static Logger logger = Logger.getLogger(DigiField.class);
	private boolean m_bHasERESV = EOFactory.getEOBoolean("has_eresv", false);

	private DigiObj.Type m_Type = null;
	private DefaultMutableTreeNode m_DigiTreeNode = null;
	private DefaultMutableTreeNode m_MediaNode = null;
	private DefaultMutableTreeNode m_AttachmentNode = null;
	private DefaultMutableTreeNode m_ThumbNode = null;

    private MARCField m_Field;
    private DefaultTreeModel m_ParentModel = null;
	private Document m_TitleDoc = new DigiFieldDocument();
	private Document m_PublisherCodeDoc = new DigiFieldDocument();
	private Document m_ViewFirstDoc = new DigiFieldDocument();
	private Document m_ViewSubsDoc = new DigiFieldDocument();
	private Document m_ViewWholeDoc = new DigiFieldDocument();
    private Document m_PrintFirstDoc = new DigiFieldDocument();
	private Document m_PrintSubsDoc = new DigiFieldDocument();
	private Document m_PrintWholeDoc = new DigiFieldDocument();
	private JToggleButton.ToggleButtonModel m_UseViewerBM = new JToggleButton.ToggleButtonModel();

	private String m_sIndexNum;
	private String m_sRecNum;
    private int m_nMediaChanges = 0;
    private int m_nDocChanges = 0;
    private int m_nThumbChanges = 0;

    /**
     * Constructor for a new DigiField
     * @param record the record this DigiField will attach itself to
     * @param spec the field specification for where this DigiField should appear
     */
    public DigiField(WorkRec record, FieldSpec.Var spec)
    {
        m_DigiTreeNode = constructDigiTreeNode((MARCField)null);
        loadInfo((MARCField)null);
        m_Field = (MARCField)FieldUtils.insertField(record, spec);
        m_sRecNum = record.getRecordID().toString();
        dataFlavor[0] =DigiFieldDataFlavor;
    }

    /**
     * Constructor for an existing DigiField
     * @param field the MARCField within the record
     */
	public DigiField(MARCField field)
	{
		m_DigiTreeNode = constructDigiTreeNode(field);
		loadInfo(field);
        m_Field = field;
        m_nMediaChanges = 0;
        m_nDocChanges = 0;
        m_nThumbChanges = 0;
        dataFlavor[0] =DigiFieldDataFlavor;
	}

	public void updateIndex()
    {
        if (m_sIndexNum.equals("00000"))
            m_sIndexNum = milstdprotocol.digiFieldGetNextNum();
    }


    /**
     * writes the current state of this media set back into the subfields
     * of the MARCField.
     */
    public void update()
    {
        m_nMediaChanges = 0;
        m_nDocChanges = 0;
        m_nThumbChanges = 0;

        StringBuffer sb = new StringBuffer();
        String sPubCode = getPublisherCode();
        if (sPubCode.equals(""))
            sPubCode = "000";
        sb.append(sPubCode).append(DELIMITER);

        DecimalFormat df = new DecimalFormat();
        df.setMinimumIntegerDigits(3);
        int nImages = getMediaNode().getChildCount();
        if (getType().isLink())
        {
            nImages = 0;
        }
        sb.append(df.format(nImages))
            .append(DELIMITER)
            .append(getType().getType())
            .append(DELIMITER)
            .append(m_sRecNum)
            .append(DELIMITER);

        if (m_sIndexNum.equals("00000"))
            m_sIndexNum = milstdprotocol.digiFieldGetNextNum();


        // index number, 00000 if not been indexed
        sb.append(m_sIndexNum)
            .append(DELIMITER)
            .append(getViewCostFirstRow()).append(DELIMITER)
            .append(getViewCostSubsRow()).append(DELIMITER)
            .append(getViewCostWholeRow()).append(DELIMITER)
            .append(getPrintCostFirstRow()).append(DELIMITER)
            .append(getPrintCostSubsRow()).append(DELIMITER)
            .append(getPrintCostWholeRow());

        System.out.println("Subfield a = " + sb.toString());
        FieldUtils.setSubfield(m_Field, 'a', sb.toString());

        FieldUtils.setSubfield(m_Field, 't', getTitle());
        FieldUtils.setSubfield(m_Field, 'v', getUseViewer());
        if (getType().equals(DigiObj.Type.LinkObj))
            FieldUtils.setSubfield(m_Field, 'u', getObjAt(0).getURL().toString());
        I_Thumbnail thumbObj = getThumbObj();
        if (thumbObj != null && thumbObj.getURL() != null)
            FieldUtils.setSubfield(m_Field, 'e', thumbObj.getURL().toString());
    }

    public MARCField getField()
    {
        return m_Field;
    }

    /**
     * remove this field from the record
     */
    public void delete()
    {
        m_nMediaChanges++;
        System.out.println("deleting field");
        FieldUtils.removeField(m_Field);
    }

    /**
     * associate an indexible field with this media set
     *
     * @param sText the text to store in the m_AttachmentNode
     */
    public void associateText(String sText)
    {
        m_nDocChanges++;
        if (sText == null)
        {
            detachNode(m_AttachmentNode);
            m_AttachmentNode = null;
        }
        else if (m_AttachmentNode != null)
        {
            m_AttachmentNode.setUserObject(new I_TextIndex(sText));
        }
        else
        {
            m_AttachmentNode = new DefaultMutableTreeNode(new I_TextIndex(sText));
            if (m_ParentModel != null)
            {
                m_ParentModel.insertNodeInto(m_AttachmentNode, getTreeNode(), getTreeNode().getChildCount() - ((m_ThumbNode != null)?1:0));
            }
            else
            {
                getTreeNode().add(m_AttachmentNode);
            }
        }
    }

    /**
     * associated an image object to this media set
     * @param img
     */
    /**
     * The image drawn on an RGB image without alpha, which the JDK's JPEG writer takes.
     */
    public static BufferedImage toOpenJdkAcceptableBufferedImage(Image img)
    {
        BufferedImage bufImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bufImage.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
        return bufImage;
    }

    public void associateThumb(PlanarImage img)
    {
        m_nThumbChanges++;
        if (img == null)
        {
            detachNode(m_ThumbNode);
            m_ThumbNode = null;
        }
        else if (m_ThumbNode != null)
        {
             ((I_Thumbnail)m_ThumbNode.getUserObject()).setImage(img);
        }
        else
        {
            m_ThumbNode = new DefaultMutableTreeNode(new I_Thumbnail(img));
            if (m_ParentModel != null)
            {
                m_ParentModel.insertNodeInto(m_ThumbNode, getTreeNode(), getTreeNode().getChildCount());
            }
            else
            {
                getTreeNode().add(m_ThumbNode);
            }
        }
    }

    /**
     * get the text that has been associated with this object
     */
    public String getAttachedText()
    {
        if (m_AttachmentNode == null)
            return null;
        I_TextIndex textIndex = (I_TextIndex)m_AttachmentNode.getUserObject();
        if (textIndex == null)
            return null;
        Document attachedDoc = textIndex.getDocument();
        String sText = null;
        try
        {
            sText = attachedDoc.getText(0, attachedDoc.getLength());
        }
        catch (BadLocationException ble)
        {
        }
        return sText;
    }

    public void setTreeModel(DefaultTreeModel treeModel)
    {
        m_ParentModel = treeModel;
    }

    private void detachNode(DefaultMutableTreeNode node)
    {
        if (node == null || node.getParent() == null)
            return;
        if (m_ParentModel != null)
            m_ParentModel.removeNodeFromParent(node);
        else
            node.removeFromParent();
    }

///////////////////////////////////////////////
///// methods for loading the tree

    /**
     * re-create the tree structure that was created from this node
     * @param field the MARCField to parse for this information
     */
	protected DefaultMutableTreeNode constructDigiTreeNode(MARCField field)
	{
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);

		m_MediaNode = new DefaultMutableTreeNode (new I_Folder(m_String.getString("Media"))) {
            public boolean isLeaf() {
				return false;
			}
		};
		treeNode.add(m_MediaNode);
        if (field == null)
            return treeNode;

		iiitok st = new iiitok(field.getSubfield('a').getText(), DELIMITER);
		st.nextToken();     //Publisher code
        String sNumImages = st.nextToken();
		String sFormat = st.nextToken();
        m_sRecNum = st.nextToken();
		m_sIndexNum = st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();
		st.nextToken();

        DigiObj.Type type = DigiObj.Type.valueOf(sFormat);
		int nImages = Integer.valueOf(sNumImages).intValue();
        String sIndexPath = m_sIndexNum.substring(0,2) + "/" + m_sIndexNum.substring(2,4) + "/";
        // insert the images under the media node
        if (nImages > 0)
        {
            DecimalFormat df = new DecimalFormat();
            df.setMinimumIntegerDigits(3);
			for (int i=1; i <= nImages; i++)
            {
                String sFilename = m_sIndexNum + "." + df.format(i) + "." + m_sRecNum;
                System.out.println("sFilename = " + sFilename);
                try
				{
                    DigiObj digiObj = DigiUtilities.createDigiObj(type, constructDataUrlFor("/target=extdata&value=" + sIndexPath + sFilename));
                    insert(digiObj, true);
				}
				catch (MalformedURLException mue)
				{
					mue.printStackTrace();
				}
            }
        }
        // a link object is a special case
        // still need to check for zero images
        else if (nImages == 0)
        {
            Subfield subfield = field.getSubfield('u');
            String sURL = (subfield != null)?subfield.getText():null;
            if (sURL != null)
            {
                try
                {
                    DigiObj digiObj = DigiUtilities.createDigiObj(DigiObj.Type.LinkObj, new URL(sURL));
					insert(digiObj, true);
                }
                catch (MalformedURLException mue)
                {
                    mue.printStackTrace();
                }
            }
        }

        //add the thumbnail now in a separate node
            Subfield subfield = field.getSubfield('e');
            if (subfield != null) // thumbnail image stored elsewhere
            {
               try
               {
                   m_ThumbNode = new DefaultMutableTreeNode(new I_Thumbnail(new URL(subfield.getText())));
                   treeNode.add(m_ThumbNode);
               }
               catch (MalformedURLException mue)
               {
                     mue.printStackTrace();
               }
            }
            else // <index path>/index.THUMB.recnum
            {
				String sThumbFilename = m_sIndexNum + ".THUMB." + m_sRecNum;
                try
                {
                    URL url = constructDataUrlFor("/target=extdata&value=" + sIndexPath + sThumbFilename);
                    url.openStream().close();
                    ImageObj thumbnail = (ImageObj)DigiUtilities.createDigiObj(ImageObj.thumbType, url);
                    if (thumbnail != null)
                    {
                        m_ThumbNode = new DefaultMutableTreeNode(new I_Thumbnail(thumbnail.getImage()));
                        treeNode.add(m_ThumbNode);
                    }
                }
                catch (MalformedURLException mue)
				{
					mue.printStackTrace();
				}
                catch (java.io.IOException ioe)
				{
                    // when the URL fails, an IOException occurs.  so that's ok, there is just no thumbnail
				}
            }


		String sTextFilename = m_sIndexNum + ".TEXT." + m_sRecNum;
        try
        {
            URL url = constructDataUrlFor("/target=extdata&value=" + sIndexPath + sTextFilename);
            InputStream inStream = url.openStream();
            byte[] buf = new byte[128];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int nLen = 0;
            try
            {
                while ((nLen = inStream.read(buf)) > 0)
                {
                    bytes.write(buf, 0, nLen);
                }
            }
            finally
            {
                inStream.close();
            }
            m_AttachmentNode = new DefaultMutableTreeNode(new I_TextIndex(new String(bytes.toByteArray())));
            treeNode.add(m_AttachmentNode);
        }
        catch (MalformedURLException mue)
		{
			mue.printStackTrace();
		}
        catch (java.io.IOException ioe)
		{
            // when the URL fails, an IOException occurs.  so that's ok, there is just no attached text
		}

		return treeNode;
	}

    private URL constructDataUrlFor(String path) throws MalformedURLException
    {
        AppContext appContext = AppContext.getAppContext();
        String urlContext = appContext.getDataUrlContext();
        String serverPath = ((urlContext != null) ? urlContext : "") + path;
        URL url = AppContext.deriveUrl(appContext, serverPath);
        return url;
    }

	/**
	 * load the attributes from the MARCField
	 */
	protected void loadInfo(MARCField field)
	{
		String sPublisherCode = "000";
        String sNumImages = "";
		String sFormat = "";
		m_sRecNum = "";
		m_sIndexNum = "00000";
		String sViewCostFirst = "0";
		String sViewCostSubs = "0";
		String sViewCostWhole = "0";
        String sPrintCostFirst = "0";
		String sPrintCostSubs = "0";
		String sPrintCostWhole = "0";
		String sTitle = m_String.getString("New Media Set");
		String sURL = "";
		String sURLThumb = "";
		String sUseViewer = "y";


		if (field != null)
		{
			iiitok st = new iiitok(field.getSubfield('a').getText(), DELIMITER);
			sPublisherCode = st.nextToken();
            sNumImages = st.nextToken();
			sFormat = st.nextToken();
			m_sRecNum = st.nextToken();
			m_sIndexNum = st.nextToken();
			sViewCostFirst = st.nextToken();
			sViewCostSubs = st.nextToken();
			sViewCostWhole = st.nextToken();
            sPrintCostFirst = st.nextToken();
			sPrintCostSubs = st.nextToken();
			sPrintCostWhole = st.nextToken();

			Subfield subfield = field.getSubfield('t');
			sTitle = (subfield != null)?subfield.getText():"";
            subfield = field.getSubfield('u');
			sURL = (subfield != null)?subfield.getText():"";
			subfield = field.getSubfield('e');
			sURLThumb = (subfield != null)?subfield.getText():"";
			subfield = field.getSubfield('v');
			sUseViewer = (subfield != null)? subfield.getText():"";
		}

		try
		{
			m_TitleDoc.insertString(0, sTitle, null);
            m_PublisherCodeDoc.insertString(0, sPublisherCode, null);
			m_ViewFirstDoc.insertString(0, (new money(sViewCostFirst)).toString(), null);
			m_ViewSubsDoc.insertString(0, (new money(sViewCostSubs)).toString(), null);
			m_ViewWholeDoc.insertString(0, (new money(sViewCostWhole)).toString(), null);
			m_PrintFirstDoc.insertString(0, (new money(sPrintCostFirst)).toString(), null);
			m_PrintSubsDoc.insertString(0, (new money(sPrintCostSubs)).toString(), null);
			m_PrintWholeDoc.insertString(0, (new money(sPrintCostWhole)).toString(), null);


		}
		catch (BadLocationException ble)
		{
			ble.printStackTrace();
		}

		m_UseViewerBM.setSelected(sUseViewer.equals("y"));

	}


///////////////////////////////////////////////
///// methods for modifying the tree

    /**
     * deletes either all media object nodes under the media node, or an
     * individual media object node (which is what gets passed in).  It does not delete the
     * actual data associated with the object.
     */
	public void remove(DefaultMutableTreeNode node)
	{
		Object obj = node.getUserObject();
        if (obj == null)
            return;
        m_nMediaChanges++;
		if (obj instanceof I_Folder)
		{
            int nCount = node.getChildCount();
			for (int i=0; i < nCount; i++)
			{
				remove((DefaultMutableTreeNode)node.getChildAt(0));
			}
		}
		else if (m_ParentModel != null)
		{
			m_ParentModel.removeNodeFromParent(node);
		}
		else
        {
            m_MediaNode.remove(node);
		}
	}

	public DefaultMutableTreeNode insert(DigiObj digiObj, boolean bIncrement)
	{
		return insert(digiObj, getObjCount(), bIncrement);
	}

	public DefaultMutableTreeNode insert(DigiObj digiObj, int nPos, boolean bIncrement)
	{
        m_nMediaChanges++;
		digiObj.setParent(this);

		if (bIncrement)
			digiObj.setIndex(nextIndexNum());
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(digiObj);
		if (m_ParentModel != null)
		{
            m_ParentModel.insertNodeInto(node, m_MediaNode, nPos);
		}
		else
		{
            m_MediaNode.insert(node, nPos);
		}

		return node;
	}

	public int nextIndexNum()
	{
		int nMax = 0;
		for (int i=0; i < getObjCount(); i++)
		{
			nMax = Math.max(nMax, getObjAt(i).getIndex());
		}
		return nMax+1;
	}

///////////////////////////////////////////////
///// getters and setters

	public int getObjCount()
	{
		return m_MediaNode.getChildCount();
	}

	public DigiObj getObjAt(int nIndex)
	{
		return (DigiObj)((DefaultMutableTreeNode)m_MediaNode.getChildAt(nIndex)).getUserObject();
	}

	public String getTypeName()
	{
		String sTypeName = getType().getName();
		if (sTypeName != null)
		{
			return sTypeName;
		}
		return "UNKNOWN";
	}

	/**
	 * returns the type of the media objects.  all media objects in a tree of this field
	 * should be of the same type, except in the case of temporary mixing type during adds/edits
	 */
	public DigiObj.Type getType()
	{
		if (m_Type != null)
		{
			return m_Type;
		}
		if (getMediaNode().getChildCount() > 0)
		{
			for (int i=0; i < getMediaNode().getChildCount(); i++)
			{
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)getMediaNode().getChildAt(i);
				Object obj = treeNode.getUserObject();
				if (obj instanceof DigiObj)
					return ((DigiObj)obj).getType();
			}
		}
		return null;
	}

	/**
	 * set the media type for ALL media objects within this field.  The in-memory
	 * objects change but the media files in the database are not changed
	 */
	public void setType(DigiObj.Type type)
	{
        m_nMediaChanges++;
		m_Type = type;
		for (int i=0; i < getObjCount(); i++)
		{
			DigiObj digiObj = getObjAt(i);
			if (!digiObj.getType().equals(type))
			{
                digiObj.setType(type);
			}
		}
		getUseViewer();
	}

	public String getIndexNum()
	{
		return m_sIndexNum;
	}

	public DefaultMutableTreeNode getTreeNode()
	{
		return m_DigiTreeNode;
	}

	public DefaultMutableTreeNode getMediaNode()
	{
		return m_MediaNode;
	}

	public DefaultMutableTreeNode getThumbNode()
	{
		return m_ThumbNode;
	}

	public DefaultMutableTreeNode getAttachmentNode()
	{
		return m_AttachmentNode;
	}

	public I_TextIndex getAttachmentObj()
	{
		if (getAttachmentNode() != null)
		{
			return (I_TextIndex)getAttachmentNode().getUserObject();
		}
		return null;
	}

	public I_Thumbnail getThumbObj()
	{
		if (getThumbNode() != null)
		{
			return (I_Thumbnail)getThumbNode().getUserObject();
		}
		return null;
	}

    /**
     * called when this field should be marked as changed
     */
    public void mediaChanged()
    {
        m_nMediaChanges++;
    }


    public boolean hasMediaChanged()
    {
        return m_nMediaChanges > 0;
    }

    public boolean hasDocChanged()
    {
        return m_nDocChanges > 0;
    }

    public boolean hasThumbChanged()
    {
        return m_nThumbChanges > 0;
    }

	public static DefaultMutableTreeNode getDigiFieldNode(DefaultMutableTreeNode node)
	{
		while (node != null && !(node.getUserObject() instanceof DigiField))
		{
			node = (DefaultMutableTreeNode)node.getParent();
		}
		return node;
	}

	public static DigiField getDigiField(DefaultMutableTreeNode node)
	{
		return (DigiField)getDigiFieldNode(node).getUserObject();
	}

////////////////////////////////////////////
/// MEDIA OBJECTS FOR THE TREE
////////////////////////////////////////////

	/**
	 * wrapper class for folder nodes used to represent additional media objects or
	 * associated documents that can be indexed.
	 */
	public class I_Folder
	{
		String m_sName;
		public I_Folder(String sName)
		{
			m_sName = sName;
		}

		public String toString()
		{
			return m_sName;
		}
	}

	/**
 	 * Thumbnail image object
	 * media object that represents the thumbnail version of a media object
	 */
	public class I_Thumbnail
	{
        private PlanarImage m_Image = null;
        private URL m_URL = null;
        private boolean m_bChanged = false;

		public I_Thumbnail(PlanarImage image)
		{
            setImage(image);
		}

		public I_Thumbnail(URL url)
		{
            setURL(url);
		}

        public byte[] getByteArray()
        {
            if (m_Image != null)
                return DigiUtilities.getByteArray(m_Image, ImageObj.thumbType);
            return null;
        }

        public PlanarImage getImage()
        {
            if (m_bChanged && m_URL != null)
            {
                m_Image = DigiUtilities.getImage(m_URL);
                m_bChanged = false;
            }
            return m_Image;
        }

		public void setImage(PlanarImage image)
		{
            m_nThumbChanges++;
			m_Image = image;
            m_bChanged = false;
		}

        public ImageIcon getImageIcon()
        {
            return DigiUtilities.toImageIcon(getImage());
        }

        public void setImage(ImageIcon image)
        {
            setImage(DigiUtilities.toPlanarImage(image));
        }

        public void setURL(URL url)
        {
            m_nThumbChanges++;
            m_URL = url;
            m_bChanged = true;
        }

		public URL getURL()
		{
			return m_URL;
		}

		/**
		 * True if the thumbnail has neither an image nor a URL.
		 */
		public boolean isEmpty()
		{
			return m_Image == null && m_URL == null;
		}

		public String toString()
		{
			return m_String.getString("Thumbnail");
		}
	}


    public class I_TextIndex implements DocumentListener
	{
        PlainDocument m_Doc = new PlainDocument();
		public I_TextIndex(String sText)
		{
            try
            {
                m_Doc.insertString(0, sText, null);
                m_Doc.addDocumentListener(this);
            }
            catch (BadLocationException ble)
            {
				ble.printStackTrace();
            }
		}

		public Document getDocument()
		{
			return m_Doc;
		}

		public String toString()
		{
			return m_String.getString("Text for Indexing");
		}

    	public void changedUpdate(DocumentEvent e)
        {
            m_nDocChanges++;
        }

        public void insertUpdate(DocumentEvent e)
        {
            m_nDocChanges++;
        }

    	public void removeUpdate(DocumentEvent e)
        {
            m_nDocChanges++;
        }
    }

///////////////////////////////////////////////
///// methods used for editing the MARCField
	public String getAmount(Document doc)
	{
		return (new money(getText(doc))).toUnformattedString();
	}

 	public String getText(Document doc)
	{
		try
		{
			return doc.getText(0, doc.getLength());
		}
		catch (BadLocationException ble)
		{
		}
		return "";
 	}

    protected Document getTitleDoc()
    {
        return m_TitleDoc;
    }

    protected Document getPublisherCodeDoc()
    {
        return m_PublisherCodeDoc;
    }

    protected Document getViewFirstDoc()
    {
        return m_ViewFirstDoc;
    }

    protected Document getViewSubsDoc()
    {
        return m_ViewSubsDoc;
    }

    protected Document getViewWholeDoc()
    {
        return m_ViewWholeDoc;
    }

    protected Document getPrintFirstDoc()
    {
        return m_PrintFirstDoc;
    }

    protected Document getPrintSubsDoc()
    {
        return m_PrintSubsDoc;
    }

    protected Document getPrintWholeDoc()
    {
        return m_PrintWholeDoc;
    }

    protected JToggleButton.ToggleButtonModel getUseViewerBM()
    {
        getUseViewer();
        return m_UseViewerBM;
    }

    public String getTitle()
	{
		return getText(m_TitleDoc);
	}

 	public String getPublisherCode()
	{
		return getText(m_PublisherCodeDoc);
	}

	public String getViewCostFirstRow()
	{
		return getAmount(m_ViewFirstDoc);
 	}

	public String getViewCostSubsRow()
	{
		return getAmount(m_ViewSubsDoc);
	}

	public String getViewCostWholeRow()
	{
		return getAmount(m_ViewWholeDoc);
	}

    public String getPrintCostFirstRow()
	{
		return getAmount(m_PrintFirstDoc);
 	}

	public String getPrintCostSubsRow()
	{
		return getAmount(m_PrintSubsDoc);
	}

	public String getPrintCostWholeRow()
	{
		return getAmount(m_PrintWholeDoc);
	}

    public boolean isMultiSupport()
	{
		return getUseViewer().equals("y");
	}

 	public String getUseViewer()
	{
		if (getType() != null)
		{
			if (getType().isTiff())
			{
				m_UseViewerBM.setSelected(true);
				return "y";
			}
			else if (getType().isViewerOptional())
			{
				if (getObjCount() > 1)
				{
					m_UseViewerBM.setSelected(true);
					return "y";
				}
				return (m_UseViewerBM.isSelected())?"y":"n";
			}
			else
			{
				m_UseViewerBM.setSelected(false);
				return "n";
			}
		}
        return (m_UseViewerBM.isSelected())?"y":"n";
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getTitle());
		if (m_bHasERESV)
		{
			sb.append(" - ").append(getPublisherCode());
		}
		if (getObjCount() > 0)
		{
			sb.append(" (").append(getObjCount()).append(" ").append(getTypeName()).append(")");
		}
		return sb.toString();

	}

	private class DigiFieldDocument extends PlainDocument
	{
        public void insertString(int offSet, String text, AttributeSet attributes) throws BadLocationException
        {
            // text containing control characters, or the delimiter in the publisher code, is rejected as a whole
            boolean bIsValid = true;
            if (text != null && text.length() != 0)
            {
                char [] source = text.toCharArray();
                final int nLength = source.length;
                for (int i = 0; i < nLength; i++)
                {
					if ("\u0001\u0002\n\t".indexOf(source[i]) >= 0
						|| (this == m_PublisherCodeDoc && DELIMITER.indexOf(source[i]) >= 0))
                    {
						return;
                    }
                }
            }
            super.insertString(offSet, text, attributes);
		}
	}

	@Override
	public Object getTransferData(DataFlavor flavor) {
		if(flavor.equals(DigiFieldDataFlavor))
			return "DigiField";
		else
			return null;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return dataFlavor;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(DigiFieldDataFlavor);
	}

}
