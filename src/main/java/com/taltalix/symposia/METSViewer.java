package com.taltalix.symposia;

import com.taltalix.BrowserLauncher;
import com.taltalix.DigiType;
import com.taltalix.PublicView;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.metadata.MetaData;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLUtils;
import com.taltalix.metadata.mets.METSDocument;
import com.taltalix.metadata.mets.METSFile;
import com.taltalix.metadata.mets.METSMetadata;
import com.taltalix.metadata.mets.METSWriter;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.transform.Source;

/**
 *	METSViewer generates and displays a METS document for a specified
 *	digital item record.  The document is opened in a web browser window.
 */
class METSViewer
{
	private Component m_parent;

	/**
	 *	Creates a viewer with the specified parent component.
	 */
	METSViewer(Component parent)
	{
		m_parent = parent;
	}	// METSViewer(
	
	/**
	 *	Builds a METS document from the specified Digitem Item record
	 *	and displays the document in a web browser window.
	 */
	void view(DigitalItemRecord item)
	{
		METSDocument metsDoc = new METSDocument();

		/* generate the descriptive metadata section */
		try
		{
			MetaData metadata = MetaData.getMetaData(item);
			if ( metadata != null )
			{
				XMLEditorModel model = metadata.getModel();
				Source source = model.getEditorKit().getMETSTransformSource();
				// Without a METS transform nothing is built or shown at all, not even the files
				// section.
				if ( source == null )
				{
					System.out.println("no METS transform!");
					return;
				}

				Reader reader = model.applyTransform(source);
				metsDoc.addNamespace("dc",
						"http://purl.org/dc/elements/1.1/",
						"http://www.dublincore.org/schemas/xmls/simpledc20020312.xsd");
				metsDoc.setDescriptiveMetadata(new METSMetadata(reader));
			}
		}
		catch ( Exception e )
		{
			System.out.println("Caught " + e);
			e.printStackTrace(System.out);
		}

		/* generate the files section */
		ApplicationContext context = ApplicationContext.Registry.lookup();
		int cnt = item.getBlobCount();
		for ( int i = 0; i < cnt; ++i )
		{
			DigitalItemBlob blob = item.getBlobAt(i);
			// Null and unsaved blobs are skipped, but file numbers follow the blob index, so
			// numbering can have gaps. If blob 0 is new, the first file written is number 2.
			if ( (blob != null) && !blob.isNew() )
			{
				METSFile file = new METSFile(i + 1);
	
				// The mime type falls back from stored format to filename to source filename. If
				// none matches, no mime type is set.
				DigiType type = DigiType.getTypeByType(
						context, blob.getFormat());
				if ( type == null )
				{
					type = DigiType.getTypeByFilename(
							context, blob.getFilename());
					if ( type == null )
						type = DigiType.getTypeByFilename(
								context, blob.getSourceFile());
				}
				if ( type != null )
					file.setMimeType(type.getMimeType());
				file.setFileSize(blob.getFileSize());
				file.setChecksum(blob.getChecksum());
				
				StringBuffer buf = new StringBuffer();
				buf.append("http://");
				buf.append(context.getHost());
				buf.append(':');
				buf.append(PublicView.getPreferredPort());
				buf.append("/getblob&amp;id=");
				buf.append(blob.getBlobID());
				file.setLocation(buf.toString());
				
				metsDoc.addFile(file);

				/* generate the rights metadata section */
				String metadata = blob.getRightsMD();
				if ( (metadata != null) && (metadata.length() > 0) )
				{
					StringBuffer mdbuf = new StringBuffer();
					mdbuf.append("<dc:rights>\n");
					// Quoting keeps markup characters in user text from breaking the enclosing
					// element.
					mdbuf.append(XMLUtils.quoteSpecialCharacters(metadata));
					mdbuf.append("</dc:rights>\n");
					Reader reader = new StringReader(mdbuf.toString());
					file.setRightsMD(new METSMetadata(reader));
				}
				
				/* generate the source metadata section */
				metadata = blob.getSourceMD();
				if ( (metadata != null) && (metadata.length() > 0) )
				{
					StringBuffer mdbuf = new StringBuffer();
					mdbuf.append("<dc:source>\n");
					mdbuf.append(XMLUtils.quoteSpecialCharacters(metadata));
					mdbuf.append("</dc:source>\n");

					Reader reader = new StringReader(mdbuf.toString());
					file.setSourceMD(new METSMetadata(reader));
				}

				/* I'm borrowing the description field to hold some
				   text describing the blob */
				metadata = blob.getDigiprovMD();
				if ( (metadata != null) && (metadata.length() > 0 ) )
				{
					StringBuffer mdbuf = new StringBuffer();
					mdbuf.append("<dc:description>\n");
					mdbuf.append(XMLUtils.quoteSpecialCharacters(metadata));
					mdbuf.append("</dc:description>\n");

					Reader reader = new StringReader(mdbuf.toString());
					file.setDigiprovMD(new METSMetadata(reader));
				}				
			}
		}

		/* write the METS document to a temporary file and open it in
		   the default web browser */
		try
		{
			File file = File.createTempFile("mets", ".xml");
			if ( file == null )
				return;
			// The file is removed only when the JVM exits, so the browser has time to load it.
			file.deleteOnExit();

			FileOutputStream out = new FileOutputStream(file);
			try
			{
				METSWriter writer = new METSWriter(out);
				metsDoc.write(writer);
			}
			finally
			{
				out.close();
			}

			BrowserLauncher.openURL(file.toURL().toString());
		}
		catch ( IOException e )
		{
			System.out.println("Caught " + e);
			e.printStackTrace(System.out);
		}
	}	// view(
	
}
