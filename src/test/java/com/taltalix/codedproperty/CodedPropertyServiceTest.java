/*
 * Each test starts its own data service in try-with-resources and points a client manager at its
 * URL. The first test checks the materials and languages listed, lookup by code, and category
 * names. The second checks how display orders are handed out after a category is deleted. The
 * described helper sorts its output, so the order the server returns does not affect the expected
 * strings.
 */
package com.taltalix.codedproperty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltalix.codedproperty.client.ClientLanguagePropertyManager;
import com.taltalix.codedproperty.client.ClientMaterialPropertyManager;
import com.taltalix.dataservice.app.RunningDataService;
import com.taltalix.recordproperty.CodedProperty;
import com.taltalix.recordproperty.MaterialProperty;
import com.taltalix.recordproperty.MaterialPropertyCategory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The client's material-type and language managers (the browse limits' lists) get the coded
 * properties from the data service's database.
 */
public class CodedPropertyServiceTest
{
    @Test
    public void materialTypesAndLanguagesComeFromTheDatabase() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientMaterialPropertyManager materials = new ClientMaterialPropertyManager();
            materials.setDefaultUri(dataService.url);
            // The expected list is alphabetical because described sorts the "code description"
            // strings.
            assertEquals("[a Book, g DVD, j Music CD, m Computer File]", described(materials.getAllProperties()));
            MaterialProperty dvd = materials.findPropertyByCode("g");
            assertEquals(Long.valueOf(1), dvd.getCategoryId());
            // An unknown code gives null rather than an exception.
            assertNull(materials.findPropertyByCode("z"));
            // Names are keyed by language code, so "eng" picks the English name of the first
            // category.
            assertEquals("Print and media", materials.getAllPropertyCategories().get(0).getNames().get("eng"));

            ClientLanguagePropertyManager languages = new ClientLanguagePropertyManager();
            languages.setDefaultUri(dataService.url);
            assertEquals("[eng English, fre French, spa Spanish]", described(languages.getAllProperties()));
        }
    }

    @Test
    public void aNewCategoryFollowsTheHighestOrderAfterADeletedOne() throws Exception
    {
        try (RunningDataService dataService = new RunningDataService())
        {
            ClientMaterialPropertyManager materials = new ClientMaterialPropertyManager();
            materials.setDefaultUri(dataService.url);
            // createCategory returns the new category's id, which deleteCategory needs below.
            long audio = materials.createCategory("eng", "Audio", false);
            materials.createCategory("eng", "Video", false);
            // The 1 is the count deleteCategory returns for the single category it removed.
            assertEquals(1, materials.deleteCategory(audio));
            materials.createCategory("eng", "Games", false);
            List<String> orders = new ArrayList<String>();
            for (MaterialPropertyCategory category : materials.getAllPropertyCategories())
                orders.add(category.getDisplayOrder() + " " + category.getNames().get("eng"));
            // Print and media holds order 1, Audio takes 2 and Video takes 3. Deleting Audio
            // leaves 3 as the highest order, so Games gets 4 and the gap at 2 is not reused.
            assertEquals("[1 Print and media, 3 Video, 4 Games]", orders.toString());
        }
    }

    /**
     * Each property becomes its code, a space and its English description, and the list is sorted
     * so the comparison does not depend on server order.
     */
    private static String described(List<? extends CodedProperty> properties)
    {
        List<String> described = new ArrayList<String>();
        for (CodedProperty property : properties)
            described.add(property.getCode() + " " + property.getDescriptions().get("eng"));
        java.util.Collections.sort(described);
        return described.toString();
    }
}
