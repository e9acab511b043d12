/*
 * Declares the administrative operations on XML record repositories: reading and changing a
 * repository's code, name, base URL, image flag and scope, creating and deleting repositories, and
 * maintaining the transform sources, per-format transforms and URL builders tied to a repository.
 * Most methods key on a repository code string. Transforms are further keyed by format and
 * transform type, and URL builders by record format.
 */
package com.taltalix.xmlrecord.admin;

import com.taltalix.xmlrecord.TransformType;
import com.taltalix.xmlrecord.UrlBuilder;
import com.taltalix.xmlrecord.XmlFormat;
import com.taltalix.xmlrecord.XmlRecord;
import com.taltalix.xmlrecord.XmlRecordId;
import com.taltalix.xmlrecord.XmlRepositorySet;
import com.taltalix.xmlrecord.XmlTransform;
import com.taltalix.xmlrecord.XmlTransformSource;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public interface XmlRecordAdminManager {

	boolean isEnabled();

	List<String> listRepositoryCodes();

	List<String> listRepositoryCodesAndNames();

	XmlRecord findRecord(XmlRecordId recordId);

	List<String> listTransformSourceNames();

	XmlTransformSource findTransformSourceByName(String name);

	void updateTransformSource(String name, InputStream content);

	XmlTransform findTransform(String repositoryCode, XmlFormat format,
			TransformType type);

	void updateTransform(String repositoryCode, XmlFormat format,
			TransformType type, String source);

	void updateRepositoryBaseUrl(String repositoryCode, String baseUrl);

	void updateRepositoryName(String repositoryCode, String name);

	void updateImageRepository(String repositoryCode, boolean imageRepo);

	/**
	 * The current code comes first and the replacement second, and because the other methods here
	 * are keyed by code, later calls for this repository must pass the new code.
	 */
	void updateRepositoryCode(String repositoryCode, String newRepositoryCode);

	void deleteRepository(String repositoryCode);

	void createRepository(String repositoryCode);

	Collection<UrlBuilder> findAllUrlBuilders();

	UrlBuilder findUrlBuilder(String repositoryCode, String recordFormat);

	void updateUrlBuilder(UrlBuilder urlBuilder, String template);

	void deleteUrlBuilder(UrlBuilder urlBuilder);

	/**
	 * Returns all the sets in this repository.
	 *
	 * @param repositoryCode
	 * @return Collection of all XmlRepositorySet objects associated with this repository code
	 */
	public Collection<XmlRepositorySet> listSetsByRepositoryCode(String repositoryCode);

	/**
	 * Set a scopeId for the given repository
	 *
	 * @param repositoryCode
	 * @param scopeId
	 */
	public void updateScopeInRepository(String repositoryCode, String scopeId);


}
