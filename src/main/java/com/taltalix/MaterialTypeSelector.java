package com.taltalix;

import com.taltalix.codedproperty.client.ClientMaterialPropertyManager;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.recordproperty.MaterialProperty;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class is intended to provide a generic utility to display property 
 * descriptions and retrieve property codes. 
 * The property codes/desc lists are cached statically so that they are 
 * built only once.
 */
public class MaterialTypeSelector extends combobox {

	private static MaterialTypeSelector m_Instance = null;
	private static Vector<String> m_CodeVector = null;
	private static Vector<String> m_DescVector = null;

	public MaterialTypeSelector() {
		if (m_CodeVector == null || m_DescVector == null) {
			RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
			ClientMaterialPropertyManager manager = (ClientMaterialPropertyManager) beanFinder.findBeanByName("materialPropertyManager");
			List<MaterialProperty> matProps = manager.getAllProperties();
			
			m_CodeVector = new Vector<String>();
			m_DescVector = new Vector<String>(); 
			if (!matProps.isEmpty()) {
				String lang = AppContext.getAppContext().getLanguage();
				for (MaterialProperty matProp : matProps) {
					Map<String,String> propNameMap = matProp.getDescriptions();
					String name = propNameMap.get(lang);
					if (name == null || name.trim().length() == 0) {
						// wasn't in our language; use English as fallback. 
						name = propNameMap.get("eng");
					}
					m_CodeVector.add(matProp.getCode());
					m_DescVector.add(name);
				}
			}
		}
		setSortKey(combobox.SORT_BY_CODE);
		setCodeVector(m_CodeVector, true);
		setDescVector(m_DescVector);
	}

	public String getSelectedCode() {
		return getCode();
	}

}
