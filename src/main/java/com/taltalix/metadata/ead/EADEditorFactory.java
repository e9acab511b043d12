/*
 * Chooses the editor class for an element from its tag name. The constructor fills five lookup
 * tables once. createEditor then tests the tag against those tables in a fixed order, next against
 * a run of single tag names, and finally falls back to DefaultElementEditor for any tag it does
 * not recognise. After construction the tables are only read, so one factory can serve any number
 * of createEditor calls.
 */
package com.taltalix.metadata.ead;

import com.taltalix.metadata.DefaultElementEditor;
import com.taltalix.metadata.ListEditor;
import com.taltalix.metadata.SimpleEditor;
import com.taltalix.metadata.XMLEditorFactory;
import com.taltalix.metadata.XMLEditorModel;
import com.taltalix.metadata.XMLElementEditor;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

public class EADEditorFactory implements XMLEditorFactory
{
    /**
     * Tags edited as mixed content with DefaultElementEditor. Since this set is checked first, a
     * tag here never reaches any later branch.
     */
    private Set m_mixedElements;
    /**
     * Maps a tag to the SimpleEditor.Spec array passed to SimpleEditor. Each spec names a child
     * tag, its label and a boolean flag, and the specs are kept in the order listed.
     */
    private Map m_simpleElements;
    /**
     * Tags edited by a plain ListEditor.
     */
    private Set m_listElements;
    /**
     * Tags edited by HeadingListEditor with no extra spec.
     */
    private Set m_headingListElements;
    /**
     * Numbered and unnumbered component tags, all edited by ContainerEditor.
     */
    private Set m_containerElements;

    public EADEditorFactory()
    {
        // Runs in the constructor so all tables exist before createEditor can be called.
        initEditorMappings();
    }

    private void initEditorMappings()
    {
        // mixed content
        m_mixedElements = new HashSet();
        // Each entry is an exact tag name, because createEditor compares the element's tag string
        // directly.
        m_mixedElements.add("abstract");
        m_mixedElements.add("addressline");
        m_mixedElements.add("archref");
        m_mixedElements.add("author");
        m_mixedElements.add("bibref");
        m_mixedElements.add("bibseries");
        m_mixedElements.add("container");
        m_mixedElements.add("corpname");
        m_mixedElements.add("creation");
        m_mixedElements.add("date");
        m_mixedElements.add("descrules");
        m_mixedElements.add("dimensions");
        m_mixedElements.add("edition");
        m_mixedElements.add("emph");
        m_mixedElements.add("entry");
        m_mixedElements.add("event");
        m_mixedElements.add("extent");
        m_mixedElements.add("extref");
        m_mixedElements.add("extrefloc");
        m_mixedElements.add("famname");
        m_mixedElements.add("function");
        m_mixedElements.add("genreform");
        m_mixedElements.add("geogname");
        m_mixedElements.add("head");
        m_mixedElements.add("head01");
        m_mixedElements.add("head02");
        m_mixedElements.add("imprint");
        m_mixedElements.add("item");
        m_mixedElements.add("label");
        m_mixedElements.add("langmaterial");
        m_mixedElements.add("language");
        m_mixedElements.add("langusage");
        m_mixedElements.add("materialspec");
        m_mixedElements.add("name");
        m_mixedElements.add("num");
        m_mixedElements.add("occupation");
        m_mixedElements.add("origination");
        m_mixedElements.add("p");
        m_mixedElements.add("persname");
        m_mixedElements.add("physdesc");
        m_mixedElements.add("physfacet");
        m_mixedElements.add("physloc");
        m_mixedElements.add("publisher");
        m_mixedElements.add("ref");
        m_mixedElements.add("refloc");
        m_mixedElements.add("repository");
        m_mixedElements.add("resource");
        m_mixedElements.add("runner");
        m_mixedElements.add("sponsor");
        m_mixedElements.add("subarea");
        m_mixedElements.add("subject");
        m_mixedElements.add("subtitle");
        m_mixedElements.add("title");
        m_mixedElements.add("titleproper");
        m_mixedElements.add("unitdate");
        m_mixedElements.add("unitid");
        m_mixedElements.add("unittitle");

        // simple
        m_simpleElements = new Hashtable(9);
        // dao and daoloc get separate arrays with the same single daodesc spec.
        m_simpleElements.put("dao", new SimpleEditor.Spec[]{
                new SimpleEditor.Spec("daodesc", "Description", true) });

        m_simpleElements.put("daoloc", new SimpleEditor.Spec[]{
                new SimpleEditor.Spec("daodesc", "Description", true) });

        // The root element is edited as three fixed parts: header, front matter and archival
        // description.
        m_simpleElements.put("ead", new SimpleEditor.Spec[]{
                new SimpleEditor.Spec("eadheader","Header",false),
                new SimpleEditor.Spec("frontmatter","Front Matter",true),
                new SimpleEditor.Spec("archdesc","Arch. Desc.",false) });

        // eadid and filedesc carry false here, and they are also the children that
        // EADEditorKit.getEmptyDocument writes into a new header.
        m_simpleElements.put("eadheader",new SimpleEditor.Spec[]{
                new SimpleEditor.Spec("eadid", "ID",false),
                new SimpleEditor.Spec("filedesc", "File Desc.",false),
                new SimpleEditor.Spec("profiledesc", "Profile Desc.",true),
                new SimpleEditor.Spec("revisiondesc",
                                      "Revision Desc.",true) });

        // titlestmt carries false here and appears in the empty-document skeleton.
        m_simpleElements.put("filedesc", new SimpleEditor.Spec[]{
                new SimpleEditor.Spec("titlestmt","Title",false),
                new SimpleEditor.Spec("editionstmt", "Edition",true),
                new SimpleEditor.Spec("publicationstmt","Publication",true),
                new SimpleEditor.Spec("seriesstmt", "Series",true),
                new SimpleEditor.Spec("notestmt", "Note",true) });

        // A list head offers its two heading children as separate fields.
        m_simpleElements.put("listhead", new SimpleEditor.Spec[]{
                new SimpleEditor.Spec("head01", "First Heading", true),
                new SimpleEditor.Spec("head02", "Second Heading", true)});

        // The three children of profiledesc are all edited as mixed content, because each of them
        // is also in m_mixedElements.
        m_simpleElements.put("profiledesc", new SimpleEditor.Spec[]{
                new SimpleEditor.Spec("creation", "Creation", true),
                new SimpleEditor.Spec("langusage", "Lang. Usage", true),
                new SimpleEditor.Spec("descrules", "Desc. Rules", true) });

        // list-based
        m_listElements = new HashSet();
        // These tags get the generic ListEditor with no heading handling.
        m_listElements.add("address");
        m_listElements.add("blockquote");
        m_listElements.add("editionstmt");
        m_listElements.add("eventgrp");
        m_listElements.add("linkgrp");
        m_listElements.add("namegrp");
        m_listElements.add("note");
        m_listElements.add("notestmt");
        m_listElements.add("ptrgrp");
        m_listElements.add("publicationstmt");
        m_listElements.add("row");
        m_listElements.add("seriesstmt");
        m_listElements.add("tbody");
        m_listElements.add("thead");
        m_listElements.add("titlepage");

        // heading list-based
        m_headingListElements = new HashSet();
        // daodesc is listed here, so the Description spec used for dao, daoloc and daogrp opens a
        // HeadingListEditor when edited.
        m_headingListElements.add("accessrestrict");
        m_headingListElements.add("accruals");
        m_headingListElements.add("acqinfo");
        m_headingListElements.add("altformavail");
        m_headingListElements.add("appraisal");
        m_headingListElements.add("arrangement");
        m_headingListElements.add("bibliography");
        m_headingListElements.add("bioghist");
        m_headingListElements.add("controlaccess");
        m_headingListElements.add("custodhist");
        m_headingListElements.add("daodesc");
        m_headingListElements.add("descgrp");
        m_headingListElements.add("did");
        m_headingListElements.add("fileplan");
        m_headingListElements.add("odd");
        m_headingListElements.add("originalsloc");
        m_headingListElements.add("otherfindaid");
        m_headingListElements.add("phystech");
        m_headingListElements.add("prefercite");
        m_headingListElements.add("processinfo");
        m_headingListElements.add("relatedmaterial");
        m_headingListElements.add("scopecontent");
        m_headingListElements.add("separatedmaterial");
        m_headingListElements.add("table");
        m_headingListElements.add("userestrict");

        // sub-containers
        m_containerElements = new HashSet();
        // Thirteen tags: c and c01 through c12, all mapped to the same editor.
        m_containerElements.add("c");
        m_containerElements.add("c01");
        m_containerElements.add("c02");
        m_containerElements.add("c03");
        m_containerElements.add("c04");
        m_containerElements.add("c05");
        m_containerElements.add("c06");
        m_containerElements.add("c07");
        m_containerElements.add("c08");
        m_containerElements.add("c09");
        m_containerElements.add("c10");
        m_containerElements.add("c11");
        m_containerElements.add("c12");
    }

    /**
     * Create an editor for the specified element.
     */
    public XMLElementEditor createEditor(Element elem, XMLEditorModel model)
    {
        // getTagName returns the qualified name, so a prefixed tag such as ead:did matches no
        // table and ends in the default editor.
        String tagName = elem.getTagName();

        // The sets are tried in the order written, and the first match wins. A tag added to two
        // sets therefore gets the editor of the earlier branch.
        if (m_mixedElements.contains(tagName))
        {
            // mixed content
            return new DefaultElementEditor(elem, model);
        }
        else if (m_listElements.contains(tagName))
        {
            // list-based
            return new ListEditor(elem, model);
        }
        else if (m_headingListElements.contains(tagName))
        {
            // heading list-based
            return new HeadingListEditor(elem, model);
        }
        else if (m_containerElements.contains(tagName))
        {
            // sub-containers
            return new ContainerEditor(elem, model);
        }
        else if (m_simpleElements.containsKey(tagName))
        {
            // The cast holds because initEditorMappings stores only SimpleEditor.Spec arrays in
            // this map.
            SimpleEditor.Spec[] specs = (SimpleEditor.Spec[])
                m_simpleElements.get(tagName);
            return new SimpleEditor(elem, model, specs);
        }
        else if (tagName.equals("archdesc"))
        {
            return new ArchDescEditor(elem, model);
        }
        else if (tagName.equals("chronlist"))
        {
            return new ChronListEditor(elem, model);
        }
        else if (tagName.equals("daogrp"))
        {
            // Unlike the tags in m_headingListElements, daogrp passes an extra daodesc spec to
            // HeadingListEditor.
            return new HeadingListEditor(elem, model,
                                         new SimpleEditor.Spec
                                         ("daodesc","Description",true));
        }
        else if (tagName.equals("div"))
        {
            // div gets the split layout of DivEditor, which separates nested divs from other
            // content.
            return new DivEditor(elem, model);
        }
        else if (tagName.equals("dsc"))
        {
            return new DSCEditor(elem, model);
        }
        else if (tagName.equals("frontmatter"))
        {
            return new FrontMatterEditor(elem, model);
        }
        else if (tagName.equals("index"))
        {
            return new IndexEditor(elem, model);
        }
        else if (tagName.equals("list"))
        {
            return new EADListEditor(elem, model);
        }
        else if (tagName.equals("revisiondesc"))
        {
            return new RevisionDescEditor(elem, model);
        }
        else if (tagName.equals("tgroup"))
        {
            return new TGroupEditor(elem, model);
        }
        else if (tagName.equals("titlestmt"))
        {
            // Any tag not matched by a table or a name test, including prefixed names, falls
            // through to DefaultElementEditor below.
            return new TitleStmtEditor(elem, model);
        }
        else
        {
            // fall back on default editor
            return new DefaultElementEditor(elem, model);
        }
    }
}
