/*
 * Registers, in the constructor, one bean marshaller for each ermservice value type and the shared
 * record key marshaller, so the DefaultMarshaller base can convert these messages. Each marshaller
 * is built first and then handed to addMarshaller. Package, Title and ReportDefinition also get a
 * named collection property before they are registered.
 */
package com.taltalix.ermservice.message;

import com.taltalix.ermservice.PackageTitleMapping;
import com.taltalix.ermservice.PackageTitleUsage;
import com.taltalix.ermservice.PackageTitleUsageView;
import com.taltalix.ermservice.PackageUsage;
import com.taltalix.ermservice.ReportDefinition;
import com.taltalix.ermservice.Title;
import com.taltalix.ermservice.TitleUsage;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

/**
* An instance of this marshaller converts the ermservice messages.
*/
public class ErmserviceMarshaller extends DefaultMarshaller {
	
	// ------------------------- CONSTRUCTORS -------------------------
	
	public ErmserviceMarshaller() {
		// add a marshaller for each value object
		
		// Package (qualified to avoid java.lang.Package)
		BeanMarshaller<com.taltalix.ermservice.Package> packageMarshaller = 
		    BeanMarshaller.create(com.taltalix.ermservice.Package.class);
		// Only three of the bean marshallers built here get a collection property. Each one is set
		// on the marshaller object before that object goes to addMarshaller.
		packageMarshaller.addCollectionProperty("titles");
		addMarshaller(packageMarshaller);
		
		// PackageTitleMapping
		addMarshaller(
		    BeanMarshaller.create(
		        PackageTitleMapping.class));
		
		// PackageTitleUsage
		addMarshaller(
		    BeanMarshaller.create(
		        PackageTitleUsage.class));

		// PackageTitleUsageView
		addMarshaller(
		    BeanMarshaller.create(
		        PackageTitleUsageView.class));
	
		// Title
		BeanMarshaller<Title> titleMarshaller = 
		    BeanMarshaller.create(Title.class);
		titleMarshaller.addCollectionProperty("packageTitleMappings");
		addMarshaller(titleMarshaller);
		
		// ReportDefinition
		BeanMarshaller<ReportDefinition> reportDefMarshaller = 
		    BeanMarshaller.create(ReportDefinition.class);
		// The collection property is named by a plain string, which the compiler does not check
		// against the ReportDefinition class.
		reportDefMarshaller.addCollectionProperty("reportdefinitions");
		addMarshaller(reportDefMarshaller);
		
		// TitleUsage
		addMarshaller(
		    BeanMarshaller.create(
		        TitleUsage.class));
		
		// PackageUsage
		addMarshaller(
		    BeanMarshaller.create(
		        PackageUsage.class));
		
		// Add marshaller for RecordKey
		addMarshaller(RecordKeyMarshaller.getInstance());
	}

}
