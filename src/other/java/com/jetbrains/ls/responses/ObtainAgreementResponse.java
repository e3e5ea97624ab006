/*
 * Response carrying an agreement document as HTML, its consent options and a file name. It only
 * stores and returns them as plain properties.
 */
package com.jetbrains.ls.responses;

import com.jetbrains.c.Q.q;

@SuppressWarnings({"unused", "WeakerAccess"})
public class ObtainAgreementResponse extends AbstractResponse {

  private String documentHtml;
  private String consentOptions;
  private String fileName;

  // Only these two getters carry the q annotation; getFileName does not.
  @q
  public String getDocumentHtml() {
    return documentHtml;
  }

  public void setDocumentHtml(String documentHtml) {
    this.documentHtml = documentHtml;
  }

  @q
  public String getConsentOptions() {
    return consentOptions;
  }

  public void setConsentOptions(String consentOptions) {
    this.consentOptions = consentOptions;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
}
