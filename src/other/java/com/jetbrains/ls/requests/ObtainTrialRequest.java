/*
 * Holds the fields of a trial request: user id, edition, version, build date and a list of checked
 * option names, on top of what the superclass keeps from the constructor. The options are held as
 * a list but read and written as a single comma-separated string. getCheckedOption and
 * setCheckedOption are aliases for the plural pair. Two constants give option names that may
 * appear in that list.
 */
package com.jetbrains.ls.requests;

import com.jetbrains.c.Q.c.c.L.h;
import com.jetbrains.c.Q.c.c.c.S;
import com.jetbrains.ls.responses.ObtainTrialResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObtainTrialRequest extends AbstractRequest<ObtainTrialResponse> {
  public static final String ACTION_NAME = "obtainTrial.action";
  public static final String TIPS_OPTION = "ide.tips";
  public static final String PRODUCT_NEWS_OPTION = "ide.news";

  private String userId;
  private long buildDate = 0;
  private int version;
  private String edition;
  /**
   * Starts as an immutable empty list, so getCheckedOptions on a bare instance returns "" instead
   * of failing.
   */
  private List<String> checkedOptions = Collections.emptyList();

  public ObtainTrialRequest() {
  }

  public ObtainTrialRequest(@SuppressWarnings("SameParameterValue") final long salt,
                            @NotNull String userId,
                            @NotNull final String machineId,
                            @NotNull final String hostName,
                            @NotNull final String userName,
                            @NotNull final String productCode,
                            @Nullable final String edition,
                            final int version,
                            final long buildDate,
                            @NotNull final List<String> checkedOptions) {
    super(salt, productCode, machineId, hostName, userName);
    this.userId = userId;
      this.buildDate = buildDate;
      this.version = version;
      this.edition = edition;
      // The caller's list is stored by reference, not copied.
      this.checkedOptions = checkedOptions;
      // AbstractRequest.c(String) is only invoked when h.c() yields nothing
      if (h.c() == null) {
          AbstractRequest.c("fn4vpb");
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
     * Joins the options with commas, so [ide.tips, ide.news] gives "ide.tips,ide.news".
     */
    public String getCheckedOptions() {
        return String.join(",", this.checkedOptions);
    }

    public void setCheckedOptions(String checkedOptions) {
        // Null resets the field to the empty list. Any other value is passed to S.c with ',' and
        // the resulting array is wrapped by Arrays.asList, which gives a fixed-size list.
        this.checkedOptions = checkedOptions == null ? Collections.emptyList() : Arrays.asList(S.c(checkedOptions, ','));
    }

    /**
     * Both singular methods delegate to the plural pair, so both property names read and write the
     * same list.
     */
    public String getCheckedOption() {
        return getCheckedOptions();
    }

    public void setCheckedOption(String checkedOption) {
        setCheckedOptions(checkedOption);
    }
}
