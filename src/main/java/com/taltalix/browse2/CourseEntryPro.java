/*
 * Turns a course record into a browse entry. loadFields sorts a name-to-value map into the
 * professor, URL and suppression properties, or into generic fields, then creates a fresh model
 * and flags the entry as loaded. loadAllFields instead takes the title from the first "course"
 * field of a record-profile field collection. The title can be set only once, so whichever call
 * supplies the first non-null title keeps it.
 */
package com.taltalix.browse2;

import com.taltalix.ResourceModel;
import com.taltalix.indexentryPro;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class CourseEntryPro extends indexentryPro
{
   private static Logger logger = Logger.getLogger( ResourceEntryPro.class );

   public CourseEntryPro( com.taltalix.phraseindex.PhraseIndexEntry phraseEntry, com.taltalix.record2.VarFieldData sField, com.taltalix.recordprofile.Citation citation )
   {
      super( phraseEntry, sField, citation );
   }
   
   private String m_sCourseProfessor;
   private String m_sCourseURL;
   
   /* (non-Javadoc)
    * @see com.taltalix.indexentryPro#loadFields(java.util.Map)
    */
   @Override
   public void loadFields( Map<String, String> hFields )
   {
      // Each key is matched exactly and case-sensitively against four fixed names, and any other
      // key goes to addField. A null key would throw here, because equals is called on the key.
      for ( Map.Entry<String, String> field : hFields.entrySet() ) {
         String key = field.getKey();
         String value = field.getValue();
         
         if ( key.equals("course") )
         {
            // the course name is not added as a field
         }
         else if ( key.equals("professor") )
         {
            setCourseProfessor(value);
         }
         else if ( key.equals("url") )
         {
            setCourseURL(value);
         }
         else if ( key.equals("is_suppressed") ) 
         {
            setIsSuppressed(Boolean.parseBoolean(value));
         }
         else 
         {
            addField( key, value );
         }
      }
      
      // The model is replaced only after every entry has been handled, and setLoaded comes last,
      // so the entry is flagged loaded only once its fields are in place.
      this.model = ResourceModel.createModel();
      
      setLoaded();
   }

   /* (non-Javadoc)
    * @see com.taltalix.indexentryPro#loadAllFields(java.util.Map, java.util.Collection)
    */
   @Override
   public void loadAllFields( Map<String, String> hFields, Collection<com.taltalix.recordprofile.Field> fields )
   {
      // The hFields map is not read here, and a null collection leaves the title as it was.
      if ( fields == null ) 
         return;
      for( com.taltalix.recordprofile.Field field : fields ) 
      {
         String code = field.getCode();
         String value = field.getData();
         
         if ( code.equals("course") ) 
         {
            setTitleField( value );
            // Only the first field coded "course" counts; break ends the scan at that field.
            break;
         }
      }
   }

   @Override
   public void setTitleField( String sTitle )
   {
      // The title is write-once: a later call is ignored once a non-null title is set, while a
      // null argument leaves the title open for a later call.
      if ( m_sTitle == null ) {
         m_sTitle = sTitle;
      }
   }

   public void setCourseProfessor( String professor )
   {
      this.m_sCourseProfessor = professor;
   }
   
   public String getCourseProfessor()
   {
      return m_sCourseProfessor;
   }
   
   public void setCourseURL( String url )
   {
      this.m_sCourseURL = url;
   }
   
   public String getCourseURL()
   {
      return m_sCourseURL;
   }
}
