/*
 * Adds a license key and an agreement flag to the older license record. The full constructor fills
 * the base fields first and then the key. toString wraps the base text plus the key in
 * License{...}.
 */
package com.jetbrains.ls.responses;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused"})
public class License extends LicenseOld {

  @Nullable
  private String licenseKey;
  // Defaults to true, and neither constructor touches it, so only setAgreementAccepted can make it
  // false. It is not part of the toString text.
  private boolean agreementAccepted = true;

  public License() {
    super();
  }

  public License(@NotNull String assetId, @NotNull String productCode, int productVersion, String licensedTo,
                 String licenseRestrictions, Date upgradeDueDate, Date expirationDate, boolean useInfo,
                 @NotNull String licenseKey) {
    super(assetId, productCode, productVersion, licensedTo, licenseRestrictions, upgradeDueDate,
          expirationDate, useInfo);
    this.licenseKey = licenseKey;
  }

  @Nullable
  public String getLicenseKey() {
    return licenseKey;
  }

  public void setLicenseKey(@Nullable String licenseKey) {
    this.licenseKey = licenseKey;
  }

  public boolean isAgreementAccepted() {
    return agreementAccepted;
  }

  public void setAgreementAccepted(boolean agreementAccepted) {
    this.agreementAccepted = agreementAccepted;
  }


  // Appends the key after all base fields and keeps the base format of a closing quote after each
  // value.
  @Override
  protected StringBuilder toStringBuilder() {
    return super.toStringBuilder()
      .append(", licenseKey=").append(licenseKey).append('\'');
  }

  @Override
  public String toString() {
    return "License{" +
           toStringBuilder().toString() +
           '}';
  }
}
