/*
 * Holds a license key and its hash, plus the edition, version and build date they are checked
 * against, under the action name validateKey.action. The constructor always passes the host name
 * and user name to the superclass as empty strings. When the superclass turns a property into a
 * string, line breaks in the license key are replaced.
 */
package com.jetbrains.ls.requests;

import com.jetbrains.ls.responses.ValidateKeyResponse;

public class ValidateKeyRequest extends AbstractRequest<ValidateKeyResponse> {
	public static final String ACTION_NAME = "validateKey.action";

	private String licenseKey;
	private String licenseHash;
	private String edition;
	private int version;
	private long buildDate = 0;

	public ValidateKeyRequest() {
	}

	public ValidateKeyRequest(@SuppressWarnings("SameParameterValue") final long salt, final String productCode, final String machineId,
						   final String licenseKey, String licenseHash, String edition, int version, long buildDate) {
		super(salt, productCode, machineId, "", "");
		this.licenseKey = licenseKey;
		this.licenseHash = licenseHash;
		this.edition = edition;
		this.version = version;
		this.buildDate = buildDate;
	}

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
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

	/**
	 * Only the property named licenseKey is changed, and only '\n' is replaced, so a key "AB\nCD"
	 * becomes "AB_CD". The superclass result for that property must not be null, or the replace
	 * call throws.
	 */
	@Override
	public String getPropertyValueString(String propertyName, Object propertyValue) {
		String propertyValueString = super.getPropertyValueString(propertyName, propertyValue);
		if (propertyName.equals("licenseKey")) {
			propertyValueString = propertyValueString.replace('\n', '_');
		}
		return propertyValueString;
	}
}
