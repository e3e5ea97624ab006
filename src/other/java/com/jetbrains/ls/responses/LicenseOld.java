/*
 * Plain record of one license: asset id, product code and version, holder, restrictions, two
 * optional dates and a duplicate-detection flag. The full constructor turns null holder and
 * restriction strings into empty strings. Subclasses extend the text form by overriding
 * toStringBuilder, which toString wraps in LicenseOld{...}.
 */
package com.jetbrains.ls.responses;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"unused", "QsPrivateBeanPropertyInspection", "WeakerAccess"})
public class LicenseOld  {

  // Has no default, so after the no-argument constructor it stays null until setAssetId is called.
  // The same holds for productCode.
  @NotNull
  private String assetId;
  // Defaults to an empty string. The full constructor keeps that for a null argument, but the
  // setter stores whatever it gets.
  @NotNull
  private String licensedTo = "";
  @NotNull
  private String licenseRestrictions = "";
  @NotNull
  private String productCode;
  private int productVersion;
  @Nullable
  private Date upgradeDueDate;
  @Nullable
  private Date expirationDate;
  // Set from the constructor's useInfo argument, since no parameter carries this name.
  private boolean detectDuplicates;

  public LicenseOld() { }

  // For example, licensedTo null and licenseRestrictions "x" store "" and "x". The dates are kept
  // as given, null included.
  public LicenseOld(@NotNull String assetId, @NotNull String productCode, int productVersion, String licensedTo,
                    String licenseRestrictions, Date upgradeDueDate, Date expirationDate, boolean useInfo) {
    this.assetId = assetId;
    this.productCode = productCode;
    this.productVersion = productVersion;
    this.licensedTo = licensedTo != null ? licensedTo : "";
    this.licenseRestrictions = licenseRestrictions != null ? licenseRestrictions : "";
    this.upgradeDueDate = upgradeDueDate;
    this.expirationDate = expirationDate;
    this.detectDuplicates = useInfo;
  }

  @NotNull
  public String getAssetId() {
    return assetId;
  }

  public void setAssetId(@NotNull String assetId) {
    this.assetId = assetId;
  }

  @NotNull
  public String getProductCode() {
    return productCode;
  }

  public void setProductCode(@NotNull String productCode) {
    this.productCode = productCode;
  }

  public int getProductVersion() {
    return productVersion;
  }

  public void setProductVersion(int productVersion) {
    this.productVersion = productVersion;
  }
  
  @NotNull
  public String getLicensedTo() {
    return licensedTo;
  }
  
  public void setLicensedTo(@NotNull String licensedTo) {
    this.licensedTo = licensedTo;
  }

  @NotNull
  public String getLicenseRestrictions() {
    return licenseRestrictions;
  }

  public void setLicenseRestrictions(@NotNull String licenseRestrictions) {
    this.licenseRestrictions = licenseRestrictions;
  }

  @Nullable
  public Date getUpgradeDueDate() {
    return upgradeDueDate;
  }

  public void setUpgradeDueDate(@Nullable Date upgradeDueDate) {
    this.upgradeDueDate = upgradeDueDate;
  }

  @Nullable
  public Date getExpirationDate() {
    return expirationDate;
  }

  public void setExpirationDate(@Nullable Date expirationDate) {
    this.expirationDate = expirationDate;
  }

  public boolean isDetectDuplicates() {
    return detectDuplicates;
  }

  public void setDetectDuplicates(boolean detectDuplicates) {
    this.detectDuplicates = detectDuplicates;
  }

  // Each value is followed by a quote with no opening one. For example, assetId A and version 3
  // give assetId=A', ..., productVersion=3', and so on. Dates use Date.toString, or print null.
  protected StringBuilder toStringBuilder() {
    return new StringBuilder()
        .append("assetId=").append(assetId).append('\'')
        .append(", licensedTo=").append(licensedTo).append('\'')
        .append(", licenseRestrictions=").append(licenseRestrictions).append('\'')
        .append(", productCode=").append(productCode).append('\'')
        .append(", productVersion=").append(productVersion).append('\'')
        .append(", upgradeDueDate=").append(upgradeDueDate).append('\'')
        .append(", expirationDate=").append(expirationDate).append('\'')
        .append(", detectDuplicates=").append(detectDuplicates).append('\'');
  }

  @Override
  public String toString() {
    return "LicenseOld{" +
           toStringBuilder().toString() +
           '}';
  }
}
