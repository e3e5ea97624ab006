/*
 * Response listing the license assets found, each still encoded. Its text form reports only how
 * many assets there are.
 */
package com.jetbrains.ls.responses;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ObtainLicenseResponse extends AbstractResponse {

  // Starts as an immutable empty list, so size() works before any setter call. A list set later
  // replaces it as given.
  private Collection<EncodedAsset> assets = Collections.emptyList();

  public Collection<EncodedAsset> getAssets() {
    return assets;
  }

  public void setAssets(Collection<EncodedAsset> assets) {
    this.assets = assets;
  }

  // For "assets", prints a count such as "2 licenses found" in place of the contents. Other
  // properties go to the parent. A null list here would throw.
  @Override
  public String getPropertyValueString(String propertyName, Object value) {
    return Objects.equals(propertyName, "assets") ? assets.size() + " licenses found" : super.getPropertyValueString(propertyName, value);
  }
}
