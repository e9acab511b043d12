/*
 * Declares the contract for diacritic handling: looking up categories by name or id, applying the
 * enabled maps to a string, optionally for one named type and normalization rule, reversing
 * Unicode mappings, uploading categories, and managing GenRule47 exception strings.
 */
package com.taltalix.diac;

import java.util.Collection;

public interface DiacManager {
   
   public static final String REVERSE = "reverse";  
   public static final String LUCENE= "lucene"; 
   public static final String PHRASE = "phrase"; 
   
   public boolean isEnabled();
   DiacCategory getDiacCategory(String name);
   String  applyEnabledMaps(String str);
   String applyEnabledMapsForType(String str, String name);
   String applyEnabledMapsForType(String str, String name, int normRule);
   String applyReverseUnicodeMapping(String str);
   void uploadDiacCategory(DiacCategory cat);
   Iterable<DiacCategory> categoriesForMapperNamed(Iterable<String> charTypes);
   public Collection<? extends DiacCategory> getAllStaffEnabledDiacCategories();
   DiacCategory getDiacCategoryById(int id);

   void deleteGenRule47Exceptions();
   void putGenRule47Exceptions(Collection<String> exceptions);
   Collection<String> getGenRule47Exceptions();

   void reset();
}
