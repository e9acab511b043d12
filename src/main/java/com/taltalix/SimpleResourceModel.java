package com.taltalix;

import java.net.URL;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * SimpleResourceModel provides a single brief resource and a single book jacket
 * resource, read once from the "revurl" definitions.
 */
public class SimpleResourceModel extends ResourceModel
   {
   /**
    * Static and shared by every instance. Once both are set, even to Resource.NULL, "revurl" is
    * never parsed again. A failed parse leaves them null, so the next constructor tries again.
    */
   private static Resource m_briefResource = null;
   private static Resource m_bookJacketResource = null;

   // The constructor
   public SimpleResourceModel()
      {
      initialize();
      }

   private static synchronized void initialize()
      {
      // (static initialized only once)
      if ( m_briefResource != null )
         return;

      genrecdata data = null;
      try
         {
         data = new defxparser("revurl", true).getGenrecdata();
         }
      catch ( Exception e )
         {
         return;
         }
      if ( data == null )
         return;

      List rows = data.getRootNode().getGenrecRows();
      if ( rows == null )
         return;

      int cnt = rows.size();
      for ( int i = 0; i < cnt; i++ )
         {
         genrecrow row = (genrecrow)rows.get(i);
         if ( row == null )
            continue;
         // The first qualifying row wins for each slot, and scanning stops once both slots are
         // filled.
         if ( m_briefResource != null && m_bookJacketResource != null )
            break; // we're done!
         addResource( row );
         }
      // Resource.NULL records that nothing was found, so the null check at the top stops a
      // reparse.
      if ( m_briefResource == null )
         m_briefResource = Resource.NULL;
      if ( m_bookJacketResource == null )
         m_bookJacketResource = Resource.NULL;
      }

   // add the resource
   private static void addResource(genrecrow row)
      {
      // use leaf 2 for the ID
            genrecnode node = row.getGenrecnode(2);
      // A leaf-2 value starting with 'n' or 'N' marks an index entry, and that row is skipped.
      String sValue = node.getLeafString();
      if ( sValue != null && sValue.length() > 0 && Character.toLowerCase(sValue.charAt(0)) == 'n' )
         {
         // don't include index entry
         return;
         }
      // use leaf 3 for the type of access
      node = row.getGenrecnode(3);
      sValue = node.getLeafString();
      if ( sValue == null || sValue.length() == 0 )
         {
         // don't include entries without a type of access
         return ;
         }
      // at this point, we know the type
      char cType = Character.toLowerCase(sValue.charAt(0));
      // Only type 'i' is a jacket image. Any other non-empty type letter competes for the brief
      // resource.
      if ( cType == 'i' )
         {
         // a jacket cover image
         if ( m_bookJacketResource == null )
            {
            // use the first image that we encounter for the book jacket cover
            node = row.getGenrecnode(1);
            String sURL = node.getLeafString();
            if ( sURL == null || sURL.length() <= 0 )
               return; // don't use it if there's no URL
            m_bookJacketResource = new Resource("", sURL);
            }
         }
      else
         {
         // it's a review of some sort
         if ( m_briefResource == null )
            {
            // use the first type of review that we encounter for the brief
            node = row.getGenrecnode(1);
            String sURL = node.getLeafString();
            if ( sURL == null || sURL.length() <= 0 )
               return; // don't use it if there's no URL
            node = row.getGenrecnode(0);
            String sName = node.getLeafString();
            if ( sName == null || sName.length() <= 0 )
               sName = "No Name";
            else
               {
               // create a descriptive label for the name
               String sFormat = null;
               // The type letter picks a label prefix, with %0 standing for the name, e.g. 'r' and
               // "Weekly" give "Review: Weekly". Other letters keep the bare name.
               switch ( cType )
                  {
                  case 's': // search
                     sFormat = "Search: %0";
                     break;
                  case 'a': // annotation
                     sFormat = "Annotation: %0";
                     break;
                  case 'r': // review
                     sFormat = "Review: %0";
                     break;
                  default:
                     break;
                  }
               if ( sFormat != null )
                  {
                  milstring mStrings = milstring.getInstance();
                  sName = mStrings.format(sFormat, sName);
                  }
               }
            m_briefResource = new Resource(sName, sURL);
            }
         }
      }

   /**
    * allowsMultipleResources - used to determine how many resources will be returned to the client
    *                           by a concrete class that implements this abstract method
    *
    * @return <code>true</code> - if the implementing class allows multiple resources to be attached
    *         with a single item
    */
   public boolean allowsMultipleResources()
      {
      // This model holds at most one brief and one jacket resource.
      return false;
      }

   /**
    * getBookJacketIcon - get the icon to display for the book jacket
    *
    * @return Icon - the icon
    */
   public Icon getBookJacketIcon()
      {
      Icon icon = null;
      URL url = resolve(m_bookJacketResource);
      if ( url != null )
         {
         icon = new ImageIcon(url);
         // An image that failed to load or is only 1 pixel wide or high yields no icon.
         if ( icon.getIconWidth() <= 1 || icon.getIconHeight() <= 1 )
            icon = null;
         }
      return icon;
      }

   /**
    * getBookJacketURL - fetch the image url for the book jacket
    *
    * @return java.net.URL - the image url if found
    */
   public URL getBookJacketURL()
      {
      return resolve(m_bookJacketResource);
      }

   /**
    * getBriefResource - the URL of a "brief view", a resource which gives a short
    * summary of an item.
    *
    * @return URL - the URL content of the brief view
    */
   public URL getBriefResource()
      {
      return resolve(m_briefResource);
      }

   /**
    * getListResource - grab the name of the list resource, if defined in the resource
    *
    * For a single resource being passed, the list type of resource would generally be null
    *
    * @return URL - the URL content of the list view
    */
   public URL getListResource()
      {
      return null;
      }

   /**
    * getReviewResource - not supported by this model
    *
    * @return URL - always null
    */
   public URL getReviewResource()
      {
      return null;
      }
   }
