/*
 * Concrete AssetBase subclass whose only constructor forwards type, asset number and string number
 * unchanged.
 */
package com.taltalix.community.stub;

import com.taltalix.community.AssetBase;
import com.taltalix.community.AssetType;

public class AssetStub extends AssetBase {
  public AssetStub(AssetType type, int assetNumber, String stringNumber) {
    super(type, assetNumber, stringNumber);
  }
}
