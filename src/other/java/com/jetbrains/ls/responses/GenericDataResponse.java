/*
 * Response that carries two optional binary payloads, crl and bl, each stored as text.
 * serializeData puts a version number in front of the bytes and passes the whole to c_.c. The
 * constructor and both static setters all go through it, so every stored value has the same
 * layout. A null or empty payload is stored as null, so its version is lost too.
 */
package com.jetbrains.ls.responses;

import com.jetbrains.c.Q.c_;
import com.jetbrains.c.Q.q;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@SuppressWarnings({"DataFlowIssue", "unused", "RedundantThrows"})
public class GenericDataResponse extends AbstractResponse {
  private String crl;
  private String bl;

  public GenericDataResponse() {
  }

  public GenericDataResponse(ResponseCode responseCode, String message, long salt, int crlVersion, byte[] crl, int blVersion, byte[] bl)
    throws IOException {
    super(responseCode, message, salt);
    this.crl = serializeData(crlVersion, crl);
    this.bl = serializeData(blVersion, bl);
  }

  // DataOutputStream writes the version as four big-endian bytes and then the raw data. A 10-byte
  // payload becomes 14 bytes before c_.c turns them into the stored UTF-8 string.
  private static String serializeData(int version, byte[] data) throws IOException {
    if (data != null && data.length != 0) {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutput dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      dataOutputStream.writeInt(version);
      dataOutputStream.write(data);
      byte[] encode = c_.c(byteArrayOutputStream.toByteArray());
      return new String(encode, StandardCharsets.UTF_8);
    }
    // Null or zero-length data yields null rather than an encoded version alone.
    return null;
  }

  @q
  public String getCrl() {
    return crl;
  }

  public void setCrl(String crl) {
    this.crl = crl;
  }

  // Replaces crl with a new version and payload pair. An empty payload clears the field to null.
  public static void setCrlAndVersion(GenericDataResponse r, int crlVersion, byte[] crl) throws IOException {
    r.setCrl(serializeData(crlVersion, crl));
  }

  @q
  public String getBl() {
    return bl;
  }

  public void setBl(String bl) {
    this.bl = bl;
  }

  // Same as setCrlAndVersion, but for bl.
  public static void setBlAndVersion(GenericDataResponse r, int blVersion, byte[] bl) throws IOException {
    r.setBl(serializeData(blVersion, bl));
  }
}
