package com.taltalix.record2.metadata.symposia;

import com.taltalix.record2.ExternalMetadata;
import com.taltalix.record2.metadata.MetadataResolver;
import com.taltalix.record2.metadata.MetadataTransformer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/*
 * A MetadataTransformer from a local file system.
 * <p>
 * Finds and loads a local XSL file based on configuration options
 * found in the standard configuration file.
 * 
 */
public class LocalMetadataTransformer implements MetadataTransformer {
	// ====================================================
	// Constructor and setup methods.
	// ====================================================

	/**
	 * Create a new LocalMetadataTransformer from a set of (name=value)
	 * configuration options.
	 */
	public LocalMetadataTransformer(List<String> vSettings) {
		if (vSettings != null) {
			for (String sSetting : vSettings) {
				// Only entries starting with cpro_html_xsl= are used, and the last such entry
				// wins.
				if ((sSetting != null)
						&& sSetting.startsWith("cpro_html_xsl=")) {
					sHtmlTransform = sSetting
							.substring("cpro_html_xsl=".length());
				}
			}
		}
		// A factory failure is only logged, so construction still succeeds and the factory stays
		// null.
		try {
			transformerFactory = TransformerFactory.newInstance();
		} catch (Throwable t) {
			logger.error("Failed to create TransformerFactory: " + t, t);
		}
	}

	/**
	 * Sets the base directory where we look for XSL files.
	 */
	public void setBaseDir(String Dir) {
		if (Dir == null || Dir.length() == 0)
			baseDir = null;
		else
			baseDir = new File(Dir);
	}

	/**
	 * Sets the MetadataResolver.
	 */
	public void setMetadataResolver(MetadataResolver resolver) {
		this.resolver = resolver;
	}

	// ====================================================
	// Methods we provide.
	// ====================================================

	protected TransformerFactory getTransformerFactory() {
		return transformerFactory;
	}

	protected File getBaseDir() {
		return baseDir;
	}

	protected File getHtmlTransformFile() {
		if (sHtmlTransform == null)
			return null;
		//
		// If the configured path contains "/cpro_image_dir/", resolve the
		// part after it against the base directory.
		//
		String imagePathDir = "/cpro_image_dir/";
		int i = sHtmlTransform.indexOf(imagePathDir);
		// Unlike the html_xsl variant, the marker itself is removed. For example,
		// "/x/cpro_image_dir/sub/r.xsl" becomes <baseDir>/sub/r.xsl. With no base dir, "sub/r.xsl"
		// is used as a relative path.
		if (i > -1)
			return new File(getBaseDir(), sHtmlTransform.substring(i
					+ imagePathDir.length()));
		//
		// Otherwise, use the configured path as is.
		//
		return new File(sHtmlTransform);
	}

	protected Transformer getHtmlTransformer() throws TransformerException,
			IOException {
		// Templates are compiled once and then cached. A new Transformer is made for each call.
		// When no file is configured, nothing is cached and the lookup repeats on every call.
		if (htmlTemplates == null) {
			File file = getHtmlTransformFile();
			if (file != null) {
				FileInputStream fis = new FileInputStream(file);
				try {
					htmlTemplates = getTransformerFactory().newTemplates(
							new StreamSource(fis));
				} finally {
					// The XSL file is closed as soon as compilation ends, whether it succeeds or
					// fails.
					fis.close();
				}
			}
		}
		if (htmlTemplates != null)
			return htmlTemplates.newTransformer();
		else
			return null;
	}

	// ====================================================
	// MetadataTransformer interface.
	// ====================================================

	public void transformToHtml(ExternalMetadata metadata, Result resultHtml)
			throws TransformerException, IOException {
		Transformer transformer = getHtmlTransformer();
		// A missing transformer or missing metadata is logged and returns without writing anything
		// to resultHtml and without throwing.
		if (transformer == null) {
			logger.error("No transformer available");
			return;
		}

		// setMetadataResolver must be called before this point.
		InputStream is = resolver.openStreamForMetadata(metadata);
		if (is == null) {
			logger.error("No metadata found for " + metadata);
			return;
		}

		try {
			transformer.transform(new StreamSource(is), resultHtml);
		} finally {
			is.close();
		}
	}

	// ====================================================
	// Data members.
	// ====================================================

	private File baseDir;
	private MetadataResolver resolver;
	private TransformerFactory transformerFactory;
	private String sHtmlTransform;
	private Templates htmlTemplates;

	private Logger logger = Logger
			.getLogger(LocalMetadataTransformer.class);
}
