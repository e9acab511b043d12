/*
 * Builds the same user-administration marshaller registry as IIIUserMarshaller, registering each
 * type through the inherited addMarshaller on top of what LocationGroupMarshaller sets up. The one
 * difference is on IIIUser: desktopOptions is not declared as a collection and is dropped from the
 * required properties, whereas IIIUserMarshaller declares it a collection. Every other type is
 * created, configured and registered in the same order with the same settings.
 */
package com.taltalix.iiiuser.message;

import com.taltalix.branch.message.LocationGroupMarshaller;
import com.taltalix.iiienv.DesktopOption;
import com.taltalix.iiienv.Function;
import com.taltalix.iiienv.FunctionCategory;
import com.taltalix.iiienv.OptionGroup;
import com.taltalix.iiienv.OptionType;
import com.taltalix.iiienv.Printer;
import com.taltalix.iiienv.WorkflowSummary;
import com.taltalix.iiiuser.BriefUser;
import com.taltalix.iiiuser.FunctionUserSummary;
import com.taltalix.iiiuser.IIIRoleCategory;
import com.taltalix.iiiuser.IIIUser;
import com.taltalix.iiiuser.IIIUserDesktopOption;
import com.taltalix.iiiuser.IIIUserEload2bib;
import com.taltalix.iiiuser.IIIUserFunction;
import com.taltalix.iiiuser.IIIUserFundMaster;
import com.taltalix.iiiuser.IIIUserJson;
import com.taltalix.iiiuser.IIIUserLocation;
import com.taltalix.iiiuser.IIIUserOption;
import com.taltalix.iiiuser.IIIUserRole;
import com.taltalix.iiiuser.IIIUserRoleConstant;
import com.taltalix.iiiuser.PermissionInfo;
import com.taltalix.iiiuser.RoleSelection;
import com.taltalix.iiiuser.UserFunctionSummary;
import com.taltalix.iiiuser.UserGroup;
import com.taltalix.iiiuser.stub.IIIRoleCategoryStub;
import com.taltalix.iiiuser.stub.IIIUserEload2bibStub;
import com.taltalix.iiiuser.stub.IIIUserRoleStub;
import com.taltalix.iiiuser.stub.IIIUserStub;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

public class IIIUserMarshallerNoOption extends LocationGroupMarshaller {

	/**
	 * No shared helper ties this list to IIIUserMarshaller, so any type added or changed there
	 * must be mirrored here by hand to keep the two identical outside desktopOptions.
	 */
	public IIIUserMarshallerNoOption() {

		// Reused for each type: every instance is configured fully, then registered, and the next
		// assignment starts a new marshaller, so later settings never touch a registered one.
		BeanMarshaller marshaller;

		marshaller = BeanMarshaller.createWithStub(IIIUser.class,
				IIIUserStub.class);
		marshaller.addCollectionProperty("roles");
		marshaller.addCollectionProperty("roleSet");
		marshaller.addCollectionProperty("fundCodes");
		marshaller.addCollectionProperty("locationCodes");
		// The collection list stops at five properties; desktopOptions, the sixth in
		// IIIUserMarshaller, is instead only removed from the required set below.
		marshaller.addCollectionProperty("printerCodeNums");

	        // since it is optional, don't require this collection
        	marshaller.removeRequiredProperty("desktopOptions");

		// The IIIUser marshaller is registered only after all its settings, including the
		// required-property removal and this default, are applied.
		marshaller.addDefaultValue("locationGroupPortNumber", 0);
		addMarshaller(marshaller);

		
		// Role constants form an enum, so they get an EnumMarshaller rather than a bean
		// marshaller.
		addMarshaller(new EnumMarshaller<IIIUserRoleConstant>(IIIUserRoleConstant.class));
		
		marshaller = BeanMarshaller.createWithStub(IIIUserRole.class,
				IIIUserRoleStub.class);
		marshaller.addCollectionProperty("names");
		marshaller.addCollectionProperty("userNames");
		addMarshaller(marshaller);

		marshaller = BeanMarshaller.createWithStub(IIIRoleCategory.class,
				IIIRoleCategoryStub.class);
		marshaller.addCollectionProperty("roles");
		marshaller.addCollectionProperty("names");
		addMarshaller(marshaller);

		// UserGroup has only scalar getters, so no collection properties are declared.
		marshaller = BeanMarshaller.create(UserGroup.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(IIIUserLocation.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(IIIUserFundMaster.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(RoleSelection.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(IIIUserJson.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(ScopeMenu.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(Printer.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.createWithStub(IIIUserEload2bib.class,
				IIIUserEload2bibStub.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(IIIUserDesktopOption.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(IIIUserOption.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(DesktopOption.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(OptionGroup.class);
		addMarshaller(marshaller);

		marshaller = BeanMarshaller.create(OptionType.class);
		addMarshaller(marshaller);
		
		marshaller = BeanMarshaller.create(BriefUser.class);
		marshaller.addCollectionProperty("permissionCounts");
		marshaller.addCollectionProperty("workflowMenuNames");
		addMarshaller(marshaller);
		// Registered inline without the shared variable because it needs no extra settings.
		addMarshaller(BeanMarshaller.create(PermissionInfo.class));


		marshaller = BeanMarshaller.create(IIIUserFunction.class);
		addMarshaller(marshaller);

		marshaller = BeanMarshaller.create(FunctionUserSummary.class);
		marshaller.addCollectionProperty("assignedUsers");
		marshaller.addCollectionProperty("unAssignedUsers");
		addMarshaller(marshaller);

		marshaller = BeanMarshaller.create(Function.class);
		addMarshaller(marshaller);

		marshaller = BeanMarshaller.create(FunctionCategory.class);
		addMarshaller(marshaller);

		// Only the two Collection<Function> getters are declared as collections; user and
		// assignedFunctionCount stay plain properties.
		marshaller = BeanMarshaller.create(UserFunctionSummary.class);
		marshaller.addCollectionProperty("assignedFunctions");
		marshaller.addCollectionProperty("unAssignedFunctions");
		addMarshaller(marshaller);

        marshaller = BeanMarshaller.create(WorkflowSummary.class);
        marshaller.addCollectionProperty("functionCodes");
        addMarshaller(marshaller);

	}

}
