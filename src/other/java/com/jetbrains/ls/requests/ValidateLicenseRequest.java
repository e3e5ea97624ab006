/*
 * Holds the fields of a license validation request: user id, asset id, license hash, edition,
 * version and build date, plus what the superclass keeps from the constructor, under the action
 * name validateLicense.action. Each field has a plain getter and setter, so an instance made with
 * the no-argument constructor is filled through the setters instead.
 */
package com.jetbrains.ls.requests;

import com.jetbrains.c.Q.c.c.L.h;
import com.jetbrains.ls.responses.ValidateLicenseResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ValidateLicenseRequest extends AbstractRequest<ValidateLicenseResponse> {
	public static final String ACTION_NAME = "validateLicense.action";

	private String userId;
	private String assetId;
	private long buildDate = 0;
	private int version;
	private String edition;
	private String licenseHash;

	public ValidateLicenseRequest() {
	}

	/**
	 * Only edition is annotated nullable; the other reference arguments carry NotNull annotations,
	 * but this constructor does not check them at runtime.
	 */
	public ValidateLicenseRequest(long salt,
								  @NotNull String userId,
								  @NotNull final String assetId,
								  @NotNull final String licenseHash,
								  @NotNull String machineId,
								  @NotNull String hostName,
								  @NotNull String userName,
								  @NotNull String productCode,
								  @Nullable final String edition,
								  final int version,
								  long buildDate) {

		super(salt, productCode, machineId, hostName, userName);
		this.userId = userId;
        // AbstractRequest.c() is read after the superclass call and before the remaining fields
        // are assigned, and its result is used only by the branch below.
        String flag = AbstractRequest.c();
        this.assetId = assetId;
        this.licenseHash = licenseHash;
        this.edition = edition;
        this.version = version;
        this.buildDate = buildDate;
        // h.c is only invoked when AbstractRequest.c() yields nothing
        if (flag == null) {
            h.c(new String[4]);
        }
  }

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getLicenseHash() {
		return licenseHash;
	}

	public void setLicenseHash(String licenseHash) {
		this.licenseHash = licenseHash;
	}

	public long getBuildDate() {
		return buildDate;
	}

	public void setBuildDate(long buildDate) {
		this.buildDate = buildDate;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}
}
