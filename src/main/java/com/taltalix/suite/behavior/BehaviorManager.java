/*
 * Declares the operations for finding, creating, saving and deleting behavior keys and their
 * per-suite values, with lookups by key constant, code, application, category or suite.
 */
package com.taltalix.suite.behavior;

import com.taltalix.suite.Suite;
import com.taltalix.suite.application.Application;
import com.taltalix.suite.category.Category;

import java.util.Collection;
import java.util.List;

/**
 * Manages retrieving and saving behaviors (keys and values).
 */
public interface BehaviorManager {

  BehaviorKey findBehaviorKey(AbstractBehaviorKeyConstant cons);

  BehaviorKey findByCodeAndApp(String code, String appCode);

  /**
   * Returns a raw List whose element type is not declared, so callers cast each element. The other
   * list lookups here work the same way.
   */
  List getAllKeysForApp(Long appId);

  List getAllKeysForCategoryAndApp(Long categId, Long appId);

  List getEncoreKeys();

  List getProgcalKeys();

  List getDataSrcKeys();

  List getSymposiaKeys();

  List getSMSLocalKeys();
  List getSMSHubKeys();
      List getEncoreReporterKeys();
    
  List getEncoreSettings();

  List getProgcalSettings();

  List getDataSrcSettings();

  List getSymposiaSettings();

  List getSMSLocalSettings();
  List getSMSHubSettings();
      List getEncoreReporterSettings();

  /**
   * Takes Category and Application objects, while the list lookups take their Long ids.
   */
  BehaviorKey createKey(String code, BehaviorType type, Category categ, Application app);

  void saveKey(BehaviorKey k);

  void deleteKey(BehaviorKey k);

  BehaviorValue createValue(BehaviorKey k, Suite s);

  void saveValue(BehaviorValue v);

  void deleteValue(BehaviorValue v);

  void deleteAll(Collection values);

  /**
   * There are two overloads: one scoped to a suite, and one taking only the key. The key-only form
   * leaves it to the implementation to pick which value is returned.
   */
  BehaviorValue findBehaviorValue(BehaviorKey k, Suite s);
  BehaviorValue findBehaviorValue(BehaviorKey k);

  List getAllValues(BehaviorKey k, Application app);

  List getAllValuesForSuite(Long suiteId);

  List getAllValuesForSuiteCategory(Long suiteId, Long categId);

  BehaviorEnumValidator findEnumValidatorByKey(BehaviorKey k);

  BehaviorKey findEncoreSettingsByCode(AbstractBehaviorKeyConstant constant);

}
