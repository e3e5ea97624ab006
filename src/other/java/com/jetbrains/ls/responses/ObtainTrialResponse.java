/*
 * Response carrying at most one encoded trial license. Its text form says only whether one was
 * obtained.
 */
package com.jetbrains.ls.responses;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "WeakerAccess", "RedundantSuppression"})
public class ObtainTrialResponse extends AbstractResponse {

  @Nullable
  private EncodedAsset asset;

  @Nullable
  public EncodedAsset getAsset() {
    return asset;
  }

  public void setAsset(@Nullable EncodedAsset asset) {
    this.asset = asset;
  }

  // For "asset", prints "License obtained" when the given value is non-null, and an empty string
  // otherwise. It uses the value argument, not the field. Other properties go to the parent.
  @Override
  public String getPropertyValueString(String propertyName, Object value) {
    return Objects.equals(propertyName, "asset") ? (value != null ? "License obtained" : "") : super.getPropertyValueString(propertyName, value);
  }
}
