package com.taltalix.resources;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;

import java.util.List;

/**
 * Defines the interface of a resource providing fix field codes.
 */
public interface FixCodesResource
{
	/**
	 * One code value of a fix field with its display text.
	 */
	public interface FixCodeInfo
	{
		public String getCode();
		public String getDescription();
	}
	
	/**
	 * @param field The field to look up codes on.
	 * @return The List of fix field codes or null if non-existent.
	 */
	public List getFixCodesInfo(FieldSpec.Fix field);
	
	/**
	 * @param field The field to look up the description for.
	 * @return The description of the field or empty String if non-existent
	 *    (with no underlying codes).
	 */
	public String getFixCodeDescription(FieldSpec.Fix field);
	
	/**
	 * Utilities to help with fix fields and fix field codes.
	 */
	public static final class Utils
	{
		/**
		 * Static helpers only; no instances.
		 */
		private Utils() { }
		
		/**
		 * @see FixCodesResource#getFixCodesInfo(FieldSpec.Fix)
		 */
		public static List getCodesInfo(ApplicationContext context,
			String fixnum)
		{
			// Converts the fixnum to a FieldSpec.Fix and delegates. The result may be null, as
			// with getFixCodesInfo.
			return getCodesInfo(context, FieldSpecFactory.getFix(fixnum));
		}
		/**
		 * @see FixCodesResource#getFixCodesInfo(FieldSpec.Fix)
		 */
		public static List getCodesInfo(ApplicationContext context,
			FieldSpec.Fix field)
		{
			// The resource is fetched from the context's lookup on every call.
			FixCodesResource resource = context.getResourceLookup().getFixCodesResource();
			
			return resource.getFixCodesInfo(field);
		}
		
		/**
		 * @see FixCodesResource#getFixCodeDescription(FieldSpec.Fix)
		 */
		public static String getDescription(ApplicationContext context,
			FieldSpec.Fix field)
		{
			FixCodesResource resource = context.getResourceLookup().getFixCodesResource();
			
			return resource.getFixCodeDescription(field);
		}
	}
}
