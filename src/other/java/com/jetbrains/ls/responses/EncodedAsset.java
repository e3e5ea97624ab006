/*
 * Holds one license asset as a string and rebuilds a License from it through decode. Apart from
 * decode, the string is only stored, returned and printed.
 */
package com.jetbrains.ls.responses;

import com.jetbrains.c.Q.G;
import com.jetbrains.c.Q.I;
import com.jetbrains.c.Q.u;
import com.jetbrains.ls.c;

@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public class EncodedAsset {
  // Starts as an empty string, so a no-argument instance never reports null unless null is set.
  private String data = "";

  public EncodedAsset() {
  }

  public EncodedAsset(String data) {
    this.data = data;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public License decode() throws I {
    return (License) u.c(0x709B84768122L,
                          new G(c.K,
                                     0x3BB844E5700AL,
                                     c.n)
                              .c((int) (0x23A48D10A917L >>> 32), (short) (int) (0x23A48D10A917L << 32 >>> 48),
                                               (int) (0x23A48D10A917L << 48 >>> 48),
                                               getData()));
  }

  @Override
  public String toString() {
    return "EncodedAsset{" +
           data +
           '}';
  }
}
