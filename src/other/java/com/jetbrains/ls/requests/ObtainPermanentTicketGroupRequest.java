/*
 * Builds a request that carries product selectors, each holding a family id, version, build date
 * and edition, along with an email address and an activation code. The constructor stores the
 * selectors and also passes the superclass a comma-joined list of their family ids. The selectors
 * are exposed as one comma-separated string of brace-wrapped, pipe-delimited entries.
 * setProductSelectors parses that same form back and drops any entry that fails to parse.
 * getAllProductSelectors gives callers a collection that is never null.
 */
package com.jetbrains.ls.requests;

import com.jetbrains.ls.responses.ObtainPermanentTicketGroupResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

public class ObtainPermanentTicketGroupRequest extends AbstractObtainTicketRequest<ObtainPermanentTicketGroupResponse> {
	public static final String ACTION_NAME = "obtainPermanentTicketGroup.action";

	public ObtainPermanentTicketGroupRequest() {
	}

	/**
	 * The last three superclass arguments are fixed at 0, 0 and false for this request. The
	 * selector collection is stored by reference, not copied. The collection must not be null,
	 * because getProductFamilyIds calls isEmpty on it.
	 */
	public ObtainPermanentTicketGroupRequest(@SuppressWarnings("SameParameterValue") long salt, Collection<ProductSelector> productSelectors, String machineId, String hostName, String userName, String email, String activationCode) {
		super(salt, getProductFamilyIds(productSelectors), machineId, hostName, userName, 0, 0, false);
		this.email = email;
		this.activationCode = activationCode;
		this.productSelectors = productSelectors;
	}

	/**
	 * Joins family ids with commas, so two selectors with ids A and B give "A,B". An empty
	 * collection gives null rather than an empty string.
	 */
	private static String getProductFamilyIds(Collection<ProductSelector> productSelectors) {
		if (productSelectors.isEmpty()) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (ProductSelector productSelector : productSelectors) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(productSelector.getProductFamilyId());
		}
		return sb.toString();
	}

	private String email;
	private String activationCode;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	private Collection<ProductSelector> productSelectors;

	/**
	 * Renders each selector with toString and joins the results with commas, for example
	 * {X|3|20|null},{Y|1|0|E}. A null field gives null, while an empty stored collection gives an
	 * empty string.
	 */
	public String getProductSelectors() {
		if (productSelectors == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (ProductSelector productSelector : productSelectors) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(productSelector.toString());
		}
		return sb.toString();
	}

	/**
	 * Reads back the form that getProductSelectors writes. Each comma-separated token is trimmed
	 * and parsed from position 0, and tokens that do not parse are skipped without error. If no
	 * token survives, including for null or blank input, the field becomes null rather than an
	 * empty list.
	 */
	public void setProductSelectors(String productSelectors) {
		List<ProductSelector> temp = new ArrayList<ProductSelector>();
		if (productSelectors != null) {
			StringTokenizer tokenizer = new StringTokenizer(productSelectors, ",", false);
			while (tokenizer.hasMoreTokens()) {
				ProductSelector productSelector = ProductSelector.fromString(tokenizer.nextToken().trim(), 0);
				if (productSelector != null) {
					temp.add(productSelector);
				}
			}
		}
		this.productSelectors = temp.isEmpty() ? null : temp;
	}

	/**
	 * When the field is null this returns an immutable empty list; otherwise it returns the stored
	 * collection itself.
	 */
	@NotNull
	public Collection<ProductSelector> getAllProductSelectors() {
		return productSelectors == null ? Collections.<ProductSelector>emptyList() : productSelectors;
	}

	@Override
	public String getActionName() {
		return ACTION_NAME;
	}

	/**
	 * Immutable value for one selector; toString writes its text form and fromString reads it
	 * back.
	 */
	public static final class ProductSelector {

		private static final String NULL_SYMBOL = "null";

		public final String productFamilyId;
		public final int version;
		public final int buildDate;
		public final String edition;

		public ProductSelector(String productFamilyId, int version, int buildDate, String edition) {
			this.productFamilyId = productFamilyId;
			this.version = version;
			this.buildDate = buildDate;
			// Empty text and "null" in any letter case both become a real null, so an edition that
			// toString wrote as "null" reads back as null.
			this.edition = edition == null || edition.length() == 0 || NULL_SYMBOL.equalsIgnoreCase(edition) ? null : edition;
		}

		public String getProductFamilyId() {
			return productFamilyId;
		}

		public int getVersion() {
			return version;
		}

		public int getBuildDate() {
			return buildDate;
		}

		public String getEdition() {
			return edition;
		}

		@Override
		public String toString() {
			return "{" + productFamilyId + "|" + version + "|" + buildDate + "|" + edition + "}";
		}

		/**
		 * Reads {family|version|buildDate|edition} starting at pos and trims each field. It
		 * returns null if the opening brace or any delimiter is missing, or if version or build
		 * date is not an int. For example, "{P|2|5|null}" gives family P, version 2, build date 5
		 * and a null edition. Any text after the closing brace is ignored.
		 */
		public static ProductSelector fromString(String s, @SuppressWarnings("SameParameterValue") int pos) {
			if (pos >= s.length() || s.charAt(pos) != '{') return null;
			++pos;
			int posNext = s.indexOf('|', pos);
			if (posNext < 0) return null;
			String productFamilyCode = s.substring(pos, posNext).trim();
			pos = posNext + 1;

			posNext = s.indexOf('|', pos);
			if (posNext < 0) return null;
			String version = s.substring(pos, posNext).trim();
			pos = posNext + 1;

			posNext = s.indexOf('|', pos);
			if (posNext < 0) return null;
			String buildDate = s.substring(pos, posNext).trim();
			pos = posNext + 1;

			posNext = s.indexOf('}', pos);
			if (posNext < 0) return null;
			String edition = s.substring(pos, posNext).trim();

			try {
				return new ProductSelector(productFamilyCode, Integer.parseInt(version), Integer.parseInt(buildDate), edition);
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}
}
